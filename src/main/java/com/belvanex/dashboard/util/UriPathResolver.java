/*
 * Tells which document provider a picked file's URI comes from, so it can be turned into a path.
 */
package com.belvanex.dashboard.util;

import android.net.Uri;

public class UriPathResolver {

    /**
     * True for documents of the device's own storage, whose document id is "volume:relative path".
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
}
