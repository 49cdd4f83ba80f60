/*
 * Gson model for one collection folder that can also be turned into an org.json JSONObject.
 */
package com.belvanex.xyzprinthub.webapi.json.collection;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCollection {

    @SerializedName("memberId")
    public String memberId;
    @SerializedName("collectionId")
    public String collectionId;
    @SerializedName("collectionName")
    public String collectionName;
    /**
     * modelId can only be written through setModelId. Gson still serializes it in toJSONObject,
     * because Gson reads private fields.
     */
    @SerializedName("modelId")
    private String modelId;

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Goes through Gson's JSON text, so keys follow the SerializedName values, and a default Gson
     * leaves null fields out.
     */
    public JSONObject toJSONObject() throws JSONException {
        Gson gson = new Gson();
        return new JSONObject(gson.toJson(this));
    }
}
