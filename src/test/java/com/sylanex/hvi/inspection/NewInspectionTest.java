/*
 * Robolectric tests that drive a new inspection through its three stepper steps: Step1 picks a
 * vehicle and a form and takes a meter reading, Step2 answers the checklist, and Step3 takes
 * condition, status and a signature. They also cover drafts, the assigned-forms tab, Step1 and
 * Step2 validation, and the numeric-reading dialog. Each test seeds vehicles and forms into the
 * local databases and backend rows into the BackendServer, then checks what the screens show,
 * store and upload. signIn must run first: it writes the signed-in user, starts the server and
 * reports a connected network. Child activities are never launched for real. Each one is built
 * from the intent the screen started, and its result is handed back with receiveResult. Dialogs
 * are reached by idling the main looper and taking ShadowDialog's latest dialog.
 */
package com.sylanex.hvi.inspection;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDashboard;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.inspection.new_inspection.Details_Activity;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection.new_inspection.Note_Activity;
import com.sylanex.hvi.inspection.new_inspection.Step1;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.inspection_form.assign_checklist.HVI_Assign_Form;
import com.sylanex.hvi.util.CaptureSignature;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.image_editor.PhotoEditorActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** A new inspection through its three steps, drafts, and the forms Step1 offers. */
@RunWith(RobolectricTestRunner.class)
public class NewInspectionTest {
    /**
     * The signed-in user's email. Every seeded vehicle, form and backend row carries it as
     * user_email or id, so the app reads them as this user's data.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * JUnit builds a fresh test instance per test method, so each test gets its own server. signIn
     * starts it and stopServer stops it.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * Runs before each test, so the user values exist before any activity is built.
     */
    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network so the screens take their online paths. The offline
        // test replaces this with a null network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs after every test, passed or failed, so no server outlives its test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void inspectionAnsweredAndSignedGivesThePdfTasksTheStoredReportAndTheOdometer() throws Exception {
        String vehicleId = truck("TR-7", "5000");
        String formId = form("Trailer check", "Brakes", "Brake pads", "Horn");
        // Seeds the backend index row for OWNER with inspection 41. The test expects report number
        // HVI1042 on screen and the index to read 42 once the report is done.
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        index.addProperty("inspection", "41");
        server.rows().put(BackendServer.INDEX, index);

