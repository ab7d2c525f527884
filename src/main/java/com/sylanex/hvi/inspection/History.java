/*
 * Shows the inspection history of one vehicle. onCreate picks a serial either from the launching
 * intent or from the first transactional inspection, loads that serial's records through
 * InspectionDB, fills the header from the first record and hands the list to HistoryAdapter. The
 * select menu item opens VehicleList for a result, and onActivityResult reloads the list and
 * header for the vehicle id it returns; pickVehicleDialog does the same reload from a dialog of
 * stored vehicles. Each reload builds a new adapter and sets the empty view's visibility itself.
 */
package com.sylanex.hvi.inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleAdapter;
import com.sylanex.hvi.vehicle.VehicleList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class History extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView historyListView;
    /**
     * Holds only the list loaded in onCreate; the reload paths use their own local lists, so this
     * field does not follow later vehicle changes.
     */
    List<HVI_Dashboard> mlist;
    HistoryAdapter historyAdapter;
    TextView serial, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.select_vehicle);

        SharedValue sv = new SharedValue(History.this);
        // Reads the stored vehicle_name, falling back to the Vehicle string, then appends " #", so
        // a stored "Truck" shows as "Truck #".
        String vr=sv.getValue("vehicle_name", getString(R.string.Vehicle));
        vr =  vr + " ";
        ((TextView) findViewById(R.id.vehicle)).setText(vr + "#");


        historyListView = (ListView) findViewById(R.id.historyView);
        serial = (TextView) findViewById(R.id.serial);

        name = (TextView) findViewById(R.id.name);

        TextView empty = findViewById(R.id.empty);
        // The launcher must pass a sender extra, because a missing one leaves sender null and the
        // equalsIgnoreCase call throws. With "vehicle" the name and serial come from the intent;
        // any other value falls back to the serial of the first transactional inspection.
        String sender = getIntent().getStringExtra("sender");
        String vehicSerial = "";
        if (sender.equalsIgnoreCase("vehicle")) {
            String vehicleName = getIntent().getStringExtra("vehicleName");
            vehicSerial = getIntent().getStringExtra("vehicleSerial");
            name.setText(""+vehicleName);
            serial.setText("" + vehicSerial);
        } else {
            List<HVI_Dashboard> transactionalList = new InspectionDB(this).getTransactionalList();
            // With no transactional inspections the serial stays an empty string, and the history
            // query below still runs with it.
            if (transactionalList.size() > 0) {
                vehicSerial = transactionalList.get(0).getVehicleSerial();
            }
        }
        mlist = new InspectionDB(History.this).getHistoryVehicle(vehicSerial);

        // When records exist the header is overwritten from the first record, even in the vehicle
        // branch, so the stored serial and name replace the intent's values.
        if (mlist.size() != 0) {
            empty.setVisibility(View.GONE);
            serial.setText(mlist.get(0).getVehicleSerial());
            name.setText(mlist.get(0).getVehicleName());

            historyAdapter = new HistoryAdapter(History.this, mlist);
            historyListView.setAdapter(historyAdapter);

        } else {
            empty.setVisibility(View.VISIBLE);
            empty.setText(R.string.nohistory);
            historyListView.setEmptyView(empty);
        }

        registerForContextMenu(historyListView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        MenuItem menuItem = menu.findItem(R.id.select);
        menuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // finish() then onBackPressed() both end this activity, so the Up button behaves like
        // Back.
        if (itemId == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        } else if (itemId == R.id.select) {
            Intent vehicleList = new Intent(History.this, VehicleList.class);
            Intent addIntent = new Intent(vehicleList);
            addIntent.putExtra("select", "select");
            startActivityForResult(addIntent, 301);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 301 triggers a reload, so VehicleList must finish with that code
        // and put the chosen vehicle's id in the "id" extra; any other code, including a cancel,
        // leaves the screen unchanged.
        if (resultCode == 301) {
            String vid = data.getStringExtra("id");
            // getVehicle must return at least one vehicle for the id; the first entry supplies the
            // serial for the history query and the header text.
            List<HVI_VehiclesInv> chooseVehicle = new VehicleDB(this).getVehicle(vid);
            List<HVI_Dashboard> mlist = new InspectionDB(this).getHistoryVehicle(chooseVehicle.get(0).getVehicleSerial());

            serial.setText(chooseVehicle.get(0).getVehicleSerial());
            name.setText(chooseVehicle.get(0).getVehicleName());

            new VehicleDB(History.this).getVehicleFromSerial(chooseVehicle.get(0).getVehicleSerial());

            // A new adapter replaces the old one, whose lists still refer to the previous
            // vehicle's records.
            historyAdapter = new HistoryAdapter(History.this, mlist);

            historyListView.setAdapter(historyAdapter);
            //empty view change
            TextView empty = (TextView) findViewById(R.id.empty);

            // Visibility is set in both directions because onCreate may have shown or hidden the
            // empty view for a different list.
            if (mlist.size() == 0) {
                empty.setVisibility(View.VISIBLE);
                empty.setText(R.string.nohistory);
                historyListView.setEmptyView(empty);
            } else {
                empty.setVisibility(View.GONE);
            }

        }


    }

    protected void pickVehicleDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        View headerView = View.inflate(this, R.layout.dialogheader, null);
        alertDialogBuilder.setCustomTitle(headerView);

        List<HVI_VehiclesInv> hVIVehiclesSyncList = new VehicleDB(History.this).getVehicleList();

        final VehicleAdapter adapter = new VehicleAdapter(this, hVIVehiclesSyncList);

        // Sorts newest first: o2 is parsed before o1, so a later created date compares greater and
        // moves up. A date that does not parse in the English dd-MMM-yyyy hh:mm a pattern makes
        // that pair fall back to reversed plain string order.
        adapter.sort(new Comparator<HVI_VehiclesInv>() {
            public int compare(HVI_VehiclesInv o1, HVI_VehiclesInv o2) {
                try {
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

                    Date date1 = dateFormat.parse(o2.getCreatedDate());
                    Date date2 = dateFormat.parse(o1.getCreatedDate());
                    return date1.compareTo(date2);
                } catch (ParseException e) {
                    return o2.getCreatedDate().compareTo(o1.getCreatedDate());
                }

            }
        });

        // With no vehicles the dialog shows only a message, and OK opens VehicleList so one can be
        // added; otherwise each row reloads the history for that vehicle in the same way
        // onActivityResult does.
        if (adapter.getCount() == 0) {
            alertDialogBuilder.setMessage(R.string.NoVehicleAdded);
            alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent vehicleList = new Intent(History.this, VehicleList.class);
                    startActivity(vehicleList);
                }
            });
        } else {
            alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row's position in the sorted adapter, so getItem returns
                    // the vehicle shown on that row.
                    HVI_VehiclesInv item = adapter.getItem(which);

                    List<HVI_Dashboard> mlist = new InspectionDB(History.this).getHistoryVehicle(item.getVehicleSerial());
                    serial.setText(item.getVehicleSerial());
                    name.setText(item.getVehicleName());

                    new VehicleDB(History.this).getVehicleFromSerial(item.getVehicleSerial());

                    historyAdapter = new HistoryAdapter(History.this, mlist);

                    historyListView.setAdapter(historyAdapter);
                    //empty view change
                    TextView empty = findViewById(R.id.empty);

                    if (mlist.size() == 0) {
                        empty.setVisibility(View.VISIBLE);
                        empty.setText(R.string.nohistory);
                        historyListView.setEmptyView(empty);
                    } else {
                        empty.setVisibility(View.GONE);
                    }
                }
            });

        }

        alertDialogBuilder.show();
    }

    /**
     * The body is empty, so a call here does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View vii, int position, long id) {
    }
}
