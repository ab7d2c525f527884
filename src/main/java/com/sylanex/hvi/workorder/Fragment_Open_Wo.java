/*
 * Lists the work orders stored on the device and lets the user view, edit, delete, archive, open
 * the report for, or upload the report of any row through a popup menu. initListView loads rows
 * from WorkOrderDB, building the open list or the not-yet-uploaded list when the host activity's
 * intent carries the sync_data extra, then hands them to a WorkorderAdapter. It runs again on
 * every resume and after a successful upload, so the adapter is rebuilt each time. Before opening
 * a work order, its child tables and linked schedule are synced by id, and a short timer then
 * starts the next screen. The sort methods reorder mWoList, with naturalCompare ordering text that
 * contains numbers.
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

public class Fragment_Open_Wo extends Fragment {

    private View rootView;
    RecyclerView historyListView;
    List<HVI_Workorder> mWoList;
    WorkorderAdapter historyAdapter;
    SharedValue shared;
    String userEmail;
    TextView emptyText;
    /**
     * Created once in progressStuff from onCreateView, so uploadReport depends on onCreateView
     * having already run.
     */
    private ProgressDialog progress_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        progressStuff();

        emptyText = rootView.findViewById(R.id.empty);
        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(mLayoutManager);

        // The value 10 matches none of the sort flags 1, 2 or 3, so the list keeps the order
        // WorkOrderDB returned.
        initListView(10);

        return rootView;
    }

    public void searchList(CharSequence charSequence, int limit, int before) {
        query = charSequence;
        if (historyAdapter != null) {
            // When limit is smaller than before, the adapter's data is reset before filtering.
            if (limit < before)
                historyAdapter.resetData();
            historyAdapter.getFilter().filter(charSequence);
        }
    }

    private CharSequence query = "";

    public void initListView(int flag) {
        // if it's called for syncing data
        String source = getActivity().getIntent().getStringExtra("sync_data");
        // The same extra check appears in the popup listener, so sync mode changes both which rows
        // load and which menu items show.
        if (source != null && source.equals("sync_data"))
            mWoList = new WorkOrderDB(getActivity()).getNotUploadedList();
        else
            mWoList = new WorkOrderDB(getActivity()).getOpenWorkorderList();

        // The empty text is set on every reload, so it reappears once the last row is removed and
        // the list is reloaded.
        if (mWoList.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);


        historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 1);
        historyListView.setAdapter(historyAdapter);

        // Sorting runs after the adapter is set and reorders mWoList, the list that was handed to
        // it.
        if (flag == 1) {
            sortByDate();
        } else if (flag == 2) {
            sortByWO();
        } else if (flag == 3) {
            sortByVehicle();
        }
        if (query.length() > 0) historyAdapter.getFilter().filter(query);

        // The listeners are set again here because a new adapter is built on each call and the old
        // one's listeners do not carry over.
        setListViewListener();
    }

    private void setListViewListener() {
        historyAdapter.setStatusClickListener(new WorkorderAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                syncWODataByID(position, "view");
            }
        });

        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                SharedValue sharedValue = new SharedValue(getActivity());
                String userRole = sharedValue.getValue("admin", "");
                // Read before the menu is built and captured by the item listener, so the upload
                // branch sees the flag as it was when the row was tapped.
                String isUploaded = historyAdapter.getItem(position).getUploaded();
                final String clickedId = historyAdapter.getItem(position).getmId();
                historyAdapter.getItem(position).getWo_status();

                PopupMenu pop = new PopupMenu(getActivity(), view);
                // setOptionalIconsVisible is found by reflection on the menu's runtime class, and
                // any failure is swallowed, so the menu still shows, just without icons.
                try {
                    // force icons to show in the popup menu
                    Method setForceIcons = pop.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(pop.getMenu(), true);
                } catch (Exception ignored) {
                }
                pop.getMenuInflater().inflate(R.menu.wo_action_menu, pop.getMenu());
                pop.show();
                Menu menu = pop.getMenu();
                MenuItem m0 = menu.findItem(R.id.item0);
                MenuItem m1 = menu.findItem(R.id.item1);
                MenuItem m2 = menu.findItem(R.id.item2);
                MenuItem m3 = menu.findItem(R.id.item3);
                MenuItem m4 = menu.findItem(R.id.item4);
                MenuItem m5 = menu.findItem(R.id.item5);

                // Item3 is always hidden in this fragment, whatever the source or role.
                m3.setVisible(false);

                // calls if this fragment open from sync data
                String source = getActivity().getIntent().getStringExtra("sync_data");
                // In sync mode only item4 can stay visible, and it too is hidden when the row is
                // already uploaded.
                if (source != null && source.equals("sync_data")){
                    m0.setVisible(false);
                    m1.setVisible(false);
                    m2.setVisible(false);
                    m3.setVisible(false);
                    m5.setVisible(false);
                }

                // hide item5 for the employee role
                if (userRole.equalsIgnoreCase("employee"))
                    m5.setVisible(false);

                if (isUploaded != null && isUploaded.equals("1"))
                    m4.setVisible(false);

                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Branches on each item's order value from the menu resource, not its id:
                        // 0 views, 1 edits, 2 opens the report, 3 archives, 4 uploads and 5
                        // deletes after a confirmation.
                        if (item.getOrder() == 0) {
                            syncWODataByID(position, "view");
                        } else if (item.getOrder() == 1) {
                            syncWODataByID(position, "update");
                        } else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id was read when the popup opened, so the row is
                                            // found again by id in case the list was rebuilt or
                                            // reordered.
                                            String id = clickedId;
                                            historyAdapter.removeItem(id);
                                            if (historyAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            new WorkOrderDB(getActivity()).delete(id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else if (item.getOrder() == 2) {
                            String pdfPath = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();

                            // A stored remote URL longer than 12 characters wins over the local
                            // file, and the local path is tried only when no such URL exists.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                Intent i = new Intent(getActivity(), ViewPDF.class);
                                i.putExtra("pdf_url", pdf_url);
                                startActivity(i);
                            } else if (pdfPath != null) {
                                if (new File(pdfPath).exists()) {
                                    showReport(pdfPath);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }

                        } else if (item.getOrder() == 3) {
                            String id = historyAdapter.getItem(position).getmId();
                            archiveWo(id, position);
                        } else if (item.getOrder() == 4) {
                            // Only "0" allows an upload, so a null flag or any other value falls
                            // through to the already-uploaded alert.
                            if (isUploaded != null && isUploaded.equals("0")) {
                                if (new NetworkCheck(getActivity()).isConnectedFast()) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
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
     * Syncs every child table of the work order and its linked schedule, then after about half a
     * second opens either WorkOrderView or CreateWorkOrder according to callFrom.
     */
    private void syncWODataByID(int position, String callFrom) {
        final String wo_row_id = historyAdapter.getItem(position).getmId();
        // The schedule link may be null or empty, and in that case the schedule sync below is
        // skipped.
        final String schedule_id = historyAdapter.getItem(position).getLink_schedule();

        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait),
                getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

        ringProgressDialog.show();

        // sync all task data by WO ID;
        new TaskDB(getActivity()).taskSyncWO(wo_row_id);
        // sync all wo parts data by WO ID;
        new WoPartsDB(getActivity()).wo_partsSyncWO(wo_row_id);
        // sync all labor data by WO ID;
        new LaborDB(getActivity()).laborSyncWO(wo_row_id);
        // sync all additional cost data by WO ID;
        new AdditionalCostDB(getActivity()).additionalCostSyncWO(wo_row_id);
        // sync all remark data by WO ID;
        new RemarkDB(getActivity()).remarkSyncWO(wo_row_id);
        // sync all attachment data by WO ID;
        new AttachmentDB(getActivity()).attachmentSyncWO(wo_row_id);
        // sync schedule data by linked schedule ID;
        if (schedule_id != null && !schedule_id.equals(""))
            new ScheduleDB(getActivity()).scheduleSyncByID(schedule_id);

        // With a 500 ms total and a 1000 ms interval, the timer acts only as a one-shot delay, and
        // onFinish does all the work.
        new CountDownTimer(500, 1000) {
            public void onTick(long millisUntilFinished) {
                // not in use
            }

            public void onFinish() {
                if (!isAdded()) return;
                // The check keeps dismiss from running on a dialog that is no longer showing.
                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }

                // Any callFrom value other than "view" or "update" only closes the dialog and
                // opens nothing.
                if (callFrom.equals("view")) {
                    Intent intent = new Intent(getActivity(), WorkOrderView.class);
                    intent.putExtra("update", "update");
                    intent.putExtra("wo_row_id", wo_row_id);
                    // Both screens use request code 209, and the list reloads anyway in onResume
                    // when the user comes back.
                    startActivityForResult(intent, 209);
                } else if (callFrom.equals("update")) {
                    Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                    intent.putExtra("source", "update");
                    intent.putExtra("wo_row_id", wo_row_id);
                    startActivityForResult(intent, 209);
                }
            }
        }.start();
    }

    private void showReport(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (path != null) {
            File pdfFile = new File(path);

            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without the read grant, the external PDF viewer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Archiving keeps the record in the database with archive set to "1" and only removes the row
     * from this adapter, and position must still refer to the same row.
     */
    private void archiveWo(String id, int position) {
        HVI_Workorder wo = new WorkOrderDB(getActivity()).getWoModelByID(id);
        wo.setArchive("1");
        new WorkOrderDB(getActivity()).update(wo);
        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter is an adapter position, not a database id, and the work order id is read from
     * the row at that position.
     */
    private void uploadReport(final int id) {
        progress_dialog.show();

        String wo_id = historyAdapter.getItem(id).getmId();
        final String pdf_path = historyAdapter.getItem(id).getAndroid_path();
        if (pdf_path == null) {
            progress_dialog.dismiss();
            alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            return;
        }
        final String masterEmail = historyAdapter.getItem(id).getMaster_email();
        String woNumber = historyAdapter.getItem(id).getWo_number();
        // Seconds since the epoch keep each upload's file name distinct for the same vehicle and
        // work order.
        final String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // For example "WO#12/A" becomes "WO12A", since every character other than letters, digits,
        // dots and commas is removed.
        woNumber = woNumber.replaceAll("[^.,a-zA-Z0-9]", "");   //remove special characters except . and ,
        // A vehicle "TRK1" with work order "WO12A" gives a name such as "TRK1-WO12A_" followed by
        // the seconds value.
        final String pdf_name = historyAdapter.getItem(id).getVehicle_number() + "-" + woNumber + "_" + timestamp;
        // Every @ and dot is removed, and the result is sent with the upload and used as a folder
        // in the stored URL.
        String cleanemail = masterEmail.replaceAll("[@.]", "");
        final String pdf_url = "https://uploads.example/upload/workorder/" + cleanemail + "/" + pdf_name + ".pdf";

        // The name and URL are set on this record only once the server has stored the file, so a
        // failed upload keeps the local PDF as the one shown.
        final WorkOrderDB db = new WorkOrderDB(getActivity());
        final HVI_Workorder updatewo = db.getUpload(wo_id);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file2 = new File(pdf_path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file2);
        // The multipart request carries the PDF file part plus the cleaned email and the name as
        // form fields.
        Call<String> call = apiService.workorderPDFupload(
                MultipartBody.Part.createFormData("pdf", file2.getName(), requestFile),
                RequestBody.create(MultipartBody.FORM, cleanemail),
                RequestBody.create(MultipartBody.FORM, pdf_name));

        call.enqueue(new Callback<String>() {
            // A successful (2xx) reply saves the row with uploaded "1" before the list is rebuilt;
            // an error reply is handled as a failure.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }
                updatewo.setPdf_name(pdf_name);
                updatewo.setPdf_url(pdf_url);
                updatewo.setUploaded("1");
                db.update(updatewo);
                // A screen left meanwhile has no views to refresh.
                if (!isAdded()) return;
                // Reloading rebuilds the adapter, so the uploaded row drops out of the sync list
                // and its upload item hides on the next tap.
                initListView(10);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request saves the record with uploaded "0", so the upload item stays
                // offered for another try.
                updatewo.setUploaded("0");
                db.update(updatewo);
                if (!isAdded()) return;
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads from the database each time the fragment resumes, which picks up edits made in
        // the screens opened by syncWODataByID.
        initListView(10);
        super.onResume();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    public void sortByDate() {
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder d1, HVI_Workorder d2) {
                // The Unix times are unboxed for the subtraction, so a null time would throw
                // NullPointerException while sorting.
                Integer x = d1.getUnix_time();
                Integer y = d2.getUnix_time();
                //descending order, newest first
                return y - x;
            }
        });
    }

    public void sortByWO() {
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            public int compare(HVI_Workorder o1, HVI_Workorder o2) {
                // Work order numbers compare case-insensitively, with digit runs compared by
                // value, so "WO9" sorts before "WO10".
                return naturalCompare(o1.getWo_number(), o2.getWo_number(), true);
            }
        });
    }

    public void sortByVehicle() {
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            public int compare(HVI_Workorder o1, HVI_Workorder o2) {
                return naturalCompare(o1.getVehicle_number(), o2.getVehicle_number(), true);
            }
        });
    }

    /**
     * The negative button has an empty handler, so both buttons simply close the alert.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private boolean validation(String value, EditText editText, TextInputLayout inputLayout) {
        // Whitespace-only input counts as empty, so it is marked required and gets focus.
        if (value.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
            return true;
        }
    }

    // this method compares two text alpha-numerically
    public static int naturalCompare(String str1, String str2, boolean ignoreCase) {
        // Both strings must be non-null, because they are lower-cased or measured here without a
        // null check.
        if (ignoreCase) {
            str1 = str1.toLowerCase();
            str2 = str2.toLowerCase();
        }

        int lengthFirstStr = str1.length();
        int lengthSecondStr = str2.length();
        int minLength = Math.min(lengthFirstStr, lengthSecondStr);

        // true while both strings are inside a run of digits
        boolean number = false;
        // first differing digit within the current number run
        int difference = 0;

        // Only the first minLength characters are scanned, and anything beyond that is settled
        // after the loop.
        for (int index = 0; index < minLength; index++) {
            char ch1 = str1.charAt(index);
            char ch2 = str2.charAt(index);

            boolean digit1 = ch1 >= '0' && ch1 <= '9';
            boolean digit2 = ch2 >= '0' && ch2 <= '9';

            // Inside a digit run, equal-length numbers are decided by the first digit that
            // differed, which is kept in difference until the run ends.
            if (number) {
                if (digit1 && digit2) {
                    if (difference == 0) {
                        difference = ch1 - ch2;
                    }
                } else {
                    // the longer number is the bigger one
                    if (digit1) {
                        return 1;
                    }
                    if (digit2) {
                        return -1;
                    }
                    // Here difference is returned only when both runs ended at the same spot, so
                    // reaching the reset below means difference is still 0.
                    if (difference != 0) {
                        return difference;
                    }
                    if (ch1 != ch2) {
                        return ch1 - ch2;
                    }
                    number = false;
                }
            } else if (digit1 && digit2) {
                // A new run starts with difference at 0, because any earlier run that differed has
                // already returned.
                if (difference == 0) {
                    difference = ch1 - ch2;
                }
                number = true;
            } else if (ch1 != ch2) {
                return ch1 - ch2;
            }
        }

        // For "a10" against "a9", index 1 sets difference to '1' minus '9', and the scan ends in a
        // run, so str1 continuing with the digit '0' returns 1 and "a10" sorts after "a9".
        if (number) {
            if (lengthFirstStr > lengthSecondStr && str1.charAt(lengthSecondStr) >= '0'
                    && str1.charAt(lengthSecondStr) <= '9') {
                return 1;
            }
            if (lengthSecondStr > lengthFirstStr && str2.charAt(lengthFirstStr) >= '0'
                    && str2.charAt(lengthFirstStr) <= '9') {
                return -1;
            }
            // When both strings end inside equal-length runs, the first differing digit decides,
            // so "a12" against "a13" returns -1.
            return difference != 0 ? difference : lengthFirstStr - lengthSecondStr;
        }

        // When every compared character matched, the shorter string sorts first, so "ab" against
        // "abc" returns -1.
        return lengthFirstStr - lengthSecondStr;
    }
}
