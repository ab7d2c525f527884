/*
 * Shows the user's custom checklists loaded from ChecklistDB1, sorted by group name, with a search
 * box that drives FormAdapterCustom's filter. Tapping a row opens TemplateBuilderActivity to edit
 * it, and the button opens it to create one; whenever that activity returns, the list is rebuilt.
 * A long press offers archiving, which appends the group name to the "^"-separated "hide"
 * preference, and, for admins, deletion after confirmation. ChecklistHome also calls setListView
 * after its archive list changes.
 */
package com.sylanex.hvi.inspection_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.form.TemplateBuilderActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentCustomForm extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private ListView mlistView;
    private FormAdapterCustom formAdapterCustom;
    private List<HVI_Checklist1> mlist;
    private String userEmail;
    /**
     * Message shown only when the loaded list is empty.
     */
    TextView emptyText;
    private SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checklist_fragment1, container, false);
        shared = new SharedValue(getActivity());

        userEmail = shared.getValue("userEmail", "null");
        emptyText = rootView.findViewById(R.id.empty);
        mlistView = rootView.findViewById(R.id.mlistView);
        mlistView.setOnItemClickListener(this);

        ExtendedFloatingActionButton myFab = rootView.findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent templateIntent = new Intent(getActivity(), TemplateBuilderActivity.class);
                templateIntent.putExtra("origin", "new");
                // Both launches use request code 201, and onActivityResult reloads the list
                // regardless of code or result.
                startActivityForResult(templateIntent, 201);

            }
        });

        // Only the "employee" role is restricted; other roles keep the button's layout visibility.
        String admin = shared.getValue("admin", "null");
        if (admin.equalsIgnoreCase("employee")) {
            String access_area = shared.getValue("access_area", "null");
            // access_area is a comma list matched exactly: "1,4" shows the button via "4", while
            // "1, 4" yields " 4", which does not match.
            List<String> array = Arrays.asList(access_area.split(","));
            if (array.contains("Checklist") || array.contains("4")) {
                myFab.setVisibility(View.VISIBLE);
            } else {
                myFab.setVisibility(View.GONE);
            }
        }

        setListView();

        EditText search = rootView.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (arg2 > 0 || arg1 + arg3 < cs.length()) {
                    // arg2 counts replaced characters and arg3 new ones, so any edit other than
                    // typing at the end restores the full list first.
                    formAdapterCustom.resetData();
                }
                // Filtering completes asynchronously and then swaps the adapter's shown list.
                formAdapterCustom.getFilter().filter(cs.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {


            }
        });


        return rootView;
    }


    /**
     * Reloads from the database on every call and installs a new adapter, then reapplies any search
     * text.
     */
    public void setListView() {
        mlist = new ChecklistDB1(getActivity()).getCustomChecklist();
        // Archived forms (their names in the "hide" preference) are left out of the list.
        String hide = new SharedValue(getActivity()).getValue("hide", "");
        mlist.removeIf(form -> Arrays.asList(hide.split("\\^")).contains(form.getGroup_name()));
        emptyText.setText(R.string.you_don_t_have_any_checklist_please_create_your_own_custom_checklist);
        if (mlist.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);

        // Case-insensitive order by group name, so "apple" comes before "Brake".
        Collections.sort(mlist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 lhs, HVI_Checklist1 rhs) {
                return lhs.getGroup_name().compareToIgnoreCase(rhs.getGroup_name());
            }
        });

        formAdapterCustom = new FormAdapterCustom(getActivity(), mlist);
        mlistView.setAdapter(formAdapterCustom);
        EditText search = rootView.findViewById(R.id.search);
        if (search.getText().length() > 0) formAdapterCustom.getFilter().filter(search.getText().toString());

        // Registers the list for the long-press menu handled below.
        registerForContextMenu(mlistView);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's shown list, which getItem also reads, so the tapped row
        // opens even while filtered.
        String selectedTId = formAdapterCustom.getItem(position).getmId();
        String type = formAdapterCustom.getItem(position).getGroup_name();
        String userId = formAdapterCustom.getItem(position).getUser_email();

        Intent templateIntent = new Intent(getActivity(), TemplateBuilderActivity.class);
        templateIntent.putExtra("origin", "update");
        templateIntent.putExtra("template_id", selectedTId);
        startActivityForResult(templateIntent, 201);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.action));
        // Both entries share the view's id, so the selection handler tells them apart by order: 1
        // archives and 0 deletes.
        menu.add(0, v.getId(), 1, R.string.archive_forms);

        String admin = new SharedValue(getActivity()).getValue("admin", "");
        // Delete is offered only when the stored role is "admin".
        if (admin.equalsIgnoreCase("admin"))
            menu.add(0, v.getId(), 0, R.string.delete);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        String groupName = formAdapterCustom.getItem(position).getGroup_name();
        String userId = formAdapterCustom.getItem(position).getUser_email();

        if (item.getOrder() == 0) {
            // Rows whose user email equals this fixed value get no dialog, and returning false
            // leaves the selection unhandled.
            if (userId.equalsIgnoreCase("2341980")) {
                return false;
            } else {
                final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.delete_confirm);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The row is looked up again by the saved position when OK is pressed,
                        // deleted by its id, and the list is reloaded.
                        new ChecklistDB1(getActivity()).delete(formAdapterCustom.getItem(position).getmId());
                        Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        setListView();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (item.getOrder() == 1) {
            SharedValue shared = new SharedValue(getActivity());
            String hide = shared.getValue("hide", "");
            // Names are joined with "^", so "A" then "B" gives "A^B"; ChecklistHome's archive
            // dialog splits and edits this value.
            if (hide.isEmpty())
                shared.setValue("hide", groupName);
            else
                shared.setValue("hide", hide + "^" + groupName);

            setListView();

        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the template builder, saved or cancelled, reloads the list.
        super.onActivityResult(requestCode, resultCode, data);
        setListView();
    }
}
