/*
 * Builds thumbnail image URLs from a domain string resource. Also keeps two process-wide static
 * values, the gallery category list and the popular search keywords, which callers set and later
 * read back; both are null until set.
 */
package com.belvanex.xyzprinthub.unit;

import android.content.Context;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.category.GalleryCategoryList;
import com.belvanex.xyzprinthub.webapi.json.search.PopularSearchKeywordResponse;

public class Configs {
    private static GalleryCategoryList mGalleryCategoryList = null;
    private static PopularSearchKeywordResponse mSearchList = null;

    public static String generateImageUrl(Context context, String category, String imageFileName) {
        try {
            // Only the last three characters of category are kept. For example, "abcd12" becomes
            // "d12", giving domain + "/d12thumbnail/" + imageFileName.
            if (category.length() > 3) {
                category = category.substring(category.length() - 3);
            }

            return context.getString(R.string.xyz_azure_blob_domain) + "/" + category + "thumbnail/" + imageFileName;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setGalleryCategoryList(GalleryCategoryList gList) {
        mGalleryCategoryList = gList;
    }
    public static GalleryCategoryList getGalleryCategoryList() {
        return mGalleryCategoryList;
    }

    public static void setSearchList(PopularSearchKeywordResponse list)
    {
        mSearchList = list;
    }
    public static PopularSearchKeywordResponse getSearchList() {
        return mSearchList;
    }
}
