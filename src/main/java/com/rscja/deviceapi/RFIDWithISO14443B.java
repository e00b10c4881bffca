/*
 * Forwards UID queries, reset and raw command strings to a backend chosen once from the device
 * team reported by CWDeviceInfo. The constructor stores that backend in a static field and passes
 * it to RFIDBase through setIRFIDBase. Callers obtain the single shared instance from getInstance.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443B;
import com.rscja.team.mtk.deviceapi.Iso14443BMtk;
import com.rscja.team.qcom.deviceapi.Iso14443BQcom;

public class RFIDWithISO14443B extends RFIDBase implements IRFIDWithISO14443B {

    protected RFIDWithISO14443B() throws ConfigurationException {
        // Team 2 picks Iso14443BQcom and team 1 picks Iso14443BMtk. Any other team value leaves
        // the field unassigned, null on first use.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            irfidWithISO14443B = Iso14443BQcom.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            irfidWithISO14443B = Iso14443BMtk.getInstance();
        }
        setIRFIDBase(irfidWithISO14443B);
    }

    private static IRFIDWithISO14443B irfidWithISO14443B;
    /**
     * single instance.
     */
    private static RFIDWithISO14443B single;

    /**
     * get instance of RFIDWithISO14443B
     *
     * @throws ConfigurationException
     */
    public static synchronized RFIDWithISO14443B getInstance() throws ConfigurationException {
        // The method is synchronized, so only one thread at a time reaches this check, and a
        // single instance is built.
        if (single == null) {
            synchronized (RFIDWithISO14443B.class) {
                if (single == null) {
                    single = new RFIDWithISO14443B();
                }
            }
        }
        return single;
    }


    @Override
    public String getUID() {
        return irfidWithISO14443B.getUID();
    }

    @Override
    public byte[] getUIDBytes() {
        return irfidWithISO14443B.getUIDBytes();
    }

    @Override
    public String reset() {
        return irfidWithISO14443B.reset();
    }

    /**
     * The command string goes to the backend unchanged, and its reply is returned as given.
     */
    @Override
    public String sendCommand(String cmd) {
        return irfidWithISO14443B.sendCommand(cmd);
    }


}
