package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.LockCodeUtility;

import java.util.ArrayList;

/**
 * The lock code of the qcom readers; see {@link LockCodeUtility} for the banks and modes.
 */
public class LockCodeGenerator {

    /**
     * Stateless; both accessors return this one instance.
     */
    private static final LockCodeGenerator INSTANCE = new LockCodeGenerator();

    public static LockCodeGenerator getSharedInstance() {
        return INSTANCE;
    }

    public static LockCodeGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Checks nothing itself; UhfReaderQcom rejects empty items and unknown modes before calling.
     */
    public String generateLockCode(ArrayList<Integer> lockBanks, int lockMode) {
        return LockCodeUtility.getLockCode(lockBanks, lockMode);
    }
}
