/*
 * Stand-in for play-services-vision's Frame (not usable here: see BUILD.md): one camera picture,
 * either image bytes (e.g. NV21, luminance plane first) or a Bitmap, with its size, id, time and
 * rotation.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {

    public static final int ROTATION_0 = 0;

    private final Metadata mMetadata;
    private final ByteBuffer mData;
    private final Bitmap mBitmap;

    private Frame(Metadata metadata, ByteBuffer data, Bitmap bitmap) {
        mMetadata = metadata;
        mData = data;
        mBitmap = bitmap;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The luminance of each pixel, row by row: the first width*height bytes of the image data, or
     * computed from the bitmap.
     */
    public ByteBuffer getGrayscaleImageData() {
        if (mBitmap == null) {
            return mData;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int[] pixels = new int[w * h];
        mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] gray = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            gray[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return ByteBuffer.wrap(gray);
    }

    public static class Builder {
        private final Metadata mMetadata = new Metadata();
        private ByteBuffer mData;
        private Bitmap mBitmap;

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mData = data;
            mBitmap = null;
            mMetadata.mWidth = width;
            mMetadata.mHeight = height;
            mMetadata.mFormat = format;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            mData = null;
            mMetadata.mWidth = bitmap.getWidth();
            mMetadata.mHeight = bitmap.getHeight();
            mMetadata.mFormat = -1;
            return this;
        }

        public Builder setId(int id) {
            mMetadata.mId = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            mMetadata.mTimestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            if (mData == null && mBitmap == null) {
                throw new IllegalStateException("Missing image data. Call either setBitmap or setImageData to specify the image");
            }
            return new Frame(new Metadata(mMetadata), mData, mBitmap);
        }
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mId;
        private long mTimestampMillis;
        private int mRotation = ROTATION_0;
        private int mFormat = ImageFormat.NV21;

        public Metadata() {
        }

        public Metadata(Metadata other) {
            mWidth = other.mWidth;
            mHeight = other.mHeight;
            mId = other.mId;
            mTimestampMillis = other.mTimestampMillis;
            mRotation = other.mRotation;
            mFormat = other.mFormat;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getId() {
            return mId;
        }

        public long getTimestampMillis() {
            return mTimestampMillis;
        }

        public int getRotation() {
            return mRotation;
        }

        public int getFormat() {
            return mFormat;
        }
    }
}
