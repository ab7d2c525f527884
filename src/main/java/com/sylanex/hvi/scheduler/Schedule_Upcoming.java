/*
 * Shows the schedules that fall due on one chosen day and lets the user act on them. It starts on
 * today's date, and a calendar dialog lets the user pick another day. setScheduleListByDate works
 * out each schedule's due date from the local ScheduleDB, keeps the ones due on the chosen day,
 * and builds a fresh ScheduleAdapter. setListViewListener then attaches the row actions: create a
 * work order, open or sync a linked work order, edit, delete, or mark completed. Marking a
 * schedule completed updates the vehicle records and may insert the next cycle. Whenever a
 * launched screen returns, the list is rebuilt for the last chosen day.
 */
package com.sylanex.hvi.scheduler;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.gms.common.util.ArrayUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that backs the upcoming-schedule screen. It keeps the chosen day and the due dates from
 * the last load, so the calendar dialog and later reloads use the same data.
 */
public class Schedule_Upcoming extends Fragment {

    private View rootView;
    ListView listReminder;
    RecyclerView listSchedule;
    LinearLayout select_date;
    TextView tv_no_data1, tv_no_data2, tv_date;
    SharedValue shared;
    String userEmail;
    /**
     * Every due date found by the last setScheduleListByDate call, one entry per schedule that was
     * read. setCalenderEventSchedule turns this list into calendar markers.
     */
    List<Date> dateArray;
    /**
     * Both lists are rebuilt on every load. Only dateScheduleArray is filled here, and
     * setCalenderEventSchedule checks both lists to choose each marker's icon.
     */
    List<Date> dateReminderArray, dateScheduleArray;
    /**
     * Last day shown in the list. onActivityResult reloads this day, so returning from an edit or
     * a work-order screen keeps the user on the same date.
     */
    Calendar clickedDayCalendar;
    /**
     * Replaced with a new instance on every load, so listeners must be attached again after each
     * load, which setScheduleListByDate does.
     */
    ScheduleAdapter scheduleAdapter;

