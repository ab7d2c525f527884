/*
 * Builds and saves vehicle maintenance schedules in a single form screen that works in two modes,
 * chosen by the "source" intent extra. In new mode, onCreate asks the server for the current
 * schedule counter through getIndex(1) and shows the proposed id. On save, insertSchedule
 * validates the form, builds an HVI_Schedule and calls getIndex(2), which fetches the counter
 * again, assigns the id, inserts the row locally, closes the screen and posts the incremented
 * counter through updateIndex. In update mode, initUpdate fills the form from the stored row and
 * locks the vehicle and last-service fields, and updateSchedule writes the edited fields back
 * locally with no network call. The vehicle comes from a barcode scan or a list picker, and the
 * note can take speech input; all of these results return through onActivityResult.
 */
package com.sylanex.hvi.scheduler;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Form state lives only in the views and in taskList. Both save paths read everything back from
 * the widgets at click time, so any field a maintainer adds must be read in insertSchedule and
 * updateSchedule and filled in initUpdate.
 */
public class AddUpdateSchedule extends BaseActivity {

    /**
     * Request code for the barcode scanner; onActivityResult matches on it to read the scanned
     * value.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Created once in progressStuff, which onCreate calls before any click handler can run. Only
     * the insert path through getIndex(2) shows it.
     */
    ProgressDialog progress_dialog;
    /**
     * In new mode tv_schedule_id shows the id with a "-1" suffix, for example "SCH1025-1".
     * insertSchedule copies that text into the model, but getIndex(2) then overwrites it with the
     * bare id. The three meter-unit labels always receive the same unit, and the save paths read
     * only the first one.
     */
    TextView insert_btn, bar_title, tv_schedule_id, tv_vehicle_number, tv_vehicle_name,
            tv_meter_unit1, tv_meter_unit2, tv_meter_unit3;
    TextInputEditText et_title, et_note, et_last_meter_reading, et_last_service_date, et_at_date;
    /**
     * The email read from SharedValue goes into every server request and into the saved model; it
     * is read in onCreate before any request is queued.
     */
    SharedValue shared;
    String userEmail;
    ImageView bar_code;
    LinearLayout select_vehicle, vehicle_layout;
    MaterialButton add_task_btn, repeat_btn1, repeat_btn2,
            duration_btn1, duration_btn2, duration_btn3, duration_btn4,
            notify_btn1, notify_btn2, notify_btn3;
    TextInputLayout til_last_meter_reading, til_last_service_date, til_at_date;
    /**
     * Ordered task names for this schedule. New tasks go in at index 0, and the list is stored as
     * one string joined with "^".
     */
    ArrayList<String> taskList;
    ListView task_list_view;
    /**
     * The checked button's tag in each group carries the stored code: the repeat type, the
     * duration unit "1".."4", or the notify unit "1".."3".
     */
    MaterialButtonToggleGroup toggle_repeat, toggle_duration, toggle_notify;
    EditText et_interval_reading, et_interval_duration,
            et_notify_mile, et_notify_duration;
    /**
     * interval_CB1 turns on the meter-reading interval and interval_CB2 the time-based one; the
     * save paths map the pair to interval_type "1", "2" or "3".
     */
    MaterialCheckBox interval_CB1, interval_CB2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_add_update);
        shared = new SharedValue(this);
        // A null default means requests send a null email if nothing was stored.
        userEmail = shared.getValue("userEmail", null);

        // Must run before the save handlers can show progress_dialog.
        progressStuff();
        insert_btn = findViewById(R.id.insert_btn);
        TextView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        et_title = findViewById(R.id.et_title);
        et_note = findViewById(R.id.et_note);
        bar_title = findViewById(R.id.bar_title);
        tv_schedule_id = findViewById(R.id.tv_schedule_id);
        tv_vehicle_number = findViewById(R.id.tv_vehicle_number);
        tv_vehicle_name = findViewById(R.id.tv_vehicle_name);
        tv_meter_unit1 = findViewById(R.id.tv_meter_unit1);
        tv_meter_unit2 = findViewById(R.id.tv_meter_unit2);
        tv_meter_unit3 = findViewById(R.id.tv_meter_unit3);

        bar_code = findViewById(R.id.bar_code);
        select_vehicle = findViewById(R.id.select_vehicle);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        add_task_btn = findViewById(R.id.add_task_btn);
        task_list_view = findViewById(R.id.task_list_view);

        til_last_meter_reading = findViewById(R.id.til_last_meter_reading);
        til_last_service_date = findViewById(R.id.til_last_service_date);
        et_last_meter_reading = findViewById(R.id.et_last_meter_reading);
        et_last_service_date = findViewById(R.id.et_last_service_date);

        toggle_repeat = findViewById(R.id.toggle_repeat);
        toggle_duration = findViewById(R.id.toggle_duration);
        repeat_btn1 = findViewById(R.id.repeat_btn1);
        repeat_btn2 = findViewById(R.id.repeat_btn2);
        duration_btn1 = findViewById(R.id.duration_btn1);
        duration_btn2 = findViewById(R.id.duration_btn2);
        duration_btn3 = findViewById(R.id.duration_btn3);
        duration_btn4 = findViewById(R.id.duration_btn4);
        interval_CB1 = findViewById(R.id.interval_CB1);
        interval_CB2 = findViewById(R.id.interval_CB2);

        til_at_date = findViewById(R.id.til_at_date);
        et_at_date = findViewById(R.id.et_at_date);
        et_interval_reading = findViewById(R.id.et_interval_reading);
        et_interval_duration = findViewById(R.id.et_interval_duration);
        et_notify_mile = findViewById(R.id.et_notify_mile);
        et_notify_duration = findViewById(R.id.et_notify_duration);
        toggle_notify = findViewById(R.id.toggle_notify);
        notify_btn1 = findViewById(R.id.notify_btn1);
        notify_btn2 = findViewById(R.id.notify_btn2);
        notify_btn3 = findViewById(R.id.notify_btn3);

        TextInputLayout til2 = findViewById(R.id.til2);

        Intent intent = getIntent();
        // Only the exact value "update" selects edit mode; null or any other value means a new
        // schedule. The same captured value decides insert versus update when the save button is
        // clicked.
        final String source = intent.getStringExtra("source");

        // The end icon of til2 starts voice input with request code 111; onActivityResult appends
        // the first recognised phrase to the note.
        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(111);
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vehicle picker opens in select mode. The handler in onActivityResult reacts
                // to the result code 301, not to this request code.
                Intent intent = new Intent(AddUpdateSchedule.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the camera permission is missing, this tap only requests it with code 119 and
                // does not open the scanner. Both branches send the same request, so the user taps
                // again once the permission is granted.
                if (ContextCompat.checkSelfPermission(AddUpdateSchedule.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddUpdateSchedule.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(AddUpdateSchedule.this, new String[]{
                                Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(AddUpdateSchedule.this, new String[]{
                                Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    Intent intent = new Intent(AddUpdateSchedule.this, BarcodeCaptureActivity.class);
                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                }
            }
        });

        // Starts empty for a new schedule; initUpdate replaces it with the stored tasks.
        taskList = new ArrayList<>();

        // Only the checked event is handled. Tag "2" switches to fixed-date mode: the labels read
        // "at"/"on", the date field appears and the duration inputs are hidden. Any other tag
        // restores the recurring "every" layout. Both save paths rely on this split to choose
        // between the duration and the date.
        toggle_repeat.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    MaterialButton btn = group.findViewById(checkedId);
                    if (btn.getTag().equals("2")) {
                        interval_CB1.setText(R.string.at_cap);
                        interval_CB2.setText(R.string.on_cap);
                        til_at_date.setVisibility(View.VISIBLE);
                        et_interval_duration.setVisibility(View.GONE);
                        toggle_duration.setVisibility(View.GONE);
                    } else {
                        interval_CB1.setText(R.string.every);
                        interval_CB2.setText(R.string.every);
                        til_at_date.setVisibility(View.GONE);
                        et_interval_duration.setVisibility(View.VISIBLE);
                        toggle_duration.setVisibility(View.VISIBLE);

                    }
                }
            }
        });

        // Enables or dims the reading interval and its notify field together, so a disabled
        // checkbox also marks those values as ignored by validation.
        interval_CB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    et_interval_reading.setEnabled(true);
                    et_interval_reading.setAlpha(1);
                    et_notify_mile.setEnabled(true);
                    et_notify_mile.setAlpha(1);
                } else {
                    et_interval_reading.setEnabled(false);
                    et_interval_reading.setAlpha(.5f);
                    et_notify_mile.setEnabled(false);
                    et_notify_mile.setAlpha(.5f);
                }
            }
        });

        // Checking the box also resets the duration and notify units to their first buttons. For
        // this reason initUpdate checks the box before it selects the stored units; reversing that
        // order would lose the saved units.
        interval_CB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    et_interval_duration.setEnabled(true);
                    et_interval_duration.setAlpha(1);
                    duration_btn1.setEnabled(true);
                    duration_btn2.setEnabled(true);
                    duration_btn3.setEnabled(true);
                    duration_btn4.setEnabled(true);
                    til_at_date.setEnabled(true);
                    til_at_date.setAlpha(1);
                    et_notify_duration.setEnabled(true);
                    et_notify_duration.setAlpha(1);
                    notify_btn1.setEnabled(true);
                    notify_btn2.setEnabled(true);
                    notify_btn3.setEnabled(true);

                    // Ensures both toggle groups have a checked button, because the save paths
                    // read the tag of the checked button.
                    duration_btn1.setChecked(true);
                    notify_btn1.setChecked(true);
                } else {
                    et_interval_duration.setEnabled(false);
                    et_interval_duration.setAlpha(.5f);
                    duration_btn1.setEnabled(false);
                    duration_btn2.setEnabled(false);
                    duration_btn3.setEnabled(false);
                    duration_btn4.setEnabled(false);
                    til_at_date.setEnabled(false);
                    til_at_date.setAlpha((float) .7);
                    et_notify_duration.setEnabled(false);
                    et_notify_duration.setAlpha(.5f);
                    notify_btn1.setEnabled(false);
                    notify_btn2.setEnabled(false);
                    notify_btn3.setEnabled(false);
                }
            }
        });

        add_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTask();
            }
        });

        et_last_service_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument 1 targets the last-service date, limited to today or earlier.
                setDate(1);
            }
        });

        et_at_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument 2 targets the fixed due date, limited to today or later.
                setDate(2);
            }
        });

        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (source == null || !source.equals("update")) {
                    insertSchedule();
                } else {
                    updateSchedule();
                }
            }
        });

        // In new mode the network is needed only to preview the next id. When offline, an alert is
        // shown and the id label stays empty.
        if (source == null || !source.equals("update")) {
            boolean connected = new NetworkCheck(this).isNetworkAvailable();
            if (connected) {
                getIndex(1, new HVI_Schedule());
            } else {
                alertDialog(getString(R.string.no_internet_connection));
            }
        } else {
            // In edit mode no request is made; the id comes from the stored row.
            initUpdate();
        }
    }

    /**
     * Loads the row named by the "row_id" extra and mirrors its codes into the widgets. The
     * vehicle and last-service inputs are disabled and dimmed, so an update keeps the original
     * vehicle and baseline.
     */
    private void initUpdate() {
        Intent intent = getIntent();
        String row_id = intent.getStringExtra("row_id");
        HVI_Schedule model = new ScheduleDB(this).getScheduleModelByID(row_id);
        bar_code.setEnabled(false);
        select_vehicle.setEnabled(false);
        et_last_meter_reading.setEnabled(false);
        et_last_service_date.setEnabled(false);
        til_last_meter_reading.setAlpha(.5f);
        til_last_service_date.setAlpha(.5f);
        bar_code.setAlpha(.5f);
        select_vehicle.setAlpha(.5f);
        insert_btn.setText(getString(R.string.update));
        vehicle_layout.setVisibility(View.VISIBLE);
        bar_title.setText(R.string.update_schedule);

        et_title.setText(model.getSchedule_title());
        et_note.setText(model.getNote());
        tv_schedule_id.setText(model.getSchedule_id());
        tv_vehicle_number.setText(model.getVehicle_number());
        tv_vehicle_name.setText(model.getVehicle_name());
        et_last_meter_reading.setText(model.getLast_service_reading());
        et_last_service_date.setText(model.getLast_service_date());

        tv_meter_unit1.setText(model.getVehicle_meter_unit());
        tv_meter_unit2.setText(model.getVehicle_meter_unit());
        tv_meter_unit3.setText(model.getVehicle_meter_unit());

        // The split needs an escaped "^" because split takes a regex and a bare "^" is an anchor.
        // For example, "Oil^Filter" gives ["Oil", "Filter"], the reverse of the join in the save
        // paths.
        String[] arr = model.getTask_list().split("\\^");
        taskList = ArrayUtils.toArrayList(arr);
        setTaskList();

        // Checking a repeat button fires the toggle listener, which shows either the date field or
        // the duration inputs before the values below are filled.
        String repeat_type = model.getRepeat_type();
        if (repeat_type.equals("1")) {
            toggle_repeat.check(repeat_btn1.getId());
        } else {
            toggle_repeat.check(repeat_btn2.getId());
        }

        // Interval type "1" means reading only, "2" means time only, and anything else is treated
        // as both. Setting the checkboxes runs their listeners, which enable the matching fields
        // and, for CB2, reset the units before the stored ones are applied.
        String interval_type = model.getInterval_type();
        if (interval_type.equals("1")) {
            interval_CB1.setChecked(true);
            interval_CB2.setChecked(false);
            et_interval_reading.setText(model.getInterval_reading());
        } else if (interval_type.equals("2")) {
            interval_CB1.setChecked(false);
            interval_CB2.setChecked(true);
            // A fixed-date schedule stores its due date in on_date; a recurring one stores an
            // amount and a unit code instead.
            if (repeat_type.equals("2")) {
                et_at_date.setText(model.getOn_date());
            } else {
                et_interval_duration.setText(model.getInterval_duration());
                String duration_unit = model.getDuration_unit();
                if (duration_unit.equals("1")) {
                    toggle_duration.check(duration_btn1.getId());
                } else if (duration_unit.equals("2")) {
                    toggle_duration.check(duration_btn2.getId());
                } else if (duration_unit.equals("3")) {
                    toggle_duration.check(duration_btn3.getId());
                } else if (duration_unit.equals("4")) {
                    toggle_duration.check(duration_btn4.getId());
                }
            }
        } else {
            interval_CB1.setChecked(true);
            interval_CB2.setChecked(true);
            et_interval_reading.setText(model.getInterval_reading());
            if (repeat_type.equals("2")) {
                et_at_date.setText(model.getOn_date());
            } else {
                et_interval_duration.setText(model.getInterval_duration());
                String duration_unit = model.getDuration_unit();
                if (duration_unit.equals("1")) {
                    toggle_duration.check(duration_btn1.getId());
                } else if (duration_unit.equals("2")) {
                    toggle_duration.check(duration_btn2.getId());
                } else if (duration_unit.equals("3")) {
                    toggle_duration.check(duration_btn3.getId());
                } else if (duration_unit.equals("4")) {
                    toggle_duration.check(duration_btn4.getId());
                }
            }
        }

        // The notify values are restored whatever the interval type, so fields that are disabled
        // still show their stored text.
        et_notify_mile.setText(model.getNotify_reading());
        et_notify_duration.setText(model.getNotify_duration());
        String notify_duration_unit = model.getNotify_duration_unit();
        if (notify_duration_unit.equals("1")) {
            toggle_notify.check(notify_btn1.getId());
        } else if (notify_duration_unit.equals("2")) {
            toggle_notify.check(notify_btn2.getId());
        } else if (notify_duration_unit.equals("3")) {
            toggle_notify.check(notify_btn3.getId());
        }
    }

    /**
     * Reads every widget first, then validates in a fixed order and stops at the first failure
     * with an alert or a field error. The title, vehicle, last reading, last date and tasks come
     * first, then at least one interval, then each enabled interval and its notify lead. Only a
     * fully valid form reaches getIndex(2).
     */
    private void insertSchedule() {
        String schedule_id = tv_schedule_id.getText().toString();
        String schedule_title = et_title.getText().toString();
        String note = et_note.getText().toString();
        String vehicle_number = tv_vehicle_number.getText().toString();
        String vehicle_name = tv_vehicle_name.getText().toString();
        String last_meter_reading = et_last_meter_reading.getText().toString();
        String last_service_date = et_last_service_date.getText().toString();
        // An empty taskList joins to "", which the task check below rejects.
        String task_list = TextUtils.join("^", taskList);
        MaterialButton btn = toggle_repeat.findViewById(toggle_repeat.getCheckedButtonId());
        String repeat_type = btn.getTag().toString();
        // Both boxes give "3", only CB2 gives "2", and any other state gives "1". For example, CB1
        // on and CB2 off gives "1"; neither box checked also gives "1", but that case is rejected
        // below.
        String interval_type;
        if (interval_CB1.isChecked() && interval_CB2.isChecked()) {
            interval_type = "3";
        } else if (interval_CB2.isChecked()) {
            interval_type = "2";
        } else {
            interval_type = "1";
        }
        String interval_reading = et_interval_reading.getText().toString();
        String interval_duration = et_interval_duration.getText().toString();
        MaterialButton btn2 = toggle_duration.findViewById(toggle_duration.getCheckedButtonId());
        String duration_unit = btn2.getTag().toString();
        String at_date = et_at_date.getText().toString();
        String notify_mile = et_notify_mile.getText().toString();
        String notify_duration = et_notify_duration.getText().toString();
        MaterialButton btn3 = toggle_notify.findViewById(toggle_notify.getCheckedButtonId());
        String notify_duration_unit = btn3.getTag().toString();

        if (schedule_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
            return;
        }
        if (vehicle_number.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle));
            return;
        }
        // The two-argument overload with a TextInputLayout shows the error on the layout; it
        // returns true when the value is blank, which means stop.
        if (validation(last_meter_reading, et_last_meter_reading, til_last_meter_reading)) {
            return;
        }
        if (validation(last_service_date, et_last_service_date, til_last_service_date)) {
            return;
        }
        if (task_list.isEmpty()) {
            alertDialog(getString(R.string.add_task));
            return;
        }
        if (!(interval_CB1.isChecked() || interval_CB2.isChecked())) {
            alertDialog(getString(R.string.check_at_least_one_interval));
            return;
        }

        if (interval_CB1.isChecked()) {
            if (validationDot(interval_reading, et_interval_reading)) {
                return;
            }
            // validationDot also rejects a lone ".", which Float.parseFloat below could not read.
            if (validationDot(notify_mile, et_notify_mile)) {
                return;
            }

            float n_mile = Float.parseFloat(notify_mile);
            float i_mile = Float.parseFloat(interval_reading);

            // The reading lead must not exceed the interval. With an interval of 5000, a lead of
            // 500 passes, 5000 passes, and 6000 is rejected.
            if (n_mile > i_mile) {
                alertDialog(getString(R.string.notify_miles_must_be_less_than_interval));
                return;
            }
        }

        if (interval_CB2.isChecked()) {
            // Repeat type "1" needs a duration amount; otherwise the fixed date is required.
            if (repeat_type.equals("1")) {
                if (validation(interval_duration, et_interval_duration)) {
                    return;
                }
            } else {
                if (validation(at_date, et_at_date, til_at_date)) {
                    return;
                }
            }
        }

        if (interval_CB2.isChecked()) {
            if (validation(notify_duration, et_notify_duration)) {
                return;
            }

            // The notify lead is converted to days: unit "1" is days, "2" is weeks (×7) and "3" is
            // months (×30). For example, 2 weeks gives 14.
            int n_day = Integer.parseInt(notify_duration);

            if (notify_duration_unit.equals("1")) {
                n_day = Integer.parseInt(notify_duration);
            } else if (notify_duration_unit.equals("2")) {
                n_day = Integer.parseInt(notify_duration) * 7;
            } else if (notify_duration_unit.equals("3")) {
                n_day = Integer.parseInt(notify_duration) * 30;
            }

            if (repeat_type.equals("1")) {
                // The interval is converted to days the same way, and unit "4" is years (×365).
                // For example, 3 months gives 90, so a 14-day lead passes.
                int i_day = Integer.parseInt(interval_duration);

                if (duration_unit.equals("1")) {
                    i_day = Integer.parseInt(interval_duration);
                } else if (duration_unit.equals("2")) {
                    i_day = Integer.parseInt(interval_duration) * 7;
                } else if (duration_unit.equals("3")) {
                    i_day = Integer.parseInt(interval_duration) * 30;
                } else if (duration_unit.equals("4")) {
                    i_day = Integer.parseInt(interval_duration) * 365;
                }

                if (n_day > i_day) {
                    alertDialog(getString(R.string.notify_duration_must_be_less_than_interval));
                    return;
                }
            } else {
                // The pattern matches the text written by setDate, such as "05-Mar-" plus the
                // year. Locale.ENGLISH keeps the month abbreviations readable on devices set to
                // other languages.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Date date11 = null;
                try {
                    date11 = simpleDateFormat.parse(at_date);
                } catch (ParseException e) {
                }
                // Counts the whole days from now until the chosen date; toDays truncates. A date
                // 10 days and some hours ahead gives 10, so a 2-week lead of 14 is rejected.
                long diff = date11.getTime() - Calendar.getInstance().getTimeInMillis();
                long i_day = TimeUnit.MILLISECONDS.toDays(diff);

                if (n_day > i_day) {
                    alertDialog(getString(R.string.notify_duration_must_be_less_than_interval));
                    return;
                }
            }

        }

        // All three unit labels hold the same text, so the first one is enough.
        String meter_unit = tv_meter_unit1.getText().toString();
        HVI_Schedule model = new HVI_Schedule();
        model.setMaster_email(userEmail);
        model.setSchedule_id(schedule_id);
        model.setSchedule_title(schedule_title);
        model.setNote(note);
        // A new schedule starts with cycle count "1", status "1" and both due flags "0";
        // updateSchedule leaves these values as stored.
        model.setCycle_count("1");
        model.setStatus("1");
        model.setCreated_by(shared.getUserID());
        model.setCreated_date(shared.getDateTime());
        model.setVehicle_number(vehicle_number);
        model.setVehicle_name(vehicle_name);
        model.setVehicle_meter_unit(meter_unit);
        model.setLast_service_reading(last_meter_reading);
        model.setLast_service_date(last_service_date);
        model.setTask_list(task_list);
        model.setRepeat_type(repeat_type);
        model.setInterval_type(interval_type);
        model.setInterval_reading(interval_reading);
        model.setInterval_duration(interval_duration);
        model.setDuration_unit(duration_unit);
        // on_date and the duration fields are saved whatever the repeat type; the repeat type
        // tells later readers which ones apply.
        model.setOn_date(at_date);
        model.setDue_soon_flag("0");
        model.setDue_flag("0");
        model.setNotify_reading(notify_mile);
        model.setNotify_duration(notify_duration);
        model.setNotify_duration_unit(notify_duration_unit);

        // Saving continues asynchronously. getIndex(2) assigns the id, inserts the row and
        // finishes the activity only on a successful response.
        getIndex(2, model);

    }

    /**
     * Mirrors insertSchedule's reading and checks, with the interval validation grouped by
     * checkbox combination. It then reloads the stored row and overwrites only the editable
     * fields, so the created-by, created-date, cycle, status and due-flag values survive. The save
     * is local only and closes the screen.
     */
    private void updateSchedule() {
        String schedule_id = tv_schedule_id.getText().toString();
        String schedule_title = et_title.getText().toString();
        String note = et_note.getText().toString();
        String vehicle_number = tv_vehicle_number.getText().toString();
        String vehicle_name = tv_vehicle_name.getText().toString();
        String last_meter_reading = et_last_meter_reading.getText().toString();
        String last_service_date = et_last_service_date.getText().toString();
        String task_list = TextUtils.join("^", taskList);
        MaterialButton btn = toggle_repeat.findViewById(toggle_repeat.getCheckedButtonId());
        String repeat_type = btn.getTag().toString();
        String interval_type;
        if (interval_CB1.isChecked() && interval_CB2.isChecked()) {
            interval_type = "3";
        } else if (interval_CB2.isChecked()) {
            interval_type = "2";
        } else {
            interval_type = "1";
        }
        String interval_reading = et_interval_reading.getText().toString();
        String interval_duration = et_interval_duration.getText().toString();
        MaterialButton btn2 = toggle_duration.findViewById(toggle_duration.getCheckedButtonId());
        String duration_unit = btn2.getTag().toString();
        String at_date = et_at_date.getText().toString();
        String notify_mile = et_notify_mile.getText().toString();
        String notify_duration = et_notify_duration.getText().toString();
        MaterialButton btn3 = toggle_notify.findViewById(toggle_notify.getCheckedButtonId());
        String notify_duration_unit = btn3.getTag().toString();

        if (schedule_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
            return;
        }
        if (vehicle_number.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle));
            return;
        }
        if (validation(last_meter_reading, et_last_meter_reading, til_last_meter_reading)) {
            return;
        }
        if (validation(last_service_date, et_last_service_date, til_last_service_date)) {
            return;
        }
        if (task_list.isEmpty()) {
            alertDialog(getString(R.string.add_task));
            return;
        }
        if (!(interval_CB1.isChecked() || interval_CB2.isChecked())) {
            alertDialog(getString(R.string.check_at_least_one_interval));
            return;
        }

        // For Both
        if (interval_CB1.isChecked() && interval_CB2.isChecked()) {
            // With both intervals on, the reading is checked first, then either the duration or
            // the date, depending on the repeat type.
            if (validationDot(interval_reading, et_interval_reading)) {
                return;
            }
            if (repeat_type.equals("1")) {
                if (validation(interval_duration, et_interval_duration)) {
                    return;
                }
            } else {
                if (validation(at_date, et_at_date, til_at_date)) {
                    return;
                }
            }
            // For Interval 2
        } else if (interval_CB2.isChecked()) {
            if (repeat_type.equals("1")) {
                if (validation(interval_duration, et_interval_duration)) {
                    return;
                }
            } else {
                if (validation(at_date, et_at_date, til_at_date)) {
                    return;
                }
            }
        } else {
            // For Interval 1
            if (interval_CB1.isChecked()) {
                if (validationDot(interval_reading, et_interval_reading)) {
                    return;
                }
            }
        }

        // interval_reading has already been checked as non-empty and not a lone "." whenever CB1
        // is on, so parsing it here follows that check.
        if (interval_CB1.isChecked()) {
            if (validationDot(notify_mile, et_notify_mile)) {
                return;
            }

            float n_mile = Float.parseFloat(notify_mile);
            float i_mile = Float.parseFloat(interval_reading);

            if (n_mile > i_mile) {
                alertDialog(getString(R.string.notify_miles_must_be_less_than_interval));
                return;
            }
        }

        if (interval_CB2.isChecked()) {
            if (validation(notify_duration, et_notify_duration)) {
                return;
            }

            // The same day conversion as in insertSchedule: days ×1, weeks ×7, months ×30;
            // interval years use ×365.
            int n_day = Integer.parseInt(notify_duration);

            if (notify_duration_unit.equals("1")) {
                n_day = Integer.parseInt(notify_duration);
            } else if (notify_duration_unit.equals("2")) {
                n_day = Integer.parseInt(notify_duration) * 7;
            } else if (notify_duration_unit.equals("3")) {
                n_day = Integer.parseInt(notify_duration) * 30;
            }

            if (repeat_type.equals("1")) {
                int i_day = Integer.parseInt(interval_duration);

                if (duration_unit.equals("1")) {
                    i_day = Integer.parseInt(interval_duration);
                } else if (duration_unit.equals("2")) {
                    i_day = Integer.parseInt(interval_duration) * 7;
                } else if (duration_unit.equals("3")) {
                    i_day = Integer.parseInt(interval_duration) * 30;
                } else if (duration_unit.equals("4")) {
                    i_day = Integer.parseInt(interval_duration) * 365;
                }

                if (n_day > i_day) {
                    alertDialog(getString(R.string.notify_duration_must_be_less_than_interval));
                    return;
                }
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Date date11 = null;
                try {
                    date11 = simpleDateFormat.parse(at_date);
                } catch (ParseException e) {
                }
                // Truncated whole days from now until the fixed date, compared with the notify
                // lead in days.
                long diff = date11.getTime() - Calendar.getInstance().getTimeInMillis();
                long i_day = TimeUnit.MILLISECONDS.toDays(diff);

                if (n_day > i_day) {
                    alertDialog(getString(R.string.notify_duration_must_be_less_than_interval));
                    return;
                }
            }
        }

        String meter_unit = tv_meter_unit1.getText().toString();
        Intent intent = getIntent();
        String row_id = intent.getStringExtra("row_id");
        // Reloading by row id keeps every column not set below at its stored value.
        HVI_Schedule model = new ScheduleDB(this).getScheduleModelByID(row_id);
        model.setMaster_email(userEmail);
        // The id shown in update mode is the stored one, so this rewrites the same value.
        model.setSchedule_id(schedule_id);
        model.setSchedule_title(schedule_title);
        model.setNote(note);
        model.setVehicle_number(vehicle_number);
        model.setVehicle_name(vehicle_name);
        model.setVehicle_meter_unit(meter_unit);
        model.setLast_service_reading(last_meter_reading);
        model.setLast_service_date(last_service_date);
        model.setTask_list(task_list);
        model.setRepeat_type(repeat_type);
        model.setInterval_type(interval_type);
        model.setInterval_reading(interval_reading);
        model.setInterval_duration(interval_duration);
        model.setDuration_unit(duration_unit);
        model.setOn_date(at_date);
        model.setNotify_reading(notify_mile);
        model.setNotify_duration(notify_duration);
        model.setNotify_duration_unit(notify_duration_unit);

        ScheduleDB db = new ScheduleDB(this);
        // The local update runs before finish; no server request is made on update.
        db.update(model);

        this.finish();
    }

    /**
     * A new adapter is built over the shared taskList on every call, so removals through the
     * adapter change the same list the save paths join. The list height is set to fit all rows, so
     * every task is visible without the list scrolling.
     */
    private void setTaskList() {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, taskList);
        task_list_view.setAdapter(arrayAdapter);
        setListViewHeight(task_list_view);

        task_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(AddUpdateSchedule.this);
                alert.setMessage(R.string.do_you_want_to_remove);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // position is captured from the tap, and the removal goes through taskList
                        // so the adapter and the saved string stay in step.
                        taskList.remove(position);
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Prompts for one task name in a dialog; a non-blank trimmed name is added to the top of the
     * list, which is then rebuilt.
     */
    private void addTask() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setTitle(getString(R.string.add_task));
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String task_name = input.getText().toString().trim();
                // A blank name is not added and a required message is shown.
                if (!task_name.trim().isEmpty()) {
                    taskList.add(0, task_name);
                    // Rebuilding through setTaskList also recomputes the list height for the new
                    // row.
                    setTaskList();
                    dialog.dismiss();
                } else {
                    Toast.makeText(AddUpdateSchedule.this, R.string.required, Toast.LENGTH_SHORT).show();
                }
                // Hides the soft keyboard that the dialog's input opened.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Mode 1 only previews the next id in tv_schedule_id. Mode 2 also stamps that id on the model,
     * inserts it, closes the screen and advances the server counter. Only mode 2 shows the
     * progress dialog, because the user is waiting on the save.
     */
    private void getIndex(final int i, final HVI_Schedule model) {
        if (i == 2) {
            progress_dialog.show();
        }
        StringRequest jr = new StringRequest(Request.Method.POST, "https://api.example/hvimv01.asmx/gethviindex", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray array;
                try {
                    // A response that is not a JSON array leaves array null, and the block below
                    // then does nothing.
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    array = null;
                    e.printStackTrace();
                }

                try {
                    if (array != null && array.length() > 0) {
                        // The defaults "SCH" and "1000" apply unless the first settings row has a
                        // prefix; in that case both the prefix and the start number come from that
                        // row.
                        String prefix = "SCH";
                        String startNo = "1000";
                        List<HVI_Settings> list = new SettingDB(AddUpdateSchedule.this).getSettings();
                        if (list.size() > 0 && list.get(0).getSc_prefix() != null) {
                            prefix = list.get(0).getSc_prefix();
                            startNo = list.get(0).getSc_start_no();
                        }

                        // The next id is the counter plus the start number plus one. With a
                        // counter of 24 and a start of 1000, woId is 1025, the id is "SCH1025" and
                        // the label shows "SCH1025-1".
                        int index = Integer.parseInt(array.getJSONObject(0).getString("schedule"));
                        int woId = index + Integer.parseInt(startNo);
                        woId += 1;
                        String wo = prefix + woId;
                        tv_schedule_id.setText(wo + "-1");

                        if (i == 2) {
                            // The stored id has no "-1" suffix; the suffix appears only on the
                            // preview label.
                            model.setSchedule_id(wo);
                            ScheduleDB db = new ScheduleDB(AddUpdateSchedule.this);
                            db.insert(model);
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                            }
                            finish();
                            // Posts counter + 1 (25 in the example above), so the next new
                            // schedule computes 1026.
                            updateIndex(index + 1);
                        }
                    }
                } catch (JSONException e) {
                }
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is saved and the screen stays open so the user can
                // retry.
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The server identifies the counter by the account email.
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                return params;
            }
        };
        // 10-second timeout, one retry and a backoff multiplier of 1.0, so the timeout stays the
        // same on the retry.
        jr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Every call uses the one app-wide request queue.
        RequestQueue mQueue = VolleyService.queue(AddUpdateSchedule.this);
        mQueue.add(jr);

    }

    /**
     * Posts the new counter value for this account; the response and any error are ignored, so the
     * local insert has already happened either way.
     */
    private void updateIndex(final int index) {
        StringRequest jr = new StringRequest(Request.Method.POST, "https://api.example/hvimv01.asmx/updatescheduleindex", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                // Concatenating with "" turns the int into the string parameter the form post
                // needs.
                params.put("schedule", index + "");
                return params;
            }
        };

        jr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue mQueue = VolleyService.queue(AddUpdateSchedule.this);
        mQueue.add(jr);
    }

    /**
     * Three separate checks run on every result: the barcode scan, the vehicle picker and speech
     * input.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            // A scan counts only when the result is SUCCESS and data is present; anything else
            // shows the failure alert.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barCodeResult = data.getStringExtra("barcode");
                VehicleDB db = new VehicleDB(this);
                // The scanned text is looked up as a vehicle serial. Only a match fills the
                // vehicle labels, and the serial itself becomes the vehicle number.
                List<HVI_VehiclesInv> list = db.getVehicleFromSerial(barCodeResult);
                if (list.size() > 0) {
                    vehicle_layout.setVisibility(View.VISIBLE);
                    tv_vehicle_number.setText(barCodeResult);
                    tv_vehicle_name.setText(list.get(0).getVehicleName());
                    // The meter unit is optional; any exception leaves the unit labels as they
                    // were.
                    try {
                        String meter_unit = list.get(0).getOdometer_unit();
                        tv_meter_unit1.setText(meter_unit);
                        tv_meter_unit2.setText(meter_unit);
                        tv_meter_unit3.setText(meter_unit);
                    } catch (Exception e) {
                    }
                } else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }
            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // Matched on the result code 301 returned by the vehicle list. The returned "id" is looked
        // up, and its serial becomes the vehicle number shown and saved.
        if (resultCode == 301) {
            String id = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(this);
            vehicle_layout.setVisibility(View.VISIBLE);
            List<HVI_VehiclesInv> list = db.getVehicle(id);
            tv_vehicle_number.setText(list.get(0).getVehicleSerial());
            tv_vehicle_name.setText(list.get(0).getVehicleName());
            try {
                String meter_unit = list.get(0).getOdometer_unit();
                tv_meter_unit1.setText(meter_unit);
                tv_meter_unit2.setText(meter_unit);
                tv_meter_unit3.setText(meter_unit);
            } catch (Exception e) {
            }
        }

        // Takes the first recognition candidate. For example, note "Check" plus "tyres" becomes
        // "Check tyres"; an empty note gets a leading space. The cursor is then moved to the end.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> commands = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String old_txt = et_note.getText().toString();
            et_note.setText(old_txt + " " + commands.get(0));
            et_note.setSelection(et_note.length());
        }

    }

    /**
     * Shows a one-button alert with the shared title and icon; every validation message goes
     * through it.
     */
    private void alertDialog(final String msg) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setMessage(msg);
        alert.setTitle(R.string.alert);
        alert.setIcon(R.drawable.ic_failed_alert);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Returns true when the trimmed value is empty, meaning invalid, so callers return on true. It
     * sets the error on the layout and focuses the field; a valid value turns the layout's error
     * display off.
     */
    private boolean validation(String value, TextInputEditText edittext, TextInputLayout til) {
        if (value.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            edittext.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
            return false;
        }
    }

    /**
     * Variant for plain EditTexts: an invalid field gets a red box background, and a valid one
     * gets the normal box back.
     */
    private boolean validation(String value, EditText edittext) {
        if (value.trim().isEmpty()) {
            edittext.setBackgroundResource(R.drawable.edittext_box_red);
            edittext.requestFocus();
            return true;
        } else {
            edittext.setBackgroundResource(R.drawable.edittext_box);
            return false;
        }
    }

    private boolean validationDot(String value, EditText edittext) {
        // Adds a lone "." to the blank check, so "." is rejected while ".5" passes and parses as
        // 0.5.
        if (value.trim().isEmpty() || value.equals("") || value.equals(".")) {
            edittext.setBackgroundResource(R.drawable.edittext_box_red);
            edittext.requestFocus();
            return true;
        } else {
            edittext.setBackgroundResource(R.drawable.edittext_box);
            return false;
        }
    }

    /**
     * Measures every row with unspecified constraints and sets the list height to their sum plus
     * the dividers between them. For example, 3 rows of 48 px with 2 px dividers give 144 + 2 × 2
     * = 148.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.saving));
        // Not cancellable, so the user cannot dismiss it while the insert request is pending.
        progress_dialog.setCancelable(false);
        Drawable draw = getResources().getDrawable(R.drawable.my_progress);
        progress_dialog.setIndeterminateDrawable(draw);
    }

    /**
     * Starts free-form speech recognition in the device locale. The code is passed back to
     * onActivityResult; a device without a recognizer only shows a toast.
     */
    private void startSpeechToText(int code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.Speak_somthing));

        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a date picker on today's date. src 1 writes the last-service date and caps it at
     * today; src 2 writes the fixed due date and allows only today or later.
     */
    private void setDate(final int src) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                String month = theMonth(selectedMonth);
                String day = datePicker.getDayOfMonth() + "";
                // Days are zero-padded, so day 5 and month index 2 give "05-Mar-" followed by the
                // four-digit year, the dd-MMM-yyyy shape that the save paths parse.
                if (datePicker.getDayOfMonth() < 10) {
                    day = "0" + datePicker.getDayOfMonth();
                }
                String year = datePicker.getYear() + "";

                String date = day + "-" + month + "-" + year;

                if (src == 1) {
                    et_last_service_date.setText(date);
                } else {
                    et_at_date.setText(date);
                }
            }
        }, year, month, day);

        if (src == 2) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        } else {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        datePickerDialog.show();
    }

    /**
     * Maps DatePicker's zero-based month index (0 to 11) to an English abbreviation, for example 0
     * to "Jan" and 11 to "Dec", matching the MMM field parsed with Locale.ENGLISH.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }
}
