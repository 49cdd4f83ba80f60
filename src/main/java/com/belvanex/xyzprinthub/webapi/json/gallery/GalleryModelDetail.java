/*
 * Gson binding for the full record of one gallery model, delivered in
 * GalleryModelDetailResult.model. Beyond the summary fields it nests a ReviewerStatus and a
 * GalleryCategory. It also holds lists of thumbnails, tags, print configs and the STL, PLY, .3cp,
 * .3w and colour files. Any list whose key is absent stays null rather than empty.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.category.GalleryCategory;

import java.io.Serializable;
import java.util.List;

public class GalleryModelDetail implements Serializable {

  @SerializedName("modelId")
  public String modelId;

  @SerializedName("memberId")
  public String memberId;

  @SerializedName("modelName")
  public String modelName;

  @SerializedName("description")
  public String description;

  @SerializedName("authorName")
  public String authorName;

  /**
   * The key is "averageScore" here, while GalleryModel reads "averageRate" into its field of the
   * same name.
   */
  @SerializedName("averageScore")
  public float averageRating;

  @SerializedName("viewedTimes")
  public int viewedTimes;

  @SerializedName("download")
  public int download;

  @SerializedName("collectionCount")
  public int collectionCount;

  @SerializedName("collectionstatus")
  public int collectionstatus;

  @SerializedName("createTime")
  public String createdTime;

  @SerializedName("modelHeight")
  public String modelHeight;

  @SerializedName("modelLength")
  public String modelLength;

  @SerializedName("modelWidth")
  public String modelWidth;

  /**
   * Both this int and the nested reviewerStatus object are read, each from its own key; this class
   * does not keep them consistent.
   */
  @SerializedName("reviewerStatusNew")
  public int newReviewerStatus;

  @SerializedName("reviewerStatus")
  public ReviewerStatus reviewerStatus;

  @SerializedName("price")
  public float price;

  @SerializedName("softwareName")
  public String softwareName;

  @SerializedName("softwareVersion")
  public String softwareVersion;

  /**
   * One string read from "taginfo", separate from the keywords list that is read from
   * "xyzmodelTags".
   */
  @SerializedName("taginfo")
  public String tags;

  @SerializedName("xyzcategory")
  public GalleryCategory category;

  @SerializedName("thumbnails")
  public List<Thumbnail> thumbnails;

  @SerializedName("xyzmodelTags")
  public List<Keyword> keywords;

  @SerializedName("xyzmodelConfigs")
  public List<PrintConfig> printConfigs;

  @SerializedName("stls")
  public List<Stl> stlFiles;

  @SerializedName("plys")
  public List<PlyFile> plyFiles;

  @SerializedName("dot3cps")
  public List<Dot3cpFile> dot3cpFiles;

  @SerializedName("dot3ws")
  public List<Dot3wFile> dot3wFiles;

  @SerializedName("colourModel")
  public List<ColourFile> colourFiles;

}
