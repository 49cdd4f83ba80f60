/*
 * Gson fills this wrapper from key "4"; its "wlan" object holds the connection data.
 */
package com.belvanex.service.upload_log.json_import;

import com.google.gson.annotations.SerializedName;

public class XyzWireless {


    @SerializedName("wlan")
    public XyzWirelessData xyzWirelessData;
}
