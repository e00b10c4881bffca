package standin;

/**
 * Stand-in: the barcode that a run holds in front of a scan engine (the device's own engine or the one behind the
 * scanner service). A stand-in engine decodes it when a scan is triggered; with nothing in front a scan finds nothing.
 */
public final class BarcodeInFront {

    private static volatile byte[] data;
    private static volatile String symbology;

    private BarcodeInFront() {
    }

    /** Holds a barcode with its content and its symbology's name (e.g. "CODE128", "QR", "EAN13"). */
    public static void place(String content, String symbologyName) {
        data = content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        symbology = symbologyName;
    }

    public static void remove() {
        data = null;
        symbology = null;
    }

    /** What is in front: its bytes, or null when nothing is. */
    public static byte[] data() {
        return data == null ? null : data.clone();
    }

    public static String symbology() {
        return symbology;
    }

    /**
     * What a scan engine decodes: the barcode in front, waiting up to timeoutMs for one to be placed; null when none
     * came in time or when stopped says the scan was stopped.
     */
    public static byte[] awaitData(long timeoutMs, java.util.function.BooleanSupplier stopped) {
        long end = System.currentTimeMillis() + timeoutMs;
        byte[] found = data();
        while (found == null && !stopped.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
            found = data();
        }
        return found;
    }
}
