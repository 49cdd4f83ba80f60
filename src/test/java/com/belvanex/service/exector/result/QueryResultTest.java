/*
 * How a printer's status reply is read: key:value lines picked out by the tokeniser, defaults for
 * what is missing, and the error-code rules the send checks and screens rely on.
 */
package com.belvanex.service.exector.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Gives QueryResult.create whole replies as strings, so no printer or socket is involved; each
 * reply ends with a "$" line.
 */
public class QueryResultTest {

    @Test
    public void readsEachKeyOfAStatusReply() {
        // Counted lists start with their length: w:2 gives two cartridge serials, f:2 two lengths
        // and t:1 one temperature.
        QueryResult r = QueryResult.create("j:9530,12\nn:Lab Printer\ni:3FJPWXUS0001234\np:dv1JPWA000\n"
                + "w:2,PPP1XTW0000000,PAA1XTW0000000\nf:2,240000,1200\nt:1,210\nb:60\nd:45,600,1200\n"
                + "L:1,5000,3000\no:p8,t1,c2,a-\n"
                + "s:{\"sd\":\"yes\",\"buzzer\":\"off\",\"dr\":{\"front\":\"open\"}}\n"
                + "X:AB,1-2-3-4-5-6-77\nc:{0,0,0,0,0,0,0,0,0,1.0,2.0,3.0}\n"
                + "4:{\"wlan\":{\"ssid\":\"Home Net\",\"channel\":6}}\nP:0,10,20,30,40\n$\n");

        assertEquals(9530, r.getPrinterState());
        assertEquals(12, r.getPrinterActionState());
        // The space in "Lab Printer" survives, while the later test shows a slash ending the
        // value.
        assertEquals("Lab Printer", r.getPrinterName());
        assertEquals("3FJPWXUS0001234", r.getSerialNumber());
        assertArrayEquals(new String[]{"PPP1XTW0000000", "PAA1XTW0000000"}, r.getCartridges());
        assertArrayEquals(new int[]{240000, 1200}, r.getFilamentLeft());
        assertArrayEquals(new String[]{"210"}, r.getExtruderTemperatures());
        assertEquals(Arrays.asList(45, 600, 1200), Arrays.asList(r.getTaskPercentage(), r.getTaskElapsedTime(), r.getTaskEstimatedTime()));
        // Options are read by their letter: p8 gives a max packet size of 8, t1 one extruder, c2
        // two cartridges, and a- is kept whole as the auto status.
        assertEquals(Arrays.asList(8, 1, 2), Arrays.asList(r.getOptionMaxPacketSize(), r.getOptionInstalledExtruders(), r.getOptionInstalledCartridges()));
        assertEquals("a-", r.getOptionAutoStatus());
        assertEquals("off", r.getSensorState().buzzer);
        assertEquals("open", r.getSensorState().door.front);
        assertEquals("AB", r.getDistributedLocation());
        // The X: value splits at the comma and the dashes: AB is the location, the fields before
        // the last join into 123456, and the last one, 77, is the total used time.
        assertEquals("123456", r.getExtruderSerialNumber());
        assertEquals(77, r.getExtruderTotalUsedTime());
        assertEquals("3.0", r.getCalibration()[11]);
        assertEquals("Home Net", r.getWirelessState().wlan.ssid);
        assertEquals(6, r.getWirelessState().wlan.channel);
        // The fifth P: value, 40, is read as the yellow ink.
        assertEquals(40, r.getYellowInk());
        assertTrue(r.getErrorCodes().isEmpty());
    }

    @Test
    public void missingKeysKeepDefaultsAndErrorCodesSkipZeroAndTwo() {
        QueryResult empty = QueryResult.create("$\n");
        assertEquals(4097, empty.getPrinterState());
        assertEquals(-1, empty.getPrinterActionState());
        assertNull(empty.getSerialNumber());
        assertTrue(empty.getErrorCodes().isEmpty());

        // 0 and 2 are not errors; a missing SD card adds 524
        QueryResult r = QueryResult.create("j:9511\ne:0,13,2,13,7\ns:{\"sd\":\"no\"}\n$\n");
        assertEquals(9511, r.getPrinterState());
        // A j: line without a comma sets only the state, so the action keeps its -1 default.
        assertEquals(-1, r.getPrinterActionState());
        // The set collapses duplicates: 13 appears twice but counts once, 7 stays, and 524 comes
        // from sd being "no".
        assertEquals(new HashSet<>(Arrays.asList(7, 13, 524)), r.getErrorCodes());

        // a value ends at the first character outside the tokeniser's set
        assertEquals("Lab", QueryResult.create("n:Lab/Printer\n$\n").getPrinterName());
    }
}
