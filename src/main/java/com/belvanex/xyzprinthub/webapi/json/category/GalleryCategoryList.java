/*
 * Category reply: the inherited status fields plus the categoryList array of GalleryCategory
 * entries.
 */
package com.belvanex.xyzprinthub.webapi.json.category;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class GalleryCategoryList extends BaseJsonResponse {

    @SerializedName("categoryList")
    public List<GalleryCategory> categories;

}
