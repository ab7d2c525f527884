/*
 * The worker's screen for one existing work order, opened with the extras "update" = "update" and
 * "wo_row_id". It points the shared CreateWorkOrder fields (wo_row_id, wo_vehicle_number and a
 * source of "update") at that order before any fragment loads, because WorkerDashboardFragment and
 * the task, parts, labor, cost and attachment tabs inside it read the order only through them. Two
 * tabs switch between the dashboard and the worker's remarks; both fragments are added once and
 * only shown or hidden, so the dashboard's own tab pager is never rebuilt. The parts, labor and
 * additional cost tabs call calculateTotalCost("2") after every change, which stores the new
 * totals on the work order.
 */
package com.sylanex.hvi.workorder.worker_dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AdditionalCostDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.WoPartsDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.additional_cost.HVI_WO_AdditionalCost;
import com.sylanex.hvi.workorder.labor.HVI_WO_Labor;
import com.sylanex.hvi.workorder.wo_parts.HVI_WO_Parts;

import java.util.List;
import java.util.Locale;

public class WorkOrderView extends BaseActivity {

    private static final String TAG_DASHBOARD = "wo_dashboard";
    private static final String TAG_REMARK = "wo_remark";

    String wo_row_id, source;
    SharedValue shared;
    TextView bar_title, tv_vehicle, tv_total_cost;
    WorkerDashboardFragment dashboardFragment;
    RemarkFragment remarkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shared = new SharedValue(this);
        Intent intent = getIntent();
        wo_row_id = intent.getStringExtra("wo_row_id");
        source = intent.getStringExtra("update");
        if (source == null) {
            source = "update";
        }

        List<HVI_Workorder> woList = new WorkOrderDB(this).getWorkorderListByID(wo_row_id);
        // Callers check the local copy first; without it the dashboard has nothing to show.
        if (woList.size() == 0) {
            Toast.makeText(this, R.string.workorder_not_available, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        HVI_Workorder workorder = woList.get(0);
        setWorkorder(workorder);

        setContentView(R.layout.wo_view);
        bar_title = findViewById(R.id.bar_title);
        tv_vehicle = findViewById(R.id.tv_vehicle);
        tv_total_cost = findViewById(R.id.tv_total_cost);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> onBackPressed());

        bar_title.setText(workorder.getWo_number());
        tv_vehicle.setText(workorder.getVehicle_number() + " - " + workorder.getVehicle_name());
        setTotalCost(workorder.getTotal_wo_cost());

        // After a recreation the fragment manager already holds both fragments.
        FragmentManager fm = getSupportFragmentManager();
        dashboardFragment = (WorkerDashboardFragment) fm.findFragmentByTag(TAG_DASHBOARD);
        remarkFragment = (RemarkFragment) fm.findFragmentByTag(TAG_REMARK);
        if (dashboardFragment == null || remarkFragment == null) {
            dashboardFragment = new WorkerDashboardFragment();
            remarkFragment = new RemarkFragment();
            fm.beginTransaction()
                    .add(R.id.container, dashboardFragment, TAG_DASHBOARD)
                    .add(R.id.container, remarkFragment, TAG_REMARK)
                    .hide(remarkFragment)
                    .commit();
        }

        TabLayout tabLayout = findViewById(R.id.view_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.workorder));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.remarks));
        if (remarkFragment.isAdded() && !remarkFragment.isHidden()) {
            tabLayout.selectTab(tabLayout.getTabAt(1));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showFragment(dashboardFragment, remarkFragment);
                } else {
                    showFragment(remarkFragment, dashboardFragment);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Any source other than insert, schedule or inspection tells the tabs that the order already
     * exists.
     */
    private void setWorkorder(HVI_Workorder workorder) {
        CreateWorkOrder.wo_row_id = wo_row_id;
        CreateWorkOrder.wo_vehicle_number = workorder.getVehicle_number() != null ? workorder.getVehicle_number() : "";
        CreateWorkOrder.source = source;
    }

    private void showFragment(Fragment show, Fragment hide) {
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen opened from here may have pointed the shared fields at another order.
        if (wo_row_id != null) {
            setWorkorder(new WorkOrderDB(this).getWoModelByID(wo_row_id));
        }
    }

    /**
     * Sums parts, labor and additional costs of the order, adds the tax that the settings apply to
     * the flagged categories, and stores the totals and the total labor time on the work order, as
     * CreateWorkOrder does when it saves. For example, parts 100 and labor 50 with only parts taxed
     * at 10 give tax 10.00 and a total of 160.00. status is the host code the tabs pass ("2").
     */
    public void calculateTotalCost(String status) {
        float parts_cost = 0, labor_cost = 0, other_cost = 0, tax_value = 0, total_cost;
        String tax = "0";

        List<HVI_WO_Parts> partsList = new WoPartsDB(this).getPartsWOList(wo_row_id);
        for (int i = 0; i < partsList.size(); i++) {
            parts_cost += parse(partsList.get(i).getTotal_cost());
        }
        List<HVI_WO_Labor> laborList = new LaborDB(this).getLaborWOList(wo_row_id);
        int totalTime = 0;
        for (int i = 0; i < laborList.size(); i++) {
            labor_cost += parse(laborList.get(i).getLabor_cost());
            totalTime += (int) parse(laborList.get(i).getLabor_time());
        }
        List<HVI_WO_AdditionalCost> costList = new AdditionalCostDB(this).getAdditionalCostList(wo_row_id);
        for (int i = 0; i < costList.size(); i++) {
            other_cost += parse(costList.get(i).getCost());
        }

        List<HVI_Settings> settingsList = new SettingDB(this).getSettings();
        if (settingsList.size() > 0) {
            HVI_Settings settings = settingsList.get(0);
            if (settings.getTax() != null && !settings.getTax().isEmpty()) {
                tax = settings.getTax();
            }
            float sum = 0;
            if ("1".equals(settings.getTax_on_parts())) {
                sum += parts_cost;
            }
            if ("1".equals(settings.getTax_on_labor())) {
                sum += labor_cost;
            }
            if ("1".equals(settings.getTax_on_other())) {
                sum += other_cost;
            }
            tax_value = sum * parse(tax) / 100;
        }
        total_cost = parts_cost + labor_cost + other_cost + tax_value;

        WorkOrderDB woDB = new WorkOrderDB(this);
        HVI_Workorder workorder = woDB.getWoModelByID(wo_row_id);
        if (workorder.getmId() != null) {
            workorder.setTotal_parts_cost(String.format(Locale.ENGLISH, "%.2f", parts_cost));
            workorder.setTotal_labor_cost(String.format(Locale.ENGLISH, "%.2f", labor_cost));
            workorder.setAdditional_cost(String.format(Locale.ENGLISH, "%.2f", other_cost));
            workorder.setTax(tax);
            workorder.setTax_value(String.format(Locale.ENGLISH, "%.2f", tax_value));
            workorder.setTotal_wo_cost(String.format(Locale.ENGLISH, "%.2f", total_cost));
            workorder.setTotal_time(totalTime + "");
            workorder.setUpdated_date(shared.getDateTime());
            workorder.setUpdated_by(shared.getUserID());
            woDB.update(workorder);
        }
        setTotalCost(String.format(Locale.ENGLISH, "%.2f", total_cost));
    }

    private void setTotalCost(String total) {
        if (tv_total_cost != null) {
            tv_total_cost.setText(getString(R.string.total_wo_cost) + " : " + (total != null ? total : ""));
        }
    }

    /**
     * Empty or unreadable amounts count as 0.
     */
    private float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
