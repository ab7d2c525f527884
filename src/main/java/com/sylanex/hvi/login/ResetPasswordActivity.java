/*
 * Lets a user request a password reset mail in three stages. The send button's handler checks the
 * typed email and the connection, checkAccount looks the address up on the server without
 * blocking, and sendResetMail asks Firebase Auth to send the link. The one progress_dialog is
 * shown when the lookup starts, and each later outcome dismisses it before showing a dialog: a
 * lookup failure, an empty result, a blocked flag, or Firebase success or failure. Errors go
 * through alertMessage and keep the screen open for another try; only the success dialog's OK
 * button or the up arrow closes the activity.
 */
package com.sylanex.hvi.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.retrofit_class.DotNetApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Password reset for an admin who signs in with email and password. The email is first looked up
 * with getLoginByEmail (through DotNetApiClient, which, unlike VolleyService, stores nothing): an
 * unknown email or a blocked account stops here. Otherwise Firebase Auth sends its password reset
 * mail to that address, and the user signs in again with the new password.
 */
public class ResetPasswordActivity extends BaseActivity {

    private TextInputEditText email;
    private TextInputLayout til_email;
    private Button btn_send;
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.reset_password);
        }

        email = findViewById(R.id.email);
        til_email = findViewById(R.id.til_email);
        btn_send = findViewById(R.id.btn_send);

        // Not cancelable, so the user cannot close it while a request runs; only the callbacks in
        // checkAccount and sendResetMail dismiss it.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is trimmed and lowercased before both checks and before the lookup,
                // so stray spaces or capitals never reach the server or Firebase.
                String email1 = email.getText().toString().trim().toLowerCase();
                // The empty check runs first, so a blank field shows the required message rather
                // than the invalid-format one.
                if (email1.isEmpty()) {
                    til_email.setError(getString(R.string.required));
                    email.requestFocus();
                    return;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
                    til_email.setError(getString(R.string.email_invalid));
                    email.requestFocus();
                    return;
                }
                // Reached only when both checks pass; this clears an error message left from an
                // earlier attempt.
                til_email.setErrorEnabled(false);

                // Runs before the progress dialog is shown, so with no connection no request
                // starts and there is nothing to dismiss.
                if (!new NetworkCheck(ResetPasswordActivity.this).isNetworkAvailable()) {
                    alertMessage(getString(R.string.network_toast));
                    return;
                }
                checkAccount(email1);
            }
        });
    }

    /**
     * An empty answer means no account uses this email; "blocked" = "Yes" means the account is
     * blocked. A failed call shows the network message.
     */
    private void checkAccount(final String email1) {
        // Shown before the call is queued; every branch of both callbacks dismisses it, either
        // here or inside sendResetMail.
        progress_dialog.show();
        Call<JsonArray> call = DotNetApiClient.getClient().create(DotNetApiClient.ApiInterfaceHVI.class).getLoginDetail(email1);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Retrofit gives a null body for a non-success HTTP status, so a server error ends
                // up here with the empty-array case and shows the check-your-email message rather
                // than the network one.
                JsonArray rows = response.body();
                if (rows == null || rows.size() == 0) {
                    progress_dialog.dismiss();
                    alertMessage(getString(R.string.please_check_youremail));
                    return;
                }
                // Only the first row is read. A missing blocked key, a JSON null, or any value
                // other than yes in any letter case lets the reset go ahead. If the row cannot be
                // read as an object, the exception is swallowed and the mail is still sent.
                try {
                    JsonObject row = rows.get(0).getAsJsonObject();
                    if (row.has("blocked") && !row.get("blocked").isJsonNull()
                            && row.get("blocked").getAsString().equalsIgnoreCase("Yes")) {
                        progress_dialog.dismiss();
                        alertMessage(getString(R.string.you_are_blocked_contact));
                        return;
                    }
                } catch (Exception ignored) {
                }
                sendResetMail(email1);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Reached when no HTTP response arrives at all, for example a timeout or a
                // connection lost after the network check passed.
                progress_dialog.dismiss();
                alertMessage(getString(R.string.network_toast));
            }
        });
    }

    private void sendResetMail(final String email1) {
        // The listener is registered with this activity, so its delivery is tied to the activity's
        // lifecycle.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email1)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        progress_dialog.dismiss();
                        if (task.isSuccessful()) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ResetPasswordActivity.this);
                            builder.setTitle(R.string.success);
                            builder.setIcon(R.drawable.ic_success_alert);
                            builder.setMessage("A link to reset your password has been sent to " + email1 + ".");
                            // Not cancelable, so Back or a tap outside cannot skip the OK handler
                            // that finishes the activity.
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            builder.show();
                        } else {
                            // Any unsuccessful task, whatever the Firebase error, shows the same
                            // message as an unknown email.
                            alertMessage(getString(R.string.please_check_youremail));
                        }
                    }
                });
    }

    /**
     * Shows a failure dialog whose OK only closes the dialog, leaving the typed email in place for
     * a retry.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
