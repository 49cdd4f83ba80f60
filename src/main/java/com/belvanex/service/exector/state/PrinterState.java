/*
 * Integer state codes for printer connection, print job progress and device operations. Connection
 * states are tagged with APP_MASK, while job and operation states are plain decimals from 9500 to
 * 9801. Several names share one value, so in comparisons they act as interchangeable aliases.
 */
package com.belvanex.service.exector.state;

public final class PrinterState {

    /**
     * 0x1000 is 4096, so the connection states run from 4097 to 4102, below the 9500 range and
     * never colliding with it.
     */
    private static final int APP_MASK =0x1000;


    public static final int PRINTER_NOT_CONNECTED       = APP_MASK | 0x1;
    public static final int PRINTER_CONNECTING          = APP_MASK | 0x2;
    public static final int PRINTER_CONNECTED           = APP_MASK | 0x3;
    public static final int READY_TO_SLICE              = APP_MASK | 0x4;
    public static final int READY_TO_PRINT              = APP_MASK | 0x5;
    public static final int PRINTER_OCCURRED_ERROR      = APP_MASK | 0x6;

    // Printing App States
    public static final int HEATING                     = 9501;
    public static final int HEATING_DONE                = 9502;
    public static final int AUTO_CALIBRATION            = 9503;
    public static final int AUTO_CALIBRATION_DONE       = 9504;
    public static final int PRINTING_IN_PROGRESS        = 9505;
    public static final int COOLING                     = 9506;
    public static final int COOLING_DONE                = 9507;
    public static final int JOB_ENDING_PROCESS          = 9508;
    public static final int JOB_ENDING_PROCESS_DONE     = 9509;
    public static final int JOB_ENDING_COMPLETED        = 9510;
    /**
     * JOB_ENDING_COMPLETED and JOB_ENDING_FINISHED are both 9510; likewise INITIAL and
     * PRINTING_PREPARE share 9500, and JOB_NONE and PRINTING_DONE share 9511. A switch therefore
     * cannot list both names of such a pair as case labels.
     */
    public static final int JOB_ENDING_FINISHED         = 9510;
    public static final int JOB_NONE                    = 9511;
    public static final int INITIAL                     = 9500;


    public static final int PRINTING_PREPARE            = 9500;
    public static final int PRINTING_UNLOAD_FILAMENT    = 9514;
    public static final int PRINTING_LOAD_FILAMENT      = 9513;
    public static final int PRINTING_STOP               = 9512;
    /**
     * Shares 9601 with STATE_JOB_PRINT_PAUSE, just as PRINTING_BUSY shares 9700 with
     * STATE_PRINTER_BUSY.
     */
    public static final int PRINTING_PAUSE              = 9601;
    public static final int PRINTING_CANCELLING         = 9602;
    public static final int PRINTING_BUSY               = 9700;
    public static final int PRINTING_JOG_MODE           = 9516;
    public static final int PRINTING_AUTO_CALIBRATION   = 9515;
    public static final int PRINTING_DONE               = 9511;
    public static final int PRINTING_FATAL_ERROR        = 9517;

    public static final int STATE_JOB_PRINT_PAUSE       = 9601;



    public static final int STATE_PRINTER_BUSY        = 9700;
    /**
     * Device operation states take 9520 and 9530 to 9540 and are listed out of numeric order; for
     * example, STATE_FATAL_ERROR (9533) lies between STATE_JOG_MODE (9532) and STATE_HOMING
     * (9534).
     */
    public static final int STATE_FILE_CHECK         = 9520;
    public static final int STATE_PRINT_SD_FILE        = 9538;
    public static final int STATE_LOAD_FILAMENT = 9530;
    public static final int STATE_UNLOAD_FILAMENT = 9531;
    public static final int STATE_JOG_MODE = 9532;
    public static final int STATE_CALIBRATION = 9535;
    public static final int STATE_CLEAN_NOZZLE = 9536;
    public static final int STATE_GET_SD_FILE = 9537;
    public static final int STATE_FATAL_ERROR = 9533;


    public static final int STATE_HOMING = 9534;

    /**
     * Scanner states use their own block starting at 9800.
     */
    public static final int STATE_SCANNER_IDLE                   = 9800;
    public static final int STATE_SCANNER_RUNNING                = 9801;

    public static final int STATE_Z_OFFSET                = 9540;
    public static final int STATE_ENGRAVE_PLACE_OBJECT    = 9539;
}
