/*
 * Drives the daily-inspection flow from launch. Each test seeds one vehicle, a settings row and
 * two checklist forms. It opens DailyHome through Splash, MainActivity and the inspection KPI
 * screen, then works the three-step StepperLayout, the running and submitted tabs, and their popup
 * menus. Results are checked through DailyDB, the PDF text read back with iText, and the calls and
 * uploads the BackendServer records. Network state is set through the shadow ConnectivityManager:
 * Wi-Fi in signIn, none in the offline test. The idle helper advances the main looper's clock and
 * runs what is due, and most waits go through it.
 */
package com.sylanex.hvi.daily_inspection;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.kpis.InspectionKpi;
import com.sylanex.hvi.login.Splash;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Daily inspections: a new week, continuing one, the final report and the submitted list. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        shared.setBoolean("skipLogin", true);
        // Reports a connected Wi-Fi network so the online numbering and upload paths run.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A static field; it is cleared so a value left by an earlier test cannot carry over.
        FragmentRunning.group_id = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newWeekSavesTodayWithTheBackendNumberTheAnswersAndTheNote() throws Exception {
        seed();
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        // Daily counter 7: the new week must show HVI1008, and the server index must read 8 after
        // the save.
        index.addProperty("daily", "7");
        server.rows().put(BackendServer.INDEX, index);

        DailyHome home = openDailyHome();
        home.findViewById(R.id.fab).performClick();
        StartDailyInspectionActivity screen = follow(home, StartDailyInspectionActivity.class);
        TextView number = screen.findViewById(R.id.tv_report_number);
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "HVI1008".equals(number.getText().toString());
        });

        // The form picker, narrowed by a search: the picked form is the one shown, not the
        // one at that place in the full list.
        screen.findViewById(R.id.select_form).performClick();
        // Runs the work that is due without advancing the clock.
        idle(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.searchBox)).setText("walk");
        RecyclerView forms = picker.findViewById(R.id.list);
        awaitIdling(() -> {
            idle(0);
            return forms.getAdapter().getItemCount() == 1;
        });
        // Measure and layout make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition returns null.
        forms.measure(0, 0);
        forms.layout(0, 0, 1000, 1000);
        forms.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Daily walkaround", ((TextView) screen.findViewById(R.id.tv_inspection_form)).getText().toString());
        assertEquals("form-walk", FragmentRunning.group_id);

        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        stepper.getNextButton().performClick();
        // Advances 1.2 s so the checklist's delayed fill has run before the next step is checked.
        idle(1200);
        assertEquals(1, stepper.getCurrentStepPosition());

        // Step 2: lights fail with a note, tyres OK.
        ExpandableListView checklist = screen.findViewById(R.id.expandableListView);
        // getChildView with a null convertView builds a fresh row for group 0, child 0 (Lights),
        // so each tap acts on the adapter's data, not on one kept view.
        View lights = checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist);
        // The summary below shows status2 counted as Fail and status1 as OK.
        lights.findViewById(R.id.status2).performClick();
        checklist.getExpandableListAdapter().getChildView(0, 1, false, null, checklist)
                .findViewById(R.id.status1).performClick();
        checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist)
                .findViewById(R.id.note).performClick();
        Note_Daily_Activity note = follow(screen, Note_Daily_Activity.class);
        ((EditText) note.findViewById(R.id.et_note)).setText("Left lamp out");
        note.findViewById(R.id.done).performClick();
        // Done with text finishes the note screen; the offline test shows that with no text it
        // stays open.
        assertTrue(note.isFinishing());
        // A second tap on Fail keeps the note.
        checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist)
                .findViewById(R.id.status2).performClick();
        stepper.getNextButton().performClick();
        idle(0);

        // Step 3: the summary, then save.
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_fail)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_ok)).getText().toString());
        // Each fault line reads "Fail - <item> : <note>".
        assertEquals("Fail - Lights : Left lamp out",
                ((TextView) ((LinearLayout) screen.findViewById(R.id.fault_layout)).getChildAt(0)).getText().toString());
        stepper.getCompleteButton().performClick();

        HVI_DailyInspection saved = awaitRunning("HVI1008");
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6; Wednesday is 4, giving 3.
        // day() sends 0 to the Sunday column.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals("" + today, saved.getDaily_day());
        assertEquals("TR-1", saved.getVehicle_number());
        assertEquals("form-walk", saved.getChecklist_id());
        assertEquals("0", saved.getSubmited());
        // Today's column holds a JSON array with one answer per item: two here, the first carrying
        // the note.
        JSONArray answers = new JSONArray(day(saved, today));
        assertEquals(2, answers.length());
        assertEquals("Left lamp out", answers.getJSONObject(0).getString("note"));
        // The save moves the server's daily counter from 7 to 8 and pushes the row.
        awaitIdling(() -> "8".equals(server.rows().get(BackendServer.INDEX, OWNER).get("daily").getAsString()));
        awaitIdling(() -> !server.rows().rows("HVI_DailyInspection").isEmpty());
    }

    @Test
    public void continuingARunningWeekOpensItAndIsRefusedAfterSevenDays() throws Exception {
        seed();
        // (today + 6) % 7 is yesterday's index: on Sunday (0) it gives 6, Saturday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Running since two days ago with yesterday done; doneToday already has today; old is
        // eight days old, past the seven-day limit.
        HVI_DailyInspection running = row("HVI1010", daysAgo(2), "" + ((today + 6) % 7));
        HVI_DailyInspection doneToday = row("HVI1011", daysAgo(1), "" + today);
        HVI_DailyInspection old = row("HVI1012", daysAgo(8), "" + ((today + 6) % 7));

        DailyHome home = openDailyHome();
        RecyclerView list = list(home.running_inspection);
        // The button is hidden for the old row, but performClick still runs its listener, so the
        // refusal dialog and the missing intent can be checked.
        assertEquals(View.GONE, holder(list, "HVI1012").findViewById(R.id.inspection_btn).getVisibility());
        holder(list, "HVI1012").findViewById(R.id.inspection_btn).performClick();
        idle(0);
        assertNotNull(Dialogs.with(home.getString(R.string.alert), home.getString(R.string.final_report_has_been_submitted)));
        assertNull(shadowOf(home).getNextStartedActivity());

        holder(list, "HVI1011").findViewById(R.id.inspection_btn).performClick();
        idle(0);
        Dialog already = ShadowDialog.getLatestDialog();
        // This refusal is a framework AlertDialog; only the end of its message is fixed.
        assertTrue(shadowOf((android.app.AlertDialog) already).getMessage().toString()
                .endsWith(home.getString(R.string.inspection_has_been_done_already)));

        holder(list(home.running_inspection), "HVI1010").findViewById(R.id.inspection_btn).performClick();
        idle(0);
        StartDailyInspectionActivity screen = follow(home, StartDailyInspectionActivity.class);
        assertEquals("HVI1010", ((TextView) screen.findViewById(R.id.tv_report_number)).getText().toString());
        // Continuing keeps the week's form, so the form selector is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.select_form).getVisibility());
        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        stepper.getNextButton().performClick();
        idle(1200);
        ExpandableListView checklist = screen.findViewById(R.id.expandableListView);
        checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist)
                .findViewById(R.id.status1).performClick();
        stepper.getNextButton().performClick();
        idle(0);
        stepper.getCompleteButton().performClick();
        // The day list becomes yesterday, "^", then today: on Wednesday "2^3".
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            String days = new DailyDB(context).getDailyDataByIDModel(running.getmId()).getDaily_day();
            return (((today + 6) % 7) + "^" + today).equals(days);
        });
        assertEquals("HVI1010", new DailyDB(context).getDailyDataByIDModel(running.getmId()).getReport_number());
        // Continuing keeps the existing number, so no index update is sent.
        assertTrue(server.calls("updatedailyindex").isEmpty());
    }

    @Test
    public void finalReportWithTheSignatureGivesAPdfUploadedToTheServer() throws Exception {
        seed();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        HVI_DailyInspection running = row("HVI1020", daysAgo(1), "" + today);
        // One failing answer in the shape step 3 stores: id, checklist, subgroup, condition and
        // note.
        JSONArray answers = new JSONArray().put(new org.json.JSONObject().put("id", "item-lights")
                .put("checklist", "Lights").put("subgroup", "Outside").put("condition", "2").put("note", "Left lamp out"));
        // Writes the answers into today's column of the row.
        Step3.setDay(running, today, answers.toString(), "Lights", "2", "", "");
        new DailyDB(context).update(running);

        DailyHome home = openDailyHome();
        // Menu item1 on a running row opens FinalReportSubmit.
        choose(list(home.running_inspection), "HVI1020", R.id.item1);
        FinalReportSubmit submit = follow(home, FinalReportSubmit.class);
        // The first submit runs before READ_MEDIA_IMAGES is granted; after the grant, a submit
        // with no signature still starts nothing.
        submit.findViewById(R.id.submit).performClick();
        idle(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        submit.findViewById(R.id.submit).performClick();
        assertNull(shadowOf(submit).getNextStartedActivity());
        sign(submit, R.id.sign);
        submit.findViewById(R.id.submit).performClick();

        // Polls until the row is marked uploaded, which follows the PDF upload.
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(new DailyDB(context).getDailyDataByIDModel(running.getmId()).getUploaded());
        });
        HVI_DailyInspection done = new DailyDB(context).getDailyDataByIDModel(running.getmId());
        assertEquals("1", done.getSubmited());
        // The file is expected under the owner's folder, the email with '@' and '.' removed, named
        // by the row's blob name.
        assertNotNull(server.upload("/upload/daily/ownerfleettest/" + done.getBlob_name() + ".pdf"));
        String pdf = text(new File(done.getFile_path()));
        assertTrue(pdf, pdf.contains("HVI1020"));
        assertTrue(pdf, pdf.contains("Lights"));
        assertTrue(pdf, pdf.contains("Left lamp out"));
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return Dialogs.with(submit.getString(R.string.success)) != null;
        });
    }

    @Test
    public void submittedListViewsUploadsAndDeletesEachOnItsOwnItem() throws Exception {
        seed();
        // A real one-page PDF, so the view action has a file to open.
        File pdf = new File(new MakeDirectory().getDirectory(context, "InspectionPDF"), "HVI1030.pdf");
        com.itextpdf.text.Document document = new com.itextpdf.text.Document();
        com.itextpdf.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new com.itextpdf.text.Paragraph("HVI1030"));
        document.close();
        // HVI1030 is submitted but not uploaded and has a file; HVI1031 is submitted and already
        // uploaded.
        HVI_DailyInspection first = row("HVI1030", daysAgo(3), "1");
        first.setSubmited("1");
        first.setUploaded("0");
        first.setFile_path(pdf.getAbsolutePath());
        new DailyDB(context).update(first);
        HVI_DailyInspection second = row("HVI1031", daysAgo(4), "2");
        second.setSubmited("1");
        second.setUploaded("1");
        new DailyDB(context).update(second);

        DailyHome home = openDailyHome();
        // Tab 1 holds submitted reports; an exact measure and layout make the pager create that
        // fragment, so submited_inspection is set.
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 2000);
        idle(0);
        assertNotNull(home.submited_inspection);
        RecyclerView list = list(home.submited_inspection);
        assertEquals(2, list.getAdapter().getItemCount());

        // item2 views the file with ACTION_VIEW; item1 is hidden on submitted rows.
        PopupMenu menu = choose(list, "HVI1030", R.id.item2);
        assertFalse(menu.getMenu().findItem(R.id.item1).isVisible());
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());

        // Passing 0 only opens the menu: the upload item3 is hidden for a row already uploaded.
        assertFalse(choose(list, "HVI1031", 0).getMenu().findItem(R.id.item3).isVisible());
        choose(list, "HVI1030", R.id.item3);
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(new DailyDB(context).getDailyDataByIDModel(first.getmId()).getUploaded());
        });
        String blob = new DailyDB(context).getDailyDataByIDModel(first.getmId()).getBlob_name();
        assertNotNull(server.upload("/upload/daily/ownerfleettest/" + blob + ".pdf"));
        // Uploading keeps the row in the submitted list.
        assertEquals(2, list(home.submited_inspection).getAdapter().getItemCount());

        // item4 asks for confirmation; the positive button deletes the row, leaving one submitted
        // report.
        choose(list(home.submited_inspection), "HVI1031", R.id.item4);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(new DailyDB(context).getDailyDataByID(second.getmId()).isEmpty());
        assertEquals(1, new DailyDB(context).getDailySubmittedReport().size());
    }

    @Test
    public void screensClosedBeforeTheirDelayedWorkDoNotCrashAndAnUploadIsStillRecorded() throws Exception {
        seed();
        File pdf = new File(new MakeDirectory().getDirectory(context, "InspectionPDF"), "HVI1032.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A small file at the path the row points to, enough for the upload to send.
            out.write("%PDF-1.4 HVI1032".getBytes());
        }
        HVI_DailyInspection report = row("HVI1032", daysAgo(3), "1");
        report.setSubmited("1");
        report.setUploaded("0");
        report.setFile_path(pdf.getAbsolutePath());
        new DailyDB(context).update(report);
        ActivityController<DailyHome> daily = Robolectric.buildActivity(DailyHome.class).setup();
        ViewPager2 pager = daily.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 2000);
        idle(0);
        choose(list(daily.get().submited_inspection), "HVI1032", R.id.item3);
        // The screen is destroyed right after the upload starts; the uploaded flag must still be
        // set.
        daily.pause().stop().destroy();
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(new DailyDB(context).getDailyDataByIDModel(report.getmId()).getUploaded());
        });

        // The checklist step fills its list a second after it shows.
        ActivityController<StartDailyInspectionActivity> start = Robolectric.buildActivity(StartDailyInspectionActivity.class,
                new Intent(context, StartDailyInspectionActivity.class).putExtra("update", "new")).setup();
        start.get().findViewById(R.id.select_form).performClick();
        idle(0);
        RecyclerView forms = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        forms.measure(0, 0);
        forms.layout(0, 0, 1000, 1000);
        forms.findViewHolderForAdapterPosition(1).itemView.performClick();
        StepperLayout stepper = start.get().findViewById(R.id.stepperLayout);
        stepper.getNextButton().performClick();
        idle(0);
        assertEquals(1, stepper.getCurrentStepPosition());
        // Destroyed before the delayed fill runs; idling 1.2 s then runs it, and the test passes
        // only if nothing throws.
        start.pause().stop().destroy();
        idle(1200);
    }

    @Test
    public void stepsRefuseMissingInputAndOfflineTheLocalNumberIsKept() throws Exception {
        seed();
        DailyHome home = openDailyHome();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; it is set after DailyHome opens, so start-up ran
        // online.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.fab).performClick();
        StartDailyInspectionActivity screen = follow(home, StartDailyInspectionActivity.class);
        // Offline, the number is local: HVI1001, a hyphen, then the offline string.
        String number = "HVI1001-" + screen.getString(R.string.offline);
        assertEquals(number, ((TextView) screen.findViewById(R.id.tv_report_number)).getText().toString());

        // Step 1 needs a form.
        StepperLayout stepper = screen.findViewById(R.id.stepperLayout);
        stepper.getNextButton().performClick();
        idle(0);
        // Next without a form shows the select-form alert and stays on step 0.
        assertNotNull(Dialogs.with(screen.getString(R.string.alert), screen.getString(R.string.select_form)));
        assertEquals(0, stepper.getCurrentStepPosition());
        screen.findViewById(R.id.select_form).performClick();
        idle(0);
        RecyclerView forms = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        forms.measure(0, 0);
        forms.layout(0, 0, 1000, 1000);
        forms.findViewHolderForAdapterPosition(1).itemView.performClick();
        stepper.getNextButton().performClick();
        idle(1200);

        // Step 2 needs an answer, and a note needs the item's condition first and some text.
        stepper.getNextButton().performClick();
        idle(0);
        assertNotNull(Dialogs.with(screen.getString(R.string.alert),
                screen.getString(R.string.please_do_atleast_single_inspection)));
        assertEquals(1, stepper.getCurrentStepPosition());
        ExpandableListView checklist = screen.findViewById(R.id.expandableListView);
        // A note before the item has a condition is refused with an alert.
        checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist)
                .findViewById(R.id.note).performClick();
        idle(0);
        assertNotNull(Dialogs.with(screen.getString(R.string.alert),
                screen.getString(R.string.please_select_condition_first)));
        checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist)
                .findViewById(R.id.status3).performClick();
        checklist.getExpandableListAdapter().getChildView(0, 0, false, null, checklist)
                .findViewById(R.id.note).performClick();
        Note_Daily_Activity note = follow(screen, Note_Daily_Activity.class);
        note.findViewById(R.id.done).performClick();
        // Done with no text leaves the note screen open.
        assertFalse(note.isFinishing());

        // Changing the form once items are answered asks first; cancel keeps the answers.
        stepper.getBackButton().performClick();
        idle(0);
        screen.findViewById(R.id.select_form).performClick();
        idle(0);
        Dialog change = Dialogs.with(screen.getString(R.string.alert), screen.getString(R.string.on_change_vehicle_group));
        assertNotNull(change);
        ((androidx.appcompat.app.AlertDialog) change).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(1, new DailyInspectionDB(context).getInspectionTotal().size());

        stepper.getNextButton().performClick();
        idle(1200);
        stepper.getNextButton().performClick();
        idle(0);
        stepper.getCompleteButton().performClick();
        HVI_DailyInspection saved = awaitRunning(number);
        assertEquals("form-walk", saved.getChecklist_id());
        // Neither the index fetch nor the index update was called while offline.
        assertTrue(server.calls("gethviindex").isEmpty());
        assertTrue(server.calls("updatedailyindex").isEmpty());
    }

    /**
     * Seeds vehicle TR-1, a settings row keyed by the owner, forms form-crane and form-walk, and
     * one section under form-walk holding Lights (sort 0) and Tyres (sort 1).
     */
    private void seed() throws InterruptedException {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-1");
        truck.setVehicleName("Tipper");
        truck.setVehicle_vin("VIN1");
        truck.setOdometer("100");
        truck.setOdometer_unit("km");
        new VehicleDB(context).insert(truck);

        HVI_Settings settings = new HVI_Settings();
        settings.setmId(OWNER);
        new SettingDB(context).insert(settings);

        new ChecklistDB1(context).insert(new HVI_Checklist1("form-crane", OWNER, "Crane check"));
        new ChecklistDB1(context).insert(new HVI_Checklist1("form-walk", OWNER, "Daily walkaround"));
        HVI_Checklist2 section = new HVI_Checklist2();
        section.setmId("sec-outside");
        section.setGroup_id("form-walk");
        section.setSub_group("Outside");
        new ChecklistDB2(context).insert(section);
        String[] items = {"Lights", "Tyres"};
        for (int i = 0; i < items.length; i++) {
            // Item ids are "item-" plus the lower-cased name, such as item-lights.
            HVI_Checklist3 item = new HVI_Checklist3("item-" + items[i].toLowerCase(), items[i], "form-walk",
                    "sec-outside", OWNER);
            item.setSort_order(i);
            new ChecklistDB3(context).insert(item);
        }
    }

    /** A running week as daily Step3 saves it. */
    private HVI_DailyInspection row(String number, String created, String days) {
        HVI_DailyInspection item = new HVI_DailyInspection();
        item.setUser_email(OWNER);
        item.setReport_number(number);
        item.setDaily_day(days);
        item.setVehicleName("Tipper");
        item.setVehicle_number("TR-1");
        item.setVin_number("VIN1");
        item.setChecklist_id("form-walk");
        item.setCreated_date(created);
        item.setSubmited("0");
        // insert returns the new row's id; storing it in mId lets later update and lookup calls
        // reach this row.
        item.setmId(new DailyDB(context).insert(item));
        return item;
    }

    /**
     * English locale keeps the month abbreviation fixed whatever the default locale, giving for
     * example "03-Mar-2021 09:15 AM".
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Index 0 and any value outside 1 to 6 fall to Sunday.
     */
    private static String day(HVI_DailyInspection item, int dayIndex) {
        switch (dayIndex) {
            case 1: return item.getMonday();
            case 2: return item.getTuesday();
            case 3: return item.getWednesday();
            case 4: return item.getThursday();
            case 5: return item.getFriday();
            case 6: return item.getSaturday();
            default: return item.getSunday();
        }
    }

    /** The launcher with a signed-in session, home, the inspection KPI button, then daily inspections. */
    private DailyHome openDailyHome() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        putOffSubscribeOffer();
        // Drains every queued started intent, so follow reads only the one from the KPI button.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        // btn_view2 opens InspectionKpi; its btn_1 opens DailyHome.
        home.findViewById(R.id.btn_view2).performClick();
        InspectionKpi kpi = follow(home, InspectionKpi.class);
        kpi.findViewById(R.id.btn_1).performClick();
        DailyHome daily = follow(kpi, DailyHome.class);
        idle(0);
        return daily;
    }

    /**
     * Unlike a click-and-follow helper, this takes an intent that was already started; it fails if
     * none was.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Measure and layout bind the rows so view holders exist; a height of 4000 leaves room for
     * every seeded row.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment tab) {
        RecyclerView rows = tab.getView().findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows;
    }

    /**
     * Finds the row by report number, so the test does not depend on row order; throws
     * AssertionError when it is absent.
     */
    private static View holder(RecyclerView list, String reportNumber) {
        DailyInspectionAdapter adapter = (DailyInspectionAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (reportNumber.equals(adapter.getItem(i).getReport_number())) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + reportNumber);
    }

    /** Taps the row's action icon and picks the item (0: only opens the menu). */
    private static PopupMenu choose(RecyclerView list, String reportNumber, int itemId) {
        // Taps the row's action icon; the popup is taken as the latest one, and its listener is
        // called directly with the chosen item.
        holder(list, reportNumber).findViewById(R.id.action).performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (itemId != 0) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
            ShadowLooper.idleMainLooper();
        }
        return menu;
    }

    private HVI_DailyInspection awaitRunning(String reportNumber) throws InterruptedException {
        // A one-element array lets the lambda store its result; if several rows match, the last
        // one wins.
        HVI_DailyInspection[] found = new HVI_DailyInspection[1];
        awaitIdling(() -> {
            ShadowLooper.idleMainLooper();
            for (HVI_DailyInspection d : new DailyDB(context).getdailyRunningReport()) {
                if (reportNumber.equals(d.getReport_number())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the signature pad and answers as the signature screen does, with a drawn file. */
    private static void sign(FragmentActivity screen, int pad) throws Exception {
        screen.findViewById(pad).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = new File(screen.getFilesDir(), "sign" + pad + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("status", "done").putExtra("image", file.getAbsolutePath()));
        idle(0);
    }

    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder all = new StringBuilder();
        // iText numbers pages from 1.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            all.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
        }
        reader.close();
        return all.toString();
    }

    private static void idle(long millis) {
        // idleFor advances the clock by millis and runs tasks that become due; the next call runs
        // anything they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowLooper.idleMainLooper();
    }

    /** Shown dialogs by title (and message). */
    private static final class Dialogs {
        /**
         * Framework AlertDialogs are read through their shadow; other dialogs through the
         * AppCompat title view and android.R.id.message. The message is optional, only its first
         * value is compared, and null is returned when no showing dialog matches.
         */
        static Dialog with(String title, String... message) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                CharSequence t;
                CharSequence m;
                if (d instanceof android.app.AlertDialog) {
                    t = shadowOf((android.app.AlertDialog) d).getTitle();
                    m = shadowOf((android.app.AlertDialog) d).getMessage();
                } else {
                    TextView tv = d.findViewById(androidx.appcompat.R.id.alertTitle);
                    TextView mv = d.findViewById(android.R.id.message);
                    t = tv == null ? null : tv.getText();
                    m = mv == null ? null : mv.getText();
                }
                if (d.isShowing() && t != null && title.equals(t.toString())
                        && (message.length == 0 || (m != null && message[0].equals(m.toString())))) {
                    return d;
                }
            }
            return null;
        }
    }
}
