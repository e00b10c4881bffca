/*
 * Extends the Android UART UHF reader contract with a combined EPC-and-tamper read mode and a
 * buffered tamper-tag result query.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.UhfTamperReader;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

public interface IUHFTamperAPI extends IUHFOfAndroidUart {

    /**
     * 设置读EPC和防拆标签模式
     */
    boolean setEPCAndTamperMode();

    /**
     * 读取防拆标签信息
     */
    UhfTamperReader.TamperTagResult readTamperTagFromBuffer();
}
