/*
 * Builds a landscape weekly report with iText, then stores it and uploads it. The constructor
 * works out the file name and calls createPDF, and only if that succeeds does it call savePdf.
 * savePdf writes the row, queues the upload and calls openPDF for the result dialog. createPDF
 * owns the writer. createTable uses that writer to register the footer page event and builds the
 * fonts that every cell helper reads. It then lays out the title, the details, weekGrid and the
 * signatures, in that order. weekGrid merges the seven days' JSON answers into one item grid, then
 * adds the per-day table and the notes.
 */
package com.sylanex.hvi.daily_inspection;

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

import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.WatermarkPageEvent;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
 * The weekly daily-inspection report of one HVI_DailyInspection row: header, vehicle details,
 * a grid of every inspected item against the seven weekdays, each day's inspector, meter reading
 * and status, the notes, and the signatures. The week is read from the columns daily Step3
 * writes (see its header comment).
 * <p>
 * Like the other report classes, the constructor does all the work: it writes the PDF, saves the
 * row (mode "update" updates it, any other mode inserts it) with the file and its server address,
 * starts the upload, and shows the result dialog. It runs on a worker thread (FinalReportSubmit),
 * so the Context must be an Activity, which the dialog uses to post to the UI thread and to finish.
 */
public class DailyReportPDF {

    /**
     * Static, so each new instance overwrites it with its own directory path. The path is joined
     * straight onto the file name to form pdfFilePath.
     */
    private static String tempDir;
    /**
     * pdfName has no extension. The same value is used as the row's blob name, in the server
     * address and as the name field of the upload.
     */
    private String pdfFilePath = "", pdfName = "";
    private Context mContext;
    private HVI_DailyInspection item;
    private String mode;
    /**
     * signeBitmap is the submitter's signature. signeBitmap1 and signeBitmap2 belong to the two
     * optional signers and are drawn only when the matching flag is "1".
     */
    private Bitmap signeBitmap, signeBitmap1, signeBitmap2;
    private String signFlag1, signFlag2, fieldName1, fieldName2;
    /**
     * Set in createPDF. createTable needs it to register the footer event, so createTable must run
     * after the writer exists.
     */
    private PdfWriter writer;
    /**
     * These fonts stay null until createTable builds them from FreeSans. Every cell helper below
     * reads them, so no helper may be called before that point.
     */
    private Font catFont, catFont2, catFontHead, subFont, smallBold1, colorFont;
    private SharedValue shared;
    /**
     * Becomes true only when the document was opened, filled and closed without an exception. It
     * decides whether anything is saved or uploaded.
     */
    private boolean pdfCreated;

    /**
     * Weekday columns in report order, Monday first; the numbered columns of the row follow the
     * same order (1 Monday .. 7 Sunday).
     */
    private static final int[] WEEK = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Everything happens inside this constructor: file naming, PDF writing, saving, uploading and
     * the dialog. Creating an instance is the whole operation.
     */
    public DailyReportPDF(Context context, HVI_DailyInspection item, String mode, Bitmap signeBitmap,
                          String signFlag1, String signFlag2, Bitmap signeBitmap1, Bitmap signeBitmap2,
                          String fieldName1, String fieldName2) {
        this.mContext = context;
        this.item = item;
        this.mode = mode;
        this.signeBitmap = signeBitmap;
        this.signFlag1 = signFlag1;
        this.signFlag2 = signFlag2;
        this.signeBitmap1 = signeBitmap1;
        this.signeBitmap2 = signeBitmap2;
        this.fieldName1 = fieldName1;
        this.fieldName2 = fieldName2;
        shared = new SharedValue(context);

        MakeDirectory md = new MakeDirectory();
        tempDir = md.getDirectory(context, "InspectionPDF").toString();

        // The report number keeps only letters, digits, dots and commas, followed by "_" and the
        // time in seconds: "HVI-1006" at 1700000000 gives "HVI1006_1700000000".
        String pdfTime = Long.toString(System.currentTimeMillis() / 1000);
        pdfName = ("" + item.getReport_number()).replaceAll("[^.,a-zA-Z0-9]", "") + "_" + pdfTime;
        // For example, a directory "/x/InspectionPDF/" and the name "HVI1006_1700000000" give
        // "/x/InspectionPDF/HVI1006_1700000000.pdf".
        pdfFilePath = tempDir + pdfName + ".pdf";

        // If createPDF fails, the row is not saved, no upload starts and no dialog appears.
        createPDF();
        if (pdfCreated) {
            savePdf();
        }
    }

