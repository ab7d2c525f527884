/*
 * Lists the parts charged to the work order picked in CreateWorkOrder's static fields, newest
 * first, and lets the user add, edit or remove them through one entry dialog. Each change also
 * moves stock in PartsDB when a stock item has the same parts number: adding subtracts, editing
 * subtracts only the difference, and removing puts the quantity back. A new entry starts blank, or
 * is prefilled from the PartsList picker or from a barcode scan; both return through
 * onActivityResult and reopen the dialog as action "3". After each save or removal the host
 * activity recomputes the totals, and the source value decides whether that host is
 * CreateWorkOrder or WorkOrderView.
 */
package com.sylanex.hvi.workorder.wo_parts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.PartsDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.parts.HVI_Parts;
import com.sylanex.hvi.parts.PartsList;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PartsFragment extends Fragment {
    private RecyclerView parts_RecyclerView;
    private MaterialButton add_parts_btn;
    private WoPartsAdapter partsAdapter;
    private String userEmail;
    /**
     * "1" means the host activity is cast to CreateWorkOrder for the total recalculation; any
     * other value means it is cast to WorkOrderView.
     */
    String source;
    /**
     * Supplies the user email, plus the date-time and user ID stamped on new rows.
     */
    SharedValue shared;

    public PartsFragment(String source) {
        this.source = source;
        // Kept in the arguments too, so the fragment re-created by the framework gets it back.
        Bundle arguments = new Bundle();
        arguments.putString("source", source);
        setArguments(arguments);
    }

    /**
     * No-argument form that the framework uses when it re-creates the fragment; source then comes
     * back from the arguments bundle.
     */
    public PartsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments bundle, not the field, is read here, so a re-created instance sees the
        // same source as the original.
        source = getArguments().getString("source");
        View view = inflater.inflate(R.layout.wo_parts_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        parts_RecyclerView = view.findViewById(R.id.parts_RecyclerView);
        add_parts_btn = view.findViewById(R.id.add_parts_btn);

        setPartsDetail();

        add_parts_btn.setOnClickListener(v -> {
            // In these three modes the user is shown the "create the work order first" alert
            // instead of the entry dialog.
            if(CreateWorkOrder.source != null && (CreateWorkOrder.source.equals("insert") || CreateWorkOrder.source.equals("schedule") || CreateWorkOrder.source.equals("inspection"))) {
                alertDialog(getString(R.string.first_create_workorder));
            } else {
                if(CreateWorkOrder.wo_vehicle_number.equals("")){
                    Toast.makeText(getActivity(),R.string.select_vehicle, Toast.LENGTH_SHORT).show();
                } else {
                    // Action "1" opens a blank dialog for a new row; the empty HVI_Parts and
                    // position 0 are placeholders that this action never reads.
                    addPartsItem("1", new HVI_WO_Parts(), new HVI_Parts(), 0);
                }
            }

        });

        // A work order whose status is "4" hides the add button, but its existing rows can still
        // be edited or removed from the popup menu.
        WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
        HVI_Workorder workorder = workOrderDB.getWoModelByID(CreateWorkOrder.wo_row_id);
        String status = workorder.getWo_status();
        if(status != null && status.equals("4")) {
            add_parts_btn.setVisibility(View.GONE);
        }

        return view;
    }

    private void setPartsDetail() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        parts_RecyclerView.setLayoutManager(llm);
        // Only rows whose work order id equals the static wo_row_id are loaded.
        List<HVI_WO_Parts> woPartsList = new WoPartsDB(getActivity()).getPartsWOList(CreateWorkOrder.wo_row_id);

        // newest first
        Collections.sort(woPartsList, new Comparator<HVI_WO_Parts>() {
            @Override
            public int compare(HVI_WO_Parts o1, HVI_WO_Parts o2) {
                String d1 = o1.getAdded_date();
                String d2 = o2.getAdded_date();

                // A formatter is built for every comparison. If either date fails to parse, for
                // example because it is null or in another format, the catch falls through to 0
                // and the pair is treated as equal.
                try {
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dateFormat.parse(d1);
                    Date date2 = dateFormat.parse(d2);
                    // The order is reversed (date2 before date1), so later dates sort to the top.
                    return date2.compareTo(date1);
                } catch (Exception e){}

                return 0;
            }
        });


        // The adapter's positions are the ones handed to the edit and remove actions below, so
        // they must match this sorted list.
        partsAdapter = new WoPartsAdapter(getActivity(), woPartsList);
        parts_RecyclerView.setAdapter(partsAdapter);
        partsAdapter.setClickListener(new WoPartsAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                HVI_WO_Parts oItem = partsAdapter.getItem(position);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.action_menu, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu entries are told apart by their order attribute: 1 edits the row
                        // and 2 asks before removing it.
                        if(item.getOrder() == 1){
                            // Action "2" edits this row in place at its adapter position.
                            addPartsItem("2", oItem, new HVI_Parts(), position);
                        } else if(item.getOrder() == 2){
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The id is read before removal. Stock is given back
                                            // before the row leaves the adapter and the database,
                                            // so partsPlus still sees the row's number and
                                            // quantity.
                                            String parts_id = oItem.getmId();
                                            partsPlus(oItem);
                                            partsAdapter.removeItem(position);
                                            new WoPartsDB(getActivity()).delete(parts_id);
                                            // Totals are recomputed only after the row is gone, so
                                            // the removed cost is no longer counted.
                                            if(source.equals("1")){
                                                ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                                            } else {
                                                ((WorkOrderView) getActivity()).calculateTotalCost("2");
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });

    }

    /**
     * Returns a removed row's quantity to stock. For example, stock "10" plus row quantity "2"
     * writes "12.0", because a float is concatenated to text. If either string fails to parse, the
     * caught exception leaves 0 and "0.0" is written.
     */
    private void partsPlus(HVI_WO_Parts woParts) {
        PartsDB partsDB = new  PartsDB(getActivity());
        List<HVI_Parts> list = partsDB.getPartsListByNumber(woParts.getParts_number());

        // When no stock item carries this parts number, stock is left unchanged.
        if(list.size() > 0) {
            String part_number = woParts.getParts_number();
            String qty         = woParts.getParts_qty();

            HVI_Parts item = partsDB.getPartsByNumber(part_number);
            float currentQty = 0;
            try {
                currentQty = Float.parseFloat(item.getQuantity()) + Float.parseFloat(qty);
            } catch (Exception e) {}

            item.setQuantity(currentQty+"");

            partsDB.update(item);
        }
    }

    /**
     * Subtracts qty from the stock item with this number. Stock "10" minus "3" writes "7.0", and a
     * negative qty adds to stock: "-2" turns "7.0" into "9.0". Callers check availability first,
     * and this method does not check whether a stock item exists.
     */
    private void partsMinus(String part_number, String qty){
        PartsDB partsDB = new  PartsDB(getActivity());
        HVI_Parts item = partsDB.getPartsByNumber(part_number);

        float currentQty = 0;

        try {
            currentQty = Float.parseFloat(item.getQuantity()) - Float.parseFloat(qty);
        } catch (Exception e) {}

        item.setQuantity(currentQty+"");

        partsDB.update(item);
    }
    /**
     * Builds the entry dialog for action "1" (blank new row), "2" (edit oItem at position) or "3"
     * (new row prefilled from the stock item iItem). Saving writes oItem, moves stock and updates
     * the adapter.
     */
    private void addPartsItem(String action, HVI_WO_Parts oItem, HVI_Parts iItem, int position) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.wo_parts_entry_dialog, null);
        builder.setView(dialogView);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputLayout til2 = dialogView.findViewById(R.id.til2);
        TextInputLayout til3 = dialogView.findViewById(R.id.til3);
        TextInputLayout til4 = dialogView.findViewById(R.id.til4);
        TextInputLayout til6 = dialogView.findViewById(R.id.til6);
        TextInputLayout til7 = dialogView.findViewById(R.id.til7);

        TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        TextInputEditText et2 = dialogView.findViewById(R.id.et2);
        TextInputEditText et3 = dialogView.findViewById(R.id.et3);
        TextInputEditText et4 = dialogView.findViewById(R.id.et4);
        TextInputEditText et5 = dialogView.findViewById(R.id.et5);
        TextInputEditText et6 = dialogView.findViewById(R.id.et6);
        TextInputEditText et7 = dialogView.findViewById(R.id.et7);
        Spinner sp_unit = dialogView.findViewById(R.id.sp_unit);

        ImageButton select = dialogView.findViewById(R.id.select);

        Resources resources = getResources();
        String[] items = resources.getStringArray(R.array.unit);

        // Captured before any edit; for action "2" this is the saved quantity that the stock
        // difference is measured against. For a new row it is null, and only the "2" branch reads
        // it.
        String qty = oItem.getParts_qty();

        if(action.equals("2")) {
            dialogTitle.setText(R.string.update_parts_and_material);

            et1.setText(oItem.getParts_number());
            et6.setText(oItem.getPart_number());
            et2.setText(oItem.getParts_name());
            et1.setEnabled(false);
            et2.setEnabled(false);
            et6.setEnabled(false);
            et3.setText(oItem.getParts_qty());
            et4.setText(oItem.getParts_cost());
            et5.setText(oItem.getNote());

            // Selects the spinner entry whose text equals the saved unit.
            int unit_index = Arrays.asList(items).indexOf(oItem.getParts_unit());
            sp_unit.setSelection(unit_index);

            // In edit mode the picker button and the seventh field are hidden and the number and
            // name fields are locked, so the row keeps the same part.
            select.setVisibility(View.GONE);
            til7.setVisibility(View.GONE);
        } else if(action.equals("3")) {
            et1.setText(iItem.getItem_number());
            et6.setText(iItem.getPart_number());
            et2.setText(iItem.getItem_name());
            et1.setEnabled(false);
            et2.setEnabled(false);
            et6.setEnabled(false);
            // A prefilled row starts at quantity 1, with the stock item's amount as unit cost and
            // its description as the note.
            et3.setText("1");
            et4.setText(iItem.getAmount());
            et5.setText(iItem.getItem_desc());
            et7.setText(iItem.getLocation_name());

            int unit_index = Arrays.asList(items).indexOf(iItem.getUnit());
            sp_unit.setSelection(unit_index);
        }

        // The save button gets no listener here; its real handler is attached after show(), so a
        // failed check can return and leave the dialog open.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });

        builder.setNeutralButton(R.string.barcode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Without camera permission, the permission is requested with code 119 and no scan
                // starts now; with it, the scanner opens. Either way the entry dialog is
                // dismissed.
                int rc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if(rc != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    scanBarCode();
                }

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });

        // AlertDialog.getButton returns the button only after show(), so show() must come before
        // the save handler below is attached.
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // The picker is opened with a "select" extra. onActivityResult recognises its
                // reply by result code 302 and opens a fresh dialog, which is why this one is
                // dismissed.
                Intent intent = new Intent(getActivity(), PartsList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent,302);

                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String parts_number         = et1.getText().toString().trim();
                String parts_name           = et2.getText().toString().trim();
                String parts_qty            = et3.getText().toString().trim();
                String parts_cost           = et4.getText().toString().trim();
                String note                 = et5.getText().toString().trim();
                String part_number          = et6.getText().toString().trim();
                String unit                 = sp_unit.getSelectedItem().toString().trim();

                // Fields are checked in this order, and the first empty one gets the error and
                // focus and stops the save.
                if(!validation(parts_number, et1, til1)){
                    return;
                }
                if(!validation(part_number, et6, til6)){
                    return;
                }
                if(!validation(parts_name, et2, til2)){
                    return;
                }
                if(!validation(parts_qty, et3, til3)){
                    return;
                }
                if(!validation(parts_cost, et4, til4)){
                    return;
                }

                // Validation checks only for empty text; the number fields still let a lone "."
                // through, which is refused here as in the other entry screens.
                if(parts_qty.equals(".")) {
                    til3.setError(getString(R.string.invalid));
                    et3.requestFocus();
                    return;
                }
                if(parts_cost.equals(".")) {
                    til4.setError(getString(R.string.invalid));
                    et4.requestFocus();
                    return;
                }
                // For example, quantity "2" and cost "7.5" give 15.0, stored as "15.00".
                float totalCost = Float.parseFloat(parts_qty) * Float.parseFloat(parts_cost);
                String total = String.format(Locale.ENGLISH, "%.2f", totalCost);

                // The work order is reloaded only to copy its number onto the row; a null number
                // leaves the row's workorder field as it was.
                HVI_Workorder woItem = new WorkOrderDB(getActivity()).getWoModelByID(CreateWorkOrder.wo_row_id);

                oItem.setMaster_email(userEmail);
                oItem.setVehicle_number(CreateWorkOrder.wo_vehicle_number);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                if(woItem.getWo_number() != null) {
                    oItem.setWorkorder(woItem.getWo_number());
                }
                oItem.setParts_number(parts_number);
                oItem.setPart_number(part_number);
                oItem.setParts_name(parts_name);
                oItem.setParts_qty(parts_qty);
                oItem.setParts_cost(parts_cost);
                oItem.setNote(note);
                oItem.setTotal_cost(total);
                oItem.setParts_unit(unit);

                // For a new row whose parts number matches a stock item, the request must not
                // exceed stock. With stock "4", a request of "5" shows an error and saves nothing;
                // a request of "3" leaves "1.0" in stock.
                if(action.equals("1") || action.equals("3")) {
                    PartsDB partsDB = new PartsDB(getActivity());
                    List<HVI_Parts> list = partsDB.getPartsListByNumber(oItem.getParts_number());
                    if(list.size() > 0){
                        HVI_Parts iItem = partsDB.getPartsByNumber(parts_number);

                        float totalQuantity = Float.parseFloat(iItem.getQuantity());

                        if(totalQuantity < Float.parseFloat(parts_qty)) {
                            et3.setError(getString(R.string.quantity_not_available));
                            et3.requestFocus();
                            return;
                        } else {
                            til3.setErrorEnabled(false);
                            partsMinus(parts_number, parts_qty);
                        }
                    }

                    // Date and user are stamped only on insert, so an edit keeps the original
                    // stamps and sort position.
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    // The id returned by the insert is kept on the object so that later edits and
                    // removals reach the same row.
                    String id = new WoPartsDB(getActivity()).insert(oItem);
                    oItem.setmId(id);
                    partsAdapter.addItem(oItem);
                } else if(action.equals("2")){
                    PartsDB partsDB = new PartsDB(getActivity());
                    List<HVI_Parts> list = partsDB.getPartsListByNumber(oItem.getParts_number());
                    if(list.size() > 0){
                        HVI_Parts iItem = partsDB.getPartsByNumber(parts_number);

                        float currentQty = Float.parseFloat(iItem.getQuantity());
                        // only the difference to the previously saved quantity is taken from stock
                        float newQty     = Float.parseFloat(parts_qty) - Float.parseFloat(qty);

                        if(currentQty < newQty) {
                            // The listed item keeps its saved quantity, which a later edit or
                            // removal takes as what is out of stock.
                            oItem.setParts_qty(qty);
                            Toast.makeText(getActivity(), R.string.quantity_not_available, Toast.LENGTH_SHORT).show();
                            et3.setError(getString(R.string.quantity_not_available));
                            et3.requestFocus();
                            return;
                        } else {
                            til3.setErrorEnabled(false);
                            partsMinus(parts_number, newQty+"");
                        }
                    }
                    // The row is updated even when no stock item matches its parts number.
                    new WoPartsDB(getActivity()).update(oItem);
                    partsAdapter.updateItem(position, oItem);
                }
                alertDialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // The host recomputes totals only after a successful save, not when a check
                // returns early.
                if(source.equals("1")){
                    ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                } else {
                    ((WorkOrderView) getActivity()).calculateTotalCost("2");
                }
            }
        });
    }

    /**
     * Request code 9001 is what onActivityResult matches to handle the scanned value.
     */
    private void scanBarCode() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reply is matched on result code 302, not the request code. The stock item
        // named by the "id" extra prefills a new action "3" dialog.
        if (resultCode == 302){
            String partsId = data.getStringExtra("id");
            HVI_Parts iItem = new PartsDB(getActivity()).getPartsByID(partsId);
            addPartsItem("3", new HVI_WO_Parts(), iItem, 0);
        }
        // A successful scan with data looks the barcode up as a parts number. The first match
        // prefills a new action "3" dialog, and no match shows a toast.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String barcode = data.getStringExtra("barcode");

                    PartsDB partsDB = new PartsDB(getActivity());
                    List<HVI_Parts> list = partsDB.getPartsListByNumber(barcode);

                    if(list.size() > 0) {
                        addPartsItem("3", new HVI_WO_Parts(), list.get(0), 0);
                    } else {
                        Toast.makeText(getActivity(), R.string.parts_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Returns false and puts the "required" error and focus on the field when the text is blank
     * after trimming; otherwise it clears that field's error and returns true.
     */
    private boolean validation(String data, TextInputEditText editText, TextInputLayout layout) {
        if (data.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Shows a plain alert with an OK button that only closes it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

}
