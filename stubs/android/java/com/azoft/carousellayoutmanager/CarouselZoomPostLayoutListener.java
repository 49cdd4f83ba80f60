/*
 * Stand-in for the carousel library's zoom listener (not served: see BUILD.md): the centred item
 * is shown at full size, the others smaller the further they are from the centre (down to half
 * size), drawn behind it.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float distance = Math.abs(itemPositionToCenterDiff);
        float scale = 1f - 0.5f * Math.min(1f, distance / 2f);
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationZ(-distance);
    }
}
