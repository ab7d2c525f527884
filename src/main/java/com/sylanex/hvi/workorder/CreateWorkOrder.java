/*
 * Creates a new vehicle work order or edits a stored one. The form is prefilled from whatever
 * launched it: an existing order, an inspection, a maintenance schedule, or nothing. Control runs
 * from onCreate to initWorkorder, which prefills fields and numbers the order through createIndex
 * and getIndex. The insert button then calls createWorkOrder or updateWorkOrder, which validate
 * and build the model. A new order may take a fresh server number in getIndexCurrent before
 * saveWorkOrder. Both paths end in reportGenerate. The static wo_row_id keys every child row
 * (tasks, parts, labor, extra costs) read by the pager fragments and calculateTotalCost.
 * Multi-valued fields live as Chips, joined with "^" on save and split on "^" on load.
 */
package com.sylanex.hvi.workorder;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AdditionalCostDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.database.wo_database.WoStatusDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.inspection.InspectionAdapter;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.scheduler.HVI_Schedule;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.additional_cost.AdditionalCostFragment;
import com.sylanex.hvi.workorder.additional_cost.HVI_WO_AdditionalCost;
import com.sylanex.hvi.workorder.attachment.AttachmentFragment;
import com.sylanex.hvi.workorder.labor.HVI_WO_Labor;
import com.sylanex.hvi.workorder.labor.LaborFragment;
import com.sylanex.hvi.workorder.remark.RemarkFragment;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
import com.sylanex.hvi.workorder.task.TaskFragment;
import com.sylanex.hvi.workorder.wo_model.HVI_WO_Status;
import com.sylanex.hvi.workorder.wo_parts.HVI_WO_Parts;
import com.sylanex.hvi.workorder.wo_parts.PartsFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.json.JSONObject;

/**
 * Activity behind the work order form. One instance drives one order: the one keyed by wo_row_id
 * at the time of saving.
 */
public class CreateWorkOrder extends BaseActivity {

    /**
     * Static, so there is one value per process and each onCreate overwrites it. wo_row_id is the
     * key that task, parts, labor and additional-cost rows are stored and queried under.
     * wo_vehicle_number must be non-empty before either link picker will open.
     */
    public static String wo_row_id = "", wo_vehicle_number = "";
    /**
     * For start_date, due_date and type, the tag carries the value that is saved, not the visible
     * text. In edit mode the text can show the "set" placeholder while the tag holds "".
     */
    TextView insert_btn, cancel, bar_title, start_date, due_date, type;
    TextInputEditText et_wo_title, et_wo_memo, estimated_cost, estimated_time;
    TextInputEditText et_custom1, et_custom2, et_custom3, et_custom4, et_custom5;
    TextView view_wo_number, vehicle_number;
    LinearLayout assigned_select, select_vehicle, select_start_date, select_due_date, select_type, select_link_inspection, select_link_wo;
    /**
     * Each chip holds one value. Assignee chips have the display name as text and the email id as
     * tag. Inspection chips have the report number as text and the inspection date as tag. Work
     * order chips have the order number as text only.
     */
    ChipGroup assigned_chips, link_inspection_chips, link_wo_chips;
    ProgressDialog progress_dialog;
    ImageView bar_code, cost_collapse, additional_collapse;
    /**
     * cost1 to cost6 hold, in order: parts, labor, additional cost, tax amount, tax rate percent
     * and grand total. calculateTotalCost writes all of them except cost5, the rate. Both save
     * methods read all six as text.
     */
    EditText cost1, cost2, cost3, cost4, cost5, cost6;
    LinearLayout vehicle_layout, additional_layout, cost_layout;
    LinearLayout custom_field;
    /**
     * The visibility of each til_customN layout decides whether the matching custom field is
     * validated and stored on save.
     */
    TextInputLayout til2, til_custom1, til_custom2, til_custom3, til_custom4, til_custom5;
    /**
     * Rows fetched for the order being edited; only index 0 is used.
     */
    List<HVI_Workorder> mWolist;
    String inspection_id, schedule_row_id, userEmail;
    /**
     * onCreate overwrites this from the "source" intent extra, so it is null when the caller
     * passes none. Every comparison in this class is written to tolerate null.
     */
    public static String source = "insert";
    SharedValue shared;
    MaterialButton priority1, priority2, priority3, priority4;
    MaterialButtonToggleGroup priority_btn;
    /**
     * Assigned only when the pager builds page 0, so it can still be null while initWorkorder
     * runs.
     */
    TaskFragment taskFragment;

