/*
 * Exercises the get-started side sheet that MainActivity opens from its logo or its app name. Each
 * test first writes a local profile through profile, with pay_flag either null or "1". It then
 * calls home, which builds MainActivity and puts off the subscribe offer, recognised by its
 * old_price view. pick opens the sheet, clicks one action and returns the intent that the activity
 * started; open then checks the target class and requires the target activity to survive setup
 * with that intent. showing scans every dialog that Robolectric has recorded as shown.
 */
package com.sylanex.hvi.home;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.sidesheet.SideSheetDialog;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.fuel.FuelEntry;
import com.sylanex.hvi.helps_support.guide.DemoActivity;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;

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
import java.util.function.Predicate;

import standin.backend.BackendServer;

/** The get-started side sheet on home and its quick actions. */
@RunWith(RobolectricTestRunner.class)
public class GetStartedSheetTest {
    /**
     * Serves as the session email, the profile id, and the team member's master_email.
     */
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        // The access test later replaces this admin value with employee.
        shared.setValue("admin", "admin");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void quickActionsOpenTheirScreens() throws Exception {
        // A null pay_flag is the case in which the sheet opens rather than the pay alert.
        profile(null);
        MainActivity home = home();

        // The openers alternate between logo and app_name, so both are shown to open the same
        // sheet. Each action is also checked for the extra it passes on: origin "new", source
        // "insert" and update "Add".
        Intent inspection = pick(home, R.id.logo, R.id.btn1);
        assertEquals("new", inspection.getStringExtra("origin"));
        open(NewInspectionActivity.class, inspection);

        Intent workOrder = pick(home, R.id.app_name, R.id.btn2);
        assertEquals("insert", workOrder.getStringExtra("source"));
        open(CreateWorkOrder.class, workOrder);

        Intent fuel = pick(home, R.id.logo, R.id.btn3);
        assertEquals("Add", fuel.getStringExtra("update"));
        open(FuelEntry.class, fuel);

        // For ll11 only the target class is checked; no extra is read.
        open(DemoActivity.class, pick(home, R.id.app_name, R.id.ll11));
    }

    @Test
    public void expiredTrialShowsThePayAlertInsteadOfTheSheet() throws Exception {
        // A pay_flag of "1" is the expired-trial case.
        profile("1");
        MainActivity home = home();
        home.findViewById(R.id.logo).performClick();
        ShadowLooper.idleMainLooper();

        // The sheet must not appear at all; the alert titled trial_expired must appear in its
        // place.
        assertNull(showing(d -> d instanceof SideSheetDialog));
        Dialog alert = showing(d -> {
            TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
            return title != null && home.getString(R.string.trial_expired).equals(title.getText().toString());
        });
        assertNotNull(alert);
        ((androidx.appcompat.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FlexiPlan.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void employeesSeeOnlyTheQuickActionsTheirAccessGrants() throws Exception {
        // A team member row for Ann under OWNER with user_access "1,8", placed in the server's
        // TEAM table.
        JsonObject member = new JsonObject();
        member.addProperty("id", "ann-row");
        member.addProperty("master_email", OWNER);
        member.addProperty("emailid", "ann@fleet.test");
        member.addProperty("name", "Ann");
        member.addProperty("user_access", "1,8");
        server.rows().put(BackendServer.TEAM, member);
        shared.setValue("admin", "employee");
        shared.setValue("userID", "ann@fleet.test");
        // The local access_area matches the server row, so the expected buttons are the same
        // whether or not the server answer has arrived before the sheet opens.
        shared.setValue("access_area", "1,8");
        profile(null);
        MainActivity home = home();
        home.findViewById(R.id.app_name).performClick();
        ShadowLooper.idleMainLooper();

        Dialog sheet = showing(d -> d instanceof SideSheetDialog);
        assertNotNull(sheet);
        // With access "1,8", btn1 and btn3 are expected to be visible and btn2 to be gone.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn2).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn3).getVisibility());
    }

    /** Home for the unpaid account, its subscribe offer (from the subscription answer) put off with "later". */
    private static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog[] offer = new Dialog[1];
        // Drains the main looper on each poll until a showing dialog contains old_price. The
        // one-element array carries the found dialog out of the lambda, because a lambda cannot
        // assign to a local variable.
        await(() -> {
            ShadowLooper.idleMainLooper();
            offer[0] = showing(d -> d.findViewById(R.id.old_price) != null);
            return offer[0] != null;
        });
        // Clicking btn_later must close the offer, so the tests then interact with home while no
        // offer is open.
        offer[0].findViewById(R.id.btn_later).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(offer[0].isShowing());
        return home;
    }

    /**
     * Returns the last matching showing dialog in ShadowDialog's list rather than the first, so
     * when the sheet has been opened several times the most recently recorded one is used; returns
     * null if nothing matches.
     */
    private static Dialog showing(Predicate<Dialog> which) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && which.test(d)) {
                found = d;
            }
        }
        return found;
    }


    /**
     * Fails the test if the sheet is not showing after the opener is clicked, or if the action
     * starts no activity; otherwise returns the started intent.
     */
    private static Intent pick(MainActivity home, int opener, int action) {
        home.findViewById(opener).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = showing(d -> d instanceof SideSheetDialog);
        assertNotNull(sheet);
        sheet.findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
        // Taking the intent also removes it from the recorded queue, so the next pick sees only
        // its own intent.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Builds the target activity with the very intent the sheet produced, so its extras reach the
     * screen. The activity must not be finishing after setup and one looper pass, which catches a
     * screen that rejects the intent by finishing.
     */
    private static void open(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(opened.isFinishing());
    }

    /**
     * Inserts a local profile for OWNER with default_type "1,2,3" and the given pay flag; tests
     * call it before building home.
     */
    private void profile(String payFlag) {
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setmId(OWNER);
        profile.setUser_email(OWNER);
        profile.setDefault_type("1,2,3");
        profile.setPay_flag(payFlag);
        new UserDB(context).insert(profile);
    }
}
