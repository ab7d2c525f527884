/*
 * Records tools being issued to and returned from workers, keeping a tool's stock count and its
 * history record in step. onCreate reads the "source" and "row_id" extras and picks one of three
 * modes: return, update, or issue (the default). For return and update it loads the history
 * record, fills the fields and locks the ones that may not change. Pickers for tool list, barcode,
 * vehicle, team member, and date then time write into the text fields. The insert button sends the
 * mode to funReturnedTool, funUpdateTool or funIssuedTool, which validate the fields, change stock
 * in ToolsDB where needed, write ToolsHistoryDB and close the screen.
 */
package com.sylanex.hvi.tools;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.ToolsDB;
import com.sylanex.hvi.database.ToolsHistoryDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.tools.inventory.HVI_Tools;
import com.sylanex.hvi.tools.inventory.ToolAdapter;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.labor.HVI_WO_Labor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen state is the view fields plus row_id and source, read once in onCreate. Every handler
 * reads its values from the text fields again when it runs instead of keeping copies.
 */
public class Check_in_Check_out extends BaseActivity {
    /**
     * Field roles, going by the getters and setters they feed: et1 serial number, et2 tool name,
     * et3 site, et4 linked vehicle, et5 check-out time, et6 checked out by, et7 checked out to,
     * et8 quantity, et9 check-out note, et10 check-in time, et11 checked in by, et12 checked in
     * to, et13 good, et14 damaged and et15 lost quantities, et16 check-in note.
     */
    TextInputEditText et2, et3, et4, et5, et6, et7, et8, et9, et10, et11, et12, et13, et14, et15, et16;
    TextInputEditText et1;
    /**
     * Each tilN wraps the etN with the same number and shows the "required" error that validate
     * sets on it.
     */
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8, til9, til10, til11, til12, til13, til14, til15, til16;

