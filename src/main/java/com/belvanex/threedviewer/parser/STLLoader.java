/*
 * Loader for STL models, ASCII or binary. parse() reads the file with Gcode's readers (parse
 * only, no GL calls, so it can run on a loader thread) and returns an Object3D holding 9 vertex
 * floats and 9 normal floats per triangle with indices 0..n-1. save() writes a given Object3D,
 * moved by a model matrix, back to an STL file.
 */
package com.belvanex.threedviewer.parser;

import android.opengl.Matrix;

import com.belvanex.threedviewer.renderer.object.Object3D;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class STLLoader extends Loader {
    /**
     * Binary STL, the only format save writes.
     */
    private static final int FORMAT_BINARY = 1;

    /**
     * Output path of save; the one-argument constructor's path is the input file of parse.
     */
    private String mPath;

    public STLLoader(String path) {
        super(path);
    }

    public STLLoader(Object3D object, String path) {
        super(object);
        mPath = path;
    }

    /**
     * Throws ParsingException when the file is missing, unreadable, malformed or has no triangles.
     */
    @Override
    public Object3D parse() throws ParsingException {
        Gcode stl;
        try {
            stl = new Gcode(getFile(), false);
        } catch (RuntimeException e) {
            throw new ParsingException("Malformed STL file " + getFile(), e);
        }
        if (stl.mVerticesArr == null || stl.mVerticesArr.length == 0) {
            throw new ParsingException("No triangles read from " + getFile());
        }
        Object3D object = new Object3D();
        object.setAll(stl.mVerticesArr, stl.mNormalsArr, stl.mIndicesArr);
        setObject3D(object);
        return object;
    }

    /**
     * Writes the object's triangles, each vertex multiplied by modelMatrix, as a binary STL file
     * (format 1); each facet normal is computed from its moved vertices.
     */
    public void save(int format, float[] modelMatrix) throws IOException {
        if (format != FORMAT_BINARY) {
            throw new IOException("Unsupported STL format " + format);
        }
        float[] vertices = getObject3D().getVertices();
        int triangles = vertices.length / 9;
        OutputStream out = new BufferedOutputStream(new FileOutputStream(mPath));
        try {
            ByteBuffer buf = ByteBuffer.allocate(84).order(ByteOrder.LITTLE_ENDIAN);
            buf.position(80);
            buf.putInt(triangles);
            out.write(buf.array());
            // Each product writes 4 floats (x, y, z, w); the next vertex overwrites the w.
            float[] v = new float[10];
            float[] in = new float[4];
            for (int t = 0; t < triangles; t++) {
                for (int k = 0; k < 3; k++) {
                    in[0] = vertices[t * 9 + k * 3];
                    in[1] = vertices[t * 9 + k * 3 + 1];
                    in[2] = vertices[t * 9 + k * 3 + 2];
                    in[3] = 1f;
                    Matrix.multiplyMV(v, k * 3, modelMatrix, 0, in, 0);
                }
                // Cross product of the two edges from the first vertex, scaled to unit length.
                float ax = v[3] - v[0], ay = v[4] - v[1], az = v[5] - v[2];
                float bx = v[6] - v[0], by = v[7] - v[1], bz = v[8] - v[2];
                float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
                float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (len > 0) {
                    nx /= len;
                    ny /= len;
                    nz /= len;
                }
                buf = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
                buf.putFloat(nx).putFloat(ny).putFloat(nz);
                for (int i = 0; i < 9; i++) {
                    buf.putFloat(v[i]);
                }
                out.write(buf.array());
            }
        } finally {
            out.close();
        }
    }
}
