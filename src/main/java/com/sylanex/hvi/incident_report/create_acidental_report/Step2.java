/*
 * Collects the second step of the incident report: the incident area, one severity rating, any
 * weather and vehicle-activity options, and up to six pictures. onCreateView builds the option
 * views from string arrays and restores the working picture list. The picture button leads through
 * selectImage to either the camera (takePicture, behind a permission request) or the gallery
 * (copyUri), and both paths end in addImage and showImages. Request codes 1001, 101 and 201 tie
 * each launch to its branch in onRequestPermissionsResult or onActivityResult. The statics change
 * only when validation passes, so they always hold the last accepted state of the step.
 */
package com.sylanex.hvi.incident_report.create_acidental_report;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.MakeDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Second step of the incident report: the incident area, the severity rating, the weather and the
 * vehicle activity at the time, and up to six pictures. On a passing verifyStep it publishes them
 * through the statics that AcidentalPDF reads.
 */
public class Step2 extends Fragment implements Step {

    /** The incident area as typed. */
    public static String step2Area = "";
    /** Local file paths of the incident pictures, at most six. */
    public static ArrayList<String> step2ImgArray = new ArrayList<>();
    /**
     * Keys of the chosen options: "sp1" + index into R.array.Severity_Rating (one), "sp2" + index
     * into R.array.Weather_Condition and "sp3" + index into R.array.vehicle_activity (any number),
     * for example "sp13", "sp20", "sp21", "sp34".
     */
    public static ArrayList<String> step2SPArray = new ArrayList<>();

    /**
     * Enforced in three places: the button's click check, the extra check in addImage and the
     * button being disabled in showImages.
     */
    private static final int MAX_IMAGES = 6;

    /**
     * Inflated layout; init looks up all child views from it.
     */
    View rootView;
    TextInputEditText et_area;
    TextInputLayout til_area;
    RadioGroup rg_severity;
    LinearLayout ll_weather, ll_activity, ll_images;
    Button btn_add_image;

