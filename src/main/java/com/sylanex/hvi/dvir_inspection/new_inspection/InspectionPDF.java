/*
 * Turns the draft checklist of the current inspection into a PDF report, records it and its failed
 * items in local databases, sends alerts, uploads the file and then offers to open it. The
 * constructor does all of this in one pass: it loads the draft rows keyed by
 * DvirStep1.INSPECTION_ID, calls createPDF (which fills the document through createTable,
 * chekListTableBox and the cell helpers), and only if the file was written calls saveData and then
 * deleteData. The font fields are set in createTable and read by every cell helper, so no helper
 * may build text cells before createTable has run. saveData marks failed items, creates a task for
 * each one, saves a DVIR_Inspection row, sends Volley notifications when offline is 2, queues a
 * Retrofit upload whose callbacks mark the row as not uploaded on failure, and shows the result
 * dialog.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.dvir_inspection.DVIRDB;
import com.sylanex.hvi.dvir_inspection.DVIR_Inspection;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftModel;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds a single report run. All inputs arrive through the constructor, and the heavy work runs
 * inside it, so it is built for the side effects and the instance is not reused. The context
 * passed in is cast to Activity in several places, so it must be an Activity.
 */
public class InspectionPDF {

    /**
     * These fonts are static, so every instance shares them. Each createTable call assigns them
     * again from the stored font-size setting. The static redrow and yellowrow read subFont, so
     * they work only after a createTable call has run.
     */
    private static Font catFont, catFontHead, catFont2;
    private static Font smallBold1, subFont;
    /**
     * Static and reassigned by each constructor. The PDF name is appended to it directly, with no
     * separator added here.
     */
    public static String tempDir;
    private String pdfFilePath = "";
    /**
     * signeBitmap always fills the third signature column. signeBitmap1 and signeBitmap2 are drawn
     * only when signFlag1 or signFlag2 equals "1".
     */
    private Bitmap signeBitmap, signeBitmap1, signeBitmap2;
    private String condition, safe_to_use, note, status, priority,
            signFlag1, signFlag2, maintenanceRequired, inspName;
    private String nameValue1, nameValue2;
    /**
     * Compared with two values: 1 makes the header logo come from a local file path, and 2 allows
     * the e-mail and app notifications in saveData. Any other value does neither.
     */
    private int offline;
    private Context mContext;
    /**
     * colorFont is one shared Font object. redFontCell, greenFontCell and yellowFontCell each set
     * its colour just before they build their phrase.
     */
    private Font linkfont, colorFont;
    /**
     * Kept as a field so that createTable, which only receives the Document, can register the
     * footer page event on the same writer.
     */
    private PdfWriter writer;
    private Font subFontWhite;
    /**
     * These are the checklist rows of the inspection, in database order. chekListTableBox regroups
     * and sorts them for the report, and saveData walks them in this order to find failures.
     */
    private ArrayList<InspectionChkModel> mList;
    /**
     * Only element 0 is ever read. It supplies the vehicle, location, inspector and extra fields,
     * so this list must not be empty or header building and saving throw.
     */
    private ArrayList<DraftModel> draftList;
    NetworkCheck networkCheck;
    SharedValue shared;
    String userEmail;
    /**
     * Set to true only after document.close() returns without an exception. The constructor uses
     * it to decide between continuing and showing the failure alert.
     */
    private boolean pdfCreated;

