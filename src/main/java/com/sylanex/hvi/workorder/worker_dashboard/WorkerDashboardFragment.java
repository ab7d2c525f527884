/*
 * Shows a worker's view of one work order, picked by the static CreateWorkOrder.wo_row_id, with
 * its header, task progress, a chip group of statuses and five tabs of sub-screens. Picking a
 * status chip writes the new status to the local work order and status tables. Picking status "4"
 * first optionally asks the server about a linked schedule, then opens a completion dialog. On
 * confirm, the dialog updates vehicle, tasks, linked inspections and the schedule, sends
 * notifications and builds a report on a background thread. The chip listener is registered before
 * initWorkorder checks a chip, so the startFlag field can tell that first programmatic check apart
 * from the worker's own taps.
 */
package com.sylanex.hvi.workorder.worker_dashboard;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoStatusDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.scheduler.HVI_Schedule;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.WorkOrderPDF;
import com.sylanex.hvi.workorder.additional_cost.AdditionalCostFragment;
import com.sylanex.hvi.workorder.attachment.AttachmentFragment;
import com.sylanex.hvi.workorder.labor.LaborFragment;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
import com.sylanex.hvi.workorder.task.TaskFragment;
import com.sylanex.hvi.workorder.wo_model.HVI_WO_Status;
import com.sylanex.hvi.workorder.wo_parts.PartsFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views and dialogs are all built in onCreateView and helper methods; the fields
 * below hold the views and state those helpers share.
 */
public class WorkerDashboardFragment extends Fragment {

