/*
 * Lets the user enter a new vehicle record or edit a stored one, depending on the "update" intent
 * extra. In edit mode onCreate loads the row for the "id" extra through VehicleDB and fills the
 * form, and the save button runs update(); otherwise it runs save(), which inserts a new row. Both
 * paths pass through the validate methods, which write errors into the TextInputLayouts and stop
 * at the first failing field. Helper flows fill fields and the picture path and return through
 * onActivityResult or the static setExpandableValue: the category dialog, barcode scanners,
 * camera, gallery and date pickers. im1path carries the chosen picture into the stored record.
 */
package com.sylanex.hvi.vehicle;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the picker, scanner, picture and date views; the cancel,
 * optional-section and save buttons use their own anonymous listeners.
 */
public class AddUpdateVehicle extends BaseActivity implements OnClickListener {

    /**
     * These fields are static so the static setExpandableValue can reach them. They point at the
     * views of the most recently created instance of this screen until that instance is destroyed.
     */
    static EditText et_VehicleCat;
    static EditText et_VehicleName;
    EditText et_VehicleSerial;
    EditText et_VehicleModel;
    EditText et_VehicleVin;
    EditText et_VehicleMeter;
    EditText et_VehicleOperator;
    Spinner mode;
    ImageView pickVehicle, btnBarcode, btnVinBarcode;
    /**
     * Filled only in edit mode from getVehicle(row_id), and only element 0 is read; in add mode it
     * stays null.
     */
    List<HVI_VehiclesInv> mList;
    SharedValue shared;
    String vehicle_name;
    /**
     * When the setting is missing this is null, and the + "" in save() and update() then stores
     * the text "null".
     */
    String userEmail;
    ImageView im1;
    ImageView iv_piccameras, iv_picgallerys;
    /**
     * Path of the picture kept with the record; empty means none, and each camera or gallery
     * result replaces it.
     */
    String im1path = "";
    /**
     * Row key from the "id" extra, used to load the record in onCreate and again in update().
     */
    String row_id;
    /**
     * Serial as it was loaded; update() compares the typed serial with it, ignoring case, to
     * decide whether the uniqueness check must run.
     */
    String checkSerial;
    /**
     * Set to "vehicle" when the category dialog opens.
     */
    public String select;
    /**
     * Tells the shared date callback which field to fill: "purchase", "last", or any other value
     * for the warranty field.
     */
    String dateSelcetion = "purchase";

    EditText et_AssetsValue;
    EditText et_PurchaseDate;
    EditText et_WarrantyDate;
    EditText et_last1;
    EditText et_last2;
    Spinner sp_Priority;
    Spinner sp_meterReading;

    /**
     * Holds "file:" plus the absolute path from createImageFile, so the result for request 11 can
     * parse it back into a Uri.
     */
    String mCurrentPhotoPath;
    /**
     * Directory text from MakeDirectory for "Vehicle Pictures"; pickCamera and createImageFile
     * both build picture files from it.
     */
    String dir;

    private TextInputLayout il_VehicleCat;
    private TextInputLayout il_VehicleModel;
    private TextInputLayout il_VehicleSerial;
    /**
     * Shows the error for the meter reading field, see validateReading.
     */
    private TextInputLayout il_VehicleType;
    private TextInputLayout il_VehicleName;

    /**
     * Tapping this header shows or hides optional_layout with the animated expand and collapse
     * helpers.
     */
    RelativeLayout optional_collapse;
    LinearLayout optional_layout;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a pending camera result still finds its file after
        // recreation.
        if (savedInstanceState != null) outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        setContentView(R.layout.vehicle_add_update);
        shared = new SharedValue(AddUpdateVehicle.this);
        // Falls back to the Vehicle string when the setting is absent, and a trailing space is
        // appended.
        vehicle_name = shared.getValue("vehicle_name", getString(R.string.Vehicle)) + " ";
        userEmail = shared.getValue("userEmail", null);

        TextView cancel = findViewById(R.id.cancel);
        TextView title = findViewById(R.id.title);
        TextView insert_btn = findViewById(R.id.insert_btn);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Resolves the picture directory once, so both camera paths write into the same place.
        MakeDirectory mkdir = new MakeDirectory();
        File mediaStorageDir = mkdir.getDirectory(this, "Vehicle Pictures");
        dir = mediaStorageDir.toString();

