/*
 * Banner reply whose bannerImageList is a list of lists, so banners arrive grouped in nested
 * arrays.
 */
package com.belvanex.xyzprinthub.webapi.json.banner;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class SoftwareBannerList extends BaseJsonResponse {

    @SerializedName("bannerImageList")
    public List<List<SoftwareBanner>> Banners;

}
