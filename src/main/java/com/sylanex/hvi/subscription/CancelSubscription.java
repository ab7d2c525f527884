/*
 * Lets the user cancel the current subscription by sending a reason and a comment, with the
 * payment method and subscription ID taken from CurrentPlan's static fields. On Submit, a method
 * matching the Paypal or Google Play HVI literal gets an instruction dialog, and the task is then
 * closed with finishAffinity. Any other method goes to cancelSubscription. That method needs a
 * non-empty comment, posts the subscription ID to the payment endpoint and, only on success,
 * chains into updateSubscription. updateSubscription posts the email, reason and comment to the
 * backend and then closes the screen. One progress dialog stays up across both requests and is
 * dismissed by whichever callback ends the chain.
 */
package com.sylanex.hvi.subscription;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

public class CancelSubscription extends BaseActivity {

    /**
     * The selected item's toString() text is captured in updateSubscription and sent as the reason
     * field.
     */
    Spinner sp_reason;
    EditText etCommentBox;
    Button btnSubmit;
    /**
     * It is built once in progressStuff and is non-cancelable, so the user cannot close it; each
     * network callback that ends the chain must dismiss it.
     */
    ProgressDialog progress_dialog;
    /**
     * Read in onCreate from SharedValue under userEmail; when nothing is stored, the literal
     * string "null" is what gets posted as the email.
     */
    String email;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_subscription);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.cancel_subscription);
        sp_reason = findViewById(R.id.sp_reason);
        etCommentBox = findViewById(R.id.etCommentBox);
        btnSubmit = findViewById(R.id.btnSubmit);

        SharedValue select = new SharedValue(this);
        email = select.getValue("userEmail", "null");

        // This must run before any Submit tap, because cancelSubscription calls show on
        // progress_dialog.
        progressStuff();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // subsMethod is the static value set by CurrentPlan's last getSubscription
                // response, so this screen relies on CurrentPlan having loaded first; the match
                // ignores case.
                if (CurrentPlan.subsMethod.equalsIgnoreCase("Paypal")) {

                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(CancelSubscription.this);
                    alertDialogBuilder.setMessage(R.string.go_to_paypal_account);
                    alertDialogBuilder.setTitle(R.string.instruction);
                    alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // finishAffinity closes this activity and those below it in the same
                            // task, including CurrentPlan, instead of going back to it.
                            finishAffinity();

                        }
                    });

                    alertDialogBuilder.show();
                } else if (CurrentPlan.subsMethod.equalsIgnoreCase("Google Play HVI")) {

                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(CancelSubscription.this);
                    alertDialogBuilder.setMessage(R.string.go_to_playstore_account);
                    alertDialogBuilder.setTitle(R.string.instruction);
                    alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finishAffinity();

                        }
                    });

                    alertDialogBuilder.show();
                } else {

                    // Only methods other than the two above are cancelled from inside the app.
                    cancelSubscription();

                }


            }
        });
    }

    private void cancelSubscription() {

        // The comment is required: an empty box shows a dialog and sends nothing. The text is not
        // trimmed, so whitespace alone counts as a comment.
        if (etCommentBox.getText().toString().isEmpty()) {

            alertDialog(getString(R.string.please_provide_feedback_to_help_us_improve_our_software));
        } else {

            // It is dismissed only by an error listener or at the end of updateSubscription, so it
            // stays up across both requests.
            progress_dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://payments.example/stripe/examples/cancel.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // The response body is not inspected; any successful reply moves on to
                    // recording the cancellation on the backend.
                    updateSubscription();

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // On failure the chain stops here: the dialog closes, the form stays open and
                    // no update request is sent.
                    progress_dialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    // Sent as a form field of the POST; the value is CurrentPlan's static
                    // subscriptionID, which stays "null" if no plan was loaded.
                    params.put("subscriptionID", CurrentPlan.subscriptionID);

                    return params;
                }
            };
            // Sets a 10000 ms initial timeout, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(CancelSubscription.this);
            requestQueue.add(stringRequest);
        }
    }

    public void updateSubscription() {

        // Reason and comment are read now, before the request is queued, so getParams sends these
        // captured values.
        String reason = sp_reason.getSelectedItem().toString();
        String desc = etCommentBox.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/hvimv01_subscription.asmx/updateSubscriptionAfterCancel", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                progress_dialog.dismiss();

                // Closing returns to CurrentPlan, whose onActivityResult fetches the plan again so
                // the new status appears.
                finish();



            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Only the dialog is closed here; the form stays open and nothing is shown to the
                // user.
                progress_dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("email", email);
                params.put("reason", reason);
                params.put("desc", desc);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(CancelSubscription.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Used only for the missing-comment case; its OK button just dismisses the dialog and leaves
     * the form as it was.
     */
    private void alertDialog(String err_message) {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(CancelSubscription.this);
        alertDialogBuilder.setMessage(err_message);
        alertDialogBuilder.setTitle(R.string.leave_comment);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configures the dialog but does not show it; cancelSubscription calls show when a request
     * starts.
     */
    private void progressStuff() {

        progress_dialog = new ProgressDialog(CancelSubscription.this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.proccesing_cancellation));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }
}
