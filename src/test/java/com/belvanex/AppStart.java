/*
 * The app's start command (see README): starts the stand-ins on loopback, launches the launcher
 * activity under Robolectric as Android would and prints what the screen shows. Not part of the
 * test suite (its name matches none of Surefire's test patterns); run it with -Dtest=AppStart.
 */
package com.belvanex;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startStandIns();
        try {
            Activity activity = AppHost.launch().get();
            AppHost.idleUntil(500, () -> false);
            System.out.println("== " + activity.getClass().getName() + " shows:");
            for (String text : AppHost.visibleTexts(activity)) {
                System.out.println("   " + text);
            }
        } finally {
            AppHost.stopStandIns();
        }
    }
}
