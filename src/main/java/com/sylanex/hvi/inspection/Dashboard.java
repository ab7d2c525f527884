/*
 * Shows the inspection reports stored in InspectionDB as a searchable, sortable list and offers
 * actions on each row through a popup menu: open or share its PDF, upload it, create or open a
 * work order, start corrective action, archive it or delete it. onCreate binds the views, builds
 * the shared progress dialog and calls initListView. initListView reloads mlist from the database,
 * makes a new InspectionAdapter and attaches the row listeners again, and every full reload
 * (sorting, a returning child screen, sync timers, upload success) goes through it. Cloud syncs
 * are started on the database helpers and followed by a fixed CountDownTimer delay before a dialog
 * closes or the list reloads; nothing waits for a completion signal. PDF upload and download use
 * Retrofit callbacks, and the master checklist fetch uses a Volley queue that onDestroy stops.
 */
package com.sylanex.hvi.inspection;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.hvi.inspection.draft_inspection.DraftDashboard;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The views are bound once in onCreate, while inspectionAdapter and mlist are replaced on every
 * initListView call, so each listener below reads rows through the current inspectionAdapter field
 * at the moment it runs.
 */
public class Dashboard extends BaseActivity {

    EditText search;
    LinearLayout no_data;
    ImageView sync, imgFilter, imgDraft, imgSort;
    RecyclerView reportListView;
    InspectionAdapter inspectionAdapter;
    LinearLayout btn_back;
    SharedValue shared;
    /**
     * Rows loaded by initListView from InspectionDB; sortByDate, sortByReport and sortBySerialNo
     * reorder this list in place.
     */
    List<HVI_Dashboard> mlist;
    /**
     * Built once by progressStuff, which must run before uploadReport or downloadPDF shows it; the
     * corrective-action branch rewrites its message before showing it.
     */
    private ProgressDialog progress_dialog;
    ExtendedFloatingActionButton fab;
    /**
     * Volley queue for getMasterChecklist; it stays null until the first checklist fetch creates
     * it, and onDestroy stops it when present.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);

        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        sync = findViewById(R.id.sync);
        imgDraft = findViewById(R.id.imgDraft);
        imgFilter = findViewById(R.id.imgFilter);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        reportListView = findViewById(R.id.reportListView);
        // A vertical LinearLayoutManager, so the reports appear as a single scrolling column.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        reportListView.setLayoutManager(linearLayoutManager);
        no_data = findViewById(R.id.no_data);


        MaterialButton help = findViewById(R.id.btn_help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howToDialog();
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "origin" extra set to "new" is the same one the help dialog's button sends,
                // so both entry points open NewInspectionActivity the same way.
                Intent intent = new Intent(Dashboard.this, NewInspectionActivity.class);
                intent.putExtra("origin", "new");
                // Every child screen here starts with request code 201 (WorkOrderView uses 209),
                // and onActivityResult reloads the list whatever the code, so returning from any
                // of them refreshes the rows.
                startActivityForResult(intent, 201);
            }
        });


        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual sync shows a blocking dialog and also refreshes the assigned forms
                // and checklists, unlike the quiet sync run at startup.
                syncData();
            }
        });

        imgDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, DraftDashboard.class);
                startActivityForResult(intent, 201);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog();
            }
        });

        // Filters through the adapter's Filter on each text change; initListView applies the
        // current text again after it builds a new adapter, so a reload keeps the search.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // i1 is the number of characters replaced and i2 the number inserted. When fewer come
            // in than go out, the text got shorter, so the adapter's data is reset before
            // filtering.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (i2 < i1) {
                    inspectionAdapter.resetData();
                }
                inspectionAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Must run before any upload or corrective-action download, since those show
        // progress_dialog without creating it.
        progressStuff();
        // 10 matches none of the sort codes 1 to 3, so the first load keeps the order the database
        // returns.
        initListView(10);

        // Starts the quiet background sync; with a network the list is rebuilt again two seconds
        // later.
        syncDataBackend();
    }

    /**
     * Shows the help layout in a dialog whose window background is set transparent, so only the
     * inflated layout's own drawing shows; its btn1 starts a new inspection the same way the fab
     * does and then closes the dialog.
     */
    private void howToDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.how_to_dialog_inspection, null);
        dialog.setView(dialogView);
        Button btn1 = dialogView.findViewById(R.id.btn1);

        final AlertDialog alert = dialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.show();

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, NewInspectionActivity.class);
                intent.putExtra("origin", "new");
                startActivityForResult(intent, 201);
                alert.dismiss();
            }
        });
    }


    /**
     * Offers the sortingDashboard string array as a list. Positions 0, 1 and 2 map to sort codes 1
     * (date, newest first), 2 (report number) and 3 (serial number); any other position starts no
     * sort but still turns the icon blue and closes the dialog.
     */
    private void sortDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        // Not cancelable, so the dialog closes only through a list choice or the Close button.
        alertDialog.setCancelable(false);
        String[] array = getResources().getStringArray(R.array.sortingDashboard);

        alertDialog.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, array),
                (dialog, which) -> {
                    if (which == 0) {
                        initListView(1); //descending by date
                    } else if (which == 1) {
                        initListView(2); //Report #
                    } else if (which == 2) {
                        initListView(3); //Serial #
                    }
                    // The blue icon marks that a sort was chosen; later reloads with code 10 do
                    // not reset it.
                    imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                    dialog.dismiss();
                });

        alertDialog.setNegativeButton(R.string.close, (dialog, which) -> {
            // Close also sets the window's soft input mode to always hidden, so the keyboard for
            // the search field stays closed once the dialog is gone.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Rebuilds the list from the database on each call. When the launching intent carries
     * sync_data equal to "sync_data", the screen lists only reports not yet uploaded and hides the
     * new, draft and filter buttons; otherwise it lists the transactional rows. age picks the
     * sort: 1 by date, 2 by report number, 3 by serial number, any other value (the code passes
     * 10) none. Because a new adapter replaces the old one, the click listeners and the search
     * filter are attached again at the end.
     */
    public void initListView(int age) {
        String data = getIntent().getStringExtra("sync_data");
        if (data != null && data.equals("sync_data")) {
            fab.setVisibility(View.GONE);
            imgDraft.setVisibility(View.GONE);
            imgFilter.setVisibility(View.GONE);
            InspectionDB db = new InspectionDB(this);
            mlist = db.getNotUploadedList();
        } else {
            InspectionDB db = new InspectionDB(this);
            mlist = db.getTransactionalList();
        }

        inspectionAdapter = new InspectionAdapter(this, mlist, 1);
        reportListView.setAdapter(inspectionAdapter);

        // The no_data placeholder follows the unfiltered row count returned by the database.
        if (mlist.size() == 0) {
            no_data.setVisibility(View.VISIBLE);
        } else {
            no_data.setVisibility(View.GONE);
        }

        if (age == 1) {
            sortByDate();
        } else if (age == 2) {
            sortByReport();
        }
        // This is a separate if rather than an else-if, but age can equal only one of 1, 2 or 3,
        // so at most one sort runs.
        if (age == 3) {
            sortBySerialNo();
        }

        setListViewListener();
        // The search text is applied again only when the field is not empty, so an empty search
        // leaves the new adapter showing every row.
        if (search.getText().length() > 0) inspectionAdapter.getFilter().filter(search.getText().toString());
    }

    /**
     * Attaches two listeners to the current adapter. A tap on a row's status opens that row's work
     * order, and a tap on the row opens a popup of actions. Both take the adapter position and
     * look the row up through inspectionAdapter.getItem when they run.
     */
    private void setListViewListener() {
        inspectionAdapter.setStatusClickListener(new InspectionAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String workorder = inspectionAdapter.getItem(position).getWorkorder();
                // Rows with a null or empty work order number ignore status taps.
                if (workorder != null && !workorder.isEmpty()) {
                    syncWODataByID(position);
                }
            }
        });

        inspectionAdapter.setClickListener(new InspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                SharedValue sharedValue = new SharedValue(Dashboard.this);
                // The stored "admin" value is compared with "employee" below to narrow the menu;
                // the default "" matches nothing and leaves the menu as the other checks set it.
                String value = sharedValue.getValue("admin", "");

                PopupMenu popupMenu = new PopupMenu(Dashboard.this, view);
                // Uses reflection to call setOptionalIconsVisible on the menu's runtime class so
                // item icons are drawn; if the method is missing or inaccessible, the trace is
                // printed and the menu still opens without icons.
                try {
                    Method method = popupMenu.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.inspection_action_menu, popupMenu.getMenu());
                // Items are hidden after show() is called, on the same Menu object the popup
                // displays.
                popupMenu.show();

                Menu menu = popupMenu.getMenu();
                // Enables dividers between the menu resource's item groups.
                MenuCompat.setGroupDividerEnabled(menu, true);

                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3); //upload
                MenuItem item4 = menu.findItem(R.id.item4); //workorder
                MenuItem item5 = menu.findItem(R.id.item5);
                MenuItem item6 = menu.findItem(R.id.item6);
                MenuItem item7 = menu.findItem(R.id.item7);

                // In the not-uploaded mode every item except item3 is hidden. The employee check
                // below runs afterwards and can make item4 visible again.
                String source_data = getIntent().getStringExtra("sync_data");
                if (source_data != null && source_data.equals("sync_data")) {
                    item1.setVisible(false);
                    item2.setVisible(false);
                    item4.setVisible(false);
                    item5.setVisible(false);
                    item6.setVisible(false);
                    item7.setVisible(false);
                }

                // For employees, item7 is always hidden and item4 is shown only when the
                // comma-separated access_area list contains "Workorder" or "5". For example
                // "Inspection,5" shows it, and the default "null" hides it. Any exception leaves
                // item4 as the earlier steps set it.
                if (value.equalsIgnoreCase("employee")) {
                    item7.setVisible(false);
                    try {
                        String service_access = shared.getValue("access_area", "null");
                        List<String> list = Arrays.asList(service_access.split(","));
                        if (list.contains("Workorder") || list.contains("5")) {
                            item4.setVisible(true);
                        } else {
                            item4.setVisible(false);
                        }
                    } catch (Exception e) {

                    }
                }

                // Rows already marked uploaded "1" lose the upload item in every mode.
                String uploaded_status = inspectionAdapter.getItem(position).getUploaded();
                if (uploaded_status != null && uploaded_status.equals("1")) {
                    item3.setVisible(false);
                }

                // Actions are chosen by each item's order value from the menu resource, 1 through
                // 7, not by its id; an order outside that range runs no branch and still returns
                // true.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Read once per click and reused by the work-order, corrective-action and
                        // delete branches.
                        String inspectionId = inspectionAdapter.getItem(position).getmId();

                        if (menuItem.getOrder() == 1) {
                            // Order 1 opens the report. A local file is preferred; otherwise
                            // custom1 is treated as the report's web address when it is longer
                            // than 12 characters and opened in ViewPDF. A non-null path whose file
                            // is missing falls through to that same custom1 check, and a null path
                            // with an empty custom1 ends in the pdf_not_available alert.
                            String pdf_file_path = inspectionAdapter.getItem(position).getPdf_file_path();
                            String custom1 = inspectionAdapter.getItem(position).getCustom1();

                            if (pdf_file_path != null) {
                                File pdf_file = new File(pdf_file_path);
                                if (pdf_file.exists()) {
                                    showReport(pdf_file_path);
                                } else {
                                    if (custom1 != null && custom1.length() > 12) {
                                        Intent intent = new Intent(Dashboard.this, ViewPDF.class);
                                        intent.putExtra("pdf_url", custom1);
                                        startActivity(intent);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }
                                }
                            } else {
                                if (custom1 != null && custom1.length() > 12) {
                                    Intent intent = new Intent(Dashboard.this, ViewPDF.class);
                                    intent.putExtra("pdf_url", custom1);
                                    startActivity(intent);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }

                        } else if (menuItem.getOrder() == 2) {
                            // Order 2 shares the report. Only uploaded "0" is refused; any other
                            // value, null included, builds a plain-text message with the report
                            // number in the subject and the serial, vehicle name and custom1 link
                            // in the body, sent through the system chooser.
                            String uploaded = inspectionAdapter.getItem(position).getUploaded();
                            if (uploaded != null && uploaded.equals("0")) {
                                alertDialog(getString(R.string.alert), getString(R.string.report_not_on_cloud));
                            } else {
                                String url = inspectionAdapter.getItem(position).getCustom1();
                                String reportNo = inspectionAdapter.getItem(position).getReport_no();
                                String serialNo = inspectionAdapter.getItem(position).getVehicleSerial();
                                String vehicleName = inspectionAdapter.getItem(position).getVehicleName();

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_hvi_report) + " - " + reportNo);
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        getString(R.string.vehicleNumber) + " - " + serialNo +
                                                "\n" + getString(R.string.vehicle_name) + " - " + vehicleName +
                                                "\n" + getString(R.string.report_link) + " - " + url);
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.sharing_hvi_report)));
                            }
                        } else if (menuItem.getOrder() == 3) {
                            // Order 3 uploads. Only rows with uploaded "0" qualify, and only when
                            // NetworkCheck reports a fast connection; a null uploaded value lands
                            // in the already-uploaded alert.
                            String uploaded = inspectionAdapter.getItem(position).getUploaded();
                            if (uploaded != null && uploaded.equals("0")) {
                                NetworkCheck networkCheck = new NetworkCheck(Dashboard.this);
                                if (networkCheck.isConnectedFast()) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                            }

                        } else if (menuItem.getOrder() == 4) {
                            // Order 4 handles work orders. A work order needs at least one repair
                            // or replace entry; when both are null or empty, an information dialog
                            // appears and nothing else runs.
                            String repair = inspectionAdapter.getItem(position).getRepair();
                            String replace = inspectionAdapter.getItem(position).getReplace();
                            String workorder = inspectionAdapter.getItem(position).getWorkorder();

                            if ((repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())) {
                                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
                                dialog.setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                return true;
                            }

                            // When a work order number is set, the local table decides. A match
                            // means the order already exists here. Without a match a sync by that
                            // number is started, and this tap opens nothing else.
                            if (workorder != null && !workorder.equals("")) {
                                WorkOrderDB woDB = new WorkOrderDB(Dashboard.this);
                                List<HVI_Workorder> list = woDB.getWorkorderListByNumber(workorder);
                                if (list.size() > 0) { //if woid already exists then show dialog box.
                                    MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
                                    dialog.setIcon(R.drawable.ic_success_alert)
                                            .setTitle(R.string.information)
                                            .setMessage("#" + workorder + " " + getString(R.string.workorder_already_created))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).show();
                                    return true;
                                } else { //if woid not present then sync data from cloud table
                                    woDB.workorderSyncByWO_Number(workorder);
                                    return true;
                                }
                            } else {
                                // With no work order number, CreateWorkOrder opens only when the
                                // inspection's tasks are already stored locally; otherwise
                                // checkTaskData starts a task sync with its own wait dialog, and
                                // this tap opens nothing.
                                boolean status = checkTaskData(position);
                                if (status == true) {
                                    Intent intent = new Intent(Dashboard.this, CreateWorkOrder.class);
                                    intent.putExtra("inspection_id", inspectionId);
                                    intent.putExtra("source", "inspection");
                                    startActivityForResult(intent, 201);
                                }
                            }

                        } else if (menuItem.getOrder() == 5) {
                            // Order 5 is corrective action, which needs a defective item just as
                            // the work-order path does, and after that a local copy of the report
                            // PDF.
                            String pdf_file_path = inspectionAdapter.getItem(position).getPdf_file_path();
                            String uploaded = inspectionAdapter.getItem(position).getUploaded();
                            String repair = inspectionAdapter.getItem(position).getRepair();
                            String replace = inspectionAdapter.getItem(position).getReplace();

                            if ((repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())) {
                                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
                                dialog.setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                return true;
                            }

                            // Reports in the cloud are downloaded fresh before corrective action,
                            // and downloadPDF dismisses the progress dialog. Local-only reports
                            // need their PDF file on disk. A null pdf_file_path counts as a
                            // missing file.
                            if (uploaded != null && uploaded.equals("1")) { //report is on cloud
                                NetworkCheck networkCheck = new NetworkCheck(Dashboard.this);
                                if (networkCheck.isConnectedFast()) {
                                    progress_dialog.setMessage(getString(R.string.loading) + "....");
                                    progress_dialog.show();
                                    downloadPDF(position);
                                } else {
                                    alertDialog(getString(R.string.no_internet_connection), getString(R.string.internet_connection_info));
                                }
                            } else { //report is only stored locally
                                File pdf_file = pdf_file_path != null ? new File(pdf_file_path) : null;
                                if (pdf_file != null && pdf_file.exists()) {
                                    boolean status = checkTaskData(position);
                                    if (status == true) {
                                        Intent intent = new Intent(Dashboard.this, CorrectiveActionActivity.class);
                                        intent.putExtra("trId", inspectionId);
                                        intent.putExtra("pdf_local_path", pdf_file_path);
                                        startActivityForResult(intent, 201);
                                    }
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.report_not_on_cloud));
                                }
                            }

                        } else if (menuItem.getOrder() == 6) { //archive
                            // Order 6 archives. The id is read now, and the confirm button passes
                            // both it and position to archiveInspection; the No button only closes
                            // the dialog.
                            String trId = inspectionAdapter.getItem(position).getmId();
                            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
                            dialog.setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_archive)
                                    .setIcon(R.drawable.ic_info_green)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            archiveInspection(trId, position);
                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();

                        } else if (menuItem.getOrder() == 7) { //delete
                            // Order 7 deletes, asking for confirmation first.
                            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
                            dialog.setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // The id was read when the menu item was clicked, so a
                                            // rebuilt list cannot change which report is deleted.
                                            String trId = inspectionId;
                                            // The row leaves the adapter before the database
                                            // delete, and no_data shows again when it was the last
                                            // row.
                                            inspectionAdapter.removeItem(position);
                                            if (inspectionAdapter.getItemCount() == 0) no_data.setVisibility(View.VISIBLE);
                                            InspectionDB db = new InspectionDB(Dashboard.this);
                                            db.delete(trId);
                                            Toast.makeText(Dashboard.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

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
     * Returns true when TaskDB already holds tasks for this row's inspection id. Otherwise it
     * starts syncInspectionDataByID, which shows a two-second wait dialog, and returns false, so
     * the callers skip opening their next screen.
     */
    private boolean checkTaskData(int position) {
        String trId = inspectionAdapter.getItem(position).getmId();
        String repair = inspectionAdapter.getItem(position).getRepair();
        String replace = inspectionAdapter.getItem(position).getReplace();

        if (new TaskDB(Dashboard.this).getInspectionTaskList(trId).size() > 0) {
            return true;
        } else {
            syncInspectionDataByID(position);
            return false;
        }
    }

    /**
     * Marks the stored record archived by setting archive to "1" on the copy loaded by getUpload
     * and writing it back, then drops the row at position from the adapter without reloading the
     * list.
     */
    private void archiveInspection(String trId, int position) {
        InspectionDB dB = new InspectionDB(this);
        HVI_Dashboard data = dB.getUpload(trId);
        data.setArchive("1");
        dB.update(data);
        inspectionAdapter.removeItem(position);
        if (inspectionAdapter.getItemCount() == 0) no_data.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
    }


    /**
     * Newest first: the comparator returns o2 minus o1 on the int values of unix_time. For times
     * 100 and 200, compare(100, 200) gives 100, so the 200 row goes ahead of the 100 row.
     */
    private void sortByDate() {
        Collections.sort(mlist, new Comparator<HVI_Dashboard>() {
            @Override
            public int compare(HVI_Dashboard o1, HVI_Dashboard o2) {
                return (o2.getUnix_time().intValue() - o1.getUnix_time().intValue());
            }
        });
    }

    /**
     * The arguments go to naturalCompare in reverse, so report numbers come out in descending
     * natural order; for example "R10" is placed before "R9".
     */
    private void sortByReport() {
        Collections.sort(mlist, new Comparator<HVI_Dashboard>() {
            @Override
            public int compare(HVI_Dashboard o1, HVI_Dashboard o2) {
                String value1 = o1.getReport_no();
                String value2 = o2.getReport_no();
                return naturalCompare(value2, value1, true);
            }
        });
    }

    /**
     * Ascending natural order on the vehicle serial, so "S9" is placed before "S10".
     */
    private void sortBySerialNo() {
        Collections.sort(mlist, new Comparator<HVI_Dashboard>() {
            @Override
            public int compare(HVI_Dashboard o1, HVI_Dashboard o2) {
                String value1 = o1.getVehicleSerial();
                String value2 = o2.getVehicleSerial();
                return naturalCompare(value1, value2, true);
            }
        });
    }

    /**
     * Every returning screen, whatever its request or result code, triggers a full unsorted reload
     * before the base class handles the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView(10);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the row's local PDF and records its cloud address. The caller has already checked
     * that the row has uploaded "0" and that the connection is fast. The progress dialog shows at
     * once, and one of the two callbacks closes it.
     */
    private void uploadReport(int position) {

        progress_dialog.show();

        String inspectionId = inspectionAdapter.getItem(position).getmId();
        String pdf_file_path = inspectionAdapter.getItem(position).getPdf_file_path();
        String user_name = inspectionAdapter.getItem(position).getUser_name();
        String report_no = inspectionAdapter.getItem(position).getReport_no();

        // Seconds since the epoch, so two uploads of the same report in different seconds get
        // different file names.
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);

        String file_name = report_no.replaceAll("[^.,a-zA-Z0-9]", "") + "_" + timeStamp;
        user_name = user_name.replaceAll("[@.]", "");
        // custom1 becomes the report's web address and custom2 its file name. Both are set on the
        // record loaded here, and that record is saved only inside the callbacks, on success and
        // on failure alike.
        String custom1 = "https://files.example/upload/report/" + user_name + "/" + file_name + ".pdf";

        InspectionDB inspection_dB = new InspectionDB(Dashboard.this);
        HVI_Dashboard data = inspection_dB.getUpload(inspectionId);
        data.setCustom2(file_name);
        data.setCustom1(custom1);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdf_file_path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);

        // The multipart request sends the PDF as part "pdf", with the cleaned user name and file
        // name as form fields.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody user_name_String = RequestBody.create(MultipartBody.FORM, user_name);
        RequestBody file_name_String = RequestBody.create(MultipartBody.FORM, file_name);

        Call<String> call = apiService.inspectionPDFupload(body, user_name_String, file_name_String);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx response is routed to onFailure, so one place marks the row as not
                // uploaded and shows the alert.
                if (!response.isSuccessful()) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                // Success marks uploaded "1" and saves the new link and file name, then reloads
                // the list so the row's upload item is hidden on its next menu, and finally closes
                // the dialog.
                data.setUploaded("1");
                new InspectionDB(Dashboard.this).update(data);
                initListView(10);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Failure still saves the record, keeping uploaded at "0" but storing the custom1
                // and custom2 computed for this attempt.
                data.setUploaded("0");
                new InspectionDB(Dashboard.this).update(data);
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Downloads the report from the stored custom1 address into the InspectionPDF directory under
     * the stored custom2 name, then opens CorrectiveActionActivity on that copy. The caller shows
     * progress_dialog before calling, and both callbacks close it. A later download under the same
     * name overwrites the file.
     */
    public void downloadPDF(int position) {

        String inspection_id = inspectionAdapter.getItem(position).getmId();
        String url = inspectionAdapter.getItem(position).getCustom1(); // full https url
        String pdf_name = inspectionAdapter.getItem(position).getCustom2();

        String directory_path = new MakeDirectory().getDirectory(Dashboard.this, "InspectionPDF").toString();
        String newPDFPath = directory_path + pdf_name + ".pdf";

        // Retrofit's @Url parameter takes the full custom1 address, which replaces the fixed base
        // URL for this call.
        ServerAPI api = ServerAPI.retrofit.create(ServerAPI.class);
        Call<ResponseBody> call = api.downlload(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    File file = new File(newPDFPath);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // A null body on an HTTP error throws here, and the catch reports the PDF as
                        // unavailable. The stream is closed either way.
                        fos.write(response.body().bytes());
                    }
                    // A fresh download still depends on local tasks: when checkTaskData starts a
                    // task sync instead, the file stays on disk and no screen opens.
                    boolean status = checkTaskData(position);
                    if (status == true) {
                        Intent intent = new Intent(Dashboard.this, CorrectiveActionActivity.class);
                        intent.putExtra("trId", inspection_id);
                        intent.putExtra("pdf_local_path", file.getAbsolutePath());
                        startActivityForResult(intent, 201);
                    }
                } catch (Exception ex) {
                    // Any failure while writing the file or opening the next screen ends in the
                    // same pdf_not_available alert.
                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                }
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the shared, non-cancellable progress_dialog with the uploading message and a custom
     * indeterminate drawable; it is created once in onCreate and never rebuilt.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    public interface ServerAPI {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://files.example/upload/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        @GET
        Call<ResponseBody> downlload(@Url String fileUrl);
    }

    /**
     * Opens a local PDF in whichever app handles application/pdf. FileProvider gives a content URI
     * under the app's provider authority, and the read grant lets the other app open a file kept
     * in this app's storage. getUriForFile throws IllegalArgumentException for a path outside the
     * provider's configured roots. A null path shows the pdfnotexist alert instead.
     */
    protected void showReport(String pdf_file_path) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (pdf_file_path != null) {
            Uri filePath = FileProvider.getUriForFile(this,
                    "com.sylanex.hvi.provider", new File(pdf_file_path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(filePath, "application/pdf");
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }


    /**
     * Shared notice dialog with the failure icon and an OK button, used for every alert on this
     * screen, including alerts from the network callbacks.
     */
    private void alertDialog(String title, String message) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
        dialog.setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Compares two strings so that runs of digits count by numeric size rather than character by
     * character; for example "a9" sorts before "a10". Both strings must be non-null, because they
     * are lowercased or measured first. Only ASCII 0 to 9 count as digits, and a leading zero
     * makes a run longer, so "a01" sorts after "a1".
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        // numberMode is true while both strings are inside a digit run at the same index, and
        // numberDiff keeps the first differing digit pair seen in that run.
        boolean numberMode = false;
        int numberDiff = 0;

        for (int i = 0; i < minSize; i++) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);
            boolean digitA = aChar >= '0' && aChar <= '9';
            boolean digitB = bChar >= '0' && bChar <= '9';
            // Inside a digit run a longer run wins: when only one side still has a digit, that
            // side's number has more digits and is larger. For "a12x" against "a1x", index 2
            // compares '2' with 'x' and returns 1.
            if (numberMode) {
                if (digitA && digitB) {
                    if (numberDiff == 0) {
                        numberDiff = aChar - bChar;
                    }
                } else if (digitA) {
                    return 1;
                } else if (digitB) {
                    return -1;
                } else if (numberDiff != 0) {
                    return numberDiff;
                } else if (aChar != bChar) {
                    return aChar - bChar;
                } else {
                    // Equal runs followed by the same character leave number mode and scanning
                    // goes on; numberDiff is still 0 here, because a nonzero value would have
                    // returned.
                    numberMode = false;
                }
            } else if (digitA && digitB) {
                numberMode = true;
                if (numberDiff == 0) {
                    numberDiff = aChar - bChar;
                }
            } else if (aChar != bChar) {
                return aChar - bChar;
            }
        }

        // The shorter string ended inside a digit run. If the longer one continues with a digit,
        // its number is longer and therefore larger: "a10" against "a9" records -8 but returns 1.
        // Otherwise the first digit difference decides, and then the length.
        if (numberMode) {
            if ((aLength > bLength) && (a.charAt(bLength) >= '0') && (a.charAt(bLength) <= '9')) {
                return 1;
            } else if ((bLength > aLength) && (b.charAt(aLength) >= '0') && (b.charAt(aLength) <= '9')) {
                return -1;
            } else {
                return numberDiff != 0 ? numberDiff : aLength - bLength;
            }
        }

        // Outside a digit run, equal prefixes put the shorter string first: "ab" comes before
        // "abc".
        return aLength - bLength;
    }

    /**
     * Starts a task sync for this row's inspection and covers it with a non-cancellable wait
     * dialog that a timer closes after two seconds, whether or not the sync has finished. Nothing
     * opens afterwards; checkTaskData has already returned false to its caller.
     */
    private void syncInspectionDataByID(int position) {
        String inspectionID = inspectionAdapter.getItem(position).getmId();

        ProgressDialog dialog = ProgressDialog.show(Dashboard.this, getResources().getString(R.string.pleaseWait),
                getString(R.string.loading), true);
        dialog.setCancelable(false);
        dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        dialog.show();

        TaskDB taskDB = new TaskDB(this);
        taskDB.taskSyncInspection(inspectionID);

        CountDownTimer timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // The timer can outlive the activity, so this check keeps it from touching the
                // dialog after the activity is destroyed; the other timers use the same guard for
                // the dialog and the list.
                if (isDestroyed()) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        timer.start();
    }

    /**
     * Syncs the row's work order by number and its tasks, waits one second, then looks the work
     * order up in the local table. A match opens WorkOrderView in update mode with request code
     * 209 for the first match's row id; no match shows the work-order-not-available alert. The
     * lookup runs after the fixed delay whether or not the syncs have finished.
     */
    private void syncWODataByID(int position) {
        String inspection_id = inspectionAdapter.getItem(position).getmId();
        String wo_number = inspectionAdapter.getItem(position).getWorkorder();

        ProgressDialog dialog = ProgressDialog.show(Dashboard.this, getResources().getString(R.string.pleaseWait),
                getString(R.string.loading), true);
        dialog.setCancelable(false);
        dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        dialog.show();
        WorkOrderDB workOrderDB = new WorkOrderDB(this);
        workOrderDB.workorderSyncByWO_Number(wo_number);

        TaskDB taskDB = new TaskDB(this);
        taskDB.taskSyncInspection(inspection_id);

        CountDownTimer timer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (isDestroyed()) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A fresh WorkOrderDB is queried after the delay, so rows written by the sync
                // before this point are included.
                List<HVI_Workorder> list = new WorkOrderDB(Dashboard.this).getWorkorderListByNumber(wo_number);
                if (list.size() > 0) {
                    String wo_row_id = list.get(0).getmId();
                    Intent intent = new Intent(Dashboard.this, WorkOrderView.class);
                    intent.putExtra("update", "update");
                    intent.putExtra("wo_row_id", wo_row_id);
                    startActivityForResult(intent, 209);
                } else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        };
        timer.start();
    }

    /**
     * Quiet refresh run at startup. Without a network nothing happens; with one, transactionalSync
     * starts and the list is rebuilt, unsorted, two seconds later with no dialog.
     */
    private void syncDataBackend() {
        NetworkCheck nc = new NetworkCheck(Dashboard.this);
        if (nc.isNetworkAvailable()) {
            InspectionDB dB = new InspectionDB(Dashboard.this);
            dB.transactionalSync();
            CountDownTimer timer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (isDestroyed()) return;
                    initListView(10);
                }
            };
            timer.start();
        }
    }

    /**
     * Manual sync from the toolbar icon. It starts the transactional, assigned-form and checklist
     * syncs plus getMasterChecklist, holds a blocking dialog for two seconds and then rebuilds the
     * list. Without a network it shows the no-connection dialog instead. The fixed wait does not
     * track when these syncs finish.
     */
    private void syncData() {
        NetworkCheck nc = new NetworkCheck(Dashboard.this);
        if (nc.isNetworkAvailable()) {
            ProgressDialog dialog = ProgressDialog.show(Dashboard.this, getResources().getString(R.string.pleaseWait),
                    getString(R.string.cloudsync), true);
            dialog.setCancelable(false);
            dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            dialog.show();

            new InspectionDB(Dashboard.this).transactionalSync();
            new AssignFormDB(this).assignFormSync();
            new ChecklistDB1(Dashboard.this).checklistDBsync1();
            new ChecklistDB2(Dashboard.this).checklistDBsync2();
            new ChecklistDB3(Dashboard.this).checklistDBsync3();
            new ChecklistDB_Master(Dashboard.this).checklistMasterDBsync();
            // getMasterChecklist starts its per-group ChecklistDB2 and ChecklistDB3 syncs only
            // when its Volley response arrives, which may be after the dialog has closed.
            getMasterChecklist();

            CountDownTimer timer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (isDestroyed()) return;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    initListView(10);
                }
            };
            timer.start();
        } else {
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(Dashboard.this);
            dialog.setMessage(R.string.internet_connection_info);
            dialog.setTitle(R.string.no_internet_connection);
            dialog.setIcon(R.drawable.ic_failed_alert);
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * POSTs the stored userEmail as the form field master_email and expects a JSON array of
     * objects. Each checklist_id found starts group syncs in ChecklistDB2 and ChecklistDB3. A
     * response that is not an array, or an element without checklist_id, throws JSONException and
     * stops the loop, though ids before the bad element have already started syncing. Network
     * errors are ignored.
     */
    private void getMasterChecklist() {
        SharedValue sharedValue = new SharedValue(this);
        final String master_email = sharedValue.getValue("userEmail", null);

        StringRequest request = new StringRequest(Request.Method.POST, "https://checklist-service.example/service.asmx/get_checklist_master", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String checklist_id = object.getString("checklist_id");

                            new ChecklistDB2(Dashboard.this).checklistDBsyncByGroupID2(checklist_id);
                            new ChecklistDB3(Dashboard.this).checklistDBsyncByGroupID3(checklist_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the POST body, so master_email is sent as
                // a form field rather than in the URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("master_email", master_email);
                return params;
            }
        };
        // Allows 10,000 ms per attempt and one retry; the backoff multiplier of 1.0 keeps the
        // retry's timeout at the same 10,000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                1000 * 10,
                1,
                1.0F));
        // One request queue is made on first use and shared by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatch threads with the activity; the queue is null when
        // no checklist fetch ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * Information dialog with the green info icon and a Back button; unlike alertDialog it is set
     * non-cancelable, so only the button closes it.
     */
    private void alertInfo(String message) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setIcon(R.drawable.ic_info_green)
                .setTitle(R.string.information)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
