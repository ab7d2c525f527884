/*
 * Shows the library forms this account has downloaded (ChecklistDB1.getDownloadedChecklist), sorted
 * by name and without the archived ones, with a search box that drives FormAdapterLibrary's filter.
 * Tapping a row shows the form's sections and items in TreeChecklistActivity; the button browses
 * the whole library to download more. A long press offers starting an inspection with the form,
 * archiving it (its name is appended to the "^"-separated "hide" preference that ChecklistHome's
 * archive dialog edits) and, for admins, removing the download. ChecklistHome calls setListView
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
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.download.DownloadChecklist;
import com.sylanex.hvi.inspection_form.download.TreeChecklistActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentLibraryForm extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private ListView mlistView;
    private FormAdapterLibrary formAdapterLibrary;
    private List<HVI_Checklist1> mlist;
    /**
     * Message shown only when the loaded list is empty.
     */
    TextView emptyText;
    private SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checklist_fragment1, container, false);
        shared = new SharedValue(getActivity());

        emptyText = rootView.findViewById(R.id.empty);
        mlistView = rootView.findViewById(R.id.mlistView);
        mlistView.setOnItemClickListener(this);

        ExtendedFloatingActionButton myFab = rootView.findViewById(R.id.fab);
        myFab.setText(R.string.download_checklist);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every industry of the library; onActivityResult reloads the list whatever comes
                // back, so new downloads show up.
                Intent intent = new Intent(getActivity(), DownloadChecklist.class);
                intent.putExtra("source", "category");
                intent.putExtra("industry", "all");
                startActivityForResult(intent, 201);
            }
        });

        // Employees see the download button only when the checklist area is in their access list,
        // as for the custom forms.
        String admin = shared.getValue("admin", "null");
        if (admin.equalsIgnoreCase("employee")) {
            String access_area = shared.getValue("access_area", "null");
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
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // A shorter query first restores the full list.
                if (count < before) {
                    formAdapterLibrary.resetData();
                }
                formAdapterLibrary.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    /**
     * Reloads from the database on every call and installs a new adapter, then reapplies any search
     * text. Forms whose name is in the "hide" preference are left out.
     */
    public void setListView() {
        if (getActivity() == null || mlistView == null) {
            return;
        }
        String hide = new SharedValue(getActivity()).getValue("hide", "");
        List<String> hidden = hide.isEmpty() ? new ArrayList<String>() : Arrays.asList(hide.split("\\^"));

        mlist = new ArrayList<>();
        for (HVI_Checklist1 form : new ChecklistDB1(getActivity()).getDownloadedChecklist()) {
            if (!hidden.contains(form.getGroup_name())) {
                mlist.add(form);
            }
        }

        emptyText.setText(R.string.you_don_t_have_any_checklist_please_download_from_library);
        if (mlist.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);

        Collections.sort(mlist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 lhs, HVI_Checklist1 rhs) {
                return lhs.getGroup_name().compareToIgnoreCase(rhs.getGroup_name());
            }
        });

        formAdapterLibrary = new FormAdapterLibrary(getActivity(), mlist);
        mlistView.setAdapter(formAdapterLibrary);
        EditText search = rootView.findViewById(R.id.search);
        if (search.getText().length() > 0) formAdapterLibrary.getFilter().filter(search.getText().toString());

        registerForContextMenu(mlistView);
    }

    /**
     * Library forms can't be edited, so a tap only shows the form's sections and items.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HVI_Checklist1 form = formAdapterLibrary.getItem(position);
        Intent intent = new Intent(getActivity(), TreeChecklistActivity.class);
        intent.putExtra("origin", "library");
        intent.putExtra("mid", form.getmId());
        intent.putExtra("title", form.getGroup_name());
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.action));
        // The entries are told apart by their order: 0 inspect, 1 archive, 2 delete.
        menu.add(0, v.getId(), 0, R.string.start_inspection);
        menu.add(0, v.getId(), 1, R.string.archive_forms);

        String admin = new SharedValue(getActivity()).getValue("admin", "");
        if (admin.equalsIgnoreCase("admin"))
            menu.add(0, v.getId(), 2, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both form fragments of ChecklistHome register context menus, so only the menu of this
        // fragment's list is handled here.
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info.targetView.getParent() != mlistView) {
            return false;
        }
        final HVI_Checklist1 form = formAdapterLibrary.getItem(info.position);

        if (item.getOrder() == 0) {
            Intent intent = new Intent(getActivity(), NewInspectionActivity.class);
            intent.putExtra("origin", "library");
            intent.putExtra("checklist_id", form.getmId());
            startActivity(intent);
        } else if (item.getOrder() == 1) {
            SharedValue shared = new SharedValue(getActivity());
            String hide = shared.getValue("hide", "");
            if (hide.isEmpty())
                shared.setValue("hide", form.getGroup_name());
            else
                shared.setValue("hide", hide + "^" + form.getGroup_name());
            setListView();
        } else if (item.getOrder() == 2) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setTitle(getString(R.string.delete_downloaded_checklist) + form.getGroup_name());
            builder.setMessage(R.string.delete_confirm);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the download record goes; the library form itself stays available.
                    ChecklistDB_Master db = new ChecklistDB_Master(getActivity());
                    String masterId = db.getMidChecklistId(form.getmId());
                    if (masterId != null) {
                        db.delete(masterId);
                        Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        setListView();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setListView();
    }
}
