/*
 * Lets the user create a new vehicle logbook entry or edit an existing one; the "source" intent
 * extra picks the mode. onCreate binds the form. In update mode it fills the form from the stored
 * record named by the "row_id" extra; otherwise it stamps a fresh entry id. The vehicle comes from
 * the vehicle list, a barcode scan or, when editing, the record itself, and each path fills the
 * vehicle fields and the vehicleId field that updateVehicleStatus later reads. Date and time
 * pickers, speech input, a team picker and status chips feed the other fields; saving checks the
 * input, writes the chosen status to the vehicle, stores the entry and closes the screen.
 */
package com.sylanex.hvi.logbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LogbookDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Logbook_Entry extends BaseActivity {
    TextView title, cancel, insert_btn;
    /**
     * tv1 shows the entry id, tv2 the vehicle serial with the vehicle name kept in its tag, and
     * tv3 the vehicle's odometer. Both save methods read tv1 and tv2 back, and they call toString
     * on tv2's tag, so a vehicle must have been set before saving.
     */
    TextView tv1, tv2, tv3;
    TextInputEditText reading1, reading2, fuel1, fuel2, time1, time2;
    TextInputEditText et_operator, et_work_location, et_work_type, et_work, et_material, et_qty, et_issue, et_issue_note;
    Spinner sp_unit;
    LinearLayout select_vehicle, vehicle_layout,collapse_layout1,collapse_layout2;
    ImageView bar_code, mic,collapse1,collapse2;
    /**
     * Every vehicle path writes the same unit into both labels, and only meter_unit1 is read back
     * when saving.
     */
    TextView meter_unit1, meter_unit2;
    ChipGroup chips_group;
    /**
     * Each chip's tag holds a status code. onCreate maps codes 1, 6, 2 and 4 onto chip1 to chip4
     * in that order, and the save methods store the checked chip's tag as the status.
     */
    Chip chip1, chip2, chip3, chip4;
    /**
     * Internal id of the chosen vehicle, as returned by getmId. A list pick, a barcode scan or
     * funUpdateLog sets it, and updateVehicleStatus reads it.
     */
    String vehicleId;

    SharedValue shared;
    /**
     * source equal to "update" switches the screen to edit mode, and row_id names the record that
     * is loaded and later overwritten.
     */
    String userEmail, row_id, source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_entry);

        shared = new SharedValue(this);
        // The signed-in email may be null here; it is stored as the entry's master email, and only
        // on insert.
        userEmail = shared.getValue("userEmail", null);

        title = findViewById(R.id.title);
        cancel = findViewById(R.id.cancel);
        insert_btn = findViewById(R.id.insert_btn);

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);

        select_vehicle = findViewById(R.id.select_vehicle);
        bar_code = findViewById(R.id.bar_code);
        mic = findViewById(R.id.mic);
        collapse1 = findViewById(R.id.collapse1);
        collapse2 = findViewById(R.id.collapse2);
        collapse_layout1 = findViewById(R.id.collapse_layout1);
        collapse_layout2 = findViewById(R.id.collapse_layout2);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        meter_unit1 = findViewById(R.id.meter_unit1);
        meter_unit2 = findViewById(R.id.meter_unit2);
        chips_group = findViewById(R.id.chips_group);
        chip1 = findViewById(R.id.chip1);
        chip2 = findViewById(R.id.chip2);
        chip3 = findViewById(R.id.chip3);
        chip4 = findViewById(R.id.chip4);


        reading1 = findViewById(R.id.reading1);
        reading2 = findViewById(R.id.reading2);
        time1 = findViewById(R.id.time1);
        time2 = findViewById(R.id.time2);
        fuel1 = findViewById(R.id.fuel1);
        fuel2 = findViewById(R.id.fuel2);
        et_operator = findViewById(R.id.et_operator);
        et_work_location = findViewById(R.id.et_work_location);
        et_work_type = findViewById(R.id.et_work_type);
        et_work = findViewById(R.id.et_work);
        sp_unit = findViewById(R.id.sp_unit);
        et_material = findViewById(R.id.et_material);
        et_qty = findViewById(R.id.et_qty);
        et_issue = findViewById(R.id.et_issue);
        et_issue_note = findViewById(R.id.et_issue_note);

        // Each toggle decides by the current visibility: a section that collapse left GONE is
        // expanded on the next tap, and a visible one is collapsed.
        collapse1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(collapse_layout1.getVisibility()==View.VISIBLE) {
                    collapse(collapse_layout1);
                }
                else {
                    expand(collapse_layout1);
                }
            }
        });

        collapse2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(collapse_layout2.getVisibility()==View.VISIBLE) {
                    collapse(collapse_layout2);
                }
                else {
                    expand(collapse_layout2);
                }
            }
        });

        row_id = this.getIntent().getStringExtra("row_id");
        source = this.getIntent().getStringExtra("source");

        // In update mode the vehicle cannot be changed. The scan and pick controls are hidden, and
        // the vehicle block is shown from the start, filled from the stored record.
        if (source != null && source.equals("update")) {
            title.setText(R.string.update_entry);
            insert_btn.setText(getString(R.string.update));
            bar_code.setVisibility(View.GONE);
            select_vehicle.setVisibility(View.GONE);
            vehicle_layout.setVisibility(View.VISIBLE);

            LogbookDB logbookDB = new LogbookDB(this);
            // The record is used without a null check, so row_id must name an existing logbook
            // entry.
            HVI_Logbook bean = logbookDB.getLogbookById(row_id);
            tv1.setText(bean.getEntry_id());
            tv2.setText(bean.getVehicle_number());
            tv2.setTag(bean.getVehicle_name());
            VehicleDB vehicleDB = new VehicleDB(this);
            // The odometer shown is the current reading of the first vehicle whose serial matches
            // the stored one. If none matches, tv3 is left as laid out.
            List<HVI_VehiclesInv> list = vehicleDB.getVehicleFromSerial(bean.getVehicle_number());
            if (list.size() > 0) {
                tv3.setText(list.get(0).getOdometer());
            }

            // chips
            String status = bean.getVehicle_status();
            // The group's change listener is attached only further down, so checking a chip here
            // does not recolour it; that is why changeChipColor is called directly. A status other
            // than 1, 6, 2 or 4 checks no chip. The lookup then finds nothing, but changeChipColor
            // only tints the chip for those four codes, so all chips are simply reset to grey.
            if (status != null) {
                if (status.equals("1")) {
                    chip1.setChecked(true);
                } else if (status.equals("6")) {
                    chip2.setChecked(true);
                } else if (status.equals("2")) {
                    chip3.setChecked(true);
                } else if (status.equals("4")) {
                    chip4.setChecked(true);
                }

                Chip chip = chips_group.findViewById(chips_group.getCheckedChipId());
                changeChipColor(status, chip);
            }

            reading1.setText(bean.getStart_reading());
            reading2.setText(bean.getEnd_reading());
            meter_unit1.setText(bean.getMeter_unit());
            meter_unit2.setText(bean.getMeter_unit());

            time1.setText(bean.getStart_time());
            time2.setText(bean.getEnd_time());

            fuel1.setText(bean.getStart_fuel());
            fuel2.setText(bean.getEnd_fuel());

            et_operator.setText(bean.getOperator());
            et_work_location.setText(bean.getWork_location());
            et_work_type.setText(bean.getWork_type());
            et_work.setText(bean.getWork_description());

            et_material.setText(bean.getMaterial_name());
            et_qty.setText(bean.getMaterial_qty());
            if(bean.getMaterial_unit()!=null){
                // The stored unit text is turned into a position in R.array.unit_logbook. The
                // selection therefore matches only while the spinner lists that array in the same
                // order, and indexOf gives -1 for a unit not in it.
                String unit[] = this.getResources().getStringArray(R.array.unit_logbook);
                int index = Arrays.asList(unit).indexOf(bean.getMaterial_unit());
                sp_unit.setSelection(index);
            }
            et_issue.setText(bean.getFault_name());
            et_issue_note.setText(bean.getFault_note());

        } else {
            // A new entry's id is the current Unix time in whole seconds; for example 1,234,567 ms
            // divided by 1000 gives "1234".
            String unixTime = Long.toString(System.currentTimeMillis() / 1000L);
            tv1.setText(unixTime);
        }

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without camera permission, permission is requested with code 119 instead of
                // opening the scanner. Both branches make the same request.
                int rc = ContextCompat.checkSelfPermission(Logbook_Entry.this, Manifest.permission.CAMERA);

                if (rc != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Logbook_Entry.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Logbook_Entry.this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(Logbook_Entry.this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    scanBarCode();
                }
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Logbook_Entry.this, VehicleList.class);
                // Opens the vehicle list for a result with request code 301 and the "select"
                // extra; onActivityResult reads an "id" extra from the returned intent.
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 sends the recognised text into the work description in
                // onActivityResult.
                startSpeechToText(111);

            }
        });

        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each time field goes through the date picker and then the time picker; the
                // number tells setTime which field to fill.
                setDate(1);
            }
        });
        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(2);
            }
        });

        et_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operator is chosen from the team list rather than typed, and the member's
                // email becomes the field's text.
                teamSelectDialog(et_operator);

            }
        });

        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button saves in both modes; source decides whether a new record is
                // inserted or the loaded one is overwritten.
                if (source != null && source.equals("update")) {
                    funUpdateLog();
                } else {
                    funInsertLog();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every check change recolours the chips from the checked chip's tag. When the last chip
        // is unchecked, checkedId is View.NO_ID, the lookup returns null and the colours are left
        // unchanged.
        chips_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // Responds to child chip checks
                Chip chip = group.findViewById(checkedId);

                if (chip != null) {
                    String status = chip.getTag().toString();
                    changeChipColor(status, chip);
                }
            }
        });
    }

    /**
     * Resets all four chips to grey_10, then tints only the given chip by status: 1 grey_lite, 6
     * green_lite, 2 yellow_lite, 4 red_lite. For any other status the chip keeps the grey reset.
     * status must not be null.
     */
    private void changeChipColor(String status, Chip chip) {
        chip1.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.grey_10));
        chip2.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.grey_10));
        chip3.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.grey_10));
        chip4.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.grey_10));

        if (status.equals("1")) {
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.grey_lite));
        } else if (status.equals("6")) {
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.green_lite));
        } else if (status.equals("2")) {
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.yellow_lite));
        } else if (status.equals("4")) {
            chip.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.red_lite));
        }
    }

    /**
     * Reads every form field and runs the checks in a fixed order: vehicle present, readings in
     * order, times in order. The first failure shows an alert and leaves the screen open. Only
     * when every check passes is the vehicle status written, the entry inserted and the screen
     * closed.
     */
    private void funInsertLog() {
        String entry_id = tv1.getText().toString();
        String vehicle_id = tv2.getText().toString();

        int selected_id = chips_group.getCheckedChipId();
        String vehicle_status = "";
        // getCheckedChipId gives View.NO_ID (-1) when no chip is checked, so the status stays an
        // empty string.
        if (selected_id > 0) {
            Chip chip = chips_group.findViewById(selected_id);
            vehicle_status = chip.getTag().toString();
        }

        String start_reading = reading1.getText().toString();
        String end_reading = reading2.getText().toString();
        String meter_unit = meter_unit1.getText().toString();
        String start_time = time1.getText().toString();
        String end_time = time2.getText().toString();
        String start_fuel = fuel1.getText().toString();
        String end_fuel = fuel2.getText().toString();

        String operator = et_operator.getText().toString();
        String work_description = et_work.getText().toString();

        String material_name = et_material.getText().toString();
        String material_qty = et_qty.getText().toString();
        String fault_name = et_issue.getText().toString();
        String fault_note = et_issue_note.getText().toString();
        String work_type = et_work_type.getText().toString();
        String work_location = et_work_location.getText().toString();
        // Concatenating with "" turns a missing spinner selection into the text "null" instead of
        // throwing.
        String material_unit = sp_unit.getSelectedItem()+"";

        if (vehicle_id.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle));
            return;
        }

        // Readings are compared only when both are filled. Start 120.5 with end 98 stops the save,
        // while equal readings pass.
        if (!start_reading.isEmpty() && !end_reading.isEmpty()) {
            float f_start_reading = Float.parseFloat(start_reading);
            float f_end_reading = Float.parseFloat(end_reading);
            if (f_start_reading > f_end_reading) {
                alertDialog(getString(R.string.start_reading_more_than_end_reading));
                return;
            }
        }

        if (!start_time.isEmpty() && !end_time.isEmpty()) {
            // The pattern matches the text that setDate and setTime build (two-digit day, English
            // three-letter month, four-digit year, 12-hour clock with AM/PM), so the locale is
            // fixed to English. If either field fails to parse, the order check is skipped and
            // saving goes on. Equal times pass.
            DateFormat dt = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
            Date s_time = null, e_time = null;
            try {
                s_time = dt.parse(start_time);
                e_time = dt.parse(end_time);
                if (s_time.after(e_time)) {
                    alertDialog(getString(R.string.start_date_more_than_end_date));
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        HVI_Logbook bean = new HVI_Logbook();

        bean.setMaster_email(userEmail);
        bean.setEntry_id(entry_id);
        bean.setVehicle_number(vehicle_id);
        // The vehicle name comes from tv2's tag, which each vehicle path sets together with the
        // serial.
        bean.setVehicle_name(tv2.getTag().toString());
        bean.setMeter_unit(meter_unit);
        bean.setVehicle_status(vehicle_status);

        // The vehicle's own status is written before the entry is stored, and only when a chip is
        // checked.
        if (!vehicle_status.isEmpty()) {
            updateVehicleStatus(vehicle_status);
        }

        bean.setStart_reading(start_reading);
        bean.setEnd_reading(end_reading);
        bean.setStart_time(start_time);
        bean.setEnd_time(end_time);
        bean.setStart_fuel(start_fuel);
        bean.setEnd_fuel(end_fuel);

        bean.setOperator(operator);
        bean.setWork_description(work_description);

        bean.setMaterial_name(material_name);
        bean.setMaterial_qty(material_qty);
        bean.setFault_name(fault_name);
        bean.setFault_note(fault_note);
        bean.setWork_type(work_type);
        bean.setWork_location(work_location);
        bean.setMaterial_unit(material_unit);

        // Creation time and creator are stamped only here; the update path keeps whatever the
        // stored record holds.
        bean.setCreated_date(shared.getDateTime());
        bean.setCreated_by(shared.getUserID());

        LogbookDB logbookDB = new LogbookDB(this);
        logbookDB.insert(bean);

        // The screen closes right after the write, with no confirmation shown.
        finish();
    }

    /**
     * Loads the vehicle by vehicleId, so that field must already be set by a pick, a scan or
     * funUpdateLog, then stores it with the new status. The two fixed arguments are passed
     * unchanged to VehicleDB.update.
     */
    private void updateVehicleStatus(String vehicle_status) {
        VehicleDB vehicleDB = new VehicleDB(this);
        HVI_VehiclesInv bean = vehicleDB.getVehicleData(vehicleId);
        bean.setStatus(vehicle_status);

        new VehicleDB(this).update(bean, "8", "2");
    }

    /**
     * Reads the form and runs the same checks as funInsertLog. Instead of building a new record,
     * it loads the stored one by row_id and overwrites the form-backed fields, so any field not
     * set here keeps the value loaded from the store.
     */
    private void funUpdateLog() {
        String entry_id = tv1.getText().toString();
        String vehicle_id = tv2.getText().toString();

        int selected_id = chips_group.getCheckedChipId();
        String vehicle_status = "";
        if (selected_id > 0) {
            Chip chip = chips_group.findViewById(selected_id);
            vehicle_status = chip.getTag().toString();
        }

        String start_reading = reading1.getText().toString();
        String end_reading = reading2.getText().toString();
        String meter_unit = meter_unit1.getText().toString();
        String start_time = time1.getText().toString();
        String end_time = time2.getText().toString();
        String start_fuel = fuel1.getText().toString();
        String end_fuel = fuel2.getText().toString();

        String operator = et_operator.getText().toString();
        String work_description = et_work.getText().toString();

        String material_name = et_material.getText().toString();
        String material_qty = et_qty.getText().toString();
        String fault_name = et_issue.getText().toString();
        String fault_note = et_issue_note.getText().toString();
        String work_type = et_work_type.getText().toString();
        String work_location = et_work_location.getText().toString();
        String material_unit = sp_unit.getSelectedItem()+"";

        if (vehicle_id.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle));
            return;
        }

        if (!start_reading.isEmpty() && !end_reading.isEmpty()) {
            float f_start_reading = Float.parseFloat(start_reading);
            float f_end_reading = Float.parseFloat(end_reading);
            if (f_start_reading > f_end_reading) {
                alertDialog(getString(R.string.start_reading_more_than_end_reading));
                return;
            }
        }

        if (!start_time.isEmpty() && !end_time.isEmpty()) {
            DateFormat dt = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
            Date s_time = null, e_time = null;
            try {
                s_time = dt.parse(start_time);
                e_time = dt.parse(end_time);
                if (s_time.after(e_time)) {
                    alertDialog(getString(R.string.start_date_more_than_end_date));
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        LogbookDB logbookDB = new LogbookDB(this);
        HVI_Logbook bean = logbookDB.getLogbookById(row_id);

        bean.setVehicle_number(vehicle_id);
        bean.setVehicle_name(tv2.getTag().toString());
        bean.setMeter_unit(meter_unit);
        bean.setVehicle_status(vehicle_status);

        // In update mode vehicleId is never set by a pick or scan, so it is resolved from the
        // serial here. This must happen before updateVehicleStatus, which reads it. When no stored
        // vehicle matches the serial, the vehicle's own status is left alone.
        VehicleDB vehicleDB = new VehicleDB(this);
        List<HVI_VehiclesInv> list = vehicleDB.getVehicleFromSerial(vehicle_id);
        if (list.size() > 0) {
            HVI_VehiclesInv vehicle = list.get(0);
            vehicleId = vehicle.getmId();

            if (!vehicle_status.isEmpty()) {
               updateVehicleStatus(vehicle_status);
            }
        }

        bean.setStart_reading(start_reading);
        bean.setEnd_reading(end_reading);
        bean.setStart_time(start_time);
        bean.setEnd_time(end_time);
        bean.setStart_fuel(start_fuel);
        bean.setEnd_fuel(end_fuel);

        bean.setOperator(operator);
        bean.setWork_description(work_description);

        bean.setMaterial_name(material_name);
        bean.setMaterial_qty(material_qty);
        bean.setFault_name(fault_name);
        bean.setFault_note(fault_note);
        bean.setWork_type(work_type);
        bean.setWork_location(work_location);
        bean.setMaterial_unit(material_unit);

        logbookDB.update(bean);

        finish();
    }

    /**
     * Puts a required error on the layout and moves focus to the field when the text is blank or
     * only whitespace; otherwise it turns the error display off. Returns whether the text had
     * content.
     */
    private boolean validate(String txt, EditText et, TextInputLayout til) {
        if (txt.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 301 carries the chosen vehicle's "id". The first vehicle with that id
        // sets vehicleId and fills the serial, name tag, odometer and both unit labels, so the
        // lookup must return at least one vehicle.
        if (resultCode == 301) {
            String vehicle_id = data.getStringExtra("id");
            VehicleDB vehicleDB = new VehicleDB(this);
            List<HVI_VehiclesInv> list = vehicleDB.getVehicle(vehicle_id);
            vehicleId = list.get(0).getmId();
            tv2.setText(list.get(0).getVehicleSerial());
            tv2.setTag(list.get(0).getVehicleName());
            tv3.setText(list.get(0).getOdometer());
            meter_unit1.setText(list.get(0).getOdometer_unit());
            meter_unit2.setText(list.get(0).getOdometer_unit());

            vehicle_layout.setVisibility(View.VISIBLE);
        }

        if (requestCode == 9001) {
            // The scanner reports success as CommonStatusCodes.SUCCESS with a "barcode" extra. Any
            // other outcome, including no data, is shown as a failed scan.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                // barcode scanned
                String barcodeScannedVal = data.getStringExtra("barcode");
                // The scanned text is matched against vehicle serials. A hit fills the fields
                // exactly as a list pick does; otherwise a not-found alert appears and the current
                // vehicle stays as it was.
                VehicleDB vehicleDB = new VehicleDB(this);
                List<HVI_VehiclesInv> list = vehicleDB.getVehicleFromSerial(barcodeScannedVal);
                if (list.size() > 0) {
                    vehicleId = list.get(0).getmId();
                    tv2.setText(list.get(0).getVehicleSerial());
                    tv2.setTag(list.get(0).getVehicleName());
                    tv3.setText(list.get(0).getOdometer());

                    meter_unit1.setText(list.get(0).getOdometer_unit());
                    meter_unit2.setText(list.get(0).getOdometer_unit());

                    vehicle_layout.setVisibility(View.VISIBLE);
                } else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }

            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // The first, best recognition result is appended after a space to the existing
        // description, so an empty field gets a leading space. The cursor is then moved to the end.
        if (requestCode == 111 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String work_desc = et_work.getText().toString();
            String resultString = work_desc + " " + result.get(0);
            et_work.setText(resultString);
            et_work.setSelection(et_work.length());
        }

    }

    /**
     * Shows a non-cancelable, searchable list of team members from TeamDB. Tapping a member writes
     * their email into the given field and closes the dialog, while Close dismisses it and hides
     * the keyboard.
     */
    private void teamSelectDialog(TextInputEditText editText) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(view);

        TextView spinerTitle = view.findViewById(R.id.spinerTitle);
        RecyclerView list = view.findViewById(R.id.list);
        EditText searchBox = view.findViewById(R.id.searchBox);

        spinerTitle.setText(R.string.assign_to);

        TeamDB teamDB = new TeamDB(this);
        List<HVI_AccessControl> team_list = teamDB.getTeamList();
        TeamAdapter adapter = new TeamAdapter(this, team_list, "single");
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When fewer characters are inserted than removed, the text got shorter, so the
                // full team list is restored first.
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The dialog is built before the item listener is attached because that listener needs
        // alertD to dismiss it.
        final AlertDialog alertD = builder.create();

        adapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                editText.setText(adapter.getItem(position).getEmailid());

                alertD.dismiss();
            }
        });
        // Adjust-resize lets the list shrink instead of being covered when the search box raises
        // the keyboard.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertD.show();
    }

    /**
     * Shows a message in a single-button dialog with the failure icon; every input check uses it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same dialog as alertDialog but with the success icon.
     */
    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_success_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates R.menu.menu into the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Blank check identical to validate, typed for TextInputEditText.
     */
    private boolean validationString(String txt, TextInputEditText et, TextInputLayout til) {
        if (txt.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank check as validationString; it does not check that the text is numeric.
     */
    private boolean validationNumber(String txt, TextInputEditText et, TextInputLayout til) {
        if (txt.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Opens a date picker set to today. The picker's month is zero-based, so theMonth turns it
     * into a name: day 5 of month index 0 becomes "05-Jan-" followed by the year. setTime then
     * adds the time.
     */
    private void setDate(final int src) {
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String cMonth = theMonth(monthOfYear);
                int i_day = view.getDayOfMonth();
                String day = i_day + "";
                if (i_day < 10) {
                    day = "0" + i_day;
                }

                String oDate = day + "-" + cMonth + "-" + view.getYear();
                setTime(oDate, src);

            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Request code 9001 ties the result to the scan branch of onActivityResult.
     */
    private void scanBarCode() {
        Intent intent = new Intent(Logbook_Entry.this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    /**
     * Opens a 12-hour time picker at the current time and appends the chosen time to oDate. Hour 0
     * gives 12 AM, 12 gives 12 PM, 13 gives 01 PM and 9 gives 09 AM, and minutes are padded to two
     * digits. src 1 fills time1, 2 fills time2, and any other value fills nothing.
     */
    private void setTime(final String oDate, final int src) {

        Calendar cal = Calendar.getInstance();
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                boolean isPm = (hourOfDay >= 12);
                String s = String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPm ? "PM" : "AM");

                if (src == 1) {
                    time1.setText(oDate + " " + s);
                } else if (src == 2) {
                    time2.setText(oDate + " " + s);
                }
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }

    /**
     * Maps a zero-based month index to its English three-letter name, 0 to "Jan" and 11 to "Dec".
     * An index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Measures the view's full height, shows it at 1 pixel and grows it over 600 ms; a 400 px
     * target is 200 px halfway. On the last frame the height becomes WRAP_CONTENT, so the content
     * can resize later instead of staying fixed at the measured height.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height over 600 ms and hides it with GONE on the
     * last frame; 400 px is 300 px a quarter of the way in. expand resets the height before
     * showing the view again, so the shrunken height left behind does not matter.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Starts free-form recognition in the device's default language. If no app handles the
     * request, a short toast says speech is unsupported instead of the screen crashing.
     */
    private void startSpeechToText(int check_speechInput) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,  getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, check_speechInput);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }
}
