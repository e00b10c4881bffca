/*
 * Declares the FIPS fingerprint module's API in two styles. Direct calls such as enroll, grab,
 * ptCapture, verifyALL, Verify and storeFinger return an int. There are five asynchronous
 * operations, and each has its own callback setter and its own start and stop pair.
 * startTemplateVerify takes the template as a char array, and the direct Verify takes the same
 * char array with an explicit length.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.deviceapi.FingerprintWithFIPS.DataFormat;
import com.rscja.deviceapi.FingerprintWithFIPS.EnrollCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.FingerprintInfo;
import com.rscja.deviceapi.FingerprintWithFIPS.GRABCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.IdentificationCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.PtCaptureCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.TemplateVerifyCallBack;

/**
 * The FIPS fingerprint module: commands answered through responseContinue, and the asynchronous enroll, grab,
 * capture, identification and template verification that report to their callbacks.
 */
public interface IFingerprintWithFIPS {
    boolean init();

    /**
     * The second init form takes an Android Context; both forms return a boolean.
     */
    boolean init(Context context);

    boolean free();

    boolean isPowerOn();

    int enroll();

    int grab();

    int ptCapture();

    int verifyALL();

    int Verify(char[] data, int len);

    byte[] responseContinue();

    int responseCancel();

    int storeFinger(byte[] data);

    int getFingersCount();

    int deleteAllFingers();

    boolean setID(String sid);

    String getID();

    FingerprintInfo getPTInfo();

    /**
     * Takes a DataFormat, the input bytes and a length, and returns the result as bytes.
     */
    byte[] ptConvertTemplateEx(DataFormat format, byte[] data, int len);

    boolean generateImg(byte[] imgData, String imgPath);

    void setEnrollCallBack(EnrollCallBack back);

    void setGrabCallBack(GRABCallBack back);

    void setIdentificationCallBack(IdentificationCallBack back);

    void setPtCaptureCallBack(PtCaptureCallBack back);

    void setTemplateVerifyCallBack(TemplateVerifyCallBack back);

    void startEnroll();

    void stopEnroll();

    void startGRAB();

    void stopGRAB();

    void startIdentification();

    void stopIdentification();

    void startPtCapture();

    void stopPtCapture();

    void startTemplateVerify(char[] data);

    void stopTemplateVerify();
}
