/*
 * Decodes single characters at fixed positions of filament identifiers into display values:
 * material name, spool length divided by 1000, manufacture date and colour. getFilamentType and
 * getTotalLength read the third and fourth characters of the MID, while getFilamentNameByType
 * reads its first. The serial-based methods read positions 4, 7, 8 and 9. All methods are static
 * and share no state. Unreadable input yields "--", Color.NONE or null rather than an exception.
 */
package com.belvanex.service.exector.state;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FilamentInfo {

    /**
     * Each colour code is one letter or digit, matched against the fifth character of a serial;
     * NONE carries "--", which is two characters long and never equals a single-character mark, so
     * it is reached only as the fallback.
     */
    public enum Color {
        COLOR_PURPLE("A"),
        COLOR_BLUE("B"),
        COLOR_NEON_TANGERINE("C"),
        COLOR_VIRIDITY("D"),
        COLOR_OLIVINE("E"),
        COLOR_GOLD("F"),
        COLOR_GREEN("G"),
        COLOR_NEON_GREEN("H"),
        COLOR_SNOW_WHITE("I"),
        COLOR_NEON_YELLOW("J"),
        COLOR_BLACK("K"),
        COLOR_VIOLET("L"),
        COLOR_GRAPE_PURPLE("M"),
        COLOR_PURPURINE("N"),
        COLOR_CLEAR_YELLOW("O"),
        COLOR_CLEAR_GREEN("P"),
        COLOR_CLEAR_TANGERINE("Q"),
        COLOR_RED("R"),
        COLOR_CYBER_YELLOW("S"),
        COLOR_TANGERINE("T"),
        COLOR_CLEAR_BLUE("U"),
        COLOR_CLEAR_PURPLE("V"),
        COLOR_WHITE("W"),
        COLOR_CLEAR_MANGENTA("X"),
        COLOR_YELLOW("Y"),
        COLOR_NATURE("Z"),
        COLOR_GREY("1"),
        COLOR_CLEAR_RED("2"),
        COLOR_CLEAR("3"),
        COLOR_BOTTLE_GREEN("4"),
        COLOR_NEON_MAGENTA("5"),
        COLOR_STEEL_BLUE("6"),
        COLOR_SUN_ORANGE("7"),
        COLOR_PEARL_WHITE("8"),
        COLOR_COPPER("9"),
        COLOR_BRONZE("0"),
        NONE("--");

        private final String value;
        Color(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static String getFilamentType(String MID) {
        if (TextUtils.isEmpty(MID)) {
            return "--";
        }

        char type;
        try {
            // third character encodes the filament type
            type = MID.charAt(2);
        } catch (Exception e) {
            return "--";
        }

        // 'P' and 'Q' both map to "PLA", and 'R' and 'N' both map to "Color Inkjet PLA"; any other
        // character, lowercase letters included, gives "--".
        switch (type) {
            case 'P':   //PLA
            case 'Q':
                return "PLA";
            case 'R':  //Ink Jet
                return "Color Inkjet PLA";
            case 'M':  //Metallic
                return "Metallic PLA";
            case 'B':  //Antibact
                return "Anti-Bact PLA";
            case 'T':  //Tough
                return "Tough PLA";
            case 'F':   //Flex
                return "Flexible";
            case 'N':
                return "Color Inkjet PLA";
            case 'G':  //PETG
                return "PETG";
            case 'A':    //ABS
                return "ABS";
            case 'E':  //CF
                return "Carbon fiber PLA";
            case 'V':   //water
                return "Water soluble";
            default:
                return "--";
        }
    }

    public static String getFilamentNameByType(String MID) {
        if (TextUtils.isEmpty(MID)) {
            return "--";
        }

        char type;
        try {
            // first character is the filament type
            type = MID.charAt(0);
        } catch (Exception e) {
            return "--";
        }

        // Same table as getFilamentType but applied to the first character, so a MID whose first
        // and third characters differ gets different names from the two methods.
        switch (type) {
            case 'P':   //PLA
            case 'Q':
                return "PLA";
            case 'R':  //Ink Jet
                return "Color Inkjet PLA";
            case 'M':  //Metallic
                return "Metallic PLA";
            case 'B':  //Antibact
                return "Anti-Bact PLA";
            case 'T':  //Tough
                return "Tough PLA";
            case 'F':   //Flex
                return "Flexible";
            case 'N':
                return "Color Inkjet PLA";
            case 'G':  //PETG
                return "PETG";
            case 'A':    //ABS
                return "ABS";
            case 'E':  //CF
                return "Carbon fiber PLA";
            case 'V':   //water
                return "Water soluble";
            default:
                return "--";
        }
    }

    public static String getTotalLength(String MID) {
        if (TextUtils.isEmpty(MID)) {
            return "--";
        }

        // Stays 0 when the outer default sees a fourth character other than '3', '5' or '6', so in
        // that case the method returns "0" rather than "--".
        int length = 0;
        try {
            // third character is the filament type, fourth the spool kind
            switch (MID.charAt(2)) {
                case 'P':   //PLA
                case 'Q':
                case 'N':
                case 'R':  //Ink Jet
                case 'B':  //Antibact
                case 'T':  //Tough
                    // The fourth character selects the spool size, and any unlisted value, '6'
                    // included, falls to 200000; for a MID "xxPX" the length is 1002000, shown as
                    // "1002".
                    switch (MID.charAt(3)) {
                        case 'X':
                            length = 1002000;
                            break;
                        case 'A':
                            length = 335000;
                            break;
                        case '3':
                            length = 100000;
                            break;
                        case '6':
                        default:
                            length = 200000;
                            break;
                    }
                    break;
                case 'M':  //Metallic
                    switch (MID.charAt(3)) {
                        case 'A':
                            length = 175000;
                            break;
                        default:
                            length = 105000;
                            break;
                    }
                    break;
                // Flex never reads the fourth character, so it is the only branch that succeeds on
                // a three-character MID such as "xxF", returning "185".
                case 'F':   //Flex
                    length = 185000;
                    break;
                case 'G':  //PETG
                    switch (MID.charAt(3)) {
                        case 'X':
                            length = 975000;
                            break;
                        case 'A':
                            length = 325000;
                            break;
                        case '6':
                        default:
                            length = 195000;
                            break;
                    }
                    break;
                case 'A':    //ABS
                    switch (MID.charAt(3)) {
                        case 'X':
                            length = 1212000;
                            break;
                        case '3':
                            length = 120000;
                            break;
                        case 'A':
                            length = 404000;
                            break;
                        case '6':
                        default:
                            length = 240000;
                            break;
                    }
                    break;
                case 'E':  //CF
                    if (MID.charAt(3) == 'A') {
                        length = 327000;
                    } else {
                        length = 195000;
                    }
                    break;
                case 'V':   //water
                    if (MID.charAt(3) == '3') {
                        length = 100000;
                    } else {
                        length = 200000;
                    }
                    break;
                default:
                    if (MID.charAt(3) == '3') {
                        length = 120000;
                    } else if (MID.charAt(3) == '5') {
                        length = 185000;
                    } else if (MID.charAt(3) == '6') {
                        length = 240000;
                    }
                    break;
            }
        } catch (Exception e) {
            // Reached when the MID is shorter than four characters and charAt throws; the flex
            // branch is the only one that avoids this.
            e.printStackTrace();
            return "--";
        }

        return toLength(length);
    }

    private static String toLength(int length) {
        // Integer division drops the remainder, so 335000 becomes "335" and any value under 1000
        // becomes "0".
        return "" + length / 1000;
    }

    public static Date getFilamentManufactureDate(String serial) {
        if (serial == null || serial.length() < 14) {
            return null;
        }
        // A 20-character serial is cut to its last 14 characters so the date positions match the
        // 14-character form; any other length of 14 or more is read unchanged.
        if (serial.length() == 20) {
            serial = serial.substring(6, 20);
        }
        // The alphabet is the digits followed by the letters without I, O and U, so a character's
        // index is its value: 'A' is 10 and 'H' is 17.
        String str = "0123456789ABCDEFGHJKLMNPQRSTVWXYZ";
        // For date characters '5', 'A' and 'C' this gives year 2015, month 10 and day 12; a
        // character outside the alphabet gives -1, which the lenient default Calendar rolls into a
        // neighbouring month or year instead of rejecting.
        int y = 2010 + str.indexOf(serial.charAt(7));
        int m = str.indexOf(serial.charAt(8));
        int d = str.indexOf(serial.charAt(9));
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Calendar months are zero-based, hence m-1; the fields are set in GMT at midnight, so the
        // result does not shift with the device time zone.
        cal.set(y, m-1, d, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Color getFilamentColorID(String serial) {
        try {
            // A null serial, or one shorter than five characters, throws here, and the method
            // returns Color.NONE after printing the stack trace.
            String mark = serial.charAt(4) + "";
            // A linear search over all constants; the values are unique, so at most one colour
            // matches the mark.
            for (Color color : Color.values()) {
                if (mark.equals(color.getValue())) {
                    return color;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.NONE;
    }
}
