/*
 * Shows and edits the tasks attached to the current work order, whose row id and vehicle number
 * are read from static fields on CreateWorkOrder, so those must be set before this fragment is
 * created. onCreateView builds the list through setTaskDetail, which loads tasks from TaskDB and
 * wires two row popups: one to edit or detach a task, and one to change its status. New tasks come
 * from a form dialog (addTaskItem) or from a picker of the vehicle's faults (faultSelectDialog),
 * and a team picker fills the assignee. Every change is written to TaskDB first, and then the list
 * is either reloaded or patched in place.
 */
package com.sylanex.hvi.workorder.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.fault.FaultAdapter;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskFragment extends Fragment {
    /**
     * Created once in progressStuff and shown after detach or status changes; it is not
     * cancelable, so only setStatusDialog closes it.
     */
    ProgressDialog progress_dialog;
    private View rootView;
    private String userEmail;
    private RecyclerView task_RecyclerView;
    private MaterialButton add_task_btn;
    SharedValue shared;
    /**
     * Replaced each time setTaskDetail runs, so row listeners always belong to the adapter
     * currently on screen.
     */
    private TaskAdapter taskAdapter;

    @Override
    @SuppressLint("DefaultLocale")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // progressStuff must run before setTaskDetail, because the row listeners registered there
        // show progress_dialog.
        rootView = inflater.inflate(R.layout.wo_task_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        progressStuff();
        task_RecyclerView = rootView.findViewById(R.id.task_RecyclerView);
        add_task_btn = rootView.findViewById(R.id.add_task_btn);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        task_RecyclerView.setLayoutManager(linearLayoutManager);
        setTaskDetail();
        add_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A work order with no vehicle chosen cannot take tasks, because the save step
                // looks up the vehicle by this number.
                if (CreateWorkOrder.wo_vehicle_number.equals("")) {
                    alertDialog(getString(R.string.select_vehicle));
                } else {
                    // Type "1" opens the form in create mode with a blank task; the position
                    // argument is only used in edit mode.
                    addTaskItem("1", new HVI_WO_Task(), 0);
                }
            }
        });
        WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
        String status =workOrderDB.getWoModelByID(CreateWorkOrder.wo_row_id).getWo_status();
        // Status "4" hides the add button, so no new tasks can be added to a work order in that
        // state; editing existing rows is still reachable.
        if(status != null && status.equals("4")){
            add_task_btn.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Reloads every task of the work order from TaskDB and replaces the adapter, discarding any
     * in-place changes made to the old adapter.
     */
    public void setTaskDetail() {
        TaskDB taskDB = new TaskDB(getActivity());
        List<HVI_WO_Task> oTasks = taskDB.getTaskWOList(CreateWorkOrder.wo_row_id);
        taskAdapter = new TaskAdapter(getActivity(), oTasks);
        task_RecyclerView.setAdapter(taskAdapter);
        taskAdapter.setClickListener(new TaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The item is taken from the adapter before the menu opens, so later actions use
                // this snapshot rather than a fresh row.
                final HVI_WO_Task oItem = taskAdapter.getItem(position);
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(getActivity(), view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.action_menu, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.show();
                // Registering the listener after show() still works, since a menu click can only
                // be handled after this callback returns on the UI thread.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The menu items are told apart by their XML order: 1 edits the task and 2
                        // detaches it from the work order.
                        if (item.getOrder() == 1) {
                            addTaskItem("2", oItem, position);
                        } else if (item.getOrder() == 2) {
                            // Confirm before removing the task from the work order
                            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
                            alertDialog.setTitle(R.string.alert);
                            alertDialog.setMessage(R.string.do_you_want_to_remove);
                            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is read before the row is removed from the adapter,
                                    // and the full record is then reloaded from TaskDB by that id.
                                    String itemId = oItem.getmId();
                                    taskAdapter.removeItem(position);

                                    TaskDB taskDB = new TaskDB(getActivity());
                                    HVI_WO_Task oData1 = taskDB.getTaskModelById(itemId);
                                    // The task record is not deleted; clearing its work-order id,
                                    // added date and assignee unlinks it, so it stays in TaskDB
                                    // for the vehicle.
                                    oData1.setWo_id("");
                                    oData1.setAdded_date("");
                                    oData1.setAdded_by("");
                                    oData1.setAssigned_id("");
                                    oData1.setAssigned_name("");
                                    taskDB.updateWorkorder(oData1, false);

                                    // The progress dialog is only shown for a fixed time by
                                    // setStatusDialog, and the database update above has already
                                    // been called.
                                    progress_dialog.show();
                                    setStatusDialog();
                                }
                            });
                            alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                            alertDialog.show();
                        }
                        return true;
                    }
                });
            }
        });
        taskAdapter.setStatusClickListener(new TaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                final HVI_WO_Task oItem = taskAdapter.getItem(position);
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(getActivity(), view);

                //------------- for show icon in pop menu ----------------------------------
                try {
                    // Calls the menu's hidden setOptionalIconsVisible by reflection so the status
                    // icons appear; if the method is missing, the exception is only logged and the
                    // menu shows without icons.
                    Method m = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //-------------------------------------------------------------------------------

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.wo_task_status_menu, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // the menu item's order is the new task status
                        String itemId = oItem.getmId();
                        TaskDB taskDB = new TaskDB(getActivity());
                        HVI_WO_Task oData1 = taskDB.getTaskModelById(itemId);
                        // For example, choosing the item with order 3 stores status "3".
                        oData1.setTask_status("" + item.getOrder());
                        taskDB.updateWorkorder(oData1, true);

                        // Patches only this row with the reloaded record, so the list keeps its
                        // scroll position instead of being rebuilt.
                        taskAdapter.updateItem(position, oData1);

                        progress_dialog.show();
                        setStatusDialog();

                        // Uses the name from the adapter snapshot, so every task of this vehicle
                        // sharing that name gets the same status, including the one just saved.
                        changeAllTaskStatus(oItem.getTask_name(), item.getOrder());
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Loads the same task list as setTaskDetail but sorted, and attaches no click or status
     * listeners to the new adapter.
     */
    public void setTaskDetail1() {
        TaskDB taskDB = new TaskDB(getActivity());
        List<HVI_WO_Task> oTasks = taskDB.getTaskWOList(CreateWorkOrder.wo_row_id);
        // ******************** sort tasks by added date, newest first *************************//
        Collections.sort(oTasks, new Comparator<HVI_WO_Task>() {
            public int compare(HVI_WO_Task o1, HVI_WO_Task o2) {
                String first = o1.getAdded_date();
                String last = o2.getAdded_date();
                try {
                    Date date1, date2;
                    // Added dates are stored as text, so each comparison parses both dates with
                    // this pattern and an English locale for the month abbreviation.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    date1 = sdf.parse(first);
                    date2 = sdf.parse(last);
                    // The arguments are reversed, so a task added later sorts before one added
                    // earlier.
                    return date2.compareTo(date1);
                } catch (Exception e) {
                    // A date that is missing or fails to parse makes the pair compare as equal, so
                    // those tasks keep no defined place.
                    return 0;
                }
            }
        });
        taskAdapter = new TaskAdapter(getActivity(), oTasks);
        task_RecyclerView.setAdapter(taskAdapter);
    }

    /**
     * Copies a status to all tasks with the given name on the current vehicle, whichever work
     * order they belong to.
     */
    private void changeAllTaskStatus(String name, int status) {
        TaskDB taskDB = new TaskDB(getActivity());
        List<HVI_WO_Task> oTasks = taskDB.getTaskListByName(CreateWorkOrder.wo_vehicle_number, name);
        for (int i = 0; i < oTasks.size(); i++) {
            // Each record is reloaded by id so the update writes the full stored row, changing
            // only its status.
            HVI_WO_Task oData1 = taskDB.getTaskModelById(oTasks.get(i).getmId());
            oData1.setTask_status("" + status);
            taskDB.update(oData1, false);
        }
        // The push runs once after the loop, not once per updated task.
        taskDB.taskSyncPush();
    }

    @SuppressLint("SetTextI18n")
    private void addTaskItem(String type, final HVI_WO_Task oItem, int position) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable, so the form can only be closed with Close, Save or the Fault list
        // button.
        alertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.wo_add_task, null);
        alertDialog.setView(dialogLayout);

        TextView title = dialogLayout.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogLayout.findViewById(R.id.til1);
        TextInputEditText task_name = dialogLayout.findViewById(R.id.task_name);
        TextInputEditText note = dialogLayout.findViewById(R.id.note);
        ChipGroup type_btn = dialogLayout.findViewById(R.id.type_btn);
        Chip type1 = dialogLayout.findViewById(R.id.type1);
        Chip type2 = dialogLayout.findViewById(R.id.type2);

        TextView assign = dialogLayout.findViewById(R.id.assign);
        LinearLayout assign_LL = dialogLayout.findViewById(R.id.assigned_select);

        type_btn.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    // Both chips are reset to grey first, so only the newly checked chip is
                    // highlighted: yellow when its text is the repair label, red otherwise.
                    type1.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                    type2.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                    if (chip.getText().equals(getString(R.string.repair))) {
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.yellow_lite));
                    } else {
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                    }
                }
            }
        });

        // In edit mode the fields are prefilled from oItem; checking a chip here also fires the
        // listener above, which colours it.
        if (type.equalsIgnoreCase("2")) {
            title.setText(R.string.update_task);
            // Set value
            task_name.setText(oItem.getTask_name());
            note.setText(oItem.getWorkorder_note());
            assign.setText(oItem.getAssigned_name());
            // The assignee's email id is kept in the TextView's tag and read back on save.
            assign.setTag(oItem.getAssigned_id());
            // Any stored type other than the repair label is shown as the second chip.
            if (oItem.getTask_type().equals(getString(R.string.repair))) {
                type_btn.check(type1.getId());
            } else {
                type_btn.check(type2.getId());
            }
        } else {
            // Only create mode offers the fault list; the platform dismisses this form when a
            // neutral button is pressed, so the picker replaces it.
            alertDialog.setNeutralButton(R.string.fault_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    faultSelectDialog();
                }
            });
        }

        // No listener is given here because the platform would then close the dialog on every
        // press; the real handler is attached after show().
        alertDialog.setPositiveButton(R.string.save, null);
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog alert = alertDialog.create();
        alert.show();

        // Clicking the assignee row opens the team picker, which writes the chosen name and email
        // id back into assign.
        assign_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                teamSelectDialog(assign);
            }
        });

        //Override Positive Button
        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton only returns the button after show(), and handling it here keeps the dialog
        // open when validation fails.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String task_name_txt = task_name.getText().toString();
                String note_txt = note.getText().toString();
                String assign_id_txt = assign.getTag().toString();
                String assign_name_txt = assign.getText().toString();

                // An empty id means no member was chosen, so any text still showing in the label
                // is not saved as a name.
                if (assign_id_txt.isEmpty()) {
                    assign_name_txt = "";
                }

                // Returns early with an error on the field when the task name is blank or only
                // spaces, leaving the dialog open.
                if (!validation(task_name_txt, task_name, til1))
                    return;
                VehicleDB vehicleDB = new VehicleDB(getActivity());
                // The vehicle name is copied into the task from the vehicle record that matches
                // the work order's vehicle number.
                HVI_VehiclesInv oData = vehicleDB.getVehicleDataModelByNumber(CreateWorkOrder.wo_vehicle_number);
                // bind variable in model
                oItem.setMaster_email(userEmail);
                oItem.setVehicle_number(CreateWorkOrder.wo_vehicle_number);
                oItem.setVehicle_name(oData.getVehicleName());
                // Source "2" and added_flag "0" mark a task typed in this form; tasks attached
                // from the fault list get added_flag "1".
                oItem.setSource("2");
                oItem.setAssigned_id(assign_id_txt);
                oItem.setAssigned_name(assign_name_txt);
                oItem.setAdded_flag("0");
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setTask_name(task_name_txt);
                // The type follows the first chip alone: the repair label if it is checked,
                // otherwise the replace label, even when neither chip is checked.
                String task_type = type1.isChecked() ? getString(R.string.repair) : getString(R.string.replace);
                oItem.setTask_type(task_type);
                oItem.setWorkorder_note(note_txt);

                // A new task starts with status "1", is stamped with the current time and user,
                // inserted, and then the whole list is reloaded.
                if (type.equalsIgnoreCase("1")) {
                    oItem.setTask_status("1");
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    TaskDB taskDB = new TaskDB(getActivity());
                    taskDB.insert(oItem);
                    setTaskDetail();
                } else {
                    //update record
                    TaskDB taskDB = new TaskDB(getActivity());
                    // An edit writes the same object back and patches only its row, so the added
                    // date and status it already had are kept.
                    taskDB.updateWorkorder(oItem, false);
                    taskAdapter.updateItem(position, oItem);
                }
                alert.dismiss();
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    /**
     * Closes the progress dialog two seconds after it is shown, whatever the state of the work;
     * the isShowing check avoids dismissing it twice.
     */
    private void setStatusDialog() {
        // A Handler built without a looper uses the calling thread's looper, here the main thread,
        // so the dismiss runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * Lets the user attach existing fault records of the current vehicle to this work order,
     * showing each fault name only once and hiding names already on the order.
     */
    private void faultSelectDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.search_dialog_layout, null);
        alertDialog.setView(dialogLayout);

        TextView spinerTitle = dialogLayout.findViewById(R.id.spinerTitle);
        RecyclerView list = dialogLayout.findViewById(R.id.list);
        EditText searchBox = dialogLayout.findViewById(R.id.searchBox);

        spinerTitle.setText(R.string.vehicle_fault_list);

        TaskDB taskDB = new TaskDB(getActivity());
        //-------------------------- get only fault problem ----------------------------
        List<HVI_WO_Task> oTasks = taskDB.getFaultList(CreateWorkOrder.wo_vehicle_number);   // get fault list
        List<HVI_WO_Task> tList = new ArrayList<>();
        List<String> fnamelist = new ArrayList<>();
        // Keeps the first record for each name: names A, B, A give the list A, B.
        for (int i = 0; i < oTasks.size(); i++) {
            String name = oTasks.get(i).getTask_name();
            if (!fnamelist.contains(name)) {
                fnamelist.add(name);
                tList.add(oTasks.get(i));
            }
        }

        // when check fault and add to work order then remove this record from the list that we are displaying now
        List<HVI_WO_Task> oDBTasks = new TaskDB(getActivity()).getTaskWOList(CreateWorkOrder.wo_row_id);
        List<String> taskName = new ArrayList<>();
        for (int i = 0; i < oDBTasks.size(); i++) {
            taskName.add(oDBTasks.get(i).getTask_name());
        }
        List<HVI_WO_Task> oNewList = new ArrayList<>();
        for (int i = 0; i < tList.size(); i++) {
            String name = tList.get(i).getTask_name();
            if (!taskName.contains(name)) {
                // Rows are fresh objects holding only the id, name, date and inspection number;
                // the full record is reloaded by id on save.
                HVI_WO_Task oData = new HVI_WO_Task();
                oData.setmId(tList.get(i).getmId());
                oData.setTask_name(tList.get(i).getTask_name());
                oData.setAdded_date(tList.get(i).getAdded_date());
                oData.setInspection_number(tList.get(i).getInspection_number());
                // update data in list
                oNewList.add(oData);
            }
        }

        // ---------------------         Quick search Adapter
        FaultAdapter taskAdapter = new FaultAdapter(getActivity(), oNewList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(taskAdapter);
        list.setNestedScrollingEnabled(false);     // for long list scrolling

        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TaskDB taskDB = new TaskDB(getActivity());
                if (taskAdapter.getSelected().size() > 0) {
                    // Each selected fault is reloaded, attached to the work order with status "1",
                    // stamped with the current time and user, and given no assignee.
                    for (int i = 0; i < taskAdapter.getSelected().size(); i++) {
                        HVI_WO_Task oData = taskDB.getTaskModelById(taskAdapter.getSelected().get(i).getmId());
                        oData.setWo_id(CreateWorkOrder.wo_row_id);
                        oData.setTask_status("1");
                        oData.setAdded_flag("1");
                        oData.setAdded_date(shared.getDateTime());
                        oData.setAdded_by(shared.getUserID());
                        oData.setAssigned_id("");
                        oData.setAssigned_name("");
                        taskDB.update(oData, false);
                    }
                    // One sync push covers all the updates, and the task list is only rebuilt when
                    // at least one fault was selected.
                    taskDB.taskSyncPush();
                    setTaskDetail();    // update list on UI
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // for set text and filter data
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When characters were deleted (count < before), the adapter is first reset to its
                // full data.
                if (count < before) {
                    taskAdapter.resetData();
                }
                taskAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        alertDialog.show();
    }

    /* ****************** team selection Dialog box ***************** */
    private void teamSelectDialog(final TextView admin) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.search_dialog_layout, null);
        alertDialog.setView(dialogLayout);

        TextView spinerTitle = dialogLayout.findViewById(R.id.spinerTitle);
        RecyclerView list = dialogLayout.findViewById(R.id.list);
        EditText searchBox = dialogLayout.findViewById(R.id.searchBox);

        spinerTitle.setText(R.string.assign_to);

        TeamDB teamDB = new TeamDB(getActivity());
        List<HVI_AccessControl> oTeams = teamDB.getTeamList();

        final TeamAdapter teamAdapter = new TeamAdapter(getActivity(), oTeams, "single");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(teamAdapter);

        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        // for set text and filter data
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    teamAdapter.resetData();
                }
                // The same reset-then-filter rule as the fault search: deletions restore the full
                // list before filtering.
                teamAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The dialog is created before the item listener is set so the listener can close it once
        // a member is picked.
        final AlertDialog alert = alertDialog.create();
        // Individual item click
        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only the tag is read as the assignee id when saving, so the text and tag must
                // always be set together.
                admin.setText(teamAdapter.getItem(position).getName());
                admin.setTag(teamAdapter.getItem(position).getEmailid());
                alert.dismiss();
            }
        });
        alert.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot close it; only the delayed dismiss in setStatusDialog
        // does.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Shows a one-button warning with the given message, used when a task is added before a
     * vehicle is chosen.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        // Setting Dialog Message
        alertDialog.setMessage(msg);
        // Setting Title
        alertDialog.setTitle(R.string.alert);
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        // Setting OK Button
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns false and focuses the field with a required error when name is empty after trimming;
     * otherwise it clears any earlier error and returns true.
     */
    private boolean validation(String name, TextInputEditText txt, TextInputLayout textInputLayout) {
        if (name.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            txt.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }
}
