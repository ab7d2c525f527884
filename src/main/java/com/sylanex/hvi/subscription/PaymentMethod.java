/*
 * Lets the user pick a payment route for the plan held in CurrentPlan's static fields, and shows a
 * price summary built from CurrentPlan and FlexiPlan. onCreate sets up the action bar, progress
 * dialog, stored email and click handlers, then initCode fills the summary. The first option posts
 * plan details to a checkout endpoint and opens the response text as a URL. The second builds a
 * query-string URL itself and opens it the same way. Both send a notification through sendMail and
 * save the chosen currency to SettingDB.
 */
package com.sylanex.hvi.subscription;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaymentMethod extends BaseActivity {

    LinearLayout pay1,pay2,pay3;
    /**
     * Read once in onCreate; holds the literal string "null" when no email is stored, and is sent
     * as-is in every request and URL.
     */
    String  email;
    SharedValue shared;
    /**
     * Built by progressStuff before any click can happen; the checkout request shows it and both
     * of that request's callbacks dismiss it.
     */
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.choose_payment_method);

        // Must run before the click handlers, since the first option calls progress_dialog.show()
        // directly.
        progressStuff();

        shared = new SharedValue(this);
        email = shared.getValue("userEmail","null");

        pay1 = findViewById(R.id.pay1);
        pay2 = findViewById(R.id.pay2);
        pay3 = findViewById(R.id.pay3);

        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal string "null" marks a user with no existing customer record; that
                // case is sent as "New", and any other value is sent unchanged.
                String stripe_customerID = CurrentPlan.customerID;
                if (stripe_customerID.equalsIgnoreCase("null")){
                    stripe_customerID = "New";
                }
                // With currency "USD" and no customer, this gives "Stripe - USD-New".
                String payMode= "Stripe - "+CurrentPlan.currency+"-"+stripe_customerID;
                // Queued separately; its result never gates the checkout request below.
                sendMail(payMode);
                progress_dialog.show();
                // Copied to a final local so the anonymous getParams override can capture it.
                final String customerID = stripe_customerID;
                StringRequest request = new StringRequest(Request.Method.POST, "https://billing-portal.example/stripe/checkout_multi.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responseStr) {
                                // Dismissed first so the screen is released even if opening the
                                // URL fails.
                                progress_dialog.dismiss();
                                // The currency is saved on any successful response, without
                                // checking what the response text contains.
                                SettingDB sdb = new SettingDB(PaymentMethod.this);
                                HVI_Settings setting = sdb.getSettingModel();
                                setting.setCurrency(CurrentPlan.currency);
                                sdb.update(setting);

                                try {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(PaymentMethod.this, R.color.colorAccent));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    // Pinning the package makes launchUrl throw
                                    // ActivityNotFoundException when that browser is absent, which
                                    // sends control to the catch below.
                                    customTabsIntent.intent.setPackage("com.android.chrome");
                                    customTabsIntent.launchUrl(PaymentMethod.this, Uri.parse(responseStr));
                                }
                                catch (Exception e){
                                    // Fallback asks the system for a browser app; if nothing
                                    // resolves the intent, nothing opens and no message is shown.
                                    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                                    intent.setData(Uri.parse(responseStr));
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures only close the dialog; the user gets no error text.
                        progress_dialog.dismiss();
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley builds the body when the request is sent, so CurrentPlan's static
                        // fields are read at send time. Currency is lowercased only here; payMode
                        // and SettingDB keep its original case.
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("email",email);
                        params.put("customer_id",customerID);
                        params.put("plan_id",CurrentPlan.planID);
                        params.put("qty",CurrentPlan.vehicle_count);
                        params.put("currency",CurrentPlan.currency.toLowerCase());
                        return params;
                    }
                };
                // 10000 ms timeout with one retry; a multiplier of 1.0 doubles the timeout to
                // 20000 ms for that retry.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                RequestQueue requestQueue = Volley.newRequestQueue(PaymentMethod.this);
                requestQueue.add(request);
            }
        });
        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paypalPay();
            }
        });
        pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        initCode();
    }

    /**
     * Posts which payment option was tapped, along with the user email. Both listeners are empty,
     * so the outcome is never surfaced and nothing waits on it.
     */
    private void sendMail(final String payMode) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://billing-portal.example/notification/payment_click.php",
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
                params.put("master_email",email);
                params.put("payment", payMode);
                params.put("app_name", "HVI App");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Fills the order summary from CurrentPlan and FlexiPlan. A customer ID of "null" selects the
     * trial layout: the free row and the extra billing text are shown, and the grand total is
     * struck through. Otherwise both are hidden and the billing label text is replaced.
     */
    private void initCode() {

        findViewById(R.id.line1);
        TextView tv_margin = findViewById(R.id.tv_free);
        // The free row always shows a zero amount in FlexiPlan's currency symbol.
        tv_margin.setText(FlexiPlan.currency_symbol+"0.00");

        TextView tv_planname = findViewById(R.id.tv1);
        TextView tv_count = findViewById(R.id.tv2);
        TextView tv_unit = findViewById(R.id.tv3);
        TextView tv_grandtotal = findViewById(R.id.tv4);
        TextView tv_totalamount = findViewById(R.id.tv5);
        TextView tv_billingamount = findViewById(R.id.bill);
        RelativeLayout freerow = findViewById(R.id.free);

        // Removes ".00", so "49.00" shows as "49" while "49.50" is left unchanged.
        String grandTotal = CurrentPlan.paid_amount;
        if (grandTotal.contains(".00")){
            grandTotal = grandTotal.replace(".00","");
        }
        if (CurrentPlan.customerID.equalsIgnoreCase("null")){
            tv_totalamount.setText(getString(R.string.billingamount_currently) + " " + FlexiPlan.currency_symbol + grandTotal + getString(R.string.will_be_charged));
            freerow.setVisibility(View.VISIBLE);
            tv_totalamount.setVisibility(View.VISIBLE);
            tv_grandtotal.setPaintFlags(tv_grandtotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else{
            tv_billingamount.setText(R.string.billing_amount);
            freerow.setVisibility(View.GONE);
            tv_totalamount.setVisibility(View.GONE);
        }
        tv_planname.setText(""+ CurrentPlan.plan_name);
        tv_count.setText(""+ CurrentPlan.vehicle_count);

        // plan_type "2" is shown as yearly. The unit price times 12 is formatted with two decimals
        // in an English locale so the separator is a dot, e.g. unit 4.5 gives "54.00", shown as
        // "54". parseFloat throws if unit_amount is not numeric.
        if (FlexiPlan.plan_type.equals("2")){
            String total = String.format(Locale.ENGLISH,"%.2f", Float.parseFloat(CurrentPlan.unit_amount) * 12);
            if (total.contains(".00")){
                total = total.replace(".00","");
            }
            tv_grandtotal.setText(FlexiPlan.currency_symbol+ grandTotal + getString(R.string.peryear));
            tv_unit.setText(FlexiPlan.currency_symbol+ total +" "+ getString(R.string.peryear));
        }
        else {
            // The monthly branch shows unit_amount exactly as stored, with no reformatting.
            tv_grandtotal.setText(FlexiPlan.currency_symbol+ grandTotal + getString(R.string.permonth));
            tv_unit.setText(FlexiPlan.currency_symbol+ CurrentPlan.unit_amount + " " + getString(R.string.permonth));
        }
    }

    /**
     * Opens the payment page directly, with no server round trip and no progress dialog. Two tests
     * pick one of four pages: plan_type "2" picks the annual page, and a customer ID of "null"
     * picks its trial variant. The values are concatenated straight into the query string.
     */
    private void paypalPay() {
        String plan = CurrentPlan.plan_name;
        String qty = CurrentPlan.vehicle_count;
        String amount = CurrentPlan.paid_amount;
        String currency = CurrentPlan.currency;
        // Unlike the first option, the customer ID is sent unchanged, so "null" stays "null".
        String payMode= "Paypal - "+CurrentPlan.currency+"-"+CurrentPlan.customerID;
        sendMail(payMode);
        // type is only ever "yes" or "", and feeds only the branch below.
        String type = "";
        if (FlexiPlan.plan_type.equals("2")){
            type = "yes";
        }

        String paypal_url = "";
        if (type.equals("yes")){
            if (CurrentPlan.customerID.equalsIgnoreCase("null")) {
                paypal_url = "https://billing-portal.example/stripe/paypal/paypal_trial_annually.html?" +
                        "email=" + email + "&plan=" + plan + "&count=" + qty + "&amount=" + amount + "&currency=" + currency;
            }
            else {
                paypal_url = "https://billing-portal.example/stripe/paypal/paypal_annually.html?" +
                        "email=" + email + "&plan=" + plan + "&count=" + qty + "&amount=" + amount + "&currency=" + currency;
            }
        }
        else{
            if (CurrentPlan.customerID.equalsIgnoreCase("null")) {
                paypal_url = "https://billing-portal.example/stripe/paypal/paypal_trial.html?" +
                        "email=" + email + "&plan=" + plan + "&count=" + qty + "&amount=" + amount + "&currency=" + currency;
            }
            else{
                paypal_url = "https://billing-portal.example/stripe/paypal/paypal.html?" +
                        "email=" + email + "&plan=" + plan + "&count=" + qty + "&amount=" + amount + "&currency=" + currency;
            }
        }
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(PaymentMethod.this, R.color.colorAccent));
            builder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(PaymentMethod.this, Uri.parse(paypal_url));
        }
        catch (Exception e){
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            intent.setData(Uri.parse(paypal_url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        // Saved right after the launch attempt, whether or not any browser actually opened.
        SettingDB sdb = new SettingDB(PaymentMethod.this);
        HVI_Settings setting = sdb.getSettingModel();
        setting.setCurrency(currency);
        sdb.update(setting);
    }

    /**
     * Opens a URL, using the pinned custom tab only when checkInstallation finds that package;
     * otherwise it goes straight to the browser selector. Every exception is caught and dropped,
     * so any failure is silent.
     */
    private void setBrowser(String browser){
        try {
            if (checkInstallation("com.android.chrome")){
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(PaymentMethod.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(PaymentMethod.this, Uri.parse(browser));
                }
                catch (Exception e){
                    try {
                        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                        intent.setData(Uri.parse(browser));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                    catch (Exception ex){
                    }
                }
            }
            else{
                // Chrome is not installed: fall back to the default browser
                Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                intent.setData(Uri.parse(browser));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
        catch (Exception e){
        }
    }

    /**
     * An installed package is detected by PackageManager returning its info; NameNotFoundException
     * is read as not installed.
     */
    public boolean checkInstallation(String name) {
        boolean app_installed;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(PaymentMethod.this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.processing_request));
        // Not cancelable, so only the request callbacks can close it while checkout is in flight.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen directly; the Up button below routes here too, so both behave the
        // same.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
