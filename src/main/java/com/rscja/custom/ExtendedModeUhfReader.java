/*
 * Exposes a UHF reader that is set up for extended inventory modes, where EPC is read together
 * with TID, USER or RESERVED data. The constructor picks ExtendedModeUhfUartImpl as the delegate
 * when the device reports team code 2. It registers the delegate with the superclass through
 * setIUHFOfAndroidUart, and each interface method forwards its arguments unchanged to it. The
 * delegate is static, so every instance shares it.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFShuangYingDianZi;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.ExtendedModeUhfUartImpl;

/**
 * 支持 EPC+TID/USER/RESERVED 扩展盘点模式的 UHF 模块
 */
public class ExtendedModeUhfReader extends RFIDWithUHFUART implements IRFIDWithUHFShuangYingDianZi {

    private static ExtendedModeUhfReader instance;

    // 适配器接口
    private static IRFIDWithUHFShuangYingDianZi delegate;

    /**
     * Only team code 2 assigns a delegate. Otherwise the static delegate keeps its previous value,
     * which is null before any assignment, and that value is registered.
     */
    protected ExtendedModeUhfReader() throws ConfigurationException {

        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {//高通
            delegate = ExtendedModeUhfUartImpl.getInstance();
        } else {
            CWDeviceInfo.getDeviceInfo().getTeam();
        }

        setIUHFOfAndroidUart(delegate);
    }

    /**
     * 获取实例
     */
    public synchronized static ExtendedModeUhfReader getInstance4() throws ConfigurationException {
        if (instance == null) {
            synchronized (ExtendedModeUhfReader.class) {
                if (instance == null) {
                    instance = new ExtendedModeUhfReader();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        return delegate.setEPCAndTIDMode();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }

    @Override
    public boolean setEPCAndTIDUserModeEx(int wordPtrUser, int numUser, int wordPtrTID, int numTID, int wordPtrEPC) {
        return delegate.setEPCAndTIDUserModeEx(wordPtrUser, numUser, wordPtrTID, numTID, wordPtrEPC);
    }

    @Override
    public boolean setEPCAndTidReservedModeEx(String password, int wordPtrReserved, int numReserved, int wordPtrTID, int numTID) {
        return delegate.setEPCAndTidReservedModeEx(password, wordPtrReserved, numReserved, wordPtrTID, numTID);
    }

    @Override
    public boolean setEPCAndUserReservedModeEx(int wordPtrUser, int numUser, int wordPtrReserved, int numReserved, int wordPtrEPC) {
        return delegate.setEPCAndUserReservedModeEx(wordPtrUser, numUser, wordPtrReserved, numReserved, wordPtrEPC);
    }

    @Override
    public synchronized boolean setEPCMode() {
        return delegate.setEPCMode();
    }

    @Override
    public boolean setEPCAndTidReservedModeEx(int wordPtrReserved, int numReserved, int wordPtrTID, int numTID) {
        return delegate.setEPCAndTidReservedModeEx(wordPtrReserved, numReserved, wordPtrTID, numTID);
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }
}
