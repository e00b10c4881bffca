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

    /** The open scan engines (1 = 1D, 2 = 2D): the model that opened each (it knows its ports); baud rates set. */
    public final java.util.Map<Integer, String> barcodeModels = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Map<Integer, Integer> barcodeBaudrates = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<Integer> barcodeStops = java.util.concurrent.ConcurrentHashMap.newKeySet();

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

    public int BarcodeStopScan(int engine) {
        barcodeStops.add(engine);
        return 0;
    }


    // ---- Fingerprint (issue 16) ----



    // ---- Cards (issue 17) ----



    // ---- Printer (issue 18) ----



    // ---- end of sections ----
}
