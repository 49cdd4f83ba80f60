/*
 * Test and start helper: runs the stand-ins from stubs/ on loopback (printer on TCP 9100 with UDP
 * discovery, cloud on 18600, push on 18601, the ports the app's settings name), points the
 * device's Wi-Fi (Robolectric's WifiManager) at loopback, launches the manifest's launcher activity
 * as Android would, and reads what a screen shows.
 */
package com.belvanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;
import standin.printer.StandInPrinter;
import standin.push.PushServer;

public final class AppHost {
    public static StandInPrinter printer;
    public static CloudServer cloud;
    public static PushServer push;

    private AppHost() {
    }

    public static void startStandIns() throws Exception {
        printer = StandInPrinter.start(9100, true);
        cloud = new CloudServer(CloudServer.DEFAULT_PORT);
        cloud.start();
        push = new PushServer(PushServer.DEFAULT_PORT);
        push.start();
        loopbackWifi();
    }

    public static void stopStandIns() {
        if (printer != null) printer.close();
        if (cloud != null) cloud.stop();
        if (push != null) push.stop();
        printer = null;
        cloud = null;
        push = null;
    }

    /** The device's Wi-Fi: on loopback, so UDP discovery broadcasts reach the stand-in printer. */
    public static void loopbackWifi() {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup();
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int first = 0;
            for (int i = group.getChildCount() - 1; i > 0 && first == 0; i--) {
                if (covers(group.getChildAt(i), group)) first = i;
            }
            for (int i = first; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** An opaque child as large as its parent hides the children drawn before it. */
    private static boolean covers(View child, ViewGroup parent) {
        return child.isShown() && child.getBackground() != null && child.getLeft() == 0 && child.getTop() == 0
                && child.getWidth() == parent.getWidth() && child.getHeight() == parent.getHeight()
                && parent.getWidth() > 0;
    }
}
