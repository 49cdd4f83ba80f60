/*
 * The bed-size rule the slicing screen applies before it lets a model be sliced: the printer's bed
 * edge comes from its serial number, and the model (as measured by the 3D preview) fits when no
 * side is longer than that edge.
 */
package com.belvanex.dashboard.SlicingGode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvanex.dashboard.storage.Configs;
import com.belvanex.xyzndk.slice.SlicerParam;

import org.junit.Test;

public class BedSizeRulesTest {
    private static boolean fits(double x, double y, double z, String serial) {
        Configs.saveStlSize(x, y, z);
        return Configs.checkstlSize((double) SlicerParam.getPrinterBoxSize(serial.substring(0, 5)));
    }

    @Test
    public void bedEdgeComesFromTheSerialAndEverySideMustFitIt() {
        assertEquals(150f, SlicerParam.getPrinterBoxSize("3FJPWXUS0001234"), 0f);
        assertEquals(200f, SlicerParam.getPrinterBoxSize("3F1AWXUS0000007"), 0f);
        assertEquals(120f, SlicerParam.getPrinterBoxSize("3FNAWXUS0000001"), 0f);
        assertEquals(175f, SlicerParam.getPrinterBoxSize("3FJSPXUS0000001"), 0f);
        assertEquals(0f, SlicerParam.getPrinterBoxSize("3FXYZXUS0000001"), 0f);

        assertTrue(fits(60, 60, 25, "3FJPWXUS0001234"));
        assertTrue(fits(150, 150, 150, "3FJPWXUS0001234"));
        assertFalse(fits(150.5, 10, 10, "3FJPWXUS0001234"));
        assertFalse(fits(10, 10, 151, "3FJPWXUS0001234"));
        assertTrue(fits(160, 40, 25, "3F1AWXUS0000007"));
        assertFalse(fits(1, 1, 1, "3FXYZXUS0000001")); // unknown printer: nothing fits
        Configs.saveStlSize(null, null, null);         // no model measured
        assertFalse(Configs.checkstlSize(150.0));
    }
}
