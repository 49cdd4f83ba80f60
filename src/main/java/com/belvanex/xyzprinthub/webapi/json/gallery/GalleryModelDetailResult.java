/*
 * Response envelope for a model detail request: BaseJsonResponse plus the "model" object, null if
 * absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class GalleryModelDetailResult extends BaseJsonResponse {

  @SerializedName("model")
  public GalleryModelDetail model;
}
