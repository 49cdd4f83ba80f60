/*
 * Gson binding for one PLY file of a model detail; the "plyFilename" key fills dotplyFile.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlyFile implements Serializable {

  @SerializedName("plyFilename")
  public String dotplyFile;

  @SerializedName("fileSize")
  public String fileSize;

  @SerializedName("thumbnailFilename")
  public String thumbnailFileName;
}
