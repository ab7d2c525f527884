/*
 * Final signup step: collects the looking-for checkboxes, company name and contact number, then
 * posts the new login to the server with Volley. For source "email" the password from the intent
 * is sent; for any other source a random password is generated, sent, and also used to create a
 * Firebase account. When the server answers, the email's messaging topic is subscribed, session
 * flags are written to SharedValue, MainActivity is started, and this screen finishes. After that,
 * the same callback writes a sample vehicle, default settings (which also post zeroed counters to
 * the server) and the user profile with a language-based default checklist into the local
 * databases.
 */
package com.sylanex.hvi.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.Random;

public class ContactNumber_Signup3 extends BaseActivity {
    /**
     * chk0 works as a select-all switch for chk1 to chk3; only chk1 to chk3 feed looking_for.
     */
    CheckBox chk0, chk1, chk2, chk3;
    /**
     * looking_for is rebuilt on each click in this field and is later stored in the user profile.
     */
    String signupEmail, looking_for ="";
    NetworkCheck networkCheck;
    /**
     * Signup source from the intent; it picks the sign_up_source label and decides whether the
     * intent password or a random one is used.
     */
    String Source;
    EditText et1, et2;
    TextInputLayout til1, til2;

    /**
     * Used only to create a Firebase account when the source is not email.
     */
    private FirebaseAuth auth;
    private ProgressDialog progress_dialog;
    private SharedValue shared;
    /**
     * Created on the first submit and reused for retries on this screen, so repeated taps share
     * one queue.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        // The queue exists only after a submit has been attempted, so it may still be null here.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_number);
        networkCheck = new NetworkCheck(this);
        // Must run before the click handler, which shows and dismisses progress_dialog.
        progressStuff();
        shared = new SharedValue(this);

        Source = getIntent().getStringExtra("source");
        signupEmail = getIntent().getStringExtra("email");
        auth = FirebaseAuth.getInstance();

        Button btn1 = findViewById(R.id.btn1);
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);

        chk0 = findViewById(R.id.chk0);
        chk1 = findViewById(R.id.chk1);
        chk2 = findViewById(R.id.chk2);
        chk3 = findViewById(R.id.chk3);

        // Checking or unchecking chk0 forces all three boxes to the same state; changing chk1 to
        // chk3 by hand does not update chk0.
        chk0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    chk1.setChecked(true);
                    chk2.setChecked(true);
                    chk3.setChecked(true);
                } else {
                    chk1.setChecked(false);
                    chk2.setChecked(false);
                    chk3.setChecked(false);
                }
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network nothing is validated or sent; the user just sees the network
                // alert.
                if(networkCheck.isNetworkAvailable()) {

                    // The states are read once so that the string built below matches what was
                    // checked at the moment of the tap.
                    boolean chk_box1 = chk1.isChecked();
                    boolean chk_box2 = chk2.isChecked();
                    boolean chk_box3 = chk3.isChecked();

                    // looking_for is rebuilt from the checked boxes on every click. As in the home
                    // screen's card choice, chk2 and chk3 alone give ",2,3".
                    looking_for = "";
                    // Only chk1 starts the string without a comma, so chk1 and chk3 give "1,3" and
                    // all three give "1,2,3".
                    if (chk_box1) {
                           looking_for = "1";
                    } else {
                        chk1.setChecked(false);
                    }

                    if (chk_box2) {
                        looking_for = looking_for + ",2";
                    } else {
                        chk2.setChecked(false);
                    }

                    if (chk_box3) {
                        looking_for = looking_for + ",3";
                    } else {
                        chk3.setChecked(false);
                    }

                    // At least one of chk1 to chk3 must be checked before the text fields are
                    // checked.
                    if (!chk_box1 && !chk_box2 && !chk_box3) {
                        alertDialog(getString(R.string.please_select_looking_for));
                    }else {
                        String company_name = et2.getText().toString();
                        String contact_number = et1.getText().toString();
                        // Company name is checked before the number, and the number only needs 8
                        // or more characters of any kind, so "1234567" is rejected while
                        // "12345678" passes.
                        if (company_name.isEmpty()) {
                            alertDialog("Enter " + getString(R.string.company_name));
                        } else if (contact_number.isEmpty()) {
                            alertDialog(getString(R.string.enter_contact_number));
                        }else if (contact_number.length() <8) {
                            alertDialog(getString(R.string.invalid_contact_number));
                        }else{
                            // The dialog stays up until the request's success or error listener
                            // dismisses it.
                            progress_dialog.show();
                            // The match is case-insensitive, so "Email" and "EMAIL" also take this
                            // branch.
                            if (Source.equalsIgnoreCase("email")){
                                // The third argument is what the server receives as mobile_number;
                                // the typed contact number goes only into the local profile.
                                insertLogin(signupEmail, "Email Android", "No");
                            }else if (Source.equalsIgnoreCase("google")){
                                insertLogin(signupEmail, "Google Android","No");
                            }
                        }
                    }
                }else{

                    alertDialog(getString(R.string.network_toast));
                    progress_dialog.dismiss();
                }
            }
        });
    }

    private void setCheckedLookingFor(){
        chk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(true);
                chk2.setChecked(false);
                chk3.setChecked(false);
            }
        });
        chk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(true);
                chk3.setChecked(false);
            }
        });

        chk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(false);
                chk3.setChecked(true);
            }
        });
    }







    /**
     * Sends the signup to the server, and on success sets up the session and the local data for
     * the new account; the Firebase account for non-email sources is started right after the
     * request is queued, without waiting for the server.
     */
    private void insertLogin(final String email, String signup_from, String mobile_no) {
        final SharedValue shared = new SharedValue(ContactNumber_Signup3.this);

        // Currency is stored before the request, so it is set even if the request fails.
        shared.setValue("currency_code", "USD");

        final String namec = getIntent().getStringExtra("name");

        Random random = new SecureRandom();
        // 130 random bits written in base 32, up to 26 characters, so the password cannot be
        // guessed.
        String tempPassword =  new BigInteger(130, random).toString(32);
        // Email signups keep the password typed earlier; other sources get the random one, which
        // is then used for both the server record and the Firebase account.
        final String password = Source.equalsIgnoreCase("email")? getIntent().getStringExtra("password") : tempPassword;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://signup-api.example/hvimv01_login.asmx/insertLogin1", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try{
                    String topic =  email.replaceAll("[@.]","");
                    FirebaseMessaging.getInstance().subscribeToTopic("" +topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
                }catch (Exception e){

                }

                // These session values are written before MainActivity starts, so that screen can
                // already read them.
                shared.setValue("userEmail", email);
                shared.setValue("admin", "admin");
                shared.setBoolean("skipLogin", true);
                shared.setValue("admin_blocked", "No");
                shared.setValue("logout", "logout");

                Intent intent = new Intent(ContactNumber_Signup3.this, MainActivity.class);
                intent.putExtra("inspector", namec);
                intent.putExtra("login", "sign_up");
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity
                // instead of stacking a second copy on top of them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                progress_dialog.dismiss();
                finish();
                // These calls run after finish() because finish only schedules destruction; the
                // activity, its intent extras and the text fields are still readable in this
                // callback. The order is sample vehicle, then settings (which also posts the
                // counters), then profile.
                insertSampleRecord(email);
                defaultSetting(email);
                insertUserProfile(email);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is dismissed and an alert is shown; the user stays on this
                // screen and can retry.
                if(progress_dialog!=null && progress_dialog.isShowing())
                    progress_dialog.dismiss();
                alertDialog(getString(R.string.network_toast));
            }
        }) {
            // The email is sent as both id and email, and the password is also sent as pin;
            // vehicle_count is a fixed "2" here, while the chip answer is saved only in the local
            // profile.
            @Override
            protected Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                // Adding All values to Params.
                params.put("id", email);
                params.put("email", email);
                params.put("password", password);
                params.put("pin", password);
                params.put("subscription", "No");
                params.put("sub_date",  "HVI Android");

                params.put("vehicle_count", "2");
                params.put("pdf_count", "50");
                params.put("blocked", "No");
                params.put("apple_id", "NA");
                params.put("mobile_number", mobile_no);

                params.put("sign_up_source", signup_from);
                return params;
            }
        };
        // 10 second timeout with no retries, so a slow server does not receive the same insert
        // more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Creating RequestQueue.
        if (requestQueue == null) {
            // Built with this activity as context, once per screen, and stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(ContactNumber_Signup3.this);
        }

        // Adding the StringRequest object into requestQueue.
        requestQueue.add(stringRequest);

        // Email signups skip this; the completion result is not checked, and any exception thrown
        // while starting the call is ignored.
        if(!Source.equalsIgnoreCase("email")) {
            try {
                auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the local user profile from the text fields, the intent extras from the earlier steps
     * and the stored language, then stores a default checklist entry for the same email.
     */
    private void insertUserProfile(String signupEmail){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // This is the ISO country code of the network the phone is currently on; it is used as
        // location, country and country code alike.
        String countryCode = tm.getNetworkCountryIso();
        String mobile = et1.getText().toString();
        String company_name = et2.getText().toString();
        // Falls back to "en" when no language has been saved, which leads to the default checklist
        // id below.
        String language_code = shared.getValue("language", "en");
        String name = getIntent().getStringExtra("name");
        // Concatenating with "" turns a missing extra into the text "null" rather than a null
        // field.
        String vehicle_count = getIntent().getStringExtra("vehicle_count");
        String role = getIntent().getStringExtra("role");
        String industry = getIntent().getStringExtra("industry");

        HVI_UserProfile userProfile = new HVI_UserProfile();
        userProfile.setmId("" + signupEmail);

        userProfile.setUser_email("" + signupEmail);
        userProfile.setPrefix(language_code);
        userProfile.setLocation(countryCode);
        userProfile.setInspector_name(name);

        userProfile.setCompany_name("" + company_name);
        userProfile.setCompany_address("");
        userProfile.setCountry(countryCode);

        // Uses the string built on the last button tap, since this runs only after a successful
        // submit.
        userProfile.setLooking_for(looking_for);
        userProfile.setDefault_type("1,2,3");
        userProfile.setBusiness_type("HVI Android");
        userProfile.setContact("" + mobile);
        userProfile.setCountry_code("" + countryCode);
        userProfile.setVehicle_count("" + vehicle_count);
        userProfile.setCustom2("" + role);
        userProfile.setCustom1("" + industry);


        // java.time.Clock exists only from API 26, so on older devices the timezone is left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            userProfile.setTimezone("" + Clock.systemDefaultZone().getZone());
        }
        UserDB db = new UserDB(ContactNumber_Signup3.this);
        db.insert(userProfile);

        // Default checklist id depends on the app language
        HVI_Checklist_Master pojoClass = new HVI_Checklist_Master();
        pojoClass.setMaster_email(signupEmail);
        // Each listed language code gets its own checklist id; "en" and any other unlisted code
        // get the id in the final else.
        if (language_code.equals("es")) {
            pojoClass.setChecklist_id("09d9db73-1983-4f78-b7c6-e4eda871d723");
        } else if (language_code.equals("pt")) {
            pojoClass.setChecklist_id("80c50c08-e8de-4e7e-ac00-58f2c73744fe");
        } else if (language_code.equals("fr")) {
            pojoClass.setChecklist_id("b1b2a71e-25f4-47ff-a815-fe23b45a5528");
        } else if (language_code.equals("de")) {
            pojoClass.setChecklist_id("7dc9fc41-ed14-4a86-b21c-f7b2700d80a5");
        } else if (language_code.equals("hi")) {
            pojoClass.setChecklist_id("67836b3c-32e1-4d28-b8ec-e5002b81f85a");
        } else if (language_code.equals("it")) {
            pojoClass.setChecklist_id("966491d8-391d-4c3b-bd6e-e470b1247662");
        } else if (language_code.equals("nl")) {
            pojoClass.setChecklist_id("b337e637-aa63-4983-9b6d-f459034d21db");
        } else if (language_code.equals("pl")) {
            pojoClass.setChecklist_id("18f7fc4e-0c8d-4616-8d14-68babfa1e8f8");
        } else if (language_code.equals("ro")) {
            pojoClass.setChecklist_id("9d1ad781-3459-498a-bd77-5206dea1540a");
        } else if (language_code.equals("ru")) {
            pojoClass.setChecklist_id("5dc21f17-2177-4400-9613-822136cfacbc");
        } else {
            pojoClass.setChecklist_id("JRS42F0BCA3-0081-40FB-9101-6813B14970E3");
        }
        // Group name and category are the same for every language; only the checklist id changes.
        pojoClass.setGroup_name("General Equipment Safety Checklist");
        pojoClass.setDescription("");
        pojoClass.setCategory("1");
        ChecklistDB_Master db_mast = new ChecklistDB_Master(ContactNumber_Signup3.this);
        db_mast.insert(pojoClass);
    }



    /**
     * Stores fixed default settings for the new account: the numbering series for reports, work
     * orders, schedules and purchase orders all start at "1000", tax is "10", and the currency
     * matches the "USD" saved in insertLogin. The server index request is sent only after the
     * local insert.
     */
    private void defaultSetting(String email) {
        // Creating Object for settings
        HVI_Settings settings = new HVI_Settings();
        //Setting Values
        settings.setmId(email);
        settings.setReport_prefix("HVI");
        settings.setReport_start_no("1000");

        settings.setWo_prefix("WO");
        settings.setWo_start_no("1000");

        settings.setSc_prefix("SCH");
        settings.setSc_start_no("1000");

        settings.setNotification_email(email);
        settings.setLogo("https://app-site.example/upload/logo/logo.png");
        // All numeric settings are stored as text, like the rest of this object.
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

        settings.setReport_header(getString(R.string.reportTitle));
        settings.setFooter_left(getString(R.string.jrs_innovation));
        settings.setFooter_right(getString(R.string.www_jrsinnovation_com));


        // Insert in DB
        SettingDB sett_db = new SettingDB(this);
        sett_db.insert(settings);
        setIndex(email);
    }

    /**
     * Posts zeroed daily, inspection, workorder and schedule counters for the email. Both
     * listeners are empty, so success and failure look the same to the user.
     */
    private void setIndex(final String email) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://signup-api.example/hvimv01.asmx/inserthvi_index", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {



            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                // Adding All values to Params.
                params.put("email", email);
                params.put("daily", "0");
                params.put("inspection", "0");
                params.put("workorder", "0");
                params.put("schedule", "0");
                return params;
            }
        };
        // Unlike insertLogin, this request uses Volley's default retry count, so a slow reply can
        // cause it to be sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Creating RequestQueue.
        RequestQueue requestQueue = VolleyService.queue(this);

        // Adding the StringRequest object into requestQueue.
        requestQueue.add(stringRequest);
    }


    /**
     * Stores one sample vehicle for the new user with fixed demo values. Purchase, warranty,
     * created and modified dates all use the same timestamp from SharedValue.
     */
    public void insertSampleRecord(String uemail) {
        String dateTime = shared.getDateTime();

        HVI_VehiclesInv hvi_vehiclesInv = new HVI_VehiclesInv();
        hvi_vehiclesInv.setUser_email("" + uemail);
        hvi_vehiclesInv.setVehicle_categoty(getString(R.string.sample_category));
        hvi_vehiclesInv.setVehicleName(getString(R.string.sample_name));
        hvi_vehiclesInv.setOdometer("1025");
        hvi_vehiclesInv.setOdometer_unit(getString(R.string.miles));
        hvi_vehiclesInv.setVehicleSerial("NO63850237");
        hvi_vehiclesInv.setVehicleModal("326F");
        hvi_vehiclesInv.setVehicle_vin("VIN587956");
        hvi_vehiclesInv.setVehicleOertaor(getString(R.string.sample_operator));
        hvi_vehiclesInv.setImgurl("");
        hvi_vehiclesInv.setMode(getString(R.string.sample_mode));
        hvi_vehiclesInv.setStatus("1");
        hvi_vehiclesInv.setAsset_value("150000");
        hvi_vehiclesInv.setPurchase_date("" + dateTime);
        hvi_vehiclesInv.setWarrantyExpDate("" + dateTime);
        hvi_vehiclesInv.setMaintenancePriority(getString(R.string.sample_priority));
        hvi_vehiclesInv.setArchive("0");
        hvi_vehiclesInv.setGps_inspection_flag("1");
        hvi_vehiclesInv.setCreatedDate("" + dateTime);
        hvi_vehiclesInv.setModifiedDate("" + dateTime);
        hvi_vehiclesInv.setCreatedBy("" + uemail);
        hvi_vehiclesInv.setModifiedBy("" + uemail);
        VehicleDB veh_db = new VehicleDB(ContactNumber_Signup3.this);
        veh_db.insert(hvi_vehiclesInv);
    }






















    private void alertResetPassword() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.work_email_exist)).setTitle(getString(R.string.information)).setIcon(R.drawable.ic_failed_alert).setNegativeButton(R.string.change_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.reset_password), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                networkCheck = new NetworkCheck(ContactNumber_Signup3.this);
                if (networkCheck.isNetworkAvailable()) {
                    startActivity(new Intent(ContactNumber_Signup3.this, ResetPasswordActivity.class));
                } else {
                    Toast.makeText(ContactNumber_Signup3.this, R.string.network_toast, Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a titled alert with one OK button that only dismisses it; used for validation, network
     * and request errors.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg).setTitle(R.string.alert).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until the request listener
     * dismisses it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);// set cancelable to false
        progress_dialog.setMessage(getString(R.string.signin)); // set message
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


}
