/*
 * Gson model for one banner entry, holding its ordering, switching duration, target language,
 * image source and link, layer and group, and start and end times as raw strings.
 */
package com.belvanex.xyzprinthub.webapi.json.banner;

import com.google.gson.annotations.SerializedName;

public class SoftwareBanner {

    @SerializedName("appType")
    public int appType;
    @SerializedName("app")
    public String app;
    @SerializedName("bannerType")
    public String bannerType;
    @SerializedName("bannerOrder")
    public int bannerOrder;
    @SerializedName("switchingDuration")
    public int switchingDuration;
    @SerializedName("targetLang")
    public String targetLang;
    @SerializedName("imageType")
    public String imageType;
    /**
     * The JSON key imageFile is read into imageFileUrl. subbanner stays an unparsed string.
     */
    @SerializedName("imageFile")
    public String imageFileUrl;
    @SerializedName("imageLink")
    public String imageLink;
    @SerializedName("activity")
    public String activity;
    @SerializedName("endDatetime")
    public String endDatetime;
    @SerializedName("startDatetime")
    public String startDatetime;
    @SerializedName("subbanner")
    public String subbanner;
    @SerializedName("imageLayer")
    public int imageLayer;
    @SerializedName("imageGroup")
    public int imageGroup;

}
