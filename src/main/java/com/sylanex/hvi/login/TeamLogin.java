/*
 * Signs in a team member by user name and password against a web service and sets up the local
 * session. The login button checks the network, clickLoginButton validates the two fields, and
 * LoginMatch posts them. For a matching, unblocked employee it stores the profile in SharedValue,
 * subscribes to a Firebase topic and fires getLoginDetail and getSubscriptionDetail.
 * getLoginDetail checks the account block flag, sets skipLogin and opens MainActivity, while
 * getSubscriptionDetail stores plan values. One ProgressDialog, built in onCreate, is shown by
 * LoginMatch and dismissed by the callback that ends the flow.
 */
package com.sylanex.hvi.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TeamLogin extends BaseActivity {
    TextInputEditText email,password;
    /**
     * progressStuff creates this at the end of onCreate. LoginMatch shows it and the response
     * callbacks dismiss it, so it must exist before any login request starts.
     */
    ProgressDialog progress_dialog;
    SharedValue shared;
    Button btn_login;
    /**
     * til2 wraps the email field and til3 the password field. Their start icons and error text
     * show the validation results.
     */
    TextInputLayout til2, til3;

    NetworkCheck networkCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_two);
        shared = new SharedValue(TeamLogin.this);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        email=findViewById(R.id.email);
        password=findViewById(R.id.password);
        btn_login=findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked here and again inside clickLoginButton; a tap while
                // offline only shows a toast.
                networkCheck = new NetworkCheck(TeamLogin.this);
                if (networkCheck.isNetworkAvailable()) {

                    clickLoginButton();
                } else {
                    Toast.makeText(TeamLogin.this, R.string.network_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });


        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built after the listeners are set. Clicks arrive only after onCreate returns, so the
        // dialog is ready before LoginMatch shows it.
        progressStuff();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 113 retries the login when the first requested permission is granted. Any other
        // result, including a cancelled request, shows the cannot-login toast.
        if (requestCode == 113) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted
                clickLoginButton();
            } else {
                Toast.makeText(this, R.string.cant_loging, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Runs the field checks in order and calls LoginMatch only if every check passes. A failing
     * check marks its field and stops before anything is sent.
     */
    private void clickLoginButton() {
        networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable())
        {
            String userId = email.getText().toString();
            String pass = password.getText().toString();

            // validation returns true for a blank or whitespace-only value and focuses that field.
            // The email is checked first, so when both fields are blank only the email shows
            // "required".
            if (validation(userId, email, til2)) {
                return;
            }
            if (validation(pass, password, til3)) {
                return;
            }

            // isValid is set to true when a check fails; the request is sent only while it stays
            // false.
            boolean isValid = false;
            if (TextUtils.isEmpty(userId)) {
                til2.setStartIconDrawable(R.drawable.ic_email_login_red);
                isValid = true;
            }
            else {
                til2.setStartIconDrawable(R.drawable.ic_email_login);
                if (TextUtils.isEmpty(pass)) {
                    til3.setStartIconDrawable(R.drawable.ic_psw_red);
                    isValid = true;
                    password.requestFocus();
                }

                else if (password.length() < 6) {
                    // The length counts untrimmed characters: "abc12" (5) shows this alert and the
                    // red icon, while "abc123" (6) passes.
                    alertMessage(getString(R.string.passwordval));
                    til3.setStartIconDrawable(R.drawable.ic_psw_red);
                    isValid = true;
                    password.requestFocus();
                }

            }
            if (!isValid) {
                // Restores the normal password icon, which an earlier failed attempt may have
                // turned red.
                til3.setStartIconDrawable(R.drawable.ic_psw);
                LoginMatch(userId, pass);
            }
        }
        else {
            alertMessage(getString(R.string.network_toast));
        }
    }
    /**
     * Posts user_name and password and reads the employee record from the first element of the
     * returned JSON array. A reply that is empty or cannot be parsed is reported as failed
     * authentication. A blocked user gets blockAlert, and an unblocked user has the profile stored
     * before the two follow-up requests run.
     */
    public void LoginMatch(final String userid,final String password) {
        try {

            // Hides the keyboard where it can. getCurrentFocus can return null, and any exception
            // here is swallowed so the request is still sent.
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);


        } catch (Exception e) {
        }
        progress_dialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://backend.example/hvimv01_login.asmx/getEmployeenew",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A parse failure leaves jsonArray null, which leads to the same
                        // authentication-failed dialog as an empty array.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray != null && jsonArray.length() > 0){
                            try {
                                String email = jsonArray.getJSONObject(0).getString("id");
                                String work_mail = jsonArray.getJSONObject(0).getString("emailid");
                                String employee_name = jsonArray.getJSONObject(0).getString("name");
                                String user_block = jsonArray.getJSONObject(0).getString("user_block");
                                String access_area = jsonArray.getJSONObject(0).getString("user_access");
                                String assign_vehicle = jsonArray.getJSONObject(0).getString("assign_vehicle");
                                String replacedEmail = email.replaceAll("[@.]", "");
                                String replacedWmail = work_mail.replaceAll("[@.]", "");

                                // The subscription result is ignored; the login goes on without
                                // waiting for it.
                                FirebaseMessaging.getInstance().subscribeToTopic(replacedEmail+replacedWmail).
                                        addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                            }
                                        });

                                // Only a user_block of "No", in any letter case, continues. The
                                // stored userEmail is the lowercased id from the server, while
                                // userID is the text the user typed.
                                if (user_block.equalsIgnoreCase("No")){
                                    shared.setValue("userEmail", email.toLowerCase());
                                    shared.setValue("userID", userid);
                                    shared.setValue("inspector",employee_name);
                                    shared.setValue("access_area",access_area);
                                    shared.setValue("employee_blocked",user_block);
                                    // An empty assign_vehicle is stored as "1", so the key holds a
                                    // non-empty value after this branch.
                                    if(assign_vehicle.isEmpty()){
                                        shared.setValue("assign_vehicle","1");
                                    }
                                    else {
                                        shared.setValue("assign_vehicle", assign_vehicle);
                                    }
                                    // Both requests are queued together and run independently.
                                    // getLoginDetail dismisses the progress dialog and leaves this
                                    // screen, so the subscription values may be stored after
                                    // MainActivity starts.
                                    getLoginDetail(email);
                                    getSubscriptionDetail(email);
                                }
                                else{
                                    progress_dialog.dismiss();
                                    blockAlert();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progress_dialog.dismiss();
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TeamLogin.this);
                            builder.setMessage(R.string.please_check_email);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setTitle(R.string.authentication_failed);
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or server error only closes the progress dialog; the user
                        // stays on the form with no message.
                        progress_dialog.dismiss();
                    }
                }
        ) {
            // Volley sends these map entries as form fields in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userid);
                params.put("password", password);
                return params;
            }
        };
        // Uses a 10000 ms timeout and one retry. With a backoff multiplier of 1, Volley adds 100%
        // to the timeout, so the retry waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // All requests from this screen go through the app-wide RequestQueue.
        VolleyService.queue(this).add(stringRequest);
    }
    /**
     * Posts the employee id as email and reads the blocked field of the first record. "Yes", in
     * any letter case, shows blockAlertAdmin. Any other value stores the employee session flags
     * and opens MainActivity. Those flags include skipLogin true, so Splash and VideoLogin go
     * straight to MainActivity on the next start.
     */
    private void getLoginDetail(String email){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://backend.example/hvimv01_login.asmx/getLoginByEmail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog is closed before parsing, so an empty or unreadable reply
                        // ends the flow with the user left on the form and no message.
                        progress_dialog.dismiss();
                        if (jsonArray != null && jsonArray.length() > 0){
                            try {
                                String blocked_id = jsonArray.getJSONObject(0).getString("blocked");
                                if (blocked_id.equalsIgnoreCase("Yes"))
                                {
                                    blockAlertAdmin();

                                }
                                else {
                                    shared.setValue("admin","employee");
                                    shared.setBoolean("skipLogin",true);
                                    shared.setValue("admin_blocked", blocked_id);
                                    shared.setValue("logout","logout");
                                    progress_dialog.dismiss();
                                    finish();
                                    Intent intent = new Intent(TeamLogin.this, MainActivity.class);
                                    intent.putExtra("login", "login");
                                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above a
                                    // MainActivity already in the task, so no second copy is
                                    // stacked over the old one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progress_dialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleyService.queue(this).add(stringRequest);
    }
    /**
     * Posts the id as user and stores plan values from the first record. unit_count becomes the
     * int vehiclecount, access becomes hvi_account_access, and status and payload keep their own
     * names. Parse failures, empty arrays and request errors write nothing.
     */
    private void getSubscriptionDetail(String email){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://backend.example/hvimv01_subscription.asmx/getSubscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException ignored) {
                        }
                        if (jsonArray != null && jsonArray.length() > 0){
                            try {
                                // unit_count arrives as a string. A non-numeric value leaves
                                // vehiclecount unset; the other values are still stored.
                                try {
                                    shared.setInt("vehiclecount", Integer.parseInt(jsonArray.getJSONObject(0).getString("unit_count")));
                                } catch (NumberFormatException ignored) {
                                }
                                // A missing key throws here and skips the remaining writes, but
                                // vehiclecount, already set above, stays stored.
                                String Status = jsonArray.getJSONObject(0).getString("status");
                                String payload_id = jsonArray.getJSONObject(0).getString("payload");
                                shared.setValue("status", Status);
                                shared.setValue("payload",payload_id);
                                String accss = jsonArray.getJSONObject(0).getString("access");
                                shared.setValue("hvi_account_access",accss);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", email);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1, 1f));

        // at last we are adding
        // our request to the shared
        // request queue.
        VolleyService.queue(this).add(stringRequest);

    }




    /**
     * Shown when LoginMatch finds the employee blocked. OK calls finishAffinity, which ends this
     * activity and the activities below it in the task that share its affinity.
     */
    private void blockAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TeamLogin.this);
        builder.setMessage(R.string.you_are_blocked);
        builder.setTitle(R.string.alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                dialog.dismiss();
            }

        });
        builder.show();
    }
    /**
     * Same exit as blockAlert, with its own message and an icon, for a block reported by
     * getLoginDetail.
     */
    private void blockAlertAdmin() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TeamLogin.this);
        builder.setMessage(R.string.you_are_blocked_contact);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                dialog.dismiss();
            }

        });
        builder.show();
    }



    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.signin));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Returns true when text is blank after trimming, and callers then stop. A non-blank value
     * disables the layout's error display, which clears an earlier "required".
     */
    private boolean validation(String text, TextInputEditText title, TextInputLayout ToTil) {
        if (text.trim().isEmpty()) {
            ToTil.setError(getString(R.string.required));
            title.requestFocus();
            return true;
        } else {
            ToTil.setErrorEnabled(false);
        }

        return false;

    }

    /**
     * A one-button alert with the given text, used for the short-password and no-network cases.
     */
    private void alertMessage(String text) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TeamLogin.this);
        builder.setMessage(text);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();
    }
}
