/*
 * Drives the document screens under Robolectric against a local BackendServer, checking results in
 * the list adapter, in DocumentDB and on the server. signIn seeds a signed-in owner with the admin
 * role into SharedValue before each test. openDocuments reaches the list through MainActivity's
 * button, waits until the local table holds as many rows as the server, and lays the window out so
 * RecyclerView children exist. Upload tests build DocumentUpload from an intent, answer each
 * picker it starts through receiveResult, and wait for the activity to finish. JUnit builds a new
 * instance per test, so each test gets its own server, started in signIn and stopped in
 * stopServer.
 */
package com.sylanex.hvi.document;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;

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

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Documents from the home button: the synced list, search, upload for a vehicle or member, open and delete. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * Every seeded row uses this address as master_email. The expected upload folder
     * "ownerfleettest" is the same address without its "@" and dots.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * Bytes returned for every picked file. Uploads are compared with this array byte for byte, so
     * the content only needs a PDF header, not a readable document.
     */
    private static final byte[] PDF = "%PDF-1.4 insurance".getBytes(StandardCharsets.US_ASCII);
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        // The server starts before any activity is built, so the list's first sync can reach it.
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        // This value sets the role. The last test changes it to "employee" to hide delete in the
        // row menu.
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        // Granted up front so picking a file or image proceeds without a runtime permission
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncedDocumentsAreListedAndSearched() throws Exception {
        // One vehicle document (source "1") and one member document (source "2"), so both row
        // layouts are drawn.
        server.rows().put("HVI_VehicleDoc", document("d-1", "1", "Insurance", "Policy 2026", "01-Mar-2026 09:00 AM"));
        server.rows().put("HVI_VehicleDoc", document("d-2", "2", "Licence", "Driving licence", "02-Mar-2026 09:00 AM"));
        DocumentActivity documents = openDocuments();
        RecyclerView rows = documents.findViewById(R.id.attachment_RecyclerView);
        assertEquals(View.GONE, documents.findViewById(R.id.empty).getVisibility());
        // The row with the later attached date is expected first, so row 0 is d-2. As a member
        // document it shows the team id and name in tv4, while the vehicle row shows its vehicle
        // number.
        assertEquals(" : Driving licence", text(rows.getChildAt(0), R.id.tv3));
        assertEquals(" : driver.ann - Ann Lee", text(rows.getChildAt(0), R.id.tv4));
        assertEquals(" : TRK-9", text(rows.getChildAt(1), R.id.tv4));

        TextView search = documents.findViewById(R.id.search);
        // The lowercase fragment "polic" should match only "Policy 2026", leaving one item. Idling
        // runs the text watcher before the count is read, and clearing the text restores both
        // rows.
        search.setText("polic");
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getItemCount());
        search.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getItemCount());

        // This row exists only on the server after the list is open, so only the sync button can
        // bring it in.
        server.rows().put("HVI_VehicleDoc", document("d-3", "1", "Permit", "City permit", "03-Mar-2026 09:00 AM"));
        documents.findViewById(R.id.sync).performClick();
        // The sync runs off the main thread, so the wait polls the local table. Advancing the
        // looper by 2100 ms then lets delayed main-thread work run before the adapter is counted.
        awaitIdling(() -> new DocumentDB(context).getDocumentList().size() == 3);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(3, ((RecyclerView) documents.findViewById(R.id.attachment_RecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void uploadForAVehicleSendsTheFileAndStoresTheRow() throws Exception {
        // The vehicle is inserted locally only. Its generated mId is read back by serial, so the
        // picker result can name it.
        com.sylanex.hvi.vehicle.HVI_VehiclesInv truck = new com.sylanex.hvi.vehicle.HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TRK-9");
        truck.setVehicleName("Tipper");
        truck.setStatus("1");
        truck.setCreatedDate("01-Mar-2026 09:00 AM");
        new com.sylanex.hvi.database.VehicleDB(context).insert(truck);
        String truckId = new com.sylanex.hvi.database.VehicleDB(context).getVehicleFromSerial("TRK-9").get(0).getmId();
        DocumentActivity documents = openDocuments();
        // The add button's intent is kept so a result can later be delivered back to the list
        // under the same request.
        documents.findViewById(R.id.add_attachment_btn).performClick();
        Intent intent = Shadows.shadowOf(documents).getNextStartedActivity();
        DocumentUpload upload = Robolectric.buildActivity(DocumentUpload.class, intent).setup().get();

        attachFile(upload, "insurance.pdf");
        // With the default owner type, select2 starts VehicleList. Answering with request code 301
        // and an "id" extra is taken as choosing that vehicle.
        upload.findViewById(R.id.select2).performClick();
        Intent ask = Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals(com.sylanex.hvi.vehicle.VehicleList.class.getName(), ask.getComponent().getClassName());
        Shadows.shadowOf(upload).receiveResult(ask, 301, new Intent().putExtra("id", truckId));
        ((Spinner) upload.findViewById(R.id.spinner2)).setSelection(1);
        ((TextView) upload.findViewById(R.id.et1)).setText("Policy 2026");
        // Spinner2 position 1 is expected to give the "Insurance" type checked below. Insert
        // uploads asynchronously, so the test waits for the activity to finish instead of checking
        // straight away.
        upload.findViewById(R.id.insert_btn).performClick();
        awaitIdling(upload::isFinishing);

        // The table was empty before, so the only row is the new one.
        HVI_VehicleDoc saved = new DocumentDB(context).getDocumentList().get(0);
        assertEquals("1", saved.getSource());
        assertEquals("Insurance", saved.getAttachment_type());
        assertEquals(truckId, saved.getVehicle_id());
        assertEquals("TRK-9", saved.getVehicle_number());
        // The file name carries a generated part, so only the owner folder, the name prefix and
        // the ".pdf" suffix are checked. server.upload returns the bytes stored at that path.
        String path = Uri.parse(saved.getAttachment_url()).getPath();
        assertTrue(path, path.startsWith("/upload/vehicle_attachment/ownerfleettest/ownerfleettest_") && path.endsWith(".pdf"));
        assertArrayEquals(PDF, server.upload(path));
        // Pushing the row is separate from uploading the file, so it is awaited on its own.
        awaitIdling(() -> server.rows().rows("HVI_VehicleDoc").size() == 1);

        // Even a cancelled result from DocumentUpload is expected to make the list reload, which
        // then shows the new row.
        Shadows.shadowOf(documents).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((RecyclerView) documents.findViewById(R.id.attachment_RecyclerView)).getAdapter().getItemCount());

        // An edit, opened as the list's edit item opens it, rewrites that row and keeps its file.
        DocumentUpload edit = Robolectric.buildActivity(DocumentUpload.class, new Intent(context, DocumentUpload.class)
                .putExtra("row_id", saved.getmId()).putExtra("attachment_url", saved.getAttachment_url())
                .putExtra("source", "update")).setup().get();
        // Edit mode is entered through row_id, attachment_url and source "update". The vehicle
        // still has to be chosen again before insert.
        edit.findViewById(R.id.select2).performClick();
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), 301, new Intent().putExtra("id", truckId));
        ((TextView) edit.findViewById(R.id.et1)).setText("Policy 2027");
        // No wait follows this click, so the update is expected to be stored before the click
        // returns.
        edit.findViewById(R.id.insert_btn).performClick();
        List<HVI_VehicleDoc> rows = new DocumentDB(context).getDocumentList();
        // Still one row means the row was rewritten, not added. An unchanged URL means no new file
        // was uploaded.
        assertEquals(1, rows.size());
        assertEquals("Policy 2027", rows.get(0).getAttachment_name());
        assertEquals(saved.getAttachment_url(), rows.get(0).getAttachment_url());
    }

    @Test
    public void uploadNeedsATitleAnOwnerAndAFileAndAMemberDocumentKeepsTheMember() throws Exception {
        DocumentUpload upload = Robolectric.buildActivity(DocumentUpload.class,
                new Intent(context, DocumentUpload.class).putExtra("source", "new")).setup().get();
        ((Spinner) upload.findViewById(R.id.spinner1)).setSelection(1);
        // Spinner1 position 1 switches the owner to a team member. Idling lets the selection
        // listener change til3's hint.
        ShadowLooper.idleMainLooper();
        assertEquals(upload.getString(R.string.select_team),
                ((TextInputLayout) upload.findViewById(R.id.til3)).getHint().toString());
        // Validation runs in order: the title (til1) first, then the owner (til3), then the file,
        // so each click reveals only the next missing field.
        upload.findViewById(R.id.insert_btn).performClick();
        assertEquals(upload.getString(R.string.required), error(upload, R.id.til1));
        ((TextView) upload.findViewById(R.id.et1)).setText("Licence");
        upload.findViewById(R.id.insert_btn).performClick();
        assertEquals(upload.getString(R.string.required), error(upload, R.id.til3));

        upload.findViewById(R.id.select2).performClick();
        Intent ask = Shadows.shadowOf(upload).getNextStartedActivity();
        // The member picker is TeamActivity. It is answered with request code 302 and "name" and
        // "email" extras.
        assertEquals(com.sylanex.hvi.team_managemant.TeamActivity.class.getName(), ask.getComponent().getClassName());
        Shadows.shadowOf(upload).receiveResult(ask, 302,
                new Intent().putExtra("name", "Ann Lee").putExtra("email", "driver.ann"));
        upload.findViewById(R.id.insert_btn).performClick();
        // With no file, only a dialog appears and nothing reaches the server.
        assertEquals(upload.getString(R.string.select_file_or_image), message(ShadowDialog.getLatestDialog()));
        assertTrue(server.uploads().isEmpty());

        attachFile(upload, "licence.pdf");
        upload.findViewById(R.id.insert_btn).performClick();
        awaitIdling(upload::isFinishing);
        HVI_VehicleDoc saved = new DocumentDB(context).getDocumentList().get(0);
        // Source "2" marks a member document. The team id comes from the "email" extra and the
        // team name from the "name" extra.
        assertEquals("2", saved.getSource());
        assertEquals("driver.ann", saved.getTeam_id());
        assertEquals("Ann Lee", saved.getTeam_name());
        assertArrayEquals(PDF, server.upload(Uri.parse(saved.getAttachment_url()).getPath()));
    }

    @Test
    public void openShowsTheFileInABrowserTabAndAdminsDelete() throws Exception {
        // d-1 carries a file URL and d-2 has none. d-2's later date puts it at row 0, so d-1 is at
        // row 1.
        JsonObject doc = document("d-1", "1", "Insurance", "Policy 2026", "01-Mar-2026 09:00 AM");
        doc.addProperty("attachment_url", "https://app.example/upload/vehicle_attachment/ownerfleettest/p.pdf");
        server.rows().put("HVI_VehicleDoc", doc);
        server.rows().put("HVI_VehicleDoc", document("d-2", "1", "Permit", "No file", "02-Mar-2026 09:00 AM"));
        DocumentActivity documents = openDocuments();
        RecyclerView rows = documents.findViewById(R.id.attachment_RecyclerView);

        // Download on d-1 is expected to open ACTION_VIEW on the stored URL, aimed at one fixed
        // browser package.
        rows.getChildAt(1).findViewById(R.id.download).performClick();
        Intent tab = Shadows.shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(doc.get("attachment_url").getAsString(), tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());
        // d-2 has no URL, so download shows file_not_available instead of starting anything.
        rows.getChildAt(0).findViewById(R.id.download).performClick();
        assertEquals(documents.getString(R.string.file_not_available), message(ShadowDialog.getLatestDialog()));

        // For an admin, edit is expected to be hidden and delete shown in this row's menu.
        rows.getChildAt(1).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.edit).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.delete).isVisible());
        // Robolectric does not draw popup menus, so the item is chosen by calling the registered
        // listener directly.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        confirm(documents, R.string.do_you_want_to_remove);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The remaining local row must be d-2, which proves the tapped row was the one removed.
        assertEquals("No file", new DocumentDB(context).getDocumentList().get(0).getAttachment_name());
        // The delete reaches the server asynchronously, so the server row is polled until it is
        // gone.
        awaitIdling(() -> server.rows().get("HVI_VehicleDoc", "d-1") == null);

        // The role changes while the screen stays open. The popup built on the next tap is
        // expected to read the new role and hide delete.
        new SharedValue(context).setValue("admin", "employee");
        layout(documents);
        rows.getChildAt(0).findViewById(R.id.action).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete).isVisible());
    }

    /**
     * Builds a server row. Source "1" gets a vehicle number, and any other source gets the team id
     * and name of a member document.
     */
    private static JsonObject document(String id, String source, String type, String name, String date) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("master_email", OWNER);
        d.addProperty("source", source);
        d.addProperty("attachment_type", type);
        d.addProperty("attachment_name", name);
        d.addProperty("attached_date", date);
        if (source.equals("1")) {
            d.addProperty("vehicle_number", "TRK-9");
        } else {
            d.addProperty("team_id", "driver.ann");
            d.addProperty("team_name", "Ann Lee");
        }
        return d;
    }

    /** Picks "select file" in the attach dialog and answers the file chooser with a document. */
    private static void attachFile(DocumentUpload upload, String name) {
        // select1 opens a choice dialog. Item index 2 is the "select file" entry, clicked through
        // a view taken from the dialog's own adapter.
        upload.findViewById(R.id.select1).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        // Idling lets the item click start the chooser before it is read.
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The content URI is registered with the shadow resolver, so opening it yields the PDF
        // bytes.
        Uri picked = Uri.parse("content://files.test/docs/" + name);
        Shadows.shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PDF));
        Shadows.shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // et2 shows a generated name ending in "_" plus the picked name, which confirms the file
        // was accepted.
        assertTrue(((TextView) upload.findViewById(R.id.et2)).getText().toString().endsWith("_" + name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Null when the field shows no error, so assertEquals can also check that no error is set.
        return e == null ? null : e.toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Home from a signed-in start, the offer put off, its document button, then the screen's own start sync. */
    private DocumentActivity openDocuments() throws Exception {
        // The "login" extra set to "App_start" starts home as after a signed-in launch.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // Drains every queued start, so the next read returns only the intent from the documents
        // button.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        home.findViewById(R.id.btn3).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class, next).setup().get();
        // The server count is read before waiting, so the wait ends once the start sync has copied
        // every seeded row. With no server rows, it ends at once.
        int expected = server.rows().rows("HVI_VehicleDoc").size();
        awaitIdling(() -> new DocumentDB(context).getDocumentList().size() == expected);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        layout(documents);
        return documents;
    }

    /** Lays the screen out, as its first frame does, so the list rows exist. */
    private static void layout(Activity a) {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        // An exact 1080 by 1920 size makes RecyclerView bind its rows. Without a layout pass,
        // getChildAt returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Answers yes in the showing dialog that asks the given question. */
    private static void confirm(Activity a, int question) {
        // Scans every dialog shown so far, skipping dismissed ones, and matches on message text,
        // so an earlier dialog on top cannot be mistaken for the question.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && a.getString(question).equals(m.getText().toString())) {
                ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No showing dialog matched, so the test fails with the question it expected.
        throw new AssertionError("no dialog asking " + a.getString(question));
    }
}
