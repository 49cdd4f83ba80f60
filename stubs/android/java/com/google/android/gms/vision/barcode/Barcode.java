/*
 * Stand-in for play-services-vision's Barcode (not usable here: see BUILD.md): one code read by a
 * BarcodeDetector, with its format, its text and where it lies in the frame (corner points,
 * clockwise from top left).
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {

    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints;

    /**
     * A code with no place yet: shown to a camera, it is held in the middle of the picture.
     */
    public Barcode(int format, String rawValue) {
        this(format, rawValue, null);
    }

    public Barcode(int format, String rawValue, Point[] cornerPoints) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = rawValue;
        this.cornerPoints = cornerPoints;
    }

    /**
     * The smallest rectangle holding every corner point; empty when there are none.
     */
    public Rect getBoundingBox() {
        if (cornerPoints == null || cornerPoints.length == 0) {
            return new Rect();
        }
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point p : cornerPoints) {
            box.union(p.x, p.y);
        }
        return box;
    }
}
