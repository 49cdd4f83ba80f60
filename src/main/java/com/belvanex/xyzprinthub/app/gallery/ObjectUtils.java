/*
 * Screen helpers for the model grids: how many model cards fit across the screen and how many rows
 * of them fit on one screen, from the display size in dp and a card's size.
 */
package com.belvanex.xyzprinthub.app.gallery;

import android.content.Context;
import android.util.DisplayMetrics;

public class ObjectUtils {
    /**
     * Size of one model card in dp, spacing included.
     */
    private static final float CARD_WIDTH_DP = 180;
    private static final float CARD_HEIGHT_DP = 220;

    /**
     * At least one column; a 411 dp wide phone gets 2.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        return Math.max(1, (int) (dpWidth / CARD_WIDTH_DP));
    }

    /**
     * At least one row; a 731 dp tall phone gets 3.
     */
    public static int calculateNoOfRows(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        return Math.max(1, (int) (dpHeight / CARD_HEIGHT_DP));
    }
}
