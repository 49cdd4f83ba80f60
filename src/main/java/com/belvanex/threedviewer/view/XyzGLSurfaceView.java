/*
 * Hosts an OpenGL ES 2.0 surface drawn by an XyzRenderer and turns touch gestures into camera
 * changes: a one-finger drag rotates the model and a two-finger pinch zooms it. The view keeps
 * only the gesture state (finger count, last touch point, pinch distance, block flag), while the
 * renderer holds the camera angles, zoom and print space that every setter forwards to. Because
 * the render mode is RENDERMODE_WHEN_DIRTY, each change is followed by requestRender, or the
 * screen keeps the old frame. A renderer must be attached, by the callback constructors or
 * setRenderer, before touches arrive or the getters are used.
 */
package com.belvanex.threedviewer.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.belvanex.threedviewer.Xyz;
import com.belvanex.threedviewer.parser.ParsingException;
import com.belvanex.threedviewer.renderer.XyzRenderer;
import com.belvanex.threedviewer.renderer.object.Object3D;
import com.belvanex.threedviewer.util.L;

import java.util.List;

public class XyzGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "MyGLSurfaceView";

    public interface InitCallback {
        void onStart(List<Object3D> objects) throws ParsingException, OutOfMemoryError;

        void onComplete(int faces);
    }

    private XyzRenderer mRenderer;

    /**
     * Degrees of rotation per pixel of drag, so a 100-pixel move turns the model 5 degrees.
     */
    private final float TOUCH_SCALE_FACTOR = 0.05f;
    private float   previousX;
    private float   previousY;
    /**
     * Tracks 0, 1 or 2 fingers; a third finger sets it to 2 again, so only the first two pointers
     * drive the gesture.
     */
    private int     fingers = 0;
    /**
     * Set when one finger of a pinch lifts and cleared only on ACTION_UP, so move events change
     * nothing until every finger is up.
     */
    private boolean block   = false;
    /**
     * Pinch distance at the previous two-finger event, the divisor for the next zoom ratio.
     */
    private double  oldDistance;
    private double  newDistance;

    /**
     * Leaves mRenderer null; setRenderer must be given an XyzRenderer before touch handling or the
     * getters run.
     */
    public XyzGLSurfaceView(Context context) {
        super(context);
    }

    public XyzGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ES 2.0 client version has to be requested before setRenderer starts the GL thread, and
     * the renderer gets a back-reference to this view.
     */
    public XyzGLSurfaceView(Context context, InitCallback callback) {
        super(context);
        setEGLContextClientVersion(2);
        mRenderer = new XyzRenderer(context, callback);
        mRenderer.setGLSurfaceView(this);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Same setup, with the cross-eyed render type applied before the renderer is attached.
     */
    public XyzGLSurfaceView(Context context, Xyz.RenderType renderType, InitCallback callback) {
        super(context);
        setEGLContextClientVersion(2);
        mRenderer = new XyzRenderer(context, callback);
        mRenderer.setGLSurfaceView(this);
        mRenderer.setCrossEyedType(renderType);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        if (renderer instanceof XyzRenderer) {
            mRenderer = (XyzRenderer) renderer;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        L.i("surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    /**
     * Render model to cross-eyed image
     *
     * @param type {@link Xyz.RenderType}
     */
    public void setCrossEyedType(Xyz.RenderType type) {
        mRenderer.setCrossEyedType(type);
    }

    /**
     * 觸屏Event
     */
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                fingers = 1;
                break;
            case MotionEvent.ACTION_UP:
                fingers = 0;
                block = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the rotation and starts zooming
                fingers = 2;
                // Starting distance, taken when the second finger lands, so the first pinch move
                // has a reference.
                oldDistance = getFingerDistance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Block rotation until all fingers are lifted
                fingers = 1;
                block = true;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = x - previousX;
                final float dy = y - previousY;

                if (!block) {
                    if (fingers == 1) {
                        // Rotate model
                        calculateRotation(dx, dy);
                    }
                    if (fingers == 2) {
                        // Zoom model
                        newDistance = getFingerDistance(event);
                        // Fingers spreading from 200 to 250 pixels give a scale of 1.25, and a
                        // zoom of 4.0 becomes 3.2; storing newDistance makes each step relative to
                        // the previous event only.
                        double scale = newDistance / oldDistance;
                        float currentZoom = getZoom();
                        currentZoom /= (float) scale;
                        setZoom(currentZoom);
                        oldDistance = newDistance;
                    }
                }
                requestRender();
                break;
        }

        // Stored after every action, including ACTION_DOWN, so the first move measures from the
        // touch-down point and not from the last gesture.
        previousX = x;
        previousY = y;

        requestRender();
        return true;
    }

    /**
     * Calculate rotation between two touching actions
     */
    private void calculateRotation(float dx, float dy) {
        float angleX = mRenderer.getAngleX();
        float angleY = mRenderer.getAngleY();

        // Model rotate to upside down (Ex. 0 - 360 ~ 361 - 720...)
        angleY -= dy * TOUCH_SCALE_FACTOR;
        if (angleY % 360 > 180) {
            // When modle rotate to bottom side ..., it is valid to subtract the angle for rotating to left
            angleX -= dx * TOUCH_SCALE_FACTOR;
        } else {
            // When modle rotate to top side ..., it is valid to add the angle for rotating to right
            angleX += dx * TOUCH_SCALE_FACTOR;
        }

        // Normalize the angle from 0 ~ 360
        if (angleX > 360) {
            angleX = angleX - 360;
        }
        if (angleX < 0) {
            angleX = 360 + angleX;
        }
        if (angleY > 360) {
            angleY = angleY - 360;
        }
        if (angleY <= 0) {
            angleY = 360 + angleY;
        }

        mRenderer.setAngleX(angleX);
        mRenderer.setAngleY(angleY);
    }

    /***
     * To calculate the distance between two finger
     */
    private double getFingerDistance(MotionEvent event) {
        // first finger coords x, y
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        // second finger coords x, y
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        // checking distance between fingers
        float dx = x0 - x1;
        float dy = y0 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Resets the stored touch point along with the renderer's camera.
     */
    public void resetCamera() {
        previousX = 0f;
        previousY = 0f;
        mRenderer.resetCamera();
    }

    public void setZoom(float zoom) {
        mRenderer.setZoom(zoom);
        requestRender();
    }

    public float getZoom() {
        return mRenderer.getZoom();
    }

    /**
     * With no renderer attached the flag is dropped but a frame is still requested.
     */
    public void autoRotate(boolean autoRotate) {
        if (mRenderer != null) {
            mRenderer.autoRotate(autoRotate);
        }
        requestRender();
    }

    public boolean isAutoRotate() {
        return mRenderer.isAutoRotate();
    }

    /**
     * Sets the angle as given, without the wrap into 0 to 360 that drag rotation applies.
     */
    public void setAngleX(float x) {
        if (mRenderer != null) {
            mRenderer.setAngleX(x);
        }
        requestRender();
    }

    public void setAngleY(float y) {
        if (mRenderer != null) {
            mRenderer.setAngleY(y);
        }
        requestRender();
    }

    public void showPrintSpace(boolean show) {
        if (mRenderer != null) {
            mRenderer.showPrintSpace(show);
        }

        requestRender();
    }

    public boolean isPrintSpaceShown() {
        return mRenderer.isPrintSpaceShown();
    }

    /**
     * With no renderer attached, returns without requesting a frame.
     */
    public void resizePrintSpace(float size) {
        if (mRenderer == null) return;

        mRenderer.getPrintSpace().setPrintBedSize(size);
        requestRender();
    }

    /**
     * Changes the warning coloring of the print space that the renderer draws, then redraws.
     */
    public void enablePrintSpaceWaringColor(boolean isWarningNeeded) {
        if (mRenderer == null) return;

        mRenderer.getPrintSpace().enableWarningColor(isWarningNeeded);
        requestRender();
    }

    public XyzRenderer getRenderer() {
        return mRenderer;
    }
}
