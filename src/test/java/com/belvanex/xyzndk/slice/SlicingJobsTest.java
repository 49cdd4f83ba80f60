/*
 * Slicing jobs end to end as the screens join them: the argument builders (SliceAdvanceParam from
 * the printer's settings asset, SlicerParam's quality presets) feed XyzNdkSlice.fnXYZ3r, the G-code
 * goes through encryptGcode to a 3w file, and get3wHeader/Xyz3wHeader read back what the send
 * checks use (model size, machine, filament, time, amount).
 */
package com.belvanex.xyzndk.slice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.FilamentInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SlicingJobsTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards, so G-code and
     * 3w files from one test never reach another test's header read.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The sample model the app ships: an octagonal cup 60 x 60 mm wide and 25 mm high. */
    private File sampleStl() throws Exception {
        // REPLACE_EXISTING is needed because newFile has already created the empty file that the
        // asset is copied over.
        File stl = tmp.newFile("temp.stl");
        try (InputStream in = context.getAssets().open("Candle_Holder.stl")) {
            Files.copy(in, stl.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return stl;
    }

    @Test
    public void advancedSettingsSliceTheModelIntoA3wWhoseHeaderTheSendChecksRead() throws Exception {
        // As SliceAdvanceParameterFragment builds it from a printer reporting p:dv1JPWA000,
        // X:AB (copper 0.4 nozzle) and a PLA cartridge.
        String cartridge = "PPP1XTW0000000";
        // The nozzle diameters for extruders 0 and 1 are looked up from the extruder code and the
        // machine ID.
        SliceAdvanceParam param = new SliceAdvanceParam(context, "dv1JPWA000",
                ExtruderInfo.getNozzleDiameter("AB", "dv1JPWA000", 0), ExtruderInfo.getNozzleDiameter("AB", "dv1JPWA000", 1),
                "AB", cartridge);
        // error collects the problems found while the settings asset is loaded, and its text
        // becomes the failure message.
        assertTrue(param.error.toString(), param.error.isEmpty());
        // These public fields are set after construction and are read when getSliceParameter
        // builds the line.
        param.EnableRaft = true;
        param.EnableSupports = true;
        File gcode = new File(tmp.getRoot(), "temp.gcode");
        File threeW = new File(tmp.getRoot(), "temp.3w");

        // fnXYZ3r returns 0 on success, which the test requires before going on to encrypt.
        assertEquals(0, XyzNdkSlice.fnXYZ3r(param.getSliceParameter(gcode.getPath(), sampleStl()), null));
        // The 3w file is written to threeW from the G-code; the temporary root is passed as the
        // first argument.
        XyzNdkSlice.encryptGcode(tmp.getRoot().getPath(), gcode.getPath(), threeW.getPath(), 2);
        // The G-code is deleted first, so the header read below can only come from the 3w file.
        gcode.delete();

        Xyz3wHeader.Detail detail = XyzNdkSlice.get3wHeader(threeW.getPath()).getDetail();
        // The dimension is given as "x:y:z", and each part is compared within 0.01 mm of the 60 by
        // 60 by 25 cup.
        String[] size = detail.getDimension().split(":");
        assertEquals(60f, Float.parseFloat(size[0]), 0.01f);
        assertEquals(60f, Float.parseFloat(size[1]), 0.01f);
        assertEquals(25f, Float.parseFloat(size[2]), 0.01f);
        assertEquals("dv1JPWA000", detail.getMachineId());
        assertEquals(FilamentInfo.getFilamentType(cartridge), detail.getFilamentType());
        // The raft and support switches set above come back as the text values "3" and "1".
        assertEquals("3", detail.getRaftLayers());
        assertEquals("1", detail.getSupportMaterial());
        assertTrue(Integer.valueOf(detail.getPrintTime()) > 0);
        assertTrue(detail.getTotalFilament() > 0);
        // With a single extruder, the total amount equals extruder one's amount.
        assertEquals(detail.getTotalFilament(), detail.getExtruder1Filament(), 0.01f);
    }

    @Test
    public void advancedSettingsWriteDecimalPointsOnACommaLocaleDevice() {
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally to keep later tests unaffected.
        java.util.Locale saved = java.util.Locale.getDefault();
        // In a German locale, default number formatting writes 0.25 as "0,25"; the assertion
        // requires a decimal point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            SliceAdvanceParam param = new SliceAdvanceParam(context, "dv1JPWA000",
                    ExtruderInfo.getNozzleDiameter("AB", "dv1JPWA000", 0), ExtruderInfo.getNozzleDiameter("AB", "dv1JPWA000", 1),
                    "AB", "PPP1XTW0000000");
            param.LayerHeight = 0.25f;
            String args = param.getSliceParameter("/data/out.gcode", new File("/data/model.stl"));
            assertTrue(args, args.contains(" --layer_height 0.25 "));
        } finally {
            java.util.Locale.setDefault(saved);
        }
    }

    @Test
    public void qualityPresetsSliceForTheMachineAndCartridgeChosen() throws Exception {
        // As SliceSettingFragment slices for a da Vinci mini w with a PETG cartridge.
        SlicerParam slicerParam = new SlicerParam();
        File gcode = new File(tmp.getRoot(), "temp.gcode");
        // This overload takes the filament id as the text "47,47".
        assertTrue(slicerParam.setSliceParams(SlicerParam.Machine.DA_VINCI_MINI, SlicerParam.Quality.SUPERIOR, false, false,
                "47,47", SlicerParam.FilamentNumber.FILAMENT1, gcode.getPath(), sampleStl(), "0.4"));
        String params = slicerParam.setMini_SliceParams(context, SlicerParam.Quality.SUPERIOR, 'G', false, false, "0.4");

        assertEquals(0, XyzNdkSlice.fnXYZ3r(params, null));

        // This test skips encryption and reads the header straight from the G-code path through
        // get3wHeader.
        Xyz3wHeader.Detail detail = XyzNdkSlice.get3wHeader(gcode.getPath()).getDetail();
        assertEquals("dv1MW0A000", detail.getMachineId());
        assertEquals("PETG", detail.getFilamentType());
        // The SUPERIOR preset gives a layer height that reads back as "0.20".
        assertEquals("0.20", detail.getLayerHeight());
        assertEquals("60.00:60.00:25.00", detail.getDimension());
    }
}
