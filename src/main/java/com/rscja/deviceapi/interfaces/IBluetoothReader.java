/*
 * Connection state is reported two ways: polled through getConnectStatus, or pushed to a
 * ConnectionStatusCallback<Object> that is passed to connect or set with
 * setConnectionStatusCallback, whose device argument may be a name, a device or null.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;

import java.util.HashMap;

/**
 * A reader reached over Bluetooth LE: finding and connecting it, and its own functions (battery, barcode, LED,
 * beeper, versions, name, keys, raw data).
 */
public interface IBluetoothReader {
    boolean init(Context context);

    boolean free();

    void startScanBTDevices(ScanBTCallback scanCallback);

    void stopScanBTDevices();

    void connect(String address);

    void connect(String address, ConnectionStatusCallback<Object> callback);

    void disconnect();

    ConnectionStatus getConnectStatus();

    void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback);

    int getBattery();

    /**
     * Returns the barcode as text; scanBarcodeToBytes returns the same read as raw bytes, with no
     * text decoding applied.
     */
    String scanBarcode();

    byte[] scanBarcodeToBytes();

    boolean openLed();

    boolean closeLed();

    boolean blinkOfLed(int onTime, int offTime, int times);

    boolean setBeep(boolean enable);

    boolean triggerBeep(int time);

    String getBleHardwareVersion();

    /**
     * Returns versions as a map of name to value, while the other version calls each return a
     * single string.
     */
    HashMap<String, String> getBluetoothVersion();

    String getSTM32Version();

    boolean setRemoteBluetoothName(String name);

    void setKeyEventCallback(KeyEventCallback keyEventCallback);

    boolean sendData(byte[] buffer);

    void setOnDataChangeListener(BluetoothReader.OnDataChangeListener onDataChangeListener);
}
