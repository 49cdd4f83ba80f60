/*
 * Maps the third character of a MID to a print bed target temperature: "45" for 'P', 'Q', 'G' and
 * 'T', and "90" for 'A'. Empty, too short or unlisted input returns "--".
 */
package com.belvanex.service.exector.state;

import android.text.TextUtils;

public class PrintBedInfo {

    public static String getBedTargetTemperature(String MID) {
        String temperature = "--";
        if (TextUtils.isEmpty(MID)) {
            return temperature;
        }

        try {
            // third character encodes the filament type
            char type = MID.charAt(2);
            // Unlike the extruder temperature lookup, 'R' is not listed here, so it yields "--".
            switch(type) {
                case 'P':  //PLA
                case 'Q':
                case 'G':  //PETG
                case 'T':   //TOUGH
                    temperature = "45";
                    break;
                case 'A':   //ABS
                    temperature = "90";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // ignore
        }

        return temperature;
    }
}