        et_VehicleCat = findViewById(R.id.et_VehicleCat);
        et_VehicleName = findViewById(R.id.et_VehicleName);
        et_VehicleSerial = findViewById(R.id.et_VehicleSerial);
        et_VehicleMeter = findViewById(R.id.et_VehicleMeter);
        et_VehicleModel = findViewById(R.id.et_VehicleModel);
        et_VehicleVin = findViewById(R.id.et_VehicleVin);
        et_VehicleOperator = findViewById(R.id.et_VehicleOperator);
        et_AssetsValue = findViewById(R.id.et_AssetsValue);
        et_PurchaseDate = findViewById(R.id.et_PurchaseDate);
        et_WarrantyDate = findViewById(R.id.et_WarrantyDate);
        et_last1 = findViewById(R.id.et_last1);
        et_last2 = findViewById(R.id.et_last2);
        mode = findViewById(R.id.sp_mode);
        sp_Priority = findViewById(R.id.sp_Priority);

        pickVehicle = findViewById(R.id.btn_vehicle);
        btnBarcode = findViewById(R.id.btn_barcode);
        btnVinBarcode = findViewById(R.id.btn_vinbarcode);
        iv_piccameras = findViewById(R.id.iv_piccameras);
        iv_picgallerys = findViewById(R.id.iv_picgallerys);
        im1 = findViewById(R.id.iv_add1s);
        il_VehicleName = findViewById(R.id.il_VehicleName);
        sp_meterReading = findViewById(R.id.sp_meterReading);
        il_VehicleCat = findViewById(R.id.il_VehicleCat);
        il_VehicleName = findViewById(R.id.il_VehicleName);
        il_VehicleType = findViewById(R.id.il_VehicleType);
        il_VehicleSerial = findViewById(R.id.il_VehicleSerial);
        il_VehicleModel = findViewById(R.id.il_VehicleModel);