    /**
     * The label of a daily condition code: 1 OK, 2 Fail, 3 Fix, 4 N/A (the buttons of the daily
     * checklist row). Any other value is shown as it is.
     */
    static String conditionLabel(String code) {
        // A null code becomes an empty string, so cells and notes never show "null".
        if (code == null) {
            return "";
        }
        // The code is trimmed before matching, so " 2" gives "Fail". The default case returns the
        // original, untrimmed code.
        switch (code.trim()) {
            case "1":
                return "OK";
            case "2":
                return "Fail";
            case "3":
                return "Fix";
            case "4":
                return "N/A";
            default:
                return code;
        }
    }

    /**
     * Saves the row with the PDF's local path and its server address before the upload, marked not
     * uploaded; the upload's reply then marks it "1", a failure leaves "0" so the list offers the
     * upload again.
     */
    private void savePdf() {
        // The row's own email wins. The stored account email is used only when the row has none.
        String email = item.getUser_email() != null ? item.getUser_email() : shared.getValue("userEmail", "");
        final String folder = email.replaceAll("[@.]", "");
        // The server address is built from the same folder and name that the upload sends, so the
        // saved address points at the uploaded file.
        String blob_path = "https://reports.example/upload/daily/" + folder + "/" + pdfName + ".pdf";

        item.setFile_path(pdfFilePath);
        item.setBlob_name(pdfName);
        item.setBlob_path(blob_path);
        // The row starts as not uploaded and only the upload callbacks change it.
        item.setUploaded("0");
        final DailyDB dailyDB = new DailyDB(mContext);
        // A null mode is treated as an insert.
        if (mode != null && mode.equalsIgnoreCase("update")) {
            dailyDB.update(item);
        } else {
            // insert returns the new row id as a string.
            String id = dailyDB.insert(item);
            // insert answers "0" when nothing was saved.
            if (!id.equals("0")) {
                // The id is kept on the item so the later update calls in the callbacks change
                // this same row instead of a copy.
                item.setmId(id);
            }
        }

        // The upload runs asynchronously through Retrofit. The callbacks below may fire after the
        // dialog has already been shown or dismissed.
        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        // The file goes in the multipart part "pdf" under its own file name. The folder and the
        // name travel as plain form fields.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody e_mail = RequestBody.create(MultipartBody.FORM, folder);
        RequestBody name = RequestBody.create(MultipartBody.FORM, pdfName);
        Call<String> call = apiInterface.dailyPDFupload(body, e_mail, name);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply that arrives but is not successful counts the same as a failure and
                // leaves "0".
                item.setUploaded(response.isSuccessful() ? "1" : "0");
                // Each callback opens its own DailyDB to write the new upload flag.
                new DailyDB(mContext).update(item);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network error or any other failure marks the row not uploaded so the upload
                // can be tried again.
                item.setUploaded("0");
                new DailyDB(mContext).update(item);
            }
        });
        // The dialog does not wait for the upload.
        openPDF();
    }

    /**
     * The constructor runs off the UI thread, so the dialog is posted to the Activity's UI thread.
     * A Context that is not an Activity would fail at the cast.
     */
    private void openPDF() {
        final File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so the user must pick one of the two buttons.
                // Both buttons set RESULT_OK and finish the Activity.
                new MaterialAlertDialogBuilder(mContext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(R.string.reportsubmited)
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).setResult(Activity.RESULT_OK);
                                ((Activity) mContext).finish();
                                // The authority must match the app's FileProvider; the read
                                // grant lets the viewer open the content URI.
                                Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.hvi.provider", file);
                                // The viewer is started from the same Context after finish has
                                // been called. NEW_TASK is added to this intent.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // If no app can show a PDF, the exception is swallowed and the
                                // user is simply returned, with the Activity already finished.
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            // This button just returns: it sets the result and finishes without
                            // opening the file.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).setResult(Activity.RESULT_OK);
                                ((Activity) mContext).finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * A4 landscape, for the seven day columns. The 72 pt bottom margin leaves room for the footer
     * that FooterTable draws at y = 64.
     */
    private void createPDF() {
        // Any exception, including one thrown while building the content, is printed and leaves
        // pdfCreated false.
        try {
            // A4 is rotated to landscape. The margins are 36 pt on the left, right and top and 72
            // pt at the bottom.
            Document document = new Document(PageSize.A4.rotate(), 36, 36, 36, 72);
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            // The status value is read from the device's shared values.
            String status = shared.getValue("status", "New");
            // Every account status other than "Active", the default "New" included, gets the
            // watermark.
            if (!status.equalsIgnoreCase("Active")) {
                writer.setPageEvent(new WatermarkPageEvent(mContext));
            }
            document.open();
            // Closing in finally ends the document and its file even when building fails. The flag
            // below is still skipped in that case.
            try {
                createTable(document);
            } finally {
                document.close();
            }
            pdfCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTable(Document document) throws DocumentException, IOException {
        // Logo and footer defaults come from the "HVI" preferences file. The settings row then
        // overrides each footer text that is not null.
        SharedPreferences preferences = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String logo = preferences.getString("logo", "https://reports.example/upload/logo/logo.png");
        String logo_offline = preferences.getString("logo_offline", "");
        String footer_left = preferences.getString("leftFooter", mContext.getString(R.string.jrs_innovation));
        String footer_right = preferences.getString("rightFooter", mContext.getString(R.string.www_jrsinnovation_com));
        List<HVI_Settings> settings = new SettingDB(mContext).getSettings();
        // Only the first settings row is consulted.
        if (settings.size() > 0) {
            if (settings.get(0).getFooter_left() != null) {
                footer_left = settings.get(0).getFooter_left();
            }
            if (settings.get(0).getFooter_right() != null) {
                footer_right = settings.get(0).getFooter_right();
            }
        }

        // FreeSans with IDENTITY_H renders the non-Latin text of localized labels and user
        // entries.
        BaseFont baseFont = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
        // Sizes are 10 pt for labels and body text, 12 pt for section headings and 15 pt for the
        // title. colorFont is a template that colorCell copies.
        catFont = new Font(baseFont, 10, Font.BOLD);
        catFont2 = new Font(baseFont, 12, Font.BOLD);
        catFontHead = new Font(baseFont, 15, Font.BOLD);
        subFont = new Font(baseFont, 10, Font.NORMAL);
        colorFont = new Font(baseFont, 10, Font.BOLD);
        // Times Roman is used only for the footer's right-hand link text.
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

        // Footer drawn on every page by a page event. 770 pt is the landscape A4 width of 842 pt
        // minus the two 36 pt margins.
        PdfPTable footer = new PdfPTable(2);
        footer.setTotalWidth(770);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        PdfPCell line = new PdfPCell(pdfLine());
        line.setColspan(2);
        line.setBorder(Rectangle.NO_BORDER);
        footer.addCell(line);
        // The left footer cell is a fixed label followed directly by the footer text, with no
        // space added.
        footer.addCell(userHeaderValue(mContext.getString(R.string.report19) + footer_left));
        // The anchor's reference is its own text, so the right footer becomes a link to whatever
        // text was configured.
        Anchor anchor = new Anchor(footer_right, smallBold1);
        anchor.setReference(footer_right);
        PdfPCell footerRight = new PdfPCell(anchor);
        footerRight.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footerRight.setBorder(Rectangle.NO_BORDER);
        footer.addCell(footerRight);
        // The footer event is registered before any content is added, so the end of the first page
        // already draws it.
        writer.setPageEvent(new FooterTable(footer));

        // Title and logo
        String formName = new ChecklistDB1(mContext).getDefaultGroupName(item.getChecklist_id());
        if (formName == null || formName.isEmpty()) {
            formName = mContext.getString(R.string.reportTitle);
        }
        PdfPTable headerTable = new PdfPTable(2);
        headerTable.setWidthPercentage(100);
        // The title takes 70% of the width and the logo takes 30%.
        headerTable.setWidths(new float[]{7f, 3f});
        headerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        PdfPCell title = new PdfPCell(new Phrase(formName, catFontHead));
        title.setBorder(Rectangle.NO_BORDER);
        title.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerTable.addCell(title);
        headerTable.addCell(setLogo(logo, logo_offline));
        document.add(headerTable);

        // Report details on the left, vehicle details on the right
        PdfPTable detailsTable = new PdfPTable(2);
        detailsTable.setWidthPercentage(100);
        detailsTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable left = new PdfPTable(1);
        left.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        left.addCell(boldHeading(mContext.getString(R.string.report1)));
        // text() turns null fields into empty strings, so a missing value shows as a bare label.
        left.addCell(userHeaderValue(mContext.getString(R.string.report2) + " " + text(item.getReport_number())));
        left.addCell(userHeaderValue(mContext.getString(R.string.report4) + " " + text(item.getCreated_date())));
        left.addCell(userHeaderValue(mContext.getString(R.string.submited_by) + " " + text(item.getSupervisor())));

        PdfPTable right = new PdfPTable(1);
        right.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        right.addCell(boldHeading(mContext.getString(R.string.vehicle_details)));
        right.addCell(userHeaderValue(mContext.getString(R.string.vehicle_no) + " : " + text(item.getVehicle_number())));
        right.addCell(userHeaderValue(mContext.getString(R.string.vehicle_name) + " : " + text(item.getVehicleName())));
        right.addCell(userHeaderValue(mContext.getString(R.string.vin_no) + " : " + text(item.getVin_number())));

        // The custom fields shown are the ones switched on for daily reports, labelled as set up.
        List<HVI_CustomField> customFields = new CustomFieldDB(mContext).getCustomField();
        // Only the first custom-field row is read. Each of the five fields appears only when its
        // daily flag is "1".
        if (customFields.size() > 0) {
            HVI_CustomField field = customFields.get(0);
            addCustomField(right, field.getDaily_flag1(), field.getDaily_field1(), item.getCustom1());
            addCustomField(right, field.getDaily_flag2(), field.getDaily_field2(), item.getCustom2());
            addCustomField(right, field.getDaily_flag3(), field.getDaily_field3(), item.getCustom3());
            addCustomField(right, field.getDaily_flag4(), field.getDaily_field4(), item.getCustom4());
            addCustomField(right, field.getDaily_flag5(), field.getDaily_field5(), item.getCustom5());
        }
        detailsTable.addCell(left);
        detailsTable.addCell(right);
        document.add(detailsTable);
        document.add(Chunk.NEWLINE);
        document.add(pdfLine());
        document.add(Chunk.NEWLINE);

        // weekGrid adds the item grid, the day table and the notes between the details and the
        // signatures.
        weekGrid(document);

        // Signatures: the two optional signers, then the submitter's, which is always there.
        PdfPTable signTable = new PdfPTable(3);
        signTable.setWidthPercentage(100);
        signTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        signTable.setKeepTogether(true);
        if ("1".equals(signFlag1) && signeBitmap1 != null) {
            signTable.addCell(signColumn(signeBitmap1, fieldName1));
        } else {
            // An empty cell fills a missing signer's slot so the submitter always stays in the
            // third column.
            signTable.addCell("");
        }
        if ("1".equals(signFlag2) && signeBitmap2 != null) {
            signTable.addCell(signColumn(signeBitmap2, fieldName2));
        } else {
            signTable.addCell("");
        }
        // The submitter column is always added. signColumn still draws the line and name when the
        // bitmap is null.
        signTable.addCell(signColumn(signeBitmap, mContext.getString(R.string.submited_by) + " " + text(item.getSupervisor())));
        document.add(Chunk.NEWLINE);
        document.add(signTable);
    }

    private void addCustomField(PdfPTable table, String flag, String label, String value) {
        // Only the exact string "1" shows a field. Null or any other value hides it.
        if (flag != null && flag.equals("1")) {
            table.addCell(userHeaderValue(text(label) + " : " + text(value)));
        }
    }

    /**
     * The item grid (sections in the order first met, items under their section), the per-day
     * table and the notes. A day that was not inspected leaves its column empty.
     */
    private void weekGrid(Document document) throws DocumentException {
        // Each of these arrays is indexed 0 for Monday through 6 for Sunday, matching WEEK.
        String[] dayAnswers = {item.getMonday(), item.getTuesday(), item.getWednesday(),
                item.getThursday(), item.getFriday(), item.getSaturday(), item.getSunday()};
        String[] added = {item.getAdded1(), item.getAdded2(), item.getAdded3(), item.getAdded4(),
                item.getAdded5(), item.getAdded6(), item.getAdded7()};
        String[] status = {item.getStatus1(), item.getStatus2(), item.getStatus3(), item.getStatus4(),
                item.getStatus5(), item.getStatus6(), item.getStatus7()};
        String[] dayNotes = {item.getNote1(), item.getNote2(), item.getNote3(), item.getNote4(),
                item.getNote5(), item.getNote6(), item.getNote7()};
        // getShortWeekdays is indexed by the Calendar day constants and leaves index 0 empty.
        // WEEK[d] picks the right name, e.g. WEEK[0] = Calendar.MONDAY gives "Mon" in an English
        // locale.
        String[] weekdayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        String[] dayNames = new String[7];
        for (int d = 0; d < 7; d++) {
            dayNames[d] = weekdayNames[WEEK[d]];
        }

        // section -> (item id -> item text), and item id -> condition code per day
        LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();
        Map<String, String[]> conditions = new HashMap<>();
        // day, item, condition, note of every answer with a note
        List<String[]> notes = new ArrayList<>();
        // A day with no stored answers is skipped, so its column stays empty for every item.
        for (int d = 0; d < 7; d++) {
            if (dayAnswers[d] == null || dayAnswers[d].trim().isEmpty()) {
                continue;
            }
            try {
                // Each day holds a JSON array of answers with the keys id, checklist, subgroup,
                // condition and note.
                JSONArray array = new JSONArray(dayAnswers[d]);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject answer = array.getJSONObject(i);
                    // optString gives "" for a missing key, so an answer without a subgroup falls
                    // under a section titled "".
                    String id = answer.optString("id");
                    String checklist = answer.optString("checklist");
                    String section = answer.optString("subgroup");
                    String condition = answer.optString("condition");
                    String note = answer.optString("note");
                    if (!sections.containsKey(section)) {
                        sections.put(section, new LinkedHashMap<String, String>());
                    }
                    // An item keeps the section and text from the first day it appears. Later days
                    // only add their conditions.
                    if (!sections.get(section).containsKey(id)) {
                        sections.get(section).put(id, checklist);
                    }
                    if (!conditions.containsKey(id)) {
                        conditions.put(id, new String[7]);
                    }
                    // For example, item "7" answered 1 on Monday and 2 on Wednesday ends up as
                    // {"1", null, "2", null, null, null, null}.
                    conditions.get(id)[d] = condition;
                    // Only answers with a non-blank note go into the notes table. The note row
                    // takes the day name and the condition label.
                    if (!note.trim().isEmpty()) {
                        notes.add(new String[]{dayNames[d], checklist, conditionLabel(condition), note});
                    }
                }
            } catch (Exception e) {
                // A day that can't be read is left empty.
            }
        }

        // Nine columns: the running number, the item text, then one column per weekday.
        PdfPTable grid = new PdfPTable(9);
        grid.setWidthPercentage(100);
        // setSplitLate(false) lets a row break across pages instead of moving to the next page
        // whole. setHeaderRows(1) repeats the day header row on each page.
        grid.setSplitLate(false);
        grid.setHeaderRows(1);
        // The item column is five times as wide as a day column, and the number column is narrower
        // than a day column.
        grid.setWidths(new float[]{0.7f, 5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f});
        grid.addCell(checkListHeader(mContext.getString(R.string.sn)));
        grid.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        for (int d = 0; d < 7; d++) {
            grid.addCell(checkListHeader(dayNames[d]));
        }
        // Numbering runs on through all sections rather than restarting in each one.
        int number = 1;
        for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
            // Each section gets a full-width grey row above its items.
            PdfPCell sectionCell = new PdfPCell(new Phrase(section.getKey(), catFont));
            sectionCell.setColspan(9);
            sectionCell.setBackgroundColor(WebColors.getRGBColor("#EEEEEE"));
            sectionCell.setPaddingBottom(5);
            sectionCell.setPaddingLeft(5);
            grid.addCell(sectionCell);
            for (Map.Entry<String, String> checklistItem : section.getValue().entrySet()) {
                grid.addCell(bluerow("" + number));
                grid.addCell(inspectionItem(checklistItem.getValue()));
                String[] byDay = conditions.get(checklistItem.getKey());
                for (int d = 0; d < 7; d++) {
                    // A day with no condition for this item gets an empty cell.
                    grid.addCell(conditionCell(byDay == null ? null : byDay[d]));
                }
                number++;
            }
        }
        document.add(grid);
        document.add(Chunk.NEWLINE);

        // One column per day: date, inspector (shift), meter reading and the day's status.
        PdfPTable dayTable = new PdfPTable(8);
        dayTable.setWidthPercentage(100);
        dayTable.setKeepTogether(true);
        dayTable.setWidths(new float[]{2f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f});
        dayTable.addCell(checkListHeader(""));
        for (int d = 0; d < 7; d++) {
            dayTable.addCell(checkListHeader(dayNames[d]));
        }
        String[][] details = new String[7][];
        for (int d = 0; d < 7; d++) {
            // date ^ inspector ^ shift ^ meter reading
            details[d] = added[d] == null ? new String[0] : added[d].split("\\^", -1);
        }
        dayTable.addCell(userHeaderName(mContext.getString(R.string.date)));
        for (int d = 0; d < 7; d++) {
            dayTable.addCell(inspectionItem(part(details[d], 0)));
        }
        // The report5 label is reused with its colon removed.
        dayTable.addCell(userHeaderName(mContext.getString(R.string.report5).replace(":", "").trim()));
        for (int d = 0; d < 7; d++) {
            String shift = part(details[d], 2);
            // The shift is appended in brackets only when present: inspector "X" with shift
            // "Night" gives "X (Night)". Without a shift the result is just "X".
            dayTable.addCell(inspectionItem(part(details[d], 1) + (shift.isEmpty() ? "" : " (" + shift + ")")));
        }
        dayTable.addCell(userHeaderName(mContext.getString(R.string.meter_reading)));
        for (int d = 0; d < 7; d++) {
            dayTable.addCell(inspectionItem(part(details[d], 3)));
        }
        dayTable.addCell(userHeaderName(mContext.getString(R.string.status)));
        for (int d = 0; d < 7; d++) {
            // Status "2" prints the faulty label in red and "1" prints the good label in green.
            // Null or any other value gives an empty cell.
            if ("2".equals(status[d])) {
                dayTable.addCell(colorCell(mContext.getString(R.string.faulty), BaseColor.RED));
            } else if ("1".equals(status[d])) {
                dayTable.addCell(colorCell(mContext.getString(R.string.good), new BaseColor(11, 129, 0)));
            } else {
                dayTable.addCell(inspectionItem(""));
            }
        }
        document.add(dayTable);
        document.add(Chunk.NEWLINE);

        // Item notes, then each day's own note.
        for (int d = 0; d < 7; d++) {
            if (dayNotes[d] != null && !dayNotes[d].trim().isEmpty()) {
                notes.add(new String[]{dayNames[d], mContext.getString(R.string.additional_note), "", dayNotes[d]});
            }
        }
        // The remarks table is added only when at least one item note or day note exists.
        if (notes.size() > 0) {
            PdfPTable noteTable = new PdfPTable(4);
            noteTable.setWidthPercentage(100);
            noteTable.setSplitLate(false);
            // The note column is the widest of the four, followed by the item column.
            noteTable.setWidths(new float[]{1f, 4f, 1.2f, 5f});
            PdfPCell heading = new PdfPCell(new Phrase(mContext.getString(R.string.remarks), catFont2));
            heading.setColspan(4);
            heading.setBorder(Rectangle.NO_BORDER);
            heading.setPaddingBottom(5);
            noteTable.addCell(heading);
            noteTable.addCell(checkListHeader(mContext.getString(R.string.date)));
            noteTable.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
            noteTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
            noteTable.addCell(checkListHeader(mContext.getString(R.string.note)));
            for (String[] note : notes) {
                noteTable.addCell(inspectionItem(note[0]));
                noteTable.addCell(inspectionItem(note[1]));
                noteTable.addCell(inspectionItem(note[2]));
                noteTable.addCell(inspectionItem(note[3]));
            }
            document.add(noteTable);
        }
    }

    private String part(String[] values, int index) {
        // Returns "" for an index past the end or a null entry, so a short or missing detail
        // string yields empty cells.
        return index < values.length && values[index] != null ? values[index] : "";
    }

    private String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * OK green, Fail red, Fix orange, N/A grey; an empty cell when the item was not answered that
     * day.
     */
    private PdfPCell conditionCell(String code) {
        // An empty cell means the item was not answered that day.
        if (code == null || code.isEmpty()) {
            return inspectionItem("");
        }
        // The code is trimmed before matching. "4" and every unknown code fall to the default case
        // and are drawn grey.
        switch (code.trim()) {
            case "1":
                return colorCell(conditionLabel(code), new BaseColor(11, 129, 0));
            case "2":
                return colorCell(conditionLabel(code), BaseColor.RED);
            case "3":
                return colorCell(conditionLabel(code), BaseColor.ORANGE);
            default:
                return colorCell(conditionLabel(code), BaseColor.GRAY);
        }
    }

    /**
     * Each call builds its own font, so cells of different colours don't share one.
     */
    private PdfPCell colorCell(String value, BaseColor color) {
        // The copy keeps colorFont's family, size and style and changes only the colour.
        Font font = new Font(colorFont);
        font.setColor(color);
        PdfPCell cell = new PdfPCell(new Phrase(value, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        return cell;
    }

    private PdfPTable signColumn(Bitmap bitmap, String name) {
        // Stacks the signature image, a drawn line and the name in one column.
        PdfPTable column = new PdfPTable(1);
        column.setKeepTogether(true);
        column.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        try {
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is turned into PNG bytes because iText builds its Image from bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image img = Image.getInstance(stream.toByteArray());
                // scaleToFit keeps the aspect ratio within 200 by 100 pt.
                img.scaleToFit(200, 100);
                // The false argument keeps the image at its scaled size instead of stretching it
                // to the cell.
                PdfPCell cell = new PdfPCell(img, false);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingTop(5);
                cell.setPaddingBottom(5);
                column.addCell(cell);
            } else {
                column.addCell("");
            }
        } catch (Exception e) {
            column.addCell("");
        }
        PdfPCell lineCell = new PdfPCell(new Phrase("__________________", catFont));
        lineCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lineCell.setBorder(Rectangle.NO_BORDER);
        column.addCell(lineCell);
        PdfPCell nameCell = new PdfPCell(new Phrase(text(name), catFont));
        nameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        nameCell.setBorder(Rectangle.NO_BORDER);
        column.addCell(nameCell);
        return column;
    }

    /**
     * The logo from its address; without network, or if that fails, the saved logo file, and
     * last the bundled logo. Any failure gives an empty cell.
     */
    private PdfPCell setLogo(String image_url, String offline_path) {
        // The address is tried first. Any failure, including having no network, leaves img null so
        // the fallbacks run.
        Image img = null;
        try {
            img = Image.getInstance(new URL(image_url));
        } catch (Exception e) {
            img = null;
        }
        try {
            if (img == null) {
                Bitmap bmp = null;
                // The saved logo file is used only if its path exists. A file that cannot be
                // decoded also falls through to the bundled logo.
                if (offline_path != null && new File(offline_path).exists()) {
                    bmp = BitmapFactory.decodeFile(offline_path);
                }
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heavylogo);
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                img = Image.getInstance(stream.toByteArray());
            }
            // The logo is scaled to fit within 100 by 100 pt, keeping its aspect ratio.
            img.scaleToFit(100f, 100f);
            PdfPCell cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return cell;
        } catch (BadElementException | IOException | RuntimeException e) {
            PdfPCell cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            return cell;
        }
    }

    /**
     * A one-cell table, 2 pt high with a black fill, used as a horizontal rule.
     */
    private PdfPTable pdfLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100F);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        // The rule's thickness comes from the minimum height of an empty cell with a black
        // background.
        cell.setMinimumHeight(2F);
        table.addCell(cell);
        return table;
    }

    private PdfPCell boldHeading(String cellValue) {
        // Section headings, 12 pt bold, borderless, with extra bottom padding.
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, catFont2));
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    private PdfPCell userHeaderName(String cellValue) {
        // Unlike userHeaderValue, this cell keeps its border, so it works as a row label inside
        // the bordered day table.
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, catFont));
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    private PdfPCell userHeaderValue(String cellValue) {
        // Borderless body text, used in the details columns and the footer.
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    private PdfPCell checkListHeader(String cellValue) {
        // A grey, centred, bold header cell shared by the grid, the day table and the notes table.
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, catFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setBackgroundColor(WebColors.getRGBColor("#D3D3D3"));
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell inspectionItem(String cellValue) {
        // A bordered, left-aligned body cell used for most table content.
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell bluerow(String cellValue) {
        // A centred cell used for the running item number.
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, subFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * Draws the footer table with its top-left corner at (36, 64) at the end of every page.
     */
    public class FooterTable extends PdfPageEventHelper {
        /**
         * The same table is drawn on every page.
         */
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. The table's top edge sits at 64 pt, inside the 72 pt
            // bottom margin, and its left edge at 36 pt lines up with the left margin.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }
}
