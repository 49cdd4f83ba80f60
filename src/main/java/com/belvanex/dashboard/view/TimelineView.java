/*
 * Draws one node of a timeline: a marker drawable, an optional icon on top of it, and a start line
 * and an end line that run from the view's edges to the marker. Styled attributes set the sizes
 * and placement when the view is inflated. onMeasure and onSizeChanged first run refreshDrawable,
 * which sets the marker and icon bounds and stores the marker rectangle in mBounds, and then
 * refreshLine, which places both lines against mBounds. onDraw only paints the drawables at bounds
 * already set, and the setters recompute bounds and request a redraw and relayout.
 */
package com.belvanex.dashboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belvanex.dashboard.R;

public class TimelineView extends View {
    private int mLineWidth;
    /**
     * Selects the marker placement in refreshDrawable: 0 centers it, 1 puts it at the top centered
     * horizontally, 2 puts it at the left centered vertically; any other value leaves all bounds
     * unchanged.
     */
    private int mMarkerInCenter;
    /**
     * 0 lays the lines horizontally to the left and right of the marker; any other value lays them
     * vertically above and below it.
     */
    private int mLineOrientation;

    private int mMarkerSize, mMarkerIconSize;
    private Drawable mMarker, mMarkerIcon;

    private Drawable mStartLine, mEndLine;

    private Context mContext;
    /**
     * Marker rectangle from the last refreshDrawable; refreshLine returns early while it is null,
     * so the lines get bounds only after a marker has been placed.
     */
    private Rect mBounds;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Defaults are taken as pixels as written: marker 32, icon 26, line width 2, and 0 for
        // both placement integers.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineView);

        mMarker = a.getDrawable(R.styleable.TimelineView_marker);
        mMarkerSize = a.getDimensionPixelSize(R.styleable.TimelineView_markerSize, 32);

        mMarkerIcon = a.getDrawable(R.styleable.TimelineView_markerIcon);
        mMarkerIconSize = a.getDimensionPixelSize(R.styleable.TimelineView_markerIconSize, 26);
        mMarkerInCenter = a.getInt(R.styleable.TimelineView_markerInCenter, 0);

        // Both lines are read from the same lineColor attribute; when it is absent they stay null
        // and onDraw skips them.
        mStartLine = a.getDrawable(R.styleable.TimelineView_lineColor);
        mEndLine = a.getDrawable(R.styleable.TimelineView_lineColor);
        mLineWidth = a.getDimensionPixelSize(R.styleable.TimelineView_lineWidth, 2);
        mLineOrientation = a.getInt(R.styleable.TimelineView_lineOrientation, 0);

        // The TypedArray is released here, so every attribute must be read above this line.
        a.recycle();

