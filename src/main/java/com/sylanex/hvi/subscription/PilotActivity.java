/*
 * Collects pilot sign-up details and, once they pass validation, posts them to two endpoints: a
 * sales notification and a subscription record covering two months from now. The click handler
 * checks name, email, company and contact in that order and stops at the first failure, marking
 * that field. Address is never checked. Both posts have empty listeners, and insertSubscription
 * closes this screen and opens MainActivity right after queuing, without waiting for a reply.
 */
package com.sylanex.hvi.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PilotActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paylater);

        final TextInputEditText et1 = findViewById(R.id.et1);
        final TextInputEditText et2 = findViewById(R.id.et2);
        final TextInputEditText et3 = findViewById(R.id.et3);
        final TextInputEditText et4 = findViewById(R.id.et4);
        final TextInputEditText et5 = findViewById(R.id.et5);
        final TextInputLayout til1 = findViewById(R.id.til1);
        final TextInputLayout til2 = findViewById(R.id.til2);
        final TextInputLayout til3 = findViewById(R.id.til3);
        final TextInputLayout til5 = findViewById(R.id.til5);
        Button bt = findViewById(R.id.start_pilot);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et1.getText().toString();
                String email = et2.getText().toString();
                String company = et3.getText().toString();
                String address = et4.getText().toString();
                String contact = et5.getText().toString();
                // Company and contact reuse the name check, which rejects only text that is blank
                // after trimming.
                if (!validateFirstName(name,til1,et1)){
                    return;
                }
                if (!validateEmail(email, til2, et2)){
                    return;
                }
                if (!validateFirstName(company,til3,et3)){
                    return;
                }
                if (!validateFirstName(contact,til5,et5)){
                    return;
                }
                // Each call creates its own queue, so the order in which the two posts reach their
                // servers is not fixed.
                sendMail(contact,name,email,company,address);
                insertSubscription(contact,name,email,company,address);
            }
        });
    }

    private void sendMail(final String contact,final String name,final String email,final String company,final String address) {
        SharedPreferences prfs = getSharedPreferences("HVI",MODE_PRIVATE);
        // Read from the "HVI" preferences; null if it was never stored.
        final String userEmail = prfs.getString("userEmail",null);
        StringRequest request = new StringRequest(Request.Method.POST, "https://billing-portal.example/notification/sales_alert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("master_email",userEmail);
                params.put("name", name);
                params.put("email", email);
                params.put("contact", contact);
                // Company and address are joined, e.g. company "X" with an empty address gives "X
                // - ".
                params.put("company", company+" - "+address);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Records a two-month pilot subscription for the current plan, then leaves for MainActivity
     * immediately. The screen closes whether or not the insert succeeds.
     */
    public void insertSubscription(final String contact,final String name,final String email,final String company,final String address) {
        SharedPreferences prfs = getSharedPreferences("HVI",MODE_PRIVATE);
        final String userEmail = prfs.getString("userEmail",null);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        // Unix timestamps in seconds
        String valid_from = cal.getTimeInMillis()/1000+"";
        Calendar cal2 = Calendar.getInstance();
        // Adds two calendar months; Calendar clamps the day, so 31 December gives the last day of
        // February.
        cal2.add(cal2.MONTH,2);

        String valid_To = cal2.getTimeInMillis()/1000+"";
        final String url = "https://subscription-api.example/hvimv01_subscription.asmx/insertSubscription";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("f1", userEmail);
                params.put("f2", CurrentPlan.plan_name);
                params.put("f3", CurrentPlan.vehicle_count);
                params.put("f4", CurrentPlan.unit_amount);
                params.put("f5", CurrentPlan.paid_amount);
                // Currency and duration are fixed here, whatever CurrentPlan.currency holds; the
                // duration text matches the two-month end date above.
                params.put("f6","USD");
                params.put("f7","2 months");
                params.put("f8", valid_from);
                params.put("f9",valid_To);
                // f10 repeats the joined company and address from the sales alert; f13 and f14 are
                // constant source and status labels.
                params.put("f10",company+" - "+address);  params.put("f11",email);  params.put("f12", CurrentPlan.planID);  params.put("f13","Demo HVI Android");   params.put("f14","Active");   params.put("f15",contact); params.put("f16",name);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);

        // CLEAR_TOP removes any activities above an existing MainActivity. The "subscribe" extra
        // of "yes" is left for MainActivity to read.
        finish();
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("subscribe","yes");
        startActivity(intent);
    }

    private boolean validateEmail(String email,TextInputLayout til,TextInputEditText et) {
        if (email.trim().isEmpty()){
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        }
        else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            til.setError(getString(R.string.invalidemail));
            et.requestFocus();
        }
        else if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            til.setErrorEnabled(false);
        }
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only checks for non-blank text; the value the caller sends is not trimmed.
     */
    private boolean validateFirstName(String name,TextInputLayout til,TextInputEditText et) {
        if (name.trim().isEmpty()){
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        }
        else{
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shows a one-button alert whose button only dismisses it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(PilotActivity.this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
