package com.sylanex.hvi;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waiting in tests for the work the app runs on other threads (Azure push and pull, Volley, Retrofit). */
public final class Await {
    private Await() {
    }

    /** Polls the condition every 100 ms until it holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The same, running the main looper's due tasks before each check, so answers posted there arrive. */
    public static void awaitIdling(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            ShadowLooper.idleMainLooper();
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits for the subscribe offer that the home screen opens for an unpaid account when the
     * backend's plan check answers, and puts it off, so that it can't open later over another
     * screen's dialog.
     */
    public static void putOffSubscribeOffer() throws InterruptedException {
        Dialog[] offer = new Dialog[1];
        awaitIdling(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.btn_later) != null) {
                    offer[0] = d;
                }
            }
            return offer[0] != null;
        });
        offer[0].findViewById(R.id.btn_later).performClick();
        ShadowLooper.idleMainLooper();
    }
}
