/*
 * The rules send-to-print rests on, run straight through SendToPrintTask (no executor pause)
 * against the stand-in printer: each check on the printer's status and the job's header stops
 * the job before anything is uploaded, and the upload goes out in numbered 8 KiB frames.
 */
package com.belvanex.service.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.listener.OnProgressListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.printer.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class SendToPrintTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInPrinter printer; // a Jr. WiFi Pro: 150 mm bed, PLA cartridge with 240 m left
    private final List<List<Integer>> progress = new ArrayList<>();
    private Exception error;
    private boolean finished;

    @Before
    public void setUp() throws IOException {
        printer = StandInPrinter.start(0, false);
    }

    @After
    public void tearDown() {
        printer.close();
    }

    /** Runs one send and returns the error it reported, or null. */
    private Exception send(File job) {
        progress.clear();
        error = null;
        finished = false;
        TcpClient client = new TcpClient();
        client.setConnect("127.0.0.1", printer.port());
        new SendToPrintTask(client, job, new OnProgressListener() {
            @Override public void onProgress(int position, int length) { progress.add(Arrays.asList(position, length)); }
            @Override public void onError(Exception e) { error = e; }
            @Override public void onStart() {}
            @Override public void onFinish() { finished = true; }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished);
        return error;
    }

    /** A job file with the header lines the checks read, padded with G-code to the given size. */
    private File job(String machine, String filamentId, String dimension, int filament, int size) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (machine != null) {
            sb.append("; machine = ").append(machine).append('\n')
                    .append("; filamentid = ").append(filamentId).append('\n')
                    .append("; dimension = ").append(dimension).append('\n')
                    .append("; total_filament = ").append(filament).append(".00\n")
                    .append("; extruder_filament = ").append(filament).append(".00:0.00\n");
        }
        sb.append("G28\n");
        while (sb.length() < size) sb.append("G1 X10 Y10\n".substring(0, Math.min(11, size - sb.length())));
        File f = tmp.newFile();
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    private static PrintException.ErrorId id(Exception e) {
        return e instanceof PrintException ? ((PrintException) e).getErrorId() : null;
    }

    private boolean uploaded() {
        for (String c : printer.commands()) if (c.startsWith("XYZv3/upload=")) return true;
        return false;
    }

    @Test
    public void eachCheckStopsTheJobBeforeTheUpload() throws Exception {
        // no "; key = value" header: not a print file
        assertEquals(PrintException.ErrorId.UNKNOWN_FILE, id(send(job(null, null, null, 0, 100))));
        // the model must be smaller than the bed: 150 on a 150 mm bed is too big
        assertEquals(PrintException.ErrorId.PRINTER_BED_ERROR, id(send(job("daVinciJR10W", "50,50", "150.00:20.00:20.00", 1000, 100))));
        // sliced for ABS, PLA loaded
        assertEquals(PrintException.ErrorId.INVALID_FILAMENT, id(send(job("daVinciJR10W", "41,41", "20.00:20.00:20.00", 1000, 100))));
        // needs more filament than is left
        assertEquals(PrintException.ErrorId.NO_ENOUGH_FILAMENT, id(send(job("daVinciJR10W", "50,50", "20.00:20.00:20.00", 240001, 100))));
        // the printer reports an error (0 and 2 are not errors)
        printer.setErrorCodes(0, 2, 13);
        Exception e = send(job("daVinciJR10W", "50,50", "20.00:20.00:20.00", 1000, 100));
        assertEquals(PrintException.ErrorId.PRINTER_ERROR_CODE, id(e));
        assertEquals(Collections.singleton(13), ((PrintException) e).getErrors());
        printer.setErrorCodes(0);
        // the printer is busy printing
        printer.printFromStorage(new byte[]{1});
        assertTrue(send(job("daVinciJR10W", "50,50", "20.00:20.00:20.00", 1000, 100)) instanceof BusyException);

        assertFalse(uploaded());
        assertTrue(progress.isEmpty());
    }

    @Test
    public void openFilamentPrintersSkipTheFilamentChecks() throws Exception {
        // sliced for this printer (an open-filament model): ABS and more than is left still go
        assertNull(send(job("dv1JPWA000", "41,41", "20.00:20.00:20.00", 300000, 100)));
        assertTrue(uploaded());
    }

    @Test
    public void uploadGoesOutInNumberedFrames() throws Exception {
        File job = job("dv1JPWA000", "50,50", "20.00:20.00:20.00", 1000, 20000);
        assertNull(send(job));

        assertEquals(Arrays.asList(8192, 8192, 3616), printer.frameSizes());
        assertArrayEquals(Files.readAllBytes(job.toPath()), printer.printFile());
        assertEquals(Arrays.asList(Arrays.asList(8192, 20000), Arrays.asList(16384, 20000), Arrays.asList(20000, 20000)), progress);
        assertTrue(printer.commands().contains("XYZv3/upload=print-file.3w,20000"));
        assertEquals(StandInPrinter.PRINTING, printer.state());
    }
}
