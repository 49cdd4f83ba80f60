/*
 * Builds the argument string for a slicing engine in two separate ways. The static way keeps one
 * list of text values per settings page in shared static fields. getInitParameter loads a
 * per-machine JSON asset with Gson, derives defaults and seeds the live lists. The UI side works
 * through saveParameter, setDefaultParameter, resetParameter and getRange, and getSliceParameter
 * then walks each list by enum position, turning every value into a flag through the File_* prefix
 * tables. The instance way stores fixed per-machine and per-quality fragments through
 * setSliceParams and joins them in getSliceParams or one of the set…_SliceParams methods, while
 * the serial-number helpers map a five-character prefix to a Machine, a type string or a bed size.
 */
package com.belvanex.xyzndk.slice;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belvanex.service.R;
import com.belvanex.service.exector.state.FilamentInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All page state here is static, so every caller in the process shares one set of lists and one
 * loaded configuration. Only the fragments used by setSliceParams, getSliceParams and the
 * set…_SliceParams methods live in instance fields.
 */
public class SlicerParam {
    public static final String TAG = "SlicerParam";


    /**
     * These fragments are filled by setSliceParams and joined by getSliceParams. Each one ends
     * with its own space so that plain concatenation keeps flags apart. All of them stay null
     * until setSliceParams has returned true.
     */
    private String mQualityParams;
    private String mMachineParams;
    /**
     * After setSliceParams this holds the whole "--nozzle_diameter …" flag rather than a bare
     * number.
     */
    private String mDruder;
    private String mRaftLayersParams;
    private String mSupportParams;
    private String mFilamentIdParams;
    /**
     * The input model and the output path are appended after --oxyz by getSliceParams and by every
     * set…_SliceParams method. Those methods therefore depend on setSliceParams having stored both
     * first.
     */
    private File mInputFile;
    private String mOutputPath;

    /**
     * Each list holds the live values for one settings page, one string per enum constant in
     * declaration order. Switches are kept as the text True or False and numbers are kept as text.
     * getSliceParameter reads entries by index, so reordering an enum without reordering the
     * matching list in getInitParameter moves values onto the wrong flags.
     */
    public static List<String> paramterList_General = new ArrayList<>();
    public static List<String> paramterList_General_print_bed = new ArrayList<>();
    public static List<String> paramterList_Speed = new ArrayList<>();
    public static List<String> paramterList_Retration = new ArrayList<>();
    public static List<String> paramterList_Support = new ArrayList<>();
    public static List<String> paramterList_Extrusion = new ArrayList<>();
    public static List<String> paramterList_Surface_ironing = new ArrayList<>();
    /**
     * setOtherParameter rebuilds this list of machine-wide flags, and getSliceParameter places it
     * at the very start of the argument string. comGeneral also searches its concatenated text for
     * the machine name.
     */
    public static List<String> paramterList_Other = new ArrayList<>();


    /**
     * These are the defaults derived from the loaded JSON. They are copied into the live lists
     * when those are empty and restored by setDefaultParameter. Each starts as null. Most are
     * rebuilt on every getInitParameter call for their page, but the plain heated-bed General
     * default is kept until clearAllDeafutParameter empties it.
     */
    private static List<String> paramterList_Default_General = null;
    private static List<String> paramterList_Default_General_print_bed = null;
    private static List<String> paramterList_Default_Speedl = null;
    private static List<String> paramterList_Default_Retrationl = null;
    private static List<String> paramterList_Default_Support = null;
    private static List<String> paramterList_Default_Extrusion = null;
    private static List<String> paramterList_Default_Surface_ironing = null;

    /**
     * Holds the configuration parsed from the machine's JSON asset by the last getInitParameter
     * call. getRange reads its HeatedBed and Speed limits, so that call must have succeeded first.
     */
    private static InitSliceParameter result;

    /**
     * The Min and Max of this nozzle entry bound the nozzle temperature choices in getRange.
     * getInitParameter sets it on every call, and falls back to the first nozzle of the loaded
     * configuration when no nozzle matches.
     */
    private static Nozzle NozzleTemperatureRange;
    /**
     * Holds the machine type seen by the previous resetParameter call; the empty string means no
     * machine has been recorded yet.
     */
    private static String stringOldMachineType = "";

    /**
     * getEnumValues inserts these fan switches right after Material on the General page of fan
     * machines. Each one maps to a G-code fan snippet in File_Fan.
     */
    public enum ParameterFan{
        System_Fan,
        Nozzle_Fan
    }


    /**
     * This is the General page layout for machines without the heated-bed layout. The ordinal of
     * each constant is the index of its value in paramterList_General, so Avoid_Cross_printed is
     * at 11 and Bridge_Detection at 12; getSliceParameter reads those two positions directly.
     */
    public enum Parameter{
        Material,
        Nozzle_Temperature,
        First_Layer_Nozzle_Temperature,
        Infill_Density,
        Infill_Type,
        Layer_Height,
        First_Layer_Height,
        Shell_Thickness_Normal_Surface,
        Shell_Thickness_Top_Surface,
        Shell_Thickness_Bottom_Surface,
        Detail_Threshold,
        Avoid_Cross_printed,
        Bridge_Detection,
        Bridge_Ratio,
    }

    /**
     * This is the General page layout for the heated-bed machines: the same settings, plus bed
     * temperature, first-layer bed temperature and bed temperature change layer at positions 3 to
     * 5. getSliceParameter finds each value by the constant's position in the list from
     * getEnumValues, so inserted fan constants shift these positions by two.
     */
    public enum ParameterWormPrinteBed{
        Material,
        Nozzle_Temperature,
        First_Layer_Nozzle_Temperature,
        PRINTE_BED,
        First_Layer_PRINTE_BED,
        Bed_Temperature_Change_Layer,
        Infill_Density,
        Infill_Type,
        Layer_Height,
        First_Layer_Height,
        Shell_Thickness_Normal_Surface,
        Shell_Thickness_Top_Surface,
        Shell_Thickness_Bottom_Surface,
        Detail_Threshold,
        Avoid_Cross_printed,
        Bridge_Detection,
        Bridge_Ratio,
    }


    /**
     * This is the Support page layout. getSliceParameter treats Enable_Supports (0), Enable_Raft
     * (6) and Enable_Brim (9) as switches for the constants that follow each of them, and reads
     * those switches by these fixed indices.
     */
    public enum Parameter_support{
        Enable_Supports,
        Support_Type,
        Density_of_Supports,
        Overhang_Threshold,
        Supports_Gap,
        Extend_Supports,
        Enable_Raft,
        Raft_Type,
        Raft_Gap,
        Enable_Brim,
        Brim_Width,
    }


    /**
     * This is the Speed page layout, with one value per constant in paramterList_Speed.
     * Auto_speed_adjustment_for_small_parts at index 10 is a True/False switch, and every other
     * entry is passed on as a number.
     */
    public enum Parameter_speed{
        Shell_Normal,
        Shell_Surface,
        Shell_Small_radius,
        Infill_Normal,
        Infill_Top_surface,
        Solid_infill,
        Bridge_printing_speed,
        Non_printing_movement_speed,
        Bottom_layer_speed,
        Retraction_speed,
        Auto_speed_adjustment_for_small_parts
    }


    /**
     * This is the Retraction page layout. Indices 4 and 5 are True/False switches, and the first
     * four are numeric values passed on unchanged.
     */
    public enum Parameter_retraction{
        Retraction_length,
        Activate_threshold,
        Nozzle_lifting_for_retraction,
        Add_Extra_Filament_after_Travel,
        Retract_at_beginning_of_each_layer,
        Disable_retraction_within_current_perimeter
    }

    /**
     * This is the Extrusion page layout; each value is a percentage that getSliceParameter divides
     * by 100 to get a multiplier.
     */
    public enum Parameter_extruction{
        Extruction_Ratio_Shel,    //Shell
        Extruction_Ratio_Shell_Fill,//Shell Fill
        Extruction_Ratio_Infill//Infill
    }

    /**
     * This is the Ironing page layout; the value at index 0 switches the other two on or off.
     */
    public enum Parameter_surface_ironing{
        Surface_Ironing,
        Ironing_Speed,
        Ironing_Line_Width
    }








    /**
     * These are G-code snippets (M106 is the fan command) that getSliceParameter inserts into the
     * start G-code block. Each % is replaced with 1 or 0 according to the fan entry, so the S
     * value ends up as S1 or S0. The nozzle entry writes two M106 lines and the system entry
     * writes one.
     */
    public static final Map<ParameterFan, String> File_Fan = new HashMap<>();
    static {
        File_Fan.put(ParameterFan.System_Fan, " \nM106 P1 S% ");
        File_Fan.put(ParameterFan.Nozzle_Fan, " \nM106 P3 S% \nM106 P4 S% ");

    }

    /**
     * These are the flag prefixes for the ironing page. The Surface_Ironing text is complete as it
     * stands. The other two have their stored value appended, and the width also gets a percent
     * sign.
     */
    public static final Map<Parameter_surface_ironing, String> File_Surface_Ironing = new HashMap<>();
    static {
        File_Surface_Ironing.put(Parameter_surface_ironing.Surface_Ironing, " --ironing 1");
        File_Surface_Ironing.put(Parameter_surface_ironing.Ironing_Speed, " --ironing_speed ");
        File_Surface_Ironing.put(Parameter_surface_ironing.Ironing_Line_Width, " --top_infill_extrusion_width ");
    }

    /**
     * These are the extrusion flags. getSliceParameter appends a two-decimal multiplier to each,
     * so 100 becomes 1.00.
     */
    public static final Map<Parameter_extruction,String> File_Extruction = new HashMap<>();
    static {
        File_Extruction.put(Parameter_extruction.Extruction_Ratio_Shel, " --extrusion_multiplier_perimeter ");
        File_Extruction.put(Parameter_extruction.Extruction_Ratio_Shell_Fill, " --extrusion_multiplier_gapfill ");
        File_Extruction.put(Parameter_extruction.Extruction_Ratio_Infill, " --extrusion_multiplier_infill ");
    }

    /**
     * These are the retraction flags. Retract_at_beginning_of_each_layer already carries its value
     * in its text and is appended alone. The others take their stored value, or a 1 or 0 for the
     * perimeter switch, right after the prefix.
     */
    public static final Map<Parameter_retraction,String> File_Retraction = new HashMap<>();
    static {
        File_Retraction.put(Parameter_retraction.Retraction_length, " --retract_length  ");
        File_Retraction.put(Parameter_retraction.Activate_threshold," --retract_before_travel ");
        File_Retraction.put(Parameter_retraction.Nozzle_lifting_for_retraction," --retract_lift ");
        File_Retraction.put(Parameter_retraction.Add_Extra_Filament_after_Travel," --retract_restart_extra ");
        File_Retraction.put(Parameter_retraction.Retract_at_beginning_of_each_layer," --retract_layer_change 1 ");
        File_Retraction.put(Parameter_retraction.Disable_retraction_within_current_perimeter," --only_retract_when_crossing_perimeters ");

    }

    /**
     * These are the speed flags, and Shell_Surface maps to the support material speed flag.
     * Auto_speed_adjustment_for_small_parts is appended with 1 only on the True branch in
     * getSliceParameter, and nothing is written otherwise.
     */
    public static final Map<Parameter_speed,String> File_Speed = new HashMap<>();
    static {
        File_Speed.put(Parameter_speed.Shell_Normal, " --perimeter_speed  ");
        File_Speed.put(Parameter_speed.Shell_Surface, " --support_material_speed  ");
        File_Speed.put(Parameter_speed.Shell_Small_radius, " --small_perimeter_speed ");
        File_Speed.put(Parameter_speed.Infill_Normal, " --infill_speed ");
        File_Speed.put(Parameter_speed.Infill_Top_surface," --top_solid_infill_speed  ");
        File_Speed.put(Parameter_speed.Solid_infill," --solid_infill_speed ");
        File_Speed.put(Parameter_speed.Bridge_printing_speed," --bridge_speed  ");
        File_Speed.put(Parameter_speed.Non_printing_movement_speed," --travel_speed  ");
        File_Speed.put(Parameter_speed.Bottom_layer_speed," --first_layer_speed ");
        File_Speed.put(Parameter_speed.Retraction_speed, " --retract_speed ");
        File_Speed.put(Parameter_speed.Auto_speed_adjustment_for_small_parts, " --speed_limit_open  ");
    }

