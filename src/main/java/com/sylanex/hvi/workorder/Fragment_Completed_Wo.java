/*
 * Lists the signed-in user's completed work orders and offers per-row actions on them. A
 * background thread reads up to 1000 rows from the remote table, keeps those with status "4" that
 * are not archived and, when vehicles are assigned, only rows for those vehicles, then hands the
 * list to a WorkorderAdapter on the UI thread. Tapping a row first checks the local WorkOrderDB:
 * if the order is missing it is synced by ID, otherwise a popup menu offers open, view PDF,
 * archive, close, delete or upload. The list reloads on create, on resume, after any started
 * activity returns and after an upload reply. mWoList is the shared list that the loader refills
 * and the sort methods reorder in place.
 */
package com.sylanex.hvi.workorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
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
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.ViewPDF;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Completed_Wo extends Fragment {
    RecyclerView historyListView;
    TextView emptyText;
    /**
     * Refilled on the loader's background thread and passed to each new adapter; the sort methods
     * reorder this same instance.
     */
    List<HVI_Workorder> mWoList;
    /**
     * Read once in onCreateView and used as the master_email filter for every remote load.
     */
    String userEmail;
    SharedValue shared;
    WorkorderAdapter historyAdapter;
    /**
     * One dialog shared by loading and uploading; initListView overwrites the uploading message
     * set in progressStuff.
     */
    private ProgressDialog progress_dialog;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // progressStuff must run before initListView, which shows the dialog at once, and the
        // layout manager is set before any adapter is attached. onResume calls initListView again,
        // so a fresh fragment loads twice.
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        mWoList = new ArrayList<>();
        progressStuff();
        emptyText = rootView.findViewById(R.id.empty);
        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(linearLayoutManager);
        initListView();
        return rootView;
    }

    /**
     * Does nothing until a load has created the adapter. When start is less than count the
     * adapter's data is reset before filtering: start 0 and count 1 resets, while start 3 and
     * count 0 filters without a reset.
     */
    public void searchList(CharSequence charSequence, int start, int count) {
        query = charSequence;
        if (historyAdapter != null) {
            if (start < count) {
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(charSequence);
        }
    }

    private CharSequence query = "";

    @Override
    public void onResume() {
        super.onResume();
        initListView();
    }

    /**
     * Returns at once; the query, filtering and view updates finish later on the executor thread
     * and the UI thread.
     */
    public void initListView() {
        progress_dialog.show();
        progress_dialog.setMessage(getString(R.string.cloudsync) + "....");

        // Vehicle numbers separated by "^", so "TRK1^TRK2" gives two entries; the default "1" in
        // the first slot means no vehicle filtering.
        String veh_list = shared.getValue("assign_vehicle", "1");
        String[] vehicleList = veh_list.split("\\^");

        // use Executor for background thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this background thread on get(). Filters on master email, archive "0"
                    // and status "4", newest createdAt first, capped at 1000 rows.
                    List<HVI_Workorder> temp_list = new AzureClient(getActivity()).getAzureClient().getTable(HVI_Workorder.class)
                            .where()
                            .top(1000)
                            .field("master_email").eq(userEmail)
                            .and()
                            .field("archive").eq("0")
                            .and()
                            .field("wo_status").eq("4")
                            .orderBy("createdAt", QueryOrder.Descending)
                            .execute().get();

                    // The rows are gathered in a list of this load's own and swapped into mWoList
                    // on the UI thread, so the shown adapter never reads a half-filled list. A
                    // failed query leaves the previous rows in place, and repeated loads (create
                    // and resume run at once) never duplicate rows.
                    final List<HVI_Workorder> loaded_list = new ArrayList<>();

                    // Vehicle numbers must match an entry exactly; with list "TRK1^TRK2" a row for
                    // "TRK3" is dropped.
                    if (!vehicleList[0].equals("1")) { // in case vehicle assignment enabled
                        for (HVI_Workorder temp_object : temp_list) {
                            if (Arrays.asList(vehicleList).contains(temp_object.getVehicle_number())) {
                                loaded_list.add(temp_object);
                            }
                        }
                    } else {
                        loaded_list.addAll(temp_list);
                    }

                    // for ui thread
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mWoList) {
                                mWoList.clear();
                                mWoList.addAll(loaded_list);
                            }
                            if (mWoList.size() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                            }
                            // A new adapter is built on each load (mode 3), so the click listener
                            // must be attached again, because it belongs to the adapter.
                            historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 3);
                            historyListView.setAdapter(historyAdapter);
                            if (query.length() > 0) historyAdapter.getFilter().filter(query);
                            setListViewListener();
                            progress_dialog.dismiss();
                        }
                    });

                } catch (Exception exception) {
                    // Any failure in the query or filtering is only logged; the dialog is closed
                    // so the screen is not left blocked.
                    Log.i("avd2", "" + exception.getMessage());
                    progress_dialog.dismiss();
                }
            }
        });
        executor.shutdown();
    }

    public void initListView12() {
        // Reads from the local database on the calling thread and replaces the mWoList reference
        // instead of refilling it.
        mWoList = new WorkOrderDB(getActivity()).getCompletedWorkorderList();
        if (mWoList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 3);
        historyListView.setAdapter(historyAdapter);
        setListViewListener();
    }

    private void setListViewListener() {
        // On a tap, a work order with no local copy is synced by ID and no menu is shown; only a
        // local copy opens the action menu.
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                String mWoId = historyAdapter.getItem(position).getmId();
                List<HVI_Workorder> mWoList = new WorkOrderDB(getActivity()).getWorkorderListByID(mWoId);
                if (mWoList.size() == 0) {
                    syncWODataByID(mWoId);
                } else {
                    SharedValue sharedValue = new SharedValue(getActivity());
                    String role = sharedValue.getValue("admin", "");
                    String report_uploaded = historyAdapter.getItem(position).getUploaded();
                    String wo_status = historyAdapter.getItem(position).getWo_status();
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    try {
                        // Calls the menu's hidden setOptionalIconsVisible through reflection so
                        // icons show; if that fails the error is printed and the menu still shows,
                        // without icons.
                        Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                        method.setAccessible(true);
                        method.invoke(popup.getMenu(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                    // The menu is shown first and its items are hidden afterwards; the changes
                    // apply to the live menu.
                    popup.show();
                    Menu menu = popup.getMenu();
                    MenuItem mi0 = menu.findItem(R.id.item0);
                    MenuItem mi1 = menu.findItem(R.id.item1);
                    MenuItem mi2 = menu.findItem(R.id.item2);
                    MenuItem mi3 = menu.findItem(R.id.item3);
                    MenuItem mi4 = menu.findItem(R.id.item4);
                    MenuItem mi5 = menu.findItem(R.id.item5);
                    MenuItem mi6 = menu.findItem(R.id.item6);

                    Intent intent = getActivity().getIntent();
                    // When the host activity was started with sync_data equal to "sync_data", mi0,
                    // mi1, mi2, mi3 and mi5 are hidden.
                    String source = intent.getStringExtra("sync_data");
                    if (source != null) {
                        if (source.equals("sync_data")) {
                            mi0.setVisible(false);
                            mi1.setVisible(false);
                            mi2.setVisible(false);
                            mi3.setVisible(false);
                            mi5.setVisible(false);
                        }
                    }
                    if (role.equalsIgnoreCase("employee")) {
                        mi5.setVisible(false);
                    }
                    // Only the exact value "1" hides mi4; null or "0" keeps it.
                    if (report_uploaded != null) { // if pdf report already uploaded then upload button will be hide
                        if (report_uploaded.equals("1")) {
                            mi4.setVisible(false);
                        }
                    }
                    // Every loaded row has status "4", so mi6 shows unless the row was closed to
                    // "7" by closedWo and updated in the adapter since the last load.
                    if (wo_status.equals("4")) {
                        mi6.setVisible(true);
                    } else {
                        mi6.setVisible(false);
                    }
                    // mi1 is always hidden, whatever the earlier checks set.
                    mi1.setVisible(false);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Branches use each item's order value, not its ID. The ID is the one
                            // read when the row was tapped.
                            if (item.getOrder() == 0) { // open
                                // Checks again that the local copy exists, since it may have been
                                // removed while the menu was open; if it is gone, a sync runs
                                // instead.
                                if (new WorkOrderDB(getActivity()).getWorkorderListByID(mWoId).size() > 0) {
                                    Intent intent = new Intent(getActivity(), WorkOrderView.class);
                                    intent.putExtra("update", "update");
                                    intent.putExtra("wo_row_id", mWoId);
                                    // Request code 209; onActivityResult reloads the list whatever
                                    // code comes back.
                                    startActivityForResult(intent, 209);
                                } else {
                                    syncWODataByID(mWoId);
                                }
                            } else if (item.getOrder() == 1) {
                                Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                                intent.putExtra("source", "update");
                                intent.putExtra("wo_row_id", mWoId);
                                startActivityForResult(intent, 209);
                            } else if (item.getOrder() == 5) { // delete
                                new MaterialAlertDialogBuilder(getActivity())
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.delete_confirm)
                                        .setIcon(R.drawable.ic_failed_alert)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The ID was read when the row was tapped, so the row
                                                // is found again by ID in case the list was rebuilt.
                                                historyAdapter.removeItem(mWoId);
                                                if (historyAdapter.getItemCount() == 0) {
                                                    emptyText.setVisibility(View.VISIBLE);
                                                }
                                                new WorkOrderDB(getActivity()).delete(mWoId);
                                                Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            } else if (item.getOrder() == 2) { // view
                                String android_path = historyAdapter.getItem(position).getAndroid_path();
                                String pdf_link = historyAdapter.getItem(position).getPdf_url();
                                // A stored remote URL longer than 12 characters is preferred;
                                // otherwise the local file at android_path is opened if it exists,
                                // else an alert is shown.
                                if (pdf_link != null && pdf_link.length() > 12) {
                                    Intent intent = new Intent(getActivity(), ViewPDF.class);
                                    intent.putExtra("pdf_url", pdf_link);
                                    startActivity(intent);
                                } else {
                                    if (android_path != null) {
                                        File f = new File(android_path);
                                        if (f.exists()) {
                                            showReport(android_path);
                                        } else {
                                            alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                        }
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }
                                }
                            } else if (item.getOrder() == 3) { // archive
                                String woId = historyAdapter.getItem(position).getmId();
                                archiveWo(woId, position);
                            } else if (item.getOrder() == 6) { // closed
                                String woId = historyAdapter.getItem(position).getmId();
                                closedWo(woId, position);
                            } else if (item.getOrder() == 4) { // upload
                                // report_uploaded was read when the menu opened. Only the exact
                                // value "0" allows an upload, and only on a fast connection; null
                                // or "1" shows the already-uploaded alert.
                                if (report_uploaded != null && report_uploaded.equals("0")) {
                                    NetworkCheck networkCheck = new NetworkCheck(getActivity());
                                    if (networkCheck.isConnectedFast()) {
                                        uploadReport(position);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
                                    }
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                                }
                            }
                            // Returns true for every item, so each click counts as handled.
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a local PDF in an external viewer through a FileProvider content URI with read
     * permission granted; a null path gives an alert.
     */
    private void showReport(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (path != null) {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", file);
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, "application/pdf");
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(target);
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    private void closedWo(final String mWoId, final int position) {
        // Read before the dialog so the title can show the work order number.
        String wo_no = historyAdapter.getItem(position).getWo_number();
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.close_workorder) + " - " + wo_no)
                .setMessage(getString(R.string.do_you_want_to_close_this_workorder) + "?")
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Sets status "7" in the local database and replaces the adapter row, so the
                    // row stays visible until the next reload and its menu no longer offers mi6.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        HVI_Workorder mWo = new WorkOrderDB(getActivity()).getWoModelByID(mWoId);
                        mWo.setWo_status("7");
                        new WorkOrderDB(getActivity()).update(mWo);
                        historyAdapter.updateItem(position, mWo);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    private void archiveWo(String mWoId, int position) {
        // Runs without confirmation: marks the local record archived ("1") and removes the row at
        // once.
        HVI_Workorder mWo = new WorkOrderDB(getActivity()).getWoModelByID(mWoId);
        mWo.setArchive("1");
        new WorkOrderDB(getActivity()).update(mWo);
        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uploads the row's local PDF as multipart form data, with the cleaned email and file name as
     * extra parts. The local record gets the planned name and URL only once the server has
     * stored the file.
     */
    private void uploadReport(final int position) {
        progress_dialog.show();
        final String mWoId = historyAdapter.getItem(position).getmId();
        final String file_path = historyAdapter.getItem(position).getAndroid_path();
        if (file_path == null) {
            progress_dialog.dismiss();
            alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            return;
        }
        String user_email = historyAdapter.getItem(position).getMaster_email();
        String woNumberA = historyAdapter.getItem(position).getWo_number();
        // Whole seconds since the epoch, so names built within the same second for the same
        // vehicle and number are identical.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        // Keeps only letters, digits, dots and commas, so "WO#12/A" becomes "WO12A".
        String woNumber = woNumberA.replaceAll("[^.,a-zA-Z0-9]", "");
        // Built as vehicle-number_seconds; vehicle "TRK1", number "WO12A" and t seconds give
        // "TRK1-WO12A_t".
        final String woNumberTimestamp = historyAdapter.getItem(position).getVehicle_number() + "-" + woNumber + "_" + timestamp;
        // Every "@" and "." is removed so the email can serve as a path segment and a form value.
        final String userEmail = user_email.replaceAll("[@.]", "");
        final String pdf_url = "https://reports.example/upload/workorder/" + userEmail + "/" + woNumberTimestamp + ".pdf";
        final WorkOrderDB db = new WorkOrderDB(getActivity());
        final HVI_Workorder mWo = db.getUpload(mWoId);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        final File file = new File(file_path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody email = RequestBody.create(MultipartBody.FORM, userEmail);
        RequestBody file_name = RequestBody.create(MultipartBody.FORM, woNumberTimestamp);
        Call<String> filePathCall = apiService.workorderPDFupload(filePart, email, file_name);
        // Runs asynchronously; the dialog shown at the start stays up until one of the callbacks
        // closes it.
        filePathCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }
                // A successful reply: the record is saved as uploaded and the list reloads from
                // the remote table.
                mWo.setPdf_name(woNumberTimestamp);
                mWo.setPdf_url(pdf_url);
                mWo.setUploaded("1");
                db.update(mWo);
                // A screen left meanwhile has no views to refresh.
                if (!isAdded()) return;
                initListView();
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the record is saved with "0" so the upload action stays
                // available.
                mWo.setUploaded("0");
                db.update(mWo);
                if (!isAdded()) return;
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reloads for every request code and result, including a cancelled screen.
        initListView();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        // Not cancelable, so the user cannot dismiss it while a load or upload is running.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    public void sortByDate() {
        // Newest unix_time first: for times 100 and 200 the comparator returns 200 - 100, which is
        // positive, so the 200 row comes first.
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder object1, HVI_Workorder object2) {
                Integer i = object1.getUnix_time();
                return object2.getUnix_time() - i;
            }
        });
    }

    public void sortByWO() {
        // Orders work order numbers with naturalCompare ignoring case, so "wo2" comes before
        // "WO10".
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            public int compare(HVI_Workorder object1, HVI_Workorder object2) {
                String i = (object1.getWo_number());
                String k = (object2.getWo_number());
                return naturalCompare(i, k, true);
            }
        });
    }

    public void sortByVehicle() {
        // Same natural, case-blind ordering applied to vehicle numbers.
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            public int compare(HVI_Workorder object1, HVI_Workorder object2) {
                String i = (object1.getVehicle_number());
                String k = (object2.getVehicle_number());
                return naturalCompare(i, k, true);
            }
        });
    }

    // Alert Dialog
    private void alertDialog(String title, String meassage) {
        // Both buttons only close the dialog.
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(meassage)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Whitespace-only input counts as empty: it sets the required error, focuses the field and
     * returns false; otherwise it clears the error and returns true.
     */
    private boolean validation(String value, EditText editText, TextInputLayout textInputLayout) {
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Compares letters one by one but digit runs as numbers; a and b must be non-null. A longer
     * digit run wins outright, and runs of equal length are decided by their first differing
     * digit.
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
        int numberCompare = 0;
        // Only the shared prefix is walked; the tail after minSize is judged below.
        for (int i = 0; i < minSize; i++) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);
            boolean aDigit = aChar >= '0' && aChar <= '9';
            boolean bDigit = bChar >= '0' && bChar <= '9';
            // Inside a shared digit run, the first differing digit is remembered but the run's end
            // decides: the side whose run continues has more digits and is larger.
            if (inNumber) {
                if (aDigit && bDigit) {
                    if (numberCompare == 0) {
                        numberCompare = aChar - bChar;
                    }
                } else if (aDigit) {
                    return 1;
                } else if (bDigit) {
                    return -1;
                } else if (numberCompare != 0) {
                    return numberCompare;
                } else if (aChar != bChar) {
                    return aChar - bChar;
                } else {
                    // The numbers were equal and the same non-digit follows, so plain comparison
                    // resumes.
                    inNumber = false;
                }
            } else {
                if (aDigit && bDigit) {
                    inNumber = true;
                    if (numberCompare == 0) {
                        numberCompare = aChar - bChar;
                    }
                } else {
                    if (aChar != bChar) {
                        return aChar - bChar;
                    }
                }
            }
        }
        // "a2" against "a10": the digit run is still open and b continues with a digit at index 2,
        // so -1 puts "a2" first.
        if (inNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') { // a has bigger size, thus b is smaller
                return 1;
            } else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') { // b has bigger size, thus a is smaller
                return -1;
            } else {
                return numberCompare != 0 ? numberCompare : aLength - bLength;
            }
        } else {
            // Equal prefixes outside a number: the shorter string sorts first.
            return aLength - bLength;
        }
    }

    private void syncWODataByID(String mWoId) {
        ProgressDialog ringProgressDialog;
        // A spinner blocks the screen while the local copy of this work order is fetched.
        ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait), getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();
        WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
        workOrderDB.workorderSyncByID(mWoId);
        // Closes the spinner 500 ms after workorderSyncByID returns; the row is not opened
        // afterwards, so the user taps it again.
        new CountDownTimer(500, 1000) {
            public void onFinish() {
                if (!isAdded()) return;
                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }
            }

            public void onTick(long millisUntilFinished) {
                // not called
            }
        }.start();
    }
}
