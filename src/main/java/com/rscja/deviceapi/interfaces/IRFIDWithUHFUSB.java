package com.rscja.deviceapi.interfaces;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
 * The UHF reader on USB (QcomUhfUsbReader): beside the UHF jobs, the reader's own LED, beeper, battery, barcode
 * engine, key, sleep time and the tags it stored in its flash.
 */
public interface IRFIDWithUHFUSB extends IUHF, ISingleAntenna {
    int getErrCode();

    /**
     * Opens the given USB reader; getUsbDeviceList gives the devices that can be passed here.
     */
    boolean init(UsbDevice usbDevice, Context context);

    List<UsbDevice> getUsbDeviceList(Context context);

    void setKeyEventCallback(KeyEventCallback callback);

    List<UHFTAGInfo> readTagFromBufferList();

    int getReaderAwaitSleepTime();

    boolean setReaderAwaitSleepTime(int sleep);

    boolean triggerBeep(int time);

    boolean setBeep(boolean beep);

    boolean openLed();

    boolean closeLed();

    /**
     * Blinks the reader's LED in color, on for on and off for off.
     */
    boolean blinkOfLed(int color, int on, int off);

    int getBattery();

    String scanBarcode();

    byte[] scanBarcodeToBytes();

    String getSTM32Version();

    boolean uhfJump2BootSTM32();

    /**
     * The flash calls work on the tags the reader stored itself, apart from the running inventory.
     */
    boolean deleteAllTagToFlash();

    int getAllTagTotalFromFlash();

    /**
     * Counts only the new tags in flash, where getAllTagTotalFromFlash counts all of them.
     */
    int getNewTagTotalFromFlash();

    List<UHFTAGInfo> getTagDataFromFlash();

    boolean startLocation(Context context, String accessPassword, int bank, int startAddress, IUHFLocationCallback callback);

    boolean stopLocation();
}
