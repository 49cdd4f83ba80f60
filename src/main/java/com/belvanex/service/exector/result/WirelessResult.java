/*
 * Gson target for the wireless JSON in a status reply: a wlan object carrying ssid, ip, channel,
 * rssiValue and MAC.
 */
package com.belvanex.service.exector.result;

import com.google.gson.annotations.SerializedName;

public class WirelessResult {

    @SerializedName("wlan")
    public WirelessResult.wlan wlan;

    public class wlan {
        @SerializedName("ssid")
        public String ssid;

        @SerializedName("ip")
        public String ip;

        @SerializedName("channel")
        public int channel;

        @SerializedName("rssiValue")
        public int rssiValue;

        @SerializedName("MAC")
        public String MAC;
    }

}
