/*
 * Drives the tools screens end to end under Robolectric. Each test signs in through SharedValue
 * and starts a local BackendServer, then walks from screen to screen by clicking views, catching
 * the Intent each click starts and building the next activity from it. Results are checked in
 * three places: the screen's widgets and dialogs, the local ToolsDB and ToolsHistoryDB tables, and
 * the server's rows, which are polled with await because they arrive later. The private helpers
 * share one pattern: they idle the main looper after each click so that posted work runs before
 * the next step reads any state.
 */
package com.sylanex.hvi.tools;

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
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.MoreActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.ToolsDB;
import com.sylanex.hvi.database.ToolsHistoryDB;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.tools.inventory.AddUpdateTools;
import com.sylanex.hvi.tools.inventory.HVI_Tools;
import com.sylanex.hvi.tools.inventory.ToolsList;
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

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Tools: the inventory (add, edit, delete, unique serial) and check out / return with its history. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static final String OWNER = "owner@fleet.test";
    /**
     * JUnit builds a new instance for each test, so each test gets its own server; it is started
     * in signIn and stopped in stopServer.
     */
    private final BackendServer server = new BackendServer();
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Stores the signed-in owner and the admin and logout values that the screens read; the
        // seeding helpers below tag their rows with the same OWNER.
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void inventoryAddsEditsAndDeletesAToolAndRefusesASerialTwice() throws Exception {
        ToolsList list = (ToolsList) fromMore(R.id.tools_inventory, ToolsList.class);
        AddUpdateTools add = addTool(list, "SN-1", "Torque wrench", "5");
        assertTrue(add.isFinishing());
        // Hands the finished add screen's Intent back to the list as a cancelled result, and only
        // then reads the adapter count.
        Shadows.shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.mListView)).getAdapter().getItemCount());
        // The server copy arrives asynchronously, so it is polled rather than asserted.
        await(() -> server.rows().rows("HVI_Tools").size() == 1);

        // A second add with serial SN-1 must keep the screen open with the toolExist error on
        // til1, and the local table must still hold one tool.
        AddUpdateTools again = addTool(list, "SN-1", "Another", "1");
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.toolExist), ((com.google.android.material.textfield.TextInputLayout) again.findViewById(R.id.til1)).getError().toString());
        assertEquals(1, new ToolsDB(context).getToolsList().size());

        // Menu item2 on row 0 opens the editor for SN-1; its serial field is filled but disabled,
        // so the serial cannot be changed on edit.
        menu((RecyclerView) list.findViewById(R.id.mListView), 0, R.id.item2);
        Intent started = next(list, AddUpdateTools.class);
        AddUpdateTools edit = Robolectric.buildActivity(AddUpdateTools.class, started).setup().get();
        assertEquals("SN-1", ((TextView) edit.findViewById(R.id.et1)).getText().toString());
        assertFalse(((TextView) edit.findViewById(R.id.et1)).isEnabled());
        ((TextView) edit.findViewById(R.id.et2)).setText("Torque wrench 1/2");
        ((TextView) edit.findViewById(R.id.et3)).setText("6");
        edit.findViewById(R.id.insert_btn).performClick();
        assertTrue(edit.isFinishing());
        // The tool is read back by the serial it cannot lose, to confirm the new name and
        // quantity.
        HVI_Tools stored = new ToolsDB(context).getToolsByNumber("SN-1");
        assertEquals("Torque wrench 1/2", stored.getTool_name());
        assertEquals("6", stored.getQuantity());

        // Returns the editor's Intent to the list before the next menu is opened, in the same way
        // as after the add.
        Shadows.shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
        // item3 asks for confirmation first; the positive button deletes, and idling the looper
        // lets the delete run before the local table is checked.
        menu((RecyclerView) list.findViewById(R.id.mListView), 0, R.id.item3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new ToolsDB(context).getToolsList().isEmpty());
        // The removal of the server row is polled.
        await(() -> server.rows().rows("HVI_Tools").isEmpty());
    }

    @Test
    public void checkOutTakesFromStockAndReturnGivesBackWhatCameBackGood() throws Exception {
        // Seeds a stock of 10 for SN-9 and one team member directly in the databases, so each
        // picker offers one row.
        tool("SN-9", "Jack", "10");
        member("crew.one");
        ToolsHistoryList history = (ToolsHistoryList) fromMore(R.id.check_in_check_out, ToolsHistoryList.class);
        history.fab.performClick();
        Intent started = next(history, Check_in_Check_out.class);
        Check_in_Check_out out = Robolectric.buildActivity(Check_in_Check_out.class, started).setup().get();
        // select opens a dialog of tools; clicking its row 0 fills et2 with the name "Jack".
        out.select.performClick();
        ShadowLooper.idleMainLooper();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
        assertEquals("Jack", out.et2.getText().toString());
        out.et5.setText("05-Mar-2024 08:00 AM");
        // et6 and et7 are both filled by picking the only team member.
        pickMember(out.et6);
        pickMember(out.et7);
        // Issuing 4 of the 10 in stock leaves 6, as the assertion after saving shows.
        out.et8.setText("4");
        out.findViewById(R.id.insert_btn).performClick();
        assertTrue(out.isFinishing());
        assertEquals("6", new ToolsDB(context).getToolsByNumber("SN-9").getQuantity());
        Shadows.shadowOf(history).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(1, history.mListView.getAdapter().getItemCount());

        // item1 on the history row opens the return form, which carries the 4 issued over into
        // et8.
        Check_in_Check_out back = fromMenu(history, R.id.item1);
        assertEquals("4", back.et8.getText().toString());
        back.et10.setText("06-Mar-2024 05:00 PM");
        pickMember(back.et11);
        pickMember(back.et12);
        // First return: 2 in et13 and 1 in et14 raise stock from 6 to 9 and move the row to status
        // "3".
        back.et13.setText("2");
        back.et14.setText("1");
        back.findViewById(R.id.insert_btn).performClick();
        assertTrue(back.isFinishing());
        assertEquals("9", new ToolsDB(context).getToolsByNumber("SN-9").getQuantity());
        HVI_Tools_History row = new ToolsHistoryDB(context).getToolsHistoryList().get(0);
        assertEquals("3", row.getStatus());

        // Second return: 1 in et15 accounts for the last of the 4 issued (2 + 1 + 1). The row
        // reaches status "4" and records good 2 and lost 1, while stock stays at 9.
        Check_in_Check_out rest = fromMenu(history, R.id.item1);
        rest.et10.setText("07-Mar-2024 05:00 PM");
        rest.et15.setText("1");
        rest.findViewById(R.id.insert_btn).performClick();
        row = new ToolsHistoryDB(context).getToolsHistoryList().get(0);
        assertEquals("4", row.getStatus());
        assertEquals("2", row.getCheck_in_good_qty());
        assertEquals("1", row.getCheck_in_lost_qty());
        assertEquals("9", new ToolsDB(context).getToolsByNumber("SN-9").getQuantity());
        // History sync to the server is polled, and only that a row exists is checked.
        await(() -> !server.rows().rows("HVI_Tools_History").isEmpty());
    }

    @Test
    public void historyEntriesAreEditedAndDeleted() throws Exception {
        tool("SN-3", "Drill", "3");
        // Inserts a check-out of 2 straight into ToolsHistoryDB, so the tool's stock in ToolsDB
        // starts at 3.
        issued("SN-3", "Drill", "2");
        ToolsHistoryList history = Robolectric.buildActivity(ToolsHistoryList.class).setup().get();
        // item2 opens the history editor, where the issued quantity in et8 is locked.
        Check_in_Check_out edit = fromMenu(history, R.id.item2);
        assertFalse(edit.et8.isEnabled());
        ((TextView) edit.findViewById(R.id.et3)).setText("North site");
        edit.et9.setText("for the pump");
        edit.findViewById(R.id.insert_btn).performClick();
        assertTrue(edit.isFinishing());
        HVI_Tools_History row = new ToolsHistoryDB(context).getToolsHistoryList().get(0);
        assertEquals("North site", row.getSite());
        assertEquals("for the pump", row.getCheck_out_note());
        // Editing the site and the note leaves the status at "1".
        assertEquals("1", row.getStatus());

        // After the entry is deleted, the test expects the tool's stock to still read 3.
        menu(history.mListView, 0, R.id.item3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new ToolsHistoryDB(context).getToolsHistoryList().isEmpty());
        assertEquals("3", new ToolsDB(context).getToolsByNumber("SN-3").getQuantity());
    }

    @Test
    public void issueAndReturnRefuseMoreThanThereIs() throws Exception {
        // Opens the check-out form directly with source "check_out" and fills its fields by hand,
        // without the pickers.
        tool("SN-5", "Grinder", "2");
        Check_in_Check_out out = Robolectric.buildActivity(Check_in_Check_out.class,
                new Intent(context, Check_in_Check_out.class).putExtra("source", "check_out")).setup().get();
        out.et1.setText("SN-5");
        out.et2.setText("Grinder");
        out.et5.setText("05-Mar-2024 08:00 AM");
        out.et6.setText("a");
        out.et7.setText("b");
        out.et8.setText("3");
        // Asking for 3 against a stock of 2 is refused with quantity_not_available, and the stock
        // stays at 2.
        assertRefused(out, R.string.quantity_not_available);
        assertEquals("2", new ToolsDB(context).getToolsByNumber("SN-5").getQuantity());

        // The return form for the seeded row is opened by its id with source "return".
        issued("SN-5", "Grinder", "2");
        String id = new ToolsHistoryDB(context).getToolsHistoryList().get(0).getmId();
        Check_in_Check_out back = Robolectric.buildActivity(Check_in_Check_out.class, new Intent(context,
                Check_in_Check_out.class).putExtra("source", "return").putExtra("row_id", id)).setup().get();
        back.et10.setText("06-Mar-2024 05:00 PM");
        back.et11.setText("a");
        back.et12.setText("b");
        // Saving with no returned quantity entered is refused.
        assertRefused(back, R.string.returned_quantity_is_empty);
        back.et13.setText("2");
        // Returning 2 + 1 against the 2 issued is refused, and the row keeps status "1".
        back.et15.setText("1");
        assertRefused(back, R.string.returned_quantity_can_not_be_more_than_issued_quantity);
        assertEquals("1", new ToolsHistoryDB(context).getToolsHistoryList().get(0).getStatus());
    }

    /**
     * Reaches an entry on the More screen the way a user would: home, then the show-more button,
     * then the given button, building each activity from the Intent the previous click started.
     */
    private Activity fromMore(int button, Class<? extends Activity> screen) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        // Called right after home is built and before any of its buttons is clicked.
        putOffSubscribeOffer();
        home.findViewById(R.id.btn_show_more).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next(home, MoreActivity.class)).setup().get();
        more.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, next(more, screen)).setup().get();
    }

    /**
     * Opens the add screen from the list's fab, fills serial, name and quantity, and saves. The
     * caller checks whether the screen is finishing, which tells an accepted save from a refused
     * one.
     */
    private AddUpdateTools addTool(ToolsList list, String serial, String name, String qty) {
        list.findViewById(R.id.fab).performClick();
        AddUpdateTools add = Robolectric.buildActivity(AddUpdateTools.class, next(list, AddUpdateTools.class)).setup().get();
        ((TextView) add.findViewById(R.id.et1)).setText(serial);
        ((TextView) add.findViewById(R.id.et2)).setText(name);
        ((TextView) add.findViewById(R.id.et3)).setText(qty);
        add.findViewById(R.id.insert_btn).performClick();
        return add;
    }

    /**
     * Idles the looper and reloads the history list with initListView(1), then picks the item on
     * row 0 and builds the check-out activity it started.
     */
    private Check_in_Check_out fromMenu(ToolsHistoryList history, int item) {
        ShadowLooper.idleMainLooper();
        history.initListView(1);
        menu(history.mListView, 0, item);
        return Robolectric.buildActivity(Check_in_Check_out.class, next(history, Check_in_Check_out.class)).setup().get();
    }

    /**
     * Writes straight to ToolsDB with status "1", without going through the screens.
     */
    private void tool(String serial, String name, String qty) {
        HVI_Tools t = new HVI_Tools();
        t.setMaster_email(OWNER);
        t.setSerial_number(serial);
        t.setTool_name(name);
        t.setQuantity(qty);
        t.setCreated_date("05-Mar-2024 07:00 AM");
        t.setStatus("1");
        new ToolsDB(context).insert(t);
    }

    /**
     * Writes a check-out row with status "1" straight to ToolsHistoryDB; this method does not
     * change the tool's quantity in ToolsDB.
     */
    private void issued(String serial, String name, String qty) {
        HVI_Tools_History h = new HVI_Tools_History();
        h.setMaster_email(OWNER);
        h.setSerial_number(serial);
        h.setTool_name(name);
        h.setQuantity(qty);
        h.setStatus("1");
        h.setCreated_date("05-Mar-2024 08:00 AM");
        h.setCheck_out_time("05-Mar-2024 08:00 AM");
        h.setCheck_out_by("a");
        h.setCheck_out_to("b");
        new ToolsHistoryDB(context).insert(h);
    }

    /**
     * Adds the only team member, so row 0 of every member picker is "crew.one".
     */
    private void member(String email) {
        HVI_AccessControl m = new HVI_AccessControl();
        m.setMaster_email(OWNER);
        m.setEmailid(email);
        new TeamDB(context).insert(m);
    }

    /**
     * Clicks the field, waits for the picker dialog and takes its first row; the field must then
     * show crew.one.
     */
    private static void pickMember(TextView field) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
        assertEquals("crew.one", field.getText().toString());
    }

    /**
     * Saves, then expects an alert with exactly the given message and the screen still open. The
     * alert is dismissed so that the next refusal reads a fresh latest dialog.
     */
    private static void assertRefused(Activity screen, int message) {
        screen.findViewById(R.id.insert_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        assertFalse(screen.isFinishing());
    }

    /** A tap on the row (or its action button), then the popup menu's item. */
    private static void menu(RecyclerView rows, int position, int item) {
        RecyclerView.ViewHolder holder = holder(rows, position);
        // Rows that have an action view open their menu from it; other rows open it from the whole
        // item.
        android.view.View action = holder.itemView.findViewById(R.id.action);
        (action != null ? action : holder.itemView).performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible, so a menu item hidden by access rules fails here instead of
        // being clicked.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        // Calls the popup's listener directly instead of tapping the shown menu.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    private static void clickRow(RecyclerView rows, int position) {
        holder(rows, position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rows, int position) {
        // A RecyclerView has no view holders until it is measured and laid out; the 1000 by 2000
        // bounds leave room for the first rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /**
     * Robolectric queues every activity that is started. This drains the queue up to the first
     * Intent aimed at the target class, discards the others, and fails if none matches. An Intent
     * with no component compares as null and is skipped.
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
