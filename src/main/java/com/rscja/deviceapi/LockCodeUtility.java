package com.rscja.deviceapi;

import java.util.ArrayList;

/**
 * Builds the 3-byte lock code of the Gen2 Lock command (6 hex chars): 10 mask bits then 10 action bits over the
 * fields kill password, access password, EPC, TID, USER. Lock banks: 0 access password, 1 EPC, 2 TID, 3 USER (the
 * bank numbers of IUHF), 4 kill password. Lock modes: 0x10 open, 0x20 lock (writable or readable only with the
 * access password), 0x30 permanently open, 0x40 permanently locked.
 */
public class LockCodeUtility {

    /** The field of the lock payload (0 = kill password ... 4 = USER) for each lock bank. */
    private static final int[] FIELDS = {1, 2, 3, 4, 0};
    /** Action bits (password-write/read, permalock) for modes 0x10, 0x20, 0x30, 0x40. */
    private static final int[] ACTIONS = {0, 2, 1, 3};

    public static String getLockCode(ArrayList<Integer> lockBanks, int lockMode) {
        // Only modes 0x10 to 0x40 are valid; any other value indexes outside ACTIONS and throws.
        int action = ACTIONS[lockMode / 0x10 - 1];
        int code = 0;
        for (int bank : lockBanks) {
            int shift = 8 - FIELDS[bank] * 2;
            // Example: EPC (bank 1) with mode 0x20 gives shift 4, mask 0xC000 and action 0x20, so
            // the code is "00C020". A repeated bank ORs in twice without effect, and an empty list
            // gives "000000".
            code |= (3 << (10 + shift)) | (action << shift);
        }
        return String.format("%06X", code);
    }
}
