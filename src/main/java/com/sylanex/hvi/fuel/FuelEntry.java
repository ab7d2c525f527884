/*
 * Records one fuel fill for a vehicle from a form, then saves it locally and, for tank fills, also
 * reports it to a server. onCreate wires the form and starts getFuelBunker, which loads the tank
 * list into BunkerJSON; the three filling-source checkboxes refilter that cache through
 * setBunkerAdapter. Receipt photos go from the camera or gallery into imgPath1/imgPath2 and are
 * sent by photoUpload, which sets blobPath1/blobPath2. The save button validates the inputs and
 * calls confirmationDialog, which builds an HVI_Fuel_Log. Out-station fills are written to FuelDB
 * at once; tank fills first go through save, which waits for the server to accept the quantity.
 */
package com.sylanex.hvi.fuel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.util.retrofit_class.DotNetApiClient;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one fuel entry. Form widgets are read directly at save time, while state such as the
 * tank list, image paths and upload URLs lives in the fields below and is shared across the
 * asynchronous callbacks.
 */
public class FuelEntry extends BaseActivity {

    TextInputLayout til1, til2, til3, til4, til5, til7, til9;
    EditText et1, et2, et3, et4, et5, et7, et8;
    CheckBox checkBox1, checkBox2, checkBox3;
    TextView cost_lvl, current_meter;
    Spinner sp_fuel_type, sp_fuel_unit, sp_fuel_bunker, sp_meter_unit;
    /**
     * Tanks shown in sp_fuel_bunker, in spinner order, so a spinner position indexes straight into
     * this list; it is rebuilt on every setBunkerAdapter call.
     */
    List<HVI_Fuel_Bunker> oList;
    LinearLayout bunker_layout;
    TextView bunker_lvl;
    ProgressBar bunker_progress;
    ImageButton select;
    ImageView pickimage1, pickimage2;
    Button upload1, upload2;
    ProgressDialog progress_dialog;
    /**
     * Directory for captured receipt photos, resolved once in onCreate and used by
     * createImageFile.
     */
    String dir;
    /**
     * Set only when a vehicle is picked in onActivityResult; updateCurrentReading looks up the
     * vehicle record by this id.
     */
    String userEmail, vehicleId;


