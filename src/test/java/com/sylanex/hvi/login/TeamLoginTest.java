/*
 * Covers employee login. The admin adds a member through AddTeamMember, the shared values are
 * cleared to stand for the member's own phone, and the member logs in from VideoLogin's team
 * button through TeamLogin. Each test starts the BackendServer with an unblocked LOGINS row for
 * ADMIN. The server's TEAM and PROFILES rows and its recorded calls show what the app sent.
 * Boolean conditions are polled with com.sylanex.hvi.Await.await, and SignUpTest.await is used
 * where a value must come back. The checks cover the saved session, which home buttons the chosen
 * access areas leave visible, refusals for a blocked member or a blocked admin, form validation,
 * and the referral codes shown on the account screen.
 */
package com.sylanex.hvi.login;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.account.Account;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.team_managemant.AddTeamMember;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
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

/** Employee login: a member the admin added signs in from the entry screen's team button. */
@RunWith(RobolectricTestRunner.class)
public class TeamLoginTest {
    /**
     * A member's session stores this admin address as userEmail, not anything of the member's own.
     */
    private static final String ADMIN = "boss@fleet.test";
    private final BackendServer server = new BackendServer();
    /**
     * The application context. SharedValue and the databases opened here hold the same data the
     * activities read and write.
     */
    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.start();
        JsonObject login = new JsonObject();
        login.addProperty("id", ADMIN);
        login.addProperty("email", ADMIN);
        login.addProperty("blocked", "No");
        // Every test starts with the admin present and unblocked, which a member's login requires.
        server.rows().put(BackendServer.LOGINS, login);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void memberAddedByTheAdminLogsInAndSeesOnlyTheirAreas() throws Exception {
        // Picker positions 0 and 10 are the entries ticked in AddTeamMember's area dialog.
        addMember("Dana Driver", "dana.driver", "secret77", 0, 10); // Inspection (1), Fuel (8)
        SharedValue shared = new SharedValue(context);
        // Clearing also removes the admin values that addMember wrote, so every value found after
        // login was written by TeamLogin.
        shared.clear(); // the member's own phone

        MainActivity home = logIn("dana.driver", "secret77");

        assertEquals(ADMIN, shared.getValue("userEmail", null));
        assertEquals("employee", shared.getValue("admin", null));
        // Areas are saved comma-joined, here from picker positions 0 and 10.
        assertEquals("1,8", shared.getValue("access_area", null));
        // Only the buttons for the two granted areas stay visible. Every other home entry checked
        // below is GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_insp1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_fuel1).getVisibility());
        for (int id : new int[]{R.id.cardView0, R.id.btn_insp2, R.id.btn_insp3, R.id.cardView2, R.id.btn_fuel2}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void blockedMemberOrMemberOfABlockedAdminIsRefused() throws Exception {
        // A single area, picker position 0.
        addMember("Blake Blocked", "blake.b", "secret77", 0);
        TeamDB team = new TeamDB(context);
        HVI_AccessControl member = team.getTeamModelByUserID("blake.b");
        // Saving through TeamDB also updates the backend TEAM row. The wait below makes sure the
        // server reports "Yes" before the login checks it.
        member.setUser_block("Yes");
        team.update(member);
        await(() -> "Yes".equals(server.rows().rows(BackendServer.TEAM).get(0).get("user_block").getAsString()));
        SharedValue shared = new SharedValue(context);
        shared.clear();

        TeamLogin login = submit("blake.b", "secret77");
        // The member block is refused with R.string.you_are_blocked, and no userEmail is saved.
        AlertDialog refused = awaitDialog(login.getString(R.string.you_are_blocked));
        assertNull(shared.getValue("userEmail", null));
        // The dialog's negative button finishes TeamLogin.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());

        // Unblocks the member and waits until the server agrees, so the next refusal can only come
        // from the admin's row.
        member.setUser_block("No");
        team.update(member);
        await(() -> "No".equals(server.rows().rows(BackendServer.TEAM).get(0).get("user_block").getAsString()));
        // Replaces the admin's LOGINS row with one marked blocked. A member of a blocked admin
        // gets the contact message instead.
        JsonObject blockedAdmin = new JsonObject();
        blockedAdmin.addProperty("id", ADMIN);
        blockedAdmin.addProperty("blocked", "Yes");
        server.rows().put(BackendServer.LOGINS, blockedAdmin);
        TeamLogin again = submit("blake.b", "secret77");
        awaitDialog(again.getString(R.string.you_are_blocked_contact));
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
        assertFalse(shared.getBoolean("skipLogin", false));
    }

    @Test
    public void unknownCredentialsOrAnIncompleteFormAreRefused() throws Exception {
        // An empty user id is flagged on til2 with R.string.required.
        TeamLogin login = submit("", "secret77");
        assertEquals(login.getString(R.string.required), ((TextInputLayout) login.findViewById(R.id.til2)).getError());
        ((TextView) login.findViewById(R.id.email)).setText("dana.driver");
        ((TextView) login.findViewById(R.id.password)).setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        awaitDialog(login.getString(R.string.passwordval));
        assertTrue(server.calls("getEmployeenew").isEmpty());

        ((TextView) login.findViewById(R.id.password)).setText("not-their-pass");
        login.findViewById(R.id.btn_login).performClick();
        awaitDialog(login.getString(R.string.please_check_email));
        assertEquals("dana.driver", server.calls("getEmployeenew").get(0).params.get("user_name"));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(new SharedValue(context).getValue("userEmail", null));
    }

    @Test
    public void aNewAdminAndANewMemberEachSeeTheirReferralCode() throws Exception {
        // The admin signs up exactly as in SignUpTest, so that a fresh profile code gets
        // generated.
        Activity step1 = Robolectric.buildActivity(SignupActivity_Signup1.class,
                new Intent().putExtra("source", "sign_up")).setup().get();
        SignUpTest.type(step1, R.id.name, "Ann Owner");
        SignUpTest.type(step1, R.id.email, "ann@fleet.test");
        SignUpTest.type(step1, R.id.password, "secret77");
        step1.findViewById(R.id.btn_email_signup).performClick();
        ShadowLooper.idleMainLooper();
        Activity contact = SignUpTest.contactStep(Shadows.shadowOf(step1).getNextStartedActivity());
        SignUpTest.fillContact(contact, "Ann Haulage", "555123456");
        contact.findViewById(R.id.btn1).performClick();
        Intent toHome = SignUpTest.await(() -> Shadows.shadowOf(contact).getNextStartedActivity());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        // Polls the local profile until a code has been stored, then requires the backend's
        // PROFILES row to hold the same code.
        String adminCode = SignUpTest.await(() -> new UserDB(context).getUserProfileModel().getCode());
        assertEquals(adminCode, server.rows().rows(BackendServer.PROFILES).get(0).get("code").getAsString());
        assertReferralCode(home, adminCode);

        addMember("Dana Driver", "dana.driver", "secret77", 0);
        // The member's code comes from the TEAM row the admin's insert created, and must differ
        // from the admin's.
        String memberCode = server.rows().rows(BackendServer.TEAM).get(0).get("code").getAsString();
        assertNotEquals(adminCode, memberCode);
        // Switches to the member's own phone before logging in.
        new SharedValue(context).clear();
        MainActivity memberHome = logIn("dana.driver", "secret77");
        // Waits until the member's local TeamDB copy has picked up the backend code before the
        // account screen reads it.
        await(() -> memberCode.equals(new TeamDB(context).getTeamModelByUserID("dana.driver").getCode()));
        assertReferralCode(memberHome, memberCode);
    }

    /**
     * Writes the admin session so AddTeamMember opens in insert mode for ADMIN. It fills name,
     * user id and password, ticks each given area by its list position, confirms the picker,
     * inserts, and closes the follow-up dialog with its negative button. It then waits until the
     * server holds exactly one TEAM row, so it fits only the first member added in a test.
     */
    private void addMember(String name, String userId, String password, int... areas) throws Exception {
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        AddTeamMember screen = Robolectric.buildActivity(AddTeamMember.class,
                new Intent(context, AddTeamMember.class).putExtra("source", "insert")).setup().get();
        ((TextView) screen.findViewById(R.id.et1)).setText(name);
        ((TextView) screen.findViewById(R.id.et2)).setText(userId);
        ((TextView) screen.findViewById(R.id.et3)).setText(password);
        screen.findViewById(R.id.area_select).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.getListView();
        for (int area : areas) {
            // Position and id are both the area index. Each call toggles that entry of the
            // picker's list, so passing an index twice would untick it.
            list.performItemClick(null, area, area);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        await(() -> server.rows().rows(BackendServer.TEAM).size() == 1);
    }

    /** From the entry screen's team button: types the credentials into TeamLogin and taps login. */
    private TeamLogin submit(String userId, String password) {
        // A fresh VideoLogin on every call, so repeated submits in one test each open their own
        // TeamLogin.
        VideoLogin entry = Robolectric.buildActivity(VideoLogin.class).setup().get();
        entry.findViewById(R.id.btn_team).performClick();
        Intent next = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(TeamLogin.class.getName(), next.getComponent().getClassName());
        TeamLogin login = Robolectric.buildActivity(TeamLogin.class, next).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(userId);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * The one-element array lets the polling lambda hand back the Intent it found. Each poll idles
     * the looper first, so TeamLogin's callbacks have run.
     */
    private MainActivity logIn(String userId, String password) throws Exception {
        TeamLogin login = submit(userId, password);
        Intent[] home = new Intent[1];
        await(() -> {
            ShadowLooper.idleMainLooper();
            home[0] = Shadows.shadowOf(login).getNextStartedActivity();
            return home[0] != null;
        });
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        // Home's login checks reach the backend as getBlockedAndAssignedUser. After that call has
        // been recorded, one more idle applies the reply before the caller reads any views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return !server.calls("getBlockedAndAssignedUser").isEmpty();
        });
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Home's account button, then its referral entry: the dialog and the shared text carry the code. */
    private static void assertReferralCode(MainActivity home, String code) {
        // Drops the Intents home started earlier, so the next one read is the Account screen.
        Shadows.shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.nav3).performClick();
        ShadowLooper.idleMainLooper();
        Account account = Robolectric.buildActivity(Account.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.ll9).performClick();
        ShadowLooper.idleMainLooper();
        Dialog refer = null;
        // Several dialogs may have been shown. The referral dialog is taken to be the last showing
        // one that has both tv1 and btn.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv1) != null && d.findViewById(R.id.btn) != null) {
                refer = d;
            }
        }
        assertEquals(code, ((TextView) refer.findViewById(R.id.tv1)).getText().toString());
        refer.findViewById(R.id.btn).performClick();
        // The share button starts a chooser, and the send Intent it carries is read from
        // Intent.EXTRA_INTENT.
        Intent send = Shadows.shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must contain "my code " followed by the code and a hyphen, e.g. "my code
        // ABC-" for a code ABC.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("my code " + code + "-"));
    }

    /**
     * Searches every shown dialog, not only the latest, because the refusal may sit under another
     * dialog. The array carries the match out of the lambda.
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
}
