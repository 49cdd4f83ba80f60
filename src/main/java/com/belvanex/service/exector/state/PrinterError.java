/*
 * Integer status and error codes reported for the printer, grouped by high byte. 0x1xx holds
 * thermal, axis, storage and memory faults, 0x2xx holds cassette, filament, firmware,
 * communication and SD card errors, and 0x4xx holds door and filament warnings. The class is final
 * and holds only constants, plus two single-bit masks for marking an extruder.
 */
package com.belvanex.service.exector.state;

public final class PrinterError {


    /**
     * MACHINE_OK (0x2) and MACHINE_NO_ERROR (0x0) are distinct values, so a check against one does
     * not accept the other.
     */
    public static final int MACHINE_OK = 0x2;

    public static final int MACHINE_NO_ERROR = 0x0;

    public static final int MACHINE_BUSY = 0x03;

    public static final int THERMAL_HEATER_OUT_TIMER        = 0x101;
    public static final int THERMAL_HEATER_OUT_CONTROL      = 0x103;
    public static final int THERMAL_BED_OUT_TIMER           = 0x102;
    public static final int THERMAL_BED_OUT_CONTROL         = 0x104;
    public static final int SD_ERROR                        = 0x105;

    /**
     * The trailing notes give the low byte in decimal after the 0x10 prefix; for example, 0x10A is
     * 0x10 followed by 10.
     */
    public static final int MACHINE_ERROR_X_AXIS            = 0x108; //0x10:  8
    public static final int MACHINE_ERROR_Y_AXIS            = 0x109; //0x10:  9
    public static final int MACHINE_ERROR_Z_AXIS            = 0x10A; //0x10: 10
    public static final int FLASHMEMORY_ERROR               = 0x10B; //0x10: 11
    public static final int FLASH_RAM_ERROR                 = 0x10D; //0x10: 13

    // Cassette Exception
    public static final int FW_UPDATE_ERROR                 = 0x0202;
    public static final int PC_COMMUNICATION_ERROR          = 0x0201;
    public static final int FILAMENT_JAM                    = 0x0203;
    public static final int FILAMENT_OUT                    = 0x0204;
    public static final int FILAMENT_WRONG                  = 0x0205;
    public static final int NO_CASSETTE                     = 0x0206;
    public static final int CASSETTE_EMPTY                  = 0x0207;
    public static final int EEPROM_WRITE_ERROR              = 0x0208;
    public static final int EEPROM_READ_ERROR               = 0x0209;
    public static final int CARTRIDGE_ILLEGAL               = 0x020A;
    public static final int NO_SDCARD                       = 0x020C;
    public static final int SD_CARD_ERROR                   = 0x020B;
    public static final int NOT_SUPPORT_FILE                = 0x020D;
    /**
     * App define
     */
    public static final int SENDING_JOB_FAILED              = 0x0224;

    // Warning
    public static final int TOP_DOOR_OPEN       = 0x0401;
    public static final int FRONT_DOOR_OPEN     = 0x0402;
    public static final int FILAMENT_LOW        = 0x0403;
    public static final int FILAMENT_LOW_TO_EMPTY = 0x0404;
    public static final int FILAMENT_END        = 0x0405;

    /**
     * These are single bits, 1<<30 and 1<<29, far above every code here, so OR-ing one onto a code
     * leaves the code recoverable by clearing that bit.
     */
    public static final int EXTRUDER_1_MASK     = 0x40000000;
    public static final int EXTRUDER_2_MASK     = 0x20000000;

}
