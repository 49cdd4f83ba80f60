/*
 * One printer's notification registration entry as read from or written to JSON. Its three boolean
 * flags stay false when their keys are absent.
 */
package com.belvanex.xyzprinthub.webapi.json.notification;

import com.google.gson.annotations.SerializedName;

public class NotificationRegistration {

    @SerializedName("printer")
    public String printer;

    @SerializedName("printerName")
    public String printerName;

    @SerializedName("printerModelName")
    public String printerModelName;

    @SerializedName("registration")
    public boolean registration;

    @SerializedName("response")
    public boolean response;

    @SerializedName("remove")
    public boolean remove;

}
