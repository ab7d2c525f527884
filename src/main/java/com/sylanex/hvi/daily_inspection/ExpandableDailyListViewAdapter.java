/*
 * Fills an ExpandableListView whose groups are area names and whose children are HVI_Checklist3
 * items, each child row offering four condition buttons and a note icon. Each time a child row is
 * bound, the adapter reads that item's saved answer from DailyInspectionDB and colours the
 * matching button, so the shown state is taken from the table and not from the recycled view.
 * Tapping a condition button tints it and rewrites the item's row through insertItem, which keeps
 * any existing note. Tapping the note icon opens Note_Daily_Activity with request code 999 once a
 * condition exists, and shows an alert otherwise.
 */
package com.sylanex.hvi.daily_inspection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.util.LineEdittext;
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableDailyListViewAdapter extends BaseExpandableListAdapter
{
    private List<String> listDataGroup;
    private Context context;
    /**
     * Keyed by the group names in listDataGroup; every group name must be a key, or getChild and
     * getChildrenCount throw a NullPointerException.
     */
    private HashMap<String, List<HVI_Checklist3>> listDataChild;
    LineEdittext et_note;
    private SharedValue shared;

    public ExpandableDailyListViewAdapter(Context context, List<String> listDataGroup, HashMap<String, List<HVI_Checklist3>> listDataChild)
    {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listDataChild;
        shared = new SharedValue(context);

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group position to its name, then takes the child at that index in the
        // group's list.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position within its group, which matches hasStableIds returning
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Children are assumed to be HVI_Checklist3; any other type fails this cast.
        final HVI_Checklist3 chkModel = (HVI_Checklist3) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled, so every tint, checked state, note visibility and listener below is
        // set again on each bind; otherwise a reused row would show the previous item's answer.
        if(convertView == null)
            convertView = infalInflater.inflate(R.layout.daily_list_row, null);

        TextView inspection_tv = convertView.findViewById(R.id.inspection_tv);
        inspection_tv.setText(chkModel.getChecklist());
        String checklistID = chkModel.getmId();
        String checklistName = chkModel.getChecklist();

        DailyInspectionDB db;
        // A fresh helper is created on each bind, so drawing one row runs two queries: one for
        // this item's model and one for all saved ids.
        db = new DailyInspectionDB(this.context);
        ArrayList<InspectionChkModel> chkModelSelect = db.getInspectionModel(checklistID);
        ArrayList<String> chkList = db.getInspectionAllArray();

        TextView tv_note = convertView.findViewById(R.id.tv_note);
        MaterialButtonToggleGroup toggleButton =  convertView.findViewById(R.id.status_toggle);
        MaterialButton status1 =  convertView.findViewById(R.id.status1);
        MaterialButton status2 =  convertView.findViewById(R.id.status2);
        MaterialButton status3 =  convertView.findViewById(R.id.status3);
        MaterialButton status4 =  convertView.findViewById(R.id.status4);
        ImageView noteImage = convertView.findViewById(R.id.note);
        TextView inspectionNo = convertView.findViewById(R.id.inspectionNo_tv);
        // Numbering is 1-based within each group: childPosition 0 shows "1.".
        inspectionNo.setText(childPosition+1+".");

        // The area name becomes the subgroup value stored with the answer by insertItem.
        String area_name = (String) getGroup(groupPosition);

        // Each button tints itself (1 green, 2 red, 3 yellow, 4 grey_lite) and greys the other
        // three, then saves its code "1" to "4". The listeners capture this bind's checklistID and
        // are replaced when the view is rebound.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                insertItem(checklistID,checklistName,"1", area_name);
            }
        });
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.red_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                insertItem(checklistID,checklistName,"2", area_name);
            }
        });
        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.yellow_lite));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                insertItem(checklistID,checklistName,"3", area_name);
            }
        });
        status4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_lite));
                insertItem(checklistID,checklistName,"4", area_name);
            }
        });

        // When a saved row exists, all buttons are reset to grey first, and then only the stored
        // condition is checked and coloured. The code uses element 0 of chkModelSelect, read from
        // the same table just above.
        if (chkList.contains(checklistID)) {
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));

            // The stored condition is trimmed before matching; a value other than "1" to "4"
            // matches no case and leaves every button grey and unchecked by this switch.
            String condition = (chkModelSelect.get(0).getCondition().trim());
            switch (condition) {

                case "1":
                    toggleButton.check(status1.getId());
                    status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.green_lite));
                    break;
                case "2":
                    toggleButton.check(status2.getId());

                    status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.red_lite));
                    break;
                case "3":
                    toggleButton.check(status3.getId());

                    status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.yellow_lite));
                    break;
                case "4":
                    toggleButton.check(status4.getId());

                    status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_lite));
                    break;
            }

            // A new row's note is a single space, which trims to "", so the plain icon is shown
            // and the note text stays hidden until real text is saved.
            String note = chkModelSelect.get(0).getNote().trim();
            if (!note.equals("")) {
                noteImage.setImageResource(R.drawable.ic_note_blue);
                tv_note.setVisibility(View.VISIBLE);
                // The text shown is the untrimmed note as stored.
                tv_note.setText(chkModelSelect.get(0).getNote());

            }else{
                noteImage.setImageResource(R.drawable.ic_note);
                tv_note.setVisibility(View.GONE);
            }
        } else {
            // No saved answer: clear the tints and the checked button so a recycled row does not
            // keep another item's selection.
            noteImage.setImageResource(R.drawable.ic_note);
            tv_note.setVisibility(View.GONE);
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            toggleButton.clearChecked();
        }

        // The database is queried again at click time, because a condition may have been chosen
        // after this row was bound.
        noteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DailyInspectionDB db;
                db = new DailyInspectionDB(context);
                ArrayList<String> chkList = db.getInspectionAllArray();
                ArrayList<InspectionChkModel> chkModel = db.getInspectionModel(checklistID);

                if (chkList.contains(checklistID)) {

                    // The context must be an Activity, since the result comes back through
                    // startActivityForResult; any other context fails this cast.
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, Note_Daily_Activity.class);
                    intent.putExtra("id", checklistID);
                    intent.putExtra("checklist", checklistName);
                    // "update" passes the existing note along, while "insert" sends none; both use
                    // request code 999, which the hosting activity receives in onActivityResult.
                    if (chkModel.size() != 0){
                        String note = chkModel.get(0).getNote();
                        intent.putExtra("type", "update");
                        intent.putExtra("note", note);
                        activity.startActivityForResult(intent,999);
                    }else {
                        intent.putExtra("type", "insert");
                        activity.startActivityForResult(intent, 999);
                    }
                } else {
                    // Without a saved condition there is no row to attach a note to, so the user
                    // is asked to pick a condition first.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setMessage(R.string.please_select_condition_first);
                    builder.setTitle(R.string.alert);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        return convertView;
    }

    /**
     * Delete then insert replaces the row, because the primary key rejects a duplicate id. An
     * existing note is kept, otherwise it is a single space; the url is reset to an empty string.
     */
    private void insertItem(String checklistID, String checklistName, String s, String area_name) {

        DailyInspectionDB db1;
        db1 = new DailyInspectionDB(context);
        // The note has to be read before the delete, because the delete removes it from the table.
        ArrayList<InspectionChkModel> existing = db1.getInspectionModel(checklistID);
        String note = existing.size() != 0 ? existing.get(0).getNote() : " ";
        // Between this delete and the insert below, the item has no row, so a read at that moment
        // would find it unanswered.
        db1.delete(checklistID);

        DailyInspectionDB db2;
        db2 = new DailyInspectionDB(context);
        // The chosen code s is passed as the condition, and the area name is stored as the
        // subgroup.
        db2.insert(checklistID, checklistName, s, note, "", area_name);

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same group-name lookup as getChild, so it has the same missing-key
        // precondition.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position; with hasStableIds false, ids are not expected to survive
        // data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the group row layout's root layout parameters are not
            // applied against the list.
            convertView = infalInflater.inflate(R.layout.expand_list_row_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.textViewGroup);
        // The bold typeface is set on every bind, so recycled headers stay consistent.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so the list can deliver child clicks for these rows.
        return true;
    }
}
