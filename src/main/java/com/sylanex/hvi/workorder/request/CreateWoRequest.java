/*
 * Runs a single screen that creates, edits, approves or shows a work-order request, with the mode
 * taken from the "source" intent extra ("update", "approve", "view", or anything else for a new
 * request). State is shared with other code through the static CreateWorkOrder.wo_row_id and
 * CreateWorkOrder.wo_vehicle_number. onCreate sets them first, and initSetData replaces them when
 * an existing order is loaded. A new request is checked field by field, built into an
 * HVI_Workorder, numbered from a server counter when a fast connection exists, and then handed to
 * RequestPDF on a background thread. Approval and rejection write the stored order straight
 * through WorkOrderDB instead. Vehicle picking, barcode scans and speech input come back through
 * onActivityResult and fill the form.
 */
package com.sylanex.hvi.workorder.request;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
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
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoStatusDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.wo_model.HVI_WO_Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateWoRequest extends BaseActivity {
    LinearLayout assigned_select,select_vehicle,select_type;
    TextView bar_title,type,vehicle_number,view_wo_number,insert_btn,cancel;
    ImageView bar_code;
    TextInputEditText et_wo_title, et_wo_memo;
    TextInputLayout til2;
    ProgressDialog progress_dialog;
    SharedValue shared;
    ChipGroup assigned_chips;
    MaterialButton priority1,priority2,priority3,priority4;
    MaterialButtonToggleGroup priority_btn;
    /**
     * source defaults to "insert" but onCreate overwrites it with the intent extra, which may be
     * null; every mode check tests for null first, so a missing extra falls through to the
     * new-request path. userEmail is null when the "userEmail" key has never been stored.
     */
    String source = "insert",userEmail;
    LinearLayout vehicle_layout;
    //  wo first tab task
    RequestTaskFragment taskFragment;

    /**
     * Filled by initSetData from WorkOrderDB for the current row id; only element 0 is ever read.
     */
    List<HVI_Workorder> mWolist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_request);

        // A new request gets a row id of the current epoch time in whole seconds, for example
        // 1234567890123 ms becomes "1234567890". It is set before the pager builds the task
        // fragment, and tasks are later counted under this same id. The vehicle number is cleared
        // so nothing from an earlier screen carries over.
        CreateWorkOrder.wo_row_id = Long.toString(System.currentTimeMillis() / 1000);
        CreateWorkOrder.wo_vehicle_number = "";
        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail",null);
        // The progress dialog must exist before any save path calls show() on it.
        progressStuff();
        // Read before initWorkorder and before any insert_btn tap, because both branch on it.
        source = getIntent().getStringExtra("source");
        insert_btn          = findViewById(R.id.insert_btn);
        cancel              = findViewById(R.id.cancel);
        bar_title           = findViewById(R.id.bar_title);
        view_wo_number      = findViewById(R.id.view_wo_number);
        vehicle_number      = findViewById(R.id.vehicle_number);
        type                = findViewById(R.id.type);
        priority_btn        = findViewById(R.id.priority_btn);
        vehicle_layout      = findViewById(R.id.vehicle_layout);
        til2                = findViewById(R.id.til2);
        et_wo_title         = findViewById(R.id.et_wo_title);
        et_wo_memo          = findViewById(R.id.et_wo_memo);
        assigned_select     = findViewById(R.id.assigned_select);
        assigned_chips      = findViewById(R.id.assigned_chips);
        select_vehicle      = findViewById(R.id.select_vehicle);
        select_type         = findViewById(R.id.select_type);
        bar_code            = findViewById(R.id.bar_code);
        priority1           = findViewById(R.id.priority1);
        priority2           = findViewById(R.id.priority2);
        priority3           = findViewById(R.id.priority3);
        priority4           = findViewById(R.id.priority4);

        // The end icon starts speech recognition with request code 111; onActivityResult appends
        // the recognised text to the memo field under that code.
        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(111);
            }
        });

        //  add fragment starts
        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        // The adapter reports one item, so the pager holds only the task page.
        viewPager2.setAdapter(new ViewPagerFragmentAdapter(this));

        // Only position 0 gets a label and icon, which covers the single page the adapter
        // provides.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        if(position == 0) {
                            tab.setText(R.string.task);
                            tab.setIcon(R.drawable.ic_star);
                        }
                    }
                });
        // Tabs are only created and kept in sync with the pager once the mediator is attached.
        tabLayoutMediator.attach();
        // end of fragment

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //  ASSIGNED DIALOG TEAM
        assigned_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamSelectDialog();
            }
        });
        //  END ASSIGNED DIALOG TEAM

        //  VEHICLE DIALOG
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VehicleList is opened in selection mode; onActivityResult reads the picked
                // vehicle's id from the "id" extra and shows its serial.
                Intent search = new Intent(CreateWoRequest.this,VehicleList.class);
                search.putExtra("select", "select");
                startActivityForResult(search,301);
            }
        });  //  END VEHICLE DIALOG

        //  BARCODE
        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scanBarCode runs only when the camera permission is already granted. Otherwise
                // both branches make the same request with code 119, and the scanner is not
                // started on that tap.
                int rc = ContextCompat.checkSelfPermission(CreateWoRequest.this, Manifest.permission.CAMERA);
                if(rc != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CreateWoRequest.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(CreateWoRequest.this, new String[]{Manifest.permission.CAMERA}, 119);
                    }else {
                        ActivityCompat.requestPermissions(CreateWoRequest.this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                }else {
                    scanBarCode();
                }
            }
        });    // END BARCODE

        select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWoTypeDialog();
            }
        });

        // The button's meaning follows the mode: update saves edits, approve opens the approval
        // dialog, view just closes the screen, and any other source (including null) creates a new
        // request.
        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (source != null && source.equals("update")) {
                    updateWorkOrder();
                } else if (source != null && source.equals("approve")) {
                    approveWorkOrder();
                } else if (source != null && source.equals("view")){
                    finish();
                }else {
                    createWorkOrder();
                }
            }
        });
        // Runs after every listener is bound, so the loaded data or the generated number lands in
        // views that are already wired.
        initWorkorder();
    }

    /**
     * For the three existing-order modes, initSetData loads the record and hides the vehicle
     * picker; the update branch then shows the picker again, so that line must stay after
     * initSetData.
     */
    private void initWorkorder() {
        if (source != null && source.equals("update")) {
            bar_title.setText(getString(R.string.update_request));
            insert_btn.setText(getString(R.string.update));
            initSetData();
            select_vehicle.setVisibility(View.VISIBLE);
        } else if (source != null && source.equals("approve")) {
            bar_title.setText(R.string.approve_wo);
            insert_btn.setText(getString(R.string.approve));
            initSetData();
        } else if (source != null && source.equals("view")) {
            // View mode keeps the loaded values but stops text editing, hides the speech icon,
            // disables priority and hides the assignee and type pickers; the button becomes a
            // close action.
            bar_title.setText(getString(R.string.view_request));
            insert_btn.setText(getString(R.string.cancel));
            initSetData();
            et_wo_title.setFocusable(false);
            et_wo_memo.setFocusable(false);
            til2.setEndIconVisible(false);
            priority_btn.setEnabled(false);
            assigned_select.setVisibility(View.GONE);
            select_type.setVisibility(View.GONE);
        }else {
            // Only a new request needs a number to be generated.
            createIndex();
        }
    }

    /**
     * Expects the intent to carry "wo_row_id" of a stored order; getWorkorderListByID must return
     * at least one row, because element 0 is read without a size check.
     */
    private void initSetData() {
        vehicle_layout.setVisibility(View.VISIBLE);
        select_vehicle.setVisibility(View.GONE);
        bar_code.setVisibility(View.GONE);

        // Replaces the epoch-based id set in onCreate, so task lookups and later saves use the
        // stored order's id.
        CreateWorkOrder.wo_row_id = getIntent().getStringExtra("wo_row_id");
        WorkOrderDB workorder =  new WorkOrderDB(CreateWoRequest.this);
        mWolist = workorder.getWorkorderListByID(CreateWorkOrder.wo_row_id);
        CreateWorkOrder.wo_vehicle_number = mWolist.get(0).getVehicle_number();

        view_wo_number.setText(mWolist.get(0).getWo_number());
        et_wo_title.setText(mWolist.get(0).getWo_title());
        type.setText(mWolist.get(0).getWo_type());
        // The tag is set as well as the text because createWorkOrder and updateWorkOrder read the
        // type from the tag; updateWorkOrder calls getTag().toString() without a null check and
        // relies on this line.
        type.setTag(mWolist.get(0).getWo_type());

        vehicle_number.setText(mWolist.get(0).getVehicle_number());
        et_wo_memo.setText(mWolist.get(0).getWo_memo());
        // Stored priority "1" to "4" selects the matching toggle button; any other value leaves
        // the group with nothing checked.
        if (mWolist.get(0).getWo_priority().equals("1")) {
            priority_btn.check(priority1.getId());
        } else if (mWolist.get(0).getWo_priority().equals("2")) {
            priority_btn.check(priority2.getId());
        } else if (mWolist.get(0).getWo_priority().equals("3")) {
            priority_btn.check(priority3.getId());
        } else if (mWolist.get(0).getWo_priority().equals("4")) {
            priority_btn.check(priority4.getId());
        }

        // Assignee ids and names are stored as two parallel caret-joined strings. For example, ids
        // "a@x^b@y" with names "Ann^Bob" give two chips: "Ann" tagged "a@x" and "Bob" tagged
        // "b@y". The names string must split into at least as many parts as the ids.
        String assignedTo = mWolist.get(0).getAssigned_id();
        String assignedMultiTo = mWolist.get(0).getAssigned_name();
        if (assignedTo != null && !assignedTo.equals("")) {
            // The caret is escaped because split takes a regular expression and a bare ^ would
            // mean start of input.
            String[] team = assignedTo.split("\\^");
            String[] multiTeam = assignedMultiTo.split("\\^");
            for (int j = 0; j < team.length; j++) {
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                // Removing a chip drops that assignee from the strings rebuilt when the order is
                // saved.
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        assigned_chips.removeView(chip);
                    }
                });
                chip.setText(multiTeam[j]);
                chip.setTag(team[j]);
                assigned_chips.addView(chip);
            }
        }   //  END TEAM UPDATE
    }

    /**
     * Gives a provisional number of start number plus the count of local orders plus one. For
     * example, prefix "WO", start "1000" and 5 existing orders give "WO1006". If the stored start
     * number is not numeric, the exception is swallowed and the text is left as it was.
     */
    private void createIndex() {
        WorkOrderDB workOrderDB = new WorkOrderDB(this);
        int alreadyGeneratedWOCount = workOrderDB.getMaintenanceCount();
        //  initial setting
        String woPrefix = shared.getValue("wo_prefix","WO");
        String woDigit = shared.getValue("wo_start_no","1000");
        try {
            int currentIndex = Integer.parseInt(woDigit) + alreadyGeneratedWOCount + 1;
            String woNo = woPrefix + currentIndex;
            view_wo_number.setText(woNo);
        }catch (Exception e) {}
        //  END WO INDEX
        NetworkCheck networkCheck = new NetworkCheck(this);
        // When online, getIndex later replaces the number with one based on the server counter.
        // When offline, a dash and the offline label are appended, and createWorkOrder saves that
        // text as the order number unless getIndexCurrent replaces it.
        if (networkCheck.isNetworkAvailable()) {
            getIndex();
        }else {
            String woNumber = view_wo_number.getText().toString();
            view_wo_number.setText(woNumber+"-"+getString(R.string.offline));
        }
    }

    /**
     * Checks run in order: type chosen, number present, title present, vehicle chosen, at least
     * one task. The first failure shows an alert and returns, leaving the form as it is for
     * correction.
     */
    private void createWorkOrder() {
        String wo_number        = view_wo_number.getText().toString();
        String wo_title         = et_wo_title.getText().toString();
        String wo_memo          = et_wo_memo.getText().toString();
        // The type tag is set only by initSetData or the type dialog, so creating without picking
        // a type is stopped here with a message.
        if (type.getTag() == null) {
            alertDialog(getString(R.string.select_type));
            return;
        }
        String wo_type          = type.getTag().toString();
        String vehicle          = vehicle_number.getText().toString();
        //  priority check
        int woPriority = priority_btn.getCheckedButtonId();
        // The priority value saved is the checked button's tag, not its id or label.
        MaterialButton priorityButton = priority_btn.findViewById(woPriority);

        if (wo_number.isEmpty()) {
            alertDialog(getString(R.string.somthing_went_wrong));
            return;
        }

        if (wo_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
            return;
        }

        if (vehicle.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
            return;
        }

        TaskDB taskDBObj = new TaskDB(this);
        // Tasks are found by the static row id, so only tasks stored under this screen's wo_row_id
        // count toward the one-task minimum.
        List<?> mUsageList = taskDBObj.getTaskWOList(CreateWorkOrder.wo_row_id);
        if (mUsageList.size() < 1) {
            alertDialog(getString(R.string.create_at_least_one_task));
            return;
        }

        VehicleDB vehicleDB = new VehicleDB(this);
        // The vehicle's name and model are copied onto the order from the inventory record that
        // matches the displayed number.
        HVI_VehiclesInv mVehiclelist = vehicleDB.getVehicleDataModelByNumber(vehicle);

        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId(CreateWorkOrder.wo_row_id);
        wo.setMaster_email(userEmail);
        wo.setWo_number(wo_number);
        wo.setWo_title(wo_title);
        wo.setWo_memo(wo_memo);
        wo.setVehicle_number(vehicle);
        wo.setVehicle_name(mVehiclelist.getVehicleName());
        wo.setVehicle_model(mVehiclelist.getVehicleModal());
        wo.setWo_priority(priorityButton.getTag()+"");
        wo.setWo_type(wo_type);
        // A new request starts unapproved, with status "0" and an approval request flag of "1".
        // Its dates are empty and every cost is "0" until later steps fill them in.
        wo.setWo_status("0");
        wo.setApproval_request("1");
        wo.setApproved("0");
        wo.setStart_date("");
        wo.setDue_date("");
        wo.setEstimated_cost("");
        wo.setEstimated_time("");
        wo.setTotal_parts_cost("0");
        wo.setTotal_labor_cost("0");
        wo.setAdditional_cost("0");
        wo.setTax_value("0");
        wo.setTax("0");
        wo.setTotal_wo_cost("0");
        wo.setCreated_date(shared.getDateTime());
        wo.setCreated_by(shared.getUserID());
        wo.setArchive("0");
        wo.setSource("2");
        wo.setApp_version(getString(R.string.app_version));

        TeamDB teamDB = new TeamDB(this);
        List<HVI_AccessControl> mAssginListDB;
        String assignedID = "";
        String assigedName = "";
        // The first chip starts each string and later chips are added after a caret, giving the
        // format initSetData splits. Each chip whose team record has a notification email also
        // gets an assignment mail queued here.
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip= (Chip) assigned_chips.getChildAt(i);
            if (assignedID.equals("")) {
                assignedID = chip.getTag().toString();
                assigedName = chip.getText().toString();
            } else {
                assignedID = assignedID+"^" + chip.getTag().toString();
                assigedName = assigedName+"^" + chip.getText().toString();
            }
            mAssginListDB = teamDB.getTeamByUserID(chip.getTag().toString());
            if (mAssginListDB.size() > 0 && mAssginListDB.get(0).getNotification_email() != null) {
                sendMailAssignWO(mAssginListDB.get(0).getNotification_email(),wo);
            }
        }
        wo.setAssigned_id(assignedID);
        wo.setAssigned_name(assigedName);

        NetworkCheck networkCheck = new NetworkCheck(this);
        // Online, the final number comes from the server counter and the save happens in that
        // response. Offline, or when that call fails, the status is recorded and the order is
        // saved with the local number using mode 1.
        if (networkCheck.isConnectedFast()) {
            progress_dialog.show();
            getIndexCurrent(wo);
        }else {
            setWoStatus(wo.getWo_status());
            //  OFFLINE
            progress_dialog.show();
            reportGenerate(wo,1,"insert");
        }
    }

    /**
     * Adds one row to WoStatusDB holding only the given status. Every new-request path calls it
     * just before reportGenerate, except the online case where the server reply has no rows.
     */
    private void setWoStatus(String wo_status) {
        HVI_WO_Status wo_status_list = new HVI_WO_Status();
        wo_status_list.setWo_status(""+wo_status);
        WoStatusDB status = new WoStatusDB(CreateWoRequest.this);
        status.insertStatus(wo_status_list);
    }

    /**
     * Starts from the stored model, so fields not on this screen, such as costs and approval data,
     * keep their saved values. The number needs no check because it was loaded, not generated.
     */
    private void updateWorkOrder() {
        String wo_number        = view_wo_number.getText().toString();
        String wo_title         = et_wo_title.getText().toString();
        String wo_memo          = et_wo_memo.getText().toString();
        String wo_type          = type.getTag().toString();
        String vehicle          = vehicle_number.getText().toString();
        //  priority check
        int woPriority = priority_btn.getCheckedButtonId();
        MaterialButton priorityButton = priority_btn.findViewById(woPriority);

        if (wo_title.isEmpty()) {
            alertDialog(getString(R.string.title_required));
            return;
        }

        if (vehicle.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
            return;
        }

        TaskDB taskDBObj = new TaskDB(this);
        List<?> mUsageList = taskDBObj.getTaskWOList(CreateWorkOrder.wo_row_id);
        if (mUsageList.size() < 1) {
            alertDialog(getString(R.string.create_at_least_one_task));
            return;
        }

        VehicleDB vehicleDB = new VehicleDB(this);
        HVI_VehiclesInv mVehiclelist = vehicleDB.getVehicleDataModelByNumber(vehicle);

        WorkOrderDB woDB = new WorkOrderDB(this);
        HVI_Workorder wo = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);
        wo.setmId(CreateWorkOrder.wo_row_id);
        wo.setMaster_email(userEmail);
        wo.setWo_number(wo_number);
        wo.setWo_title(wo_title);
        wo.setWo_priority(priorityButton.getTag()+"");
        wo.setWo_type(wo_type);
        wo.setWo_memo(wo_memo);
        wo.setVehicle_number(vehicle);
        wo.setVehicle_name(mVehiclelist.getVehicleName());
        wo.setVehicle_model(mVehiclelist.getVehicleModal());
        wo.setUpdated_date(shared.getDateTime());
        wo.setUpdated_by(shared.getUserID());

        // The previous assignees are captured before the chips overwrite them, so they can be
        // compared below.
        String assignedTo = wo.getAssigned_id();
        String[] mAssignedAreay = new String[]{};
        if (assignedTo != null) {
            mAssignedAreay = assignedTo.split("\\^");
        }
        TeamDB teamDB = new TeamDB(this);
        List<HVI_AccessControl> mAssginListDB;
        String assignedID = "";
        String assigedName = "";
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip= (Chip) assigned_chips.getChildAt(i);
            if (assignedID.equals("")) {
                assignedID = chip.getTag().toString();
                assigedName = chip.getText().toString();
            } else {
                assignedID = assignedID+"^" + chip.getTag().toString();
                assigedName = assigedName+"^" + chip.getText().toString();
            }
            //  send the assignment email only to members that were not assigned before
            List<String> userList = Arrays.asList(mAssignedAreay);
            if (!(userList.contains(chip.getTag().toString()))) {
                mAssginListDB = teamDB.getTeamByUserID(chip.getTag().toString());
                if (mAssginListDB.size() > 0 && mAssginListDB.get(0).getNotification_email() != null) {
                    sendMailAssignWO(mAssginListDB.get(0).getNotification_email(),wo);
                }
            }
        }
        wo.setAssigned_id(assignedID);
        wo.setAssigned_name(assigedName);
        progress_dialog.show();

        NetworkCheck network = new NetworkCheck(this);
        // Both branches pass "update"; only the mode differs, 2 when the connection is fast and 1
        // otherwise.
        if (network.isConnectedFast()) {
            reportGenerate(wo,2,"update");//ONLINE
        } else {
            reportGenerate(wo,1,"update");//OFFLINE
        }
    }

    /**
     * Approval reuses the note dialog layout and hides that layout's own buttons, using the
     * AlertDialog's positive, neutral and negative buttons instead. The stored model is changed
     * and written back through woDB.update with no server call here.
     */
    private void approveWorkOrder() {
        String vehicle          = vehicle_number.getText().toString();
        if (vehicle.isEmpty()) {
            alertDialog(getString(R.string.please_select_vehicle));
            return;
        }
        WorkOrderDB woDB = new WorkOrderDB(this);
        HVI_Workorder wo = woDB.getWoModelByID(CreateWorkOrder.wo_row_id);

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.daily_dialog_activity, null);
        builder.setView(dialogView);

        MaterialButton cancel   = dialogView.findViewById(R.id.cancel);
        MaterialButton done     = dialogView.findViewById(R.id.done);
        cancel.setVisibility(View.GONE);
        done.setVisibility(View.GONE);

        String approved_remark  = wo.getApproved_remark();

        EditText et_note    = dialogView.findViewById(R.id.et_note);

        et_note.setText(approved_remark);
        // The cursor is moved to the end of an existing remark; setSelection is skipped on null
        // because length() would fail.
        if (approved_remark != null) {
            et_note.setSelection(approved_remark.length());
        }

        // Approve and reject get null listeners here and real ones after show(). A listener set
        // directly on the button replaces the dialog's automatic dismiss, so an empty note on
        // reject can keep the dialog open.
        builder.setPositiveButton(R.string.approve,null);
        builder.setNeutralButton(R.string.reject,null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        VehicleDB vehicleDB = new VehicleDB(this);
        HVI_VehiclesInv mVehiclelist = vehicleDB.getVehicleDataModelByNumber(vehicle);
        //  approve case
        Button approveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        approveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note_txt = et_note.getText().toString();
                HVI_WO_Status wo_status_list = new HVI_WO_Status();
                // Approval records status "10" both in WoStatusDB and on the order, sets approved
                // to "1", and stores the note as the approval remark.
                wo_status_list.setWo_status("10");
                WoStatusDB status = new WoStatusDB(CreateWoRequest.this);
                status.insertStatus(wo_status_list);
                wo.setVehicle_number(vehicle);
                wo.setVehicle_name(mVehiclelist.getVehicleName());
                wo.setVehicle_model(mVehiclelist.getVehicleModal());
                wo.setApproved("1");
                wo.setWo_status("10");
                wo.setApproved_by(""+shared.getUserID());
                wo.setApproved_date(""+shared.getDateTime());
                wo.setApproved_remark(note_txt);
                wo.setUpdated_date(shared.getDateTime());
                wo.setUpdated_by(shared.getUserID());

                woDB.update(wo);
                alertDialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();
            }
        });

        Button rejectBtn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note_txt = et_note.getText().toString();
                // A rejection needs a note: an empty one shows an alert and leaves the dialog
                // open.
                if (note_txt.isEmpty()) {
                    alertDialog(getString(R.string.note_is_empty));
                }else {
                    HVI_WO_Status wo_status_list = new HVI_WO_Status();
                    // Rejection records status "8" and fills the approver, date and remark; the
                    // approved flag is left as it was loaded.
                    wo_status_list.setWo_status("8");
                    WoStatusDB status = new WoStatusDB(CreateWoRequest.this);
                    status.insertStatus(wo_status_list);
                    wo.setVehicle_number(vehicle);
                    wo.setVehicle_name(mVehiclelist.getVehicleName());
                    wo.setVehicle_model(mVehiclelist.getVehicleModal());
                    wo.setWo_status("8");
                    wo.setApproved_by(""+shared.getUserID());
                    wo.setApproved_date(""+shared.getDateTime());
                    wo.setApproved_remark(note_txt);
                    wo.setUpdated_date(shared.getDateTime());
                    wo.setUpdated_by(shared.getUserID());
                    woDB.update(wo);
                    alertDialog.dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    finish();
                }
            }
        });
    }

    /**
     * Members already shown as chips are left out of the list by comparing chip tags with each
     * member's email id, which is the value the save button stores as a chip tag.
     */
    private void teamSelectDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflaterTitle = getLayoutInflater();
        View dialogTitle = inflaterTitle.inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogTitle);

        TextView spinerTitle    = dialogTitle.findViewById(R.id.spinerTitle);
        TeamDB teamObj          = new TeamDB(this);
        List<HVI_AccessControl> mTeamlist = teamObj.getTeamList();
        List<String> data = new ArrayList<>();
        for (int i = 0; i < assigned_chips.getChildCount(); i++) {
            Chip chip = (Chip) assigned_chips.getChildAt(i);
            data.add(chip.getTag().toString()); //UID
        }

        List<HVI_AccessControl> remaining = new ArrayList<>();
        for (int i = 0; i < mTeamlist.size(); i++) {
            if (!data.contains(mTeamlist.get(i).getEmailid())) {
                remaining.add(mTeamlist.get(i));
            }
        }

        // In "multi" mode the adapter collects several selections; on save, each selected member
        // becomes a removable chip.
        final TeamAdapter teamAdapter = new TeamAdapter(this, remaining,"multi");
        spinerTitle.setText(R.string.assign_to);
        RecyclerView list = dialogTitle.findViewById(R.id.list);
        EditText searchBox = dialogTitle.findViewById(R.id.searchBox);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(teamAdapter);
        list.setNestedScrollingEnabled(false);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (teamAdapter.getSelected().size() > 0) {
                    for (int n = 0; n < teamAdapter.getSelected().size(); n++) {
                        Chip chip = new Chip(CreateWoRequest.this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                assigned_chips.removeView(chip);
                            }
                        });
                        chip.setText(teamAdapter.getSelected().get(n).getName());
                        chip.setTag(teamAdapter.getSelected().get(n).getEmailid());
                        assigned_chips.addView(chip);
                    }
                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When characters are deleted, the adapter's data is reset before filtering again.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    teamAdapter.resetData();
                }
                teamAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog_02 = builder.create();
        // The soft-input mode is set on the dialog window before show(), so the keyboard for the
        // search box resizes the dialog instead of covering the list.
        alertDialog_02.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog_02.show();
    }

    // select WO_TYPE DIALOG
    private void setWoTypeDialog() {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        String[] wo_type = getResources().getStringArray(R.array.wo_type);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, wo_type);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type.setText(adapter.getItem(which));
                type.setTag(adapter.getItem(which));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }    //  END WO_TYPE DIALOG

    /**
     * Fetches the server counter N and numbers the order prefix + (N + start + 1). For example, N
     * = 42 with start "1000" gives "WO1043". The counter is then advanced to N + 1, the status is
     * recorded, and the order goes on in mode 2. A reply that is not a JSON array, or an empty
     * one, leaves jsonArray null or empty, so the order goes on in mode 2 with its on-screen
     * number and no status row.
     */
    private void getIndexCurrent(HVI_Workorder wo) {
        SharedValue shared = new SharedValue(this);
        //  get index
        String woPrefix     = shared.getValue("wo_prefix","WO");
        String woDigit      = shared.getValue("wo_start_no","1000");
        // The email is read again from SharedValue here rather than taken from the userEmail
        // field.
        String email = shared.getValue("userEmail",null);

        StringRequest getIndex = new StringRequest(Request.Method.POST,"https://workorder-api.example/hvimv01.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String WORKORDER;
                            String indentSign;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject jsonobject = jsonArray.getJSONObject(0);
                                WORKORDER = jsonobject.getString("workorder");
                                int currentIndex = Integer.parseInt(WORKORDER);
                                int indie_index = currentIndex + Integer.parseInt(woDigit) + 1;
                                indentSign = woPrefix+""+indie_index;
                                wo.setWo_number(indentSign);
                                // add status
                                setWoStatus(wo.getWo_status());
                                updateIndex(currentIndex+1,email);
                                reportGenerate(wo,2,"insert");//ONLINE
                            }else {
                                reportGenerate(wo,2,"insert");//ONLINE
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the order goes the offline way: the status row is
                        // recorded and mode 1 is used with the on-screen number.
                        setWoStatus(wo.getWo_status());
                        reportGenerate(wo,1,"insert");//OFFLINE
                    }
                }){
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("email", email);
                return MyData;
            }
        };
        // Each try waits 10 seconds, with Volley's default retry count and backoff.
        getIndex.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyService.queue(this).add(getIndex);
    }

    /**
     * Builds RequestPDF off the main thread with the order, the "insert" or "update" line and the
     * mode (callers pass 1 for offline and 2 for online). The progress dialog shown by the caller
     * is dismissed once the constructor returns.
     */
    private void reportGenerate(HVI_Workorder wo,int check,String line) {
        new Thread(new Runnable() {
            public void run() {
                //  PDF REQUEST
                RequestPDF objPdf = new RequestPDF(CreateWoRequest.this,wo,line,check);
                progress_dialog.dismiss();
            }
        }).start();
    }

    /**
     * Posts the email and the new counter value; the reply and any error are ignored, so a failed
     * update goes unnoticed here.
     */
    private void updateIndex(final int indexID, final String email) {
        StringRequest updateIndex = new StringRequest(Request.Method.POST,"https://workorder-api.example/hvimv01.asmx/updateworkorderindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            protected Map<String, String> getParams() {
                Map<String, String> updateParam = new HashMap<>();
                updateParam.put("email", email);
                updateParam.put("workorder",  indexID+"");
                return updateParam;
            }
        };
        updateIndex.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyService.queue(this).add(updateIndex);
    }

    /**
     * Status and priority are parsed here, outside getParams, and used as indexes into the
     * wo_status and priority arrays. Status "0" reads wo_status[0] and priority "2" reads
     * priority[2], so each array needs an entry at every value the order can hold.
     */
    private void sendMailAssignWO(final String toMail, final HVI_Workorder wo) {
        String[] wo_status = getResources().getStringArray(R.array.wo_status);
        String[] priority = getResources().getStringArray(R.array.priority);
        final int status = Integer.parseInt(wo.getWo_status());
        final int priority_position = Integer.parseInt(wo.getWo_priority());
        StringRequest orderPartRequest = new StringRequest(Request.Method.POST, "https://notify.example/notification/wo_assign_alert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
        {
            protected Map<String, String> getParams() {
                Map<String, String> orderMap = new HashMap<>();
                orderMap.put("email", toMail);
                orderMap.put("wo_number", wo.getWo_number());
                orderMap.put("vehicle", wo.getVehicle_number());
                orderMap.put("name", wo.getVehicle_name());
                orderMap.put("status", wo_status[status]);
                orderMap.put("priority", priority[priority_position]);
                return orderMap;
            }
        };
        orderPartRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyService.queue(this).add(orderPartRequest);
    }

    private void sendAppNotificationAssigned(final String emailAddress, final HVI_Workorder wo) {
        String topicParent = userEmail.replaceAll("[@.]","");
        String topicChild = emailAddress.replaceAll("[@.]","");
        StringRequest orderPartRequest = new StringRequest(Request.Method.POST, "https://push.example/firebase/send_hvi_notification.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
        {
            protected Map<String, String> getParams() {
                Map<String, String> orderMap = new HashMap<>();
                orderMap.put("topic", topicParent+topicChild);
                orderMap.put("area", "workorder_assignment");
                orderMap.put("master_email", userEmail);
                orderMap.put("assign", emailAddress);
                orderMap.put("wo_number", wo.getWo_number());
                orderMap.put("vehicle_number", wo.getVehicle_number());
                orderMap.put("report_number", "");
                orderMap.put("wo_status", "");
                orderMap.put("title", "");
                orderMap.put("message", "");
                return orderMap;
            }
        };
        orderPartRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyService.queue(this).add(orderPartRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //  checkBarCode
        if (requestCode == 9001)  {
            if (resultCode == CommonStatusCodes.SUCCESS)  {
                if (data != null) {
                    String serialNumber = data.getStringExtra("barcode");     //  SERIAL
                    VehicleDB vehicleDB = new VehicleDB(this);
                    List<HVI_VehiclesInv> mList = vehicleDB.getVehicleFromSerial(serialNumber);
                    if (mList.size() > 0) {
                        vehicle_number.setText(serialNumber);
                        CreateWorkOrder.wo_vehicle_number = mList.get(0).getVehicleSerial();
                        vehicle_layout.setVisibility(View.VISIBLE);
                    } else {
                        alertDialog(getString(R.string.vehicleNotFound));
                    }
                }else {
                    alertDialog(getString(R.string.barCodeFailed));
                }
            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }
        }   // END REQUEST CODE BAR_CODE

        // requestCode  selectVehicles
        if (resultCode == 301) {
            vehicle_layout.setVisibility(View.VISIBLE);
            String vehicleID = data.getStringExtra("id");
            VehicleDB vehicleObj = new VehicleDB(this);
            List<HVI_VehiclesInv> mList = vehicleObj.getVehicle(vehicleID);
            vehicle_number.setText(mList.get(0).getVehicleSerial());    //  SEARIAL
            CreateWorkOrder.wo_vehicle_number = mList.get(0).getVehicleSerial();    //  SEARIAL
        }   //  END  requestCode selectVehicles

        //  add for memo
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speech_text = result.get(0);
            String previous = et_wo_memo.getText().toString();
            et_wo_memo.setText(previous+" "+speech_text);
            et_wo_memo.setSelection(et_wo_memo.length());
        }
    }

    /**
     * Uses the same numbering formula as getIndexCurrent but only updates the display; it does not
     * advance the server counter. Errors and bad replies are ignored, so the local number from
     * createIndex stays.
     */
    private void getIndex() {
        //  get index
        String woPrefix = shared.getValue("wo_prefix","WO");
        String woDigit  = shared.getValue("wo_start_no","1000");
        StringRequest getIndex = new StringRequest(Request.Method.POST,"https://workorder-api.example/hvimv01.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String WORKORDER;
                            String indentSign;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject jsonobject = jsonArray.getJSONObject(0);
                                WORKORDER = jsonobject.getString("workorder");
                                int currentIndex = Integer.parseInt(WORKORDER);
                                int indie_index = currentIndex + Integer.parseInt(woDigit) + 1;
                                indentSign = woPrefix+""+indie_index;
                                view_wo_number.setText(indentSign);
                            }
                        }catch (final JSONException | NumberFormatException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("email", userEmail);
                return param;
            }
        };
        getIndex.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyService.queue(this).add(getIndex);
    }

    /**
     * Not cancelable, so the user cannot close it while a save is running; reportGenerate
     * dismisses it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.wo_request_generating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // menu buttons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }   //  MENU CLOSE
    
    /**
     * Shows a one-button alert with the given message. Callers return right after it, so the form
     * stays open for correction.
     */
    @SuppressWarnings("deprecation")
    private void alertDialog(String alertTxt) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CreateWoRequest.this);
        builder.setMessage(alertTxt);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
                dialog.dismiss(); 
            } 
        }); 
        builder.show();
    } // ALERT DIALOG CLOSE

    //  START BARCODE
    private void scanBarCode() {
        // The scanner result comes back to onActivityResult under request code 9001.
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    //  SPEECH TO TEXT
    private void startSpeechToText(int code) {
        // Free-form recognition in the device's default locale. If no activity can handle the
        // intent, a toast is shown instead of crashing.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, code);
        }catch (ActivityNotFoundException a) {
            Toast.makeText(this,R.string.speech_notsupported,Toast.LENGTH_SHORT).show();
        }
    }

    //  FRAGMENT CALL
    // ViewPager2 adapter
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        /**
         * Supplies the single task page. In view mode the fragment is created with "view",
         * otherwise with "extra", and the instance is kept in taskFragment.
         */
        ViewPagerFragmentAdapter(FragmentActivity activity) {
            super(activity);
        }
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0: {
                    if (source != null && source.equals("view")) {
                        taskFragment = new RequestTaskFragment("view");
                    }else {
                        taskFragment = new RequestTaskFragment("extra");
                    }
                    return taskFragment ;
                }
            }
            // Reached only for positions other than 0, which a count of 1 does not produce.
            return new RequestTaskFragment("extra");
        }
        @Override
        public int getItemCount() {
            // One page, matching the one tab the mediator labels.
            return 1;
        }
    }   //  END FRAGMENT
}
