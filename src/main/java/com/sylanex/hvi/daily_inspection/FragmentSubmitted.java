/*
 * Shows the locally stored daily inspection reports in a RecyclerView and lets the user act on
 * each one through a popup menu. The rows come from DailyDB: the not-uploaded list when the host
 * activity's intent carries a sync_data extra equal to "sync_data", otherwise the submitted
 * reports. initListView rebuilds the adapter, applies one of three sorts and re-attaches the click
 * listener, and every refresh goes through it: first display, return from the final-report screen,
 * and a finished upload. Menu actions open the final-report screen, show a PDF from its local file
 * or remote path, delete a record, or upload the PDF with Retrofit and mark it uploaded.
 */
package com.sylanex.hvi.daily_inspection;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentSubmitted extends Fragment {


    public static String group_id = "", group_name = "";
    RecyclerView dailyListView;
    DailyInspectionAdapter dailyAdapter;
    TextView emptyText;
    private View rootView;

    /**
     * The sort methods reorder this list in place with Collections.sort and make no adapter notify
     * call themselves.
     */
    List<HVI_DailyInspection> mlist;

    String userEmail;

    SharedValue shared;


    /**
     * Created once in progressStuff. uploadReport shows it and both upload callbacks dismiss it.
     * It is not cancelable, so the user cannot close it while a request is pending.
     */
    private ProgressDialog progress_dialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.daily_list, container, false);

        shared = new SharedValue(getActivity());

        userEmail = shared.getValue("userEmail", null);

        dailyListView = rootView.findViewById(R.id.recyclerView);

        emptyText = rootView.findViewById(R.id.empty);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dailyListView.setLayoutManager(layoutManager);


        // This must run before any upload, because uploadReport calls progress_dialog.show()
        // without a null check.
        progressStuff();

        // The first load is sorted by creation date, newest first.
        initListView(1);

        return rootView;
    }


    //refresh the list view
    public void initListView(final int sortType) {
        //set the data to list view
        DailyDB dailyInspectionDB = new DailyDB(getActivity());

        // The mode is read from the host activity's intent on every refresh. getActivity() must be
        // non-null here, so this only works while the fragment is attached.
        String sync_data = getActivity().getIntent().getStringExtra("sync_data");
        if (sync_data != null && sync_data.equals("sync_data")) {
            mlist = dailyInspectionDB.getNotUploadedList();
        } else {
            mlist = dailyInspectionDB.getDailySubmittedReport();
        }

        if (mlist.size() == 0) emptyText.setVisibility(View.VISIBLE);
        else emptyText.setVisibility(View.GONE);

        dailyAdapter = new DailyInspectionAdapter(getActivity(), mlist);
        dailyListView.setAdapter(dailyAdapter);
        if (mlist.size() == 0) emptyText.setVisibility(View.VISIBLE);
        else emptyText.setVisibility(View.GONE);

        // sortType 1 sorts by date, 2 by report number and 3 by vehicle number. Any other value
        // leaves the rows in database order. The sort runs after setAdapter and reorders the same
        // list the adapter was given.
        if (sortType == 1) {
            sortByDate();
        } else if (sortType == 2) {
            sortByReport();
        }
        if (sortType == 3) {
            sortByVehicle();
        }
        if (query.length() > 0) dailyAdapter.getFilter().filter(query);

        // The adapter is a new instance on every refresh, so the listener has to be set again each
        // time or the rows stop responding.
        setListViewListener();

    }

    /**
     * Each click builds a fresh popup menu. Which items it shows depends on the sync mode, the
     * user's role and that row's submitted and uploaded flags.
     */
    private void setListViewListener() {
        dailyAdapter.setClickListener(new DailyInspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(final View anchorView, final int position) {

                SharedValue shared = new SharedValue(getActivity());
                String admin = shared.getValue("admin", "");

                final PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);

                //show icon for popup menu
                try {
                    // setOptionalIconsVisible is called by reflection on the menu's runtime class
                    // so that menu icons are drawn. If the method is missing or the call fails,
                    // the stack trace is printed and the menu shows without icons.
                    Method setForceIcons = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                popupMenu.getMenuInflater().inflate(R.menu.daily_action_menu, popupMenu.getMenu());

                popupMenu.show();

                Menu menu = popupMenu.getMenu();

                final MenuItem item1 = menu.findItem(R.id.item1);
                final MenuItem item2 = menu.findItem(R.id.item2);
                final MenuItem item3 = menu.findItem(R.id.item3);
                final MenuItem item4 = menu.findItem(R.id.item4);

                String sync_data = getActivity().getIntent().getStringExtra("sync_data");

                // In sync mode item1, item2 and item4 are hidden, so only item3 can remain.
                if (sync_data != null && sync_data.equals("sync_data")) {
                    item1.setVisible(false);
                    item2.setVisible(false);
                    item4.setVisible(false);
                }

                // The "employee" role is matched case-insensitively and can never see item4.
                if (admin.equalsIgnoreCase("employee")) {
                    item4.setVisible(false);
                }

                // A submitted flag of "1" hides item1. A null flag counts as not submitted.
                String submit = dailyAdapter.getItem(position).getSubmited();
                if (submit != null && submit.equalsIgnoreCase("1")) {
                    item1.setVisible(false);
                }

                // A row already uploaded ("1") loses item3. Null or any other value keeps it.
                String uploaded = dailyAdapter.getItem(position).getUploaded();
                if (uploaded != null && uploaded.equals("1")) item3.setVisible(false);


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem mItem) {
                        // Actions are chosen by each item's order attribute in the menu resource,
                        // not by its id. The row id is captured here so the delete confirmation
                        // can use it later.
                        final String id = dailyAdapter.getItem(position).getmId();
                        if (mItem.getOrder() == 1) {
                            // Order 1 opens FinalReportSubmit with request code 201. The list
                            // refresh happens in onActivityResult.
                            Intent intent = new Intent(getActivity(), FinalReportSubmit.class);
                            intent.putExtra("id", id);
                            startActivityForResult(intent, 201);
                        } else if (mItem.getOrder() == 2) {
                            // Order 2 uses the local file when file_path is set and the file
                            // exists. Otherwise it opens blob_path in ViewPDF if that path is
                            // longer than 12 characters, and otherwise shows an alert. For
                            // example, a null file_path with a 10-character blob_path ends in the
                            // pdf_not_available alert.
                            String file_path = dailyAdapter.getItem(position).getFile_path();
                            String blob_path = dailyAdapter.getItem(position).getBlob_path();
                            if (file_path != null) {
                                if (new File(file_path).exists())
                                    showReport(file_path);
                                else if (blob_path != null && blob_path.length() > 12) {
                                    Intent intent = new Intent(getActivity(), ViewPDF.class);
                                    intent.putExtra("pdf_url", blob_path);
                                    startActivity(intent);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else {
                                if (blob_path != null && blob_path.length() > 12) {
                                    Intent intent = new Intent(getActivity(), ViewPDF.class);
                                    intent.putExtra("pdf_url", blob_path);
                                    startActivity(intent);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }

                        } else if (mItem.getOrder() == 4) {
                            // Order 4 asks for confirmation first. The "no" button does nothing
                            // beyond closing the dialog.
                            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
                            alertDialog.setTitle(R.string.alert).setMessage(R.string.do_you_want_to_remove).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row is removed from the adapter by the position captured
                                    // at click time, then the database row is deleted by id. The
                                    // list therefore updates without a reload.
                                    dailyAdapter.removeItem(position);
                                    if (dailyAdapter.getItemCount() == 0) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    }
                                    new DailyDB(getActivity()).delete(id);
                                    Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                        } else if (mItem.getOrder() == 3) {
                            String uploaded = dailyAdapter.getItem(position).getUploaded();
                            if (uploaded != null && uploaded.equals("0")) {
                                NetworkCheck networkCheck = new NetworkCheck(getActivity());
                                if (networkCheck.isConnectedFast()) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                                }

                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                            }
                        }
                        // Returning true marks every click as handled, including orders that match
                        // no branch.
                        return true;
                    }
                });
            }
        });
    }

    //for search the list
    public void searchList(CharSequence s, int start, int count) {
        query = s;
        // Does nothing until initListView has created an adapter.
        if (dailyAdapter != null) {

            // When start is less than count, the adapter's resetData runs before the new filter
            // text is applied. Otherwise the filter runs directly.
            if (start < count) {
                dailyAdapter.resetData();
            }
            dailyAdapter.getFilter().filter(s);
        }
    }

    private CharSequence query = "";


    //sort by date in list view
    public void sortByDate() {
        // Sorts newest first by comparing date2 to date1. The format expects a two-digit day, an
        // English month abbreviation, a four-digit year and 12-hour time with an AM/PM marker.
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection left, HVI_DailyInspection right) {
                String leftDate = left.getCreated_date();
                String rightDate = right.getCreated_date();

                try {
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dateFormat.parse(leftDate);
                    Date date2 = dateFormat.parse(rightDate);
                    return date2.compareTo(date1);
                } catch (Exception ex) {
                    // If either date fails to parse, the raw strings are compared in descending
                    // order instead.
                    return rightDate.compareTo(leftDate);
                }
            }
        });
    }


    //sort by report number in list view
    public void sortByReport() {
        // Sorts report numbers in ascending natural order, ignoring case, so "R9" comes before
        // "R10". A null report number throws inside naturalCompare.
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection left, HVI_DailyInspection right) {
                String leftDate = left.getReport_number();
                String rightDate = right.getReport_number();

                return naturalCompare(leftDate, rightDate, true);
            }
        });
    }


    //sort by vehicle number in list view
    public void sortByVehicle() {
        // The same natural, case-insensitive ascending order as sortByReport, applied to vehicle
        // numbers.
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection left, HVI_DailyInspection right) {
                String leftDate = left.getVehicle_number();
                String rightDate = right.getVehicle_number();

                return naturalCompare(leftDate, rightDate, true);
            }
        });
    }


    //upload the pdf to the server
    private void uploadReport(final int pos) {
        // The dialog is shown before any work starts and is dismissed in both callbacks while the
        // screen is still shown. Nothing else closes it, since it is not cancelable.
        progress_dialog.show();

        final String id = dailyAdapter.getItem(pos).getmId();
        final String file_path = dailyAdapter.getItem(pos).getFile_path();
        String user_email = dailyAdapter.getItem(pos).getUser_email();
        String report_number = dailyAdapter.getItem(pos).getReport_number();


        // Unix seconds appended to the report number give each upload attempt its own blob name.
        // For example, "R12" at second 1000 becomes "R121000".
        String current_time = Long.toString(System.currentTimeMillis() / 1000L);
        final String blob_name = report_number + current_time;
        // The uploader's email with every '@' and '.' removed is used as the folder name.
        String folder_name = user_email.replaceAll("[@.]", "");
        final String blob_path = "https://reports.example/upload/daily/" + folder_name + "/" + blob_name + ".pdf";


        final DailyDB db = new DailyDB(getActivity());
        // The full record is reloaded by id, so the updates in both callbacks write the whole
        // stored row. onFailure therefore also saves the new blob name and path, while resetting
        // uploaded to "0".
        final HVI_DailyInspection record = db.getDailyDataByIDModel(id);
        record.setBlob_name(blob_name);
        record.setBlob_path(blob_path);


        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(file_path);


        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        // The file goes in the multipart field "pdf" under its own file name. The folder and blob
        // name are sent as separate form parts.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody folder = RequestBody.create(MultipartBody.FORM, folder_name);
        RequestBody name = RequestBody.create(MultipartBody.FORM, blob_name);

        Call<String> call = apiInterface.dailyPDFupload(body, folder, name);
        // enqueue runs the request asynchronously. Retrofit calls onResponse for any HTTP reply,
        // including error status codes, which are handled as a failure.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }
                record.setUploaded("1");
                db.update(record);
                // A screen left meanwhile has no views to refresh.
                if (!isAdded()) return;
                // The refresh reloads the row with uploaded set to "1", which hides its upload
                // action, and resets the order to date sorting.
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                record.setUploaded("0");
                db.update(record);
                if (!isAdded()) return;
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();

            }
        });
    }

    protected void showReport(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (path != null) {
            File file = new File(path);
            // The file is exposed through FileProvider as a content URI under the
            // "com.sylanex.hvi.provider" authority. FLAG_GRANT_READ_URI_PERMISSION lets the external
            // PDF viewer read it.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", file);
            Intent showPDFIntent = new Intent(Intent.ACTION_VIEW);
            showPDFIntent.setDataAndType(uri, "application/pdf");
            showPDFIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showPDFIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(showPDFIntent);
        } else
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
    }

    /**
     * Refreshes on every result, whatever the request or result code, and always goes back to date
     * order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared alert with a single OK button and the failure icon, used for all error and info
     * messages on this screen.
     */
    private void alertDialog(String title, String desc) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setTitle(title).setMessage(desc).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


    //compare strings in natural order, treating runs of digits as numbers
    public static int naturalCompare(String a, String b, final boolean ignoreCase) {


        // Lowercasing uses the default locale and happens before any comparison. Both strings must
        // be non-null.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        // aNumStart is -1 outside a digit run shared by both strings. result keeps the first digit
        // difference found inside the current run.
        int aNumStart = -1;
        int bNumStart = -1;
        int result = 0;
        for (int i = 0; i < minSize; i++) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);
            // 48 to 57 is the ASCII range '0' to '9'.
            boolean aNum = aChar >= 48 && aChar <= 57;
            boolean bNum = bChar >= 48 && bChar <= 57;

            // Inside a run, a string whose digits continue while the other's stop has the longer
            // number, so it sorts after.
            if (aNumStart != -1) {//both A and B must be a num
                if (aNum && bNum) {
                    if (result == 0)
                        result = aChar - bChar;
                } else {
                    if (aNum) return 1;
                    if (bNum) return -1;

                    // When both runs end together, the first digit difference decides the order.
                    // For example, in "a12b" against "a13c", result is -1 when 'b' is reached, so
                    // -1 is returned.
                    if (result != 0) return result;
                    if (aChar != bChar) return aChar - bChar;
                    // The runs were equal and the next characters match, so the walk returns to
                    // plain character comparison.
                    aNumStart = -1;
                }
            } else {
                if (aNum && bNum) {//start a num comparison
                    aNumStart = i;
                    if (result == 0)
                        result = aChar - bChar;
                } else {
                    // Outside a run, the first differing character decides, by its char value
                    // after lowercasing.
                    if (aChar != bChar) return aChar - bChar;
                }
            }
        }

        // The common prefix ended inside a digit run. For "r9" against "r10", result is 8 ('9'
        // minus '1'), but b continues with the digit '0', so -1 is returned and "r9" sorts first.
        if (aNumStart != -1) {
            if (aLength > bLength && a.charAt(bLength) >= 48 && a.charAt(bLength) <= 57) return 1;
            if (bLength > aLength && b.charAt(aLength) >= 48 && b.charAt(aLength) <= 57) return -1;
            return result != 0 ? result : aLength - bLength;
        } else {
            // With no open run and an equal common prefix, the shorter string sorts first, so "ab"
            // comes before "abc".
            return aLength - bLength;
        }
    }

}
