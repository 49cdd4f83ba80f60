/*
 * Gson binding for a state entry: id, name from "stateName" and value from "stateValue".
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

public class State {

  @SerializedName("id")
  public String id;

  @SerializedName("stateName")
  public String name;

  @SerializedName("stateValue")
  public String value;
}
