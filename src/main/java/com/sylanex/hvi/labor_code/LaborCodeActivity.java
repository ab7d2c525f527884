/*
 * Shows the stored labor codes in a searchable list and lets the user add, edit and delete them
 * through dialogs. onCreate wires the views, starts a LaborCodeDB sync, then initListView loads
 * the rows, hands them to a LaborCodeAdapter and sorts them. Tapping a row opens a popup menu: its
 * edit entry reopens addUpdateLabor in update mode, and its delete entry asks for confirmation
 * before removing the row. Each change is applied both to the adapter and to LaborCodeDB, so the
 * list is not reloaded after an edit.
 */
package com.sylanex.hvi.labor_code;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LaborCodeDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LaborCodeActivity extends BaseActivity {
    LinearLayout btn_back;
    RecyclerView recyclerView;
    TextView emptyText;
    SharedValue shared;
    LaborCodeAdapter laborCodeAdapter;
    /**
     * The list read from LaborCodeDB; the adapter holds this same object as its full list, so
     * sorting it here reorders what the adapter shows.
     */
    List<HVI_Labor> mlist;
    ExtendedFloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labor_code_list);
        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.reportListView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(LaborCodeActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        emptyText = (TextView) findViewById(R.id.empty);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag 1 means add; the position argument is ignored in that mode.
                addUpdateLabor(1, 1);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EditText searchEtx = findViewById(R.id.search);
        searchEtx.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shorter text means characters were removed, so the adapter's list is first
                // restored to the full one.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    laborCodeAdapter.resetData();
                }
                // Filtering runs off the calling thread and publishResults then swaps the
                // adapter's visible list; an empty query brings back the full list.
                laborCodeAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // syn Labor code
        LaborCodeDB db = new LaborCodeDB(this);
        // The sync is started before initListView reads the local table.
        db.laborCodeSync();
        initListView();
    }

    public void initListView() {
        LaborCodeDB dataBaseHandler = new LaborCodeDB(this);
        mlist = dataBaseHandler.getLaborCodeList();
        laborCodeAdapter = new LaborCodeAdapter(LaborCodeActivity.this, mlist);
        recyclerView.setAdapter(laborCodeAdapter);
        // The empty-state text is decided here from the loaded size; later adds and deletes toggle
        // it directly.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // Sorting after setAdapter still works because the adapter holds the same list object.
        sortByName();
        setListViewListener();

    }

    private void setListViewListener() {

        laborCodeAdapter.setClickListener(new LaborCodeAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                SharedValue sharedlogin = new SharedValue(LaborCodeActivity.this);
                String role;
                // When this value equals "employee", ignoring case, item5 is hidden below.
                role = sharedlogin.getValue("admin", "");
                PopupMenu popup = new PopupMenu(LaborCodeActivity.this, view);

                // force the menu icons to be shown
                try {
                    // The reflective call reaches a hidden method of the menu class; if it fails,
                    // the stack trace is printed and the menu still opens, only without icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.team_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);
                MenuItem item5 = menu.findItem(R.id.item5);

                // Only item1 and, unless the role is employee, item5 stay visible.
                item2.setVisible(false);
                item3.setVisible(false);
                item4.setVisible(false);
                if (role.equalsIgnoreCase("employee")) {
                    item5.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The id is read when an entry is chosen, so the delete below can use it
                        // even after the row has left the adapter.
                        final String row_id = laborCodeAdapter.getItem(position).getmId();
                        // Entries are matched by their order value from the menu resource, not by
                        // id: order 1 opens the edit dialog for this row, order 5 asks for delete
                        // confirmation, and any other entry does nothing but still counts as
                        // handled.
                        if (menuItem.getOrder() == 1) {
                            addUpdateLabor(2, position);
                        } else if (menuItem.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(LaborCodeActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row leaves the adapter first, then the database
                                            // row is deleted by the captured id.
                                            laborCodeAdapter.removeItem(position);
                                            if (laborCodeAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            LaborCodeDB database = new LaborCodeDB(LaborCodeActivity.this);
                                            database.delete(row_id);
                                            Toast.makeText(LaborCodeActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });

    }

    /**
     * Tag 1 opens an empty dialog that inserts a new code; tag 2 fills the fields from the adapter
     * row at position and saves the changes back to that row. Both modes require the code and the
     * rate to be non-blank, while the description may be empty.
     */
    private void addUpdateLabor(int tag, int position) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(LaborCodeActivity.this);
        builder.setCancelable(false);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.labor_code_entry_dialog, null);
        builder.setView(dialogView);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);

        TextInputLayout layout1, layout2;
        layout1 = (TextInputLayout) dialogView.findViewById(R.id.til1);
        layout2 = (TextInputLayout) dialogView.findViewById(R.id.til2);
        final TextInputEditText et1 = (TextInputEditText) dialogView.findViewById(R.id.et1);
        final TextInputEditText et2 = (TextInputEditText) dialogView.findViewById(R.id.et2);
        final TextInputEditText et3 = (TextInputEditText) dialogView.findViewById(R.id.et3);
        if (tag == 2) {
            dialogTitle.setText(R.string.update_labor_code);
            // The code field is locked in update mode, so an edit can change only the rate and the
            // description.
            et1.setEnabled(false);
            et1.setText(laborCodeAdapter.getItem(position).getLabor_code());
            et2.setText(laborCodeAdapter.getItem(position).getLabor_rate());
            et3.setText(laborCodeAdapter.getItem(position).getDescription());
        }
        // A null listener here, replaced after show() below, keeps the dialog open when validation
        // fails; the builder's own listener would dismiss it on every tap.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // getButton returns the button only once the dialog has been shown, so this order is
        // required.
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String laborCode, laborRate, laborDescription;
                laborCode = et1.getText().toString().trim();
                laborRate = et2.getText().toString().trim();
                laborDescription = et3.getText().toString().trim();
                // Fields are checked in order, and the first blank one gets the error and focus;
                // the description is never checked.
                if (!validation(laborCode, et1, layout1)) {
                    return;
                }
                if (!validation(laborRate, et2, layout2)) {
                    return;
                }
                SharedValue shared = new SharedValue(LaborCodeActivity.this);
                // Stored with the record as its owner email; the lookup's default here is null.
                String email = shared.getValue("userEmail", null);
                HVI_Labor component = new HVI_Labor();
                component.setMaster_email(email);
                component.setLabor_code(laborCode);
                component.setLabor_rate(laborRate);
                component.setDescription(laborDescription);
                LaborCodeDB laborCodeDB = new LaborCodeDB(LaborCodeActivity.this);
                if (tag == 1) {
                    // The new item gets the id returned by the insert and is appended at the end
                    // of the list, not in its sorted place.
                    component.setmId(laborCodeDB.insert(component));
                    laborCodeAdapter.addItem(component);
                    emptyText.setVisibility(View.GONE);
                } else {

                    // The row keeps its existing id, so the update targets the same database
                    // record; location_id is left unset on the new object in both modes.
                    component.setmId(laborCodeAdapter.getItem(position).getmId());
                    laborCodeDB.update(component);
                    laborCodeAdapter.updateItem(position, component);
                }

                alertDialog.dismiss();
                // Hides the keyboard after saving, as the Close button also does.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    //validation for input field
    private boolean validation(String type, EditText editText, TextInputLayout layout) {
        // Returns false with a required error for blank or whitespace-only input; otherwise it
        // clears any earlier error and returns true.
        if (type.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    private void sortByName() {
        Collections.sort(mlist, new Comparator<HVI_Labor>() {
            @Override
            public int compare(HVI_Labor component, HVI_Labor t1) {
                String s1 = component.getLabor_code();
                String s2 = t1.getLabor_code();
                // Comparing s2 with s1 gives descending, case-insensitive order by labor code: for
                // "a10" and "B20", "B20" comes first.
                return s2.compareToIgnoreCase(s1);
            }
        });
    }
}
