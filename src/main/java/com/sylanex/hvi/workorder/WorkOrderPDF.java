/*
 * Generates a work order report PDF with iText, stores the work order, uploads the file and shows
 * a dialog that offers to open it. The constructor drives the whole flow. It resolves the output
 * folder, then createPDF builds the document through createTable and addDataToCell. Those two fill
 * one shared single-column table from the work order and from the task, parts, labor, additional
 * cost, settings and custom field databases. savePdf then picks the insert or update path, each of
 * which names the server file, enqueues a Retrofit multipart upload and calls openPDF; the insert
 * path also sends mail and app notifications. The cell helpers read font fields that createTable
 * assigns, so they only work after it has run.
 */
package com.sylanex.hvi.workorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AdditionalCostDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.WatermarkPageEvent;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.additional_cost.HVI_WO_AdditionalCost;
import com.sylanex.hvi.workorder.labor.HVI_WO_Labor;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
import com.sylanex.hvi.workorder.wo_parts.HVI_WO_Parts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state of one report run; each instance generates, saves and uploads exactly one PDF
 * from its constructor.
 */
public class WorkOrderPDF {

    /**
     * Created in createPDF and used again in createTable to register the footer page event, so
     * createTable only works while this writer's document is open.
     */
    private PdfWriter writer;
    /**
     * createPDF sets pdfFilePath, and savePdf, the upload methods and openPDF read it. action
     * picks the upload path in savePdf, where only "update" (in any letter case) selects
     * uploadUpdate.
     */
    private String pdfFilePath = "", action = "insert";
    /**
     * Static, so every instance shares it; each constructor overwrites it with the folder that
     * MakeDirectory returns, before createPDF reads it.
     */
    private static String tempDir;
    /**
     * All of these are assigned in createTable, and the cell helpers read them, so a cell built
     * before createTable runs would get a null font.
     */
    private Font catFont, catFont2, smallBold, linkfont, linkcolor, subFont1, smallBold1, redFont, catFontHead, subFont, catFontWhite;
    /**
     * Outer one-column table that createTable creates and addDataToCell appends to; it becomes the
     * only element added to the document.
     */
    private PdfPTable table;
    private Context mcontext;
    SharedValue shared;
    private HVI_Workorder hviWO;
    /**
     * A value of 1 makes createTable take the logo from a local file path (the "logo_offline"
     * preference) through setLogoOffline. Any other value loads the "logo" preference as a URL
     * through setLogo.
     */
    private int offline;

