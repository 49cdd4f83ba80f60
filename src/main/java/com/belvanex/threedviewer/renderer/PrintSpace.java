/*
 * Builds and draws the print bed as a flat square on the z = 0 plane: a thick outer frame, a
 * thinner grid every 10 units, and a small filled triangle just past the positive-y edge. resize()
 * turns the current bed size into three vertex buffers, and render() binds the material and draws
 * them in this order: grid, frame, triangle fill, triangle outline. The bed size is a static
 * field, so all instances share it, and constructing a new instance resets it to the default. The
 * warning flag turns the grid, frame and triangle fill red.
 */
package com.belvanex.threedviewer.renderer;

import android.opengl.GLES20;

import com.belvanex.threedviewer.math.Vector3;
import com.belvanex.threedviewer.renderer.object.Object3D;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PrintSpace extends Object3D {
    private static final String TAG = PrintSpace.class.getSimpleName();

    /**
     * Upper bound accepted by setPrintBedSize; larger or non-positive sizes fall back to
     * DEFAULT_SIZE.
     */
    public static final float MAX_PRINTSPACE = 800.0f;
    public static final int DEFAULT_SIZE = 175;

    /**
     * Static, so shared by every instance; the constructor and setPrintBedSize both overwrite it,
     * but only the calling instance's buffers are rebuilt.
     */
    private static float mSize = DEFAULT_SIZE;

    /**
     * Byte stride of one vertex: three floats of four bytes each, matching COORDS_PER_VERTEX.
     */
    private static final int VERTEX_STRIDE = 12;
    private static final int COORDS_PER_VERTEX = 3;

    private static final float[] COLOR_PRIMARY_LINE = {0.337f, 0.384f, 0.439f, 1.0f};
    private static final float[] COLOR_SECONDARY_LINE = {0.494f, 0.608f, 0.741f, 1.0f};
    private static final float[] COLOR_BLUE = {0.2627451f, 0.5254902f, 0.9098039f, 1.0f};
    private static final float[] COLOR_RED = {0.9098039f, 0.2627451f, 0.2627451f, 1.0f};

    private FloatBuffer mTriVertexBuffer;
    private FloatBuffer mFrameLineVertexBuffer;
    private FloatBuffer mSecondaryLineVertexBuffer;

    /**
     * Read on every render call; when true, the grid, frame and triangle fill are drawn red.
     */
    private boolean isWarning;

    public PrintSpace() {
        mSize = DEFAULT_SIZE;

        // Buffers must exist before the first render, since render uses them without a null check.
        resize();
    }

    /**
     * Needs a material; without one it returns before any GL state is touched.
     */
    public void render(float[] mvpMatrix) {
        if (mMaterial == null) {
            return;
        }

        mMaterial.useProgram();

        mMaterial.setVertices(mTriVertexBuffer);
        mMaterial.setColor(COLOR_PRIMARY_LINE);
        mMaterial.setMVPMatrix(mvpMatrix);

        // The bed is drawn opaque with depth testing, so nearer geometry can hide it.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        if (isWarning) {
            mMaterial.setColor(COLOR_RED);
        } else {
            mMaterial.setColor(COLOR_SECONDARY_LINE);
        }

        // step1. 서브 라인 그리기
        GLES20.glLineWidth(1.0f);

        GLES20.glVertexAttribPointer(getMaterial().getPositionHandle(), COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mSecondaryLineVertexBuffer);
        // Vertex count is the buffer's float capacity divided by three. At size 175 the grid holds
        // 204 floats, which is 68 vertices or 34 lines.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, mSecondaryLineVertexBuffer.capacity() / COORDS_PER_VERTEX);

        // step2. 테두리 라인 그리기
        if (isWarning) {
            mMaterial.setColor(COLOR_RED);
        } else {
            mMaterial.setColor(COLOR_PRIMARY_LINE);
        }

        GLES20.glLineWidth(3.0f);

        GLES20.glVertexAttribPointer(getMaterial().getPositionHandle(), COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mFrameLineVertexBuffer);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, mFrameLineVertexBuffer.capacity() / COORDS_PER_VERTEX);

        // step3. 삼각형 그리기
        if (isWarning) {
            mMaterial.setColor(COLOR_RED);
        } else {
            mMaterial.setColor(COLOR_BLUE);
        }

        // This pointer stays bound for the outline draw below, so the line loop reuses the same
        // three vertices.
        GLES20.glVertexAttribPointer(getMaterial().getPositionHandle(), COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mTriVertexBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);

        // step4. 삼각형 테두리 그리기
        mMaterial.setColor(COLOR_PRIMARY_LINE);
        // The outline ignores the warning flag and always uses the primary line color.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 3);

        mMaterial.disableArray();
    }

    public void render(float[] mvpMatrix, Vector3 modelSize, int size) {
        if (mMaterial == null) {
            return;
        }
    }

    /**
     * Accepts sizes in (0, 800]. Anything else, such as 0, -5, 900 or NaN, resets to 175. Either
     * way the buffers are rebuilt.
     */
    public void setPrintBedSize(float printSpaceSize) {
        if (printSpaceSize > 0 && printSpaceSize <= MAX_PRINTSPACE) {
            mSize = printSpaceSize;
        } else {
            mSize = DEFAULT_SIZE;
        }

        resize();
    }

    public float getPrintBedSize() {
        return mSize;
    }

    /**
     * Recomputes all vertex buffers from mSize, centred on the origin with half-size mSize / 2.
     */
    private void resize() {
        // 삼각형 좌표 구하기
        float[] TRI_COORDS = new float[9];

        TRI_COORDS[0] = 5f;
        // The triangle's base sits 5 units beyond the top edge and its apex 10 units beyond. For
        // size 175 the base is at y = 92.5 from x = -5 to 5, and the apex is at (0, 97.5).
        TRI_COORDS[1] = mSize / 2 + 5f;
        TRI_COORDS[2] = -0f;

        TRI_COORDS[3] = -5f;
        TRI_COORDS[4] = mSize / 2 + 5f;
        TRI_COORDS[5] = -0f;

        TRI_COORDS[6] = 0f;
        TRI_COORDS[7] = mSize / 2 + 10f;
        TRI_COORDS[8] = -0f;

        mTriVertexBuffer = mapVBO(TRI_COORDS);

        /// 테두리 라인, 서브 라인 좌표 구하기   
        List<Float> frameLineList = new ArrayList<>();
        List<Float> triList = new ArrayList<>();
        List<Float> secondaryLineList = new ArrayList<>();

        float coord = -mSize / 2;

        // step1. 테두리 좌표 구하기
        frameLineList.add(mSize / 2);
        frameLineList.add(mSize / 2);
        frameLineList.add(0f);
        frameLineList.add(mSize / 2);
        frameLineList.add(-mSize / 2);
        frameLineList.add(0f);

        frameLineList.add(-mSize / 2);
        frameLineList.add(mSize / 2);
        frameLineList.add(0f);
        frameLineList.add(-mSize / 2);
        frameLineList.add(-mSize / 2);
        frameLineList.add(0f);

        frameLineList.add(mSize / 2);
        frameLineList.add(mSize / 2);
        frameLineList.add(0f);
        frameLineList.add(-mSize / 2);
        frameLineList.add(mSize / 2);
        frameLineList.add(0f);

        frameLineList.add(mSize / 2);
        frameLineList.add(-mSize / 2);
        frameLineList.add(0f);
        frameLineList.add(-mSize / 2);
        frameLineList.add(-mSize / 2);
        frameLineList.add(0f);

        // step2. 서브 라인 좌표 구하기
        coord += 10f;

        // Each step adds one vertical and one horizontal line at the same offset. For size 175,
        // coord runs -77.5, -67.5, …, 82.5, which is 17 steps.
        while (coord < mSize / 2) {
            secondaryLineList.add(coord);
            secondaryLineList.add(-mSize / 2);
            secondaryLineList.add(0f);
            secondaryLineList.add(coord);
            secondaryLineList.add(mSize / 2);
            secondaryLineList.add(0f);

            secondaryLineList.add(mSize / 2);
            secondaryLineList.add(coord);
            secondaryLineList.add(0f);
            secondaryLineList.add(-mSize / 2);
            secondaryLineList.add(coord);
            secondaryLineList.add(0f);

            coord += 10f;
        }

        float[] frameLineCoords = new float[frameLineList.size()];
        float[] triCoords = new float[triList.size()];
        float[] secondaryLineCoords = new float[secondaryLineList.size()];

        for (int i = 0; i < frameLineCoords.length; i++) {
            frameLineCoords[i] = frameLineList.get(i);
        }

        for (int i = 0; i < triCoords.length; i++) {
            triCoords[i] = triList.get(i);
        }

        for (int i = 0; i < secondaryLineCoords.length; i++) {
            secondaryLineCoords[i] = secondaryLineList.get(i);
        }

        mFrameLineVertexBuffer = mapVBO(frameLineCoords);
        mSecondaryLineVertexBuffer = mapVBO(secondaryLineCoords);

        setBoundingBox(0, 0, 0, mSize, mSize, mSize);
    }

    /**
     * True only if all three model dimensions fit within boundsize, with equality counting as a
     * fit. Any exception, such as one from a null modelSize, is printed and yields false.
     */
    public static boolean isPrintableWithSize(float boundsize, Vector3 modelSize) {
        try {
            if (boundsize >= modelSize.x && boundsize >= modelSize.y && boundsize >= modelSize.z) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Takes effect on the next render call.
     */
    public void enableWarningColor(boolean warning) {
        isWarning = warning;
    }
}
