/*
 * Robolectric tests drive the work order create screen from start to finish against a local
 * BackendServer. Before each test, setup seeds preferences as an admin, a connected network, the
 * backend index row, one custom field, one vehicle and one team member. Each test builds the
 * screen and fills it by clicking views, answering dialogs and feeding activity results. It then
 * saves and polls the local WorkOrderDB and the server's rows, uploads and recorded calls. The
 * helpers keep one order: wait for the number, fill the fields, pick a date then a time, save,
 * then await the row. The static CreateWorkOrder.wo_row_id is read right after each screen is
 * built, before another screen can change it.
 */
package com.sylanex.hvi.workorder;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.scheduler.HVI_Schedule;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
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

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** CreateWorkOrder: a new work order from the list's add button, numbered, uploaded and alerted; and its update. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkOrderTest {
    private static final String ADMIN = "owner@fleet.test";
    private static final String MECHANIC = "mech@fleet.test";
    /**
     * JUnit makes a new test instance per test, so each test gets its own server, started in setup
     * and stopped after the test.
     */
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * The id of the single vehicle stored in setup; tests hand it back as the vehicle picker's
     * result.
     */
    private String vehicleId;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        server.start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the offline test replaces it with null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JsonObject index = new JsonObject();
        index.addProperty("id", ADMIN);
        index.addProperty("workorder", "41");
        // Seeds the admin's index row with workorder 41; the screen then shows WO1042, and a save
        // moves the row to 42.
        server.rows().put(BackendServer.INDEX, index);
        // One custom field on.
        JsonObject fields = new JsonObject();
        fields.addProperty("id", ADMIN);
        // Only field 1 is switched on ("1"), while fields 2 to 5 get "0". The sync below must
        // therefore yield exactly one local custom field.
        fields.addProperty("wo_flag1", "1");
        fields.addProperty("wo_field1", "Cost centre");
        for (int i = 2; i <= 5; i++) {
            fields.addProperty("wo_flag" + i, "0");
        }
        server.rows().put("HVI_CustomField", fields);
        CustomFieldDB customFields = new CustomFieldDB(context);
        customFields.customFieldSync();
        // The sync fills the local table from the server, so the wait holds until that one field
        // has arrived; screens built before that would not show or require it.
        await(() -> customFields.getCustomField().size() == 1);

        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(ADMIN);
        truck.setVehicleSerial("TR-21");
        truck.setVehicleName("Tipper");
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck);
        // The list holds only this truck, so index 0 is its id.
        vehicleId = vehicles.getVehicleList().get(0).getmId();

        HVI_AccessControl member = new HVI_AccessControl();
        member.setMaster_email(ADMIN);
        member.setEmailid(MECHANIC);
        member.setName("Mechanic");
        member.setNotification_email(MECHANIC);
        // The mechanic is stored as a team member so the assignee picker result below names a
        // known member.
        new TeamDB(context).insert(member);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newWorkOrderFromTheListIsNumberedByTheBackendUploadedAndItsAssigneeAlerted() throws Exception {
        WorkOrderHome list = Robolectric.buildActivity(WorkOrderHome.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        // The add button starts the create screen; its intent is reused so the screen gets the
        // same extras the list sends.
        Intent started = shadowOf(list).getNextStartedActivity();
        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class, started).setup().get();
        // Read at once, since the static row id belongs to the screen built last.
        String rowId = CreateWorkOrder.wo_row_id;
        TextView number = screen.findViewById(R.id.view_wo_number);
        // The backend number arrives asynchronously, so the main looper is idled on each poll.
        // Index 41 leads to the shown WO1042.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "WO1042".equals(number.getText().toString());
        });

        screen.findViewById(R.id.select_vehicle).performClick();
        // Feeds the vehicle picker's result back under request code 301, with the stored vehicle's
        // id.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 301, new Intent().putExtra("id", vehicleId));
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Brakes");
        ((TextView) screen.findViewById(R.id.et_custom1)).setText("CC-7");
        screen.findViewById(R.id.select_type).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first entry of the type list dialog.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        pickDateAndTime(screen, R.id.select_start_date);
        pickDateAndTime(screen, R.id.select_due_date);
        screen.findViewById(R.id.assigned_select).performClick();
        // Request code 302 carries the assignee's name and email, as the assignee picker would.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 302,
                new Intent().putExtra("name", "Mechanic").putExtra("email", MECHANIC));

        // A task typed into the task tab's form, with no assignee.
        screen.findViewById(R.id.add_task_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.task_name)).setText("Replace pads");
        // Confirming the form adds the task to the screen's task list, checked next to hold one
        // item.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView tasks = screen.findViewById(R.id.task_RecyclerView);
        assertEquals(1, tasks.getAdapter().getItemCount());

        screen.findViewById(R.id.insert_btn).performClick();
        // Saving is asynchronous; awaitSaved polls until the row exists and checks that it is
        // unique.
        HVI_Workorder saved = awaitSaved(rowId);
        assertEquals("WO1042", saved.getWo_number());
        assertEquals("CC-7", saved.getCustom1());
        assertEquals(MECHANIC, saved.getAssigned_id());
        // A plain new order is saved with status "1".
        assertEquals("1", saved.getWo_status());
        // After the save the backend index goes from 41 to 42, matching the number WO1042 that was
        // used.
        await(() -> "42".equals(server.rows().get(BackendServer.INDEX, ADMIN).get("workorder").getAsString()));
        // The order's PDF must reach the server under the upload path for its pdf name.
        await(() -> server.upload("/upload/workorder/ownerfleettest/" + saved.getPdf_name() + ".pdf") != null);
        // The assign alert has already been sent to the assignee's email, so the first recorded
        // call is read without waiting.
        assertEquals(MECHANIC, server.calls("notification/wo_assign_alert.php").get(0).params.get("email"));
        // The push notification can come later, so the test waits for exactly one call before
        // checking its assign parameter.
        await(() -> server.calls("firebase/send_hvi_notification.php").size() == 1);
        assertEquals(MECHANIC, server.calls("firebase/send_hvi_notification.php").get(0).params.get("assign"));
    }

    @Test
    public void updateSavesTheChangedFieldsAndUploadsThePdfAgain() throws Exception {
        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId("WO-U1");
        wo.setMaster_email(ADMIN);
        wo.setWo_number("WO1007");
        wo.setWo_title("Old title");
        wo.setWo_type(context.getResources().getStringArray(R.array.wo_type)[0]);
        // Status "2" is set here and asserted unchanged after the update, so an update keeps the
        // status it had.
        wo.setWo_status("2");
        wo.setWo_priority("1");
        wo.setVehicle_number("TR-21");
        wo.setVehicle_name("Tipper");
        wo.setStart_date("01-Mar-2026 09:00 AM");
        wo.setDue_date("02-Mar-2026 09:00 AM");
        wo.setArchive("0");
        wo.setApproved("1");
        wo.setAssigned_id("");
        wo.setAssigned_name("");
        // The order and its one task are stored before the screen opens, as the "update" source
        // loads them by row id.
        new WorkOrderDB(context).save(wo);
        insertTask("WO-U1", "Check", R.string.repair);

        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class, new Intent(context, CreateWorkOrder.class)
                .putExtra("source", "update").putExtra("wo_row_id", "WO-U1")).setup().get();
        // Idling lets the screen's load finish before its fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals("WO1007", ((TextView) screen.findViewById(R.id.view_wo_number)).getText().toString());
        assertEquals("Old title", ((TextView) screen.findViewById(R.id.et_wo_title)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("New title");
        ((TextView) screen.findViewById(R.id.et_custom1)).setText("CC-8");
        screen.findViewById(R.id.insert_btn).performClick();
        WorkOrderDB db = new WorkOrderDB(context);
        await(() -> {
            ShadowLooper.idleMainLooper();
            // Both the new title and the uploaded flag "1" must hold; the flag shows the re-upload
            // finished, not only the local save.
            return "New title".equals(db.getWoModelByID("WO-U1").getWo_title()) && "1".equals(db.getWoModelByID("WO-U1").getUploaded());
        });
        HVI_Workorder updated = db.getWoModelByID("WO-U1");
        // The update keeps the existing number and does not take a new one from the index.
        assertEquals("WO1007", updated.getWo_number());
        assertEquals("2", updated.getWo_status());
        // The upload already happened while the poll above waited, so this checks it directly.
        assertTrue(server.upload("/upload/workorder/ownerfleettest/" + updated.getPdf_name() + ".pdf") != null);
    }

    @Test
    public void fromAnInspectionOrAScheduleTheSavedOrderIsLinkedAndGetsItsStatus() throws Exception {
        HVI_Dashboard inspection = new HVI_Dashboard();
        inspection.setmId("INS-1");
        inspection.setUser_name(ADMIN);
        inspection.setReport_no("HVI1001");
        inspection.setVehicleSerial("TR-21");
        inspection.setMaintenance_priority("2");
        inspection.setVehicle_status("OK");
        inspection.setInspection_date("04-Mar-2026 08:00 AM");
        inspection.setInspector("Ann");
        InspectionDB inspections = new InspectionDB(context);
        inspections.saveDashboard(inspection);
        HVI_WO_Task fault = new HVI_WO_Task();
        fault.setMaster_email(ADMIN);
        fault.setInspection_id("INS-1");
        fault.setVehicle_number("TR-21");
        // A fault task tied to the inspection by inspection_id; the saved order is expected to
        // take it as its single task.
        fault.setSource("1");
        fault.setTask_name("Cracked lens");
        fault.setTask_type(context.getString(R.string.replace));
        fault.setTask_status("1");
        new TaskDB(context).insert(fault);

        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class, new Intent(context, CreateWorkOrder.class)
                .putExtra("source", "inspection").putExtra("inspection_id", "INS-1")).setup().get();
        String fromInspection = CreateWorkOrder.wo_row_id;
        fillAndSave(screen, "Fix lens");
        // From an inspection the order gets status "9", the inspection's report number as link,
        // and the inspection type string. The inspection row also records WO1042.
        HVI_Workorder first = awaitSaved(fromInspection);
        assertEquals("9", first.getWo_status());
        assertEquals("HVI1001", first.getLink_inspection());
        assertEquals(context.getString(R.string.inspection), first.getWo_type());
        assertEquals("WO1042", inspections.getInspectionModelByNumber("HVI1001").getWorkorder());
        assertEquals(1, new TaskDB(context).getTaskWOList(fromInspection).size());
        // The status is also posted to the server's HVI_WO_Status table, which ends up with one
        // row holding "9".
        await(() -> server.rows().rows("HVI_WO_Status").size() == 1);
        assertEquals("9", server.rows().rows("HVI_WO_Status").get(0).get("wo_status").getAsString());

        HVI_Schedule schedule = new HVI_Schedule();
        schedule.setmId("S-2");
        schedule.setMaster_email(ADMIN);
        schedule.setVehicle_number("TR-21");
        schedule.setSchedule_title("Oil service");
        schedule.setNote("Every 5000 km");
        // "Drain^Fill" is asserted below to yield two tasks on the order.
        schedule.setTask_list("Drain^Fill");
        schedule.setInterval_type("1");
        schedule.setRepeat_type("1");
        schedule.setStatus("1");
        ScheduleDB schedules = new ScheduleDB(context);
        schedules.insert(schedule);
        // Waits until the first save has moved the index to 42, so the schedule screen fetches 42
        // and shows WO1043.
        await(() -> "42".equals(server.rows().get(BackendServer.INDEX, ADMIN).get("workorder").getAsString()));
        // Holds until "WO" plus the current epoch second no longer equals the first row id. A
        // screen built after that cannot repeat an id made that way.
        await(() -> !("WO" + System.currentTimeMillis() / 1000).equals(fromInspection));
        screen = Robolectric.buildActivity(CreateWorkOrder.class, new Intent(context, CreateWorkOrder.class)
                .putExtra("source", "schedule").putExtra("schedule_row_id", "S-2")).setup().get();
        String fromSchedule = CreateWorkOrder.wo_row_id;
        assertEquals("Oil service", ((TextView) screen.findViewById(R.id.et_wo_title)).getText().toString());
        fillAndSave(screen, "Oil service");
        HVI_Workorder second = awaitSaved(fromSchedule);
        // From a schedule the status is "11"; the schedule row gets the new order's row id and
        // number WO1043.
        assertEquals("11", second.getWo_status());
        assertEquals("S-2", second.getLink_schedule());
        assertEquals(2, new TaskDB(context).getTaskWOList(fromSchedule).size());
        assertEquals(fromSchedule, schedules.getScheduleModelByID("S-2").getWorkorder_id());
        assertEquals("WO1043", schedules.getScheduleModelByID("S-2").getWorkorder_number());
    }

    @Test
    public void saveIsRefusedWithoutTitleVehicleTaskOrTheRequiredCustomField() throws Exception {
        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class,
                new Intent(context, CreateWorkOrder.class).putExtra("source", "insert")).setup().get();
        String rowId = CreateWorkOrder.wo_row_id;
        TextView number = screen.findViewById(R.id.view_wo_number);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "WO1042".equals(number.getText().toString());
        });
        screen.findViewById(R.id.select_type).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        pickDateAndTime(screen, R.id.select_start_date);
        pickDateAndTime(screen, R.id.select_due_date);

        assertEquals(context.getString(R.string.title_required), refusal(screen));
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Brakes");
        assertEquals(context.getString(R.string.please_select_vehicle), refusal(screen));
        screen.findViewById(R.id.select_vehicle).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 301, new Intent().putExtra("id", vehicleId));
        // The custom field is required: the save stops at its field.
        screen.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The custom field refusal shows as an error on its input layout, not as an alert, so the
        // refusal helper is not used here.
        assertTrue(((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.til_custom1)).getError() != null);
        ((TextView) screen.findViewById(R.id.et_custom1)).setText("CC-1");
        assertEquals(context.getString(R.string.create_at_least_one_task), refusal(screen));
        // No row exists after all the refused saves.
        assertTrue(new WorkOrderDB(context).getWorkorderListByID(rowId).isEmpty());
        // Only one index fetch was made, at screen start; refused saves do not fetch the number
        // again.
        assertTrue(server.calls("gethviindex").size() == 1);
    }

    @Test
    public void offlineTheOrderKeepsItsLocalNumberAndTheBackendIndexIsLeftAlone() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class,
                new Intent(context, CreateWorkOrder.class).putExtra("source", "insert")).setup().get();
        String rowId = CreateWorkOrder.wo_row_id;
        // Offline, with no orders stored, the screen shows WO1001 with the offline suffix instead
        // of a backend number.
        String local = "WO1001-" + context.getString(R.string.offline);
        assertEquals(local, ((TextView) screen.findViewById(R.id.view_wo_number)).getText().toString());
        screen.findViewById(R.id.select_vehicle).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 301, new Intent().putExtra("id", vehicleId));
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText("Lights");
        ((TextView) screen.findViewById(R.id.et_custom1)).setText("CC-2");
        screen.findViewById(R.id.select_type).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        pickDateAndTime(screen, R.id.select_start_date);
        pickDateAndTime(screen, R.id.select_due_date);
        // The task is stored straight in the database under the new row id, so the task check
        // passes without the form.
        insertTask(rowId, "Bulb", R.string.replace);

        screen.findViewById(R.id.insert_btn).performClick();
        HVI_Workorder saved = awaitSaved(rowId);
        assertEquals(local, saved.getWo_number());
        assertEquals("1", saved.getWo_status());
        // Offline no index call is made and the server index stays at 41.
        assertTrue(server.calls("gethviindex").isEmpty());
        assertEquals("41", server.rows().get(BackendServer.INDEX, ADMIN).get("workorder").getAsString());
    }

    @Test
    public void whenTheBackendIsLostBeforeSaveTheOrderIsSavedUnderTheShownNumber() throws Exception {
        CreateWorkOrder screen = Robolectric.buildActivity(CreateWorkOrder.class,
                new Intent(context, CreateWorkOrder.class).putExtra("source", "insert")).setup().get();
        String rowId = CreateWorkOrder.wo_row_id;
        screen.findViewById(R.id.select_vehicle).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 301, new Intent().putExtra("id", vehicleId));
        screen.findViewById(R.id.select_type).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        insertTask(rowId, "Bulb", R.string.replace);
        TextView number = screen.findViewById(R.id.view_wo_number);
        await(() -> {
            ShadowLooper.idleMainLooper();
            // The backend number is shown before the server stops; stopping it afterwards tests
            // that the save keeps that number.
            return "WO1042".equals(number.getText().toString());
        });

        server.stop();
        fillAndSave(screen, "Lights");
        HVI_Workorder saved = awaitSaved(rowId);
        // The order is saved under the number already shown, with status "1", even though the
        // backend is gone.
        assertEquals("WO1042", saved.getWo_number());
        assertEquals("1", saved.getWo_status());
    }

    /** Taps save and returns the message of the alert it shows. */
    private static String refusal(CreateWorkOrder screen) {
        screen.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Reads the message view of the latest dialog, which must be the alert that save just
        // showed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the backend number, then fills title, custom field and dates and saves. */
    private static void fillAndSave(CreateWorkOrder screen, String title) throws InterruptedException {
        TextView number = screen.findViewById(R.id.view_wo_number);
        await(() -> {
            ShadowLooper.idleMainLooper();
            // matches() tests the whole text, so an offline number with its suffix never satisfies
            // this wait; only a four-digit backend number starting with 10 does.
            return number.getText().toString().matches("WO10\\d\\d");
        });
        ((TextView) screen.findViewById(R.id.et_wo_title)).setText(title);
        ((TextView) screen.findViewById(R.id.et_custom1)).setText("CC-9");
        pickDateAndTime(screen, R.id.select_start_date);
        pickDateAndTime(screen, R.id.select_due_date);
        screen.findViewById(R.id.insert_btn).performClick();
    }

    /**
     * Opens the date dialog, accepts its default, then accepts the time dialog that follows. The
     * looper is idled after each click so the next dialog is showing.
     */
    private static void pickDateAndTime(CreateWorkOrder screen, int selector) {
        screen.findViewById(selector).performClick();
        ShadowLooper.idleMainLooper();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Stores an open task for the truck on the given work order row. */
    private void insertTask(String woId, String name, int type) {
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(ADMIN);
        task.setWo_id(woId);
        task.setVehicle_number("TR-21");
        task.setTask_name(name);
        task.setTask_type(context.getString(type));
        task.setTask_status("1");
        // Status "1" is set as in the other task rows; the task is tied to the order only through
        // wo_id.
        new TaskDB(context).insert(task);
    }

    /**
     * Polls with the looper idled until the row appears, then fails unless exactly one row has
     * that id.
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
}
