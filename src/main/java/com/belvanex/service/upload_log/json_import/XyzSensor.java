/*
 * Gson target for the JSON value under key "s". The parser reads buzzer, sd, eh, of and the door
 * object, and leaves the remaining fields unread.
 */
package com.belvanex.service.upload_log.json_import;

import com.google.gson.annotations.SerializedName;

public class XyzSensor {
    @SerializedName("sd")
    public String sdCard;
    @SerializedName("fm")
    public String filament;
    @SerializedName("fd")
    public String feeder;
    @SerializedName("button")
    public String button;
    @SerializedName("eh")
    public String eh;
    @SerializedName("of")
    public String of;
    @SerializedName("dr")
    public XyzSensorDoor xyzSensorDoor;
    @SerializedName("buzzer")
    public String buzzer;
}
