/*
 * Runs the app's DB classes and new-report screens against a local BackendServer. A saved vehicle
 * is pushed to the server, and after the local table is wiped it is pulled back. A vehicle saved
 * before the server starts reaches it only on a later vehicleSync. The new-inspection and
 * new-work-order screens take their numbers from the server's index row for OWNER and then advance
 * it. Each test calls server.start() itself, so the offline test can save first; stopServer runs
 * in every case. The work-order test drives CreateWorkOrder through its picker and dialogs, and
 * reads the saved rows back through WorkOrderDB.
 */
package com.sylanex.hvi.backend;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The app's DB classes and report numbers against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * Only the user email is set; no screen here goes through Splash.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", OWNER);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savedRowIsPushedAndPulledIntoAFreshStore() throws Exception {
        // Started first, so the insert's own sync can reach it.
        server.start();
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck("TR-9"));
        // The insert pushes on its own; no sync call is made here.
        await(() -> server.rows().rows("HVI_VehiclesInv").size() == 1);
        // lets the insert's own sync finish its pull before the store is wiped
        Thread.sleep(1500);

        // Opens the database file by its name and deletes the rows directly, so the server's copy
        // stays while the local store is empty.
        SQLiteDatabase store = SQLiteDatabase.openDatabase(
                context.getDatabasePath("HVI_VehiclesInv").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        store.delete("HVI_VehiclesInv", null, null);
        store.close();
        assertTrue(vehicles.getVehicleList().isEmpty());

        // The pull restores the row from the server with its serial intact.
        vehicles.vehicleSync();
        await(() -> vehicles.getVehicleList().size() == 1);
        assertEquals("TR-9", vehicles.getVehicleList().get(0).getVehicleSerial());
    }

    @Test
    public void changeSavedOfflineStaysQueuedUntilThePushAfterTheServerStarts() throws Exception {
        // The server is not started yet, so the insert's sync has nothing to reach.
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck("TR-10"));
        // Gives that sync attempt time to run while nothing is listening.
        Thread.sleep(1500);
        assertEquals(1, vehicles.getVehicleList().size());

        server.start();
        // The server is empty right after start, which proves the row was not sent earlier.
        assertTrue(server.rows().rows("HVI_VehiclesInv").isEmpty());
        vehicles.vehicleSync();
        // Only this later sync pushes the row that was saved offline.
        await(() -> server.rows().rows("HVI_VehiclesInv").size() == 1);
        assertEquals("TR-10", server.rows().rows("HVI_VehiclesInv").get(0).get("vehicle_serial").getAsString());
    }

    @Test
    public void inspectionNumberFollowsTheBackendIndex() throws Exception {
        server.start();
        // Index row keyed by the owner; the inspection counter 41 is expected on screen as
        // HVI1042.
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        index.addProperty("inspection", "41");
        server.rows().put(BackendServer.INDEX, index);

        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        TextView number = screen.findViewById(R.id.tv_report_number);
        // The number arrives after a request, so the looper is idled on each poll until the text
        // matches.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "HVI1042".equals(number.getText().toString());
        });
    }

    @Test
    public void workOrderNumberComesFromTheBackendIndexAndTheNextOneFollowsIt() throws Exception {
        server.start();
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        // Workorder counter 41: the first order must be WO1042, the server index must then read
        // 42, and the next order gets WO1043 and 43.
        index.addProperty("workorder", "41");
        server.rows().put(BackendServer.INDEX, index);
        // The online path (getIndexCurrent) needs NetworkCheck.isConnectedFast(): report Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The account's custom-field settings, all work-order fields off, pulled as a sync would.
        // Without this row the screen hides the custom fields yet still requires them (see report).
        JsonObject fields = new JsonObject();
        fields.addProperty("id", OWNER);
        // Sets wo_flag1 to wo_flag5, all "0".
        for (int i = 1; i <= 5; i++) {
            fields.addProperty("wo_flag" + i, "0");
        }
        server.rows().put("HVI_CustomField", fields);
        CustomFieldDB customFields = new CustomFieldDB(context);
        // Pulls the row into the local store; the await ensures it is there before the screen
        // opens.
        customFields.customFieldSync();
        await(() -> customFields.getCustomField().size() == 1);

        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck("TR-11"));
        // The id handed back as the vehicle picker's result.
        String vehicleId = vehicles.getVehicleList().get(0).getmId();

        String first = createWorkOrderThroughTheScreen(vehicleId, "Brake check");
        HVI_Workorder saved = awaitSaved(first);
        assertEquals("WO1042", saved.getWo_number());
        await(() -> "42".equals(server.rows().get(BackendServer.INDEX, OWNER).get("workorder").getAsString()));

        // The screen's row id is "WO" + seconds: start the second one in a later second.
        await(() -> !("WO" + System.currentTimeMillis() / 1000).equals(first));
        String second = createWorkOrderThroughTheScreen(vehicleId, "Oil change");
        assertTrue(!second.equals(first));
        assertEquals("WO1043", awaitSaved(second).getWo_number());
        await(() -> "43".equals(server.rows().get(BackendServer.INDEX, OWNER).get("workorder").getAsString()));
        // WO1042 still has exactly one row, so the second save did not reuse the first number.
        assertEquals(1, new WorkOrderDB(context).getWorkorderListByNumber("WO1042").size());
    }

    /** Opens CreateWorkOrder as MainActivity does for a new one, fills it and taps insert; returns its row id. */
    private String createWorkOrderThroughTheScreen(String vehicleId, String title) {
        // Built with source "insert" as for a new order; the static CreateWorkOrder.wo_row_id is
        // read right after setup, before another screen can replace it.
        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class,
                new Intent(context, CreateWorkOrder.class).putExtra("source", "insert")).setup().get();
        String rowId = CreateWorkOrder.wo_row_id;

        // Vehicle: the picker (VehicleList in select mode) answers with result code 301 and the id.
        screen.findViewById(R.id.select_vehicle).performClick();
        // The picker's intent is answered directly; the picker screen itself is never built.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, 301, new Intent().putExtra("id", vehicleId));
        // The vehicle number is loaded from the id the picker returned.
        assertEquals("TR-11", ((TextView) screen.findViewById(R.id.vehicle_number)).getText().toString());

        ((TextView) screen.findViewById(R.id.et_wo_title)).setText(title);

        // Type: first entry of the type dialog.
        screen.findViewById(R.id.select_type).performClick();
        ShadowLooper.idleMainLooper();
        // The type dialog is the latest one shown; its list adapter supplies the view for position
        // 0.
        AlertDialog typeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = typeDialog.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Start and due date: accept the date picker, then the time picker.
        pickDateAndTime(screen, R.id.select_start_date);
        pickDateAndTime(screen, R.id.select_due_date);

        // One task under this work order, as TaskFragment stores it.
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(OWNER);
        // Read from the static field that the vehicle pick filled.
        task.setVehicle_number(CreateWorkOrder.wo_vehicle_number);
        task.setSource("2");
        task.setAssigned_id("");
        task.setAssigned_name("");
        task.setAdded_flag("0");
        task.setWo_id(rowId);
        task.setTask_name("Inspect " + title);
        task.setTask_type(screen.getString(R.string.repair));
        task.setWorkorder_note("");
        task.setTask_status("1");
        // The task is linked to this order only through wo_id set to the row id.
        new TaskDB(screen).insert(task);

        screen.findViewById(R.id.insert_btn).performClick();
        return rowId;
    }

    /**
     * Accepts the defaults of both pickers; the type checks make it fail if the time picker does
     * not follow the date picker.
     */
    private static void pickDateAndTime(CreateWorkOrder screen, int selector) {
        screen.findViewById(selector).performClick();
        ShadowLooper.idleMainLooper();
        Dialog date = ShadowDialog.getLatestDialog();
        assertTrue(date instanceof DatePickerDialog);
        ((DatePickerDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog time = ShadowDialog.getLatestDialog();
        assertTrue(time instanceof TimePickerDialog);
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls with the looper idled until a row with this id exists, then requires exactly one.
     */
    private HVI_Workorder awaitSaved(String rowId) throws InterruptedException {
        WorkOrderDB workOrders = new WorkOrderDB(context);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return !workOrders.getWorkorderListByID(rowId).isEmpty();
        });
        List<HVI_Workorder> rows = workOrders.getWorkorderListByID(rowId);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Only the owner email and serial are set.
     */
    private static HVI_VehiclesInv truck(String serial) {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial(serial);
        return truck;
    }
}
