package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the finger that a run places on the sensor of a stand-in fingerprint module, known by a name. Its image
 * (256 x 288 grey pixels, ridges around a centre taken from the name) is computed from it, and a template from the
 * image, so one finger always gives the same template and two fingers differ: a match is a stored template equal
 * to the finger's. With no finger placed the sensor sees nothing. Also holds what the stand-in modules of both
 * backends share: their reply layout and the template library of the buffer-and-page modules.
 */
public final class FingerOnSensor {

    public static final int WIDTH = 256;
    public static final int HEIGHT = 288;

    private static volatile String finger;

    private FingerOnSensor() {
    }

    public static void place(String name) {
        finger = name;
    }

    public static void lift() {
        finger = null;
    }

    public static boolean present() {
        return finger != null;
    }

    /** The image of the finger on the sensor, row by row from the top, or null. */
    public static byte[] image() {
        String name = finger;
        if (name == null) {
            return null;
        }
        int h = name.hashCode();
        int cx = 64 + (h & 127);
        int cy = 80 + ((h >>> 7) & 127);
        double period = 2.5 + ((h >>> 14) & 7) / 4.0;
        byte[] image = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                image[y * WIDTH + x] = (byte) (128 + 100 * Math.sin(Math.hypot(x - cx, y - cy) / period));
            }
        }
        return image;
    }

    /** The template of an image: length bytes of SHA-256 over the image and a block counter. */
    public static byte[] template(byte[] image, int length) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[length];
            for (int block = 0; block * 32 < length; block++) {
                sha.update(image);
                byte[] digest = sha.digest(ByteBuffer.allocate(4).putInt(block).array());
                System.arraycopy(digest, 0, out, block * 32, Math.min(32, length - block * 32));
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The template of the finger on the sensor, or null. */
    public static byte[] template(int length) {
        byte[] image = image();
        return image == null ? null : template(image, length);
    }

    /** A module's reply: each field as 4 bytes, high byte first (status first), then the data. */
    public static byte[] reply(byte[] data, int... fields) {
        ByteBuffer out = ByteBuffer.allocate(fields.length * 4 + (data == null ? 0 : data.length));
        for (int field : fields) {
            out.putInt(field);
        }
        return (data == null ? out : out.put(data)).array();
    }

    /** Writes an image file as a module does; false when it cannot. */
    public static boolean save(String path, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The template library of a module with RAM buffers and numbered flash pages, and the image it last took. Slots
     * are pages from 0, and buffers at BUFFER plus their code.
     */
    public static final class Library {
        public static final int BUFFER = 0x10000;

        private final Map<Integer, byte[]> slots = new ConcurrentHashMap<>();
        private final int pages;
        private final int templateLength;
        private volatile byte[] image;
        private volatile int progress;

        public Library(int pages, int templateLength) {
            this.pages = pages;
            this.templateLength = templateLength;
        }

        /** The slot named by a state (0x00 = buffer, id[0] its code; 0x01 = page, low byte first). */
        public static int slot(char state, char[] id) {
            return state == 0x00 ? BUFFER + id[0] : id[0] | id[1] << 8;
        }

        private boolean valid(int slot) {
            return slot >= BUFFER || slot >= 0 && slot < pages;
        }

        /** Takes the image of the finger on the sensor; false with no finger. */
        public boolean capture() {
            image = FingerOnSensor.image();
            progress = 0;
            return image != null;
        }

        /** Makes the template of the image taken into a slot. */
        public boolean feature(int slot) {
            byte[] taken = image;
            return taken != null && put(slot, template(taken, templateLength));
        }

        public byte[] get(int slot) {
            return slots.get(slot);
        }

        public boolean put(int slot, byte[] template) {
            if (!valid(slot) || template == null) {
                return false;
            }
            slots.put(slot, Arrays.copyOf(template, templateLength));
            return true;
        }

        /** Deletes num pages from a page, or a buffer. */
        public boolean delete(int slot, int num) {
            if (!valid(slot) || num < 1) {
                return false;
            }
            for (int i = 0; i < (slot >= BUFFER ? 1 : num); i++) {
                slots.remove(slot + i);
            }
            return true;
        }

        /** Empties the pages, or the buffers. */
        public void clear(boolean pagesToo) {
            slots.keySet().removeIf(slot -> (slot < BUFFER) == pagesToo);
        }

        /** Whether both slots hold the same template. */
        public boolean same(int slot1, int slot2) {
            byte[] template = slots.get(slot1);
            return template != null && Arrays.equals(template, slots.get(slot2));
        }

        /** The first of num pages from start that holds the slot's template, or -1. */
        public int search(int slot, int start, int num) {
            for (int page = Math.max(start, 0); page < Math.min(start + num, pages); page++) {
                if (same(slot, page)) {
                    return page;
                }
            }
            return -1;
        }

        /** TLK1NC search: {0, 0, page low, page high} of the buffer's template in num pages from start, or {1}. */
        public char[] search(char[] buffer, char[] start, char[] num) {
            int page = search(BUFFER + buffer[0], start[0] | start[1] << 8, num[0] | num[1] << 8);
            return page < 0 ? new char[]{1} : new char[]{0, 0, (char) (page & 0xFF), (char) (page >> 8)};
        }

        /** TLK1NC upload: {0, 0, the template's bytes as chars}, or {1} for an empty slot. */
        public char[] upTemplate(char state, char[] id) {
            byte[] template = get(slot(state, id));
            if (template == null) {
                return new char[]{1};
            }
            char[] out = new char[2 + template.length];
            for (int i = 0; i < template.length; i++) {
                out[2 + i] = (char) (template[i] & 0xFF);
            }
            return out;
        }

        /** TLK1NC download of chars (one byte each): 0, or 1 for a wrong slot. */
        public int downTemplate(char state, char[] id, char[] template) {
            byte[] bytes = new byte[template.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) template[i];
            }
            return put(slot(state, id), bytes) ? 0 : 1;
        }

        public int count() {
            return (int) slots.keySet().stream().filter(slot -> slot < BUFFER).count();
        }

        /** Copies the image taken into out: mode 0 the whole, 1 and 2 its upper and lower half; -1 with none. */
        public int upload(int mode, byte[] out) {
            byte[] taken = image;
            if (taken == null || mode < 0 || mode > 2) {
                return -1;
            }
            int from = mode == 2 ? taken.length / 2 : 0;
            int length = mode == 0 ? taken.length : taken.length / 2;
            System.arraycopy(taken, from, out, 0, length);
            progress = 100;
            return length;
        }

        /** How much of the image was uploaded, 0..100. */
        public int progress() {
            return progress;
        }
    }
}
