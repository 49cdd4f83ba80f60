/*
 * Animation that slides a view sideways, showing it at the start of each run and hiding it once
 * time reaches 1. The step is the span endPoint minus startPoint, scaled by the view width over 30
 * and by elapsed time. Each frame's translation is the current frame's step alone.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class connectingAnimation extends Animation{

    private int scale;
    private float totalLine;
    private float prevX, prevY, prevDx, prevDy;
    private View view;
    private int startPoint;
    private int endPoint;


    public connectingAnimation(View v, int startPoint, int endPoint){
        this.view = v;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // Horizontal span in units that applyTransformation later scales by width over 30.
        totalLine = endPoint-startPoint;

    }
    public void initialize(int width, int height, int parentWidth, int parentHeight){
        scale = width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        float x = 0, y = 0;

        // At time 0 the view is made visible again and the last translation is reapplied, so a
        // restart does not jump back to the origin.
        if(interpolatedTime == 0){
            view.setVisibility(View.VISIBLE);
            t.getMatrix().setTranslate(prevDx, prevDy);
            return;
        }else if(interpolatedTime == 1)
            view.setVisibility(View.GONE);

        // Example: span 30, width 10, time 0.5 gives x = 30 × 0.5 / 30 × 10 = 5, and the
        // translation is 5.
        x = totalLine * interpolatedTime / 30 * scale;
        y = 0;
        float dx = x;
        float dy = y;
        prevX = x;
        prevY = y;
        prevDx = dx;
        prevDy = dy;

        t.getMatrix().setTranslate(dx, dy);

    }
}
