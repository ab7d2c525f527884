/*
 * Lets a user attach a photo or document to a vehicle or a team, upload the file and record it in
 * the local DocumentDB. spinner1 picks the owner kind (position 0 is a vehicle, any other is a
 * team), refills spinner2 with matching document types and decides which picker fills et3.
 * selectImage and browseDocuments start the camera, gallery or document picker, and
 * onActivityResult turns each result into a local file path in im1path and shows its name in et2.
 * funSave validates the form and builds an HVI_VehicleDoc. For a new entry it uploads the file
 * through uploadImage, which inserts the row only after a successful response; otherwise it
 * updates the existing row. im1path, mCurrentPhotoPath and timestamp are shared between these
 * steps.
 */
package com.sylanex.hvi.document;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentUpload extends BaseActivity {


    TextView title, cancel;
    TextView insert_btn;
    TextInputEditText et1, et2, et3;
    TextInputLayout til1, til2, til3;
    ProgressDialog progress_dialog;
    SharedValue shared;
    /**
     * row_id and source come from the launching intent; a source of "new" selects the upload path,
     * and any other value makes funSave update the row with id row_id.
     */
    String row_id, userEmail, source;
    Spinner spinner1, spinner2;

    //////    UPLOAD IMAGES SECTION //////////
    Uri outputFileUri;
    /**
     * im1path stays empty until a file is chosen, and funSave refuses to upload while it is empty.
     * mCurrentPhotoPath holds the camera file as a "file:" URI string, and dir is the Attachments
     * directory where camera files are created.
     */
    String im1path = "", mCurrentPhotoPath, dir;
    /**
     * Epoch seconds set in funSave and read again in uploadImage, so the reference sent with the
     * file matches the one already written into the stored URL.
     */
    long timestamp;

    /**
     * The pending camera path is saved so a camera result that arrives after the activity was
     * recreated can still find the photo file; onCreate restores it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.document_upload);
        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);
        MakeDirectory mkDirectory = new MakeDirectory();
        // Camera photos are created in this directory by createImageFile, and getFilePathFromURI
        // copies picked content into the same folder.
        File fileDir = mkDirectory.getDirectory(this, "Attachments");
        dir = fileDir.toString();
        // The progress dialog must exist before funSave can show it during an upload.
        progressStuff();

        title = (TextView) findViewById(R.id.title);
        cancel = (TextView) findViewById(R.id.cancel);
        insert_btn = (TextView) findViewById(R.id.insert_btn);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        et1 = (TextInputEditText) findViewById(R.id.et1);
        et2 = (TextInputEditText) findViewById(R.id.et2);
        et3 = (TextInputEditText) findViewById(R.id.et3);

        til1 = (TextInputLayout) findViewById(R.id.til1);
        til2 = (TextInputLayout) findViewById(R.id.til2);
        til3 = (TextInputLayout) findViewById(R.id.til3);

        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");

        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funSave();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // im1path starts empty on every creation, so a file chosen before recreation is not kept;
        // only mCurrentPhotoPath is restored.
        im1path = "";
        ImageButton btnSelect1 = (ImageButton) findViewById(R.id.select1);
        ImageButton btnSelect2 = (ImageButton) findViewById(R.id.select2);
        btnSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btnSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner picker follows spinner1: position 0 opens VehicleList with request
                // 301, and any other position opens TeamActivity with request 305. Both are passed
                // the "select" extra.
                if (spinner1.getSelectedItemPosition() == 0) {
                    Intent i = new Intent(DocumentUpload.this, VehicleList.class);
                    i.putExtra("select", "select");
                    startActivityForResult(i, 301);
                } else {
                    Intent i = new Intent(DocumentUpload.this, TeamActivity.class);
                    i.putExtra("select", "select");
                    startActivityForResult(i, 305);
                }
            }
        });

        // A change of owner kind swaps spinner2's document types and the hint, and clears et3,
        // because an owner chosen for the other kind would no longer fit.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    String[] typeArray = getResources().getStringArray(R.array.document_type_vehicle);
                    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(DocumentUpload.this, android.R.layout.simple_spinner_dropdown_item, typeArray);
                    spinner2.setAdapter(typeAdapter);
                    til3.setHint(getString(R.string.select_vehicle));
                    et3.setText("");
                } else {
                    String[] typeArray = getResources().getStringArray(R.array.document_type_team);
                    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(DocumentUpload.this, android.R.layout.simple_spinner_dropdown_item, typeArray);
                    spinner2.setAdapter(typeAdapter);
                    til3.setHint(getString(R.string.select_team));
                    et3.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    private void funSave() {
        spinner1.getSelectedItem().toString();
        String attachment_type = spinner2.getSelectedItem().toString();
        String title = et1.getText().toString().trim();
        String owner_name = et3.getText().toString().trim();
        int sourcePosition = spinner1.getSelectedItemPosition();
        // Title and owner must both be non-blank; on the first failure the error is shown on that
        // field and nothing is saved.
        if (!validationString(title, et1, til1))
            return;
        if (!validationString(owner_name, et3, til3))
            return;
        HVI_VehicleDoc oItem = new HVI_VehicleDoc();
        oItem.setMaster_email(userEmail);
        oItem.setSource("" + (sourcePosition + 1));
        oItem.setAttachment_type(attachment_type);
        oItem.setAttachment_name(title);
        oItem.setAttached_date(shared.getDateTime());
        oItem.setAttached_by(shared.getUserID());
        // The owner id is the tag set in onActivityResult: the vehicle's mId for a vehicle, or the
        // team member's email for a team.
        String owner_id = et3.getTag().toString().trim();
        if (sourcePosition == 0) {
            oItem.setVehicle_id(owner_id);
            oItem.setVehicle_number(owner_name);
        } else {
            oItem.setTeam_id(owner_id);
            oItem.setTeam_name(owner_name);
        }

        // Only a new entry needs a file. Without one the user sees an alert and nothing is sent.
        if (source.equalsIgnoreCase("new")) {
            if (im1path.isEmpty())
                alertDialog(getString(R.string.select_file_or_image));
            else {
                progress_dialog.show();
                //Get current Timestamp
                timestamp = System.currentTimeMillis() / 1000L;
                String user_email = userEmail.replaceAll("[@.]", "");
                // Combines the cleaned email and the seconds timestamp; with a timestamp of 12345
                // the reference is "xyzio_12345".
                String ref = user_email + "_" + timestamp;
                // The extension is taken from the chosen file's URI, so "scan.pdf" gives "pdf" and
                // the URL ends in "xyzio_12345.pdf".
                String typeExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(im1path)).toString());
                // The URL is built from the same user_email and ref that uploadImage sends as form
                // fields, so the server stores the file where this URL points.
                String url = "https://app.example/upload/vehicle_attachment/" + user_email + "/" +
                        ref + "." + typeExt;
                oItem.setAttachment_url(url);
                uploadImage(oItem);
            }
        } else {
            // An edit rewrites the listed row and keeps the file it was uploaded with.
            oItem.setmId(row_id);
            oItem.setAttachment_url(getIntent().getStringExtra("attachment_url"));
            DocumentDB document = new DocumentDB(DocumentUpload.this);
            document.update(oItem);
        }
    }

    /**
     * Sends the file at im1path as a multipart part named "pdf" with media type "image", whatever
     * its real type, together with the email and reference form fields. The request runs
     * asynchronously, so this method returns before the server answers.
     */
    private void uploadImage(HVI_VehicleDoc oItem) {
        if (!im1path.isEmpty()) {
            // The reference sent to the server is built here from the timestamp of the stored URL,
            // so the uploaded file is found under that URL.
            String user_email = userEmail.replaceAll("[@.]", "");
            String ref = user_email + "_" + timestamp;
            HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
            File sourceFile = new File(im1path);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image"), sourceFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", sourceFile.getName(), requestFile);
            Call<String> call = apiService.documentUpload(body, RequestBody.create(MultipartBody.FORM, user_email), RequestBody.create(MultipartBody.FORM, ref));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The document row is written locally only after the server answers with a
                    // success code.
                    if (!response.isSuccessful()) {
                        // On a non-success code the dialog is closed and the user can retry. No
                        // row is written, and the form and im1path are kept.
                        progress_dialog.dismiss();
                        alertDialog(getString(R.string.failed_try_again));
                        return;
                    }
                    // The row is inserted only after a successful upload, and the screen closes
                    // once the progress dialog is dismissed.
                    DocumentDB document = new DocumentDB(DocumentUpload.this);
                    document.insert(oItem);
                    progress_dialog.dismiss();
                    finish();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network or conversion failure leaves the form intact, so pressing save
                    // again repeats the upload with a fresh timestamp.
                    alertDialog(getString(R.string.failed_try_again));
                    progress_dialog.dismiss();
                }
            });

        }
    }


    /**
     * Offers camera (0), gallery (1) and document browser (2). All three options first require the
     * camera permission plus READ_MEDIA_IMAGES on API 33 and later, or WRITE_EXTERNAL_STORAGE
     * below it.
     */
    private void selectImage() {
        final CharSequence[] options = new CharSequence[]{this.getString(R.string.take_a), this.getString(R.string.choose_from), this.getString(R.string.select_file)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, (dialog, item) -> {
            if (ContextCompat.checkSelfPermission(DocumentUpload.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(DocumentUpload.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
                    || (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(DocumentUpload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // If any permission is missing, the app explains why and then requests it with
                // code 121. The chosen option is not started in this branch, so the user must pick
                // it again.
                MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(DocumentUpload.this);
                builder1.setMessage(R.string.camera_storage_permission_info);
                builder1.setTitle(R.string.information);
                builder1.setIcon(R.drawable.ic_info_green);
                builder1.setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                    dialog1.dismiss();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        ActivityCompat.requestPermissions(DocumentUpload.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 121);
                    else
                        ActivityCompat.requestPermissions(DocumentUpload.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                });
                builder1.show();
            } else {
                if (item == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (intent.resolveActivity(DocumentUpload.this.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = DocumentUpload.this.createImageFile();
                        // createImageFile returns null when the temp file cannot be created, and
                        // the camera is then not started.
                        if (photoFile == null) {
                            alertDialog(getString(R.string.failed_try_again));
                            return;
                        }
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws. The camera app writes the photo through this
                        // content URI.
                        Uri photoURI = FileProvider.getUriForFile(DocumentUpload.this, "com.sylanex.hvi.provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Request 101 is handled in onActivityResult, which reads the photo path
                        // from mCurrentPhotoPath because EXTRA_OUTPUT means no data is returned.
                        DocumentUpload.this.startActivityForResult(intent, 101);
                    }

                } else if (item == 1) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    DocumentUpload.this.startActivityForResult(photoPickerIntent, 555);
                } else if (item == 2) {
                    browseDocuments();
                }
            }


        });
        builder.show();
    }

    /**
     * createTempFile adds a unique suffix to the "JPEG_yyyyMMdd_HHmmss_" prefix, so two photos
     * taken in the same second still get different files. Returns null if creation fails.
     */
    private File createImageFile() {
        // Create an image file name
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
        // The "file:" prefix lets onActivityResult parse this into a URI whose getPath gives back
        // the plain absolute path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void browseDocuments() {
        String[] mimeTypes = {"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // .doc & .docx
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                "application/pdf"}; // .pdf
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        DocumentUpload.this.startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A vehicle picked in VehicleList is recognised by result code 301. et3 shows the vehicle
        // serial and keeps its mId as the tag, taken from the first row getVehicle returns for the
        // id.
        if (resultCode == 301) {
            String id = data.getStringExtra("id");
            VehicleDB vehicle = new VehicleDB(this);
            List<HVI_VehiclesInv> idetail = vehicle.getVehicle(id);
            et3.setText(idetail.get(0).getVehicleSerial());
            et3.setTag(idetail.get(0).getmId());
        }
        // The team picker answers with result code 302; the name is shown and the email becomes
        // the tag that funSave stores as team_id.
        if (requestCode == 305 && resultCode == 302) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            et3.setText(name);
            et3.setTag(email);
        }

        if (requestCode == 123 && resultCode == RESULT_OK) {
            im1path = null;
            im1path = "" + outputFileUri.getPath();
            File file = new File(im1path);
            et2.setText(file.getName());
        }

        // The camera path comes from mCurrentPhotoPath, for example "file:/a/JPEG_x.jpg" gives
        // "/a/JPEG_x.jpg"; if the path was lost, the result is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                Uri uri = Uri.parse(mCurrentPhotoPath);
                im1path = uri.getPath();
                File file = new File(im1path);
                et2.setText(file.getName());
            }
        }

        // The gallery result is first looked up through the MediaStore DATA column for a direct
        // file path. A null cursor leaves the selection unchanged.
        if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                cursor.close();
                // With no row or no path value, the content is copied into Attachments instead.
                // That copy sets im1path and et2 itself, and the return skips the remaining
                // request checks.
                if (picturePath == null) {
                    getFilePathFromURI(selectedImage);
                    return;
                }
                im1path = picturePath;
                File file = new File(im1path);
                et2.setText(file.getName());
            }
        }

        // Get the file from data
        if (requestCode == 666 && resultCode == RESULT_OK && data != null) {
            // Picked documents have no usable file path, so they are always copied locally before
            // upload.
            getFilePathFromURI(data.getData());
        }
    }

    /**
     * Copies the content behind the URI into Attachments as "<millis>_<name>", for example
     * "1234_report.pdf", then points im1path and et2 at the copy. Returns its absolute path, or
     * null when no name is found or the copy fails, in which case im1path keeps its previous
     * value.
     */
    public String getFilePathFromURI(Uri contentUri) {
        String fileName = getFileName(getContentResolver(), contentUri);
        MakeDirectory mkDirectory = new MakeDirectory();
        File fileDir = mkDirectory.getDirectory(this, "Attachments");
        File wallpaperDirectory = new File(fileDir.toString());
        if (!TextUtils.isEmpty(fileName)) {
            Calendar calendar = Calendar.getInstance();
            File copyFile = new File(wallpaperDirectory, calendar.getTimeInMillis() + "_" + fileName);
            try {
                try (InputStream in = getContentResolver().openInputStream(contentUri)) {
                    copyInputStreamToFile(in, copyFile);
                }
                im1path = "" + copyFile.getAbsolutePath();
                File file = new File(im1path);
                et2.setText(file.getName());
                return copyFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs and falls back to the URI's last path
     * segment.
     */
    private String getFileName(ContentResolver resolver, Uri uri) {
        String fileName = null;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int fileNameColumnId = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (fileNameColumnId != -1) {
                        fileName = cursor.getString(fileNameColumnId);
                    }
                }
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        if (fileName != null) {
            // Keeps only the last name component, so "docs/a/report.pdf" becomes "report.pdf" and
            // the copy cannot land outside the Attachments folder.
            fileName = new File(fileName).getName();
        }

        return fileName;
    }

    /**
     * Copies in 4 KB chunks until read returns -1. The output file is closed here, while the input
     * stream is left for the caller to close.
     */
    private void copyInputStreamToFile(InputStream in, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Copy the bits from InputStream to FileOutputStream
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * Asks the media scanner to index the photo, then reads its EXIF orientation; a missing tag or
     * unreadable file counts as normal, meaning no rotation.
     */
    public Bitmap RotateBitmapImage(Uri photoUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoUri);
        sendBroadcast(mediaScanIntent);
        String path = photoUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, options2);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        // Only the 90, 180 and 270 orientation values map to an angle; any other value, including
        // mirrored ones, leaves the angle at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
            Log.i("orData", "" + rotationAngle);
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
            Log.i("orData", "" + rotationAngle);
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
            Log.i("orData", "" + rotationAngle);
        }
        Uri selectedImage = Uri.parse(path);
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // A sample size of 8 decodes at one eighth of each dimension, so a 4000x3000 photo becomes
        // a 500x375 thumbnail before rotation.
        ops.inSampleSize = 8;
        Bitmap bitMapThumbnail = BitmapFactory.decodeFile(selectedImage.getPath(), ops);
        return rotateImage(bitMapThumbnail, rotationAngle);

    }

    /**
     * Returns a new bitmap rotated by degree with filtering. A 500x375 source turned 90 degrees
     * comes out 375x500.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Shows a failure-styled alert whose OK button only dismisses it; it is used for upload errors
     * and a missing file.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(this.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Same as alertDialog but with the success icon.
     */
    private void successAlertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_success_alert);

        builder.setPositiveButton(this.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();

        });
        builder.show();
    }

    /**
     * A blank or whitespace-only input sets a "required" error on the layout, focuses the field
     * and returns false; otherwise any earlier error is cleared.
     */
    private boolean validationString(String input, TextInputEditText edittext, TextInputLayout inputLayout) {
        if (input.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            edittext.requestFocus();
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Checks only for blank input, exactly as validationString does, and does not parse the text
     * as a number.
     */
    private boolean validationNumber(String input, TextInputEditText edittext, TextInputLayout inputLayout) {
        if (input.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            edittext.requestFocus();
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /***********************PROGRESSBAR**********************************/
    private void progressStuff() {
        //Progress Dialog
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.uploading));
        // Not cancelable, so the dialog stays up until one of uploadImage's callbacks dismisses
        // it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable((R.drawable.my_progress_indeterminate)));
    }

}
