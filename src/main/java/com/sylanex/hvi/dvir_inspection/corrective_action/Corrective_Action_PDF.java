/*
 * Renders a corrective-action log for one inspection and its work-order tasks into an iText PDF.
 * It appends that log after the inspection's existing PDF, then records, announces and uploads the
 * merged file. The constructor does all of this synchronously: it loads the record and tasks and
 * stamps the corrective date, then createPDF writes a temp file. savePdf then leads through
 * mergePDF and doMerge into saveData, which updates the database, queues mail and app
 * notifications, starts the upload and shows the result dialog. createTable sets the shared fonts
 * that the cell helpers read. The Context must be an Activity, because it is cast for dialogs and
 * finish.
 */
package com.sylanex.hvi.dvir_inspection.corrective_action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.dvir_inspection.DVIRDB;
import com.sylanex.hvi.dvir_inspection.DVIR_Inspection;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.WatermarkPageEvent;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * Creating an instance is the whole operation; no method needs to be called afterwards, and the
 * fields below are set by the constructor, createPDF or createTable.
 */
public class Corrective_Action_PDF {
    /**
     * vehicleCondition prints the yes cell for "1" and the no cell for "2". nameValue1 is the
     * mechanic name and nameValue2 the operator name. mech_operator_flag picks the signature
     * blocks: "1" mechanic, "2" operator, "3" both. pdf_local_path is the existing inspection PDF,
     * deleted after a successful merge. userEmail comes from preferences and must be non-null
     * where saveData and sendAppNotification strip it.
     */
    String vehicleCondition, nameValue1, nameValue2, mech_operator_flag, pdf_local_path, userEmail;
    /**
     * Mechanic and operator signatures; a null bitmap leaves an empty cell above the signature
     * underline instead of an image.
     */
    Bitmap signeBitmap1, signeBitmap2;
    /**
     * Assigned in createTable from the font-size preference and read by the cell helpers; until
     * createTable runs they are null.
     */
    private Font catFontHead, catFont, catFont2, subFont, subFontWhite, linkfont;
    /**
     * Static, so it is shared by all instances and reassigned each time createTable runs; it is
     * the font of the footer company link.
     */
    private static Font smallBold1;
    /**
     * Loaded in the constructor, filled in by saveData and written back. The upload callbacks and
     * the Volley getParams methods use this same object after saveData returns, so later changes
     * to it show in what they send or store.
     */
    DVIR_Inspection dvir_dashboard;
    /**
     * Set by createPDF for the corrective page; createTable registers the footer event on it,
     * while doMerge uses its own local writer.
     */
    PdfWriter writer;
    /**
     * Static fields shared by every instance; pdfFilePath is always tempDir plus one fixed file
     * name, so each run overwrites the previous corrective temp file.
     */
    private static String pdfFilePath = "", tempDir;
    /**
     * Outer one-column table holding the whole corrective page; createTable creates it and
     * chekListTable appends the checklist to it, so chekListTable must run after that assignment.
     */
    PdfPTable table;
    Context mContext;
    /**
     * Tasks of the inspection, loaded once. chekListTable sorts this list in place by name, so the
     * '^'-joined strings built later in saveData follow the same order as the PDF rows.
     */
    List<HVI_WO_Task> mList;

    /**
     * flag is the vehicle condition code, base64 and base64Str are the mechanic and operator
     * signature bitmaps, and name1 and name2 are their names. ids is the inspection id for both
     * the record and its tasks, path is the existing inspection PDF, and Flag is the
     * signature-block selector. The corrective date is set on the record before createPDF because
     * the page prints it from there. createPDF must finish before savePdf merges its output.
     */
    public Corrective_Action_PDF(Context context, String flag, Bitmap base64, Bitmap base64Str, String name1, String name2, String ids, String path, String Flag) {
        this.vehicleCondition = flag;
        this.signeBitmap1 = base64;
        this.signeBitmap2 = base64Str;
        this.nameValue1 = name1;
        this.nameValue2 = name2;
        this.mech_operator_flag = Flag;
        this.pdf_local_path = path;
        this.mContext = context;
        SharedPreferences mPreferences = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        userEmail = mPreferences.getString("userEmail", null);
        // Every later step dereferences dvir_dashboard without a null check, so getUpload must
        // return a record for these ids.
        dvir_dashboard = new DVIRDB(mContext).getUpload(ids);
        tempDir = new MakeDirectory().getDirectory(mContext, "InspectionPDF").toString();
        mList = new TaskDB(context).getTaskWOListByInspetion(ids);
        Calendar c = Calendar.getInstance();
        // Gives a 12-hour time with an AM/PM marker; Locale.ENGLISH keeps the month abbreviation
        // and marker in English on any device locale. The string is printed on the page and stored
        // by saveData.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String strDate2 = sdf.format(c.getTime());
        dvir_dashboard.setCorrective_date(strDate2);
        createPDF();
        savePdf();
    }

    /**
     * Removes each file directly inside the Signatures directory, then merges. File.delete returns
     * false instead of throwing for entries it cannot remove, such as non-empty subdirectories.
     * Those results are ignored, so a failed delete never stops the merge.
     */
    private void savePdf() {
        String path = new MakeDirectory().getDirectory(mContext, "Signatures").toString();
        File dir = new File(path);
        // The check skips the cleanup when the path does not exist or is a plain file.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
        mergePDF();
    }

