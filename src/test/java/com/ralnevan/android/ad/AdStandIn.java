package com.ralnevan.android.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevan.android.ad.base.AdSdk;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import standin.AdRoutes;
import standin.StandInServer;

/**
 * Test helper: starts the stand-in ad server, points the ad SDK at it through its development config
 * setting and drops the SDK instance an earlier test made.
 */
public final class AdStandIn {
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer().start();
        AdRoutes.register(server);
        // The property only counts for an instance built after it is set, which is why the cached
        // instance is dropped on the next line.
        System.setProperty("ralnevan.ad.devConfig", AdRoutes.devConfig(server));
        newSdk();
        return server;
    }

    /** Drops the SDK instance an earlier run made, so the next one reads the current settings. */
    public static void newSdk() throws Exception {
        Field instance = AdSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target passed to set is null; setting it to null makes the
        // next getInstance build a new instance.
        instance.set(null, null);
    }

    /** Runs the main looper until the SDK's answer arrives (20 s at most: a refresh runs on a real 5 s timer). */
    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Stops at the first non-null answer or at the deadline, whichever comes first. After a
        // timeout it returns null rather than throwing, so the caller's assertion is what fails.
        // idle runs the work posted to the main thread, and the sleep gives background threads
        // time to finish.
        for (long end = System.currentTimeMillis() + 20000; answer.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.get();
    }
}
