package com.belvanex.service.upload_log.json_import;

import com.google.gson.annotations.SerializedName;

/**
 * Connection fields that Gson reads from the "wlan" object; the parser copies only ip and ssid
 * into XyzPrinterInfo.
 */
public class XyzWirelessData {
    @SerializedName("rssiValue")
    public int rssiValue;
    @SerializedName("channel")
    public int channel;
    @SerializedName("MAC")
    public String MAC;
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("ip")
    public String ip;
}
