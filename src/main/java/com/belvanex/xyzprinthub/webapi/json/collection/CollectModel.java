/*
 * Gson model for one model saved in a collection. It joins the collection's id and name with the
 * model's id, name, view and download counts, average score, author and thumbnail name.
 */
package com.belvanex.xyzprinthub.webapi.json.collection;

import com.google.gson.annotations.SerializedName;

public class CollectModel {

    @SerializedName("memberId")
    public String memberId;
    @SerializedName("collectionId")
    public String collectionId;
    @SerializedName("collectionName")
    public String collectionName;
    /**
     * Several Java names differ from their JSON keys: collectionTime is read into collection_time,
     * and authorName into model_author.
     */
    @SerializedName("collectionTime")
    public String collection_time;
    @SerializedName("modelId")
    public String modelId;
    @SerializedName("modelName")
    public String modelName;
    @SerializedName("viewedTimes")
    public int viewedTimes;
    @SerializedName("download")
    public int download;
    @SerializedName("averageScore")
    public float averageScore;
    @SerializedName("authorName")
    public String model_author;
    @SerializedName("modelCreateTime")
    public String model_createTime;
    @SerializedName("thumbnailName")
    public String thumbnailFileName;
    @SerializedName("collectionCount")
    public int collectionCount;

}
