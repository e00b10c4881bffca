package com.rscja.team.mtk.deviceapi;

/**
 * Stand-in for the device's native layer (its JNI library) on the mtk backend: a plain simulated device, not the
 * real hardware. Each method answers from the simulated state that a run places in package {@code standin}
 * (tags, a finger, a card, a barcode, paper), in the layouts that the SDK's callers read; the calls that both
 * backends answer alike are in {@link standin.NativeDevice}.
 */
public class DeviceAPI extends standin.NativeDevice {

    private static final DeviceAPI INSTANCE = new DeviceAPI();

    public static DeviceAPI getInstance() {
        return INSTANCE;
    }

    // ---- UHF ----

    public int UHFGetReceived_EX2(char[] buf) {
        return uhf.UHFGetReceived_EX2(buf);
    }

    public byte[] UHFGetIoControl() {
        return uhf.UHFGetIoControl();
    }

    // ---- Barcode engine and scan LEDs ----

    /** The open scan engines (1 = 1D, 2 = 2D): the model that opened each (it knows its ports); baud rates set. */
    public final java.util.Map<Integer, String> barcodeModels = new java.util.concurrent.ConcurrentHashMap<>();

    public int BarcodeOpen(int engine, String model) {
        barcodeModels.put(engine, model);
        return 0;
    }

    public int BarcodeClose(int engine) {
        barcodeBaudrates.remove(engine);
        return barcodeModels.remove(engine) == null ? -1 : 0;
    }

    public int BarcodeSetBaudrate(int engine, int baudrate) {
        if (!barcodeModels.containsKey(engine)) {
            return -1;
        }
        barcodeBaudrates.put(engine, baudrate);
        return 0;
    }

    /** Lights the engine and decodes for up to timeOut seconds: null when it is closed, sees nothing or is stopped. */
    public byte[] BarcodeScan(int engine, int timeOut) {
        if (!barcodeModels.containsKey(engine)) {
            return null;
        }
        barcodeStops.remove(engine);
        return standin.BarcodeInFront.awaitData(timeOut * 1000L, () -> barcodeStops.contains(engine));
    }

    // ---- Fingerprint ----

    public char[] DAJfingerSearchTemplate(char[] buffer, char[] start, char[] end) {
        return tlk.search(buffer, start, end);
    }

    /** {length, text}. */
    public char[] DAJfingerGETInfo() {
        return ((char) TLK_VERSION.length() + TLK_VERSION).toCharArray();
    }

    public byte[] DAJfingerGRABHalfImage() {
        return tlkGrab(1);
    }

    public int DAJfingerGRABHalfImageProgress() {
        return tlk.progress();
    }

    public byte[] DAJfingerGRABImage() {
        return tlkGrab(0);
    }

    public int DAJfingerStopGRABImage() {
        return 0;
    }

    /** Takes the finger's image and hands it up (mode 0 the whole, 1 the upper half), or null with no finger. */
    private byte[] tlkGrab(int mode) {
        byte[] out = new byte[standin.FingerOnSensor.WIDTH * standin.FingerOnSensor.HEIGHT];
        return tlk.capture() ? java.util.Arrays.copyOf(out, tlk.upload(mode, out)) : null;
    }

    /** The Morpho module: its base of records (enroll ID -> data, 512-byte template) and security level. */
    private final java.util.Map<Integer, String> morphoData = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<Integer, byte[]> morphoTemplates = new java.util.concurrent.ConcurrentHashMap<>();
    private static final int MORPHO_TEMPLATE = 512, MORPHO_PK_TEMPLATE = 256;
    private static final int MORPHO_FINGER = 1, MORPHO_NO_FINGER = -8, MORPHO_NO_MATCH = -9, MORPHO_NO_FILE = -10;
    private volatile int morphoSecurityLevel = 1;

    public int MorphoFingerInit(String dev, String uart, int baud) {
        return 0;
    }

    public int MorphoFingerFree(String dev) {
        return 0;
    }

    /** name and data: a length, then the chars; name is the decimal enroll ID. Saves the image when saveImg is 1. */
    public int MorphoEnroll(char seq, char[] name, char[] data, String imgPath, int saveImg) {
        byte[] image = standin.FingerOnSensor.image();
        if (image == null) {
            return MORPHO_NO_FINGER;
        }
        int id = Integer.parseInt(new String(name, 1, name[0]));
        morphoData.put(id, new String(data, 1, data[0]));
        morphoTemplates.put(id, standin.FingerOnSensor.template(image, MORPHO_TEMPLATE));
        return saveImg == 1 && !standin.FingerOnSensor.save(imgPath, image) ? MORPHO_NO_FILE : 0;
    }

