/*
 * Builds a corrective-action PDF with iText from an inspection record and its work-order tasks,
 * appends it to the existing inspection PDF, stores the result and notifies recipients. The whole
 * pipeline runs from the constructor in a fixed order: createPDF writes the new pages to the
 * static pdfFilePath, then savePdf clears the Signatures directory and calls mergePDF. Only a
 * successful merge reaches saveData, which updates the local databases, queues Volley email and
 * app notifications, starts a Retrofit upload, shows the result dialog and pushes task sync. The
 * font fields, the shared table, the writer and the task list are state that these steps hand to
 * one another, so the call order matters.
 */
package com.sylanex.hvi.inspection.corrective_action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.WatermarkPageEvent;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Corrective_Action_PDF {
    Context mContext;
    /**
     * Assigned in createTable from the fontSize preference. Every cell helper below reads these
     * fields, so the helpers give the intended look only after createTable has set them.
     */
    private Font catFont, catFont2, subFont, subFontWhite, catFontHead;
    /**
     * Static, so it is shared by all instances and reassigned on each createTable call. It is the
     * font of the footer's right-hand link.
     */
    private static Font smallBold1;
    String userEmail;
    /**
     * Path of the inspection PDF already on disk. It becomes the first part of the merged file,
     * and doMerge deletes it once the merge has written its output.
     */
    String pdf_local_path;
    HVI_Dashboard hvi_dashboard;
    /**
     * Tasks of the inspection. chekListTable sorts this list in place, so saveData later walks the
     * tasks in that sorted order.
     */
    List<HVI_WO_Task> mList;
    /**
     * Writer of the corrective-action PDF only. createTable registers the footer event on it,
     * while doMerge uses a separate local writer.
     */
    PdfWriter writer;
    private Font linkfont;
    /**
     * Outer one-column table. Each section of the report is added to it as one row, and it is
     * added to the document as a single paragraph.
     */
    PdfPTable table;
    /**
     * vehicleCondition "1" renders a green yes and "2" a red no. mech_operator_flag selects the
     * signature blocks: "1" mechanic, "2" operator, "3" both. nameValue1 is saved as the mechanic
     * name and nameValue2 as the operator name.
     */
    String vehicleCondition, mech_operator_flag, nameValue1, nameValue2;
    /**
     * Signature images for the mechanic (1) and the operator (2). A null bitmap is drawn as an
     * empty text cell instead of an image.
     */
    Bitmap signeBitmap1, signeBitmap2;
    /**
     * Static, so the value is shared across instances. createPDF sets pdfFilePath and mergePDF
     * reads it back. tempDir is set by the constructor before createPDF uses it.
     */
    private static String pdfFilePath = "", tempDir;


    /**
     * mContext must be an Activity, because mergePDF and openPDF cast it to start UI work. All of
     * the work, including file I/O and the PDF build, runs on the calling thread before the
     * constructor returns.
     */
    public Corrective_Action_PDF(Context mContext, String vehicleCondition, Bitmap signeBitmap1, Bitmap signeBitmap2,
                                 String nameValue1, String nameValue2, String insp_id, String pdf_local_path, String mech_operator_flag) {
        this.vehicleCondition = vehicleCondition;
        this.signeBitmap1 = signeBitmap1;
        this.signeBitmap2 = signeBitmap2;
        this.nameValue1 = nameValue1;
        this.nameValue2 = nameValue2;
        this.mech_operator_flag = mech_operator_flag;
        this.pdf_local_path = pdf_local_path;
        this.mContext = mContext;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        userEmail = sharedPreferences.getString("userEmail", null);
        InspectionDB mDB = new InspectionDB(mContext);
        // This dashboard record is mutated throughout the run. Its corrective fields, paths and
        // upload flags are written by saveData and stored again by the upload callbacks.
        hvi_dashboard = mDB.getUpload(insp_id);
        MakeDirectory dir = new MakeDirectory();
        tempDir = dir.getDirectory(mContext, "InspectionPDF").toString();
        TaskDB taskDB = new TaskDB(mContext);
        mList = taskDB.getTaskWOListByInspetion(insp_id);

        Calendar cla = Calendar.getInstance();
        String date = "";
        // Day, English short month name, year, then a 12-hour clock with an AM/PM marker.
        // Locale.ENGLISH keeps the month name the same whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        date = sdf.format(cla.getTime());

        // Must be set before createPDF, because the date row of the info table reads
        // getCorrective_date. saveData's update later persists the same value.
        hvi_dashboard.setCorrective_date(date);

        // createPDF must finish first, because mergePDF reads the file it wrote from pdfFilePath.
        createPDF();
        savePdf();
    }

    /**
     * Removes stored signature images first and then runs the merge. The deletion happens whether
     * or not the merge later succeeds.
     */
    private void savePdf() {

        MakeDirectory dir = new MakeDirectory();
        File file = new File(dir.getDirectory(mContext, "Signatures").toString());
        if (file.isDirectory()) {
            String[] children = file.list();
            // Only the direct entries of the directory are deleted. The delete results are not
            // checked.
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }

        mergePDF();


    }

    /**
     * Output order is the original inspection PDF first, then the corrective-action pages. On any
     * failure saveData is never reached, so the inspection record stays unchanged, and a failure
     * alert is shown.
     */
    private void mergePDF() {
        // Streams are added in output order, inspection PDF first, and the finally block closes
        // each one that was opened.
        List<InputStream> pdfs = new ArrayList<InputStream>();
        try {
            Log.i("avd1", pdf_local_path + "");
            Log.i("avd2", pdfFilePath + "");
            // A missing file at either path makes FileInputStream throw. That exception lands in
            // the catch below and shows the failure alert.
            pdfs.add(new java.io.FileInputStream(new File(pdf_local_path)));
            pdfs.add(new java.io.FileInputStream(new File(pdfFilePath)));
            long time1 = System.currentTimeMillis() / 1000;
            String localTime1 = Long.toString(time1);
            MakeDirectory mDirectory = new MakeDirectory();
            String pdfPath = mDirectory.getDirectory(mContext, "InspectionPDF").toString();
            OutputStream output = null;

            // The directory string is concatenated directly with the report number and the epoch
            // seconds. For example, report "R12" at 1234567890 s gives directory +
            // "R121234567890.pdf". Two merges in the same second for the same report would produce
            // the same name.
            pdfPath = pdfPath + hvi_dashboard.getReport_no() + localTime1 + ".pdf";
            output = new java.io.FileOutputStream(new File(pdfPath));
            try {
                doMerge(pdfs, output);
            } finally {
                output.close();
            }
            // Reached only when doMerge returned and the output stream was closed, so the file
            // handed to saveData is complete.
            saveData(pdfPath);

        } catch (Exception e) {
            e.printStackTrace();
            // The user is told that the corrective action was not saved.
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialAlertDialogBuilder(mContext).setIcon(R.drawable.ic_failed_alert).setTitle(R.string.failed)
                            .setMessage(R.string.failed_try_again).setPositiveButton(R.string.ok, null).show();
                }
            });
        } finally {
            // Runs on success and on failure. A close error on one stream is ignored so the
            // remaining streams still get closed.
            for (InputStream in : pdfs) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Copies every page of each input, in list order, into one new document. It then closes the
     * output and deletes the original inspection PDF. If anything throws before the deletion, the
     * original file stays on disk.
     */
    private void doMerge(List<InputStream> list, OutputStream outputStream) throws DocumentException, IOException {
        Document document = new Document();
        // A no-argument Document uses iText's default page size, A4.
        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        document.open();
        PdfContentByte pageContentByte = writer.getDirectContent();

        for (InputStream in : list) {
            PdfReader pdfReader = new PdfReader(in);
            for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                // PdfReader pages are numbered from 1, hence the inclusive loop from 1. Each
                // imported page goes on a fresh page at the origin (0,0) and is not scaled.
                document.newPage();
                //import the page from source pdf
                PdfImportedPage page = writer.getImportedPage(pdfReader, i);
                //add the page to the destination pdf
                pageContentByte.addTemplate(page, 0, 0);
            }

        }
        outputStream.flush();
        document.close();
        outputStream.close();
        // Deleting the source here means the merged file now stands in for the inspection PDF.
        // saveData then stores the merged file's path as the record's PDF path.
        File deleteFile = new File(pdf_local_path);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    /**
     * Persists the corrective-action outcome to the record, notifies recipients, uploads the
     * merged PDF and shows the result dialog. Item names, statuses and notes are stored as
     * parallel "^"-joined strings in task order.
     */
    private void saveData(String pdfPath) {

        String item = "", item_status = "", note = "";
        StringBuilder fixed = new StringBuilder(), not_fixed = new StringBuilder(), non_applicable = new StringBuilder();
        int check_not_fix = 0;

        for (int i = 0; i < mList.size(); i++) {
            String task_name = mList.get(i).getTask_name();
            String status = mList.get(i).getTask_status();
            String workorder_note = mList.get(i).getWorkorder_note();

            // A blank note becomes a single space so each task still fills its own slot in the "^"
            // list. For example, notes "ok" and null give "ok^ ".
            if (TextUtils.isEmpty(workorder_note)) {
                workorder_note = " ";
            }

            // The first task starts the lists, even when its name is empty.
            if (i == 0) {
                item = task_name;
                item_status = status;
                note = workorder_note;
            } else {
                item += "^" + task_name;
                item_status += "^" + status;
                note += "^" + workorder_note;
            }

            // Status "4" goes to the fixed list, "7" to non_applicable, and any other value to
            // not_fixed. Each name is preceded by a comma, so with tasks A(4) and B(2), fixed is
            // ",A" and not_fixed is ",B".
            if (status.equals("4")) {
                fixed.append(",").append(task_name);
            } else if (status.equals("7")) {
                non_applicable.append(",").append(task_name);
            } else {
                not_fixed.append(",").append(task_name);
                check_not_fix = 1;
            }

        }

        // Taken when no task fell into not_fixed, which includes an empty task list. The vehicle
        // found by serial has its status set to "1" and is updated, and the action status becomes
        // "1".
        if (check_not_fix == 0) {
            VehicleDB vehicleDB = new VehicleDB(mContext);
            HVI_VehiclesInv vehicle = vehicleDB.getVehicleDataModelByNumber(hvi_dashboard.getVehicleSerial());
            vehicle.setStatus("1");
            VehicleDB vehicleDB1 = new VehicleDB(mContext);
            vehicleDB1.update(vehicle, "7", "2");
            hvi_dashboard.setAction_status("1");
        } else {
            hvi_dashboard.setAction_status("0");
        }


        // These fields are set before mDB.update and before the mail requests run. sendMail's
        // parameters read the mechanic name, the operator name and custom1 from this same object.
        hvi_dashboard.setCorrective_action("1");
        hvi_dashboard.setCorrective_vehicle_condition(vehicleCondition);
        hvi_dashboard.setCorrective_item(item);
        hvi_dashboard.setCorrective_item_status(item_status);
        hvi_dashboard.setCorrective_note(note);
        hvi_dashboard.setOperator_name(nameValue2);
        hvi_dashboard.setMechanic_name(nameValue1);
        hvi_dashboard.setPdf_file_path("" + pdfPath);
        // The record is marked uploaded before the upload is even started. onFailure and a
        // non-success HTTP response set it back to "0".
        hvi_dashboard.setUploaded("1");
        hvi_dashboard.setAction_source("1");
        // Every '@' and '.' is removed. The result is used as the upload folder name and in the
        // report URL, and sendAppNotification builds its topic the same way.
        String customEmail = userEmail.replaceAll("[@.]", "");
        // The URL ends in custom2 + ".pdf", and custom2 is also sent as file_name in the upload
        // below, so the stored link names the uploaded file.
        String pdfUrl = "https://app-backend.example/upload/report/" + customEmail + "/" + hvi_dashboard.getCustom2() + ".pdf";
        hvi_dashboard.setCustom1(pdfUrl);

        InspectionDB mDB = new InspectionDB(mContext);
        // Saved before any network call, so the record already holds the new path and the uploaded
        // flag "1" even when the upload or notifications fail later.
        mDB.update(hvi_dashboard);

        NotificationDB notificationDB = new NotificationDB(mContext);
        List<HVI_Notification> notificationList = notificationDB.getInspectionNotificationEmail(hvi_dashboard.getVehicleSerial());
        List<HVI_Notification> notificationList1 = notificationDB.getInspectionNotificationApp(hvi_dashboard.getVehicleSerial());

        // With no email recipients configured for the vehicle, one mail goes to the
        // notification_email preference, which defaults to the user's email. App notifications are
        // sent only in the else branch, that is, only when at least one email recipient exists.
        if (notificationList.size() == 0) {
            SharedValue sp1 = new SharedValue(mContext);
            String notificationEmail = sp1.getValue("notification_email", userEmail);
            sendMail(notificationEmail, fixed, not_fixed, non_applicable);
        } else {
            for (int i = 0; i < notificationList.size(); i++) {
                String notEmail = notificationList.get(i).getNotification_email();
                sendMail(notEmail, fixed, not_fixed, non_applicable);
            }
            for (int i = 0; i < notificationList1.size(); i++) {
                String assignedItem = notificationList1.get(i).getTeam_id();
                sendAppNotification(assignedItem, hvi_dashboard);
            }
        }


        // The upload runs asynchronously through Retrofit. The code below does not wait for it.
        HVIApiClient.ApiInterface mApiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(pdfPath);
        // The PDF goes in the "pdf" form part. Its declared media type is "application/pdf".
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        // Both text parts are sent as form fields: the stripped email names the server folder and
        // custom2 names the file.
        RequestBody folder_name = RequestBody.create(MultipartBody.FORM, customEmail);
        RequestBody file_name = RequestBody.create(MultipartBody.FORM, hvi_dashboard.getCustom2());

        Call<String> result = mApiInterface.inspectionPDFupload(body, folder_name, file_name);
        // On Android, Retrofit delivers these callbacks on the main thread. Either callback
        // reverts uploaded to "0" and saves the record again with its own InspectionDB instance.
        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    hvi_dashboard.setUploaded("0");

                    InspectionDB mDB = new InspectionDB(mContext);
                    mDB.update(hvi_dashboard);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hvi_dashboard.setUploaded("0");

                InspectionDB mDB = new InspectionDB(mContext);
                mDB.update(hvi_dashboard);
            }
        });


        // The success dialog is shown right away, while the upload may still be in progress.
        openPDF(pdfPath);

        TaskDB taskDB = new TaskDB(mContext);
        // Runs after the dialog has been posted. It gets a new TaskDB instance rather than reusing
        // one.
        taskDB.taskSyncPush();
    }

    /**
     * Posts a corrective-action notification for one assignee. Both listeners are empty, so
     * success and error are not reported back to the caller.
     */
    private void sendAppNotification(String assign, HVI_Dashboard hvi_dashboard) {

        String masterEmail1 = userEmail.replaceAll("[@.]", "");
        String assignedEmail = assign.replaceAll("[@.]", "");

        final String url = "https://app-backend.example/firebase/send_hvi_notification.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Volley calls getParams when it builds the request body, so values are read from
            // hvi_dashboard at send time, not when the request is queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("topic", masterEmail1 + assignedEmail);
                params.put("area", "corrective_action");
                params.put("master_email", userEmail);
                params.put("assign", assign);
                params.put("report_number", hvi_dashboard.getReport_no());
                params.put("wo_number", "");
                params.put("wo_status", "");
                params.put("vehicle_number", hvi_dashboard.getVehicleSerial());
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };

        // 10 s timeout, one retry, backoff multiplier 1.0. The app-wide RequestQueue is used for
        // every call, and the result is ignored in both listeners.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        VolleyService.queue(mContext).add(strReq);
    }

    /**
     * Sends one corrective-action email request to the given address. The three StringBuilders
     * carry the comma-prefixed name lists built in saveData.
     */
    private void sendMail(String email, StringBuilder fixed, StringBuilder not_fixed, StringBuilder non_applicable) {

        String url = "https://app-backend.example/notification/corrective_action_alert.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The builders are turned into strings inside getParams, so their contents at send
                // time are what gets posted.
                params.put("email", email);
                params.put("report", hvi_dashboard.getReport_no());
                params.put("vehicle", hvi_dashboard.getVehicleSerial());
                params.put("name", hvi_dashboard.getVehicleName());
                params.put("mechanic_name", hvi_dashboard.getMechanic_name());
                params.put("driver_name", hvi_dashboard.getOperator_name());
                params.put("fixeditem", fixed.toString());
                params.put("notfixeditem", not_fixed.toString());
                params.put("naitem", non_applicable.toString());
                params.put("pdf_url", hvi_dashboard.getCustom1());
                return params;
            }
        };

        // Same retry policy as sendAppNotification: 10 s timeout, one retry, backoff multiplier
        // 1.0, sent through the shared queue.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        VolleyService.queue(mContext).add(stringRequest);

    }

    /**
     * Shows the success dialog on the UI thread. Either button finishes the Activity, and the view
     * button also opens the merged PDF through a content URI.
     */
    private void openPDF(String pdfPath) {
        final File file = new File(pdfPath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("application/pdf");

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Non-cancelable, so the dialog can only be dismissed through one of its two
                // buttons.
                new MaterialAlertDialogBuilder(mContext).setIcon(R.drawable.ic_success_alert).setTitle(R.string.success)
                        .setMessage(mContext.getString(R.string.corrective_action_has_been_taken))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).finish();
                                // "com.sylanex.hvi.provider" must match the FileProvider authority
                                // declared for the app, and the PDF's directory must be covered by
                                // that provider's paths. Otherwise getUriForFile throws.
                                Uri apkURI = FileProvider.getUriForFile(mContext, "com.sylanex.hvi.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(apkURI, "application/pdf");
                                // NEW_TASK is added because the viewer is started right after the
                                // Activity was told to finish. READ_URI_PERMISSION lets the viewer
                                // app read the content URI.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(intent);

                            }
                        }).setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Writes the corrective-action pages to a fixed file name in the temp directory, replacing the
     * previous one each time. Exceptions are only printed, so a failure shows up later when
     * mergePDF cannot read the file.
     */
    private void createPDF() {
        pdfFilePath = tempDir + "HVI_Corrective.pdf";
        FileOutputStream pdfOut = null;
        try {
            // A4 with 36 pt left, right and top margins and a 72 pt bottom margin. The taller
            // bottom margin leaves room for the footer that FooterTable draws from y = 64
            // downward.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            pdfOut = new FileOutputStream(pdfFilePath);
            writer = PdfWriter.getInstance(document, pdfOut);
            SharedValue sharedValue = new SharedValue(mContext);
            // The watermark event is registered unless the stored status equals "Active", ignoring
            // case. With no stored value the default "New" applies, so the watermark is added.
            String status = sharedValue.getValue("status", "New");
            if (!status.equalsIgnoreCase("Active")) {
                WatermarkPageEvent event = new WatermarkPageEvent(mContext);
                writer.setPageEvent(event);
            }

            document.open();
            addContent(document);
            document.close();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pdfOut != null) {
                try {
                    pdfOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * createTable registers the footer page event before document.add runs. That order makes the
     * footer appear on the first page as well.
     */
    private void addContent(Document document) throws DocumentException, IOException {

        Paragraph paragraph = new Paragraph();
        createTable(paragraph);
        document.add(paragraph);
    }

    /**
     * Builds every section into the shared table in page order: title, rule, vehicle info,
     * checklist, condition, acknowledgement and signature blocks. It also sets the fonts and
     * installs the footer event.
     */
    private void createTable(Paragraph paragraph) throws DocumentException, IOException {

        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100);
        table.setSplitLate(false);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        // The stored value is compared with localized resource strings, so it matches only when it
        // was saved under the same language resources.
        String fontsize = sharedPreferences.getString("fontSize", mContext.getString(R.string.small));
        String left_footer = sharedPreferences.getString("leftFooter", mContext.getString(R.string.jrs_innovation));
        String right_footer = sharedPreferences.getString("rightFooter", mContext.getString(R.string.www_jrsinnovation_com));
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
        subFontWhite = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.BOLD);

        if (fontsize.equals(mContext.getString(R.string.small))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                    Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                    Font.NORMAL);
        } else if (fontsize.equals(mContext.getString(R.string.medium))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                    Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                    Font.NORMAL);
        } else if (fontsize.equals(mContext.getString(R.string.Large))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                    Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                    Font.NORMAL);
        } else {
            // Any unmatched value, for example one saved in another language, falls back to the
            // same sizes as "small".
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                    Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                    Font.NORMAL);
        }

        PdfPCell cell = new PdfPCell(new Phrase(mContext.getString(R.string.corrective_action_log), catFontHead));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        table.addCell(cell);
        table.addCell("\n");
        // The "\n" cells are spacer rows, and tableLine adds a 1 pt black rule across the full
        // width.
        table.addCell(tableLine());

        table.addCell("\n");

        // Widths 3:7 give the label column 30% and the value column 70% of the table.
        PdfPTable table1 = new PdfPTable(2);
        table1.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] width = new float[2];
        width[0] = 3.0f;
        width[1] = 7.0f;
        table1.setWidths(width);
        table1.addCell(userHeaderName(mContext.getString(R.string.vehicle_no)));
        table1.addCell(userHeaderName(hvi_dashboard.getVehicleSerial()));
        table1.addCell(userHeaderName(mContext.getString(R.string.vehicle_name)));
        table1.addCell(userHeaderName(hvi_dashboard.getVehicleName()));
        table1.addCell(userHeaderName(mContext.getString(R.string.date)));
        table1.addCell(userHeaderName(hvi_dashboard.getCorrective_date()));
        table.addCell(table1);
        table.addCell("\n");

        chekListTable();

        table.addCell("\n");

        // Widths 4:2:4 give 40%, 20% and 40%. The yes/no badge sits in the narrow middle column.
        PdfPTable conditionTable = new PdfPTable(3);
        conditionTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        conditionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] column_width = new float[3];
        column_width[0] = 4.0f;
        column_width[1] = 2.0f;
        column_width[2] = 4.0f;
        conditionTable.setWidths(column_width);

        // A spacer row of three cells. The label, the badge and an empty cell then form the second
        // row.
        conditionTable.addCell(userHeaderName(""));
        conditionTable.addCell(userHeaderName(""));
        conditionTable.addCell("\n");

        conditionTable.addCell(userHeaderName(mContext.getString(R.string.condition_of_vehicle_is_satisfactory)));
        if (vehicleCondition.equals("1")) {
            conditionTable.addCell(greenCell(mContext.getString(R.string.yes)));
        } else if (vehicleCondition.equals("2")) {
            conditionTable.addCell(redCell(mContext.getString(R.string.no)));
        }
        conditionTable.addCell(userHeaderName(""));
        table.addCell(conditionTable);

        // Three columns with two blanks first, so the signature block lands in the right-hand
        // third of the page. setKeepTogether keeps the block from splitting across pages.
        PdfPTable mechTable = new PdfPTable(3);
        mechTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        mechTable.setKeepTogether(true);
        mechTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        mechTable.addCell("");
        mechTable.addCell("");
        // The acknowledgement text is added to the outer table first, so it appears above the
        // signature block it belongs to.
        if (mech_operator_flag.equals("1") || mech_operator_flag.equals("3")) {
            table.addCell(setAcknoledgement(mContext.getString(R.string.mech_acknowledgement),mContext.getString(R.string.mech_acknowledgment_info)));
            PdfPTable mechTable1 = new PdfPTable(1);
            mechTable1.setKeepTogether(true);
            mechTable1.setHorizontalAlignment(Element.ALIGN_CENTER);
            mechTable1.addCell(boldHeading2(mContext.getString(R.string.mechanic_signature)));
            if (signeBitmap1 != null) {
                mechTable1.addCell(singCell(signeBitmap1));
            } else {
                mechTable1.addCell(boldHeading2(""));
            }
            mechTable1.addCell(boldHeading2("__________________ "));
            mechTable1.addCell(boldHeading2(nameValue1));
            mechTable.addCell(mechTable1);
        } else {
            mechTable.addCell("");
        }
        table.addCell(mechTable);

        PdfPTable operatorTable = new PdfPTable(3);
        operatorTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        operatorTable.setKeepTogether(true);
        operatorTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        operatorTable.addCell("");
        operatorTable.addCell("");
        // Operator block, placed like the mechanic block. With flag "3" both acknowledgements and
        // both signature blocks are added.
        if (mech_operator_flag.equals("2") || mech_operator_flag.equals("3")) {
            table.addCell(setAcknoledgement(mContext.getString(R.string.operator_acknowledgement),mContext.getString(R.string.driver_acknowledgment)));
            PdfPTable operatorTable1 = new PdfPTable(1);
            operatorTable1.setKeepTogether(true);
            operatorTable1.setHorizontalAlignment(Element.ALIGN_CENTER);
            operatorTable1.addCell(boldHeading2(mContext.getString(R.string.operator_signature)));
            if (signeBitmap2 != null) {
                operatorTable1.addCell(singCell(signeBitmap2));
            } else {
                operatorTable1.addCell(boldHeading2(""));
            }
            operatorTable1.addCell(boldHeading2("__________________"));
            operatorTable1.addCell(boldHeading2(nameValue2));
            operatorTable.addCell(operatorTable1);
        }
        table.addCell(operatorTable);

        PdfPTable footer = new PdfPTable(2);
        // The total width is 523 pt, which is the A4 width of 595 minus the 36 pt left and right
        // margins. writeSelectedRows in FooterTable needs this absolute width.
        footer.setTotalWidth(523);
        footer.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The right footer text is both the link text and the link target.
        Anchor anchor = new Anchor(right_footer, smallBold1);
        anchor.setReference(right_footer);

        // The first footer row is a 2 pt rule spanning both columns.
        PdfPCell firstCell = new PdfPCell(pdfLine());
        firstCell.setColspan(2);
        footer.addCell(firstCell);

        footer.addCell(userHeaderValue(mContext.getString(R.string.report19) + left_footer));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell cel1 = new PdfPCell(anchor);
        cel1.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cel1.setBorder(Rectangle.NO_BORDER);
        footer.addCell(cel1);
        FooterTable event = new FooterTable(footer);
        // If the watermark event was already set, the writer keeps both events and calls each one
        // at the end of every page.
        writer.setPageEvent(event);

        paragraph.add(table);
    }

    /**
     * Returns a row with a checked-box image in a narrow left column, and the heading stacked
     * above the message in the right column.
     */
    private PdfPTable setAcknoledgement(String mech_ack, String ack_msg) throws IOException, DocumentException {
        Bitmap checked = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.checkboxchecked);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        checked.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image checkedImage = Image.getInstance(stream.toByteArray());
        // scaleToFit keeps the aspect ratio, so the image fits inside 25×25 pt.
        checkedImage.scaleToFit(25f, 25f);

        PdfPCell img = new PdfPCell(checkedImage, false);
        img.setBorder(PdfPCell.NO_BORDER);
        img.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);

        // Widths 0.7:9 give the icon about 7% of the row.
        PdfPTable table1 = new PdfPTable(2);
        float[] width = new float[2];
        width[0] = 0.7f;
        width[1] = 9f;
        table1.setWidths(width);
        table1.setKeepTogether(true);
        table1.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);
        table1.addCell(img);

        PdfPTable table2 = new PdfPTable(1);
        table2.addCell(textNopadding(mech_ack));
        table2.addCell(textNopadding(ack_msg));

        PdfPCell textCell = new PdfPCell(table2);
        textCell.setBorder(Rectangle.NO_BORDER);
        table1.addCell(textCell);
        return table1;
    }

    /**
     * Sorts the tasks by name, ignoring case, then adds a table of serial number, item, note and
     * three status icons for each task. A footnote follows when any task has status "7".
     */
    private void chekListTable() throws IOException, DocumentException {
        // The sort changes mList itself, which fixes the order of the "^" lists that saveData
        // builds after this.
        Collections.sort(mList, new Comparator<HVI_WO_Task>() {
            @Override
            public int compare(HVI_WO_Task lhs, HVI_WO_Task rhs) {
                return lhs.getTask_name().compareToIgnoreCase(rhs.getTask_name());
            }
        });

        int check = 0;

        PdfPTable inner_table = new PdfPTable(1);
        inner_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        inner_table.setSplitLate(false);
        inner_table.setWidthPercentage(100);

        // Widths 0.7, 3, 3 and 3.3 out of 10 give about 7%, 30%, 30% and 33%.
        PdfPTable checkListTable = new PdfPTable(4);
        checkListTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] checkListHeaderWidth = new float[4];
        checkListHeaderWidth[0] = .7f;
        checkListHeaderWidth[1] = 3f;
        checkListHeaderWidth[2] = 3f;
        checkListHeaderWidth[3] = 3.3f;
        checkListTable.setWidths(checkListHeaderWidth);

        checkListTable.addCell(checkListHeader(mContext.getString(R.string.sn)));
        checkListTable.addCell(checkListHeader(mContext.getString(R.string.corrective_action_items)));
        checkListTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
        checkListTable.addCell(checkBoxTitle());
        int count = 1;
        // count runs alongside i and starts at 1, so rows are numbered from 1.
        for (int i = 0; i < mList.size(); i++, count++) {
            String task_name = mList.get(i).getTask_name();
            String task_status = mList.get(i).getTask_status();
            String workorder_note = mList.get(i).getWorkorder_note();

            checkListTable.addCell(bluerow(count + ""));
            checkListTable.addCell(inspectionItem(task_name));
            // A null note gives an empty default cell here, while saveData stores a space for it.
            if (workorder_note != null) {
                checkListTable.addCell(inspectionItem(workorder_note));
            } else {
                checkListTable.addCell("");
            }

            PdfPTable table2 = new PdfPTable(3);
            table2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            float[] width1 = new float[3];
            width1[0] = 3.0f;
            width1[1] = 3.0f;
            width1[2] = 3.0f;
            // The status is trimmed before comparing. checkImg codes are 1 for fixed, 2 for not
            // fixed and 3 for no need, and 4 fills the columns that are not marked.
            table2.setWidths(width1);
            // columns: fixed, not fixed, no need
            if (task_status.trim().equals("4")) {
                table2.addCell(checkImg(1));
                table2.addCell(checkImg(4));
                table2.addCell(checkImg(4));
            } else if (task_status.trim().equals("7")) {
                table2.addCell(checkImg(4));
                table2.addCell(checkImg(4));
                table2.addCell(checkImg(3));
                // Any "7" row turns on the single footnote that explains the asterisked header.
                check = 1;
            } else {
                table2.addCell(checkImg(4));
                table2.addCell(checkImg(2));
                table2.addCell(checkImg(4));
            }
            checkListTable.addCell(table2);
        }

        inner_table.addCell(checkListTable);

        if (check == 1) {
            inner_table.addCell(textNopadding(mContext.getString(R.string.no_need_info)));
        }

        table.addCell(inner_table);
    }

    /**
     * Builds the fourth header cell as a nested three-column table. It uses the same equal widths
     * as each row's icon table so the headings line up with the icons.
     */
    private PdfPCell checkBoxTitle() throws DocumentException {
        PdfPTable table2 = new PdfPTable(3);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] width1 = new float[3];
        width1[0] = 3.0f;
        width1[1] = 3.0f;
        width1[2] = 3.0f;
        table2.setWidths(width1);

        table2.addCell(checkListHeader(mContext.getString(R.string.fixed)));
        table2.addCell(checkListHeader(mContext.getString(R.string.not_fixed)));
        // The asterisk points to the no_need_info footnote that chekListTable adds below the
        // table.
        table2.addCell(checkListHeader(mContext.getString(R.string.no_need) + "*"));
        PdfPCell cell = new PdfPCell(table2);
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        return cell;
    }

    /**
     * A full-width 1 pt black bar made from an empty cell with a background colour.
     */
    private PdfPTable tableLine() {
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(1f);
        table1.addCell(cell);
        return table1;
    }

    /**
     * The bitmap is compressed to PNG for iText and scaled to fit 120×80 pt with its aspect ratio
     * kept.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image signImage = Image.getInstance(stream.toByteArray());
        signImage.scaleToFit(120, 80);
        PdfPCell img = new PdfPCell(signImage, false);
        img.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        img.setBorder(Rectangle.NO_BORDER);
        img.setPaddingTop(5f);
        img.setPaddingBottom(5f);
        return img;
    }

    /**
     * Maps code 1, 2 or 3 to its own icon. Any other value, including 4, uses the fourth icon.
     * Each icon is scaled to fit 25×25 pt.
     */
    private PdfPCell checkImg(int status_check) throws BadElementException, IOException {
        Bitmap checked_icon;
        if (status_check == 1) {
            checked_icon = BitmapFactory.decodeResource(this.mContext.getResources(),
                    R.drawable.check1);
        } else if (status_check == 2) {
            checked_icon = BitmapFactory.decodeResource(this.mContext.getResources(),
                    R.drawable.check3);
        } else if (status_check == 3) {
            checked_icon = BitmapFactory.decodeResource(this.mContext.getResources(),
                    R.drawable.check4);
        } else {
            checked_icon = BitmapFactory.decodeResource(this.mContext.getResources(),
                    R.drawable.check5);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        checked_icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image signImage = Image.getInstance(stream.toByteArray());
        signImage.scaleToFit(25f, 25f);
        PdfPCell img = new PdfPCell(signImage, false);
        img.setBorder(PdfPCell.NO_BORDER);
        img.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        return img;
    }

    /**
     * Loads an image from a URL into a right-aligned 80×80 pt cell. An IOException is printed and
     * an empty cell is returned.
     */
    private PdfPCell setLogo(String logo) {
        PdfPCell image = new PdfPCell();
        try {

            Image img = null;
            try {
                img = Image.getInstance(new URL(logo));
            } catch (BadElementException e) {
                e.printStackTrace();
            }
            img.scaleToFit(80, 80);
            image = new PdfPCell(img, false);
            image.setBorder(Rectangle.NO_BORDER);
            image.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * With no file at the path, the bundled logo drawable is used. Otherwise the file is decoded.
     * Any exception is logged and an empty cell is returned.
     */
    private PdfPCell setLogoOffline(String logo) {
        File file = new File(logo);
        if (!file.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image logoImage = Image.getInstance(stream.toByteArray());
                logoImage.scaleToFit(80, 80);
                PdfPCell image = new PdfPCell(logoImage, false);
                image.setBorder(Rectangle.NO_BORDER);
                image.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                return image;
            } catch (Exception b) {
                Log.i("avd1", b.getMessage() + "");
            }
            return new PdfPCell();
        } else {
            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of each dimension, so an 800×600 file
                // becomes 200×150 before it is scaled to 80×80 pt.
                bmOptions.inSampleSize = 4;
                bmOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap bitmap = BitmapFactory.decodeFile(logo.trim(), bmOptions);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image logoImage = Image.getInstance(stream.toByteArray());
                logoImage.scaleToFit(80, 80);
                PdfPCell image = new PdfPCell(logoImage, false);
                image.setBorder(Rectangle.NO_BORDER);
                image.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                return image;
            } catch (Exception e) {
                Log.i("refreshAdapter", e.getMessage() + "");
            }
            return new PdfPCell();
        }
    }

    /**
     * Left-aligned red background cell in subFont with no border.
     */
    private PdfPCell redrow(String red) {
        PdfPCell cell = new PdfPCell(new Phrase(red, subFont));
        BaseColor myColor = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Borderless left-aligned value cell in subFont with 5 pt bottom padding.
     */
    private PdfPCell createBelowValueCell(String s) {
        PdfPCell cell = new PdfPCell(new Phrase(s, subFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        return cell;
    }

    /**
     * Borderless left-aligned heading in catFont2.
     */
    private PdfPCell boldHeading3(String heading) {
        PdfPCell cell = new PdfPCell(new Phrase(heading, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(3f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Boxed, centered cell in subFont, used for the serial-number column.
     */
    private PdfPCell bluerow(String count) {
        PdfPCell cell = new PdfPCell(new Phrase(count, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5f);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Sets subFontWhite to white first. Because the font object is shared, greenCell and any later
     * use see the same white colour.
     */
    private PdfPCell redCell(String not_fix) {
        subFontWhite.setColor(BaseColor.WHITE);
        PdfPCell cell = new PdfPCell(new Phrase(not_fix, subFontWhite));
        BaseColor myColor = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Green-background counterpart of redCell with white text, vertically centered.
     */
    private PdfPCell greenCell(String fix) {
        subFontWhite.setColor(BaseColor.WHITE);
        PdfPCell cell = new PdfPCell(new Phrase(fix, subFontWhite));
        BaseColor myColor = WebColors.getRGBColor("#0b8100");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Right-aligned borderless cell in subFont with 10 pt bottom padding.
     */
    public PdfPCell boldHeadingAlignRight(String heading) {

        PdfPCell cell = new PdfPCell(new Phrase(heading, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Centered borderless cell in catFont, used for signature headings, lines and names.
     */
    private PdfPCell boldHeading2(String heading) {
        PdfPCell cell = new PdfPCell(new Phrase(heading, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Centered borderless cell in subFont with 10 pt bottom padding.
     */
    public PdfPCell boldHeadingAlignCenter(String heading) {

        PdfPCell cell = new PdfPCell(new Phrase(heading, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Boxed grey header cell in subFont, used for the checklist column headings.
     */
    private PdfPCell checkListHeader(String title) {
        PdfPCell cell = new PdfPCell(new Phrase(title, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5f);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Boxed left-aligned cell in subFont, used for item names and notes.
     */
    private PdfPCell inspectionItem(String name) {
        PdfPCell cell = new PdfPCell(new Phrase(name, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Borderless left-aligned cell in the bold catFont, used for labels and values in the info and
     * condition tables.
     */
    private PdfPCell userHeaderName(String accessory_header) {
        PdfPCell cell = new PdfPCell(new Phrase(accessory_header, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private PdfPCell userHeaderValue(String accessory_value1) {
        PdfPCell cell = new PdfPCell(new Phrase(accessory_value1, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Like userHeaderValue but with 1 pt padding, for tightly stacked text.
     */
    private PdfPCell textNopadding(String accessory_value1) {
        PdfPCell cell = new PdfPCell(new Phrase(accessory_value1, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(1f);
        cell.setPaddingLeft(1f);
        return cell;
    }

    /**
     * Centered borderless cell in catFont with 10 pt bottom padding.
     */
    private PdfPCell boldHeading(String inspection) {
        PdfPCell cell = new PdfPCell(new Phrase(inspection, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(10f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Left-aligned borderless cell in catFont2 with 10 pt bottom padding.
     */
    private PdfPCell boldHeading1(String vehicleInspection) {
        PdfPCell cell = new PdfPCell(new Phrase(vehicleInspection, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(10f);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Same as tableLine but 2 pt high. It is used as the top rule of the footer.
     */
    private PdfPTable pdfLine() {
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(2f);
        table1.addCell(cell);
        return table1;
    }

    /**
     * Page event that draws the given footer table at a fixed spot at the end of each page.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means every row. The table is drawn from x = 36, the left margin, and
            // from y = 64 downward, inside the 72 pt bottom margin.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    /**
     * Page event that writes a stored phrase near the top-left of each page. setHeader must supply
     * the phrase before pages end.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Drawn on the under-content layer at x = 37, y = 806. A4 is 842 pt tall, so that is
            // 36 pt below the top edge.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }
}
