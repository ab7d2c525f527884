/*
 * Robolectric tests feed data bundles into the FirebaseInstance messaging service and check what
 * LocalNotificationDB keeps. They then check how NotificationCenter lists, marks, filters,
 * searches, deletes and opens the stored items. Setup signs an owner in through SharedValue, and a
 * BackendServer runs for each test. One test also puts a work-order row on that server and goes
 * through Splash and MainActivity to read the home badge. Several tests send pushes a few
 * milliseconds apart and then pick rows by position: the last push is at position 0 and the first
 * at the highest position.
 */
package com.sylanex.hvi.notification;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.login.Splash;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.BooleanSupplier;

import ru.nikartm.support.ImageBadgeView;
import standin.backend.BackendServer;

/** Pushes received by the messaging service: stored, listed in the notification center, counted on the home badge, opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * Kept as a field so a test can turn notifications off after setup.
     */
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        // Set together with the session keys; launchHome passes Splash's next started intent
        // straight to MainActivity.
        shared.setBoolean("skipLogin", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void assignedWorkOrderPushIsCountedOnHomeAndOpensItsWorkOrder() throws Exception {
        // Server-side work-order row; its id is what the opened screen should receive once the row
        // reaches the local WorkOrderDB.
        JsonObject wo = new JsonObject();
        wo.addProperty("id", "wo-row-7");
        wo.addProperty("master_email", OWNER);
        wo.addProperty("wo_number", "WO-7");
        server.rows().put("HVI_Workorder", wo);
        push("workorder_assignment", OWNER, "WO-7", "");

        MainActivity home = launchHome();
        ImageBadgeView badge = home.findViewById(R.id.notification);
        // The one stored unread notification shows as a badge value of 1.
        assertEquals(1, badge.getBadgeValue());
        badge.performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationCenter.class.getName(), next.getComponent().getClassName());

        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class, next).setup().get();
        RecyclerView list = center.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Waits until WO-7 has reached the local WorkOrderDB, because opening looks the number up
        // there to get the row id wo-row-7.
        awaitIdling(() -> !new com.sylanex.hvi.database.WorkOrderDB(context).getWorkorderListByNumber("WO-7").isEmpty());
        choose(center, 0, R.id.item1);
        Intent open = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), open.getComponent().getClassName());
        assertEquals("wo-row-7", open.getStringExtra("wo_row_id"));
        // Opening the notification marks it read, so the owner's unread list is empty.
        assertEquals(0, new LocalNotificationDB(context).getNotificationBadge(OWNER).size());
    }

    @Test
    public void markReadUnreadFilterSearchAndDelete() throws Exception {
        push("breakdown", OWNER, "", "RPT-1");
        // The 5 ms gap keeps the two arrivals apart in time, so the later incident push sits at
        // position 0.
        Thread.sleep(5);
        push("incident_report", OWNER, "", "RPT-2");
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        RecyclerView list = center.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getItemCount());

        // Item2 marks the row read, so the unread count drops from 2 to 1. Item3 marks it unread
        // again, so the count returns to 2.
        choose(center, 0, R.id.item2);
        assertEquals(1, new LocalNotificationDB(context).getNotificationBadge(OWNER).size());
        choose(center, 0, R.id.item3);
        assertEquals(2, new LocalNotificationDB(context).getNotificationBadge(OWNER).size());

        center.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sort-dialog item 1 leaves only the breakdown entry; the list view is looked up again
        // before its adapter is read.
        Shadows.shadowOf(sort.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        list = center.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("breakdown", ((NotificationAdapter) list.getAdapter()).getItem(0).getArea());

        center.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 brings the full list back before searching; the search text matches the
        // incident's report number, so one row remains.
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        EditText search = center.findViewById(R.id.search);
        search.setText("RPT-2");
        ShadowLooper.idleMainLooper();
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("incident_report", adapter.getItem(0).getArea());

        // Item4 asks for confirmation; the positive button deletes the incident, so only the
        // breakdown is left in the database.
        choose(center, 0, R.id.item4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<NotificationModel> left = new LocalNotificationDB(context).getNotificationAll(OWNER);
        assertEquals(1, left.size());
        assertEquals("breakdown", left.get(0).getArea());
    }

    @Test
    public void openingAnIncidentLeadsToTheIncidentReports() throws Exception {
        push("incident_report", OWNER, "", "RPT-3");
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        choose(center, 0, R.id.item1);
        Intent open = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(com.sylanex.hvi.incident_report.AcidentalReport.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushesForSomeoneElseOrWithNotificationsOffAreNotStored() throws Exception {
        // A push for another recipient is dropped. After the notification switch is turned off, a
        // push for the owner is dropped as well.
        push("breakdown", "other@fleet.test", "", "RPT-4");
        shared.setBoolean("notificationswitch", false);
        push("breakdown", OWNER, "", "RPT-5");
        assertTrue(new LocalNotificationDB(context).getNotificationAll(OWNER).isEmpty());
    }

    @Test
    public void openingAReportFollowsItsLinkOrSaysItIsNotAvailable() throws Exception {
        // Saved dashboard row for RPT-8 with its PDF link in custom1. RPT-9 has no such row, and
        // WO-9 has no local work order.
        com.sylanex.hvi.inspection.HVI_Dashboard report = new com.sylanex.hvi.inspection.HVI_Dashboard();
        report.setUser_name(OWNER);
        report.setArchive("0");
        report.setReport_no("RPT-8");
        report.setCustom1("https://app-host.example/report/RPT-8.pdf");
        new com.sylanex.hvi.database.InspectionDB(context).saveDashboard(report);
        push("inspection_fault", OWNER, "", "RPT-8");
        Thread.sleep(5);
        push("corrective_action", OWNER, "", "RPT-9");
        Thread.sleep(5);
        push("workorder_status", OWNER, "WO-9", "");

        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        // Position 2 is the first push (RPT-8), which opens its custom1 link with ACTION_VIEW.
        choose(center, 2, R.id.item1);
        Intent open = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://app-host.example/report/RPT-8.pdf", open.getDataString());

        // Position 1 (RPT-9) has no PDF, and position 0 (WO-9) has no work order; each shows its
        // own message and starts no activity.
        choose(center, 1, R.id.item1);
        assertEquals(context.getString(R.string.pdf_not_available), alertMessage());
        choose(center, 0, R.id.item1);
        assertEquals(context.getString(R.string.workorder_not_available), alertMessage());
        assertEquals(null, Shadows.shadowOf(center).getNextStartedActivity());
    }

    /**
     * Checks that the latest dialog is showing, returns its message text, then dismisses the
     * dialog.
     */
    private static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String text = ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        return text;
    }

    /**
     * Sends one push the way the messaging service would receive it: the recipient is used as both
     * master_email and assign. A fresh service instance is built for each push, and idling the
     * main looper runs any work the handler posted.
     */
    private void push(String area, String to, String woNumber, String reportNumber) {
        Bundle data = new Bundle();
        data.putString("area", area);
        data.putString("master_email", to);
        data.putString("assign", to);
        data.putString("vehicle_number", "TR-10");
        data.putString("wo_number", woNumber);
        data.putString("wo_status", "");
        data.putString("report_number", reportNumber);
        FirebaseInstance service = Robolectric.buildService(FirebaseInstance.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row and picks the item from its popup menu. */
    private static void choose(NotificationCenter center, int position, int itemId) {
        RecyclerView list = center.findViewById(R.id.mListView);
        // Measuring with 0, 0 gives unspecified specs; the layout to 1000x2000 then creates the
        // view holders that the row lookup needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds Splash, takes the intent it started and builds MainActivity from it. It then waits
     * for a shown dialog containing an old_price view and closes it through its later button. The
     * one-element array lets the waiting lambda hand that dialog back.
     */
    private static MainActivity launchHome() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent home = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Dialog[] offer = new Dialog[1];
        awaitIdling(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.old_price) != null) offer[0] = d;
            }
            return offer[0] != null;
        });
        offer[0].findViewById(R.id.btn_later).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(offer[0].isShowing());
        return activity;
    }
}
