/*
 * Row of dots under a ViewPager: one dot per page, the current page's dot filled with the
 * indicator colour. It follows the pager after setViewPager.
 */
package com.belvanex.dashboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.belvanex.dashboard.R;

public class CirclePageIndicator extends View {

    private final Paint mPaintOn = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintOff = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius is 4 dp in pixels, e.g. 8 px at density 2.0.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    /**
     * Index of the filled dot, taken from the pager in setViewPager and updated on each page
     * selection.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintOn.setColor(ContextCompat.getColor(context, R.color.dashrest_indicator_on));
        mPaintOff.setColor(ContextCompat.getColor(context, R.color.dashrest_indicator_off));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Read at once, so the right dot is filled before any page change arrives.
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        // The measured width depends on the page count, which is known only once a pager is set,
        // so layout must run again.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // With no pager or adapter the count is 0: onMeasure gives only the padding and onDraw
        // draws nothing.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are 2 radii wide with 2 radii between them.
        int count = getPageCount();
        // Example: 3 pages, radius 8 px, no padding gives 96 x 16, before resolveSize lets the
        // parent's constraints cap or force it.
        int width = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // The row has no gap after the last dot. For 3 dots of radius 8 it is 3*32 - 16 = 80.
        float rowWidth = count * 4 * mRadius - 2 * mRadius;
        // First centre: in a 96 px view, (96 - 80)/2 + 8 = 16, so the centres fall at 16, 48 and
        // 80.
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * 4 * mRadius, y, mRadius, i == mCurrentPage ? mPaintOn : mPaintOff);
        }
    }
}
