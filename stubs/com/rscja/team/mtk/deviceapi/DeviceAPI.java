package com.rscja.team.mtk.deviceapi;

/**
 * Stand-in for the device's native layer (its JNI library) on the mtk backend: a plain simulated device, not the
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



    // ---- Barcode engine and scan LEDs (issue 15) ----



    // ---- Fingerprint (issue 16) ----



    // ---- Cards (issue 17) ----

    /** The card readers, answering from the card that a run places in standin.CardInField. */
    public final standin.CardInField.Reader cards = new standin.CardInField.Reader();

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


    // ---- Printer (issue 18) ----



    // ---- end of sections ----
}
