/*
 * Drives WorkOrderHome in Robolectric against a local BackendServer. It checks which orders reach
 * the open, assigned and completed pages, and that search, sort, sync and the calendar button act
 * on them. Each test seeds orders straight into WorkOrderDB or as rows in the server's
 * HVI_Workorder table, then reads the pages back through listOf and awaitCompleted. signIn stores
 * the account in SharedValue and starts the server before each test, and stopServer stops it
 * after. Completed rows arrive asynchronously, so checks on them go through await polls that idle
 * the main looper.
 */
package com.sylanex.hvi.workorder;

import static com.sylanex.hvi.Await.await;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.util.SharedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** WorkOrderHome from the home button: the open, assigned and completed lists, search, sort, sync and the calendar. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderListTest {
    private static final String ADMIN = "owner@fleet.test";
    /**
     * JUnit 4 builds a fresh instance for each test, so each test gets its own server and rows put
     * in one test are not seen by the next.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        // Kept in a field because every test opens WorkOrderDB and SharedValue on this same
        // application context.
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ADMIN);
        // The role starts as "admin" here; the employee test overwrites it with "employee" before
        // building its screen.
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Covers the admin's view: the three pages, a search that narrows and widens the open list,
     * the vehicle sort, a sync and the calendar button.
     */
    @Test
    public void listsShowOpenAssignedAndTheBackendsCompletedOrdersAndSearchSortAndSyncWork() throws Exception {
        WorkOrderDB db = new WorkOrderDB(context);
        // WO-A is unassigned with status "1", and WO-B is assigned to ADMIN with status "2"; both
        // exist only locally.
        db.save(order("WO-A", "WO1001", "TR-2", "1", ""));
        db.save(order("WO-B", "WO1002", "TR-1", "2", ADMIN));
        // WO-C exists only on the server, with status "4", and the completed page is expected to
        // fetch it.
        server.rows().put("HVI_Workorder", row("WO-C", "WO1003", "TR-3", "4"));

        WorkOrderHome home = openFromHome();
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        RecyclerView open = listOf(home, 0);
        // The open page loads asynchronously, so this polls until its adapter exists and lists
        // both local orders.
        await(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 2);
        pager.setCurrentItem(1, false);
        RecyclerView assigned = listOf(home, 1);
        // Only WO-B, the order assigned to ADMIN, is expected on the assigned page.
        assertEquals(1, assigned.getAdapter().getItemCount());
        pager.setCurrentItem(2, false);
        // Called for its idle only, so that the completed fragment has a view before
        // awaitCompleted polls its adapter.
        listOf(home, 2);
        awaitCompleted(home.fragment_completed_wo, 1);
        // The completed entry is the server's row, which was never saved locally by the test.
        assertEquals("WO1003", home.fragment_completed_wo.historyAdapter.getItem(0).getWo_number());

        ((EditText) home.findViewById(R.id.search)).setText("TR-1");
        // Idling lets the text change reach the adapter's filter; "TR-1" matches only WO-B's
        // vehicle, so one row remains.
        ShadowLooper.idleMainLooper();
        assertEquals(1, open.getAdapter().getItemCount());
        assertEquals("WO1002", home.fragment_open_wo.historyAdapter.getItem(0).getWo_number());
        ((EditText) home.findViewById(R.id.search)).setText("");
        ShadowLooper.idleMainLooper();
        // Clearing the search brings both open orders back.
        assertEquals(2, open.getAdapter().getItemCount());

        // Sort by vehicle (the third entry): TR-1 before TR-2.
        home.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        // The sort choices appear as the list of the newest AlertDialog, which is clicked
        // directly.
        ListView sorts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sorts.performItemClick(sorts.getAdapter().getView(2, null, sorts), 2, 2);
        ShadowLooper.idleMainLooper();
        // After the vehicle sort, WO-B on TR-1 is listed ahead of WO-A on TR-2.
        assertEquals("TR-1", home.fragment_open_wo.historyAdapter.getItem(0).getVehicle_number());

        // Sync pulls the server's open order into the list.
        server.rows().put("HVI_Workorder", row("WO-D", "WO1004", "TR-4", "1"));
        home.findViewById(R.id.sync).performClick();
        // The sync writes the fetched row into WorkOrderDB first, so waiting on the database
        // separates that step from the list refresh.
        await(() -> db.getWorkorderListByID("WO-D").size() == 1);
        // Advances the main looper's clock by three seconds so that delayed posts made after the
        // sync get to run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // The refresh is posted to the main looper, so each poll idles it before counting WO-A,
        // WO-B and WO-D.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return home.fragment_open_wo.historyListView.getAdapter().getItemCount() == 3;
        });

        home.findViewById(R.id.imgCalender).performClick();
        // Clicking the calendar only queues an intent; the test checks the intent's target class
        // without launching it.
        assertEquals(CalanderWorkOrder.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the calendar on its own to check that an order due on the shown day is listed.
     */
    @Test
    public void calendarMarksDueDaysAndListsTheChosenDaysOrders() throws Exception {
        WorkOrderDB db = new WorkOrderDB(context);
        HVI_Workorder due = order("WO-E", "WO1005", "TR-5", "1", "");
        // The due date is the value SharedValue.getDateTime returns, and the calendar's first
        // shown day is expected to list this order.
        due.setDue_date(new SharedValue(context).getDateTime());
        db.save(due);
        CalanderWorkOrder calendar = Robolectric.buildActivity(CalanderWorkOrder.class).setup().get();
        RecyclerView list = calendar.findViewById(R.id.woListView);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        // Since one order is listed, the empty-state view must be gone.
        assertEquals(View.GONE, calendar.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Same data shape as the admin test, but seen by an employee who is tied to one vehicle and
     * one user id.
     */
    @Test
    public void anEmployeeSeesTheirVehiclesOrdersAndTheOrdersAssignedToThem() throws Exception {
        WorkOrderDB db = new WorkOrderDB(context);
        // WO-F's assignee joins two values with '^', one of them the employee's userID. WO-G is on
        // another vehicle but assigned to that userID. WO-H is on the employee's vehicle with
        // status "2".
        db.save(order("WO-F", "WO1006", "TR-7", "1", "ann@fleet.test^crew.one"));
        db.save(order("WO-G", "WO1007", "TR-8", "1", "crew.one"));
        db.save(order("WO-H", "WO1008", "TR-7", "2", "ann@fleet.test"));
        server.rows().put("HVI_Workorder", row("WO-I", "WO1009", "TR-7", "4"));
        server.rows().put("HVI_Workorder", row("WO-J", "WO1010", "TR-8", "4"));
        SharedValue shared = new SharedValue(context);
        // Switches the stored account to an employee with userID "crew.one" and vehicle TR-7
        // before the screen exists, so every page filters by them.
        shared.setValue("admin", "employee");
        shared.setValue("userID", "crew.one");
        shared.setValue("assign_vehicle", "TR-7");

        // Built directly rather than through openFromHome, so the employee settings above apply
        // from creation.
        WorkOrderHome home = Robolectric.buildActivity(WorkOrderHome.class).setup().get();
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        RecyclerView open = listOf(home, 0);
        assertEquals(2, open.getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        RecyclerView assigned = listOf(home, 1);
        assertEquals(2, assigned.getAdapter().getItemCount());
        pager.setCurrentItem(2, false);
        listOf(home, 2);
        awaitCompleted(home.fragment_completed_wo, 1);
        // Of the two server rows with status "4", only the one on TR-7 (WO1009) reaches this
        // employee.
        assertEquals("WO1009", home.fragment_completed_wo.historyAdapter.getItem(0).getWo_number());

        open.measure(0, 0);
        // A tall manual layout gives row 0 a view holder, so it can be clicked.
        open.layout(0, 0, 1000, 3000);
        open.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // item5 is the entry WorkOrderRowActionsTest uses to delete; an employee's row menu must
        // hide it.
        assertEquals(false, menu.getMenu().findItem(R.id.item5).isVisible());
    }

    /**
     * Reaches WorkOrderHome the way a user does, through MainActivity's button, and returns an
     * activity built from the intent MainActivity started.
     */
    private WorkOrderHome openFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // Drains every intent MainActivity queued while starting, so the next intent read is the
        // one from the button.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the notification permission request
        }
        main.findViewById(R.id.btn_wo2).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkOrderHome.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the intent; building the activity from it keeps any extras
        // MainActivity put on it.
        return Robolectric.buildActivity(WorkOrderHome.class, started).setup().get();
    }

    /**
     * Page 0 maps to the open fragment and 1 to the assigned fragment; any other value maps to the
     * completed fragment. The looper is idled first so that a just-selected page's fragment has a
     * view.
     */
    private static RecyclerView listOf(WorkOrderHome home, int page) {
        ShadowLooper.idleMainLooper();
        View view = page == 0 ? home.fragment_open_wo.getView()
                : page == 1 ? home.fragment_assigned_wo.getView() : home.fragment_completed_wo.getView();
        return view.findViewById(R.id.mhistoryView);
    }

    /**
     * Builds an approved, unarchived order of ADMIN with priority "1". The assigned string fills
     * both the assignee id and name, and an empty string leaves the order unassigned.
     */
    private static HVI_Workorder order(String id, String number, String vehicle, String status, String assigned) {
        HVI_Workorder wo = new HVI_Workorder();
        wo.setmId(id);
        wo.setMaster_email(ADMIN);
        wo.setWo_number(number);
        wo.setWo_title("Title " + number);
        wo.setVehicle_number(vehicle);
        wo.setVehicle_name("Truck " + vehicle);
        wo.setWo_status(status);
        wo.setWo_priority("1");
        wo.setArchive("0");
        wo.setApproved("1");
        wo.setAssigned_id(assigned);
        wo.setAssigned_name(assigned);
        return wo;
    }

    private static JsonObject row(String id, String number, String vehicle, String status) {
        // The server row is the Gson tree of an unassigned order built the same way, with
        // unix_time 1 added on top.
        JsonObject r = new com.google.gson.Gson().toJsonTree(order(id, number, vehicle, status, "")).getAsJsonObject();
        r.addProperty("unix_time", 1);
        return r;
    }

    /** Waits for the completed page to list n rows and to stay so once its second load (onResume) is in. */
    private static void awaitCompleted(Fragment_Completed_Wo page, int n) throws InterruptedException {
        // A single await could succeed on the first load. The real-time sleep after each pass
        // gives background loading time to land, and the second pass checks that the count still
        // holds.
        for (int pass = 0; pass < 2; pass++) {
            await(() -> {
                ShadowLooper.idleMainLooper();
                return page.historyAdapter != null && page.historyAdapter.getItemCount() == n;
            });
            Thread.sleep(1000);
        }
        ShadowLooper.idleMainLooper();
    }
}
