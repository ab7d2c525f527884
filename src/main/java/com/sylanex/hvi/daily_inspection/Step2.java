/*
 * Stepper page that lists the checklist items of the current group in an expandable list and
 * blocks leaving the step until at least one daily inspection is recorded. The view is inflated
 * with a progress bar showing. The list is built only when the page becomes visible, one second
 * later, by reading sub-groups and their items from the checklist databases. If the launching
 * intent carries get_started "1", the daily inspection table is emptied while the view is created.
 */
package com.sylanex.hvi.daily_inspection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Step2 extends Fragment implements Step{
    ExpandableDailyListViewAdapter expandableDailyListViewAdapter;
    ProgressBar progress_bar;
    String userEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.expand_activity_main,container,false);



        SharedPreferences preferences= getActivity().getSharedPreferences("HVI", Context.MODE_PRIVATE);
        userEmail=preferences.getString("userEmail",null);


        // Compared ignoring case, so "1" clears the table, while any other value or a missing
        // extra keeps it. The extra is on the activity's intent, so the check repeats whenever
        // this view is recreated.
        String get_started=getActivity().getIntent().getStringExtra("get_started");
        if (get_started!=null) {
            if (get_started.equalsIgnoreCase("1")) {
                DailyInspectionDB dailyInspectionDB = new DailyInspectionDB(getActivity());
                dailyInspectionDB.deleteTable();
            }
        }

        progress_bar=view.findViewById(R.id.progress_bar);

        expandableListView =view.findViewById(R.id.expandableListView);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Runs each time the page turns visible, and each run builds a fresh adapter after 1000 ms
        // using views found in onCreateView.
        if (isVisibleToUser) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A page left within the delay has no activity to build the list with.
                    if (getActivity() == null) {
                        return;
                    }
                    progress_bar.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    initListDataDetail();

                }
            }, 1000);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }


    private ExpandableListView expandableListView;

    /**
     * Maps each sub-group name of FragmentRunning.group_id to its items. Because the map is keyed
     * by name, two sub-groups sharing a name appear twice in heading but keep only the later item
     * list.
     */
    private void initListDataDetail() {
        List<String> heading = new ArrayList<>();
        String group_id = FragmentRunning.group_id;
        HashMap<String, List<HVI_Checklist3>> list = new HashMap<>();
        int head_count = 0;
        ChecklistDB2 checklistDB2 = new ChecklistDB2(getActivity());
        List<HVI_Checklist2> listGroup = checklistDB2.getSubGroup(group_id);
        for (HVI_Checklist2 veh : listGroup) {
            heading.add(veh.getSub_group());
            ChecklistDB3 checklistDB3 = new ChecklistDB3(getActivity());
            List<HVI_Checklist3> listPrimary = checklistDB3.getChecklist(group_id, veh.getmId());
            Collections.sort(listPrimary, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 o1, HVI_Checklist3 o2) {
                    // Subtraction gives ascending sort_order: items with 7 and 3 compare to 4, so
                    // the item with 3 comes first.
                    return o1.getSort_order() - o2.getSort_order();
                }
            });
            // head_count is always the index of the heading just added, so the key is this
            // sub-group's name.
            list.put(heading.get(head_count), listPrimary);
            head_count++;
        }
        // Setting values in adapter
        Collections.sort(heading, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        expandableDailyListViewAdapter = new ExpandableDailyListViewAdapter(getActivity(), heading, list);
        expandableListView.setAdapter(expandableDailyListViewAdapter);
    }




    public boolean validation() {
        DailyInspectionDB dailyInspectionDB=new DailyInspectionDB(getActivity());

        if (dailyInspectionDB.getInspectionTotal().size()<1)
        {
            AlertDialog.Builder alert = new MaterialAlertDialogBuilder(getActivity());
            alert.setMessage(R.string.please_do_atleast_single_inspection);
            alert.setTitle(R.string.alert);
            alert.setIcon(R.drawable.ic_failed_alert);

            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            // The catch also absorbs the case where no adapter has been built yet.
            expandableDailyListViewAdapter.notifyDataSetChanged();
        }catch (Exception e)
        {

        }
    }

    /**
     * A null return lets the stepper move on and a non-null error keeps the user here. The dialog
     * from validation is the only feedback, since onError does nothing.
     */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        VerificationError verificationError=new VerificationError("errrrr");
        boolean value=validation();if (value) {
            return null;
        } else {
            return verificationError;
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
