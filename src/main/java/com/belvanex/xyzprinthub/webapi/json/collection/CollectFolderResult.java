/*
 * Reply listing the collection folders for one memberId, each read into a MemberCollection, plus
 * the inherited status fields.
 */
package com.belvanex.xyzprinthub.webapi.json.collection;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class CollectFolderResult extends BaseJsonResponse {

    @SerializedName("memberId")
    public String memberId;
    @SerializedName("collectionList")
    public List<MemberCollection> memberCollectionList;

}
