/*
 * Declares the TLK1NC module's API. A template lives either in a RAM buffer chosen by BufferEnum
 * or in a flash page chosen by an int page ID. Store, upload, download and delete each come in
 * both a buffer form and a page form. Comparison has four forms: buffer with buffer, page with
 * buffer, buffer with page, and page with page. Image upload is the one operation that reports
 * through a callback, IUPImageCallback.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.FingerprintWithTLK1NC.BufferEnum;
import com.rscja.deviceapi.FingerprintWithTLK1NC.IUPImageCallback;

/**
 * The TLK1NC fingerprint module: features made in RAM buffers or flash pages (0..127), searched, compared, uploaded
 * and downloaded, and the asynchronous image upload.
 */
public interface IFingerprintWithTLK1NC {
    boolean init();

    boolean free();

    int fingerGETImage();

    boolean fingerStoreCharToBuffer(BufferEnum bufferID);

    boolean fingerStoreCharToFlashPage(int pageID);

    int fingerSearchTemplate(BufferEnum bufferID, int startPageID, int pageNum);

    byte[] fingerUPTemplateFromBuffer(BufferEnum bufferID);

    byte[] fingerUPTemplateFromFlashPage(int pageID);

    boolean fingerDOWNTemplateToBuffer(BufferEnum bufferID, byte[] templateData);

    boolean fingerDOWNTemplateToFlashPage(int pageID, byte[] templateData);

    boolean fingerDELTemplateBufferID(BufferEnum bufferID);

    boolean fingerDELTemplatePageID(int pageID);

    boolean fingerCLEARTemplate();

    boolean fingerCLEARTemplateBuffer();

    boolean fingerPKTemplateBuffer(BufferEnum bufferID1, BufferEnum bufferID2);

    boolean fingerPKTemplate(int pageID, BufferEnum bufferID);

    /**
     * fingerPKTemplate2 takes a buffer and then a page, the reverse of fingerPKTemplate, so
     * swapping the two names changes which int or enum goes where.
     */
    boolean fingerPKTemplate2(BufferEnum bufferID, int pageID);

    boolean fingerPKTemplatePage(int pageID1, int pageID2);

    int fingerGETTemplateCount();

    boolean generateImg(byte[] imgData, String savePath);

    String getVersion();

    void startUPImage(IUPImageCallback callback);
}
