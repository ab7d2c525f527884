/*
 * Drives the Google sign-up, the Google sign-in and the admin's e-mail login under Robolectric
 * against a local BackendServer. Each test starts the server before it runs and stops it after.
 * Whether an account is new, known or blocked depends only on the LOGINS rows seeded before the
 * screen opens. signInWithGoogle answers the screen's pending activity-for-result request with a
 * built account. Each test then follows the started Intents, waiting with await for steps that
 * finish asynchronously. It checks the backend row and the SharedValue keys userEmail, admin and
 * skipLogin. latestMessage reads the newest showing dialog and is also used by SignUpTest.
 */
package com.sylanex.hvi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;


import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.function.Supplier;

import standin.backend.BackendServer;

/** Google sign-up / sign-in and the admin's e-mail login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit builds a new LoginTest for every test method, so each test gets its own server and
     * LOGINS rows seeded in one test never reach another.
     */
    private final BackendServer server = new BackendServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newGoogleUserGoesThroughTheSignUpStepsToHome() throws Exception {
        // Splash's continue button starts the sign-up step. Building the step from that exact
        // Intent keeps its extras, so the step opens in sign-up mode.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.btn_continue).performClick();
        Activity signUp = Robolectric.buildActivity(SignupActivity_Signup1.class,
                Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        // The name and e-mail go into the claims of the account's id token as well as into the
        // account itself.
        signInWithGoogle(signUp, "g.new@fleet.test", "Gil New");

        // Polls for up to 15 seconds, idling the main looper, until the sign-up step has started
        // its next activity.
        Intent toChips = await(() -> Shadows.shadowOf(signUp).getNextStartedActivity());
        assertEquals(ChipsActivity_Signup2.class.getName(), toChips.getComponent().getClassName());
        // The chips step is told the account came from Google and receives the Google display
        // name.
        assertEquals("Google", toChips.getStringExtra("source"));
        assertEquals("Gil New", toChips.getStringExtra("name"));
        // contactStep answers the first chip of each question group, so the chips step passes and
        // opens the contact step.
        Activity contact = SignUpTest.contactStep(toChips);
        SignUpTest.fillContact(contact, "Gil Transport", "0612345678");
        contact.findViewById(R.id.btn1).performClick();

        Intent toHome = await(() -> Shadows.shadowOf(contact).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // The account row is looked up by the e-mail it was created with.
        JsonObject account = server.rows().get(BackendServer.LOGINS, "g.new@fleet.test");
        assertEquals("Google Android", account.get("sign_up_source").getAsString());
        assertFalse("a generated password is not a six-digit number",
                account.get("password").getAsString().matches("\\d{6}"));
        // The signed-up e-mail is kept on the device as userEmail once the contact step finishes.
        assertEquals("g.new@fleet.test", new SharedValue(contact).getValue("userEmail", null));
    }

    @Test
    public void knownGoogleUserReachesHomeSignedInAsAdmin() throws Exception {
        // With an unblocked row already present, the same Google button signs in rather than
        // starting sign-up.
        server.rows().put(BackendServer.LOGINS, login("g.known@fleet.test", "No"));
        Activity login = loginScreen();
        signInWithGoogle(login, "g.known@fleet.test", "Kim Known");

        Intent toHome = await(() -> Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        SharedValue shared = new SharedValue(login);
        assertEquals("g.known@fleet.test", shared.getValue("userEmail", null));
        assertEquals("admin", shared.getValue("admin", null));
        assertTrue(shared.getBoolean("skipLogin", false));
        // Home is built from the started Intent. It must stay open with the stored session values
        // rather than finish straight away.
        assertFalse(Robolectric.buildActivity(MainActivity.class, toHome).setup().get().isFinishing());
    }

    @Test
    public void blockedGoogleUserSeesTheBlockDialogAndStaysSignedOut() throws Exception {
        server.rows().put(BackendServer.LOGINS, login("g.blocked@fleet.test", "Yes"));
        Activity login = loginScreen();
        signInWithGoogle(login, "g.blocked@fleet.test", "Bo Blocked");

        String blockedMessage = login.getString(R.string.you_are_blocked_contact);
        // The supplier yields null until the blocked text is in the newest showing dialog, because
        // await only stops on a non-null value.
        await(() -> blockedMessage.equals(latestMessage()) ? true : null);
        // A blocked account starts no activity and leaves no session values behind.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(new SharedValue(login).getValue("userEmail", null));
        assertFalse(new SharedValue(login).getBoolean("skipLogin", false));
    }

    @Test
    public void adminEmailLoginReachesHomeAndAWrongPasswordIsRefused() throws Exception {
        // Registers the credentials with FirebaseAuth, so that only "right-pass" can sign in for
        // this address.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("boss@fleet.test", "right-pass");
        server.rows().put(BackendServer.LOGINS, login("boss@fleet.test", "No"));

        Activity login = loginScreen();
        SignUpTest.type(login, R.id.email, "Boss@Fleet.test");
        SignUpTest.type(login, R.id.password, "wrong-pass");
        login.findViewById(R.id.btn_email_login).performClick();
        // Runs the queued main-thread work, so the refusal dialog is up before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.please_check_youremail), latestMessage());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        // The wrong password is refused before the screen asks the backend for the login row.
        assertTrue(server.calls("getLoginByEmail").isEmpty());

        SignUpTest.type(login, R.id.password, "right-pass");
        login.findViewById(R.id.btn_email_login).performClick();
        Intent toHome = await(() -> Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        SharedValue shared = new SharedValue(login);
        assertEquals("boss@fleet.test", shared.getValue("userEmail", null));
        assertEquals("admin", shared.getValue("admin", null));
        assertTrue(shared.getBoolean("skipLogin", false));
        assertFalse(Robolectric.buildActivity(MainActivity.class, toHome).setup().get().isFinishing());
    }

    /** VideoLogin's Login button: the sign-up screen in login mode. */
    private static Activity loginScreen() {
        // VideoLogin's Login button leads to the same SignupActivity_Signup1 class used for
        // sign-up. The "source" extra set to "login" is what distinguishes the two modes.
        Activity video = Robolectric.buildActivity(VideoLogin.class).setup().get();
        video.findViewById(R.id.btn_login).performClick();
        Intent toLogin = Shadows.shadowOf(video).getNextStartedActivity();
        assertEquals("login", toLogin.getStringExtra("source"));
        return Robolectric.buildActivity(SignupActivity_Signup1.class, toLogin).setup().get();
    }

    /** Clicks the Google button and hands back what GoogleSignIn returns for a signed-in account. */
    private static void signInWithGoogle(Activity screen, String email, String name) {
        // Tapping the Google button starts an activity for result. The recorded request's code and
        // Intent are needed later to deliver the answer to the right request.
        screen.findViewById(R.id.btn_google).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9002, request.requestCode);
        // Pops the same launch from the plain started-activity queue, so a test's later
        // getNextStartedActivity returns what follows the sign-in, not the sign-in request itself.
        Shadows.shadowOf(screen).getNextStartedActivity();
        String claims = "{\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        String idToken = "eyJhbGciOiJSUzI1NiJ9."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        // Builds the signed-in account through GoogleSignInAccount.zaa with the token, e-mail and
        // display name.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234", idToken, email, name, null, null,
                null, Long.MAX_VALUE / 1000, "1234", new HashSet<>());
        // The account and a success status travel as extras of the result Intent that the screen's
        // onActivityResult receives.
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers RESULT_OK for the recorded request, then idles the looper so the screen's
        // reaction runs before the caller checks anything.
        Shadows.shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a LOGINS row keyed by the e-mail, with blocked set to "Yes" or "No" as the tests
     * need.
     */
    private static JsonObject login(String email, String blocked) {
        JsonObject row = new JsonObject();
        row.addProperty("id", email);
        row.addProperty("email", email);
        row.addProperty("blocked", blocked);
        return row;
    }

    /**
     * Returns null when no dialog exists or the latest one is closed, so pollers can treat "no
     * message yet" as not ready.
     */
    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Shares SignUpTest's 15-second polling loop.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        return SignUpTest.await(value);
    }
}
