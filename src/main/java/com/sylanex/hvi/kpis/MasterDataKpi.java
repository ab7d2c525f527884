/*
 * Shows vehicle and team counts from the local databases and offers a shortcut to the vehicle
 * list. getVehicleSummary buckets each vehicle by its status code into four tiles next to a total
 * from a separate count query. It runs in onCreate and in every onResume, while getTeamSummary
 * fills the team count only in onCreate. For employees, the shortcut is shown only when the stored
 * access list names the vehicle area.
 */
package com.sylanex.hvi.kpis;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

import java.util.Arrays;
import java.util.List;

public class MasterDataKpi extends BaseActivity {

    /**
     * tv1 to tv5 hold the vehicle counts, and tv11 holds the team count.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv11;
    MaterialButton btn_view1;

    private SharedValue shared;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpi_master_data);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(R.string.kpi);

        shared = new SharedValue(this);

        btn_view1 = findViewById(R.id.btn_view1);
        btn_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent ii=new Intent(MasterDataKpi.this, VehicleList.class);
                // On return, onResume refreshes the vehicle tiles, so changes made in the list
                // appear, but the team tile is not recomputed.
                startActivityForResult(ii, 201);

            }
        });

        String admin = shared.getValue("admin","null");
        // Non-employee roles skip this check and keep the button's layout visibility. An access
        // entry of "Vehicle" or "3", matched exactly after splitting on commas, shows the button.
        if (admin.equalsIgnoreCase("employee")) {
            String roles = shared.getValue("access_area","null");
            List<String> roles_list = Arrays.asList(roles.split(","));
            if ((roles_list.contains("Vehicle") || roles_list.contains("3"))){
                btn_view1.setVisibility(View.VISIBLE);
            }
            else{
                btn_view1.setVisibility(View.GONE);
            }
        }

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);

        tv11 = findViewById(R.id.tv11);

        CardView portal_explore = findViewById(R.id.portal_explore);
        CheckBox neverShow = findViewById(R.id.neverShow);

        String portalCardFlag = shared.getValue("portalCardFlag", "1");
        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(MasterDataKpi.this, PortalView.class);
                startActivity(ii);
            }
        });

        if (portalCardFlag.equals("2")){
            portal_explore.setVisibility(View.GONE);
        }

        neverShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                portal_explore.setVisibility(View.GONE);
                shared.setValue("portalCardFlag", "2");
            }
        });

        // Both summaries need the TextViews bound above.
        getVehicleSummary();
        getTeamSummary();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        getVehicleSummary();
    }

    private void getTeamSummary() {

        TeamDB dbObj= new TeamDB(this);
        List teams = dbObj.getTeamList();

        tv11.setText(""+teams.size());

    }


    private void getVehicleSummary() {

        VehicleDB dbObj= new VehicleDB(this);

        // tv1 comes from a separate count query, so it can differ from the sum of the four status
        // tiles.
        int count_all_vehicle = dbObj.getVehicleCount();

        int count_available =0, count_maintenance =0, count_decommisioned =0, count_breakdown =0;

        List<HVI_VehiclesInv> vehiclesDb = dbObj.getVehicleList();

        for (int i = 0; i < vehiclesDb.size(); i++) {
            String status = vehiclesDb.get(i).getStatus();
            // Codes "1" to "4" map to the four tiles, and "Available" or any unrecognised value
            // falls to the default and counts as available. Example: statuses "2", "Available" and
            // "X" give maintenance 1 and available 2.
            switch (status) {
                case "1":
                case "Available":
                default:
                    count_available++;
                    break;

                case "2":
                    count_maintenance++;
                    break;

                case "3":
                    count_decommisioned++;
                    break;

                case "4":
                    count_breakdown++;
                    break;
            }
        }

        tv1.setText(""+count_all_vehicle);
        tv2.setText(""+count_available);
        tv3.setText(""+count_maintenance);
        tv4.setText(""+count_decommisioned);
        tv5.setText(""+count_breakdown);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
