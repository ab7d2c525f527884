/*
 * Lets a user create, edit, reschedule or complete one task of a meeting, keeping it in
 * MeetingTaskDB. The "source" intent extra picks the mode in onCreate, which fills and locks
 * fields and shows the matching button. The buttons call funInsertTool, funUpdateTool or
 * funCompletedTask, which save locally and close the screen. Pickers for assignee, vehicle, photo
 * and speech reply through onActivityResult, which writes into the fields, their tags and imgPath.
 * Completing with a photo uploads it through Retrofit first and saves only on success, while a new
 * task also queues an assignment mail through Volley.
 */
package com.sylanex.hvi.meeting.task;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.meeting.HVI_Meeting;
import com.sylanex.hvi.meeting.MeetingDB;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.image_editor.PhotoEditorActivity;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Form state lives in these fields and in two view tags, et3's holding the assignee's notify
 * address and et7's the vehicle name; the save methods read both tags back.
 */
public class AddUpdateMeetingTask extends BaseActivity {

    /**
     * Signed-in user's email from SharedValue key "userEmail"; it is stamped on new tasks and,
     * with '@' and '.' removed, names the uploaded image and its folder.
     */
    String master_email;
    TextInputLayout til1, til2, til3, til4,til5,til6,til7;
    TextInputEditText et1, et2, et3, et4,et7;
    Button btnInsert, btnUpdate,btnComplete;
    /**
     * From the launching intent: meeting_row_id ties the task to its meeting and drives the
     * recount, row_id selects the task loaded in the update, change_date and completed modes, and
     * source picks the mode, with null or any other value meaning a new task.
     */
    String meeting_row_id, row_id, source;
    SharedValue shared;
    ImageView pickimage;
    MaterialButton image_view;
    ProgressDialog progress_dialog;
    LinearLayout image_layout;
    /**
     * "file:" URI string of the camera's target file, set by createImageFile before the capture
     * starts and saved across recreation so the capture result can still find the file.
     */
    String mCurrentPhotoPath;
    /**
     * Path of the chosen, captured or edited image; the empty string means no image, which makes
     * funCompletedTask skip the upload and selectImage offer only take or choose.
     */
    String imgPath = "";
    /**
     * Folder for camera output, obtained from MakeDirectory under the name "Observation" and used
     * by createImageFile.
     */
    String dir;



