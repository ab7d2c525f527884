/*
 * Builds the first page of a stepper-driven vehicle inspection form. It fills in the inspector,
 * location, report number and vehicle from local databases and shared preferences. It lets the
 * user pick a vehicle from a list or by barcode and capture GPS coordinates. Every vehicle choice
 * goes through setVehicleData, which sets the static vehicleId and GPS flag plus the site
 * coordinates and range that validation checks later. When the stepper asks to advance, verifyStep
 * runs validation, which calls saveDraft only if every check passes; saveDraft fills the public
 * statics INSPECTION_ID, GROUP_ID, REPORT_NUMBER, dvir_type and meter_reading for the inspection
 * that follows. onCreateView must run first because it creates the views and the shared-value
 * helper that the other methods use.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.dvir_inspection.DVIRDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.model.HVI_Location;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.GeoLocation;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DvirStep1 extends Fragment implements Step {
    View rootView;
    private SharedValue shared;
    String userEmail;
    /**
     * Empty means no draft has been saved for this form yet; the first successful saveDraft sets
     * it to the current time in milliseconds, and later saves update that same draft.
     */
    public static String INSPECTION_ID;
    public static String GROUP_ID;
    public static String REPORT_NUMBER;
    /**
     * The "1" initializer is replaced by an empty string in onCreateView; only saveDraft sets it
     * again, to "1" or "2" from the tag of the checked radio button.
     */
    public static String dvir_type = "1"; // default: DVIR
    public static Date startTime;
    public static String meter_reading;
    public static String vehicleId;
    /**
     * "1" means the selected vehicle needs GPS coordinates: the location section is shown, and
     * with an Active subscription validation requires coordinates within the site range.
     */
    public static String lat_long_flag = "0";

    //Layout
    LinearLayout vehicle_layout,location_layout,select_vehicle,get_location,custom_field;
    TextInputEditText et_Location, et_Inspector, et_meter_reading;
    TextView tv_report_number, tv_vehicle_number, tv_meter_unit, tv_current_meter, tv1,tv2;
    private RadioGroup radio_group1;
    private RadioButton radio1,radio2;
    String subscription;
    /**
     * While true, a large jump in the meter reading stops validation with a confirmation dialog;
     * answering yes sets it false, so the next validation skips that check.
     */
    Boolean alertflag = true;
    /**
     * Site position as a "latitude,longitude" string taken from the vehicle's location record;
     * distance() parses it on the comma.
     */
    String site_lat_long;
    /**
     * Allowed distance in meters as a numeric string, compared against Location.distanceTo in
     * validation.
     */
    String gps_inspection_range;
    public static String trailers;

    ImageView bar_code;

    ProgressDialog progress_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dvirfragment_step1, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        // Clearing the statics makes each new fragment start a fresh draft instead of updating the
        // draft id left by an earlier form.
        INSPECTION_ID = "";
        GROUP_ID = "";
        REPORT_NUMBER= "";
        dvir_type = "";

        // The spinner is built before init wires the location button that shows it.
        progressStuff();
        init();
        startTime = Calendar.getInstance().getTime();

        return rootView;
    }

    /**
     * Binds the views, preselects a vehicle, sets the inspector, location and report number
     * through setIndexField, and wires the location, vehicle-list and barcode buttons.
     */
    private void init() {
        tv_report_number = rootView.findViewById(R.id.tv_report_number);
        tv_vehicle_number = rootView.findViewById(R.id.tv_vehicle_number);
        tv_meter_unit = rootView.findViewById(R.id.tv_meter_unit);
        tv_current_meter = rootView.findViewById(R.id.tv_current_meter);
        et_Location = rootView.findViewById(R.id.et_Location);
        et_Inspector = rootView.findViewById(R.id.et_Inspector);
        et_meter_reading = rootView.findViewById(R.id.et_meter_reading);
        bar_code = rootView.findViewById(R.id.bar_code);
        select_vehicle = rootView.findViewById(R.id.select_vehicle);
        vehicle_layout = rootView.findViewById(R.id.vehicle_layout);
        location_layout = rootView.findViewById(R.id.location_layout);
        get_location = rootView.findViewById(R.id.get_location);
        tv1 = rootView.findViewById(R.id.tv1);
        tv2 = rootView.findViewById(R.id.tv2);
        custom_field = rootView.findViewById(R.id.custom_field);
        radio_group1 = rootView.findViewById(R.id.radio_group1);
        radio1 = rootView.findViewById(R.id.radio1);
        radio2 = rootView.findViewById(R.id.radio2);

        // last_vehicle holds a vehicle id, the value setVehicleData stores, so it is looked up
        // with getVehicle and then resolved again by serial.
        String lastvehicle = shared.getValue("last_vehicle", null);
        // Defaults to "New"; only "Active" turns on the GPS checks in validation.
        subscription = shared.getValue("status", "New");
        if(lastvehicle != null){
            List<HVI_VehiclesInv> list = new VehicleDB(getActivity())
                    .getVehicle(lastvehicle);
            if(list.size() > 0) {
                setVehicleData(list.get(0).getVehicleSerial());
            }
        }
        else
        {
            List<HVI_VehiclesInv> list = new VehicleDB(getActivity())
                    .getVehicleList();
            // With no stored vehicle, one is preselected only when exactly one exists; with zero
            // or several, the user must choose.
            if(list.size() == 1)
            {
                setVehicleData(list.get(0).getVehicleSerial());
            }
        }
        get_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkCheck networkCheck = new NetworkCheck(getActivity());
                // A location lookup needs a fast connection and fine-location permission. Without
                // permission the handler only requests it, with code 34, and does not start the
                // lookup.
                if (networkCheck.isConnectedFast()) {
                    if (checkPermissions()) {
                        setLocationFunction();
                    } else if (!checkPermissions()) {
                        requestPermissions();
                    }
                }
                else
                {
                    //show dialog and say no internet
                    alertDialog(getString(R.string.no_internet_connection));
                }
            }
        });
        String origin = getActivity().getIntent().getStringExtra("origin");
        // When the screen is opened with origin "new", the vehicle comes fixed from the intent's
        // "vehicleid" extra, and both the barcode and list pickers are hidden so it cannot be
        // changed.
        if(origin != null && origin.equals("new"))
        {
            setIndexField();
            //disable vehicle selection
            bar_code.setVisibility(View.GONE);
            select_vehicle.setVisibility(View.GONE);
            vehicleId = getActivity().getIntent().getStringExtra("vehicleid");
           List<HVI_VehiclesInv> vehiclesInvList = new VehicleDB(getActivity())
                   .getVehicle(vehicleId);
           setVehicleData(vehiclesInvList.get(0).getVehicleSerial());
        }
        else
        {
            setIndexField();
        }
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), VehicleList.class);
                intent.putExtra("select","select");
                // The list screen is started with request code 301; its answer is handled in
                // onActivityResult.
                startActivityForResult(intent,301);
            }
        });
        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check camera permission is available
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    }
                } else {
                    //Have the permission already. do camera stuff.
                    scanBar();
                }
            }
        });
    }

    /**
     * Shows the non-cancelable spinner until GeoLocation reports an address. tv1 gets
     * "latitude,longitude" with six decimals; tv1 is what validation checks and what saveDraft and
     * the vehicle record store. tv2 gets the first address line and the location field gets the
     * locality.
     */
    private void setLocationFunction() {
        progress_dialog.show();
        GeoLocation geoLocation = new GeoLocation(getActivity());
        geoLocation.startLocationUpdates(new GeoLocation.
                AddressFetchedListener() {
            @Override
            public void onAddressFetched(Address address) {
                progress_dialog.dismiss();
                // Locale.ENGLISH keeps the decimal point a dot, so the comma stays the only
                // separator that distance() splits on. For example, 12.3456789 becomes
                // "12.345679".
                tv1.setText(String.format(Locale.ENGLISH, "%.6f",address.getLatitude()) + "," +
                        String.format(Locale.ENGLISH,"%.6f",address.getLongitude()));
                tv2.setText(address.getAddressLine(0));
                et_Location.setText(address.getLocality());
            }
        });
    }

    /**
     * Looks the vehicle up by serial; if none matches, nothing on screen or in the fields changes.
     */
    private void setVehicleData(String vehicleserial){
        List<HVI_VehiclesInv> vehicleDetails = new VehicleDB(getActivity()).getVehicleFromSerial(vehicleserial);
        if (vehicleDetails.size() > 0) {
            vehicle_layout.setVisibility(View.VISIBLE);
            vehicleId = vehicleDetails.get(0).getmId();
            lat_long_flag = vehicleDetails.get(0).getGps_inspection_flag();
            tv_vehicle_number.setText(vehicleDetails.get(0).getVehicleSerial());
            // Any exception while filling the odometer and unit views is ignored, so the vehicle
            // is still selected and remembered.
            try {
                et_meter_reading.setText(vehicleDetails.get(0).getOdometer());
                tv_current_meter.setText(vehicleDetails.get
                        (0).getOdometer());
                tv_meter_unit.setText(vehicleDetails.get(0).getOdometer_unit());
            }catch (Exception e){
                //
            }
            // Remembered so that init preselects this vehicle the next time the form opens.
            shared.setValue("last_vehicle",vehicleId);

            //Store site latitude/longitude and inspection range
            String location_id = vehicleDetails.get(0).getLocation_id();

            List<HVI_Location> locationList =  new LocationDB(getActivity())
                    .getLocation(location_id);
            if(locationList.size() > 0)
            {
                site_lat_long = locationList.get(0).getLat_long();
                gps_inspection_range = locationList.get(0).getGps_inspection_range();
            }
            // Only the exact string "1" shows the coordinate section; null or any other value
            // hides it.
            if(lat_long_flag != null && lat_long_flag.equals("1"))
            {
                location_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                location_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the inspector: an "employee" admin value uses the stored "inspector" name, otherwise
     * the profile's inspector name. A location flag of "1" locks the location field. The report
     * number is the prefix plus start number plus saved DVIR count plus one, for example "HVI"
     * with 1000 and 7 reports gives "HVI1008". Online, getIndex may replace it later; offline, a
     * random number is used.
     */
    private void setIndexField()
    {
        List<HVI_Settings> settingslist = new SettingDB(getActivity()).getSettings();
        List<HVI_UserProfile> list = new UserDB(getActivity()).getUserProfileList();
        if (list.size() != 0) {
            String location = list.get(0).getLocation();
            String admin = shared.getValue("admin", "");
            if (admin.equalsIgnoreCase("employee")) {
                //get name from tech view
                String employee_name = shared.getValue("inspector", "");
                et_Inspector.setText(employee_name);
            } else {
                String inspector_name = list.get(0).getInspector_name();
                et_Inspector.setText(inspector_name);
            }
            if (settingslist.size() > 0 && settingslist.get(0).getLocation_flag() != null &&
                    settingslist.get(0).getLocation_flag().equals("1")) {
                // Flag "1" makes the location field read-only with the profile's location, so it
                // changes only through the GPS lookup.
                et_Location.setFocusable(false);
                et_Location.setText(location);
            } else {
                et_Location.setText(location);
                et_Location.setFocusable(true);
                // In the editable case the field's compound drawables are removed.
                et_Location.setCompoundDrawables(null, null, null, null);
            }
        }

        // Number of DVIR reports already saved locally; it shifts the next report number.
        int count = new DVIRDB(getActivity()).getDVIRReportCount();

        String prefix = "HVI";
        String baseIndex = "1000";

        if (settingslist.size() > 0)
        {
            // The start number is taken from settings only when a prefix is set. A null or
            // non-numeric start number makes parseInt throw, and the catch leaves the report
            // number text unchanged.
            if (settingslist.get(0).getReport_prefix() != null) {
                prefix = settingslist.get(0).getReport_prefix();
                baseIndex = settingslist.get(0).getReport_start_no();
            }
        }

        try {
            int newIndex = Integer.parseInt(baseIndex);
            int setNo = newIndex + count + 1;
            tv_report_number.setText(prefix + setNo);
        }catch (Exception e){}

        NetworkCheck networkCheck = new NetworkCheck(getActivity());
        if(networkCheck.isNetworkAvailable())
        {
            getIndex();
        }
        else
        {
            // nextInt(10000000) yields 0 to 9999999, and "%04d" pads to at least four digits. For
            // example, 42 becomes "0042", shown as prefix + "0042-" + the offline label.
            Random generator = new Random();
            int randomIndex = generator.nextInt(10000000);

            // Format the int with at least 4 digits, leading zeros
            String formattedRandomIndex = String.format("%04d", randomIndex);
            tv_report_number.setText(prefix + formattedRandomIndex + "-" + getString(R.string.offline));
        }

    }

    /**
     * Asks the server for the count behind the report number, using the same prefix and
     * start-number rules as setIndexField. The finals let the anonymous listener read them. On any
     * network error the listener does nothing, so the locally computed number stays.
     */
    private void getIndex() {

        List<HVI_Settings> settingslist = new SettingDB(getActivity()).getSettings();

        String prefix = "HVI";
        String baseIndex = "1000";
        if (settingslist.size() > 0) {
            if(settingslist.get(0).getReport_prefix() != null) {
                prefix = settingslist.get(0).getReport_prefix();
            baseIndex = settingslist.get(0).getReport_start_no();
            }
        }
        final String finalPrefix = prefix;
        final String finalStartNo = baseIndex;
        StringRequest getSerialRequest = new StringRequest(Request.Method.POST,
                "https://inspection-api.example/hvimv01.asmx/gethviindex", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray = null;
                try {
                    // If the response is not a JSON array, jsonArray stays null and the number is
                    // left unchanged.
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Server count works like the local one: start number + "daily" + 1,
                            // e.g. 1000 + 7 + 1 gives prefix + "1008". A non-numeric "daily" or
                            // start number leaves the number as setIndexField() left it.
                            int count = Integer.parseInt(jsonObject.getString("daily"));
                            int newIndex = Integer.parseInt(finalStartNo);
                            int setNo = newIndex + count + 1;
                            tv_report_number.setText(finalPrefix + setNo);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    //
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("email", userEmail);
                return param;
            }
        };

        // Ten-second timeout per attempt, with Volley's default retry count and backoff.
        getSerialRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers the response on the main thread, so the listener can update the TextView
        // directly.
        VolleyService.queue(getActivity()).add(getSerialRequest);
    }

    /**
     * Both arguments must be "latitude,longitude" strings. A missing comma or a non-numeric part
     * throws, and nothing here catches it. Returns the distance in meters from
     * Location.distanceTo.
     */
    private float distance(String current, String target) {
        String[] current_latlong = current.split(",");
        String[] target_latlong = target.split(",");

        double currentlatitude = Double.parseDouble(current_latlong[0]);
        double currentlongitude = Double.parseDouble(current_latlong[1]);

        //get target lat and long by splitting using ,

        double targetlatitude = Double.parseDouble(target_latlong[0]);
        double targetlongitude = Double.parseDouble(target_latlong[1]);

        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180 before the values
        // reach Location.
        LatLng SourceLatLng = new LatLng(currentlatitude,currentlongitude);
        LatLng DestLatLng = new LatLng(targetlatitude,targetlongitude);

        Location previous_location = new Location("gps");
        Location current_location = new Location("gps");

        previous_location.setLatitude(SourceLatLng.latitude);
        previous_location.setLongitude(SourceLatLng.longitude);

        current_location.setLatitude(DestLatLng.latitude);
        current_location.setLongitude(DestLatLng.longitude);

        return previous_location.distanceTo(current_location);
    }

    /**
     * Runs the checks in order: vehicle chosen; meter reading present and not new-below-old; GPS
     * presence and range, for Active subscriptions with flag "1" only; then the large-jump
     * confirmation. The first failure shows a dialog and returns false, which keeps the stepper on
     * this page. Only after all checks pass are the GPS data written to the vehicle and the draft
     * saved.
     */
    public boolean validation() {
        String vehicle_number = tv_vehicle_number.getText().toString();
        String meter_reading = et_meter_reading.getText().toString();
        String latitude_longitude = tv1.getText().toString();
        float old_meter_reading = 0;
        if(vehicle_number.isEmpty())
        {
            //show dialog
            alertDialog(getString(R.string.please_select_vehicle));
            return false;
        }

        else if(meter_reading.isEmpty() || meter_reading.equals("."))
        {
            // show dialog
            alertDialog(getString(R.string.enter_meter_reading));
            return false;
        }
        else {
            // A current meter of 1500 with a new reading of 1400 is rejected. If either value
            // fails to parse, the exception is ignored and old_meter_reading stays 0, so the jump
            // check below measures from zero.
            try {
            old_meter_reading = Float.
                    parseFloat(tv_current_meter.getText().toString());
            float new_meter_reading = Float.parseFloat(meter_reading);
            if (new_meter_reading < old_meter_reading) {
                //Show dialog
                alertDialog(getString(R.string.meter_reading_less));
                return false;
            }
            }catch (Exception e){}
        }
        if (subscription.equalsIgnoreCase("Active")) {
            if(lat_long_flag != null && lat_long_flag.equals("1"))
            {
                if(latitude_longitude.isEmpty())
                {
                    //show dialog
                    alertDialog(getString(R.string.get_coordinates));
                    return false;
                }
                else if(site_lat_long != null && !site_lat_long.isEmpty()){
                    if(gps_inspection_range != null && !gps_inspection_range.isEmpty()) {
                        float distance = distance(site_lat_long, latitude_longitude);
                        // With range "500" and a computed distance of 620.3 m, the inspection is
                        // refused.
                        if (distance > Double.parseDouble(gps_inspection_range)) {
                            alertDialog(getString(R.string.you_are_not_in_range_of_vehicle));
                            return false;
                        }
                    }
                }
            }
        }

        // The threshold is 100 when the unit reads as hours, otherwise 1000. Example: old 1200,
        // new 2300 gives a difference of 1100, which is over 1000, so the dialog appears and this
        // attempt returns false.
        if(alertflag){
            if(tv_meter_unit.getText().toString().equals
                    (getString(R.string.hours))){
                if ((Float.parseFloat(meter_reading)
                        -old_meter_reading) > 100){
                    MileageAlertDialog(getString(R.string.large_reading_added)
                            +meter_reading +getString(R.string.is_it_correct));
                    return false;
                }
            }else{
                if ((Float.parseFloat(meter_reading)
                        -old_meter_reading) > 1000){
                    MileageAlertDialog(getString(R.string.large_reading_added)
                            +meter_reading +getString(R.string.is_it_correct));
                    return false;
                }
            }
        }
        // Captured coordinates, address and a timestamp are written to the vehicle record only
        // after every check has passed.
        if(!latitude_longitude.isEmpty())
        {
            //update vehicle GPS stuff
            HVI_VehiclesInv vehicles11 = new VehicleDB(getActivity()).
                    getVehicleData(vehicleId);
            vehicles11.setLat_long("" + tv1.getText().toString());
            vehicles11.setGps_address("" + tv2.getText().toString());
            vehicles11.setGps_last_updated("" + shared.
                    getDateTime());
            new VehicleDB(getActivity()).updateOnly(vehicles11);
        }
        saveDraft();
        return true;
    }

    /**
     * Builds a positional list for DraftDB. In order: the draft label, location, date, inspection
     * type, group id, report title, vehicle category, name, number, VIN and model, meter reading
     * with unit, six empty entries, coordinates and address. Positions matter, so entries must not
     * be reordered.
     */
    private void saveDraft() {
        Calendar calendar = Calendar.getInstance();
        // Define the desired date and time format
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",
                Locale.ENGLISH);
        String formattedDateTime = sdf.format(calendar.getTime());
        ArrayList details = new ArrayList<>();
        // Milliseconds divided by 100, which is a count of tenths of a second, used only in the
        // draft's display label.
        long draftId = System.currentTimeMillis() / 100;
        REPORT_NUMBER = tv_report_number.getText().toString();
        RadioButton radioButton = (RadioButton)
                rootView.findViewById(radio_group1.getCheckedRadioButtonId());
        details.add(getString(R.string.draft1) + " - " +draftId);
        details.add("" + et_Location.getText().
                toString());//location
        details.add("" + formattedDateTime); //date
        details.add("" + et_Inspector.getText().
                toString());//inspector name
        // The checked button's tag picks the inspection type: "1" adds the DVIR group and title,
        // and "2" adds the six-level group and title. Each also sets GROUP_ID and dvir_type for
        // later steps.
        if (radioButton.getTag().toString().equalsIgnoreCase("1")) {
            details.add("1");
            details.add("f52a52f3-6d74-49b4-9244-2b2229b21568");//group_id dvir
            details.add("" + getString(R.string.dvir_driver_vehicle_inspection_report));
            GROUP_ID = "f52a52f3-6d74-49b4-9244-2b2229b21568";
            dvir_type = "1";
        } else
            if (radioButton.getTag().toString().equalsIgnoreCase("2")) {
            details.add("2");
                details.add("5ee885ef-c9dd-44b0-b757-f8e8c2893441");//group_id 6level
            details.add("" + getString(R.string.six_level_dot_inspection));
            GROUP_ID = "5ee885ef-c9dd-44b0-b757-f8e8c2893441";
            dvir_type = "2";
        }

        String vehiclenumber = tv_vehicle_number.getText().toString();
        // Category, name, VIN and model are read from the vehicle record that matches the number
        // shown on screen.
        HVI_VehiclesInv vehiclesInv = new VehicleDB(getActivity()).
                getVehicleDataModelByNumber(vehiclenumber);
        details.add("" + vehiclesInv.getVehicle_categoty());//type
        details.add("" + vehiclesInv.getVehicleName());//vehicle name
        details.add("" + vehiclenumber);//vehicle number
        details.add("" + vehiclesInv.getVehicle_vin());//vin
        details.add("" + vehiclesInv.getVehicleModal());//model
        details.add(et_meter_reading.getText().toString() + " " +
                tv_meter_unit.getText().toString());
        // Sets the static meter_reading, not the same-named local in validation, for the steps
        // that follow.
        meter_reading = et_meter_reading.getText().toString();
        // Six blank placeholders keep the coordinates and address at their fixed positions in the
        // list.
        details.add("");
        details.add("");
        details.add("");
        details.add("");
        details.add("");
        details.add("");
        details.add(tv1.getText().toString());//latitude longitude
        details.add(tv2.getText().toString());//address

        // The first successful pass inserts a draft keyed by the current millisecond time; later
        // passes in this form update that same draft instead of creating another.
        if(INSPECTION_ID.equals("")) {
            INSPECTION_ID = Long.toString(System.currentTimeMillis());
            new DraftDB(getActivity()).insertDraft(INSPECTION_ID,details);
        }
        else
        {
            new DraftDB(getActivity()).updateDraft(INSPECTION_ID,details);
        }
    }

    /**
     * Yes clears alertflag but does not advance; the user presses next again, and validation then
     * skips the jump check. Let-me-change leaves the flag set.
     */
    private void MileageAlertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(R.string.yes_proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                alertflag = false;
            }
        });

        builder.setNegativeButton(R.string.let_me_change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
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

    /**
     * Request code 9001 links the scan result back to onActivityResult.
     */
    private void scanBar() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    /**
     * Handles request 55 from the location-settings prompt, 9001 from the barcode scanner, and the
     * vehicle list's answer, which is recognized by result code 301.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 55 returns from a location-settings prompt: RESULT_OK retries the lookup
        // and RESULT_CANCELED closes the spinner.
        if ((requestCode == 55) && (resultCode == Activity.RESULT_OK)) {
            setLocationFunction();
        }
        if ((requestCode == 55) && (resultCode == Activity.RESULT_CANCELED)) {
            progress_dialog.dismiss();
        }

        if (requestCode == 9001) {
            // The barcode screen's result is read only when the result code is
            // CommonStatusCodes.SUCCESS.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanned text is treated as a vehicle serial; if no vehicle has that
                    // serial, a not-found dialog is shown instead.
                    String vehicleNumber = data.getStringExtra("barcode");
                    List<HVI_VehiclesInv> vehiclesInvList = new VehicleDB(getActivity())
                            .getVehicleFromSerial(vehicleNumber);
                    if (vehiclesInvList.size() > 0) {
                        setVehicleData(vehiclesInvList.get(0).getVehicleSerial());
                    } else {
                        //alert dialog showing no vehicle found with serial number
                        alertDialog(getString(R.string.vehicleNotFound));
                    }
                } else {
                    alertDialog(getString(R.string.barCodeFailed));
                }
            } else {
                //alert saying barcode not set
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // The list screen returns result code 301 with the chosen vehicle id in the "id" extra;
        // the vehicle is then resolved by id and set by serial.
        if(resultCode == 301){
            String id = data.getStringExtra("id");
            List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicle(id);
            setVehicleData(vehicleList.get(0).getVehicleSerial());
        }
    }

    /**
     * Not cancelable, so only the address callback or a canceled settings prompt (request 55)
     * dismisses it.
     */
    private void progressStuff() {
        progress_dialog  = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.getting_location));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(
                getResources().getDrawable(R.drawable.my_progress));
    }

    @Override
    public void onSelected() {
    }

    /**
     * Returns a VerificationError with an empty message when validation fails; validation has
     * already shown its own dialog, and onError does nothing.
     */
    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        VerificationError verificationError = new VerificationError("");
        if (!validation()) {
            return verificationError;
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
    }

    /**
     * Returns true when the field is empty or whitespace, after showing the required-field error
     * and focusing the field; otherwise it clears the error and returns false.
     */
    private boolean validate(TextInputLayout textInputLayout, EditText editText) {
        if(editText.getText().toString().trim().isEmpty())
        {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }
        textInputLayout.setErrorEnabled(false);
        return false;
    }

    /**
     * Only fine-location permission is checked; coarse location alone counts as not granted.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With or without a rationale, the same permission request is made with code 34.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            // Request permission
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        } else {
            // request permission right away without showing rationale
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }
}
