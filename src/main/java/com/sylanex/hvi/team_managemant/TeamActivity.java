/*
 * Lists team members read from TeamDB in a RecyclerView through TeamAdapter, with a search box
 * that filters as the user types. The "select" intent extra picks the mode: a tap either returns
 * the member's name, email and notification email to the caller, or opens a popup menu to edit,
 * share credentials, show the password, block or remove. Adding and editing happen in
 * AddTeamMember under request code 201. Every returned result rebuilds the list through
 * initListView, which reloads from the database, re-sorts, reattaches the tap handler and
 * reapplies the current search.
 */
package com.sylanex.hvi.team_managemant;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamActivity extends BaseActivity {
    LinearLayout btn_back;
    RecyclerView recyclerView;
    TextView emptyText;
    EditText search;
    ExtendedFloatingActionButton fab;
    /**
     * Read fresh from TeamDB on each initListView call. The adapter keeps this same list object,
     * so sorting it in place also reorders the adapter's rows.
     */
    List<HVI_AccessControl> mlist;
    TeamAdapter teamAdapter;
    SharedValue shared;
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list);
        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.reportListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);
        // Opens AddTeamMember in insert mode; when it returns, onActivityResult reloads the list
        // so the new member appears.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeamActivity.this, AddTeamMember.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201);
            }
        });

        // Only in select mode and only for the employee role does the add button depend on the
        // stored access_area. The comma-split entries must include "Team" or "10", so "3,10" shows
        // the button and "3,4" hides it. A missing value falls back to "null", which matches
        // neither and hides it. Other roles, and list mode, keep the layout's visibility.
        String selectionType = getIntent().getStringExtra("select");
        if(selectionType!=null && selectionType.equals("select")) {
            SharedValue shared = new SharedValue(this);
            String role = shared.getValue("admin", "null");
            if (role.equalsIgnoreCase("employee")) {
                String access_area = shared.getValue("access_area", "null");
                String access_arr[] = access_area.split(",");
                List<String> access_list = Arrays.asList(access_arr);
                if (access_list.contains("Team") || access_list.contains("10")) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }
        }
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A deletion gives count < before; removing one character gives before 1, count 0.
                // resetData points the adapter back at the full list at once, and the filter call
                // below then narrows it asynchronously to the matches for the shorter text.
                if (count < before) {
                    teamAdapter.resetData();
                }

                teamAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        progressStuff();
        initListView(1);
    }

    /**
     * Builds a new adapter over a newly read list on each call, so nothing tied to the old adapter
     * carries over. The tap handler is therefore set again and the search text reapplied here
     * rather than once in onCreate. The empty message is decided from the unfiltered size, before
     * any search is applied.
     */
    public void initListView(int start) {
        TeamDB db = new TeamDB(this);
        mlist = db.getTeamList();
        String selectionType = getIntent().getStringExtra("select");
        if (selectionType !=null && selectionType.equals("select")) {
            teamAdapter = new TeamAdapter(TeamActivity.this, mlist, "select");
        } else {
            teamAdapter = new TeamAdapter(TeamActivity.this, mlist, "team");
        }
        recyclerView.setAdapter(teamAdapter);

        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);

        }
        sortByName();
        setListViewListener();

        // Keeps the list filtered by whatever is still typed when the user returns from
        // AddTeamMember.
        if (search.getText().length() > 0) {
            teamAdapter.getFilter().filter(search.getText().toString());
        }
    }

    private void setListViewListener() {
        // The position comes from the row's getAdapterPosition, and getItem reads the adapter's
        // currently shown list. It therefore indexes the filtered rows, not mlist.
        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            public void onClick(View view, final int position) {
                String selectionType = getIntent().getStringExtra("select");
                if(selectionType!=null && selectionType.equals("select")){
                    String user_name = teamAdapter.getItem(position).getName();
                    String user_email = teamAdapter.getItem(position).getEmailid();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("name", user_name);
                    resultIntent.putExtra("email", user_email);
                    resultIntent.putExtra("notify_email", teamAdapter.getItem(position).getNotification_email());
                    // Result code 302 with the extras name, email and notify_email tells the
                    // caller which member was picked.
                    setResult(302, resultIntent);
                    finish();

                } else {

                    SharedValue sharedValue = new SharedValue(TeamActivity.this);
                    String role = sharedValue.getValue("admin", "");
                    PopupMenu popup = new PopupMenu(TeamActivity.this, view);
                    // Show the icons of the popup menu items
                    try {
                        // setOptionalIconsVisible is not public, so it is looked up by reflection
                        // on the menu's runtime class. If that fails, the stack trace is printed
                        // and the menu shows without icons.
                        Method setOptionalIcons = popup.getMenu().getClass()
                                .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                        setOptionalIcons.setAccessible(true);
                        setOptionalIcons.invoke(popup.getMenu(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    popup.getMenuInflater().inflate(R.menu.team_action_menu, popup.getMenu());
                    popup.show();
                    Menu popupMenu = popup.getMenu();
                    MenuItem item1 = popupMenu.findItem(R.id.item1);
                    MenuItem item2 = popupMenu.findItem(R.id.item2);
                    MenuItem item3 = popupMenu.findItem(R.id.item3);
                    MenuItem item4 = popupMenu.findItem(R.id.item4);
                    MenuItem item5 = popupMenu.findItem(R.id.item5);
                    // The role comes from the "admin" preference with an empty default; only an
                    // employee role hides item5.
                    if (role.equalsIgnoreCase("employee")) {
                        item5.setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            // Actions are chosen by each item's order in the menu resource, not by
                            // its id: 1 edits, 2 shares credentials, 3 shows the password, 4
                            // blocks and 5 removes. Changing the order values in the menu resource
                            // changes which action runs.
                            String row_id = teamAdapter.getItem(position).getmId();

                            if (item.getOrder() == 1) {
                                Intent intent = new Intent(TeamActivity.this, AddTeamMember.class);
                                intent.putExtra("source", "update");
                                intent.putExtra("row_id", row_id);
                                startActivityForResult(intent, 201);
                            } else if (item.getOrder() == 2) {
                                String name = teamAdapter.getItem(position).getName();
                                String email = teamAdapter.getItem(position).getEmailid();
                                String password = teamAdapter.getItem(position).getPassword();
                                String subject = getString(R.string.credentials_of_hvi);
                                // The message joins localized labels with the member's name, email
                                // and password plus the store and portal links. The chooser lets
                                // the user pick any app that accepts plain text.
                                String body = getString(R.string.dear) + " " + name + ", \n\n" + getString(R.string.below_is_your_credential)+" \n" +
                                        getString(R.string.user_id)+" : "+ email + " \n" +getString(R.string.password) +" : " + password + " \n\n\n" + getString(R.string.android_app_link)+" : https://play.google.com/store/apps/details?id=com.sylanex.hvi \n\n"+
                                        getString(R.string.ios_app_link)+" : https://apps.apple.com/us/app/example-app/id0000000000 \n\n"+
                                        getString(R.string.web_portal_link)+" : https://portal.example/portal/employee.html" ;
                                String title = getString(R.string.share_credential_with_team);
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                                startActivity(Intent.createChooser(sharingIntent, title));
                            } else if (item.getOrder() == 3) {
                                String password = teamAdapter.getItem(position).getPassword();
                                new MaterialAlertDialogBuilder(TeamActivity.this)
                                        .setTitle(R.string.password)
                                        .setMessage(password)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                            } else if (item.getOrder() == 4) {
                                new MaterialAlertDialogBuilder(TeamActivity.this)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.do_you_want_to_block)
                                        .setIcon(R.drawable.ic_block)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // The record is re-read from the database by row id
                                                // rather than taken from the adapter. It is marked
                                                // blocked and saved, then placed into the shown list
                                                // at the tapped position so that row redraws.
                                                TeamDB db = new TeamDB(TeamActivity.this);
                                                HVI_AccessControl access = db.getTeamModelByRowID(row_id);
                                                access.setUser_block("Yes");
                                                db.update(access);
                                                teamAdapter.updateItem(position, access);
                                                Toast.makeText(TeamActivity.this, R.string.save, Toast.LENGTH_SHORT).show();

                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();

                            } else if (item.getOrder() == 5) {
                                new MaterialAlertDialogBuilder(TeamActivity.this)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.do_you_want_to_remove)
                                        .setIcon(R.drawable.ic_failed_alert)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The row is removed from the adapter first, which
                                                // also drops it from the full list while a search is
                                                // active. Next the empty message appears if nothing
                                                // is left, and only then is the record deleted from
                                                // TeamDB.
                                                teamAdapter.removeItem(position);
                                                if (teamAdapter.getItemCount() == 0) {
                                                    emptyText.setVisibility(View.VISIBLE);
                                                }
                                                new TeamDB(TeamActivity.this).delete(row_id);
                                                Toast.makeText(TeamActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                            }

                            return true;
                        }
                    });

                }

            }
        });

    }


    private void sortByName() {
        // Comparing v2 against v1 gives descending, case-insensitive order: "alice" and "Bob" sort
        // as "Bob", "alice". A null name on either side throws NullPointerException, so every
        // member needs a name.
        Collections.sort(mlist, new Comparator<HVI_AccessControl>() {
            public int compare(HVI_AccessControl v1, HVI_AccessControl v2) {
                String nmc = v1.getName();
                return v2.getName().compareToIgnoreCase(nmc);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Reloads for any request and result code, including a cancelled AddTeamMember, so the
        // list matches the database after every return.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void progressStuff() {
        // Builds a non-cancelable dialog with the uploading message and a custom spinner drawable.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading)+"....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
