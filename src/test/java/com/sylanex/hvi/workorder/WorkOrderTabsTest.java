/*
 * Opens the saved work order WO-T1 in WorkOrderView and CreateWorkOrder and works its tabs: tasks,
 * parts, labor, additional costs, attachments and remarks. Before every test, signIn stores ADMIN,
 * starts a local BackendServer, reports a connected network and saves vehicle TR-51 and order
 * WO-T1 with status "2". Each test then adds the settings, stock parts, labor codes or team
 * members it needs. It drives the dialogs through latest, text, row, pickRow and pickRowAction. It
 * then checks the stored rows, the order's totals, the server's HVI_WO_TimeLog rows and the
 * uploads. The helpers idle the main looper so that dialogs and lists a click posted exist when
 * they are read.
 */
package com.sylanex.hvi.workorder;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LaborCodeDB;
import com.sylanex.hvi.database.PartsDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AttachmentDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.RemarkDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.labor_code.HVI_Labor;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.parts.HVI_Parts;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The tabs of an open work order in WorkOrderView: tasks, parts, labor, costs, remarks and attachments, with the totals. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTabsTest {
    private static final String ADMIN = "owner@fleet.test";
    /**
     * The one team member added for the labor test, so the worker picker lists only this address.
     */
    private static final String MECHANIC = "mech@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        server.start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported, since the tests expect time logs and attachment
        // uploads to reach the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(ADMIN);
        truck.setVehicleSerial("TR-51");
        truck.setVehicleName("Sweeper");
        // TR-51 is put in VehicleDB beside the order that names it and the tasks built by task.
        new VehicleDB(context).insert(truck);
        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId("WO-T1");
        wo.setMaster_email(ADMIN);
        wo.setWo_number("WO1050");
        wo.setWo_status("2");
        wo.setWo_priority("1");
        wo.setVehicle_number("TR-51");
        wo.setVehicle_name("Sweeper");
        wo.setArchive("0");
        wo.setApproved("1");
        // WO-T1 is the order every test opens by its mId; its status is "2".
        new WorkOrderDB(context).save(wo);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * One order gets parts, labor, an additional cost, an attachment and a remark. After each step
     * the stored totals are checked against the tax settings.
     */
    @Test
    public void partsLaborAndCostsKeepTheTotalsAndTaxAndRemarksAndAttachmentsAreKept() throws Exception {
        HVI_Settings settings = new HVI_Settings();
        settings.setmId(ADMIN);
        // 10 % tax applies to parts and other costs but not to labor. Every total asserted below
        // follows from these flags.
        settings.setTax("10");
        settings.setTax_on_parts("1");
        settings.setTax_on_labor("0");
        settings.setTax_on_other("1");
        new SettingDB(context).insert(settings);
        HVI_Parts pads = new HVI_Parts();
        pads.setUser_email(ADMIN);
        pads.setItem_number("P-100");
        pads.setPart_number("BP-1");
        pads.setItem_name("Brake pads");
        // Five in stock, at 20 each.
        pads.setQuantity("5");
        pads.setAmount("20");
        pads.setUnit(context.getResources().getStringArray(R.array.unit)[0]);
        PartsDB parts = new PartsDB(context);
        parts.insert(pads);
        HVI_Labor code = new HVI_Labor();
        code.setMaster_email(ADMIN);
        code.setLabor_code("LC1");
        // LC1 bills 40 per hour.
        code.setLabor_rate("40");
        code.setDescription("Brake work");
        new LaborCodeDB(context).insert(code);
        HVI_AccessControl member = new HVI_AccessControl();
        member.setMaster_email(ADMIN);
        member.setEmailid(MECHANIC);
        member.setName("Mechanic");
        // MECHANIC is the only team member, so row 0 of the worker picker is that person.
        new TeamDB(context).insert(member);

        WorkOrderView view = open();
        ViewPager2 tabs = view.findViewById(R.id.viewpager);

        // Parts: the stock item picked from the inventory, two of them.
        tabs.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // Page 1 of the pager is parts.
        view.findViewById(R.id.add_parts_btn).performClick();
        AlertDialog entry = latest();
        // select launches the part picker. The reply is fed back below by hand, with result code
        // 302 and the part's mId as "id".
        entry.findViewById(R.id.select).performClick();
        Intent picker = shadowOf(view).getNextStartedActivity();
        shadowOf(view).receiveResult(picker, 302, new Intent().putExtra("id", parts.getPartsByNumber("P-100").getmId()));
        ShadowLooper.idleMainLooper();
        entry = latest();
        // The picked part's name fills et2.
        assertEquals("Brake pads", text(entry, R.id.et2));
        ((TextView) entry.findViewById(R.id.et3)).setText("2");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 2 parts × 20 gives a line total of "40.00".
        assertEquals("40.00", new WoPartsDB(context).getPartsWOList("WO-T1").get(0).getTotal_cost());
        // Saving the line takes the stock from 5 to 3.
        assertEquals(3f, Float.parseFloat(parts.getPartsByNumber("P-100").getQuantity()), 0f);
        // The order total is 40 plus 10 % tax on parts: 40 + 4 = "44.00".
        assertEquals("44.00", new WorkOrderDB(context).getWoModelByID("WO-T1").getTotal_wo_cost());

        // Labor: the worker and the code from their pickers, 1 h 30 min.
        tabs.setCurrentItem(2, false);
        // Page 2 of the pager is labor.
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.add_labor_btn).performClick();
        entry = latest();
        entry.findViewById(R.id.select).performClick();
        // The worker picker opens as a second dialog on top of the entry; row 0 is MECHANIC, and
        // choosing it fills et1.
        pickRow(latest(), 0);
        assertEquals(MECHANIC, text(entry, R.id.et1));
        entry.findViewById(R.id.select_code).performClick();
        // Row 0 of the code picker is LC1, which fills its rate of 40 into et3.
        pickRow(latest(), 0);
        assertEquals("40", text(entry, R.id.et3));
        ((TextView) entry.findViewById(R.id.et4)).setText("1");
        ((TextView) entry.findViewById(R.id.et5)).setText("30");
        // Saves 1 hour 30 minutes of labor.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Labor is 40 × 1.5 = 60 and untaxed, so the total is 44 + 60 = "104.00".
        assertEquals("104.00", new WorkOrderDB(context).getWoModelByID("WO-T1").getTotal_wo_cost());
        // Saving labor also sends a time log to the server. It is awaited because it arrives
        // asynchronously, and its duration is in minutes (90).
        await(() -> server.rows().rows("HVI_WO_TimeLog").size() == 1);
        assertEquals("90", server.rows().rows("HVI_WO_TimeLog").get(0).get("duration").getAsString());
        // Cut to 1 h: the row changes and the time log takes the 30 minutes off.
        pickRowAction(view.findViewById(R.id.labor_RecyclerView), R.id.edit);
        entry = latest();
        ((TextView) entry.findViewById(R.id.et5)).setText("0");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The edit changes the existing row rather than adding one, leaving 60 minutes.
        assertEquals(1, new LaborDB(context).getLaborWOList("WO-T1").size());
        assertEquals("60", new LaborDB(context).getLaborWOList("WO-T1").get(0).getLabor_time());
        // The change is logged as a second time log row, and the first row is kept.
        await(() -> server.rows().rows("HVI_WO_TimeLog").size() == 2);
        // All logs are scanned because their order on the server is not fixed; the cut must appear
        // as type "3" with duration "-30".
        boolean cut = false;
        for (com.google.gson.JsonObject log : server.rows().rows("HVI_WO_TimeLog")) {
            cut |= "3".equals(log.get("type").getAsString()) && "-30".equals(log.get("duration").getAsString());
        }
        assertTrue("time log of -30", cut);
        // Labor now costs 40 × 1 = 40, so the total is 44 + 40 = "84.00".
        assertEquals("84.00", new WorkOrderDB(context).getWoModelByID("WO-T1").getTotal_wo_cost());

        // Additional cost, taxed like the parts.
        tabs.setCurrentItem(3, false);
        // Page 3 of the pager is the additional costs.
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.add_cost_btn).performClick();
        entry = latest();
        ((TextView) entry.findViewById(R.id.et1)).setText("Towing");
        ((TextView) entry.findViewById(R.id.et2)).setText("15");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        HVI_Workorder totals = new WorkOrderDB(context).getWoModelByID("WO-T1");
        assertEquals("40.00", totals.getTotal_parts_cost());
        assertEquals("40.00", totals.getTotal_labor_cost());
        assertEquals("15.00", totals.getAdditional_cost());
        // Tax is 10 % of parts 40 plus other 15, with labor left out: 0.10 × 55 = "5.50".
        assertEquals("5.50", totals.getTax_value());
        // 40 + 40 + 15 + 5.50 = "100.50".
        assertEquals("100.50", totals.getTotal_wo_cost());
        // The on-screen total only has to end with the same figure; any prefix is not checked.
        assertTrue(((TextView) view.findViewById(R.id.tv_total_cost)).getText().toString().endsWith("100.50"));

        // Attachments: a document from the picker is uploaded, opened and removed.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // A real file, whose Uri the picker result hands back.
        File doc = new File(context.getCacheDir(), "invoice.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 invoice".getBytes());
        // Page 4 of the pager is attachments; the permissions are granted before its dialog opens.
        tabs.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.add_attachment_btn).performClick();
        entry = latest();
        ((TextView) entry.findViewById(R.id.et1)).setText("Invoice");
        entry.findViewById(R.id.select).performClick();
        ListView options = latest().getListView();
        // The third source option is chosen. The activity it starts is answered with RESULT_OK and
        // the file's Uri.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(doc)));
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AttachmentDB attachments = new AttachmentDB(context);
        // The upload runs in the background, so the poll waits for the row in AttachmentDB.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return attachments.getAttachmentWOList("WO-T1").size() == 1;
        });
        String url = attachments.getAttachmentWOList("WO-T1").get(0).getAttachment_url();
        // The stored URL's path, from "/upload/" on, is where the server kept the file.
        assertTrue(server.upload(url.substring(url.indexOf("/upload/"))) != null);
        RecyclerView files = view.findViewById(R.id.attachment_RecyclerView);
        row(files, 0).findViewById(R.id.download).performClick();
        // The download button opens the stored URL itself.
        assertEquals(Uri.parse(url), shadowOf(view).getNextStartedActivity().getData());
        pickRowAction(files, R.id.delete);
        // Deleting asks first, and the positive button confirms it.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(attachments.getAttachmentWOList("WO-T1").isEmpty());

        // Remarks, on the view's second tab.
        TabLayout viewTabs = view.findViewById(R.id.view_tabs);
        // Remarks are not on the ViewPager2 but on the second tab of view_tabs.
        viewTabs.selectTab(viewTabs.getTabAt(1));
        ShadowLooper.idleMainLooper();
        ((TextView) view.findViewById(R.id.remark_textfield)).setText("Pads were worn");
        TextInputLayout remark = view.findViewById(R.id.remark_textInputLayout);
        // The remark field's end icon saves the typed text as a remark and lists it.
        remark.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals("Pads were worn", new RemarkDB(context).getWoRemarkList("WO-T1").get(0).getRemark());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.remark_RecyclerView)).getAdapter().getItemCount());
    }

    /**
     * Edits a task and sets its status from the row, then attaches a vehicle fault from the
     * add-task dialog.
     */
    @Test
    public void tasksAreEditedGivenAStatusAndTakenFromTheVehiclesFaults() throws Exception {
        TaskDB tasks = new TaskDB(context);
        // "Wash", with source "2", is already on WO-T1.
        tasks.insert(task("Wash", "2", "WO-T1"));
        // "Cracked mirror", with source "1", is on TR-51 but on no order; the fault list is
        // expected to offer it.
        tasks.insert(task("Cracked mirror", "1", ""));
        WorkOrderView view = open();
        RecyclerView list = view.findViewById(R.id.task_RecyclerView);

        // The edit action opens the task form filled with the row's values.
        pickRowAction(list, R.id.edit);
        AlertDialog form = latest();
        ((TextView) form.findViewById(R.id.task_name)).setText("Wash and wax");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Wash and wax", tasks.getTaskWOList("WO-T1").get(0).getTask_name());
        // The status button opens its own popup; picking completed stores task status "4".
        row(list, 0).findViewById(R.id.status).performClick();
        PopupMenu status = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(status).getOnMenuItemClickListener().onMenuItemClick(status.getMenu().findItem(R.id.task_status_completed));
        ShadowLooper.idleMainLooper();
        assertEquals("4", tasks.getTaskWOList("WO-T1").get(0).getTask_status());

        view.findViewById(R.id.add_task_btn).performClick();
        // The add-task dialog's neutral button leads to the list of the vehicle's faults.
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog faults = latest();
        RecyclerView faultList = faults.findViewById(R.id.list);
        // Only the task with no order is offered; the one already on WO-T1 is not.
        assertEquals(1, faultList.getAdapter().getItemCount());
        // Tapping the row selects it, and the positive button attaches it to WO-T1.
        row(faultList, 0).performClick();
        faults.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tasks.getTaskWOList("WO-T1").size());
        // The on-screen task list shows both tasks without the view being reopened.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * The same cost and remark dialogs, but hosted by CreateWorkOrder's form instead of
     * WorkOrderView.
     */
    @Test
    public void onTheWorkOrderFormCostsFillTheCostBoxesAndRemarksAreAddedEditedAndRemoved() throws Exception {
        HVI_Settings settings = new HVI_Settings();
        settings.setmId(ADMIN);
        // 20 % tax, applied to other costs only.
        settings.setTax("20");
        settings.setTax_on_other("1");
        new SettingDB(context).insert(settings);
        new TaskDB(context).insert(task("Wash", "2", "WO-T1"));
        // Source "update" with wo_row_id loads WO-T1 into the form instead of starting a blank
        // order.
        CreateWorkOrder form = Robolectric.buildActivity(CreateWorkOrder.class, new Intent(context, CreateWorkOrder.class)
                .putExtra("source", "update").putExtra("wo_row_id", "WO-T1")).setup().get();
        ViewPager2 tabs = form.findViewById(R.id.viewpager);

        tabs.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.add_cost_btn).performClick();
        AlertDialog entry = latest();
        ((TextView) entry.findViewById(R.id.et1)).setText("Towing");
        ((TextView) entry.findViewById(R.id.et2)).setText("50");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The additional cost of 50 lands in cost3.
        assertEquals("50.00", ((TextView) form.findViewById(R.id.cost3)).getText().toString());
        // The tax is 0.20 × 50 = "10.00", shown in cost4.
        assertEquals("10.00", ((TextView) form.findViewById(R.id.cost4)).getText().toString());
        // The total is 50 + 10 = "60.00", shown in cost6.
        assertEquals("60.00", ((TextView) form.findViewById(R.id.cost6)).getText().toString());

        // On this form, page 4 holds the remarks.
        tabs.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        RemarkDB remarks = new RemarkDB(context);
        RecyclerView list = form.findViewById(R.id.remark_RecyclerView);
        form.findViewById(R.id.add_remark_btn).performClick();
        entry = latest();
        ((TextView) entry.findViewById(R.id.et1)).setText("Call the driver");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());

        pickRowAction(list, R.id.edit);
        entry = latest();
        ((TextView) entry.findViewById(R.id.et1)).setText("Driver called");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Editing keeps a single remark and replaces its text.
        assertEquals(1, remarks.getWoRemarkList("WO-T1").size());
        assertEquals("Driver called", remarks.getWoRemarkList("WO-T1").get(0).getRemark());

        pickRowAction(list, R.id.delete);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting empties both the list and RemarkDB.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(remarks.getWoRemarkList("WO-T1").isEmpty());
    }

    /**
     * Checks stock limits on new and edited part lines, and that an order not yet saved cannot
     * take parts.
     */
    @Test
    public void partsBeyondTheStockAndPartsOnAnUnsavedWorkOrderAreRefused() throws Exception {
        HVI_Parts filter = new HVI_Parts();
        filter.setUser_email(ADMIN);
        filter.setItem_number("P-200");
        filter.setPart_number("OF-1");
        filter.setItem_name("Oil filter");
        // Only one oil filter is in stock.
        filter.setQuantity("1");
        filter.setAmount("8");
        PartsDB parts = new PartsDB(context);
        parts.insert(filter);
        WorkOrderView view = open();
        ((ViewPager2) view.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.add_parts_btn).performClick();
        latest().findViewById(R.id.select).performClick();
        shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivity(), 302,
                new Intent().putExtra("id", parts.getPartsByNumber("P-200").getmId()));
        AlertDialog entry = latest();
        ((TextView) entry.findViewById(R.id.et3)).setText("3");
        // Saving a quantity of 3 against that single filter is refused.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The error sits on the quantity field itself and the dialog stays open. Nothing is saved
        // and the stock stays at 1.
        assertEquals(context.getString(R.string.quantity_not_available), ((TextView) entry.findViewById(R.id.et3)).getError().toString());
        assertTrue(entry.isShowing());
        assertTrue(new WoPartsDB(context).getPartsWOList("WO-T1").isEmpty());
        assertEquals(1f, Float.parseFloat(parts.getPartsByNumber("P-200").getQuantity()), 0f);
        // A lone "." is refused like a blank; then one is saved, and an edit to five is refused.
        ((TextView) entry.findViewById(R.id.et3)).setText(".");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A lone "." gets the invalid error on the TextInputLayout rather than on the field.
        assertEquals(context.getString(R.string.invalid), ((TextInputLayout) entry.findViewById(R.id.til3)).getError().toString());
        ((TextView) entry.findViewById(R.id.et3)).setText("1");
        // A quantity of 1 fits the stock and is saved as a line.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = view.findViewById(R.id.parts_RecyclerView);
        pickRowAction(list, R.id.edit);
        entry = latest();
        ((TextView) entry.findViewById(R.id.et3)).setText("5");
        // Raising the saved line to 5 is over the stock and is refused; the negative button then
        // closes the edit dialog.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        entry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Removing the line puts back the one that was taken, not the refused five.
        pickRowAction(list, R.id.delete);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the delete, the stock is back at 1.
        assertEquals(1f, Float.parseFloat(parts.getPartsByNumber("P-200").getQuantity()), 0f);

        // Source "insert" opens a blank form whose order has not been saved.
        CreateWorkOrder form = Robolectric.buildActivity(CreateWorkOrder.class,
                new Intent(context, CreateWorkOrder.class).putExtra("source", "insert")).setup().get();
        ((ViewPager2) form.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.add_parts_btn).performClick();
        // There, adding parts only brings up the first_create_workorder message.
        assertEquals(context.getString(R.string.first_create_workorder),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Checks that the parts, labor and cost pages still work after the activity is rebuilt.
     */
    @Test
    public void partsLaborAndCostTabsComeBackWhenTheScreenIsRecreated() {
        ActivityController<WorkOrderView> screen = Robolectric.buildActivity(WorkOrderView.class, new Intent(context, WorkOrderView.class)
                .putExtra("update", "update").putExtra("wo_row_id", "WO-T1")).setup();
        // Visits the parts, labor and cost pages so their fragments exist before the activity is
        // rebuilt.
        for (int page = 1; page <= 3; page++) {
            screen.get().<ViewPager2>findViewById(R.id.viewpager).setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
        }
        // recreate destroys and rebuilds the activity as on a configuration change, and
        // screen.get() then returns the new instance.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        screen.get().<ViewPager2>findViewById(R.id.viewpager).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // The labor page's add button is visible again on the rebuilt screen.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.add_labor_btn).getVisibility());
    }

    /**
     * Builds WorkOrderView for WO-T1 with the "update" extra, then idles so its tabs are filled
     * before use.
     */
    private WorkOrderView open() {
        WorkOrderView view = Robolectric.buildActivity(WorkOrderView.class, new Intent(context, WorkOrderView.class)
                .putExtra("update", "update").putExtra("wo_row_id", "WO-T1")).setup().get();
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * Builds a repair task on TR-51 with status "1" and no assignee. An empty woId leaves it on no
     * order.
     */
    private HVI_WO_Task task(String name, String source, String woId) {
        HVI_WO_Task t = new HVI_WO_Task();
        t.setMaster_email(ADMIN);
        t.setVehicle_number("TR-51");
        t.setWo_id(woId);
        t.setSource(source);
        t.setTask_name(name);
        t.setTask_type(context.getString(R.string.repair));
        t.setTask_status("1");
        t.setAssigned_id("");
        t.setAssigned_name("");
        return t;
    }

    /**
     * Idles before reading, so a dialog opened by work a click posted is the one returned.
     */
    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out 3000 pixels high so the row at that position has a view holder.
     */
    private static android.view.View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the first row's action menu and picks that item. */
    private static void pickRowAction(RecyclerView list, int item) {
        // Each row has its own action button, and the popup it opens becomes the latest one.
        row(list, 0).findViewById(R.id.action).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called through the shadow, so the item's visibility is never checked
        // here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Picker dialogs keep their rows in a RecyclerView with id list. The idle lets the choice
     * carry back into the dialog that opened the picker.
     */
    private static void pickRow(AlertDialog dialog, int position) {
        row(dialog.findViewById(R.id.list), position).performClick();
        ShadowLooper.idleMainLooper();
    }
}
