/*
 * Exposes a native repair library, loaded once when the class initializes, through static methods
 * for model repair, flaw detection, mesh reduction and preprocessing, working from a file path or
 * a vertex array. Each public method checks the shared isRunning flag, sets it, makes its native
 * call and clears it after the call returns, so a call made while another is in progress throws an
 * Exception instead of entering the native code. Mesh results come back as XyzStlData, and the
 * listener argument is handed to the native call as given.
 */
package com.belvanex.xyzndk.repair;

public class XyzNdkRepair {

	/**
	 * Receives integer progress values; the Java side passes the listener through unchanged.
	 */
	public interface OnProgressListener {
		void showProgress(int progress);
	}

	static {
		// load "libXyzNdkRepair.so"
		System.loadLibrary("XyzNdkRepair");
	}
	private native static void cModelRepair(String filePath);
	private native static boolean cFlawsDetect(String filePath,
			int modeProperty);
	private native static XyzStlData cMeshReduceFromFile(String filePath,
			OnProgressListener onProgress);
	private native static XyzStlData cMeshPreprocessorFromFile(String filePath,
			OnProgressListener onProgress);
	private native static XyzStlData cModelRepairFromData(float[] vertexArray,
			int numVertex, OnProgressListener onProgress);

	/**
	 * Shared by all five public methods; set before and cleared after each native call.
	 */
	private static volatile boolean isRunning = false;

	/**
	 * Marks the API busy, or throws when another call holds it; the check and the mark are one step.
	 */
	private static synchronized void claim() throws Exception {
		if (isRunning) {
			throw new Exception("At same time, only one thread can use Repair API.");
		}
		isRunning = true;
	}

	public static void modelRepair(String filePath) throws Exception{
		claim();
		try {
			cModelRepair(filePath);
		} finally {
			isRunning = false;
		}
	}

	public static boolean flawsDetect(String filePath, int modeProperty) throws Exception {
		claim();
		try {
			return cFlawsDetect(filePath, modeProperty);
		} finally {
			isRunning = false;
		}
	}

	public static XyzStlData meshReduceFromFile(String filePath,
			OnProgressListener onProgress) throws Exception {
		claim();
		try {
			return cMeshReduceFromFile(filePath, onProgress);
		} finally {
			isRunning = false;
		}

	}

	public static XyzStlData meshPreprocessorFromFile(String filePath,
			OnProgressListener onProgress) throws Exception {
		claim();
		try {
			return cMeshPreprocessorFromFile(filePath, onProgress);
		} finally {
			isRunning = false;
		}
	}

	public static XyzStlData modelRepairFromData(float[] vertexArray,
			int numVertex, OnProgressListener onProgress) throws Exception {
		claim();
		try {
			return cModelRepairFromData(vertexArray, numVertex, onProgress);
		} finally {
			isRunning = false;
		}
	}
}
