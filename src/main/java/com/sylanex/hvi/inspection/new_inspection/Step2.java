package com.sylanex.hvi.inspection.new_inspection;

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
 * Step two of the new-inspection stepper: the sections of the form chosen in Step1
 * (Step1.GROUP_ID) as an expandable list, each with its checklist items. Every answer is written
 * straight into DraftDB under Step1.INSPECTION_ID by ExpandableListAdapter, so this step only
 * builds the list and checks the stored answers before the stepper moves on.
 */
public class Step2 extends Fragment implements Step {
    private ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;

    ProgressBar progress_bar;
    String userEmail;
    /**
     * Required item id mapped to its "section - item" label, used to name a missing item.
     */
    HashMap<String, String> requiredChecklist;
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
        initListDataDetail();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Step1 may have changed the form since the list was last built, so the list and the
            // required ids are rebuilt every time this step is shown.
            requiredChecklist1 = new ArrayList<>();
            // The short delay lets the page appear first; the progress bar is then swapped for
            // the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || progress_bar == null) {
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
     * Groups are the form's sections sorted by name ignoring case, and each section's items are
     * sorted by their sort order. The map is keyed by section name, so the adapter finds each
     * section's items through its name.
     */
    private void initListDataDetail() {
        List<String> listDataGroupDetail = new ArrayList<>();
        HashMap<String, List<HVI_Checklist3>> listDataChildDetail = new HashMap<>();

        int i = 0;
        ChecklistDB2 checklistDB2 = new ChecklistDB2(getActivity());
        List<HVI_Checklist2> mHVI_Checklist2 = checklistDB2.getSubGroup(Step1.GROUP_ID);
        Collections.sort(mHVI_Checklist2, new Comparator<HVI_Checklist2>() {
            @Override
            public int compare(HVI_Checklist2 o1, HVI_Checklist2 o2) {
                return o1.getSub_group().compareToIgnoreCase(o2.getSub_group());
            }
        });
        for (HVI_Checklist2 single_HVI_Checklist2 : mHVI_Checklist2) {
            listDataGroupDetail.add(single_HVI_Checklist2.getSub_group());
            ChecklistDB3 checklistDB3 = new ChecklistDB3(getActivity());
            List<HVI_Checklist3> array_child = checklistDB3.getChecklist(Step1.GROUP_ID, single_HVI_Checklist2.getmId());
            Collections.sort(array_child, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 o1, HVI_Checklist3 o2) {
                    return o1.getSort_order() - o2.getSort_order();
                }
            });
            // Items whose required value is exactly "1" must be answered before moving on.
            for (HVI_Checklist3 single_HVI_Checklist3 : array_child) {
                if (single_HVI_Checklist3.getRequired() != null && single_HVI_Checklist3.getRequired().equals("1")) {
                    requiredChecklist.put(single_HVI_Checklist3.getmId(), single_HVI_Checklist2.getSub_group() + " - " + single_HVI_Checklist3.getChecklist());
                    if (!requiredChecklist1.contains(single_HVI_Checklist3.getmId())) {
                        requiredChecklist1.add(single_HVI_Checklist3.getmId());
                    }
                }
            }
            listDataChildDetail.put(listDataGroupDetail.get(i), array_child);
            i++;
        }
        Collections.sort(listDataGroupDetail, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        expandableListAdapter = new ExpandableListAdapter(getActivity(),
                listDataGroupDetail, listDataChildDetail, Step1.INSPECTION_ID);
        expandableListView.setAdapter(expandableListAdapter);
    }

    /**
     * Null lets the stepper move on; any error keeps the user on this step, and validation() has
     * already shown why.
     */
    @Override
    public VerificationError verifyStep() {
        VerificationError error = new VerificationError("Error");
        if (validation()) {
            return null;
        }
        return error;
    }

    /**
     * Checks, stopping at the first failure: at least one answer, then a note and a picture for
     * each fault when the settings ask for them, then every required item.
     */
    public boolean validation() {

        DraftDB draftDB = new DraftDB(getActivity());
        ArrayList<InspectionChkModel> mInspectionChkModels = draftDB.getInspectionAll(Step1.INSPECTION_ID);

        if (mInspectionChkModels.size() < 1) {
            alertDialog(getString(R.string.please_do_atleast_single_inspection));
            return false;
        }

        List<HVI_Settings> mHVI_Settings = new SettingDB(getActivity()).getSettings();
        ArrayList<String> mCheckListID = new ArrayList<>();

        for (int i = 0; i < mInspectionChkModels.size(); i++) {
            InspectionChkModel model = mInspectionChkModels.get(i);
            mCheckListID.add(model.getmId());

            String checkList = model.getCheckList();
            String note = model.getNote() == null ? "" : model.getNote();
            String url1 = model.getUrl1();

            // Only the first settings row is read; without settings a fault needs neither a note
            // nor a picture. The note rule is checked before the picture rule.
            if (isFault(model) && mHVI_Settings.size() > 0) {
                String note_flag = mHVI_Settings.get(0).getNote_flag();
                String image_flag = mHVI_Settings.get(0).getImage_flag();

                if (note_flag != null && note_flag.equals("1") && note.trim().isEmpty()) {
                    alertDialog(getString(R.string.note_required_for_fault) + " - " + checkList);
                    return false;
                } else if (image_flag != null && image_flag.equals("1") && (url1 == null || url1.isEmpty())) {
                    alertDialog(getString(R.string.image_required_for_fault) + " - " + checkList);
                    return false;
                }
            }
        }

        // A required item passes once it has any stored answer for this inspection.
        for (String requiredId : requiredChecklist1) {
            if (!mCheckListID.contains(requiredId)) {
                alertDialog(requiredChecklist.get(requiredId) + " " + getString(R.string.is_required));
                return false;
            }
        }

        return true;
    }

    /**
     * The same fault rule Step3 counts with: for condition types 1, 2, 5 and 6 the codes "2" and
     * "3" are faults; for type 4 a reading outside its "min-max" range is a fault. Text answers
     * are never faults.
     */
    private boolean isFault(InspectionChkModel model) {
        String condition = model.getCondition() == null ? "" : model.getCondition().trim();
        String type = model.getType() == null ? "" : model.getType();
        if (type.equals("1") || type.equals("2") || type.equals("5") || type.equals("6") || type.isEmpty()) {
            return condition.equals("2") || condition.equals("3");
        } else if (type.equals("4")) {
            try {
                String[] range = model.getRange().split("-");
                float value = Float.parseFloat(condition);
                return value < Float.parseFloat(range[0]) || value > Float.parseFloat(range[1]);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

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

    @Override
    public void onSelected() {

    }

    /**
     * The note (999) and picture (888) screens return here through NewInspectionActivity; the
     * rows are redrawn so their note text and pictures show the stored values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            expandableListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(VerificationError error) {

    }
}
