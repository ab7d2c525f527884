/*
 * Lets the user attach up to four photos to one checklist item of an inspection draft. Each slot
 * pairs an image view with a path field. Tapping a slot opens a menu to take a photo, pick one
 * from the gallery, open the image editor, or clear the slot. Each launch uses a request code that
 * onActivityResult maps back to its slot. Every path is previewed through RotateBitmapImage, which
 * downsamples the image and applies its EXIF rotation. Done writes all four paths to the draft
 * database and returns RESULT_OK, while cancel and the up arrow leave without saving.
 */
package com.sylanex.hvi.inspection.new_inspection;

import android.Manifest;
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
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.image_editor.PhotoEditorActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Details_Activity extends BaseActivity
{
    /**
     * Preview views for slots 1 to 4. Each shows either a downsampled photo or the camera
     * placeholder drawable.
     */
    ImageView cam1, cam2, cam3, cam4;
    MaterialButton cancel, done;
    /**
     * imgpath1 to imgpath4 hold plain file paths for the slots. Null or blank means the slot is
     * empty, and the tap handlers then offer the short menu. mCurrentPhotoPath holds the
     * "file:"-prefixed path of the most recently created camera file. That single value serves all
     * four slots, so a camera result always reads whichever file was created last.
     */
    String mCurrentPhotoPath, dir, inspection_id, mResultCode, imgpath1, imgpath2, imgpath3, imgpath4, checklist;
    Uri outputFileUri;
    /**
     * "1" lets slots 2 to 4 open their menus, "0" makes those taps show the plan alert instead. It
     * is compared as a string in the click handlers.
     */
    String multi_image = "0";

    /**
     * Keeps the camera target path in the saved state. If the activity is recreated while the
     * camera app is in front, onActivityResult can still locate the captured file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restored before any result can arrive, because a camera result for a recreated activity
        // depends on this value.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.details_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.capture_image);

        // The checklist name replaces the capture_image title set just above, and it is also
        // forwarded to the image editor. inspection_id identifies the draft that doneInspection
        // updates.
        checklist = getIntent().getStringExtra("checklist");
        mResultCode = getIntent().getStringExtra("result");
        inspection_id = getIntent().getStringExtra("inspection_id");
        actionBar.setTitle(checklist);

        cam1 = findViewById(R.id.cam1);
        cam2 = findViewById(R.id.cam2);
        cam3 = findViewById(R.id.cam3);
        cam4 = findViewById(R.id.cam4);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);

        // hvi_account_access is a comma-separated list of codes. For example "2,5,7" splits into
        // [2, 5, 7], which contains "5", so multi_image becomes "1". A list such as "2,7", or a
        // missing or empty value, dims slots 2 to 4 to half opacity and leaves multi_image at "0".
        SharedValue value = new SharedValue(Details_Activity.this);
        String hvi_account_access = value.getValue("hvi_account_access", null);
        if(hvi_account_access != null && !hvi_account_access.equals(""))
        {
            String[] arr_hvi_account_access = hvi_account_access.split(",");
            List<String> list = ArrayUtils.toArrayList(arr_hvi_account_access);
            if(list.contains("5"))
            {
                multi_image = "1";
            }
            else
            {
                cam2.setAlpha(0.5f);
                cam3.setAlpha(0.5f);
                cam4.setAlpha(0.5f);
                multi_image = "0";
            }
        }
        else
        {
            cam2.setAlpha(0.5f);
            cam3.setAlpha(0.5f);
            cam4.setAlpha(0.5f);
            multi_image = "0";
        }
        // Allow Multiple pic during inspection
        if(value.getValue("status", "New").equals("Active"))
        {
            multi_image = "1";
            cam2.setAlpha(1f);
            cam3.setAlpha(1f);
            cam4.setAlpha(1f);
        }

        // Slot 1 is never gated. A filled slot gets the four-item edit menu, and an empty or blank
        // one gets the two-item add menu.
        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(imgpath1 != null && !imgpath1.trim().isEmpty()) { selectImage(1,true);}
                else {selectImage(1,false);}
            }
        });

        // multi_image is read at tap time, not when the listener is built, so the gate reflects
        // the value settled at the end of onCreate.
        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(multi_image.equals("0")){ alertDialog(); }
                else
                {
                    if(imgpath2 != null && !imgpath2.trim().isEmpty()) { selectImage(2,true);} else {selectImage(2,false);}
                }
            }
        });

        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(multi_image.equals("0")){ alertDialog(); }
                else
                {
                    if(imgpath3 != null && !imgpath3.trim().isEmpty()) { selectImage(3,true);} else {selectImage(3,false);}
                }
            }
        });

        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(multi_image.equals("0")){ alertDialog(); }
                else
                {
                    if(imgpath4 != null && !imgpath4.trim().isEmpty()) { selectImage(4,true);} else {selectImage(4,false);}
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                doneInspection();
            }
        });

        // Camera files are created in this directory by createImageFile. It is resolved in
        // onCreate, before any tap can launch the camera.
        MakeDirectory makeDirectory = new MakeDirectory();
        File mdir = makeDirectory.getDirectory(this,"Vehicle Pictures");
        dir = mdir.toString();

        // The caller must supply the "type" extra, since equals is called on it directly. For
        // "update", the url1 to url4 extras prefill the slots, and any blank or missing one leaves
        // its slot empty.
        String type = getIntent().getStringExtra("type");
        if(type.equals("update"))
        {
            imgpath1 = getIntent().getStringExtra("url1");
            imgpath2 = getIntent().getStringExtra("url2");
            imgpath3 = getIntent().getStringExtra("url3");
            imgpath4 = getIntent().getStringExtra("url4");

            // Each path is trimmed before it is stored, so later blank checks and the value saved
            // on Done carry no surrounding spaces.
            if(imgpath1 != null && !imgpath1.trim().isEmpty())
            {
                imgpath1 = imgpath1.trim();
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath1)));
            }
            if(imgpath2 != null && !imgpath2.trim().isEmpty())
            {
                imgpath2 = imgpath2.trim();
                cam2.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath2)));
            }
            if(imgpath3 != null && !imgpath3.trim().isEmpty())
            {
                imgpath3 = imgpath3.trim();
                cam3.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath3)));
            }
            if(imgpath4 != null && !imgpath4.trim().isEmpty())
            {
                imgpath4 = imgpath4.trim();
                cam4.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath4)));
            }
        }
    }

    // Permission Dialog
    private boolean permissionDialog(final int select, final String permission)
    {
        // Returns true only when the needed permission is already held. Otherwise it shows an
        // explanation, returns false so the caller launches nothing, and on OK requests the
        // permission using the slot number as the request code. onRequestPermissionsResult reads
        // that code to reopen the menu for the same slot. A permission string other than "camera"
        // or "gallery" returns true.
        if(permission.equals("camera") && ContextCompat.checkSelfPermission(Details_Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Details_Activity.this);
            builder.setMessage(R.string.camera_permission_info);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(Details_Activity.this, new String[]{Manifest.permission.CAMERA}, select);
                }
            });
            builder.show();
            return false;
        }
        else if( permission.equals("gallery") && (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(Details_Activity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(Details_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) )
        {
            // Gallery access is checked as READ_MEDIA_IMAGES on API 33 and above, and as
            // WRITE_EXTERNAL_STORAGE below that.
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Details_Activity.this);
            builder.setMessage(R.string.storage_permission_info);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // The same API split is repeated here so that the permission requested matches
                    // the one checked above.
                    if(Build.VERSION.SDK_INT >= 33)
                        ActivityCompat.requestPermissions(Details_Activity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, select);
                    else
                        ActivityCompat.requestPermissions(Details_Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, select);
                }
            });
            builder.show();
            return false;
        }
        else { return true; }
    }

    // Image select dialog
    private void selectImage(final int select, boolean edit_access)
    {
        // Actions are chosen by item position, not by label. Position 0 means camera and 1 means
        // gallery in both menus, so "replace picture" and "replace from gallery" reuse those
        // paths. Positions 2 (edit) and 3 (delete) exist only in the edit menu.
        String[] option = {getString(R.string.take_a), getString(R.string.choose_from)};
        if(edit_access) { option = new String[]{getString(R.string.replace_picture), getString(R.string.replace_from_gallary), getString(R.string.edit_image), getString(R.string.delete)}; }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Details_Activity.this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Because of &&, permissionDialog runs only when position 0 is chosen. If it
                // returns false, no later branch matches position 0, so nothing launches until the
                // permission result reopens the menu.
                if(which == 0 && permissionDialog(select, "camera") )
                {
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With no app able to handle the capture intent, the tap does nothing and
                    // shows no message.
                    if (intentCamera.resolveActivity(getPackageManager()) != null)
                    {
                        // createImageFile also sets mCurrentPhotoPath, which onActivityResult
                        // reads. It must therefore run before the camera is started.
                        File photoFile = createImageFile();
                        if (photoFile == null)
                        {
                            Toast.makeText(Details_Activity.this, "Unable to create image file", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The camera app gets a content URI for the file from the app's
                        // FileProvider authority, not a raw path, and writes the full-size photo
                        // into photoFile.
                        Uri photoUri = FileProvider.getUriForFile(Details_Activity.this, "com.sylanex.hvi.provider", photoFile);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Camera request codes equal the slot number, 1 to 4. A select value
                        // outside that range launches nothing.
                        if (select == 1)
                        {
                            startActivityForResult(intentCamera, 1);
                        }
                        else
                        {
                            if (select == 2)
                            {
                                startActivityForResult(intentCamera, 2);
                            }
                            else
                            {
                                if (select == 3)
                                {
                                    startActivityForResult(intentCamera, 3);
                                }
                                else
                                {
                                    if (select == 4)
                                    {
                                        startActivityForResult(intentCamera, 4);
                                    }
                                }
                            }
                        }
                    }
                }
                else if(which == 1 && permissionDialog(select, "gallery") )
                {
                    // Gallery request codes repeat the slot digit three times, so slot 3 uses 333.
                    // onActivityResult maps each one back to its slot.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if(select == 1) { startActivityForResult(intent,111); }
                    else
                    {
                        if(select == 2) { startActivityForResult(intent,222); }
                        else if(select == 3) { startActivityForResult(intent,333); }
                        else if(select == 4) { startActivityForResult(intent,444); }
                    }
                }
                else if(which == 2)
                {
                    // Editor request codes are 900 plus the slot, so slot 2 uses 902. The editor
                    // receives the slot's current path and the checklist name.
                    Intent intent =  new Intent(Details_Activity.this, PhotoEditorActivity.class);
                    intent.putExtra("checklist", checklist);
                    if(select == 1) {intent.putExtra("selectedImagePath", imgpath1); startActivityForResult(intent,901);}
                    else if(select == 2) {intent.putExtra("selectedImagePath", imgpath2); startActivityForResult(intent,902);}
                    else if(select == 3) {intent.putExtra("selectedImagePath", imgpath3); startActivityForResult(intent,903);}
                    else if(select == 4) {intent.putExtra("selectedImagePath", imgpath4); startActivityForResult(intent,904);}
                }
                else if(which == 3)
                {
                    // Delete only clears the path field and restores the placeholder. The image
                    // file stays on disk, and the cleared slot reaches the database only when Done
                    // is pressed.
                    if(select == 1)
                    {
                        imgpath1 = null;
                        cam1.setImageResource(R.drawable.ic_camera_black);
                    }
                    else if(select == 2)
                    {
                        imgpath2 = null;
                        cam2.setImageResource(R.drawable.ic_camera_black);
                    }
                    else if(select == 3)
                    {
                        imgpath3 = null;
                        cam3.setImageResource(R.drawable.ic_camera_black);
                    }
                    else if(select == 4)
                    {
                        imgpath4 = null;
                        cam4.setImageResource(R.drawable.ic_camera_black);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results carry no image in data. The photo is read from mCurrentPhotoPath, and
        // getPath drops the "file:" scheme, so "file:/dir/JPEG_x.jpg" is stored as
        // "/dir/JPEG_x.jpg". A cancelled capture fails the RESULT_OK test and leaves the slot
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            if (mCurrentPhotoPath != null)
            {
                Uri imgUri = Uri.parse(mCurrentPhotoPath);
                imgpath1 = imgUri.getPath();
                cam1.setImageBitmap(RotateBitmapImage(imgUri));
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK)
        {
            if (mCurrentPhotoPath != null)
            {
                Uri imgUri = Uri.parse(mCurrentPhotoPath);
                imgpath2 = imgUri.getPath();
                cam2.setImageBitmap(RotateBitmapImage(imgUri));
            }
        }
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            if (mCurrentPhotoPath != null)
            {
                Uri imgUri = Uri.parse(mCurrentPhotoPath);
                imgpath3 = imgUri.getPath();
                cam3.setImageBitmap(RotateBitmapImage(imgUri));
            }
        }
        if (requestCode == 4 && resultCode == RESULT_OK)
        {
            if (mCurrentPhotoPath != null)
            {
                Uri imgUri = Uri.parse(mCurrentPhotoPath);
                imgpath4 = imgUri.getPath();
                cam4.setImageBitmap(RotateBitmapImage(imgUri));
            }
        }
        // Gallery results need data, because the picked item's URI comes from data.getData().
        if (requestCode == 111 && resultCode == RESULT_OK && null != data)
        {
            editDialogGallary(1, data);
        }
        if (requestCode == 222 && resultCode == RESULT_OK && null != data)
        {
            editDialogGallary(2, data);
        }
        if (requestCode == 333 && resultCode == RESULT_OK && null != data)
        {
            editDialogGallary(3, data);
        }
        if (requestCode == 444 && resultCode == RESULT_OK && null != data)
        {
            editDialogGallary(4, data);
        }
        // Editor results are handled whatever the result code. The editor returns its output path
        // under "imurl", and the value "none" leaves the slot as it was.
        if(requestCode == 901)
        {
            String temp_imgurl = data.getStringExtra("imurl");
            if(!temp_imgurl.equals("none"))
            {
                imgpath1 = ""+temp_imgurl;
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath1)));
            }
        }
        if(requestCode == 902)
        {
            String temp_imgurl = data.getStringExtra("imurl");
            if(!temp_imgurl.equals("none"))
            {
                imgpath2 = ""+temp_imgurl;
                cam2.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath2)));
            }
        }
        if(requestCode == 903)
        {
            String temp_imgurl = data.getStringExtra("imurl");
            if(!temp_imgurl.equals("none"))
            {
                imgpath3 = ""+temp_imgurl;
                cam3.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath3)));
            }
        }
        if(requestCode == 904)
        {
            String temp_imgurl = data.getStringExtra("imurl");
            if(!temp_imgurl.equals("none"))
            {
                imgpath4 = ""+temp_imgurl;
                cam4.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath4)));
            }
        }
    }

    /**
     * Turns the picked content URI into a file path by reading the MediaStore DATA column of the
     * first row. If there is no cursor, no row, no such column, or the file is missing, the slot
     * is left unchanged and a toast is shown. A stored path is plain, the same form the camera
     * branch stores.
     */
    private void editDialogGallary(int index, Intent data)
    {
        Uri selectedImage=data.getData();
        String galleryImagePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) { galleryImagePath = cursor.getString(columnIndex); }
                }
            }
            finally { cursor.close(); }
        }
        File imgFile = galleryImagePath == null ? null : new  File(galleryImagePath);
        if(imgFile != null && imgFile.exists())
        {
            if(index == 1) {imgpath1 = galleryImagePath; cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath1)));}
            else if(index == 2) {imgpath2 = galleryImagePath; cam2.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath2)));}
            else if(index == 3) {imgpath3 = galleryImagePath; cam3.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath3)));}
            else if(index == 4) {imgpath4 = galleryImagePath; cam4.setImageBitmap(RotateBitmapImage(Uri.parse(imgpath4)));}
        } else {Toast.makeText(this, "Ooooops!! file is corrupted",Toast.LENGTH_SHORT).show();}
    }

    /**
     * Saves all four slots, empty ones as null, to the draft record identified by inspection_id
     * and the "id" extra. RESULT_OK tells the caller that the record changed.
     */
    private void doneInspection()
    {
        String id = getIntent().getStringExtra("id");
        DraftDB draftDB = new DraftDB(Details_Activity.this);
        draftDB.updateInspectionUrl(inspection_id, id, imgpath1, imgpath2, imgpath3, imgpath4);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds a name like JPEG_<timestamp>_ in the photo directory. createTempFile inserts random
     * digits before ".jpg", so two captures in the same second still get distinct names, and it
     * creates the empty file immediately.
     */
    private File createImageFile()
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try
        {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            // On IOException the error is logged and null is returned, leaving mCurrentPhotoPath
            // unchanged. The caller then shows a toast instead of launching the camera.
            Log.i("avd", ""+e.getMessage());

        }
        if (image == null) { return null; }
        // The "file:" prefix makes Uri.parse yield a file URI whose getPath gives back the
        // absolute path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Shown when slot 2, 3 or 4 is tapped while multi_image is "0". Its only button dismisses it.
     */
    private void alertDialog()
    {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Details_Activity.this);
        builder.setMessage(R.string.multiple_image_feature_is_available_for_enterprise_plan);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The up arrow finishes like cancel, so unsaved slot changes are dropped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * requestCode is the slot number passed by permissionDialog, so a grant reopens the add menu
     * for that slot and the user picks again. The menu opens in its short form even if the slot
     * already holds an image. A denial, or an empty result from an interrupted request, shows the
     * denial dialog.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            selectImage(requestCode, false);
        }
        else
        {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Details_Activity.this);
            builder.setMessage(R.string.you_have_denied_storage_camera_permission);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.permission_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Opens the system details page for this package so the user can grant the
                    // permission manually.
                    Intent intent = new Intent();
                    String pkgName = getPackageName();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", pkgName, null));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * The media scan broadcast makes the file visible to gallery apps. The path is read through
     * Uri.getPath, so both "file:" URIs from the camera and plain paths from the gallery or editor
     * resolve to the same file path.
     */
    public  Bitmap RotateBitmapImage(Uri imageUri)
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        this.sendBroadcast(mediaScanIntent);


        String selectedImagePath=imageUri.getPath();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, o);
        o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(selectedImagePath, o);

        float rotationAngle = 0;
        try
        {
            ExifInterface ei = new ExifInterface(selectedImagePath);

            String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as normal. Only the three pure rotation values set
            // an angle, so mirrored or transposed orientations and any other value leave the angle
            // at 0.
            int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        String imagepath=selectedImagePath;
        Uri fullSizeImgUri = Uri.parse(imagepath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes a quarter of each dimension, so a 4000x3000 photo becomes
        // 1000x750, one sixteenth of the pixels. If decoding fails, the null bitmap passes through
        // rotateImage unchanged.
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap photoBitmap = BitmapFactory.decodeFile(fullSizeImgUri.getPath(),options);
        return rotateImage(photoBitmap, rotationAngle);
    }

    /**
     * Rotates around the origin, and createBitmap sizes the result to the rotated bounds, so a
     * 1000x750 bitmap turned 90 degrees comes back 750x1000. Filtering is on to smooth the
     * resampled pixels. A null source is returned as null.
     */
    public static Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 4;
        if (source != null)
        {
            return Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);
        }
        return source;
    }
}