    /**
     * Only the pending camera path is saved here; onCreate restores it before anything else.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first so a camera result (request 101) delivered after the activity was
        // recreated still finds its file.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        setContentView(R.layout.meeting_task_add_update);


        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // Built up front because funCompletedTask shows it during the upload and both upload
        // callbacks dismiss it.
        progressStuff();

        shared = new SharedValue(AddUpdateMeetingTask.this);
        master_email = shared.getValue("userEmail", null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et7 = findViewById(R.id.et7);

        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnComplete = findViewById(R.id.btnComplete);
        image_layout = findViewById(R.id.image_layout);

        // Resolved once here so createImageFile can place camera files without asking
        // MakeDirectory again.
        dir = new MakeDirectory().getDirectory(AddUpdateMeetingTask.this, "Observation").toString();
        pickimage = findViewById(R.id.pickimage);
        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        Intent intent = getIntent();
        meeting_row_id = intent.getStringExtra("meeting_row_id");
        row_id = intent.getStringExtra("row_id");
        source = intent.getStringExtra("source");

        // Update mode: every field stays editable and is preloaded from the stored task, and
        // btnUpdate replaces btnInsert.
        if (source != null && source.equals("update")){
            ab.setTitle(getString(R.string.update_task));
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);

            MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
            // The stored task is read only to fill the form; the save methods read it again from
            // the database.
            HVI_Meeting_Task item = db.getMeetingDataModel(row_id);

            et1.setText(item.getTask_name());
            et2.setText(item.getRemark());
            et3.setText(item.getAssigned());
            et4.setText(item.getDue_date());
            et7.setText(item.getVehicle_number());
            et7.setTag(item.getVehicle_name());


        }else  if (source != null && source.equals("change_date")){
            // Change-date mode uses the same btnUpdate and funUpdateTool, so the new due date and
            // any remark edit are both written.
            ab.setTitle(getString(R.string.change_due_date));
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);

            MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
            HVI_Meeting_Task item = db.getMeetingDataModel(row_id);

            et1.setText(item.getTask_name());
            et2.setText(item.getRemark());
            et3.setText(item.getAssigned());
            et7.setText(item.getVehicle_number());
            et7.setTag(item.getVehicle_name());

            // Disabled fields keep their text, so funUpdateTool still saves the loaded task name,
            // assignee and vehicle unchanged.
            et1.setEnabled(false);
            et3.setEnabled(false);
            et7.setEnabled(false);

            String due_date = item.getDue_date();
            // An existing due date is shown for change and til5 is revealed.
            if (due_date != null && !due_date.isEmpty()){
                et4.setText(due_date);
                til5.setVisibility(View.VISIBLE);

            }

        }else  if (source != null && source.equals("completed")){
            // Completed mode shows only btnComplete and the photo area and locks every text field;
            // et4 is locked only when a due date exists.
            ab.setTitle(getString(R.string.task_completed));
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.GONE);
            btnComplete.setVisibility(View.VISIBLE);
            image_layout.setVisibility(View.VISIBLE);

            MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
            HVI_Meeting_Task item = db.getMeetingDataModel(row_id);

            et1.setText(item.getTask_name());
            et2.setText(item.getRemark());
            et3.setText(item.getAssigned());
            et7.setText(item.getVehicle_number());
            et7.setTag(item.getVehicle_name());

            et1.setEnabled(false);
            et2.setEnabled(false);
            et3.setEnabled(false);
            et7.setEnabled(false);

            String due_date = item.getDue_date();
            if (due_date != null && !due_date.isEmpty()){
                et4.setText(due_date);
                et4.setEnabled(false);
            }

        }
        else {
            ab.setTitle(getString(R.string.new_task));
        }


        // The assignee comes from TeamActivity in select mode; its reply under request 301 with
        // result code 302 fills et3 and its tag.
        et3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddUpdateMeetingTask.this,TeamActivity.class);
                intent.putExtra("select","select");
                startActivityForResult(intent,301);
            }
        });

        // Opens a date picker that writes the chosen day into et4 as text.
        et4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(1);
            }
        });

        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funInsertTool();

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funUpdateTool();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funCompletedTask();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funCompletedTask();

            }
        });

        // Each microphone icon uses its own request code, 111 for the task name and 112 for the
        // remark, so onActivityResult knows which field to append to.
        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(111);
            }
        });
        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(112);
            }
        });



        // The vehicle comes from VehicleList in select mode; request 305 returns a row id that
        // onActivityResult turns into serial and name.
        et7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AddUpdateMeetingTask.this, VehicleList.class);
                intent.putExtra("select","select");
                startActivityForResult(intent,305);

            }
        });


    }

    /**
     * Marks the task done with status "3" and SharedValue's date, then recomputes the parent
     * meeting's task count from all its tasks. With no image this happens at once; with one it
     * happens only in the upload callback after a successful response, so a failed upload leaves
     * the task as it was.
     */
    private void funCompletedTask() {

        if (imgPath.isEmpty()){

            MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
            HVI_Meeting_Task item = db.getMeetingDataModel(row_id);
            item.setStatus("3");
            item.setCompleted_date(shared.getDate());
            db.update(item);

            // The meeting and its task list are read after the update above, so the count already
            // sees this task's new status.
            MeetingDB db_h = new MeetingDB(AddUpdateMeetingTask.this);
            HVI_Meeting h = db_h.getMeetingDataModel(meeting_row_id);

            MeetingTaskDB db1 = new MeetingTaskDB(AddUpdateMeetingTask.this);
            List<HVI_Meeting_Task> data = db1.getMeetingList(meeting_row_id);
            int due_task = 0;
            int pending_task = 0;
            int completed_task = 0;
            int total_task = 0;

            // Each status lands in exactly one bucket ("1" or "2" due, "3" completed, anything
            // else pending), so the total equals the number of tasks; statuses "1", "3", "3" give
            // due 1, completed 2, total 3, stored as the text "3".
            for (int i = 0 ; i < data.size(); i++) {
                HVI_Meeting_Task  item1 = data.get(i);
                String status = item1.getStatus();

                if (status.equals("1") || status.equals("2")){
                    due_task++;
                }else if (status.equals("3")){
                    completed_task++;
                }else pending_task++;

            }

            total_task = due_task + completed_task + pending_task;
            h.setTask_count(total_task + "");

            db_h.update(h);
            finish();

        }else {
            // The upload needs a connection; without one an alert is shown and nothing is saved.
            NetworkCheck nw = new NetworkCheck(AddUpdateMeetingTask.this);
            if (!nw.isNetworkAvailable()) {
                networkAlert();
                return;
            }

            progress_dialog.show();



            String timestamp = Long.toString(System.currentTimeMillis() / 1000L);

            String tmp = master_email.replaceAll("[@.]", "");

            String image_name = tmp + "_"+ timestamp;
            String path = tmp;

            // The extension comes from the file URI's last segment, e.g. a path ending
            // "JPEG_x.jpg" gives "jpg"; blob_path is built here, not read from the response, and
            // saved on the task after success.
            Uri imguri = Uri.fromFile(new File(imgPath));
            String extension = MimeTypeMap.getFileExtensionFromUrl(imguri.toString());
            final String blob_path = "https://uploads.example/upload/meeting/"+path+"/"+image_name+"."+extension;

            HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
            File actualFile = new File(imgPath);

            // If compression throws, actualFile still points at the original image, so the
            // uncompressed file is uploaded.
            try {
                actualFile = new Compressor(AddUpdateMeetingTask.this)
                        .compressToFile(new File(imgPath));
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The image goes in a multipart part named "pdf", and the folder and image names
            // follow as separate text parts, passed to meetingUpload in that order.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image"), actualFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", actualFile.getName(), requestFile);


            RequestBody username = RequestBody.create(MediaType.parse("multipart/form-data"), path);

            RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), image_name);


            Call<String> resultCall = apiService.meetingUpload(body, username, image);
            resultCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // An HTTP error status is routed to onFailure so both kinds of failure share
                    // the dismiss-and-alert path.
                    if (!response.isSuccessful()) {
                        onFailure(call, new Throwable());
                        return;
                    }
                    MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
                    HVI_Meeting_Task item = db.getMeetingDataModel(row_id);
                    item.setStatus("3");
                    item.setImage(blob_path);
                    item.setCompleted_date(shared.getDate());
                    db.update(item);


                    /*
                     *  task count
                     */

                    MeetingDB db_h = new MeetingDB(AddUpdateMeetingTask.this);
                    HVI_Meeting h = db_h.getMeetingDataModel(meeting_row_id);

                    MeetingTaskDB db1 = new MeetingTaskDB(AddUpdateMeetingTask.this);
                    List<HVI_Meeting_Task> data = db1.getMeetingList(meeting_row_id);
                    int due_task = 0;
                    int pending_task = 0;
                    int completed_task = 0;
                    int total_task = 0;

                    for (int i = 0 ; i < data.size(); i++) {
                        HVI_Meeting_Task  item1 = data.get(i);
                        String status = item1.getStatus();

                        if (status.equals("1") || status.equals("2")){
                            due_task++;
                        }else if (status.equals("3")){
                            completed_task++;
                        }else pending_task++;

                    }

                    total_task = due_task + completed_task + pending_task;
                    h.setTask_count(total_task + "");

                    db_h.update(h);

                    finish();
                    progress_dialog.dismiss();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The progress dialog is not cancelable, so it must be dismissed here or the
                    // screen stays blocked; the task is left unchanged.
                    progress_dialog.dismiss();
                    alertDialog("Upload failed. The task was not completed.");
                }
            });

        }


    }

    /**
     * Creates a task from the form. Validation checks task name, assignee, vehicle and due date in
     * that order and stops at the first empty one, focusing it; the remark is optional. The task
     * starts with status "1" and a creation timestamp and is stored before the assignment mail is
     * queued.
     */
    private void funInsertTool() {

        String task_name = et1.getText().toString().toString();
        String remark = et2.getText().toString().toString();
        String assigned = et3.getText().toString().toString();
        String due_date = et4.getText().toString().toString();
        String vehicle_number = et7.getText().toString();



        if (!validate(task_name,et1,til1))return;
        if (!validate(assigned,et3,til3))return;
        if (!validate(vehicle_number,et7,til7))return;
        if (!validate(due_date,et4,til4))return;


        // et7's tag holds the vehicle name set by the vehicle picker or by loading a task; the
        // field's text is the serial saved as vehicle_number.
        String vehicle_name = et7.getTag().toString();

        HVI_Meeting_Task item = new HVI_Meeting_Task();

        item.setMaster_email(master_email);
        item.setMeeting_row_id(meeting_row_id);

        item.setTask_name(task_name);
        item.setRemark(remark);
        item.setAssigned(assigned);
        item.setDue_date(due_date);
        item.setVehicle_number(vehicle_number);
        item.setVehicle_name(vehicle_name);
        item.setCreated_date(shared.getDateTime());
        item.setStatus("1");

        MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
        db.insert(item);
        // The assignee's notify email was kept in et3's tag by the team picker (request 301).
        sendAssignMail((String) et3.getTag(), item);

        finish();


    }

    /**
     * Writes form values onto the stored task loaded by row_id, keeping fields the form does not
     * show, such as status and creation time. Unlike insert, the due date is not checked, so an
     * empty et4 is saved as an empty due date. Serves both update and change_date modes.
     */
    private void funUpdateTool(){

        MeetingTaskDB db = new MeetingTaskDB(AddUpdateMeetingTask.this);
        HVI_Meeting_Task item = db.getMeetingDataModel(row_id);


        String task_name = et1.getText().toString().toString();
        String remark = et2.getText().toString().toString();
        String assigned = et3.getText().toString().toString();
        String due_date = et4.getText().toString().toString();
        String vehicle_number = et7.getText().toString();


        if (!validate(task_name,et1,til1))return;
        if (!validate(assigned,et3,til3))return;
        if (!validate(vehicle_number,et7,til7))return;

        String vehicle_name = et7.getTag().toString();

        item.setMaster_email(master_email);
        item.setMeeting_row_id(meeting_row_id);

        item.setTask_name(task_name);
        item.setRemark(remark);
        item.setAssigned(assigned);
        item.setDue_date(due_date);
        item.setVehicle_number(vehicle_number);
        item.setVehicle_name(vehicle_name);

        // The whole object is written back, combining the form values with the stored ones.
        db.update(item);

        finish();

    }

    /**
     * Posts a form with the assignee's notify address, task name, vehicle serial and name, due
     * date, meeting id and type, and assignee. The meeting is read before the request is built
     * because getParams runs later, when Volley sends it. The response is only logged and errors
     * are dropped, so a failed mail never undoes or blocks the saved task.
     */
    private void sendAssignMail(String notify_email, HVI_Meeting_Task item){

        MeetingDB db = new MeetingDB(AddUpdateMeetingTask.this);
        HVI_Meeting meeting_item = db.getMeetingDataModel(item.getMeeting_row_id());

        StringRequest sr = new StringRequest(Request.Method.POST,"https://notify.example/notification/meeting_task_assign.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("avd6",""+response);
            }
        },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("email", notify_email);
                params.put("task_name", item.getTask_name());
                // A serial "AB12" with name "Truck" gives the asset value "AB12 - Truck".
                params.put("asset", item.getVehicle_number() + " - " + item.getVehicle_name());
                params.put("due_date", item.getDue_date());
                params.put("meeting_id", meeting_item.getMeeting_id() + " - " + meeting_item.getMeeting_type());
                params.put("assigned_to", item.getAssigned());

                return params;
            }
        };

        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every mail goes through the one app-wide request queue.
        RequestQueue rq = VolleyService.queue(AddUpdateMeetingTask.this);
        rq.add(sr);


    }


    /**
     * With no image the list offers take and choose; with one it offers replace, replace from
     * gallery and edit. The index maps 0 to camera, 1 to gallery and 2 to the editor, so both
     * lists must keep that order. Every choice needs CAMERA plus READ_MEDIA_IMAGES on Android 13
     * and later, or WRITE_EXTERNAL_STORAGE before it; otherwise an explanation is shown and the
     * permissions are requested under code 1001.
     */
    private void selectImage() {
        final String[] items;
        if (imgPath != null && !imgPath.trim().isEmpty()) {
            items = new String[]{getString(R.string.replace_picture),
                    getString(R.string.replace_from_gallary),
                    getString(R.string.edit_image)};
        } else if (imgPath != null && imgPath.trim().isEmpty()) {
            items = new String[]{getString(R.string.take_a), getString(R.string.choose_from)};
        } else
            items = new String[]{getString(R.string.take_a), getString(R.string.choose_from)};

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (ContextCompat.checkSelfPermission(AddUpdateMeetingTask.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(AddUpdateMeetingTask.this, Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED)
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(AddUpdateMeetingTask.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
                    if (item == 0) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Capture starts only when some app can handle it; if the target file
                        // cannot be made, the choice does nothing.
                        if (i.resolveActivity(getPackageManager()) != null) {
                            File imgFile = null;
                            imgFile = createImageFile();
                            if (imgFile == null) return;
                            // The camera app writes into the file through the FileProvider
                            // authority "com.sylanex.hvi.provider", so that authority must match the
                            // provider declared in the manifest.
                            i.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(AddUpdateMeetingTask.this, "com.sylanex.hvi.provider",
                                            imgFile));
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(i, 101); // capture image
                        }
                    } else if (item == 1) {
                        // The gallery reply under request 201 is turned into a file path in
                        // onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 201); // gallery
                    } else if (item == 2) {
                        // The editor gets the current image path and returns the edited path as
                        // "imurl" under request 9001.
                        Intent callEditor = new Intent(AddUpdateMeetingTask.this, PhotoEditorActivity.class);
                        callEditor.putExtra("checklist", "Task Image");
                        callEditor.putExtra("selectedImagePath", imgPath);
                        startActivityForResult(callEditor, 9001);

                    }

                } else {
                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
                    materialAlertDialogBuilder.setMessage(R.string.camera_storage_permission_info);
                    materialAlertDialogBuilder.setTitle(R.string.information);
                    materialAlertDialogBuilder.setIcon(R.drawable.ic_info_green);
                    materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            // The storage permission requested matches the one checked above for
                            // the running Android version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                ActivityCompat.requestPermissions(AddUpdateMeetingTask.this,
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES},
                                        1001);
                            } else {
                                ActivityCompat.requestPermissions(AddUpdateMeetingTask.this,
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1001);
                            }

                        }
                    });

                    materialAlertDialogBuilder.show();
                }
            }
        });
        builder.show();
    }

    /**
     * Makes an empty .jpg in dir named "JPEG_", the local time as yyyyMMdd_HHmmss, an underscore
     * and a random suffix from createTempFile. Returns null on an I/O failure so the caller
     * cancels the capture. The path is kept with a "file:" prefix so Uri.parse(...).getPath()
     * recovers the plain path later.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File image = null;
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);

        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            return null;
        }
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * After the request made from selectImage, the picker reopens when two results come back and
     * the first, the camera, is granted; otherwise a snackbar reports the denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                Snackbar.make(pickimage, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first vehicle row for the returned id supplies the serial shown in et7 and the name
        // kept in its tag.
        if (requestCode == 305 && data != null) {
            String veh_row_id = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(AddUpdateMeetingTask.this);
            List<HVI_VehiclesInv> list = db.getVehicle(veh_row_id);
            et7.setText(list.get(0).getVehicleSerial());
            et7.setTag(list.get(0).getVehicleName());

        }



        // The display email goes into et3 and the notify address into its tag, where funInsertTool
        // reads it for sendAssignMail.
        if (requestCode == 301 && resultCode == 302) {
            data.getStringExtra("name");
            String email = data.getStringExtra("email");
            String notify_email = data.getStringExtra("notify_email");


            et3.setText(email);
            et3.setTag(notify_email);
        }

        // The camera wrote into the file from createImageFile; its "file:" URI yields the plain
        // path kept in imgPath, and a rotated preview is shown.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                String path = mCurrentPhotoPath;
                Uri uriPath = Uri.parse(path);
                imgPath = uriPath.getPath();
                Bitmap bm = RotateBitmapImage(uriPath);
                pickimage.setImageBitmap(bm);
            }
        }

        // Appends the first recognition result after a space, e.g. "Check tyres" plus "today"
        // gives "Check tyres today", then moves the cursor to the end.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && null != data) {

            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String web_result = result.get(0);

            String existing = et1.getText().toString();
            et1.setText(existing + " " + web_result);
            et1.setSelection(et1.length());
        }

        // Same as the task-name case, but the result is appended to the remark.
        if (requestCode == 112 && resultCode == Activity.RESULT_OK && null != data) {

            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String web_result = result.get(0);

            String existing = et2.getText().toString();
            et2.setText(existing + " " + web_result);
            et2.setSelection(et2.length());
        }


        // Resolves the gallery URI to a file path through the media DATA column. Any failure, such
        // as a null cursor, a missing column or a null path, leaves the previous image unchanged
        // and shows a message.
        if (requestCode == 201 && resultCode == RESULT_OK && null != data) {
            try {
                Uri uri = data.getData();

                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                String mediaPath;
                try {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    mediaPath = c.getString(columnIndex);
                } finally {
                    c.close();
                }
                if (mediaPath == null) throw new IOException("No file path for " + uri);
                Uri uriPath = Uri.parse(mediaPath);
                Bitmap img = RotateBitmapImage(uriPath);
                pickimage.setImageBitmap(img);
                imgPath = mediaPath;
            } catch (Exception e) {
                Snackbar.make(pickimage, "Could not load the selected image.", Snackbar.LENGTH_SHORT).show();
            }
        }

        // "none" from the editor means no change; any other path replaces imgPath and the preview.
        if (requestCode == 9001 && data != null) {
            String imagePath = data.getStringExtra("imurl");
            if (!imagePath.equals("none")) {

                imagePath = "" + imagePath;
                imgPath = imagePath;

                Uri uri = Uri.parse(imagePath);
                pickimage.setImageBitmap(RotateBitmapImage(uri));
            }
        }




    }

    /**
     * Failure alert whose only button closes it; the upload failure path uses it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
        materialAlertDialogBuilder.setMessage(msg);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        materialAlertDialogBuilder.show();
    }

    /**
     * Whitespace-only text counts as empty; on failure the layout shows the required message and
     * the field takes focus, on success any earlier error is cleared.
     */
    private boolean validate(String email, EditText editText, TextInputLayout textInputLayout){
        if (email.trim().isEmpty()){
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }


    /**
     * Same dialog as alertDialog but with the success icon.
     */
    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
        materialAlertDialogBuilder.setMessage(msg);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_success_alert);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        materialAlertDialogBuilder.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The up arrow closes the screen without saving anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Same dialog as alertDialog with the fixed no-network message.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(AddUpdateMeetingTask.this);
        materialAlertDialogBuilder.setMessage(R.string.NoNetwork);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        materialAlertDialogBuilder.show();
    }

    /**
     * Free-form recognition in the device's default language; the code comes back to
     * onActivityResult to pick the target field. Devices without a recognizer get a toast instead
     * of a crash.
     */
    private void startSpeechToText(int code) {
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(speechIntent, code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, getString(R.string.speech_notsupported), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Same check as validate, typed for TextInputEditText.
     */
    private boolean validationString(String astrperformedby, TextInputEditText etInspectedby, TextInputLayout tilInspectedby) {
        if (astrperformedby.trim().isEmpty()) {
            tilInspectedby.setError(getString(R.string.required));
            etInspectedby.requestFocus();
            return false;
        } else {
            tilInspectedby.setErrorEnabled(false);
            return true;
        }
    }


    /**
     * Returns a preview read from the URI's path, decoded at one eighth of the width and height
     * (4000x3000 becomes 500x375) and turned upright by its EXIF orientation. Missing or
     * unreadable EXIF data counts as normal, so the image is not rotated. It also broadcasts a
     * media scan request for the file.
     */
    public Bitmap RotateBitmapImage(Uri uri) {
        //Asks the media scanner to index the image
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(uri);
        sendBroadcast(i);

        //Getting the path of the image to perform rotation
        String imagePath = uri.getPath();
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());

        //Getting the image orientation
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Orientation values other than the 90, 180 and 270 rotations, flips included, leave the
        // angle at 0.
        String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;


        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }


        Uri bitmapUri = Uri.parse(imagePath);
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inSampleSize = 8;
        bitmap = BitmapFactory.decodeFile(bitmapUri.getPath(), bfo);
        bitmap = rotateImage(bitmap, rotationAngle);

        return bitmap;
    }

    /**
     * Returns a new bitmap drawn from src through a rotation matrix with filtering on; at 90 or
     * 270 degrees width and height swap, so 500x375 becomes 375x500.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        //create a new matrix for the rotation
        Matrix matrix = new Matrix();
        // set the rotation angle
        matrix.postRotate(degree);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

        // recreate the new Bitmap
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Shared progress dialog; the user cannot cancel it, so code must dismiss it.
     */
    private void progressStuff(){
        progress_dialog = new ProgressDialog(AddUpdateMeetingTask.this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    /**
     * Opens a picker starting at today and writes the chosen date to et4 as dd-Mon-yyyy, e.g. day
     * 5 of month index 2 gives "05-Mar-" followed by the year.
     */
    private void setDate(final int position){
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String themonth = theMonth(monthOfYear);
                int day = view.getDayOfMonth();
                String day_h = day + "";
                // Pads single-digit days with a zero so the day part always has two digits.
                if (day < 10) day_h = "0" + day;



                String date = day_h + "-" + themonth + "-" + view.getYear();

                et4.setText(date);


            }
        }, year, month, day);
        // The minimum is the current moment, so today stays selectable and earlier days are
        // disabled.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis());
        dpd.show();
    }

    /**
     * Maps DatePicker's zero-based month, 0 to 11, to its short English name; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb",
                "Mar", "Apr", "May", "Jun", "Jul",
                "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }
}
