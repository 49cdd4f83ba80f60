/*
 * Turns numeric printer codes and filament colours into user-facing strings, and formats
 * durations. Each method is a stateless static lookup that resolves strings through the supplied
 * Context. toErrorText and toStateText match exact codes. toActionText refines a few states by an
 * action code and falls back to toStateText for the rest. toColorText maps a FilamentInfo.Color
 * constant to its name, and toHourFormat splits a count of minutes into hours and minutes.
 */
package com.belvanex.dashboard.state;

import android.content.Context;
import android.util.Log;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.util.Utils;
import com.belvanex.service.exector.state.FilamentInfo;

public class StateConverter {

    /**
     * Returns the localized message for an exact error code, or "UNKNOWN ERROR CODE: " followed by
     * the hex form from Utils.toHexString. Every branch assigns a value, so the result is never
     * null.
     */
    public static String toErrorText(Context context, int errorCode) {
        // For tracking hexadecimal error code
        Log.e("PrinterError", "Hex error code FILAMENT_WRONG type1: " +
                Utils.toHexString(517));
        Log.e("PrinterError", "Hex error code FILAMENT_WRONG type2: " +
                Utils.toHexString(1073742341));
        Log.e("PrinterError", "Hex error code type3: " +
                Utils.toHexString(errorCode));

        String text = "";

        // Only exact values match, so a code that is not listed, such as 516, falls to the default
        // and produces the unknown text with its hex value.
        switch (errorCode) {
            case 3:
                text = context.getString(R.string.error_machine_busy);
                break;
            case 513:
                text = context.getString(R.string.error_pc_communication_error);
                break;
            case 514:
                text = context.getString(R.string.error_fw_update_error);
                break;
            case 264:
                text = context.getString(R.string.error_machine_error_x_axis);
                break;
            case 265:
                text = context.getString(R.string.error_machine_error_y_axis);
                break;
            case 266:
                text = context.getString(R.string.error_machine_error_z_axis);
                break;
            case 267:
                text = context.getString(R.string.error_flashmemory_error);
                break;
            // The codes in this group and in the group starting at 1073742341 pair the same
            // message names with _2 and _1 suffixes. Each pair differs by 536870912; for example,
            // 1073742341 − 536871429 = 536870912.
            case 536871429:
                text = context.getString(R.string.error_filament_wrong_2);
                break;
            case 536871428:
                text = context.getString(R.string.error_filament_out_2);
                break;
            case 536871427:
                text = context.getString(R.string.error_filament_jam_2);
                break;
            case 536871430:
                text = context.getString(R.string.error_no_cassette_2);
                break;
            case 536871431:
                text = context.getString(R.string.error_cassette_empty_2);
                break;
            case 536871432:
                text = context.getString(R.string.error_eeprom_write_error_2);
                break;
            case 536871433:
                text = context.getString(R.string.error_eeprom_read_error_2);
                break;
            case 536871434:
                text = context.getString(R.string.error_cartridge_illegal_error_2);
                break;

            case 1073742341:
                text = context.getString(R.string.error_filament_wrong_1);
                break;
            case 1073742851:
                text = context.getString(R.string.error_filament_low_1);
                break;
            case 1073742852:
                text = context.getString(R.string.error_filament_low_to_empty_1);
                break;
            case 1073742340:
                text = context.getString(R.string.error_filament_out_1);
                break;
            case 1073742853:
                text = context.getString(R.string.error_filament_end_1);
                break;
            case 1073742339:
                text = context.getString(R.string.error_filament_jam_1);
                break;
            case 1073742342:
                text = context.getString(R.string.error_no_cassette_1);
                break;
            case 1073742343:
                text = context.getString(R.string.error_cassette_empty_1);
                break;
            case 1073742344:
                text = context.getString(R.string.error_eeprom_write_error_1);
                break;
            case 1073742345:
                text = context.getString(R.string.error_eeprom_read_error_1);
                break;
            case 1073742346:
                text = context.getString(R.string.error_cartridge_illegal_error_1);
                break;
            case 258:
                text = context.getString(R.string.error_thermal_bed_out_timer);
                break;
            case 536871169:
                text = context.getString(R.string.error_thermal_heater_out_timer_2);
                break;
            case 536871171:
                text = context.getString(R.string.error_thermal_heater_out_control_2);
                break;
            case 1073742081:
                text = context.getString(R.string.error_thermal_heater_out_timer_1);
                break;
            case 1073742083:
                text = context.getString(R.string.error_thermal_heater_out_control_1);
                break;
            case 260:
                text = context.getString(R.string.error_thermal_bed_out_control);
                break;
            case 269:
                text = context.getString(R.string.error_flash_ram_error);
                break;
            // 261 and 523 both resolve to error_sd_error.
            case 261:
                text = context.getString(R.string.error_sd_error);
                break;
            case 524:
                text = context.getString(R.string.error_no_sd_card);
                break;
            case 523:
                text = context.getString(R.string.error_sd_error);
                break;
            case 525:
                text = context.getString(R.string.error_not_support_file);
                break;
            case 548:
                text = context.getString(R.string.Sending_job_failed);
                break;
            case 1025:
                text = context.getString(R.string.error_top_door_open);
                break;
            case 1026:
                text = context.getString(R.string.error_front_door_open);
                break;
            // The unknown text is built in English and is not a resource, so it is never
            // translated.
            default:
                text = "UNKNOWN ERROR CODE: " + Utils.toHexString(errorCode);
                break;
        }

        return text;
    }