    /**
     * The camera app can cause this activity to be destroyed, so the pending photo path is kept
     * here and read back in onCreate before the capture result arrives.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restored before any result handling, so a 101/102 camera result after recreation still
        // finds the file path.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.fuel_entry);

        // Built first because upload and save callbacks show and dismiss this dialog.
        progressStuff();

        // May be null if no email was stored; photoUpload calls replaceAll on it.
        userEmail = new SharedValue(FuelEntry.this).getValue("userEmail", null);

        //action bar
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView title = (TextView) findViewById(R.id.title);
        TextView insert_btn = (TextView) findViewById(R.id.insert_btn);

        //cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FuelEntry.this.finish();
            }
        });

        current_meter = (TextView) findViewById(R.id.current_meter);

        //fuel info
        til1 = (TextInputLayout) findViewById(R.id.til1);
        til2 = (TextInputLayout) findViewById(R.id.til2);
        til3 = (TextInputLayout) findViewById(R.id.til3);
        til4 = (TextInputLayout) findViewById(R.id.til4);
        til5 = (TextInputLayout) findViewById(R.id.til5);
        til7 = (TextInputLayout) findViewById(R.id.til7);

        bunker_progress = (ProgressBar) findViewById(R.id.bunker_progress);

        bunker_layout = (LinearLayout) findViewById(R.id.bunker_layout);
        bunker_lvl = (TextView) findViewById(R.id.bunker_lvl);
        cost_lvl = (TextView) findViewById(R.id.cost_lvl);

        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);
        et5 = (EditText) findViewById(R.id.et5);
        et7 = (EditText) findViewById(R.id.et7);
        et8 = (EditText) findViewById(R.id.et8);

        sp_meter_unit = (Spinner) findViewById(R.id.sp_meter_unit);
        sp_fuel_type = (Spinner) findViewById(R.id.sp_fuel_type);
        sp_fuel_unit = (Spinner) findViewById(R.id.sp_fuel_unit);
        sp_fuel_bunker = (Spinner) findViewById(R.id.sp_fuel_bunker);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);

        // The three checkboxes act as one radio group: each click checks its own box and clears
        // the other two. This one selects tank-fill mode, where cost comes from the tank's unit
        // cost.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);

                bunker_layout.setVisibility(View.VISIBLE);
                bunker_progress.setVisibility(View.VISIBLE);

                bunker_lvl.setText(R.string.select_bunker);

                cost_lvl.setText(R.string.auto_calculated);
                et5.setEnabled(false);
                sp_fuel_unit.setEnabled(false);

                // Refilters the cached tank JSON to source "1". If the fetch has not returned yet,
                // BunkerJSON is null, oList becomes empty and the spinner adapter is left
                // unchanged.
                setBunkerAdapter(BunkerJSON, 1);

                // Quantity and cost are cleared so the cost shown never belongs to the previous
                // tank or mode.
                et4.setText("");
                et5.setText("");
            }
        });
        // Fuel-truck mode: same behaviour as tank mode, but the list is filtered to source "2".
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox2.setChecked(true);
                checkBox1.setChecked(false);
                checkBox3.setChecked(false);

                bunker_layout.setVisibility(View.VISIBLE);
                bunker_progress.setVisibility(View.VISIBLE);

                bunker_lvl.setText(R.string.select_fuel_truck);

                cost_lvl.setText(R.string.auto_calculated);
                et5.setEnabled(false);
                sp_fuel_unit.setEnabled(false);

                setBunkerAdapter(BunkerJSON, 2);

                et4.setText("");
                et5.setText("");
            }
        });
        // Out-station mode: no tank is involved, so the tank row is hidden and the user types the
        // total cost and picks the unit.
        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                bunker_layout.setVisibility(View.GONE);

                bunker_progress.setVisibility(View.GONE);

                cost_lvl.setText(R.string.put_total_fuel_cost);
                et5.setEnabled(true);
                sp_fuel_unit.setEnabled(true);

                et4.setText("");
                et5.setText("");
            }
        });

        //file dir name
        MakeDirectory dir_manager = new MakeDirectory();
        // The receipt subdirectory is created or resolved here; captured photos are written into
        // it.
        dir = dir_manager.getDirectory(this, getString(R.string.fuel_receipt)).toString();

        pickimage1 = (ImageView) findViewById(R.id.pickimage1);
        pickimage2 = (ImageView) findViewById(R.id.pickimage2);
        select = (ImageButton) findViewById(R.id.select);
        // Opens the vehicle list in selection mode under request code 25; onActivityResult expects
        // result code 301 from it.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FuelEntry.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 25);
            }
        });

        pickimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    selectImage(1);
            }
        });

        pickimage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    selectImage(2);
            }
        });

        upload1 = (Button) findViewById(R.id.upload1);
        upload2 = (Button) findViewById(R.id.upload2);
        // The button's original label and tint are saved so resetUpload can restore them after a
        // "done" state.
        uploadText = upload1.getText();
        uploadTint = upload1.getBackgroundTintList();
        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUpload(1);
            }
        });
        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUpload(2);
            }
        });

        //saving data
        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {

                // Checks run in a fixed order and stop at the first failure, so the user sees one
                // alert at a time. The network test comes first because both save paths need the
                // server.
                Boolean bunker = checkBox1.isChecked();
                Boolean fuelTruck = checkBox2.isChecked();
                Boolean outStation = checkBox3.isChecked();

                NetworkCheck n_check = new NetworkCheck(FuelEntry.this);
                Boolean n_status = n_check.isNetworkAvailable();

                if (n_status == false) {
                    networkAlert();
                } else {

                    String v_no = et1.getText().toString();
                    String v_name = et2.getText().toString();
                    String reading = et3.getText().toString();
                    String qty = et4.getText().toString();

                    // An empty vehicle number means no vehicle was picked, so a second alert asks
                    // for a selection on top of the field error.
                    if (!validation(v_no, et1, til1)) {
                        bunkerAlert(getString(R.string.select_vehicle));
                        return;
                    }
                    if (!validation(v_name, et2, til2)) {
                        return;
                    }
                    if (!validation(reading, et3, til3)) {
                        return;
                    }
                    // A lone "." passes the empty check but would make Float.parseFloat throw
                    // below, so it is rejected here.
                    if (reading.equals(".")) {
                        bunkerAlert(getString(R.string.meter_reading) + " " + getString(R.string.invalid));
                        return;
                    }
                    if (!(bunker || fuelTruck || outStation)) {
                        bunkerAlert(getString(R.string.check_filling_source));
                        return;
                    }
                    // current_meter holds the odometer of the picked vehicle. A lower reading is
                    // refused: with stored 1200 and typed 1150, b < a and the alert is shown.
                    if (!current_meter.getText().toString().isEmpty()) {
                        float a = Float.parseFloat(current_meter.getText().toString());
                        float b = Float.parseFloat(reading);

                        if (b < a) {
                            bunkerAlert(getString(R.string.meter_reading_less));
                            return;
                        }
                    }
                    if (!validation(qty, et4, til4)) {
                        return;
                    }
                    // The quantity must be at least 0.1; "0.05" is rejected, while "0.1" passes.
                    if (qty.equals(".") || (Float.parseFloat(qty) < 0.1)) {
                        bunkerAlert(getString(R.string.fuel_quantity_invalid));
                        return;
                    }
                    // getSelectedItem is null when the filtered tank list is empty, so no tank can
                    // be chosen.
                    if (bunker && sp_fuel_bunker.getSelectedItem() == null) {
                        bunkerAlert(getString(R.string.select_bunker));
                        return;
                    }
                    if (fuelTruck && sp_fuel_bunker.getSelectedItem() == null) {
                        bunkerAlert(getString(R.string.select_fuel_truck));
                        return;
                    }

                    // A picked photo whose upload has not succeeded still has an empty blob path,
                    // and saving is blocked until it is uploaded or replaced.
                    if (!imgPath1.isEmpty() && blobPath1.isEmpty()) {
                        bunkerAlert(getString(R.string.upload_receipt_image));
                        return;
                    }

                    if (!imgPath2.isEmpty() && blobPath2.isEmpty()) {
                        bunkerAlert(getString(R.string.upload_fuel_bowser_image));
                        return;
                    }

                    confirmationDialog();

                }

            }
        });

        // In tank and truck modes the unit follows the chosen tank, so the unit spinner starts
        // disabled; only out-station mode enables it.
        sp_fuel_unit.setEnabled(false);
        // Selecting a tank moves the unit spinner to that tank's unit. indexOf gives -1 when the
        // unit string is not in the fuel_unit array.
        sp_fuel_bunker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String[] fuelUnit = getResources().getStringArray(R.array.fuel_unit);

                List<String> fList = Arrays.asList(fuelUnit);
                sp_fuel_unit.setSelection(fList.indexOf(oList.get(position).getUnit()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps the cost field in step with the quantity in tank and truck modes, since the cost
        // field is disabled there.
        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (!(charSequence.toString().isEmpty()) && !(charSequence.toString().equals("."))) {

                    if (checkBox1.isChecked() || checkBox2.isChecked()) {

                        if (sp_fuel_bunker.getSelectedItemPosition() >= 0) {

                            String cost = oList.get(sp_fuel_bunker.getSelectedItemPosition()).getUnit_cost();
                            // Total cost = quantity × the tank's unit cost, formatted to two
                            // decimals with an English locale so the decimal separator is always a
                            // dot; for example 12.5 × 80 gives "1000.00".
                            float totalCost = Float.parseFloat(charSequence.toString()) * Float.parseFloat(cost);

                            et5.setText(String.format(Locale.ENGLISH, "%.2f", totalCost));

                        }
                    }

                } else {
                    // An empty or "." quantity clears the derived cost. In out-station mode the
                    // cost the user typed is left alone.
                    if (checkBox1.isChecked() || checkBox2.isChecked()) {
                        et5.setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Fetches tanks only after every listener is attached, so the first adapter load triggers
        // the unit sync above.
        getFuelBunker();
    }

    /**
     * Builds the log record from the form and shows a summary dialog. Tank-level checks run here,
     * not in the click handler, because they need the selected tank's current level and capacity.
     */
    private void confirmationDialog() {

        Calendar c1 = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String date_str = df1.format(c1.getTime());

        String v_no = et1.getText().toString();
        String v_name = et2.getText().toString();
        String reading = et3.getText().toString();
        String qty = et4.getText().toString();
        String cost = et5.getText().toString();
        String note = et7.getText().toString();
        String receiver = et8.getText().toString();

        String oldQty;
        String Id;
        String filling_source;

        Boolean bunker = checkBox1.isChecked();
        Boolean fuelTruck = checkBox2.isChecked();
        Boolean outStation = checkBox3.isChecked();

        String meter_unit = sp_meter_unit.getSelectedItem().toString();
        String fuel_type = sp_fuel_type.getSelectedItem().toString();
        String fuel_unit = sp_fuel_unit.getSelectedItem().toString();

        // Id is the tank label shown to the user, and oldQty is the tank level before this fill.
        if (bunker || fuelTruck) {

            Id = ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem()).getTank_id();
            oldQty = oList.get(sp_fuel_bunker.getSelectedItemPosition()).getFuel_level();

            float bunker_lvl = Float.parseFloat(oldQty);
            float newQ = Float.parseFloat(qty);

            // A fill larger than the tank holds is refused: with level 40 and quantity 50, the
            // alert is shown and no dialog opens.
            if (bunker_lvl < newQ) {
                bunkerAlert(getString(R.string.not_enough_fuel_in_bunker));
                return;
            }
            if (checkStopLimit()) {
                bunkerAlert(getString(R.string.fuel_bunker_is_low));
                return;
            }
        } else {
            Id = "";
            oldQty = "0";
        }

