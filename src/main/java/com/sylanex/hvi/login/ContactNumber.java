/*
 * Collects the "looking for" choices on a sign-up screen and, depending on the sign-up source
 * passed in the launching intent, registers the account with the backend and seeds local data. For
 * email and Google sources the second button posts the registration directly; for the mobile
 * source the first button first asks the backend whether the typed work email is already
 * registered and registers only when it is not. A successful registration stores session flags,
 * opens the main screen, then writes a sample vehicle, default settings and a user profile with a
 * language-specific checklist to local databases. The looking_for field and the progress dialog
 * are shared between the click handlers and the network callbacks.
 */
package com.sylanex.hvi.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection_form.download.HVI_Checklist_Master;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the intent extras "source" and "email", plus "name", and depending on the path "password",
 * "mobile", "vehicle_count", "role" and "industry"; the source is compared case-insensitively
 * against Email, Google and Mobile.
 */
public class ContactNumber extends BaseActivity {
    Spinner sp_country;
    CheckBox chk1, chk2, chk3, chk4, chk5;
    EditText workemail, et1;
    /**
     * Source must be non-null, since onCreate and insertLogin call equalsIgnoreCase on it
     * directly.
     */
    String Source, signupEmail;
    private ProgressDialog progress_dialog;
    private SharedValue shared;
    private FirebaseAuth auth;
    /**
     * Comma-joined option numbers built on each button click and read later by insertUserProfile
     * when the registration response arrives; each click resets it to empty so a second attempt
     * does not append to the first.
     */
    String looking_for="";
    NetworkCheck networkCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_number);
        networkCheck = new NetworkCheck(this);
        // Builds progress_dialog before any click handler can call show() or dismiss() on it.
        progressStuff();
        shared=new SharedValue(this);
        Source = getIntent().getStringExtra("source");
        signupEmail = getIntent().getStringExtra("email");
        auth = FirebaseAuth.getInstance();

        Button btn1 = (Button) findViewById(R.id.btn1);
        Button btn2 = (Button) findViewById(R.id.btn2);
        workemail = (EditText) findViewById(R.id.workemail);
        sp_country = (Spinner) findViewById(R.id.sp_country);

        et1 = (EditText) findViewById(R.id.et1);
        chk1 = findViewById(R.id.chk1);
        chk2 = findViewById(R.id.chk2);
        chk3 = findViewById(R.id.chk3);
        chk4 = findViewById(R.id.chk4);
        chk5 = findViewById(R.id.chk5);

        // For email and Google sign-ups the address is already known, so the work email field is
        // hidden and btn2 replaces btn1; for any other source btn1 and the field stay visible.
        if (Source.equalsIgnoreCase("Email") || Source.equalsIgnoreCase("Google")) {
            workemail.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.GONE);
        }

        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (networkCheck.isNetworkAvailable()) {
                    looking_for="";
                    boolean check1 = chk1.isChecked();
                    boolean check2 = chk2.isChecked();
                    boolean check3 = chk3.isChecked();
                    boolean check4 = chk4.isChecked();
                    boolean check5 = chk5.isChecked();

                    // Only box 1 starts the string without a comma, so ticking 1 and 3 gives
                    // "1,3", while ticking only 2 and 4 gives ",2,4".
                    if (check1) {
                        looking_for="1";
                    }else {
                        chk1.setChecked(false);
                    }

                    if (check2) {
                        looking_for = looking_for+",2";
                    } else {
                        chk2.setChecked(false);
                    }

                    if (check3) {
                        looking_for = looking_for+",3";
                    } else {
                        chk3.setChecked(false);
                    }

                    if (check4) {
                        looking_for = looking_for+",4";
                    } else {
                        chk4.setChecked(false);
                    }

                    if (check5) {
                        looking_for = looking_for+",5";
                    } else {
                        chk5.setChecked(false);
                    }

                    // Validation runs after the string is built but before the progress dialog is
                    // shown, so returning here leaves nothing to dismiss.
                    if (!check1 && !check2 && !check3 && !check4 && !check5) {
                        alertDialog(getString(R.string.please_select_looking_for));
                        return;
                    }

                    // Dismissed later by the success or error callback of the request queued in
                    // insertLogin.
                    progress_dialog.show();

                    // Only the "email" and "google" sources register from this button; each tags
                    // the sign-up source and sends "No" as the mobile number.
                    if (Source.equalsIgnoreCase("email"))
                        insertLogin(signupEmail, "Email Android", "No");
                    else if (Source.equalsIgnoreCase("google"))
                        insertLogin(signupEmail, "Google Android", "No");

                } else{
                    // Without a network nothing is sent; the dismiss only covers a dialog left
                    // open by an earlier attempt.
                    alertDialog(getString(R.string.network_toast));
                    progress_dialog.dismiss();
                }
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Builds looking_for the same way as btn2, then additionally validates the typed
                // work email before any request.
                if (networkCheck.isNetworkAvailable()) {
                    looking_for="";
                    boolean check1 = chk1.isChecked();
                    boolean check2 = chk2.isChecked();
                    boolean check3 = chk3.isChecked();
                    boolean check4 = chk4.isChecked();
                    boolean check5 = chk5.isChecked();

                    if (check1) {
                        looking_for="1";
                    }else {
                        chk1.setChecked(false);
                    }

                    if (check2) {
                        looking_for = looking_for+",2";
                    } else {
                        chk2.setChecked(false);
                    }

                    if (check3) {
                        looking_for = looking_for+",3";
                    } else {
                        chk3.setChecked(false);
                    }

                    if (check4) {
                        looking_for = looking_for+",4";
                    } else {
                        chk4.setChecked(false);
                    }

                    if (check5) {
                        looking_for = looking_for+",5";
                    } else {
                        chk5.setChecked(false);
                    }

                    if (!check1 && !check2 && !check3 && !check4 && !check5) {
                        alertDialog(getString(R.string.please_select_looking_for));
                        return;
                    }

                    final String email = workemail.getText().toString().trim().toLowerCase();

                    if (email.isEmpty()) {
                        workemail.requestFocus();
                        alertDialog(getString(R.string.please_fill_workemail));
                        return;
                    }

                    // Patterns.EMAIL_ADDRESS rejects text without a proper local part, "@" and
                    // domain, e.g. "abc" or "a@".
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        workemail.requestFocus();
                        alertDialog(getString(R.string.invalidemail));
                        return;
                    }

                    progress_dialog.show();

                    // Asks the backend for existing logins with this email; the answer decides
                    // between the reset-password dialog and registration.
                    StringRequest request = new StringRequest(Request.Method.POST,
                            "https://api.inspection-backend.example/hvimv01_login.asmx/getLoginByEmail",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONArray jsonArray = null;
                                    try {
                                        // A parse failure leaves jsonArray null, which the next
                                        // check treats the same as an empty array, so registration
                                        // proceeds.
                                        jsonArray = new JSONArray(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // At least one returned row means the email is already
                                    // registered, so the user is offered a password reset instead
                                    // of a duplicate account.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        progress_dialog.dismiss();
                                        alertResetPassword(); //Email address already Exist
                                    } else {
                                        // Only the Mobile source registers from here, passing the
                                        // phone number carried in the "mobile" extra.
                                        if (Source.equalsIgnoreCase("Mobile")) {
                                            String mobile = getIntent().getStringExtra("mobile");
                                            insertLogin(email, "Mobile Android", mobile);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed lookup only closes the progress dialog; no message is shown
                            // and no registration is attempted.
                            progress_dialog.dismiss();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("email", email);
                            return params;
                        }
                    };
                    // 10-second timeout, one retry and a backoff multiplier of 1.0, so the retry
                    // also gets 10 seconds.
                    request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                    VolleyService.queue(ContactNumber.this).add(request);

                } else{
                    alertDialog(getString(R.string.network_toast));
                    progress_dialog.dismiss();
                }

            }
        });

    }

    /**
     * Makes the five boxes act like radio buttons: a click on any box ticks it and unticks the
     * other four, so looking_for would then hold a single number.
     */
    private void setCheckedLookingFor(){
        chk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(true);
                chk2.setChecked(false);
                chk3.setChecked(false);
                chk4.setChecked(false);
                chk5.setChecked(false);
            }
        });

        chk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(true);
                chk3.setChecked(false);
                chk4.setChecked(false);
                chk5.setChecked(false);
            }
        });

        chk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(false);
                chk3.setChecked(true);
                chk4.setChecked(false);
                chk5.setChecked(false);
            }
        });

        chk4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(false);
                chk3.setChecked(false);
                chk4.setChecked(true);
                chk5.setChecked(false);
            }
        });

        chk5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(false);
                chk3.setChecked(false);
                chk4.setChecked(false);
                chk5.setChecked(true);
            }
        });
    }


    /**
     * Posts the new account record; on success it subscribes to a push topic, stores session
     * flags, opens MainActivity and seeds local data, and on failure shows the network alert.
     */
    private void insertLogin(final String email, final String source, final String mobile_number) {
        SharedValue shared=new SharedValue(this);
        // The currency code is stored before the request is sent, so it is set whether or not
        // registration succeeds.
        shared.setValue("currency_code","USD");
        final String business_type = "HVI Android";
        final String apple_id = "NA", item_data = "No";
        final int userLimit = 2;
        final String name = getIntent().getStringExtra("name");
        SecureRandom random = new SecureRandom();
        // 130 random bits written in radix 32 (5 bits per digit) give at most 26 characters.
        String randomPin = new BigInteger(130, random).toString(32);
        final String password_final;

        // Email sign-ups keep the password the user typed; Google and mobile sign-ups get the
        // random value, which is also used for Firebase account creation below.
        if (Source.equalsIgnoreCase("email"))
            password_final = getIntent().getStringExtra("password");
        else password_final = randomPin;

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.inspection-backend.example/hvimv01_login.asmx/insertLogin1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String topic_email = email.replaceAll("[@.]", "");
                            String topic_name = "" + topic_email;

                            // The subscription result is ignored and any exception is swallowed,
                            // so a messaging problem never blocks navigation.
                            FirebaseMessaging.getInstance().subscribeToTopic(topic_name)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                        }
                                    });


                        } catch (Exception e) {

                        }

                        // Session flags are written before MainActivity starts so it can read them
                        // on launch.
                        shared.setValue("userEmail", email);
                        shared.setValue("admin", "admin");
                        shared.setBoolean("skipLogin", true);
                        shared.setValue("admin_blocked", "No");
                        shared.setValue("logout", "logout");

                        Intent intent = new Intent(ContactNumber.this, MainActivity.class);
                        intent.putExtra("inspector", name);
                        intent.putExtra("login", "sign_up");
                        // CLEAR_TOP removes any activities above an existing MainActivity instance
                        // in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        progress_dialog.dismiss();
                        // The three seeding calls run after finish() in the same callback, so they
                        // still complete: sample vehicle, then settings (which also posts the
                        // index), then profile.
                        finish();

                        insertSampleRecord(email);
                        defaultSetting(email);
                        insertUserProfile(email);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress_dialog.dismiss();
                alertDialog(getString(R.string.network_toast));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // id and email carry the same value, as do password and pin; sub_date carries the
                // business type, and new accounts start with a vehicle count of 2 and a PDF count
                // of 50.
                params.put("id", email);
                params.put("email", email);
                params.put("password", password_final);
                params.put("pin", password_final);
                params.put("subscription", item_data);
                params.put("sub_date", business_type);
                params.put("vehicle_count", "" + userLimit);
                params.put("pdf_count", "50");
                params.put("blocked", "No");
                params.put("apple_id", apple_id);
                params.put("mobile_number", mobile_number);
                params.put("sign_up_source", source);
                return params;
            }
        };

        //---- to avoid timeout and send volleyerror ----//
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously, so the Firebase account creation below starts without
        // waiting for the backend response.
        VolleyService.queue(this).add(request);

        // Email sign-ups skip Firebase account creation here; for the others its result and any
        // exception are ignored.
        if (!Source.equalsIgnoreCase("email")) {
            try {
                auth.createUserWithEmailAndPassword(email, password_final)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the local user profile and a default checklist record for the new account from the
     * intent extras, the stored language and the phone's network country.
     */
    private void insertUserProfile(final String email) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO country code of the current mobile network fills location, country and
        // country_code alike.
        String countryCodeValue = telephonyManager.getNetworkCountryIso();
        // Falls back to "en" when no language has been stored; this also drives the checklist
        // choice below.
        String language= shared.getValue("language","en");
        String inspector_name=getIntent().getStringExtra("name");
        String vehicle_count = getIntent().getStringExtra("vehicle_count");
        String role = getIntent().getStringExtra("role");
        String industry = getIntent().getStringExtra("industry");

        HVI_UserProfile user=new HVI_UserProfile();
        // The "" + prefix turns a missing extra into the text "null" instead of a null reference.
        user.setmId(""+email);
        user.setUser_email(""+email);
        user.setPrefix(language);
        user.setLocation(countryCodeValue);
        user.setInspector_name(inspector_name);
        user.setCompany_name("");
        user.setCompany_address("");
        user.setCountry(countryCodeValue);

        // The same comma-joined choice string serves as both the stated interests and the default
        // type.
        user.setLooking_for(looking_for);
        user.setDefault_type(looking_for);

        user.setBusiness_type("HVI Android");
        user.setCountry_code(""+countryCodeValue);

        user.setVehicle_count(""+vehicle_count);
        user.setCustom2(""+role);
        user.setCustom1(""+industry);

        // java.time.Clock needs API 26, so on older devices the timezone is left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String timezone = "" + Clock.systemDefaultZone().getZone();
            user.setTimezone(timezone);
        }

        UserDB userDB =new UserDB(this);
        userDB.insert(user);

        HVI_Checklist_Master checklist_master=new HVI_Checklist_Master();
        checklist_master.setMaster_email(email);

        // Each listed language code picks its own fixed checklist id; any other value, including
        // the default "en", falls to the last branch.
        if (language.equals("es")){
            checklist_master.setChecklist_id("09d9db73-1983-4f78-b7c6-e4eda871d723");
        }else if (language.equals("pt")){
            checklist_master.setChecklist_id("80c50c08-e8de-4e7e-ac00-58f2c73744fe");
        }else if (language.equals("fr")){
            checklist_master.setChecklist_id("b1b2a71e-25f4-47ff-a815-fe23b45a5528");
        }else if (language.equals("de")){
            checklist_master.setChecklist_id("7dc9fc41-ed14-4a86-b21c-f7b2700d80a5");
        }else if (language.equals("hi")){
            checklist_master.setChecklist_id("67836b3c-32e1-4d28-b8ec-e5002b81f85a");
        }else if (language.equals("it")){
            checklist_master.setChecklist_id("966491d8-391d-4c3b-bd6e-e470b1247662");
        }else if (language.equals("nl")){
            checklist_master.setChecklist_id("b337e637-aa63-4983-9b6d-f459034d21db");
        }else if (language.equals("pl")){
            checklist_master.setChecklist_id("18f7fc4e-0c8d-4616-8d14-68babfa1e8f8");
        }else if (language.equals("ro")){
            checklist_master.setChecklist_id("9d1ad781-3459-498a-bd77-5206dea1540a");
        }else if (language.equals("ru")){
            checklist_master.setChecklist_id("5dc21f17-2177-4400-9613-822136cfacbc");
        }else {
            checklist_master.setChecklist_id("JRS42F0BCA3-0081-40FB-9101-6813B14970E3");
        }

        // Every new account gets the same group name and category "1" whatever language was
        // chosen.
        checklist_master.setGroup_name("General Equipment Safety Checklist");
        checklist_master.setDescription("");
        checklist_master.setCategory("1");
        ChecklistDB_Master checklistDB_master=new ChecklistDB_Master(this);
        checklistDB_master.insert(checklist_master);
    }

    /**
     * Stores a local settings record for the user with numbering prefixes, start numbers of 1000,
     * default tax and flag values, then registers the user's counters on the server.
     */
    private void defaultSetting(String userEmail) { //user setting
        HVI_Settings settings=new HVI_Settings();
        settings.setmId(userEmail);
        settings.setReport_prefix("HVI");
        settings.setReport_start_no("1000");
        settings.setWo_prefix("WO");
        settings.setWo_start_no("1000");
        settings.setSc_prefix("SCH");
        settings.setSc_start_no("1000");
        settings.setNotification_email(userEmail);
        settings.setLogo("https://www.inspection-app.example/upload/logo/logo.png");
        settings.setFuel_alert_flag("30");
        settings.setFuel_source_flag("1");
        settings.setCurrency("USD");
        settings.setLocation_flag("0");
        settings.setNote_flag("0");
        settings.setImage_flag("0");
        settings.setTax("10");
        settings.setTax_on_parts("0");
        settings.setTax_on_labor("0");
        settings.setTax_on_other("0");
        settings.setPo_prefix("PO");
        settings.setPo_start_no("1000");
        settings.setPo_pre_approved_limit("0");

        // Header and footer text come from string resources, so they follow the app's current
        // locale.
        String report_header = getString(R.string.reportTitle);
        String footer_left = getString(R.string.jrs_innovation);
        String footer_right = getString(R.string.www_jrsinnovation_com);
        settings.setReport_header(report_header);
        settings.setFooter_left(footer_left);
        settings.setFooter_right(footer_right);

        SettingDB settingDB=new SettingDB(this);
        settingDB.insert(settings);

        // Runs after the local insert; its network result is not awaited.
        setIndex(userEmail);
    }

    /**
     * Posts zeroed daily, inspection, workorder and schedule counters for the email; both
     * listeners are empty, so failure is silent and nothing depends on the reply.
     */
    private void setIndex(final String userEmail) {
        StringRequest request =new StringRequest(Request.Method.POST,
                "https://api.inspection-backend.example/hvimv01.asmx/inserthvi_index",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) { }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {}
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("email",userEmail);
                params.put("daily","0");
                params.put("inspection","0");
                params.put("workorder","0");
                params.put("schedule","0");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyService.queue(this).add(request);
    }

    /**
     * Inserts one demo vehicle for the new user with fixed sample values; all four dates take the
     * same timestamp from shared.getDateTime.
     */
    public void insertSampleRecord(String email){
        String currentDate = shared.getDateTime();

        HVI_VehiclesInv vehiclesInv =new HVI_VehiclesInv();
        vehiclesInv.setUser_email(""+email);
        vehiclesInv.setVehicle_categoty(getString(R.string.sample_category));
        vehiclesInv.setVehicleName(getString(R.string.sample_name));
        vehiclesInv.setOdometer("1025");
        vehiclesInv.setOdometer_unit(getString(R.string.miles));
        vehiclesInv.setVehicleSerial("NO63850237");
        vehiclesInv.setVehicleModal("326F");
        vehiclesInv.setVehicle_vin("VIN587956");
        vehiclesInv.setVehicleOertaor(getString(R.string.sample_operator));
        vehiclesInv.setImgurl("");
        vehiclesInv.setMode(getString(R.string.sample_mode));
        vehiclesInv.setStatus("1");
        vehiclesInv.setAsset_value("150000");
        vehiclesInv.setPurchase_date(""+currentDate);
        vehiclesInv.setWarrantyExpDate(""+currentDate);
        vehiclesInv.setMaintenancePriority(getString(R.string.sample_priority));
        vehiclesInv.setArchive("0");
        vehiclesInv.setGps_inspection_flag("0");
        vehiclesInv.setCreatedDate(""+currentDate);
        vehiclesInv.setModifiedDate(""+currentDate);
        vehiclesInv.setCreatedBy(""+email);
        vehiclesInv.setModifiedBy(""+email);

        VehicleDB dailyInspectionDB=new VehicleDB(this);
        dailyInspectionDB.insert(vehiclesInv);
    }

    /**
     * Shown when the work email is already registered: the negative button returns to the form to
     * change the address, the positive one opens the reset screen.
     */
    private void alertResetPassword() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(ContactNumber.this);
        dialog.setMessage(getString(R.string.work_email_exist));
        dialog.setTitle(getString(R.string.information));
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setNegativeButton(R.string.change_email, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.reset_password), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Network state is checked again at click time, since it may have changed while
                // the dialog was open.
                networkCheck = new NetworkCheck(ContactNumber.this);
                if (networkCheck.isNetworkAvailable()) {
                    Intent intent = new Intent(ContactNumber.this, ResetPasswordActivity.class);
                    startActivity(intent);
                } else{
                    Toast.makeText(ContactNumber.this, R.string.network_toast, Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Single-button alert used for validation and network messages; it only closes itself.
     */
    private void alertDialog(String alert){
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(ContactNumber.this);
        dialog.setMessage(alert);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable, so the user cannot dismiss the spinner while a request is pending; only the
     * callbacks close it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);
        progress_dialog.setMessage(getString(R.string.signin));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

}