    /**
     * Merge order is the original inspection PDF first, then the corrective page or pages. After
     * any exception here saveData never runs, and a failure alert is shown.
     */
    private void mergePDF() {
        List<InputStream> pdfs = null;
        OutputStream output = null;
        try {
            pdfs = new ArrayList<InputStream>();
            // createPDF only prints its own exceptions, so a corrective page that failed to write
            // first surfaces here. If the temp file at pdfFilePath cannot be opened, the catch
            // below shows the failure alert; the same happens when the inspection PDF is absent.
            pdfs.add(new FileInputStream(new File(pdf_local_path)));
            pdfs.add(new FileInputStream(new File(pdfFilePath)));
            // Seconds since the epoch: 12345678 ms becomes "12345". Two merges of the same report
            // within one second therefore get the same name, and the second overwrites the first.
            String currentTimeDate = Long.toString(System.currentTimeMillis() / 1000);
            // The report number and the seconds are joined with no separator: report "R7" at
            // "12345" gives a name ending in "R712345.pdf".
            String savePdfPath = new MakeDirectory().getDirectory(mContext, "InspectionPDF").toString() + dvir_dashboard.getReport_number() + currentTimeDate + ".pdf";
            output = new FileOutputStream(new File(savePdfPath));
            // doMerge closes output itself; closing a FileOutputStream again in finally has no
            // further effect.
            doMerge(pdfs, output);
            // saveData gets the merged path only after every page is written. An exception thrown
            // inside saveData also lands in the catch below and shows the failure alert, even
            // though some of its steps may already have run.
            saveData(savePdfPath);

            // Only the original inspection PDF is deleted, once the record points at the merged
            // file. The corrective temp file at pdfFilePath stays and is overwritten on the next run.
            File pdfFile = new File(pdf_local_path);
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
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
            // Input streams are closed whether or not the merge succeeded; a failed merge can
            // leave a partly written file at savePdfPath.
            if (pdfs != null) {
                for (InputStream in : pdfs) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies every page of every input, in list order, onto a new page of a default A4 document.
     * Each imported page is drawn unscaled with its lower-left corner at (0, 0), so a source page
     * larger than A4 is cut off and a smaller one leaves blank space. PdfReader numbers pages from
     * 1, so the loop runs from 1 to getNumberOfPages inclusive.
     */
    private void doMerge(List<InputStream> list, OutputStream outputStream) throws DocumentException, IOException {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        PdfImportedPage page;
        for (InputStream in : list) {
            PdfReader pdfReader = new PdfReader(in);
            for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                // newPage gives each source page its own output page; iText ignores newPage while
                // the current page is still empty, so the first call does not leave a blank page.
                document.newPage();
                page = writer.getImportedPage(pdfReader, i);
                cb.addTemplate(page, 0, 0);
            }
        }
        outputStream.flush();
        // close finishes the last page and writes the file structure through the writer, so the
        // stream must still be open here.
        document.close();
        outputStream.close();
    }

    /**
     * Turns the task list into three '^'-joined strings for the record and three comma lists for
     * the mail, then stores, notifies, uploads and shows the dialog. Example: task A with status
     * "4" and no note, and task B with status "2" and note "worn". They give items "A^B", statuses
     * "4^2" and notes " ^worn". They also give fixed ",A", not fixed ",B" and flag true.
     */
    private void saveData(String pdfPath) {
        StringBuilder fixedItems = new StringBuilder();
        StringBuilder notFixedItems = new StringBuilder();
        StringBuilder naItems = new StringBuilder();
        String items = "";
        String items_status = "";
        String item_note = "";
        boolean flag = false;
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getTask_name();
            String status = mList.get(i).getTask_status();
            String note = mList.get(i).getWorkorder_note();
            if (TextUtils.isEmpty(note)) {
                // A blank note becomes one space so that a split on '^' keeps every slot; "worn^ "
                // keeps two parts, whereas String.split would drop the trailing empty part of
                // "worn^".
                note = " ";
            }
            // The first non-empty name starts all three strings. A task with an empty name leaves
            // items empty, so the next task starts the strings again and replaces the status and
            // note already stored.
            if (items.isEmpty()) {
                items = name;
                items_status = status;
                item_note = note;
            } else {
                items = items + "^" + name;
                items_status = items_status + "^" + status;
                item_note = item_note + "^" + note;
            }
            // status "4" = fixed, "7" = no need, any other = not fixed (the codes ActionAdapter saves)
            if (status.equals("4")) {
                fixedItems.append(",").append(name);
            } else if (!status.equals("7")) {
                notFixedItems.append(",").append(name);
                flag = true;
            } else {
                naItems.append(",").append(name);
            }
        }
        // Runs when no task is left not fixed. That includes an empty task list, where the vehicle is
        // still reset.
        if (!flag) {
            // The vehicle's status is set to "1" and written with the arguments "7" and "2".
            // getVehicleDataModelByNumber must find the vehicle, since its result is used without
            // a check.
            HVI_VehiclesInv vehicle = new VehicleDB(mContext).getVehicleDataModelByNumber(dvir_dashboard.getVehicle_number());
            vehicle.setStatus("1");
            new VehicleDB(mContext).update(vehicle, "7", "2");
        }
        // Corrective flag, uploaded flag and action source are all set to "1". The mechanic and
        // operator names stored here are what sendMail later reads back from the record.
        dvir_dashboard.setCorrective_action("1");
        dvir_dashboard.setCorrective_vehicle_condition(vehicleCondition);
        dvir_dashboard.setCorrective_item(items);
        dvir_dashboard.setCorrective_item_status(items_status);
        dvir_dashboard.setCorrective_note(item_note);
        dvir_dashboard.setOperator_name(nameValue2);
        dvir_dashboard.setMechanic_name(nameValue1);
        dvir_dashboard.setPdf_local_path(pdfPath + "");
        dvir_dashboard.setUploaded("1");
        dvir_dashboard.setAction_source("1");
        // Removes every '@' and '.' from the signed-in email. The result keys both the stored
        // report URL and the upload's user field; sendAppNotification strips the email the same
        // way for its topic.
        String masterKey = userEmail.replaceAll("[@.]", "");
        // The URL is built from that key and the record's file name before the upload runs, so the
        // record and the mails carry it even if the upload later fails.
        String pdfPathKey = "https://app-host.example/upload/report/" + masterKey + "/" + dvir_dashboard.getFile_name() + ".pdf";
        dvir_dashboard.setPdf_url(pdfPathKey);
        // The record is stored with uploaded set to "1" before the upload starts. An error status
        // or the failure callback resets it to "0" so it can be retried.
        new DVIRDB(mContext).update(dvir_dashboard);
        //get list of notification emails for send report
        NotificationDB db = new NotificationDB(mContext);
        // Only the email list decides the branch. When it is empty, one mail goes to the
        // "notification_email" shared value, falling back to userEmail, and no app notification is
        // sent even if notificationApp has entries. Otherwise each email entry gets its own mail
        // and each app entry its own notification.
        List<HVI_Notification> notificationList = db.getInspectionNotificationEmail(dvir_dashboard.getVehicle_number());
        List<HVI_Notification> notificationApp = db.getInspectionNotificationApp(dvir_dashboard.getVehicle_number());
        if (notificationList.size() == 0) {
            String email = new SharedValue(mContext).getValue("notification_email", userEmail);
            sendMail(email, fixedItems, notFixedItems, naItems);
        } else {
            for (int i = 0; i < notificationList.size(); i++) {
                String email = notificationList.get(i).getNotification_email();
                sendMail(email, fixedItems, notFixedItems, naItems);
            }
            for (int i = 0; i < notificationApp.size(); i++) {
                String teamId = notificationApp.get(i).getTeam_id();
                sendAppNotification(teamId, dvir_dashboard);
            }
        }
        // Uploads the merged file as a multipart part named "pdf" with the file's own name, plus
        // form fields for the email key and the record's file name. The call is asynchronous, so
        // saveData goes on to the dialog without waiting.
        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        RequestBody user = RequestBody.create(okhttp3.MultipartBody.FORM, masterKey);
        RequestBody fileName = RequestBody.create(okhttp3.MultipartBody.FORM, dvir_dashboard.getFile_name());
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        Call<String> call = apiService.inspectionPDFupload(body, user, fileName);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any non-2xx status counts as failure; on success the body is ignored and
                // uploaded stays "1".
                if (!response.isSuccessful()) {
                    dvir_dashboard.setUploaded("0");
                    new DVIRDB(mContext).update(dvir_dashboard);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport errors and errors while handling the response land here and also reset
                // the record for a retry.
                dvir_dashboard.setUploaded("0");
                new DVIRDB(mContext).update(dvir_dashboard);
            }
        });
        // The dialog is posted before any upload result arrives, and taskSync is called after it
        // has been queued on the UI thread.
        openPDF(pdfPath);
        new TaskDB(mContext).taskSync();
    }

    /**
     * Posts one form request to the notification endpoint for the topic made of the stripped user
     * email followed by the stripped team id. Key "ab" and team "c.d" give "abcd". Results and
     * errors are both ignored.
     */
    private void sendAppNotification(String teamId, DVIR_Inspection dvir_dashboard) {
        String topic = userEmail.replaceAll("[@.]", "");
        String assign = teamId.replaceAll("[@.]", "");
        topic = topic + assign;
        String REGISTER_URL = "https://app-host.example/firebase/send_hvi_notification.php";
        // topic is reassigned above, so the anonymous request class needs this effectively final
        // copy to capture it.
        String finalTopic = topic;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new com.android.volley.Response.Listener<String>() {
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
                // Volley calls getParams when it builds the body, so the record values sent are
                // those it holds at that moment, not when the request was queued.
                Map<String, String> params = new HashMap<>();
                params.put("topic", finalTopic);
                params.put("area", "corrective_action");
                params.put("master_email", userEmail);
                params.put("assign", teamId);
                params.put("report_number", dvir_dashboard.getReport_number());
                params.put("wo_number", "");
                params.put("wo_status", "");
                params.put("vehicle_number", dvir_dashboard.getVehicle_number());
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };
        // The first attempt waits 10000 ms. Volley's defaults allow one retry with a backoff
        // multiplier of 1, so the retry waits 10000 + 10000 × 1 = 20000 ms.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // All notifications go through the app-wide request queue and its Volley worker threads.
        VolleyService.queue(mContext).add(stringRequest);
    }

    /**
     * Posts one corrective-action mail request per call with the same retry policy as
     * sendAppNotification; responses and errors are ignored. The three item lists arrive with a
     * leading comma, as in ",A,C", and an empty list is sent as an empty string.
     */
    private void sendMail(String notificationEmail, StringBuilder fixedItems, StringBuilder notFixedItem, StringBuilder naItem) {
        String REGISTER_URL = "https://app-host.example/notification/corrective_action_alert.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new com.android.volley.Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<>();
                params.put("email", notificationEmail);
                params.put("report", dvir_dashboard.getReport_number());
                params.put("vehicle", dvir_dashboard.getVehicle_number());
                params.put("name", dvir_dashboard.getVehicle_name());
                // These names come from the record, which saveData set from nameValue1 and
                // nameValue2 before queueing this request.
                params.put("mechanic_name", dvir_dashboard.getMechanic_name());
                params.put("driver_name", dvir_dashboard.getOperator_name());
                params.put("fixeditem", fixedItems.toString());
                params.put("notfixeditem", notFixedItem.toString());
                params.put("naitem", naItem.toString());
                params.put("pdf_url", dvir_dashboard.getPdf_url());
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        VolleyService.queue(mContext).add(stringRequest);
    }

    /**
     * Shows the success dialog on the UI thread. It cannot be cancelled, so the user must choose
     * view or back, and both choices finish the hosting activity. View then opens the merged file
     * in an app that handles PDFs.
     */
    private void openPDF(String path) {
        final File file = new File(path);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent target = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mContext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mContext.getString(R.string.corrective_action_has_been_taken))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).finish();
                                // FileProvider turns the file into a content URI under this
                                // authority, which must match a provider declared by the app.
                                // getUriForFile throws IllegalArgumentException for a file outside
                                // the provider's configured paths. The read-grant flag lets the
                                // viewer open the URI.
                                Uri uri = FileProvider.getUriForFile(mContext, "com.sylanex.hvi.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    // Reached when no installed app handles the PDF intent.
                                    alertDialog(mContext.getString(R.string.alert), mContext.getString(R.string.pdfnotexist));
                                }
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Page event that prints one phrase at each page end; header must be set through setHeader
     * before the first page ends.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        /**
         * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Coordinates are points from the lower-left corner: x 37, y 806, near the top of an
            // 842-point-high A4 page. The under-content layer puts the phrase beneath the page's
            // own content.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, header,
                    37, 806, 0);
        }
    }

    /**
     * Page event that redraws the same footer table at every page end; the table needs an absolute
     * total width, which createTable sets to 523.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        /**
         * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. The table hangs down from y 64, below the 72-point
            // bottom margin createPDF reserves, so it stays clear of body text. A footer taller
            // than 64 points would run off the page.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    /**
     * Failure alert whose OK button only dismisses it; openPDF uses it when no PDF viewer is
     * found.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Writes the corrective page to the temp file. A4 with 36-point left, right and top margins
     * and a 72-point bottom margin leaves room for the footer. Any exception is only printed, so
     * the constructor still calls savePdf afterwards.
     */
    private void createPDF() {
        pdfFilePath = tempDir + "HVI_Corrective.pdf";
        FileOutputStream pdfOut = null;
        try {
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            pdfOut = new FileOutputStream(pdfFilePath);
            writer = PdfWriter.getInstance(document, pdfOut);
            String appStatus = new SharedValue(mContext).getValue("status", "New");
            // Unless the stored status equals "Active", ignoring case, a watermark event is added;
            // the default "New" gives the watermark when no status is stored.
            if (!appStatus.equalsIgnoreCase("Active")) {
                // Registered before document.open so it applies from the first page. createTable
                // later registers the footer on the same writer, and iText keeps and calls both
                // events.
                writer.setPageEvent(new WatermarkPageEvent(mContext));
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

    private void addContent(Document document) throws DocumentException, IOException {
        Paragraph paragraph = new Paragraph();
        createTable(paragraph);
        document.add(paragraph);
    }

    /**
     * Builds the page top to bottom into the field table. It adds the title and rule, the vehicle
     * number, name and date, and the checklist. Then come the vehicle condition, the
     * acknowledgement and signature blocks chosen by mech_operator_flag, and the footer event.
     * setSplitLate(false) lets a long row split across pages instead of first moving whole to the
     * next page.
     */
    private void createTable(Paragraph paragraph) throws DocumentException, IOException {
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100);
        table.setSplitLate(false);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        // Defaults to the localized "small" label and is compared with the localized labels, so an
        // unmatched value falls to the small sizes.
        String fontsize = sharedPreferences.getString("fontSize", mContext.getString(R.string.small));

        float headerSize = 18;
        float nameSize = 10;
        float valueSize = 10;
        float titleSize = 14;
        float subTitleSize = 12;

        // Uses the first settings row, so at least one must exist; footer_right is shown and
        // linked in the footer, and footer_left follows the report label.
        HVI_Settings settings = new SettingDB(mContext).getSettings().get(0);
        String companyName = settings.getFooter_right();
        String footer_left = settings.getFooter_left();

        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, titleSize, Font.BOLD);
        subFontWhite = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);

        // Sizes as header/name/value/subtitle: small 18/10/10/12, medium 18/12/12/14, large
        // 20/14/14/16, and the final else repeats small. titleSize stays 14 throughout and only
        // feeds linkfont.
        if (fontsize.equals(mContext.getString(R.string.small))) {
            headerSize = 18;
            nameSize = 10;
            valueSize = 10;
            subTitleSize = 12;
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, nameSize, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, subTitleSize, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, headerSize, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, valueSize, Font.NORMAL);
        } else if (fontsize.equals(mContext.getString(R.string.medium))) {
            headerSize = 18;
            nameSize = 12;
            valueSize = 12;
            subTitleSize = 14;
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, nameSize, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, subTitleSize, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, headerSize, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, valueSize, Font.NORMAL);
        } else if (fontsize.equals(mContext.getString(R.string.Large))) {
            headerSize = 20;
            nameSize = 14;
            valueSize = 14;
            subTitleSize = 16;
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, nameSize, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, subTitleSize, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, headerSize, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, valueSize, Font.NORMAL);
        } else {
            headerSize = 18;
            nameSize = 10;
            valueSize = 10;
            subTitleSize = 12;
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, nameSize, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, subTitleSize, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, headerSize, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, valueSize, Font.NORMAL);
        }

        PdfPCell headerName = new PdfPCell(new Phrase(mContext.getString(R.string.corrective_action_log), catFontHead));
        headerName.setBorder(Rectangle.NO_BORDER);
        headerName.setVerticalAlignment(Element.ALIGN_MIDDLE);
        BaseColor lessColor = WebColors.getRGBColor("#ffffff");
        headerName.setBackgroundColor(lessColor);
        table.addCell(headerName);

        // Single "\n" cells act as vertical spacers through the table's default cell, which has no
        // border.
        table.addCell("\n");
        //table line
        table.addCell(tableLine());
        table.addCell("\n");

        PdfPTable subTab = new PdfPTable(2);
        subTab.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnsWidth = new float[]{3, 7};
        // A 3:7 ratio gives labels 30% and values 70% of the width.
        subTab.setWidths(columnsWidth);

        PdfPCell signCell = userHeaderName(mContext.getString(R.string.vehicle_no));
        subTab.addCell(signCell);

        signCell = userHeaderName(dvir_dashboard.getVehicle_number());
        subTab.addCell(signCell);

        signCell = userHeaderName(mContext.getString(R.string.vehicle_name));
        subTab.addCell(signCell);

        signCell = userHeaderName(dvir_dashboard.getVehicle_name());
        subTab.addCell(signCell);

        signCell = userHeaderName(mContext.getString(R.string.date));
        subTab.addCell(signCell);

        // This is the date stamped in the constructor, not one read from storage.
        signCell = userHeaderName(dvir_dashboard.getCorrective_date());
        subTab.addCell(signCell);

        table.addCell(subTab);
        table.addCell("\n");
        //checklist table
        chekListTable();
        table.addCell("\n");
        //condition of vehicle
        PdfPTable CoVTab = new PdfPTable(3);
        CoVTab.setHorizontalAlignment(Element.ALIGN_CENTER);
        CoVTab.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] colsWidth = new float[]{4, 2, 4};
        // Widths 4:2:4 give 40%, 20% and 40%. The first row is filled by two empty cells and a
        // "\n" spacer, so the condition label starts the second row.
        CoVTab.setWidths(colsWidth);

        signCell = userHeaderName("");
        CoVTab.addCell(signCell);

        signCell = userHeaderName("");
        CoVTab.addCell(signCell);

        CoVTab.addCell("\n");

        signCell = userHeaderName(mContext.getString(R.string.condition_of_vehicle_is_satisfactory));
        CoVTab.addCell(signCell);

        PdfPCell yesNoCell;

        // Only "1" and "2" add the middle cell; for any other value the trailing empty cell takes
        // the middle column and the row is left one cell short.
        if (vehicleCondition.equals("1")) {
            yesNoCell = greenCell(mContext.getString(R.string.yes));
            CoVTab.addCell(yesNoCell);
        } else if (vehicleCondition.equals("2")) {
            yesNoCell = redCell(mContext.getString(R.string.no));
            CoVTab.addCell(yesNoCell);
        }

        signCell = userHeaderName("");
        CoVTab.addCell(signCell);

        table.addCell(CoVTab);

        // The first two columns stay empty, placing the mechanic block in the right third. The
        // acknowledgement is added to the outer table before this row, so it prints above the
        // signature.
        PdfPTable leftRightTable = new PdfPTable(3);
        leftRightTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        leftRightTable.setKeepTogether(true);
        leftRightTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        leftRightTable.addCell("");
        leftRightTable.addCell("");
        if (mech_operator_flag.equals("1") || mech_operator_flag.equals("3")) {
            table.addCell(setAcknoledgement(mContext.getString(R.string.mech_acknowledgement), mContext.getString(R.string.mech_acknowledgment_info)));
            PdfPTable SubTab = new PdfPTable(1);
            SubTab.setKeepTogether(true);
            SubTab.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell signText = boldHeading2(mContext.getString(R.string.mechanic_signature));
            SubTab.addCell(signText);

            if (signeBitmap1 != null) {
                signCell = singCell(signeBitmap1);
                SubTab.addCell(signCell);
            } else {
                SubTab.addCell(boldHeading2(""));
            }
            // The underline sits between the signature image, or its empty cell, and the printed
            // name.
            SubTab.addCell(boldHeading2("__________________ "));
            SubTab.addCell(boldHeading2(nameValue1));
            leftRightTable.addCell(SubTab);
        } else {
            // Fills the third column so the row is complete when no mechanic block is shown.
            leftRightTable.addCell("");
        }
        table.addCell(leftRightTable);

        PdfPTable signTable = new PdfPTable(3);
        signTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        signTable.setKeepTogether(true);
        signTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        signTable.addCell("");
        signTable.addCell("");
        // Unlike the mechanic row there is no else branch, so without an operator this row holds
        // only its two empty cells.
        if (mech_operator_flag.equals("2") || mech_operator_flag.equals("3")) {
            table.addCell(setAcknoledgement(mContext.getString(R.string.operator_acknowledgement), mContext.getString(R.string.driver_acknowledgment)));
            PdfPTable SubTab = new PdfPTable(1);
            SubTab.setKeepTogether(true);
            SubTab.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell signText = boldHeading2(mContext.getString(R.string.operator_signature));
            SubTab.addCell(signText);

            if (signeBitmap2 != null) {
                signCell = singCell(signeBitmap2);
                SubTab.addCell(signCell);
            } else {
                SubTab.addCell(boldHeading2(""));
            }
            SubTab.addCell(boldHeading2("__________________"));
            SubTab.addCell(boldHeading2(nameValue2));
            signTable.addCell(SubTab);
        }
        table.addCell(signTable);

        // This local table shadows the field of the same name and holds only the footer. Its total
        // width, 523, is A4's 595 points minus the two 36-point side margins, and
        // writeSelectedRows needs that absolute width.
        PdfPTable table = new PdfPTable(2);
        table.setTotalWidth(523f);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        Anchor anchor = new Anchor(companyName, smallBold1);
        // The link target is the same text as the label, so it works as a link only when
        // footer_right holds a URL.
        anchor.setReference(companyName);

        PdfPCell pdfLine = new PdfPCell(pdfLine());
        pdfLine.setColspan(2);
        table.addCell(pdfLine);
        PdfPCell reportName = userHeaderValue(mContext.getString(R.string.report19) + footer_left);
        table.addCell(reportName);

        linkfont.setColor(BaseColor.BLUE);
        PdfPCell companyCell = new PdfPCell(anchor);
        companyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        companyCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(companyCell);

        // Registered after document.open but before any page has ended, so the footer is drawn on
        // the first page and every later one.
        FooterTable event = new FooterTable(table);
        writer.setPageEvent(event);

        // this.table is the outer page table; without the qualifier the local footer table would
        // be added instead.
        paragraph.add(this.table);
    }

    /**
     * Returns a two-column row with a checked-box image fitted into 25 by 25 points in the narrow
     * column, and the title above the content text in the wide one. Widths .7:9 give the image
     * about 7% of the row, and keep-together holds the row on one page when it fits.
     */
    private PdfPTable setAcknoledgement(String title, String content) throws IOException, DocumentException {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.checkboxchecked);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Image img = Image.getInstance(byteArray);
        img.scaleToFit(25, 25);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        PdfPTable checkBox = new PdfPTable(2);
        checkBox.setWidths(new float[]{.7f, 9});
        checkBox.setKeepTogether(true);
        checkBox.setHorizontalAlignment(Element.ALIGN_LEFT);
        checkBox.addCell(cell);
        PdfPTable textTab = new PdfPTable(1);
        textTab.addCell(textNopadding(title));
        textTab.addCell(textNopadding(content));
        cell = new PdfPCell(textTab);
        cell.setBorder(Rectangle.NO_BORDER);
        checkBox.addCell(cell);

        return checkBox;
    }

    /**
     * Sorts mList in place, ignoring case, then builds a four-column table: serial number from 1,
     * task name, work-order note, and a nested three-icon cell. Widths 0.7:3:3:3.3 sum to 10, so
     * the columns get 7%, 30%, 30% and 33%.
     */
    private void chekListTable() throws IOException, DocumentException {
        Collections.sort(mList, new Comparator<HVI_WO_Task>() {
            @Override
            public int compare(HVI_WO_Task lhs, HVI_WO_Task rhs) {
                return lhs.getTask_name().compareToIgnoreCase(rhs.getTask_name());
            }
        });

        PdfPTable mainTable = new PdfPTable(1);
        mainTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        mainTable.setSplitLate(false);
        mainTable.setWidthPercentage(100);

        PdfPTable checklistTab = new PdfPTable(4);
        checklistTab.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidths = new float[]{0.7f, 3, 3, 3.3f};
        checklistTab.setWidths(columnWidths);
        PdfPCell checklistCell = checkListHeader(mContext.getString(R.string.sn));
        checklistTab.addCell(checklistCell);

        checklistCell = checkListHeader(mContext.getString(R.string.corrective_action_items));
        checklistTab.addCell(checklistCell);

        checklistCell = checkListHeader(mContext.getString(R.string.report22));
        checklistTab.addCell(checklistCell);

        checklistCell = checkBoxTitle();
        checklistTab.addCell(checklistCell);
        boolean flag = false;
        for (int j = 0; j < mList.size(); j++) {
            String items = mList.get(j).getTask_name();
            String itemsStatus = mList.get(j).getTask_status();
            String comment = mList.get(j).getWorkorder_note();

            int si = j + 1;
            String siNo = String.valueOf(si);
            PdfPCell bluerow = bluerow(siNo);
            checklistTab.addCell(bluerow);

            checklistCell = inspectionItem(items);
            checklistTab.addCell(checklistCell);

            // A null note gets an empty default cell so the row still has four cells; this table's
            // default cell keeps its border.
            if (comment != null) {
                checklistCell = inspectionItem(comment);
                checklistTab.addCell(checklistCell);
            } else {
                checklistTab.addCell("");
            }
            PdfPTable checkIcon = new PdfPTable(3);
            checkIcon.setHorizontalAlignment(Element.ALIGN_CENTER);
            checkIcon.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            float[] cheWidth = new float[]{3, 3, 3};
            checkIcon.setWidths(cheWidth);
            // columns: fixed, not fixed, no need
            if (itemsStatus.trim().equals("4")) {
                checkIcon.addCell(checkImg(1));
                checkIcon.addCell(checkImg(4));
                checkIcon.addCell(checkImg(4));
            } else if (itemsStatus.trim().equals("7")) {
                checkIcon.addCell(checkImg(4));
                checkIcon.addCell(checkImg(4));
                checkIcon.addCell(checkImg(3));
                // Any no-need item turns on the footnote below the table that explains the "*"
                // added to that header in checkBoxTitle.
                flag = true;
            } else {
                checkIcon.addCell(checkImg(4));
                checkIcon.addCell(checkImg(2));
                checkIcon.addCell(checkImg(4));
            }
            checklistTab.addCell(checkIcon);
        }
        mainTable.addCell(checklistTab);
        if (flag) {
            mainTable.addCell(textNopadding(mContext.getString(R.string.no_need_info)));
        }
        table.addCell(mainTable);
    }

    /**
     * Header cell whose nested three-column table uses the same equal widths as the per-row icon
     * tables, so the three status labels sit above their icons.
     */
    private PdfPCell checkBoxTitle() throws DocumentException {
        PdfPTable checkBoxTab = new PdfPTable(3);
        checkBoxTab.setHorizontalAlignment(Element.ALIGN_CENTER);
        checkBoxTab.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] cheWidth = new float[]{3, 3, 3};
        checkBoxTab.setWidths(cheWidth);

        PdfPCell checkCell = checkListHeader(mContext.getString(R.string.fixed));
        checkBoxTab.addCell(checkCell);

        checkCell = checkListHeader(mContext.getString(R.string.not_fixed));
        checkBoxTab.addCell(checkCell);

        checkCell = checkListHeader(mContext.getString(R.string.no_need) + "*");
        checkBoxTab.addCell(checkCell);

        PdfPCell checkBox = new PdfPCell(checkBoxTab);
        BaseColor lessColor = WebColors.getRGBColor("#D3D3D3");
        checkBox.setHorizontalAlignment(Element.ALIGN_CENTER);
        checkBox.setBackgroundColor(lessColor);
        return checkBox;
    }

    /**
     * One full-width borderless cell with a fill and a minimum height of one point, drawn as a
     * horizontal rule; pdfLine is the same at two points.
     */
    private PdfPTable tableLine() {
        PdfPTable line = new PdfPTable(1);
        line.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        BaseColor lessColor = WebColors.getRGBColor("#000000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(lessColor);
        cell.setMinimumHeight(1);
        line.addCell(cell);
        return line;
    }

    /**
     * Encodes the signature as PNG and fits it inside 120 by 80 points, keeping its aspect ratio.
     * A 600 by 200 bitmap scales by min(120/600, 80/200) = 0.2 to 120 by 40. PNG is lossless, so
     * the quality argument 100 has no effect.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Image img = Image.getInstance(byteArray);
        img.scaleToFit(120, 80);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingTop(5);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * Picks a drawable by code: 1, 2 and 3 give the three status icons. Every other value, such as
     * the 4 passed by chekListTable, gives the icon for columns that do not apply. The image is
     * fitted into 25 by 25 points.
     */
    private PdfPCell checkImg(int i) throws BadElementException, IOException {
        Bitmap bm = null;
        if (i == 1) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check1);
        } else if (i == 2) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check3);
        } else if (i == 3) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check4);
        } else {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check5);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Image img = Image.getInstance(byteArray);
        img.scaleToFit(25, 25);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /**
     * Fetches the image at the URL string on the calling thread and fits it into 80 by 80 points;
     * an IOException returns the empty cell created first.
     */
    private PdfPCell setLogo(String base64) {
        Image img = null;
        PdfPCell cell = new PdfPCell();
        try {
            URL url = new URL(base64);
            try {
                img = Image.getInstance(url);
            } catch (BadElementException e) {
                e.printStackTrace();
            }
            img.scaleToFit(80, 80);
            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cell;
    }

    /**
     * Treats the argument as a file path, using the bundled drawable when no file is there. Any
     * exception in either branch returns an empty cell rather than failing the page.
     */
    private PdfPCell setLogoOffline(String base64) {
        PdfPCell cell;
        File imgFile = new File(base64);
        if (!imgFile.exists()) {
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Image img = Image.getInstance(byteArray);
                img.scaleToFit(80, 80);
                cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            } catch (Exception e) {
                cell = new PdfPCell();
                return cell;
            }
            return cell;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 keeps every fourth pixel in each direction, so an 800 by 600 image is
            // loaded as 200 by 150 before being fitted into 80 by 80 points.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            Bitmap bm = BitmapFactory.decodeFile(base64.trim(), options);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Image img = Image.getInstance(byteArray);
            img.scaleToFit(80, 80);
            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return cell;
        } catch (Exception e) {
            Log.i("refreshAdapter", e.getMessage() + "");
            cell = new PdfPCell();
            return cell;
        }
    }

    /**
     * Left-aligned value text on a filled background, with no border and 5 points of bottom and
     * left padding.
     */
    private PdfPCell redrow(String item) {
        PdfPCell cell = new PdfPCell(new Phrase(item, subFont));
        BaseColor lessColor = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(lessColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Borderless left-aligned value text in subFont with only bottom padding.
     */
    private PdfPCell createBelowValueCell(String name) {
        PdfPCell cell = new PdfPCell(new Phrase(name, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * Left-aligned subtitle text in catFont2, whose size follows the font-size preference.
     */
    private PdfPCell boldHeading3(String label) {
        PdfPCell cell = new PdfPCell(new Phrase(label, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(3);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Boxed and centered, with no background set; chekListTable uses it for the serial number.
     */
    private PdfPCell bluerow(String item) {
        PdfPCell cell = new PdfPCell(new Phrase(item, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.TOP);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * setColor changes the shared subFontWhite object itself, so the color stays for every later
     * cell using that font; greenCell does the same. Used for the "no" condition.
     */
    private PdfPCell redCell(String status) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(status, subFontWhite));
        BaseColor lessColor = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(lessColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Used for the "yes" condition; unlike redCell it also centers the text vertically.
     */
    private PdfPCell greenCell(String status) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(status, subFontWhite));
        BaseColor lessColor = WebColors.getRGBColor("#0b8100");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(lessColor);
        cell.setPaddingBottom(5);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Right-aligned value text in subFont with 10 points of bottom padding.
     */
    public PdfPCell boldHeadingAlignRight(String name) {
        PdfPCell cell = new PdfPCell(new Phrase(name, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Centered bold text in catFont; the signature blocks use it for labels, the underline and the
     * names.
     */
    private PdfPCell boldHeading2(String label) {
        PdfPCell cell = new PdfPCell(new Phrase(label, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Centered value text in subFont with 10 points of bottom padding.
     */
    public PdfPCell boldHeadingAlignCenter(String label) {
        PdfPCell cell = new PdfPCell(new Phrase(label, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Boxed, centered cell with a shaded fill, used for the checklist column titles.
     */
    private PdfPCell checkListHeader(String item) {
        PdfPCell cell = new PdfPCell(new Phrase(item, subFont));
        BaseColor lessColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(lessColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.TOP);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Boxed, left-aligned checklist text for task names and notes.
     */
    private PdfPCell inspectionItem(String result) {
        PdfPCell cell = new PdfPCell(new Phrase(result, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.TOP);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Borderless bold text in catFont; the vehicle table uses it for both labels and values.
     */
    private PdfPCell userHeaderName(String label) {
        PdfPCell cell = new PdfPCell(new Phrase(label, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Borderless value text in subFont; the footer's report label uses it.
     */
    private PdfPCell userHeaderValue(String label) {
        PdfPCell cell = new PdfPCell(new Phrase(label, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * One point of padding, used for acknowledgement text and the no-need footnote.
     */
    private PdfPCell textNopadding(String item) {
        PdfPCell cell = new PdfPCell(new Phrase(item, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(1);
        cell.setPaddingLeft(1);
        return cell;
    }

    /**
     * Centered catFont text with 10 points of bottom padding.
     */
    private PdfPCell boldHeading(String item) {
        PdfPCell cell = new PdfPCell(new Phrase(item, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Left-aligned catFont2 text with 10 points of bottom padding.
     */
    private PdfPCell boldHeading1(String item) {
        PdfPCell cell = new PdfPCell(new Phrase(item, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Two-point rule that spans both footer columns above the report and company text.
     */
    private PdfPTable pdfLine() {
        PdfPTable line = new PdfPTable(1);
        line.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        BaseColor lessColor = WebColors.getRGBColor("#000000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(lessColor);
        cell.setMinimumHeight(2);
        line.addCell(cell);
        return line;
    }
}
