/*
 * Gson model for one gallery category. getModelCount boxes the primitive modelCount into an
 * Integer, so it never returns null.
 */
package com.belvanex.xyzprinthub.webapi.json.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GalleryCategory implements Serializable {

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getModelCount() {
        return modelCount;
    }

    @SerializedName("id")
    public int id;
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("modelCount")
    public int modelCount;
}
