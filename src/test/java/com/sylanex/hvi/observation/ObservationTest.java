/*
 * Drives the safety-observation screens under Robolectric against a backend server that each test
 * starts and stops, and checks both the device database and what the server received. Setup writes
 * the signed-in session values, seeds one vehicle, grants camera and image permissions and
 * registers a camera activity so capture intents resolve. Each step clicks a control, pulls the
 * started intent with next(), builds the target activity from that intent and hands its result
 * back to the caller with receiveResult. Helpers lay out the pager and lists so rows exist, open
 * row popup menus, answer the photo dialog and check the refusal message shown for a missing
 * field.
 */
package com.sylanex.hvi.observation;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sylanex.hvi.R;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.fuel.HVI_Fuel_Log;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Safety observations (EHS_Activity, which nothing opens): a new one with a photo; assign, close, corrective action, view, delete. */
@RunWith(RobolectricTestRunner.class)
public class ObservationTest {
    /**
     * Written as the session's user email and set on every seeded row, so the seeded data belongs
     * to the account the screens run as.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * One server per test instance, started in signIn and stopped in stopServer; tests read its
     * uploads, table rows and endpoint calls to confirm what reached the backend.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // These session values must be written before any activity is built; DemandTest switches
        // "admin" to "employee" to change which menu entries appear.
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        // The single seeded vehicle: the first test picks it at row 0 of VehicleList and expects
        // its serial in the field and its name on the saved observation.
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TRK-7");
        truck.setVehicleName("Tipper");
        new VehicleDB(context).insert(truck);
        // Granted up front so the photo flow in takePhoto reaches the chooser and the capture
        // intent without stopping at a runtime permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Without a registered activity for ACTION_IMAGE_CAPTURE the Robolectric package manager
        // resolves no camera, so a screen that checks for one before starting the capture would
        // not start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewObservationIsSavedWithItsUploadedPhoto() throws Exception {
        // The controller is kept so the screen can be paused and resumed later, which is how the
        // test gets page 0 to show the newly saved row.
        ActivityController<EHS_Activity> screen = Robolectric.buildActivity(EHS_Activity.class).setup();
        EHS_Activity ehs = screen.get();
        Fragment_EHS1 open = page(ehs, 0);
        open.getView().findViewById(R.id.fab).performClick();
        // next() discards any other started intents and returns the first one aimed at
        // EHS_Request.
        Intent started = next(ehs, EHS_Request.class);
        EHS_Request request = Robolectric.buildActivity(EHS_Request.class, started).setup().get();

        // Index 1 is the first entry after position 0; the saved type is later compared with
        // observation_type[1], and the validation test shows that saving with no type is refused.
        request.sp_type.setSelection(1);
        // The category picker is a platform AlertDialog with a list: item 1 is checked, the
        // positive button confirms, and the looper is idled so the chip is added before counting.
        request.category_select.performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog categories = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(categories.getListView()).performItemClick(1);
        categories.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, request.category_chips.getChildCount());

        request.et_vehicle.performClick();
        // Results do not flow between activities that Robolectric builds separately, so the
        // picker's result code and intent are handed back to the request screen by hand.
        Intent pick = next(request, VehicleList.class);
        VehicleList picker = Robolectric.buildActivity(VehicleList.class, pick).setup().get();
        Shadows.shadowOf((ListView) picker.findViewById(R.id.vehicleList)).performItemClick(0);
        Shadows.shadowOf(request).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        assertEquals("TRK-7", request.et_vehicle.getText().toString());

        request.et_detail.setText("Oil on the ramp");
        // The speech intent carries no component, so it is read straight off the queue; the
        // expected text shows the recognised phrase appended to the typed detail after a space.
        request.findViewById(R.id.mic).performClick();
        Intent speech = Shadows.shadowOf(request).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Shadows.shadowOf(request).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("near bay two"))));
        assertEquals("Oil on the ramp near bay two", request.et_detail.getText().toString());
        takePhoto(request, request.pickimage);

        // Saving completes asynchronously, so each poll idles the main looper to run posted work
        // before checking whether the screen has finished.
        request.saveBtn.performClick();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return request.isFinishing();
        });
        // Index 0 is safe because no observation existed before this test.
        HVI_Observation saved = new ObservationDB(context).getObservationList().get(0);
        assertEquals(request.getResources().getStringArray(R.array.observation_type)[1], saved.getType());
        assertEquals("1", saved.getStatus());
        assertEquals("Tipper", saved.getVehicle_name());
        // The stored image value is cut from "/upload/" on, which is the key the server keeps
        // uploads under; a value ending in /upload/a.jpg gives /upload/a.jpg, and the failure
        // message lists every upload for diagnosis.
        String photo = saved.getIssue_image().substring(saved.getIssue_image().indexOf("/upload/"));
        assertNotNull("not uploaded: " + server.uploads(), server.upload(photo));

        screen.pause().resume();
        assertEquals(1, list(open).getAdapter().getItemCount());
        // The new row must also appear in the server's HVI_Observation table; it is polled because
        // the sync runs in the background.
        await(() -> !server.rows().rows("HVI_Observation").isEmpty());
    }

    @Test
    public void assignTaskCorrectiveActionViewCloseAndDelete() throws Exception {
        // The only team member, at row 0 of TeamActivity; its notification email is what the
        // assign endpoint must receive.
        HVI_AccessControl member = new HVI_AccessControl();
        member.setMaster_email(OWNER);
        member.setEmailid("crew.one");
        member.setNotification_email("crew.one@fleet.test");
        new TeamDB(context).insert(member);
        observation("OBS1", "05-Mar-2024 09:00 AM");
        EHS_Activity ehs = Robolectric.buildActivity(EHS_Activity.class).setup().get();
        Fragment_EHS1 open = page(ehs, 0);

        // item2 on the first row of the open page starts EHS_Request in assign mode for the seeded
        // observation.
        EHS_Request assign = (EHS_Request) fromMenu(ehs, open, R.id.item2, EHS_Request.class);
        assign.et_task.setText("Clean the ramp");
        assign.et_due_date.setText("10-Mar-2024");
        assign.findViewById(R.id.select_team).performClick();
        Intent team = next(assign, TeamActivity.class);
        TeamActivity teamList = Robolectric.buildActivity(TeamActivity.class, team).setup().get();
        clickRow(teamList.findViewById(R.id.reportListView), 0);
        Shadows.shadowOf(assign).receiveResult(team, Shadows.shadowOf(teamList).getResultCode(),
                Shadows.shadowOf(teamList).getResultIntent());
        assertEquals("crew.one", assign.tv_assign.getText().toString());
        // Unlike the new-observation save, this update finishes synchronously, so no polling is
        // needed before the assertion.
        assign.update.performClick();
        assertTrue(assign.isFinishing());
        // After assignment the row is read from the in-progress list and carries status "2"
        // instead of the seeded "1".
        HVI_Observation row = new ObservationDB(context).getObservationListInProgress().get(0);
        assertEquals("2", row.getStatus());
        assertEquals("crew.one", row.getAssigned_to());
        // The notification call is made in the background; the test waits until at least one call
        // is recorded, then checks the email parameter of the first.
        await(() -> !server.calls("notification/observation_assign.php").isEmpty());
        assertEquals("crew.one@fleet.test", server.calls("notification/observation_assign.php").get(0).params.get("email"));

        // Page 1 holds the in-progress rows; item4 on its first row opens the corrective-action
        // screen.
        Fragment_EHS2 progress = page(ehs, 1);
        EHS_Corrective_Action action = (EHS_Corrective_Action) fromMenu(ehs, progress, R.id.item4, EHS_Corrective_Action.class);
        action.et_detail.setText("Ramp cleaned and sanded");
        action.status1.performClick();
        takePhoto(action, action.pickimage);
        action.update.performClick();
        // The corrective update waits on the photo upload, so it is polled like the first save;
        // afterwards the row appears in the completed list with status "4".
        await(() -> {
            ShadowLooper.idleMainLooper();
            return action.isFinishing();
        });
        row = new ObservationDB(context).getObservationListCompleted().get(0);
        assertEquals("4", row.getStatus());
        assertEquals("Ramp cleaned and sanded", row.getAction_taken());
        assertNotNull(server.upload(row.getAction_image().substring(row.getAction_image().indexOf("/upload/"))));

        // EHS_View is opened directly by row id; the expected text is the log number after a " : "
        // separator.
        EHS_View view = Robolectric.buildActivity(EHS_View.class,
                new Intent(context, EHS_View.class).putExtra("row_id", row.getmId())).setup().get();
        assertEquals(" : OBS1", view.tv_log.getText().toString());

        // Two more open rows with later dates; the test expects OBS3, the most recent, at row 0
        // once page 0 is reloaded, while OBS1 is already completed.
        observation("OBS2", "06-Mar-2024 09:00 AM");
        observation("OBS3", "07-Mar-2024 09:00 AM");
        open.initListView(1);
        EHS_Request close = (EHS_Request) fromMenu(ehs, open, R.id.item3, EHS_Request.class);
        assertEquals("OBS3", close.tv_log.getText().toString());
        // Closing OBS3 gives two completed rows: OBS1 from the corrective action and OBS3.
        close.update.performClick();
        assertTrue(close.isFinishing());
        assertEquals(2, new ObservationDB(context).getObservationListCompleted().size());

        // A fuel log is seeded so the delete below can be shown to leave other tables alone.
        HVI_Fuel_Log fill = new HVI_Fuel_Log();
        fill.setUser_email(OWNER);
        new FuelDB(context).insert(fill);
        open.initListView(1);
        // item5 on the first open row asks for confirmation; the positive button accepts it.
        menu(open, R.id.item5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the delete the observation list reads empty while the fuel table still holds its
        // one row.
        assertTrue(new ObservationDB(context).getObservationList().isEmpty());
        assertEquals(1, new FuelDB(context).getFuelList().size());
    }

    @Test
    public void aNewObservationNeedsTypeCategoryVehicleDetailAndPhotoAndATaskNeedsItsFields() throws Exception {
        // Opened directly in insert mode; each refused save must show the message for the first
        // missing field, in this order: type, category, vehicle, detail, image.
        EHS_Request request = Robolectric.buildActivity(EHS_Request.class,
                new Intent(context, EHS_Request.class).putExtra("source", "insert")).setup().get();
        assertRefused(request, request.saveBtn, R.string.select_type);
        request.sp_type.setSelection(1);
        assertRefused(request, request.saveBtn, R.string.select_category);
        request.category_select.performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog categories = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(categories.getListView()).performItemClick(1);
        categories.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, request.category_chips.getChildCount());
        assertRefused(request, request.saveBtn, R.string.select_vehicle);
        // Setting the text and tag directly skips VehicleList; the tag holds the vehicle name.
        request.et_vehicle.setText("TRK-7");
        request.et_vehicle.setTag("Tipper");
        assertRefused(request, request.saveBtn, R.string.fill_observation_detail);
        request.et_detail.setText("Loose rail");
        assertRefused(request, request.saveBtn, R.string.select_image);
        // None of the refused saves may have written a row.
        assertTrue(new ObservationDB(context).getObservationList().isEmpty());

        observation("OBS9", "05-Mar-2024 09:00 AM");
        String id = new ObservationDB(context).getObservationList().get(0).getmId();
        // In update mode the order is task detail, assignee, due date, and the stored status must
        // stay "1" after all three refusals.
        EHS_Request assign = Robolectric.buildActivity(EHS_Request.class, new Intent(context, EHS_Request.class)
                .putExtra("source", "update").putExtra("row_id", id)).setup().get();
        assertRefused(assign, assign.update, R.string.fill_task_detail);
        assign.et_task.setText("Fix rail");
        assertRefused(assign, assign.update, R.string.assign_task);
        assign.tv_assign.setText("crew.one");
        assertRefused(assign, assign.update, R.string.fill_due_date);
        assertEquals("1", new ObservationDB(context).getObservationDataModel(id).getStatus());
    }

    /**
     * Builds an open observation (status "1") with the first configured category. The created date
     * is written in a second step: the row is found again by log number and updated, and every row
     * sharing that log number gets the date.
     */
    private void observation(String log, String created) {
        HVI_Observation o = new HVI_Observation();
        o.setMaster_email(OWNER);
        o.setLog_number(log);
        o.setType("Near Miss");
        o.setCategory(context.getResources().getStringArray(R.array.observation_category)[0]);
        o.setRisk_level("High");
        o.setDetail("Loose rail");
        o.setLocation("Bay 2");
        o.setVehicle_number("TRK-7");
        o.setVehicle_name("Tipper");
        o.setStatus("1");
        new ObservationDB(context).insert(o);
        for (HVI_Observation each : new ObservationDB(context).getObservationList()) {
            if (log.equals(each.getLog_number())) {
                each.setCreated_date(created);
                new ObservationDB(context).update(each);
            }
        }
    }

