/*
 * Shows the signed-in user's pending meeting tasks in a searchable list and lets the user act on
 * each one. initListView loads the tasks from MeetingTaskDB, builds a new adapter, sorts the list
 * newest first and wires the two click listeners again. A row tap opens a popup menu whose choices
 * change a status, edit the task, request maintenance or open the meeting. The status control
 * opens the linked work order. Every screen launched from here returns through onActivityResult,
 * which rebuilds the whole list, so the display always reflects the database rather than local
 * edits.
 */
package com.sylanex.hvi.meeting.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.meeting.HVI_Meeting;
import com.sylanex.hvi.meeting.MeetingDB;
import com.sylanex.hvi.meeting.MeetingDashboard;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.request.CreateWoRequest;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The list screen. taskAdapter is replaced on every reload, so listeners must always be set on the
 * current adapter through setListner, never cached.
 */
public class PendingMeetingTask extends BaseActivity {

    RecyclerView mListView;
    EditText search;
    LinearLayout btn_back;
    ProgressDialog progress_dialog;
    MeetingTaskAdapter taskAdapter;
    SharedValue shared;
    /**
     * Read once in onCreate from the "userEmail" shared value, and null when that key is absent.
     */
    String master_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_list);
        shared = new SharedValue(this);
        // Must run after shared is created above, since it reads from it.
        master_email = shared.getValue("userEmail",null);
        // Builds progress_dialog without showing it.
        progressStuff();
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.pending_meeting_task);

        ImageView pending_task = findViewById(R.id.pending_task);
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        // The shared meeting_list layout also carries a pending-task icon and an add button, and
        // both are hidden because this screen only lists tasks.
        pending_task.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        mListView = findViewById(R.id.mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        // Needs mListView and its layout manager set first, because initListView attaches the
        // adapter to it.
        initListView();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When before is larger than count, characters were removed, so the adapter data
                // is restored before filtering with the shorter query.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    taskAdapter.resetData();
                }
                // Filters on every keystroke with the full current text, not just the changed
                // part.
                taskAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
//------------------ IMPLEMENTED FOR DISABLE SYNC BUTTON ---------------
        @SuppressLint("WrongViewCast") ImageView sync = findViewById(R.id.sync);
        sync.setVisibility(View.GONE);

    }
/**
 * Builds a fresh adapter on each call instead of refreshing the old one, then sorts and attaches
 * listeners. It runs at startup, after every status change and after every returning activity.
 */
