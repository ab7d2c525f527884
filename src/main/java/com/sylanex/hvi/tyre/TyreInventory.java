/*
 * Loads the tyre records from TyreInventoryDB, sorts them by created date and shows them through a
 * TyreAdapter that is rebuilt on every load. A search field filters the adapter as the user types,
 * and a row's action menu opens TyreAddUpdate for editing or, after confirmation, deletes the
 * record from both the adapter and the database. Returning from TyreAddUpdate, the start-up sync
 * and the manual sync icon can each end in initListView, which reloads from the database. Syncs
 * are started and then followed by a fixed two-second wait rather than a completion signal.
 */
package com.sylanex.hvi.tyre;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TyreInventoryDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen that lists tyres from the local TyreInventoryDB, newest first, with search, add, edit,
 * delete and a manual cloud sync. Add and edit open TyreAddUpdate with the extras "source"
 * ("add" or "update") and "row_id".
 */
public class TyreInventory extends BaseActivity {

    RecyclerView mListView;

    TextView emptyText;
    EditText search;
    ExtendedFloatingActionButton fab;
    LinearLayout btn_back;

    TyreAdapter tyreAdapter;
    /**
     * Rebuilt by each initListView call and sorted in place before the adapter receives it.
     */
    List<HVI_Tyre_Inventory> mlist;
    /**
     * Preferences store; only the "admin" key is read here.
     */
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tyre_inventory);

        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        mListView = findViewById(R.id.mListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLayoutManager);

        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TyreInventory.this, TyreAddUpdate.class);
                intent.putExtra("source", "add");
                // The request code is not checked on return; onActivityResult reloads the list for
                // every result.
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // For example, deleting one character from "abc" reports before 1 and count 0, so the
            // reset runs; typing one character reports before 0 and count 1 and skips it.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // A deletion resets the adapter to the full list first.
                if (count < before) {
                    tyreAdapter.resetData();
                }

                // The filter runs on every change, including when the field becomes empty.
                tyreAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                syncData();

            }
        });

        // The local list is shown right away, then reloaded once the background sync has had time
        // to run.
        initListView();

        // Runs only when the network check passes; offline, the screen keeps the local list
        // without any message.
        syncDataBackend();

    }

    /**
     * Rebuilds the adapter from the database each time and applies the text in the search box
     * again.
     */
    public void initListView() {

        // A new database helper is created for each load, and the list it returns replaces the
        // previous one.
        mlist = new TyreInventoryDB(this).getTireList();

        // Sorted before the adapter is built, so the adapter shows the sorted order.
        sortByDate();

        // A fresh adapter loses any previous filter result, which is why the search text is
        // applied again below; the click listener has to be set on it again too, as done after
        // this.
        tyreAdapter = new TyreAdapter(this, mlist);
        mListView.setAdapter(tyreAdapter);
        if (search.getText().length() > 0) {
            tyreAdapter.getFilter().filter(search.getText().toString());
        }

        // The empty text follows the size of the loaded list, not of any filter result.
        if (mlist.size() == 0) {

            emptyText.setVisibility(View.VISIBLE);

        } else {

            emptyText.setVisibility(View.GONE);

        }

        tyreAdapter.setClickListener(new TyreAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The "admin" key holds the user type; employees may edit but not delete.
                String user_type = shared.getValue("admin", "");

                // The popup is anchored to the tapped row's action view and built anew on each
                // tap.
                PopupMenu popupMenu = new PopupMenu(TyreInventory.this, view);
                try {
                    // Force icons to show in the popup menu
                    Method setForceIcons = popupMenu.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    // setOptionalIconsVisible is not public, so it is opened by reflection; if the
                    // menu class lacks it, the exception is logged and the menu shows without
                    // icons.
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.tool_action_menu, popupMenu.getMenu());
                popupMenu.show();

                Menu mMenu = popupMenu.getMenu();
                MenuItem item1 = mMenu.findItem(R.id.item1);
                MenuItem item3 = mMenu.findItem(R.id.item3);

                // The first item (return tool) has no meaning for tyres.
                item1.setVisible(false);

                // A missing "admin" value defaults to an empty string, which is not "employee", so
                // the delete item stays visible.
                if (user_type.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // The row id is looked up when an item is chosen, using the position
                        // passed when the menu was opened.
                        String row_id = tyreAdapter.getItem(position).getmId();

                        // Actions are chosen by the item's order in the menu resource: 2 edit,
                        // 3 delete.
                        if (item.getOrder() == 2) {

                            Intent intent = new Intent(TyreInventory.this, TyreAddUpdate.class);
                            intent.putExtra("source", "update");
                            // TyreAddUpdate gets the database row id rather than the list
                            // position.
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);

                        } else if (item.getOrder() == 3) {

                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TyreInventory.this);
                            builder.setTitle(R.string.alert);
                            builder.setMessage(R.string.do_you_want_to_remove);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // The row leaves the adapter before the database delete; both
                                    // happen only after the user confirms with yes.
                                    tyreAdapter.removeItem(position);
                                    new TyreInventoryDB(TyreInventory.this).delete(row_id);
                                    Toast.makeText(TyreInventory.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                    // The empty text is shown once the adapter has no rows left;
                                    // the next initListView hides it again when rows exist.
                                    if (tyreAdapter.getItemCount() == 0) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        }

                        return true;
                    }
                });

            }
        });
    }

    /**
     * Each comparison parses both dates with its own SimpleDateFormat; when either fails, the raw
     * strings are compared in reverse order, so a missing date, taken as an empty string, sorts
     * after any non-empty one.
     */
    private void sortByDate() {

        // Newest first. Dates are expected as, for example, "05-Mar-2024 02:30 PM".
        Collections.sort(mlist, new Comparator<HVI_Tyre_Inventory>() {
            @Override
            public int compare(HVI_Tyre_Inventory t1, HVI_Tyre_Inventory t2) {
                String s1 = t1.getCreated_date() == null ? "" : t1.getCreated_date();
                String s2 = t2.getCreated_date() == null ? "" : t2.getCreated_date();

                try {
                    DateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dfDate.parse(s1);
                    Date date2 = dfDate.parse(s2);

                    // The reversed order puts newer first: for 05-Mar-2024 against 04-Mar-2024 the
                    // result is negative, so the 05 entry comes first.
                    return date2.compareTo(date1);
                } catch (Exception ex) {
                    return s2.compareTo(s1);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs for every request and result code, including a cancelled edit.
        initListView();

        // The list is reloaded before the base class handles the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void syncDataBackend() {

        NetworkCheck check = new NetworkCheck(TyreInventory.this);

        if (check.isNetworkAvailable()) {

            new TyreInventoryDB(this).tyreInvSync();

            // The sync is not awaited; the list is reloaded after a fixed two seconds.
            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                // onFinish runs once after two seconds; onTick, every second, does nothing.
                public void onFinish() {

                    initListView();

                }

            }.start();
        }

    }

    private void syncData() {

        NetworkCheck check = new NetworkCheck(this);

        if (check.isNetworkAvailable()) {

            // The dialog cannot be cancelled, so the screen stays blocked until the timer
            // dismisses it.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait),
                    getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            // The sync is started after the dialog is up and is not awaited; the dialog only
            // covers the fixed two-second wait.
            new TyreInventoryDB(this).tyreInvSync();

            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // If the activity was destroyed during the two seconds, nothing is touched,
                    // since its views and dialog no longer belong to a live window.
                    if (isDestroyed()) return;

                    // The list reloads only while the dialog is still up, right after dismissing
                    // it.
                    if (ringProgressDialog.isShowing()) {

                        ringProgressDialog.dismiss();

                        initListView();
                    }

                }

            }.start();

        } else {

            // Offline, the manual sync explains the missing connection instead of doing nothing
            // silently as the start-up sync does.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }

    }

}
