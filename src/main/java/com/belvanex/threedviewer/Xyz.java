/*
 * Holds constants and one global switch shared by the 3D viewer: centring modes, error codes,
 * render types with fixed integer values, and a static cross-eyed flag that the fragment sets on
 * supported devices.
 */
package com.belvanex.threedviewer;

import android.os.Build;

public class Xyz {
    public static final int CENTER_PRINTBED = 1;
    public static final int CENTER_OBJECT = 2;

    public class Error {
        public static final int PARSE = 152;
        public static final int OOM = 153;

    }

    /**
     * toInt gives each type's fixed integer, 0 to 3 in declaration order.
     */
    public enum RenderType {
        MODEL(0),
        PRINTSPACE(1),
        CROSS_HORIZONTALLY(2),
        CROSS_VERTICALLY(3);

        private final int value;
        private RenderType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

    }

    /**
     * Process-wide and never reset here, so once set true on a supported device it stays true.
     */
    private static boolean mForceCrossEyed = false;

    public static void setCrossEyedEnable(boolean enable) {
        mForceCrossEyed = enable;
    }

    public static boolean isCrossEyedEnabled() {
        return mForceCrossEyed;
    }

    /**
     * Applies the same lowercase model-name test as the fragment's device check, over a smaller
     * set of names.
     */
    public static boolean isK3DX() {
        return Build.MODEL.toLowerCase().contains("numy_note") || Build.MODEL.toLowerCase().contains("t607")
                || Build.MODEL.toLowerCase().contains("k3dx") || Build.MODEL.toLowerCase().contains("7v01")
                || Build.MODEL.toLowerCase().contains("dcolor") || Build.MODEL.toLowerCase().contains("k3dx")
                || Build.MODEL.toLowerCase().contains("see c") || Build.MODEL.toLowerCase().contains("see k")
                || Build.MODEL.toLowerCase().contains("gal-") || Build.MODEL.toLowerCase().equals("x1");
    }

}
