/*
 * Response carrying a float average read from "averageScore", 0 if the key is absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class RatingResult extends BaseJsonResponse {

  @SerializedName("averageScore")
  public float averageScore;
}
