/*
 * Builds the JSON body of a V4 login request. Gson writes the public fields under their
 * @SerializedName keys, and the result is parsed again into an org.json JSONObject.
 */
package com.belvanex.xyzprinthub.webapi.json.loginV4;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestV4 {

    @SerializedName("identity")
    public String email;
    @SerializedName("verify_key")
    public String password;
    @SerializedName("method")
    public String method;
    @SerializedName("keep_time")
    public int keep_time;
    /**
     * A default Gson instance leaves out null fields. keep_time is an int, so it is always
     * written, as 0 if unset.
     */
    public JSONObject toJSONObject() throws JSONException {
        Gson gson = new Gson();
        return new JSONObject(gson.toJson(this));
    }
}
