package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

/**
 * The PSAM slot of the card reader: init powers the PSAM in it up (false when the slot holds none), free down.
 */
public class PSAM {

    private static PSAM single;

    private PSAM() {
    }

    public static synchronized PSAM getInstance() throws ConfigurationException {
        if (single == null) {
            single = new PSAM();
        }
        return single;
    }

    /**
     * Reads the team on every call; nothing is cached.
     */
    private static boolean isMtk() {
        return CWDeviceInfo.getDeviceInfo().getTeam() == 1;
    }

    public boolean init() {
        // Only 0 from DeviceAPI counts as success. A slot without a PSAM gives false, like any
        // other failure code.
        return (isMtk() ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().PSAM_Init()
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().PSAM_Init()) == 0;
    }

    public boolean free() {
        return (isMtk() ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().PSAM_Free()
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().PSAM_Free()) == 0;
    }
}
