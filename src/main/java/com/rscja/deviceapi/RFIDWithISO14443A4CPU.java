/*
 * Forwards rats, reset and sendCommand to a backend chosen once from the device team reported by
 * CWDeviceInfo. The constructor picks the backend, keeps it in a static field and registers it
 * with RFIDBase through setIRFIDBase, so getInstance must run before any forwarded call.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443A4CPU;
import com.rscja.team.mtk.deviceapi.Iso14443A4CpuMtk;
import com.rscja.team.qcom.deviceapi.Iso14443A4CpuQcom;

public class RFIDWithISO14443A4CPU extends RFIDBase implements IRFIDWithISO14443A4CPU {

    protected RFIDWithISO14443A4CPU() throws ConfigurationException {
        // Team 2 selects Iso14443A4CpuQcom and team 1 selects Iso14443A4CpuMtk. For any other
        // value the static field keeps its previous value, which is null on first construction.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            irfidWithISO14443A4CPU = Iso14443A4CpuQcom.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            irfidWithISO14443A4CPU = Iso14443A4CpuMtk.getInstance();
        }
        setIRFIDBase(irfidWithISO14443A4CPU);
    }

    private static IRFIDWithISO14443A4CPU irfidWithISO14443A4CPU;
    /**
     * single instance.
     */
    private static RFIDWithISO14443A4CPU single;

    /**
     * get instance of RFIDWithISO14443A4CPU
     *
     * @throws ConfigurationException
     */
    public static synchronized RFIDWithISO14443A4CPU getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (RFIDWithISO14443A4CPU.class) {
                if (single == null) {
                    single = new RFIDWithISO14443A4CPU();
                }
            }
        }
        return single;
    }


    /**
     * Every forwarder reads the static delegate, which all callers share because only one instance
     * exists.
     */
    @Override
    public String rats() {
        return irfidWithISO14443A4CPU.rats();
    }

    @Override
    public String reset() {
        return irfidWithISO14443A4CPU.reset();
    }

    @Override
    public String sendCommand(String cmd) {
        return irfidWithISO14443A4CPU.sendCommand(cmd);
    }


}
