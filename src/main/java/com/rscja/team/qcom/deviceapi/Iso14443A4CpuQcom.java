/*
 * Reads ISO14443A-4 CPU cards through the shared HF reader code, which is set to the CPU card
 * type. Only the RATS answer is added here, turned into hex. There is one qcom-backed instance,
 * created on first request.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443A4CPU;
import com.rscja.utility.StringUtility;

/**
 * ISO14443A-4 CPU cards on the HF reader: RATS (the ATS), reset and APDUs.
 */
public class Iso14443A4CpuQcom extends Iso14443Reader implements IRFIDWithISO14443A4CPU {

    private static Iso14443A4CpuQcom single;

    protected Iso14443A4CpuQcom(boolean mtk) throws ConfigurationException {
        super(mtk, TYPE_ISO14443A_CPU);
    }

    public static synchronized Iso14443A4CpuQcom getInstance() throws ConfigurationException {
        if (single == null) {
            // false selects the qcom device and its configuration, not the mtk one.
            single = new Iso14443A4CpuQcom(false);
        }
        return single;
    }

    @Override
    public String rats() {
        // requestAts gives null when the device answers with a non-zero status or nothing at all.
        byte[] ats = requestAts();
        return ats == null ? null : StringUtility.bytesHexString(ats);
    }
}
