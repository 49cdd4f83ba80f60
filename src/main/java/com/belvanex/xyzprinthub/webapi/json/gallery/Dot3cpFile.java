/*
 * Gson binding for one .3cp file listed in a gallery model detail; the "dot3cp"-prefixed keys fill
 * fileName and fileshowName.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dot3cpFile implements Serializable {

  @SerializedName("dot3cpFilename")
  public String fileName;

  @SerializedName("thumbnailFilename")
  public String thumbnailFileName;

  @SerializedName("fileSize")
  public String fileSize;

  @SerializedName("dot3cpShowName")
  public String fileshowName;

}
