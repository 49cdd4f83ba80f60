/*
 * Gson binding for a job title entry, with "jobtitleName" read into title.
 */
package com.belvanex.xyzprinthub.webapi.json.gallery;

import com.google.gson.annotations.SerializedName;

public class Job {

  @SerializedName("id")
  public String id;

  @SerializedName("jobtitleName")
  public String title;
}
