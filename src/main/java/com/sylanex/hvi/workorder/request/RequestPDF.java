/*
 * Builds an A4 work-order report as a PDF from one work order and its task, part, labor and
 * additional-cost rows read from local databases, then uploads it and reports the result. The
 * constructor runs everything in order. createPDF lays out one large single-column table, with
 * createTable filling the header and addDataToCell the sections and totals, and registers a footer
 * page event on the shared writer. savePdf then picks the insert or update upload path from the
 * action string; both name the file, store the pdf name and URL on the work order, send a
 * multipart upload through Retrofit and mark the local record uploaded "1" or "0". Each path ends
 * with a success dialog that finishes the Activity, and the cell helpers at the bottom depend on
 * fonts that createTable creates.
 */
package com.sylanex.hvi.workorder.request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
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
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.HVI_Workorder;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds layout state for one report: the writer, fonts and outer table are set while the
 * constructor runs and are read by the cell helpers, so each instance produces one PDF.
 */
public class RequestPDF {
    /**
     * Assigned in createPDF before addContent runs, because createTable registers the footer page
     * event on this writer.
     */
    private PdfWriter writer;
    private Font smallBold;
    private Font smallBold1;
    private Font subFont;
    private Font subFont1;
    private Font catFont;
    private Font catFont2;
    private Font catFontHead;
    private Font catFontWhite;
    private Font linkfont, linkcolor;
    /**
     * Outer one-column table; createTable creates it and addDataToCell appends every section to
     * it, so createTable must build it before calling addDataToCell.
     */
    private PdfPTable table;
    /**
     * Set by createPDF and read by savePdf and openPDF; it stays empty only until createPDF has
     * run.
     */
    private String pdfFilePath = "";
    private Context mcontext;
    SharedValue shared;
    /**
     * A value of 1 makes createTable load the logo from a local file path; any other value fetches
     * it from the stored logo URL.
     */
    private int offline;
    /**
     * Static, so each new instance overwrites it for every instance; the constructor sets it
     * before createPDF builds the file path from it.
     */
    private static String tempDir;
    private Font redFont;
    /**
     * The work order being reported; the upload paths write the pdf name, URL, Android path and
     * uploaded flag back onto this same object before saving it.
     */
    private HVI_Workorder hviWO;
    // action = insert, update
    private String action = "insert";

    /**
     * Runs the whole job synchronously on the calling thread: directory setup, PDF layout,
     * database save and upload start. mcontext must be an Activity, because openPDF casts it to
     * show the dialog and finish.
     */
    public RequestPDF(Context mcontext, HVI_Workorder hviWO, String action, int offline) {
        this.mcontext = mcontext;

        shared = new SharedValue(mcontext);
        tempDir = new MakeDirectory().getDirectory(mcontext, "WorkOrderPDF").toString();
        this.action = action;
        // The output file is opened inside this directory by createPDF, so the directory has to
        // exist first; mkdirs also creates any missing parents.
        File dirDB = new File(tempDir);
        if (!dirDB.exists()) {
            dirDB.mkdirs();
        }
        this.hviWO = hviWO;
        this.offline = offline;
        // Order matters: savePdf uploads the file at pdfFilePath, so the PDF must be fully written
        // and closed before it runs.
        createPDF();
        savePdf();
    }

    private void createPDF() {
        // Seconds since the epoch, so two reports created within the same second get the same name
        // and the later one overwrites the earlier file.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        pdfFilePath = tempDir + "OX_WorkOrder_" + timestamp + ".pdf";

        // try-with-resources closes the stream only after the inner finally has closed the
        // document, so iText can flush its last bytes into the open stream.
        try (FileOutputStream out = new FileOutputStream(pdfFilePath)) {
            // Create new Page in PDF
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);

            // The page is A4 (595 by 842 points) with 36-point side and top margins and a 72-point
            // bottom margin; the footer event draws its table into that bottom band.
            writer = PdfWriter.getInstance(document, out);
            document.open();
            // The finally block closes the document even when addContent throws, which ends the
            // last page and fires the footer page event for it.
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
        // Set before branching, so both upload paths save the local path along with the rest of
        // the work order.
        hviWO.setAndroid_path(pdfFilePath);
        // The comparison ignores case; any action other than "update", including "insert", takes
        // the insert path.
        if (action.equalsIgnoreCase("update")) {
            uploadUpdate(pdfFilePath);
        } else {
            uploadInsert(pdfFilePath);
        }
    }

    private void uploadInsert(String pdfFilePath) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // Keeps only letters, digits, dots and commas; for example "WO-12/A" becomes "WO12A",
        // giving a name such as "WO12A_1700000000".
        String wo_no = hviWO.getWo_number().replaceAll("[^.,a-zA-Z0-9]", "");
        String pdf_name = wo_no + "_" + timestamp;
        String master_email_id = hviWO.getMaster_email().replaceAll("[@.]", "");
        String pdf_url = "https://fleet-reports.example/upload/workorder/" + master_email_id + "/" + pdf_name + ".pdf";
        // Name and URL are stored before the mail requests are queued, because
        // sendMailStatusChange reads the pdf URL from the work order when it builds its
        // parameters.
        hviWO.setPdf_name(pdf_name);
        hviWO.setPdf_url(pdf_url);

