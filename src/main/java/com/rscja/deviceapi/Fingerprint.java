/*
 * Exposes one fingerprint module handle whose operations, from enrollment and matching to template
 * transfer, storage and system parameters, are forwarded unchanged to a static delegate picked by
 * device team. Most methods are synchronized on the instance so module commands do not interleave;
 * isPowerOn, setPWD and validPWD run without the lock. The nested BufferEnum supplies the buffer
 * identifiers passed to the buffer-based operations.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprint;
import com.rscja.team.qcom.deviceapi.QcomFingerprint;

public class Fingerprint implements IFingerprint {

    private static Fingerprint single;

    /**
     * Static delegate, assigned only when the device team is 2.
     */
    private static IFingerprint iFingerprint;

    /**
     * Protected so subclasses can extend the wrapper, but each construction reruns the team lookup
     * and, on team 2, reassigns the shared static delegate.
     */
    protected Fingerprint() throws ConfigurationException {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iFingerprint = QcomFingerprint.getInstance();
        } else {
            // Teams other than 2 only re-read the team value, leaving the delegate unset.
            CWDeviceInfo.getDeviceInfo().getTeam();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized Fingerprint getInstance() throws ConfigurationException {
        // The first successful call builds the instance; a thrown ConfigurationException leaves
        // single null and the next call retries.
        if (single == null) {
            synchronized (Fingerprint.class) {
                if (single == null) {
                    single = new Fingerprint();
                }
            }
        }
        return single;
    }

    @Override
    public synchronized int autoEnroll(int count,int userId) {
        return iFingerprint.autoEnroll(count, userId);
    }

    @Override
    public synchronized int[] autoMatch(int count,int startPage,int pageNum) {
        return iFingerprint.autoMatch(count,startPage,pageNum);
    }

    @Override
    public synchronized boolean deletChar(int pageId,int num) {
        return iFingerprint.deletChar(pageId,num);
    }

    /**
     * The hex string and the selected buffer pass straight through; no parsing or length check
     * happens here.
     */
    @Override
    public synchronized boolean downChar(BufferEnum buffer, String hexData) {
        return iFingerprint.downChar(buffer,hexData);
    }

    @Override
    public synchronized boolean empty() {
        return iFingerprint.empty();
    }

    @Override
    public synchronized boolean free() {
        return iFingerprint.free();
    }

    @Override
    public synchronized boolean genChar(BufferEnum buffer) {
        return iFingerprint.genChar(buffer);
    }

    @Override
    public synchronized boolean getImage() {
        return iFingerprint.getImage();
    }

    @Override
    public synchronized String getRandomData() {
        return iFingerprint.getRandomData();

    }

    @Override
    public synchronized String getVersion() {
        return iFingerprint.getVersion();
    }

	@Override
    public synchronized boolean init() {
        return iFingerprint.init();
    }

    @Override
    public boolean isPowerOn() {
        return iFingerprint.isPowerOn();
    }

    @Override
    public synchronized boolean loadChar(BufferEnum buffer, int pageId) {
        return iFingerprint.loadChar(buffer,pageId);
    }

    @Override
    public synchronized int match() {
        return iFingerprint.match();
    }

    @Override
    public synchronized String readChipSN() {
        return iFingerprint.readChipSN();
    }

    @Override
    public synchronized String readSysPara() {
        return iFingerprint.readSysPara();
    }

    @Override
    public synchronized String[] readSysParaMore() {
        return iFingerprint.readSysParaMore();
    }

    @Override
    public synchronized boolean regModel() {
        return iFingerprint.regModel();
    }

    /**
     * Buffer-based calls like this one hand the BufferEnum itself to the delegate, not its numeric
     * value.
     */
    @Override
    public synchronized int[] search(BufferEnum buffer, int startPage, int pageNum) {
        return iFingerprint.search(buffer,startPage,pageNum);
    }

    @Override
    public synchronized boolean setDeviceName(String name) {
        return iFingerprint.setDeviceName(name);
    }

    @Override
    public synchronized boolean setManuFacture(String name) {
        return iFingerprint.setManuFacture(name);
    }

    /**
     * Unlike most methods here, setPWD and validPWD are not synchronized and can run while another
     * command holds the instance lock.
     */
    @Override
    public boolean setPWD(String pwd) {
        return iFingerprint.setPWD(pwd);
    }

    @Override
    public synchronized boolean setReg(int regId, int value) {
        return iFingerprint.setReg(regId,value);
    }

    @Override
    public synchronized boolean storChar(BufferEnum buffer, int pageId) {
        return iFingerprint.storChar(buffer,pageId);
    }

    @Override
    public synchronized String upChar(BufferEnum buffer) {
        return iFingerprint.upChar(buffer);
    }

    @Override
    public synchronized int upImage(int mode, String fileName) {
        return iFingerprint.upImage(mode,fileName);
    }

    @Override
    public synchronized int upImageISO(int mode, String fileName) {
        return iFingerprint.upImageISO(mode,fileName);
    }

    @Override
    public boolean validPWD(String pwd) {
        return iFingerprint.validPWD(pwd);
    }

    @Override
    public synchronized int validTempleteNum() {
        return iFingerprint.validTempleteNum();
    }

    /**
     * Overload of init that forwards a multiCount argument; the no-argument init is a separate
     * delegate call.
     */
    @Override
    public synchronized boolean init(int multiCount) {
        return iFingerprint.init(multiCount);
    }

    /**
     * Buffer identifiers whose numeric code is exposed both as the public final field value and
     * through getValue, which return the same number, e.g. B11 gives 0x11 (17).
     */
    public enum BufferEnum {
        B1(0x01),
        B2(0x02),
        B11(0x11),
        B12(0x12);
        public final int value;

        BufferEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
