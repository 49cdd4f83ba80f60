/*
 * Test helper: the printer library posts every result to the main looper, which Robolectric runs
 * only when a test idles it; this waits for a condition while idling it, up to a deadline.
 */
package com.belvanex.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

public final class MainLooper {
    private MainLooper() {
    }

    public static void idleUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
