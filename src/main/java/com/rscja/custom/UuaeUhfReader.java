/*
 * Exposes a UHF reader that returns EPC together with tamper-alarm data. The constructor picks
 * UaeUhfUartImpl as the static delegate when the device reports team code 2, then registers it
 * through setIUHFOfAndroidUart. Every overridden method, free included, forwards to the delegate.
 * The mode setters and buffered reads are synchronized on the instance; ParseEPCAndTamperAlarm,
 * free and readTagEPCAndTamperAlarm are not.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFUARTUAE;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.UaeUhfUartImpl;

/**
 * 支持 EPC 与防拆报警数据的 UHF 模块
 */
public class UuaeUhfReader extends RFIDWithUHFUART implements IRFIDWithUHFUARTUAE {

    private static UuaeUhfReader instance;

    // 适配器接口
    private static IRFIDWithUHFUARTUAE delegate;

    /**
     * Only team code 2 assigns a delegate; otherwise the static field keeps its previous value,
     * which is null before any assignment.
     */
    protected UuaeUhfReader() throws ConfigurationException {

        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {//高通
            delegate = UaeUhfUartImpl.getInstance();
        } else {
            CWDeviceInfo.getDeviceInfo().getTeam();
        }

        setIUHFOfAndroidUart(delegate);
    }

    /**
     * 获取实例
     */
    public synchronized static UuaeUhfReader getInstance5() throws ConfigurationException {
        if (instance == null) {
            synchronized (UuaeUhfReader.class) {
                if (instance == null) {
                    instance = new UuaeUhfReader();
                }
            }
        }
        return instance;
    }

    @Override
    public UHFTAGInfo ParseEPCAndTamperAlarm(char[] data) {
        return delegate.ParseEPCAndTamperAlarm(data);
    }

    @Override
    public boolean free() {
        // Calls only the delegate's free and not the superclass's, so any release the superclass
        // does is not reached through this method.
        return delegate.free();
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }

    @Override
    public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isReadModel) {
        return delegate.readTagEPCAndTamperAlarm(isReadModel);
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }

    @Override
    public synchronized boolean setEPCAndTamperAlarm() {
        return delegate.setEPCAndTamperAlarm();
    }

    @Override
    public synchronized boolean setEPCAndTamperAlarmMode() {
        return delegate.setEPCAndTamperAlarmMode();
    }

    @Override
    public synchronized boolean setEPCMode() {
        return delegate.setEPCMode();
    }

}
