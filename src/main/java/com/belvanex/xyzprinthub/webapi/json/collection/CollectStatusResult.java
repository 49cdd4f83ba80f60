/*
 * Reply for a collection status check. isCollected is true only when collectionstatus is exactly
 * 1.
 */
package com.belvanex.xyzprinthub.webapi.json.collection;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class CollectStatusResult extends BaseJsonResponse {

    @SerializedName("collectionstatus")
    public int collectionstatus;

    public boolean isCollected() {
        return collectionstatus == 1;
    }

}