    /**
     * Maps an exact state code to localized text. Any code that is not listed yields printing_busy
     * rather than an unknown marker. The debug log joins the decimal and hex forms with no
     * separator; for example, 9505 logs "state hex:9505" followed directly by its hex string.
     */
    public static String toStateText(Context context, int stateCode) {
        Log.d("PrinterState", "state hex:" + stateCode + Utils.toHexString(stateCode));
        String text = "";
        switch (stateCode) {
            case 9500:
                text = context.getString(R.string.printing_initial);
                break;

            // Fall-through groups: each listed code in a group gets the same text.
            case 9501:
            case 9502:
                text = context.getString(R.string.printing_heating);
                break;

            case 9503:
            case 9515:
                text = context.getString(R.string.printing_auto_calibration);
                break;
            case 9504:
                text = context.getString(R.string.printing_auto_calibration_done);
                break;
            case 9505:
                text = context.getString(R.string.printing);
                break;
            case 9506:
                text = context.getString(R.string.printing_cooling);
                break;
            case 9507:
                text = context.getString(R.string.printing_cooling_done);
                break;
            case 9508:
                text = context.getString(R.string.printing_ending_process);
                break;
            // 9509, 9510 and 9602 all resolve to print_complete.
            case 9509:
                text = context.getString(R.string.print_complete);
                break;
            case 9534:
                // A literal English string rather than a resource, so this state is not localized.
                text = "Extruder homing";
                break;
            case 9510:
            case 9602:
                text = context.getString(R.string.print_complete);
                break;
            case 9601:
                text = context.getString(R.string.printing_task_paused);
                break;
            case 9512:
                text = context.getString(R.string.printing_stop);
                break;

            case 9513:
                text = context.getString(R.string.printing_load_filament);
                break;

            case 9514:
                text = context.getString(R.string.printing_unload_filament);
                break;

            case 9516:
                text = context.getString(R.string.printing_jog_mode);
                break;

            case 9517:
                text = context.getString(R.string.printing_error);
                break;

            case 9511:
                text = context.getString(R.string.printing_none);
                break;

            // Codes that are not listed, including negative ones, are shown as busy rather than as
            // an error.
            default:
                text = context.getString(R.string.printing_busy);
                break;
        }
        return text;
    }

    /**
     * Chooses text by state first. For 9530, 9531 and 9536, the action code decides between a
     * heating or progress message and the idle button label. For example, state 9530 with action
     * 12 gives printing_load_filament, and with action 0 gives button_load_filament. Any state
     * that is not listed, such as 9505, goes to toStateText with the action ignored, and gives
     * printing.
     */
    public static String toActionText(Context context, int state, int action) {
        Log.d("ActionState", "state: " + state + "(" + Utils.toHexString(state) + ")" + ", action: " + action);

        String text = "";
        switch (state) {
            case 9530:
                // Only actions 11 and 12 change the text; every other action, including 0, shows
                // the load button label.
                switch (action) {
                    case 11:
                        text = context.getString(R.string.printing_heating);
                        break;
                    case 12:
                        text = context.getString(R.string.printing_load_filament);
                        break;
                    default:
                        text = context.getString(R.string.button_load_filament);
                        break;
                }
                break;

            case 9531:
                // Same pattern as 9530, using actions 21 and 22 and the unload texts.
                switch (action) {
                    case 21:
                        text = context.getString(R.string.printing_heating);
                        break;
                    case 22:
                        text = context.getString(R.string.printing_unload_filament);
                        break;
                    default:
                        text = context.getString(R.string.button_unload_filament);
                        break;
                }
                break;

            case 9536:
                switch (action) {
                    case 51:
                        text = context.getString(R.string.printing_heating);
                        break;

                    default:
                        // Without a heating action, show the ready text instead
                        text = context.getString(R.string.button_clean_nozzle);
                        break;
                }
                break;

            // The next three states show a fixed button label whatever the action is.
            case 9535:
                text = context.getString(R.string.button_calibrate);
                break;

            case 9540:
                text = context.getString(R.string.button_z_offset);
                break;

            case 9532:
                text = context.getString(R.string.button_jog_mode);
                break;

            // Gives the same printing_none text that the default would reach through toStateText.
            case 9511:
                text = context.getString(R.string.printing_none);
                break;

            default:
                // the other state showed texts are the same and not related to action
                text = toStateText(context, state);
                break;
        }

        return text;
    }

