package com.rscja.custom.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Tamper tags read with their EPC and tamper alarm (the tag's state word, in the reserved field of the tag info).
 */
public interface IRFIDWithUHFUARTUAE extends IUHFOfAndroidUart {
    /** One tag's answer as the module gives it, from the PC+EPC length on. */
    UHFTAGInfo ParseEPCAndTamperAlarm(char[] data);

    /** isReadModel: one inventory round; else the next tag of the running inventory. */
    UHFTAGInfo readTagEPCAndTamperAlarm(boolean isReadModel);

    boolean setEPCAndTamperAlarm();

    /**
     * Tags read after this carry their tamper alarm, which readTagEPCAndTamperAlarm puts in the
     * reserved field.
     */
    boolean setEPCAndTamperAlarmMode();
}
