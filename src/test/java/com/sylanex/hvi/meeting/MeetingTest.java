/*
 * Exercises meetings and their tasks through MeetingList, AddUpdateMeeting, MeetingDashboard and
 * AddUpdateMeetingTask. Results are read from MeetingDB and MeetingTaskDB and from the rows and
 * calls recorded by a BackendServer. Before each test, signIn stores an admin session for OWNER
 * and one vehicle, veh-1 with serial TR-10 named Tractor. The meeting and task helpers insert rows
 * directly and return their local mIds. Row actions go through choose, which lays out the
 * RecyclerView, taps a row and fires one item of the popup it opens; yes confirms the newest
 * dialog. Picker screens are answered by handing a result Intent straight back with receiveResult.
 */
package com.sylanex.hvi.meeting;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.meeting.task.AddUpdateMeetingTask;
import com.sylanex.hvi.meeting.task.HVI_Meeting_Task;
import com.sylanex.hvi.meeting.task.MeetingTaskDB;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.CreateWorkOrder;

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

/** Meetings: added and edited with attendees and tasks, the dashboard's task actions, work orders from a meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        // The vehicle is in the local database before any screen opens, so the task form can
        // resolve veh-1 to its serial and name.
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setmId("veh-1");
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-10");
        truck.setVehicleName("Tractor");
        truck.setOdometer("1500");
        new VehicleDB(context).insert(truck);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meetingAddedWithAttendeesThenEditedWithATask() throws Exception {
        MeetingList list = Robolectric.buildActivity(MeetingList.class).setup().get();
        // The floating button opens the form in "add" mode.
        list.findViewById(R.id.fab).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("add", add.getStringExtra("source"));
        AddUpdateMeeting form = Robolectric.buildActivity(AddUpdateMeeting.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et1)).setText("Weekly safety");
        ((EditText) form.findViewById(R.id.et2)).setText("Brakes and tyres");
        // et3 opens TeamActivity to pick the organizer. The reply carries the organizer's name and
        // e-mail.
        form.findViewById(R.id.et3).performClick();
        Intent organizer = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), organizer.getComponent().getClassName());
        Shadows.shadowOf(form).receiveResult(organizer, 302,
                new Intent().putExtra("name", "Olga").putExtra("email", "olga@fleet.test"));
        form.findViewById(R.id.team_select).performClick();
        Intent attendees = Shadows.shadowOf(form).getNextStartedActivity();
        // The attendee picker is told the organizer is already selected.
        assertEquals("olga@fleet.test", attendees.getStringExtra("selected"));
        // Several people come back as "^"-joined names and e-mails. Three chips means the
        // organizer plus Ann and Bo.
        Shadows.shadowOf(form).receiveResult(attendees, 302,
                new Intent().putExtra("name", "Ann^Bo").putExtra("email", "ann@fleet.test^bo@fleet.test"));
        assertEquals(3, ((ChipGroup) form.findViewById(R.id.team_chips)).getChildCount());
        form.findViewById(R.id.btnInsert).performClick();
        // Handing a result back to the list makes it reload, which the single row then shows.
        Shadows.shadowOf(list).receiveResult(add, 0, null);

        RecyclerView rows = list.findViewById(R.id.mListView);
        assertEquals(1, rows.getAdapter().getItemCount());
        HVI_Meeting saved = new MeetingDB(context).getMeetingList().get(0);
        assertEquals("Weekly safety", saved.getMeeting_name());
        assertEquals("Olga", saved.getOrganizer());
        // The organizer comes first in both "^"-joined lists: olga, ann and bo in picking order.
        assertEquals("olga@fleet.test^ann@fleet.test^bo@fleet.test", saved.getAttendees_id());
        assertEquals("Olga^Ann^Bo", saved.getAttendees_name());
        // The backend copy is stored under the same mId as the local row.
        awaitIdling(() -> server.rows().get("HVI_Meeting", saved.getmId()) != null);

        // item2 of the row's popup opens the same form in "update" mode, prefilled from the saved
        // meeting.
        choose(rows, 0, R.id.item2);
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("update", edit.getStringExtra("source"));
        AddUpdateMeeting update = Robolectric.buildActivity(AddUpdateMeeting.class, edit).setup().get();
        assertEquals("Weekly safety", ((TextView) update.findViewById(R.id.et1)).getText().toString());
        assertEquals(3, ((ChipGroup) update.findViewById(R.id.team_chips)).getChildCount());
        update.findViewById(R.id.btn_task).performClick();
        Intent newTask = Shadows.shadowOf(update).getNextStartedActivity();
        // A new task is tied to its meeting by the meeting's mId.
        assertEquals(saved.getmId(), newTask.getStringExtra("meeting_row_id"));
        AddUpdateMeetingTask task = Robolectric.buildActivity(AddUpdateMeetingTask.class, newTask).setup().get();
        ((EditText) task.findViewById(R.id.et1)).setText("Replace brake pads");
        task.findViewById(R.id.et3).performClick();
        // The assignee picker returns an e-mail plus the address to notify.
        Shadows.shadowOf(task).receiveResult(Shadows.shadowOf(task).getNextStartedActivity(), 302,
                new Intent().putExtra("email", "ann@fleet.test").putExtra("notify_email", "ann@fleet.test"));
        task.findViewById(R.id.et7).performClick();
        // Only the vehicle id comes back. The task's serial and name are filled from the local
        // VehicleDB row.
        Shadows.shadowOf(task).receiveResult(Shadows.shadowOf(task).getNextStartedActivity(), 301,
                new Intent().putExtra("id", "veh-1"));
        ((EditText) task.findViewById(R.id.et4)).setText("20-Jan-2027");
        task.findViewById(R.id.btnInsert).performClick();
        // Saving finishes the task form, and a new task starts with status "1".
        assertTrue(task.isFinishing());
        Shadows.shadowOf(update).receiveResult(newTask, 0, null);
        RecyclerView tasks = update.findViewById(R.id.mListView);
        assertEquals(1, tasks.getAdapter().getItemCount());
        HVI_Meeting_Task stored = new MeetingTaskDB(context).getMeetingList(saved.getmId()).get(0);
        assertEquals("ann@fleet.test", stored.getAssigned());
        assertEquals("TR-10", stored.getVehicle_number());
        assertEquals("Tractor", stored.getVehicle_name());
        assertEquals("1", stored.getStatus());
        // One assignment notification is sent. Its asset is "serial - name", here "TR-10 -
        // Tractor", and its meeting_id joins the meeting's id and type with " - ".
        awaitIdling(() -> server.calls("notification/meeting_task_assign.php").size() == 1);
        BackendServer.Call alert = server.calls("notification/meeting_task_assign.php").get(0);
        assertEquals("ann@fleet.test", alert.params.get("email"));
        assertEquals("Replace brake pads", alert.params.get("task_name"));
        assertEquals("TR-10 - Tractor", alert.params.get("asset"));
        assertEquals(saved.getMeeting_id() + " - " + saved.getMeeting_type(), alert.params.get("meeting_id"));

        // item4 deletes the task after confirmation and leaves the meeting in place.
        choose(tasks, 0, R.id.item4);
        yes();
        assertEquals(0, new MeetingTaskDB(context).getMeetingList(saved.getmId()).size());
        assertNotNull(new MeetingDB(context).getMeetingDataModel(saved.getmId()).getmId());

        ((EditText) update.findViewById(R.id.et1)).setText("Weekly safety review");
        // Saving the update form renames the same meeting, so there is still only one.
        update.findViewById(R.id.btnInsert).performClick();
        assertEquals("Weekly safety review", new MeetingDB(context).getMeetingDataModel(saved.getmId()).getMeeting_name());
        assertEquals(1, new MeetingDB(context).getMeetingList().size());
    }

    @Test
    public void dashboardTaskActionsWorkOnTheTappedTask() throws Exception {
        // Two tasks are assigned to the signed-in owner, with statuses "1" and "2".
        String meeting = meeting("Weekly safety");
        String draft = task(meeting, "Check tyres", OWNER, "1");
        String other = task(meeting, "Clean cab", OWNER, "2");
        MeetingDashboard dashboard = openDashboard();
        RecyclerView rows = dashboard.findViewById(R.id.mListView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Rows are found by mId, because the adapter's order is not assumed.
        int d = position(dashboard, draft);

        // On a status "1" task the popup shows item3 and item4. Confirming item1 moves the task to
        // "2" and sets the meeting's task_count to "2".
        PopupMenu menu = choose(rows, d, R.id.item1);
        assertTrue(menu.getMenu().findItem(R.id.item3).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.item4).isVisible());
        yes();
        assertEquals("2", new MeetingTaskDB(context).getMeetingDataModel(draft).getStatus());
        assertEquals("2", new MeetingDB(context).getMeetingDataModel(meeting).getTask_count());

        choose(rows, d, R.id.item2);
        Intent complete = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals("completed", complete.getStringExtra("source"));
        assertEquals(draft, complete.getStringExtra("row_id"));
        // The stored count is forced to "0" before completing. Afterwards it reads "2" again, so
        // completing does not just add one to the stored value.
        setTaskCount(meeting, "0");
        AddUpdateMeetingTask done = Robolectric.buildActivity(AddUpdateMeetingTask.class, complete).setup().get();
        done.findViewById(R.id.btnComplete).performClick();
        assertTrue(done.isFinishing());
        HVI_Meeting_Task completed = new MeetingTaskDB(context).getMeetingDataModel(draft);
        assertEquals("3", completed.getStatus());
        // The completed date is whatever SharedValue.getDate returns today, and the status becomes
        // "3".
        assertEquals(new SharedValue(context).getDate(), completed.getCompleted_date());
        assertEquals("2", new MeetingDB(context).getMeetingDataModel(meeting).getTask_count());
        Shadows.shadowOf(dashboard).receiveResult(complete, 0, null);

        HVI_Meeting_Task dated = new MeetingTaskDB(context).getMeetingDataModel(other);
        // The due date is written straight to the database, so the change_date form must prefill
        // it.
        dated.setDue_date("20-Jan-2027");
        new MeetingTaskDB(context).update(dated);
        // The RecyclerView is looked up again after the result and the row position recomputed,
        // since the dashboard may have rebuilt its list.
        rows = dashboard.findViewById(R.id.mListView);
        int o = position(dashboard, other);
        choose(rows, o, R.id.item3);
        Intent change = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals("change_date", change.getStringExtra("source"));
        AddUpdateMeetingTask date = Robolectric.buildActivity(AddUpdateMeetingTask.class, change).setup().get();
        assertEquals("20-Jan-2027", ((EditText) date.findViewById(R.id.et4)).getText().toString());
        assertTrue(date.findViewById(R.id.et4).isEnabled());
        ((EditText) date.findViewById(R.id.et4)).setText("25-Jan-2027");
        // Only the due date changes; the task name stays as it was.
        date.findViewById(R.id.btnUpdate).performClick();
        assertEquals("25-Jan-2027", new MeetingTaskDB(context).getMeetingDataModel(other).getDue_date());
        assertEquals("Clean cab", new MeetingTaskDB(context).getMeetingDataModel(other).getTask_name());
        Shadows.shadowOf(dashboard).receiveResult(change, 0, null);

        rows = dashboard.findViewById(R.id.mListView);
        // Deleting the second task leaves the first. The backend mirrors both states, which the
        // final wait checks.
        choose(rows, position(dashboard, other), R.id.item4);
        yes();
        List<HVI_Meeting_Task> left = new MeetingTaskDB(context).getMeetingList(meeting);
        assertEquals(1, left.size());
        assertEquals(draft, left.get(0).getmId());
        assertNotNull(new MeetingDB(context).getMeetingDataModel(meeting).getmId());
        awaitIdling(() -> server.rows().get("HVI_Meeting_Task", other) == null
                && server.rows().get("HVI_Meeting_Task", draft) != null);
    }

    @Test
    public void dashboardActionsAreOnlyForTheAssignee() throws Exception {
        String meeting = meeting("Weekly safety");
        // The task belongs to someone other than the signed-in owner.
        String id = task(meeting, "Check tyres", "ann@fleet.test", "1");
        MeetingDashboard dashboard = openDashboard();
        RecyclerView rows = dashboard.findViewById(R.id.mListView);
        // Each of item1 to item3 shows the not-assigned message and starts nothing, and the status
        // stays "1".
        for (int item : new int[]{R.id.item1, R.id.item2, R.id.item3}) {
            choose(rows, 0, item);
            assertEquals(dashboard.getString(R.string.task_is_not_assigned_to_you), latestMessage());
            assertEquals(null, Shadows.shadowOf(dashboard).getNextStartedActivity());
        }
        assertEquals("1", new MeetingTaskDB(context).getMeetingDataModel(id).getStatus());
    }

    @Test
    public void workOrderFromAMeetingNeedsATaskAndOpensTheWorkOrderScreen() throws Exception {
        // The meeting's task_count is "0" and it has no task rows, so item4 is refused with a
        // message.
        String empty = meeting("No tasks");
        MeetingList list = Robolectric.buildActivity(MeetingList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mListView);
        choose(rows, 0, R.id.item4);
        assertEquals("No task available in this meeting", latestMessage());
        assertEquals(null, Shadows.shadowOf(list).getNextStartedActivity());

        // The same RecyclerView is reused. After a task is inserted, item4 opens CreateWorkOrder
        // with the meeting's local mId.
        task(empty, "Check tyres", OWNER, "1");
        choose(rows, 0, R.id.item4);
        Intent wo = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(CreateWorkOrder.class.getName(), wo.getComponent().getClassName());
        assertEquals("meeting", wo.getStringExtra("source"));
        assertEquals(empty, wo.getStringExtra("meeting_id"));
        CreateWorkOrder form = Robolectric.buildActivity(CreateWorkOrder.class, wo).setup().get();
        // The work order opened from a meeting starts with an empty title.
        assertEquals("", ((TextView) form.findViewById(R.id.et_wo_title)).getText().toString());
    }

    @Test
    public void employeesSeeOnlyTheMeetingsTheyAttend() throws Exception {
        // Meetings are created as the admin, and the session is then turned into employee
        // crew.one.
        meeting("Weekly safety");
        HVI_Meeting crew = new MeetingDB(context).getMeetingDataModel(meeting("Crew briefing"));
        // Only the crew briefing lists crew.one among its "^"-joined attendee ids, so it is the
        // one row the employee sees.
        crew.setAttendees_id("ann@fleet.test^crew.one");
        new MeetingDB(context).update(crew);
        SharedValue shared = new SharedValue(context);
        shared.setValue("admin", "employee");
        shared.setValue("userID", "crew.one");
        MeetingList list = Robolectric.buildActivity(MeetingList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mListView);
        assertEquals(1, rows.getAdapter().getItemCount());
        // An employee's popup hides item2, and item1 opens the meeting by its mId.
        PopupMenu menu = choose(rows, 0, R.id.item1);
        assertEquals(false, menu.getMenu().findItem(R.id.item2).isVisible());
        Intent view = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(crew.getmId(), view.getStringExtra("row_id"));
    }

    /**
     * Takes the first row of a fresh MeetingList, which in these tests is the "Weekly safety"
     * meeting, and opens its dashboard through item1.
     */
    private MeetingDashboard openDashboard() {
        MeetingList list = Robolectric.buildActivity(MeetingList.class).setup().get();
        choose(list.findViewById(R.id.mListView), 0, R.id.item1);
        Intent view = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingDashboard.class.getName(), view.getComponent().getClassName());
        MeetingDashboard dashboard = Robolectric.buildActivity(MeetingDashboard.class, view).setup().get();
        assertEquals("Weekly safety", ((TextView) dashboard.findViewById(R.id.tv6)).getText().toString());
        return dashboard;
    }

    private static int position(MeetingDashboard dashboard, String taskId) {
        for (int i = 0; i < dashboard.taskAdapter.getItemCount(); i++) {
            if (dashboard.taskAdapter.getItem(i).getmId().equals(taskId)) return i;
        }
        throw new AssertionError("no row for " + taskId);
    }

    /**
     * Meeting ids are "MT-" plus the name, so each test needs distinct names. The row is found
     * again by that id to learn the mId that insert assigned.
     */
    private String meeting(String name) {
        HVI_Meeting m = new HVI_Meeting();
        m.setMaster_email(OWNER);
        m.setMeeting_id("MT-" + name);
        m.setMeeting_type("Safety Meeting");
        m.setMeeting_name(name);
        m.setMeeting_detail("details");
        m.setOrganizer("Olga");
        m.setAttendees_id(OWNER);
        m.setAttendees_name("Owner");
        m.setTask_count("0");
        new MeetingDB(context).insert(m);
        for (HVI_Meeting r : new MeetingDB(context).getMeetingList()) {
            if (r.getMeeting_id().equals("MT-" + name)) return r.getmId();
        }
        throw new AssertionError("meeting not stored");
    }

    /**
     * Found again by task name within the meeting, so task names must be unique per meeting. The
     * due date is left empty.
     */
    private String task(String meeting, String name, String assigned, String status) {
        HVI_Meeting_Task t = new HVI_Meeting_Task();
        t.setMaster_email(OWNER);
        t.setMeeting_row_id(meeting);
        t.setTask_name(name);
        t.setAssigned(assigned);
        t.setDue_date("");
        t.setVehicle_number("TR-10");
        t.setVehicle_name("Tractor");
        t.setStatus(status);
        new MeetingTaskDB(context).insert(t);
        for (HVI_Meeting_Task r : new MeetingTaskDB(context).getMeetingList(meeting)) {
            if (r.getTask_name().equals(name)) return r.getmId();
        }
        throw new AssertionError("task not stored");
    }

    private void setTaskCount(String meeting, String count) {
        HVI_Meeting m = new MeetingDB(context).getMeetingDataModel(meeting);
        m.setTask_count(count);
        new MeetingDB(context).update(m);
    }

    /** Taps the row and picks the item from its popup menu. */
    private static PopupMenu choose(RecyclerView list, int position, int itemId) {
        // Measures and lays out the list at 1000 by 4000. Without a layout pass no view holder
        // exists and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // Calls the popup's listener directly with the menu item, in place of tapping a shown menu
        // row.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
        return menu;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Unlike LoginTest's version, this neither checks that the dialog is showing nor handles a
     * missing one.
     */
    private static String latestMessage() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m.getText().toString();
    }
}
