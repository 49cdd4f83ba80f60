/*
 * One page of collected models. currentPage and pageItems describe the page, modelCollectionList
 * holds its entries, and totalCount is the overall count.
 */
package com.belvanex.xyzprinthub.webapi.json.collection;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class CollectModelList extends BaseJsonResponse {

    @SerializedName("collectionId")
    public String collectionId;
    @SerializedName("currentPage")
    public int currentPage;
    @SerializedName("pageItems")
    public int pageItems;
    @SerializedName("modelCollectionList")
    public List<CollectModel> modelList;
    @SerializedName("totalCount")
    public int totalCount;

}
