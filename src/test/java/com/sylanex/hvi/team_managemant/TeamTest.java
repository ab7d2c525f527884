/*
 * Exercises the team screen reached from the home screen's team button, in an emulated Android
 * runtime against a local backend server: listing and searching members, adding with validation,
 * editing, sharing, showing the password, blocking, deleting, and picking a member for another
 * screen. Member rows are seeded on the server, and openTeam starts home as a signed-in app start
 * so the team is pulled into the local team table before the list opens. Results are checked in
 * three places: the rendered rows, the local team table and the server's team rows. The list only
 * has rows after a layout pass, so the helpers measure and lay out the screen before reading or
 * clicking rows.
 */
package com.sylanex.hvi.team_managemant;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.document.DocumentUpload;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The team list from the home button: adding, editing, sharing, blocking, deleting and picking members. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        // The "logout" preference is set together with the signed-in identity that the home
        // screen's start relies on.
        shared.setValue("logout", "logout");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void membersPulledAtStartAreListedWithTheirRoleAndAreas() throws Exception {
        server.rows().put(BackendServer.TEAM, member("t-1", "driver.ann", "Ann Lee", "1", "1,3"));
        server.rows().put(BackendServer.TEAM, member("t-2", "tech.bob", "Bob Ray", "2", "5"));
        // Two server rows must arrive in the local table before the team screen opens.
        TeamActivity team = openTeam(2);
        RecyclerView rows = team.findViewById(R.id.reportListView);
        assertEquals(View.GONE, team.findViewById(R.id.empty).getVisibility());
        // The row added last, with id t-2, is shown first.
        View first = rows.getChildAt(0);
        assertEquals("tech.bob", text(first, R.id.tv1));
        assertEquals(team.getString(R.string.technician), text(first, R.id.chip_role));
        // Access "5" is shown as "Work Order", and access "1,3" as "Inspection, Vehicle
        // Inventory".
        assertEquals("Work Order", text(first, R.id.tv3));
        assertEquals("Inspection, Vehicle Inventory", text(rows.getChildAt(1), R.id.tv3));

        ((TextView) team.findViewById(R.id.search)).setText("ann");
        ShadowLooper.idleMainLooper();
        // Searching "ann" narrows the adapter to the one matching member.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void addedMemberKeepsItsLocationAndAccessAreasAndReachesTheBackend() throws Exception {
        JsonObject depot = new JsonObject();
        depot.addProperty("id", "loc-2");
        depot.addProperty("master_email", OWNER);
        depot.addProperty("location_id", "North-002");
        depot.addProperty("location_name", "North depot");
        server.rows().put("HVI_Location", depot);
        TeamActivity team = openTeam(0);
        // The location pulled at start must be in the local table before adding, since the new
        // member takes that location's id.
        awaitIdling(() -> new LocationDB(context).getLocations().size() == 1);

        team.findViewById(R.id.fab).performClick();
        Intent intent = Shadows.shadowOf(team).getNextStartedActivity();
        assertEquals("insert", intent.getStringExtra("source"));
        AddTeamMember add = Robolectric.buildActivity(AddTeamMember.class, intent).setup().get();
        // Ticking list positions 0 and 3 gives two chips and stores access "1,3".
        chooseAreas(add, 0, 3);
        ChipGroup chips = add.findViewById(R.id.area_chips);
        assertEquals(2, chips.getChildCount());
        assertEquals("Vehicle Inventory", ((Chip) chips.getChildAt(1)).getText().toString());
        ((TextView) add.findViewById(R.id.et1)).setText("Cara Diaz");
        ((TextView) add.findViewById(R.id.et2)).setText("cara.diaz");
        ((TextView) add.findViewById(R.id.et3)).setText("secret99");
        add.findViewById(R.id.insert_btn).performClick();

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.team_added_share_credential_with_team), message(done));
        // Dismissing the credential dialog with the negative button closes the add screen; the
        // saved member has role "1", is not blocked and holds the pulled location's id.
        done.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
        HVI_AccessControl saved = new TeamDB(context).getTeamModelByUserID("cara.diaz");
        assertEquals("1,3", saved.getUser_access());
        assertEquals("North-002", saved.getLocation_id());
        assertEquals("1", saved.getRole());
        assertEquals("No", saved.getUser_block());
        awaitIdling(() -> !server.rows().table(BackendServer.TEAM).find(r -> r.get("emailid").getAsString().equals("cara.diaz")).isEmpty());

        // Even a cancelled result leaves the list showing the one new member.
        Shadows.shadowOf(team).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((RecyclerView) team.findViewById(R.id.reportListView)).getAdapter().getItemCount());
    }

    @Test
    public void addRejectsShortOrTakenIdsAndMissingAreas() throws Exception {
        // An existing member in the local table makes the id "driver.ann" already taken.
        TeamDB db = new TeamDB(context);
        HVI_AccessControl taken = new HVI_AccessControl();
        taken.setMaster_email(OWNER);
        taken.setName("Ann Lee");
        taken.setEmailid("driver.ann");
        db.insert(taken);
        AddTeamMember add = Robolectric.buildActivity(AddTeamMember.class,
                new Intent(context, AddTeamMember.class).putExtra("source", "insert")).setup().get();
        ((TextView) add.findViewById(R.id.et1)).setText("Dan Fox");
        ((TextView) add.findViewById(R.id.et2)).setText("dan");
        add.findViewById(R.id.insert_btn).performClick();
        // Checks run in order and the first failure stops the insert: a short id, then a taken id,
        // then a short password, then no access area chosen.
        assertEquals(add.getString(R.string.user_id_val), error(add, R.id.til2));
        ((TextView) add.findViewById(R.id.et2)).setText("driver.ann");
        add.findViewById(R.id.insert_btn).performClick();
        assertEquals(add.getString(R.string.user_id_already_exist), error(add, R.id.til2));
        ((TextView) add.findViewById(R.id.et2)).setText("dan.fox");
        ((TextView) add.findViewById(R.id.et3)).setText("abc");
        add.findViewById(R.id.insert_btn).performClick();
        assertEquals(add.getString(R.string.passwordval), error(add, R.id.til3));
        ((TextView) add.findViewById(R.id.et3)).setText("secret99");
        add.findViewById(R.id.insert_btn).performClick();
        assertEquals(add.getString(R.string.select_user_access_area), message(ShadowDialog.getLatestDialog()));
        assertFalse(add.isFinishing());
        // None of the refused attempts may add a row, so only the seeded member remains.
        assertEquals(1, new TeamDB(context).getTeamCount());
    }

    @Test
    public void editSharePasswordBlockAndDeleteFromTheMembersMenu() throws Exception {
        // Access "1,30" is used so that an edit must keep a code the second chip shows as "DVIR".
        server.rows().put(BackendServer.TEAM, member("t-1", "driver.ann", "Ann Lee", "1", "1,30"));
        TeamActivity team = openTeam(1);

        menu(team, 0, R.id.item1);
        Intent edit = Shadows.shadowOf(team).getNextStartedActivity();
        assertEquals("update", edit.getStringExtra("source"));
        AddTeamMember update = Robolectric.buildActivity(AddTeamMember.class, edit).setup().get();
        ChipGroup chips = update.findViewById(R.id.area_chips);
        assertEquals("DVIR", ((Chip) chips.getChildAt(1)).getText().toString());
        // On edit the user id is locked, and saving must keep the access string unchanged.
        assertFalse(update.findViewById(R.id.et2).isEnabled());
        ((TextView) update.findViewById(R.id.et1)).setText("Ann Lee-Smith");
        update.findViewById(R.id.insert_btn).performClick();
        assertTrue(update.isFinishing());
        Shadows.shadowOf(team).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Ann Lee-Smith", new TeamDB(context).getTeamModelByRowID("t-1").getName());
        assertEquals("1,30", new TeamDB(context).getTeamModelByRowID("t-1").getUser_access());

        menu(team, 0, R.id.item2);
        Intent share = Shadows.shadowOf(team).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps a text intent whose body holds the member's id and the password
        // "pw-t-1" that member() builds from the row id.
        String body = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("driver.ann") && body.contains("pw-t-1"));

        menu(team, 0, R.id.item3);
        assertEquals("pw-t-1", message(ShadowDialog.getLatestDialog()));

        menu(team, 0, R.id.item4);
        // Blocking is confirmed in a dialog, then marked "Yes" locally and, asynchronously, on the
        // server.
        confirm(team, R.string.do_you_want_to_block);
        assertEquals("Yes", new TeamDB(context).getTeamModelByRowID("t-1").getUser_block());
        awaitIdling(() -> "Yes".equals(server.rows().get(BackendServer.TEAM, "t-1").get("user_block").getAsString()));

        menu(team, 0, R.id.item5);
        // Deleting empties the list and removes the server row once the background sync runs.
        confirm(team, R.string.do_you_want_to_remove);
        assertEquals(0, ((RecyclerView) team.findViewById(R.id.reportListView)).getAdapter().getItemCount());
        awaitIdling(() -> server.rows().get(BackendServer.TEAM, "t-1") == null);
    }

    @Test
    public void employeesGetNoDeleteInTheMembersMenu() throws Exception {
        server.rows().put(BackendServer.TEAM, member("t-1", "driver.ann", "Ann Lee", "1", "1"));
        TeamActivity team = openTeam(1);
        // The role is switched after the screen opens, so the menu must read it when the row is
        // clicked rather than at start.
        shared.setValue("admin", "employee");
        openMenu(team, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.item5).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.item4).isVisible());
    }

    @Test
    public void pickerReturnsTheChosenMemberToTheScreenThatAsked() throws Exception {
        server.rows().put(BackendServer.TEAM, member("t-1", "driver.ann", "Ann Lee", "1", "1"));
        openTeam(1);
        DocumentUpload upload = Robolectric.buildActivity(DocumentUpload.class,
                new Intent(context, DocumentUpload.class).putExtra("source", "new")).setup().get();
        ((android.widget.Spinner) upload.findViewById(R.id.spinner1)).setSelection(1);
        ShadowLooper.idleMainLooper();
        upload.findViewById(R.id.select2).performClick();
        Intent ask = Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), ask.getComponent().getClassName());
        TeamActivity picker = Robolectric.buildActivity(TeamActivity.class, ask).setup().get();
        layout(picker);
        RecyclerView rows = picker.findViewById(R.id.reportListView);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.select).getVisibility());
        rows.getChildAt(0).performClick();

        assertTrue(picker.isFinishing());
        // The picker finishes with result code 302 and the chosen member's id in the "email"
        // extra; fed back, the upload screen shows the name and keeps the id as the field's tag.
        assertEquals(302, Shadows.shadowOf(picker).getResultCode());
        Intent chosen = Shadows.shadowOf(picker).getResultIntent();
        assertEquals("driver.ann", chosen.getStringExtra("email"));
        Shadows.shadowOf(upload).receiveResult(ask, 302, chosen);
        TextView owner = upload.findViewById(R.id.et3);
        assertEquals("Ann Lee", owner.getText().toString());
        assertEquals("driver.ann", owner.getTag());
    }

    /**
     * Builds one server team row for the owner, unblocked and with active "0", whose password is
     * "pw-" plus the row id.
     */
    static JsonObject member(String id, String userId, String name, String role, String access) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("master_email", OWNER);
        m.addProperty("emailid", userId);
        m.addProperty("name", name);
        m.addProperty("password", "pw-" + id);
        m.addProperty("role", role);
        m.addProperty("user_access", access);
        m.addProperty("user_block", "No");
        m.addProperty("active", "0");
        return m;
    }

    /** Ticks the access areas at the given positions of the dialog and adds them. */
    private static void chooseAreas(AddTeamMember add, int... positions) {
        add.findViewById(R.id.area_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int p : positions) {
            // The row view comes straight from the adapter because the dialog's list is not laid
            // out, so it has no child views to pass to the item click.
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void openMenu(TeamActivity team, int row) {
        layout(team);
        RecyclerView rows = team.findViewById(R.id.reportListView);
        rows.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls the popup's item listener directly with the wanted item, since the emulated popup is
     * never drawn to be tapped.
     */
    private static void menu(TeamActivity team, int row, int item) {
        openMenu(team, row);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Home from a signed-in start (which pulls the team), the offer put off, then its team button. */
    private TeamActivity openTeam(int members) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        awaitIdling(() -> new TeamDB(context).getTeamList().size() == members);
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        home.findViewById(R.id.btn2).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), next.getComponent().getClassName());
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, next).setup().get();
        layout(team);
        return team;
    }

    /** Lays the screen out, as its first frame does, so the list rows exist. */
    private static void layout(Activity a) {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Answers yes in the showing dialog that asks the given question. */
    private static void confirm(Activity a, int question) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && a.getString(question).equals(m.getText().toString())) {
                ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog asking " + a.getString(question));
    }
}
