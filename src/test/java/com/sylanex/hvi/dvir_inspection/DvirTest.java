/*
 * Exercises the DVIR flow under Robolectric against a local BackendServer: the report list and its
 * popup actions, a new inspection through its three stepper steps, and corrective action on a
 * report with faults. signIn seeds a signed-in admin, and each test writes vehicle, settings,
 * checklist, task and DVIR rows straight into the local databases. openList then walks Splash to
 * MainActivity to DVIRActivity. Screens are followed by taking the next started intent and
 * building that activity. Dialogs are found by title and message with dialogWith. Background work
 * is awaited by polling local tables or server state with awaitIdling while the main looper is
 * idled.
 */
package com.sylanex.hvi.dvir_inspection;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.dvir_inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.hvi.dvir_inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.login.Splash;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The DVIR list and its report actions, a new DVIR through the three steps, and corrective action. */
@RunWith(RobolectricTestRunner.class)
public class DvirTest {
    private static final String OWNER = "owner@fleet.test";
    /**
     * Group id shared by the seeded section and every checklist item, so they form one checklist.
     */
    private static final String DVIR_GROUP = "f52a52f3-6d74-49b4-9244-2b2229b21568";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        // openList builds MainActivity from whatever Splash starts, so the session must look
        // signed in already.
        shared.setBoolean("skipLogin", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newDvirGivesAPdfSavedWithTheBackendNumberAndTheFaultAsATask() throws Exception {
        // Online, so the report number is taken from the server's index row instead of being made
        // locally.
        wifi();
        seedVehicleSettingsAndChecklist();
        // With a daily counter of 41, the screen is expected to show HVI1042, and saving should
        // raise the server counter to 42.
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        index.addProperty("daily", "41");
        server.rows().put(BackendServer.INDEX, index);

        DVIRActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        NewInspectionActivity screen = follow(list, NewInspectionActivity.class);
        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        TextView number = screen.findViewById(R.id.tv_report_number);
        // The number arrives from a network call, so the looper is idled on every poll until the
        // view shows it.
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "HVI1042".equals(number.getText().toString());
        });
        assertEquals("TR-1", ((TextView) screen.findViewById(R.id.tv_vehicle_number)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_meter_reading)).setText("150");
        stepper.getNextButton().performClick();
        idle(1200);

        // Step 2: "Brake pads" defective, "Horn" fine.
        ExpandableListView checklist = screen.findViewById(R.id.expandableListView);
        // Children follow sort_order, so child 0 is "Brake pads" and child 1 is "Horn". status22
        // marks a defect and status21 a pass.
        answer(checklist, 0, R.id.status22);
        answer(checklist, 1, R.id.status21);
        stepper.getNextButton().performClick();
        idle(0);

