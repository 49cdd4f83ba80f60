/*
 * Stand-in for play-services-vision's CameraSource (not usable here: see BUILD.md; the camera is a
 * device). A started source takes frames of what is shown to it and, on its own frame thread, hands
 * each to its Detector (receiveFrame). Nothing is drawn into the preview surface.
 *
 * Test side: showToCamera(things...) holds the things (e.g. a Barcode) in front of every started
 * camera for one frame. While a detector works on that frame, sceneInView() on the frame thread
 * returns them; BarcodeDetector reads the barcodes among them.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraSource {

    private static final List<CameraSource> sStarted = new ArrayList<>();
    private static final ThreadLocal<List<Object>> sScene = new ThreadLocal<>();

    private final Detector<?> mDetector;
    private int mPreviewWidth = 1024;
    private int mPreviewHeight = 768;
    private boolean mAutoFocus;
    private ExecutorService mFrameThread;

    private CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (sStarted) {
            if (mFrameThread == null) {
                mFrameThread = Executors.newSingleThreadExecutor();
            }
            if (!sStarted.contains(this)) {
                sStarted.add(this);
            }
        }
        return this;
    }

    public void stop() {
        synchronized (sStarted) {
            sStarted.remove(this);
        }
    }

    public void release() {
        synchronized (sStarted) {
            sStarted.remove(this);
            if (mFrameThread != null) {
                mFrameThread.shutdown();
                mFrameThread = null;
            }
        }
    }

    /**
     * Test side: shows the things to every started camera for one frame. Returns how many cameras
     * took the frame; their detectors get it on the cameras' frame threads.
     */
    public static int showToCamera(Object... things) {
        final List<Object> scene = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(things)));
        int count = 0;
        synchronized (sStarted) {
            for (final CameraSource source : sStarted) {
                source.mFrameThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        source.takeFrame(scene);
                    }
                });
                count++;
            }
        }
        return count;
    }

    /**
     * What is in front of the camera while the frame being detected on this thread was taken;
     * empty elsewhere.
     */
    public static List<Object> sceneInView() {
        List<Object> scene = sScene.get();
        return scene == null ? Collections.emptyList() : scene;
    }

    private void takeFrame(List<Object> scene) {
        Frame frame = new Frame.Builder()
                .setImageData(null, mPreviewWidth, mPreviewHeight, ImageFormat.NV21)
                .build();
        sScene.set(scene);
        try {
            mDetector.receiveFrame(frame);
        } finally {
            sScene.remove();
        }
    }

    public static class Builder {
        private final CameraSource mSource;

        public Builder(Context context, Detector<?> detector) {
            mSource = new CameraSource(detector);
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            mSource.mAutoFocus = autoFocusEnabled;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width > 0 && height > 0) {
                mSource.mPreviewWidth = width;
                mSource.mPreviewHeight = height;
            }
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }
}
