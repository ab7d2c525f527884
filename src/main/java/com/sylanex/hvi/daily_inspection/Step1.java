/*
 * Builds and checks the first page of a daily vehicle inspection: report number, vehicle, meter
 * reading, inspector, shift, up to five configurable extra fields and a seven-day strip. Setup
 * runs from onCreateView through init, which fills defaults from local databases and shared
 * preferences. When online, init also asks the server for the next report index, and for an edited
 * report it reloads the saved values in updateInspection. The user picks a vehicle by list,
 * barcode or automatic single match, and picks a form through a tabbed search dialog; the results
 * of the other screens come back through onActivityResult. When the stepper calls verifyStep,
 * validation checks the fields in a fixed order, writes the collected values into the static
 * daily01Value list and stores the new reading as the vehicle's odometer.
 */
package com.sylanex.hvi.daily_inspection;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection.new_inspection.FormAdapter;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
import com.sylanex.hvi.inspection_form.assign_checklist.HVI_Assign_Form;
import com.sylanex.hvi.inspection_form.download.Industry;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Step1 extends Fragment implements Step {
    View rootView;
    TextView tv_report_number,tv_inspection_form,tv_vehicle_number,
            tv_meter_unit,tv_current_meter;
    TextInputEditText et_Inspector,et_Location,et_meter_reading,et_custom1,et_custom2,et_custom3,et_custom4,et_custom5;
    TextInputLayout til_custom1,til_custom2,til_custom3,til_custom4,til_custom5;
    LinearLayout select_form,select_vehicle,vehicle_layout,custom_field;
    private SharedValue shared;
    /**
     * vehicleCategory is appended as the last value in daily01Value; onCreateView resets it to
     * empty after init runs.
     */
    String userEmail,vehicleCategory = "";
    /**
     * Values gathered by validation, in fixed positions. Being static, they stay readable through
     * the class after this fragment instance is gone. The list is rebuilt as a new object on each
     * successful validation and is left unchanged when validation fails.
     */
    public static ArrayList<String> daily01Value;
    MaterialButtonToggleGroup shift_toggle ;
    TextView d1,d2,d3,d4,d5,d6,d7;
    /**
     * Id of the selected vehicle, set by the single-vehicle default, an edited report, a barcode
     * match or the vehicle list result. updateCurrentReading uses it to find the record whose
     * odometer it overwrites. Being static, the last value persists across fragment instances.
     */
    public static String vehicleId;
    ImageView bar_code;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_step1, container, false);
        shared = new SharedValue(getActivity());
        // The email is read before init because init may start the index request, and that request
        // sends this value as its parameter.
        userEmail = shared.getValue("userEmail",null);
        init();
        vehicleCategory = "" ;
        return rootView;
    }

    /**
     * Binds every view, then applies defaults in this order: single vehicle, custom fields,
     * inspector, click handlers, report number, and finally saved report data and today's
     * highlight.
     */
    private void init() {
        tv_report_number = (TextView)rootView.findViewById(R.id.tv_report_number);
        tv_inspection_form = (TextView)rootView.findViewById(R.id.tv_inspection_form);
        tv_vehicle_number = (TextView)rootView.findViewById(R.id.tv_vehicle_number);
        tv_meter_unit = (TextView)rootView.findViewById(R.id.tv_meter_unit);
        tv_current_meter = (TextView)rootView.findViewById(R.id.tv_current_meter);
        shift_toggle = (MaterialButtonToggleGroup)rootView.findViewById(R.id.shift_toggle);
        et_Location = (TextInputEditText)rootView.findViewById(R.id.et_Location);
        et_Inspector = (TextInputEditText)rootView.findViewById(R.id.et_Inspector);
        et_meter_reading = (TextInputEditText)rootView.findViewById(R.id.et_meter_reading);
        bar_code = (ImageView) rootView.findViewById(R.id.bar_code);

        select_form = (LinearLayout)rootView.findViewById(R.id.select_form);
        select_vehicle = (LinearLayout)rootView.findViewById(R.id.select_vehicle);
        vehicle_layout = (LinearLayout)rootView.findViewById(R.id.vehicle_layout);
        custom_field = (LinearLayout)rootView.findViewById(R.id.custom_field);

        et_custom1 = (TextInputEditText)rootView.findViewById(R.id.et_custom1);
        et_custom2 = (TextInputEditText)rootView.findViewById(R.id.et_custom2);
        et_custom3 = (TextInputEditText)rootView.findViewById(R.id.et_custom3);
        et_custom4 = (TextInputEditText)rootView.findViewById(R.id.et_custom4);
        et_custom5 = (TextInputEditText)rootView.findViewById(R.id.et_custom5);

        til_custom1 = (TextInputLayout)rootView.findViewById(R.id.til_custom1);
        til_custom2 = (TextInputLayout)rootView.findViewById(R.id.til_custom2);
        til_custom3 = (TextInputLayout)rootView.findViewById(R.id.til_custom3);
        til_custom4 = (TextInputLayout)rootView.findViewById(R.id.til_custom4);
        til_custom5 = (TextInputLayout)rootView.findViewById(R.id.til_custom5);

        d1 = (TextView)rootView.findViewById(R.id.d1);
        d2 = (TextView)rootView.findViewById(R.id.d2);
        d3 = (TextView)rootView.findViewById(R.id.d3);
        d4 = (TextView)rootView.findViewById(R.id.d4);
        d5 = (TextView)rootView.findViewById(R.id.d5);
        d6 = (TextView)rootView.findViewById(R.id.d6);
        d7 = (TextView)rootView.findViewById(R.id.d7);

        // With exactly one stored vehicle, that vehicle is selected automatically. Its stored
        // odometer fills both the editable reading and the reference reading that validation
        // compares against; with zero or several vehicles, the user must pick one.
        List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicleList();
        if (vehicleList.size()==1){
            vehicle_layout.setVisibility(View.VISIBLE);
            vehicleId = vehicleList.get(0).getmId();
            tv_vehicle_number.setText(vehicleList.get(0).getVehicleSerial());
            // Errors while reading the odometer fields are ignored, which leaves the vehicle
            // selected with blank or partial meter text.
            try {
                et_meter_reading.setText(vehicleList.get(0).getOdometer());
                tv_current_meter.setText(vehicleList.get(0).getOdometer());
                tv_meter_unit.setText(vehicleList.get(0).getOdometer_unit());
            }catch (Exception e){

            }

        }

        customFieldDisplay();
        // The inspector name is filled only when a user profile exists. Accounts whose 'admin'
        // preference equals 'employee', ignoring case, use the stored 'inspector' preference; all
        // others use the first profile's inspector name.
        List<HVI_UserProfile> userProfileList = new UserDB(getActivity()).getUserProfileList();
        if (userProfileList.size() != 0) {
            SharedValue value = new SharedValue(getActivity());
            String userName = "";
            if (value.getValue("admin","").equalsIgnoreCase("employee")) {
                userName = value.getValue("inspector", "");
                et_Inspector.setText(userName);
            }
            else{
                userName = userProfileList.get(0).getInspector_name();
                et_Inspector.setText(userName);
            }

        }

        // When DailyInspectionDB holds no rows, tapping the form selector first requires a
        // vehicle, because the assigned-forms tab looks forms up by vehicle number. With no
        // downloaded and no custom checklist, the user is sent to set one up; otherwise the picker
        // opens. When rows already exist, the tap only offers to clear them, so the user must tap
        // again afterwards to pick a form.
        select_form.setOnClickListener((View view) -> {
            if (new DailyInspectionDB(getActivity()).getInspectionTotal().size() == 0) {
                String vehicle_number = tv_vehicle_number.getText().toString();
                if (vehicle_number.isEmpty()) {
                        alertDialog(getString(R.string.please_select_vehicle));
                }else {
                    List<HVI_Checklist1> customChecklist = new ChecklistDB1(getActivity()).getCustomChecklist();
                    if (new ChecklistDB_Master(getActivity()).getDownloadChecklistCount() == 0 && customChecklist.size() == 0) {
                        alertChecklistDialog(getString(R.string.please_setup_checklist_before_inspection));
                    } else {
                        pickChecklistDialog(vehicle_number);
                    }
                }
            } else {
                clearDataOnChange();
            }
        });

        // The vehicle list is opened with a 'select' extra. Its choice comes back in
        // onActivityResult, which reads the 'id' extra when the result code is 301.
        select_vehicle.setOnClickListener((View view) -> {
            Intent intent = new Intent(getActivity(), VehicleList.class);
            intent.putExtra("select","select");
            startActivityForResult(intent, 301);
        });

        // Without camera permission, the tap only requests it with code 119, and it does so on
        // both branches of the rationale check, so the scanner opens on a later tap once
        // permission is granted. With permission, the scanner starts with request code 9001, which
        // onActivityResult handles.
        bar_code.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 119);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 119);
                }
            } else {
                Intent intent = new Intent(getActivity(),
                        BarcodeCaptureActivity.class);
                startActivityForResult(intent, 9001);
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 for
        // Sunday through 6 for Saturday. updateInspection maps 1 to 6 onto d1 to d6 and maps 0
        // onto d7.
        int day_int = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // A new report gets a provisional number from local data; an 'update' launch instead takes
        // its number from the saved report in updateInspection.
        String update = getActivity().getIntent().getStringExtra("update");
        if(update != null && update.equals("new")) {
            int reportCount = new DailyDB(getActivity()).getReportCount();
            final List<HVI_Settings> settings = new SettingDB(getActivity()).getSettings();
            String prefix;
            String start_no;
            // Settings are used only when a row exists with a non-null prefix; otherwise the
            // prefix 'HVI' and start number '1000' apply. getIndex repeats the same fallback, so
            // both places must change together.
            if(settings.size() >0 && settings.get(0).getReport_prefix()!=null) {
                prefix = settings.get(0).getReport_prefix();
                start_no = settings.get(0).getReport_start_no();
            }
            else {
                prefix = "HVI";
                start_no = "1000";
            }
            // The local number is the start number plus the stored report count plus one. For
            // example, prefix 'HVI', start '1000' and 5 saved reports give 'HVI1006'. A start
            // number that is not an integer throws here and leaves the text as inflated.
            try {
                int startNo = Integer.parseInt(start_no);
                int finalStartNo = startNo + reportCount;
                int finalIndex = finalStartNo + 1;

                tv_report_number.setText(prefix + finalIndex);
            }
            catch (Exception e){

            }
            // Online, getIndex later replaces this number with one based on the server's index.
            // Offline, a dash and the offline label are appended, for example 'HVI1006-' followed
            // by that label, and validation stores that suffixed text as the report number.
            if (new NetworkCheck(getActivity()).isNetworkAvailable()){
                getIndex();
            }
            else{
                String str=tv_report_number.getText().toString()+ "-" +getString(R.string.offline);
                tv_report_number.setText(str);
            }
        }
        // Runs on every launch type: it reloads saved data only for updates, but it always marks
        // today.
        updateInspection(day_int);
    }



    /**
     * Asks before deleting every row of the DailyInspectionDB table. Cancelling keeps the rows;
     * confirming deletes them but does not reopen the form picker.
     */
    private void clearDataOnChange() {
        if (new DailyInspectionDB(getActivity()).getInspectionTotal().size() !=0){
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setTitle(R.string.alert);
            builder.setMessage(R.string.on_change_vehicle_group);
            builder.setNegativeButton(getString(R.string.cancel), (DialogInterface dialogInterface, int i) -> {

                dialogInterface.dismiss();

            });
            builder.setPositiveButton(R.string.change, (DialogInterface dialogInterface, int i) -> {
                new DailyInspectionDB(getActivity()).deleteTable();
                dialogInterface.dismiss();
            });
            builder.show();
        }
    }

    /**
     * Requests the server's daily report index for this user's email. On success, it rebuilds the
     * report number from the same prefix and start-number settings that init uses.
     */
    private void getIndex() {
        List<HVI_Settings> settings = new SettingDB(getActivity()).getSettings();
        String prefix;
        String start_no;
        if(settings.size() >0 && settings.get(0).getReport_prefix()!=null) {
            prefix = settings.get(0).getReport_prefix();
            start_no = settings.get(0).getReport_start_no();
        }
        else {
            prefix = "HVI";
            start_no = "1000";
        }

        // Copied to final locals so the response lambda can capture them.
        final String finalStartNo = start_no;
        final String finalPrefix = prefix;
        StringRequest queryReq = new StringRequest(Request.Method.POST,
                "https://inspection-service.example/hvimv01.asmx/gethviindex",
                (String response) -> {

                    JSONArray jsonArray = null;
                    try {
                        // A body that is not a JSON array leaves jsonArray null, so the block
                        // below skips the update and the locally computed number stays.
                        jsonArray = new JSONArray(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (jsonArray != null && jsonArray.length() > 0) {

                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // A non-numeric value under "daily" or start number throws
                            // NumberFormatException, which leaves the local number in place.
                            int index = Integer.parseInt(jsonObject.getString("daily"));
                            // The server index takes the place of the local report count: start
                            // '1000' with a 'daily' value of '12' gives the prefix followed by
                            // 1013.
                            int startNo = Integer.parseInt(finalStartNo) + index;
                            int finalIndex = startNo + 1;
                            tv_report_number.setText(finalPrefix + finalIndex);
                        }
                    } catch (JSONException | NumberFormatException e) {
                    }
                },
                (VolleyError error) -> {
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // The user's email is the only parameter the request sends.
                param.put("email", userEmail);
                return param;
            }
        };
        // Each attempt waits 10000 ms, with one retry and a backoff multiplier of 1.0, so the
        // timeout stays the same on the retry.
        queryReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleyService.queue(getActivity()).add(queryReq);

    }

    /**
     * Reads the first custom-field row. Each of the five fields is shown, with its configured
     * label as hint, only when its flag is exactly '1', and is hidden otherwise. The visibility
     * set here decides which fields validation requires and which slots of daily01Value receive
     * text.
     */
    private void customFieldDisplay(){
        List<HVI_CustomField> customField = new CustomFieldDB(getActivity()).getCustomField();
        if (customField.size()>0){
            String flag1 = customField.get(0).getDaily_flag1();
            String flag2 = customField.get(0).getDaily_flag2();
            String flag3 = customField.get(0).getDaily_flag3();
            String flag4 = customField.get(0).getDaily_flag4();
            String flag5 = customField.get(0).getDaily_flag5();

            if (flag1!=null && flag1.equals("1")){
                et_custom1.setVisibility(View.VISIBLE);
                til_custom1.setHint(customField.get(0).getDaily_field1());
            }else{
                et_custom1.setVisibility(View.GONE);
            }
            if (flag2!=null && flag2.equals("1")){
                et_custom2.setVisibility(View.VISIBLE);
                til_custom2.setHint(customField.get(0).getDaily_field2());
            }else{
                et_custom2.setVisibility(View.GONE);
            }
            if (flag3!=null && flag3.equals("1")){
                et_custom3.setVisibility(View.VISIBLE);
                til_custom3.setHint(customField.get(0).getDaily_field3());
            }else{
                et_custom3.setVisibility(View.GONE);
            }

            if (flag4!=null && flag4.equals("1")){
                et_custom4.setVisibility(View.VISIBLE);
                til_custom4.setHint(customField.get(0).getDaily_field4());
            }else{
                et_custom4.setVisibility(View.GONE);
            }
            if (flag5!=null && flag5.equals("1")){
                et_custom5.setVisibility(View.VISIBLE);
                til_custom5.setHint(customField.get(0).getDaily_field5());
            }else{
                et_custom5.setVisibility(View.GONE);
            }

            // The container is shown when any field is visible. If the row exists but all five
            // fields are hidden, the container's visibility is left as inflated.
            if (et_custom1.getVisibility() == View.VISIBLE ||
                    et_custom2.getVisibility() == View.VISIBLE ||
                    et_custom3.getVisibility() == View.VISIBLE ||
                    et_custom4.getVisibility() == View.VISIBLE ||
                    et_custom5.getVisibility() == View.VISIBLE){
                custom_field.setVisibility(View.VISIBLE);
            }

        }else{
            // Without a custom-field row, only the container is hidden. The five fields keep their
            // inflated visibility, and that visibility still governs validation.
            custom_field.setVisibility(View.GONE);
        }
    }

    /**
     * For an 'update' launch, reloads the saved report named by the 'id' extra and locks the
     * vehicle and form choice by hiding their selectors. Then, for every launch, it highlights the
     * day given by index as today.
     */
    private void updateInspection(int index) {
        String type = getActivity().getIntent().getStringExtra("update");
        String rep_num=getActivity().getIntent().getStringExtra("id");

        if (type != null && type.equals("update")){

            DailyDB db = new DailyDB(getActivity());
            List<HVI_DailyInspection> list = db.getDailyDataByID(rep_num);


            if (list.size() > 0) {

                tv_report_number.setText(list.get(0).getReport_number());
                vehicle_layout.setVisibility(View.VISIBLE);
                tv_inspection_form.setVisibility(View.VISIBLE);
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                select_form.setVisibility(View.GONE);
                tv_vehicle_number.setText(list.get(0).getVehicle_number());
                // The form label is looked up from FragmentRunning.group_id as it stands when this
                // runs.
                String formName = new ChecklistDB1(getActivity()).getDefaultGroupName(FragmentRunning.group_id);
                tv_inspection_form.setText(formName);
                List<HVI_VehiclesInv> vehicleFromSerial = new VehicleDB(getActivity()).getVehicleFromSerial(list.get(0).getVehicle_number());
                // If no vehicle matches the saved number, get(0) throws and the exception is
                // ignored, leaving vehicleId and the meter fields unchanged.
                try {
                    vehicleId = vehicleFromSerial.get(0).getmId();
                    et_meter_reading.setText(vehicleFromSerial.get(0).getOdometer());
                    tv_current_meter.setText(vehicleFromSerial.get(0).getOdometer());
                    tv_meter_unit.setText(vehicleFromSerial.get(0).getOdometer_unit());
                }catch (Exception e){

                }
                // Saved days form a string split on runs of '^'. For example, '1^3^0' turns d1, d3
                // and d7 green, and '1^^3' splits the same way as '1^3'.
                String day_array = list.get(0).getDaily_day();
                List<String> strings = Arrays.asList(day_array.split("\\^+"));
                if (strings.contains("1")) {
                    d1.setBackgroundResource(R.drawable.day_green);
                    d1.setTextColor(getResources().getColor(R.color.white));
                }
                if (strings.contains("2")) {
                    d2.setBackgroundResource(R.drawable.day_green);
                    d2.setTextColor(getResources().getColor(R.color.white));
                }
                if (strings.contains("3")) {
                    d3.setBackgroundResource(R.drawable.day_green);
                    d3.setTextColor(getResources().getColor(R.color.white));
                }
                if (strings.contains("4")) {
                    d4.setBackgroundResource(R.drawable.day_green);
                    d4.setTextColor(getResources().getColor(R.color.white));
                }
                if (strings.contains("5")) {
                    d5.setBackgroundResource(R.drawable.day_green);
                    d5.setTextColor(getResources().getColor(R.color.white));
                }
                if (strings.contains("6")) {
                    d6.setBackgroundResource(R.drawable.day_green);
                    d6.setTextColor(getResources().getColor(R.color.white));
                }
                if (strings.contains("0")) {
                    d7.setBackgroundResource(R.drawable.day_green);
                    d7.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }

        // Today's highlight is applied after the saved days, so on an edited report today's box
        // shows the dark red style even if that day was also saved.
        if (index == 1) {
            d1.setBackgroundResource(R.drawable.day_red_dark);
            d1.setTextColor(getResources().getColor(R.color.white));
        }
        if (index == 2) {
            d2.setBackgroundResource(R.drawable.day_red_dark);
            d2.setTextColor(getResources().getColor(R.color.white));
        }
        if (index == 3) {
            d3.setBackgroundResource(R.drawable.day_red_dark);
            d3.setTextColor(getResources().getColor(R.color.white));
        }
        if (index == 4) {
            d4.setBackgroundResource(R.drawable.day_red_dark);
            d4.setTextColor(getResources().getColor(R.color.white));
        }
        if (index == 5) {
            d5.setBackgroundResource(R.drawable.day_red_dark);
            d5.setTextColor(getResources().getColor(R.color.white));
        }
        if (index == 6) {
            d6.setBackgroundResource(R.drawable.day_red_dark);
            d6.setTextColor(getResources().getColor(R.color.white));
        }
        if (index == 0) {
            d7.setBackgroundResource(R.drawable.day_red_dark);
            d7.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Checks run in order and stop at the first failure, which is shown in a dialog: form chosen,
     * vehicle chosen, reading entered, reading not below the stored one, then required custom
     * fields. Only when all checks pass is daily01Value rebuilt and the vehicle's odometer
     * updated.
     */
    public boolean validation(){
        Calendar c = Calendar.getInstance();
        // The timestamp uses English month abbreviations and a 12-hour clock with an AM/PM marker,
        // whatever the device locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String date = df.format(c.getTime());
        Calendar calendar = Calendar.getInstance();
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        int day_int = calendar.get(Calendar.DAY_OF_WEEK);

        String report_number = tv_report_number.getText().toString();
        String inspector = et_Inspector.getText().toString();
        String vehicle_number = tv_vehicle_number.getText().toString();
        String currentMeter = et_meter_reading.getText().toString();

        // A null group id and an empty one both mean no form has been picked.
        if (FragmentRunning.group_id != null) {
            if (FragmentRunning.group_id.isEmpty()) {
                alertDialog(getString(R.string.select_form));
                return false;
            } else if (vehicle_number.isEmpty()) {
                alertDialog(getString(R.string.please_select_vehicle));
                return false;
            } else if (currentMeter.isEmpty()) {
                alertDialog(getString(R.string.enter_meter_reading));
                return false;
            } else {
                String pre_meter = tv_current_meter.getText().toString();
                // The previous reading is the stored odometer. Both values are parsed as floats;
                // a blank stored value skips the comparison, and any other non-numeric value throws here.
                float prevRead = pre_meter.trim().isEmpty() ? Float.NEGATIVE_INFINITY : Float.parseFloat(pre_meter);
                // The entered reading also goes through Float.parseFloat, so text that is not a
                // number throws out of validation instead of showing a dialog. Equal readings
                // pass: with a previous '1500', an entry of '1500' is accepted and '1499.5' is
                // rejected.
                if (Float.parseFloat(currentMeter) < prevRead) {
                    alertDialog(getString(R.string.meter_reading_less));
                    return false;
                }
                else if (!customFieldValidation()){
                    return false;
                }
                else {
                    VehicleDB db = new VehicleDB(getActivity());
                    HVI_VehiclesInv data = db.getVehicleDataModelByNumber(vehicle_number);
                    MaterialButtonToggleGroup shift_toggle = this.shift_toggle;
                    // The shift value is the label of whichever button is checked in the toggle
                    // group, so the group needs a checked button at this point.
                    MaterialButton checkedBtn = (MaterialButton) shift_toggle.findViewById(shift_toggle.getCheckedButtonId());

                    // Positions are fixed: 0 report number, 1 timestamp, 2 English day name, 3
                    // vehicle name, 4 vehicle number, 5 VIN, 6 reading and unit joined by a space,
                    // 7 inspector, 8 shift, 9 to 13 the five custom fields, and 14 vehicle
                    // category, for 15 entries in all.
                    daily01Value = new ArrayList<String>();
                    daily01Value.clear();
                    daily01Value.add(report_number + "");
                    daily01Value.add(date + "");
                    daily01Value.add(day + "");
                    // Appending an empty string turns a null from the vehicle record into the text
                    // 'null' rather than a null entry.
                    daily01Value.add(data.getVehicleName() + "");
                    daily01Value.add(vehicle_number + "");
                    daily01Value.add(data.getVehicle_vin() + "");
                    daily01Value.add(et_meter_reading.getText().toString() +" "+ tv_meter_unit.getText().toString() + "");
                    daily01Value.add(inspector + "");
                    daily01Value.add(checkedBtn.getText().toString() + "");

                    // A hidden custom field still takes its slot with an empty string, so later
                    // positions never shift.
                    if (et_custom1.getVisibility() == View.VISIBLE){
                        daily01Value.add(et_custom1.getText().toString() + "");
                    }else{
                        daily01Value.add("");
                    }
                    if (et_custom2.getVisibility() == View.VISIBLE){
                        daily01Value.add(et_custom2.getText().toString() + "");
                    }else{
                        daily01Value.add("");
                    }
                    if (et_custom3.getVisibility() == View.VISIBLE){
                        daily01Value.add(et_custom3.getText().toString() + "");
                    }else{
                        daily01Value.add("");
                    }
                    if (et_custom4.getVisibility() == View.VISIBLE){
                        daily01Value.add(et_custom4.getText().toString() + "");
                    }else{
                        daily01Value.add("");
                    }
                    if (et_custom5.getVisibility() == View.VISIBLE){
                        daily01Value.add(et_custom5.getText().toString() + "");
                    }else{
                        daily01Value.add("");
                    }

                    daily01Value.add(vehicleCategory);

                    // The reading is saved to the vehicle only after every check has passed, so it
                    // becomes the stored odometer that later readings are compared against.
                    updateCurrentReading();
                    return true;
                }
            }
        } else {
            alertDialog(getString(R.string.select_form));
            return false;
        }
    }

    /**
     * Shows a message with a single OK button that only dismisses the dialog.
     */
    private void alertDialog(String alert) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(alert);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialogInterface, int i) -> {
            dialogInterface.dismiss();
        });
        builder.show();
    }

    /**
     * Works like alertDialog, except that OK opens the checklist setup screen with source
     * 'inspection' and request code 501. onActivityResult reopens the form picker when that screen
     * returns, whatever its result.
     */
    private void alertChecklistDialog(String alert) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(alert);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialogInterface, int i) -> {
            Intent intent = new Intent(getActivity(), Industry.class);
            intent.putExtra("source", "inspection");
            startActivityForResult(intent, 501);
            dialogInterface.dismiss();
        });
        builder.show();
    }

    /**
     * Returns false at the first visible custom field left blank, after validateCustom has marked
     * that field and moved focus to it. Hidden fields are never required.
     */
    private boolean customFieldValidation(){
        if (et_custom1.getVisibility() == View.VISIBLE && validateCustom(til_custom1,et_custom1)){
            return false;
        }
        if (et_custom2.getVisibility() == View.VISIBLE && validateCustom(til_custom2,et_custom2)){
            return false;
        }
        if (et_custom3.getVisibility() == View.VISIBLE && validateCustom(til_custom3,et_custom3)){
            return false;
        }
        if (et_custom4.getVisibility() == View.VISIBLE && validateCustom(til_custom4,et_custom4)){
            return false;
        }
        if (et_custom5.getVisibility() == View.VISIBLE && validateCustom(til_custom5,et_custom5)){
            return false;
        }
        return true;
    }

    /**
     * Opens a non-cancelable dialog with a search box and two tabs over one list. Tab 0 lists
     * custom checklists followed by downloaded ones; tab 1 lists the forms assigned to
     * vehicle_number. Picking a row stores its id and name in FragmentRunning, which validation
     * checks, and shows the name on the form label.
     */
    private void pickChecklistDialog(final String vehicle_number) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.tabbed_dialog, null);
        builder.setView(view);
        TextView titleHeader = (TextView) view.findViewById(R.id.spinerTitle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        EditText editText = (EditText) view.findViewById(R.id.searchBox);
        titleHeader.setText(R.string.select_inspection_form);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<HVI_Checklist1> checklistAll = new ArrayList<>();

        ChecklistDB1 db = new ChecklistDB1(getActivity());
        List<HVI_Checklist1> downloadedChecklist = db.getDownloadedChecklist();
        List<HVI_Checklist1> customChecklist = db.getCustomChecklist();

        // Each group is sorted on its own, ignoring case, so custom forms come first even when a
        // downloaded name sorts earlier; for example, custom 'Zeta' is listed before downloaded
        // 'Alpha'.
        Collections.sort(downloadedChecklist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 o1, HVI_Checklist1 o2) {
                return o1.getGroup_name().compareToIgnoreCase(o2.getGroup_name());
            }
        });

        Collections.sort(customChecklist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 o1, HVI_Checklist1 o2) {
                return o1.getGroup_name().compareToIgnoreCase(o2.getGroup_name());
            }
        });

        checklistAll.addAll(customChecklist);
        checklistAll.addAll(downloadedChecklist);
        FormAdapter formAdapter = new FormAdapter(getActivity(), checklistAll);
        recyclerView.setAdapter(formAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Assigned forms are turned into checklist items built from their form id, master
                // email and form name.
                if (tab.getPosition() == 1) {
                    List<HVI_Assign_Form> assignForm = new AssignFormDB(getActivity()).getAssignForm(vehicle_number);
                    // Switching tabs clears and refills the same list object that was passed to
                    // the adapter, then notifies the adapter, rather than creating a new adapter.
                    checklistAll.clear();
                    for (int i = 0; i < assignForm.size(); i++) {
                        HVI_Checklist1 checklist1 = new HVI_Checklist1(assignForm.get(i).getForm_id(), assignForm.get(i).getMaster_email(), assignForm.get(i).getForm_name());
                        checklistAll.add(checklist1);
                    }
                    formAdapter.notifyDataSetChanged();
                }
                else {
                    // Any tab other than position 1 rebuilds the same custom-then-downloaded order
                    // as the initial list.
                    ChecklistDB1 db = new ChecklistDB1(getActivity());
                    List<HVI_Checklist1> downloadedChecklist = db.getDownloadedChecklist();
                    List<HVI_Checklist1> customChecklist = db.getCustomChecklist();

                    Collections.sort(downloadedChecklist, new Comparator<HVI_Checklist1>() {
                        @Override
                        public int compare(HVI_Checklist1 o1, HVI_Checklist1 o2) {
                            return o1.getGroup_name().compareToIgnoreCase(o2.getGroup_name());
                        }
                    });

                    Collections.sort(customChecklist, new Comparator<HVI_Checklist1>() {
                        @Override
                        public int compare(HVI_Checklist1 o1, HVI_Checklist1 o2) {
                            return o1.getGroup_name().compareToIgnoreCase(o2.getGroup_name());
                        }
                    });
                    checklistAll.clear();
                    checklistAll.addAll(customChecklist);
                    checklistAll.addAll(downloadedChecklist);
                    formAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Closing also sets the window's soft input mode to always hidden, which keeps the
        // keyboard down after the dialog goes.
        builder.setNegativeButton(R.string.close, ((dialog, which) -> {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();
        }));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text is deleted, the adapter is reset to its full data first.
                if (count < before) {
                    // The search is re-run on the full text after every change, so typing narrows
                    // the results and deleting widens them again.
                    formAdapter.resetData();
                }
                formAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The dialog is created before the click listener is set so that the listener can dismiss
        // this instance.
        final AlertDialog alertDialog = builder.create();

        formAdapter.setClickListener((view1, position) -> {
            tv_inspection_form.setVisibility(View.VISIBLE);
            tv_inspection_form.setText(formAdapter.getItem(position).getGroup_name());
            tv_inspection_form.setTag(formAdapter.getItem(position).getmId());
            // These static values carry the choice out of the dialog; validation reads group_id.
            FragmentRunning.group_id = formAdapter.getItem(position).getmId();
            FragmentRunning.group_name = formAdapter.getItem(position).getGroup_name();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * A single-list picker with no tabs: custom checklists followed by downloaded ones, each group
     * sorted by name ignoring case, with the same search box and the same effects on selection.
     */
    private void pickChecklistDialog2() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(view);
        TextView titleHeader = (TextView) view.findViewById(R.id.spinerTitle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        EditText editText = (EditText) view.findViewById(R.id.searchBox);
        titleHeader.setText(R.string.inspection_forms);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<HVI_Checklist1> checklistAll = new ArrayList<>();
        ChecklistDB1 db = new ChecklistDB1(getActivity());
        List<HVI_Checklist1> downloadedChecklist = db.getDownloadedChecklist();
        List<HVI_Checklist1> customChecklist = db.getCustomChecklist();

        Collections.sort(downloadedChecklist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 o1, HVI_Checklist1 o2) {
                return o1.getGroup_name().compareToIgnoreCase(o2.getGroup_name());
            }
        });

        Collections.sort(customChecklist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 o1, HVI_Checklist1 o2) {
                return o1.getGroup_name().compareToIgnoreCase(o2.getGroup_name());
            }
        });
        checklistAll.addAll(customChecklist);
        checklistAll.addAll(downloadedChecklist);
        FormAdapter formAdapter = new FormAdapter(getActivity(), checklistAll);
        recyclerView.setAdapter(formAdapter);
        builder.setNegativeButton(R.string.close, ((dialog, which) -> {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();
        }));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    formAdapter.resetData();
                }
                formAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final AlertDialog alertDialog = builder.create();

        formAdapter.setClickListener((view1, position) -> {
            tv_inspection_form.setVisibility(View.VISIBLE);
            // Here the selected row is read from checklistAll by its position.
            tv_inspection_form.setText(checklistAll.get(position).getGroup_name());
            tv_inspection_form.setTag(checklistAll.get(position).getmId());
            FragmentRunning.group_id = checklistAll.get(position).getmId();
            FragmentRunning.group_name = checklistAll.get(position).getGroup_name();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Loads the vehicle by vehicleId, replaces its odometer with the entered text and writes the
     * record back. Any exception is swallowed, so validation still returns true without the
     * update.
     */
    private void updateCurrentReading() {
        try {
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            final HVI_VehiclesInv data = vehicleDB.getVehicleData(vehicleId);
            data.setOdometer(et_meter_reading.getText().toString() + "");
            new VehicleDB(getActivity()).update(data, "3", "1");
        }catch (Exception e){

        }
    }

    /**
     * Handles three returns: a barcode scan (request 9001), the checklist setup screen (request
     * 501), and the vehicle list, which is recognised by result code 301.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // A scan counts only with a SUCCESS result and a non-null intent. The scanned text
            // must match a stored vehicle serial; otherwise an alert reports that the vehicle was
            // not found.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");
                VehicleDB db = new VehicleDB(getActivity());
                List<HVI_VehiclesInv> list = db.getVehicleFromSerial(barcode);
                if (list.size() > 0) {
                    vehicle_layout.setVisibility(View.VISIBLE);
                    vehicleId = list.get(0).getmId();
                    tv_vehicle_number.setText(barcode);
                    try {
                        et_meter_reading.setText(list.get(0).getOdometer());
                        tv_current_meter.setText(list.get(0).getOdometer());
                        tv_meter_unit.setText(list.get(0).getOdometer_unit());
                    }catch (Exception e){

                    }
                } else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }
            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // Reopens the picker with the current vehicle number so that newly set-up checklists can
        // be chosen straight away.
        if (requestCode == 501) {
            String vehicle_number = tv_vehicle_number.getText().toString();
            pickChecklistDialog(vehicle_number);
        }

        // The id from the 'id' extra is stored first, then used to fill the vehicle number and
        // meter fields from the first matching record.
        if (resultCode == 301) {
            String id = data.getStringExtra("id");
            vehicleId = id;
            VehicleDB db = new VehicleDB(getActivity());
            vehicle_layout.setVisibility(View.VISIBLE);
            List<HVI_VehiclesInv> vehicleList = db.getVehicle(id);
            tv_vehicle_number.setText(vehicleList.get(0).getVehicleSerial());
            try {
                et_meter_reading.setText(vehicleList.get(0).getOdometer());
                tv_current_meter.setText(vehicleList.get(0).getOdometer());
                tv_meter_unit.setText(vehicleList.get(0).getOdometer_unit());
            }catch (Exception e){

            }
        }
    }

    /**
     * Returns true when the field is blank, meaning it failed, after setting the 'required' error
     * and focusing the field. A filled field has its error cleared and returns false. validate
     * below uses the opposite convention and returns true when the field is filled.
     */
    private boolean validateCustom(TextInputLayout layout, EditText editText){
        if(editText.getText().toString().trim().isEmpty()){
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }else{
            layout.setErrorEnabled(false);
            return false;
        }
    }

    private boolean validate(String mobile_no, EditText editText, TextInputLayout layout) {
        if (mobile_no.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;

        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Called by the stepper before it leaves this step. Returning null lets it advance; the
     * returned error keeps the user on this step after validation has already shown its own
     * dialog.
     */
    @Override
    public VerificationError verifyStep() {
        VerificationError e = new VerificationError("errrrr");
        if (validation()){
            return null;
        }else{
            return e;
        }
    }

    @Override
    public void onSelected() {

    }

    /**
     * The stepper's error callback adds nothing here, because validation has already shown the
     * user a dialog explaining the failure.
     */
    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }
}
