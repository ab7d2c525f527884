/*
 * Shows the checklist sections (HVI_Checklist2) of a template and the items (HVI_Checklist3) in
 * each one as an expandable list, and handles editing them. Groups come from listDataGroup in
 * display order. Each group's items are looked up in listDataChild using the group object itself
 * as the key, so both structures must hold the same group instances. Row buttons either start
 * Item_Activity for a result with request code 888 or open Material dialogs that write through
 * ChecklistDB2 and ChecklistDB3. Records whose owner email equals either of two fixed values
 * cannot be edited or deleted and show a toast instead, and a source of "library" hides every edit
 * icon.
 */
package com.sylanex.hvi.inspection_form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.util.LineEdittext;
import com.sylanex.hvi.util.SharedValue;

import java.util.HashMap;
import java.util.List;

public class TreeAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Section rows in the order shown. The positions given to removeItem, updateItem and
     * updateSectionItem index into this list, and the adapter changes the list it was given in
     * place, so the caller's list changes as well.
     */
    private List<HVI_Checklist2> listDataGroup;
    /**
     * Items per section, keyed by the same group objects held in listDataGroup. If a group has no
     * entry here, getChild and getChildrenCount throw a NullPointerException when they reach that
     * group.
     */
    private HashMap<HVI_Checklist2, List<HVI_Checklist3>> listDataChild;
    /**
     * source is the origin value from the host activity, and "library" hides the edit icons;
     * userEmail is read once from SharedValue in the constructor and stamped on items saved from
     * the dialogs.
     */
    private String inspection_id, source, userEmail;
    private SharedValue shared;

    public TreeAdapter(Context context, List<HVI_Checklist2> listDataGroup,
                       HashMap<HVI_Checklist2, List<HVI_Checklist3>> listDataChild, String inspection_id, String source) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listDataChild;
        this.inspection_id = inspection_id;
        this.source = source;

        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two lookups are made, first the group at groupPosition and then that group's list in
        // listDataChild; a position out of range in either list throws IndexOutOfBoundsException.
        return this.listDataChild.get(this.listDataGroup.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Drops the section at position and redraws, which moves later sections up by one; for
     * example, removing 1 from [A, B, C] leaves [A, C], with C now at position 1.
     */
    public void removeItem(int position) {
        listDataGroup.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(HVI_Checklist2 checklist) {
        listDataGroup.add(checklist);
        notifyDataSetChanged();
    }

    /**
     * The replacement must also be a key in listDataChild, or expanding that group fails when its
     * children are looked up.
     */
    public void updateItem(int position, HVI_Checklist2 checklist) {
        listDataGroup.set(position, checklist);
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled, because convertView is reused when it is not null. For that reason
        // every visibility below is set on both branches, which clears state left behind by the
        // previous row that used this view.
        final HVI_Checklist3 childItem = (HVI_Checklist3) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tree_list_item, null);
        }

        TextView inspection_tv = convertView.findViewById(R.id.inspection_tv);
        inspection_tv.setText(childItem.getChecklist());

        final String id = childItem.getmId();

        ImageView edit = convertView.findViewById(R.id.edit);
        ExtendedFloatingActionButton add_new_item = convertView.findViewById(R.id.add_new_item);
        TextView inspectionNo_tv = convertView.findViewById(R.id.inspectionNo_tv);
        // Shows a one-based number; for example, childPosition 2 is shown as "3.".
        inspectionNo_tv.setText((childPosition + 1) + ".");
        TextView line = convertView.findViewById(R.id.line);

        // Only the last item of a section carries the add button and separator line, so each
        // section has exactly one add entry. Both stay hidden when the item's owner email matches
        // either fixed value.
        if (isLastChild) {
            if (childItem.getUser_email().equalsIgnoreCase("2341980") || childItem.getUser_email().equalsIgnoreCase("2341992")) {
                add_new_item.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                add_new_item.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }

        } else {
            add_new_item.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }


        // TreeChecklist gives the placeholder row for an empty section the id "sample". That row
        // gets no edit icon and no number, so it shows just its hint text and, being the only and
        // therefore last row, the add button.
        if (id.equals("sample")) {
            edit.setVisibility(View.GONE);
            inspectionNo_tv.setVisibility(View.GONE);

        } else {
            edit.setVisibility(View.VISIBLE);
            inspectionNo_tv.setVisibility(View.VISIBLE);
        }

        // The cast requires the adapter's context to be an Activity. The group and subgroup ids
        // tell Item_Activity which section the new item belongs to.
        add_new_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = (Activity) TreeAdapter.this.context;
                context.startActivityForResult(new Intent(TreeAdapter.this.context, Item_Activity.class).putExtra("type", "insert").putExtra("template_id", childItem.getGroup_id()).putExtra("section_id", childItem.getSubgroup_id()), 888);


            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Item_Activity in update mode with the item's id, unless the owner email
                // matches either fixed value, in which case a toast is shown instead.
                if (!childItem.getUser_email().equalsIgnoreCase("2341980") && !childItem.getUser_email().equalsIgnoreCase("2341992")) {
                    Activity context = (Activity) TreeAdapter.this.context;
                    context.startActivityForResult(new Intent(TreeAdapter.this.context, Item_Activity.class).putExtra("type", "update").putExtra("template_id", childItem.getGroup_id()).putExtra("section_id", childItem.getSubgroup_id()).putExtra("id", childItem.getmId()), 888);

                } else
                    Toast.makeText(context, R.string.library_form_delete_alert, Toast.LENGTH_SHORT).show();

            }
        });

        // This runs after the visibility logic above, so library mode always ends with the edit
        // icon hidden.
        if (source != null && source.equals("library"))
            edit.setVisibility(View.GONE);


        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // The placeholder row is counted too, so a section with no stored items still reports 1
        // child.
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
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tree_list_header, null);
        }

        // The header shows the section's sub_group text in bold, and this is set again on every
        // bind because views are recycled.
        final HVI_Checklist2 item = (HVI_Checklist2) getGroup(groupPosition);

        TextView groupName = convertView.findViewById(R.id.textViewGroup);
        ImageView edit = convertView.findViewById(R.id.edit);

        groupName.setTypeface(null, Typeface.BOLD);
        groupName.setText(item.getSub_group());

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rename/delete dialog for this section unless the section's owner email
                // matches either fixed value.
                if (!item.getUser_email().equalsIgnoreCase("2341980") && !item.getUser_email().equalsIgnoreCase("2341992"))
                    updateNewSection(item, groupPosition);
                else
                    Toast.makeText(context, R.string.library_form_delete_alert, Toast.LENGTH_SHORT).show();
            }
        });


        if (source != null && source.equals("library"))
            edit.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Same effect as updateItem. It is called after a rename, passing the same instance the list
     * already holds, now with its sub_group changed.
     */
    public void updateSectionItem(int position, HVI_Checklist2 checklist) {
        listDataGroup.set(position, checklist);
        notifyDataSetChanged();
    }


    @Override
    public boolean hasStableIds() {
        // Ids are positions, and positions shift when a section is removed, so the ids are
        // declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Dialog to rename or delete a section. The text box starts with the current name and the
     * cursor at its end, and the three buttons lead to delete confirmation, cancel or update.
     */
    private void updateNewSection(final HVI_Checklist2 item, final int groupPosition) {


        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        builder.setTitle(R.string.edit_section);

        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        builder.setView(input);

        input.setText(item.getSub_group());
        input.setSelection(item.getSub_group().length());

        // Delete asks a second time. Only the OK button in that confirmation removes the row from
        // ChecklistDB2 and then drops the section at groupPosition from the list.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!item.getUser_email().equalsIgnoreCase("2341980") && !item.getUser_email().equalsIgnoreCase("2341992")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle(R.string.delete);
                    builder.setMessage(R.string.delete_confirm);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            new ChecklistDB2(context).delete(item.getmId());
                            // The database delete runs first and then the list drops the same
                            // position, so the view matches what is stored.
                            removeItem(groupPosition);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog1 = builder.create();
                    dialog1.show();
                } else
                    Toast.makeText(context, R.string.library_form_delete_alert, Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed before it is checked and before it is saved. A blank result
                // shows a toast and writes nothing.
                String value = input.getText().toString().trim();
                if (value.trim().isEmpty()) {
                    Toast.makeText(context, R.string.required, Toast.LENGTH_SHORT).show();
                } else {

                    // The existing group object is changed, then saved with update and put back at
                    // its position so the header redraws with the new name.
                    item.setSub_group("" + value);
                    new ChecklistDB2(context).update(item);
                    updateSectionItem(groupPosition, item);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Dialog that adds a new item to the given section using the text entered in
     * checklist_add_update. Because setCancelable is false, only the buttons close it.
     */
    public void addInspectionItenDialogBox(final String group_id, final String subgroup_id, final int index) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.checklist_add_update, null);

        builder.setView(view);
        final LineEdittext et_newChecklist = view.findViewById(R.id.et1);

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = et_newChecklist.getText().toString().trim();

                if (value.isEmpty()) {
                    Toast.makeText(context, R.string.form_required, Toast.LENGTH_SHORT).show();
                } else {

                    // The section's stored items are read here only to work out the next sort
                    // order. The new one gets one more than the highest stored order, which puts
                    // it last after TreeChecklist's ascending sort.
                    List<HVI_Checklist3> childItem = new ChecklistDB3(context).getChecklist(group_id, subgroup_id);
                    int maxOrder = 0;
                    for (HVI_Checklist3 existing : childItem)
                        maxOrder = Math.max(maxOrder, existing.getSort_order());
                    HVI_Checklist3 item = new HVI_Checklist3();
                    item.setUser_email("" + userEmail);
                    item.setGroup_id("" + group_id);
                    item.setSubgroup_id("" + subgroup_id);
                    item.setChecklist("" + value);
                    item.setSort_order((maxOrder + 1));

                    // New items start with fixed defaults: data type "1", required "0", and an
                    // empty range, instruction and instruction link.
                    item.setData_type("1");
                    item.setRequired("0");
                    item.setRange("");
                    item.setInstruction("");
                    item.setInstruction_link("");

                    // Only the database is written here; the adapter's lists are not touched.
                    new ChecklistDB3(context).insert(item);

                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open together with the dialog.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

    }

    /**
     * Dialog that edits one item. The field starts with the item's current text and the cursor at
     * its end, and Update writes a record with the same id.
     */
    public void editInspectionItenDialogBox(final HVI_Checklist3 childItem, final int index) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.checklist_add_update, null);

        builder.setView(view);
        final LineEdittext et_newChecklist = view.findViewById(R.id.et1);

        et_newChecklist.setText(childItem.getChecklist());
        et_newChecklist.setSelection(childItem.getChecklist().length());

        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = et_newChecklist.getText().toString().trim();

                if (value.trim().isEmpty())
                    Toast.makeText(context, R.string.form_required, Toast.LENGTH_SHORT).show();
                else {

                    // A new object is built instead of changing childItem. It copies the id, group
                    // and subgroup ids, sort order, type, required flag, range and instructions,
                    // so only the text and the owner email (set to the current user) differ.
                    HVI_Checklist3 item = new HVI_Checklist3();
                    item.setmId(childItem.getmId());
                    item.setUser_email("" + userEmail);
                    item.setGroup_id("" + childItem.getGroup_id());
                    item.setSubgroup_id("" + childItem.getSubgroup_id());
                    item.setChecklist("" + value);
                    item.setSort_order(childItem.getSort_order());

                    item.setData_type(childItem.getData_type());
                    item.setRequired(childItem.getRequired());
                    item.setRange(childItem.getRange());
                    item.setInstruction(childItem.getInstruction());
                    item.setInstruction_link(childItem.getInstruction_link());


                    new ChecklistDB3(context).update(item);
                    dialog.dismiss();

                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Delete opens a confirmation and closes this edit dialog straight away. Only the
        // confirmation's Delete button removes the row from ChecklistDB3, and items owned by
        // either fixed value get a toast instead.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (!childItem.getUser_email().equalsIgnoreCase("2341980") && !childItem.getUser_email().equalsIgnoreCase("2341992")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle(R.string.delete);
                    builder.setMessage(R.string.delete_confirm);
                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            new ChecklistDB3(context).delete(childItem.getmId());

                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog1 = builder.create();
                    dialog1.show();
                    dialog.dismiss();
                } else
                    Toast.makeText(context, R.string.library_form_delete_alert, Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }
}
