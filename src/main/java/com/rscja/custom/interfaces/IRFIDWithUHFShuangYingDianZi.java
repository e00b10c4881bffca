package com.rscja.custom.interfaces;

import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Inventory of the EPC with two more bank ranges (word pointer and words each): EPC+TID+USER, EPC+TID+reserved and,
 * by setEPCAndUserReservedModeEx(wordPtrUser, numUser, wordPtrReserved, numReserved, wordPtrEPC), EPC+USER+reserved.
 */
public interface IRFIDWithUHFShuangYingDianZi extends IUHFOfAndroidUart {
    boolean setEPCAndTIDUserModeEx(int wordPtrUser, int numUser, int wordPtrTID, int numTID, int wordPtrEPC);

    boolean setEPCAndTidReservedModeEx(String password, int wordPtrReserved, int numReserved, int wordPtrTID, int numTID);

    /**
     * Form without the access password. The reserved bank holds the kill and access passwords, so
     * a tag that has locked them needs the password form.
     */
    boolean setEPCAndTidReservedModeEx(int wordPtrReserved, int numReserved, int wordPtrTID, int numTID);
}
