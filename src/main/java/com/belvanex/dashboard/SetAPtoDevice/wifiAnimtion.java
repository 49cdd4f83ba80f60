/*
 * Animation that carries a view once around a circle per run, starting and ending at the view's
 * own place, which is the top of the circle. The radius is r over 30 times the view width, the
 * same scale as wifiAnimationLin1.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class wifiAnimtion extends Animation {

    private float r;
    private int scale;

    /**
     * v is the view the caller starts this animation on; only its width, given to initialize, is
     * needed.
     */
    public wifiAnimtion(View v, float r) {
        this.r = r;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.scale = width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The circle's centre lies one radius below the view, so angle 270 degrees (time 0 and 1)
        // is the view's own place.
        double deg = Math.toRadians(360 * interpolatedTime + 270);
        float radius = r / 30 * scale;
        float dx = (float) (radius * Math.cos(deg));
        float dy = (float) (radius * Math.sin(deg)) + radius;
        t.getMatrix().setTranslate(dx, dy);
    }
}
