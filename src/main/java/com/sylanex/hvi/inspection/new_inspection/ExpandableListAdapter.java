/*
 * Binds an inspection checklist to an ExpandableListView, where each group is an area name and its
 * children are HVI_Checklist3 items found by that name in the child map. Each child row shows one
 * answer control chosen by the item's data type and restores whatever DraftDB already holds for
 * the current inspection id, including the note text and up to four photo thumbnails. Tapping a
 * condition button tints it and writes the answer to DraftDB at once. Text and number readings go
 * through a dialog that saves the value and then refreshes the list. The note and camera buttons
 * open other activities only once the item has a saved row; otherwise they show an alert.
 */
package com.sylanex.hvi.inspection.new_inspection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.util.LineEdittext;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The note and camera listeners cast this to Activity to call startActivityForResult, so it
     * must be an Activity, or those taps throw ClassCastException.
     */
    private Context context;
    /**
     * The order of this list fixes the group positions, and each entry is also the key used to
     * look up that group's children in listDataChild.
     */
    private List<String> listDataGroup;
    /**
     * Every group name must have a list here, because getChild and getChildrenCount call methods
     * on the looked-up list without a null check.
     */
    private HashMap<String, List<HVI_Checklist3>> listDataChild;
    /**
     * Every DraftDB read and write made by this adapter is scoped by this id.
     */
    private String inspection_id;
    LineEdittext note;

    /**
     * The adapter keeps the caller's list and map objects themselves rather than building its own.
     */
    public ExpandableListAdapter(Context context, List<String> listDataGroup,
                                 HashMap<String, List<HVI_Checklist3>> listChildData, String inspection_id_toDraftDB) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listChildData;
        this.inspection_id = inspection_id_toDraftDB;
    }

    /**
     * Resolves the group position to its name, then indexes into that name's child list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataGroup.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * The id is just the position within the group, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        HVI_Checklist3 childObj = (HVI_Checklist3) getChild(groupPosition, childPosition);
        View view = convertView;

        // A recycled row keeps its inflated layout, so the code below must overwrite every visual
        // state it touches, or values from the row's previous item would show through.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.inspection_list_row_detail, null);
        }

        TextView inspection_tv = view.findViewById(R.id.inspection_tv);
        TextView tv_note = view.findViewById(R.id.tv_note);
        ImageView imgView_required = view.findViewById(R.id.img_required);

        CardView cardView1 = view.findViewById(R.id.img_view_card1);
        CardView cardView2 = view.findViewById(R.id.img_view_card2);
        CardView cardView3 = view.findViewById(R.id.img_view_card3);
        CardView cardView4 = view.findViewById(R.id.img_view_card4);
        ImageView img1 = view.findViewById(R.id.img_view1);
        ImageView img2 = view.findViewById(R.id.img_view2);
        ImageView img3 = view.findViewById(R.id.img_view3);
        ImageView img4 = view.findViewById(R.id.img_view4);

        inspection_tv.setText(childObj.getChecklist());

        // Only the exact string "1" shows the required marker; null or any other value hides it.
        String require = childObj.getRequired();
        if (require != null && require.equals("1")) {
            imgView_required.setVisibility(View.VISIBLE);
        } else {
            imgView_required.setVisibility(View.GONE);
        }

        String checklistID = childObj.getmId();
        String checklist = childObj.getChecklist();
        String data_type_data = childObj.getData_type();
        String range_data = childObj.getRange();
        String instruction_data = childObj.getInstruction();
        int sort_order = childObj.getSort_order();

        // A missing data type is treated as "1" (the four-button condition toggle), and a missing
        // range becomes "0-0". That range is passed on to readingDialog and stored only when a
        // reading is inserted there.
        if (data_type_data == null) {
            data_type_data = "1";
        }
        if (range_data == null) {
            range_data = "0-0";
        }

        // These final copies exist so that the anonymous listeners below can capture them.
        final String data_type = data_type_data;
        final String range = range_data;
        final String instructionValue = instruction_data;
        final int sort_order2 = sort_order;

        TextView inspectionNo_tv = view.findViewById(R.id.inspectionNo_tv);
        // childPosition + 1 is evaluated as an int before the string is appended, so the first
        // child (position 0) is labelled "1.".
        inspectionNo_tv.setText(childPosition + 1 + ".");

        // The group header text is saved as the item's area whenever a new DraftDB row is
        // inserted.
        final String area_name = (String) getGroup(groupPosition);
        final String item_id = checklistID;
        final String checklist_name = checklist;

        ImageView instruction = view.findViewById(R.id.instruction);
        MaterialButtonToggleGroup condition_toggle1 = view.findViewById(R.id.status_toggle1);
        final MaterialButton status1 = view.findViewById(R.id.status1);
        final MaterialButton status2 = view.findViewById(R.id.status2);
        final MaterialButton status3 = view.findViewById(R.id.status3);
        final MaterialButton status4 = view.findViewById(R.id.status4);
        MaterialButtonToggleGroup radioToggle2 = view.findViewById(R.id.status_toggle2);
        final MaterialButton status11 = view.findViewById(R.id.status11);
        final MaterialButton status12 = view.findViewById(R.id.status12);
        final MaterialButton status13 = view.findViewById(R.id.status13);
        MaterialButtonToggleGroup radioToggle3 = view.findViewById(R.id.status_toggle3);
        final MaterialButton status21 = view.findViewById(R.id.status21);
        final MaterialButton status22 = view.findViewById(R.id.status22);
        final MaterialButton status23 = view.findViewById(R.id.status23);
        MaterialButtonToggleGroup radioToggle4 = view.findViewById(R.id.status_toggle4);
        final MaterialButton status31 = view.findViewById(R.id.status31);
        final MaterialButton status32 = view.findViewById(R.id.status32);
        final MaterialButton status33 = view.findViewById(R.id.status33);

        // The four buttons of the first toggle store codes "1" to "4". Each tap grey-tints the
        // other three, colours the chosen one, and saves the code through insertItem. No refresh
        // is needed, because the tint is applied directly to the views.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "1", area_name, data_type, sort_order2);
            }
        });

        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "2", area_name, data_type, sort_order2);
            }
        });
        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "3", area_name, data_type, sort_order2);
            }
        });
        status4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID, checklist, "4", area_name, data_type, sort_order2);
            }
        });

        // The three-button toggles (data types "2", "5" and "6") store codes "1", "2" and "4"; the
        // third button maps to "4", not "3", so it matches the grey "4" code of the first toggle.
        status11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "1", area_name, data_type, sort_order2);
            }
        });

        status12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "2", area_name, data_type, sort_order2);
            }
        });
        status13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID, checklist, "4", area_name, data_type, sort_order2);
            }
        });

        status21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "1", area_name, data_type, sort_order2);
            }
        });

        status22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "2", area_name, data_type, sort_order2);
            }
        });
        status23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID, checklist, "4", area_name, data_type, sort_order2);
            }
        });

        status31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "1", area_name, data_type, sort_order2);
            }
        });

        status32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(checklistID, checklist, "2", area_name, data_type, sort_order2);
            }
        });
        status33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(checklistID, checklist, "4", area_name, data_type, sort_order2);
            }
        });
        ImageView note = view.findViewById(R.id.note);
        ImageView camera = view.findViewById(R.id.camera);

        EditText number_field = view.findViewById(R.id.number_field);
        EditText text_field = view.findViewById(R.id.text_field);

        // The saved item ids for this inspection are read once per bind and decide below whether
        // the row is restored from a draft or reset to blank.
        DraftDB db = new DraftDB(context);
        ArrayList<String> inspectionAllArray = db.getInspectionAllArray(inspection_id);
        // Data type selects the single visible control: "1" (or empty) is the four-button toggle,
        // "2" is the second toggle, "3" is the text field, "4" is the number field, "5" is the
        // third toggle and "6" is the fourth toggle. Any other value leaves visibility as the
        // recycled view had it.
        if (data_type.equals("1") || TextUtils.isEmpty(data_type)) {
            condition_toggle1.setVisibility(View.VISIBLE);
            radioToggle2.setVisibility(View.GONE);
            radioToggle3.setVisibility(View.GONE);
            radioToggle4.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
        } else if (data_type.equals("2")) {
            condition_toggle1.setVisibility(View.GONE);
            radioToggle2.setVisibility(View.VISIBLE);
            radioToggle3.setVisibility(View.GONE);
            radioToggle4.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
        } else if (data_type.equals("3")) {
            condition_toggle1.setVisibility(View.GONE);
            radioToggle2.setVisibility(View.GONE);
            radioToggle3.setVisibility(View.GONE);
            radioToggle4.setVisibility(View.GONE);
            text_field.setVisibility(View.VISIBLE);
            number_field.setVisibility(View.GONE);
        } else if (data_type.equals("4")) {
            condition_toggle1.setVisibility(View.GONE);
            radioToggle2.setVisibility(View.GONE);
            radioToggle3.setVisibility(View.GONE);
            radioToggle4.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
            number_field.setVisibility(View.VISIBLE);
        } else if (data_type.equals("5")) {
            condition_toggle1.setVisibility(View.GONE);
            radioToggle2.setVisibility(View.GONE);
            radioToggle3.setVisibility(View.VISIBLE);
            radioToggle4.setVisibility(View.GONE);
            text_field.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
        } else if (data_type.equals("6")) {
            condition_toggle1.setVisibility(View.GONE);
            radioToggle2.setVisibility(View.GONE);
            radioToggle3.setVisibility(View.GONE);
            radioToggle4.setVisibility(View.VISIBLE);
            text_field.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
        }

        // The instruction icon appears only when there is instruction text to show in
        // instructionDialog.
        if (TextUtils.isEmpty(instructionValue)) {
            instruction.setVisibility(View.GONE);
        } else {
            instruction.setVisibility(View.VISIBLE);
        }

        // Restore branch: the item already has a draft row, so its saved answer, note and photos
        // are loaded into the row.
        if (inspectionAllArray.contains(item_id)) {
            DraftDB db2 = new DraftDB(context);
            // Only the first returned model is used. The code relies on a saved id always yielding
            // at least one model, since get(0) would otherwise throw.
            ArrayList<InspectionChkModel> inspectionModel = db2.getInspectionModel(inspection_id, item_id);

            // All four buttons are greyed first, so that only the saved code ends up coloured. A
            // code outside "1" to "4" leaves every button grey.
            if (data_type.equals("1") || TextUtils.isEmpty(data_type)) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

                // The stored condition is trimmed before matching, so a value such as " 2" still
                // selects the second button.
                switch (inspectionModel.get(0).getCondition().trim()) {
                    case "1":
                        condition_toggle1.check(status1.getId());
                        status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        condition_toggle1.check(status2.getId());
                        status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow_lite));
                        break;
                    case "3":
                        condition_toggle1.check(status3.getId());
                        status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        condition_toggle1.check(status4.getId());
                        status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            } else if (data_type.equals("2")) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                switch (inspectionModel.get(0).getCondition().trim()) {
                    case "1":
                        radioToggle2.check(status11.getId());
                        status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        radioToggle2.check(status12.getId());
                        status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        radioToggle2.check(status13.getId());
                        status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            } else if (data_type.equals("3")) {
                // For the text and number types the stored condition is the reading itself, so it
                // is shown as-is, untrimmed.
                text_field.setText(inspectionModel.get(0).getCondition());
            } else if (data_type.equals("4")) {
                number_field.setText(inspectionModel.get(0).getCondition());
            } else if (data_type.equals("5")) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                switch (inspectionModel.get(0).getCondition().trim()) {
                    case "1":
                        radioToggle3.check(status21.getId());
                        status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        radioToggle3.check(status22.getId());
                        status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        radioToggle3.check(status23.getId());
                        status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            } else if (data_type.equals("6")) {
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                switch (inspectionModel.get(0).getCondition().trim()) {
                    case "1":
                        radioToggle4.check(status31.getId());
                        status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        radioToggle4.check(status32.getId());
                        status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        radioToggle4.check(status33.getId());
                        status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }
            }

            // The note is trimmed without a null check, so a saved row must carry a non-null note.
            // A non-blank note switches to the blue icon and shows the text under the item, while
            // a blank one keeps the plain icon and hides the text.
            if (!inspectionModel.get(0).getNote().trim().equals("")) {
                note.setImageResource(R.drawable.ic_note_blue);
                tv_note.setVisibility(View.VISIBLE);
                tv_note.setText(inspectionModel.get(0).getNote());
            } else {
                note.setImageResource(R.drawable.ic_note);
                tv_note.setVisibility(View.GONE);
            }

            // The four URLs are local file paths; each one decides whether its thumbnail card is
            // shown.
            String imgUrl1 = inspectionModel.get(0).getUrl1();
            String imgUrl2 = inspectionModel.get(0).getUrl2();
            String imgUrl3 = inspectionModel.get(0).getUrl3();
            String imgUrl4 = inspectionModel.get(0).getUrl4();

            // A null or blank path hides the card. Otherwise Picasso loads the file, resizes it to
            // 150 by 150 pixels and centre-crops it into the image view.
            if (imgUrl1 == null || imgUrl1.trim().equals("")) {
                cardView1.setVisibility(View.GONE);
            } else {
                cardView1.setVisibility(View.VISIBLE);
                File imgFile = new File(imgUrl1);
                Picasso.get().load(imgFile).resize(150, 150).centerCrop().into(img1);
            }

            if (imgUrl2 == null || imgUrl2.trim().equals("")) {
                cardView2.setVisibility(View.GONE);
            } else {
                cardView2.setVisibility(View.VISIBLE);
                File imgFile = new File(imgUrl2);
                Picasso.get().load(imgFile).resize(150, 150).centerCrop().into(img2);
            }

            if (imgUrl3 == null || imgUrl3.trim().equals("")) {
                cardView3.setVisibility(View.GONE);
            } else {
                cardView3.setVisibility(View.VISIBLE);
                File imgFile = new File(imgUrl3);
                Picasso.get().load(imgFile).resize(150, 150).centerCrop().into(img3);
            }

            if (imgUrl4 == null || imgUrl4.trim().equals("")) {
                cardView4.setVisibility(View.GONE);

            } else {
                cardView4.setVisibility(View.VISIBLE);
                File imgFile = new File(imgUrl4);
                Picasso.get().load(imgFile).resize(150, 150).centerCrop().into(img4);
            }
        } else {
            // Reset branch for items with no draft row: every icon, card, tint, toggle selection
            // and field is returned to blank, so a recycled view does not keep another item's
            // answers.
            note.setImageResource(R.drawable.ic_note);
            camera.setImageResource(R.drawable.ic_camera_black);
            cardView1.setVisibility(View.GONE);
            cardView2.setVisibility(View.GONE);
            cardView3.setVisibility(View.GONE);
            cardView4.setVisibility(View.GONE);
            tv_note.setVisibility(View.GONE);
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            // clearChecked drops any selection carried over from the view's previous item, for all
            // four toggle groups.
            condition_toggle1.clearChecked();
            radioToggle2.clearChecked();
            radioToggle3.clearChecked();
            radioToggle4.clearChecked();
            text_field.setText("");
            number_field.setText("");

        }

        // The draft state is queried again at tap time rather than reusing the bind-time lookup,
        // because a condition may have been saved after the row was bound.
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraftDB db = new DraftDB(context);
                ArrayList<String> inspectionAllArray = db.getInspectionAllArray(inspection_id);
                ArrayList<InspectionChkModel> inspectionModel = db.getInspectionModel(inspection_id, item_id);

                if (inspectionAllArray.contains(item_id)) {
                    // The cast requires the adapter's context to be an Activity.
                    Activity context1 = (Activity) context;
                    Intent noteIntent = new Intent(context, Note_Activity.class);
                    noteIntent.putExtra("id", item_id);
                    noteIntent.putExtra("inspection_id", inspection_id);
                    noteIntent.putExtra("checklist", checklist_name);

                    // The intent's type extra tells Note_Activity whether to insert a note or
                    // update one. An update also passes the current note so it can be prefilled.
                    if (inspectionModel.size() == 0) {
                        noteIntent.putExtra("type", "insert");
                        // The hosting Activity receives this screen's result under request code
                        // 999.
                        context1.startActivityForResult(noteIntent, 999);
                    } else {
                        String note = inspectionModel.get(0).getNote();
                        noteIntent.putExtra("type", "update");
                        noteIntent.putExtra("note", note);
                        context1.startActivityForResult(noteIntent, 999);
                    }
                } else {
                    // Without a saved row, the text type "3" or an empty type asks the user to
                    // enter a value first; every other type, including the number type "4", asks
                    // them to select a condition first.
                    if (data_type.equals("3") || data_type.equals("")) {
                        alertDialog(context.getString(R.string.please_enter_value_infield_first));
                    } else {
                        alertDialog(context.getString(R.string.please_select_condition_first));
                    }
                }
            }
        });

        // The dialog receives the instruction text and checklist name captured for this row at
        // bind time.
        instruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionDialog(instructionValue, checklist_name);
            }
        });
        // Same gate as the note button: the photo screen opens only for items with a draft row. An
        // existing row passes its four image paths so the screen can show them.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraftDB db = new DraftDB(context);
                ArrayList<String> inspectionAllArray = db.getInspectionAllArray(inspection_id);
                ArrayList<InspectionChkModel> inspectionModel = db.getInspectionModel(inspection_id, item_id);

                if (inspectionAllArray.contains(item_id)) {
                    Activity context1 = (Activity) context;
                    Intent imgIntent = new Intent(context, Details_Activity.class);
                    imgIntent.putExtra("id", item_id);
                    imgIntent.putExtra("inspection_id", inspection_id);

                    if (inspectionModel.size() == 0) {
                        imgIntent.putExtra("type", "insert");
                        imgIntent.putExtra("checklist", checklist_name);
                        // The hosting Activity receives the photo screen's result under request
                        // code 888.
                        context1.startActivityForResult(imgIntent, 888);
                    } else {
                        String imgUrl1 = inspectionModel.get(0).getUrl1();
                        String imgUrl2 = inspectionModel.get(0).getUrl2();
                        String imgUrl3 = inspectionModel.get(0).getUrl3();
                        String imgUrl4 = inspectionModel.get(0).getUrl4();

                        imgIntent.putExtra("type", "update");
                        imgIntent.putExtra("url1", imgUrl1);
                        imgIntent.putExtra("url2", imgUrl2);
                        imgIntent.putExtra("url3", imgUrl3);
                        imgIntent.putExtra("url4", imgUrl4);
                        imgIntent.putExtra("checklist", checklist_name);
                        context1.startActivityForResult(imgIntent, 888);
                    }

                } else {
                    if (data_type.equals("3") || data_type.equals("")) {
                        alertDialog(context.getString(R.string.please_enter_value_infield_first));
                    } else {
                        alertDialog(context.getString(R.string.please_select_condition_first));
                    }
                }
            }
        });


        // Tapping the row's text or number field opens readingDialog with the field's current text
        // prefilled, and the dialog is where the value is saved.
        text_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reading = text_field.getText().toString();
                readingDialog(item_id, reading, checklist_name, area_name, data_type, range, sort_order2);
            }
        });

        number_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reading = number_field.getText().toString();
                readingDialog(item_id, reading, checklist_name, area_name, data_type, range, sort_order2);
            }
        });
        return view;
    }

    /**
     * Saves a condition code straight away. An existing row for the item has only its condition
     * updated; otherwise a new row is inserted with an empty note and an empty range. Example: the
     * first tap on status2 inserts code "2", and a later tap on status3 updates it to "3".
     */
    private void insertItem(String checklistID, String checklist, String cond, String area, String data_type, int sort_order) {


        DraftDB db = new DraftDB(context);
        ArrayList<String> inspectionAllArray = db.getInspectionAllArray(inspection_id);
        DraftDB db1 = new DraftDB(context);
        if (inspectionAllArray.contains(checklistID)) {
            db1.updateInspectionCondition(inspection_id, checklistID, cond);
        } else {
            db1.insertInspection(inspection_id, checklistID, checklist, cond, area, data_type, "", sort_order);
        }
    }

    /**
     * Edits a free-text or numeric reading. On Save a non-blank trimmed value is inserted or
     * updated in DraftDB and the list is refreshed so the row shows it.
     */
    private void readingDialog(final String checklistID, String reading, final String checklist, final String area, final String data_type, final String range, final int sort_order) {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        // A tap outside the dialog does not close it; only Cancel or Save do.
        builder.setCancelable(false);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alert_view = infalInflater.inflate(R.layout.entry_dialog_activity, null);
        builder.setView(alert_view);

        // Cancel hides the soft keyboard using the dialog view's window token before dismissing,
        // because the keyboard was forced open below.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(alert_view.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        TextView title = alert_view.findViewById(R.id.title);
        title.setText(checklist);

        final EditText number_field = alert_view.findViewById(R.id.number_field);
        final EditText text_field = alert_view.findViewById(R.id.text_field);

        // The keyboard is forced open so the user can type at once into the focused field.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Type "4" uses the number field; every other type, including "3", uses the text field.
        // The same test picks the field that Save reads from.
        if (data_type.equals("4")) {
            number_field.setVisibility(View.VISIBLE);
            number_field.requestFocus();
            text_field.setVisibility(View.GONE);
            number_field.setText(reading);
            // The cursor is placed after the prefilled text so typing appends to it.
            number_field.setSelection(number_field.length());
        } else {
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.VISIBLE);
            text_field.requestFocus();
            text_field.setText(reading);
            text_field.setSelection(text_field.length());
        }

        // A null listener is given here because the real Save handler is attached in onShow, where
        // getButton can return the positive button.
        builder.setPositiveButton(R.string.save, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String reading2;
                        // The same "4" test used when building the dialog chooses which field to
                        // read, so the value comes from the field that was visible.
                        if (data_type.equals("4")) {
                            reading2 = number_field.getText().toString().trim();
                        } else {
                            reading2 = text_field.getText().toString().trim();
                        }

                        // Blank input saves nothing and the dialog still closes. Example: "  12 "
                        // is trimmed to "12" and saved, while "   " becomes empty and is skipped.
                        if (!reading2.isEmpty()) {
                            DraftDB db = new DraftDB(context);
                            ArrayList<String> inspectionAllArray = db.getInspectionAllArray(inspection_id);

                            DraftDB db1 = new DraftDB(context);
                            // An existing row gets only its condition replaced by the reading. A
                            // new row also stores the item's range, unlike insertItem, which
                            // stores an empty range.
                            if (inspectionAllArray.contains(checklistID)) {
                                db1.updateInspectionCondition(inspection_id, checklistID, reading2);
                            } else {
                                db1.insertInspection(inspection_id, checklistID, checklist, reading2, area, data_type, range, sort_order);
                            }
                            // The row shows the saved reading only once it is bound again.
                            notifyDataSetChanged();
                        }
                        // The keyboard is hidden on every Save, whether or not anything was
                        // stored.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Shows the item's instruction text read-only, titled with the checklist name, with a single
     * Close button. Outside taps do not dismiss it.
     */
    private void instructionDialog(String instructions, String checklist) {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alert_view = infalInflater.inflate(R.layout.instruction_activity, null);
        builder.setView(alert_view);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        TextView title = alert_view.findViewById(R.id.title);
        TextView inst = alert_view.findViewById(R.id.inst);

        title.setText(checklist);
        inst.setText(instructions);

        builder.show();
    }

    /**
     * A one-button alert, used by the note and camera buttons when the item has no saved answer
     * yet.
     */
    private void alertDialog(String msg) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(msg);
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


    /**
     * Uses the same name-to-list lookup as getChild, so a group name missing from the map throws
     * here as well.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataGroup.get(groupPosition))
                .size();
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
        return groupPosition;
    }

    /**
     * Group rows show only the area name, in bold. A recycled view is reused as-is, since the text
     * is overwritten on every bind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expand_list_row_group,
                    null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.textViewGroup);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    /**
     * Ids are positions, not stable identities, so the list cannot carry them across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Child rows report themselves as selectable, so child clicks are delivered to the list.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
