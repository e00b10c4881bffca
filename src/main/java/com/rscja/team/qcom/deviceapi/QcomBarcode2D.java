package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode2D;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.nio.charset.StandardCharsets;

/**
 * The 2D scan engine on the qcom backend, on the serial port of builder2DConfiguration. A scan waits up to the
 * time-out (seconds) for the engine to decode; null means nothing was decoded, or the scan was stopped.
 */
public class QcomBarcode2D extends PowerDevice implements IBarcode2D {

    private static QcomBarcode2D single;

    /** 1 = 1D engine, 2 = 2D engine. */
    protected final int engine;
    private final DeviceConfiguration_qcom config;
    /**
     * Seconds; applies only to scans started after setTimeOut.
     */
    private int timeOut = 10;

    protected QcomBarcode2D(int engine, DeviceConfiguration_qcom config) {
        this.engine = engine;
        this.config = config;
    }

    public static synchronized QcomBarcode2D getInstance() throws ConfigurationException {
        if (single == null) {
            single = new QcomBarcode2D(2, DeviceConfiguration_qcom.builder2DConfiguration());
        }
        return single;
    }

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    @Override
    public boolean open() {
        // The power flag follows the open result, so a failed open leaves it false.
        setPowerOn(getDeviceAPI().BarcodeOpen(engine, config.getUart(), config.getBaudrate()) == 0);
        return isPowerOn();
    }

    @Override
    public boolean open(Context context) {
        // The context is not used.
        return open();
    }

    @Override
    public boolean close() {
        // The flag is cleared before the native close and stays false even when the close fails.
        setPowerOn(false);
        return getDeviceAPI().BarcodeClose(engine) == 0;
    }

    @Override
    public String scan() {
        byte[] data = scanBarcode();
        // Bytes are decoded as UTF-8; a null from the device stays null.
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