        optional_collapse = findViewById(R.id.optional_collapse);
        optional_layout = findViewById(R.id.optional_layout);
        optional_collapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility picks the direction: a visible section collapses, a
                // hidden or gone one expands.
                if (optional_layout.getVisibility() == View.VISIBLE) {
                    collapse(optional_layout);
                } else {
                    expand(optional_layout);
                }
            }
        });


        Intent intent = getIntent();
        row_id = intent.getStringExtra("id");
        // This extra must be present; any value other than "update" means add mode.
        final String update = intent.getStringExtra("update");

        String[] priority = getResources().getStringArray(R.array.priority);

        if (update.equals("update")) {

            title.setText(getString(R.string.update) + " " + getString(R.string.vehicle));

            VehicleDB inv = new VehicleDB(this);
            mList = inv.getVehicle(row_id);
            // An empty result leaves the form blank while the title still reads as an update.
            if (mList.size() != 0) {

                String[] ifMode = getResources().getStringArray(R.array.mode);
                String[] meter = getResources().getStringArray(R.array.meter);

                // A stored unit not found in the meter array gives indexOf -1; any exception here
                // is swallowed so the rest of the form still loads.
                try {
                    sp_meterReading.setSelection(Arrays.asList(meter).indexOf(mList.get(0).getOdometer_unit()));
                    et_VehicleMeter.setText(mList.get(0).getOdometer());
                } catch (Exception e) {

                }


                // The serial cannot be edited in this mode, and checkSerial keeps the loaded value
                // for the comparison in update().
                et_VehicleSerial.setEnabled(false);
                checkSerial = mList.get(0).getVehicleSerial();
                et_VehicleCat.setText(mList.get(0).getVehicle_categoty());
                et_VehicleName.setText(mList.get(0).getVehicleName());
                et_VehicleSerial.setText(mList.get(0).getVehicleSerial());
                et_VehicleModel.setText(mList.get(0).getVehicleModal());
                et_VehicleVin.setText(mList.get(0).getVehicle_vin());
                et_VehicleOperator.setText(mList.get(0).getVehicleOertaor());
                et_AssetsValue.setText(mList.get(0).getAsset_value());
                et_PurchaseDate.setText(mList.get(0).getPurchase_date());
                et_WarrantyDate.setText(mList.get(0).getWarrantyExpDate());
                et_last1.setText(mList.get(0).getLast_service_reading());
                et_last2.setText(mList.get(0).getLast_service_date());


                // Spinner positions are found by looking up the stored text in the same resource
                // arrays by index.
                sp_Priority.setSelection(Arrays.asList(priority).indexOf(mList.get(0).getMaintenancePriority()));
                mode.setSelection(Arrays.asList(ifMode).indexOf(mList.get(0).getMode()));


                im1path = mList.get(0).getImgurl();

                // A picture is decoded only when the stored path holds more than whitespace, and
                // the trimmed path is kept.
                if (im1path != null) {
                    if (!im1path.trim().isEmpty()) {
                        im1path = im1path.trim();
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // downsample the image when decoding
                        options.inSampleSize = 4;
                        // inSampleSize 4 divides width and height by four, so a 4000 by 3000 photo
                        // decodes to 1000 by 750, one sixteenth of the pixels; ALPHA_8 is a
                        // requested config preference.
                        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                        Bitmap bitmap = BitmapFactory.decodeFile(im1path.trim(),
                                options);
                        im1.setImageBitmap(bitmap);
                    }
                }
            }


        }


        iv_picgallerys.setOnClickListener(this);
        iv_piccameras.setOnClickListener(this);
        pickVehicle.setOnClickListener(this);
        btnBarcode.setOnClickListener(this);
        btnVinBarcode.setOnClickListener(this);
        // The update flag is captured as final so this listener routes to update() or save() by
        // the mode chosen at creation.
        insert_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (update.equals("update")) {
                    update();
                } else {
                    save();
                }
            }
        });

        et_PurchaseDate.setOnClickListener(this);
        et_WarrantyDate.setOnClickListener(this);
        et_last2.setOnClickListener(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    public void onClick(View v) {
        // Views are told apart by id; each date case sets dateSelcetion before setDate because the
        // picker's callback reads it later, when the user confirms.
        switch (v.getId()) {
            case R.id.btn_vehicle:
                vehicleListDialog();

                break;

            // This button only explains what the serial field may hold; it does not start a scan.
            case R.id.btn_barcode:

                infoAlert();
                break;
            case R.id.btn_vinbarcode:

                // When the camera permission is missing, both branches request it with code 119
                // and no scan starts; the VIN scanner opens only on a tap made while the
                // permission is already granted.
                if (ContextCompat.checkSelfPermission(AddUpdateVehicle.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale
                            (AddUpdateVehicle.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(AddUpdateVehicle.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    } else {
                        ActivityCompat.requestPermissions(AddUpdateVehicle.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    }
                } else {
                    scanVinNo();
                }

                break;

            case R.id.iv_picgallerys:
                // The gallery result comes back under request code 555 and is resolved to a file
                // path in onActivityResult.
                Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(in, 555);


                break;

            case R.id.iv_piccameras:
                pickCamera();
                break;


            case R.id.et_PurchaseDate:
                dateSelcetion = "purchase";
                setDate();
                break;

            case R.id.et_WarrantyDate:
                dateSelcetion = "warranty";
                setDate();
                break;

            case R.id.et_last2:
                dateSelcetion = "last";
                setDate();
                break;


        }

    }

    /**
     * Reads every field, then checks serial, category, name, reading and model in that order; the
     * first failure sets its error, focuses that field and returns without saving. Otherwise it
     * builds a new record, inserts it through VehicleDB and closes the screen.
     */
    protected void save() {

        String cat = et_VehicleCat.getText().toString();
        String name = et_VehicleName.getText().toString();
        String serial = et_VehicleSerial.getText().toString();
        String modal = et_VehicleModel.getText().toString();
        String vinNo = et_VehicleVin.getText().toString();
        String driver = et_VehicleOperator.getText().toString();
        String odometer = et_VehicleMeter.getText().toString();
        String odometer_unit = sp_meterReading.getSelectedItem().toString();
        String rs = et_AssetsValue.getText().toString();
        String aqdate = et_PurchaseDate.getText().toString();
        String wed = et_WarrantyDate.getText().toString();
        String ls1 = et_last1.getText().toString();
        String ls2 = et_last2.getText().toString();
        // Concatenating with "" turns a spinner with no selection into the text "null" instead of
        // a null value.
        String p = "" + sp_Priority.getSelectedItem();


        String mod = "" + mode.getSelectedItem();


        // validateSerial also queries the database, so an empty or already used serial blocks the
        // save here before the other fields are checked.
        if (!validateSerial(serial)) {
            return;
        }

        if (!validateCat(cat)) {
            return;
        }

        if (!validateName(name)) {
            return;
        }

        if (!validateReading(odometer)) {
            return;
        }


        if (!validateModel(modal)) {
            return;
        }


        // Each value gets + "" so no setter receives null; a null becomes the text "null".
        HVI_VehiclesInv hvi_vehiclesinv = new HVI_VehiclesInv();
        hvi_vehiclesinv.setUser_email(userEmail + "");
        hvi_vehiclesinv.setVehicle_categoty(cat + "");
        hvi_vehiclesinv.setVehicleName(name + "");
        hvi_vehiclesinv.setOdometer(odometer + "");
        hvi_vehiclesinv.setOdometer_unit(odometer_unit + "");
        hvi_vehiclesinv.setVehicleSerial(serial + "");
        hvi_vehiclesinv.setVehicleModal(modal + "");
        hvi_vehiclesinv.setVehicle_vin(vinNo + "");
        hvi_vehiclesinv.setVehicleOertaor(driver + "");
        hvi_vehiclesinv.setImgurl(im1path + "");
        hvi_vehiclesinv.setMode(mod + "");
        // New records start with status "1", while update() carries over the stored status.
        hvi_vehiclesinv.setStatus("1");
        hvi_vehiclesinv.setAsset_value(rs + "");
        hvi_vehiclesinv.setPurchase_date(aqdate + "");
        hvi_vehiclesinv.setWarrantyExpDate(wed + "");
        hvi_vehiclesinv.setMaintenancePriority(p + "");
        hvi_vehiclesinv.setLast_service_reading(ls1 + "");
        hvi_vehiclesinv.setLast_service_date(ls2 + "");
        hvi_vehiclesinv.setCreatedDate(shared.getDateTime() + "");
        hvi_vehiclesinv.setModifiedDate(shared.getDateTime() + "");
        hvi_vehiclesinv.setCreatedBy(shared.getUserID() + "");
        hvi_vehiclesinv.setModifiedBy(shared.getUserID() + "");

        VehicleDB db = new VehicleDB(this);
        db.insert(hvi_vehiclesinv);

        finish();

    }

    /**
     * Same reading and field checks as save(), except that the serial is first checked only for
     * being blank. The database uniqueness check runs later, and only when the serial differs from
     * the loaded one.
     */
    protected void update() {
        String cat = et_VehicleCat.getText().toString();
        String name = et_VehicleName.getText().toString();
        String odometer = et_VehicleMeter.getText().toString();
        String odometer_unit = sp_meterReading.getSelectedItem().toString();
        String serial = et_VehicleSerial.getText().toString();
        String modal = et_VehicleModel.getText().toString();
        String vinNo = et_VehicleVin.getText().toString();
        String driver = et_VehicleOperator.getText().toString();
        String mod = "" + mode.getSelectedItem();
        String ls1 = et_last1.getText().toString();
        String ls2 = et_last2.getText().toString();
        String rs = et_AssetsValue.getText().toString();
        String aqdate = et_PurchaseDate.getText().toString();
        String wed = et_WarrantyDate.getText().toString();
        String p = "" + sp_Priority.getSelectedItem();

        if (!validateSerialUpadte(serial)) {
            return;
        }

        if (!validateCat(cat)) {
            return;
        }

        if (!validateName(name)) {
            return;
        }

        if (!validateReading(odometer)) {
            return;
        }

        if (!validateModel(modal)) {
            return;
        }


        // For example, loaded "ab12" and typed "AB12" count as equal and skip the lookup, while
        // "AB13" runs validateSerial and fails if any row already uses it.
        if (!checkSerial.equalsIgnoreCase(serial)) {
            if (!validateSerial(serial)) {
                return;
            }
        }


        VehicleDB db = new VehicleDB(this);
        // Starts from the stored object and overwrites its fields; id, status, creation date and
        // creator come from mList, so those stay as loaded.
        HVI_VehiclesInv hvi_vehiclesinv = db.getVehicleData(row_id);
        hvi_vehiclesinv.setmId(mList.get(0).getmId() + "");
        hvi_vehiclesinv.setUser_email(userEmail + "");
        hvi_vehiclesinv.setVehicle_categoty(cat + "");
        hvi_vehiclesinv.setVehicleName(name + "");
        hvi_vehiclesinv.setOdometer(odometer + "");
        hvi_vehiclesinv.setOdometer_unit(odometer_unit + "");
        hvi_vehiclesinv.setVehicleSerial(serial + "");
        hvi_vehiclesinv.setVehicleModal(modal + "");
        hvi_vehiclesinv.setVehicle_vin(vinNo + "");
        hvi_vehiclesinv.setVehicleOertaor(driver + "");
        hvi_vehiclesinv.setImgurl(im1path + "");
        hvi_vehiclesinv.setMode(mod + "");
        hvi_vehiclesinv.setStatus(mList.get(0).getStatus() + "");
        hvi_vehiclesinv.setAsset_value(rs + "");
        hvi_vehiclesinv.setPurchase_date(aqdate + "");
        hvi_vehiclesinv.setWarrantyExpDate(wed + "");
        hvi_vehiclesinv.setMaintenancePriority(p + "");
        hvi_vehiclesinv.setLast_service_reading(ls1 + "");
        hvi_vehiclesinv.setLast_service_date(ls2 + "");
        hvi_vehiclesinv.setCreatedDate(mList.get(0).getCreatedDate() + "");
        hvi_vehiclesinv.setCreatedBy(mList.get(0).getCreatedBy() + "");
        hvi_vehiclesinv.setModifiedDate(shared.getDateTime() + "");
        hvi_vehiclesinv.setModifiedBy(shared.getUserID() + "");

        db.update(hvi_vehiclesinv, "2", "1");

        finish();

    }

    /**
     * Shows a dialog of expandable lists whose top-level headers come from the top_level array.
     * The dialog is kept in the static vehicleDialog so that setExpandableValue can close it once
     * a category is chosen.
     */
    public void vehicleListDialog() {
        select = "vehicle";
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        View dialog_layout = getLayoutInflater().inflate(R.layout.expandable_listview, null);
        builder.setView(dialog_layout);

        ArrayList<String> listDataHeader = new ArrayList<String>();

        String[] raw_array = getResources().getStringArray(R.array.top_level);
        Collections.addAll(listDataHeader, raw_array);

        ExpandableListView epxListView = dialog_layout.findViewById(R.id.expandableListView_Parent);
        // If the inflated layout lacks the list view, the dialog still opens, just without the
        // list.
        if (epxListView != null) {
            epxListView.setAdapter(new ParentLevelAdapter(this, listDataHeader));
        }
        vehicleDialog = builder.create();
        vehicleDialog.show();
    }

    /**
     * Static so setExpandableValue can dismiss it; it points at the most recently opened category
     * dialog.
     */
    static AlertDialog vehicleDialog;

    @Override
    protected void onDestroy() {
        // Clears the statics only if they still point at this instance's view. A newer instance
        // may already have replaced them, and clearing would cut off that screen.
        if (et_VehicleCat != null && et_VehicleCat == findViewById(R.id.et_VehicleCat)) {
            et_VehicleCat = null;
            et_VehicleName = null;
            vehicleDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Dismisses the category dialog, writes the chosen category and moves focus to the name field.
     * It needs a shown dialog and a live screen; after onDestroy has cleared the statics, the
     * calls here throw NullPointerException.
     */
    public static void setExpandableValue(String V) {
        vehicleDialog.dismiss();
        et_VehicleCat.setText(V);
        et_VehicleName.requestFocus();
    }

    /**
     * Target of the file-based camera capture, set in pickCamera, saved and restored across
     * recreation and read on result 123.
     */
    Uri outputFileUri;

    /**
     * Uses the same permission flow as the VIN scanner. Once granted, it creates an empty file and
     * asks the camera app to write into it under request code 123.
     */
    public void pickCamera() {

        if (ContextCompat.checkSelfPermission(AddUpdateVehicle.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (AddUpdateVehicle.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(AddUpdateVehicle.this,
                        new String[]{Manifest.permission.CAMERA},
                        119);
            } else {
                ActivityCompat.requestPermissions(AddUpdateVehicle.this,
                        new String[]{Manifest.permission.CAMERA},
                        119);
            }
        } else {
            Calendar cal = Calendar.getInstance();
            // The name is dir's text followed directly by the millisecond clock and ".jpg", so
            // each capture gets its own name.
            String fileName = dir + cal.getTimeInMillis() + ".jpg";
            File photo = new File(fileName);
            try {
                // A failed create is ignored and the Uri is still built from the path.
                photo.createNewFile();
            } catch (IOException e) {
            }
            outputFileUri = Uri.fromFile(photo);

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    outputFileUri);
            startActivityForResult(captureIntent, 123);
        }
    }


    /**
     * The scanner's result under 9001 goes to the serial field.
     */
    public void scanBar() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }


    /**
     * The scanner's result under 9002 goes to the VIN field.
     */
    public void scanVinNo() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9002);
    }


    /**
     * Builds and shows a two-button dialog and returns it. The positive button opens a store
     * search link with ACTION_VIEW and ignores ActivityNotFoundException when no app can handle
     * it; the negative button only lets the dialog close.
     */
    private static AlertDialog showDialog(final Activity act,
                                          CharSequence title, CharSequence message, CharSequence buttonYes,
                                          CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new MaterialAlertDialogBuilder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri uri = Uri.parse("market://search?q=pname:"
                                + "com.google.zxing.client.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            act.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                });
        downloadDialog.setNegativeButton(buttonNo,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        return downloadDialog.show();
    }

    /**
     * Tells the user what may serve as the vehicle's unique serial, with a single OK button that
     * closes the dialog.
     */
    private void infoAlert() {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(
                this);
        builder.setMessage(R.string.eg_plate_number_serial_number_any_company_unique_number_etc);
        builder.setTitle(R.string.information);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Shared validator pattern: text that is blank after trimming, such as "  ", sets the Required
     * error, focuses the field and returns false. Otherwise setErrorEnabled(false) clears an
     * earlier error and it returns true.
     */
    private boolean validateCat(String cat) {
        if (cat.trim().isEmpty()) {
            il_VehicleCat.setError(getString(R.string.required));
            et_VehicleCat.requestFocus();
            return false;
        } else {
            il_VehicleCat.setErrorEnabled(false);
        }
        return true;
    }


    private boolean validateName(String name) {
        if (name.trim().isEmpty()) {
            il_VehicleName.setError(getString(R.string.required));
            et_VehicleName.requestFocus();
            return false;
        } else {
            il_VehicleName.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * The reading's error is shown on il_VehicleType, which wraps the meter field.
     */
    private boolean validateReading(String name) {
        if (name.trim().isEmpty()) {
            il_VehicleType.setError(getString(R.string.required));
            et_VehicleMeter.requestFocus();
            return false;
        } else {
            il_VehicleType.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Looks up the serial before the blank check. A blank value fails as Required; otherwise any
     * existing row with this serial fails with VehicleExist.
     */
    private boolean validateSerial(String name) {

        VehicleDB db = new VehicleDB(this);
        List<HVI_VehiclesInv> vehcleInvList = db.getVehicleFromSerial(name);

        if (name.trim().isEmpty()) {
            il_VehicleSerial.setError(getString(R.string.required));
            et_VehicleSerial.requestFocus();
            return false;

        } else if (vehcleInvList.size() > 0) {
            il_VehicleSerial.setError(getString(R.string.VehicleExist));
            et_VehicleSerial.requestFocus();
            return false;

        } else {
            il_VehicleSerial.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Blank check only; used by update(), where the uniqueness lookup runs later and only for a
     * changed serial.
     */
    private boolean validateSerialUpadte(String name) {

        if (name.trim().isEmpty()) {
            il_VehicleSerial.setError(getString(R.string.required));
            et_VehicleSerial.requestFocus();
            return false;

        } else {
            il_VehicleSerial.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateSerialUpdate(String name) {
        if (name.trim().isEmpty()) {
            il_VehicleSerial.setError(getString(R.string.required));
            et_VehicleSerial.requestFocus();
            return false;
        } else {
            il_VehicleSerial.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank rule for the model, with the error on its own layout.
     */
    private boolean validateModel(String name) {
        if (name.trim().isEmpty()) {
            il_VehicleModel.setError(getString(R.string.required));
            et_VehicleModel.requestFocus();
            return false;
        } else {
            il_VehicleModel.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * The prefix is JPEG_ plus a yyyyMMdd_HHmmss timestamp, and createTempFile adds its own unique
     * part before ".jpg", so two calls in the same second still get different files. The "file:"
     * form is kept so that Uri.parse and getPath recover the plain path later.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Runs only when some app can handle the capture intent, and it returns quietly if the file
     * cannot be created. The Uri given to the camera comes from a second createImageFile call, so
     * mCurrentPhotoPath names that second file, the one the camera writes.
     */
    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                return;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // is configured for the directory that holds the file.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.sylanex.hvi.provider",
                        createImageFile());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, 11);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        if (requestCode == 9001) {
            // Success needs both the success status code and a returned intent; the code is read
            // from its "barcode" extra.
            if (resultCode == CommonStatusCodes.SUCCESS && returnIntent != null) {
                String barCode = returnIntent.getStringExtra("barcode");
                et_VehicleSerial.setText(barCode);
            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }


        if (requestCode == 9002) {
            if (resultCode == CommonStatusCodes.SUCCESS && returnIntent != null) {
                String barCode = returnIntent.getStringExtra("barcode");
                et_VehicleVin.setText(barCode);
            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }


        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // im1path is cleared first, so if parsing or decoding throws, the caught exception
            // leaves it null.
            im1path = null;
            try {
                Uri uri = Uri.parse(mCurrentPhotoPath);
                im1path = uri.getPath() + "";
                BitmapFactory.Options options = new BitmapFactory.Options();

                // downsample the image when decoding
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(),
                        options);
                im1.setImageBitmap(bitmap);

                // The scan lets the media store index the new photo; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this,
                        new String[]{uri.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {

            }
        }

        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            im1path = null;
            // outputFileUri was set in pickCamera or restored in onCreate; getPath turns the file
            // Uri back into the path that is decoded and stored.
            im1path = outputFileUri.getPath() + "";
            BitmapFactory.Options options = new BitmapFactory.Options();

            // downsample the image when decoding
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            Bitmap bitmap = BitmapFactory.decodeFile(im1path, options);
            im1.setImageBitmap(bitmap);

            MediaScannerConnection.scanFile(this,
                    new String[]{im1path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }


        // Resolves the picked content Uri to a file path through the DATA column and closes the
        // cursor after reading.
        if (requestCode == 555 && resultCode == RESULT_OK && returnIntent != null) {
            Uri selectedImage = returnIntent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
            // With no cursor, no row or no DATA column the path stays null, and the earlier
            // picture and im1path are kept.
            if (picturePath == null) return;

            im1path = picturePath;
            BitmapFactory.Options options = new BitmapFactory.Options();

            // downsample the image when decoding
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            im1.setImageBitmap(bitmap);

            if (requestCode == 0 && resultCode == RESULT_OK) {
                String contents = returnIntent.getStringExtra("SCAN_RESULT");
                String format = returnIntent.getStringExtra("SCAN_RESULT_FORMAT");
                et_VehicleSerial.setText(contents);
            }
        }
    }



    // Animated show/hide of a view

    public static void expand(final View v) {
        // Measures the view to find its full height, sets the height to 1 and makes the view
        // visible, then grows it in proportion to the animation fraction. For a 400 px target, the
        // height is 100 at 0.25 and 200 at 0.5. At fraction 1 it switches to WRAP_CONTENT, so the
        // section can later resize with its content.
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion duration
        a.setDuration(600);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Shrinks from the current measured height: for 400 px, fraction 0.75 gives 400 - 300 =
        // 100. At fraction 1 the view becomes GONE, and its height parameter keeps the last
        // frame's value, which expand resets to 1 before it grows.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse duration
        a.setDuration(600);
        v.startAnimation(a);
    }



    // set date for purchase, warranty and last service
    private void setDate() {
        // Opens the picker on today's date and writes the chosen day as dd-Mon-yyyy; day 5 in
        // month index 2 gives "05-Mar-" followed by the year.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String mon = theMonth(month);
                int day = view.getDayOfMonth();
                String d = day + "";

                // Days below 10 get a leading zero so every day takes two digits.
                if (day < 10) {
                    d = "0" + day + "";
                }
                // dateSelcetion is read when the user confirms, so the field tapped last receives
                // the date.
                if (dateSelcetion.equals("purchase")) {
                    et_PurchaseDate.setText(d + "-" + mon + "-" + view.getYear());
                } else if (dateSelcetion.equals("last")) {
                    et_last2.setText(d + "-" + mon + "-" + view.getYear());
                } else {
                    et_WarrantyDate.setText(d + "-" + mon + "-" + view.getYear());
                }

            }
        }, yy, mm, dd);

        datePickerDialog.show();
    }

    /**
     * Month indexes are zero-based as in Calendar and DatePicker: 0 gives Jan and 11 gives Dec,
     * and anything outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }
}
