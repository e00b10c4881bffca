/*
 * Wraps native fingerprint-module calls made through DeviceAPI. Most operations pack a buffer ID
 * or a page number into a two-char array, low byte first, and treat a native result of 0, or a
 * leading 0x00 status char, as success. Calls that take a page reject IDs outside 0..127 with
 * IllegalArgumentException. Image capture is asynchronous: startUPImage starts an ImageGrabber
 * thread that polls for a finger and, once one is seen, a ProgressPoller thread; both post
 * Messages to a Handler, which passes them to the stored IUPImageCallback. The running and
 * cancelled flags are shared between the caller and those threads.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.FingerprintWithTLK1NC;
import com.rscja.deviceapi.FingerprintWithTLK1NC.BufferEnum;
import com.rscja.deviceapi.FingerprintWithTLK1NC.IUPImageCallback;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FingerprintWithTLK1NCImpl implements IFingerprintWithTLK1NC {

    @Override
    public synchronized boolean init() {
        // The device name, UART and baud rate come from the configuration built in the
        // constructor, and a native result of 0 counts as success.
        return getDeviceApi().DAJFingerInit(configuration.getDeviceName(), configuration.getUart(), configuration.getBaudrate()) == 0;
    }

    @Override
    public synchronized boolean free() {
        return getDeviceApi().DAJFingerFree(configuration.getDeviceName()) == 0;
    }

    @Override
    public synchronized int fingerGETImage() {
        // The native result is returned unchanged; collectImage treats any value above 0 as a
        // finger on the sensor.
        return getDeviceApi().DAJfingerGETImage();
    }

    @Override
    public synchronized boolean fingerStoreCharToBuffer(BufferEnum _bufferBy) {
        // State 0x00 tells the native call that the array holds a buffer ID; only the first char
        // is set and the second stays 0.
        char state = 0x00;
        char[] bufferBy = new char[2];
        bufferBy[0] = (char) _bufferBy.value;
        return getDeviceApi().DAJfingerStoreChar(state, bufferBy) == 0;
    }

    @Override
    public synchronized boolean fingerStoreCharToFlashPage(int pageID) {
        // Out-of-range pages throw instead of returning false, and every page-based method here
        // uses the same 0..127 check.
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        char state = 0x01;
        char[] sPageID = new char[2];
        // The page is split little-endian, so pageID 100 becomes {100, 0}; because the limit is
        // 127, the high char is always 0 after the check.
        sPageID[0] = (char) (pageID & 0xff);
        sPageID[1] = (char) ((pageID >> 8) & 0xff);
        return getDeviceApi().DAJfingerStoreChar(state, sPageID) == 0;
    }

    @Override
    public boolean fingerCLEARTemplate() {
        return getDeviceApi().DAJfingerCLEARTemplate() == 0;
    }

    @Override
    public int fingerSearchTemplate(BufferEnum _bufferBy, int startPageID, int pageNum) {
        char[] bufferBy = new char[2];
        bufferBy[0] = (char) _bufferBy.value;
        char[] sPageID = new char[2];
        sPageID[0] = (char) (startPageID & 0xff);
        sPageID[1] = (char) ((startPageID >> 8) & 0xff);

        char[] pNum = new char[2];
        pNum[0] = (char) (pageNum & 0xff);
        pNum[1] = (char) ((pageNum >> 8) & 0xff);
        char[] data = getDeviceApi().DAJfingerSearchTemplate(bufferBy, sPageID, pNum);
        // Reply layout: data[0] is the status, data[1] is read but not used, and data[2..3] hold
        // the matched page low byte first. Any nonzero status gives -1.
        if (data[0] == 0x00) {
            char pageState = data[1];
            char[] tempData = Arrays.copyOfRange(data, 2, 4);
            // Low byte OR high byte shifted by 8, so tempData {0x05, 0x01} gives 261.
            int matchPageID = ((char) tempData[0]) | ((char) tempData[1] << 8);
            return matchPageID;
        }
        return -1;
    }

    @Override
    public byte[] fingerUPTemplateFromBuffer(BufferEnum _bufferBy) {
        byte[] data = null;
        char[] bufferBy = new char[2];
        bufferBy[0] = (char) _bufferBy.value;
        char pageState = 0x00;
        char[] result = getDeviceApi().DAJfingerUPTemplate(pageState, bufferBy);
        // On status 0, chars 2..1025 (1024 chars) are the template. Arrays.copyOfRange pads with
        // zero chars if the reply is shorter. Any other status returns null.
        if (result[0] == 0x00) {
            char[] tempData = Arrays.copyOfRange(result, 2, 1026);
            data = StringUtility.charsTobytes(tempData, tempData.length);
        }
        return data;
    }

    @Override
    public byte[] fingerUPTemplateFromFlashPage(int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        byte[] data = null;
        char[] sPageID = new char[2];
        sPageID[0] = (char) (pageID & 0xff);
        sPageID[1] = (char) ((pageID >> 8) & 0xff);
        // State 0x01 addresses a flash page, where fingerUPTemplateFromBuffer uses 0x00 with a
        // buffer ID.
        char pageState = 0x01;
        char[] result = getDeviceApi().DAJfingerUPTemplate(pageState, sPageID);
        if (result[0] == 0x00) {
            char[] tempData = Arrays.copyOfRange(result, 2, 1026);
            data = StringUtility.charsTobytes(tempData, tempData.length);
        }
        return data;
    }

    @Override
    public int fingerGETTemplateCount() {
        // The native count is returned as is, with no mapping of error values.
        return getDeviceApi().DAJfingerGETTemplateCount();
    }

    @Override
    public boolean fingerDELTemplatePageID(int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        // State 0x01 selects page addressing; fingerDELTemplateBufferID passes 0x00 with a buffer
        // ID instead.
        char pState = 0x01;
        char[] sPageID = new char[2];
        sPageID[0] = (char) (pageID & 0xff);
        sPageID[1] = (char) ((pageID >> 8) & 0xff);
        return getDeviceApi().DAJfingerDELTemplate(pState, sPageID) == 0;
    }

    @Override
    public boolean fingerDELTemplateBufferID(BufferEnum _bufferBy) {
        // Despite its name, this value is passed as the state argument, and 0x00 selects buffer
        // addressing.
        char sPageID = 0x00;
        char[] bufferBy = new char[2];
        bufferBy[0] = (char) _bufferBy.value;
        return getDeviceApi().DAJfingerDELTemplate(sPageID, bufferBy) == 0;
    }

    @Override
    public boolean fingerCLEARTemplateBuffer() {
        return getDeviceApi().DAJfingerCLEARTemplateBuffer() == 0;
    }

    @Override
    public boolean fingerPKTemplateBuffer(BufferEnum _bufferBy1, BufferEnum _bufferBy2) {
        // Each operand is a state char followed by its ID array; here both operands are RAM
        // buffers and share state 0x00.
        char pState = 0x00;
        char[] bufferBy1 = new char[2];
        bufferBy1[0] = (char) _bufferBy1.value;
        char[] bufferBy2 = new char[2];
        bufferBy2[0] = (char) _bufferBy2.value;
        return getDeviceApi().DAJfingerPKTemplate(pState, bufferBy1, pState, bufferBy2) == 0;
    }

    @Override
    public boolean fingerPKTemplate(int pageID, BufferEnum _bufferBy) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        char[] pbyBufferID = new char[2];
        pbyBufferID[0] = (char) _bufferBy.value;
        char pState = 0x01;
        char[] bufferBy = new char[2];
        bufferBy[0] = 0x00;

        char[] sPageID = new char[2];
        sPageID[0] = (char) (pageID & 0xff);
        sPageID[1] = (char) ((pageID >> 8) & 0xff);
        // Operand order is the flash page (state 0x01) first, then the buffer (state taken from
        // bufferBy[0], which is 0x00); fingerPKTemplate2 passes the same kinds in the opposite
        // order.
        return getDeviceApi().DAJfingerPKTemplate(pState, sPageID, bufferBy[0], pbyBufferID) == 0;
    }

    @Override
    public boolean fingerPKTemplate2(BufferEnum _bufferBy, int pageID) {
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        char[] pbyBufferID = new char[2];
        pbyBufferID[0] = (char) _bufferBy.value;
        char bufferState = 0x00;
        char pState = 0x01;
        char[] sPageID = new char[2];
        sPageID[0] = (char) (pageID & 0xff);
        sPageID[1] = (char) ((pageID >> 8) & 0xff);
        // The buffer operand comes first and the page second, the reverse of fingerPKTemplate.
        return getDeviceApi().DAJfingerPKTemplate(bufferState, pbyBufferID, pState, sPageID) == 0;
    }

    @Override
    public boolean fingerPKTemplatePage(int pageID1, int pageID2) {
        if (pageID1 < 0 || pageID1 > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        if (pageID2 < 0 || pageID2 > 127) {
            throw new IllegalArgumentException("PageID error");
        }
        char pState = 0x01;
        char[] sPageID1 = new char[2];
        sPageID1[0] = (char) (pageID1 & 0xff);
        sPageID1[1] = (char) ((pageID1 >> 8) & 0xff);
        char[] sPageID2 = new char[2];
        sPageID2[0] = (char) (pageID2 & 0xff);
        sPageID2[1] = (char) ((pageID2 >> 8) & 0xff);
        // Both operands are flash pages, so the same 0x01 state is used for each.
        return getDeviceApi().DAJfingerPKTemplate(pState, sPageID1, pState, sPageID2) == 0;
    }

    @Override
    public boolean fingerDOWNTemplateToFlashPage(int pageID, byte[] templateData) {
        char[] pPageID = null;
        if (pageID < 0 || pageID > 127) {
            throw new IllegalArgumentException("PageID error");
        } else {
            pPageID = new char[2];
            pPageID[0] = (char) (pageID & 0xff);
            pPageID[1] = (char) ((pageID >> 8) & 0xff);
        }

        // A flash-page download needs exactly 1024 bytes; null or any other length throws before
        // the device is called.
        if (templateData == null || templateData.length != 1024) {
            throw new IllegalArgumentException("templateData error");
        }

        char pState = 0x01;
        // The bytes are turned into the char array the native download call takes, one entry per
        // input byte count.
        char[] pbyTemplate = StringUtility.bytesTochars(templateData, templateData.length);
        return getDeviceApi().DAJfingerDOWNTemplate(pState, pPageID, pbyTemplate) == 0;
    }

    @Override
    public boolean fingerDOWNTemplateToBuffer(BufferEnum _bufferBy, byte[] templateData) {
        char pState = 0x00;
        char[] pbyPageID = new char[2];
        pbyPageID[0] = (char) _bufferBy.value;
        // A buffer download needs exactly 2048 bytes, twice the flash-page template size, and the
        // check runs after the buffer ID is packed.
        if (templateData == null || templateData.length != 2048) {
            throw new IllegalArgumentException("templateData error");
        }
        char[] pData = StringUtility.bytesTochars(templateData, templateData.length);
        return getDeviceApi().DAJfingerDOWNTemplate(pState, pbyPageID, pData) == 0;
    }

    @Override
    public boolean generateImg(byte[] fingerImgData, String savePath) {
        // Returns false without writing anything when the pixel data is null or empty, or the path
        // is null.
        if (fingerImgData == null || fingerImgData.length == 0 || savePath == null || savePath == "") {
            return false;
        }
        // A BMP header is 14 file bytes plus a 40-byte info header (54), followed by a 256-entry,
        // 4-byte-per-entry palette, so pixels start at 1078. Example: 73728 input bytes give a
        // height of 288 and a file size of 1078 + 73728 = 74806.
        int infoSize = 40;
        int rgb = 256;
        int bitCount = 8;
        int imgWidth = rgb;
        // The width is fixed at 256 and the height rounds down. If the length is not a multiple of
        // 256, the copy below starts from the last full row, so the first remainder bytes of the
        // input are skipped and the output tail stays zero.
        int imgHight = (fingerImgData.length) / rgb;
        int bfSize = 54 + rgb * 4;
        int bfOffBits = bfSize;
        bfSize += fingerImgData.length;
        byte bmpFile[] = new byte[bfOffBits];
        bmpFile[0] = (byte) 'B';
        bmpFile[1] = (byte) 'M';
        // BMP fields are little-endian, and each field is written by reversing the four bytes
        // returned by StringUtility.int2Bytes.
        byte btValue[] = StringUtility.int2Bytes(bfSize);
        for (int i = 0; i < 4; i++) {
            bmpFile[2 + i] = btValue[3 - i];
        }
        // Offsets 6..9 are the reserved fields, which BMP requires to be zero.
        bmpFile[6] = 0;
        bmpFile[7] = 0;
        bmpFile[8] = 0;
        bmpFile[9] = 0;
        btValue = StringUtility.int2Bytes(bfOffBits);
        for (int i = 0; i < 4; i++) {
            bmpFile[10 + i] = btValue[3 - i];
        }
        // Offset 14 holds the info-header size (40), 18 the width, and 22 the height. A positive
        // height marks the rows as stored bottom-up.
        btValue = StringUtility.int2Bytes(infoSize);
        for (int i = 0; i < 4; i++) {
            bmpFile[14 + i] = btValue[3 - i];
        }
        btValue = StringUtility.int2Bytes(imgWidth);
        for (int i = 0; i < 4; i++) {
            bmpFile[18 + i] = btValue[3 - i];
        }
        btValue = StringUtility.int2Bytes(imgHight);
        for (int i = 0; i < 4; i++) {
            bmpFile[22 + i] = btValue[3 - i];
        }
        // One colour plane at 26..27, 8 bits per pixel at 28..29, and compression 0 (uncompressed)
        // at 30..33.
        bmpFile[26] = 1;
        bmpFile[27] = 0;
        bmpFile[28] = (byte) bitCount;
        bmpFile[29] = 0;
        bmpFile[30] = 0;
        bmpFile[31] = 0;
        bmpFile[32] = 0;
        bmpFile[33] = 0;
        int imageSize = fingerImgData.length;
        // An image size of 0 is allowed for uncompressed BMP. Resolutions and colour counts at
        // 38..53 are also 0, and a colour count of 0 means the full 256-entry palette for 8-bit
        // images.
        for (int i = 0; i < 4; i++) {
            bmpFile[34 + i] = 0;
        }
        for (int i = 0; i < 16; i++) {
            bmpFile[38 + i] = 0;
        }
        // Palette entry i is (i, i, i, 0) in blue-green-red-reserved order, so each pixel byte
        // maps straight to a gray level.
        for (int i = 0; i < 256; i++) {
            bmpFile[54 + 4 * i] = (byte) i;
            bmpFile[54 + 4 * i + 1] = (byte) i;
            bmpFile[54 + 4 * i + 2] = (byte) i;
            bmpFile[54 + 4 * i + 3] = 0;
        }
        int pos = bfOffBits;
        byte fingerImage[] = new byte[bfOffBits + imageSize];
        for (int i = 0; i < bfOffBits; i++) {
            fingerImage[i] = bmpFile[i];
        }
        // BMP rows are stored bottom-up
        int k = imageSize - imgWidth;
        // The first stored row comes from the last input row; with height 288, stored row 0 copies
        // input bytes 73472..73727.
        for (int i = 0; i < imgHight; i++) {
            for (int j = 0; j < imgWidth; j++) {
                fingerImage[pos + i * imgWidth + j] = fingerImgData[k + j];
            }
            k = k - imgWidth;
        }
        // Write errors are only printed inside saveImage, so the written file is checked here.
        saveImage(savePath, fingerImage);
        File savedFile = new File(savePath);
        // Success needs a regular file whose length equals the built image, for example 74806
        // bytes.
        return savedFile.isFile() && savedFile.length() == fingerImage.length;
    }

    @Override
    public String getVersion() {
        String verStr = null;
        // Reply layout: data[0] is the status, data[1] the text length n, and chars 2..n+1 the
        // version text. A null reply or a nonzero status returns null.
        char[] data = getDeviceApi().DAJfingerGETInfo();
        if (data != null && data[0] == 0x00) {
            char[] tempData = Arrays.copyOfRange(data, 2, data[1] + 2);
            verStr = new String(tempData);
        }
        return verStr;
    }

    @Override
    public synchronized void startUPImage(IUPImageCallback callback) {
        // The callback is replaced before the busy check, so a call made while capture is running
        // still redirects all later messages, including the 202 notice, to the new callback.
        this.callback = callback;
        LogUtility_qcom.myLogDebug(logTag, "startUPImage =>runing=" + running);
        // Only one grabber runs at a time; a second request gets status message 202 and returns.
        if (running) {
            sendMessage(typeMessage, 0, FingerprintWithTLK1NC.getStatusMsg(202));
            return;
        }
        cancelled = false;
        running = true;
        // Captures in compressed mode with a 3000 ms window for a finger to appear.
        new ImageGrabber(3000, true).start();
    }

    /**
     * The Handler is bound to the Looper of the thread that ran the constructor, so callbacks run
     * on that thread.
     */
    private Handler handler;
    /**
     * Set true in startUPImage and cleared at the end of ImageGrabber.run; ProgressPoller loops
     * only while it is true.
     */
    private boolean running = false;
    private boolean cancelled = false;
    private DeviceConfiguration_qcom configuration;
    private IUPImageCallback callback = null;
    private String logTag = "FingerprintWithTLK1NC";
    /**
     * These result codes are sent as arg2 of the completion message.
     */
    public int successCode = 0;
    public int failCode = -1;
    public int timeoutCode = -2;
    /**
     * The message type travels in arg1, and every message is tagged with messageWhat; the Handler
     * ignores any other what value.
     */
    private final int typeProgress = 3;
    private final int typeMessage = 2;
    private final int typeComplete = 5;
    private int messageWhat = 1;
    private static FingerprintWithTLK1NCImpl instance;

    /**
     * Lazily creates the single instance, so the first call must come from a thread with a Looper
     * because the constructor builds a Handler.
     */
    public static synchronized FingerprintWithTLK1NCImpl getInstance() throws ConfigurationException {
        if (null == instance) {
            synchronized (FingerprintWithTLK1NCImpl.class) {
                if (null == instance) {
                    instance = new FingerprintWithTLK1NCImpl();
                }
            }
        }
        return instance;
    }

    protected FingerprintWithTLK1NCImpl() throws ConfigurationException {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == messageWhat) {
                    // Messages that arrive before any callback is set are dropped.
                    if (callback == null) return;
                    switch (msg.arg1) {
                        case typeMessage:
                            callback.messageInfo(msg.obj.toString());
                            break;
                        case typeProgress:
                            callback.progress(msg.arg2);
                            break;
                        case typeComplete:
                            // A non-null payload is the captured image and reports success; arg2
                            // carries the grabber's result code either way.
                            if (msg.obj != null)
                                callback.onComplete(true, (byte[]) msg.obj, msg.arg2);
                            else
                                callback.onComplete(false, null, msg.arg2);
                            break;
                    }
                }
            }
        };
        // Supplies the name, UART and baud rate used by init and free; a ConfigurationException
        // thrown here reaches the caller of getInstance.
        configuration = DeviceConfiguration_qcom.builderFingerprintConfiguration();
    }


    public byte[] getImageData() {
        return null;
    }

    public byte[] getTemplateData() {
        return null;
    }

    public synchronized int getResultCode() {
        return 0;
    }

    public synchronized int getStatus() {
        return 0;
    }

    /**
     * Runs one capture attempt. resultCode starts as failCode and is updated through reportStatus,
     * and run then sends it with the completion message.
     */
    class ImageGrabber extends Thread {
        int timeoutMillis = 0;
        int resultCode = failCode;
        boolean compressed;

        public ImageGrabber(int timeout, boolean compressedImage) {
			timeoutMillis = timeout;
            compressed = compressedImage;
        }

        private byte[] collectImage() {
            byte[] bufImage = null;
            int dataLen;
            LogUtility_qcom.myLogDebug(logTag, "ThreadGRAB==>getData()");
            // buf collects the final image; bufK1 receives each part in uncompressed mode. Each
            // holds 102400 bytes, and a larger combined length makes System.arraycopy throw.
            byte[] buf = new byte[100 * 1024];
            byte[] bufK1 = new byte[100 * 1024];
            long begin = SystemClock.uptimeMillis();
            // SystemClock.uptimeMillis is monotonic, so wall-clock changes do not stretch or cut
            // the timeout.
            while (SystemClock.uptimeMillis() - begin < timeoutMillis) {
                if (cancelled) {
                    reportStatus(failCode, FingerprintWithTLK1NC.getStatusMsg(201));
                    return null;
                }

                boolean fingerDetected = false;
                if (fingerGETImage() > 0) {
                    fingerDetected = true;
                }
                if (fingerDetected) {
                    // The progress poller starts only once a finger is seen and stops when running
                    // goes false.
                    new ProgressPoller().start();
                    sendMessage(typeMessage, -1, FingerprintWithTLK1NC.getStatusMsg(1));
                    if (compressed) {
                        // Mode 0x00 fetches the compressed image in one call; a length of 0 or
                        // less ends the attempt with status 203.
                        dataLen = getDeviceApi().DAJfingerUPImage((byte) 0x00, buf);
                        LogUtility_qcom.myLogDebug(logTag, "压缩图片 DAJfingerUPImage dataLen=" + dataLen);
                        if (dataLen <= 0) {
                            LogUtility_qcom.myLogDebug(logTag, "采集图片失败");
                            reportStatus(failCode, FingerprintWithTLK1NC.getStatusMsg(203));
                            return null;
                        }
                    } else {

                        int totalDataLen = 0;
                        // The uncompressed image is fetched in two parts (modes 1 and 2) and
                        // joined in order, so parts of 40000 and 40000 bytes give 80000.
                        for (int k = 1; k <= 2; k++) {
                            LogUtility_qcom.myLogDebug(logTag, "DAJfingerUPImage k=" + k);
                            dataLen = getDeviceApi().DAJfingerUPImage((byte) k, bufK1);
                            LogUtility_qcom.myLogDebug(logTag, "原始图片 DAJfingerUPImage dataLen=" + dataLen);
                            if (dataLen <= 0) {
                                LogUtility_qcom.myLogDebug(logTag, "采集图片失败");
                                reportStatus(failCode, FingerprintWithTLK1NC.getStatusMsg(203));
                                return null;
                            }
                            System.arraycopy(bufK1, 0, buf, totalDataLen, dataLen);
                            totalDataLen = totalDataLen + dataLen;
                        }
                        dataLen = totalDataLen;
                    }
                    LogUtility_qcom.myLogDebug(logTag, "采集图片成功");
                    reportStatus(successCode, FingerprintWithTLK1NC.getStatusMsg(204));
                    // The result is trimmed to the bytes actually received, not the 102400-byte
                    // work buffer.
                    bufImage = Arrays.copyOfRange(buf, 0, dataLen);
                    return bufImage;
                }
                // Each idle pass sleeps 50 ms and posts status 101, so a 3000 ms window allows at
                // most about 60 polls.
                SystemClock.sleep(50);
                sendMessage(typeMessage, -1, FingerprintWithTLK1NC.getStatusMsg(101));
            }
            LogUtility_qcom.myLogDebug(logTag, "采集图片超时");
            // No finger within the window sets resultCode to timeoutCode (-2) and returns null.
            reportStatus(timeoutCode, FingerprintWithTLK1NC.getStatusMsg(205));
            return null;
        }

        @Override
        public void run() {
            // Progress 0 is sent first and 100 only on success; the completion message is always
            // sent, with the image or null.
            sendMessage(typeProgress, 0, null);
            byte[] imgData = collectImage();
            if (imgData != null) {
                sendMessage(typeProgress, 100, null);
            }
            sendMessage(typeComplete, resultCode, imgData);
            // Cleared only after the completion message is posted; this also stops ProgressPoller
            // and allows the next startUPImage.
            running = false;
        }

        private void reportStatus(int resultCode, String message) {
            // Stores the code that run later sends as arg2 of the completion message, and posts
            // the text with arg2 -1.
            this.resultCode = resultCode;
            sendMessage(typeMessage, -1, message);
        }

    }

    class ProgressPoller extends Thread {
        @Override
        public void run() {
            while (running && !cancelled) {
                // Reads the native transfer progress every 100 ms and forwards it as a progress
                // message.
                int progress = getDeviceApi().DAJfingerUPImageProgress();
                LogUtility_qcom.myLogDebug(logTag, "Progress =" + progress);
                sendMessage(typeProgress, progress, null);
                SystemClock.sleep(100);
            }
        }
    }


    private void sendMessage(int type, int progress, Object data) {
        // Message.obtain reuses pooled messages. arg1 carries the type, arg2 the progress or
        // result code, and obj the text or image payload.
        Message msg = Message.obtain();
        msg.arg1 = type;
        msg.arg2 = progress;
        msg.obj = data;
        msg.what = messageWhat;
        handler.sendMessage(msg);
    }

    /**
     * Creates the file if it is missing and overwrites its contents. Exceptions are printed, not
     * thrown, and the stream is closed in the finally block whenever it was opened.
     */
    private void saveImage(String uri, byte[] b) {
        File file = null;
        OutputStream out = null;
        try {
            file = new File(uri);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            try {
                out.write(b, 0, b.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every native call in this class goes through this method, so a subclass can override it to
     * supply a different DeviceAPI.
     */
    protected DeviceAPI getDeviceApi(){
		return DeviceAPI.getInstance();
	}

}
