/*
 * Drives an OpenGL ES 2.0 scene for a GLSurfaceView. Objects queued through addChild move one per
 * frame into a shared static child list on the GL thread. They are drawn with the print space
 * under a camera that orbits a chosen center point. A single-thread scheduled timer, started once
 * the surface has a size, asks the view to render at the display refresh rate. Each frame builds
 * the view matrix from the orbit angles and radius, and the model matrix from the centered
 * object's rotation, position and scale, then hands the combined MVP and MV matrices to each
 * object's render. A frame can also be read back into a square bitmap on request.
 */
package com.belvanex.threedviewer.renderer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.SparseArray;
import android.view.WindowManager;

import com.belvanex.threedviewer.Xyz;
import com.belvanex.threedviewer.math.Vector3;
import com.belvanex.threedviewer.parser.ParsingException;
import com.belvanex.threedviewer.parser.STLLoader;
import com.belvanex.threedviewer.renderer.object.Object3D;
import com.belvanex.threedviewer.shader.Material;
import com.belvanex.threedviewer.util.L;
import com.belvanex.threedviewer.view.XyzGLSurfaceView;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the loaded 3D models and the print space.
 */
public class XyzRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "XyzRenderer";
    public final static int CENTER_MODEL = 1;
    public final static int CENTER_PRINT_SPACE = 2;
    public final static int CENTER_PRINT_BED = 3;
    private static final int DEFAULT_BG_COLOR = -218959118;
    
    /**
     * Static, so queued objects and the child list are shared by every renderer instance; addChild
     * appends under this queue's lock and performTasks drains it on the GL thread.
     */
    private static LinkedList<Object3D> mPendingTasks = new LinkedList<Object3D>();
    /**
     * Objects drawn each frame; mCenterIndex picks the one the camera centers on and whose
     * transform updateModelMatrix and save use.
     */
    private static List<Object3D> mChildren = new ArrayList<Object3D>();
    private static PrintSpace mPrintSpace; 
    private static final float MIN_CAMERA_Z = 50.0f;
    private static final float MAX_CAMERA_Z = 1000.0f;
    private static final float CAMERA_Z = 350.0f;
    private static final float CAMERA_ANGLE_X = 0.0f;
    private static final float CAMERA_ANGLE_Y = 90.0f;
    private GLSurfaceView mGLSurfaceView;
    /**
     * Orbit radius, the camera's distance from the center point; zoom and setZoom clamp it to
     * between MIN_CAMERA_Z and MAX_CAMERA_Z, while setSCSRadius and resetCamera set it without
     * clamping.
     */
    private float mSCSRadius = CAMERA_Z;
    /**
     * Scratch matrix reused within a frame: updatePrintSpace resets it to identity and
     * updateModelMatrix rebuilds it, so the print space is drawn before the model matrix is built.
     */
    private volatile float[] mModelMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
	private final float[] mMVModelMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    /**
     * Light position after the view transform, written by updateLightPoint and passed only to the
     * default render path.
     */
    private final float[] mLightPosInEyeSpace = new float[4];
    private final float[] mLightModelMatrix = new float[16];
    
    private final Vector3 mLightPosition = new Vector3();
    private final Vector3 mCamera1 = new Vector3();
    private final Vector3 mCamera2 = new Vector3();
    /**
     * Sign of the up vector's z passed to setLookAtM, recomputed on every camera update from
     * mAngleY.
     */
    private float mZUp = 1.0f;
    /**
     * Orbit angles in degrees: mAngleX is the azimuth around z, mAngleY the angle from the +z
     * axis.
     */
    private float mAngleX = CAMERA_ANGLE_X;
    private float mAngleY = CAMERA_ANGLE_Y;
    private boolean mEnableAutoRotate = false;
    private boolean mShowPrintSpace = true;
    
    private Context mContext;
    private XyzGLSurfaceView.InitCallback mCallback;
    /**
     * Half-extent of the near plane along the viewport's shorter side; with the near plane at 0.5
     * this gives a full view of 2*atan(0.25/0.5), about 53 degrees, on that side.
     */
    private float FOV_SCALE = 0.25f;
    private float mRatio = 1;
    private float mScale = 1.0f;
    private float mRotate = 0.0f;
    /**
     * Index into mChildren; any out-of-range value makes isModelAvailable false, so no model
     * matrix is built or centered on.
     */
    private int mCenterIndex = 0;
	private int mCenterWay = CENTER_MODEL;
    protected boolean mSceneInitialized;
    protected int mViewportWidth;
    protected int mViewportHeight;
    /** The refresh rate, in frames per second, of the GL surface view. */
    protected double mFrameRate;
    protected ScheduledExecutorService mTimer;
    private SparseArray<Material> mMaterials = new SparseArray<Material>();
    private Xyz.RenderType mCrossEyedType = Xyz.RenderType.MODEL;

    public XyzRenderer(Context context, XyzGLSurfaceView.InitCallback callback) {
        mContext = context;
        mCallback = callback;
        mSceneInitialized = false;
        // Read once; startRendering derives the timer period from it, e.g. 60 Hz gives
        // (long)(1000.0 / 60) = 16 ms.
        mFrameRate = getRefreshRate();
    }
    
    public void setCrossEyedType(Xyz.RenderType type){
        mCrossEyedType = type;
        // Replaces the material on every existing child; objects added later get the matching
        // material in performTasks.
        updateMaterial();
    }
    
    public Xyz.RenderType getCrossEyedType(){
        return mCrossEyedType;
    }
    
    public void setGLSurfaceView(GLSurfaceView view){
        mGLSurfaceView = view;
    }
    
    public GLSurfaceView getGLSurfaceView(){
        return mGLSurfaceView;
    }

    public void startRendering() {
        // Does nothing until onSurfaceChanged has set mSceneInitialized, and never starts a second
        // timer while one exists.
        if (!mSceneInitialized) return;
        if (mTimer != null) return;
        mTimer = Executors.newScheduledThreadPool(1);
        mTimer.scheduleAtFixedRate(new RequestRenderTask(), 0, (long)(1000.0 / mFrameRate), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true only when a running timer was shut down.
     */
    protected boolean stopRendering() {
        if (mTimer != null) {
            mTimer.shutdownNow();
            mTimer = null;
            return true;
        }
        return false;
    }

    public double getRefreshRate() {
        return ((WindowManager)(mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRefreshRate();
    }

    /**
     * Runs on the timer thread and only asks the view for a frame; the drawing itself happens in
     * onDrawFrame on the GL thread.
     */
    private class RequestRenderTask implements Runnable {
        @Override
        public void run() {
            if (mGLSurfaceView != null) {
                mGLSurfaceView.requestRender();
            }
        }
    }
    
    /**
     * Called when the surface is created or recreated; initializes materials and the scene.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	L.i("onSurfaceCreated");
    	// Runs each time the surface is created, so materials, the print space and the onStart
    	// callback are set up again on every recreation.
    	init();
    }

    /**
     * Called when the surface changed size. Compute screen coordinate system
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        L.i("onSurfaceChanged");
        // the view of render 
	    mViewportWidth = width;
	    mViewportHeight = height;
		GLES20.glViewport(0, 0, width, height);
        // mRatio is always long side over short side, at least 1; e.g. 1920x1080 gives 1.778.
        if (width > height) {
            mRatio = (float) width / height;
        } else {
            mRatio = (float) height / width;
        }

        // projection keeps the aspect ratio of the viewport along its longer side
        if (width > height) {
		    // For 1920x1080 the near plane spans x from -0.444 to 0.444 and y from -0.25 to 0.25,
		    // with near 0.5 and far 2000.
		    Matrix.frustumM(mProjectionMatrix, 0, -FOV_SCALE * mRatio, FOV_SCALE * mRatio,
                    -FOV_SCALE, FOV_SCALE, 0.5f, 2000);
        }else{
            Matrix.frustumM(mProjectionMatrix, 0, -FOV_SCALE, FOV_SCALE,
                    -FOV_SCALE * mRatio, FOV_SCALE * mRatio, 0.5f, 2000);
        }
        // Marking the scene ready is what lets startRendering create the timer.
        mSceneInitialized = true;
        startRendering();
    }
    
    /**
     * Clears the static queue and list, so this affects every renderer instance; each child's
     * destroy is called before the list is emptied.
     */
    public void destroy(){
        if(mPendingTasks != null){
            mPendingTasks.clear();
        }
        if(mChildren != null){
            for(int i = 0; i<mChildren.size(); i++){
                mChildren.get(i).destroy();
            }
            mChildren.clear();    
        }
        stopRendering();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // At most one queued object is moved into the scene per frame.
        performTasks();
        // One degree per frame, so at 60 fps the camera circles once every 6 seconds.
        if (mEnableAutoRotate) mAngleX += 1.0f;
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	    switch(mCrossEyedType){
	        case CROSS_HORIZONTALLY:
	            GLES20.glEnable(GLES20.GL_CULL_FACE);
	            GLES20.glCullFace(GLES20.GL_BACK);
	            // Left half of the screen; width >> 1 halves it, e.g. 1080 becomes 540.
	            GLES20.glViewport(0, 0, mViewportWidth >> 1, mViewportHeight);
	            updateCameraPoint(mCamera1, -2.5f);
	            updateModelMatrix();
                updateModel(mCamera1, CENTER_MODEL);
	            GLES20.glViewport(mViewportWidth >> 1, 0, mViewportWidth >> 1, mViewportHeight);
	            // Only depth is cleared, so the left half's colors stay while the right half draws
	            // with a fresh depth buffer.
	            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
	            // The right half reuses the left camera's view matrix; the CENTER_* constant is
	            // passed to the objects as the cross-eyed index, not used as a centering mode.
	            updateModel(mCamera1, CENTER_PRINT_BED);
	            break;
	        case CROSS_VERTICALLY:
	        	GLES20.glEnable(GLES20.GL_CULL_FACE);
	            GLES20.glCullFace(GLES20.GL_BACK);
	            GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
	        	// Both passes cover the full viewport, with cameras 2.5 degrees either side of
	        	// mAngleX and no depth clear between them.
	        	updateCameraPoint(mCamera1, -2.5f);
	            updateModelMatrix();
                updateModel(mCamera1, CENTER_MODEL);
	            updateCameraPoint(mCamera2, 2.5f);
                updateModelMatrix();
                updateModel(mCamera2, CENTER_PRINT_SPACE);
	            break;
	        default:
	            GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
	    		// Order matters: the light uses mCamera1 and the view matrix just built, and the
	    		// print space must render before updateModelMatrix overwrites mModelMatrix.
	    		updateCameraPoint(mCamera1, 0.0f);
	            updateLightPoint();
	            if(mShowPrintSpace) updatePrintSpace();
	            if(isModelAvailable()){
	            	updateModelMatrix();
		            updateModel();
	            }
	            // These states are set after drawing, so they take effect for the frames that
	            // follow.
	            GLES20.glEnable(GLES20.GL_CULL_FACE);
	            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	            GLES20.glDisable(GLES20.GL_BLEND);
	            break;
	    }
	    // Reads back the frame just drawn, before the view swaps buffers.
	    captureScreen(gl);
    }
    
    /**
     * Set by getCaptureScreen on another thread and cleared by captureScreen on the GL thread once
     * a bitmap is ready.
     */
    private volatile boolean mScreenShot = false;
    private Bitmap mLastScreenShot;
    private void captureScreen(GL10 gl){
        if(mScreenShot){
    		int width=0;
    		int height=0;
    		int screenshotSize = 0;
    		ByteBuffer pixelBuffer = null;
    		// Crops the largest centered square; for 1920x1080 that is 1080x1080 starting at x =
    		// 420.
    		if(mViewportHeight < mViewportWidth){
    		    height = width = mViewportHeight;
    		    screenshotSize = width * height;
                pixelBuffer = ByteBuffer.allocateDirect(screenshotSize * 4);
                pixelBuffer.order(ByteOrder.nativeOrder());
                gl.glReadPixels((mViewportWidth-mViewportHeight)/2, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
    		}else{
    		    height = width = mViewportWidth;
    	        screenshotSize = width * height;
                pixelBuffer = ByteBuffer.allocateDirect(screenshotSize * 4);
                pixelBuffer.order(ByteOrder.nativeOrder());
                gl.glReadPixels(0, (mViewportHeight-mViewportWidth)/2, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
    		}
            int pixelsBuffer[] = new int[screenshotSize];
            // Each int holds one pixel's four RGBA bytes, read in native byte order.
            pixelBuffer.asIntBuffer().get(pixelsBuffer);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Starting at the last row with a negative stride flips the image vertically, since GL
            // rows start at the bottom.
            bitmap.setPixels(pixelsBuffer, screenshotSize-width, -width, 0, 0, width, height);

            short sBuffer[] = new short[screenshotSize];
            ShortBuffer sb = ShortBuffer.wrap(sBuffer);
            bitmap.copyPixelsToBuffer(sb);

            // swap the red and blue channels
            for (int i = 0; i < screenshotSize; ++i) {
                short v = sBuffer[i];
                // Swaps the 5-bit fields at bits 0 to 4 and 11 to 15 and keeps the 6-bit middle
                // field; e.g. 0xF800 becomes 0x001F.
                sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x07e0) | ((v&0xf800) >> 11));
            }
            ((Buffer) sb).rewind();
            bitmap.copyPixelsFromBuffer(sb);
            // The earlier bitmap is recycled, so one returned by a previous getCaptureScreen call
            // becomes unusable after the next capture.
            if (mLastScreenShot != null) {
                mLastScreenShot.recycle();
                mLastScreenShot = null;
            }
            mLastScreenShot = bitmap;
            mScreenShot = false;
		}
    }
    
    /**
     * Blocks the caller, polling every 100 ms until the GL thread has drawn a frame with the flag
     * set; calling it on the GL thread would stop that frame from ever being drawn.
     */
    public Bitmap getCaptureScreen() {
    	L.i(TAG, "get Screen Shot!!!");
    	mScreenShot = true;
        while(mScreenShot){
            try{
            	Thread.sleep(100);
            }catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        return mLastScreenShot;
    }
    
    /**
     * Always puts mRatio on the horizontal extent; the two arguments become the near and far plane
     * distances.
     */
    public void setFieldView(float ratio, float scale){
	    Matrix.frustumM(mProjectionMatrix, 0, -FOV_SCALE * mRatio, FOV_SCALE * mRatio,
                -FOV_SCALE, FOV_SCALE, ratio, scale);
    }
    
    protected void init(){
        Material defaultMaterial = new Material(Xyz.RenderType.MODEL);
        Material crossEyedMaterial_H = new Material(Xyz.RenderType.CROSS_HORIZONTALLY);
        Material crossEyedMaterial_V = new Material(Xyz.RenderType.CROSS_VERTICALLY);
        mMaterials.put(Xyz.RenderType.MODEL.toInt(), defaultMaterial);
        mMaterials.put(Xyz.RenderType.CROSS_HORIZONTALLY.toInt(), crossEyedMaterial_H);
        mMaterials.put(Xyz.RenderType.CROSS_VERTICALLY.toInt(), crossEyedMaterial_V);

        // The packed ARGB int is split by Color into the four clear-color channels.
        setBackgroundColor(DEFAULT_BG_COLOR);
        
        mPrintSpace = new PrintSpace();
        mPrintSpace.setMaterial(new Material(Xyz.RenderType.PRINTSPACE));
        // Stays 0 unless onStart throws; the numeric code is what onComplete receives.
        int error = 0;
        if (mCallback != null) {
            try{
                // The callback gets the live pending queue, so objects it queues here enter the
                // scene one per frame once drawing starts.
                mCallback.onStart(mPendingTasks);
            }catch (ParsingException e) {
                e.printStackTrace();
                error = 152;
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                error = 153;
            }
        }
        // At the default radius of 350, sin(-2.5 degrees) is about -0.0436, giving mCamera1 near x
        // = -15.3 and z = 349.7. The light at 35.4 degrees sits near x = 202.7 and z = 285.3. The
        // light is used by the cross-eyed paths; both cameras are recomputed every frame.
        if (Xyz.isCrossEyedEnabled()) {
		    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		    //Use culling to remove Back face squares
		    GLES20.glEnable(GLES20.GL_CULL_FACE);
		    mCamera1.x = (float) (0 + (mSCSRadius * Math.sin(Math.toRadians(-2.5))));
		    mCamera1.y = 0;
		    mCamera1.z = (float) (0 + (mSCSRadius * Math.cos(Math.toRadians(-2.5))));

		    mCamera2.x = (float) (mSCSRadius * Math.sin(Math.toRadians(2.5)));
		    mCamera2.y = 0;
		    mCamera2.z = (float) (mSCSRadius * Math.cos(Math.toRadians(2.5)));
		    
		    mLightPosition.x = (float) (0 + (mSCSRadius * Math.sin(Math.toRadians(35.4f))));
		    mLightPosition.y = 0;
		    mLightPosition.z = (float) (0 + (mSCSRadius * Math.cos(Math.toRadians(35.4f))));
        }
        if (mCallback != null) {
            final int e = error;
            // mContext must be an Activity here; the cast fails otherwise, and onComplete always
            // runs on the UI thread.
            final Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onComplete(e);
                }
            });
        }
    }

    private boolean isModelAvailable(){
    	return mChildren != null && mChildren.size() != 0 && mCenterIndex < mChildren.size() && mCenterIndex >= 0;
    }

    /**
     * May be called from any thread; the object only joins mChildren when performTasks polls it
     * during a later frame.
     */
    public boolean addChild(Object3D object) throws OutOfMemoryError{
        synchronized (mPendingTasks) {
        	return mPendingTasks.offer(object);
        }
    }
    
    public void removeAllChild(){
    	// Drops children without calling their destroy, and leaves objects still in the pending
    	// queue to be added later.
    	mChildren.clear();
    }
    
    private void performTasks() {
        synchronized (mPendingTasks) {
        	Object3D child = mPendingTasks.poll();
            if (child != null) {
            	// Every new object starts at the origin, and gets the current render type's
            	// material only if it has none.
            	child.setPosition(0, 0, 0);
            	if(child.getMaterial() == null){
            		child.setMaterial(mMaterials.get(mCrossEyedType.toInt()));
            	}
            	mChildren.add(child);
            }
        }
    }
    
    private void updateMaterial() {
    	for(int i=0;i<mChildren.size();i++){
    		Material material = mMaterials.get(mCrossEyedType.toInt());
    		mChildren.get(i).setMaterial(material);
    	}
    }
    
    /**
     * Places the camera on a sphere of radius mSCSRadius around the center point. With the
     * defaults (angles 0 and 90, radius 350, center at the origin), eyeX = 1, eyeY = 0, eyeZ is
     * about 0 and eyeRotateX = 1, so the camera sits at (0, 350, 0) looking at the origin with z
     * up.
     */
    private void updateCameraPoint(Vector3 pointer, float degreeOffset){
        float eyeX = (float) Math.cos(Math.toRadians(mAngleX + degreeOffset));
        float eyeY = (float) Math.sin(Math.toRadians(mAngleX + degreeOffset));
        float eyeZ = (float) Math.cos(Math.toRadians(mAngleY));
        float eyeRotateX = (float) Math.sin(Math.toRadians(mAngleY));
        Vector3 centerPoint = new Vector3(0,0,0);
        switch(mCenterWay){
            case CENTER_MODEL:
            	if(isModelAvailable()){
            		// The model center is its position minus getDifferences, computed on a clone
            		// so the object's position is left unchanged.
            		Vector3 dif = mChildren.get(mCenterIndex).getDifferences();
            		Vector3 pos = mChildren.get(mCenterIndex).getPosition().clone();
            		pos.x += -dif.x;
            		pos.y += -dif.y;
            		pos.z += -dif.z;
            		centerPoint = pos;
            	}
                break;
            case CENTER_PRINT_BED:
                // Center of the bed: half of getPrintBedSize on x and y, at height 0.
                float radius = getPrintSpace().getPrintBedSize() * 0.5f;
                centerPoint = new Vector3(radius, radius, 0.0);
                break;
            case CENTER_PRINT_SPACE:
            default:
                // Center of the print volume: the print space position plus half of
                // getPrintBedSize on each axis.
                float len1 = getPrintSpace().getPrintBedSize() * 0.5f;
                centerPoint = getPrintSpace().getPosition();
                centerPoint.x += len1;
                centerPoint.y += len1;
                centerPoint.z += len1;
                break;
        }

        pointer.x = centerPoint.x + (mSCSRadius * eyeRotateX * eyeY);
        pointer.y = centerPoint.y + (mSCSRadius * eyeRotateX * eyeX);
        pointer.z = centerPoint.z + (mSCSRadius * eyeZ);
        // The angle is wrapped into 0 to 360 first, so mAngleY = 200 and -90 (as 270) both flip
        // z-up to -1.
        mZUp = ((mAngleY % 360) + 360) % 360 > 180 ? -1.0f : 1.0f;
        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0, (float) pointer.x, (float) pointer.y, (float) pointer.z,
                (float) centerPoint.x, (float) centerPoint.y, (float) centerPoint.z, 0f, 0f, mZUp);
    }
    
    /**
     * Must follow updateCameraPoint, because it reads mCamera1 and mViewMatrix from that call.
     */
    private void updateLightPoint(){
    	// Place the light at the camera position and transform it into eye space.
        Matrix.setIdentityM(mLightModelMatrix, 0);
        float[] lightPosInWorldSpace = new float[4];
        float[] lightPosInModelSpace = new float[]{ 0.0f, 0.0f, 0.0f, 1.0f };
        Matrix.translateM(mLightModelMatrix, 0, (float) mCamera1.x, (float) mCamera1.y, (float) mCamera1.z);
        Matrix.multiplyMV(lightPosInWorldSpace, 0, mLightModelMatrix, 0, lightPosInModelSpace, 0);
        Matrix.multiplyMV(mLightPosInEyeSpace, 0, mViewMatrix, 0, lightPosInWorldSpace, 0);
    }
    
    private void updatePrintSpace(){
    	// The print space is drawn with an identity model matrix, so zoom scale and object
    	// rotation never move it.
    	Matrix.setIdentityM(mModelMatrix, 0);
    	
        // calculate camera model view
        Matrix.multiplyMM(mMVModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0); 
        
        // calculate camera view projection
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVModelMatrix, 0);
        
        if(mPrintSpace != null){
            mPrintSpace.render(mMVPMatrix);
        }
    }
    
    private void updatePrintSpace(Vector3 pointer, int index){
    	Matrix.setIdentityM(mModelMatrix, 0);
    	
        // calculate camera model view
        Matrix.multiplyMM(mMVModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);	// parent model
        
        // calculate camera view projection
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVModelMatrix, 0);
        
        if(mPrintSpace != null){
            // Also passes the camera point and cross-eyed index through to the print space's
            // render.
            mPrintSpace.render(mMVPMatrix, pointer, index);
        }
    }
    
    /**
     * Builds mModelMatrix = scale * rotation * translation, so vertices are first translated to
     * the object's position, then rotated, then scaled by mScale. With rotations applied in x, y,
     * z order, a vertex is turned about z first, then y, then x. Only the centered object's
     * transform is built, and all children are drawn with it.
     */
    private void updateModelMatrix(){
    	if(!isModelAvailable()){
    		return;
    	}
    	float[] translateMatrix = new float[16];
    	float[] scaleMatrix = new float[16];
    	float[] scaleWithTranslateMatrix = new float[16];
    	float[] rotateXMatrix = new float[16];
    	
    	Object3D object = mChildren.get(mCenterIndex);
    	
    	// child rotate
    	Matrix.setIdentityM(rotateXMatrix, 0);
    	// Zero angles are skipped and leave the matrix unchanged.
    	if(object.getRotation().x != 0){
    		Matrix.rotateM(rotateXMatrix, 0, (float) object.getRotation().x, 1, 0, 0);
    	}
    	if(object.getRotation().y != 0){
    		Matrix.rotateM(rotateXMatrix, 0, (float) object.getRotation().y, 0, 1, 0);
    	}
    	if(object.getRotation().z != 0){
    		Matrix.rotateM(rotateXMatrix, 0, (float) object.getRotation().z, 0, 0, 1);
    	}
    	// child translate
	    Matrix.setIdentityM(translateMatrix, 0);
	    Matrix.translateM(translateMatrix, 0, (float) object.getPosition().x, (float) object.getPosition().y, (float) object.getPosition().z);
		    
		// For Zoom function
	    Matrix.setIdentityM(scaleMatrix, 0);
	    Matrix.scaleM(scaleMatrix, 0, mScale, mScale, mScale);
		    
	    Matrix.setIdentityM(mModelMatrix, 0);
	    Matrix.multiplyMM(scaleWithTranslateMatrix, 0, scaleMatrix, 0, rotateXMatrix, 0);
	    Matrix.multiplyMM(mModelMatrix, 0, scaleWithTranslateMatrix, 0, translateMatrix, 0);
    }
    
    private void updateModel(){
    	// calculate camera model view
        Matrix.multiplyMM(mMVModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);	// parent model
        
        // calculate camera view projection
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVModelMatrix, 0);
        
        // The default path lights with the eye-space position from updateLightPoint.
        renderAll(mChildren, new Vector3(mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]), null, 0);
    }
    
    private void updateModel(Vector3 pointer, int crossEyedIndex){
    	// calculate camera model view
        Matrix.multiplyMM(mMVModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);	// parent model
        
        // calculate camera view projection
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVModelMatrix, 0);
        
        // Cross-eyed passes light with the fixed world position set in init.
        renderAll(mChildren, mLightPosition, pointer, crossEyedIndex);
    }

    private void renderAll(Iterable<Object3D> object3Ds, Vector3 offset, Vector3 cameraPoint, int crossEyedIndex) {
        for (Object3D object :object3Ds) {
            if(object != null){
            	// An index of 0 selects the plain render; any other value uses the cross-eyed
            	// overload with the camera point.
            	if (crossEyedIndex == 0) {
	            	object.render(mMVPMatrix, mMVModelMatrix, offset);
            	} else {
                    object.render(mMVPMatrix, mMVModelMatrix, offset, cameraPoint, crossEyedIndex);		// for cross eyed
            	}
        	}
        }
    }

	/**
	 * Returns the compiled shader handle, or 0 after logging the info log and deleting the shader
	 * when compilation fails.
	 */
	public static int loadShader(int type, String shaderCode){
	    // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
	    // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
	    int shader = GLES20.glCreateShader(type);
	    // add the source code to the shader and compile it
	    GLES20.glShaderSource(shader, shaderCode);
	    GLES20.glCompileShader(shader);
	    
	    int[] loadResult = new int[1];
	    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, loadResult, 0);
	    if (loadResult[0] == 0) {
	        L.e(TAG, "Shader log: " + GLES20.glGetShaderInfoLog(shader));
	        GLES20.glDeleteShader(shader);
	        shader = 0;
	    }
	    return shader;
	}
	
	/**
	 * Checks to see if a GLES error has been raised.
	 */
	public static void checkGlError(String op) {
	    int error = GLES20.glGetError();
	    if (error != GLES20.GL_NO_ERROR) {
            L.e(TAG, op + ": glError " + error);
	        // Any pending GL error aborts the calling operation, with the op label in the message.
	        throw new RuntimeException(op + ": glError " + error);
	    }
	}

    public void setBackgroundColor(int a, int r, int g, int b) {
        // Channels in 0 to 255 map to 0.0 to 1.0; like every GLES call this needs the GL context
        // current, as in init.
        GLES20.glClearColor((float) r / 255.0f, (float) g / 255.0f, (float) b / 255.0f, (float) a / 255.0f);
    }
	
	public void setBackgroundColor(int color) {
        GLES20.glClearColor((float) Color.red(color) / 255.0f,
                (float) Color.green(color) / 255.0f,
                (float) Color.blue(color) / 255.0f,
                (float) Color.alpha(color) / 255.0f
        );
    }
    
    public void resetCamera() {
        // Resets only the orbit; mScale, the center index and the center mode keep their values.
        mAngleX = CAMERA_ANGLE_X;
        mAngleY = CAMERA_ANGLE_Y;
        mSCSRadius = CAMERA_Z;
    }

	public void setScaleFactor(float scale) {
	    // A model-space scale used by updateModelMatrix, separate from the camera radius.
	    mScale = scale;
    }

    public void setAngleX(float x) {
        // To move the x coordinate for eye position
        mAngleX = x;
    }
    
    public float getAngleX(){
    	return mAngleX;
    }

    public void setAngleY(float y) {
        // To move the y coordinate for eye position
        mAngleY = y;
    }
    
    public float getAngleY(){
    	return mAngleY;
    }
    
    public void setSCSRadius(float r) { 
        // To move the r coordinate for eye zoom
        mSCSRadius = r;
    }

    public float getSCSRadius(){
        return mSCSRadius;
    }
    
    public void zoom(float m) {
        // Divides the radius, so m = 2 moves from 350 to 175 and m = 0.1 gives 3500, clamped to
        // 1000; m = 0 gives positive infinity, also clamped to 1000.
        mSCSRadius = mSCSRadius / m;
        if (mSCSRadius > MAX_CAMERA_Z) {
            mSCSRadius = MAX_CAMERA_Z;
        } else if (mSCSRadius < MIN_CAMERA_Z) {
            mSCSRadius = MIN_CAMERA_Z;
        }
    }
    
    public void setZoom(float level){
    	mSCSRadius = level;
        if (mSCSRadius > MAX_CAMERA_Z) {
            mSCSRadius = MAX_CAMERA_Z;
        } else if (mSCSRadius < MIN_CAMERA_Z) {
            mSCSRadius = MIN_CAMERA_Z;
        }
    }
    
    public float getZoom(){
    	return mSCSRadius;
    }
    
    public void setCenterIndex(int index) {
    	// Not range-checked; see isModelAvailable.
    	mCenterIndex = index;
    }

	public void setCenterWay(int index) {
        // Any value other than CENTER_MODEL or CENTER_PRINT_BED centers on the print volume
        // through the switch's default case.
        mCenterWay = index;
    }
    
    public void autoRotate(boolean b) {
		mEnableAutoRotate = b;
	}
    
    public boolean isAutoRotate() {
        return mEnableAutoRotate;
    }
    
	public void showPrintSpace(boolean b) {
		mShowPrintSpace = b;
	}
    
	public boolean isPrintSpaceShown(){
		return mShowPrintSpace;
	}
	
    public PrintSpace getPrintSpace(){
    	return mPrintSpace;
    }
    
    public List<Object3D> get3DModels(){
    	// Returns the live shared list, not a copy.
    	return mChildren;
    }
    
    public void save(String path) throws IOException{
    	// Does nothing when no model is centered; otherwise rebuilds mModelMatrix on the calling
    	// thread and hands the centered object and that matrix to STLLoader.
    	if(!isModelAvailable()){
    		return;
    	}
    	updateModelMatrix();
    	STLLoader parser = new STLLoader(mChildren.get(mCenterIndex), path);
    	parser.save(1, mModelMatrix);
    }
}
