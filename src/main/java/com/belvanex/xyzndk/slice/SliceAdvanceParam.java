/*
 * Builds the slicing settings for one printer, nozzle and filament, and turns them into a
 * command-line argument string. The constructor reads a JSON asset named after the printer model
 * into InitSliceParameter. It then picks the matching nozzle entry and the per-filament defaults,
 * and the rest* methods copy those defaults and some fixed values into the public fields. Callers
 * may edit the public fields, call any rest* method to restore one group, and call
 * getSliceParameter to render everything as option flags. The rest* methods, the range getters and
 * getSliceParameter's body all read result or parameterDefault, which are set only after a
 * successful load.
 */
package com.belvanex.xyzndk.slice;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SliceAdvanceParam {
    /**
     * Starts true and is cleared only at the end of InitSliceAdvanceParam, when every lookup
     * succeeded. While it is still true, getSliceParameter returns an empty string.
     */
    public boolean SliceAdvanceParamNotFound = true;
    public String PrinterModelName;
    public String NozzleModelName;
    public String NozzleModelType;
    public String NozzleDiameter;
    public String FilamentSN;
    public String NozzleCode;
    public String FilamentType;

    /**
     * Collects message keys for lookups that fail during construction: "Nozzle_not_match" when no
     * nozzle entry has the derived type, and "message_3w_file_filament_id_not_match" when slice_P
     * finds no defaults. At most one key is added, because either failure ends initialisation.
     */
    public List<String> error = new ArrayList<>();

    //Parameter
    //General
    public int HeatBedTemperature;
    public int HeatBedTemperatureFirstLayer;
    public int HeatBedTemperatureChangelayer;
    public boolean SystemFan;
    public boolean NozzleSideFan;
    public int NozzleTemperature;
    public int NozzleTemperatureFirstLayer;
    public int InfillDensity;
    public int InfillType; //0:Grid, 1:Honeycomb, 2:Gyroid, 3:Concentric
    public float LayerHeight;
    public float FirstLayerHight;
    public int ShellThicknessNormal;
    public int ShellThicknessTopSurface;
    public int ShellThicknessBottomSurface;
    public boolean AvoidCrossingPrintedParts;
    public boolean BridgeDetection;
    public int BridgeExtrusionRatio;
    public float DetailThreshold;
    public float InnerShells;

    //Speed
    public int ShellNormalSpeed;
    public int ShellSurfaceSpeed;
    public int ShellSmallRadiusSpeed;
    public int InfillNormalSpeed;
    public int InfillTopSurfaceSpeed;
    public int SolidInfillSpeed;
    public int BridgeSpeed;
    public int NonprintingMovementSpeed;
    public int BottomLayerSpeed;
    public int RetractSpeed;
    public boolean AutoSpeed;

    //Retraction
    public float RetractLength;
    public int ActivateThreshold;
    public float NozzleLiftingforRetraction;
    public boolean RetractatbeginningofEachLayer;
    public float AddExtraFilamentaftertravel;
    public boolean DisableRetractionwithinPerimeter;

    //Supports
    public boolean EnableSupports;
    public boolean EanbleSupportBase;
    public int SupportType; //0: Grid, 1: Concentric, 2: Honeycomb(always)
    public int DensityofSupports;
    public int OverhangThreshold;
    public int SupportExtrusionRatio;
    public int SupportsGap;
    public int SupportAngle;
    public int ExtendSupports;

    //Raft
    public boolean EnableRaft;
    public int RaftType;  //0: Grid, 1: Honeycomb(always)
    public int RaftDensity;
    public float RaftGap;
    public int RaftExtrusionRatio;

    //Brim
    public boolean EnableBrim;
    public int BrimWidth;

    //Misc
    public int ShellExtrusionRatio;
    public int InfillExtrusionRatio;
    public int ShellFillExtrusionRatio;

    //Surface iron
    public boolean SurfaceIroning;
    public int IroningSpeed;
    public int IroningLineWidth;

    /**
     * The nozzle entry from the JSON whose NozzleType equals NozzleModelType; its Max and Min
     * bound the nozzle temperature. It stays null if no entry matched.
     */
    public Nozzle nozzleTemperatureRange;

    /**
     * The whole parsed JSON asset for the printer model. It holds the nozzle list, the heated bed
     * and speed limits, and the shared arguments and machine name placed at the head of the
     * argument string.
     */
    private InitSliceParameter result;
    /**
     * Defaults for one nozzle type, diameter and filament type, which the rest* methods copy into
     * the public fields.
     */
    private Filament_Type parameterDefault;

    /**
     * Derives the nozzle and filament types, then loads "<printName>.json" from the app assets and
     * initialises every parameter. The filament type is the third character of FilamentSN, so the
     * serial must be at least three characters long or substring throws. If opening the asset
     * throws an IOException, it is only logged, result stays null and SliceAdvanceParamNotFound
     * stays true.
     */
    public SliceAdvanceParam(Context context, String printName, String nozzleName, String nozzleDiameter, String nozzleCode, String FilamentSN) {

        this.PrinterModelName = printName;
        this.NozzleModelName = nozzleName;
        this.NozzleModelType = getNozzleType(nozzleName);
        this.NozzleDiameter = nozzleDiameter;
        this.NozzleCode = nozzleCode;
        this.FilamentSN = FilamentSN;
        this.FilamentType = FilamentSN.substring(2, 3);

        AssetManager assetManager = context.getAssets();
        String strJson = printName + ".json";
        Log.d("Printer", strJson);
        InputStream is = null;
        try {
            is = assetManager.open(strJson);
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            Gson gson = new Gson();
            result = gson.fromJson(reader, InitSliceParameter.class);

            InitSliceAdvanceParam();
        } catch (IOException e) {
            Log.d("SliceAdvanceParam", "Initial Fail, " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Maps a nozzle name to a type by substring, checked in the order HS, SUS, COPPER, so a name
     * containing both "HS" and "SUS" yields "HS". A name containing none of them yields "--". The
     * result must equal a NozzleType in the JSON for initialisation to succeed.
     */
    private String getNozzleType(String Nozzlename) {
        String type = "--";
        if (Nozzlename.contains("HS"))
            type = "HS";
        else if (Nozzlename.contains("SUS"))
            type = "SUS";
        else if (Nozzlename.contains("COPPER"))
            type = "COPPER";

        return type;
    }

    /**
     * Runs the lookups in order, nozzle entry then filament defaults, and stops at the first
     * failure after recording an error key; the parameter fields are then left at their Java
     * defaults. Only when both lookups succeed are all groups reset and the not-found flag
     * cleared.
     */
    private void InitSliceAdvanceParam() {

        boolean ret = false;
        for (Nozzle nozzle : result.Nozzles) {
            if (nozzle.NozzleType.equals(NozzleModelType)) {
                this.nozzleTemperatureRange = nozzle;
                ret = true;
                break;
            }
        }

        if (!ret) {
            error.add("Nozzle_not_match");
            return;
        }

        // Filament types "-" and "Q" both look up the "P" defaults; every other type passes
        // through unchanged, e.g. "A" stays "A".
        String FilaType = (FilamentType.compareTo("-") == 0 || FilamentType.compareTo("Q") == 0) ? "P" : FilamentType;

        parameterDefault = result.slice_P(NozzleModelType, NozzleDiameter, FilaType);
        if (parameterDefault == null) {
            error.add("message_3w_file_filament_id_not_match");
            return;
        }

        restGeneralParam();
        restSpeedParam();
        restRetractionParam();
        restSupportsParam();
        restExtrusionRatioParam();
        restSurfaceIroningParam();
        SliceAdvanceParamNotFound = false;
    }

    /**
     * Resets the general group from parameterDefault, using fixed values for the infill pattern
     * (0, Grid), the bridge settings, the detail threshold and the inner shells.
     */
    public void restGeneralParam() {

        // Boolean.parseBoolean accepts only "true", ignoring case. Any other value, or null, skips
        // the bed fields, which then keep their previous values (0 on a fresh object).
        if (Boolean.parseBoolean(result.HeatedBed.Require)) {
            HeatBedTemperature = parameterDefault.BedTemperature;
            HeatBedTemperatureFirstLayer = parameterDefault.BedTemperature;
            // Both bed temperatures start from the same default; the change layer is fixed at 2.
            HeatBedTemperatureChangelayer = 2;
        }
        this.SystemFan = Boolean.parseBoolean(parameterDefault.SystemFan);
        NozzleSideFan = Boolean.parseBoolean(parameterDefault.NozzleSideFan);

        NozzleTemperature = parameterDefault.NozzleTemperature;
        NozzleTemperatureFirstLayer = parameterDefault.NozzleTemperature;
        InfillDensity = parameterDefault.InfillDensity;
        InfillType = 0;

        LayerHeight = parameterDefault.LayerHeight;
        FirstLayerHight = parameterDefault.FirstLayerHight;
        ShellThicknessNormal = parameterDefault.ShellThicknessNormal;
        ShellThicknessTopSurface = parameterDefault.ShellThicknessTopSurface;
        ShellThicknessBottomSurface = parameterDefault.ShellThicknessBottomSurface;

        // For this printer model with filament type "-", the top and bottom solid layer counts
        // from the defaults are replaced by 3.
        if (PrinterModelName.compareTo("dv1JPWA000") == 0 && FilamentType.compareTo("-") == 0) {
            ShellThicknessTopSurface = 3;
            ShellThicknessBottomSurface = 3;
        }
        AvoidCrossingPrintedParts = false;
        BridgeDetection = false;
        BridgeExtrusionRatio = 90;
        DetailThreshold = 0.04f;
        InnerShells = 0;
    }

    /**
     * Copies all speed defaults. AutoSpeed is parsed from text, so any value other than "true" (in
     * any case) turns it off.
     */
    public void restSpeedParam() {
        ShellNormalSpeed = parameterDefault.ShellNormalSpeed;
        ShellSurfaceSpeed = parameterDefault.ShellSurfaceSpeed;
        ShellSmallRadiusSpeed = parameterDefault.ShellSmallRadiusSpeed;

        InfillNormalSpeed = parameterDefault.InfillNormalSpeed;
        InfillTopSurfaceSpeed = parameterDefault.InfillTopSurfaceSpeed;
        SolidInfillSpeed = parameterDefault.SolidInfillSpeed;
        BridgeSpeed = parameterDefault.BridgeSpeed;
        NonprintingMovementSpeed = parameterDefault.NonprintingMovementSpeed;

        BottomLayerSpeed = parameterDefault.BottomLayerSpeed;
        RetractSpeed = parameterDefault.RetractSpeed;

        AutoSpeed = Boolean.parseBoolean(parameterDefault.AutoSpeed);
    }

    /**
     * Copies the retraction defaults; the two flags are parsed from text with the same true-only
     * rule as the other boolean defaults.
     */
    public void restRetractionParam() {
        RetractLength = parameterDefault.RetractLength;
        ActivateThreshold = parameterDefault.ActivateThreshold;
        NozzleLiftingforRetraction = parameterDefault.NozzleLiftingforRetraction;


        AddExtraFilamentaftertravel = parameterDefault.AddExtraFilamentaftertravel;
        RetractatbeginningofEachLayer = Boolean.parseBoolean(parameterDefault.RetractatbeginningofEachLayer);
        DisableRetractionwithinPerimeter = Boolean.parseBoolean(parameterDefault.DisableRetractionwithinPerimeter);
    }

    /**
     * Resets supports, raft and brim to fixed values rather than JSON defaults, then applies
     * per-printer and per-filament overrides. The overrides run after the base values so they win,
     * e.g. filament "A" ends with DensityofSupports 20 instead of 15.
     */
    public void restSupportsParam() {
        EnableSupports = false;
        EanbleSupportBase = false;
        SupportType = 0;
        DensityofSupports = 15;
        OverhangThreshold = 45;
        SupportExtrusionRatio = 100;
        SupportsGap = 1;
        SupportAngle = 90;
        ExtendSupports = 0;

        EnableRaft = false;
        RaftType = 0;
        RaftDensity = 20;
        RaftGap = 0.25f;
        RaftExtrusionRatio = 100;

        EnableBrim = false;
        BrimWidth = 10;

        // The raft gap is widened from 0.25 to 0.30 for these two printer models.
        if (PrinterModelName.compareTo("dvF1W0A000") == 0 || PrinterModelName.compareTo("dvF1WSA000") == 0) {
            RaftGap = 0.30f;
        }

        if (FilamentType.compareTo("A") == 0)
            DensityofSupports = 20;

        // getSliceParameter renders SupportType 2 as the honeycomb pattern, since it sends every
        // value other than 0 and 1 to honeycomb.
        if (FilamentType.compareTo("E") == 0 || FilamentType.compareTo("M") == 0)
            SupportType = 2;
    }

    /**
     * All extrusion ratios are percentages; 100 becomes a multiplier of 1.00 in the argument
     * string.
     */
    public void restExtrusionRatioParam() {
        ShellExtrusionRatio = 100;
        InfillExtrusionRatio = 100;
        ShellFillExtrusionRatio = 100;
    }

    /**
     * Ironing is off by default. IroningLineWidth is a percentage and is written with a % sign as
     * the top infill extrusion width.
     */
    public void restSurfaceIroningParam() {
        SurfaceIroning = false;
        IroningSpeed = 5;
        IroningLineWidth = 100;  //%
    }

    /**
     * Tells whether the given printer, nozzle and filament differ from the ones this object was
     * built for. It compares the printer name exactly, the nozzle by its derived type and the
     * filament by its third character. Two different nozzle names that both contain "HS" therefore
     * count as unchanged. Filament must be at least three characters long.
     */
    public boolean isChangePrinter(String PrintName, String NozzleName, String Filament) {

        String type = getNozzleType(NozzleName);
        String Fila = Filament.substring(2, 3);

        if (PrinterModelName.compareTo(PrintName) == 0 &&
                NozzleModelType.compareTo(type) == 0 &&
                FilamentType.compareTo(Fila) == 0)
            return false;
        else
            return true;
    }

    /**
     * This getter and the next read nozzleTemperatureRange, which is set only when a nozzle entry
     * matched. The bed and speed getters below read result, which is set only when the asset was
     * opened.
     */
    public int getNozzleTemperatureMax() {
        return nozzleTemperatureRange.Max;
    }

    public int getNozzleTemperatureMin() {
        return nozzleTemperatureRange.Min;
    }

    public int getHeatBedTemperatureMax() {
        return result.HeatedBed.Max;
    }

    public int getHeatBedTemperatureMin() {
        return result.HeatedBed.Min;
    }

    public int getSpeedMax() {
        return result.Speed.Max;
    }

    public int getSpeedMin() {
        return result.Speed.Min;
    }

    /**
     * Returns a fixed --filamentid argument chosen by the first character of its argument. It is
     * called with FilamentType, so "Q" maps like "P", while "-" and any unlisted letter fall to
     * the default case.
     */
    private String getFilament(String serialNumber) {
        char filamentType = serialNumber.charAt(0);

        switch (filamentType) {
            case 'P':  //PLA
            case 'Q':
                return " --filamentid 50,50 ";
            case 'A':  //ABS
                return " --filamentid 41,41 ";
            case 'B':
                return " --filamentid 42,42 ";
            case 'E':
                return " --filamentid 45,45 ";
            case 'G':
                return " --filamentid 47,47 ";
            case 'T':
                return " --filamentid 54,54 ";
            case 'M':
                return " --filamentid 77,77 ";
            default:
                return " --filamentid 20,20 ";
        }
    }

    /**
     * Renders every parameter as a space-separated option string. It starts with the shared
     * arguments and machine name from the JSON and ends with the model name and destination path,
     * each in double quotes. Percent fields are divided by 100 and printed with two decimals, e.g.
     * InfillDensity 15 gives " --fill_density 0.15". Optional groups (heated bed, bridge,
     * supports, raft, brim, ironing) add their flags only when enabled. A disabled group leaves
     * its options out, except raft, which writes " --raft_layers 0".
     */
    public String getSliceParameter(String modelName, File to) {
        StringBuilder builder = new StringBuilder();

        // Nothing is built when initialisation did not complete, so callers get an empty string
        // rather than a partial argument list.
        if (SliceAdvanceParamNotFound)
            return "";


        builder.append(result.ShareParas);
        builder.append(" --machine " + result.MachineName);
        builder.append(" --nozzle_diameter " + NozzleDiameter);
        builder.append(" --nozzle_type " + NozzleCode);

        // The filament id argument is chosen from the one-letter FilamentType, not from the full
        // serial.
        builder.append(getFilament(FilamentType));
        builder.append(" --adjust_model_position 2 ");

        // Uses the same true-only parse of HeatedBed.Require as restGeneralParam, so bed flags are
        // sent exactly when the bed fields were set from defaults.
        if (Boolean.parseBoolean(result.HeatedBed.Require)) {
            builder.append(" --bed_temperature " + HeatBedTemperature);
            builder.append(" --first_layer_bed_temperature " + HeatBedTemperatureFirstLayer);
            builder.append(" --bed_temperature_change_layer " + HeatBedTemperatureChangelayer);
        }

        //Advance Parameter
        //General
        builder.append(" --temperature " + NozzleTemperature);
        builder.append(" --first_layer_temperature " + NozzleTemperatureFirstLayer);
        builder.append(" --fill_density " + String.format(Locale.US, "%.2f", (float) InfillDensity / 100));

        // InfillType values outside 0 to 3 add no fill pattern argument.
        if (InfillType == 0)
            builder.append(" --fill_pattern rectilinear");
        else if (InfillType == 1)
            builder.append(" --fill_pattern honeycomb");
        else if (InfillType == 2)
            builder.append(" --fill_pattern gyroid");
        else if (InfillType == 3)
            builder.append(" --fill_pattern concentric");

        builder.append(" --layer_height " + String.format(Locale.US, "%.2f", LayerHeight));
        builder.append(" --first_layer_height " + String.format(Locale.US, "%.2f", FirstLayerHight));

        builder.append(" --perimeters " + ShellThicknessNormal);
        builder.append(" --top_solid_layers " + ShellThicknessTopSurface);
        builder.append(" --bottom_solid_layers " + ShellThicknessBottomSurface);
        builder.append(" --resolution " + String.format(Locale.US, "%.3f", DetailThreshold));

        if (AvoidCrossingPrintedParts)
            builder.append(" --avoid_crossing_perimeters 1");
        else
            builder.append(" --avoid_crossing_perimeters 0");

        // The bridge flow ratio is written only together with bridge detection; e.g.
        // BridgeExtrusionRatio 90 gives 0.90.
        if (BridgeDetection) {
            builder.append(" --bridge_detect 1");
            builder.append(" --bridge_flow_ratio " + String.format(Locale.US, "%.2f", (float) BridgeExtrusionRatio / 100));
        }
        builder.append(" --inset " + String.format(Locale.US, "%.2f", InnerShells));

        //Speed
        builder.append(" --perimeter_speed " + ShellNormalSpeed);
        builder.append(" --external_perimeter_speed " + ShellSurfaceSpeed);
        builder.append(" --small_perimeter_speed " + ShellSmallRadiusSpeed);
        builder.append(" --infill_speed " + InfillNormalSpeed);
        builder.append(" --top_solid_infill_speed " + InfillTopSurfaceSpeed);
        builder.append(" --solid_infill_speed " + SolidInfillSpeed);
        builder.append(" --bridge_speed  " + BridgeSpeed);
        builder.append(" --travel_speed  " + NonprintingMovementSpeed);
        builder.append(" --first_layer_speed " + BottomLayerSpeed);
        builder.append(" --retract_speed " + RetractSpeed);

        if (AutoSpeed)
            builder.append(" --speed_limit_open 1");
        else
            builder.append(" --speed_limit_open 0");

        //Support Materials
        if (EnableSupports) {
            builder.append(" --support_material");
            builder.append(" --support_material_extruder 1");

            if (EanbleSupportBase)
                builder.append(" --support_material_bottom_solid 1");

            // SupportType 0 is rectilinear and 1 is concentric; any other value, including 2, is
            // honeycomb.
            if (SupportType == 0)
                builder.append(" --support_material_pattern rectilinear");
            else if (SupportType == 1)
                builder.append(" --support_material_pattern concentric");
            else
                builder.append(" --support_material_pattern honeycomb");

            builder.append(" --support_density " + String.format(Locale.US, "%.2f", (float) DensityofSupports / 100));
            builder.append(" --support_material_threshold " + OverhangThreshold);
            builder.append(" --support_material_interface_layers " + SupportsGap);
            builder.append(" --support_material_expand " + ExtendSupports);
            builder.append(" --extrusion_multiplier_support " + String.format(Locale.US, "%.2f", (float) SupportExtrusionRatio / 100));
            builder.append(" --support_material_angle " + SupportAngle);
        }

        //Raft
        if (EnableRaft) {
            // The raft layer count is fixed at 3 whenever a raft is enabled. RaftGap is written as
            // is, e.g. 0.30 on the two printers overridden in restSupportsParam.
            builder.append(" --raft_layers 3");
            builder.append(" --z_offset_for_raft " + String.format(Locale.US, "%.2f", RaftGap));
            builder.append(" --raft_density " + String.format(Locale.US, "%.2f", (float) RaftDensity / 100));
            builder.append(" --extrusion_multiplier_raft " + String.format(Locale.US, "%.2f", (float) RaftExtrusionRatio / 100));

            // Any RaftType other than 0 selects honeycomb.
            if (RaftType == 0)
                builder.append(" --raft_pattern  rectilinear");
            else
                builder.append(" --raft_pattern  honeycomb");
        } else
            builder.append(" --raft_layers 0");

        //Brim
        if (EnableBrim)
            builder.append(" --brim_width " + BrimWidth);

        //Retraction
        builder.append(" --retract_length  " + String.format(Locale.US, "%.1f", RetractLength));
        builder.append(" --retract_before_travel " + ActivateThreshold);
        builder.append(" --retract_lift " + String.format(Locale.US, "%.1f", NozzleLiftingforRetraction));
        builder.append(" --retract_restart_extra " + String.format(Locale.US, "%.1f", AddExtraFilamentaftertravel));

        // Only the enabled case is written; with the flag off, no retract_layer_change option
        // appears.
        if (RetractatbeginningofEachLayer)
            builder.append(" --retract_layer_change 1 ");

        if (DisableRetractionwithinPerimeter)
            builder.append(" --only_retract_when_crossing_perimeters 1");
        else
            builder.append(" --only_retract_when_crossing_perimeters 0");

        //Extrusion Ratio
        builder.append(" --extrusion_multiplier_perimeter " + String.format(Locale.US, "%.2f", (float) ShellExtrusionRatio / 100));
        builder.append(" --extrusion_multiplier_gapfill " + String.format(Locale.US, "%.2f", (float) ShellFillExtrusionRatio / 100));
        builder.append(" --extrusion_multiplier_infill " + String.format(Locale.US, "%.2f", (float) InfillExtrusionRatio / 100));

        //Surface ironing
        if (SurfaceIroning) {
            builder.append(" --ironing 1");
            builder.append(" --ironing_speed " + IroningSpeed);
            builder.append(" --top_infill_extrusion_width " + IroningLineWidth + "%");
            builder.append(" --solid_fill_pattern line");
        }

        // For these two printer models, start and end G-code text is appended, with real newlines
        // between commands. Each fan command is written as S1 when its flag is on and S0 when off:
        // NozzleSideFan drives P1, and SystemFan drives both P3 and P4.
        if (PrinterModelName.compareTo("dv1JPXA000") == 0 || PrinterModelName.compareTo("dv1JPXB000") == 0) {
            builder.append(" --front_gcode M192 S198\n");

            if (NozzleSideFan)
                builder.append("M106 P1 S1\n");
            else
                builder.append("M106 P1 S0\n");

            if (SystemFan) {
                builder.append("M106 P3 S1\n");
                builder.append("M106 P4 S1\n");
            } else {
                builder.append("M106 P3 S0\n");
                builder.append("M106 P4 S0\n");
            }
            builder.append(" --end_gcode M192 S0\n");
            builder.append("M84     ; disable motors\n");
        }

        // These arguments are sent for every printer and do not depend on any field.
        builder.append(" --slowdown_below_layer_time 15");
        builder.append(" --min_print_speed 10");
        builder.append(" --slice_z 0.00");
        builder.append(" --loop_clipping 0.5");
        builder.append(" --support_material_speed 30");
        builder.append(" --print_time 1");
        builder.append(" --no_infill_in_small_area 1");
        builder.append(" --solid_infill_below_area 3.43");
        builder.append(" --move_inwards_before_leaving_loop 1");
        builder.append(" --keep_speed 1");
        builder.append(" -merge");

        builder.append( " --Call_From_APP XYZprint Hub 1.3.0 ");
        // The destination File is appended through its toString, which gives its path.
        builder.append(" --oxyz \"" + modelName + "\" " + "\"" + to + "\"");

        return builder.toString();
    }
}
