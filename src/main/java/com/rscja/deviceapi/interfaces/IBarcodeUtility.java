/*
 * Every method takes an Android Context and returns void, so no call reports whether a setting
 * took effect. The four calls that take a BarcodeUtility.ModuleType pick which scan module the
 * open, close, start or stop applies to, and the rest change one setting each.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility;

/** The scanner app's settings (its keyboard helper), set from another app. */
public interface IBarcodeUtility {
    void open(Context context, BarcodeUtility.ModuleType moduleType);
    void close(Context context, BarcodeUtility.ModuleType moduleType);
    void startScan(Context context, BarcodeUtility.ModuleType moduleType);
    void stopScan(Context context, BarcodeUtility.ModuleType moduleType);
    /**
     * Takes two strings: the broadcast action and the extra under which a scan result is sent.
     */
    void setScanResultBroadcast(Context context, String action, String extra);
    void interceptTrimLeft(Context context, int num);
    void interceptTrimRight(Context context, int num);
    void setPrefix(Context context, String prefix);
    void setSuffix(Context context, String suffix);
    void enableTAB(Context context, boolean enable);
    void enableEnter(Context context, boolean enable);
    void openKeyboardHelper(Context context);
    void closeKeyboardHelper(Context context);
    void setScanFailureBroadcast(Context context, boolean enabled);
    /**
     * mode, like format in setBarcodeEncodingFormat, is a bare int code with no constants defined
     * in this interface.
     */
    void setOutputMode(Context context, int mode);
    void setBarcodeEncodingFormat(Context context, int format);
    void enablePlaySuccessSound(Context context, boolean enable);
    void enablePlayFailureSound(Context context, boolean enable);
    void enableVibrate(Context context, boolean enable);
    void setContinuousScanTimeOut(Context context, int time);
    void enableContinuousScan(Context context, boolean enable);
    void setContinuousScanIntervalTime(Context context, int time);
    void filterCharacter(Context context, String chars);
    void setParam_zebra(Context context, int paramId, int paramValue);
    void setScanOutTime(Context context, int outtime);
    void setReleaseScan(Context context, boolean enable);
}
