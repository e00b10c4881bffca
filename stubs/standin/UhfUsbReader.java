package standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in: the UHF reader on USB (vendor 0x2047, product 0x0301), not a real one. The device that Android lists
 * (one interface with a bulk IN and a bulk OUT endpoint) around one {@link UhfFrameReader}: the host's bulk-out
 * transfers go to the reader, and its frames wait for the host's bulk-in reads, one frame per packet. This reader
 * keeps the tags of an inventory until the host fetches them (0xE0). What carries the transfers from Android's
 * UsbDeviceConnection to bulkOut / bulkIn is the run's (under Robolectric, a shadow of that class).
 */
public class UhfUsbReader {

    public static final int VENDOR_ID = 0x2047, PRODUCT_ID = 0x0301, MAX_PACKET = 64;

    public final UhfFrameReader reader = new UhfFrameReader();
    private final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private byte[] rest = new byte[0];
    private final UhfFrameReader.Line line = frame -> {
        if ((frame[4] & 0xFF) == 0x83) reader.keepTag(frame);
        else toHost.add(frame);
    };

    public UhfUsbReader() {
        reader.connect(line);
    }

    /** The device as Android lists it, under a name of the bus's form. */
    public UsbDevice device(String name) {
        UsbInterface bulk = new UsbInterface(0, 0, "UHF", 0xFF, 0, 0);
        bulk.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, MAX_PACKET, 0), new UsbEndpoint(0x01, 2, MAX_PACKET, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "UHF", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{bulk});
        return new UsbDevice.Builder(name, VENDOR_ID, PRODUCT_ID, 0, 0, 0, "stand-in", "UHF reader", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    /** A bulk-out transfer from the host; the zeros that pad a packet are no frame and are passed over. */
    public int bulkOut(byte[] buffer, int length) {
        reader.feed(buffer, length);
        return length;
    }

    /** A bulk-in read: up to length bytes of the reader's next frame, waiting up to timeoutMs; 0 when none came. */
    public synchronized int bulkIn(byte[] buffer, int length, int timeoutMs) {
        try {
            if (rest.length == 0) {
                byte[] frame = toHost.poll(timeoutMs, TimeUnit.MILLISECONDS);
                if (frame == null) return 0;
                rest = frame;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        int n = Math.min(length, rest.length);
        System.arraycopy(rest, 0, buffer, 0, n);
        rest = Arrays.copyOfRange(rest, n, rest.length);
        return n;
    }

    /** The reader is unplugged: a running inventory ends. */
    public void unplug() {
        reader.disconnect(line);
    }
}
