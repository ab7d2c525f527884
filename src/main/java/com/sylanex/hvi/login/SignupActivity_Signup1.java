/*
 * Runs one screen for email sign-up, email login and Google sign-in through Firebase Auth; the
 * launching intent's "source" extra switches it into login mode. Every button handler first passes
 * networkCheck. emailSignUp then validates the form and either signs in at once or gets a
 * reCAPTCHA token before creating the account. A successful email login or Google sign-in fires
 * two Volley lookups keyed by email: getLoginDetail chooses between onboarding in
 * ChipsActivity_Signup2, a block alert and MainActivity, while getSubscriptionDetail runs
 * alongside it. One ProgressDialog, built in commonInit, is shown around the remote steps and
 * dismissed as they end.
 */
package com.sylanex.hvi.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.LocaleHelper;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and clients are bound in onCreate and commonInit, so every handler below depends on those
 * having run first.
 */
public class SignupActivity_Signup1 extends BaseActivity {
    Button btn_email_login, btn_reset, btn_email_signup;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth auth;
    MaterialButton btn_google;
    Captcha captcha;
    /**
     * Site key passed to SafetyNet's verifyWithRecaptcha in verifyCaptcha.
     */
    String SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";
    /**
     * Sent as the "secret" form field together with the user token in handleSiteVerify.
     */
    String SECRET_KEY = "YOUR_RECAPTCHA_SECRET_KEY";
    /**
     * Backing store for the "skipLogin", "language" and "logout" values read or written on this
     * screen.
     */
    private SharedValue shared;
    TextView title, other_way;
    private TextInputEditText name, email, password;
    private TextInputLayout til0, til1, til2;
    NetworkCheck networkCheck;
    /**
     * Single progress dialog shared by the email, Google and lookup steps; it is created in
     * progressStuff through commonInit and is null until then.
     */
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_signup);
        networkCheck=new NetworkCheck(this);
        shared = new SharedValue(this);
        // A stored skipLogin flag bypasses the whole screen. MainActivity starts with login extra
        // "App_start" and this activity finishes without binding any views or listeners.
        if (shared.getBoolean("skipLogin", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("login", "App_start");
            startActivity(intent);
            finish();
        } else {
            // Takes the language code of the device's first configured locale, for example "en",
            // saves it as "language" and applies it through LocaleHelper before the views are
            // looked up.
            String localeString = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage().toString();
            shared.setValue("language", localeString);
            LocaleHelper.setLocale(this, localeString);
            title = findViewById(R.id.title);
            other_way = findViewById(R.id.other_way);
            til0 = findViewById(R.id.til0);
            til1 = findViewById(R.id.til1);
            til2 = findViewById(R.id.til2);
            name=findViewById(R.id.name);
            email = findViewById(R.id.email);
            password = findViewById(R.id.password);
            btn_reset = findViewById(R.id.btn_reset);
            btn_email_login = findViewById(R.id.btn_email_login);
            btn_email_signup = findViewById(R.id.btn_email_signup);
            btn_google = findViewById(R.id.btn_google);
            // Must run before any listener can fire, because the Google client, the FirebaseAuth
            // instance and the progress dialog it creates are used by the handlers below.
            commonInit();
            String source = getIntent().getStringExtra("source");
            // Login mode is entered only for a non-null "login" source; any other or missing value
            // keeps the sign-up layout. Here the reset and login buttons appear, while the sign-up
            // button and the name field (til0) are hidden, which matches emailSignUp skipping the
            // name check for "login".
            if (source != null && source.equals("login")) {
                btn_reset.setVisibility(View.VISIBLE);
                btn_email_login.setVisibility(View.VISIBLE);
                btn_email_signup.setVisibility(View.GONE);
                til0.setVisibility(View.GONE);
                title.setText(getString(R.string.admin_login));
                other_way.setText(R.string.other_ways_to_sign_in);
                btn_google.setText(R.string.google_sign_in);
                btn_reset.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(SignupActivity_Signup1.this, ResetPasswordActivity.class);
                        startActivity(intent);

                    }
                });
                btn_email_login.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(networkCheck()) {
                            emailSignUp("login");
                        }
                    }
                });
            }
            // Registered in both modes, but in login mode the button is GONE, so it cannot be
            // tapped.
            btn_email_signup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(networkCheck()){
                        emailSignUp("signup");
                    }
                }
            });

            btn_google.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(networkCheck()) {
                        // Shown before Google's account chooser launches and dismissed in
                        // onActivityResult. The request code 9002 is the value onActivityResult
                        // checks to recognise this result.
                        progress_dialog.show();
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, 9002);
                    }
                }
            });
        }
    }

    private void emailSignUp(String source) {
        final String email1 = email.getText().toString().trim().toLowerCase();
        final String password1 = password.getText().toString().trim();
        String name1 = name.getText().toString();
        if(!source.equals("login")) {
            if (validation(name1, name, til0)) {
                return;
            }
        }
        if (validation(email1, email, til1)) {
            return;
        }
        if (validation(password1, password, til2)) {
            return;
        }
        // A failed pattern turns the email icon red. A passing check restores the normal icon, so
        // a corrected field loses its red state on the next attempt.
        if (validateEmail((email1))) {
            til1.setStartIconDrawable(R.drawable.ic_email_login_red);
            return;
        } else {
            til1.setStartIconDrawable(R.drawable.ic_email_login);
        }
        if (validatePassword((password1))) {
            til2.setStartIconDrawable(R.drawable.ic_psw_red);
            password.requestFocus();
            return;
        } else {
            til2.setStartIconDrawable(R.drawable.ic_psw);
        }
        // Email login: on success the getLoginDetail and getSubscriptionDetail lookups both start
        // with an empty name. Any Firebase failure shows the same check-your-email message.
        if (source.equals("login")) {
            progress_dialog.show();
            auth.signInWithEmailAndPassword(email1, password1)
                    .addOnCompleteListener(SignupActivity_Signup1.this, task -> {
                        if (task.isSuccessful()) {
                            getLoginDetail(email1, "Email", "");
                            getSubscriptionDetail(email1);
                        } else {
                            progress_dialog.dismiss();
                            alertMessage(getString(R.string.please_check_youremail));
                        }
                    });
        }else {
            // Sign-up goes through reCAPTCHA, and the account is created only inside its success
            // callback.
            verifyCaptcha( name1,  email1,  password1);
         }


    }

    /**
     * Asks SafetyNet for a reCAPTCHA token using SITE_KEY. On success it calls signUpEmail
     * straight away and, when the token is non-empty, also posts it to handleSiteVerify;
     * signUpEmail neither waits for nor reads that post. On failure only the error's message is
     * shown.
     */
    private void verifyCaptcha(String name1, String email1, String password1) {
        SafetyNet.getClient(this).verifyWithRecaptcha(SITE_KEY)
                .addOnSuccessListener(this,
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                signUpEmail( name1,  email1,  password1);
                                String userResponseToken = response.getTokenResult();
                                if (!userResponseToken.isEmpty()) {
                                    // Validate the user response token using the
                                    // reCAPTCHA siteverify API.
                                    handleSiteVerify(userResponseToken);
                                }

                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        alertMessage(e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Creates the Firebase account. Any failure is reported as the email-exists message, whatever
     * the cause. On success the name, email and password go as extras to ChipsActivity_Signup2
     * with source "Email", and this activity stays on the back stack.
     */
    private void signUpEmail(String name1, String email1, String password1) {
        auth.createUserWithEmailAndPassword(email1, password1)
                .addOnCompleteListener(SignupActivity_Signup1.this, task -> {
                    if (!task.isSuccessful()) {
                        progress_dialog.dismiss();
                        alertMessage(getString(R.string.email_exist));
                    } else {
                        Intent intent = new Intent(SignupActivity_Signup1.this, ChipsActivity_Signup2.class);
                        intent.putExtra("source", "Email");
                        intent.putExtra("name",name1);
                        intent.putExtra("email",email1);
                        intent.putExtra("password",password1);
                        startActivity(intent);
                        progress_dialog.dismiss();
                    }
                });
    }

    /**
     * Builds Google sign-in options that request the email and an ID token for the web client id
     * resource; firebaseAuthWithGoogle later turns that token into a Firebase credential.
     */
    private void commonInit() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        auth = FirebaseAuth.getInstance();
        progressStuff();

    }
    /**
     * Posts the secret and the token as form fields, supplied by getParams, to the reCAPTCHA
     * siteverify endpoint through the app's shared Volley queue.
     */
    protected void handleSiteVerify(final String responseToken) {
        //it is google recaptcha siteverify server
        String url = "https://www.google.com/recaptcha/api/siteverify";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            //this is the part, that adds the secret key and response key to the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", SECRET_KEY);
                params.put("response", responseToken);
                return params;
            }
        };

        // Sets a 50000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = VolleyService.queue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is dismissed before the result is parsed. For a cancelled or failed chooser,
        // getResult throws ApiException and the catch shows its message; on success,
        // firebaseAuthWithGoogle shows the dialog again.
        if (requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            progress_dialog.dismiss();
            try {
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(signInAccount);
            } catch (Exception e) {
                alertMessage(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential, with no access token, and signs in.
     * On success the Firebase user's email and display name feed the same two lookups as email
     * login, with source "Google".
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount signInAccount) {
        progress_dialog.show();
        AuthCredential authCredential = GoogleAuthProvider.getCredential(signInAccount.getIdToken(), null);
        auth.signInWithCredential(authCredential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = auth.getCurrentUser();
                            String email1 = user.getEmail();
                            String name = user.getDisplayName();
                            getLoginDetail(email1, "Google", name);
                            getSubscriptionDetail(email1);

                        } else {
                            progress_dialog.dismiss();
                            // When offline, networkCheck shows its own dialog and returns false,
                            // so the exception message is not shown on top of it; a null exception
                            // shows nothing.
                            if (networkCheck() && task.getException() != null) {
                                alertMessage(task.getException().getLocalizedMessage());
                            }

                        }
                    }
                });
    }

    /**
     * Fetches the stored account record for the email through VolleyService. An empty JSON object
     * means there is no record, so onboarding in ChipsActivity_Signup2 opens with the source,
     * email and name. Otherwise the "blocked" field decides, compared case-insensitively, so "yes"
     * also blocks. Any other value stores "logout" and opens MainActivity with CLEAR_TOP and login
     * extra "login". getString throws JSONException if a non-empty reply lacks "blocked".
     */
    private void getLoginDetail(String email,String source,String name) {
        VolleyService volleyService = new VolleyService(new VolleyService.VollyResult() {
            @Override
            public void notifySuccess(JSONObject response) throws JSONException {
                if (response.length() == 0) {
                    Intent intent = new Intent(SignupActivity_Signup1.this, ChipsActivity_Signup2.class);
                    intent.putExtra("source", source);
                    intent.putExtra("email", email);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    progress_dialog.dismiss();
                }else {
                    String blocked = response.getString("blocked");
                    if (blocked.equalsIgnoreCase("Yes")) {
                        progress_dialog.dismiss();
                        blockAlert();
                    } else {
                        shared.setValue("logout", "logout");
                        finish();
                        Intent intent = new Intent(SignupActivity_Signup1.this, MainActivity.class);
                        intent.putExtra("login", "login");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void notifyError(VolleyError error) {
                progress_dialog.dismiss();
            }
        }, this);

        volleyService.getLoginDataVolley(email);
    }

    /**
     * Requests subscription data for the same email alongside getLoginDetail. On error it
     * dismisses the same shared progress dialog.
     */
    private void getSubscriptionDetail(String email){
        VolleyService volleyService = new VolleyService(new VolleyService.VollyResult() {
            @Override
            public void notifySuccess(JSONObject response) throws JSONException {



            }

            @Override
            public void notifyError(VolleyError error) {
                progress_dialog.dismiss();
            }
        }, this);

        volleyService.getSubscriptionDataVolley(email);
    }

    /**
     * Notice for blocked accounts. Its OK button calls finishAffinity, which closes this activity
     * and the ones below it in the same task.
     */
    private void blockAlert() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(R.string.you_are_blocked_contact);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                dialog.dismiss();


            }
        });
        alertDialog.show();
    }

    /**
     * Shared error dialog used by the failure paths; its OK button only dismisses it.
     */
    private void alertMessage(String message) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        alertDialog.show();
    }
    /**
     * Returns true when the value is blank after trimming; it then sets the "required" error on
     * the layout and focuses the field. Otherwise it turns the layout's error off and returns
     * false. Callers return early on true.
     */
    private boolean validation(String name,TextInputEditText editText,TextInputLayout layout) {
        if (name.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }else {
            layout.setErrorEnabled(false);
            return false;
        }
    }
    /**
     * Overload that shows a dialog built from the field label, a space and the required text, for
     * example the email label followed by the required string.
     */
    private void validation(String value) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(value + " " + getString(R.string.required));
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Builds a new NetworkCheck on each call and returns true only when a network is available.
     * Otherwise it shows the network dialog and returns false, so callers simply skip their
     * action.
     */
    private boolean networkCheck() {
        networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            return true;
        } else {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
            alertDialog.setMessage(R.string.network_toast);
            alertDialog.setIcon(R.drawable.ic_failed_alert);
            alertDialog.setTitle(R.string.alert);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog.show();
        }
        return false;
    }

    /**
     * Returns true for invalid input and focuses the email field. Blank input gets the required
     * dialog, and a string failing Patterns.EMAIL_ADDRESS gets the invalid-email dialog.
     */
    private boolean validateEmail(String email) {
        if (email.trim().isEmpty()) {
            validation(getString(R.string.email));
            this.email.requestFocus();
            return true;
        }else {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                alertMessage(getString(R.string.email_invalid));
                this.email.requestFocus();
                return true;
            }
        }
        // Reached only after the pattern has matched, so this yields false.
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Same true-means-invalid contract as validateEmail. Blank input gets the required dialog, and
     * fewer than six characters fails: "abc12" (5 characters) shows the password rule message,
     * while "abc123" passes.
     */
    private boolean validatePassword(String password) {
        if (password.trim().isEmpty()) {
            validation(getString(R.string.password));
            this.password.requestFocus();
            return true;
        }else {
            if (password.length() < 6) {
                alertMessage(getString(R.string.passwordval));
                this.password.requestFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Creates the shared dialog without showing it, with the please-wait text and a custom
     * indeterminate drawable; handlers call show and dismiss on it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        Drawable draw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(draw);


    }

}
