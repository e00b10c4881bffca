package com.rscja.team.qcom.deviceapi;

/**
 * Stand-in for the device's native layer (its JNI library) on the qcom backend: a plain simulated device, not the
 * real hardware. Each method answers from the simulated state that a run places in package {@code standin}
 * (tags, a finger, a card, a barcode, paper), in the layouts that the SDK's callers read.
 */
public class DeviceAPI {

    private static final DeviceAPI INSTANCE = new DeviceAPI();

    public static DeviceAPI getInstance() {
        return INSTANCE;
    }


    // ---- Module power and GPIO lines (Module) ----

    /** Modules that the system has powered, by number (3 = UHF). */
    public final java.util.Set<Integer> poweredModules = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** GPIO lines that were set, by number: true = high. */
    public final java.util.Map<Integer, Boolean> gpio = new java.util.concurrent.ConcurrentHashMap<>();

    public int ModulePowerOn(int module) {
        poweredModules.add(module);
        return 0;
    }

    public int ModulePowerOff(int module) {
        poweredModules.remove(module);
        return 0;
    }

    public int ioctl_gpio(int line, boolean high) {
        gpio.put(line, high);
        return 0;
    }


    // ---- UHF (issue 8) ----



    // ---- UHF special readers (issue 9) ----



    // ---- URx network codec (issue 10) ----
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



    // ---- Fixed readers: antennas, LEDs, GPIO, URx settings (issue 12) ----



    // ---- Barcode engine (issue 15) ----



    // ---- Fingerprint (issue 16) ----



    // ---- Cards (issue 17) ----



    // ---- end of sections ----
}
