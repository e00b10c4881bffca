/*
 * Gives the app one Morpho fingerprint object. getInstance builds it once, and its constructor
 * picks the implementation from the device team. Each interface method then passes its arguments
 * straight to that implementation and returns its answer unchanged. Enrollment, identification,
 * capture, template verification and image grab are begun with start methods and report back
 * through the callback interfaces declared below, each registered with its matching setter.
 * getStatusMsg turns the status codes those callbacks carry into text.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.mtk.deviceapi.FingerprintWithMorpho_mtk;

import java.io.IOException;

/**
 * Facade over the Morpho fingerprint module; team 1 gets the Mtk implementation, any other team leaves the delegate
 * null. Also holds the callbacks of the asynchronous tasks and the status texts.
 */
public class FingerprintWithMorpho implements IFingerprintWithMorpho {

    /**
     * Created lazily by getInstance and kept for the life of the process, so every later caller
     * gets the same object.
     */
    private static FingerprintWithMorpho single;
    /**
     * Static and assigned only in the constructor, which getInstance runs once, so the device team
     * is read a single time per process; every forwarding method below goes through it.
     */
    private static IFingerprintWithMorpho iFingerprint;

    private FingerprintWithMorpho() throws ConfigurationException {
        // getTeam gives 1 only when the platform part of the reported model string is "mtk", e.g.
        // "mtk.6765.C72"; "qualcomm.8953.A8" gives 2 and skips this branch.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            iFingerprint = FingerprintWithMorpho_mtk.getInstance();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized FingerprintWithMorpho getInstance() throws ConfigurationException {
        // The test and the construction both run under the class lock of this synchronized method,
        // so two threads calling first at the same time still end up with one instance.
        if (single == null) {
            single = new FingerprintWithMorpho();
        }
        return single;
    }

    /** The text of a status: the module's codes, 202 (busy) and 203 (invalid parameter). */
    public static String getStatusMsg(int status) {
        // Codes that are not listed fall to the default, e.g. getStatusMsg(-9) gives "no match"
        // while getStatusMsg(5) gives "status 5".
        switch (status) {
            case 0:
                return "success";
            case 1:
                return "finger on the sensor";
            case 202:
                return "busy: another task is running";
            case 203:
                return "invalid parameter";
            case -8:
                return "no finger on the sensor";
            case -9:
                return "no match";
            case -10:
                return "image file not written";
            default:
                return "status " + status;
        }
    }

    /**
     * Synchronized on this facade, so init, free and the other synchronized methods here run one
     * at a time; isPowerOn, the start and stop methods and the callback setters take no lock.
     */
    @Override
    public synchronized boolean init() {
        return iFingerprint.init();
    }

    @Override
    public synchronized boolean free() {
        return iFingerprint.free();
    }

    @Override
    public boolean isPowerOn() {
        return iFingerprint.isPowerOn();
    }

    @Override
    public void startEnroll(int enrollId, String enrollData) {
        iFingerprint.startEnroll(enrollId, enrollData);
    }

    /**
     * Like the two-argument form but also names where the enroll image is saved; it alone declares
     * IOException, which reaches the caller from the delegate.
     */
    @Override
    public void startEnroll(int enrollId, String enrollData, String imgSavePath, String imgName) throws IOException {
        iFingerprint.startEnroll(enrollId, enrollData, imgSavePath, imgName);
    }

    @Override
    public boolean stopEnroll() {
        return iFingerprint.stopEnroll();
    }

    @Override
    public void startIdentification() {
        iFingerprint.startIdentification();
    }

    @Override
    public boolean stopIdentification() {
        return iFingerprint.stopIdentification();
    }

    @Override
    public void startPtCapture(boolean iDelayed) {
        iFingerprint.startPtCapture(iDelayed);
    }

    @Override
    public void startPtCapturePKComp(boolean iDelayed) {
        iFingerprint.startPtCapturePKComp(iDelayed);
    }

    @Override
    public boolean stopPtCapture() {
        return iFingerprint.stopPtCapture();
    }

    /**
     * Template and size go to the delegate as given; the size is not checked against the array
     * length here.
     */
    @Override
    public void startTemplateVerify(byte[] iTemplate, int iTemplateSize) {
        iFingerprint.startTemplateVerify(iTemplate, iTemplateSize);
    }

    @Override
    public void startGrab(String imgDir, String imgName) {
        iFingerprint.startGrab(imgDir, imgName);
    }

    @Override
    public void setPtEnrollCallBack(EnrollCallBack enrollCallBack) {
        iFingerprint.setPtEnrollCallBack(enrollCallBack);
    }

    @Override
    public void setIdentificationCallBack(IdentificationCallBack identificationCallBack) {
        iFingerprint.setIdentificationCallBack(identificationCallBack);
    }

    @Override
    public void setPtCaptureCallBack(PtCaptureCallBack ptCaptureCallBack) {
        iFingerprint.setPtCaptureCallBack(ptCaptureCallBack);
    }

    @Override
    public void setTemplateVerifyCallBack(TemplateVerifyCallBack templateVerifyCallBack) {
        iFingerprint.setTemplateVerifyCallBack(templateVerifyCallBack);
    }

    @Override
    public void setGrabCallBack(GrabCallBack callback) {
        iFingerprint.setGrabCallBack(callback);
    }

    /**
     * The Morpho queries and settings below are each synchronized as well, so they never overlap
     * with init or free on this instance.
     */
    @Override
    public synchronized String getMorphoPIDSN() {
        return iFingerprint.getMorphoPIDSN();
    }

    @Override
    public synchronized String getMorphoDescriptor() {
        return iFingerprint.getMorphoDescriptor();
    }

    @Override
    public synchronized boolean setMorphoLoadKs(byte[] pData) {
        return iFingerprint.setMorphoLoadKs(pData);
    }

    @Override
    public synchronized boolean morphoEraseAllBase() {
        return iFingerprint.morphoEraseAllBase();
    }

    @Override
    public synchronized int getMorphoSecurityLevel() {
        return iFingerprint.getMorphoSecurityLevel();
    }

    @Override
    public synchronized boolean setMorphoSecurityLevel(int iLevel) {
        return iFingerprint.setMorphoSecurityLevel(iLevel);
    }

    @Override
    public synchronized boolean setTimeOut(int timeOut) {
        return iFingerprint.setTimeOut(timeOut);
    }

    /** Image grab into a .wsq file: status texts with their codes, then the result. */
    public interface GrabCallBack {
        /**
         * Each messageInfo here carries the numeric status beside the text, unlike the FIPS
         * callbacks whose messageInfo takes only a string.
         */
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int status);
    }

    /** Identification: status texts, then the enroll ID and data of the matching record. */
    public interface IdentificationCallBack {
        void messageInfo(String msg, int status);

        /**
         * id and data have the same types as the enrollId and enrollData given to startEnroll.
         */
        void onComplete(boolean result, int id, String data, int status);
    }

    /** Capture: status texts, then the template of the finger on the sensor. */
    public interface PtCaptureCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, byte[] data, int status);
    }

    /** Enroll: status texts, then the result. */
    public interface EnrollCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int status);
    }

    /** Template verification: status texts, then whether the finger on the sensor matches. */
    public interface TemplateVerifyCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int status);
    }
}
