/*
 * Lists daily inspection reports from the local DailyDB in a RecyclerView and lets the user sort,
 * search and act on each row. initListView reloads the list, chooses not-uploaded rows when the
 * host activity carries the "sync_data" extra, applies a sort and the stored search query, and
 * then rebinds the click listeners to the new adapter. Tapping a row's status reopens the
 * inspection through dayAlert; tapping the row itself opens a popup menu to submit a final report,
 * view the PDF, upload it or delete the row. Activities started with request code 201 and finished
 * uploads both rebuild the list through initListView(1).
 */
package com.sylanex.hvi.daily_inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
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

public class FragmentRunning extends Fragment {

    private View rootView;
    /**
     * Recreated on every initListView call; the item listeners are attached to the current adapter
     * each time.
     */
    RecyclerView dailyListView;
    TextView emptyText;
    String userEmail;

    DailyInspectionAdapter dailyAdapter;
    /**
     * Rows loaded from DailyDB by initListView, then sorted in place by the sortBy methods.
     */
    List<HVI_DailyInspection> mlist;
    /**
     * Created once in onCreateView by progressStuff and reused by every upload.
     */
    private ProgressDialog progress_dialog;
    SharedValue shared;
    /**
     * Set to the checklist id of the last row whose status was tapped; being static, the value is
     * shared by all instances and stays after this fragment is gone.
     */
    public static String group_id = "";
    public static String group_name = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_list, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        dailyListView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyText = (TextView) rootView.findViewById(R.id.empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        dailyListView.setLayoutManager(linearLayoutManager);
        // The progress dialog must exist before any upload is started from the list.
        progressStuff();
        initListView(1);
        return rootView;
    }

    // Showing user's reports.
    public void initListView(int ii){
        // The ii argument selects the sort: 1 is newest date first, 2 is report number, 3 is
        // vehicle number, and any other value leaves the database order.
        DailyDB db = new DailyDB(getActivity());
        String sync=getActivity().getIntent().getStringExtra("sync_data");
        // The "sync_data" extra comes from the host activity's launching intent, so this choice
        // holds for as long as that activity lives.
        if(sync!=null && sync.equals("sync_data")){
            mlist=db.getNotUploadedList();
        }else{
            mlist=db.getdailyRunningReport();
        }

        if(mlist.size()==0){
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }

        // A new adapter is built on each reload, so any earlier filtering state is lost and has to
        // be reapplied below.
        dailyAdapter = new DailyInspectionAdapter(getActivity(), mlist);
        // set the adapter
        dailyListView.setAdapter(dailyAdapter);
        if(mlist.size()==0){
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }
        // The sort runs on mlist after the adapter is attached.
        if(ii==1){
            sortByDate();
        }else if(ii==2){
            sortByReport();
        }
        if(ii==3){
            sortByVehicle();
        }
        // Reapplies the last search text so a rebuilt list, for example after an upload or a
        // returning activity, stays filtered.
        if (query.length() > 0) dailyAdapter.getFilter().filter(query);
        // Listeners are attached to the adapter just created; the old adapter's listeners are
        // discarded with it.
        setListViewListener();
    }