        // The fab only records a start intent in Robolectric, so the test builds
        // NewInspectionActivity from that intent to keep its extras.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NewInspectionActivity.class.getName(), started.getComponent().getClassName());
        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class, started).setup().get();

        // Step1: the report number from the backend, the vehicle and the form from their pickers.
        TextView number = screen.findViewById(R.id.tv_report_number);
        // The report number comes from the backend after setup returns, so the test polls until it
        // shows.
        awaitIdling(() -> "HVI1042".equals(number.getText().toString()));
        pickVehicle(screen, "TR-7");
        pickForm(screen, "Trailer check", 0);
        ((EditText) screen.findViewById(R.id.et_meter_reading)).setText("5400");
        stepper(screen).getNextButton().performClick();
        // Step positions are zero-based, so 1 means Step2 is showing.
        assertEquals(1, stepper(screen).getCurrentStepPosition());

        // Step2: Brake pads needs repair, with a note and an edited photo; Horn is fine.
        ExpandableListView list = checklist(screen);
        // A freshly bound row; clicks on its views run the listeners the adapter set on it.
        View pads = row(list, "Brake pads");
        pads.findViewById(R.id.status2).performClick();
        row(list, "Horn").findViewById(R.id.status1).performClick();
        // Adds a note and a photo to the Brake pads row, so the PDF check below can find the note
        // text.
        writeNote(screen, pads, "worn to 2 mm");
        takeAndEditPhoto(screen, pads);
        stepper(screen).getNextButton().performClick();
        assertEquals(2, stepper(screen).getCurrentStepPosition());

        // Step3: one fault clears the defaults; condition, status, safe to use and the signature.
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_fault_count)).getText().toString());
        screen.findViewById(R.id.select_overall_condition).performClick();
        ShadowLooper.idleMainLooper();
        // Picks the second entry of the overall-condition list.
        clickListItem((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        screen.findViewById(R.id.status2).performClick();
        screen.findViewById(R.id.button1).performClick();
        sign(screen, R.id.imgSignature);
        // Completes the inspection. Saving, the PDF, the upload and the backend update are checked
        // below by polling.
        stepper(screen).getCompleteButton().performClick();

        HVI_Dashboard report = awaitReport("HVI1042");
        assertEquals("TR-7", report.getVehicleSerial());
        assertEquals(formId, report.getForm_id());
        // The repair field is expected to hold each repair item's name after a caret, here only
        // Brake pads.
        assertEquals("^Brake pads", report.getRepair());
        String pdf = pdfText(report.getPdf_file_path());
        assertTrue(pdf, pdf.contains("HVI1042") && pdf.contains("Brake pads") && pdf.contains("Horn")
                && pdf.contains("worn to 2 mm"));

        // One task is expected per repair answer, named after the item and typed with the repair
        // string.
        List<HVI_WO_Task> tasks = new TaskDB(context).getInspectionTaskList(report.getmId());
        assertEquals(1, tasks.size());
        assertEquals("Brake pads", tasks.get(0).getTask_name());
        assertEquals(context.getString(R.string.repair), tasks.get(0).getTask_type());

        awaitIdling(() -> server.uploads().stream().anyMatch(p -> p.startsWith("/upload/report/ownerfleettest/HVI1042_")));
        // The backend index is expected to move from 41 to 42 once the report is saved.
        awaitIdling(() -> "42".equals(server.rows().get(BackendServer.INDEX, OWNER).get("inspection").getAsString()));
        // The meter reading 5400 is above the seeded 5000, and the vehicle's odometer is expected
        // to take it.
        awaitIdling(() -> "5400".equals(new VehicleDB(context).getVehicleData(vehicleId).getOdometer()));
        assertEquals("3", new VehicleDB(context).getVehicleData(vehicleId).getStatus());
        assertEquals(context.getString(R.string.yes), report.getMaintenance_required());
        // Exactly one dashboard row on the server, so completing did not upload the report twice.
        awaitIdling(() -> server.rows().rows("HVI_Dashboard").size() == 1);
        // Completing removes the draft kept for this inspection.
        assertTrue(new DraftDB(context).getDraftByInspectionID(report.getmId()).isEmpty());
    }

    @Test
    public void inspectionLeftAfterStep1IsADraftThatReopensWhereItWas() throws Exception {
        truck("TR-8", "100");
        form("Daily walkaround", "Cab", "Mirrors");
        // The "origin" extra is "new" here; the draft list reopens with "draft".
        NewInspectionActivity first = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        pickVehicle(first, "TR-8");
        pickForm(first, "Daily walkaround", 0);
        ((EditText) first.findViewById(R.id.et_meter_reading)).setText("120");
        ((EditText) first.findViewById(R.id.et_Location)).setText("North yard");
        // Moving past Step1 is what the test relies on to create the draft, which then gets one
        // Step2 answer before the screen is left.
        stepper(first).getNextButton().performClick();
        row(checklist(first), "Mirrors").findViewById(R.id.status3).performClick();
        // Finishing without completing must leave the draft behind.
        first.finish();

        DraftDashboard drafts = Robolectric.buildActivity(DraftDashboard.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.recyclerView);
        // Exactly one draft is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, 0);
        // The tapped draft row starts NewInspectionActivity with origin "draft".
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        assertEquals("draft", reopen.getStringExtra("origin"));
        NewInspectionActivity again = Robolectric.buildActivity(NewInspectionActivity.class, reopen).setup().get();
        // Vehicle, form and location are expected back from the draft as they were entered.
        assertEquals("TR-8", ((TextView) again.findViewById(R.id.tv_vehicle_number)).getText().toString());
        assertEquals("Daily walkaround", ((TextView) again.findViewById(R.id.tv_inspection_form)).getText().toString());
        assertEquals("North yard", ((EditText) again.findViewById(R.id.et_Location)).getText().toString());
        ((EditText) again.findViewById(R.id.et_meter_reading)).setText("120");
        stepper(again).getNextButton().performClick();
        assertEquals(1, stepper(again).getCurrentStepPosition());
        stepper(again).getNextButton().performClick();
        // No answer is given after reopening, so a fault count of 1 shows the Mirrors answer came
        // back from the draft.
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_fault_count)).getText().toString());
        // Reopening and advancing reuses the draft instead of adding a second one.
        assertEquals(1, new DraftDB(context).getDraftAll().size());
    }

    @Test
    public void formsAssignedToTheVehicleShowInTheAssignedTab() throws Exception {
        truck("TR-9", "10");
        form("Crane check", "Boom", "Cable");
        HVI_Assign_Form assigned = new HVI_Assign_Form();
        assigned.setmId("as-1");
        assigned.setMaster_email(OWNER);
        assigned.setForm_id("form-assigned");
        assigned.setForm_name("Lift inspection");
        assigned.setVehicle_number("TR-9");
        // Gson turns the model into a JSON row, so the backend row's keys match the model's field
        // names.
        JsonObject row = new com.google.gson.Gson().toJsonTree(assigned).getAsJsonObject();
        server.rows().put("HVI_Assign_Form", row);
        // The sync fetches from the server in the background, so the test polls until the
        // vehicle's assigned form is stored.
        new AssignFormDB(context).assignFormSync();
        awaitIdling(() -> new AssignFormDB(context).getAssignForm("TR-9").size() == 1);

        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        pickVehicle(screen, "TR-9");
        // Tab 1 of the form picker is where an assigned form is picked.
        pickForm(screen, "Lift inspection", 1);
        ((EditText) screen.findViewById(R.id.et_meter_reading)).setText("10");
        assertEquals("Lift inspection", ((TextView) screen.findViewById(R.id.tv_inspection_form)).getText().toString());
    }

    @Test
    public void step1OffersTheOfflineNumberAndHoldsOnALowReadingOrAnEmptyCustomField() throws Exception {
        truck("TR-5", "900");
        form("Yard check", "Body", "Doors");
        JsonObject fields = new JsonObject();
        fields.addProperty("id", OWNER);
        // Turns on the first custom inspection field with its label; no second field is enabled.
        fields.addProperty("inspection_flag1", "1");
        fields.addProperty("inspection_field1", "Trailer no.");
        server.rows().put("HVI_CustomField", fields);
        CustomFieldDB customFields = new CustomFieldDB(context);
        customFields.customFieldSync();
        awaitIdling(() -> customFields.getCustomField().size() == 1);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        // With no backend index row and no network, the number is expected to be HVI1001 followed
        // by "-" and the offline string.
        assertEquals("HVI1001-" + context.getString(R.string.offline),
                ((TextView) screen.findViewById(R.id.tv_report_number)).getText().toString());
        EditText custom = screen.findViewById(R.id.et_custom1);
        // Only the first custom field and its layout show; the second stays gone.
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.til_custom1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.et_custom2).getVisibility());

        pickVehicle(screen, "TR-5");
        pickForm(screen, "Yard check", 0);
        ((EditText) screen.findViewById(R.id.et_meter_reading)).setText("850");
        stepper(screen).getNextButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stepper(screen).getCurrentStepPosition());
        assertEquals(context.getString(R.string.meter_reading_less), shownMessage());

        ((EditText) screen.findViewById(R.id.et_meter_reading)).setText("950");
        stepper(screen).getNextButton().performClick();
        assertEquals(0, stepper(screen).getCurrentStepPosition());
        assertEquals(context.getString(R.string.required),
                ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.til_custom1)).getError().toString());

        // Once the field is filled, Step1 passes and the value lands in the draft's first custom
        // field.
        custom.setText("T-44");
        stepper(screen).getNextButton().performClick();
        assertEquals(1, stepper(screen).getCurrentStepPosition());
        assertEquals("T-44", new DraftDB(context).getDraftAll().get(0).getField1());
    }

    @Test
    public void step2NeedsAnAnswerANoteForEachFaultWhenSetAndEveryRequiredItem() throws Exception {
        JsonObject settings = new JsonObject();
        settings.addProperty("id", OWNER);
        // Turns on the note flag and turns off the image flag, so a fault needs a note but no
        // photo.
        settings.addProperty("note_flag", "1");
        settings.addProperty("image_flag", "0");
        server.rows().put("HVI_Settings", settings);
        SettingDB settingDB = new SettingDB(context);
        settingDB.settingSync();
        awaitIdling(() -> settingDB.getSettings().size() == 1);
        truck("TR-4", "10");
        // The leading "*" makes Seat belts a required item; Horn is optional.
        form("Bus check", "Cab", "*Seat belts", "Horn");
        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        pickVehicle(screen, "TR-4");
        pickForm(screen, "Bus check", 0);
        ((EditText) screen.findViewById(R.id.et_meter_reading)).setText("10");
        stepper(screen).getNextButton().performClick();
        ExpandableListView list = checklist(screen);

        // With no answers at all, Next shows the "do at least one" message.
        stepper(screen).getNextButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.please_do_atleast_single_inspection), shownMessage());

        View horn = row(list, "Horn");
        // A status3 answer on Horn counts as a fault, so with the note flag on the message names
        // Horn.
        horn.findViewById(R.id.status3).performClick();
        stepper(screen).getNextButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.note_required_for_fault) + " - Horn", shownMessage());

        writeNote(screen, horn, "cracked button");
        stepper(screen).getNextButton().performClick();
        ShadowLooper.idleMainLooper();
        // Once Horn has its note, the unanswered required item blocks next, named as "section -
        // item".
        assertEquals("Cab - Seat belts " + context.getString(R.string.is_required), shownMessage());
        assertEquals(1, stepper(screen).getCurrentStepPosition());

        row(list, "Seat belts").findViewById(R.id.status1).performClick();
        stepper(screen).getNextButton().performClick();
        // Every rule is met, so Step3 shows, counting the one Horn fault.
        assertEquals(2, stepper(screen).getCurrentStepPosition());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_fault_count)).getText().toString());
    }

    @Test
    public void aReadingSavedFromItsDialogRefreshesTheList() throws Exception {
        truck("TR-6", "10");
        String form = form("Pump check", "Gauges");
        // The section id repeats form()'s "sec-" plus hashCode, so this item joins the Gauges
        // section. Its data type 4 and range 10-50 make its row show the number_field tapped
        // below.
        HVI_Checklist3 gauge = new HVI_Checklist3("item-psi", "Pressure", form, "sec-" + "Gauges".hashCode(), OWNER);
        gauge.setData_type("4");
        gauge.setRange("10-50");
        new ChecklistDB3(context).insert(gauge);
        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        pickVehicle(screen, "TR-6");
        pickForm(screen, "Pump check", 0);
        ((EditText) screen.findViewById(R.id.et_meter_reading)).setText("10");
        stepper(screen).getNextButton().performClick();
        ExpandableListView list = checklist(screen);
        // A one-slot array, since the anonymous observer cannot assign a local variable.
        boolean[] refreshed = {false};
        // Records whether the adapter announces a data change after the dialog saves.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });

        row(list, "Pressure").findViewById(R.id.number_field).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.number_field)).setText("42");
        // 42 is inside 10-50. Saving must notify the adapter, and a re-fetched row must show the
        // new value.
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(refreshed[0]);
        assertEquals("42", ((EditText) row(list, "Pressure").findViewById(R.id.number_field)).getText().toString());

        // A lone "." passes as a reading but not into the report: it says so and stores nothing.
        row(list, "Pressure").findViewById(R.id.number_field).performClick();
        ShadowLooper.idleMainLooper();
        entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.number_field)).setText(".");
        // A lone "." is accepted by the dialog, and the rest of the test shows it does not make it
        // into a stored report.
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        stepper(screen).getNextButton().performClick();
        screen.findViewById(R.id.select_overall_condition).performClick();
        ShadowLooper.idleMainLooper();
        // Picks the first condition entry and signs, which is all this test does on Step3 before
        // completing.
        clickListItem((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        sign(screen, R.id.imgSignature);
        stepper(screen).getCompleteButton().performClick();
        // Completing is expected to fail with the try-again message.
        awaitIdling(() -> context.getString(R.string.failed_try_again).equals(shownMessage()));
        // Step1's static REPORT_NUMBER and INSPECTION_ID name the inspection in progress: no
        // report exists for it, and its draft is kept.
        assertTrue(new InspectionDB(context).getInspectionByNumber(Step1.REPORT_NUMBER).isEmpty());
        assertFalse(new DraftDB(context).getDraftByInspectionID(Step1.INSPECTION_ID).isEmpty());
    }

    /**
     * Reads the message view of the latest dialog. It needs an open dialog with a message view, or
     * it throws.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // ---- the screens' own controls ----

    private static StepperLayout stepper(Activity screen) {
        // The stepper drives step changes and owns the Next and Complete buttons.
        return screen.findViewById(R.id.stepperLayout);
    }

    /**
     * Opens the vehicle picker and clicks every list entry whose serial matches. If none match,
     * the closing assert fails.
     */
    private static void pickVehicle(Activity screen, String serial) {
        screen.findViewById(R.id.select_vehicle).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (serial.equals(((HVI_VehiclesInv) list.getAdapter().getItem(i)).getVehicleSerial())) {
                // The view comes straight from getView with the position as id, since the dialog's
                // list is never laid out here.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(serial, ((TextView) screen.findViewById(R.id.tv_vehicle_number)).getText().toString());
    }

    /**
     * Opens the form picker, switches to the given tab unless it is 0, and clicks the first row
     * whose title ends with the name. If none match, nothing is clicked.
     */
    private static void pickForm(Activity screen, String name, int tab) {
        screen.findViewById(R.id.select_form).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TabLayout tabs = dialog.findViewById(R.id.tabs);
        if (tab != 0) {
            tabs.getTabAt(tab).select();
        }
        RecyclerView list = dialog.findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        // A RecyclerView makes no view holders until it is measured and laid out, and without them
        // the loop below would get null.
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv1);
            if (title.getText().toString().endsWith(name)) {
                clickRow(list, i);
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static ExpandableListView checklist(Activity screen) {
        // Moves the main looper 1.1 s ahead so tasks posted with a delay up to that time run
        // before the list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return screen.findViewById(R.id.expandableListView);
    }

    /** A fresh row of the checklist step's own adapter for the item, as the list would bind it. */
    private static View row(ExpandableListView list, String item) {
        // Scans every child of every group in order and builds each one with a null convertView,
        // so each call returns a new view bound from the adapter's current data. It returns the
        // first row whose text equals the item, or throws if none does.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (item.equals(((TextView) row.findViewById(R.id.inspection_tv)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + item);
    }

    /**
     * The note view starts Note_Activity; its result goes back under the same intent so the screen
     * matches it to its request.
     */
    private static void writeNote(Activity screen, View row, String text) {
        row.findViewById(R.id.note).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Note_Activity note = Robolectric.buildActivity(Note_Activity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.et_note)).setText(text);
        note.findViewById(R.id.done).performClick();
        // Done must finish the note screen, or no result would be set.
        assertTrue(note.isFinishing());
        shadowOf(screen).receiveResult(intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
    }

    private void takeAndEditPhoto(Activity screen, View row) throws Exception {
        // Grants the camera permission and registers an activity for ACTION_IMAGE_CAPTURE, so the
        // capture intent resolves in the package manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        row.findViewById(R.id.camera).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Details_Activity details = Robolectric.buildActivity(Details_Activity.class, intent).setup().get();
        // The cam1 choice list: entry 0 is expected to start image capture, and entry 2 (below)
        // the photo editor.
        details.findViewById(R.id.cam1).performClick();
        ShadowLooper.idleMainLooper();
        clickListItem((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        Intent shot = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Takes the newest file in the "Vehicle Pictures" directory as the capture target and
        // writes a small JPEG into it, as a camera would. The result below carries RESULT_OK and
        // no data intent.
        File photo = newest(new MakeDirectory().getDirectory(context, "Vehicle Pictures"));
        write(photo, Bitmap.CompressFormat.JPEG);
        shadowOf(details).receiveResult(shot, Activity.RESULT_OK, null);

        details.findViewById(R.id.cam1).performClick();
        ShadowLooper.idleMainLooper();
        clickListItem((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
        editor.findViewById(R.id.editor_save).performClick();
        shadowOf(details).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The editor's result carries the edited image's path under "imurl".
        String edited = shadowOf(editor).getResultIntent().getStringExtra("imurl");

        details.findViewById(R.id.done).performClick();
        // Hands the details result back to the inspection screen. At least one stored answer for
        // the intent's inspection_id must then hold the edited path in its first url.
        shadowOf(screen).receiveResult(intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        List<InspectionChkModel> answers = new DraftDB(context).getInspectionAll(intent.getStringExtra("inspection_id"));
        boolean stored = false;
        for (InspectionChkModel answer : answers) {
            // "|=" keeps the flag true once any answer matches.
            stored |= edited.equals(answer.getUrl1());
        }
        assertTrue("edited photo not stored", stored);
    }

    /** Signs on CaptureSignature's pad with a stroke and hands its result back to the step. */
    private static void sign(Activity screen, int view) {
        // Taps the view that starts CaptureSignature; visible() attaches the window so the pad
        // gets laid out.
        screen.findViewById(view).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class, intent).setup().visible().get();
        View pad = ((ViewGroup) capture.findViewById(R.id.signature_pad)).getChildAt(0);
        // If layout still gave the pad no size, it is forced to 400×200 so the strokes below fall
        // inside it.
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 400, 200);
        }
        // Down, move and up events 10 ms apart trace a stroke from (10,10) to (300,120).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 120, 0));
        capture.findViewById(R.id.signature_save).performClick();
        // Save sets the signature result, which goes back to the step under the intent that
        // started the capture.
        shadowOf(screen).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * Clicks a dialog list entry by position, using a fresh view because the list is not laid out,
     * then lets posted work run.
     */
    private static void clickListItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void layout(RecyclerView list) {
        // The list is 480 wide and up to 2000 tall; rows that don't fit get no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    /**
     * Lays out the list first so the row has a holder. Its click runs the adapter's listener, then
     * the looper idles.
     */
    private static void clickRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---- input ----

    private String truck(String serial, String odometer) {
        // Seeds a vehicle in km for OWNER, then reads it back by serial to return the id the
        // database gave it. With a repeated serial, the first match is returned.
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial(serial);
        truck.setVehicleName("Truck " + serial);
        truck.setOdometer(odometer);
        truck.setOdometer_unit("km");
        new VehicleDB(context).insert(truck);
        return new VehicleDB(context).getVehicleFromSerial(serial).get(0).getmId();
    }

    /** A custom form of one section with type-1 items, as the template builder stores it. */
    private String form(String name, String section, String... items) {
        // Ids come from hashCode, so the same form name, section or item text always gives the
        // same id. Items are added in the given order with sort_order 0, 1, 2 and so on. Example:
        // ("Bus check", "Cab", "*Seat belts", "Horn") gives Seat belts required "1" at order 0 and
        // Horn "0" at order 1.
        HVI_Checklist1 form = new HVI_Checklist1();
        form.setmId("form-" + name.hashCode());
        form.setUser_email(OWNER);
        form.setGroup_name(name);
        new ChecklistDB1(context).insert(form);
        HVI_Checklist2 sub = new HVI_Checklist2();
        sub.setmId("sec-" + section.hashCode());
        sub.setUser_email(OWNER);
        sub.setGroup_id(form.getmId());
        sub.setSub_group(section);
        new ChecklistDB2(context).insert(sub);
        int order = 0;
        for (String item : items) {
            // A leading "*" marks a required item.
            String text = item.replace("*", "");
            HVI_Checklist3 row = new HVI_Checklist3("item-" + text.hashCode(), text, form.getmId(), sub.getmId(), OWNER);
            row.setRequired(item.startsWith("*") ? "1" : "0");
            row.setData_type("1");
            row.setSort_order(order++);
            new ChecklistDB3(context).insert(row);
        }
        return form.getmId();
    }

    private HVI_Dashboard awaitReport(String number) throws InterruptedException {
        // The list is cleared on each poll so a retry does not add the same report twice; the
        // first report found is returned.
        List<HVI_Dashboard> found = new ArrayList<>();
        awaitIdling(() -> {
            found.clear();
            found.addAll(new InspectionDB(context).getInspectionByNumber(number));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * PdfReader numbers pages from 1, and each page's text ends with a newline so words on
     * adjacent pages don't run together.
     */
    private static String pdfText(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    private static File newest(File dir) {
        File newest = null;
        for (File f : dir.listFiles()) {
            // With ">=", a file with the same timestamp that comes later in the listing wins. An
            // empty directory fails the assert.
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    private static void write(File file, Bitmap.CompressFormat format) throws Exception {
        // A 40×30 grey bitmap compressed at quality 90, enough to be a readable image file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }
}
