/*
 * Stand-in for the carousel library's centring scroll listener (not served: see BUILD.md): when a
 * scroll of a CarouselLayoutManager comes to rest, the item nearest the centre is scrolled to the
 * centre.
 */
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        View nearest = null;
        int nearestOffset = 0;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int offset = layoutManager.offsetToCenter(child);
            if (nearest == null || Math.abs(offset) < Math.abs(nearestOffset)) {
                nearest = child;
                nearestOffset = offset;
            }
        }
        if (nearest != null && nearestOffset != 0) {
            if (layoutManager.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
                recyclerView.smoothScrollBy(nearestOffset, 0);
            } else {
                recyclerView.smoothScrollBy(0, nearestOffset);
            }
        }
    }
}
