/*
 * Turns a printer's text status reply, made of single-character keys, into the shared
 * mPrinterInfo. transformData stores the text and calls parseData, which collects every key:value
 * pair into a map. parseData then fills one field group per try block, so a missing or malformed
 * value skips only that group. JSON values go through parseJson into XyzSensor and XyzWireless.
 * Values not reassigned keep what an earlier call set.
 */
package com.belvanex.service.upload_log.json_import;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XyzPrinterQueryV3Result {
    private static String TAG = XyzPrinterQueryV3Result.class.getSimpleName();
    private String result = "";
    private Gson gson;
    public XyzPrinterInfo mPrinterInfo;

    public XyzPrinterQueryV3Result()
    {
        gson = new Gson();
        mPrinterInfo = new XyzPrinterInfo();
    }
    /**
     * Returns false when the reply starts with "E". It expects transformData to have stored at
     * least one character, because substring(0, 1) of "" throws.
     */
    public boolean verify() {
        return result.substring(0, 1).equals("E") == false;
    }

    /**
     * Null becomes an empty reply. Returning this lets the caller chain verify or read
     * mPrinterInfo.
     */
    public XyzPrinterQueryV3Result transformData(String raw) {
        result = raw == null ? "" : raw;
        parseData(result);
        return this;
    }

    private void parseData(String data) {
        // A key is the word character just before a colon. The value runs over word characters,
        // braces, quotes, spaces and the listed punctuation, so only a character outside that set,
        // such as a line break, ends a pair. A later duplicate key wins.
        Pattern getValPattern = Pattern.compile("(\\w):([{}\\\" '.:,\\-\\+\\w]+)");
        Matcher matcher = getValPattern.matcher(data);
        Map<String, String> keyValMap = new HashMap<String, String>();
        while (matcher.find()) {
            keyValMap.put(matcher.group(1), matcher.group(2));
        }
        try {
            mPrinterInfo.printerModelName = keyValMap.get("p");
        } catch (Exception ex) {
        }
        try {
            mPrinterInfo.PrinterCustomerName = keyValMap.get("n");
        } catch (Exception ex) {
        }
        try {
            mPrinterInfo.printerSerialNumber = keyValMap.get("i");
        } catch (Exception ex) {
        }

        try {
            // Unless both the "w" serials and the "f" remaining lengths are present,
            // filamentInfoList keeps its old value.
            String[] arr1 = keyValMap.get("w").split(",");
            String[] arr2 = keyValMap.get("f").split(",");
            mPrinterInfo.filamentInfoList = new ArrayList<FilamentInfo>();
            // Element 0 is skipped, so "w:x,SN1,SN2" gives entries with Index "1" and "2". A
            // shorter "f" stops the loop, keeping the entries already added.
            for (int i = 1; i < arr1.length; i++) {
                FilamentInfo model = new FilamentInfo();
                model.Index = i + "";
                model.RemainingLength = arr2[i];
                model.SerialNumber = arr1[i];
                model.TotalFilamentLength = getFilamentTotalLength(arr1[i]) + "";
                mPrinterInfo.filamentInfoList.add(model);
            }
        } catch (Exception ex) {
        }
        try {
            String[] arr1 = keyValMap.get("t").split(",");
            String[] arr2 = keyValMap.get("X").split(",");
            mPrinterInfo.nozzleInfoList = new ArrayList<NozzleInfo>();
            // The "t" temperatures set the nozzle count; nozzles beyond the end of "X" get an
            // empty serial.
            for (int i = 1; i < arr1.length; i++) {
                NozzleInfo model = new NozzleInfo();
                model.Index = i + "";
                if (i >= arr2.length) {
                    model.SerialNumber = "";
                } else {
                    String[] tmp = arr2[i].split("-");
                    // Needs seven or more dash-separated parts: "a-b-c-d-e-f-gh1-9" gives serial
                    // "abcdef", type "gh" and lifetime "9". A seventh part shorter than two
                    // characters ends the loop.
                    if (tmp.length > 6) {
                        model.SerialNumber = tmp[0] + tmp[1] + tmp[2] + tmp[3] + tmp[4] + tmp[5];
                        model.NozzleType = tmp[6].substring(0, 2);
                        model.NozzleLifeTime = tmp[tmp.length - 1];
                    } else {
                        model.SerialNumber = "";
                    }
                }
                model.Temperature = arr1[i];
                mPrinterInfo.nozzleInfoList.add(model);
            }
        } catch (Exception ex) {
        }
        try {
            mPrinterInfo.printerStatus = keyValMap.get("j");
        } catch (Exception ex) {
        }
        try {
            // Each entry is parsed as a decimal int and mapped through XyzErrorCode, with a comma
            // after every entry but the last even when its mapping is empty. So "0,258" gives
            // ",0003", and one non-numeric entry leaves errorCode unchanged.
            String strCodeArr = keyValMap.get("e");
            String sErrorCodes = "";
            String[] strArr = strCodeArr.split(",");
            for (int i = 0; i < strArr.length; i++) {
                sErrorCodes += XyzErrorCode.getServiceCode(Integer.parseInt(strArr[i]));
                if ((i == 0 && strArr.length < 1) || i == strArr.length - 1) {

                } else {
                    sErrorCodes += ",";
                }
            }
            mPrinterInfo.errorCode = sErrorCodes;
        } catch (Exception ex) {

        }
        try {
            mPrinterInfo.printerBedTemperature = keyValMap.get("b");
        } catch (Exception ex) {
        }
        try {
            String[] strArr = keyValMap.get("v").split(",");
            mPrinterInfo.firmwareVersionInfoList = new ArrayList<FirmwareVersionInfo>();
            FirmwareVersionInfo info = new FirmwareVersionInfo();
            // One part is the engine version, and three parts are OS, app and engine in that
            // order; any other count adds an all-null entry.
            if (strArr.length == 1) {
                info.firmwareEngineVersion = strArr[0];
            } else if (strArr.length == 3) {
                info.firmwareOSVersion = strArr[0];
                info.firmwareAPPVersion = strArr[1];
                info.firmwareEngineVersion = strArr[2];
            }
            mPrinterInfo.firmwareVersionInfoList.add(info);
        } catch (Exception ex) {
        }
        try {
            // Parts 1 and 2 are required, and part 3 is read only when there are exactly four
            // parts. Fewer than three parts leaves the new list empty.
            String[] strArr = keyValMap.get("L").split(",");
            mPrinterInfo.lifeTimeList = new ArrayList<LifeTimeInfo>();
            LifeTimeInfo info = new LifeTimeInfo();
            info.printerLifeTime = strArr[1];
            info.extruderLifeTime = strArr[2];
            if (strArr.length == 4) {
                info.lastPrintingTime = strArr[3];
            }
            mPrinterInfo.lifeTimeList.add(info);
        } catch (Exception ex) {
        }
        try {
            String[] strArr = keyValMap.get("o").split(",");
            // Takes the first part's second character as a digit times 1024, so "x4" gives "4096".
            // The fourth part sets auto-levelling, and if it is missing the size already set is
            // kept.
            mPrinterInfo.PackageSize = "" + (Integer.parseInt(strArr[0].substring(1, 2)) * 1024);
            mPrinterInfo.isAutoLeveling = strArr[3].equals("a+");
        } catch (Exception ex) {

        }

        try {
            XyzSensor mXyzSensor = parseJson(keyValMap.get("s"), XyzSensor.class);
            // Only fields present in the JSON change a flag. A missing "dr" object throws at the
            // door checks, after the other flags are set.
            if (mXyzSensor != null) {
                if (mXyzSensor.buzzer != null)
                    mPrinterInfo.isBuzzOn = mXyzSensor.buzzer.equals("on");
                if (mXyzSensor.sdCard != null)
                    mPrinterInfo.isSDCardExisting = mXyzSensor.sdCard.equals("yes");
                if (mXyzSensor.eh != null)
                    mPrinterInfo.isSupportsEngraving = mXyzSensor.eh.equals("1");
                if (mXyzSensor.of != null)
                    mPrinterInfo.isOpenFilament = mXyzSensor.of.equals("1");

                if (mXyzSensor.xyzSensorDoor.topDoor != null)
                    mPrinterInfo.isTopDoorOpening = mXyzSensor.xyzSensorDoor.topDoor.equals("on");
                if (mXyzSensor.xyzSensorDoor.FrontDoor != null)
                    mPrinterInfo.isFrontDoorOpening = mXyzSensor.xyzSensorDoor.FrontDoor.equals("on");
            }
        } catch (Exception ex) {

        }
        try {
            // Positions 0 to 2 are percentage, elapsed and estimated time, assigned in order until
            // an index fails.
            String[] strArr = keyValMap.get("d").split(",");
            mPrinterInfo.printingPercentage = strArr[0];
            mPrinterInfo.printingElapsed = strArr[1];
            mPrinterInfo.printingEstimated = strArr[2];
        } catch (Exception ex) {
        }
        try {
            mPrinterInfo.printerCalibrated = keyValMap.get("c");
        } catch (Exception ex) {
        }
        try{
            // A null result or a missing "wlan" object throws here, leaving the IP and SSID
            // unchanged.
            XyzWireless mXyzWireless = parseJson(keyValMap.get("4"),XyzWireless.class);
            mPrinterInfo.printerIP = mXyzWireless.xyzWirelessData.ip;
            mPrinterInfo.wirelessAPssid = mXyzWireless.xyzWirelessData.ssid;
        }catch (Exception ex)
        {

        }
        try{
            //only overrides the "c" value when the printer reports "k"
            String calibrated = keyValMap.get("k");
            if (calibrated != null) {
                mPrinterInfo.printerCalibrated = calibrated;
            }
        }catch(Exception ex)
        {

        }


    }


    /**
     * The third character picks a family and the fourth picks a size: "xxA3..." gives 120000,
     * "xxA6..." gives 240000, and 'F' always gives 185000. Unlisted third characters fall back to
     * '3', '6' or '5' in the fourth position, and anything else returns 0, as do serials shorter
     * than 14 characters.
     */
    public static int getFilamentTotalLength(String fillSn) {
        if (fillSn == null || fillSn.length() < 14) {
            return 0;
        }

        try {
            switch (fillSn.charAt(2)) {
                case 'P':
                case 'Q':
                case 'R':
                case 'N':
                case 'T':
                    if (fillSn.charAt(3) == '3') {
                        return 100000;
                    } else {
                        return 200000;
                    }
                case 'G':
                    if (fillSn.charAt(3) == '3') {
                        return 100000;
                    } else {
                        return 200000;
                    }
                case 'F':
                    return 185000;
                case 'V':
                    if (fillSn.charAt(3) == '3') {
                        return 100000;
                    } else {
                        return 200000;
                    }
                case 'A':
                    if (fillSn.charAt(3) == '3') {
                        return 120000;
                    } else {
                        return 240000;
                    }
                default:
                    switch (fillSn.charAt(3)) {
                        case '3':
                            return 120000;
                        case '6':
                            return 240000;
                        case '5':
                            return 185000;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Null or input shorter than 14 characters gives null; a 20-character serial is first cut to
     * its last 14.
     */
    public static Date getFilamentManufactureDate(String fillSn) {
        if (fillSn == null || fillSn.length() < 14) {
            return null;
        }

        // A character's position in this string is its value; I, O and U are skipped, so 'V' is
        // 28.
        final String mCode = "0123456789ABCDEFGHJKLMNPQRSTVWXYZ";

        if (fillSn.length() == 20) {
            fillSn = fillSn.substring(6, 20);
        }

        // Characters 7, 8 and 9 give the year offset, month and day: '5', 'C', 'V' give 2015,
        // month 12 and day 28. Characters not in the alphabet yield -1.
        int get_year = 2010 + mCode.indexOf(fillSn.charAt(7));

        int get_month = mCode.indexOf(fillSn.charAt(8));

        int get_day = mCode.indexOf(fillSn.charAt(9));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The serial's month is 1-based, hence the minus one; hour, minute and second are set to
        // zero in GMT.
        calendar.set(get_year, get_month - 1, get_day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Returns null instead of throwing when Gson rejects the text, and logs the input.
     */
    private <T> T parseJson(String json, Class<T> clazz) {
        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException jse) {
            String unexpectedJson = "Unexpected JSON Format : " + json;
            Log.e(TAG, unexpectedJson);
        }

        return result;
    }

}