    /**
     * One box per array entry, in array order, so a box's list index is the option index written
     * into its key.
     */
    List<CheckBox> weatherBoxes = new ArrayList<>();
    List<CheckBox> activityBoxes = new ArrayList<>();
    /**
     * Working list of picture paths; it is published to step2ImgArray only by validation, and it
     * survives recreation through the saved state.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * File the camera writes into; set before launch and cleared once the camera result is
     * handled.
     */
    private String mCurrentPhotoPath;
    /**
     * Folder for both camera captures and gallery copies.
     */
    private String dir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.acidental_step2, container, false);
        dir = new MakeDirectory().getDirectory(getActivity(), "Incident Pictures").toString();
        // Restored before init, because init ends with showImages, which draws whatever images
        // holds.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
            ArrayList<String> saved = savedInstanceState.getStringArrayList("images");
            if (saved != null) {
                images = saved;
            }
        }
        init();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept because the activity can be recreated while the camera app is in front; the
        // restored path is then still there when the result arrives.
        outState.putString("photo_path", mCurrentPhotoPath);
        outState.putStringArrayList("images", images);
    }

    private void init() {
        et_area = rootView.findViewById(R.id.et_area);
        til_area = rootView.findViewById(R.id.til_area);
        rg_severity = rootView.findViewById(R.id.rg_severity);
        ll_weather = rootView.findViewById(R.id.ll_weather);
        ll_activity = rootView.findViewById(R.id.ll_activity);
        ll_images = rootView.findViewById(R.id.ll_images);
        btn_add_image = rootView.findViewById(R.id.btn_add_image);

        // Radio button ids are the array indexes, so the checked id is the index of the rating.
        String[] severity = getResources().getStringArray(R.array.Severity_Rating);
        // Clears any children already in the group, so only the generated buttons remain and their
        // ids match the array.
        rg_severity.removeAllViews();
        for (int i = 0; i < severity.length; i++) {
            RadioButton rb = new RadioButton(getActivity());
            // For example, index 0 gets id 1 and index 2 gets id 3; validation subtracts 1 to get
            // the index back.
            rb.setId(i + 1);
            rb.setText(severity[i]);
            rg_severity.addView(rb);
        }

        weatherBoxes = addBoxes(ll_weather, getResources().getStringArray(R.array.Weather_Condition));
        activityBoxes = addBoxes(ll_activity, getResources().getStringArray(R.array.vehicle_activity));

        btn_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full list shows a message instead of opening the chooser.
                if (images.size() >= MAX_IMAGES) {
                    alertDialog("You can add up to " + MAX_IMAGES + " images.");
                } else {
                    selectImage();
                }
            }
        });

        showImages();
    }

    /**
     * Builds one unchecked CheckBox per label, replacing the parent's children, and returns them
     * in label order.
     */
    private List<CheckBox> addBoxes(LinearLayout parent, String[] labels) {
        List<CheckBox> boxes = new ArrayList<>();
        parent.removeAllViews();
        for (String label : labels) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(label);
            parent.addView(box);
            boxes.add(box);
        }
        return boxes;
    }

    private void selectImage() {
        String[] options = new String[]{getString(R.string.take_a), getString(R.string.choose_from)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 is the camera entry and any other item is the gallery entry, in the order
                // of the options array.
                if (item == 0) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        takePicture();
                    } else {
                        // Requested through the fragment, so the answer arrives in this fragment's
                        // onRequestPermissionsResult under code 1001.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
                    }
                } else {
                    // Gallery result returns under code 201 with the picked content URI in the
                    // intent data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 201);
                }
            }
        });
        builder.show();
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();
        // If no file can be created, the camera is not launched and nothing is shown.
        if (photoFile == null) {
            return;
        }
        // Stored before launch because the camera writes to the EXTRA_OUTPUT file and the result
        // handler needs this path to find it.
        mCurrentPhotoPath = photoFile.getAbsolutePath();
        // The camera app gets a content URI from the FileProvider instead of a raw path, and the
        // grant flags let it write to that URI.
        Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, 101);
    }

    private File createImageFile() {
        // Locale.ENGLISH keeps the digits ASCII in the file name whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        try {
            // createTempFile adds a unique part between the prefix and ".jpg", so two pictures
            // taken in the same second do not collide.
            return File.createTempFile("INCIDENT_" + timeStamp + "_", ".jpg", new File(dir));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An interrupted request can deliver an empty grantResults, which is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                alertDialog(getString(R.string.camera_storage_permission_info));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: a success adds the captured file, and a cancel removes the empty file
        // made before launch.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath != null) {
                addImage(mCurrentPhotoPath);
            } else if (mCurrentPhotoPath != null) {
                // A cancelled capture leaves an empty file behind.
                new File(mCurrentPhotoPath).delete();
            }
            // Cleared in both cases so a later result cannot reuse this path.
            mCurrentPhotoPath = null;
        }
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked picture is copied into the app's folder, so the report reads a plain
            // file path whatever the gallery returns.
            File copy = createImageFile();
            if (copy != null && copyUri(data.getData(), copy)) {
                addImage(copy.getAbsolutePath());
            }
        }
    }

    /**
     * Streams the content URI into the target file in 8 KB chunks and returns true only after the
     * whole stream is copied; on an exception the partial file is deleted.
     */
    private boolean copyUri(Uri uri, File target) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream and may return fewer bytes than the buffer, so only
            // read bytes are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            target.delete();
            return false;
        }
    }

    /**
     * Only pictures that decode are kept, because the PDF decodes each one again.
     */
    private void addImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the header reads the size without allocating pixels; a file that does not
        // decode leaves the width or height non-positive.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            alertDialog(getString(R.string.image_not_available));
            return;
        }
        // Second limit check, for a result that arrives after the list has already filled.
        if (images.size() < MAX_IMAGES) {
            images.add(path);
        }
        showImages();
    }

    private void showImages() {
        ll_images.removeAllViews();
        // 96 dp converted to pixels; at density 2.0 the thumbnail is 192 px square with a 24 px
        // right margin.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < images.size(); i++) {
            // Captured index for the remove dialog; showImages rebuilds every view after each
            // removal, so indices stay in step with the list.
            final int position = i;
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, size / 8, 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 width and height, so a 4000x3000 photo becomes about 500x375, roughly
            // 1/64 of the memory.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(i), options);
            imageView.setImageBitmap(bitmap);
            // A long press removes the picture.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.alert);
                    builder.setMessage(R.string.do_you_want_to_remove);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removes the path from the list only; the file stays in the folder.
                            images.remove(position);
                            showImages();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                    return true;
                }
            });
            ll_images.addView(imageView);
        }
        // Disables the button once six pictures are held and enables it again after a removal.
        btn_add_image.setEnabled(images.size() < MAX_IMAGES);
    }

    /**
     * The area and a severity rating are required.
     */
    public boolean validation() {
        // Checks run in order and stop at the first failure, so only the first missing field is
        // reported.
        String area = et_area.getText().toString().trim();
        if (area.isEmpty()) {
            til_area.setError(getString(R.string.required));
            et_area.requestFocus();
            return false;
        }
        til_area.setErrorEnabled(false);

        // -1 means no rating is checked.
        int severity = rg_severity.getCheckedRadioButtonId();
        if (severity == -1) {
            alertDialog(getString(R.string.select) + " " + getString(R.string.incident_severity_rating));
            return false;
        }

        ArrayList<String> keys = new ArrayList<>();
        // Turns the radio id back into an index: checking the third rating gives id 3 and key
        // "sp12".
        keys.add("sp1" + (severity - 1));
        // Weather keys use the box's list index, for example "sp20" for the first box and "sp23"
        // for the fourth.
        for (int i = 0; i < weatherBoxes.size(); i++) {
            if (weatherBoxes.get(i).isChecked()) {
                keys.add("sp2" + i);
            }
        }
        for (int i = 0; i < activityBoxes.size(); i++) {
            if (activityBoxes.get(i).isChecked()) {
                keys.add("sp3" + i);
            }
        }

        // Published only after every check passes, as new lists, so later edits to images do not
        // change step2ImgArray until the next successful validation.
        step2Area = area;
        step2SPArray = keys;
        step2ImgArray = new ArrayList<>(images);
        return true;
    }

    /**
     * Shared one-button alert used for the limit, permission, picture and validation messages.
     */
    private void alertDialog(String alert) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(alert);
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
    public VerificationError verifyStep() {
        // A null result lets the stepper move on; a VerificationError keeps the user on this step.
        if (validation()) {
            return null;
        } else {
            return new VerificationError("");
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }
}
