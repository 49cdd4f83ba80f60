/*
 * Door states nested under "dr"; the parser treats "on" as open for the top and front doors.
 */
package com.belvanex.service.upload_log.json_import;

import com.google.gson.annotations.SerializedName;

public class XyzSensorDoor {
    @SerializedName("top")
    public String topDoor;
    @SerializedName("front")
    public String FrontDoor;
    @SerializedName("back")
    public String BackDoor;
}
