/*
 * Stand-in for play-services-vision's Frame (not usable here: see BUILD.md): one camera picture,
 * of the preview's size; its pixels are not kept, as the barcode stand-in reads the scene instead.
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata mMetadata;

    private Frame(Metadata metadata) {
        mMetadata = metadata;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public static class Builder {
        private final Metadata mMetadata = new Metadata();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mMetadata.mWidth = width;
            mMetadata.mHeight = height;
            return this;
        }

        public Frame build() {
            return new Frame(mMetadata);
        }
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
