/*
 * Lets a user create a tool record or edit an existing one through an eight-field form, then saves
 * it with ToolsDB and closes the screen. The intent extra "source" picks the mode: "update" loads
 * the row named by "row_id" into the form, locks the serial field and sends the save button to
 * funUpdateTool, while any other value, or none, sends it to funInsertTool. Two helper screens
 * fill fields through onActivityResult: the vehicle list puts a vehicle serial into et8 and the
 * barcode scanner puts a code into et7. The scanner opens only once the camera permission is held.
 * Required fields are checked before any write, and a failed check leaves the screen open with the
 * error shown on that field's layout.
 */
package com.sylanex.hvi.tools.inventory;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ToolsDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.util.List;

public class AddUpdateTools extends BaseActivity {

    /*
    * User data for shared preference
    * */
    SharedValue shared;
    /**
     * Read once in onCreate from SharedValue and stamped on each new tool as its master email; it
     * is null when no "userEmail" value is stored.
     */
    String userEmail;

    /**
     * Each layout shows errors for the input with the same number. In both save paths et1 is the
     * serial number, et2 the name, et3 the quantity, et4 the description, et5 the type, et6 the
     * manufacturer, et7 the barcode and et8 the linked vehicle.
     */
    TextInputLayout til1, til2, til3, til4, til5, til6, til7,til8;
    TextInputEditText et1, et2, et3, et4, et5, et6, et7, et8;
    ImageView select_vehicle;

