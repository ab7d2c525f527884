/*
 * Robolectric tests of the account screen, reached the way a user gets there: splash, home, the
 * subscribe offer put off, then the bottom-bar item. Each test starts a local BackendServer, signs
 * in an owner through SharedValue keys and a Firebase user, and stores a profile row in UserDB
 * before any screen is built. follow clicks a view, asserts which activity the click started and
 * builds it with that intent, so each step both checks navigation and yields the next screen to
 * drive. Results are checked in the local databases, in SharedValue, and in the rows the server
 * received.
 */
package com.sylanex.hvi.account;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.hvi.BuildConfig;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.login.Splash;
import com.sylanex.hvi.login.VideoLogin;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.userprofile.UserProfile;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The account screen from home's bottom bar: profile, customization, about, referral, language, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The same address serves as email, user id and the profile row's id.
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
        shared.setValue("userID", OWNER);
        // admin is "admin" here; two later tests overwrite it with "employee" or "owner" before
        // calling openAccount, since the account screen reads the role when it is built.
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        shared.setBoolean("skipLogin", true);
        // Creates the Firebase user that the logout test expects cleared and the cancel test
        // expects kept.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(OWNER, "secret1");
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setmId(OWNER);
        profile.setUser_email(OWNER);
        // The referral code is checked later in the share dialog and must survive the profile save
        // unchanged.
        profile.setCode("REF123");
        profile.setInspector_name("Old Name");
        profile.setCompany_name("Old Co");
        new UserDB(context).insert(profile);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ownerEditsProfileCustomizesSharesChangesLanguageAndLogsOut() throws Exception {
        Account account = openAccount();
        assertEquals(OWNER, ((TextView) account.findViewById(R.id.user_email)).getText().toString());

        // profile
        UserProfile profile = follow(account, R.id.tv_edit, UserProfile.class);
        // The edit screen loads the stored name, so "Old Name" shows the profile row from signIn
        // was read.
        assertEquals("Old Name", text(profile, R.id.et_name));
        ((EditText) profile.findViewById(R.id.et_name)).setText("Ann Driver");
        ((EditText) profile.findViewById(R.id.et_company)).setText("Fleet Co");
        ((EditText) profile.findViewById(R.id.et_contact)).setText("5550100");
        profile.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // Saving opens a confirmation dialog; its positive button is what finishes the profile
        // screen.
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(profile.isFinishing());
        HVI_UserProfile stored = new UserDB(context).getUserProfileModel();
        // The edited fields change in UserDB while the code, not shown on the form, keeps REF123.
        assertEquals("Ann Driver", stored.getInspector_name());
        assertEquals("Fleet Co", stored.getCompany_name());
        assertEquals("REF123", stored.getCode());
        // The upload is not finished when save returns, so the test polls, draining the main
        // looper each time, until the server holds a profile row with the new company name.
        awaitIdling(() -> !server.rows().rows("HVI_UserProfile").isEmpty()
                && "Fleet Co".equals(server.rows().rows("HVI_UserProfile").get(0).get("company_name").getAsString()));

        // customization
        Customization custom = follow(account, R.id.ll6, Customization.class);
        custom.findViewById(R.id.rb_large).performClick();
        ((EditText) custom.findViewById(R.id.et_header)).setText("Fleet Co Reports");
        ((EditText) custom.findViewById(R.id.et_report_prefix)).setText("FC");
        custom.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(custom.isFinishing());
        // The font size is stored as the localized label of the chosen button, so the expected
        // value comes from the same string resource.
        assertEquals(context.getString(R.string.Large), shared.getValue("fontSize", null));
        assertEquals("Fleet Co Reports", shared.getValue("pdfHeader", null));
        assertEquals("FC", shared.getValue("report_prefix", null));
        // The report prefix is written both to SharedValue and to the settings table.
        assertEquals("FC", new SettingDB(context).getSettingModel().getReport_prefix());

        // about
        About about = follow(account, R.id.ll7, About.class);
        // The About screen's version text contains the build's version name.
        assertTrue(text(about, R.id.tv_version).contains(BuildConfig.VERSION_NAME));

        // referral
        account.findViewById(R.id.ll9).performClick();
        ShadowLooper.idleMainLooper();
        // ll9 opens the referral dialog, whose tv1 shows the profile's code and whose btn shares
        // it through a chooser.
        Dialog refer = ShadowDialog.getLatestDialog();
        assertEquals("REF123", ((TextView) refer.findViewById(R.id.tv1)).getText().toString());
        refer.findViewById(R.id.btn).performClick();
        Intent chooser = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("REF123"));
        // btn_later closes the dialog.
        refer.findViewById(R.id.btn_later).performClick();
        assertFalse(refer.isShowing());

        // language
        account.findViewById(R.id.btn2).performClick();
        Intent restart = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only the two task flags are compared, masked out of any other flags the intent carries,
        // so the restart must clear the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Building home with the restart intent shows the new locale is applied when home is
        // created, and "es" is also stored under the language key.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("es", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", shared.getValue("language", null));

        // logout
        account.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first; only the positive button goes on to sign out.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Logout clears the Firebase user, the Google account, and the stored email and language,
        // then finishes the account screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertNull(shared.getValue("userEmail", null));
        assertNull(shared.getValue("language", null));
        assertTrue(account.isFinishing());
        Intent login = Shadows.shadowOf(account).getNextStartedActivity();
        // The login screen is started with CLEAR_TASK, so nothing signed-in stays behind it.
        assertEquals(VideoLogin.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void profileNeedsNameAndCompany() throws Exception {
        UserProfile profile = follow(openAccount(), R.id.tv_edit, UserProfile.class);
        ((EditText) profile.findViewById(R.id.et_company)).setText("  ");
        profile.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // The screen stays open, the company field shows the required error, and the stored row
        // keeps "Old Co".
        assertFalse(profile.isFinishing());
        assertEquals(context.getString(R.string.required),
                ((com.google.android.material.textfield.TextInputLayout) profile.findViewById(R.id.til_company)).getError());
        assertEquals("Old Co", new UserDB(context).getUserProfileModel().getCompany_name());
    }

    @Test
    public void cancellingLogoutKeepsTheSession() throws Exception {
        Account account = openAccount();
        account.findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing the negative button leaves the Firebase user, the stored email and the account
        // screen as they were.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(OWNER, shared.getValue("userEmail", null));
        assertFalse(account.isFinishing());
    }

    @Test
    public void employeesSeeTheReducedMenuAndCannotChangeTheReportHeader() throws Exception {
        // Set before openAccount, since the account screen reads the role and inspector name when
        // it is built.
        shared.setValue("admin", "employee");
        shared.setValue("inspector", "Eve Worker");
        Account account = openAccount();
        // For an employee the header shows the inspector name in place of the email, and the edit
        // link and the ll1 and ll5 rows are gone.
        assertEquals("Eve Worker", ((TextView) account.findViewById(R.id.user_email)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.tv_edit).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.ll1).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.ll5).getVisibility());

        Customization custom = follow(account, R.id.ll6, Customization.class);
        // The header field is disabled; saving still stores the font size but writes no pdfHeader.
        assertFalse(custom.findViewById(R.id.et_header).isEnabled());
        custom.findViewById(R.id.rb_medium).performClick();
        custom.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.medium), shared.getValue("fontSize", null));
        assertNull(shared.getValue("pdfHeader", null));
    }

    @Test
    public void businessSettingsAreOnlyForTheAdmin() throws Exception {
        shared.setValue("admin", "owner");
        Account account = openAccount();
        // With the role "owner", the ll5 row starts no activity and only shows a toast.
        account.findViewById(R.id.ll5).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(account).getNextStartedActivity());
        assertEquals(context.getString(R.string.set_business_setting_on_portal), ShadowToast.getTextOfLatestToast());
    }

    /** Home from the launcher, the unpaid account's offer put off, then the bottom bar's account item. */
    private Account openAccount() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Home is built from the intent the splash screen started, so it gets the same extras as
        // when launched from the splash screen.
        Intent homeIntent = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The offer is put off before the account screen opens, so a later getLatestDialog in the
        // tests returns the account screen's dialog rather than the offer.
        putOffSubscribeOffer();
        ShadowLooper.idleMainLooper();
        // Drops any intents home started while loading, so the next one read is the one the nav3
        // click started.
        Shadows.shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.nav3).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Account.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Account.class, intent).setup().get();
    }

    /**
     * Clicks the view, drains the main looper, asserts the started activity is of the given class,
     * and returns it built with the recorded intent so the caller's extras reach it.
     */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads the view's current text; the cast fails if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