public  void initListView() {
    MeetingTaskDB WODB = new MeetingTaskDB(this);
    List<HVI_Meeting_Task> hvi_meetingList = WODB.getPendingMeetingTaskListUserWise();

    taskAdapter = new MeetingTaskAdapter(this, hvi_meetingList);
    mListView.setAdapter(taskAdapter);
    // Sorts in place the same list object that was just handed to the adapter, after setAdapter.
    sortByDate(hvi_meetingList);
    if (search.getText().length() > 0) {
        taskAdapter.getFilter().filter(search.getText().toString());
    }
    // Listeners belong to the adapter created above, so this must follow its creation on every
    // reload.
    setListner();
}
    //sort array using date
    private void sortByDate(List<HVI_Meeting_Task> hvi_maintainances){
        Collections.sort(hvi_maintainances, new Comparator<HVI_Meeting_Task>() {
            @Override
            public int compare(HVI_Meeting_Task lhs, HVI_Meeting_Task rhs) {
                String ob1 = lhs.getCreated_date();
                String ob2 = rhs.getCreated_date();
                try {
                    // Create datetime formatter according to date string pattern
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    // Parse both strings to date
                    Date date1 = sdf.parse(ob1);
                    Date date2 =  sdf.parse(ob2);
                    // Arguments are reversed (date2 before date1) to get descending order, so a
                    // later created date sorts above an earlier one.
                    return date2.compareTo(date1);
                } catch ( Exception e) {
                    // If either string fails to parse, the pair falls back to reversed plain
                    // string order, so those rows are still ordered but lexically rather than by
                    // time.
                    return ob2.compareTo(ob1);
                }
            }
        });
    }
    public void setListner(){
        // The status control opens the task's linked work order, but only when it exists and is
        // not waiting on approval.
        taskAdapter.setStatusClickListener(new MeetingTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String workorder = taskAdapter.getItem(position).getWorkorder();
                if(workorder != null){
                    WorkOrderDB workOrderDB = new WorkOrderDB(PendingMeetingTask.this);
                    // Looks up work orders by number, and only the first match is used.
                    List<HVI_Workorder> workorders = workOrderDB.getWorkorderListByNumber(workorder);
                    if(workorders.size() > 0){
                        // An approval_request of "0" means no approval is needed, so the order
                        // opens for update straight away.
                        if (workorders.get(0).getApproval_request().equals("0")) {
                            String rowid = workorders.get(0).getmId();
                            Intent i = new Intent(PendingMeetingTask.this,WorkOrderView.class);
                            i.putExtra("update", "update");
                            i.putExtra("wo_row_id", rowid);
                            startActivityForResult(i, 209);

                        }else if (workorders.get(0).getApproval_request().equals("1") && workorders.get(0).getApproved().equals("1")){
                            String rowid = workorders.get(0).getmId();
                            Intent i = new Intent(PendingMeetingTask.this, WorkOrderView.class);
                            i.putExtra("update", "update");
                            i.putExtra("wo_row_id", rowid);
                            startActivityForResult(i, 209);

                        }else {
                            alertDialog(getString(R.string.alert),"WO Pending for approval");
                        }
                    }else{
                        alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                    }
                }else{
                    alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                }
            }
        });

        // Tapping a row builds a popup menu of actions, with the set of visible entries depending
        // on the task's status.
        taskAdapter.setClickListener(new MeetingTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The result of this read is not used.
                new SharedValue(PendingMeetingTask.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(PendingMeetingTask.this, view);
                // Force icons to show
                try {
                    // PopupMenu hides item icons by default. This calls the menu's non-public
                    // setOptionalIconsVisible by reflection, and any failure is only logged, so
                    // the menu still shows without icons.
                    Method setOptionalIconsVisible = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Inflating the Popup using xml file
                MenuInflater menuInflater = popup.getMenuInflater();

                menuInflater.inflate(R.menu.meeting_task_action_menu, popup.getMenu());
                Menu menu = popup.getMenu();





                MenuItem action_complete = menu.findItem(R.id.item1);
                MenuItem action_ack = menu.findItem(R.id.item2);
                MenuItem action_edit = menu.findItem(R.id.item3);
                // The item4 lookup result is not kept, so its visibility is whatever the menu
                // resource declares.
                menu.findItem(R.id.item4);
                MenuItem action_view = menu.findItem(R.id.item5);
                //DEFAULT
                action_view.setVisible(true);
                String status = taskAdapter.getItem(position).getStatus();
                // Status "1" offers item1 and item3, and status "2" offers item2 and item3. For
                // any other status only the resource defaults apply.
                if (status.equals("1")) {
                    action_complete.setVisible(true);
                    action_edit.setVisible(true);
                } else if (status.equals("2")) {
                    action_ack.setVisible(true);
                    action_edit.setVisible(true);
                }

                // Show the popup menu.
                popup.show();

                // The listener is attached after show(), which is still in time because it is read
                // only when an item is tapped.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override

                    public boolean onMenuItemClick(MenuItem item) {
                        // position is taken from the tap that opened the menu, so these reads
                        // assume the adapter has not been rebuilt while the popup was open.
                        String row_id = taskAdapter.getItem(position).getmId();
                        String meeting_row_id = taskAdapter.getItem(position).getMeeting_row_id();
                        // Branches on each item's order value from the menu resource, not on its
                        // id.
                        if (item.getOrder() == 1) {
                            // Only the assignee, matched case-insensitively against the stored
                            // user id, may change the status.
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                // Always passes "2", so the confirmation shows the in-progress
                                // message and the task gets status "2".
                                setAcknowledgedCompleted(taskAdapter.getItem(position),"2",position,meeting_row_id);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }
                        } else if (item.getOrder() == 2) {
                            if (taskAdapter.getItem(position).getAssigned().equalsIgnoreCase(shared.getUserID())) {
                                Intent i = new Intent(PendingMeetingTask.this, AddUpdateMeetingTask.class);
                                // The "completed" source with request code 201 opens the edit
                                // screen for the assignee. The list reloads on return.
                                i.putExtra("source", "completed");
                                i.putExtra("row_id", row_id);
                                i.putExtra("meeting_row_id", meeting_row_id);
                                startActivityForResult(i, 201);
                            } else {
                                alertDialog(getString(R.string.task_is_not_assigned_to_you));
                            }


                        } else if (item.getOrder() == 3) {
                            // Editing has no assignee check here, unlike the first two actions.
                            Intent i = new Intent(PendingMeetingTask.this, AddUpdateMeetingTask.class);
                            i.putExtra("source", "update");
                            i.putExtra("row_id", row_id);
                            i.putExtra("meeting_row_id", meeting_row_id);
                            startActivityForResult(i, 201);
                        } else if (item.getOrder() == 4) {
                            String status = taskAdapter.getItem(position).getStatus();
                            String workorder = taskAdapter.getItem(position).getWorkorder();
                            // A maintenance request is refused for a completed task (status "3")
                            // or when a work order number is already stored. Both paths return
                            // early without launching.
                            if(status.equals("3")){
                                alertDialog(getString(R.string.task_is_completed));
                                return true;
                            }
                            if(workorder != null && !workorder.isEmpty()){
                                alertDialog(getString(R.string.request_maintenance_is_created));
                                return true;
                            }

                            Intent i = new Intent(PendingMeetingTask.this, CreateWoRequest.class);
                            // The task's own row id is sent under the "meeting_id" key, and the
                            // source is tagged "meeting".
                            i.putExtra("meeting_id", row_id);
                            i.putExtra("source", "meeting");
                            startActivityForResult(i, 201);
                        } else if (item.getOrder() == 5) {
                            // Opens the parent meeting rather than the task, using the task's
                            // meeting_row_id.
                            Intent intent = new Intent(PendingMeetingTask.this, MeetingDashboard.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", meeting_row_id);
                            startActivityForResult(intent, 209);
                        }
                        return true;
                    }
                });


            }

        });
    }
    /**
     * Asks for confirmation, then writes the new status. status picks the prompt: "3" gives the
     * complete-task message and anything else the in-progress one.
     */
    private void setAcknowledgedCompleted(HVI_Meeting_Task val, String status, int position,String meetingID){
        String msg = getString(R.string.do_you_want_to_change_in_progress_the_task);
        if (status.equals("3")) {
            msg = getString(R.string.do_you_want_to_complete_the_task);
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.information)
                .setMessage(msg)
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // Changes the same task object in memory, in the adapter row and in
                        // MeetingTaskDB, in that order.
                        val.setStatus(status);
                        taskAdapter.updateItem(position,val);
                        MeetingTaskDB meetingTaskDB = new MeetingTaskDB(PendingMeetingTask.this);
                        meetingTaskDB.update(val);
                        Toast.makeText(PendingMeetingTask.this, R.string.update, Toast.LENGTH_SHORT).show();
                        MeetingDB meetingDB = new MeetingDB(PendingMeetingTask.this);
                        // Reloads the parent meeting and all its tasks so the meeting's stored
                        // task count can be rewritten.
                        HVI_Meeting hvi_meeting = meetingDB.getMeetingDataModel(meetingID);
                        MeetingTaskDB meetingTaskDB1 = new MeetingTaskDB(PendingMeetingTask.this);
                        List<HVI_Meeting_Task> tasks = meetingTaskDB1.getMeetingList(meetingID);
                        // The loop reads each status but both branches are empty, so it changes
                        // nothing.
                        for (int j = 0; j < tasks.size(); j++) {
                            String status_local = tasks.get(j).getStatus();
                            if(status_local.equals("1") || status_local.equals("2")){

                            }else if(status_local.equals("3")){

                            }
                        }

                        // task_count is stored as a string of the total number of tasks in the
                        // meeting, whatever their status. For example, four tasks give "4".
                        hvi_meeting.setTask_count("" + tasks.size());
                        meetingDB.update(hvi_meeting);
                        dialog.cancel();
                        // A full reload replaces the adapter updated above, so the list matches
                        // the database after the change.
                        PendingMeetingTask.this.initListView();


                    }
                })
                .setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        initListView();
    }
    /**
     * Single-message alert, always titled with the alert string.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    //for sub level
    private void alertDialog(String title , String msg){
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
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
        // The home button finishes the activity and then also runs the back-press handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //-----------------------------Cloud Sync View ---------------------

    private void progressStuff(){
        // Prepares a non-cancelable cloud-sync dialog with a custom indeterminate drawable.
        // Nothing here shows it.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.pleaseWait) + "....");
        progress_dialog.setMessage(getString(R.string.cloudsync));
        progress_dialog.setCancelable(false);
        Drawable myDraw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(myDraw);
    }



    /**
     * Syncs one meeting and its tasks by the row's meeting_row_id, covering the work with a
     * spinner.
     */
    private void syncData(final int position){
        String meeting_row_id = taskAdapter.getItem(position).getMeeting_row_id();
        // ProgressDialog.show already displays the dialog, so the show() call below acts on a
        // dialog that is already visible.
        ProgressDialog ringProgressDialog = ProgressDialog.show(PendingMeetingTask.this, getResources().getString(R.string.pleaseWait), getResources().getString(R.string.cloudsync), true);
        ringProgressDialog.setCancelable(false);
        Drawable myDraw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        ringProgressDialog.setIndeterminateDrawable(myDraw);
        ringProgressDialog.show();

            // Both sync calls run on the calling thread before the timer starts.
            MeetingDB meetingDB = new MeetingDB(PendingMeetingTask.this);
            meetingDB.meetingSyncByID(meeting_row_id);
            MeetingTaskDB meetingTaskDB = new MeetingTaskDB(PendingMeetingTask.this);
            meetingTaskDB.meetingTaskSyncByMeetingID(meeting_row_id);



        // Keeps the spinner up for a fixed two seconds after the sync calls return. Ticks every
        // second are ignored, and only onFinish acts.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not using
            }

            public void onFinish() {
                if (isDestroyed()) return;
                // Checks first so it does not dismiss a dialog that is already gone.
                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();

                }
            }

        }.start();
    }

}
