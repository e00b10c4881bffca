/*
 * Declares the Morpho fingerprint module's API. It has five asynchronous operations, each begun by
 * a start method and reporting to the callback that its own setter installs, plus synchronous
 * getters and setters for module settings. Only enroll, identification and capture have a stop
 * method, and each of those returns a boolean; template verify and grab have none.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithMorpho.EnrollCallBack;
import com.rscja.deviceapi.FingerprintWithMorpho.GrabCallBack;
import com.rscja.deviceapi.FingerprintWithMorpho.IdentificationCallBack;
import com.rscja.deviceapi.FingerprintWithMorpho.PtCaptureCallBack;
import com.rscja.deviceapi.FingerprintWithMorpho.TemplateVerifyCallBack;

import java.io.IOException;

/**
 * The Morpho fingerprint module: asynchronous enroll, identification, capture, template verification and image grab
 * reported to their callbacks, and the module's settings.
 */
public interface IFingerprintWithMorpho {
    boolean init();

    boolean free();

    boolean isPowerOn();

    void startEnroll(int enrollId, String enrollData);

    /**
     * This enroll form also names a directory and a file for the image. It is the only method in
     * this interface declared to throw IOException.
     */
    void startEnroll(int enrollId, String enrollData, String imgSavePath, String imgName) throws IOException;

    boolean stopEnroll();

    void startIdentification();

    boolean stopIdentification();

    /**
     * startPtCapture and startPtCapturePKComp take the same single boolean argument.
     */
    void startPtCapture(boolean iDelayed);

    void startPtCapturePKComp(boolean iDelayed);

    boolean stopPtCapture();

    void startTemplateVerify(byte[] iTemplate, int iTemplateSize);

    void startGrab(String imgDir, String imgName);

    void setPtEnrollCallBack(EnrollCallBack enrollCallBack);

    void setIdentificationCallBack(IdentificationCallBack identificationCallBack);

    void setPtCaptureCallBack(PtCaptureCallBack ptCaptureCallBack);

    void setTemplateVerifyCallBack(TemplateVerifyCallBack templateVerifyCallBack);

    void setGrabCallBack(GrabCallBack callback);

    String getMorphoPIDSN();

    String getMorphoDescriptor();

    boolean setMorphoLoadKs(byte[] pData);

    boolean morphoEraseAllBase();

    int getMorphoSecurityLevel();

    boolean setMorphoSecurityLevel(int iLevel);

    boolean setTimeOut(int timeOut);
}
