package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.Iso14443A4CpuMtk;
import com.rscja.team.qcom.deviceapi.Iso14443A4CpuQcom;

/**
 * The HF reader for ISO14443A cards: init powers it up, free down. It is the reader that the backend's CPU
 * (ISO14443A-4) cards use.
 */
public class RFIDWithISO14443A extends RFIDBase {

    private static RFIDWithISO14443A single;

    private RFIDWithISO14443A() throws ConfigurationException {
        // Team 1 picks the MTK backend's reader, and any other team value picks the Qcom one.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            setIRFIDBase(Iso14443A4CpuMtk.getInstance());
        } else {
            setIRFIDBase(Iso14443A4CpuQcom.getInstance());
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one facade. If the constructor
     * throws, single stays null and the next call tries again.
     */
    public static synchronized RFIDWithISO14443A getInstance() throws ConfigurationException {
        if (single == null) {
            single = new RFIDWithISO14443A();
        }
        return single;
    }
}
