package standin;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in: a fixed UHF reader (A4, A8) at the other end of a serial cable, not a real one. A run plugs it into a
 * port of the device by the port's path (new UhfSerialReader("/dev/ttyS3")); the device's serial calls (the stand-in
 * DeviceAPI) on that path reach it. One {@link UhfFrameReader} answers what the host sends at the reader's 115200
 * baud, on a thread of its own as a line would carry it; bytes sent at another rate arrive garbled and get no answer.
 */
public class UhfSerialReader {

    public static final int BAUDRATE = 115200;
    private static final Map<String, UhfSerialReader> PORTS = new ConcurrentHashMap<>();

    public final UhfFrameReader reader = new UhfFrameReader();
    public final String path;
    /** The rate the host last opened the port at. */
    public volatile int hostBaudrate;
    private static final byte[] HANG_UP = new byte[0];
    private volatile LinkedBlockingQueue<byte[]> toReader = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private byte[] rest = new byte[0];
    private boolean open;

    public UhfSerialReader(String path) {
        this.path = path;
        PORTS.put(path, this);
    }

    /** The reader plugged into the port at this path; null when there is none. */
    public static UhfSerialReader at(String path) {
        return path == null ? null : PORTS.get(path);
    }

    /** The cable is pulled: the port is empty again. */
    public void unplug() {
        PORTS.remove(path, this);
        close();
    }

    /** The host opened its port at this rate: the line carries its bytes to the reader until the host hangs up. */
    public synchronized void open(int baudrate) {
        close();
        hostBaudrate = baudrate;
        toHost.clear();
        rest = new byte[0];
        UhfFrameReader.Line line = toHost::add;
        LinkedBlockingQueue<byte[]> carried = toReader = new LinkedBlockingQueue<>();
        reader.connect(line);
        open = true;
        Thread carrier = new Thread(() -> {
            try {
                for (byte[] bytes; (bytes = carried.take()) != HANG_UP; ) {
                    if (baudrate == BAUDRATE) reader.feed(bytes, bytes.length);
                }
            } catch (InterruptedException e) {
                // the run ended
            }
            reader.disconnect(line);
        }, "stand-in serial line " + path);
        carrier.setDaemon(true);
        carrier.start();
    }

    /** The host hung up: what it sent before still reaches the reader. */
    public synchronized void close() {
        if (open) toReader.add(HANG_UP);
        open = false;
    }

    /** The host's bytes go onto the line. */
    public int write(byte[] data, int length) {
        toReader.add(Arrays.copyOf(data, length));
        return length;
    }

    /** Up to buffer.length bytes that the reader sent, waiting up to timeoutMs; 0 when none came. */
    public synchronized int read(byte[] buffer, int timeoutMs) {
        try {
            if (rest.length == 0) {
                byte[] bytes = toHost.poll(timeoutMs, TimeUnit.MILLISECONDS);
                if (bytes == null) return 0;
                rest = bytes;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        int n = Math.min(buffer.length, rest.length);
        System.arraycopy(rest, 0, buffer, 0, n);
        rest = Arrays.copyOfRange(rest, n, rest.length);
        return n;
    }
}
