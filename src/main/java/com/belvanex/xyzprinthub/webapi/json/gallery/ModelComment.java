/*
 * Gson binding for one comment on a gallery model, with its replies nested as ModelCommentReply
 * objects. toJSONObject converts the comment back into an org.json object.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelComment extends BaseJsonResponse {

  @SerializedName("commentId")
  public String commentId;

  @SerializedName("modelId")
  public String modelId;

  @SerializedName("memberId")
  public String memberId;

  @SerializedName("nickname")
  public String nickname;

  @SerializedName("photoUrl")
  public String photoUrl;

  @SerializedName("createTime")
  public String createdTime;

  @SerializedName("message")
  public String message;

  @SerializedName("rating")
  public int rating;

  @SerializedName("commentGroup")
  public int commentGroup;

  @SerializedName("parentId")
  public int parentId;


  @SerializedName("reply")
  public List<ModelCommentReply> modelReplyComments;

  public JSONObject toJSONObject() throws JSONException {

    Gson gson = new Gson();
    JSONObject object = new JSONObject(gson.toJson(this));

    return object;
  }
}
