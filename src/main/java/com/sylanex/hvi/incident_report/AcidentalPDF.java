/*
 * Builds an incident report as an A4 PDF from the step data held in the static Step1, Step2 and
 * Step3 lists, then stores, announces, uploads and offers to open it. The constructor runs
 * everything in a fixed order: it resolves the output directory into tempDir, createPDF writes the
 * file and sets the static pdfFilePath, and saveData reads that path to fill the database record,
 * the notification requests and the upload before openPDF shows the result dialog. createPDF hands
 * layout to createTable, which sets the shared fonts that all the cell helpers read and registers
 * the footer as a page event on the shared writer. The context must be an Activity, because
 * openPDF casts it to run on the UI thread and to finish the screen.
 */
package com.sylanex.hvi.incident_report;

import static com.sylanex.hvi.incident_report.create_acidental_report.Step1.step1Array;
import static com.sylanex.hvi.incident_report.create_acidental_report.Step1.step1CBArray;
import static com.sylanex.hvi.incident_report.create_acidental_report.Step2.step2Area;
import static com.sylanex.hvi.incident_report.create_acidental_report.Step2.step2ImgArray;
import static com.sylanex.hvi.incident_report.create_acidental_report.Step2.step2SPArray;
import static com.sylanex.hvi.incident_report.create_acidental_report.Step3.step3Array;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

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
import com.sylanex.hvi.database.AcidentalReportDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.WatermarkPageEvent;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;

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

public class AcidentalPDF {
    PdfPTable table;
    PdfWriter writer;
    /**
     * Directory the PDF is written into; set on every construction and read by createPDF, with the
     * file name appended straight to it.
     */
    public static String tempDir;
    Context mcontext;
    private static Font linkfont;
    private Font catFont, catFont2, subFont, catFontHead, smallBold, catFontWhite;
    /**
     * When 1, the header logo comes from a local file path in preferences; any other value fetches
     * the logo from its URL.
     */
    int offline;
    /**
     * Path of the last PDF written; set by createPDF and then read by saveData and openPDF, so it
     * must be assigned before either runs.
     */
    private static String pdfFilePath = "";

    /**
     * The steps run in order and synchronously: if createPDF throws, the constructor ends there
     * and nothing is saved, sent or shown.
     */
    public AcidentalPDF(Context context, int offline) {
        this.offline = offline;
        mcontext = context;
        tempDir = new MakeDirectory().getDirectory(context, "IncidentPDF").toString();

        createPDF();

        // save data
        saveData();
    }

    /**
     * Copies the step fields into a report record, sends notifications, stores the record as
     * uploaded, starts the upload and opens the dialog without waiting for the upload to finish.
     */
    private void saveData() {
        String email = mcontext.getSharedPreferences("HVI", Context.MODE_PRIVATE).getString("userEmail", null);
        HVI_Acidental data = new HVI_Acidental();
        data.setUser_email(email+"");
        // Step1 index 0 is the incident number, 1 the date, 2 the time, 3 the location, 5 the
        // vehicle name and 6 the vehicle number; appending "" turns a null entry into the text
        // "null" instead of failing.
        data.setIncident_number(step1Array.get(0)+"");
        data.setIncident_date(step1Array.get(1)+"");
        data.setIncident_time(step1Array.get(2)+"");
        data.setLocation(step1Array.get(3)+"");
        data.setVehicle_name(step1Array.get(5)+"");
        data.setVehicle_number(step1Array.get(6)+"");
        // Step3 index 3 holds the reporter's name, the same value printed above the signature line
        // in the PDF.
        data.setReportedby(step3Array.get(3)+"");
        data.setFile_path(pdfFilePath);

        // Seconds since the epoch, so two reports with the same number made in different seconds
        // get different remote names.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // Keeps only letters, digits, dots and commas from the incident number, then adds the
        // timestamp; for example "INC-12/3" becomes "INC123_" followed by the seconds count.
        String reportNumber = step1Array.get(0).toString().replaceAll(("[^.,a-zA-Z0-9]"), "") + "_" + timestamp;
        // Every "@" and "." is removed, so "x.y@z" becomes "xyz"; the same folder name is sent to
        // the server as the userMail field of the upload.
        String userEmail = email.replaceAll("[@.]", "");
        // Remote location the upload is expected to end up at; it is stored in the record and sent
        // in the notification mails before the upload has finished.
        String url = "https://reports-portal.example/upload/incident/" + userEmail + "/" + reportNumber + ".pdf";

        // sent incident report notification to the notification email
        NotificationDB db = new NotificationDB(mcontext);
        // Both lookups are keyed by the vehicle number at Step1 index 6.
        List<HVI_Notification> nlist = db.getIncidentNotificationEmail(step1Array.get(6)+"");
        List<HVI_Notification> nlist2 = db.getIncidentNotificationApp(step1Array.get(6)+"");

        // With no mail recipients for this vehicle, one mail goes to the saved notification
        // address, or to the user's own address when none is saved; app notifications are sent
        // only when the vehicle has mail recipients.
        if (nlist.size() == 0){
            sendMail(new SharedValue(mcontext).getValue("notification_email", email), url);
        } else {
            for (int i = 0; i < nlist.size(); i++){
                sendMail(nlist.get(i).getNotification_email(), url );
            }

            // app notification
            for (int i = 0; i < nlist2.size(); i++){
                sendAppNotification(nlist2.get(i).getTeam_id(), data);
            }
        }

        // The record is stored as uploaded before the upload starts; the callbacks below change it
        // to "0" only when the upload does not succeed.
        data.setBlob_path(url);
        data.setUploaded("1");

        // The returned id is captured by the callbacks so that they update this same row rather
        // than insert a new one.
        String id = new AcidentalReportDB(mcontext).insert(data);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);
        // The multipart part is named "pdf" and carries the file under its local name; the report
        // number travels separately and names the file on the server.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody userMail = RequestBody.create(MultipartBody.FORM, userEmail);
        RequestBody reportName = RequestBody.create(MultipartBody.FORM, reportNumber);

