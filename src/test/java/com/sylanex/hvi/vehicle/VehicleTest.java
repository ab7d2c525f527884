/*
 * Robolectric tests for the vehicle screens reached from the home button. They cover adding a
 * vehicle with camera, gallery and barcode results, the field checks, the plan's vehicle limit,
 * editing with history rows on the backend, status changes and deletion. They also cover the
 * per-row action menu for admins and employees, the sample PDF report, the overview counts, the
 * map markers and the picker mode that the document upload screen uses. Each test seeds the local
 * databases through the model helpers, opens screens as the user would and feeds results back with
 * receiveResult. The private helpers find dialogs among those shown, open a row's menu after a
 * layout pass and read the list's serials from its adapter.
 */
package com.sylanex.hvi.vehicle;

import static com.sylanex.hvi.Await.awaitIdling;
import static com.sylanex.hvi.Await.putOffSubscribeOffer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.daily_inspection.HVI_DailyInspection;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.document.DocumentUpload;
import com.sylanex.hvi.fuel.HVI_Fuel_Log;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.scheduler.HVI_Schedule;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.barcode.BarcodeCaptureActivity;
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

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Adding, editing, the status, deleting, the overview, the map, picker mode and the sample report. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    /**
     * Used both as the signed-in user and as the owner of every seeded row, so the screens treat
     * these rows as this user's.
     */
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    /**
     * Kept as a field so a test can change the stored role after screens are already open.
     */
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        // The role value "admin" is what gives the delete menu entry; one test switches it to
        // "employee".
        shared.setValue("admin", "admin");
        shared.setValue("logout", "logout");
        picassoProvider();
    }

    /** The process start creates the manifest's providers, Picasso's among them; Robolectric creates one when first asked. */
    static void picassoProvider() {
        // The client itself is not needed, so it is closed at once.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.sylanex.hvi.com.squareup.picasso").close();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addedVehicleKeepsItsCameraPhotoScannedVinAndPickedCategory() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VehicleList list = openVehicleList();
        list.findViewById(R.id.fab).performClick();
        Intent addIntent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(AddUpdateVehicle.class.getName(), addIntent.getComponent().getClassName());
        AddUpdateVehicle add = Robolectric.buildActivity(AddUpdateVehicle.class, addIntent).setup().get();

        add.findViewById(R.id.iv_piccameras).performClick();
        Intent camera = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the output Uri, and its path is where the photo is expected.
        String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A real 4x4 JPEG is written at that path through ImageIO on the JVM, so the file exists
        // when the OK result is delivered.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new File(photo));
        Shadows.shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        add.findViewById(R.id.btn_vinbarcode).performClick();
        Intent scan = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result uses CommonStatusCodes.SUCCESS as its result code and carries the VIN in
        // the "barcode" extra, which becomes the saved vehicle's VIN.
        Shadows.shadowOf(add).receiveResult(scan, CommonStatusCodes.SUCCESS,
                new Intent().putExtra("barcode", "1HGCM82633A004352"));

        // The category is picked through the dialog rather than typed, and the label it returns is
        // checked against the saved row.
        String category = pickFirstCategory(add);
        ((EditText) add.findViewById(R.id.et_VehicleSerial)).setText("TRK-77");
        ((EditText) add.findViewById(R.id.et_VehicleName)).setText("Tipper");
        ((EditText) add.findViewById(R.id.et_VehicleModel)).setText("FMX");
        ((EditText) add.findViewById(R.id.et_VehicleMeter)).setText("1500");
        add.findViewById(R.id.insert_btn).performClick();
        // A successful save finishes the add screen, while a failed check keeps it open, as the
        // field-check test shows.
        assertTrue(add.isFinishing());

        HVI_VehiclesInv saved = new VehicleDB(context).getVehicleFromSerial("TRK-77").get(0);
        assertEquals("1HGCM82633A004352", saved.getVehicle_vin());
        assertEquals(category, saved.getVehicle_categoty());
        assertEquals(photo, saved.getImgurl());
        // A new vehicle is saved with status "1" even though no status was chosen.
        assertEquals("1", saved.getStatus());
        // The upload to the backend runs in the background, so the test polls the server table for
        // a row with the new serial.
        awaitIdling(() -> !server.rows().table("HVI_VehiclesInv").find(r -> "TRK-77".equals(str(r, "vehicle_serial"))).isEmpty());

        // Delivering the add screen's result to the list, even a cancel, makes the list show the
        // new vehicle.
        Shadows.shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("TRK-77"), serials(list));
    }

    @Test
    public void addChecksItsFieldsAndTakesAGalleryPhotoOrAFailedScan() throws Exception {
        // Registers Gallery under the MediaStore authority, so the picked content Uri is queried
        // there and resolves to Gallery.PATH.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Stored first so that entering TRK-1 later hits the duplicate-serial check.
        new VehicleDB(context).insert(model("TRK-1", "Old", "1"));
        // Opened directly with update set to "Add", without going through the list.
        Intent intent = new Intent(context, AddUpdateVehicle.class).putExtra("update", "Add");
        AddUpdateVehicle add = Robolectric.buildActivity(AddUpdateVehicle.class, intent).setup().get();

        add.findViewById(R.id.iv_picgallerys).performClick();
        Intent pick = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.btn_vinbarcode).performClick();
        // A cancelled scan leaves the VIN field empty.
        Shadows.shadowOf(add).receiveResult(Shadows.shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) add.findViewById(R.id.et_VehicleVin)).getText().toString());

        // Each click stops at the first failing check and sets its error on the matching input
        // layout, in this order: empty serial, existing serial, empty category, then the check
        // behind il_VehicleType.
        add.findViewById(R.id.insert_btn).performClick();
        assertEquals(add.getString(R.string.required), layoutError(add, R.id.il_VehicleSerial));
        ((EditText) add.findViewById(R.id.et_VehicleSerial)).setText("TRK-1");
        add.findViewById(R.id.insert_btn).performClick();
        assertEquals(add.getString(R.string.VehicleExist), layoutError(add, R.id.il_VehicleSerial));
        ((EditText) add.findViewById(R.id.et_VehicleSerial)).setText("TRK-2");
        add.findViewById(R.id.insert_btn).performClick();
        assertEquals(add.getString(R.string.required), layoutError(add, R.id.il_VehicleCat));
        ((EditText) add.findViewById(R.id.et_VehicleCat)).setText("Trucks");
        ((EditText) add.findViewById(R.id.et_VehicleName)).setText("Loader");
        ((EditText) add.findViewById(R.id.et_VehicleModel)).setText("L90");
        add.findViewById(R.id.insert_btn).performClick();
        // With the name and model filled, the il_VehicleType check still fails and the screen
        // stays open; entering the meter reading lets the next save through.
        assertEquals(add.getString(R.string.required), layoutError(add, R.id.il_VehicleType));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_VehicleMeter)).setText("20");
        add.findViewById(R.id.insert_btn).performClick();
        assertTrue(add.isFinishing());
        // The stored image URL is the DATA column value that Gallery returns for the picked Uri.
        assertEquals(Gallery.PATH, new VehicleDB(context).getVehicleFromSerial("TRK-2").get(0).getImgurl());
    }

    @Test
    public void pastThePlansVehicleCountTheUpgradeDialogShowsInsteadOfTheForm() throws Exception {
        VehicleDB db = new VehicleDB(context);
        // With two vehicles stored, the add button still opens the form.
        db.insert(model("TRK-1", "One", "1"));
        db.insert(model("TRK-2", "Two", "1"));
        VehicleList list = openVehicleList();
        list.findViewById(R.id.fab).performClick();
        assertEquals(AddUpdateVehicle.class.getName(),
                Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A third vehicle makes the next tap show the upgrade dialog instead, with plan name Free
        // and 3 in its unit field.
        db.insert(model("TRK-3", "Three", "1"));
        list.findViewById(R.id.fab).performClick();
        // The first tap's intent was already taken above, so null here means the second tap
        // started nothing.
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
        Dialog upgrade = showing(R.id.btnSubscribe);
        assertNotNull(upgrade);
        assertEquals("Free", ((TextView) upgrade.findViewById(R.id.plan_name)).getText().toString());
        assertEquals("3", ((TextView) upgrade.findViewById(R.id.unit)).getText().toString());
        // Subscribing dismisses the dialog and starts FlexiPlan.
        upgrade.findViewById(R.id.btnSubscribe).performClick();
        assertFalse(upgrade.isShowing());
        assertEquals(FlexiPlan.class.getName(),
                Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editWritesAHistoryRowStatusChangesAndAdminDeletes() throws Exception {
        new VehicleDB(context).insert(model("TRK-5", "Tipper", "1"));
        VehicleList list = openVehicleList();

        // The update entry passes "update" in the update extra, which opens the form filled from
        // the row with the serial field locked.
        action(list, 0, R.string.update);
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("update", edit.getStringExtra("update"));
        AddUpdateVehicle update = Robolectric.buildActivity(AddUpdateVehicle.class, edit).setup().get();
        assertEquals("Tipper", ((EditText) update.findViewById(R.id.et_VehicleName)).getText().toString());
        assertFalse(update.findViewById(R.id.et_VehicleSerial).isEnabled());
        ((EditText) update.findViewById(R.id.et_VehicleName)).setText("Big Tipper");
        ((EditText) update.findViewById(R.id.et_VehicleMeter)).setText("2500");
        update.findViewById(R.id.insert_btn).performClick();
        assertTrue(update.isFinishing());
        // The list reloads on the edit screen's result, so later lookups see the edited vehicle.
        Shadows.shadowOf(list).receiveResult(edit, Activity.RESULT_CANCELED, null);
        HVI_VehiclesInv edited = new VehicleDB(context).getVehicleFromSerial("TRK-5").get(0);
        assertEquals("Big Tipper", edited.getVehicleName());
        // Editing leaves the status unchanged.
        assertEquals("1", edited.getStatus());
        // An edit sends one history row of type "1" carrying the new odometer and source "2"; the
        // send is asynchronous, hence the poll.
        awaitIdling(() -> history("1").size() == 1);
        assertEquals("2500", str(history("1").get(0), "odometer"));
        assertEquals("2", str(history("1").get(0), "source"));

        action(list, 0, R.string.update_status);
        Dialog status = showing(R.id.sp_status);
        ((Spinner) status.findViewById(R.id.sp_status)).setSelection(3);
        status.findViewById(R.id.button_apply).performClick();
        assertEquals("4", new VehicleDB(context).getVehicleFromSerial("TRK-5").get(0).getStatus());
        awaitIdling(() -> history("2").size() == 1);
        assertEquals("4", str(history("2").get(0), "status"));
        ListView rows = list.findViewById(R.id.vehicleList);
        // Builds row 0's view from the adapter to read the status label the user would see.
        TextView shown = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv5);
        assertEquals(list.getString(R.string.breakdown), shown.getText().toString());

        // Delete asks for confirmation first; after yes, the row leaves the adapter, the local
        // table and, once the background call finishes, the server table.
        action(list, 0, R.string.delete);
        confirm(list, R.string.delete_confirm);
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(new VehicleDB(context).getVehicleList().isEmpty());
        awaitIdling(() -> server.rows().rows("HVI_VehiclesInv").isEmpty());
    }

    @Test
    public void onlyAdminsGetDeleteAndOnlyTheSampleVehicleItsReport() throws Exception {
        VehicleDB db = new VehicleDB(context);
        db.insert(model("NO63850237", "Sample", "1"));
        db.insert(model("TRK-8", "Other", "1"));
        VehicleList list = openVehicleList();
        // For an admin, the sample vehicle's menu has six entries in this order, including sample
        // report and delete.
        assertEquals(List.of(list.getString(R.string.start_inspection), list.getString(R.string.sample_report),
                        list.getString(R.string.vehicle_overview), list.getString(R.string.update_status),
                        list.getString(R.string.update), list.getString(R.string.delete)),
                menuTitles(list, position(list, "NO63850237")));
        // Dismissed so this menu is not left showing when the next row is tapped.
        ShadowDialog.getLatestDialog().dismiss();

        // The role is read when a row is tapped, so changing it after the list is open is enough
        // to drop delete; TRK-8 also shows that sample report is offered only for the sample
        // serial.
        shared.setValue("admin", "employee");
        List<String> employee = menuTitles(list, position(list, "TRK-8"));
        assertFalse(employee.contains(list.getString(R.string.delete)));
        assertFalse(employee.contains(list.getString(R.string.sample_report)));
    }

    @Test
    public void sampleReportOpensTheBundledInspectionPdf() throws Exception {
        new VehicleDB(context).insert(model("NO63850237", "Sample", "1"));
        VehicleList list = openVehicleList();
        // The sample vehicle is the only row, so row 0 is the one that has the report entry.
        action(list, 0, R.string.sample_report);
        Intent view = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is handed over as a content Uri under the app's provider authority rather than
        // as a file path.
        assertEquals("com.sylanex.hvi.provider", view.getData().getAuthority());
        // The bundled asset is copied into the HVIGuide directory for viewing, and the copy must
        // match the asset byte for byte.
        File copy = new File(new com.sylanex.hvi.util.MakeDirectory().getDirectory(context, "HVIGuide"), "inspection.pdf");
        try (InputStream bundled = context.getAssets().open("inspection.pdf")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void overviewCountsTheVehiclesInspectionsDailyReportsWorkOrdersSchedulesAndFuel() throws Exception {
        new VehicleDB(context).insert(model("TRK-6", "Tipper", "3"));
        // Dates use the English dd-MMM-yyyy hh:mm a form that the seeded rows also use; 3600_000
        // ms is one hour back and 20 × 86400_000 ms is 20 days back.
        String hourAgo = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH)
                .format(System.currentTimeMillis() - 3600_000L);
        String lastMonth = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH)
                .format(System.currentTimeMillis() - 20 * 86400_000L);
        InspectionDB inspections = new InspectionDB(context);
        // Three inspections give the counts something to tell apart: TRK-6 an hour ago, TRK-6 20
        // days ago, and another vehicle an hour ago.
        inspections.saveDashboard(inspection("TRK-6", hourAgo, context.getString(R.string.no), context.getString(R.string.breakdown)));
        inspections.saveDashboard(inspection("TRK-6", lastMonth, context.getString(R.string.yes), "Ok"));
        inspections.saveDashboard(inspection("TRK-1", hourAgo, context.getString(R.string.yes), "Ok"));
        // The daily report, work order, fuel log and schedule all belong to TRK-6 and OWNER, and
        // the overview counts each of them once.
        HVI_DailyInspection daily = new HVI_DailyInspection();
        daily.setUser_email(OWNER);
        daily.setVehicle_number("TRK-6");
        daily.setSubmited("1");
        new DailyDB(context).insert(daily);
        HVI_Workorder order = new HVI_Workorder();
        order.setMaster_email(OWNER);
        order.setVehicle_number("TRK-6");
        order.setApproved("1");
        order.setArchive("0");
        order.setWo_status("1");
        order.setWo_priority("4");
        order.setCreated_date(hourAgo);
        new WorkOrderDB(context).save(order);
        HVI_Fuel_Log fuel = new HVI_Fuel_Log();
        fuel.setUser_email(OWNER);
        fuel.setVehicle_number("TRK-6");
        fuel.setFuel_date(hourAgo);
        fuel.setFuel_qty("40");
        fuel.setFuel_cost("60");
        fuel.setFilling_source("2");
        fuel.setFuel_unit("L");
        new FuelDB(context).insert(fuel);
        HVI_Schedule due = new HVI_Schedule();
        due.setMaster_email(OWNER);
        due.setVehicle_number("TRK-6");
        due.setStatus("1");
        due.setInterval_type("2");
        due.setRepeat_type("0");
        // The schedule is due today and its date carries no time.
        due.setOn_date(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(System.currentTimeMillis()));
        new ScheduleDB(context).insert(due);

        VehicleList list = openVehicleList();
        action(list, 0, R.string.vehicle_overview);
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(VehicleView.class.getName(), intent.getComponent().getClassName());
        VehicleView view = Robolectric.buildActivity(VehicleView.class, intent).setup().get();
        assertEquals("TRK-6", text(view, R.id.vehicleSerial));
        // Vehicle status "3" is shown as the maintenance-required text.
        assertEquals(view.getString(R.string.maintenance_required), text(view, R.id.tv_status));
        assertEquals("1", text(view, R.id.tv11));
        assertEquals("1", text(view, R.id.tv12));
        assertEquals("1", text(view, R.id.tile2));
        assertEquals("1", text(view, R.id.tv14));
        assertEquals("1", text(view, R.id.tv21));
        assertEquals("1", text(view, R.id.tv25));
        assertEquals("1", text(view, R.id.tv34));
        // The fuel quantity 40 is shown as a decimal followed by its unit, "40.0 L".
        assertEquals("40.0 L", text(view, R.id.tv32));
        assertEquals("1", text(view, R.id.tv26));

        // The status3 tap changes the counted range: tv11 rises from 1 to 2 and tv24 shows 1, so
        // one more of the stored inspections now falls inside the range.
        view.findViewById(R.id.status3).performClick();
        assertEquals("2", text(view, R.id.tv11));
        assertEquals("1", text(view, R.id.tv24));
    }

    @Test
    public void mapMarksEachVehicleAtItsStoredPosition() throws Exception {
        VehicleDB db = new VehicleDB(context);
        HVI_VehiclesInv placed = model("TRK-3", "Tipper", "2");
        // The position is stored as "lat,long" text; TRK-4 has none and gets no marker.
        placed.setLat_long("12.971600,77.594600");
        db.insert(placed);
        HVI_VehiclesInv unplaced = model("TRK-4", "Loader", "1");
        db.insert(unplaced);
        VehicleList list = openVehicleList();
        list.findViewById(R.id.fab_map).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // The activity hosts a SupportMapFragment under R.id.map.
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);

        // Without Google Play services the fragment never hands a map in, so the map it would hand
        // in, a GoogleMap over its delegate, is handed to onMapReady as the library would.
        List<MarkerOptions> markers = new ArrayList<>();
        // Returned from addMarker; boolean methods answer false because a proxy returning null for
        // a primitive boolean would throw, and every other method answers null.
        zzah marker = (zzah) Proxy.newProxyInstance(zzah.class.getClassLoader(), new Class<?>[]{zzah.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(
                IGoogleMapDelegate.class.getClassLoader(), new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
                    if (m.getName().equals("addMarker")) {
                        markers.add((MarkerOptions) a[0]);
                        return marker;
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                });
        maps.onMapReady(new GoogleMap(delegate));
        assertEquals(1, markers.size());
        assertEquals("TRK-3", markers.get(0).getTitle());
        assertEquals(new LatLng(12.9716, 77.5946), markers.get(0).getPosition());
        // The snippet joins the name, In Use as the text for status "2", and the odometer of 100
        // with its unit Km from model.
        assertEquals("Tipper - (In Use) , 100 Km", markers.get(0).getSnippet());
    }

    @Test
    public void pickerReturnsTheChosenVehicleToTheScreenThatAsked() throws Exception {
        new VehicleDB(context).insert(model("TRK-4", "Loader", "1"));
        // The id the local database assigned, which the picker is expected to return.
        String id = new VehicleDB(context).getVehicleFromSerial("TRK-4").get(0).getmId();
        DocumentUpload upload = Robolectric.buildActivity(DocumentUpload.class,
                new Intent(context, DocumentUpload.class).putExtra("source", "new")).setup().get();
        // The select2 button opens VehicleList in picker mode, titled with select_vehicle.
        upload.findViewById(R.id.select2).performClick();
        Intent ask = Shadows.shadowOf(upload).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), ask.getComponent().getClassName());
        VehicleList picker = Robolectric.buildActivity(VehicleList.class, ask).setup().get();
        assertEquals(picker.getString(R.string.select_vehicle), text(picker, R.id.title));

        ListView rows = picker.findViewById(R.id.vehicleList);
        // In picker mode a row tap returns the vehicle instead of opening the action menu, which
        // is why no dialog appears.
        Shadows.shadowOf(rows).performItemClick(0);
        assertTrue(picker.isFinishing());
        // The picker returns result code 301 with the vehicle id in the "id" extra.
        assertEquals(301, Shadows.shadowOf(picker).getResultCode());
        assertEquals(id, Shadows.shadowOf(picker).getResultIntent().getStringExtra("id"));
        assertNull(ShadowDialog.getLatestDialog());

        // Passing the picker's result back fills et3 with the serial and keeps the id as the
        // field's tag.
        Shadows.shadowOf(upload).receiveResult(ask, 301, Shadows.shadowOf(picker).getResultIntent());
        EditText owner = upload.findViewById(R.id.et3);
        assertEquals("TRK-4", owner.getText().toString());
        assertEquals(id, owner.getTag());
    }

    /** A MediaStore stand-in answering the gallery's DATA column with one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * The picture path returned for every query, and the path a gallery-picked vehicle is
         * saved with.
         */
        static final String PATH = "/sdcard/DCIM/truck.jpg";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{PATH});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods change nothing: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the category dialog from btn_vehicle and picks its first leaf, checking the dialog's
     * effects before returning the leaf's label.
     */
    private String pickFirstCategory(AddUpdateVehicle add) {
        add.findViewById(R.id.btn_vehicle).performClick();
        Dialog dialog = showing(R.id.expandableListView_Parent);
        ExpandableListView parent = dialog.findViewById(R.id.expandableListView_Parent);
        parent.expandGroup(0);
        // The outer group's first child view is itself an ExpandableListView, built here through
        // the adapter rather than found in the layout.
        ExpandableListView second = (ExpandableListView) parent.getExpandableListAdapter()
                .getChildView(0, 0, true, null, parent);
        second.expandGroup(0);
        ExpandableListAdapter adapter = second.getExpandableListAdapter();
        android.view.View child = adapter.getChildView(0, 0, true, null, second);
        String label = ((TextView) child.findViewById(R.id.lblListItem)).getText().toString();
        // performItemClick needs the flat list position, so the packed position of group 0, child
        // 0 is converted first.
        int flat = second.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        second.performItemClick(child, flat, 0);
        // Picking closes the dialog, writes the label into the category field and moves focus to
        // the name field.
        assertFalse(dialog.isShowing());
        assertEquals(label, ((EditText) add.findViewById(R.id.et_VehicleCat)).getText().toString());
        assertTrue(add.findViewById(R.id.et_VehicleName).hasFocus());
        return label;
    }

    private List<JsonObject> history(String type) {
        // Keeps the server history rows whose type field equals type; rows without that field give
        // null from str and never match.
        return server.rows().table("HVI_VehiclesHistory").find(r -> type.equals(str(r, "type")));
    }

    private static HVI_Dashboard inspection(String serial, String date, String safe, String status) {
        HVI_Dashboard d = new HVI_Dashboard();
        d.setUser_name(OWNER);
        d.setArchive("0");
        d.setVehicleSerial(serial);
        d.setInspection_date(date);
        d.setSafe_to_use(safe);
        d.setVehicle_status(status);
        return d;
    }

    /**
     * Builds a vehicle owned by OWNER with fixed category, model, odometer 100 Km, mode and
     * priority; the creation time comes from SharedValue.getDateTime.
     */
    static HVI_VehiclesInv model(String serial, String name, String status) {
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email(OWNER);
        v.setVehicleSerial(serial);
        v.setVehicleName(name);
        v.setVehicle_categoty("Trucks");
        v.setVehicleModal("M1");
        v.setStatus(status);
        v.setOdometer("100");
        v.setOdometer_unit("Km");
        v.setMode("Owned");
        v.setMaintenancePriority("Low");
        v.setCreatedDate(new SharedValue(RuntimeEnvironment.getApplication()).getDateTime());
        return v;
    }

    private static String str(JsonObject row, String key) {
        // Returns null for a missing key or a JSON null, so callers can compare the value without
        // calling getAsString on a JsonNull.
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String layoutError(Activity a, int id) {
        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) a.findViewById(id)).getError();
        // getError returns null when no error is set, and that null is passed through.
        return error == null ? null : error.toString();
    }

    private static int position(VehicleList list, String serial) {
        List<String> s = serials(list);
        // Fails with the missing serial named in the message rather than going on with an index of
        // -1.
        assertTrue(serial + " not listed", s.contains(serial));
        return s.indexOf(serial);
    }

    private static List<String> serials(VehicleList list) {
        // Reads the adapter directly, so no layout pass is needed.
        ListView view = list.findViewById(R.id.vehicleList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(((HVI_VehiclesInv) view.getAdapter().getItem(i)).getVehicleSerial());
        }
        return out;
    }

    /** Taps the row, as the user does, and returns the action menu it opens. */
    private static ListView openMenu(VehicleList list, int row) {
        ListView view = list.findViewById(R.id.vehicleList);
        // Rows exist only after a measure and layout pass, so the screen is laid out before the
        // tap.
        layout(list);
        Shadows.shadowOf(view).performItemClick(row);
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("no action menu", menu != null && menu.isShowing());
        // The menu may be either the platform AlertDialog or the AppCompat one, and each has its
        // own getListView.
        return menu instanceof android.app.AlertDialog ? ((android.app.AlertDialog) menu).getListView()
                : ((androidx.appcompat.app.AlertDialog) menu).getListView();
    }

    private static List<String> menuTitles(VehicleList list, int row) {
        ListAdapter items = openMenu(list, row).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    /**
     * Finds the menu entry whose text equals the given string resource and clicks it using a view
     * built from the adapter; a missing entry fails the test and names the title.
     */
    private static void action(VehicleList list, int row, int title) {
        ListView items = openMenu(list, row);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(list.getString(title))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + list.getString(title));
    }

    /** Home from a signed-in start, the unpaid account's offer put off, then its vehicle button. */
    private VehicleList openVehicleList() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("login", "App_start")).setup().get();
        putOffSubscribeOffer();
        // Each call removes one started intent, so this empty loop drains them and the next intent
        // read comes from the vehicle button.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            // the notification permission request
        }
        home.findViewById(R.id.btn1).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VehicleList.class, next).setup().get();
    }

    /** Lays the screen out, as its first frame does, so the list rows exist. */
    private static void layout(Activity a) {
        // Runs pending main-thread work first so the views are settled before measuring.
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        // Measures the whole window at exactly 1080 by 1920 pixels, then places it at that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Answers yes in the showing dialog that asks the given question. */
    private static void confirm(Activity a, int question) {
        // Searches every shown dialog, since the confirmation need not be the latest one; only a
        // dialog still showing whose message equals the question is answered.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && a.getString(question).equals(m.getText().toString())) {
                ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog asking " + a.getString(question));
    }

    private static Dialog showing(int viewId) {
        // Returns the first shown dialog that is still showing and contains the given view id, or
        // null when none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }
}
