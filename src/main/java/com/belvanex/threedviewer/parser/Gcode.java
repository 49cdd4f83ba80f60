/*
 * Loads a triangle mesh from an STL file, which may be ASCII or binary, and draws it with OpenGL
 * ES 2.0 using directional lighting. The constructor checks the first 300 characters of the file
 * to pick a reader. The chosen reader fills flat vertex and normal arrays, and the binary reader
 * also widens the per-axis min/max fields. The constructor then copies these arrays into
 * native-order direct buffers and links a shader program, so it needs a current GL context. draw()
 * binds those buffers and uniforms, renders the triangles, and then draws outline loops from fixed
 * four-corner index lists.
 */
package com.belvanex.threedviewer.parser;

import android.opengl.GLES20;
import android.util.Log;

import com.belvanex.threedviewer.renderer.XyzRenderer;
import com.belvanex.threedviewer.shader.FragmentShader;
import com.belvanex.threedviewer.shader.VertexShader;
import com.belvanex.threedviewer.util.LittleEndianDataInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Gcode {

	/**
	 * Three floats per vertex; at 4 bytes per float this gives the 12-byte VERTEX_STRIDE below.
	 */
	static final int COORDS_PER_VERTEX = 3;
	/**
	 * Holds 0..n-1 with one entry per vertex; draw() uses only its length, as the vertex count for
	 * glDrawArrays.
	 */
	int[] mIndicesArr;
	/**
	 * Flat x,y,z triples; mNormalsArr runs parallel, so entry i of each describes the same vertex.
	 */
	float[] mVerticesArr;
	float[] mNormalsArr;
	File mFile;
	private final int VERTEX_STRIDE = 4 * COORDS_PER_VERTEX;

	/**
	 * Linked once in the constructor; every handle below is a location looked up in this program.
	 */
	private final int mProgram;
	private int mMVPMatrixHandle;
	private int mMVMMatrixHandle;
	private int mPositionHandle;
	private int mNormalHandle;
	private int mLightPosHandle;
	private int mColorHandle;


	private final FloatBuffer mVertexBuffer;
	private final FloatBuffer mSquareBuffer;
	private final FloatBuffer mNormalBuffer;

	private final ShortBuffer mDrawListBuffer;

	/**
	 * RGBA colour sent to the aColor uniform on every draw.
	 */
	float COLOR[] = {0.2f, 0.70980392f, 0.89803922f, 1.0f};

	/**
	 * The bounds start at 0 and only widen, so they always include the origin; a mesh lying
	 * entirely in x 5..10 ends with mMinX 0 and mMaxX 10.
	 */
	float mMaxX = 0.0f;
	float mMaxY = 0.0f;
	float mMaxZ = 0.0f;

	float mMinX = 0.0f;
	float mMinY = 0.0f;
	float mMinZ = 0.0f;

	/**
	 * Eight box corners: 0-3 lie at max Y and 4-7 at min Y, in the order the draw-order arrays
	 * below refer to.
	 */
	float mSquareCoords[] = {
			mMinX, mMaxY, mMaxZ,  // 0
			mMinX, mMaxY, mMinZ,   // 1
			mMaxX, mMaxY, mMinZ,   // 2
			mMaxX, mMaxY, mMaxZ,  // 3
			mMinX, mMinY, mMaxZ,  // 4
			mMinX, mMinY, mMinZ,   // 5
			mMaxX, mMinY, mMinZ,   // 6
			mMaxX, mMinY, mMaxZ,  // 7
	};

	/**
	 * Each array names four corners of one box face for GL_LINE_LOOP: 1 is the max-Y face, 2 the
	 * min-Y face, 3 the min-X face, 4 the max-X face, 5 the max-Z face and 6 the min-Z face.
	 */
	private final short mDrawOrder1[] = {0, 1, 2, 3};
	private final short mDrawOrder2[] = {4, 5, 6, 7};
	private final short mDrawOrder3[] = {0, 4, 5, 1};
	private final short mDrawOrder4[] = {3, 2, 6, 7};
	private final short mDrawOrder5[] = {0, 3, 7, 4};
	private final short mDrawOrder6[] = {1, 2, 5, 6};
	

	/**
	 * Construct the Gcode
	 *
	 * @param file    The STL file, in ASCII or binary format.
	 */
	public Gcode(File file) {
		this(file, true);
	}

	/**
	 * With withGl false only the file is read (STLLoader's use on a loader thread without a GL
	 * context): the buffers and the program stay unset and a missing or unreadable file leaves the
	 * arrays null.
	 */
	Gcode(File file, boolean withGl) {
		// Kept in a field because readBinary reads the file length from it to cap the triangle
		// count.
		mFile = file;
		/** Extract the data from Gcode. */
		if (mFile.exists()) {
			try {
			    // This reader is used only to check the format; whichever reader is chosen opens
			    // the file again from its start.
			    BufferedReader br = new BufferedReader(new FileReader(mFile), 8192);
				boolean ascii;
				try {
					ascii = isASCII(br);
				} finally {
					br.close();
				}
				if (ascii) {
					BufferedReader ar = new BufferedReader(new FileReader(mFile ));
					try {
						readASCII(ar);
					} finally {
						ar.close();
					}
				} else {
					FileInputStream fis = new FileInputStream(mFile);
					try {
						readBinary(new LittleEndianDataInputStream(new BufferedInputStream(fis,8192)));
					} finally {
						fis.close();
					}
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		Log.e("Max X ", "Max X = " + mMaxX);
		Log.e("Min X ", "Min X = " + mMinX);

		Log.e("Max Y ", "Max Y = " + mMaxY);
		Log.e("Min Y ", "Min Y = " + mMinY);

		Log.e("Max Z ", "Max Z = " + mMaxZ);
		Log.e("Min Z ", "Min Z = " + mMinZ);
		if (!withGl) {
			mVertexBuffer = mNormalBuffer = mSquareBuffer = null;
			mDrawListBuffer = null;
			mProgram = 0;
			return;
		}
		/** The buffer holding the vertices. */
		ByteBuffer vbb = ByteBuffer.allocateDirect(mVerticesArr.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(mVerticesArr);
		// GL reads from the buffer's current position, so it is rewound after the put.
		mVertexBuffer.position(0);

		// The buffer has room for one four-index face; draw() refills it for each face.
		ByteBuffer dlb = ByteBuffer.allocateDirect(mDrawOrder1.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		mDrawListBuffer = dlb.asShortBuffer();
		mDrawListBuffer.put(mDrawOrder1);
		mDrawListBuffer.position(0);		

		/** The buffer holding the normals. */
		ByteBuffer nbb = ByteBuffer.allocateDirect(mNormalsArr.length * 4);
		nbb.order(ByteOrder.nativeOrder());
		mNormalBuffer = nbb.asFloatBuffer();
		mNormalBuffer.put(mNormalsArr);
		mNormalBuffer.position(0);
		
			/** The buffer holding the vertices of square(dashed lines) */
		    mSquareCoords = new float[] {
				    mMinX, mMaxY, mMaxZ,  // 0
				    mMinX, mMaxY, mMinZ,   // 1
				    mMaxX, mMaxY, mMinZ,   // 2
				    mMaxX, mMaxY, mMaxZ,  // 3
				    mMinX, mMinY, mMaxZ,  // 4
				    mMinX, mMinY, mMinZ,   // 5
				    mMaxX, mMinY, mMinZ,   // 6
				    mMaxX, mMinY, mMaxZ,  // 7
		    };
		    ByteBuffer sbb = ByteBuffer.allocateDirect(mSquareCoords.length * 4);
		    sbb.order(ByteOrder.nativeOrder());
		    mSquareBuffer = sbb.asFloatBuffer();
		    mSquareBuffer.put(mSquareCoords);
		    mSquareBuffer.position(0);
		    

		
		// These GL calls fail unless a GL context is current on the calling thread.
		final int vertexShaderHandle = XyzRenderer.loadShader(GLES20.GL_VERTEX_SHADER, VertexShader.getDirectionalLightVertexShader());
		final int fragmentShaderHandle = XyzRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, FragmentShader.getDirectionalLightFragmentShader());
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vertexShaderHandle);
		GLES20.glAttachShader(mProgram, fragmentShaderHandle);
		GLES20.glLinkProgram(mProgram);

		// Each name must match a variable in the shader source; GL returns -1 for a name it cannot
		// find.
		mColorHandle = GLES20.glGetUniformLocation(mProgram, "aColor");
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		mMVMMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVMatrix");
		mLightPosHandle = GLES20.glGetUniformLocation(mProgram, "uLightPos");
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		mNormalHandle = GLES20.glGetAttribLocation(mProgram, "aNormal");

	}

	/**
	 * Binary STL layout: an 80-byte header, a 4-byte little-endian triangle count, then 50 bytes
	 * per triangle made of a normal (3 floats), three vertices (9 floats) and a 2-byte attribute
	 * field.
	 */
	private void readBinary(LittleEndianDataInputStream is) throws IOException {

		/** Define a bunch of temporary variables. */
		float[] normal = new float[3];
		int verticesPointer = 0;
		int normalsPointer = 0;

		/** Skip the header. */
		is.skip(80);
		/** Read the triangle count. */
		int triangles = is.readInt();
		/** The count can be no larger than the data that follows the 84 byte header; each triangle takes 50 bytes. */
		long maxTriangles = Math.min(Math.max(0L, (mFile.length() - 84) / 50), Integer.MAX_VALUE / 9);
		// For example, a 184-byte file allows at most (184-84)/50 = 2 triangles, whatever the
		// header claims. A negative count, as read from a large unsigned value, is replaced the
		// same way. The Integer.MAX_VALUE / 9 cap keeps triangles * 9 from overflowing int.
		if (triangles < 0 || triangles > maxTriangles) {
			triangles = (int) maxTriangles;
		}
		/** Allocate the memory that is needed. */
		mVerticesArr = new float[triangles * 3 * 3];
		mNormalsArr = new float[triangles * 3 * 3];
		mIndicesArr = new int[triangles * 3];

		for (int i = 0; i < mIndicesArr.length; ++i) {
			mIndicesArr[i] = i;
		}

		// The loop stops when the stream runs out or the arrays are full; any triangles not read
		// stay all zeros.
		while (is.available() > 0 && verticesPointer + 9 <= mVerticesArr.length) {
			/** Read the normals. */
			for (int i = 0; i < 3; ++i) {
				normal[i] = is.readFloat();
			}
			for (int i = 0; i < 3; ++i) {
				// A NaN or infinite component makes the whole normal zero.
				if (Float.isNaN(normal[i]) || Float.isInfinite(normal[i])) {
					normal[0] = normal[1] = normal[2] = 0;
					break;
				}
			}

			/** Copy the normals to the array of all normals. */
			mNormalsArr[normalsPointer++] = normal[0];
			mNormalsArr[normalsPointer++] = normal[1];
			mNormalsArr[normalsPointer++] = normal[2];

			mNormalsArr[normalsPointer++] = normal[0];
			mNormalsArr[normalsPointer++] = normal[1];
			mNormalsArr[normalsPointer++] = normal[2];

			mNormalsArr[normalsPointer++] = normal[0];
			mNormalsArr[normalsPointer++] = normal[1];
			mNormalsArr[normalsPointer++] = normal[2];

			/** Read the three vertices; v is the current coordinate (0 = X, 1 = Y, 2 = Z). */
			int v = 0;
			for (int i = 0; i < 9; ++i) {

				mVerticesArr[verticesPointer] = is.readFloat();
				/** Check for max and min X values of the Gcode. */
				if (v == 0) {
					v++;
					mMaxX = mVerticesArr[verticesPointer] > mMaxX ? mVerticesArr[verticesPointer] : mMaxX;
					mMinX = mVerticesArr[verticesPointer] < mMinX ? mVerticesArr[verticesPointer] : mMinX;
				}
				/** Check for max and min Y values of the Gcode. */
				else if (v == 1) {
					v++;
					mMaxY = mVerticesArr[verticesPointer] > mMaxY ? mVerticesArr[verticesPointer] : mMaxY;
					mMinY = mVerticesArr[verticesPointer] < mMinY ? mVerticesArr[verticesPointer] : mMinY;
				}
				/** Check for max and min Z values of the Gcode. */
				else {
					mMaxZ = mVerticesArr[verticesPointer] > mMaxZ ? mVerticesArr[verticesPointer] : mMaxZ;
					mMinZ = mVerticesArr[verticesPointer] < mMinZ ? mVerticesArr[verticesPointer] : mMinZ;
					v = 0;
				}
				/** Increase the current pointer on the vertices array. */
				verticesPointer++;
			}

			/**
			 * 2 bytes between each triangle which contain some info depending
			 * on the application which generated the STL. We skip them for the
			 * moment.
			 */
			is.skip(2);
		}

	}

	/**
	 * Reads up to 300 characters and then resets, so the caller can still read from this reader;
	 * the mark limit matches the buffer size, so the reset stays valid. Characters that are not
	 * filled remain '\0'. The file counts as ASCII only if both keywords appear in this window.
	 */
	public static final boolean isASCII(BufferedReader br) throws IOException {

		char[] header = new char[300];
		br.mark(header.length);
		br.read(header, 0, header.length);
		br.reset();

		String tmp = new String(header);
		if (tmp.contains("facet normal") && tmp.contains("outer loop")) {
			return true;
		}
		return false;
	}

	/**
	 * Skips the first line, then handles only lines that contain "facet normal " or "vertex "; all
	 * other lines are ignored. Numbers are found by searching backwards for spaces, so the last
	 * three tokens must be separated by single spaces.
	 */
	public void readASCII( BufferedReader br) {

		ArrayList<Float> mVertices = new ArrayList<Float>();
		ArrayList<Float> mNormals = new ArrayList<Float>();
		float normal[] = new float[3];

		try {
			br.readLine();
			String lastLine = "";
			
			while ((lastLine = br.readLine()) != null) {
				if (lastLine.contains("facet normal ")) {
					// The tokens are parsed right to left: z sits after the last space, y between
					// the last two spaces, and x before them.
					int pos1 = lastLine.lastIndexOf(" ");
					normal[2] = Float.parseFloat(lastLine.substring(pos1 + 1));

					int pos3 = lastLine.lastIndexOf(" ", pos1 - 1);
					normal[1] = Float.parseFloat(lastLine.substring(pos3 + 1, pos1));

					int pos4 = lastLine.lastIndexOf(" ", pos3 - 1);
					normal[0] = Float.parseFloat(lastLine.substring(pos4 + 1, pos3));

					// The normal is added three times, once per vertex of the facet.
					for (int i = 0; i < 3; i++) {
						mNormals.add(normal[0]);
						mNormals.add(normal[1]);
						mNormals.add(normal[2]);
					}

				} else if (lastLine.contains("vertex ")) {

					int arrSize = mVertices.size();
					int pos1 = lastLine.lastIndexOf(" ");
					mVertices.add(Float.parseFloat(lastLine.substring(pos1 + 1)));

					int pos3 = lastLine.lastIndexOf(" ", pos1 - 1);

					// Inserting at arrSize turns the right-to-left parse back into x,y,z order:
					// for "vertex 1 2 3" the list grows [3], then [2,3], then [1,2,3].
					mVertices.add(arrSize, Float.parseFloat(lastLine.substring(pos3 + 1, pos1)));

					int pos4 = lastLine.lastIndexOf(" ", pos3 - 1);

					mVertices.add(arrSize, Float.parseFloat(lastLine.substring(pos4 + 1, pos3)));

				}
			}
			// The loop below indexes both lists by vertex position, which depends on each facet
			// having exactly three vertex lines.
			mVerticesArr = new float[mVertices.size()];
			mNormalsArr = new float[mNormals.size()];

			for (int i = 0; i < mVerticesArr.length; i++) {
				mVerticesArr[i] = mVertices.get(i);
				mNormalsArr[i] = mNormals.get(i);
			}

			mVertices.clear();
			mNormals.clear();
			// One index per vertex; for example, 36 floats give 12 indices.
			mIndicesArr = new int[mVerticesArr.length/3];
			for (int i = 0; i < mIndicesArr.length; i++) {
				mIndicesArr[i] = i;
				Log.e("mIndicesArr", "mIndicesArr[" + i + "] = " + mIndicesArr[i] );
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run on the GL thread. mvpMatrix and mvMatrix are 16-float 4x4 matrices, and
	 * lightVertice needs at least three elements.
	 */
	public void draw(float[] mvpMatrix, float[] mvMatrix, float[] lightVertice) {
		
		GLES20.glUseProgram(mProgram);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
		                             GLES20.GL_FLOAT, false,
		                             VERTEX_STRIDE, mVertexBuffer);

		GLES20.glEnableVertexAttribArray(mNormalHandle);
		// Rewound because GL reads from the buffer's current position.
		mNormalBuffer.position(0);
		GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, mNormalBuffer);

		GLES20.glUniform4fv(mColorHandle, 1, COLOR, 0);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		XyzRenderer.checkGlError("glGetUniformLocation");


		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		XyzRenderer.checkGlError("glUniformMatrix4fv");


		GLES20.glUniformMatrix4fv(mMVMMatrixHandle, 1, false, mvMatrix, 0);


		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		
		Log.e("mLightVertice[0]", lightVertice[0] + "");
		Log.e("mLightVertice[1]", lightVertice[1] + "");
		Log.e("mLightVertice[2]", lightVertice[2] + "");

		GLES20.glUniform3f(mLightPosHandle, lightVertice[0], lightVertice[1], lightVertice[2]);


		// Draw the object.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mIndicesArr.length);

		/** Draw the square. */
		GLES20.glDisableVertexAttribArray(mNormalHandle);
		mSquareBuffer.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
		                             GLES20.GL_FLOAT, false,
		                             VERTEX_STRIDE, mSquareBuffer);
		mDrawListBuffer.clear();
		mDrawListBuffer.put(mDrawOrder1);
		// set the buffer to read the first coordinate
		mDrawListBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_LINE_LOOP, mDrawOrder1.length,
		                      GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);
		mDrawListBuffer.clear();
		mDrawListBuffer.put(mDrawOrder2);
		// set the buffer to read the first coordinate
		mDrawListBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_LINE_LOOP, mDrawOrder2.length,
		                      GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);
		mDrawListBuffer.clear();
		mDrawListBuffer.put(mDrawOrder3);
		// set the buffer to read the first coordinate
		mDrawListBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_LINE_LOOP, mDrawOrder3.length,
		                      GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);
		mDrawListBuffer.clear();
		mDrawListBuffer.put(mDrawOrder4);
		// set the buffer to read the first coordinate
		mDrawListBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_LINE_LOOP, mDrawOrder4.length,
		                      GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);
		mDrawListBuffer.clear();
		mDrawListBuffer.put(mDrawOrder5);
		// set the buffer to read the first coordinate
		mDrawListBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_LINE_LOOP, mDrawOrder5.length,
		                      GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);
		
		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}

}
