package com.rscja.team.mtk.custom;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.MtkUhfManager;
import com.rscja.team.qcom.custom.TagAuthentication;

/**
 * Tag authentication on the mtk handheld's UART reader (see TagAuthentication).
 */
public class M775Authenticate_mtk extends MtkUhfManager implements TagAuthentication {

    private static M775Authenticate_mtk instance;

    protected M775Authenticate_mtk() throws ConfigurationException {
    }

    /**
     * A constructor that throws leaves instance null, so the next call tries again.
     */
    public static synchronized M775Authenticate_mtk getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new M775Authenticate_mtk();
        }
        return instance;
    }

    /** The EPC+USER mode 0b11, in which each tag answers the module's challenge. */
    @Override
    public boolean setInventoryMessageMode() {
        // User address and length are both 0. Only a return of 0 from the device layer counts as
        // success.
        return getDeviceAPI().UHFSetEPCUserMode((char) 0b11, 0, 0, 0) == 0;
    }
}
