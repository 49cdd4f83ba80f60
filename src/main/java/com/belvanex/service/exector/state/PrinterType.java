/*
 * Maps printer identifiers to the display-name constants above. Serials resolve through MODELS by
 * their first five characters, while file names resolve through FILES by exact key. Every lookup
 * falls back to UNKNOWN_MACHINE or false instead of throwing. The PrinterBed and OpenFilament
 * lists then classify a resolved name, so table values must equal those constants exactly.
 */
package com.belvanex.service.exector.state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterType {
    public static final String DAVINCI_10_PRO = "da Vinci 1.0 Pro";
    public static final String DAVINCI_10_PRO_3IN1 = "da Vinci 1.0 Pro 3in1";
    public static final String DAVINCI_MINI_WIFI = "da Vinci mini w";
    public static final String DAVINCI_MINI_WIFI_PLUS = "da Vinci mini w+";
    public static final String DAVINCI_F11_PLUS = "da Vinci  1.1 Plus";
    public static final String DAVINCI_JR_10_WIFI = "da Vinci Jr. 1.0w";
    public static final String DAVINCI_JR_3IN1 = "da Vinci Jr. 1.0 3in1";
    public static final String DAVINCI_JR_MIX = "da Vinci Jr. 2.0 Mix";
    public static final String DAVINCI_NANO = "da Vinci nano";
    public static final String DAVINCI_Color = "da Vinci Color";
    public static final String DAVINCI_JR_10A = "da Vinci Jr. 1.0A";
    public static final String DAVINCI_Color_AIO = "PartPro 200xTCS";
    public static final String DAVINCI_NANO_W = "da Vinci nano w";

    public static final String DAVINCI_JR_WIFI_PRO = "da Vinci Jr. WiFi Pro";
    public static final String DAVINCI_JR_PRO_X = "da Vinci Jr. Pro X+";
    public static final String DAVINCI_JR_PRO_Xe = "da Vinci Jr. Pro Xe+";

    /**
     * Returned whenever a key is null, too short or absent, so callers compare against this text
     * rather than null.
     */
    public static final String UNKNOWN_MACHINE = "Unknown Printer Type";

    private static final String TAG = "PrinterType";

    /**
     * Several prefixes can share a value, as the two DAVINCI_MINI_WIFI entries show, so a display
     * name does not identify one prefix.
     */
    public static final Map<String, String> MODELS;
    private static final Map<String, String> FILES;

    /**
     * Checked with List.contains, which uses String.equals, so spacing and case must match the
     * constant exactly.
     */
    private static final List<String> PrinterBed = Arrays.asList(DAVINCI_10_PRO_3IN1, DAVINCI_10_PRO, DAVINCI_JR_PRO_X);

    public static final List<String> OpenFilament = Arrays.asList(DAVINCI_10_PRO_3IN1, DAVINCI_10_PRO, DAVINCI_JR_WIFI_PRO, DAVINCI_JR_PRO_X, DAVINCI_JR_PRO_Xe);


    static {
        MODELS = new HashMap<>();
        MODELS.put("3F11Xhidden", DAVINCI_F11_PLUS);
        MODELS.put("3F1JWhidden", DAVINCI_JR_10_WIFI);
        MODELS.put("3F1JShidden", DAVINCI_JR_3IN1);
        MODELS.put("3F2JWhidden", DAVINCI_JR_MIX);
        MODELS.put("3F1AW", DAVINCI_10_PRO);
        MODELS.put("3F1AS", DAVINCI_10_PRO_3IN1);

        MODELS.put("3FM1Whidden", DAVINCI_MINI_WIFI);
        MODELS.put("3FM1Jhidden", DAVINCI_MINI_WIFI);

        MODELS.put("3FNAXhidden", DAVINCI_NANO);
        MODELS.put("3F1JAhidden", DAVINCI_JR_10A);
        MODELS.put("3FC1Xhidden", DAVINCI_Color);
        MODELS.put("3FC1Shidden", DAVINCI_Color_AIO);
        MODELS.put("3FNAWhidden", DAVINCI_NANO_W);

        MODELS.put("3FM3Whidden", DAVINCI_MINI_WIFI_PLUS);

        MODELS.put("3FJPW", DAVINCI_JR_WIFI_PRO);
        MODELS.put("3FJSP", DAVINCI_JR_PRO_X);
        MODELS.put("3FJSN", DAVINCI_JR_PRO_Xe);

        FILES = new HashMap<String, String>();
        FILES.put("FXX", DAVINCI_F11_PLUS);
        FILES.put("daVinciJR10W", DAVINCI_JR_10_WIFI);
        FILES.put("daVinciJR10S", DAVINCI_JR_3IN1);
        FILES.put("daVinciJR20W", DAVINCI_JR_MIX);
        FILES.put("daVinciAW10", DAVINCI_10_PRO);
        FILES.put("daVinciAS10", DAVINCI_10_PRO_3IN1);

        FILES.put("dv1MW0A000", DAVINCI_MINI_WIFI);
        FILES.put("dv1MW0B000", DAVINCI_MINI_WIFI);

        FILES.put("dv1NX0A000", DAVINCI_NANO);
        FILES.put("dv1JA0A000", DAVINCI_JR_10A);
        FILES.put("dv1CP0A000", DAVINCI_Color);
        FILES.put("dv1CPSA000", DAVINCI_Color_AIO);
        FILES.put("dv1NW0A000", DAVINCI_NANO_W);

        FILES.put("dv1MW0C000", DAVINCI_MINI_WIFI_PLUS);

        FILES.put("dv1JPWA000", DAVINCI_JR_WIFI_PRO);
        FILES.put("dv1JPXA000", DAVINCI_JR_PRO_X);
        FILES.put("dv1JPXB000", DAVINCI_JR_PRO_Xe);
    }

    /**
     * Example: a serial starting "3F1AW" gives the substring "3F1AW", which MODELS maps to
     * DAVINCI_10_PRO.
     */
    public static String getPrinterTypeFromSerialNumber(String serialNumber) {
        if (serialNumber == null)
            return UNKNOWN_MACHINE;
        String printerType;
        try {
            // Input shorter than five characters throws StringIndexOutOfBoundsException, and the
            // catch turns it into UNKNOWN_MACHINE.
            String leadingDigits = serialNumber.substring(0, 5);
            printerType = MODELS.get(leadingDigits);
        } catch (Exception ignore) {
            return UNKNOWN_MACHINE;
        }
        if (printerType == null) return UNKNOWN_MACHINE;
        return printerType;
    }

    /**
     * Repeats the prefix lookup, then returns true only for names in PrinterBed; for example,
     * "3F1AS..." resolves to DAVINCI_10_PRO_3IN1, giving true.
     */
    public static Boolean getIsPrinterBedPrinterTypeFromSerialNumber(String serialNumber) {
        if (serialNumber == null)
            return false;
        try {
            String leadingDigits = serialNumber.substring(0, 5);
            String printerType = MODELS.get(leadingDigits);
            if (printerType == null) return false;

            if (PrinterBed.contains(printerType))
                return true;
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Here the whole argument is the FILES key, not a prefix; for example, "dv1JPWA000" resolves
     * to DAVINCI_JR_WIFI_PRO, which is in OpenFilament.
     */
    public static Boolean getIsOpenFilamentFromSerialNumber(String serialNumber) {
        if (serialNumber == null)
            return false;

        try {
            String printerType = FILES.get(serialNumber);
            if (printerType == null) return false;

            if (OpenFilament.contains(printerType))
                return true;
        } catch (Exception ignore) {

        }
        return false;
    }


    public static String getPrinterTypeFromFile(String filename) {
        String printerType = FILES.get(filename);
        if (printerType == null) return UNKNOWN_MACHINE;
        return printerType;
    }

    /**
     * Compares the resolved name with currentMachine, ignoring case. An unmapped filename resolves
     * to UNKNOWN_MACHINE, and a null filename throws NullPointerException at equals.
     */
    public static boolean isFileSupported(String filename, String currentMachine) {
        String printerType;
        if (filename.equals(DAVINCI_JR_3IN1)) {
            printerType = DAVINCI_JR_10_WIFI;
        } else {
            printerType = getPrinterTypeFromFile(filename);
        }

        return printerType.equalsIgnoreCase(currentMachine);

    }
}
