/*
 * Drives one screen that creates, assigns or closes a workplace observation record, with the mode
 * picked from the "source" intent extra. In "update" and "close" modes, updateInit fills the form
 * from the ObservationDB row named by "row_id", and updateFun validates, changes status and writes
 * the row back. Any other source means a new record: photoUpload checks the form, compresses and
 * uploads the chosen image with Retrofit, and calls saveRequest to insert the row only when the
 * upload succeeds. The image path, vehicle, assignee and dictated text come back through
 * onActivityResult, keyed by request codes that the launching methods share with it.
 */
package com.sylanex.hvi.observation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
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
import java.util.Arrays;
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
 * All state lives in view references and a few string fields. The upload and update paths read the
 * form again at the moment they run rather than keeping a model object.
 */
public class EHS_Request extends BaseActivity {
    Button saveBtn, update;
    ProgressDialog progress_dialog;
    ImageView pickimage;
    TextView tv_log;
    Spinner sp_type, sp_risk;
    EditText et_vehicle, et_detail, et_location, et_task, et_due_date;
    SharedValue sharedValue;
    /**
     * master_email is the "userEmail" value from SharedValue, or null when none is stored, which
     * photoUpload rejects. dir is the Observation directory where createImageFile puts camera
     * files. source holds the mode extra read in onCreate.
     */
    String master_email, dir, source;
    LinearLayout category_select, image_layout;
    ChipGroup category_chips;
    MaterialButton image_view;
    /**
     * Shows the assignee's email. Its tag holds the separate notify address set by the team picker
     * result, which updateFun uses as the recipient of the assignment mail.
     */
    TextView tv_assign;
    /**
     * Holds the "file:"-prefixed path of the temp file handed to the camera. It is saved and
     * restored across recreation so that a camera result arriving in a new instance can still find
     * the file.
     */
    String mCurrentPhotoPath;
    /**
     * Plain filesystem path of the currently chosen image. An empty string means no image, which
     * photoUpload refuses and which selectImage uses to decide between its two option lists.
     */
    String imgPath = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera target path needs saving here. The other fields are rebuilt from the
        // intent and the views in onCreate.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is restored before any other setup, because the camera result (request 101) can
        // arrive right after a recreated activity starts.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.ehs_request);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        progressStuff();
        sharedValue = new SharedValue(EHS_Request.this);
        master_email = sharedValue.getValue("userEmail", null);
        MakeDirectory makeDirectory = new MakeDirectory();
        // The directory path is kept as a string and turned back into a File in createImageFile
        // each time a photo is taken.
        File root = makeDirectory.getDirectory(this, "Observation");
        dir = root.toString();