    /**
     * Returns the localized name for a filament colour constant, or "--" for a constant not
     * listed. Switching on a null enum reference throws NullPointerException before any case is
     * tested.
     */
    public static String toColorText(Context context, FilamentInfo.Color colorId) {
        // Kept when the switch reaches its default, so any colour constant without a case shows as
        // "--".
        String text = "--";
        switch (colorId) {
            case COLOR_PURPLE:
                text = context.getString(R.string.color_purple);
                break;
            case COLOR_BLUE:
                text = context.getString(R.string.color_blue);
                break;
            case COLOR_NEON_TANGERINE:
                text = context.getString(R.string.color_neon_tangerine);
                break;
            case COLOR_VIRIDITY:
                text = context.getString(R.string.color_viridity);
                break;
            case COLOR_OLIVINE:
                text = context.getString(R.string.color_olivine);
                break;
            case COLOR_GOLD:
                text = context.getString(R.string.color_gold);
                break;
            case COLOR_GREEN:
                text = context.getString(R.string.color_green);
                break;
            case COLOR_NEON_GREEN:
                text = context.getString(R.string.color_neon_green);
                break;
            case COLOR_SNOW_WHITE:
                text = context.getString(R.string.color_snow_white);
                break;
            case COLOR_NEON_YELLOW:
                text = context.getString(R.string.color_neon_yellow);
                break;
            case COLOR_BLACK:
                text = context.getString(R.string.color_black);
                break;
            case COLOR_VIOLET:
                text = context.getString(R.string.color_violet);
                break;
            case COLOR_GRAPE_PURPLE:
                text = context.getString(R.string.color_grape_purple);
                break;
            case COLOR_PURPURINE:
                text = context.getString(R.string.color_purpurine);
                break;
            case COLOR_CLEAR_YELLOW:
                text = context.getString(R.string.color_clear_yellow);
                break;
            case COLOR_CLEAR_GREEN:
                text = context.getString(R.string.color_clear_green);
                break;
            case COLOR_CLEAR_TANGERINE:
                text = context.getString(R.string.color_clear_tangerine);
                break;
            case COLOR_RED:
                text = context.getString(R.string.color_red);
                break;
            case COLOR_CYBER_YELLOW:
                text = context.getString(R.string.color_cyber_yellow);
                break;
            case COLOR_TANGERINE:
                text = context.getString(R.string.color_tangerine);
                break;
            case COLOR_CLEAR_BLUE:
                text = context.getString(R.string.color_clear_blue);
                break;
            case COLOR_CLEAR_PURPLE:
                text = context.getString(R.string.color_clear_purple);
                break;
            case COLOR_WHITE:
                text = context.getString(R.string.color_white);
                break;
            case COLOR_CLEAR_MANGENTA:
                text = context.getString(R.string.color_clear_mangenta);
                break;
            case COLOR_YELLOW:
                text = context.getString(R.string.color_yellow);
                break;
            case COLOR_NATURE:
                text = context.getString(R.string.color_nature);
                break;
            case COLOR_GREY:
                text = context.getString(R.string.color_grey);
                break;
            case COLOR_CLEAR_RED:
                text = context.getString(R.string.color_clear_red);
                break;
            case COLOR_CLEAR:
                text = context.getString(R.string.color_clear);
                break;
            case COLOR_BOTTLE_GREEN:
                text = context.getString(R.string.color_bottle_green);
                break;
            case COLOR_NEON_MAGENTA:
                text = context.getString(R.string.color_neon_magenta);
                break;
            case COLOR_STEEL_BLUE:
                text = context.getString(R.string.color_steel_blue);
                break;
            case COLOR_SUN_ORANGE:
                text = context.getString(R.string.color_sun_orange);
                break;
            case COLOR_PEARL_WHITE:
                text = context.getString(R.string.color_pearl_white);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Treats time as minutes. For example, 135 gives 135 / 60 = 2 and 135 % 60 = 15, which is "2h
     * : 15m"; 60 gives "1h : 0m" because there is no zero padding. Zero or a negative value
     * returns the placeholder.
     */
    public static String toHourFormat(int time) {
        if (time <= 0) {
            return "--h : --m";
        }

        try {
            // Integer division drops the remainder, which the next line keeps as minutes.
            int hour = time / 60;
            int minute = time % 60; // leftover
            // String.format uses the default locale, so the digits follow the device's formatting
            // locale.
            return String.format("%dh : %dm", hour, minute);
        } catch (Exception e) {
            return "--h : --m";
        }
    }
}
