/*
 * Shows the inspection checklist for DvirStep1.GROUP_ID as an expandable list of sub-groups and
 * their items, and checks the draft answers before the stepper moves on. initListDataDetail reads
 * sub-groups and items from the checklist databases, sorts them and records the required item ids.
 * It then hands groups and items to ExpandableListAdapter along with DvirStep1.INSPECTION_ID.
 * verifyStep runs validation, which reads the saved draft answers and settings and compares them
 * against those required ids. A dialog names the first rule that fails, so the list must be built
 * before the step is verified.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * One stepper page whose list building fills the required-item fields that validation later reads.
 */
public class DvirStep2 extends Fragment implements Step {
    private ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;

    ProgressBar progress_bar;
    String userEmail;
    /**
     * Maps a required item id to the label "sub group - checklist" shown in alerts, for example
     * "Tires - Pressure".
     */
    HashMap<String, String> requiredChecklist;
    /**
     * Required item ids in the order the list was built; validation walks this list, not the map's
     * keys.
     */
    ArrayList<String> requiredChecklist1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.expand_activity_main, container,
                false);

        SharedValue userPwd = new SharedValue(getActivity());
        userEmail = userPwd.getValue("userEmail", null);

        progress_bar = rootView.findViewById(R.id.progress_bar);
        expandableListView = rootView.findViewById(R.id.expandableListView);
        requiredChecklist = new HashMap<>();
        requiredChecklist1 = new ArrayList<>();
        // Builds the list at once, so the required ids exist even if no visibility hint ever
        // arrives.
        initListDataDetail();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Resets the required id list before rebuilding so repeated visits do not add the same ids
        // again; the map is not reset and keeps earlier entries.
        if (isVisibleToUser) {
            requiredChecklist1 = new ArrayList<>();
            // The rebuild runs 1000 ms later on the main thread and hides the progress bar at that
            // point.
            new Handler().postDelayed(new Runnable() {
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

    /**
     * Same as setUserVisibleHint but rebuilds at once and opens the first group; any exception
     * from expanding is ignored.
     */
    public void setUserVisibleHint12(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            requiredChecklist1 = new ArrayList<>();
            initListDataDetail();
            try {
                expandableListView.expandGroup(0);
            } catch (Exception e) {
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initListDataDetail() {
        List<String> listDataGroupDetail = new ArrayList<>();
        HashMap<String, List<HVI_Checklist3>> listDataChildDetail = new HashMap<>();

        // Index of the group name just appended, so listDataGroupDetail.get(i) is always the
        // current sub-group's name.
        int i = 0;
        ChecklistDB2 checklistDB2 = new ChecklistDB2(getActivity());
        List<HVI_Checklist2> mHVI_Checklist2 = checklistDB2.getSubGroup(DvirStep1.GROUP_ID);
        Collections.sort(mHVI_Checklist2, new Comparator<HVI_Checklist2>() {
            @Override
            public int compare(HVI_Checklist2 o1, HVI_Checklist2 o2) {
                // Case-insensitive name order, so "brakes" sorts before "Lights".
                return o1.getSub_group().compareToIgnoreCase(o2.getSub_group());
            }
        });
        for (HVI_Checklist2 single_HVI_Checklist2 : mHVI_Checklist2) {
            listDataGroupDetail.add(single_HVI_Checklist2.getSub_group());
            ChecklistDB3 checklistDB3 = new ChecklistDB3(getActivity());
            List<HVI_Checklist3> array_child = checklistDB3.getChecklist(DvirStep1.GROUP_ID, single_HVI_Checklist2.getmId());
            Collections.sort(array_child, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 o1, HVI_Checklist3 o2) {
                    // Ascending sort order by subtraction: orders 3 and 1 give 2, which puts the
                    // item with order 1 first.
                    return o1.getSort_order() - o2.getSort_order();
                }
            });
            // Remember mandatory checklist items so validation can demand them
            for (HVI_Checklist3 single_HVI_Checklist3 : array_child) {
                // Only the exact string "1" marks an item as required; null or any other value
                // does not.
                if (single_HVI_Checklist3.getRequired() != null && single_HVI_Checklist3.getRequired().equals("1")) {
                    requiredChecklist.put(single_HVI_Checklist3.getmId(), single_HVI_Checklist2.getSub_group() + " - " + single_HVI_Checklist3.getChecklist());
                    requiredChecklist1.add(single_HVI_Checklist3.getmId());
                }
            }
            // Items are keyed by sub-group name, so a second sub-group with the same name replaces
            // the first one's items.
            listDataChildDetail.put(listDataGroupDetail.get(i), array_child);
            i++;
        }
        Collections.sort(listDataGroupDetail, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        // The adapter pairs each group name with its items through the map and receives the
        // inspection id to tie answers to this inspection.
        expandableListAdapter = new ExpandableListAdapter(getActivity(),
                listDataGroupDetail, listDataChildDetail, DvirStep1.INSPECTION_ID);
        expandableListView.setAdapter(expandableListAdapter);
    }

    @Override
    public VerificationError verifyStep() {
        VerificationError error = new VerificationError("Error");
        // A null result lets the stepper advance; onError does nothing, so the dialog shown by
        // validation is the only feedback.
        if (validation()) {
            return null;
        }
        return error;
    }

    public boolean validation() {

        DraftDB draftDB = new DraftDB(getActivity());
        ArrayList<InspectionChkModel> mInspectionChkModels;
        mInspectionChkModels = draftDB.getInspectionAll(DvirStep1.INSPECTION_ID);

        // With no saved answer at all, the step fails before any other rule is checked.
        if (mInspectionChkModels.size() < 1) {
            alertDialog(getString(R.string.please_do_atleast_single_inspection));
            return false;
        } else {


            SettingDB settingsDB = new SettingDB(getActivity());
            List<HVI_Settings> mHVI_Settings = settingsDB.getSettings();

            String CheckList;
            String Condition;
            String Note;
            String Url1;
            ArrayList<String> mCheckListID = new ArrayList<>();

            // Collects the id of every answered item while checking faults; a fault failure
            // returns early, so the required-item check below is reached only when no faulted item
            // breaks a rule.
            for (int i = 0; i < mInspectionChkModels.size(); i++) {
                mCheckListID.add(mInspectionChkModels.get(i).getmId());

                CheckList = mInspectionChkModels.get(i).getCheckList();
                Condition = mInspectionChkModels.get(i).getCondition();
                Note = mInspectionChkModels.get(i).getNote();
                Url1 = mInspectionChkModels.get(i).getUrl1();

                // Conditions "2" and "3", after trimming, are the ones that may demand a note or
                // image, according to the first settings row only.
                if (Condition.trim().equals("2") || Condition.trim().equals("3")) {
                    if (mHVI_Settings.size() > 0) {
                        String note_flag = mHVI_Settings.get(0).getNote_flag();
                        String image_flag = mHVI_Settings.get(0).getImage_flag();

                        // The note rule is checked first and the image rule only if it passes;
                        // with both flags "1", an empty note and no image, only the note alert
                        // appears.
                        if (note_flag != null && note_flag.equals("1") && Note.isEmpty()) {
                            alertDialog(getString(R.string.note_required_for_fault) + " - " + CheckList);
                            return false;
                        } else if (image_flag != null && image_flag.equals("1")) {
                            if (Url1 == null || Url1.isEmpty()) {
                                alertDialog(getString(R.string.image_required_for_fault) + " - " + CheckList);
                                return false;

                            }

                        }
                    }
                }
            }

            // Each required id that has no saved answer stops validation with that item's label
            // from the map.
            for (String reqiuredChk : requiredChecklist1) {
                String value = requiredChecklist.get(reqiuredChk);
                if (!mCheckListID.contains(reqiuredChk)) {
                    alertDialog(value + " " + getString(R.string.is_required));
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * The dialog only informs; pressing OK dismisses it and the user stays on this step.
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
     * Nothing happens on selection; refreshing the list relies on the visibility hint instead.
     */
    @Override
    public void onSelected() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws the list after another activity returns, so changes saved there show up; any
        // failure, such as the adapter not yet being set, is ignored.
        try {
            expandableListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(VerificationError error) {

    }
}
