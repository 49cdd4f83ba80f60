/*
 * Test helper for the slicing, sending and history screens: makes a stand-in printer the chosen
 * one (as the printer list does), runs the main looper with its clock moving (the screens start
 * their status queries 1.5 s after opening and the 3D preview shows its loading dialog for 5 s)
 * and leaves the printer library idle for the next test.
 */
package com.belvanex.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.printer.StandInPrinter;

public final class ScreenFlow {
    private ScreenFlow() {
    }

    /** Makes the stand-in the printer the app has chosen. */
    public static XyzPrinter choose(StandInPrinter printer, String type) {
        XyzPrinter p = new XyzPrinter();
        p.ip = "127.0.0.1";
        p.port = printer.port();
        p.serialNumber = printer.serial;
        p.printerName = printer.name;
        p.printerType = type;
        p.online = true;
        p.conntcted = true;
        PrinterController.saveXyzPrinterList(new ArrayList<>(Arrays.asList(p)));
        PrinterController.saveXyzPrinter(p);
        return p;
    }

    /** Runs the main looper, moving its clock 100 ms a step, until the condition holds or the time is up. */
    public static boolean runUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
    }

    /** Ends the printer library's work (the next test gets a fresh one) and forgets the chosen printer. */
    public static void reset() {
        BelvaNex.getInstance().destroy();
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
    }
}