    /**
     * The PDF is written, stored, uploaded and its dialog posted from inside the constructor; only
     * the network callbacks run later. createPDF must run before savePdf because savePdf reads
     * pdfFilePath. createPDF catches its own exceptions, so savePdf runs even after a failed
     * build.
     */
    public WorkOrderPDF(Context mcontext, HVI_Workorder hviWO, String action, int offline) {
        this.mcontext = mcontext;
        shared = new SharedValue(this.mcontext);
        MakeDirectory mSDirectory = new MakeDirectory();
        File temp = mSDirectory.getDirectory(this.mcontext, "WorkOrderPDF");
        tempDir = temp.toString();

        this.action = action;
        // mkdirs also creates any missing parent folders. Its result is not checked, so a folder
        // that cannot be created only shows up later as a FileOutputStream failure in createPDF.
        File dir = new File(tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        new HVI_Workorder();
        this.hviWO = hviWO;
        this.offline = offline;
        createPDF();
        savePdf();
    }

    private void createPDF() {
        // Seconds since the epoch, so two reports generated within the same second get the same
        // file path and the later one overwrites the earlier.
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        pdfFilePath = tempDir + "HVI_WorkOrder_" + timeStamp + ".pdf";

        // The inner finally runs document.close before try-with-resources closes this stream, so
        // the PDF is complete before the stream is released.
        try (FileOutputStream out = new FileOutputStream(pdfFilePath)) {
            // A4 is 595 x 842 points. The margins are 36 on the left, right and top and 72 at the
            // bottom, which leaves room for the footer that FooterTable draws with its top at y =
            // 64.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            writer = PdfWriter.getInstance(document, out);

            // The "status" shared value defaults to "New". Any value other than "Active" (ignoring
            // case) registers the watermark event, and it is registered before document.open so it
            // is in place for the first page.
            String status = shared.getValue("status", "New");
            if (!status.equalsIgnoreCase("Active")) {
                WatermarkPageEvent event = new WatermarkPageEvent(mcontext);
                writer.setPageEvent(event);
            }

            document.open();
            // The inner finally closes the document even if addContent throws. The outer catch
            // only prints the trace, so the constructor still goes on to save and upload whatever
            // was written.
            try {
                addContent(document);
            } finally {
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePdf() {
        // The local path is recorded on the work order before either upload path saves or updates
        // it in the database.
        hviWO.setAndroid_path(pdfFilePath);
        if (action.equalsIgnoreCase("update"))
            uploadUpdate(pdfFilePath);
        else
            uploadInsert(pdfFilePath);
    }

    /**
     * Insert path: derives the server name and URL, sends notifications, saves the work order as
     * uploaded, then uploads the file and shows the "generated" dialog without waiting for the
     * upload.
     */
    private void uploadInsert(String outputFile) {
        String pdf_name, pdf_path;

        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        // Keeps only letters, digits, dots and commas, so a number such as "WO-12/3" becomes
        // "WO123". The name is then this value, an underscore and the seconds timestamp.
        String wo = hviWO.getWo_number().replaceAll("[^.,a-zA-Z0-9]", "");
        pdf_name = wo + "_" + timeStamp;
        // Removes every '@' and '.' so the master email can serve as one folder segment in the URL
        // and as the form field sent with the upload.
        String master_email = hviWO.getMaster_email().replaceAll("[@.]", "");
        // The URL is built locally, not read from any server response, so it is stored and placed
        // in mail notifications that are queued before the upload is started.
        pdf_path = "https://app-service.example/upload/workorder/" + master_email + "/" + pdf_name + ".pdf";
        hviWO.setPdf_name(pdf_name);
        hviWO.setPdf_url(pdf_path);
        NotificationDB notificationDB = new NotificationDB(mcontext);
        // Both lists are looked up by vehicle number. App notifications are sent only when at
        // least one email row exists; with no email rows, one mail goes to the fallback address
        // and no app notification is sent.
        List<HVI_Notification> listEmail = notificationDB.getWoNotificationEmail(hviWO.getVehicle_number());
        List<HVI_Notification> listapp = notificationDB.getWoNotificationApp(hviWO.getVehicle_number());
        if (listEmail.size() == 0) {
            SharedValue shared = new SharedValue(mcontext);
            // Falls back to the "notification_email" shared value, and to the work order's master
            // email when that value is not set.
            String email = shared.getValue("notification_email", hviWO.getMaster_email());
            sendMailStatusChange(email);
        } else {
            for (int k = 0; k < listEmail.size(); k++) {
                sendMailStatusChange(listEmail.get(k).getNotification_email());
            }
            for (int l = 0; l < listapp.size(); l++) {
                sendAppNotificationStatus(listapp.get(l).getTeam_id(), hviWO);
            }
        }

        // The flag is saved as "1" before the upload starts; onFailure later sets it back to "0"
        // on the same row.
        hviWO.setUploaded("1");
        WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
        // save returns the new row id, which is kept so the failure callback can target that row
        // through setmId.
        String mid = workOrderDB.save(hviWO);

        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(outputFile);
        // The file part is named "pdf" and carries the local file name. The server-side name
        // travels separately in the form field built from pdf_name, together with the sanitised
        // master email.
        RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody master = RequestBody.create(okhttp3.MultipartBody.FORM, master_email);
        RequestBody name = RequestBody.create(okhttp3.MultipartBody.FORM, pdf_name);

        // enqueue runs the upload in the background and calls back later, so the dialog below
        // appears at once, whatever the outcome.
        retrofit2.Call<String> call = apiInterface.workorderPDFupload(body, master, name);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx response is sent through onFailure, so it is handled the same as a
                // network error.
                if (!response.isSuccessful()) onFailure(call, new Throwable());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the task sync push is started, and the row saved above is updated
                // back to uploaded "0" using the id that save returned.
                new TaskDB(mcontext).taskSyncPush();
                hviWO.setmId(mid);
                hviWO.setUploaded("0");
                new WorkOrderDB(mcontext).update(hviWO);
            }

        });
        String message = mcontext.getString(R.string.workorder_generated);
        openPDF(message);
    }

    /**
     * Update path: reuses the work order's existing PDF name when it has one and uploads the new
     * file under it. The row is marked uploaded only when the server answers with a 2xx status.
     */
    private void uploadUpdate(String pdfFilePath) {
        String pdf_name = "", pdf_path;

        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        pdf_name = "" + timeStamp;
        String master_email = hviWO.getMaster_email().replaceAll("[@.]", "");

        // Keeping an existing name keeps the server URL the same, as long as the master email is
        // unchanged. Without a name, it becomes the vehicle number, a dash, the sanitised work
        // order number, an underscore and the timestamp; for example, vehicle "TR7" with "WO-12/3"
        // gives "TR7-WO123_" followed by the seconds.
        if (hviWO.getPdf_name() != null) {
            pdf_name = hviWO.getPdf_name();
        } else {
            String wo = hviWO.getWo_number().replaceAll("[^.,a-zA-Z0-9]", "");
            pdf_name = hviWO.getVehicle_number() + "-" + wo + "_" + timeStamp;
        }

        pdf_path = "https://app-service.example/upload/workorder/" + master_email + "/" + pdf_name + ".pdf";
        hviWO.setPdf_name(pdf_name);
        hviWO.setPdf_url(pdf_path);

        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);
        RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody master = RequestBody.create(okhttp3.MultipartBody.FORM, master_email);
        RequestBody name = RequestBody.create(okhttp3.MultipartBody.FORM, pdf_name);

        retrofit2.Call<String> call = apiInterface.workorderPDFupload(body, master, name);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }
                // Unlike the insert path, the uploaded flag is set only after a successful (2xx)
                // response.
                hviWO.setUploaded("1");
                WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
                workOrderDB.update(hviWO);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Both failure causes end here: a network error, or a non-2xx status passed on
                // from onResponse. Either way the work order is recorded as not uploaded.
                hviWO.setUploaded("0");
                WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
                workOrderDB.update(hviWO);
            }
        });
        String message = mcontext.getString(R.string.workorder_updated);
        openPDF(message);
    }

    /**
     * Shows a non-cancellable success dialog on the UI thread. The context must be an Activity,
     * because it is cast both for runOnUiThread and for finish in each button.
     */
    private void openPDF(final String message) {
        final File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        PackageManager pm = mcontext.getPackageManager();
        Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
        pdfViewIntent.setType("application/pdf");
        ((Activity) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mcontext);
                alertDialog.setIcon(R.drawable.ic_success_alert);
                alertDialog.setTitle(R.string.success);
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(mcontext.getString(R.string.view_pdf), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is shared through the FileProvider with the
                        // "com.sylanex.hvi.provider" authority, together with a read grant. That
                        // authority must match the one declared for the app's provider.
                        Uri path = FileProvider.getUriForFile(mcontext, "com.sylanex.hvi.provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mcontext.startActivity(intent);
                        ((Activity) mcontext).finish();
                    }
                });
                // Either button finishes the calling activity, so the screen closes whether or not
                // the PDF is opened.
                alertDialog.setNegativeButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mcontext).finish();
                    }
                });
                alertDialog.show();

            }
        });
    }

    /**
     * Posts a status notification for one team member to the notification service. The topic is
     * the master email and the assignee, each with '@' and '.' removed, joined with nothing
     * between them.
     */
    private void sendAppNotificationStatus(String assign, HVI_Workorder item) {

        String[] arraywoStatus = mcontext.getResources().getStringArray(R.array.wo_status);
        // The status code must parse as an integer and index into the wo_status array; a
        // non-numeric or out-of-range code throws here, before any request is queued.
        int wo_status = Integer.parseInt(item.getWo_status());
        String url = "https://app-service.example/firebase/send_hvi_notification.php";
        final String master_email = item.getMaster_email().replaceAll("[@.]", "");
        final String email = assign.replaceAll("[@.]", "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley calls getParams when it builds the request body, which happens after this
            // method has returned. Empty report_number, title and message values go with every
            // request.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("topic", master_email + email);
                params.put("area", "workorder_status");
                params.put("master_email", item.getMaster_email());
                params.put("assign", assign);
                params.put("wo_number", item.getWo_number());
                params.put("wo_status", arraywoStatus[wo_status]);
                params.put("vehicle_number", item.getVehicle_number());
                params.put("report_number", "");
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };
        // Sets a ten-second timeout, one retry and a backoff multiplier of 1, so the retry also
        // waits 10 seconds. The success and error listeners are empty, so the outcome is not acted
        // on.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyService.queue(mcontext).add(stringRequest);
    }

    /**
     * Sends a status alert mail to one address with the work order's details and its PDF URL;
     * uploadInsert calls it once for each recipient.
     */
    private void sendMailStatusChange(String email) {
        String[] arraywoStatus = mcontext.getResources().getStringArray(R.array.wo_status);
        String[] arraypriority = mcontext.getResources().getStringArray(R.array.priority);
        // Both codes must parse as integers inside their arrays' bounds; for example, priority "2"
        // selects the third entry of the priority array.
        int wo_status = Integer.parseInt(hviWO.getWo_status());
        int priority = Integer.parseInt(hviWO.getWo_priority());
        String notifyEmail = email;

        String assigned_name = hviWO.getAssigned_name();
        if (assigned_name != null) {
            // Assignees are stored joined by '^', so replacing it turns "A^B" into "A, B" for
            // display.
            assigned_name = assigned_name.replace("^", ", ");
        }
        // Copied into an effectively final local so the anonymous request subclass can read it in
        // getParams.
        final String finalAssigned_name = assigned_name;

        String url = "https://app-service.example/notification/wo_status_alert.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", notifyEmail);
                params.put("wo_number", hviWO.getWo_number());
                params.put("vehicle", hviWO.getVehicle_number());
                params.put("name", hviWO.getVehicle_name());
                params.put("assign", finalAssigned_name);
                params.put("status", arraywoStatus[wo_status]);
                params.put("priority", arraypriority[priority]);
                // Reads the URL that uploadInsert set before it queued this request.
                params.put("pdf_url", hviWO.getPdf_url());
                return params;
            }
        };
        //Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyService.queue(mcontext).add(stringRequest);
    }

    /**
     * createTable fills the shared table and adds it to this paragraph, and only then is the
     * paragraph added, so the whole report reaches the document in one add call.
     */
    private void addContent(Document document) throws DocumentException, IOException {
        new Paragraph("", subFont);
        Paragraph paragraph = new Paragraph();
        createTable(paragraph);
        document.add(paragraph);
    }

    /**
     * Loads the preference values and fonts, then adds the title, the header row, the vehicle and
     * work order details beside the logo, and the item sections through addDataToCell. Last, it
     * registers the footer as a page event.
     */
    private void createTable(Paragraph subCatPart) throws DocumentException, IOException {
        // One column, so every nested table and spacer cell spans the full width; the 100 percent
        // width below makes that the full width between the 36-point margins.
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // With late splitting turned off, a row that does not fit on the rest of a page is split
        // across pages instead of being moved whole to the next page.
        table.setSplitLate(false);
        table.setWidthPercentage(100F);
        // All three values come from the "HVI" preferences, and each has a default, so the report
        // renders even when none was saved.
        SharedPreferences preferences = mcontext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String logo = preferences.getString("logo", "https://app-service.example/upload/logo/heavylogo.png");
        String leftFooter = preferences.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String rightFooter = preferences.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));

        // IDENTITY_H encoding lets text use any glyph in the font rather than a single-byte code
        // page. A load failure throws out of this method and ends in createPDF's catch.
        BaseFont baseFont = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
        // These fonts are built on the loaded font file; the Times Roman fonts below are iText's
        // standard fonts and need no file.
        catFontWhite = new Font(baseFont, 10, Font.BOLD);
        catFont = new Font(baseFont, 10, Font.BOLD);
        catFont2 = new Font(baseFont, 12, Font.BOLD);
        catFontHead = new Font(baseFont, 14, Font.BOLD);
        subFont = new Font(baseFont, 10, Font.NORMAL);
        redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.NORMAL, BaseColor.RED);
        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.ITALIC);
        smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.BOLD);
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.NORMAL);

        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.BOLD);
        linkcolor = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.NORMAL, BaseColor.BLUE);

        // #ffffff is white, the background of the title and header cells.
        BaseColor myColor = WebColors.getRGBColor("#ffffff");
        PdfPCell headerTitle = new PdfPCell(new Phrase(mcontext.getString(R.string.maintenence_wo_report), catFont2));
        headerTitle.setBorder(PdfPCell.NO_BORDER);
        headerTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        headerTitle.setBackgroundColor(myColor);
        table.addCell(headerTitle);

        // Two equal columns (5:5, 50% each). The four cells below fill two rows; the fourth, an
        // empty value cell, completes the second row, since iText does not draw an incomplete last
        // row.
        PdfPTable headerTable = new PdfPTable(2);
        float[] columnWidth1 = new float[]{5f, 5f};
        headerTable.setWidths(columnWidth1);

        PdfPCell woNumber = new PdfPCell(new Phrase(mcontext.getString(R.string.workorder2) + hviWO.getWo_number(), catFontHead));
        woNumber.setBorder(PdfPCell.NO_BORDER);
        woNumber.setVerticalAlignment(Element.ALIGN_MIDDLE);
        woNumber.setHorizontalAlignment(Element.ALIGN_LEFT);
        woNumber.setBackgroundColor(myColor);
        headerTable.addCell(woNumber);

        PdfPCell woCreatedDate = new PdfPCell(new Phrase(mcontext.getString(R.string.date) + " : " + hviWO.getCreated_date(), catFont2));
        woCreatedDate.setBorder(PdfPCell.NO_BORDER);
        woCreatedDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
        woCreatedDate.setHorizontalAlignment(Element.ALIGN_RIGHT);
        woCreatedDate.setBackgroundColor(myColor);
        headerTable.addCell(woCreatedDate);

        PdfPCell woTitle = new PdfPCell(new Phrase(mcontext.getString(R.string.wo_title) + ": " + hviWO.getWo_title(), catFont2));
        woTitle.setBorder(PdfPCell.NO_BORDER);
        woTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        woTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        woTitle.setBackgroundColor(myColor);
        headerTable.addCell(woTitle);

        String username = "";
        headerTable.addCell(userHeaderValue(username));

        table.addCell(headerTable);
        // String cells use the table's default cell, whose border was removed above, so these act
        // as vertical spacers.
        table.addCell("\n\n");
        // Two columns of equal default width: the left holds the nested list of details and the
        // right holds the logo cell.
        PdfPTable detailsTable = new PdfPTable(2);
        detailsTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        detailsTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        String[] arraywoStatus = mcontext.getResources().getStringArray(R.array.wo_status);
        String[] arraypriority = mcontext.getResources().getStringArray(R.array.priority);
        // Codes are indexes into the string arrays; for example, status "0" shows the first
        // wo_status entry. A non-numeric or out-of-range code throws and stops the build at this
        // point.
        int wo_status = Integer.parseInt(hviWO.getWo_status());
        int priority = Integer.parseInt(hviWO.getWo_priority());
        PdfPTable nestedTable = new PdfPTable(1);
        nestedTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_no) + " : " + hviWO.getVehicle_number()));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.vehicle_name) + " : " + hviWO.getVehicle_name()));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.model) + " : " + hviWO.getVehicle_model()));
        // A null meter reading leaves the value blank after the label.
        if (hviWO.getMeter_reading() != null) {
            nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.meter_reading) + " : " + hviWO.getMeter_reading()));
        } else {
            nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.meter_reading) + " : "));
        }
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.wo_status) + " :  " + arraywoStatus[wo_status]));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.workorder_priority) + " :  " + arraypriority[priority]));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.type) + " :  " + hviWO.getWo_type()));

        String assigned_name = hviWO.getAssigned_name();
        if (assigned_name != null) {
            assigned_name = assigned_name.replace("^", ", ");
        }
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.assigned) + " :  " + assigned_name));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.created_by) + " :  " + hviWO.getCreated_by()));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.start_date) + " :  " + hviWO.getStart_date()));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.due_date) + " :  " + hviWO.getDue_date()));
        // "4" is compared as text; only that status code adds the completion date row.
        if (hviWO.getWo_status().equals("4")) {
            nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.completion_date) + " :  " + hviWO.getCompletion_date()));
        }
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.estimated_cost) + " :  " + hviWO.getEstimated_cost()));
        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.estimated_time_hours) + " :  " + hviWO.getEstimated_time()));

        String actual_time = hviWO.getTotal_time();

        // Total time is stored in minutes; a non-numeric value is shown as is
        try {
            if (actual_time != null && !actual_time.equals("")) {
                // For example, "135" minutes becomes 2 hours and 15 minutes, shown as "2H 15M".
                int timeHM = Integer.parseInt(actual_time);
                int hour = timeHM / 60;
                int minute = timeHM % 60;
                actual_time = hour + "H " + minute + "M";
            } else {
                actual_time = "";
            }
        } catch (Exception e) {
        }

        nestedTable.addCell(userHeaderValue(mcontext.getString(R.string.actual_time_hours) + " :  " + actual_time));
        detailsTable.addCell(nestedTable);

        // Both helpers return a cell even when loading fails, so the details table always gets its
        // second cell and its row is complete.
        if (offline == 1) {
            String offlineLogo = preferences.getString("logo_offline", "https://app-service.example/upload/logo/heavylogo.png");
            PdfPCell cell = setLogoOffline(offlineLogo);
            detailsTable.addCell(cell);
        } else {
            PdfPCell cell = setLogo(logo);
            detailsTable.addCell(cell);
        }

        table.addCell(detailsTable);

        table.addCell("\n");
        // Adds the task, parts, labor and additional cost sections, then the totals, custom fields
        // and memo, to the shared table.
        addDataToCell();

        PdfPTable footerTable = new PdfPTable(2);
        // 523 points is the A4 width of 595 less the two 36-point side margins. A total width is
        // needed because FooterTable draws this table with writeSelectedRows, outside the normal
        // page flow.
        footerTable.setTotalWidth(523);
        footerTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        // The right footer text is both the visible text and the link target of the anchor.
        Anchor anchor = new Anchor(rightFooter, smallBold1);
        anchor.setReference(rightFooter);

        // The rule spans both columns, so the left and right footer texts sit below one full-width
        // black line.
        PdfPCell line = new PdfPCell(pdfLine());
        line.setColspan(2);
        footerTable.addCell(line);
        footerTable.addCell(userHeaderValue(mcontext.getString(R.string.report19) + leftFooter));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell footerRight = new PdfPCell(anchor);
        footerRight.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerRight.setBorder(PdfPCell.NO_BORDER);
        footerTable.addCell(footerRight);

        // Registered before addContent adds the paragraph, so its onEndPage draws the footer on
        // every page, the first included. iText keeps the watermark event as well and calls both.
        FooterTable event = new FooterTable(footerTable);
        writer.setPageEvent(event);

        // addContent adds this paragraph to the document after this method returns.
        subCatPart.add(table);
    }

    /**
     * Each of the four item sections is a heading plus a bordered table with a header row and one
     * numbered row per item. An empty section gets a single row numbered 1 with blank cells. The
     * totals, custom fields and memo follow.
     */
    private void addDataToCell() throws DocumentException {
        table.addCell(boldHeading(mcontext.getString(R.string.task_details)));

        // Six relative widths that add up to 100, so each reads as a percent of the table width.
        // Every row must add exactly six cells, or the last row is left incomplete and not drawn.
        PdfPTable checklisttable = new PdfPTable(6);
        checklisttable.setSplitLate(false);
        checklisttable.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth2 = new float[]{8f, 34f, 14f, 10f, 14f, 20f};
        checklisttable.setWidths(columnWidth2);

        checklisttable.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        checklisttable.addCell(checkListHeader(mcontext.getString(R.string.task)));
        checklisttable.addCell(checkListHeader(mcontext.getString(R.string.status)));
        checklisttable.addCell(checkListHeader(mcontext.getString(R.string.type)));
        checklisttable.addCell(checkListHeader(mcontext.getString(R.string.assigned)));
        checklisttable.addCell(checkListHeader(mcontext.getString(R.string.note)));


        TaskDB taskDB = new TaskDB(mcontext);
        // Items are loaded by the work order's local id, so getmId must refer to the stored row.
        // Each task status code indexes the same wo_status array as the work order status.
        List<HVI_WO_Task> taskWOList = taskDB.getTaskWOList(hviWO.getmId());
        String[] arraywoStatus = mcontext.getResources().getStringArray(R.array.wo_status);

        for (int k = 0; k < taskWOList.size(); k++) {
            checklisttable.addCell(bluerow(String.valueOf(k + 1)));
            String task_name = taskWOList.get(k).getTask_name();
            String task_status = taskWOList.get(k).getTask_status();
            String task_type = taskWOList.get(k).getTask_type();
            String assigned_name = taskWOList.get(k).getAssigned_name();
            String workorder_note = taskWOList.get(k).getWorkorder_note();
            // A non-numeric task status throws here and ends the build.
            int wo_status = Integer.parseInt(task_status);

            checklisttable.addCell(inspectionItem(task_name));
            checklisttable.addCell(inspectionItem(arraywoStatus[wo_status]));
            checklisttable.addCell(inspectionItem(task_type));
            if (assigned_name != null && !assigned_name.equals("")) {
                checklisttable.addCell(inspectionItem(assigned_name));
            } else {
                // Empty cells from the string overload take this table's default cell, which keeps
                // its border, so a blank entry still draws a box.
                checklisttable.addCell("");
            }
            if (workorder_note != null && !workorder_note.equals("")) {
                checklisttable.addCell(inspectionItem(workorder_note));
            } else {
                checklisttable.addCell("");
            }
        }

        // An empty section still shows one outlined row below its header.
        if (taskWOList.size() == 0) {
            checklisttable.addCell(bluerow("1"));
            checklisttable.addCell("");
            checklisttable.addCell("");
            checklisttable.addCell("");
            checklisttable.addCell("");
            checklisttable.addCell("");
        }

        table.addCell(checklisttable);
        table.addCell("\n");

        table.addCell(boldHeading(mcontext.getString(R.string.parts_and_material_details)));
        PdfPTable checklisttable2 = new PdfPTable(6);
        checklisttable2.setSplitLate(false);
        checklisttable2.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth3 = new float[]{8f, 25f, 25f, 14f, 14f, 14f};
        checklisttable2.setWidths(columnWidth3);

        checklisttable2.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        checklisttable2.addCell(checkListHeader(mcontext.getString(R.string.part_number)));
        checklisttable2.addCell(checkListHeader(mcontext.getString(R.string.item_name)));
        checklisttable2.addCell(checkListHeader(mcontext.getString(R.string.quantity)));
        checklisttable2.addCell(checkListHeader(mcontext.getString(R.string.total_cost)));
        checklisttable2.addCell(checkListHeader(mcontext.getString(R.string.note)));

        WoPartsDB woPartsDB = new WoPartsDB(mcontext);
        List<HVI_WO_Parts> partsWOList = woPartsDB.getPartsWOList(hviWO.getmId());
        // Sums the part costs that parse. A null or non-numeric total_cost throws inside the try
        // and is skipped; for example, costs "10", "" and "5.5" sum to 15.5.
        float part_cost = 0;
        for (int k = 0; k < partsWOList.size(); k++) {
            checklisttable2.addCell(bluerow(String.valueOf(k + 1)));
            String part_number = partsWOList.get(k).getPart_number();
            String parts_name = partsWOList.get(k).getParts_name();
            String parts_qty = partsWOList.get(k).getParts_qty();
            String total_cost = partsWOList.get(k).getTotal_cost();
            String note = partsWOList.get(k).getNote();
            try {
                part_cost = part_cost + Float.parseFloat(total_cost);
            } catch (Exception e) {
            }
            checklisttable2.addCell(inspectionItem(part_number));
            checklisttable2.addCell(inspectionItem(parts_name));
            checklisttable2.addCell(inspectionItem(parts_qty));
            if (total_cost != null && !total_cost.equals("")) {
                checklisttable2.addCell(inspectionItem(total_cost));
            } else {
                checklisttable2.addCell("");
            }
            if (note != null && !note.equals("")) {
                checklisttable2.addCell(inspectionItem(note));
            } else {
                checklisttable2.addCell("");
            }
        }

        if (partsWOList.size() == 0) {
            checklisttable2.addCell(bluerow("1"));
            checklisttable2.addCell("");
            checklisttable2.addCell("");
            checklisttable2.addCell("");
            checklisttable2.addCell("");
            checklisttable2.addCell("");
        }

        table.addCell(checklisttable2);
        table.addCell("\n");
        table.addCell(boldHeading(mcontext.getString(R.string.labor_details)));

        // Seven columns whose widths, 8:23:17:10:10:10:22, add up to 100.
        PdfPTable checklisttable3 = new PdfPTable(7);
        checklisttable3.setSplitLate(false);
        checklisttable3.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth4 = new float[]{8f, 23f, 17f, 10f, 10f, 10f, 22f};
        checklisttable3.setWidths(columnWidth4);

        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.labor_name)));
        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.labor_code)));
        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.rate)));
        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.hours)));
        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.cost)));
        checklisttable3.addCell(checkListHeader(mcontext.getString(R.string.note)));

        LaborDB laborDB = new LaborDB(mcontext);
        List<HVI_WO_Labor> laborWOList = laborDB.getLaborWOList(hviWO.getmId());
        float lobour_cost = 0;
        for (int k = 0; k < laborWOList.size(); k++) {
            checklisttable3.addCell(bluerow(String.valueOf(k + 1)));
            String labor_time = laborWOList.get(k).getLabor_time();
            int timeHM = 0;
            if (labor_time != null) {
                // Labor time is stored in minutes and parsed outside any try, so a non-numeric
                // value throws and ends the build. A null time counts as 0 and is shown as "0H0M".
                timeHM = Integer.parseInt(labor_time);
            }
            int hour = timeHM / 60;
            int minute = timeHM % 60;
            String labor_name = laborWOList.get(k).getLabor_name();
            String labor_code = laborWOList.get(k).getLabor_code();
            String labor_rate = laborWOList.get(k).getLabor_rate();
            // Unlike the total time above, this format has no space; for example, 90 minutes gives
            // "1H30M".
            String time_taken = hour + "H" + minute + "M";
            String labor_cost = laborWOList.get(k).getLabor_cost();
            String note = laborWOList.get(k).getLabor_note();
            // Only non-empty costs are parsed. An unparsable number adds nothing to the total, but
            // the row still shows its text.
            if (labor_cost != null && !labor_cost.equals("")) {
                try {
                    lobour_cost = lobour_cost + Float.parseFloat(labor_cost);
                } catch (Exception e) {
                }
            }
            checklisttable3.addCell(inspectionItem(labor_name));
            if (labor_code != null && !labor_code.equals("")) {
                checklisttable3.addCell(inspectionItem(labor_code));
            } else {
                checklisttable3.addCell("");
            }
            if (labor_rate != null && !labor_rate.equals("")) {
                checklisttable3.addCell(inspectionItem(labor_rate));
            } else {
                checklisttable3.addCell("");
            }
            if (time_taken != null && !time_taken.equals("")) {
                checklisttable3.addCell(inspectionItem(time_taken));
            } else {
                checklisttable3.addCell("");
            }
            if (labor_cost != null && !labor_cost.equals("")) {
                checklisttable3.addCell(inspectionItem(labor_cost));
            } else {
                checklisttable3.addCell("");
            }
            if (note != null && !note.equals("")) {
                checklisttable3.addCell(inspectionItem(note));
            } else {
                checklisttable3.addCell("");
            }
        }

        if (laborWOList.size() == 0) {
            checklisttable3.addCell(bluerow("1"));
            checklisttable3.addCell("");
            checklisttable3.addCell("");
            checklisttable3.addCell("");
            checklisttable3.addCell("");
            checklisttable3.addCell("");
            checklisttable3.addCell("");
        }

        table.addCell(checklisttable3);
        table.addCell("\n");
        table.addCell(boldHeading(mcontext.getString(R.string.additional_cost)));

        PdfPTable checklisttable4 = new PdfPTable(3);
        checklisttable4.setSplitLate(false);
        checklisttable4.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth5 = new float[]{8f, 62f, 30f};
        checklisttable4.setWidths(columnWidth5);

        checklisttable4.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        checklisttable4.addCell(checkListHeader(mcontext.getString(R.string.cost_description)));
        checklisttable4.addCell(checkListHeader(mcontext.getString(R.string.cost)));

        AdditionalCostDB additionalCostDB = new AdditionalCostDB(mcontext);
        List<HVI_WO_AdditionalCost> additionalCostList = additionalCostDB.getAdditionalCostList(hviWO.getmId());
        float additional_cost = 0;
        for (int k = 0; k < additionalCostList.size(); k++) {
            checklisttable4.addCell(bluerow(String.valueOf(k + 1)));
            String description = additionalCostList.get(k).getDescription();
            String cost = additionalCostList.get(k).getCost();
            try {
                // Same rule as for parts: a null or unparsable cost adds nothing to the total, but
                // its text is still printed.
                additional_cost = additional_cost + Float.parseFloat(cost);
            } catch (Exception e) {
            }
            checklisttable4.addCell(inspectionItem(description));
            checklisttable4.addCell(inspectionItem(cost));
        }

        if (additionalCostList.size() == 0) {
            checklisttable4.addCell(bluerow("1"));
            checklisttable4.addCell("");
            checklisttable4.addCell("");
        }

        table.addCell(checklisttable4);

        SettingDB settingDB = new SettingDB(mcontext);
        // Only the first settings row is used, and a category is taxed only when its flag is
        // exactly "1". For example, parts 100, labor 50 and other 20 with tax "10", and only parts
        // and labor flagged, give taxCost 150, taxAmount 15 and totalCost 185.
        List<HVI_Settings> list = settingDB.getSettings();
        float taxAmount = 0;
        float totalCost = 0;
        // With no settings row, taxAmount and totalCost both stay 0, while the three category
        // totals are still printed.
        if (list.size() > 0) {
            float tax = 0;
            float taxCost = 0;
            if (list.get(0).getTax() != null) {
                // A non-numeric tax value throws here.
                tax = Float.parseFloat(list.get(0).getTax());
            }
            if (list.get(0).getTax_on_parts() != null && list.get(0).getTax_on_parts().equals("1")) {
                taxCost = taxCost + part_cost;
            }
            if (list.get(0).getTax_on_labor() != null && list.get(0).getTax_on_labor().equals("1")) {
                taxCost = taxCost + lobour_cost;
            }
            if (list.get(0).getTax_on_other() != null && list.get(0).getTax_on_other().equals("1")) {
                taxCost = taxCost + additional_cost;
            }
            taxAmount = (taxCost * tax) / 100;
            totalCost = totalCost + part_cost + lobour_cost + additional_cost + taxAmount;
        }

        PdfPTable checklisttable5 = new PdfPTable(4);
        checklisttable5.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Relative widths 1:4:3:2. The first two cells of each row are blank, so each label and
        // amount sit in the right-hand half.
        float[] columnWidth6 = new float[]{1f, 4f, 3f, 2f};
        checklisttable5.setWidths(columnWidth6);

        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(checkListHeader(mcontext.getString(R.string.parts_and_material_cost)));
        // Amounts print in Float's default text form; for example, 15.5 prints as "15.5" and 185
        // prints as "185.0".
        checklisttable5.addCell(bluerow("" + part_cost));

        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(checkListHeader(mcontext.getString(R.string.total_labor_cost)));
        checklisttable5.addCell(bluerow("" + lobour_cost));

        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(checkListHeader(mcontext.getString(R.string.additional_cost)));
        checklisttable5.addCell(bluerow("" + additional_cost));

        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(checkListHeader(mcontext.getString(R.string.tax_amount) + " (" + hviWO.getTax() + "%)"));
        checklisttable5.addCell(bluerow("" + taxAmount));


        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(userHeaderValue(""));
        checklisttable5.addCell(checkListHeader(mcontext.getString(R.string.total_wo_cost)));
        checklisttable5.addCell(bluerow("" + totalCost));

        table.addCell(checklisttable5);

        PdfPTable customFieldTable = new PdfPTable(1);
        // Keep-together asks iText to move the whole block to the next page, where it fits, rather
        // than split it.
        customFieldTable.setKeepTogether(true);
        customFieldTable.setHorizontalAlignment(Element.ALIGN_RIGHT);

        CustomFieldDB customFieldDB = new CustomFieldDB(mcontext);
        List<HVI_CustomField> customFieldList = customFieldDB.getCustomField();
        // Only the first custom field row is read. Each of the five fields is printed only when
        // its flag is "1", and the heading only when at least one flag is; for example, flags 1
        // and 3 set give the heading plus two rows.
        if (customFieldList.size() > 0) {
            String wo_flag1 = customFieldList.get(0).getWo_flag1();
            String wo_flag2 = customFieldList.get(0).getWo_flag2();
            String wo_flag3 = customFieldList.get(0).getWo_flag3();
            String wo_flag4 = customFieldList.get(0).getWo_flag4();
            String wo_flag5 = customFieldList.get(0).getWo_flag5();
            if ((wo_flag1 != null && wo_flag1.equals("1")) || (wo_flag2 != null && wo_flag2.equals("1")) || (wo_flag3 != null && wo_flag3.equals("1")) || (wo_flag4 != null && wo_flag4.equals("1")) || (wo_flag5 != null && wo_flag5.equals("1"))) {
                customFieldTable.addCell(boldHeading1(mcontext.getString(R.string.custom_business_fields)));
            }
            if (wo_flag1 != null && wo_flag1.equals("1")) {
                customFieldTable.addCell(userHeaderValue(customFieldList.get(0).getWo_field1() + "  : " + hviWO.getCustom1()));
            }
            if (wo_flag2 != null && wo_flag2.equals("1")) {
                customFieldTable.addCell(userHeaderValue(customFieldList.get(0).getWo_field2() + "  : " + hviWO.getCustom2()));
            }
            if (wo_flag3 != null && wo_flag3.equals("1")) {
                customFieldTable.addCell(userHeaderValue(customFieldList.get(0).getWo_field3() + "  : " + hviWO.getCustom3()));
            }
            if (wo_flag4 != null && wo_flag4.equals("1")) {
                customFieldTable.addCell(userHeaderValue(customFieldList.get(0).getWo_field4() + "  : " + hviWO.getCustom4()));
            }
            if (wo_flag5 != null && wo_flag5.equals("1")) {
                customFieldTable.addCell(userHeaderValue(customFieldList.get(0).getWo_field5() + "  : " + hviWO.getCustom5()));
            }
        }

        table.addCell(customFieldTable);


        // Label and value split 25% : 75%.
        PdfPTable memoTable = new PdfPTable(2);
        memoTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth7 = new float[]{2.5f, 7.5f};
        memoTable.setWidths(columnWidth7);

        memoTable.addCell(userHeaderName("" + mcontext.getString(R.string.wo_memo)));
        memoTable.addCell(userHeaderValue("" + hviWO.getWo_memo()));
        table.addCell(memoTable);
    }

    /**
     * A full-width, one-cell table whose black background and 2-point minimum height draw a
     * horizontal rule.
     */
    private PdfPTable pdfLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100F);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor myColor = WebColors.getRGBColor("#000000");
        cell.setBackgroundColor(myColor);
        cell.setMinimumHeight(2F);
        table.addCell(cell);

        return table;
    }

    /**
     * Returns the prime factors of n in ascending order with repeats, by trial division. For 12, i
     * = 2 divides twice (n becomes 3) and i = 3 divides once, giving [2, 2, 3]; any n below 2
     * gives an empty list.
     */
    public static List<Integer> getFactors(int n) {
        List<Integer> factors = new ArrayList<Integer>();
        for (int i = 2; i <= n; i++) {
            while (n % i == 0) {
                factors.add(i);
                n /= i;
            }
        }
        return factors;
    }

    /**
     * Borderless bold label cell, used for the memo label.
     */
    private PdfPCell userHeaderName(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, catFont));
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    /**
     * Centred heading in the bold catFontWhite font with extra bottom padding, placed above each
     * item section.
     */
    private PdfPCell boldHeading(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, catFontWhite));
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /**
     * Stamps a half-transparent line of text centred on page 1 of src and writes the result to
     * dest; other pages are copied unchanged. On an A4 page the centre is x = 297.5, y = 421.
     */
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        // properties
        Phrase p = new Phrase("My watermark (text)", FONT);
        PdfGState gs1 = new PdfGState();
        gs1.setFillOpacity(0.5f);
        // properties rotation
        float angle = 0;
        // getPageSizeWithRotation takes the page rotation into account, so the centre is computed
        // in the page's displayed orientation.
        Rectangle pagesize = reader.getPageSizeWithRotation(1);
        float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
        float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
        PdfContentByte over = stamper.getOverContent(1);
        // saveState and restoreState keep the 0.5 fill opacity from applying to anything drawn
        // later on the over content.
        over.saveState();
        over.setGState(gs1);
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, angle);
        over.restoreState();
        // Closing the stamper writes dest from the reader's content, so it has to happen before
        // the reader is closed.
        stamper.close();
        reader.close();
    }

    /**
     * Left-aligned heading in the 12-point bold font, used for the custom fields title.
     */
    private PdfPCell boldHeading1(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, catFont2));
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    /**
     * Builds the logo cell from a local image file path. A missing file falls back to the bundled
     * heavylogo drawable, and any exception gives an empty cell.
     */
    private PdfPCell setLogoOffline(String image_url) {
        PdfPCell cell;
        File file = new File(image_url);
        if (!file.exists()) {
            try {
                Bitmap bmp = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as PNG bytes because iText's Image.getInstance reads
                // encoded image data, not an Android Bitmap.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Image img = Image.getInstance(byteArray);
                // Fits the image within 80 x 80 points and keeps its aspect ratio; the online logo
                // is allowed 100 x 100.
                img.scaleToFit(80f, 80f);
                cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            } catch (Exception e) {
                cell = new PdfPCell();
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Requests decoding at a quarter of the width and height; for example, a 1200 x
                // 800 file decodes to about 300 x 200, which cuts the memory the logo needs.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                // decodeFile returns null when the file cannot be decoded. The compress call then
                // throws, and the catch returns an empty cell.
                Bitmap bmp = BitmapFactory.decodeFile(image_url.trim(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Image img = Image.getInstance(byteArray);
                img.scaleToFit(80f, 80f);
                cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            } catch (Exception e) {
                Log.i("refreshAdapter", "" + e.getMessage());
                cell = new PdfPCell();
            }
        }
        return cell;
    }

    /**
     * Loads the logo over the network on the calling thread. An IOException or an unreadable
     * image leaves an empty, bordered cell.
     */
    private PdfPCell setLogo(String image_url) {
        PdfPCell cell = new PdfPCell();
        URL md = null;
        Image img;
        try {
            try {
                md = new URL(image_url);
                img = Image.getInstance(md);
            } catch (BadElementException e) {
                e.printStackTrace();
                // Runtime exceptions are not caught in this method and travel up to createPDF's
                // catch.
                return cell;
            }
            img.scaleToFit(100f, 100f);
            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cell;
    }

    /**
     * Column header cell: grey #D3D3D3 background, centred text, border on all four sides.
     */
    private PdfPCell checkListHeader(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        cell.setPaddingBottom(5);
        cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Bordered, left-aligned body cell for item text.
     */
    private PdfPCell inspectionItem(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Like the body cell but centred; used for serial numbers and amounts.
     */
    private PdfPCell bluerow(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Borderless, left-aligned value cell in the normal font, used for detail lines and as a
     * layout filler.
     */
    private PdfPCell userHeaderValue(String cellValue) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    /**
     * Page event that writes the header phrase at x 37, y 806, under the page content, at the end
     * of each page. setHeader must be called first, because the phrase is read at each page end.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(
                    writer.getDirectContentUnder(), Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }

    /**
     * Page event that writes fixed corner labels at the corners of the writer's "art" box at the
     * start and end of each page. That box must be set on the writer before use, because
     * getBoxSize reads it.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Left"),
                    rect.getLeft(), rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Right"),
                    rect.getRight(), rect.getTop(), 0);
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Left"),
                    rect.getLeft(), rect.getBottom(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Right"),
                    rect.getRight(), rect.getBottom(), 0);
        }
    }

    /**
     * Page event that draws the given table at the end of every page, with its top-left corner at
     * x 36, y 64, over the page content.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. writeSelectedRows needs the table's total width, which
            // createTable sets to 523 before it creates this event.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }

    }

}
