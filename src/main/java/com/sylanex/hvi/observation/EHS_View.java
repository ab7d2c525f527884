/*
 * Shows one observation record read-only: on creation it reads the "row_id" intent extra, loads
 * that record through ObservationDB and fills the text views and the status chip from it. The two
 * image buttons each load the same record again when tapped. Each then opens the issue or action
 * image address in a Chrome custom tab, or shows an alert when that address is null or empty. The
 * back key and the action bar's home arrow both close the screen. The class also holds alert,
 * input-check and bitmap-rotation helpers.
 */
package com.sylanex.hvi.observation;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

public class EHS_View extends BaseActivity {
    /**
     * Display targets for the record's fields, all written in updateInit; tv_log gets the log
     * number behind a leading colon.
     */
    TextView tv_log,tv0,tv1,tv2,tv3,tv4, tv5,tv6, tv7,tv8,tv9,tv10,tv11;
    MaterialButton image_view1, image_view2;
    SharedValue sharedValue;
    Chip chip_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehs_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.observation_view);
        sharedValue = new SharedValue(this);

        chip_status = findViewById(R.id.chip_status);

        tv_log = findViewById(R.id.tv_log);
        tv0 = findViewById(R.id.tv0);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        image_view1 = findViewById(R.id.image_view1);
        image_view2 = findViewById(R.id.image_view2);

        // The record is fetched again at tap time instead of reusing the one loaded in updateInit,
        // so each tap reads the database row for the same row_id as it is then.
        image_view1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String row_id = getIntent().getStringExtra("row_id");
                ObservationDB observationDB = new ObservationDB(EHS_View.this);
                HVI_Observation obj = observationDB.getObservationDataModel(row_id);

                if(obj.getIssue_image()!=null && !obj.getIssue_image().isEmpty()){
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(EHS_View.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();

                    CustomTabsIntent customTabsIntent = builder.build();
                    // Pinning the package makes the tab open in Chrome; launchUrl then loads the
                    // stored image address in it.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(EHS_View.this, Uri.parse(obj.getIssue_image()));

                }else{
                   // A null or empty image field gives a one-button alert instead of a tab.
                   msgAlert(getString(R.string.image_not_available));
                }
            }
        });

        // Same flow as the first button, but reads the action image instead of the issue image.
        image_view2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String row_id = getIntent().getStringExtra("row_id");
                ObservationDB observationDB = new ObservationDB(EHS_View.this);
                HVI_Observation obj = observationDB.getObservationDataModel(row_id);

                if(obj.getAction_image()!=null && !obj.getAction_image().isEmpty()){
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(EHS_View.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();

                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(EHS_View.this, Uri.parse(obj.getAction_image()));

                }else{
                    msgAlert(getString(R.string.image_not_available));
                }
            }
        });


        // Runs last because updateInit writes into the views bound above.
        updateInit();
    }


    /**
     * Copies the fields of the record named by the row_id extra into the views; called once from
     * onCreate.
     */
    private void updateInit(){
        String row_id = getIntent().getStringExtra("row_id");
        ObservationDB observationDB = new ObservationDB(this);
        HVI_Observation obj = observationDB.getObservationDataModel(row_id);

        tv_log.setText(" : " + obj.getLog_number());
        tv0.setText(obj.getCreated_date());
        tv1.setText(obj.getDue_date());
        tv2.setText(obj.getType());
        // Categories are stored joined by ^, so "Fire^Electrical" is shown as "Fire, Electrical".
        String categories_txt = obj.getCategory().replace("^", ", ");
        tv3.setText(categories_txt);
        tv4.setText(obj.getRisk_level());
        tv5.setText(obj.getLocation());
        tv6.setText(obj.getDetail());
        // Joins number and name, e.g. "12" and "Truck" give "12 - Truck".
        String vehicle_txt = obj.getVehicle_number() + " - " + obj.getVehicle_name();
        tv7.setText(vehicle_txt);

        String created_txt = obj.getCreated_by();
        String assigned_txt = obj.getAssigned_to();
        tv8.setText(created_txt);
        tv9.setText(obj.getTask_name());
        tv10.setText(assigned_txt);

        tv11.setText(obj.getAction_taken());

        // Codes 1 to 4 map to Open, In progress, Not fixed and Completed, each with its own chip
        // color; any other value leaves the chip as the layout defines it.
        String status = obj.getStatus();
        if(status.equals("1")){
            chip_status.setText(getString(R.string.open));
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.grey75)));

        }else if(status.equals("2")){
            chip_status.setText(getString(R.string.in_progress));
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));

        }else if(status.equals("3")){
            chip_status.setText(getString(R.string.not_fixed));
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.red_lite)));

        }else if(status.equals("4")){
            chip_status.setText(getString(R.string.completed));
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
        }
    }


    /**
     * Builds and shows a titled alert whose single OK button only dismisses it.
     */
    private void msgAlert(String msg){
        MaterialAlertDialogBuilder alertBox = new MaterialAlertDialogBuilder(this);
        alertBox.setMessage(msg);
        alertBox.setTitle(R.string.alert);
        alertBox.setIcon(R.drawable.ic_failed_alert);
        alertBox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBox.show();
    }


    /**
     * Same dialog form as msgAlert, but with the fixed no-network message.
     */
    private void networkAlert(){
        MaterialAlertDialogBuilder alertBox = new MaterialAlertDialogBuilder(this);
        alertBox.setMessage(R.string.NoNetwork);
        alertBox.setTitle(R.string.alert);
        alertBox.setIcon(R.drawable.ic_failed_alert);
        alertBox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBox.show();
    }


    @Override
    public void onBackPressed() {
        // The action bar's home arrow is routed here too, so both paths close the screen.
        super.onBackPressed();
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The up arrow is handled as back; other items go to the default handling.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    
    /**
     * Returns false, marks the field as required and moves focus to editText when str is empty or
     * only whitespace; otherwise clears the layout's error and returns true. str must not be null.
     */
    private boolean validation(String str, EditText editText, TextInputLayout textInputLay){
        if(str.trim().isEmpty()){
            textInputLay.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            textInputLay.setErrorEnabled(false);
        }
        return true;
    }
    

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; createBitmap sizes the result
     * to the rotated bounds, so turning a 400x300 bitmap by 90 degrees gives 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
