/*
 * Barcode detector for the registration scanner that keeps only the codes lying inside the square
 * drawn at the centre of the camera preview. The barcode detector does the decoding; this class
 * drops every code whose bounding box is not fully inside a centred box of the given size.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class ScanningArea extends Detector<Barcode> {
    private final BarcodeDetector mDelegate;
    private final int mBoxWidth;
    private final int mBoxHeight;

    public ScanningArea(BarcodeDetector delegate, int boxWidth, int boxHeight) {
        mDelegate = delegate;
        mBoxWidth = boxWidth;
        mBoxHeight = boxHeight;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = mDelegate.detect(frame);
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        Rect area = new Rect((width - mBoxWidth) / 2, (height - mBoxHeight) / 2,
                (width + mBoxWidth) / 2, (height + mBoxHeight) / 2);
        SparseArray<Barcode> inside = new SparseArray<>();
        for (int i = 0; i < found.size(); i++) {
            Barcode barcode = found.valueAt(i);
            if (area.contains(barcode.getBoundingBox())) {
                inside.append(found.keyAt(i), barcode);
            }
        }
        return inside;
    }

    @Override
    public void release() {
        mDelegate.release();
        super.release();
    }
}
