/*
 * Each test writes a small STL into a temporary folder with StlFiles, sometimes patches its bytes
 * in place, parses it with a new STLLoader, and checks the flat vertex array or the bounding box.
 * T1 and T2 are shared by every parsing test, so every encoding and patch must give the same 40 ×
 * 20 × 20.5 box.
 */
package com.belvanex.threedviewer.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belvanex.threedviewer.StlFiles;
import com.belvanex.threedviewer.math.Vector3;
import com.belvanex.threedviewer.renderer.PrintSpace;
import com.belvanex.threedviewer.renderer.object.Object3D;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The viewer's STL loader: both encodings into an Object3D, and the failures it reports. */
@RunWith(RobolectricTestRunner.class)
public class STLLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Together they span x from -10 to 30, y from -5 to 15 and z from 2 to 22.5, which gives the
     * box size 40 × 20 × 20.5.
     */
    private static final float[] T1 = {-10, 0, 2, 30, 0, 2, 0, 15, 2};
    private static final float[] T2 = {0, -5, 2, 10, 5, 22.5f, -3, 0, 7};

    private static void assertSize(double x, double y, double z, Object3D object) {
        Vector3 size = object.getBoundingBoxSize();
        assertEquals(x, size.x, 1e-4);
        assertEquals(y, size.y, 1e-4);
        assertEquals(z, size.z, 1e-4);
    }

    @Test
    public void parsesAsciiStl() throws Exception {
        File file = StlFiles.ascii(tmp.newFile("a.stl"), T1, T2);
        Object3D object = new STLLoader(file.getPath()).parse();

        float[] v = object.getVertices();
        // Two triangles of three vertices with three floats each make 18 values.
        assertEquals(18, v.length);
        // Indices 9 to 11 are the first vertex of T2, so triangles keep their file order.
        assertArrayEquals(new float[] {0, -5, 2}, new float[] {v[9], v[10], v[11]}, 0f);
        assertSize(40, 20, 20.5, object);
    }

    @Test
    public void parsesBinaryStlAndIgnoresACountBeyondTheData() throws Exception {
        File file = StlFiles.binary(tmp.newFile("b.stl"), T1, T2);
        assertSize(40, 20, 20.5, new STLLoader(file.getPath()).parse());

        // The header claims 1000 triangles but only two follow.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // Bytes 80 to 83 hold the little-endian count: 0xE8 + 3 × 256 = 1000.
        bytes[80] = (byte) 0xE8;
        bytes[81] = 3;
        Object3D object = new STLLoader(StlFiles.write(file, bytes).getPath()).parse();
        // Still 18 values, so parsing stops where the data ends instead of failing.
        assertEquals(18, object.getVertices().length);
    }

    @Test
    public void binaryFacetWithANaNNormalKeepsItsVertices() throws Exception {
        File file = StlFiles.binary(tmp.newFile("nan.stl"), T1, T2);
        // The first facet's normal x occupies bytes 84 to 87; bytes 84 and 85 are already zero, so
        // the two writes below make 0x7FC00000.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // The first facet's normal x becomes NaN (0x7FC00000, little-endian).
        bytes[86] = (byte) 0xC0;
        bytes[87] = 0x7F;
        Object3D object = new STLLoader(StlFiles.write(file, bytes).getPath()).parse();

        float[] v = object.getVertices();
        assertArrayEquals(new float[] {-10, 0, 2}, new float[] {v[0], v[1], v[2]}, 0f);
        assertSize(40, 20, 20.5, object);
    }

    @Test
    public void aModelKeepsItsOwnBoxWhenThePrintBedIsBuilt() throws Exception {
        Object3D object = new STLLoader(StlFiles.ascii(tmp.newFile("a.stl"), T1, T2).getPath()).parse();
        // Building a PrintSpace must leave the box of an already parsed model unchanged.
        new PrintSpace();
        assertEquals(-10, object.getBoundingBoxMin().x, 1e-4);
        assertEquals(22.5, object.getBoundingBoxMax().z, 1e-4);
    }

    @Test
    public void malformedMissingOrEmptyFilesThrowParsingException() throws Exception {
        File badNumber = StlFiles.write(tmp.newFile("bad.stl"),
                ("solid x\nfacet normal 0 0 1\nouter loop\nvertex 1 2 oops\nendloop\nendfacet\n")
                        .getBytes("US-ASCII"));
        // Three bytes, fewer than the 84 of a binary header.
        File tooShort = StlFiles.write(tmp.newFile("short.stl"), new byte[] {1, 2, 3});
        // A binary file with a count of zero: 84 bytes and no triangles.
        File noTriangles = StlFiles.binary(tmp.newFile("empty.stl"));
        File missing = new File(tmp.getRoot(), "missing.stl");
        for (File f : new File[] {badNumber, tooShort, noTriangles, missing}) {
            try {
                new STLLoader(f.getPath()).parse();
                // fail throws AssertionError, which the catch below does not swallow.
                fail("parsed " + f.getName());
            } catch (ParsingException expected) {
            }
        }
    }
}