    /**
     * Inflates the layout, loads today's schedules and shows today's date in the header. It also
     * hides the two sections according to the account's access list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_work, container, false);
        tv_no_data1 = rootView.findViewById(R.id.tv_no_data1);
        tv_no_data2 = rootView.findViewById(R.id.tv_no_data2);
        select_date = rootView.findViewById(R.id.select_date);
        tv_date = rootView.findViewById(R.id.tv_date);
        listReminder = rootView.findViewById(R.id.listReminder);
        listSchedule = rootView.findViewById(R.id.listSchedule);
        LinearLayout section1 = rootView.findViewById(R.id.section1);
        LinearLayout section2 = rootView.findViewById(R.id.section2);

        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", "null");

        //---wo list recyclerview---------------------
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        // Plain vertical list; the variable name aside, LinearLayoutManager is built with its
        // default orientation here.
        listSchedule.setLayoutManager(horizontalLayoutManager);

        Calendar calendar = Calendar.getInstance();
        // schedule dates are parsed at midnight, so compare against the start of today
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Keeps the midnight-normalised Calendar so a reload after another screen returns compares
        // against the same instant.
        clickedDayCalendar = calendar;
        setScheduleListByDate(calendar);

        // Same dd-MMM-yyyy pattern that setScheduleListByDate uses to parse dates, so the header
        // matches how due dates are read.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String strDate = sdf.format(calendar.getTime());
        tv_date.setText(strDate);

        select_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               calenderDialog();
            }
        });


        // hvi_account_access is a comma-separated list of IDs. If it is null or empty, neither
        // section is hidden.
        SharedValue shared = new SharedValue(getActivity());
        String access_area = shared.getValue("hvi_account_access", null);
        if (access_area != null && !access_area.equals("")) {
            String[] area_id = access_area.split(",");
            List<String> everyNameList = ArrayUtils.toArrayList(area_id);
            // Section 1 needs ID "1" and section 2 needs ID "2". For example, an access value of
            // "2,5" hides section 1 and leaves section 2 visible.
            if (!everyNameList.contains("1"))
                section1.setVisibility(View.GONE);
            if (!everyNameList.contains("2"))
                section2.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Reads every schedule and computes its next due date. It keeps those whose due date exactly
     * equals cal's instant, then shows them in a new adapter. Because equality is exact, a cal
     * that is not at the same midnight instant as the parsed dates matches nothing.
     */
    private void setScheduleListByDate(Calendar cal) {
        dateArray = new ArrayList<>();
        dateReminderArray = new ArrayList<>();
        dateScheduleArray = new ArrayList<>();
        ScheduleDB scheduleDB = new ScheduleDB(getActivity());
        List<HVI_Schedule> mainScheduleList = scheduleDB.getScheduleList();
        List<HVI_Schedule> orderFilterList = new ArrayList<>();
        for (int i = 0; i < mainScheduleList.size(); i++) {
            String last_service_date = mainScheduleList.get(i).getLast_service_date();
            String interval_type = mainScheduleList.get(i).getInterval_type();
            String repeat_type = mainScheduleList.get(i).getRepeat_type();
            // Only interval types "2" and "3" get a computed date. Schedules with any other type
            // never appear in the list or on the calendar.
            if (interval_type.equals("2") || interval_type.equals("3")) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();
                // Any parse failure, such as a bad date string or a non-numeric duration, lands in
                // the empty catch. That schedule is then skipped silently and the loop moves on.
                try {
                    Date afterAdd;

                    if (repeat_type.equals("1")) { // repeat
                        // Repeating schedule: the due date is the last service date plus
                        // interval_duration units. Unknown unit codes add nothing, so the due date
                        // stays equal to the last service date.
                        int interval_duration = Integer.parseInt(mainScheduleList.get(i).getInterval_duration());
                        String duration_unit = mainScheduleList.get(i).getDuration_unit();

                        c.setTime(format.parse(last_service_date));
                        // Unit codes map to fixed day counts: 1 = days, 2 = weeks (7), 3 = months
                        // counted as 30 days, 4 = years counted as 365 days. For example, interval
                        // 3 with unit 2 falls 21 days after the last service.
                        if (duration_unit.equals("1")) {
                            c.add(Calendar.DATE, interval_duration * 1);
                        } else if (duration_unit.equals("2")) {
                            c.add(Calendar.DATE, interval_duration * 7);
                        } else if (duration_unit.equals("3")) {
                            c.add(Calendar.DATE, interval_duration * 30);
                        } else if (duration_unit.equals("4")) {
                            c.add(Calendar.DATE, interval_duration * 365);
                        }
                        afterAdd = c.getTime();
                    } else { // one time
                        // One-time schedule: the stored on-date is used as is, with no interval
                        // arithmetic.
                        afterAdd = format.parse(mainScheduleList.get(i).getOn_date());
                    }
                    // Recorded before the day filter, so the calendar marks the due dates of all
                    // schedules, not just those on the chosen day.
                    dateArray.add(afterAdd);
                    dateScheduleArray.add(afterAdd);

                    // Date.equals compares milliseconds. dd-MMM-yyyy parses to local midnight,
                    // which is why onCreateView zeroes the time fields of today's Calendar.
                    if (afterAdd.equals(cal.getTime())) {
                        orderFilterList.add(mainScheduleList.get(i));
                    }
                } catch (Exception e) {
                }
            }
        }
        // The third argument, 1, is passed through to ScheduleAdapter unchanged.
        scheduleAdapter = new ScheduleAdapter(getActivity(), orderFilterList, 1);
        listSchedule.setAdapter(scheduleAdapter);

        // An empty filter result shows the no-data text in place of the list.
        if (orderFilterList.size() == 0) {
            tv_no_data2.setVisibility(View.VISIBLE);
        } else {
            tv_no_data2.setVisibility(View.GONE);
        }