        // get email notification
        NotificationDB notificationDB = new NotificationDB(mcontext);
        // Recipients are looked up by vehicle number, so each address linked to the vehicle gets
        // its own status mail.
        List<HVI_Notification> notificationList = notificationDB.getWoNotificationEmail(hviWO.getVehicle_number());
        notificationDB.getWoNotificationApp(hviWO.getVehicle_number());
        // With no linked recipients, a single mail goes to the "notification_email" shared value,
        // which falls back to the master email.
        if (notificationList.size() == 0) {
            SharedValue shared = new SharedValue(mcontext);
            sendMailStatusChange(shared.getValue("notification_email", hviWO.getMaster_email()));
        } else {
            // One Volley request is queued per list entry; the same address listed twice receives
            // two mails.
            for (int i = 0; i < notificationList.size(); i++) {
                String email_notification = notificationList.get(i).getNotification_email();
                sendMailStatusChange(email_notification);
            }
        }
        // The record is saved as uploaded before the upload starts, and the failure callback sets
        // the flag back to "0".
        hviWO.setUploaded("1");
        WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
        // save returns the id of the stored row, which the failure callback needs so that its
        // update targets this row.
        String mid = workOrderDB.save(hviWO);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);
        // The file part is sent with the media type "image" even though the content is a PDF.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        // The server reads the file from the multipart field "pdf"; the master email id and the
        // pdf name go as plain form fields.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody master_email = RequestBody.create(MultipartBody.FORM, master_email_id);
        RequestBody name = RequestBody.create(MultipartBody.FORM, pdf_name);
        Call<String> call = apiService.workorderPDFupload(body, master_email, name);
        // A successful response changes nothing, because the record was already saved as uploaded;
        // an error response is handled as a failure.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-success HTTP status is handled through onFailure with an empty Throwable,
                // so both kinds of failure mark the record "0".
                if (!response.isSuccessful()) onFailure(call, new Throwable());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // hviWO had no id when it was first saved, so the id returned by save is set here
                // for the update to find the row.
                hviWO.setmId(mid);
                hviWO.setUploaded("0");
                WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
                workOrderDB.update(hviWO);
            }
        });

        // The dialog appears at once, without waiting for the upload; the callbacks can run after
        // the Activity has finished.
        openPDF(mcontext.getString(R.string.request_generated));
    }

    /**
     * Unlike the insert path, sends no mails and writes the record only from the upload callbacks.
     */
    private void uploadUpdate(String pdfFilePath) {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        timestamp = timestamp + "";

        String master_email_id = hviWO.getMaster_email().replaceAll("[@.]", "");
        String pdf_name = "";

        // A stored pdf name is reused, so an updated report keeps the same name and URL.
        if (hviWO.getPdf_name() != null) {
            pdf_name = hviWO.getPdf_name();
        } else {
            String wo_no = hviWO.getWo_number().replaceAll("[^.,a-zA-Z0-9]", "");
            // A new name here also carries the vehicle number, for example
            // "TRK7-WO12A_1700000000", unlike the insert format.
            pdf_name = hviWO.getVehicle_number() + "-" + wo_no + "_" + timestamp;
        }
        String pdf_url = "https://fleet-reports.example/upload/workorder/" + master_email_id + "/" + pdf_name + ".pdf";

        // Stored on the object before the upload so that both callbacks save them along with the
        // uploaded flag.
        hviWO.setPdf_name(pdf_name);
        hviWO.setPdf_url(pdf_url);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody master_email = RequestBody.create(MultipartBody.FORM, master_email_id);
        RequestBody name = RequestBody.create(MultipartBody.FORM, pdf_name);
        Call<String> call = apiService.workorderPDFupload(body, master_email, name);
        // On update, the record is saved only from the callbacks: "1" on a successful response,
        // "0" on an error response or a network failure.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-success status goes through onFailure and returns, so the record is saved
                // with "0" and never with "1".
                if (!response.isSuccessful()) {
                    onFailure(call, new Throwable());
                    return;
                }
                // Saved as "1" only after the server accepted the upload.
                hviWO.setUploaded("1");
                WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
                workOrderDB.update(hviWO);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Saved as "0" on an error response or a network failure.
                hviWO.setUploaded("0");
                WorkOrderDB workOrderDB = new WorkOrderDB(mcontext);
                workOrderDB.update(hviWO);
            }
        });

        // As on insert, the dialog does not wait for the upload result.
        openPDF(mcontext.getString(R.string.request_updated));
    }

    /**
     * Shows a non-cancelable success dialog on the UI thread; mcontext must be an Activity, or the
     * cast throws ClassCastException.
     */
    private void openPDF(String message) {
        File pdfFile = new File(pdfFilePath);

        // Replaces the process-wide StrictMode VM policy with one built from a fresh builder.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        PackageManager packageManager = mcontext.getPackageManager();

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");


        ((Activity) mcontext).runOnUiThread(() -> new MaterialAlertDialogBuilder(mcontext)
                .setIcon(R.drawable.ic_success_alert)
                .setTitle(R.string.success)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(mcontext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // Tapping OK finishes the Activity; with setCancelable(false) this button is
                    // the only way to close the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mcontext).finish();
                    }
                })
                .show()
               );


    }

    /**
     * Posts an app push request for a status change. The work order must hold a numeric status
     * that is a valid index into the wo_status array, or parseInt or the array lookup throws.
     */
    private void sendAppNotificationStatus(String assign, HVI_Workorder assigned_name) {
        // resource array for status
        String[] status_list = mcontext.getResources().getStringArray(R.array.wo_status);

        // index check
        int wo_status = Integer.parseInt(assigned_name.getWo_status());

        // string convert
        String master_email = assigned_name.getMaster_email().replaceAll("[@.]", "");
        // The topic joins the stripped master email with the stripped assignee, for example
        // "abxcom" plus "cdycom" gives "abxcomcdycom".
        String assignKey = assign.replaceAll("[@.]", "");
        // Both listeners are empty, so the result of the request is ignored.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://fleet-reports.example/firebase/send_notification.php",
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
                Map<String, String> params = new HashMap<>();
                params.put("topic", master_email + assignKey);
                params.put("area", "workorder_status");
                params.put("master_email", assigned_name.getMaster_email());
                params.put("assign", assign);
                params.put("wo_number", assigned_name.getWo_number());
                // Sends the status label, not its index, looked up in the wo_status array.
                params.put("wo_status", status_list[wo_status]);
                params.put("vehicle_number", assigned_name.getVehicle_number());
                // no value for wo
                params.put("report_number", "");
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };
        // 10-second initial timeout, one retry, and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Requests go through the queue returned by VolleyService and run asynchronously; this
        // method returns as soon as the request is added.
        RequestQueue requestQueue = VolleyService.queue(mcontext);
        requestQueue.add(stringRequest);
    }

    /**
     * Queues a status e-mail request carrying the report's URL. Called from uploadInsert after the
     * pdf URL has been set on the work order.
     */
    private void sendMailStatusChange(String notification_email) {
        // resource array for status
        String[] status_list = mcontext.getResources().getStringArray(R.array.wo_status);
        String[] priority_list = mcontext.getResources().getStringArray(R.array.priority);
        // get status index
        int wo_status = Integer.parseInt(hviWO.getWo_status());
        int priority = Integer.parseInt(hviWO.getWo_priority());
        String parts = hviWO.getAssigned_name();
        // Assignee names are stored separated by "^"; "Ann^Bob" becomes "Ann, Bob".
        if (parts != null) {
            parts = parts.replace("^", ", ");
        }
        // Copied into an effectively final local because the anonymous request class below
        // captures it.
        String finalParts = parts;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://fleet-reports.example/notification/wo_status_alert.php",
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
                params.put("email", notification_email);
                params.put("wo_number", hviWO.getWo_number());
                params.put("vehicle", hviWO.getVehicle_number());
                params.put("name", hviWO.getVehicle_name());
                params.put("assign", finalParts);
                params.put("status", status_list[wo_status]);
                params.put("priority", priority_list[priority]);
                // Read when Volley calls getParams, which gives the URL set by uploadInsert before
                // this method was called.
                params.put("pdf_url", hviWO.getPdf_url());
                return params;
            }
        };
        // Same policy as the app notification: 10-second initial timeout and one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        RequestQueue requestQueue = VolleyService.queue(mcontext);
        requestQueue.add(stringRequest);
    }

    /**
     * Everything is placed in a single paragraph that holds the outer table, and that paragraph is
     * added to the document once.
     */
    private void addContent(Document document) throws DocumentException, IOException {
        new Paragraph("", subFont);

        Paragraph paragraph = new Paragraph();
        createTable(paragraph);
        // The footer page event is already registered when this add runs, so every page laid out
        // from here on gets the footer.
        document.add(paragraph);
    }

    /**
     * Builds fonts, the header block, vehicle details and logo, calls addDataToCell for the
     * sections, and registers the footer event. Fonts are created first because every helper that
     * makes a cell reads them.
     */
    private void createTable(Paragraph paragraph) throws DocumentException, IOException {
        // a table with one column
        table = new PdfPTable(1);
        // Plain strings added to the table, such as the "\n" spacers, use this default cell and so
        // draw no border.
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // With split-late off, a row too tall for the rest of a page is split there instead of
        // first being moved to the next page.
        table.setSplitLate(false);
        table.setWidthPercentage(100);

        // Logo and footer texts come from the "HVI" preferences, with defaults when a key is
        // missing.
        SharedPreferences preferences = mcontext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String logo = preferences.getString("logo", "https://fleet-reports.example/upload/logo/company_logo.png");
        String leftFooter = preferences.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String rightFooter = preferences.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));
        java.lang.String FONT = "assets/FreeSans.ttf";
        // Loads the TrueType font bundled in the app's assets with the Identity-H encoding, which
        // maps text through Unicode.
        BaseFont baseFont = BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
        catFontWhite = new Font(baseFont, 10, Font.BOLD);
        catFont = new Font(baseFont, 10, Font.BOLD);
        catFont2 = new Font(baseFont, 12, Font.BOLD);
        catFontHead = new Font(baseFont, 14, Font.BOLD);
        subFont = new Font(baseFont, 10, Font.NORMAL);
        redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.ITALIC);
        smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
        linkcolor = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLUE);

        // Despite the name, this is white (#ffffff), the background of the header cells.
        BaseColor Black = WebColors.getRGBColor("#ffffff");
        PdfPCell cell = new PdfPCell(new Phrase(mcontext.getString(R.string.maintenence_wo_report), catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(Black);
        table.addCell(cell);

        // Two equal columns, since widths 5 and 5 give each half of the row.
        PdfPTable userNameTable = new PdfPTable(2);
        float[] width = {5f, 5f};
        userNameTable.setWidths(width);
        PdfPCell cell1 = new PdfPCell(new Phrase(mcontext.getString(R.string.workorder2) + hviWO.getWo_number(), catFontHead));
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell1.setBackgroundColor(Black);
        userNameTable.addCell(cell1);

        PdfPCell cell2 = new PdfPCell(new Phrase(mcontext.getString(R.string.date) + " : " + hviWO.getCreated_date(), catFont2));
        cell2.setBorder(Rectangle.NO_BORDER);
        cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell2.setBackgroundColor(Black);
        userNameTable.addCell(cell2);

        PdfPCell cell4a1 = new PdfPCell(new Phrase(mcontext.getString(R.string.wo_title) + ": " + hviWO.getWo_title(), catFont2));
        cell4a1.setBorder(Rectangle.NO_BORDER);
        cell4a1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell4a1.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell4a1.setBackgroundColor(Black);
        userNameTable.addCell(cell4a1);

        // Filler cell that completes the second row; iText does not render a row with fewer cells
        // than columns.
        PdfPCell cell4a = userHeaderValue("");
        userNameTable.addCell(cell4a);

        table.addCell(userNameTable);
        // A borderless spacer cell that puts two blank lines between the header and the details.
        table.addCell("\n\n");

        // Left column holds the vehicle details, right column the logo.
        PdfPTable nested = new PdfPTable(2);
        nested.setHorizontalAlignment(Element.ALIGN_CENTER);
        nested.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        String[] status_list = mcontext.getResources().getStringArray(R.array.wo_status);
        String[] priority_list = mcontext.getResources().getStringArray(R.array.priority);
        // get status index
        int wo_status = Integer.parseInt(hviWO.getWo_status());
        // Status and priority must be numeric and within their string arrays, otherwise the
        // exception ends the layout and is caught in createPDF.
        int priority = Integer.parseInt(hviWO.getWo_priority());
        PdfPTable vehicleDetailTable = new PdfPTable(1);
        vehicleDetailTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell cvehicleDetaila = userHeaderValue(mcontext.getString(R.string.vehicle_no) + " : " + hviWO.getVehicle_number());
        vehicleDetailTable.addCell(cvehicleDetaila);
        PdfPCell cvehicleDetailb = userHeaderValue(mcontext.getString(R.string.vehicle_name) + " : " + hviWO.getVehicle_name());
        vehicleDetailTable.addCell(cvehicleDetailb);
        PdfPCell cvehicleDetailc = userHeaderValue(mcontext.getString(R.string.model) + " : " + hviWO.getVehicle_model());
        vehicleDetailTable.addCell(cvehicleDetailc);
        // A missing meter reading still prints its label with an empty value, so the detail list
        // keeps the same rows.
        if (hviWO.getMeter_reading() != null) {
            PdfPCell cvehicleDetaild = userHeaderValue(mcontext.getString(R.string.meter_reading) + " : " + hviWO.getMeter_reading());
            vehicleDetailTable.addCell(cvehicleDetaild);
        } else {
            PdfPCell cvehicleDetaild = userHeaderValue(mcontext.getString(R.string.meter_reading) + " : ");
            vehicleDetailTable.addCell(cvehicleDetaild);
        }
        // The stored status is used as an index into the wo_status array to print its label.
        PdfPCell cvehicleDetaile = userHeaderValue(mcontext.getString(R.string.wo_status) + " :  " + status_list[wo_status]);
        vehicleDetailTable.addCell(cvehicleDetaile);
        PdfPCell cvehicleDetailf = userHeaderValue(mcontext.getString(R.string.workorder_priority) + " :  " + priority_list[priority]);
        vehicleDetailTable.addCell(cvehicleDetailf);

        PdfPCell cvehicleDetailg = userHeaderValue(mcontext.getString(R.string.type) + " :  " + hviWO.getWo_type());
        vehicleDetailTable.addCell(cvehicleDetailg);
        String assigned_name = hviWO.getAssigned_name();
        if (assigned_name != null) {
            // "^" separators become ", ", as in the mail request.
            assigned_name = assigned_name.replace("^", ", ");
        }
        PdfPCell cvehicleDetailh = userHeaderValue(mcontext.getString(R.string.assigned) + " :  " + assigned_name);
        vehicleDetailTable.addCell(cvehicleDetailh);

        PdfPCell cvehicleDetaili = userHeaderValue(mcontext.getString(R.string.created_by) + " :  " + hviWO.getCreated_by());
        vehicleDetailTable.addCell(cvehicleDetaili);

        PdfPCell cvehicleDetailj = userHeaderValue(mcontext.getString(R.string.start_date) + " :  " + hviWO.getStart_date());
        vehicleDetailTable.addCell(cvehicleDetailj);

        PdfPCell cvehicleDetailk = userHeaderValue(mcontext.getString(R.string.due_date) + " :  " + hviWO.getDue_date());
        vehicleDetailTable.addCell(cvehicleDetailk);

        // The completion date row appears only when the status string is exactly "4".
        if (hviWO.getWo_status().equals("4")) {
            PdfPCell cvehicleDetaill = userHeaderValue(mcontext.getString(R.string.completion_date) + " :  " + hviWO.getCompletion_date());
            vehicleDetailTable.addCell(cvehicleDetaill);
        }
        PdfPCell cvehicleDetailm = userHeaderValue(mcontext.getString(R.string.estimated_cost) + " :  " + hviWO.getEstimated_cost());
        vehicleDetailTable.addCell(cvehicleDetailm);

        PdfPCell cvehicleDetailn = userHeaderValue(mcontext.getString(R.string.estimated_time_hours) + " :  " + hviWO.getEstimated_time());
        vehicleDetailTable.addCell(cvehicleDetailn);

        String totalTimeFormat = "";
        String totalTime = hviWO.getTotal_time();
        if (totalTime != null) {
            try {
                if (!totalTime.equals("")) {
                    // Total time is stored in minutes: "135" gives 135/60 = 2 and 135%60 = 15,
                    // shown as "2H 15M".
                    totalTimeFormat = Integer.parseInt(totalTime) / 60 + "H " + Integer.parseInt(totalTime) % 60 + "M";
                }
            } catch (Exception e) {
                // not a number of minutes: show the stored value as is
                totalTimeFormat = totalTime;
            }
        }
        PdfPCell cvehicleDetailo = userHeaderValue(mcontext.getString(R.string.actual_time_hours) + " :  " + totalTimeFormat);
        vehicleDetailTable.addCell(cvehicleDetailo);
        nested.addCell(vehicleDetailTable);

        // In offline mode the logo comes from a local file path; the default value is not a local
        // file, so setLogoOffline falls back to the bundled image.
        if (offline == 1) {
            String offline_logo = preferences.getString("logo_offline", "https://fleet-reports.example/upload/logo/company_logo.png");
            PdfPCell logoImage = setLogoOffline(offline_logo);
            nested.addCell(logoImage);
        } else {
            PdfPCell logoImage = setLogo(logo);
            nested.addCell(logoImage);
        }


        table.addCell(nested);
        // Task, parts, labor, cost totals, custom fields and memo are appended after this spacer
        // by addDataToCell.
        table.addCell("\n");

        // content
        addDataToCell();

        // footer
        PdfPTable footer = new PdfPTable(2);
        // 523 points is the A4 width of 595 minus the 36-point side margins; writeSelectedRows
        // needs a total width, since the footer table is never added to the document.
        footer.setTotalWidth(523);
        footer.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        Anchor anchor2 = new Anchor(rightFooter, smallBold1);
        // The right footer text is used as its own link target, so it becomes a clickable link in
        // the PDF.
        anchor2.setReference(rightFooter);

        // The 2-point black rule spans both columns above the footer texts.
        PdfPCell footer1 = (new PdfPCell(pdfLine()));
        footer1.setColspan(2);
        footer.addCell(footer1);
        // The left cell joins a label resource with the left footer text from preferences.
        PdfPCell pdfCell2 = userHeaderValue(mcontext.getString(R.string.report19) + leftFooter);
        footer.addCell(pdfCell2);

        linkfont.setColor(BaseColor.BLUE);

        PdfPCell pdfCell3 = new PdfPCell(anchor2);
        pdfCell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        pdfCell3.setBorder(Rectangle.NO_BORDER);
        footer.addCell(pdfCell3);
        // Registered before addContent adds the paragraph, so the first page already has the
        // footer; a later registration would miss pages already finished.
        FooterTable event = new FooterTable(footer);
        writer.setPageEvent(event);
        // The table is added to the paragraph here, and addContent then adds the paragraph to the
        // document.
        paragraph.add(table);
    }

    /**
     * Appends four item sections and a summary of costs to the outer table. The three cost totals
     * are summed while the rows are written and feed the tax and grand total.
     */
    private void addDataToCell() throws DocumentException {

        // Stay 0 when a section has no rows or no parsable costs.
        float totalPartsCost = 0.0f;
        float totalLaborCost = 0.0f;
        float totalAdditionalCost = 0.0f;
        float totalCost = 0.0f;

        // first table
        PdfPCell cell4 = boldHeading(mcontext.getString(R.string.task_details));
        table.addCell(cell4);
        // using table create
        PdfPTable checkList = new PdfPTable(6);
        // Lets a long task row split across a page break instead of first moving to the next page.
        checkList.setSplitLate(false);
        checkList.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Column widths are relative and add up to 100, so each is a percentage of the table
        // width.
        float[] width = {8, 34, 14, 10, 14, 20};
        checkList.setWidths(width);

        PdfPCell cell1 = checkListHeader(mcontext.getString(R.string.sn));
        checkList.addCell(cell1);

        PdfPCell cell2 = checkListHeader(mcontext.getString(R.string.task));
        checkList.addCell(cell2);

        PdfPCell cell3 = checkListHeader(mcontext.getString(R.string.status));
        checkList.addCell(cell3);

        PdfPCell cell4a = checkListHeader(mcontext.getString(R.string.type));
        checkList.addCell(cell4a);

        PdfPCell cell4b = checkListHeader(mcontext.getString(R.string.assigned));
        checkList.addCell(cell4b);

        PdfPCell cell4c = checkListHeader(mcontext.getString(R.string.note));
        checkList.addCell(cell4c);

        TaskDB taskDB = new TaskDB(mcontext);
        // Rows are looked up by the work order's mId, so this reads the rows saved under that id.
        List<HVI_WO_Task> taskWOList = taskDB.getTaskWOList(hviWO.getmId());
        String[] status_list = mcontext.getResources().getStringArray(R.array.wo_status);
        // Each task adds exactly six cells, one per column, so the rows stay aligned.
        for (int i = 0; i < taskWOList.size(); i++) {

            // make list
            PdfPCell cell1a = bluerow(String.valueOf(i + 1));
            checkList.addCell(cell1a);

            String task_name = taskWOList.get(i).getTask_name();
            String task_status = taskWOList.get(i).getTask_status();

            String task_type = taskWOList.get(i).getTask_type();
            String assigned_name = taskWOList.get(i).getAssigned_name();
            String task_Note = taskWOList.get(i).getWorkorder_note();

            // Task status must be a numeric index into the same wo_status array used for the work
            // order.
            int status_index = Integer.parseInt(task_status);

            PdfPCell cell2a = inspectionItem(task_name);
            checkList.addCell(cell2a);

            PdfPCell cell3a = inspectionItem(status_list[status_index]);
            checkList.addCell(cell3a);

            PdfPCell cell4c1 = inspectionItem(task_type);
            checkList.addCell(cell4c1);

            // A missing assignee or note still adds an empty cell so the row keeps all six cells.
            if (assigned_name == null || assigned_name.equals("")) {
                checkList.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(assigned_name);
                checkList.addCell(u_input_value1);
            }

            if (task_Note == null || task_Note.equals("")) {
                checkList.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(task_Note);
                checkList.addCell(u_input_value1);
            }
        }

        // With no tasks, one placeholder row numbered "1" with blank cells is shown instead of
        // only a header.
        if (taskWOList.size() == 0) {
            PdfPCell cell1a = bluerow("1");
            checkList.addCell(cell1a);
            checkList.addCell("");
            checkList.addCell("");
            checkList.addCell("");
            checkList.addCell("");
            checkList.addCell("");
        }

        table.addCell(checkList);

        table.addCell("\n");

        // parts table
        PdfPCell cell42 = boldHeading(mcontext.getString(R.string.parts_and_material_details));
        table.addCell(cell42);
        // using table create
        PdfPTable checkList1 = new PdfPTable(6);
        checkList1.setSplitLate(false);
        checkList1.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Widths 8, 25, 25, 14, 14 and 14 add up to 100.
        float[] width1 = {8, 25, 25, 14, 14, 14};
        checkList1.setWidths(width1);

        PdfPCell cellA = checkListHeader(mcontext.getString(R.string.sn));
        checkList1.addCell(cellA);

        PdfPCell cellB = checkListHeader(mcontext.getString(R.string.item_number));
        checkList1.addCell(cellB);

        PdfPCell cellC = checkListHeader(mcontext.getString(R.string.item_name));
        checkList1.addCell(cellC);

        PdfPCell cellD = checkListHeader(mcontext.getString(R.string.quantity));
        checkList1.addCell(cellD);

        PdfPCell cellE = checkListHeader(mcontext.getString(R.string.total_cost));
        checkList1.addCell(cellE);

        PdfPCell cellF = checkListHeader(mcontext.getString(R.string.note));
        checkList1.addCell(cellF);

        WoPartsDB woPartsDB = new WoPartsDB(mcontext);
        List<HVI_WO_Parts> partsWOList = woPartsDB.getPartsWOList(hviWO.getmId());
        for (int i = 0; i < partsWOList.size(); i++) {

            // make list
            PdfPCell cell1b = bluerow(String.valueOf(i + 1));
            checkList1.addCell(cell1b);

            String part_number = partsWOList.get(i).getPart_number();
            String parts_name = partsWOList.get(i).getParts_name();
            String parts_qty = partsWOList.get(i).getParts_qty();
            String total_cost = partsWOList.get(i).getTotal_cost();
            String note = partsWOList.get(i).getNote();
            try {
                // Costs that are null or not numbers are skipped, because parseFloat throws and
                // the empty catch ignores it; for example "12.5" and "abc" add up to 12.5.
                totalPartsCost = totalPartsCost + Float.parseFloat(total_cost);
            } catch (Exception e) {
            }
            PdfPCell cell2b = inspectionItem(part_number);
            checkList1.addCell(cell2b);

            PdfPCell cell3b = inspectionItem(parts_name);
            checkList1.addCell(cell3b);

            PdfPCell cell4c2 = inspectionItem(parts_qty);
            checkList1.addCell(cell4c2);

            // The cost cell is blank when the cost is missing, but a non-numeric cost is still
            // printed as text.
            if (total_cost == null || total_cost.equals("")) {
                checkList1.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(total_cost);
                checkList1.addCell(u_input_value1);
            }

            if (note == null || note.equals("")) {
                checkList1.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(note);
                checkList1.addCell(u_input_value1);
            }
        }

        if (partsWOList.size() == 0) {
            PdfPCell cell1b = bluerow("1");
            checkList1.addCell(cell1b);
            checkList1.addCell("");
            checkList1.addCell("");
            checkList1.addCell("");
            checkList1.addCell("");
            checkList1.addCell("");
        }

        table.addCell(checkList1);

        table.addCell("\n");

        // labor table
        PdfPCell cell42a = boldHeading(mcontext.getString(R.string.labor_details));
        table.addCell(cell42a);
        // using table create
        PdfPTable checkList2 = new PdfPTable(7);
        checkList2.setSplitLate(false);
        checkList2.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Seven labor columns; widths add up to 100.
        float[] width2 = {8, 23, 17, 10, 10, 10, 22};
        checkList2.setWidths(width2);

        PdfPCell cellA1 = checkListHeader(mcontext.getString(R.string.sn));
        checkList2.addCell(cellA1);

        PdfPCell cellB1 = checkListHeader(mcontext.getString(R.string.labor_name));
        checkList2.addCell(cellB1);

        PdfPCell cellC1 = checkListHeader(mcontext.getString(R.string.labor_code));
        checkList2.addCell(cellC1);

        PdfPCell cellD1 = checkListHeader(mcontext.getString(R.string.rate));
        checkList2.addCell(cellD1);

        PdfPCell cellE1 = checkListHeader(mcontext.getString(R.string.hours));
        checkList2.addCell(cellE1);

        PdfPCell cellF1 = checkListHeader(mcontext.getString(R.string.cost));
        checkList2.addCell(cellF1);

        PdfPCell cellF11 = checkListHeader(mcontext.getString(R.string.note));
        checkList2.addCell(cellF11);

        LaborDB laborDB = new LaborDB(mcontext);
        List<HVI_WO_Labor> laborWOList = laborDB.getLaborWOList(hviWO.getmId());
        for (int i = 0; i < laborWOList.size(); i++) {

            // make list
            PdfPCell cell1c = bluerow(String.valueOf(i + 1));
            checkList2.addCell(cell1c);

            String time = laborWOList.get(i).getLabor_time();
            int taskTime = 0;
            // A null time counts as 0 minutes; a non-numeric time is not caught here and ends the
            // whole layout.
            if (time != null) taskTime = Integer.parseInt(time);
            int hour = taskTime / 60;
            int mint = taskTime % 60;
            String labor_name = laborWOList.get(i).getLabor_name();
            String labor_code = laborWOList.get(i).getLabor_code();
            String labor_rate = laborWOList.get(i).getLabor_rate();
            // Minutes become hours and minutes without a space: 135 gives "2H15M".
            String labor_hours = hour + "H" + mint + "M";

            String labor_cost = laborWOList.get(i).getLabor_cost();

            String labor_note = laborWOList.get(i).getLabor_note();

            // Empty or null costs are skipped; a non-numeric cost is ignored by the empty catch.
            try {
                if (labor_cost != null) {
                    if (!labor_cost.equals("")) {
                        totalLaborCost = totalLaborCost + Float.parseFloat(labor_cost);
                    }
                }
            } catch (Exception e) {
            }
            PdfPCell cell2c = inspectionItem(labor_name);
            checkList2.addCell(cell2c);

            if (labor_code == null || labor_code.equals("")) {
                checkList2.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(labor_code);
                checkList2.addCell(u_input_value1);
            }

            if (labor_rate == null || labor_rate.equals("")) {
                checkList2.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(labor_rate);
                checkList2.addCell(u_input_value1);
            }

            if (labor_hours == null || labor_hours.equals("")) {
                checkList2.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(labor_hours);
                checkList2.addCell(u_input_value1);
            }

            if (labor_cost == null || labor_cost.equals("")) {
                checkList2.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(labor_cost);
                checkList2.addCell(u_input_value1);
            }

            if (labor_note == null || labor_note.equals("")) {
                checkList2.addCell("");
            } else {
                PdfPCell u_input_value1 = inspectionItem(labor_note);
                checkList2.addCell(u_input_value1);
            }
        }

        if (laborWOList.size() == 0) {
            PdfPCell cell1c = bluerow("1");
            checkList2.addCell(cell1c);
            checkList2.addCell("");
            checkList2.addCell("");
            checkList2.addCell("");
            checkList2.addCell("");
            checkList2.addCell("");
            checkList2.addCell("");
        }

        table.addCell(checkList2);

        table.addCell("\n");

        // additional table
        PdfPCell cell42b = boldHeading(mcontext.getString(R.string.additional_cost));
        table.addCell(cell42b);
        // using table create
        PdfPTable checkList3 = new PdfPTable(3);
        checkList3.setSplitLate(false);
        checkList3.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Description takes most of the width: 8, 62 and 30 percent.
        float[] width3 = {8, 62, 30};
        checkList3.setWidths(width3);

        PdfPCell cellA2 = checkListHeader(mcontext.getString(R.string.sn));
        checkList3.addCell(cellA2);

        PdfPCell cellB2 = checkListHeader(mcontext.getString(R.string.cost_description));
        checkList3.addCell(cellB2);

        PdfPCell cellC2 = checkListHeader(mcontext.getString(R.string.cost));
        checkList3.addCell(cellC2);


        AdditionalCostDB additionalCostDB = new AdditionalCostDB(mcontext);
        List<HVI_WO_AdditionalCost> additionalCostList = additionalCostDB.getAdditionalCostList(hviWO.getmId());
        for (int i = 0; i < additionalCostList.size(); i++) {

            // make list
            PdfPCell cell1d = bluerow(String.valueOf(i + 1));
            checkList3.addCell(cell1d);

            String off_name = additionalCostList.get(i).getDescription();
            String cost = additionalCostList.get(i).getCost();

            // Same rule as for parts: unparsable or null costs add nothing to the total.
            try {
                totalAdditionalCost = totalAdditionalCost + Float.parseFloat(cost);
            } catch (Exception e) {
            }
            PdfPCell cell2d = inspectionItem(off_name);
            checkList3.addCell(cell2d);

            PdfPCell cell3d = inspectionItem(cost);
            checkList3.addCell(cell3d);
        }

        if (additionalCostList.size() == 0) {
            PdfPCell cell1d = bluerow("1");
            checkList3.addCell(cell1d);
            checkList3.addCell("");
            checkList3.addCell("");
        }
        table.addCell(checkList3);

        // Tax and grand total are only computed when a settings row exists; with none, both stay 0
        // while the section totals still print.
        SettingDB settingDB = new SettingDB(mcontext);
        List<HVI_Settings> settings = settingDB.getSettings();
        float tax_amount = 0.0f;
        if (settings.size() > 0) {
            float tax = 0.0f;
            // A null tax counts as 0%; a non-numeric rate is not caught and ends the layout.
            if (settings.get(0).getTax() != null) tax = Float.parseFloat(settings.get(0).getTax());
            float costOnPrice = 0.0f;
            // Each of parts, labor and other costs is taxed only when its flag is "1". For
            // example, parts 100 and labor 50 taxed at 10% with other costs 20 untaxed give tax
            // 15.
            if (settings.get(0).getTax_on_parts() != null && settings.get(0).getTax_on_parts().equals("1"))
                costOnPrice = totalPartsCost;
            if (settings.get(0).getTax_on_labor() != null && settings.get(0).getTax_on_labor().equals("1"))
                costOnPrice = costOnPrice + totalLaborCost;
            if (settings.get(0).getTax_on_other() != null && settings.get(0).getTax_on_other().equals("1"))
                costOnPrice = costOnPrice + totalAdditionalCost;
            // The rate is a percentage, hence the division by 100.
            tax_amount = costOnPrice * tax / 100;
            // The grand total adds all three sections and the tax: 100 + 50 + 20 + 15 = 185.
            totalCost = totalPartsCost + totalLaborCost + totalAdditionalCost + tax_amount;
        }

        // Each summary row is two blank cells, a label and a value; widths 1, 4, 3 and 2 push the
        // label and value to the right.
        PdfPTable checkList4 = new PdfPTable(4);
        checkList4.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] width4 = {1, 4, 3, 2};
        checkList4.setWidths(width4);

        PdfPCell u_input_value5 = userHeaderValue("");
        checkList4.addCell(u_input_value5);

        PdfPCell u_input_value6 = userHeaderValue("");
        checkList4.addCell(u_input_value6);

        PdfPCell u_input_value7 = checkListHeader(mcontext.getString(R.string.parts_and_material_cost));
        checkList4.addCell(u_input_value7);

        // Floats are printed with Java's default conversion, so 100 appears as "100.0".
        PdfPCell u_input_value8 = bluerow(totalPartsCost + "");
        checkList4.addCell(u_input_value8);

        PdfPCell u_input_value9a = userHeaderValue("");
        checkList4.addCell(u_input_value9a);

        PdfPCell u_input_value10a = userHeaderValue("");
        checkList4.addCell(u_input_value10a);

        PdfPCell u_input_value9b = checkListHeader(mcontext.getString(R.string.total_labor_cost));
        checkList4.addCell(u_input_value9b);

        PdfPCell u_input_value10b = bluerow(totalLaborCost + "");
        checkList4.addCell(u_input_value10b);

        PdfPCell x1 = userHeaderValue("");
        checkList4.addCell(x1);

        PdfPCell x2 = userHeaderValue("");
        checkList4.addCell(x2);

        PdfPCell u_input_value7c = checkListHeader(mcontext.getString(R.string.additional_cost));
        checkList4.addCell(u_input_value7c);

        PdfPCell u_input_value8c = bluerow(totalAdditionalCost + "");
        checkList4.addCell(u_input_value8c);

        PdfPCell x3 = userHeaderValue("");
        checkList4.addCell(x3);

        PdfPCell x4 = userHeaderValue("");
        checkList4.addCell(x4);

        // The label shows the tax percentage stored on the work order, while the amount beside it
        // is computed from the settings rate.
        PdfPCell u_input_value7c1 = checkListHeader(mcontext.getString(R.string.tax_amount)
                + " (" + hviWO.getTax() + "%)");
        checkList4.addCell(u_input_value7c1);

        PdfPCell u_input_value8c1 = bluerow(tax_amount + "");
        checkList4.addCell(u_input_value8c1);

        PdfPCell x5 = userHeaderValue("");
        checkList4.addCell(x5);

        PdfPCell x6 = userHeaderValue("");
        checkList4.addCell(x6);

        PdfPCell u_input_value7d = checkListHeader(mcontext.getString(R.string.total_wo_cost));
        checkList4.addCell(u_input_value7d);

        PdfPCell u_input_value8d = bluerow(totalCost + "");
        checkList4.addCell(u_input_value8d);

        table.addCell(checkList4);

        // keepTogether moves the custom field block to the next page rather than splitting it,
        // when it fits on one page.
        PdfPTable checkList5 = new PdfPTable(1);
        checkList5.setKeepTogether(true);
        checkList5.setHorizontalAlignment(Element.ALIGN_RIGHT);

        CustomFieldDB customFieldDB = new CustomFieldDB(mcontext);
        List<HVI_CustomField> customWOFieldList = customFieldDB.getCustomField();
        // Only the first custom field row is used, for both labels and enabled flags.
        if (customWOFieldList.size() > 0) {
            String wo_flag1 = customWOFieldList.get(0).getWo_flag1();
            String wo_flag2 = customWOFieldList.get(0).getWo_flag2();
            String wo_flag3 = customWOFieldList.get(0).getWo_flag3();
            String wo_flag4 = customWOFieldList.get(0).getWo_flag4();
            String wo_flag5 = customWOFieldList.get(0).getWo_flag5();

            PdfPCell cell12 = boldHeading1(mcontext.getString(R.string.custom_business_fields));
            // The heading is added only when at least one of the five flags is "1"; each null
            // check pairs with its equals test because && binds tighter than ||.
            if (wo_flag1 != null && wo_flag1.equals("1") || wo_flag2 != null && wo_flag2.equals("1") || wo_flag3 != null && wo_flag3.equals("1") || wo_flag4 != null && wo_flag4.equals("1") || wo_flag5 != null && wo_flag5.equals("1")) {
                checkList5.addCell(cell12);
            }
            // Each enabled field prints its configured label and the matching custom value from
            // the work order.
            if (wo_flag1 != null && wo_flag1.equals("1")) {
                PdfPCell cell12a = userHeaderValue(customWOFieldList.get(0).getWo_field1() + "  : " + hviWO.getCustom1());
                checkList5.addCell(cell12a);
            }

            if (wo_flag2 != null && wo_flag2.equals("1")) {
                PdfPCell cell12b = userHeaderValue(customWOFieldList.get(0).getWo_field2() + "  : " + hviWO.getCustom2());
                checkList5.addCell(cell12b);
            }

            if (wo_flag3 != null && wo_flag3.equals("1")) {
                PdfPCell cell12c = userHeaderValue(customWOFieldList.get(0).getWo_field3() + "  : " + hviWO.getCustom3());
                checkList5.addCell(cell12c);
            }

            if (wo_flag4 != null && wo_flag4.equals("1")) {
                PdfPCell cell12d = userHeaderValue(customWOFieldList.get(0).getWo_field4() + "  : " + hviWO.getCustom4());
                checkList5.addCell(cell12d);
            }

            if (wo_flag5 != null && wo_flag5.equals("1")) {
                PdfPCell cell12e = userHeaderValue(customWOFieldList.get(0).getWo_field5() + "  : " + hviWO.getCustom5());
                checkList5.addCell(cell12e);
            }
        }
        // Added even when empty, which leaves no visible content for a work order without custom
        // fields.
        table.addCell(checkList5);

        // memo
        PdfPTable memoCell = new PdfPTable(2);
        memoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Label and value widths of 2.5 and 7.5 give 25% and 75%.
        float[] widthmc = {2.5f, 7.5f};
        memoCell.setWidths(widthmc);
        PdfPCell u_inputm = userHeaderName("" + mcontext.getString(R.string.wo_memo));
        memoCell.addCell(u_inputm);
        // Concatenating with "" turns a null memo into the text "null".
        PdfPCell u_input_valuem = userHeaderValue("" + hviWO.getWo_memo());
        memoCell.addCell(u_input_valuem);
        table.addCell(memoCell);
    }

    /**
     * Writes the four placeholder labels at the corners of the writer's "art" box at the start and
     * end of each page. It relies on an "art" box having been set on the writer; otherwise
     * getBoxSize returns null and drawing fails.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {
        public void onStartPage(PdfWriter writer, Document document) {
            // Labels are centered on the box's corner x positions, so half of each label extends
            // past the box edge.
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Left"), rect.getLeft(),
                    rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("Top Right"), rect.getRight(), rect.getTop(), 0);

        }

        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Left"), rect.getLeft(),
                    rect.getBottom(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("Bottom Right"), rect.getRight(), rect.getBottom(), 0);
        }
    }

    /**
     * Page event that draws a phrase at a fixed spot near the top left of each page; setHeader
     * must be called first so there is a phrase to draw.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // Drawn on the under-content layer, behind the page content, at x 37 and y 806, near
            // the top of an A4 page.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }

    /**
     * Page event that redraws the same footer table at the end of every page.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 mean all rows; the table's top edge is at y 64, inside the 72-point
            // bottom margin, with its left edge on the 36-point margin.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }


    /**
     * A one-cell table whose black background and 2-point minimum height draw a horizontal rule
     * across its full width.
     */
    private PdfPTable pdfLine() {

        PdfPTable pdfLine = new PdfPTable(1);
        pdfLine.setWidthPercentage(100);
        PdfPCell line1 = new PdfPCell();
        line1.setBorder(Rectangle.NO_BORDER);
        line1.setHorizontalAlignment(Element.ALIGN_LEFT);
        line1.setBackgroundColor(WebColors.getRGBColor("#000000"));
        line1.setMinimumHeight(2f);
        pdfLine.addCell(line1);
        return pdfLine;
    }

    /**
     * Prime factorization by trial division, with factors in ascending order and repeated per
     * multiplicity: 12 gives [2, 2, 3]. Any number below 2 gives an empty list.
     */
    public static List<Integer> getFactors(int number) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 2; i <= number; i++) {
            // Dividing each factor out fully means a composite i can no longer divide number, so
            // only primes are added.
            while (number % i == 0) {
                list.add(i);
                number /= i;
            }
        }
        return list;
    }

    /**
     * Bold 10-point label cell without a border; the label counterpart of userHeaderValue.
     */
    private PdfPCell userHeaderName(String data) {
        PdfPCell userNameValue = new PdfPCell(new Phrase(data, catFont));
        userNameValue.setBorder(Rectangle.NO_BORDER);
        userNameValue.setHorizontalAlignment(Element.ALIGN_LEFT);
        userNameValue.setPaddingBottom(5);
        userNameValue.setPaddingLeft(5);
        return userNameValue;
    }

    /**
     * Centered bold 10-point section title with no border and extra bottom padding.
     */
    private PdfPCell boldHeading(String data) {
        PdfPCell checklist = new PdfPCell(new Phrase(data, catFontWhite));
        checklist.setBorder(Rectangle.NO_BORDER);
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setPaddingBottom(10f);
        checklist.setPaddingLeft(5);
        return checklist;
    }

    /**
     * Copies src to dest with a half-transparent text watermark centered on the first page only;
     * both the stamper and the reader are closed when it returns.
     */
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        Phrase p = new Phrase("My watermark (text)", FONT);
        PdfGState gs = new PdfGState();
        gs.setFillOpacity(0.5f);
        // The page size with rotation applied, so the center is correct for rotated pages too.
        Rectangle pagesize = reader.getPageSizeWithRotation(1);
        float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
        float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
        // Draws on the over-content layer, so the watermark sits on top of the page content.
        PdfContentByte under = stamper.getOverContent(1);
        // saveState and restoreState scope the 50% fill opacity to the watermark text only.
        under.saveState();
        under.setGState(gs);
        ColumnText.showTextAligned(under, Element.ALIGN_CENTER, p, x, y, 0);
        under.restoreState();
        // Closing the stamper writes the stamped PDF to dest; the reader is closed after it.
        stamper.close();
        reader.close();
    }

    /**
     * Left-aligned 12-point bold title, used for the custom field heading.
     */
    private PdfPCell boldHeading1(String data) {
        PdfPCell checklist = new PdfPCell(new Phrase(data, catFont2));
        checklist.setBorder(Rectangle.NO_BORDER);
        checklist.setHorizontalAlignment(Element.ALIGN_LEFT);
        checklist.setPaddingBottom(10f);
        checklist.setPaddingLeft(5);
        return checklist;
    }

    /**
     * Logo cell from a local image file, or the bundled logo if the file is missing.
     */
    private PdfPCell setLogoOffline(String logo_URL) {
        // Both branches return an empty cell instead of throwing when decoding or image creation
        // fails.
        PdfPCell pdfPCell = null;
        // A path that is not an existing file falls back to the bundled drawable.
        if (!new File(logo_URL).exists()) {
            try {
                Bitmap bmp = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encoded to PNG bytes because iText builds its Image from encoded bytes, not
                // from an Android Bitmap.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                Image image = Image.getInstance(bytes);
                // scaleToFit keeps the aspect ratio within an 80 by 80 point box.
                image.scaleToFit(80f, 80f);
                PdfPCell iv = new PdfPCell(image, false);
                iv.setBorder(Rectangle.NO_BORDER);
                iv.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pdfPCell = iv;
            } catch (Exception e) {
                Log.i("avd1", "" + e.getMessage());
                pdfPCell = new PdfPCell();
            }

        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of each dimension, a sixteenth of the
                // pixels, to save memory.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                // decodeFile returns null for an unreadable image, and the resulting
                // NullPointerException is caught below.
                Bitmap bitmap = BitmapFactory.decodeFile(logo_URL.trim(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                Image image = Image.getInstance(bytes);
                image.scaleToFit(80f, 80f);
                PdfPCell iv = new PdfPCell(image, false);
                iv.setBorder(Rectangle.NO_BORDER);
                iv.setHorizontalAlignment(Element.ALIGN_RIGHT);
                pdfPCell = iv;
            } catch (Exception e) {
                Log.i("refreshAdapter", "" + e.getMessage());
                // On failure, the logo column gets an empty default cell so the nested row still
                // has two cells.
                pdfPCell = new PdfPCell();
            }
        }
        return pdfPCell;
    }

    /**
     * Fetches the logo from a URL. On an IOException or a rejected image, an empty bordered cell is
     * returned instead of the image.
     */
    private PdfPCell setLogo(String logo_URL) {
        // An empty cell with default borders, returned when the image cannot be loaded.
        PdfPCell pdfPCell = new PdfPCell();
        Image image = null;
        try {
            try {
                // Downloads the image at construction time on the calling thread.
                image = Image.getInstance(new URL(logo_URL));
            } catch (BadElementException e) {
                e.printStackTrace();
                return pdfPCell;
            }
            // Fitted into a 100 by 100 point box with the aspect ratio kept, larger than the
            // offline logo.
            image.scaleToFit(100f, 100f);
            PdfPCell iv = new PdfPCell(image, false);
            iv.setBorder(Rectangle.NO_BORDER);
            iv.setHorizontalAlignment(Element.ALIGN_RIGHT);
            pdfPCell = iv;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pdfPCell;
    }

    /**
     * Column header cell: gray #D3D3D3 background, centered text, all four borders.
     */
    private PdfPCell checkListHeader(String data) {
        PdfPCell checklist = new PdfPCell(new Phrase(data, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        checklist.setHorizontalAlignment(Element.ALIGN_CENTER);
        checklist.setBackgroundColor(myColor);
        checklist.setPaddingBottom(5);
        checklist.setBorder(Rectangle.TOP | Rectangle.RIGHT | Rectangle.LEFT | Rectangle.BOTTOM);
        checklist.setPaddingLeft(5);
        return checklist;
    }

    /**
     * Bordered left-aligned cell for row values.
     */
    private PdfPCell inspectionItem(String data) {
        PdfPCell inspectionItem = new PdfPCell(new Phrase(data, subFont));
        inspectionItem.setHorizontalAlignment(Element.ALIGN_LEFT);
        inspectionItem.setPaddingBottom(5);
        inspectionItem.setBorder(Rectangle.TOP | Rectangle.RIGHT | Rectangle.LEFT | Rectangle.BOTTOM);
        inspectionItem.setPaddingLeft(5);
        return inspectionItem;
    }

    /**
     * Bordered centered cell, used for serial numbers and summary values.
     */
    private PdfPCell bluerow(String data) {
        PdfPCell rowa = new PdfPCell(new Phrase(data, subFont));
        rowa.setHorizontalAlignment(Element.ALIGN_CENTER);
        rowa.setPaddingBottom(5);
        rowa.setBorder(Rectangle.TOP | Rectangle.RIGHT | Rectangle.LEFT | Rectangle.BOTTOM);
        rowa.setPaddingLeft(5);
        return rowa;
    }

    /**
     * Borderless left-aligned normal-weight cell, used for header details and as blank filler
     * cells.
     */
    private PdfPCell userHeaderValue(String data) {
        PdfPCell userNameValue = new PdfPCell(new Phrase(data, subFont));
        userNameValue.setBorder(Rectangle.NO_BORDER);
        userNameValue.setHorizontalAlignment(Element.ALIGN_LEFT);
        userNameValue.setPaddingBottom(5);
        userNameValue.setPaddingLeft(5);
        return userNameValue;
    }

}