        // Source codes sent with the log: tank "1", fuel truck "3", out-station "2". These differ
        // from the "source" values used to filter tanks in setBunkerAdapter.
        if (bunker) filling_source = "1";
        else if (fuelTruck) filling_source = "3";
        else filling_source = "2";

        // An empty cost becomes "0" so the division below does not throw.
        if (cost.trim().equals("")) {
            cost = "0";
        }

        // Per-unit cost = total cost / quantity, for example 250 / 5 gives "50.0". The quantity is
        // at least 0.1 after validation, so the divisor is never zero.
        float tmp = Float.parseFloat(cost) / Float.parseFloat(qty);
        String ltr_cost = String.valueOf(tmp);

        HVI_Fuel_Log item = new HVI_Fuel_Log();
        item.setUser_email("" + userEmail);
        item.setVehicle_number("" + v_no);
        item.setVehicle_name("" + v_name);
        item.setMeter_reading("" + reading);
        item.setMeter_unit("" + meter_unit);
        item.setFuel_date("" + date_str);
        item.setFuel_type("" + fuel_type);
        // Out-station fills have no tank, so the previous level is recorded as "NA".
        if (bunker || fuelTruck) {
            item.setOld_fuel_qty("" + oldQty);
        } else {
            item.setOld_fuel_qty("NA");
        }
        item.setFuel_qty("" + qty);
        item.setFuel_unit("" + fuel_unit);
        item.setFuel_cost("" + cost);
        item.setLtr_cost("" + ltr_cost);
        item.setNote("" + note);
        item.setFilling_source("" + filling_source);
        item.setReceiver_name("" + receiver);
        item.setVendor_name("");
        item.setBunker_id("" + Id);

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(FuelEntry.this);
        alertDialog.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.fuel_confirmation, null);
        alertDialog.setView(view);

        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.tv4);

        if (bunker || fuelTruck) {
            tv1.setText(Id + " - " + ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem()).getLocation());
        } else {
            tv1.setText(getString(R.string.outstation));
        }
        tv2.setText(v_no + " - " + v_name);
        tv3.setText(qty + " " + fuel_unit);
        tv4.setText(cost);

        // Upload URLs, or empty strings when no photo was attached, become the record's two image
        // fields.
        item.setImage(blobPath1);
        item.setImage1(blobPath2);

        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Out-station fills are saved only locally, at once. Tank fills go through save,
                // which writes locally only after the server has accepted the quantity.
                if (outStation) {

                    updateCurrentReading();
                    FuelDB tripDB = new FuelDB(FuelEntry.this);
                    tripDB.insert(item);
                    finish();

                } else {
                    save(item);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // Closes the summary and leaves the form as it was, so the user can edit and press save
        // again.
        alertDialog.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Reports the issued quantity for the selected tank to the server, then, on HTTP 200, updates
     * the vehicle odometer, inserts the log and closes the screen.
     */
    private void save(HVI_Fuel_Log item) {

        String qty = et4.getText().toString();
        int pos = sp_fuel_bunker.getSelectedItemPosition();
        // The server is addressed by the tank's record id (getmId), not by the tank_id label shown
        // in the dialog.
        String Id = oList.get(pos).getmId();

        progress_dialog.show();
        DotNetApiClient.ApiInterfaceHVI api = DotNetApiClient.getClient().create(DotNetApiClient.ApiInterfaceHVI.class);
        Call<String> call = api.setUpdateFuelBunker(Id, userEmail, qty);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a 200 counts as accepted; any other code is reported as a network problem
                // and nothing is stored.
                if (response.code() == 200) {

                    // Local writes happen only after the server accepts, so a failed request
                    // leaves no local record.
                    updateCurrentReading();
                    FuelDB tripDB = new FuelDB(FuelEntry.this);
                    tripDB.insert(item);
                    progress_dialog.dismiss();

                    FuelEntry.this.finish();

                } else {
                    progress_dialog.dismiss();
                    networkAlert();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                networkAlert();
            }
        });
    }

    /**
     * An empty string means "not uploaded". A path is set just before the request and cleared
     * again if the upload fails.
     */
    String blobPath1="", blobPath2="";
    CharSequence uploadText;
    ColorStateList uploadTint;

    /**
     * Uploads the photo for slot 1 or 2. It compresses the image, sends it as multipart with the
     * container and file name, and on success marks that slot's button as done.
     */
    private void photoUpload(int src) {

        String localPath;
        if (src == 1) {
            if (imgPath1.isEmpty()) {
                bunkerAlert(getString(R.string.select_image));
                return;
            }
            localPath = imgPath1;
        } else {
            if (imgPath2.isEmpty()) {
                bunkerAlert(getString(R.string.select_image));
                return;
            }
            localPath = imgPath2;
        }

        progress_dialog.show();

        long dateLong = System.currentTimeMillis() / 1000;
        String Date = Long.toString(dateLong);
        String replaceAllScript = userEmail.replaceAll("[@.]", "");

        String fileName = replaceAllScript + "_" + Date;
        String containerName = userEmail.replaceAll("[@.]", "");

        Uri selectedImageUri = Uri.fromFile(new File(localPath));
        // The extension is taken from the local file path, so a ".jpg" capture keeps ".jpg" in the
        // public URL.
        String extention = MimeTypeMap.getFileExtensionFromUrl(selectedImageUri.toString());

        // The public URL is recorded before the request returns; the failure branches below reset
        // it to empty.
        if (src == 1) {
            blobPath1 = "https://files.fleet-service.example/upload/fuel/" + containerName + "/" + fileName + "." + extention;
        } else {
            blobPath2 = "https://files.fleet-service.example/upload/fuel/" + containerName + "/" + fileName + "." + extention;
        }

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File originalFile = new File(localPath);
        // If compression throws, originalFile still points at the uncompressed file, and that file
        // is sent instead.
        try {
            originalFile = new Compressor(FuelEntry.this).compressToFile(new File(localPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        RequestBody postBody = RequestBody.create(MediaType.parse("image"), originalFile);
        // The image travels in the multipart field named "pdf", next to two plain form parts
        // holding the container name and the file name.
        MultipartBody.Part multi = MultipartBody.Part.createFormData("pdf", originalFile.getName(), postBody);

        RequestBody body = RequestBody.create(MultipartBody.FORM, containerName);
        RequestBody body1 = RequestBody.create(MultipartBody.FORM, fileName);
        Call<String> call1 = apiService.fuelRecieptupload(multi, body, body1);
        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progress_dialog.dismiss();
                // A non-2xx response clears this slot's blob path, so the save-time check again
                // asks for an upload.
                if (!response.isSuccessful()) {
                    bunkerAlert(getString(R.string.upload_failed_try_again));
                    if (src == 1) {
                        blobPath1 = "";
                    } else {
                        blobPath2 = "";
                    }
                    return;
                }
                // A successful response marks the slot as done and disables its button.
                if(src==1){
                    upload1.setBackgroundTintList(ContextCompat.getColorStateList(FuelEntry.this, R.color.green_lite));
                    upload1.setText(R.string.done);
                    upload1.setClickable(false);
                }else {
                    upload2.setBackgroundTintList(ContextCompat.getColorStateList(FuelEntry.this, R.color.green_lite));
                    upload2.setText(R.string.done);
                    upload2.setClickable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                progress_dialog.dismiss();
                bunkerAlert(getString(R.string.upload_failed_try_again));
                if (src == 1) {
                    blobPath1 = "";
                } else {
                    blobPath2 = "";
                }

            }
        });
    }

    /**
     * Returns a slot to "not uploaded" after a new image is picked: the blob path is cleared and
     * the button's saved label, tint and clickability are restored.
     */
    private void resetUpload(int src) {
        Button button = src == 1 ? upload1 : upload2;
        if (src == 1) {
            blobPath1 = "";
        } else {
            blobPath2 = "";
        }
        button.setBackgroundTintList(uploadTint);
        button.setText(uploadText);
        button.setClickable(true);
    }

    /**
     * Returns true when the selected tank's fill percentage is at or below the configured issue
     * limit. Example: level 200 of capacity 1000 is 20%; with a limit of 25 it returns true and
     * issuing is blocked.
     */
    private boolean checkStopLimit() {

        HVI_Fuel_Bunker item = (HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem();
        float value = (Float.parseFloat(item.getFuel_level()) / Float.parseFloat(item.getCapacity())) * 100;

        SettingDB settingDB = new SettingDB(FuelEntry.this);
        List<HVI_Settings> selist = settingDB.getSettings();

        float limit = 0;

        // Without a stored setting the limit stays 0, so only a tank at 0% or below is blocked.
        if (selist.size() > 0 && selist.get(0).getFuel_issue_limit() != null) {
            limit = Float.parseFloat(selist.get(0).getFuel_issue_limit());

        }

        return value <= limit;

    }

    /**
     * Loads the tanks for the stored location from the server into BunkerJSON and fills the
     * spinner in tank mode. Without a network it only alerts, and the checkboxes keep the list
     * empty.
     */
    private void getFuelBunker() {

        SharedValue sharedValue = new SharedValue(FuelEntry.this);
        // Falls back to a default location id when none is stored.
        String locID = sharedValue.getValue("location_id", "Default-001");

        NetworkCheck n_check = new NetworkCheck(this);
        Boolean n_status = n_check.isNetworkAvailable();
        if (n_status == false) {
            networkAlert();
            return;
        }

        String admin = sharedValue.getValue("admin", "");

        String url;

        // Admin users and other users are sent to different tank-list endpoints; the request
        // parameters are the same for both.
        if (admin.equalsIgnoreCase("admin")) {
            url = "https://api.fleet-service.example/HVImv02.asmx/get_fuel_bunker_2";
        } else {
            url = "https://api.fleet-service.example/HVImv02.asmx/get_fuel_bunker_3";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A body that does not parse leaves BunkerJSON at its previous value, null
                        // on the first load, so the branch below hides the spinner.
                        try {
                            BunkerJSON = new JSONArray(response);
                        } catch (JSONException e) {
                        }

                        // The first load always shows tank-mode (source "1") entries, matching the
                        // default mode the form starts in.
                        if (BunkerJSON != null && BunkerJSON.length() > 0) {
                            setBunkerAdapter(BunkerJSON, 1);
                        } else {
                            bunker_progress.setVisibility(View.GONE);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bunker_progress.setVisibility(View.GONE);
            }
        }) {
            // Volley sends these as form-encoded POST parameters.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params_0 = new HashMap<String, String>();
                params_0.put("master_email", userEmail);
                params_0.put("location_id", locID);
                return params_0;
            }

        };
        // Sets a 10-second timeout per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = VolleyService.queue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Last tank list from the server, kept so switching between tank and truck mode can refilter
     * it without another request.
     */
    JSONArray BunkerJSON = null;

    /**
     * Rebuilds oList from the JSON, keeping only entries with a non-empty fuel_level whose
     * "source" matches the mode (1 tank, 2 truck), and binds it to the spinner. The spinner shows
     * each item through its toString, as ArrayAdapter does.
     */
    private void setBunkerAdapter(JSONArray a, int select) {
        oList = new ArrayList<>();

        if (a != null && a.length() > 0) {

            for (int i = 0, l = a.length(); i < l; i++) {

                try {
                    JSONObject json = a.getJSONObject(i);
                    HVI_Fuel_Bunker item = new HVI_Fuel_Bunker();
                    item.setmId(json.getString("id"));
                    item.setTank_id(json.getString("tank_id"));
                    item.setFuel_level(json.getString("fuel_level"));
                    item.setUnit_cost(json.getString("unit_cost"));
                    item.setUnit(json.getString("unit"));
                    item.setCapacity(json.getString("capacity"));
                    item.setLocation(json.getString("location"));
                    item.setDescription(json.getString("description"));
                    item.setFilling_date(json.getString("filling_date"));

                    // An empty fuel_level would make parseFloat throw in the tank checks, so such
                    // tanks are never offered.
                    if(!json.getString("fuel_level").isEmpty()){
                        if(select==1 && json.getString("source").equals("1")){
                            oList.add(item);
                        }else if(select==2 && json.getString("source").equals("2")){
                            oList.add(item);
                        }
                    }

                } catch (JSONException e) {
                    // An entry that lacks any key is skipped; the rest of the array is still
                    // processed.
                    e.printStackTrace();
                }
            }

            ArrayAdapter<HVI_Fuel_Bunker> arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, oList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_fuel_bunker.setAdapter(arrayAdapter);
            bunker_progress.setVisibility(View.GONE);
            // Both tank-based modes become selectable once a list has been bound.
            checkBox1.setEnabled(true);
            checkBox2.setEnabled(true);

        }
    }

    /**
     * Shared one-button alert used for every validation and upload message.
     */
    private void bunkerAlert(String msg) {

        MaterialAlertDialogBuilder alertDialog1 = new MaterialAlertDialogBuilder(this);
        alertDialog1.setMessage(msg);
        alertDialog1.setTitle(R.string.alert);
        alertDialog1.setIcon(R.drawable.ic_failed_alert);
        alertDialog1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog1.show();

    }

    /**
     * Shared alert for no connectivity or a rejected server call.
     */
    private void networkAlert() {

        MaterialAlertDialogBuilder alertDialog0 = new MaterialAlertDialogBuilder(FuelEntry.this);
        alertDialog0.setMessage(R.string.NoNetwork);
        alertDialog0.setTitle(R.string.alert);
        alertDialog0.setIcon(R.drawable.ic_failed_alert);
        alertDialog0.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog0.show();

    }

    /**
     * Offers camera or gallery for photo slot 1 or 2. It starts the matching activity only when
     * camera and storage or media permission are held; otherwise it explains and requests them,
     * passing the slot number as the request code.
     */
    private void selectImage(int code) {
        final CharSequence[] options = {getString(R.string.take_a), getString(R.string.choose_from)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // From API 33 on, reading images needs READ_MEDIA_IMAGES instead of
                // WRITE_EXTERNAL_STORAGE, so the storage half of the check depends on the SDK
                // level.
                if (ContextCompat.checkSelfPermission(FuelEntry.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        &&((Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(FuelEntry.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(FuelEntry.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED))){

                    if (item == 0) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            // If no file can be created there is nowhere for the camera to write,
                            // so no intent is sent.
                            photoFile = createImageFile();
                            if (photoFile == null) return;
                            // The camera gets a FileProvider content URI for the target file, with
                            // read permission granted through the intent flag.
                            Uri k = FileProvider.getUriForFile(FuelEntry.this, "com.sylanex.hvi.provider", photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, k);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // Request codes encode source and slot: 101/102 camera, 301/302
                            // gallery, for slots 1 and 2.
                            if (code == 1) {
                                startActivityForResult(cameraIntent, 101);
                            } else if (code == 2) {
                                startActivityForResult(cameraIntent, 102);
                            }

                        }
                    } else if (item == 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if (code == 1) {
                            startActivityForResult(intent, 301);
                        } else if (code == 2) {
                            startActivityForResult(intent, 302);
                        }
                    }

                }else {

                    MaterialAlertDialogBuilder alertDialog0 = new MaterialAlertDialogBuilder(FuelEntry.this);
                    alertDialog0.setMessage(R.string.camera_storage_permission_info);
                    alertDialog0.setTitle(R.string.information);
                    alertDialog0.setIcon(R.drawable.ic_info_green);
                    alertDialog0.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT >= 33) {
                                // The request code is the slot number, so
                                // onRequestPermissionsResult can reopen the chooser for the same
                                // slot.
                                ActivityCompat.requestPermissions(FuelEntry.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, code);
                            } else {
                                ActivityCompat.requestPermissions(FuelEntry.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
                            }
                        }
                    });
                    alertDialog0.show();

                }
            }
        });
        builder.show();
    }

    /**
     * Writes the typed meter reading back as the picked vehicle's odometer. Any exception, for
     * example when no record matches vehicleId, is caught so the save continues.
     */
    private void updateCurrentReading(){

        try{
            VehicleDB vehicleDB = new VehicleDB(FuelEntry.this);
            HVI_VehiclesInv vehicle = vehicleDB.getVehicleData(vehicleId);
            vehicle.setOdometer(""+et3.getText().toString());
            new VehicleDB(FuelEntry.this).update(vehicle,"6","1");
        } catch (Exception e) {
        }
    }

    /**
     * Path of the file handed to the camera, prefixed with "file:". It is kept across recreation
     * by onSaveInstanceState.
     */
    String mCurrentPhotoPath;
    /**
     * Creates a uniquely named empty .jpg in the receipt directory for the camera to fill. It
     * returns null when the file cannot be created.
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
        } catch (IOException ex) {
            Log.i("avd", ex.getMessage() + "");
            return null;
        }

        // The "file:" prefix lets Uri.parse in onActivityResult recover the plain path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reopens the chooser for the slot in requestCode when two results came back and the
        // first, the camera, was granted; otherwise a short notice is shown.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImage(requestCode);
        } else {
            Snackbar.make(pickimage1, "You have denied storage, camera permission.", BaseTransientBottomBar.LENGTH_SHORT).show();
        }
    }

    /**
     * Used only by the 201/202 result branches; this class never assigns it.
     */
    Uri outputFileUri;
    String imgPath1 = "", imgPath2 = "";

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The vehicle picker answers with result code 301 and the chosen vehicle's id, which fills
        // the number, name, meter and unit fields.
        if (requestCode == 25 && resultCode == 301) {

            String id = data.getStringExtra("id");
            VehicleDB DB = new VehicleDB(FuelEntry.this);

            List<HVI_VehiclesInv> vehicleList = DB.getVehicle(id);

            et2.setText(vehicleList.get(0).getVehicleName());
            et1.setText(vehicleList.get(0).getVehicleSerial());

            vehicleId = id;

            // The meter unit is fixed to the vehicle's odometer unit and locked. An exception
            // while reading those fields is caught, leaving the remaining fields unset.
            String[] meter = getResources().getStringArray(R.array.meter);

            try {
                et3.setText(vehicleList.get(0).getOdometer());
                current_meter.setText(vehicleList.get(0).getOdometer());

                List<String> m = Arrays.asList(meter);
                sp_meter_unit.setSelection(m.indexOf(vehicleList.get(0).getOdometer_unit()));
                sp_meter_unit.setEnabled(false);

            } catch (Exception e) {
            }

        }
        // Camera result for slot 1. Parsing the "file:" path gives back the plain file path.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            if (mCurrentPhotoPath != null) {

                final Uri uri = Uri.parse(mCurrentPhotoPath);
                imgPath1 = uri.getPath();
                // A new image invalidates any earlier upload for this slot, so it must be uploaded
                // again before saving.
                resetUpload(1);

                pickimage1.setImageBitmap(RotateBitmapImage(uri));
                upload1.setVisibility(View.VISIBLE);
            }
        }

        if (requestCode == 102 && resultCode == RESULT_OK) {

            if (mCurrentPhotoPath != null) {

                final Uri uri = Uri.parse(mCurrentPhotoPath);
                imgPath2 = uri.getPath();
                resetUpload(2);
                pickimage2.setImageBitmap(RotateBitmapImage(uri));
                upload2.setVisibility(View.VISIBLE);
            }
        }
        if (requestCode == 201 && resultCode == RESULT_OK) {

            imgPath1 = ""+outputFileUri.getPath();
            resetUpload(1);
            pickimage1.setImageBitmap(RotateBitmapImage(outputFileUri));
            upload1.setVisibility(View.VISIBLE);

        }
        if (requestCode == 202 && resultCode == RESULT_OK) {

            imgPath2 = ""+outputFileUri.getPath();
            resetUpload(2);
            pickimage2.setImageBitmap(RotateBitmapImage(outputFileUri));
            upload2.setVisibility(View.VISIBLE);
        }
        // Gallery result for slot 1. The content URI is turned into a file path through the DATA
        // column, because upload and preview both work on file paths.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imagePath = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(imagePath, filePathColumn, null, null, null);
                //moves the query result pointer to the first record
                if (cursor != null) {
                    String picturePath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(filePathColumn[0])) : null;
                    cursor.close();
                    // With no row or no path, the slot keeps its previous image.
                    if (picturePath == null) return;

                    imgPath1 = picturePath;
                    resetUpload(1);
                    Uri uri = Uri.parse(picturePath);

                    pickimage1.setImageBitmap(RotateBitmapImage(uri));
                    upload1.setVisibility(View.VISIBLE);
                }
            }
        }


        if (requestCode == 302 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imagePath = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(imagePath, filePathColumn, null, null, null);
                //moves the query result pointer to the first record
                if (cursor != null) {
                    String picturePath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(filePathColumn[0])) : null;
                    cursor.close();
                    if (picturePath == null) return;

                    imgPath2 = picturePath;
                    resetUpload(2);
                    Uri uri = Uri.parse(picturePath);

                    pickimage2.setImageBitmap(RotateBitmapImage(uri));
                    upload2.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Returns false, shows "required" and focuses the field when the value is blank after
     * trimming; otherwise it clears any earlier error.
     */
    private boolean validation(String name, EditText e_text, TextInputLayout t_til) {
        if (name.trim().isEmpty()) {
            t_til.setError(getString(R.string.required));
            e_text.requestFocus();
            return false;
        } else {
            t_til.setErrorEnabled(false);
        }
        return true;

    }

    /**
     * Builds the modal, non-cancelable wait dialog shared by uploads and saves.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(FuelEntry.this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation and returns a small
     * preview rotated upright. A missing or unreadable EXIF tag is treated as normal orientation,
     * meaning no rotation.
     */
    public Bitmap RotateBitmapImage(Uri uriPath){

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uriPath);
        FuelEntry.this.sendBroadcast(mediaScanIntent);

        String path = uriPath.getPath();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode with inJustDecodeBounds only fills in the image size and returns no
        // pixels.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();

        }
        String exifRotation = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = exifRotation != null ? Integer.parseInt(exifRotation) : ExifInterface.ORIENTATION_NORMAL;

        int rotate = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
            rotate = 270;
        }else if (orientation  == ExifInterface.ORIENTATION_ROTATE_180){
            rotate = 180;
        }else if (orientation  == ExifInterface.ORIENTATION_ROTATE_90){
            rotate = 90;
        }
        Uri uritakepic = Uri.parse(path);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The preview is decoded at one eighth of the width and height; for example 4000×3000
        // becomes 500×375, which keeps memory use low.
        bounds.inSampleSize = 8;
        Bitmap bm = BitmapFactory.decodeFile(uritakepic.getPath(), bounds);
        Bitmap newbitmap = rotateImage(bm, rotate);

        return newbitmap;
    }

    /**
     * Returns a copy of source rotated by angle degrees about its origin, with filtering; an angle
     * of 0 gives an unrotated copy.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
