/*
 * Gson target for the sensor JSON inside a status reply, mapping short keys such as sd, fm, ex, dr
 * and fd to fields; dr holds a nested object with a front value.
 */
package com.belvanex.service.exector.result;

import com.google.gson.annotations.SerializedName;

public class SensorResult {

    @SerializedName("sd")
    public String sdCard;

    @SerializedName("fm")
    public String filament;

    @SerializedName("button")
    public String button;

    @SerializedName("ex")
    public String extruder;

    @SerializedName("dr")
    public Door door;

    @SerializedName("buzzer")
    public String buzzer;

    @SerializedName("fd")
    public String feeder;

    public static class Door {
        public String front;
    }

}
