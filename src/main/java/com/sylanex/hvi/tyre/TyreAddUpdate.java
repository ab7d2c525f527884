/*
 * Lets the user add a tyre record or edit an existing one, choosing the mode from the "source"
 * extra. With "update", the row named by "row_id" is loaded into the form and the insert button
 * becomes an update button. Text fields, three spinners and a mount toggle feed addTire or
 * updateTire. Both check the three required fields through validation, then insert into or update
 * TyreInventoryDB and close the screen. Camera scans and the vehicle list return through
 * onActivityResult, filling in the tyre number or the assigned vehicle serial, which are read back
 * on save. Spinner codes and axle text are written and read in the same shape, so a saved record
 * reloads into the same selections.
 */
package com.sylanex.hvi.tyre;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TyreInventoryDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.util.Arrays;
import java.util.List;

public class TyreAddUpdate extends AppCompatActivity {

    /**
     * et1 to et11 hold, in order, tyre number, size, type, pattern, km run, km limit, tread depth,
     * manufacturer, year, cost and note, as addTire and initUpdate read and write them. Of their
     * layouts til1 to til11, only the first three ever show errors.
     */
    TextInputEditText et1, et2, et3, et4, et5, et6, et7, et8, et9, et10, et11;
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8, til9, til10, til11;
    Spinner sp_cond, sp_status, sp_position;
    LinearLayout select_vehicle, vehicle_layout;
    TextView insert_btn, cancel, vehicle_number, bar_title;
    ImageView bar_code;
    SharedValue shared;
    String userEmail;
    /**
     * The listener on this group refreshes mountStatus. If the user never checks a button it keeps
     * its default "1", and initUpdate checks a button so the stored value flows back in.
     */
    MaterialButtonToggleGroup toggle_button1;
    MaterialButton button1, button2;
    String mountStatus="1"; // taken from the tag of the checked toggle button

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tyre_add_update);

        shared = new SharedValue(this);
        // userEmail may be null when nothing is stored under that key; addTire writes it as the
        // record's master email as is.
        userEmail = shared.getValue("userEmail", null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);
        til9 = findViewById(R.id.til9);
        til10 = findViewById(R.id.til10);
        til11 = findViewById(R.id.til11);

        //textinput
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        et9 = findViewById(R.id.et9);
        et10 = findViewById(R.id.et10);
        et11= findViewById(R.id.et11);

        insert_btn = findViewById(R.id.insert_btn);
        cancel = findViewById(R.id.cancel);
        bar_title = findViewById(R.id.bar_title);
        bar_code = findViewById(R.id.bar_code);
        select_vehicle = findViewById(R.id.select_vehicle);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        vehicle_number  = findViewById(R.id.vehicle_number);

        // The tyre-number scanner uses the same camera check as the vehicle scanner but request
        // code 9002, which onActivityResult routes into et1 instead of the vehicle lookup.
        ImageView bar_code_tyre= findViewById(R.id.bar_code_tyre);
        bar_code_tyre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission the tap only asks for it under code 119 and does not
                // open the scanner. The scanner opens only on a later tap, once permission is
                // held.
                if (ContextCompat.checkSelfPermission(TyreAddUpdate.this, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TyreAddUpdate.this, android.Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(TyreAddUpdate.this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(TyreAddUpdate.this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    Intent intent = new Intent(TyreAddUpdate.this, BarcodeCaptureActivity.class);
                    startActivityForResult(intent, 9002);
                }
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "select" extra asks VehicleList for a pick, and the answer is handled in
                // onActivityResult's 301 branch.
                Intent intent = new Intent(TyreAddUpdate.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(TyreAddUpdate.this, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(TyreAddUpdate.this, android.Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(TyreAddUpdate.this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(TyreAddUpdate.this, new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    Intent intent = new Intent(TyreAddUpdate.this, BarcodeCaptureActivity.class);
                    startActivityForResult(intent, 9001);
                }


            }
        });
        // source decides the mode: "update" edits the row given in "row_id", and any other value
        // adds a new tyre.
        String source = getIntent().getStringExtra("source");
        sp_cond = (Spinner) findViewById(R.id.sp_cond);
        sp_status = (Spinner) findViewById(R.id.sp_status);
        sp_position = (Spinner) findViewById(R.id.sp_position);

        LinearLayout select_vehicle= (LinearLayout) findViewById(R.id.select_vehicle);
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent= new Intent(TyreAddUpdate.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        // Both addTire and updateTire finish the activity only after a save. A failed validation
        // returns early and leaves the screen open with the error shown.
        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(source.equals("update")){
                    updateTire();
                }else{
                    addTire();
                }
            }
        });


        toggle_button1 = (MaterialButtonToggleGroup) findViewById(R.id.toggle_button1);
        button1 = (MaterialButton) findViewById(R.id.button1);
        button2 = (MaterialButton) findViewById(R.id.button2);

        // Only check events change mountStatus. A button whose tag is "1" gives "1" and any other
        // tag gives "2"; unchecks are ignored, so the last checked button wins.
        toggle_button1.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    MaterialButton b = group.findViewById(checkedId);
                    if(b.getTag().equals("1")){
                        mountStatus="1";
                    }else{
                        mountStatus="2";
                    }
                }
            }
        });



        // initUpdate must run after the spinners, the toggle group and its buttons are looked up,
        // since it sets their selections; called earlier, those fields would still be null.
        if(source.equals("update")){
            insert_btn.setText(getString(R.string.update));
            bar_title.setText(getString(R.string.update_tire));
            initUpdate();
        }
    }

    /**
     * Loads the stored tyre by row_id and maps each stored value back onto its widget, the inverse
     * of what addTire writes.
     */
    private void initUpdate() {
        String row_id= getIntent().getStringExtra("row_id");
        TyreInventoryDB tyreDB= new TyreInventoryDB(TyreAddUpdate.this);
        HVI_Tyre_Inventory tyre= tyreDB.getTireModelByRowID(row_id);

        // Axle position is stored as the spinner's item text, so its index is found by matching it
        // in the axel_pos array. For example, text equal to the array's second entry gives pos 1.
        String values []= getResources().getStringArray(R.array.axel_pos);
        int pos= Arrays.asList(values).indexOf(tyre.getAxle_position());
        sp_position.setSelection(pos);

        // Status and condition are stored one-based: a stored "3" selects position 2, and the save
        // methods add the 1 back.
        int pos_status= Integer.parseInt(tyre.getTyre_status())-1;
        sp_status.setSelection(pos_status);

        int pos_cond= Integer.parseInt(tyre.getTyre_condition())-1;
        sp_cond.setSelection(pos_cond);

        et1.setText(tyre.getTyre_number());
        et2.setText(tyre.getTyre_size());
        et3.setText(tyre.getTyre_type());
        et4.setText(tyre.getTyre_pattern());
        et5.setText(tyre.getKm_run());
        et6.setText(tyre.getKm_limit());
        et7.setText(tyre.getTread_depth());
        et8.setText(tyre.getManufacturer());
        et9.setText(tyre.getYear());
        et10.setText(tyre.getTyre_cost());
        et11.setText(tyre.getNote());


        // The assigned vehicle is shown as its serial text, and the panel is made visible even
        // when that text is empty.
        vehicle_number.setText(tyre.getVehicle_assign());
        vehicle_layout.setVisibility(View.VISIBLE);

        // Any mount status other than "1" checks button2, matching the listener's two-way mapping
        // of tags.
        if(tyre.getMount_status().equals("1")){
            toggle_button1.check(button1.getId());
        }else{
            toggle_button1.check(button2.getId());
        }



    }

    /**
     * Reads all form values, stops at the first blank required field, then builds a fresh record
     * and inserts it through TyreInventoryDB before closing.
     */
    private void addTire() {

        String tire_no ,type,size,pattern , tread , cost, year, vehicle_assign,
                note, brand, km_run, km_to_change;

        // All twelve values are read as strings, so optional fields left blank are saved as empty
        // text rather than left unset.
        tire_no=et1.getText().toString();
        size=et2.getText().toString();
        type=et3.getText().toString();
        pattern = et4.getText().toString();
        km_run = et5.getText().toString();
        km_to_change = et6.getText().toString();
        tread =et7.getText().toString();
        brand = et8.getText().toString();
        year=et9.getText().toString();
        cost=et10.getText().toString();
        note= et11.getText().toString();
        vehicle_assign=vehicle_number.getText().toString();

        //validation

        if(validation(tire_no, et1, til1)){
            return;
        }

        // Size is checked only once the tyre number passes. A form missing both shows an error on
        // the tyre number alone, and earlier errors are cleared only when their check is reached
        // again.
        if(validation(size, et2, til2)){
            return;
        }

        if(validation(type, et3, til3)){
            return;
        }

        //end validation

       HVI_Tyre_Inventory tyre= new HVI_Tyre_Inventory();
       // Master email, created date and creator are set only here. updateTire never touches them,
       // so they keep the values from the first save.
       tyre.setMaster_email(userEmail);
       tyre.setTyre_number(""+tire_no);
       tyre.setTyre_type(type);
       tyre.setTyre_size(size);
       tyre.setTyre_pattern(pattern);
       tyre.setTread_depth(tread);
       // Spinner positions are zero-based and saved plus one, so the first condition is stored as
       // "1". Axle position below is saved as the selected item's text instead.
       tyre.setTyre_condition(""+(sp_cond.getSelectedItemPosition()+1));
       tyre.setTyre_status(""+(sp_status.getSelectedItemPosition()+1));
       tyre.setTyre_cost(""+cost);
       tyre.setAxle_position(""+sp_position.getSelectedItem());
       tyre.setMount_status(mountStatus);
       tyre.setYear(year);
       tyre.setVehicle_assign(vehicle_assign);
       tyre.setNote(note);
       tyre.setManufacturer(brand);
       tyre.setKm_limit(km_to_change);
       tyre.setKm_run(km_run);
       tyre.setCreated_date(""+shared.getDateTime());
       tyre.setCreated_by(""+shared.getUserID());
       new TyreInventoryDB(TyreAddUpdate.this).insert(tyre);

       finish();

    }
    /**
     * Reloads the stored record by row_id and overwrites only the fields backed by the form.
     * Validation runs in the same order as in addTire.
     */
    private void updateTire() {
        String row_id= getIntent().getStringExtra("row_id");
        String tire_no ,type,size,pattern , tread , cost, year, vehicle_assign,
                note, brand, km_run, km_to_change;

        tire_no=et1.getText().toString();
        size=et2.getText().toString();
        type=et3.getText().toString();
        pattern = et4.getText().toString();
        km_run = et5.getText().toString();
        km_to_change = et6.getText().toString();
        tread =et7.getText().toString();
        brand = et8.getText().toString();
        year=et9.getText().toString();
        cost=et10.getText().toString();
        note= et11.getText().toString();
        vehicle_assign=vehicle_number.getText().toString();

        //validation

        if(validation(tire_no, et1, til1)){
            return;
        }

        if(validation(size, et2, til2)){
            return;
        }

        if(validation(type, et3, til3)){
            return;
        }

        //end validation

        TyreInventoryDB tyreDB= new TyreInventoryDB(TyreAddUpdate.this);
        HVI_Tyre_Inventory tyre= tyreDB.getTireModelByRowID(row_id);
        tyre.setTyre_number(""+tire_no);
        tyre.setTyre_type(type);
        tyre.setTyre_size(size);
        tyre.setTyre_pattern(pattern);
        tyre.setTread_depth(tread);
        tyre.setTyre_condition(""+(sp_cond.getSelectedItemPosition()+1));
        tyre.setTyre_status(""+(sp_status.getSelectedItemPosition()+1));
        tyre.setTyre_cost(""+cost);
        tyre.setAxle_position(""+sp_position.getSelectedItem());
        tyre.setMount_status(mountStatus);
        tyre.setYear(year);
        tyre.setVehicle_assign(vehicle_assign);
        tyre.setNote(note);
        tyre.setManufacturer(brand);
        tyre.setKm_limit(km_to_change);
        tyre.setKm_run(km_run);

        tyreDB.update(tyre);
        finish();

    }



    /**
     * Handles three kinds of return: a vehicle scan under request code 9001, a picked vehicle when
     * the result code is 301, and a tyre-number scan under request code 9002.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //vehicle barcode scanned
        if (requestCode == 9001) {


            // CommonStatusCodes.SUCCESS is what the scanner returns on success here; a null intent is
            // treated as a failed scan.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                // Only CommonStatusCodes.SUCCESS with a non-null intent counts as a scan; anything
                // else goes to the failure alert below.
                String barcode = data.getStringExtra("barcode");
                //check that a vehicle with this serial exists in db

                List<HVI_VehiclesInv> vehicleList= new VehicleDB(TyreAddUpdate.this).getVehicleFromSerial(barcode);
                // A scanned serial is accepted only if VehicleDB finds at least one vehicle with
                // it. Otherwise the shown vehicle keeps its previous value and an alert explains
                // why.
                if(vehicleList.size()>0){
                    vehicle_number.setText(barcode);
                    vehicle_layout.setVisibility(View.VISIBLE);
                }else{
                   alertDialog(getString(R.string.vehicleNotFound));
                }

            } else {

                alertDialog(getString(R.string.barCodeFailed));
            }
        }

        // This branch keys on the result code, reads the chosen vehicle's id from "id", and shows
        // the serial of the first vehicle that getVehicle returns.
        if (resultCode == 301) {
            vehicle_layout.setVisibility(View.VISIBLE);
            String id = data.getStringExtra("id");
            VehicleDB vInv = new VehicleDB(TyreAddUpdate.this);
            List<HVI_VehiclesInv> vehicle = vInv.getVehicle(id);
            vehicle_number.setText(vehicle.get(0).getVehicleSerial());
        }


        //tyre number barcode scanned
        if(requestCode==9002){
            // A failed tyre scan only shows a short toast and leaves et1 unchanged, where a failed
            // vehicle scan opens a dialog.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");
                et1.setText(barcode);
            }else{

                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows an alert with the failure icon and a single OK button that just dismisses it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setMessage(msg);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        materialAlertDialogBuilder.show();
    }

    /**
     * Returns true when the text is empty after trimming, so "  " fails too. On failure it sets
     * the layout's error and focuses the field; on success it turns the layout's error off, and
     * the caller treats true as the signal to abort.
     */
    private boolean validation(String st, TextInputEditText a, TextInputLayout b) {
        if (st.trim().isEmpty()) {

            b.setError(getString(R.string.required));
            a.requestFocus();
            return true;
        } else {

            b.setErrorEnabled(false);
            return false;
        }
    }



}
