/*
 * Response carrying a single float under "rating", which is 0 when the key is absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class Rating extends BaseJsonResponse {

  @SerializedName("rating")
  public float rating;

}
