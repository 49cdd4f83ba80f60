/*
 * Reply holding the list of popular search keywords.
 */
package com.belvanex.xyzprinthub.webapi.json.search;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class PopularSearchKeywordResponse extends BaseJsonResponse {

    @SerializedName("titles")
    public List<PopularKeyword> titles;

    /**
     * Success is judged by content, not by the server code. A non-empty titles list counts as
     * success and overwrites responseCode with 0. A null or empty list returns false and leaves
     * the code as it was.
     */
    @Override
    public boolean succeed() {
        if (titles != null && titles.size() > 0) {
            responseCode = 0;
            return true;
        }
        return false;
    }
}
