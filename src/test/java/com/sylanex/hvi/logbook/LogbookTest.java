/*
 * Follows the logbook flow across activities that Robolectric builds one at a time. Home opens
 * LogbookActivity, whose button opens Logbook_Entry, and the entry in turn opens VehicleList as a
 * picker, a team dialog and speech recognition. Robolectric records started intents instead of
 * launching them, so each test takes the intent with next, builds the target from it and, where a
 * result matters, hands it back with receiveResult. Saved entries are checked in LogbookDB, the
 * vehicle's status in VehicleDB and uploads on the local BackendServer. The list's row menu drives
 * edit and delete, and validation refusals are read from the alert dialog they raise.
 */
package com.sylanex.hvi.logbook;

import static com.sylanex.hvi.Await.await;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LogbookDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.vehicle.VehicleView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The logbook: list, search, sync; a new entry with vehicle, operator and voice note; update, status, delete. */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;
    /**
     * Id that the database gave the one seeded vehicle, TRK-7; tests read its status back through
     * this id.
     */
    private String vehicleId;

    @Before
    public void signIn() throws Exception {
        // Preferences are written before the server starts. One vehicle is then stored, with
        // serial TRK-7, name Tipper, odometer 1200 Kilometers and status 1.
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TRK-7");
        truck.setVehicleName("Tipper");
        truck.setOdometer("1200");
        truck.setOdometer_unit("Kilometers");
        truck.setStatus("1");
        new VehicleDB(context).insert(truck);
        // The id is only known after the insert, so it is read back from the list, which holds
        // just this vehicle.
        vehicleId = new VehicleDB(context).getVehicleList().get(0).getmId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newEntryWithVehicleOperatorAndVoiceNoteIsListedSavedAndSetsTheVehicleStatus() throws Exception {
        // One team member gives the operator dialog a row; its emailid, not its name, is what ends
        // up in the field.
        HVI_AccessControl member = new HVI_AccessControl();
        member.setMaster_email(OWNER);
        member.setEmailid("driver.one");
        member.setName("Driver One");
        new TeamDB(context).insert(member);

        LogbookActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        Intent started = next(list, Logbook_Entry.class);
        Logbook_Entry entry = Robolectric.buildActivity(Logbook_Entry.class, started).setup().get();

        // The picked vehicle fills tv2 with its serial and meter_unit1 with its odometer unit.
        pickFirstVehicle(entry);
        assertEquals("TRK-7", entry.tv2.getText().toString());
        assertEquals("Kilometers", entry.meter_unit1.getText().toString());

        entry.et_operator.performClick();
        ShadowLooper.idleMainLooper();
        Dialog team = ShadowDialog.getLatestDialog();
        // The team dialog's list is a RecyclerView, so its row is tapped through clickRow.
        clickRow((RecyclerView) team.findViewById(R.id.list), 0);
        assertEquals("driver.one", entry.et_operator.getText().toString());

        entry.et_work.setText("Loaded gravel");
        entry.mic.performClick();
        Intent speech = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Two recognizer results come back. Only the first is appended to the existing text after
        // a space, which gives the sentence checked next.
        Shadows.shadowOf(entry).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("to the north pit", "the north"))));
        assertEquals("Loaded gravel to the north pit", entry.et_work.getText().toString());

        // chip2 with readings of 1200 to 1260 is enough for a save, and the entry screen finishes
        // on success.
        entry.chip2.performClick();
        entry.reading1.setText("1200");
        entry.reading2.setText("1260");
        entry.insert_btn.performClick();
        assertTrue(entry.isFinishing());

        HVI_Logbook saved = new LogbookDB(context).getLogbookList().get(0);
        // The saved id is the one the entry screen showed in tv1, and chip2 is stored as status 6
        // on both the entry and the vehicle.
        assertEquals(entry.tv1.getText().toString(), saved.getEntry_id());
        assertEquals("Tipper", saved.getVehicle_name());
        assertEquals("driver.one", saved.getOperator());
        assertEquals("6", saved.getVehicle_status());
        assertEquals("6", new VehicleDB(context).getVehicleData(vehicleId).getStatus());
        // The list is handed a cancelled result and still shows the new entry, so it reloads
        // whatever the result code.
        Shadows.shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        // The upload runs in the background, so await polls until the server holds a logbook row.
        await(() -> !server.rows().rows("HVI_Logbook").isEmpty());
    }

    @Test
    public void workingLeavesTheVehicleListedAsDeployedAndItsOverviewOpens() throws Exception {
        LogbookActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        // The same chip2 save as in the first test, here used to check where the vehicle's status
        // appears.
        Logbook_Entry entry = Robolectric.buildActivity(Logbook_Entry.class, next(list, Logbook_Entry.class)).setup().get();
        pickFirstVehicle(entry);
        entry.chip2.performClick();
        entry.reading1.setText("1200");
        entry.reading2.setText("1210");
        entry.insert_btn.performClick();
        assertTrue(entry.isFinishing());

        // home's vehicle button starts the list with no extras
        VehicleList vehicles = Robolectric.buildActivity(VehicleList.class).setup().get();
        ListView rows = vehicles.findViewById(R.id.vehicleList);
        // Row 0 is TRK-7, the only vehicle, and its status view must read the deployed label.
        TextView status = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv5);
        assertEquals(context.getString(R.string.deployed), status.getText().toString());
        // Tapping the row shows a dialog of actions; the loop keeps the list of the last showing
        // one.
        Shadows.shadowOf(rows).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ListView actions = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.AlertDialog) { // the framework's menu dialog, not a later offer
                actions = ((android.app.AlertDialog) d).getListView();
            }
        }
        // Actions are matched by label text, so the click lands on the overview entry wherever it
        // sits in the list.
        for (int i = 0; i < actions.getCount(); i++) {
            if (context.getString(R.string.vehicle_overview).equals(actions.getAdapter().getItem(i).toString())) {
                actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
            }
        }
        // The overview screen is built from the intent the list started and shows the same
        // deployed label in tv_status.
        VehicleView overview = Robolectric.buildActivity(VehicleView.class, next(vehicles, VehicleView.class)).setup().get();
        assertEquals(context.getString(R.string.deployed), ((TextView) overview.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void syncBringsTheServersEntriesAndSearchNarrowsThem() throws Exception {
        // Two server rows with distinct ids, vehicles and work descriptions; unix_time is stored
        // as a number, not a string.
        for (String[] e : new String[][]{{"101", "TRK-7", "hauling"}, {"102", "LDR-2", "grading"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("id", "lb-" + e[0]);
            row.addProperty("master_email", OWNER);
            row.addProperty("archive", "0");
            row.addProperty("entry_id", e[0]);
            row.addProperty("vehicle_number", e[1]);
            row.addProperty("work_description", e[2]);
            row.addProperty("unix_time", Integer.parseInt(e[0]));
            server.rows().put("HVI_Logbook", row);
        }
        LogbookActivity list = Robolectric.buildActivity(LogbookActivity.class).setup().get();
        list.findViewById(R.id.sync).performClick();
        // The local table fills in the background, and three seconds of main-looper time then let
        // the screen refresh its adapter.
        await(() -> new LogbookDB(context).getLogbookList().size() == 2);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());

        // The search text grad matches only the grading entry, 102; clearing the search brings
        // both entries back.
        list.search.setText("grad");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertEquals("102", list.logbookAdapter.getItem(0).getEntry_id());
        list.search.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void editChangesTheEntryAndTheVehicleStatusAndDeleteRemovesIt() throws Exception {
        // The stored status 1 must appear as a checked chip1 when the entry is opened for edit.
        storeEntry("500", "TRK-7", "Tipper");

        LogbookActivity list = Robolectric.buildActivity(LogbookActivity.class).setup().get();
        menu(list, 0, R.id.item1);
        Intent started = next(list, Logbook_Entry.class);
        Logbook_Entry edit = Robolectric.buildActivity(Logbook_Entry.class, started).setup().get();
        assertEquals("500", edit.tv1.getText().toString());
        assertTrue(edit.chip1.isChecked());
        // chip4 and an end reading of 35 replace the stored status and reading, while the entry id
        // stays 500.
        edit.chip4.performClick();
        edit.reading2.setText("35");
        edit.insert_btn.performClick();
        assertTrue(edit.isFinishing());

        HVI_Logbook stored = new LogbookDB(context).getLogbookList().get(0);
        assertEquals("35", stored.getEnd_reading());
        assertEquals("4", stored.getVehicle_status());
        assertEquals("500", stored.getEntry_id());
        // The vehicle whose serial matches the entry's vehicle number, TRK-7, takes the new status
        // 4.
        assertEquals("4", new VehicleDB(context).getVehicleData(vehicleId).getStatus());

        // The cancelled result makes the list reload before the delete is chosen from row 0's
        // menu.
        Shadows.shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        menu(list, 0, R.id.item5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
        assertTrue(new LogbookDB(context).getLogbookList().isEmpty());
    }

    @Test
    public void editOfAnEntryWhoseVehicleIsNoLongerStoredIsSaved() throws Exception {
        // SOLD-1 matches no stored vehicle.
        storeEntry("501", "SOLD-1", "Old loader");

        LogbookActivity list = Robolectric.buildActivity(LogbookActivity.class).setup().get();
        menu(list, 0, R.id.item1);
        Logbook_Entry edit = Robolectric.buildActivity(Logbook_Entry.class, next(list, Logbook_Entry.class)).setup().get();
        edit.reading2.setText("30");
        edit.insert_btn.performClick();
        assertTrue(edit.isFinishing());
        assertEquals("30", new LogbookDB(context).getLogbookList().get(0).getEnd_reading());
        // The save still goes through, and the one stored vehicle, TRK-7, keeps its status 1.
        assertEquals("1", new VehicleDB(context).getVehicleData(vehicleId).getStatus());
    }

    @Test
    public void entryNeedsAVehicleAndStartsBeforeItEndsAndEmployeesCannotDelete() throws Exception {
        // A new entry opened with source set to new and nothing filled is refused first for its
        // missing vehicle.
        Logbook_Entry entry = Robolectric.buildActivity(Logbook_Entry.class,
                new Intent(context, Logbook_Entry.class).putExtra("source", "new")).setup().get();
        assertRefused(entry, R.string.select_vehicle);
        // The vehicle is set by hand, with the serial as text and the name as the tag.
        entry.tv2.setText("TRK-7");
        entry.tv2.setTag("Tipper");
        // Each step fixes the previous refusal and breaks one more rule: first a start reading of
        // 50 above an end of 40, then a 02:30 PM start after a 09:30 AM end on the same day.
        entry.reading1.setText("50");
        entry.reading2.setText("40");
        assertRefused(entry, R.string.start_reading_more_than_end_reading);
        entry.reading2.setText("60");
        entry.time1.setText("05-Mar-2024 02:30 PM");
        entry.time2.setText("05-Mar-2024 09:30 AM");
        assertRefused(entry, R.string.start_date_more_than_end_date);
        // None of the refused saves stored a row.
        assertTrue(new LogbookDB(context).getLogbookList().isEmpty());

        HVI_Logbook old = new HVI_Logbook();
        old.setMaster_email(OWNER);
        old.setEntry_id("7");
        old.setVehicle_number("TRK-7");
        new LogbookDB(context).insert(old);
        // As an employee, the row menu keeps edit (item1) visible and hides delete (item5).
        shared.setValue("admin", "employee");
        LogbookActivity list = Robolectric.buildActivity(LogbookActivity.class).setup().get();
        clickRow(list.recyclerView, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.item1).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.item5).isVisible());
    }

    /** A stored entry of this vehicle, status 1, readings 10 to 20. */
    private void storeEntry(String entryId, String serial, String name) {
        HVI_Logbook entry = new HVI_Logbook();
        entry.setMaster_email(OWNER);
        entry.setEntry_id(entryId);
        entry.setVehicle_number(serial);
        entry.setVehicle_name(name);
        entry.setVehicle_status("1");
        entry.setStart_reading("10");
        entry.setEnd_reading("20");
        new LogbookDB(context).insert(entry);
    }

    /**
     * Home is started with the login extra App_start, putOffSubscribeOffer runs before any tap,
     * and btn_fuel2 starts the logbook list.
     */
    private LogbookActivity openList() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        home.findViewById(R.id.btn_fuel2).performClick();
        return Robolectric.buildActivity(LogbookActivity.class, next(home, LogbookActivity.class)).setup().get();
    }

    /** The vehicle field's picker (VehicleList), its first row tapped and its result handed back. */
    private static void pickFirstVehicle(Logbook_Entry entry) {
        // VehicleList is built from the very intent the entry started, and its result code and
        // intent are then passed back as if it had finished.
        entry.select_vehicle.performClick();
        Intent pick = next(entry, VehicleList.class);
        VehicleList picker = Robolectric.buildActivity(VehicleList.class, pick).setup().get();
        Shadows.shadowOf((ListView) picker.findViewById(R.id.vehicleList)).performItemClick(0);
        Shadows.shadowOf(entry).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    private static void assertRefused(Logbook_Entry entry, int message) {
        // Tries to save, reads the message of the latest dialog and dismisses it; the entry screen
        // must stay open.
        entry.insert_btn.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(entry.getString(message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        assertFalse(entry.isFinishing());
    }

    /** A tap on the row, then the popup menu's item. */
    private static void menu(LogbookActivity list, int position, int item) {
        clickRow(list.recyclerView, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        // The popup's listener is called directly with the item, and the looper is idled so any
        // dialog or start that item causes is posted.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    static void clickRow(RecyclerView rows, int position) {
        // Measuring with 0 specs leaves the size unspecified; the layout then gives the list 1000
        // by 2000 pixels, so rows get view holders.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the looper so pending starts are recorded, then drains the queue of started intents
     * until one names the wanted class. Skipped intents, including those with no component, are
     * lost to later calls.
     */
    private static Intent next(Activity from, Class<?> to) {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = Shadows.shadowOf(from).getNextStartedActivity()) != null
                && !to.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            // other starts (the notification permission request)
        }
        assertNotNull("nothing started for " + to.getSimpleName(), started);
        return started;
    }
}
