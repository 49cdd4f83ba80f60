/*
 * Nested object of GalleryModelDetail.reviewerStatus: id, memberId and an int reviewedResult, 0
 * when absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReviewerStatus implements Serializable {

  @SerializedName("id")
  public String id;

  @SerializedName("memberId")
  public String memberId;

  @SerializedName("reviewedResult")
  public int reviewedResult;
}