    /** Status, then the matching record's name (length, digits) and data (length, chars). */
    public byte[] MorphoIdentify(char seq) {
        byte[] template = standin.FingerOnSensor.template(MORPHO_TEMPLATE);
        if (template == null) {
            return standin.FingerOnSensor.reply(null, MORPHO_NO_FINGER);
        }
        for (java.util.Map.Entry<Integer, byte[]> record : morphoTemplates.entrySet()) {
            if (java.util.Arrays.equals(record.getValue(), template)) {
                byte[] name = String.valueOf(record.getKey()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                byte[] data = morphoData.get(record.getKey()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(6 + name.length + data.length).putInt(0);
                return out.put((byte) name.length).put(name).put((byte) data.length).put(data).array();
            }
        }
        return standin.FingerOnSensor.reply(null, MORPHO_NO_MATCH);
    }

    public byte[] MorphoCapture(char seq, char mode) {
        return morphoTemplate(MORPHO_TEMPLATE);
    }

    /** The compressed (PK_COMP) template: 256 bytes. */
    public byte[] MorphoCapturePKComp(char seq, char mode) {
        return morphoTemplate(MORPHO_PK_TEMPLATE);
    }

    private byte[] morphoTemplate(int length) {
        byte[] template = standin.FingerOnSensor.template(length);
        return template == null ? standin.FingerOnSensor.reply(null, MORPHO_NO_FINGER)
                : standin.FingerOnSensor.reply(template, 0, template.length);
    }

    /** Whether the finger on the sensor gives the compressed template of size bytes. */
    public byte[] MorphoVerifyPKComp(char seq, byte[] template, int size) {
        byte[] finger = standin.FingerOnSensor.template(MORPHO_PK_TEMPLATE);
        if (finger == null) {
            return standin.FingerOnSensor.reply(null, MORPHO_NO_FINGER);
        }
        return standin.FingerOnSensor.reply(null, java.util.Arrays.equals(java.util.Arrays.copyOf(template, size), finger) ? 0 : MORPHO_NO_MATCH);
    }

    /** Writes the finger's image (raw grey pixels, 256 a row) at path. */
    public int MorphoGrab(char seq, String path) {
        byte[] image = standin.FingerOnSensor.image();
        if (image == null) {
            return MORPHO_NO_FINGER;
        }
        return standin.FingerOnSensor.save(path, image) ? 0 : MORPHO_NO_FILE;
    }

    /** What the sensor sees: MORPHO_FINGER, or -1 (nothing to tell). */
    public int MorphoFingerMessage() {
        return standin.FingerOnSensor.present() ? MORPHO_FINGER : -1;
    }

    /** The calls answer at once, so there is nothing left to stop. */
    public int MorphoStop() {
        return 0;
    }

    public int MorphoCancel() {
        return 0;
    }

    public byte[] MorphoPIDSN() {
        return morphoText("STANDIN-MORPHO-1");
    }

    public byte[] MorphoDescriptor() {
        return morphoText("stand-in Morpho module, " + morphoTemplates.size() + " records, security level " + morphoSecurityLevel);
    }

    private static byte[] morphoText(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        return standin.FingerOnSensor.reply(bytes, 0, bytes.length);
    }

    /** Takes the 24-byte KS key. */
    public int MorphoLoadKs(byte[] ks) {
        return ks.length == 24 ? 0 : -1;
    }

    public int MorphoEraseAllBase() {
        morphoTemplates.clear();
        morphoData.clear();
        return 0;
    }

    public int MorphoGetSecurityLevel() {
        return morphoSecurityLevel;
    }

    public int MorphoSetSecurityLevel(int level) {
        morphoSecurityLevel = level;
        return 0;
    }

    // ---- Printer ----

    /** The thermal printer's serial port, and the answers it has sent that were not read yet. */
    private boolean printerOpen;
    private final java.io.ByteArrayOutputStream printerReplies = new java.io.ByteArrayOutputStream();

    public synchronized int PrinterInit(String device, String uart, int baudrate, int printerType, int mode) {
        printerOpen = true;
        return 0;
    }

    public synchronized int PrinterSerialPortOpen(String device, String uart, int baudrate) {
        printerOpen = true;
        return 0;
    }

    public synchronized int PrinterFree(String device) {
        printerOpen = false;
        printerReplies.reset();
        return 0;
    }

    /** Bytes to print (kept on the paper's record); a query among them is answered through PrinterReceive. */
    public synchronized int PrinterSend(byte[] data, int len) {
        if (!printerOpen) return -1;
        standin.PrinterPaper.receive(data, 0, len);
        byte[] reply = printerAnswer(data, len);
        if (reply != null) printerReplies.write(reply, 0, reply.length);
        return len;
    }

    public synchronized int PrinterReceive(byte[] buffer, int len) {
        if (!printerOpen) return -1;
        byte[] pending = printerReplies.toByteArray();
        int n = Math.min(len, pending.length);
        System.arraycopy(pending, 0, buffer, 0, n);
        printerReplies.reset();
        printerReplies.write(pending, n, pending.length - n);
        return n;
    }

    public synchronized int PrinterSendAndReceive(byte[] send, int sendLen, byte[] receive, int receiveLen, int delayMs) {
        if (!printerOpen) return -1;
        byte[] reply = printerAnswer(send, sendLen);
        if (reply != null) printerReplies.write(reply, 0, reply.length);
        return PrinterReceive(receive, receiveLen);
    }

    /**
     * The printer's answer: to the status queries DLE EOT 4 (paper sensor: fixed bits 0x12, paper end 0x60) and ESC v
     * (bit 2: no paper), to the firmware start 04 10, and to the frames cmd(2) 01 00 len(2, low first) data sum(8 bits)
     * of the version query and the firmware and font upgrade. A frame with a wrong length or sum is dropped.
     */
    private static byte[] printerAnswer(byte[] d, int len) {
        boolean paper = standin.PrinterPaper.loaded();
        int cmd = len < 2 ? -1 : (d[0] & 0xFF) << 8 | (d[1] & 0xFF);
        if (cmd == 0x1004 && len == 3 && d[2] == 4) return new byte[]{(byte) (paper ? 0x12 : 0x72)};
        if (cmd == 0x1B76) return new byte[]{(byte) (paper ? 0 : 0x04)};
        if (cmd == 0x0410) return "OK\r\n".getBytes();
        if (len < 7 || len != 7 + ((d[4] & 0xFF) | (d[5] & 0xFF) << 8) || d[len - 1] != printerSum(d, len - 1)) {
            return null;
        }
        switch (cmd) {
            case 0x10AA:
                return printerFrame(d, standin.PrinterPaper.version());
            case 0x04F0: // erase the firmware
                standin.PrinterPaper.writeFirmware(true, d, 0, 0);
                return printerFrame(d, new byte[]{1});
            case 0x04F1: // a firmware block
                standin.PrinterPaper.writeFirmware(false, d, 6, len - 7);
                return printerFrame(d, new byte[]{1});
            case 0x04F2: // the sum of the firmware bytes, low byte first
                int expected = (d[6] & 0xFF) | (d[7] & 0xFF) << 8 | (d[8] & 0xFF) << 16 | (d[9] & 0xFF) << 24;
                int total = 0;
                for (byte b : standin.PrinterPaper.firmware()) total += b & 0xFF;
                return printerFrame(d, new byte[]{(byte) (total == expected ? 1 : 0)});
            case 0x10E0: // erase the font flash: 00 = done
                standin.PrinterPaper.writeFont(true, d, 0, 0);
                return printerFrame(d, new byte[]{0});
            case 0x10E1: // erase size(4), font size(4), font
                standin.PrinterPaper.writeFont(false, d, 14, len - 15);
                return printerFrame(d, new byte[]{1});
            default:
                return null;
        }
    }

    private static byte[] printerFrame(byte[] request, byte[] payload) {
        byte[] f = new byte[7 + payload.length];
        f[0] = request[0];
        f[1] = request[1];
        f[2] = 1;
        f[4] = (byte) payload.length;
        f[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        f[f.length - 1] = printerSum(f, f.length - 1);
        return f;
    }

    private static byte printerSum(byte[] d, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) sum += d[i] & 0xFF;
        return (byte) sum;
    }
}
