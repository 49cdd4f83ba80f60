/*
 * Paged response for gallery listings: the models under "modellist" plus totalCount, currentPage
 * and pageItems, each 0 when absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class GalleryModelList extends BaseJsonResponse {

  /**
   * Null, not empty, when "modellist" is missing.
   */
  @SerializedName("modellist")
  public List<GalleryModel> models;

  @SerializedName("totalCount")
  public int totalCount;

  @SerializedName("currentPage")
  public int currentPage;

  @SerializedName("pageItems")
  public int pageItems;

}
