/*
 * Stand-in for play-services-vision's Detector (not usable here: see BUILD.md). A detector finds
 * items of type T in a camera Frame (detect); receiveFrame runs detect on a frame and hands what it
 * found to the registered Processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private final Object mProcessorLock = new Object();
    private Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
            }
            mProcessor = processor;
        }
    }

    public void release() {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
                mProcessor = null;
            }
        }
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.receiveDetections(new Detections<T>(items));
            }
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }
}
