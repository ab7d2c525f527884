/*
 * Tests the tyre inventory screens under Robolectric against a local BackendServer. signIn stores
 * the owner, admin and logout values and inserts one vehicle, TRK-7, which the vehicle picker
 * later offers. The first test adds a tyre through the More screen, assigns the vehicle by passing
 * the picker's result back to the add screen, then edits the tyre. The second test checks the
 * required fields, deletion, and that delete is hidden from an employee. Stored values are read
 * from TyreInventoryDB, and the server copy is polled with await.
 */
package com.sylanex.hvi.tyre;

import static com.sylanex.hvi.Await.await;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.MoreActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TyreInventoryDB;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Tyres: the inventory lists them; the add/update screen adds and edits one. */
@RunWith(RobolectricTestRunner.class)
public class TyreTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * Kept as a field so that a test can change the role after setup.
     */
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
        // The only vehicle, so row 0 of the picker is TRK-7.
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TRK-7");
        new VehicleDB(context).insert(truck);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTyreIsAddedOnAVehicleListedAndEditedWithItsChoicesKept() throws Exception {
        TyreInventory list = openInventory();
        list.fab.performClick();
        Intent started = next(list, TyreAddUpdate.class);
        TyreAddUpdate add = Robolectric.buildActivity(TyreAddUpdate.class, started).setup().get();
        add.et1.setText("TY-100");
        add.et2.setText("295/80R22.5");
        add.et3.setText("Radial");
        add.et5.setText("12000");
        // Spinner positions are stored one higher: condition 2 becomes "3" and status 1 becomes
        // "2". Position 3 of sp_position is stored as its text, "Drive Axle 1 - Left Inner".
        add.sp_cond.setSelection(2);
        add.sp_status.setSelection(1);
        add.sp_position.setSelection(3);
        // Clicking button2 sets the mount status, which is stored as "2".
        add.button2.performClick();
        add.select_vehicle.performClick();
        Intent pick = next(add, VehicleList.class);
        VehicleList picker = Robolectric.buildActivity(VehicleList.class, pick).setup().get();
        // Clicking row 0 sets a result on the picker; its code and Intent are then passed to the
        // add screen by hand.
        Shadows.shadowOf((ListView) picker.findViewById(R.id.vehicleList)).performItemClick(0);
        Shadows.shadowOf(add).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        assertEquals("TRK-7", add.vehicle_number.getText().toString());
        add.insert_btn.performClick();
        assertTrue(add.isFinishing());

        // The first and only tyre in the table.
        HVI_Tyre_Inventory tyre = new TyreInventoryDB(context).getTireList().get(0);
        assertEquals("3", tyre.getTyre_condition());
        assertEquals("2", tyre.getTyre_status());
        assertEquals("2", tyre.getMount_status());
        assertEquals("Drive Axle 1 - Left Inner", tyre.getAxle_position());
        assertEquals("TRK-7", tyre.getVehicle_assign());
        // Returns the add screen's Intent to the list before its count is read.
        Shadows.shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(1, list.mListView.getAdapter().getItemCount());
        // Polled because the server copy arrives later.
        await(() -> server.rows().rows("HVI_Tyre_Inventory").size() == 1);

        // item2 opens the editor, which must restore each spinner position and the checked toggle
        // from the stored values.
        menu(list, R.id.item2);
        Intent editing = next(list, TyreAddUpdate.class);
        TyreAddUpdate edit = Robolectric.buildActivity(TyreAddUpdate.class, editing).setup().get();
        assertEquals("TY-100", edit.et1.getText().toString());
        assertEquals(2, edit.sp_cond.getSelectedItemPosition());
        assertEquals(1, edit.sp_status.getSelectedItemPosition());
        assertEquals(3, edit.sp_position.getSelectedItemPosition());
        assertEquals(edit.button2.getId(), edit.toggle_button1.getCheckedButtonId());
        edit.et5.setText("15000");
        // Position 0 and button1 are saved as "1" each, the untouched status stays "2", and the
        // table still holds one tyre after the edit.
        edit.sp_cond.setSelection(0);
        edit.button1.performClick();
        edit.insert_btn.performClick();
        assertTrue(edit.isFinishing());

        tyre = new TyreInventoryDB(context).getTireList().get(0);
        assertEquals(1, new TyreInventoryDB(context).getTireList().size());
        assertEquals("15000", tyre.getKm_run());
        assertEquals("1", tyre.getTyre_condition());
        assertEquals("1", tyre.getMount_status());
        assertEquals("2", tyre.getTyre_status());
        // Polls until the server's km_run also reads 15000.
        await(() -> "15000".equals(server.rows().rows("HVI_Tyre_Inventory").get(0).get("km_run").getAsString()));
    }

    @Test
    public void aTyreNeedsNumberSizeAndTypeAndOnlyAdminsDelete() throws Exception {
        // Opened directly with source "add", with et2 left empty.
        TyreAddUpdate add = Robolectric.buildActivity(TyreAddUpdate.class,
                new Intent(context, TyreAddUpdate.class).putExtra("source", "add")).setup().get();
        add.et1.setText("TY-1");
        add.et3.setText("Bias");
        add.insert_btn.performClick();
        // A missing size keeps the screen open with required on til2.
        assertEquals(add.getString(R.string.required), add.til2.getError().toString());
        assertFalse(add.isFinishing());
        add.et2.setText("11R22.5");
        add.insert_btn.performClick();
        assertTrue(add.isFinishing());
        // A tyre saved without touching the toggle has mount status "1".
        assertEquals("1", new TyreInventoryDB(context).getTireList().get(0).getMount_status());

        TyreInventory list = Robolectric.buildActivity(TyreInventory.class).setup().get();
        // Still signed in as admin, so item3 is visible and the delete goes through after
        // confirmation.
        menu(list, R.id.item3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new TyreInventoryDB(context).getTireList().isEmpty());

        add = Robolectric.buildActivity(TyreAddUpdate.class,
                new Intent(context, TyreAddUpdate.class).putExtra("source", "add")).setup().get();
        add.et1.setText("TY-2");
        add.et2.setText("11R22.5");
        add.et3.setText("Bias");
        add.insert_btn.performClick();
        // The role changes to employee only after TY-2 is saved; the list opened next shows that
        // tyre, but its menu hides item3.
        shared.setValue("admin", "employee");
        TyreInventory employees = Robolectric.buildActivity(TyreInventory.class).setup().get();
        holder(employees.mListView).itemView.performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item3).isVisible());
    }

    /**
     * Walks from home through More to the tyre inventory button, building each activity from the
     * Intent the previous click started.
     */
    private TyreInventory openInventory() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        home.findViewById(R.id.btn_show_more).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next(home, MoreActivity.class)).setup().get();
        more.findViewById(R.id.tyre_inventory).performClick();
        return Robolectric.buildActivity(TyreInventory.class, next(more, TyreInventory.class)).setup().get();
    }

    /** The first row's action icon, then the popup menu's item. */
    private static void menu(TyreInventory list, int item) {
        // Always uses the action view of row 0; on a row without one, findViewById returns null
        // and the click throws.
        holder(list.mListView).itemView.findViewById(R.id.action).performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // A hidden item fails this check.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rows) {
        // Lays out the list so that row 0 gets a view holder; without a layout, the lookup returns
        // null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(0);
        assertNotNull("no row", holder);
        return holder;
    }

    /**
     * Drains the queue of started activities up to the first Intent aimed at the given class,
     * skipping the others, and fails if the queue runs out.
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
