/*
 * Plain holder of one printer's status, filled by XyzPrinterQueryV3Result from the text reply. The
 * string fields keep the reply's text unconverted, and the booleans stay false unless the parser
 * sees a matching value.
 */
package com.belvanex.service.upload_log.json_import;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XyzPrinterInfo {
    public String printerSerialNumber;
    public String printerModelName;
    public String printerStatus;
    public String printerBedTemperature;
    public String PrinterCustomerName;

    /**
     * These annotations give the lists their names whenever Gson writes or reads this object as
     * JSON.
     */
    @SerializedName("Filaments")
    public List<FilamentInfo> filamentInfoList;
    @SerializedName("Nozzles")
    public List<NozzleInfo> nozzleInfoList;
    @SerializedName("FirmwareVersion")
    public List<FirmwareVersionInfo> firmwareVersionInfoList;
    @SerializedName("lifeTime")
    public List<LifeTimeInfo> lifeTimeList;

    public String errorCode;
    public String PackageSize;

    //Device status
    public boolean isConnected;
    public boolean isSupportsEngraving;
    public boolean isBuzzOn;
    public boolean isOpenFilament;
    public boolean isAutoLeveling;
    public boolean isSDCardExisting;
    public boolean isTopDoorOpening;
    public boolean isFrontDoorOpening;

    //Printing Status
    public String printingPercentage;
    public String printingElapsed;
    public String printingEstimated;
    public String printerCalibrated;
    public String printerIP;
    public String wirelessAPssid;
    public int transmitPercentage;
}
