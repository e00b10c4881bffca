package com.rscja.barcode;

import android.os.SystemProperties;

/**
 * What the device reports about its 2D scan engine. The engine's maker ("Zebra", "CW" or
 * "NEWLAND") is the system property {@value #MANUFACTOR_PROPERTY}, which the device's system sets.
 */
public class Barcode2DSHardwareInfo {
    public static final String MANUFACTOR_PROPERTY = "ro.rscja.barcode.manufactor";

    /**
     * Holds no state: every getManufactor call reads the property anew.
     */
    private static final Barcode2DSHardwareInfo INSTANCE = new Barcode2DSHardwareInfo();

    public static Barcode2DSHardwareInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The maker of the scan engine, "" when the device reports none.
     */
    public String getManufactor() {
        // An unset property gives "", which matches none of the makers.
        return SystemProperties.get(MANUFACTOR_PROPERTY, "");
    }
}
