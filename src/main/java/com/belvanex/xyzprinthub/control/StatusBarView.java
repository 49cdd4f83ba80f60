/*
 * A blank view whose height follows the top system window inset. Placed at the top of a layout, it
 * reserves the area under the status bar. Below Lollipop no inset is recorded, so it measures zero
 * height.
 */
package com.belvanex.xyzprinthub.control;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {
    private int mStatusBarHeight;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Asks to lay out behind the status bar so the system passes a top inset to
            // onApplyWindowInsets.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarHeight = insets.getSystemWindowInsetTop();
            // Returns the consumed insets so they are not applied again further along the
            // dispatch.
            insets = insets.consumeSystemWindowInsets();
        }

        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. Height is the last recorded inset, which is 0 until insets
        // arrive.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                mStatusBarHeight);
    }
}
