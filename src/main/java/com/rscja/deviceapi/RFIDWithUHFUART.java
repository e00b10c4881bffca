/*
 * Provides a singleton front end for a UHF RFID reader on a UART, choosing the underlying
 * implementation from the device's team value when the object is built. Each public method
 * forwards to the uhfReader field. A few first check that the reader also implements
 * ISingleAntenna or IHandheldRFID and return a fixed fallback when it does not. Because the field
 * is per instance and can be replaced through setIUHFOfAndroidUart, subclasses such as
 * RFIDWithUHFRLM reuse all these forwarders with their own reader. Many methods are synchronized
 * on this instance, which serializes them only against other synchronized calls on the same
 * object.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHandheldRFID;
import com.rscja.deviceapi.interfaces.ISingleAntenna;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.mtk.deviceapi.MtkUhfManager;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;

import java.util.ArrayList;

public class RFIDWithUHFUART extends UhfBase implements IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    /**
     * Holds only an instance of this exact class; a subclass keeps its own singleton and never
     * fills this field.
     */
    private static RFIDWithUHFUART single;
    /**
     * Held per instance, so a subclass that installs its own reader keeps it even when the base
     * class singleton is created later.
     */
    private IUHFOfAndroidUart uhfReader;

    /**
     * Protected so that subclasses can build on it. For a team value other than 1 or 2 neither
     * branch runs, and uhfReader stays null until setIUHFOfAndroidUart is called.
     */
    protected RFIDWithUHFUART() throws ConfigurationException {

        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) { // 高通
            // Team 2 takes UhfReaderQcom's shared instance. The RLM subclass constructor also
            // passes through here before it installs its own reader.
            uhfReader = UhfReaderQcom.getSharedInstance();
        }else if(CWDeviceInfo.getDeviceInfo().getTeam() == 1){// MTK
            uhfReader = MtkUhfManager.getInstance();
        }
    }

    /**
     * Unlike RFIDWithUHFRLM.getInstance, this lets a construction exception reach the caller
     * instead of returning null. If construction fails, single stays null, so the next call tries
     * again.
     */
    public static synchronized RFIDWithUHFUART getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (RFIDWithUHFUART.class) {
                if (single == null) {
                    single = new RFIDWithUHFUART();
                }
            }
        }

        return single;
    }

    @Override
    public synchronized boolean init(Context context) {
        return uhfReader.init(context);
    }

    @Override
    public synchronized boolean init_R2000() {
        return uhfReader.init_R2000();
    }

    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        uhfReader.setPowerOnBySystem(context);
    }

    public synchronized boolean init() {
        // Passes null as the Context to the same reader init that init(Context) uses.
        return uhfReader.init(null);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        // Not synchronized, like several setters and tag operations here, so it can run while
        // another thread holds the lock in a synchronized call such as startInventoryTag.
        uhfReader.setConnectionStatusCallback(callback);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return uhfReader.getConnectStatus();
    }

    @Override
    public boolean isWorking() {
        return uhfReader.isWorking();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback mInventoryCallback) {
        uhfReader.setInventoryCallback(mInventoryCallback);
    }

    @Override
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int wordCount) {
        return uhfReader.readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, wordCount);
    }

    @Override
    public boolean writeData(String accessPwd, int memBank, int startAddr, int wordCount, String data) {
        return uhfReader.writeData(accessPwd, memBank, startAddr, wordCount, data);
    }

    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memBank, int startAddr, int wordCount, String data) {
        return uhfReader.writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, memBank, startAddr, wordCount, data);
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return uhfReader.startInventoryTag();
    }

    @Override
    public synchronized boolean startInventoryTag(int flagAnti, int initQ, int cycleCount) {
        return uhfReader.startInventoryTag(flagAnti, initQ, cycleCount);
    }

    @Override
    public synchronized boolean stopInventory() {
        // Shares the instance lock with both startInventoryTag overloads and readTagFromBuffer, so
        // through this object a stop cannot interleave with a start or a buffer read.
        return uhfReader.stopInventory();
    }

    @Override
    public synchronized boolean setFrequencyMode(int mode) {
        return uhfReader.setFrequencyMode(mode);
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return uhfReader.inventorySingleTag();
    }

    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        return uhfReader.killTag(accessPwd, filterBank, filterPtr, filterCnt, filterData);
    }

    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        return uhfReader.lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockBanks, int lockTypes) {
        return uhfReader.generateLockCode(lockBanks, lockTypes);
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return uhfReader.readTagFromBuffer();
    }

    @Override
    public int getErrCode() {
        return uhfReader.getErrCode();
    }

    @Override
    public synchronized int getPower() {
        // Power is read only if the reader also implements ISingleAntenna; otherwise the method
        // returns -1 without contacting it.
        if (uhfReader instanceof ISingleAntenna) {
            return ((ISingleAntenna) uhfReader).getPower();
        }
        return -1;
    }

    @Override
    public synchronized boolean setPower(int power) {
        // Returns false without contacting a reader that lacks ISingleAntenna. That is the same
        // result as a rejected setting, so the caller cannot tell the two cases apart.
        if (uhfReader instanceof ISingleAntenna) {
            return ((ISingleAntenna) uhfReader).setPower(power);
        }
        return false;
    }

    @Override
    public synchronized boolean setPwm(int workTime, int waitTime) {
        // setPwm and getPwm forward the work and wait times as given; nothing here checks their
        // range or their relation to each other.
        return uhfReader.setPwm(workTime, waitTime);
    }

    @Override
    public synchronized int[] getPwm() {
        return uhfReader.getPwm();
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        return uhfReader.setGen2(gen2);
    }

    @Override
    public Gen2Entity getGen2() {
        return uhfReader.getGen2();
    }

    @Override
    public synchronized boolean setRFLink(int mode) {
        return uhfReader.setRFLink(mode);
    }

    @Override
    public synchronized int getRFLink() {
        return uhfReader.getRFLink();
    }

    @Override
    public synchronized void setUart(String port) {
        uhfReader.setUart(port);
    }

    @Override
    public synchronized String getVersion() {
        return uhfReader.getVersion();
    }

    @Override
    public String getHardwareVersion() {
        return uhfReader.getHardwareVersion();
    }

    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        return uhfReader.setTagFocus(enable);
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {
        return uhfReader.setFastID(enable);
    }

    @Override
    public boolean setCW(int flag) {
        return uhfReader.setCW(flag);
    }

    @Override
    public synchronized int getCW() {
        return uhfReader.getCW();
    }

    @Override
    public synchronized int getTemperature() {
        return uhfReader.getTemperature();
    }

    @Override
    public synchronized int getFrequencyMode() {
        return uhfReader.getFrequencyMode();
    }

    @Override
    public synchronized int getProtocol() {
        return uhfReader.getProtocol();
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        return uhfReader.setProtocol(protocol);
    }

    @Override
    public synchronized boolean setFreHop(float frequency) {
        return uhfReader.setFreHop(frequency);
    }

    @Override
    public synchronized boolean free() {
        // Forwards the release to the reader. The uhfReader field keeps its reference afterwards,
        // so later calls still go to the same object.
        return uhfReader.free();
    }

    @Override
    public boolean isPowerOn() {
        return uhfReader.isPowerOn();
    }

    @Override
    public boolean blockWriteData(String filterEpc, int filterbank, int filterstart, int filtercnt, String filterdata, int bank, int start, int cnt, String psd) {
        return uhfReader.blockWriteData(filterEpc, filterbank, filterstart, filtercnt, filterdata, bank, start, cnt, psd);
    }

    @Override
    public boolean setFilter(int bank, int start, int len, String data) {
        return uhfReader.setFilter(bank, start, len, data);
    }

    @Override
    public synchronized boolean setEPCMode() {
        return uhfReader.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return uhfReader.setEPCAndTIDMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddr, int wordCount) {
        return uhfReader.setEPCAndTIDUserMode(startAddr, wordCount);
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        return uhfReader.uhfStartUpdate();
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        return uhfReader.uhfUpdating(data);
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        return uhfReader.uhfStopUpdate();
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        return uhfReader.uhfJump2Boot();
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return uhfReader.getEPCAndTIDUserMode();
    }

    @Override
    public boolean setEPCAndUserReservedModeEx(int epcMatch, int matchModel, int startAddr, int wordCount, int matchMemBank) {
        return uhfReader.setEPCAndUserReservedModeEx(epcMatch, matchModel, startAddr, wordCount, matchMemBank);
    }

    @Override
    public synchronized boolean startLocation(Context context, String epc, int match, int frequency, IUHFLocationCallback callback) {
        // Location support is optional. A reader that is not an IHandheldRFID makes this return
        // false at once, the same result as a failed start.
        if (uhfReader instanceof IHandheldRFID) {
            return ((IHandheldRFID) uhfReader).startLocation(context, epc, match, frequency, callback);
        }
        return false;
    }

    @Override
    public synchronized boolean stopLocation() {
        // Uses the same capability check as startLocation, so stop also returns false on readers
        // without location support.
        if (uhfReader instanceof IHandheldRFID) {
            return ((IHandheldRFID) uhfReader).stopLocation();
        }
        return false;
    }

    @Override
    public boolean eraseData(String accessPwd, int memBank, int startAddr, int wordCount) {
        // The four-argument and eight-argument eraseData overloads forward to separate reader
        // methods; the shorter one fills in no timeout or password here.
        return uhfReader.eraseData(accessPwd, memBank, startAddr, wordCount);
    }

    @Override
    public synchronized boolean killTag(String password) {
        return uhfReader.killTag(password);
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, String password) {
        return uhfReader.lockMem(accessPwd, password);
    }

    @Override
    public boolean uhfBlockPermalock(String operationType, int filterMemBank, int filterWordStart, int filterWordCount, String filterWordData, int blockSize, int blockCount, int eLockAddr, int eLockWordCount, byte[] elockByteData) {
        return uhfReader.uhfBlockPermalock(operationType, filterMemBank, filterWordStart, filterWordCount, filterWordData, blockSize, blockCount, eLockAddr, eLockWordCount, elockByteData);
    }

    @Override
    public boolean eraseData(String accessPwd, int memBank, int startAddr, int wordCount, String password, int timeout, int procedure, int verifyPasswordMode) {
        return uhfReader.eraseData(accessPwd, memBank, startAddr, wordCount, password, timeout, procedure, verifyPasswordMode);
    }

    @Override
    public boolean uhfJump2Boot(int uhfType) {
        return uhfReader.uhfJump2Boot(uhfType);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String data) {
        return uhfReader.writeDataToEpc(accessPwd, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int memBank, int startAddr, int wordCount, String psd, String data) {
        return uhfReader.writeDataToEpc(accessPwd, memBank, startAddr, wordCount, psd, data);
    }

    @Override
    public String readData(String ap, int mb, int sa, int wc) {
        // The four-argument read goes to a different reader method from the eight-argument
        // filtered readData above.
        return uhfReader.readData(ap, mb, sa, wc);
    }

    /**
     * Replaces the reader of this instance only. Callers must invoke it
     * before relying on the inherited forwarding methods.
     */
    protected void setIUHFOfAndroidUart(IUHFOfAndroidUart iuhfOfAndroidUart) {
        // RFIDWithUHFRLM calls this as the last step of its constructor, so the replacement is in
        // place before its getInstance hands the object out.
        uhfReader = iuhfOfAndroidUart;
    }

}
