/*
 * Drives LaborCodeActivity through Robolectric. Codes are added through the floating button's
 * dialog, edited and deleted from a row's popup menu and filtered with the search field, and
 * employees get fewer menu items. Each change is checked where it applies: the LaborCodeDB table,
 * the screen's laborCodeAdapter and the HVI_Labor rows on the local BackendServer. Uploads to the
 * server happen asynchronously, so they are polled with awaitIdling. The openAddDialog and choose
 * helpers tap a view and then idle the main looper, so the dialog or menu exists before it is
 * read.
 */
package com.sylanex.hvi.labor_code;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LaborCodeDB;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Labor codes: added, edited and deleted from their list, and pushed to the backend. */
@RunWith(RobolectricTestRunner.class)
public class LaborCodeTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;

    /**
     * The logout value is stored with the email and admin role before any screen is built.
     */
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
    public void laborCodesAddedThenEditedAndDeletedWithoutLeavingTheScreen() throws Exception {
        LaborCodeActivity screen = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        AlertDialog dialog = openAddDialog(screen);
        ((EditText) dialog.findViewById(R.id.et1)).setText("ENG-1");
        // With only the code filled, the positive button leaves the dialog open and puts the
        // required error on the rate field til2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.required), String.valueOf(((TextInputLayout) dialog.findViewById(R.id.til2)).getError()));
        ((EditText) dialog.findViewById(R.id.et2)).setText("45");
        ((EditText) dialog.findViewById(R.id.et3)).setText("Engine work");
        // With rate and description filled, the save closes the dialog once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        dialog = openAddDialog(screen);
        ((EditText) dialog.findViewById(R.id.et1)).setText("BRK-2");
        ((EditText) dialog.findViewById(R.id.et2)).setText("30");
        // The second code is saved with no description, so the description is not a required
        // field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<HVI_Labor> stored = new LaborCodeDB(context).getLaborCodeList();
        assertEquals(2, stored.size());
        assertEquals(OWNER, stored.get(0).getMaster_email());
        assertEquals(2, screen.laborCodeAdapter.getItemCount());
        // The ids are read from the adapter after both saves, in insertion order, and serve as
        // keys for the server rows.
        String engine = screen.laborCodeAdapter.getItem(0).getmId();
        String brakes = screen.laborCodeAdapter.getItem(1).getmId();
        // Both uploads must land before the edit, so the later server check sees an update and a
        // delete rather than a first insert.
        awaitIdling(() -> server.rows().get("HVI_Labor", engine) != null && server.rows().get("HVI_Labor", brakes) != null);

        choose(screen, 0, R.id.item1);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog shows the code but disables its field; only rate and description can be
        // changed.
        assertFalse(edit.findViewById(R.id.et1).isEnabled());
        assertEquals("ENG-1", ((EditText) edit.findViewById(R.id.et1)).getText().toString());
        ((EditText) edit.findViewById(R.id.et2)).setText("50");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // item5 asks for confirmation, and the positive button of that dialog performs the delete.
        choose(screen, 1, R.id.item5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        stored = new LaborCodeDB(context).getLaborCodeList();
        assertEquals(1, stored.size());
        assertEquals("ENG-1", stored.get(0).getLabor_code());
        assertEquals("50", stored.get(0).getLabor_rate());
        assertEquals(1, screen.laborCodeAdapter.getItemCount());
        // The server must lose BRK-2 and hold ENG-1 with the new rate of 50.
        awaitIdling(() -> server.rows().get("HVI_Labor", brakes) == null
                && "50".equals(server.rows().get("HVI_Labor", engine).get("labor_rate").getAsString()));
    }

    @Test
    public void aCodeDeletedDuringASearchStaysGoneWhenTheSearchIsCleared() throws Exception {
        for (String name : new String[]{"ENG-1", "BRK-2"}) {
            HVI_Labor code = new HVI_Labor();
            code.setMaster_email(OWNER);
            code.setLabor_code(name);
            code.setLabor_rate("45");
            code.setDescription("");
            new LaborCodeDB(context).insert(code);
        }
        LaborCodeActivity screen = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        EditText search = screen.findViewById(R.id.search);
        // The search text BRK narrows the list to one row, so row 0 is BRK-2.
        search.setText("BRK");
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.laborCodeAdapter.getItemCount());
        choose(screen, 0, R.id.item5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Clearing the search rebuilds the full list, and the deleted code must not come back with
        // it.
        search.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.laborCodeAdapter.getItemCount());
        assertEquals("ENG-1", screen.laborCodeAdapter.getItem(0).getLabor_code());
    }

    @Test
    public void employeesCanEditButNotDelete() throws Exception {
        HVI_Labor code = new HVI_Labor();
        code.setMaster_email(OWNER);
        code.setLabor_code("ENG-1");
        code.setLabor_rate("45");
        code.setDescription("");
        new LaborCodeDB(context).insert(code);
        // The employee role is stored before the screen is built, because the menu is checked as
        // that screen sets it up.
        new SharedValue(context).setValue("admin", "employee");
        LaborCodeActivity screen = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        // choose also triggers item1; the returned menu is used only to check which items are
        // visible.
        PopupMenu menu = choose(screen, 0, R.id.item1);
        assertTrue(menu.getMenu().findItem(R.id.item1).isVisible());
        for (int hidden : new int[]{R.id.item2, R.id.item3, R.id.item4, R.id.item5}) {
            assertFalse(menu.getMenu().findItem(hidden).isVisible());
        }
    }

    private static AlertDialog openAddDialog(LaborCodeActivity screen) {
        // The floating button opens the add dialog, and the latest dialog shown is returned as
        // that dialog.
        screen.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row and picks the item from its popup menu. */
    private static PopupMenu choose(LaborCodeActivity screen, int row, int itemId) {
        // The list is measured and laid out by hand because a RecyclerView creates no view holders
        // before layout, and findViewHolderForAdapterPosition would return null without them.
        RecyclerView list = screen.findViewById(R.id.reportListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // The menu's listener is called directly with the chosen item rather than through a tap on
        // a shown popup.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
        return menu;
    }
}
