/*
 * Gson binding for one summary entry of a gallery listing, collected in GalleryModelList.models.
 * It nests the author as a Member and keeps sizes as strings. Absent int or float keys leave 0.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.profile.Member;

public class GalleryModel {

  @SerializedName("modelId")
  public String modelId;

  @SerializedName("memberId")
  public String memberId;

  @SerializedName("member")
  public Member author;

  @SerializedName("modelName")
  public String modelName;

  @SerializedName("authorName")
  public String authorName;

  @SerializedName("averageRate")
  public float averageRating;

  @SerializedName("download")
  public int download;

  @SerializedName("collectionCount")
  public int collectionCount;

  @SerializedName("collectionstatus")
  public int collectionstatus;

  /**
   * The key here is "modelHeigh", unlike "modelHeight" in GalleryModelDetail, so changing either
   * key changes which JSON field is read.
   */
  @SerializedName("modelHeigh")
  public String modelHeight;

  /**
   * Lower-case "modellength" here, versus "modelLength" in the detail class.
   */
  @SerializedName("modellength")
  public String modelLength;

  @SerializedName("modelWidth")
  public String modelWidth;

  @SerializedName("categoryId")
  public int categoryId;

  @SerializedName("categoryName")
  public String categoryName;

  @SerializedName("thumbnailFilename")
  public String thumbnailFileName;

  @SerializedName("fullMemberId")
  public String fullMemberId;

  @SerializedName("viewedTimes")
  public int viewedTimes;

  @SerializedName("reviewerStatusNew")
  public int newReviewerStatus;
}
