/*
 * Drives the incident report screens under Robolectric with a local BackendServer and a connected
 * Wi-Fi network. One test walks from the home screen through InspectionKpi and the report list
 * into CreateAcidentalActivity and fills its three stepper steps. It then checks the stored
 * record, the uploaded PDF and the incident_alert call. Another test seeds reports straight into
 * AcidentalReportDB and works the list's sort dialog, search box and row menu. The third reaches
 * the same list through SyncData, where only reports with uploaded "0" appear. All of them click,
 * idle the main looper, then read the latest shown dialog or the next started intent.
 */
package com.sylanex.hvi.incident_report;

import static com.sylanex.hvi.Await.await;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.account.SyncData;
import com.sylanex.hvi.database.AcidentalReportDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.incident_report.create_acidental_report.CreateAcidentalActivity;
import com.sylanex.hvi.kpis.InspectionKpi;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;

import com.stepstone.stepper.StepperLayout;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Incident reports: list, sort, search; the create steps into a PDF with its alert; view, upload, delete; not uploaded. */
@RunWith(RobolectricTestRunner.class)
public class IncidentReportTest {
    private static final String OWNER = "owner@fleet.test";
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * BackendServer, started in signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        // Robolectric's default network is a slow mobile one (EDGE); uploads wait for a fast one.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theStepsMakeAPdfThatIsStoredUploadedAndAlerted() throws Exception {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TRK-7");
        truck.setVehicleName("Tipper");
        // The vehicle is stored before the home screen opens; the create screen later shows its
        // serial TRK-7.
        new VehicleDB(context).insert(truck);

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        home.findViewById(R.id.btn_view2).performClick();
        // Each hop takes the intent the previous screen started and builds the next activity from
        // it, so any extras the app put on that intent reach the new screen.
        InspectionKpi kpi = Robolectric.buildActivity(InspectionKpi.class, next(home, InspectionKpi.class)).setup().get();
        kpi.findViewById(R.id.btn_2).performClick();
        AcidentalReport list = Robolectric.buildActivity(AcidentalReport.class, next(kpi, AcidentalReport.class)).setup().get();
        list.findViewById(R.id.fab).performClick();
        // The started intent is kept because receiveResult at the end must name the same request
        // to deliver the result back to the list.
        Intent started = next(list, CreateAcidentalActivity.class);
        CreateAcidentalActivity create = Robolectric.buildActivity(CreateAcidentalActivity.class, started).setup().get();
        StepperLayout stepper = create.findViewById(R.id.stepperLayout);

        assertEquals("TRK-7", ((TextView) create.findViewById(R.id.tv_vehicle_number)).getText().toString());
        // The database starts empty in this test, and the first generated incident number is
        // INC1001.
        assertEquals("INC1001", ((TextView) create.findViewById(R.id.tv_incident_number)).getText().toString());
        ((EditText) create.findViewById(R.id.et_location)).setText("Quarry gate");
        ((CheckBox) ((LinearLayout) create.findViewById(R.id.ll_incident_type)).getChildAt(1)).setChecked(true);
        stepper.getNextButton().performClick();
        // Idling after Next lets the stepper's posted page change finish before step 2's views are
        // used.
        ShadowLooper.idleMainLooper();

        ((EditText) create.findViewById(R.id.et_area)).setText("Ramp");
        ((RadioButton) ((RadioGroup) create.findViewById(R.id.rg_severity)).getChildAt(2)).performClick();
        takePhoto(create);
        // Exactly one thumbnail after the single photo taken in takePhoto.
        assertEquals(1, ((LinearLayout) create.findViewById(R.id.ll_images)).getChildCount());
        stepper.getNextButton().performClick();
        ShadowLooper.idleMainLooper();

        ((EditText) create.findViewById(R.id.et_what_happened)).setText("Backed into a post");
        ((EditText) create.findViewById(R.id.et_reported_by)).setText("Sam Lee");
        stepper.getNextButton().performClick();
        // Next on the last step generates the report. The loop polls until the latest dialog's
        // message is incident_report_generated, and keeps that dialog for the negative-button tap
        // below. contentEquals compares the String with the TextView's CharSequence directly.
        Dialog[] done = new Dialog[1];
        await(() -> {
            ShadowLooper.idleMainLooper();
            done[0] = ShadowDialog.getLatestDialog();
            TextView message = done[0] == null ? null : done[0].findViewById(android.R.id.message);
            return message != null && create.getString(R.string.incident_report_generated).contentEquals(message.getText());
        });

