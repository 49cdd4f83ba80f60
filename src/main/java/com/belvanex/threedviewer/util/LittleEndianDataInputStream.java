/*
 * Input stream that reads the little-endian ints and floats of binary STL files (java.io's
 * DataInputStream reads big-endian). readInt and readFloat throw EOFException at the end of the
 * stream, and skip keeps skipping until n bytes are passed or the stream ends.
 */
package com.belvanex.threedviewer.util;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianDataInputStream extends FilterInputStream {

    public LittleEndianDataInputStream(InputStream in) {
        super(new DataInputStream(in));
    }

    @Override
    public long skip(long n) throws IOException {
        return ((DataInputStream) in).skipBytes((int) n);
    }

    public int readInt() throws IOException {
        return Integer.reverseBytes(((DataInputStream) in).readInt());
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
