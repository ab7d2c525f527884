/*
 * Shows a form for a parts purchase request: it creates a new record, or edits the stored one when
 * started with an "id" extra and an "update" extra equal to "update". The part, work order and
 * vehicle fields can be filled by picking from other screens started for a result, by scanning a
 * barcode, or from a dialog of open work orders, and onActivityResult copies the chosen values
 * into the fields. The insert button routes to save or update. Both check the part number, name
 * and quantity, in that order, through validation before writing through DemandDB and closing the
 * screen. The edit flag, the record id and the part's item number kept in et1's tag are shared
 * across these steps.
 */
package com.sylanex.hvi.po;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.DemandDB;
import com.sylanex.hvi.database.PartsDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.parts.HVI_Parts;
import com.sylanex.hvi.parts.PartsList;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.WorkorderAdapter;

import java.util.Arrays;
import java.util.List;

public class DemandEntry extends BaseActivity {
    /**
     * Error holders for the three required fields: til1 wraps the part number, til2 the item name
     * and til3 the quantity, matching the pairs passed to validation.
     */
    TextInputLayout til1,til2,til3;
    /**
     * et1 holds the part number with the item number in its tag, et2 the item name, et3 the
     * quantity, et4 the linked work order number, et5 the linked vehicle serial and et6 the
     * description.
     */
    EditText et1,et2,et3,et4,et5,et6;