        // Falls back to the bundled timeline_marker drawable, so a marker is drawn even when the
        // layout sets none.
        if (mMarker == null) {
            mMarker = ContextCompat.getDrawable(mContext, R.drawable.timeline_marker);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The wanted size is the marker plus padding on each axis, e.g. marker 32 with 8 padding
        // per side asks for 48 x 48; resolveSizeAndState then fits it to the parent's spec.
        final int w = mMarkerSize + getPaddingLeft() + getPaddingRight();
        final int h = mMarkerSize + getPaddingTop() + getPaddingBottom();

        final int measuredWidth = resolveSizeAndState(w, widthMeasureSpec, 0);
        final int measuredHeight = resolveSizeAndState(h, heightMeasureSpec, 0);

        setMeasuredDimension(measuredWidth, measuredHeight);

        // getWidth and getHeight still hold the previous layout's size at this point, so the
        // bounds that finally count are the ones set again from onSizeChanged.
        refreshDrawable();
        refreshLine();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lines are painted first so the marker covers any overlap, and the icon is painted last
        // so it sits on the marker.
        if (mStartLine != null) {
            mStartLine.draw(canvas);
        }

        if (mEndLine != null) {
            mEndLine.draw(canvas);
        }

        if (mMarker != null) {
            mMarker.draw(canvas);
        }

        if (mMarkerIcon != null) {
            mMarkerIcon.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int olw, int oldh) {
        super.onSizeChanged(width, height, olw, oldh);
        // refreshDrawable must run first because refreshLine reads the mBounds it sets.
        refreshDrawable();
        refreshLine();
    }

    /**
     * Places the marker and icon inside the content area according to mMarkerInCenter and records
     * the marker rectangle for refreshLine.
     */
    private void refreshDrawable() {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final int width = getWidth();
        final int height = getHeight();

        final int contentWidth = width - paddingLeft - paddingRight;
        final int contentHeight = height - paddingTop - paddingBottom;

        // The marker shrinks to fit the content area, e.g. a 100 x 20 view with no padding and
        // marker size 32 gives minSize 20 and radius 10.
        final int minSize = Math.min(mMarkerSize, Math.min(contentWidth, contentHeight));

        // These centers use the whole view, not the content area, so uneven padding on opposite
        // sides does not move them.
        final int centerX = width / 2;
        final int centerY = height / 2;

        // Integer division drops a pixel for odd sizes: minSize 21 gives radius 10, so the
        // centered marker is 20 wide.
        final int radius = minSize / 2;
        switch (mMarkerInCenter) {
            case 0:
                // Centered in the view
                if (mMarker != null) {
                    final int markerLeft = centerX - radius;
                    final int markerTop = centerY - radius;
                    final int markerRight = centerX + radius;
                    final int markerBottom = centerY + radius;

                    mMarker.setBounds(markerLeft, markerTop, markerRight, markerBottom);

                    mBounds = mMarker.getBounds();
                }

                if (mMarkerIcon != null) {
                    // The icon is capped by the content size in the same way and shares the
                    // marker's center point.
                    final int halfViewSize = Math.min(mMarkerIconSize, Math.min(contentWidth, contentHeight)) / 2;
                    mMarkerIcon.setBounds(centerX - halfViewSize, centerY - halfViewSize, centerX + halfViewSize, centerY + halfViewSize);
                }
                break;
            case 1:
                // Horizontally centered, at the top
                if (mMarker != null) {
                    // Horizontally the marker spans radius on each side of centerX, while
                    // vertically it starts at paddingTop and takes the full minSize.
                    final int markerLeft = centerX - radius;
                    final int markerTop = paddingTop;
                    final int markerRight = centerX + radius;
                    final int markerBottom = paddingTop + minSize;

                    mMarker.setBounds(markerLeft, markerTop, markerRight, markerBottom);

                    mBounds = mMarker.getBounds();
                }

                // The icon is centered on the marker's own center, so it needs a marker; without
                // one the icon keeps whatever bounds it had.
                if (mMarker != null && mMarkerIcon != null) {
                    final int halfViewSize = Math.min(mMarkerIconSize, Math.min(contentWidth, contentHeight)) / 2;
                    final int viewCenterX = mMarker.getBounds().centerX();
                    final int viewCenterY = mMarker.getBounds().centerY();
                    mMarkerIcon.setBounds(viewCenterX - halfViewSize, viewCenterY - halfViewSize, viewCenterX + halfViewSize, viewCenterY + halfViewSize);
                }
                break;
            case 2:
                // At the left side, vertically centered
                if (mMarker != null) {
                    // Mirrors the top placement against the left padding, with the marker
                    // vertically centered.
                    final int markerLeft = paddingLeft;
                    final int markerTop = centerY - radius;
                    final int markerRight = paddingLeft + minSize;
                    final int markerBottom = centerY + radius;

                    mMarker.setBounds(markerLeft, markerTop, markerRight, markerBottom);

                    mBounds = mMarker.getBounds();
                }

                if (mMarker != null && mMarkerIcon != null) {
                    final int halfViewSize = Math.min(mMarkerIconSize, Math.min(contentWidth, contentHeight)) / 2;
                    final int viewCenterX = mMarker.getBounds().centerX();
                    // The icon's x follows the marker center, while its y uses the view's centerY,
                    // which matches the marker's vertical center up to rounding.
                    mMarkerIcon.setBounds(viewCenterX - halfViewSize, centerY - halfViewSize, viewCenterX + halfViewSize, centerY + halfViewSize);
                }
        }
    }

    /**
     * Stretches the start line from the view's leading edge up to the marker and the end line from
     * the marker to the trailing edge, on the axis chosen by mLineOrientation.
     */
    private void refreshLine() {
        if (mBounds == null) return;

        final int paddingTop = getPaddingTop();

        final int width = getWidth();
        final int height = getHeight();

        final int centerY = mBounds.centerY();

        final int markerCenterX = mBounds.centerX();
        // Centers a vertical line on the marker: the shift halves the width, so center 50 with
        // width 4 gives left 48 and right 52.
        final int lineLeft = markerCenterX - (mLineWidth >> 1);

        // Horizontal lines span x from 0 to the marker's left and from its right to the full
        // width, centered on the marker's vertical center, e.g. marker center 20 and width 2
        // gives top 19 and bottom 21.
        if (mLineOrientation == 0) {
            if (mStartLine != null) {
                final int startLineLeft = 0;
                final int startLineTop = centerY - (mLineWidth >> 1);
                final int startLineRight = mBounds.left;
                final int startLineBottom = startLineTop + mLineWidth;
                mStartLine.setBounds(startLineLeft, startLineTop, startLineRight, startLineBottom);
            }

            if (mEndLine != null) {
                final int endLineLeft = mBounds.right;
                final int endLineTop = centerY - (mLineWidth >> 1);
                final int endLineRight = width;
                final int endLineBottom = endLineTop + mLineWidth;
                mEndLine.setBounds(endLineLeft, endLineTop, endLineRight, endLineBottom);
            }
        } else {
            // Vertical lines share the column from lineLeft, running from the top edge to the
            // marker's top and from its bottom to the view's height.
            if (mStartLine != null) {
                final int startLineLeft = lineLeft;
                final int startLineTop = 0;
                final int startLineRight = startLineLeft + mLineWidth;
                final int startLineBottom = mBounds.top;
                mStartLine.setBounds(startLineLeft, startLineTop, startLineRight, startLineBottom);
            }

            if (mEndLine != null) {
                final int endLineLeft = lineLeft;
                final int endLineTop = mBounds.bottom;
                final int endLineRight = endLineLeft + mLineWidth;
                final int endLineBottom = height;
                mEndLine.setBounds(endLineLeft, endLineTop, endLineRight, endLineBottom);
            }
        }
    }

    /**
     * invalidate repaints with the current bounds, and requestLayout makes the view measure again
     * so a change of size recomputes them.
     */
    private void refreshLayouts() {
        invalidate();
        requestLayout();
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        refreshDrawable();
        refreshLayouts();
    }

    public void setMarkerTintColor(int color) {
        DrawableCompat.setTint(mMarker, color);
        refreshLayouts();
    }

    public void setMarkerSize(int markerSize) {
        mMarkerSize = markerSize;
        refreshDrawable();
        refreshLayouts();
    }

    public int getMarkerSize() {
        return mMarkerSize;
    }

    public void setMarkerIcon(Drawable icon) {
        mMarkerIcon = icon;
        refreshDrawable();
        refreshLayouts();
    }

    public void setMarkerIconSize(int markerIconSize) {
        mMarkerIconSize = markerIconSize;
        refreshDrawable();
        refreshLayouts();
    }

    public void setLineColor(Drawable line) {
        // Both fields hold the one drawable passed in, so a tint set through either line applies
        // to both.
        mStartLine = line;
        mEndLine = line;

        refreshLine();
        refreshLayouts();
    }

    public void setLineTintColor(int color) {
        if (mStartLine != null) {
            DrawableCompat.setTint(mStartLine, color);
        }

        if (mEndLine != null) {
            DrawableCompat.setTint(mEndLine, color);
        }

        refreshLayouts();
    }

    public void setStartLine(Drawable line) {
        mStartLine = line;
        refreshLine();
        refreshLayouts();
    }

    public void setStartLineTintColor(int color) {
        if (mStartLine != null) {
            DrawableCompat.setTint(mStartLine, color);
        }

        refreshLayouts();
    }

    public void setEndLine(Drawable line) {
        mEndLine = line;
        refreshLine();
        refreshLayouts();
    }

    public void setEndLineTintColor(int color) {
        if (mEndLine != null) {
            DrawableCompat.setTint(mEndLine, color);
        }

        refreshLayouts();
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
        refreshLine();
        refreshLayouts();
    }

    /**
     * Takes a type from getTimeLineViewType: 1 removes the start line, 2 the end line, 3 both, and
     * any other value keeps both; removed lines stay null until a setter restores them.
     */
    public void initLine(int viewType) {
        if (viewType == 1) {
            setStartLine(null);
        } else if (viewType == 2) {
            setEndLine(null);
        } else if (viewType == 3) {
            setStartLine(null);
            setEndLine(null);
        }

        refreshDrawable();
        refreshLine();
    }

    /**
     * Maps a list position to a line type, e.g. with size 5, position 0 gives 1, position 4 gives
     * 2 and position 2 gives 0; size 1 is tested first, so a lone item gets 3.
     */
    public static int getTimeLineViewType(int position, int size) {
        int orientation = 0;
        if (size == 1) {
            orientation = 3;
        } else if (position == 0) {
            orientation = 1;
        } else if (position == size - 1) {
            orientation = 2;
        }
        return orientation;
    }
}
