/*
 * Holds one triangle mesh as vertex, normal and index arrays, copies them into native-order direct
 * buffers, and draws it through a Material. setAll stores the arrays, recomputes the axis-aligned
 * box from the vertices and only then builds the buffers, because initBuffer anchors the position
 * at the centre of the box's base. Position and rotation are vectors that move, rotate and
 * setPosition change; render itself only uses the matrices the caller passes in.
 */
package com.belvanex.threedviewer.renderer.object;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.belvanex.threedviewer.math.Vector3;
import com.belvanex.threedviewer.shader.Material;
import com.belvanex.threedviewer.util.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class Object3D {
    private static final float[] COLOR = { .2f, .7098039215686275f, .8980392156862745f, 1.0f };

    /**
     * Flat x,y,z triples; updateBoundingBox picks the axis of each entry by its index modulo 3.
     */
    protected float[] mVerticesArr;
    protected float[] mNormalsArr;
    protected int[] mIndicesArr;

    protected Material mMaterial;
    /**
     * Direct buffers built by mapVBO in initBuffer; each is null when its source array was null.
     */
    protected FloatBuffer mVertexBuffer;
    protected IntBuffer mDrawListBuffer;
    protected FloatBuffer mNormalBuffer;

    private Vector3 mPosition = new Vector3();
    private Vector3 mRotation = new Vector3();

    /**
     * Offset from the anchor chosen in initBuffer back to the origin; setPosition adds it to every
     * requested position, so initBuffer must run first.
     */
    private Vector3 mDifferences;

    private Vector3 mMin;
    private Vector3 mMax;
    

    // Bounding box
    private Vector3 mSize;

    /**
     * The corners start as new zero vectors until setAll or setBoundingBox fills them.
     */
    public Object3D() {
        mMin = new Vector3();
        mMax = new Vector3();
        mSize = new Vector3();
    }

    /**
     * Refills the caller's index buffer on each call and rewinds it so GL reads from element 0;
     * its capacity must be at least indices.length or put throws BufferOverflowException.
     */
    protected void drawElements(ShortBuffer ibb, short[] indices, int mode) {
        ibb.clear();
        ibb.put(indices);
        ibb.position(0);

        GLES20.glDrawElements(mode,
                indices.length, GLES20.GL_UNSIGNED_SHORT, ibb);
    }

    /**
     * Same as the short version, but with 32-bit indices.
     */
    protected void drawElements(IntBuffer ibb, int[] indices, int mode) {
        ibb.clear();
        ibb.put(indices);
        ibb.position(0);

        GLES20.glDrawElements(mode,
                indices.length, GLES20.GL_UNSIGNED_INT, ibb);
    }

    /**
     * @param verticesArr
     * @param normalsArr
     * @param indicesArr
     */
    public void setAll(float[] verticesArr, float[] normalsArr, int[] indicesArr) {
        // The arrays are kept by reference, not copied.
        mVerticesArr = verticesArr;
        mNormalsArr = normalsArr;
        mIndicesArr = indicesArr;

        // Order matters: initBuffer reads mMin and mMax, which this call fills from the new
        // vertices.
        updateBoundingBox();
        initBuffer();
    }

    public void initBuffer() {
        // The anchor is the box centre in x and y but its lowest z, the middle of the base.
        // Example: min (0,0,1) and max (4,2,3) give sum (4,2,4), anchor (2,1,1) and differences
        // (-2,-1,-1).
        Vector3 tmpv = Vector3.addAndCreate(mMax, mMin);
        Vector3 pos = new Vector3(tmpv.x * .5, tmpv.y * .5, mMin.z);

        mDifferences = new Vector3(-pos.x, -pos.y, -pos.z);
        mPosition = pos;

        L.e(getClass(), "initBuffer pos {%f, %f, %f}", mPosition.x, mPosition.y, mPosition.z);

        // Each array is copied into a direct buffer that Material hands to glVertexAttribPointer.
        mVertexBuffer = mapVBO(mVerticesArr);
        mDrawListBuffer = mapVBO(mIndicesArr);

        mNormalBuffer = mapVBO(mNormalsArr);
    }

    /**
     * @param mvpMatrix
     * @param mvmMatrix
     */
    public void render(float[] mvpMatrix, float[] mvmMatrix, Vector3 lightPos) {
        // Nothing is drawn without a material, since the program and attribute locations come from
        // it.
        if (mMaterial == null)
            return;

        // useProgram must come before the uniform setters, because glUniform writes go to the
        // program in use.
        mMaterial.useProgram();

        mMaterial.setVertices(mVertexBuffer);
        mMaterial.setNormals(mNormalBuffer);
        mMaterial.setColor();

        mMaterial.setMVMMatrix(mvmMatrix);
        mMaterial.setMVPMatrix(mvpMatrix);

        mMaterial.setLight(lightPos);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mIndicesArr.length);

        mMaterial.disableArray();
    }

    /**
     * Variant for the cross-eyed shaders; it also sends the camera and flag, and for flag above 2
     * the near and far distances that the depth pass scales against.
     */
    public void render(float[] mvpMatrix, float[] mvmMatrix, Vector3 lightPos, Vector3 cameraPos, int flag) {
        if (mMaterial == null)
            return;

        mMaterial.useProgram();

        mMaterial.setVertices(mVertexBuffer);
        mMaterial.setNormals(mNormalBuffer);

        mMaterial.setMVMMatrix(mvmMatrix);
        mMaterial.setMVPMatrix(mvpMatrix);

        mMaterial.setLight(lightPos);
        mMaterial.setCamera(cameraPos);
        mMaterial.setFlag(flag);

        if (flag > 2) {
            float dis[] = new float[4];
            float far = -Float.MAX_VALUE;
            
            
            // Takes each of the eight box corners into eye space; OpenGL's eye looks down -z, so the
            // negated z is the distance in front of the camera.
            float near = Float.MAX_VALUE;
            double[] box = getBoundingBox();
            for (int i = 0; i < box.length; i += 3) {
                Matrix.multiplyMV(dis, 0, mvmMatrix, 0, new float[] {(float)box[i], (float)box[i + 1], (float)box[i + 2], 1.0f} , 0);
                far = Math.max(far, -dis[2]);
                near = Math.min(near, -dis[2]);
            }
            
            // swap so that near <= far
            if (far < near) {
                // Swap without a temporary: far=2, near=5 gives far=7, then near=2, then far=5.
                far += near;
                near = far - near;
                far = far - near;
            }
            
            mMaterial.setNearFar(near, far);    
        }
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mIndicesArr.length);
        
        mMaterial.disableArray();
    }

    /**
     * Adds value to one coordinate of the position, then rebuilds the box.
     */
    public void move(Vector3.Axis axis, double value) {
        switch (axis) {
            case X:
                mPosition.x += value;
                break;
            case Y:
                mPosition.y += value;
                break;
            case Z:
                mPosition.z += value;
                break;
        }

        updateBoundingBox();
        
        L.e(getClass(), "pos {%f, %f, %f}", mPosition.x, mPosition.y, mPosition.z);
    }

    /**
     * Adds the offset on all three axes at once.
     */
    public void move(double x, double y, double z) {
        mPosition.x += x;
        mPosition.y += y;
        mPosition.z += z;

        updateBoundingBox();
        
        L.e(getClass(), "pos {%f, %f, %f}", mPosition.x, mPosition.y, mPosition.z);
    }

    public Vector3 getDifferences() {
        return mDifferences;
    }

    /**
     * mPosition becomes the caller's own vector, so later move calls change that object too.
     */
    public void setPosition(Vector3 pos) {
        mPosition = pos;
        mPosition.add(mDifferences);

        updateBoundingBox();
    }

    /**
     * The stored position is the requested point plus mDifferences; with differences (-2,-1,-1),
     * asking for (10,0,0) stores (8,-1,-1).
     */
    public void setPosition(double x, double y, double z) {
        mPosition.x = x;
        mPosition.y = y;
        mPosition.z = z;
        mPosition.add(mDifferences);

        updateBoundingBox();
        
        L.e(getClass(), "diff {%f, %f, %f}", mDifferences.x, mDifferences.y, mDifferences.z);
        L.e(getClass(), "pos {%f, %f, %f}", mPosition.x, mPosition.y, mPosition.z);
    }

    public Vector3 getPosition() {
        return mPosition;
    }

    /**
     * @return the mRotation
     */
    public Vector3 getRotation() {
        return mRotation;
    }

    public void setRotation(double x, double y, double z) {
        mRotation.x = x;
        mRotation.y = y;
        mRotation.z = z;
        
        updateBoundingBox();
    }

    /**
     * Adds value, in whatever unit the caller uses, to one rotation component.
     */
    public void rotate(Vector3.Axis axis, float value) {
        switch (axis) {
            case X:
                mRotation.x += value;
                break;
            case Y:
                mRotation.y += value;
                break;
            case Z:
                mRotation.z += value;
                break;
        }

        updateBoundingBox();
    }

    /**
     * Starts from plus and minus Double.MAX_VALUE so the first vertex always replaces both bounds.
     * It then keeps a running min and max per axis over every coordinate, in new corner objects.
     */
    public void updateBoundingBox() {
        mMin = new Vector3(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        mMax = new Vector3(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

        for (int i = 0; i < mVerticesArr.length; ++i) {
            switch (i % 3) {
                case 0:
                    mMax.x = Math.max(mVerticesArr[i], mMax.x);
                    mMin.x = Math.min(mVerticesArr[i], mMin.x);
                    break;
                case 1:
                    mMax.y = Math.max(mVerticesArr[i], mMax.y);
                    mMin.y = Math.min(mVerticesArr[i], mMin.y);
                    break;
                case 2:
                    mMax.z = Math.max(mVerticesArr[i], mMax.z);
                    mMin.z = Math.min(mVerticesArr[i], mMin.z);
                    break;
            }
        }

        // Size per axis is max minus min; for min (0,0,1) and max (4,2,3) it is (4,2,2).
        mSize = Vector3.subtractAndCreate(mMax, mMin);
    }

    /**
     * Stores the given vectors by reference as the corners.
     */
    public void setBoundingBox(Vector3 min, Vector3 max) {
        mMin = min;
        mMax = max;

        mSize = Vector3.subtractAndCreate(mMax, mMin);
    }

    /**
     * Writes into the existing corner objects, so anyone holding vectors from
     * getBoundingBoxMin or getBoundingBoxMax sees the change.
     */
    public void setBoundingBox(float xmin, float ymin, float zmin, float xmax, float ymax,
            float zmax) {
        mMin.x = xmin;
        mMin.y = ymin;
        mMin.z = zmin;
        mMax.x = xmax;
        mMax.y = ymax;
        mMax.z = zmax;

        mSize = Vector3.subtractAndCreate(mMax, mMin);
    }

    public Vector3 getBoundingBoxSize() {
        return mSize;
    }

    public Vector3 getBoundingBoxMax() {
        return mMax;
    }

    public Vector3 getBoundingBoxMin() {
        return mMin;
    }

    /**
     * @return the bounding box, 8 points (x, y, z) representing the box.
     */
    public double[] getBoundingBox() {
        double[] box = null;

        // 24 doubles. Corners 00 to 03 lie on the max-y face and 04 to 07 on the min-y face, with
        // the same x,z order on each face.
        box = new double[] {
            mMin.x, mMax.y, mMax.z, // 00
            mMin.x, mMax.y, mMin.z, // 01
            mMax.x, mMax.y, mMin.z, // 02
            mMax.x, mMax.y, mMax.z, // 03
            
            mMin.x, mMin.y, mMax.z, // 04
            mMin.x, mMin.y, mMin.z, // 05
            mMax.x, mMin.y, mMin.z, // 06
            mMax.x, mMin.y, mMax.z // 07
        };

        return box;
    }

    public float[] getVertices() {
        return mVerticesArr;
    }

    /**
     * Copies into a direct buffer, 4 bytes per float, in native byte order as GL expects of client
     * arrays, then rewinds so reads start at element 0. Null in gives null out.
     */
    protected FloatBuffer mapVBO(float[] arr) {
        if (arr == null)
            return null;

        ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length * 4);
        vbb.order(ByteOrder.nativeOrder());

        FloatBuffer buf = vbb.asFloatBuffer();
        buf.put(arr);
        buf.position(0);
        return buf;
    }

    protected IntBuffer mapVBO(int[] arr) {
        if (arr == null)
            return null;

        ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length * 4);
        vbb.order(ByteOrder.nativeOrder());

        IntBuffer buf = vbb.asIntBuffer();
        buf.put(arr);
        buf.position(0);
        return buf;
    }

    /**
     * Same pattern for 16-bit values, 2 bytes each.
     */
    protected ShortBuffer mapVBO(short[] arr) {
        if (arr == null)
            return null;

        ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length * 2);
        vbb.order(ByteOrder.nativeOrder());

        ShortBuffer buf = vbb.asShortBuffer();
        buf.put(arr);
        buf.position(0);
        return buf;
    }

    public void setMaterial(Material material) {
        mMaterial = material;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    /**
     * clear() only resets each buffer's position and limit; the buffers and their contents stay
     * referenced by the fields.
     */
    public void destroy() {
        if(mVertexBuffer != null){
            mVertexBuffer.clear();
        }

        if (mDrawListBuffer != null) {
            mDrawListBuffer.clear();
        }

        if (mNormalBuffer != null) {
            mNormalBuffer.clear();
        }
        
        // Once these are null, updateBoundingBox, and with it move, rotate and setPosition, throws
        // NullPointerException.
        mVerticesArr = null;
        mNormalsArr = null;
        mIndicesArr = null;
    }
}
