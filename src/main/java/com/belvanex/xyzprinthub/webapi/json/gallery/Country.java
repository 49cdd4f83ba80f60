/*
 * Gson binding for a country entry: id, name from "countryName" and value from "countryValue".
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

public class Country {

  @SerializedName("id")
  public String id;

  @SerializedName("countryName")
  public String name;

  @SerializedName("countryValue")
  public String value;
}
