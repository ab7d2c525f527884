/*
 * Shows the locally stored vehicle inspection reports in a searchable, sortable list and runs
 * per-report actions from a popup menu: view, share, upload, corrective action, archive and
 * delete. onCreate calls init, which wires the views and calls initListView; initListView reloads
 * rows from DVIRDB, builds a new DVIRAdapter, sorts, attaches the row listener and reapplies the
 * search text. Since dvirAdapter and mlist are replaced on every rebuild, each rebuild must
 * reattach the listener and the filter. Background syncs and returns from started screens
 * (onActivityResult) both end by rebuilding the list. When the launching intent carries
 * "sync_data", the screen lists only reports not yet uploaded and hides most actions.
 */
package com.sylanex.hvi.dvir_inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.dvir_inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.hvi.dvir_inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Builds on BaseActivity; the row popup sends each action to a helper here, and most helpers end
 * by rebuilding the list through initListView.
 */
public class DVIRActivity extends BaseActivity
{

    RecyclerView reportListView;
    TextView empty;
    ImageView imgDraft;
    ImageView imgFilter;
    ImageView sync;
    EditText search;
    ImageView imgSort;
    /**
     * Shared by uploadReport and the corrective-action download; each caller sets or keeps the
     * message, shows it, and its network callback dismisses it.
     */
    private ProgressDialog progress_dialog;

    /**
     * Replaced by each initListView call, so any code holding the old adapter (listener, filter)
     * must be set again on the new one.
     */
    DVIRAdapter dvirAdapter;
    /**
     * Rows loaded from DVIRDB for the current mode; the sort helpers reorder this list in place.
     */
    List<DVIR_Inspection> mlist;
    ExtendedFloatingActionButton fab;
    LinearLayout btn_back;
    TextView title;

    SharedValue shared;

