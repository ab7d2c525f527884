/*
 * Shows the stored incident reports in a list that can be searched, sorted, synced, opened as a
 * PDF, deleted and uploaded. onCreate wires the buttons and the search box, builds the upload
 * progress dialog, loads the list and starts a background sync. initListView is the one reload
 * path, used after sorting, after returning from the create screen, after syncing and after an
 * upload. A tap or long press opens a context menu, and the order value of the chosen item (0
 * view, 1 delete, 2 upload) picks the action in onContextItemSelected. The intent extra sync_data
 * narrows the list to reports not yet uploaded and leaves only the upload action in the menu.
 */
package com.sylanex.hvi.incident_report;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AcidentalReportDB;
import com.sylanex.hvi.incident_report.create_acidental_report.CreateAcidentalActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcidentalReport  extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    TextView empty_viewinspection;
    EditText search;
    /**
     * The list handed to the current adapter. initListView replaces it on every reload, so sorts
     * and deletes work on the list the adapter holds at that moment.
     */
    List<HVI_Acidental> mlist;
    /**
     * Replaced on every reload. The listeners read it through this field, so they always reach the
     * newest adapter.
     */
    private AcidentalReportAdapter adapter;
    ImageView imgSort;
    ExtendedFloatingActionButton fab_accidentalReport;
    /**
     * Built once in progressStuff and shown only while an upload request is running. Both upload
     * callbacks dismiss it.
     */
    private android.app.ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incident_report);
        LinearLayout mBackBtn = findViewById(R.id.btn_back);
        TextView mTitle = findViewById(R.id.title);
        ImageView sync = findViewById(R.id.sync);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        listView = findViewById(R.id.allcomplaintlist);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });
        //===================sorting========================
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog();
            }
        });
        //===============list search========================
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // When characters are removed (count < before) the list is first reset to the full
            // set.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    adapter.resetData();
                }
                // Filtering runs asynchronously, and the rows shown change only when the filter
                // publishes its result.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable edit) {
            }
        });

        fab_accidentalReport = findViewById(R.id.fab);
        empty_viewinspection = findViewById(R.id.empty_viewinspection);

        fab_accidentalReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent mIntent = new Intent(AcidentalReport.this, CreateAcidentalActivity.class);
                mIntent.putExtra("type", "new");
                // Request code 201 is never checked. onActivityResult reloads the list for any
                // result, so a report created on that screen appears when the user returns.
                startActivityForResult(mIntent, 201);
            }
        });
        // progressStuff must run before any upload can show the dialog. initListView runs only
        // after the fab and the empty view are found, because it may hide or show them.
        progressStuff();
        initListView(0);
        // The background sync starts after the first load, so stored reports appear at once and
        // are reloaded when the sync timer fires.
        syncDataBackend();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload always uses date order (0), whatever sort was picked before. The search text
        // stays applied, because initListView filters again.
        initListView(0);
    }

    /**
     * Rebuilds the list from the database and creates a new adapter each time, then reapplies the
     * current search text. The sort runs after setAdapter on the same list object the adapter
     * holds, so the adapter sees the new order. Values for sorttype follow the order of
     * R.array.sortingIncidental: 0 is date, 1 is vehicle number, 2 is vehicle name. Any other
     * value leaves the database order.
     */
    public void initListView(int sorttype) {
        AcidentalReportDB db = new AcidentalReportDB(this);
        String val = getIntent().getStringExtra("sync_data");
        // Only the exact extra value "sync_data" switches on sync mode. Any other value or no
        // extra shows the full list.
        if (val != null && val.equals("sync_data")) {
            fab_accidentalReport.setVisibility(View.GONE);
            mlist = db.getNotUploadedList();
        } else {
            mlist = db.getIncidentalList();
        }

        if (mlist.size() == 0) {
            empty_viewinspection.setVisibility(View.VISIBLE);
        } else {
            empty_viewinspection.setVisibility(View.GONE);
        }
        // A fresh adapter starts unfiltered, which is why the current query is applied again
        // below.
        adapter = new AcidentalReportAdapter(this, mlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);

        if (sorttype == 0) {
            sortByDate();
        } else if (sorttype == 1) {
            sortByNumber();
        } else if (sorttype == 2) {
            sortByName();
        }
        String query = search.getText().toString();
        // An empty query needs no filter, since the new adapter already shows the whole list.
        if (query.length() > 0) {
            adapter.getFilter().filter(query);
        }


    }

    /**
     * Orders vehicle numbers from highest to lowest in natural order, because the arguments to
     * naturalCompare are swapped. For example, "ka10" comes before "ka9". A null vehicle number
     * makes naturalCompare throw.
     */
    private void sortByNumber() {
        Collections.sort(mlist, new Comparator<HVI_Acidental>() {
            @Override
            public int compare(HVI_Acidental inspection, HVI_Acidental inspection2) {

                String vechno1 = inspection.getVehicle_number();
                String vechno2 = inspection2.getVehicle_number();

                return naturalCompare(vechno2, vechno1, true);
            }
        });
    }

    /**
     * Orders vehicle names the same way as sortByNumber, descending by naturalCompare with case
     * ignored.
     */
    private void sortByName() {
        Collections.sort(mlist, new Comparator<HVI_Acidental>() {
            @Override
            public int compare(HVI_Acidental inspection, HVI_Acidental inspection2) {

                String vechno1 = inspection.getVehicle_name();
                String vechno2 = inspection2.getVehicle_name();

                return naturalCompare(vechno2, vechno1, true);
            }
        });
    }


    /**
     * Puts the newest incident first by comparing d2 with d1. If either string fails to parse,
     * that pair falls back to reversed plain string order.
     */
    private void sortByDate() {
        // Created once per sort and shared by every comparison in that sort. The English locale
        // keeps month abbreviations parseable whatever the device language is.
        final DateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Collections.sort(mlist, new Comparator<HVI_Acidental>() {
            @Override
            public int compare(HVI_Acidental inspection, HVI_Acidental inspection2) {

                String date1 = inspection.getIncident_date();
                String date2 = inspection2.getIncident_date();

                try {

                    Date d1 = inputFormat.parse(date1);
                    Date d2 = inputFormat.parse(date2);

                    return d2.compareTo(d1);

                } catch (Exception e) {
                    // This runs for every pair that cannot be parsed, so it can log many times in
                    // a single sort.
                    Log.i("avd", "enter");
                    return date2.compareTo(date1);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A plain tap opens the same menu as a long press, because the list is registered for
        // context menus in initListView.
        openContextMenu(arg1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String val = getIntent().getStringExtra("sync_data");
        if (val != null && val.equals("sync_data")) {
            // In sync mode only upload is offered. Its order value of 2 is what
            // onContextItemSelected reads, so the values set here and the checks there must stay
            // in step.
            menu.add(2, v.getId(), 2, R.string.upload);
        } else {
            menu.setHeaderTitle(R.string.choose_action);
            menu.add(0, v.getId(), 0, R.string.view_report);
            menu.add(2, v.getId(), 2, R.string.upload);
            SharedValue sharedValue = new SharedValue(this);
            // Delete appears only when the stored "admin" value equals "admin", ignoring case. A
            // missing value reads as empty, which hides the delete item.
            String role = sharedValue.getValue("admin", "");
            if (role.equalsIgnoreCase("admin")) {
                menu.add(1, v.getId(), 1, R.string.delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position indexes the list the adapter currently shows, which may be filtered. getItem
        // therefore returns the tapped row even while a search is active.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final View rowView = info.targetView;
        final int position = info.position;
        // The action is chosen by the item's order value, not its id: 0 views, 1 deletes and 2
        // uploads.
        if (item.getOrder() == 0) {
            // A local PDF that still exists is opened first. If it is missing, a blob path longer
            // than 12 characters is opened in ViewPDF. Anything else shows a toast.
            String fileStr = adapter.getItem(position).getFile_path();
            String bolbStr = adapter.getItem(position).getBlob_path();
            if (fileStr != null) {
                File localFile = new File(fileStr);
                if (localFile.exists()) {
                    showReport(fileStr);
                } else {
                    if (bolbStr != null && bolbStr.length() > 12) {
                        Intent i = new Intent(AcidentalReport.this, ViewPDF.class);
                        i.putExtra("pdf_url", bolbStr);
                        startActivity(i);
                    } else {
                        Toast.makeText(AcidentalReport.this, R.string.pdf_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (bolbStr != null && bolbStr.length() > 12) {
                    Intent i = new Intent(AcidentalReport.this, ViewPDF.class);
                    i.putExtra("pdf_url", bolbStr);
                    startActivity(i);
                } else {
                    Toast.makeText(AcidentalReport.this, R.string.pdf_not_available, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (item.getOrder() == 1) {
            final HVI_Acidental row = adapter.getItem(position);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AcidentalReport.this);
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(R.string.do_you_want);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AcidentalReportDB mDB = new AcidentalReportDB(AcidentalReport.this);
                    // The row is deleted by its id in the database first, then removed from the
                    // adapter. The adapter is backed by mlist, so remove also drops the entry from
                    // mlist. The row is captured when the menu item is chosen, so a reload before
                    // the confirm cannot move it.
                    mDB.delete(row.getmId());
                    adapter.remove(row);
                    adapter.notifyDataSetChanged();
                    // The empty view is shown here once the last row is gone. Only the next
                    // initListView can hide it again.
                    if (adapter.getCount() == 0) {
                        empty_viewinspection.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(AcidentalReport.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (item.getOrder() == 2) {
            String uploading = adapter.getItem(position).getUploaded();
            // Only a record whose flag is exactly "0" can be uploaded. A flag of "1", a null or
            // any other value shows the already-uploaded alert.
            if (uploading != null && uploading.equals("0")) {
                NetworkCheck mNW = new NetworkCheck(AcidentalReport.this);
                // A connection that is merely available is not enough here: the upload needs
                // isConnectedFast to return true.
                if (mNW.isConnectedFast()) {
                    uploadReport(position);
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AcidentalReport.this);
                    builder.setMessage(R.string.uploading_failed);
                    builder.setTitle(R.string.alert);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else {
                MaterialAlertDialogBuilder build = new MaterialAlertDialogBuilder(AcidentalReport.this);
                build.setTitle(R.string.alert);
                build.setMessage(R.string.report_already_uploaded);
                build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                build.show();
            }
        }
        // Every selection is reported as handled, including order values that match no branch.
        return true;
    }

    /**
     * Uploads the local PDF of the row shown at posit as a multipart request. The record to update
     * is read again from the database by its id, its blob path is set, and a callback saves it
     * with the new uploaded flag.
     */
    private void uploadReport(final int posit) {
        progress_dialog.show();
        String mID = adapter.getItem(posit).getmId();
        final String file_path = adapter.getItem(posit).getFile_path();
        final String user_email = adapter.getItem(posit).getUser_email();
        final String incidentno = adapter.getItem(posit).getIncident_number();
        String now = Long.toString(System.currentTimeMillis() / 1000L);
        // Removes every character except letters, digits, '.' and ',' from the incident number,
        // then appends the Unix time in seconds. For example, "INC/12 A" at time t becomes
        // "INC12A_t".
        final String pdfName = incidentno.replaceAll("[^.,a-zA-Z0-9]", "") + "_" + now;
        // Every '@' and '.' is removed from the email, and the result is used as the folder name.
        final String creamail = user_email.replaceAll("[@.]", "");
        // The blob path combines the same folder name and file name that are sent below as form
        // fields.
        final String bloburl = "https://reports.example/upload/incident/" + creamail + "/" + pdfName +".pdf";
        AcidentalReportDB adb = new AcidentalReportDB(AcidentalReport.this);
        final HVI_Acidental hvi_acidental = adb.getUpload(mID);
        hvi_acidental.setBlob_path(bloburl);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(file_path);
        RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("image"), file);
        // The file goes in the multipart part "pdf" under its local file name. The two form parts
        // carry the folder name and the file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody creaname = RequestBody.create(MultipartBody.FORM,creamail);
        RequestBody filename = RequestBody.create(MultipartBody.FORM,pdfName);

        Call<String> call = apiService.incidentPDFupload(body,creaname,filename);
        // Retrofit on Android runs these callbacks on the main thread, which is why they can
        // reload the list and show dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a successful HTTP response marks the report as uploaded.
                if (!response.isSuccessful()) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // On success the flag becomes "1" and is saved, then the list is rebuilt so the
                // row shows its cloud-done icon. The sort order returns to date.
                hvi_acidental.setUploaded("1");
                AcidentalReportDB db = new AcidentalReportDB(AcidentalReport.this);
                db.update(hvi_acidental);
                initListView(0);
                sortByDate();
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the flag is saved as "0", so the row can still be uploaded again.
                hvi_acidental.setUploaded("0");
                AcidentalReportDB db = new AcidentalReportDB(AcidentalReport.this);
                db.update(hvi_acidental);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AcidentalReport.this);
                builder.setMessage(R.string.uploading_failed);
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setTitle(R.string.failed);
                builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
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

    protected void showReport(String path) {
        if (path != null) {
            // FileProvider turns the private file path into a content URI under this authority,
            // which must match the provider the app declares. The read grant lets the external PDF
            // viewer open that URI.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.sylanex.hvi.provider", new File(path));
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, "application/pdf");
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(target);
        } else {
            // The context menu calls this only with a non-null path, so this toast is reached only
            // when another caller passes null.
            Toast.makeText(this, R.string.pdfnotexist, Toast.LENGTH_SHORT).show();
        }
    }

    private void sortDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AcidentalReport.this);
        // Back and outside taps are ignored, so the dialog closes only by picking a sort or
        // pressing Close.
        builder.setCancelable(false);
        String[] comboType = this.getResources().getStringArray(R.array.sortingIncidental);
        ArrayAdapter<String> aspinnertype = new ArrayAdapter(this, android.R.layout.select_dialog_item, comboType);
        builder.setAdapter(aspinnertype, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in R.array.sortingIncidental and is passed straight
                // through as the sort type that initListView expects.
                initListView(which);
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing without a choice also keeps the soft keyboard hidden when the window
                // regains focus.
                AcidentalReport.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    //====================synch in background===============================////////
    private void syncDataBackend() {
        // The silent sync runs only when a network is available. Without one it is skipped with no
        // message.
        boolean conn = new NetworkCheck(AcidentalReport.this).isNetworkAvailable();
        if (conn) {
            AcidentalReportDB db = new AcidentalReportDB(AcidentalReport.this);
            db.incidentalSync();

            // The list is reloaded on a fixed two-second timer started after incidentalSync
            // returns. onTick does nothing.
            CountDownTimer t = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The timer can still fire after the activity has closed. This guard stops it
                    // from touching the views of a destroyed activity.
                    if (isDestroyed()) return;
                    initListView(0);
                }
            };
            t.start();
        }
    }

    private void syncData() {

        boolean mConnected = new NetworkCheck(AcidentalReport.this).isNetworkAvailable();
        if (mConnected) {
            // The manual sync shows a dialog that cannot be cancelled, so the user waits for the
            // two-second reload.
            final android.app.ProgressDialog ringProgressDialog = android.app.ProgressDialog.show(AcidentalReport.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);

            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            AcidentalReportDB db = new AcidentalReportDB(AcidentalReport.this);
            db.incidentalSync();

            CountDownTimer t = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (isDestroyed()) return;
                    // The check avoids dismissing a dialog that has already closed.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                    initListView(0);
                }
            };
            t.start();
        } else {
            // The manual sync is the only path that tells the user there is no connection.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AcidentalReport.this);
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


    /**
     * Builds the single dialog that uploadReport shows. Because it cannot be cancelled, the user
     * cannot dismiss it while a request is running.
     */
    private void progressStuff() {
        progress_dialog = new android.app.ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    /**
     * Turns on the list's text filter and attaches a watcher that resets the adapter when text is
     * deleted and filters it on every change.
     */
    protected void filter() {
        listView.setTextFilterEnabled(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    adapter.resetData();
                }
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable edit) {
            }
        });
    }

    /**
     * Orders strings so that runs of digits compare by length first: a longer run is larger, and
     * runs of equal length are decided by their first differing digit. Outside digit runs, the
     * first differing character decides. Only the sign of the result matters, since its size is a
     * character difference. With ignoreCase set, both strings are lowercased first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        boolean inNumber = false;
        // First differing digit inside the current run of digits
        int numberDiff = 0;
        int i = 0;
        while (i < minSize) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);

            boolean aIsDigit = (aChar >= '0' && aChar <= '9');
            boolean bIsDigit = (bChar >= '0' && bChar <= '9');

            // Inside a digit run, if only one string still has a digit, that string's run is
            // longer and therefore larger.
            if (inNumber) {
                if (aIsDigit && bIsDigit) {
                    if (numberDiff == 0) {
                        numberDiff = aChar - bChar;
                    }
                } else if (aIsDigit) {
                    return 1;
                } else if (bIsDigit) {
                    return -1;
                } else { // both not digits
                    if (numberDiff != 0) { // Numbers have same length but differ
                        return numberDiff;
                    }
                    if (aChar != bChar) {
                        return aChar - bChar;
                    }
                    // This is reached only while numberDiff is 0, so the next digit run starts
                    // clean.
                    inNumber = false;
                }
            } else if (aIsDigit && bIsDigit) {
                if (numberDiff == 0) {
                    numberDiff = aChar - bChar;
                }
                inNumber = true;
            } else if (aChar != bChar) {
                return aChar - bChar;
            }
            i++;
        }
        // Example with "ka9" and "ka10": '9' against '1' sets numberDiff to 8 and the loop stops
        // after three characters. b still has the digit '0', so the result is -1, making "ka9" the
        // smaller string.
        if (inNumber) { // At end of string, and parsing digits
            if (aLength > minSize && (a.charAt(minSize) >= '0' && a.charAt(minSize) <= '9')) {
                // a has more digits so is bigger
                return 1;
            } else if (bLength > minSize && (b.charAt(minSize) >= '0' && b.charAt(minSize) <= '9')) {
                // b has more digits so is bigger
                return -1;
            } else {
                // Same digit count, so the first differing digit decides
                return numberDiff != 0 ? numberDiff : aLength - bLength;
            }
        } else {
            // No digit run is open and every shared character matched, so the shorter string comes
            // first. Equal strings return 0.
            return aLength - bLength;
        }
    }

}
