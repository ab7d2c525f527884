/*
 * Shows the first corrective-action stepper page for one DVIR inspection, which is identified by
 * the "trId" string extra of the host activity's intent. When the view is created it loads the
 * inspection's dashboard rows to fill the report-number and vehicle-number labels. It then loads
 * the inspection's work-order tasks, sorts them by name ignoring case, and hands them to an
 * ActionAdapter shown in a vertical list. Before leaving the page the stepper calls verifyStep,
 * whose validation re-reads the tasks from the database and blocks while any task still has status
 * "0".
 */
package com.sylanex.hvi.dvir_inspection.corrective_action;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.dvir_inspection.DVIRDB;
import com.sylanex.hvi.dvir_inspection.DVIR_Inspection;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Step1 extends Fragment implements Step {

    List<HVI_WO_Task> wo_taskList;
    private RecyclerView listView;
    TextView tv1,tv2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.corrective_action_list, container, false);


        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        listView = (RecyclerView) view.findViewById(R.id.ListView);

        // initDataInspection writes into tv1, tv2 and listView, so it must run after the three
        // lookups above.
        initDataInspection();
        return view;
    }

    public void initDataInspection(){
        String trId = getActivity().getIntent().getStringExtra("trId");
        List<DVIR_Inspection> dvir_inspections = new DVIRDB(getActivity()).getDashboardData(trId);

        // Only the first dashboard row is read; an empty result makes get(0) throw
        // IndexOutOfBoundsException.
        tv1.setText(dvir_inspections.get(0).getReport_number());
        tv2.setText(dvir_inspections.get(0).getVehicle_number());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

        List<HVI_WO_Task> wo_taskList = new TaskDB(getActivity()).getTaskWOListByInspetion(trId);
        // Case-insensitive name order: for example "brakes" sorts before "Horn" because b precedes
        // h once case is ignored.
        Collections.sort(wo_taskList, new Comparator<HVI_WO_Task>() {
            @Override
            public int compare(HVI_WO_Task hvi_wo_task, HVI_WO_Task t1) {
                return hvi_wo_task.getTask_name().compareToIgnoreCase(t1.getTask_name());
            }
        });
        ActionAdapter adapter = new ActionAdapter(getActivity(), wo_taskList);
        listView.setAdapter(adapter);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSelected() {
    }

    /**
     * Returns null to let the stepper move on, or a VerificationError when validation fails; the
     * user sees validation's dialog, not this error's message.
     */
    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        VerificationError verificationError = new VerificationError("errrrr");

        if (validation() == false) {
            return verificationError;

        } else {
            return null;
        }
    }

    public boolean validation() {

        String trId = getActivity().getIntent().getStringExtra("trId");
        // The tasks are queried again rather than taken from the adapter, so the check reflects
        // the database state at the moment the user tries to move on.
        List<HVI_WO_Task> wo_taskList = new TaskDB(getActivity()).getTaskWOListByInspetion(trId);

        // Counts tasks whose status string is "0"; a single such task is enough to block the step.
        int i = 0;
        for (int j = 0; j < wo_taskList.size(); j++) {
            if (wo_taskList.get(j).getTask_status().equals("0")) {
                i++;
            }
        }

        // Any pending task shows one alert and returns false, which keeps the stepper on this
        // page.
        if (i > 0) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.take_action_on_all_items);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            builder.show();

            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onError(VerificationError error) {
    }

}
