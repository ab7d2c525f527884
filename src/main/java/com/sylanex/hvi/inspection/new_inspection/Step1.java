/*
 * Runs the first page of a multi-step inspection wizard. It collects the inspection form
 * (checklist), the vehicle, the report number, location, inspector, meter reading, optional GPS
 * coordinates and up to five custom fields. onCreateView clears the static IDs and builds the
 * progress dialog, then init fills the views from saved preferences, the launching intent's extras
 * (draft, library, vehicle or schedule) and local databases. The form picker, vehicle picker,
 * barcode scanner and onActivityResult all send a chosen vehicle through setVehicleData. When the
 * stepper calls verifyStep, validation checks the inputs in a fixed order and, if they pass, saves
 * them as a draft. The results are left in public static fields that outlive this instance.
 */
package com.sylanex.hvi.inspection.new_inspection;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftModel;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
import com.sylanex.hvi.inspection_form.assign_checklist.HVI_Assign_Form;
import com.sylanex.hvi.inspection_form.download.Industry;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Location;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.GeoLocation;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleAdapter;
import com.sylanex.hvi.vehicle.VehicleList;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the stepper library's Step interface, so verifyStep decides whether the wizard may
 * move on. The public static fields are class-wide, so their values stay until the next
 * onCreateView resets the three IDs or another method overwrites them.
 */
public class Step1 extends Fragment implements Step {
    View rootView;
    private SharedValue shared;
    LinearLayout select_form, select_vehicle, vehicle_layout, location_layout, get_location, custom_field;
    /**
     * tv1 holds the fetched coordinates as "lat,lng" text and tv2 holds the first address line.
     * Both are read back by validation and saveDraft, so these TextViews also act as state.
     */
    TextView tv1, tv2,    tv_select1, tv_select2, tv_report_number, tv_inspection_form, tv_vehicle_number, tv_vehicle_name, tv_meter_unit, tv_current_meter;
    ImageView bar_code;
    /**
     * REPORT_NUMBER is only written by saveDraft, from the report number text. INSPECTION_ID stays
     * empty until saveDraft makes it the current time in milliseconds, or until draft mode loads
     * it from the intent.
     */
    public static String REPORT_NUMBER,INSPECTION_ID;
    /**
     * Id of the chosen checklist. It can come from the last_checklist preference, a draft, the
     * library extra, the schedule extra or the picker. validation treats an empty value as "no
     * form selected".
     */
    public static String GROUP_ID;
    /**
     * meter_reading is copied in saveDraft. vehicleId is set by setVehicleData or schedueleIniti
     * and is used to load the vehicle record when coordinates are written back.
     */
    public static String meter_reading,vehicleId;
    /**
     * Reset to the current time each time onCreateView runs.
     */
    public static Date startTime=null;

    /**
     * Custom inputs are paired with the TextInputLayouts below by number. The layouts get the hint
     * and error text, and the edit texts get the visibility and value.
     */
    TextInputEditText et_Location, et_Inspector, et_meter_reading,
            et_custom1,et_custom2,et_custom3,et_custom4,et_custom5;
    TextInputLayout til_custom1,til_custom2,til_custom3,til_custom4,til_custom5;
    ProgressDialog progress_dialog;
    /**
     * Stays true until the user picks "yes, proceed" in milagealertDialog. After that, the
     * large-reading check in validation is skipped for the rest of this fragment instance.
     */
    Boolean alertflag = true;

    String userEmail;
    /**
     * site_lat_long is a "lat,lng" string from the vehicle's site row. gps_inspection_range is
     * parsed as a double and compared with the distance in metres from distance().
     */
    String site_lat_long,gps_inspection_range;
    public static String lat_long_flag="0"; //0 means lat_long is not enabled

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: progressStuff must build progress_dialog before init attaches
        // listeners that can call setLocationFunction, which shows the dialog.
        rootView = inflater.inflate(R.layout.fragment_step1, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        // The static IDs are cleared on every view creation so values from an earlier inspection
        // do not carry over. init and schedueleIniti may then refill them.
        INSPECTION_ID="";
        GROUP_ID="";
        REPORT_NUMBER="";
        progressStuff();
        init();
        startTime = Calendar.getInstance().getTime();
        return rootView;
    }

