/*
 * Lists the vehicles stored in VehicleDB in a ListView and lets the user search, sort, filter,
 * sync and act on each vehicle. Every reload runs a fresh VehicleDB query, builds a new
 * VehicleAdapter and stores it in mlist and vehicleAdapter, so later handlers use whichever
 * adapter is current. When started with the extra "select" equal to "select", tapping a row
 * returns that vehicle's id to the caller. Otherwise a tap opens a context menu whose actions
 * start other screens or dialogs. Screens started with request code 201 cause a reload in
 * onActivityResult, and initListView, statusUpdate and onActivityResult reapply any text left in
 * the search box.
 */
package com.sylanex.hvi.vehicle;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection.History;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.GeoLocation;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VehicleList extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Reassigned from a new VehicleDB query on every reload; it holds the rows given to the
     * adapter that was built most recently.
     */
    List<HVI_VehiclesInv> mlist;
    /**
     * Rebuilt on each reload; the menu, sort and search handlers read this field when they run, so
     * they act on the adapter currently set on vehicleListView.
     */
    VehicleAdapter vehicleAdapter;
    SharedValue shared;
    String userEmail, dir;
    /**
     * Last filter category and value picked in filterDialog. When the category is the status
     * string, filter2 holds the status as a 1-based spinner position, for example "3" for the
     * third entry.
     */
    String filter1 = "", filter2 = "";
    AlertDialog filterDialog;
    EditText search;
    ImageView imgSort;
    /**
     * Kept as a field so that statusUpdate can dismiss the dialog that statusDialogBox opened.
     */
    AlertDialog statusDialog;
    /**
     * Copy of the "select" intent extra; the value "select" switches the screen into picking mode.
     */
    String select;

    ProgressDialog progress_dialog;
    MaterialAlertDialogBuilder dialogBuilder;
    String plan_name;
    ListView vehicleListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list);
        shared = new SharedValue(this);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView title = findViewById(R.id.title);
        ImageView sync = findViewById(R.id.sync);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        btn_back.setOnClickListener(v -> finish());
        sync.setOnClickListener(v -> {
            syncData();

        });
        imgSort.setOnClickListener(v -> sortDialog());

        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // If the new text is shorter than the old, characters were removed, so the full data is
            // restored before the filter runs again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    vehicleAdapter.resetData();
                }
                vehicleAdapter.getFilter().filter(s.toString());
            }
        });

        progressStuff();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab), fabmp = findViewById(R.id.fab_map);

        // Picking mode changes the title and, for employee accounts, can hide the add button.
        select = getIntent().getStringExtra("select");
        if (select != null && select.equals("select")) {
            title.setText(R.string.select_vehicle);
            SharedValue sharedValue = new SharedValue(VehicleList.this);
            String employee_access;
            employee_access = sharedValue.getValue("admin", "null");
            // Only accounts whose "admin" value is "employee" are checked. For them the add button
            // stays visible only if the comma-split access_area list contains "Vehicle" or "3".
            // Entries are compared exactly as split, with no trimming.
            if (employee_access.equalsIgnoreCase("employee")) {
                String access_areas;
                List<String> elephantList;
                access_areas = sharedValue.getValue("access_area", "null");
                String[] separatedS = access_areas.split(",");
                elephantList = Arrays.asList(separatedS);
                if (!elephantList.contains("Vehicle") && !elephantList.contains("3")) {
                    fab.setVisibility(View.GONE);
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        }
        // Defaults to null when no email is stored.
        userEmail = shared.getValue("userEmail", null);
        plan_name = shared.getValue("plan_name", "Free");
        dialogBuilder = new MaterialAlertDialogBuilder(this);

        fabmp.setOnClickListener(v -> {
            Intent mapsIntent = new Intent(VehicleList.this, MapsActivity.class);
            startActivity(mapsIntent);
        });

        // Adding goes through vehicleLimitAlert, which checks the stored vehicle count against the
        // plan limit before opening the add screen.
        fab.setOnClickListener(v -> {
            vehicleLimitAlert();
        });
        vehicleListView = findViewById(R.id.vehicleList);
        dir = new MakeDirectory().getDirectory(this, "Vehicle Pictures").toString();
        // Runs last because initListView needs vehicleListView and select to be assigned already.
        initListView();
    }

    private void initListView() {
        //List View
        mlist = new VehicleDB(this).getVehicleList();
        // The empty view is shown only when the database holds no vehicles; otherwise it is hidden
        // explicitly, because an earlier reload may have made it visible.
        if (mlist.size() == 0) {
            TextView emptyTextView = findViewById(R.id.empty);
            emptyTextView.setVisibility(View.VISIBLE);
            vehicleListView.setEmptyView(emptyTextView);

        } else {
            TextView emptyTextView = findViewById(R.id.empty);
            emptyTextView.setVisibility(View.GONE);
        }

        // Get selected platform from the previous activity
        if (select != null && select.equals("select")) {
            vehicleAdapter = new VehicleAdapter(this, mlist, "select");
        } else {
            vehicleAdapter = new VehicleAdapter(this, mlist);
        }
        // Sorting happens before the adapter is attached, so the list first appears newest first.
        sortByDate();
        vehicleListView.setAdapter(vehicleAdapter);
        vehicleListView.setOnItemClickListener(this);
        // The search box keeps its text across reloads, so the filter is applied again to the new
        // adapter.
        if (search.getText().length() > 0) {
            vehicleAdapter.getFilter().filter(search.getText().toString());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Get selected platform from the previous activity
        String select = getIntent().getStringExtra("select");
        if (select != null && select.equals("select")) {
            HVI_VehiclesInv selectedplatform = vehicleAdapter.getItem(position);
            String mId = selectedplatform.getmId();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("id", mId);
            // The caller receives result code 301 with the vehicle id under "id", and finish
            // returns control to it at once.
            setResult(301, resultIntent);
            finish();
        } else {
            // The list is registered before openContextMenu so that onCreateContextMenu receives
            // AdapterContextMenuInfo for the tapped row.
            registerForContextMenu(vehicleListView);
            openContextMenu(view);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
        // The position indexes the adapter's current items, which may be a filtered subset of the
        // database rows.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        String VehicleSerial = vehicleAdapter.getItem(position).getVehicleSerial();
        menu.setHeaderTitle(R.string.action);
        // onContextItemSelected switches on these item ids, not on the display order: 1 starts an
        // inspection, 2 opens the overview, 3 changes the status, 4 edits, 7 deletes and 8 opens
        // the sample report.
        menu.add(0, 1, 1, R.string.start_inspection);
        // The sample report entry is added only for the single serial tested here.
        if (VehicleSerial.equals("NO63850237")) {
            menu.add(0, 8, 2, R.string.sample_report);
        }
        menu.add(0, 2, 3, R.string.vehicle_overview);
        menu.add(0, 3, 4, R.string.update_status);
        menu.add(0, 4, 5, R.string.update);
        SharedValue sharedValue = new SharedValue(this);
        // Only accounts whose stored "admin" value is "admin", in any letter case, get the delete
        // entry.
        if (sharedValue.getValue("admin","").equalsIgnoreCase("admin")) {
            menu.add(0, 7, 6, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        final String id = vehicleAdapter.getItem(position).getmId();
        if (item.getItemId() == 1) {
            Intent intent = new Intent(this, NewInspectionActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("origin", "vehicle");
            // Request code 201 makes onActivityResult reload the list once the inspection screen
            // returns.
            startActivityForResult(intent, 201);

        } else if (item.getItemId() == 2) {
            Intent intent = new Intent(this, VehicleView.class);
            intent.putExtra("update", "view");
            intent.putExtra("id", id);
            startActivity(intent);

        } else if (item.getItemId() == 3) {
            statusDialogBox(id);

        } else if (item.getItemId() == 4) {
            Intent intent = new Intent(this, AddUpdateVehicle.class);
            intent.putExtra("update", "update");
            intent.putExtra("id", id);
            // Uses the same request code 201, so an edited vehicle is shown with its new values
            // when this screen resumes.
            startActivityForResult(intent, 201);
        } else if (item.getItemId() == 5) {
            Intent historyIntent = new Intent(this, History.class);

            String categorySerialNo = vehicleAdapter.getItem(position).getVehicleSerial();
            String platformName = vehicleAdapter.getItem(position).getVehicleName();
            historyIntent.putExtra("vehicleSerial", categorySerialNo);
            historyIntent.putExtra("vehicleName", platformName);
            historyIntent.putExtra("sender", "vehicle");
            startActivity(historyIntent);

        } else if (item.getItemId() == 6) {
            locationUpdateDialogBox(position);

        } else if (item.getItemId() == 8) {
            demoPdf();

        } else if (item.getItemId() == 7) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.delete_confirm);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The row is removed from the database first and then from the adapter. The
                    // position was captured when the item was chosen, so it still points at the
                    // same row provided the adapter is not rebuilt while the dialog is open.
                    new VehicleDB(VehicleList.this).delete(vehicleAdapter.getItem(position).getmId());
                    vehicleAdapter.remove(vehicleAdapter.getItem(position));
                    vehicleAdapter.notifyDataSetChanged();
                    // Deleting the last visible row brings back the empty message, because this
                    // path does not call initListView.
                    if (vehicleAdapter.getCount() == 0) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(VehicleList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();

        } else {
            // Returning false for an unhandled id lets the menu event continue to other handlers.
            return false;
        }
        return true;
    }

    private void sortBySerialNo() {

        // Serials compare with naturalCompare, ignoring case. For example, "v2" and "v10" first
        // differ at the digits 2 and 1; "v10" still has a digit after that run, so "V2" sorts
        // before "V10".
        vehicleAdapter.sort(new Comparator<HVI_VehiclesInv>() {
            public int compare(HVI_VehiclesInv item1, HVI_VehiclesInv item2) {
                String leftItem, rightItem;
                leftItem = item1.getVehicleSerial();
                rightItem = item2.getVehicleSerial();

                return VehicleList.naturalCompare(leftItem, rightItem, true);
            }
        });

    }

    private void sortByName() {
        // Names are sorted in ascending natural order, ignoring case.
        vehicleAdapter.sort(new Comparator<HVI_VehiclesInv>() {
            public int compare(HVI_VehiclesInv item1, HVI_VehiclesInv item2) {
                String leftItem, rightItem;
                leftItem = item1.getVehicleName();
                rightItem = item2.getVehicleName();

                return VehicleList.naturalCompare(leftItem, rightItem, true);
            }
        });
    }

    private void sortByCategory() {
        // Categories are sorted in ascending natural order, ignoring case.
        vehicleAdapter.sort(new Comparator<HVI_VehiclesInv>() {
            public int compare(HVI_VehiclesInv item1, HVI_VehiclesInv item2) {
                String leftItem, rightItem;
                leftItem = item1.getVehicle_categoty();
                rightItem = item2.getVehicle_categoty();

                return VehicleList.naturalCompare(leftItem, rightItem, true);
            }
        });
    }

    private void sortByDate() {
        try {
            vehicleAdapter.sort(new Comparator<HVI_VehiclesInv>() {
                public int compare(HVI_VehiclesInv item1, HVI_VehiclesInv item2) {
                    String leftcreatedDate;
                    String rightcreatedDate;
                    leftcreatedDate = item1.getCreatedDate();
                    rightcreatedDate = item2.getCreatedDate();
                    try {
                        // Dates must match this English-locale pattern, using a 12-hour clock with
                        // an AM/PM marker; a date in any other shape throws ParseException.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date1 = sdf.parse(leftcreatedDate);
                        Date date2 = sdf.parse(rightcreatedDate);

                        // The arguments are swapped (date2 against date1), so newer vehicles come
                        // first.
                        return (date2.compareTo(date1));
                    } catch (ParseException e) {
                        // When either date cannot be parsed, the raw strings are compared in
                        // reverse order, which keeps the newest-first direction but orders them by
                        // text.
                        return (rightcreatedDate.compareTo(leftcreatedDate));
                    }
                }
            });
        } catch (Exception ignored) {

        }
    }

    private void sortByMeter() {

        vehicleAdapter.sort(new Comparator<HVI_VehiclesInv>() {
            public int compare(HVI_VehiclesInv item1, HVI_VehiclesInv item2) {
                String left, right;
                left = item1.getOdometer();
                right = item2.getOdometer();
                // The arguments are swapped to give descending order. For example, "1200" and
                // "950" differ first at 1 and 9; "1200" has one more digit after the shared
                // length, so it ranks higher, and after the swap it is listed first.
                return VehicleList.naturalCompare(right, left, true);    // descending.
            }
        });

    }

    private void vehicleLimitAlert() {
        // The limit comes from the stored "vehiclecount" and is 3 if nothing is stored. With that
        // default, a fourth vehicle cannot be added and checkAlert opens instead.
        int current = new VehicleDB(this).getVehicleCount();
        int limit = shared.getInt("vehiclecount", 3);

        if (current < limit) {
            Intent addUpdateActivity = new Intent(this, AddUpdateVehicle.class);
            addUpdateActivity.putExtra("update", "Add");
            startActivityForResult(addUpdateActivity, 201);
        } else {
            checkAlert();
        }
    }

    protected void checkAlert() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // The dialog cannot be cancelled, so it is left only through the close or subscribe
        // buttons.
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.modify_plan, null);
        builder.setView(dialogView);
        AlertDialog oDialog = builder.create();
        oDialog.show();
        ImageView btnClose = dialogView.findViewById(R.id.btnClose);
        TextView tPlan_name = dialogView.findViewById(R.id.plan_name);
        TextView iCurrent = dialogView.findViewById(R.id.unit);
        int limit = shared.getInt("vehiclecount", 3);

        tPlan_name.setText(plan_name);
        // Shows the vehicle limit of the current plan, using the same default of 3 as
        // vehicleLimitAlert.
        iCurrent.setText("" + limit);
        btnClose.setOnClickListener(v -> {
            oDialog.dismiss();

        });

        Button btnSubscribe = dialogView.findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(v -> {
            oDialog.dismiss();
            startActivity(new Intent(this, FlexiPlan.class));
        });
    }

    public void filterDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.filter_dialog, null);
        builder.setView(dialogView);
        final Spinner sp_Filter = dialogView.findViewById(R.id.sp_Filter);
        final Spinner sp_FilterValue = dialogView.findViewById(R.id.sp_FilterValue);

        Button btn_apply = dialogView.findViewById(R.id.button_apply);
        Button btn_clear = dialogView.findViewById(R.id.button_clear);

        String[] test1 = getResources().getStringArray(R.array.filter);
        String[] test2 = getResources().getStringArray(R.array.vehicle_status);
        String[] test3 = getResources().getStringArray(R.array.priority);

        List<String> l1 = Arrays.asList(test1);
        // Restores the previous category choice from filter1.
        sp_Filter.setSelection(l1.indexOf(filter1));

        if (filter1.trim().equals(getString(R.string.status))) {
            ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, test2);
            sp_FilterValue.setAdapter(dataAdapter);

            List<String> l2 = Arrays.asList(test2);
            // A status value is stored 1-based, so 1 is subtracted to get back to the spinner's
            // 0-based position.
            sp_FilterValue.setSelection(Integer.parseInt(filter2.trim()) - 1);

        } else {
            List<String> l2 = Arrays.asList(test3);
            sp_FilterValue.setSelection(l2.indexOf(filter2.trim()));
        }

        sp_Filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the category swaps the value spinner between the status list and the
                // priority list.
                if (sp_Filter.getSelectedItem().equals(getString(R.string.status))) {
                    ArrayAdapter dataAdapter = new ArrayAdapter(VehicleList.this, android.R.layout.simple_spinner_dropdown_item, VehicleList.this.getResources().getStringArray(R.array.vehicle_status));
                    sp_FilterValue.setAdapter(dataAdapter);

                } else {
                    ArrayAdapter dataAdapter = new ArrayAdapter(VehicleList.this, android.R.layout.simple_spinner_dropdown_item, VehicleList.this.getResources().getStringArray(R.array.priority));
                    sp_FilterValue.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter1 = sp_Filter.getSelectedItem() + "";
                if (sp_Filter.getSelectedItem().equals(getString(R.string.status))) {
                    // Only a status filter stores its value in filter2, as a 1-based position.
                    filter2 = sp_FilterValue.getSelectedItemPosition() + 1 + "";
                }
                // applyFilter takes the value first and the category second, and receives the
                // value's display text rather than its position.
                applyFilter(sp_FilterValue.getSelectedItem() + "", sp_Filter.getSelectedItem() + "");
            }
        });
        filterDialog = builder.create();
        filterDialog.show();
    }

    /**
     * Runs only from filterDialog's apply button, so filterDialog is assigned when it is dismissed
     * at the end.
     */
    private void applyFilter(String value, String filter) {
        mlist = new VehicleDB(this).getVehicleFilter(value, filter);


        if (mlist.size() == 0) {
            TextView emptyTextView = findViewById(R.id.empty);
            // Uses the "no vehicle found" text, unlike the other reloads, which leave the empty
            // view's text unchanged.
            emptyTextView.setText(R.string.NoVehicleFound);
            emptyTextView.setVisibility(View.VISIBLE);
            vehicleListView.setEmptyView(emptyTextView);

        } else {
            TextView emptyTextView = findViewById(R.id.empty);
            emptyTextView.setVisibility(View.GONE);
        }


        vehicleAdapter = new VehicleAdapter(this, mlist);

        vehicleListView.setAdapter(vehicleAdapter);
        vehicleListView.setOnItemClickListener(this);
        // Resets the order to newest first after the filtered adapter is attached.
        sortByDate();
        filterDialog.dismiss();
    }

    /**
     * Brings back the full, unfiltered list and closes the filter dialog; it runs only from that
     * dialog's clear button.
     */
    private void clearFilter() {

        mlist = new VehicleDB(this).getVehicleList();
        if (mlist.size() == 0) {
            TextView emptyTextView = findViewById(R.id.empty);
            emptyTextView.setVisibility(View.VISIBLE);
            vehicleListView.setEmptyView(emptyTextView);

        } else {
            TextView emptyTextView = findViewById(R.id.empty);
            emptyTextView.setVisibility(View.GONE);
        }

        vehicleAdapter = new VehicleAdapter(this, mlist);

        vehicleListView.setAdapter(vehicleAdapter);
        vehicleListView.setOnItemClickListener(this);
        sortByDate();
        filterDialog.dismiss();

    }

    public void locationUpdateDialogBox(int position) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.vehicle_location_dialog, null);
        builder.setView(dialogView);

        final TextView tv1 = dialogView.findViewById(R.id.tv1);
        final TextView tv2 = dialogView.findViewById(R.id.tv2);
        Button get_location = dialogView.findViewById(R.id.get_location);
        final Button save = dialogView.findViewById(R.id.save);

        final String mid = vehicleAdapter.getItem(position).getmId();
        final String gps = vehicleAdapter.getItem(position).getLat_long();
        final String address = vehicleAdapter.getItem(position).getGps_address();

        // The dialog starts with the stored coordinates and address so the user can save them
        // again or replace them.
        tv1.setText(gps);
        tv2.setText(address);

        final AlertDialog oDialog = builder.create();
        oDialog.show();
        get_location.setOnClickListener(v -> {

            NetworkCheck networkCheck = new NetworkCheck(VehicleList.this);
            // A fresh location is requested only on a fast connection and with fine location
            // permission; if permission is missing, it is requested and the user has to tap again.
            if (networkCheck.isConnectedFast()) {
                if (checkPermissions()) {
                    new GeoLocation(VehicleList.this).startLocationUpdates(new GeoLocation.AddressFetchedListener() {
                        @Override
                        public void onAddressFetched(Address address) {
                            // Address fetched successfully, use the Address object here
                            save.setEnabled(true);
                            // Latitude and longitude are written with six decimals and
                            // Locale.ENGLISH so the decimal separator is always a dot. For
                            // example, 12.3456789 becomes "12.345679".
                            String loc = String.format(Locale.ENGLISH, "%.6f", address.getLatitude()) + "," + String.format(Locale.ENGLISH, "%.6f", address.getLongitude());
                            tv1.setText(loc);
                            tv2.setText(address.getAddressLine(0));
                        }
                    });
                } else if (!checkPermissions()) {
                    requestPermissions();

                }

            } else {
                alertDialog(getString(R.string.no_internet_connection));
            }
        });


        save.setOnClickListener(v -> {
            String loc = tv1.getText().toString();
            String addr = tv2.getText().toString();
            // An empty or blank coordinate field blocks saving and shows a prompt to fetch a
            // location first.
            if (loc.trim().isEmpty()) {
                alertDialog(getString(R.string.get_location));
            } else {
                // The record is loaded again by id so that only the location fields change and the
                // other columns keep their stored values.
                HVI_VehiclesInv inspection = new VehicleDB(this).getVehicleData(mid);
                inspection.setLat_long("" + loc);
                inspection.setGps_address("" + addr);
                // Records when the location was last changed, using the timestamp from
                // SharedValue.
                inspection.setGps_last_updated("" + shared.getDateTime());
                new VehicleDB(this).updateOnly(inspection);
                oDialog.dismiss();
                Toast.makeText(VehicleList.this, R.string.done, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void statusDialogBox(String id) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(VehicleList.this);
        View v = getLayoutInflater().inflate(R.layout.vehicle_status_dialog, null);
        builder.setView(v);
        final Spinner sp_status = v.findViewById(R.id.sp_status);

        Button btn_apply = v.findViewById(R.id.button_apply);
        // The status is saved as the 1-based spinner position in text form, for example "2" for
        // the second entry, which matches how filterDialog stores filter2.
        btn_apply.setOnClickListener(v1 -> statusUpdate(id, sp_status.getSelectedItemPosition() + 1 + ""));
        statusDialog = builder.create();
        statusDialog.show();
    }

    protected void statusUpdate(String id, String status) {
        // Loads the current record, stamps who changed it and when, then writes it back with the
        // new status.
        HVI_VehiclesInv inspection = new VehicleDB(VehicleList.this).getVehicleData(id);
        inspection.setModifiedDate("" + shared.getDateTime());
        inspection.setModifiedBy("" + shared.getUserID());
        inspection.setStatus("" + status);

        new VehicleDB(VehicleList.this).update(inspection, "2", "2");
        statusDialog.dismiss();
        // Rebuilds the adapter from a full reload so the changed status is displayed.
        mlist = new VehicleDB(VehicleList.this).getVehicleList();

        vehicleAdapter = new VehicleAdapter(VehicleList.this, mlist);
        vehicleListView.setAdapter(vehicleAdapter);
        vehicleAdapter.notifyDataSetChanged();
        // Reapplies any search text to the new adapter.
        if (search.getText().length() > 0) {
            vehicleAdapter.getFilter().filter(search.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Every screen started with request code 201 (add, edit, new inspection) causes a reload,
        // whatever result code it returns.
        if (reqCode == 201) {
            mlist = new VehicleDB(VehicleList.this).getVehicleList();
            vehicleAdapter = new VehicleAdapter(VehicleList.this, mlist);
            vehicleListView.setAdapter(vehicleAdapter);
            vehicleAdapter.notifyDataSetChanged();
            // Asks the activity to rebuild its options menu after the data has changed.
            supportInvalidateOptionsMenu();
            // Sorting runs after the new adapter is attached, so the refreshed list is shown
            // newest first.
            sortByDate();
            if (search.getText().length() > 0) {
                vehicleAdapter.getFilter().filter(search.getText().toString());
            }
        }
    }

    /**
     * Shared alert with a single OK button, used for missing-connection and missing-location
     * messages.
     */
    private void alertDialog(String message) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.getting_location));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources()
                .getDrawable(R.drawable.my_progress));
    }

    /**
     * Compares strings so that runs of digits are ordered by their numeric value rather than
     * character by character. Both strings must be non-null, because length and toLowerCase are
     * called on them.
     */
    public static int naturalCompare(final String one, final String two,
                                     boolean ignoreCase) {

        final String a, b;
        // Case folding uses the default locale's toLowerCase, so "ABC" and "abc" compare equal.
        if (ignoreCase) {
            a = one.toLowerCase();
            b = two.toLowerCase();
        } else {
            a = one;
            b = two;
        }
        int lengthA = a.length(), lengthB = b.length();
        // wasDigit marks that the previous position was inside a digit run on both sides. result
        // keeps the first difference inside that run, which only decides the order if both runs
        // have the same length.
        boolean wasDigit = false;
        int result = 0;
        int i = 0, minLen = Math.min(lengthA, lengthB);
        for (; i < minLen; i++) {
            char ca = a.charAt(i), cb = b.charAt(i);
            boolean isDigitA = ca >= '0' && ca <= '9', isDigitB = cb >= '0' && cb <= '9';
            // Inside a digit run, the side whose run keeps going is longer and therefore larger.
            // For example, in "a12x" against "a1x", the '2' meets 'x', so the method returns 1.
            if (wasDigit) {
                if (isDigitA && isDigitB) {
                    // Equal-length runs are ordered by their first differing digit. For example,
                    // "a12" against "a13" records '2' - '3' = -1 and returns it at the end.
                    if (result == 0) {
                        result = ca - cb;
                    }
                } else if (isDigitA) {
                    return 1;
                } else if (isDigitB) {
                    return -1;
                } else if (result != 0) {
                    return result;
                } else if (ca != cb) {
                    return ca - cb;
                } else {
                    wasDigit = false;
                }
            } else {
                // Outside a digit run, the first differing character decides the order; matching
                // digits start a new run.
                if (isDigitA && isDigitB) {
                    wasDigit = true;
                    if (result == 0) {
                        result = ca - cb;
                    }
                } else if (ca != cb) {
                    return ca - cb;
                }
            }
        }
        // When the shorter string ends inside a digit run, the longer string is larger if its run
        // continues. For example, "a10" against "a9" returns 1 because the '0' extends the run.
        if (wasDigit) {
            if (lengthA > lengthB
                    && a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9') {
                return 1;
            } else if (lengthB > lengthA
                    && b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9') {
                return -1;
            } else {
                // With no digit to extend a run, the stored digit difference decides first, and
                // the length difference decides after that.
                return result != 0 ? result : lengthA - lengthB;
            }
        } else {
            return lengthA - lengthB;
        }
    }

    protected void filter() {
        vehicleListView.setTextFilterEnabled(true);
        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    vehicleAdapter.resetData();
                }
                vehicleAdapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Only fine location permission is checked; coarse permission alone is not enough.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests fine location with request code 34.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    private void sortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(VehicleList.this);
        builder.setCancelable(false);

        String[] numberCheck = getResources().getStringArray(R.array.sortingInventory);
        ArrayAdapter<CharSequence> customAdapter
                = new ArrayAdapter(VehicleList.this, android.R.layout.select_dialog_item, numberCheck);

        // The indexes match the order of entries in R.array.sortingInventory: date, serial, name,
        // category and odometer. Reordering that array without changing this mapping would apply
        // the wrong sort.
        builder.setAdapter(customAdapter, (dialog, which) -> {
            if (which == 0) {
                sortByDate();
            } else if (which == 1) {
                sortBySerialNo();
            } else if (which == 2) {
                sortByName();
            } else if (which == 3) {
                sortByCategory();
            } else if (which == 4) {
                sortByMeter();
            }
            // Switches the sort icon to blue after any choice, including the default date sort.
            imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.close, (dialog, which) -> {
            // Closing the dialog hides the soft keyboard.
            VehicleList.this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();
        });
        builder.show();
    }

    private void syncData() {
        final NetworkCheck networkCheck = new NetworkCheck(VehicleList.this);
        // Without a network connection the sync is not started, and an explanatory alert is shown
        // instead.
        if (networkCheck.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(VehicleList.this,
                    getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            VehicleDB sqLiteHelper = new VehicleDB(this);
            // Sync is started through VehicleDB while the spinner is showing.
            sqLiteHelper.vehicleSync();

            // The list is reloaded after a fixed two seconds; the timer does not wait for any
            // completion signal from vehicleSync.
            new CountDownTimer(2000, 1000) {
                public void onFinish() {
                    // The activity may have been destroyed during the wait, and its dialog and
                    // views must not be touched after that.
                    if (isDestroyed()) return;
                    if (ringProgressDialog.isShowing())
                        ringProgressDialog.dismiss();
                    initListView();
                }

                public void onTick(long millisUntilFinished) {
                }
            }.start();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(VehicleList.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Copies the bundled inspection.pdf into the "HVIGuide" directory, overwriting any earlier
     * copy. The file is then shared through the FileProvider authority "com.sylanex.hvi.provider",
     * which has to match the provider declared for the app.
     */
    private void demoPdf() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // The PDF copy lives in the "HVIGuide" directory that MakeDirectory returns.
        String MYDIR = new com.sylanex.hvi.util.MakeDirectory().getDirectory(this, "HVIGuide").toString();
        AssetManager assetManager = getAssets();

        File pdfDirectory = new File(MYDIR);

        // Copy the PDF file from the assets folder to the pdfDirectory
        String sourceFileName = "inspection.pdf";
        String destinationFileName = "inspection.pdf";
        File destinationFile = new File(pdfDirectory, destinationFileName);

        // try-with-resources closes both streams, and closing the buffered stream flushes it,
        // before the file is handed to a viewer.
        try (InputStream inputStream = assetManager.open(sourceFileName);
             OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile))) {
            copyPdfFile(inputStream, outputStream);
        } catch (Exception e) {
            Log.e("tag", "Could not copy " + sourceFileName, e);
            // If the copy fails, the error is logged and no viewer is started, so a missing or
            // partial file is never opened.
            return;
        }

        Uri pdfUri = FileProvider.getUriForFile(this, "com.sylanex.hvi.provider", destinationFile);


        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(pdfUri, "application/pdf");
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the external PDF viewer open the content URI; NEW_TASK starts that
        // viewer in its own task.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(target);
    }

    private void copyPdfFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            // Only bytesRead bytes are written, so the last, partly filled chunk does not add
            // stale bytes from the buffer.
            outputStream.write(buffer, 0, bytesRead);
        }
    }
}
