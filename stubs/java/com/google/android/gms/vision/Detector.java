package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Replacement for the Mobile Vision detector base (the served library runs only inside Google
 * Play services on a device): detects items in a frame and hands the results of camera frames to
 * its processor.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects in a frame of the camera and hands the results to the processor. */
    public void receiveFrame(Frame frame) {
        processor.receiveDetections(new Detections<>(detect(frame)));
    }

    /** Shuts the detector down with its processor. */
    public void release() {
        if (processor != null) {
            processor.release();
        }
        processor = null;
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
