/*
 * Gson binding for an industry entry: id and name from "industryName".
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

public class Industry {

  @SerializedName("id")
  public String id;

  @SerializedName("industryName")
  public String name;
}
