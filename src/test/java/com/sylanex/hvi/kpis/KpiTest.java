/*
 * Checks the figures that the four KPI screens (MasterDataKpi, InspectionKpi, WorkorderKpi,
 * FuelKpi) show. Each test stores rows for one owner through the database classes, builds the
 * screen with Robolectric and reads its TextViews. The helper methods fill every field a seeded
 * row needs, and assertTexts compares view texts in order. Dates come from hoursAgo, so a row
 * falls inside or outside a period relative to the current clock, and period buttons are clicked
 * to show how counts move. Fuel tank rows exist only on the local BackendServer, so the fuel test
 * waits for them to arrive.
 */
package com.sylanex.hvi.kpis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.daily_inspection.HVI_DailyInspection;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.fuel.HVI_Fuel_Log;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.workorder.HVI_Workorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.backend.BackendServer;

/** The KPI screens' figures, computed from stored rows. */
@RunWith(RobolectricTestRunner.class)
public class KpiTest {
    /**
     * Every seeded row carries this address as its user, master or owner email, and signIn stores
     * the same value as userEmail.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * Started before each test and stopped after it; only the fuel test puts rows into it, as
     * tanks.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * Runs before any screen is built, so the server is up and SharedValue already holds the
     * signed-in email and the admin role.
     */
    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void masterDataCountsVehiclesByStatusAndTeamMembers() {
        // Five vehicles, one per status. The expected figures are 5 on tv1, then 2, 1, 1 and 1 on
        // tv2 to tv5, and the two team members on tv11.
        for (String status : new String[]{"1", "Available", "2", "3", "4"}) {
            HVI_VehiclesInv v = new HVI_VehiclesInv();
            v.setUser_email(OWNER);
            v.setStatus(status);
            new VehicleDB(context).insert(v);
        }
        for (int i = 0; i < 2; i++) {
            HVI_AccessControl member = new HVI_AccessControl();
            member.setMaster_email(OWNER);
            new TeamDB(context).insert(member);
        }
        MasterDataKpi kpi = Robolectric.buildActivity(MasterDataKpi.class).setup().get();
        assertTexts(kpi, new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv11},
                "5", "2", "1", "1", "1", "2");
    }

    @Test
    public void inspectionFiguresFollowTheChosenPeriod() {
        // Three inspections, 2 hours, 72 hours and 20 days old, with differing status, deployment
        // and ^-joined repair and replace lists.
        inspection(hoursAgo(2), context.getString(R.string.breakdown), "Yes", "1", "a^b^c", "x^y");
        inspection(hoursAgo(72), context.getString(R.string.maintenance_required), "No", "0", "a", "b");
        inspection(hoursAgo(24 * 20), context.getString(R.string.breakdown), "Yes", "1", "a^b", "x^y");
        HVI_DailyInspection daily = new HVI_DailyInspection();
        daily.setUser_email(OWNER);
        daily.setSubmited("1");
        new DailyDB(context).insert(daily);

        InspectionKpi kpi = Robolectric.buildActivity(InspectionKpi.class).setup().get();
        int[] ids = {R.id.tv11, R.id.tv12, R.id.tv13, R.id.tile1, R.id.tile2, R.id.tile3, R.id.tile4, R.id.tv14};
        // In the default period only the 2-hour-old row reaches tv11 to tv13, and tv14 counts the
        // one submitted daily inspection.
        assertTexts(kpi, ids, "1", "1", "1", "1", "1", "2", "1", "1");
        kpi.findViewById(R.id.status2).performClick();
        // status2 adds the 72-hour-old row to tv11 and tv12 and leaves every other figure
        // unchanged.
        assertTexts(kpi, ids, "2", "2", "1", "1", "1", "2", "1", "1");
        kpi.findViewById(R.id.status3).performClick();
        // status3 takes in the 20-day-old row as well, so most figures rise by one; tv14 stays at
        // 1 in every period.
        assertTexts(kpi, ids, "3", "3", "2", "2", "2", "3", "2", "1");
    }

    @Test
    public void workOrderFiguresCountStateAndPeriod() {
        // Three approved orders created 2 hours, 10 days and 20 days ago, plus one unapproved
        // order with an approval request. Only the 20-day-old order has a completion date and a
        // cost.
        workOrder("1", "1", "", daysAgo(2), hoursAgo(2), "", "");
        workOrder("1", "3", "", "", hoursAgo(24 * 10), "", "");
        workOrder("1", "4", "", "", hoursAgo(24 * 20), hoursAgo(1), "150.5");
        workOrder("0", "1", "1", "", hoursAgo(1), "", "");

        WorkorderKpi kpi = Robolectric.buildActivity(WorkorderKpi.class).setup().get();
        int[] ids = {R.id.tv21, R.id.tv22, R.id.tv23, R.id.tv24, R.id.tv25, R.id.tv26, R.id.tv27};
        // The single cost 150.5 is expected with two decimals, as 150.50.
        assertTexts(kpi, ids, "2", "1", "1", "1", "1", "1", "150.50");
        kpi.findViewById(R.id.status3).performClick();
        // Switching to status3 changes only tv25, from 1 to 3.
        assertTexts(kpi, ids, "2", "1", "1", "1", "3", "1", "150.50");
    }

    @Test
    public void fuelFiguresSumTodaysLogsAndTheBunkers() throws Exception {
        // Two logs dated now by SharedValue.getDateTime and one a day old. tv31 expects 10 + 20 =
        // 30.0 L, which leaves out the day-old 100.
        fuel(new SharedValue(context).getDateTime(), "10", "1", "5");
        fuel(new SharedValue(context).getDateTime(), "20", "2", "30");
        fuel(daysAgo(1), "100", "2", "70");
        tank("100");
        tank("50");

        FuelKpi kpi = Robolectric.buildActivity(FuelKpi.class).setup().get();
        assertTexts(kpi, new int[]{R.id.tv31, R.id.tv32, R.id.tv33}, "30.0 L", "20.0 L", "30.0");
        // The tank figures depend on rows fetched from the server, so the main looper is idled
        // until tv34 reads 2 or ten seconds pass. After a timeout the next assert fails showing
        // the current text, rather than the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!"2".equals(text(kpi, R.id.tv34)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        // Two tanks, 100 + 50 = 150.0 L.
        assertTexts(kpi, new int[]{R.id.tv34, R.id.tv35}, "2", "150.0 L");
    }

    private void inspection(String date, String status, String deployed, String corrective, String repair, String replace) {
        HVI_Dashboard row = new HVI_Dashboard();
        row.setUser_name(OWNER);
        row.setArchive("0");
        row.setInspection_date(date);
        row.setVehicle_status(status);
        row.setSafe_to_use("No");
        row.setDeployed(deployed);
        row.setCorrective_action(corrective);
        row.setRepair(repair);
        row.setReplace(replace);
        new InspectionDB(context).saveDashboard(row);
    }

    private void workOrder(String approved, String status, String approvalRequest, String due, String created, String done, String cost) {
        HVI_Workorder wo = new HVI_Workorder();
        wo.setMaster_email(OWNER);
        wo.setArchive("0");
        wo.setApproved(approved);
        wo.setWo_status(status);
        wo.setApproval_request(approvalRequest);
        wo.setDue_date(due);
        wo.setCreated_date(created);
        wo.setCompletion_date(done);
        wo.setTotal_wo_cost(cost);
        new WorkOrderDB(context).save(wo);
    }

    private void fuel(String date, String qty, String source, String cost) {
        HVI_Fuel_Log log = new HVI_Fuel_Log();
        log.setUser_email(OWNER);
        log.setFuel_date(date);
        log.setFuel_qty(qty);
        log.setFilling_source(source);
        log.setFuel_cost(cost);
        log.setFuel_unit("L");
        new FuelDB(context).insert(log);
    }

    /**
     * Puts a tank row straight into the server's FUEL_TANKS table; nothing is stored locally.
     */
    private void tank(String level) {
        JsonObject tank = new JsonObject();
        tank.addProperty("master_email", OWNER);
        tank.addProperty("fuel_level", level);
        tank.addProperty("unit", "L");
        server.rows().put(BackendServer.FUEL_TANKS, tank);
    }

    /**
     * Formats the moment the given hours before now as day, short month name, year and 12-hour
     * time with AM/PM. Locale.ENGLISH keeps the month and AM/PM names independent of the default
     * locale.
     */
    private static String hoursAgo(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hours);
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(c.getTime());
    }

    private static String daysAgo(int days) {
        return hoursAgo(24 * days);
    }

    /**
     * Compares each view's text with the expected value at the same index. expected needs at least
     * as many entries as ids, and a failure names the index.
     */
    private static void assertTexts(Activity a, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals("view " + i, expected[i], text(a, ids[i]));
        }
    }

    /**
     * Throws if the id is absent from the layout or its view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
