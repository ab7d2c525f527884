/*
 * Tests the inspection Dashboard and the screens it opens, under Robolectric with a local
 * BackendServer and a connected Wi-Fi network. One test pulls HVI_Dashboard and HVI_Checklist1
 * rows through the home screen. The others seed InspectionDB and TaskDB directly with localReport
 * and task, which also write a one-page iText PDF for each report. The menu helper lays out the
 * RecyclerView, clicks a report row, fires the popup item of a given order and returns any started
 * intent. That lets each test reach view, share, upload, work order, corrective action, archive
 * and delete by number. Results are checked in stored rows, in the server's uploads and calls, and
 * in text read back out of PDFs.
 */
package com.sylanex.hvi.inspection;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.hvi.util.CaptureSignature;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The inspection list: its sync, sort and search, the report actions, work orders, corrective action and history. */
@RunWith(RobolectricTestRunner.class)
public class InspectionDashboardTest {
    private static final String OWNER = "owner@fleet.test";
    /**
     * A new instance per test method, so each test starts and stops its own server.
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
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listFromHomeIsPulledSortedSearchedAndSyncsTheChecklists() throws Exception {
        // Unix times are 300, 100 and 200 seconds past 1700000000. The first list order, HVI1009,
        // HVI1002, HVI1010, is newest unix_time first.
        server.rows().put("HVI_Dashboard", reportRow("r1", "HVI1009", "TR-3", 1700000300L));
        server.rows().put("HVI_Dashboard", reportRow("r2", "HVI1010", "TR-20", 1700000100L));
        server.rows().put("HVI_Dashboard", reportRow("r3", "HVI1002", "TR-100", 1700000200L));
        JsonObject form = new JsonObject();
        // This HVI_Checklist1 row is the one custom checklist expected in ChecklistDB1 after the
        // sync tap.
        form.addProperty("id", "custom-1");
        form.addProperty("user_email", OWNER);
        form.addProperty("group_name", "Forklift daily");
        server.rows().put("HVI_Checklist1", form);

        MainActivity home = openHome();
        home.findViewById(R.id.btn_insp1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, started).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.reportListView);
        // awaitIdling polls until all three server rows are stored. idleFor then advances the main
        // looper clock two seconds, so work the dashboard scheduled within that time runs before
        // the adapter is read.
        awaitIdling(() -> new InspectionDB(context).getTransactionalList().size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, dashboard.findViewById(R.id.no_data).getVisibility());
        assertEquals(List.of("HVI1009", "HVI1002", "HVI1010"), numbers(list));

        sort(dashboard, 1);
        // Sort item 1 gives report numbers descending: 1010, 1009, 1002.
        assertEquals(List.of("HVI1010", "HVI1009", "HVI1002"), numbers(list));
        sort(dashboard, 2);
        // Sort item 2 gives HVI1009, HVI1010, HVI1002. That matches the serials both as numbers
        // ascending (3, 20, 100) and as text descending ("TR-3", "TR-20", "TR-100").
        assertEquals(List.of("HVI1009", "HVI1010", "HVI1002"), numbers(list));

        EditText search = dashboard.findViewById(R.id.search);
        // Lower-case "tr-10" still finds TR-100, so the search ignores case; no serial is exactly
        // TR-10.
        search.setText("tr-10");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("HVI1002"), numbers(list));
        search.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());

        // Counted before the sync tap, so the later await needs a new get_checklist_master call
        // rather than one made when the screen opened.
        int masterCalls = server.calls("get_checklist_master").size();
        dashboard.findViewById(R.id.sync).performClick();
        awaitIdling(() -> new ChecklistDB1(context).getCustomChecklist().size() == 1);
        awaitIdling(() -> server.calls("get_checklist_master").size() > masterCalls);
    }

    @Test
    public void reportIsViewedUploadedSharedArchivedAndDeleted() throws Exception {
        HVI_Dashboard local = localReport("r-local", "HVI1100", "TR-1");
        HVI_Dashboard other = localReport("r-other", "HVI1101", "TR-2");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.reportListView);

        // Order 1 opens the report's PDF with ACTION_VIEW.
        Intent view = menu(dashboard, list, "HVI1100", 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // Order 2 before any upload starts nothing and shows report_not_on_cloud. After the upload
        // below, the same item returns a chooser wrapping the shared intent in EXTRA_INTENT.
        menu(dashboard, list, "HVI1100", 2);
        assertEquals(context.getString(R.string.report_not_on_cloud), shownMessage());

        menu(dashboard, list, "HVI1100", 3);
        // The upload sets uploaded "1" and stores the file's URL in custom1. The path from
        // "/upload/" on must start with the owner folder (OWNER without '@' and '.') followed by
        // the report number and an underscore.
        awaitIdling(() -> "1".equals(new InspectionDB(context).getUpload("r-local").getUploaded()));
        String url = new InspectionDB(context).getUpload("r-local").getCustom1();
        String path = url.substring(url.indexOf("/upload/"));
        assertTrue(path, path.startsWith("/upload/report/ownerfleettest/HVI1100_"));
        // The uploaded bytes hold the paragraph localReport wrote, so the upload is this report's
        // own PDF.
        assertTrue(pdfText(server.upload(path)).contains("Report HVI1100"));

        Intent share = menu(dashboard, list, "HVI1100", 2);
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the URL stored in custom1 by the upload.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        // Order 6 archives after confirmation: archive becomes "1" and the row leaves the list,
        // leaving only HVI1101.
        menu(dashboard, list, "HVI1100", 6);
        confirm();
        assertEquals("1", new InspectionDB(context).getUpload("r-local").getArchive());
        assertEquals(List.of("HVI1101"), numbers(list));

        // Order 7 deletes after confirmation: the stored row is gone and the list is empty.
        menu(dashboard, list, "HVI1101", 7);
        confirm();
        assertTrue(new InspectionDB(context).getDashboardData(other.getmId()).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotNull(local);
    }

    @Test
    public void workOrderFromAnInspectionTakesItsFaultsAsTasks() throws Exception {
        // One report with two fault tasks, both stored with status "0".
        localReport("r-wo", "HVI1200", "TR-4");
        task("r-wo", "HVI1200", "TR-4", "Brake pads");
        task("r-wo", "HVI1200", "TR-4", "Wiper");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Order 4 starts CreateWorkOrder, marked with a source extra of "inspection".
        Intent started = menu(dashboard, dashboard.findViewById(R.id.reportListView), "HVI1200", 4);
        assertEquals(CreateWorkOrder.class.getName(), started.getComponent().getClassName());
        assertEquals("inspection", started.getStringExtra("source"));

        CreateWorkOrder workOrder = Robolectric.buildActivity(CreateWorkOrder.class, started).setup().get();
        assertEquals("TR-4", ((TextView) workOrder.findViewById(R.id.vehicle_number)).getText().toString());
        ChipGroup linked = workOrder.findViewById(R.id.link_inspection_chips);
        // The inspection's number is expected as the last chip of link_inspection_chips.
        assertEquals("HVI1200", ((TextView) linked.getChildAt(linked.getChildCount() - 1)).getText().toString());
        List<HVI_WO_Task> tasks = new TaskDB(context).getInspectionTaskList("r-wo");
        assertEquals(2, tasks.size());
        for (HVI_WO_Task t : tasks) {
            // Both tasks are tied to the work order through the static CreateWorkOrder.wo_row_id
            // and move from status "0" to "1".
            assertEquals(CreateWorkOrder.wo_row_id, t.getWo_id());
            assertEquals("1", t.getTask_status());
        }
    }

    @Test
    public void correctiveActionOnEachTaskSignedAndMergedWithTheReport() throws Exception {
        HVI_Dashboard report = localReport("r-ca", "HVI1300", "TR-6");
        task("r-ca", "HVI1300", "TR-6", "Brake pads");
        task("r-ca", "HVI1300", "TR-6", "Mirror");
        // READ_MEDIA_IMAGES is granted before the corrective action screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        Intent started = menu(dashboard, dashboard.findViewById(R.id.reportListView), "HVI1300", 5);
        assertEquals(CorrectiveActionActivity.class.getName(), started.getComponent().getClassName());

        CorrectiveActionActivity screen = Robolectric.buildActivity(CorrectiveActionActivity.class, started).setup().get();
        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        RecyclerView tasks = screen.findViewById(R.id.ListView);
        layout(tasks);
        assertEquals(2, tasks.getAdapter().getItemCount());
        // Only the first row gets an action here, so Next must stay on step 0 and show
        // take_action_on_all_items.
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status1).performClick();
        stepper.getNextButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stepper.getCurrentStepPosition());
        assertEquals(context.getString(R.string.take_action_on_all_items), shownMessage());
        // The list is laid out again before the second row's holder is read, so that holder is
        // present.
        layout(tasks);
        tasks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.status2).performClick();
        // Advancing the looper one second runs work posted after the second row's choice, before
        // Next is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stepper.getNextButton().performClick();
        assertEquals(1, stepper.getCurrentStepPosition());

        // Step 2 gets two checkboxes, a mechanic name and a signature before Complete.
        screen.findViewById(R.id.chk4).performClick();
        screen.findViewById(R.id.chk1).performClick();
        ((EditText) screen.findViewById(R.id.mechanic_name)).setText("Sam Fixer");
        sign(screen, R.id.sign1);
        stepper.getCompleteButton().performClick();

        // Completion sets corrective_action to "1". pdf_file_path then names a merged file whose
        // first page is the original report and whose later pages carry the task names and the
        // mechanic.
        awaitIdling(() -> "1".equals(new InspectionDB(context).getUpload("r-ca").getCorrective_action()));
        HVI_Dashboard done = new InspectionDB(context).getUpload("r-ca");
        PdfReader merged = new PdfReader(done.getPdf_file_path());
        assertTrue(merged.getNumberOfPages() >= 2);
        assertTrue(PdfTextExtractor.getTextFromPage(merged, 1).contains("Report HVI1300"));
        StringBuilder rest = new StringBuilder();
        for (int p = 2; p <= merged.getNumberOfPages(); p++) {
            rest.append(PdfTextExtractor.getTextFromPage(merged, p));
        }
        merged.close();
        assertTrue(rest.toString(), rest.toString().contains("Brake pads") && rest.toString().contains("Sam Fixer"));
        // The Brake pads task, inserted first, is expected at status "4" after the screen
        // completes.
        assertEquals("4", new TaskDB(context).getInspectionTaskList("r-ca").stream()
                .filter(t -> t.getTask_name().equals("Brake pads")).findFirst().get().getTask_status());
        assertNotNull(report);
    }

    @Test
    public void vehicleHistoryListsThatVehiclesInspections() throws Exception {
        localReport("h1", "HVI1400", "TR-11");
        localReport("h2", "HVI1401", "TR-11");
        localReport("h3", "HVI1402", "TR-12");
        // As VehicleList's "history" action opens it.
        History history = Robolectric.buildActivity(History.class, new Intent(context, History.class)
                .putExtra("vehicleSerial", "TR-11").putExtra("vehicleName", "Truck TR-11")
                .putExtra("sender", "vehicle")).setup().get();
        ListView list = history.findViewById(R.id.historyView);
        // Only TR-11's two reports are listed. Their order is not asserted, hence containsAll
        // below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("TR-11", ((TextView) history.findViewById(R.id.serial)).getText().toString());
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((HVI_Dashboard) list.getAdapter().getItem(i)).getReport_no());
        }
        assertTrue(numbers.containsAll(List.of("HVI1400", "HVI1401")));

        History none = Robolectric.buildActivity(History.class, new Intent(context, History.class)
                .putExtra("vehicleSerial", "TR-99").putExtra("vehicleName", "Spare")
                .putExtra("sender", "vehicle")).setup().get();
        // A serial with no reports shows the empty view.
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
    }

    // ---- screens ----

    private MainActivity openHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // Drains every start queued by the home screen, so the next getNextStartedActivity on home
        // returns the dashboard start.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        return home;
    }

    /** Taps the report's row and the popup item of that order; returns what it started, if anything. */
    private static Intent menu(Dashboard dashboard, RecyclerView list, String number, int order) {
        // A RecyclerView has no view holders until it is laid out, and
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        InspectionAdapter adapter = (InspectionAdapter) list.getAdapter();
        // When the same number appears more than once, the last position found is kept.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getReport_no().equals(number)) {
                position = i;
            }
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem chosen = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Items are chosen by getOrder(), not by position or title, so the numbers passed by
            // the tests are the menu items' orders.
            if (popup.getMenu().getItem(i).getOrder() == order) {
                chosen = popup.getMenu().getItem(i);
            }
        }
        // The popup's listener is called directly with the chosen item instead of clicking a shown
        // popup view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
        ShadowLooper.idleMainLooper();
        // Returns null when the item only shows a dialog, as with report_not_on_cloud.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /**
     * Opens the sort dialog and builds the row view at index which from the dialog's adapter. It
     * then calls performItemClick with which as both position and id, which reaches the dialog's
     * item listener.
     */
    private static void sort(Dashboard dashboard, int which) {
        dashboard.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of the latest dialog, then idles so the confirmed action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the message text of the latest dialog. A dialog without an android.R.id.message view
     * makes the cast result null and getText throws NullPointerException.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Report numbers in the adapter's current order, after any sort or search.
     */
    private static List<String> numbers(RecyclerView list) {
        InspectionAdapter adapter = (InspectionAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add(adapter.getItem(i).getReport_no());
        }
        return out;
    }

    /**
     * Measures at exactly 480 wide and up to 4000 high, then lays out at the measured height, so
     * the few rows these tests use all get holders.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    /**
     * Taps the signature view and builds CaptureSignature from the intent that tap started, made
     * visible so its views are attached.
     */
    private static void sign(Activity screen, int view) {
        screen.findViewById(view).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class, intent).setup().visible().get();
        View pad = ((ViewGroup) capture.findViewById(R.id.signature_pad)).getChildAt(0);
        // The pad's first child is sized to 400x200 by hand if it has no width yet, so the touch
        // points below land inside it.
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 400, 200);
        }
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (10,10), move to (150,80), up at (300,120), with event times t, t+10
        // and t+20.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 120, 0));
        capture.findViewById(R.id.signature_save).performClick();
        // Feeds CaptureSignature's result code and intent back to the calling screen as the answer
        // to the same intent.
        shadowOf(screen).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    // ---- input ----

    private static JsonObject reportRow(String id, String number, String serial, long unixTime) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_name", OWNER);
        row.addProperty("report_no", number);
        row.addProperty("vehicle_serial", serial);
        row.addProperty("vehicle_name", "Truck " + serial);
        row.addProperty("vehicle_status", "Good");
        row.addProperty("inspector", "Ann");
        row.addProperty("archive", "0");
        row.addProperty("uploaded", "1");
        row.addProperty("unix_time", unixTime);
        return row;
    }

    /** A stored report, not yet uploaded, with one repair and a PDF of its own on disk. */
    private HVI_Dashboard localReport(String id, String number, String serial) throws Exception {
        // The PDF goes into the "InspectionPDF" directory as <number>_1.pdf, matching custom2 set
        // to <number>_1 below.
        File pdf = new File(new MakeDirectory().getDirectory(context, "InspectionPDF"), number + "_1.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        // This paragraph is the text the tests look for later in uploaded and merged PDFs.
        document.add(new Paragraph("Report " + number));
        document.close();
        HVI_Dashboard report = new HVI_Dashboard();
        report.setmId(id);
        report.setUser_name(OWNER);
        report.setReport_no(number);
        report.setVehicleSerial(serial);
        report.setVehicleName("Truck " + serial);
        report.setVehicle_status(context.getString(R.string.maintenance_required));
        report.setMaintenance_priority(context.getString(R.string.low));
        report.setInspection_date("01-Dec-2026 09:00 AM");
        report.setInspector("Ann");
        report.setRepair("^Brake pads");
        report.setReplace("");
        report.setArchive("0");
        report.setUploaded("0");
        report.setCustom2(number + "_1");
        report.setPdf_file_path(pdf.getAbsolutePath());
        // unix_time is the current time in whole seconds, so these reports are newer than the
        // server rows in the first test.
        report.setUnix_time((int) (System.currentTimeMillis() / 1000));
        new InspectionDB(context).saveDashboard(report);
        return report;
    }

    /** A fault task as InspectionPDF stores it for a faulty item. */
    private void task(String inspectionId, String number, String serial, String name) {
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(OWNER);
        task.setVehicle_number(serial);
        // Status starts at "0". The work order test expects "1" and the corrective action test
        // expects "4" after their screens run. checklist_id is "item-" plus the name, so each task
        // in a report has its own id.
        task.setSource("1");
        task.setChecklist_id("item-" + name);
        task.setTask_name(name);
        task.setTask_type(context.getString(R.string.repair));
        task.setTask_status("0");
        task.setAdded_flag("1");
        task.setInspection_id(inspectionId);
        task.setInspection_number(number);
        task.setInspection_note("");
        new TaskDB(context).insertInspection(task);
    }

    /**
     * Concatenates the text of every page; iText numbers pages from 1.
     */
    private static String pdfText(byte[] bytes) throws Exception {
        PdfReader reader = new PdfReader(bytes);
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, p));
        }
        reader.close();
        return text.toString();
    }
}