    // List click listeners.
    private void setListViewListener() {
         dailyAdapter.setStatusClickListener(new DailyInspectionAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Values are read through dailyAdapter.getItem(position), so the position refers
                // to the adapter's current, possibly filtered, contents.
                String id = dailyAdapter.getItem(position).getmId();
                String final_submit = dailyAdapter.getItem(position).getSubmited();
                group_id=dailyAdapter.getItem(position).getChecklist_id();
                String dayss = dailyAdapter.getItem(position).getCreated_date();

                // Builds the cut-off moment of seven days before now; reports created earlier than
                // that are refused.
                Calendar cal = Calendar.getInstance();
                cal.setTime(cal.getTime());
                cal.add(Calendar.DAY_OF_YEAR, -7);
                Date date=cal.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                // A row with no created date does nothing when tapped.
                if(dayss!=null){
                    try {
                        // Checks run in order: an age over seven days is refused first, then a
                        // submitted flag of "1" is refused, and only otherwise does dayAlert run.
                        // For example, a report created eight days ago shows the alert even if it
                        // was never submitted.
                        if(date.after(dateFormat.parse(dayss))){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(R.string.final_report_has_been_submitted);
                            alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
                            alertDialogBuilder.setTitle(R.string.alert);
                            alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.show();

                        }else{
                            // A null submitted flag counts as not submitted and goes straight to
                            // dayAlert.
                            if(final_submit!=null){
                                if(final_submit.equalsIgnoreCase("1")){
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    alertDialogBuilder.setMessage(R.string.final_report_has_been_submitted);
                                    alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
                                    alertDialogBuilder.setTitle(R.string.alert);
                                    alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialogBuilder.show();
                                }else{
                                    // The working inspection table is cleared in dayAlert before the
                                    // inspection opens, so a reopened report starts from empty state.
                                    dayAlert(id);
                                }
                            }else{
                                dayAlert(id);
                            }

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        dailyAdapter.setClickListener(new DailyInspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                //creating a popup menu
                String admin = new SharedValue(getActivity()).getValue("admin", "");
                PopupMenu popup = new PopupMenu(getActivity(), view);
                // Turns on icons through a non-public menu method found by reflection; if the
                // lookup fails the error is printed and the menu still opens, only without icons.
                try {
                    // Force the menu to show item icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.daily_action_menu, popup.getMenu());
                // The menu is shown before items are hidden; the visibility changes below apply to
                // the already open popup.
                popup.show();
                Menu popupMenu= popup.getMenu();
                MenuItem finalreport= popupMenu.findItem(R.id.item1);
                MenuItem upload= popupMenu.findItem(R.id.item2);
                MenuItem cloud=  popupMenu.findItem(R.id.item3);
                MenuItem delete= popupMenu.findItem(R.id.item4);

                String sync=getActivity().getIntent().getStringExtra("sync_data");
                // In sync mode only the third item (cloud upload) stays visible.
                if(sync!=null && sync.equals("sync_data")){
                    finalreport.setVisible(false);
                    upload.setVisible(false);
                    delete.setVisible(false);
                }

                if(admin.equalsIgnoreCase("employee")){
                    delete.setVisible(false);
                }

                String submited=dailyAdapter.getItem(position).getSubmited();
                // A submitted report cannot get a second final report, so item1 is hidden.
                if(submited!=null && submited.equalsIgnoreCase("1")){
                    finalreport.setVisible(false);
                }

                String uploaded=dailyAdapter.getItem(position).getUploaded();
                // An uploaded report hides the cloud upload item; only the exact string "1" counts
                // as uploaded here.
                if(uploaded!=null && uploaded.equals("1")){
                    cloud.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String id = dailyAdapter.getItem(position).getmId();
                        // Actions are chosen by each item's order value from the menu resource,
                        // not by its id: order 1 opens final report submission, 2 shows the PDF, 3
                        // uploads and 4 deletes.
                        if (item.getOrder() == 1) {
                            Intent intent = new Intent(getActivity(), FinalReportSubmit.class);
                            intent.putExtra("id", id);
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 2) {
                            String file_path = dailyAdapter.getItem(position).getFile_path();
                            String blob_path = dailyAdapter.getItem(position).getBlob_path();
                            // A local file is preferred; the remote blob path is tried only when
                            // the local path is null or the file no longer exists.
                            if (file_path != null) {
                                File f = new File(file_path);
                                if (f.exists()) {
                                    showReport(file_path);
                                } else {
                                    // Only a blob path longer than 12 characters is opened in
                                    // ViewPDF; a shorter or null path shows the "PDF not
                                    // available" alert.
                                    if (blob_path != null && blob_path.length() > 12) {
                                        Intent pdfView = new Intent(getActivity(), ViewPDF.class);
                                        pdfView.putExtra("pdf_url", blob_path);
                                        startActivity(pdfView);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }
                                }
                            } else {
                                if (blob_path != null && blob_path.length() > 12) {
                                    Intent pdfView = new Intent(getActivity(), ViewPDF.class);
                                    pdfView.putExtra("pdf_url", blob_path);
                                    startActivity(pdfView);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }
                        } else if (item.getOrder() == 4) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The row is removed from the adapter first and from
                                            // the database afterwards, using the id captured when
                                            // the menu item was clicked.
                                            dailyAdapter.removeItem(position);
                                            // The empty-list text is shown when the last row is
                                            // deleted.
                                            if (dailyAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            DailyDB checkdb = new DailyDB(getActivity());
                                             checkdb.delete(id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .show();

                        } else if (item.getOrder() == 3) {
                            String uploaded = dailyAdapter.getItem(position).getUploaded();
                            // Upload runs only when the uploaded flag is exactly "0"; a null flag
                            // falls to the "already uploaded" alert just like "1".
                            if (uploaded != null && uploaded.equals("0")) {
                                NetworkCheck netWorkcheck = new NetworkCheck(getActivity());
                                // Without a fast connection no request is made and the failure
                                // alert is shown instead.
                                boolean connected = netWorkcheck.isConnectedFast();
                                if (connected) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));

                                }
                            } else {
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
     * Reopens a report for editing after warning if today's weekday is already recorded for it. If
     * no row matches the id, nothing happens.
     */
    private void dayAlert(String id){
        DailyDB genList = new DailyDB(getActivity());
        List<HVI_DailyInspection> category_list = genList.getDailyDataByID(id);
        if(category_list.size()>0){
            // daily_day holds weekday numbers separated by one or more '^' characters, for example
            // "1^3" or "1^^3", both giving ["1","3"].
            List<String> daylastCol = Arrays.asList(category_list.get(0).getDaily_day().split("\\^+"));
            Calendar calendar = Calendar.getInstance();
            String Day_of_week = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
            // Converts Calendar's Sunday-based 1 to 7 into 0 to 6; on a Wednesday DAY_OF_WEEK is
            // 4, so "3" is looked up, and with daily_day "1^3" the warning names Wednesday.
            int weekday_now= calendar.get(Calendar.DAY_OF_WEEK)-1;
            if(daylastCol.contains(weekday_now+"")){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(Day_of_week+" "+getActivity().getString(R.string.inspection_has_been_done_already));
                alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
                alertDialogBuilder.setTitle(R.string.alert);
                alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Proceeding still opens the report; the working inspection table is
                        // emptied before StartDailyInspectionActivity starts in "update" mode.
                        DailyInspectionDB checkdb =new DailyInspectionDB(getActivity());
                        checkdb.deleteTable();
                        Intent intent = new Intent(getActivity(), StartDailyInspectionActivity.class);
                        intent.putExtra("update","update");
                        intent.putExtra("id",id);
                        // Request code 201 makes onActivityResult rebuild the list once the
                        // inspection activity returns.
                        startActivityForResult(intent, 201);
                    }
                });
                alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();

            }else{
                // Without a clash on today's weekday, the report opens directly with the same
                // table clearing and launch as the Proceed button.
                DailyInspectionDB checkdb =new DailyInspectionDB(getActivity());
                checkdb.deleteTable();
                Intent intent = new Intent(getActivity(), StartDailyInspectionActivity.class);
                intent.putExtra("update","update");
                intent.putExtra("id",id);
                startActivityForResult(intent, 201);
            }
        }
    }

    /**
     * Called as text changes with the start and before counts from a text watcher. The query is
     * stored even when no adapter exists yet, so initListView can apply it later.
     */
    public void searchList(CharSequence text, int start, int before) {
        query = text;
        if (dailyAdapter!= null) {
            // When characters were removed (start < before), the adapter is reset first.
            if (start < before) {
                dailyAdapter.resetData();
            }
            dailyAdapter.getFilter().filter(text);
        }
    }

    private CharSequence query = "";

    // Sorting by date.
    public void sortByDate() {
        // Orders newest first by parsing created dates; if either date fails to parse, the raw
        // strings are compared in reverse instead.
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection p1, HVI_DailyInspection p2) {
                String d1 = p1.getCreated_date();
                String d2 = p2.getCreated_date();
                try {
                    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = format.parse(d1);
                    Date date2 = format.parse(d2);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    return d2.compareTo(d1);
                }
            }
        });
    }

    // Sorting by report.
    public void sortByReport() {
        // Orders ascending by report number using naturalCompare, ignoring case, so "R2" comes
        // before "R10".
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection p1, HVI_DailyInspection p2) {
                return naturalCompare( p1.getReport_number(), p2.getReport_number(), true );
            }
        });
    }

