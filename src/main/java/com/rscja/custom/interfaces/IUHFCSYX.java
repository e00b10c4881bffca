/*
 * Extends the Android UART UHF reader contract with an inventory message-mode switch, an inventory
 * output callback and a single-tag response query.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.UHFCSYX;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

public interface IUHFCSYX extends IUHFOfAndroidUart {

    /**
     * 设置消息输出方式
     */
    boolean setInventoryMessageMode();

    /**
     * 设置数据输出接口回调
     */
    void setInventoryCallback(UHFCSYX.IUHFInventoryCallback callback);

    /**
     * 单次标签数据缓冲
     */
    UHFCSYX.SingleTagResponseInfo inventorySingleTagResponseInfo();
}
