/*
 * Common envelope for web API JSON replies, read by Gson from retCode and retMessage; succeed() is
 * true only when retCode is 0.
 */
package com.belvanex.xyzprinthub.webapi.json;

import com.google.gson.annotations.SerializedName;

public class BaseJsonResponse {

    public static final int RETURN_CODE_SUCCESS = 0;

    @SerializedName("retCode")
    public int responseCode;
    @SerializedName("retMessage")
    public String responseMessage;

    public boolean succeed() {
        return responseCode == RETURN_CODE_SUCCESS;
    }

}
