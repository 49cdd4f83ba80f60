/*
 * Stand-in for play-services-vision's BarcodeDetector (not usable here: see BUILD.md; decoding is
 * done by the device's vision module). detect finds the barcodes that were in front of the camera
 * when the frame was taken (CameraSource.sceneInView), numbered in the order they were shown. A
 * code shown without corner points was held in the middle of the picture, as a square an eighth
 * of the picture's shorter side.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        for (Object thing : CameraSource.sceneInView()) {
            if (thing instanceof Barcode) {
                Barcode code = (Barcode) thing;
                if (code.cornerPoints == null) {
                    code = new Barcode(code.format, code.rawValue, centredSquare(frame.getMetadata()));
                }
                barcodes.append(barcodes.size(), code);
            }
        }
        return barcodes;
    }

    private static Point[] centredSquare(Frame.Metadata metadata) {
        int cx = metadata.getWidth() / 2;
        int cy = metadata.getHeight() / 2;
        int half = Math.max(1, Math.min(metadata.getWidth(), metadata.getHeight()) / 16);
        return new Point[]{new Point(cx - half, cy - half), new Point(cx + half, cy - half),
                new Point(cx + half, cy + half), new Point(cx - half, cy + half)};
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
