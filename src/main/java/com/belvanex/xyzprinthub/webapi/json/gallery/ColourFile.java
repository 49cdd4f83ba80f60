/*
 * Gson binding for one colour-model entry of a gallery model detail; its JSON keys differ from the
 * field names, e.g. "filename" fills zipFile.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ColourFile implements Serializable {

  @SerializedName("id")
  public int id;

  @SerializedName("showName")
  public String fileshowName;

  @SerializedName("filename")
  public String zipFile;

  @SerializedName("fileSize")
  public String fileSize;

  @SerializedName("objUrl")
  public String objFileUrl;

}
