/*
 * Animation that swings a view back and forth along an arc of a circle centred on the view's own
 * centre. The radius is r over 30 times the view width. LineTpe picks one of three timing patterns
 * that map elapsed time to an angle around 90 degrees. Each frame translates by the previous point
 * minus the new one, so the offset is a step between two points, not a position on the circle.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class wifiAnimationLin1 extends Animation{

    private int LineTpe;
    private View view;
    private float r, cx, cy, prevX, prevY, prevDx, prevDy;
    private int scale;


    /**
     * LineTpe selects the swing pattern, 1, 2 or 3; any other value leaves the angle at 0 radians.
     */
    public wifiAnimationLin1(View v, float r, int LineTpe)
    { this.view = v; this.r = r;  this.LineTpe = LineTpe; }

    /**
     * The centre comes from the view's left and top edges plus half its size, and the first
     * previous point is that centre.
     */
    public void initialize(int width, int height, int parentWidth, int parentHeight){
        this.scale = width;
        int w = width/2,h = height/2;
        this.cx = view.getLeft()+w;
        this.cy = view.getTop()+h;
        prevX = cx;
        prevY = cy;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        float x = 0, y = 0, deg = 0;

        // At time 0 the last translation is reapplied and no new point is computed.
        if(interpolatedTime == 0){
            t.getMatrix().setTranslate(prevDx, prevDy);
            return;
        }

        // angle on the circle in degrees, converted to radians afterwards
        if(LineTpe == 1){
            // 90 degrees is kept for the boundary times such as exactly 0.14 and for everything
            // after 0.84.
            deg = 90;
            if(interpolatedTime < 0.14){
                // Example: time 0.07 gives 360 × 0.07 + 90 = 115.2 degrees, swinging forward from
                // straight down.
                deg = (360*interpolatedTime+90)%360;
            }
            else if(interpolatedTime > 0.14 && interpolatedTime < 0.42) {
                // Example: time 0.28 gives 360 × (0.14 − 0.14) + 90 = 90, so this phase swings
                // back to the start.
                deg = (float) ((360*(0.14-(interpolatedTime-0.14))+90)%360);
            }
            else if(interpolatedTime > 0.42 && interpolatedTime < 0.7){
                deg = (float) ((360*(interpolatedTime-0.42-0.14)+90)%360);
            }
            else if(interpolatedTime > 0.7 && interpolatedTime < 0.84){
                deg = (float) ((360*(0.14-(interpolatedTime-0.7))+90)%360);
            }
            deg = (float)Math.toRadians(deg);
        }
        if(LineTpe == 2){
            if(interpolatedTime < 0.25){
                // Example: time 0 gives 360 × (−0.125) + 90 = 45 degrees, and time 0.125 gives 90;
                // every result in this pattern lies between 45 and 135, so the modulo never sees a
                // negative value.
                deg = (float) ((360*(interpolatedTime-0.125)+90)%360);
            }
            else if(interpolatedTime > 0.25 && interpolatedTime < 0.5) {
                deg = (float) ((360*(0.125-(interpolatedTime-0.25))+90)%360);
            }
            else if(interpolatedTime > 0.5 && interpolatedTime < 0.75){
                deg = (float) ((360*(interpolatedTime-0.5-0.125)+90)%360);
            }
            else if(interpolatedTime > 0.75 && interpolatedTime < 1.01){
                deg = (float) ((360*(0.125-(interpolatedTime-0.75))+90)%360);
            }
            else {
                deg = 45;
            }
            deg = (float)Math.toRadians(deg);
        }

        if(LineTpe == 3){
            if(interpolatedTime < 0.25) {
                // Mirror of pattern 2: time 0 gives 360 × 0.125 + 90 = 135 degrees, falling to 90
                // at time 0.125.
                deg = (float) ((360*(0.125-interpolatedTime)+90)%360);
           }
           else if(interpolatedTime > 0.25 && interpolatedTime < 0.5) {
               deg = (float) ((360*(interpolatedTime-0.25-0.125)+90)%360);
           }
           else if(interpolatedTime > 0.5 && interpolatedTime <0.75){
               deg = (float) ((360*(0.125-(interpolatedTime-0.5))+90)%360);
           }
            else if(interpolatedTime > 0.75 && interpolatedTime <1.01){
               deg = (float) ((360*(interpolatedTime-0.75-0.125)+90)%360);
            }
            else {
               deg = 135;
            }
            deg = (float)Math.toRadians(deg);
        }

        // Example: r 160 with a view width of 30 gives a radius of 160 × 30 / 30 = 160 pixels.
        x = (float)(cx+r/30*scale*Math.cos(deg));
        y = (float)(cy+r/30*scale*Math.sin(deg));

        // The sign is previous minus current, so the translation points from the new point back
        // toward the last one.
        float dx = prevX - x;
        float dy = prevY - y;
        prevX = x;
        prevY = y;
        prevDx = dx;
        prevDy = dy;

        t.getMatrix().setTranslate(dx, dy);

    }

    /**
     * Reports that the animation changes the view's bounds.
     */
    public boolean willChangeBounds() {
        return true;
    }
}
