/*
 * A step fragment for the stepstone stepper that lists the sections and items of the template
 * whose id is TemplateStep1.template_id. initListDataQuick loads sections from ChecklistDB2 and
 * items from ChecklistDB3, sorts them, and installs a new TreeAdapter. It runs when the view is
 * created, after a section is saved, after any activity result and from refreshAdapter. The
 * add-section button opens a name dialog that inserts a section, and a "library" origin in the
 * host intent hides that button; verifyStep finishes the host activity.
 */
package com.sylanex.hvi.inspection_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.form.TemplateStep1;
import com.sylanex.hvi.inspection.new_inspection.Step1;
import com.sylanex.hvi.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TreeChecklist extends Fragment implements Step {
    /**
     * A new instance replaces this one on every reload.
     */
    TreeAdapter expandableListViewAdapter;
    private ExpandableListView expandableListView;
    View rootView;
    /**
     * Read from SharedValue when the view is created and stamped on new sections by save.
     */
    String userEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tree_list_main, container, false);
        SharedValue shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        expandableListView = rootView.findViewById(R.id.expandableListView);
        initListDataQuick();

        MaterialButton addSection = rootView.findViewById(R.id.fab);
        addSection.setText(getString(R.string.add_section));
        addSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addNewSection();
            }
        });

        String source = getActivity().getIntent().getStringExtra("origin");

        if (source != null && source.equals("library"))
            addSection.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Rebuilds the whole tree from the database on every call and sets a new adapter on the list.
     */
    private void initListDataQuick() {
        List<HVI_Checklist3> childItem;
        List<HVI_Checklist2> listDataGroup = new ArrayList<>();
        HashMap<HVI_Checklist2, List<HVI_Checklist3>> listDataChild = new HashMap<>();

        // i is the index of the group just added. The map is keyed by those same group objects, so
        // sorting listDataGroup by name later keeps every lookup valid.
        int i = 0;
        List<HVI_Checklist2> childList = new ChecklistDB2(getActivity()).getSubGroup(TemplateStep1.template_id);
        for (HVI_Checklist2 listItem2 : childList) {
            listDataGroup.add(listItem2);

            // Each section's items are queried separately, by template id and section id.
            childItem = new ChecklistDB3(getActivity()).getChecklist(TemplateStep1.template_id, listItem2.getmId());
            // Empty sections get a placeholder row so the add button is still shown
            if (childItem.size() == 0)
                childItem.add(new HVI_Checklist3("sample", getString(R.string.click_on_button_to_add_item), TemplateStep1.template_id, listItem2.getmId(), listItem2.getUser_email()));


            // Items are ordered by ascending sort order; for example, orders 3, 1, 2 become 1, 2,
            // 3.
            Collections.sort(childItem, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 o1, HVI_Checklist3 o2) {
                    return o1.getSort_order() - o2.getSort_order();
                }
            });

            listDataChild.put(listDataGroup.get(i), childItem);
            ++i;


        }
        // Sections are ordered by name with case ignored; for example, "brakes" and "Axle" become
        // "Axle", "brakes".
        Collections.sort(listDataGroup, new Comparator<HVI_Checklist2>() {
            @Override
            public int compare(HVI_Checklist2 o1, HVI_Checklist2 o2) {
                return o1.getSub_group().compareToIgnoreCase(o2.getSub_group());
            }
        });

        String source = getActivity().getIntent().getStringExtra("origin");
        // Step1.INSPECTION_ID and the intent's origin are passed straight through to the adapter.
        expandableListViewAdapter = new TreeAdapter(getActivity(), listDataGroup, listDataChild, Step1.INSPECTION_ID, source);
        expandableListView.setAdapter(expandableListViewAdapter);
    }

    private void addNewSection() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.section_name);

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        builder.setView(input);

        // This empty handler only makes the dialog create a positive button; the real listener is
        // attached after show().
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the keyboard for the activity window when the dialog is cancelled.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();


        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        // This must come before getButton below, because getButton returns null until the dialog
        // has been shown.
        dialog.show();

        // Replaces the default handler so the dialog stays open when the name is empty
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A trimmed name such as "  Tyres " is saved as "Tyres". The keyboard is hidden
                // for the window in both outcomes.
                String secName = input.getText().toString().trim();
                if (!secName.trim().isEmpty()) {

                    save(secName);
                    dialog.dismiss();
                } else {
                    input.requestFocus();
                    input.setError(getString(R.string.required));
                }
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

    }


    /**
     * Reloads all data from the database and installs a new adapter.
     */
    public void refreshAdapter(int position) {
        initListDataQuick();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result, whatever its request code or result code.
        super.onActivityResult(requestCode, resultCode, data);

        initListDataQuick();
    }

    /**
     * Inserts the section under the current template, then reloads so it appears in its sorted
     * place. Because of the "" + concatenation, a null userEmail is stored as the text "null".
     */
    protected void save(String value) {

        HVI_Checklist2 item = new HVI_Checklist2();
        item.setUser_email("" + userEmail);
        item.setGroup_id("" + TemplateStep1.template_id);
        item.setSub_group("" + value);
        new ChecklistDB2(getActivity()).insert(item);
        initListDataQuick();

    }


    @Override
    public void onError(VerificationError error) {

    }

    /**
     * Finishes the host activity and always returns true, so verifyStep always returns null and
     * the stepper treats the step as valid.
     */
    public boolean validation() {
        getActivity().finish();

        return true;
    }


    @Override
    public void onSelected() {

    }

    @Override
    public VerificationError verifyStep() {
        VerificationError error = new VerificationError("");
        if (!validation())
            return error;
        return null;
    }
}
