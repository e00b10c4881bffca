/*
 * Gives callers one TLK1NC fingerprint object whose methods hand their arguments to an
 * implementation chosen once by device team and return its answer unchanged. Templates are
 * addressed either by RAM buffer, through BufferEnum, or by flash page number, and the up, down,
 * delete, compare and search calls move them between these places and the caller. Image upload is
 * the one callback-driven task. It reports through IUPImageCallback, whose codes getStatusMsg
 * turns into text.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.mtk.deviceapi.FingerprintWithTLK1NC_mtk;
import com.rscja.team.qcom.deviceapi.FingerprintWithTLK1NCImpl;

/**
 * Facade over the TLK1NC fingerprint module: team 2 gets the Qcom implementation and team 1 the Mtk one. Also holds
 * the module's buffers, the image-upload callback and the status texts.
 */
public class FingerprintWithTLK1NC implements IFingerprintWithTLK1NC {

    private static FingerprintWithTLK1NC single;
    /**
     * Static and set once in the constructor; since getTeam only ever returns 1 or 2, one of the
     * two branches always assigns it.
     */
    private static IFingerprintWithTLK1NC iFingerprint;

    private FingerprintWithTLK1NC() throws ConfigurationException {
        // Team 2 is tested first. Each test calls getDeviceInfo, which reads the system property
        // again rather than reusing the first answer.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iFingerprint = FingerprintWithTLK1NCImpl.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            iFingerprint = FingerprintWithTLK1NC_mtk.getInstance();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized FingerprintWithTLK1NC getInstance() throws ConfigurationException {
        // Runs inside the synchronized getInstance, so concurrent first calls still construct only
        // one facade and pick the implementation once.
        if (single == null) {
            single = new FingerprintWithTLK1NC();
        }
        return single;
    }

    /** The text of a status of the image upload. */
    public static String getStatusMsg(int status) {
        // Unlisted codes come back as "status N", e.g. 204 gives "image uploaded" but 0 gives
        // "status 0".
        switch (status) {
            case 1:
                return "finger detected, uploading the image";
            case 101:
                return "place a finger on the sensor";
            case 201:
                return "stopped";
            case 202:
                return "busy: an upload is running";
            case 203:
                return "image upload failed";
            case 204:
                return "image uploaded";
            case 205:
                return "timeout: no finger";
            default:
                return "status " + status;
        }
    }

    /**
     * Almost every method here is synchronized on the facade, so a second thread waits until the
     * running module command returns; generateImg alone takes no lock.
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
    public synchronized int fingerGETImage() {
        return iFingerprint.fingerGETImage();
    }

    @Override
    public synchronized boolean fingerStoreCharToBuffer(BufferEnum bufferID) {
        return iFingerprint.fingerStoreCharToBuffer(bufferID);
    }

    @Override
    public synchronized boolean fingerStoreCharToFlashPage(int pageID) {
        return iFingerprint.fingerStoreCharToFlashPage(pageID);
    }

    @Override
    public synchronized int fingerSearchTemplate(BufferEnum bufferID, int startPageID, int pageNum) {
        return iFingerprint.fingerSearchTemplate(bufferID, startPageID, pageNum);
    }

    @Override
    public synchronized byte[] fingerUPTemplateFromBuffer(BufferEnum bufferID) {
        return iFingerprint.fingerUPTemplateFromBuffer(bufferID);
    }

    @Override
    public synchronized byte[] fingerUPTemplateFromFlashPage(int pageID) {
        return iFingerprint.fingerUPTemplateFromFlashPage(pageID);
    }

    @Override
    public synchronized boolean fingerDOWNTemplateToBuffer(BufferEnum bufferID, byte[] templateData) {
        return iFingerprint.fingerDOWNTemplateToBuffer(bufferID, templateData);
    }

    @Override
    public synchronized boolean fingerDOWNTemplateToFlashPage(int pageID, byte[] templateData) {
        return iFingerprint.fingerDOWNTemplateToFlashPage(pageID, templateData);
    }

    @Override
    public synchronized boolean fingerDELTemplateBufferID(BufferEnum bufferID) {
        return iFingerprint.fingerDELTemplateBufferID(bufferID);
    }

    @Override
    public synchronized boolean fingerDELTemplatePageID(int pageID) {
        return iFingerprint.fingerDELTemplatePageID(pageID);
    }

    @Override
    public synchronized boolean fingerCLEARTemplate() {
        return iFingerprint.fingerCLEARTemplate();
    }

    @Override
    public synchronized boolean fingerCLEARTemplateBuffer() {
        return iFingerprint.fingerCLEARTemplateBuffer();
    }

    /**
     * fingerPKTemplate and fingerPKTemplate2 take a page and a buffer in opposite order; each goes
     * to its own delegate method with its arguments as given.
     */
    @Override
    public synchronized boolean fingerPKTemplateBuffer(BufferEnum bufferID1, BufferEnum bufferID2) {
        return iFingerprint.fingerPKTemplateBuffer(bufferID1, bufferID2);
    }

    @Override
    public synchronized boolean fingerPKTemplate(int pageID, BufferEnum bufferID) {
        return iFingerprint.fingerPKTemplate(pageID, bufferID);
    }

    @Override
    public synchronized boolean fingerPKTemplate2(BufferEnum bufferID, int pageID) {
        return iFingerprint.fingerPKTemplate2(bufferID, pageID);
    }

    @Override
    public synchronized boolean fingerPKTemplatePage(int pageID1, int pageID2) {
        return iFingerprint.fingerPKTemplatePage(pageID1, pageID2);
    }

    @Override
    public synchronized int fingerGETTemplateCount() {
        return iFingerprint.fingerGETTemplateCount();
    }

    /**
     * Not synchronized, so it can run while another thread holds the lock for a module command.
     */
    @Override
    public boolean generateImg(byte[] imgData, String savePath) {
        return iFingerprint.generateImg(imgData, savePath);
    }

    @Override
    public synchronized String getVersion() {
        return iFingerprint.getVersion();
    }

    /**
     * The lock is held only while the delegate's startUPImage call runs; the outcome reaches
     * callback through messageInfo, progress and onComplete.
     */
    @Override
    public synchronized void startUPImage(IUPImageCallback callback) {
        iFingerprint.startUPImage(callback);
    }

    /** The module's RAM buffers, by their codes as in Fingerprint.BufferEnum. */
    public enum BufferEnum {
        /**
         * value is the code the enum stands for; B11 and B12 carry the hex codes 0x11 and 0x12,
         * i.e. 17 and 18, not 11 and 12.
         */
        B1(0x01),
        B2(0x02),
        B11(0x11),
        B12(0x12);

        public final int value;

        BufferEnum(int value) {
            this.value = value;
        }
    }

    /** Image upload: status texts, progress 0..100, then the image (256 pixels a row) or null with the code. */
    public interface IUPImageCallback {
        void messageInfo(String msg);

        void progress(int progress);

        /**
         * When result is false and data is null, code is one of the upload statuses getStatusMsg
         * names, e.g. 205 when no finger came before the timeout.
         */
        void onComplete(boolean result, byte[] data, int code);
    }
}
