package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.qcom.deviceapi.FingerprintWithFipsQcom;

/**
 * Facade over the FIPS fingerprint module; team 2 gets the Qcom implementation, any other team leaves the delegate
 * null. Also holds the module's template formats, its information and the callbacks of the asynchronous tasks.
 */
public class FingerprintWithFIPS implements IFingerprintWithFIPS {

    /**
     * Set once, at the first getInstance. On team-1 devices it stays null, so every forwarding
     * call below throws NullPointerException there.
     */
    private static FingerprintWithFIPS single;
    private static FingerprintWithFipsQcom fips;

    private FingerprintWithFIPS() {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            fips = FingerprintWithFipsQcom.getInstance();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized FingerprintWithFIPS getInstance() throws ConfigurationException {
        // Synchronized so that concurrent first calls build a single instance. The team is read
        // only then and never rechecked.
        if (single == null) {
            single = new FingerprintWithFIPS();
        }
        return single;
    }

    /**
     * The text of a status: the module's own codes, and 201 (stopped) and 202 (busy) of the asynchronous tasks.
     */
    public static String getStatusMsg(int status) {
        // 201 and 202 come from the asynchronous tasks, not the module. An unlisted negative code
        // reads "failed (n)", e.g. -3 gives "failed (-3)"; an unlisted positive one reads "status
        // n".
        switch (status) {
            case 0:
                return "success";
            case 0x2f:
                return "place a finger on the sensor";
            case 0x30:
                return "module busy";
            case 101:
                return "image data";
            case 201:
                return "stopped";
            case 202:
                return "busy: another task is running";
            default:
                return status < 0 ? "failed (" + status + ")" : "status " + status;
        }
    }

    @Override
    public synchronized boolean init() {
        return fips.init();
    }

    @Override
    public synchronized boolean init(Context context) {
        return fips.init(context);
    }

    @Override
    public synchronized boolean free() {
        return fips.free();
    }

    @Override
    public boolean isPowerOn() {
        return fips.isPowerOn();
    }

    @Override
    public int enroll() {
        return fips.enroll();
    }

    @Override
    public int grab() {
        return fips.grab();
    }

    @Override
    public int ptCapture() {
        return fips.ptCapture();
    }

    @Override
    public int verifyALL() {
        return fips.verifyALL();
    }

    @Override
    public int Verify(char[] data, int len) {
        return fips.Verify(data, len);
    }

    @Override
    public byte[] responseContinue() {
        return fips.responseContinue();
    }

    @Override
    public int responseCancel() {
        return fips.responseCancel();
    }

    @Override
    public int storeFinger(byte[] data) {
        return fips.storeFinger(data);
    }

    @Override
    public int getFingersCount() {
        return fips.getFingersCount();
    }

    @Override
    public int deleteAllFingers() {
        return fips.deleteAllFingers();
    }

    @Override
    public boolean setID(String sid) {
        return fips.setID(sid);
    }

    @Override
    public String getID() {
        return fips.getID();
    }

    @Override
    public FingerprintInfo getPTInfo() {
        return fips.getPTInfo();
    }

    @Override
    public byte[] ptConvertTemplateEx(DataFormat format, byte[] data, int len) {
        return fips.ptConvertTemplateEx(format, data, len);
    }

    @Override
    public boolean generateImg(byte[] imgData, String imgPath) {
        return fips.generateImg(imgData, imgPath);
    }

    /**
     * Set each callback before its start call, as the asynchronous task reports only through it.
     */
    @Override
    public void setEnrollCallBack(EnrollCallBack back) {
        fips.setEnrollCallBack(back);
    }

    @Override
    public void setGrabCallBack(GRABCallBack back) {
        fips.setGrabCallBack(back);
    }

    @Override
    public void setIdentificationCallBack(IdentificationCallBack back) {
        fips.setIdentificationCallBack(back);
    }

    @Override
    public void setPtCaptureCallBack(PtCaptureCallBack back) {
        fips.setPtCaptureCallBack(back);
    }

    @Override
    public void setTemplateVerifyCallBack(TemplateVerifyCallBack back) {
        fips.setTemplateVerifyCallBack(back);
    }

    /**
     * Progress texts and the result come through the enroll callback. A start while another task
     * runs is reported as 202.
     */
    @Override
    public void startEnroll() {
        fips.startEnroll();
    }

    @Override
    public void stopEnroll() {
        fips.stopEnroll();
    }

    @Override
    public void startGRAB() {
        fips.startGRAB();
    }

    @Override
    public void stopGRAB() {
        fips.stopGRAB();
    }

    @Override
    public void startIdentification() {
        fips.startIdentification();
    }

    @Override
    public void stopIdentification() {
        fips.stopIdentification();
    }

    @Override
    public void startPtCapture() {
        fips.startPtCapture();
    }

    @Override
    public void stopPtCapture() {
        fips.stopPtCapture();
    }

    /**
     * data is the template to compare with the finger on the sensor.
     */
    @Override
    public void startTemplateVerify(char[] data) {
        fips.startTemplateVerify(data);
    }

    @Override
    public void stopTemplateVerify() {
        fips.stopTemplateVerify();
    }

    public byte[] encryptWithCid(byte[] srcdata, int srclen) {
        return fips.encryptWithCid(srcdata, srclen);
    }

    public byte[] encryptWithKey(byte[] srcdata, int srclen, String key) {
        return fips.encryptWithKey(srcdata, srclen, key);
    }

    public byte[] decryptWithCid(byte[] desData, int desLen) {
        return fips.decryptWithCid(desData, desLen);
    }

    public byte[] decryptWithKey(byte[] desData, int desLen, String key) {
        return fips.decryptWithKey(desData, desLen, key);
    }

    public byte[] decryptWithRawKey(byte[] desData, int desLen, byte[] rawKey) {
        return fips.decryptWithRawKey(desData, desLen, rawKey);
    }

    /** The template formats that ptConvertTemplateEx converts to. */
    public enum DataFormat {
        ANSI, ISO_FMR, ISO_FMC_NORMAL, ISO_FMC_COMPACT
    }

    /** The module's firmware version and its ID (the application data set with setID). */
    public static class FingerprintInfo {
        /**
         * Both fields stay null until the delegate sets them.
         */
        private String versions;
        private String id;

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /** Enroll: status texts, then the template and the index it was stored under (result), or an error code. */
    public interface EnrollCallBack {
        void messageInfo(String msg);

        /**
         * result1 (the stored index) and data count only when result is true; otherwise err holds
         * the code.
         */
        void onComplete(boolean result, byte[] data, int result1, int err);
    }

    /** Image grab: status texts, progress 0..100, then the image (256 pixels a row). */
    public interface GRABCallBack {
        void messageInfo(String msg);

        void progress(int progress);

        void onComplete(boolean result, byte[] data, int status);
    }

    /** Identification (1:N): status texts, then the index of the matching stored finger, or an error code. */
    public interface IdentificationCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, int result1, int err);
    }

    /** Capture: status texts, then the template of the finger on the sensor. */
    public interface PtCaptureCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, byte[] data, int status);
    }

    /** Template verification: status texts, then whether the finger on the sensor matches the template. */
    public interface TemplateVerifyCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, int status);
    }
}
