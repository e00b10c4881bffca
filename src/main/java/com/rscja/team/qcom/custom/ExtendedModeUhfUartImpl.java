/*
 * Sets the UART module's EPC-plus-two-banks inventory mode, then moves each tag's two ranges into
 * the fields of their banks. setMode records the two banks and the first range's length in
 * tidLength, but only once the module accepts the mode. readTagFromBuffer and inventorySingleTag
 * pass each parsed tag through sorted, which uses those banks. Setting the plain EPC or EPC+TID
 * mode clears firstBank, so tags then pass through as parsed.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.interfaces.IRFIDWithUHFShuangYingDianZi;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;
import com.rscja.utility.StringUtility;

/**
 * Extended inventory modes on the handheld's UART reader: each tag answers with its EPC (whole, as its PC says; a
 * Gen2 EPC starts at word 2) and two bank ranges, which the tag info carries in the fields of their banks.
 */
public class ExtendedModeUhfUartImpl extends UhfReaderQcom implements IRFIDWithUHFShuangYingDianZi {

    private static final String TAG = StringUtility.TAG_PREFIX + "ExtendedMode";
    /**
     * Bank 0, which put sends to the reserved field along with any other bank that is neither TID
     * nor USER.
     */
    private static final int BANK_RESERVED = 0;
    private static final String NO_PASSWORD = "00000000";
    private static ExtendedModeUhfUartImpl instance;
    /** The banks of the two ranges; -1 while no extended mode is set. */
    private int firstBank = -1, secondBank;

    protected ExtendedModeUhfUartImpl() throws ConfigurationException {
    }

    public static synchronized IRFIDWithUHFShuangYingDianZi getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new ExtendedModeUhfUartImpl();
        }
        return instance;
    }

    @Override
    public boolean setEPCAndTIDUserModeEx(int wordPtrUser, int numUser, int wordPtrTID, int numTID, int wordPtrEPC) {
        // TID is the first range and USER the second, so tidLength becomes numTID.
        return setMode(IUHF.Bank_TID, wordPtrTID, numTID, IUHF.Bank_USER, wordPtrUser, numUser, NO_PASSWORD);
    }

    @Override
    public boolean setEPCAndTidReservedModeEx(String password, int wordPtrReserved, int numReserved, int wordPtrTID, int numTID) {
        // Here the reserved words are the second range, and the password reaches the module as
        // chars from hexString2Chars.
        return setMode(IUHF.Bank_TID, wordPtrTID, numTID, BANK_RESERVED, wordPtrReserved, numReserved, password);
    }

    @Override
    public boolean setEPCAndTidReservedModeEx(int wordPtrReserved, int numReserved, int wordPtrTID, int numTID) {
        return setEPCAndTidReservedModeEx(NO_PASSWORD, wordPtrReserved, numReserved, wordPtrTID, numTID);
    }

    @Override
    public boolean setEPCAndUserReservedModeEx(int wordPtrUser, int numUser, int wordPtrReserved, int numReserved, int wordPtrEPC) {
        // USER is the first range in this mode, so tidLength is set to numUser.
        return setMode(IUHF.Bank_USER, wordPtrUser, numUser, BANK_RESERVED, wordPtrReserved, numReserved, NO_PASSWORD);
    }

    @Override
    public synchronized boolean setEPCMode() {
        // A firstBank of -1 turns sorted off, and tidLength goes back to 6 before the base mode is
        // set.
        firstBank = -1;
        tidLength = 6;
        return super.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        firstBank = -1;
        tidLength = 6;
        return super.setEPCAndTIDMode();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // The banks are applied when the tag is read from the buffer, so they are those of the
        // last successful setMode.
        return sorted(super.readTagFromBuffer());
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return sorted(super.inventorySingleTag());
    }

    private boolean setMode(int bank1, int ptr1, int len1, int bank2, int ptr2, int len2, String password) {
        // The module returns 0 on success. Any other value leaves firstBank, secondBank and
        // tidLength as they were, so the earlier mapping stays in force.
        int result = getDeviceApi().UHFSetEPCAndTwoBanksMode((char) bank1, ptr1, len1, (char) bank2, ptr2, len2,
                StringUtility.hexString2Chars(password));
        if (result != 0) {
            Log.e(TAG, "setMode() err :" + result);
            return false;
        }
        firstBank = bank1;
        secondBank = bank2;
        tidLength = len1;
        return true;
    }

    /** The parse leaves the first range in the TID field and the second in USER: each goes to its bank's field. */
    private UHFTAGInfo sorted(UHFTAGInfo tag) {
        // When there is no tag, or no extended mode is set, the tag is returned as parsed.
        if (tag == null || firstBank < 0) {
            return tag;
        }
        // Both values are taken before the fields are cleared. For example, with TID first and
        // reserved second, tid keeps the first range, user becomes null and reserved gets the
        // second range.
        String first = tag.getTid(), second = tag.getUser();
        tag.setTid(null);
        tag.setUser(null);
        put(tag, firstBank, first);
        put(tag, secondBank, second);
        return tag;
    }

    private static void put(UHFTAGInfo tag, int bank, String data) {
        if (bank == IUHF.Bank_TID) {
            tag.setTid(data);
        } else if (bank == IUHF.Bank_USER) {
            tag.setUser(data);
        } else {
            tag.setReserved(data);
        }
    }
}
