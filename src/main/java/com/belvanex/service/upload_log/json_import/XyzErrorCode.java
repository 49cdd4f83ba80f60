/*
 * Maps a printer's numeric status code to a four-digit service code string. Codes are built by
 * OR-ing a level mask into the low bits and, for per-extruder faults, one of two high extruder
 * bits. getServiceCode matches the exact combined value, so a fault gives a different string per
 * extruder, or the same string where both extruder cases share a branch. Anything not listed,
 * including zero, gives an empty string, which XyzPrinterQueryV3Result joins with commas into
 * XyzPrinterInfo.errorCode.
 */
package com.belvanex.service.upload_log.json_import;

public class XyzErrorCode {
    private static final int MACHINE_NO_ERROR = 0;
    private static final int MACHINE_BUSY = 3;
    private static final int MACHINE_OK = MACHINE_BUSY - MACHINE_BUSY + 2;
    /**
     * These are level 0x100 codes. The heater ones match only when combined with an extruder bit,
     * while the bed, SD, axis and memory ones match bare.
     */
    private static final int THERMAL_HEATER_OUT_TIMER = 0x101;
    private static final int THERMAL_BED_OUT_TIMER = 0x102;
    private static final int THERMAL_HEATER_OUT_CONTROL = 0x103;
    private static final int THERMAL_BED_OUT_CONTROL = 0x104;
    private static final int SD_ERROR = 0x105;
    private static final int MACHINE_ERROR_X_AXIS = 0x108;
    private static final int MACHINE_ERROR_Y_AXIS = 0x109;
    private static final int MACHINE_ERROR_Z_AXIS = 0x10A;
    private static final int FLASHMEMORY_ERROR = 0x10B;
    private static final int Flash_ram_error = 0x10D;
    private static final int NOZZLE_EEPROM_ERROR = 0x10E;
    private static final int ERROR_DEFINE_LIMIT = 0x1E;

    /**
     * Level masks occupy bits 8 to 11, so a low byte plus one mask stays below 0x1000; for example
     * FILAMENT_JAM is 0x200 | 0x03 = 0x203.
     */
    private static final int FATAL_LEVEL_CODE_MASK = 0x100;
    private static final int ERROR_LEVEL_CODE_MASK = 0x200;
    private static final int WARRNING_LEVEL_CODE_MASK = 0x400;
    private static final int NORMAL_LEVEL_CODE_MASK = 0x800;

    /**
     * Extruder bits sit at bits 30 and 29, far above the level masks, so OR-ing one in never
     * disturbs the level or fault bits.
     */
    private static final int EXTRUDER_1_MASK = 0x40000000;
    private static final int EXTRUDER_2_MASK = 0x20000000;

    //Error level
    private static final int FILAMENT_JAM = ERROR_LEVEL_CODE_MASK | 0x03;
    private static final int FILAMENT_OUT = ERROR_LEVEL_CODE_MASK | 0x04;
    private static final int FILAMENT_WRONG = ERROR_LEVEL_CODE_MASK | 0x05;
    private static final int NO_CASSETTE = ERROR_LEVEL_CODE_MASK | 0x06;
    private static final int CASSETTE_EMPTY = ERROR_LEVEL_CODE_MASK | 0x07;
    private static final int EEPROM_WRITE_ERROR = ERROR_LEVEL_CODE_MASK | 0x8;
    private static final int EEPROM_READ_ERROR = ERROR_LEVEL_CODE_MASK | 0x9;
    private static final int FW_UPDATE_ERROR = ERROR_LEVEL_CODE_MASK | 0x2;
    private static final int PC_COMMUNICATION_ERROR = ERROR_LEVEL_CODE_MASK | 0x1;
    private static final int ILLEGAL_ERROR = ERROR_LEVEL_CODE_MASK | 0xA;
    //Sorry! This file is not supported for this product
    private static final int NOT_SUPPORT_FILE = ERROR_LEVEL_CODE_MASK | 0xD;

    //Warnning level
    private static final int FILAMENT_LOW = WARRNING_LEVEL_CODE_MASK | 0x03;
    /**
     * These are warning-level values (0x400 plus a low byte), so they never collide with the 0x200
     * error-level codes that share the same low byte.
     */
    private static final int FILAMENT_LOW_TO_EMPTY = WARRNING_LEVEL_CODE_MASK | 0x04;
    private static final int FILAMENT_END = WARRNING_LEVEL_CODE_MASK | 0x05;

