/*
 * Exposes native routines for slicing STL files, encrypting G-code and reading or configuring file
 * headers. The static initializer loads the native library when the class is first used, so every
 * native call here depends on that load having succeeded.
 */
package com.belvanex.xyzndk.slice;

public class XyzNdkSlice {
    static {
        System.loadLibrary("XyzNdkSlice");
    }

    public interface OnProgressListener {
        void showProgress(double progress);
    }

    public static native int fnXYZ3r(String stl_file_path, OnProgressListener listener);

    public static native int fnXYZ3rEx(String stl_file_path, double[] param, int thread_number, OnProgressListener listener);

    public static native void encryptGcode(String gcode_file_path, String printer_rsa_key, String printer_sn, long print_size);

    public static native void get3cpHeader(String file_path, String seri_num);

    public static native void fnConfig(String seri_num, String ini_path);

    public static native Xyz3wHeader get3wHeader(String seri_num);
}