        // get(0) is the report just created, since nothing else was stored in this test.
        HVI_Acidental report = new AcidentalReportDB(context).getIncidentalList().get(0);
        assertEquals("INC1001", report.getIncident_number());
        assertEquals("Quarry gate", report.getLocation());
        assertEquals("Sam Lee", report.getReportedby());
        assertTrue(new File(report.getFile_path()).length() > 0);
        // The upload name is the last path segment of blob_path; a blob_path ending in "/abc.pdf"
        // gives "abc.pdf". The folder ownerfleettest is OWNER with '@' and '.' removed.
        String name = report.getBlob_path().substring(report.getBlob_path().lastIndexOf('/') + 1);
        await(() -> server.upload("/upload/incident/ownerfleettest/" + name) != null);
        byte[] pdf = server.upload("/upload/incident/ownerfleettest/" + name);
        // The first four bytes of the uploaded body must be the PDF header "%PDF".
        assertEquals("%PDF", new String(pdf, 0, 4));
        // The alert call is polled separately from the upload. Its params carry the owner email,
        // the incident number, and the same blob_path as pdf_url.
        await(() -> !server.calls("notification/incident_alert.php").isEmpty());
        BackendServer.Call alert = server.calls("notification/incident_alert.php").get(0);
        assertEquals(OWNER, alert.params.get("email"));
        assertEquals("INC1001", alert.params.get("report"));
        assertEquals(report.getBlob_path(), alert.params.get("pdf_url"));

