/*
 * Binds an expandable list of inspection areas (group headers) to their checklist items (child
 * rows), and saves what the user enters for each item into the draft store under one inspection
 * id. Each child row looks up its saved record through DraftDB and restores it: either a
 * three-button condition choice or a typed text or numeric reading, plus a note and up to four
 * photo thumbnails. Condition taps save through insertItem and readings save through
 * readingDialog. The note and camera icons open other activities only once a record exists; until
 * then alertDialog asks the user to answer the item first. Every title in listDataGroup must map
 * to a list in listDataChild, because child lookups index both.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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
    LineEdittext note;
    private Context context;
    /**
     * Group titles in display order; each title is also the key into listDataChild.
     */
    private List<String> listDataGroup;
    /**
     * Child rows for each group title. A title with no entry here makes getChild and
     * getChildrenCount fail, because both call size or get on the looked-up list.
     */
    private HashMap<String, List<HVI_Checklist3>> listDataChild;
    /**
     * Draft inspection that every read and write in this adapter is scoped to.
     */
    private String inspection_id;

    public ExpandableListAdapter(Context context, List<String> listDataGroup,
                                 HashMap<String, List<HVI_Checklist3>> listDataChild, String inspection_id) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listDataChild;
        this.inspection_id = inspection_id;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group position to its title first, then indexes that title's list; for
        // example, (1, 0) returns the first item in the list stored under the second title.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    //region Child
    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Builds one checklist row. The list reuses rows through convertView, so every visible
        // part is set again on each call: visibility, tints, checked buttons, field text, note
        // icon and thumbnails. Listeners are replaced on each call as well, so they capture this
        // item's id, type, range and area.
        final HVI_Checklist3 childText = (HVI_Checklist3) getChild(groupPosition, childPosition);
        View rowView = convertView;
        // A new row is inflated only when no recycled view is offered; a recycled row keeps its
        // views and only has its content rebound.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.inspection_list_row_detail, null);
        }
        TextView inspectionText = rowView.findViewById(R.id.inspection_tv);
        TextView noteText = rowView.findViewById(R.id.tv_note);
        ImageView requiredImage = rowView.findViewById(R.id.img_required);
        CardView imgViewCard1 = rowView.findViewById(R.id.img_view_card1);
        CardView imgViewCard2 = rowView.findViewById(R.id.img_view_card2);
        CardView imgViewCard3 = rowView.findViewById(R.id.img_view_card3);
        CardView imgViewCard4 = rowView.findViewById(R.id.img_view_card4);

        ImageView imgView1 = rowView.findViewById(R.id.img_view1);
        ImageView imgView2 = rowView.findViewById(R.id.img_view2);
        ImageView imgView3 = rowView.findViewById(R.id.img_view3);
        ImageView imgView4 = rowView.findViewById(R.id.img_view4);

        inspectionText.setText(childText.getChecklist());

        String required = childText.getRequired();
        // The required marker shows only for the exact string "1"; null or any other value hides
        // it.
        if (required != null) {

            if (required.equals("1")) {
                requiredImage.setVisibility(View.VISIBLE);
            } else {
                requiredImage.setVisibility(View.GONE);
            }
        } else {
            requiredImage.setVisibility(View.GONE);
        }

        String id_m = childText.getmId();
        String checklist_insp = childText.getChecklist();
        String dataTypeValue = childText.getData_type();
        String rangeValue = childText.getRange();
        String instruction = childText.getInstruction();
        int order_id = childText.getSort_order();

        // Defaults used when the checklist item has no type or range
        String data_type = dataTypeValue == null ? "1" : dataTypeValue;
        String range = rangeValue == null ? "0-0" : rangeValue;
        TextView inspectionNoText = rowView.findViewById(R.id.inspectionNo_tv);
        // Numbering restarts in each group and is 1-based, so child position 0 shows "1.".
        inspectionNoText.setText((childPosition + 1) + ".");
        // The group title is stored with each saved record as its area.
        String area_name = (String) getGroup(groupPosition);

        MaterialButtonToggleGroup toggleGroup1 = rowView.findViewById(R.id.status_toggle1);
        MaterialButtonToggleGroup toggleGroup2 = rowView.findViewById(R.id.status_toggle2);
        MaterialButtonToggleGroup toggleGroup3 = rowView.findViewById(R.id.status_toggle3);

        MaterialButton status21 = rowView.findViewById(R.id.status21);
        MaterialButton status22 = rowView.findViewById(R.id.status22);
        MaterialButton status23 = rowView.findViewById(R.id.status23);

        MaterialButtonToggleGroup toggleGroup4 = rowView.findViewById(R.id.status_toggle4);

        // Each condition button tints itself, greys the other two and saves its code: status21
        // writes "1", status22 writes "2" and status23 writes "4". The tint is set directly, so
        // the row shows the choice at once without waiting for a rebind.
        status21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(id_m, checklist_insp, "1", area_name, data_type, order_id);
            }
        });
        status22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                insertItem(id_m, checklist_insp, "2", area_name, data_type, order_id);
            }
        });
        status23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                insertItem(id_m, checklist_insp, "4", area_name, data_type, order_id);
            }
        });

        ImageView instructionImg = rowView.findViewById(R.id.instruction);
        ImageView note = rowView.findViewById(R.id.note);
        ImageView camera = rowView.findViewById(R.id.camera);

        EditText number_field = rowView.findViewById(R.id.number_field);
        EditText txt_field = rowView.findViewById(R.id.text_field);


        // Ids of checklist items that already have a saved record in this inspection. Membership
        // decides whether the row below is restored from the store or reset to blank.
        DraftDB db = new DraftDB(context);
        ArrayList<String> data_ = db.getInspectionAllArray(inspection_id);

        // Rows whose data type is absent or "1" show only the three-button condition group and
        // hide every other input. Other data types hide the condition group and show the numeric
        // field for type "4" or the text field otherwise.
        if (data_type.equals("1") || TextUtils.isEmpty(data_type)) {

            toggleGroup1.setVisibility(View.GONE);
            toggleGroup2.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.VISIBLE);
            toggleGroup4.setVisibility(View.GONE);
            number_field.setVisibility(View.GONE);
            txt_field.setVisibility(View.GONE);

        } else {
            toggleGroup1.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.GONE);
            // Type "4" shows only the numeric field; any other type outside the condition case
            // shows the text field.
            number_field.setVisibility(data_type.equals("4") ? View.VISIBLE : View.GONE);
            txt_field.setVisibility(data_type.equals("4") ? View.GONE : View.VISIBLE);
        }

        // The instruction icon appears only when the item has non-empty instruction text.
        if (TextUtils.isEmpty(instruction)) {
            instructionImg.setVisibility(View.GONE);
        } else {
            instructionImg.setVisibility(View.VISIBLE);
        }


        // Restore branch: a saved record exists, and only the first model returned by
        // getInspectionModel is read. That call must return at least one model for any id in
        // data_.
        if (data_.contains(id_m)) {

            DraftDB dbchk = new DraftDB(context);
            ArrayList<InspectionChkModel> chk_data = new ArrayList<>();
            chk_data.addAll(dbchk.getInspectionModel(inspection_id, id_m));


            if (data_type.equals("1") || TextUtils.isEmpty(data_type)) {

                // All three buttons start grey, so a recycled row does not keep another item's
                // highlight. Only the button for the stored code is then checked and tinted.
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.grey_10);
                status21.setBackgroundTintList(colorStateList);
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

                // The stored code is trimmed before matching; a code other than "1", "2" or "4"
                // leaves all three buttons grey.
                String status = chk_data.get(0).getCondition().trim();

                switch (status) {
                    case "1":
                        toggleGroup3.check(status21.getId());
                        status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        toggleGroup3.check(status22.getId());
                        status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        toggleGroup3.check(status23.getId());
                        status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                }

            } else {
                // The reading goes into both fields, but only the one made visible above is shown.
                String reading = chk_data.get(0).getCondition();
                txt_field.setText(reading);
                number_field.setText(reading);
            }


            // The note is trimmed without a null check, so it must be non-null here. A non-blank
            // note turns the icon blue and shows the text under the row; a blank one restores the
            // plain icon and hides the text.
            if (!chk_data.get(0).getNote().trim().equals("")) {
                note.setImageResource(R.drawable.ic_note_blue);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(chk_data.get(0).getNote());
            } else {
                note.setImageResource(R.drawable.ic_note);
                noteText.setVisibility(View.GONE);
            }

            String img1 = chk_data.get(0).getUrl1();
            String img2 = chk_data.get(0).getUrl2();
            String img3 = chk_data.get(0).getUrl3();
            String img4 = chk_data.get(0).getUrl4();

            // Each of the four photo slots is shown only for a non-null, non-blank path. The path
            // is read as a local file, and Picasso loads it into the slot as a 150 by 150
            // center-cropped thumbnail.
            if (img1 != null && !img1.trim().equals("")) {
                imgViewCard1.setVisibility(View.VISIBLE);
                File myDir = new File(img1);
                Picasso.get()
                        .load(myDir)
                        .resize(150, 150)
                        .centerCrop()
                        .into(imgView1);


            } else {

                imgViewCard1.setVisibility(View.GONE);
            }
            if (img2 != null && !img2.trim().equals("")) {
                imgViewCard2.setVisibility(View.VISIBLE);
                File myDir = new File(img2);
                Picasso.get()
                        .load(myDir)
                        .resize(150, 150)
                        .centerCrop()
                        .into(imgView2);

            } else {

                imgViewCard2.setVisibility(View.GONE);
            }
            if (img3 != null && !img3.trim().equals("")) {
                imgViewCard3.setVisibility(View.VISIBLE);
                File myDir = new File(img3);
                Picasso.get()
                        .load(myDir)
                        .resize(150, 150)
                        .centerCrop()
                        .into(imgView3);

            } else {
                imgViewCard3.setVisibility(View.GONE);
            }
            if (img4 != null && !img4.trim().equals("")) {
                imgViewCard4.setVisibility(View.VISIBLE);
                File myDir = new File(img4);
                Picasso.get()
                        .load(myDir)
                        .resize(150, 150)
                        .centerCrop()
                        .into(imgView4);

            } else {
                imgViewCard4.setVisibility(View.GONE);
            }
        } else {
            // Reset branch for items with no saved record. It clears everything a recycled row
            // could carry from its previous item: the icons, thumbnails, note text, button tints,
            // checked toggles and both input fields.
            note.setImageResource(R.drawable.ic_note);
            camera.setImageResource(R.drawable.ic_camera_black);

            imgViewCard1.setVisibility(View.GONE);
            imgViewCard2.setVisibility(View.GONE);
            imgViewCard3.setVisibility(View.GONE);
            imgViewCard4.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            toggleGroup1.clearChecked();
            toggleGroup2.clearChecked();
            toggleGroup3.clearChecked();
            toggleGroup4.clearChecked();
            txt_field.setText("");
            number_field.setText("");

        }

        // Queries the store again on click instead of reusing the lists from bind time, because a
        // record may have been saved after the row was drawn. The context is cast to Activity, so
        // the adapter must be built with an Activity. When a record exists, Note_Activity opens
        // for result with request code 999, with type "update" and the current note, or type
        // "insert" when no model comes back.
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraftDB db = new DraftDB(context);
                ArrayList<String> data_ = db.getInspectionAllArray(inspection_id);
                ArrayList<InspectionChkModel> chk_data = new ArrayList<>();
                chk_data.addAll(db.getInspectionModel(inspection_id, id_m));
                if (data_.contains(id_m)) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, Note_Activity.class);
                    intent.putExtra("id", id_m);
                    intent.putExtra("inspection_id", inspection_id);
                    intent.putExtra("checklist", checklist_insp);
                    if (chk_data.size() != 0) {
                        String update_note = chk_data.get(0).getNote();
                        intent.putExtra("type", "update");
                        intent.putExtra("note", update_note);
                        activity.startActivityForResult(intent, 999);
                    } else {
                        intent.putExtra("type", "insert");
                        activity.startActivityForResult(intent, 999);
                    }
                } else {
                    // With no record yet, the message depends on the type: "3" or empty asks the
                    // user to enter a value, and any other type asks them to select a condition.
                    if (data_type.equals("3") || data_type.equals("")) {
                        alertDialog(context.getString(R.string.please_enter_value_infield_first));

                    } else {
                        alertDialog(context.getString(R.string.please_select_condition_first));
                    }

                }
            }
        });

        instructionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionDialog(instruction, checklist_insp);
            }
        });

        // Uses the same record check and messages as the note icon. Details_Activity opens for
        // result with request code 888; an update also passes the four stored photo paths.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraftDB db = new DraftDB(context);
                ArrayList<String> data_ = db.getInspectionAllArray(inspection_id);
                ArrayList<InspectionChkModel> chk_data = new ArrayList<>();
                chk_data.addAll(db.getInspectionModel(inspection_id, id_m));
                if (data_.contains(id_m)) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, Details_Activity.class);
                    intent.putExtra("id", id_m);
                    intent.putExtra("inspection_id", inspection_id);
                    if (chk_data.size() != 0) {
                        String url1 = chk_data.get(0).getUrl1();
                        String url2 = chk_data.get(0).getUrl2();
                        String url3 = chk_data.get(0).getUrl3();
                        String url4 = chk_data.get(0).getUrl4();

                        intent.putExtra("type", "update");
                        intent.putExtra("url1", url1);
                        intent.putExtra("url2", url2);
                        intent.putExtra("url3", url3);
                        intent.putExtra("url4", url4);
                        intent.putExtra("checklist", checklist_insp);
                        activity.startActivityForResult(intent, 888);
                    } else {
                        intent.putExtra("type", "insert");
                        intent.putExtra("checklist", checklist_insp);
                        activity.startActivityForResult(intent, 888);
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

        // Both fields open readingDialog prefilled with the text they currently show, rather than
        // being edited in place.
        txt_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_value = txt_field.getText().toString();
                readingDialog(id_m, current_value, checklist_insp, area_name, data_type, range, order_id);
            }
        });

        number_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_value = number_field.getText().toString();
                readingDialog(id_m, current_value, checklist_insp, area_name, data_type, range, order_id);

            }
        });

        return rowView;
    }

    /**
     * Saves a condition code. An existing record only has its condition replaced. A new record is
     * inserted with the item's text, area, type and sort order, and an empty string where
     * readingDialog passes the range.
     */
    private void insertItem(String id_m, String checklist_insp, String status, String area_name, String data_type, int order_id) {
        DraftDB db = new DraftDB(context);
        ArrayList<String> data_ = db.getInspectionAllArray(inspection_id);
        DraftDB db1 = new DraftDB(context);
        if (data_.contains(id_m)) {
            db1.updateInspectionCondition(inspection_id, id_m, status);
        } else {
            db1.insertInspection(inspection_id, id_m, checklist_insp, status, area_name, data_type, "", order_id);
        }
    }

    /**
     * Shows a modal entry dialog for a text or numeric reading, prefilled with start_reading and
     * with the cursor at its end. Because setCancelable(false) is set, only the Cancel and Save
     * buttons close it. Cancel hides the keyboard and closes without saving.
     */
    private void readingDialog(String id_m, String start_reading, String checklist_insp, String area_name, String data_type, String range, int order_id) {
        AlertDialog alertDialog;
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.entry_dialog_activity, null);
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        TextView titleTxt = layout.findViewById(R.id.title);

        titleTxt.setText(checklist_insp);
        EditText number_field = layout.findViewById(R.id.number_field);
        EditText txt_field = layout.findViewById(R.id.text_field);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so typing can start at once; both buttons hide it again
        // when the dialog closes.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Type "4" uses the numeric field and every other type uses the text field, the same
        // choice getChildView makes for the row.
        if (data_type.equals("4")) {
            number_field.setVisibility(View.VISIBLE);
            number_field.requestFocus();
            txt_field.setVisibility(View.GONE);
            number_field.setText(start_reading);
            number_field.setSelection(number_field.length());
        } else {
            number_field.setVisibility(View.GONE);
            txt_field.setVisibility(View.VISIBLE);
            txt_field.requestFocus();
            txt_field.setText(start_reading);
            txt_field.setSelection(txt_field.length());
        }

        // Registered with no listener, so a real handler can be attached in onShow, once getButton
        // can return the created button. That handler replaces the default click behavior and
        // closes the dialog itself.
        builder.setPositiveButton(R.string.save, null);
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newReading = "";
                        if (data_type.equals("4")) {
                            newReading = (number_field.getText().toString().trim());
                        } else {
                            newReading = (txt_field.getText().toString().trim());
                        }

                        // A blank or whitespace-only entry saves nothing, but the dialog still
                        // closes. Otherwise an existing record gets the reading as its condition,
                        // and a new record is inserted with the item's range. For example,
                        // entering " 42 " for an item with no record inserts "42".
                        if (!newReading.isEmpty()) {
                            DraftDB db = new DraftDB(context);
                            ArrayList<String> data_ = db.getInspectionAllArray(inspection_id);
                            DraftDB db1 = new DraftDB(context);
                            if (data_.contains(id_m)) {
                                db1.updateInspectionCondition(inspection_id, id_m, newReading);
                            } else {
                                db1.insertInspection(inspection_id, id_m, checklist_insp, newReading, area_name, data_type, range, order_id);
                            }
                            // The row shows the saved reading only once it is bound again.
                            notifyDataSetChanged();
                        }
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        dialog.dismiss();

                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Read-only dialog that shows the item's title and instruction text; only its Close button
     * dismisses it.
     */
    private void instructionDialog(String instructions, String checklist) {
        AlertDialog alertDialog;
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.instruction_activity, null);
        builder.setView(layout);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        TextView titleTxt = layout.findViewById(R.id.title);
        TextView instructionText = layout.findViewById(R.id.inst);
        titleTxt.setText(checklist);
        instructionText.setText(instructions);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * One-button alert shown by the note and camera icons when the item has no saved record yet.
     */
    private void alertDialog(String message) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion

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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Header rows are reused like child rows, so only the bold style and the title text are
        // set on each call.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expand_list_row_group, null);

        }
        TextView lblListHeader = convertView.findViewById(R.id.textViewGroup);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so the list cannot follow items across data changes, such as the
        // notifyDataSetChanged call after a reading is saved.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as selectable, which lets the list deliver child clicks.
        return true;
    }
}
