/*
 * Gson binding for one PLY file of a model detail; the "plyFilename" key fills dotplyFile.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

public class PlyFile {

  @SerializedName("plyFilename")
  public String dotplyFile;

  @SerializedName("fileSize")
  public String fileSize;

  @SerializedName("thumbnailFilename")
  public String thumbnailFileName;
}
