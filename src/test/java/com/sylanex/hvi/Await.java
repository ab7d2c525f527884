package com.sylanex.hvi;

import static org.junit.Assert.assertTrue;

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
}
