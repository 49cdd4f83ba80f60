/*
 * Test helper for the notification and settings jobs: a member signed in and a printer saved as
 * the app stores them, MainActivity reached from the launcher, the next screen an activity
 * started, and a main looper whose clock moves on while the test waits.
 */
package com.belvanex.xyzprinthub.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvanex.AppHost;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.webapi.json.loginV4.LoginResultV4;
import com.belvanex.xyzprinthub.webapi.json.profile.Member;
import com.belvanex.xyzprinthub.webapi.webservice.LoginServiceV4;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class HubSession {

    private HubSession() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs alice in at the stand-in cloud and keeps the session as LoginActivity does; returns her member id. */
    public static String signIn() throws Exception {
        final LoginResultV4[] result = new LoginResultV4[1];
        new LoginServiceV4(app()).login("alice@example.com", "alice-pass1", r -> result[0] = (LoginResultV4) r);
        assertTrue(run(5000, () -> result[0] != null));
        assertTrue(result[0].succeed());
        LoginHelper helper = new LoginHelper(app());
        helper.setFirstOpen();
        helper.setPrivacyPolicy(true);
        LoginHelper.setToken(result[0].token, true);
        helper.setEmail("alice@example.com", true);
        Member member = new Member();
        member.nickname = result[0].nickname;
        member.profileImage = result[0].profileImage;
        LoginHelper.setMember(member, true);
        helper.saveMemberID(result[0].memberId, true);
        return result[0].memberId;
    }

    /** Saves the stand-in printer, under the given serial, as the picked and connected printer (PrinterController's prefs). */
    public static XyzPrinter savePrinter(String serial) {
        XyzPrinter printer = new XyzPrinter();
        printer.printerName = AppHost.printer.name;
        printer.printerType = "da Vinci Jr. WiFi Pro";
        printer.serialNumber = serial;
        printer.ip = "127.0.0.1";
        printer.port = AppHost.printer.port();
        printer.conntcted = true;
        PrinterController.saveXyzPrinter(printer);
        PrinterController.saveXyzPrinterList(new ArrayList<>(Collections.singletonList(printer)));
        PrinterController.saveSharedPreferences(app(), 0);
        // a fresh process: only the stored copies are left
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
        return printer;
    }

    /** Launches the app and follows the splash screen to MainActivity. */
    public static ActivityController<MainActivity> launchToMain() throws Exception {
        Activity splash = AppHost.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<MainActivity> main = follow(splash, MainActivity.class);
        run(200, () -> false);
        return main;
    }

    /** Builds the activity that `from` started last, from its intent, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds or the time is up. */
    public static boolean run(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
