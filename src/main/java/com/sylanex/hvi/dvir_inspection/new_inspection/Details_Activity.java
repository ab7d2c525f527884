/*
 * Lets the user attach up to four photos to one checklist item of a draft inspection and saves
 * their paths to the draft database. Tapping a slot opens selectImage, which checks permissions
 * through permissionDialog and then starts the camera, the gallery or the photo editor. Each of
 * those uses a request code tied to the slot, and onActivityResult uses that code to store the
 * returned path in imgpath1 to imgpath4 and show a rotated, downsampled thumbnail. Slots 2 to 4
 * work only when multi_image is "1". The four paths and the pending camera path are kept through
 * recreation via onSaveInstanceState, and doneInspection writes them out.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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

public class Details_Activity extends BaseActivity {

    /**
     * multi_image is "1" when slots 2 to 4 may be used and "0" when tapping them should show the
     * plan alert instead. It is decided once in onCreate. dir is the picture folder that
     * createImageFile writes camera captures into.
     */
    String checklist,dir,multi_image="0";
    /**
     * Each imgpathN holds the file path of slot N, and null or blank means the slot is empty.
     * mCurrentPhotoPath is the "file:"-prefixed path of the most recent camera temp file, set by
     * createImageFile and read back in onActivityResult.
     */
    String inspection_id,imgpath1,imgpath2,imgpath3,imgpath4,mCurrentPhotoPath;
    ImageView cam1,cam2,cam3,cam4;
    Uri outputFileUri;
    MaterialButton cancel,done;
    String mResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // checklist becomes the screen title and is passed on to the editor, and inspection_id
        // selects the draft row that doneInspection updates.
        checklist=getIntent().getStringExtra("checklist");
        mResultCode=getIntent().getStringExtra("result");
        inspection_id=getIntent().getStringExtra("inspection_id");
        actionBar.setTitle(checklist);
        cam1=findViewById(R.id.cam1);
        cam2=findViewById(R.id.cam2);
        cam3=findViewById(R.id.cam3);
        cam4=findViewById(R.id.cam4);
        done=findViewById(R.id.done);
        cancel=findViewById(R.id.cancel);
        SharedValue sharedValue=new SharedValue(this);

        // The stored access value is a comma-separated list, and extra slots are enabled only when
        // one entry equals "5". For example, "2,5" splits to ["2","5"] and enables them, while
        // "2,3", an empty string or a missing value dims slots 2 to 4 to half opacity.
        String temp=sharedValue.getValue("hvi_account_access",null);
        if (temp!=null && !temp.equals("")){
            List<String> accounts=ArrayUtils.toArrayList(temp.split(","));
            if(accounts.contains("5")){
                multi_image="1";
            }
            else{
                cam2.setAlpha(0.5f);
                cam3.setAlpha(0.5f);
                cam4.setAlpha(0.5f);
                multi_image="0";
            }
        }
        else{
            cam2.setAlpha(0.5f);
            cam3.setAlpha(0.5f);
            cam4.setAlpha(0.5f);
            multi_image="0";
        }

        // A stored status of "Active" overrides the account check and re-enables all slots at full
        // opacity. When no status is stored it counts as "New", and the result of the account
        // check stands.
        if(sharedValue.getValue("status","New").equals("Active")){
            multi_image="1";
            cam2.setAlpha(1f);
            cam3.setAlpha(1f);
            cam4.setAlpha(1f);
        }

        // An empty slot (null or whitespace path) gets the two-item menu to take or choose a
        // photo. A filled slot gets the four-item menu to replace, replace from gallery, edit or
        // delete.
        cam1.setOnClickListener(v->{
            if(imgpath1==null||imgpath1.trim().isEmpty()){
                selectImage(1,false);
            }
            else{
                selectImage(1,true);
            }
        });
        // Slots 2 to 4 read multi_image when tapped, so the gate decided in onCreate applies to
        // every tap.
        cam2.setOnClickListener(v->{
            if (multi_image.equals("0")){
                alertDialog();
            }
            else{
                if(imgpath2==null||imgpath2.trim().isEmpty()){
                    selectImage(2,false);
                }
                else{
                    selectImage(2,true);
                }
            }
        });
        cam3.setOnClickListener(v->{
            if (multi_image.equals("0")){
                alertDialog();
            }
            else{
                if(imgpath3==null||imgpath3.trim().isEmpty()){
                    selectImage(3,false);
                }
                else{
                    selectImage(3,true);
                }
            }
        });
        cam4.setOnClickListener(v->{
            if (multi_image.equals("0")){
                alertDialog();
            }
            else{
                if(imgpath4==null||imgpath4.trim().isEmpty()){
                    selectImage(4,false);
                }
                else{
                    selectImage(4,true);
                }
            }
        });
        cancel.setOnClickListener(v->finish());
        done.setOnClickListener(v->doneInspection());
        MakeDirectory makeDirectory=new MakeDirectory();
        // dir must be set here before any camera capture, because createImageFile builds its File
        // from it.
        File f=makeDirectory.getDirectory(this,"Vehicle Pictures");
        dir=f.toString();
        // The "type" extra must be present. When it is "update", the slots are prefilled from the
        // url1 to url4 extras, and only non-blank values are trimmed and displayed.
        if (getIntent().getStringExtra("type").equals("update")){
            String temp1=getIntent().getStringExtra("url1");
            String temp2=getIntent().getStringExtra("url2");
            String temp3=getIntent().getStringExtra("url3");
            String temp4=getIntent().getStringExtra("url4");
            imgpath1=temp1;
            imgpath2=temp2;
            imgpath3=temp3;
            imgpath4=temp4;
            if (imgpath1!=null && !imgpath1.trim().isEmpty()){
                imgpath1=imgpath1.trim();
                Uri uri1=Uri.parse(imgpath1);
                Bitmap bitmap=RotateBitmapImage(uri1);
                cam1.setImageBitmap(bitmap);
            }
            if(imgpath2!=null && !imgpath2.trim().isEmpty()){
                imgpath2=imgpath2.trim();
                Uri uri2=Uri.parse(imgpath2);
                Bitmap bitmap=RotateBitmapImage(uri2);
                cam2.setImageBitmap(bitmap);
            }
            if(imgpath3!=null && !imgpath3.trim().isEmpty()){
                imgpath3=imgpath3.trim();
                Uri uri3=Uri.parse(imgpath3);
                Bitmap bitmap=RotateBitmapImage(uri3);
                cam3.setImageBitmap(bitmap);
            }
            if(imgpath4!=null && !imgpath4.trim().isEmpty()){
                imgpath4=imgpath4.trim();
                Uri uri4=Uri.parse(imgpath4);
                Bitmap bitmap=RotateBitmapImage(uri4);
                cam4.setImageBitmap(bitmap);
            }
        }
        // After recreation, the saved paths replace whatever the update branch loaded. Every
        // thumbnail is reset to the camera icon first, so a slot the user had deleted does not
        // keep showing the image loaded from the intent.
        if (savedInstanceState != null) {
            mCurrentPhotoPath=savedInstanceState.getString("mCurrentPhotoPath");
            imgpath1=savedInstanceState.getString("imgpath1");
            imgpath2=savedInstanceState.getString("imgpath2");
            imgpath3=savedInstanceState.getString("imgpath3");
            imgpath4=savedInstanceState.getString("imgpath4");
            cam1.setImageResource(R.drawable.ic_camera_black);
            cam2.setImageResource(R.drawable.ic_camera_black);
            cam3.setImageResource(R.drawable.ic_camera_black);
            cam4.setImageResource(R.drawable.ic_camera_black);
            showSavedImage(cam1,imgpath1);
            showSavedImage(cam2,imgpath2);
            showSavedImage(cam3,imgpath3);
            showSavedImage(cam4,imgpath4);
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath",mCurrentPhotoPath);
        outState.putString("imgpath1",imgpath1);
        outState.putString("imgpath2",imgpath2);
        outState.putString("imgpath3",imgpath3);
        outState.putString("imgpath4",imgpath4);
    }

    /**
     * Shows the image for a restored slot only when its path is non-blank, so empty slots keep the
     * camera icon that was set just before.
     */
    private void showSavedImage(ImageView cam, String path){
        if (path!=null && !path.trim().isEmpty()){
            cam.setImageBitmap(RotateBitmapImage(Uri.parse(path.trim())));
        }
    }

    /**
     * Returns true when the needed permission is already held, or for any type other than "camera"
     * or "gallery". Otherwise it shows an explanation, and on OK it requests the permission with
     * the slot number as request code, then returns false so the caller stops.
     * onRequestPermissionsResult later reopens the menu for that slot.
     */
    private boolean permissionDialog(int select,String type){
        if (type.equals("camera") && ContextCompat. checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.camera_permission_info);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(Details_Activity.this, new String[]{Manifest.permission.CAMERA}, select);
            });
            builder.show();
            return false;
        }
        // Gallery access checks READ_MEDIA_IMAGES on API 33 and above and WRITE_EXTERNAL_STORAGE
        // below it. The request inside the dialog follows the same split.
        if (type.equals("gallery") &&
                ((Build.VERSION.SDK_INT >=33 && ContextCompat. checkSelfPermission(this, READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)

                        ||
                        (Build.VERSION.SDK_INT <33 && ContextCompat. checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.storage_permission_info);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
                if(Build.VERSION.SDK_INT >=33){
                    ActivityCompat.requestPermissions(Details_Activity.this,new String[]{READ_MEDIA_IMAGES}, select);
                }
                else{
                    ActivityCompat.requestPermissions(Details_Activity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, select);
                }
            });
            builder.show();
            return false;
        }
        return true;

    }
    /**
     * Builds the slot menu, where b picks the full menu for a filled slot. Items 0 and 1 mean
     * camera and gallery in both menus, and items 2 (edit) and 3 (delete) can only be chosen from
     * the full menu.
     */
    private void selectImage(int selected,boolean b) {
        final String[] template={getString(R.string.take_a),
                getString(R.string.choose_from)},goptions={getString(R.string.replace_picture),
                getString(R.string.replace_from_gallary),
                getString(R.string.edit_image),
                getString(R.string.delete)},options;
        if (b){
            options=goptions;
        }
        else{
            options=template;
        }

        final int select=selected;
        final AlertDialog.Builder alertdlg=new MaterialAlertDialogBuilder(this);
        alertdlg.setTitle(R.string.add_photo);
        alertdlg.setItems(options, (dialog, item) -> {

            if(item==0){
                if (permissionDialog(select,"camera")) {
                    // Nothing happens if no app can handle the capture intent. If createImageFile
                    // fails, the click returns silently without starting the camera.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = createImageFile();
                        if (photoFile == null) return;

                        // The camera app writes into the temp file through a content URI from the
                        // app's FileProvider authority, and the read grant lets it access that
                        // URI.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(Details_Activity.this,
                                        "com.sylanex.hvi.provider",
                                        photoFile));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Camera request codes equal the slot number 1 to 4, which
                        // onActivityResult maps back to a slot.
                        if (select == 1){
                            startActivityForResult(takePictureIntent, 1);
                        }
                        else if(select == 2){
                            startActivityForResult(takePictureIntent, 2);
                        }
                        else if(select == 3){
                            startActivityForResult(takePictureIntent, 3);
                        }
                        else if(select == 4){
                            startActivityForResult(takePictureIntent, 4);
                        }
                    }
                }
            }
            else if(item==1){
                if (permissionDialog(select,"gallery")) {
                    // Gallery request codes repeat the slot digit three times (111, 222, 333, 444)
                    // so they never clash with the camera codes.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (select == 1) {
                        startActivityForResult(i, 111);
                    } else if (select == 2) {
                        startActivityForResult(i, 222);
                    } else if (select == 3) {
                        startActivityForResult(i, 333);
                    } else if (select == 4) {
                        startActivityForResult(i, 444);
                    }
                }
            }
            else if(item==2){
                // The editor receives the slot's current path, and its request code is 900 plus
                // the slot number. Its result comes back as the "imurl" extra.
                Intent intent=new Intent(Details_Activity.this, PhotoEditorActivity.class);
                intent.putExtra("checklist",checklist);
                if(select==1){
                    intent.putExtra("selectedImagePath",imgpath1);
                    startActivityForResult(intent,901);
                }
                else if (select==2){
                    intent.putExtra("selectedImagePath",imgpath2);
                    startActivityForResult(intent,902);
                }
                else if (select==3){
                    intent.putExtra("selectedImagePath",imgpath3);
                    startActivityForResult(intent,903);
                }
                else if (select==4){
                    intent.putExtra("selectedImagePath",imgpath4);
                    startActivityForResult(intent,904);
                }
            }
            else if(item==3){
                // Delete only clears the in-memory path and restores the icon. The database
                // changes only when done is pressed.
                if(select==1){
                    imgpath1=null;
                    cam1.setImageResource(R.drawable.ic_camera_black);
                }
                else if (select==2){
                    imgpath2=null;
                    cam2.setImageResource(R.drawable.ic_camera_black);
                }
                else if (select==3){
                    imgpath3=null;
                    cam3.setImageResource(R.drawable.ic_camera_black);
                }
                else if (select==4){
                    imgpath4=null;
                    cam4.setImageResource(R.drawable.ic_camera_black);
                }
            }
        });
        alertdlg.show();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            selectImage(requestCode,false);
        }
        else {
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.you_have_denied_storage_camera_permission);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());
            builder.setNegativeButton(getString(R.string.permission_settings), (dialog, which) -> {
                Intent i=new Intent();
                String appPackage=getPackageName();
                i.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package",appPackage,null));
                startActivity(i);
                dialog.dismiss();
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            if (mCurrentPhotoPath!=null) {
                // getPath drops the "file:" scheme, so "file:/dir/JPEG_x.jpg" is stored as
                // "/dir/JPEG_x.jpg". Stored paths are therefore plain file paths, which
                // RotateBitmapImage and the database expect.
                Uri photo = Uri.parse(mCurrentPhotoPath);
                String temp=photo.getPath();
                imgpath1=temp;
                Bitmap bitmap=RotateBitmapImage(photo);
                cam1.setImageBitmap(bitmap);
            }
        }
        if(requestCode==2 && resultCode== Activity.RESULT_OK){
            if (mCurrentPhotoPath!=null) {
                Uri photo = Uri.parse(mCurrentPhotoPath);
                String temp=photo.getPath();
                imgpath2=temp;
                Bitmap bitmap=RotateBitmapImage(photo); cam2.setImageBitmap(bitmap);
            }
        }
        if(requestCode==3 && resultCode== Activity.RESULT_OK){
            if (mCurrentPhotoPath!=null) {
                Uri photo = Uri.parse(mCurrentPhotoPath);
                String temp=photo.getPath();
                imgpath3=temp;
                Bitmap bitmap=RotateBitmapImage(photo); cam3.setImageBitmap(bitmap);
            }
        }
        if(requestCode==4 && resultCode== Activity.RESULT_OK){
            if (mCurrentPhotoPath!=null) {
                Uri photo = Uri.parse(mCurrentPhotoPath);
                String temp=photo.getPath();
                imgpath4=temp;
                Bitmap bitmap=RotateBitmapImage(photo); cam4.setImageBitmap(bitmap);
            }
        }
        // A gallery result is handled only when it carries an Intent, because editDialogGallery
        // reads the picked URI from it.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                editDialogGallery(1,data);
            }
        }
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                editDialogGallery(2,data);
            }
        }
        if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                editDialogGallery(3,data);
            }
        }
        if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                editDialogGallery(4,data);
            }
        }
        // Editor results are handled without checking resultCode. An "imurl" of "none" leaves the
        // slot unchanged, and any other value becomes the slot's new path and thumbnail.
        if (requestCode == 901) {
            String temp=data.getStringExtra("imurl");
            if(!temp.equals("none")){
                temp=""+temp;
                imgpath1=temp;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(temp));
                cam1.setImageBitmap(bitmap);
            }
        }
        if(requestCode == 902) {
            String temp=data.getStringExtra("imurl");
            if(!temp.equals("none")){
                temp=""+temp;
                imgpath2=temp;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(temp));
                cam2.setImageBitmap(bitmap);
            }
        }
        if(requestCode == 903) {
            String temp=data.getStringExtra("imurl");
            if(!temp.equals("none")){
                temp=""+temp;
                imgpath3=temp;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(temp));
                cam3.setImageBitmap(bitmap);
            }
        }
        if(requestCode == 904) {
            String temp=data.getStringExtra("imurl");
            if(!temp.equals("none")){
                temp=""+temp;
                imgpath4=temp;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(temp));
                cam4.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Turns the picked content URI into a file path by querying the MediaStore DATA column, then
     * assigns it to the given slot. An empty cursor or missing column leaves the path null. A null
     * path or a file that does not exist on disk shows "File Corrupted" and leaves the slot
     * unchanged.
     */
    private void editDialogGallery(int select,Intent data) {
        Uri dummyImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = dummyImage != null ? getContentResolver().query(dummyImage, filePathColumn, null, null, null) : null;
        String imgpath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                imgpath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if(imgpath != null && new File(imgpath).exists()){
            if(select==1){
                imgpath1=imgpath;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(imgpath));
                cam1.setImageBitmap(bitmap);
            }
            else if(select==2){
                imgpath2=imgpath;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(imgpath));
                cam2.setImageBitmap(bitmap);
            }
            else if(select==3){
                imgpath3=imgpath;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(imgpath));
                cam3.setImageBitmap(bitmap);
            }
            else if(select==4){
                imgpath4=imgpath;
                Bitmap bitmap=RotateBitmapImage(Uri.parse(imgpath));
                cam4.setImageBitmap(bitmap);
            }
        }
        else{
            Toast.makeText(this,"File Corrupted",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes all four paths, with null for deleted or never-filled slots, to the draft row
     * identified by inspection_id and the "id" extra, then returns RESULT_OK. Cancel and the up
     * button finish without calling this, so changes made on the screen are discarded.
     */
    private void doneInspection() {
        String defectId=getIntent().getStringExtra("id");
        DraftDB dbhelper=new DraftDB(this);
        dbhelper.updateInspectionUrl(inspection_id,defectId,imgpath1,imgpath2,imgpath3,imgpath4);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * createTempFile inserts a generated number between prefix and suffix, so two captures in the
     * same second still get distinct names of the form "JPEG_<yyyyMMdd_HHmmss>_<number>.jpg". On
     * IOException it logs the message and returns null, and mCurrentPhotoPath keeps its earlier
     * value.
     */
    private File createImageFile() {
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
        // The "file:" prefix makes Uri.parse yield a file-scheme URI whose getPath returns this
        // absolute path in onActivityResult.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes this screen
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public Bitmap RotateBitmapImage(Uri uri){
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        String imagePath=uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
        bm = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        ExifInterface ei;
        float degrees=0;
        try {
            ei = new ExifInterface(imagePath);
            String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
            if(orientation ==6){
                degrees=90;
            }
            if(orientation ==3){
                degrees=180;
            }
            if(orientation==8){
                degrees=270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decode downsampled by a factor of 4 in each dimension
        Uri fileUri=Uri.parse(imagePath);
        // inSampleSize 4 shrinks each dimension by four, so a 4000x3000 photo decodes to 1000x750.
        // This keeps four thumbnails small in memory.
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = 4;
        options1.inPreferredConfig= Bitmap.Config.ALPHA_8;

        Bitmap bitmap;
        bitmap=BitmapFactory.decodeFile(fileUri.getPath(),options1);
        return rotateImage(bitmap, degrees);
    }
    /**
     * Rotates about the origin with filtering on and returns a new bitmap. For 90 or 270 degrees,
     * width and height swap, for example 1000x750 becomes 750x1000. A null source, such as a file
     * that failed to decode, is returned as null, and setImageBitmap then clears the view.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = 4;
        if (source != null) {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        } else return source;
    }
    /**
     * Shown instead of the slot menu when slots 2 to 4 are locked. It only offers OK and changes
     * no state.
     */
    private void alertDialog(){
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.multiple_image_feature_is_available_for_enterprise_plan);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
