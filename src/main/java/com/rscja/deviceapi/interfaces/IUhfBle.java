package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

/**
 * The UHF reader over Bluetooth LE: the reader's own functions, the UHF calls, finding a tag, and what only this
 * reader keeps (tags in its flash, its sleep time).
 */
public interface IUhfBle extends IBluetoothReader, IUHF, ISingleAntenna, IHandheldRFID {
    List<UHFTAGInfo> readTagFromBufferList();

    @Deprecated
    List<UHFTAGInfo> readTagFromBufferList_EpcTidUser();

    boolean deleteAllTagToFlash();

    List<UHFTAGInfo> getTagDataFromFlash();

    int getNewTagTotalFromFlash();

    int getAllTagTotalFromFlash();

    /**
     * The time the reader waits before it sleeps; getReaderAwaitSleepTime reads it back.
     */
    boolean setReaderAwaitSleepTime(int time);

    int getReaderAwaitSleepTime();

    /**
     * Tells this object whether the reader reports RSSI with its tags.
     */
    void setSupportRssi(boolean supportRssi);

    boolean uhfJump2BootSTM32();
}
