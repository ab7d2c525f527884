/*
 * Drives the ReportProblem screen under Robolectric against a BackendServer that is started before
 * each test and stopped after it, with the signed-in email stored in SharedValue first. Each test
 * builds the activity, picks an issue through choose, which opens the issue picker and clicks the
 * matching list row, then fills the note and presses send. A successful send is detected by
 * polling submitted for the confirmation dialog, and the result is read back from the server's
 * JrsReportIssue rows. The validation test instead checks the toast text and that no row was
 * written.
 */
package com.sylanex.hvi.helps_support;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Reporting a problem: the report reaches the backend's JrsReportIssue table through the Azure client. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest {
    /**
     * Written as userEmail in signIn; the first test expects this same value back in the row's
     * user_email column.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * Each test gets its own instance, started in signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        // Stored before any activity is built, so the screen already finds the signed-in email
        // when it is created.
        new SharedValue(context).setValue("userEmail", OWNER);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportIsStoredAndTheFormCleared() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked straight away.
        ReportProblem screen = Robolectric.buildActivity(ReportProblem.class).setup().get();
        choose(screen, "Data Sync");
        EditText note = screen.findViewById(R.id.et_Note);
        note.setText("Vehicles do not sync");
        screen.findViewById(R.id.btsend).performClick();
        // Sending does not finish inside the click, so this polls until submitted finds the
        // confirmation dialog; the row checks below run only after that point.
        awaitIdling(() -> submitted() != null);

        List<JsonObject> rows = server.rows().rows("JrsReportIssue");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0);
        assertEquals(OWNER, row.get("user_email").getAsString());
        assertEquals("Data Sync", row.get("issue_type").getAsString());
        assertEquals("Vehicles do not sync", row.get("note").getAsString());
        // The expected app_name is the literal "HVI " followed by the app_version string resource,
        // so changing that resource changes this expectation.
        assertEquals("HVI " + context.getString(R.string.app_version), row.get("app_name").getAsString());
        // After a successful send, the note field is expected to be emptied.
        assertEquals("", note.getText().toString());
        // Dismisses the confirmation through its positive button.
        submitted().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void otherOpensItsFieldAndItsTextIsSent() throws Exception {
        ReportProblem screen = Robolectric.buildActivity(ReportProblem.class).setup().get();
        // Choosing the localized "other" item is what is expected to reveal the etother field
        // checked next.
        choose(screen, context.getString(R.string.other));
        EditText other = screen.findViewById(R.id.etother);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("Printer");
        ((EditText) screen.findViewById(R.id.et_Note)).setText("Cannot print");
        screen.findViewById(R.id.btsend).performClick();
        awaitIdling(() -> submitted() != null);
        // The text typed into etother is expected in the other_issue column of the single stored
        // row.
        assertEquals("Printer", server.rows().rows("JrsReportIssue").get(0).get("other_issue").getAsString());
    }

    @Test
    public void issueAndNoteAreRequired() throws Exception {
        ReportProblem screen = Robolectric.buildActivity(ReportProblem.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_Note)).setText("Crashes on start");
        screen.findViewById(R.id.btsend).performClick();
        // Runs the work posted to the main looper so the toast is recorded before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.requiredInput), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts so that the next assertion cannot pass on the first case's
        // toast.
        ShadowToast.reset();
        // Second case: an issue is chosen but the note is empty.
        choose(screen, "App Crash");
        ((EditText) screen.findViewById(R.id.et_Note)).setText("");
        screen.findViewById(R.id.btsend).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.requiredInput), ShadowToast.getTextOfLatestToast());
        // Gives any send that was wrongly started half a second to reach the server before the
        // table is checked for emptiness.
        Thread.sleep(500);
        assertTrue(server.rows().rows("JrsReportIssue").isEmpty());
    }

    /**
     * Clicks sp_issue, which is expected to open an AlertDialog list, then takes the latest dialog
     * as that list. Example: choose(screen, "Data Sync") clicks the adapter row whose item equals
     * "Data Sync" and then requires sp_issue to show that text.
     */
    private static void choose(ReportProblem screen, String issue) {
        screen.findViewById(R.id.sp_issue).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (issue.equals(rows.getAdapter().getItem(i))) {
                // The row view is passed as null, and both position and id are i.
                rows.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                assertEquals(issue, ((EditText) screen.findViewById(R.id.sp_issue)).getText().toString());
                return;
            }
        }
        // Reached only when no adapter item equals the label, so a renamed or removed issue fails
        // the test with its name.
        throw new AssertionError("no issue " + issue);
    }

    /**
     * Returns the first showing AlertDialog whose title equals the reportsubmited string, or null
     * when there is none; this serves both as the await condition and as the handle for dismissing
     * the dialog.
     */
    private static AlertDialog submitted() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.reportsubmited);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                // alertTitle is the appcompat title view; a dialog without a title gives null here
                // and is skipped.
                android.widget.TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                // contentEquals compares the characters of any CharSequence, so styled title text
                // still matches.
                if (t != null && title.contentEquals(t.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }
}
