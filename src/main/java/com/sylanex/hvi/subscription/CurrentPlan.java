/*
 * Shows the user's subscription by posting the stored email to the getSubscription endpoint and
 * filling the screen from the first object of the JSON array it returns. The parsed values go into
 * public static fields that CancelSubscription reads later, and status, payload and unit count are
 * also saved through SharedValue. When the method contains Stripe, the price lines are recomputed
 * in the local currency from PriceModel's list, found by currency code. The upgrade and cancel
 * screens are opened with startActivityForResult, and every return calls getCurrentPlan again, so
 * the display and static fields refresh after a cancellation.
 */
package com.sylanex.hvi.subscription;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.account.Account;
import com.sylanex.hvi.account.ContactUs;
import com.sylanex.hvi.subscription.currency.PriceModel;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CurrentPlan extends BaseActivity {

    /**
     * tv1 to tv4 show plan name, unit count, unit price and total. tv6 and tv7 show the start and
     * next dates. tv8 shows the status, and its colour follows the status.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, canceled;
    Button btn_pro, btn_trial, btn_cancel;
    ProgressDialog progress_dialog;

    /**
     * Holds the currency code from the response. It is used as a text prefix and as the lookup key
     * into the currency_code array.
     */
    static String currency = "USD";
    /**
     * These fields are static, so CancelSubscription reads them directly. They keep whatever the
     * last successful response set, across activity instances, until onCreate resets them.
     */
    public static String subscriptionID = "null";
    public static String planID = "null";
    public static String customerID = "null";
    public static String vehicle_count = "0";
    public static String plan_name = "null";
    public static String unit_amount = "0.00";
    public static String paid_amount = "0.00";
    /**
     * It is not among the fields reset in onCreate; it changes only when a response supplies
     * subs_method.
     */
    public static String subsMethod = "Stripe";

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_current);
        // Set default plan
        customerID = "null";
        subscriptionID = "null";
        planID = "null";
        vehicle_count = "null";
        plan_name = "null";
        unit_amount = "0.00";
        paid_amount = "0.00";

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        canceled = findViewById(R.id.canceled);
        btn_pro = findViewById(R.id.btn_pro);
        btn_trial = findViewById(R.id.btn_trial);
        btn_cancel = findViewById(R.id.btn_cancel);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.current_plan);

        btn_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedValue select = new SharedValue(CurrentPlan.this);
                // The status comes from the last getCurrentPlan response; before any load it
                // defaults to New.
                String status = select.getValue("status", "New");

                if (status.equalsIgnoreCase("Active")) {

                    // An active plan does not open FlexiPlan; it offers the contact screen
                    // instead.
                    alredySubscription();
                } else {
                    Intent intent = new Intent(CurrentPlan.this, FlexiPlan.class);
                    // Request code 201 is not checked in onActivityResult; any return fetches the
                    // plan again.
                    startActivityForResult(intent, 201);

                }

            }
        });

        btn_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open the cancellation screen
                Intent intent = new Intent(CurrentPlan.this, CancelSubscription.class);
                startActivityForResult(intent, 201);


            }
        });

        progressStuff();
        getCurrentPlan();
    }

    private void alredySubscription() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.subscription);
        builder.setMessage(R.string.subscription_already_active);

        // Only a negative button is set, so the dialog otherwise closes through the default cancel
        // behaviour (back press or a tap outside).
        builder.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(CurrentPlan.this, ContactUs.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void getCurrentPlan() {

        // The call is wrapped in a try, so an exception thrown by showing the dialog does not stop
        // the request from being queued.
        try {
            progress_dialog.show();
        } catch (Exception e) {
        }

        SharedValue select = new SharedValue(this);
        String email = select.getValue("userEmail", "null");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/hvimv01_subscription.asmx/getSubscription", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    progress_dialog.dismiss();
                } catch (Exception e) {
                }

                // A body that is not a JSON array leaves jsonArray null, and the code falls
                // through to the no-plan branch below.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                SharedValue select = new SharedValue(CurrentPlan.this);
                // Only element 0 is read; any further elements are ignored.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Each getString throws JSONException if its key is missing. That jumps to the
                    // catch, so fields assigned earlier keep their new values and later ones keep
                    // their old values.
                    try {

                        String txt_vehicle_count = jsonArray.getJSONObject(0).getString("unit_count");
                        int v_count = Integer.parseInt(txt_vehicle_count);
                        plan_name = jsonArray.getJSONObject(0).getString("plan_name");
                        vehicle_count = jsonArray.getJSONObject(0).getString("unit_count");
                        unit_amount = jsonArray.getJSONObject(0).getString("unit_amount");
                        String txt_paid_amount = jsonArray.getJSONObject(0).getString("paid_amount");
                        currency = jsonArray.getJSONObject(0).getString("currency");
                        String txt_recurring = jsonArray.getJSONObject(0).getString("recurring");
                        String txt_start_date = jsonArray.getJSONObject(0).getString("start_date");
                        String txt_next_date = jsonArray.getJSONObject(0).getString("next_date");

                        customerID = jsonArray.getJSONObject(0).getString("customer_id");
                        subscriptionID = jsonArray.getJSONObject(0).getString("subs_id");
                        planID = jsonArray.getJSONObject(0).getString("plan_id");
                        subsMethod = jsonArray.getJSONObject(0).getString("subs_method");
                        String status = jsonArray.getJSONObject(0).getString("status");
                        String payload = jsonArray.getJSONObject(0).getString("payload");

                        // The status saved here is what btn_pro checks before allowing an upgrade.
                        select.setInt("vehiclecount", v_count);
                        select.setValue("status", status);
                        select.setValue("payload", payload);

                        // Inactive and Cancelled are handled alike: the cancel button is hidden,
                        // the cancelled label is shown and the status is red. Any other status
                        // shows the cancel button with dark green text.
                        if (status.equalsIgnoreCase("Inactive")) {

                            btn_cancel.setVisibility(View.GONE);
                            canceled.setVisibility(View.VISIBLE);
                            tv8.setTextColor(Color.RED);
                        } else if (status.equalsIgnoreCase("Cancelled")) {
                            btn_cancel.setVisibility(View.GONE);
                            canceled.setVisibility(View.VISIBLE);
                            tv8.setTextColor(Color.RED);
                        } else {
                            tv8.setTextColor(getResources().getColor(R.color.darkgreen));
                            btn_cancel.setVisibility(View.VISIBLE);
                            canceled.setVisibility(View.GONE);

                        }
                        tv1 = findViewById(R.id.tv1);
                        tv2 = findViewById(R.id.tv2);
                        tv3 = findViewById(R.id.tv3);
                        tv4 = findViewById(R.id.tv4);
                        tv5 = findViewById(R.id.tv5);
                        tv6 = findViewById(R.id.tv6);
                        tv7 = findViewById(R.id.tv7);

                        tv1.setText(plan_name);
                        tv2.setText(vehicle_count + " "+getString(R.string.units1));
                        // The raw code is used as the prefix: currency "USD" with unit_amount "2"
                        // gives "USD2 /" followed by the unit and per-month strings. Stripe
                        // records overwrite this text below.
                        tv3.setText(currency + unit_amount + " /"+getString(R.string.units1)+getString(R.string.per_month));

                        // The billing period is inferred from the plan name containing Annually,
                        // matched case-sensitively; anything else is shown as monthly.
                        if (plan_name.contains("Annually")) {

                            tv4.setText(currency + txt_paid_amount+" "+ getString(R.string.peryear));
                        } else {

                            tv4.setText(currency + txt_paid_amount+" "+getString(R.string.permonth));
                        }

                        // For Stripe records, tv3 and tv4 are overwritten with PriceModel prices
                        // and the local symbol; other methods keep the server amounts set above.
                        if (subsMethod.contains("Stripe")) {
                            String[] currencyArray = getResources().getStringArray(R.array.currency_code);
                            // The currency code's position in the currency_code resource array is
                            // used as the index into PriceModel's list, so both must list
                            // currencies in the same order.
                            int index = Arrays.asList(currencyArray).indexOf(currency);

                            PriceModel model = new PriceModel();
                            List<PriceModel> priceList = model.getPriceList();

                            String plan1no = priceList.get(index).getPlan1();
                            String plan2no = priceList.get(index).getPlan2();
                            String plan3no = priceList.get(index).getPlan3();
                            String annual1 = priceList.get(index).getAnnual1();
                            String annual2 = priceList.get(index).getAnnual2();
                            String annual3 = priceList.get(index).getAnnual3();
                            String symbol = priceList.get(index).getCurrency_symbol();

                            // unit_amount is compared as an exact string, so a value such as "1.5"
                            // matches no branch and the server amounts stay on screen. The annual
                            // fields are multiplied by 12: with annual1 "1.25" and 4 units, the
                            // total is 1.25*4*12 = 60.0 and the per-unit line shows 15.0.
                            if (plan_name.contains("Annually")) {
                                float total_f = 0f;
                                double total_d = 0d;
                                if (unit_amount.equals("1.50")) {
                                    total_f = Float.parseFloat(annual1) * Float.parseFloat(vehicle_count) * 12;
                                    tv3.setText(symbol + Float.parseFloat(annual1) * 12 + " /"+getString(R.string.units1)+getString(R.string.peryear));
                                    // The float product is added to the string as is, so it prints
                                    // like 60.0 and not with two fixed decimals.
                                    tv4.setText(symbol + (double) total_f+" "+ getString(R.string.peryear));

                                } else if (unit_amount.equals("3")) {
                                    total_d = Float.parseFloat(annual2) * Float.parseFloat(vehicle_count) * 12;
                                    tv3.setText(symbol + Float.parseFloat(annual2) * 12 + " /"+getString(R.string.units1)+getString(R.string.peryear));
                                    tv4.setText(symbol + total_d+" "+ getString(R.string.peryear));

                                } else if (unit_amount.equals("4.50")) {
                                    total_d = Float.parseFloat(annual3) * Float.parseFloat(vehicle_count) * 12;
                                    tv3.setText(symbol + Float.parseFloat(annual3) * 12 + " /"+getString(R.string.units1)+getString(R.string.peryear));
                                    tv4.setText(symbol + total_d+" "+ getString(R.string.peryear));

                                }

                            } else {
                                // Monthly prices are used per unit as they are: with plan2no "3.5"
                                // and vehicle_count "10", the total is 35.0. A unit_amount other
                                // than "2", "4" or "6" leaves the server amounts shown.
                                double total_d = 0d;
                                if (unit_amount.equals("2")) {
                                    total_d = Float.parseFloat(plan1no) * Float.parseFloat(vehicle_count);
                                    tv3.setText(symbol  + plan1no + " /"+getString(R.string.units1)+getString(R.string.per_month));
                                    tv4.setText(symbol + total_d+" "+getString(R.string.permonth));

                                } else if (unit_amount.equals("4")) {
                                    total_d = Float.parseFloat(plan2no) * Float.parseFloat(vehicle_count);
                                    tv3.setText(symbol  + plan2no + " /"+getString(R.string.units1)+getString(R.string.per_month));
                                    tv4.setText(symbol + total_d+" "+getString(R.string.permonth));

                                } else if (unit_amount.equals("6")) {
                                    total_d = Float.parseFloat(plan3no) * Float.parseFloat(vehicle_count);
                                    tv3.setText(symbol  + plan3no + " /"+getString(R.string.units1)+getString(R.string.per_month));
                                    tv4.setText(symbol + total_d+" "+getString(R.string.permonth));

                                }
                            }

                        }
                        // Start and next dates arrive as strings of Unix seconds and are turned
                        // into text by getDate.
                        tv6.setText(getDate(txt_start_date));
                        tv7.setText(getDate(txt_next_date));

                        // A status outside these three leaves tv8's text unchanged, while its
                        // colour was already set to green above.
                        if (status.equalsIgnoreCase("Active")) {
                            tv8.setText(R.string.active);
                        } else if (status.equalsIgnoreCase("Inactive")) {
                            tv8.setText(R.string.inactive);
                        } else if (status.equalsIgnoreCase("Cancelled")) {
                            tv8.setText(R.string.cancelled);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // An empty or unparseable reply means there is no plan: both cancel controls
                    // are hidden and status is reset to New, so btn_pro opens FlexiPlan.
                    btn_cancel.setVisibility(View.GONE);
                    canceled.setVisibility(View.GONE);
                    select.setValue("status", "New");

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {


                // An error only closes the dialog; the screen contents and static fields from
                // before stay as they were.
                try {
                    progress_dialog.dismiss();
                } catch (Exception e) {
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The stored email is sent in the form field named user; it is "null" if no
                // userEmail is saved.
                params.put("user", email);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(CurrentPlan.this);
        requestQueue.add(stringRequest);
    }


    /**
     * Treats the input as seconds since the epoch and multiplies it by 1000 to get milliseconds,
     * then formats it as day, short month and year. Any exception, from null, blank or non-numeric
     * input, returns Nil. For example, " 42 " is trimmed to 42 and becomes 42000 ms.
     */
    private String getDate(String time) {

        String order_date = "Nil";
        try {
            String timestamp = time.trim();
            Long timestampLong = Long.parseLong(timestamp) * 1000;
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestampLong);
            order_date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        } catch (Exception e) {
        }
        return order_date;
    }

    /**
     * Runs for every result whatever the request or result code, so returning from FlexiPlan or
     * CancelSubscription always reloads the plan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getCurrentPlan();
    }

    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new Intent(CurrentPlan.this, Account.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow takes the same route to Account as the back button.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configured in onCreate before getCurrentPlan shows it. Because it is non-cancelable, it
     * closes only when a response or error callback dismisses it.
     */
    private void progressStuff() {

        progress_dialog = new ProgressDialog(CurrentPlan.this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.getting_plan));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));

    }
}
