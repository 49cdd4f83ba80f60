/*
 * Stand-in for the carousel layout manager library (not served: see BUILD.md). It lays items out
 * in one row or column through RecyclerView's LinearLayoutManager and, after each layout or
 * scroll, lets a PostLayoutListener transform every child by its distance from the centre.
 */
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    /**
     * Told, for each laid out child, how far its centre is from the carousel's centre, in child
     * sizes (0 = centred, 1 = one item away, negative before the centre).
     */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private PostLayoutListener mPostLayoutListener;

    public CarouselLayoutManager(int orientation) {
        // LinearLayoutManager keeps no context.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    /**
     * Pixels from the child's centre to the carousel's centre along the scroll axis (positive when
     * the child lies after the centre).
     */
    int offsetToCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            float center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
            return Math.round((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - center);
        }
        float center = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
        return Math.round((getDecoratedTop(child) + getDecoratedBottom(child)) / 2f - center);
    }

    private void transformChildren() {
        if (mPostLayoutListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            float diff = size == 0 ? 0 : offsetToCenter(child) / (float) size;
            mPostLayoutListener.transformChild(child, diff, getOrientation());
        }
    }
}
