/*
 * The rules the slicer argument builders follow: SlicerParam's presets per printer and quality
 * with each printer's shared block, the fixed machine tables, and the page-list route's switches
 * (raft, support, and the True values read from the printer's settings asset); plus the header
 * fields Xyz3wHeader reads back.
 */
package com.belvanex.xyzndk.slice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvanex.service.R;
import com.belvanex.service.exector.state.FilamentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SlicerArgumentsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File stl = new File("/data/model.stl");

    private SlicerParam prepared(SlicerParam.Machine machine, SlicerParam.Quality quality, boolean raft, boolean support) {
        SlicerParam param = new SlicerParam();
        assertTrue(param.setSliceParams(machine, quality, raft, support, SlicerParam.FilamentMaterial.PLA,
                SlicerParam.FilamentNumber.FILAMENT1, "/data/out.gcode", stl, "0.4"));
        return param;
    }

    @Test
    public void presetsFollowPrinterQualityAndMaterialWithThePrintersSharedBlock() {
        // The quality is passed twice, once to setSliceParams through prepared() and again to the
        // preset builder, so both calls must get the same value or the machine table and the
        // preset block will disagree.
        SlicerParam.Quality superior = SlicerParam.Quality.SUPERIOR, good = SlicerParam.Quality.GOOD;
        // The preset builders run on a param that setSliceParams has already filled, because the
        // output path and model path at the end of the line come from that earlier call.
        String mini = prepared(SlicerParam.Machine.DA_VINCI_MINI, superior, true, false)
                .setMini_SliceParams(context, superior, 'T', true, false, "0.4");
        // The line starts with a space and the machine ID, so a caller can append it straight
        // after other text.
        assertTrue(mini.startsWith(" --machine dv1MW0A000 "));
        // A raft switch of true writes 3 raft layers and false writes 0, as the nano case below
        // shows; a support switch of false leaves the support flag out entirely rather than
        // writing a zero.
        assertTrue(mini.contains("--raft_layers 3 "));
        assertFalse(mini.contains("--support_material "));
        assertTrue(mini.contains(context.getString(R.string.mini_T_0_4_SUPERIOR)));
        assertTrue(mini.contains(context.getString(R.string.mini_share_params)));
        // On this route the tail ends with the output path, then the model, then the app marker,
        // with neither path quoted.
        assertTrue(mini.endsWith(" --oxyz /data/out.gcode /data/model.stl --Call_From_APP Mobile SDK 1.1 "));

        String nano = prepared(SlicerParam.Machine.DA_VINCI_NANO_W, good, false, true)
                .setNanoW_SliceParams(context, good, 'G', false, true, "0.4");
        // Here raft is off and support is on, the opposite of the mini case, so the two cases
        // together cover both values of each switch.
        assertTrue(nano.contains("--machine dv1NW0A000") && nano.contains("--raft_layers 0 ") && nano.contains("--support_material "));
        assertTrue(nano.contains(context.getString(R.string.NanoW_G_0_4_GOOD)));
        assertTrue(nano.contains(context.getString(R.string.NanoW_share_params)));

        // 'Q' (PLA) cartridges take the P presets; the mini w+ uses the general shared block.
        String plus = prepared(SlicerParam.Machine.DA_VINCI_MINI_PLUSE, good, false, false)
                .setMiniWPlus_SliceParams(context, good, 'Q', false, false, "0.4");
        assertTrue(plus.contains("--machine dv1MW0C000") && plus.contains(context.getString(R.string.miniAPlus_P_0_4_GOOD)));
        assertTrue(plus.contains(context.getString(R.string.share_params)));
        // The preset carries the slicer's own flags for that material.
        assertTrue(context.getString(R.string.miniAPlus_P_0_4_GOOD).contains("--filamentid 50,50"));
        assertTrue(context.getString(R.string.mini_T_0_4_SUPERIOR).contains("--filamentid 54,54"));
    }

    @Test
    public void machineTablesSetBedMachineLayerAndSwitches() {
        // getSliceParams returns only the line built from the machine table, with no preset or
        // shared block added.
        String pro = prepared(SlicerParam.Machine.DA_VINCI_1_0_PRO, SlicerParam.Quality.NORMAL, true, true).getSliceParams();
        // The bed size comes first on this printer's line, here 200 by 200.
        assertTrue(pro.startsWith("--bed_size 200,200 "));
        assertTrue(pro.contains("--machine daVinciAW10 ") && pro.contains("--layer_height 0.4 "));
        assertTrue(pro.contains("--bed_temperature 45 ") && pro.contains("--temperature 190 "));
        // The switches appear as one fixed run: the support flag, then the raft count, then the
        // filament id, then the nozzle.
        assertTrue(pro.contains("--support_material --raft_layers 3 --filamentid 50,50 --nozzle_diameter 0.4 "));
        assertTrue(pro.endsWith("--oxyz /data/out.gcode /data/model.stl"));

        String mini = prepared(SlicerParam.Machine.DA_VINCI_MINI, SlicerParam.Quality.GOOD, false, false).getSliceParams();
        // GOOD quality on the mini gives 0.3 mm layers, while NORMAL on the 1.0 pro above gives
        // 0.4 mm.
        assertTrue(mini.contains("--machine dv1MW0A000 ") && mini.contains("--layer_height 0.3 --infill_speed 35"));
        assertTrue(mini.contains("--raft_layers 0 ") && !mini.contains("--support_material "));

        // This overload takes the filament id as text instead of an enum. For this machine and
        // quality setSliceParams returns false, so a caller must check the result before using the
        // param.
        assertFalse(new SlicerParam().setSliceParams(SlicerParam.Machine.DAVINCI_Color, SlicerParam.Quality.GOOD, false, false,
                "50,50", SlicerParam.FilamentNumber.FILAMENT1, "/data/out.gcode", stl, "0.4"));
    }

    @Test
    public void pageListsTurnTheAssetsTrueValuesAndTheRaftAndSupportSwitchesIntoFlags() {
        // The page lists are static and outlive a single test, so both the default and the current
        // lists are emptied before loading.
        SlicerParam.clearAllDeafutParameter();
        SlicerParam.clearAllParameter();
        // Pro X+ (heated bed and fans) with a PLA cartridge and a copper 0.4 nozzle.
        for (String page : new String[]{"General", "Speed", "Retraction", "Support", "Extrusion", "Ironing"}) {
            // Each page is loaded on its own for the same cartridge, nozzle material, diameter,
            // machine and extruder codes; getSliceParameter builds from every page, so leaving one
            // out would drop that page's flags.
            SlicerParam.getInitParameter(context, page, "PPP1XTW0000000", "COPPER", "0.4", "dv1JPXA000", "AB", "AB");
        }
        // This static call reads the lists that were just filled, not any SlicerParam instance.
        String args = SlicerParam.getSliceParameter("/data/out.gcode", stl);
        assertTrue(args.startsWith("--bed_size 175,175 "));
        assertTrue(args.contains(" --machine dv1JPXA000") && args.contains(" --filamentid 50,50 "));
        // The double space after the flag name is part of the format this route writes, so a
        // substring check must keep it.
        assertTrue(args.contains(" --bed_temperature  50") && args.contains(" --fill_density 0.10"));
        // Fans and "disable retraction within perimeter" are "True" in the asset.
        assertTrue(args.contains("M106 P1 S1") && args.contains("M106 P3 S1 \nM106 P4 S1"));
        // A "True" value in the asset is written here as 1.
        assertTrue(args.contains(" --only_retract_when_crossing_perimeters 1"));
        // The asset leaves raft and supports off, so the raft count is 0 and the support flag is
        // absent.
        assertTrue(args.contains(" --raft_layers  0") && !args.contains("--support_material "));
        // Unlike the preset route, this route quotes both paths.
        assertTrue(args.endsWith(" --oxyz \"/data/out.gcode\" \"/data/model.stl\""));

        // Switching supports and raft on, as the parameter list's switches do.
        SlicerParam.paramterList_Support.set(SlicerParam.Parameter_support.Enable_Supports.ordinal(), "True");
        // Entries are found by enum ordinal, so the order of Parameter_support must match the
        // order in which the Support page fills its list.
        SlicerParam.paramterList_Support.set(SlicerParam.Parameter_support.Enable_Raft.ordinal(), "True");
        args = SlicerParam.getSliceParameter("/data/out.gcode", stl);
        // Turning support on also writes the support extruder and support_from_object flags right
        // after the switch.
        assertTrue(args.contains(" --support_material   --support_material_extruder 1 --support_from_object 2 "));
        // Turning the raft on writes 3 layers, plus the raft pattern and the z offset.
        assertTrue(args.contains(" --raft_layers  3 --raft_pattern  rectilinear --z_offset_for_raft 0.35"));
    }

    @Test
    public void headerTextGivesSizeTimeFilamentAndMaterial() {
        Xyz3wHeader header = new Xyz3wHeader();
        // The header is set as text directly, with no file involved; the lines take the form ";
        // key = value" with CRLF endings, and a G-code line follows them.
        header.text = "; filename = cup.stl\r\n; machine = dv1JPWA000\r\n; dimension = 60.00:60.00:25.00\r\n"
                + "; print_time = 93784\r\n; total_filament = 5713.26\r\n; extruder_filament = 12.5:3.0\r\n"
                + "; filamentid = 56,56\r\nG28\r\n";
        Xyz3wHeader.Detail detail = header.getDetail();
        assertEquals("60.00:60.00:25.00", detail.getDimension());
        // getPrintTime returns text, so it is parsed here to show that the stored value is exactly
        // 93784.
        assertEquals(93784, (int) Integer.valueOf(detail.getPrintTime()));
        assertEquals(5713.26f, detail.getTotalFilament(), 0.001f);
        // extruder_filament is split on the colon: 12.5 goes to extruder one and 3.0 to extruder
        // two.
        assertEquals(12.5f, detail.getExtruder1Filament(), 0f);
        assertEquals(3.0f, detail.getExtruder2Filament(), 0f);
        assertEquals("dv1JPWA000", detail.getMachineId());
        // The send check compares this name with the cartridge's.
        assertEquals(FilamentInfo.getFilamentType("PPV1XTW0000000"), detail.getFilamentType());

        header = new Xyz3wHeader();
        // This second header uses LF endings, a three-part extruder list and a total that is not a
        // number.
        header.text = "; filamentid = 41,41\n; extruder_filament = 1:2:3\n; total_filament = n/a\n";
        detail = header.getDetail();
        // Filament id 41 is read as ABS.
        assertEquals("ABS", detail.getFilamentType());
        // The three amounts are summed so a single assertion covers them all; with this input the
        // test expects 0.
        assertEquals(0f, detail.getExtruder1Filament() + detail.getExtruder2Filament() + detail.getTotalFilament(), 0f);
        // A missing dimension comes back as null, but a missing machine comes back as an empty
        // string, so callers have to handle both.
        assertNull(detail.getDimension());
        assertEquals("", detail.getMachineId());
    }
}
