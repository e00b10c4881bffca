package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility;

/** The scanner app's settings (its keyboard helper), set from another app. */
public interface IBarcodeUtility {
    void open(Context paramContext, BarcodeUtility.ModuleType paramModuleType);
    void close(Context paramContext, BarcodeUtility.ModuleType paramModuleType);
    void startScan(Context paramContext, BarcodeUtility.ModuleType paramModuleType);
    void stopScan(Context paramContext, BarcodeUtility.ModuleType paramModuleType);
    void setScanResultBroadcast(Context paramContext, String action, String extra);
    void interceptTrimLeft(Context paramContext, int paramInt);
    void interceptTrimRight(Context paramContext, int paramInt);
    void setPrefix(Context paramContext, String paramString);
    void setSuffix(Context paramContext, String paramString);
    void enableTAB(Context paramContext, boolean paramBoolean);
    void enableEnter(Context paramContext, boolean paramBoolean);
    void openKeyboardHelper(Context paramContext);
    void closeKeyboardHelper(Context paramContext);
    void setScanFailureBroadcast(Context paramContext, boolean enabled);
    void setOutputMode(Context paramContext, int mode);
    void setBarcodeEncodingFormat(Context paramContext, int paramInt);
    void enablePlaySuccessSound(Context paramContext, boolean paramBoolean);
    void enablePlayFailureSound(Context paramContext, boolean paramBoolean);
    void enableVibrate(Context paramContext, boolean paramBoolean);
    void setContinuousScanTimeOut(Context paramContext, int paramInt);
    void enableContinuousScan(Context paramContext, boolean paramBoolean);
    void setContinuousScanIntervalTime(Context paramContext, int paramInt);
    void filterCharacter(Context paramContext, String paramString);
    void setParam_zebra(Context paramContext, int paramInt1, int paramInt2);
    void setScanOutTime(Context paramContext, int outtime);
    void setReleaseScan(Context paramContext, boolean paramBoolean);
}
