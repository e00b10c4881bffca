package com.rscja.team.mtk.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.Iso14443A4CpuQcom;

/**
 * ISO14443A-4 CPU cards on the mtk device's HF reader: the qcom reader's code on the mtk device.
 */
public class Iso14443A4CpuMtk extends Iso14443A4CpuQcom {

    private static Iso14443A4CpuMtk single;

    private Iso14443A4CpuMtk() throws ConfigurationException {
        super(true);
    }

    /**
     * Made on the first call; a constructor that throws leaves single null, so the next call tries
     * again.
     */
    public static synchronized Iso14443A4CpuMtk getInstance() throws ConfigurationException {
        if (single == null) {
            single = new Iso14443A4CpuMtk();
        }
        return single;
    }
}