    /**
     * Both come from the launching intent. row_id is only read in update mode, where it keys the
     * first load in onCreate and the load again in funUpdateTool.
     */
    String row_id,source;
    ImageView bar_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_add_update);

        TextView cancel, title, insert_btn;
        cancel = (TextView)findViewById(R.id.cancel);
        title = (TextView)findViewById(R.id.title);
        insert_btn = (TextView)findViewById(R.id.insert_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);

        til1 = (TextInputLayout) findViewById(R.id.til1);
        til2 = (TextInputLayout) findViewById(R.id.til2);
        til3 = (TextInputLayout) findViewById(R.id.til3);
        til4 = (TextInputLayout) findViewById(R.id.til4);
        til5 = (TextInputLayout) findViewById(R.id.til5);
        til6 = (TextInputLayout) findViewById(R.id.til6);
        til7 = (TextInputLayout) findViewById(R.id.til7);
        til8 = (TextInputLayout) findViewById(R.id.til8);

        et1 = (TextInputEditText) findViewById(R.id.et1);
        et2 = (TextInputEditText) findViewById(R.id.et2);
        et3 = (TextInputEditText) findViewById(R.id.et3);
        et4 = (TextInputEditText) findViewById(R.id.et4);
        et5 = (TextInputEditText) findViewById(R.id.et5);
        et6 = (TextInputEditText) findViewById(R.id.et6);
        et7 = (TextInputEditText) findViewById(R.id.et7);
        et8 = (TextInputEditText) findViewById(R.id.et8);

        select_vehicle = (ImageView)findViewById(R.id.select_vehicle);
        bar_code = (ImageView)findViewById(R.id.bar_code);

        /*
        *
        * Retrieving tool data for update
        * */
        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");

        // The null check comes first so that a launch without the "source" extra falls through to
        // insert mode instead of failing on equals.
        if(source != null && source.equals("update")){
            title.setText(R.string.update_tool);
            insert_btn.setText(getText(R.string.update));

            // All eight fields are filled from the stored record because funUpdateTool writes
            // every field back, so values the user leaves alone are saved unchanged.
            HVI_Tools itmes = new ToolsDB(AddUpdateTools.this).getToolsByID(row_id);
            // The serial is shown but cannot be edited, since funUpdateTool does not run the
            // duplicate check that funInsertTool runs on it.
            et1.setEnabled(false);
            et1.setText(itmes.getSerial_number());
            et2.setText(itmes.getTool_name());
            et3.setText(itmes.getQuantity());
            et4.setText(itmes.getDescription());
            et5.setText(itmes.getTool_type());
            et6.setText(itmes.getManufacture());
            et7.setText(itmes.getBarcode());
            et8.setText(itmes.getLinked_vehicle());
        }


        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the camera permission is already held the scanner opens at once; otherwise
                // this click only requests the permission under RC_HANDLE_CAMERA_PERM and does not
                // scan.
                if (ContextCompat.checkSelfPermission(AddUpdateTools.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted; request it in both cases
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddUpdateTools.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(AddUpdateTools.this,
                                new String[]{Manifest.permission.CAMERA},
                                RC_HANDLE_CAMERA_PERM);
                    } else {
                        ActivityCompat.requestPermissions(AddUpdateTools.this,
                                new String[]{Manifest.permission.CAMERA},
                                RC_HANDLE_CAMERA_PERM);
                    }
                } else {
                    scanBarCode();
                }
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "select" extra asks VehicleList for a pick. The chosen row's "id" comes back
                // in onActivityResult, which looks up that vehicle and puts its serial into et8.
                Intent intent = new Intent(AddUpdateTools.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, RES_REQ_CODE);
            }
        });

        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One button serves both modes, so this test must match the one that set the title
                // and button text in onCreate.
                if(source != null && source.equals("update")) {
                    funUpdateTool();
                } else {
                    funInsertTool();
                }
            }
        });
    }

    /**
     * Reads all eight fields and stops at the first failed check, in the order serial, name,
     * quantity. Otherwise it builds a new record stamped with the user, the current date-time and
     * status "1", inserts it and closes the screen. Description, type, manufacturer, barcode and
     * linked vehicle may be left empty.
     */
    private void funInsertTool() {


        String t1_et1 = et1.getText().toString();
        String t1_et2 = et2.getText().toString();
        String t1_et3 = et3.getText().toString();
        String t1_et4 = et4.getText().toString();
        String t1_et5 = et5.getText().toString();
        String t1_et6 = et6.getText().toString();
        String t1_et7 = et7.getText().toString();
        String t1_et8 = et8.getText().toString();


        // Order matters here: with both serial and name empty, only the serial field shows an
        // error and takes focus, and the name error appears on the next try.
        if (!validateItemNumber(t1_et1, et1, til1)) {
            return;
        }
        if (!validate(t1_et2, et2, til2)) {
            return;
        }
        if (!validate(t1_et3, et3, til3)) {
            return;
        }
        HVI_Tools itmes = new HVI_Tools();
        itmes.setMaster_email(userEmail);
        itmes.setSerial_number(t1_et1);
        itmes.setTool_name(t1_et2);
        itmes.setQuantity(t1_et3);
        itmes.setDescription(t1_et4);
        itmes.setTool_type(t1_et5);
        itmes.setManufacture(t1_et6);
        itmes.setBarcode(t1_et7);
        itmes.setLinked_vehicle(t1_et8);
        itmes.setCreated_date(shared.getDateTime());
        itmes.setStatus("1");

        // Insert data
        ToolsDB toolsDB = new ToolsDB(AddUpdateTools.this);
        toolsDB.insert(itmes);

        finish();
    }

    /**
     * Loads the stored record again by row_id and overwrites only the eight form fields. Fields
     * not on the form, such as master email, created date and status, keep their stored values.
     */
    private void funUpdateTool() {

        String t1_et1 = et1.getText().toString();
        String t1_et2 = et2.getText().toString();
        String t1_et3 = et3.getText().toString();
        String t1_et4 = et4.getText().toString();
        String t1_et5 = et5.getText().toString();
        String t1_et6 = et6.getText().toString();
        String t1_et7 = et7.getText().toString();
        String t1_et8 = et8.getText().toString();


        // Only name and quantity are required. The serial came from the record and cannot be
        // edited, so it is not checked here.
        if (!validate(t1_et2, et2, til2)) {
            return;
        }
        if (!validate(t1_et3, et3, til3)) {
            return;
        }

        HVI_Tools itmes = new ToolsDB(AddUpdateTools.this).getToolsByID(row_id);
        itmes.setSerial_number(t1_et1);
        itmes.setTool_name(t1_et2);
        itmes.setQuantity(t1_et3);
        itmes.setDescription(t1_et4);
        itmes.setTool_type(t1_et5);
        itmes.setManufacture(t1_et6);
        itmes.setBarcode(t1_et7);
        itmes.setLinked_vehicle(t1_et8);

        // Update tool data
        new ToolsDB(AddUpdateTools.this).update(itmes);
        finish();
    }

    /**
     * Returns false for a blank serial (whitespace only counts as blank) or when
     * getToolsListByNumber returns any match. The lookup runs before the blank test, but a blank
     * serial always shows the "required" error and never the "exists" one.
     */
    private boolean validateItemNumber(String et, EditText editText, TextInputLayout ll) {
        List<HVI_Tools> itmes = new ToolsDB(AddUpdateTools.this).getToolsListByNumber(et);
        if (et.trim().isEmpty()) {
            ll.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else if(itmes.size() > 0){
            ll.setError(getString(R.string.toolExist));
            editText.requestFocus();
            return false;
        }else {
            // Turning the error off clears a message left on the field by an earlier failed save.
            ll.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The same blank test as validateItemNumber without the lookup. For example, a quantity of "
     * " fails, shows "required" on til3 and moves focus to et3.
     */
    private boolean validate(String et, EditText editText, TextInputLayout ll) {
        if (et.trim().isEmpty()) {
            ll.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            ll.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RES_REQ_CODE){
            String id = data.getStringExtra("id");
            List<HVI_VehiclesInv> itmes = new VehicleDB(AddUpdateTools.this).getVehicle(id);
            // Only the first vehicle returned for the id is used, and its serial replaces whatever
            // et8 held.
            et8.setText(itmes.get(0).getVehicleSerial());
        }

        // The scanner reports success with CommonStatusCodes.SUCCESS and puts the code in the
        // "barcode" extra. A null intent or any other result code shows the same failure toast and
        // leaves et7 unchanged.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String barcode = data.getStringExtra("barcode");
                    et7.setText(barcode);
                } else Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void successAlertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_success_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validationString(String et, TextInputEditText editText, TextInputLayout ll) {
        if (et.trim().isEmpty()) {
            ll.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            ll.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validationNumber(String et, TextInputEditText editText, TextInputLayout ll) {
        if (et.trim().isEmpty()) {
            ll.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            ll.setErrorEnabled(false);
        }
        return true;
    }

    /*
    * Scanner task
    * */


    private static final int RC_HANDLE_CAMERA_PERM = 119;

    /**
     * RC_BARCODE_CAPTURE is the request code that onActivityResult compares with requestCode to
     * pick out scanner results.
     */
    private static final int RES_REQ_CODE = 301;
    private static final int RC_BARCODE_CAPTURE = 9001;

    // Opens the barcode scanner; the result arrives in onActivityResult
    private void scanBarCode(){
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }


}
