package com.rscja.deviceapi.interfaces;

/**
 * A reader with one antenna: its output power.
 */
public interface ISingleAntenna {
    int getPower();
    /**
     * Sets the output power of the single antenna; getPower reads it back.
     */
    boolean setPower(int power);
}
