/*
 * Checks the home cards cardView1 to cardView3 as they are chosen in the customise dialog behind
 * the setting icon. Profiles inserted by profile carry default_type, a comma list of card numbers:
 * "1,3" is expected to show cards 1 and 3, and ",2" only card 2. An empty value is expected to
 * fall back to the access list saved from the server's subscription row. launch starts at Splash,
 * follows its intent to MainActivity through openHome, and puts off the subscribe offer; customise
 * opens the dialog that holds chk1 to chk3.
 */
package com.sylanex.hvi.home;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.login.Splash;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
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

/** Customising the home cards from the setting icon: saved in the profile, followed by the cards. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * Kept as a field because tests change admin and read hvi_account_access through it.
     */
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        // Together with the session values above, this lets Splash go straight on; openHome
        // asserts that Splash's next intent targets MainActivity.
        shared.setBoolean("skipLogin", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void chosenCardsAreSavedInTheProfileAndShownAgainAfterARestart() throws Exception {
        profile("1,2,3");
        MainActivity home = launch();
        AlertDialog dialog = customise(home);
        ((CheckBox) dialog.findViewById(R.id.chk2)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertCards(home, View.VISIBLE, View.GONE, View.VISIBLE);
        // The local profile is checked at once; the server copy may arrive later, so it is polled
        // on the next line.
        assertEquals("1,3", new UserDB(context).getUserProfileModel().getDefault_type());
        // Polls the first HVI_UserProfile row on the server until its default_type reads "1,3".
        awaitIdling(() -> "1,3".equals(server.rows().rows("HVI_UserProfile").get(0).get("default_type").getAsString()));
        // A fresh launch must show the same cards, which covers the saved choice surviving a
        // restart.
        assertCards(launch(), View.VISIBLE, View.GONE, View.VISIBLE);
    }

    @Test
    public void dialogOpensWithTheSavedChoiceAndCloseKeepsIt() throws Exception {
        // The leading comma leaves the first entry empty; only card 2 is expected to show.
        profile(",2");
        MainActivity home = launch();
        assertCards(home, View.GONE, View.VISIBLE, View.GONE);
        AlertDialog dialog = customise(home);
        assertFalse(((CheckBox) dialog.findViewById(R.id.chk1)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.chk2)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.chk3)).isChecked());

        ((CheckBox) dialog.findViewById(R.id.chk1)).setChecked(true);
        // The negative button discards the edit: chk1 was checked, yet the cards and the stored
        // ",2" stay as they were.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertCards(home, View.GONE, View.VISIBLE, View.GONE);
        assertEquals(",2", new UserDB(context).getUserProfileModel().getDefault_type());
    }

    @Test
    public void withoutAChoiceTheCardsFollowTheAccountsAccess() throws Exception {
        // An active subscription row for OWNER whose access is "1,3".
        JsonObject plan = new JsonObject();
        plan.addProperty("id", "sub-1");
        plan.addProperty("user", OWNER);
        plan.addProperty("status", "Active");
        plan.addProperty("access", "1,3");
        plan.addProperty("unit_count", "5");
        plan.addProperty("payload", "{}");
        plan.addProperty("plan_name", "Fleet");
        server.rows().put(BackendServer.SUBSCRIPTIONS, plan);
        // An empty default_type means there is no saved choice, so the cards should follow the
        // access list.
        profile("");
        // The first openHome only triggers the subscription fetch. The await waits until "1,3" is
        // saved as hvi_account_access, and a second openHome then reads it, so cards 1 and 3 show
        // and card 2 is gone.
        openHome();
        awaitIdling(() -> "1,3".equals(shared.getValue("hvi_account_access", null)));

        assertCards(openHome(), View.VISIBLE, View.GONE, View.VISIBLE);
    }

    @Test
    public void employeesHaveNoSettingIcon() throws Exception {
        shared.setValue("admin", "employee");
        profile("1,2,3");
        // For the employee role, the setting icon is expected to be gone, so the customise dialog
        // cannot be reached.
        assertEquals(View.GONE, launch().findViewById(R.id.setting).getVisibility());
    }

    /** The launcher with a signed-in session, followed to home; the unpaid account's subscribe offer put off. */
    private static MainActivity launch() throws InterruptedException {
        MainActivity activity = openHome();
        Dialog[] offer = new Dialog[1];
        // Polls until a showing dialog contains old_price; the array carries the found dialog out
        // of the lambda.
        awaitIdling(() -> {
            offer[0] = showingDialogWith(R.id.old_price);
            return offer[0] != null;
        });
        // Clicking btn_later must close the offer before the test continues.
        offer[0].findViewById(R.id.btn_later).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(offer[0].isShowing());
        return activity;
    }

    /** The launcher with a signed-in session, followed to home, without waiting for the subscription answer. */
    private static MainActivity openHome() {
        // Splash is built only to obtain its next intent; MainActivity is then built with that
        // same intent, so any extras Splash set reach home.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Drains posted work so the views reflect the state after startup.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AlertDialog customise(MainActivity home) {
        home.findViewById(R.id.setting).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by its chk1 checkbox; it must be an appcompat AlertDialog so that
        // tests can use getButton.
        Dialog dialog = showingDialogWith(R.id.chk1);
        assertTrue("no customise dialog", dialog instanceof AlertDialog);
        return (AlertDialog) dialog;
    }

    /**
     * Returns the first showing dialog that contains the view, or null.
     */
    private static Dialog showingDialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Inserts a local profile for OWNER with the given default_type; no pay flag is set.
     */
    private void profile(String defaultType) {
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setmId(OWNER);
        profile.setUser_email(OWNER);
        profile.setDefault_type(defaultType);
        new UserDB(context).insert(profile);
    }

    /**
     * The arguments follow cardView1, cardView2 and cardView3 in that order.
     */
    private static void assertCards(MainActivity home, int inspections, int workOrders, int fuel) {
        assertEquals(inspections, home.findViewById(R.id.cardView1).getVisibility());
        assertEquals(workOrders, home.findViewById(R.id.cardView2).getVisibility());
        assertEquals(fuel, home.findViewById(R.id.cardView3).getVisibility());
    }
}
