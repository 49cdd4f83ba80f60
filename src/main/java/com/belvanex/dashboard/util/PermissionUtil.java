/*
 * Runtime permission checks used before the storage and location work of the dashboard screens.
 */
package com.belvanex.dashboard.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * True when at least one of the permissions is not granted yet, so it has to be requested.
     */
    public static boolean shouldAsk(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a permission request came back with every permission granted; an empty result
     * (the request was interrupted) counts as not granted.
     */
    public static boolean isGranted(Context context, int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
