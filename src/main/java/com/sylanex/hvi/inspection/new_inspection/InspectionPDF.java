/*
 * Builds a PDF report for one finished vehicle inspection from the draft rows stored under
 * Step1.INSPECTION_ID, then records it, announces it and clears the draft. The constructor drives
 * the whole flow. createPDF lays out the document through createTable and chekListTableBox, which
 * assemble it from small cell-building helpers. saveData turns faulty checklist items into task
 * rows, saves a dashboard row, may send e-mail and app notifications, uploads the file with
 * Retrofit and shows the result dialog through openPDF. deleteData then removes the signature
 * files and the draft rows. The fonts, the writer, typeCount, mList and draftList are instance
 * state shared by these steps, and draftList.get(0) is read throughout, so the draft must hold at
 * least one header row.
 */
package com.sylanex.hvi.inspection.new_inspection;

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
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftModel;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.WatermarkPageEvent;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InspectionPDF {
    /**
     * Folder for generated reports, reassigned by every constructor call because it is static. The
     * PDF path is this string followed directly by the file name, so the file lands inside the
     * folder only when the string ends with a separator.
     */
    public static String tempDir;
    private Context mContext;
    private String pdfFilePath = "";
    /**
     * Set in createPDF before createTable runs. createTable registers the footer event on it, so
     * the layout code cannot be called on its own before createPDF.
     */
    private PdfWriter writer;
    /**
     * The static fonts are shared by every instance of the class. They are assigned only in
     * createTable from the chosen header size, so each cell helper that reads them must run after
     * createTable has set them for the current report.
     */
    private static Font catFont;
    private static Font catFont2;
    private static Font subFont;
    private Font subFontWhite;
    private static Font smallBold1;
    private Font linkfont;
    /**
     * One mutable font shared by the red, green and orange text helpers; each of them sets its
     * colour just before building its phrase.
     */
    private Font colorFont;
    private static Font catFontHead;

    /**
     * Running serial number printed in the first column of every checklist row. It starts at 1 and
     * is never reset, so numbering continues across all subgroups and all type tables of one
     * report.
     */
    int typeCount = 1;
    SharedValue shared;
    String userEmail;
    /**
     * signeBitmap is the inspector's signature and is drawn in every report. signeBitmap1 and
     * signeBitmap2 are drawn only when signFlag1 or signFlag2 equals "1".
     */
    private Bitmap signeBitmap, signeBitmap1, signeBitmap2;
    private String condition, safe_to_use, note, inspName, deployedValue;
    private String nameValue1, nameValue2, status, priority;
    private String signFlag1, signFlag2;
    /**
     * An offline value of 1 makes the header use the locally stored offline logo; a value of 2 is
     * the only one that lets saveData send mail and app notifications. Any other value uses the
     * online logo and sends nothing.
     */
    private int offline;
    /**
     * Becomes true only after createPDF has closed the document without an exception; the
     * constructor stops early while it is false.
     */
    private boolean pdfCreated;

    /**
     * Checklist answers for the inspection, read once in the constructor; later steps use this
     * list and do not query the database again.
     */
    private ArrayList<InspectionChkModel> mList;
    /**
     * Draft header rows for the inspection. Only the first element is read, for vehicle, location,
     * inspector and custom field values.
     */
    private ArrayList<DraftModel> draftList;

    /**
     * Takes the closing answers of the inspection and runs the report flow at once, so creating
     * the object is the action. status and safe_to_use are compared with localized resource
     * strings, so they must carry the exact text the screen offers. signFlag1 and signFlag2 have
     * equals called on them during layout and therefore cannot be null. A signature bitmap whose
     * flag is "1" is compressed and must therefore not be null; the inspector's bitmap is
     * compressed in every report.
     */
    public InspectionPDF(
            Context mContext, Bitmap signeBitmap, String condition, String safe_to_use, String note, String status,
            String priority, String deployedValue, String signFlag1, String signFlag2, String nameValue1, String nameValue2,
            Bitmap signeBitmap1, Bitmap signeBitmap2, String inspName, int offline) {

        this.signeBitmap = signeBitmap;
        this.condition = condition;
        this.note = note;
        this.safe_to_use = safe_to_use;
        this.status = status;
        this.priority = priority;
        this.deployedValue = deployedValue;
        this.signFlag1 = signFlag1;
        this.signFlag2 = signFlag2;
        this.offline = offline;

        this.nameValue1 = nameValue1;
        this.nameValue2 = nameValue2;
        this.signeBitmap1 = signeBitmap1;
        this.signeBitmap2 = signeBitmap2;
        this.inspName = inspName;

        shared = new SharedValue(mContext);
        // Stays null when nothing was stored under "userEmail". saveData and the notification
        // senders call replaceAll on it, so those steps need a stored value.
        userEmail = shared.getValue("userEmail", null);
        this.mContext = mContext;
        // The folder path must be known before pdfFilePath is built a few statements below.
        tempDir = new MakeDirectory().getDirectory(mContext, "InspectionPDF").toString();

        // Both reads use Step1.INSPECTION_ID, which must already be set by the earlier inspection
        // step. An empty draftList makes createTable throw on get(0), which createPDF catches as a
        // failed report.
        mList = new DraftDB(mContext).getInspectionAll(Step1.INSPECTION_ID);
        draftList = new DraftDB(mContext).getDraftByInspectionID(Step1.INSPECTION_ID);

        // Seconds since the epoch make the name unique per second. The report number keeps only
        // letters, digits, dots and commas, so "RPT-12/A" becomes "RPT12A", giving a name such as
        // "RPT12A_" plus the seconds. Slashes or spaces in the report number therefore cannot
        // create subfolders or break the upload name.
        String mPDFname = Long.toString(System.currentTimeMillis() / 1000);
        String pdfname = Step1.REPORT_NUMBER.replaceAll("[^.,a-zA-Z0-9]", "") + "_" + mPDFname;
        pdfFilePath = tempDir + pdfname + ".pdf";

        // The constructor does all the work in order: the PDF is written first, then saveData
        // records and uploads that file, then deleteData clears the draft. saveData reads
        // pdfFilePath and the draft rows, so it cannot run before createPDF or after deleteData.
        // A PDF that could not be written is neither saved nor sent, and the draft stays.
        createPDF();
        // The failure dialog is posted to the UI thread through runOnUiThread, which needs
        // mContext to be an Activity; any other context type fails the cast.
        if (!pdfCreated) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialAlertDialogBuilder(mContext).setIcon(R.drawable.ic_failed_alert).setTitle(R.string.failed)
                            .setMessage(R.string.failed_try_again).setPositiveButton(R.string.ok, null).show();
                }
            });
            return;
        }
        // pdfname is passed without the ".pdf" extension; saveData uses it as the upload name and
        // appends the extension itself when it builds the report link.
        saveData(pdfname);
        deleteData();
    }

    /**
     * Runs last, after saveData has read everything it needs from the draft. Every entry directly
     * inside the Signatures folder is deleted, not only the files of this inspection; File.delete
     * removes a subfolder only when it is empty. The draft rows for Step1.INSPECTION_ID are
     * removed afterwards.
     */
    private void deleteData() {
        MakeDirectory directory = new MakeDirectory();
        File signatureFile = new File(directory.getDirectory(mContext, "Signatures").toString());
        if (signatureFile.isDirectory()) {
            String[] children = signatureFile.list();
            for (int i = 0; i < children.length; i++) {
                new File(signatureFile, children[i]).delete();
            }
        }

        new DraftDB(mContext).deleteInspectionAll(Step1.INSPECTION_ID);
    }

    /**
     * Records one faulty checklist item as a local work-order task tied to this inspection's id
     * and report number. The task type is the localized "repair" or "replace" label chosen by
     * saveData. Status "0", added flag "1" and source "1" are fixed for every task made here. The
     * task is only stored locally; taskSyncPush in the upload callback is the later step that
     * pushes tasks.
     */
    private void insertFaultList(String checkList, String check_list_name, String condition, String note) {
        String vehicle_serial = draftList.get(0).getVehicle_number();
        String vehicle_name = draftList.get(0).getVehicle_name();
        String id = draftList.get(0).getInspection_id();

        HVI_WO_Task mBean = new HVI_WO_Task();
        mBean.setMaster_email(userEmail);
        mBean.setVehicle_number(vehicle_serial);
        mBean.setVehicle_name(vehicle_name);
        mBean.setSource("1");
        mBean.setChecklist_id(checkList);
        mBean.setTask_name(check_list_name);
        mBean.setTask_type(condition);
        mBean.setTask_status("0");
        mBean.setAdded_flag("1");
        mBean.setInspection_id(id);
        mBean.setInspection_number(Step1.REPORT_NUMBER);
        mBean.setInspection_note(note);
        mBean.setReported_date(shared.getDateTime());
        mBean.setReported_by(shared.getUserID());

        mBean.setAdded_date(shared.getDateTime());
        mBean.setAdded_by(shared.getUserID());
        new TaskDB(mContext).insertInspection(mBean);
    }

    /**
     * Classifies every checklist answer, builds the summary row, sends notifications, uploads the
     * PDF and finally opens the result dialog. Faulty item names and their notes are joined with a
     * leading "^" each, so the lists line up by position: faults on "Brakes" and "Horn" give
     * "^Brakes^Horn", and their notes give "^note1^note2". Type 1 counts condition "2" as repair
     * and "3" as replace. Types 2, 5 and 6 count "2" as repair. Type 4 counts a reading outside
     * its range as repair. Type 3 never creates a fault.
     */
    private void saveData(String mPDFname) {
        String replace = "";
        String repair = "";
        String repair_note = "";
        String replace_note = "";
        for (int i = 0; i < mList.size(); i++) {
            String checkList = mList.get(i).getmId();
            String check_list_name = mList.get(i).getCheckList();
            String condition = mList.get(i).getCondition();
            String cat = mList.get(i).getType();
            String range = mList.get(i).getRange();
            String note = mList.get(i).getNote();

            // getType must return a non-null value for each item, since equals is called on it
            // before any other check.
            if (cat.equals("1")) {
                if (condition.trim().equals("2")) { //2=repair
                    repair += "^" + check_list_name;
                    repair_note += "^" + note;

                    insertFaultList(checkList, check_list_name, mContext.getString(R.string.repair), note);
                } else if (condition.trim().equals("3")) {//3=replace
                    replace += "^" + check_list_name;
                    replace_note += "^" + note;
                    insertFaultList(checkList, check_list_name, mContext.getString(R.string.replace), note);
                }
            } else if (cat.equals("2")) {
                if (condition.trim().equals("2")) {
                    repair += "^" + check_list_name;
                    repair_note += "^" + note;
                    insertFaultList(checkList, check_list_name, mContext.getString(R.string.repair), note);
                }
            } else if (cat.equals("4") && !condition.trim().isEmpty()) { //4=reading
                // The range is stored as "low-high" and both bounds are inclusive. With range
                // "10-50", a reading of "55" fails high >= val and becomes a repair fault, while
                // readings of "10" and "50" pass.
                String[] values = range.split("-");
                float val, low, high;
                try {
                    val = Float.parseFloat(condition);
                    low = Float.parseFloat(values[0]);
                    high = Float.parseFloat(values[1]);
                } catch (RuntimeException e) {
                    // A reading the number field lets through, such as "-" or ".", is not a fault,
                    // as in Step2.
                    continue;
                }
                if (!((low <= val) && (high >= val))) {
                    repair += "^" + check_list_name;
                    repair_note += "^" + note;
                    insertFaultList(checkList, check_list_name, mContext.getString(R.string.repair), note);
                }

            } else if (cat.equals("5")) { //pass or fail
                if (condition.trim().equals("2")) {
                    repair += "^" + check_list_name;
                    repair_note += "^" + note;
                    insertFaultList(checkList, check_list_name, mContext.getString(R.string.repair), note);
                }
            } else if (cat.equals("6")) { //Ok or Faulty
                if (condition.trim().equals("2")) {
                    repair += "^" + check_list_name;
                    repair_note += "^" + note;
                    insertFaultList(checkList, check_list_name, mContext.getString(R.string.repair), note);
                }
            }
        }

        // Inspection length in whole minutes, measured from Step1.startTime, which must be set
        // before the report is built. toMinutes truncates, so 125000 ms of work gives 2.
        Date end_date = Calendar.getInstance().getTime();
        long diff = end_date.getTime() - Step1.startTime.getTime();

        long difference = TimeUnit.MILLISECONDS.toMinutes(diff);

        // Summary row for the dashboard list. The "" + prefix turns a null draft value into the
        // text "null" instead of leaving the field null.
        HVI_Dashboard mDashboard = new HVI_Dashboard();
        mDashboard.setmId("" + draftList.get(0).getInspection_id());
        mDashboard.setUser_name("" + userEmail); //HVI  user
        mDashboard.setReport_no("" + Step1.REPORT_NUMBER);
        mDashboard.setLocation("" + draftList.get(0).getLocation());
        mDashboard.setLat_long("" + draftList.get(0).getLat_long());
        mDashboard.setFull_location("" + draftList.get(0).getFull_location());
        mDashboard.setInspection_time("" + difference); //Minutes
        mDashboard.setInspection_date("" + draftList.get(0).getInspection_date());
        mDashboard.setInspector("" + draftList.get(0).getInspector()); //Inspection Keyin by
        mDashboard.setInspector_id("" + shared.getUserID()); // UserID
        mDashboard.setForm_id(draftList.get(0).getChecklist_id());
        mDashboard.setGroup_name(draftList.get(0).getChecklist_name()); //Checklist Name
        mDashboard.setVehicleName("" + draftList.get(0).getVehicle_name());
        mDashboard.setVehicleSerial("" + draftList.get(0).getVehicle_number());
        mDashboard.setVehicle_vin("" + draftList.get(0).getVehicle_vin());
        mDashboard.setMeter_reading("" + draftList.get(0).getMeter_reading());

        mDashboard.setVehicleModal("" + draftList.get(0).getVehicle_model());
        mDashboard.setField1("" + draftList.get(0).getField1());
        mDashboard.setField2("" + draftList.get(0).getField2());
        mDashboard.setField3("" + draftList.get(0).getField3());
        mDashboard.setField4("" + draftList.get(0).getField4());
        mDashboard.setField5("" + draftList.get(0).getField5());
        mDashboard.setVehicle_status("" + status);
        // The maintenance flag is derived from status, so a status of "Breakdown" is stored as
        // maintenance "No" even though both show a priority row in the PDF.
        if (status.equals(mContext.getString(R.string.maintenance_required))) {
            mDashboard.setMaintenance_required(mContext.getString(R.string.yes));
        } else {
            mDashboard.setMaintenance_required(mContext.getString(R.string.no));
        }
        mDashboard.setMaintenance_priority("" + priority);
        mDashboard.setDeployed("" + deployedValue);
        mDashboard.setRepair("" + repair);
        mDashboard.setReplace("" + replace);
        mDashboard.setRepair_note("" + repair_note);
        mDashboard.setReplace_note("" + replace_note);
        mDashboard.setOverall_condition("" + condition);
        mDashboard.setSafe_to_use("" + safe_to_use);
        mDashboard.setRemark("" + note);
        mDashboard.setPdf_file_path("" + pdfFilePath);

        String userFolder = userEmail.replaceAll("[@.]", "");
        // The link is built locally from the same folder and file name sent with the upload. It
        // goes into the mails and the dashboard row before the upload has finished.
        String url = "https://fleetapp.example/upload/report/" + userFolder + "/" + mPDFname + ".pdf";

        // Breakdown reports send breakdown mails even when no item is faulty; other reports notify
        // only when there is at least one repair or replace item. When the vehicle has no stored
        // e-mail recipients, one mail goes to the "notification_email" preference, or to the
        // user's own address when that preference is absent, and no team app notifications are
        // sent. Otherwise each stored recipient gets a mail and each stored team gets an app
        // notification.
        if (status.equals(mContext.getString(R.string.breakdown)) && offline == 2) {
            NotificationDB db = new NotificationDB(mContext);
            List<HVI_Notification> list = db.getInspectionNotificationEmail(draftList.get(0).getVehicle_number());
            List<HVI_Notification> teamList = db.getInspectionNotificationApp(draftList.get(0).getVehicle_number());

            if (list.size() == 0) {
                SharedValue shared = new SharedValue(mContext);
                String email = shared.getValue("notification_email", userEmail);
                sendMailBreakdown(email, Step1.REPORT_NUMBER, repair, replace, note, url);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    sendMailBreakdown(list.get(i).getNotification_email(), Step1.REPORT_NUMBER, repair, replace, note, url);
                }

                for (int i = 0; i < teamList.size(); i++) {
                    sendAppNotificationBreakdown(teamList.get(i).getTeam_id(), mDashboard);
                }
            }
        } else {
            // Reached only for statuses other than breakdown, or when offline is not 2; the
            // offline check inside keeps notifications limited to offline value 2 here as well.
            if (((!repair.isEmpty()) || (!replace.isEmpty())) && offline == 2) {
                NotificationDB db = new NotificationDB(mContext);
                List<HVI_Notification> list = db.getInspectionNotificationEmail(draftList.get(0).getVehicle_number());
                List<HVI_Notification> teamList = db.getInspectionNotificationApp(draftList.get(0).getVehicle_number());

                if (list.size() == 0) {
                    SharedValue shared = new SharedValue(mContext);
                    String email = shared.getValue("notification_email", userEmail);
                    sendMail(email, Step1.REPORT_NUMBER, repair, replace, note, url);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        sendMail(list.get(i).getNotification_email(), Step1.REPORT_NUMBER, repair, replace, note, url);
                    }

                    for (int i = 0; i < teamList.size(); i++) {
                        sendAppNotification(teamList.get(i).getTeam_id(), mDashboard);
                    }
                }
            }
        }

        // The row is saved as uploaded before the upload is attempted; the callbacks below set
        // uploaded back to "0" when it does not succeed. custom2 keeps the file name and custom1
        // keeps the link.
        mDashboard.setCustom2(mPDFname);
        mDashboard.setCustom1(url);
        mDashboard.setUploaded("1");
        mDashboard.setArchive("0");

        mDashboard.setApp_version(mContext.getString(R.string.app_version));
        // The row must exist before the upload starts, because both callbacks update it by its id.
        new InspectionDB(mContext).saveDashboard(mDashboard);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(pdfFilePath);
        // The multipart request carries the file in a part named "pdf", the sanitized e-mail
        // folder and the file name without its extension.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);

        RequestBody email_id = RequestBody.create(MultipartBody.FORM, userFolder);
        RequestBody sign = RequestBody.create(MultipartBody.FORM, mPDFname);

        Call<String> call = apiService.inspectionPDFupload(fileToUpload, email_id, sign);
        // enqueue returns at once and the result arrives later on a callback. A non-success HTTP
        // status and a network failure both mark the row as not uploaded. taskSyncPush runs in
        // every outcome, so the fault tasks inserted above are pushed whether or not the PDF
        // upload worked.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    // update finds the row by this id, so it is set again on the shared object
                    // before the uploaded flag is cleared.
                    mDashboard.setmId(draftList.get(0).getInspection_id());
                    mDashboard.setUploaded("0");
                    new InspectionDB(mContext).update(mDashboard);
                }
                new TaskDB(mContext).taskSyncPush();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mDashboard.setmId(draftList.get(0).getInspection_id());
                mDashboard.setUploaded("0");
                new InspectionDB(mContext).update(mDashboard);
                new TaskDB(mContext).taskSyncPush();
            }
        });

        // Called without waiting for the upload, so the success dialog shows as soon as the local
        // file and rows are saved.
        openPDF();
    }

    /**
     * Asks the server to push an "inspection_fault" app notification to one team. The topic joins
     * the sanitized user e-mail and the sanitized team id, so "usernamehostorg" and "team.7" give
     * "usernamehostorgteam7". The work-order, title and message fields are sent empty, and the
     * response and any error are ignored.
     */
    private void sendAppNotification(String str, HVI_Dashboard mDashboard) {
        String email = userEmail.replaceAll("[@.]", "");
        String id = str.replaceAll("[@.]", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://fleetapp.example/firebase/send_hvi_notification.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the request body, so the report number and
                // vehicle serial are read from mDashboard at that moment rather than when the
                // request was queued.
                params.put("topic", email + id);
                params.put("area", "inspection_fault");
                params.put("master_email", userEmail);
                params.put("assign", str);
                params.put("report_number", mDashboard.getReport_no());
                params.put("vehicle_number", mDashboard.getVehicleSerial());
                params.put("wo_number", "");
                params.put("wo_status", "");
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };

        // Each attempt waits up to 10000 ms and uses Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All sends use the app-wide request queue.
        VolleyService.queue(mContext).add(stringRequest);
    }

    private void openPDF() {
        final File file = new File(pdfFilePath);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialAlertDialogBuilder(mContext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mContext.getString(R.string.inspection_report_generated))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).finish();
                                // The file is shared through the FileProvider authority
                                // "com.sylanex.hvi.provider". That provider must cover the
                                // InspectionPDF directory, or getUriForFile throws.
                                Uri uri = FileProvider.getUriForFile(mContext, "com.sylanex.hvi.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                // NEW_TASK lets the viewer start in its own task, and the read
                                // grant lets the viewer open the content URI without file
                                // permissions.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(intent);
                            }
                        }).setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        ((Activity) mContext).finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Sends one defect alert mail. The parameters named replace and replace1 receive the repair
     * list and the replace list. Each "^" becomes ", ", so repair "^Brakes^Horn" and replace
     * "^Tyre" give the item text ", Brakes, Horn, Tyre". The server gets the report number,
     * vehicle, items, remark, PDF link, vehicle category and vehicle name.
     */
    private void sendMail(String email, String report_no, String replace, String replace1, String note, String url) {
        String log_repair = replace.replace("^", ", ");
        String log_replace = replace1.replace("^", ", ");
        String defective_item = log_repair + log_replace;
        String vehicleSerial = draftList.get(0).getVehicle_number();
        if (status.equals(mContext.getString(R.string.breakdown))) {
            vehicleSerial = vehicleSerial + " (" + status + ")";
        }

        // The anonymous request reads these values later, inside getParams, so they are copied
        // into final locals.
        final String to = email;
        final String p_url = url;
        final String note_string = note;
        final String vehicle_number = vehicleSerial;
        final String reportNumber = report_no;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://fleetapp.example/notification/defect_alert.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", to);
                params.put("report", reportNumber);
                params.put("vehicle", vehicle_number);
                params.put("item", defective_item);
                params.put("note", note_string);
                params.put("pdf_url", p_url);
                // Category and name are read from the first draft row when Volley builds the body,
                // not when the request is queued.
                params.put("category", draftList.get(0).getVehicle_category());
                params.put("name", draftList.get(0).getVehicle_name());

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses and errors are ignored, so a failed alert leaves no trace in the app's data.
        VolleyService.queue(mContext).add(stringRequest);
    }

    /**
     * Same request as the fault app notification but with area "breakdown". The topic is built the
     * same way from the sanitized user e-mail and team id. Empty work-order, title and message
     * fields are sent, and results are ignored.
     */
    private void sendAppNotificationBreakdown(String str, HVI_Dashboard mDashboard) {
        String email = userEmail.replaceAll("[@.]", "");
        String id = str.replaceAll("[@.]", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://fleetapp.example/firebase/send_hvi_notification.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("topic", email + id);
                params.put("area", "breakdown");
                params.put("master_email", userEmail);
                params.put("assign", str);
                params.put("report_number", mDashboard.getReport_no());
                params.put("vehicle_number", mDashboard.getVehicleSerial());
                params.put("wo_number", "");
                params.put("wo_status", "");
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued like the other sends with a 10000 ms timeout per attempt and default retries.
        VolleyService.queue(mContext).add(stringRequest);
    }

    /**
     * Breakdown alert mail sent to a different server script than the defect alert. The item text
     * is built the same way from the "^" lists, and the vehicle is sent without any status suffix.
     */
    private void sendMailBreakdown(String email, String report_no, String replace, String replace1, String note, String url) {
        String log_repair = replace.replace("^", ", ");
        String log_replace = replace1.replace("^", ", ");
        String defective_item = log_repair + log_replace;

        final String to = email;
        final String p_url = url;
        final String note_string = note;
        // Read from the first draft row, which must still exist; deleteData runs only after
        // saveData has returned.
        final String vehicle_number = draftList.get(0).getVehicle_number();
        final String reportNumber = report_no;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://fleetapp.example/notification/breakdown.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", to);
                params.put("report", reportNumber);
                params.put("vehicle", vehicle_number);
                params.put("item", defective_item);
                params.put("note", note_string);
                params.put("pdf_url", p_url);
                params.put("category", draftList.get(0).getVehicle_category());
                params.put("name", draftList.get(0).getVehicle_name());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response and any error are ignored, like the other notification senders.
        VolleyService.queue(mContext).add(stringRequest);
    }

    /**
     * pdfCreated is set only when the whole document was written; any failure is logged.
     */
    private void createPDF() {
        FileOutputStream pdfStream = null;
        try {
            // A4 with 36-point margins on three sides and 72 points at the bottom. The footer
            // table is drawn with its top at y 64, so the larger bottom margin keeps page content
            // from overlapping it.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            pdfStream = new FileOutputStream(pdfFilePath);
            // The writer takes ownership of the stream; the page events registered on it fire as
            // pages end.
            writer = PdfWriter.getInstance(document, pdfStream);

            SharedValue shared = new SharedValue(mContext);
            // A watermark page event is registered unless the stored "status" preference is
            // "Active", ignoring case. The default "New" means a device with no stored status gets
            // the watermark.
            String state = shared.getValue("status", "New");
            if (!state.equalsIgnoreCase("Active")) {
                writer.setPageEvent(new WatermarkPageEvent(mContext));
            }

            // Content can only be added after open, and a page event registered by this point
            // applies from the first page.
            document.open();

            createTable(document);
            // close flushes the last page and fires the final onEndPage, so the footer and
            // watermark also appear on the last page. pdfCreated is set only after close returns,
            // so a failure while closing still counts as a failed report.
            document.close();
            pdfCreated = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Covers paths where the document never reached close, such as a failure partway
            // through the layout.
            if (pdfStream != null) {
                try {
                    pdfStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lays out the header, vehicle block, checklist, note, summary, custom fields and signatures.
     * The footer event is registered before any content is added, so it is drawn on every page,
     * including the final page when the document is closed.
     */
    private void createTable(Document document) throws DocumentException, IOException {
        // Branding comes from the "HVI" preferences: the logo URL, the header size label, the
        // title and the footer texts. Each one falls back to a bundled string or the default logo
        // URL when it is absent.
        SharedPreferences sharePref = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String logo = sharePref.getString("logo", "https://fleetapp.example/upload/logo/heavylogo.png");
        String header_font_size = sharePref.getString("fontSize", mContext.getString(R.string.small));

        String header = sharePref.getString("pdfHeader", mContext.getString(R.string.reportTitle));
        String footer = sharePref.getString("leftFooter", mContext.getString(R.string.jrs_innovation));
        String website = sharePref.getString("rightFooter", mContext.getString(R.string.www_jrsinnovation_com));

        // The font is loaded from the app assets with Identity-H encoding, so text outside Latin-1
        // can use the font's own glyphs.
        BaseFont bf = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);

        smallBold1 = new Font(bf, 10.0f, Font.NORMAL);
        linkfont = new Font(bf, 14.0f, Font.BOLD);
        subFontWhite = new Font(bf, 14.0f, Font.BOLD);
        colorFont = new Font(bf, 12.0f, Font.BOLD);

        // The size label is matched against localized strings. "Medium" gives 12-point headings,
        // 14-point subheadings, an 18-point title and 12-point body text. Any label that matches
        // none of the three uses the small sizes, the same as "Small".
        if (header_font_size.equals(mContext.getString(R.string.small))) {
            catFont = new Font(bf, 10.0f, Font.BOLD);
            catFont2 = new Font(bf, 12.0f, Font.BOLD);
            catFontHead = new Font(bf, 18.0f, Font.BOLD);
            subFont = new Font(bf, 10.0f, Font.NORMAL);
        } else if (header_font_size.equals(mContext.getString(R.string.medium))) {
            catFont = new Font(bf, 12.0f, Font.BOLD);
            catFont2 = new Font(bf, 14.0f, Font.BOLD);
            catFontHead = new Font(bf, 18.0f, Font.BOLD);
            subFont = new Font(bf, 12.0f, Font.NORMAL);
        } else if (header_font_size.equals(mContext.getString(R.string.Large))) {
            catFont = new Font(bf, 14.0f, Font.BOLD);
            catFont2 = new Font(bf, 16.0f, Font.BOLD);
            catFontHead = new Font(bf, 20.0f, Font.BOLD);
            subFont = new Font(bf, 14.0f, Font.NORMAL);
        } else {
            catFont = new Font(bf, 10.0f, Font.BOLD);
            catFont2 = new Font(bf, 12.0f, Font.BOLD);
            catFontHead = new Font(bf, 18.0f, Font.BOLD);
            subFont = new Font(bf, 10.0f, Font.NORMAL);
        }

        // FOOTER
        PdfPTable tablef = new PdfPTable(2);
        tablef.setTotalWidth(523);
        tablef.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tablef.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        Anchor anchor = new Anchor(website, smallBold1);
        anchor.setReference(website);

        PdfPCell cell1 = new PdfPCell(pdfLine());
        cell1.setColspan(2);
        tablef.addCell(cell1);
        tablef.addCell(userHeaderValue(mContext.getString(R.string.report19) + footer));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell cell2 = new PdfPCell(anchor);
        cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell2.setBorder(Rectangle.NO_BORDER);
        tablef.addCell(cell2);
        // The same table object is drawn by the event at the end of every page, so it is built
        // once here and never added to the document flow.
        FooterTable event = new FooterTable(tablef);
        writer.setPageEvent(event);

        // TOP
        PdfPTable mainTable = new PdfPTable(2);
        mainTable.setWidthPercentage(100);
        mainTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Relative widths give the title block 65 percent and the logo 35 percent of the row.
        mainTable.setWidths(new float[]{6.5f, 3.5f});

        PdfPTable subTable = new PdfPTable(1);
        subTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPCell headerCell2 = new PdfPCell(new Phrase(header, catFontHead));
        headerCell2.setBorder(Rectangle.NO_BORDER);
        headerCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        String colorCodeh = "#ffffff";
        BaseColor headerColor = WebColors.getRGBColor(colorCodeh);
        headerCell2.setBackgroundColor(headerColor);
        subTable.addCell(headerCell2);

        // A blank row that puts space between the report title and the checklist name.
        subTable.addCell("\n");
        subTable.addCell(boldHeading3("" + draftList.get(0).getChecklist_name()));

        mainTable.addCell(subTable);

        // Offline value 1 loads the logo from a local file path. Any other value fetches it from
        // the URL during layout, and setLogo returns an empty cell if that fetch fails.
        if (offline == 1) {
            String logo1 = sharePref.getString("logo_offline", "https://fleetapp.example/upload/logo/heavylogo.png");
            mainTable.addCell(setLogoOffline(logo1));
        } else {
            mainTable.addCell(setLogo(logo));
        }
        document.add(mainTable);

        // Two-column block with the report details on the left and the vehicle details on the
        // right.
        PdfPTable mTable = new PdfPTable(2);
        mTable.setWidthPercentage(100);
        mTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        mTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable mhTable = new PdfPTable(1);
        mhTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        mhTable.addCell(boldHeading1(mContext.getString(R.string.report1)));
        mhTable.addCell(userHeaderValue(mContext.getString(R.string.report2) + " " + Step1.REPORT_NUMBER));
        mhTable.addCell(userHeaderValue(mContext.getString(R.string.report3) + " " + draftList.get(0).getLocation()));
        mhTable.addCell(userHeaderValue(mContext.getString(R.string.report4) + " " + draftList.get(0).getInspection_date()));
        mhTable.addCell(userHeaderValue(mContext.getString(R.string.report5) + " " + draftList.get(0).getInspector()));

        //RIGHT
        PdfPTable userTable = new PdfPTable(1);
        userTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        userTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        userTable.addCell(boldHeading1(mContext.getString(R.string.vehicle_details)));

        userTable.addCell(userHeaderValue(mContext.getString(R.string.vehicle_number) + " : " + draftList.get(0).getVehicle_number()));
        userTable.addCell(userHeaderValue(mContext.getString(R.string.vehicle_category) + "  : " + draftList.get(0).getVehicle_category()));
        userTable.addCell(userHeaderValue(mContext.getString(R.string.vehicle_name) + " : " + draftList.get(0).getVehicle_name()));
        userTable.addCell(userHeaderValue(mContext.getString(R.string.report11) + " " + draftList.get(0).getMeter_reading()));
        userTable.addCell(userHeaderValue(mContext.getString(R.string.report12) + " " + draftList.get(0).getVehicle_model()));

        PdfPTable cellTable = new PdfPTable(2);
        cellTable.setWidthPercentage(100);
        cellTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        cellTable.setWidths(new float[]{3.0f, 7.0f});
        // The status text is red for breakdown, orange for maintenance required, and plain for any
        // other status.
        cellTable.addCell(userHeaderValue1(mContext.getString(R.string.vehicle_status) + ":"));
        if (status.equals(mContext.getString(R.string.breakdown))) {
            cellTable.addCell(redFontCell(status));
        } else if (status.equals(mContext.getString(R.string.maintenance_required))) {
            cellTable.addCell(yellowFontCell(status));
        } else {
            cellTable.addCell(userHeaderValue(status));
        }
        userTable.addCell(cellTable);

        mTable.addCell(mhTable);
        mTable.addCell(userTable);
        // GPS details appear only when the flag is "1". The empty cell after the location block
        // completes the two-column row, because PdfPTable renders only complete rows.
        if (Step1.lat_long_flag != null && Step1.lat_long_flag.equals("1")) {
            PdfPTable LocTable = new PdfPTable(1);
            LocTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
            LocTable.addCell(boldHeading1(mContext.getString(R.string.gps_location)));
            LocTable.addCell(userHeaderValue(mContext.getString(R.string.coordinates) + "  : " + draftList.get(0).getLat_long()));
            LocTable.addCell(userHeaderValue(mContext.getString(R.string.gps_address) + " : " + draftList.get(0).getFull_location()));
            mTable.addCell(LocTable);
            mTable.addCell("");
        }

        document.add(mTable);

        // BODY

        document.add(Chunk.NEWLINE);
        // A thin black rule with blank lines around it separates the header blocks from the
        // checklist sections.
        document.add(tableLine());
        document.add(Chunk.NEWLINE);

        // Writes one section per subgroup directly into the document, between the header and the
        // remark.
        chekListTableBox(document);

        PdfPTable noteTable = new PdfPTable(1);
        noteTable.setWidthPercentage(100);
        noteTable.addCell(userHeaderValue("\n"));
        noteTable.addCell(checkListHeader("" + mContext.getString(R.string.additional_note)));
        PdfPCell cell_note = new PdfPCell(new Phrase(note, subFont));
        cell_note.setBorder(Rectangle.TOP | Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
        cell_note.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell_note.setPaddingBottom(5);
        cell_note.setPaddingLeft(5);
        // The remark box has a fixed height of 100 points, so it takes the same space for short
        // and long remarks, and text beyond that height is not shown.
        cell_note.setFixedHeight(100);

        noteTable.addCell(cell_note);
        // keepTogether moves the whole remark box to the next page rather than splitting it across
        // pages.
        noteTable.setKeepTogether(true);
        document.add(noteTable);
        document.add(Chunk.NEWLINE);

        PdfPTable summaryTable = new PdfPTable(2);
        summaryTable.setWidthPercentage(100);
        summaryTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        summaryTable.setWidths(new float[]{3.0f, 7.0f});
        summaryTable.addCell(userHeaderName("" + mContext.getString(R.string.ne4_1)));
        summaryTable.addCell(userHeaderValue("" + condition));

        summaryTable.addCell(userHeaderName("" + mContext.getString(R.string.ne4_3)));
        // Only the localized "No" answer is shown in red, with the safety suffix appended; any
        // other answer is shown in green.
        if (safe_to_use.equals(mContext.getString(R.string.RadioNo))) {
            summaryTable.addCell(redFontCell(safe_to_use + mContext.getString(R.string.safe)));
        } else {
            summaryTable.addCell(greenFontCell("" + safe_to_use));
        }
        // The priority row appears only for maintenance required and breakdown statuses.
        if (status.equals(mContext.getString(R.string.maintenance_required)) ||
                status.equals(mContext.getString(R.string.breakdown))) {
            summaryTable.addCell(userHeaderName(mContext.getString(R.string.report17)));
            summaryTable.addCell(userHeaderValue("" + priority));
        }

        summaryTable.setKeepTogether(true);

        PdfPTable customFieldTable = new PdfPTable(1);
        customFieldTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        customFieldTable.setWidthPercentage(100);

        // Only the first custom field configuration row is used. The heading appears when at least
        // one of the five flags is "1", and each flagged field adds a line with its label and the
        // draft's value. With flags 1 and 3 set, the table holds the heading plus two lines.
        List<HVI_CustomField> customField = new CustomFieldDB(mContext).getCustomField();
        if (customField.size() > 0) {
            String inspection_flag1 = customField.get(0).getInspection_flag1();
            String inspection_flag2 = customField.get(0).getInspection_flag2();
            String inspection_flag3 = customField.get(0).getInspection_flag3();
            String inspection_flag4 = customField.get(0).getInspection_flag4();
            String inspection_flag5 = customField.get(0).getInspection_flag5();

            if ((inspection_flag1 != null && inspection_flag1.equals("1")) || (inspection_flag2 != null && inspection_flag2.equals("1")) || (inspection_flag3 != null && inspection_flag3.equals("1")) ||
                    (inspection_flag4 != null && inspection_flag4.equals("1")) || (inspection_flag5 != null && inspection_flag5.equals("1"))) {
                customFieldTable.addCell(boldHeading1(mContext.getString(R.string.custom_business_fields)));
            }

            if (inspection_flag1 != null && inspection_flag1.equals("1"))
                customFieldTable.addCell(userHeaderValue(customField.get(0).getInspection_field1() + "  : " + draftList.get(0).getField1()));
            if (inspection_flag2 != null && inspection_flag2.equals("1"))
                customFieldTable.addCell(userHeaderValue(customField.get(0).getInspection_field2() + "  : " + draftList.get(0).getField2()));
            if (inspection_flag3 != null && inspection_flag3.equals("1"))
                customFieldTable.addCell(userHeaderValue(customField.get(0).getInspection_field3() + "  : " + draftList.get(0).getField3()));
            if (inspection_flag4 != null && inspection_flag4.equals("1"))
                customFieldTable.addCell(userHeaderValue(customField.get(0).getInspection_field4() + "  : " + draftList.get(0).getField4()));
            if (inspection_flag5 != null && inspection_flag5.equals("1"))
                customFieldTable.addCell(userHeaderValue(customField.get(0).getInspection_field5() + "  : " + draftList.get(0).getField5()));
        }

        // Three signature slots: the two optional signers first, then the inspector, which is
        // always present. An empty cell stands in for each unused optional slot so the row keeps
        // its three cells.
        PdfPTable signTable = new PdfPTable(3);
        signTable.setWidthPercentage(100);
        signTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        signTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        if (signFlag1.equals("1")) {
            PdfPTable st1 = new PdfPTable(1);
            st1.setKeepTogether(true);
            st1.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Reached only when the flag is "1"; singCell compresses the bitmap, so it must not be
            // null here.
            st1.addCell(singCell(signeBitmap1));
            st1.addCell(boldHeading2("__________________ "));
            st1.addCell(boldHeading2(nameValue1));
            signTable.addCell(st1);
        } else {
            signTable.addCell("");
        }

        if (signFlag2.equals("1")) {
            PdfPTable st2 = new PdfPTable(1);
            st2.setKeepTogether(true);
            st2.setHorizontalAlignment(Element.ALIGN_CENTER);
            st2.addCell(singCell(signeBitmap2));
            st2.addCell(boldHeading2("__________________"));
            st2.addCell(boldHeading2(nameValue2));
            signTable.addCell(st2);
        } else {
            signTable.addCell("");
        }

        PdfPTable st3 = new PdfPTable(1);
        st3.setKeepTogether(true);
        st3.setHorizontalAlignment(Element.ALIGN_CENTER);
        st3.addCell(singCell(signeBitmap));
        st3.addCell(boldHeading2("__________________"));
        st3.addCell(boldHeading2(inspName));
        signTable.setKeepTogether(true);
        signTable.addCell(st3);

        // ADD TABLES
        PdfPTable bodyTable = new PdfPTable(1);
        bodyTable.setKeepTogether(true);
        bodyTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        bodyTable.setWidthPercentage(100);
        bodyTable.addCell("\n");
        bodyTable.addCell(summaryTable);
        bodyTable.addCell(customFieldTable);
        bodyTable.addCell(signTable);
        document.add(bodyTable);
    }

    /**
     * Writes one checklist block per subgroup and, after each block, a bordered box of that
     * subgroup's photos when it has any. Subgroups come out in alphabetical order ignoring case,
     * and items inside a subgroup follow their sort order.
     */
    private void chekListTableBox(Document document) throws IOException, DocumentException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            String subgroup = mList.get(i).getSubgroup();
            list.add(subgroup);
        }
        // Duplicate subgroups are removed without regard to case, so "Brakes" and "brakes" share
        // one section.
        Set<String> filter_list = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        filter_list.addAll(list);
        list.clear();
        list.addAll(filter_list);
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        int mcount = 1;
        for (int i = 0; i < list.size(); i++) {
            PdfPTable boxTable = new PdfPTable(1);
            boxTable.getDefaultCell().setBorder(Rectangle.TOP | Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
            // With splitLate off, a row that does not fit is split on the current page instead of
            // being pushed whole to the next page.
            boxTable.setSplitLate(false);
            boxTable.setWidthPercentage(100);

            PdfPTable insideTable = new PdfPTable(1);
            insideTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            insideTable.setSplitLate(false);
            insideTable.setWidthPercentage(100);
            PdfPTable contentTable = new PdfPTable(1);
            contentTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            contentTable.setWidthPercentage(100);

            contentTable.addCell(boldHeading(list.get(i)));

            List<InspectionChkModel> sortList = new ArrayList<>();
            for (InspectionChkModel inspList : mList) {
                // Items are matched to the section ignoring case, the same rule used to merge
                // subgroups, so every item lands in exactly one section.
                if (inspList.getSubgroup().equalsIgnoreCase(list.get(i))) {
                    sortList.add(inspList);
                }
            }
            Collections.sort(sortList, new Comparator<InspectionChkModel>() {
                @Override
                public int compare(InspectionChkModel lhs, InspectionChkModel rhs) {
                    // Ascending sort order; the subtraction puts lower values first.
                    return lhs.getSort_order() - rhs.getSort_order();
                }
            });

            insideTable.addCell(contentTable);

            // These counts decide which type tables the section gets. Types 3 and 4 share one
            // table, and any other type is counted nowhere and so is not printed. Tables are added
            // in the order 1, 2, 3/4, 5, 6, so serial numbers follow that type order, not the item
            // sort order.
            int t1 = 0;
            int t2 = 0;
            int t3 = 0;
            int t5 = 0;
            int t6 = 0;
            for (int k = 0; k < sortList.size(); k++) {
                String cat = sortList.get(k).getType();
                if (cat.equals("1")) t1++;
                else if (cat.equals("2")) t2++;
                else if (cat.equals("3") || cat.equals("4")) t3++;
                else if (cat.equals("5")) t5++;
                else if (cat.equals("6")) t6++;
            }

            if (t1 > 0) insideTable.addCell(conditionTable1(sortList));
            if (t2 > 0) insideTable.addCell(conditionTable2(sortList));
            if (t3 > 0) insideTable.addCell(conditionTable3(sortList));
            if (t5 > 0) insideTable.addCell(conditionTable5(sortList));
            if (t6 > 0) insideTable.addCell(conditionTable6(sortList));

            // The checklist tables are added before the photo box, so a section's photos always
            // follow its answers.
            document.add(insideTable);
////////////////////////////// Images ////////////////
            PdfPTable imageTable = new PdfPTable(2);
            imageTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            imageTable.setWidthPercentage(100);
            int count = 0;
            for (int k = 0; k < sortList.size(); k++) {
                String str = sortList.get(k).getCheckList();
                String urlStr1 = sortList.get(k).getUrl1();
                String urlStr2 = sortList.get(k).getUrl2();
                String urlStr3 = sortList.get(k).getUrl3();
                String urlStr4 = sortList.get(k).getUrl4();

                List<String> myList = new ArrayList<>();
                if (!TextUtils.isEmpty(urlStr1)) myList.add(urlStr1);
                if (!TextUtils.isEmpty(urlStr2)) myList.add(urlStr2);
                if (!TextUtils.isEmpty(urlStr3)) myList.add(urlStr3);
                if (!TextUtils.isEmpty(urlStr4)) myList.add(urlStr4);
                if (myList.size() > 0) {
                    count++;
                    imageTable.addCell(boldHeading1(mcount + ". " + str));
                    imageTable.addCell("");
                }

                for (int g = 0; g < myList.size(); g++) {
                    imageTable.addCell(imageCell(myList.get(g)));
                }
                // Pads odd photo counts so the last row is complete; three photos give the rows
                // [p1, p2] and [p3, empty]. Two or four photos already fill their rows.
                if (myList.size() == 1) {
                    imageTable.addCell("");
                } else if (myList.size() == 3) {
                    imageTable.addCell("");
                }

                // mcount rises for every item, with or without photos, and continues across
                // sections. After a first section of four items, the third item of the second
                // section is shown as "7.".
                mcount++;
            }
            // The bordered box is added only when at least one item in the section has a photo, so
            // sections without photos get no empty box.
            if (count > 0) {
                boxTable.addCell(imageTable);
                document.add(boxTable);
            }
        }
    }

    /**
     * Surrounds each photo with 10 points of padding inside its grid cell.
     */
    private PdfPCell imageCell(String path) throws IOException, BadElementException {
        PdfPCell cell1 = new PdfPCell(img(path.trim()));
        cell1.setPadding(10);
        return cell1;
    }

    /**
     * Table for type 1 items. Column widths 0.7, 2.8, 3.0 and 3.5 give roughly 7, 28, 30 and 35
     * percent for serial number, item, remark and the four-way condition. The fourth header cell
     * is a nested table holding the good, repair, replace and not-applicable labels.
     */
    private PdfPTable conditionTable1(List<InspectionChkModel> sortList) throws DocumentException, IOException {
        PdfPTable secondTable = new PdfPTable(4);
        secondTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        secondTable.setWidths(new float[]{0.7f, 2.8f, 3.0f, 3.5f});
        secondTable.addCell(checkListHeader(mContext.getString(R.string.sn)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
        secondTable.addCell(fourCheckBoxTable());

        for (int k = 0; k < sortList.size(); k++) {
            String str = sortList.get(k).getCheckList();
            String condition = sortList.get(k).getCondition();
            String note = sortList.get(k).getNote();
            String check_list_type = sortList.get(k).getType();
            // sortList holds every type in the subgroup, so each table keeps only its own type.
            if (check_list_type.equals("1")) {

                secondTable.addCell(bluerow("" + typeCount));
                typeCount++;

                if (!str.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(str.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(note.trim()));
                } else {
                    secondTable.addCell("");
                }

                // Condition "1" to "4" marks column 1 to 4 with the matching check image, and the
                // other columns get image 5. An empty condition puts image 5 in all four columns.
                PdfPTable conditionTable = new PdfPTable(4);
                conditionTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                conditionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                conditionTable.setWidths(new float[]{2.0f, 2.0f, 2.0f, 2.0f});
                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        conditionTable.addCell(checkImg(1));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(2));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                    } else if (condition.trim().equals("3")) {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(3));
                        conditionTable.addCell(checkImg(5));
                    } else if (condition.trim().equals("4")) {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(4));
                    }
                } else {
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                }

                secondTable.addCell(conditionTable);
            }
        }

        return secondTable;
    }

    /**
     * Table for type 2 items with yes, no and not-applicable columns. Condition "1" marks yes, "2"
     * marks no, any other non-empty value marks the third column with image 4, and an empty
     * condition leaves all three columns showing image 5.
     */
    private PdfPTable conditionTable2(List<InspectionChkModel> sortList) throws DocumentException, IOException {
        PdfPTable secondTable = new PdfPTable(4);
        secondTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        secondTable.setWidths(new float[]{0.7f, 2.8f, 3.0f, 3.5f});
        secondTable.addCell(checkListHeader(mContext.getString(R.string.sn)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
        secondTable.addCell(yesNoCheckBoxTable());

        for (int k = 0; k < sortList.size(); k++) {
            String str = sortList.get(k).getCheckList();
            String condition = sortList.get(k).getCondition();
            String note = sortList.get(k).getNote();
            String check_list_type = sortList.get(k).getType();
            if (check_list_type.equals("2")) {

                secondTable.addCell(bluerow("" + typeCount));
                typeCount++;

                if (!str.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(str.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(note.trim()));
                } else {
                    secondTable.addCell("");
                }

                PdfPTable conditionTable = new PdfPTable(3);
                conditionTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                conditionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                conditionTable.setWidths(new float[]{2.0f, 2.0f, 2.0f});
                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        conditionTable.addCell(checkImg(1));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(2));
                        conditionTable.addCell(checkImg(5));
                    } else {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(4));
                    }
                } else {
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                }

                secondTable.addCell(conditionTable);
            }
        }
        return secondTable;
    }

    /**
     * Table for types 3 and 4 with a readings column. A type 3 row prints its value as text. A
     * type 4 row shows readingTable's in-range marker, the value and its range. An empty value
     * leaves the cell blank for both types.
     */
    private PdfPTable conditionTable3(List<InspectionChkModel> sortList) throws DocumentException, IOException {
        PdfPTable secondTable = new PdfPTable(4);
        secondTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        secondTable.setWidths(new float[]{0.7f, 2.8f, 3.0f, 3.5f});
        secondTable.addCell(checkListHeader(mContext.getString(R.string.sn)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.readings)));

        for (int k = 0; k < sortList.size(); k++) {
            String str = sortList.get(k).getCheckList();
            String condition = sortList.get(k).getCondition();
            String note = sortList.get(k).getNote();
            String check_list_type = sortList.get(k).getType();
            String range = sortList.get(k).getRange();
            // The two type blocks are separate ifs, not else-if, but an item has only one type, so
            // each item adds at most one row.
            if (check_list_type.equals("3")) {

                secondTable.addCell(bluerow("" + typeCount));
                typeCount++;

                if (!str.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(str.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(note.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!condition.trim().isEmpty()) {
                    secondTable.addCell(bluerow(condition));
                } else {
                    secondTable.addCell("");
                }

            }

            if (check_list_type.equals("4")) {

                secondTable.addCell(bluerow("" + typeCount));
                typeCount++;

                if (!str.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(str.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(note.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!condition.trim().isEmpty()) {
                    secondTable.addCell(readingTable(condition, range));
                } else {
                    secondTable.addCell("");
                }

            }

        }
        return secondTable;
    }

    /**
     * Table for type 5 items. Condition "1" marks pass, "2" marks fail, any other non-empty value
     * marks not applicable, and an empty condition shows image 5 in all three columns.
     */
    private PdfPTable conditionTable5(List<InspectionChkModel> sortList) throws DocumentException, IOException {
        PdfPTable secondTable = new PdfPTable(4);
        secondTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        secondTable.setWidths(new float[]{0.7f, 2.8f, 3.0f, 3.5f});
        secondTable.addCell(checkListHeader(mContext.getString(R.string.sn)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
        secondTable.addCell(passFailCheckBoxTable());

        for (int k = 0; k < sortList.size(); k++) {
            String str = sortList.get(k).getCheckList();
            String condition = sortList.get(k).getCondition();
            String note = sortList.get(k).getNote();
            String check_list_type = sortList.get(k).getType();
            if (check_list_type.equals("5")) {

                secondTable.addCell(bluerow("" + typeCount));
                typeCount++;

                if (!str.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(str.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(note.trim()));
                } else {
                    secondTable.addCell("");
                }

                PdfPTable conditionTable = new PdfPTable(3);
                conditionTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                conditionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                conditionTable.setWidths(new float[]{2.0f, 2.0f, 2.0f});
                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        conditionTable.addCell(checkImg(1));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(2));
                        conditionTable.addCell(checkImg(5));
                    } else {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(4));
                    }
                } else {
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                }

                secondTable.addCell(conditionTable);
            }
        }

        return secondTable;
    }

    /**
     * Table for type 6 items, following the same rules as type 5, with ok, faulty and
     * not-applicable headings.
     */
    private PdfPTable conditionTable6(List<InspectionChkModel> sortList) throws DocumentException, IOException {
        PdfPTable secondTable = new PdfPTable(4);
        secondTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        secondTable.setWidths(new float[]{0.7f, 2.8f, 3.0f, 3.5f});
        secondTable.addCell(checkListHeader(mContext.getString(R.string.sn)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        secondTable.addCell(checkListHeader(mContext.getString(R.string.report22)));
        secondTable.addCell(okFaultyCheckBoxTable());

        for (int k = 0; k < sortList.size(); k++) {
            String str = sortList.get(k).getCheckList();
            String condition = sortList.get(k).getCondition();
            String note = sortList.get(k).getNote();
            String check_list_type = sortList.get(k).getType();
            if (check_list_type.equals("6")) {

                secondTable.addCell(bluerow("" + typeCount));
                typeCount++;

                if (!str.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(str.trim()));
                } else {
                    secondTable.addCell("");
                }

                if (!note.trim().isEmpty()) {
                    secondTable.addCell(inspectionItem(note.trim()));
                } else {
                    secondTable.addCell("");
                }

                PdfPTable conditionTable = new PdfPTable(3);
                conditionTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                conditionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                conditionTable.setWidths(new float[]{2.0f, 2.0f, 2.0f});
                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        conditionTable.addCell(checkImg(1));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                    } else if (condition.trim().equals("2")) {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(2));
                        conditionTable.addCell(checkImg(5));
                    } else {
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(5));
                        conditionTable.addCell(checkImg(4));
                    }
                } else {
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                    conditionTable.addCell(checkImg(5));
                }

                secondTable.addCell(conditionTable);
            }
        }
        return secondTable;
    }

    /**
     * Three borderless cells: a marker, the reading and its range in brackets. With range "10-50"
     * and reading "5.5", 10 <= 5.5 is false, so the out-of-range marker is shown, then "5.5" and
     * "(10-50)". Both bounds are inclusive, matching saveData.
     */
    private PdfPCell readingTable(String readingValue, String range) throws DocumentException, IOException {

        PdfPTable secondTable = new PdfPTable(3);
        secondTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        secondTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        secondTable.setWidths(new float[]{3.0f, 3.0f, 3.0f});

        String[] values = range.split("-");

        float val = Float.parseFloat(readingValue);

        float low = Float.parseFloat(values[0]);
        float high = Float.parseFloat(values[1]);

        if ((low <= val) && (high >= val)) {
            secondTable.addCell(roundImg(1));
        } else {
            secondTable.addCell(roundImg(2));
        }
        secondTable.addCell(centerBorderLessText(readingValue));
        // Any "^" in the stored range is shown as "-" in the bracketed range text.
        secondTable.addCell(centerBorderLessText("(" + range.replace("^", "-") + ")"));

        PdfPCell signatureCell = new PdfPCell(secondTable);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureCell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
        return signatureCell;
    }

    /**
     * Header cell for the four-way condition column, on the same grey as the other checklist
     * headers. The replace column is given slightly more width than the other three.
     */
    private PdfPCell fourCheckBoxTable() throws DocumentException {
        PdfPTable table = new PdfPTable(4);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidths(new float[]{2.0f, 2.0f, 2.5f, 2.0f});
        table.addCell(checkListHeader(mContext.getString(R.string.good)));
        table.addCell(checkListHeader(mContext.getString(R.string.repair)));
        table.addCell(checkListHeader(mContext.getString(R.string.replace)));
        table.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell signatureCell = new PdfPCell(table);
        String color = "#D3D3D3";
        BaseColor serialColor = WebColors.getRGBColor(color);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureCell.setBackgroundColor(serialColor);
        return signatureCell;
    }

    /**
     * Header cell for the yes/no column with three labels on a grey background.
     */
    private PdfPCell yesNoCheckBoxTable() throws DocumentException {
        PdfPTable table = new PdfPTable(3);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidths(new float[]{2.0f, 2.0f, 2.0f});
        table.addCell(checkListHeader(mContext.getString(R.string.yes)));
        table.addCell(checkListHeader(mContext.getString(R.string.no)));
        table.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell signatureCell = new PdfPCell(table);
        String color = "#D3D3D3";
        BaseColor serialColor = WebColors.getRGBColor(color);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureCell.setBackgroundColor(serialColor);
        return signatureCell;
    }

    /**
     * Header cell for the pass/fail column with three labels on a grey background.
     */
    private PdfPCell passFailCheckBoxTable() throws DocumentException {

        PdfPTable table = new PdfPTable(3);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidths(new float[]{2.0f, 2.0f, 2.0f});
        table.addCell(checkListHeader(mContext.getString(R.string.pass)));
        table.addCell(checkListHeader(mContext.getString(R.string.fail)));
        table.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell signatureCell = new PdfPCell(table);
        String color = "#D3D3D3";
        BaseColor serialColor = WebColors.getRGBColor(color);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureCell.setBackgroundColor(serialColor);
        return signatureCell;
    }

    /**
     * Header cell for the ok/faulty column with three labels on a grey background.
     */
    private PdfPCell okFaultyCheckBoxTable() throws DocumentException {

        PdfPTable table = new PdfPTable(3);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidths(new float[]{2.0f, 2.0f, 2.0f});
        table.addCell(checkListHeader(mContext.getString(R.string.ok)));
        table.addCell(checkListHeader(mContext.getString(R.string.faulty)));
        table.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell signatureCell = new PdfPCell(table);
        String color = "#D3D3D3";
        BaseColor serialColor = WebColors.getRGBColor(color);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureCell.setBackgroundColor(serialColor);
        return signatureCell;
    }

    // In-range (1) or out-of-range marker for a reading
    public PdfPCell roundImg(int type) throws BadElementException, IOException {
        Bitmap bmp = null;
        if (type == 1) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check1);
        } else {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check3);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(20, 20);
        PdfPCell signatureCell = new PdfPCell(img, false);
        signatureCell.setBorder(Rectangle.NO_BORDER);
        signatureCell.setPadding(1f);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return signatureCell;
    }

    /**
     * Types 1 to 4 select drawables check1 to check4, and any other value selects check5, the
     * image every unselected condition column uses. The image is sized the same way as roundImg,
     * but without the 1-point padding.
     */
    public PdfPCell checkImg(int type) throws BadElementException, IOException {
        Bitmap bmp = null;
        if (type == 1) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check1);
        } else if (type == 2) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check2);
        } else if (type == 3) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check3);
        } else if (type == 4) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check4);
        } else {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.check5);
        }


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(20, 20);

        PdfPCell signatureCell = new PdfPCell(img, false);
        signatureCell.setBorder(Rectangle.NO_BORDER);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        return signatureCell;
    }

    /**
     * Draws a black bar 1 point high that spans the page width, used as a rule under the header.
     */
    private PdfPTable tableLine() {
        PdfPTable mTable = new PdfPTable(1);
        mTable.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(1);
        mTable.addCell(cell);
        return mTable;
    }

    /**
     * logo display pdf
     **/
    private PdfPCell setLogo(String path) {
        // This cell is returned unchanged when the fetch or decoding fails, so the header row
        // still gets its second cell.
        PdfPCell logo = new PdfPCell();
        try {
            URL url = new URL(path);
            // Image.getInstance with a URL downloads the logo while the layout runs, so report
            // creation waits on the network here.
            Image image = Image.getInstance(url);
            // Fits the logo inside an 80 by 80 point box with its aspect ratio kept.
            image.scaleToFit(80, 80);
            logo = new PdfPCell(image, false);
            logo.setBorder(Rectangle.NO_BORDER);
            logo.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logo;
    }

    /**
     * A missing file falls back to the bundled heavylogo drawable. An existing file is decoded at
     * a quarter of its width and height, so an 800 by 400 logo decodes as 200 by 100 and is then
     * fitted to 80 by 40 points. Any failure returns an empty cell so the header row stays
     * complete.
     */
    private PdfPCell setLogoOffline(String path) {
        File imgFile = new File(path);
        if (!imgFile.exists()) {
            try {
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image image = Image.getInstance(stream.toByteArray());
                image.scaleToFit(80, 80);

                PdfPCell logo = new PdfPCell(image, false);
                logo.setBorder(Rectangle.NO_BORDER);
                logo.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return logo;
            } catch (Exception e) {
                return new PdfPCell();
            }
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            Bitmap bmp = BitmapFactory.decodeFile(path.trim(), options);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.scaleToFit(80, 80);

            PdfPCell logo = new PdfPCell(image, false);
            logo.setBorder(Rectangle.NO_BORDER);
            logo.setHorizontalAlignment(Element.ALIGN_RIGHT);
            return logo;
        } catch (Exception e) {
            return new PdfPCell();
        }
    }


    /**
     * PNG keeps the signature strokes lossless. The image is fitted into a 100 by 80 point box and
     * centred with 5 points of padding above and below.
     */
    private PdfPCell singCell(Bitmap signeBitmap) throws IOException, BadElementException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        signeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(100, 80);

        // container cell + signature
        PdfPCell signatureCell = new PdfPCell(image, false);
        signatureCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureCell.setBorder(Rectangle.NO_BORDER);
        signatureCell.setPaddingTop(5);
        signatureCell.setPaddingBottom(5);
        return signatureCell;
    }

    /**
     * Turns a stored photo path into a cell. The photo is decoded at a quarter size, turned
     * upright, re-encoded as JPEG at quality 70 and fitted into 250 by 200 points. A 4000 by 3000
     * photo decodes as 1000 by 750, and the fit scale is min(250/1000, 200/750), which is 0.25, so
     * it is drawn at 250 by 187.5 points.
     */
    private PdfPCell img(String path) throws BadElementException, IOException {
        Uri picUri = Uri.parse(path.trim());
        Bitmap bmp = RotateBitmapImage(picUri);
        // An unreadable photo leaves its place empty, and the rest of the report is still made.
        if (bmp == null) {
            return new PdfPCell();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(250, 200);

        PdfPCell signatureCell = new PdfPCell(img, false);
        signatureCell.setBorder(Rectangle.NO_BORDER);

        return signatureCell;
    }

    public PdfPCell boldHeadingAlignRight(String title_insp) {
        PdfPCell logo = new PdfPCell(new Phrase(title_insp, subFont));
        logo.setHorizontalAlignment(Element.ALIGN_RIGHT);
        logo.setBorder(Rectangle.NO_BORDER);
        logo.setPaddingBottom(10);
        logo.setPaddingLeft(5);
        return logo;
    }

    public PdfPCell boldHeadingAlignCenter(String title_insp) {
        PdfPCell logo = new PdfPCell(new Phrase(title_insp, subFont));
        logo.setHorizontalAlignment(Element.ALIGN_CENTER);
        logo.setBorder(Rectangle.NO_BORDER);
        logo.setPaddingBottom(10);
        logo.setPaddingLeft(5);
        return logo;
    }

    private static PdfPCell redrow(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        String colorCode = "#FF0000";
        BaseColor serialColor = WebColors.getRGBColor(colorCode);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(serialColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Centred catFont text without a border, used for the signature lines and the signer names.
     */
    private PdfPCell boldHeading2(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Centred, fully bordered body text, used for serial numbers and type 3 reading values.
     */
    private PdfPCell bluerow(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Centred body text without a border, used inside readingTable for the value and its range.
     */
    private PdfPCell centerBorderLessText(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingTop(3);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Left-aligned, fully bordered body text for item names and item remarks in the checklist
     * tables.
     */
    private PdfPCell inspectionItem(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Grey, bordered, centred label cell shared by the column headers, the condition label tables
     * and the remark heading.
     */
    private PdfPCell checkListHeader(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        String colorCode = "#D3D3D3";
        BaseColor serialColor = WebColors.getRGBColor(colorCode);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(serialColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell createBelowValueCell(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * Left-aligned subheading in catFont2, used under the report title for the checklist name.
     */
    private PdfPCell boldHeading3(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(3);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell darkredrow(String param_strNote) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFontWhite));
        String colorCode = "#FF0000";
        BaseColor serialColor = WebColors.getRGBColor(colorCode);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(serialColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Left-aligned catFont label for the summary table's left column.
     */
    private PdfPCell userHeaderName(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Left-aligned body text without a border, used for most header, summary and custom field
     * values.
     */
    private PdfPCell userHeaderValue(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Same as userHeaderValue but with 2 points of left padding instead of 5, used for the vehicle
     * status label.
     */
    private PdfPCell userHeaderValue1(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(2);
        return cell;
    }

    /**
     * Centred catFont heading with 10 points of padding below, used as the title of each checklist
     * section.
     */
    private PdfPCell boldHeading(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell redCell(String param_strNote) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFontWhite));
        String colorCode = "#FF0000";
        BaseColor serialColor = WebColors.getRGBColor(colorCode);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(serialColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Sets the shared colorFont to red before building the phrase; used for breakdown status and
     * an unsafe answer.
     */
    private PdfPCell redFontCell(String param_strNote) {
        colorFont.setColor(255, 0, 0);
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, colorFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Sets the shared colorFont to green (11, 129, 0) before building the phrase; used for any
     * safe-to-use answer other than "No".
     */
    private PdfPCell greenFontCell(String param_strNote) {
        colorFont.setColor(11, 129, 0);
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, colorFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Sets the shared colorFont to orange before building the phrase; used for the
     * maintenance-required status.
     */
    private PdfPCell yellowFontCell(String param_strNote) {
        colorFont.setColor(BaseColor.ORANGE);
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, colorFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell greenCell(String param_strNote) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, subFontWhite));
        String colorCode = "#0b8100";
        BaseColor serialColor = WebColors.getRGBColor(colorCode);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(serialColor);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Left-aligned catFont2 heading with 10 points of padding below, used for block titles and
     * photo item headings.
     */
    private PdfPCell boldHeading1(String param_strNote) {
        PdfPCell cell = new PdfPCell(new Phrase(param_strNote, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    /**
     * Returns the photo decoded at a quarter size and turned upright according to its EXIF
     * orientation, or null when it cannot be decoded. A media scan broadcast is sent for the URI
     * first.
     */
    public Bitmap RotateBitmapImage(Uri selectedImage) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(selectedImage);
        mContext.sendBroadcast(mediaScanIntent);
        ExifInterface ei = null;
        String path = selectedImage.getPath();
        int alt_orien = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bitmapOrigin = BitmapFactory.decodeFile(path, bmOptions);
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without EXIF data, or when the orientation tag is absent, the orientation stays 1,
        // meaning no rotation.
        String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        if (orientString != null) {
            alt_orien = Integer.parseInt(orientString);
        }

        // Only orientations 3, 6 and 8 rotate, by 180, 90 and 270 degrees. Other values, including
        // the mirrored ones, leave the photo unrotated.
        int rotationAngle = 0;
        if (alt_orien == 1) rotationAngle = 0;
        else if (alt_orien == 3) rotationAngle = 180;
        else if (alt_orien == 6) rotationAngle = 90;
        else if (alt_orien == 8) rotationAngle = 270;

        Uri picUri = Uri.parse(path);
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = 4;
        op.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap bmp = BitmapFactory.decodeFile(picUri.getPath(), op);
        // A photo that can no longer be read, for example deleted, gives null.
        if (bmp == null) {
            return null;
        }

        return rotateImage(bmp, rotationAngle);
    }

    /**
     * Black bar 2 points high, drawn across the top of the footer table on every page.
     */
    private PdfPTable pdfLine() {
        PdfPTable mTable = new PdfPTable(1);
        mTable.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(2);
        mTable.addCell(cell);
        return mTable;
    }

    /**
     * Rotates by the given angle in degrees, with filtering for smoother edges. A 90 or 270 degree
     * turn swaps width and height, so 1000 by 750 becomes 750 by 1000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = 4;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    public class Header extends PdfPageEventHelper {

        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }

    /**
     * Page event that draws the prebuilt footer table at a fixed spot at the end of each page it
     * is registered for; the table must already have a total width.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 mean every row. The table's left edge is at x 36 and its top at y 64,
            // inside the 72-point bottom margin. It is written to the direct content, so it draws
            // over page content rather than taking space in the flow.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }
}
