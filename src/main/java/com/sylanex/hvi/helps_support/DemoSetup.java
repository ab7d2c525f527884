/*
 * Shows a demo-request form with name, email, company and phone number, plus a country-code
 * spinner whose choice is prefixed to the phone. On send, the fields are checked in a fixed order,
 * and the first empty one gets an error and focus. Once all pass, sendMail posts the values with
 * Volley as form parameters, adding the userEmail stored in the "HVI" preferences. A
 * non-cancelable progress dialog covers the request. Success shows a thank-you dialog whose OK
 * button closes the screen, and failure only removes the progress dialog so the form stays filled
 * for another try.
 */
package com.sylanex.hvi.helps_support;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.VolleyService;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class DemoSetup extends BaseActivity {

    private EditText etcontact, etname, etEmail, etCompany;
    private Spinner countrycode;
    private ArrayAdapter<String> currtypeadapter;
    private Button btsend;
    /**
     * Set only by the country-code spinner listener and placed before the phone number when the
     * form is sent.
     */
    private String currency;
    private TextInputLayout ilcontat, ilname, ilemail, ilCompany;

    private MobileServiceClient mClient;
    private ProgressDialog progress;
    /**
     * One builder is kept for the activity, and each successful send sets its title, message and
     * button again before showing it.
     */
    private MaterialAlertDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_demo_setup);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.demo_setup);

        etcontact = findViewById(R.id.etcontact);
        btsend = findViewById(R.id.btsend);
        etname = findViewById(R.id.etname);
        etEmail = findViewById(R.id.etEmail);
        etCompany = findViewById(R.id.etCompany);
        ilcontat = findViewById(R.id.ilcontat);
        ilemail = findViewById(R.id.ilemail);
        ilCompany = findViewById(R.id.ilCompany);
        ilname = findViewById(R.id.ilname);
        countrycode = findViewById(R.id.countrycode);
        dialogBuilder = new MaterialAlertDialogBuilder(this);

        try {
            mClient = new AzureClient(this).getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Must run before any send, because sendMail and its callbacks call show and dismiss on
        // the progress field this creates.
        progressStuff();

        //Create adapter for country code
        String[] ctypes = getResources().getStringArray(R.array.countrycode);
        // Entries come from the countrycode string array, in the order they appear there.
        currtypeadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ctypes);
        currtypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrycode.setAdapter(currtypeadapter);
        countrycode.setPrompt(getString(R.string.countryCode));
        //event for country code
        countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Object item = adapterView.getItemAtPosition(i);
                // The chosen entry's text becomes the prefix. For example, an entry "+1" with
                // typed "5550100" gives the contact "+1 5550100" on the send line below.
                currency = item.toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        btsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = DemoSetup.this.getSharedPreferences("HVI", MODE_PRIVATE);
                String userEmail = settings.getString("userEmail", null);

                String name = etname.getText().toString();
                // Joins the prefix and the number with one space, and only this joined form is
                // sent.
                String contact = currency + " " + etcontact.getText().toString();
                String email = etEmail.getText().toString();
                String company = etCompany.getText().toString();

                // Checks stop at the first failure, so only that field shows an error and takes
                // focus. Later fields keep whatever error state they had.
                if (!validatename(name)) {
                    return;
                } else if (!validateEmail(email)) {
                    return;
                } else if (!validateCompany(company)) {
                    return;
                } else if (!validatecontact(etcontact.getText().toString())) {
                    return;
                }
                sendMail(contact, name, email, company);

            }
        });
    }

    /**
     * Posts the form fields to the sales alert endpoint and drives the progress and result dialogs
     * from Volley's callbacks, which run on the main thread.
     */
    private void sendMail(final String contact, final String name, final String email, final String company) {
        SharedPreferences settings = DemoSetup.this.getSharedPreferences("HVI", MODE_PRIVATE);
        String userEmail = settings.getString("userEmail", null);
        // Shown before the request is queued, and dismissed either by the OK button on success or
        // by the error listener.
        progress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app-backend.example/notification/sales_alert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog stays up behind this dialog until OK is pressed. OK
                        // then dismisses both dialogs and finishes the activity.
                        dialogBuilder.setTitle(R.string.thankyou);
                        dialogBuilder.setMessage(R.string.getBackToYou);
                        dialogBuilder.setPositiveButton(R.string.ok, (di, i) -> {
                                    progress.dismiss();
                                    di.dismiss();
                                    finish();
                                }
                        );
                        dialogBuilder.show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No message is shown on failure. The form keeps its text, so the user can
                        // press send again.
                        progress.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("master_email", userEmail);
                params.put("name", name + " - Need a demo of HVI");
                params.put("email", email);
                params.put("contact", contact);
                params.put("company", company);
                return params;
            }
        };

        //make custom duration time out
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every send uses the app-wide request queue.
        VolleyService.queue(this).add(stringRequest);
    }

    /**
     * A name that is empty or only whitespace fails. A valid one turns the layout's error off,
     * clearing any message left from an earlier failed send.
     */
    private boolean validatename(String name) {
        if (name.trim().isEmpty()) {
            ilname.setError(getString(R.string.required));
            etname.requestFocus();
            return false;
        } else {
            ilname.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Fails only when blank after trimming. The text is not checked for any email format.
     */
    private boolean validateEmail(String email) {
        if (email.trim().isEmpty()) {
            ilemail.setError(getString(R.string.required));
            etEmail.requestFocus();
            return false;
        } else {
            ilemail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same blank check for company, which clears a previous error once the field is filled.
     */
    private boolean validateCompany(String company) {
        if (company.trim().isEmpty()) {
            ilCompany.setError(getString(R.string.required));
            etCompany.requestFocus();
            return false;
        } else {
            ilCompany.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Receives the number without the country prefix, so the check only sees what the user typed.
     */
    private boolean validatecontact(String contact) {
        if (contact.trim().isEmpty()) {
            ilcontat.setError(getString(R.string.required));
            etcontact.requestFocus();
            return false;
        } else {
            ilcontat.setErrorEnabled(false);
        }

        return true;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Non-cancelable so that back presses and outside taps cannot hide the spinner while a request
     * is pending.
     */
    private void progressStuff() {

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.progress));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes the activity and then runs the back handling, returning true to
        // mark the item as consumed.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
