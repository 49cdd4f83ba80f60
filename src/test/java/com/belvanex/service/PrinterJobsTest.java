/*
 * The printer library's jobs end to end, through BelvaNex as the screens use it, against the
 * stand-in printer on loopback: discovery, add by IP, status, send to print, pause/resume/cancel,
 * load filament, z offset. Each BelvaNex task is followed by the executor's 5 s pause, so the
 * tests queue what they need at once and wait on the printer or the listeners.
 */
package com.belvanex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.belvanex.BelvaNex;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.listener.OnReceiveListener;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzndk.slice.XyzNdkSlice;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.printer.StandInPrinter;

/**
 * Runs under Robolectric so WifiManager, DhcpInfo and the main looper work on the JVM; each test
 * starts a printer, takes BelvaNex from getInstance, and keeps both in fields so tearDown can
 * release them even after a failed assertion.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInPrinter printer;
    private BelvaNex belvaNex;

    /**
     * Either field stays null when a test fails before creating it, hence the checks; BelvaNex is
     * destroyed before the printer is closed.
     */
    @After
    public void tearDown() {
        if (belvaNex != null) belvaNex.destroy();
        if (printer != null) printer.close();
    }

    /**
     * Needs printer to be started first, since it reads port() and serial from it; the address is
     * loopback, so BelvaNex connects to the printer this test started.
     */
    private void connect() {
        XyzPrinter p = new XyzPrinter();
        p.ip = "127.0.0.1";
        p.port = printer.port();
        p.serialNumber = printer.serial;
        belvaNex = BelvaNex.getInstance();
        belvaNex.connectPrinter(p);
    }

    @Test
    public void discoveryFindsThePrinterByBroadcast() throws Exception {
        // Discovery is given no port, so the assertions read the real one back with port() instead
        // of fixing it here.
        printer = StandInPrinter.start(0, true);
        // With the first octet in the low byte, the address ORed with the inverted mask is
        // 0x0100007F | 0xFFFFFF00 = 0xFFFFFF7F, which reads 127.255.255.255.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the low byte
        dhcp.netmask = 0x000000FF;   // so the broadcast goes to 127.255.255.255
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);

        final List<XyzPrinter> found = new CopyOnWriteArrayList<>();
        belvaNex = BelvaNex.getInstance();
        belvaNex.setOnDiscoveryListener(new PrinterDiscoverer.OnDiscoveryListener() {
            @Override public void onStart() {}
            @Override public void onReceive(List<XyzPrinter> printerList) { found.addAll(printerList); }
            @Override public void onFinish() {}
        });
        belvaNex.startDiscovery();
        // One reply is enough; discovery is stopped as soon as the list is non-empty.
        MainLooper.idleUntil("a discovered printer", 10000, () -> !found.isEmpty());
        belvaNex.stopDiscovery();

        // The printer supplies the name and type asserted below; the test sets neither.
        XyzPrinter p = found.get(0);
        assertEquals("127.0.0.1", p.ip);
        assertEquals(printer.port(), p.port);
        assertEquals(printer.serial, p.serialNumber);
        assertEquals("StandIn Printer", p.printerName);
        assertEquals("da Vinci Jr. WiFi Pro", p.printerType);
    }

    @Test
    public void addByIpQueriesPort9100() throws Exception {
        // startDiscoveryByIP gets only an address, so the printer is bound to 9100, the port the
        // lookup is expected to query, and the assertions check that port.
        printer = StandInPrinter.start(9100, false);
        final List<XyzPrinter> found = new CopyOnWriteArrayList<>();
        // One-element arrays let the anonymous listeners store results, since captured locals must
        // be effectively final.
        final boolean[] started = {false};
        belvaNex = BelvaNex.getInstance();
        belvaNex.setOnDiscoveryPrinterByIPListener(new PrinterDiscoverer.OnDiscoveryPrinterByIPListener() {
            @Override public void onStart() { started[0] = true; }
            @Override public void onReceive(XyzPrinter p) { found.add(p); }
        });
        belvaNex.startDiscoveryByIP("127.0.0.1");
        // Checked before any idling, so onStart must run inside the startDiscoveryByIP call
        // itself, not through the main looper.
        assertTrue(started[0]);
        MainLooper.idleUntil("the printer at 127.0.0.1", 10000, () -> !found.isEmpty());

        XyzPrinter p = found.get(0);
        assertEquals("ok", p.ack);
        assertEquals(9100, p.port);
        assertEquals(printer.serial, p.serialNumber);
        assertEquals("StandIn Printer", p.printerName);
        assertEquals("da Vinci Jr. WiFi Pro", p.printerType);
    }

    @Test
    public void statusQueryReportsThePrinter() throws Exception {
        printer = StandInPrinter.start(0, false);
        // 180000 for 180 m: filament length is counted in millimetres, the unit getFilamentLeft
        // reports below.
        printer.insertCartridge("PPA1XTW0000000", 180000); // ABS, 180 m left
        connect();
        final List<QueryResult> results = new CopyOnWriteArrayList<>();
        // QueryListener supplies empty onBegin, onError and onFinish, so only onReceive is written
        // here.
        belvaNex.setOnQueryListener(new QueryListener() {
            @Override public void onReceive(QueryResult r) { results.add(r); }
        });
        belvaNex.startQuery();
        MainLooper.idleUntil("a status", 10000, () -> !results.isEmpty());
        belvaNex.stopQuery();

        QueryResult r = results.get(0);
        assertEquals(9511, r.getPrinterState());
        assertEquals(0, r.getPrinterActionState());
        assertEquals(printer.serial, r.getSerialNumber());
        assertEquals("StandIn Printer", r.getPrinterName());
        // Cartridge 0 is the one inserted above; FilamentInfo maps its serial string to ABS.
        assertEquals("ABS", FilamentInfo.getFilamentType(r.getCartridges()[0]));
        assertArrayEquals(new int[]{180000}, r.getFilamentLeft());
        assertTrue(r.getErrorCodes().isEmpty());
        assertEquals("a+", r.getOptionAutoStatus());
        assertEquals("on", r.getSensorState().buzzer);
        assertEquals("StandInNet", r.getWirelessState().wlan.ssid);
    }

    @Test
    public void sendToPrintUploadsTheSlicedFile() throws Exception {
        // Started with its own serial and model, because getMachineFromSerialNumber picks the
        // slicer machine from the serial.
        printer = StandInPrinter.start(0, false, "3F1AWXUS0000001", "daVinciAW10");
        // Slice and "encrypt" as the slice settings screen does for this printer.
        File stl = cube(20);
        File gcode = new File(tmp.getRoot(), "temp.gcode");
        File print = new File(tmp.getRoot(), "temp.3w");
        SlicerParam param = new SlicerParam();
        // Slices cube(20), a 20 mm cube, as normal-quality PLA on filament 1 into temp.gcode;
        // setSliceParams must return true before slicing can run.
        assertTrue(param.setSliceParams(SlicerParam.getMachineFromSerialNumber(printer.serial),
                SlicerParam.Quality.NORMAL, false, false, SlicerParam.FilamentMaterial.PLA,
                SlicerParam.FilamentNumber.FILAMENT1, gcode.getPath(), stl, "0.4"));
        // The slicer must return 0; encryptGcode then writes temp.3w from temp.gcode, and temp.3w
        // is the file uploaded.
        assertEquals(0, XyzNdkSlice.fnXYZ3r(param.getSliceParams(), null));
        XyzNdkSlice.encryptGcode(tmp.getRoot().getPath(), gcode.getPath(), print.getPath(), 0);

        connect();
        final Progress progress = new Progress();
        belvaNex.sendToPrint(print, progress);
        MainLooper.idleUntil("the upload to finish", 20000, () -> progress.finished);

        assertNull(progress.error);
        // The printer must hold exactly the bytes of temp.3w, so the file goes out unchanged.
        assertArrayEquals(Files.readAllBytes(print.toPath()), printer.printFile());
        // Only the last onProgress call is kept; position and length both equal to the file size
        // show that the final frame was reported.
        assertEquals(Arrays.asList((int) print.length(), (int) print.length()), progress.last);
        assertEquals(StandInPrinter.PRINTING, printer.state());
    }

    @Test
    public void pauseResumeAndCancelReachThePrinter() throws Exception {
        printer = StandInPrinter.start(0, false);
        // The printer must already be printing, so pause has something to act on.
        printer.printFromStorage("G28\n".getBytes("UTF-8"));
        connect();
        // All three are queued at once; the executor's 5 s pause between tasks gives each state
        // time to be seen before the next command lands.
        belvaNex.pausePrintV3();
        belvaNex.resumePrintV3();
        belvaNex.stopPrintV3();
        // The waits run in order, so PAUSED must be seen before PRINTING and then IDLE; the later
        // limits are longer because each covers one more task and its pause.
        MainLooper.idleUntil("pause", 10000, () -> printer.state() == StandInPrinter.PAUSED);
        MainLooper.idleUntil("resume", 15000, () -> printer.state() == StandInPrinter.PRINTING);
        MainLooper.idleUntil("cancel", 15000, () -> printer.state() == StandInPrinter.IDLE);
    }

    @Test
    public void loadFilamentRunsUntilThePrinterIsIdle() throws Exception {
        printer = StandInPrinter.start(0, false);
        connect();
        final List<String> seen = new CopyOnWriteArrayList<>();
        final boolean[] finished = {false};
        final Exception[] error = {null};
        belvaNex.loadFilament(new OnReceiveListener<QueryResult>() {
            @Override public void onBegin() {}
            @Override public void onReceive(QueryResult r) { seen.add(r.getPrinterState() + "," + r.getPrinterActionState()); }
            @Override public void onError(Exception e) { error[0] = e; }
            @Override public void onFinish() { finished[0] = true; }
        });
        // The task keeps receiving statuses until the printer reports idle, hence the 60 s limit.
        MainLooper.idleUntil("the load task to end", 60000, () -> finished[0]);

        assertNull(error[0]);
        // Exactly three statuses in this order: two while loading, with action 10 then 12, and
        // then 9511,0, after which the task finishes.
        assertEquals(Arrays.asList("9530,10", "9530,12", "9511,0"), seen);
        List<String> commands = printer.commands();
        // The task itself must send load:new before load:cancel; the test sends neither command.
        assertTrue(commands.indexOf("XYZv3/action=load:new") < commands.indexOf("XYZv3/action=load:cancel"));
    }

    @Test
    public void zOffsetIsSetAndRead() throws Exception {
        printer = StandInPrinter.start(0, false);
        connect();
        final List<String> values = new CopyOnWriteArrayList<>();
        // Errors are added as text, so a failed call still counts toward the two values and fails
        // the list comparison instead of timing out.
        OnReceiveListener<String> listener = new OnReceiveListener<String>() {
            @Override public void onBegin() {}
            @Override public void onReceive(String s) { values.add(s); }
            @Override public void onError(Exception e) { values.add(e.toString()); }
            @Override public void onFinish() {}
        };
        belvaNex.setZOffset(listener, 250);
        belvaNex.getZOffset(listener);
        MainLooper.idleUntil("two z offset replies", 20000, () -> values.size() == 2);

        // The 250 passed to setZOffset is stored by the printer as 250, while both calls report it
        // as 2.5, that is, divided by 100.
        assertEquals(Arrays.asList("2.5", "2.5"), values);
        assertEquals(250, printer.zOffset());
    }

    /** A cube of the given edge, as an ASCII STL. */
    private File cube(int a) throws IOException {
        // Eight corners of an axis-aligned cube at the origin: indices 0 to 3 lie at z = 0 and 4
        // to 7 at z = a.
        int[][] v = {{0, 0, 0}, {a, 0, 0}, {a, a, 0}, {0, a, 0}, {0, 0, a}, {a, 0, a}, {a, a, a}, {0, a, a}};
        // Twelve triangles, two per face; for example {0, 2, 1} and {0, 3, 2} split the bottom
        // square along the diagonal from corner 0 to corner 2.
        int[][] faces = {{0, 2, 1}, {0, 3, 2}, {4, 5, 6}, {4, 6, 7}, {0, 1, 5}, {0, 5, 4},
                {1, 2, 6}, {1, 6, 5}, {2, 3, 7}, {2, 7, 6}, {3, 0, 4}, {3, 4, 7}};
        File f = tmp.newFile("cube.stl");
        try (FileWriter w = new FileWriter(f)) {
            w.write("solid cube\n");
            for (int[] t : faces) {
                w.write(" facet normal 0 0 0\n  outer loop\n");
                for (int i : t) w.write("   vertex " + v[i][0] + " " + v[i][1] + " " + v[i][2] + "\n");
                w.write("  endloop\n endfacet\n");
            }
            w.write("endsolid cube\n");
        }
        return f;
    }

    /**
     * With onError empty, a failing query shows up only as a timeout in the test that uses it.
     */
    private abstract static class QueryListener implements OnQueryListener {
        @Override public void onBegin() {}
        @Override public void onError(Exception e) {}
        @Override public void onFinish() {}
    }

    private static class Progress implements OnProgressListener {
        /**
         * Volatile because the callbacks write these fields while the idleUntil condition reads
         * them.
         */
        volatile boolean finished;
        volatile Exception error;
        volatile List<Integer> last;

        /**
         * Overwritten on each call, so after the upload it holds only the final position and
         * length.
         */
        @Override public void onProgress(int position, int length) { last = Arrays.asList(position, length); }
        @Override public void onError(Exception e) { error = e; }
        @Override public void onStart() {}
        @Override public void onFinish() { finished = true; }
    }
}
