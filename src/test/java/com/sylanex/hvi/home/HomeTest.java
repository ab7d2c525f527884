/*
 * Tests MainActivity's buttons, the employee's access areas, the pay gate and the subscription
 * banner against a BackendServer started in signIn. open builds MainActivity with the extra login
 * "App_start" and waits until the server has logged one more getSubscription call than before. It
 * then allows 300 ms and a looper pass for the answer to be applied, and empties the
 * started-activity queue. Server state is arranged by putting rows into TEAM, SUBSCRIPTIONS or
 * HVI_UserProfile before open, and tests that change it call open again for a fresh home.
 * dialogWith and dialogWithView find showing dialogs by title text or by a contained view.
 */
package com.sylanex.hvi.home;

import static com.sylanex.hvi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.MoreActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.account.Account;
import com.sylanex.hvi.account.SyncData;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.document.DocumentActivity;
import com.sylanex.hvi.dvir_inspection.DVIRActivity;
import com.sylanex.hvi.fuel.FuelList;
import com.sylanex.hvi.helps_support.guide.DemoActivity;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.inspection.Dashboard;
import com.sylanex.hvi.inspection_form.download.Industry;
import com.sylanex.hvi.integration.Integration;
import com.sylanex.hvi.kpis.FuelKpi;
import com.sylanex.hvi.kpis.InspectionKpi;
import com.sylanex.hvi.kpis.MasterDataKpi;
import com.sylanex.hvi.kpis.WorkorderKpi;
import com.sylanex.hvi.logbook.LogbookActivity;
import com.sylanex.hvi.notification.NotificationCenter;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.setting.Settings;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.WorkOrderHome;
import com.sylanex.hvi.workorder.request.RequestWorkOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The home screen: its buttons, the employee's areas, the pay gate and the subscription banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The session email; team rows name it as master_email, and subscription rows as their user.
     */
    private static final String ADMIN = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachHomeButtonAndBottomBarItemOpensItsScreen() throws Exception {
        MainActivity home = open();
        // Each pair is a view id and the activity class its click is expected to start; all are
        // clicked in order on the same home.
        Object[][] buttons = {
                {R.id.btn1, VehicleList.class}, {R.id.btn2, TeamActivity.class}, {R.id.btn3, DocumentActivity.class},
                {R.id.btn_insp1, Dashboard.class}, {R.id.btn_insp2, Industry.class}, {R.id.btn_insp3, DVIRActivity.class},
                {R.id.btn_wo1, RequestWorkOrder.class}, {R.id.btn_wo2, WorkOrderHome.class}, {R.id.btn_wo3, ScheduleHome.class},
                {R.id.btn_fuel1, FuelList.class}, {R.id.btn_fuel2, LogbookActivity.class},
                {R.id.btn_view1, MasterDataKpi.class}, {R.id.btn_view2, InspectionKpi.class},
                {R.id.btn_view3, WorkorderKpi.class}, {R.id.btn_view5, FuelKpi.class},
                {R.id.btn_setting, Settings.class}, {R.id.btn_portal, PortalView.class},
                {R.id.btn_show_more, MoreActivity.class}, {R.id.notification, NotificationCenter.class},
                {R.id.subscribe, FlexiPlan.class},
                {R.id.nav0, DemoActivity.class}, {R.id.nav1, SyncData.class}, {R.id.nav3, Account.class},
                {R.id.nav4, Integration.class}};
        for (Object[] b : buttons) {
            home.findViewById((Integer) b[0]).performClick();
            ShadowLooper.idleMainLooper();
            // Each click consumes exactly one queued intent, so a click that started more than one
            // would shift the results read for the following pairs.
            Intent started = Shadows.shadowOf(home).getNextStartedActivity();
            assertNotNull("nothing started for " + ((Class<?>) b[1]).getSimpleName(), started);
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void employeeSeesOnlyTheAreasTheServerGivesThem() throws Exception {
        // The local access_area is "1" but the server row says "5,8"; the server's list is
        // expected to replace the local one.
        shared.setValue("admin", "employee");
        shared.setValue("userID", "crew.one");
        shared.setValue("access_area", "1");
        JsonObject member = new JsonObject();
        member.addProperty("master_email", ADMIN);
        member.addProperty("emailid", "crew.one");
        member.addProperty("user_access", "5,8");
        server.rows().put(BackendServer.TEAM, member);

        MainActivity home = open();
        // btn_wo2 becoming visible is the sign that the server's access list has been applied.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return home.findViewById(R.id.btn_wo2).getVisibility() == View.VISIBLE;
        });
        // access_area must now hold the server's list, and the visibility checks that follow
        // depend on "5,8" alone.
        assertEquals("5,8", shared.getValue("access_area", null));
        for (int id : new int[]{R.id.cardView2, R.id.btn_fuel1, R.id.cardView3}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.cardView0, R.id.cardView1, R.id.btn_wo1, R.id.btn_wo3, R.id.btn_fuel2}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anEmployeeWithOnlyDvirAccessSeesItInTheInspectionsCard() throws Exception {
        shared.setValue("admin", "employee");
        shared.setValue("userID", "crew.one");
        JsonObject member = new JsonObject();
        member.addProperty("master_email", ADMIN);
        member.addProperty("emailid", "crew.one");
        // Access "30" is the only grant.
        member.addProperty("user_access", "30");
        server.rows().put(BackendServer.TEAM, member);

        MainActivity home = open();
        await(() -> {
            ShadowLooper.idleMainLooper();
            // With only that grant, btn_insp3 is expected to appear and the whole inspections card
            // to be shown.
            return home.findViewById(R.id.btn_insp3).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardView1).getVisibility());
    }

    @Test
    public void payGateStopsTheButtonsUntilTheSubscriptionIsActive() throws Exception {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", ADMIN);
        // A server profile whose pay_flag is "1" turns the pay gate on.
        profile.addProperty("pay_flag", "1");
        server.rows().put("HVI_UserProfile", profile);

        MainActivity home = open();
        // Waits until the server's pay_flag has been copied into the local profile; the gate is
        // checked only after that.
        await(() -> "1".equals(new UserDB(context).getUserProfileModel().getPay_flag()));
        home.findViewById(R.id.btn1).performClick();
        ShadowLooper.idleMainLooper();
        // With the flag set, btn1 shows the trial_expired dialog instead of opening a screen.
        assertNotNull(dialogWith(home.getString(R.string.trial_expired)));
        home.findViewById(R.id.nav1).performClick();
        ShadowLooper.idleMainLooper();
        // Because open emptied the queue, null here means the nav1 click started nothing.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        JsonObject paid = new JsonObject();
        paid.addProperty("user", ADMIN);
        paid.addProperty("status", "Active");
        paid.addProperty("unit_count", "10");
        paid.addProperty("payload", "p-1");
        paid.addProperty("plan_name", "Fleet");
        paid.addProperty("access", "1,2,3");
        // An active subscription is added, and a fresh home is awaited until status reads "Active"
        // in SharedValue. After that, btn1 must start VehicleList directly, with no looper pass in
        // between.
        server.rows().put(BackendServer.SUBSCRIPTIONS, paid);
        MainActivity again = open();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "Active".equals(shared.getValue("status", null));
        });
        again.findViewById(R.id.btn1).performClick();
        assertEquals(VehicleList.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriptionCheckReadsUnpaidAndShowsTheTrialBanner() throws Exception {
        // No subscription row exists on the server here, which is expected to read as unpaid.
        MainActivity home = open();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return home.findViewById(R.id.trial_end).getVisibility() == View.VISIBLE;
        });
        // The first getSubscription call must carry the signed-in email as its user parameter.
        assertEquals(ADMIN, server.calls("getSubscription").get(0).params.get("user"));
        assertEquals(home.getString(R.string.start_your_free_14_day_trial),
                ((TextView) home.findViewById(R.id.tv_trial)).getText().toString());
        assertEquals(home.getString(R.string.explore_plans),
                ((TextView) home.findViewById(R.id.subscribe)).getText().toString());
        // The offer dialog, found by its btnSubscribe view, is also expected to be showing.
        assertNotNull(dialogWithView(R.id.btnSubscribe));

        // An inactive row with an empty access list and a customer_id; on a fresh home, tv_trial
        // is expected to switch to your_subscription_has_expired.
        JsonObject lapsed = new JsonObject();
        lapsed.addProperty("user", ADMIN);
        lapsed.addProperty("status", "Inactive");
        lapsed.addProperty("unit_count", "3");
        lapsed.addProperty("payload", "p-2");
        lapsed.addProperty("plan_name", "Fleet");
        lapsed.addProperty("access", "");
        lapsed.addProperty("customer_id", "cus_1");
        server.rows().put(BackendServer.SUBSCRIPTIONS, lapsed);
        MainActivity again = open();
        TextView trial = again.findViewById(R.id.tv_trial);
        // This await is the check for the lapsed case; the test passes once the text matches.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return again.getString(R.string.your_subscription_has_expired).equals(trial.getText().toString());
        });
    }

    private MainActivity open() throws Exception {
        // Counting the calls first lets open tell this activity's request apart from those of
        // earlier opens in the same test.
        int before = server.calls("getSubscription").size();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        await(() -> {
            ShadowLooper.idleMainLooper();
            return server.calls("getSubscription").size() > before;
        });
        // A logged request does not mean its answer has been handled; the pause and the looper
        // pass give the reply time to be applied.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Empties every queued intent started during startup, so later assertions read only
        // intents from the test's own clicks.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        return home;
    }

    /**
     * Returns the first showing dialog whose appcompat title equals the text, or null; dialogs
     * without a title view are skipped.
     */
    private static Dialog dialogWith(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Returns the first showing dialog that contains the view, or null.
     */
    private static Dialog dialogWithView(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }
}
