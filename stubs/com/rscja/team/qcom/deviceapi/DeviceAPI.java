package com.rscja.team.qcom.deviceapi;

/**
 * Stand-in for the device's native layer (its JNI library) on the qcom backend: a plain simulated device, not the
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

    public int UHFGetReceived_EX2(byte[] buf) {
        return uhf.UHFGetReceived_EX2(buf);
    }

    public char[] UHFGetEPCTIDUSERAddrLength() {
        return uhf.UHFGetEPCTIDUSERAddrLength();
    }

    public byte[] UHFVerifyVoltage() {
        return uhf.UHFVerifyVoltage();
    }

    // ---- UHF special readers ----

    public int UHFSetEPCAndTwoBanksMode(char bank1, int ptr1, int len1, char bank2, int ptr2, int len2, char[] pwd) {
        return uhf.UHFSetEPCAndTwoBanksMode(bank1, ptr1, len1, bank2, ptr2, len2, pwd);
    }

    // ---- URx network codec ----
    // The network reader's native frame codec. Builders answer [0, length, frame...]; parsers take a reply frame.
    // They build and read the frames of the Java codec (JavaUrxProtocolParser).

    private static byte[] urxAnswer(byte[] bytes) {
        if (bytes == null) return new byte[]{1, 0};
        byte[] answer = new byte[bytes.length + 2];
        answer[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, answer, 2, bytes.length);
        return answer;
    }

    private static JavaUrxProtocolParser urx() {
        return JavaUrxProtocolParser.getInstance8();
    }

    public byte[] UHFGetANTSendData() {
        return urxAnswer(urx().getAntSendData());
    }

    public byte[] UHFSetANTSendData(char ant, byte[] mask, int length) {
        return urxAnswer(urx().setAntSendData(ant, java.util.Arrays.copyOf(mask, length)));
    }

    public byte[] UHFSetReaderBeepSendData(char on) {
        return urxAnswer(urx().getBeepSendData(on == 1));
    }

    public byte[] UHFGetReaderBeepSendData() {
        return urxAnswer(urx().getReaderBeepStatusSendData());
    }

    public byte[] UHFGetIpSendData() {
        return urxAnswer(urx().getReaderIpSendData());
    }

    public byte[] UHFSetIpSendData(byte[] ip, byte[] port) {
        String address = (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
        return urxAnswer(urx().setReaderIpSendData(
                new com.rscja.deviceapi.entity.ReaderIPEntity(address, (port[0] & 0xFF) << 8 | port[1] & 0xFF)));
    }

    public byte[] UHFSetSoftResetSendData() {
        return urxAnswer(urx().getSetSoftResetSendData());
    }

    /** The tag record of a single inventory reply (0x81). */
    public byte[] UHFTCPTagsDataParseRecvData(byte[] frame, int length) {
        return urxAnswer(urx().parseResponse(0x81, frame));
    }

    /** The two antenna mask bytes (ANT9-16, ANT1-8). */
    public byte[] UHFGetANTRecvData(byte[] frame, int length) {
        return urxAnswer(urx().parseGetAntData(frame));
    }

    /** The four address bytes and the port (high, low). */
    public byte[] UHFGetIpRecvData(byte[] frame, int length) {
        byte[] data = urx().parseResponse(0xA2, frame);
        if (data == null || data.length < 7 || data[0] != 0x02) return urxAnswer(null);
        return urxAnswer(java.util.Arrays.copyOfRange(data, 1, 7));
    }

    /** 1 = set. */
    public int UHFSetReaderBeepRecvData(byte[] frame, int length) {
        return urx().parseBeepData(frame) ? 1 : 0;
    }

    /** 1 = the beep is on, 0 = off, -1 = no valid reply. */
    public int UHFGetReaderBeepRecvData(byte[] frame, int length) {
        return urx().parseGetReaderBeepStatusData(frame);
    }

    public int UHFSetANTRecvData(byte[] frame, int length) {
        return urx().parseSetAntData(frame) ? 0 : -1;
    }

    public int UHFSetIpRecvData(byte[] frame, int length) {
        return urx().parseSetReaderIpData(frame) ? 0 : -1;
    }

    public int UHFSetSoftResetRecvData(byte[] frame, int length) {
        return urx().parseSetSoftResetData(frame) ? 0 : -1;
    }

    // ---- Fixed readers: antennas, LEDs, GPIO, URx settings ----

    // The fixed readers on the device's own serial port: antennas, LEDs and buzzer, output lines, URx settings
    // (standin.UhfModule). The RS232 readers: the serial ports opened by path, each reaching the stand-in reader
    // plugged into it (standin.UhfSerialReader), by handle.

    public int UHFSetANT(byte dev, byte[] mask) {
        return uhf.UHFSetANT(dev, mask);
    }

    public int UHFGetANTState(byte[] out) {
        return uhf.UHFGetANTState(out);
    }

    public int UHFGetANT(byte[] out) {
        return uhf.UHFGetANTState(out);
    }

    public int UHFSetANTPower(byte dev, byte ant, int readPower, int writePower) {
        return uhf.UHFSetANTPower(dev, ant, readPower, writePower);
    }

    public int UHFGetANTPower(byte[] data, int[] outLen) {
        return uhf.UHFGetANTPower(data, outLen);
    }

    public int UHFSetANTWorkTime(byte ant, byte save, int ms) {
        return uhf.UHFSetANTWorkTime(ant, save, ms);
    }

    public int UHFGetANTWorkTime(byte ant, int[] out) {
        return uhf.UHFGetANTWorkTime(ant, out);
    }

    public int UHFLedOnOff(String device, int id, int value) {
        return uhf.UHFLedOnOff(device, id, value);
    }

    public int A8UhfOutput3On(String device) {
        return uhf.setOutput("A8UhfOutput3", 1);
    }

    public int A8UhfOutput3Off(String device) {
        return uhf.setOutput("A8UhfOutput3", 0);
    }

    public int A8UhfOutput4On(String device) {
        return uhf.setOutput("A8UhfOutput4", 1);
    }

    public int A8UhfOutput4Off(String device) {
        return uhf.setOutput("A8UhfOutput4", 0);
    }

    public int A4OptoCoupler3On(String device) {
        return uhf.setOutput("A4OptoCoupler3", 1);
    }

    public int A4OptoCoupler3Off(String device) {
        return uhf.setOutput("A4OptoCoupler3", 0);
    }

    public int A4OptoCoupler4On(String device) {
        return uhf.setOutput("A4OptoCoupler4", 1);
    }

    public int A4OptoCoupler4Off(String device) {
        return uhf.setOutput("A4OptoCoupler4", 0);
    }

    public int A4WgData0On(String device) {
        return uhf.setOutput("A4WgData0", 1);
    }

    public int A4WgData0Off(String device) {
        return uhf.setOutput("A4WgData0", 0);
    }

    public int A4WgData1On(String device) {
        return uhf.setOutput("A4WgData1", 1);
    }

    public int A4WgData1Off(String device) {
        return uhf.setOutput("A4WgData1", 0);
    }

    public int UHFSetBeep(int on) {
        return uhf.UHFSetBeep(on);
    }

    public int UHFGetBeep() {
        return uhf.UHFGetBeep();
    }

    public int UHFSetIp(byte[] ip, int port, byte[] mask, byte[] gateway) {
        return uhf.UHFSetIp(ip, port, mask, gateway);
    }

    public int UHFGetIp(byte[] ip, int[] port, byte[] mask, byte[] gateway) {
        return uhf.UHFGetIp(ip, port, mask, gateway);
    }

    public int UHFSetDestIp(byte[] ip, int port) {
        return uhf.UHFSetDestIp(ip, port);
    }

    public int UHFGetDestIP(byte[] ip, int[] port) {
        return uhf.UHFGetDestIP(ip, port);
    }

    public int UHFGetWorkMode() {
        return uhf.UHFGetWorkMode();
    }

    public int UHFSetWorkMode(byte mode) {
        return uhf.UHFSetWorkMode(mode);
    }

    public int UHFGetIoControl(byte[] out) {
        return uhf.UHFGetIoControl(out);
    }

    public int UHFSetIOControl(byte output, byte set, byte value) {
        return uhf.UHFSetIOControl(output, set, value);
    }

    public int UHFSetTriggerWorkModePara(byte onTime, int offTime, int times, byte input) {
        return uhf.UHFSetTriggerWorkModePara(onTime, offTime, times, input);
    }

    public int UHFGetTriggerWorkModePara(byte[] onTime, int[] offTime, int[] times, byte[] input) {
        return uhf.UHFGetTriggerWorkModePara(onTime, offTime, times, input);
    }

    public int UHFSetSoftReset() {
        return uhf.UHFSetSoftReset();
    }

    private final java.util.Map<Integer, standin.UhfSerialReader> serialPorts = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger serialHandles = new java.util.concurrent.atomic.AtomicInteger();

    /** A handle (0 or more) on the serial port at this path, opened at this rate; -1 when nothing is plugged in. */
    public int SerialPortOpen(String path, int baudrate) {
        standin.UhfSerialReader reader = standin.UhfSerialReader.at(path);
        if (reader == null) return -1;
        int handle = serialHandles.getAndIncrement();
        serialPorts.put(handle, reader);
        reader.open(baudrate);
        return handle;
    }

    public int SerialPortClose(int handle) {
        standin.UhfSerialReader reader = serialPorts.remove(handle);
        if (reader == null) return -1;
        reader.close();
        return 0;
    }

    /** The count of bytes sent; -1 when the port is not open. */
    public int SerialPortWrite(int handle, byte[] data, int length) {
        standin.UhfSerialReader reader = serialPorts.get(handle);
        return reader == null ? -1 : reader.write(data, length);
    }

    /** The count of bytes read into buffer, waiting up to timeoutMs (0 = none came); -1 when the port is not open. */
    public int SerialPortRead(int handle, byte[] buffer, int timeoutMs) {
        standin.UhfSerialReader reader = serialPorts.get(handle);
        return reader == null ? -1 : reader.read(buffer, timeoutMs);
    }

    // ---- Barcode engine ----

    /** The open scan engines (1 = 1D, 2 = 2D): the serial port each was opened on, and its baud rate. */
    public final java.util.Map<Integer, String> barcodePorts = new java.util.concurrent.ConcurrentHashMap<>();

    public int BarcodeOpen(int engine, String uart, int baudrate) {
        barcodePorts.put(engine, uart);
        barcodeBaudrates.put(engine, baudrate);
        return 0;
    }

    public int BarcodeClose(int engine) {
        barcodeBaudrates.remove(engine);
        return barcodePorts.remove(engine) == null ? -1 : 0;
    }

    public int BarcodeSetBaudrate(int engine, int baudrate) {
        return barcodeBaudrates.replace(engine, baudrate) == null ? -1 : 0;
    }

    /** Lights the engine and decodes for up to timeOut seconds: null when it is closed, sees nothing or is stopped. */
    public byte[] BarcodeScan(int engine, int timeOut) {
        if (!barcodePorts.containsKey(engine)) {
            return null;
        }
        barcodeStops.remove(engine);
        return standin.BarcodeInFront.awaitData(timeOut * 1000L, () -> barcodeStops.contains(engine));
    }

    // ---- Fingerprint ----

    /** The classic module (QcomFingerprint): 1000 pages of 512-byte templates, password, registers and names. */
    private final standin.FingerOnSensor.Library classic = new standin.FingerOnSensor.Library(1000, 512);
    private static final int BUFFER = standin.FingerOnSensor.Library.BUFFER;
    private static final int FINGER_NONE = 0x02, FINGER_NO_MATCH = 0x09, FINGER_BAD_SLOT = 0x0B,
            FINGER_WRONG_PASSWORD = 0x13, FINGER_BAD_REGISTER = 0x1A;
    private volatile int fingerMerged = 2;
    private volatile byte[] fingerPassword = new byte[4];
    /** Registers: 4 baud rate (in 9600 baud), 5 security level, 6 packet size code. */
    private final java.util.Map<Integer, Integer> fingerRegisters =
            new java.util.concurrent.ConcurrentHashMap<>(java.util.Map.of(4, 6, 5, 3, 6, 2));
    private volatile String fingerName = "";
    private volatile String fingerManufacturer = "";

    public int FingerInit(String dev, String uart, int baud, int multiCount) {
        fingerMerged = Math.max(1, Math.min(multiCount, 4));
        return 0;
    }

    public int FingerFree(String dev) {
        return 0;
    }

    public int FingerGetImage() {
        return classic.capture() ? 0 : FINGER_NONE;
    }

    public int FingerGenChar(int buffer) {
        return classic.feature(BUFFER + buffer) ? 0 : FINGER_NONE;
    }

    /** Merges the features of the first buffers (B1, B2, B11, B12): they must be of one finger. */
    public int FingerRegModel() {
        int[] buffers = {1, 2, 0x11, 0x12};
        for (int i = 0; i < fingerMerged; i++) {
            if (!classic.same(BUFFER + 1, BUFFER + buffers[i])) {
                return FINGER_NO_MATCH;
            }
        }
        return 0;
    }

    public int FingerStoreChar(int buffer, int page) {
        return page < BUFFER && classic.put(page, classic.get(BUFFER + buffer)) ? 0 : FINGER_BAD_SLOT;
    }

    public int FingerLoadChar(int buffer, int page) {
        return page < BUFFER && classic.put(BUFFER + buffer, classic.get(page)) ? 0 : FINGER_BAD_SLOT;
    }

    public byte[] FingerUpChar(int buffer) {
        return classic.get(BUFFER + buffer);
    }

    public int FingerDownChar(int buffer, byte[] template) {
        return classic.put(BUFFER + buffer, template) ? 0 : FINGER_BAD_SLOT;
    }

    /** {page, score}: equal templates score 100. */
    public int[] FingerSearch(int buffer, int start, int num) {
        int page = classic.search(BUFFER + buffer, start, num);
        return page < 0 ? null : new int[]{page, 100};
    }

    public int FingerMatch() {
        if (classic.get(BUFFER + 1) == null || classic.get(BUFFER + 2) == null) {
            return -FINGER_NONE;
        }
        return classic.same(BUFFER + 1, BUFFER + 2) ? 100 : 0;
    }

    public int FingerDeleteChar(int page, int num) {
        return page < BUFFER && classic.delete(page, num) ? 0 : FINGER_BAD_SLOT;
    }

    public int FingerEmpty() {
        classic.clear(true);
        return 0;
    }

    /** Writes the image taken (raw grey pixels, 256 a row), as an ISO record behind "FIR\0", "010\0", width, height. */
    public int FingerUpImage(int mode, String file, boolean iso) {
        byte[] image = new byte[standin.FingerOnSensor.WIDTH * standin.FingerOnSensor.HEIGHT];
        int length = classic.upload(mode, image);
        if (length < 0) {
            return -FINGER_NONE;
        }
        java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate((iso ? 12 : 0) + length);
        if (iso) {
            record.put(new byte[]{'F', 'I', 'R', 0, '0', '1', '0', 0}).putShort((short) standin.FingerOnSensor.WIDTH)
                    .putShort((short) (length / standin.FingerOnSensor.WIDTH));
        }
        record.put(image, 0, length);
        return standin.FingerOnSensor.save(file, record.array()) ? length : -1;
    }

    public int FingerAutoEnroll(int count, int page) {
        for (int i = 0; i < count; i++) {
            if (!classic.capture()) {
                return -FINGER_NONE;
            }
        }
        return page < BUFFER && classic.feature(page) ? page : -FINGER_BAD_SLOT;
    }

    public int[] FingerAutoMatch(int count, int start, int num) {
        for (int i = 0; i < count; i++) {
            if (!classic.capture()) {
                return null;
            }
        }
        classic.feature(BUFFER + 1);
        return FingerSearch(1, start, num);
    }

    public int FingerTemplateCount() {
        return classic.count();
    }

    public int FingerSetPWD(byte[] password) {
        if (password.length != 4) {
            return FINGER_WRONG_PASSWORD;
        }
        fingerPassword = password.clone();
        return 0;
    }

    public int FingerValidPWD(byte[] password) {
        return java.util.Arrays.equals(password, fingerPassword) ? 0 : FINGER_WRONG_PASSWORD;
    }

    public int FingerSetReg(int register, int value) {
        return fingerRegisters.replace(register, value) == null ? FINGER_BAD_REGISTER : 0;
    }

    /** Status register, system id, library size, security level, address, packet size code, baud rate. */
    public byte[] FingerReadSysPara() {
        return java.nio.ByteBuffer.allocate(16).putShort((short) 0).putShort((short) 0).putShort((short) 1000)
                .putShort(fingerRegisters.get(5).shortValue()).putInt(-1)
                .putShort(fingerRegisters.get(6).shortValue()).putShort(fingerRegisters.get(4).shortValue()).array();
    }

    public String[] FingerReadSysParaMore() {
        return new String[]{fingerName, fingerManufacturer};
    }

    public byte[] FingerReadChipSN() {
        return "STANDIN1".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    public byte[] FingerGetRandom() {
        byte[] random = new byte[4];
        new java.security.SecureRandom().nextBytes(random);
        return random;
    }

    public int FingerSetDeviceName(String name) {
        fingerName = name;
        return 0;
    }

    public int FingerSetManufacturer(String name) {
        fingerManufacturer = name;
        return 0;
    }

    public String FingerGetVersion() {
        return "stand-in classic module 1.0";
    }

    /** The FIPS module: stored 512-byte templates by index, its application data, the pending operation. */
    private final java.util.List<byte[]> fipsFingers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final int FIPS_ENROLL = 1, FIPS_GRAB = 2, FIPS_CAPTURE = 3, FIPS_IDENTIFY = 4, FIPS_VERIFY = 5;
    private static final int FIPS_WAIT = 0x2f, FIPS_IMAGE = 101, FIPS_NO_MATCH = -8;
    private volatile byte[] fipsAppData = new byte[0];
    private volatile int fipsPending;
    private volatile byte[] fipsProbe;
    private volatile int fipsSent;

    public int PTInit(String dev, String uart) {
        return PTGUICancel((char) 0);
    }

    public int PTExit(String dev) {
        return PTGUICancel((char) 0);
    }

    public int PTEnroll(char seq) {
        return fipsStart(FIPS_ENROLL, null);
    }

    public int PTGrab(char seq) {
        return fipsStart(FIPS_GRAB, null);
    }

    public int PTCapture(char seq) {
        return fipsStart(FIPS_CAPTURE, null);
    }

    public int PTVerifyALL(char seq) {
        return fipsStart(FIPS_IDENTIFY, null);
    }

    public int PTVerify(char seq, char[] template, int len) {
        return fipsStart(FIPS_VERIFY, new String(template, 0, len).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    private int fipsStart(int operation, byte[] probe) {
        fipsProbe = probe;
        fipsSent = 0;
        fipsPending = operation;
        return 0;
    }

    public int PTGUICancel(char seq) {
        fipsPending = 0;
        return 0;
    }

    /** The pending operation's answer; with no finger on the sensor, after a short wait, FIPS_WAIT. */
    public byte[] PTResponseContinue(char seq) {
        int operation = fipsPending;
        byte[] image = standin.FingerOnSensor.image();
        if (operation == 0) {
            return standin.FingerOnSensor.reply(null, -1);
        }
        if (image == null) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return standin.FingerOnSensor.reply(null, FIPS_WAIT);
        }
        if (operation == FIPS_GRAB && fipsSent < image.length) {
            byte[] chunk = java.util.Arrays.copyOfRange(image, fipsSent, Math.min(fipsSent + 8192, image.length));
            fipsSent += chunk.length;
            return standin.FingerOnSensor.reply(chunk, FIPS_IMAGE, chunk.length);
        }
        fipsPending = 0;
        byte[] template = standin.FingerOnSensor.template(image, 512);
        int index = java.util.stream.IntStream.range(0, fipsFingers.size())
                .filter(i -> java.util.Arrays.equals(fipsFingers.get(i), template)).findFirst().orElse(-1);
        switch (operation) {
            case FIPS_ENROLL:
                fipsFingers.add(template);
                return standin.FingerOnSensor.reply(template, 0, template.length, fipsFingers.size() - 1);
            case FIPS_CAPTURE:
                return standin.FingerOnSensor.reply(template, 0, template.length);
            case FIPS_IDENTIFY:
                return index < 0 ? standin.FingerOnSensor.reply(null, FIPS_NO_MATCH) : standin.FingerOnSensor.reply(null, 0, 0, index);
            case FIPS_VERIFY:
                return standin.FingerOnSensor.reply(null, java.util.Arrays.equals(fipsProbe, template) ? 0 : FIPS_NO_MATCH);
            default:
                return standin.FingerOnSensor.reply(null, 0);
        }
    }

    public byte[] PTListAllFingers(char seq) {
        return standin.FingerOnSensor.reply(null, 0, 0, fipsFingers.size());
    }

    public int PTDeleteAllFingers(char seq) {
        fipsFingers.clear();
        return 0;
    }

    public int PTStoreFinger(byte seq, byte[] template) {
        fipsFingers.add(template.clone());
        return fipsFingers.size() - 1;
    }

    public int PTSetAppData(char seq, char[] data, char len) {
        fipsAppData = new String(data, 0, len).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        return 0;
    }

    public byte[] PTGetAppData(char seq) {
        return standin.FingerOnSensor.reply(fipsAppData, 0, fipsAppData.length);
    }

    /** Version bytes 3.2.1.0 (lowest first) at [8..11]. */
    public byte[] PTInfo(char seq) {
        return standin.FingerOnSensor.reply(new byte[]{0, 1, 2, 3}, 0, 4);
    }

    /** The template as a record of the format: the format code, then the template. */
    public byte[] PTConvertTemplateEx(byte seq, byte format, byte[] data, int len) {
        if (format < 0x10 || format > 0x13) {
            return standin.FingerOnSensor.reply(null, -1);
        }
        byte[] record = new byte[len + 1];
        record[0] = format;
        System.arraycopy(data, 0, record, 1, len);
        return standin.FingerOnSensor.reply(record, 0, record.length);
    }

    /** DES (ECB) with the first 8 bytes of the key; type 1 encrypts, 0 decrypts. {0, length high, low, data}. */
    public byte[] fips_encryption_decryption(byte[] data, int len, byte[] key, int keyLen, byte type) {
        try {
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
            des.init(type == 1 ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(key, 8), "DES"));
            byte[] out = des.doFinal(data, 0, len);
            byte[] result = new byte[3 + out.length];
            result[1] = (byte) (out.length >> 8);
            result[2] = (byte) out.length;
            System.arraycopy(out, 0, result, 3, out.length);
            return result;
        } catch (java.security.GeneralSecurityException e) {
            return new byte[]{1};
        }
    }

    /** The same, for a key of a zone (1 = the eMMC CID). */
    public byte[] fips_encryption_decryption_EX(byte[] data, int len, byte[] key, int keyLen, byte type,
                                                android.content.Context context, int zone) {
        return fips_encryption_decryption(data, len, key, keyLen, type);
    }

    /** Where the fingerprint module is wired ("uart" or "usb") and who holds the USB port ("fingerprint" or "host"). */
    public volatile String fingerprintLine = "uart";
    public volatile String usbOwner = "host";

    public int FingerprintSwitchUart(String model) {
        fingerprintLine = "uart";
        return 0;
    }

    public int FingerprintSwitchUsb(String model) {
        fingerprintLine = "usb";
        return 0;
    }

    public int UsbToFingerprint(String model) {
        usbOwner = "fingerprint";
        return 0;
    }

    public int UsbToHost(String model) {
        usbOwner = "host";
        return 0;
    }

    public char[] DAJfingerSearchTemplate(char[] buffer, char[] start, char[] num) {
        return tlk.search(buffer, start, num);
    }

    /** {status, length, text}. */
    public char[] DAJfingerGETInfo() {
        return ("\0" + (char) TLK_VERSION.length() + TLK_VERSION).toCharArray();
    }

    // ---- Cards ----

    /** mode 1 tunes the LF reader to needle tags. */
    public int LF_Init(String dev, String uart, int baud, int mode) {
        return cards.lfInit(mode);
    }

    public int LF_Free(String dev) {
        return cards.lfFree();
    }

    public byte[] LF_GetUid(int type, int timeout) {
        return cards.uid(type);
    }

    public byte[] LF_ReadData(int type, int password) {
        return cards.read(type, password);
    }

    public int LF_WriteData(int type, int password, byte[] data, int len) {
        return cards.write(type, password, data, len);
    }

    public byte[] LF_GetVersion() {
        return cards.lfVersion();
    }

    /** The BYL card; logPath and writeLog ask the device for a log of its own, which this one does not keep. */
    public byte[] CardConsume(byte[] time, char[] amount, String logPath, int writeLog) {
        return cards.consume(time, amount);
    }

    public byte[] CardConsumeConfirm(byte[] time, char[] dealnum, char[] cardnum) {
        return cards.confirm(time, dealnum, cardnum);
    }

    public int CleanVar() {
        return cards.clean();
    }

    public byte[] CardBalance() {
        return cards.balance();
    }

    public byte[] getPsamId() {
        return cards.psamId();
    }
}
