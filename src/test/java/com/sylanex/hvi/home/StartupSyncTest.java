/*
 * Runs MainActivity under Robolectric against a local BackendServer and checks what it brings down
 * at startup and how it reacts when the signed-in account is blocked. Before each test,
 * SharedValue holds a signed-in admin and the server holds a matching LOGINS row. Each test then
 * puts its own backend rows, builds the activity, and polls with await until the local databases,
 * shared values or a shown dialog reflect those rows. The block tests switch SharedValue to an
 * employee session before starting a second activity. They then tap the dialog's negative button
 * to check what the activity does next.
 */
package com.sylanex.hvi.home;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.login.VideoLogin;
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

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** What MainActivity fetches from the backend when it starts. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {
    /**
     * Used both as the session's userEmail and as the id and email of the LOGINS row, so the
     * server row and the session describe the same account.
     */
    private static final String ADMIN = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;

    /**
     * Runs before each test. The shared values are written before the server starts and before any
     * activity is built, so MainActivity sees a signed-in admin from its first lifecycle call.
     */
    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        // Default LOGINS row for the signed-in admin with blocked "No". The block test puts its
        // own LOGINS rows for the same email.
        server.rows().put(BackendServer.LOGINS, row("id", ADMIN, "email", ADMIN, "blocked", "No"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theUsersRowsComeDownFromTheBackendAtStart() throws Exception {
        server.rows().put("HVI_VehiclesInv", row("user_email", ADMIN, "archive", "0", "vehicle_serial", "TR-7"));
        server.rows().put(BackendServer.TEAM, row("master_email", ADMIN, "emailid", "crew.one", "name", "Crew One",
                "active", "0"));
        server.rows().put("HVI_UserProfile", row("id", ADMIN, "company_name", "Acme Haulage"));
        server.rows().put("HVI_Settings", row("id", ADMIN, "report_prefix", "ACME-"));
        server.rows().put("HVI_Location", row("master_email", ADMIN, "location_id", "L-1", "location_name", "Yard"));
        // The second vehicle row belongs to another email. The await for exactly one vehicle,
        // followed by the TR-7 check, expects only rows whose user_email matches the session to be
        // stored locally.
        server.rows().put("HVI_VehiclesInv", row("user_email", "someone@else.test", "archive", "0", "vehicle_serial", "X"));

        // setup() takes the activity through create, start and resume. The checks below poll with
        // await, so they pass whenever the fetched rows arrive.
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();

        await(() -> new VehicleDB(context).getVehicleList().size() == 1);
        assertEquals("TR-7", new VehicleDB(context).getVehicleList().get(0).getVehicleSerial());
        await(() -> new TeamDB(context).getTeamList().size() == 1);
        assertEquals("crew.one", new TeamDB(context).getTeamList().get(0).getEmailid());
        await(() -> "Acme Haulage".equals(new UserDB(context).getUserProfileModel().getCompany_name()));
        // HVI_Settings values are checked in SharedValue under report_prefix, not in a database.
        await(() -> "ACME-".equals(shared.getValue("report_prefix", null)));
        await(() -> new LocationDB(context).getLocations().size() == 1);
        assertEquals("Yard", new LocationDB(context).getLocations().get(0).getLocation_name());
    }

    @Test
    public void userBlockedOnTheServerSeesTheBlockDialog() throws Exception {
        // With blocked "Yes" for the admin, the you_are_blocked_contact dialog must appear and
        // admin_blocked must be stored as "Yes".
        server.rows().put(BackendServer.LOGINS, row("id", ADMIN, "email", ADMIN, "blocked", "Yes"));
        MainActivity admin = start();
        awaitDialog(admin.getString(R.string.you_are_blocked_contact));
        assertEquals("Yes", shared.getValue("admin_blocked", null));

        // Second half: the admin is unblocked, and the team member crew.one is marked user_block
        // "Yes" in a TEAM row whose master_email is the admin. That should bring up the
        // you_are_blocked message instead.
        server.rows().put(BackendServer.LOGINS, row("id", ADMIN, "email", ADMIN, "blocked", "No"));
        server.rows().put(BackendServer.TEAM, row("master_email", ADMIN, "emailid", "crew.one", "password", "secret77",
                "user_block", "Yes", "user_access", "1"));
        signInEmployee();
        MainActivity employee = start();
        AlertDialog block = awaitDialog(employee.getString(R.string.you_are_blocked));
        // Here the negative button finishes the activity but leaves userID in place. The
        // removed-employee test below expects userID cleared.
        block.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the click before isFinishing and the shared values are
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(employee.isFinishing());
        assertEquals("crew.one", shared.getValue("userID", null));
    }

    @Test
    public void employeeRemovedOnTheServerIsLoggedOut() throws Exception {
        // No TEAM row for crew.one exists on the server in this test, yet the dialog text is the
        // same you_are_blocked string as for a blocked member.
        signInEmployee();
        MainActivity home = start();
        AlertDialog removed = awaitDialog(home.getString(R.string.you_are_blocked));
        removed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // After the negative tap the session keys are gone and a VideoLogin start with
        // FLAG_ACTIVITY_CLEAR_TASK is queued, so the back stack is replaced.
        assertNull(shared.getValue("userEmail", null));
        assertNull(shared.getValue("userID", null));
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(VideoLogin.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    /**
     * Replaces the admin session with an employee one. clear() drops every key, including
     * admin_blocked from the first half of the block test. userEmail keeps the owner's email while
     * userID holds the member's emailid, matching a TEAM row's master_email and emailid.
     */
    private void signInEmployee() {
        shared.clear();
        shared.setValue("userEmail", ADMIN);
        shared.setValue("userID", "crew.one");
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "1");
        shared.setValue("logout", "logout");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
    }

    /**
     * Polls until a showing dialog's android.R.id.message text equals message exactly. Idling the
     * main looper inside each poll lets posted dialog shows run. ShadowDialog.getShownDialogs also
     * returns dialogs already dismissed, so isShowing filters those out. The one-element array
     * carries the match out of the lambda.
     */
    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            ShadowLooper.idleMainLooper();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                if (d.isShowing() && m != null && message.equals(m.getText().toString())) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Builds a JsonObject from alternating key and value strings, all stored as string properties:
     * row("id", "a", "blocked", "No") gives {"id":"a","blocked":"No"}. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.addProperty(pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
