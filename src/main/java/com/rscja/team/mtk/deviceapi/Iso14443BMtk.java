package com.rscja.team.mtk.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.Iso14443BQcom;

/**
 * ISO14443B cards on the mtk device's HF reader: the qcom reader's code on the mtk device.
 */
public class Iso14443BMtk extends Iso14443BQcom {

    private static Iso14443BMtk single;

    private Iso14443BMtk() throws ConfigurationException {
        super(true);
    }

    /**
     * Made on the first call; a constructor that throws leaves single null, so the next call tries
     * again.
     */
    public static synchronized Iso14443BMtk getInstance() throws ConfigurationException {
        if (single == null) {
            single = new Iso14443BMtk();
        }
        return single;
    }
}
