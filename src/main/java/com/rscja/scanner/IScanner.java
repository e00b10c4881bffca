/*
 * Declares the calls another app uses to configure and drive the scanner app: opening and closing,
 * starting and stopping scans, delivering results by broadcast, and shaping output with prefix,
 * suffix, trimming, Enter and TAB. Every method takes a Context as its first argument. Only
 * isUhfWorking and getScannerParameter return a value; every other method returns void and reports
 * nothing back to the caller. Several settings come in barcode and RFID pairs with the same
 * argument types, for example setScanResultBroadcast and setScanResultBroadcastRFID.
 */
package com.rscja.scanner;

import android.content.Context;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

/** The scanner app's settings for barcodes and RFID, set from another app. */
public interface IScanner {
    void setScanResultBroadcast(Context context, String broadcastAction, String keyDataName);
    void setRFIDEncodingFormat(Context context, int value);
    void enableScanOnRelease(Context activity, boolean bool);
    void open(Context context);
    void close(Context context);
    void resetScan(Context context);
    void setScanOutTime(Context context, int time);
    void enableVibrate(Context context, boolean bool);
    void enablePlayFailureSound(Context context, boolean bool);
    void enablePlaySuccessSound(Context context, boolean bool);
    void enableEnter(Context context, boolean bool);
    void enableTAB(Context context, boolean bool);
    void setUHFMode(Context context, int uhfMode);
    void setUHFPower(Context context, int power);
    /**
     * RFID counterpart of setScanResultBroadcast, taking the same action and data-name arguments.
     */
    void setScanResultBroadcastRFID(Context context, String broadcastAction, String keyDataName);
    void enableBlockScankey(Context context, boolean bool);
    void enableAuxiliaryLight(Context context, boolean bool);
    void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener l);
    boolean isUhfWorking(Context context);
    ScannerParameterEntity getScannerParameter(Context context);
    void setParam_zebra(Context context, int paramNumber, int paramValue);
    void setBarcodeContinuousMode(Context context, int enable);
    void getLastDecImage(Context context);
    /**
     * Takes the same int function argument as startScan and stopScan.
     */
    void disableFunction(Context context, int function);
    void enableFunction(Context context, int function);
    void startScan(Context context, int function);
    void setOutputMode(Context context, int outputType);
    void setPrefix(Context context, String prefix);
    void setSuffix(Context context, String suffix);
    void setScanKey(Context context, int num, int[] ints);
    void stopScan(Context context, int function);
    void enableBarcodeNotRepeat(Context context, boolean bool);
    void setReleaseScan(Context context, boolean bool);
    void setContinuousScanTimeOut(Context context, int time);
    /**
     * Each of the ContinuousScan settings has a barcode form and an RFID form, and the time
     * settings take an int.
     */
    void setContinuousScanTimeOutRFID(Context context, int time);
    void setContinuousScanRFID(Context context, boolean bool);
    void setContinuousScan(Context context, boolean bool);
    void setContinuousScanIntervalTimeRFID(Context context, int time);
    void setContinuousScanIntervalTime(Context context, int time);
    void setScanFailureBroadcast(Context context, boolean bool);
    void setGroupSeparator(Context context, boolean disable);
    void interceptTrimLeft(Context context, int num);
    void interceptTrimRight(Context context, int num);
    void setBarcodeEncodingFormat(Context context, int value);
    void filterCharacter(Context context, String value);
    void setVirtualScanButton(Context context, int keyCode);
}