        Call<String> call = apiService.incidentPDFupload(filePart, userMail, reportName);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A completed call with a non-2xx status is treated the same as a network failure.
                if (!response.isSuccessful()) {
                    data.setmId(id);
                    data.setUploaded("0");

                    new AcidentalReportDB(mcontext).update(data);
                }
            }

            // A failed network call marks the stored record as not uploaded, so that it can be
            // found and sent again. An HTTP error response, handled in onResponse, does the same.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                data.setmId(id);
                data.setUploaded("0");

                new AcidentalReportDB(mcontext).update(data);
            }
        });

        // Runs right after the upload is queued, so the dialog can appear while the upload is
        // still in progress.
        openPDF();
    }

    /**
     * Posts one push-notification request for a team; the topic is the stripped user email joined
     * with the stripped team id, e.g. "xyz" and "t1" give "xyzt1".
     */
    private void sendAppNotification(String tid, HVI_Acidental data) {
        String email = data.getUser_email().replaceAll("[@.]", "");
        String assign = tid.replaceAll("[@.]", "");
        // Responses and errors are both ignored, so a failed notification is not retried beyond
        // the retry policy and is not reported.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://reports-portal.example/firebase/send_hvi_notification.php",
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
                // The fields left empty are not used by this report kind but are sent so that
                // every request has the same set of keys.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("topic", email+assign);
                MyData.put("area", "incident_report");
                MyData.put("master_email", data.getUser_email());
                MyData.put("assign", tid);
                MyData.put("report_number", data.getIncident_number());
                MyData.put("vehicle_number", data.getVehicle_number());
                MyData.put("wo_number", "");
                MyData.put("wo_status", "");
                MyData.put("title", "");
                MyData.put("message", "");

                return MyData;
            }
        };
        // Ten-second timeout with one retry and a backoff multiplier of 1.0, so a second attempt
        // also gets ten seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        // The app-wide Volley queue is used for all requests.
        VolleyService.queue(mcontext).add(stringRequest);
    }

    /**
     * Posts one alert mail request for the given recipient, carrying the report link; results are
     * ignored like the app notification.
     */
    private void sendMail(String email, String pdfurl) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://reports-portal.example/notification/incident_alert.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String j) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the Step1 values are
                // read at send time rather than when the request is created.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("email", email);
                MyData.put("report", step1Array.get(0)+"");
                MyData.put("vehicle", step1Array.get(6)+"");
                MyData.put("name", step1Array.get(5)+"");
                MyData.put("incident_date", step1Array.get(1)+"");
                MyData.put("pdf_url", pdfurl);
                return MyData;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleyService.queue(mcontext).add(stringRequest);
    }

    /**
     * Shows a non-cancelable success dialog on the UI thread; both buttons finish the Activity,
     * and the positive one also opens the PDF in an external viewer.
     */
    private void openPDF() {
        File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        ((Activity) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mcontext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mcontext.getString(R.string.incident_report_generated))
                        .setCancelable(false)
                        .setPositiveButton(mcontext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mcontext).finish();
                                // A content URI from the app's FileProvider authority is used
                                // instead of a file URI; the file must lie under a path that
                                // provider is set up to share.
                                Uri uri = FileProvider.getUriForFile(
                                        mcontext,
                                        "com.sylanex.hvi.provider",
                                        file);
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(uri, "application/pdf");
                                // NEW_TASK is needed because the viewer is started from a context
                                // whose Activity has just been told to finish.
                                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Grants the receiving viewer read access to the content URI for
                                // this intent only.
                                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mcontext.startActivity(pdfIntent);
                            }
                        })
                        .setNegativeButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                ((Activity) mcontext).finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Writes the report to a fresh file named from the current second, so a second report made
     * within the same second overwrites the first.
     */
    private void createPDF() {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        pdfFilePath = tempDir + "Incident_report_" + timestamp + ".pdf";

        FileOutputStream out = null;
        try {
            // Margins of 36 points on left, right and top, with 72 at the bottom so that body text
            // stops above the footer drawn at 64 points.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            out = new FileOutputStream(pdfFilePath);
            // Kept in a field because createTable later adds the footer event to this writer;
            // iText runs both that event and the watermark event when both are set.
            writer = PdfWriter.getInstance(document, out);

            // for watermark
            if (!new SharedValue(mcontext).getValue("status", "New").equalsIgnoreCase("Active")) {
                writer.setPageEvent(new WatermarkPageEvent(mcontext));
            }

            // The document must be open before content is added, and close writes the final
            // structure out to the stream.
            document.open();
            addContent(document);
            document.close();
        } catch (Exception e) {
            // A report that could not be written is neither saved nor sent; the caller shows the
            // failure.
            throw new RuntimeException(e);
        } finally {
            // The stream is closed even after a failure, so a partly written file is not left held
            // open.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Builds the whole report into one paragraph and adds it in a single call, letting iText split
     * the main table across pages.
     */
    private void addContent(Document document) throws DocumentException, IOException {
        Paragraph par = new Paragraph("", subFont);

        Paragraph paragraph = new Paragraph();
        createTable(paragraph);
        document.add(paragraph);
    }

    /**
     * Sets up fonts and lays out the report as one full-width, one-column main table whose rows
     * are nested tables, then sets the footer event; the cell helpers below read the fonts set
     * here, so this must run before them.
     */
    private void createTable(Paragraph paragraph) throws DocumentException, IOException {
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100);

        SharedPreferences pref = mcontext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String logoUrl = pref.getString("logo", "https://reports-portal.example/upload/logo/heavylogo.png");
        // The saved size is compared with the localized strings for small, medium and large; any
        // other value, including one saved under another language, falls back to the small sizes.
        String fontSize = pref.getString("fontSize", mcontext.getString(R.string.small));
        String leftFooter = pref.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String rightFooter = pref.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));

        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
        smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

        String ttf = "assets/FreeSans.ttf";
        // A TrueType font with Identity-H encoding, so text in scripts outside Latin-1 can be
        // shown.
        BaseFont sysFont = BaseFont.createFont(ttf, BaseFont.IDENTITY_H, false);

        if (fontSize.equals(mcontext.getString(R.string.small))){
            catFontWhite = new Font(sysFont, 10, Font.BOLD); // row heading
            catFont = new Font(sysFont, 10, Font.BOLD); // row heading
            catFont2 = new Font(sysFont, 12, Font.BOLD); // other heading
            catFontHead = new Font(sysFont, 18, Font.BOLD); // main heading
            subFont = new Font(sysFont, 10, Font.NORMAL); // rest of the texts
        } else if (fontSize.equals(mcontext.getString(R.string.medium))){
            catFontWhite = new Font(sysFont, 12, Font.BOLD); // row heading
            catFont = new Font(sysFont, 12, Font.BOLD); // row heading
            catFont2 = new Font(sysFont, 14, Font.BOLD); // other heading
            catFontHead = new Font(sysFont, 18, Font.BOLD); // main heading
            subFont = new Font(sysFont, 12, Font.NORMAL); // rest of the texts
        } else if (fontSize.equals(mcontext.getString(R.string.Large))){
            catFontWhite = new Font(sysFont, 14, Font.BOLD); // row heading
            catFont = new Font(sysFont, 14, Font.BOLD); // row heading
            catFont2 = new Font(sysFont, 16, Font.BOLD); // other heading
            catFontHead = new Font(sysFont, 20, Font.BOLD); // main heading
            subFont = new Font(sysFont, 14, Font.NORMAL); // rest of the texts
        } else {
            catFontWhite = new Font(sysFont, 10, Font.BOLD); // row heading
            catFont = new Font(sysFont, 10, Font.BOLD); // row heading
            catFont2 = new Font(sysFont, 12, Font.BOLD); // other heading
            catFontHead = new Font(sysFont, 18, Font.BOLD); // main heading
            subFont = new Font(sysFont, 10, Font.NORMAL); // rest of the texts
        }

        PdfPTable mainTable = new PdfPTable(1);
        mainTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        mainTable.setWidthPercentage(100);

        PdfPTable headingTable = new PdfPTable(2);
        headingTable.setWidthPercentage(100);
        headingTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Splits the heading row 65 to 35 between the title and the logo.
        headingTable.setWidths(new float[]{6.5f, 3.5f});

        // main heading table
        PdfPTable heading = new PdfPTable(1);
        heading.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        PdfPCell headingCell = new PdfPCell(new Phrase(mcontext.getString(R.string.incident_report), catFontHead));
        headingCell.setBorder(Rectangle.NO_BORDER);
        headingCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headingCell.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        heading.addCell(headingCell);
        headingTable.addCell(heading);

        // Either branch always adds a cell, since both logo helpers return an empty cell on
        // failure, which keeps the two-column heading row complete.
        if (offline == 1){
            String logoPath = pref.getString("logo_offline", "https://reports-portal.example/upload/logo/heavylogo.png");
            headingTable.addCell(setLogoOffline(logoPath));
        } else {
            headingTable.addCell(setLogo(logoUrl));
        }

        mainTable.addCell(headingTable);

        // A plain text cell holding a newline works as a blank spacer row.
        mainTable.addCell("\n");

        // vehicle + incident details in upper table
        PdfPTable contactDetails = new PdfPTable(2);
        // Equal halves: the header row here and the detail row below share the same 5:5 split, so
        // the headers sit over their columns.
        contactDetails.setWidths(new float[]{5, 5});

        // header
        contactDetails.addCell(topHeader(mcontext.getString(R.string.vehicle_details)));
        contactDetails.addCell(topHeader(mcontext.getString(R.string.incident_details)));

        PdfPTable vehicle_incident_Details = new PdfPTable(2);
        vehicle_incident_Details.setWidths(new float[]{5, 5});

        // vehicle details
        PdfPTable vehicle_Details = new PdfPTable(2);
        // Label column 40% and value column 60%; each row below is a label cell and its value.
        vehicle_Details.setWidths(new float[]{4, 6});
        vehicle_Details.setHorizontalAlignment(Element.ALIGN_LEFT);
        vehicle_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.vehicle_category)));
        // Step1 index 4 is the vehicle category, 7 the VIN and 8 the operator.
        vehicle_Details.addCell(userHeaderValue("" + step1Array.get(4)));

        vehicle_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.vehicle_name)));
        vehicle_Details.addCell(userHeaderValue("" + step1Array.get(5)));

        vehicle_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.vehicle_no)));
        vehicle_Details.addCell(userHeaderValue("" + step1Array.get(6)));

        vehicle_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.vin_no)));
        vehicle_Details.addCell(userHeaderValue("" + step1Array.get(7)));

        vehicle_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.operator)));
        vehicle_Details.addCell(userHeaderValue("" + step1Array.get(8)));

        // incident details
        PdfPTable incident_Details = new PdfPTable(2);
        incident_Details.setWidths(new float[]{4, 6});
        incident_Details.setHorizontalAlignment(Element.ALIGN_LEFT);
        incident_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.incident_number)));
        incident_Details.addCell(userHeaderValue("" + step1Array.get(0)));

        incident_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.incident_date)));
        incident_Details.addCell(userHeaderValue("" + step1Array.get(1)));

        incident_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.incident_time)));
        incident_Details.addCell(userHeaderValue("" + step1Array.get(2)));

        incident_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.location)));
        incident_Details.addCell(userHeaderValue("" + step1Array.get(3)));

        incident_Details.addCell(userHeaderValue("" + mcontext.getString(R.string.incident_area)));
        // The incident area comes from Step2 as a single value rather than from the Step1 list.
        incident_Details.addCell(userHeaderValue("" + step2Area));

        // Wrapping each half in a borderless cell leaves only the inner tables' boxes visible.
        vehicle_incident_Details.addCell(noBorder(vehicle_Details));
        vehicle_incident_Details.addCell(noBorder(incident_Details));

        mainTable.addCell(contactDetails);
        mainTable.addCell(vehicle_incident_Details);

        // blank spacer row
        mainTable.addCell("\n");

        // type of incident title
        PdfPTable typeOfIncidentTitle = new PdfPTable(1);
        typeOfIncidentTitle.addCell(boldHeading(mcontext.getString(R.string.type_of_incident)));

        // type of label and value table
        PdfPTable typeOfIncidentRowTable = new PdfPTable(5);

        String[] incidentTypes = mcontext.getResources().getStringArray(R.array.incident_type);

        // Each incident type is checked when its index is in step1CBArray; contains(a) boxes a as
        // an Integer, so the list must hold Integer indices to match.
        for (int a=0; a <19; a++){
            if (step1CBArray.contains(a)){
                typeOfIncidentRowTable.addCell(noBorder(checkTable(incidentTypes[a])));
            } else {
                typeOfIncidentRowTable.addCell(noBorder(unCheckTable(incidentTypes[a])));
            }
        }
        // 19 checkboxes over 5 columns leave the fourth row one cell short, and blank cells pad it
        // out.
        typeOfIncidentRowTable.addCell(onlyText(""));
        typeOfIncidentRowTable.addCell(onlyText(""));

        // severity rating title
        PdfPTable SeverityRatingTitle = new PdfPTable(1);
        SeverityRatingTitle.addCell(boldHeading(mcontext.getString(R.string.incident_severity_rating)));

        // severity rating label and value table
        String[] serverityRatingArray = mcontext.getResources().getStringArray(R.array.Severity_Rating);
        // Eight options in four columns give two full rows.
        PdfPTable severityRatingRowTable = new PdfPTable(4);
        for (int i = 0; i < 8; i++){
            // Selections are keyed by group prefix plus index, so option 3 of this group is
            // checked when step2SPArray holds "sp13".
            if (step2SPArray.contains("sp1" + i)){
                severityRatingRowTable.addCell(noBorder(checkTable(serverityRatingArray[i])));
            } else {
                severityRatingRowTable.addCell(noBorder(unCheckTable(serverityRatingArray[i])));
            }
        }

        // weather condition title
        PdfPTable weatherConditionTitle = new PdfPTable(1);
        weatherConditionTitle.addCell(boldHeading(mcontext.getString(R.string.weather_condition)));

        // weather condition label and value table
        String[] weatherConditionArray = mcontext.getResources().getStringArray(R.array.Weather_Condition);
        PdfPTable weatherConditionRowTable = new PdfPTable(6);
        // The weather group uses the "sp2" prefix, and its six options fill exactly one row of six
        // columns.
        for (int i = 0; i < 6; i++){
            if (step2SPArray.contains("sp2" + i)){
                weatherConditionRowTable.addCell(noBorder(checkTable(weatherConditionArray[i])));
            } else {
                weatherConditionRowTable.addCell(noBorder(unCheckTable(weatherConditionArray[i])));
            }
        }

        // vehicle activity title
        PdfPTable vehicleActivityTitle = new PdfPTable(1);
        vehicleActivityTitle.addCell(boldHeading(mcontext.getString(R.string.vessel_activity_at_the_time_of_incident)));

        // vehicle activity label and value table
        String[] vehicleActivityArray = mcontext.getResources().getStringArray(R.array.vehicle_activity);
        PdfPTable vehicleActivityTable = new PdfPTable(6);
        // Vehicle activity uses the "sp3" prefix and loops over the whole resource array rather
        // than a fixed count.
        for (int i = 0; i < vehicleActivityArray.length; i++){
            if (step2SPArray.contains("sp3" + i)){
                vehicleActivityTable.addCell(noBorder(checkTable(vehicleActivityArray[i])));
            } else {
                vehicleActivityTable.addCell(noBorder(unCheckTable(vehicleActivityArray[i])));
            }
        }

        // what happen labels and value
        PdfPTable whatHappenTextTitle = new PdfPTable(1);
        whatHappenTextTitle.addCell(boldHeading(mcontext.getString(R.string.what_happened_how_the_incident_occured)));
        // The free-text answers come from Step3 indexes 0, 1 and 2, each in a boxed cell at least
        // 125 points tall.
        whatHappenTextTitle.addCell(noteCell("" + step3Array.get(0)));

        // what was the causes labels and value
        PdfPTable causesTextTitle = new PdfPTable(1);
        causesTextTitle.addCell(boldHeading(mcontext.getString(R.string.what_were_the_causes)));
        causesTextTitle.addCell(noteCell("" + step3Array.get(1)));

        // additional comments labels and value
        PdfPTable additionalCommentsTitle = new PdfPTable(1);
        additionalCommentsTitle.addCell(boldHeading(mcontext.getString(R.string.additional_comment)));
        additionalCommentsTitle.addCell(noteCell("" + step3Array.get(2)));

        // images
        PdfPTable imageTable = new PdfPTable(2);
        imageTable.addCell(boldHeading(mcontext.getString(R.string.incident_images)));
        imageTable.addCell(boldHeading(""));

        int count = step2ImgArray.size();

        // An even count fills whole rows; in the other branch one blank cell completes the last
        // row, e.g. three images plus one blank make two rows.
        if (count == 2 || count == 4 || count == 6){
            for (int i = 0; i < count; i++){
                imageTable.addCell(imgTable(step2ImgArray.get(i) + "", mcontext.getString(R.string.image) + " " + (i+1)));
            }
        } else {
            for (int i = 0; i < count; i++){
                imageTable.addCell(imgTable(step2ImgArray.get(i) + "", mcontext.getString(R.string.image) + " " + (i+1)));
            }

            imageTable.addCell(onlyText(""));
        }

        mainTable.addCell(typeOfIncidentTitle);
        mainTable.addCell(typeOfIncidentRowTable);
        mainTable.addCell(SeverityRatingTitle);
        mainTable.addCell(severityRatingRowTable);
        mainTable.addCell(weatherConditionTitle);
        mainTable.addCell(weatherConditionRowTable);
        mainTable.addCell(vehicleActivityTitle);
        mainTable.addCell(vehicleActivityTable);
        mainTable.addCell(whatHappenTextTitle);
        mainTable.addCell(causesTextTitle);
        mainTable.addCell(additionalCommentsTitle);
        mainTable.addCell(imageTable);

        // Three columns with two empty cells first, so the signature block sits in the right-hand
        // third.
        PdfPTable reportedBy = new PdfPTable(3);
        reportedBy.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        reportedBy.setHorizontalAlignment(Element.ALIGN_RIGHT);

        reportedBy.addCell("");
        reportedBy.addCell("");

        PdfPTable signCell = new PdfPTable(1);
        signCell.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Keeps the name, the line and the label on the same page.
        signCell.setKeepTogether(true);
        signCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signCell.addCell(boldHeading2(step3Array.get(3).toString()));
        signCell.addCell(boldHeading2("__________________"));
        signCell.addCell(boldHeading2(mcontext.getString(R.string.reported_by)));
        reportedBy.addCell(signCell);
        mainTable.addCell(reportedBy);

        PdfPTable footer = new PdfPTable(2);
        // 523 points is the A4 width of 595 less the 36-point left and right margins, the width
        // the footer needs because it is drawn directly rather than through the layout.
        footer.setTotalWidth(523);
        footer.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // add link to the pdf footer
        Anchor anchor = new Anchor(rightFooter, smallBold);
        // The right footer text is also used as its own link target.
        anchor.setReference(rightFooter);
        // The black rule spans both footer columns above the two footer texts.
        PdfPCell line = new PdfPCell(pdfLine());
        line.setColspan(2);
        footer.addCell(line);
        footer.addCell(onlyText(mcontext.getString(R.string.report19) + leftFooter));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell f2 = new PdfPCell(anchor);
        f2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        f2.setBorder(Rectangle.NO_BORDER);
        footer.addCell(f2);
        FooterTable event = new FooterTable(footer);

        // Added after the watermark event in createPDF; both run at the end of every page.
        writer.setPageEvent(event);
        paragraph.add(mainTable);
    }

    /*For an image and its value label and image key*/
    private PdfPTable imgTable(String imageUrl, String text) throws IOException, BadElementException {
        PdfPTable imageTable = new PdfPTable(1);
        imageTable.getDefaultCell().setBorder(Rectangle.BOX);
        imageTable.setHorizontalAlignment(Element.ALIGN_CENTER);

        imageTable.addCell(boldHeading1(text));

        PdfPCell icell = new PdfPCell(img(imageUrl));
        icell.setPaddingTop(10);
        icell.setPaddingRight(20);
        imageTable.addCell(icell);

        return imageTable;
    }

    /*For checked label with checked box icon*/
    private PdfPTable checkTable(String typeText) throws IOException, DocumentException {
        Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(),R.drawable.checkboxchecked);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The drawable is re-encoded as PNG bytes because iText builds its Image from encoded
        // image data, not from an Android Bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image myImg = Image.getInstance(stream.toByteArray());
        myImg.scaleToFit(20, 20);
        // With fit set to false the image keeps its scaled size instead of being stretched to the
        // cell.
        PdfPCell checkBoxCell = new PdfPCell(myImg, false);
        checkBoxCell.setBorder(Rectangle.NO_BORDER);
        checkBoxCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPTable checkBoxTable = new PdfPTable(2);
        checkBoxTable.setWidths(new float[]{2f, 8f});
        checkBoxTable.addCell(checkBoxCell);
        checkBoxTable.addCell(onlyText(typeText));
        return checkBoxTable;
    }

    /*For unchecked label with empty box icon*/
    private PdfPTable unCheckTable(String typeText) throws IOException, DocumentException {
        Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(),R.drawable.checkbox);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image myImg = Image.getInstance(stream.toByteArray());
        myImg.scaleToFit(20, 20);
        PdfPCell checkBoxCell = new PdfPCell(myImg, false);
        checkBoxCell.setBorder(Rectangle.NO_BORDER);
        checkBoxCell.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPTable checkBoxTable = new PdfPTable(2);
        checkBoxTable.setWidths(new float[]{2f, 8f});
        checkBoxTable.addCell(checkBoxCell);
        checkBoxTable.addCell(onlyText(typeText));
        return checkBoxTable;
    }

    /*For image cell*/
    private PdfPCell img(String url) throws BadElementException, IOException {
        Bitmap myImg = RotateBitmapImage(Uri.parse(url.trim()));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        myImg.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image myImg2 = Image.getInstance(stream.toByteArray());
        myImg2.scaleToFit(150, 200);
        PdfPCell cell = new PdfPCell(myImg2, false);
        cell.setBorder(Rectangle.BOX);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /*Methode for image rotation*/
    private Bitmap RotateBitmapImage(Uri imgUrl) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to trigger it
        Uri fileUri = imgUrl; // File Uri
        mediaScanIntent.setData(fileUri);
        // Asks the media scanner to index the file at this URI.
        mcontext.sendBroadcast(mediaScanIntent);

        String img = imgUrl.getPath();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img, options);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        BitmapFactory.decodeFile(img, opt);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(img);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A file without a readable EXIF orientation is treated as upright, giving angle 0.
        int orientation = 1;
        String orientationTag = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        if (orientationTag != null) {
            orientation = Integer.parseInt(orientationTag);
        }

        int angle = 0;
        // Only the three pure rotations are handled; mirrored and other orientations fall through
        // with angle 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }

        Uri imageUri = Uri.parse(img);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // A sample size of 4 quarters each dimension, e.g. a 4000 by 3000 photo decodes as 1000 by
        // 750, cutting memory use by about sixteen times.
        options2.inSampleSize = 4;
        options2.inPreferredConfig = Bitmap.Config.ALPHA_8;
        return rotateImage(BitmapFactory.decodeFile(imageUri.getPath(), options2), angle);
    }

    /*for pdf separator line*/
    private PdfPTable pdfLine() {
        PdfPTable pdfLine = new PdfPTable(1);
        pdfLine.setWidthPercentage(100);
        PdfPCell lineCell = new PdfPCell();
        lineCell.setBorder(Rectangle.NO_BORDER);
        lineCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lineCell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        lineCell.setMinimumHeight(2);
        pdfLine.addCell(lineCell);

        return pdfLine;
    }

    /**
     * Returns the prime factors with repeats by dividing out each divisor while it divides evenly;
     * 12 gives [2, 2, 3], and any number below 2 gives an empty list.
     */
    public static List<Integer> getFactors(int number) {
        List<Integer> list = new ArrayList<>();
        for (int i = 2; i <= number; i++) {
            // Once every 2 is removed no even i can divide, so only primes are ever added.
            while (number % i == 0) {
                list.add(i);
                number = number / i;
            }
        }
        return list;
    }

    /*For bold title label*/
    private PdfPCell userHeaderName(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, catFont));
        phoneLabel.setBorder(Rectangle.NO_BORDER);
        phoneLabel.setHorizontalAlignment(Element.ALIGN_LEFT);
        phoneLabel.setPaddingBottom(5);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*Methode for border*/
    private PdfPCell noBorder(PdfPTable noBorder) {
        PdfPCell cBorder = new PdfPCell(noBorder);
        cBorder.setBorder(Rectangle.NO_BORDER);
        cBorder.setHorizontalAlignment(Element.ALIGN_LEFT);

        return cBorder;
    }

    /** Method for bold title label alignment and color */
    private PdfPCell boldHeading(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, catFontWhite));
        phoneLabel.setBorder(Rectangle.NO_BORDER);
        BaseColor grayColor = WebColors.getRGBColor("#D3D3D3");
        phoneLabel.setHorizontalAlignment(Element.ALIGN_LEFT);
        phoneLabel.setBackgroundColor(grayColor);
        phoneLabel.setPaddingBottom(10);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*Stamps a text watermark on the first page*/
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        Phrase phrase = new Phrase("My watermark (text)", FONT);
        PdfGState gs1 = new PdfGState();
        gs1.setFillOpacity(0.5f);
        Rectangle pagesize = reader.getPageSizeWithRotation(1);
        float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
        float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
        PdfContentByte over = stamper.getOverContent(1);
        // Saving and restoring the graphics state keeps the 50% opacity to this text only.
        over.saveState();
        over.setGState(gs1);
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, phrase, x, y, 0);
        over.restoreState();
        // Closing the stamper is what writes dest; the reader is closed after it.
        stamper.close();
        reader.close();
    }

    /*For bold title label except main title like vehicle details beneath*/
    private PdfPCell boldHeading1(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, catFont2));
        phoneLabel.setBorder(Rectangle.NO_BORDER);
        phoneLabel.setHorizontalAlignment(Element.ALIGN_LEFT);
        phoneLabel.setPaddingBottom(10);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*For table main title top header*/
    private PdfPCell topHeader(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, catFont));
        BaseColor grayColor = WebColors.getRGBColor("#D3D3D3");
        phoneLabel.setHorizontalAlignment(Element.ALIGN_CENTER);
        phoneLabel.setBackgroundColor(grayColor);

        phoneLabel.setBorder(Rectangle.BOX);
        return phoneLabel;
    }

    /*For bordered multi-line note field*/
    private PdfPCell noteCell(String text) {
        PdfPCell noteCell = new PdfPCell(new Phrase(text, subFont));
        noteCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        noteCell.setMinimumHeight(125);
        noteCell.setPaddingBottom(5);
        noteCell.setBorder(Rectangle.BOX);
        noteCell.setPaddingLeft(5);
        return noteCell;
    }

    /*For bold title label alignment and size*/
    private PdfPCell boldHeading2(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, catFont));
        phoneLabel.setBorder(Rectangle.NO_BORDER);
        phoneLabel.setHorizontalAlignment(Element.ALIGN_CENTER);
        phoneLabel.setPaddingBottom(5);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*For pdf header logo*/
    private PdfPCell setLogo(String logo) {
        PdfPCell logoImg;
        try {
            Image myImg = Image.getInstance(new URL(logo));
            myImg.scaleToFit(80, 80);
            logoImg = new PdfPCell(myImg, false);
            logoImg.setBorder(Rectangle.NO_BORDER);
            logoImg.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return logoImg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PdfPCell();
    }

    /**
     * Uses the saved logo file when it exists, decoded at a quarter of the size in each dimension;
     * otherwise uses the bundled logo drawable. Any failure gives an empty cell.
     */
    private PdfPCell setLogoOffline(String logo) {
        File file = new File(logo);
        PdfPCell logoImg;

        if (!file.exists()){
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(),R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encoding as JPEG drops any transparency, so transparent areas of the logo do not
                // stay transparent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.scaleToFit(80, 80);
                logoImg = new PdfPCell(myImg, false);
                logoImg.setBorder(Rectangle.NO_BORDER);
                logoImg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return logoImg;
            } catch (Exception e) {
                return new PdfPCell();
            }
        } else {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap bitmap = BitmapFactory.decodeFile(logo.trim(), options);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.scaleToFit(80, 80);
                logoImg = new PdfPCell(myImg, false);
                logoImg.setBorder(Rectangle.NO_BORDER);
                logoImg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return logoImg;
            } catch (Exception e) {
                return new PdfPCell();
            }
        }
    }

    /*for pdf body table main label*/
    private PdfPCell inspectionItem(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, subFont));
        phoneLabel.setHorizontalAlignment(Element.ALIGN_LEFT);
        phoneLabel.setPaddingBottom(5);
        phoneLabel.setBorder(Rectangle.BOX);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*for pdf body table main label and value*/
    private PdfPCell bluerow(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, subFont));
        phoneLabel.setHorizontalAlignment(Element.ALIGN_CENTER);
        phoneLabel.setPaddingBottom(5);
        phoneLabel.setBorder(Rectangle.BOX);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*For pdf body table label and value*/
    private PdfPCell userHeaderValue(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, subFont));
        phoneLabel.setBorder(Rectangle.BOX);
        phoneLabel.setHorizontalAlignment(Element.ALIGN_LEFT);
        phoneLabel.setPaddingBottom(5);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /*For plain text without border*/
    private PdfPCell onlyText(String text) {
        PdfPCell phoneLabel = new PdfPCell(new Phrase(text, subFont));
        phoneLabel.setBorder(Rectangle.NO_BORDER);
        phoneLabel.setHorizontalAlignment(Element.ALIGN_LEFT);
        phoneLabel.setPaddingBottom(5);
        phoneLabel.setPaddingLeft(5);
        return phoneLabel;
    }

    /**
     * Rotates the whole bitmap about its origin with filtering on; a 90 or 270 degree turn swaps
     * width and height, e.g. 1000 by 750 becomes 750 by 1000.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
        return bmp;
    }

    /*For pdf header and header text methode*/
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Drawn under the page content at x 37, y 806, near the top of an 842-point A4 page.
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_LEFT,
                    header,
                    37, 806, 0);
        }
    }

    /*For pdf footer and header methode also*/
    public class HeaderFooterPageEvent extends PdfPageEventHelper {
        public void onStartPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Left"),
                    rect.getLeft(), rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Right"),
                    rect.getRight(), rect.getTop(), 0);
        }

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

    /*On pdf footer methode page on creation methode*/
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // Writes all rows with their top-left corner at x 36, y 64, inside the 72-point bottom
            // margin; the table needs its total width set beforehand, as createTable does.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }
}
