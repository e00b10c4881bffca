/*
 * Exposes a UHF reader that reports tamper data along with each tag's EPC, and always uses
 * TamperUhfUartImpl's instance as its backend. The constructor registers that backend with the
 * superclass through setIUHFOfAndroidUart, and both interface methods forward to it.
 * TamperTagResult is the value returned by buffered reads; it pairs the tag information with its
 * EPC.
 */
package com.rscja.custom;

import com.rscja.custom.interfaces.IUHFTamperAPI;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.TamperUhfUartImpl;

public class UhfTamperReader extends RFIDWithUHFUART implements IUHFTamperAPI {

    private static UhfTamperReader instance;
    private TamperUhfUartImpl reader = null;

    /**
     * The backend is held in an instance field, so each UhfTamperReader uses the backend it was
     * built with.
     */
    protected UhfTamperReader() throws ConfigurationException {
        reader = TamperUhfUartImpl.getInstance();
        setIUHFOfAndroidUart(reader);
    }

    /**
     * 获取实例
     */
    public synchronized static UhfTamperReader getInstance7() {
        if (instance == null) {
            synchronized (UhfTamperReader.class) {
                if (instance == null) {
                    try {
                        instance = new UhfTamperReader();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public boolean setEPCAndTamperMode() {
        return reader.setEPCAndTamperMode();
    }

    @Override
    public TamperTagResult readTamperTagFromBuffer() {
        return reader.readTamperTagFromBuffer();
    }


    /**
     * Tag report with the tag information and EPC.
     **/
    public static class TamperTagResult {
        // Tag information
        private UHFTAGInfo tagInfo;
        // Tag EPC
        private String epc;

        public void setTagInfo(UHFTAGInfo tagInfo) {
            this.tagInfo = tagInfo;
        }

        public UHFTAGInfo getTagInfo() {
            return tagInfo;
        }

        public String getEpc() {
            return epc;
        }

        public void setEpc(String epc) {
            this.epc = epc;
        }
    }
}
