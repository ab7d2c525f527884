/*
 * Drives the work-order detail screen under Robolectric through two scenarios, a status change and
 * a completion, then checks what completion writes into the local databases. Each test seeds local
 * tables (vehicle, schedule and work order, plus an inspection and a task in the first) and puts a
 * schedule row on the backend server. It then builds the activity, clicks status buttons, fills
 * the completion dialog and presses its positive button. Where the screen's work may finish later,
 * the tests idle the main looper inside await until the expected dialog or stored value appears.
 * Before each test, signIn stores an admin user, starts the server and reports a connected Wi-Fi
 * network; stopServer stops the server afterwards.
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
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.scheduler.HVI_Schedule;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** WorkOrderView from the list row's View item: a status change, and completion with its odometer, tasks, inspection and schedule. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderViewTest {
    /**
     * Used as the signed-in user email in signIn and as the owner email on every row the tests
     * seed.
     */
    private static final String ADMIN = "owner@fleet.test";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * in signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The user email and admin flag are stored before any activity is built in the tests.
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        server.start();
        // Sets the shadow ConnectivityManager's active network to a connected Wi-Fi one, so code
        // that checks connectivity sees the device as online.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void statusChangesAndCompletionUpdatesOdometerTasksInspectionAndTheSchedulesNextCycle() throws Exception {
        // The odometer starts at 100 km; completing with a reading of 150 must raise it to 150.
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(ADMIN);
        truck.setVehicleSerial("TR-31");
        truck.setVehicleName("Loader");
        truck.setOdometer("100");
        truck.setOdometer_unit("km");
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck);

        HVI_Dashboard inspection = new HVI_Dashboard();
        inspection.setUser_name(ADMIN);
        inspection.setReport_no("HVI1001");
        new InspectionDB(context).saveDashboard(inspection);

        HVI_Schedule schedule = new HVI_Schedule();
        schedule.setmId("S-1");
        schedule.setMaster_email(ADMIN);
        schedule.setVehicle_number("TR-31");
        schedule.setStatus("1");
        schedule.setRepeat_type("1");
        schedule.setCycle_count("1");
        new ScheduleDB(context).insert(schedule);
        // The server's copy of S-1 has status 1, the same as the local row; the second test gives
        // the server a different status.
        JsonObject live = new JsonObject();
        live.addProperty("id", "S-1");
        live.addProperty("status", "1");
        server.rows().put(BackendServer.SCHEDULES, live);

        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId("WO-V1");
        wo.setMaster_email(ADMIN);
        wo.setWo_number("WO1010");
        wo.setWo_title("Service");
        wo.setWo_status("1");
        wo.setWo_priority("1");
        wo.setVehicle_number("TR-31");
        wo.setVehicle_name("Loader");
        wo.setArchive("0");
        wo.setApproved("1");
        wo.setLink_inspection("HVI1001");
        wo.setLink_schedule("S-1");
        new WorkOrderDB(context).save(wo);
        // One open task (status 1) linked to WO-V1; checking completed_CB later must move it to
        // status 4.
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(ADMIN);
        task.setWo_id("WO-V1");
        task.setVehicle_number("TR-31");
        task.setTask_name("Grease");
        task.setTask_type(context.getString(R.string.repair));
        task.setTask_status("1");
        new TaskDB(context).insert(task);

        WorkOrderHome home = Robolectric.buildActivity(WorkOrderHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = home.fragment_open_wo.historyListView;
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's listener directly with item0, as a tap on that entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item0));
        // Advances the main looper by one second, so posts delayed up to that long run before the
        // started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), started.getComponent().getClassName());
        // Building the detail screen from the intent the list started gives it the extras the list
        // supplied.
        WorkOrderView view = Robolectric.buildActivity(WorkOrderView.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("WO1010", ((TextView) view.findViewById(R.id.bar_title)).getText().toString());

        WorkOrderDB db = new WorkOrderDB(context);
        // After one idle pass the status2 click has already stored status "2", so no polling is
        // needed here.
        view.findViewById(R.id.status2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", db.getWoModelByID("WO-V1").getWo_status());

        view.findViewById(R.id.status4).performClick();
        // The completion dialog may appear only after work on other threads, so the test polls;
        // requiring completed_CB picks out the completion dialog and not some other dialog.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.completed_CB) != null;
        });
        AlertDialog complete = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) complete.findViewById(R.id.et1)).setText("150");
        ((TextView) complete.findViewById(R.id.et2)).setText("05-Mar-2026 10:00 AM");
        ((CheckBox) complete.findViewById(R.id.meter_CB)).setChecked(true);
        ((CheckBox) complete.findViewById(R.id.completed_CB)).setChecked(true);
        // Submits the dialog with meter 150, a completion date, and both the meter and completed
        // boxes checked.
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "4".equals(db.getWoModelByID("WO-V1").getWo_status());
        });
        HVI_Workorder done = db.getWoModelByID("WO-V1");
        assertEquals("05-Mar-2026 10:00 AM", done.getCompletion_date());
        // The stored reading joins the typed value with the vehicle's unit: "150" and "km" give
        // "150 km".
        assertEquals("150 km", done.getMeter_reading());
        assertEquals("150", vehicles.getVehicleFromSerial("TR-31").get(0).getOdometer());
        assertEquals("4", new TaskDB(context).getTaskWOList("WO-V1").get(0).getTask_status());
        // The linked inspection HVI1001 gets action status "1" on completion.
        assertEquals("1", new InspectionDB(context).getInspectionModelByNumber("HVI1001").getAction_status());
        ScheduleDB schedules = new ScheduleDB(context);
        // The completed schedule S-1 moves to status 2, and a different row must carry cycle count
        // 2 (from 1) and a last service reading of 150.
        assertEquals("2", schedules.getScheduleModelByID("S-1").getStatus());
        List<HVI_Schedule> all = schedules.getScheduleList();
        boolean next = false;
        for (HVI_Schedule s : all) {
            // The OR over all rows passes if any single schedule other than S-1 matches all three
            // conditions.
            next |= !"S-1".equals(s.getmId()) && "2".equals(s.getCycle_count()) && "150".equals(s.getLast_service_reading());
        }
        assertTrue("next cycle", next);
    }

    @Test
    public void completionRefusesALowerMeterAndLeavesAScheduleTheServerHasCompleted() throws Exception {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(ADMIN);
        truck.setVehicleSerial("TR-32");
        // The odometer starts at 500, so a reading of 450 must be refused and 550 accepted.
        truck.setOdometer("500");
        truck.setOdometer_unit("km");
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck);
        HVI_Schedule schedule = new HVI_Schedule();
        schedule.setmId("S-5");
        schedule.setMaster_email(ADMIN);
        schedule.setVehicle_number("TR-32");
        schedule.setStatus("1");
        schedule.setRepeat_type("1");
        ScheduleDB schedules = new ScheduleDB(context);
        schedules.insert(schedule);
        JsonObject live = new JsonObject();
        live.addProperty("id", "S-5");
        // The server reports S-5 as status 2 while the local row still holds 1.
        live.addProperty("status", "2");
        server.rows().put(BackendServer.SCHEDULES, live);
        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId("WO-V2");
        wo.setMaster_email(ADMIN);
        wo.setWo_number("WO1011");
        wo.setWo_status("3");
        wo.setWo_priority("1");
        wo.setVehicle_number("TR-32");
        wo.setArchive("0");
        wo.setApproved("1");
        wo.setLink_schedule("S-5");
        WorkOrderDB db = new WorkOrderDB(context);
        db.save(wo);

        // Opens the detail screen directly with the update and row-id extras the list would pass,
        // skipping the list.
        WorkOrderView view = Robolectric.buildActivity(WorkOrderView.class, new Intent(context, WorkOrderView.class)
                .putExtra("update", "update").putExtra("wo_row_id", "WO-V2")).setup().get();
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.status4).performClick();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.completed_CB) != null;
        });
        AlertDialog complete = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) complete.findViewById(R.id.et1)).setText("450");
        ((TextView) complete.findViewById(R.id.et2)).setText("06-Mar-2026 10:00 AM");
        ((CheckBox) complete.findViewById(R.id.meter_CB)).setChecked(true);
        // With 450 below the odometer of 500, pressing the button shows a message dialog and
        // leaves the work order at status 3.
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is now the message dialog, not the completion dialog, so its message
        // view holds the text.
        assertEquals(view.getString(R.string.meter_reading_less),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("3", db.getWoModelByID("WO-V2").getWo_status());

        ((TextView) complete.findViewById(R.id.et1)).setText("550");
        // The completion dialog is still usable after the refusal, so the saved reference is
        // pressed again with 550.
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "4".equals(db.getWoModelByID("WO-V2").getWo_status());
        });
        // Because the server reports S-5 as status 2, the local schedule keeps status 1 and the
        // list still holds one row, so no next cycle is added.
        assertEquals("1", schedules.getScheduleModelByID("S-5").getStatus());
        assertEquals(1, schedules.getScheduleList().size());
    }
}
