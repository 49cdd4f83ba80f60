/*
 * Derives extruder facts from printer identifiers. The first method gives the nozzle material or
 * diameter from a machine type code, falling back on the MID for unlisted numeric types. The
 * second gives a target nozzle temperature from the third character of the MID. Both methods are
 * static, keep no state, and return "--" instead of throwing when their input cannot be read.
 */
package com.belvanex.service.exector.state;

import android.text.TextUtils;
import android.util.Log;

public class ExtruderInfo {

    /**
     * Log tag used only when the nozzle lookup fails.
     */
    private static final String TAG = "ExtruderState";

    /**
     * Returns the nozzle material when action is 0, otherwise the nozzle diameter.
     */
    public static String getNozzleDiameter(String machineType, String MID, int action) {
        try {
            String nozzleMaterial = "COPPER";
            String diameter = "0.4";

            // The pattern accepts an optional decimal part, but Integer.valueOf below parses only
            // whole numbers, so input such as "52.0" throws and the catch returns "--"; a null
            // machineType also ends in that catch.
            boolean isDecimal = machineType.matches("\\d+(?:\\.\\d+)?");
            if (isDecimal) {
                switch(Integer.valueOf(machineType)) {
                    case 52:
                    case 86:
                        nozzleMaterial = "SUS - Stainless steel ";
                        break;
                    case 51:
                    case 71:
                    case 75:
                        diameter = "0.3";
                        break;

                    case 53:
                    case 54:
                    case 79:
                    case 178:
                    case 8890:
                        nozzleMaterial = "HS - Hardened Steel";
                        break;

                    // These types keep the copper material and 0.4 diameter set as defaults above.
                    case 50:
                    case 57:
                    case 65:
                    case 69:
                    case 74:
                    case 77:
                    case 81:
                    case 82:
                    case 87:
                    case 174:
                        break;

                    // Laser engraver types have no nozzle size, so the diameter becomes "0"; with
                    // action 0 the result is "Laser Engraver".
                    case 72:
                    case 76:
                    case 78:
                    case 83:
                    case 160:
                    case 161:
                    case 9066:
                    case 9067:
                    case 9068:
                    case 9069:
                    case 9070:
                    case 9071:
                    case 9072:
                    case 9074:
                    case 9075:
                    case 9076:
                    case 9085:
                    case 9086:
                        nozzleMaterial = "Laser Engraver";
                        diameter = "0";
                        break;
                    default:
                        // Unlisted numeric types fall back on the MID: only an exact match changes
                        // the diameter to "0.3" while keeping copper, and a null MID throws here
                        // and yields "--".
                        if (MID.compareTo("dv1NX0A000") == 0) {
                            diameter = "0.3";
                        } else {
                            nozzleMaterial = "COPPER";
                            diameter = "0.4";
                        }
                }
            } else {
                // Non-numeric types are matched as whole strings, so only the single letters S, N,
                // H and L count as laser engravers.
                switch(machineType) {
                    case "S":
                    case "N":
                    case "H":
                    case "L":
                        nozzleMaterial = "Laser Engraver";
                        diameter = "0";
                        break;
                    default:
                        diameter = "0.4";
                        nozzleMaterial = "COPPER";
                        break;
                }
            }

            // Any action other than 0, negatives included, returns the diameter; for machine type
            // "51" and action 1 the result is "0.3".
            return  action == 0 ?
                    nozzleMaterial : diameter;
        } catch (Exception e) {
            Log.e(TAG, "get nozzle diameter error!");
            return "--";
        }
    }

    public static String getExtruderTargetTemperature(String MID) {
        String temperature = "--";
        if (TextUtils.isEmpty(MID)) {
            return temperature;
        }

        // A MID shorter than three characters makes charAt throw, and the catch leaves the result
        // at "--"; a MID whose third character is 'A' gives "210".
        try {
            // third character encodes the filament type
            char type = MID.charAt(2);
            switch (type) {
                case 'P':  //PLA
                case 'R':   //ink jet
                case 'Q':
                    temperature = "190";
                    break;
                case 'G':  //PETG
                case 'T':   //TOUGH
                    temperature = "190";
                    break;
                case 'A':   //ABS
                    temperature = "210";
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            // ignore
        }

        return temperature;
    }
}
