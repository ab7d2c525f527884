/*
 * Lists the saved logbook entries and lets the user search them, add one, edit or delete one, and
 * pull fresh data from the server. initListView reads all entries from LogbookDB into a new
 * LogbookAdapter. It runs on create, after every return from the entry screen, and about two
 * seconds after each sync is started. A sync calls LogbookDB.logbookSync and then reloads the list
 * when a two-second CountDownTimer finishes. The manual sync also shows a blocking progress dialog
 * until then. The search box drives the adapter's filter, and a row tap opens a popup menu whose
 * choices act on the entry at the tapped adapter position.
 */
package com.sylanex.hvi.logbook;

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
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LogbookDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.util.List;

public class LogbookActivity extends BaseActivity {
    EditText search;
    LogbookAdapter logbookAdapter;
    LinearLayout btn_back;
    SharedValue shared;
    TextView emptyText;
    ExtendedFloatingActionButton fab;
    RecyclerView recyclerView;
    /**
     * Full list as read from the database. The adapter is built on this same List object and keeps
     * it as its unfiltered list.
     */
    List<HVI_Logbook> mlist;
    /**
     * The manual sync's dialog and timer are kept in fields so that onDestroy can dismiss and
     * cancel them.
     */
    private ProgressDialog syncDialog;
    private CountDownTimer syncTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_list);

        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.oListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "new" source tells the entry screen to create an entry. Request code 201 is
                // not checked on return, because onActivityResult reloads the list for any result.
                Intent intent1 = new Intent(LogbookActivity.this, Logbook_Entry.class);
                intent1.putExtra("source", "new");
                startActivityForResult(intent1, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When characters are deleted, count is less than before, and the full list is
                // restored before filtering again.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    logbookAdapter.resetData();
                }
                // resetData only swaps the adapter back to the full list. The rows change when the
                // filter publishes its result for the current text, which is searched against the
                // full list.
                logbookAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                syncData();
            }
        });
        initListView();
        // Runs on every onCreate, and only when a network is available.
        syncDataBackend();
    }

    public void initListView() {
        // A new adapter is built here, which throws away any active search filter and its saved
        // full list. Any search text in the box is applied again to the new adapter below.
        mlist = new LogbookDB(this).getLogbookList();
        logbookAdapter = new LogbookAdapter(this, mlist);
        recyclerView.setAdapter(logbookAdapter);

        // Shows the empty message only when the database returned no entries. It does not reflect
        // a search that matches nothing.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        setListViewListener();
        if (search.getText().length() > 0) {
            logbookAdapter.getFilter().filter(search.getText().toString());
        }
    }


    private void setListViewListener() {
        logbookAdapter.setClickListener(new LogbookAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The role is read again on each tap. The value "employee" hides the delete item
                // below.
                SharedValue shared = new SharedValue(LogbookActivity.this);
                final String admin = shared.getValue("admin","");

                final PopupMenu popup = new PopupMenu(LogbookActivity.this, view);
                // PopupMenu hides item icons by default. This calls the menu's hidden
                // setOptionalIconsVisible through reflection. If that fails, the stack trace is
                // printed and the menu still shows, without icons.
                try {
                    // Force the menu to show its icons
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.team_action_menu, popup.getMenu());
                popup.show();

                final Menu menu = popup.getMenu();

                menu.findItem(R.id.item1);
                final MenuItem item2 = menu.findItem(R.id.item2);
                final MenuItem item3 = menu.findItem(R.id.item3);
                final MenuItem item4 = menu.findItem(R.id.item4);
                final MenuItem item5 = menu.findItem(R.id.item5);
                // Items 2 to 4 are always hidden. Of the five looked up, an employee is left with
                // only item1, and other roles also keep item5.
                item2.setVisible(false);
                item3.setVisible(false);
                item4.setVisible(false);

                if (admin.equalsIgnoreCase("employee")) {
                    item5.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The position is the one captured when the row was tapped. The entry is
                        // looked up in the adapter's current list, filtered or not, when a menu
                        // item is chosen.
                        final HVI_Logbook item = logbookAdapter.getItem(position);
                        final String row_id = item.getmId();

                        // The action is chosen by the item's order value from the menu resource,
                        // not by its id. Order 1 opens the entry for editing, and order 5 asks to
                        // delete it.
                        if (menuItem.getOrder() == 1) {
                            Intent intent1 = new Intent(LogbookActivity.this, Logbook_Entry.class);
                            intent1.putExtra("row_id", row_id);
                            intent1.putExtra("source", "update");
                            startActivityForResult(intent1, 201);
                        }
                        else if(menuItem.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(LogbookActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    // Set up the buttons
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row leaves the adapter first so the list updates
                                            // at once. The database row is then deleted by its id.
                                            logbookAdapter.removeItem(position);
                                            if (logbookAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            new LogbookDB(LogbookActivity.this).delete(row_id);
                                            Toast.makeText(LogbookActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        // No action is needed, because choosing a dialog button
                                        // closes the dialog.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the list for any request or result code, so returning from the entry screen
        // without saving also reloads from the database.
        initListView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from dismissing the dialog and reloading the list
        // after the activity is gone. Dismissing the dialog avoids leaking its window along with
        // the destroyed activity.
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Checks one required text field. For val "  ", trim gives "", so the layout shows the
     * required error, the field takes focus and false is returned. Any other text clears the error
     * and returns true.
     */
    private boolean validation(String val, EditText edt, TextInputLayout txl) {
        if (val.trim().isEmpty()) {
            txl.setError(getString(R.string.required));
            edt.requestFocus();
            return false;
        } else {
            txl.setErrorEnabled(false);
        }
        return true;
    }

    private void syncDataBackend() {
        NetworkCheck oCheckNet = new NetworkCheck(this);
        Boolean status = oCheckNet.isNetworkAvailable();
        if (status) {
            new LogbookDB(LogbookActivity.this).logbookSync();
            // The timer runs for 2000 ms and ticks every 1000 ms. onTick does nothing, so the
            // reload happens about two seconds after logbookSync is called.
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // This timer is not stored in a field, so onDestroy cannot cancel it. The
                    // check stops it from rebuilding the list of a destroyed activity.
                    if (isDestroyed()) return;
                    initListView();
                }
            }.start();
        }
    }

    private void syncData() {
        NetworkCheck oCheckNet = new NetworkCheck(this);
        Boolean status = oCheckNet.isNetworkAvailable();
        if (status) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // The dialog cannot be cancelled, so only the timer or onDestroy closes it.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            syncDialog = ringProgressDialog;
            new LogbookDB(LogbookActivity.this).logbookSync();
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The list is reloaded only while the dialog is still open. If something else
                    // has already dismissed it, the reload is skipped.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView();
                    }
                }
            }.start();
        } else {
            // Without a network nothing is synced. The user only sees an alert, which the OK
            // button closes.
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
