/*
 * Gson binding for a reply nested under ModelComment.modelReplyComments. It repeats the comment's
 * keys except "reply", so replies carry no further replies.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class ModelCommentReply extends BaseJsonResponse {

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

  /**
   * Read as an int, while commentId is a string, so a non-numeric "parentId" value makes Gson
   * parsing fail.
   */
  @SerializedName("parentId")
  public int parentId;
}
