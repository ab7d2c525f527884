/*
 * Robolectric tests for integration requests. The Integration list opens IntegrationView with a
 * "source" extra per card, and IntegrationView shows the matching section. A request dialog checks
 * its three fields. Once all are valid, it starts a mail intent, marks the local profile "Yes",
 * and the backend profile row is marked later. Before each test the backend starts, the user is
 * signed in, and a local profile is inserted with no integration value.
 */
package com.sylanex.hvi.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.UserDB;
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

import standin.backend.BackendServer;

/** Integration: each kind opens its section, a filled request is sent by mail and marks the profile. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * The profile id is the user's email, and integration is left unset, so tests can assert it
     * stays null.
     */
    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", OWNER);
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setmId(OWNER);
        profile.setUser_email(OWNER);
        new UserDB(context).insert(profile);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sentRequestGoesByMailAndMarksTheProfile() throws Exception {
        // Card 2 must start IntegrationView with source "2" and make section 2 visible.
        IntegrationView view = open(R.id.card2, "2", R.id.section2);
        view.findViewById(R.id.gps1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.vehiclecount, "12");
        type(dialog, R.id.email, "fleet@company.test");
        type(dialog, R.id.contact, "5551234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The request goes out as an ACTION_SENDTO mail intent whose body names Geotab and repeats
        // the vehicle count, email and contact entered.
        Intent mail = Shadows.shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Geotab") && body.contains("12") && body.contains("fleet@company.test") && body.contains("5551234"));
        assertTrue(!dialog.isShowing());
        // The local profile is marked as soon as the request is sent, while the backend update
        // arrives later.
        assertEquals("Yes", new UserDB(context).getUserProfileModel().getIntegration());
        // Polls for up to 15 seconds, running main-looper tasks every 100 ms, until the backend
        // profile row shows the mark.
        long end = System.currentTimeMillis() + 15000;
        while (!marked() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("profile not marked on the backend", marked());
    }

    @Test
    public void withNoMailAppTheRequestStaysOpenAndTheProfileUnmarked() {
        IntegrationView view = open(R.id.card2, "2", R.id.section2);
        // With activity checking on, startActivity throws when nothing resolves the intent, which
        // stands for having no mail app; the dialog then stays open and the profile stays
        // unmarked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view.findViewById(R.id.gps1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.vehiclecount, "12");
        type(dialog, R.id.email, "fleet@company.test");
        type(dialog, R.id.contact, "5551234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNull(new UserDB(context).getUserProfileModel().getIntegration());
    }

    @Test
    public void eachKindShowsItsOwnSection() {
        open(R.id.card1, "1", R.id.section1);
        open(R.id.card3, "3", R.id.section3);
    }

    /**
     * Errors appear one field at a time: all empty flags til1, a malformed email flags til2, and a
     * contact of only spaces flags til3, so blank text counts as missing.
     */
    @Test
    public void incompleteOrInvalidRequestStaysOpenAndSendsNothing() {
        IntegrationView view = open(R.id.card3, "3", R.id.section3);
        view.findViewById(R.id.fuel1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til1)).getError().toString());

        type(dialog, R.id.vehiclecount, "3");
        type(dialog, R.id.email, "not-an-email");
        type(dialog, R.id.contact, "5551234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.email_invalid), ((TextInputLayout) dialog.findViewById(R.id.til2)).getError().toString());

        type(dialog, R.id.email, "fleet@company.test");
        type(dialog, R.id.contact, "  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til3)).getError().toString());

        assertTrue(dialog.isShowing());
        assertNull(Shadows.shadowOf(view).getNextStartedActivity());
        assertNull(new UserDB(context).getUserProfileModel().getIntegration());
    }

    /**
     * Clicks a card, checks the started screen and its source extra, then builds that screen and
     * checks the given section is visible.
     */
    private IntegrationView open(int card, String source, int section) {
        Integration list = Robolectric.buildActivity(Integration.class).setup().get();
        list.findViewById(card).performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(IntegrationView.class.getName(), next.getComponent().getClassName());
        assertEquals(source, next.getStringExtra("source"));
        IntegrationView view = Robolectric.buildActivity(IntegrationView.class, next).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(section).getVisibility());
        return view;
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Only the first stored profile row is checked; its integration value is a JSON string, so its
     * text form includes the quotes, and a missing property reads as "null".
     */
    private boolean marked() {
        return !server.rows().rows("HVI_UserProfile").isEmpty()
                && "\"Yes\"".equals(String.valueOf(server.rows().rows("HVI_UserProfile").get(0).get("integration")));
    }
}
