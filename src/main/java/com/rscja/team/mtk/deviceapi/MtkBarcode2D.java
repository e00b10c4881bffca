package com.rscja.team.mtk.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.interfaces.IBarcode2D;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

import java.nio.charset.StandardCharsets;

/**
 * The 2D scan engine on the mtk backend; the device's layer opens it on the port of the model. A scan waits up to
 * the time-out (seconds) for the engine to decode; null means nothing was decoded, or the scan was stopped.
 */
public class MtkBarcode2D extends DeviceApiBase implements IBarcode2D {

    private static MtkBarcode2D single;

    /** 1 = 1D engine, 2 = 2D engine. */
    protected final int engine;
    /**
     * Passed unchanged to every scan; setTimeOut does no range check.
     */
    private int timeOut = 10;

    protected MtkBarcode2D(int engine) {
        this.engine = engine;
    }

    public static synchronized MtkBarcode2D getInstance() {
        if (single == null) {
            // This instance drives engine 2; MtkBarcode1D keeps a separate instance with engine 1.
            single = new MtkBarcode2D(2);
        }
        return single;
    }

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    @Override
    public boolean open() {
        // The model lets the device layer choose the port. The power flag follows only this
        // result.
        setPowerOn(getDeviceAPI().BarcodeOpen(engine, DeviceConfiguration_mtk.getModel()) == 0);
        return isPowerOn();
    }

    @Override
    public boolean open(Context context) {
        return open();
    }

    @Override
    public boolean close() {
        // The flag is cleared before closing, so isPowerOn() is false even when the close call
        // fails.
        setPowerOn(false);
        return getDeviceAPI().BarcodeClose(engine) == 0;
    }

    @Override
    public String scan() {
        byte[] data = scanBarcode();
        // Null stays null; the bytes are decoded as UTF-8.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] scanBarcode() {
        return getDeviceAPI().BarcodeScan(engine, timeOut);
    }

    @Override
    public boolean stopScan() {
        return getDeviceAPI().BarcodeStopScan(engine) == 0;
    }

    @Override
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
