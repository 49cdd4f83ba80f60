/*
 * JSON body of the change-password request: the new password under the "password" key. Gson
 * writes it and the text is parsed again into an org.json JSONObject, as the other request
 * bodies are built.
 */
package com.belvanex.xyzprinthub.webapi.json.profile;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Password {

    @SerializedName("password")
    public String password;

    public Password(String password) {
        this.password = password;
    }

    public JSONObject toJSONObject() throws JSONException {
        Gson gson = new Gson();
        return new JSONObject(gson.toJson(this));
    }
}