    /**
     * Binds views and listeners, generates a provisional order id, then calls initWorkorder last,
     * because the prefill writes into the views bound here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_create);
        // Integer division drops the milliseconds: 5123 ms since the epoch gives 5 and the id
        // "WO5". The id is set before anything else so that child rows added before saving are
        // keyed on it; edit mode replaces it in initWorkorder.
        wo_row_id = "WO" + System.currentTimeMillis() / 1000;
        wo_vehicle_number = "";
        shared = new SharedValue(this);
        // Stays null when no email has been stored; the notification topic and the task rows use
        // this value.
        userEmail = shared.getValue("userEmail", null);
        // The dialog must exist before either save path calls show() on it.
        progressStuff();
        Intent getIds = getIntent();
        inspection_id = getIds.getStringExtra("inspection_id");
        schedule_row_id = getIds.getStringExtra("schedule_row_id");
        source = getIds.getStringExtra("source");

        insert_btn = findViewById(R.id.insert_btn);
        cancel = findViewById(R.id.cancel);
        bar_title = findViewById(R.id.bar_title);
        view_wo_number = findViewById(R.id.view_wo_number);
        vehicle_number = findViewById(R.id.vehicle_number);
        start_date = findViewById(R.id.start_date);
        due_date = findViewById(R.id.due_date);
        type = findViewById(R.id.type);
        priority_btn = findViewById(R.id.priority_btn);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        cost_collapse = findViewById(R.id.cost_collapse);
        additional_collapse = findViewById(R.id.additional_collapse);
        additional_layout = findViewById(R.id.additional_layout);
        select_link_inspection = findViewById(R.id.select_link_inspection);
        link_inspection_chips = findViewById(R.id.link_inspection_chips);
        select_link_wo = findViewById(R.id.select_link_wo);
        link_wo_chips = findViewById(R.id.link_wo_chips);
        til2 = findViewById(R.id.til2);
        et_wo_title = findViewById(R.id.et_wo_title);
        et_wo_memo = findViewById(R.id.et_wo_memo);
        estimated_cost = findViewById(R.id.estimated_cost);
        estimated_time = findViewById(R.id.estimated_time);
        assigned_select = findViewById(R.id.assigned_select);
        assigned_chips = findViewById(R.id.assigned_chips);
        select_vehicle = findViewById(R.id.select_vehicle);
        select_start_date = findViewById(R.id.select_start_date);
        select_due_date = findViewById(R.id.select_due_date);
        select_type = findViewById(R.id.select_type);
        bar_code = findViewById(R.id.bar_code);

        cost1 = findViewById(R.id.cost1);
        cost2 = findViewById(R.id.cost2);
        cost3 = findViewById(R.id.cost3);
        cost4 = findViewById(R.id.cost4);
        cost5 = findViewById(R.id.cost5);
        cost6 = findViewById(R.id.cost6);
        cost_layout = findViewById(R.id.cost_layout);
        custom_field = findViewById(R.id.custom_field);
        et_custom1 = findViewById(R.id.et_custom1);
        et_custom2 = findViewById(R.id.et_custom2);
        et_custom3 = findViewById(R.id.et_custom3);
        et_custom4 = findViewById(R.id.et_custom4);
        et_custom5 = findViewById(R.id.et_custom5);
        til_custom1 = findViewById(R.id.til_custom1);
        til_custom2 = findViewById(R.id.til_custom2);
        til_custom3 = findViewById(R.id.til_custom3);
        til_custom4 = findViewById(R.id.til_custom4);
        til_custom5 = findViewById(R.id.til_custom5);
        // Runs before initWorkorder and before any save, because both save methods read the custom
        // layouts' visibility to decide which custom fields to check and store.
        customFieldDisplay();

        priority1 = findViewById(R.id.priority1);
        priority2 = findViewById(R.id.priority2);
        priority3 = findViewById(R.id.priority3);
        priority4 = findViewById(R.id.priority4);

        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 111 routes the recognizer's answer back to onActivityResult, which
                // appends it to the memo field.
                startSpeechToText(111);
            }
        });

        additional_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility alone picks the direction: VISIBLE collapses, and GONE or INVISIBLE
                // expands. collapse only sets GONE when its animation finishes.
                if (additional_layout.getVisibility()==View.VISIBLE){
                    // Its visible
                    collapse(additional_layout);

                } else {
                    // Either gone or invisible
                    expand(additional_layout);
                }
            }
        });

        cost_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cost_layout.getVisibility()==View.VISIBLE){
                    // Its visible
                    collapse(cost_layout);

                } else {
                    // Either gone or invisible
                    expand(cost_layout);
                }
            }
        });

        // The tab labels here and the pages in ViewPagerFragmentAdapter.createFragment share
        // positions 0 to 5. Adding a page needs a branch in both places and a new getItemCount
        // value.
        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        FragmentStateAdapter fragmentStateAdapter = new ViewPagerFragmentAdapter(this);
        viewPager.setAdapter(fragmentStateAdapter);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Only the task tab also receives an icon.
                if (position == 0) {
                    tab.setText(R.string.task);
                    tab.setIcon(R.drawable.ic_star);
                } else if (position == 1) {
                    tab.setText(R.string.parts);
                } else if (position == 2) {
                    tab.setText(R.string.labor);
                } else if (position == 3) {
                    tab.setText(R.string.additional_cost);
                } else if (position == 4) {
                    tab.setText(R.string.remarks);
                } else if (position == 5) {
                    tab.setText(R.string.attachments);
                }
            }
        }).attach();

        cancel.setOnClickListener(view -> {
            onBackPressed();
        });
        assigned_select.setOnClickListener(view -> {
            Intent i = new Intent(CreateWorkOrder.this, TeamActivity.class);
            i.putExtra("select", "select");
            // Request code 305. onActivityResult adds the picked member as a chip only when the
            // result code is 302.
            startActivityForResult(i, 305);
        });
        select_vehicle.setOnClickListener(view -> {
            Intent i = new Intent(CreateWorkOrder.this, VehicleList.class);
            i.putExtra("select", "select");
            // The chosen vehicle comes back through onActivityResult under result code 301,
            // carrying an "id" extra.
            startActivityForResult(i, 301);
        });
        bar_code.setOnClickListener(view -> {
            // Scanning starts only when camera permission is already granted. Otherwise both
            // branches request it under code 119, and this tap does nothing further.
            int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (rc != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 119);
                }
            } else {
                scanBarCode();
            }
        });

        select_link_inspection.setOnClickListener(view -> {
            // Both link pickers list records for wo_vehicle_number. They refuse to open until a
            // vehicle is set by the list, a scan, or a prefill.
            if (wo_vehicle_number.equals("")) {
                Toast.makeText(this, R.string.select_vehicle, Toast.LENGTH_SHORT).show();
            } else {
                linkInspectionDialog();
            }
        });
        select_link_wo.setOnClickListener(view -> {
            if (wo_vehicle_number.equals("")) {
                Toast.makeText(this, R.string.select_vehicle, Toast.LENGTH_SHORT).show();
            } else {
                linkWorkorderDialog();
            }
        });
        select_start_date.setOnClickListener(view -> {
            // The argument 1 or 2 tells setTime whether the start or the due field receives the
            // chosen date and time.
            setDate(1);
        });
        select_due_date.setOnClickListener(view -> {
            setDate(2);
        });
        select_type.setOnClickListener(view -> {
            setWoTypeDialog();
        });
        insert_btn.setOnClickListener(view -> {
            // The launch source fixes the mode. "update" edits the stored order; any other value,
            // including null, creates a new one.
            if (source != null && source.equals("update")) {
                updateWorkOrder();
            } else {
                createWorkOrder();
            }
        });

        initWorkorder();
    }

    /**
     * Prefills the form according to source. Edit mode copies the stored order; inspection and
     * schedule modes build a new order from those records and move or create tasks under
     * wo_row_id; any other source only numbers the order. Every path ends in calculateTotalCost.
     */
    private void initWorkorder() {
        SettingDB settingDB = new SettingDB(this);
        List<HVI_Settings> settingsList = settingDB.getSettings();
        // The configured tax rate seeds the rate field. Edit mode then overwrites it with the rate
        // stored on the order.
        if (settingsList.size() > 0) {
            if (settingsList.get(0).getTax() != null) {
                cost5.setText(settingsList.get(0).getTax());
            }
        }
        if (source != null && source.equals("update")) {
            // Swaps the generated id for the stored order's id, so the fragments, the child tables
            // and the later update all address the existing rows.
            wo_row_id = getIntent().getStringExtra("wo_row_id");
            WorkOrderDB woDB = new WorkOrderDB(this);
            mWolist = woDB.getWorkorderListByID(wo_row_id);
            if (mWolist.size() > 0) {
                // Edit mode hides the vehicle picker, the scanner and inspection linking, so the
                // vehicle of a stored order cannot change here.
                bar_title.setText(getString(R.string.update_wo));
                insert_btn.setText(getString(R.string.update));
                vehicle_layout.setVisibility(View.VISIBLE);
                select_link_inspection.setVisibility(View.GONE);
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);

                wo_vehicle_number = mWolist.get(0).getVehicle_number();
                view_wo_number.setText(mWolist.get(0).getWo_number());
                et_wo_title.setText(mWolist.get(0).getWo_title());
                type.setText(mWolist.get(0).getWo_type());
                type.setTag(mWolist.get(0).getWo_type());
                vehicle_number.setText(mWolist.get(0).getVehicle_number());

                // A null or empty stored date shows the placeholder with an empty tag, and that
                // empty tag is what gets saved back.
                String due = mWolist.get(0).getDue_date();
                if (due != null && !due.equals("")) {
                    due_date.setText(due);
                    due_date.setTag(due);
                } else {
                    due_date.setText(R.string.set);
                    due_date.setTag("");
                }
                String start = mWolist.get(0).getStart_date();
                if (start != null && !start.equals("")) {
                    start_date.setText(start);
                    start_date.setTag(start);
                } else {
                    start_date.setText(R.string.set);
                    start_date.setTag("");
                }

                estimated_cost.setText(mWolist.get(0).getEstimated_cost());
                estimated_time.setText(mWolist.get(0).getEstimated_time());
                et_wo_memo.setText(mWolist.get(0).getWo_memo());
                // Priority strings "1" to "4" map to the four toggle buttons in order. Any other
                // value leaves no button checked.
                if (mWolist.get(0).getWo_priority().equals("1")) {
                    priority_btn.check(priority1.getId());
                } else if (mWolist.get(0).getWo_priority().equals("2")) {
                    priority_btn.check(priority2.getId());
                } else if (mWolist.get(0).getWo_priority().equals("3")) {
                    priority_btn.check(priority3.getId());
                } else if (mWolist.get(0).getWo_priority().equals("4")) {
                    priority_btn.check(priority4.getId());
                }

                cost1.setText(mWolist.get(0).getTotal_parts_cost());
                cost2.setText(mWolist.get(0).getTotal_labor_cost());
                cost3.setText(mWolist.get(0).getAdditional_cost());
                cost4.setText(mWolist.get(0).getTax_value());
                cost5.setText(mWolist.get(0).getTax());
                cost6.setText(mWolist.get(0).getTotal_wo_cost());

                et_custom1.setText(mWolist.get(0).getCustom1());
                et_custom2.setText(mWolist.get(0).getCustom2());
                et_custom3.setText(mWolist.get(0).getCustom3());
                et_custom4.setText(mWolist.get(0).getCustom4());
                et_custom5.setText(mWolist.get(0).getCustom5());

                String assigned_id = mWolist.get(0).getAssigned_id();
                String assigned_name = mWolist.get(0).getAssigned_name();
                if (assigned_id != null && !assigned_id.equals("")) {
                    // Ids and names are parallel "^"-joined lists, split by a regex, hence the
                    // escaped caret. For example, ids "u1^u2" with names "A^B" give two chips: A
                    // tagged u1 and B tagged u2.
                    String[] arr_assigned_id = assigned_id.split("\\^");
                    // Assumes the name list splits into at least as many parts as the id list,
                    // since each index i reads both arrays.
                    String[] arr_assigned_name = assigned_name.split("\\^");
                    for (int i = 0; i < arr_assigned_id.length; i++) {
                        Chip chip = new Chip(this);
                        chip.setCloseIconVisible(true);
                        // The listener captures this particular chip, so each close icon removes
                        // only its own chip.
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                assigned_chips.removeView(chip);
                            }
                        });
                        chip.setText(arr_assigned_name[i]);
                        chip.setTag(arr_assigned_id[i]);
                        assigned_chips.addView(chip);
                    }
                }

                String link_inspection = mWolist.get(0).getLink_inspection();
                String link_inspection_date = mWolist.get(0).getLink_inspection_date();
                String link_workorder = mWolist.get(0).getLink_workorder();
                // A null date list is treated as empty so the split below has a string to work on.
                if (link_inspection_date == null) {
                    link_inspection_date = "";
                }
                if (link_inspection != null && !link_inspection.equals("")) {
                    String[] arr_link_inspection = link_inspection.split("\\^");
                    String[] arr_link_inspection_date = link_inspection_date.split("\\^");
                    for (int i = 0; i < arr_link_inspection.length; i++) {
                        Chip chip = new Chip(this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                link_inspection_chips.removeView(chip);
                            }
                        });
                        chip.setText(arr_link_inspection[i]);
                        // Dates are attached only when both lists have the same count; otherwise
                        // every chip gets an empty tag. Three report numbers with two dates give
                        // three chips tagged "". An empty date list splits to one element, so it
                        // only matches a single report.
                        if (arr_link_inspection.length == arr_link_inspection_date.length) {
                            chip.setTag(arr_link_inspection_date[i]);
                        } else {
                            chip.setTag("");
                        }
                        link_inspection_chips.addView(chip);
                    }
                }
                if (link_workorder != null && !link_workorder.equals("")) {
                    String[] arr_link_workorder = link_workorder.split("\\^");
                    for (String s : arr_link_workorder) {
                        Chip chip = new Chip(this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                link_wo_chips.removeView(chip);
                            }
                        });
                        chip.setText(s);
                        link_wo_chips.addView(chip);
                    }
                }
            }
        } else if (source != null && source.equals("inspection")) {
            // The order number is derived the same way in inspection, schedule and default modes.
            createIndex();
            InspectionDB inspectionDB = new InspectionDB(this);
            List<HVI_Dashboard> inspectionList = inspectionDB.getDashboardData(inspection_id);
            if (inspectionList.size() > 0) {
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                vehicle_layout.setVisibility(View.VISIBLE);

                // Priority and vehicle come straight from the first dashboard row for
                // inspection_id.
                String priority = inspectionList.get(0).getMaintenance_priority();
                String vehicle_no = inspectionList.get(0).getVehicleSerial();
                vehicle_number.setText(vehicle_no);
                wo_vehicle_number = vehicle_no;
                if (priority.equals("1")) {
                    priority_btn.check(priority1.getId());
                } else if (priority.equals("2")) {
                    priority_btn.check(priority2.getId());
                } else if (priority.equals("3")) {
                    priority_btn.check(priority3.getId());
                } else if (priority.equals("4")) {
                    priority_btn.check(priority4.getId());
                }

                // The type becomes breakdown when the inspection's vehicle status equals the
                // localized breakdown label, and inspection otherwise.
                if (inspectionList.get(0).getVehicle_status().equals(getString(R.string.breakdown))) {
                    type.setText(getString(R.string.breakdown));
                    type.setTag(getString(R.string.breakdown));
                } else {
                    type.setText(getString(R.string.inspection));
                    type.setTag(getString(R.string.inspection));
                }

                // The inspection chip is tagged with its inspection date, so that date is saved in
                // link_inspection_date.
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        link_inspection_chips.removeView(chip);
                    }
                });
                chip.setText(inspectionList.get(0).getReport_no());
                chip.setTag(inspectionList.get(0).getInspection_date());
                link_inspection_chips.addView(chip);

                // Tasks already recorded against the inspection are moved onto this order's id and
                // reset: status "1", added flag "1", current date and user, and no assignee.
                TaskDB taskDB = new TaskDB(this);
                List<HVI_WO_Task> taskList = taskDB.getInspectionTaskList(inspection_id);
                Log.i("avd1", "" + taskList.size());
                Log.i("avd2", "" + wo_row_id);
                for (int i = 0; i < taskList.size(); i++) {
                    HVI_WO_Task task = taskDB.getTaskModelById(taskList.get(i).getmId());
                    task.setWo_id(wo_row_id);
                    task.setTask_status("1");
                    task.setAdded_flag("1");
                    task.setAdded_date(shared.getDateTime());
                    task.setAdded_by(shared.getUserID());
                    task.setAssigned_id("");
                    task.setAssigned_name("");
                    taskDB.update(task, false);
                }
                // When the task page does not exist yet, the refresh is skipped; the page then
                // reads tasks by wo_row_id itself.
                if (taskFragment != null) {
                    taskFragment.setTaskDetail();
                }
            }
        } else if (source != null && source.equals("schedule")) {
            createIndex();
            ScheduleDB scheduleDB = new ScheduleDB(this);
            HVI_Schedule hviSchedule = scheduleDB.getScheduleModelByID(schedule_row_id);
            // A schedule without a vehicle leaves the form as a blank new order.
            if (!hviSchedule.getVehicle_number().isEmpty()) {
                select_vehicle.setVisibility(View.GONE);
                bar_code.setVisibility(View.GONE);
                vehicle_layout.setVisibility(View.VISIBLE);
                et_wo_title.setText(hviSchedule.getSchedule_title());
                et_wo_memo.setText(hviSchedule.getNote());
                type.setText(getString(R.string.preventive));
                type.setTag(getString(R.string.preventive));

                String repeat_type = hviSchedule.getRepeat_type();
                String interval_type = hviSchedule.getInterval_type();
                String last_service_date = hviSchedule.getLast_service_date();
                // A due date is derived only for interval types "2" and "3"; other types leave the
                // due field untouched.
                if (interval_type.equals("2") || interval_type.equals("3")) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Calendar today = Calendar.getInstance();
                    try {
                        Date date;
                        // For repeat type "1" the due date is the last service date plus the
                        // interval times a fixed day count per unit: "1" ×1, "2" ×7, "3" ×30, "4"
                        // ×365. An interval of 3 with unit "2" adds 21 days. An unknown unit
                        // leaves the last service date as the due date.
                        if (repeat_type.equals("1")) {
                            int interval = Integer.parseInt(hviSchedule.getInterval_duration());
                            String duration_unit = hviSchedule.getDuration_unit();
                            today.setTime(formatter.parse(last_service_date));
                            if (duration_unit.equals("1")) {
                                today.add(Calendar.DATE, interval * 1);
                            } else if (duration_unit.equals("2")) {
                                today.add(Calendar.DATE, interval * 7);
                            } else if (duration_unit.equals("3")) {
                                today.add(Calendar.DATE, interval * 30);
                            } else if (duration_unit.equals("4")) {
                                today.add(Calendar.DATE, interval * 365);
                            }
                            date = today.getTime();
                        } else {
                            // Other repeat types use the schedule's fixed on-date.
                            date = formatter.parse(hviSchedule.getOn_date());
                        }
                        String dueDate = formatter.format(date);
                        // Appending " 11:59 PM" completes the "dd-MMM-yyyy hh:mm a" shape that
                        // setTime produces and the sort comparators parse.
                        due_date.setText(dueDate + " 11:59 PM");
                        due_date.setTag(dueDate + " 11:59 PM");
                    } catch (ParseException e) {
                    }
                }

                String vehicle_no = hviSchedule.getVehicle_number();
                vehicle_number.setText(vehicle_no);
                wo_vehicle_number = vehicle_no;

                VehicleDB vehicleDB = new VehicleDB(this);
                HVI_VehiclesInv hviVehiclesInv = vehicleDB.getVehicleDataModelByNumber(vehicle_no);

                // Each "^"-separated name in the schedule's task list becomes one new task row
                // under wo_row_id.
                String taskData = hviSchedule.getTask_list();
                List<String> taskList = ArrayUtils.toArrayList(taskData.split("\\^"));

                TaskDB taskDB = new TaskDB(this);

                for (int i = 0; i < taskList.size(); i++) {
                    HVI_WO_Task taskModel = new HVI_WO_Task();
                    taskModel.setMaster_email(userEmail);
                    taskModel.setVehicle_number(wo_vehicle_number);
                    taskModel.setVehicle_name(hviVehiclesInv.getVehicleName());
                    taskModel.setSource("2");
                    taskModel.setAssigned_id("");
                    taskModel.setAssigned_name("");
                    taskModel.setAdded_flag("0");
                    taskModel.setWo_id(wo_row_id);
                    taskModel.setTask_name(taskList.get(i));
                    taskModel.setTask_type(getString(R.string.repair));
                    taskModel.setWorkorder_note("");
                    taskModel.setTask_status("1");
                    taskModel.setAdded_date(shared.getDateTime());
                    taskModel.setAdded_by(shared.getUserID());
                    taskDB.insertSchedule(taskModel);
                }
                if (taskFragment != null) {
                    taskFragment.setTaskDetail();
                }
            }
        } else {
            createIndex();
        }
        // Rewrites the cost fields from the child rows now stored under wo_row_id, including the
        // tasks just moved or inserted.
        calculateTotalCost("1");
    }

    /**
     * Shows a provisional number: the start number plus the local order count plus one. Start
     * "1000" with 4 stored orders gives "WO1005".
     */
    private void createIndex() {
        WorkOrderDB dataSource = new WorkOrderDB(this);
        int indexCount = dataSource.getMaintenanceCount();
        SharedValue sharedValue = new SharedValue(this);
        String prefix = sharedValue.getValue("wo_prefix", "WO");
        String start_no = sharedValue.getValue("wo_start_no", "1000");

        try {
            int currentNumber = Integer.parseInt(start_no) + indexCount + 1;
            view_wo_number.setText(prefix + currentNumber);
        } catch (Exception e) {
        }

        NetworkCheck networkCheck = new NetworkCheck(this);
        // Online, getIndex may later replace the number with one derived from the server count.
        // Offline, "-" and the offline label are appended, and createWorkOrder saves that suffixed
        // text when it does not refresh the number.
        if (networkCheck.isNetworkAvailable()) {
            getIndex();
        } else {
            String wo = view_wo_number.getText().toString() + "-" + getString(R.string.offline);
            view_wo_number.setText(wo);
        }
    }

    /**
     * Checks run in order, and the first failure shows an alert and returns: empty number, empty
     * title, no vehicle, an empty visible custom field, then no task stored under wo_row_id. Only
     * tasks already saved to the database count.
     */
    private void createWorkOrder() {
        String wo_number = view_wo_number.getText().toString();
        String wo_title = et_wo_title.getText().toString();
        String wo_type = type.getTag().toString();
        String vehicle_no = vehicle_number.getText().toString();
        String start = start_date.getTag().toString();
        String due = due_date.getTag().toString();
        String note = et_wo_memo.getText().toString();
        String est_cost = estimated_cost.getText().toString();
        String est_time = estimated_time.getText().toString();

        String parts_cost = cost1.getText().toString();
        String labor_cost = cost2.getText().toString();
        String additional_cost = cost3.getText().toString();
        String tax_value = cost4.getText().toString();
        String tax = cost5.getText().toString();
        String total_cost = cost6.getText().toString();

        // The checked toggle's tag supplies the saved priority string.
        int selectedId = priority_btn.getCheckedButtonId();
        MaterialButton radioButton = priority_btn.findViewById(selectedId);

        if (wo_number.isEmpty()) {
            String msg = getString(R.string.somthing_went_wrong);
            alertDialog(msg);
            return;
        } else if (wo_title.isEmpty()) {
            String msg = getString(R.string.title_required);
            alertDialog(msg);
            return;
        } else if (vehicle_no.isEmpty()) {
            String msg = getString(R.string.please_select_vehicle);
            alertDialog(msg);
            return;
        } else {
            if (!customFieldValidation()) {
                return;
            }

            TaskDB taskDB = new TaskDB(this);
            List<HVI_WO_Task> taskList = taskDB.getTaskWOList(wo_row_id);
            Log.i("avd11", "" + wo_row_id);
            Log.i("avd12", "" + taskList.size());
            if (taskList.size() < 1) {
                String msg = getString(R.string.create_at_least_one_task);
                alertDialog(msg);
                return;
            }
        }

        LaborDB laborDB = new LaborDB(this);
        List<HVI_WO_Labor> laborList = laborDB.getLaborWOList(wo_row_id);
        // Total time is the integer sum of the non-blank labor times: "30", "" and "45" give 75.
        // Text that is not an integer throws NumberFormatException.
        int totalTime = 0;
        for (int i = 0; i < laborList.size(); i++) {
            String labor_time = laborList.get(i).getLabor_time();
            if (labor_time != null && !labor_time.equals("")) {
                int time = Integer.parseInt(labor_time);
                totalTime += time;
            }
        }
        // Chips are joined back with "^" in display order, with dates kept parallel. Chips R1/d1
        // and R2/d2 give "R1^R2" and "d1^d2".
        String link_inspection = "";
        String link_inspection_date = "";
        for (int i = 0; i < link_inspection_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_inspection_chips.getChildAt(i);
            String inspection_no = chip.getText().toString();
            String inspection_date = chip.getTag().toString();
            if (link_inspection.equals("")) {
                link_inspection = inspection_no;
                link_inspection_date = inspection_date;
            } else {
                link_inspection = link_inspection + "^" + inspection_no;
                link_inspection_date = link_inspection_date + "^" + inspection_date;
            }
        }

        String link_workorder = "";
        for (int i = 0; i < link_wo_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_wo_chips.getChildAt(i);
            String wo_no = chip.getText().toString();
            if (link_workorder.equals("")) {
                link_workorder = wo_no;
            } else {
                link_workorder = link_workorder + "^" + wo_no;
            }
        }
        // Starts at "1"; saveWorkOrder overwrites it per source. The assignment emails below read
        // this value when they are sent.
        String status = "1";
        VehicleDB vehicleDB = new VehicleDB(this);
        HVI_VehiclesInv hviVehiclesInv = vehicleDB.getVehicleDataModelByNumber(vehicle_no);
        HVI_Workorder hviWorkorder = new HVI_Workorder();
        hviWorkorder.setmId(wo_row_id);
        hviWorkorder.setMaster_email(userEmail);
        hviWorkorder.setWo_number(wo_number);
        hviWorkorder.setWo_title(wo_title);
        hviWorkorder.setWo_status(status);
        hviWorkorder.setWo_priority(radioButton.getTag() + "");
        hviWorkorder.setWo_type(wo_type);
        hviWorkorder.setWo_memo(note);
        hviWorkorder.setLink_inspection(link_inspection);
        hviWorkorder.setLink_inspection_date(link_inspection_date);
        hviWorkorder.setLink_workorder(link_workorder);
        hviWorkorder.setStart_date(start);
        hviWorkorder.setDue_date(due);
        hviWorkorder.setEstimated_cost(est_cost);
        hviWorkorder.setEstimated_time(est_time);
        hviWorkorder.setTotal_time(totalTime + "");

        // New orders from this screen are stored as approved, with no approval request.
        hviWorkorder.setApproval_request("0");
        hviWorkorder.setApproved("1");

        hviWorkorder.setVehicle_number(vehicle_no);
        // Name and model come from the vehicle row matched by the displayed number.
        hviWorkorder.setVehicle_name(hviVehiclesInv.getVehicleName());
        hviWorkorder.setVehicle_model(hviVehiclesInv.getVehicleModal());
        hviWorkorder.setTotal_parts_cost(parts_cost);
        hviWorkorder.setTotal_labor_cost(labor_cost);
        hviWorkorder.setAdditional_cost(additional_cost);
        hviWorkorder.setTax_value(tax_value);
        hviWorkorder.setTax(tax);
        hviWorkorder.setTotal_wo_cost(total_cost);

        hviWorkorder.setCreated_date(shared.getDateTime());
        hviWorkorder.setCreated_by(shared.getUserID());
        hviWorkorder.setArchive("0");
        hviWorkorder.setSource("2");
        hviWorkorder.setApp_version(getString(R.string.app_version));

        // Hidden custom fields are left unset on the new model.
        if (til_custom1.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom1(et_custom1.getText().toString() + "");
        }
        if (til_custom2.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom2(et_custom2.getText().toString() + "");
        }
        if (til_custom3.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom3(et_custom3.getText().toString() + "");
        }
        if (til_custom4.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom4(et_custom4.getText().toString() + "");
        }
        if (til_custom5.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom5(et_custom5.getText().toString() + "");
        }

        String assigned_id = "", assigned_name = "";
        // Each chip adds to the joined id and name lists and sends that user's notifications right
        // away, before the order is saved, using the number the model holds now. Email goes only
        // when the team record has a notification address; the app notification goes whenever the
        // user is found.
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);
            if (assigned_id.equals("")) {
                assigned_id = chip.getTag().toString();
                assigned_name = chip.getText().toString();
            } else {
                assigned_id += "^" + chip.getTag().toString();
                assigned_name += "^" + chip.getText().toString();
            }

            TeamDB teamDB = new TeamDB(this);
            List<HVI_AccessControl> teamList = teamDB.getTeamByUserID(chip.getTag().toString());
            if (teamList.size() > 0) {
                if (teamList.get(0).getNotification_email() != null) {
                    sendMailAssignWO(teamList.get(0).getNotification_email(), hviWorkorder);
                }
                sendAppNotificationAssigned(chip.getTag().toString(), hviWorkorder);
            }
        }
        hviWorkorder.setAssigned_id(assigned_id);
        hviWorkorder.setAssigned_name(assigned_name);
        NetworkCheck networkCheck = new NetworkCheck(this);
        // On a fast connection, getIndexCurrent fetches the server count first, and the order is
        // saved with PDF flag 2. Otherwise the number on screen is saved at once with flag 1.
        if (networkCheck.isConnectedFast()) {
            progress_dialog.show();
            getIndexCurrent(hviWorkorder);
        } else {
            progress_dialog.show();
            saveWorkOrder(hviWorkorder, 1);
        }
    }

    /**
     * Inserts a status history row where only the status code is set here.
     */
    private void setWoStatus(String status) {
        WoStatusDB woStatusDB = new WoStatusDB(this);
        HVI_WO_Status hviWoStatus = new HVI_WO_Status();
        hviWoStatus.setWo_status(status + "");
        woStatusDB.insertStatus(hviWoStatus);
    }

    /**
     * Appends this order's number to each linked inspection's workorder list: "WO1001" plus
     * "WO1005" becomes "WO1001^WO1005", and a null list becomes just the number. The only caller
     * is saveWorkOrder, so updates do not re-link.
     */
    private void setLinkInspection(HVI_Workorder hviWorkorder) {
        String link_inspection = hviWorkorder.getLink_inspection();
        if (link_inspection != null && !link_inspection.equals("")) {
            String[] reportNos = link_inspection.split("\\^");
            for (String repNo : reportNos) {
                InspectionDB inspectionDB = new InspectionDB(this);
                HVI_Dashboard inspectionModel = inspectionDB.getInspectionModelByNumber(repNo);
                inspectionModel.setAction_source("2");
                if (inspectionModel.getWorkorder() != null) {
                    inspectionModel.setWorkorder(inspectionModel.getWorkorder() + "^" + hviWorkorder.getWo_number());
                } else {
                    inspectionModel.setWorkorder(hviWorkorder.getWo_number() + "");
                }
                InspectionDB inspection = new InspectionDB(this);
                inspection.update(inspectionModel);
            }
        }
    }

    /**
     * Checks the title, the visible custom fields and at least one stored task. Number and vehicle
     * are not checked, because edit mode fixes both.
     */
    private void updateWorkOrder() {
        String wo_number = view_wo_number.getText().toString();
        String wo_title = et_wo_title.getText().toString();
        String wo_type = type.getTag().toString();
        String vehicle_no = vehicle_number.getText().toString();
        String start = start_date.getTag().toString();
        String due = due_date.getTag().toString();
        String note = et_wo_memo.getText().toString();
        String est_cost = estimated_cost.getText().toString();
        String est_time = estimated_time.getText().toString();

        String parts_cost = cost1.getText().toString();
        String labor_cost = cost2.getText().toString();
        String additional_cost = cost3.getText().toString();
        String tax_value = cost4.getText().toString();
        String tax = cost5.getText().toString();
        String total_cost = cost6.getText().toString();

        int selectedId = priority_btn.getCheckedButtonId();
        MaterialButton radioButton = priority_btn.findViewById(selectedId);

        if (wo_title.isEmpty()) {
            String msg = getString(R.string.title_required);
            alertDialog(msg);
            return;
        } else {
            if (!customFieldValidation()) {
                return;
            }

            TaskDB taskDB = new TaskDB(this);
            List<HVI_WO_Task> taskList = taskDB.getTaskWOList(wo_row_id);
            if (taskList.size() < 1) {
                String msg = getString(R.string.create_at_least_one_task);
                alertDialog(msg);
                return;
            }
        }

        LaborDB laborDB = new LaborDB(this);
        List<HVI_WO_Labor> laborList = laborDB.getLaborWOList(wo_row_id);
        int totalTime = 0;
        for (int i = 0; i < laborList.size(); i++) {
            String labor_time = laborList.get(i).getLabor_time();
            if (labor_time != null && !labor_time.equals("")) {
                int time = Integer.parseInt(labor_time);
                totalTime += time;
            }
        }
        String link_inspection = "";
        String link_inspection_date = "";
        for (int i = 0; i < link_inspection_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_inspection_chips.getChildAt(i);
            String inspection_no = chip.getText().toString();
            String inspection_date = chip.getTag().toString();
            if (link_inspection.equals("")) {
                link_inspection = inspection_no;
                link_inspection_date = inspection_date;
            } else {
                link_inspection = link_inspection + "^" + inspection_no;
                link_inspection_date = link_inspection_date + "^" + inspection_date;
            }
        }
        String link_workorder = "";
        for (int i = 0; i < link_wo_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_wo_chips.getChildAt(i);
            String wo_no = chip.getText().toString();
            if (link_workorder.equals("")) {
                link_workorder = wo_no;
            } else {
                link_workorder = link_workorder + "^" + wo_no;
            }
        }

        WorkOrderDB woDB = new WorkOrderDB(this);
        // Starts from the stored model, so fields this method leaves alone (status, creation data,
        // approval, archive, schedule link) keep their saved values.
        HVI_Workorder hviWorkorder = woDB.getWoModelByID(wo_row_id);
        hviWorkorder.setmId(wo_row_id);
        hviWorkorder.setMaster_email(userEmail);
        hviWorkorder.setWo_number(wo_number);
        hviWorkorder.setWo_title(wo_title);
        hviWorkorder.setWo_priority(radioButton.getTag() + "");
        hviWorkorder.setWo_type(wo_type);
        hviWorkorder.setWo_memo(note);
        hviWorkorder.setLink_inspection(link_inspection);
        hviWorkorder.setLink_inspection_date(link_inspection_date);
        hviWorkorder.setLink_workorder(link_workorder);
        hviWorkorder.setStart_date(start);
        hviWorkorder.setDue_date(due);
        hviWorkorder.setEstimated_cost(est_cost);
        hviWorkorder.setEstimated_time(est_time);
        hviWorkorder.setTotal_time(totalTime + "");

        hviWorkorder.setTotal_parts_cost(parts_cost);
        hviWorkorder.setTotal_labor_cost(labor_cost);
        hviWorkorder.setAdditional_cost(additional_cost);
        hviWorkorder.setTax_value(tax_value);
        hviWorkorder.setTax(tax);
        hviWorkorder.setTotal_wo_cost(total_cost);

        hviWorkorder.setUpdated_date(shared.getDateTime());
        hviWorkorder.setUpdated_by(shared.getUserID());

        if (til_custom1.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom1(et_custom1.getText().toString() + "");
        }
        if (til_custom2.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom2(et_custom2.getText().toString() + "");
        }
        if (til_custom3.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom3(et_custom3.getText().toString() + "");
        }
        if (til_custom4.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom4(et_custom4.getText().toString() + "");
        }
        if (til_custom5.getVisibility() == View.VISIBLE) {
            hviWorkorder.setCustom5(et_custom5.getText().toString() + "");
        }

        // Previous assignee ids. Only chips whose tag is not in this list count as new and are
        // notified. Old "a^b" with chips a and c notifies only c; a null old list notifies
        // everyone.
        String[] assigned_id_str = new String[0];
        String assigned_id_str_old = hviWorkorder.getAssigned_id();
        if (assigned_id_str_old != null) {
            assigned_id_str = assigned_id_str_old.split("\\^");
        }

        String assigned_id = "", assigned_name = "";
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);
            if (assigned_id.equals("")) {
                assigned_id = chip.getTag().toString();
                assigned_name = chip.getText().toString();
            } else {
                assigned_id += "^" + chip.getTag().toString();
                assigned_name += "^" + chip.getText().toString();
            }

            if (!Arrays.asList(assigned_id_str).contains(chip.getTag().toString())) {
                TeamDB teamDB = new TeamDB(this);
                List<HVI_AccessControl> teamList = teamDB.getTeamByUserID(chip.getTag().toString());
                if (teamList.size() > 0) {
                    if (teamList.get(0).getNotification_email() != null) {
                        sendMailAssignWO(teamList.get(0).getNotification_email(), hviWorkorder);
                    }
                    sendAppNotificationAssigned(chip.getTag().toString(), hviWorkorder);
                }
            }
        }
        hviWorkorder.setAssigned_id(assigned_id);
        hviWorkorder.setAssigned_name(assigned_name);
        // Edit mode never refreshes the number. It passes action "update", with PDF flag 2 on a
        // fast connection and 1 otherwise.
        progress_dialog.show();
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isConnectedFast()) {
            reportGenerate(hviWorkorder, 2, "update");
        } else {
            reportGenerate(hviWorkorder, 1, "update");
        }
    }

    /**
     * Lists this vehicle's inspections, minus any whose report number is already a chip, newest
     * first, with live search. A tap adds one chip and closes the dialog.
     */
    private void linkInspectionDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.spinerTitle);

        InspectionDB inspectionDB = new InspectionDB(this);
        List<HVI_Dashboard> tmpList = inspectionDB.getInspectionListVehicle(wo_vehicle_number);
        List<String> inspectionIds = new ArrayList<>();
        for (int i = 0; i < link_inspection_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_inspection_chips.getChildAt(i);
            inspectionIds.add(chip.getText().toString());
        }
        List<HVI_Dashboard> list = new ArrayList<>();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!inspectionIds.contains(tmpList.get(i).getReport_no())) {
                list.add(tmpList.get(i));
            }
        }
        // Comparing the second argument's date to the first's gives descending order under
        // "dd-MMM-yyyy hh:mm a". If either date fails to parse, a reversed plain string comparison
        // is used instead.
        Collections.sort(list, new Comparator<HVI_Dashboard>() {
            @Override
            public int compare(HVI_Dashboard new_order, HVI_Dashboard old_order) {
                String new_date = new_order.getInspection_date();
                String old_date = old_order.getInspection_date();

                try {
                    String sourceFormat = "dd-MMM-yyyy hh:mm a";
                    SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat, Locale.ENGLISH);
                    Date date_new = sdf.parse(new_date);
                    Date date_old = sdf.parse(old_date);
                    return date_old.compareTo(date_new);
                } catch (Exception e) {
                    return old_date.compareTo(new_date);
                }
            }
        });

        InspectionAdapter adapter = new InspectionAdapter(this, list, 2);
        title.setText(R.string.select_inspection);
        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText searchEditText = dialogView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shorter text, meaning a deletion, resets the adapter's data before filtering.
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Keeps the soft keyboard hidden once the picker closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        // The dialog is built before the click listener is attached so the listener can dismiss
        // it.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        adapter.setClickListener(new InspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Chip chip = new Chip(CreateWorkOrder.this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        link_inspection_chips.removeView(chip);
                    }
                });
                chip.setText(adapter.getItem(position).getReport_no());
                // The date tag is what createWorkOrder later joins into link_inspection_date.
                chip.setTag(adapter.getItem(position).getInspection_date());
                link_inspection_chips.addView(chip);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same pattern as the inspection picker, but for this vehicle's work orders: already-linked
     * order numbers are excluded and the list is sorted newest first by created date.
     */
    private void linkWorkorderDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.spinerTitle);

        WorkOrderDB woDB = new WorkOrderDB(this);
        List<HVI_Workorder> tmpList = woDB.getWorkorderListVehicle(wo_vehicle_number);
        List<String> woIds = new ArrayList<>();
        for (int i = 0; i < link_wo_chips.getChildCount(); i++) {
            Chip chip = (Chip) link_wo_chips.getChildAt(i);
            woIds.add(chip.getText().toString());
        }
        List<HVI_Workorder> list = new ArrayList<>();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!woIds.contains(tmpList.get(i).getWo_number())) {
                list.add(tmpList.get(i));
            }
        }
        Collections.sort(list, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder new_order, HVI_Workorder old_order) {
                String new_date = new_order.getCreated_date();
                String old_date = old_order.getCreated_date();

                try {
                    String sourceFormat = "dd-MMM-yyyy hh:mm a";
                    SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat, Locale.ENGLISH);
                    Date date_new = sdf.parse(new_date);
                    Date date_old = sdf.parse(old_date);
                    return date_old.compareTo(date_new);
                } catch (ParseException e) {
                    return old_date.compareTo(new_date);
                }
            }
        });

        WorkorderAdapter adapter = new WorkorderAdapter(this, list, 2);
        title.setText(R.string.select_workorder);
        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText searchEditText = dialogView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();

        adapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Chip chip = new Chip(CreateWorkOrder.this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        link_wo_chips.removeView(chip);
                    }
                });
                chip.setText(adapter.getItem(position).getWo_number());
                // Work order chips carry no tag; only their text is saved.
                link_wo_chips.addView(chip);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Team members whose email is already an assigned chip's tag are left out. On Save, each
     * selected member becomes a chip with the name as text and the email as tag, and the dialog
     * window resizes for the keyboard.
     */
    private void teamSelectDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertDialogBuilder.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.spinerTitle);

        TeamDB teamDB = new TeamDB(this);
        List<HVI_AccessControl> tmpList = teamDB.getTeamList();
        List<String> usersIds = new ArrayList<>();
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);
            usersIds.add(chip.getTag().toString());
        }
        List<HVI_AccessControl> list = new ArrayList<>();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!usersIds.contains(tmpList.get(i).getEmailid())) {
                list.add(tmpList.get(i));
            }
        }

        TeamAdapter adapter = new TeamAdapter(this, list, "multi");
        title.setText(R.string.assign_to);
        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText searchEditText = dialogView.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (adapter.getSelected().size() > 0) {
                    for (int i = 0; i < adapter.getSelected().size(); i++) {
                        Chip chip = new Chip(CreateWorkOrder.this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                assigned_chips.removeView(chip);
                            }
                        });
                        chip.setText(adapter.getSelected().get(i).getName());
                        chip.setTag(adapter.getSelected().get(i).getEmailid());
                        assigned_chips.addView(chip);
                    }
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
    }

    /**
     * Options come from the wo_type string array. The pick sets both text and tag, and the save
     * methods read the tag.
     */
    private void setWoTypeDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        String[] items = getResources().getStringArray(R.array.wo_type);
        final ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, items);
        alertDialogBuilder
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        type.setText(adapter.getItem(which) + "");
                        type.setTag(adapter.getItem(which) + "");
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Asks the server for the current count by email, then always ends in saveWorkOrder with PDF
     * flag 2. With start "1000" and a reply of "workorder":"7", the number becomes "WO1008" and
     * updateIndex(8) is sent. Any failure keeps the number already on the model.
     */
    private void getIndexCurrent(HVI_Workorder item) {
        SharedValue sharedValue = new SharedValue(this);
        final String prefix = sharedValue.getValue("wo_prefix", "WO");
        final String start_no = sharedValue.getValue("wo_start_no", "1000");
        final String email = sharedValue.getValue("userEmail", null);
        final String server_url = "https://workorder-api.example/hvimv01.asmx/gethviindex";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An unparseable response leaves arr null, which falls through to saving with the
                // existing number.
                JSONArray arr = null;
                try {
                    arr = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (arr != null && arr.length() > 0) {
                        JSONObject obj = arr.getJSONObject(0);
                        int maintenance = Integer.parseInt(obj.getString("workorder"));
                        int baseNumber = Integer.parseInt(start_no);
                        int currentNumber = baseNumber + maintenance + 1;
                        String woNumber = prefix + currentNumber;

                        item.setWo_number(woNumber);
                        // The index update is not awaited; saving continues whatever that request
                        // returns.
                        updateIndex((maintenance + 1), email);
                        saveWorkOrder(item, 2);
                    } else {
                        saveWorkOrder(item, 2);
                    }
                } catch (JSONException | NumberFormatException e) {
                    saveWorkOrder(item, 2);
                }
            }
        }, new Response.ErrorListener() {
            // On a network error the work order is saved under the number already shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                saveWorkOrder(item, 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("email", email);
                return data;
            }
        };
        // Ten-second socket timeout with Volley's default retry count and backoff multiplier.
        // Every request in this class uses the same policy.
        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = VolleyService.queue(CreateWorkOrder.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Links the inspections, writes the status for the order's source and saves it under the
     * number it holds: the server's, or the one already shown when the count could not be read or
     * the device is offline. Status codes by source: "9" for inspection, "11" for schedule, "1"
     * otherwise; only the schedule and default paths write a status row through setWoStatus.
     */
    private void saveWorkOrder(HVI_Workorder item, int pdf) {
        setLinkInspection(item);
        if ("inspection".equals(source)) {
            item.setWo_status("9");
            InspectionDB inspectionDB = new InspectionDB(this);
            // The inspection path writes its own status row through insertInspectionStatus, dated
            // and attributed with the inspection's date and inspector.
            HVI_Dashboard dashboard = inspectionDB.getUpload(inspection_id);
            HVI_WO_Status woStatus = new HVI_WO_Status();
            woStatus.setChanged_date(dashboard.getInspection_date());
            woStatus.setChanged_by(dashboard.getInspector());
            WoStatusDB woStatusDB = new WoStatusDB(this);
            woStatusDB.insertInspectionStatus(woStatus);
        } else if ("schedule".equals(source)) {
            ScheduleDB scheduleDB = new ScheduleDB(this);
            HVI_Schedule hviSchedule = scheduleDB.getScheduleModelByID(schedule_row_id);
            // The schedule records this order's id and its number, read after any server refresh.
            hviSchedule.setWorkorder_id(wo_row_id);
            hviSchedule.setWorkorder_number(item.getWo_number());
            scheduleDB.update(hviSchedule);

            item.setLink_schedule(schedule_row_id);
            item.setWo_status("11");
            setWoStatus(item.getWo_status());
        } else {
            item.setWo_status("1");
            setWoStatus(item.getWo_status());
        }
        reportGenerate(item, pdf, "insert");
    }

    /**
     * Runs the WorkOrderPDF constructor on a new thread, off the UI thread, passing the model,
     * action and PDF flag unchanged. The progress dialog is dismissed once the constructor
     * returns.
     */
    private void reportGenerate(HVI_Workorder item, int pdf, String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WorkOrderPDF workOrderPDF = new WorkOrderPDF(CreateWorkOrder.this, item, action, pdf);
                progress_dialog.dismiss();
            }
        }).start();
    }

    /**
     * Posts the new count for this email. The response and any error are ignored.
     */
    private void updateIndex(int maintenance, final String email) {
        final String server_url = "https://workorder-api.example/hvimv01.asmx/updateworkorderindex";
        final String workorder_number = maintenance + "";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url, new Response.Listener<String>() {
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
                Map<String, String> data = new HashMap<String, String>();
                data.put("email", email);
                data.put("workorder", workorder_number);
                return data;
            }
        };
        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = VolleyService.queue(CreateWorkOrder.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Sums the stored parts totals, labor costs and additional costs for wo_row_id, then adds tax.
     * The float locals shadow the EditText fields, so the this. prefix reaches the views. The
     * local cost5 is the grand total and goes into cost6; the rate field cost5 is not written
     * here.
     */
    public void calculateTotalCost(String status) {
        WoPartsDB woPartsDB = new WoPartsDB(this);
        List<HVI_WO_Parts> partsList = woPartsDB.getPartsWOList(wo_row_id);
        float cost1 = 0, cost2 = 0, cost3 = 0, cost4 = 0, cost5 = 0;
        for (int i = 0; i < partsList.size(); i++) {
            // Every parts total must parse as a float; unlike labor, blank values are not skipped.
            float total_cost = Float.parseFloat(partsList.get(i).getTotal_cost());
            cost1 = cost1 + total_cost;
        }
        LaborDB laborDB = new LaborDB(this);
        List<HVI_WO_Labor> laborList = laborDB.getLaborWOList(wo_row_id);
        int totalTime = 0;
        for (int i = 0; i < laborList.size(); i++) {
            String labor_time = laborList.get(i).getLabor_time();
            String labor_cost = laborList.get(i).getLabor_cost();
            if (labor_cost != null && !labor_cost.equals("")) {
                float cost = Float.parseFloat(labor_cost);
                cost2 = cost2 + cost;
            }
            if (labor_time != null && !labor_time.equals("")) {
                int time = Integer.parseInt(labor_time);
                totalTime += time;
            }
        }
        AdditionalCostDB additionalCostDB = new AdditionalCostDB(this);
        List<HVI_WO_AdditionalCost> costList = additionalCostDB.getAdditionalCostList(wo_row_id);
        for (int i = 0; i < costList.size(); i++) {
            float other_cost = Float.parseFloat(costList.get(i).getCost());
            cost3 = cost3 + other_cost;
        }
        SettingDB settingDB = new SettingDB(this);
        List<HVI_Settings> settingsList = settingDB.getSettings();
        // Tax applies only to categories flagged "1". Parts 100, labor 50, other 20 and rate "10",
        // taxed on parts and labor, give taxable 150, tax 15.00 and total 185.00. With no settings
        // row the tax stays 0 and the total is 0.
        if (settingsList.size() > 0) {
            String tax = "0";
            if (settingsList.get(0).getTax() != null) {
                tax = settingsList.get(0).getTax();
            }
            float sum = 0;
            if (settingsList.get(0).getTax_on_parts() != null && settingsList.get(0).getTax_on_parts().equals("1")) {
                sum += cost1;
            }
            if (settingsList.get(0).getTax_on_labor() != null && settingsList.get(0).getTax_on_labor().equals("1")) {
                sum += cost2;
            }
            if (settingsList.get(0).getTax_on_other() != null && settingsList.get(0).getTax_on_other().equals("1")) {
                sum += cost3;
            }
            cost4 = sum * Float.parseFloat(tax) / 100;
            cost5 = cost1 + cost2 + cost3 + cost4;
        } else {
            cost5 = 0;
        }

        // Formatting with the English locale keeps "." as the decimal separator whatever the
        // device locale, so Float-style text is written to the fields.
        this.cost1.setText("" + String.format(Locale.ENGLISH, "%.2f", cost1));
        this.cost2.setText("" + String.format(Locale.ENGLISH, "%.2f", cost2));
        this.cost3.setText("" + String.format(Locale.ENGLISH, "%.2f", cost3));
        this.cost4.setText(String.format(Locale.ENGLISH, "%.2f", cost4));
        this.cost6.setText(String.format(Locale.ENGLISH, "%.2f", cost5));
    }

    /**
     * Looks up the status and priority labels by using the model's numeric codes as array indexes;
     * status "1" selects wo_status[1]. The indexes are computed when this is called, before the
     * request is queued.
     */
    private void sendMailAssignWO(String notification_email, HVI_Workorder item) {
        String[] wo_status = getResources().getStringArray(R.array.wo_status);
        String[] priority = getResources().getStringArray(R.array.priority);
        int stat = Integer.parseInt(item.getWo_status());
        int prio = Integer.parseInt(item.getWo_priority());

        final String server_url = "https://notify.example/notification/wo_assign_alert.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url, new Response.Listener<String>() {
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
                Map<String, String> data = new HashMap<String, String>();
                data.put("email", notification_email);
                data.put("wo_number", item.getWo_number());
                data.put("vehicle", item.getVehicle_number());
                data.put("name", item.getVehicle_name());
                data.put("status", wo_status[stat]);
                data.put("priority", priority[prio]);
                return data;
            }
        };
        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = VolleyService.queue(CreateWorkOrder.this);
        requestQueue.add(stringRequest);
    }

    private void sendAppNotificationAssigned(String assignId, HVI_Workorder hviWorkorder) {
        final String master_email = userEmail.replaceAll("[\\@.]", "");
        final String replacedAssign = assignId.replaceAll("[\\@.]", "");

        final String server_url = "https://notify.example/firebase/send_hvi_notification.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url, new Response.Listener<String>() {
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
                Map<String, String> data = new HashMap<String, String>();
                data.put("topic", master_email + replacedAssign);
                data.put("area", "workorder_assignment");
                data.put("master_email", userEmail);
                data.put("assign", assignId);
                data.put("wo_number", hviWorkorder.getWo_number());
                data.put("vehicle_number", hviWorkorder.getVehicle_number());
                data.put("report_number", "");
                data.put("wo_status", "");
                data.put("title", "");
                data.put("message", "");
                return data;
            }
        };
        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = VolleyService.queue(CreateWorkOrder.this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");
                VehicleDB vehicleDB = new VehicleDB(this);
                // The scanned text is displayed, while wo_vehicle_number takes the serial from the
                // matched vehicle row. An unknown serial, a failed scan or a cancelled scan shows
                // an alert.
                List<HVI_VehiclesInv> list = vehicleDB.getVehicleFromSerial(barcode);
                if (list.size() > 0) {
                    vehicle_number.setText(barcode);
                    wo_vehicle_number = list.get(0).getVehicleSerial();
                    vehicle_layout.setVisibility(View.VISIBLE);
                } else {
                    String msg = getString(R.string.vehicleNotFound);
                    alertDialog(msg);
                }
            } else {
                String msg = getString(R.string.barCodeFailed);
                alertDialog(msg);
            }
        }
        // Matched on the result code alone; the vehicle list's "id" extra selects the row.
        if (resultCode == 301) {
            vehicle_layout.setVisibility(View.VISIBLE);
            String vehicle_id = data.getStringExtra("id");
            VehicleDB vehicleDB = new VehicleDB(this);
            List<HVI_VehiclesInv> vehicles = vehicleDB.getVehicle(vehicle_id);
            vehicle_number.setText(vehicles.get(0).getVehicleSerial());
            wo_vehicle_number = vehicles.get(0).getVehicleSerial();
        }
        if (requestCode == 305 && resultCode == 302) {
            String userName = data.getStringExtra("name");
            // This local shadows the field and holds the picked member's email. A duplicate email
            // or a null name adds nothing.
            String userEmail = data.getStringExtra("email");
            boolean isExist = false;
            for (int i = 0; i < assigned_chips.getChildCount(); i++) {
                Chip chip = (Chip) assigned_chips.getChildAt(i);
                if (chip.getTag().toString().equals(userEmail)) {
                    isExist = true;
                }
            }
            if (isExist == false && userName != null) {
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        assigned_chips.removeView(chip);
                    }
                });
                chip.setText(userName);
                chip.setTag(userEmail);
                assigned_chips.addView(chip);
            }
        }

        if (requestCode == 111 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognizer result is appended after a space, and the cursor moves to the
            // end.
            final String search_text = result.get(0);
            String new_text = et_wo_memo.getText().toString() + " " + search_text;
            et_wo_memo.setText(new_text);
            et_wo_memo.setSelection(et_wo_memo.length());
        }
    }

    /**
     * Display-only counterpart of getIndexCurrent. It replaces the shown number with start plus
     * server count plus one, and on any failure it keeps the local number. It never advances the
     * server index.
     */
    private void getIndex() {
        SharedValue sharedValue = new SharedValue(this);
        final String prefix = sharedValue.getValue("wo_prefix", "WO");
        final String start_no = sharedValue.getValue("wo_start_no", "1000");
        final String email = userEmail;
        final String server_url = "https://workorder-api.example/hvimv01.asmx/gethviindex";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray arr = null;
                try {
                    arr = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (arr != null && arr.length() > 0) {
                        JSONObject obj = arr.getJSONObject(0);
                        int maintenance = Integer.parseInt(obj.getString("workorder"));
                        int baseNumber = Integer.parseInt(start_no);
                        int currentNumber = baseNumber + maintenance + 1;
                        view_wo_number.setText(prefix + currentNumber);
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
                Map<String, String> data = new HashMap<String, String>();
                data.put("email", email);
                return data;
            }
        };
        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = VolleyService.queue(CreateWorkOrder.this);
        requestQueue.add(stringRequest);
    }

    private void progressStuff() {
        // Non-cancelable, so only reportGenerate's dismiss closes it once shown.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.workorder_generating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Blank or whitespace-only text sets a "required" error, focuses the field and returns false.
     * Otherwise it clears the error and returns true.
     */
    private boolean validationString(String text, TextInputEditText editText, TextInputLayout layout) {
        if (text.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Same blank check as validationString; the text is not tested for being numeric.
     */
    private boolean validationNumber(String text, TextInputEditText editText, TextInputLayout layout) {
        if (text.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The picker opens on today. The chosen day is zero-padded and the month named, so day 5 with
     * month index 2 gives "05-Mar-" plus the year, which is then handed to setTime.
     */
    private void setDate(final int date) {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        android.app.DatePickerDialog mDatePicker = new android.app.DatePickerDialog(this,
                new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        String mm = theMonth(selectedmonth);
                        int day = datepicker.getDayOfMonth();
                        String dayStr = "" + day;
                        String dd = day < 10 ? "0" + dayStr : dayStr;
                        String mydate = dd + "-" + mm + "-" + datepicker.getYear();
                        setTime(mydate, date);
                    }
                }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Reads the first custom-field config row. Each flag equal to "1" shows its field with the
     * configured hint, and any other flag hides it. The container is shown when any field is
     * visible; with config present but no field visible it keeps its layout visibility, and with
     * no config it is hidden.
     */
    private void customFieldDisplay() {
        CustomFieldDB customFieldDB = new CustomFieldDB(this);
        List<HVI_CustomField> customFieldList = customFieldDB.getCustomField();
        if (customFieldList.size() > 0) {
            String custome1 = customFieldList.get(0).getWo_flag1();
            String custome2 = customFieldList.get(0).getWo_flag2();
            String custome3 = customFieldList.get(0).getWo_flag3();
            String custome4 = customFieldList.get(0).getWo_flag4();
            String custome5 = customFieldList.get(0).getWo_flag5();
            if (custome1 != null && custome1.equals("1")) {
                til_custom1.setVisibility(View.VISIBLE);
                til_custom1.setHint(customFieldList.get(0).getWo_field1());
            } else {
                til_custom1.setVisibility(View.GONE);
            }
            if (custome2 != null && custome2.equals("1")) {
                til_custom2.setVisibility(View.VISIBLE);
                til_custom2.setHint(customFieldList.get(0).getWo_field2());
            } else {
                til_custom2.setVisibility(View.GONE);
            }
            if (custome3 != null && custome3.equals("1")) {
                til_custom3.setVisibility(View.VISIBLE);
                til_custom3.setHint(customFieldList.get(0).getWo_field3());
            } else {
                til_custom3.setVisibility(View.GONE);
            }
            if (custome4 != null && custome4.equals("1")) {
                til_custom4.setVisibility(View.VISIBLE);
                til_custom4.setHint(customFieldList.get(0).getWo_field4());
            } else {
                til_custom4.setVisibility(View.GONE);
            }
            if (custome5 != null && custome5.equals("1")) {
                til_custom5.setVisibility(View.VISIBLE);
                til_custom5.setHint(customFieldList.get(0).getWo_field5());
            } else {
                til_custom5.setVisibility(View.GONE);
            }
            if (til_custom1.getVisibility() == View.VISIBLE || til_custom2.getVisibility() == View.VISIBLE || til_custom3.getVisibility() == View.VISIBLE || til_custom4.getVisibility() == View.VISIBLE || til_custom5.getVisibility() == View.VISIBLE) {
                custom_field.setVisibility(View.VISIBLE);
            }
        } else {
            custom_field.setVisibility(View.GONE);
        }
    }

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

    private void scanBarCode() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    /**
     * Stops at the first visible empty field, so only that one gets an error. true means every
     * visible custom field has text.
     */
    private boolean customFieldValidation() {
        if (til_custom1.getVisibility() == View.VISIBLE) {
            if (validate(til_custom1, et_custom1)) {
                return false;
            }
        }
        if (til_custom2.getVisibility() == View.VISIBLE) {
            if (validate(til_custom2, et_custom2)) {
                return false;
            }
        }
        if (til_custom3.getVisibility() == View.VISIBLE) {
            if (validate(til_custom3, et_custom3)) {
                return false;
            }
        }
        if (til_custom4.getVisibility() == View.VISIBLE) {
            if (validate(til_custom4, et_custom4)) {
                return false;
            }
        }
        if (til_custom5.getVisibility() == View.VISIBLE) {
            return !validate(til_custom5, et_custom5);
        }
        return true;
    }

    /**
     * Returns true when the field is blank, the reverse of validationString's sense, and marks the
     * error and focus.
     */
    private boolean validate(TextInputLayout inputLayout, EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Converts to 12-hour form: hour 0 gives "12:mm AM", 12 gives "12:mm PM", and 13:05 gives
     * "01:05 PM". Text and tag both get "dd-MMM-yyyy hh:mm a", and the tag is what gets saved.
     */
    private void setTime(final String mDate, final int date) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                boolean isPM = (selectedHour >= 12);
                String time = String.format("%02d:%02d %s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "PM" : "AM");
                if (date == 1) {
                    start_date.setText(mDate + " " + time);
                    start_date.setTag(mDate + " " + time);
                } else if (date == 2) {
                    due_date.setText(mDate + " " + time);
                    due_date.setTag(mDate + " " + time);
                }
            }
        }, hour, minute, false);
        mTimePicker.show();
    }

    /**
     * Takes the zero-based month that DatePicker supplies: 0 gives "Jan" and 11 gives "Dec".
     * Values outside 0 to 11 throw.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Free-form recognition in the device's default language. When no recognizer activity exists,
     * a toast replaces the launch.
     */
    private void startSpeechToText(int speech_code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, speech_code);
        } catch (ActivityNotFoundException tim) {
            Toast.makeText(this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Broadcasts a media scan for the file, then reads its EXIF orientation to pick a rotation
     * angle. It returns a 1/8-scale decode of the file rotated by that angle.
     */
    public Bitmap RotateBitmapImage(Uri photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoPath);
        this.sendBroadcast(mediaScanIntent);
        String mCurrentPhotoPath = photoPath.getPath();
        int orientation = 0;
        Bitmap rotatedBitmap = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(mCurrentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the ExifInterface constructor threw above, exif is still null here and the
        // orientation counts as normal.
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // Standard EXIF orientation codes 6, 3 and 8 become 90, 180 and 270 degrees. Any other
        // code, or a missing tag, leaves the angle at 0.
        int or = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        if (or == 6) {
            or = 90;
            Log.i("orData", or + "");
            orientation = or;
        }
        if (or == 3) {
            or = 180;
            Log.i("orData", or + "");
            orientation = or;
        }
        if (or == 8) {
            or = 270;
            Log.i("orData", or + "");
            orientation = or;
        }
        Uri mCapturedImageURI = Uri.parse(mCurrentPhotoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 8 decodes each dimension at one eighth: a 4000×3000 photo gives 500×375.
        options.inSampleSize = 8;
        Bitmap bm = BitmapFactory.decodeFile(mCapturedImageURI.getPath(), options);
        rotatedBitmap = rotateImage(bm, orientation);
        return rotatedBitmap;
    }

    /**
     * Builds a new bitmap turned by angle degrees with filtering; 90 degrees turns 500×375 into
     * 375×500.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Measures the view's natural height, starts it at 1 pixel and grows it linearly over 600 ms.
     * With a target of 400, the height is 100 at time 0.25. At the end it switches to WRAP_CONTENT
     * so later content changes still resize it.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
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
     * Shrinks from the current measured height toward 0 over 600 ms and sets GONE on the final
     * frame. The height parameter keeps the last partial value until expand resets it.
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
     * Supplies the six pages matching the tab labels. Page 0 is kept in taskFragment so
     * initWorkorder can ask it to reload tasks.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                taskFragment = new TaskFragment();
                return taskFragment;
            } else if (position == 1) {
                return new PartsFragment("1");
            } else if (position == 2) {
                return new LaborFragment("1");
            } else if (position == 3) {
                return new AdditionalCostFragment("1");
            } else if (position == 4) {
                return new RemarkFragment();
            } else if (position == 5) {
                return new AttachmentFragment();
            }
            // Fallback for a position outside 0 to 5, which getItemCount keeps ViewPager2 from
            // requesting.
            return new TaskFragment();
        }

        @Override
        public int getItemCount() {
            return 6;
        }
    }
}
