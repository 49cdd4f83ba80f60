/*
 * Gson binding for one STL file of a model detail, with stored and shown names, the size as a
 * string and an int thumbnailCreated.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stl implements Serializable {

  @SerializedName("stlFilename")
  public String fileName;

  @SerializedName("thumbnailFilename")
  public String thumbnailFileName;

  @SerializedName("fileSize")
  public String fileSize;

  @SerializedName("stlShowName")
  public String fileshowName;

  @SerializedName("thumbnailCreated")
  public int thumbnailCreated;

}
