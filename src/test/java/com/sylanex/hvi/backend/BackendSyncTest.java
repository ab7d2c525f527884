package com.sylanex.hvi.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The app's DB classes and report numbers against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", OWNER);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savedRowIsPushedAndPulledIntoAFreshStore() throws Exception {
        server.start();
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck("TR-9"));
        await(() -> server.rows().rows("HVI_VehiclesInv").size() == 1);

        SQLiteDatabase store = SQLiteDatabase.openDatabase(
                context.getDatabasePath("HVI_VehiclesInv").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        store.delete("HVI_VehiclesInv", null, null);
        store.close();
        assertTrue(vehicles.getVehicleList().isEmpty());

        vehicles.vehicleSync();
        await(() -> vehicles.getVehicleList().size() == 1);
        assertEquals("TR-9", vehicles.getVehicleList().get(0).getVehicleSerial());
    }

    @Test
    public void changeSavedOfflineStaysQueuedUntilThePushAfterTheServerStarts() throws Exception {
        VehicleDB vehicles = new VehicleDB(context);
        vehicles.insert(truck("TR-10"));
        Thread.sleep(1500);
        assertEquals(1, vehicles.getVehicleList().size());

        server.start();
        assertTrue(server.rows().rows("HVI_VehiclesInv").isEmpty());
        vehicles.vehicleSync();
        await(() -> server.rows().rows("HVI_VehiclesInv").size() == 1);
        assertEquals("TR-10", server.rows().rows("HVI_VehiclesInv").get(0).get("vehicle_serial").getAsString());
    }

    @Test
    public void inspectionNumberFollowsTheBackendIndex() throws Exception {
        server.start();
        JsonObject index = new JsonObject();
        index.addProperty("id", OWNER);
        index.addProperty("inspection", "41");
        server.rows().put(BackendServer.INDEX, index);

        NewInspectionActivity screen = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(context, NewInspectionActivity.class).putExtra("origin", "new")).setup().get();
        TextView number = screen.findViewById(R.id.tv_report_number);
        await(() -> {
            ShadowLooper.idleMainLooper();
            return "HVI1042".equals(number.getText().toString());
        });
    }

    private static HVI_VehiclesInv truck(String serial) {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial(serial);
        return truck;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
