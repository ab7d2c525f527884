/*
 * Shows three subscription tiers priced in a chosen currency, lets the user switch between
 * standard and annual pricing, and collects a vehicle count before moving on to payment. onCreate
 * wires the views, then works out a starting currency from the network country. setCurrency
 * redraws the flag, label, symbols and three prices from pricelist, using the currency held in
 * CurrentPlan and the static plan_type. A pay button must first pass validation, then opens the
 * vehicle dialog, whose confirm button calls setPlanPriceUSD to fill CurrentPlan and start
 * PaymentMethod.
 */
package com.sylanex.hvi.subscription;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.sylanex.hvi.R;
import com.sylanex.hvi.account.ContactUs;
import com.sylanex.hvi.subscription.currency.CurrencyAdapter;
import com.sylanex.hvi.subscription.currency.PriceModel;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class FlexiPlan extends BaseActivity {
    TextView tv_price,title,currency1,currency2,currency3,price1, price2, price3;
    ImageView icon,select1,select2,select3;
    /**
     * SubsStatus is read once in onCreate, with "New" as the default; validation blocks payment
     * when it equals "Active" in any letter case.
     */
    String email, SubsStatus = "";
    /**
     * Billing period read by setCurrency and setPlanPriceUSD: "2" selects annual prices and names,
     * and any other value selects the standard ones. Being static, it outlives the activity.
     */
    static String plan_type = "1";
    /**
     * Symbol of the currency last shown by setCurrency; as a static field it keeps its last value
     * across instances.
     */
    static String currency_symbol = "$";
    SharedValue shared;
    LinearLayout btn_currency;
    CardView section1,section2,section3;
    String country_code = "us";
    /**
     * Currency rows that setCurrency and setPlanPriceUSD index by the position of a code in
     * R.array.currency_code, so both must list currencies in the same order.
     */
    List<PriceModel> pricelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_flexi);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(R.string.select_plan);

        PriceModel priceModel = new PriceModel();
        pricelist = priceModel.getPriceList();

        // Reset on every creation because the static field may still hold "2" from an earlier
        // visit, so prices start at the standard rate.
        plan_type = "1";
        select1 = findViewById(R.id.select1);
        select2 = findViewById(R.id.select2);
        select3 = findViewById(R.id.select3);

        currency1 = findViewById(R.id.currency1);
        currency2 = findViewById(R.id.currency2);
        currency3 = findViewById(R.id.currency3);

        section1 = findViewById(R.id.section1);
        section2 = findViewById(R.id.section2);
        section3 = findViewById(R.id.section3);
        tv_price = findViewById(R.id.tv_price);

        shared = new SharedValue(this);
        email = shared.getValue("userEmail", "null");
        SubsStatus = shared.getValue("status", "New");
        price1 = findViewById(R.id.price1);
        price2 = findViewById(R.id.price2);
        price3 = findViewById(R.id.price3);

        TextView tv_billed1 = findViewById(R.id.tv_billed1);
        TextView tv_billed2 = findViewById(R.id.tv_billed2);
        TextView tv_billed3 = findViewById(R.id.tv_billed3);

        MaterialButton toggle_btn1 =  findViewById(R.id.toggle_btn1);
        MaterialButton toggle_btn2 =  findViewById(R.id.toggle_btn2);

        MaterialButtonToggleGroup toggleGroup = findViewById(R.id.toggle_group);
        // The listener fires both for the newly checked button and for the one being unchecked,
        // and only the checked event acts. A tag of "1" selects standard pricing and hides the
        // billed notes, while any other tag selects annual pricing and shows them. The colours are
        // swapped by hand so the selected button is filled with the primary colour.
        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    MaterialButton btn =  group.findViewById(checkedId);
                    Object id = btn.getTag();
                    if(id.equals("1")){
                        plan_type = "1";
                        // plan_type must be set before setCurrency runs, because setCurrency reads
                        // it to choose between plan and annual prices.
                        setCurrency();
                        tv_billed1.setVisibility(View.GONE);
                        tv_billed2.setVisibility(View.GONE);
                        tv_billed3.setVisibility(View.GONE);

                        toggle_btn1.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                        toggle_btn1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                        toggle_btn2.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                        toggle_btn2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    } else{
                        plan_type = "2";
                        setCurrency();
                        tv_billed1.setVisibility(View. VISIBLE);
                        tv_billed2.setVisibility(View.VISIBLE);
                        tv_billed3.setVisibility(View.VISIBLE);

                        toggle_btn2.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                        toggle_btn2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                        toggle_btn1.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                        toggle_btn1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));

                    }
                }
            }
        });

        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        btn_currency = findViewById(R.id.btn_currency);
        btn_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyDialog();
            }
        });

        Button btn_pay1, btn_pay2, btn_pay3;
        btn_pay1 = findViewById(R.id.btn_pay1);
        btn_pay2 = findViewById(R.id.btn_pay2);
        btn_pay3 = findViewById(R.id.btn_pay3);
        // Each pay button passes its tier number (1, 2 or 3) to the vehicle dialog, but only after
        // validation has ruled out an active subscription and a missing network.
        btn_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation())
                    vehicleEntryDialog(1);
            }
        });
        btn_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation())
                    vehicleEntryDialog(2);
            }
        });
        btn_pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation())
                    vehicleEntryDialog(3);
            }
        });

        // The network country ISO code is two letters, or empty when unknown, and only a
        // two-letter value is turned into a currency. For example "de" gives Locale("", "de") and
        // the code "EUR", which setCurrency then looks up. Otherwise setCurrency is not called
        // here, and the price views keep their layout text until a toggle change or a currency
        // choice.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        String countryCodeValue = telephonyManager.getNetworkCountryIso();

        if(countryCodeValue != null) {
            if(countryCodeValue.length() == 2){
                //From the network country code find the local currency
                Locale locale = new Locale("", countryCodeValue.toLowerCase());
                CurrentPlan.currency = Currency.getInstance(locale).getCurrencyCode();
                setCurrency();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog with a search box and a list over pricelist. Choosing a row
     * stores its code in CurrentPlan.currency, redraws the prices and closes the dialog, and the
     * Cancel button is the only other way out.
     */
    private void currencyDialog() {
        MaterialAlertDialogBuilder abuilder = new MaterialAlertDialogBuilder(this);
        abuilder.setCancelable(false);
        View mView = getLayoutInflater().inflate(R.layout.currency_dialog, null);
        abuilder.setView(mView);
        RecyclerView rec_list = (RecyclerView) mView.findViewById(R.id.list);
        EditText etSearch = (EditText) mView.findViewById(R.id.searchBox);
        rec_list.setLayoutManager(new LinearLayoutManager(this));
        CurrencyAdapter currencyAdapter = new CurrencyAdapter(this, pricelist);
        rec_list.setAdapter(currencyAdapter);
        abuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the soft keyboard that the search box may have opened before the dialog
                // closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count < before means the edit removed more characters than it added, so the
                // adapter's data is reset before filtering again; plain typing only filters
                // further.
                if (count < before) {
                    currencyAdapter.resetData();
                }
                currencyAdapter.getFilter().filter(charSequence);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The dialog is created before the item click listener is set so that the listener can
        // dismiss it.
        AlertDialog alertDialog = abuilder.create();
        currencyAdapter.setClickListener(new CurrencyAdapter.ItemClickListener() {
            public void onClick(final View view, final int position) {
                // position refers to the adapter's current items, which may be filtered, so the
                // code is taken from the adapter item rather than from pricelist directly.
                String code = currencyAdapter.getItem(position).getCurrency_code();
                currencyAdapter.getItem(position).getCountry();
                CurrentPlan.currency = code;
                setCurrency();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Normalises CurrentPlan.currency, finds its position in R.array.currency_code and fills the
     * header and the three price cards from the pricelist entry at that position. A null or empty
     * code becomes "USD", and an unknown code falls back to position 0 and is stored as "USD".
     */
    private void setCurrency(){
        if(CurrentPlan.currency == null || CurrentPlan.currency.isEmpty())
            CurrentPlan.currency = "USD";

        String[] codeArray = getResources().getStringArray(R.array.currency_code);
        List<String> currencyCode = Arrays.asList(codeArray);
        int pos = currencyCode.indexOf(CurrentPlan.currency);
        if(pos < 0){
            pos = 0;
            CurrentPlan.currency = "USD";
        }
        icon.setImageResource(pricelist.get(pos).getFlag());
        title.setText(pricelist.get(pos).getCurrency_code() +" - "+ pricelist.get(pos).getCountry());
        tv_price.setText(getString(R.string.price_is_in_the)+ CurrentPlan.currency);

        currency_symbol = pricelist.get(pos).getCurrency_symbol();
        currency1.setText(currency_symbol);
        currency2.setText(currency_symbol);
        currency3.setText(currency_symbol);

        // plan_type "2" shows the annual unit prices, and any other value shows the standard plan
        // prices.
        if(plan_type.equals("2")) {
            price1.setText(pricelist.get(pos).getAnnual1());
            price2.setText(pricelist.get(pos).getAnnual2());
            price3.setText(pricelist.get(pos).getAnnual3());
        }else {
            price1.setText(pricelist.get(pos).getPlan1());
            price2.setText(pricelist.get(pos).getPlan2());
            price3.setText(pricelist.get(pos).getPlan3());
        }
    }

    /**
     * Fills CurrentPlan with the vehicle count, plan name, plan ID, unit amount and total for tier
     * p_type, then starts PaymentMethod with no extras, leaving the selection only in CurrentPlan.
     * The currency position is looked up again from CurrentPlan.currency as setCurrency left it.
     */
    private void setPlanPriceUSD(int p_type, String vehicle_count) {
        String[] codeArray = getResources().getStringArray(R.array.currency_code);
        List<String> currencyCode = Arrays.asList(codeArray);
        int pos = currencyCode.indexOf(CurrentPlan.currency);
        double price = 0;
        CurrentPlan.vehicle_count = vehicle_count;
        if (p_type == 1) {
            CurrentPlan.plan_name = getString(R.string.business);
            CurrentPlan.planID = "HVI_Multi_Plan0";
            CurrentPlan.unit_amount = pricelist.get(pos).getPlan1();
            // Total is count times unit price: count "8" with unit "2.50" gives 20.0, which is
            // stored as "20.00".
            price = Integer.parseInt(vehicle_count) * Float.parseFloat(CurrentPlan.unit_amount);

            // In annual mode the name, ID and unit amount just set are overwritten, and the total
            // is count times the annual unit price times 12: 8 at 2.50 gives 240.0, stored as
            // "240.00".
            if(plan_type.equals("2")){
                CurrentPlan.plan_name = getString(R.string.business)+" "+getString(R.string.annually);
                CurrentPlan.planID = "HVI_Multi_Plan_Annually1";
                CurrentPlan.unit_amount = pricelist.get(pos).getAnnual1();
                price = Integer.parseInt(vehicle_count) * Float.parseFloat(CurrentPlan.unit_amount) * 12;
            }
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
            CurrentPlan.paid_amount = String.format(Locale.ENGLISH,"%.2f", price);

        } else if (p_type == 2) {
            CurrentPlan.plan_name = getString(R.string.enterprise);
            CurrentPlan.planID = "HVI_Multi_Plan2";
            CurrentPlan.unit_amount = pricelist.get(pos).getPlan2();
            // Same calculation as tier 1, using the tier 2 prices and IDs.
            price = Integer.parseInt(vehicle_count) * Float.parseFloat(CurrentPlan.unit_amount);

            if(plan_type.equals("2")) {
                CurrentPlan.plan_name = getString(R.string.enterprise)+" "+getString(R.string.annually);
                CurrentPlan.planID = "HVI_Multi_Plan_Annually2";
                CurrentPlan.unit_amount = pricelist.get(pos).getAnnual2();
                price = Integer.parseInt(vehicle_count) * Float.parseFloat(CurrentPlan.unit_amount) * 12;
            }
            CurrentPlan.paid_amount = String.format(Locale.ENGLISH,"%.2f", price);

        } else if (p_type == 3) {
            CurrentPlan.plan_name = getString(R.string.hvi_one);
            CurrentPlan.planID = "HVI_Multi_Plan3";
            CurrentPlan.unit_amount = pricelist.get(pos).getPlan3();
            // Same calculation as tier 1, using the tier 3 prices and IDs.
            price = Integer.parseInt(vehicle_count) * Float.parseFloat(CurrentPlan.unit_amount);

            if(plan_type.equals("2")) {
                CurrentPlan.plan_name = getString(R.string.hvi_one)+" "+getString(R.string.annually);
                CurrentPlan.planID = "HVI_Multi_Plan_Annually3";
                CurrentPlan.unit_amount = pricelist.get(pos).getAnnual3();
                price = Integer.parseInt(vehicle_count) * Float.parseFloat(CurrentPlan.unit_amount) * 12;
            }

            CurrentPlan.paid_amount = String.format(Locale.ENGLISH,"%.2f", price);
        }

        //Call Payment Method
        startActivity(new Intent(FlexiPlan.this, PaymentMethod.class));
    }

    /**
     * Returns true only when the stored status is not "Active" and a network is available; each
     * false result shows a dialog giving the reason.
     */
    private boolean validation() {
        if (SubsStatus.equalsIgnoreCase("Active")) {
            alredySubscription();
            return false;
        } else {
            NetworkCheck network = new NetworkCheck(this);
            if (network.isNetworkAvailable()) {
                return true;
            } else {
                //internet is not available
                MaterialAlertDialogBuilder abuilder = new MaterialAlertDialogBuilder(this);
                abuilder.setMessage(R.string.internet_connection_info);
                abuilder.setTitle(R.string.no_internet_connection);
                abuilder.setIcon(R.drawable.ic_failed_alert);
                abuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                abuilder.show();
                return false;
            }
        }
    }

    /**
     * This parameter shadows the static plan_type: here it is the tier (1 to 3), while the billing
     * period still comes from the static field inside setPlanPriceUSD.
     */
    private void vehicleEntryDialog(int plan_type) {
        MaterialAlertDialogBuilder abuilder = new MaterialAlertDialogBuilder(this);
        abuilder.setCancelable(false);
        View mView = getLayoutInflater().inflate(R.layout.payble_vehicle_dialog, null);
        abuilder.setView(mView);
        Slider slider = mView.findViewById(R.id.slider);
        EditText count = mView.findViewById(R.id.count);
        TextView reach_us = mView.findViewById(R.id.reach_us);
        reach_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlexiPlan.this, ContactUs.class);
                startActivity(intent);
            }
        });

        // Copies the rounded slider value into the count box and moves the cursor to its end; zero
        // or negative values leave the box unchanged. The box can also be typed into, and the
        // confirm check reads the box, not the slider.
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                try {
                    int cnt = Math.round(value);
                    if(cnt > 0) {
                        count.setText(cnt + "");
                        count.setSelection(count.getText().toString().length());
                    }
                }catch (Exception e){

                }
            }
        });

        // A null listener here, replaced after show(), keeps the dialog open when the count is
        // rejected, since a listener set through the builder would close it on any tap. getButton
        // returns the button only once the dialog is shown.
        abuilder.setPositiveButton(R.string.review_subscription, null);
        abuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = abuilder.create();
        alertDialog.show();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cnt = count.getText().toString();
                // At least 5 vehicles are required: "4" or an empty box shows the
                // minimum-subscription notice over this dialog and leaves it open, while "5" or
                // more proceeds to payment.
                if (!cnt.isEmpty() && Integer.parseInt(cnt) >= 5) {
                    setPlanPriceUSD(plan_type, cnt);
                    alertDialog.dismiss();
                    // The keyboard opened by the count box is hidden once the dialog closes and
                    // payment starts.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } else {
                    MaterialAlertDialogBuilder abuilder = new MaterialAlertDialogBuilder(FlexiPlan.this);
                    abuilder.setTitle(R.string.subscription);
                    abuilder.setMessage(R.string.minium_subscription);
                    abuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    abuilder.create().show();
                }
            }
        });
    }

    /**
     * Shown instead of the vehicle dialog when the subscription is active; its only button opens
     * ContactUs and then closes this dialog.
     */
    private void alredySubscription() {
        MaterialAlertDialogBuilder abuilder = new MaterialAlertDialogBuilder(this);
        abuilder.setTitle(R.string.subscription);
        abuilder.setMessage(R.string.subscription_already_active);
        abuilder.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FlexiPlan.this, ContactUs.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        abuilder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar home button, enabled in onCreate, behaves like back; other items go to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
