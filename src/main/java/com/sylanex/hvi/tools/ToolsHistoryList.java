/*
 * Runs the tool history screen: it loads records from the local ToolsHistoryDB, sorts them newest
 * first, shows them through ToolsHistoryAdapter and keeps the search query applied. Every reload
 * goes through initListView, which builds a fresh adapter, so a return from Check_in_Check_out or
 * a finished sync starts again from the database. Row menus open that screen to return or update a
 * record, or delete it from adapter and database after confirmation. Syncing calls
 * toolsHistorySync and reloads after a fixed two-second timer, at start-up when online or from the
 * sync button behind a progress dialog.
 */
package com.sylanex.hvi.tools;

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
import com.sylanex.hvi.database.ToolsHistoryDB;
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

public class ToolsHistoryList extends BaseActivity {
    LinearLayout btn_back;
    TextView emptyText;
    RecyclerView mListView;
    EditText search;
    ExtendedFloatingActionButton fab;
    SharedValue shared;
    ToolsHistoryAdapter toolsHistoryAdapter;
    /**
     * The same list object the current adapter was built with, so sorting it in place reorders
     * what the adapter shows.
     */
    List<HVI_Tools_History> mlist;
    /**
     * Held so onDestroy can dismiss the sync dialog and cancel its timer.
     */
    private ProgressDialog progress_dialog;
    private CountDownTimer syncTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_list);
        shared = new SharedValue(ToolsHistoryList.this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        mListView = findViewById(R.id.mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ToolsHistoryList.this);
        mListView.setLayoutManager(layoutManager);
        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the check-out flow with request code 201; onActivityResult reloads the
                // list for any code.
                Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                intent.putExtra("source", "check_out");
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //search action
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any removed or replaced characters mean the narrowed list must be
                // reset before filtering or the new query would only search old matches.
                if (before > 0) {
                    // We're deleting char so we need to reset the adapter data
                    toolsHistoryAdapter.resetData();
                }
                // Runs on every edit, so each keystroke starts a new filter pass over the full
                // list held in the adapter.
                toolsHistoryAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Sync Data to Backend
        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });

        // Loads local rows first so the list shows before the start-up sync, whose timer reloads
        // it again.
        initListView(1);
        syncDataBackend();
    }

    /**
     * Reloads from the database and builds a new adapter each time, then applies the search text
     * again; pos is not used.
     */
    public void initListView(int pos) {
        //Get Tools history List
        mlist = new ToolsHistoryDB(ToolsHistoryList.this).getToolsHistoryList();
        // A new adapter each call replaces the old one along with its filter state, which is why
        // the search text is applied again below.
        toolsHistoryAdapter = new ToolsHistoryAdapter(ToolsHistoryList.this, mlist);
        mListView.setAdapter(toolsHistoryAdapter);

        // The empty label follows the full loaded list, not a filtered result, so a search with no
        // matches leaves it hidden.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
        else {
            emptyText.setVisibility(View.GONE);
        }
        //sort by date desc
        sortByDate();
        // Reapplies the current query so a reload keeps the view narrowed to what the search box
        // shows.
        if (search.getText().length() > 0) {
            toolsHistoryAdapter.getFilter().filter(search.getText().toString());
        }
        //Row action click
        toolsHistoryAdapter.setClickListener(new ToolsHistoryAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                //Check role
                final String role = new SharedValue(ToolsHistoryList.this).getValue("admin", "");

                PopupMenu menu = new PopupMenu(ToolsHistoryList.this, view);
                try {
                    // Reflectively calls the menu's non-public setOptionalIconsVisible so item
                    // icons appear; if the lookup or call fails, the trace is printed and the menu
                    // still shows, just without icons.
                    Method method = menu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(menu.getMenu(), true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                menu.getMenuInflater().inflate(R.menu.tool_action_menu, menu.getMenu());
                menu.show();

                Menu menuNav = menu.getMenu();
                MenuItem vieitem = menuNav.findItem(R.id.item1);
                MenuItem edititem = menuNav.findItem(R.id.item2);
                MenuItem deleteitem = menuNav.findItem(R.id.item3);

                // Employees get the menu without the delete entry; any other role, including the
                // empty default, sees all three.
                if (role.equalsIgnoreCase("employee")) {
                     deleteitem.setVisible(false);
                }

                // perform listener action according to menu items
                menu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(
                                    MenuItem menuItem) {
                                // position was captured when the row's icon was clicked, so the id
                                // comes from the record at that shown-list index when the menu
                                // item is picked.
                                String id = toolsHistoryAdapter.getItem(position).getmId();
                                // Items are told apart by their order value from the menu
                                // resource: 1 opens a return and 2 an update, both with request
                                // code 209, and 3 asks before deleting.
                                if (menuItem.getOrder() == 1) {
                                    Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                                    intent.putExtra("source", "return");
                                    intent.putExtra("row_id", id);
                                    startActivityForResult(intent, 209);
                                }
                                else if (menuItem.getOrder() == 2) {
                                    Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                                    intent.putExtra("source", "update");
                                    intent.putExtra("row_id", id);
                                    startActivityForResult(intent, 209);
                                }
                                else if (menuItem.getOrder() == 3) {
                                    new MaterialAlertDialogBuilder(ToolsHistoryList.this)
                                            .setTitle(R.string.alert)
                                            .setMessage(R.string.do_you_want_to_remove)
                                            .setIcon(R.drawable.ic_failed_alert)
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removes the row from the adapter first so the view
                                                    // updates at once, then shows the empty label if
                                                    // none remain; the database delete uses the id read
                                                    // before removal.
                                                    toolsHistoryAdapter.removeItem(position);
                                                    if (toolsHistoryAdapter.getItemCount() == 0) {
                                                        emptyText.setVisibility(View.VISIBLE);
                                                    }
                                                    new ToolsHistoryDB(ToolsHistoryList.this).delete(id);
                                                    Toast.makeText(ToolsHistoryList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }
                                // Returning true marks the menu click as handled.
                                return true;
                            }
                        });
            }
        });
    }

    /**
     * Orders mlist in place, newest created_date first, through the stable sort Collections.sort
     * provides.
     */
    private void sortByDate() {
        Collections.sort(mlist,
            new Comparator<HVI_Tools_History>() {
                public int compare(final HVI_Tools_History object1, final HVI_Tools_History object2) {
                    SimpleDateFormat sdf;
                    String result1 = object1.getCreated_date();
                    String result2 = object2.getCreated_date();
                    // A formatter is made per comparison; the English locale keeps month
                    // abbreviations parseable whatever the device language.
                    sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = null;
                    Date date2 = null;
                    try {
                        // Any exception from parsing is swallowed and leaves the date null, which
                        // the fallbacks below order.
                        date1 = sdf.parse(result1);
                    } catch (Exception e) {
                    }
                    try {
                        date2 = sdf.parse(result2);
                    } catch (Exception e) {
                    }
                    if (date1 != null && date2 != null) {
                        // Reversed arguments give descending order: a row created later compares
                        // as smaller and sorts above an earlier one.
                        return date2.compareTo(date1);
                    }
                    // Parsed dates come before unparsed ones; unparsed raw strings are compared
                    // in reverse, and a missing created_date goes last.
                    if (date1 != null) {
                        return -1;
                    }
                    if (date2 != null) {
                        return 1;
                    }
                    if (result1 == null || result2 == null) {
                        // A null result1 ranks after a non-null result2, a null result2 ranks
                        // after a non-null result1, and two nulls compare equal.
                        return result1 == null ? (result2 == null ? 0 : 1) : -1;
                    }
                    return result2.compareTo(result1);
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads before calling super on every result, whatever the request code or result code,
        // so a cancelled check-in or check-out screen also refreshes.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // Stops the sync button's timer so its onFinish cannot dismiss the dialog or reload after
        // the activity ends, then dismisses a dialog still showing so its window is not left
        // attached.
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    //Tool History Sync Automatically
    private void syncDataBackend() {
        // Start-up sync runs only with a network; offline it does nothing and shows no message,
        // unlike the sync button.
        NetworkCheck networkCheck = new NetworkCheck(ToolsHistoryList.this);
        if (networkCheck.isNetworkAvailable()) {
            new ToolsHistoryDB(ToolsHistoryList.this).toolsHistorySync();
            //DELAY
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    initListView(1);
                }
            }.start();
        }
    }

    //Sync Button
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(ToolsHistoryList.this);
        if (networkCheck.isNetworkAvailable()) {
            // The dialog is not cancelable, so the user waits out the timer; storing it lets
            // onDestroy dismiss it.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(ToolsHistoryList.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            progress_dialog = ringProgressDialog;
            new ToolsHistoryDB(ToolsHistoryList.this).toolsHistorySync();
            //DELAY
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // Reloads only while the dialog is still up, so a dialog already dismissed by
                    // onDestroy means no reload.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            }.start();
        }
        else {
            // Offline, an alert explains there is no connection and no sync is attempted.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ToolsHistoryList.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
