/*
 * Shows the tool inventory from the local database as a searchable list, newest first, with popup
 * actions to edit or delete a row and buttons to add a tool or sync. initListView is the one place
 * the list is rebuilt: it reloads from ToolsDB, makes a new adapter, sorts, reapplies the search
 * text and wires the row menu. It runs on create, after every return from the add or edit screen,
 * and two seconds after either sync path starts toolsSync. The ToolAdapter field is replaced on
 * each rebuild, so the search watcher and menu handlers act on whichever adapter is current when
 * they fire.
 */
package com.sylanex.hvi.tools.inventory;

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
import com.sylanex.hvi.database.ToolsDB;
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

public class ToolsList extends BaseActivity {

    RecyclerView mListView;

    TextView emptyText;
    TextView title;
    EditText search;
    ExtendedFloatingActionButton fab;
    LinearLayout btn_back;

    ToolAdapter ToolAdapter;
    /**
     * Loaded fresh by each initListView and handed to the adapter; sortByDate reorders this same
     * list object in place.
     */
    List<HVI_Tools> mlist;
    SharedValue shared;
    /**
     * Set by syncData so that onDestroy can dismiss a dialog that is still showing when the
     * activity goes away.
     */
    private ProgressDialog syncProgressDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_list);

        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        title = findViewById(R.id.title);
        title.setText(R.string.tools_inventory);

        mListView = findViewById(R.id.mListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLayoutManager);

        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);
        fab.setText(R.string.add_tool);
        fab.setIcon(getResources().getDrawable(R.drawable.add));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ToolsList.this, AddUpdateTools.class);
                intent.putExtra("source", "add");
                // Request code 201 is not checked anywhere; onActivityResult reloads the list for
                // any code.
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // The filter runs on every keystroke with the whole current text, not just the changed
        // characters.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // A deletion is detected by fewer characters arriving than were replaced; the
                // adapter is reset first.
                if (count < before) {
                    ToolAdapter.resetData();
                }

                ToolAdapter.getFilter().filter(charSequence.toString());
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

        // The list is filled from local data first; syncDataBackend may then rebuild it once its
        // timer ends.
        initListView(1);

        syncDataBackend();

    }

    /**
     * Rebuilds the adapter from the database each time and applies the text in the search box
     * again. The mode argument is not used.
     */
    public void initListView(int mode) {

        mlist = new ToolsDB(this).getToolsList();

        ToolAdapter = new ToolAdapter(this, mlist);
        mListView.setAdapter(ToolAdapter);

        // The empty-state text reflects the database result, not what the search filter later
        // leaves visible.
        if (mlist.size() == 0) {

            emptyText.setVisibility(View.VISIBLE);

        } else {

            emptyText.setVisibility(View.GONE);

        }

        // The search text is reapplied after sorting so that a rebuild during a search still shows
        // only matching rows.
        sortByDate();
        if (search.getText().length() > 0) {
            ToolAdapter.getFilter().filter(search.getText().toString());
        }

        // The listener has to be set again on each rebuild, since the previous adapter and its
        // listener are dropped.
        ToolAdapter.setClickListener(new ToolAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                SharedValue shared_value = new SharedValue(ToolsList.this);
                // With an empty default, a missing "admin" value is treated like any non-employee,
                // so item3 stays visible.
                String user_type = shared_value.getValue("admin", "");

                PopupMenu popupMenu = new PopupMenu(ToolsList.this, view);
                // Any failure of this reflective call is caught and printed, and the menu still
                // shows, only without icons.
                try {
                    // Force icons to show in the popup menu
                    Method setForceIcons = popupMenu.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.tool_action_menu, popupMenu.getMenu());
                popupMenu.show();

                Menu mMenu = popupMenu.getMenu();
                MenuItem item1 = mMenu.findItem(R.id.item1);
                MenuItem item2 = mMenu.findItem(R.id.item2);
                MenuItem item3 = mMenu.findItem(R.id.item3);

                // item1 is hidden for every user; item3 is also hidden when the stored user type
                // is employee, ignoring case.
                item1.setVisible(false);

                if (user_type.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // The id is read when a menu item is chosen, using the position captured
                        // when the row was clicked.
                        String row_id = ToolAdapter.getItem(position).getmId();

                        // Items are told apart by their order value from the menu resource, not by
                        // id: order 2 opens the edit screen with the row id, order 3 asks before
                        // deleting.
                        if (item.getOrder() == 2) {

                            Intent intent = new Intent(ToolsList.this, AddUpdateTools.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            // Request code 209 is not checked; onActivityResult reloads for any
                            // code.
                            startActivityForResult(intent, 209);

                        } else if (item.getOrder() == 3) {

                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ToolsList.this);
                            builder.setTitle(R.string.alert);
                            builder.setMessage(R.string.do_you_want_to_remove);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // The row leaves the adapter before the database delete; the
                                    // empty-state text shows once the last row is gone.
                                    ToolAdapter.removeItem(position);
                                    if (ToolAdapter.getItemCount() == 0) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    }
                                    new ToolsDB(ToolsList.this).delete(row_id);
                                    Toast.makeText(ToolsList.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        }

                        // Returning true marks every item click as handled, including orders other
                        // than 2 and 3.
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Sorts mlist newest first by created date, parsed with the pattern "dd-MMM-yyyy hh:mm a" in
     * English, so month abbreviations and the AM/PM marker parse whatever the device locale is. If
     * either date fails to parse, it falls back to comparing the raw strings in reverse, which
     * orders by the leading day digits first: a value starting "10-" sorts before one starting
     * "09-" whatever their months.
     */
    private void sortByDate() {

        Collections.sort(mlist, new Comparator<HVI_Tools>() {
            @Override
            public int compare(HVI_Tools t1, HVI_Tools t2) {
                String s1 = t1.getCreated_date();
                String s2 = t2.getCreated_date();

                try {
                    DateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dfDate.parse(s1);
                    Date date2 = dfDate.parse(s2);

                    // The swapped arguments give descending order, so the later date gets the
                    // lower index.
                    return date2.compareTo(date1);
                } catch (Exception ex) {
                    return s2.compareTo(s1);
                }
            }
        });

    }

    /**
     * Reloads on every return, whatever the request or result code, so a cancelled add or edit
     * still rebuilds the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        initListView(1);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a sync dialog from outliving its window if the activity is
        // destroyed during the two-second wait.
        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
            syncProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Background sync started from onCreate: no dialog, and nothing at all happens when offline.
     * After a fixed two-second timer, not a signal from toolsSync, the list is rebuilt to pick up
     * whatever the database holds by then.
     */
    private void syncDataBackend() {

        NetworkCheck check = new NetworkCheck(ToolsList.this);

        if (check.isNetworkAvailable()) {

            new ToolsDB(this).toolsSync();

            // 2000 ms in total with 1000 ms ticks; onTick does nothing and only onFinish matters.
            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {

                    initListView(1);

                }

            }.start();
        }

    }

    /**
     * Manual sync from the sync icon. When online it shows a progress dialog, starts toolsSync
     * and, two seconds later, closes the dialog and rebuilds the list; when offline it only shows
     * a no-connection alert.
     */
    private void syncData() {

        NetworkCheck check = new NetworkCheck(this);

        if (check.isNetworkAvailable()) {

            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait),
                    getString(R.string.cloudsync), true);
            // Not cancelable, so the back key cannot close it; only onFinish or onDestroy
            // dismisses it.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            syncProgressDialog = ringProgressDialog;

            new ToolsDB(this).toolsSync();

            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // The timer can outlive the activity; returning here avoids touching the views
                    // and dialog of a destroyed activity.
                    if (isDestroyed()) return;

                    // The reload depends on the dialog still showing, so if onDestroy has already
                    // dismissed it, the list is not rebuilt.
                    if (ringProgressDialog.isShowing()) {

                        ringProgressDialog.dismiss();

                        initListView(1);
                    }

                }

            }.start();

        } else {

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
