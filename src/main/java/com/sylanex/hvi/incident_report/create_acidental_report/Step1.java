/*
 * Collects the first page of an incident report and, when the stepper asks to move on, checks the
 * input and copies it into two static lists that later code reads. init fills in defaults: the
 * next incident number from the stored report count, the current date and time, the profile
 * location, and the vehicle when exactly one exists. The user can change the vehicle by picking
 * from VehicleList (request 301) or by scanning a serial (request 9001, after camera permission
 * request 119). Both paths end in setVehicle, which records vehicleId. verifyStep calls
 * validation, which either shows a dialog and blocks the step or rebuilds step1Array and
 * step1CBArray.
 */
package com.sylanex.hvi.incident_report.create_acidental_report;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AcidentalReportDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * First step of the incident report: incident number, date, time and location, the vehicle
 * involved and the types of incident. On a passing verifyStep it publishes them through the static
 * lists that AcidentalPDF reads.
 */
public class Step1 extends Fragment implements Step {

    /**
     * Filled by validation() in the order AcidentalPDF prints: 0 incident number, 1 incident date
     * ("dd-MMM-yyyy"), 2 incident time ("hh:mm a"), 3 location, 4 vehicle category, 5 vehicle
     * name, 6 vehicle number, 7 VIN, 8 operator.
     */
    public static ArrayList<String> step1Array = new ArrayList<>();
    /**
     * Indexes into R.array.incident_type of the ticked incident types.
     */
    public static ArrayList<Integer> step1CBArray = new ArrayList<>();

    /**
     * Inflated once per onCreateView; init looks up every view from it, so init must run after
     * inflation.
     */
    View rootView;
    TextView tv_incident_number, tv_date, tv_time, tv_vehicle_number, tv_vehicle_name, tv_vehicle_category, tv_vin;
    TextInputEditText et_location, et_operator;
    TextInputLayout til_location;
    LinearLayout select_vehicle, vehicle_layout, ll_incident_type;
    ImageView bar_code;
    /**
     * Holds one box per incident type, in the same order as the type array; init clears it so a
     * rebuilt view does not add a second set of boxes.
     */
    List<CheckBox> typeBoxes = new ArrayList<>();

