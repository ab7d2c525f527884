/*
 * Adds a new meeting or edits an existing one, and in edit mode also manages the tasks linked to
 * that meeting. The "source" intent extra picks the mode; onCreate fills the form from MeetingDB
 * when it is "update" and otherwise makes a fresh id. Attendees live only as Chip views in
 * team_chips, each tagged with an email and labelled with a name, until funInsertTool joins them
 * with "^" into the stored attendee fields. Child screens are started with request codes 301
 * (organizer), 303 (attendees) and 201 (task edit), and onActivityResult routes their results back
 * into chips or a task list reload.
 */
package com.sylanex.hvi.meeting;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.meeting.task.AddUpdateMeetingTask;
import com.sylanex.hvi.meeting.task.HVI_Meeting_Task;
import com.sylanex.hvi.meeting.task.MeetingTaskAdapter;
import com.sylanex.hvi.meeting.task.MeetingTaskDB;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The form keeps no separate model while the user edits; the views themselves hold the state until
 * funInsertTool reads them back.
 */
public class AddUpdateMeeting extends BaseActivity {

    /**
     * et1 to et4 hold meeting name, details, organizer and geo location, in that order, and til1
     * to til4 are their matching layouts for error display.
     */
    TextInputEditText et1, et2, et3, et4;
    TextInputLayout til1, til2, til3, til4;

    Button btnInsert;
    TextView tv_id;
    Spinner sp_type;
    RecyclerView mListView;
    LinearLayout team_select;
    /**
     * The container for attendee chips; each chip's tag is the attendee email and its text the
     * display name, and this group is the only record of attendees until save.
     */
    ChipGroup team_chips;

    /**
     * Holds the task buttons; it is hidden in add mode, so btn_task and btn_pending are only
     * reachable once a meeting row exists and row_id is set.
     */
    RelativeLayout task_layout;
    MaterialButton btn_task, btn_pending;

    /**
     * Equal to "update" in edit mode; any other value, including null, means add mode.
     */
    String source;
    /**
     * Row key of the meeting being edited, used to load the meeting and to link tasks to it; it is
     * null in add mode.
     */
    String row_id;
    SharedValue shared;
    /**
     * Email of the signed-in user, read from SharedValue under "userEmail", and written into every
     * saved meeting.
     */
    String master_email;

    MeetingTaskAdapter taskAdapter;