        // Must run after the new adapter is set, because the listeners attach to that adapter
        // instance.
        setListViewListener();

    }

    /**
     * Wires three callbacks on the current adapter: status tap creates a work order, WO tap opens
     * or syncs the linked work order, and row tap opens the action menu.
     */
    private void setListViewListener() {
        scheduleAdapter.setStatusClickListener(new ScheduleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // The "admin" preference holds the user type. Only "employee" users are checked
                // against the access list. If the check throws, the employee is let through.
                String user_type = new SharedValue(getActivity()).getValue("admin", "");
                if (user_type.equalsIgnoreCase("employee")) {
                    try {
                        String access_area = shared.getValue("access_area", "null");
                        List<String> arr = Arrays.asList(access_area.split(","));
                        // access_area will contain "Workorder" or 5 , if not then alert
                        if (!arr.contains("Workorder") && !arr.contains("5")) {
                            alertDialog(getString(R.string.you_are_not_authorised_to_create_wo));
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

                // Hands the schedule's row ID, vehicle and task list to CreateWorkOrder. The
                // source "schedule" marks where the request came from, and request code 201 causes
                // a reload on return.
                String schedule_row_id = scheduleAdapter.getItem(pos).getmId();
                String vehicle_number = scheduleAdapter.getItem(pos).getVehicle_number();
                String task_list = scheduleAdapter.getItem(pos).getTask_list();
                Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                intent.putExtra("schedule_row_id", schedule_row_id);
                intent.putExtra("vehicle_number", vehicle_number);
                intent.putExtra("source", "schedule");
                intent.putExtra("item", "" + task_list);
                startActivityForResult(intent, 201);
            }
        });

        scheduleAdapter.setWOClickListener(new ScheduleAdapter.WOClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // A blank or null workorder_id means no work order is linked, and the user gets an
                // alert.
                String workorder_id = scheduleAdapter.getItem(pos).getWorkorder_id();
                if (workorder_id != null && !workorder_id.isEmpty()) {
                    WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
                    // check whether the workorder is available locally
                    List<HVI_Workorder> workModelList = workOrderDB.getWorkorderListByID(workorder_id);
                    // The first local match decides the outcome. It opens in update mode when no
                    // approval was requested (approval_request "0"), or when approval was
                    // requested and given (both "1"). Any other combination shows the
                    // pending-approval alert.
                    if (workModelList.size() > 0) {

                        //cloud approval functionality
                        // if approval_request=0 then it will redirect to open for update
                        if (workModelList.get(0).getApproval_request().equals("0")) {
                            String wo_row_id = workModelList.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);
                        }
                        // if approval_request=1 and approved=1 then it will redirect to open for update
                        else if (workModelList.get(0).getApproval_request().equals("1")
                                && workModelList.get(0).getApproved().equals("1")) {
                            String wo_row_id = workModelList.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);
                        }
                        // otherwise the workorder is still pending for approval
                        else {
                            alertDialog(getString(R.string.wo_pending_for_approval));
                        }
                    }
                    // sync workorder and task instantly by matching workorder id
                    else {
                        // No local copy exists, so the work order and its tasks are fetched by ID.
                        // Nothing opens automatically afterwards; the user taps again once the
                        // data is local.
                        syncDataWO(workorder_id);
                    }
                } else {
                    alertDialog(getString(R.string.workorder_not_available));
                }
            }
        });

        // Row tap opens a popup menu. Choices are told apart by menu order: 1 edits, 2 marks
        // completed, 3 deletes after confirmation.
        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                String user_type = new SharedValue(getActivity()).getValue("admin", "");
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                try {
                    // force icons to be shown in the popup menu
                    Method m = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    // If the reflective call fails, the stack trace is printed and the menu still
                    // shows, just without icons.
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.schedule_action_menu, popupMenu.getMenu());
                popupMenu.show();

                Menu menu = popupMenu.getMenu();
                menu.findItem(R.id.item1);
                menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);
                MenuItem item5 = menu.findItem(R.id.item5);

                // Items 4 and 5 are always hidden here, and employees also lose item 3.
                item4.setVisible(false);
                item5.setVisible(false);

                if (user_type.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item1) {
                        // Row ID is read when the choice is made, from the same adapter position
                        // the menu was opened for.
                        String row_id = scheduleAdapter.getItem(position).getmId();
                        if (item1.getOrder() == 3) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row leaves the adapter and the record is deleted
                                            // from ScheduleDB only after the user confirms Yes. No
                                            // does nothing.
                                            scheduleAdapter.removeItem(position);
                                            if (scheduleAdapter.getItemCount() == 0) {
                                                tv_no_data2.setVisibility(View.VISIBLE);
                                            }
                                            new ScheduleDB(getActivity()).delete(row_id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();

                        } else if (item1.getOrder() == 1) {
                            // Opens the schedule editor in update mode. Request code 201 reloads
                            // the list on return.
                            Intent browse_v = new Intent(getActivity(), AddUpdateSchedule.class);
                            browse_v.putExtra("source", "update");
                            browse_v.putExtra("row_id", row_id);
                            startActivityForResult(browse_v, 201);
                        }

                        //Mark Schedule Completed
                        else if (item1.getOrder() == 2) {
                            // Completing by hand is allowed only when no work order number is
                            // linked. Otherwise the user is told to complete the work order
                            // instead.
                            String work_order_number = scheduleAdapter.getItem(position).getWorkorder_number();
                            if (work_order_number == null || work_order_number.equals("")) {
                                markCompleted(position);
                            } else {
                                alertDialog(getString(R.string.a_workorder_is_link_with_this_schedule_so_complete_workorder));
                            }

                        }

                        return true;
                    }
                });
            }
        });
    }

    /**
     * Shows a completion dialog that asks for a meter reading and a completion date-time. On
     * Complete it validates both fields and checks the meter against the vehicle's odometer. It
     * then updates the vehicle, marks this schedule done, and, for repeating schedules, inserts
     * the next cycle.
     */
    private void markCompleted(int position) {

        String row_id = scheduleAdapter.getItem(position).getmId();
        String schedule_id = scheduleAdapter.getItem(position).getSchedule_id();
        String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
        String repeat_type = scheduleAdapter.getItem(position).getRepeat_type();

        // Not cancelable, so the dialog closes only through Cancel or a successful Complete.
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.schedule_completed_dialog, null);
        alertDialogBuilder.setView(dialogView);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputLayout til2 = dialogView.findViewById(R.id.til2);
        TextView current_meter = dialogView.findViewById(R.id.current_meter);
        MaterialCheckBox meter_CB = dialogView.findViewById(R.id.meter_CB);
        TextView tv_schedule_id = dialogView.findViewById(R.id.tv_schedule_id);
        tv_schedule_id.setText(schedule_id);
        TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        TextInputEditText et2 = dialogView.findViewById(R.id.et2);
        et2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setDate(et2);
            }
        });

        // Null listener here; the real handler is attached after show(). That way a failed
        // validation returns early and leaves the dialog open instead of letting it close
        // automatically.
        alertDialogBuilder.setPositiveButton(R.string.complete, null);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // Shows the vehicle's current odometer as a reference. It reads the first vehicle matching
        // the schedule's vehicle number.
        List<HVI_VehiclesInv> modelList = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle_number);
        if (modelList.size() > 0) {
            String defaultMiles = "" + modelList.get(0).getOdometer();
            current_meter.setText(defaultMiles);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show(); // show before fetching the button so it exists
        // Runs in order: require both fields, re-read the vehicle, apply the optional meter check,
        // update the vehicle, complete this schedule, insert the next cycle if repeating, refresh
        // the row.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String meter_reading = et1.getText().toString().trim();
                String completion_date = et2.getText().toString().trim();

                // validation returns true when the field is empty. Each empty field marks its
                // layout as required and stops the handler.
                if (validation(meter_reading, et1, til1)) return;
                if (validation(completion_date, et2, til2)) return;

                VehicleDB vehicleOnTheBasisOfMake = new VehicleDB(getActivity());
                List<HVI_VehiclesInv> modelList = vehicleOnTheBasisOfMake.getVehicleFromSerial(vehicle_number);
                if (modelList.size() > 0) {

                    //Check meter reading condition
                    if (meter_CB.isChecked()) {
                        // Applied only when the meter checkbox is ticked. A reading below the
                        // stored odometer (for example 1490 against 1500) is rejected. An equal or
                        // higher reading is written back as the vehicle's new odometer.
                        String stored_odometer = modelList.get(0).getOdometer();
                        if (stored_odometer != null && !stored_odometer.trim().isEmpty() && Float.parseFloat(meter_reading) < Float.parseFloat(stored_odometer)) {
                            alertDialog(getString(R.string.meter_reading_less));
                            return;
                        }
                        updateCurrentReading(modelList.get(0).getmId(), meter_reading);
                    }

                    // UPDATE VEHICLE STATUS
                    updateVehicleStatus(modelList.get(0).getmId());

                    //Database operation
                    ScheduleDB scheduleDB = new ScheduleDB(getActivity());
                    // Two reads of the same row: model1 becomes the completed record, and model is
                    // reshaped into the next cycle and inserted only for repeating schedules.
                    HVI_Schedule model = scheduleDB.getScheduleModelByID(row_id);
                    HVI_Schedule model1 = scheduleDB.getScheduleModelByID(row_id);
                    // Status "2" marks completion. The reading, date and user ID of whoever
                    // completed it are stored on the same record.
                    model1.setStatus("2");  //set schedule as completed
                    model1.setCompletion_mile(meter_reading);
                    model1.setCompletion_date(completion_date);
                    model1.setCompletion_by(shared.getUserID());
                    scheduleDB.update(model1);
                    //Create a new schedule for future except one time schedule
                    int cycle_count = Integer.parseInt(model1.getCycle_count()) + 1;
                    // New row ID is the current time in whole seconds, so two completions within
                    // the same second would get the same ID.
                    long timeInSec = System.currentTimeMillis() / 1000;
                    // Completion text has the form dd-MMM-yyyy hh:mm AM/PM. Its first
                    // whitespace-separated token is the date alone, which becomes the next cycle's
                    // last service date. setScheduleListByDate parses that date with the same
                    // pattern.
                    String[] dateTime = completion_date.split("\\s+");
                    // Next cycle starts clean: status "1", both due flags "0", and no linked work
                    // order.
                    model.setmId("" + Long.toString(timeInSec));
                    model.setCycle_count("" + cycle_count);
                    model.setLast_service_reading(meter_reading);
                    model.setLast_service_date(dateTime[0]);
                    model.setStatus("1");
                    model.setDue_soon_flag("0");
                    model.setDue_flag("0");
                    model.setWorkorder_id("");
                    model.setWorkorder_number("");
                    // One-time schedules get no follow-up record; only repeat type "1" inserts the
                    // next cycle.
                    if (repeat_type.equals("1")) {
                        scheduleDB.insert(model);
                    }
                    // Row shows the completed record in place. The new cycle appears only after
                    // the list is loaded again.
                    scheduleAdapter.updateItem(position, model1);
                    alertDialog.dismiss();

                } else {
                    alertDialog(getString(R.string.vehicle_not_available));
                }

            }
        });
    }

    /**
     * Writes the new odometer onto the stored vehicle through updateWithoutSync with codes "5" and
     * "1". Any exception is swallowed, so a failed update leaves the completion flow running.
     */
    private void updateCurrentReading(String vehicle_row_id, String current_odometer) {
        try {
            VehicleDB vehicleOnTheBasisOfMake = new VehicleDB(getActivity());
            HVI_VehiclesInv hviVehiclesInv = vehicleOnTheBasisOfMake.getVehicleData(vehicle_row_id);
            hviVehiclesInv.setOdometer("" + current_odometer);
            vehicleOnTheBasisOfMake.updateWithoutSync(hviVehiclesInv, "5", "1");
        } catch (Exception e) {
        }
    }

    /**
     * Sets the vehicle's status to "1" and saves through update with codes "5" and "2". It runs on
     * every completion, with or without a meter reading, and swallows failures.
     */
    private void updateVehicleStatus(String vehicle_row_id) {
        try {
            VehicleDB vehicleOnTheBasisOfMake = new VehicleDB(getActivity());
            HVI_VehiclesInv hviVehiclesInv = vehicleOnTheBasisOfMake.getVehicleData(vehicle_row_id);
            hviVehiclesInv.setStatus("1");
            vehicleOnTheBasisOfMake.update(hviVehiclesInv, "5", "2");
        } catch (Exception e) {
        }
    }

    /**
     * Shows a month calendar with markers for the due dates found by the last load. Tapping a day
     * closes the dialog, reloads the list for that day and updates the header text.
     */
    private void calenderDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        alertDialogBuilder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.calender_dialog, null);
        alertDialogBuilder.setView(dialogView);
        CalendarView calendarView = dialogView.findViewById(R.id.calendarView);

        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Attached after show(); the same dialog instance is dismissed from the day tap.
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                alertDialog.dismiss();

                // Stores the tapped day so onActivityResult reloads the same day later.
                clickedDayCalendar = eventDay.getCalendar();
                setScheduleListByDate(clickedDayCalendar);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                String strDate = sdf.format(clickedDayCalendar.getTime());
                tv_date.setText(strDate);
            }
        });

        // Markers come from the fields filled by the most recent setScheduleListByDate call.
        setCalenderEventSchedule(calendarView);

    }

    /**
     * One marker per entry in dateArray. A date in both the reminder and schedule lists gets the
     * two-dot icon, a reminder-only date gets blue, and everything else gets red.
     */
    private void setCalenderEventSchedule(CalendarView calendarView) {
        List<EventDay> events = new ArrayList<>();

        for (int i = 0; i < dateArray.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateArray.get(i));

            if (dateReminderArray.contains(dateArray.get(i)) && dateScheduleArray.contains(dateArray.get(i))) {
                events.add(new EventDay(calendar, R.drawable.ic_dot_two, Color.parseColor("#228B22")));
            } else if (dateReminderArray.contains(dateArray.get(i))) {
                events.add(new EventDay(calendar, R.drawable.ic_dot_blue, Color.parseColor("#228B22")));
            } else {
                events.add(new EventDay(calendar, R.drawable.ic_dot_red, Color.parseColor("#228B22")));
            }
        }
        calendarView.setEvents(events);

    }

    /**
     * Builds a header and items titled update, start inspection and, for admin users only, delete.
     * The order values place delete between the other two.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        menu.add(0, v.getId(), 0, R.string.update);
        menu.add(0, v.getId(), 2, R.string.start_inspection);
        String user_type = new SharedValue(getActivity()).getValue("admin", "");
        if (user_type.equalsIgnoreCase("admin")) {
            menu.add(0, v.getId(), 1, R.string.delete);
        }

    }

    /**
     * Date picker for the completion field. It opens on today and does not allow earlier days;
     * once a day is chosen, the time picker follows.
     */
    private void setDate(TextInputEditText et) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // DatePicker months are 0-based, which matches theMonth's array index: 0 gives
                // Jan.
                String month_name = theMonth(month);
                int day_num = datePicker.getDayOfMonth();
                String temp = "" + day_num;
                if (day_num < 10) {
                    temp = "0" + day_num;
                }
                // Builds dd-MMM-yyyy with a zero-padded day, so day 5 of month index 2 becomes
                // 05-Mar-year. setTime then appends the time.
                String oDate = temp + "-" + month_name + "-" + (datePicker.getYear());
                setTime(oDate, et);

            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * With a network connection, it requests a sync of the work order and its tasks for the given
     * ID behind a non-cancelable progress dialog. Without one, it shows the no-internet alert.
     */
    private void syncDataWO(String wo_no) {
        NetworkCheck cd = new NetworkCheck(getActivity());
        boolean isInternetPresent = cd.isNetworkAvailable();
        if (isInternetPresent) {
            String Title = getResources().getString(R.string.pleaseWait);
            String Text = getString(R.string.cloudsync);
            ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), Title, Text, true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            new WorkOrderDB(getActivity()).workorderSyncByID(wo_no);
            new TaskDB(getActivity()).taskSyncWO(wo_no);
            // Progress dialog closes after a fixed one second, whatever the state of the sync
            // calls above.
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!isAdded()) return;
                    if (ringProgressDialog.isShowing())
                        ringProgressDialog.dismiss();
                }
            }.start();
        } else {
            MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(getActivity());
            adb.setMessage(R.string.internet_connection_info);
            adb.setTitle(R.string.no_internet_connection);
            adb.setIcon(R.drawable.ic_failed_alert);
            adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }
    }

    //Time picker dialog
    private void setTime(String oDate, TextInputEditText et) {
        // Time picker in 12-hour mode, starting at the current time. The chosen time is appended
        // to the date and written into the field.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        boolean isPM = (hourOfDay >= 12);
                        // Converts 24-hour time to 12-hour time. Hour 0 shows as 12 AM, 12 as 12
                        // PM, and 13 as 01 PM; minutes are zero-padded.
                        String time = String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM");
                        et.setText(oDate + " " + time);
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();

    }

    /**
     * Maps a 0-based month index to its three-letter English name; an index outside 0 to 11
     * throws.
     */
    public String theMonth(int num) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May",
                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        return monthNames[num];

    }

    /**
     * Returns true when the trimmed text is empty. In that case it shows a required error on the
     * layout and focuses the field. Otherwise it clears the error and returns false.
     */
    private boolean validation(String meter, TextInputEditText et1, TextInputLayout inputLayout) {
        if (meter.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            et1.requestFocus();
            return true;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Shows a one-button alert with the given message; OK only dismisses it.
     */
    private void alertDialog(String message) {

        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(getActivity());
        adb.setMessage(message);
        adb.setTitle(R.string.alert);
        adb.setIcon(R.drawable.ic_failed_alert);
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Reloads the last chosen day after any launched screen returns, whatever the request or
     * result code. This picks up schedules and work orders created or edited there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setScheduleListByDate(clickedDayCalendar);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
