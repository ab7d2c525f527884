/*
 * Shows the maintenance-request work orders stored in the local database as a list that can be
 * searched, sorted, synced and acted on row by row. onCreate wires the controls and calls
 * initListView, which loads the rows through WorkOrderDB.getRequestWo, sorts them newest first,
 * builds a RequestAdapter, reapplies any search text and attaches the row click listener. The same
 * rebuild runs when a child screen returns and after a sync, so mlist and historyAdapter are
 * always replaced together and the listener must be attached again to each new adapter. Approve,
 * edit and view go through syncWODataByID, which syncs that row's tasks and then opens
 * CreateWoRequest with an action and row id.
 */
package com.sylanex.hvi.workorder.request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for request work orders; every list action reads rows through historyAdapter, so
 * positions refer to the adapter's current (possibly filtered) contents.
 */
public class RequestWorkOrder extends BaseActivity {

    RecyclerView historyListView;
    RequestAdapter historyAdapter;
    TextView emptyText;
    /**
     * Rows loaded from WorkOrderDB; the sort methods reorder this list in place, and it is the
     * list handed to each new RequestAdapter.
     */
    List<HVI_Workorder> mlist;
    EditText search;
    ImageView imgSort;
    String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_request_fragment);
        LinearLayout backButton = findViewById(R.id.btn_back);
        TextView title = findViewById(R.id.title);
        ImageView sync = findViewById(R.id.sync);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        // Read from the launching intent; a null value is possible when the extra was not
        // supplied.
        source = getIntent().getStringExtra("source");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // count (i2) smaller than before (i1) means characters were removed. The full data
                // is restored first.
                if (i2 < i1) {
                    // Clearing back to the full data before filtering lets a shorter query match
                    // rows that the previous, longer query had hidden.
                    RequestWorkOrder.this.historyAdapter.resetData();
                }
                // The filter runs on every change, so typing or deleting each character re-filters
                // the list.
                RequestWorkOrder.this.historyAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        historyListView = findViewById(R.id.mListView);
        emptyText = findViewById(R.id.empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(linearLayoutManager);

        // Must run after historyListView, search and the layout manager are set, because
        // initListView reads the search text and attaches the adapter to the view.
        initListView();
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                i.putExtra("source", "insert");
                // Request code 201; onActivityResult reloads the list whatever the code or result,
                // so a new request shows up on return.
                startActivityForResult(i, 201);
            }
        });
        title.setText(getString(R.string.request_maintenance));
    }

    /**
     * Builds a fresh adapter from the database each time rather than updating the old one, then
     * reapplies the current search text so a non-empty query stays in effect after a reload.
     */
    private void initListView() {
        WorkOrderDB db = new WorkOrderDB(this);
        mlist = db.getRequestWo();
        // Sorting happens before the adapter is created, so the default order on every load is
        // newest created date first.
        sortByDate();
        historyAdapter = new RequestAdapter(this, mlist, 1);
        historyListView.setAdapter(historyAdapter);
        if (search.getText().length() > 0) {
            historyAdapter.getFilter().filter(search.getText().toString());
        }
        // The new adapter has no click listener until this call, so skipping it would leave the
        // rows unresponsive.
        setListViewListener();
    }

    /**
     * Listens to actions in listView
     */
    private void setListViewListener() {
        historyAdapter.setClickListener(new RequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Captured when the popup opens and kept for the remove confirmation, which may
                // run after the list has changed.
                final String clickedId = historyAdapter.getItem(position).getmId();
                SharedValue sh = new SharedValue(RequestWorkOrder.this);
                String admin = sh.getValue("admin","");
                final String wo_status = historyAdapter.getItem(position).getWo_status();
                //creating a popup menu
                final PopupMenu popup = new PopupMenu(RequestWorkOrder.this, view);
                // Calls the hidden setOptionalIconsVisible method on the popup's menu so item
                // icons are drawn; if the call fails the exception is swallowed and the menu still
                // works, only without icons.
                try {
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception ignored) {
                }
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem menuItemApprove = menu.findItem(R.id.item0);
                MenuItem menuItemEdit = menu.findItem(R.id.item1);
                MenuItem menuItemView = menu.findItem(R.id.item2);
                MenuItem menuItemArchive = menu.findItem(R.id.item3);
                MenuItem menuItemRemove = menu.findItem(R.id.item4);
                MenuItem menuItemViewReport = menu.findItem(R.id.item5);

                menuItemApprove.setTitle(R.string.approve);
                menuItemApprove.setVisible(false);
                // Approve is shown when the stored admin value is "admin" (case ignored), or when
                // the stored role equals "4" or the approver value equals "1"; both lookups
                // default to null so a missing value keeps it hidden.
                if (admin.equalsIgnoreCase("admin")) {
                    menuItemApprove.setVisible(true);
                } else {
                    String role = new SharedValue(RequestWorkOrder.this).getValue("role", null);
                    String approver = new SharedValue(RequestWorkOrder.this).getValue("approver", null);
                    if ((role != null && role.equals("4")) || (approver != null && approver.equals("1"))) {
                        menuItemApprove.setVisible(true);
                    }
                }

                menuItemEdit.setTitle(R.string.edit);
                menuItemView.setTitle(R.string.view);
                menuItemView.setIcon(R.drawable.ic_view);
                // Archive and remove are hidden here for every row, whatever the user's role.
                menuItemArchive.setVisible(false);
                menuItemRemove.setVisible(false);

                // Edit is offered only while the row's status string is exactly "0"; the status
                // must not be null, as equals is called on it.
                if (wo_status.equals("0")){
                    menuItemEdit.setVisible(true);
                } else {
                    menuItemEdit.setVisible(false);
                }
                // Only the "employee" value hides the report item; for other values its visibility
                // is left as the menu resource defines it.
                if (admin.equalsIgnoreCase("employee")){
                    menuItemViewReport.setVisible(false);
                }
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        String wo_row_id = historyAdapter.getItem(position).getmId();
                        // The action is chosen by each item's order attribute from the menu
                        // resource, not by its id, so changing the orders in the XML changes which
                        // branch runs.
                        if (item.getOrder() == 0) {
                            syncWODataByID(position,"approve");
                        } else if (item.getOrder() == 1) {
                            syncWODataByID(position,"update");
                        } else if (item.getOrder() == 2) {
                            syncWODataByID(position,"view");
                        } else if (item.getOrder() == 21) {
                            String pdfPath = historyAdapter.getItem(position).getAndroid_path();
                            String url = historyAdapter.getItem(position).getPdf_url();
                            // A stored URL longer than 12 characters is opened in a Custom Tab;
                            // otherwise the local PDF path is tried, and an alert is shown when
                            // the path is null or the file does not exist.
                            if (url != null && url.length() > 12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(RequestWorkOrder.this ,R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(RequestWorkOrder.this, Uri.parse(url));
                            } else {
                                if (pdfPath != null) {
                                    File file = new File(pdfPath);
                                    if (file.exists()) {
                                        showReport(pdfPath);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }
                        } else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(RequestWorkOrder.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The id was read when the popup opened, so the row is
                                            // found again by id in case the list was rebuilt.
                                            String woId = clickedId;
                                            // Looks the row up again by id; if it is no longer in
                                            // the adapter nothing is removed from the list, but
                                            // the database delete below still runs.
                                            for (int i = 0; i < historyAdapter.getItemCount(); i++) {
                                                if (woId.equals(historyAdapter.getItem(i).getmId())) {
                                                    historyAdapter.removeItem(i);
                                                    break;
                                                }
                                            }
                                            WorkOrderDB db = new WorkOrderDB(RequestWorkOrder.this);
                                            // The database row is deleted only after the user
                                            // confirms with the positive button.
                                            db.delete(woId);
                                            Toast.makeText(RequestWorkOrder.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Opens a PDF Report
     *
     * @param pdfPath - path of the PDF
     */
    private void showReport(String pdfPath) {
        // The policy is built and applied before detectFileUriExposure is called on the builder.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        File file;
        if (pdfPath != null) {
            file = new File(pdfPath);
            // The authority string must match the FileProvider the app declares, otherwise
            // getUriForFile throws; the content URI lets another app open the file.
            Uri uri = FileProvider.getUriForFile(RequestWorkOrder.this, "com.sylanex.hvi.provider", file);
            Intent pdf = new Intent(Intent.ACTION_VIEW);
            pdf.setDataAndType(uri, "application/pdf");
            pdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the viewing app temporary read access to the content URI, which it needs to
            // open the PDF.
            pdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdf);
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Plain notice dialog; both buttons only close it.
     */
    private void alertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WorkOrderDB db = new WorkOrderDB(this);
        mlist = db.getRequestWo();
        sortByDate();
        historyAdapter = new RequestAdapter(this, mlist, 1);
        historyListView.setAdapter(historyAdapter);
        if (search.getText().length() > 0) {
            historyAdapter.getFilter().filter(search.getText().toString());
        }
        // Reattached because a new adapter was just created and carries no listener.
        setListViewListener();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the stored work order with archive value "0", saves it, and drops the row at the given
     * adapter position from the list.
     */
    private void archiveWo(String id, int position) {
        WorkOrderDB db = new WorkOrderDB(this);
        HVI_Workorder woModel = db.getWoModelByID(id);
        woModel.setArchive("0");
        db.update(woModel);
        historyAdapter.removeItem(position);
        Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares two strings in natural order, treating runs of digits as numbers.
     *
     * @param strA      - first string to compare
     * @param strB      - second string to compare
     * @param ignoreCase - to ignore case, set true.
     * @return a negative, zero or positive value based on comparison.
     */
    public static int naturalCompare(String strA, String strB, boolean ignoreCase) {
        if (ignoreCase) {
            strA = strA.toLowerCase();
            strB = strB.toLowerCase();
        }
        int lengthA = strA.length();
        int lengthB = strB.length();
        int minLength = Math.min(lengthA, lengthB);
        int diff = 0;
        // True while both strings are inside a digit run at the same index; diff holds the first
        // differing digit of the current run.
        boolean wentInside = false;

        for (int i = 0; i < minLength; i++) {
            char charOfStrA = strA.charAt(i);
            char charOfStrB = strB.charAt(i);

            boolean isNumericA = (charOfStrA >= '0' && charOfStrA <= '9');
            boolean isNumericB = (charOfStrB >= '0' && charOfStrB <= '9');

            if (wentInside) {
                if (isNumericA && isNumericB) {
                    if (diff == 0) {
                        diff = charOfStrA - charOfStrB;
                    }
                } else {
                    // A digit run that keeps going in only one string is longer, so its number is
                    // larger; e.g. "a10" vs "a2x" returns 1 at index 2.
                    if (isNumericA) {
                        return 1;
                    } else if (isNumericB) {
                        return -1;
                    } else if (diff != 0) {
                        return diff;
                    } else if (charOfStrA != charOfStrB) {
                        return charOfStrA - charOfStrB;
                    }
                    // Leaving the run with equal digits and equal characters resets the state so
                    // the next run is compared afresh.
                    wentInside = false;
                }
            } else {
                if (isNumericA && isNumericB) {
                    if (diff == 0) {
                        diff = charOfStrA - charOfStrB;
                    }
                    wentInside = true;
                } else if (charOfStrA != charOfStrB) {
                    return charOfStrA - charOfStrB;
                }
            }
        }

        // The loop ended inside a digit run: a following digit in the longer string means a
        // longer, larger number; otherwise the first digit difference decides, and then length.
        if (wentInside) {
            if (lengthA > lengthB && strA.charAt(lengthB) >= '0' && strA.charAt(lengthB) <= '9') {
                return 1;
            } else if (lengthB > lengthA && strB.charAt(lengthA) >= '0' && strB.charAt(lengthA) <= '9') {
                return -1;
            } else {
                return diff != 0 ? diff : lengthA - lengthB;
            }
        }

        // All compared characters matched outside digit runs, so the shorter string sorts first.
        return lengthA - lengthB;
    }

    /**
     * Sorts mlist in place, newest created date first, by parsing the "dd-MMM-yyyy hh:mm a" form
     * with English month names.
     */
    public void sortByDate() {
        //Sort by date
        Collections.sort(mlist, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder workorder, HVI_Workorder t1) {
                // A new formatter is made for each comparison, so no formatter state is shared
                // between calls.
                DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date d1 = null;
                Date d2 = null;
                String date1 = workorder.getCreated_date();
                String date2 = t1.getCreated_date();
                try {
                    d1 = f.parse(date1);
                    d2 = f.parse(date2);
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    // If either date fails to parse, the raw strings are compared instead, still
                    // in reverse order.
                    return date2.compareTo(date1);
                }
            }
        });
    }

    /**
     * Sorts mlist in place by work order number using naturalCompare with case ignored, so numbers
     * in it order by value.
     */
    public void sortByWO() {
        //Sort by wo_number
        Collections.sort(mlist, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder workorder, HVI_Workorder t1) {
                int compareStrings = naturalCompare(workorder.getWo_number(), t1.getWo_number(),true);
                return compareStrings;
            }
        });
    }

    /**
     * Sorts mlist in place by vehicle number with the same natural, case-ignoring comparison.
     */
    public void sortByVehicle() {
        //Sort by Vehicle
        Collections.sort(mlist, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder workorder, HVI_Workorder t1) {
                int compareStrings = naturalCompare(workorder.getVehicle_number(), t1.getVehicle_number(),true);
                return compareStrings;
            }
        });
    }

    /**
     * Shows the sort options: date, work order number, vehicle.
     */
    private void sortDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(RequestWorkOrder.this);
        // With cancelling off, the dialog closes only through an item choice or the close button.
        dialog.setCancelable(false);
        // The position in this resource array picks the sort below, so its order must stay date,
        // work order number, vehicle.
        final String items[] = getResources().getStringArray(R.array.sortingWO);
        ArrayAdapter<String> ad = new ArrayAdapter<>(RequestWorkOrder.this, android.R.layout.select_dialog_item, items);
        dialog.setAdapter(ad, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    sortByDate();
                } else if (which == 1) {
                    sortByWO();
                } else if (which == 2) {
                    sortByVehicle();
                }
                // The sort icon switches to its blue drawable after any choice, including date,
                // and is not reset by later reloads.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the soft keyboard hidden when the dialog is closed without a choice.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * sync Operation
     */
    private void syncData() {
        NetworkCheck checkNetwork = new NetworkCheck(this);
        // Without a network only an explanatory dialog is shown and nothing is synced.
        if (!checkNetwork.isNetworkAvailable()) {
            MaterialAlertDialogBuilder networkDialog = new MaterialAlertDialogBuilder(this);
            networkDialog.setMessage(R.string.internet_connection_info);
            networkDialog.setTitle(R.string.no_internet_connection);
            networkDialog.setIcon(R.drawable.ic_failed_alert);
            networkDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            networkDialog.show();
        } else {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            WorkOrderDB db = new WorkOrderDB(this);
            // Work orders and then tasks are synced through their database helpers before the wait
            // starts.
            db.workorderSync();
            TaskDB taskDB = new TaskDB(this);
            taskDB.taskSync();
            // The list is rebuilt after a fixed two-second wait, not on any completion signal from
            // the sync calls.
            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // Stops here if the screen was destroyed during the wait, so the dialog and
                    // views of a dead activity are left alone.
                    if (isDestroyed()) return;
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                    // Rebuilds from the database so synced rows appear, keeping the current search
                    // text.
                    RequestWorkOrder.this.initListView();
                }

            }.start();
        }
    }

    /**
     * Reads the row id at the given adapter position first, syncs that work order's tasks, then
     * after a half-second wait opens CreateWoRequest with the action as its source and the row id.
     */
    private void syncWODataByID(int pos, final String action) {
        final String wo_row_id = historyAdapter.getItem(pos).getmId();
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();
        TaskDB taskDB = new TaskDB(this);
        taskDB.taskSyncWO(wo_row_id);
        // The wait is 500 ms in total, so onFinish fires about half a second after start.
        new CountDownTimer(500, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Does nothing if the activity was destroyed while waiting.
                if (isDestroyed()) return;
                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }
                if (action.equals("approve")) {
                    Intent i = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                    i.putExtra("source", "approve");
                    i.putExtra("wo_row_id", wo_row_id);
                    // All three actions use request code 209; onActivityResult reloads the list on
                    // return.
                    startActivityForResult(i, 209);
                } else if (action.equals("update")) {
                    Intent i = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                    i.putExtra("source", "update");
                    i.putExtra("wo_row_id", wo_row_id);
                    startActivityForResult(i, 209);
                } else if (action.equals("view")) {
                    Intent i = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                    i.putExtra("source", "view");
                    i.putExtra("wo_row_id", wo_row_id);
                    startActivityForResult(i, 209);
                }
            }

        }.start();
    }
}
