/*
 * Robolectric tests that drive the maintenance-schedule screens through their real UI: each test
 * signs in through shared values, seeds one vehicle, walks Splash, MainActivity and ScheduleHome
 * by clicks, then works forms, popup menus and dialogs and checks the local ScheduleDB and
 * VehicleDB rows and the rows held by an in-process BackendServer. The private helpers share the
 * test's context and server and are meant to be called in a set order: seed schedules, open the
 * schedule home, wait for the running list, then choose a row action and answer the dialog it
 * opens. Conditions that depend on backend round trips are handed to awaitIdling instead of being
 * asserted at once.
 */
package com.sylanex.hvi.scheduler;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.login.Splash;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Maintenance schedules: added and numbered from the backend, edited, listed, completed, switched, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Account email written into the shared values, the seeded vehicle, every seeded schedule and
     * the backend index row's id, so all of them belong to one user.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * JUnit builds a new test instance per test method, so each test gets its own server, started
     * in signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    /**
     * Application context assigned in signIn; the database helpers and instance helpers such as
     * schedule() rely on it being set first.
     */
    private Context context;

    /**
     * Runs before every test: the server must be started before any screen asks it for data, and
     * the shared values let Splash skip the login screen. The "admin" value of "admin" gives
     * work-order rights; formRulesOfflineButtonsAndWorkOrderAccess later overwrites it with
     * "employee" to take them away.
     */
    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        shared.setBoolean("skipLogin", true);
        // Vehicle TR-10 with an odometer of 1500 km; completion tests compare against this figure
        // (1600 raises it, 1200 is refused while the meter update is ticked, and an unticked
        // update leaves 1500).
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setmId("veh-1");
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-10");
        truck.setVehicleName("Tractor");
        truck.setOdometer("1500");
        truck.setOdometer_unit("km");
        truck.setStatus("1");
        new VehicleDB(context).insert(truck);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The backend index row keeps the user's schedule counter; with "24" stored the form is
     * expected to show SCH1025-1, save SCH1025 and raise the counter to 25, so the shown number is
     * 1001 plus the counter, and the saved id lacks the "-1" suffix.
     */
    @Test
    public void scheduleAddedFromHomeTakesTheNextBackendNumber() throws Exception {
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        index.addProperty("email", OWNER);
        index.addProperty("schedule", "24");
        server.rows().put(BackendServer.INDEX, index);

        MainActivity home = launchHome();
        // btn_wo3 on the home screen is the entry to ScheduleHome; openSchedules uses the same
        // click.
        home.findViewById(R.id.btn_wo3).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleHome.class.getName(), next.getComponent().getClassName());
        ScheduleHome schedules = Robolectric.buildActivity(ScheduleHome.class, next).setup().get();
        schedules.findViewById(R.id.fab).performClick();
        Intent add = Shadows.shadowOf(schedules).getNextStartedActivity();
        assertEquals(AddUpdateSchedule.class.getName(), add.getComponent().getClassName());

        AddUpdateSchedule form = Robolectric.buildActivity(AddUpdateSchedule.class, add).setup().get();
        TextView number = form.findViewById(R.id.tv_schedule_id);
        // The number is only shown once the counter has been read from the backend, so the test
        // waits for it rather than asserting straight away.
        awaitIdling(() -> "SCH1025-1".equals(number.getText().toString()));
        fill(form, "Oil change", "Change oil");
        form.findViewById(R.id.insert_btn).performClick();

        awaitIdling(() -> new ScheduleDB(context).getScheduleList().size() == 1);
        HVI_Schedule saved = new ScheduleDB(context).getScheduleList().get(0);
        assertEquals("SCH1025", saved.getSchedule_id());
        assertEquals("Oil change", saved.getSchedule_title());
        assertEquals("TR-10", saved.getVehicle_number());
        assertEquals("Change oil", saved.getTask_list());
        // fill ticks only interval_CB1 with a 5000 reading, and the saved interval type is
        // expected to be "1", the same value the seed helper uses for meter-only schedules.
        assertEquals("1", saved.getInterval_type());
        assertTrue(form.isFinishing());
        // The index counter and the new schedule row reach the server after the local save, so
        // both are awaited rather than checked at once.
        awaitIdling(() -> "25".equals(server.rows().get(BackendServer.INDEX, OWNER).get("schedule").getAsString()));
        awaitIdling(() -> server.rows().rows(BackendServer.SCHEDULES).size() == 1);
    }


    @Test
    public void editFromTheRunningListKeepsTheNumberAndRewritesTheFields() throws Exception {
        // The seeded id is the local row id; the edit intent must carry it as row_id so the form
        // loads that row.
        String id = schedule("Oil change", "1", "1", "01-Jan-2026");
        ScheduleHome home = openSchedules();
        Schedule_Running running = running(home);
        // item1 in the row's popup menu opens the form in update mode.
        choose(running.scheduleListView, 0, R.id.item1);
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("update", edit.getStringExtra("source"));
        assertEquals(id, edit.getStringExtra("row_id"));

        AddUpdateSchedule form = Robolectric.buildActivity(AddUpdateSchedule.class, edit).setup().get();
        EditText title = form.findViewById(R.id.et_title);
        assertEquals("Oil change", title.getText().toString());
        assertEquals("TR-10", ((TextView) form.findViewById(R.id.tv_vehicle_number)).getText().toString());
        title.setText("Oil and filter");
        ((EditText) form.findViewById(R.id.et_interval_reading)).setText("6000");
        form.findViewById(R.id.insert_btn).performClick();

        HVI_Schedule saved = new ScheduleDB(context).getScheduleModelByID(id);
        assertEquals("Oil and filter", saved.getSchedule_title());
        assertEquals("6000", saved.getInterval_reading());
        // The expected id is the one schedule() built from the old title, so renaming a schedule
        // must not change its number.
        assertEquals("SCH-" + "Oil change", saved.getSchedule_id());
        // The task list is not touched by this edit and must come back unchanged, still joined by
        // '^'.
        assertEquals("Change oil^Check brakes", saved.getTask_list());
        assertTrue(form.isFinishing());
    }

    @Test
    public void completingARepeatingScheduleStoresItAndInsertsTheNextCycle() throws Exception {
        // Repeat type "1" makes the schedule repeating, so completing it should add a second
        // cycle.
        String id = schedule("Oil change", "1", "1", "01-Jan-2026");
        ScheduleHome home = openSchedules();
        Schedule_Running running = running(home);
        choose(running.scheduleListView, 0, R.id.item2);
        // item2 opens the completion dialog; 1600 is above the 1500 odometer and the meter update
        // is ticked.
        complete("1600", "05-Jan-2026 10:00 AM", true);

        ScheduleDB db = new ScheduleDB(context);
        HVI_Schedule done = db.getScheduleModelByID(id);
        // The completed row keeps its id with status "2" and the entered reading and date.
        assertEquals("2", done.getStatus());
        assertEquals("1600", done.getCompletion_mile());
        assertEquals("05-Jan-2026 10:00 AM", done.getCompletion_date());
        // getScheduleList is expected to return only the new open cycle, not the completed row.
        List<HVI_Schedule> active = db.getScheduleList();
        assertEquals(1, active.size());
        HVI_Schedule next = active.get(0);
        assertEquals("2", next.getCycle_count());
        assertEquals("1600", next.getLast_service_reading());
        // The next cycle keeps only the day part of the "05-Jan-2026 10:00 AM" completion date as
        // its last service date.
        assertEquals("05-Jan-2026", next.getLast_service_date());
        assertEquals("SCH-Oil change", next.getSchedule_id());
        // With the meter box ticked, the vehicle odometer follows the completion reading, 1500 to
        // 1600.
        assertEquals("1600", new VehicleDB(context).getVehicleData("veh-1").getOdometer());
        // The running tab's adapter is expected to hold no rows afterwards.
        assertEquals(0, running.scheduleAdapter.getItemCount());
    }

    @Test
    public void completionRefusesALowerMeterAWorkOrderLinkAndAddsNoCycleToAOneTimeSchedule() throws Exception {
        // The first schedule gets a work-order number so completing it must be turned away; the
        // second has repeat type "2" and is completed once.
        String linked = schedule("Brakes", "1", "1", "01-Jan-2026");
        HVI_Schedule withWo = new ScheduleDB(context).getScheduleModelByID(linked);
        withWo.setWorkorder_number("WO-5");
        new ScheduleDB(context).update(withWo);
        String once = schedule("Inspection", "2", "1", "01-Jan-2026");
        ScheduleHome home = openSchedules();
        Schedule_Running running = running(home);
        // The adapter's order is not assumed; the position of the one-time row is found by id, and
        // with exactly two rows the linked one sits at 1 - oncePos.
        int oncePos = running.scheduleAdapter.getItem(0).getmId().equals(once) ? 0 : 1;

        choose(running.scheduleListView, 1 - oncePos, R.id.item2);
        // Choosing complete on the linked row shows a message dialog instead of the completion
        // dialog.
        assertEquals(home.getString(R.string.a_workorder_is_link_with_this_schedule_so_complete_workorder), latestMessage());

        choose(running.scheduleListView, oncePos, R.id.item2);
        // 1200 is lower than the 1500 odometer while the meter update is ticked, so the dialog
        // must stay open, show the meter warning and leave the status at "1".
        AlertDialog dialog = complete("1200", "05-Jan-2026 10:00 AM", true);
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.meter_reading_less), latestMessage());
        assertEquals("1", new ScheduleDB(context).getScheduleModelByID(once).getStatus());

        ((android.widget.CompoundButton) dialog.findViewById(R.id.meter_CB)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("2", new ScheduleDB(context).getScheduleModelByID(once).getStatus());
        assertEquals("1500", new VehicleDB(context).getVehicleData("veh-1").getOdometer());
        List<HVI_Schedule> active = new ScheduleDB(context).getScheduleList();
        assertEquals(1, active.size());
        assertEquals(linked, active.get(0).getmId());
    }

    @Test
    public void deactivateActivateAndDeleteReachTheServer() throws Exception {
        String id = schedule("Oil change", "1", "1", "01-Jan-2026");
        ScheduleHome home = openSchedules();
        Schedule_Running running = running(home);
        // The server row must exist before the status changes so the later server checks have a
        // row to watch change.
        awaitIdling(() -> server.rows().get(BackendServer.SCHEDULES, id) != null);

        // item4 deactivates and item5 reactivates; each asks for confirmation, answered by yes().
        // The row is expected to stay at position 0 of the running list while inactive.
        choose(running.scheduleListView, 0, R.id.item4);
        yes();
        assertEquals("0", new ScheduleDB(context).getScheduleModelByID(id).getStatus());
        awaitIdling(() -> "0".equals(server.rows().get(BackendServer.SCHEDULES, id).get("status").getAsString()));
        choose(running.scheduleListView, 0, R.id.item5);
        yes();
        assertEquals("1", new ScheduleDB(context).getScheduleModelByID(id).getStatus());

        // item3 deletes; the row must leave the adapter, the local table and, after a round trip,
        // the server.
        choose(running.scheduleListView, 0, R.id.item3);
        yes();
        assertEquals(0, running.scheduleAdapter.getItemCount());
        assertEquals(0, new ScheduleDB(context).getScheduleList().size());
        awaitIdling(() -> server.rows().get(BackendServer.SCHEDULES, id) == null);
    }

    @Test
    public void workOrderFromAScheduleOpensWithItsTitleVehicleAndTasks() throws Exception {
        String id = schedule("Oil change", "1", "1", "01-Jan-2026");
        ScheduleHome home = openSchedules();
        Schedule_Running running = running(home);
        layout(running.scheduleListView);
        // The row's create_wo button, not the popup menu, starts a work order; layout runs first
        // so the view holder exists.
        running.scheduleListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.create_wo).performClick();
        Intent wo = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(com.sylanex.hvi.workorder.CreateWorkOrder.class.getName(), wo.getComponent().getClassName());
        assertEquals("schedule", wo.getStringExtra("source"));
        assertEquals(id, wo.getStringExtra("schedule_row_id"));

        com.sylanex.hvi.workorder.CreateWorkOrder form =
                Robolectric.buildActivity(com.sylanex.hvi.workorder.CreateWorkOrder.class, wo).setup().get();
        assertEquals("Oil change", ((TextView) form.findViewById(R.id.et_wo_title)).getText().toString());
        // The memo is filled from the schedule's note, which schedule() sets to "note " plus the
        // title.
        assertEquals("note Oil change", ((TextView) form.findViewById(R.id.et_wo_memo)).getText().toString());
        assertEquals("TR-10", ((TextView) form.findViewById(R.id.vehicle_number)).getText().toString());
        // CreateWorkOrder.wo_row_id is read as a static field to find the order just opened; its
        // two tasks come from splitting "Change oil^Check brakes" at '^'.
        List<com.sylanex.hvi.workorder.task.HVI_WO_Task> tasks =
                new com.sylanex.hvi.database.wo_database.TaskDB(context).getTaskWOList(com.sylanex.hvi.workorder.CreateWorkOrder.wo_row_id);
        assertEquals(2, tasks.size());
    }

    @Test
    public void upcomingListsTheSchedulesDueOnTheChosenDay() throws Exception {
        // Day strings in this pattern are compared throughout, so the time of day never affects a
        // match.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH);
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar other = java.util.Calendar.getInstance();
        other.add(java.util.Calendar.DATE, 1);
        // other is tomorrow, or yesterday when tomorrow falls in the next month, so it is always
        // on the calendar page that opens; for example on 31 Jan tomorrow is 1 Feb, so two days
        // back gives 30 Jan.
        if (other.get(java.util.Calendar.MONTH) != today.get(java.util.Calendar.MONTH)) {
            other.add(java.util.Calendar.DATE, -2); // a day of this month's calendar page
        }
        java.util.Calendar c = (java.util.Calendar) today.clone();
        // Interval type "2" with a one-week interval and a last service seven days ago makes the
        // schedule due on the target day.
        c.add(java.util.Calendar.DATE, -7);
        schedule("Due today", "1", "2", day.format(c.getTime()));
        c = (java.util.Calendar) other.clone();
        c.add(java.util.Calendar.DATE, -7);
        schedule("Due other day", "1", "2", day.format(c.getTime()));
        // Same date but interval type "1", so it must never be listed by day.
        schedule("By meter only", "1", "1", day.format(c.getTime()));

        ScheduleHome home = openSchedules();
        ((androidx.viewpager2.widget.ViewPager2) home.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        awaitIdling(() -> home.schedule_upcoming != null && home.schedule_upcoming.scheduleAdapter != null);
        Schedule_Upcoming upcoming = home.schedule_upcoming;
        // Before any date is picked the tab lists only schedules due today.
        assertEquals(1, upcoming.scheduleAdapter.getItemCount());
        assertEquals("Due today", upcoming.scheduleAdapter.getItem(0).getSchedule_title());

        upcoming.select_date.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog calendar = (AlertDialog) ShadowDialog.getLatestDialog();
        // Measuring and laying out the dialog creates the grid's child views so getChildAt can
        // return a cell to click.
        calendar.getWindow().getDecorView().measure(0, 0);
        calendar.getWindow().getDecorView().layout(0, 0, 1000, 2000);
        android.widget.GridView days = grid(calendar.getWindow().getDecorView());
        int at = -1;
        // Items are Date objects, matched by formatted day; the loop keeps the last match.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            if (day.format((java.util.Date) days.getAdapter().getItem(i)).equals(day.format(other.getTime()))) at = i;
        }
        assertTrue(at >= 0);
        // The child index is passed as the position, which assumes the grid shows from its first
        // cell; the click must close the dialog, reload the list and show the chosen day in
        // tv_date.
        days.performItemClick(days.getChildAt(at), at, at);
        ShadowLooper.idleMainLooper();
        assertFalse(calendar.isShowing());
        assertEquals(1, upcoming.scheduleAdapter.getItemCount());
        assertEquals("Due other day", upcoming.scheduleAdapter.getItem(0).getSchedule_title());
        assertEquals(day.format(other.getTime()), upcoming.tv_date.getText().toString());
    }

    @Test
    public void completedTabShowsTheAccountsFinishedSchedulesFromTheBackend() throws Exception {
        // Of three backend rows only one is both this owner's and status "2"; the other two check
        // the owner and status filters.
        server.rows().put(BackendServer.SCHEDULES, serverRow("done-1", OWNER, "2", "Finished"));
        server.rows().put(BackendServer.SCHEDULES, serverRow("done-2", "other@fleet.test", "2", "Not ours"));
        server.rows().put(BackendServer.SCHEDULES, serverRow("open-1", OWNER, "1", "Still open"));
        ScheduleHome home = openSchedules();
        ((androidx.viewpager2.widget.ViewPager2) home.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        awaitIdling(() -> home.schedule_completed != null && home.schedule_completed.scheduleAdapter != null);
        Schedule_Completed completed = home.schedule_completed;
        assertEquals(1, completed.scheduleAdapter.getItemCount());
        assertEquals("Finished", completed.scheduleAdapter.getItem(0).getSchedule_title());
    }

    @Test
    public void aiPmScheduleOpensFromTheSecondButtonWithTheNextNumber() throws Exception {
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        index.addProperty("email", OWNER);
        // A counter of "0" should give SCH1001-1, the same 1001-plus-counter rule as the first
        // test.
        index.addProperty("schedule", "0");
        server.rows().put(BackendServer.INDEX, index);
        ScheduleHome home = openSchedules();
        home.findViewById(R.id.fab1).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AI_PM_Schedule.class.getName(), next.getComponent().getClassName());
        AI_PM_Schedule form = Robolectric.buildActivity(AI_PM_Schedule.class, next).setup().get();
        TextView number = form.findViewById(R.id.tv_schedule_id);
        awaitIdling(() -> "SCH1001-1".equals(number.getText().toString()));
    }

    @Test
    public void formRulesOfflineButtonsAndWorkOrderAccess() throws Exception {
        // Opened while online; the same home is used at the end for the offline clicks.
        ScheduleHome home = openSchedules();
        AddUpdateSchedule form = Robolectric.buildActivity(AddUpdateSchedule.class,
                new Intent().putExtra("source", "add")).setup().get();
        form.findViewById(R.id.insert_btn).performClick();
        // With nothing filled in, the title is checked first.
        assertEquals(form.getString(R.string.title_required), latestMessage());
        fill(form, "Oil change", "Change oil");
        ((android.widget.CompoundButton) form.findViewById(R.id.interval_CB1)).setChecked(false);
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.check_at_least_one_interval), latestMessage());
        ((android.widget.CompoundButton) form.findViewById(R.id.interval_CB1)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_notify_mile)).setText("6000");
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.notify_miles_must_be_less_than_interval), latestMessage());
        ((EditText) form.findViewById(R.id.et_notify_mile)).setText("500");
        ((android.widget.CompoundButton) form.findViewById(R.id.interval_CB2)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_interval_duration)).setText("2");
        // An interval of 2 on duration_btn2 against a notice of 3 on notify_btn2 must be refused
        // as not shorter than the interval.
        form.<com.google.android.material.button.MaterialButtonToggleGroup>findViewById(R.id.toggle_duration).check(R.id.duration_btn2);
        ((EditText) form.findViewById(R.id.et_notify_duration)).setText("3");
        form.<com.google.android.material.button.MaterialButtonToggleGroup>findViewById(R.id.toggle_notify).check(R.id.notify_btn2);
        form.findViewById(R.id.insert_btn).performClick();
        assertEquals(form.getString(R.string.notify_duration_must_be_less_than_interval), latestMessage());
        // Runs the main looper over one second of tasks so any late save or backend call would
        // have happened before the checks that none did.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, new ScheduleDB(context).getScheduleList().size());
        assertEquals(0, server.calls("updatescheduleindex").size());

        schedule("Oil change", "1", "1", "01-Jan-2026");
        SharedValue shared = new SharedValue(context);
        // Switching to an employee with access areas "1,2" must take away the right to create work
        // orders; a fresh ScheduleHome is built so it reads the changed values.
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "1,2");
        Schedule_Running running = running(Robolectric.buildActivity(ScheduleHome.class).setup().get());
        layout(running.scheduleListView);
        running.scheduleListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.create_wo).performClick();
        assertEquals(context.getString(R.string.you_are_not_authorised_to_create_wo), latestMessage());

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; fab then shows a message and fab1
        // starts nothing.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.fab).performClick();
        assertEquals(home.getString(R.string.no_internet_connection), latestMessage());
        home.findViewById(R.id.fab1).performClick();
        assertEquals(null, Shadows.shadowOf(home).getNextStartedActivity());
    }

    /**
     * Builds a backend schedule row; master_email is the owner the completed tab filters on and
     * schedule_id follows the schedule() pattern.
     */
    private JsonObject serverRow(String id, String owner, String status, String title) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("master_email", owner);
        r.addProperty("status", status);
        r.addProperty("schedule_title", title);
        r.addProperty("schedule_id", "SCH-" + title);
        r.addProperty("vehicle_number", "TR-10");
        r.addProperty("completion_date", "05-Jan-2026 10:00 AM");
        return r;
    }

    /** A schedule for TR-10 with two tasks; repeat "1" every week or 5000 km, "2" once. */
    private String schedule(String title, String repeat, String intervalType, String lastDate) {
        // Returns the id from ScheduleDB.insert, used as the row id in intents and lookups.
        HVI_Schedule s = new HVI_Schedule();
        s.setMaster_email(OWNER);
        s.setSchedule_id("SCH-" + title);
        s.setSchedule_title(title);
        s.setNote("note " + title);
        s.setCycle_count("1");
        s.setStatus("1");
        s.setVehicle_number("TR-10");
        s.setVehicle_name("Tractor");
        s.setVehicle_meter_unit("km");
        // The last service reading of 1000 sits below the vehicle's 1500 odometer.
        s.setLast_service_reading("1000");
        s.setLast_service_date(lastDate);
        // Two tasks joined by '^', split apart when a work order is created.
        s.setTask_list("Change oil^Check brakes");
        s.setRepeat_type(repeat);
        s.setInterval_type(intervalType);
        s.setInterval_reading("5000");
        s.setInterval_duration("1");
        s.setDuration_unit("2");
        // on_date matches the last service date so date-based checks start from the same day.
        s.setOn_date(lastDate);
        s.setDue_soon_flag("0");
        s.setDue_flag("0");
        s.setNotify_reading("500");
        s.setNotify_duration("2");
        s.setNotify_duration_unit("1");
        s.setWorkorder_id("");
        s.setWorkorder_number("");
        return new ScheduleDB(context).insert(s);
    }

    /** Fills the completion dialog now showing and presses Complete. */
    private static AlertDialog complete(String meter, String date, boolean updateMeter) {
        // Takes the most recent dialog, so it must be called straight after choose opened the
        // completion dialog; et1 takes the reading and et2 the date. The dialog is returned so
        // callers can check whether it stayed open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et1)).setText(meter);
        ((EditText) dialog.findViewById(R.id.et2)).setText(date);
        ((android.widget.CompoundButton) dialog.findViewById(R.id.meter_CB)).setChecked(updateMeter);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Confirms whatever dialog was shown last, then lets the main looper run the resulting work.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the message view of the last dialog; a dialog without android.R.id.message makes m
     * null and getText throw.
     */
    private static String latestMessage() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m.getText().toString();
    }

    /**
     * Depth-first search returning the first GridView in child order, or null when the tree holds
     * none.
     */
    private static android.widget.GridView grid(View v) {
        if (v instanceof android.widget.GridView) return (android.widget.GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /**
     * Waits until the running fragment has an adapter with at least one row, so callers seed a
     * schedule before calling it.
     */
    private static Schedule_Running running(ScheduleHome home) throws InterruptedException {
        awaitIdling(() -> home.schedule_running != null && home.schedule_running.scheduleAdapter != null
                && home.schedule_running.scheduleAdapter.getItemCount() > 0);
        return home.schedule_running;
    }

    /**
     * Follows the home screen's btn_wo3 click and builds ScheduleHome from the intent it started,
     * as a user would reach it.
     */
    private static ScheduleHome openSchedules() throws InterruptedException {
        MainActivity main = launchHome();
        main.findViewById(R.id.btn_wo3).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleHome.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ScheduleHome.class, next).setup().get();
    }

    /** Title, vehicle (picked from the list), last service, one task and a meter interval of 5000 with notice at 500. */
    private void fill(AddUpdateSchedule form, String title, String task) {
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        // The vehicle picker is answered directly: request code 301 and an "id" extra of veh-1
        // stand for the row picked in VehicleList.
        form.findViewById(R.id.select_vehicle).performClick();
        Intent pick = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), pick.getComponent().getClassName());
        Shadows.shadowOf(form).receiveResult(pick, 301, new Intent().putExtra("id", "veh-1"));
        ((EditText) form.findViewById(R.id.et_last_meter_reading)).setText("1000");
        ((EditText) form.findViewById(R.id.et_last_service_date)).setText("01-Jan-2026");
        // The add-task dialog's first EditText takes the task text before its positive button is
        // pressed.
        form.findViewById(R.id.add_task_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog taskDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(taskDialog.getWindow().getDecorView()).setText(task);
        taskDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.CompoundButton) form.findViewById(R.id.interval_CB1)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_interval_reading)).setText("5000");
        ((EditText) form.findViewById(R.id.et_notify_mile)).setText("500");
    }

    /**
     * Depth-first search returning the first EditText in child order, or null.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Taps the row's action icon and picks the item from its popup menu. */
    private static void choose(RecyclerView list, int position, int itemId) {
        // Rows are laid out first because findViewHolderForAdapterPosition returns null for rows
        // not yet bound.
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.action).performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // The popup's listener is called directly with the chosen item, skipping the menu views.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    private static void layout(RecyclerView list) {
        // Exact width and at most 4000 tall gives room to bind the rows the tests touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
    }

    private static MainActivity launchHome() throws InterruptedException {
        // Splash is expected to start MainActivity because signIn set skipLogin.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Dialog[] offer = new Dialog[1];
        // MainActivity shows an offer dialog, recognised by its old_price view; it is dismissed
        // with btn_later so later dialog lookups find the test's own dialogs.
        awaitIdling(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.old_price) != null) offer[0] = d;
            }
            return offer[0] != null;
        });
        offer[0].findViewById(R.id.btn_later).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(offer[0].isShowing());
        // Draining queued started activities makes the next getNextStartedActivity return the
        // activity a test's own click starts.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // the notification permission request
        }
        return activity;
    }
}