    // Sorting by vehicle.
    public void sortByVehicle() {
        // Orders ascending by vehicle number with the same natural, case-insensitive comparison as
        // report numbers.
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection p1, HVI_DailyInspection p2) {
                return naturalCompare( p1.getVehicle_number(), p2.getVehicle_number(), true );
            }
        });
    }

    // Compares strings so that runs of digits are ordered by their numeric value.
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Both strings must be non-null; a null value throws NullPointerException here and aborts
        // the whole sort.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int lengthA = a.length();
        int lengthB = b.length();
        int min = Math.min(lengthA, lengthB);
        boolean inNumber = false;
        // numberDiff keeps the first differing digit of the current digit run; it decides only
        // when both runs turn out to be equally long.
        int numberDiff = 0;
        for (int index = 0; index < min; index++) {
            char ca = a.charAt(index);
            char cb = b.charAt(index);
            boolean digitA = ca >= '0' && ca <= '9';
            boolean digitB = cb >= '0' && cb <= '9';
            if (inNumber) {
                if (digitA && digitB) {
                    if (numberDiff == 0) {
                        // Tracing "a12b" and "a13b": '1' equals '1', then '2' against '3' sets
                        // numberDiff to -1, and at the matching 'b' that -1 is returned.
                        numberDiff = ca - cb;
                    }
                } else {
                    // the longer number is the bigger one
                    if (digitA) {
                        return 1;
                    }
                    if (digitB) {
                        return -1;
                    }
                    // Both digit runs ended at the same place, so the first differing digit
                    // decides.
                    if (numberDiff != 0) {
                        return numberDiff;
                    }
                    if (ca != cb) {
                        return ca - cb;
                    }
                    // A shared non-digit character closes the run; numberDiff keeps its value,
                    // which is always zero at this point.
                    inNumber = false;
                }
            } else if (digitA && digitB) {
                if (numberDiff == 0) {
                    numberDiff = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }
        // The shorter string ran out while inside a number. For "a2" against "a10", the loop ends
        // with numberDiff 1, but b still has the digit '0' after its shorter counterpart, so -1 is
        // returned and "a2" sorts first.
        if (inNumber) {
            // A longer digit run wins even with leading zeros, so "a01" sorts after "a1".
            if (lengthA > lengthB && a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9') {
                return 1;
            }
            if (lengthB > lengthA && b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9') {
                return -1;
            }
            return numberDiff != 0 ? numberDiff : lengthA - lengthB;
        }
        // When all compared characters match outside a number, the shorter string comes first.
        return lengthA - lengthB;
    }

    private void uploadReport(int position) {
        // The progress dialog is dismissed in both callbacks, but only while the fragment is still
        // added.
        progress_dialog.show();
        String id=dailyAdapter.getItem(position).getmId();
        String file_path=dailyAdapter.getItem(position).getFile_path();
        String email=dailyAdapter.getItem(position).getUser_email();
        // The file name is the report number followed by the current time in whole seconds; report
        // "R5" at 1234 seconds gives "R51234".
        String file_name=dailyAdapter.getItem(position).getReport_number()+Long.toString(System.currentTimeMillis()/1000L);
        String user_email = email.replaceAll("[@.]", "");
        String blob_path="https://reports.example/upload/daily/"+user_email+"/"+file_name+".pdf";
        final DailyDB dailyDB = new DailyDB(getActivity());
        // The row is read fresh from the database, and the blob name and path are set on it before
        // the request, so both callbacks store them.
        final HVI_DailyInspection item = dailyDB.getDailyDataByIDModel(id);
        item.setBlob_name(file_name);
        item.setBlob_path(blob_path);

        HVIApiClient.ApiInterface apiRequest = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File originalFile = new File(file_path);
        RequestBody filePart = RequestBody.create(MediaType.parse("image"), originalFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("pdf", originalFile.getName(), filePart);
        // Sends the PDF as the multipart part "pdf", along with the stripped email and the file
        // name as form fields.
        Call<String> call = apiRequest.dailyPDFupload(file, RequestBody.create(MultipartBody.FORM, user_email), RequestBody.create(MultipartBody.FORM, file_name));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply is handled exactly like a network failure.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                item.setUploaded("1");
                // The uploaded flag is saved before the isAdded check, so it is recorded even if
                // the screen was closed.
                dailyDB.update(item);
                // A screen left meanwhile has no views to refresh.
                if (!isAdded()) return;
                // The list is rebuilt from the database and sorted by date, which drops any other
                // sort order.
                initListView(1);
                progress_dialog.dismiss();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                item.setUploaded("0");
                // On failure the flag is reset to "0" so the upload item stays usable, while the
                // blob name and path set above are still saved.
                dailyDB.update(item);
                if (!isAdded()) return;
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    // showing report.
    protected void showReport(String filePath) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (filePath != null) {
            File Pathfile = new File(filePath);
            Uri path = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", Pathfile);
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, "application/pdf");
            pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfOpenintent);
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity rebuilds the list sorted by date, whatever the request or
        // result code.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Simple AlertDialog
    private void alertDialog(String title, String msg){
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Progress Dialog.
    private void progressStuff(){
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading)+"....");
        // Not cancelable, so the user cannot close it while an upload runs; only the upload
        // callbacks dismiss it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
