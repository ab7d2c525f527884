/*
 * Records the corrective action for one stored observation, chosen by the "row_id" intent extra.
 * The user types or dictates a detail text, picks a status and attaches a photo from the camera,
 * the gallery or the photo editor. onActivityResult handles each request code and keeps the chosen
 * image's file path in imgPath. Pressing update runs photoUpload, which checks the inputs,
 * compresses and uploads the image, and calls updateFun only on a successful response. updateFun
 * writes the record through ObservationDB and closes the screen. createImageFile and the camera
 * result share mCurrentPhotoPath and dir.
 */
package com.sylanex.hvi.observation;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.image_editor.PhotoEditorActivity;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EHS_Corrective_Action extends BaseActivity {

    Button update;
    ProgressDialog progress_dialog;

    /**
     * Empty means no image has been chosen yet. selectImage then offers only the two add choices,
     * and photoUpload refuses to upload while it stays empty.
     */
    String imgPath = "";
    ImageView pickimage;
    SharedValue sharedValue;
    String master_email;
    MaterialButtonToggleGroup status_toggle;
    MaterialButton status1,status2;
    TextView tv_log,tv1,tv2,tv3,tv4;
    EditText et_detail;

    /**
     * Keeps the camera target path if the activity is destroyed and recreated while the camera app
     * is in front. onCreate restores it before anything else runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first so a camera result that arrives after recreation can still find its file.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.ehs_corrective_action);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.corrective_action);

        progressStuff();
        sharedValue = new SharedValue(EHS_Corrective_Action.this);
        // May be null if no email is stored; photoUpload then stops before the upload.
        master_email = sharedValue.getValue("userEmail", null);

        // Camera photos made by createImageFile go into this "Observation" directory.
        MakeDirectory md = new MakeDirectory();
        File file_maindir = md.getDirectory(EHS_Corrective_Action.this, "Observation");
        dir = file_maindir.toString();

        pickimage = findViewById(R.id.pickimage);
        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        tv_log = findViewById(R.id.tv_log);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        et_detail = findViewById(R.id.et_detail);

        update = findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoUpload();
            }
        });

        ImageView mic = findViewById(R.id.mic);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the speech recognizer in the device language with free-form input. Request
                // code 222 is matched in onActivityResult, which appends the best match to the
                // detail text.
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                startActivityForResult(i, 222);
            }
        });

        MaterialButton image_view = findViewById(R.id.image_view);
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the record again on each click and opens its stored issue image address in
                // a custom tab. The tab has an accent-coloured toolbar and a share item, and the
                // intent is pinned to one fixed browser package.
                String row_id = getIntent().getStringExtra("row_id");
                ObservationDB observationDB = new ObservationDB(EHS_Corrective_Action.this);
                HVI_Observation model = observationDB.getObservationDataModel(row_id);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(EHS_Corrective_Action.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(EHS_Corrective_Action.this, Uri.parse(model.getIssue_image()));
            }
        });

        status_toggle = findViewById(R.id.status_toggle);
        status1 = findViewById(R.id.status1);
        status2 = findViewById(R.id.status2);

        // These listeners only recolour the two buttons: green and grey, or grey and red. Which
        // button is checked is tracked by the toggle group and read back later through
        // getCheckedButtonId.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(EHS_Corrective_Action.this,R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(EHS_Corrective_Action.this,R.color.grey_10));
            }
        });

        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(EHS_Corrective_Action.this,R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(EHS_Corrective_Action.this,R.color.red_lite));
            }
        });

        // Fills the read-only fields once all views above have been found.
        updateInit();
    }

    /**
     * Called only from a successful upload response, with url being the address photoUpload built.
     * It re-reads the record and repeats the detail and status checks. It writes the action text,
     * status "4", image address and completion time only when the checked button's tag is "4";
     * with any other tag the screen closes without saving. A failed check shows an alert and
     * leaves the screen open.
     */
    private void updateFun(String url){
        String row_id = getIntent().getStringExtra("row_id");
        ObservationDB observationDB = new ObservationDB(this);
        HVI_Observation model = observationDB.getObservationDataModel(row_id);

        // getCheckedButtonId gives View.NO_ID when nothing is checked, and findViewById then
        // returns null, which the branch below catches.
        MaterialButton checked = status_toggle.findViewById(status_toggle.getCheckedButtonId());

        String et_detail_txt = et_detail.getText().toString();

        if(et_detail_txt.isEmpty()){
            msgAlert(getString(R.string.select_detail));
            return;
        }else if(checked==null){
            msgAlert(getString(R.string.select)+" "+getString(R.string.status));
            return;
        }else if(checked.getTag().toString().equals("4")){
            model.setAction_taken(""+et_detail_txt);
            model.setStatus("4");
            model.setAction_image(url);
            model.setCompletion_date(sharedValue.getDateTime());
            observationDB.update(model);
        }
        finish();
    }

    /**
     * Shows the log number after " : ", then the detail, location, task name and assigned person
     * in tv1 to tv4.
     */
    private void updateInit(){
        String row_id = getIntent().getStringExtra("row_id");
        ObservationDB observationDB = new ObservationDB(this);
        HVI_Observation model = observationDB.getObservationDataModel(row_id);
        tv_log.setText(" : "+model.getLog_number());
        tv1.setText(model.getDetail());
        tv2.setText(model.getLocation());
        tv3.setText(model.getTask_name());
        tv4.setText(model.getAssigned_to());
    }

    /**
     * Checks run in this order: network, detail text, status, image, then stored email, so only
     * the first missing item is reported. The detail and status checks are repeated in updateFun after the
     * upload.
     */
    private void photoUpload() {
        if(!new NetworkCheck(EHS_Corrective_Action.this).isNetworkAvailable()){
            networkAlert();
        }else if(et_detail.getText().toString().isEmpty()){
            msgAlert(getString(R.string.fill_corrective_action_detail));
        }else if(status_toggle.findViewById(status_toggle.getCheckedButtonId())==null){
            msgAlert(getString(R.string.select)+" "+getString(R.string.status));
        }else if(imgPath.isEmpty()){
            msgAlert(getString(R.string.select_image));
        }else if(master_email == null){
            msgAlert("No user email is stored.");
        }else {
            progress_dialog.show();
            // Whole seconds rather than milliseconds: for example 1000999 ms becomes "1000".
            String timeStamp = Long.toString(System.currentTimeMillis() / 1000L);
            // Removes every '@' and '.' from the stored email and appends an underscore and the
            // timestamp. The result is the uploaded file's name without an extension.
            String encodedImageString = master_email.replaceAll("[@.]", "") + "_" + timeStamp;

            // Upload the image to the server
            HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

            String fpath = master_email.replaceAll("[@.]","");
            // Builds the address saved in the record from the cleaned email folder, the file name
            // and the extension of the original path, e.g. "jpg" for a path ending in ".jpg". It
            // is built before the upload and is not compared with the server reply.
            String uploadPath = "https://files.example/upload/meeting/"+fpath+"/"+encodedImageString+"."+MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imgPath)).toString());

            File file = new File(imgPath);
            // If compression throws, file still points at the original image, so the upload goes
            // ahead uncompressed.
            try {
                file = new Compressor(this).compressToFile(new File(imgPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            RequestBody reqFile = RequestBody.create(MediaType.parse("image"), file);

            RequestBody filePath = RequestBody.create(MultipartBody.FORM, fpath);
            RequestBody fileName = RequestBody.create(MultipartBody.FORM, encodedImageString);

            // The image is sent as a part named "pdf" under the compressed file's own name. The
            // folder and the chosen name go as two separate plain form fields.
            MultipartBody.Part image = MultipartBody.Part.createFormData("pdf", file.getName(), reqFile);
            Call<String> call = apiService.meetingUpload(image, filePath, fileName);
            // Retrofit delivers both callbacks on the main thread, so they can dismiss the
            // progress dialog and show alerts directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response){
                    // Dismissed before any alert or updateFun, because the dialog is not
                    // cancelable and would otherwise cover the screen.
                    progress_dialog.dismiss();
                    // The record is updated only after the server answers with a success code, and
                    // it stores the URL built before the upload, not anything the server returns.
                    if (response.isSuccessful()) {
                        updateFun(uploadPath);
                    } else {
                        msgAlert(getString(R.string.upload_failed_try_again));
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network error or thrown exception ends here. The record is left untouched,
                    // so the user can press update again.
                    progress_dialog.dismiss();
                    msgAlert(getString(R.string.upload_failed_try_again));
                }
            });
        }
    }

    /**
     * The one-button alert used for every validation and upload message. Its button only closes
     * the dialog.
     */
    private void msgAlert(String msg){
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id){
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Same dialog shape as msgAlert, but with the fixed no-network message.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(R.string.NoNetwork);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Also reached from the toolbar home button through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // Only the home (up) item is handled here; any other item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When s is empty after trimming, e.g. "   ", sets the "required" error on the layout, focuses
     * the field and returns false. Otherwise it turns the layout's error display off and returns
     * true.
     */
    private boolean validation(String s, EditText et_name, TextInputLayout lin_name) {
        if (s.trim().isEmpty()) {
            lin_name.setError(getString(R.string.required));
            et_name.requestFocus();
            return false;
        } else {
            lin_name.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Builds the choice list from imgPath. With no image there are two items, take and choose;
     * with one there are three: replace by camera, replace from gallery and edit. Indexes 0 and 1
     * mean camera and gallery in both lists, so the same branches serve both, and index 2 exists
     * only once an image is set.
     */
    private void selectImage() {
        final String[] items;
        if(imgPath==null || imgPath.trim().isEmpty()){
            items = new String[]{getString(R.string.take_a), getString(R.string.choose_from)};
        }else {
            items = new String[]{getString(R.string.replace_picture), getString(R.string.replace_from_gallary), getString(R.string.edit_image)};
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EHS_Corrective_Action.this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Every choice first needs the camera permission, plus READ_MEDIA_IMAGES on
                // Android 13 and later or WRITE_EXTERNAL_STORAGE before it. If any is missing, the
                // chosen item is dropped and an explanation is shown. Its OK button requests the
                // matching pair with code 1001.
                if (ContextCompat.checkSelfPermission(EHS_Corrective_Action.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(EHS_Corrective_Action.this,
                        Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED)||(Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(EHS_Corrective_Action.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED))) {

                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(EHS_Corrective_Action.this);
                    alertDialogBuilder.setMessage(R.string.camera_storage_permission_info);
                    alertDialogBuilder.setTitle(R.string.information);
                    alertDialogBuilder.setIcon(R.drawable.ic_info_green);
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                                ActivityCompat.requestPermissions(EHS_Corrective_Action.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES},1001);
                            }else {
                                ActivityCompat.requestPermissions(EHS_Corrective_Action.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},1001);
                            }
                        }
                    });
                    alertDialogBuilder.show();

                } else if (item == 0) {
                    // Runs only when an app can handle the capture intent. createImageFile creates
                    // the target file and also sets mCurrentPhotoPath; a null file ends the choice
                    // without a message.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = createImageFile();
                        if (photoFile == null) return;
                        Uri photoURI = FileProvider.getUriForFile(EHS_Corrective_Action.this, "com.sylanex.hvi.provider", photoFile);
                        // EXTRA_OUTPUT makes the camera write the full photo into the FileProvider
                        // file. The read grant lets the camera app open that URI.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(takePictureIntent, 101);
                    }

                } else if (item == 1) {
                    // The gallery answers with a content URI, which onActivityResult turns into a
                    // file path through the DATA column.
                    Intent photoPickerIntent2 = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent2, 201);

                }else if (item == 2) {
                    // Hands the current image path to the editor. The result comes back under
                    // request code 9001 with the new path in "imurl".
                    Intent intent = new Intent(EHS_Corrective_Action.this, PhotoEditorActivity.class);
                    intent.putExtra("checklist", "EHS Image");
                    intent.putExtra("selectedImagePath", imgPath);
                    startActivityForResult(intent, 9001);
                }
            }
        });
        builder.show();
    }

    /**
     * Holds "file:" plus the absolute path of the latest camera target, so Uri.parse followed by
     * getPath in onActivityResult gives back the plain path.
     */
    String mCurrentPhotoPath; //For the convert File into Uri

    /**
     * Set once in onCreate from the "Observation" directory and read by createImageFile.
     */
    String dir;
    /**
     * The prefix is "JPEG_", the local time as yyyyMMdd_HHmmss, and an underscore. createTempFile
     * adds a unique part and ".jpg", so two photos in the same second still get separate files.
     * Logs the error and returns null when the file cannot be created.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
            return null;
        }
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            // For code 1001, reopens the chooser when both results came back and the camera one is
            // granted. selectImage checks all permissions again, so a storage permission that is
            // still missing brings the explanation back instead of a launch. Any other outcome
            // shows a short snackbar.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            } else {
                Snackbar.make(pickimage, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The photo is already in the file that createImageFile made, so only the kept path is
        // needed and the returned intent is not read.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                Uri uri = Uri.parse(mCurrentPhotoPath);
                imgPath = uri.getPath();
                pickimage.setImageBitmap(RotateBitmapImage(uri));
            }
        }

        if (requestCode == 222 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // The recognizer lists matches best first, and only the first one is used. It is
            // appended after a space, so an empty field starts with a space, and the cursor then
            // moves to the end.
            ArrayList<String> result = imageReturnedIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String old = et_detail.getText().toString();
            et_detail.setText(old + " " + result.get(0));
            et_detail.setSelection(et_detail.length());
        }

        if (requestCode == 201 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // Reads the DATA column of the picked item. If the cursor has no row or the column is
            // null, the method returns and the previous image stays selected.
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            if (c != null) {
                String picturePath = null;
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    picturePath = c.getString(columnIndex);
                }
                c.close();
                if (picturePath == null) return;

                imgPath = picturePath;
                Uri uri = Uri.parse(picturePath);
                pickimage.setImageBitmap(RotateBitmapImage(uri));
            }

        }
        // Handled whatever the result code is. "none" means the editor produced no new image; any
        // other value replaces imgPath and the preview.
        if (requestCode == 9001 && null != imageReturnedIntent) {

            String imurl = imageReturnedIntent.getStringExtra("imurl");
            if (!imurl.equals("none")) {
                String picturePath = "" + imurl;
                imgPath = picturePath;
                Uri uri = Uri.parse(picturePath);
                pickimage.setImageBitmap(RotateBitmapImage(uri));
            }
        }
    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation and returns an upright
     * preview decoded at one eighth of each side. For example, a 4000x3000 photo tagged
     * ORIENTATION_ROTATE_90 becomes a 500x375 bitmap turned 90 degrees, i.e. 375x500. A missing or
     * unreadable tag leaves orientation at 1, which matches no case, so rotate stays 0; mirrored
     * orientation values also fall through to 0.
     */
    public Bitmap RotateBitmapImage(Uri selectedImage) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(selectedImage);
        this.sendBroadcast(mediaScanIntent);

        String imagePath = selectedImage.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int orientation = 1;
        BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ei stays null if the EXIF read failed; the tag then counts as missing.
        String orientationAttribute = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // The tag is stored as a decimal string and parsed to match the ExifInterface constants
        // below.
        if (orientationAttribute != null) {
            orientation = Integer.parseInt(orientationAttribute);
        }

        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        Uri uri = Uri.parse(imagePath);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = 8;

        // inSampleSize 8 keeps the preview small enough for the ImageView; the uploaded file is
        // not affected.
        Bitmap bitmap1 = BitmapFactory.decodeFile(uri.getPath(), options1);

        return rotateImage(bitmap1, rotate);
    }

    /**
     * Returns a bitmap of src turned clockwise by degree through a rotation matrix, with filtering
     * on. For 90 or 270 degrees the width and height swap.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = 4;
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    /**
     * Not cancelable, so the user cannot dismiss it with back or a touch while an upload is
     * running. Both upload callbacks dismiss it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(EHS_Corrective_Action.this);
        String titleId = getResources().getString(R.string.pleaseWait);
        progress_dialog.setTitle(titleId);
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
