package androidmads.library.qrgenearator;

/**
 * Replacement for the QR generator library's content types (the library is not served by a public
 * registry); QRGEncoder hands the encoding on to ZXing.
 */
public final class QRGContents {
    private QRGContents() {
    }

    public static final class Type {
        /** Plain text, encoded as it is. */
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
