/*
 * Compiles one GL program from the vertex and fragment sources Shader gives for a render type,
 * caches its attribute and uniform locations, and exposes the setters Object3D.render calls each
 * frame. The constructor issues GL calls, so it must run on a thread with a current GL context.
 * Callers call useProgram before the setters, because uniform writes apply to the program in use.
 * If compiling or linking fails, the program stays 0.
 */
package com.belvanex.threedviewer.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.belvanex.threedviewer.Xyz;
import com.belvanex.threedviewer.math.Vector3;

import java.nio.FloatBuffer;

public class Material {
    private static final String TAG = "Material";

    /**
     * GL program name from createProgram; 0 when building failed.
     */
    private int mProgram;

    /**
     * Locations are filled by buildShader. A name the program does not use yields -1, and GL
     * ignores uniform writes to location -1.
     */
    private int mPositionHandle;

    private int mLightPosHandle;

    private int mMVPMatrixHandle;

    private int mMVMMatrixHandle;

    private int mNormalHandle;

    private int mColorHandle;
    
    private int mCameraHandle;
    
    private int mFlagHandle;
    private int mNearHandle;
    private int mFarHandle;

    // bytes per vertex (3 floats)
    protected final int VERTEX_STRIDE = 3 * 4;

    private static final float[] COLOR_GRAY = { .803921568627451f, .803921568627451f,
            .803921568627451f, 1.0f };

    // number of coordinates per vertex
    protected static final int COORDS_PER_VERTEX = 3;

    private String mVertexShader;

    private String mFragmentShader;

    /**
     * These must match identifiers in the GLSL sources; ACOLOR is looked up as a uniform, matching
     * the fragment shader's uniform vec4 aColor.
     */
    private static final String APOSITION = "aPosition";
    private static final String ANORMAL = "aNormal";
    private static final String ACOLOR = "aColor";
    private static final String MVMATRIX = "uMVMatrix";
    private static final String MVPMATRIX = "uMVPMatrix";
    private static final String ULIGHTPOS = "uLightPos";
    
    private static final String UCAMERA   = "uCamera";
    
    private static final String UFLAG = "uFlag";
    /**
     * These match the near and far uniforms of the cross-eyed fragment shader.
     */
    private static final String UNEAR   = "near";
    private static final String UFAR    = "far";

    /**
     * Builds the program at once, which is why construction needs a current GL context.
     */
    public Material(Xyz.RenderType type) {
        Shader shader = new Shader(type);
        mVertexShader = shader.getVertex();
        mFragmentShader = shader.getFragment();

        buildShader();
    }