    /**
     * Switches the pager without animation, then measures and lays out the whole decor at 1080 by
     * 1920 and idles so ViewPager2 creates the fragment for that page. Position 0 returns
     * fragmentEhs1 and any other position fragmentEhs2; the cast to the caller's type is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(EHS_Activity ehs, int position) {
        ViewPager2 pager = ehs.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        View decor = ehs.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        Fragment f = position == 0 ? ehs.fragmentEhs1 : ehs.fragmentEhs2;
        assertNotNull("page " + position + " not made", f);
        return (T) f;
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.mListView);
    }

    /**
     * The activity is looked up on the host EHS_Activity because the fragment starts it through
     * its activity, and it is built from that intent.
     */
    private static Activity fromMenu(EHS_Activity ehs, Fragment page, int item, Class<? extends Activity> to) {
        menu(page, item);
        return Robolectric.buildActivity(to, next(ehs, to)).setup().get();
    }

    /**
     * Opens row 0's popup, asserts the item is visible, then calls the listener directly because
     * the popup is never shown on a real screen.
     */
    private static void menu(Fragment page, int item) {
        clickRow(list(page), 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** The photo button, "take a photo", and a camera that writes a picture into the file it was given. */
    private void takePhoto(Activity screen, View button) throws Exception {
        // The chooser's item 0 is the take-a-photo choice; the capture intent names its output
        // file through EXTRA_OUTPUT.
        button.performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        Intent shot = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path after "/external_files/" is mapped into the app's external files directory:
        // /external_files/Pictures/a.jpg becomes Pictures/a.jpg there.
        File photo = new File(context.getExternalFilesDir(null), out.getPath().substring("/external_files/".length()));
        try (FileOutputStream stream = new FileOutputStream(photo)) {
            // A real 64 by 48 JPEG is written so the screen finds a decodable file to upload.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The data intent is null because the image goes to the EXTRA_OUTPUT file, not into the
        // result.
        Shadows.shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
    }

    private static void assertRefused(Activity screen, View button, int message) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        Dialog alert = ShadowDialog.getLatestDialog();
        // Reads the platform message view of the latest dialog and compares it with the given
        // string resource.
        assertEquals(screen.getString(message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the next check reads a new dialog, and the screen must still be open
        // afterwards.
        alert.dismiss();
        assertFalse(screen.isFinishing());
    }

    private static void clickRow(RecyclerView rows, int position) {
        // Measuring with zero specs leaves both sides unspecified; the fixed layout box makes the
        // RecyclerView bind holders for the visible positions.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drains the started-intent queue until an intent whose component class equals the target;
     * intents with no component are skipped. Skipped intents are gone for good, so a caller that
     * needs an earlier intent must read it first; if the queue runs dry, the assertion fails.
     */
    private static Intent next(Activity from, Class<?> to) {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = Shadows.shadowOf(from).getNextStartedActivity()) != null
                && !to.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            // other starts
        }
        assertNotNull("nothing started for " + to.getSimpleName(), started);
        return started;
    }
}
