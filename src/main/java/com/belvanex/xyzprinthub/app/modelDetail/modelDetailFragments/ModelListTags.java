/*
 * Holds a single tag string, which the tags adapter shows as one clickable label.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

public class ModelListTags {

    private String tags;

    public ModelListTags(String tagsName) {
        tags = tagsName;
    }

    public String getTags(){
        return tags;
    }
}
