package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Replacement for the Mobile Vision frame (the served library runs only inside Google Play
 * services on a device): an image handed to a detector.
 */
public class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** A frame needs its image: a missing one is refused. */
        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data");
            }
            return new Frame(bitmap);
        }
    }
}
