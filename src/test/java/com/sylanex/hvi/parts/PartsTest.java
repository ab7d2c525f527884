/*
 * Exercises the parts inventory under Robolectric against a backend server started per test. A
 * part placed on the server is pulled into PartsDB when PartsList opens; a new part is then added
 * through PartsEntry after two rejected saves, and edited through the row's dialog. Each change is
 * checked in PartsDB, in the list adapter and in the server's HVI_Parts table.
 */
package com.sylanex.hvi.parts;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.PartsDB;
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

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The parts inventory: listed, a part added and updated through PartsEntry, pulled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("logout", "logout");
        shared.setValue("admin", "admin");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void partsListedAddedAndUpdated() throws Exception {
        // The row is put on the server before PartsList opens so the pull on startup has something
        // to fetch.
        com.google.gson.JsonObject pulled = new com.google.gson.JsonObject();
        pulled.addProperty("id", "part-9");
        pulled.addProperty("user_email", OWNER);
        pulled.addProperty("archive", "0");
        pulled.addProperty("item_number", "SKU9");
        pulled.addProperty("part_number", "FL-9");
        pulled.addProperty("item_name", "Fuel filter");
        pulled.addProperty("quantity", "3");
        pulled.addProperty("amount", "7");
        pulled.addProperty("created_date", "01-Jan-2026 10:00 AM");
        server.rows().put("HVI_Parts", pulled);
        PartsList list = Robolectric.buildActivity(PartsList.class).setup().get();
        ListView rows = list.findViewById(R.id.partsListView);
        // Waits until the pull has stored the part, then advances the main looper two seconds so
        // delayed posts, such as refreshing the list, run before the adapter is counted.
        awaitIdling(() -> new PartsDB(context).getPartsList().size() == 1);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());

        list.findViewById(R.id.fab).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PartsEntry.class.getName(), add.getComponent().getClassName());
        PartsEntry entry = Robolectric.buildActivity(PartsEntry.class, add).setup().get();
        ((EditText) entry.findViewById(R.id.et1)).setText("BP-22");
        ((EditText) entry.findViewById(R.id.et2)).setText("Brake pad");
        ((EditText) entry.findViewById(R.id.et5)).setText("4");
        ((EditText) entry.findViewById(R.id.et9)).setText("Acme");
        ((Spinner) entry.findViewById(R.id.sp_unit)).setSelection(2);
        // With et6 left empty the save is refused and til6 shows the required error.
        entry.findViewById(R.id.insert_btn).performClick();
        assertEquals(context.getString(R.string.required), String.valueOf(((TextInputLayout) entry.findViewById(R.id.til6)).getError()));
        ((EditText) entry.findViewById(R.id.et6)).setText(".");
        entry.findViewById(R.id.insert_btn).performClick();
        assertEquals(1, new PartsDB(context).getPartsList().size());
        ((EditText) entry.findViewById(R.id.et6)).setText("12.5");
        entry.findViewById(R.id.insert_btn).performClick();
        assertTrue(entry.isFinishing());
        // The list is handed a result by hand and must then show both parts.
        Shadows.shadowOf(list).receiveResult(add, 0, null);

        List<HVI_Parts> parts = new PartsDB(context).getPartsList();
        assertEquals(2, parts.size());
        assertEquals(2, rows.getAdapter().getCount());
        HVI_Parts added = null;
        for (HVI_Parts p : parts) if ("BP-22".equals(p.getPart_number())) added = p;
        // No item number was typed, yet the saved part has one starting with "SKU".
        assertTrue(added.getItem_number().startsWith("SKU"));
        // Spinner position 2 is stored as "Box".
        assertEquals("Box", added.getUnit());
        assertEquals("12.5", added.getAmount());
        assertEquals(OWNER, added.getUser_email());
        String addedId = added.getmId();
        awaitIdling(() -> server.rows().get("HVI_Parts", addedId) != null);

        // The new part's row position is looked up because the test does not rely on the order of
        // the two rows.
        int at = ((PartsAdapter) rows.getAdapter()).getItem(0).getmId().equals(addedId) ? 0 : 1;
        // The ListView is laid out so performItemClick has row views to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        Shadows.shadowOf(rows).performItemClick(at);
        ShadowLooper.idleMainLooper();
        // A row click opens a two-entry dialog; entry 0 starts PartsEntry in update mode with the
        // part's id.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount());
        Shadows.shadowOf(menu.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("update", edit.getStringExtra("update"));
        assertEquals(addedId, edit.getStringExtra("id"));
        PartsEntry update = Robolectric.buildActivity(PartsEntry.class, edit).setup().get();
        // The edit screen is prefilled from the stored part, including the unit spinner.
        assertEquals("Brake pad", ((EditText) update.findViewById(R.id.et2)).getText().toString());
        assertEquals("Box", ((Spinner) update.findViewById(R.id.sp_unit)).getSelectedItem());
        ((EditText) update.findViewById(R.id.et5)).setText("9");
        update.findViewById(R.id.insert_btn).performClick();
        assertTrue(update.isFinishing());
        HVI_Parts changed = new PartsDB(context).getPartsByID(addedId);
        assertEquals("9", changed.getQuantity());
        // Updating keeps the generated item number; the server row must reflect the new quantity
        // too.
        assertEquals(added.getItem_number(), changed.getItem_number());
        awaitIdling(() -> "9".equals(server.rows().get("HVI_Parts", addedId).get("quantity").getAsString()));
    }
}
