/*
 * Turns a printer's text status reply into typed fields. The constructor or create stores the raw
 * string and runs parse. parse uses a regular expression to collect single-character keys and
 * their values into a map, then decodes each key in its own try block, so a missing or malformed
 * entry leaves just that field at its default. The X entry is decoded after n, so its values
 * replace any taken from the name. Setters only overwrite fields and never re-run parse.
 */
package com.belvanex.service.exector.result;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryResult {

    /**
     * Filled from parts 1 to 4 of the P value; part 0 is skipped.
     */
    private int k_ink;
    private int c_ink;
    private int m_ink;
    private int y_ink;
    private String bedTemperature;
    private String firmwareVersion;
    private String[] calibration;
    private String distributedLocation;
    private String extruderSerialNumber;
    /**
     * These defaults stay when the j entry is missing or its numbers fail to parse; otherwise
     * parse overwrites them from the first and second j parts.
     */
    private int printerState = 4097;
    private int printerActionState = -1;
    private int[] inkStatus;
    private String[] extruderTemperatures;
    private int taskPercentage;
    private int taskElapsedTime;
    private int taskEstimatedTime;
    private int extruderTotalUsedTime;
    private int lifeTimeMachine;
    private int lifeTimeExtruder;
    private int numberOfExtruders;
    /**
     * parse never sets this; only setLastPrintTime changes it.
     */
    private int lastPrintTime;
    private String result;

    private boolean isVerifiedOk;

    private int[] filamentLeft;
    private int optionMaxPacketSize;
    private int optionInstalledExtruders;
    private int optionInstalledCartridges;
    private String optionAutoStatus;

    private SensorResult sensorState;
    private WirelessResult wirelessState;

    private String printerName;
    private String productType;
    private String serialNumber;
    private String[] cartridges;
    /**
     * Holds the codes from e except 0 and 2, plus 524 when the sensor sd reading is no. Being a
     * set, it stores a repeated code once, and it stays null unless parse ran.
     */
    private HashSet<Integer> errorCodes;

    public QueryResult() {
    }

    /**
     * A null reply skips parsing, leaving every field at its declared default and errorCodes null.
     */
    public QueryResult(String result) {
        if (result != null) {
            this.result = result;
            parse(this.result);
        }
    }

    public int getBlackInk() {
        return k_ink;
    }

    public int getBlueInk() {
        return c_ink;
    }

    public int getRedInk() {
        return m_ink;
    }

    public int getYellowInk() {
        return y_ink;
    }

    private void parse(String jsonStr) {
        //Regular expression to filter key value
        Pattern regex = Pattern.compile("(\\w):([{}\\\" '.:,\\-\\+\\w]+)");
        // The key is the single word character right before a colon. The value then runs greedily
        // over letters, digits, spaces, quotes, braces, dots, colons, commas, plus and minus,
        // stopping only at a character outside that set such as a line break. Example:
        // "j:9511,0\nd:45,600,1200" gives j -> "9511,0" and d -> "45,600,1200".
        Matcher matcher = regex.matcher(jsonStr);
        Map<String, String> queryMap = new HashMap<>();

        //Regular expression to obtain multiple key value
        while (matcher.find()) {
            // A key seen again overwrites its earlier value, so the last occurrence wins.
            queryMap.put(matcher.group(1), matcher.group(2));
        }

        try {
            // The set is created before any key is read, so the later sd-card check can add to it
            // even when e is absent. A missing e throws on split and leaves the set empty, while a
            // non-number stops the loop but keeps the codes already added.
            errorCodes = new HashSet<>();
            for (String str : queryMap.get("e").split(",")) {

                Integer code = Integer.parseInt(str);

                // 0 and 2 are never recorded; for example, e:0,13,2,13 yields {13}.
                switch (code) {
                    case 0:
                    case 2:
                        break;
                    default:
                        errorCodes.add(code);
                }
            }
        } catch (Exception ex) {
            //Do nothing
        }
        try {
            productType = queryMap.get("p");
        } catch (Exception ex) {
            //Do nothing
        }
        try {
            printerName = queryMap.get("n");
            // Values may contain spaces and colons, so an X: entry on the same line as the name
            // ends up inside n's value and is cut out here from the text after the last X:.
            // printerName still keeps the full text. Example: "Name X:AB,1-2-3-4-5-6-77" gives
            // location AB, serial 123456 and used time 77.
            if (printerName.contains("X:")) {
                String extruderInfoStr = printerName.substring(printerName.lastIndexOf("X:") + 2, printerName.length());
                String[] extruderContent = extruderInfoStr.split(",");
                distributedLocation = extruderContent[0];
                // This needs at least two comma parts and six dash parts, or it throws and keeps
                // any location already set. Used time is the last dash part, which with exactly
                // six parts is also the last serial piece.
                String[] extruders = extruderContent[1].split("-");
                extruderSerialNumber = extruders[0] + extruders[1] + extruders[2] + extruders[3] + extruders[4] + extruders[5];
                extruderTotalUsedTime = Integer.parseInt(extruders[extruders.length - 1]);
            }
        } catch (Exception ex) {
            //Do nothing
        }
        try {
            serialNumber = queryMap.get("i");
        } catch (Exception ex) {
            //Do nothing
        }
        try {
            // The first comma part is dropped: w:3,a,b gives cartridges [a, b], and w:3 gives an
            // empty array.
            String[] content = queryMap.get("w").split(",");
            cartridges = new String[content.length - 1];
            System.arraycopy(content, 1, cartridges, 0, content.length - 1);
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // Only the parts present are read, so j:9511 updates printerState and keeps
            // printerActionState at -1.
            String[] content = queryMap.get("j").split(",");
            if (content.length > 0) {
                printerState = Integer.parseInt(content[0]);
            }
            if (content.length > 1) {
                printerActionState = Integer.parseInt(content[1]);
            }
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            String[] content = queryMap.get("f").split(",");
            // The first part is dropped and the rest are parsed: f:2,300,150 gives [300, 150]. If
            // a later part is not a number, the array already exists and keeps the values parsed
            // so far, with zeros after them.
            filamentLeft = new int[content.length - 1];

            for (int i = 0; i < content.length - 1; i++) {
                filamentLeft[i] = Integer.parseInt(content[i + 1]);
            }
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            String[] content = queryMap.get("t").split(",");
            // Same layout as f but kept as strings, so only a missing t can fail here.
            extruderTemperatures = new String[content.length - 1];

            for (int i = 0; i < content.length - 1; i++) {
                extruderTemperatures[i] = content[i + 1];
            }
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // These are plain lookups, so an absent key leaves the field null rather than
            // throwing.
            bedTemperature = queryMap.get("b");
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            firmwareVersion = queryMap.get("v");
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // The parts are, in order, the extruder count, machine lifetime and extruder lifetime;
            // for example, L:1,5000,3000 sets 1, 5000 and 3000.
            String[] lifeTimeInfo = queryMap.get("L").split(",");
            if (lifeTimeInfo.length > 0) {
                numberOfExtruders = Integer.parseInt(lifeTimeInfo[0]);
            }
            if (lifeTimeInfo.length > 1) {
                lifeTimeMachine = Integer.parseInt(lifeTimeInfo[1]);
            }
            if (lifeTimeInfo.length > 2) {
                lifeTimeExtruder = Integer.parseInt(lifeTimeInfo[2]);
            }
            if (lifeTimeInfo.length > 2) {
                lifeTimeExtruder = Integer.parseInt(lifeTimeInfo[2]);
            }
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // Each of the first three parts contributes only its second character, read as one
            // digit: o:x8,y1,z2,auto sets 8, 1, 2 and auto, while x16 would give 1. A part shorter
            // than two characters throws and leaves the later options at their defaults.
            String[] optionInfo = queryMap.get("o").split(",");

            if (optionInfo.length > 0) {
                optionMaxPacketSize = Integer.parseInt(optionInfo[0].substring(1, 2));
            }
            if (optionInfo.length > 1) {
                optionInstalledExtruders = Integer.parseInt(optionInfo[1].substring(1, 2));
            }
            if (optionInfo.length > 2) {
                optionInstalledCartridges = Integer.parseInt(optionInfo[2].substring(1, 2));
            }
            if (optionInfo.length > 3) {
                optionAutoStatus = optionInfo[3];
            }
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // The s value is itself JSON, which the regex admits through its quote, brace, colon
            // and comma characters. sensorState is assigned before the sd check, so a reply
            // without sd still keeps the parsed sensors, while the comparison on the null sdCard
            // throws and adds no code.
            sensorState = new Gson().fromJson(queryMap.get("s"), SensorResult.class);
            if (sensorState.sdCard.equalsIgnoreCase("no"))
                errorCodes.add(524);
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // d:45,600,1200 sets percentage 45, elapsed time 600 and estimated time 1200, and
            // missing trailing parts keep their earlier values.
            String[] taskInfo = queryMap.get("d").split(",");

            if (taskInfo.length > 0) {
                taskPercentage = Integer.parseInt(taskInfo[0]);
            }
            if (taskInfo.length > 1) {
                taskElapsedTime = Integer.parseInt(taskInfo[1]);
            }
            if (taskInfo.length > 2) {
                taskEstimatedTime = Integer.parseInt(taskInfo[2]);
            }
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // This runs after the n block, so a separate X entry overrides the location, serial
            // and used time taken from the name; it needs the same six-part layout.
            String[] extruderInfo = queryMap.get("X").split(",");
            distributedLocation = extruderInfo[0];
            String[] extruders = extruderInfo[1].split("-");
            extruderSerialNumber = extruders[0] + extruders[1] + extruders[2] + extruders[3] + extruders[4] + extruders[5];
            extruderTotalUsedTime = Integer.parseInt(extruders[extruders.length - 1]);
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // Braces are stripped before splitting, so c:{1,2,3} gives [1, 2, 3].
            String[] calibrationInfo = queryMap.get("c").replace("{", "").replace("}", "").split(",");

            calibration = calibrationInfo;
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            // The key is the digit 4, which \w matches, and its value is parsed as JSON into
            // WirelessResult.
            wirelessState = new Gson().fromJson(queryMap.get("4"), WirelessResult.class);
        } catch (Exception ex) {
            //Do nothing
        }

        try {
            String[] infoInfo = queryMap.get("P").split(",");
            // Parts 1 to 4 go to k, c, m and y in that order, and any set before a failure stay
            // set; P:0,10,20,30,40 gives black 10, blue 20, red 30 and yellow 40.
            k_ink = Integer.parseInt(infoInfo[1]);
            c_ink = Integer.parseInt(infoInfo[2]);
            m_ink = Integer.parseInt(infoInfo[3]);
            y_ink = Integer.parseInt(infoInfo[4]);
        } catch (Exception e) {
            //Do nothing

        }


    }

    /**
     * The int is cast to a single char, so toASCII(65) returns "A".
     */
    public String toASCII(int value) {
        return Character.toString((char) value);
    }

    //Factory method
    public static QueryResult create(String jsonStr) {
        // Works the same as the constructor, so a null string yields an unparsed result.
        return new QueryResult(jsonStr);
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String[] getCartridges() {
        return cartridges;
    }

    public void setCartridges(String[] cartridges) {
        this.cartridges = cartridges;
    }

    public int[] getFilamentLeft() {
        return filamentLeft;
    }

    public void setFilamentLeft(int[] filamentLeft) {
        this.filamentLeft = filamentLeft;
    }

    public String[] getExtruderTemperatures() {
        return extruderTemperatures;
    }

    public void setExtruderTemperatures(
            String[] extruderTemperatures) {
        this.extruderTemperatures = extruderTemperatures;
    }

    public int getPrinterState() {
        return printerState;
    }

    public void setPrinterState(int printerState) {
        this.printerState = printerState;
    }

    public int getPrinterActionState() {
        return printerActionState;
    }

    public void setPrinterActionState(int printerActionState) {
        this.printerActionState = printerActionState;
    }

    /**
     * Returns the internal set itself, so changes made by a caller show up in this object; it is
     * null if nothing was parsed.
     */
    public HashSet<Integer> getErrorCodes() {
        return errorCodes;
    }

    /**
     * Adds to the same set, which must already have been created by parse.
     */
    public void addErrorCode(int code) {
        errorCodes.add(code);
    }

    public String getBedTemperature() {
        return bedTemperature;
    }

    public void setBedTemperature(String bedTemperature) {
        this.bedTemperature = bedTemperature;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getLifeTimeMachine() {
        return lifeTimeMachine;
    }

    public void setLifeTimeMachine(int lifeTimeMachine) {
        this.lifeTimeMachine = lifeTimeMachine;
    }

    public int getLifeTimeExtruder() {
        return lifeTimeExtruder;
    }

    public void setLifeTimeExtruder(int lifeTimeExtruder) {
        this.lifeTimeExtruder = lifeTimeExtruder;
    }

    public int getNumberOfExtruders() {
        return numberOfExtruders;
    }

    public void setNumberOfExtruders(int numberOfExtruders) {
        this.numberOfExtruders = numberOfExtruders;
    }

    public int getLastPrintTime() {
        return lastPrintTime;
    }

    public void setLastPrintTime(int lastPrintTime) {
        this.lastPrintTime = lastPrintTime;
    }

    public int getOptionMaxPacketSize() {
        return optionMaxPacketSize;
    }

    public void setOptionMaxPacketSize(int optionMaxPacketSize) {
        this.optionMaxPacketSize = optionMaxPacketSize;
    }

    public int getOptionInstalledExtruders() {
        return optionInstalledExtruders;
    }

    public void setOptionInstalledExtruders(int optionInstalledExtruders) {
        this.optionInstalledExtruders = optionInstalledExtruders;
    }

    public int getOptionInstalledCartridges() {
        return optionInstalledCartridges;
    }

    public void setOptionInstalledCartridges(int optionInstalledCartridges) {
        this.optionInstalledCartridges = optionInstalledCartridges;
    }

    public String getOptionAutoStatus() {
        return optionAutoStatus;
    }

    public void setOptionAutoStatus(String optionAutoStatus) {
        this.optionAutoStatus = optionAutoStatus;
    }

    public SensorResult getSensorState() {
        return sensorState;
    }

    public void setSensorState(SensorResult sensorState) {
        this.sensorState = sensorState;
    }

    public int getTaskPercentage() {
        return taskPercentage;
    }

    public void setTaskPercentage(int taskPercentage) {
        this.taskPercentage = taskPercentage;
    }

    public int getTaskElapsedTime() {
        return taskElapsedTime;
    }

    public void setTaskElapsedTime(int taskElapsedTime) {
        this.taskElapsedTime = taskElapsedTime;
    }

    public int getTaskEstimatedTime() {
        return taskEstimatedTime;
    }

    public void setTaskEstimatedTime(int taskEstimatedTime) {
        this.taskEstimatedTime = taskEstimatedTime;
    }

    public String getDistributedLocation() {
        return distributedLocation;
    }

    public void setDistributedLocation(String distributedLocation) {
        this.distributedLocation = distributedLocation;
    }

    public String getExtruderSerialNumber() {
        return extruderSerialNumber;
    }

    public void setExtruderSerialNumber(String extruderSerialNumber) {
        this.extruderSerialNumber = extruderSerialNumber;
    }

    public int getExtruderTotalUsedTime() {
        return extruderTotalUsedTime;
    }

    public void setExtruderTotalUsedTime(int extruderTotalUsedTime) {
        this.extruderTotalUsedTime = extruderTotalUsedTime;
    }

    public String[] getCalibration() {
        return calibration;
    }

    public void setCalibration(String[] calibration) {
        this.calibration = calibration;
    }

    public WirelessResult getWirelessState() {
        return wirelessState;
    }

    public void setWirelessState(WirelessResult wirelessState) {
        this.wirelessState = wirelessState;
    }

    public String getResult() {
        return result;
    }

    /**
     * Only replaces the stored text; the decoded fields are not refreshed.
     */
    public void setResult(String result) {
        this.result = result;
    }
}
