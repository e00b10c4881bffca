/*
 * Wraps a reader implementing IRFIDWithUHFRLM in a singleton subclass of RFIDWithUHFUART. The
 * constructor obtains that reader only when the device reports team 2 and throws
 * ConfigurationException in every other case. It then installs the reader in the inherited
 * per-instance field, so the methods inherited from RFIDWithUHFUART reach it as well. The
 * overrides here call the same reader through the static field and hold this instance's lock.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFRLM;
import com.rscja.team.qcom.deviceapi.UhfRlmReaderQcom;

public class RFIDWithUHFRLM extends RFIDWithUHFUART implements IRFIDWithUHFRLM {
    private static RFIDWithUHFRLM single;
    private static IRFIDWithUHFRLM irfidWithUHFRLM;

    /**
     * The implicit RFIDWithUHFUART constructor runs first and picks a platform reader; the call at
     * the end of this constructor replaces it.
     */
    private RFIDWithUHFRLM() throws ConfigurationException {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) { // 高通
            irfidWithUHFRLM = UhfRlmReaderQcom.getInstance();
        }else if(CWDeviceInfo.getDeviceInfo().getTeam() == 1){// MTK

        }
        // Team 1 leaves its branch empty, and any other team matches neither branch. In both cases
        // the field is still null here and construction fails.
        if (irfidWithUHFRLM == null) {
            throw new ConfigurationException("RLM reader is not supported on this device");
        }
        // This replaces the reader that the RFIDWithUHFUART constructor picked for this instance.
        setIUHFOfAndroidUart(irfidWithUHFRLM);
    }

    /**
     * Construction failures are caught and printed, so on an unsupported device this returns null
     * instead of throwing. Because single stays null, the next call tries construction again.
     */
    public static synchronized RFIDWithUHFRLM getInstance() {
        if (single == null) {
            synchronized (RFIDWithUHFRLM.class) {
                if (single == null) {
                    try {
                        single = new RFIDWithUHFRLM();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return single;
    }

    @Override
    public synchronized int getFrequencyMode() {
        // The overrides call irfidWithUHFRLM directly; after construction it is the same object
        // that the inherited methods reach through uhfReader.
        return irfidWithUHFRLM.getFrequencyMode();
    }

    @Override
    public synchronized boolean setFrequencyMode(int frequencyModel) {
        return irfidWithUHFRLM.setFrequencyMode(frequencyModel);
    }

    @Override
    public synchronized boolean startInventoryTag(int EPCByteLen, int AdHibyte, int AdLobyte) {
        // Inventory overload specific to this reader type; the three ints pass through unchanged.
        return irfidWithUHFRLM.startInventoryTag(EPCByteLen, AdHibyte, AdLobyte);
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return irfidWithUHFRLM.readTagFromBuffer();
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return irfidWithUHFRLM.inventorySingleTag();
    }

    @Override
    public synchronized String inventorySingleTagUii() {
        return irfidWithUHFRLM.inventorySingleTagUii();
    }

    @Override
    public synchronized boolean writeData(String strEPC, int memBank, int saddr, int dtLen, String strPassWord, String strData) {
        // The password-taking writeData and readData overloads and their shorter forms each go to
        // the matching reader method; nothing here supplies a default password.
        return irfidWithUHFRLM.writeData(strEPC, memBank, saddr, dtLen, strPassWord, strData);
    }

    @Override
    public synchronized String readData(String strEPC, int memBank, int saddr, int dtLen, String strPassWord) {
        return irfidWithUHFRLM.readData(strEPC, memBank, saddr, dtLen, strPassWord);
    }

    @Override
    public synchronized boolean writeData(String strEPC, int memBank, int saddr, int dtLen, String strData) {
        return irfidWithUHFRLM.writeData(strEPC, memBank, saddr, dtLen, strData);
    }

    @Override
    public synchronized String readData(String strEPC, int memBank, int saddr, int dtLen) {
        return irfidWithUHFRLM.readData(strEPC, memBank, saddr, dtLen);
    }

    @Override
    public synchronized boolean lockMem(String strEPC, String strMemMask) {
        return irfidWithUHFRLM.lockMem(strEPC, strMemMask);
    }

    @Override
    public synchronized boolean killTag(String strEPC) {
        return irfidWithUHFRLM.killTag(strEPC);
    }

    @Override
    public synchronized boolean lockMem(String strPassWord, String strEPC, String strMemMask) {
        return irfidWithUHFRLM.lockMem(strPassWord, strEPC, strMemMask);
    }

    @Override
    public synchronized boolean killTag(String strPassWord, String strEPC) {
        return irfidWithUHFRLM.killTag(strPassWord, strEPC);
    }
}