    /**
     * Runs the whole flow on the calling thread: load drafts, write the PDF, then save, notify,
     * upload and clean up. Network logo loading and image decoding in createPDF happen here as
     * well. Signature files and drafts are removed only when the PDF was written.
     */
    public InspectionPDF(Context context, Bitmap signeBitmap, String condition, String safe_to_use, String note,
                         String status, String priority, String maintenanceRequired, String signFlag1, String signFlag2,
                         String nameValue1, String nameValue2, Bitmap signeBitmap1, Bitmap signeBitmap2, String inspName,
                         int offline) {
        this.signeBitmap = signeBitmap;
        this.condition = condition;
        this.note = note;
        this.safe_to_use = safe_to_use;
        this.status = status;
        this.priority = priority;
        this.signFlag1 = signFlag1;
        this.signFlag2 = signFlag2;
        this.offline = offline;
        this.maintenanceRequired = maintenanceRequired;
        this.nameValue1 = nameValue1;
        this.nameValue2 = nameValue2;
        this.signeBitmap1 = signeBitmap1;
        this.signeBitmap2 = signeBitmap2;
        this.inspName = inspName;
        shared = new SharedValue(context);
        // Defaults to null when no e-mail has been stored. Later code strips characters from it
        // and sends it, so it is expected to be set by the time a report is made.
        userEmail = shared.getValue("userEmail", null);
        mContext = context;
        MakeDirectory md = new MakeDirectory();
        // The directory path is resolved once per instance and also written to the static tempDir.
        tempDir = md.getDirectory(context, "InspectionPDF").toString();

        // Both lists must be loaded before createPDF, because createTable and chekListTableBox
        // read them while building the document.
        mList = new DraftDB(mContext).getInspectionAll(DvirStep1.INSPECTION_ID);
        draftList = new DraftDB(mContext).getDraftByInspectionID(DvirStep1.INSPECTION_ID);

        // Whole seconds since the epoch, used to keep repeated reports for one report number
        // apart. For example, 1700000000123 ms becomes "1700000000".
        String pdfTime = Long.toString(System.currentTimeMillis() / 1000);
        // The regex keeps only letters, digits, dots and commas. A report number "DV-12/3" becomes
        // "DV123", giving a name such as "DV123_1700000000".
        String pdfName = DvirStep1.REPORT_NUMBER.replaceAll("[^.,a-zA-Z0-9]", "") + "_" + pdfTime;
        pdfFilePath = tempDir + pdfName + ".pdf";
        // createPDF catches every exception itself. The only sign of failure is pdfCreated staying
        // false.
        createPDF();
        // On failure the alert is posted to the UI thread, and saving, upload and cleanup are
        // skipped. The drafts and signature files therefore stay in place, so the report can be
        // made again.
        if (!pdfCreated) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    alertDialog(mContext.getString(R.string.alert), mContext.getString(R.string.pdfnotexist));
                }
            });
            return;
        }
        // saveData works from the in-memory mList and draftList. Deleting the database drafts
        // afterwards does not affect the upload callbacks, which still read draftList.get(0).
        saveData(pdfName);
        // Runs only after saveData has stored the dashboard row and queued the upload, so the
        // drafts are never removed before their data is saved elsewhere.
        deleteData();
    }

    /**
     * Clears every file in the Signatures directory, then removes all draft rows of this
     * inspection ID. The call order in the constructor makes this the last step of a successful
     * run.
     */
    private void deleteData() {
        //This code delete sign-image from mobile storage
        MakeDirectory md = new MakeDirectory();
        File dir = new File(md.getDirectory(mContext, "Signatures").toString());
        // If the directory does not exist, the file loop is skipped, but the draft rows are still
        // deleted.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
        // Delete All DraftDB after successful insert to DVIRDatabase
        new DraftDB(mContext).deleteInspectionAll(DvirStep1.INSPECTION_ID);

    }

    /**
     * Creates one work-order task for a failed checklist item and stores it locally through
     * TaskDB. Vehicle and inspection IDs come from draftList.get(0), so every task of one report
     * points at the same vehicle and inspection. The fixed values are source "1", status "0" and
     * added flag "1". Reported and added fields get the same user and timestamp source. The upload
     * callbacks in saveData later call taskSync.
     */
    private void insertFaultList(final String checklist_id, final String check_list, final String task_type, final String inspection_note) {

        final String vehicle_number = draftList.get(0).getVehicle_number();
        final String vehicle_name = draftList.get(0).getVehicle_name();
        final String inspection_id = draftList.get(0).getInspection_id();
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(userEmail);
        task.setVehicle_number(vehicle_number);
        task.setVehicle_name(vehicle_name);
        task.setSource("1");
        task.setChecklist_id(checklist_id);
        task.setTask_name(check_list);
        task.setTask_type(task_type);
        task.setTask_status("0");
        task.setAdded_flag("1");
        task.setInspection_id(inspection_id);
        task.setInspection_number(DvirStep1.REPORT_NUMBER);
        task.setInspection_note(inspection_note);
        // The reported time and the added time are each read from shared.getDateTime() at the
        // moment of the call.
        task.setReported_date(shared.getDateTime());
        task.setReported_by(shared.getUserID());
        task.setAdded_date(shared.getDateTime());
        task.setAdded_by(shared.getUserID());

        new TaskDB(mContext).insertInspection(task);
    }

    /**
     * Scans every checklist row for failures, then saves the report row, sends notifications and
     * starts the upload. Each failure adds "^" plus its text to fail_note and fail_item and
     * creates a task through insertFaultList. Two failures, "Brakes" and "Lights", give fail_item
     * "^Brakes^Lights". An empty fail_item means nothing failed.
     */
    private void saveData(String file_name) {
        String fail_note = "";
        String fail_item = "";

        for (int i = 0; i < mList.size(); i++) {
            String checklist_id = mList.get(i).getmId();
            String checkList = mList.get(i).getCheckList();
            String conditionStr = mList.get(i).getCondition();
            String type = mList.get(i).getType();
            String range = mList.get(i).getRange();
            String note = mList.get(i).getNote();

            // For type "1", condition "2" or "3" counts as a failure. Any other value, including
            // blank, passes.
            if (type.equals("1")) {
                if (conditionStr.trim().equals("2")) {
                    fail_note = fail_note + "^" + note;
                    fail_item = fail_item + "^" + checkList;

                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.fail), note);
                } else if (conditionStr.trim().equals("3")) {
                    fail_note = fail_note + "^" + note;
                    fail_item = fail_item + "^" + checkList;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.fail), note);
                }
            } else if (type.equals("2")) {
                if (conditionStr.trim().equals("2")) {
                    fail_note = fail_note + "^" + note;
                    fail_item = fail_item + "^" + checkList;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.fail), note);
                }
            } else if (type.equals("4")) {
                // For type 4, range must have the form "min-max" and the condition must be a
                // number. The check is inclusive: with range "10-20", a value of 20 passes and 25
                // fails. A reading the number field lets through, such as "-" or ".", is not a
                // fault, as in DvirStep3.
                String[] values = range.split("-");

                float min, max, floatValue;
                try {
                    min = Float.parseFloat(values[0]);
                    max = Float.parseFloat(values[1]);

                    floatValue = Float.parseFloat(conditionStr);
                } catch (RuntimeException e) {
                    continue;
                }

                // This is the same inclusive test as the existing note. With range "10-20", a
                // reading of 9.5 fails and a reading of 10 passes.
                if (!((min <= floatValue) && (max >= floatValue))) {
                    fail_note = fail_note + "^" + note;
                    fail_item = fail_item + "^" + checkList;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.fail), note);

                }
            } else if (type.equals("5")) {
                if (conditionStr.trim().equals("2")) {
                    fail_note = fail_note + "^" + note;
                    fail_item = fail_item + "^" + checkList;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.fail), note);

                }
            } else if (type.equals("6")) {
                if (conditionStr.trim().equals("2")) {
                    fail_note = fail_note + "^" + note;
                    fail_item = fail_item + "^" + checkList;
                    insertFaultList(checklist_id, checkList, mContext.getString(R.string.fail), note);

                }
            }
        }
