/*
 * Shows the work orders assigned to the user in a list loaded from WorkOrderDB. Each row can be
 * opened, edited, deleted, archived, shown as a PDF or uploaded. onCreateView builds the upload
 * dialog and calls initListView, which reloads the rows, makes a new adapter, optionally sorts,
 * and sets the row and status listeners. Opening and editing go through syncWODataByID, which runs
 * the related table sync calls before starting an activity for result; onActivityResult then
 * reloads the list. Uploading sends the local PDF through Retrofit and records the outcome on the
 * work order row.
 */
package com.sylanex.hvi.workorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AdditionalCostDB;
import com.sylanex.hvi.database.wo_database.AttachmentDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.RemarkDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Assigned_Wo extends Fragment {


    //data
    WorkorderAdapter historyAdapter;

    /**
     * Rows loaded by initListView and passed to the adapter; the sort methods reorder this list in
     * place, so they only make sense after initListView has set it.
     */
    List<HVI_Workorder> mWoList;
    SharedValue shared;
    String userEmail;

    //views
    private View rootView;
    TextView emptyText;
    RecyclerView historyListView;
    /**
     * Single upload dialog built by progressStuff; uploadReport shows it and both upload callbacks
     * dismiss it.
     */
    private ProgressDialog progress_dialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);

        //get data
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        // Must run before any upload, because uploadReport calls show on progress_dialog without a
        // null check.
        progressStuff();

        //assign
        emptyText = rootView.findViewById(R.id.empty);
        historyListView = rootView.findViewById(R.id.mhistoryView);

        //set layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(layoutManager);

        // 10 matches none of the sort codes 1 to 3, so the rows keep the order WorkOrderDB
        // returns.
        initListView(10);

        return rootView;
    }

    /**
     * When text_before_count is less than text_percent_count, the adapter data is reset before
     * filtering. Nothing happens until initListView has created the adapter.
     */
    public void searchList(final CharSequence text, int text_before_count, int text_percent_count) {
        query = text;
        if (historyAdapter != null) {
            if (text_before_count < text_percent_count) {
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(text);
        }

    }

    private CharSequence query = "";

    /**
     * sort 1 orders newest first, 2 by work order number and 3 by vehicle number; any other value
     * keeps database order. Every call builds a new adapter, so the listeners must be attached
     * again, which the last step does.
     */
    public void initListView(int sort) {
        mWoList = new WorkOrderDB(getActivity()).getAssignedWorkorderList();
        // The empty text follows this fresh load; a delete through the menu updates it too.
        if (mWoList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 1);

        historyListView.setAdapter(historyAdapter);
        if (sort ==1) {
            sortByDate();
        } else if (sort ==2) {
            sortByWO();
        }
        if (sort ==3) {
            sortByVehicle();
        }
        if (query.length() > 0) historyAdapter.getFilter().filter(query);

        setListViewListener();
    }


    /**
     * Attaches both listeners to the current adapter; it must be called again after each new
     * adapter is created.
     */
    private void setListViewListener() {

        /*
         *   status click
         *
         */
        historyAdapter.setStatusClickListener(new WorkorderAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Tapping the status does the same as the first menu entry: sync, then open
                // WorkOrderView.
                syncWODataByID(position, "view");
            }
        });

        /*
        *   row click
        *
         */
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                final String clickedId = historyAdapter.getItem(position).getmId();


                SharedValue shared = new SharedValue(getActivity());
                String check_admin = shared.getValue("admin", "");

                // Captured when the menu opens; the upload branch below tests this value, not a
                // fresh read.
                String status_check = historyAdapter.getItem(position).getUploaded();
                historyAdapter.getItem(position).getWo_status();


                PopupMenu popup = new PopupMenu(getActivity(), view);
                // force icons to show in the popup menu
                try {
                    // Calls the hidden setOptionalIconsVisible method on the menu class by
                    // reflection; if that fails, the error is only logged and the menu shows
                    // without icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();

                //enable disable
                Menu menu = popup.getMenu();

                MenuItem item_0 = menu.findItem(R.id.item0);
                MenuItem item_1 = menu.findItem(R.id.item1);
                MenuItem item_2 = menu.findItem(R.id.item2);
                MenuItem item_3 = menu.findItem(R.id.item3);
                MenuItem item_4 = menu.findItem(R.id.item4);
                MenuItem item_5 = menu.findItem(R.id.item5);

                item_3.setVisible(false);//archive

                //disable edit to sync wo
                String WorkOrder_SYNC_STATUS = getActivity().getIntent().getStringExtra("sync_data");
                // When the hosting activity was started with extra sync_data equal to "sync_data",
                // only item4, the upload entry, stays visible.
                if (WorkOrder_SYNC_STATUS != null) {
                    if (WorkOrder_SYNC_STATUS.equals("sync_data")) {
                        item_0.setVisible(false);
                        item_1.setVisible(false);
                        item_2.setVisible(false);
                        item_3.setVisible(false);
                        item_5.setVisible(false);
                    }
                }

                //disable Delete if Employee
                if (check_admin.equalsIgnoreCase("employee")) {
                    item_5.setVisible(false);
                }

                //disable upload if already uploaded
                if (status_check!=null) {
                    if (status_check.equals("1"))
                    item_4.setVisible(false);
                }




                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        historyAdapter.getItem(position).getmId();

                        // Entries are matched by their order value from wo_action_menu, not by id,
                        // so changing the orders in that resource changes which branch runs.
                        if (item.getOrder() == 0) {
                            syncWODataByID(position, "view");
                        }
                        //update
                        else if (item.getOrder() == 1) {

                            syncWODataByID(position, "update");

                        }
                        //delete
                        else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove).setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The row id was read when the menu opened, so the
                                            // row is found again by id in case the list was
                                            // rebuilt or reordered.
                                            String del_row_id = clickedId;
                                            historyAdapter.removeItem(del_row_id);
                                            if (historyAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }

                                            new WorkOrderDB(getActivity()).delete(del_row_id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();



                        }
                        //show pdf
                        else if (item.getOrder() == 2) {

                            String android_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();

                            // A stored remote URL longer than 12 characters is used before the
                            // local file; otherwise the local path must be non-null and exist on
                            // disk, or the not available alert is shown.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                Intent intent = new Intent(getActivity(), ViewPDF.class);
                                intent.putExtra("pdf_url", pdf_url);
                                startActivity(intent);
                            }
                            else {
                                if (android_path != null) {
                                    File file = new File(android_path);
                                    if (file.exists()) {
                                        showReport(android_path);
                                    }
                                    else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }
                                }
                                else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }




                        }
                        //archive
                        else if (item.getOrder() == 3) {
                            String archive_row_id = historyAdapter.getItem(position).getmId();
                            archiveWo(archive_row_id, position);

                        }
                        //upload
                        else if (item.getOrder() == 4) {


                            // Upload needs the status captured at menu time to be exactly "0" and
                            // a fast connection; a null status or any other value gives the
                            // already uploaded alert.
                            if (status_check != null && status_check.equals("0")) {
                                boolean netConnection = new NetworkCheck(getActivity()).isConnectedFast();
                                if (netConnection) {
                                    uploadReport(position);
                                }
                                else {
                                    alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
                                }

                            }
                            else {
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                            }

                        }

                        return true;
                    }
                });


            }
        });

    }

    /**
     * Reads the row id and linked schedule, runs the sync call of each related table for that id,
     * then after a short timer opens WorkOrderView for "view" or CreateWorkOrder for "update". Any
     * other source only shows and dismisses the dialog.
     */
    private void syncWODataByID(int position, final String source) {
        final String wo_row_id = historyAdapter.getItem(position).getmId();
        final String link_schedule = historyAdapter.getItem(position).getLink_schedule();

        //progressbar show
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait), getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();


        new TaskDB(getActivity()).taskSyncWO(wo_row_id);
        new WoPartsDB(getActivity()).wo_partsSyncWO(wo_row_id);
        new LaborDB(getActivity()).laborSyncWO(wo_row_id);
        new AdditionalCostDB(getActivity()).additionalCostSyncWO(wo_row_id);
        new RemarkDB(getActivity()).remarkSyncWO(wo_row_id);
        new AttachmentDB(getActivity()).attachmentSyncWO(wo_row_id);

        // The schedule sync is skipped for a null or empty link.
        if (link_schedule != null && !link_schedule.equals("")) {
            new ScheduleDB(getActivity()).scheduleSyncByID(link_schedule);
        }


        // onFinish fires once after about 500 ms; the 1000 ms tick interval is longer than the
        // total, so onTick has no work. Both targets use request code 209, and onActivityResult
        // reloads for any code.
        new CountDownTimer(500, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                if (!isAdded()) return;

                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }

                if (source.equals("view")) {
                    Intent intent = new Intent(getActivity(), WorkOrderView.class);
                    intent.putExtra("update", "update");
                    intent.putExtra("wo_row_id", wo_row_id);
                    startActivityForResult(intent, 209);
                }
                else if (source.equals("update")) {
                    Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                    intent.putExtra("source", "update");
                    intent.putExtra("wo_row_id", wo_row_id);
                    startActivityForResult(intent, 209);
                }
            }
        }.start();

    }

    /**
     * Opens a local PDF in an external viewer through a content URI; a null path gives the pdf
     * does not exist alert instead.
     */
    private void showReport(String android_path) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();


        if (android_path != null) {
            File file = new File(android_path);
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie inside its configured paths, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, "application/pdf");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the receiving viewer read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Reloads the row by id, sets archive to "1" and saves it, then drops it from the adapter at
     * position. A missing row would make woModelData null and throw at setArchive.
     */
    private void archiveWo(String row_id, int position) {

        HVI_Workorder woModelData = new WorkOrderDB(getActivity()).getWoModelByID(row_id);
        woModelData.setArchive("1");
        new WorkOrderDB(getActivity()).update(woModelData);

        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a unique PDF name and the remote URL, sends the local file as a multipart part named
     * "pdf" with the email folder and name as form fields, and saves the result in the callbacks.
     */
    private void uploadReport(int position) {
        progress_dialog.show();

        String row_id = historyAdapter.getItem(position).getmId();
        String android_path = historyAdapter.getItem(position).getAndroid_path();
        if (android_path == null) {
            progress_dialog.dismiss();
            alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            return;
        }
        String master_email = historyAdapter.getItem(position).getMaster_email();
        String wo_number = historyAdapter.getItem(position).getWo_number();

        // Seconds since the epoch, so two uploads of the same order in the same second get the
        // same name.
        long unixTime = System.currentTimeMillis() / 1000;
        String id = Long.toString(unixTime);
        // Keeps only letters, digits, dots and commas: "WO-12/3" becomes "WO123", and with vehicle
        // "TRK1" and id "1000" unix_name is "TRK1-WO123_1000".
        wo_number = wo_number.replaceAll("[^.,a-zA-Z0-9]", "");
        String vehicle_number = historyAdapter.getItem(position).getVehicle_number();
        final String unix_name = vehicle_number+"-"+wo_number+"_"+id;

        String email_path = master_email.replaceAll("[@.]","");
        final String pdf_url = "https://uploads.example/upload/workorder/"+ email_path +"/"+unix_name+".pdf";

        // The new name and URL are set on a fresh copy loaded by id, and only in the success
        // callback, so a failed upload keeps the local PDF as the one shown.
        final WorkOrderDB db = new WorkOrderDB(getActivity());
        HVI_Workorder woModelData = db.getUpload(row_id);

        // create upload service client
        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        // Final copy so the anonymous callback can capture it.
        final HVI_Workorder finalWorkorderModel = woModelData;


        File file = new File(android_path);

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);

        Call<String> postPdf = apiService.workorderPDFupload(
                body,
                RequestBody.create(MultipartBody.FORM, email_path),
                RequestBody.create(MultipartBody.FORM, unix_name));

        postPdf.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }

                // Once the server replies with success, the row is saved as uploaded with its new
                // pdf name and URL, and the list is rebuilt with no sort.
                finalWorkorderModel.setPdf_name(unix_name);
                finalWorkorderModel.setPdf_url(pdf_url);
                finalWorkorderModel.setUploaded("1");
                db.update(finalWorkorderModel);
                // A screen left meanwhile has no views to refresh.
                if (!isAdded()) return;

                initListView(10);

                progress_dialog.dismiss();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed call keeps uploaded at "0" and the earlier pdf name and URL.
                finalWorkorderModel.setUploaded("0");
                db.update(finalWorkorderModel);
                if (!isAdded()) return;

                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));

                progress_dialog.dismiss();
            }
        });




    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result, including a cancelled one, reloads the list with no sort.
        initListView(10);

        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Builds the upload dialog once; it is not cancelable, so only the upload callbacks close it.
     */
    private void progressStuff() {
        //new progress
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    // sorting for new to old date
    public void sortByDate() {

        // Newest first: the result is rhs minus lhs, so for lhs 100 and rhs 200 it returns 100 and
        // lhs sorts after rhs.
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder lhs, HVI_Workorder rhs) {
                int num1 = lhs.getUnix_time();
                return rhs.getUnix_time().intValue() - num1;
            }
        });
    }

    // sorting
    public void sortByWO() {

        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder lhs, HVI_Workorder rhs) {
                // Case-insensitive natural order, so "wo9" sorts before "wo10"; a null number
                // throws inside naturalCompare.
                return naturalCompare(lhs.getWo_number(), rhs.getWo_number(), true);
            }
        });
    }

    // sorting
    public void sortByVehicle() {

        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder lhs, HVI_Workorder rhs) {
                return naturalCompare(lhs.getVehicle_number(), rhs.getVehicle_number(), true);
            }
        });
    }

    private void alertDialog(String alertTitle, String alertBody) {

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(alertTitle)
                .setMessage(alertBody).setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns false after setting the required error on layout and focusing editText when
     * textCheck is blank after trimming; otherwise it disables the error and returns true. A null
     * textCheck throws.
     */
    private boolean validation(String textCheck, EditText editText, TextInputLayout layout) {

        if (textCheck.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }
        else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Compares character by character, but runs of digits at the same positions are compared as
     * numbers: a longer run is bigger, and equal-length runs are decided by their first differing
     * digit. Returns a negative, zero or positive int; either argument null throws
     * NullPointerException.
     */
    public static int naturalCompare(String string1, String string2, boolean ignoreCase)
    {
        if (ignoreCase)
        {
            string1 = string1.toLowerCase();
            string2 = string2.toLowerCase();
        }

        int thisLength = string1.length();
        int thatLength = string2.length();
        int minLength = Math.min(thisLength, thatLength);

        // true while both strings are inside a run of digits at the same positions
        boolean inNumber = false;
        // first differing digit of the current number run, decides if lengths are equal
        int numberDiff = 0;

        for (int index = 0; index < minLength; index++)
        {
            char thisCh = string1.charAt(index);
            char thatCh = string2.charAt(index);

            boolean thisDigit = thisCh >= '0' && thisCh <= '9';
            boolean thatDigit = thatCh >= '0' && thatCh <= '9';

            if (inNumber)
            {
                if (thisDigit && thatDigit)
                {
                    // Only the first differing digit is kept, which is the most significant
                    // difference when both runs have the same length.
                    if (numberDiff == 0)
                        numberDiff = thisCh - thatCh;
                }
                else
                {
                    // the longer number is the bigger one
                    if (thisDigit)
                        return 1;
                    if (thatDigit)
                        return -1;
                    // Both runs ended together, so the first differing digit decides: "a12b"
                    // against "a13b" stores '2' minus '3' and returns -1 at the 'b'.
                    if (numberDiff != 0)
                        return numberDiff;
                    if (thisCh != thatCh)
                        return thisCh - thatCh;
                    // numberDiff is 0 here, since any nonzero value returned above, so the next
                    // run starts clean.
                    inNumber = false;
                }
            }
            else if (thisDigit && thatDigit)
            {
                // Starts a run; a leading differing digit is already recorded, so "7x" against
                // "5x" gives 2 at the 'x'.
                if (numberDiff == 0)
                    numberDiff = thisCh - thatCh;
                inNumber = true;
            }
            else if (thisCh != thatCh)
            {
                // Outside runs, plain char codes decide, including digit against letter: '5' (53)
                // sorts before 'a' (97).
                return thisCh - thatCh;
            }
        }

        // The shorter string ended inside a run. For "wo9" against "wo10", numberDiff is 8 after
        // the '9' and '1', but string2 has another digit '0' at index 3, so the result is -1.
        if (inNumber)
        {
            if (thisLength > thatLength && string1.charAt(thatLength) >= '0' && string1.charAt(thatLength) <= '9')
                return 1;
            if (thatLength > thisLength && string2.charAt(thisLength) >= '0' && string2.charAt(thisLength) <= '9')
                return -1;
            return numberDiff != 0 ? numberDiff : thisLength - thatLength;
        }

        // Equal prefixes with no open run: the shorter string sorts first, so "ab" comes before
        // "abc".
        return thisLength - thatLength;
    }

}
