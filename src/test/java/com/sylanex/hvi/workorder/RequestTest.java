/*
 * Robolectric tests cover the maintenance request screens against a local BackendServer: the
 * request list and the create or edit screen. Setup signs in as admin with a connected network and
 * one vehicle. Tests either create a request through the screen or store request rows and tasks
 * directly with save. They then act on list rows through their popup menu and check the
 * WorkOrderDB rows, the server index, the uploaded PDF and menu visibility. The helpers menu and
 * open find a row by its number, click it and invoke a menu item, then build the screen that item
 * started.
 */
package com.sylanex.hvi.workorder;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.request.CreateWoRequest;
import com.sylanex.hvi.workorder.request.RequestAdapter;
import com.sylanex.hvi.workorder.request.RequestTaskFragment;
import com.sylanex.hvi.workorder.request.RequestWorkOrder;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Maintenance requests: the list, a new numbered request with its PDF, edit, approve, reject with a note, view and delete. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private static final String ADMIN = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * One WorkOrderDB shared by the tests and helpers for reading and storing requests.
     */
    private WorkOrderDB db;
    private String vehicleId;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        server.start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(ADMIN);
        truck.setVehicleSerial("TR-61");
        truck.setVehicleName("Forklift");
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck);
        vehicleId = vehicles.getVehicleList().get(0).getmId();
        db = new WorkOrderDB(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newRequestFromTheListIsNumberedByTheBackendWithItsPdf() throws Exception {
        JsonObject index = new JsonObject();
        index.addProperty("id", ADMIN);
        index.addProperty("workorder", "7");
        // Index 7 means the new request is numbered WO1008 and the index then reads 8.
        server.rows().put(BackendServer.INDEX, index);
        RequestWorkOrder list = Robolectric.buildActivity(RequestWorkOrder.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        CreateWoRequest screen = Robolectric.buildActivity(CreateWoRequest.class, started).setup().get();
        // The request screen sets the same static row id as the work order screen, so it is read
        // from CreateWorkOrder right after setup.
        String rowId = CreateWorkOrder.wo_row_id;

        screen.findViewById(R.id.select_vehicle).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 301, new Intent().putExtra("id", vehicleId));
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Leaking hose");
        screen.findViewById(R.id.select_type).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        screen.findViewById(R.id.add_task_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.task_name)).setText("Replace hose");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        screen.findViewById(R.id.insert_btn).performClick();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return !db.getWorkorderListByID(rowId).isEmpty();
        });
        HVI_Workorder saved = db.getWoModelByID(rowId);
        // A new request has status "0", approval_request "1" and approved "0".
        assertEquals("WO1008", saved.getWo_number());
        assertEquals("0", saved.getWo_status());
        assertEquals("1", saved.getApproval_request());
        assertEquals("0", saved.getApproved());
        await(() -> "8".equals(server.rows().get(BackendServer.INDEX, ADMIN).get("workorder").getAsString()));
        await(() -> server.upload("/upload/workorder/ownerfleettest/" + saved.getPdf_name() + ".pdf") != null);

        // Returning a result to the list makes it reload, after which the new request is its one
        // row.
        shadowOf(list).receiveResult(started, 0, null);
        assertEquals(1, list.<RecyclerView>findViewById(R.id.mListView).getAdapter().getItemCount());
    }

    @Test
    public void createWithoutATypeAsksForOne() throws Exception {
        RequestWorkOrder list = Robolectric.buildActivity(RequestWorkOrder.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        CreateWoRequest screen = Robolectric.buildActivity(CreateWoRequest.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Leaking hose");
        screen.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.select_type), message.getText().toString());
        // The type check fires before anything is saved, so no row exists under the screen's id.
        assertTrue(db.getWorkorderListByID(CreateWorkOrder.wo_row_id).isEmpty());
    }

    @Test
    public void requestsAreEditedApprovedRejectedWithANoteViewedAndDeleted() throws Exception {
        // Four stored requests: R-1 is edited, R-2 approved, R-3 rejected and R-4 viewed, then
        // deleted.
        save("R-1", "WO1001");
        save("R-2", "WO1002");
        save("R-3", "WO1003");
        save("R-4", "WO1004");
        RequestWorkOrder list = Robolectric.buildActivity(RequestWorkOrder.class).setup().get();

        // Item1 opens the request for editing; the saved title change is polled for, since the
        // save is asynchronous.
        CreateWoRequest edit = open(list, "WO1001", R.id.item1);
        assertEquals("Request WO1001", ((TextView) edit.findViewById(R.id.et_wo_title)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_wo_title)).setText("Edited request");
        edit.findViewById(R.id.insert_btn).performClick();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "Edited request".equals(db.getWoModelByID("R-1").getWo_title());
        });

        CreateWoRequest approve = open(list, "WO1002", R.id.item0);
        approve.findViewById(R.id.insert_btn).performClick();
        // Save on an opened request shows a decision dialog with a note field; the positive button
        // approves.
        AlertDialog decision = latest();
        ((TextView) decision.findViewById(R.id.et_note)).setText("Go ahead");
        decision.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HVI_Workorder approved = db.getWoModelByID("R-2");
        // Approval sets status "10", approved "1", stores the note as remark and closes the
        // screen.
        assertEquals("10", approved.getWo_status());
        assertEquals("1", approved.getApproved());
        assertEquals("Go ahead", approved.getApproved_remark());
        assertTrue(approve.isFinishing());

        CreateWoRequest reject = open(list, "WO1003", R.id.item0);
        reject.findViewById(R.id.insert_btn).performClick();
        decision = latest();
        // The neutral button rejects. With an empty note it shows an alert, and status stays "0".
        decision.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(context.getString(R.string.note_is_empty),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        assertEquals("0", db.getWoModelByID("R-3").getWo_status());
        ((TextView) decision.findViewById(R.id.et_note)).setText("Not needed");
        decision.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("8", db.getWoModelByID("R-3").getWo_status());
        assertEquals("Not needed", db.getWoModelByID("R-3").getApproved_remark());

        menu(list, "WO1004", R.id.item2);
        // Advances the main looper by one second, so work the menu posts with a short delay runs
        // before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityController<CreateWoRequest> viewing = Robolectric.buildActivity(CreateWoRequest.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // Re-created, as after a rotation, the request stays read-only.
        viewing.recreate();
        CreateWoRequest view = viewing.get();
        int tasks = 0;
        for (Fragment page : view.getSupportFragmentManager().getFragments()) {
            if (page instanceof RequestTaskFragment) {
                assertEquals(View.GONE, page.getView().findViewById(R.id.add_task_btn).getVisibility());
                tasks++;
            }
        }
        assertEquals(1, tasks);
        assertEquals("Request WO1004", ((TextView) view.findViewById(R.id.et_wo_title)).getText().toString());
        view.findViewById(R.id.insert_btn).performClick();
        // In view mode the save button only closes the screen.
        assertTrue(view.isFinishing());

        shadowOf(list).receiveResult(new Intent(list, CreateWoRequest.class), 0, null);
        RequestAdapter rows = (RequestAdapter) list.<RecyclerView>findViewById(R.id.mListView).getAdapter();
        // The approved one leaves the list; the rejected one stays, with its status.
        assertEquals(3, rows.getItemCount());
        menu(list, "WO1004", R.id.item5);
        // Confirms the delete dialog; the row for R-4 is then gone from the database.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(db.getWorkorderListByID("R-4").isEmpty());
    }

    @Test
    public void approveIsOfferedToAdminsApproversAndManagersOnlyAndEditOnlyWhileNew() throws Exception {
        save("R-5", "WO1005");
        HVI_Workorder rejected = db.getWoModelByID("R-5");
        rejected.setWo_status("8");
        db.update(rejected);
        SharedValue shared = new SharedValue(context);
        String[][] cases = {{"admin", null, null, "true"}, {"employee", null, null, "false"},
                {"employee", "4", null, "true"}, {"employee", null, "1", "true"}};
        for (String[] c : cases) {
            shared.setValue("admin", c[0]);
            shared.setValue("role", c[1]);
            shared.setValue("approver", c[2]);
            RequestWorkOrder list = Robolectric.buildActivity(RequestWorkOrder.class).setup().get();
            PopupMenu popup = menu(list, "WO1005", R.id.item2);
            // The joined case values are the failure message, so a failing case names itself.
            assertEquals(String.join(",", java.util.Arrays.asList(c)), Boolean.parseBoolean(c[3]), popup.getMenu().findItem(R.id.item0).isVisible());
            assertEquals(false, popup.getMenu().findItem(R.id.item1).isVisible());
            assertEquals(!c[0].equals("employee"), popup.getMenu().findItem(R.id.item5).isVisible());
        }
    }

    private void save(String id, String number) {
        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId(id);
        wo.setMaster_email(ADMIN);
        wo.setWo_number(number);
        wo.setWo_title("Request " + number);
        wo.setWo_type(context.getResources().getStringArray(R.array.wo_type)[0]);
        wo.setWo_status("0");
        wo.setWo_priority("2");
        wo.setVehicle_number("TR-61");
        wo.setVehicle_name("Forklift");
        wo.setArchive("0");
        wo.setApproval_request("1");
        wo.setApproved("0");
        wo.setAssigned_id("");
        wo.setAssigned_name("");
        wo.setCreated_date("01-Mar-2026 09:00 AM");
        // Stores a new request in status "0" with one repair task tied to it by wo_id.
        db.save(wo);
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(ADMIN);
        task.setWo_id(id);
        task.setVehicle_number("TR-61");
        task.setTask_name("Check " + number);
        task.setTask_type(context.getString(R.string.repair));
        task.setTask_status("1");
        new TaskDB(context).insert(task);
    }

    /** Picks the row's menu item and opens the request screen it starts. */
    private static CreateWoRequest open(RequestWorkOrder list, String number, int item) {
        menu(list, number, item);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CreateWoRequest.class, started).setup().get();
    }

    private static PopupMenu menu(RequestWorkOrder list, String number, int item) {
        RecyclerView rows = list.findViewById(R.id.mListView);
        RequestAdapter adapter = (RequestAdapter) rows.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Scans every row; the numbers are unique, so at most one position matches.
            if (number.equals(adapter.getItem(i).getWo_number())) {
                position = i;
            }
        }
        assertTrue(number + " listed", position >= 0);
        rows.measure(0, 0);
        // Measuring and laying out the list gives it view holders for the rows; the 1000×5000
        // bounds are large enough for each row tested.
        rows.layout(0, 0, 1000, 5000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible before it is invoked; the listener is then called directly,
        // bypassing the popup's own view.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
        return popup;
    }

    private static AlertDialog latest() {
        // Idles first so a dialog the last click posted is showing before it is read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
