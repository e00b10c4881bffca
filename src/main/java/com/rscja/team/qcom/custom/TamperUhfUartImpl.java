package com.rscja.team.qcom.custom;

import com.rscja.custom.UhfTamperReader;
import com.rscja.custom.interfaces.IUHFTamperAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;

/**
 * Tamper tags on the handheld's UART reader. A tamper tag keeps the state of its loop in reserved word 4 (0000
 * closed, 0001 opened); in the EPC and tamper mode each tag answers with it, in the reserved field of its tag info.
 */
public class TamperUhfUartImpl extends UhfReaderQcom implements IUHFTamperAPI {

    private static final int TAMPER_WORD = 4;
    private static TamperUhfUartImpl instance;

    protected TamperUhfUartImpl() throws ConfigurationException {
    }

    public static synchronized TamperUhfUartImpl getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new TamperUhfUartImpl();
        }
        return instance;
    }

    @Override
    public boolean setEPCAndTamperMode() {
        return setEPCAndUserReservedModeEx(3, TAMPER_WORD, 1, 0, 0);
    }

    @Override
    public UhfTamperReader.TamperTagResult readTamperTagFromBuffer() {
        // Null when the buffer holds no tag. The loop state stays in the tag info's reserved
        // field; only the EPC is copied out.
        UHFTAGInfo tag = readTagFromBuffer();
        if (tag == null) {
            return null;
        }
        UhfTamperReader.TamperTagResult result = new UhfTamperReader.TamperTagResult();
        result.setTagInfo(tag);
        result.setEpc(tag.getEPC());
        return result;
    }
}