//      DVIR database
        DVIR_Inspection item = new DVIR_Inspection();
        item.setmId(draftList.get(0).getInspection_id() + "");
        item.setMaster_email(userEmail + "");
        item.setReport_number(DvirStep1.REPORT_NUMBER + "");
        item.setLocation(draftList.get(0).getLocation() + "");
        item.setLat_long(draftList.get(0).getLat_long() + "");
        item.setFull_location(draftList.get(0).getFull_location() + "");
        item.setInspection_date(draftList.get(0).getInspection_date() + "");
        item.setInspector(draftList.get(0).getInspector() + "");

        item.setVehicle_name(draftList.get(0).getVehicle_name() + "");
        item.setVehicle_number(draftList.get(0).getVehicle_number() + "");
        item.setVehicle_vin(draftList.get(0).getVehicle_vin() + "");
        item.setMeter_reading(draftList.get(0).getMeter_reading() + "");
        item.setVehicle_model(draftList.get(0).getVehicle_model() + "");
        item.setInspector_id(shared.getUserID() + "");
        // Form_id is the draft's checklist_id and is passed without the "" concatenation, so a
        // null value stays null here.
        item.setForm_id(draftList.get(0).getChecklist_id());
        item.setFail_note(fail_note + "");
        item.setVehicle_status(status + "");
        // Deployed starts at "0". Pass and na are stored empty, and only the caret-joined fail
        // list is recorded.
        item.setDeployed("0");
        item.setMaintenance_priority(priority + "");
        item.setMaintenance_required(maintenanceRequired + "");

        item.setPass("");
        item.setFail(fail_item + "");
        item.setNa("");
        item.setOperator_name(draftList.get(0).getInspector() + "");
        item.setChecklist_name(draftList.get(0).getChecklist_name() + "");
        item.setField1(draftList.get(0).getField1() + "");
        item.setField2(draftList.get(0).getField2() + "");
        item.setField3(draftList.get(0).getField3() + "");
        item.setField4(draftList.get(0).getField4() + "");
        item.setField5(draftList.get(0).getField5() + "");
        item.setOverall_condition(condition + "");
        item.setSafe_to_use(safe_to_use + "");
        item.setOverall_remark(note + "");
        item.setPdf_local_path(pdfFilePath + "");
        item.setTrailer("");

        String email_id = userEmail.replaceAll("[@.]", "");
        // The URL ends with file_name plus ".pdf". The upload sends file_name as report_no and the
        // local file, whose name ends with ".pdf", so the stored link points at the uploaded
        // file's expected place.
        String pdf_url = "https://reports.example/upload/report/" + email_id + "/" + file_name + ".pdf";
        // Breakdown takes precedence: when the status is breakdown and offline is 2, breakdown
        // mail goes out even if no item failed. The fault branch below runs only for other
        // statuses that have at least one failed item.
        if (status.equals(mContext.getString(R.string.breakdown)) && offline == 2) {
            NotificationDB db = new NotificationDB(mContext);
            // These are per-vehicle recipient lists: one of e-mail addresses and one of app team
            // IDs. The local mList here hides the checklist field of the same name for the rest of
            // this block.
            List<HVI_Notification> mListEmail = db.getInspectionNotificationEmail(draftList.get(0).getVehicle_number());
            List<HVI_Notification> mList = db.getInspectionNotificationApp(draftList.get(0).getVehicle_number());
            // With no vehicle-specific e-mail recipients, one mail goes to the stored
            // notification_email, or to the user's own e-mail if that is unset. In this case no
            // app notification is sent, because the app loop sits only in the else branch.
            if (mListEmail.size() == 0) {
                SharedValue shared = new SharedValue(mContext);
                String email = shared.getValue("notification_email", userEmail);
                sendMailBreakdown(email, DvirStep1.REPORT_NUMBER, fail_item, note, pdf_url);
            } else {
                // Each configured address gets its own request. Then each team ID from the app
                // list gets a push request with the same report item.
                for (int i = 0; i < mListEmail.size(); i++) {
                    String email = mListEmail.get(i).getNotification_email();
                    sendMailBreakdown(email, DvirStep1.REPORT_NUMBER, fail_item, note, pdf_url);
                }
                for (int j = 0; j < mList.size(); j++) {
                    String assign = mList.get(j).getTeam_id();
                    sendAppNotificationBreakdown(assign, item);
                }
            }

        } else if (!fail_item.isEmpty() && offline == 2) {
            NotificationDB db = new NotificationDB(mContext);
            List<HVI_Notification> mListEmail = db.getInspectionNotificationEmail(draftList.get(0).getVehicle_number());
            List<HVI_Notification> mList = db.getInspectionNotificationApp(draftList.get(0).getVehicle_number());
            if (mListEmail.size() == 0) {
                SharedValue shared = new SharedValue(mContext);
                String email = shared.getValue("notification_email", userEmail);
                sendMail(email, DvirStep1.REPORT_NUMBER, fail_item, note, pdf_url);
            } else {
                for (int i = 0; i < mListEmail.size(); i++) {
                    String email = mListEmail.get(i).getNotification_email();
                    sendMail(email, DvirStep1.REPORT_NUMBER, fail_item, note, pdf_url);

                }
                for (int j = 0; j < mList.size(); j++) {
                    String assign = mList.get(j).getTeam_id();
                    sendAppNotification(assign, item);
                }
            }
        }

        // These fields are set after the notification calls. uploaded starts as "1" and is saved
        // that way, and the upload callbacks rewrite it to "0" if the upload fails.
        item.setFile_name(file_name);
        item.setPdf_url(pdf_url);
        item.setDvir_type(DvirStep1.dvir_type);
        item.setUploaded("1");
        item.setArchive("0");
        item.setApp_version(mContext.getString(R.string.app_version));
        // The dashboard row is saved before the upload starts, so the report appears locally even
        // if the network request never finishes.
        new DVIRDB(mContext).saveDashboard(item);

        //Upload PDF to server
        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        // The multipart request sends three parts: the file under form field "pdf" with its own
        // name, plus the stripped e-mail and the file name as plain form parts.
        File file = new File(pdfFilePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody e_mail = RequestBody.create(MultipartBody.FORM, email_id);
        RequestBody report_no = RequestBody.create(MultipartBody.FORM, file_name);
        Call<String> call = apiInterface.inspectionPDFupload(body, e_mail, report_no);
        // Retrofit enqueue returns at once and runs the callbacks later. openPDF below does not
        // wait for them, and the success dialog means the report was generated, not uploaded.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any non-2xx response marks the saved row as not uploaded. The ID is set again
                // from the first draft row so that update targets the row saved above. taskSync
                // runs whether the upload succeeded or not.
                if (!response.isSuccessful()) {
                    item.setmId(draftList.get(0).getInspection_id());
                    item.setUploaded("0");
                    new DVIRDB(mContext).update(item);
                }
                new TaskDB(mContext).taskSync();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                item.setmId(draftList.get(0).getInspection_id());
                item.setUploaded("0");
                new DVIRDB(mContext).update(item);
                new TaskDB(mContext).taskSync();
            }
        });
        // Shows the success dialog right after queuing the upload. The dialog is posted to the UI
        // thread, since this method may run off it.
        openPDF();
    }

    private void sendAppNotificationBreakdown(final String assign, final DVIR_Inspection item) {
        final String masterEmail = userEmail.replaceAll("[@.]", "");
        String userId = assign.replaceAll("[@.]", "");
        final String topic = masterEmail + userId;
        StringRequest runtime_permission = new StringRequest(Request.Method.POST, "https://reports.example/firebase/send_hvi_notification.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("topic", topic);
                params.put("area", "breakdown");
                params.put("master_email", userEmail);
                params.put("assign", assign);
                params.put("report_number", item.getReport_number());
                params.put("vehicle_number", item.getVehicle_number());
                params.put("wo_number", "");
                params.put("wo_status", "");
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };
        // The request has a 10,000 ms timeout, one retry, and a backoff multiplier of 1.0, so the
        // retry waits just as long.
        runtime_permission.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        // All requests use the app-wide request queue.
        VolleyService.queue(mContext).add(runtime_permission);
    }

    /**
     * Sends the breakdown e-mail request for one recipient. It includes the report number, the
     * vehicle number, name and category from the first draft row, the failed items, the overall
     * remark and the expected PDF link.
     */
    private void sendMailBreakdown(final String email_id, final String report_number, String fail_item,
                                   final String overall_remark, final String pdf_url) {

        // Turns the caret list into commas. "^Brakes^Lights" becomes ", Brakes, Lights", and an
        // empty list stays empty.
        final String failItem = fail_item.replace("^", ", ");
        StringRequest runtime_permission = new StringRequest(Request.Method.POST, "https://reports.example/notification/breakdown.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email_id);
                params.put("report", report_number);
                params.put("vehicle", draftList.get(0).getVehicle_number());
                params.put("item", failItem);
                params.put("note", overall_remark);
                params.put("pdf_url", pdf_url);
                params.put("category", draftList.get(0).getVehicle_category());
                params.put("name", draftList.get(0).getVehicle_name());
                return params;
            }
        };

        runtime_permission.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyService.queue(mContext).add(runtime_permission);

    }

    /**
     * Sends the defect alert e-mail request for one recipient. The fields are the same as in the
     * breakdown mail, except that the vehicle label may carry the status.
     */
    private void sendMail(final String email_id, final String report_number, String fail_item,
                          final String overall_remark, final String pdf_url) {

        final String failItem = fail_item.replace("^", ", ");
        String vehicle_number = draftList.get(0).getVehicle_number();

        // When the field status equals the breakdown string, the vehicle label gets the status in
        // parentheses, so "TRK7" becomes "TRK7 (" plus the status plus ")". Otherwise it is the
        // plain vehicle number.
        String vehicleNo = !status.equals(mContext.getString(R.string.breakdown)) ? vehicle_number : vehicle_number + " (" + status + ")";

        StringRequest runtime_permission = new StringRequest(Request.Method.POST, "https://reports.example/notification/defect_alert.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email_id);
                params.put("report", report_number);
                params.put("vehicle", vehicleNo);
                params.put("item", failItem);
                params.put("note", overall_remark);
                params.put("pdf_url", pdf_url);
                params.put("category", draftList.get(0).getVehicle_category());
                params.put("name", draftList.get(0).getVehicle_name());
                return params;
            }
        };
        runtime_permission.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyService.queue(mContext).add(runtime_permission);
    }

    /**
     * This is the same push request as sendAppNotificationBreakdown, with the same topic rule, but
     * with area "inspection_fault".
     */
    private void sendAppNotification(final String assign, final DVIR_Inspection item) {
        final String masterEmail = userEmail.replaceAll("[@.]", "");
        String userId = assign.replaceAll("[@.]", "");
        final String topic = masterEmail + userId;
        StringRequest runtime_permission = new StringRequest(Request.Method.POST, "https://reports.example/firebase/send_hvi_notification.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("topic", topic);
                params.put("area", "inspection_fault");
                params.put("master_email", userEmail);
                params.put("assign", assign);
                params.put("report_number", item.getReport_number());
                params.put("vehicle_number", item.getVehicle_number());
                params.put("wo_number", "");
                params.put("wo_status", "");
                params.put("title", "");
                params.put("message", "");
                return params;
            }
        };
        runtime_permission.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyService.queue(mContext).add(runtime_permission);
    }

    /**
     * Shows a dialog that cannot be cancelled. Both buttons finish the hosting Activity, and the
     * view button also opens the PDF in an external viewer.
     */
    private void openPDF() {
        final File file = new File(pdfFilePath);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        new Intent(Intent.ACTION_VIEW).setType("application/pdf");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                MaterialAlertDialogBuilder alertDialog;
                alertDialog = new MaterialAlertDialogBuilder(mContext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(mContext.getString(R.string.inspection_report_generated))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getString(R.string.view_report), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                ((Activity) mContext).finish();
                                // FileProvider builds a content URI under the given authority,
                                // which must match a provider the app declares. getUriForFile
                                // throws IllegalArgumentException when the file lies outside that
                                // provider's configured paths.
                                Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.hvi.provider", file);
                                Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                                pdfOpenintent.setDataAndType(path, "application/pdf");
                                // The read grant lets the viewer app open the content URI.
                                // NEW_TASK is added because the intent is started just after the
                                // Activity's finish call.
                                pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    mContext.startActivity(pdfOpenintent);
                                } catch (ActivityNotFoundException e) {
                                    alertDialog(mContext.getString(R.string.alert), mContext.getString(R.string.pdfnotexist));
                                }
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mContext).finish();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Builds and shows the dialog immediately, so it must be called on the UI thread. The
     * constructor posts it there, and the click handler in openPDF already runs there.
     */
    private void alertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(mContext).setTitle(title).setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Writes the whole report to pdfFilePath. Any exception during writing is caught and printed,
     * which leaves pdfCreated false. The stream is closed in the finally block in every case.
     */
    private void createPDF() {
        FileOutputStream outputStream = null;
        try {
            // A4 is 595 by 842 points. Left, right and top margins are 36 points, and the 72-point
            // bottom margin leaves the band the page footer is drawn into.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            outputStream = new FileOutputStream(pdfFilePath);
            writer = PdfWriter.getInstance(document, outputStream);
            // This local status comes from shared settings, defaults to "New", and hides the
            // vehicle-status field inside this method. Any value other than "Active", compared
            // without case, adds the watermark page event.
            String status = new SharedValue(mContext).getValue("status", "New");
            if (!status.equalsIgnoreCase("Active")) {
                writer.setPageEvent(new WatermarkPageEvent(mContext));
            }
            // The watermark event is set before open(), so it is in place before the first page is
            // started.
            document.open();
            createTable(document);

            document.close();
            // This is reached only if opening, filling and closing all succeed. A partly written
            // file on failure is not removed here.
            pdfCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * This and the next two helpers differ only in the colour set on the shared colorFont: red
     * (255, 0, 0), green (11, 129, 0) or orange. Cells have no border, left alignment and 5-point
     * padding on the left and bottom.
     */
    private PdfPCell redFontCell(String data) {
        colorFont.setColor(255, 0, 0);
        PdfPCell cell = new PdfPCell(new Phrase(data, colorFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private PdfPCell greenFontCell(String data) {
        colorFont.setColor(11, 129, 0);
        PdfPCell cell = new PdfPCell(new Phrase(data, colorFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private PdfPCell yellowFontCell(String data) {
        colorFont.setColor(BaseColor.ORANGE);
        PdfPCell cell = new PdfPCell(new Phrase(data, colorFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Lays out the report from top to bottom: the title and logo, the report and vehicle details,
     * a rule, the checklist tables, the comments box, the summary with the signatures, and finally
     * the footer event. It reads settings row 0 for the footer texts, so that table must have at
     * least one row. It also fixes all font sizes, which the helpers use afterwards.
     */
    private void createTable(Document document) throws DocumentException, IOException {

        SettingDB settingDB = new SettingDB(mContext);
        List<HVI_Settings> mListSettings = settingDB.getSettings();
        HVI_Settings itemSettings = mListSettings.get(0);

        SharedPreferences shared = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String logo = shared.getString("logo", "https://reports.example/upload/logo/logo.png");
        String logo_offline = shared.getString("logo_offline", "https://reports.example/upload/logo/logo.png");
        // The stored size choice is compared with the localised small, medium and Large strings.
        // Small gives 10, 12 and 10 points for catFont, catFont2 and subFont, medium gives 12, 14
        // and 12, and Large gives 14, 16 and 14. Any other value falls back to the small sizes.
        // catFontHead is 15 points in every case.
        String font = shared.getString("fontSize", mContext.getString(R.string.small));
        String footer_right = itemSettings.getFooter_right();
        String footer_left = itemSettings.getFooter_left();

        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10f, Font.NORMAL);
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10f, Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14f, Font.BOLD);
        subFontWhite = new Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.BOLD);
        colorFont = new Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.BOLD);

        if (font.equals(mContext.getString(R.string.small))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10f, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 15f, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10f, Font.NORMAL);
        } else if (font.equals(mContext.getString(R.string.medium))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 14f, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 15f, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.NORMAL);
        } else if (font.equals(mContext.getString(R.string.Large))) {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 14f, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 16f, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 15f, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 14f, Font.NORMAL);
        } else {
            catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10f, Font.BOLD);
            catFont2 = new Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.BOLD);
            catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 15f, Font.BOLD);
            subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10f, Font.NORMAL);
        }

        //Header Column
        PdfPTable headertable0 = new PdfPTable(2); //Two Column
        headertable0.setWidthPercentage(100);
        headertable0.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The 7:3 ratio gives 70% of the width to the title block and 30% to the logo.
        headertable0.setWidths(new float[]{7f, 3f});  //Title and logo column ratio

        //Header Body Left label
        PdfPTable headerColumn0 = new PdfPTable(1);
        headerColumn0.setWidthPercentage(100);
        headerColumn0.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        String title1 = mContext.getString(R.string.dvir_complience_info1);
        // dvir_type "1" selects the full DVIR title. Any other value, including an empty one,
        // selects the DOT inspection title.
        String dvirType = DvirStep1.dvir_type.equals("1") ?
                mContext.getString(R.string.dvir_full) : mContext.getString(R.string.dot_inspection);
        PdfPCell c0 = new PdfPCell(new Phrase(dvirType, catFontHead));
        c0.setBorder(Rectangle.NO_BORDER);
        c0.setVerticalAlignment(Element.ALIGN_MIDDLE);
        c0.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        headerColumn0.addCell(c0);
        PdfPCell c3 = textNopadding(title1);
        headerColumn0.addCell(c3);
        headertable0.addCell(headerColumn0);

        //Header Body Right Image
        if (offline == 1) {
            headertable0.addCell(setLogoOffline(logo_offline));
        } else {
            PdfPCell rCell = setLogo(logo);
            headertable0.addCell(rCell);
        }
        document.add(headertable0);

        //2nd Header Column
        PdfPTable headertable = new PdfPTable(2); //Two Column
        headertable.setWidthPercentage(100);
        headertable.setHorizontalAlignment(Element.ALIGN_CENTER);  //Center
        headertable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        //2nd Header Body first label
        PdfPTable headerColumn1 = new PdfPTable(1);
        headerColumn1.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell rowColumn1 = boldHeading1(mContext.getString(R.string.report1));
        headerColumn1.addCell(rowColumn1);

        String report2 = mContext.getString(R.string.report2) + " " + DvirStep1.REPORT_NUMBER;
        PdfPCell c2_Column1 = userHeaderValue(report2);
        headerColumn1.addCell(c2_Column1);

        // Each detail line joins a label with a value from the first draft row. A null value is
        // printed as the text "null".
        String report3 = mContext.getString(R.string.report3) + " " + draftList.get(0).getLocation();

        PdfPCell c3_Column1 = userHeaderValue(report3);
        headerColumn1.addCell(c3_Column1);


        String report4 = mContext.getString(R.string.report4) + " " + draftList.get(0).getInspection_date();
        PdfPCell c4_Column1 = userHeaderValue(report4);
        headerColumn1.addCell(c4_Column1);

        String report5 = mContext.getString(R.string.operator_name);
        PdfPCell c5_Column1 = userHeaderValue(report5 + " : " + draftList.get(0).getInspector());
        headerColumn1.addCell(c5_Column1);

        //2nd Header Body Second label Container
        PdfPTable headerColumn2 = new PdfPTable(1);
        headerColumn2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        headerColumn2.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPCell rowColumn2 = boldHeading1(mContext.getString(R.string.vehicle_details));
        headerColumn2.addCell(rowColumn2);

        String category = draftList.get(0).getVehicle_category();
        String category1 = mContext.getString(R.string.vehicle_category);
        PdfPCell c1_Column2 = userHeaderValue(category1 + "" + "  : " + category);
        headerColumn2.addCell(c1_Column2);

        PdfPCell r2Column2 = userHeaderValue(mContext.getString(R.string.vehicle_name) + " : " + draftList.get(0).getVehicle_name());
        headerColumn2.addCell(r2Column2);

        PdfPCell r3Column2 = userHeaderValue(mContext.getString(R.string.vehicle_number) + " : " + draftList.get(0).getVehicle_number());
        headerColumn2.addCell(r3Column2);

        PdfPCell r9Column2 = userHeaderValue(mContext.getString(R.string.report11) + " " + draftList.get(0).getMeter_reading());
        headerColumn2.addCell(r9Column2);

        PdfPCell r10Column2 = userHeaderValue(mContext.getString(R.string.report12) + " " + draftList.get(0).getVehicle_model());
        headerColumn2.addCell(r10Column2);

            // The 3:7 ratio gives the label 30% and the status 70% of the row. Breakdown is shown
            // in red, maintenance required in orange, and any other status in plain text.
            PdfPTable statusTable = new PdfPTable(2); //Two Column
            statusTable.setWidthPercentage(100);
            statusTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            statusTable.setWidths(new float[]{3f, 7f});
            statusTable.addCell(userHeaderValue(mContext.getString(R.string.vehicle_status) + ":"));
            if (this.status.equals(mContext.getString(R.string.breakdown))) {
                statusTable.addCell(redFontCell(this.status));
            } else if (this.status.equals(mContext.getString(R.string.maintenance_required))) {
                statusTable.addCell(yellowFontCell(this.status));
            } else {
                statusTable.addCell(userHeaderValue(this.status));
            }
            headerColumn2.addCell(statusTable);


        headertable.addCell(headerColumn1);
        headertable.addCell(headerColumn2);
        document.add(headertable);
        // Blank lines above and below the 1-point rule from tableLine separate the header from the
        // checklist.
        document.add(Chunk.NEWLINE);
        document.add(tableLine());          //Draw Horizontal Line
        document.add(Chunk.NEWLINE);

        //Dynamic Grid
        chekListTableBox(document);

        PdfPTable comment = new PdfPTable(1);
        comment.setWidthPercentage(100);
        // The heading uses checkListHeader styling, the same grey boxed look as the checklist
        // column titles.
        PdfPCell r12 = checkListHeader("" + mContext.getString(R.string.additional_comment));
        comment.addCell(r12);

        // The body shows the overall remark from the constructor, not the per-item notes, in a
        // boxed cell of fixed 100-point height.
        PdfPCell pCellComment = new PdfPCell(new Phrase(note, subFont));
        pCellComment.setBorder(Rectangle.BOX);
        pCellComment.setHorizontalAlignment(Element.ALIGN_LEFT);
        pCellComment.setPaddingBottom(5);
        pCellComment.setPaddingLeft(5f);
        pCellComment.setFixedHeight(100);
        comment.addCell(pCellComment);
        document.add(comment);


        PdfPTable userTable = new PdfPTable(2);
        userTable.setWidthPercentage(100);
        userTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        userTable.setWidths(new float[]{3f, 7f});

        PdfPCell r5 = userHeaderName("" + mContext.getString(R.string.ne4_1));
        userTable.addCell(r5);
        PdfPCell r6 = userHeaderValue("" + condition);
        userTable.addCell(r6);

        PdfPCell r7 = userHeaderName("" + mContext.getString(R.string.ne4_3));
        userTable.addCell(r7);

        //Red font when not safe to use, green otherwise
        if (safe_to_use.equals(mContext.getString(R.string.RadioNo))) {
            PdfPCell r8 = redFontCell(safe_to_use + mContext.getString(R.string.safe));
            userTable.addCell(r8);
        } else {
            PdfPCell r9 = greenFontCell("" + safe_to_use);
            userTable.addCell(r9);
        }

        //Check if final status if status: maintenance required or breakdown status Maintenance Priority
        if (status.equals(mContext.getString(R.string.maintenance_required)) || status.equals(mContext.getString(R.string.breakdown))) {
            c0 = userHeaderName(mContext.getString(R.string.report17));
            userTable.addCell(c0);

            PdfPCell r11 = userHeaderValue("" + priority);
            userTable.addCell(r11);
        }
        userTable.setKeepTogether(true);


        //Signature column
        PdfPTable signTable = new PdfPTable(3);
        signTable.setWidthPercentage(100);
        signTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        signTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        if (signFlag1.equals("1")) {
            PdfPTable signColumn1 = new PdfPTable(1);
            signColumn1.setKeepTogether(true);
            signColumn1.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Each signature block stacks three rows: the image scaled to fit 200 by 100, an
            // underscore line, and the signer's name.
            PdfPCell r1_signColumn = singCell(signeBitmap1); //row1
            signColumn1.addCell(r1_signColumn); //row1

            PdfPCell r2_signColumn = boldHeading2("__________________ ");  //row 2
            signColumn1.addCell(r2_signColumn);

            PdfPCell r3_signColumn1 = boldHeading2(nameValue1); // row 3
            signColumn1.addCell(r3_signColumn1);

            signTable.addCell(signColumn1);

        } else {
            signTable.addCell("");
        }

        if (signFlag2.equals("1")) {
            PdfPTable signColumn2 = new PdfPTable(1);
            signColumn2.setKeepTogether(true);
            signColumn2.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell r1_signColumn2 = singCell(signeBitmap2);   //row1
            signColumn2.addCell(r1_signColumn2);

            PdfPCell r2_signColumn2 = boldHeading2("__________________");  //row2
            signColumn2.addCell(r2_signColumn2);

            PdfPCell r3_signColumn2 = boldHeading2(nameValue2);  //row3
            signColumn2.addCell(r3_signColumn2);


            signTable.addCell(signColumn2);

        } else {
            signTable.addCell("");
        }

        PdfPTable signColumn3 = new PdfPTable(1);
        signColumn3.setKeepTogether(true);
        signColumn3.setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPCell r1_signColumn3 = singCell(signeBitmap); //row1
        signColumn3.addCell(r1_signColumn3); //row1

        PdfPCell r2_signColumn3 = boldHeading2("__________________");  // row 2
        signColumn3.addCell(r2_signColumn3);

        PdfPCell r3_signColumn3 = boldHeading2(inspName);     //Inspector Signature  //row3
        signColumn3.addCell(r3_signColumn3);

        signTable.setKeepTogether(true);
        signTable.addCell(signColumn3);


        //user signature container
        PdfPTable finalSign = new PdfPTable(1);
        finalSign.setKeepTogether(true); //suppose to be within page
        finalSign.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        finalSign.setWidthPercentage(100);
        finalSign.addCell("\n");
        finalSign.addCell(userTable);
        finalSign.addCell(signTable);
        document.add(finalSign);

        //Footer table
        PdfPTable footer = new PdfPTable(2);
        // 523 points is the A4 width of 595 minus the two 36-point side margins. The footer
        // therefore spans exactly the text width.
        footer.setTotalWidth(523);
        footer.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The same footer_right text is used as both the visible words and the link target of the
        // anchor.
        Anchor anchor = new Anchor(footer_right, smallBold1);
        anchor.setReference(footer_right);

        //  Draw a line Divider
        PdfPCell pdf_line = new PdfPCell(pdfLine());
        pdf_line.setColspan(2);
        footer.addCell(pdf_line);
        footer.addCell(userHeaderValue(mContext.getString(R.string.report19) + footer_left));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell c2 = new PdfPCell(anchor);
        c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        c2.setBorder(Rectangle.NO_BORDER);
        footer.addCell(c2);

        //added footer
        FooterTable event = new FooterTable(footer);
        writer.setPageEvent(event);
    }

    /**
     * Builds one block per checklist subgroup. Each block has the subgroup heading, a four-column
     * table of items sorted by sort_order with pass, fail and N/A icons, and then, if any item has
     * photos, a boxed two-column table of those photos. Blocks appear in case-insensitive
     * alphabetical order of subgroup name.
     */
    private void chekListTableBox(Document document) throws IOException, DocumentException {
        //Find different Subgroup which subgroup are in our item
        ArrayList<String> subgList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            subgList.add(mList.get(i).getSubgroup());
        }
        // Remove duplicates
        HashSet<String> hs = new HashSet<>();
        hs.addAll(subgList);
        subgList.clear();
        subgList.addAll(hs);
            // Sort List by subgroup
        Collections.sort(subgList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        // Running item number across all subgroups, used for the image titles
        int incrementer = 1;
        for (int g = 0; g < subgList.size(); g++) {

            PdfPTable checkListTable = new PdfPTable(1);
            checkListTable.getDefaultCell().setBorder(Rectangle.BOX);
            // With split-late off, a row that does not fit on the rest of the page is split there
            // rather than pushed whole to the next page.
            checkListTable.setSplitLate(false);
            checkListTable.setWidthPercentage(100);

            PdfPTable nestedChecktable = new PdfPTable(1);
            nestedChecktable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            nestedChecktable.setSplitLate(false);
            nestedChecktable.setWidthPercentage(100);

            //Column container
            PdfPTable columnTable = new PdfPTable(1);
            columnTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            columnTable.setWidthPercentage(100);

            PdfPCell subTitle = boldHeading(subgList.get(g));
            columnTable.addCell(subTitle);


            PdfPTable checkTable = new PdfPTable(4);
            checkTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The column weights add up to 10, giving 6% to SN, 32% each to the item and the third
            // column, and 30% to the icon block.
            checkTable.setWidths(new float[]{0.6f, 3.2f, 3.2f, 3f});

            PdfPCell sn_col = checkListHeader(mContext.getString(R.string.sn));
            checkTable.addCell(sn_col);

            PdfPCell title_col = checkListHeader(mContext.getString(R.string.inspection_item));
            checkTable.addCell(title_col);

            PdfPCell report22 = checkListHeader(mContext.getString(R.string.report22));
            checkTable.addCell(report22);

            PdfPCell checkBox = checkBoxTitle();
            checkTable.addCell(checkBox);
            //Set Filtered subgroup list
            List<InspectionChkModel> subgroupList = new ArrayList<>();
            for (InspectionChkModel item : mList) {
                // Rows are matched to the subgroup without regard to case. The heading shows the
                // spelling taken from the sorted list.
                if (item.getSubgroup().equalsIgnoreCase(subgList.get(g))) {
                    subgroupList.add(item);
                }
            }

            // Sort the list with sort order
            Collections.sort(subgroupList, new Comparator<InspectionChkModel>() {
                @Override
                public int compare(InspectionChkModel o1, InspectionChkModel o2) {
                    // Subtracting gives ascending sort_order, so items with orders 3, 1 and 2 are
                    // listed as 1, 2, 3.
                    return o1.getSort_order()-o2.getSort_order();
                }
            });


            for (int i = 0; i < subgroupList.size(); i++) {
                String condition = subgroupList.get(i).getCondition();
                String checkList = subgroupList.get(i).getCheckList();
                String note = subgroupList.get(i).getNote();
               // The SN is the row's position within its subgroup, so it restarts at 1 in every
               // block.
               int j = i + 1;
                PdfPCell pdfperson1 = bluerow("" + j);
                checkTable.addCell(pdfperson1);

                // Blank item text or notes still take up their cell as an empty string, which
                // keeps every row at four cells.
                if (!checkList.trim().isEmpty()) {
                    PdfPCell contact_nm = inspectionItem(checkList.trim());
                    checkTable.addCell(contact_nm);
                } else {
                    checkTable.addCell("");
                }
                if (!note.trim().isEmpty()) {
                    PdfPCell notesCell = inspectionItem(note.trim());
                    checkTable.addCell(notesCell);

                } else {
                    checkTable.addCell("");
                }
                PdfPTable tb1 = new PdfPTable(3);
                tb1.setHorizontalAlignment(Element.ALIGN_CENTER);
                tb1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                tb1.setWidths(new float[]{3f, 3f, 3f});

                // Condition "1" puts the pass icon in the first slot, "2" puts the fail icon in
                // the second, and "4" puts the N/A icon in the third. The other slots get the
                // blank icon. Any other non-empty value, such as "3", adds a nested table with no
                // cells.
                if (!condition.trim().isEmpty()) {
                    if (condition.trim().equals("1")) {
                        PdfPCell pass = checkImg(1);
                        tb1.addCell(pass);
                        PdfPCell na1 = checkImg(5);
                        tb1.addCell(na1);
                        PdfPCell fail5 = checkImg(5);
                        tb1.addCell(fail5);
                    } else if (condition.trim().equals("2")) {
                        PdfPCell na5 = checkImg(5);
                        tb1.addCell(na5);
                        PdfPCell fail = checkImg(2);
                        tb1.addCell(fail);
                        PdfPCell pass5 = checkImg(5);
                        tb1.addCell(pass5);
                    } else if (condition.trim().equals("4")) {
                        PdfPCell na5 = checkImg(5);
                        tb1.addCell(na5);
                        PdfPCell pass5 = checkImg(5);
                        tb1.addCell(pass5);
                        PdfPCell na = checkImg(4);
                        tb1.addCell(na);
                    }
                    checkTable.addCell(tb1);
                } else {
                    PdfPCell na5 = checkImg(5);
                    tb1.addCell(na5);
                    PdfPCell pass5 = checkImg(5);
                    tb1.addCell(pass5);
                    PdfPCell na5_2 = checkImg(5);
                    tb1.addCell(na5_2);
                    checkTable.addCell(tb1);
                }
            }
            nestedChecktable.addCell(columnTable);
            nestedChecktable.addCell(checkTable);
            document.add(nestedChecktable);

            //Add the images attached to the items of this subgroup
            PdfPTable imgImportTb = new PdfPTable(2);
            imgImportTb.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            imgImportTb.setWidthPercentage(100);

            // Counts only the items that have at least one photo. The boxed photo table is added
            // to the document only when this count is non-zero.
            int counter = 0;
            for (int i = 0; i < subgroupList.size(); i++) {
                String checkList = subgroupList.get(i).getCheckList();
                String url1 = subgroupList.get(i).getUrl1();
                String url2 = subgroupList.get(i).getUrl2();
                String url3 = subgroupList.get(i).getUrl3(); //Url3
                String url4 = subgroupList.get(i).getUrl4(); //Url4

                List<String> urlArr = new ArrayList<>();
                // TextUtils.isEmpty treats both null and "" as absent, so only the filled URL
                // slots are kept, in order from 1 to 4.
                if (!TextUtils.isEmpty(url1)) {
                    urlArr.add(url1);
                }
                if (!TextUtils.isEmpty(url2)) {
                    urlArr.add(url2);
                }
                if (!TextUtils.isEmpty(url3)) {
                    urlArr.add(url3);
                }
                if (!TextUtils.isEmpty(url4)) {
                    urlArr.add(url4);
                }

                //Add items if there are image
                if (urlArr.size() > 0) {
                    counter++;
                    PdfPCell title = boldHeading1(incrementer + ". " + checkList);
                    imgImportTb.addCell(title);
                    imgImportTb.addCell("");
                }
                for (int j = 0; j < urlArr.size(); j++) {
                    PdfPCell cell = imageCell(urlArr.get(j));
                    imgImportTb.addCell(cell);
                }
                // An odd photo count leaves the last row half full, so one empty cell completes
                // it. Three photos give rows (1, 2) and (3, blank), and the next item's title then
                // starts a fresh row.
                if (urlArr.size() == 1) {
                    imgImportTb.addCell("");
                } else if (urlArr.size() == 3) {
                    imgImportTb.addCell("");
                }
                incrementer++;
            }
            if (counter > 0) {
                checkListTable.addCell(imgImportTb);
                document.add(checkListTable);
            }
        }
    }

    /**
     * Wraps the photo cell from img in an outer cell with 10 points of padding on every side.
     */
    private PdfPCell imageCell(String data) throws IOException, BadElementException {
        PdfPCell imgs = img(data.trim());
        PdfPCell cell = new PdfPCell(imgs);
        cell.setPadding(10);
        return cell;
    }

    /**
     * Builds the grey header cell of the icon column as a nested three-part table labelled pass,
     * fail and N/A. Its thirds line up with the icon table each row builds with the same 3:3:3
     * weights.
     */
    private PdfPCell checkBoxTitle() throws DocumentException {
        PdfPTable nestedChecktable = new PdfPTable(3);          //define size
        nestedChecktable.setHorizontalAlignment(Element.ALIGN_CENTER);
        nestedChecktable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        nestedChecktable.setWidths(new float[]{3f, 3f, 3f});

        PdfPCell pass = checkListHeader(mContext.getString(R.string.pass));
        nestedChecktable.addCell(pass);

        PdfPCell fail = checkListHeader(mContext.getString(R.string.fail));
        nestedChecktable.addCell(fail);

        PdfPCell na = checkListHeader(mContext.getString(R.string.n_a));
        nestedChecktable.addCell(na);

        PdfPCell cell = new PdfPCell(nestedChecktable);
        BaseColor color = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(color);

        return cell;

    }

    /**
     * A one-column table whose single black cell is at least 1 point high, drawn as a full-width
     * rule. pdfLine makes the 2-point version used in the footer.
     */
    private PdfPTable tableLine() {
        //Horizontal Line
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(1f);
        table.addCell(cell);
        return table;
    }

    /**
     * Maps the index to a bundled drawable: 1 gives check1, 2 gives check3, 4 gives check4, and
     * any other value gives check5, which is used here as the empty slot. The drawable is decoded,
     * converted to PNG bytes for iText, and scaled to fit 25 by 25 points.
     */
    public PdfPCell checkImg(int index) throws BadElementException, IOException {
        Bitmap thumb = null;
        if (index == 1) {
            thumb = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check1);
        } else if (index == 2) {
            thumb = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check3);
        } else if (index == 4) {
            thumb = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check4);
        } else {
            thumb = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check5);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(25, 25);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        return cell;
    }


    /**
     * Fetches the logo from the URL while the PDF is being built. Any failure, such as no network
     * or a bad address, is caught, and an empty cell with default borders is returned, so the
     * header still renders.
     */
    private PdfPCell setLogo(String url) {
        PdfPCell imageCell = new PdfPCell();
        try {
            Image headerImageLeft = Image.getInstance(new URL(url));
            // scaleToFit keeps the aspect ratio, so a 400 by 200 logo becomes 80 by 40 points.
            headerImageLeft.scaleToFit(80, 80);
            imageCell = new PdfPCell(headerImageLeft, false);
            imageCell.setBorder(Rectangle.NO_BORDER);
            imageCell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageCell;
    }

    /**
     * Uses the bundled logo drawable when the path does not exist. Otherwise it decodes the file
     * at a quarter of each dimension, so 800 by 600 becomes 200 by 150. Any decode or conversion
     * error returns an empty cell.
     */
    private PdfPCell setLogoOffline(String url) {
        File imgFile = new File(url);
        if (!imgFile.exists()) {
            try {
                Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image picture_img = Image.getInstance(stream.toByteArray());
                picture_img.scaleToFit(80, 80);
                PdfPCell picture_cell = new PdfPCell(picture_img, false);
                picture_cell.setBorder(Rectangle.NO_BORDER);
                picture_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return picture_cell;
            } catch (Exception ex) {
                return new PdfPCell();
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap bitmap = BitmapFactory.decodeFile(url.trim(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image headerImageLeft = Image.getInstance(stream.toByteArray());
                headerImageLeft.scaleToFit(80, 80);
                PdfPCell picture_cell = new PdfPCell(headerImageLeft, false);
                picture_cell.setBorder(Rectangle.NO_BORDER);
                picture_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return picture_cell;
            } catch (Exception e) {
                return new PdfPCell();
            }
        }
    }

    /**
     * Both branches decode the bundled logo drawable, so the result is the same whether or not the
     * file exists, and the path only decides which branch runs.
     */
    private PdfPCell setLogoOffline1(String url) {
        File imgFile = new File(url);
        if (!imgFile.exists()) {
            try {
                Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image headerImageLeft = Image.getInstance(stream.toByteArray());
                headerImageLeft.scaleToFit(80, 80);
                PdfPCell picture_cell = new PdfPCell(headerImageLeft, false);
                picture_cell.setBorder(Rectangle.NO_BORDER);
                picture_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return picture_cell;
            } catch (Exception ex) {
                return new PdfPCell();
            }
        } else {
            try {
                Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image headerImageLeft = Image.getInstance(stream.toByteArray());
                headerImageLeft.scaleToFit(80, 80);
                PdfPCell picture_cell = new PdfPCell(headerImageLeft, false);
                picture_cell.setBorder(Rectangle.NO_BORDER);
                picture_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return picture_cell;
            } catch (Exception e) {
                return new PdfPCell();
            }
        }

    }

    /**
     * Converts a signature bitmap to PNG bytes and scales it to fit 200 by 100 points, centred,
     * with 5 points of padding above and below.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(200, 100);

        PdfPCell cellSignature = new PdfPCell(img, false);
        cellSignature.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellSignature.setBorder(Rectangle.NO_BORDER);
        cellSignature.setPaddingTop(5);
        cellSignature.setPaddingBottom(5);
        return cellSignature;
    }

    /**
     * Loads a photo from a file URI, turned upright by RotateBitmapImage, and scales it to fit 150
     * by 200 points.
     */
    private PdfPCell img(String url) throws BadElementException, IOException {

        Bitmap bitmap = RotateBitmapImage(Uri.parse(url.trim()));
        // An unreadable photo leaves its place empty, and the rest of the report is still made.
        if (bitmap == null) {
            return new PdfPCell();
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(150, 200);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setBorder(Rectangle.NO_BORDER);

        return cell;
    }


    public PdfPCell boldHeadingAlignRight(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5f);
        return cell;
    }

    public PdfPCell boldHeadingAlignCenter(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * A static helper, so it uses the static subFont and needs a createTable call to have set it.
     * It builds a left-aligned cell on a red background; yellowrow does the same with yellow.
     */
    private static PdfPCell redrow(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        BaseColor color = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private static PdfPCell yellowrow(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        BaseColor color = WebColors.getRGBColor("#f5d904");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Centred text in the bold catFont, used for the underscore line and the names under each
     * signature.
     */
    private PdfPCell boldHeading2(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * A boxed cell with the text centred, used for each row's SN number.
     */
    private PdfPCell bluerow(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * A boxed, left-aligned cell in subFont, used for the item text and its note in the checklist
     * rows.
     */
    private PdfPCell inspectionItem(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * The grey boxed, centred cell used for the checklist column titles, the pass/fail/N/A labels
     * and the comment heading.
     */
    private PdfPCell checkListHeader(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        BaseColor color = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }


    private PdfPCell textNopadding(String title1) {
        PdfPCell cell = new PdfPCell(new Phrase(title1, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(1);
        cell.setPaddingLeft(1f);
        return cell;
    }

    private PdfPCell createBelowValueCell(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * These three set the shared subFontWhite to white before use, then differ only in background:
     * red in redCell and darkredrow, green in greenCell.
     */
    private PdfPCell redCell(String data) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(data, subFontWhite));
        BaseColor color = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }


    private PdfPCell greenCell(String data) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(data, subFontWhite));
        BaseColor color = WebColors.getRGBColor("#0b8100");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private PdfPCell darkredrow(String data) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(data, subFontWhite));
        BaseColor color = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Bold catFont for summary labels, while userHeaderValue below gives the matching value cells
     * in plain subFont. Both are borderless and left-aligned.
     */
    private PdfPCell userHeaderName(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private PdfPCell userHeaderValue(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5f);
        return cell;
    }








    /**
     * Centred catFont with 10 points of bottom padding, used for subgroup names. boldHeading1 is
     * the left-aligned, larger catFont2 form, used for section titles and photo titles.
     */
    private PdfPCell boldHeading(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5f);
        return cell;
    }

    private PdfPCell boldHeading1(String data) {
        PdfPCell cell = new PdfPCell(new Phrase(data, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5f);
        return cell;
    }



    /**
     * Returns the photo at the URI's path turned upright according to its EXIF orientation,
     * decoded at a quarter of each dimension, or null if it cannot be decoded. A media-scan
     * broadcast for the URI is sent first.
     */
    public Bitmap RotateBitmapImage(Uri uri) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        mContext.sendBroadcast(mediaScanIntent);
        String picturePath = uri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(picturePath, options);

        BitmapFactory.decodeFile(picturePath, new BitmapFactory.Options());

        // If the EXIF data cannot be read, exif stays null and the orientation falls back to
        // normal, so the photo is used unrotated.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(picturePath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        String orientString;
        orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;

        // Only the rotate-90, rotate-180 and rotate-270 tags change the angle. Every other
        // orientation, including the mirrored ones, leaves the angle at 0.
        int orientation = orientString != null ? Integer.parseInt(orientString) :
                ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;

        }
        Uri rotatedImgPath = Uri.parse(picturePath);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 4;
        option.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // inSampleSize 4 decodes every fourth pixel in each direction, so a 4000 by 3000 photo
        // becomes 1000 by 750, which keeps memory low while several photos go into one report.
        final Bitmap photo = BitmapFactory.decodeFile(rotatedImgPath.getPath(), option);
        // A photo that can no longer be read, for example deleted, gives null.
        if (photo == null) {
            return null;
        }
        Bitmap rotatedBitmap = rotateImage(photo, rotationAngle);

        return rotatedBitmap;

    }

    private PdfPTable pdfLine() {
        //Horizontal Line
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(2f);
        table.addCell(cell);
        return table;
    }


    //added Footer Table
    public class FooterTable extends PdfPageEventHelper {
        /**
         * Holds the footer table built in createTable and draws it on each page as that page ends.
         */
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. The table's top-left corner is placed at x 36, matching
            // the left margin, and y 64, inside the 72-point bottom margin, and it is drawn
            // downward from there.
            footer.writeSelectedRows(0, -1, 36, 60 + 4, writer.getDirectContent());

        }

    }

    //added Header Phrase
    public class Header extends PdfPageEventHelper {

        protected Phrase header;

        public void setHeader(Phrase phrase) {
            this.header = phrase;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, header,
                    37, 806, 0);
        }

    }


    /**
     * Rotates the whole bitmap about its origin with filtering on. createBitmap sizes the result
     * to fit, so a 90-degree turn of 200 by 150 gives 150 by 200. An angle of 0 keeps the size
     * unchanged.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 4;
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

}
