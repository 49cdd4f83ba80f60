/*
 * Gson-mapped base holding the command code and numeric result that printer replies share.
 */
package com.belvanex.service.exector.protocolV2;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse {

    @SerializedName("command")
    public int command;

    @SerializedName("result")
    public int result;

}