    /**
     * setContentView must run before init, because init looks up every view with findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        progressStuff();
        init();
    }

    /**
     * Finds the views, attaches click and text listeners, then fills the list and starts a silent
     * background sync.
     */
    public void init()
    {
        shared = new SharedValue(DVIRActivity.this);

        reportListView=findViewById(R.id.reportListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DVIRActivity.this);
        reportListView.setLayoutManager(layoutManager);
        empty=findViewById(R.id.empty);
        imgDraft=findViewById(R.id.imgDraft);
        imgFilter=findViewById(R.id.imgFilter);
        search=findViewById(R.id.search);
        imgSort=findViewById(R.id.imgSort);
        sync=findViewById(R.id.sync);
        btn_back=findViewById(R.id.btn_back);
        title=findViewById(R.id.title);
        title.setText(R.string.dvir);
        MaterialButton btn_help=findViewById(R.id.btn_help);
        btn_help.setVisibility(View.GONE);

        // The draft button is hidden on this screen in every mode.
        imgDraft.setVisibility(View.GONE);

        fab=findViewById(R.id.fab);

        // Request code 201 means a return from the new-inspection screen reaches onActivityResult,
        // which reloads the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(DVIRActivity.this, NewInspectionActivity.class);
                startActivityForResult(i, 201);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                sortDialog();
            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Every keystroke filters on the whole current text, not only the changed part.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text gets shorter, the adapter is reset first.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    dvirAdapter.resetData();
                }
                dvirAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Runs progressStuff a second time, so progress_dialog now holds a new dialog with the
        // uploading message.
        progressStuff();
        // Sort mode 1 is by date, newest first.
        initListView(1);
        // The first list is shown from local data at once; if there is network, syncDataBackend
        // rebuilds it about 2 s later.
        syncDataBackend();
    }

    /**
     * Builds the shared progress dialog; it can't be cancelled, so only a network callback's
     * dismiss closes it.
     */
    private void progressStuff()
    {
        progress_dialog=new ProgressDialog(DVIRActivity.this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }



    private void sortDialog()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DVIRActivity.this);
        builder.setCancelable(false);
        // The positions in this string array decide the sort: index 0, 1 and 2 map to modes 1, 2
        // and 3 below; any other index reloads nothing.
        final String[] state_list = getResources().getStringArray(R.array.sortingDashboard);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DVIRActivity.this,
                android.R.layout.select_dialog_item, state_list);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each choice reloads the rows from the database before sorting, so a sort also
                // picks up any new data.
                if (which == 0)
                {
                    initListView(1);
                } else if (which == 1) {
                    initListView(2);
                } else if (which == 2) {
                    initListView(3);
                }
                // The icon turns blue after any choice, as a sign that a sort was chosen by hand.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Closing without a choice only hides the soft keyboard; the list is not reloaded.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * value picks the sort: 1 date (newest first), 2 report number (descending), 3 vehicle number
     * (ascending); any other value leaves the database order.
     */
    public void initListView(int value)
    {
        // The extra comes from the launching intent, so the mode stays the same for every rebuild
        // during this activity's life.
        String s = getIntent().getStringExtra("sync_data");
        if (s != null && s.equals("sync_data"))
        {
            fab.setVisibility(View.GONE);
            imgDraft.setVisibility(View.GONE);
            imgFilter.setVisibility(View.GONE);
            // Sync mode hides the create, draft and filter controls and lists only the rows
            // getNotUploadedList returns.
            mlist = new DVIRDB(DVIRActivity.this).getNotUploadedList();
        }
        else
        {
            mlist=new DVIRDB(DVIRActivity.this).getDVIRList();
        }
        // The sort below runs on mlist after it has been handed to this adapter.
        dvirAdapter=new DVIRAdapter(DVIRActivity.this,mlist,1);
        reportListView.setAdapter(dvirAdapter);

        // The empty view follows the unfiltered list size; a search that matches nothing does not
        // show it.
        if (mlist.size()==0)
        {
            empty.setVisibility(View.VISIBLE);
        }
        else
        {
            empty.setVisibility(View.GONE);
        }
        if (value == 1)
            sortByDate();
        else if (value == 2)
            sortByReport();
        else if (value == 3)
            sortBySerialNo();

        // Must follow the new adapter, because the click listener belongs to the adapter instance
        // it was set on.
        setListViewListener();
        // Keeps the search box text in force after a rebuild, for example after a sort or a return
        // from another screen.
        if (search.getText().length() > 0) dvirAdapter.getFilter().filter(search.getText().toString());
    }

    /**
     * Arguments are swapped to (v2, v1), which reverses the natural order: "R10" comes before
     * "R9".
     */
    private void sortByReport()
    {
        Collections.sort(mlist, new Comparator<DVIR_Inspection>() {
            @Override
            public int compare(final DVIR_Inspection object1, final DVIR_Inspection object2)
            {
                String v1=object1.getReport_number();
                String v2=object2.getReport_number();
                return naturalCompare(v2, v1, true);
            }
        });
    }

    /**
     * Arguments in (v1, v2) order give ascending natural order: "V9" comes before "V10". A null
     * vehicle number throws in naturalCompare.
     */
    private void sortBySerialNo()
    {
        Collections.sort(mlist, new Comparator<DVIR_Inspection>() {
            @Override
            public int compare(final DVIR_Inspection object1, final DVIR_Inspection object2) {
                String v1=object1.getVehicle_number();
                String v2=object2.getVehicle_number();
                return naturalCompare(v1, v2, true);
            }
        });
    }

    /**
     * Sorts newest first by parsing the stored date text; a new SimpleDateFormat is made per
     * compare because the format holds state while parsing.
     */
    private void sortByDate()
    {
        Collections.sort(mlist, new Comparator<DVIR_Inspection>() {
            @Override
            public int compare(final DVIR_Inspection object1, final DVIR_Inspection object2)
            {
                String v1=object1.getInspection_date();
                String v2=object2.getInspection_date();
                try {
                    // The pattern expects a two-digit day, English month abbreviation, four-digit
                    // year, 12-hour time and an AM/PM marker.
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = f.parse(v1);
                    Date d2 = f.parse(v2);
                    // d2 against d1 puts later dates first.
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    // If either date fails to parse, the raw strings are compared in reverse,
                    // which is also descending but by text, not by time.
                    return v2.compareTo(v1);
                }
            }
        });
    }

    /**
     * Compares strings so that runs of digits order by value rather than by character. Both
     * arguments must be non-null; nocase lowercases both first. Digit runs are compared position
     * by position: the first differing digit is remembered in fractionResult, and a longer run
     * wins. Trace "a12" vs "a13": position 1 gives '1'-'1' = 0, position 2 gives '2'-'3' = -1, the
     * loop ends with equal lengths, and -1 is returned.
     */
    public static int naturalCompare(String a, String b, boolean nocase) {
        int ca, cb;
        int fractionResult = 0;

        if (nocase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        // Only the first minlen characters are walked; leftover characters are judged after the
        // loop.
        int la = a.length(), lb = b.length();
        final int minlen = Math.min(la, lb);
        boolean inFraction = false;
        for (int i = 0; i < minlen; i++) {
            ca = a.charAt(i);
            cb = b.charAt(i);

            final boolean aIsDigit = ca >= '0' && ca <= '9';
            final boolean bIsDigit = cb >= '0' && cb <= '9';

            // Inside a digit run: a digit facing a non-digit means that side's number is longer,
            // so it wins (1 or -1); when both runs end together the remembered digit difference
            // decides; with no difference, unequal characters decide, else the run is closed and
            // scanning goes on. Trace "a2b" vs "a3b": position 1 stores -1, position 2 is 'b' vs
            // 'b', so -1 is returned.
            if (inFraction) {
                if (aIsDigit && bIsDigit) {
                    if (fractionResult == 0) {
                        fractionResult = ca - cb;
                    }
                } else if (aIsDigit)
                    return 1;
                else if (bIsDigit)
                    return -1;
                else if (fractionResult != 0)
                    return fractionResult;
                else if (ca != cb)
                    return ca - cb;
                else
                    inFraction = false;
            } else {
                // Starts a digit run; the first digit pair is recorded at once, so "9" vs "1"
                // already stores 8.
                if (aIsDigit && bIsDigit) {
                    if (fractionResult == 0) {
                        fractionResult = ca - cb;
                    }
                    inFraction = true;
                } else if (ca != cb) {
                    // Outside a digit run the first differing character decides, as an ordinary
                    // character comparison.
                    return (ca - cb);
                }
            }
        }
        // The loop ended inside a digit run. Trace "a10" vs "a9": position 1 stores '1'-'9' = -8,
        // then minlen 2 ends the loop; a still has the digit '0' at index 2, so its number is
        // longer and 1 is returned although the stored result was negative.
        if (inFraction) {
            /* We had a number we were comparing, and it's not resolved. */
            if (la > lb
                    && a.charAt(lb) >= '0' && a.charAt(lb) <= '9')
                return 1;
            else if (lb > la
                    && b.charAt(la) >= '0' && b.charAt(la) <= '9')
                return -1;
            else
                return fractionResult != 0 ? fractionResult : la - lb;
        }
        // No digit run was open and every compared character matched, so the shorter string sorts
        // first: "ab" before "abc".
        return la - lb;
    }
    /**
     * Attaches the row tap handler that builds a popup of actions; the menu's items are handled by
     * their order value, so the menu resource's order numbers must stay 1, 2, 3, 5, 6 and 7 for
     * these branches to match.
     */
    private void setListViewListener()
    {
        dvirAdapter.setClickListener(new DVIRAdapter.ItemClickListener()
        {
            @Override
            public void onClick(View view, final int position)
            {
                // The role is read under the key "admin"; only the exact value "employee" (any
                // case) changes the menu, by hiding delete.
                final String user_role = new SharedValue(DVIRActivity.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(DVIRActivity.this, view);
                try
                {
                    // The popup menu class keeps icons hidden by default; this reflective call
                    // asks it to show them. Any failure is only printed, and the menu still opens
                    // without icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.inspection_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                MenuItem item1_view = menu.findItem(R.id.item1);
                MenuItem item2_share = menu.findItem(R.id.item2);
                MenuItem item3_upload = menu.findItem(R.id.item3);
                MenuItem item4_inspect = menu.findItem(R.id.item4);
                MenuItem item5_corrective_action = menu.findItem(R.id.item5);
                MenuItem item6_archive = menu.findItem(R.id.item6);
                MenuItem item7_delete = menu.findItem(R.id.item7);
                // The inspect item is hidden in every mode, and no branch below handles order 4.
                item4_inspect.setVisible(false);

                // In sync mode view, share, corrective action, delete and archive are all hidden,
                // leaving upload as the only looked-up item that can still show.
                String from = getIntent().getStringExtra("sync_data");
                if (from != null && from.equals("sync_data"))
                {
                    item1_view.setVisible(false);
                    item2_share.setVisible(false);
                    item5_corrective_action.setVisible(false);
                    item7_delete.setVisible(false);
                    item6_archive.setVisible(false);
                }

                if (user_role.equalsIgnoreCase("employee"))
                {
                    item7_delete.setVisible(false);
                }

                // Read at tap time by position; the action handlers below read the row again by
                // position when an item is chosen.
                String u = dvirAdapter.getItem(position).getUploaded();
                final String clickedId = dvirAdapter.getItem(position).getmId();
                // Only the exact value "1" hides upload; null or any other value keeps it.
                if (u != null && u.equals("1"))
                {
                    item3_upload.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // View: a local PDF that still exists opens in an external viewer;
                        // otherwise a stored URL longer than 12 characters opens in ViewPDF;
                        // otherwise a toast says no PDF is available.
                        if (item.getOrder() == 1)
                        {
                            String filepath = dvirAdapter.getItem(position).getPdf_local_path();
                            String url = dvirAdapter.getItem(position).getPdf_url();
                            if (filepath != null)
                            {
                                File file = new File(filepath);
                                if (file.exists())
                                {
                                    showReport(filepath);
                                } else if (url != null && url.length() > 12)
                                {
                                    Intent i = new Intent(DVIRActivity.this, ViewPDF.class);
                                    i.putExtra("pdf_url", url);
                                    startActivity(i);
                                } else
                                    Toast.makeText(DVIRActivity.this, R.string.pdf_not_available, Toast.LENGTH_SHORT).show();
                            } else {
                                // With no local path at all, the same URL test decides between
                                // ViewPDF and the toast.
                                if (url != null && url.length() > 12)
                                {
                                    Intent i = new Intent(DVIRActivity.this, ViewPDF.class);
                                    i.putExtra("pdf_url", url);
                                    startActivity(i);
                                } else
                                    Toast.makeText(DVIRActivity.this, R.string.pdf_not_available, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (item.getOrder() == 2)
                        {
                            // Share: only the exact value "0" blocks sharing with a "not on cloud"
                            // alert; null or any other value goes on to share.
                            String u = dvirAdapter.getItem(position).getUploaded();
                            if (u != null && u.equals("0"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DVIRActivity.this);
                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.report_not_on_cloud);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else
                            {
                                String url = dvirAdapter.getItem(position).getPdf_url();
                                String report_number = dvirAdapter.getItem(position).getReport_number();
                                String vehicleNumber = dvirAdapter.getItem(position).getVehicle_number();
                                String vehicleName = dvirAdapter.getItem(position).getVehicle_name();
                                // Sends plain text only: the report number goes in the subject,
                                // and the vehicle number, vehicle name and PDF URL go in the body,
                                // one per line.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_hvi_report) + " - " + report_number);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.vehicleNumber) + " - " + vehicleNumber + "\n"
                                        + getString(R.string.vehicle_name) + " - " + vehicleName + "\n"
                                        + getString(R.string.report_link) + " - " + url);
                                startActivity(Intent.createChooser(sharingIntent, getString(R.string.sharing_hvi_report)));
                            }
                        }
                        else if (item.getOrder() == 3)
                        {
                            // Upload runs only for a row marked "0" and only on a fast connection;
                            // other values get an "already uploaded" alert.
                            String u = dvirAdapter.getItem(position).getUploaded();
                            if (u != null && u.equals("0"))
                            {
                                NetworkCheck networkCheck = new NetworkCheck(DVIRActivity.this);
                                if (networkCheck.isConnectedFast())
                                {
                                    uploadReport(position);
                                } else
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DVIRActivity.this);
                                    builder.setMessage(R.string.uploading_failed);
                                    builder.setTitle(R.string.alert);
                                    builder.setIcon(R.drawable.ic_failed_alert);
                                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            } else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DVIRActivity.this);
                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.report_already_uploaded);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                        else if (item.getOrder() == 5)
                        {
                            // Corrective action needs at least one failed item; the PDF source
                            // then depends on the upload flag.
                            String trId = dvirAdapter.getItem(position).getmId();
                            String pdf_local_path = dvirAdapter.getItem(position).getPdf_local_path();
                            String pdf_url = dvirAdapter.getItem(position).getPdf_url();
                            String file_name = dvirAdapter.getItem(position).getFile_name();
                            String u = dvirAdapter.getItem(position).getUploaded();
                            String fail = dvirAdapter.getItem(position).getFail();
                            // A null or empty fail value means no defective items, so an
                            // information dialog is shown and the handler returns early.
                            if (fail == null || fail.isEmpty()) {
                                new MaterialAlertDialogBuilder(DVIRActivity.this)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                return true;
                            }
                            // An uploaded row gets its PDF fresh from pdf_url; downloadPDF then
                            // opens the corrective action screen itself.
                            if (u != null && u.equals("1")) {
                                if (new NetworkCheck(DVIRActivity.this).isConnectedFast()) {
                                    // Changes the shared dialog's message; it keeps this message
                                    // for later shows until the next progressStuff call.
                                    progress_dialog.setMessage(getString(R.string.loading) + "....");
                                    progress_dialog.show();
                                    downloadPDF(pdf_url, file_name, trId);

                                } else {
                                    alertDialog(getString(R.string.no_internet_connection), getString(R.string.internet_connection_info));
                                }
                            }
                            else
                            {
                                // A row that is not uploaded must still have its local PDF file,
                                // or the user is told the report is not on the cloud.
                                File file1=new File(pdf_local_path);
                                if (file1.exists()) {
                                    // If no tasks for this inspection are stored locally,
                                    // checkTaskData starts a sync and returns false, so nothing
                                    // opens and the user must choose the action again.
                                    if (checkTaskData(position)) {
                                        Intent i = new Intent(DVIRActivity.this, CorrectiveActionActivity.class);
                                        i.putExtra("trId", trId);
                                        i.putExtra("pdf_local_path", pdf_local_path);
                                        startActivityForResult(i, 201);
                                    }
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.report_not_on_cloud));
                                }
                            }
                        }
                        else if(item.getOrder()==6)
                        {
                            // Archive asks for confirmation; choosing no does nothing.
                            final String trId = dvirAdapter.getItem(position).getmId();
                            new MaterialAlertDialogBuilder(DVIRActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_archive)
                                    .setIcon(R.drawable.ic_info_green)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            archiveInspection(trId, position);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        }
                        else if (item.getOrder()==7)
                        {
                            // Delete asks for confirmation, then removes the row from the adapter
                            // and the database.
                            AlertDialog.Builder builder=new AlertDialog.Builder(DVIRActivity.this);
                            builder.setTitle(R.string.delete);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setMessage(R.string.delete_confirm);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The id was read when the popup opened, so the row is found
                                    // again by id in case the list was rebuilt or reordered.
                                    String trId = clickedId;
                                    for (int i = 0; i < dvirAdapter.getItemCount(); i++) {
                                        if (trId.equals(dvirAdapter.getItem(i).getmId())) {
                                            dvirAdapter.removeItem(i);
                                            if (dvirAdapter.getItemCount() == 0) empty.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                    // The database delete runs even when no adapter row with the
                                    // id was found.
                                    DVIRDB dvirdb = new DVIRDB(DVIRActivity.this);
                                    dvirdb.delete(trId);
                                    Toast.makeText(DVIRActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();
                        }
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Returns true only when TaskDB already has tasks for this row's inspection id; otherwise it
     * starts syncInspectionDataByID and returns false without waiting.
     */
    private boolean checkTaskData(int position)
    {
        String trId = dvirAdapter.getItem(position).getmId();
        if (new TaskDB(DVIRActivity.this).getInspectionTaskList(trId).size() > 0) {
            return true;
        } else {
            syncInspectionDataByID(position);
        }
        return false;
    }

    /**
     * Marks the row archived in the database by setting archive to "1" on the stored record, then
     * drops it from the shown list at pos.
     */
    private void archiveInspection(String trId, int pos) {
        DVIRDB dvirdb=new DVIRDB(DVIRActivity.this);
        // getUpload re-reads the full record by id, so only the archive field changes when it is
        // written back.
        DVIR_Inspection row=dvirdb.getUpload(trId);
        row.setArchive("1");
        dvirdb.update(row);
        dvirAdapter.removeItem(pos);
        if (dvirAdapter.getItemCount() == 0) empty.setVisibility(View.VISIBLE);
        Toast.makeText(DVIRActivity.this, R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the list sorted by date for every request and result code, including a cancelled
     * return from a started screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the row's local PDF as multipart form data and stores the outcome on the row in
     * DVIRDB. Needs non-null report number, master email and local path.
     */
    private void uploadReport(int position)
    {
        // Shows whatever message the shared dialog holds at this moment.
        progress_dialog.show();

        final String trId = dvirAdapter.getItem(position).getmId();
        String pdf_local_path = dvirAdapter.getItem(position).getPdf_local_path();
        String master_email = dvirAdapter.getItem(position).getMaster_email();
        String report_number = dvirAdapter.getItem(position).getReport_number();

        long unixTime = System.currentTimeMillis() / 1000L;
        String timeStampString = Long.toString(unixTime);
        // Keeps only dots, commas, letters and digits of the report number and adds the Unix time
        // in seconds: "R-12/A" at second 123456 gives "R12A_123456", so repeated uploads get new
        // names.
        String fileName = report_number.replaceAll("[^.,a-zA-Z0-9]", "") + "_" + timeStampString;
        // Removes every '@' and '.' from the email; the result is sent as the folder field and
        // used in the stored URL.
        String to_replace = master_email.replaceAll("[@.]", "");
        String uploaded_url = "https://reports.example/upload/report/" + to_replace + "/" + fileName + ".pdf";

        // The row is re-read from the database and given the new file name and URL before the
        // request; both callbacks then save it, so those fields are stored whether or not the
        // upload succeeds.
        final DVIR_Inspection upload = new DVIRDB(DVIRActivity.this).getUpload(trId);
        upload.setFile_name(fileName);
        upload.setPdf_url(uploaded_url);

        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(pdf_local_path);
        // The whole file is sent as the "pdf" part, followed by two plain form fields: the folder
        // name and the file name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        Call<String> pdf_upload = apiInterface.inspectionPDFupload(MultipartBody.Part.createFormData("pdf", file.getName(), requestBody),
                RequestBody.create(MultipartBody.FORM, to_replace),
                RequestBody.create(MultipartBody.FORM, fileName));
        pdf_upload.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An HTTP error status is routed into onFailure, so every failure shares one path
                // that saves "0" and shows the alert.
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }
                // Marks the row uploaded, saves it, then rebuilds the list so the row's upload
                // action and state refresh.
                upload.setUploaded("1");
                new DVIRDB(DVIRActivity.this).update(upload);
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                // Keeps the row marked not uploaded so the upload action stays offered.
                upload.setUploaded("0");
                new DVIRDB(DVIRActivity.this).update(upload);
                AlertDialog.Builder builder = new AlertDialog.Builder(DVIRActivity.this);
                builder.setMessage(R.string.uploading_failed);
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setTitle(R.string.failed);
                builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                progress_dialog.dismiss();
            }
        });
    }

    public interface ServerAPI
    {
        @GET
        Call<ResponseBody> download(@Url String url);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://reports.example/upload/")
                .addConverterFactory(GsonConverterFactory.create())
                // Answers on the main thread, as Retrofit's Android platform gives them; the answer
                // starts a screen.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }

    /**
     * Downloads the PDF at url into the "InspectionPDF" directory as fileName.pdf, then opens the
     * corrective action screen with that local path. The caller shows progress_dialog; both
     * callbacks dismiss it.
     */
    public void downloadPDF(String url, String fileName, final String trId) {

        final File file1 = new MakeDirectory().getDirectory(DVIRActivity.this, "InspectionPDF");
        // MakeDirectory's toString() already ends with a separator.
        final String newPDFPath = file1.toString() + fileName + ".pdf";
        ServerAPI downloadService = ServerAPI.retrofit.create(ServerAPI.class);
        Call<ResponseBody> call = downloadService.download(url);
        // The callback shows dialogs and starts a screen, so it depends on the main-thread
        // executor set on ServerAPI.retrofit.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    File file = new File(newPDFPath);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // The whole body is read into memory before writing; for an HTTP error
                        // status body() is null, so this throws and lands in the catch, which
                        // shows "PDF not available".
                        fos.write(response.body().bytes());
                    }
                    // Request code 201 makes the return from corrective action reload the list
                    // through onActivityResult.
                    Intent i = new Intent(DVIRActivity.this, CorrectiveActionActivity.class);
                    i.putExtra("trId", trId);
                    i.putExtra("pdf_local_path", file.getAbsolutePath());
                    startActivityForResult(i, 201);
                } catch (Exception e) {
                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                }
                // Dismissed after both the success and the catch paths.
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure leaves no file behind and shows the same alert as a bad
                // response.
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Shows a fixed "report not on cloud" alert with an OK button that only closes it.
     */
    private void alertDialogReport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DVIRActivity.this);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setMessage(R.string.report_not_on_cloud);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shared error dialog with the failed icon and a single OK button that only closes it.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(DVIRActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens a local PDF in an external app through a content URI from the
     * "com.sylanex.hvi.provider" file provider; a null path or no app that handles PDFs ends in an
     * alert.
     */
    protected void showReport(String filepath) {
        if (filepath != null) {
            File file = new File(filepath);
            Uri fileUri = FileProvider.getUriForFile(DVIRActivity.this, "com.sylanex.hvi.provider", file);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(fileUri, "application/pdf");
            // The viewer app can read the content URI only through this granted read permission.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }


    /**
     * Starts a task sync for one inspection under a non-cancellable spinner. The spinner closes on
     * a fixed 2000 ms timer after taskSyncInspection returns; no completion signal is read.
     */
    private void syncInspectionDataByID(int position)
    {
        String trId = dvirAdapter.getItem(position).getmId();
        final ProgressDialog ringProgressDialog = ProgressDialog.show(DVIRActivity.this, getResources().getString(R.string.pleaseWait), getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();
        TaskDB taskdb = new TaskDB(this);
        taskdb.taskSyncInspection(trId);
        new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The timer can fire after the activity is gone, so it stops here rather than
                // touch a dead window.
                if (isDestroyed()) return;
                if (ringProgressDialog.isShowing())
                    ringProgressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Syncs the row's work order by number and its inspection tasks, then after 1000 ms looks the
     * work order up locally and opens it for update with request code 209, or shows "work order
     * not available".
     */
    private void syncWODataByID(int position)
    {
        String trId = dvirAdapter.getItem(position).getmId();
        String w = dvirAdapter.getItem(position).getWorkorder();
        final String workorder = w;
        final ProgressDialog ringProgressDialog = ProgressDialog.show(DVIRActivity.this, getResources().getString(R.string.pleaseWait), getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();
        WorkOrderDB workOrderDB = new WorkOrderDB(DVIRActivity.this);
        workOrderDB.workorderSyncByWO_Number(workorder);
        TaskDB taskdb = new TaskDB(this);
        taskdb.taskSyncInspection(trId);
        // The local lookup below runs after this fixed delay, so a work order that arrives later
        // than that is not found.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isDestroyed()) return;
                if (ringProgressDialog.isShowing())
                    ringProgressDialog.dismiss();

                List<HVI_Workorder> w = new WorkOrderDB(DVIRActivity.this).getWorkorderListByNumber(workorder);
                // With several matches the first one is opened.
                if (w.size() > 0) {
                    String workorderID = w.get(0).getmId();
                    Intent i = new Intent(DVIRActivity.this, WorkOrderView.class);
                    i.putExtra("update", "update");
                    i.putExtra("wo_row_id", workorderID);
                    startActivityForResult(i, 209);
                } else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        }.start();
    }

    /**
     * Silent sync used at startup: with network it starts dvirSync and, 2000 ms later, rebuilds
     * the list; without network it does nothing.
     */
    private void syncDataBackend()
    {
        if (new NetworkCheck(this).isNetworkAvailable())
        {
            DVIRDB dvirdb = new DVIRDB(DVIRActivity.this);
            dvirdb.dvirSync();
            // The wait is fixed; rows that arrive after it show only on a later rebuild.
            new CountDownTimer(2000, 1000)
            {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if (isDestroyed()) return;
                    initListView(1);
                }
            }.start();
        }
    }
    /**
     * Sync started from the sync button: with network it syncs reports and all tasks under a
     * spinner, then after 2000 ms closes it and rebuilds the list by date; offline it explains
     * that a connection is needed.
     */
    private void syncData()
    {
        // Uses isNetworkAvailable, while the upload and corrective-action paths use
        // isConnectedFast.
        if (new NetworkCheck(this).isNetworkAvailable())
        {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(DVIRActivity.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            DVIRDB dvirdb = new DVIRDB(DVIRActivity.this);
            dvirdb.dvirSync();

            TaskDB taskdb = new TaskDB(this);
            taskdb.taskSync();

            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (isDestroyed()) return;
                    if (ringProgressDialog.isShowing())
                        ringProgressDialog.dismiss();
                    initListView(1);
                }
            }.start();
        }
        else
        {
            // Offline path: only a dialog, no sync and no list rebuild.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DVIRActivity.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Same sync and offline dialog as syncData, but after the 2000 ms wait it runs all of init
     * again instead of only rebuilding the list, and it has no isDestroyed check.
     */
    private void syncdataOld()
    {
        if (new NetworkCheck(this).isNetworkAvailable())
        {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(DVIRActivity.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            DVIRDB dvirdb = new DVIRDB(DVIRActivity.this);
            dvirdb.dvirSync();

            TaskDB taskdb = new TaskDB(this);
            taskdb.taskSync();

            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (ringProgressDialog.isShowing())
                        ringProgressDialog.dismiss();
                    // init re-binds every view and listener, rebuilds the list and starts
                    // syncDataBackend again.
                    init();
                }
            }.start();
        }
        else
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DVIRActivity.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

}
