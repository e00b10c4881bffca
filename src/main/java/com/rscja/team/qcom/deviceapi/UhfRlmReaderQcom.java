package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFRLM;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.utility.StringUtility;

/**
 * The RLM reader: the handheld's UART reader whose tag accesses name the tag by its EPC, each one selecting the tag
 * whose EPC bank holds that EPC from word 2 (bit 32) on.
 */
public class UhfRlmReaderQcom extends UhfReaderQcom implements IRFIDWithUHFRLM {

    private static final String NO_PASSWORD = "00000000";
    private static UhfRlmReaderQcom instance;
    /** Whether the running inventory set the EPC-length filter, which its stop takes away. */
    private boolean lengthFilter;

    protected UhfRlmReaderQcom() throws ConfigurationException {
    }

    /**
     * One reader per process, made on first use.
     */
    public static synchronized IRFIDWithUHFRLM getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new UhfRlmReaderQcom();
        }
        return instance;
    }

    /** The UII of the tag in front: its PC and EPC. */
    @Override
    public String inventorySingleTagUii() {
        UHFTAGInfo tag = inventorySingleTag();
        // PC and EPC joined as one hex string.
        return tag == null ? null : tag.getPc() + tag.getEPC();
    }

    @Override
    public String readData(String strEPC, int memBank, int saddr, int dtLen, String strPassWord) {
        // Each hex digit of strEPC is 4 bits, so a 24-digit EPC selects 96 bits from bit 32 of the
        // EPC bank, past the CRC and PC words.
        return readData(strPassWord, IUHF.Bank_EPC, 32, strEPC.length() * 4, strEPC, memBank, saddr, dtLen);
    }

    @Override
    public String readData(String strEPC, int memBank, int saddr, int dtLen) {
        return readData(strEPC, memBank, saddr, dtLen, NO_PASSWORD);
    }

    @Override
    public boolean writeData(String strEPC, int memBank, int saddr, int dtLen, String strPassWord, String strData) {
        return writeData(strPassWord, IUHF.Bank_EPC, 32, strEPC.length() * 4, strEPC, memBank, saddr, dtLen, strData);
    }

    @Override
    public boolean writeData(String strEPC, int memBank, int saddr, int dtLen, String strData) {
        return writeData(strEPC, memBank, saddr, dtLen, NO_PASSWORD, strData);
    }

    @Override
    public boolean lockMem(String strPassWord, String strEPC, String strMemMask) {
        return lockMem(strPassWord, IUHF.Bank_EPC, 32, strEPC.length() * 4, strEPC, strMemMask);
    }

    @Override
    public synchronized boolean lockMem(String strEPC, String strMemMask) {
        return lockMem(NO_PASSWORD, strEPC, strMemMask);
    }

    @Override
    public boolean killTag(String strPassWord, String strEPC) {
        return killTag(strPassWord, IUHF.Bank_EPC, 32, strEPC.length() * 4, strEPC);
    }

    @Override
    public synchronized boolean killTag(String strEPC) {
        return killTag(NO_PASSWORD, strEPC);
    }

    /** Inventories the tags whose EPC is EPCByteLen bytes long, as their PC says (0: every tag). */
    @Override
    public synchronized boolean startInventoryTag(int EPCByteLen, int AdHibyte, int AdLobyte) {
        // The top 5 bits of the PC (bit 16 on) hold the EPC length in words, so the byte is the
        // word count shifted left 3. For example, 12 bytes is 6 words, giving 0x30. An odd byte
        // count rounds down: 13 bytes also gives 6 words.
        if (EPCByteLen > 0 && !setFilter(IUHF.Bank_EPC, 16, 5, StringUtility.byte2HexString((byte) (EPCByteLen / 2 << 3)))) {
            return false;
        }
        lengthFilter = EPCByteLen > 0;
        boolean started = super.startInventoryTag(EPCByteLen, AdHibyte, AdLobyte);
        // A failed start drops the filter again, so it cannot narrow a later inventory or single
        // read.
        if (!started && lengthFilter) {
            lengthFilter = false;
            setFilter(IUHF.Bank_EPC, 0, 0, "");
        }
        return started;
    }

    @Override
    public synchronized boolean stopInventory() {
        // The inventory is stopped before the filter is cleared. The result is false if either
        // step failed.
        boolean stopped = super.stopInventory();
        if (lengthFilter) {
            lengthFilter = false;
            return setFilter(IUHF.Bank_EPC, 0, 0, "") && stopped;
        }
        return stopped;
    }
}
