/*
 * One popular search keyword entry read from JSON, holding its type and title. getTitle returns
 * the title field.
 */
package com.belvanex.xyzprinthub.webapi.json.search;

import com.google.gson.annotations.SerializedName;

public class PopularKeyword {


    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    public String getTitle(){
        return  title;
    }
}
