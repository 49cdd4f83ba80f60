/*
 * Logging helper of the viewer: short static wrappers over android.util.Log. The one-argument
 * form logs under the viewer's tag; the Class form uses the class's simple name as the tag and
 * formats the message with String.format.
 */
package com.belvanex.threedviewer.util;

import android.util.Log;

public class L {
    private static final String TAG = "ThreeDViewer";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Class<?> cls, String format, Object... args) {
        Log.e(cls.getSimpleName(), String.format(format, args));
    }
}
