/*
 * Drives the account screen's contact actions under Robolectric. Before each test, a session is
 * seeded through SharedValue and a fresh BackendServer is started, then stopped after the test.
 * Each step clicks a view and follows the intent it started: Splash leads to MainActivity, then
 * Account, ContactUs and DemoSetup. The mail chooser and dial intents are checked, and the chat
 * button must start nothing and open no dialog. The demo form is then sent, and the parameters
 * recorded under the sales-alert path are compared with what was typed. A second test checks that
 * a blank field stops the request before anything reaches the server.
 */
package com.sylanex.hvi.account;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.helps_support.DemoSetup;
import com.sylanex.hvi.login.Splash;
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

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Contact us from the account screen: mail, dial, chat and a demo request sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * Session user, and the value the sales alert must carry as master_email.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * Request path whose recorded calls the tests read back.
     */
    private static final String SALES_ALERT = "notification/sales_alert.php";
    /**
     * JUnit builds a new test object for each method, so every test gets its own server and its
     * own call log.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * Seeds the values the app reads at launch; openAccount relies on Splash then starting
     * MainActivity directly.
     */
    @Before
    public void signIn() throws Exception {
        // Started before any screen is built, so every request made during the test is recorded.
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        shared.setBoolean("skipLogin", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mailDialChatAndRequestADemo() throws Exception {
        // On Account, the view ll10 is the entry that opens ContactUs.
        ContactUs contact = follow(openAccount(), R.id.ll10, ContactUs.class);

        contact.findViewById(R.id.email).performClick();
        // The email button starts a chooser; the actual SENDTO intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(contact).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@portal.example", mail.getDataString());

        contact.findViewById(R.id.contact).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the click just before it.
        Intent dial = Shadows.shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The scheme-specific part keeps the space between the country prefix and the number.
        assertEquals("+1 5550100199", dial.getData().getSchemeSpecificPart());

        // The dialog count is taken before the tap, so the check below proves chat opened no new
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        contact.findViewById(R.id.btn_chat).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(contact).getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Position 1 of the country-code spinner; the assertion on contact below expects its
        // prefix "+44", a space, and the typed number.
        DemoSetup demo = follow(contact, R.id.demoSetup, DemoSetup.class);
        ((Spinner) demo.findViewById(R.id.countrycode)).setSelection(1);
        // Lets the spinner's selection callback run before the fields are filled.
        ShadowLooper.idleMainLooper();
        type(demo, R.id.etname, "Ann Driver");
        type(demo, R.id.etEmail, "ann@fleet.test");
        type(demo, R.id.etCompany, "Fleet Co");
        type(demo, R.id.etcontact, "5550100");
        demo.findViewById(R.id.btsend).performClick();
        // The send finishes asynchronously, so the test polls until the thank-you dialog shows
        // before reading the server log.
        awaitIdling(() -> showingDialogTitled(context.getString(R.string.thankyou)) != null);

        // Exactly one call, so a repeated send would fail here.
        assertEquals(1, server.calls(SALES_ALERT).size());
        Map<String, String> sent = server.calls(SALES_ALERT).get(0).params;
        assertEquals(OWNER, sent.get("master_email"));
        // The typed name reaches the server with " - Need a demo of HVI" appended.
        assertEquals("Ann Driver - Need a demo of HVI", sent.get("name"));
        assertEquals("ann@fleet.test", sent.get("email"));
        assertEquals("Fleet Co", sent.get("company"));
        assertEquals("+44 5550100", sent.get("contact"));
        AlertDialog thanks = showingDialogTitled(context.getString(R.string.thankyou));
        // Accepting the thank-you dialog is what finishes DemoSetup.
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void demoRequestStopsAtTheFirstEmptyField() throws Exception {
        DemoSetup demo = Robolectric.buildActivity(DemoSetup.class).setup().get();
        type(demo, R.id.etname, "Ann Driver");
        type(demo, R.id.etEmail, "   ");
        demo.findViewById(R.id.btsend).performClick();
        ShadowLooper.idleMainLooper();
        // The email layout shows the required error while company, also empty, shows none, which
        // proves checking stopped at email.
        assertEquals(context.getString(R.string.required), ((TextInputLayout) demo.findViewById(R.id.ilemail)).getError());
        assertNull(((TextInputLayout) demo.findViewById(R.id.ilCompany)).getError());
        assertFalse(demo.isFinishing());
        // Gives any background request time to reach the server before asserting that none did.
        Thread.sleep(500);
        assertTrue(server.calls(SALES_ALERT).isEmpty());
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the intent Splash started to build MainActivity, then clears the intents queued during
     * start-up so follow sees only the one from nav3.
     */
    private Account openAccount() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent homeIntent = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup().get();
        ShadowLooper.idleMainLooper();
        putOffSubscribeOffer();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(home).clearNextStartedActivities();
        return follow(home, R.id.nav3, Account.class);
    }

    /**
     * Clicks, runs posted work, asserts that the next started intent targets the expected class,
     * then builds that activity from the same intent so its extras arrive; it fails with a
     * NullPointerException if nothing started.
     */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * ShadowDialog keeps dismissed dialogs too, so isShowing is checked; the title is read from
     * the AppCompat alertTitle view. Returns null when no showing AlertDialog has that title.
     */
    private static AlertDialog showingDialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                android.widget.TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                if (t != null && title.contentEquals(t.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }
}
