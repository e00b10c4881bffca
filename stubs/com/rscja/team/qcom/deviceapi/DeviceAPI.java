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



    // ---- Fixed readers: antennas, LEDs, GPIO, URx settings (issue 12) ----



    // ---- Barcode engine (issue 15) ----

    /** The open scan engines (1 = 1D, 2 = 2D): the serial port each was opened on, and its baud rate. */
    public final java.util.Map<Integer, String> barcodePorts = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Map<Integer, Integer> barcodeBaudrates = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<Integer> barcodeStops = java.util.concurrent.ConcurrentHashMap.newKeySet();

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

    public int BarcodeStopScan(int engine) {
        barcodeStops.add(engine);
        return 0;
    }


    // ---- Fingerprint (issue 16) ----



    // ---- Cards (issue 17) ----

    /** The card readers, answering from the card that a run places in standin.CardInField. */
    public final standin.CardInField.Reader cards = new standin.CardInField.Reader();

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

    public int HF_Init(String dev, String uart, int baud) {
        return cards.hfInit();
    }

    public int HF_Free(String dev) {
        return cards.hfFree();
    }

    public byte[] HF_Activate(int type) {
        return cards.uid(type);
    }

    public byte[] HF_Rats() {
        return cards.rats();
    }

    public byte[] HF_Reset(int type) {
        return cards.reset(type);
    }

    public byte[] HF_Transceive(int type, byte[] cmd, int len) {
        return cards.transceive(type, cmd, len);
    }

    public int PSAM_Init() {
        return cards.psamInit();
    }

    public int PSAM_Free() {
        return cards.psamFree();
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


    // ---- end of sections ----
}
