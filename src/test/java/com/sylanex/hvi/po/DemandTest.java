/*
 * Exercises purchase demands under Robolectric against a backend server started per test. Setup
 * signs in an admin and seeds one vehicle, one part and one work order; the main test fills a
 * demand from a part picker, a work-order dialog and a vehicle result, saves, edits and deletes
 * it, and checks DemandDB, the list and the server's HVI_PO_Request table. Two smaller tests cover
 * a part number typed by hand and an employee's popup menu.
 */
package com.sylanex.hvi.po;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.DemandDB;
import com.sylanex.hvi.database.PartsDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.parts.HVI_Parts;
import com.sylanex.hvi.parts.PartsList;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.HVI_Workorder;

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

import standin.backend.BackendServer;

/** Purchase demands: one added with a part picked from the inventory, a work order and a vehicle, then updated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private String partId;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
        // The vehicle id veh-1 is what the vehicle result later hands back; the entry screen must
        // turn it into the serial TR-10.
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setmId("veh-1");
        truck.setUser_email(OWNER);
        truck.setVehicleSerial("TR-10");
        truck.setVehicleName("Tractor");
        new VehicleDB(context).insert(truck);
        // The only part: picked from PartsList in the main test and matched by its part number
        // BP-22 in the typed-entry test, both giving item number SKU100.
        HVI_Parts part = new HVI_Parts();
        part.setmId("part-1");
        part.setUser_email(OWNER);
        part.setItem_number("SKU100");
        part.setPart_number("BP-22");
        part.setItem_name("Brake pad");
        part.setUnit("Box");
        part.setQuantity("4");
        part.setAmount("12");
        part.setCreated_date("01-Jan-2026 10:00 AM");
        new PartsDB(context).insert(part);
        partId = "part-1";
        // The only work order; the main test expects it at row 0 of the work-order dialog.
        HVI_Workorder wo = new HVI_Workorder();
        wo.setMaster_email(OWNER);
        wo.setWo_number("WO-7");
        wo.setWo_title("Brakes");
        wo.setWo_priority("2");
        wo.setDue_date("31-Dec-2027 11:59 PM");
        wo.setCreated_date("01-Jan-2026 10:00 AM");
        wo.setWo_status("1");
        wo.setApproval_request("0");
        wo.setApproved("1");
        wo.setArchive("0");
        wo.setVehicle_number("TR-10");
        new WorkOrderDB(context).save(wo);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void demandAddedWithPartWorkOrderAndVehicleThenUpdatedAndDeleted() throws Exception {
        Demand list = Robolectric.buildActivity(Demand.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class, add).setup().get();

        // In pick mode PartsList hides its add button; a row click finishes it with result code
        // 302, which is handed back to the entry screen by hand.
        entry.findViewById(R.id.select).performClick();
        Intent pick = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(PartsList.class.getName(), pick.getComponent().getClassName());
        PartsList parts = Robolectric.buildActivity(PartsList.class, pick).setup().get();
        assertEquals(View.GONE, parts.findViewById(R.id.fab).getVisibility());
        android.widget.ListView rows = parts.findViewById(R.id.partsListView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        Shadows.shadowOf(rows).performItemClick(0);
        assertTrue(parts.isFinishing());
        assertEquals(302, Shadows.shadowOf(parts).getResultCode());
        Shadows.shadowOf(entry).receiveResult(pick, 302, Shadows.shadowOf(parts).getResultIntent());
        assertEquals("BP-22", ((EditText) entry.findViewById(R.id.et1)).getText().toString());
        assertEquals("Brake pad", ((EditText) entry.findViewById(R.id.et2)).getText().toString());
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        // The work-order picker is an AppCompat dialog holding a RecyclerView; a row click closes
        // the dialog and fills et4.
        entry.findViewById(R.id.select1).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog woDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView wos = woDialog.findViewById(R.id.list);
        layout(wos);
        wos.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(woDialog.isShowing());
        assertEquals("WO-7", ((EditText) entry.findViewById(R.id.et4)).getText().toString());

        // VehicleList is not built here; the entry is given result code 301 with the seeded
        // vehicle id directly.
        entry.findViewById(R.id.select2).performClick();
        Intent vehicle = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), vehicle.getComponent().getClassName());
        Shadows.shadowOf(entry).receiveResult(vehicle, 301, new Intent().putExtra("id", "veh-1"));
        assertEquals("TR-10", ((EditText) entry.findViewById(R.id.et5)).getText().toString());

        // Quantity is still empty, so til3 shows the required error and nothing is saved.
        entry.findViewById(R.id.insert_btn).performClick();
        assertEquals(getString(R.string.required), String.valueOf(((TextInputLayout) entry.findViewById(R.id.til3)).getError()));
        assertEquals(0, new DemandDB(context).getDemandList().size());
        ((EditText) entry.findViewById(R.id.et3)).setText("8");
        ((Spinner) entry.findViewById(R.id.sp_priority)).setSelection(3);
        ((EditText) entry.findViewById(R.id.et6)).setText("For the brake job");
        // Priority spinner position 3 is stored as "3"; item number, unit and links come from the
        // pickers.
        entry.findViewById(R.id.insert_btn).performClick();
        assertTrue(entry.isFinishing());
        Shadows.shadowOf(list).receiveResult(add, 0, null);

        List<HVI_PO_Request> stored = new DemandDB(context).getDemandList();
        assertEquals(1, stored.size());
        HVI_PO_Request demand = stored.get(0);
        assertEquals("SKU100", demand.getItem_number());
        assertEquals("BP-22", demand.getPart_number());
        assertEquals("8", demand.getItem_qty());
        assertEquals("Box", demand.getItem_unit());
        assertEquals("3", demand.getPriority());
        assertEquals("WO-7", demand.getLink_workorder());
        assertEquals("TR-10", demand.getLink_vehicle());
        assertEquals(OWNER, demand.getMaster_email());
        // A new demand is stored with status "1" and the session email as master email.
        assertEquals("1", demand.getStatus());
        RecyclerView demands = list.findViewById(R.id.reportListView);
        assertEquals(1, demands.getAdapter().getItemCount());
        // Waits in the background until the server holds the new demand.
        awaitIdling(() -> server.rows().get("HVI_PO_Request", demand.getmId()) != null);

        // item1 is the edit entry; the intent carries "update" so DemandEntry opens prefilled.
        choose(demands, R.id.item1);
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("update", edit.getStringExtra("update"));
        DemandEntry update = Robolectric.buildActivity(DemandEntry.class, edit).setup().get();
        // In update mode the part number field is disabled, and the item number must survive the
        // edit.
        assertFalse(update.findViewById(R.id.et1).isEnabled());
        assertEquals("8", ((EditText) update.findViewById(R.id.et3)).getText().toString());
        assertEquals(3, ((Spinner) update.findViewById(R.id.sp_priority)).getSelectedItemPosition());
        ((EditText) update.findViewById(R.id.et3)).setText("10");
        update.findViewById(R.id.insert_btn).performClick();
        assertTrue(update.isFinishing());
        HVI_PO_Request changed = new DemandDB(context).getDemandModelByID(demand.getmId());
        assertEquals("10", changed.getItem_qty());
        assertEquals("SKU100", changed.getItem_number());
        awaitIdling(() -> "10".equals(server.rows().get("HVI_PO_Request", demand.getmId()).get("item_qty").getAsString()));
        Shadows.shadowOf(list).receiveResult(edit, 0, null);

        // The RecyclerView is looked up again before the delete, whose confirmation is accepted
        // with the positive button.
        demands = list.findViewById(R.id.reportListView);
        choose(demands, R.id.item2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, new DemandDB(context).getDemandList().size());
        // The server row must disappear as well.
        awaitIdling(() -> server.rows().get("HVI_PO_Request", demand.getmId()) == null);
    }

    @Test
    public void aPartNumberTypedByHandIsSavedWithThatPartsItemNumber() throws Exception {
        // No part is picked, but the typed part number BP-22 matches the seeded part, so the
        // demand takes its item number SKU100.
        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class, new Intent().putExtra("update", "Add")).setup().get();
        ((EditText) entry.findViewById(R.id.et1)).setText("BP-22");
        ((EditText) entry.findViewById(R.id.et2)).setText("Brake pad");
        ((EditText) entry.findViewById(R.id.et3)).setText("2");
        entry.findViewById(R.id.insert_btn).performClick();
        assertTrue(entry.isFinishing());
        assertEquals("SKU100", new DemandDB(context).getDemandList().get(0).getItem_number());
    }

    @Test
    public void employeesGetNoDeleteEntry() throws Exception {
        HVI_PO_Request demand = new HVI_PO_Request();
        demand.setMaster_email(OWNER);
        demand.setItem_number("SKU100");
        demand.setItem_qty("1");
        demand.setPriority("0");
        demand.setStatus("1");
        demand.setCreated_date("01-Jan-2026 10:00 AM");
        new DemandDB(context).insert(demand);
        // Switching "admin" to "employee" before the screen is built is what should hide the
        // delete entry.
        new SharedValue(context).setValue("admin", "employee");
        Demand list = Robolectric.buildActivity(Demand.class).setup().get();
        // choose clicks the edit entry only to get the popup back; the delete entry must be hidden
        // and edit still shown.
        PopupMenu menu = choose(list.findViewById(R.id.reportListView), R.id.item1);
        assertFalse(menu.getMenu().findItem(R.id.item2).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.item1).isVisible());
    }

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * Width is fixed at 1000 and height capped at 4000 so the RecyclerView binds holders for its
     * rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
    }

    /** Taps the first row and picks the item from its popup menu. */
    private static PopupMenu choose(RecyclerView list, int itemId) {
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // The listener is called directly because the popup is never shown on a real screen; the
        // menu is returned so callers can check item visibility.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
        return menu;
    }
}