        pickimage = findViewById(R.id.pickimage);
        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        tv_log = findViewById(R.id.tv_log);
        et_vehicle = findViewById(R.id.et_vehicle);
        category_select = findViewById(R.id.category_select);
        category_chips = findViewById(R.id.category_chips);
        sp_type = findViewById(R.id.sp_type);
        sp_risk = findViewById(R.id.sp_risk);
        et_detail = findViewById(R.id.et_detail);
        et_location = findViewById(R.id.et_exact_location);
        saveBtn = findViewById(R.id.save);
        update = findViewById(R.id.update);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUpload();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFun();
            }
        });
        category_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                category_selectDialog();
            }
        });
        ImageView mic = findViewById(R.id.mic);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Free-form speech recognition in the device language. Request code 222 is matched
                // in onActivityResult, which appends the first result to the detail text.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                startActivityForResult(intent, 222);
            }
        });
        et_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the vehicle list in select mode. Request 305 returns an "id" extra that
                // onActivityResult looks up in VehicleDB to fill the serial and its name tag.
                Intent intent = new Intent(EHS_Request.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 305);
            }
        });

        image_view = findViewById(R.id.image_view);
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The viewer button is only made visible by updateInit, so "row_id" exists here.
                // It opens the stored issue image URL of that row in a custom tab with a share
                // menu.
                final String id = getIntent().getStringExtra("row_id");
                ObservationDB db = new ObservationDB(EHS_Request.this);
                HVI_Observation item = db.getObservationDataModel(id);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(EHS_Request.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent cooperativeTabsIntent = builder.build();
                cooperativeTabsIntent.intent.setPackage("com.android.chrome");
                cooperativeTabsIntent.launchUrl(EHS_Request.this, Uri.parse(item.getIssue_image()));
            }
        });
        image_layout = findViewById(R.id.image_layout);
        et_task = findViewById(R.id.et_task);
        tv_assign = findViewById(R.id.tv_assign);
        et_due_date = findViewById(R.id.et_due_date);
        CardView task_card = findViewById(R.id.task_card);
        et_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate();
            }
        });
        // Team picker, request 301. onActivityResult accepts its data only when the result code is
        // 302.
        ImageButton select_team = findViewById(R.id.select_team);
        select_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(EHS_Request.this, TeamActivity.class);
                intent2.putExtra("select", "select");
                startActivityForResult(intent2, 301);
            }
        });

        // Callers must pass a source extra. An exact "update" shows the task card, an exact
        // "close" relabels the update button, and any other value is treated as a new observation.
        source = getIntent().getStringExtra("source");

        if (source.equals("update")) {
            updateInit();
            task_card.setVisibility(View.VISIBLE);
            actionBar.setTitle("Update");
        } else if (source.equals("close")) {
            updateInit();
            update.setText(R.string.complete_observation);
            actionBar.setTitle(R.string.complete_observation);
        } else {
            // New log numbers are "OBS" plus whole seconds since the epoch, for example 1700000000
            // gives "OBS1700000000". Two records started within the same second get the same
            // number.
            String referenceID = Long.toString(System.currentTimeMillis() / 1000);
            tv_log.setText("OBS" + referenceID);
            saveBtn.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.GONE);
            image_layout.setVisibility(View.VISIBLE);
            actionBar.setTitle(R.string.new_observation);
        }
    }

    /**
     * Loads the stored row, checks the shared fields, then applies the mode-specific changes
     * before overwriting the common fields from the form and saving with db.update. Every failed
     * check shows an alert and returns before anything is written.
     */
    private void updateFun() {
        final String id = getIntent().getStringExtra("row_id");
        ObservationDB db = new ObservationDB(this);
        HVI_Observation item = db.getObservationDataModel(id);
        String vehicle = et_vehicle.getText().toString();
        // The tag carries the vehicle name, set either by updateInit from the row or by the
        // vehicle picker result.
        String vehicle_name = et_vehicle.getTag().toString();
        String type = sp_type.getSelectedItem().toString();
        String risk = sp_risk.getSelectedItem().toString();
        String detail = et_detail.getText().toString();
        String location = et_location.getText().toString();

        // Chip labels are joined with "^", for example chips "Fire" and "Spill" give "Fire^Spill".
        // updateInit splits on the same character to rebuild the chips.
        String categories = "";
        for (int i = 0; i < category_chips.getChildCount(); i++) {
            Chip chip = (Chip) category_chips.getChildAt(i);
            if (categories.equals("")) {
                categories = chip.getText().toString();
            } else {
                categories += "^" + chip.getText();
            }
        }
        // This path tests for an empty type label. photoUpload instead rejects spinner position 0.
        if (type.isEmpty()) {
            msgAlert(getString(R.string.select_type));
            return;
        }
        if (categories.isEmpty()) {
            msgAlert(getString(R.string.select_category));
            return;
        }
        if (detail.isEmpty()) {
            msgAlert(getString(R.string.fill_observation_detail));
            return;
        }
        // Only update mode requires a task name, an assignee and a due date, and only then are the
        // task fields and status changed.
        if (source.equals("update")) {
            String task_name = et_task.getText().toString();
            String due_date = et_due_date.getText().toString();
            String assign_to = tv_assign.getText().toString();
            if (task_name.isEmpty()) {
                msgAlert(getString(R.string.fill_task_detail));
                return;
            }
            if (assign_to.isEmpty()) {
                msgAlert(getString(R.string.assign_task));
                return;
            }
            if (due_date.isEmpty()) {
                msgAlert(getString(R.string.fill_due_date));
                return;
            }
            // Status codes used in this file: "1" on insert, "2" once a task is assigned, "4" when
            // closed.
            item.setStatus("2");
            item.setTask_name(task_name);
            item.setAssigned_to(assign_to);
            item.setDue_date(due_date);
            // The tag is only set when a member is picked from the team screen in this session, so
            // the assignment mail goes out only for a newly chosen assignee. It is queued before
            // the row is saved, with the assignment fields already on the item.
            if (tv_assign.getTag() != null) {
                sendAssignMail(tv_assign.getTag().toString(), item);
            }
        } else if (source.equals("close")) {
            item.setAction_taken("");
            item.setStatus("4");
            // Closing clears action_taken and stamps the completion time from
            // SharedValue.getDateTime.
            item.setCompletion_date(sharedValue.getDateTime());
        }
        item.setType("" + type);
        item.setCategory("" + categories);
        item.setRisk_level("" + risk);
        item.setDetail("" + detail);
        item.setLocation("" + location);
        item.setVehicle_number("" + vehicle);
        item.setVehicle_name("" + vehicle_name);
        db.update(item);
        finish();
    }

    /**
     * Switches the layout into edit mode: the update button and image viewer are shown and the
     * image picker is hidden. It then copies the stored row into the form.
     */
    private void updateInit() {
        update.setVisibility(View.VISIBLE);
        image_layout.setVisibility(View.GONE);
        image_view.setVisibility(View.VISIBLE);
        final String id = getIntent().getStringExtra("row_id");
        ObservationDB db = new ObservationDB(this);
        HVI_Observation item = db.getObservationDataModel(id);
        tv_log.setText(item.getLog_number());
        et_vehicle.setText(item.getVehicle_number());
        et_vehicle.setTag(item.getVehicle_name());
        et_detail.setText(item.getDetail());
        et_location.setText(item.getLocation());
        tv_assign.setText(item.getAssigned_to());
        et_task.setText(item.getTask_name());
        // Spinner positions are found by matching the stored text against the same resource arrays
        // the spinners use, so the stored values must equal those labels exactly.
        List<String> zArray = Arrays.asList(getResources().getStringArray(R.array.observation_type));
        int t_index = zArray.indexOf(item.getType());
        sp_type.setSelection(t_index);
        List<String> rArray = Arrays.asList(getResources().getStringArray(R.array.priority));
        int r_index = rArray.indexOf(item.getRisk_level());
        sp_risk.setSelection(r_index);

        //Interactive category fill in
        String categories = item.getCategory();

        if (categories != null && !categories.equals("")) {
            // "^" is a regex anchor, so it is escaped to split literally, for example "Fire^Spill"
            // gives ["Fire", "Spill"].
            String ca[] = categories.split("\\^");
            for (int i = 0; i < ca.length; i++) {
                Chip chip = new Chip(this);
                chip.setCloseIconVisible(true);
                // Each chip's close icon removes that chip from the group. This is the only way a
                // category is dropped, because the selection dialog only adds chips.
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        category_chips.removeView(chip);
                    }
                });
                chip.setText(ca[i]);
                category_chips.addView(chip);
            }
        }
    }

    /**
     * Creates a new observation. The local checks run first, then the image is compressed and
     * uploaded. The row is written only after the upload call returns a success response.
     */
    private void photoUpload() {

        // The network check comes first, so that no progress dialog or validation alerts appear
        // when offline.
        NetworkCheck networkCheck = new NetworkCheck(EHS_Request.this);
        if (!networkCheck.isNetworkAvailable()) {
            networkAlert();
            return;
        }
        String type = sp_type.getSelectedItem().toString();
        String detail = et_detail.getText().toString();
        String vehicle = et_vehicle.getText().toString();
        String categories = "";
        for (int i = 0; i < category_chips.getChildCount(); i++) {
            Chip chip = (Chip) category_chips.getChildAt(i);
            if (categories.equals("")) {
                categories = chip.getText().toString();
            } else {
                categories += "^" + chip.getText();
            }
        }
        // Position 0 of the type spinner is treated as the unselected placeholder.
        if (sp_type.getSelectedItemPosition() == 0) {
            msgAlert(getString(R.string.select_type));
            return;
        }

        if (categories.isEmpty()) {
            msgAlert(getString(R.string.select_category));
            return;
        }
        if (vehicle.isEmpty()) {
            msgAlert(getString(R.string.select_vehicle));
            return;
        }
        if (detail.isEmpty()) {
            msgAlert(getString(R.string.fill_observation_detail));
            return;
        }
        if (imgPath.isEmpty()) {
            msgAlert(getString(R.string.select_image));
            return;
        }
        // The email is required because the folder and file names below are derived from it.
        if (master_email == null) {
            msgAlert("No user email is stored.");
            return;
        }
        progress_dialog.show();
        String referenceID = Long.toString(System.currentTimeMillis() / 1000);
        String name = master_email.replaceAll("[@.]", "") + "_" + referenceID;
        String folder_name = master_email.replaceAll("[@.]", "");
        // The extension comes from the original image path, not the compressed file, for example
        // ".../x.jpg" gives "jpg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imgPath)).toString());
        // The stored image URL is assembled locally from the folder, name and extension rather
        // than read from the upload response.
        final String blobPath1 = "https://uploads.example/upload/meeting/" + folder_name + "/" + name + "." + extension;
        HVIApiClient.ApiInterface apiService =
                HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File file = new File(imgPath);
        // If compression throws, the original file is uploaded instead.
        try {
            file = new Compressor(this).compressToFile(new File(imgPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The image travels as multipart part "pdf", together with the same folder and name
        // strings that went into blobPath1 as plain form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody folder_name1 = RequestBody.create(MultipartBody.FORM, folder_name);
        RequestBody pdf_name11 = RequestBody.create(MultipartBody.FORM, name);

        Call<String> call = apiService.meetingUpload(fileToUpload, folder_name1, pdf_name11);

        // The call runs asynchronously. Both callbacks dismiss the progress dialog, and only a
        // successful HTTP response leads to saveRequest. A failure leaves the form open so the
        // user can retry.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                progress_dialog.dismiss();
                if (response.isSuccessful()) {
                    saveRequest(blobPath1);
                } else {
                    msgAlert(getString(R.string.upload_failed_try_again));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progress_dialog.dismiss();
                msgAlert(getString(R.string.upload_failed_try_again));
            }
        });
    }

    /**
     * Runs from the upload callback. It reads the form at that moment, so edits made while the
     * upload ran are the ones saved. If its checks fail, the image is already uploaded but no row
     * is inserted.
     */
    private void saveRequest(String blobPath) {
        String log = tv_log.getText().toString();
        String vehicle = et_vehicle.getText().toString();
        String type = sp_type.getSelectedItem().toString();
        String risk = sp_risk.getSelectedItem().toString();
        String detail = et_detail.getText().toString();
        String location = et_location.getText().toString();
        String categories = "";
        for (int i = 0; i < category_chips.getChildCount(); i++) {
            Chip chip = (Chip) category_chips.getChildAt(i);
            if (categories.equals("")) {
                categories = chip.getText().toString();
            } else {
                categories += "^" + chip.getText();
            }
        }

        // These checks repeat the ones in photoUpload against the form's current values.
        if (type.isEmpty()) {
            msgAlert(getString(R.string.select_type));
            return;
        }

        if (categories.isEmpty()) {
            msgAlert(getString(R.string.select_category));
            return;
        }
        if (vehicle.isEmpty()) {
            msgAlert(getString(R.string.select_vehicle));
            return;
        }
        if (detail.isEmpty()) {
            msgAlert(getString(R.string.fill_observation_detail));
            return;
        }

        // Read only after validation, since the tag is only filled once a vehicle has been picked.
        String vehicle_name = et_vehicle.getTag().toString();
        HVI_Observation item = new HVI_Observation();
        item.setMaster_email("" + master_email);
        item.setLog_number("" + log);
        item.setType("" + type);
        item.setCategory("" + categories);
        item.setLocation("" + location);
        item.setRisk_level("" + risk);
        item.setDetail("" + detail);
        item.setVehicle_number("" + vehicle);
        item.setVehicle_name("" + vehicle_name);
        // A new observation always starts at status "1" and carries the uploaded image URL, which
        // the image viewer later opens.
        item.setStatus("1");
        item.setIssue_image(blobPath);

        // Inserting and then finishing returns the user to the caller with the new row stored.
        ObservationDB orderDB = new ObservationDB(this);
        orderDB.insert(item);

        finish();
    }

    /**
     * Posts the observation's fields as form parameters to a notification endpoint through the
     * shared Volley queue. Success and error responses are both ignored.
     */
    private void sendMail(String notify_email, HVI_Observation item) {
        //Sending mail
        String url1 = "https://notify.example/notification/observation.php";
        String finalNotify_email = notify_email;
        StringRequest reqNewOrder = new StringRequest(
                Request.Method.POST,
                url1,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", finalNotify_email);
                params.put("log_number", item.getLog_number());
                params.put("location", item.getLocation());
                params.put("asset", item.getVehicle_number());
                params.put("type", item.getType());
                params.put("category", item.getCategory());
                params.put("risk_level", item.getRisk_level());
                params.put("detail", item.getDetail());
                params.put("reported_by", item.getCreated_by());
                return params;
            }
        };
        // Sets a 10000 ms timeout with Volley's default retry count and backoff multiplier.
        reqNewOrder.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Using the app-wide Request Queue
        RequestQueue requestQueue = VolleyService.queue(this);
        //Adding request to the queue
        requestQueue.add(reqNewOrder);
    }

    /**
     * Same pattern as sendMail, but it adds assigned_to and sends the location under the "zone"
     * key. It is called from updateFun with the item's assignment fields already set.
     */
    private void sendAssignMail(String notify_email, HVI_Observation item) {
        //Sending mail
        String url1 = "https://notify.example/notification/observation_assign.php";
        String finalNotify_email = notify_email;
        StringRequest reqNewOrder = new StringRequest(
                Request.Method.POST,
                url1,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", finalNotify_email);
                params.put("log_number", item.getLog_number());
                params.put("zone", item.getLocation());
                params.put("asset", item.getVehicle_number());
                params.put("type", item.getType());
                params.put("category", item.getCategory());
                params.put("risk_level", item.getRisk_level());
                params.put("detail", item.getDetail());
                params.put("assigned_to", item.getAssigned_to());
                return params;
            }
        };
        reqNewOrder.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Using the app-wide Request Queue
        RequestQueue requestQueue = VolleyService.queue(this);
        //Adding request to the queue
        requestQueue.add(reqNewOrder);
    }

    /**
     * Shared alert used by every validation and upload failure. Its single OK button only
     * dismisses it.
     */
    private void msgAlert(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shown by photoUpload when NetworkCheck reports no connection.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // After super, finish is also called, so both the back key and the up button end this
        // screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //We have only one menu option
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default: //If we got here, the user's action was not recognized.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returns false when the text is blank after trimming, showing the "required" error and moving
     * focus to the field. Otherwise it clears the error and returns true.
     */
    private boolean validation(String x, EditText editText, TextInputLayout textInputLayout) {
        boolean check = false;
        if (x.trim().isEmpty()) {
            check = false;
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
        } else {
            check = true;
            textInputLayout.setErrorEnabled(false);
        }
        return check;
    }

    /**
     * The option list depends on whether an image is already chosen: three entries (replace from
     * camera, replace from gallery, edit) or two (camera, gallery). Index 0 always means camera
     * and 1 gallery, so the click handler needs no branching on which list was shown.
     */
    private void selectImage() {
        String[] options;
        if (!(imgPath == null || imgPath.trim().isEmpty())) {
            options = new String[]{getString(R.string.replace_picture), getString(R.string.replace_from_gallary), getString(R.string.edit_image)};
        } else {
            options = new String[]{getString(R.string.take_a), getString(R.string.choose_from),};
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EHS_Request.this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Camera permission is needed in both cases, plus READ_MEDIA_IMAGES on API 33 and
                // above or WRITE_EXTERNAL_STORAGE below. When any is missing, an explanation is
                // shown and a request with code 1001 follows.
                if (ContextCompat.checkSelfPermission(EHS_Request.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= 33 ? ContextCompat.checkSelfPermission(EHS_Request.this, Manifest.permission.READ_MEDIA_IMAGES) : ContextCompat.checkSelfPermission(EHS_Request.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) {
                    if (item == 0) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = createImageFile();
                            // createImageFile returns null when the temp file can't be created,
                            // and then no camera is launched.
                            if (photoFile == null) return;

                            // The authority string must match the FileProvider declared for the
                            // app. The camera writes into the content URI, while mCurrentPhotoPath
                            // keeps the file path for the result.
                            Uri photoURI = FileProvider.getUriForFile(EHS_Request.this, "com.sylanex.hvi.provider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(takePictureIntent, 101);
                        }

                    } else if (item == 1) {
                        //Create an Intent with action as ACTION_PICK
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        //Now we will start the Image Selection Activity
                        startActivityForResult(intent, 201);
                    } else if (item == 2) {
                        // The editor receives the current image path. Request 9001 returns an
                        // "imurl" extra, or "none" when nothing was produced.
                        Intent intent = new Intent(EHS_Request.this, PhotoEditorActivity.class);
                        intent.putExtra("checklist", "EHS Image");
                        intent.putExtra("selectedImagePath", imgPath);
                        startActivityForResult(intent, 9001);
                    }
                } else {
                    final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EHS_Request.this);
                    builder.setMessage(R.string.camera_storage_permission_info);
                    builder.setTitle(R.string.information);
                    builder.setIcon(R.drawable.ic_info_green);
                    builder.setPositiveButton(EHS_Request.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT >= 33) {
                                ActivityCompat.requestPermissions(EHS_Request.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 1001);
                            } else {
                                ActivityCompat.requestPermissions(EHS_Request.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a unique temp file in the observation directory, named "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp, an underscore, a random part and ".jpg". It also records its "file:"
     * path for the camera result.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            return null;
        }
        // The "file:" prefix lets onActivityResult use Uri.parse and getPath to get the plain path
        // back.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // Only the length of two and the camera result at index 0 are inspected. On
                // success the chooser is reopened so the user can continue.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    Snackbar.make(pickimage, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: mCurrentPhotoPath "file:/dir/JPEG_x.jpg" becomes imgPath
        // "/dir/JPEG_x.jpg", and a downsampled, orientation-corrected preview is shown.
        if((requestCode == 101) && (resultCode == Activity.RESULT_OK)){
            if(mCurrentPhotoPath!=null){
                Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                imgPath = selectedImage.getPath();
                Bitmap bitmap= RotateBitmapImage(selectedImage);
                pickimage.setImageBitmap(bitmap);
            }
        }
        // Gallery result: the DATA column of the picked content URI gives a filesystem path. The
        // cursor is closed in finally, a null path leaves imgPath unchanged, and any exception is
        // swallowed so the previous image stays selected.
        if((requestCode ==201) && (resultCode == Activity.RESULT_OK) && (data != null)){
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    String picturePath;
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                    if (picturePath == null) return;
                    imgPath = picturePath;
                    Uri selectedImage2 = Uri.parse(imgPath);
                    Bitmap bitmap= RotateBitmapImage(selectedImage2);
                    pickimage.setImageBitmap(bitmap);
                }
            }catch (Exception ignored){
            }
        }
        // The editor result is handled whenever data is present, whatever the result code. "none"
        // keeps the current image.
        if ((requestCode == 9001) && (data != null)) {
            String image_url = data.getStringExtra("imurl");
            if (!image_url.equals("none")) {
                imgPath = "" + image_url;
                Bitmap bitmap = RotateBitmapImage(Uri.parse(imgPath));
                pickimage.setImageBitmap(bitmap);
            }
        }
        // Appends the first recognition result after a space, for example "Oil leak" plus "near
        // gate" gives "Oil leak near gate". The cursor is then moved to the end.
        if(requestCode==222&&resultCode==RESULT_OK&&data!=null) {
            ArrayList<String> msg = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String previousString = et_detail.getText().toString();
            String str = previousString + " " + msg.get(0);
            et_detail.setText(str);
            et_detail.setSelection(et_detail.length());
        }
        // The returned id is looked up in VehicleDB. The first match's serial is shown and its
        // name goes into the tag that updateFun and saveRequest read.
        if ((requestCode == 305) && (data != null)) {
            String vSerial = data.getStringExtra("id");
            VehicleDB db=new VehicleDB(this);
            List<HVI_VehiclesInv> model=db.getVehicle(vSerial);
            et_vehicle.setText(model.get(0).getVehicleSerial());
            et_vehicle.setTag(model.get(0).getVehicleName());
        }
        // The team screen signals a selection with result code 302. The email is displayed and
        // notify_email is kept in the tag for the assignment mail.
        if ((requestCode == 301) && (resultCode == 302)) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            String notify_email = data.getStringExtra("notify_email");
            tv_assign.setText(email);
            tv_assign.setTag(notify_email);
        }
    }

    /**
     * Builds a multi-choice dialog over the category resource array, pre-checked from the existing
     * chips. On Done it adds chips only for checked categories not already present. Unchecking an
     * existing category in the dialog does not remove its chip.
     */
    private void category_selectDialog() {
        //Multiple selection dialog
        final String[] arrStrings = this.getResources().getStringArray(R.array.observation_category);
        final boolean[] checkedItems = new boolean[arrStrings.length];

        final List<String> zArray = Arrays.asList(arrStrings);
        final List<String> chipNames = new ArrayList<>();
        for (int i = 0; i < category_chips.getChildCount(); i++) {
            Chip chip = (Chip) category_chips.getChildAt(i);
            chipNames.add("" + chip.getText().toString());
            // Each chip label is mapped back to its index in the category array so its box starts
            // checked. This assumes every chip text is one of those categories.
            List<String> masterArray = Arrays.asList(getResources().getStringArray(R.array.observation_category));
            int index = masterArray.indexOf(chip.getText().toString());
            checkedItems[index] = true;
        }
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.select_category));
        // The listener only records toggles in checkedItems. Chips are created when Done is
        // pressed.
        alertDialog.setMultiChoiceItems(arrStrings, checkedItems, (dialog, indexSelected, isChecked) -> {
            // Update the current focused item's checked status
            checkedItems[indexSelected] = isChecked;
        });
        // The dialog can't be cancelled by tapping outside, so it closes only through Done or
        // Cancel.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.done), (dialog, which) -> {
            for (int k = 0; k < checkedItems.length; k++) {
                if (checkedItems[k]) {
                    Chip chip = new Chip(this);
                    chip.setCloseIconVisible(true);
                    chip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            category_chips.removeView(chip);
                        }
                    });
                    //If for one chip is already added don't add it again.
                    boolean contains = chipNames.contains("" + zArray.get(k));
                    if (!contains) {
                        chip.setText("" + zArray.get(k));
                        category_chips.addView(chip);
                    }
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

        });
        alertDialog.create();
        alertDialog.create().show();
    }

    /*For rotating bitmap*/
    public Bitmap RotateBitmapImage(Uri selectedImage) {
        Bitmap bmp = null;
        Context context = EHS_Request.this;
        int rotate = 0;
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = selectedImage; // Your image file's latest Uri
        mediaScanIntent.setData(contentUri);
        // The broadcast only asks the system media scanner to index the file. The bitmap below is
        // still decoded directly from the path.
        context.sendBroadcast(mediaScanIntent);
        String imagePath = selectedImage.getPath();
        String imagePath1 = selectedImage.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath1, new BitmapFactory.Options());
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If EXIF can't be read or has no orientation tag, normal orientation is assumed, giving a
        // rotation of 0.
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        // Only the three pure rotation values are mapped. Mirrored orientations fall through to 0
        // degrees.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotate = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotate = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotate = 270;
        }
        selectedImage = Uri.parse(imagePath1);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // inSampleSize 8 decodes one eighth of each dimension, for example a 4000x3000 photo
        // becomes 500x375, which keeps the preview small in memory.
        options2.inSampleSize = 8;
        bmp = BitmapFactory.decodeFile((selectedImage).getPath(), options2);
        Bitmap newBitmap = null;
        newBitmap = rotateImage(bmp, rotate);
        return newBitmap;
    }

    /**
     * Returns a new bitmap drawn through a matrix rotated by the given degrees, with filtering
     * enabled. The source bitmap's full width and height are used.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    /**
     * Builds the non-cancellable progress dialog once in onCreate. photoUpload shows it and both
     * upload callbacks dismiss it, so it must exist before any upload starts.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(EHS_Request.this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.my_progress_indeterminate));
    }

    //Create function to set date Picker
    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                String month = theMonth(i1);
                // Days below 10 are zero-padded, for example day 5 with month index 2 gives
                // "05-Mar-" followed by the year.
                String day = ((datePicker.getDayOfMonth()) < 10) ? "0" + datePicker.getDayOfMonth() :  datePicker.getDayOfMonth() + "";
                String dob = day + "-" + month + "-" + datePicker.getYear();
                et_due_date.setText("" + dob);

            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Maps the picker's zero-based month (0 to 11) to a three-letter English name, for example 0
     * gives "Jan" and 11 gives "Dec".
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }
}
