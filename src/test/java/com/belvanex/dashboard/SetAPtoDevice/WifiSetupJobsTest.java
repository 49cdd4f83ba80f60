/*
 * Job P7: moving a printer from its own access point onto a home Wi-Fi, from the printer list's
 * settings entry, against the stand-in printer, with Robolectric's WifiManager as the phone's
 * Wi-Fi (scan results, joining a network). The failure path ends in the error screen. Then the
 * rules for which scanned networks are offered and how the printer's networks are shown.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvanex.AppHost;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.PrinterList.SelectPrintActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.control.wifiListAdapter;
import com.belvanex.service.discovery.result.XyzPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Drives the AP setup screens one by one; follow() builds each next screen from the intent the
 * previous one sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupJobsTest {

    /**
     * The printer's own network as the scan reports it; after joining, the phone's SSID must be
     * this in double quotes.
     */
    private static final String PRINTER_AP = "XYZ_3FJPWXUS0001234";
    private Context app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's WifiManager, whose scan results and connection info the tests set and
        // read.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Granted so the screens may read Wi-Fi scan results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrinterController.saveXyzPrinter(null);
        // Each test starts with no printer chosen and an empty list.
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
    }

    @After
    public void tearDown() {
        // Stops the library's status queries and discovery before the listeners go away.
        BelvaNex.getInstance().stopQuery();
        BelvaNex.getInstance().stopDiscovery();
        AppHost.stopStandIns();
    }

    @Test
    public void printerJoinsTheHomeNetworkChosenFromItsOwnList() throws Exception {
        // One secured home network and the printer's open access point on the same channel
        // frequency.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -30, 2437),
                ShadowScanResult.newInstance(PRINTER_AP, "00:00:00:00:00:02", "[ESS]", -45, 2437)));

        SelectPrintActivity list = Robolectric.buildActivity(SelectPrintActivity.class).setup().get();
        RecyclerView settings = list.findViewById(R.id.viw_setting_wifi);
        // The settings list has three rows; the second, index 1, starts the AP setup.
        assertTrue(drive(3000, 1, () -> settings.getChildCount() == 3));
        settings.getChildAt(1).performClick();
        IntroAPActivity intro = follow(list, IntroAPActivity.class);
        intro.findViewById(R.id.button_next).performClick();
        LookingForDeviceActivity looking = follow(intro, LookingForDeviceActivity.class);
        // The looking screen moves on by itself; speed 5 lets its timed waits pass faster.
        assertTrue(drive(3000, 5, () -> shadowOf(looking).peekNextStartedActivity() != null));

        SearchApResultActivity found = follow(looking, SearchApResultActivity.class);
        RecyclerView aps = found.findViewById(R.id.ap_List);
        // Only the printer's open access point is listed; the WPA2 home network is left out.
        assertTrue(drive(3000, 1, () -> aps.getChildCount() == 1));
        assertTrue(AppHost.visibleTexts(found).contains(PRINTER_AP));
        aps.getChildAt(0).performClick();

        ApConnectingActivity connecting = follow(found, ApConnectingActivity.class);
        // Tapping the row joined the phone to that network; WifiManager reports SSIDs in double
        // quotes.
        assertEquals("\"" + PRINTER_AP + "\"", wifi.getConnectionInfo().getSSID());
        // The printer is found on its network and becomes the chosen one before the next screen
        // starts.
        assertTrue("printer found and its networks read", drive(40000, 1, () -> shadowOf(connecting).peekNextStartedActivity() != null));
        assertEquals(AppHost.printer.serial, PrinterController.getXyzPrinter().serialNumber);

        SoundActivity sound = follow(connecting, SoundActivity.class);
        sound.findViewById(R.id.button_Retry).performClick(); // the beep is queued for the printer
        sound.findViewById(R.id.button_yes).performClick();

        SelectWifiActivity select = follow(sound, SelectWifiActivity.class);
        RecyclerView networks = select.findViewById(R.id.recyclerview_wifilist);
        // These two networks come from the printer, not from the phone's scan set above.
        assertTrue(drive(3000, 1, () -> networks.getChildCount() == 2));
        assertTrue(AppHost.visibleTexts(select).containsAll(Arrays.asList("StandInNet", "Neighbour")));
        // Row 1 is Neighbour; the short drive lets the password field appear before it is filled.
        networks.getChildAt(1).findViewById(R.id.layout_wifi_list).performClick();
        drive(300, 1, () -> false);
        ((EditText) select.findViewById(R.id.edittext_password)).setText("neighbour-pass");
        Toolbar toolbar = select.findViewById(R.id.toolbar);
        // The add action sends the chosen network and password and closes the screen.
        toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        assertTrue(select.isFinishing());

        ApToDeviceActivity moving = follow(select, ApToDeviceActivity.class);
        // Command count so far, so only queries sent after this point are counted next.
        int asked = AppHost.printer.commands().size();
        // the serial is read while the phone is still on the printer's network (the second status
        // query answers the screen's own listener); then the screen's waits may pass faster
        assertTrue(drive(40000, 1, () -> Collections.frequency(AppHost.printer.commands().subList(asked, AppHost.printer.commands().size()), "XYZv3/query=a") >= 2));
        drive(1000, 1, () -> false);
        // Speed 10 lets the screen's waits pass ten times faster while the printer moves to the
        // new network.
        assertTrue("moved and found again", drive(60000, 10, () -> shadowOf(moving).peekNextStartedActivity() != null));
        assertTrue("beep", AppHost.printer.commands().contains("XYZv3/config=buzzer:on"));
        // The printer now uses Neighbour, and the phone has joined the same network.
        assertEquals("Neighbour", AppHost.printer.ssid());
        assertEquals("\"Neighbour\"", wifi.getConnectionInfo().getSSID());

        ConnectedSuccessActivity done = follow(moving, ConnectedSuccessActivity.class);
        // The success text is the resource formatted with the printer's name.
        assertTrue(AppHost.visibleTexts(done).contains(app.getString(R.string.ap_success_content, AppHost.printer.name)));
        XyzPrinter saved = PrinterController.getXyzPrinter();
        assertEquals(AppHost.printer.serial, saved.serialNumber);
        assertTrue(saved.conntcted);
    }

    @Test
    public void printerThatGivesNoSerialEndsOnTheErrorScreenWhoseRetrySearchesAgain() throws Exception {
        AppHost.printer.close(); // the printer's network is there, the printer does not answer
        XyzPrinter gone = new XyzPrinter();
        gone.ip = "127.0.0.1";
        gone.port = AppHost.printer.port();
        // Connects the library straight to the closed port, skipping the earlier screens; the
        // extras give the target network.
        PrinterController.getInstance().getBelvaNex().connectPrinter(gone);
        Intent chosen = new Intent(app, ApToDeviceActivity.class)
                .putExtra("ssid", "Neighbour").putExtra("password", "neighbour-pass").putExtra("channel", "11");
        ApToDeviceActivity moving = Robolectric.buildActivity(ApToDeviceActivity.class, chosen).setup().get();

        long start = System.currentTimeMillis();
        // Advances the looper clock 31 s at once; the real-time check fails if that work blocked
        // the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue("the screen's waits leave the main thread free", System.currentTimeMillis() - start < 3000);
        assertTrue(drive(20000, 10, () -> shadowOf(moving).peekNextStartedActivity() != null));
        ConnectErrorActivity error = follow(moving, ConnectErrorActivity.class);
        assertTrue(AppHost.visibleTexts(error).contains(app.getString(R.string.error_printer_connect_content)));
        // Retry on the error screen starts the search screen again.
        error.findViewById(R.id.button_retry).performClick();
        follow(error, LookingForDeviceActivity.class);
    }

    @Test
    public void leavingWhileThePrinterIsBeingMovedStopsTheFlow() throws Exception {
        XyzPrinter onItsNetwork = new XyzPrinter();
        onItsNetwork.ip = "127.0.0.1";
        onItsNetwork.port = AppHost.printer.port();
        PrinterController.getInstance().getBelvaNex().connectPrinter(onItsNetwork);
        // The printer's network before the flow, to check it is unchanged at the end.
        String network = AppHost.printer.ssid();
        Intent chosen = new Intent(app, ApToDeviceActivity.class)
                .putExtra("ssid", "Neighbour").putExtra("password", "neighbour-pass").putExtra("channel", "11");
        ActivityController<ApToDeviceActivity> controller = Robolectric.buildActivity(ApToDeviceActivity.class, chosen).setup();
        ApToDeviceActivity moving = controller.get();
        // One second of looper time lets the move start before the user leaves.
        drive(1000, 1, () -> false);

        // Back asks for confirmation; its positive button confirms leaving.
        moving.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(moving.isFinishing());
        // Takes the activity through pause, stop and destroy, as the framework would after finish.
        controller.pause().stop().destroy();
        // Ten seconds at 10× speed with nothing started and the printer still on its first
        // network.
        drive(10000, 10, () -> false);
        assertNull(shadowOf(moving).peekNextStartedActivity());
        assertEquals(network, AppHost.printer.ssid());
    }

    @Test
    public void onlyOpenNetworksAreOfferedStrongestFirstAndOnceAndNoneLeavesTheNotFoundHint() throws Exception {
        // Two open XYZ_ networks, one of them seen twice with different BSSIDs and strengths, and
        // one secured network.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("XYZ_far", "00:00:00:00:00:03", "[ESS]", -80, 2437),
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -20, 2437),
                ShadowScanResult.newInstance("XYZ_near", "00:00:00:00:00:04", "[ESS]", -40, 2437),
                ShadowScanResult.newInstance("XYZ_near", "00:00:00:00:00:05", "[ESS]", -60, 2412)));
        SearchApResultActivity found = Robolectric.buildActivity(SearchApResultActivity.class).setup().get();
        RecyclerView aps = found.findViewById(R.id.ap_List);
        // Two rows: XYZ_near once and XYZ_far; the secured network is not shown.
        assertTrue(drive(3000, 1, () -> aps.getChildCount() == 2));
        List<String> shown = AppHost.visibleTexts(found);
        assertFalse(shown.contains("HomeNet"));
        // Ordered by signal: -40 is stronger than -80, so XYZ_near comes first.
        assertTrue(shown.indexOf("XYZ_near") < shown.indexOf("XYZ_far"));

        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -20, 2437)));
        // Only a secured network is scanned, so no row is offered and the not-found hint texts
        // show.
        SearchApResultActivity none = Robolectric.buildActivity(SearchApResultActivity.class).setup().get();
        drive(500, 1, () -> false);
        assertTrue(AppHost.visibleTexts(none).containsAll(Arrays.asList(
                app.getString(R.string.no_device_found), app.getString(R.string.device_not_found_Context))));
    }

    @Test
    public void printerNetworksShowALockByIsPwOrSecurityAndOnlyMarkedOnesCanBeChosen() throws Exception {
        // Open has an empty security, Locked a WPA2 one, Flagged an isPW of true, and Plain no
        // security key at all.
        List<Map<String, String>> networks = Arrays.asList(
                network("ssid", "Open", "security", ""),
                network("ssid", "Locked", "security", "WPA2"),
                network("ssid", "Flagged", "security", "", "isPW", "true"),
                network("ssid", "Plain"));
        // The adapter is hosted in a bare activity, so only the adapter's own rows are checked.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new wifiListAdapter(networks));
        host.setContentView(list);
        assertTrue(drive(3000, 1, () -> list.getChildCount() == 4));

        // Expected icon per row: the plain Wi-Fi icon for Open, the password icon for Locked and
        // for Flagged.
        int[] icons = {R.drawable.wifi, R.drawable.icon_wifi_password, R.drawable.icon_wifi_password};
        for (int i = 0; i < 3; i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.imageWifi);
            assertEquals(networks.get(i).get("ssid"), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertTrue(list.getChildAt(i).findViewById(R.id.layout_wifi_list).hasOnClickListeners());
        }
        // Plain, row 3, gets no click listener, so it cannot be chosen.
        assertFalse(list.getChildAt(3).findViewById(R.id.layout_wifi_list).hasOnClickListeners());
    }

    private static Map<String, String> network(String... keysAndValues) {
        Map<String, String> m = new HashMap<>();
        // Reads the arguments in key, value pairs; an odd count runs past the end at
        // keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /**
     * Runs the main looper, its clock moving `speed` times as fast as real time, until the
     * condition holds. A network the phone joins hands it a loopback address (the stand-ins' network).
     */
    private boolean drive(long timeoutMs, int speed, Callable<Boolean> condition) throws Exception {
        // With speed 10 each step moves the looper clock 200 ms against a 20 ms sleep.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Missing DHCP info or a netmask other than the one checked makes
            // AppHost.loopbackWifi() set it again, so a network joined between steps still gets
            // the loopback setup.
            if (wifi.getDhcpInfo() == null || wifi.getDhcpInfo().netmask != 0x000000FF) AppHost.loopbackWifi();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L * speed));
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        // Consumes the intent, so the next follow() from the same screen sees a later start; the
        // message names the screen that started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
