package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;

/**
 * Tag authentication on the qcom handheld's UART reader (see TagAuthentication).
 */
public class M775Authenticate_qcom extends UhfReaderQcom implements TagAuthentication {

    private static M775Authenticate_qcom instance;

    protected M775Authenticate_qcom() throws ConfigurationException {
    }

    /**
     * The UHFAuthenticate methods come from TagAuthentication's defaults.
     */
    public static synchronized IM775Authenticate getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new M775Authenticate_qcom();
        }
        return instance;
    }

    /** The EPC+USER mode 0b11, in which each tag answers the module's challenge. */
    @Override
    public boolean setInventoryMessageMode() {
        // Only 0 from the device API counts as success. Unlike UHFCSYX_qcom, a failing code is not
        // logged.
        return getDeviceApi().UHFSetEPCUserMode((char) 0b11, 0, 0, 0) == 0;
    }
}
