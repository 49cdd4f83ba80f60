/*
 * Reply carrying collectionCount alongside the inherited retCode and retMessage status.
 */
package com.belvanex.xyzprinthub.webapi.json.collection;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class CollectCountResult extends BaseJsonResponse {

    @SerializedName("collectionCount")
    public int collectionCount;

}