    /**
     * The priority is stored as the selected position, while the unit is stored as the selected
     * item's text and found again by its index in the unit string array.
     */
    Spinner sp_priority,sp_unit;
    /**
     * mid is the record id from the "id" extra and update the "update" extra; only the exact text
     * "update" switches to editing, and any other value or null means a new record.
     */
    String mid ,update;
    /**
     * Rows read for mid in edit mode; only the first one fills the form.
     */
    List<HVI_PO_Request> mList;
    /**
     * Supplies the creation date-time and user id written into new records.
     */
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demand_entry);
        shared=new SharedValue(this);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView title = (TextView) findViewById(R.id.title);
        TextView insert = (TextView) findViewById(R.id.insert_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        sp_priority = findViewById(R.id.sp_priority);
        sp_unit = findViewById(R.id.sp_unit);
        Intent intent = getIntent();
       mid = intent.getStringExtra("id");
       update = intent.getStringExtra("update");
       // The null check comes first because calling equals on a missing extra would throw.
       if(update!=null) {
           if (update.equals("update")) {
               title.setText(R.string.update_demand);
               insert.setText(getString(R.string.update));
               til1.setEndIconVisible(false);
               DemandDB demandDB = new DemandDB(this);
               mList = demandDB.getDemandByID(mid);
               // If no row matches mid, the form stays empty but the button still calls update.
               if (mList.size() != 0) {
              // The part field is locked on update; the item number kept in the tag follows a part
              // picked from the list or a scan.
              et1.setEnabled(false);
                   et1.setText(mList.get(0).getPart_number());
                   et1.setTag(mList.get(0).getItem_number());
                   et2.setText(mList.get(0).getItem_name());
                   et3.setText(mList.get(0).getItem_qty());
                   et4.setText(mList.get(0).getLink_workorder());
                   et5.setText(mList.get(0).getLink_vehicle());

                   et6.setText(mList.get(0).getDescription());
                   // Priority was saved as a spinner position, so parsing it gives the index
                   // directly; a stored "2" selects the third entry, while non-numeric text would
                   // make parseInt throw.
                   sp_priority.setSelection(Integer.parseInt(mList.get(0).getPriority()));
                   String[] items = getResources().getStringArray(R.array.unit);
                   // The unit was saved as text, so its position is looked up in the same array
                   // the spinner shows; a match on the array's second entry selects index 1.
                   sp_unit.setSelection(Arrays.asList(items).indexOf(mList.get(0).getItem_unit()));
               }
           }
       }



        ImageView select = (ImageView) findViewById(R.id.select);
        ImageView barCode = (ImageView) findViewById(R.id.bar_code);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(DemandEntry.this,PartsList.class);
                intent1.putExtra("select","select");
                // onActivityResult recognises the returned part by a result code of 302, not by
                // this request code.
                startActivityForResult(intent1, 302);
            }
        });
        barCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches request the camera permission the same way with code 119; the
                // scanner is started only when the permission is already held.
                if (ContextCompat.checkSelfPermission(DemandEntry.this,
                        android.Manifest.permission.CAMERA)
                        != getPackageManager().PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(DemandEntry.this,
                            android.Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(DemandEntry.this, new String[]{android.Manifest.permission.CAMERA},
                                119);
                    } else {
                        ActivityCompat.requestPermissions(DemandEntry.this, new String[]{android.Manifest.permission.CAMERA},
                                119);
                    }
                } else {
                    Intent intent1 = new Intent(DemandEntry.this, BarcodeCaptureActivity.class);
                    // Request code 9001 is matched in onActivityResult, where the scanned text is
                    // looked up as a part number.
                    startActivityForResult(intent1, 9001);
                }
            }
        });
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or different extra saves a new record; only "update" edits the loaded
                // one.
                if(update!=null) {
                    if (update.equals("update")) {
                        update();

                    } else {
                        save();
                    }
                }
                else {
                    save();
                }
            }
        });
        // select1 fills the work order field from a dialog and select2 fills the vehicle field
        // from the vehicle list.
        ImageButton deletePartFromList1= findViewById(R.id.select1);
        ImageButton deletePartFromList2= findViewById(R.id.select2);

        deletePartFromList1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                linkWorkorderDialog();

            }
        });
        deletePartFromList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent1 = new Intent(DemandEntry.this,VehicleList.class);
                intent1.putExtra("select","select");
                // The vehicle list's answer is recognised by a result code of 301.
                startActivityForResult(intent1, 301);

            }
        });

    }
    /**
     * Builds a dialog listing open work orders from WorkOrderDB with a search box that filters
     * them as text changes; tapping a row copies its work order number into et4 and closes the
     * dialog.
     */
    private void linkWorkorderDialog() {

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        // Not cancelable, so it closes only through the close button or by picking a row.
        materialAlertDialogBuilder.setCancelable(false);
        final View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        materialAlertDialogBuilder.setView(dialogView);
        TextView tv = (TextView) dialogView.findViewById(R.id.spinerTitle);


        WorkOrderDB workOrderDB = new WorkOrderDB(this);
        List<HVI_Workorder> workorderList = workOrderDB.getOpenWorkorderList();
        WorkorderAdapter mAdapter = new WorkorderAdapter(DemandEntry.this, workorderList, 2);
        tv.setText(R.string.select_workorder);

        RecyclerView list = (RecyclerView) dialogView.findViewById(R.id.list);
        EditText filterWorkorder = (EditText) dialogView.findViewById(R.id.searchBox);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);

        list.setAdapter(mAdapter);
        filterWorkorder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // A shorter count than before means characters were deleted, so the full data is
                // restored before filtering.
                if (count < before) {
                    mAdapter.resetData();
                }
                mAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        materialAlertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the activity window to keep the keyboard hidden, since the search box may
                // have raised it, before dismissing.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        // The dialog is created before the row listener is set so that the listener can dismiss
        // this same instance.
        final AlertDialog alertDialog = materialAlertDialogBuilder.create();
        mAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            et4.setText(mAdapter.getItem(position).getWo_number());

                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked part's "id" is read back through PartsDB to fill the part number, item number
        // tag, name and unit, just as a scan does.
        if(resultCode==302) {
            String id = data.getStringExtra("id");
            PartsDB partsDB =new PartsDB(this);
            HVI_Parts hvi_parts = partsDB.getPartsByID(id);

            et1.setText(hvi_parts.getPart_number());
            et1.setTag(hvi_parts.getItem_number());
            et2.setText(hvi_parts.getItem_name());

            String[] items = getResources().getStringArray(R.array.unit);
            sp_unit.setSelection(Arrays.asList(items).indexOf(hvi_parts.getUnit()));
        }
        // For a picked vehicle the "id" extra holds its serial; the first matching vehicle's
        // serial fills et5.
        if(resultCode==301) {
            String serial = data.getStringExtra("id");

            VehicleDB vehicleDB =new VehicleDB(this);
            List<HVI_VehiclesInv> list = vehicleDB.getVehicle(serial);


            et5.setText(list.get(0).getVehicleSerial() );


        }
        if (requestCode == 9001) {
            // The barcode screen reports success with CommonStatusCodes.SUCCESS and the scanned text
            // in the "barcode" extra.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String code = data.getStringExtra("barcode");
                    PartsDB partsDB =new PartsDB(this);
                    // Several matching parts use the first; none shows a not-found message and
                    // leaves the fields unchanged.
                    List<HVI_Parts> hvi_parts = partsDB.getPartsListByNumber(code);
                    if(hvi_parts.size()>0) {

                        et1.setText(hvi_parts.get(0).getPart_number());
                        et1.setTag(hvi_parts.get(0).getItem_number());
                        et2.setText(hvi_parts.get(0).getItem_name());
                        String[] items = getResources().getStringArray(R.array.unit);
                        sp_unit.setSelection(Arrays.asList(items).indexOf(hvi_parts.get(0).getUnit()));
                    }
                    else {
                        Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A success code without data and any other result code show the same failure
                    // message.
                    Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    // When all inputs are valid, this function will store the inputs values in the database
    private void save(){
        SharedPreferences spf;
        // The user's email is read from the "HVI" preferences and becomes the record's master
        // email.
        spf = getSharedPreferences("HVI", MODE_PRIVATE);
        String mail = spf.getString("userEmail", null);
        HVI_PO_Request hvi_po_request = new HVI_PO_Request();
        String partNo = et1.getText().toString();
        String partName = et2.getText().toString();
        String qty = et3.getText().toString();
        // Concatenating with "" turns values into text; the third priority entry gives "2", and
        // the unit becomes the selected array entry.
        String priority = ""+sp_priority.getSelectedItemPosition();
        String unit = ""+sp_unit.getSelectedItem();
        String wo_number = et4.getText().toString();
        String vehicle = et5.getText().toString();
        String des = et6.getText().toString();
        // Checks stop at the first empty field, which gets the error and focus; with a blank name
        // and a blank quantity only the name is marked.
        if(!validation(partNo, et1, til1)) return;

        if(!validation(partName, et2, til2)) return;
        if(!validation(qty, et3, til3)) return;
        // The tag is set only when a part comes from the list, a barcode scan or a loaded record;
        // a typed part number is looked up instead. It is read after validation succeeds.
        Object tag = et1.getTag();
        if (tag == null) {
            // A typed number is compared exactly, case included, with each stored part, and the
            // first match's item number is used.
            for (HVI_Parts part : new PartsDB(this).getPartsList()) {
                if (partNo.equals(part.getPart_number())) {
                    tag = part.getItem_number();
                    break;
                }
            }
        }
        String part_number = ""+tag;
        hvi_po_request.setMaster_email(""+mail);
        hvi_po_request.setItem_number(""+part_number);
        hvi_po_request.setPart_number(""+partNo);
        hvi_po_request.setItem_name(""+partName);
        hvi_po_request.setItem_qty(""+qty);
        hvi_po_request.setItem_unit(""+unit);
        hvi_po_request.setPriority(""+priority);
        hvi_po_request.setLink_workorder(""+wo_number);
        hvi_po_request.setLink_vehicle(""+vehicle);
        hvi_po_request.setDescription(""+des);
        // New requests start with status "1".
        hvi_po_request.setStatus("1");
        hvi_po_request.setCreated_date(""+shared.getDateTime());
        hvi_po_request.setCreated_by(""+shared.getUserID());
                /*
                 Calling the insert method of DemandDB
                 to store the values in the database
                */
                DemandDB demandDB =new DemandDB(this);
                // The screen closes right after the insert without returning a result.
                demandDB.insert(hvi_po_request);
                finish();
    }
    // When all inputs are valid, this function will update the  inputs values in the database
    private void update(){

        // Reads and checks the form as save does, but leaves email, status and creation fields as
        // stored.
        String partNo = et1.getText().toString();
        String partName = et2.getText().toString();
        String qty = et3.getText().toString();
        String priority = ""+sp_priority.getSelectedItemPosition();
        String unit = ""+sp_unit.getSelectedItem();
        String wo_number = et4.getText().toString();
        String vehicle = et5.getText().toString();
        String des = et6.getText().toString();
        if(!validation(partNo, et1, til1)) return;

        if(!validation(partName, et2, til2)) return;
        if(!validation(qty, et3, til3)) return;
        DemandDB demandDB =new DemandDB(this);
        // The record is read back afresh so fields this form does not edit, such as creator, date
        // and status, keep their stored values.
        HVI_PO_Request model = demandDB.getDemandModelByID(mid);
        // The tag comes from loading the record or from picking or scanning a part; without one
        // the stored item number is kept.
        if (et1.getTag() != null) model.setItem_number(et1.getTag().toString());

        model.setPart_number(partNo+"");
        model.setItem_name(partName+"");
        model.setItem_qty(qty+"");
        model.setItem_unit(unit+"");
        model.setPriority(priority+"");
        model.setLink_workorder(wo_number+"");
        model.setLink_vehicle(vehicle+"");
        model.setDescription(des+"");
       demandDB.update(model);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back, including the toolbar's up arrow below, closes the form and discards unsaved
        // input.
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // The toolbar's up arrow is handled as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    // A function to validate the input values
    private boolean validation(String text, EditText editText, TextInputLayout inputLayout) {
        boolean i ;
        // Whitespace-only text counts as empty, so "  " fails while " 5 " passes; the saved value
        // keeps its spaces.
        if (text.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            i = false;
        } else {
            // Turning the error off clears a message left by an earlier failed attempt.
            inputLayout.setErrorEnabled(false);
            i = true;
        }
        return i;
    }
}
