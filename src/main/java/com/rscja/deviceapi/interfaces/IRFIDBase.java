package com.rscja.deviceapi.interfaces;

/**
 * A card reader module: power it up and down.
 */
public interface IRFIDBase {
    /**
     * Powers the module up; free powers it down, and isPowerOn reports which state it is in.
     */
    boolean init();
    boolean free();
    boolean isPowerOn();
}