    /**
     * These are the support flags. Enable_Supports expands to two flags with no value appended,
     * and Enable_Raft gets 3 or 0 appended. The Enable_Brim text is never appended, because
     * getSliceParameter writes only Brim_Width for the brim group.
     */
    public static final Map<Parameter_support,String> File_Support = new HashMap<>();
    static {
        File_Support.put(Parameter_support.Enable_Supports, " --support_material   --support_material_extruder 1");
        File_Support.put(Parameter_support.Support_Type, " --support_material_pattern ");
        File_Support.put(Parameter_support.Density_of_Supports," --support_density ");
        File_Support.put(Parameter_support.Overhang_Threshold," --support_material_threshold ");
        File_Support.put(Parameter_support.Supports_Gap," --support_material_interface_layers  ");
        File_Support.put(Parameter_support.Extend_Supports," --support_material_expand ");
        File_Support.put(Parameter_support.Enable_Raft," --raft_layers  ");
        File_Support.put(Parameter_support.Raft_Type," --raft_pattern  ");
        File_Support.put(Parameter_support.Raft_Gap," --z_offset_for_raft ");
        File_Support.put(Parameter_support.Enable_Brim, " 1");
        File_Support.put(Parameter_support.Brim_Width," --brim_width ");
    }

    /**
     * These are the General page flags. Material maps to a blank entry and is skipped when the
     * string is built; the material reaches the string as the --filamentid entry that
     * setOtherParameter puts in paramterList_Other.
     */
    public static final Map<Parameter, String> File_General = new HashMap<>();
    static {


        File_General.put(Parameter.Material, " ");
        File_General.put(Parameter.Nozzle_Temperature, " --temperature ");
        File_General.put(Parameter.First_Layer_Nozzle_Temperature, "  --first_layer_temperature ");
        File_General.put(Parameter.Infill_Density," --fill_density ");
        File_General.put(Parameter.Infill_Type," --fill_pattern ");
        File_General.put(Parameter.Layer_Height," --layer_height  ");
        File_General.put(Parameter.First_Layer_Height," --first_layer_height ");
        File_General.put(Parameter.Shell_Thickness_Normal_Surface," --perimeters  ");
        File_General.put(Parameter.Shell_Thickness_Top_Surface," --top_solid_layers  ");
        File_General.put(Parameter.Shell_Thickness_Bottom_Surface," --bottom_solid_layers ");
        File_General.put(Parameter.Detail_Threshold," --resolution ");
        File_General.put(Parameter.Avoid_Cross_printed," --avoid_crossing_perimeters ");
        File_General.put(Parameter.Bridge_Detection," --bridge_detect ");
        File_General.put(Parameter.Bridge_Ratio," --bridge_flow_ratio ");
    }

