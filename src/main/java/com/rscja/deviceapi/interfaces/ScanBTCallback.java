package com.rscja.deviceapi.interfaces;

import android.bluetooth.BluetoothDevice;

/** Receives each Bluetooth reader that a scan finds, with its signal strength and its advertisement. */
public interface ScanBTCallback {
    /**
     * scanRecord holds the advertisement bytes as received, and rssi is in dBm.
     */
    void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord);
}
