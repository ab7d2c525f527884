/*
 * Form screen that adds a new part or edits an existing one, chosen by the "update" intent extra.
 * In update mode it loads the part for the "id" extra from PartsDB, fills the fields and locks the
 * part number field. Otherwise the part-number end icon starts a barcode scan after a camera
 * permission check. A scan whose code matches a stored part switches the screen into update mode
 * with that part's values. The submit button reads the mode at click time and runs update() or
 * save(); each of these validates, writes through PartsDB and closes the screen.
 */
package com.sylanex.hvi.parts;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.PartsDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PartsEntry extends BaseActivity {
    /**
     * As read in save and update, til1/et1 hold the part number, et2 the name, et3 the
     * description, et4 the type, et5 the quantity, et6 the amount, et7 the supplier, et8 the
     * location and et9 the manufacturer; et8 has no layout field here.
     */
    TextInputLayout til1,til2,til3,til4,til5,til6,til7,til9;
    EditText et1,et2,et3,et4,et5,et6,et7,et8,et9;
    Spinner sp_unit;
    /**
     * Parts found for the loaded id or the scanned code; update() uses the first entry's id, so it
     * needs at least one entry.
     */
    List<HVI_Parts> mList;
    /**
     * Mode text from the intent, later set to "update" when a scan finds a known part; the button
     * click reads it each time.
     */
    String update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_entry);
        TextView cancel=findViewById(R.id.cancel);
        TextView title=findViewById(R.id.title);
        TextView btn=findViewById(R.id.insert_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        til1=findViewById(R.id.til1);
        til2=findViewById(R.id.til2);
        til3=findViewById(R.id.til3);
        til4=findViewById(R.id.til4);
        til5=findViewById(R.id.til5);
        til6=findViewById(R.id.til6);
        til7=findViewById(R.id.til7);
        til9=findViewById(R.id.til9);

        et1=findViewById(R.id.et1);
        et2=findViewById(R.id.et2);
        et3=findViewById(R.id.et3);
        et4=findViewById(R.id.et4);
        et5=findViewById(R.id.et5);
        et6=findViewById(R.id.et6);
        et7=findViewById(R.id.et7);
        et8=findViewById(R.id.et8);
        et9=findViewById(R.id.et9);

        sp_unit=findViewById(R.id.sp_unit);


        Intent intent=getIntent();
        String id= intent.getStringExtra("id");
        update=intent.getStringExtra("update");

        // Only the exact text "update" opens edit mode; any other value creates a new part.
        if (update.equals("update")){
            btn.setText(getString(R.string.update));
            // Hiding the scan icon, together with disabling et1 below, keeps an existing part's
            // number fixed; update() writes et1 back without checking it.
            til1.setEndIconVisible(false);
            PartsDB db=new PartsDB(this);
            mList=db.getParts(id);
            // Fields are filled from the first match only; with no match they stay empty.
            if (mList.size()!=0){

                et1.setEnabled(false);
                et1.setText(mList.get(0).getPart_number());
                et2.setText(mList.get(0).getItem_name());
                et3.setText(mList.get(0).getItem_desc());
                et4.setText(mList.get(0).getType());
                et5.setText(mList.get(0).getQuantity());
                et6.setText(mList.get(0).getAmount());
                et7.setText(mList.get(0).getSupplier());
                et8.setText(mList.get(0).getLocation());
                et9.setText(mList.get(0).getManufacturer());


                String[] mUnit = getResources().getStringArray(R.array.unit);
                // The spinner is set by finding the stored unit text among the unit array entries,
                // so a unit must be saved with the same text as its array entry.
                sp_unit.setSelection(Arrays.asList(mUnit).indexOf(mList.get(0).getUnit()));

            }
        }

        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without camera permission this tap only requests it, with code 119, and no scan
                // starts; with permission the scan starts at once.
                if (ContextCompat.checkSelfPermission(PartsEntry.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(PartsEntry.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(PartsEntry.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    } else {
                        ActivityCompat.requestPermissions(PartsEntry.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    }
                }else {
                    scanBar();
                }



            }
        });



        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, so a scan that found a known part turns this click into
                // an update.
                if (update.equals("update")){
                    update();
                }else {
                    save();
                }


            }
        });

    }


    public void scanBar() {
        // launch barcode activity.
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        // Request code 9001 ties the result to the check in onActivityResult.
        startActivityForResult(intent, 9001);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            // Only CommonStatusCodes.SUCCESS with data is treated as a scan result. Any other result
            // shows the failure toast.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                // The scanned text goes into et1 even when no stored part matches, which leaves
                // the screen in insert mode for a new part with that number.
                String barcode = data.getStringExtra("barcode");
                et1.setText(barcode);
                PartsDB db = new PartsDB(this);
                // On a match by part number, the first part is loaded, the screen switches to
                // update mode and et1 is locked as in onCreate.
                mList = db.getPartsListByNumber(barcode);
                if (mList.size() > 0) {
                    update = "update";
                    et1.setText(mList.get(0).getPart_number());
                    et2.setText(mList.get(0).getItem_name());
                    et3.setText(mList.get(0).getItem_desc());
                    et4.setText(mList.get(0).getType());
                    et5.setText(mList.get(0).getQuantity());
                    et6.setText(mList.get(0).getAmount());
                    et7.setText(mList.get(0).getSupplier());
                    et8.setText(mList.get(0).getLocation());
                    et9.setText(mList.get(0).getManufacturer());
                    til1.setEndIconVisible(false);
                    et1.setEnabled(false);
                    String[] mUnit = getResources().getStringArray(R.array.unit);
                    sp_unit.setSelection(Arrays.asList(mUnit).indexOf(mList.get(0).getUnit()));

                    successAlertDialog(getString(R.string.parts_is_already_available_in_inventory_you_can_update_it));
                }
            }else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void save(){



        // The stored user email tags the new part; with none saved, the "" prefix below makes it
        // the text "null".
        String email=getSharedPreferences("HVI", Context.MODE_PRIVATE).getString("userEmail", null);
        String pno="" +et1.getText().toString();
        String name="" +et2.getText().toString();
        String desc="" +et3.getText().toString();
        String ptype="" +et4.getText().toString();
        String quantity="" +et5.getText().toString();
        // getSelectedItem returns an Object, so the "" prefix turns it into its text.
        String unit="" +sp_unit.getSelectedItem();
        String amount="" +et6.getText().toString();
        String supplier="" +et7.getText().toString();
        String location="" +et8.getText().toString();
        String manufacturer="" +et9.getText().toString();

        //get Current Date
        Calendar calendar = Calendar.getInstance();
        // The created date is saved as text: day, short month name, year, 12-hour time and AM/PM,
        // with English month names whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String currentDate = simpleDateFormat.format(calendar.getTime());

        // Checks run in field order and stop at the first failure, which shows an error under that
        // field and focuses it.
        if (!validateItemNumber(pno,et1,til1)) return;
        if (!validation(name,et2,til2)) return;
        if (!validation(quantity,et5,til5)) return;
        if (!validation(amount,et6,til6)) return;
        if (!validation(manufacturer,et9,til9)) return;
        // A lone "." passes the empty check, so it is rejected here as an amount with no value.
        if(amount.equalsIgnoreCase(".")){
            Toast.makeText(PartsEntry.this,R.string.please_add_cost_per_item,Toast.LENGTH_SHORT).show();
            return;
        }

        // The item number is "SKU" plus the current time in whole seconds, e.g. 1234567 ms gives
        // "SKU1234".
        String id=Long.toString(System.currentTimeMillis() /1000);

        HVI_Parts hviParts=new HVI_Parts();
        hviParts.setUser_email(""+email);
        // New parts always get the general category text.
        hviParts.setCategory(getString(R.string.general));
        hviParts.setItem_number("SKU"+id);
        hviParts.setPart_number(""+pno);
        hviParts.setItem_name(""+name);
        hviParts.setItem_desc(""+desc);
        hviParts.setQuantity(""+quantity);
        hviParts.setUnit(""+unit);
        hviParts.setAmount(""+amount);
        hviParts.setType(""+ptype);
        hviParts.setSupplier(""+supplier);
        hviParts.setCreated_date(""+currentDate);
        hviParts.setLocation(""+location);
        hviParts.setManufacturer(""+manufacturer);

        PartsDB pdb=new PartsDB(this);
        pdb.insert(hviParts);

        finish();

    }

    private void update(){



        String pno="" +et1.getText().toString();
        String name="" +et2.getText().toString();
        String desc="" +et3.getText().toString();
        String ptype="" +et4.getText().toString();
        String quantity="" +et5.getText().toString();
        String unit="" +sp_unit.getSelectedItem();
        String amount="" +et6.getText().toString();
        String supplier="" +et7.getText().toString();
        String location="" +et8.getText().toString();
        String manufacturer="" +et9.getText().toString();


        // The part number is not validated here: et1 is locked in update mode, and the existing
        // number would fail validateItemNumber's duplicate check.
        if (!validation(name,et2,til2)) return;
        if (!validation(quantity,et5,til5)) return;
        if (!validation(amount,et6,til6)) return;
        if (!validation(manufacturer,et9,til9)) return;
        if(amount.equalsIgnoreCase(".")){
            Toast.makeText(PartsEntry.this,R.string.please_add_cost_per_item,Toast.LENGTH_SHORT).show();
            return;
        }



        PartsDB db=new PartsDB(this);
        // The stored record is reloaded by the id of the first loaded part and only the form
        // fields are overwritten, so item number, category, email and created date keep their
        // stored values.
        HVI_Parts hviParts=db.getPartsByID(mList.get(0).getmId());
        hviParts.setPart_number(""+pno);
        hviParts.setItem_name(""+name);
        hviParts.setItem_desc(""+desc);
        hviParts.setQuantity(""+quantity);
        hviParts.setUnit(""+unit);
        hviParts.setAmount(""+amount);
        hviParts.setType(""+ptype);
        hviParts.setSupplier(""+supplier);
        hviParts.setLocation(""+location);
        hviParts.setManufacturer(""+manufacturer);

        PartsDB pdb=new PartsDB(this);
        pdb.update(hviParts);


        finish();

    }

    /**
     * Informational dialog whose only button dismisses it, leaving the form open for editing.
     */
    private void successAlertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.information);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();


    }

    private boolean validateItemNumber(String input,EditText et,TextInputLayout til){
        PartsDB db=new PartsDB(this);
        // Any stored part with this number blocks the save, e.g. an unknown scanned code passes,
        // while typing an existing number shows PartsExist.
        List<HVI_Parts> mList=db.getPartsListByNumber(input);

        if (input.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else if (mList.size()>0) {
            til.setError(getString(R.string.PartsExist));
            et.requestFocus();
            return false;
        } else {
            // setErrorEnabled(false) also hides an error left from an earlier attempt.
            til.setErrorEnabled(false);
            return true;
        }

    }

    private boolean validation(String input,EditText et,TextInputLayout til){

        // Input made only of spaces counts as empty, but the untrimmed text is what gets saved.
        if (input.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }

    }
}
