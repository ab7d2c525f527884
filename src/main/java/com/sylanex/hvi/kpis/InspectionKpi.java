/*
 * Shows inspection KPIs counted from locally stored inspection rows over a chosen look-back
 * window, plus a count of submitted daily reports. getInspectionSummary takes a window index and
 * sets the start back from now by 1, 6, 29 or 89 days. It counts the rows whose inspection date
 * falls strictly inside that range and fills seven tiles. The four status buttons recompute the
 * summary with their own index, while onCreate and every onResume reset it to index 1.
 * fragmentAccessControl hides the two shortcut buttons for employees whose stored access list
 * lacks the matching area.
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
import com.sylanex.hvi.daily_inspection.DailyHome;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.incident_report.AcidentalReport;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InspectionKpi extends BaseActivity {

    /**
     * tv11 to tv14 and tile1 to tile4 hold counts written by getInspectionSummary, and oDate shows
     * the date range it used.
     */
    TextView tv11, tv12, tv13, tv14, oDate, tile1, tile2, tile3, tile4;
    /**
     * Shortcut rows whose visibility fragmentAccessControl sets from the user's access list.
     */
    LinearLayout btn_1, btn_2;

    private SharedValue shared;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpi_inspection);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(R.string.inspection_kpi);

        shared = new SharedValue(this);


        btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2);

        oDate = findViewById(R.id.oDate);

        tile1 = findViewById(R.id.tile1);
        tile2 = findViewById(R.id.tile2);
        tile3 = findViewById(R.id.tile3);
        tile4 = findViewById(R.id.tile4);

        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv13 = findViewById(R.id.tv13);
        tv14 = findViewById(R.id.tv14);

        CardView portal_explore = findViewById(R.id.portal_explore);
        CheckBox neverShow = findViewById(R.id.neverShow);

        String portalCardFlag = shared.getValue("portalCardFlag", "1");
        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(InspectionKpi.this, PortalView.class);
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

        // The first fill uses the one-day window and must run after the TextViews above are bound.
        getInspectionSummary(1);

        MaterialButton status1 = findViewById(R.id.status1);
        MaterialButton status2 = findViewById(R.id.status2);
        MaterialButton status3 = findViewById(R.id.status3);
        MaterialButton status4 = findViewById(R.id.status4);

        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each status button passes its own window index, and index 1 is also the default
                // used on create and resume.
                int index = 1;
                getInspectionSummary(index);
            }
        });

        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = 2;
                getInspectionSummary(index);
            }
        });

        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = 3;
                getInspectionSummary(index);
            }
        });

        status4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = 4;
                getInspectionSummary(index);
            }
        });

        // Runs after btn_1 and btn_2 are bound, since it changes their visibility.
        fragmentAccessControl();

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(InspectionKpi.this, DailyHome.class);
                // Both shortcuts use request code 201. On return, onResume recomputes the summary
                // with the one-day window.
                startActivityForResult(ii, 201);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(InspectionKpi.this, AcidentalReport.class);
                startActivityForResult(ii, 201);
            }
        });

    }

    public void fragmentAccessControl() {

        SharedValue shared = new SharedValue(this);
        // Only an "employee" value, in any case, restricts the buttons. Any other role, or the
        // "null" default, leaves them as the layout declares.
        String admin = shared.getValue("admin", "null");
        String roles;

        try {

            if (admin.equalsIgnoreCase("employee")) {

                roles = shared.getValue("access_area", "null");
                // The list is split on commas with no trimming, so entries must match exactly.
                // Either the area name or its numeric code grants access; for example, "Daily,7"
                // shows both buttons.
                List<String> roles_list = Arrays.asList(roles.split(","));

                if ((roles_list.contains("Daily") || roles_list.contains("2"))){
                    btn_1.setVisibility(View.VISIBLE);
                }
                else{
                    btn_1.setVisibility(View.GONE);
                }

                if ((roles_list.contains("Incident") || roles_list.contains("7"))){
                    btn_2.setVisibility(View.VISIBLE);
                }
                else{
                    btn_2.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Any window picked with the status buttons reverts to the one-day window when the screen
        // resumes.
        getInspectionSummary(1);
    }

    private void getInspectionSummary(int index) {

        // All counters restart at zero on each call, so switching windows replaces the tiles
        // instead of adding to them.
        int insp_count=0, deploy_ST1=0, req_maintenance=0, breakdown=0, corrective=0, repair_count=0, replace_count=0;

        // Both bounds are formatted and reparsed with this minute-precision English pattern, so
        // seconds are dropped. Stored inspection dates must use the same pattern to be counted.
        SimpleDateFormat spf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        Calendar currentDate = Calendar.getInstance();
        String curr_date = spf.format(currentDate.getTime());

        // The index moves the start back from now: 1 by one day, 2 by six, 3 by twenty-nine and 4
        // by eighty-nine. Any other index leaves the start equal to the end, so no row can fall
        // strictly between them.
        if (index==1) {
            currentDate.add(Calendar.DATE, -1);//previous day
        } else if (index==2) {
            currentDate.add(Calendar.DATE, -6);//week
        } else if (index==3) {
            currentDate.add(Calendar.DATE, -29);//month
        } else if (index==4) {
            currentDate.add(Calendar.DATE, -89);//quarter
        }

        String format_date = spf.format(currentDate.getTime());
        // Splitting on the first space keeps only the day-month-year part, so the label omits the
        // time.
        oDate.setText("From "+format_date.split(" ")[0] + " to "+curr_date.split(" ")[0]);

        InspectionDB dbObj= new InspectionDB(this);
        // Every row is loaded, and the date filtering below happens in memory.
        List<HVI_Dashboard> inspDb = dbObj.getDateWiseData();

        try {
            Date date11 = spf.parse(format_date);
            Date date12 = spf.parse(curr_date);

            int i;
            for (i = 0; i < inspDb.size(); i++) {
                HVI_Dashboard hvi_dashboard = inspDb.get(i);
                // A row with an unparsable date is skipped; a null status is simply not matched.
                Date date22;
                try {
                    date22 = spf.parse(hvi_dashboard.getInspection_date());
                } catch (Exception e) {
                    continue;
                }
                // Both bounds are exclusive, so a row stamped in the current minute, or exactly at
                // the start minute, is not counted.
                if (date11.before(date22) && date12.after(date22)) {
                    insp_count++;

                    getString(R.string.no).equals(hvi_dashboard.getSafe_to_use());

                    // A breakdown status counts here as well as in the breakdown tile, because the
                    // maintenance figure includes breakdowns.
                    if (getString(R.string.maintenance_required).equals(hvi_dashboard.getVehicle_status()) || getString(R.string.breakdown).equals(hvi_dashboard.getVehicle_status())){
                        req_maintenance++;
                    }

                    String deployed = hvi_dashboard.getDeployed();
                    if (deployed!=null && deployed.equals(getString(R.string.yes))) {
                        deploy_ST1++;
                    }

                    if (getString(R.string.breakdown).equals(hvi_dashboard.getVehicle_status())){
                        breakdown++;
                    }

                    String correctiveAction = hvi_dashboard.getCorrective_action();
                    // Corrective action is stored as the flag "1", and any other value or null is
                    // not counted.
                    if (correctiveAction!=null && correctiveAction.equals("1")) {
                        corrective++;
                    }

                    String repair = hvi_dashboard.getRepair();
                    String replace = hvi_dashboard.getReplace();
                    String units_repairing[] = new String[1];
                    String units_replacing[] = new String[1];

                    // A caret separates units, and a field adds one less than its part count. For
                    // example, "a^b^c" adds 2, while "" or a value with no caret adds 0. split
                    // drops trailing empty parts, so "a^b^" adds 1.
                    if (repair != null)
                        units_repairing = repair.split("\\^");
                    if (replace != null)
                        units_replacing = replace.split("\\^");

                    // A null field leaves a one-element array, so it adds nothing to the
                    // total.
                    repair_count =  repair_count + (units_repairing.length-1);
                    replace_count = replace_count + (units_replacing.length-1);

                }
            }

        } catch (Exception e) {
        }

        // If either bound fails to parse, or a later step throws, counting stops and the tiles
        // show whatever was tallied by then.
        tv11.setText(""+insp_count);
        tv12.setText(""+req_maintenance);
        tv13.setText(""+corrective);

        tile1.setText(""+deploy_ST1);
        tile2.setText(""+breakdown);
        tile3.setText(""+repair_count);
        tile4.setText(""+replace_count);

        DailyDB dbObj2= new DailyDB(this);
        // tv14 counts every submitted daily report and is not limited to the chosen window.
        List oDb = dbObj2.getDailySubmittedReport();
        tv14.setText(""+oDb.size());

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