    /**
     * Binds the views, then applies the value sources in sequence: last-used checklist and
     * vehicle, custom field visibility, then draft or library/vehicle origin, then the click
     * listeners, and last the schedule extras. A later source overwrites an earlier one; for
     * example, a schedule launch replaces the preselected last_checklist form.
     */
    private void init() {
        tv_select1 = rootView.findViewById(R.id.tv_select1);
        tv_select2 = rootView.findViewById(R.id.tv_select2);
        tv_report_number = rootView.findViewById(R.id.tv_report_number);
        tv_inspection_form = rootView.findViewById(R.id.tv_inspection_form);
        tv_vehicle_number = rootView.findViewById(R.id.tv_vehicle_number);
        tv_vehicle_name = rootView.findViewById(R.id.tv_vehicle_name);
        tv_meter_unit = rootView.findViewById(R.id.tv_meter_unit);
        tv_current_meter = rootView.findViewById(R.id.tv_current_meter);
        et_Location = rootView.findViewById(R.id.et_Location);
        et_Inspector = rootView.findViewById(R.id.et_Inspector);
        et_meter_reading = rootView.findViewById(R.id.et_meter_reading);
        bar_code = rootView.findViewById(R.id.bar_code);
        select_form = rootView.findViewById(R.id.select_form);
        select_vehicle = rootView.findViewById(R.id.select_vehicle);
        vehicle_layout = rootView.findViewById(R.id.vehicle_layout);
        location_layout = rootView.findViewById(R.id.location_layout);
        get_location = rootView.findViewById(R.id.get_location);
        tv1 = rootView.findViewById(R.id.tv1);
        tv2 = rootView.findViewById(R.id.tv2);
        /*start custom field*/
        custom_field=rootView.findViewById(R.id.custom_field);
          et_custom1=rootView.findViewById(R.id.et_custom1);
          et_custom2=rootView.findViewById(R.id.et_custom2);
          et_custom3=rootView.findViewById(R.id.et_custom3);
          et_custom4=rootView.findViewById(R.id.et_custom4);
          et_custom5=rootView.findViewById(R.id.et_custom5);

          til_custom1=rootView.findViewById(R.id.til_custom1);
          til_custom2=rootView.findViewById(R.id.til_custom2);
          til_custom3=rootView.findViewById(R.id.til_custom3);
          til_custom4=rootView.findViewById(R.id.til_custom4);
          til_custom5=rootView.findViewById(R.id.til_custom5);
        /*end custom field*/

        /*last Vehicle Added Preselect*/
        String last_vehicle = shared.getValue("last_vehicle", null);
        /*last Checklist Preselect*/
        String last_checklist = shared.getValue("last_checklist", null);
        // A last-used checklist is shown by its name from ChecklistDB1. Its id goes into both the
        // view tag and GROUP_ID.
        if (last_checklist != null) {
            String default_title=new ChecklistDB1(getActivity()).getDefaultGroupName(last_checklist);
            tv_inspection_form.setVisibility(View.VISIBLE);
            tv_select2.setText(R.string.change);
            tv_inspection_form.setText(default_title);
            tv_inspection_form.setTag(last_checklist);
            GROUP_ID = last_checklist;
        }
        // setVehicleData stores the vehicle id, not the serial, under last_vehicle. So the id is
        // resolved here to a serial first, and setVehicleData then looks the vehicle up again by
        // that serial.
        if (last_vehicle != null) {
            List<HVI_VehiclesInv> array = new VehicleDB(getActivity()).getVehicle(last_vehicle);
            if (array.size() > 0) {
                String vehicle_number = array.get(0).getVehicleSerial();
                setVehicleData(vehicle_number);
            }
        }
        // Must run before the draft block below, because draft restoring only fills custom fields
        // that are already visible.
        customFieldDisplay();
        /*end LAST SELECT*/
        get_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetching coordinates needs a fast connection, as judged by NetworkCheck, and
                // fine-location permission. Without permission the tap only issues the request, so
                // the user has to tap again after granting it.
                if (new NetworkCheck(getActivity()).isConnectedFast()) {
                    if (checkPermissions()) {
                        setLocationFunction();
                     } else if (!checkPermissions()) {
                        requestPermissions();
                    }
                } else {
                    alertDialog(getString(R.string.no_internet_connection));
                }

            }
        });
        /********************************************************DRAFT FUNCTIONAL*************************************************************************/
        String origin = getActivity().getIntent().getStringExtra("origin");
        if (origin!=null && origin.equals("draft")) {
            INSPECTION_ID = getActivity().getIntent().getStringExtra("inspection_id");
            // Only the first matching draft row is used. With no rows, the screen keeps the
            // preference-based preselection and the report number stays empty.
            ArrayList<DraftModel> array = new DraftDB(getActivity()).getDraftByInspectionID(INSPECTION_ID);
            if (array.size() > 0) {
                tv_report_number.setText(array.get(0).getReport_no());
                et_Location.setText(array.get(0).getLocation());
                et_Inspector.setText(array.get(0).getInspector());
                tv_inspection_form.setText(array.get(0).getChecklist_name());
                GROUP_ID = array.get(0).getChecklist_id();
                // A restored draft locks its form and vehicle by hiding both pickers and the
                // barcode button.
                select_vehicle.setVisibility(View.GONE);
                select_form.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                tv_inspection_form.setVisibility(View.VISIBLE);
                tv_select2.setText(R.string.change);
                String vehicle_number = array.get(0).getVehicle_number();
                setVehicleData(vehicle_number);
                /*set custom field data when draft instance*/
                if(et_custom1.getVisibility()==View.VISIBLE){
                    et_custom1.setText(array.get(0).getField1());
                }
                if(et_custom2.getVisibility()==View.VISIBLE){
                    et_custom2.setText(array.get(0).getField2());
                }
                if(et_custom3.getVisibility()==View.VISIBLE){
                    et_custom3.setText(array.get(0).getField3());
                }
                if(et_custom4.getVisibility()==View.VISIBLE){
                    et_custom4.setText(array.get(0).getField4());
                }
                if(et_custom5.getVisibility()==View.VISIBLE){
                    et_custom5.setText(array.get(0).getField5());
                }
            }

        } else {
            /******LIBRARY***/
            if (origin!=null && origin.equals("library")) {
                // The form comes from the "checklist_id" extra. Any vehicle preselected from
                // last_vehicle is left in place.
                GROUP_ID = getActivity().getIntent().getStringExtra("checklist_id");
                ChecklistDB1 dbchecklist = new ChecklistDB1(getActivity());
                tv_inspection_form.setText(dbchecklist.getDefaultGroupName(GROUP_ID));
                tv_inspection_form.setVisibility(View.VISIBLE);
                tv_select2.setText(R.string.change);
            }

            /*********VEHICLE***********/
            if (origin!=null && origin.equals("vehicle")) {
                // The "id" extra must match an existing vehicle row, because the first element is
                // read without a size check.
                String vehicleID = getActivity().getIntent().getStringExtra("id");
                List<HVI_VehiclesInv> array = new VehicleDB(getActivity()).getVehicle(vehicleID);
                String vehicle_number = array.get(0).getVehicleSerial();
                setVehicleData(vehicle_number);
            }
            /*Index & Location for OFFLINE*/
            setIndexField();
        }
        /*DRAFTS ENDS FUNCTIONAL*/
        /**************************************************************DRAFT FUNCTIONAL******************************************************************/
        select_form.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // When the "status" preference is "Active" (default
                                               // "New"), a vehicle must be chosen before a form.
                                               // The picker's second tab lists forms assigned to
                                               // that vehicle's serial.
                                               String vehicle_number = tv_vehicle_number.getText().toString();
                                               String vehicle_check_flag = shared.getValue("status", "New");
                                               if (vehicle_number.isEmpty() && vehicle_check_flag.equals("Active")) {
                                                   alertDialog(getString(R.string.please_select_vehicle));
                                               } else {
                                                   List<HVI_Checklist1> custom_checklist = new ChecklistDB1(getActivity()).getCustomChecklist();
                                                   int checklist_count = new ChecklistDB_Master(getActivity()).getDownloadChecklistCount();
                                                   // With no downloaded and no custom checklists, the
                                                   // setup dialog is shown instead. It opens Industry
                                                   // with request code 501, and onActivityResult
                                                   // reopens this picker on return.
                                                   if (checklist_count == 0 && custom_checklist.size()==0)
                                                       alertChecklistDialog(getString(R.string.download_the_inspection_form_from_the_library_or_you_can_create_your_own_inspection_form));
                                                   else
                                                       pickChecklistDialog(vehicle_number);

                                               }
                                           }
                                       });
        select_vehicle.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Up to 10 vehicles are picked from an in-place
                                                  // dialog. With 11 or more, the VehicleList screen
                                                  // opens, and its choice is handled by the resultCode
                                                  // 301 branch of onActivityResult.
                                                  int vehicle_count = new VehicleDB(getActivity()).getVehicleList().size();
                                                  if (vehicle_count < 11) {
                                                      pickVehicleDialog();
                                                  } else {
                                                      Intent open_activity = new Intent(getActivity(), VehicleList.class);
                                                      open_activity.putExtra("select", "select");
                                                      startActivityForResult(open_activity, 301);
                                                  }

                                              }
                                          });

        bar_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Scanning starts only when camera permission is already granted. Otherwise a
                // request with code 119 is made and the user taps again after granting it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    scanBar();
                }
            }
        });


        // Runs last so that schedule extras override any form and vehicle preselected above.
        schedueleIniti();
    }

    /**
     * Shows the progress dialog and asks GeoLocation for an address. The callback dismisses the
     * dialog and fills tv1, tv2 and the location field.
     */
    private void setLocationFunction() {

        progress_dialog.show();
        new GeoLocation(getActivity()).startLocationUpdates(new GeoLocation.AddressFetchedListener() {
            @Override
            public void onAddressFetched(Address address) {
                // Handle the fetched address here
                progress_dialog.dismiss();
                // Locale.ENGLISH forces a dot decimal separator, so distance() can split on the
                // comma and parse each part. For example, 12.5 and 77.25 become
                // "12.500000,77.250000". A locale using decimal commas would give four
                // comma-separated pieces instead.
                String latitude = String.format(Locale.ENGLISH, "%.6f", address.getLatitude());
                String longitude = String.format(Locale.ENGLISH, "%.6f", address.getLongitude());
                tv1.setText(latitude + "," + longitude);
                tv2.setText(address.getAddressLine(0));
                et_Location.setText(address.getLocality());
            }
        });

    }

    /**
     * Looks the vehicle up by serial and does nothing if no row matches. On a match it sets
     * vehicleId and lat_long_flag, fills the vehicle and meter views, remembers the id as
     * last_vehicle, loads the site position and range, and shows the GPS block only when the flag
     * is "1".
     */
    private void setVehicleData(String vehicle_number) {

        List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle_number);
        if (vehicleList.size() > 0) {
            vehicle_layout.setVisibility(View.VISIBLE);
            tv_select1.setText(R.string.change);
            vehicleId = vehicleList.get(0).getmId();
            lat_long_flag=vehicleList.get(0).getGps_inspection_flag();
            tv_vehicle_number.setText(vehicleList.get(0).getVehicleSerial());
            tv_vehicle_name.setText(vehicleList.get(0).getVehicleName());
            // If reading the odometer values throws, the remaining meter views are skipped but the
            // method carries on.
            try{
            et_meter_reading.setText(vehicleList.get(0).getOdometer());
            tv_current_meter.setText(vehicleList.get(0).getOdometer());
            tv_meter_unit.setText(vehicleList.get(0).getOdometer_unit());
            }catch (Exception e){}
            shared.setValue("last_vehicle", vehicleId);

            //get site location
            String site_id=vehicleList.get(0).getLocation_id();
            // The site row comes from the vehicle's location id. Its lat/long and range feed the
            // distance check in validation.
            List<HVI_Location> sitedb=new LocationDB(getActivity()).getLocation(site_id);
            if(sitedb.size()>0){
                site_lat_long=sitedb.get(0).getLat_long();
                gps_inspection_range=sitedb.get(0).getGps_inspection_range();
            }


            if(lat_long_flag!=null && lat_long_flag.equals("1")){
                location_layout.setVisibility(View.VISIBLE);
            }else {
                location_layout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Sets the inspector from the "inspector" preference when "admin" is "employee", otherwise
     * from the first profile row. The location comes from that profile. It then computes the
     * report number as prefix plus (start + saved count + 1). For example, "HVI", "1000" and 4
     * saved reports give "HVI1005".
     */
    private void setIndexField() {

        List<HVI_Settings> settings_array = new SettingDB(getActivity()).getSettings();
        List<HVI_UserProfile> profileList = new UserDB(getActivity()).getUserProfileList();
        if (profileList.size() != 0) {
            String location = profileList.get(0).getLocation();

            if(shared.getValue("admin","").equalsIgnoreCase("employee")){
                String inspector_name=shared.getValue("inspector","");
                et_Inspector.setText(inspector_name);
            }else {
                String inspector_name = profileList.get(0).getInspector_name();
                et_Inspector.setText(inspector_name);
            }
            // A location_flag of "1" locks the location field to the profile value. Any other
            // value leaves it editable and removes its compound drawables.
            if (settings_array.size() > 0 && settings_array.get(0).getLocation_flag()!=null && settings_array.get(0).getLocation_flag().equals("1")) {
                et_Location.setFocusable(false);
                et_Location.setText(location);
            } else {
                et_Location.setText(location);
                et_Location.setFocusable(true);
                et_Location.setCompoundDrawables(null, null, null, null);
            }
        }

        /*SET INDEX NUMBER*/
        int saved_inspection_count = new InspectionDB(getActivity()).getReportCount();
        String report_prefix = "HVI";
        String report_start_no = "1000";
        // The start number is replaced only together with a non-null prefix. If that start value
        // does not parse, the exception is swallowed and the report number view keeps its earlier
        // text.
        if (settings_array.size() > 0 && settings_array.get(0).getReport_prefix()!=null) {
            report_prefix = settings_array.get(0).getReport_prefix();
            report_start_no = settings_array.get(0).getReport_start_no();
        }
        try {
            int next_inspection_count = Integer.parseInt(report_start_no) + saved_inspection_count;
            next_inspection_count++;
            tv_report_number.setText(report_prefix + "" + next_inspection_count);
        } catch (Exception e) {
        }
        // Online, the local number stays visible until getIndex's response replaces it. Offline,
        // "-" and the offline label are appended, for example "HVI1005-" plus that label.
        if(new NetworkCheck(getActivity()).isNetworkAvailable()){
            getIndex();
        }else {
            String index=tv_report_number.getText().toString();
            tv_report_number.setText(index+"-"+getString(R.string.offline));
        }

    }


    /**
     * Reads the first custom-field config row. Each flag equal to "1" shows its field with the
     * configured hint, and any other value hides it. The container is shown if any field is
     * visible and hidden if there are no config rows. If rows exist but no field is visible, the
     * container keeps its layout default.
     */
    private void customFieldDisplay() {

        List<HVI_CustomField> fieldList = new CustomFieldDB(getActivity()).getCustomField();
        if (fieldList.size() > 0) {
            String inspection_flag1=fieldList.get(0).getInspection_flag1();
            String inspection_flag2=fieldList.get(0).getInspection_flag2();
            String inspection_flag3=fieldList.get(0).getInspection_flag3();
            String inspection_flag4=fieldList.get(0).getInspection_flag4();
            String inspection_flag5=fieldList.get(0).getInspection_flag5();

            if(inspection_flag1!=null && inspection_flag1.equals("1")){
                et_custom1.setVisibility(View.VISIBLE);
                til_custom1.setHint(fieldList.get(0).getInspection_field1());
            }else {
                et_custom1.setVisibility(View.GONE);
            }
            if(inspection_flag2!=null && inspection_flag2.equals("1")){
                et_custom2.setVisibility(View.VISIBLE);
                til_custom2.setHint(fieldList.get(0).getInspection_field2());
            }else {
                et_custom2.setVisibility(View.GONE);
            }
            if(inspection_flag3!=null && inspection_flag3.equals("1")){
                et_custom3.setVisibility(View.VISIBLE);
                til_custom3.setHint(fieldList.get(0).getInspection_field3());
            }else {
                et_custom3.setVisibility(View.GONE);
            }
            if(inspection_flag4!=null && inspection_flag4.equals("1")){
                et_custom4.setVisibility(View.VISIBLE);
                til_custom4.setHint(fieldList.get(0).getInspection_field4());
            }else {
                et_custom4.setVisibility(View.GONE);
            }
            if(inspection_flag5!=null && inspection_flag5.equals("1")){
                et_custom5.setVisibility(View.VISIBLE);
                til_custom5.setHint(fieldList.get(0).getInspection_field5());
            }else {
                et_custom5.setVisibility(View.GONE);
            }

            //visible
            if(et_custom1.getVisibility()==View.VISIBLE || et_custom2.getVisibility()==View.VISIBLE ||
                    et_custom3.getVisibility()==View.VISIBLE || et_custom4.getVisibility()==View.VISIBLE ||
                    et_custom5.getVisibility()==View.VISIBLE){
                custom_field.setVisibility(View.VISIBLE);
            }
        } else {
            custom_field.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the user's email and reads the "inspection" count from the first object of the JSON
     * array reply. The number is then prefix + (start + count + 1), the same formula as
     * setIndexField; for example, start 1000 and server count 7 give "HVI1008". The result is
     * applied asynchronously on response.
     */
    private void getIndex(){

        List<HVI_Settings> settings_array = new SettingDB(getActivity()).getSettings();

        String report_prefix = "HVI";
        String report_start_no = "1000";
        if (settings_array.size() > 0 && settings_array.get(0).getReport_prefix()!=null) {
            report_prefix = settings_array.get(0).getReport_prefix();
            report_start_no = settings_array.get(0).getReport_start_no();
        }
        // Final copies let the anonymous listener capture the prefix and start number.
        final String finalPrefix=report_prefix;
        final String finalStartNo=report_start_no;
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://inspection-api.example/service.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        JSONArray response = null;
                        try {
                            // Unparseable JSON leaves response null, which the next check skips.
                            // Network errors are ignored too, so in both cases the locally
                            // computed number stays.
                            response = new JSONArray(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (response != null && response.length() > 0) {

                                int index_list = Integer.parseInt(response.getJSONObject(0).getString("inspection"));
                                int saved_inspection_count = index_list;
                                int next_inspection_count = Integer.parseInt(finalStartNo) + saved_inspection_count;
                                next_inspection_count++;
                               tv_report_number.setText(finalPrefix + "" + next_inspection_count);

                            }
                        } catch (JSONException | NumberFormatException e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                return params;
            }
        };
        // 10-second timeout, one retry, and a backoff multiplier of 1.0, so the retry uses the
        // same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        VolleyService.queue(getActivity()).add(jsonObjectRequest);

    }



    /*the GROUP ID and Checklist name are set in this function*/
    private void schedueleIniti() {

        // Used when the inspection is launched from a schedule. Form and vehicle come from the
        // extras and can't be changed. The vehicle fields are filled directly, not through
        // setVehicleData(), so "last_vehicle" is not updated here.
        Bundle EXTRA = getActivity().getIntent().getExtras();
        if (EXTRA != null) {
            String scheduleFlag = EXTRA.getString("scheduleCreate");
            // The schedule path runs only when the "scheduleCreate" extra equals that same word,
            // ignoring case.
            if (scheduleFlag != null && scheduleFlag.equalsIgnoreCase("scheduleCreate")) {

                GROUP_ID = EXTRA.getString("groupType");
                String inspection_form = EXTRA.getString("name");
                String vehicle_number = EXTRA.getString("number");
                ChecklistDB1 dbchecklist = new ChecklistDB1(getActivity());
                tv_inspection_form.setText(dbchecklist.getDefaultGroupName(GROUP_ID));
                select_vehicle.setVisibility(View.GONE);
                select_form.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                tv_inspection_form.setVisibility(View.VISIBLE);
                tv_select2.setText(R.string.change);
                vehicle_layout.setVisibility(View.VISIBLE);
                tv_select1.setText(R.string.change);
                // The vehicle layout is made visible before the lookup. If the "number" serial
                // matches no row, the layout is shown with the vehicle fields left as they were.
                List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle_number);
                if (vehicleList.size() > 0) {
                    tv_vehicle_number.setText(vehicle_number);
                    vehicleId = vehicleList.get(0).getmId();
                    lat_long_flag = vehicleList.get(0).getGps_inspection_flag();
                    List<HVI_Location> sitedb = new LocationDB(getActivity()).getLocation(vehicleList.get(0).getLocation_id());
                    // Unlike setVehicleData, a missing site row clears both values to null, which
                    // makes validation skip the range check.
                    site_lat_long = sitedb.size() > 0 ? sitedb.get(0).getLat_long() : null;
                    gps_inspection_range = sitedb.size() > 0 ? sitedb.get(0).getGps_inspection_range() : null;
                    // "1".equals(...) puts the constant first, so a null flag simply hides the GPS
                    // block.
                    location_layout.setVisibility("1".equals(lat_long_flag) ? View.VISIBLE : View.GONE);
                    try {
                        tv_vehicle_name.setText(vehicleList.get(0).getVehicleName());
                        et_meter_reading.setText(vehicleList.get(0).getOdometer());
                        tv_current_meter.setText(vehicleList.get(0).getOdometer());
                        tv_meter_unit.setText(vehicleList.get(0).getOdometer_unit());
                    }catch (Exception e){}
                }
            }
        }
    }

    /*validate when clicking the next page in frament*/

    public boolean validation() {
        // Checks run in order: form, vehicle, meter reading, reading not below the current
        // odometer, GPS (Active status only), custom fields, and finally the large-jump warning.
        // The first failure shows one alert and returns false. On success the coordinates are
        // written to the vehicle, a draft is saved, and true is returned.
        boolean status = false;
        String vehicle_number = tv_vehicle_number.getText().toString();
        String meterReading = et_meter_reading.getText().toString();
       String gps_location=tv1.getText().toString();
        if (GROUP_ID.isEmpty()) {
            alertDialog(getString(R.string.select_form));
        }
        else if (vehicle_number.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
        }
        else if (meterReading.isEmpty() || meterReading.equals(".")) {
            alertDialog(getString(R.string.enter_meter_reading));
        }
        else {
            /*alert When Enter Less Meter Reading*/
            float current_odometer = 0;
            // If either value fails to parse, current_odometer stays 0 and the comparison is
            // skipped. For example, current 5000 and entered 4990 stops with the "meter reading
            // less" alert.
            try {
                current_odometer = Float.parseFloat(tv_current_meter.getText().toString());
                if (Float.parseFloat(meterReading) < current_odometer) {
                    alertDialog(getString(R.string.meter_reading_less));
                    return status;
                }
            } catch (Exception e){}

            /*when the lat_long enable validation*/
            String vehicle_check_flag=shared.getValue("status","New");
            // Coordinates are required only when the status preference is "Active" and the
            // vehicle's flag is "1". The range check also needs both site values to be non-empty.
            // distance() returns metres, so a range of "200" with a distance of 350.4 blocks the
            // step.
            if( vehicle_check_flag.equalsIgnoreCase("Active")){
                if(lat_long_flag!=null && lat_long_flag.equals("1")){
                if(gps_location.isEmpty()){
                    alertDialog(getString(R.string.get_coordinates));
                    return status;
                }else if(site_lat_long!=null && !site_lat_long.isEmpty() && gps_inspection_range!=null && !gps_inspection_range.isEmpty()){
                    float distance=distance(site_lat_long,gps_location);
                    double range=Double.parseDouble(gps_inspection_range);
                    if(distance>range){
                        alertDialog(getString(R.string.you_are_not_in_range_of_vehicle));
                        return status;
                    }

                }
            }
            }

            /*stop when a visible custom field is empty*/
            boolean custom_valid=customFieldValidation();

            // customFieldValidation has already marked and focused the first empty visible field,
            // so nothing more is shown here.
            if(!custom_valid){
                return status;
            }
            /*end**/
        if(alertflag){
            /*GREATER THAN 100 alert when Entering meter reading..*/
            String meter_unit = tv_meter_unit.getText().toString();
            // The limit is 100 when the unit text equals the hours string and 1000 otherwise. For
            // example, current 5000 km and entered 6200 differ by 1200, which asks for
            // confirmation. Because the step still returns false, the user must press next again,
            // and after "yes, proceed" the check is skipped.
            try {
                if (meter_unit.equals(getString(R.string.hours))) {
                    if ((Float.parseFloat(meterReading) - current_odometer) > 100) {
                        milagealertDialog(getString(R.string.large_reading_added) + meterReading + getString(R.string.is_it_correct));
                        return status;
                    }
                } else {
                    if ((Float.parseFloat(meterReading) - current_odometer) > 1000) {
                        milagealertDialog(getString(R.string.large_reading_added) + meterReading + getString(R.string.is_it_correct));
                        return status;
                    }
                }
            } catch (Exception e){}
        }
            // Fetched coordinates, the address and a timestamp are written to the vehicle record
            // before the draft is saved.
            if(!gps_location.isEmpty()){
                HVI_VehiclesInv vehicle=new VehicleDB(getActivity()).getVehicleData(vehicleId);
                vehicle.setLat_long(""+tv1.getText().toString());
                vehicle.setGps_address(""+tv2.getText().toString());
                vehicle.setGps_last_updated(""+shared.getDateTime());
                new VehicleDB(getActivity()).updateOnly(vehicle);
            }
            // The draft is saved before returning true, so INSPECTION_ID and REPORT_NUMBER are
            // always set whenever this step passes.
            saveDraft();
            status = true;
        }

        return status;
    }
    /**
     * Splits two "lat,lng" strings and returns Location.distanceTo in metres. Each string needs
     * two numeric parts separated by a comma; otherwise parsing or indexing throws.
     */
    private float distance(String s1, String s2){
        String[] firstlatlong = s1.split(",");
        String[] secondlatlong = s2.split(",");
        double lati1 = Double.parseDouble(firstlatlong[0]);
        double longi1 = Double.parseDouble(firstlatlong[1]);
        double lati2 = Double.parseDouble(secondlatlong[0]);
        double longi2 = Double.parseDouble(secondlatlong[1]);
        LatLng start = new LatLng(lati1,longi1);
        LatLng end = new LatLng(lati2,longi2);
        Location firstLocation = new Location("gps");
        Location secondLocation = new Location("gps");
        firstLocation.setLatitude(start.latitude);
        firstLocation.setLongitude(start.longitude);
        secondLocation.setLatitude(end.latitude);
        secondLocation.setLongitude(end.longitude);

        float distanceInfMerters = firstLocation.distanceTo(secondLocation);
        return distanceInfMerters;

    }

    /**
     * Builds a list of exactly 20 positional values: title, location, date, inspector, "2", group
     * id, form name, category, vehicle name, serial, VIN, model, meter reading with unit, five
     * custom values, coordinates and address. It then inserts the draft on the first pass and
     * updates it on later passes.
     */
    private void saveDraft() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String date = df.format(c.getTime());
        ArrayList<String> array = new ArrayList<>();
        REPORT_NUMBER = tv_report_number.getText().toString();

        // The title suffix is the time in tenths of a second; for example, 123456789 ms becomes
        // 1234567.
        long inTime = Long.valueOf(System.currentTimeMillis()) / 100;
        array.add(getString(R.string.draft1) + " - " + inTime);
        array.add("" + et_Location.getText().toString());
        array.add("" + date);
        array.add("" + et_Inspector.getText().toString());
        array.add("2");//DRAFTS
        array.add("" + GROUP_ID);
        array.add("" + tv_inspection_form.getText().toString());
        String vehicle_id = tv_vehicle_number.getText().toString();
        String vehicle_name = tv_vehicle_name.getText().toString();
        // The vehicle is found by serial. The "" + prefix turns a null property into the text
        // "null" in the draft.
        HVI_VehiclesInv data = new VehicleDB(getActivity()).getVehicleDataModelByNumber(vehicle_id);
        array.add("" + data.getVehicle_categoty());
        array.add("" + vehicle_name);
        array.add("" + vehicle_id);
        array.add("" + data.getVehicle_vin());
        array.add("" + data.getVehicleModal());
        array.add(et_meter_reading.getText().toString() + " " + tv_meter_unit.getText().toString());
        meter_reading = et_meter_reading.getText().toString();
        /*custom field*/
        if(et_custom1.getVisibility()==View.VISIBLE){
            array.add(""+et_custom1.getText().toString());
        }else {
            array.add("");
        }
        if(et_custom2.getVisibility()==View.VISIBLE){
            array.add(""+et_custom2.getText().toString());
        }else {
            array.add("");
        }
        if(et_custom3.getVisibility()==View.VISIBLE){
            array.add(""+et_custom3.getText().toString());
        }else {
            array.add("");
        }
        if(et_custom4.getVisibility()==View.VISIBLE){
            array.add(""+et_custom4.getText().toString());
        }else {
            array.add("");
        }
        if(et_custom5.getVisibility()==View.VISIBLE){
            array.add(""+et_custom5.getText().toString());
        }else {
            array.add("");
        }

        /*GPS LOCATION*/
        array.add(tv1.getText().toString());
        array.add(tv2.getText().toString());
        // The first pass creates the id from the current milliseconds. Going back and pressing
        // next again updates the same draft row instead of adding a new one.
        if (INSPECTION_ID.equals("")) {
            INSPECTION_ID = String.valueOf(System.currentTimeMillis());
            new DraftDB(getActivity()).insertDraft(INSPECTION_ID, array);//insert
        } else {
            new DraftDB(getActivity()).updateDraft(INSPECTION_ID, array);//update
        }

    }


    /**
     * Shows a tabbed, searchable form list. The default tab shows custom forms, then downloaded
     * forms, each sorted by name ignoring case. Tab 1 swaps in forms assigned to vehicle_number.
     * Both tabs refill the same checklistAll list and notify the shared adapter.
     */
    private void pickChecklistDialog(final String vehicle_number) {
        // custom dialog
        final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.tabbed_dialog, null);
        dialog.setView(view);
        TextView spinerTitle = view.findViewById(R.id.spinerTitle);
        RecyclerView list = view.findViewById(R.id.list);
        EditText searchBox = view.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.select_inspection_form);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final List<HVI_Checklist1> checklistAll = new ArrayList<>();
        ChecklistDB1 db = new ChecklistDB1(getActivity());
        List<HVI_Checklist1> checklist = db.getDownloadedChecklist();
        List<HVI_Checklist1> custom_array = db.getCustomChecklist();
        Collections.sort(checklist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 s1, HVI_Checklist1 s2) {
                return s1.getGroup_name().compareToIgnoreCase(s2.getGroup_name());
            }
        });

        Collections.sort(custom_array, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 s1, HVI_Checklist1 s2) {
                return s1.getGroup_name().compareToIgnoreCase(s2.getGroup_name());
            }
        });
        // Custom forms are listed before downloaded ones.
        checklistAll.addAll(custom_array);
        checklistAll.addAll(checklist);

        final FormAdapter adapter = new FormAdapter(getActivity(), checklistAll);
        list.setAdapter(adapter);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 1 shows assigned forms, built from form id, master email and form
                // name. Any other tab rebuilds the default list from the database.
                if(tab.getPosition()==1){
                    List<HVI_Assign_Form> assign_array = new AssignFormDB(getActivity()).getAssignForm(vehicle_number);
                    checklistAll.clear();
                    for (int i = 0; i < assign_array.size(); i++) {
                        checklistAll.add(new HVI_Checklist1(assign_array.get(i).getForm_id(), assign_array.get(i).getMaster_email(), assign_array.get(i).getForm_name()));
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    ChecklistDB1 db = new ChecklistDB1(getActivity());
                    List<HVI_Checklist1> checklist = db.getDownloadedChecklist();
                    List<HVI_Checklist1> custom_array = db.getCustomChecklist();
                    Collections.sort(checklist, new Comparator<HVI_Checklist1>() {
                        @Override
                        public int compare(HVI_Checklist1 s1, HVI_Checklist1 s2) {
                            return s1.getGroup_name().compareToIgnoreCase(s2.getGroup_name());
                        }
                    });

                    Collections.sort(custom_array, new Comparator<HVI_Checklist1>() {
                        @Override
                        public int compare(HVI_Checklist1 s1, HVI_Checklist1 s2) {
                            return s1.getGroup_name().compareToIgnoreCase(s2.getGroup_name());
                        }
                    });
                    checklistAll.clear();
                    checklistAll.addAll(custom_array);
                    checklistAll.addAll(checklist);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Closing hides the soft keyboard before dismissing.
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        SharedValue shared1 = new SharedValue(getActivity());
        String status = shared1.getValue("admin", "");
        // Only the "admin" role gets the button that starts Industry with request code 201.
        if (status.equalsIgnoreCase("admin")) {
            dialog.setNeutralButton(R.string.make_custom_form, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivityForResult(new Intent(getActivity(), Industry.class), 201);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.dismiss();
                }
            });
        }

        // filter edittext
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text is deleted, the adapter is reset to the full data first.
                if (count < before) {
                    adapter.resetData();
                }
                // Each text change filters through the adapter's Filter, after the reset above
                // when characters were removed.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // The dialog is created before the item listener is set, so the listener can dismiss it.
        final AlertDialog alert = dialog.create();


        // A pick sets the form view, its tag and GROUP_ID, and remembers the id as last_checklist
        // for the next inspection.
        adapter.setClickListener(new FormAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                tv_inspection_form.setVisibility(View.VISIBLE);
                tv_select2.setText(R.string.change);
                tv_inspection_form.setText(adapter.getItem(position).getGroup_name());
                tv_inspection_form.setTag(adapter.getItem(position).getmId());
                GROUP_ID = adapter.getItem(position).getmId();
                alert.dismiss();
                shared.setValue("last_checklist", GROUP_ID);

            }
        });
        alert.show();
    }

    /**
     * Lists vehicles newest first. An empty list shows a message whose OK opens VehicleList.
     * Otherwise a tap passes the vehicle's serial to setVehicleData. Admins also get a button that
     * opens VehicleList for a result.
     */
    protected void pickVehicleDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCustomTitle(View.inflate(getActivity(), R.layout.dialogheader, null));
        final List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicleList();
        final VehicleAdapter adapter = new VehicleAdapter(getActivity(), vehicleList, "select");
        // Any exception thrown while sorting, for example from a null created date, is swallowed
        // and the adapter keeps its original order.
        try {
            adapter.sort(new Comparator<HVI_VehiclesInv>() {
                @Override
                public int compare(HVI_VehiclesInv c1, HVI_VehiclesInv c2) {

                    try {
                        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date2 = sdf.parse(c1.getCreatedDate());
                        Date date1 = sdf.parse(c2.getCreatedDate());
                        // date1 belongs to c2, so the comparison is reversed and later dates come
                        // first. Dates that do not parse fall back to a reversed comparison of the
                        // raw strings.
                        return date1.compareTo(date2);
                    } catch (ParseException e) {
                        return c2.getCreatedDate().compareTo(c1.getCreatedDate());
                    }
                }
            });
        } catch (Exception e) {
        }

        if (adapter.getCount() == 0) {
            builder.setMessage(R.string.NoVehicleAdded);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(getActivity(), VehicleList.class));
                }
            });
        } else {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pos) {
                    HVI_VehiclesInv data = adapter.getItem(pos);
                    String vehicle_number = data.getVehicleSerial();
                    setVehicleData(vehicle_number);
                }
            });
        }
        SharedValue shared = new SharedValue(getActivity());
        String status = shared.getValue("admin", "");
        if (status.equalsIgnoreCase("admin")) {
            builder.setNeutralButton(R.string.add_your_own_vehicle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivityForResult(new Intent(getActivity(), VehicleList.class), 301);
                }
            });
        }
        builder.show();
    }


    /**
     * "Yes, proceed" clears alertflag so the next validation skips the large-reading check. "Let
     * me change" only closes the dialog and keeps the check.
     */
    private void milagealertDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setPositiveButton(R.string.yes_proceed, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                alertflag=false;
            }
        });

        builder.setNegativeButton(R.string.let_me_change, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void alertDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }
    /**
     * Opens Industry with source "inspection" and request code 501. The 501 branch of
     * onActivityResult reopens the form picker whatever the result code is.
     */
    private void alertChecklistDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(getString(R.string.setup_inspection_form));
        builder.setIcon(R.drawable.ic_info_green);

        builder.setPositiveButton(getString(R.string.inspection_forms), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent1 = new Intent(getActivity(), Industry.class);
                intent1.putExtra("source", "inspection");
                startActivityForResult(intent1, 501);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /*returns false when a visible custom field is empty*/
    private boolean customFieldValidation(){
        // Checks visible fields from 1 to 5 and stops at the first empty one. Note that validate()
        // returns true when a field is empty. Hidden fields are never checked.
        if( et_custom1.getVisibility()==View.VISIBLE){
            if(validate(til_custom1,et_custom1)){
                return false;
            }
        }
        if( et_custom2.getVisibility()==View.VISIBLE){
            if(validate(til_custom2,et_custom2)){
                return false;
            }
        }
        if( et_custom3.getVisibility()==View.VISIBLE){
            if(validate(til_custom3,et_custom3)){
                return false;
            }
        }
        if( et_custom4.getVisibility()==View.VISIBLE){
            if(validate(til_custom4,et_custom4)){
                return false;
            }
        }
        if( et_custom5.getVisibility()==View.VISIBLE){
            if(validate(til_custom5,et_custom5)){
                return false;
            }
        }
        return true;
    }

    /**
     * Request code 9001 routes the scanner's result to the barcode branch of onActivityResult.
     */
    private void scanBar() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reopens the picker with the current vehicle number after form setup, whatever the result
        // code.
        if(requestCode==501){
          pickChecklistDialog(tv_vehicle_number.getText().toString());
        }
        // For request code 55, RESULT_OK retries setLocationFunction and RESULT_CANCELED dismisses
        // the progress dialog that was left showing.
        if ((requestCode == 55) && (resultCode == Activity.RESULT_OK)) {
            setLocationFunction();
        }
        /*Activity.RESULT_OK, which is -1, and Activity.RESULT_CANCELED, which is 0.*/
        if ((requestCode == 55) && (resultCode == Activity.RESULT_CANCELED)) {
           progress_dialog.dismiss();
        }
        if (requestCode == 9001) {
            // The scanner is treated as successful when it returns CommonStatusCodes.SUCCESS with
            // data. The scanned value is matched against vehicle serials.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");//code
                // A scan that matches no vehicle serial shows the vehicleNotFound alert.
                List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicleFromSerial(barcode);
                if (vehicleList.size() > 0) {
                    String vehicle_number = vehicleList.get(0).getVehicleSerial();
                    setVehicleData(vehicle_number);
                }else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }


            }else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }
        // This branch keys on the result code, not the request code. The returned intent must
        // carry the chosen vehicle's id in "id" and must not be null.
        if (resultCode == 301) {
            String vehicleID = data.getStringExtra("id");
            List<HVI_VehiclesInv> array = new VehicleDB(getActivity()).getVehicle(vehicleID);
            String vehicle_number = array.get(0).getVehicleSerial();
            setVehicleData(vehicle_number);
        }
    }
    /**
     * The dialog cannot be cancelled. It closes only in the address callback or on the request-55
     * cancel branch.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.getting_location));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    /**
     * Returning null lets the stepper advance. An error with an empty message blocks it without
     * extra text, since validation has already shown its own alert.
     */
    @Override
    public VerificationError verifyStep() {
        VerificationError verificationError = new VerificationError("");
        if (validation()) {
            return null ;
        }
        return verificationError;
    }


    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {

    }



    /**
     * Returns true when the text is empty after trimming, so "   " counts as empty. In that case
     * it sets the required error and focuses the field. Otherwise it turns the error display off.
     */
    private boolean validate(TextInputLayout textInputLayout, EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Only fine location is checked; coarse-only permission counts as not granted.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches make the same request with code 34, and no rationale UI is shown in either
     * case.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }
}
