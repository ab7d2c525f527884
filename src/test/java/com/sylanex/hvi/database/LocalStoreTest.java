/*
 * Tests the local store classes under Robolectric, using the test application context and a
 * SharedValue that holds the owner email under "userEmail" before every test. Each test builds
 * model objects, inserts them through a DB class, then reads them back through that class's query
 * methods. The tests check round trips, that tables stay separate, how queries filter and sort
 * rows, and that inserting a profile with an existing id replaces it.
 */
package com.sylanex.hvi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylanex.hvi.fuel.HVI_Fuel_Log;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.logbook.HVI_Logbook;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The DB classes over the offline-sync client: rows kept, read back and queried locally. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private static final String OWNER = "owner@fleet.test";
    private Context context;
    private SharedValue shared;

    /**
     * Runs before every test, so each DB object a test builds finds the owner email already
     * stored.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
    }

    @Test
    public void vehicleIsSavedReadUpdatedAndDeleted() {
        VehicleDB vehicles = new VehicleDB(context);
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-7");
        truck.setVehicleName("Tipper");
        // No id or archive flag is set here, so the non-null id and the "0" archive read back
        // below were filled in by the store.
        vehicles.insert(truck);

        List<HVI_VehiclesInv> list = vehicles.getVehicleList();
        assertEquals(1, list.size());
        HVI_VehiclesInv stored = list.get(0);
        assertNotNull(stored.getmId());
        assertEquals("0", stored.getArchive());

        stored.setVehicleName("Dump truck");
        // The change is checked by reading the row again by id rather than trusting the edited
        // object.
        vehicles.updateOnly(stored);
        assertEquals("Dump truck", vehicles.getVehicleData(stored.getmId()).getVehicleName());

        // Deleting by the stored id must empty the list, since this was the only vehicle inserted.
        vehicles.delete(stored.getmId());
        assertTrue(vehicles.getVehicleList().isEmpty());
    }

    @Test
    public void eachDbClassKeepsItsOwnTable() {
        VehicleDB vehicles = new VehicleDB(context);
        FuelDB fuel = new FuelDB(context);
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-8");
        vehicles.insert(truck);
        HVI_Fuel_Log fill = new HVI_Fuel_Log();
        fill.setUser_email(OWNER);
        // The time is added to the shared date, so the row lands on today and counts for
        // getTodayFuelData.
        fill.setFuel_date(shared.getDate() + " 08:00 AM");
        fuel.insert(fill);

        assertEquals(1, vehicles.getVehicleList().size());
        // Each class sees exactly its own single row, so neither insert reached the other table.
        assertEquals(1, fuel.getTodayFuelData().size());
    }

    @Test
    public void queriesGroupLeftToRightMatchPrefixesAndOrder() {
        ChecklistDB3 checklists = new ChecklistDB3(context);
        checklists.insert(item(OWNER, "EN", "Brakes"));
        checklists.insert(item("2341980", "EN", "Tyres"));
        // (mine or shared) and EN: a Dutch item of mine stays out.
        checklists.insert(item(OWNER, "NL", "Remmen"));
        // An English item from another user is excluded too, so only two of the four items match.
        checklists.insert(item("other@fleet.test", "EN", "Lights"));
        List<String> names = checklists.getChecklistAll();
        // The query's row order isn't asserted, so sorting lets the comparison ignore it.
        Collections.sort(names);
        assertEquals(List.of("Brakes", "Tyres"), names);

        FuelDB fuel = new FuelDB(context);
        HVI_Fuel_Log today = new HVI_Fuel_Log();
        today.setUser_email(OWNER);
        today.setFuel_date(shared.getDate() + " 09:15 AM");
        fuel.insert(today);
        HVI_Fuel_Log earlier = new HVI_Fuel_Log();
        earlier.setUser_email(OWNER);
        // A fixed past date, so only the row dated today is returned.
        earlier.setFuel_date("01-Jan-2020 09:15 AM");
        fuel.insert(earlier);
        assertEquals(1, fuel.getTodayFuelData().size());

        LogbookDB logbook = new LogbookDB(context);
        for (int i = 0; i < 3; i++) {
            HVI_Logbook entry = new HVI_Logbook();
            entry.setMaster_email(OWNER);
            entry.setVehicle_number("V" + i);
            logbook.insert(entry);
        }
        List<HVI_Logbook> entries = logbook.getLogbookList();
        // Indexed by each entry's vehicle suffix: V0 gets ...200, V1 gets ...300 and V2 gets
        // ...100.
        int[] times = {1700000200, 1700000300, 1700000100};
        for (int i = 0; i < 3; i++) {
            // The suffix, not the list position, picks the time, because the list's order before
            // the update is not known.
            entries.get(i).setUnix_time(times[Integer.parseInt(entries.get(i).getVehicle_number().substring(1))]);
            logbook.update(entries.get(i));
        }
        List<String> order = new ArrayList<>();
        for (HVI_Logbook entry : logbook.getLogbookList()) order.add(entry.getVehicle_number());
        // V1, V0, V2 carry 300, 200 and 100, so the list is newest first by unix time.
        assertEquals(List.of("V1", "V0", "V2"), order);
    }

    @Test
    public void insertingAnExistingProfileUpdatesIt() {
        UserDB users = new UserDB(context);
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setmId(OWNER);
        profile.setCompany_name("Acme Haulage");
        users.insert(profile);

        HVI_UserProfile again = new HVI_UserProfile();
        again.setmId(OWNER);
        again.setCompany_name("Acme Logistics");
        // Same id as the first profile, so this insert must replace the stored row rather than add
        // a second one.
        users.insert(again);

        List<HVI_UserProfile> stored = users.getUserProfileList();
        assertEquals(1, stored.size());
        assertEquals("Acme Logistics", stored.get(0).getCompany_name());
    }

    private static HVI_Checklist3 item(String owner, String language, String text) {
        HVI_Checklist3 item = new HVI_Checklist3();
        item.setUser_email(owner);
        item.setLanguage(language);
        item.setChecklist(text);
        return item;
    }
}