    /**
     * Created by progressStuff with a location message; this class only prepares it and never
     * shows it.
     */
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_add_update);
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The progress dialog is built before anything else so it exists for the rest of the
        // activity's life.
        progressStuff();
        shared = new SharedValue(this);
        master_email = shared.getValue("userEmail", null);
        tv_id = (TextView)findViewById(R.id.tv_id);
        sp_type = (Spinner) findViewById(R.id.sp_type);
        team_select = (LinearLayout)findViewById(R.id.team_select);
        team_chips = (ChipGroup) findViewById(R.id.team_chips);

        til1 = (TextInputLayout)findViewById(R.id.til1);
        til2 = (TextInputLayout)findViewById(R.id.til2);
        til3 = (TextInputLayout)findViewById(R.id.til3);
        til4 = (TextInputLayout)findViewById(R.id.til4);

        et1 = (TextInputEditText)findViewById(R.id.et1);
        et2 = (TextInputEditText)findViewById(R.id.et2);
        et3 = (TextInputEditText)findViewById(R.id.et3);
        et4 = (TextInputEditText)findViewById(R.id.et4);

        btnInsert = (Button)findViewById(R.id.btnInsert);
        mListView = (RecyclerView)findViewById(R.id.mListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);

        btn_task = (MaterialButton) findViewById(R.id.btn_task);
        btn_pending = (MaterialButton) findViewById(R.id.btn_pending);
        task_layout = (RelativeLayout) findViewById(R.id.task_layout);

        // Both extras are read before branching because the update path needs row_id to load the
        // meeting record.
        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");
        // Edit mode shows the task area and copies every stored meeting field into the matching
        // view.
        if (source != null && source.equals("update")) {
            actionBar.setTitle(getString(R.string.update_meeting));
            btnInsert.setText(getString(R.string.update));
            task_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            MeetingDB db = new MeetingDB(this);
            HVI_Meeting meeting = db.getMeetingDataModel(row_id);
            tv_id.setText(meeting.getMeeting_id());
            et1.setText(meeting.getMeeting_name());
            et2.setText(meeting.getMeeting_detail());
            et3.setText(meeting.getOrganizer());
            et4.setText(meeting.getGeo_location());
            // The stored type is text, so its position in the meeting_type array is found in order
            // to select the matching spinner entry.
            String[] arr = getResources().getStringArray(R.array.meeting_type);
            int ind = Arrays.asList(arr).indexOf(meeting.getMeeting_type());
            sp_type.setSelection(ind);
            // Rebuilds the attendee chips from the two "^"-joined strings kept on the meeting.
            setAttendees(meeting.getAttendees_id(), meeting.getAttendees_name());
            initListView();
        } else {
            actionBar.setTitle(getString(R.string.new_meeting));
            // In add mode the id is "MT" followed by the current time in whole seconds since the
            // epoch, so ids from the same second would be equal.
            long millis = System.currentTimeMillis() / 1000L;
            String n_i_data = Long.toString(millis);
            tv_id.setText("MT" + n_i_data);
            task_layout.setVisibility(View.GONE);
        }

        // Tapping the organizer field opens TeamActivity in select mode, and the picked person
        // comes back under request code 301.
        et3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddUpdateMeeting.this, TeamActivity.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });
        team_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the tags of the current chips with "^", so chips tagged a and b give
                // "a^b", which TeamActivity receives as "selected"; with no chips it stays an
                // empty string.
                String prev_attendee = "";
                for (int i = 0; i < team_chips.getChildCount(); i++) {
                    Chip ch = (Chip)team_chips.getChildAt(i);
                    if (prev_attendee == "") {
                        prev_attendee = ch.getTag().toString();
                    } else {
                        prev_attendee = prev_attendee + "^" + ch.getTag().toString();
                    }
                }

                Intent intent = new Intent(AddUpdateMeeting.this, TeamActivity.class);
                intent.putExtra("select", "select");
                intent.putExtra("source", "attendees");
                intent.putExtra("selected", prev_attendee);
                startActivityForResult(intent, 303);
            }
        });

        // Starts the task editor in add mode for this meeting, and the list reloads when request
        // 201 returns.
        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddUpdateMeeting.this, AddUpdateMeetingTask.class);
                intent.putExtra("meeting_row_id", row_id);
                intent.putExtra("source", "add");
                startActivityForResult(intent, 201);
            }
        });
        btn_pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingTaskDialog();
            }
        });

        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funInsertTool();
            }
        });
    }

    /**
     * Builds one removable chip per attendee, pairing the id at index i with the name at the same
     * index, so the name string needs at least as many "^" parts as the id string. A null or empty
     * id string adds nothing. For example, ids "a^b" with names "Ann^Bo" give two chips, a/Ann and
     * b/Bo.
     */
    public void setAttendees(String attendees_id, String attendees_name) {
        if (attendees_id == null || attendees_id.equals("")) {
            return;
        }
        String[] a_i_data = attendees_id.split("\\^");
        String[] a_n_data = attendees_name.split("\\^");
        for (int i = 0; i < a_i_data.length; i++) {
            Chip chip = new Chip(this);
            chip.setCloseIconVisible(true);
            // The close icon removes only this chip from the group; the change reaches storage
            // only when the meeting is saved.
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    team_chips.removeView(chip);
                }
            });
            chip.setTag(a_i_data[i]);
            chip.setText(a_n_data[i]);
            team_chips.addView(chip);
        }
    }

    /**
     * Reloads the meeting's tasks from MeetingTaskDB and builds a new adapter each time, so the
     * listeners set below are attached again on every call, including after each return from
     * request 201.
     */
    public void initListView(){
        MeetingTaskDB db = new MeetingTaskDB(this);
        List<HVI_Meeting_Task> list = db.getMeetingList(row_id);
        taskAdapter = new MeetingTaskAdapter(this, list);
        mListView.setAdapter(taskAdapter);
        taskAdapter.setStatusClickListener(new MeetingTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View v, int position) {
                // A task with no work order number, or with a number that matches no work order,
                // ends in the "not available" alert.
                String wo_no = taskAdapter.getItem(position).getWorkorder();
                if (wo_no != null) {
                    WorkOrderDB db = new WorkOrderDB(AddUpdateMeeting.this);
                    List<HVI_Workorder> workorderList = db.getWorkorderListByNumber(wo_no);
                    if (workorderList.size() > 0) {
                        // The work order opens when approval_request is "0", or when it is "1" and
                        // approved is "1"; any other mix is treated as still pending approval.
                        if (workorderList.get(0).getApproval_request().equals("0")) {
                            String workOrderId = workorderList.get(0).getmId();
                            Intent woIntent = new Intent(AddUpdateMeeting.this, WorkOrderView.class);
                            woIntent.putExtra("update", "update");
                            woIntent.putExtra("wo_row_id", workOrderId);
                            startActivityForResult(woIntent, 209);
                        } else {
                            if (workorderList.get(0).getApproval_request().equals("1") && workorderList.get(0).getApproved().equals("1")) {
                                String workOrderId = workorderList.get(0).getmId();
                                Intent woIntent = new Intent(AddUpdateMeeting.this, WorkOrderView.class);
                                woIntent.putExtra("update", "update");
                                woIntent.putExtra("wo_row_id", workOrderId);
                                startActivityForResult(woIntent, 209);
                            } else {
                                alertDialog(getString(R.string.alert), "WO Pending for approval");
                            }
                        }
                    } else {
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                    }
                } else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        });
        taskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The admin flag is read fresh on each tap, and only when it equals "admin",
                // ignoring case, is the delete entry shown.
                String userType = new SharedValue(AddUpdateMeeting.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(AddUpdateMeeting.this, v);
                // The menu class's hidden setOptionalIconsVisible method is called by reflection
                // so menu icons are drawn; if the lookup fails the error is only logged and the
                // menu still shows, without icons.
                try { // Reflection API to make icons visible in pop up menu
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.meeting_task_action_menu, popup.getMenu());
                Menu menu = popup.getMenu();
                MenuItem acknowledged = menu.findItem(R.id.item1);
                MenuItem completed = menu.findItem(R.id.item2);
                MenuItem update = menu.findItem(R.id.item3);
                MenuItem delete = menu.findItem(R.id.item4);

                // Status "1" exposes item1 (acknowledge) and item3 (update); status "2" exposes
                // item2 (complete) and item3; any other status adds no task action, leaving at
                // most the admin delete entry.
                String status = taskAdapter.getItem(position).getStatus();
                if (status.equals("1")) {
                    acknowledged.setVisible(true);
                    update.setVisible(true);
                } else if (status.equals("2")) {
                    completed.setVisible(true);
                    update.setVisible(true);
                }
                if (userType.equalsIgnoreCase("admin")){
                    delete.setTitle(R.string.delete);
                    delete.setVisible(true);
                }
                // The listener is attached after show(); it is still in place before the user can
                // pick an entry.
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String mId = taskAdapter.getItem(position).getmId();
                        // Actions are chosen by each menu item's order value, 1 to 4, and not by
                        // its id.
                        if (item.getOrder() == 1) {
                            // Acknowledging is allowed only for the assignee, compared to
                            // shared.getUserID() ignoring case, and it moves the task to status
                            // "2".
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                setAcknowledgedCompleted(taskAdapter.getItem(position), "2", position);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }
                        } else if (item.getOrder() == 2) {
                            // Completion goes through the task editor in "completed" mode, again
                            // only for the assignee, and the list reloads when it returns under
                            // request 201.
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                Intent intent = new Intent(AddUpdateMeeting.this, AddUpdateMeetingTask.class);
                                intent.putExtra("source", "completed");
                                intent.putExtra("row_id", mId);
                                intent.putExtra("meeting_row_id", row_id);
                                startActivityForResult(intent, 201);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }
                        } else if (item.getOrder() == 3) {
                            // Editing a task needs no assignee check; anyone who sees the update
                            // entry can open it.
                            Intent intent = new Intent(AddUpdateMeeting.this, AddUpdateMeetingTask.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", mId);
                            intent.putExtra("meeting_row_id", row_id);
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 4) {
                            MaterialAlertDialogBuilder alert_builder = new MaterialAlertDialogBuilder(AddUpdateMeeting.this);
                            alert_builder.setTitle(R.string.alert);
                            alert_builder.setMessage(R.string.do_you_want_to_remove);
                            alert_builder.setIcon(R.drawable.ic_failed_alert);
                            alert_builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row leaves the adapter first, then MeetingTaskDB.delete
                                    // is called with the task's id.
                                    taskAdapter.removeItem(position);
                                    MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeeting.this);
                                    db.delete(mId);
                                    Toast.makeText(AddUpdateMeeting.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                }
                            });
                            alert_builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alert_builder.show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation and then saves the new status to both the adapter row and the
     * database. The message is the completion text only when status is "3"; every other value gets
     * the in-progress text.
     */
    private void setAcknowledgedCompleted(HVI_Meeting_Task meeting_task, String status, int position) {
        String msg = getString(R.string.do_you_want_to_change_in_progress_the_task);
        if (status.equals("3")) {
            msg = getString(R.string.do_you_want_to_complete_the_task);
        }

        // Final copies are made so the dialog's click listener can read these values later.
        final String final_status = status;
        final int fpos = position;
        MaterialAlertDialogBuilder alert_builder = new MaterialAlertDialogBuilder(AddUpdateMeeting.this);
        alert_builder.setTitle(R.string.information);
        alert_builder.setMessage(msg);
        alert_builder.setIcon(R.drawable.ic_info_green);
        alert_builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                meeting_task.setStatus(final_status);
                taskAdapter.updateItem(fpos, meeting_task);
                MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeeting.this);
                db.update(meeting_task);
                Toast.makeText(AddUpdateMeeting.this, R.string.update, Toast.LENGTH_SHORT).show();

                // After the task is saved, the meeting record is reloaded and its task count
                // refreshed, so the two tables stay in step.
                MeetingDB meetingDB = new MeetingDB(AddUpdateMeeting.this);
                HVI_Meeting meeting = meetingDB.getMeetingDataModel(row_id);
                List<HVI_Meeting_Task> list = db.getMeetingList(row_id);
                for (int i = 0; i < list.size(); i++) {
                    String task_status = list.get(i).getStatus();
                    if (!task_status.equals("1") && !task_status.equals("2")) {
                        task_status.equals("3");
                    }
                }
                // The stored count is the total number of tasks linked to this meeting, whatever
                // their status.
                meeting.setTask_count("" + list.size());
                meetingDB.update(meeting);
            }
        });
        alert_builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert_builder.show();
    }

    /**
     * Reads every field, checks the three required ones, then inserts or updates the meeting and
     * closes the screen; on any failed check it returns without saving.
     */
    private void funInsertTool() {
        String meeting_id = tv_id.getText().toString();
        String meeting_name = et1.getText().toString();
        String details = et2.getText().toString();
        String organizer = et3.getText().toString();
        String location = et4.getText().toString();
        String meeting_type = sp_type.getSelectedItem().toString();

        // Checks run in form order and stop at the first empty field, so only that field shows an
        // error and takes focus; location may be left empty.
        if (!validate(meeting_name, et1, til1)) {
            return;
        }
        if (!validate(details, et2, til2)) {
            return;
        }
        if (!validate(organizer, et3, til3)) {
            return;
        }

        HVI_Meeting meet = new HVI_Meeting();
        MeetingDB db = new MeetingDB(this);
        // In edit mode the stored record is loaded first, so any fields not set below keep their
        // saved values.
        if (source != null && source.equals("update")) {
            meet = db.getMeetingDataModel(row_id);
        }
        meet.setMaster_email(master_email);
        meet.setMeeting_id(meeting_id);
        meet.setMeeting_type(meeting_type);
        meet.setMeeting_name(meeting_name);
        meet.setMeeting_detail(details);
        meet.setOrganizer(organizer);
        meet.setGeo_location(location);
        // set attendee id and name
        String a_n = "";
        String a_i = "";
        // a_n collects chip tags (emails) and a_i chip texts (names), each joined with "^", and
        // they are saved as attendee id and attendee name. With no chips both stay empty, which
        // setAttendees reads back as no attendees.
        for (int i = 0; i < team_chips.getChildCount(); i++) {
            Chip ch = (Chip)team_chips.getChildAt(i);
            if (a_n.equals("")) {
                a_n = ch.getTag().toString();
                a_i = ch.getText().toString();
            } else {
                a_n += "^" + ch.getTag().toString();
                a_i += "^" + ch.getText().toString();
            }
        }
        meet.setAttendees_id(a_n);
        meet.setAttendees_name(a_i);
        if (source != null && source.equals("update")) {
            db.update(meet);
        } else {
            db.insert(meet);
        }
        // The screen closes right after the write; nothing here sends a result code back to the
        // caller.
        finish();
    }

    /**
     * A value counts as empty when it is blank after trimming, so "   " fails. A failing field
     * gets the "required" error and focus, and a passing one has its error cleared.
     */
    private boolean validate(String name, EditText et, TextInputLayout til) {
        if (name.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the organizer picker. The person is added as an attendee chip unless a chip
        // with the same email tag already exists, and the name always goes into the organizer
        // field.
        if (requestCode == 301 && data != null) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            int tmp = 0;
            for (int i = 0; i < team_chips.getChildCount(); i++) {
                Chip ch = (Chip)team_chips.getChildAt(i);
                if (ch.getTag().toString().equals(email)) {
                    tmp = 1;
                }
            }
            if (tmp == 0) {
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        team_chips.removeView(chip);
                    }
                });
                chip.setTag(email);
                chip.setText(name);
                team_chips.addView(chip);
            }
            et3.setText(name);
        }

        // Any return from the task editor reloads the task list, whatever the result code.
        if (requestCode == 201) {
            initListView();
        }

        // The attendee picker's answer counts only when its result code is 302. Names and emails
        // arrive as parallel "^"-joined strings and are split to make one chip per index.
        if (requestCode == 303 && resultCode == 302 && data != null) {
            String team_name = data.getStringExtra("name");
            String team_email = data.getStringExtra("email");
            // This check compares the whole returned email string with each chip tag, so a
            // single-person result that is already shown as a chip is skipped.
            int tmp = 0;
            for (int i = 0; i < team_chips.getChildCount(); i++) {
                Chip ch = (Chip)team_chips.getChildAt(i);
                if (ch.getTag().toString().equals(team_email)) {
                    tmp = 1;
                }
            }
            if (tmp == 0 && team_name != null) {
                String[] tm_n = team_name.split("\\^");
                String[] tm_e = team_email.split("\\^");
                for (int i = 0; i < tm_n.length; i++) {
                    boolean exists = false;
                    for (int j = 0; j < team_chips.getChildCount(); j++) {
                        Chip ch = (Chip)team_chips.getChildAt(j);
                        if (ch.getTag().toString().equals(tm_e[i])) {
                            exists = true;
                        }
                    }
                    if (exists) {
                        continue;
                    }
                    Chip chip = new Chip(this);
                    chip.setCloseIconVisible(true);
                    chip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            team_chips.removeView(chip);
                        }
                    });
                    chip.setTag(tm_e[i]);
                    chip.setText(tm_n[i]);
                    team_chips.addView(chip);
                }
            }
        }
    }

    /**
     * Shows every pending task from MeetingTaskDB in a searchable list. Picking one attaches it to
     * this meeting, so this is only usable once row_id exists.
     */
    private void pendingTaskDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // The dialog cannot be cancelled by tapping outside it; it closes only through Close or by
        // picking a task.
        builder.setCancelable(false);

        View view1 = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(view1);
        TextView tv_title = (TextView) view1.findViewById(R.id.spinerTitle);
        RecyclerView rv_search = (RecyclerView) view1.findViewById(R.id.list);
        EditText et_search = (EditText) view1.findViewById(R.id.searchBox);
        tv_title.setText(R.string.pending_task_items);

        MeetingTaskDB db = new MeetingTaskDB(this);
        List<HVI_Meeting_Task> list = db.getPendingMeetingTaskList();
        MeetingTaskAdapter adapter = new MeetingTaskAdapter(this, list);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        rv_search.setAdapter(adapter);
        rv_search.setNestedScrollingEnabled(false);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the soft keyboard, which the search box may have opened, before
                // dismissing.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text was removed (count < before, for example one backspace replaces one
                // character with none), the adapter data is reset before the new filter runs.
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The dialog is created before the item listener is set so that the listener can dismiss
        // it.
        final AlertDialog alertDialog = builder.create();
        adapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The chosen task gets this meeting's row_id, status "1" and an empty due date,
                // and is then saved.
                HVI_Meeting_Task meeting_task = adapter.getItem(position);
                meeting_task.setMeeting_row_id(row_id);
                meeting_task.setStatus("1");
                meeting_task.setDue_date("");
                MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeeting.this);
                db.update(meeting_task);
                MeetingDB meetingDB = new MeetingDB(AddUpdateMeeting.this);
                HVI_Meeting meeting = meetingDB.getMeetingDataModel(row_id);
                meeting.setTask_count("" + db.getMeetingList(row_id).size());
                meetingDB.update(meeting);
                initListView();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a fixed "alert" title with the failure icon; the two-argument overload below lets the
     * caller choose the title.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder alert_builder = new MaterialAlertDialogBuilder(this);
        alert_builder.setMessage(msg);
        alert_builder.setTitle(R.string.alert);
        alert_builder.setIcon(R.drawable.ic_failed_alert);
        alert_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_builder.show();
    }

    private void alertDialog(String title, String msg) {
        MaterialAlertDialogBuilder alert_builder = new MaterialAlertDialogBuilder(this);
        alert_builder.setTitle(title);
        alert_builder.setMessage(msg);
        alert_builder.setIcon(R.drawable.ic_failed_alert);
        alert_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_builder.show();
    }

    /**
     * The same as the one-argument alert, but with the success icon.
     */
    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder alert_builder = new MaterialAlertDialogBuilder(this);
        alert_builder.setMessage(msg);
        alert_builder.setTitle(R.string.alert);
        alert_builder.setIcon(R.drawable.ic_success_alert);
        alert_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow calls finish() and then onBackPressed() to leave the screen.
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same blank-after-trim rule as validate, but takes the Material edit text type.
     */
    private boolean validationString(String value, TextInputEditText editText, TextInputLayout layout) {
        if (value.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Opens a date picker that starts on today and allows no earlier date, and writes the choice
     * into e as day-month-year. For example, day 5 of month index 2 becomes "05-Mar-" followed by
     * the year; days of 10 and above get no leading zero.
     */
    private void setDate(EditText e) {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String m = theMonth(monthOfYear);
                        int day = view.getDayOfMonth();
                        String selectedDate = day + "-" + m + "-" + view.getYear();
                        if (day < 10) {
                            selectedDate = "0" + day + "-" + m + "-" + view.getYear();
                        }
                        e.setText(selectedDate);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Takes a zero-based month index, as DatePicker reports it, so 0 gives "Jan" and 11 gives
     * "Dec"; any value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthnames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthnames[month];
    }

    /**
     * Despite its name it only checks for blank text, just like validationString, and does not
     * check that the value is numeric.
     */
    private boolean validationNumber(String value, TextInputEditText editText, TextInputLayout layout) {
        if (value.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Starts the barcode scanner under request code 9001; onActivityResult has no branch for that
     * code.
     */
    private void scanBarCode() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.getting_location));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    /**
     * True only when fine location permission is currently granted.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches make the same request for fine location with request code 34, so the rationale
     * result does not change what happens; the answer arrives in onRequestPermissionsResult under
     * that code.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
        }
    }
}
