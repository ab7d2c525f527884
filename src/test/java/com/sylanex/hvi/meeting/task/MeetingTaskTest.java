/*
 * Robolectric tests drive the meeting-task screens while a BackendServer is started before each
 * test and stopped after it. Setup writes the signed-in owner into SharedValue and inserts one
 * meeting. Each task the task helper inserts is filed under that meeting's row id. One test
 * completes a task through AddUpdateMeetingTask with a camera photo and then checks the stored
 * image address, the server's upload list and the meeting's task count. The other test opens
 * PendingMeetingTask from MeetingList and drives each row's popup menu through choose, which finds
 * a row by the task id that task returned.
 */
package com.sylanex.hvi.meeting.task;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.meeting.HVI_Meeting;
import com.sylanex.hvi.meeting.MeetingDB;
import com.sylanex.hvi.meeting.MeetingDashboard;
import com.sylanex.hvi.meeting.MeetingList;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.request.CreateWoRequest;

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

import java.io.FileOutputStream;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** A meeting task completed with a photo, and the user's pending tasks with their request-maintenance action. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTaskTest {
    /**
     * Owner email used as the signed-in user and as the master email of every inserted record; a
     * task assigned to a different email stands for another user's work.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, started in
     * signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * Row id read back from the database via getmId, not the MT-1 meeting_id field; it is the
     * parent id for tasks and the id passed to the screens.
     */
    private String meeting;

    @Before
    public void signIn() throws Exception {
        // The server is started before anything else, so it is already listening when the first
        // screen is built.
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        HVI_Meeting m = new HVI_Meeting();
        m.setMaster_email(OWNER);
        m.setMeeting_id("MT-1");
        m.setMeeting_type("Safety Meeting");
        m.setMeeting_name("Weekly safety");
        m.setMeeting_detail("details");
        m.setOrganizer("Olga");
        // The task count starts at "0", so one completed task in the photo test should leave it at
        // "1".
        m.setTask_count("0");
        new MeetingDB(context).insert(m);
        // The meeting was inserted without a row id, so it is read back from the list; index 0
        // assumes it is the only stored meeting.
        meeting = new MeetingDB(context).getMeetingList().get(0).getmId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void completingWithAPhotoUploadsItAndKeepsItsAddress() throws Exception {
        // Status "2" task with no work order; the form below opens it with source "completed".
        String id = task("Check tyres", OWNER, "2", "");
        // Camera and image-read permissions are granted, and a camera activity is registered for
        // ACTION_IMAGE_CAPTURE, so the capture intent resolves in Robolectric's package manager.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        Shadows.shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        AddUpdateMeetingTask form = Robolectric.buildActivity(AddUpdateMeetingTask.class, new Intent()
                .putExtra("source", "completed").putExtra("row_id", id).putExtra("meeting_row_id", meeting))
                .setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.image_layout).getVisibility());
        form.findViewById(R.id.pickimage).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 of the choice dialog must be the camera option, as the capture-intent check that
        // follows confirms.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(choice.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        Intent capture = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A real 40x30 JPEG is written to the file the form prepared at mCurrentPhotoPath, because
        // the result is delivered with null data and the form can only find the image through that
        // path.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(Uri.parse(form.mCurrentPhotoPath).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(form).receiveResult(capture, android.app.Activity.RESULT_OK, null);

        form.findViewById(R.id.btnComplete).performClick();
        // Polls until the activity is finishing, which marks the end of the completion and upload
        // work.
        awaitIdling(form::isFinishing);
        HVI_Meeting_Task done = new MeetingTaskDB(context).getMeetingDataModel(id);
        // The expected prefix uses the owner's email with its '@' and '.' characters removed, both
        // as the folder name and as the start of the file name.
        assertTrue(done.getImage(), done.getImage().startsWith("https://uploads.example/upload/meeting/ownerfleettest/ownerfleettest_"));
        // Only the path of the stored URL is matched against the paths the server received, so the
        // host in the stored address does not have to be the local server.
        String path = URI.create(done.getImage()).getPath();
        assertTrue(server.uploads() + " has no " + path, server.uploads().contains(path));
        assertEquals("1", new MeetingDB(context).getMeetingDataModel(meeting).getTask_count());
    }

    @Test
    public void pendingTasksAreTheUsersOpenOnesAndRequestMaintenanceOnce() throws Exception {
        // Four tasks: two of the owner's with status 1 and 2, one of which already has a work
        // order; one assigned to someone else; and one of the owner's with status "3".
        String open = task("Check tyres", OWNER, "1", "");
        String linked = task("Fix mirror", OWNER, "2", "WO-9");
        task("Clean cab", "ann@fleet.test", "1", "");
        task("Wash", OWNER, "3", "");

        MeetingList list = Robolectric.buildActivity(MeetingList.class).setup().get();
        list.findViewById(R.id.pending_task).performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PendingMeetingTask.class.getName(), next.getComponent().getClassName());
        PendingMeetingTask pending = Robolectric.buildActivity(PendingMeetingTask.class, next).setup().get();
        // Two rows remain: the other user's task and the status "3" task are both left out.
        assertEquals(2, pending.taskAdapter.getItemCount());

        // On a task that already has a work order, request maintenance shows the already-created
        // message and starts no activity.
        PopupMenu menu = choose(pending, linked, R.id.item4);
        assertTrue(menu.getMenu().findItem(R.id.item4).isVisible());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pending.getString(R.string.request_maintenance_is_created), message.getText().toString());
        assertEquals(null, Shadows.shadowOf(pending).getNextStartedActivity());

        // For a task without a work order, item4 starts CreateWoRequest with source "meeting" and
        // the task's row id under the extra name meeting_id; building that screen checks that it
        // accepts these extras.
        choose(pending, open, R.id.item4);
        Intent request = Shadows.shadowOf(pending).getNextStartedActivity();
        assertEquals(CreateWoRequest.class.getName(), request.getComponent().getClassName());
        assertEquals("meeting", request.getStringExtra("source"));
        assertEquals(open, request.getStringExtra("meeting_id"));
        Robolectric.buildActivity(CreateWoRequest.class, request).setup();

        // Item5 opens the dashboard of the parent meeting, keyed by the meeting's row id rather
        // than the task's.
        choose(pending, open, R.id.item5);
        Intent view = Shadows.shadowOf(pending).getNextStartedActivity();
        assertEquals(MeetingDashboard.class.getName(), view.getComponent().getClassName());
        assertEquals(meeting, view.getStringExtra("row_id"));
    }

    /**
     * Inserts a task under the setup meeting and returns its row id by scanning that meeting's
     * tasks for the name. With duplicate names, the first match in list order is returned. If no
     * task matches, the test fails.
     */
    private String task(String name, String assigned, String status, String workorder) {
        HVI_Meeting_Task t = new HVI_Meeting_Task();
        t.setMaster_email(OWNER);
        t.setMeeting_row_id(meeting);
        t.setTask_name(name);
        t.setAssigned(assigned);
        t.setDue_date("20-Jan-2027");
        t.setVehicle_number("TR-10");
        t.setVehicle_name("Tractor");
        t.setStatus(status);
        t.setWorkorder(workorder);
        new MeetingTaskDB(context).insert(t);
        for (HVI_Meeting_Task r : new MeetingTaskDB(context).getMeetingList(meeting)) {
            if (r.getTask_name().equals(name)) return r.getmId();
        }
        throw new AssertionError("task not stored");
    }

    /** Taps the task's row and picks the item from its popup menu. */
    private static PopupMenu choose(PendingMeetingTask pending, String taskId, int itemId) {
        // Stays -1 if no row has the id; if ids repeat, the last matching position wins.
        int position = -1;
        for (int i = 0; i < pending.taskAdapter.getItemCount(); i++) {
            if (pending.taskAdapter.getItem(i).getmId().equals(taskId)) position = i;
        }
        RecyclerView list = pending.findViewById(R.id.mListView);
        // Without a measure and layout pass the RecyclerView has no child views, so
        // findViewHolderForAdapterPosition would have nothing to return. A width of exactly 1000
        // and a height of at most 4000 let every row be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // Calls the menu's listener directly with the chosen item instead of clicking inside the
        // popup; the menu is returned so callers can check item visibility.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
        return menu;
    }
}