    /**
     * Stays false until the chip listener has handled one event while online, so the chip that
     * initWorkorder checks at start-up is only recoloured and not saved again.
     */
    private boolean startFlag = false;
    View rootView;
    SharedValue shared;
    String userEmail;
    TextView tv_wo_title, tv_wo_memo, tv_task_completed, due_date;
    /**
     * Filled by initWorkorder and read later by additionalDetail; only element 0 is ever used, and
     * both methods do nothing with it when the list is empty.
     */
    List<HVI_Workorder> mWolist;
    ProgressBar task_progress_bar;
    LinearLayout select_more;
    /**
     * Set only when the pager builds position 0, and read by setTaskData to refresh the task tab.
     */
    TaskFragment taskFragment;
    /**
     * One shared dialog, built by progressStuff, that is shown by status saves, the schedule
     * lookup and report generation and dismissed by each of them.
     */
    ProgressDialog progress_dialog;
    ChipGroup status_btn;
    Chip status1, status2, status3, status4, status5, status6;
    

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must be inflated first, since every findViewById below and the returned view
        // depend on rootView.
        rootView = inflater.inflate(R.layout.wo_worker_dashboard, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        // Must run before any listener can fire, because every status path calls
        // progress_dialog.show().
        progressStuff();
        
        due_date = (TextView) rootView.findViewById(R.id.due_date);
        tv_wo_title = (TextView) rootView.findViewById(R.id.tv_wo_title);
        tv_wo_memo = (TextView) rootView.findViewById(R.id.tv_wo_memo);
        task_progress_bar = (ProgressBar) rootView.findViewById(R.id.task_progress_bar);
        tv_task_completed = (TextView) rootView.findViewById(R.id.tv_task_completed);
        due_date = (TextView) rootView.findViewById(R.id.due_date);
        select_more = (LinearLayout) rootView.findViewById(R.id.select_more);
        status_btn = (ChipGroup) rootView.findViewById(R.id.status_btn);
        status1 = (Chip) rootView.findViewById(R.id.status1);
        status2 = (Chip) rootView.findViewById(R.id.status2);
        status3 = (Chip) rootView.findViewById(R.id.status3);
        status4 = (Chip) rootView.findViewById(R.id.status4);
        status5 = (Chip) rootView.findViewById(R.id.status5);
        status6 = (Chip) rootView.findViewById(R.id.status6);
        TextView tv_status = (TextView) rootView.findViewById(R.id.tv_status);
        // The row id comes from a static field, so the screen that opens this fragment has to set
        // it first; every later lookup in this class reads it again.
        String wo_id = CreateWorkOrder.wo_row_id;
        WorkOrderDB db = new WorkOrderDB(getActivity());
        HVI_Workorder gmodel = db.getWoModelByID(wo_id);
        // An order already stored with status "4" gets the read-only status label and no chip
        // group, so the status can no longer be changed from this screen.
        if(gmodel.getWo_status().equals("4")){
            tv_status.setVisibility(View.VISIBLE);
            status_btn.setVisibility(View.GONE);
        }
        // Registered before initWorkorder runs, so the chip that initWorkorder checks also passes
        // through this handler.
        status_btn.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // When offline, only an alert is shown; nothing is saved and startFlag keeps its
                // old value.
                if (!new NetworkCheck(getActivity()).isConnectedFast()) {
                    alertDialog(getString(R.string.no_internet_connection));
                } else {
                    Chip selectedChip = (Chip) group.findViewById(checkedId);
                    if (selectedChip != null) {
                        // Each chip's tag holds its status code as text, and that code is compared
                        // with the stored wo_status.
                        String status = selectedChip.getTag().toString();
                        WorkOrderDB db = new WorkOrderDB(getActivity());
                        // The model is read again on every change, so the comparison uses the
                        // status last saved and not the one loaded when the view was created.
                        HVI_Workorder gmodel = db.getWoModelByID(CreateWorkOrder.wo_row_id);
                        // A save needs both a handled earlier event and a real change; for
                        // example, with stored status "2", the start-up check of status2 only
                        // recolours, and a later tap on the chip tagged "3" is saved.
                        if (startFlag && !status.equals(gmodel.getWo_status())) {
                            // Status "4" is not saved here; markCompleted does the recolouring and
                            // the saving only after its dialog is confirmed.
                            if (status.equals("4")) {
                                String lschedule = gmodel.getLink_schedule();
                                // With a linked schedule, the server is asked for that schedule's
                                // status first; with none, "1" is passed as the schedule status,
                                // which lets markCompleted update the schedule.
                                if (lschedule != null && !lschedule.equals("")) {
                                    checkLiveSchedule(status, selectedChip, lschedule);
                                }else{
                                    markCompleted(status, selectedChip, "1");
                                }
                            } else {
                                // Any other status is applied at once, and the completion date is
                                // cleared so that a reopened order no longer carries one.
                                changeChipColor(status, selectedChip);
                                gmodel.setWo_status("" + status);
                                gmodel.setCompletion_date("");
                                db.update(gmodel);
                                //save in local status db
                                HVI_WO_Status statusModel = new HVI_WO_Status();
                                statusModel.setWo_status("" + status);
                                new WoStatusDB(getActivity()).insertStatus(statusModel);
                                // The progress dialog is only shown briefly here; setStatusDialog
                                // dismisses it after two seconds.
                                progress_dialog.show();
                                setStatusDialog();
                            }
                        } else {
                            changeChipColor(status, selectedChip);
                        }
                    }
                    // Set after the first handled event while online, even if that event only
                    // recoloured a chip.
                    startFlag = true;
                }
            }
        });
        //Tab Layout
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        ViewPager2 viewPager = rootView.findViewById(R.id.viewpager);
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getActivity());
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        if (position == 0) {
                            tab.setText(R.string.task);
                        } else if (position == 1) {
                            tab.setText(R.string.parts);
                        } else if (position == 2) {
                            tab.setText(R.string.labor);
                        } else if (position == 3) {
                            tab.setText(R.string.additional_cost);
                        } else if (position == 4) {
                            tab.setText(R.string.attachments);
                        }
                    }
                }
        ).attach();

        //Listener
        select_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                additionalDetail();
            }
        });
        
        //Methods
        initWorkorder();
        checkTaskCompleted();
        
        return rootView;
    }

    /**
     * All six chips are reset to the neutral grey before the selected one is coloured, so exactly
     * one chip stands out; any code that isn't in the branches below also gets grey_lite.
     */
    private void changeChipColor(String status, Chip selectedChip) {
        status1.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status2.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status3.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status4.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status5.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        status6.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
        if(status.equals("1")){
            selectedChip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_lite));
        }else if(status.equals("2")){
            selectedChip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
        }else if(status.equals("3")){
            selectedChip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.yellow_lite));
        }else if(status.equals("5") || status.equals("6")){
            selectedChip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
        }else if(status.equals("4")){
            selectedChip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.blue_lite));
        }else{
            selectedChip.setChipBackgroundColor(ContextCompat.getColorStateList(getActivity(), R.color.grey_lite));
        }
    }

    //check live schedule
    private void checkLiveSchedule(final String status, final Chip selectedChip, final String sid) {
        // Asks the server for the status of the linked schedule sid, then always continues into
        // markCompleted with a schedule status, unless the request fails or the reply can't be
        // parsed.
        if (!new NetworkCheck(getActivity()).isConnectedFast()) {
            alertDialog(getString(R.string.no_internet_connection));
        } else {
            // Overwrites the shared dialog's title and message; later shows of progress_dialog
            // keep this "loading" text.
            progress_dialog.setTitle(R.string.pleaseWait);
            progress_dialog.setMessage(getString(R.string.loading));
            progress_dialog.show();
            String URL = "https://schedule-api.example/hvimv02.asmx/getSchedule";
            // A Volley POST sending only the schedule id as form parameter "id"; both listeners
            // run after the reply or the failure and first dismiss the progress dialog.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progress_dialog.dismiss();
                            try {
                                // The reply is read as a JSON array, and only element 0 is used.
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    JSONObject item = jsonArray.getJSONObject(0);
                                    // getString throws when "status" is missing, which ends in the
                                    // generic error alert below; an empty value falls back to "1".
                                    String sch_status = item.getString("status");
                                    if(sch_status != null && !sch_status.isEmpty()){
                                        markCompleted(status, selectedChip, sch_status);
                                    }else{
                                        markCompleted(status, selectedChip, "1");
                                    }
                                }else{
                                    // An empty array is handled the same as a schedule with status
                                    // "1".
                                    markCompleted(status, selectedChip, "1");
                                }
                            } catch (JSONException e) {
                                // Unparsable replies stop the flow here, so the completion dialog
                                // never opens.
                                alertDialog("Error");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress_dialog.dismiss();
                    // Network or server failures also stop the flow, with Volley's message added
                    // to the alert.
                    alertDialog("Error" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", sid);
                    return params;
                }
            };
            // Ten-second initial timeout, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = VolleyService.queue(getActivity());
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Builds the completion dialog for the current order; sch_status is the linked schedule's
     * status, or "1" when there is none or the server sent none, and it decides whether the
     * schedule is updated.
     */
    private void markCompleted(final String status, final Chip selectedChip, String sch_status) {
        String wo_id = CreateWorkOrder.wo_row_id;
        final WorkOrderDB db = new WorkOrderDB(getActivity());
        final HVI_Workorder gmodel = db.getWoModelByID(wo_id);
        // The vehicle number is used to find the vehicle record, whose odometer fills the dialog
        // and is checked against the entered reading.
        String v_serial = gmodel.getVehicle_number();
        
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable, so the dialog closes only through Cancel or a successful Complete.
        alertDialog.setCancelable(false);
        View dialogViewTheme2 = getLayoutInflater().inflate(R.layout.wo_completed_dialog, null);
        alertDialog.setView(dialogViewTheme2);

        TextView tv_wo_number = (TextView) dialogViewTheme2.findViewById(R.id.tv_wo_number);
        tv_wo_number.setText(gmodel.getWo_number());
        TextInputLayout textInputLayout1 = (TextInputLayout) dialogViewTheme2.findViewById(R.id.til1);
        TextInputLayout textInputLayout2 = (TextInputLayout) dialogViewTheme2.findViewById(R.id.til2);
        TextInputEditText textInputEditText1 = (TextInputEditText) dialogViewTheme2.findViewById(R.id.et1);
        TextInputEditText textInputEditText2 = (TextInputEditText) dialogViewTheme2.findViewById(R.id.et2);
        TextView current_meter = (TextView) dialogViewTheme2.findViewById(R.id.current_meter);
        MaterialCheckBox completed_CB = (MaterialCheckBox) dialogViewTheme2.findViewById(R.id.completed_CB);
        MaterialCheckBox meter_CB = (MaterialCheckBox) dialogViewTheme2.findViewById(R.id.meter_CB);
       
        // Tapping the date field opens a date picker and then a time picker; setTime writes the
        // combined text into this field.
        textInputEditText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(textInputEditText2);
            }
        });

        // The positive button gets no listener here; the real one is attached after show() below,
        // so a failed check can return without the dialog closing.
        alertDialog.setPositiveButton(R.string.complete, null);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final List<HVI_VehiclesInv> mVehiclelist = new VehicleDB(getActivity()).getVehicleFromSerial(v_serial);
        // Without a matching vehicle, the current meter label stays empty and all vehicle steps on
        // confirm are skipped.
        if (mVehiclelist.size() > 0) {
            current_meter.setText("" + mVehiclelist.get(0).getOdometer());
        }
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        // getButton returns the button only once the dialog has been shown, so this must come
        // after show().
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String meter_reading = textInputEditText1.getText().toString();
                String completion_date = textInputEditText2.getText().toString();
                // validation returns true when the text is blank, which marks the field and ends
                // this click with the dialog still open.
                if (validation(meter_reading, textInputEditText1, textInputLayout1))
                    return;
                if (validation(completion_date, textInputEditText2, textInputLayout2))
                    return;
                // A lone "." passes the blank check but isn't a number, and Float.parseFloat below
                // would throw on it.
                if(meter_reading.equals(".")){
                    alertDialog(getString(R.string.enter_meter_reading));
                    return;
                }
                if (mVehiclelist.size() > 0) {
                    // With the meter box ticked, the reading may not go below the stored odometer;
                    // for example, stored "1200" and entered "1150" give 1150 < 1200, so an alert
                    // shows and nothing is saved.
                    if (meter_CB.isChecked()) {
                        //check current
                        String stored_odometer = mVehiclelist.get(0).getOdometer();
                        // A blank or missing stored odometer skips the comparison, so any reading
                        // is accepted.
                        if (stored_odometer != null && !stored_odometer.trim().isEmpty() && Float.parseFloat(meter_reading) < Float.parseFloat(stored_odometer)) {
                            alertDialog(getString(R.string.meter_reading_less));
                            return;
                        }
                        //update current reading
                        updateCurrentReading(mVehiclelist.get(0).getmId(), meter_reading);
                    }
                    //update vehicle status
                    updateVehicleStatus(mVehiclelist.get(0).getmId());
                    //set odometer
                    String meter = meter_reading + " " + mVehiclelist.get(0).getOdometer_unit();
                    // The order's meter text is the reading plus the vehicle's unit; for example,
                    // "1250" with unit "km" gives "1250 km".
                    gmodel.setMeter_reading(meter);
                }
                // When ticked, every task of this order is set to status "4" and pushed before the
                // order itself is marked.
                if (completed_CB.isChecked()) {
                    //update task status to completed
                    setTaskCompleted();
                }
                // These changes live on the in-memory model, which is then used for the
                // notifications and passed to reportGenerate.
                gmodel.setWo_status("4");
                gmodel.setCompletion_date(completion_date);
                //save in local status db
                HVI_WO_Status statusModel = new HVI_WO_Status();
                statusModel.setWo_status("4");
                new WoStatusDB(getActivity()).insertStatus(statusModel);
                
                //update action status
                String link_inspection = gmodel.getLink_inspection();
                // Inspection numbers joined by '^' each get their action status set.
                if (link_inspection != null && !link_inspection.equals("")) {
                    updateActionStatusInspection(link_inspection);
                }
                //update schedule
                String link_schedule = gmodel.getLink_schedule();
                // The schedule is closed and possibly renewed only when it is linked and the
                // server status (or the "1" default) isn't "2".
                if (link_schedule != null && !link_schedule.equals("") && !sch_status.equals("2")) {
                    //update schedule
                    ScheduleDB schedb = new ScheduleDB(getActivity());
                    HVI_Schedule smodelo = schedb.getScheduleModelByID(link_schedule);
                    // The same row is read twice: upodel is closed as done with this reading, date
                    // and user, while smodelo becomes the template for the next cycle.
                    HVI_Schedule upodel = schedb.getScheduleModelByID(link_schedule);
                    upodel.setStatus("2");
                    upodel.setCompletion_mile(meter_reading);
                    upodel.setCompletion_date(completion_date);
                    upodel.setCompletion_by(shared.getUserID());
                    schedb.update(upodel);

                    //create new schedule first repeat only
                    int cycle_count = 1;
                    try{
                        // The next cycle number is the stored count plus one, for example "3"
                        // giving 4; an unparsable or missing count leaves it at 1.
                        cycle_count = Integer.parseInt(upodel.getCycle_count())+1;
                    }catch (Exception e){}
                    // The new schedule id is the current Unix time in seconds, as text.
                    long tsLong = System.currentTimeMillis() / 1000;
                    String nid = Long.toString(tsLong);
                    //split cdate
                    String cdate[] = completion_date.split("\\s+");
                    // completion_date has the form "DD-Mon-YYYY hh:mm AM" from setDate, so
                    // cdate[0] is the day-month-year part before the first space.
                    smodelo.setmId(""+nid);
                    smodelo.setCycle_count(""+cycle_count);
                    smodelo.setLast_service_reading(meter_reading);
                    smodelo.setLast_service_date(cdate[0]);
                    smodelo.setStatus("1");
                    smodelo.setDue_soon_flag("0");
                    smodelo.setDue_flag("0");
                    smodelo.setWorkorder_id("");
                    smodelo.setWorkorder_number("");
                    // The renewed schedule is inserted only when repeat type is "1"; otherwise
                    // only the closing update above is kept.
                    if(smodelo.getRepeat_type().equals("1")){
                        schedb.insert(smodelo);
                    }
                }
                // Chip colours change only after every check has passed, so a cancelled or failed
                // dialog leaves the previous colouring.
                changeChipColor(status, selectedChip);
                NotificationDB ndb = new NotificationDB(getActivity());
                // Both recipient lists are looked up by the order's vehicle number; each email
                // entry gets a mail request and each app entry a push request, all sent without
                // waiting for replies.
                List<HVI_Notification> mNotifyEmail = ndb.getWoNotificationEmail(gmodel.getVehicle_number());
                List<HVI_Notification> mNotifyApp = ndb.getWoNotificationApp(gmodel.getVehicle_number());
                for (int j = 0; j < mNotifyEmail.size(); j++) {
                    sendMailStatusChange(mNotifyEmail.get(j).getNotification_email(), gmodel);
                }
                for (int j = 0; j < mNotifyApp.size(); j++) {
                    sendAppNotificationStatus(mNotifyApp.get(j).getTeam_id(), gmodel);
                }
                // The dialog closes before the report starts, and the progress dialog stays up
                // until reportGenerate's thread finishes.
                dialog.dismiss();
                progress_dialog.show();
                // Report mode 2 is used when connected and mode 1 when not, both with the "update"
                // flag.
                if (new NetworkCheck(getActivity()).isConnectedFast()) {
                    reportGenerate(gmodel, 2, "update");
                } else {
                    reportGenerate(gmodel, 1, "update");
                }
            }
        });
    }

    // update action status of linked inspections
    private void updateActionStatusInspection(String link_inspection) {
        // Each '^'-separated part is looked up as an inspection number; for example, "A^B" updates
        // inspections A and B.
        if (link_inspection != null && !link_inspection.equals("")) {
            String[] parts = link_inspection.split("\\^");
            for (int kk = 0; kk < parts.length; kk++) {
                InspectionDB idb = new InspectionDB(getActivity());
                HVI_Dashboard idoa = idb.getInspectionModelByNumber(parts[kk]);
                idoa.setAction_status("1");
                idb.update(idoa);
            }
        }
    }

    //update current Reading
    private void updateCurrentReading(String id, String odometer) {
        // Stores the new odometer through updateWithoutSync; any exception is swallowed so the
        // completion flow continues even if this step fails.
        try {
            
            VehicleDB vdb = new VehicleDB(getActivity());
            HVI_VehiclesInv modv = vdb.getVehicleData(id);
            modv.setOdometer("" + odometer);
            vdb.updateWithoutSync(modv, "4", "1");
        }catch (Exception e){
            //nothing
        }
    }

    //update vehicle status
    private void updateVehicleStatus(String id) {
        //update vehicle status
        try {
            
            // Sets the vehicle's status to "1" through update; as with the odometer step, errors
            // are ignored so completion still goes on.
            VehicleDB vdb = new VehicleDB(getActivity());
            HVI_VehiclesInv modv = vdb.getVehicleData(id);
            modv.setStatus("1");
            vdb.update(modv, "4", "2");
        }catch (Exception e){
            //nothing
        }
    }

    //status change app notification
    private void sendAppNotificationStatus(String assign, HVI_Workorder item) {
        // The order's numeric status is used as an index into the wo_status string array, so the
        // stored value must be a valid index there.
        String[] woStatus = getResources().getStringArray(R.array.wo_status);
        int index_status = Integer.parseInt(item.getWo_status());
        
        // The topic is the master email followed by the assignee, each with every '@' and '.'
        // removed.
        String en_email = item.getMaster_email().replaceAll("[@.]", "");
        String assign_en = assign.replaceAll("[@.]", "");
        
        String URL = "https://notify.example/firebase/send_hvi_notification.php";
        // The push request has empty reply and error handlers, so any result is ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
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
                
                //Function topic send
                params.put("topic", en_email + assign_en);
                params.put("area", "workorder_status");
                params.put("master_email", item.getMaster_email());
                params.put("assign", assign);
                params.put("wo_number", item.getWo_number());
                params.put("wo_status", woStatus[index_status]);
                params.put("vehicle_number", item.getVehicle_number());
                params.put("report_number", "");
                //Formatted message
                params.put("title", "");
                params.put("message", "");
                
                return params;
            }
        };
        
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = VolleyService.queue(getActivity());
        requestQueue.add(stringRequest);
        
    }

    //status change notification mail
    private void sendMailStatusChange(String email, HVI_Workorder hviWO) {
        // Both status and priority are stored as numbers used as indexes into their string arrays;
        // a non-numeric value makes Integer.parseInt throw before any request is sent.
        String[] woStatus = getResources().getStringArray(R.array.wo_status);
        String[] woPriority = getResources().getStringArray(R.array.priority);
        int index_status = Integer.parseInt(hviWO.getWo_status());
        int index_priority = Integer.parseInt(hviWO.getWo_priority());
        String assigned_name = hviWO.getAssigned_name();
        // Assigned names joined by '^' are sent as a comma-separated list; null passes through
        // unchanged.
        final String finalAssigned_name = assigned_name != null ? assigned_name.replace("^", ", ") : assigned_name;
        String URL = "https://notify.example/notification/wo_status_alert.php";
        // Like the push request, this mail request ignores its reply and any error.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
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
                params.put("email", email);
                params.put("wo_number", hviWO.getWo_number());
                params.put("vehicle", hviWO.getVehicle_number());
                params.put("name", hviWO.getVehicle_name());
                params.put("assign", finalAssigned_name);
                params.put("status", woStatus[index_status]);
                params.put("priority", woPriority[index_priority]);
                params.put("pdf_url", hviWO.getPdf_url());
                return params;
            }
        };
        
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = VolleyService.queue(getActivity());
        requestQueue.add(stringRequest);
        
    }

    /**
     * WorkOrderPDF is built on a new thread with the given mode i and flag cflag; the progress
     * dialog shown by the caller is dismissed once that constructor returns.
     */
    private void reportGenerate(final HVI_Workorder item, final int i, final String cflag) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new WorkOrderPDF(getActivity(), item, cflag, i);
                progress_dialog.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Returns true when the field is blank (shows "required" and focuses it), so callers return on
     * true; a filled field clears the error and returns false.
     */
    private boolean validation(String data, TextInputEditText et, TextInputLayout til) {
        if (data.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Closes the shared progress dialog after two seconds unless something has closed it already;
     * the Handler is built on the calling thread, the main thread here.
     */
    private void setStatusDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        }, 2000);
    }

    private void initWorkorder() {
        String wo_id = CreateWorkOrder.wo_row_id;
        // The list is read by row id, and only the first row fills the header; an empty list
        // leaves the header and chips untouched.
        mWolist = new WorkOrderDB(getActivity()).getWorkorderListByID(wo_id);
        if (mWolist.size() > 0) {
            due_date.setText(mWolist.get(0).getDue_date());
            tv_wo_title.setText(mWolist.get(0).getWo_title());
            tv_wo_memo.setText(mWolist.get(0).getWo_memo());
            // The stored status "1"–"6" picks the matching chip, and any other value checks
            // status1; each check fires the chip listener.
            if (mWolist.get(0).getWo_status().equals("1")) {
                status_btn.check(status1.getId());
            } else if (mWolist.get(0).getWo_status().equals("2")) {
                status_btn.check(status2.getId());
            } else if (mWolist.get(0).getWo_status().equals("3")) {
                status_btn.check(status3.getId());
            } else if (mWolist.get(0).getWo_status().equals("4")) {
                status_btn.check(status4.getId());
            } else if (mWolist.get(0).getWo_status().equals("5")) {
                status_btn.check(status5.getId());
            } else if (mWolist.get(0).getWo_status().equals("6")) {
                status_btn.check(status6.getId());
            } else {
                status_btn.check(status1.getId());
            }
        }
    }

    /**
     * Shows a read-only dialog with the other fields of mWolist's first row; it builds nothing
     * when the list is empty.
     */
    private void additionalDetail() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        View dialogViewTheme2 = getLayoutInflater().inflate(R.layout.wo_worker_additional, null);
        alertDialog.setView(dialogViewTheme2);
        TextView tv1 = (TextView) dialogViewTheme2.findViewById(R.id.tv1);
        TextView tv2 = (TextView) dialogViewTheme2.findViewById(R.id.tv2);
        TextView tv3 = (TextView) dialogViewTheme2.findViewById(R.id.tv3);
        TextView tv4 = (TextView) dialogViewTheme2.findViewById(R.id.tv4);
        TextView tv5 = (TextView) dialogViewTheme2.findViewById(R.id.tv5);
        TextView tv6 = (TextView) dialogViewTheme2.findViewById(R.id.tv6);
        ChipGroup assigned_chips = (ChipGroup) dialogViewTheme2.findViewById(R.id.assigned_chips);
        
        if (mWolist.size() > 0) {
            
            String link_inspection = mWolist.get(0).getLink_inspection();
            String link_workorder = mWolist.get(0).getLink_workorder();
            if (link_inspection != null) {
                // '^'-joined links are shown as comma lists; for example, "A^B" becomes "A, B".
                tv1.setText(link_inspection.replace("^", ", "));
            }
            if (link_workorder != null) {
                tv2.setText(link_workorder.replace("^", ", "));
            }
            tv3.setText(mWolist.get(0).getWo_type());
            tv4.setText(mWolist.get(0).getEstimated_cost());
            tv5.setText(mWolist.get(0).getEstimated_time());
            tv6.setText(mWolist.get(0).getStart_date());
            String assigned_id = mWolist.get(0).getAssigned_id();
            String assigned_name = mWolist.get(0).getAssigned_name();
            if (assigned_id != null && !assigned_id.equals("")) {
                // Ids and names are paired by position, so assigned_name needs at least as many
                // '^' parts as assigned_id; each chip shows a name and keeps its id as tag.
                String[] parts = assigned_id.split("\\^");
                String[] names = assigned_name.split("\\^");
                for (int kk = 0; kk < parts.length; kk++) {
                    Chip chip = new Chip(getActivity());
                    chip.setText(names[kk]);
                    chip.setTag(parts[kk]);
                    assigned_chips.addView(chip);
                }
            }
            
        }
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows completed/total for this order's tasks and the matching percentage; for example, 3 of
     * 4 gives 0.75 and a bar at 75.
     */
    private void checkTaskCompleted() {
        TaskDB db = new TaskDB(getActivity());
        int completed = db.getTaskCompletedList(CreateWorkOrder.wo_row_id);
        int total = db.getTotalTaskList(CreateWorkOrder.wo_row_id);
        tv_task_completed.setText(getString(R.string.completed) + " " + completed + "/" + total);
        //set progress bar
        double value = (double) completed / total;
        task_progress_bar.setProgress((int) (value * 100));
    }

    /**
     * Sets every task of the current order to status "4", then calls taskSyncPush once after the
     * loop.
     */
    private void setTaskCompleted() {
        TaskDB db = new TaskDB(getActivity());
        List<HVI_WO_Task> taskList = db.getTaskWOList(CreateWorkOrder.wo_row_id);
        for (int i = 0; i < taskList.size(); i++) {
            // Each task is read again by id before its update, and the second argument to update
            // is true only for tasks whose stored status wasn't already "4".
            HVI_WO_Task gmodel = db.getTaskModelById(taskList.get(i).getmId());
            gmodel.setTask_status("4");
            if (taskList.get(i).getTask_status().equals("4")) {
                db.update(gmodel, false);
            } else {
                db.update(gmodel, true);
            }
        }
        db.taskSyncPush();
    }

    /**
     * Builds a searchable multi-select dialog over the local team list, using TeamAdapter in
     * "multi" mode.
     */
    private void teamSelectDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setCancelable(false);
        View dialogViewTheme2 = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        alertDialog.setView(dialogViewTheme2);
        TextView spinerTitle = dialogViewTheme2.findViewById(R.id.spinerTitle);
        List<HVI_AccessControl> mTeam = new TeamDB(getActivity()).getTeamList();
        TeamAdapter adapter = new TeamAdapter(getActivity(), mTeam, "multi");
        spinerTitle.setText(R.string.assign_to);
        RecyclerView recyclerView = (RecyclerView) dialogViewTheme2.findViewById(R.id.list);
        EditText editText = (EditText) dialogViewTheme2.findViewById(R.id.searchBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        
        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (adapter.getSelected().size() > 0) {
                    for (int kk = 0; kk < adapter.getSelected().size(); kk++) {
                        Chip chip = new Chip(getActivity());
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                
                            }
                        });
                        chip.setText(adapter.getSelected().get(kk).getName());
                        chip.setTag(adapter.getSelected().get(kk).getEmailid());
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Fewer new characters than removed ones means the worker deleted text. The
                // adapter's full list is restored first.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    adapter.resetData();
                }
                // Every change, including deletions after the reset, runs the adapter's filter
                // with the full current text.
                adapter.getFilter().filter(text);
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The dialog can't be cancelled by the user, so every path that shows it needs a matching
     * dismiss.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.status_updating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Uses the opposite convention to validation: a blank field returns false and a filled one
     * returns true.
     */
    private boolean validationString(String data, TextInputEditText myEditText, TextInputLayout mylayout) {
        if (data.trim().isEmpty()) {
            mylayout.setError(getString(R.string.required));
            myEditText.requestFocus();
            return false;
        } else {
            mylayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same check and return convention as validationString; no numeric parsing happens here.
     */
    private boolean validationNumber(String data, TextInputEditText myEditText, TextInputLayout mylayout) {
        if (data.trim().isEmpty()) {
            mylayout.setError(getString(R.string.required));
            myEditText.requestFocus();
            return false;
        } else {
            mylayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shows a one-button alert with the given message; used for offline, server and input errors.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg);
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
     * The picker opens on today's date; the chosen day is zero-padded and joined with the short
     * month name and the year, for example day 7 in month index 0 gives "07-Jan-" and then the
     * year, before setTime adds the time.
     */
    private void setDate(final TextInputEditText et) {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month = theMonth(monthOfYear);
                int ddd = view.getDayOfMonth();
                String addZero = "" + ddd;
                if (ddd < 10) {
                    addZero = "0" + ddd;
                }
                String theDate = addZero + "-" + month + "-" + view.getYear();
                setTime(theDate, et);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * The time is written in 12-hour form with two-digit fields; for example, hour 13 minute 5
     * gives "01:05 PM", hour 0 gives "12:.. AM" and hour 12 gives "12:.. PM".
     */
    private void setTime(final String oDate, final TextInputEditText et) {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                boolean isPM = (hour >= 12);
                String result = String.format("%02d:%02d %s", (hour == 12 || hour == 0) ? 12 : hour % 12, minute, isPM ? "PM" : "AM");
                et.setText(oDate + " " + result);
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * month is the zero-based index that DatePicker reports, so 0 maps to "Jan" and 11 to "Dec";
     * values outside 0–11 throw.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Same blank check as validation but reads the text from the EditText itself; true means the
     * field is empty.
     */
    private boolean validate(TextInputLayout til, EditText et) {
        if (et.getText().toString().trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }

    //speech to text  ACTION_RECOGNIZE_SPEECH
    private void startSpeechToText(int code) {
        // Asks the system speech recognizer for free-form input in the device's default language;
        // the result comes back to this fragment's activity-result callback with the given request
        // code.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            // Devices with no recognizer to handle the intent get a short toast instead of a
            // crash.
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    //refresh task
    public void setTaskData() {
        // Refreshes the task tab only while it is visible; taskFragment is the instance the pager
        // built for position 0.
        if (taskFragment.isVisible()) {
            taskFragment.setTaskDetail();
        }
    }

    
    /**
     * Supplies the five pager pages; positions must match the tab titles set in onCreateView.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        
        ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
            // Built with the host activity, so these pages are managed by the activity's fragment
            // manager.
            super(fragmentActivity);
        }
        
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance in createFragment(int)
            switch (position) {
                case 0:
                    // The task page is also stored in the field, so setTaskData can reach it
                    // later.
                    taskFragment = new TaskFragment();
                    return taskFragment;
                case 1:
                    // The parts, labor and additional cost pages all receive the same argument
                    // "2".
                    return new PartsFragment("2");
                case 2:
                    return new LaborFragment("2");
                case 3:
                    return new AdditionalCostFragment("2");
                case 4:
                    return new AttachmentFragment();
                default:
                    // Only reached for positions outside 0–4; it gives a task page that isn't
                    // stored in taskFragment.
                    return new TaskFragment();
            }
        }
        
        @Override
        public int getItemCount() {
            // Return the number of tabs
            return 5;
        }
    }
    
}
