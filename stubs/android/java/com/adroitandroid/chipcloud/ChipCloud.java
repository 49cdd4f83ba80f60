/*
 * Stand-in for the chip cloud library's view (not served: see BUILD.md): a ViewGroup that lays out
 * text chips in rows, wrapping to the width. At most one chip is selected: tapping another chip
 * selects it and deselects the previous one, and a selected chip stays selected when tapped again.
 * The listener hears of the user's taps; setSelectedChip selects without telling it.
 */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {

    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int UNSELECTED_COLOR = 0xFFE0E0E0;
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int UNSELECTED_TEXT_COLOR = 0xFF212121;

    private ChipListener mChipListener;
    private int mSelectedIndex = -1;
    private final int mSpacing;

    public ChipCloud(Context context) {
        this(context, null);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        // The attribute set is passed only to ViewGroup. Colors, spacing and selection mode are
        // fixed here, whereas the library's ChipCloud reads its own styled XML attributes.
        super(context, attrs);
        mSpacing = dp(8);
    }

    public void setChipListener(ChipListener chipListener) {
        mChipListener = chipListener;
    }

    public void addChips(String[] labels) {
        for (String label : labels) {
            addChip(label);
        }
    }

    public void addChip(String label) {
        final TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(dp(12), dp(6), dp(12), dp(6));
        chip.setBackground(chipBackground());
        chip.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{SELECTED_TEXT_COLOR, UNSELECTED_TEXT_COLOR}));
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                if (index == mSelectedIndex) {
                    return;
                }
                int previous = mSelectedIndex;
                select(index);
                if (mChipListener != null) {
                    if (previous >= 0) {
                        mChipListener.chipDeselected(previous);
                    }
                    mChipListener.chipSelected(index);
                }
            }
        });
        addView(chip);
    }

    public void setSelectedChip(int index) {
        if (index >= 0 && index < getChildCount()) {
            select(index);
        }
    }

    private void select(int index) {
        if (mSelectedIndex >= 0 && mSelectedIndex < getChildCount()) {
            getChildAt(mSelectedIndex).setSelected(false);
        }
        mSelectedIndex = index;
        getChildAt(index).setSelected(true);
    }

    private StateListDrawable chipBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, rounded(SELECTED_COLOR));
        background.addState(new int[]{}, rounded(UNSELECTED_COLOR));
        return background;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(16));
        return drawable;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int childWidthSpec = maxWidth == Integer.MAX_VALUE
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            chip.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + chip.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += chip.getMeasuredWidth();
            usedWidth = Math.max(usedWidth, x);
            x += mSpacing;
            rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            int w = chip.getMeasuredWidth();
            int h = chip.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            chip.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
