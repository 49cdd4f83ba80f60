/*
 * Writes tiny STL files for the viewer tests: ASCII text or binary (80-byte header, little-endian
 * triangle count, 50 bytes per triangle).
 */
package com.belvanex.threedviewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StlFiles {
    /** Each triangle is 9 floats: three x, y, z vertices. */
    public static File ascii(File file, float[]... triangles) throws IOException {
        StringBuilder sb = new StringBuilder("solid test\n");
        for (float[] t : triangles) {
            sb.append("  facet normal 0 0 1\n    outer loop\n");
            // Steps three floats at a time, one vertex line per step; any floats past index 8 are
            // ignored.
            for (int i = 0; i < 9; i += 3) {
                sb.append("      vertex ").append(t[i]).append(' ').append(t[i + 1]).append(' ').append(t[i + 2]).append('\n');
            }
            sb.append("    endloop\n  endfacet\n");
        }
        return write(file, sb.append("endsolid test\n").toString().getBytes("US-ASCII"));
    }

    public static File binary(File file, float[]... triangles) throws IOException {
        // 84 header bytes plus 50 per triangle, for example 184 for two; the puts fill the buffer
        // exactly, so array() is the whole file.
        ByteBuffer buf = ByteBuffer.allocate(84 + 50 * triangles.length).order(ByteOrder.LITTLE_ENDIAN);
        // The 80-byte header stays as the zeros that allocate gives.
        buf.position(80);
        buf.putInt(triangles.length);
        for (float[] t : triangles) {
            // Every facet gets the normal (0, 0, 1).
            buf.putFloat(0).putFloat(0).putFloat(1);
            // Writes every float of t, so each array must hold exactly 9 to keep each record at 50
            // bytes.
            for (float f : t) {
                buf.putFloat(f);
            }
            buf.putShort((short) 0);
        }
        return write(file, buf.array());
    }

    /**
     * Replaces any existing content, which lets tests rewrite a file with patched bytes.
     */
    public static File write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