    /**
     * Null until setVehicle runs; validation refuses to continue while it is null, and it is not
     * copied into step1Array.
     */
    private String vehicleId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False keeps the view detached because the framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.acidental_step1, container, false);
        init();
        return rootView;
    }

    private void init() {
        tv_incident_number = rootView.findViewById(R.id.tv_incident_number);
        tv_date = rootView.findViewById(R.id.tv_date);
        tv_time = rootView.findViewById(R.id.tv_time);
        tv_vehicle_number = rootView.findViewById(R.id.tv_vehicle_number);
        tv_vehicle_name = rootView.findViewById(R.id.tv_vehicle_name);
        tv_vehicle_category = rootView.findViewById(R.id.tv_vehicle_category);
        tv_vin = rootView.findViewById(R.id.tv_vin);
        et_location = rootView.findViewById(R.id.et_location);
        et_operator = rootView.findViewById(R.id.et_operator);
        til_location = rootView.findViewById(R.id.til_location);
        select_vehicle = rootView.findViewById(R.id.select_vehicle);
        vehicle_layout = rootView.findViewById(R.id.vehicle_layout);
        ll_incident_type = rootView.findViewById(R.id.ll_incident_type);
        bar_code = rootView.findViewById(R.id.bar_code);

        // Incident numbers continue from the stored reports, for example INC1006 after five.
        int count = new AcidentalReportDB(getActivity()).getTotalCount();
        // The count is read once, when the view is built, so the number shown stays fixed for this
        // page.
        tv_incident_number.setText("INC" + (1000 + count + 1));

        final Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps month abbreviations and AM/PM markers in English whatever the
        // device language is.
        tv_date.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(calendar.getTime()));
        tv_time.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime()));

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today, not on the date already shown.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // Only year, month and day change; DatePicker gives a zero-based month,
                        // the same as Calendar, so it passes straight through.
                        picked.set(year, month, day);
                        tv_date.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(picked.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // An incident cannot be reported ahead of time.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                // Picking a date only changes the label, which validation later copies as text.
                dialog.show();
            }
        });

        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar picked = Calendar.getInstance();
                        // Only hour and minute change, and the pattern prints nothing else; for
                        // example 14 and 5 show as 02:05 PM.
                        picked.set(Calendar.HOUR_OF_DAY, hour);
                        picked.set(Calendar.MINUTE, minute);
                        tv_time.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(picked.getTime()));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
            }
        });

        // The profile location is offered as a starting point.
        List<HVI_UserProfile> profileList = new UserDB(getActivity()).getUserProfileList();
        // Only the first profile is used, and a null location leaves the field empty.
        if (profileList.size() > 0 && profileList.get(0).getLocation() != null) {
            et_location.setText(profileList.get(0).getLocation());
        }

        // A vehicle is preselected only when exactly one exists.
        List<HVI_VehiclesInv> vehicleList = new VehicleDB(getActivity()).getVehicleList();
        if (vehicleList.size() == 1) {
            setVehicle(vehicleList.get(0));
        }

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VehicleList.class);
                // The "select" extra asks VehicleList to return a pick instead of just listing
                // vehicles.
                intent.putExtra("select", "select");
                // Request code 301 is matched in onActivityResult.
                startActivityForResult(intent, 301);
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner needs the camera, so permission is checked before every scan.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult under code 119.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 119);
                } else {
                    // Request code 9001 is matched in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), BarcodeCaptureActivity.class), 9001);
                }
            }
        });

        // One check box per incident type, in the order of R.array.incident_type, so the index of
        // a box is the index AcidentalPDF looks up.
        String[] types = getResources().getStringArray(R.array.incident_type);
        // Both the list and the layout are cleared first, so list index i and the i-th box always
        // match.
        typeBoxes.clear();
        ll_incident_type.removeAllViews();
        for (String type : types) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(type);
            ll_incident_type.addView(box);
            typeBoxes.add(box);
        }
    }

    private void setVehicle(HVI_VehiclesInv vehicle) {
        // Each call overwrites every vehicle field, including any operator name the user had
        // typed.
        vehicleId = vehicle.getmId();
        vehicle_layout.setVisibility(View.VISIBLE);
        tv_vehicle_number.setText(vehicle.getVehicleSerial());
        tv_vehicle_name.setText(vehicle.getVehicleName());
        tv_vehicle_category.setText(vehicle.getVehicle_categoty());
        tv_vin.setText(vehicle.getVehicle_vin());
        et_operator.setText(vehicle.getVehicleOertaor());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant starts the scanner; a denial does nothing and shows no message.
        if (requestCode == 119 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(getActivity(), BarcodeCaptureActivity.class), 9001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            // A successful scan is looked up as a vehicle serial, and the first match is used.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");
                List<HVI_VehiclesInv> list = new VehicleDB(getActivity()).getVehicleFromSerial(barcode);
                if (list.size() > 0) {
                    setVehicle(list.get(0));
                } else {
                    // An unknown serial leaves the current vehicle unchanged.
                    alertDialog(getString(R.string.vehicleNotFound));
                }
            } else if (data != null) {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // The vehicle list answers a pick with result code 301 and the row id in "id".
        if (requestCode == 301 && resultCode == 301 && data != null) {
            String id = data.getStringExtra("id");
            List<HVI_VehiclesInv> list = new VehicleDB(getActivity()).getVehicle(id);
            // An id with no matching row leaves the current vehicle unchanged.
            if (list.size() > 0) {
                setVehicle(list.get(0));
            }
        }
    }

    /**
     * Location, vehicle and at least one incident type are required. On success the static lists
     * are rebuilt from the screen.
     */
    public boolean validation() {
        // Trimmed, so a location made only of spaces counts as empty.
        String location = et_location.getText().toString().trim();
        String vehicle_number = tv_vehicle_number.getText().toString();

        if (location.isEmpty()) {
            til_location.setError(getString(R.string.required));
            et_location.requestFocus();
            return false;
        }
        // Clears an error left by an earlier failed attempt.
        til_location.setErrorEnabled(false);

        // Both the stored id and the shown number are needed; the number comes from the vehicle's
        // serial and may be empty even when an id is set.
        if (vehicleId == null || vehicle_number.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
            return false;
        }

        // Index i is the position of the box, which is also its index in R.array.incident_type.
        ArrayList<Integer> checked = new ArrayList<>();
        for (int i = 0; i < typeBoxes.size(); i++) {
            if (typeBoxes.get(i).isChecked()) {
                checked.add(i);
            }
        }
        if (checked.isEmpty()) {
            alertDialog(getString(R.string.select) + " " + getString(R.string.type_of_incident));
            return false;
        }

        // Rebuilt only after every check passes, so a failed attempt leaves the previous values;
        // the order of the adds must match the documented indexes.
        step1Array = new ArrayList<>();
        step1Array.add(tv_incident_number.getText().toString());
        step1Array.add(tv_date.getText().toString());
        step1Array.add(tv_time.getText().toString());
        step1Array.add(location);
        step1Array.add(tv_vehicle_category.getText().toString());
        step1Array.add(tv_vehicle_name.getText().toString());
        step1Array.add(vehicle_number);
        step1Array.add(tv_vin.getText().toString());
        step1Array.add(et_operator.getText().toString().trim());

        // Replaced, not appended to, so boxes unticked since the last pass are dropped.
        step1CBArray = checked;
        return true;
    }

    /**
     * The OK button only closes the dialog; no state changes.
     */
    private void alertDialog(String alert) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(alert);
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
     * Returns null to let the stepper advance; the dialogs shown in validation are the feedback.
     */
    @Override
    public VerificationError verifyStep() {
        // The stepper stays on this page whenever an error is returned.
        if (validation()) {
            return null;
        } else {
            // The empty message gives the stepper no text to show, and the activity's onError only
            // turns on the error state.
            return new VerificationError("");
        }
    }

    /**
     * Nothing is refreshed when the page is shown again; its fields keep what the user entered.
     */
    @Override
    public void onSelected() {

    }

    /**
     * Feedback already comes from the dialogs in validation, so nothing more happens here.
     */
    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }
}
