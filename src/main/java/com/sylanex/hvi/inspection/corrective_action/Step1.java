/*
 * First step of the corrective action flow, listing the work order tasks of one inspection. It
 * reads the "trId" intent extra, shows the report number and vehicle serial from that inspection's
 * dashboard data, and fills a RecyclerView with its tasks sorted by name. The stepper may only
 * leave this step once no task for that inspection still has status "0". The list and the check
 * each query the database separately.
 */
package com.sylanex.hvi.inspection.corrective_action;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Step1 extends Fragment implements Step  {

    TextView tv1, tv2;
    private RecyclerView listView;
    List<HVI_Checklist3> mChecklist;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.corrective_action_list,container,false);
        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        listView = view.findViewById(R.id.ListView);
        initDataInspection();

        return view;
    }

    /**
     * Needs the hosting activity's intent to carry "trId". The dashboard query must return at
     * least one row, because get(0) is read without a size check.
     */
    public void initDataInspection(){

        String trID = getActivity().getIntent().getStringExtra("trId");

        InspectionDB insDB = new InspectionDB(getActivity());
        List<HVI_Dashboard> hviIns = insDB.getDashboardData(trID);
        tv1.setText(hviIns.get(0).getReport_no());
        tv2.setText(hviIns.get(0).getVehicleSerial());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(linearLayoutManager);

        TaskDB taskDB = new TaskDB(getActivity());
        List<HVI_WO_Task> taskList = taskDB.getTaskWOListByInspetion(trID);
        // Sorting ignores case, so a task named "brake" comes before one named "Horn" even though
        // uppercase letters sort first in plain string order.
        Collections.sort(taskList, new Comparator<HVI_WO_Task>() {
            @Override
            public int compare(HVI_WO_Task o1, HVI_WO_Task o2) {
                return o1.getTask_name().compareToIgnoreCase(o2.getTask_name());
            }
        });
        ActionAdapter actionAdapter = new ActionAdapter(getActivity(), taskList);
        listView.setAdapter(actionAdapter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSelected() {

    }

    @Override
    public VerificationError verifyStep() {
        // The text of this error is never shown to the user; the alert raised inside validation()
        // is their only feedback, and a non-null return keeps the stepper on this step.
        VerificationError verificationError = new VerificationError("errrrr");
        if(!validation()){
            return verificationError;
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    /**
     * Queries the tasks again rather than using the list built at creation, so status changes
     * saved while the step was open are counted.
     */
    public boolean validation(){
        int kkk = 0;
        String trID = getActivity().getIntent().getStringExtra("trId");
        TaskDB taskDB = new TaskDB(getActivity());
        List<HVI_WO_Task> taskList = taskDB.getTaskWOListByInspetion(trID);
        for (int i = 0; i < taskList.size(); i++) {
            // Counts tasks still at status "0". For example, statuses "1", "0", "2" give a count
            // of 1, which shows the alert and blocks the step. An empty task list passes.
            if(taskList.get(i).getTask_status().equals("0")){kkk++;}
        }
        if(kkk > 0){
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.take_action_on_all_items);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }else {
            return true;
        }
    }
}
