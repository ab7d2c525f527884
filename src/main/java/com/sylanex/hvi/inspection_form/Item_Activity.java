package com.sylanex.hvi.inspection_form;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.List;

/**
 * Adds or edits one item (HVI_Checklist3) of a form section: its text, answer type, the allowed
 * range of a number item, whether it is required, and an instruction with an optional link.
 * Started for result (888) by TreeAdapter with the extras type ("insert" or "update"),
 * template_id (the form), section_id (the section) and, on update, id (the item). Returns
 * RESULT_OK after a save or a delete; TreeChecklist reloads the tree on any result.
 * <p>
 * The answer types are the ones the inspection checklist rows show: "1" OK/Fail/Fix/N/A, "2"
 * Yes/No/N/A, "3" text, "4" number within a "min-max" range, "5" Pass/Fail/N/A, "6" Good/Poor/N/A.
 */
public class Item_Activity extends BaseActivity {

    EditText et_checklist, et_min, et_max, et_instruction, et_instruction_link;
    RadioGroup rg_type;
    LinearLayout range_layout;
    CheckBox cb_required;
    Button btn_save, btn_delete;
    String type, template_id, section_id, id, userEmail;
    /**
     * The stored item on update; a new empty item on insert.
     */
    HVI_Checklist3 item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_activity);

        type = getIntent().getStringExtra("type");
        template_id = getIntent().getStringExtra("template_id");
        section_id = getIntent().getStringExtra("section_id");
        id = getIntent().getStringExtra("id");
        userEmail = new SharedValue(this).getValue("userEmail", null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(isUpdate() ? R.string.edit : R.string.add_inspection_items);
        }

        et_checklist = findViewById(R.id.et_checklist);
        rg_type = findViewById(R.id.rg_type);
        range_layout = findViewById(R.id.range_layout);
        et_min = findViewById(R.id.et_min);
        et_max = findViewById(R.id.et_max);
        cb_required = findViewById(R.id.cb_required);
        et_instruction = findViewById(R.id.et_instruction);
        et_instruction_link = findViewById(R.id.et_instruction_link);
        btn_save = findViewById(R.id.btn_save);
        btn_delete = findViewById(R.id.btn_delete);

        // The range fields matter only for number items.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                range_layout.setVisibility(checkedId == R.id.type4 ? View.VISIBLE : View.GONE);
            }
        });

        if (isUpdate()) {
            item = new ChecklistDB3(this).getChecklistModel(id);
            fillForm(item);
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            item = new HVI_Checklist3();
            // New items start as a condition item, optional, like the quick-add dialog.
            rg_type.check(R.id.type1);
            btn_delete.setVisibility(View.GONE);
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItem();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem();
            }
        });
    }

    private boolean isUpdate() {
        return type != null && type.equals("update") && id != null;
    }

    /**
     * Shows the stored values. A missing type is shown as type "1", and a range is shown only when
     * it has the "min-max" form.
     */
    private void fillForm(HVI_Checklist3 model) {
        et_checklist.setText(model.getChecklist());
        if (model.getChecklist() != null) {
            et_checklist.setSelection(model.getChecklist().length());
        }
        rg_type.check(typeToButton(model.getData_type()));
        String range = model.getRange();
        if (range != null && range.contains("-")) {
            String[] values = range.split("-");
            if (values.length == 2) {
                et_min.setText(values[0]);
                et_max.setText(values[1]);
            }
        }
        cb_required.setChecked(model.getRequired() != null && model.getRequired().equals("1"));
        et_instruction.setText(model.getInstruction());
        et_instruction_link.setText(model.getInstruction_link());
    }

    private int typeToButton(String dataType) {
        if (dataType == null) {
            return R.id.type1;
        }
        switch (dataType) {
            case "2":
                return R.id.type2;
            case "3":
                return R.id.type3;
            case "4":
                return R.id.type4;
            case "5":
                return R.id.type5;
            case "6":
                return R.id.type6;
            default:
                return R.id.type1;
        }
    }

    private String buttonToType(int checkedId) {
        if (checkedId == R.id.type2) {
            return "2";
        } else if (checkedId == R.id.type3) {
            return "3";
        } else if (checkedId == R.id.type4) {
            return "4";
        } else if (checkedId == R.id.type5) {
            return "5";
        } else if (checkedId == R.id.type6) {
            return "6";
        }
        return "1";
    }

    /**
     * The item text is required. A number item needs a minimum and a maximum, with the minimum not
     * above the maximum; they are stored as "min-max", the form the checklist screens split on
     * "-". Other types store an empty range. On insert the item goes last in its section.
     */
    private void saveItem() {
        String checklist = et_checklist.getText().toString().trim();
        if (checklist.isEmpty()) {
            et_checklist.setError(getString(R.string.required));
            et_checklist.requestFocus();
            return;
        }

        String dataType = buttonToType(rg_type.getCheckedRadioButtonId());
        String range = "";
        if (dataType.equals("4")) {
            String min = et_min.getText().toString().trim();
            String max = et_max.getText().toString().trim();
            if (min.isEmpty()) {
                et_min.setError(getString(R.string.required));
                et_min.requestFocus();
                return;
            }
            if (max.isEmpty()) {
                et_max.setError(getString(R.string.required));
                et_max.requestFocus();
                return;
            }
            EditText badField = min.contains("-") ? et_min : (max.contains("-") ? et_max : null);
            if (badField != null) {
                badField.setError(getString(R.string.invalid));
                badField.requestFocus();
                return;
            }
            try {
                if (Float.parseFloat(min) > Float.parseFloat(max)) {
                    et_max.setError(getString(R.string.invalid));
                    et_max.requestFocus();
                    return;
                }
            } catch (NumberFormatException e) {
                et_min.setError(getString(R.string.invalid));
                et_min.requestFocus();
                return;
            }
            range = min + "-" + max;
        }

        item.setChecklist(checklist);
        item.setData_type(dataType);
        item.setRange(range);
        item.setRequired(cb_required.isChecked() ? "1" : "0");
        item.setInstruction(et_instruction.getText().toString().trim());
        item.setInstruction_link(et_instruction_link.getText().toString().trim());
        item.setUser_email("" + userEmail);

        ChecklistDB3 db = new ChecklistDB3(this);
        if (isUpdate()) {
            // The id, form, section and sort order stay as stored.
            db.update(item);
        } else {
            List<HVI_Checklist3> sectionItems = db.getChecklist(template_id, section_id);
            int maxOrder = 0;
            for (HVI_Checklist3 existing : sectionItems)
                maxOrder = Math.max(maxOrder, existing.getSort_order());
            item.setGroup_id("" + template_id);
            item.setSubgroup_id("" + section_id);
            item.setSort_order(maxOrder + 1);
            db.insert(item);
        }
        setResult(RESULT_OK);
        finish();
    }

    private void deleteItem() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new ChecklistDB3(Item_Activity.this).delete(id);
                        Toast.makeText(Item_Activity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
