/*
 * Shows the saved maintenance schedules in a list and drives every action on a row: creating or
 * opening its work order, editing, deleting, switching it active or inactive, and marking it
 * completed. initListView reads all schedules from ScheduleDB into mlist, wraps them in a new
 * ScheduleAdapter and attaches the three row click listeners. It runs again on resume and after
 * every activity this screen starts, so the list reflects changes made elsewhere. Completing a
 * schedule updates the vehicle's odometer and status, stores the finished copy with status "2",
 * and for repeating schedules inserts a fresh copy as the next cycle.
 */
package com.sylanex.hvi.scheduler;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Schedule_Running extends Fragment {
    private View rootView;
    ProgressDialog progress_dialog;
    /**
     * Rows loaded by initListView; the adapter is built from this list and the sortBy methods
     * reorder it in place.
     */
    List<HVI_Schedule> mlist;
    ScheduleAdapter scheduleAdapter;
    RecyclerView scheduleListView;
    String userEmail;
    TextView emptyText;
    /**
     * Preference store used for the access area and the completing user's id; the admin role is
     * read through a new SharedValue each time.
     */
    SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout manager and emptyText must be set before initListView runs, because it shows
        // or hides emptyText and sets the adapter on this RecyclerView.
        rootView = inflater.inflate(R.layout.schedule_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", "null");
        scheduleListView =  rootView.findViewById(R.id.ScheduleListView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        scheduleListView.setLayoutManager(mLinearLayoutManager);

        emptyText =  rootView.findViewById(R.id.empty);

        initListView();
        return rootView;
    }

    /**
     * Filters the adapter by cs and keeps cs so initListView can apply it again; when pre is less
     * than cont it calls resetData first. Before initListView has built an adapter only cs is kept.
     */
    public void searchList(CharSequence cs, int pre, int cont) {
        query = cs;
        if (scheduleAdapter != null) {
            if (pre < cont) {
                scheduleAdapter.resetData();
            }
            scheduleAdapter.getFilter().filter(cs);
        }
    }

    private CharSequence query = "";

    /**
     * Each call builds a new adapter from a fresh database read, so setListViewListener must run
     * again; the listeners belong to the adapter instance being replaced.
     */
    public void initListView(){
        ScheduleDB scheduleDB = new ScheduleDB(getActivity());
        mlist = scheduleDB.getScheduleList();
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        scheduleAdapter = new ScheduleAdapter(getActivity(), mlist, 1);
        scheduleListView.setAdapter(scheduleAdapter);
        if (query.length() > 0) scheduleAdapter.getFilter().filter(query);

        setListViewListener();
    }

    /**
     * Wires the three row actions: the status control starts a work order, the work order control
     * opens the linked one, and a tap on the row opens a popup of schedule actions.
     */
    private void setListViewListener() {

        // Create Work Order
        scheduleAdapter.setStatusClickListener(new ScheduleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only the "employee" role is restricted. Its comma-separated access_area must
                // contain "Workorder" or "5"; any exception in this check is swallowed, so
                // creation then goes ahead.
                String adminRole = new SharedValue(getActivity()).getValue("admin", "");
                if (adminRole.equalsIgnoreCase("employee")) {
                    try {
                        String assign_module = shared.getValue("access_area", "null");
                        String arr[] = assign_module.split(",");
                        List assign_module_List = Arrays.asList(arr);
                        if (!assign_module_List.contains("Workorder") && !assign_module_List.contains("5")) {
                            alertDialog(getString(R.string.you_are_not_authorised_to_create_wo));
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

                // Passes the schedule's row id, vehicle and task list to CreateWorkOrder with
                // source "schedule"; request code 201 makes onActivityResult reload the list when
                // it returns.
                String schedule_row_id = scheduleAdapter.getItem(position).getmId();
                String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
                String item = scheduleAdapter.getItem(position).getTask_list();
                Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                intent.putExtra("schedule_row_id", schedule_row_id);
                intent.putExtra("vehicle_number", vehicle_number);
                intent.putExtra("source", "schedule");
                intent.putExtra("item", "" + item);
                startActivityForResult(intent, 201);

            }
        });

        // View Work Order
        scheduleAdapter.setWOClickListener(new ScheduleAdapter.WOClickListener() {
            @Override
            public void onClick(View view, int position) {

                // A work order opens only if it exists locally and needs no approval
                // (approval_request "0") or was approved (both flags "1"); any other flag pair
                // shows the pending-approval alert.
                String workorder_id = scheduleAdapter.getItem(position).getWorkorder_id();
                if (workorder_id != null && !workorder_id.isEmpty()) {
                    WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
                    List<HVI_Workorder> workorderList = workOrderDB.getWorkorderListByID(workorder_id);
                    if (workorderList.size() > 0) {

                        if (workorderList.get(0).getApproval_request().equals("0")) {

                            String wo_row_id = workorderList.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);

                        } else if (workorderList.get(0).getApproval_request().equals("1") && workorderList.get(0).getApproved().equals("1")) {

                            String wo_row_id = workorderList.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);

                        } else {
                            alertDialog(getString(R.string.wo_pending_for_approval));
                        }

                    } else {
                        // With no local copy the work order and its tasks are fetched from the
                        // cloud; this does not open it, so the user taps again once the data has
                        // arrived.
                        syncDataWO(workorder_id);
                    }
                } else {
                    alertDialog(getString(R.string.workorder_not_available));
                }

            }
        });


        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The popup's contents depend on the row: employees never see item3, and the
                // status picks which of item4 and item5 is offered.
                final String adminRole = new SharedValue(getActivity()).getValue("admin", "");
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                try {
                    // Force the popup menu to show its icons
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    // Menu icons are hidden by default; this reflective call shows them. If it
                    // fails the trace is printed and the menu still opens without icons.
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.schedule_action_menu, popup.getMenu());
                popup.show();
                Menu myMenu = popup.getMenu();
                final MenuItem item1 = myMenu.findItem(R.id.item1);
                final MenuItem item2 = myMenu.findItem(R.id.item2);
                final MenuItem item3 = myMenu.findItem(R.id.item3);
                final MenuItem item4 = myMenu.findItem(R.id.item4);
                final MenuItem item5 = myMenu.findItem(R.id.item5);
                if (adminRole.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }
                // Status "1" offers item4, which sets status "0"; any other status offers item5,
                // which sets "1". Only one of the two is ever visible.
                if (scheduleAdapter.getItem(position).getStatus().equalsIgnoreCase("1")) {
                    item4.setVisible(true);
                    item5.setVisible(false);
                } else {
                    item4.setVisible(false);
                    item5.setVisible(true);
                }

                popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {

                        // The row is chosen by the position captured when the popup opened.
                        // Actions are picked by the menu item's order value: 1 edit, 2 complete, 3
                        // delete, 4 set status "0", 5 set status "1".
                        final String mId = scheduleAdapter.getItem(position).getmId();

                        if(item.getOrder() == 3){

                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The row leaves the adapter first and is then
                                                    // deleted from ScheduleDB by its row id; choosing No
                                                    // changes nothing.
                                                    scheduleAdapter.removeItem(position);
                                                    if (scheduleAdapter.getItemCount() == 0) {
                                                        emptyText.setVisibility(View.VISIBLE);
                                                    }
                                                    ScheduleDB scheduleDB = new ScheduleDB(getActivity());
                                                    scheduleDB.delete(mId);

                                                    Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                                }
                                            }).setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();

                        } else if(item.getOrder() == 1)  {
                            // Opens AddUpdateSchedule in update mode for this row; on return
                            // onActivityResult reloads the list.
                            Intent i = new Intent(getActivity(), AddUpdateSchedule.class);
                            i.putExtra("source", "update");
                            i.putExtra("row_id", mId);
                            startActivityForResult(i, 201);

                        } else if(item.getOrder() == 2)  {
                            String workorder_number = scheduleAdapter.getItem(position).getWorkorder_number();
                            // A schedule that is linked to a work order cannot be completed here;
                            // its work order must be completed instead. Only a null or empty work
                            // order number reaches markCompleted.
                            if(workorder_number != null && !workorder_number.equals("")){
                                alertDialog(getString(R.string.a_workorder_is_link_with_this_schedule_so_complete_workorder));
                            } else {
                                markCompleted(position);
                            }

                        } else if(item.getOrder() == 4)  {
                            activeInactive(position, mId, "0");

                        } else if(item.getOrder() == 5)  {
                            activeInactive(position, mId, "1");
                        }

                        return true;
                    }
                });

            }
        });
    }

    /**
     * Asks for confirmation, with the inactive wording when status is "0" and the active wording
     * otherwise. On Yes it reloads the schedule by row id, writes the new status to the database
     * and replaces the adapter row at position, so the list changes without a full reload.
     */
    private void activeInactive(final int position, String mId, final String status) {
        String message = getString(R.string.do_you_want_to_active_this_schedule);
        if(status.equals("0")){
            message = getString(R.string.do_you_want_to_inactive_this_schedule);
        }

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.alert)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                ScheduleDB scheduleDB = new ScheduleDB(getActivity());
                                HVI_Schedule schedule = scheduleDB.getScheduleModelByID(mId);
                                schedule.setStatus(status);
                                scheduleDB.update(schedule);
                                scheduleAdapter.updateItem(position, schedule);
                            }
                        }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * The row's id, schedule id, vehicle and repeat type are read at open time, so the dialog acts
     * on the row that was tapped even if the adapter changes later.
     */
    private void markCompleted(int position) {

        final String mid =  scheduleAdapter.getItem(position).getmId();
        final String schedule_id =  scheduleAdapter.getItem(position).getSchedule_id();
        final String vehicle_number =  scheduleAdapter.getItem(position).getVehicle_number();
        final String repeat_type =  scheduleAdapter.getItem(position).getRepeat_type();

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable, so the dialog closes only through Cancel or a completion that passes
        // every check.
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.schedule_completed_dialog, null);
        dialog.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        final TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        final TextInputLayout til2 = dialogView.findViewById(R.id.til2);
        TextView tv_schedule_id = dialogView.findViewById(R.id.tv_schedule_id);
        tv_schedule_id.setText(schedule_id);
        final TextInputEditText meterField = dialogView.findViewById(R.id.et1);
        final TextInputEditText dateField = dialogView.findViewById(R.id.et2);
        final TextView currentMeterView = dialogView.findViewById(R.id.current_meter);
        final MaterialCheckBox meter_CB = dialogView.findViewById(R.id.meter_CB);

        // Tapping the date field chains a date picker into a time picker; the field ends up as
        // day-Mon-year followed by a 12-hour time.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(dateField);
            }
        });

        // A null listener keeps the button; its real handler is attached after show so it can
        // return without dismissing.
        dialog.setPositiveButton(R.string.complete, null);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        VehicleDB vehicleDB = new VehicleDB(getActivity());
        List<HVI_VehiclesInv> vehicle_List = vehicleDB.getVehicleFromSerial(vehicle_number);
        // Shows the vehicle's current odometer for reference. If the vehicle is missing the field
        // stays blank and the Complete handler later reports it.
        if (vehicle_List.size()>0){
            currentMeterView.setText(vehicle_List.get(0).getOdometer()+"");
        }

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Set after show() so that validation failures keep the dialog open
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are trimmed before checking. validation returns true on failure,
                // which aborts this click and leaves the dialog open with the error shown.
                String meter_reading = meterField.getText().toString().trim();
                String completed_date = dateField.getText().toString().trim();

                if (validation(meter_reading, meterField, til1)) {
                    return;
                }

                if (validation(completed_date, dateField, til2)) {
                    return;
                }

                // A lone "." passes the empty check but is not a number, so it is rejected here
                // rather than reaching Float.parseFloat.
                if (meter_reading.equals(".")) {
                    alertDialog(getString(R.string.enter_meter_reading));
                    return;
                }

                VehicleDB vehicleDB = new VehicleDB(getActivity());
                List<HVI_VehiclesInv> vehicle_List = vehicleDB.getVehicleFromSerial(vehicle_number);
                if (vehicle_List.size()>0){
                    // With the box ticked the entry must not be below the stored odometer: for
                    // example, 1200 against 1500 shows the meter-reading alert, while 1500 or more
                    // is saved as the new odometer. With the box unticked the odometer is left
                    // alone.
                    if (meter_CB.isChecked()){
                        Float updated_meter_value = Float.parseFloat(meter_reading);
                        String stored_odometer = vehicle_List.get(0).getOdometer();
                        Float current_meter = stored_odometer == null || stored_odometer.trim().isEmpty() ? Float.NEGATIVE_INFINITY : Float.parseFloat(stored_odometer);
                        if(updated_meter_value < current_meter){
                            alertDialog(getString(R.string.meter_reading_less));
                            return;
                        }
                        updateCurrentReading(vehicle_List.get(0).getmId(), meter_reading);
                    }
                } else {
                    alertDialog(getString(R.string.vehicle_not_available));
                    return;
                }

                // This runs for every completion whether or not the meter box was ticked, setting
                // the vehicle's status to "1".
                updateVehicleStatus(vehicle_List.get(0).getmId());

                ScheduleDB scheduleDB = new ScheduleDB(getActivity());
                // The schedule is loaded twice so that one object can be saved as the completed
                // record while the other is reshaped into the next cycle without either sharing
                // edits.
                HVI_Schedule schedule = scheduleDB.getScheduleModelByID(mid);
                HVI_Schedule update_schedule = scheduleDB.getScheduleModelByID(mid);
                // The completed record keeps its row id and gets status "2" together with the
                // reading, the chosen date-time and the completing user's id.
                update_schedule.setStatus("2");
                update_schedule.setCompletion_mile(meter_reading);
                update_schedule.setCompletion_date(completed_date);
                update_schedule.setCompletion_by(shared.getUserID());
                scheduleDB.update(update_schedule);

                // cycle_count is stored as text; for example "3" becomes 4 for the next cycle. A
                // non-numeric value throws here, after the completed record has already been
                // saved.
                int cycle_count = Integer.parseInt(update_schedule.getCycle_count());
                cycle_count++;

                long unix_time = System.currentTimeMillis() / 1000L;
                String[] arrayStrings = completed_date.split("\\s+");

                // The next-cycle copy gets a new row id from the current time in whole seconds, so
                // two completions within the same second would produce the same id.
                schedule.setmId(""+Long.toString(unix_time));
                schedule.setCycle_count(""+cycle_count);
                schedule.setLast_service_reading(meter_reading);
                // Only the date part is kept as the last service date: the first
                // whitespace-separated token of the field value, before the time that setTime
                // appends.
                schedule.setLast_service_date(arrayStrings[0]);
                // The next cycle starts active, with the due-soon and due flags cleared and no
                // linked work order.
                schedule.setStatus("1");
                schedule.setDue_soon_flag("0");
                schedule.setDue_flag("0");
                schedule.setWorkorder_id("");
                schedule.setWorkorder_number("");

                // Only repeat_type "1" inserts the next cycle; other types end with the completed
                // record alone. In both cases the row leaves the list.
                if(repeat_type.equals("1")){
                    scheduleDB.insert(schedule);
                }

                scheduleAdapter.removeItem(position);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Writes the new odometer through updateWithoutSync. Any failure, such as a missing vehicle
     * row, is swallowed, so completion carries on.
     */
    private void updateCurrentReading(String vehicle_row_id, String updated_reading) {
        try{
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            HVI_VehiclesInv vehicleItem = vehicleDB.getVehicleData(vehicle_row_id);
            vehicleItem.setOdometer("" + updated_reading);
            vehicleDB.updateWithoutSync(vehicleItem, "5", "1");

        } catch (Exception e){
        }
    }

    /**
     * Sets the vehicle's status to "1" through update, unlike updateCurrentReading; failures here
     * are swallowed in the same way.
     */
    private void updateVehicleStatus(String vehicle_row_id) {
        try{
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            HVI_VehiclesInv vehicleItem = vehicleDB.getVehicleData(vehicle_row_id);
            vehicleItem.setStatus("1");
            vehicleDB.update(vehicleItem, "5", "2");

        } catch (Exception e){
        }
    }

    /**
     * Runs only when a network is available; otherwise it explains that there is no connection and
     * does nothing else.
     */
    private void syncDataWO(String wo_row_id) {

        NetworkCheck connection = new NetworkCheck(getActivity());
        if (connection.isNetworkAvailable()) {

            // The dialog cannot be cancelled, and the timer below dismisses it after one second.
            // That timing does not depend on when the work order and task sync finish.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            Drawable progressDrawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
            ringProgressDialog.setIndeterminateDrawable(progressDrawable);
            ringProgressDialog.show();

            WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
            workOrderDB.workorderSyncByID(wo_row_id);
            TaskDB taskDB = new TaskDB(getActivity());
            taskDB.taskSyncWO(wo_row_id);

            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!isAdded()) return;
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                }
            }.start();

        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.show();
        }

    }

    public void sortByDate() {
        try {
            // Newest first: second minus first puts the larger unix time ahead. Any exception from
            // the sort is ignored.
            Collections.sort(mlist, new Comparator<HVI_Schedule>() {

                @Override
                public int compare(HVI_Schedule first, HVI_Schedule second) {
                    return second.getUnix_time() - first.getUnix_time();
                }
            });
        } catch (Exception e) {
        }
    }

    public void sortByScheduleID() {
        // Orders mlist by schedule id with digit runs compared as numbers, so "S2" sorts before
        // "S10". Nothing here tells the adapter that the order changed.
        Collections.sort(mlist, new Comparator<HVI_Schedule>() {

            @Override
            public int compare(HVI_Schedule first, HVI_Schedule second) {
                return naturalCompare(first.getSchedule_id(), second.getSchedule_id(), true);
            }
        });
    }

    public void sortByVehicle() {
        // Same natural, case-insensitive ordering as sortByScheduleID, applied to vehicle numbers.
        Collections.sort(mlist, new Comparator<HVI_Schedule>() {

            @Override
            public int compare(HVI_Schedule first, HVI_Schedule second) {
                return naturalCompare(first.getVehicle_number(), second.getVehicle_number(), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list every time the fragment resumes, which picks up schedules added or
        // changed on other screens.
        initListView();
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent intent) {
        // Reloads the list whatever the request or result code, so both 201 and 209 returns, and
        // cancelled ones, refresh the rows.
        initListView();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void setDate(final TextInputEditText dateField) {
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month_name = theMonth(monthOfYear);
                        dayOfMonth = view.getDayOfMonth();
                        String v = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth +"";
                        String finalDate = v + "-" + month_name + "-" + view.getYear();
                        setTime(finalDate, dateField);
                    }
                }, year, month, day);
        dpd.show();
    }

    private  void setTime(final String oDate, final TextInputEditText dateField) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Converts the picker's 24-hour value to 12-hour text: hour 0 becomes
                        // "12:MM AM", 12 stays "12:MM PM", and 13 becomes "01:MM PM" through the
                        // modulo.
                        String am_pm = (selectedHour >= 12) ? "PM" : "AM";
                        String time;
                        if (selectedHour == 12) {
                            time = String.format("%02d:%02d %s", 12, selectedMinute, am_pm);
                        } else if (selectedHour == 0) {
                            time = String.format("%02d:%02d %s", 12, selectedMinute, am_pm);
                        } else {
                            if (selectedHour > 12) {
                                selectedHour = selectedHour % 12;
                            }
                            time = String.format("%02d:%02d %s", selectedHour, selectedMinute, am_pm);
                        }
                        // The date from setDate and this time are joined with one space.
                        // markCompleted later splits on that whitespace to recover the date alone.
                        String iDate = oDate + " " + time;
                        dateField.setText(iDate);
                    }
                }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Shared one-button alert used for every rejection and permission message on this screen; it
     * only informs and changes no data.
     */
    private void alertDialog(String message){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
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
     * Takes a zero-based month index, so 0 gives "Jan" and 11 gives "Dec"; an index outside 0 to
     * 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Returns true when the input is blank, which callers treat as a failure. It marks the layout
     * with the required error and moves focus to the field; otherwise it clears any earlier error.
     */
    private boolean validation(String input, TextInputEditText editText, TextInputLayout til){
        if (input.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Compares strings so that digit runs count by numeric value rather than character by
     * character. With ignoreCase both are lowercased first, so a null argument throws.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int m = a.length(), n = b.length();
        int min = Math.min(m, n);
        boolean processingNumber = false;
        // nzStart holds the first difference between digits at the same position within the
        // current pair of digit runs. It decides the order only if both runs turn out to be the
        // same length.
        int nzStart = 0;

        for (int i = 0; i < min; i++) {
            char ca = a.charAt(i), cb = b.charAt(i);
            boolean isDigitA = ca >= '0' && ca <= '9';
            boolean isDigitB = cb >= '0' && cb <= '9';
            // Inside a digit run, the side whose digits continue is the longer number and wins. If
            // both runs end together, the stored digit difference decides, and only if that is
            // zero does comparison move on to the non-digit characters.
            if (processingNumber) {
                if (isDigitA && isDigitB) {
                    // For example "a12" against "a13": the 1s tie, then 2 against 3 stores -1, and
                    // since the runs end together the result is negative.
                    if (nzStart == 0) nzStart = ca - cb;
                } else if (isDigitA) {
                    return 1;
                } else if (isDigitB) {
                    return -1;
                } else if (nzStart != 0) {
                    return nzStart;
                } else if (ca != cb) {
                    return ca - cb;
                } else {
                    processingNumber = false;
                }
            } else {
                if (isDigitA && isDigitB) {
                    if (nzStart == 0) nzStart = ca - cb;
                    processingNumber = true;
                } else if (ca != cb) {
                    return ca - cb;
                }
            }
        }

        // The shorter string ran out inside a number. For "a2" against "a10", the stored value is
        // 1 from 2 against 1, but "a10" still has the digit "0", so the longer number wins and the
        // result is -1.
        if (processingNumber) {
            // The longer number wins if one string still continues with digits
            if (m > n && a.charAt(n) >= '0' && a.charAt(n) <= '9') {
                return 1;
            }
            if (n > m && b.charAt(m) >= '0' && b.charAt(m) <= '9') {
                return -1;
            }
            return nzStart != 0 ? nzStart : m - n;
        }
        // With no digit run pending and every shared position equal, the shorter string sorts
        // first.
        return m - n;
    }
}
