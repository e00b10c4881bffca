/*
 * Exposes one shared Bluetooth reader handle that forwards every call, from connection and device
 * scanning to barcode, LED, beep and battery queries, to a static delegate. The protected
 * constructor installs the FrameParser instance, and a subclass may replace it afterwards through
 * setIBluetoothReader; because the delegate is static, the replacement affects the singleton too.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothReader;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;

import java.util.HashMap;

public class BluetoothReader implements IBluetoothReader {
    private static BluetoothReader single;
    /**
     * Static, so the singleton and any subclass instances share it and the last assignment wins.
     */
    private static IBluetoothReader iBluetoothReader;

    
    /**
     * Every construction, including a subclass's, overwrites the shared delegate with FrameParser,
     * undoing any earlier setIBluetoothReader call.
     */
    protected BluetoothReader() {
        iBluetoothReader = com.rscja.team.qcom.deviceapi.FrameParser.getInstance();
    }

    /**
     * 获取实例
     */
    public static synchronized BluetoothReader getInstance() {
        // Created on the first call and returned unchanged afterwards; unlike the barcode
        // wrappers, no device team check happens here.
        if (single == null) {
            synchronized (BluetoothReader.class) {
                if (single == null) {
                    single = new BluetoothReader();
                }
            }
        }
        return single;
    }

    /**
     * Call after construction, since a later constructor run replaces whatever is set here.
     */
    protected void setIBluetoothReader(IBluetoothReader iBluetoothReader) {
        BluetoothReader.iBluetoothReader = iBluetoothReader;
    }

    @Override
    public boolean blinkOfLed(int onTime,int offTime,int times){
        return iBluetoothReader.blinkOfLed(onTime,offTime,times);
    }

    @Override
    public boolean closeLed() {
        return iBluetoothReader.closeLed();
    }

    @Override
    public void connect(String address, ConnectionStatusCallback<Object> callback) {
        iBluetoothReader.connect(address,callback);
    }

    @Override
    public void disconnect() {
        iBluetoothReader.disconnect();
    }

    @Override
    public boolean free(){
        return iBluetoothReader.free();
    }

    /**
     * This and the other synchronized methods (getSTM32Version, both scanBarcode variants,
     * sendData, setBeep) serialize on this instance, while connection, LED and callback methods do
     * not take the lock.
     */
    @Override
    public synchronized int getBattery() {
        return iBluetoothReader.getBattery();
    }

    @Override
    public String getBleHardwareVersion() {
        return iBluetoothReader.getBleHardwareVersion();
    }

    @Override
    public HashMap<String, String> getBluetoothVersion() {
        return iBluetoothReader.getBluetoothVersion();
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return iBluetoothReader.getConnectStatus();
    }

    @Override
    public synchronized String getSTM32Version() {
        return iBluetoothReader.getSTM32Version();
    }

    @Override
    public boolean init(Context context) {
        return iBluetoothReader.init(context);
    }

    /**
     * Receives raw byte buffers; registered through setOnDataChangeListener and handed on to the
     * delegate.
     */
    public static interface OnDataChangeListener{
        void receive(byte[] buf);
    }

    @Override
    public boolean openLed() {
        return iBluetoothReader.openLed();
    }

    @Override
    public synchronized String scanBarcode() {
        return iBluetoothReader.scanBarcode();
    }

    @Override
    public synchronized byte[] scanBarcodeToBytes() {
        return iBluetoothReader.scanBarcodeToBytes();
    }

    @Override
    public synchronized boolean sendData(byte[] buffer) {
        return iBluetoothReader.sendData(buffer);
    }

    @Override
    public synchronized boolean setBeep(boolean enable) {
        return iBluetoothReader.setBeep(enable);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        iBluetoothReader.setConnectionStatusCallback(connectionStatusCallback);
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        iBluetoothReader.setKeyEventCallback(keyEventCallback);
    }

    @Override
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        iBluetoothReader.setOnDataChangeListener(onDataChangeListener);
    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        return iBluetoothReader.setRemoteBluetoothName(name);
    }

    @Override
    public void startScanBTDevices(ScanBTCallback scanCallback) {
        iBluetoothReader.startScanBTDevices(scanCallback);
    }

    @Override
    public void stopScanBTDevices() {
        iBluetoothReader.stopScanBTDevices();
    }

    @Override
    public boolean triggerBeep(int time) {
        return iBluetoothReader.triggerBeep(time);
    }

    /**
     * Overload of connect that passes no status callback to the delegate.
     */
    @Override
    public void connect(String address) {
        iBluetoothReader.connect(address);
    }

}
