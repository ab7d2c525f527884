/*
 * Lists the tasks attached to the current work order and lets the user add, edit, detach and
 * re-status them, reading the shared work order and vehicle from static fields on CreateWorkOrder.
 * setTaskDetail loads the tasks from TaskDB, sorts them newest first and binds them to
 * RequestTaskAdapter, whose row and status clicks open popup menus. addTaskItem's dialog writes a
 * new or edited task. faultSelectDialog attaches existing fault tasks of the same vehicle, and
 * teamSelectDialog fills the assignee. The progress dialog is built once in onCreateView, and
 * every status or removal change shows it for two seconds via setStatusDialog.
 */
package com.sylanex.hvi.workorder.request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.fault.FaultAdapter;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RequestTaskFragment extends Fragment {
    /**
     * Mode string passed to the adapter; "view" also hides the add button. It stays "extra" only
     * when the fragment has no arguments.
     */
    String source = "extra";
    private RecyclerView task_RecyclerView;
    private RequestTaskAdapter taskAdapter;
    private View rootView;
    /**
     * Built once by progressStuff in onCreateView. It must exist before any removal or status
     * change calls show() on it.
     */
    ProgressDialog progress_dialog;
    /**
     * Read from SharedValue in onCreateView and stamped as master email on every task saved from
     * the add/edit dialog.
     */
    private String userEmail;
    SharedValue shared;
    public RequestTaskFragment(){ }

    public RequestTaskFragment(String source){
        this.source = source;
        // Kept in the arguments too, so the fragment re-created by the framework keeps its mode.
        Bundle arguments = new Bundle();
        arguments.putString("source", source);
        setArguments(arguments);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The argument value replaces the field default, so a fragment re-created by the framework
        // with an empty constructor still gets the mode set at creation.
        if (getArguments() != null) source = getArguments().getString("source");
        rootView = inflater.inflate(R.layout.wo_task_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail",null);
        // Built before any listener is attached, because the removal and status handlers show this
        // dialog.
        progressStuff();
       task_RecyclerView = (RecyclerView) rootView.findViewById(R.id.task_RecyclerView);
        MaterialButton add_task_btn = (MaterialButton) rootView.findViewById(R.id.add_task_btn);
        if (source.equals("view")){
            add_task_btn.setVisibility(View.GONE);
        }
        setTaskDetail();
       add_task_btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // An empty vehicle number means no vehicle has been picked yet. Without it, the
               // save path could not look up the vehicle name, so adding is refused.
               if (CreateWorkOrder.wo_vehicle_number.equals("")){
                   Toast.makeText(getActivity(), R.string.select_vehicle, Toast.LENGTH_SHORT).show();
               }else {
                   // Type "1" is add mode. A fresh task object is filled in by the dialog, and the
                   // position is unused in this mode.
                   addTaskItem("1", new HVI_WO_Task(), 0);
               }
           }
       });
        return rootView;
    }


    /**
     * Rebuilds the whole list each time, with a new layout manager and a new adapter, so click
     * listeners are re-attached too. It is called after an insert or fault attach so the new rows
     * appear in sorted order.
     */
    public void setTaskDetail(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        task_RecyclerView.setLayoutManager(linearLayoutManager);
        TaskDB db = new TaskDB(getActivity());
        List<HVI_WO_Task> oItem = db.getTaskWOList(CreateWorkOrder.wo_row_id);
        // Sorts in descending date order: date2.compareTo(date1) puts the task added later first.
        Collections.sort(oItem, new Comparator<HVI_WO_Task>() {
            public int compare(HVI_WO_Task o1, HVI_WO_Task o2) {
                String extractedStringOne = o1.getAdded_date();
                String extractedStringTwo = o2.getAdded_date();
                try {
                    // Dates must match this pattern with English month abbreviations. A task whose
                    // date is empty or in another format throws inside the try and is treated as
                    // equal to the other task.
                    String pattern = "dd-MMM-yyyy hh:mm a";
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                    Date date1 = format.parse(extractedStringOne);
                    Date date2 = format.parse(extractedStringTwo);
                    return date2.compareTo(date1);
                } catch (Exception e) {

                }
                return 0;
            }
        });
       taskAdapter = new RequestTaskAdapter(getActivity(), oItem,source);
       task_RecyclerView.setAdapter(taskAdapter);

        // Row click opens the action menu. The menu items are told apart by their order value in
        // the menu resource, not by id.
        taskAdapter.setClickListener(new RequestTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                HVI_WO_Task oItem = taskAdapter.getItem(position);
                PopupMenu menu = new PopupMenu(getActivity(), view);
                MenuInflater mi = menu.getMenuInflater();
                mi.inflate(R.menu.action_menu, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Order 1 reopens the dialog in update mode ("2") with this task and its
                        // adapter position, so the row can be replaced in place.
                        if (item.getOrder()==1) {
                            addTaskItem("2", oItem, position);
                        }else if (item.getOrder()==2){
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read before the row leaves the adapter.
                                            // The database record is then reloaded by that id so
                                            // the stored copy is edited, not the adapter's.
                                            String m_id = oItem.getmId();
                                            taskAdapter.removeItem(position);
                                            TaskDB db = new TaskDB(getActivity());
                                            HVI_WO_Task updateData = db.getTaskModelById(m_id);
                                            // Blanking the work order link, date, adder and
                                            // assignee detaches the task from this work order. The
                                            // task row itself is kept in TaskDB.
                                            updateData.setWo_id("");
                                            updateData.setAdded_date("");
                                            updateData.setAdded_by("");
                                            updateData.setAssigned_id("");
                                            updateData.setAssigned_name("");
                                            db.updateWorkorder(updateData,false);
                                            // The spinner is shown and then closed by the
                                            // two-second timer in setStatusDialog.
                                            progress_dialog.show();
                                            setStatusDialog();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }

                        return true;
                    }
                });
            }
        });

        // The status badge opens a second menu. The order value of the chosen item becomes the new
        // status, stored as a string.
        taskAdapter.setStatusClickListener(new RequestTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                HVI_WO_Task oItem = taskAdapter.getItem(position);
                PopupMenu menu = new PopupMenu(getActivity(), view);
                // force the popup menu to show its item icons
                try {
                    // The popup menu hides item icons by default. This reflective call on the
                    // menu's class turns them on. If the method is not found, the exception is
                    // only printed and the menu still opens, without icons.
                    Method setForceIcons = menu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(menu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater mi = menu.getMenuInflater();
                mi.inflate(R.menu.wo_task_status_menu, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String m_id = oItem.getmId();
                        TaskDB db = new TaskDB(getActivity());
                        // Reloaded from TaskDB so the status change is written onto the full
                        // stored record, and the adapter row is then replaced with it.
                        HVI_WO_Task updateData = db.getTaskModelById(m_id);
                            // For example, choosing the item with order 3 stores status "3".
                            updateData.setTask_status(item.getOrder()+"");
                            db.updateWorkorder(updateData,true);
                            taskAdapter.updateItem(position, updateData);
                            progress_dialog.show();
                            setStatusDialog();
                            // Copies the same status to every task of this vehicle with the same
                            // name, not just this one.
                            changeAllTaskStatus(oItem.getTask_name(),item.getOrder());
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Loops over all tasks for the current vehicle whose name matches. Each one is reloaded by id,
     * given the new status and written with update(..., false). A single taskSyncPush runs after
     * the loop, so all changes are pushed together.
     */
    private void changeAllTaskStatus(String task_name, int status) {
        TaskDB db = new TaskDB(getActivity());
        List<HVI_WO_Task> commonTask = db.getTaskListByName(CreateWorkOrder.wo_vehicle_number,task_name);
        for (int i = 0; i < commonTask.size(); i++) {
            HVI_WO_Task updateData = db.getTaskModelById(commonTask.get(i).getmId());
            updateData.setTask_status(status+"");
            db.update(updateData,false);
        }
        db.taskSyncPush();
    }

    /**
     * type "1" adds a task, and type "2" edits oItem in place at position. Only add mode gets the
     * fault list button.
     */
    private void addTaskItem(String type, HVI_WO_Task oItem, int position){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.wo_add_task, null);
        dialogBuilder.setView(customView);
        TextView title = (TextView) customView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = (TextInputLayout) customView.findViewById(R.id.til1);
        TextInputEditText task_name = (TextInputEditText) customView.findViewById(R.id.task_name);
        TextInputEditText note = (TextInputEditText) customView.findViewById(R.id.note);
        ChipGroup type_btn = (ChipGroup) customView.findViewById(R.id.type_btn);
        Chip type1 = (Chip) customView.findViewById(R.id.type1);
        Chip type2 = (Chip) customView.findViewById(R.id.type2);
        TextView assign = (TextView) customView.findViewById(R.id.assign);
        LinearLayout assigned_select = (LinearLayout) customView.findViewById(R.id.assigned_select);
        // Resets both chips to grey and then tints the checked one. Repair is yellow, and any
        // other chip is red. A null chip means nothing is checked, and the colours are left alone.
        type_btn.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip = group.findViewById(checkedId);
                if (chip != null){
                    type1.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                    type2.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                    if (chip.getText().equals(getString(R.string.repair))) {
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(),R.color.yellow_lite));
                    }else {
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(),R.color.red_lite));
                    }
                }
            }
        });
        // Edit mode pre-fills the fields. The assignee id is kept in the view tag, because the
        // save path reads the id from the tag and the display name from the text.
        if (type.equalsIgnoreCase("2")){
            title.setText(R.string.update_task);
            task_name.setText(oItem.getTask_name());
            note.setText(oItem.getWorkorder_note());
            assign.setText(oItem.getAssigned_name());
            assign.setTag(oItem.getAssigned_id());
            // A stored type equal to the repair string checks the first chip. Any other value
            // checks the second.
            if (oItem.getTask_type().equals(getString(R.string.repair))) {
                type_btn.check(type1.getId());
            }else {
                type_btn.check(type2.getId());
            }
        }else {
            // The neutral button closes this dialog and opens the fault picker instead, so faults
            // are attached without filling this form.
            dialogBuilder.setNeutralButton(R.string.fault_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    faultSelectDialog();
                }
            });
        }
        // The listener is left null here and set on the button after show(). A handler set that
        // way does not close the dialog on its own, so a failed validation leaves the form open.
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogBox.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Picking a team member writes the name into the assign text and the email into its tag,
        // through teamSelectDialog.
        assigned_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                teamSelectDialog(assign);
            }
        });
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String taskName = task_name.getText().toString();
                String task_note = note.getText().toString();
                // The tag holds the selected member's email, or the stored assigned id in edit
                // mode.
                String assignedId = assign.getTag().toString();
                String assignedName = assign.getText().toString();
                // Without an id, the name is cleared too, so a task never keeps a name without an
                // id.
                if (assignedId.isEmpty()){
                    assignedName = "";
                }
                // Returns before any field of oItem is changed, so a blank name in edit mode
                // leaves the adapter's object untouched.
                if (!validation(taskName,task_name,til1)) return;
                VehicleDB vb = new VehicleDB(getActivity());
                // The vehicle name is copied from the vehicle inventory record that matches the
                // work order's vehicle number.
                HVI_VehiclesInv model = vb.getVehicleDataModelByNumber(CreateWorkOrder.wo_vehicle_number);
                oItem.setMaster_email(userEmail);
                oItem.setVehicle_number(CreateWorkOrder.wo_vehicle_number);
                oItem.setVehicle_name(model.getVehicleName());
                oItem.setSource("2");
                oItem.setAssigned_id(assignedId);
                oItem.setAssigned_name(assignedName);
                // Tasks saved from this dialog get added flag "0". Faults attached through
                // faultSelectDialog get "1".
                oItem.setAdded_flag("0");
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setTask_name(taskName);
                String taskType = "";
                // Any state other than a checked first chip saves as replace, including no chip
                // checked.
                if (type1.isChecked()){
                    taskType = getString(R.string.repair);
                }else {
                    taskType = getString(R.string.replace);
                }
                oItem.setTask_type(taskType);
                oItem.setWorkorder_note(task_note);
                // A new task starts with status "1" and is stamped with the current date, in the
                // format the sort expects, and the user id. The list is then rebuilt so it takes
                // its sorted place.
                if (type.equalsIgnoreCase("1")){
                    oItem.setTask_status("1");
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    TaskDB db = new TaskDB(getActivity());
                    db.insert(oItem);
                    setTaskDetail();
                }else {
                    TaskDB db = new TaskDB(getActivity());
                    // In edit mode the date and adder are kept. Only the edited row is refreshed,
                    // at the position captured when the menu opened.
                    db.updateWorkorder(oItem,false);
                    taskAdapter.updateItem(position,oItem);
                }

                dialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }
    /**
     * Closes the progress dialog after 2000 ms if it is still open. Nothing else dismisses it
     * after a removal or status change, so each caller shows it and then calls this.
     */
    private void setStatusDialog(){
        Handler handler = new Handler();
        int timeoutInMillis = 2000; // Timeout duration in milliseconds
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        };
        handler.postDelayed(timeoutRunnable, timeoutInMillis);
    }

    /**
     * Offers the current vehicle's fault tasks that are not yet on this work order. Selected ones
     * are attached by updating their stored records, not by creating new tasks.
     */
    private void faultSelectDialog(){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.search_dialog_layout, null);
        dialogBuilder.setView(customView);
        TextView title = (TextView) customView.findViewById(R.id.spinerTitle);
        RecyclerView rv = customView.findViewById(R.id.list);
        EditText search_box = customView.findViewById(R.id.searchBox);
        title.setText(R.string.vehicle_fault_list);

        TaskDB tdb = new TaskDB(getActivity());
        List<HVI_WO_Task> list = tdb.getFaultList(CreateWorkOrder.wo_vehicle_number);

        // remove duplicate
        List<HVI_WO_Task> newList = new ArrayList<>();
        List<String> newS = new ArrayList<>();
        // Keeps the first task for each name. For example, faults named A, B, A, C become A, B, C.
        for (int i = 0; i < list.size(); i++) {
            String task_name = list.get(i).getTask_name();
                if (!newS.contains(task_name)) {
                    newS.add(task_name);
                    newList.add(list.get(i));
                }
        }

        //remove same wordorder data
        List<HVI_WO_Task> commonList = new TaskDB(getActivity()).getTaskWOList(CreateWorkOrder.wo_row_id);
        List<String> compairList = new ArrayList<>();
        for (int i = 0; i < commonList.size(); i++) {
            String task_name = commonList.get(i).getTask_name();
            compairList.add(task_name);
        }
        List<HVI_WO_Task> copyList = new ArrayList<>();
        // Drops names already on this work order. Continuing the example, if B is attached, the
        // picker shows A and C. Only id, name, date and inspection number are copied, and the id
        // is what the save path uses.
        for (int i = 0; i < newList.size(); i++) {
            if (!compairList.contains(newList.get(i).getTask_name())){
                HVI_WO_Task model = new HVI_WO_Task();
                model.setmId(newList.get(i).getmId());
                model.setTask_name(newList.get(i).getTask_name());
                model.setAdded_date(newList.get(i).getAdded_date());
                model.setInspection_number(newList.get(i).getInspection_number());
                copyList.add(model);
            }
        }

        FaultAdapter faultAdapter = new FaultAdapter(getActivity(), copyList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(faultAdapter);
        rv.setNestedScrollingEnabled(false);
        dialogBuilder.setPositiveButton(R.string.save,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                TaskDB db = new TaskDB(getActivity());
               // Each selected fault is reloaded by id, linked to this work order with status "1"
               // and a fresh date and adder, and left unassigned. One sync push and one list
               // rebuild follow, and only when at least one fault was picked.
               if (faultAdapter.getSelected().size()>0){
                   for (int i = 0; i < faultAdapter.getSelected().size(); i++) {
                       HVI_WO_Task oItem = db.getTaskModelById(faultAdapter.getSelected().get(i).getmId());
                       oItem.setWo_id(CreateWorkOrder.wo_row_id);
                       oItem.setTask_status("1");
                       oItem.setAdded_flag("1");
                       oItem.setAdded_date(shared.getDateTime());
                       oItem.setAdded_by(shared.getUserID());
                       oItem.setAssigned_id("");
                       oItem.setAssigned_name("");
                       db.update(oItem,false);
                   }
                   db.taskSyncPush();
                   setTaskDetail();
               }
                dialogBox.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogBox.dismiss();
            }
        });
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shorter text means characters were deleted. The data is reset first.
                if (count < before) {
                    faultAdapter.resetData();
                }
                faultAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialogBuilder.show();
    }

    /**
     * Single-choice team picker. A tapped row writes the member's name as the text of the given
     * view and the email as its tag, then closes the dialog.
     */
    private void teamSelectDialog(TextView textView){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.search_dialog_layout, null);
        dialogBuilder.setView(customView);
        TextView title = (TextView) customView.findViewById(R.id.spinerTitle);
        RecyclerView rv = customView.findViewById(R.id.list);
        EditText search_box = customView.findViewById(R.id.searchBox);
        title.setText(R.string.assign_to);

        TeamDB db = new TeamDB(getActivity());
        List<HVI_AccessControl> list = db.getTeamList();
        TeamAdapter teamAdapter = new TeamAdapter(getActivity(),list,"single");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(teamAdapter);

        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogBox.dismiss();
            }
        });
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same reset-then-filter rule as the fault search. After a deletion the adapter is
                // restored to the full team list before the shorter text is filtered.
                if (count < before) {
                    teamAdapter.resetData();
                }
                teamAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The dialog is created before the row listener is set, so the listener can dismiss this
        // dialog.
        final AlertDialog dialog = dialogBuilder.create();
        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                textView.setText(teamAdapter.getItem(position).getName());
                textView.setTag(teamAdapter.getItem(position).getEmailid());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Non-cancelable indeterminate spinner with a custom drawable. It can only be closed in code,
     * which is the job of setStatusDialog's timer.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.loading)); // Setting Message
        progress_dialog.setCancelable(false);
        Drawable drawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(drawable);
    }

    /**
     * Shows a titled alert with the given message, the failed icon and a single OK button that
     * closes it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Whitespace-only input counts as empty. On failure the field shows the required error and
     * takes focus. On success the error is turned off so a message from an earlier attempt goes
     * away.
     */
    private boolean validation(String value, TextInputEditText editText, TextInputLayout inputLayout){
        if (value.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

}
