/*
 * Adds to IUHF what the serial-port module needs: choosing the UART by name, power state, a
 * hardware version, an error code, and inventory and read-mode variants that take extra address
 * and length arguments.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * The UHF module on the handheld's own serial port.
 */
public interface IUHFOfAndroidUart extends IUHF {
    int getErrCode();
    String getHardwareVersion();
    boolean init_R2000();
    boolean isPowerOn();
    boolean setEPCAndUserReservedModeEx(int reservedWordAddress, int reservedLength, int userWordAddress, int userLength, int mTidLength);
    void setPowerOnBySystem(Context context);
    void setUart(String uart);
    boolean startInventoryTag(int type, int addr, int len);
}