    private static final int TOP_DOOR_OPEN = WARRNING_LEVEL_CODE_MASK | 0x01;
    private static final int FRONT_DOOR_OPEN = WARRNING_LEVEL_CODE_MASK | 0x02;
    private static final int No_SD_CARD = ERROR_LEVEL_CODE_MASK | 0x0C;
    private static final int SD_CARD_ERROR = ERROR_LEVEL_CODE_MASK | 0x0B;

    /**
     * The caller passes the code as a decimal-parsed int. So a reply value of 1073742081
     * (0x40000101, extruder 1 plus heater timer) returns "0011", and 536871427 (0x20000203,
     * extruder 2 plus jam) returns "0060".
     */
    public static String getServiceCode(int error_code) {
        String str_service_code = "";

        switch (error_code) {
            case MACHINE_NO_ERROR:
                str_service_code = "";
                break;

            case THERMAL_BED_OUT_TIMER:
                str_service_code = "0003";
                break;

            case THERMAL_BED_OUT_CONTROL:
                str_service_code = "0013";
                break;

            case SD_ERROR:
                str_service_code = "0040";
                break;

            case MACHINE_ERROR_X_AXIS:
                str_service_code = "0030";
                break;

            case MACHINE_ERROR_Y_AXIS:
                str_service_code = "0031";
                break;

            case MACHINE_ERROR_Z_AXIS:
                str_service_code = "0032";
                break;

            case FLASHMEMORY_ERROR:
                str_service_code = "0050";
                break;

            case Flash_ram_error:
                str_service_code = "0051";
                break;

            case NOZZLE_EEPROM_ERROR:
                str_service_code = "0052";
                break;

            case PC_COMMUNICATION_ERROR:
                str_service_code = "0201";
                break;

            case SD_CARD_ERROR:
                str_service_code = "0061";
                break;

            // Heater faults differ per extruder, so each extruder gets its own string for the same
            // fault.
            case EXTRUDER_1_MASK | THERMAL_HEATER_OUT_TIMER:
                str_service_code = "0011";
                break;

            case EXTRUDER_2_MASK | THERMAL_HEATER_OUT_TIMER:
                str_service_code = "0012";
                break;

            case EXTRUDER_1_MASK | THERMAL_HEATER_OUT_CONTROL:
                str_service_code = "0014";
                break;

            case EXTRUDER_2_MASK | THERMAL_HEATER_OUT_CONTROL:
                str_service_code = "0015";
                break;

            // From here on, both extruders share one string, so the result no longer tells which
            // extruder reported the fault.
            case EXTRUDER_1_MASK | FILAMENT_JAM:
            case EXTRUDER_2_MASK | FILAMENT_JAM:
                str_service_code = "0060";
                break;

            case EXTRUDER_1_MASK | FILAMENT_WRONG:
            case EXTRUDER_2_MASK | FILAMENT_WRONG:
                str_service_code = "0062";
                break;

            case EXTRUDER_1_MASK | NO_CASSETTE:
            case EXTRUDER_2_MASK | NO_CASSETTE:
                str_service_code = "0028";
                break;

            case EXTRUDER_1_MASK | CASSETTE_EMPTY:
            case EXTRUDER_2_MASK | CASSETTE_EMPTY:
                str_service_code = "0029";
                break;

            case EXTRUDER_1_MASK | EEPROM_WRITE_ERROR:
            case EXTRUDER_2_MASK | EEPROM_WRITE_ERROR:
                str_service_code = "0007";
                break;

            case EXTRUDER_1_MASK | EEPROM_READ_ERROR:
            case EXTRUDER_2_MASK | EEPROM_READ_ERROR:
                str_service_code = "0008";
                break;

            // FILAMENT_LOW is warning level (0x403), unlike its error-level neighbours, yet it
            // maps the same way.
            case EXTRUDER_1_MASK | FILAMENT_LOW:
            case EXTRUDER_2_MASK | FILAMENT_LOW:
                str_service_code = "1001";
                break;

            case EXTRUDER_1_MASK | FILAMENT_END:
            case EXTRUDER_2_MASK | FILAMENT_END:
                str_service_code = "0063";
                break;

            // Unlisted values fall through and keep the empty string. These include FILAMENT_OUT,
            // the door codes, and a bare heater code without an extruder bit.
            default:
                break;
        }

        return str_service_code;
    }
}
