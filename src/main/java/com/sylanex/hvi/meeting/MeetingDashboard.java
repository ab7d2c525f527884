/*
 * Shows one meeting, chosen by the "row_id" extra, with its details, attendee chips and a list of
 * its tasks, and lets the user act on each task. onCreate loads the meeting from MeetingDB and
 * calls initListView, which loads the meeting's tasks from MeetingTaskDB into a MeetingTaskAdapter
 * and attaches two click listeners. The status listener opens the linked work order in
 * WorkOrderView when its approval fields allow it. The item listener shows a popup menu whose
 * choices change a task's status, open AddUpdateMeetingTask, or delete the task. The meeting row
 * id field is the shared key for these database lookups, and returning from AddUpdateMeetingTask
 * with request code 201 rebuilds the list.
 */
package com.sylanex.hvi.meeting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.meeting.task.AddUpdateMeetingTask;
import com.sylanex.hvi.meeting.task.HVI_Meeting_Task;
import com.sylanex.hvi.meeting.task.MeetingTaskAdapter;
import com.sylanex.hvi.meeting.task.MeetingTaskDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.util.List;

public class MeetingDashboard extends BaseActivity {

    /**
     * Filled once in onCreate from the meeting model and not refreshed afterwards.
     */
    TextView tv1, tv3, tv4, tv5, tv6;
    ChipGroup team_chips;
    /**
     * row_id is the meeting's database row id from the launching intent; it keys the meeting
     * lookup, the task list and the task count rewrite, and is passed on as "meeting_row_id".
     */
    String row_id, master_email;
    SharedValue shared;
    RecyclerView mListView;
    MeetingTaskAdapter taskAdapter;
    TextView tv_id;
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_dashboard);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.meeting_dashboard);
        progressStuff();
        shared = new SharedValue(this);
        master_email = shared.getValue("userEmail", null);

        tv_id = findViewById(R.id.tv_id);
        tv1 = findViewById(R.id.tv1);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);

        team_chips = findViewById(R.id.team_chips);

        mListView = findViewById(R.id.mListView);
        mListView.setLayoutManager(new LinearLayoutManager(this));

        row_id = getIntent().getStringExtra("row_id");

        MeetingDB db = new MeetingDB(this);
        HVI_Meeting model = db.getMeetingDataModel(row_id);

        // The id gets a " : " prefix, so meeting id 12 is shown as " : 12".
        tv_id.setText(" : " + model.getMeeting_id());
        tv1.setText(model.getMeeting_type());
        tv3.setText(model.getMeeting_detail());
        tv4.setText(model.getOrganizer());
        tv5.setText(model.getGeo_location());
        tv6.setText(model.getMeeting_name());

        setAttendees(model.getAttendees_name());
        initListView();
    }

    /**
     * Adds one non-closable chip per caret-separated name, so "Ann^Bob" gives chips "Ann" and
     * "Bob"; null or empty adds nothing, and chips are appended, so a second call would add them
     * again.
     */
    public void setAttendees(String names) {
        if (names != null && !names.equals("")) {
            // The caret is escaped because split takes a regex, where a bare ^ is an anchor;
            // String.split drops trailing empty parts, so "Ann^" yields only one chip.
            String[] parts = names.split("\\^");
            for (String part : parts) {
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(false);
                chip.setText(part);
                team_chips.addView(chip);
            }
        }
    }

    /**
     * Builds a fresh adapter from the tasks now stored for row_id and replaces the old one, so
     * both listeners below are re-attached each time; runs from onCreate and after request 201.
     */
    public void initListView() {
        MeetingTaskDB db = new MeetingTaskDB(this);
        List<HVI_Meeting_Task> task_list = db.getMeetingList(row_id);
        taskAdapter = new MeetingTaskAdapter(this, task_list);
        mListView.setAdapter(taskAdapter);
        taskAdapter.setStatusClickListener(new MeetingTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                HVI_Meeting_Task model = taskAdapter.getItem(position);
                String wo_number = model.getWorkorder();
                // A task with no work order number does nothing on a status tap.
                if (wo_number != null && !wo_number.isEmpty()) {
                    WorkOrderDB workOrderDB = new WorkOrderDB(MeetingDashboard.this);
                    List<HVI_Workorder> list = workOrderDB.getWorkorderListByNumber(wo_number);
                    // Only the first work order matching the number is checked.
                    if (list.size() > 0) {
                        // Approval rule: request "0" means no approval is needed and the work
                        // order opens; request "1" opens it only when approved is "1"; any other
                        // pair, such as request "1" with approved "0", shows the pending alert.
                        if (list.get(0).getApproval_request().equals("0")) {
                            // This local row_id is the work order's own id, shadowing the meeting
                            // field, and goes out as "wo_row_id".
                            String row_id = list.get(0).getmId();
                            Intent intent = new Intent(MeetingDashboard.this, WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", row_id);
                            // Request code 209 is not handled in onActivityResult, so the task
                            // list is not reloaded when WorkOrderView returns.
                            startActivityForResult(intent, 209);
                        } else if (list.get(0).getApproval_request().equals("1") && list.get(0).getApproved().equals("1")) {
                            String row_id = list.get(0).getmId();
                            Intent intent = new Intent(MeetingDashboard.this, WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else {
                            alertDialog(getString(R.string.alert), "WO Pending for approval");
                        }
                    } else {
                        // No stored work order carries this number.
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                    }
                }
            }
        });
        taskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                new SharedValue(MeetingDashboard.this).getValue("admin", "");
                PopupMenu popupMenu;
                popupMenu = new PopupMenu(MeetingDashboard.this, view);
                try {
                    // Show icons in the popup menu through the hidden MenuBuilder method
                    Method fieldPopup = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    // The method is not public, so access must be forced; any failure is caught
                    // below and the menu simply shows without icons.
                    fieldPopup.setAccessible(true);
                    fieldPopup.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Inflated into the same Menu object whose icon flag was set above.
                popupMenu.getMenuInflater().inflate(R.menu.meeting_task_action_menu, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);

                // Status "1" makes item1 visible and status "2" makes item2 visible; other items
                // and other statuses keep whatever visibility the menu resource gives them.
                HVI_Meeting_Task task = taskAdapter.getItem(position);
                String status = task.getStatus();
                if (status.equals("1")) {
                    item1.setVisible(true);
                } else if (status.equals("2")) {
                    item2.setVisible(true);
                }

                popupMenu.show();
                // Actions are picked by each item's order value, not its id, so the order
                // attributes in the menu resource decide what each entry does.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // The task's own row id, captured for edit and delete; it shadows the
                        // meeting field, which is why the extras below use
                        // MeetingDashboard.this.row_id.
                        String row_id = taskAdapter.getItem(position).getmId();
                        if (item.getOrder() == 1) {
                            // Orders 1 to 3 are allowed only when the task's assigned value equals
                            // the current user id, ignoring case; otherwise an alert explains it
                            // is not assigned to the user.
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                // Order 1 asks to move the task to status "2", the in-progress
                                // state.
                                setAcknowledgedCompleted(taskAdapter.getItem(position), "2", position);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }
                        } else if (item.getOrder() == 2) {
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                Intent intent = new Intent(MeetingDashboard.this, AddUpdateMeetingTask.class);
                                // Orders 2 and 3 open the same screen with the same extras except
                                // "source", and use request code 201 so the list reloads on
                                // return.
                                intent.putExtra("source", "completed");
                                intent.putExtra("row_id", row_id);
                                intent.putExtra("meeting_row_id", MeetingDashboard.this.row_id);
                                startActivityForResult(intent, 201);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }
                        } else if (item.getOrder() == 3) {
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                Intent intent = new Intent(MeetingDashboard.this, AddUpdateMeetingTask.class);
                                intent.putExtra("source", "change_date");
                                intent.putExtra("row_id", row_id);
                                intent.putExtra("meeting_row_id", MeetingDashboard.this.row_id);
                                startActivityForResult(intent, 201);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }
                        } else if (item.getOrder() == 4) {
                            // Order 4 has no assignment check; on confirmation it removes the
                            // adapter row first, then deletes the database row by the id captured
                            // above.
                            new MaterialAlertDialogBuilder(MeetingDashboard.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            taskAdapter.removeItem(position);
                                            MeetingTaskDB db = new MeetingTaskDB(MeetingDashboard.this);
                                            db.delete(row_id);
                                            Toast.makeText(MeetingDashboard.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Confirms a status change, then writes it to the adapter and the database and rewrites the
     * meeting's task count. The prompt depends on the target status: "3" asks about completing,
     * any other value asks about moving to in progress.
     */
    private void setAcknowledgedCompleted(final HVI_Meeting_Task model, final String status, final int position) {

        String issue = getString(R.string.do_you_want_to_change_in_progress_the_task);
        if (status.equals("3")) {
            issue = getString(R.string.do_you_want_to_complete_the_task);
        }

        new MaterialAlertDialogBuilder(MeetingDashboard.this)
                .setTitle(R.string.information)
                .setMessage(issue)
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The model is changed only on Yes, so No leaves both list and database
                        // untouched.
                        model.setStatus(status);
                        taskAdapter.updateItem(position, model);
                        MeetingTaskDB db = new MeetingTaskDB(MeetingDashboard.this);
                        db.update(model);
                        Toast.makeText(MeetingDashboard.this, R.string.update, Toast.LENGTH_SHORT).show();

                        MeetingDB meetingDB = new MeetingDB(MeetingDashboard.this);
                        // The meeting is reloaded so the update below writes its current stored
                        // fields along with the new count.
                        HVI_Meeting meeting_model = meetingDB.getMeetingDataModel(row_id);

                        int completed_count = 0, started_count = 0, draft_count = 0;
                        MeetingTaskDB meetingTaskDB = new MeetingTaskDB(MeetingDashboard.this);
                        List<HVI_Meeting_Task> list = meetingTaskDB.getMeetingList(row_id);
                        for (int i = 0; i < list.size(); i++) {
                            String task_status = list.get(i).getStatus();

                            if (task_status.equals("1")) {
                                draft_count++;
                            } else if (task_status.equals("2")) {
                                started_count++;
                            } else if (task_status.equals("3")) {
                                completed_count++;
                            }
                        }
                        // Stores the total number of tasks for the meeting as a string, whatever
                        // their status: four tasks give "4".
                        meeting_model.setTask_count("" + list.size());
                        meetingDB.update(meeting_model);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Failure-style alert with a caller-chosen title; OK just dismisses it.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(MeetingDashboard.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 201, returned from AddUpdateMeetingTask, rebuilds the list; other request codes,
        // including 209, leave it as is.
        if (requestCode == 201) {
            initListView();
        }
    }

    /**
     * Same failure alert as above, but with the title fixed to the generic alert string.
     */
    private void alertDialog(String text) {

        MaterialAlertDialogBuilder alert_dialog = new MaterialAlertDialogBuilder(this);
        alert_dialog.setMessage(text);
        alert_dialog.setTitle(R.string.alert);
        alert_dialog.setIcon(R.drawable.ic_failed_alert);
        alert_dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_dialog.show();
    }

    /**
     * Same layout as the single-argument alert, but with the success icon.
     */
    private void successAlertDialog(String text) {

        MaterialAlertDialogBuilder alert_dialog = new MaterialAlertDialogBuilder(this);
        alert_dialog.setMessage(text);
        alert_dialog.setTitle(R.string.alert);
        alert_dialog.setIcon(R.drawable.ic_success_alert);
        alert_dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_dialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the progress dialog with a location message and a custom indeterminate drawable; it
     * is only configured here, not shown.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.getting_location));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }
}
