/*
 * Gson binding for a thumbnail pair: "thumbnailFilename" fills the large name and
 * "thumbnailFilenameSs" the small one.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Thumbnail implements Serializable {

  @SerializedName("thumbnailFilename")
  public String largeSizeFileName;

  @SerializedName("thumbnailFilenameSs")
  public String smallSizeFileName;
}
