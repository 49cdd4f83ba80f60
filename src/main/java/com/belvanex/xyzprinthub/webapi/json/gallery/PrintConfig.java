/*
 * Gson binding for one set of print settings attached to a model detail. All values except
 * configMode are kept as strings, so no numeric conversion happens here.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrintConfig implements Serializable {

  @SerializedName("id")
  public String id;

  @SerializedName("configName")
  public String name;

  @SerializedName("configMode")
  public int configMode;

  /**
   * The key is spelled "finess", matching the field name.
   */
  @SerializedName("finess")
  public String finess;

  @SerializedName("layerHeight")
  public String layerHeight;

  @SerializedName("speed")
  public String speed;

  @SerializedName("shell")
  public String shell;

  @SerializedName("density")
  public String density;

  @SerializedName("support")
  public String support;

  @SerializedName("raft")
  public String raft;

  @SerializedName("costTime")
  public String costTime;

}
