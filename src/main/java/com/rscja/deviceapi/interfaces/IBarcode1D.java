package com.rscja.deviceapi.interfaces;

/** The device's 1D scan engine: used as the 2D one, on a serial line whose baud rate can be set. */
public interface IBarcode1D extends IBarcode2D {
    /**
     * Baud rate in bits per second, e.g. 9600, for the scan engine's serial line.
     */
    boolean setBaudrate(int baudrate);
}
