/*
 * Gson binding for one .3w file in a model detail; isFullPackage, isPurchased and isReadyDownload
 * are ints that stay 0 when their keys are absent.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dot3wFile implements Serializable {

  @SerializedName("dot3wFilename")
  public String dot3wKey;

  @SerializedName("thumbnailFilename")
  public String thumbnailFileName;

  @SerializedName("fileSize")
  public String fileSize;

  @SerializedName("fileHeader")
  public String fileHeader;

  @SerializedName("slicingMachine")
  public String slicingMachine;

  @SerializedName("isFullPackage")
  public int isFullPackage;

  @SerializedName("isPurchased")
  public int isPurchased;

  /**
   * The "dot3wShowname" key fills fileName, while "dot3wFilename" goes to dot3wKey.
   */
  @SerializedName("dot3wShowname")
  public String fileName;

  @SerializedName("isReadyDownload")
  public int isReadyDownload;
}
