/*
 * Integer codes for printer maintenance actions, each kind of action in its own numeric block. The
 * kinds are filament load and unload, homing, jogging, calibration, Z-offset, nozzle cleaning, SD
 * printing and engrave placement. The class holds only public constants, so callers compare a
 * plain int against them, and nothing limits an int to these values. NOT_SUPPORTED (-1) and NONE
 * (0) sit outside every block.
 */
package com.belvanex.service.exector.state;

public class ActionState {

    /** Not supported */
    public static final int NOT_SUPPORTED = -1;
    /** Do nothing */
    public static final int NONE = 0x0000;

    // Extruder
    public static final int LOAD_FILAMENT_START     = 0xA;
    /**
     * Load steps run consecutively from 0xA to 0x11, leaving 0x12 and 0x13 unused before the
     * unload block begins at 0x14.
     */
    public static final int LOAD_FILAMENT_HEAT      = 0xB;
    public static final int LOAD_FILAMENT_LOAD      = 0xC;
    public static final int LOAD_FILAMENT_COMPLETE  = 0xD;
    public static final int LOAD_FILAMENT_FAIL      = 0xE;
    public static final int LOAD_FILAMENT_NEW       = 0xF;
    public static final int LOAD_FILAMENT_RETRY     = 0x10;
    public static final int LOAD_FILAMENT_CANCEL    = 0x11;

    public static final int UNLOAD_FILAMENT_START     = 0x14;
    public static final int UNLOAD_FILAMENT_HEAT      = 0x15;
    public static final int UNLOAD_FILAMENT_UNLOAD      = 0x16;
    public static final int UNLOAD_FILAMENT_COMPLETE  = 0x17;
    public static final int UNLOAD_FILAMENT_FAIL      = 0x18;
    public static final int UNLOAD_FILAMENT_NEW       = 0x19;
    public static final int UNLOAD_FILAMENT_CANCEL    = 0x1A;

    // Homing
    public static final int HOME_START      = 0x0005;
    /**
     * Homing uses 0x5 and 0x6, below the extruder blocks, so sorting these constants by value does
     * not follow the order of the groups in this class.
     */
    public static final int HOME_COMPLETE   = 0x0006;

    // Engrave
    public static final int ENGRAVE_PLACE_OBJECT_START = 0x0046;
    public static final int ENGRAVE_PLACE_OBJECT_COMPLETE = 0x0047;

    // Jog Mode
    public static final int JOG_MODE_START      = 0x001E;
    public static final int JOG_MODE_COMPLETE   = 0x001F;

    // Calibrate
    public static final int CALIBRATE_START                     = 0x0028;
    public static final int CALIBRATE_PRESS_DETECTOR            = 0x0029;
    public static final int CALIBRATE_DETECTOR_OK               = 0x002A;
    public static final int CALIBRATE_PROCESSING                = 0x002B;
    public static final int CALIBRATE_SUCCESS                   = 0x002C;
    public static final int CALIBRATE_FAIL                      = 0x002D;
    public static final int CALIBRATE_FAIL_GAP_ISSUE            = 0x002E;
    public static final int CALIBRATE_RELEASE                   = 0x0030;
    public static final int CALIBRATE_COMPLETE                  = 0x0031;
    /**
     * CALIBRATE_ERROR is 0x2F, so by value it falls between CALIBRATE_FAIL_GAP_ISSUE (0x2E) and
     * CALIBRATE_RELEASE (0x30) even though it is listed last; the calibrate block covers 0x28 to
     * 0x31 with no gap.
     */
    public static final int CALIBRATE_ERROR                     = 0x002F;

    // Z-Offset
    public static final int ZOFFSET_GET         = 0x0050;
    public static final int ZOFFSET_SET         = 0x0051;
    public static final int ZOFFSET_UP          = 0x0052;
    public static final int ZOFFSET_DOWN        = 0x0053;
    public static final int ZOFFSET_COMPLETE    = 0x0054;

    // Clean Nozzle
    public static final int CLEAN_NOZZLE_START      = 0x0032;
    /**
     * The uppercase 0X prefix is the same hex literal form as 0x; the clean nozzle block runs from
     * 0x32 to 0x35, directly after the calibrate block.
     */
    public static final int CLEAN_NOZZLE_PROCESSING = 0X0033;
    public static final int CLEAN_NOZZLE_COMPLETE   = 0x0034;
    public static final int CLEAN_NOZZLE_CANCEL     = 0x0035;

    // BuildFromSD
    public static final int BUILDFROMSD_GETFILELIST = 0x0036;
    public static final int BUILDFROMSD_PRINTING    = 0x0037;
    public static final int BUILDFROMSD_CANCEL      = 0x0038;

}
