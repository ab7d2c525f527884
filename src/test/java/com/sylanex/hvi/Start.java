/*
 * Drives the app as a text console. After the launcher screen is built and printed, each id from
 * the click property is looked up by resource name and clicked, the main looper is drained, and
 * any activity the click started becomes the new front screen. print walks the front window and
 * then a showing dialog, printing each non-empty visible text. The server runs for the whole loop
 * and is stopped in finally even when a click throws.
 */
package com.sylanex.hvi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylanex.hvi.login.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

/**
 * The start command (README, "Start"): starts the backend stand-in, runs the app from its launcher
 * and prints the visible texts of the screen in front; -Dclick=id1,id2 clicks those views in turn,
 * following each started screen. Surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        try {
            Activity front = Robolectric.buildActivity(Splash.class).setup().get();
            print(front);
            // An unset property gives an empty string, which splits into one blank entry that is
            // skipped, so only the launcher screen is printed.
            for (String id : System.getProperty("click", "").split(",")) {
                if (id.isBlank()) continue;
                Dialog dialog = ShadowDialog.getLatestDialog();
                // While the latest dialog is showing, the id is looked up only in the dialog's
                // window, so an id that exists only on the activity behind it is not found.
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
                // getIdentifier gives 0 for a name not in the app's resources, and the lookup then
                // finds no view to click.
                root.findViewById(front.getResources().getIdentifier(id.trim(), "id", front.getPackageName())).performClick();
                ShadowLooper.idleMainLooper();
                Intent next = Shadows.shadowOf(front).getNextStartedActivity();
                // An intent with no component, such as an implicit one, leaves the current screen
                // in front.
                if (next != null && next.getComponent() != null) {
                    // The started intent is passed to the new activity so its extras arrive; the
                    // class is loaded by name and must be an Activity subclass.
                    front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
                print(front);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity front) {
        ShadowLooper.idleMainLooper();
        System.out.println("== " + front.getClass().getName());
        texts(front.getWindow().getDecorView());
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        // isShown checks the view and every ancestor, so a hidden branch is skipped with all its
        // children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks are replaced by spaces so each text prints on a single line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