    /**
     * Supplies the signed-in user's email (stored as master_email on new records) and the creation
     * timestamp for issued entries.
     */
    SharedValue shared;
    /**
     * row_id is the history record's id and is used only in the return and update modes. source is
     * "return", "update", or anything else including null, which means issue mode.
     */
    String userEmail, row_id, source;
    /**
     * Two sections that fold open and shut. The arrow buttons toggle them, and return mode starts
     * with layout1 folded and layout2 open.
     */
    LinearLayout layout1, layout2;
    RelativeLayout return_layout;
    /**
     * select opens the searchable tool list, select_vehicle opens VehicleList for a result, and
     * bar_code starts the camera scanner.
     */
    ImageView select, select_vehicle, bar_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_create);

        TextView cancel = findViewById(R.id.cancel);
        TextView title = findViewById(R.id.title);
        TextView insert_button = findViewById(R.id.insert_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shared = new SharedValue(Check_in_Check_out.this);
        // A null default means userEmail stays null when no email has been saved.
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
        til12 = findViewById(R.id.til12);
        til13 = findViewById(R.id.til13);
        til14 = findViewById(R.id.til14);
        til15 = findViewById(R.id.til15);
        til16 = findViewById(R.id.til16);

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
        et11 = findViewById(R.id.et11);
        et12 = findViewById(R.id.et12);
        et13 = findViewById(R.id.et13);
        et14 = findViewById(R.id.et14);
        et15 = findViewById(R.id.et15);
        et16 = findViewById(R.id.et16);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        return_layout = findViewById(R.id.return_layout);
        ImageView layout1_arrow = findViewById(R.id.layout1_arrow);
        ImageView layout2_arrow = findViewById(R.id.layout2_arrow);


        // The check reads visibility, and collapse sets GONE only on the animation's last frame. A
        // tap during a collapse therefore still sees VISIBLE.
        layout1_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the section
                if (layout1.getVisibility() == View.VISIBLE) {
                    Check_in_Check_out.collapse(layout1);
                } else {
                    Check_in_Check_out.expand(layout1);
                }
            }
        });

        layout2_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the section
                if (layout2.getVisibility() == View.VISIBLE) {
                    Check_in_Check_out.collapse(layout2);
                } else {
                    Check_in_Check_out.expand(layout2);
                }
            }
        });


        select = findViewById(R.id.select);
        select_vehicle = findViewById(R.id.select_vehicle);
        bar_code = findViewById(R.id.bar_code);

        // Both extras may be absent. A missing source falls through to issue mode, which never
        // reads row_id.
        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");

        // Return mode hides the tool and vehicle pickers and shows the check-in section, since the
        // tool was fixed when it was issued.
        if (source != null && source.equals("return")) {
            title.setText(getString(R.string.tool_return));
            insert_button.setText(getString(R.string.return1));
            select.setVisibility(View.GONE);
            select_vehicle.setVisibility(View.GONE);
            return_layout.setVisibility(View.VISIBLE);

            // These run before the first layout pass, when the measured height is still 0.
            // collapse therefore only hides layout1 when its animation ends, while expand measures
            // layout2 itself.
            collapse(layout1);
            expand(layout2);

            ToolsHistoryDB tool_hist_db = new ToolsHistoryDB(Check_in_Check_out.this);
            HVI_Tools_History data = tool_hist_db.getToolsHistoryByID(row_id);
            // The check-out side is read-only on return; only the check-in fields (et10 to et16)
            // can be edited.
            et1.setEnabled(false);
            et2.setEnabled(false);
            et3.setEnabled(false);
            et4.setEnabled(false);
            et5.setEnabled(false);
            et6.setEnabled(false);
            et7.setEnabled(false);
            et8.setEnabled(false);
            et9.setEnabled(false);

            et1.setText(data.getSerial_number());
            et2.setText(data.getTool_name());
            et3.setText(data.getSite());
            et4.setText(data.getLinked_vehicle());
            et5.setText(data.getCheck_out_time());
            et6.setText(data.getCheck_out_by());
            et7.setText(data.getCheck_out_to());
            et8.setText(data.getQuantity());
            et9.setText(data.getCheck_out_note());

            //status= 1 (issued) 2 (fully returned) 3 (partially returned) 4 (fully accounted for, some lost)

            if (data.getStatus().equals("2") || data.getStatus().equals("4")) {
                et10.setEnabled(false);
                et11.setEnabled(false);
                et12.setEnabled(false);
                et13.setEnabled(false);
                et14.setEnabled(false);
                et15.setEnabled(false);
                et16.setEnabled(false);

                et10.setText(data.getCheck_in_time());
                et11.setText(data.getCheck_in_by());
                et12.setText(data.getCheck_in_to());
                et13.setText(data.getCheck_in_good_qty());
                et14.setText(data.getCheck_in_damaged_qty());
                et15.setText(data.getCheck_in_lost_qty());
                et16.setText(data.getCheck_in_note());

                insert_button.setEnabled(false);
                insert_button.setAlpha(0.5f);

                successAlertDialog(getString(R.string.already_returned));

            } else if (data.getStatus().equals("3")) {
                et10.setEnabled(false);
                et11.setEnabled(false);
                et12.setEnabled(false);
                et10.setText(data.getCheck_in_time());
                et11.setText(data.getCheck_in_by());
                et12.setText(data.getCheck_in_to());
                et16.setText(data.getCheck_in_note());
            }
        } else if (source != null && source.equals("update")) {
            title.setText(R.string.update_entry);
            insert_button.setText(getString(R.string.update));

            ToolsHistoryDB tool_hist_db = new ToolsHistoryDB(Check_in_Check_out.this);
            HVI_Tools_History data = tool_hist_db.getToolsHistoryByID(row_id);
            et1.setEnabled(false);
            et2.setEnabled(false);

            et1.setText(data.getSerial_number());
            et2.setText(data.getTool_name());
            et3.setText(data.getSite());
            et4.setText(data.getLinked_vehicle());
            et5.setText(data.getCheck_out_time());
            et6.setText(data.getCheck_out_by());
            et7.setText(data.getCheck_out_to());
            et8.setText(data.getQuantity());
            et8.setEnabled(false);
            et9.setText(data.getCheck_out_note());
            et10.setText(data.getCheck_in_time());
            et11.setText(data.getCheck_in_by());
            et12.setText(data.getCheck_in_to());
            et13.setText(data.getCheck_in_good_qty());
            et14.setText(data.getCheck_in_damaged_qty());
            et15.setText(data.getCheck_in_lost_qty());
            et16.setText(data.getCheck_in_note());
            // The check-in quantities are locked too. funUpdateTool writes them back unchanged and
            // never touches stock, so stock cannot drift through an edit.
            et13.setEnabled(false);
            et14.setEnabled(false);
            et15.setEnabled(false);

            // A record still in status 1 has no check-in data, so the check-in section is hidden.
            if (data.getStatus().equals("1")) {
                return_layout.setVisibility(View.GONE);
            } else {
                return_layout.setVisibility(View.VISIBLE);
            }


        } else {
            title.setText(R.string.tool_issue);
            return_layout.setVisibility(View.GONE);
        }


        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToolListDialog();
            }
        });


        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If camera permission is already granted the scanner opens at once. Otherwise
                // permission is requested with code 119 and no scan starts on this tap.
                if (ContextCompat.checkSelfPermission(Check_in_Check_out.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Check_in_Check_out.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Check_in_Check_out.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    } else {
                        // Camera permission is not granted yet, request it.
                        ActivityCompat.requestPermissions(Check_in_Check_out.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    }
                } else {
                    scanBarCode();
                }
            }
        });

        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "select" extra asks VehicleList to return a choice. The chosen vehicle comes
                // back through onActivityResult, which puts its serial in et4.
                Intent intent = new Intent(Check_in_Check_out.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        // The date picker is followed by a time picker. src 1 sends the result to et5 (check-out
        // time) and src 2 to et10 (check-in time).
        et5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(1);
            }
        });

        // The same team dialog serves et6, et7, et11 and et12. It writes the chosen member's email
        // into whichever field was passed.
        et6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et6);
            }
        });

        et7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et7);
            }
        });


        et10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(2);
            }
        });

        et11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et11);
            }
        });

        et12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog(et12);
            }
        });

        // source is checked again at click time with the same tests as onCreate, so the button
        // action always matches the layout that was set up.
        insert_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (source != null && source.equals("return")) {
                    funReturnedTool();
                } else if (source != null && source.equals("update")) {
                    funUpdateTool();
                } else {
                    funIssuedTool();
                }
            }
        });


    }


    /**
     * Issues a tool. It validates the required fields, checks stock in ToolsDB, deducts the issued
     * quantity, and inserts a new history record with status 1.
     */
    private void funIssuedTool() {

        String serialNum = et1.getText().toString();
        String toolName = et2.getText().toString();
        String site = et3.getText().toString();
        String vehicle = et4.getText().toString();
        String checkout_date = et5.getText().toString();
        String checkout_by = et6.getText().toString();
        String checkout_to = et7.getText().toString();
        String quantity = et8.getText().toString();
        String other_note = et9.getText().toString();

        // Checks run in screen order and stop at the first empty field, which gets the error and
        // focus. Site, vehicle and note are optional.
        if (!validate(serialNum, et1, til1)) {
            return;
        }
        if (!validate(toolName, et2, til2)) {
            return;
        }
        if (!validate(checkout_date, et5, til5)) {
            return;
        }
        if (!validate(checkout_by, et6, til6)) {
            return;
        }
        if (!validate(checkout_to, et7, til7)) {
            return;
        }
        if (!validate(quantity, et8, til8)) {
            return;
        }

        ToolsDB tool_db = new ToolsDB(Check_in_Check_out.this);
        // The tool is looked up by the serial in et1. That serial comes from the tool list or the
        // barcode scan, though et1 stays editable in this mode.
        HVI_Tools data = tool_db.getToolsByNumber(serialNum);

        // Both values go through Integer.parseInt, so a quantity that is not a whole number throws
        // instead of being rejected here.
        int available_qty = Integer.parseInt(data.getQuantity());
        int given_qty = Integer.parseInt(quantity);

        // Example: 5 in stock and 3 requested leaves 2 in stock. With 6 requested, the alert shows
        // and neither table changes.
        if (available_qty < given_qty) {
            alertDialog(getString(R.string.quantity_not_available));
            return;
        }

        //decrease tool quantity
        available_qty = available_qty - given_qty;
        data.setQuantity("" + available_qty);

        // Stock is written before the history insert, so the deduction is saved by the time the
        // record exists.
        tool_db.update(data);

        HVI_Tools_History tool_hist = new HVI_Tools_History();
        tool_hist.setMaster_email(userEmail);
        tool_hist.setSerial_number(serialNum);//serial number
        tool_hist.setTool_name(toolName);//tool name
        tool_hist.setSite(site);//site
        tool_hist.setLinked_vehicle(vehicle);//vehicle
        tool_hist.setCreated_date(shared.getDateTime());

        // A new record starts as "1" (issued) with all check-in fields empty. Return mode later
        // reads those fields as zero.
        tool_hist.setStatus("1");
        tool_hist.setQuantity(quantity);
        tool_hist.setCheck_out_time(checkout_date);
        tool_hist.setCheck_out_by(checkout_by);
        tool_hist.setCheck_out_to(checkout_to);
        tool_hist.setCheck_out_note(other_note);

        ToolsHistoryDB tool_hist_db = new ToolsHistoryDB(this);
        tool_hist_db.insert(tool_hist);
        finish();
    }

    /**
     * Records a full or partial return. New quantities are added to those already on the record,
     * the status is worked out again, and the good and damaged units go back into stock.
     */
    private void funReturnedTool() {

        String serialNum = et1.getText().toString();
        String quantity = et8.getText().toString();

        String check_in_time = et10.getText().toString();
        String check_in_by = et11.getText().toString();
        String check_in_to = et12.getText().toString();
        String check_in_good_qty = et13.getText().toString();
        String check_in_damaged_qty = et14.getText().toString();
        String check_in_lostted_qty = et15.getText().toString();
        String check_in_note = et16.getText().toString();

        // Time and who returned it to whom are required. The three quantity fields only need at
        // least one of them filled.
        if (!validate(check_in_time, et10, til10)) {
            return;
        }
        if (!validate(check_in_by, et11, til11)) {
            return;
        }
        if (!validate(check_in_to, et12, til12)) {
            return;
        }

        if (check_in_good_qty.equals("") && check_in_damaged_qty.equals("") && check_in_lostted_qty.equals("")) {
            alertDialog(getString(R.string.returned_quantity_is_empty));
            return;
        }
        // A lone "." would fail Integer.parseInt below, so it is turned away with an alert first.
        if (check_in_good_qty.equals(".") || check_in_damaged_qty.equals(".") || check_in_lostted_qty.equals(".")) {
            alertDialog(getString(R.string.returned_quantity_is_invalid));
            return;
        }

        ToolsHistoryDB tool_hist_db = new ToolsHistoryDB(Check_in_Check_out.this);
        // The stored record gives the running totals from earlier partial returns, which this
        // batch adds to.
        HVI_Tools_History tool_hist_data = tool_hist_db.getToolsHistoryByID(row_id);

        // good_qty becomes the stored total plus this batch, while good_qty_to_be_restored counts
        // only this batch. Only the new units go back into stock.
        int good_qty = 0;
        int good_qty_to_be_restored = 0;
        if (!check_in_good_qty.trim().isEmpty()) {
            good_qty = Integer.parseInt(check_in_good_qty);
            good_qty_to_be_restored = good_qty_to_be_restored + Integer.parseInt(check_in_good_qty);
        }
        if (tool_hist_data.getCheck_in_good_qty() != null && !(tool_hist_data.getCheck_in_good_qty().isEmpty())) {
            good_qty = good_qty + Integer.parseInt(tool_hist_data.getCheck_in_good_qty());
        }

        // Damaged units are also added to good_qty_to_be_restored, so they return to stock just
        // like good ones.
        int damaged_qty = 0;
        if (!check_in_damaged_qty.trim().isEmpty()) {
            damaged_qty = Integer.parseInt(check_in_damaged_qty);
            good_qty_to_be_restored = good_qty_to_be_restored + Integer.parseInt(check_in_damaged_qty);
        }
        if (tool_hist_data.getCheck_in_damaged_qty() != null && !(tool_hist_data.getCheck_in_damaged_qty().isEmpty())) {
            damaged_qty = damaged_qty + Integer.parseInt(tool_hist_data.getCheck_in_damaged_qty());
        }

        // Lost units add to the record's lost total but never to the stock restore.
        int lostted_qty = 0;
        if (!check_in_lostted_qty.trim().isEmpty()) {
            lostted_qty = Integer.parseInt(check_in_lostted_qty);
        }
        if (tool_hist_data.getCheck_in_lost_qty() != null && !(tool_hist_data.getCheck_in_lost_qty().isEmpty())) {
            lostted_qty = lostted_qty + Integer.parseInt(tool_hist_data.getCheck_in_lost_qty());
        }

        // Running totals across all returns so far. Example: 10 issued, 3 good stored, and this
        // batch 5 good, 1 damaged, 1 lost gives 8 + 1 + 1 = 10.
        int total_returned_qty = good_qty + damaged_qty + lostted_qty;
        String status = "3";

        // If the total goes over the issued quantity, for example 11 against 10 issued, nothing is
        // saved and the alert shows.
        if (total_returned_qty > Integer.parseInt(quantity)) {
            alertDialog(getString(R.string.returned_quantity_can_not_be_more_than_issued_quantity));
            return;
        }

        // From the example above, total 10 equals 10 issued and lost is 1, so the status is "4".
        // Without the lost unit, good plus damaged of 9 is under 10, giving "3". Good plus damaged
        // of 10 gives "2".
        if (lostted_qty > 0 && total_returned_qty == Integer.parseInt(quantity)) {

            status = "4"; //everything accounted for, some lost

        } else if ((good_qty + damaged_qty) < Integer.parseInt(quantity)) {

            status = "3"; //partially returned
        } else {
            status = "2"; //complete return
        }

        // This is always true when reached from the return button, since funReturnedTool is only
        // called in return mode.
        if (source != null && source.equals("return")) {
            ToolsDB tool_db = new ToolsDB(Check_in_Check_out.this);
            HVI_Tools data = tool_db.getToolsByNumber(serialNum);

            int available_qty = Integer.parseInt(data.getQuantity());

            //restock tool quantity
            available_qty = available_qty + good_qty_to_be_restored;
            data.setQuantity("" + available_qty);
            tool_db.update(data);
        }

        //update tool_history data
        tool_hist_data.setCheck_in_time(check_in_time);
        tool_hist_data.setCheck_in_by(check_in_by);
        tool_hist_data.setCheck_in_to(check_in_to);
        // Totals are stored, not the batch, so the next partial return adds to the right base.
        tool_hist_data.setCheck_in_good_qty(good_qty + "");
        tool_hist_data.setCheck_in_damaged_qty(damaged_qty + "");
        tool_hist_data.setCheck_in_lost_qty(lostted_qty + "");
        tool_hist_data.setCheck_in_note(check_in_note);
        tool_hist_data.setStatus(status);

        tool_hist_db = new ToolsHistoryDB(this);
        tool_hist_db.update(tool_hist_data);
        finish();


    }


    /**
     * Edits an existing record without changing stock or status. It rewrites every field from the
     * screen, which matches the record only because quantity and the check-in counts were locked
     * in onCreate.
     */
    private void funUpdateTool() {
        String serialNum = et1.getText().toString();
        String toolName = et2.getText().toString();
        String site = et3.getText().toString();
        String vehicle = et4.getText().toString();
        String checkout_date = et5.getText().toString();
        String checkout_by = et6.getText().toString();
        String checkout_to = et7.getText().toString();
        String quantity = et8.getText().toString();
        String other_note = et9.getText().toString();

        if (!validate(serialNum, et1, til1)) {
            return;
        }
        if (!validate(toolName, et2, til2)) {
            return;
        }
        if (!validate(checkout_date, et5, til5)) {
            return;
        }
        if (!validate(checkout_by, et6, til6)) {
            return;
        }
        if (!validate(checkout_to, et7, til7)) {
            return;
        }
        if (!validate(quantity, et8, til8)) {
            return;
        }

        String check_in_time = et10.getText().toString();
        String check_in_by = et11.getText().toString();
        String check_in_to = et12.getText().toString();
        String check_in_good_qty = et13.getText().toString();
        String check_in_damaged_qty = et14.getText().toString();
        String check_in_lostted_qty = et15.getText().toString();
        String check_in_note = et16.getText().toString();

        ToolsHistoryDB tool_hist_db = new ToolsHistoryDB(Check_in_Check_out.this);
        HVI_Tools_History tool_hist_data = tool_hist_db.getToolsHistoryByID(row_id);
        // Check-in fields are required only once the record has left status 1. While the tool is
        // still issued they may stay empty.
        if (!tool_hist_data.getStatus().equals("1")) {
            if (!validate(check_in_time, et10, til10)) {
                return;
            }
            if (!validate(check_in_by, et11, til11)) {
                return;
            }
            if (!validate(check_in_to, et12, til12)) {
                return;
            }
            if (check_in_good_qty.equals("") && check_in_damaged_qty.equals("") && check_in_lostted_qty.equals("")) {
                alertDialog(getString(R.string.returned_quantity_is_empty));
                return;
            }
            if (check_in_good_qty.equals(".") || check_in_damaged_qty.equals(".") || check_in_lostted_qty.equals(".")) {
                alertDialog(getString(R.string.returned_quantity_is_invalid));
                return;
            }
        }

        // All sixteen values are copied across whether or not they changed, so an empty field
        // clears the stored value.
        tool_hist_data.setSerial_number(serialNum);
        tool_hist_data.setTool_name(toolName);
        tool_hist_data.setSite(site);
        tool_hist_data.setLinked_vehicle(vehicle);
        tool_hist_data.setQuantity(quantity);
        tool_hist_data.setCheck_out_time(checkout_date);
        tool_hist_data.setCheck_out_by(checkout_by);
        tool_hist_data.setCheck_out_to(checkout_to);
        tool_hist_data.setCheck_out_note(other_note);
        tool_hist_data.setCheck_in_time(check_in_time);
        tool_hist_data.setCheck_in_by(check_in_by);
        tool_hist_data.setCheck_in_to(check_in_to);
        tool_hist_data.setCheck_in_good_qty(check_in_good_qty);
        tool_hist_data.setCheck_in_damaged_qty(check_in_damaged_qty);
        tool_hist_data.setCheck_in_lost_qty(check_in_lostted_qty);
        tool_hist_data.setCheck_in_note(check_in_note);

        //finally update the data
        tool_hist_db = new ToolsHistoryDB(this);
        tool_hist_db.update(tool_hist_data);

        finish();

    }

    /**
     * Returns false for blank or whitespace-only text, setting the "required" error and moving
     * focus there. Otherwise it clears any error left from an earlier try.
     */
    private boolean validate(String name, EditText et, TextInputLayout textInputLayout) {
        if (name.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shows a searchable, newest-first list of all tools. Picking one fills the serial (et1) and
     * name (et2) and closes the dialog.
     */
    private void getToolListDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogView);
        TextView spinnerTitle = dialogView.findViewById(R.id.spinerTitle);

        ToolsDB tool_db = new ToolsDB(Check_in_Check_out.this);
        List<HVI_Tools> tool_list = tool_db.getToolsList();
        // Sorts descending: m2 is compared with m1, so later created dates come first.
        Collections.sort(tool_list, new Comparator<HVI_Tools>() {
            public int compare(HVI_Tools m1, HVI_Tools m2) {
                String d1 = m1.getCreated_date();
                String d2 = m2.getCreated_date();
                try {
                    // The pattern matches the day-month-year, 12-hour, AM/PM shape. If either date
                    // fails to parse, the whole pair is compared as plain strings, still in
                    // descending order.
                    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date m_d1 = format.parse(d1);
                    Date m_d2 = format.parse(d2);
                    return m_d2.compareTo(m_d1);
                } catch (ParseException e) {
                    // For invalid date formats, just do string comparison.
                    return d2.compareTo(d1);
                }
            }
        });

        ToolAdapter mAdapter = new ToolAdapter(Check_in_Check_out.this, tool_list);

        spinnerTitle.setText(R.string.select_tools);

        RecyclerView list = dialogView.findViewById(R.id.list);

        EditText searchBox = dialogView.findViewById(R.id.searchBox);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // count < before means characters were deleted. The adapter is first reset to the
                // full list.
                if (count < before) {
                    mAdapter.resetData();
                }
                // Each keystroke filters the current list. After a deletion the reset restores
                // full data first, so the shorter query can match items the longer one had
                // removed.
                mAdapter.getFilter().filter(s);
            }

        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the soft keyboard hidden after the dialog closes, since the search box may
                // have opened it.
                Check_in_Check_out.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The click listener is set after create() so it can capture the dialog and close it once
        // a tool is picked.
        mAdapter.setClickListener(new ToolAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                et1.setText(mAdapter.getItem(position).getSerial_number());
                et2.setText(mAdapter.getItem(position).getTool_name());

                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 301) {
            // The picked vehicle's id comes back under "id", and the serial of the first vehicle
            // returned for that id goes into et4.
            String vehicle_id = data.getStringExtra("id");
            VehicleDB vehicle_db = new VehicleDB(Check_in_Check_out.this);
            List<HVI_VehiclesInv> vehicleList = vehicle_db.getVehicle(vehicle_id);

            et4.setText(vehicleList.get(0).getVehicleSerial());
        }


        // 9001 matches scanBarCode's request. A successful scan returns the code under "barcode",
        // which is looked up among the tools.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");
                ToolsDB tool_db = new ToolsDB(Check_in_Check_out.this);
                List<HVI_Tools> tool_list = tool_db.getToolsListByBarcode(barcode);

                // If several tools share the barcode, the first one is used. With no match, an
                // alert shows and the fields stay as they were.
                if (tool_list.size() > 0) {
                    et1.setText(tool_list.get(0).getSerial_number());
                    et2.setText(tool_list.get(0).getTool_name());
                } else {
                    alertDialog(getString(R.string.tool_not_found));
                }
            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a searchable team list and writes the chosen member's email into the field passed in,
     * whichever field the caller gives.
     */
    private void teamSelectDialog(TextInputEditText et6) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogView);
        TextView spinnerTitle = dialogView.findViewById(R.id.spinerTitle);
        RecyclerView list = dialogView.findViewById(R.id.list);
        EditText searchBox = dialogView.findViewById(R.id.searchBox);

        spinnerTitle.setText(R.string.select_worker);

        TeamDB teamDB = new TeamDB(this);
        List<HVI_AccessControl> teamLsts = teamDB.getTeamList();

        LaborDB db = new LaborDB(this);
        // Workers already on the labor list of the work order in CreateWorkOrder.wo_row_id are
        // left out. That static value links this dialog to the work-order screen.
        List<HVI_WO_Labor> laborList = db.getLaborWOList(CreateWorkOrder.wo_row_id);

        List<String> labores = new ArrayList<>();

        for (int i = 0; i < laborList.size(); i++) {
            labores.add(laborList.get(i).getUser_id());
        }

        List<HVI_AccessControl> teamLsts1 = new ArrayList<>();

        // A team member is skipped when their email equals a labor entry's user id. Example: with
        // labor ids {a, b} and team {a, c}, only c is shown.
        for (int i = 0; i < teamLsts.size(); i++) {
            if (!labores.contains(teamLsts.get(i).getEmailid()))
                teamLsts1.add(teamLsts.get(i));
        }
        // The one-element array gives the anonymous listeners a final reference to the adapter.
        final TeamAdapter[] mAdapter = new TeamAdapter[1];

        mAdapter[0] = new TeamAdapter(Check_in_Check_out.this, teamLsts1, "single");

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter[0]);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Check_in_Check_out.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Same rule as the tool search: a deletion resets to the full filtered team list
                // before applying the new query.
                if (count < before) {
                    mAdapter[0].resetData();
                }
                mAdapter[0].getFilter().filter(s);
            }

        });
        final AlertDialog alertDialog = builder.create();

        mAdapter[0].setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                et6.setText(mAdapter[0].getItem(position).getEmailid());
                alertDialog.dismiss();
            }
        });

        // Adjust-resize keeps the list and search box visible above the soft keyboard.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
    }

    /**
     * Failure-style alert (failed icon) with one OK button that only closes it. Callers return
     * straight after, so the screen stays open for corrections.
     */
    private void alertDialog(String alertTxt) {
        MaterialAlertDialogBuilder mAlertDialog = new MaterialAlertDialogBuilder(Check_in_Check_out.this);
        mAlertDialog.setMessage(alertTxt);
        mAlertDialog.setTitle(R.string.alert);
        mAlertDialog.setIcon(R.drawable.ic_failed_alert);
        mAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Same as alertDialog but with the success icon. In return mode it tells the user that the
     * record is already closed.
     */
    private void successAlertDialog(String alertTxt) {
        MaterialAlertDialogBuilder mAlertDialog = new MaterialAlertDialogBuilder(Check_in_Check_out.this);
        mAlertDialog.setMessage(alertTxt);
        mAlertDialog.setTitle(R.string.alert);
        mAlertDialog.setIcon(R.drawable.ic_success_alert);
        mAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Same blank check and error handling as validate, but limited to TextInputEditText.
     */
    private boolean validationString(String name, TextInputEditText et, TextInputLayout textInputLayout) {
        if (name.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same body as validationString. Nothing here checks that the text is a number.
     */
    private boolean validationNumber(String name, TextInputEditText et, TextInputLayout textInputLayout) {
        if (name.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Opens on today's date. The chosen date becomes a day-month-year string and is passed to
     * setTime together with src, which says which field gets the result.
     */
    private void setDate(final int src) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(Check_in_Check_out.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // month is zero-based, which matches theMonth's array index: 0 gives "Jan" and 11
                // gives "Dec".
                String fromMonth = theMonth(month);
                int dayInt = datePicker.getDayOfMonth();
                String myday = "" + dayInt;
                // Single-digit days get a leading zero, so day 5 with month index 2 produces
                // "05-Mar-" followed by the four-digit year.
                if (dayInt < 10) {
                    myday = "0" + dayInt;
                }

                final String oDate = myday + "-" + fromMonth + "-" + datePicker.getYear();

                setTime(oDate,src);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    private void scanBarCode() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 9001);
    }

    /**
     * Opens a 12-hour time picker at the current time and appends the chosen time to oDate before
     * writing the result into et5 or et10.
     */
    private void setTime(final String oDate, final int src) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                boolean isPM = (hourOfDay >= 12);
                // Converts 24-hour input to 12-hour. Hour 0 gives "12:mm AM", 12 gives "12:mm PM"
                // and 13 gives "01:mm PM". With the date this forms the dd-MMM-yyyy hh:mm a shape.
                String currTime = String.format("%02d:%02d %s", (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM");

                // Any src other than 1 or 2 closes the picker without writing a value.
                if (src == 1) {
                    et5.setText(oDate + " " + currTime);
                } else if (src == 2) {
                    et10.setText(oDate + " " + currTime);
                }

            }
        }, hour, minute, false);

        mTimePicker.show();
    }

    /**
     * Expects 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Unfolds a view over 600 ms. It measures the full content height first, then grows the layout
     * height from near zero to that height frame by frame.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starts at one pixel and marks the view visible, so the first frame does not show the
        // whole section at once.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height is set to WRAP_CONTENT instead of the measured
                // number, so the section can still resize if its content changes later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Folds a view away over 600 ms by shrinking its height to zero, then sets it to GONE on the
     * last frame.
     */
    public static void collapse(final View v) {
        // Uses the last measured height. Before the first layout pass this is 0, so the view only
        // disappears at the end.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // GONE is set only at the end, so the view counts as VISIBLE while it shrinks. The
                // height left from the last frame is later replaced by expand.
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

        a.setDuration(600);
        v.startAnimation(a);
    }
}
