package com.rscja.deviceapi.interfaces;

import android.content.Context;

/** The device's 2D scan engine: open it, scan (waiting up to the time-out, in seconds) and close it. */
public interface IBarcode2D {
    boolean open();

    boolean open(Context context);

    boolean close();

    boolean isPowerOn();

    /**
     * scan gives the result as a String and scanBarcode as bytes. Call open first.
     */
    String scan();

    byte[] scanBarcode();

    boolean stopScan();

    void setTimeOut(int timeOut);
}
