/*
 * Robolectric tests that drive the fuel screens end to end against a local BackendServer, checking
 * what lands on the server, in FuelDB and in VehicleDB. Each test starts from the same seed: a
 * signed-in owner in SharedValue, one tank row on the server and one truck in the local vehicle
 * table. The helpers form a chain: openList starts the app and taps through to FuelList, newEntry
 * opens FuelEntry, pickVehicle fills the vehicle and confirm saves. At each step, next() takes the
 * Intent the current screen started, and the test builds the following activity from it by hand.
 */
package com.sylanex.hvi.fuel;

import static com.sylanex.hvi.Await.await;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Fuel: the list and its delete, a fill from a tank with its receipt, an outstation fill, the odometer. */
@RunWith(RobolectricTestRunner.class)
public class FuelTest {
    /**
     * The signed-in address, also used as the tank's master_email and the owner of each seeded
     * row; the receipt path asserted in the tank test is written to match it.
     */
    private static final String OWNER = "owner@fleet.test";
    /**
     * JUnit makes a new instance for each test, so each test gets an empty server; it is started
     * in signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * The local id VehicleDB gives the seeded truck on insert, read back so each test can check
     * the truck's odometer after saving.
     */
    private String vehicleId;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        // Stored before any activity is built, so each screen that reads these values when it is
        // created sees this owner.
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        // Fuel level 500 and unit cost 2 drive the numbers below: 40 litres costs 80.00 and leaves
        // 460, and 600 litres is more than the tank holds.
        JsonObject tank = new JsonObject();
        tank.addProperty("id", "tank-1");
        tank.addProperty("master_email", OWNER);
        tank.addProperty("tank_id", "T1");
        tank.addProperty("fuel_level", "500");
        tank.addProperty("unit_cost", "2");
        tank.addProperty("unit", "Litres");
        tank.addProperty("capacity", "1000");
        tank.addProperty("location", "Yard");
        tank.addProperty("source", "1");
        server.rows().put(BackendServer.FUEL_TANKS, tank);
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TRK-7");
        truck.setVehicleName("Tipper");
        // At 1200, a reading of 1100 is refused as lower, while 1250 and 1300 are accepted and
        // written back to the truck.
        truck.setOdometer("1200");
        truck.setOdometer_unit("Kilometers");
        new VehicleDB(context).insert(truck);
        // Index 0 is safe because the truck is the only vehicle in the fresh database.
        vehicleId = new VehicleDB(context).getVehicleList().get(0).getmId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fillFromATankUploadsTheReceiptLowersTheTankAndMovesTheOdometer() throws Exception {
        FuelList list = openList();
        FuelEntry entry = newEntry(list);
        // The tank spinner is filled later from the server, so each poll runs the main looper's
        // posted work before checking for an adapter.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return entry.sp_fuel_bunker.getAdapter() != null;
        });
        pickVehicle(entry);
        // Picking a vehicle copies its stored odometer into the current-meter field.
        assertEquals("1200", entry.current_meter.getText().toString());
        entry.checkBox1.performClick();
        // Ticking the tank source selects the seeded tank, shown as its id, level with unit, and
        // location.
        assertEquals("T1 - 500 Litres, Yard", entry.sp_fuel_bunker.getSelectedItem().toString());

        takeReceiptPhoto(entry);
        entry.upload1.performClick();
        // The upload finishes off the main thread; the button's text switching to the done string
        // marks completion.
        await(() -> {
            ShadowLooper.idleMainLooper();
            return entry.getString(R.string.done).contentEquals(entry.upload1.getText());
        });
        // The server stores the file under the owner's folder with the same file name as the last
        // segment of blobPath1.
        String receipt = "/upload/fuel/ownerfleettest/" + entry.blobPath1.substring(entry.blobPath1.lastIndexOf('/') + 1);
        assertNotNull("receipt not uploaded: " + server.uploads(), server.upload(receipt));

        entry.et3.setText("1250");
        entry.et4.setText("40");
        // The total is derived as 40 litres × unit cost 2, shown with two decimals.
        assertEquals("80.00", entry.et5.getText().toString());
        confirm(entry);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return entry.isFinishing();
        });

        // 500 − 40 = 460, written to the server through the getUpdateFuelBunker call.
        assertEquals("460", server.rows().get(BackendServer.FUEL_TANKS, "tank-1").get("fuel_level").getAsString());
        assertEquals(OWNER, server.calls("getUpdateFuelBunker").get(0).params.get("master_email"));
        HVI_Fuel_Log log = new FuelDB(context).getFuelList().get(0);
        assertEquals("TRK-7", log.getVehicle_number());
        assertEquals("1", log.getFilling_source());
        // The old quantity is the tank level before this fill.
        assertEquals("500", log.getOld_fuel_qty());
        assertEquals("T1", log.getBunker_id());
        assertEquals("Litres", log.getFuel_unit());
        assertEquals(entry.blobPath1, log.getImage());
        assertEquals("1250", new VehicleDB(context).getVehicleData(vehicleId).getOdometer());
        // The log reaches the server after the screen has closed, so the test waits for it last.
        await(() -> !server.rows().rows("HVI_Fuel_Log").isEmpty());
    }

    @Test
    public void outstationFillIsStoredWithItsOwnCostAndNoTank() throws Exception {
        FuelEntry entry = newEntry(openList());
        pickVehicle(entry);
        // The outstation source needs no tank list, so this test does not wait for the spinner.
        entry.checkBox3.performClick();
        entry.et3.setText("1300");
        entry.et4.setText("20");
        // Here the cost is typed, and the per-litre cost is derived: 50 / 20 = 2.5.
        entry.et5.setText("50");
        confirm(entry);
        // confirm idles the looper after Save, so the screen has already finished and no await is
        // needed.
        assertTrue(entry.isFinishing());

        HVI_Fuel_Log log = new FuelDB(context).getFuelList().get(0);
        assertEquals("2", log.getFilling_source());
        // With no tank involved, "NA" is stored instead of a tank level, and the tank keeps its
        // 500.
        assertEquals("NA", log.getOld_fuel_qty());
        assertEquals("2.5", log.getLtr_cost());
        assertEquals("1300", new VehicleDB(context).getVehicleData(vehicleId).getOdometer());
        assertTrue(server.calls("getUpdateFuelBunker").isEmpty());
        assertEquals("500", server.rows().get(BackendServer.FUEL_TANKS, "tank-1").get("fuel_level").getAsString());
    }

    @Test
    public void saveRefusesALowerReadingNoSourceAndMoreThanTheTankHolds() throws Exception {
        FuelEntry entry = newEntry(openList());
        await(() -> {
            ShadowLooper.idleMainLooper();
            return entry.sp_fuel_bunker.getAdapter() != null;
        });
        pickVehicle(entry);
        // Checked in this order: no source ticked, then a reading below 1200, then a quantity of
        // 0.05, then 600 against a tank holding 500; each field is set right before the check that
        // should refuse it.
        entry.et3.setText("1250");
        entry.et4.setText("10");
        assertRefused(entry, R.string.check_filling_source);
        entry.checkBox1.performClick();
        entry.et3.setText("1100");
        entry.et4.setText("10");
        assertRefused(entry, R.string.meter_reading_less);
        entry.et3.setText("1250");
        entry.et4.setText("0.05");
        assertRefused(entry, R.string.fuel_quantity_invalid);
        entry.et4.setText("600");
        assertRefused(entry, R.string.not_enough_fuel_in_bunker);

        // After four refusals, nothing has been written anywhere and the odometer is unchanged.
        assertTrue(server.calls("getUpdateFuelBunker").isEmpty());
        assertTrue(new FuelDB(context).getFuelList().isEmpty());
        assertEquals("1200", new VehicleDB(context).getVehicleData(vehicleId).getOdometer());
    }

    private static void assertRefused(FuelEntry entry, int message) {
        entry.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is the latest dialog; its message view holds the text of the given string
        // resource.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = alert.findViewById(android.R.id.message);
        assertEquals(entry.getString(message), text.getText().toString());
        // Dismissed so that the next attempt leaves no older dialog showing, and the screen must
        // still be open.
        alert.dismiss();
        assertTrue(!entry.isFinishing());
    }

    @Test
    public void listShowsTheLogsAndDeletesOneFromItsMenu() throws Exception {
        for (String v : new String[]{"TRK-1", "TRK-2"}) {
            HVI_Fuel_Log log = new HVI_Fuel_Log();
            log.setUser_email(OWNER);
            log.setVehicle_number(v);
            log.setVehicle_name(v);
            log.setFuel_qty("10");
            log.setFuel_cost("20");
            new FuelDB(context).insert(log);
        }
        // The two local inserts reach the server asynchronously; the list screen is opened only
        // after both are there.
        await(() -> server.rows().rows("HVI_Fuel_Log").size() == 2);
        FuelList list = openList();
        ListView rows = list.findViewById(R.id.fuelListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is deleted, so its vehicle number is kept to show that the remaining log is the
        // other one.
        String gone = ((HVI_Fuel_Log) rows.getAdapter().getItem(0)).getVehicle_number();

        menuItem(rows, 0, list.getString(R.string.delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, new FuelDB(context).getFuelList().size());
        assertTrue(gone, !gone.equals(new FuelDB(context).getFuelList().get(0).getVehicle_number()));
        // The delete reaches the server after the local one, so the server count is checked last.
        await(() -> server.rows().rows("HVI_Fuel_Log").size() == 1);
    }

    /** A tap on the row opens its menu; then the item with that title. */
    private static void menuItem(ListView rows, int position, String title) {
        Shadows.shadowOf(rows).performItemClick(position);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by the title their adapter item prints, so the helper fails with
            // an AssertionError if no title matches.
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                Shadows.shadowOf(items).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private FuelList openList() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        // Run after the home screen is set up and before the fuel button is tapped.
        putOffSubscribeOffer();
        home.findViewById(R.id.btn_fuel1).performClick();
        Intent started = next(home, FuelList.class);
        FuelList list = Robolectric.buildActivity(FuelList.class, started).setup().get();
        // the screen's start sync, then its reload 2 s later
        int expected = server.rows().rows("HVI_Fuel_Log").size();
        await(() -> new FuelDB(context).getFuelList().size() >= expected);
        // Moves the clock 2100 ms, just past the 2 s reload, so the list shows the synced rows.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return list;
    }

    private FuelEntry newEntry(FuelList list) {
        // The add button starts FuelEntry; the activity is built from the Intent it started.
        list.findViewById(R.id.fab).performClick();
        Intent started = next(list, FuelEntry.class);
        return Robolectric.buildActivity(FuelEntry.class, started).setup().get();
    }

    /** Select, then the vehicle's row in the picker; its answer goes back to the entry. */
    private void pickVehicle(FuelEntry entry) {
        entry.select.performClick();
        Intent pick = next(entry, VehicleList.class);
        VehicleList picker = Robolectric.buildActivity(VehicleList.class, pick).setup().get();
        ListView rows = picker.findViewById(R.id.vehicleList);
        // Row 0 is the seeded truck; tapping it sets the picker's result and finishes it.
        Shadows.shadowOf(rows).performItemClick(0);
        assertTrue(picker.isFinishing());
        // The picker's result code and data are handed to the entry by hand as the answer to the
        // pick Intent.
        Shadows.shadowOf(entry).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /** The receipt's photo button, "take a photo", and a camera that writes a picture. */
    private void takeReceiptPhoto(FuelEntry entry) throws Exception {
        // Granted in advance so the entry opens no permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // An activity registered for the capture action, so the camera Intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        entry.pickimage1.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser is the one that starts the capture Intent.
        Shadows.shadowOf(chooser.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        Intent shot = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The entry keeps the path with a "file:" prefix; stripping it gives the file the camera
        // is expected to write.
        File photo = new File(entry.mCurrentPhotoPath.substring("file:".length()));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small real JPEG, so the entry finds an image at its path once the result arrives.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data Intent is sent; the photo is at the path the entry chose before starting the
        // camera.
        Shadows.shadowOf(entry).receiveResult(shot, Activity.RESULT_OK, null);
    }

    /** Save, then Save in the confirmation. */
    private static void confirm(FuelEntry entry) {
        entry.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The view tv4 is found only in the confirmation dialog, so a refusal dialog fails here
        // instead of being confirmed.
        assertNotNull("no confirmation", dialog.findViewById(R.id.tv4));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent next(Activity from, Class<?> to) {
        // Runs posted work first, so every start the screen queued is recorded.
        ShadowLooper.idleMainLooper();
        Intent started;
        // Starts are drained in order, and those for other classes, or with no component, are
        // skipped; null means none matched.
        while ((started = Shadows.shadowOf(from).getNextStartedActivity()) != null
                && !to.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            // other starts (the notification permission request)
        }
        assertNotNull("nothing started for " + to.getSimpleName(), started);
        return started;
    }
}
