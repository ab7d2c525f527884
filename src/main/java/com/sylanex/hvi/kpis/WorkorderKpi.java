/*
 * Fills a work order KPI screen from the local database and lets the user switch the reporting
 * period. Each period button and every onResume call getWorkorderSummary, which records the chosen
 * index in selectedIndex and then recomputes and redraws every figure. The status counts ignore
 * the period, while created, completed and cost are counted only within the window from the period
 * start to now. Role checks in SharedValue decide whether the two buttons that open the work order
 * screens are shown.
 */
package com.sylanex.hvi.kpis;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.WorkOrderHome;
import com.sylanex.hvi.workorder.request.RequestWorkOrder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Work order KPIs read from the local WorkOrderDB: open, on hold, pending approval and overdue
 * orders as they stand now, plus the orders created, the orders completed and their total cost
 * within the chosen period (previous day, week, month or quarter).
 */
public class WorkorderKpi extends BaseActivity {

    /**
     * tv21 to tv27 show, in order, open, on hold, pending approval, overdue, created, completed
     * and total cost.
     */
    TextView tv21, tv22, tv23, tv24, tv25, tv26, tv27, oDate;
    LinearLayout btn_1, btn_2;

    private SharedValue shared;
    /**
     * Starts at 1, the previous day, and is kept so that returning to the screen redraws the same
     * period.
     */
    private int selectedIndex = 1;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpi_workorder);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(getString(R.string.workorder) + " " + getString(R.string.kpi));

        shared = new SharedValue(this);

        btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2);

        oDate = findViewById(R.id.oDate);

        tv21 = findViewById(R.id.tv21);
        tv22 = findViewById(R.id.tv22);
        tv23 = findViewById(R.id.tv23);
        tv24 = findViewById(R.id.tv24);
        tv25 = findViewById(R.id.tv25);
        tv26 = findViewById(R.id.tv26);
        tv27 = findViewById(R.id.tv27);

        CardView portal_explore = findViewById(R.id.portal_explore);
        CheckBox neverShow = findViewById(R.id.neverShow);

        // "1" (the default) shows the portal card; "2", stored by the checkbox below, hides it on
        // every later visit.
        String portalCardFlag = shared.getValue("portalCardFlag", "1");
        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(WorkorderKpi.this, PortalView.class);
                startActivity(ii);
            }
        });

        if (portalCardFlag.equals("2")) {
            portal_explore.setVisibility(View.GONE);
        }

        // Any click on the checkbox, whether it checks or unchecks it, hides the card and stores
        // the flag.
        neverShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                portal_explore.setVisibility(View.GONE);
                shared.setValue("portalCardFlag", "2");
            }
        });

        MaterialButton status1 = findViewById(R.id.status1);
        MaterialButton status2 = findViewById(R.id.status2);
        MaterialButton status3 = findViewById(R.id.status3);
        MaterialButton status4 = findViewById(R.id.status4);

        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkorderSummary(1);
            }
        });

        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkorderSummary(2);
            }
        });

        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkorderSummary(3);
            }
        });

        status4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkorderSummary(4);
            }
        });

        // Runs after btn_1 and btn_2 are bound, since it changes their visibility.
        fragmentAccessControl();

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(WorkorderKpi.this, WorkOrderHome.class);
                // Both buttons use request code 201; the figures are redrawn by onResume when this
                // screen comes back.
                startActivityForResult(ii, 201);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(WorkorderKpi.this, RequestWorkOrder.class);
                startActivityForResult(ii, 201);
            }
        });

    }

    /**
     * Employees only see the buttons of the areas they may open: "Workorder" or "5" for work
     * orders, "Request Maintenance" or "14" for requests.
     */
    public void fragmentAccessControl() {

        // Users who are not employees, including when no value is stored, keep the buttons as the
        // layout defines them.
        String admin = shared.getValue("admin", "null");

        try {

            if (admin.equalsIgnoreCase("employee")) {

                String roles = shared.getValue("access_area", "null");
                // The split does not trim, so in "Workorder, 14" the second entry is " 14" and
                // does not match "14".
                List<String> roles_list = Arrays.asList(roles.split(","));

                if (roles_list.contains("Workorder") || roles_list.contains("5")) {
                    btn_1.setVisibility(View.VISIBLE);
                } else {
                    btn_1.setVisibility(View.GONE);
                }

                if (roles_list.contains("Request Maintenance") || roles_list.contains("14")) {
                    btn_2.setVisibility(View.VISIBLE);
                } else {
                    btn_2.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after returning from the work order screens, keeping the chosen period.
        getWorkorderSummary(selectedIndex);
    }

    private void getWorkorderSummary(int index) {

        selectedIndex = index;

        // Parses and formats as day, short English month name, year, then 12-hour time with AM or
        // PM.
        SimpleDateFormat spf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        Calendar currentDate = Calendar.getInstance();
        String curr_date = spf.format(currentDate.getTime());

        // Same windows as the inspection KPIs: 1 previous day, 2 week, 3 month, 4 quarter.
        if (index == 1) {
            // Each branch moves the start back from now: 1 day, or 6, 29 or 89 days, so the week,
            // month and quarter windows cover 7, 30 and 90 calendar days counting today. Any other
            // index leaves the start at now.
            currentDate.add(Calendar.DATE, -1);
        } else if (index == 2) {
            currentDate.add(Calendar.DATE, -6);
        } else if (index == 3) {
            currentDate.add(Calendar.DATE, -29);
        } else if (index == 4) {
            currentDate.add(Calendar.DATE, -89);
        }

        String format_date = spf.format(currentDate.getTime());
        // Taking the text before the first space keeps only the date part of each bound.
        oDate.setText("From " + format_date.split(" ")[0] + " to " + curr_date.split(" ")[0]);

        WorkOrderDB dbObj = new WorkOrderDB(this);

        // Current state, independent of the period.
        List<HVI_Workorder> openList = dbObj.getOpenWorkorderList();
        List<HVI_Workorder> holdList = dbObj.getHoldWorkOrderData();
        List<HVI_Workorder> pendingList = dbObj.getPendingApprovalWo();

        int overdue = 0;
        Date now = null;
        try {
            // Parsing the formatted text drops seconds, so "now" has minute precision, matching
            // the stored due dates. If parsing fails, now stays null and no order counts as
            // overdue.
            now = spf.parse(curr_date);
        } catch (Exception e) {
        }
        for (HVI_Workorder wo : openList) {
            String due = wo.getDue_date();
            if (due == null || due.isEmpty() || now == null) {
                continue;
            }
            try {
                Date dueDate = spf.parse(due);
                // Only a due date strictly before now counts. A due date in another format throws
                // and that order is skipped.
                if (now.compareTo(dueDate) > 0) {
                    overdue++;
                }
            } catch (Exception e) {
            }
        }

        // Period figures over the approved, unarchived orders.
        int created = 0, completed = 0;
        float total_cost = 0;

        Date date11 = null, date12 = null;
        try {
            date11 = spf.parse(format_date);
            date12 = spf.parse(curr_date);
        } catch (Exception e) {
        }

        List<HVI_Workorder> woList = dbObj.getApprovedWorkOrderData();
        for (HVI_Workorder wo : woList) {
            // Without both bounds nothing is counted, so created, completed and cost all stay 0.
            if (date11 == null || date12 == null) {
                break;
            }

            Date createdDate = parse(spf, wo.getCreated_date());
            // Both bounds are inclusive: an order created exactly at the start or at now is
            // counted.
            if (createdDate != null && !createdDate.before(date11) && !createdDate.after(date12)) {
                created++;
            }

            // Only orders with status "4" count as completed and add to the cost.
            if ("4".equals(wo.getWo_status())) {
                // An order completed without a readable completion date counts by its creation
                // date.
                Date doneDate = parse(spf, wo.getCompletion_date());
                if (doneDate == null) {
                    doneDate = createdDate;
                }
                if (doneDate != null && !doneDate.before(date11) && !doneDate.after(date12)) {
                    completed++;
                    // A cost that will not parse adds nothing, but the order still counts as
                    // completed.
                    try {
                        String cost = wo.getTotal_wo_cost();
                        if (cost != null && !cost.trim().isEmpty()) {
                            total_cost = total_cost + Float.parseFloat(cost.trim());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        tv21.setText("" + openList.size());
        tv22.setText("" + holdList.size());
        tv23.setText("" + pendingList.size());
        tv24.setText("" + overdue);
        tv25.setText("" + created);
        tv26.setText("" + completed);

        String currency = "";
        try {
            List<HVI_Settings> settings = new SettingDB(this).getSettings();
            // The first settings row supplies the currency prefix; with no rows or no currency the
            // amount shows without one.
            if (settings.size() > 0 && settings.get(0).getCurrency() != null) {
                currency = settings.get(0).getCurrency() + " ";
            }
        } catch (Exception e) {
        }
        // The English locale keeps a dot as the decimal separator, so a total of 1234.5 shows as
        // "1234.50".
        tv27.setText(currency + String.format(Locale.ENGLISH, "%.2f", total_cost));

    }

    /**
     * Returns null for a null, empty or unreadable value, which the inclusive range checks then
     * treat as outside any period.
     */
    private Date parse(SimpleDateFormat spf, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return spf.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back the same way as the system back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
