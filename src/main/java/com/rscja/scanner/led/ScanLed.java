package com.rscja.scanner.led;

/** The scan LED of a model: on at full brightness, or off. */
public abstract class ScanLed {
    /**
     * Each model's subclass supplies how its own LED is switched.
     */
    public abstract void on();

    public abstract void off();
}
