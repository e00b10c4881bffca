package standin;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in: the paper roll in the device's thermal printer and what that printer holds (behind the stand-in mtk
 * DeviceAPI). A run loads or takes out the paper and reads the bytes the printer was sent to print; the firmware and
 * the font that an upgrade wrote, and the firmware version (01 00) the printer reports, are kept here too.
 */
public final class PrinterPaper {

    private static volatile boolean loaded = true;
    private static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream font = new ByteArrayOutputStream();
    private static final byte[] version = {0x01, 0x00};

    private PrinterPaper() {
    }

    /** A full roll in, nothing printed, no upgrade written. */
    public static synchronized void reset() {
        loaded = true;
        sent.reset();
        firmware.reset();
        font.reset();
    }

    public static void load() {
        loaded = true;
    }

    public static void takeOut() {
        loaded = false;
    }

    public static boolean loaded() {
        return loaded;
    }

    /** The bytes the printer was sent to print (ESC/POS commands and text), in order. */
    public static synchronized byte[] sent() {
        return sent.toByteArray();
    }

    public static synchronized void receive(byte[] data, int offset, int length) {
        sent.write(data, offset, length);
    }

    /** The firmware image as the upgrade wrote it; {@code erase} empties it first. */
    public static synchronized byte[] firmware() {
        return firmware.toByteArray();
    }

    public static synchronized void writeFirmware(boolean erase, byte[] data, int offset, int length) {
        if (erase) firmware.reset();
        firmware.write(data, offset, length);
    }

    /** The font flash as the font upgrade wrote it; {@code erase} empties it first. */
    public static synchronized byte[] font() {
        return font.toByteArray();
    }

    public static synchronized void writeFont(boolean erase, byte[] data, int offset, int length) {
        if (erase) font.reset();
        font.write(data, offset, length);
    }

    public static byte[] version() {
        return version.clone();
    }
}
