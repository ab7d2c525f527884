/*
 * Robolectric test that drives the vehicle list opened from the home screen. Rows seeded into the
 * in-process backend server are pulled in with the sync button. The list is then checked in its
 * default order, after two sort choices and under three search strings. Setup starts the server
 * and stores a signed-in admin user in SharedValue before any activity is built, and teardown
 * stops the server. Each test method gets its own server because JUnit builds a new test object
 * for every method.
 */
package com.sylanex.hvi.vehicle;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.util.SharedValue;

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

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The vehicle list from the home button: sync from the backend, search and sort. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    /**
     * Matches the user_email of every seeded row, so the synced rows belong to the signed-in user.
     */
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        // Shared with VehicleTest so Picasso's content provider exists before any screen loads
        // images.
        VehicleTest.picassoProvider();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncedVehiclesAreListedSearchedAndSorted() throws Exception {
        server.rows().put("HVI_VehiclesInv", vehicle("v-1", "TRK-9", "Tipper", "01-Mar-2026 09:00 AM", "900"));
        server.rows().put("HVI_VehiclesInv", vehicle("v-2", "TRK-10", "Loader", "02-Mar-2026 09:00 AM", "1200"));
        server.rows().put("HVI_VehiclesInv", vehicle("v-3", "BUS-1", "Coach", "03-Mar-2026 09:00 AM", "50"));
        VehicleList list = openVehicleList();

        list.findViewById(R.id.sync).performClick();
        // The sync finishes off the main thread, so the test polls the local database until all
        // three seeded rows have landed.
        awaitIdling(() -> new VehicleDB(context).getVehicleList().size() == 3);
        // Advances the main looper by 2.1 seconds, so work posted with a delay up to that long
        // runs before the rows are read.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("BUS-1", "TRK-10", "TRK-9"), serials(list));

        // Sort choices are picked by their position in the sort dialog; the expected orders for
        // positions 1 and 4 match the odometer readings 50, 900 and 1200, first ascending and then
        // descending.
        sortBy(list, 1);
        assertEquals(List.of("BUS-1", "TRK-9", "TRK-10"), serials(list));
        sortBy(list, 4);
        assertEquals(List.of("TRK-10", "TRK-9", "BUS-1"), serials(list));

        EditText search = list.findViewById(R.id.search);
        search.setText("trk");
        ShadowLooper.idleMainLooper();
        // Search ignores case and keeps the current sort, so "trk" keeps the two TRK rows in the
        // descending order set above, while "tip" finds TRK-9 through its name Tipper rather than
        // its serial.
        assertEquals(List.of("TRK-10", "TRK-9"), serials(list));
        search.setText("tip");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("TRK-9"), serials(list));
        search.setText("");
        ShadowLooper.idleMainLooper();
        // Clearing the search brings all three rows back.
        assertEquals(3, serials(list).size());
    }

    /**
     * Builds one backend row owned by OWNER with the given id, serial, name, creation date and
     * odometer; category, model, status, unit and archive are fixed.
     */
    static JsonObject vehicle(String id, String serial, String name, String created, String odometer) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("user_email", OWNER);
        v.addProperty("vehicle_serial", serial);
        v.addProperty("vehicle_name", name);
        v.addProperty("vehicle_categoty", "Trucks");
        v.addProperty("vehicle_model", "M" + serial);
        v.addProperty("status", "1");
        v.addProperty("odometer", odometer);
        v.addProperty("odometer_unit", "Km");
        v.addProperty("createdDate", created);
        v.addProperty("archive", "0");
        return v;
    }

    /**
     * Opens the sort dialog from the sort icon and clicks the item at position which, idling the
     * looper after each step so the dialog and then the re-sorted list are in place.
     */
    private static void sortBy(VehicleList list, int which) {
        list.findViewById(R.id.imgSort).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        Shadows.shadowOf(items).performItemClick(which);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the serials from the list's adapter rather than from row views, so no layout pass is
     * needed.
     */
    private static List<String> serials(VehicleList list) {
        ListView view = list.findViewById(R.id.vehicleList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(((HVI_VehiclesInv) view.getAdapter().getItem(i)).getVehicleSerial());
        }
        return out;
    }

    /** Home from a signed-in start, the unpaid account's offer put off, then its vehicle button. */
    private VehicleList openVehicleList() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // Each getNextStartedActivity call removes one started intent, so this empty loop drains
        // them all and the next intent read is the one the vehicle button starts.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        home.findViewById(R.id.btn1).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VehicleList.class, next).setup().get();
    }
}