    public void setMVPMatrix(float[] mvp) {
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvp, 0);
    }

    public void setMVMMatrix(float[] mvp) {
        GLES20.glUniformMatrix4fv(mMVMMatrixHandle, 1, false, mvp, 0);
    }

    /**
     * Points the position attribute at a bound VBO from offset 0 with stride 0, meaning tightly
     * packed; a negative id is ignored.
     */
    public void setVertices(int id) {
        if (id < 0)
            return;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0,
                0);
    }

    /**
     * Client-array variant: GL reads the FloatBuffer from its current position with a 12-byte
     * stride, the same as three tightly packed floats.
     */
    public void setVertices(FloatBuffer fb) {
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, VERTEX_STRIDE, fb);
    }

    public void setNormals(int id) {
        if (id < 0)
            return;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
        GLES20.glEnableVertexAttribArray(mNormalHandle);
        GLES20.glVertexAttribPointer(mNormalHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0,
                0);
    }

    public void setNormals(FloatBuffer nb) {
        GLES20.glEnableVertexAttribArray(mNormalHandle);
        // Rewinds first, because the pointer starts at the buffer's current position.
        nb.position(0);
        GLES20.glVertexAttribPointer(mNormalHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, VERTEX_STRIDE, nb);
    }

    public void setColor(float[] color) {
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
    }

    /**
     * Fills the aColor uniform with COLOR_GRAY, an opaque gray with equal channels, for the
     * flat-color shader.
     */
    public void setColor() {
        GLES20.glUniform4fv(mColorHandle, 1, COLOR_GRAY, 0);
    }

    /**
     * Narrows the double coordinates to float for glUniform3fv.
     */
    public void setLight(Vector3 lightPos) {
        float[] posArr = new float[] {
                (float)lightPos.x, (float)lightPos.y, (float)lightPos.z
        };
        GLES20.glUniform3fv(mLightPosHandle, 1, posArr, 0);
    }
    
    public void setCamera(Vector3 cameraPos) {
        float[] posArr = new float[] {
                (float)cameraPos.x, (float)cameraPos.y, (float)cameraPos.z
        };
        
        GLES20.glUniform3fv(mCameraHandle, 1, posArr, 0);
    }
    
    public void setFlag(int flag) {
        GLES20.glUniform1i(mFlagHandle, flag);
    }
    
    /**
     * Expects near <= far; Object3D.render swaps the two before calling.
     */
    public void setNearFar(float near, float far) {
        GLES20.glUniform1f(mNearHandle,  near);
        GLES20.glUniform1f(mFarHandle,   far );
    }

    /**
     * Turns off only the position attribute array that setVertices enabled.
     */
    public void disableArray() {
        GLES20.glDisableVertexAttribArray(getPositionHandle());
    }

    /**
     * Compiles the vertex stage, then the fragment stage, then links; any failed step returns 0.
     * checkGlError throws after a failed attach, and that exception is caught here and also turned
     * into 0.
     */
    public int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if(vertexShader == 0){
            return 0;
        }

        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if(pixelShader == 0){
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            try{
                GLES20.glAttachShader(program, vertexShader);
                checkGlError("glAttachShader");
                GLES20.glAttachShader(program, pixelShader);
                checkGlError("glAttachShader");
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS,
                        linkStatus, 0);
                // A failed link logs GL's info log and deletes the program, so no half-built name
                // is returned.
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    Log.e("ES20_ERROR", "Could not link program: ");
                    Log.e("ES20_ERROR", GLES20.glGetProgramInfoLog(program));
                    GLES20.glDeleteProgram(program);
                    GLES20.glDeleteShader(vertexShader);
                    GLES20.glDeleteShader(pixelShader);
                    program = 0;
                }
            }catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
        }

        return program;
    }

    /**
     * Returns the compiled shader name, or 0 after logging the info log and deleting the shader;
     * createProgram treats 0 as failure.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, TAG + " log: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    protected void buildShader() {
        mProgram = createProgram(mVertexShader, mFragmentShader);
        // Locations are read once here, so setGLProgram with a different program needs the handle
        // setters too.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, MVPMATRIX);
        mMVMMatrixHandle = GLES20.glGetUniformLocation(mProgram, MVMATRIX);
        mLightPosHandle = GLES20.glGetUniformLocation(mProgram, ULIGHTPOS);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, APOSITION);
        mNormalHandle = GLES20.glGetAttribLocation(mProgram, ANORMAL);
        mColorHandle = GLES20.glGetUniformLocation(mProgram, ACOLOR);
        
        // Camera, flag, near and far locations are fetched only in cross-eyed mode, so setCamera,
        // setFlag and setNearFar depend on that mode being on when this runs.
        if(Xyz.isCrossEyedEnabled()) {
            mCameraHandle = GLES20.glGetUniformLocation(mProgram, UCAMERA);
            mFlagHandle   = GLES20.glGetUniformLocation(mProgram, UFLAG);
            
            mNearHandle = GLES20.glGetUniformLocation(mProgram, UNEAR);
            mFarHandle  = GLES20.glGetUniformLocation(mProgram, UFAR );
        }
    }

    /**
     * Throws on the first pending error, so the loop body runs at most once; any further queued
     * errors stay for the next glGetError.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public void useProgram() {
        GLES20.glUseProgram(mProgram);
    }
    
    /**
     * Replaces the program without refreshing cached locations; match them with the handle setters
     * below.
     */
    public void setGLProgram(int program) {
        mProgram = program;
    }

    public int getGLProgram() {
        return mProgram;
    }

    /**
     * @param mvpMatrixHandle
     *            the mvpMatrixHandle to set
     */
    public void setMVPMatrixHandle(int mvpMatrixHandle) {
        mMVPMatrixHandle = mvpMatrixHandle;
    }

    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }

    /**
     * @param mvmMatrixHandle
     *            the mvmMatrixHandle to set
     */
    public void setMVMMatrixHandle(int mvmMatrixHandle) {
        mMVMMatrixHandle = mvmMatrixHandle;
    }

    public int getMVMMatrixHandle() {
        return mMVMMatrixHandle;
    }

    /**
     * @param positionHandle
     *            the positionHandle to set
     */
    public void setPositionHandle(int positionHandle) {
        mPositionHandle = positionHandle;
    }

    public int getPositionHandle() {
        return mPositionHandle;
    }

    /**
     * @param colorHandle
     *            the colorHandle to set
     */
    public void setColorHandle(int colorHandle) {
        mColorHandle = colorHandle;
    }

    public int getColorHandle() {
        return mColorHandle;
    }

    /**
     * @param normalHandle
     *            the normalHandle to set
     */
    public void setNormalHandle(int normalHandle) {
        mNormalHandle = normalHandle;
    }

    public int getNormalHandle() {
        return mNormalHandle;
    }

    /**
     * @param lightPosHandle
     *            the lightPosHandle to set
     */
    public void setLightHandle(int lightPosHandle) {
        mLightPosHandle = lightPosHandle;
    }

    public int getLightHandle() {
        return mLightPosHandle;
    }

    /**
     * @param cameraHandle the cameraHandle to set
     */
    public void setCameraHandle(int cameraHandle) {
        mCameraHandle = cameraHandle;
    }
    
    public int getCameraHandle() {
        return mCameraHandle;
    }
    
    /**
     * @param flagHandle the flagHandle to set
     */
    public void setFlagHandle(int flagHandle) {
        this.mFlagHandle = flagHandle;
    }
    
    public int getFlagHandle() {
        return mFlagHandle;
    }
}
