/*
 * Robolectric tests that drive the checklist library, custom-form list, template builder and
 * blank-form PDF screens against a local BackendServer. Each test follows the same pattern: it
 * seeds data either as backend rows (libraryRow) or as local database rows (customForm and direct
 * inserts), then clicks views. It moves between screens by building the next activity from the
 * intent the previous one started. Background sync and upload are checked by passing a condition
 * to awaitIdling before the following assertions read the database or the server's stored rows.
 * The helpers at the end lay out lists so their row views exist, find dialog contents and build
 * rows.
 */
package com.sylanex.hvi.inspection_form;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.form.TemplateBuilderActivity;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.download.DownloadChecklist;
import com.sylanex.hvi.inspection_form.download.Industry;
import com.sylanex.hvi.inspection_form.download.TreeChecklistActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;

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
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The checklist library, custom forms, the template builder and the blank form PDF. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFormTest {
    /**
     * Signed-in user written to SharedValue in signIn, and the owner of every form, section and
     * item the tests insert locally.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * user_email stamped on every backend row built by libraryRow; after a sync those rows come
     * back through getAllLibraryChecklist.
     */
    private static final String LIBRARY = "2341980";
    /**
     * One backend per test instance: started in signIn, stopped in stopServer, and read through
     * rows() to check what the app uploaded.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * Writes the sign-in values the screens read, starts the backend, then gives the shadow
     * ConnectivityManager an active network so code that checks connectivity goes online.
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
        // Arguments are detailed state CONNECTED, type Wi-Fi, subtype 0, available true and state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Follows one library checklist from backend rows to download, tree view, a started inspection
     * and deletion, checking the messages shown before a download and after a deletion.
     */
    @Test
    public void libraryChecklistIsDownloadedViewedStartsAnInspectionAndIsDeleted() throws Exception {
        // The three rows are linked by id: group lib-bus, section lib-bus-s1 pointing to it
        // through group_id, and item lib-bus-i1 pointing to both.
        libraryRow("HVI_Checklist1", "lib-bus", "group_name", "Bus safety", "industry", "common", "language", "EN");
        libraryRow("HVI_Checklist2", "lib-bus-s1", "group_id", "lib-bus", "sub_group", "Exits", "language", "EN");
        libraryRow("HVI_Checklist3", "lib-bus-i1", "group_id", "lib-bus", "subgroup_id", "lib-bus-s1",
                "checklist", "Emergency hammer", "data_type", "1", "language", "EN");
        // Sync runs off the calling thread, so the test waits until exactly one library group is
        // stored locally.
        new ChecklistDB1(context).checklistDBsync1();
        awaitIdling(() -> new ChecklistDB1(context).getAllLibraryChecklist().size() == 1);

        MainActivity home = openHome();
        home.findViewById(R.id.btn_insp2).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // screen started since the last call.
        Intent toIndustry = shadowOf(home).getNextStartedActivity();
        Industry industry = Robolectric.buildActivity(Industry.class, toIndustry).setup().get();
        industry.findViewById(R.id.ll_all).performClick();
        Intent toList = shadowOf(industry).getNextStartedActivity();
        DownloadChecklist library = Robolectric.buildActivity(DownloadChecklist.class, toList).setup().get();
        RecyclerView list = library.findViewById(R.id.olistView);
        assertEquals(1, list.getAdapter().getItemCount());

        // Viewing before downloading opens no screen and only shows a dialog whose message is the
        // "download for view" string.
        rowView(list, 0, R.id.btn_view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.download_checklist_for_view), shownMessage());

        // Downloading copies the item into ChecklistDB3 and raises the master download count from
        // 0 to 1.
        rowView(list, 0, R.id.btn_download).performClick();
        awaitIdling(() -> new ChecklistDB3(context).getChecklist("lib-bus", "lib-bus-s1").size() == 1);
        assertEquals(1, new ChecklistDB_Master(context).getDownloadChecklistCount());
        // Advances the main looper clock by two seconds so any main-thread work posted with a
        // delay after the download runs before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // After the download the same button starts TreeChecklistActivity, whose single group
        // holds the downloaded item.
        rowView(list, 0, R.id.btn_view).performClick();
        Intent toTree = shadowOf(library).getNextStartedActivity();
        TreeChecklistActivity tree = Robolectric.buildActivity(TreeChecklistActivity.class, toTree).setup().get();
        ExpandableListAdapter sections = ((ExpandableListView) tree.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        assertEquals(1, sections.getGroupCount());
        assertEquals("Emergency hammer", ((HVI_Checklist3) sections.getChild(0, 0)).getChecklist());

        // The inspection intent carries origin "library", and the new inspection shows the group
        // name as its form.
        rowView(list, 0, R.id.btn_insp).performClick();
        Intent toInspection = shadowOf(library).getNextStartedActivity();
        assertEquals("library", toInspection.getStringExtra("origin"));
        NewInspectionActivity inspection = Robolectric.buildActivity(NewInspectionActivity.class, toInspection).setup().get();
        assertEquals("Bus safety", ((TextView) inspection.findViewById(R.id.tv_inspection_form)).getText().toString());

        // Tapping the row itself opens a popup menu, and its delete entry must be visible.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        assertTrue(delete.isVisible());
        // The listener is taken from the shadow and called with the delete item, the same call a
        // tap on that entry makes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(delete);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog drops the download count back to 0, so starting an inspection
        // again shows the "download before inspection" message instead of opening a screen.
        assertEquals(0, new ChecklistDB_Master(context).getDownloadChecklistCount());
        rowView(list, 0, R.id.btn_insp).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.download_checklist_before_inspection), shownMessage());
    }

    /**
     * Builds a form through the template builder's steps, adds one section and one required item,
     * and checks that the form is stored locally, uploaded and offered by the inspection form
     * picker.
     */
    @Test
    public void templateBuilderSavesAFormWithSectionsAndItemsThatStep1Offers() throws Exception {
        // visible() attaches the window so the floating button can be clicked and its started
        // intent recorded.
        ChecklistHome forms = Robolectric.buildActivity(ChecklistHome.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        forms.findViewById(R.id.fab).performClick();
        Intent toBuilder = shadowOf(forms).getNextStartedActivity();
        assertEquals(TemplateBuilderActivity.class.getName(), toBuilder.getComponent().getClassName());

        TemplateBuilderActivity builder = Robolectric.buildActivity(TemplateBuilderActivity.class, toBuilder).setup().get();
        StepperLayout stepper = builder.findViewById(R.id.stepperLayout);
        ((EditText) builder.findViewById(R.id.et1)).setText("Tipper check");
        ((EditText) builder.findViewById(R.id.et2)).setText("Before each shift");
        // Step 0 takes the name and description; Next moves the stepper to position 1, where
        // sections are added.
        stepper.getNextButton().performClick();
        assertEquals(1, stepper.getCurrentStepPosition());

        builder.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog sectionDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The section name field is found by searching the dialog content, since the test does not
        // address it by id.
        EditText sectionName = findEditText(sectionDialog.findViewById(android.R.id.content));
        sectionName.setText("Body");
        sectionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ExpandableListView tree = builder.findViewById(R.id.expandableListView);
        ExpandableListAdapter sections = tree.getExpandableListAdapter();
        assertEquals(1, sections.getGroupCount());
        // A null convertView makes the adapter inflate a fresh child row; for a new section that
        // row carries the add_new_item control.
        View placeholder = sections.getChildView(0, 0, true, null, tree);
        placeholder.findViewById(R.id.add_new_item).performClick();
        Intent toItem = shadowOf(builder).getNextStartedActivity();
        assertEquals(Item_Activity.class.getName(), toItem.getComponent().getClassName());
        Item_Activity item = Robolectric.buildActivity(Item_Activity.class, toItem).setup().get();
        ((EditText) item.findViewById(R.id.et_checklist)).setText("Hydraulic hose");
        ((android.widget.CheckBox) item.findViewById(R.id.cb_required)).setChecked(true);
        item.findViewById(R.id.btn_save).performClick();
        assertTrue(item.isFinishing());
        // Hands Item_Activity's result code and data back to the builder as its activity result,
        // which adds the item to the section.
        shadowOf(builder).receiveResult(toItem, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        // The adapter is fetched again so the assertion reads whatever the builder holds after
        // handling the result.
        sections = tree.getExpandableListAdapter();
        assertEquals("Hydraulic hose", ((HVI_Checklist3) sections.getChild(0, 0)).getChecklist());
        stepper.getCompleteButton().performClick();
        assertTrue(builder.isFinishing());

        List<HVI_Checklist1> custom = new ChecklistDB1(context).getCustomChecklist();
        assertEquals(1, custom.size());
        assertEquals("Tipper check", custom.get(0).getGroup_name());
        // Upload is asynchronous; the checked box must arrive as required "1" on the backend item
        // row.
        awaitIdling(() -> server.rows().rows("HVI_Checklist3").size() == 1);
        assertEquals("1", server.rows().rows("HVI_Checklist3").get(0).get("required").getAsString());

        // Origin "new" opens a blank inspection, whose select_form dialog lists the saved custom
        // form through FormAdapter.
        NewInspectionActivity inspection = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        inspection.findViewById(R.id.select_form).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView offered = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(1, offered.getAdapter().getItemCount());
        assertEquals("Tipper check", ((com.sylanex.hvi.inspection.new_inspection.FormAdapter) offered.getAdapter())
                .getItem(0).getGroup_name());
    }

    /**
     * Lists two local custom forms, archives one, restores it from the archive dialog, deletes
     * one, and checks the sync dialog across a recreation.
     */
    @Test
    public void customFormsAreListedArchivedRestoredAndDeleted() throws Exception {
        // Both forms exist only in the local database, so the list shows them without any sync.
        customForm("cf-1", "Bus check");
        customForm("cf-2", "Van check");
        ActivityController<ChecklistHome> screen = Robolectric.buildActivity(ChecklistHome.class).setup().visible();
        ChecklistHome forms = screen.get();
        ShadowLooper.idleMainLooper();
        ListView list = forms.findViewById(R.id.mlistView);
        assertEquals(2, list.getAdapter().getCount());

        // Archiving stores the form's name under "hide" and removes it from the list, leaving "Van
        // check" at position 0.
        contextItem(forms, list, 0, context.getString(R.string.archive_forms));
        assertEquals("Bus check", new SharedValue(context).getValue("hide", ""));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Van check", ((HVI_Checklist1) list.getAdapter().getItem(0)).getGroup_name());

        forms.findViewById(R.id.imgArchive).performClick();
        ShadowLooper.idleMainLooper();
        ListView archived = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        ShadowLooper.idleMainLooper();
        // The default "x" tells a value stored as empty apart from a missing key; restoring sets
        // "hide" to an empty value and both forms show again.
        assertEquals("", new SharedValue(context).getValue("hide", "x"));
        assertEquals(2, list.getAdapter().getCount());

        // Deletes the row at position 1 after the restore; once confirmed, one row remains in the
        // list and in the database.
        contextItem(forms, list, 1, context.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new ChecklistDB1(context).getCustomChecklist().size());

        // The sync dialog goes with a screen that is recreated while it shows.
        libraryRow("HVI_Checklist1", "lib-van", "group_name", "Van safety", "industry", "common", "language", "EN");
        forms.findViewById(R.id.sync).performClick();
        Dialog sync = ShadowDialog.getLatestDialog();
        // Recreating the activity while the sync dialog shows must dismiss it, yet the sync still
        // stores the new library group.
        screen.recreate();
        assertFalse(sync.isShowing());
        awaitIdling(() -> new ChecklistDB1(context).getAllLibraryChecklist().size() == 1);
    }

    /**
     * Saves a form with one section and one item locally, opens it in the template builder for
     * update, and checks that the generated blank-form PDF contains the form, section and item
     * names.
     */
    @Test
    public void blankFormPdfListsTheSectionsAndItems() throws Exception {
        customForm("cf-pdf", "Loader check");
        JsonObject section = new JsonObject();
        // Section "Bucket" and item "Teeth worn" are tied to the form through group_id cf-pdf and
        // section id cf-pdf-s.
        com.sylanex.hvi.inspection_form.HVI_Checklist2 sub = new com.sylanex.hvi.inspection_form.HVI_Checklist2();
        sub.setmId("cf-pdf-s");
        sub.setUser_email(OWNER);
        sub.setGroup_id("cf-pdf");
        sub.setSub_group("Bucket");
        new com.sylanex.hvi.database.ChecklistDB2(context).insert(sub);
        HVI_Checklist3 row = new HVI_Checklist3("cf-pdf-i", "Teeth worn", "cf-pdf", "cf-pdf-s", OWNER);
        row.setData_type("1");
        new ChecklistDB3(context).insert(row);
        assertNotNull(section);

        // Origin "update" with template_id loads the stored form, so the name field already holds
        // "Loader check".
        TemplateBuilderActivity builder = Robolectric.buildActivity(TemplateBuilderActivity.class,
                new Intent(context, TemplateBuilderActivity.class).putExtra("origin", "update")
                        .putExtra("template_id", "cf-pdf")).setup().get();
        assertEquals("Loader check", ((EditText) builder.findViewById(R.id.et1)).getText().toString());
        builder.findViewById(R.id.pdf_btn).performClick();
        // The PDF is expected in the directory MakeDirectory gives for the form's name.
        File dir = new MakeDirectory().getDirectory(context, "Loader check");
        // The null checks cover the time before any dialog exists; the wait ends once the latest
        // dialog shows the report-generated message.
        awaitIdling(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) != null
                && context.getString(R.string.inspection_report_generated).equals(shownMessage()));
        // Exactly one file named Form_*.pdf must be present in that directory.
        File[] pdfs = dir.listFiles((d, name) -> name.startsWith("Form_") && name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        PdfReader reader = new PdfReader(pdfs[0].getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs from 1 through getNumberOfPages
        // inclusive.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, p));
        }
        reader.close();
        // The extracted text is the failure message, so a failed assertion shows what the PDF
        // actually contained.
        assertTrue(text.toString(), text.toString().contains("Loader check") && text.toString().contains("Bucket")
                && text.toString().contains("Teeth worn"));
    }

    // ---- helpers ----

    private MainActivity openHome() throws Exception {
        // Opens the home screen with login "App_start", as at app start.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // Empties the queue of started intents so later getNextStartedActivity calls on home
        // return only screens opened by the test's clicks.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        return home;
    }

    /** Long-presses the row for its context menu and taps the entry with that title. */
    private static void contextItem(ChecklistHome forms, ListView list, int position, String title) {
        // Measures the list 480 px wide and up to 4000 px tall and lays it out; without layout
        // getChildAt has no rows to return. The menu appears as a framework AlertDialog, and every
        // entry whose title matches is clicked; if none matches, nothing is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.showContextMenuForChild(list.getChildAt(position));
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static View rowView(RecyclerView list, int position, int id) {
        // Uses the same layout as contextItem so a view holder exists for the position; an unlaid
        // position gives null and the call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Depth-first search in child order, returning the first EditText found, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the message text of the latest dialog; throws if no dialog has been shown or it has no
     * message view.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds a backend row from id, LIBRARY and name/value pairs, e.g. ("group_name", "Bus
     * safety") adds one property. An odd count of fields throws at fields[i + 1].
     */
    private void libraryRow(String table, String id, String... fields) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_email", LIBRARY);
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        server.rows().put(table, row);
    }

    /**
     * Inserts only a group row into the local database, with no sections or items.
     */
    private void customForm(String id, String name) {
        HVI_Checklist1 form = new HVI_Checklist1();
        form.setmId(id);
        form.setUser_email(OWNER);
        form.setGroup_name(name);
        new ChecklistDB1(context).insert(form);
    }
}