    /**
     * This is the same flag table for the heated-bed layout, with the two bed temperature flags
     * and the change-layer flag added.
     */
    public static final Map<ParameterWormPrinteBed, String> File_General_Print_bed = new HashMap<>();
    static {
        File_General_Print_bed.put(ParameterWormPrinteBed.Material, " ");
        File_General_Print_bed.put(ParameterWormPrinteBed.PRINTE_BED, " --bed_temperature  ");
        File_General_Print_bed.put(ParameterWormPrinteBed.First_Layer_PRINTE_BED," --first_layer_bed_temperature ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Nozzle_Temperature, " --temperature ");
        File_General_Print_bed.put(ParameterWormPrinteBed.First_Layer_Nozzle_Temperature, "  --first_layer_temperature ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Bed_Temperature_Change_Layer, "  --bed_temperature_change_layer ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Infill_Density," --fill_density ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Infill_Type," --fill_pattern ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Layer_Height," --layer_height  ");
        File_General_Print_bed.put(ParameterWormPrinteBed.First_Layer_Height," --first_layer_height ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Shell_Thickness_Normal_Surface," --perimeters  ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Shell_Thickness_Top_Surface," --top_solid_layers  ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Shell_Thickness_Bottom_Surface," --bottom_solid_layers ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Detail_Threshold," --resolution ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Avoid_Cross_printed," --avoid_crossing_perimeters ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Bridge_Detection," --bridge_detect ");
        File_General_Print_bed.put(ParameterWormPrinteBed.Bridge_Ratio," --bridge_flow_ratio ");
    }


    /**
     * Picks the General page layout by substring search, so the argument can be any text that
     * contains a machine name, such as the joined paramterList_Other text that carries --machine.
     * The three listed names select the heated-bed layout, and the two fan names add fan entries.
     * For example, text containing dv1JPXA000 gets both, while dv1JPXB000 gets only the fans.
     */
    public static List<Enum> comGeneral(String mMachineType){
        Boolean isPrintBed = false;
        Boolean isWithFan = false;
        if (mMachineType.contains("daVinciAW10") || mMachineType.contains("daVinciAS10") || mMachineType.contains("dv1JPXA000")) {
            isPrintBed = true;
        }
        if (mMachineType.contains("dv1JPXA000") || mMachineType.contains("dv1JPXB000")) {
            isWithFan = true;
        }

        List<Enum> enums = getEnumValues("General",isPrintBed,isWithFan);
        return enums;
    }
    /**
     * Assembles the full argument string from the static page lists in a fixed order:
     * paramterList_Other, then General, Support, Speed, Retraction, Extrusion and Ironing, then an
     * app flag, then --oxyz with the quoted machine type and output path. Only mMachineType and
     * path come from the arguments; everything else is shared static state. The lists must
     * therefore have been filled by getInitParameter or saveParameter for the same machine and
     * layout.
     */
    public static String getSliceParameter(String mMachineType, File path){
        List<Enum> enums;
        String mOutPutPath = "";
        String sliceArguments = "";
        String mOutputStart = " --oxyz \"";
        String mOutputimidle = "" + "\" \"";
        String mOutputEnd = "\"";
        // Each part is wrapped in double quotes and the result is kept aside to be appended last.
        // For example, type X and path out give --oxyz "X" "out".
        mOutPutPath = mOutputStart + mMachineType + mOutputimidle + path + mOutputEnd;

        // paramterList_Other goes first. Its --machine entry is what comGeneral searches for when
        // it is handed this partial string next.
        if (paramterList_Other != null)  {
            for (String Other_parameter : paramterList_Other) {
                sliceArguments = sliceArguments + Other_parameter;
            }
        }

        // get the "General" page parameter enums
        enums = comGeneral(sliceArguments);

        // The heated-bed layout is recognised by its own Material constant, the first entry of the
        // ParameterWormPrinteBed list that comGeneral returns. Any other list, including the plain
        // layout with fans, takes the else branch, which ignores enums.
        if (enums.contains(ParameterWormPrinteBed.Material)) {
            Log.d(TAG, "Title Size " + enums.size());
            Log.d(TAG, "Pamater Size " + paramterList_General_print_bed.size());
            Log.d(TAG, "Pamater Size " + paramterList_General.size());


            // Each constant's value is found by its position in enums. That position lines up with
            // paramterList_General_print_bed only if the list was built for the same fan or no-fan
            // layout. Any exception, such as a missing index or text that is not a number, is
            // caught for that one constant and logged, and the loop continues without that flag.
            for (Enum parameter : enums) {
                try {
                    if (File_General_Print_bed.containsKey(parameter)) {
                        int index = enums.indexOf(parameter);
                        String xcommand = "";
                        // Both bridge flags depend on the entry at Bridge_Detection's position. On
                        // the branch where it passes the check against the literal True, detection
                        // is written as 1 and the ratio as a fraction. Otherwise neither flag is
                        // written and only a log note is kept.
                        if (parameter == ParameterWormPrinteBed.Bridge_Detection || parameter == ParameterWormPrinteBed.Bridge_Ratio) {
                            int parameterIndex = enums.indexOf(ParameterWormPrinteBed.Bridge_Detection);
                            if(paramterList_General_print_bed.get(parameterIndex).equals("True")) {
                                //----------Bridge_Detection
                                if (parameter == ParameterWormPrinteBed.Bridge_Detection) {
                                    sliceArguments = sliceArguments + File_General_Print_bed.get(parameter).toString() + "1";

                                } else if(parameter == ParameterWormPrinteBed.Bridge_Ratio) {
                                    // The ratio is stored as a percentage and written with three
                                    // decimals; for example, 90 becomes 0.9 and is formatted as
                                    // 0.900.
                                    double pram = Float.valueOf(paramterList_General_print_bed.get(index)) / 100.0;
                                    String pasePram = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(pram);
                                    sliceArguments = sliceArguments + File_General_Print_bed.get(parameter).toString() + pasePram;
                                }
                            }
                            else {
                                // This text only ever reaches the log line below; it adds nothing
                                // to the argument string.
                                xcommand = "false not di anything";
                            }
                        }
                        else if (parameter == ParameterWormPrinteBed.Infill_Density) {
                            //----------Density

                            double pram = Float.valueOf(paramterList_General_print_bed.get(index)) / 100.0;
                            // Infill density is stored as a percentage and written as a
                            // two-decimal fraction. For example, 15 becomes 0.15 and 100 becomes
                            // 1.00.
                            String pasePram = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(pram);
                            sliceArguments = sliceArguments + File_General_Print_bed.get(parameter).toString() + pasePram;
                        }
                        else if (parameter == ParameterWormPrinteBed.Avoid_Cross_printed) {
                            //----------Avoid_Cross_printed
                            if (paramterList_General_print_bed.get(index).equals("True")) {
                                // Avoid-crossing is always written, with 1 on the True branch and
                                // 0 otherwise.
                                sliceArguments = sliceArguments + File_General_Print_bed.get(parameter).toString() + "1";
                            } else {
                                sliceArguments = sliceArguments + File_General_Print_bed.get(parameter).toString() + "0";
                            }
                        }
                        else if (parameter != ParameterWormPrinteBed.Material) {
                            // The remaining constants pass their stored text straight through; for
                            // example, Layer_Height 0.2 gives --layer_height  0.2. Material is
                            // left out because its flag text is blank.
                            sliceArguments = sliceArguments + File_General_Print_bed.get(parameter).toString() + paramterList_General_print_bed.get(index);
                        }
                        Log.d(TAG, "Title List " + parameter + " ;  " + xcommand);
                    }
                    else if(File_Fan.containsKey(parameter)) {
                        // The start and end G-code block is appended only once, on the first fan
                        // constant; the second fan constant finds --front_gcode already present
                        // and reuses the block.
                        if( !sliceArguments.contains( "--front_gcode" )){
                            String str = " --front_gcode M192 S198 " +
                                    " \n" +
                                    " --end_gcode M192 S0\n" +
                                    "M84 \n" ;
                            sliceArguments = sliceArguments + str;
                        }

                        // Fan lines are inserted just after the S198 marker, at its position plus
                        // its four characters. System_Fan comes first in enums and Nozzle_Fan
                        // second, and both insert at that same offset. As a result, the nozzle fan
                        // lines end up in front of the system fan line in the final text.
                        if(parameter == ParameterFan.System_Fan) {
                            // The fan value is read from the heated-bed list at the fan's own
                            // position, which is 1 for the system fan and 2 for the nozzle fan in
                            // the fan layout.
                            int parameterIndex = enums.indexOf(ParameterFan.System_Fan);
                            //----------system_fan
                            int index = sliceArguments.indexOf("S198");
                            index = index + 4;
                            if (paramterList_General_print_bed.get(parameterIndex).equals("True")) {
                                // On the True branch the inserted text is \nM106 P1 S1 followed by
                                // a space; otherwise the S value is 0.
                                sliceArguments = insertAt(sliceArguments, index, File_Fan.get(parameter).replace("%","1"));
                            }
                            else{
                                sliceArguments = insertAt(sliceArguments, index, File_Fan.get(parameter).replace("%","0"));
                            }
                        }
                        else{
                            // The nozzle fan works the same way at position 2, and both of its
                            // M106 lines get the same 1 or 0.
                            int parameterIndex = enums.indexOf(ParameterFan.Nozzle_Fan);
                            //----------Nozzle_fan

                            int index = sliceArguments.indexOf("S198");
                            index = index + 4;
                            if (paramterList_General_print_bed.get(parameterIndex).equals("True")) {
                                sliceArguments = insertAt(sliceArguments, index, File_Fan.get(parameter).replace("%","1"));
                            }
                            else{
                                sliceArguments = insertAt(sliceArguments, index, File_Fan.get(parameter).replace("%","0"));
                            }
                        }

                    }
                    else
                        Log.d(TAG, "Title List " + parameter + " ;  not in Gener print bed");

                } catch (Exception e) {
                    Log.d(TAG, "Title List " + parameter + " ;  catech not in Gener print bed");
                }
            }
        }else{
            // The plain General layout walks Parameter.values() in order and uses index as the
            // list position. The list must hold all 14 entries in that same order. A null or empty
            // list skips the General flags entirely.
            if (paramterList_General != null && File_General != null && paramterList_General.size() != 0){
                int index = 0;
                for (Parameter parameter : Parameter.values()){
                    double pram;
                    // Index 0 is Material, which has no flag of its own, so the loop skips it but
                    // still advances the index to stay aligned with the ordinals.
                    if (index == 0){
                        index = index + 1;
                        continue;
                    }
                        //----------Bridge_Detection

                    if(parameter == Parameter.Bridge_Detection || parameter == Parameter.Bridge_Ratio){
                        // Position 12 is Bridge_Detection in this layout. Both bridge flags are
                        // written only on the True branch of this check, and nothing at all is
                        // written otherwise.
                        if ((paramterList_General.get(12).equals("True")) ){

                            if (parameter == Parameter.Bridge_Detection){

                                sliceArguments = sliceArguments + File_General.get(parameter).toString() + "1";

                            }
                            //----------Bridge_Ratio
                            else if(parameter == Parameter.Bridge_Ratio) {
                                // With the default 90 this gives 0.9, written as
                                // --bridge_flow_ratio 0.900.
                                pram = Float.valueOf(paramterList_General.get(index)) / 100.0;
                                String pasePram = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(pram);
                                sliceArguments = sliceArguments + File_General.get(parameter).toString() + pasePram;
                            }

                        }
                    }
                    //----------Density
                    else if(parameter == Parameter.Infill_Density){
                        // This is the same conversion as the heated-bed branch: a stored 20
                        // becomes 0.2 and is written as 0.20.
                        pram = Float.valueOf(paramterList_General.get(index)) / 100.0;
                        String pasePram = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(pram);
                        sliceArguments = sliceArguments + File_General.get(parameter).toString() + pasePram;
                    }
                    //----------Avoid_Cross_printed
                    else if(parameter == Parameter.Avoid_Cross_printed){
                        // Position 11 is Avoid_Cross_printed. Its flag is always written, with 1
                        // or 0.
                        if (paramterList_General.get(11).equals("True")){
                            sliceArguments = sliceArguments + File_General.get(parameter).toString() + "1";
                        }
                        else{
                            sliceArguments = sliceArguments + File_General.get(parameter).toString() + "0";
                        }
                    }
                    else {
                        // Other settings pass their text unchanged; for example, a
                        // Shell_Thickness_Top_Surface of 3 gives --top_solid_layers  3.
                        sliceArguments = sliceArguments + File_General.get(parameter).toString() + paramterList_General.get(index);
                    }
                    index = index + 1;
                }
            }
        }


        // On the Support page, index follows each constant's ordinal, and the three group switches
        // are read at fixed positions: 0 for supports, 6 for raft and 9 for brim. The list must
        // hold all eleven entries, because this part has no exception handler and a shorter list
        // makes get throw out of getSliceParameter.
        if (paramterList_Support != null){
            int index = 0;
            for (Parameter_support parameter_support : Parameter_support.values()){
                if (parameter_support == Parameter_support.Enable_Supports || parameter_support == Parameter_support.Support_Type || parameter_support == Parameter_support.Density_of_Supports
                        || parameter_support == Parameter_support.Overhang_Threshold || parameter_support == Parameter_support.Supports_Gap|| parameter_support == Parameter_support.Extend_Supports){
                    // The whole support group (Enable_Supports through Extend_Supports) is written
                    // only on the True branch of the position 0 check; otherwise none of its six
                    // flags appear.
                    if ((paramterList_Support.get(0).equals("True"))) {

                        if(parameter_support == Parameter_support.Enable_Supports){
                            // Enabling supports writes the two support flags plus
                            // --support_from_object 2, and takes no value from the list.
                            sliceArguments = sliceArguments + File_Support.get(parameter_support).toString();

                            //--------support_from_object
                            sliceArguments = sliceArguments + " --support_from_object 2 ";
                        }
                        else if (parameter_support == Parameter_support.Extend_Supports){
                            // Extend_Supports is left out when its value is the text 0, so the
                            // default of zero expansion writes no flag.
                            if (!paramterList_Support.get(index).equals("0")) {
                                sliceArguments = sliceArguments + File_Support.get(parameter_support).toString() + paramterList_Support.get(index);
                            }
                        }
                        else {
                            sliceArguments = sliceArguments + File_Support.get(parameter_support).toString() + paramterList_Support.get(index);
                        }

                    }
                }
                else if (parameter_support == Parameter_support.Enable_Raft || parameter_support == Parameter_support.Raft_Type || parameter_support == Parameter_support.Raft_Gap){
                    // This is the raft switch at position 6. On the True branch the raft layers
                    // are fixed at 3 and the type and gap values follow. Otherwise only
                    // --raft_layers 0 is written and the raft type and gap are dropped.
                    if ((paramterList_Support.get(6).equals("True")) ){
                        if(parameter_support == Parameter_support.Enable_Raft){
                            sliceArguments = sliceArguments + File_Support.get(parameter_support).toString() + "3";
                        }
                        else {
                            sliceArguments = sliceArguments + File_Support.get(parameter_support).toString() + paramterList_Support.get(index);
                        }
                    }
                    else {
                        //----------Enable_raft
                        if(parameter_support == Parameter_support.Enable_Raft) {
                            sliceArguments = sliceArguments + File_Support.get(parameter_support).toString() + "0";
                        }
                    }
                }
                else if (parameter_support == Parameter_support.Enable_Brim || parameter_support == Parameter_support.Brim_Width){
                    // This is the brim switch at position 9. Only Brim_Width is ever written, and
                    // only on the True branch; the Enable_Brim text in File_Support is not used.
                    if (( paramterList_Support.get(9).equals("True"))  ){
                        if(parameter_support != Parameter_support.Enable_Brim) {
                            sliceArguments = sliceArguments + File_Support.get(parameter_support).toString() + paramterList_Support.get(index);
                        }
                    }
                }
                index = index + 1;
            }
        }

        // On the Speed page every value is passed through as written, except the auto-adjust
        // switch at position 10. That switch writes --speed_limit_open 1 on the True branch and
        // nothing otherwise. paramterList_Other already carries --speed_limit_open 0 earlier in
        // the same string.
        if (paramterList_Speed != null){
            int index = 0;
            for (Parameter_speed parameter_speed : Parameter_speed.values()){
                if (parameter_speed == Parameter_speed.Auto_speed_adjustment_for_small_parts){
                    if (paramterList_Speed.get(10).equals("True")){
                        sliceArguments = sliceArguments + File_Speed.get(parameter_speed).toString() + "1";
                    }
                }
                else {
                    sliceArguments = sliceArguments + File_Speed.get(parameter_speed).toString() + paramterList_Speed.get(index);
                }
                index = index + 1;
            }
        }

        // On the Retraction page, position 4 writes its flag, which already contains its 1, only
        // on the True branch. Position 5 always writes 1 or 0, and the first four entries pass
        // their value through.
        if (paramterList_Retration != null){
            int index = 0;
            for (Parameter_retraction parameter_retraction : Parameter_retraction.values()){
                if(parameter_retraction == Parameter_retraction.Retract_at_beginning_of_each_layer){
                    if (paramterList_Retration.get(4).equals("True")){
                        sliceArguments = sliceArguments + File_Retraction.get(parameter_retraction).toString();
                    }
                }
                else if (parameter_retraction == Parameter_retraction.Disable_retraction_within_current_perimeter){
                    if (paramterList_Retration.get(5).equals("True")){
                        sliceArguments = sliceArguments + File_Retraction.get(parameter_retraction).toString() + "1";
                    }
                    else {
                        sliceArguments = sliceArguments + File_Retraction.get(parameter_retraction).toString() + "0";
                    }
                }
                else {
                    sliceArguments = sliceArguments + File_Retraction.get(parameter_retraction).toString() + paramterList_Retration.get(index);
                }
                index = index + 1;
            }
        }

        // On the Extrusion page each percentage becomes a two-decimal multiplier; for example, 100
        // gives 1.00 and 85 gives 0.85. There is no switch here, so all three flags are always
        // written. A non-numeric entry makes Double.valueOf throw NumberFormatException out of
        // this method.
        if (paramterList_Extrusion != null){
            int index = 0;

            for (Parameter_extruction parameter_extruction : Parameter_extruction.values()){

                double pram = Double.valueOf(paramterList_Extrusion.get(index)) / 100;
                String pasePram = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(pram);
                sliceArguments = sliceArguments + File_Extruction.get(parameter_extruction).toString() + pasePram;
                index = index + 1;
            }
        }

        // On the Ironing page the switch at index 0 is checked on every pass, so either all three
        // flags are written or none. Enabling ironing also forces --solid_fill_pattern line. The
        // width value gets a percent sign, so 100 becomes --top_infill_extrusion_width 100%.
        if (paramterList_Surface_ironing != null){
            int index = 0;
            for (Parameter_surface_ironing parameter_surface_ironing : Parameter_surface_ironing.values()){

                if ((paramterList_Surface_ironing.get(0).equals("True"))){
                    if (parameter_surface_ironing == Parameter_surface_ironing.Surface_Ironing){
                        sliceArguments = sliceArguments + File_Surface_Ironing.get(parameter_surface_ironing).toString();
                        sliceArguments = sliceArguments + " --solid_fill_pattern line ";
                    }
                    else if (parameter_surface_ironing == Parameter_surface_ironing.Ironing_Line_Width) {

                        sliceArguments = sliceArguments + File_Surface_Ironing.get(parameter_surface_ironing).toString() + paramterList_Surface_ironing.get(index)+"% ";
                    }
                    else {
                        sliceArguments = sliceArguments + File_Surface_Ironing.get(parameter_surface_ironing).toString() + paramterList_Surface_ironing.get(index);
                    }
                }
                index = index + 1;
            }
        }
        // An app identification flag goes right before the output part, so the --oxyz part built
        // at the top always comes last.
        sliceArguments = sliceArguments + " --Call_From_APP XYZprint Hub 1.2.2 ";
        sliceArguments = sliceArguments + mOutPutPath ;

        Log.d("AAA", "gn: " + sliceArguments.toString());
        return  sliceArguments;
    }
    /**
     * Returns origin with insert placed before the character at offset; for example,
     * insertAt("abcd", 2, "XY") gives "abXYcd". The offset may range from 0 to the length
     * inclusive, and anything outside that range throws IllegalArgumentException. An empty insert
     * returns origin unchanged, and the two ends are handled with concat. In the middle case both
     * halves are copied around the insert into one char buffer of the combined length.
     */
    public static String insertAt(String origin, int offset, String insert) {

        final int length = origin.length();

        if (offset < 0 || offset > length) {
            throw new IllegalArgumentException("position=" + offset);
        }

        if (insert.isEmpty()) {
            return origin;
        }

        if (offset == 0) {
            return insert.concat(origin);
        } else if (offset == length) {
            return origin.concat(insert);
        }
        final int insertLength = insert.length();

        final char[] buffer = new char[length + insertLength];

        origin.getChars(0, offset, buffer, 0);

        insert.getChars(0, insertLength, buffer, offset);

        origin.getChars(offset, length, buffer, offset + insertLength);

        return new String(buffer);
    }

    /**
     * Stores the caller's list as the live list for a page by reference, without copying. Later
     * edits by either side, and the clear calls in clearAllParameter, therefore reach the same
     * list. For General, isPrintBed picks which of the two General lists is replaced. Names other
     * than the six listed are ignored.
     */
    public static void saveParameter(List<String> targetList, String name,boolean isPrintBed) {
        if (name.equals("General")) {
            if(isPrintBed)
                paramterList_General_print_bed = targetList;
            else
                paramterList_General = targetList;
        }
        else if (name.equals("Speed")) {
            paramterList_Speed = targetList;
        }
        else if (name.equals("Retraction")) {
            paramterList_Retration = targetList;
        }
        else if(name.equals("Support")){
            paramterList_Support = targetList;
        }
        else if(name.equals("Extrusion")){
            paramterList_Extrusion = targetList;
        }
        else if(name.equals("Ironing")){
            paramterList_Surface_ironing = targetList;
        }

    }

    /**
     * Empties the live page lists in place, and any list given through saveParameter must support
     * clear. paramterList_Other is not touched. getInitParameter refills each page from its
     * default the next time it finds that list empty.
     */
    public static void clearAllParameter() {
        paramterList_General.clear();
        paramterList_General_print_bed.clear();
        paramterList_Speed.clear();
        paramterList_Retration.clear();
        paramterList_Support.clear();
        paramterList_Extrusion.clear();
        paramterList_Surface_ironing.clear();
    }

    /**
     * Replaces each default list that already exists with a new empty list, and leaves null ones
     * null. This forces getInitParameter to rebuild the plain heated-bed General default from the
     * JSON next time; the other pages rebuild their defaults on every call anyway. It also means
     * setDefaultParameter copies nothing until those defaults are rebuilt.
     */
    public static void clearAllDeafutParameter() {
        if (paramterList_Default_General != null)
            paramterList_Default_General = new ArrayList<>();
        if (paramterList_Default_General_print_bed != null)
            paramterList_Default_General_print_bed = new ArrayList<>();
        if (paramterList_Default_Speedl != null)
            paramterList_Default_Speedl = new ArrayList<>();
        if (paramterList_Default_Retrationl != null)
            paramterList_Default_Retrationl = new ArrayList<>();
        if (paramterList_Default_Support != null)
            paramterList_Default_Support = new ArrayList<>();
        if (paramterList_Default_Extrusion != null)
            paramterList_Default_Extrusion = new ArrayList<>();
        if (paramterList_Default_Surface_ironing != null)
            paramterList_Default_Surface_ironing = new ArrayList<>();
    }

    /**
     * Maps the first character of the material code to a --filamentid flag. The P, G, A and T
     * results carry the same pairs as PLA, PETG, ABS and Tough_PLA in FilamentMaterial, and any
     * other character falls back to the OtherMaterial pair. The string must hold at least one
     * character, or charAt throws.
     */
    private static String getFilament(String matrialType)
    {
        switch (matrialType.charAt(0)){

            case 'P':{ return " --filamentid 50,50 ";}
            case 'G':{ return " --filamentid 47,47 ";}
            case 'A':{ return " --filamentid 41,41 ";}
            case 'T':{ return " --filamentid 54,54 ";}
            case 'E':{ return " --filamentid 45,45 ";}
            case 'M':{ return " --filamentid 77,77 ";}
            case 'B':{ return " --filamentid 42,42 ";}
        }
        return   " --filamentid 20,20 ";
    }
    /**
     * Rebuilds paramterList_Other from scratch each time. The JSON's shared settings come first,
     * then the machine, filament, nozzle diameter and nozzle type, then fixed flags. Each entry
     * carries its own spacing, because getSliceParameter concatenates them with nothing in
     * between. Here mDruder is the caller's bare diameter text.
     */
    private static void setOtherParameter(String matrialType, String mMachineType, String mDruder,String AdditionalSettings,String nozzleType){
        paramterList_Other.clear();
        paramterList_Other.add(AdditionalSettings);

        String para = " --machine " + mMachineType;
        paramterList_Other.add(para);
        paramterList_Other.add(getFilament(matrialType));

        para = " --nozzle_diameter " + mDruder;
        paramterList_Other.add(para);
        para = " --nozzle_type  " + nozzleType;
        paramterList_Other.add(para);

        paramterList_Other.add(" --slice_z 0.00 ");
        paramterList_Other.add("--adjust_model_position 2 ");
        paramterList_Other.add(" --loop_clipping 0.5  ");
        paramterList_Other.add(" --external_perimeter_speed 30 ");
        paramterList_Other.add(" --speed_limit_open 0 ");
        paramterList_Other.add(" --print_time 1 ");
        paramterList_Other.add(" --no_infill_in_small_area 1 ");
        paramterList_Other.add(" --solid_infill_below_area 3.43 ");
        paramterList_Other.add(" --move_inwards_before_leaving_loop 1 ");
        paramterList_Other.add(" --keep_speed 1 ");
        paramterList_Other.add(" -merge ");

    }

    /**
     * Restores one page to its defaults: it clears the live list, copies the default into it, and
     * returns the default list itself. The default for that page must already exist from
     * getInitParameter, since addAll with a null default throws NullPointerException. Heated-bed
     * machines are matched by exact ID here. Unknown page names return null and change nothing.
     */
    public static List<String> setDefaultParameter(String name, String mMachineType){
        Boolean isPrintBed = false;
        if (mMachineType.equals("dvF1W0A000")||mMachineType.equals("dvF1WSA000")||mMachineType.equals("dv1JPXA000")) {
            isPrintBed = true;
        }
        if (name.equals("General")) {
            if(isPrintBed) {
                paramterList_General_print_bed.clear();
                paramterList_General_print_bed.addAll(paramterList_Default_General_print_bed);
                return paramterList_Default_General_print_bed;
            }
            else {
                paramterList_General.clear();
                paramterList_General.addAll(paramterList_Default_General);
                return paramterList_Default_General;
            }
        }
        else if (name.equals("Speed")) {
            paramterList_Speed.clear();
            paramterList_Speed.addAll(paramterList_Default_Speedl);
            return paramterList_Default_Speedl;
        }
        else if (name.equals("Retraction")) {
            paramterList_Retration.clear();
            paramterList_Retration.addAll(paramterList_Default_Retrationl);
            return paramterList_Default_Retrationl;
        }
        else if(name.equals("Support")){
            paramterList_Support.clear();
            paramterList_Support.addAll(paramterList_Default_Support);
            return paramterList_Default_Support;
        }
        else if(name.equals("Extrusion")){
            paramterList_Extrusion.clear();
            paramterList_Extrusion.addAll(paramterList_Default_Extrusion);
            return paramterList_Default_Extrusion;
        }
        else if(name.equals("Ironing")){
            paramterList_Surface_ironing.clear();
            paramterList_Surface_ironing.addAll(paramterList_Default_Surface_ironing);
            return paramterList_Default_Surface_ironing;
        }

        else
            return null;

    }  //設置預設值

    /**
     * Clears every live and default list when the material name from FilamentInfo differs from the
     * one stored at position 0 of the General list, or when the machine type changed since the
     * last call. The first call only records the machine. The General list that is checked must
     * already hold an entry, because get(0) is read without a size check.
     */
    public static void resetParameter(String mParamterService,String mMachineType){
        String mNowMaterial = FilamentInfo.getFilamentType(mParamterService);
        Boolean isRuset = false;

        if (stringOldMachineType.equals("")){  //無記憶機器
            stringOldMachineType = mMachineType;
        }

        if (!stringOldMachineType.equals(mMachineType)){ //記憶機器與現在的不同
            isRuset = true;
            stringOldMachineType = mMachineType;
        }

        // The same three exact IDs that getInitParameter uses decide which General list holds the
        // stored material.
        if (mMachineType.equals("dvF1W0A000")||mMachineType.equals("dvF1WSA000")||mMachineType.equals("dv1JPXA000")) {
            if ( !paramterList_General_print_bed.get(0).equals(mNowMaterial) || isRuset) {  //材料有更換 或 機器有更換 清除
                clearAllDeafutParameter();
                clearAllParameter();
            }
        }
        else {
            if ( !paramterList_General.get(0).equals(mNowMaterial) || isRuset) {  //材料有更換 或 機器有更換 清除
                clearAllDeafutParameter();
                clearAllParameter();
            }
        }

    }

    /**
     * Returns the value list for one page. It seeds the live list from JSON-derived defaults when
     * the list is empty, and otherwise returns the live list as it is. Along the way it refreshes
     * result, NozzleTemperatureRange and paramterList_Other, which getRange and getSliceParameter
     * read. mParamterService needs at least three characters, because its third character is the
     * material code. Failures come back as one-element sentinel lists, or as null for an
     * IOException such as a missing asset, or for an unknown title.
     */
    public static List<String> getInitParameter(Context mContext, String title, String mParamterService, String MaterialTypeCodeNozzlrN,
                                                String mDruder, String mMachineType, String AdditionalSettings, String nozzleType){

        try {


            Character materialType = mParamterService.charAt(2);

            Boolean isPrintBed = false;
            Boolean isWithFan = false;
            if (mMachineType.equals("dvF1W0A000")||mMachineType.equals("dvF1WSA000")||mMachineType.equals("dv1JPXA000")) {
                isPrintBed = true;
            }

            if (mMachineType.equals("dv1JPXA000"))
                isWithFan = true;


            AssetManager am = mContext.getAssets();
            // The asset is named after the exact machine type; for example, dv1JPXA000 loads
            // dv1JPXA000.json from the app's assets.
            String fileName = mMachineType + ".json";
            Log.d("maID",fileName);
            InputStream istr = am.open(fileName);
            // json reader
            InputStreamReader isr = new InputStreamReader(istr, "UTF-8");
            Gson gson;
            gson = new Gson();
            try {
                result = gson.fromJson(isr, InitSliceParameter.class);
            } finally {
                isr.close();
            }

            Boolean isMach = false;

            String NozzleTypeTag = "";
            // The nozzle tag is taken from the code by substring, checked in the order HS, SUS,
            // COPPER. A code containing both HS and SUS is therefore tagged HS, and a code with
            // none of them leaves the tag empty.
            if (MaterialTypeCodeNozzlrN.contains("HS"))
                NozzleTypeTag = "HS";
            else if (MaterialTypeCodeNozzlrN.contains("SUS"))
                NozzleTypeTag = "SUS";
            else if (MaterialTypeCodeNozzlrN.contains("COPPER"))
                NozzleTypeTag = "COPPER";

            // The tag only has to equal the type of one nozzle in the JSON. If none matches, the
            // caller gets the Nozzle_not_match sentinel instead of page values, before any shared
            // list is changed.
            for (Nozzle nozzle : result.Nozzles) {
                if (nozzle.NozzleType.equals(NozzleTypeTag)) {
                    isMach = true;
                }
            }

            if(!isMach){
                List<String> list = Arrays.asList("Nozzle_not_match");
                return list;
            }

            // A '-' or 'Q' material code selects the 'P' filament settings from the JSON, and
            // every other character is used as it is.
            char type = 'P';
            if (mParamterService.charAt(2) =='-' || mParamterService.charAt(2) =='Q'){
                type ='P';
            }else{
                type =  mParamterService.charAt(2);
            }
            Filament_Type mFilament_Type = result.slice_P( NozzleTypeTag ,mDruder,String.valueOf(type));


            // A null filament entry for this nozzle, diameter and material returns the sentinel
            // list, and paramterList_Other is left as it was.
            if (mFilament_Type == null){
                List<String> list = Arrays.asList("message_3w_file_filament_id_not_match");
                return list;
            }

            // setOtherParameter receives the raw third character, not the remapped type, so a '-'
            // code reaches getFilament as '-' and gets the fallback filament id.
            setOtherParameter(String.valueOf(mParamterService.charAt(2)),result.MachineName,mDruder,result.ShareParas,nozzleType);


            // The temperature range comes from the last nozzle whose type appears in the code and
            // whose diameter text appears in mDruder; for example, diameter 0.4 matches mDruder
            // 0.4. The first nozzle is used when no nozzle matches.
            NozzleTemperatureRange = null;
            for (Nozzle nozzle : result.Nozzles){
                if (MaterialTypeCodeNozzlrN.contains(nozzle.NozzleType) && mDruder.contains(String.valueOf(nozzle.NozzleDiameter))){
                    NozzleTemperatureRange = nozzle;
                }
            }
            if (NozzleTemperatureRange == null)
                NozzleTemperatureRange = result.Nozzles[0];

            if (title.equals("General")) {
                if (isPrintBed){
                    // The plain heated-bed default, 17 entries in ParameterWormPrinteBed order, is
                    // built only when no default exists yet. It then survives later calls until
                    // clearAllDeafutParameter empties it.
                    if (paramterList_Default_General_print_bed == null || paramterList_Default_General_print_bed.size() == 0) {

                        paramterList_Default_General_print_bed = Arrays.asList(FilamentInfo.getFilamentType(mParamterService),  //Material
                                String.valueOf(mFilament_Type.NozzleTemperature),  //Nozzle Temperature
                                String.valueOf(mFilament_Type.NozzleTemperature),  //First Layer Nozzle Temperature
                                String.valueOf(mFilament_Type.BedTemperature),  //Print bed temperature
                                String.valueOf(mFilament_Type.BedTemperature),  //First layer print bed temperature
                                "2",  //Bed Temperature Change Layer
                                String.valueOf(mFilament_Type.InfillDensity),   //填充密度
                                "rectilinear",  //Infill Type
                                String.valueOf(mFilament_Type.LayerHeight),  //Layer Height
                                String.valueOf(mFilament_Type.FirstLayerHight), //footprint_height
                                String.valueOf(mFilament_Type.ShellThicknessNormal),  //shell normal surface
                                String.valueOf(mFilament_Type.ShellThicknessTopSurface),   //shell 頂部表面
                                String.valueOf(mFilament_Type.ShellThicknessBottomSurface) ,   //shell 底部表面
                                "0.040",     //Detail Threshold
                                "False",     //Avoid Cross printed 是否避免交叉
                                "False",    //Bridge Detection  Bridge 偵測
                                "90"    //Bridge Bridge Ratio (%)
                        );
                    }
                    if (isWithFan){
                        // The fan machine replaces that default on every call with a 19-entry
                        // list. The system and nozzle fan values sit at positions 1 and 2, the
                        // same places where getEnumValues inserts the fan constants.
                        paramterList_Default_General_print_bed = Arrays.asList(FilamentInfo.getFilamentType(mParamterService),  //Material
                                String.valueOf(mFilament_Type.SystemFan),  //System fan
                                String.valueOf(mFilament_Type.NozzleSideFan),  //Nozzle fan
                                String.valueOf(mFilament_Type.NozzleTemperature),  //Nozzle Temperature
                                String.valueOf(mFilament_Type.NozzleTemperature),  //First Layer Nozzle Temperature
                                String.valueOf(mFilament_Type.BedTemperature),  //Print bed temperature
                                String.valueOf(mFilament_Type.BedTemperature),  //First layer print bed temperature
                                "2",  //Bed Temperature Change Layer
                                String.valueOf(mFilament_Type.InfillDensity),   //填充密度
                                "rectilinear",  //Infill Type
                                String.valueOf(mFilament_Type.LayerHeight),  //Layer Height
                                String.valueOf(mFilament_Type.FirstLayerHight), //footprint_height
                                String.valueOf(mFilament_Type.ShellThicknessNormal),  //shell normal surface
                                String.valueOf(mFilament_Type.ShellThicknessTopSurface),   //shell 頂部表面
                                String.valueOf(mFilament_Type.ShellThicknessBottomSurface) ,   //shell 底部表面
                                "0.040",     //Detail Threshold
                                "False",     //Avoid Cross printed 是否避免交叉
                                "False",    //Bridge Detection  Bridge 偵測
                                "90"    //Bridge Bridge Ratio (%)
                        );
                    }

                    // An empty live list is filled with the default's entries, and the default
                    // list itself is returned. A non-empty live list is returned untouched, so the
                    // user's edits survive until resetParameter or clearAllParameter empties it.
                    if (paramterList_General_print_bed.isEmpty()) {
                        paramterList_General_print_bed.addAll(paramterList_Default_General_print_bed);
                        return paramterList_Default_General_print_bed;
                    }
                    else
                        return paramterList_General_print_bed;
                }else{
                    String tShellTopSurface = String.valueOf(mFilament_Type.ShellThicknessTopSurface);
                    String tShellBottomSurface = String.valueOf(mFilament_Type.ShellThicknessBottomSurface);
                    // For this one machine type with a '-' material code, the top and bottom
                    // shells are 3 layers each instead of the JSON values.
                    if ( mMachineType.equals("dv1JPWA000") && materialType.equals('-')){
                        tShellTopSurface = "3";
                        tShellBottomSurface = "3";
                    }
                    // The plain General default is rebuilt on every call, with 14 entries in
                    // Parameter order.
                    paramterList_Default_General = Arrays.asList(FilamentInfo.getFilamentType(mParamterService),  //Material
                            String.valueOf(mFilament_Type.NozzleTemperature),  //Nozzle Temperature
                            String.valueOf(mFilament_Type.NozzleTemperature),  //First Layer Nozzle Temperature
                            String.valueOf(mFilament_Type.InfillDensity),   //填充密度
                            "rectilinear",  //Infill Type
                            String.valueOf(mFilament_Type.LayerHeight),  //Layer Height
                            String.valueOf(mFilament_Type.FirstLayerHight), //footprint_height
                            String.valueOf(mFilament_Type.ShellThicknessNormal),  //shell normal surface
                            tShellTopSurface,   //shell 頂部表面
                            tShellBottomSurface ,  //shell 底部表面
                            "0.040",     //Detail Threshold
                            "False",     //Avoid Cross printed 是否避免交叉
                            "False",    //Bridge Detection  Bridge 偵測
                            "90"    //Bridge Bridge Ratio (%)
                    );
                    if (paramterList_General.isEmpty()) {
                        paramterList_General.addAll(paramterList_Default_General);
                        return paramterList_Default_General;
                    }
                    else
                        return paramterList_General;
                }

            }
            else if (title.equals("Speed")) {
                // The speed default is rebuilt on every call, with the eleven JSON values in
                // Parameter_speed order.
                paramterList_Default_Speedl = Arrays.asList(
                        String.valueOf(mFilament_Type.ShellNormalSpeed), // Shell Normal
                        String.valueOf(mFilament_Type.ShellSurfaceSpeed), // Shell Surface
                        String.valueOf(mFilament_Type.ShellSmallRadiusSpeed),  //Shell Small Radius
                        String.valueOf(mFilament_Type.InfillNormalSpeed),  //Infill Normal  填充速率
                        String.valueOf(mFilament_Type.InfillTopSurfaceSpeed),  //Infill Top Surface 填充頂層速率
                        String.valueOf(mFilament_Type.SolidInfillSpeed),  //Solid Infill  固體內填
                        String.valueOf(mFilament_Type.BridgeSpeed),   //Bridge printing speed Bridge 列印速度
                        String.valueOf(mFilament_Type.NonprintingMovementSpeed) ,   //Non-printing Movement Speed 非列印行進速率
                        String.valueOf(mFilament_Type.BottomLayerSpeed),   //Bottom Layer Speed 底層速
                        String.valueOf(mFilament_Type.RetractSpeed),  // Retraction speed 回抽速度
                        String.valueOf(mFilament_Type.AutoSpeed)   //Auto speed adjustment for small parts 自動調整小部件的速度
                );
                if (paramterList_Speed.isEmpty()) {
                    paramterList_Speed.addAll(paramterList_Default_Speedl);
                    return paramterList_Default_Speedl;
                }
                else
                    return paramterList_Speed;
            }
            else if (title.equals("Retraction")) {
                // The retraction default is rebuilt on every call, with six JSON values in
                // Parameter_retraction order.
                paramterList_Default_Retrationl = Arrays.asList(
                        String.valueOf(mFilament_Type.RetractLength), // Retraction length
                        String.valueOf(mFilament_Type.ActivateThreshold), // Activate threshold
                        String.valueOf(mFilament_Type.NozzleLiftingforRetraction),  //Nozzle lifting for retraction
                        String.valueOf(mFilament_Type.AddExtraFilamentaftertravel),  //Add extra filament after travel
                        String.valueOf(mFilament_Type.RetractatbeginningofEachLayer),  //Retract at beginning of each layer
                        String.valueOf(mFilament_Type.DisableRetractionwithinPerimeter)   //Disable retraction within current perimeter
                );
                if (paramterList_Retration.isEmpty()) {
                    paramterList_Retration.addAll(paramterList_Default_Retrationl);
                    return paramterList_Default_Retrationl;
                }
                else
                    return paramterList_Retration;
            }
            else if (title.equals("Support")) {

                // Support defaults start with a raft gap of 0.35, Low density and the rectilinear
                // pattern. The two heated-bed IDs use a gap of 0.30 and High density for '-' or
                // 'A' material. dv1JPXA000 uses High density for '-' or 'A' and honeycomb for 'M'.
                // Every other machine keeps the starting values.
                String pillers = "0.35";
                String piller_infill_density ="Low";
                String pillers_pattern = "rectilinear";

                if(!mMachineType.equals("dvF1W0A000") && !mMachineType.equals("dvF1WSA000")) {
                    if(mMachineType.equals("dv1JPXA000") ){
                        if (materialType.equals('-') || materialType.equals('A')) {
                            piller_infill_density = "High";
                        }
                        else if (materialType.equals('M'))
                            pillers_pattern = "honeycomb";
                    }
                }
                else {
                    pillers = "0.30";
                    if (materialType.equals('-') || materialType.equals('A')) {
                        piller_infill_density = "High";
                    }
                }


                // Eleven entries in Parameter_support order, with the supports, raft and brim
                // switches all off.
                paramterList_Default_Support = Arrays.asList(
                        "False",  //Enable Supports
                        pillers_pattern,  //Support Type
                        piller_infill_density,  //Density of Supports
                        "45",  //Overhang Threshold
                        "1",  //Supports Gap
                        "0",  //Extend Supports
                        "False",  //Enable Raft
                        "rectilinear",  //Raft Type
                        pillers,  //Raft Gap
                        "False",  //Enable Brim
                        "10"  //Brim Width
                );


                if (paramterList_Support.isEmpty()) {
                    paramterList_Support.addAll(paramterList_Default_Support);
                    return paramterList_Default_Support;
                }
                else
                    return paramterList_Support;

            }else if(title.equals("Extrusion")){

                // All three extrusion ratios default to 100 percent, which getSliceParameter
                // writes as 1.00.
                paramterList_Default_Extrusion = Arrays.asList(
                        "100",  //Shell 百分比
                        "100",  //Shell Fill 百分比
                        "100"   //Infill 百分比
                );

                if (paramterList_Extrusion.isEmpty()) {
                    paramterList_Extrusion.addAll(paramterList_Default_Extrusion);
                    return paramterList_Default_Extrusion;
                }
                else
                    return paramterList_Extrusion;
            }else if(title.equals("Ironing")){

                // Ironing is off by default, with a speed of 50 and a line width of 100 percent.
                paramterList_Default_Surface_ironing = Arrays.asList(
                        "False",  //Surface Ironing
                        "50",  //Ironing Speed
                        "100"   //Ironing Line Width (%)
                );

                if (paramterList_Surface_ironing.isEmpty()) {
                    paramterList_Surface_ironing.addAll(paramterList_Default_Surface_ironing);
                    return paramterList_Default_Surface_ironing;
                }
                else
                    return paramterList_Surface_ironing;
            }
        }catch (IOException e) {
            Log.d("ee",e.toString());
        }
        return null;
    }


    /**
     * Describes the allowed input for one setting as two lists: the first holds one type word and
     * the second holds its values. INT means the values are a minimum and a maximum, and fix_range
     * means they are the allowed choices. A constant with no case here, such as a switch, a fan or
     * Material, yields a type list holding one null and an empty value list.
     */
    public  static List<List<String>> getRange(Object type){

        List<List<String>> lists = new ArrayList<List<String>>();
        String[] listTypes = new String[1];
        String[] listPremeter = new String[0];

        // The enum class is matched exactly with getClass, which works because none of these
        // constants has a body of its own.
        if (type.getClass() == Parameter.class )
        {
            switch ((Parameter)type)
            {
                case Nozzle_Temperature:{
                    listTypes = new String[]{"INT"};
                    // NozzleTemperatureRange must already have been set by getInitParameter;
                    // before that it is null and this case throws.
                    listPremeter = new String[]{String.valueOf(NozzleTemperatureRange.Min), String.valueOf(NozzleTemperatureRange.Max)};
                     break;
                }
                case First_Layer_Nozzle_Temperature:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{String.valueOf(NozzleTemperatureRange.Min), String.valueOf(NozzleTemperatureRange.Max)};
                    break;
                }
                case Infill_Density:{
                    listTypes = new String[]{"INT"};
                    // The density range is in percent; getSliceParameter later divides the chosen
                    // value by 100.
                    listPremeter = new String[]{"0", "100"};
                    break;
                }
                case Infill_Type:{
                    listTypes = new String[]{"fix_range"};
                    // These choice labels are display words. getSliceParameter passes the stored
                    // value straight to --fill_pattern, and the default stored value is the
                    // lowercase rectilinear.
                    listPremeter = new String[]{"Rectilinear", "Honey Comb", "Gyroid", "Concentric"};
                    break;
                }
                case Layer_Height:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"0.02","0.05",  "0.1","0.15", "0.2", "0.25", "0.3", "0.35","0.4"};
                    break;
                }
                case First_Layer_Height:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"0.02","0.05","0.1","0.15", "0.2", "0.25", "0.3", "0.35","0.4"};
                    break;
                }
                case Shell_Thickness_Normal_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "10"};
                    break;
                }
                case Shell_Thickness_Top_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "20"};
                    break;
                }
                case Shell_Thickness_Bottom_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "20"};
                    break;
                }
                case Bridge_Ratio:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"80", "100"};
                    break;
                }
                case Detail_Threshold:{
                    listTypes = new String[]{"fix_range"};
                    // Detail threshold choices run from 0.010 to 1.000 in steps of 0.01. For
                    // example, i = 0 gives 0.010, i = 49 gives 0.500 and i = 99 gives 1.000.
                    listPremeter = new String[100];
                    for (int i = 0; i<100 ; i++) {
                        double p = (i + 1) * 0.01;
                        String pasePram = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(p);
                        listPremeter[i] = pasePram ;
                    }
                    break;
                }
            }

        }

        else if (type.getClass() == ParameterWormPrinteBed.class )
        {
            // These are read before the switch, so result must be loaded even when the requested
            // constant does not use the bed range.
            String maxPW = String.valueOf(result.HeatedBed.Max);
            String minPW =  String.valueOf(result.HeatedBed.Min);
            switch ((ParameterWormPrinteBed)type)
            {
                case PRINTE_BED:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{minPW, maxPW};
                    break;
                }
                case First_Layer_PRINTE_BED:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{minPW, maxPW};
                    break;
                }
                case Nozzle_Temperature:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{String.valueOf(NozzleTemperatureRange.Min), String.valueOf(NozzleTemperatureRange.Max)};
                    break;
                }
                case First_Layer_Nozzle_Temperature:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{String.valueOf(NozzleTemperatureRange.Min), String.valueOf(NozzleTemperatureRange.Max)};
                    break;
                }
                case Infill_Density:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "100"};
                    break;
                }
                case Infill_Type:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"Rectilinear", "Honey Comb", "Gyroid", "Concentric"};
                    break;
                }
                case Layer_Height:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"0.02","0.05",  "0.1","0.15", "0.2", "0.25", "0.3", "0.35","0.4"};
                    break;
                }
                case First_Layer_Height:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"0.02","0.05","0.1","0.15", "0.2", "0.25", "0.3", "0.35","0.4"};
                    break;
                }
                case Shell_Thickness_Normal_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "10"};
                    break;
                }
                case Shell_Thickness_Top_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "20"};
                    break;
                }
                case Shell_Thickness_Bottom_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "20"};
                    break;
                }
                case Bridge_Ratio:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"80", "100"};
                    break;
                }
                case Detail_Threshold:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[100];
                    for (int i = 0; i<100 ; i++) {
                        double p = (i + 1) * 0.01;
                        String pasePram = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(p);
                        listPremeter[i] = pasePram ;
                    }
                    break;
                }
                // The change layer range of 2 to 20 includes the default of 2 set in
                // getInitParameter.
                case Bed_Temperature_Change_Layer:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"2", "20"};
                    break;
                }
            }

        }
        else if (type.getClass() == Parameter_support.class ){
            switch ((Parameter_support)type)
            {
                case Support_Type:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"Rectilinear","Follow Contour", "Honey Comb","Rectilinear","Follow Contour", "Honey Comb"};
                    break;
                }
                case Density_of_Supports:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"Low", "Medium", "High","Low", "Medium", "High"};
                    break;
                }
                case Overhang_Threshold:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "90"};
                    break;
                }
                case Supports_Gap:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "3"};
                    break;
                }
                case Extend_Supports:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "5"};
                    break;
                }
                case Raft_Type:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"Rectilinear", "Grid","Rectilinear", "Grid"};
                    break;
                }
                case Raft_Gap:{
                    listTypes = new String[]{"fix_range"};
                    // Raft gap choices are 21 values from 0 to 1 in steps of 0.05, each passed
                    // through float before String.valueOf. For example, i = 0 gives 0.0, i = 6
                    // gives 0.3 and i = 7 gives 0.35.
                    listPremeter = new String[21];
                    for (int i = 0; i<=20 ; i++) {
                        listPremeter[i] = String.valueOf((float) (i * 0.05));
                    }
                    break;
                }
                case Brim_Width:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"5", "50"};
                    break;
                }
            }

        }
        else if (type.getClass() == Parameter_speed.class )
        {
            // Speed limits come from the JSON, except for two cases: the bottom layer speed has a
            // fixed minimum of 10, and retraction speed runs from a fixed 10 to 200.
            // Auto_speed_adjustment_for_small_parts has no case and gets the empty result.
            String SpeedMax =  String.valueOf(result.Speed.Max);
            String SpeedMin =  String.valueOf(result.Speed.Min);
            switch ((Parameter_speed)type)
            {
                case Shell_Normal:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }
                case Shell_Surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }
                case Shell_Small_radius:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }
                case Infill_Normal:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }
                case Infill_Top_surface:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }
                case Solid_infill:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }

                case Bridge_printing_speed:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }

                case Non_printing_movement_speed:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{SpeedMin, SpeedMax};
                    break;
                }

                case Bottom_layer_speed:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"10", SpeedMax};
                    break;
                }
                case Retraction_speed:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"10","200"};
                    break;
                }
            }

        }

        else if (type.getClass() == Parameter_retraction.class ){
            switch ((Parameter_retraction)type)
            {
                case Retraction_length:{
                    listTypes = new String[]{"fix_range"};
                    // Retraction length and nozzle lift offer 0.0 to 10 in half steps, while extra
                    // filament stops at 5.0. The two switch constants at positions 4 and 5 have no
                    // case.
                    listPremeter = new String[]{"0.0","0.5", "1.0","1.5", "2.0","2.5", "3.0","3.5", "4.0","4.5", "5.0","5.5", "6.0","6.5", "7.0","7.5", "8.0","8.5", "9.0","9.5", "10"};
                    break;
                }
                case Activate_threshold:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"0", "100"};
                    break;
                }
                case Nozzle_lifting_for_retraction:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"0.0","0.5", "1.0","1.5", "2.0","2.5", "3.0","3.5", "4.0","4.5", "5.0","5.5", "6.0","6.5", "7.0","7.5", "8.0","8.5", "9.0","9.5", "10"};
                    break;
                }
                case Add_Extra_Filament_after_Travel:{
                    listTypes = new String[]{"fix_range"};
                    listPremeter = new String[]{"0.0","0.5", "1.0","1.5", "2.0","2.5", "3.0","3.5", "4.0","4.5", "5.0"};
                    break;
                }
            }

        }

        else if (type.getClass() == Parameter_extruction.class ){
            // All three extrusion ratios share the range of 80 to 200 percent, which becomes 0.80
            // to 2.00 in the argument string.
            switch ((Parameter_extruction)type)
            {
                case Extruction_Ratio_Shel:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"80", "200"};
                    break;
                }
                case Extruction_Ratio_Shell_Fill:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"80", "200"};
                    break;
                }
                case Extruction_Ratio_Infill:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"80", "200"};
                    break;
                }
            }

        }

        else if (type.getClass() == Parameter_surface_ironing.class ){
            // Ironing speed and width have ranges; the Surface_Ironing switch has no case and gets
            // the empty result.
            switch ((Parameter_surface_ironing)type)
            {
                case Ironing_Speed:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"5", "60"};
                    break;
                }
                case Ironing_Line_Width:{
                    listTypes = new String[]{"INT"};
                    listPremeter = new String[]{"100", "200"};
                    break;
                }
            }

        }



        // The types list goes first and the values list second, so callers read the pair by
        // position.
        lists.add(Arrays.asList(listTypes));  //ListTypes
        lists.add(Arrays.asList(listPremeter));
        return lists;
    }


    /**
     * Fills the instance fragments from a machine, a quality, two switches, a filament id, the
     * paths and a nozzle diameter. It returns false with no field changed when an argument other
     * than nozzleDiameter is null or the machine has no case. A false return from the quality
     * switch comes after mMachineParams was already overwritten. The paths and the diameter are
     * stored only when everything succeeds.
     */
    public boolean setSliceParams(Machine mMachine, Quality mQuality, boolean raftLayer, boolean support, String filamentId,
                                  FilamentNumber filamentNumber, String outputPath, File inputFile, String nozzleDiameter) {

        if (mMachine == null || mQuality == null || filamentId == null || filamentNumber == null || outputPath == null || inputFile == null) {
            return false;
        }


        // Each machine case sets the bed size, the perimeter and support speeds, the --machine ID
        // and the retraction. DAVINCI_Color, PartPro_200xTCS and UNKONW_TYPE have no case and
        // return false.
        switch (mMachine) {
            case DA_VINCI_F11: {
                mMachineParams = "--bed_size 200,200 " +
                        "--perimeter_speed 30 " +
                        "--support_material_speed 30 " +
                        "--machine daVinciF11 ";
                mMachineParams += "--retract_length 1 "
                        + "--retract_speed 30 ";
                break;
            }
            case DA_VINCI_JR_10W: {
                mMachineParams = "--bed_size 150,150 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine daVinciJR10W ";

                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_JR_3_IN_1: {
                mMachineParams = "--bed_size 150,150 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine daVinciJR10S ";

                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_JR_MIX: {
                mMachineParams = "--bed_size 150,150 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine daVinciJR20W ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 "
                        + "--color_change_column 0 "
                        + "--mix_color_printing 2 "
                        + "--skirts 0 "
                        + "--retract_by_50_50_percent ";

                // The blend flags use 0,0 percent for FILAMENT2 and 100,100 for any other filament
                // number.
                if (filamentNumber == FilamentNumber.FILAMENT2) {
                    mMachineParams += "--blends_color_height 0,150 --blends_color_percent 0,0 ";
                } else {
                    mMachineParams += "--blends_color_height 0,150 --blends_color_percent 100,100 ";
                }
                break;
            }
            case DA_VINCI_MINI: {
                mMachineParams = "--bed_size 150,150 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine dv1MW0A000 ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_MINI_B: {
                mMachineParams = "--bed_size 150,150 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine dv1MW0B000 ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_MINI_PLUSE: {
                mMachineParams = "--bed_size 150,150 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine dv1MW0C000 ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_NANO_W: {
                mMachineParams = "--bed_size 120,120 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine dv1NW0A000 ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_NANO: {
                mMachineParams = "--bed_size 120,120 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine dv1NX0A000 ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            case DA_VINCI_1_0_PRO: {
                mMachineParams = "--bed_size 200,200 "
                        + "--perimeter_speed 30 "
                        + "--support_material_speed 30 "
                        + "--machine daVinciAW10 ";

                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 30 ";
                // For this case and the next, the filament id is compared with the ABS and PLA
                // pairs to add fixed bed and nozzle temperatures; any other id adds no temperature
                // flags.
                if (filamentId.equals(FilamentMaterial.ABS)) {
                    mMachineParams = mMachineParams + "--bed_temperature 90 --first_layer_bed_temperature 90 --temperature 210 --first_layer_temperature 210 ";
                } else if (filamentId.equals(FilamentMaterial.PLA)) {
                    mMachineParams = mMachineParams + "--bed_temperature 45 --first_layer_bed_temperature 45 --temperature 190 --first_layer_temperature 190 ";
                }
                break;
            }
            case DA_VINCI_1_0_PRO_3_IN_1: {
                mMachineParams = "--bed_size 200,200 "
                        + "--perimeter_speed 30 "
                        + "--support_material_speed 30 "
                        + "--machine daVinciAS10 ";

                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 30 ";
                if (filamentId.equals(FilamentMaterial.ABS)) {
                    mMachineParams = mMachineParams + "--bed_temperature 90 --first_layer_bed_temperature 90 --temperature 210 --first_layer_temperature 210 ";
                } else if (filamentId.equals(FilamentMaterial.PLA)) {
                    mMachineParams = mMachineParams + "--bed_temperature 45 --first_layer_bed_temperature 45 --temperature 190 --first_layer_temperature 190 ";
                }
                break;
            }
            case DAVINCI_JR_10A: {
                mMachineParams = "--bed_size 175,175 "
                        + "--perimeter_speed 15 "
                        + "--support_material_speed 15 "
                        + "--machine dv1JA0A000 ";
                mMachineParams += "--retract_length 4 "
                        + "--retract_speed 15 ";
                break;
            }
            default: {
                return false;
            }
        }

        // Quality picks the layer height and speeds. The two mini cases and the nano W case have
        // their own tables that also set support and travel speed, and every other machine uses
        // the shorter default table.
        switch (mMachine) {
            case DA_VINCI_MINI:
            case DA_VINCI_MINI_B: {
                switch (mQuality) {
                    case NORMAL: {
                        mQualityParams = "--layer_height 0.4 --infill_speed 50 --support_material_speed 30 --travel_speed 100 ";
                        break;
                    }
                    case GOOD: {
                        mQualityParams = "--layer_height 0.3 --infill_speed 35 --support_material_speed 15 --travel_speed 100 ";
                        break;
                    }
                    case SUPERIOR: {
                        mQualityParams = "--layer_height 0.2 --infill_speed 15 --support_material_speed 10 --travel_speed 100 ";
                        break;
                    }
                    default: {
                        return false;
                    }
                }
                break;
            }
            case DA_VINCI_NANO_W: {
                switch (mQuality) {
                    case NORMAL: {
                        mQualityParams = "--layer_height 0.3 --infill_speed 50 --support_material_speed 30 --travel_speed 60 ";
                        break;
                    }
                    case GOOD: {
                        mQualityParams = "--layer_height 0.2 --infill_speed 30 --support_material_speed 30 --travel_speed 60 ";
                        break;
                    }
                    case SUPERIOR: {
                        mQualityParams = "--infill_speed 20 --layer_height 0.2 --support_material_speed 15 --travel_speed 60 ";
                        break;
                    }
                    default: {
                        return false;
                    }
                }
                break;
            }
            default: {
                switch (mQuality) {
                    case NORMAL: {
                        mQualityParams = "--infill_speed 60 --layer_height 0.4 ";
                        break;
                    }
                    case GOOD: {
                        mQualityParams = "--infill_speed 45 --layer_height 0.3 ";
                        break;
                    }
                    case SUPERIOR: {
                        mQualityParams = "--infill_speed 30 --layer_height 0.2 ";
                        break;
                    }
                    default: {
                        return false;
                    }
                }
                break;
            }
        }

        // The raft is either 3 layers or none, the same counts that getSliceParameter uses.
        if (raftLayer) {
            mRaftLayersParams = "--raft_layers 3 ";
        } else {
            mRaftLayersParams = "--raft_layers 0 ";
        }

        if (support) {
            mSupportParams = "--support_material ";
        } else {
            mSupportParams = "";
        }

        mFilamentIdParams = "--filamentid " + filamentId + " ";

        mOutputPath = outputPath;

        mInputFile = inputFile;

        // Only the exact text 0.3 selects the 0.3 nozzle flag; any other text, including 0.30,
        // gives 0.4. A null nozzleDiameter throws here, because it is not part of the null check
        // above.
        if (nozzleDiameter.compareTo("0.3") == 0) {
            mDruder = "--nozzle_diameter 0.3 ";
        } else {
            mDruder = "--nozzle_diameter 0.4 ";
        }
        return true;
    }

    /**
     * Joins the fragments in a fixed order, then the fixed tuning flags, then --oxyz with the
     * output path and the input file separated by a space and not quoted. setSliceParams must have
     * returned true first, or null fields are concatenated as the text null. The whole string is
     * also logged flag by flag.
     */
    public String getSliceParams() {
        String params = mMachineParams + mQualityParams + mSupportParams + mRaftLayersParams + mFilamentIdParams + mDruder +
                "--adjust_model_position 2 --adjust_junction_slowdown_distance 6 --adjust_junction_slowdown_ratio 0.6 --adjust_junction_slowdown_segment 6 " +
                "--Call_From_APP Mobile SDK 1.1 --support_density 0.15 --bridge_speed 10 --fill_density 0.1 --perimeters 2 --materialid 0 " +
                "--travel_speed 100 --small_perimeter_speed 100%% --external_perimeter_speed 100%% --oxyz " + mOutputPath + " " + mInputFile;
        paramsLog(params);
        return params;
    }

    /**
     * Splits the string on -- and logs each piece with -- restored, replacing the text before the
     * first -- with a header. For example, "--a 1 --b 2" splits into "", "a 1 " and "b 2", which
     * logs the header, "--a 1 ", "--b 2" and then a closing line.
     */
    private void paramsLog(String params) {
        String[] arg = params.split("\\-\\-");
        for (int i = 0; i < arg.length; i++) {
            if (i == 0) {
                Log.d(TAG, "-- Slicing params --");
            } else {
                Log.d(TAG, "--" + arg[i]);
            }
        }
        Log.d(TAG, "---------------------");
    }

    /**
     * Returns the bed edge length for a machine constant, and 0 for constants not listed, such as
     * DA_VINCI_MINI_B, DA_VINCI_NANO_W and DA_VINCI_MINI_PLUSE. It calls equals on the argument,
     * so a null machine throws NullPointerException.
     */
    public static float getPrinterBoxSize(Machine mMachine) {


        if (mMachine.equals(Machine.DA_VINCI_JR_10W))
            return 150f;
        else if (mMachine.equals(Machine.DA_VINCI_JR_3_IN_1))
            return 150f;
        else if (mMachine.equals(Machine.DA_VINCI_JR_MIX))
            return 150f;
        else if (mMachine.equals(Machine.DA_VINCI_F11))
            return 200f;
        else if (mMachine.equals(Machine.DA_VINCI_1_0_PRO))
            return 200f;
        else if (mMachine.equals(Machine.DA_VINCI_1_0_PRO_3_IN_1))
            return 200f;
        else if (mMachine.equals(Machine.DA_VINCI_MINI))
            return 150f;
        else if (mMachine.equals(Machine.DA_VINCI_NANO))
            return 120f;
        else if (mMachine.equals(Machine.DAVINCI_JR_10A))
            return 180f;
        return 0f;
    }

    /**
     * Gives bed sizes keyed by the first five characters of a serial number; unknown prefixes give
     * 0. A serial shorter than five characters makes substring throw
     * StringIndexOutOfBoundsException. This table covers some prefixes, such as the two that give
     * 175, that getMachineFromSerialNumber maps to UNKONW_TYPE.
     */
    public static float getPrinterBoxSize(String DS) {
        if (DS.substring(0, 5).equals("3F1JW"))
            return 150f;
        else if (DS.substring(0, 5).equals("3F1JS"))
            return 150f;
        else if (DS.substring(0, 5).equals("3F2JW"))
            return 150f;
        else if (DS.substring(0, 5).equals("3F11X"))
            return 200f;
        else if (DS.substring(0, 5).equals("3F1AW"))
            return 200f;
        else if (DS.substring(0, 5).equals("3F1AS"))
            return 200f;
        else if (DS.substring(0, 5).equals("3FM1W"))
            return 150f;
        else if (DS.substring(0, 5).equals("3FM1J"))
            return 150f;
        else if (DS.substring(0, 5).equals("3FNAX"))
            return 120f;
        else if (DS.substring(0, 5).equals("3F1JA"))
            return 180f;
        else if (DS.substring(0, 5).equals("3FNAW"))
            return 120f;
        else if (DS.substring(0, 5).equals("3FM3W"))
            return 150f;
        else if (DS.substring(0, 5).equals("3FJPW"))
            return 150f;
        else if (DS.substring(0, 5).equals("3FJSP"))
            return 175f;
        else if (DS.substring(0, 5).equals("3FJSN"))
            return 175f;

        return 0f;
    }

    /**
     * Maps the five-character serial prefix to a Machine constant, or UNKONW_TYPE when nothing
     * matches. The DAVINCI_Color and PartPro_200xTCS results have no case in setSliceParams, so it
     * returns false for them.
     */
    public static Machine getMachineFromSerialNumber(String DS) {
        if (DS.substring(0, 5).equals("3F1JW"))
            return Machine.DA_VINCI_JR_10W;
        else if (DS.substring(0, 5).equals("3F1JS"))
            return Machine.DA_VINCI_JR_3_IN_1;
        else if (DS.substring(0, 5).equals("3F2JW"))
            return Machine.DA_VINCI_JR_MIX;
        else if (DS.substring(0, 5).equals("3F11X"))
            return Machine.DA_VINCI_F11;
        else if (DS.substring(0, 5).equals("3F1AW"))
            return Machine.DA_VINCI_1_0_PRO;
        else if (DS.substring(0, 5).equals("3F1AS"))
            return Machine.DA_VINCI_1_0_PRO_3_IN_1;
        else if (DS.substring(0, 5).equals("3FM1W"))
            return Machine.DA_VINCI_MINI;
        else if (DS.substring(0, 5).equals("3FM1J"))
            return Machine.DA_VINCI_MINI_B;
        else if (DS.substring(0, 5).equals("3FNAX"))
            return Machine.DA_VINCI_NANO;
        else if (DS.substring(0, 5).equals("3F1JA"))
            return Machine.DAVINCI_JR_10A;
        else if (DS.substring(0, 5).equals("3FC1X"))
            return Machine.DAVINCI_Color;
        else if (DS.substring(0, 5).equals("3FC1S"))
            return Machine.PartPro_200xTCS;
        else if (DS.substring(0, 5).equals("3FNAW"))
            return Machine.DA_VINCI_NANO_W;
        else if (DS.substring(0, 5).equals("3FM3W"))
            return Machine.DA_VINCI_MINI_PLUSE;

        return Machine.UNKONW_TYPE;
    }

    /**
     * Maps the serial prefix to a machine type ID string, and returns the empty string for unknown
     * prefixes. Some prefixes that getMachineFromSerialNumber accepts, such as the MINI_B, NANO_W
     * and MINI_PLUSE ones, also give the empty string here.
     */
    public static String getMachineTypeFromSerialNumber(String DS) {
        if (DS.substring(0, 5).equals("3F1JW"))
            return "daVinciJR10W";
        else if (DS.substring(0, 5).equals("3F1JS"))
            return "daVinciJR10S";
        else if (DS.substring(0, 5).equals("3F2JW"))
            return "daVinciJR20W";
        else if (DS.substring(0, 5).equals("3F11X"))
            return "FXX";
        else if (DS.substring(0, 5).equals("3F1AW"))
            return "daVinciAW10";
        else if (DS.substring(0, 5).equals("3F1AS"))
            return "daVinciAS10";
        else if (DS.substring(0, 5).equals("3FM1W"))
            return "dv1MW0A000";
        else if (DS.substring(0, 5).equals("3FNAX"))
            return "dv1NX0A000";
        else if (DS.substring(0, 5).equals("3F1JA"))
            return "dv1JA0A000";
        else if (DS.substring(0, 5).equals("3FC1X"))
            return "dv1CP0A000";
        else if (DS.substring(0, 5).equals("3FC1S"))
            return "dv1CPSA000";

        return "";
    }


    /**
     * Builds a complete argument string from string resources instead of the fragment fields: the
     * machine ID, the raft and support switches, a quality block chosen by material character, the
     * shared resource block, then --oxyz with mOutputPath and mInputFile, which setSliceParams
     * must have stored. Each material branch switches on the nozzleDiameter argument; only a "0.4"
     * case adds a quality block.
     */
    public String setMini_SliceParams(Context mContext, Quality mQuality, Character character, boolean raftLayer, boolean support, String nozzleDiameter) {

        String params = "";

        //setMiniDefault
        params += " --machine dv1MW0A000 " + " ";

        if (raftLayer) {
            params += "--raft_layers 3 ";
        } else {
            params += "--raft_layers 0 ";
        }

        if (support) {
            params += "--support_material ";
        } else {
            params += " ";
        }
        params += " ";


        // Characters other than G, T, N, P, R and Q add no quality block, so only the shared block
        // follows.
        switch (character) {
            case 'G': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.mini_G_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.mini_G_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.mini_G_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'T': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.mini_T_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.mini_T_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.mini_T_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'N':
            case 'P':
            case 'R':
            case 'Q': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.mini_P_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.mini_P_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.mini_P_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
        }
        params += " ";

        //setMiniShareParams
        params += mContext.getString(R.string.mini_share_params);

        params += " ";



        params += " --oxyz " + mOutputPath + " " + mInputFile + " --Call_From_APP Mobile SDK 1.1 ";
        return params;
    }

    /**
     * This is the same build as setMini_SliceParams with a different machine ID, and it reads the
     * same mini_ quality resources and the mini shared block.
     */
    public String setMiniB_SliceParams(Context mContext, Quality mQuality, Character character, boolean raftLayer, boolean support, String nozzleDiameter) {
        String params = "";

        //setMiniDefault
        params += " --machine dv1MW0B000 " + " ";

        if (raftLayer) {
            params += "--raft_layers 3 ";
        } else {
            params += "--raft_layers 0 ";
        }

        if (support) {
            params +="--support_material ";
        } else {
            params +=" ";
        }
        params +=" ";

        switch (character) {
            case 'G': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.mini_G_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.mini_G_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.mini_G_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'T': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.mini_T_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.mini_T_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.mini_T_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'N':
            case 'P':
            case 'R':
            case 'Q': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.mini_P_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.mini_P_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.mini_P_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
        }
        params += " ";

        //setMiniShareParams
        params += mContext.getString(R.string.mini_share_params);
        params += " ";


        params += " --oxyz " + mOutputPath + " " + mInputFile + " --Call_From_APP Mobile SDK 1.1 ";
        return params;
    }

    /**
     * This is the same build as setMini_SliceParams, with the nano W machine ID and the NanoW_
     * quality resources, including its own NanoW_share_params block.
     */
    public String setNanoW_SliceParams(Context mContext, Quality mQuality, Character character, boolean raftLayer, boolean support, String nozzleDiameter) {
        String params = "";

        params += " --machine dv1NW0A000 " + " ";

        if (raftLayer) {
            params += "--raft_layers 3 ";
        } else {
            params += "--raft_layers 0 ";
        }

        if (support) {
            params += "--support_material ";
        } else {
            params += " ";
        }
        params += " ";


        switch (character) {
            case 'G': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.NanoW_G_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.NanoW_G_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.NanoW_G_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'T': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.NanoW_T_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.NanoW_T_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.NanoW_T_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'N':
            case 'P':
            case 'R':
            case 'Q': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.NanoW_P_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.NanoW_P_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.NanoW_P_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
        }
        params += " ";

        //setNanoWShareParams
        params += mContext.getString(R.string.NanoW_share_params);
        params += " ";


        params += " --oxyz " + mOutputPath + " " + mInputFile + " --Call_From_APP Mobile SDK 1.1 ";
        return params;
    }

    /**
     * This is the same build with the miniAPlus_ quality resources and the general share_params
     * block instead of a machine-specific shared block.
     */
    public String setMiniWPlus_SliceParams(Context mContext, Quality mQuality, Character character, boolean raftLayer, boolean support, String nozzleDiameter) {
        String params = "";

        params = "";

        params += " --machine dv1MW0C000 " + " ";

        if (raftLayer) {
            params += "--raft_layers 3 ";
        } else {
            params += "--raft_layers 0 ";
        }

        if (support) {
            params += "--support_material ";
        } else {
            params += "  ";
        }
        params += " ";


        switch (character) {
            case 'G': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.miniAPlus_G_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.miniAPlus_G_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.miniAPlus_G_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'T': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.miniAPlus_T_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.miniAPlus_T_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.miniAPlus_T_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
            case 'N':
            case 'P':
            case 'R':
            case 'Q': {
                switch (nozzleDiameter) {
                    case "0.4":

                        switch (mQuality) {
                            case NORMAL: {
                                params += mContext.getString(R.string.miniAPlus_P_0_4_NORMAL);
                                break;
                            }
                            case GOOD: {
                                params += mContext.getString(R.string.miniAPlus_P_0_4_GOOD);
                                break;
                            }
                            case SUPERIOR: {
                                params += mContext.getString(R.string.miniAPlus_P_0_4_SUPERIOR);
                                break;
                            }
                        }

                        break;
                }
                break;
            }
        }
        params += " ";

        //setShareParams
        params += mContext.getString(R.string.share_params);
        params += " ";

        params += " --oxyz " + mOutputPath + " " + mInputFile + " --Call_From_APP Mobile SDK 1.1 ";

        return params;
    }


    /**
     * These are the id pairs written after --filamentid. setSliceParams compares its filamentId
     * argument with ABS and PLA to decide whether to add fixed temperatures.
     */
    public interface FilamentMaterial {
        String OtherMaterial = "20,20";
        String ABS = "41,41";
        String Flexible = "46,46";
        String PLA = "50,50";
        String PETG = "47,47";
        String Tough_PLA = "54,54";
        String PLA_Q = "51,51";
        String Water_Soluble = "56,56";
    }

    /**
     * Selects the blend percentages in the blend-flag machine case of setSliceParams: 0,0 for
     * FILAMENT2 and 100,100 for FILAMENT1.
     */
    public enum FilamentNumber {
        FILAMENT1,
        FILAMENT2,
    }

    /**
     * Lists the machine models that the serial-prefix helpers return. setSliceParams handles every
     * constant except DAVINCI_Color, PartPro_200xTCS and UNKONW_TYPE, for which it returns false.
     */
    public enum Machine {
        DA_VINCI_F11,
        DA_VINCI_JR_10W,
        DA_VINCI_JR_MIX,
        DA_VINCI_JR_3_IN_1,
        DA_VINCI_MINI,
        DA_VINCI_MINI_B,
        DA_VINCI_NANO,
        DA_VINCI_1_0_PRO,
        DA_VINCI_1_0_PRO_3_IN_1,
        DAVINCI_JR_10A,
        DAVINCI_Color,
        PartPro_200xTCS,
        DA_VINCI_NANO_W,
        DA_VINCI_MINI_PLUSE,
        UNKONW_TYPE
    }

    /**
     * These are the print quality tiers; setSliceParams maps each one to a layer height and speeds
     * that depend on the machine.
     */
    public enum Quality {
        NORMAL,
        GOOD,
        SUPERIOR,
    }


    /**
     * Returns the General page constants in list order, or null for any other title. For fan
     * machines the two fan constants are inserted at positions 1 and 2 and the rest shift right;
     * for example, the heated-bed layout with fans gives Material, System_Fan, Nozzle_Fan,
     * Nozzle_Temperature and so on, 19 entries matching the fan default in getInitParameter. A new
     * list is built on each call, so callers may change it.
     */
    public  static List<Enum> getEnumValues(String title, boolean isPrintBed, boolean isWithFan) {
        List<Enum> enumList = null;
        if (title.equals("General")) {
            if (isPrintBed) {
                enumList = new ArrayList<>(EnumSet.allOf(ParameterWormPrinteBed.class));
                Log.d("enumValues",enumList.get(2).toString());

            } else {
                enumList = new ArrayList<>(EnumSet.allOf(Parameter.class));
                Log.d("enumValues",enumList.get(2).toString());
            }

            // insert the fan entries right after Material
            if(isWithFan)
            {
                 // tPrsenition starts at 1 and grows after each insert, so the fans keep their
                 // declared order right after Material.
                 Iterator<ParameterFan> iterator =  new ArrayList<>(EnumSet.allOf(ParameterFan.class)).iterator();
                 int tPrsenition = 1;
                 while (iterator.hasNext()){
                     enumList.add(tPrsenition++, iterator.next());
                 }
            }


        }
        return enumList;
    }
}
