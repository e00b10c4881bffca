package com.rscja.deviceapi.interfaces;

/**
 * The RLM reader: the handheld's UART reader whose tag accesses name the tag by its EPC. The IUHF forms
 * readData(epc, bank, ptr, len), writeData(epc, bank, ptr, len, data), lockMem(epc, mask), killTag(epc) and
 * startInventoryTag(epcByteLen, adHiByte, adLoByte) take the same meaning here.
 */
public interface IRFIDWithUHFRLM extends IUHFOfAndroidUart {
    String inventorySingleTagUii();

    /**
     * Like IUHF readData, but the tag is picked by strEPC; saddr and dtLen address memory in bank
     * memBank.
     */
    String readData(String strEPC, int memBank, int saddr, int dtLen, String strPassWord);

    boolean writeData(String strEPC, int memBank, int saddr, int dtLen, String strPassWord, String strData);

    boolean lockMem(String strPassWord, String strEPC, String strMemMask);

    boolean killTag(String strPassWord, String strEPC);
}
