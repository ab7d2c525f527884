/*
 * Builds the account screen: it reads the role, email and language saved in SharedValue, shows or
 * hides menu rows by role, and sends each row tap to another screen, a share sheet, a dialog or a
 * sign-out. init runs once from onCreate and binds the views and the language buttons. onStart
 * then attaches the remaining row listeners, so those rows do nothing until the Activity has
 * started. Language taps store the new code, apply it through LocaleHelper and relaunch
 * MainActivity as a new task. Logout reads the stored email and user ID before it clears the
 * store, because the topic names come from them.
 */
package com.sylanex.hvi.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.helps_support.guide.DemoActivity;
import com.sylanex.hvi.login.VideoLogin;
import com.sylanex.hvi.setting.Settings;
import com.sylanex.hvi.subscription.CurrentPlan;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.userprofile.UserProfile;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.LocaleHelper;
import com.sylanex.hvi.util.SharedValue;

public class Account extends BaseActivity {

    private TextView tv_edit;

    private LinearLayout ll1,ll3,ll5,ll6,ll7,ll8,ll9,ll10,ll11;
    /**
     * Both sign-out clients are created in init and used only by the logout confirmation, which
     * signs out of Firebase and then Google Sign-In.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private Button logout;
    /**
     * Preference store created in init and read by the row listeners, the referral dialog and the
     * subscription check. It must exist before onStart attaches those listeners, which onCreate
     * ensures by calling init first.
     */
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.account);

        // init must run after setContentView, since every findViewById in it reads the layout set
        // just above.
        init();
    }

    private void init() {
        ll1 = (LinearLayout)findViewById(R.id.ll1);
        ll3 = (LinearLayout)findViewById(R.id.ll3);
        ll5 = (LinearLayout)findViewById(R.id.ll5);
        ll6 = (LinearLayout)findViewById(R.id.ll6);
        ll7 = (LinearLayout)findViewById(R.id.ll7);
        ll8 = (LinearLayout)findViewById(R.id.ll8);
        ll9 = (LinearLayout)findViewById(R.id.ll9);
        ll10 = (LinearLayout)findViewById(R.id.ll10);
        ll11 = (LinearLayout)findViewById(R.id.ll11);
        tv_edit = (TextView)findViewById(R.id.tv_edit);
        logout = (Button)findViewById(R.id.logout);

        TextView user_email = (TextView) findViewById(R.id.user_email);
        shared = new SharedValue(Account.this);

        // userEmail defaults to null, while admin and inspector default to the text "null", so the
        // equalsIgnoreCase calls below never run on a null receiver.
        String uemail = shared.getValue("userEmail", null);
        String admin = shared.getValue("admin", "null");
        String empName = shared.getValue("inspector", "null");
        // The employee role, matched case-insensitively, hides the edit link and the ll1, ll3 and
        // ll5 rows and shows the inspector name in place of the email. Any other value, including
        // the "null" default, shows the stored email.
        if(admin.equalsIgnoreCase("employee")) {
            tv_edit.setVisibility(View.GONE);
            ll1.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll5.setVisibility(View.GONE);
            user_email.setText(empName);
        }else {
            user_email.setText(uemail);
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is kept so the logout handler can call signOut on it; building it here does
        // not start a sign-in.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();

        MaterialButtonToggleGroup materialButtonToggleGroup = findViewById(R.id.language_btn);
        MaterialButton b1 = findViewById(R.id.btn1);
        MaterialButton b2 = findViewById(R.id.btn2);
        MaterialButton b3 = findViewById(R.id.btn3);
        MaterialButton b4 = findViewById(R.id.btn4);
        MaterialButton b5 = findViewById(R.id.btn5);
        MaterialButton b6 = findViewById(R.id.btn6);
        MaterialButton b7 = findViewById(R.id.btn7);
        MaterialButton b8 = findViewById(R.id.btn8);
        MaterialButton b9 = findViewById(R.id.btn9);
        MaterialButton b11 = findViewById(R.id.btn11);
        MaterialButton b12 = findViewById(R.id.btn12);
        MaterialButton b13 = findViewById(R.id.btn13);

        // Checks the toggle button that matches the saved language, which defaults to "en". A code
        // outside the twelve listed leaves every button unchecked; for example "pt" checks b8 and
        // "ja" checks b11.
        String lang_pref=shared.getValue("language", "en");
        if(lang_pref.equals("en")){
            b1.setChecked(true);
        }else if(lang_pref.equals("es")){
            b2.setChecked(true);
        }else if(lang_pref.equals("de")){
            b3.setChecked(true);
        }else if(lang_pref.equals("nl")){
            b4.setChecked(true);
        }else if(lang_pref.equals("fr")){
            b5.setChecked(true);
        }else if(lang_pref.equals("it")){
            b6.setChecked(true);
        }else if(lang_pref.equals("pl")){
            b7.setChecked(true);
        }else if(lang_pref.equals("pt")){
            b8.setChecked(true);
        }else if(lang_pref.equals("hi")){
            b9.setChecked(true);
        }else if(lang_pref.equals("ja")){
            b11.setChecked(true);
        }else if(lang_pref.equals("ru")){
            b12.setChecked(true);
        }else if(lang_pref.equals("ar")){
            b13.setChecked(true);
        }

        // ll9 opens the referral dialog. It is the only row listener set in init, so it works
        // before onStart has run.
        ll9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                referralDialog();
            }
        });
        // Each language button follows the same three steps. It applies the locale, saves the code
        // under "language" so the check above and later launches pick it up, then restarts through
        // restatApp so screens are rebuilt in the new language. Changing a code means changing
        // both the setLocale argument and the stored value.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"en");
                shared.setValue("language","en");
                restatApp();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"es");
                shared.setValue("language","es");
                restatApp();
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"de");
                shared.setValue("language","de");
                restatApp();
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"nl");
                shared.setValue("language","nl");
                restatApp();
            }
        });
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"fr");
                shared.setValue("language","fr");
                restatApp();
            }
        });
        b6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"it");
                shared.setValue("language","it");
                restatApp();
            }
        });
        b7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"pl");
                shared.setValue("language","pl");
                restatApp();
            }
        });
        b8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"pt");
                shared.setValue("language","pt");
                restatApp();
            }
        });
        b9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"hi");
                shared.setValue("language","hi");
                restatApp();
            }
        });
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ja");
                shared.setValue("language","ja");
                restatApp();
            }
        });
        b12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ru");
                shared.setValue("language","ru");
                restatApp();
            }
        });
        b13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ar");
                shared.setValue("language","ar");
                restatApp();
            }
        });

    }
    /**
     * Row listeners are set on every start. Each call replaces the previous listener on the same
     * view, so repeated starts do not stack handlers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent b = new Intent(Account.this,UserProfile.class);
                startActivity(b);
            }
        });

        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status defaults to "New" and is matched case-sensitively. "New" opens FlexiPlan
                // with request code 201; any other value, such as "Active" or "new", opens
                // CurrentPlan.
                String plan_status=shared.getValue("status", "New");
                if(plan_status.equals("New")){
                    Intent new_plan = new Intent(Account.this, FlexiPlan.class);
                    startActivityForResult(new_plan, 201);
                }else{
                    Intent current_plan = new Intent(Account.this, CurrentPlan.class);
                    startActivity(current_plan);
                }
            }
        });
        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ll10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent b = new Intent(Account.this,ContactUs.class);
                startActivity(b);
            }
        });
        ll11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doSubscriptionDialog returns false when it has shown the trial-expired dialog,
                // which stops the DemoActivity launch; true lets the launch go ahead.
                boolean check_status= doSubscriptionDialog();
                if(!check_status) return;
                Intent b = new Intent(Account.this, DemoActivity.class);
                startActivityForResult(b, 201);
            }
        });

        ll5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the role again at tap time rather than reusing the value from init, so a
                // role stored after the screen opened is honoured. Only "admin", in any case,
                // opens Settings; any other role gets a toast.
                SharedValue sharedValue1 = new SharedValue(Account.this);
                String admin = sharedValue1.getValue("admin", "null");

                if(admin.equalsIgnoreCase("admin")) {
                    startActivityForResult(new Intent(Account.this, Settings.class), 201);
                }else
                {
                    Toast.makeText(Account.this, getString(R.string.set_business_setting_on_portal), Toast.LENGTH_SHORT).show();
                }

            }
        });

        ll6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent b = new Intent(Account.this,Customization.class);
                startActivity(b);
            }
        });

        ll7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent b = new Intent(Account.this,About.class);
                startActivity(b);
            }
        });
        ll8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's store listing through the market: scheme, which is handled by
                // an installed store app.
                Uri uri = Uri.parse("market://details?id=com.sylanex.hvi");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first. Only the positive button signs out; cancel
                // just dismisses the dialog.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Account.this);
                builder.setMessage(R.string.are_you_sure_you_want_to_logout);
                builder.setTitle(R.string.confirm_logout);
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Signs out of Firebase and Google before anything else. The Google
                        // sign-out returns a Task that is not awaited, so the steps below run
                        // right away.
                        mAuth.signOut();
                        mGoogleSignInClient.signOut();
                        /*---------------------------------UnSubscribe Events--------------------*/
                        SharedValue sharedValue2=new SharedValue(Account.this);
                        // Email and user ID must be read before clear() below wipes them, since
                        // both topic names are built from them; missing values default to empty
                        // text.
                        String email = sharedValue2.getValue("userEmail", "");
                        String userID = sharedValue2.getValue("userID", "");
                        // Topic names strip every "@" and "." character: a user ID "u.12" becomes
                        // "u12". The second topic is the stripped email followed by the stripped
                        // user ID.
                        String removeAtTheERate = email.replaceAll("[@.]", "");
                        String fineName = userID.replaceAll("[@.]", "");
                        // Both completion listeners have empty bodies, so the outcome of each
                        // unsubscribe has no effect on the rest of the logout.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("" + removeAtTheERate).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("" + removeAtTheERate + fineName).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });

                        // The two keys are set to null before clear() empties the whole store, so
                        // no saved value survives logout, including the language preference.
                        sharedValue2.setValue("userEmail", null);
                        sharedValue2.setValue("userID", null);
                        sharedValue2.clear();
                        // CurrentPlan keeps plan details in static fields that outlive this
                        // Activity, so they are reset by hand: text fields to "null" and amounts
                        // to "0.00".
                        CurrentPlan.customerID = "null";
                        CurrentPlan.subscriptionID = "null";
                        CurrentPlan.planID = "null";
                        CurrentPlan.vehicle_count = "null";
                        CurrentPlan.plan_name = "null";
                        CurrentPlan.unit_amount = "0.00";
                        CurrentPlan.paid_amount = "0.00";
                        // finish closes this screen, and the flags on the login intent clear the
                        // whole task. Back from the login screen therefore cannot return to any
                        // signed-in screen.
                        finish();
                        Intent signOut = new Intent(Account.this, VideoLogin.class);
                        signOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(signOut);
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }
    /**
     * Relaunches MainActivity as the root of a fresh task. Clearing the task destroys the existing
     * Activities, so they are rebuilt under the locale just set. The language buttons are its only
     * callers.
     */
    private void restatApp() {
        Intent i = new Intent(Account.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows a dialog with the user's referral code. For the employee role the code comes from
     * TeamDB, looked up by the stored userID; for any other role it comes from the UserDB profile.
     */
    private void referralDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // setCancelable(false) stops Back and outside taps from closing the dialog, so the later
        // button is the only way out; the share button leaves it open.
        builder.setCancelable(false);
        View customLayout = getLayoutInflater().inflate(R.layout.refer_dialog_alert, null);

        builder.setView(customLayout);
        TextView referralCode = (TextView) customLayout.findViewById(R.id.tv1);
        Button submitBtn = (Button) customLayout.findViewById(R.id.btn);
        Button later = (Button) customLayout.findViewById(R.id.btn_later);

        //find referral code
        String admin = shared.getValue("admin", "");
        String uid = shared.getValue("userID", "");
        if (admin.equalsIgnoreCase("employee")) {
            TeamDB teamDB = new TeamDB(this);
            referralCode.setText(teamDB.getTeamModelByUserID(uid).getCode());
        } else {
            UserDB userDB = new UserDB(this);
            referralCode.setText(userDB.getUserProfileModel().getCode());
        }

        // The dialog is shown before its buttons get listeners. This works because the listeners
        // go on views inside the inflated layout. later needs the final alertDialog reference to
        // dismiss it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message embeds the code read back from the dialog's TextView at tap time,
                // followed by the localized labels for the Android, iOS and portal links.
                String messageToSend = "I\u2019m inviting you to use HVI App, a maintenance & inspection app for vehicles & equipment. Here\u2019s my code "
                        + referralCode.getText().toString()
                        + "- just enter it before signup."
                        + " \n\n\n"
                        + getString(R.string.android_app_link)+" : https://play.google.com/store/apps/details?id=com.sylanex.hvi"
                        +" \n\n"
                        + getString(R.string.ios_app_link)+" : https://apps.apple.com/us/app/heavy-vehicle-inspection-cmms/id1417787990"
                        +" \n\n"
                        + getString(R.string.web_portal_link)+" : https://portal.example";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        messageToSend);
                // createChooser shows the share sheet on every tap instead of reusing a remembered
                // default app.
                startActivity(Intent.createChooser(intent, "Sharing HVI App"));
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Returns false and shows the trial-expired dialog only when the stored status is not "Active"
     * (in any case) and the profile pay flag equals "1". For example, status "New" with flag "1"
     * shows the dialog and returns false. Status "active" returns true whatever the flag, and a
     * null flag returns true.
     */
    private boolean doSubscriptionDialog() {
        UserDB userDB = new UserDB(Account.this);

        String flag_status = userDB.getUserProfileModel().getPay_flag();
        String profile_status = shared.getValue("status", "New");
        boolean status_check = profile_status.equalsIgnoreCase("Active");
        if (!status_check && flag_status != null && flag_status.equals("1")) {

            // Any exception from building or showing the dialog is swallowed, and false is still
            // returned, so the caller stops even if no dialog appeared.
            try {
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(Account.this);
                materialAlertDialogBuilder.setMessage(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
                materialAlertDialogBuilder.setTitle(R.string.trial_expired);
                materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
                materialAlertDialogBuilder.setCancelable(false);
                // Both buttons open a screen and then dismiss. Because the dialog is not
                // cancelable, the user must press one of them to close it.
                materialAlertDialogBuilder.setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        startActivity(new Intent(Account.this, ContactUs.class));
                        dialogInterface.dismiss();
                    }
                });
                materialAlertDialogBuilder.setNegativeButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Account.this, FlexiPlan.class));
                        dialogInterface.dismiss();
                    }
                });
                materialAlertDialogBuilder.show();
            } catch (Exception ignored) { }
            return false;

        } else {

            return true;
        }
    }
}
