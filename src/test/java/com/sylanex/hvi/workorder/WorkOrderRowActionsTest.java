/*
 * Exercises the popup menu on work order rows in WorkOrderHome, against WorkOrderDB and a local
 * BackendServer. The menu actions covered are viewing a PDF, uploading it, archiving, closing and
 * deleting. Each test saves orders through save and builds WorkOrderHome. It then drives a row
 * through menu, confirm and message, and reads the result from the database, the server's rows or
 * uploads, or the next started activity. signIn marks the shadow ConnectivityManager as connected
 * on Wi-Fi. The completed page loads asynchronously, so it is waited on with awaitCompleted.
 */
package com.sylanex.hvi.workorder;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;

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
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The row menu of the work order lists: view the PDF, upload it, archive, close and delete. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderRowActionsTest {
    private static final String ADMIN = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private WorkOrderDB db;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        server.start();
        // The shadow ConnectivityManager returns whatever network info is set, so code that asks
        // for the active network sees a connected Wi-Fi one.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One WorkOrderDB serves both save and the assertions for the whole test.
        db = new WorkOrderDB(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Four completed rows go through view, upload, close, archive and delete in turn, each read
     * back after its action.
     */
    @Test
    public void completedRowsViewUploadArchiveCloseAndDelete() throws Exception {
        // A real file in the cache directory gives WO-1 a local PDF to upload.
        File pdf = new File(context.getCacheDir(), "wo_row.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes());
        // WO-1 has only a local PDF and uploaded "0"; WO-2 has a server URL and uploaded "1"; WO-3
        // and WO-4 have neither. All four have status "4".
        save("WO-1", "WO1021", "4", null, "0", pdf.getPath());
        save("WO-2", "WO1022", "4", "https://app-service.example/upload/workorder/ownerfleettest/WO1022_1.pdf", "1", null);
        save("WO-3", "WO1023", "4", null, "1", null);
        save("WO-4", "WO1024", "4", null, "1", null);
        // Each save also reaches the server, so the test waits for all four rows in HVI_Workorder
        // before opening the screen.
        await(() -> server.rows().rows("HVI_Workorder").size() == 4);

        WorkOrderHome home = Robolectric.buildActivity(WorkOrderHome.class).setup().get();
        // Page 2 of the pager is the completed page.
        home.<androidx.viewpager2.widget.ViewPager2>findViewById(R.id.viewpager).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        Fragment_Completed_Wo completed = home.fragment_completed_wo;
        awaitCompleted(completed, 4);

        menu(completed.historyListView, completed.historyAdapter, "WO1022", R.id.item2);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewPDF.class.getName(), viewer.getComponent().getClassName());
        // A row with a pdf_url opens ViewPDF and passes that URL as the "pdf_url" extra.
        assertEquals("https://app-service.example/upload/workorder/ownerfleettest/WO1022_1.pdf", viewer.getStringExtra("pdf_url"));

        // item4 uploads WO1021's local PDF; the poll waits for the database to record uploaded
        // "1".
        menu(completed.historyListView, completed.historyAdapter, "WO1021", R.id.item4);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "1".equals(db.getWoModelByID("WO-1").getUploaded());
        });
        String name = db.getWoModelByID("WO-1").getPdf_name();
        // The stored name starts with the vehicle number, a dash and the order number, as in
        // "TR-41-WO1021_", followed by a suffix the test does not pin.
        assertTrue(name.startsWith("TR-41-WO1021_"));
        // The server keeps the file under a folder named after ADMIN with its '@' and '.' removed,
        // using the stored name plus ".pdf".
        assertTrue(server.upload("/upload/workorder/ownerfleettest/" + name + ".pdf") != null);
        // The upload reloads the page, so the count is awaited again before the next row is looked
        // up.
        awaitCompleted(completed, 4);

        menu(completed.historyListView, completed.historyAdapter, "WO1023", R.id.item6);
        confirm();
        // item6 closes the order once the dialog is confirmed, and closing stores status "7".
        assertEquals("7", db.getWoModelByID("WO-3").getWo_status());

        menu(completed.historyListView, completed.historyAdapter, "WO1024", R.id.item3);
        // item3 archives straight away, with no dialog, and the archived row leaves the completed
        // list, taking it from 4 rows to 3.
        assertEquals("1", db.getWoModelByID("WO-4").getArchive());
        assertEquals(3, completed.historyAdapter.getItemCount());

        menu(completed.historyListView, completed.historyAdapter, "WO1022", R.id.item5);
        confirm();
        assertTrue(db.getWorkorderListByID("WO-2").isEmpty());
        // The local delete is checked at once; the server row goes later, so that side is polled.
        await(() -> server.rows().get("HVI_Workorder", "WO-2") == null);
    }

    /**
     * Covers the messages shown when there is nothing to view or upload, the hidden entries, and
     * the delete confirmation.
     */
    @Test
    public void openRowWithoutAPdfOrAlreadyUploadedSaysSoAndDeleteAsksFirst() throws Exception {
        // WO-5 is already uploaded and points to a path with no file behind it; both orders have
        // status "1", so they sit on the open page.
        save("WO-5", "WO1025", "1", null, "1", "/no/such/file.pdf");
        // WO-7 is not uploaded and has no path at all.
        save("WO-7", "WO1027", "1", null, "0", null);
        WorkOrderHome home = Robolectric.buildActivity(WorkOrderHome.class).setup().get();
        // The open page is the pager's first page, so no page switch is needed.
        ShadowLooper.idleMainLooper();
        Fragment_Open_Wo open = home.fragment_open_wo;

        menu(open.historyListView, open.historyAdapter, "WO1025", R.id.item2);
        assertEquals(context.getString(R.string.pdf_not_available), message());
        // With no URL and no file there is nothing to open: the result is a message and no started
        // activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        menu(open.historyListView, open.historyAdapter, "WO1027", R.id.item4);
        // Uploading also needs a local file, so WO1027 gets the same message.
        assertEquals(context.getString(R.string.pdf_not_available), message());

        // Passing -1 only opens the menu, so its entries can be inspected.
        PopupMenu popup = menu(open.historyListView, open.historyAdapter, "WO1025", -1);
        // On this open, already-uploaded row, both the upload entry (item4) and the archive entry
        // (item3) are hidden.
        assertFalse(popup.getMenu().findItem(R.id.item4).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.item3).isVisible());

        menu(open.historyListView, open.historyAdapter, "WO1025", R.id.item5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the delete dialog keeps the order.
        assertEquals(1, db.getWorkorderListByID("WO-5").size());
        menu(open.historyListView, open.historyAdapter, "WO1025", R.id.item5);
        confirm();
        assertTrue(db.getWorkorderListByID("WO-5").isEmpty());
        // After WO-5 is deleted, only WO1027 is still listed.
        assertEquals(1, open.historyAdapter.getItemCount());
    }

    @Test
    public void aFailedUploadKeepsTheLocalPdfAndOffersTheUploadAgain() throws Exception {
        File pdf = new File(context.getCacheDir(), "wo_open.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes());
        save("WO-6", "WO1026", "1", null, "0", pdf.getPath());
        WorkOrderHome home = Robolectric.buildActivity(WorkOrderHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment_Open_Wo open = home.fragment_open_wo;
        // The server stops only after the screen has loaded, so the upload fails while the row is
        // still listed.
        server.stop();

        menu(open.historyListView, open.historyAdapter, "WO1026", R.id.item4);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return context.getString(R.string.uploading_failed).equals(message());
        });
        // The failure leaves uploaded "0" and no pdf_url, so the row is still offered for upload.
        assertEquals("0", db.getWoModelByID("WO-6").getUploaded());
        assertNull(db.getWoModelByID("WO-6").getPdf_url());
        menu(open.historyListView, open.historyAdapter, "WO1026", R.id.item2);
        // With no URL but a local file, viewing falls back to an ACTION_VIEW intent instead of
        // ViewPDF.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Every order is on vehicle TR-41, approved and unarchived; pdfUrl and path may be null and
     * are stored as given.
     */
    private void save(String id, String number, String status, String pdfUrl, String uploaded, String path) {
        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId(id);
        wo.setMaster_email(ADMIN);
        wo.setWo_number(number);
        wo.setWo_title("Job " + number);
        wo.setWo_status(status);
        wo.setWo_priority("1");
        wo.setVehicle_number("TR-41");
        wo.setVehicle_name("Crane");
        wo.setArchive("0");
        wo.setApproved("1");
        wo.setPdf_url(pdfUrl);
        wo.setUploaded(uploaded);
        wo.setAndroid_path(path);
        db.save(wo);
    }

    /** Taps the row of that number and picks the menu item (none for -1); returns the menu. */
    private static PopupMenu menu(RecyclerView list, WorkorderAdapter adapter, String number, int item) {
        // The scan never breaks out early, so if a number repeats, the last match wins.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (number.equals(adapter.getItem(i).getWo_number())) {
                position = i;
            }
        }
        assertTrue(number + " listed", position >= 0);
        list.measure(0, 0);
        // A 5000-pixel-high layout gives the rows view holders; findViewHolderForAdapterPosition
        // returns null for rows that were not laid out.
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (item != -1) {
            // The item's listener is called directly through the shadow, which skips the menu's
            // own visibility, so visibility is asserted first.
            assertTrue(popup.getMenu().findItem(item).isVisible());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        }
        // Idling runs whatever the item posted, such as a dialog, before the caller looks for it.
        ShadowLooper.idleMainLooper();
        return popup;
    }

    /**
     * Presses the positive button of the newest AlertDialog, then idles so the confirmed action
     * has run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the message text of the newest dialog, or null when that dialog has no
     * android.R.id.message view.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the completed page to list n rows and to stay so once its second load (onResume) is in. */
    private static void awaitCompleted(Fragment_Completed_Wo page, int n) throws InterruptedException {
        // Two await passes, each followed by a one-second real-time sleep. The second pass catches
        // a reload that would otherwise change the count after the first match.
        for (int pass = 0; pass < 2; pass++) {
            await(() -> {
                ShadowLooper.idleMainLooper();
                return page.historyAdapter != null && page.historyAdapter.getItemCount() == n;
            });
            Thread.sleep(1000);
        }
        ShadowLooper.idleMainLooper();
    }
}
