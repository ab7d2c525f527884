/*
 * Drives the admin settings screen in an emulated Android runtime against a local backend server,
 * checking what reaches the screen, the local settings table, shared preferences and the server.
 * Each test starts from the state that signIn builds: a running server, an admin identity in
 * preferences and one settings row with the default logo. The logo tests route the gallery pick
 * through the nested provider, which reads the shared static path the test sets beforehand.
 * Background work is waited on by polling, after idling the main looper, until a stated condition
 * holds.
 */
package com.sylanex.hvi.setting;

import static com.sylanex.hvi.Await.awaitIdling;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.SharedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.backend.BackendServer;

/** The admin's settings screen: footers, currency, notification switch and the company logo. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String OWNER = "owner@fleet.test";
    private static final String DEFAULT_LOGO = "https://app.example/upload/logo/default_logo.png";
    private static final String GALLERY = "com.sylanex.hvi.test.gallery";
    /**
     * Static because the emulated runtime, not the test, creates the Gallery provider instance, so
     * a static field is how the provider can read the file the test wrote.
     */
    private static String pickedPath;
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;

    /**
     * Seeds one settings row for the owner with the default logo, so the screen has a row to load
     * and update; without it the saved-row asserts would have nothing to read.
     */
    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
        HVI_Settings row = new HVI_Settings();
        row.setmId(OWNER);
        row.setLogo(DEFAULT_LOGO);
        new SettingDB(context).insert(row);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void footersCurrencyAndNotificationSwitchAreSaved() throws Exception {
        // The main looper is idled after each click so that dialogs and their results are posted
        // before they are read back.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ShadowLooper.idleMainLooper();

        editFooter(settings, R.id.layout3, "Left text");
        editFooter(settings, R.id.layout4, "Right text");
        settings.findViewById(R.id.unit).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 3 is the entry the screen shows as "€ - Euro", as the asserts below
        // require.
        list.getListView().performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        SwitchCompat notif = settings.findViewById(R.id.notifswitch);
        // The switch must start on, so the click below turns it off and writes false to the
        // "notificationswitch" preference.
        assertTrue(notif.isChecked());
        notif.performClick();

        assertEquals("Left text", text(settings, R.id.tv3));
        assertEquals("Right text", text(settings, R.id.tv4));
        assertEquals("€ - Euro", text(settings, R.id.unit));
        assertFalse(shared.getBoolean("notificationswitch", true));
        HVI_Settings row = new SettingDB(context).getSettingModel();
        assertEquals("Left text", row.getFooter_left());
        assertEquals("Right text", row.getFooter_right());
        assertEquals("€ - Euro", row.getCurrency());
        // The right footer reaches preferences asynchronously, so the test polls for it before
        // opening the screen a second time.
        awaitIdling(() -> "Right text".equals(shared.getValue("rightFooter", null)));

        // A freshly built screen must show the saved footer, currency and switch state, proving
        // they are read back rather than kept in memory.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Left text", text(again, R.id.tv3));
        assertEquals("€ - Euro", text(again, R.id.unit));
        assertFalse(((SwitchCompat) again.findViewById(R.id.notifswitch)).isChecked());
    }

    @Test
    public void anEmptyFooterIsNotSaved() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        String before = text(settings, R.id.tv3);
        settings.findViewById(R.id.layout3).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An empty footer must leave the dialog open, leave the label unchanged and leave the
        // stored left footer null.
        assertTrue(dialog.isShowing());
        assertEquals(before, text(settings, R.id.tv3));
        assertEquals(null, new SettingDB(context).getSettingModel().getFooter_left());
    }

    @Test
    public void pickedLogoIsCompressedUploadedAndDownloadedBack() throws Exception {
        File picked = new File(context.getFilesDir(), "picked.png");
        // An 8 by 6 PNG is written so that its size can be checked again after compression, upload
        // and download.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picked);
        pickedPath = picked.getAbsolutePath();
        // Registers the fake gallery under the authority used in the returned content URI below.
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.logo).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Answers the pick with a URI under the fake gallery's authority; the provider answers any
        // query with the one path set above.
        Shadows.shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + GALLERY + "/images/1")));

        // The uploaded logo address starts with a prefix built from the owner's id with its
        // punctuation dropped and ends in ".png".
        awaitIdling(() -> new SettingDB(context).getSettingModel().getLogo().startsWith("https://app.example/upload/logo/ownerfleettest_"));
        String url = new SettingDB(context).getSettingModel().getLogo();
        assertTrue(url, url.endsWith(".png"));
        // The server keys uploads by path, so the host part is cut off the address before looking
        // the bytes up.
        String path = url.substring("https://app.example".length());
        byte[] sent = server.upload(path);
        assertNotNull("nothing uploaded at " + path, sent);
        File compressed = new File(new File(context.getCacheDir(), "images"), "picked.png");
        // The bytes sent must equal the compressed copy kept in the cache's images folder, and
        // exactly one logo upload call may be made.
        assertArrayEquals("the compressed copy is what is sent", Files.readAllBytes(compressed.toPath()), sent);
        assertEquals(1, server.calls("logo.php").size());

        // The saved row's sync stores the address and a copy; a stale preference and no copy must not matter.
        awaitIdling(() -> url.equals(shared.getValue("logo", null)) && shared.getValue("logo_offline", null) != null);
        // The offline copy is deleted and both preferences are reset to stale values, so reopening
        // the screen must restore them from the saved row alone.
        new File(shared.getValue("logo_offline", "")).delete();
        shared.setValue("logo_offline", null);
        shared.setValue("logo", DEFAULT_LOGO);
        Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
        awaitIdling(() -> shared.getValue("logo_offline", null) != null);
        assertEquals(url, shared.getValue("logo", null));
        File offline = new File(shared.getValue("logo_offline", ""));
        assertTrue(offline.isFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the width and height without loading pixels; 8 by 6 shows the
        // round trip kept the image's dimensions.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(offline.getPath(), size);
        assertEquals(8, size.outWidth);
        assertEquals(6, size.outHeight);
    }

    @Test
    public void withoutMediaPermissionTheLogoAsksFirstAndADenialExplains() {
        // No media permission is granted here, so the logo click must first show the explanation
        // dialog.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.logo).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(info.findViewById(android.R.id.message));
        assertEquals(context.getString(R.string.logo_storage_permission_info),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        // Request code 121 belongs to the permission request started after the explanation, which
        // must not be the gallery pick.
        assertEquals(121, asked.requestCode);
        assertFalse(Intent.ACTION_PICK.equals(asked.intent.getAction()));

        // Feeding a denial for code 121 must show the denial message and must never reach the logo
        // upload call.
        settings.onRequestPermissionsResult(121, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.you_have_denied_storage_camera_permission),
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, server.calls("logo.php").size());
    }

    /** The gallery: one picked image whose file path is in the DATA column. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pickedPath});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Opens the footer dialog for the given row, types the value and confirms; a valid value must
     * close the dialog.
     */
    private static void editFooter(Settings settings, int row, String value) {
        settings.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * The text field sits in the alert dialog's custom view frame, so the search starts there.
     */
    private static EditText editText(Dialog dialog) {
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        return findEdit(custom);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the subtree
     * has none.
     */
    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