        ((AlertDialog) done[0]).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button of the "generated" dialog closes the create screen.
        assertTrue(create.isFinishing());
        // Hands the list a RESULT_CANCELED result for its create request; the list then shows the
        // new report as its only row.
        Shadows.shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((ListView) list.findViewById(R.id.allcomplaintlist)).getAdapter().getCount());
    }

    @Test
    public void listSortsSearchesViewsUploadsAndDeletes() throws Exception {
        // Only INC1002 has a PDF on disk and uploaded "0", so it is the row used below for view
        // and upload.
        File pdf = pdf("INC1002");
        report("INC1001", "01-Mar-2024", "TRK-20", "Coach", "1", null);
        report("INC1002", "05-Mar-2024", "TRK-10", "Axle", "0", pdf.getPath());
        report("INC1003", "03-Mar-2024", "TRK-9", "Loader", "1", null);
        AcidentalReport list = Robolectric.buildActivity(AcidentalReport.class).setup().get();
        ListView rows = list.findViewById(R.id.allcomplaintlist);
        // The default order follows the dates 05, 03 and 01 Mar, newest first.
        assertNumbers(rows, "INC1002", "INC1003", "INC1001");

        list.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        // Sort item 1 puts the rows in ascending incident-number order, which here is not date
        // order (01, 05, 03 Mar).
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertNumbers(rows, "INC1001", "INC1002", "INC1003");
        list.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        // Sort item 2 gives INC1003, INC1001, INC1002. That is reverse alphabetical order both of
        // the vehicle names (Loader, Coach, Axle) and of the serials compared as text (TRK-9,
        // TRK-20, TRK-10), so this check does not tell those two apart.
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertNumbers(rows, "INC1003", "INC1001", "INC1002");

        ((EditText) list.findViewById(R.id.search)).setText("oa");
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.search)).setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows.getAdapter().getCount());

        // Positions are looked up after the sorts and the search, because the last sort moved
        // INC1002 to the end.
        int tipper = position(rows, "INC1002");
        menuItem(rows, tipper, list.getString(R.string.view_report));
        Intent view = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // The upload's outcome is polled in the database until INC1002 reads uploaded "1"; sent[0]
        // keeps that row for its blob name.
        menuItem(rows, tipper, list.getString(R.string.upload));
        HVI_Acidental[] sent = new HVI_Acidental[1];
        await(() -> {
            ShadowLooper.idleMainLooper();
            for (HVI_Acidental r : new AcidentalReportDB(context).getIncidentalList()) {
                if (r.getIncident_number().equals("INC1002") && "1".equals(r.getUploaded())) {
                    sent[0] = r;
                }
            }
            return sent[0] != null;
        });
        String name = sent[0].getBlob_path().substring(sent[0].getBlob_path().lastIndexOf('/') + 1);
        assertNotNull(server.upload("/upload/incident/ownerfleettest/" + name));

        // Delete asks for confirmation. After the positive button, both the list and the database
        // drop to two reports.
        menuItem(rows, position(rows, "INC1001"), list.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(2, new AcidentalReportDB(context).getIncidentalList().size());
    }

    @Test
    public void theSyncScreenListsOnlyReportsNotYetUploadedAndUploadsThem() throws Exception {
        // INC1001 is already uploaded, so the pending list should hold only INC1003 and INC1002,
        // newer date first.
        report("INC1001", "01-Mar-2024", "BUS-2", "Coach", "1", null);
        report("INC1002", "02-Mar-2024", "TRK-10", "Tipper", "0", pdf("INC1002").getPath());
        report("INC1003", "03-Mar-2024", "TRK-9", "Loader", "0", pdf("INC1003").getPath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // nav1 opens SyncData and its btn4 opens the report list in a mode where the add button
        // fab is not shown.
        home.findViewById(R.id.nav1).performClick();
        SyncData sync = Robolectric.buildActivity(SyncData.class, next(home, SyncData.class)).setup().get();
        sync.findViewById(R.id.btn4).performClick();
        AcidentalReport pending = Robolectric.buildActivity(AcidentalReport.class, next(sync, AcidentalReport.class)).setup().get();
        ListView rows = pending.findViewById(R.id.allcomplaintlist);
        assertNumbers(rows, "INC1003", "INC1002");
        assertFalse(pending.findViewById(R.id.fab).isShown());

        // Uploading row 0 (INC1003) removes it from this list once the upload completes;
        // getNotUploaded then counts the one report left.
        menuItem(rows, 0, pending.getString(R.string.upload));
        await(() -> {
            ShadowLooper.idleMainLooper();
            return rows.getAdapter().getCount() == 1;
        });
        assertNumbers(rows, "INC1002");
        assertEquals(1, new AcidentalReportDB(context).getNotUploaded());
    }

    /**
     * Inserts a report for OWNER with a fixed location "Yard" and reporter "Sam". date takes the
     * "01-Mar-2024" form, uploaded is "0" or "1", and file is a PDF path or null for a report with
     * no file.
     */
    private void report(String number, String date, String vehicle, String name, String uploaded, String file) {
        HVI_Acidental r = new HVI_Acidental();
        r.setUser_email(OWNER);
        r.setIncident_number(number);
        r.setIncident_date(date);
        r.setVehicle_number(vehicle);
        r.setVehicle_name(name);
        r.setLocation("Yard");
        r.setReportedby("Sam");
        r.setUploaded(uploaded);
        r.setFile_path(file);
        new AcidentalReportDB(context).insert(r);
    }

    /**
     * Writes a minimal file that starts with the %PDF header into the app's external files
     * directory. For example, pdf("INC1002") creates INC1002.pdf and replaces any earlier file of
     * that name.
     */
    private File pdf(String name) throws Exception {
        File f = new File(context.getExternalFilesDir(null), name + ".pdf");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        return f;
    }

    /**
     * The count is checked first, so a missing or extra row fails before any position is compared.
     * Then each position's incident number must match in order.
     */
    private static void assertNumbers(ListView rows, String... numbers) {
        assertEquals(numbers.length, rows.getAdapter().getCount());
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], ((HVI_Acidental) rows.getAdapter().getItem(i)).getIncident_number());
        }
    }

    /**
     * Returns the first adapter position holding that incident number, or fails the test with an
     * AssertionError when none does.
     */
    private static int position(ListView rows, String number) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (number.equals(((HVI_Acidental) rows.getAdapter().getItem(i)).getIncident_number())) {
                return i;
            }
        }
        throw new AssertionError("no row " + number);
    }

    /** The camera from step 2's add-picture button; the camera writes a picture. */
    private static void takePhoto(CreateAcidentalActivity create) throws Exception {
        // CAMERA is granted on the application shadow before the tap, and the test then expects
        // the tap to lead straight to an image-capture intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        create.findViewById(R.id.btn_add_image).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 of the picker dialog is the camera choice, as the ACTION_IMAGE_CAPTURE check
        // confirms.
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        Intent shot = Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture intent's extras are not read. Instead, the INCIDENT_ file the activity
        // already created in "Incident Pictures" is filled with a 64x48 JPEG, as the camera would
        // write it. The last file in the listing is the one used.
        File dir = new File(new com.sylanex.hvi.util.MakeDirectory().getDirectory(create, "Incident Pictures").toString());
        File[] files = dir.listFiles((d, n) -> n.startsWith("INCIDENT_"));
        File photo = files[files.length - 1];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the one picture counted afterwards comes from
        // the file written above.
        Shadows.shadowOf(create).receiveResult(shot, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the row opens its menu; then the item with that title. */
    private static void menuItem(ListView rows, int position, String title) {
        // Measuring and laying out the list first gives it row views at its positions before the
        // click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        Shadows.shadowOf(rows).performItemClick(position);
        ShadowLooper.idleMainLooper();
        // The row menu is a platform android.app.AlertDialog, unlike the androidx dialogs
        // elsewhere in this class, hence the fully named cast.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their toString(), which for these menu entries is the shown
            // title. If no title matches, the test fails after the loop.
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                Shadows.shadowOf(items).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Drains started intents in order until one targets the class to; the others are discarded,
     * and an intent with no component never matches. Returns the match, or fails through
     * assertNotNull when the queue runs out.
     */
    private static Intent next(Activity from, Class<?> to) {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = Shadows.shadowOf(from).getNextStartedActivity()) != null
                && !to.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            // other starts (the notification permission request)
        }
        assertNotNull("nothing started for " + to.getSimpleName(), started);
        return started;
    }
}
