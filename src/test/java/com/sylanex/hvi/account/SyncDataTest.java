/*
 * Checks SyncData, the screen of rows not yet uploaded. Rows for OWNER are written straight into
 * the local databases, some with uploaded "0" and some with "1". The four counters are then read,
 * and each counter's button is tapped to check which list screen it starts, always with a
 * "sync_data" extra. A second test taps the sync button, advances the main looper and waits for
 * the server to record get_checklist_master. It then checks that the time stored under
 * "updateddate" is what a fresh SyncData shows.
 */
package com.sylanex.hvi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.daily_inspection.DailyHome;
import com.sylanex.hvi.daily_inspection.HVI_DailyInspection;
import com.sylanex.hvi.database.AcidentalReportDB;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.incident_report.AcidentalReport;
import com.sylanex.hvi.incident_report.HVI_Acidental;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.WorkOrderHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import standin.backend.BackendServer;

/** The sync screen: counts of rows not yet uploaded, each opening its list, and the pull that records the time. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * No skipLogin here, because each test builds SyncData directly instead of going through
     * Splash.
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
    public void countsRowsNotUploadedAndEachCountOpensItsList() {
        // Two of three inspections have uploaded "0", so tv1 must read "2".
        inspection("i1", "0");
        inspection("i2", "0");
        inspection("i3", "1");
        // Work order not uploaded gives tv2 "1", the uploaded daily row gives tv3 "0", and the
        // incident not uploaded gives tv4 "1".
        HVI_Workorder wo = new HVI_Workorder();
        wo.setMaster_email(OWNER);
        wo.setUploaded("0");
        new WorkOrderDB(context).save(wo);
        HVI_DailyInspection daily = new HVI_DailyInspection();
        daily.setUser_email(OWNER);
        daily.setUploaded("1");
        new DailyDB(context).insert(daily);
        HVI_Acidental incident = new HVI_Acidental();
        incident.setUser_email(OWNER);
        incident.setUploaded("0");
        new AcidentalReportDB(context).insert(incident);

        SyncData sync = Robolectric.buildActivity(SyncData.class).setup().get();
        assertEquals("2", text(sync, R.id.tv1));
        assertEquals("1", text(sync, R.id.tv2));
        assertEquals("0", text(sync, R.id.tv3));
        assertEquals("1", text(sync, R.id.tv4));

        // Parallel arrays: buttons[i] must start lists[i].
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        Class<?>[] lists = {com.sylanex.hvi.inspection.Dashboard.class, WorkOrderHome.class, DailyHome.class, AcidentalReport.class};
        for (int i = 0; i < buttons.length; i++) {
            sync.findViewById(buttons[i]).performClick();
            // Each read removes the intent, so every pass sees only the intent from its own click.
            Intent next = Shadows.shadowOf(sync).getNextStartedActivity();
            assertEquals(lists[i].getName(), next.getComponent().getClassName());
            assertEquals("sync_data", next.getStringExtra("sync_data"));
        }
    }

    @Test
    public void syncPullsFromTheBackendAndRecordsTheTime() {
        SyncData sync = Robolectric.buildActivity(SyncData.class).setup().get();
        // With nothing recorded yet, the label reads the NotSynced string.
        assertEquals(context.getString(R.string.NotSynced), text(sync, R.id.updated));

        sync.findViewById(R.id.circularButton1).performClick();
        // The button is disabled as soon as it is tapped, while the sync runs.
        assertFalse(sync.findViewById(R.id.circularButton1).isEnabled());
        // Advances the looper clock by 11 seconds, so work posted with delays in that window runs.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(text(sync, R.id.updated).startsWith(context.getString(R.string.UpdatedAt)));
        // Bounded by 10 seconds of real time: the request may arrive after the looper work above,
        // so the loop keeps idling until it does.
        long end = System.currentTimeMillis() + 10000;
        while (server.calls("get_checklist_master").isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertFalse(server.calls("get_checklist_master").isEmpty());
        assertEquals(OWNER, server.calls("get_checklist_master").get(0).params.get("master_email"));
        // The default "" makes a missing value fail the isEmpty check.
        String recorded = new SharedValue(context).getValue("updateddate", "");
        assertFalse(recorded.isEmpty());
        // A second screen reads the stored time: its label is the UpdatedAt string followed by
        // exactly the recorded value.
        SyncData again = Robolectric.buildActivity(SyncData.class).setup().get();
        assertEquals(context.getString(R.string.UpdatedAt) + recorded, text(again, R.id.updated));
    }

    /**
     * Writes one inspection row for OWNER, stored in user_name and not archived, with the given
     * uploaded flag.
     */
    private void inspection(String id, String uploaded) {
        HVI_Dashboard row = new HVI_Dashboard();
        row.setmId(id);
        row.setUser_name(OWNER);
        row.setArchive("0");
        row.setUploaded(uploaded);
        new InspectionDB(context).saveDashboard(row);
    }

    private static String text(SyncData sync, int id) {
        return ((TextView) sync.findViewById(id)).getText().toString();
    }
}
