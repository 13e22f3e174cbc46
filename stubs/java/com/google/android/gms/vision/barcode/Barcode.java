package com.google.android.gms.vision.barcode;

/**
 * Replacement for the Mobile Vision barcode result (the served library runs only inside Google
 * Play services on a device): the format constants the app asks for and the decoded text.
 */
public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
