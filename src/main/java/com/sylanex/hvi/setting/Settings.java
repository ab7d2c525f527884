/*
 * Shows and edits one settings row kept in SettingDB: the left and right footer texts, the
 * currency, the logo image, and a notification switch kept in SharedValue. On start it reads the
 * first row, fills the text views, and either shows the bundled logo or downloads the stored logo
 * address in the background, saves it to a local file and displays it turned by its EXIF
 * orientation. Tapping the logo checks media permission, asks for it if missing, then opens the
 * gallery picker; the picked file's path goes to photoUpload, which compresses it, posts it
 * through Retrofit and writes the new logo address into the row. The edit dialogs and the upload
 * callback always read and update row 0 via get(0) without a size check, so they need a row to
 * exist.
 */
package com.sylanex.hvi.setting;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Settings extends AppCompatActivity {
    /**
     * tv3 shows the left footer text, tv4 the right footer text and unit the currency; all three
     * are filled from the settings row and rewritten by the edit dialogs.
     */
    TextView tv3, tv4, unit;
    LinearLayout layout3, layout4;
    ImageView logo;
    ProgressBar progress_bar;
    SwitchCompat notifswitch;
    /**
     * Preference wrapper used for the "logo" address, the "logo_offline" file path and the user's
     * email.
     */
    SharedValue shared;
    /**
     * Read once in onCreate; photoUpload strips '@' and '.' from it to build the uploaded file
     * name.
     */
    String userEmail;
    /**
     * Built by progressStuff during onCreate, so it exists before photoUpload calls show() on it.
     */
    ProgressDialog progress_dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        /////////ToolBar Start//////////
        ActionBar actionBar=getSupportActionBar();
        // Turning on the up arrow makes the toolbar send android.R.id.home, which
        // onOptionsItemSelected turns into finish().
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.setting);
        /////////ToolBar End//////////
        progressStuff();

        shared=new SharedValue(this);
        // The default is null, so userEmail stays null when the key was never stored.
        userEmail=shared.getValue("userEmail",null);

        String logo_url;
        logo=findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // && binds tighter than ||, so each half pairs an API range with its permission:
                // on API 33 and later only READ_MEDIA_IMAGES is checked, below it only
                // WRITE_EXTERNAL_STORAGE. Example: API 34 with READ_MEDIA_IMAGES not granted gives
                // true and leads to the explanation dialog.
                boolean checkLogo_permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
                // When permission is missing, an explanation is shown first and the request (code
                // 121) starts only after OK; the answer comes back in onRequestPermissionsResult.
                if(checkLogo_permission){
                    MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(Settings.this);
                    builder.setMessage(R.string.logo_storage_permission_info);
                    builder.setTitle(R.string.information);
                    builder.setIcon(R.drawable.ic_info_green);
                    builder.setPositiveButton(Settings.this.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Requests the same permission that the check above tested for
                                    // this API level, so a grant makes the check pass next time.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                                121);
                                    } else {
                                        ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                121);
                                    }
                                }
                            });
                    builder.show();
                }
                else {

                    // Request code 111 is what onActivityResult matches before reading the picked
                    // image.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    Settings.this.startActivityForResult(pickIntent, 111);
                }
            }
        });

        progress_bar=findViewById(R.id.progress_bar);
        layout3=findViewById(R.id.layout3);
        layout4=findViewById(R.id.layout4);
        tv3=findViewById(R.id.tv3);
        tv4=findViewById(R.id.tv4);
        unit =findViewById(R.id.unit);
        notifswitch=findViewById(R.id.notifswitch);
        SettingDB db=new SettingDB(this);
        // Only the first row returned by getSettings is used; with no rows every field keeps its
        // layout text and logo_url stays null.
        if(db.getSettings().size()>0)
        {
            HVI_Settings setting=db.getSettings().get(0);
            logo_url=setting.getLogo();
            // Each field is copied only when non-null, so a null column leaves the text from the
            // layout in place.
            if (setting.getFooter_left() !=null)
                tv3.setText(setting.getFooter_left());
            if (setting.getFooter_right() !=null)
                tv4.setText(setting.getFooter_right());
            if (setting.getCurrency() !=null)
                unit.setText(setting.getCurrency());
        }
        else
            logo_url=null;
        // A null address stores the default logo address under "logo"; the default address shows
        // the bundled drawable with no network call; any other address is downloaded.
        if(logo_url!=null){
            // Keeps the "logo" preference in line with the address found in the settings row,
            // before getBitmapFromURL reads it.
            shared.setValue("logo",logo_url);
            if (logo_url.equals("https://app.example/upload/logo/default_logo.png"))
            {
                offlineLogoSet();
            }
            else
                getBitmapFromURL();
        }
        else
            shared.setValue("logo","https://app.example/upload/logo/default_logo.png");

        otherListner();
    }

    private void offlineLogoSet() {
        // Shows the bundled image and hides the spinner, since no download will run to hide it.
        logo.setImageResource(R.drawable.heavylogo);
        progress_bar.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single granted result opens the picker; a refusal, or an empty result array, shows
        // the denial dialog instead.
        if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Settings.this.startActivityForResult(pickIntent, 111);
        } else {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Settings.this);
            builder.setMessage(R.string.you_have_denied_storage_camera_permission);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.permission_settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a "package:" URI from this app's package name so the system
                            // opens this app's details page, where permissions can be changed by
                            // hand.
                            Intent intent = new Intent();
                            String pkg = Settings.this.getPackageName();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", pkg, null  );
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            builder.show();

        }
    }

    private void photoUpload(final String picturePath) {

        // An empty path stops here with an alert, before the progress dialog is shown or any
        // request is made.
        if(picturePath.isEmpty()){
            alertDialog(getString(R.string.select_logo));
        }
        else {
            progress_dialog.show();

            String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
            final String fileNameLogo = userEmail.replaceAll("[@.]", "") + "_" + timeStamp;
            final String email = userEmail.replaceAll("[@.]", "");
            try {

                // The extension comes from the picked file's URI, so "/sdcard/x.jpg" gives the
                // address "…/upload/logo/abccom_<seconds>.jpg"; this address is what is saved into
                // the row when the upload call returns a successful response.
                final String blobPath = "https://app.example/upload/logo/" + fileNameLogo + "."
                        + MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(picturePath)).toString());
                File originalImage = new File(picturePath);
                File imgFile = new File(picturePath);
                // If compression throws IOException, imgFile still points at the original picture
                // and that file is uploaded instead.
                try {
                    imgFile = new Compressor(this).compressToFile(originalImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                RequestBody requestFile = RequestBody.create(MediaType.parse("image"), imgFile);
                // The image travels in a multipart part named "pdf" under the compressed file's
                // own name, while the chosen base name goes in a separate form field.
                final MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", imgFile.getName(), requestFile);
                final RequestBody fileLogo = RequestBody.create(MultipartBody.FORM, fileNameLogo);

                HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
                Call<String> newCall = apiService.logoUpload(body, fileLogo);
                // The call runs asynchronously; Retrofit on Android delivers these callbacks on
                // the main thread, so views and dialogs can be touched directly.
                newCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new Throwable());
                            return;
                        }
                        progress_dialog.dismiss();
                        SettingDB db = new SettingDB(Settings.this);
                        HVI_Settings setting = db.getSettings().get(0);
                        setting.setLogo(blobPath);
                        db.update(setting);
                        alertDialog(Settings.this.getString(R.string.success));
                        logo.setImageBitmap(RotateBitmapImage(Uri.parse(picturePath)));
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network or conversion failure only closes the progress dialog and
                        // shows a retry message; the settings row is left unchanged.
                        progress_dialog.dismiss();
                        alertDialog(Settings.this.getString(R.string.failed_try_again));

                    }
                });
            }
            catch (Exception e){
            }
        }
    }

    /**
     * Connects each editable row: tags 3 and 4 tell showTvDialog which footer column to update,
     * the currency row opens a fixed list, and the switch saves its state straight away.
     */
    private void otherListner() {
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTvDialog(getString(R.string.left_footer), tv3, 3);
            }
        });

        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTvDialog(getString(R.string.right_footer), tv4,4);

            }
        });

        unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaUnitDialog();
            }
        });
        final SharedValue shared=new SharedValue(Settings.this);
        // A missing "notificationswitch" key counts as on, so the switch starts checked on first
        // use.
        Boolean notif=shared.getBoolean("notificationswitch",true);
        notifswitch.setChecked(notif);
        notifswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    shared.setBoolean("notificationswitch",true);
                }
                else {
                    shared.setBoolean("notificationswitch",false);
                }
            }
        });
    }

    /**
     * Edits one footer text in a dialog whose Save button is replaced after show(), so tapping
     * Save with empty text shows a toast and keeps the dialog open instead of closing it.
     */
    public void showTvDialog(final String title, final TextView input, final int tv_value){
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Settings.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.update)+ " " + title);
        final EditText editText=new EditText(Settings.this);
        editText.setText(input.getText().toString());
        try{
            // Puts the cursor after the existing text; any exception here is ignored, so a failed
            // selection never blocks the dialog.
            editText.setSelection(input.getText().toString().length());
        }
        catch (Exception e){}
        alertDialogBuilder.setView(editText);
        alertDialogBuilder.setPositiveButton(R.string.save, null);
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });

        // getButton returns the positive button only after show(), which is why the listener is
        // attached after these two calls.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button saveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String _customerName_subject = editText.getText().toString();
                if (_customerName_subject.isEmpty()) {
                    Toast.makeText(Settings.this, title, Toast.LENGTH_SHORT).show();
                }
                else {
                    input.setText(_customerName_subject);
                    SettingDB db=new SettingDB(Settings.this);
                    HVI_Settings setting=db.getSettings().get(0);
                    // Only 3 and 4 pick a column; any other tag changes the label but saves the
                    // row unchanged.
                    if(tv_value==3) {
                        setting.setFooter_left(_customerName_subject);
                    }
                    else if(tv_value==4) {
                        setting.setFooter_right(_customerName_subject);
                    }
                    db.update(setting);
                    alertDialog.dismiss();
                    Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

            }
        });
    }

    /**
     * Lists the entries of R.array.currency; tapping one sets the label and saves it into row 0 at
     * once, with no separate confirm step.
     */
    private void areaUnitDialog()
    {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Settings.this);
        alertDialogBuilder.setCancelable(false);
        String[] currencyTypes=Settings.this.getResources().getStringArray(R.array.currency);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice,currencyTypes);

        alertDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                SettingDB db=new SettingDB(Settings.this);
                HVI_Settings setting=db.getSettings().get(0);
                unit.setText(strName);
                setting.setCurrency(strName);
                db.update(setting);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker request (111) with returned data is handled; a
        // cancelled pick does nothing.
        if (requestCode == 111 && resultCode == RESULT_OK
                && data != null) {
            Uri uri = data.getData();  //for photo upload
            // Turns the picked content URI into a file system path through the MediaStore DATA
            // column, because photoUpload and RotateBitmapImage work with file paths.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            final int columnIndex = cursor != null && cursor.getCount() > 0 ? cursor.getColumnIndex(filePathColumn[0]) : -1;
            final String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            if (cursor != null) cursor.close();
            File f = new File(picturePath == null ? "" : picturePath);
            // A path that no longer points to a file shows a toast and skips the upload.
            if (!f.exists()) {
                Toast.makeText(this, "Ooooops!! file is corrupted", Toast.LENGTH_SHORT).show();
            } else {
                photoUpload(picturePath);
            }
        }
    }
    /**
     * Writes the downloaded bitmap to "logo.png" in the "Logo" directory as JPEG at quality 100,
     * records that path as "logo_offline", then reloads it from disk to display it.
     */
    private void saveImageToInternalStorage(Bitmap image) {
        MakeDirectory directory=new MakeDirectory();
        String savingDirPath = directory.getDirectory(Settings.this,"Logo").toString();
        File fil = new File(savingDirPath, "logo.png");
        if (image == null) {
            progress_bar.setVisibility(View.GONE);
            return;
        }
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(fil);
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
        }
        catch (Exception e)
        {
            // A failed write is only logged; the path is still stored and the spinner still hidden.
            Log.i("refreshAdapter", ""+e.getMessage());
        }
        finally {
            if (stream != null) {
                try { stream.close(); } catch (IOException ignored) { }
            }
        }
        shared.setValue("logo_offline",fil.getAbsolutePath());

        Uri imgUri = Uri.parse(fil.getAbsolutePath());

        logo.setImageBitmap( RotateBitmapImage( imgUri) ) ;
        progress_bar.setVisibility(View.GONE);
    }

    public void getBitmapFromURL() {
        // Reads the address to download from the "logo" preference at call time, falling back to
        // the default logo address when unset.
        final String src=shared.getValue("logo","https://app.example/upload/logo/default_logo.png");
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                saveImageToInternalStorage(bitmap);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    URL url = new URL(src);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        try { input.close(); } catch (IOException ignored) { }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
            case android.R.id.home:
                // The up arrow acts like Back, which just finishes this screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuitem);
    }
    /**
     * Asks the media scanner to scan the file, reads its EXIF orientation and returns the decoded
     * image turned to match; a missing tag is treated as "1", giving no rotation.
     */
    public Bitmap RotateBitmapImage(Uri photoUri) {

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,photoUri));

        String picturePath = photoUri.getPath();

        Bitmap rotateBitmap =null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        Bitmap photooo = BitmapFactory.decodeFile(picturePath, options2);

        ExifInterface ei = null;
        int rotate = 0;
        try {
            ei = new ExifInterface(picturePath);
            String exifOrientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

            // Only the ROTATE_90, ROTATE_180 and ROTATE_270 values change rotate; every other
            // orientation, or an EXIF read error, leaves it at 0.
            int orientation = Integer.parseInt(exifOrientation != null ? exifOrientation : "1");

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
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is parsed once more and its path part taken, so a plain file path decodes to
        // the same file; e.g. a ROTATE_90 photo decoded at 400x300 comes back 300x400.
        rotateBitmap = BitmapFactory.decodeFile(Uri.parse(picturePath).getPath());
        rotateBitmap = rotateImage(rotateBitmap, rotate);
        return rotateBitmap;
    }

    /**
     * Applies the rotation through a Matrix with filtering on; a null bitmap is returned as null
     * instead of throwing.
     */
    public static Bitmap rotateImage(Bitmap bitmap, float rotateImage) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateImage);
        BitmapFactory.Options options = new BitmapFactory.Options();
        return bitmap != null ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true) : bitmap;
    }
    @Override
    public void onBackPressed() {
        // Back simply finishes this activity; nothing else runs.
        finish();
    }
    /////////////ProgressBar Dialog Start////////
    private void progressStuff() {
        // Not cancelable, so the user cannot dismiss it while an upload is in flight; both upload
        // callbacks dismiss it.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }
    /////////////ProgressBar Dialog end////////
    private void alertDialog(String msg ){
        // Shared one-button alert used for upload results and the empty-path message; OK only
        // closes it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Settings.this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

}
