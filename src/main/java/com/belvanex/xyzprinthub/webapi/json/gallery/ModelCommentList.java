/*
 * Response wrapper holding a model's comments under "modelCommentList"; the list is null if the
 * key is absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class ModelCommentList  extends BaseJsonResponse {

  @SerializedName("modelCommentList")
  public List<ModelComment> modelComments;
}
