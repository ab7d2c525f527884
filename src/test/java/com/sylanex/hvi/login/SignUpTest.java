/*
 * Walks the e-mail sign-up through Splash, SignupActivity_Signup1, ChipsActivity_Signup2 and
 * ContactNumber_Signup3 under Robolectric. Each step is built from the Intent the previous step
 * started, so extras such as source, email and password carry forward. The main test checks what
 * finishing leaves behind: the BackendServer LOGINS and INDEX rows, the local vehicle, setting,
 * profile and checklist databases, and a later Splash that goes straight to home. The other tests
 * trigger each step's validation and read the refusal from the newest dialog. The static helpers
 * for typing, filling the contact step, passing the chips step and polling are reused by LoginTest
 * and TeamLoginTest.
 */
package com.sylanex.hvi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.userprofile.HVI_UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.backend.BackendServer;

/** Sign-up with e-mail: Splash, the three sign-up steps, the backend's account and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * A new instance per test method gives every test its own server. Tests that need backend
     * calls start it themselves.
     */
    private final BackendServer server = new BackendServer();

    @After
    public void stopServer() {
        // Runs after every test, including the ones that never called start.
        server.stop();
    }

    @Test
    public void emailSignUpReachesHomeStoresTheNewAccountAndSkipsLoginNextTime() throws Exception {
        server.start();
        String email = "new.owner@fleet.test";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.btn_continue).performClick();
        Intent toSignUp = Shadows.shadowOf(splash).getNextStartedActivity();
        // Splash's continue button marks the next screen as sign-up through the "source" extra.
        assertEquals("sign_up", toSignUp.getStringExtra("source"));

        Activity step1 = Robolectric.buildActivity(SignupActivity_Signup1.class, toSignUp).setup().get();
        type(step1, R.id.name, "Dana Fleet");
        // Typed in mixed case. The account row is read back at the lower-case address, so the
        // address is lower-cased before it is stored.
        type(step1, R.id.email, "New.Owner@fleet.test");
        type(step1, R.id.password, "secret77");
        step1.findViewById(R.id.btn_email_signup).performClick();
        // Lets step 1 validate and start the chips step before the started Intent is read.
        ShadowLooper.idleMainLooper();
        Intent toChips = Shadows.shadowOf(step1).getNextStartedActivity();
        assertEquals(ChipsActivity_Signup2.class.getName(), toChips.getComponent().getClassName());

        Activity contact = contactStep(toChips);
        fillContact(contact, "Dana Haulage", "555123456");
        contact.findViewById(R.id.btn1).performClick();
        // The contact step finishes through backend calls, so the home Intent is polled for
        // instead of read at once.
        Intent toHome = await(() -> Shadows.shadowOf(contact).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());

        JsonObject login = server.rows().get(BackendServer.LOGINS, email);
        assertEquals("secret77", login.get("password").getAsString());
        assertEquals("Email Android", login.get("sign_up_source").getAsString());
        // Sign-up seeds the local data: one sample vehicle named by R.string.sample_name and the
        // "HVI" report prefix.
        assertEquals(contact.getString(R.string.sample_name), new VehicleDB(contact).getVehicleList().get(0).getVehicleName());
        assertEquals("HVI", new SettingDB(contact).getSettingModel().getReport_prefix());
        HVI_UserProfile profile = new UserDB(contact).getUserProfileModel();
        // The profile combines step 1's name with the contact step's company and phone.
        // looking_for "1" comes from the ticked chk1 box.
        assertEquals("Dana Fleet", profile.getInspector_name());
        assertEquals("Dana Haulage", profile.getCompany_name());
        assertEquals("555123456", profile.getContact());
        assertEquals("1", profile.getLooking_for());
        // Exactly one checklist is recorded as downloaded for the new account.
        assertEquals(Collections.singletonList("JRS42F0BCA3-0081-40FB-9101-6813B14970E3"),
                new ChecklistDB_Master(contact).getDownloadedChecklistMid());

        // The INDEX row can arrive after home has been started, so it has its own wait.
        await(() -> server.rows().get(BackendServer.INDEX, email));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        // Home stays open for the new session.
        assertFalse(home.isFinishing());
        // A fresh Splash now forwards straight to MainActivity instead of showing its continue
        // button.
        Splash nextStart = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(nextStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpStepRefusesAShortPasswordAndAnEmailThatHasAnAccount() throws Exception {
        // Pre-registers the address, so the second attempt reaches the existing-account check.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@fleet.test", "secret77");
        Activity step1 = Robolectric.buildActivity(SignupActivity_Signup1.class,
                new Intent().putExtra("source", "sign_up")).setup().get();
        type(step1, R.id.name, "Tom Taken");
        type(step1, R.id.email, "taken@fleet.test");
        // Five characters fail the length check. "123456" below passes it, so the next refusal
        // comes from the existing-account check.
        type(step1, R.id.password, "12345");
        step1.findViewById(R.id.btn_email_signup).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(step1.getString(R.string.passwordval), LoginTest.latestMessage());

        type(step1, R.id.password, "123456");
        step1.findViewById(R.id.btn_email_signup).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(step1.getString(R.string.email_exist), LoginTest.latestMessage());
        // Neither refusal advances to the chips step.
        assertNull(Shadows.shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void chipsStepAsksForTheFirstUnansweredQuestion() {
        // Only chip_grp1 is answered. The refusal names the role question, so the groups are
        // checked in order and the first gap is reported.
        Activity chips = Robolectric.buildActivity(ChipsActivity_Signup2.class,
                new Intent().putExtra("source", "Email")).setup().get();
        ((ChipGroup) chips.findViewById(R.id.chip_grp1)).getChildAt(0).performClick();
        chips.findViewById(R.id.btn1).performClick();
        assertEquals(chips.getString(R.string.what_is_your_role_at_the_company), LoginTest.latestMessage());
        assertNull(Shadows.shadowOf(chips).getNextStartedActivity());
    }

    @Test
    public void contactStepRefusesNoChoiceNoCompanyNoPhoneAndAPhoneUnderEightCharacters() throws Exception {
        // Started so that any insertLogin1 call the contact step made would be recorded and caught
        // by the final assertion.
        server.start();
        Activity contact = Robolectric.buildActivity(ContactNumber_Signup3.class,
                new Intent().putExtra("source", "Email").putExtra("email", "short@fleet.test")
                        .putExtra("password", "secret77")).setup().get();
        // Each row holds the chk1 state (empty means unticked), the company, the phone and the
        // expected message. Each row breaks exactly one rule, and the expected messages give the
        // order: looking-for choice, then company, then empty phone, then length.
        String[][] refusals = {
                {"", "Acme", "12345678", contact.getString(R.string.please_select_looking_for)},
                {"1", "", "12345678", "Enter " + contact.getString(R.string.company_name)},
                {"1", "Acme", "", contact.getString(R.string.enter_contact_number)},
                {"1", "Acme", "1234567", contact.getString(R.string.invalid_contact_number)},
        };
        for (String[] r : refusals) {
            ((CheckBox) contact.findViewById(R.id.chk1)).setChecked(!r[0].isEmpty());
            type(contact, R.id.et2, r[1]);
            type(contact, R.id.et1, r[2]);
            contact.findViewById(R.id.btn1).performClick();
            assertEquals(r[3], LoginTest.latestMessage());
        }
        // Gives any late backend call half a second, plus a looper drain, to be recorded before
        // the assertion.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(server.calls("insertLogin1").isEmpty());
        assertNull(Shadows.shadowOf(contact).getNextStartedActivity());
    }

    /**
     * The company goes in et2 and the phone in et1. Ticking chk1 satisfies the looking-for check,
     * the first one the contact step applies.
     */
    static void fillContact(Activity contact, String company, String phone) {
        type(contact, R.id.et2, company);
        type(contact, R.id.et1, phone);
        ((CheckBox) contact.findViewById(R.id.chk1)).setChecked(true);
    }

    /**
     * Answers the first chip of each of the three groups, the minimum the chips step's validation
     * accepts. It then builds the contact step from the started Intent, so the earlier extras
     * reach it.
     */
    static Activity contactStep(Intent toChips) {
        Activity chips = Robolectric.buildActivity(ChipsActivity_Signup2.class, toChips).setup().get();
        for (int group : new int[]{R.id.chip_grp1, R.id.chip_grp2, R.id.chip_grp3}) {
            ((ChipGroup) chips.findViewById(group)).getChildAt(0).performClick();
        }
        chips.findViewById(R.id.btn1).performClick();
        Intent toContact = Shadows.shadowOf(chips).getNextStartedActivity();
        return Robolectric.buildActivity(ContactNumber_Signup3.class, toContact).setup().get();
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Calls the supplier until it returns non-null, idling the main looper and sleeping 100 ms
     * between tries, and fails with "timed out" after 15 seconds. A Boolean false is non-null and
     * would end the wait, so callers map "not ready" to null.
     */
    static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T v;
        while ((v = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return v;
    }
}
