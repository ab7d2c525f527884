/*
 * Shows the locally stored meetings as a searchable list, newest first, and routes each row's
 * popup actions to other screens or to deletion. initListView is the one path that rebuilds the
 * list. It reads MeetingDB, builds a fresh MeetingAdapter, sorts the data, reapplies any search
 * text and attaches the row listener. onCreate, onActivityResult and the sync timers all reload
 * through it. Syncing calls the MeetingDB and MeetingTaskDB sync methods and then reloads after a
 * fixed two-second wait rather than on a completion signal.
 */
package com.sylanex.hvi.meeting;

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
import com.sylanex.hvi.meeting.task.HVI_Meeting_Task;
import com.sylanex.hvi.meeting.task.MeetingTaskDB;
import com.sylanex.hvi.meeting.task.PendingMeetingTask;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeetingList extends BaseActivity {
    RecyclerView mListView;
    TextView emptyText;
    ExtendedFloatingActionButton fab;
    LinearLayout btn_back;
    EditText search;
    /**
     * Holds the meetings read from MeetingDB by the latest initListView call; it is replaced on
     * each reload, not appended to, and sortByDate reorders it in place.
     */
    List<HVI_Meeting> mlist;
    SharedValue shared;
    String master_email;
    /**
     * Replaced by a new instance on every initListView call, so click listeners and filters must
     * be attached again each time. The search watcher reads this field at the moment of each
     * keystroke, so it always acts on the current adapter.
     */
    MeetingAdapter meetingAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_list);
        shared = new SharedValue(this);
        master_email = shared.getValue("userEmail", null);

        progressStuff();
        mlist = new ArrayList<>();
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        mListView = findViewById(R.id.mListView);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(MeetingList.this);
        mListView.setLayoutManager(mLayoutManager);
        emptyText = findViewById(R.id.empty);
        ImageView pending_task = findViewById(R.id.pending_task);
        // The pending-task, add and work-order screens are started with request code 201 and the
        // row screens with 209. onActivityResult ignores the code, so the list reloads whenever
        // any of them returns.
        pending_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeetingList.this, PendingMeetingTask.class);
                intent.putExtra("source", "view");
                startActivityForResult(intent, 201);
            }
        });
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeetingList.this, AddUpdateMeeting.class);
                intent.putExtra("source", "add");
                startActivityForResult(intent, 201);
            }
        });
        ImageView iv_sync = findViewById(R.id.sync);
        iv_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });
        // Fills the list from local data at once, before any network sync, so the screen has
        // content even when offline.
        initListView();
        btn_back.setOnClickListener(view -> onBackPressed());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fewer characters now than before means text was deleted, so the adapter is reset
                // to the full list first.
                if(count < before) {
                    meetingAdapter.resetData();
                }
                // Filter.filter runs the matching on a background thread and publishes later, so
                // the rows change shortly after the keystroke rather than within this call.
                meetingAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Each creation starts a silent sync; when the network is available, the list is reloaded
        // a second time about two seconds later.
        syncDataBackend();
    }
    /**
     * Rebuilds the whole list from MeetingDB. The order of steps matters: the adapter must exist
     * before the search text is reapplied to it, and setListner must run last because the new
     * adapter has no click listener yet.
     */
    public void initListView() {
        MeetingDB db = new MeetingDB(this);
        mlist = db.getMeetingList();
        meetingAdapter = new MeetingAdapter(this, mlist);
        mListView.setAdapter(meetingAdapter);
        // The empty hint reflects the unfiltered data; a search that matches nothing leaves the
        // hint hidden.
        if(mlist.size() == 0) emptyText.setVisibility(View.VISIBLE);
        else emptyText.setVisibility(View.GONE);
        sortByDate();
        // Keeps an active search after a reload, for example when a screen opened from this list
        // returns while the box still holds text.
        if (search.getText().length() > 0) {
            meetingAdapter.getFilter().filter(search.getText().toString());
        }
        setListner();
    }

    private void setListner() {
        meetingAdapter.setClickListener(new MeetingAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // An admin role string of exactly "admin" unlocks item2 for every row; otherwise
                // the row's creator ID must equal the signed-in user ID.
                SharedValue share = new SharedValue(MeetingList.this);
                String role = share.getValue("admin", "");
                PopupMenu popup = new PopupMenu(MeetingList.this, view);
                try {
                    // Force menu icons to show in the popup
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.meeting_action_menu, popup.getMenu());
                Menu menu_option = popup.getMenu();
                MenuItem item1 = menu_option.findItem(R.id.item1);
                MenuItem item2 = menu_option.findItem(R.id.item2);
                String userId = meetingAdapter.getItem(position).getCreated_by();
                // A null creator ID fails this check, so for such rows only an admin has item2
                // made visible.
                if(role.equals("admin") || (userId != null && userId.equals(shared.getUserID()))) {
                    item2.setVisible(true);
                }
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is the one captured when the row was tapped, and it is
                        // resolved against the adapter's displayed list at the moment the menu
                        // item is chosen.
                        String row_id = meetingAdapter.getItem(position).getmId();
                        // The action is chosen by each menu item's order value, not its ID. Orders
                        // other than 1, 2, 4 and 5 do nothing but are still reported as handled.
                        if (item.getOrder() == 1) {
                            Intent intent = new Intent(MeetingList.this, MeetingDashboard.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 2) {
                            Intent intent = new Intent(MeetingList.this, AddUpdateMeeting.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 4) {
                            MeetingTaskDB db =  new MeetingTaskDB(MeetingList.this);
                            // This local task list shadows the mlist field; it only serves to
                            // check whether the meeting has at least one task.
                            List<HVI_Meeting_Task> mlist = db.getMeetingList(row_id);
                            if (mlist.size() > 0) {
                                Intent intent = new Intent(MeetingList.this, CreateWorkOrder.class);
                                intent.putExtra("meeting_id", row_id);
                                intent.putExtra("source", "meeting");
                                startActivityForResult(intent, 201);
                            } else {
                                alertInfo("No task available in this meeting");
                            }
                        } else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(MeetingList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row is taken out of the adapter before the
                                            // database delete, so the list updates at once. The
                                            // meeting row is then deleted, and after it each of
                                            // its tasks is deleted one by one by ID.
                                            meetingAdapter.removeItem(position);
                                            if (meetingAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            MeetingDB db = new MeetingDB(MeetingList.this);
                                            db.delete(row_id);
                                            Toast.makeText(MeetingList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                            MeetingTaskDB tdb = new MeetingTaskDB(MeetingList.this);
                                            List<HVI_Meeting_Task> tlist = tdb.getMeetingList(row_id);
                                            for (HVI_Meeting_Task task : tlist) {
                                                tdb.delete(task.getmId());
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }
    private void alertInfo(String message) {
        new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_info_green)
                .setTitle(R.string.information)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
    /**
     * Orders meetings newest first by parsing created dates in the form day-month
     * abbreviation-year, 12-hour time and AM/PM marker, with English month names.
     */
    private void sortByDate() {
        Collections.sort(mlist, new Comparator<HVI_Meeting>() {
            public int compare(HVI_Meeting o1, HVI_Meeting o2) {
                String date1 = o1.getCreated_date();
                String date2 = o2.getCreated_date();
                try {
                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date oDate1 = formatter.parse(date1);
                    Date oDate2 = formatter.parse(date2);
                    // The arguments are reversed, so a later o1 yields a negative result and sorts
                    // first. For example, if o1 parses one hour after o2, o2.compareTo(o1) is
                    // negative and o1 comes first.
                    return oDate2.compareTo(oDate1);
                } catch (Exception ex) {
                    // If either date fails to parse, the raw strings are compared, also reversed.
                    // For example, "b" would sort before "a".
                    return date2.compareTo(date1);
                }
            }
        });
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        initListView();
        super.onActivityResult(requestCode, resultCode, intent);
    }
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
    ProgressDialog progress_dialog;
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.pleaseWait)+"....");
        progress_dialog.setMessage(getString(R.string.cloudsync));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
    private void syncDataBackend() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if(networkCheck.isNetworkAvailable()) {
            MeetingDB db = new MeetingDB(this);
            db.meetingSync();
            MeetingTaskDB tdb = new MeetingTaskDB(this);
            tdb.meetingTaskSync();
            // The one-second ticks are ignored; only the finish after 2000 ms is used, to reload
            // once the sync calls have had time to write local data.
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    // Skips the reload when the activity was destroyed during the wait, so no
                    // views of a dead screen are touched.
                    if (isDestroyed()) return;
                    initListView();
                }
            }.start();
        }
    }
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if(networkCheck.isNetworkAvailable()) {
            // This dialog cannot be cancelled and blocks the screen until the timer dismisses it.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), this.getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            MeetingDB db = new MeetingDB(this);
            db.meetingSync();
            MeetingTaskDB tdb = new MeetingTaskDB(this);
            tdb.meetingTaskSync();
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    if (isDestroyed()) return;
                    // The reload happens only while the dialog is still showing. The dismiss comes
                    // first, so a second finish cannot reload twice through the same dialog.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView();
                    }
                }
            }.start();
        }
        else {
            // When offline, nothing is synced and only an information dialog is shown.
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
            dialog.setMessage(R.string.internet_connection_info);
            dialog.setTitle(R.string.no_internet_connection);
            dialog.setIcon(R.drawable.ic_failed_alert);
            dialog.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