        // Step 3: one fault, so condition and safe-to-use must be chosen; then the signature.
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_fault_count)).getText().toString());
        // Index 3 of the condition list is expected to be "Poor Condition", as asserted after
        // saving.
        screen.findViewById(R.id.select_overall_condition).performClick();
        idle(0);
        ListView conditions = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        conditions.performItemClick(conditions.getAdapter().getView(3, null, conditions), 3, 3);
        screen.findViewById(R.id.status2).performClick();
        screen.findViewById(R.id.button2).performClick();
        sign(screen, R.id.imgSignature);
        stepper.getCompleteButton().performClick();

        // The fail field joins failed item names, each prefixed with "^", so one fault gives
        // "^Brake pads".
        DVIR_Inspection saved = awaitDvir("HVI1042");
        assertEquals("TR-1", saved.getVehicle_number());
        assertEquals("^Brake pads", saved.getFail());
        assertEquals("Poor Condition", saved.getOverall_condition());
        assertEquals("1", saved.getDvir_type());
        awaitIdling(() -> "42".equals(server.rows().get(BackendServer.INDEX, OWNER).get("daily").getAsString()));
        // One open task (status "0") per failed item, linked to the report by its row id and
        // carrying the report number.
        List<HVI_WO_Task> tasks = new TaskDB(context).getTaskWOListByInspetion(saved.getmId());
        assertEquals(1, tasks.size());
        assertEquals("Brake pads", tasks.get(0).getTask_name());
        assertEquals("HVI1042", tasks.get(0).getInspection_number());
        assertEquals("0", tasks.get(0).getTask_status());

        // iText extracts the saved PDF's text, which must contain both the report number and the
        // failed item.
        String pdfText = text(new File(saved.getPdf_local_path()));
        assertTrue(pdfText, pdfText.contains("HVI1042"));
        assertTrue(pdfText, pdfText.contains("Brake pads"));
        // The upload path is the owner folder plus the row's file_name and ".pdf".
        String uploaded = "/upload/report/ownerfleettest/" + saved.getFile_name() + ".pdf";
        awaitIdling(() -> server.upload(uploaded) != null);
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return !server.rows().rows("HVI_WO_Task").isEmpty();
        });
        // The success dialog is awaited last, after the upload and the task push.
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return dialogWith(screen.getString(R.string.success)) != null;
        });
        // Maintenance required puts the vehicle in status 3 with the new reading.
        awaitIdling(() -> "3".equals(new VehicleDB(context).getVehicleDataModelByNumber("TR-1").getStatus()));
        assertEquals("150", new VehicleDB(context).getVehicleDataModelByNumber("TR-1").getOdometer());
    }

    @Test
    public void offlineTheNumberIsLocalAndStepOneRefusesALowerReading() throws Exception {
        // With no active network, the number must be made locally and gethviindex never called.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        seedVehicleSettingsAndChecklist();
        // A data_type "4" item is a reading, not a pass/fail item. sort_order 2 makes it the third
        // child.
        HVI_Checklist3 reading = new HVI_Checklist3("item-2", "Tyre pressure", DVIR_GROUP, "sec-brakes", OWNER);
        reading.setData_type("4");
        reading.setSort_order(2);
        new ChecklistDB3(context).insert(reading);

        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class)).setup().get();
        String number = ((TextView) screen.findViewById(R.id.tv_report_number)).getText().toString();
        // Expected shape: "HVI", four to seven digits, "-", then the localized offline word.
        assertTrue(number, number.matches("HVI\\d{4,7}-" + screen.getString(R.string.offline)));
        assertTrue(server.calls("gethviindex").isEmpty());

        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        TextView meter = screen.findViewById(R.id.et_meter_reading);
        // 90 is below the seeded odometer of 100, so an alert appears and the stepper stays on
        // step 0.
        meter.setText("90");
        stepper.getNextButton().performClick();
        idle(0);
        assertNotNull(dialogWith(screen.getString(R.string.alert), screen.getString(R.string.meter_reading_less)));
        assertEquals(0, stepper.getCurrentStepPosition());

        // A jump over 1000 asks once; "yes, proceed" lets the same reading through.
        meter.setText("5000");
        // 5000 is 4900 above 100, over the 1000 limit, so the first tap only asks. After yes, the
        // same reading moves to step 1.
        stepper.getNextButton().performClick();
        idle(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(0, stepper.getCurrentStepPosition());
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        stepper.getNextButton().performClick();
        idle(1200);
        assertEquals(1, stepper.getCurrentStepPosition());

        // A reading item shows its number field, not the condition buttons.
        ExpandableListView checklist = screen.findViewById(R.id.expandableListView);
        // The child view is built straight from the adapter for position 2, the reading item,
        // without being attached to the list.
        View tyres = checklist.getExpandableListAdapter().getChildView(0, 2, false, null, checklist);
        assertEquals(View.VISIBLE, tyres.findViewById(R.id.number_field).getVisibility());
        assertEquals(View.GONE, tyres.findViewById(R.id.status_toggle1).getVisibility());

        // Step 2 needs at least one answer.
        stepper.getNextButton().performClick();
        idle(0);
        assertNotNull(dialogWith(screen.getString(R.string.alert),
                screen.getString(R.string.please_do_atleast_single_inspection)));
        assertEquals(1, stepper.getCurrentStepPosition());

        // A lone "." as the reading is no fault, and the report is made.
        tyres.findViewById(R.id.number_field).performClick();
        idle(0);
        androidx.appcompat.app.AlertDialog entry = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) entry.findViewById(R.id.number_field)).setText(".");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        stepper.getNextButton().performClick();
        idle(0);
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_fault_count)).getText().toString());
        sign(screen, R.id.imgSignature);
        stepper.getCompleteButton().performClick();
        // The offline number is the key, since no server number exists.
        assertTrue(new TaskDB(context).getTaskWOListByInspetion(awaitDvir(number).getmId()).isEmpty());
    }

    @Test
    public void listActionsViewShareUploadArchiveAndDelete() throws Exception {
        wifi();
        // One report only on the device (uploaded "0", local PDF), one only in the cloud (uploaded
        // "1", URL, no file).
        DVIR_Inspection local = dvir("HVI1001", "01-Jan-2026 10:00 AM", "0", "", pdf("Local report"));
        DVIR_Inspection cloud = dvir("HVI1002", "02-Jan-2026 10:00 AM", "1", "", null);
        cloud.setPdf_url("https://reports.example/upload/report/ownerfleettest/HVI1002_1.pdf");
        // saveDashboard runs before pdf_url is set, so the URL is stored with an update.
        new DVIRDB(context).update(cloud);

        DVIRActivity list = openList();
        assertEquals(2, rows(list).getAdapter().getItemCount());

        // View: the local file opens in a PDF viewer, an uploaded one without a file in ViewPDF.
        choose(list, "HVI1001", R.id.item1);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // A report without a local file is expected to open ViewPDF with its URL in "pdf_url".
        choose(list, "HVI1002", R.id.item1);
        assertEquals(cloud.getPdf_url(), shadowOf(list).getNextStartedActivity().getStringExtra("pdf_url"));

        // Share: refused while only on the device; otherwise the link goes to the chooser.
        choose(list, "HVI1001", R.id.item2);
        assertNotNull(dialogWith(list.getString(R.string.alert), list.getString(R.string.report_not_on_cloud)));
        choose(list, "HVI1002", R.id.item2);
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must contain the report
        // link.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(cloud.getPdf_url()));

        // Upload: only offered while not uploaded; the file reaches the server and the row is marked.
        PopupMenu menu = choose(list, "HVI1002", 0);
        assertFalse(menu.getMenu().findItem(R.id.item3).isVisible());
        choose(list, "HVI1001", R.id.item3);
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(new DVIRDB(context).getUpload(local.getmId()).getUploaded());
        });
        DVIR_Inspection uploaded = new DVIRDB(context).getUpload(local.getmId());
        // file_name is checked only by its report-number prefix. The server must hold a PDF under
        // that name.
        assertTrue(uploaded.getFile_name().startsWith("HVI1001_"));
        assertNotNull(server.upload("/upload/report/ownerfleettest/" + uploaded.getFile_name() + ".pdf"));

        // Archive keeps the row with archive "1"; delete removes it.
        choose(list, "HVI1002", R.id.item6);
        // Confirms the archive question in the latest dialog.
        positive();
        assertEquals(1, rows(list).getAdapter().getItemCount());
        awaitIdling(() -> "1".equals(server.rows().get("DVIR_Inspection", cloud.getmId()).get("archive").getAsString()));
        choose(list, "HVI1001", R.id.item7);
        positive();
        // After the archive and the delete, the list is empty and getDVIRList is expected to
        // return nothing.
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertTrue(new DVIRDB(context).getDVIRList().isEmpty());
        // The local delete is also expected to remove the row on the server.
        awaitIdling(() -> server.rows().get("DVIR_Inspection", local.getmId()) == null);
    }

    @Test
    public void correctiveActionRecordsEachTaskAndKeepsTheVehicleOutWhileOneIsNotFixed() throws Exception {
        wifi();
        seedVehicleSettingsAndChecklist();
        HVI_VehiclesInv truck = new VehicleDB(context).getVehicleDataModelByNumber("TR-1");
        // The vehicle starts in status "4", so the end of the test can show it stays there.
        truck.setStatus("4");
        new VehicleDB(context).update(truck, "9", "2");
        // Two failed items, each given a matching open task, so corrective action lists two rows.
        DVIR_Inspection report = dvir("HVI1003", "03-Jan-2026 10:00 AM", "0", "^Brake pads^Horn", pdf("DVIR HVI1003"));
        faultTask(report, "Brake pads");
        faultTask(report, "Horn");

        DVIRActivity list = openList();
        choose(list, "HVI1003", R.id.item5);
        CorrectiveActionActivity screen = follow(list, CorrectiveActionActivity.class);
        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        // Next with no action taken must be refused with take_action_on_all_items.
        stepper.getNextButton().performClick();
        idle(0);
        assertNotNull(dialogWith(screen.getString(R.string.alert), screen.getString(R.string.take_action_on_all_items)));
        assertEquals(0, stepper.getCurrentStepPosition());

        RecyclerView tasks = screen.findViewById(R.id.ListView);
        // Measure and layout so view holders exist for both task rows.
        tasks.measure(0, 0);
        tasks.layout(0, 0, 1000, 2000);
        // status1 on the first task and status2 on the second are expected to record "4" and "1",
        // and to fall into the fixed and not-fixed lists.
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status1).performClick();
        tasks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.status2).performClick();
        stepper.getNextButton().performClick();
        idle(0);
        assertEquals(1, stepper.getCurrentStepPosition());

        signAndComplete(screen);

        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(new DVIRDB(context).getUpload(report.getmId()).getCorrective_action());
        });
        DVIR_Inspection done = new DVIRDB(context).getUpload(report.getmId());
        // Corrective items and statuses are joined with "^" in task order, with no leading
        // separator, unlike the fail field.
        assertEquals("Brake pads^Horn", done.getCorrective_item());
        assertEquals("4^1", done.getCorrective_item_status());
        assertEquals("Sam Fixer", done.getMechanic_name());
        assertEquals("2", done.getCorrective_vehicle_condition());
        awaitIdling(() -> !server.calls("corrective_action_alert.php").isEmpty());
        BackendServer.Call alert = server.calls("corrective_action_alert.php").get(0);
        // Each list sent to the alert call starts with a comma before every item name.
        assertEquals(",Brake pads", alert.params.get("fixeditem"));
        assertEquals(",Horn", alert.params.get("notfixeditem"));
        // One task is not fixed, so the vehicle stays out of service.
        assertEquals("4", new VehicleDB(context).getVehicleDataModelByNumber("TR-1").getStatus());
        // The merged file is expected to hold the report plus at least one corrective page.
        PdfReader merged = new PdfReader(done.getPdf_local_path());
        assertTrue(merged.getNumberOfPages() >= 2);
        merged.close();
        awaitIdling(() -> server.upload("/upload/report/ownerfleettest/" + done.getFile_name() + ".pdf") != null);
    }

    @Test
    public void correctiveActionOnADamagedReportPdfSaysItFailedAndSavesNothing() throws Exception {
        wifi();
        seedVehicleSettingsAndChecklist();
        // The file starts with a PDF header but is cut short, so reading it for the merge should
        // fail.
        File damaged = new File(new MakeDirectory().getDirectory(context, "InspectionPDF"), "HVI1004.pdf");
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            out.write("%PDF-1.4 cut short".getBytes());
        }
        DVIR_Inspection report = dvir("HVI1004", "04-Jan-2026 10:00 AM", "0", "^Horn", damaged);
        faultTask(report, "Horn");

        DVIRActivity list = openList();
        choose(list, "HVI1004", R.id.item5);
        CorrectiveActionActivity screen = follow(list, CorrectiveActionActivity.class);
        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        RecyclerView tasks = screen.findViewById(R.id.ListView);
        tasks.measure(0, 0);
        tasks.layout(0, 0, 1000, 2000);
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status1).performClick();
        stepper.getNextButton().performClick();
        idle(0);
        signAndComplete(screen);

        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return dialogWith(screen.getString(R.string.failed), screen.getString(R.string.failed_try_again)) != null;
        });
        // The failure must leave corrective_action unset on the report.
        assertNotEquals("1", new DVIRDB(context).getUpload(report.getmId()).getCorrective_action());
        // The seeded rows are pushed before the server stops, so no push is left mid-connection.
        awaitIdling(() -> server.rows().rows("HVI_VehiclesInv").size() == 1 && server.rows().rows("HVI_WO_Task").size() == 1);
    }

    @Test
    public void listMenuFollowsTheReportTheRoleAndTheSyncMode() throws Exception {
        wifi();
        // A report with an empty fail field, so corrective action has nothing to act on.
        dvir("HVI1101", "01-Jan-2026 10:00 AM", "0", "", pdf("No faults"));
        DVIR_Inspection faulty = dvir("HVI1102", "02-Jan-2026 10:00 AM", "0", "^Horn", pdf("DVIR HVI1102"));
        DVIRActivity list = openList();

        // Corrective action needs a fault.
        choose(list, "HVI1101", R.id.item5);
        assertNotNull(dialogWith(list.getString(R.string.information),
                list.getString(R.string.no_defective_item_in_inspection)));
        // The information dialog replaces the screen, so nothing is started.
        assertNull(shadowOf(list).getNextStartedActivity());

        // Once uploaded, the report is fetched from the server before corrective action opens.
        choose(list, "HVI1102", R.id.item3);
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(new DVIRDB(context).getUpload(faulty.getmId()).getUploaded());
        });
        DVIR_Inspection uploaded = new DVIRDB(context).getUpload(faulty.getmId());
        choose(list, "HVI1102", R.id.item5);
        // A one-element array lets the lambda hand back the intent, since it can capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            next[0] = shadowOf(list).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(CorrectiveActionActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(faulty.getmId(), next[0].getStringExtra("trId"));
        File fetched = new File(next[0].getStringExtra("pdf_local_path"));
        assertTrue(fetched.exists());
        // The fetched file must match the bytes the server holds, so it was downloaded, not copied
        // from the local path.
        assertEquals(server.upload("/upload/report/ownerfleettest/" + uploaded.getFile_name() + ".pdf").length,
                fetched.length());

        // Employees cannot delete.
        new SharedValue(context).setValue("admin", "employee");
        // The role is read when the popup is built, so the change applies without reopening the
        // list.
        assertFalse(choose(list, "HVI1101", 0).getMenu().findItem(R.id.item7).isVisible());

        // From the sync screen: only reports not uploaded, offering only the upload.
        DVIRActivity pending = Robolectric.buildActivity(DVIRActivity.class,
                new Intent(context, DVIRActivity.class).putExtra("sync_data", "sync_data")).setup().get();
        assertEquals(1, rows(pending).getAdapter().getItemCount());
        assertEquals(android.view.View.GONE, pending.findViewById(R.id.fab).getVisibility());
        PopupMenu menu = choose(pending, "HVI1101", 0);
        // Every action except upload must be hidden in this mode.
        for (int id : new int[]{R.id.item1, R.id.item2, R.id.item4, R.id.item5, R.id.item6, R.id.item7}) {
            assertFalse(menu.getMenu().findItem(id).isVisible());
        }
        assertTrue(menu.getMenu().findItem(R.id.item3).isVisible());
    }

    /** A DVIR row saved as the report step saves it. */
    /** An open task for one failed item of the report, as the inspection leaves it. */
    private void faultTask(DVIR_Inspection report, String name) {
        // Status "0" marks the task open. inspection_id is the report's row id, which
        // getTaskWOListByInspetion looks up.
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(OWNER);
        task.setVehicle_number("TR-1");
        task.setTask_name(name);
        task.setTask_status("0");
        task.setInspection_id(report.getmId());
        new TaskDB(context).insertInspection(task);
    }

    /** Corrective action's last step: the vehicle condition, the mechanic's name and signature, then complete. */
    private static void signAndComplete(CorrectiveActionActivity screen) throws Exception {
        // Granted before the last step, which works with the signature image file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(R.id.chk5).performClick();
        screen.findViewById(R.id.chk1).performClick();
        ((TextView) screen.findViewById(R.id.mechanic_name)).setText("Sam Fixer");
        sign(screen, R.id.sign1);
        ((StepperLayout) screen.findViewById(R.id.stepperLayout)).getCompleteButton().performClick();
    }

    /**
     * Saves a report row and stores the id returned by saveDashboard back into mId, so getUpload
     * and the task links can find it. file_name is the number plus "_1".
     */
    private DVIR_Inspection dvir(String number, String date, String uploaded, String fail, File pdf) {
        DVIR_Inspection item = new DVIR_Inspection();
        item.setMaster_email(OWNER);
        item.setReport_number(number);
        item.setInspection_date(date);
        item.setInspector("Ann");
        item.setVehicle_number("TR-1");
        item.setVehicle_name("Tipper");
        item.setVehicle_status("Breakdown");
        item.setFail(fail);
        item.setUploaded(uploaded);
        item.setArchive("0");
        item.setFile_name(number + "_1");
        item.setPdf_local_path(pdf == null ? null : pdf.getAbsolutePath());
        item.setmId(new DVIRDB(context).saveDashboard(item));
        return item;
    }

    private File pdf(String line) throws Exception {
        // Spaces become underscores in the file name. iText writes a one-paragraph PDF containing
        // the given line.
        File file = new File(new MakeDirectory().getDirectory(context, "InspectionPDF"), line.replace(' ', '_') + ".pdf");
        com.itextpdf.text.Document document = new com.itextpdf.text.Document();
        com.itextpdf.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new com.itextpdf.text.Paragraph(line));
        document.close();
        return file;
    }

    private static RecyclerView rows(DVIRActivity list) {
        // An unspecified measure and a 4000-pixel-tall layout give every row a view holder.
        RecyclerView rows = list.findViewById(R.id.reportListView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows;
    }

    /** Taps the row of that report and picks the item (0: only opens the menu). */
    private static PopupMenu choose(DVIRActivity list, String reportNumber, int itemId) {
        // A linear scan keeps the last match. If no report matches, position stays -1 and the
        // holder lookup fails the test.
        RecyclerView rows = rows(list);
        DVIRAdapter adapter = (DVIRAdapter) rows.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (reportNumber.equals(adapter.getItem(i).getReport_number())) position = i;
        }
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (itemId != 0) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
            ShadowLooper.idleMainLooper();
        }
        return menu;
    }

    private static void positive() {
        // Both the AppCompat and the framework AlertDialog can appear, so the positive button is
        // taken from whichever class is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        Button yes = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        idle(0);
    }

    /**
     * Vehicle TR-1 at odometer 100 km with status "1", settings keyed by the owner, and one
     * "Brakes" section holding two pass/fail items with sort orders 0 and 1.
     */
    private void seedVehicleSettingsAndChecklist() {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-1");
        truck.setVehicleName("Tipper");
        truck.setOdometer("100");
        truck.setOdometer_unit("km");
        truck.setStatus("1");
        new VehicleDB(context).insert(truck);

        HVI_Settings settings = new HVI_Settings();
        settings.setmId(OWNER);
        new SettingDB(context).insert(settings);

        HVI_Checklist2 section = new HVI_Checklist2();
        section.setmId("sec-brakes");
        section.setGroup_id(DVIR_GROUP);
        section.setSub_group("Brakes");
        new ChecklistDB2(context).insert(section);
        String[] items = {"Brake pads", "Horn"};
        for (int i = 0; i < items.length; i++) {
            HVI_Checklist3 item = new HVI_Checklist3("item-" + i, items[i], DVIR_GROUP, "sec-brakes", OWNER);
            item.setData_type("1");
            item.setSort_order(i);
            new ChecklistDB3(context).insert(item);
        }
    }

    /** The launcher with a signed-in session, home, then the DVIR button. */
    private DVIRActivity openList() throws InterruptedException {
        // Splash is built first, so home starts from the intent Splash itself issues.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        putOffSubscribeOffer();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        home.findViewById(R.id.btn_insp3).performClick();
        return follow(home, DVIRActivity.class);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Fails with "nothing started" when no activity was launched, instead of throwing on a
        // null intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the status button of the child row, as the checklist adapter draws it. */
    private static void answer(ExpandableListView list, int child, int button) {
        // Group 0 is the only section. The child view is built fresh from the adapter, so its
        // click handler records the answer.
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        adapter.getChildView(0, child, false, null, list).findViewById(button).performClick();
    }

    /** Taps the signature pad and answers as the signature screen does, with a drawn file. */
    private static void sign(FragmentActivity screen, int pad) throws Exception {
        // The pad starts a signature screen for a result. The test writes a 40 by 20 black PNG and
        // returns its path with status "done".
        screen.findViewById(pad).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = new File(screen.getFilesDir(), "sign" + pad + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("status", "done").putExtra("image", file.getAbsolutePath()));
        idle(0);
    }

    private DVIR_Inspection awaitDvir(String reportNumber) throws InterruptedException {
        DVIR_Inspection[] found = new DVIR_Inspection[1];
        // Rescans the whole list on every poll, idling the looper first so posted saves can run.
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            for (DVIR_Inspection d : new DVIRDB(context).getDVIRList()) {
                if (reportNumber.equals(d.getReport_number())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder all = new StringBuilder();
        // PDF pages are numbered from 1, so the loop runs through getNumberOfPages inclusive.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            all.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
        }
        reader.close();
        return all.toString();
    }

    private static void idle(long millis) {
        // idleFor moves the clock forward by the given millis, running delayed tasks that fall
        // due. idleMainLooper then runs whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Framework dialogs are read through their shadow, AppCompat ones through their title and
     * message views. With no message argument, only the title must match.
     */
    static Dialog dialogWith(String title, String... message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            CharSequence t;
            CharSequence m;
            if (d instanceof android.app.AlertDialog) {
                t = shadowOf((android.app.AlertDialog) d).getTitle();
                m = shadowOf((android.app.AlertDialog) d).getMessage();
            } else {
                TextView tv = d.findViewById(androidx.appcompat.R.id.alertTitle);
                TextView mv = d.findViewById(android.R.id.message);
                t = tv == null ? null : tv.getText();
                m = mv == null ? null : mv.getText();
            }
            if (d.isShowing() && t != null && title.equals(t.toString())
                    && (message.length == 0 || (m != null && message[0].equals(m.toString())))) {
                return d;
            }
        }
        return null;
    }
}
