/*
 * Runs the main looper, sleeping 5 ms between passes, until the condition holds or 10 s pass. It
 * ends silently on timeout, so callers assert the condition again afterwards.
 */
package com.ralnevan.android.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper until what the ad views do off the main thread has come back.
 */
final class AdWait {
    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
