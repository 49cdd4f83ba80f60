/*
 * Gson binding for a model tag; "tagName" is read into name.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Keyword implements Serializable {

  @SerializedName("id")
  public String id;

  @SerializedName("tagName")
  public String name;
}
