/*
 * Drives a FIPS fingerprint module through native DeviceAPI commands. It covers module setup and
 * release, single-shot commands, five background polling loops (grab, enroll, capture,
 * identification, template verify), a BMP writer for grabbed images, and block encryption helpers.
 * Each command takes a per-instance sequence number from nextSequence, which init and free reset
 * to 0. A start method launches a worker thread only when no loop is active. The worker polls
 * responseContinue, reads the status from the first four bytes of each response, and reports
 * status, progress and the final result as Messages to a Handler that calls the matching
 * registered callback.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.FingerprintWithFIPS;
import com.rscja.deviceapi.FingerprintWithFIPS.DataFormat;
import com.rscja.deviceapi.FingerprintWithFIPS.EnrollCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.FingerprintInfo;
import com.rscja.deviceapi.FingerprintWithFIPS.GRABCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.IdentificationCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.PtCaptureCallBack;
import com.rscja.deviceapi.FingerprintWithFIPS.TemplateVerifyCallBack;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithFIPS;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A single instance is shared through getInstance. Most module commands are synchronized on it, so
 * a worker thread's commands and a caller's commands take turns on the same sequence counter.
 */
public class FingerprintWithFipsQcom extends PowerDevice implements IFingerprintWithFIPS {
    private static final String TAG = "FingerprintWithFIPS";

    /**
     * This flag is static and shared by all five start and stop method pairs. While it is true,
     * every start call is refused with status 202. Clearing it asks the active worker loop to
     * cancel and finish with resultTimeout.
     */
    private static boolean running = false;

    private static FingerprintWithFipsQcom mInstance = null;
    private static boolean debug = false;
    /**
     * Holds the last sequence number handed out. It is reset to 0 by init and free, so the first
     * command after either one gets 1.
     */
    private char sequence = 0;
    protected DeviceConfiguration_qcom configuration;

    /**
     * Set only by init(Context). cryptWithKey passes it to the native EX call whenever zone is not
     * 0.
     */
    private Context mContext = null;

    /**
     * Reads the fingerprint configuration that supplies the device name and UART used by init and
     * free. A ConfigurationException escapes to getInstance, which then returns null.
     */
    protected FingerprintWithFipsQcom()
            throws ConfigurationException {
        this.configuration = DeviceConfiguration_qcom.builderFingerprintConfiguration();
    }


    @Override
    public synchronized int Verify(char[] data, int len) {
        Log.i(TAG, "Verify(char[] data, int len)");
        return getDeviceApi().PTVerify(nextSequence(), data, len);
    }

    /**
     * 删除所有指纹
     */
    @Override
    public synchronized int deleteAllFingers() {
        return getDeviceApi().PTDeleteAllFingers(nextSequence());
    }

    @Override
    public synchronized int enroll() {
        return getDeviceApi().PTEnroll(nextSequence());
    }

    /**
     * 释放指纹模块，释放成功后才可以使用Init()进行下次初始化
     *
     * @return
     */
    @Override
    public synchronized boolean free() {
        // A return of exactly 0 counts as success. On success the device power flag is cleared, so
        // init must succeed again before any further commands.
        int result = getDeviceApi().PTExit(this.configuration.getDeviceName());
        // The counter is reset whether or not the exit succeeded.
        sequence = 0;
        if (result == 0) {
            Log.i(TAG, "free() succ");
            setPowerOn(false);
            return true;
        } else {
            Log.e(TAG, "free() err:" + result);
            return false;
        }
    }

    @Override
    public boolean generateImg(byte[] imgData, String imgPath) {
        // Rejects null or empty pixel data and a null path before any header is built.
        if (imgData == null || imgData.length == 0 || imgPath == null || imgPath == "") {
            return false;
        }
        int imageLen = imgData.length;
        // Width is fixed at 256 pixels, so each input row is 256 bytes. For example, 92160 bytes
        // gives a height of 360.
        int imageHeight = imageLen / 256;

        // The header is 1078 bytes: a 14-byte file header, a 40-byte info header and a 256-entry,
        // 4-byte palette. For 92160 pixels the file size is 93238.
        int dataLength = 1078 + imageLen;  //  54+1024+width*height
        byte[] tmpData = new byte[1078];

        tmpData[0] = 'B';
        tmpData[1] = 'M';

        // BMP header integers are little-endian. Each field here takes the four bytes from
        // int2Bytes in reverse order; this one is the total file size at offset 2.
        byte[] sizeBuffer = StringUtility.int2Bytes(dataLength);
        for (int i = 0; i < 4; i++) {
            tmpData[2 + i] = sizeBuffer[3 - i];
        }

        // Offsets 6 to 9 are the reserved fields and stay zero.
        for (int i = 0; i < 4; i++) {
            tmpData[6 + i] = (byte) 0x00;
        }

        // Offset 10 holds where pixel data starts, which is right after the header and palette.
        sizeBuffer = StringUtility.int2Bytes(1078);
        for (int i = 0; i < 4; i++) {
            tmpData[10 + i] = sizeBuffer[3 - i];
        }

        // Offset 14 holds the info header size, 40.
        sizeBuffer = StringUtility.int2Bytes(40);
        for (int i = 0; i < 4; i++) {
            tmpData[14 + i] = sizeBuffer[3 - i];
        }

        // Width goes at offset 18 and height at offset 22. A positive height tells readers that
        // rows are stored bottom-up.
        sizeBuffer = StringUtility.int2Bytes(256);
        for (int i = 0; i < 4; i++) {
            tmpData[18 + i] = sizeBuffer[3 - i];
        }
        sizeBuffer = StringUtility.int2Bytes(imageHeight);
        for (int i = 0; i < 4; i++) {
            tmpData[22 + i] = sizeBuffer[3 - i];
        }

        // One plane, 8 bits per pixel, and compression 0 (uncompressed).
        tmpData[26] = (byte) 1;
        tmpData[27] = (byte) 0;
        tmpData[28] = (byte) 8;   //one pix = 8bit
        tmpData[29] = (byte) 0;
        tmpData[30] = (byte) 0;  //no zip
        tmpData[31] = (byte) 0;
        tmpData[32] = (byte) 0;
        tmpData[33] = (byte) 0;
        // The image size and the resolution and colour-count fields stay 0. For an uncompressed
        // 8-bit bitmap this means the whole 256-entry palette applies.
        for (int i = 0; i < 4; i++) {
            tmpData[34 + i] = (byte) 0;
        }

        for (int i = 0; i < 16; i++) {
            tmpData[38 + i] = (byte) 0;
        }
        // Grayscale palette: entry i is blue = green = red = i, with a zero fourth byte, so each
        // pixel byte shows as its own gray level.
        for (int i = 0; i < 256; i++) {
            tmpData[54 + i * 4 + 0] = (byte) i;
            tmpData[54 + i * 4 + 1] = (byte) i;
            tmpData[54 + i * 4 + 2] = (byte) i;
            tmpData[54 + i * 4 + 3] = (byte) 0;
        }
        byte[] tmp = new byte[1078 + imageLen];

        for (int i = 0; i < 1078; i++) {
            tmp[i] = tmpData[i];
        }
        // Rows are flipped to bottom-up order. File row y is taken from input row height-1-y. With
        // height 360, file row 0 copies imgData[91904..92159], the last input row.
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < 256; x++) {
                tmp[1078 + y * 256 + x] = imgData[imageLen - (y + 1) * 256 + x];
            }
        }
        // Write errors are only printed inside saveToFile, so the written file is checked here.
        saveToFile(imgPath, tmp);
        // The result is true only if a regular file exists at the path with exactly the header
        // plus pixel length.
        File savedFile = new File(imgPath);
        return savedFile.isFile() && savedFile.length() == tmp.length;
    }


    /**
     * 返回模块中指纹数量
     *
     * @return
     */
    @Override
    public synchronized int getFingersCount() {
        // The response puts the status in bytes 0 to 3. On status 0 the finger count is read from
        // bytes 8 to 11.
        byte[] data = getDeviceApi().PTListAllFingers(nextSequence());
        int status = StringUtility.bytesToInt(Arrays.copyOfRange(data, 0, 4));
        if (status == 0) {
            return StringUtility.bytesToInt(Arrays.copyOfRange(data, 8, 12));
        } else {
            // Any non-zero status gives -1, so callers cannot confuse it with a count of 0.
            return -1;
        }
    }

    @Override
    public synchronized String getID() {
        // On status 0, bytes 4 to 7 give the stored ID length and the ID bytes follow from offset
        // 8. They are returned as a hex string.
        byte[] result = getDeviceApi().PTGetAppData(nextSequence());
        int status = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
        if (status == 0) {
            int len = StringUtility.bytesToInt(Arrays.copyOfRange(result, 4, 8));
            // A failed status or a zero length both give an empty string.
            if (len > 0) {
                byte[] data = Arrays.copyOfRange(result, 8, 8 + len);
                return StringUtility.bytesHexString(data);
            }
        }
        return "";
    }

    /**
     * 获取指纹模块信息
     *
     * @return
     */
    @Override
    public synchronized FingerprintInfo getPTInfo() {
        FingerprintInfo fingerprintInfo = new FingerprintInfo();
        // The version is read from bytes 8 to 11 of a successful PTInfo response.
        byte[] result = getDeviceApi().PTInfo(nextSequence());
        int status = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
        if (status == 0) {
            byte[] buf = result;
            // The length check keeps the copy in bounds when the module returns a short buffer.
            if (buf.length >= 12) {
                byte[] versions = Arrays.copyOfRange(buf, 8, 12);
                // One specific pair of bytes in the version field maps to a fixed name. Any other
                // value is reported as its four bytes in reverse order, in hex.
                if ((versions[3] & 0xff) == 0x05 && (versions[2] & 0xff) == 0x00) {
                    fingerprintInfo.setVersions("TCETC1(TCD58v3)");
                } else {
                    byte b[] = new byte[4];
                    for (int i = 0; i <= 3; i++) {
                        b[i] = versions[3 - i];
                    }
                    fingerprintInfo.setVersions(StringUtility.bytesHexString(b));
                }
            }
        }
        // The ID is fetched with a second command, so getPTInfo uses two sequence numbers. The ID
        // is filled in even if the version query failed.
        fingerprintInfo.setId(this.getID());
        return fingerprintInfo;
    }

    /**
     * 单次采集图像
     *
     * @return
     */
    @Override
    public synchronized int grab() {
        int ret = getDeviceApi().PTGrab(nextSequence());
        return ret;
    }

    @Override
    public synchronized boolean init() {
        // Any result of 0 or more counts as success and marks the device as powered on.
        int result = getDeviceApi().PTInit(this.configuration.getDeviceName(), this.configuration.getUart());
        // The counter restarts so the first command after a fresh init carries sequence 1.
        sequence = 0;
        if (result > -1) {
            Log.i(TAG, "init() succ");
            setPowerOn(true);
            return true;
        } else {
            Log.e(TAG, "init() err:" + result);
            return false;
        }
    }

    @Override
    public synchronized boolean init(Context context) {
        int result = getDeviceApi().PTInit(this.configuration.getDeviceName(), this.configuration.getUart());
        sequence = 0;
        // The context is stored even when init fails. The zone-based encrypt and decrypt paths
        // depend on it.
        mContext = context;
        if (result > -1) {
            Log.i(TAG, "init() succ");
            setPowerOn(true);
            return true;
        } else {
            Log.e(TAG, "init() err:" + result);
            return false;
        }
    }

    /**
     * 将抓取的指纹图像（主机设备通过调用PT_Grab函数获取此图像）转换为特征
     *
     * @return
     */
    @Override
    public synchronized int ptCapture() {
        return getDeviceApi().PTCapture(nextSequence());
    }

    @Override
    public synchronized byte[] ptConvertTemplateEx(DataFormat format, byte[] data, int len) {
        // Each DataFormat maps to a one-byte format code. A null or unlisted format keeps the
        // default 0x10, the same as ANSI.
        byte f = 0x10;
        if (format == DataFormat.ANSI) {
            f = 0x10;
        } else if (format == DataFormat.ISO_FMR) {
            f = 0x11;
        } else if (format == DataFormat.ISO_FMC_NORMAL) {
            f = 0x12;
        } else if (format == DataFormat.ISO_FMC_COMPACT) {
            f = 0x13;
        }
        // The sequence is passed as a byte here. Other commands pass the char directly.
        byte[] result = getDeviceApi().PTConvertTemplateEx((byte) nextSequence(), f, data, len);
        int status = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
        if (status == 0) {
            int len1 = StringUtility.bytesToInt(Arrays.copyOfRange(result, 4, 8));
            // On status 0, bytes 4 to 7 give the converted template length and the template
            // follows from offset 8. Any other status returns null.
            byte[] odata = Arrays.copyOfRange(result, 8, 8 + len1);
            return odata;
        }
        return null;
    }

    /**
     * 删除Continue正在执行的任务
     *
     * @return
     */
    @Override
    public synchronized int responseCancel() {
        // Every worker loop calls this on failure or stop. On stop it is called twice in a row.
        return getDeviceApi().PTGUICancel(nextSequence());
    }

    /**
     * 检查是否存在未完成的命令。
     *
     * @return
     */
    @Override
    public synchronized byte[] responseContinue() {
        // This is polled repeatedly by the worker loops. Each response starts with a four-byte
        // status that decides whether to keep polling.
        return getDeviceApi().PTResponseContinue(nextSequence());
    }

    @Override
    public void setEnrollCallBack(EnrollCallBack back) {
        // Callback setters are not synchronized. A null callback makes callBackIsNull drop every
        // status, progress and result message of that kind.
        enrollCallBack = back;
    }

    @Override
    public void setGrabCallBack(GRABCallBack back) {
        grabCallBack = back;
    }

    /**
     * 设置指纹模块的校验ID
     *
     * @param sid 必须是16进制的字符串类型，而且长度不能是奇数，比如abcdef
     * @return
     */
    @Override
    public synchronized boolean setID(String sid) {
        if ((sid == null) || (sid.length() == 0)) {//第一道防线――对检查无效输入
            return false;
        }
        // 检查sid字符串是否是正确的16进制数字字符串
        if (!StringUtility.isHexNumberRex(sid)) {
            return false;
        }

        char[] data = StringUtility.hexString2Chars(sid);
        // The length is passed as a char, so it is the count of converted values, not of hex
        // digits in sid.
        int result = getDeviceApi().PTSetAppData(nextSequence(), data, (char) data.length);
        return (result == 0);
    }

    @Override
    public void setIdentificationCallBack(IdentificationCallBack back) {
        identificationCallBack = back;
    }

    @Override
    public void setPtCaptureCallBack(PtCaptureCallBack back) {
        ptCaptureCallBack = back;
    }

    @Override
    public void setTemplateVerifyCallBack(TemplateVerifyCallBack back) {
        templateVerifyCallBack = back;
    }

    /**
     * 采集指纹用于录入
     */
    @Override
    public synchronized void startEnroll() {
        if (debug) {
            // isStop belongs to the instance, but running is static.
            Log.i(TAG, "StartEnroll =>runing=" + running + " ,isStop=" + isStop);
        }
        //判断是否正在连续查询
        if (running || !isStop) {
            sendStatus(202, iENROLLL);
        } else {
            // Setting running inside this synchronized method, before the thread starts, keeps a
            // second start call from launching another loop.
            running = true;  //重新开始连续查询,同一时间只能进行一個连续查询过程
            new EnrollThread().start();
        }
    }

    /**
     * 采集指纹图像
     */
    @Override
    public synchronized void startGRAB() {
        if (debug) {
            Log.i(TAG, "StartGRAB =>runing=" + running + " ,isStop=" + isStop);
        }
        //判断是否正在连续查询
        if (running || !isStop) {
            sendStatus(202, iGRAB);
        } else {
            running = true;  //重新开始连续查询,同一时间只能进行一個连续查询过程
            new GrabThread().start();
        }
    }

    @Override
    public synchronized void startIdentification() {
        if (debug) {
            Log.i(TAG, "StartIdentification =>runing=" + running + " ,isStop=" + isStop);
        }
        //判断是否正在连续查询
        if (running || !isStop) {
            sendStatus(202, iIDENTIFICATION);
        } else {
            running = true;  //重新开始连续查询,同一时间只能进行一個连续查询过程
            new VerifyAllThread().start();
        }
    }

    @Override
    public synchronized void startPtCapture() {
        if (debug) {
            Log.i(TAG, "StartPtCapture =>runing=" + running + " ,isStop=" + isStop);
        }
        //判断是否正在连续查询
        if (running || !isStop) {
            sendStatus(202, iPTCAPTURE);
        } else {
            running = true;  //重新开始连续查询,同一时间只能进行一個连续查询过程
            new PtCaptureThread().start();
        }
    }

    /**
     * 开始模板校验
     */
    @Override
    public synchronized void startTemplateVerify(char[] data) {
        if (debug) {
            Log.i(TAG, "StartTemplateVerify =>runing=" + running + " ,isStop=" + isStop);
        }
        //判断是否正在连续查询
        if (running || !isStop) {
            sendStatus(202, iTEMPLATEVERIFY);
        } else {
            running = true;  //重新开始连续查询,同一时间只能进行一个连续查询过程
            new TemplateVerifyThread(data).start();
        }
    }

    /**
     * 主动停止录入
     */
    @Override
    public synchronized void stopEnroll() {
        // Stopping only clears the shared flag. The worker notices on its next poll, sends two
        // cancels, reports 201 and finishes with resultTimeout. Any stop method stops whichever
        // loop is running.
        running = false;
    }

    /**
     * 主动停止采集图像
     */
    @Override
    public synchronized void stopGRAB() {
        running = false;
    }

    /**
     * 主动停止验证
     */
    @Override
    public synchronized void stopIdentification() {
        running = false;
    }

    @Override
    public synchronized void stopPtCapture() {
        running = false;
    }

    /**
     * 主动停止校验
     */
    @Override
    public synchronized void stopTemplateVerify() {
        running = false;
    }

    /**
     * @param data
     * @return lastStoreIndex
     */
    @Override
    public int storeFinger(byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("templateData error");

        int lastStoreIndex = getDeviceApi().PTStoreFinger((byte) nextSequence(), data);
        // Any negative result from the module is folded into -1. A non-negative value is the index
        // where the finger was stored.
        if (lastStoreIndex < 0)
            return -1;
        return lastStoreIndex;
    }

    @Override
    public synchronized int verifyALL() {
        // Only starts identification against all stored fingers. VerifyAllThread collects the
        // result.
        return getDeviceApi().PTVerifyALL(nextSequence());
    }

    /**
     * Runs identification in the background and reports each polled status and the final value to
     * the identification callback.
     */
    class VerifyAllThread extends Thread {
        public int verifyAll() {
            verifyALL();
            // Polling goes on while the status is a positive value other than 0x30 and the loop
            // has not been stopped.
            while (true) {
                byte[] result = responseContinue();
                int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));
                sendStatus(iStatus, iIDENTIFICATION);
                if (iStatus == 0) {
                    // On success the matched value is read from bytes 8 to 11 and becomes the
                    // result code. The handler treats any value of 0 or more as success.
                    return StringUtility.bytesToInt(Arrays.copyOfRange(result, 8, 12));
                } else if (iStatus == 0x30) {
                    // Status 0x30 ends the loop as resultBusy without sending a cancel.
                    return resultBusy;
                } else if (iStatus < 0) {
                    responseCancel();
                    return resultError;
                } else if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, iIDENTIFICATION);
                    return resultTimeout;
                }
            }
        }

        @Override
        public void run() {
            //设置标志，标记这个任务仍然在运行
            isStop = false;
            // isStop is cleared for the whole run, so start calls keep being refused until this
            // thread ends.
            int response = verifyAll();
            if (debug && identificationCallBack == null)
                Log.i(TAG, "ThreadVerifyALL==>verifyALLCallBack==null");
            sendResult(iIDENTIFICATION, null, response);
            // isStop is set before running is cleared. A start that sees running false therefore
            // also sees the thread finished.
            isStop = true;
            running = false;//标记这个任务已经停止
        }
    }

    class EnrollThread extends Thread {
        /**
         * This is the code passed as arg2 with the enroll result. It keeps -1 only if the loop
         * never assigns it.
         */
        int result = -1;

        private byte[] enrollData() {
            int enroll_result;
            result = -1;
            enroll_result = enroll();

            // The return code of the enroll command is forwarded as a status message before
            // polling begins.
            sendStatus(enroll_result, iENROLLL);
            while (true) {
                byte[] response = responseContinue();
                int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(response, 0, 4));
                sendStatus(iStatus, iENROLLL);
                int len = 0;
                if (iStatus == 0) {
                    // A successful enroll response holds the template length in bytes 4 to 7, a
                    // result value in bytes 8 to 11, and the template from offset 12.
                    enroll_result = StringUtility.bytesToInt(Arrays.copyOfRange(response, 8, 12));
                    result = enroll_result;
                    len = StringUtility.bytesToInt(Arrays.copyOfRange(response, 4, 8));
                    return Arrays.copyOfRange(response, 12, 12 + len);
                } else if (iStatus < 0) {
                    result = resultError;
                    if (debug)
                        Log.i(TAG, "ThreadEnroll==>getData() 采集完成 失败");
                    responseCancel();
                    responseCancel();
                    return null;
                } else if (!running) {
                    responseCancel();
                    responseCancel();
                    result = resultTimeout;
                    sendStatus(201, iENROLLL);
                    return null;
                }
            }

        }

        @Override
        public void run() {
            //设置标志，标记这个任务仍然在运行
            isStop = false;
            byte[] data = enrollData();
            sendResult(iENROLLL, data, result);
            isStop = true;
            running = false;//标记这个任务已经停止
        }
    }

    /**
     * Collects a fingerprint image in chunks and reports progress and the final pixel bytes to the
     * grab callback.
     */
    class GrabThread extends Thread {

        int result = -1;

        /**
         * 采集图像
         *
         * @return
         */
        private byte[] grabImage() {
            int grab_result;

            if (debug)
                Log.i(TAG, "ThreadGRAB==>getData()");
            // Chunks are collected into a fixed 100000-byte buffer. Progress is scaled against
            // 95000 bytes.
            byte value[] = new byte[100000];
            grab_result = grab();
            sendStatus(grab_result, iGRAB);

            int size = 0;
            sendProgress(0, iGRAB);
            while (true) {
                byte[] response = responseContinue();

                int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(response, 0, 4));
                sendStatus(iStatus, iGRAB);
                // Status 101 carries a chunk: its length is in bytes 4 to 7 and its data from
                // offset 8. The chunk is appended at the current fill position.
                if (iStatus == 101) {
                    byte[] b = Arrays.copyOfRange(response, 8, 8 + StringUtility.bytesToInt(Arrays.copyOfRange(response, 4, 8)));

                    for (int i = 0; i < b.length; i++) {
                        value[size] = b[i];
                        size++;
                    }

                    // Example: after 47500 bytes, 47500 / 95000 * 100 = 50, so progress 50 is
                    // sent.
                    float pos = (float) size / (95 * 1000) * 100;
                    if (pos > 0)
                        sendProgress((int) pos, iGRAB);
                } else if (iStatus == 0) {
                    // Status 0 returns only the bytes filled so far, with progress forced to 100.
                    sendProgress(100, iGRAB);
                    result = resultOk;
                    return Arrays.copyOf(value, size);
                } else if (iStatus < 0) {
                    responseCancel();
                    result = resultError;
                    return null;
                } else if (iStatus != 0x2f) {
                    if (debug)
                        Log.i(TAG, "ThreadGRAB==>重新采集图片");
                    size = 0;
                    sendProgress(0, iGRAB);
                }

                // Unlike the other loops, the stop flag is checked after every status here,
                // including chunk responses.
                if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, iGRAB);
                    result = resultTimeout;
                    return null;
                }
            }
        }

        @Override
        public void run() {
            isStop = false;
            byte[] data = grabImage();

            sendResult(iGRAB, data, result);

            isStop = true;
            running = false;//标记这个任务已经停止
        }
    }

    /**
     * Verifies one caller-supplied template in the background. It reports to the template verify
     * callback, where only resultOk counts as success.
     */
    class TemplateVerifyThread extends Thread {
        char[] template = null;

        public TemplateVerifyThread(char[] data) {
            template = data;
        }

        /**
         * 校验模板数据
         *
         * @return
         */
        public int verifyTemplate(char[] data) {
            // data.length is used as the length, so a null template fails here with an exception.
            Verify(data, data.length);
            while (true) {
                byte[] result = responseContinue();
                int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4));

                sendStatus(iStatus, iTEMPLATEVERIFY);
                if (iStatus == 0) {
                    // Status 0 maps to resultOk, 0x30 to resultBusy, and a negative status to
                    // resultError after one cancel.
                    return resultOk;
                } else if (iStatus == 0x30) {
                    return resultBusy;
                } else if (iStatus < 0) {
                    responseCancel();
                    return resultError;
                } else if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, iTEMPLATEVERIFY);
                    return resultTimeout;
                }
            }
        }

        @Override
        public void run() {
            isStop = false;
            int response = verifyTemplate(template);
            if (debug && templateVerifyCallBack == null)
                Log.i(TAG, "ThreadTemplateVerify==>templateVerifyCallBack==null");
            sendResult(iTEMPLATEVERIFY, null, response);
            isStop = true;
            running = false;//标记这个任务已经停止
        }
    }

    /**
     * Runs a capture that turns the grabbed image into a template and hands the template bytes to
     * the capture callback.
     */
    class PtCaptureThread extends Thread {
        int result = -1;

        /**
         * 采集图像并生成指纹模板
         *
         * @return
         */
        private byte[] getData() {
            int ptCapture = -1;

            ptCapture = ptCapture();
            sendStatus(ptCapture, iPTCAPTURE);

            while (true) {
                byte[] response = responseContinue();
                int iStatus = StringUtility.bytesToInt(Arrays.copyOfRange(response, 0, 4));
                sendStatus(iStatus, iPTCAPTURE);
                if (iStatus == 0) {
                    int len = 0;
                    byte[] odata = null;
                    // 返回数据过短时按失败处理
                    if (response.length < 10) {
                        responseCancel();
                        result = resultError;
                        return null;
                    }

                    len = StringUtility.bytesToInt(Arrays.copyOfRange(response, 4, 8));

                    if (debug)
                        Log.i(TAG, "ThreadPtCapture==>getData() result.leng=" + response.length + " templateSize=" + len);
                    // The template length comes from bytes 4 to 7 and the template from offset 8.
                    odata = Arrays.copyOfRange(response, 8, 8 + len);
                    result = resultOk;
                    return odata;
                } else if (iStatus < 0) {
                    if (debug)
                        Log.i(TAG, "ThreadPtCapture==>getData() 采集完成 失败");
                    responseCancel();
                    result = resultError;
                    return null;
                } else if (!running) {
                    responseCancel();
                    responseCancel();
                    sendStatus(201, iPTCAPTURE);
                    result = resultTimeout;
                    return null;
                }
            }

        }

        @Override
        public void run() {
            isStop = false;
            byte[] data = getData();

            if (debug) {
                if (data == null)
                    Log.i(TAG, "ThreadPtCapture==>getData()==null");
                else
                    Log.i(TAG, "ThreadPtCapture==>getData() data.len=" + data.length);

                if (ptCaptureCallBack == null)
                    Log.i(TAG, "ThreadPtCapture==>ptCaptureCallBack==null");
            }
            sendResult(iPTCAPTURE, data, result);

            isStop = true;
            running = false;//标记这个任务已经停止
        }
    }

    /**
     * True when no worker of this instance is inside its run method. Each worker clears it at
     * start and sets it again at the end.
     */
    private boolean isStop = true;
    /**
     * Result codes carried as arg2 of completion messages: 0 ok, -1 error, -2 stopped, -3 busy.
     */
    private int resultOk = 0;
    private int resultTimeout = -2;
    private int resultError = -1;
    private int resultBusy = -3;

    private GRABCallBack grabCallBack = null;
    private PtCaptureCallBack ptCaptureCallBack = null;
    private EnrollCallBack enrollCallBack = null;
    private IdentificationCallBack identificationCallBack = null;
    private TemplateVerifyCallBack templateVerifyCallBack = null;
    /**
     * Values for Message.arg1 that tell the handler whether a message is progress, status text or
     * completion.
     */
    private final int argProgress = 3;
    private final int argStatus = 2;
    private final int argComplete = 5;
    /**
     * Values for Message.what that pick which callback type a message belongs to.
     */
    private int iGRAB = 1;
    private int iENROLLL = 2;
    private int iPTCAPTURE = 3;
    private int iIDENTIFICATION = 4;
    private int iTEMPLATEVERIFY = 5;

    /**
     * The progress percentage travels in arg2. The message is dropped when no callback of that
     * type is set.
     */
    private void sendProgress(int iprogress, int type) {
        if (callBackIsNull(type))
            return;
        if (debug) Log.i(TAG, "progress=" + iprogress);
        Message msg = Message.obtain();
        msg.arg1 = argProgress;
        msg.arg2 = iprogress;
        msg.what = type;
        handler.sendMessage(msg);
    }

    private void sendStatus(int iStatus, int type) {
        if (callBackIsNull(type))
            return;
        if (debug) Log.i(TAG, "iStatus=" + iStatus);
        Message msg = Message.obtain();
        msg.arg1 = argStatus;
        msg.what = type;
        // The status code is turned into text by getStatusMsg, and the handler passes that text to
        // messageInfo.
        msg.obj = FingerprintWithFIPS.getStatusMsg(iStatus);
        handler.sendMessage(msg);
    }


    protected DeviceAPI getDeviceApi() {
        // Every command goes through this accessor, which returns the shared DeviceAPI instance.
        return DeviceAPI.getInstance();
    }

    /**
     * The file is created if missing and then overwritten. Exceptions are only printed, so callers
     * must check the file themselves.
     */
    private void saveToFile(String strFilename, byte[] binimg) {
        FileOutputStream fs = null;
        try {
            File file = new File(strFilename);
            if (!file.exists())
                file.createNewFile();

            fs = new FileOutputStream(file);
            fs.write(binimg, 0, binimg.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized char nextSequence() {
        // The returned values run 1, 2 … 255, then 0, then 1 again. Callers that cast to byte see
        // 128 to 255 as negative values.
        sequence++;
        if (sequence > 255) {
            sequence = 0;
        }
        return sequence;
    }

    /**
     * The instance is created lazily on first use. If reading the configuration throws, null is
     * returned and a later call tries again.
     */
    public static FingerprintWithFipsQcom getInstance() {
        synchronized (FingerprintWithFipsQcom.class) {
            if (mInstance == null) {
                synchronized (FingerprintWithFipsQcom.class) {
                    if (mInstance == null) {
                        try {
                            mInstance = new FingerprintWithFipsQcom();

                        } catch (ConfigurationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * 获取emmc的令牌，cid用：mmc1.
     * @return
     */
    private String readMmcCid() {
        String cid = "";
        // Starts a shell, asks it to print a cid file from the host's MMC card entries, and
        // returns the first output line. It returns an empty string on failure or no output.
        Process process = null;
        OutputStream out = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            out = process.getOutputStream();
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            if (out != null) {
                // The shell expands the wildcards, so the file path does not need to be known in
                // advance.
                String cmd = "cat"
                        + " /sys/class/mmc_host/"
                        + "mmc*/"
                        + "mmc1:*" + "/cid";

                out.write(cmd.getBytes());
                out.write("\n".getBytes());
                out.flush();
                // The shell is told to exit after the command is flushed. Only the first line is
                // read, so extra output is ignored.
                out.write("exit\n".getBytes());

                String line = reader.readLine();
                if (line != null && line.length() > 0) {
                    cid = line;
                }
            }

        } catch (IOException e) {
            Log.d(TAG, "IOException " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        return cid;
    }

    @Deprecated
    public byte[] encryptWithCid(byte[] srcdata, int srclen) {
        String cid = readMmcCid();
        // The cid is read as a hex string and used as the raw key. Zone 1 routes the call through
        // the native EX function with the stored context.
        if (cid != null && cid.length() > 0) {
            byte[] raw = StringUtility.hexString2Bytes(cid);
            return cryptWithKey(srcdata, srclen, (byte) 1, raw, raw.length, 1);
        } else {
            return null;
        }

    }

    @Deprecated
    public byte[] encryptWithKey(byte[] srcdata, int srclen, String key) {
        if (key == null || key.length() < 0) {
            return null;
        }
        // Each key character keeps only its low 8 bits, so non-ASCII characters lose their high
        // bits.
        char[] keyData = key.toCharArray();
        byte[] rawKey = new byte[keyData.length];
        for (int i = 0; i < keyData.length; i++) {
            rawKey[i] = (byte) keyData[i];
        }
        return cryptWithKey(srcdata, srclen, (byte) 1, rawKey, rawKey.length, 0);
    }

    @Deprecated
    public byte[] decryptWithCid(byte[] desData, int desLen) {
        String cid = readMmcCid();
        if (cid != null && cid.length() > 0) {
            byte[] raw = StringUtility.hexString2Bytes(cid);
            return cryptWithKey(desData, desLen, (byte) 0, raw, raw.length, 1);
        } else {
            return null;
        }
    }

    @Deprecated
    public byte[] decryptWithKey(byte[] desData, int desLen, String key) {
        if (key == null || key.length() < 0) {
            return null;
        }
        char[] keyData = key.toCharArray();
        byte[] rawKey = new byte[keyData.length];
        for (int i = 0; i < keyData.length; i++) {
            rawKey[i] = (byte) keyData[i];
        }
        return cryptWithKey(desData, desLen, (byte) 0, rawKey, rawKey.length, 0);
    }

    @Deprecated
    //传入的key必须是8位
    public byte[] decryptWithRawKey(byte[] desData, int desLen, byte[] rawKey) {
        // The raw key must be exactly 8 bytes. Any other length, or null, returns null without
        // calling the module.
        if (rawKey == null || !(rawKey.length == 8)) {
            return null;
        }
        // Type 0 decrypts. Zone 0 selects the plain native call.
        return cryptWithKey(desData, desLen, (byte) 0, rawKey, rawKey.length, 0);
    }

    /**
     * Type 1 encrypts and type 0 decrypts. Zone 0 uses the plain native call and any other zone
     * uses the EX call with mContext and that zone.
     */
    private byte[] cryptWithKey(byte[] data, int len, byte type, byte[] rawKey, int keylen, int zone) { //type:0为decrypt，1为encrypt
        if (data == null || len <= 0 || rawKey == null) {
            return null;
        }
        // Input is zero-padded up to a multiple of 8 bytes. Example: len 13 gives a 16-byte buffer
        // with the 3 extra bytes set to 0.
        if (len % 8 != 0) {
            byte[] fillBytes = new byte[len + (8 - len % 8)];
            for (int i = 0; i < fillBytes.length; i++) {
                if (i < data.length) {
                    fillBytes[i] = data[i];
                } else {
                    fillBytes[i] = (byte) 0x00;
                }
            }
            byte[] result = null;
            if (zone == 0) {
                result = getDeviceApi().fips_encryption_decryption(fillBytes, fillBytes.length, rawKey, rawKey.length, type);
            } else {
                result = getDeviceApi().fips_encryption_decryption_EX(fillBytes, fillBytes.length, rawKey, rawKey.length, type, mContext, zone);
            }

            // The native result starts with a 0 status byte on success, then a two-byte length and
            // the payload. Example: bytes 0x01 and 0x10 give 272 output bytes copied from offset
            // 3.
            if (result[0] == 0x00) {
                int length = result[1] * 256 + (result[2] & 0xFF);
                return Arrays.copyOfRange(result, 3, length + 3);
            } else {
                return null;
            }
        } else {
            byte[] result = null;
            if (zone == 0) {
                // When len is already a multiple of 8, the whole data array is passed using its
                // own length, not len.
                result = getDeviceApi().fips_encryption_decryption(data, data.length, rawKey, rawKey.length, type);
            } else {
                result = getDeviceApi().fips_encryption_decryption_EX(data, data.length, rawKey, rawKey.length, type, mContext, zone);
            }
            if (result[0] == 0x00) {
                int length = result[1] * 256 + (result[2] & 0xFF);
                return Arrays.copyOfRange(result, 3, length + 3);
            } else {
                return null;
            }
        }
    }

    /**
     * 判断对应类型的回调是否为空
     *
     * @param what
     */

    private boolean callBackIsNull(int what) {
        // Returns true only when the message type has no registered callback. Unknown type values
        // return false.
        if (what == iGRAB/*1*/ && grabCallBack == null) {
            if (debug) Log.i(TAG, "what==iGRAB && grabCallBack==null");
            return true;
        } else if (what == iENROLLL/*2*/ && enrollCallBack == null) {
            if (debug) Log.i(TAG, "what==iENROLLL && enrollCallBack==null");
            return true;
        } else if (what == iPTCAPTURE/*3*/ && ptCaptureCallBack == null) {
            if (debug) Log.i(TAG, "what==iPTCAPTURE && ptCaptureCallBack==null");
            return true;
        } else if (what == iIDENTIFICATION/*4*/ && identificationCallBack == null) {
            if (debug) Log.i(TAG, "what==iIDENTIFICATION && identificationCallBack==null");
            return true;
        } else if (what == iTEMPLATEVERIFY/*5*/ && templateVerifyCallBack == null) {
            if (debug) Log.i(TAG, "what==iTEMPLATEVERIFY && templateVerifyCallBack==null");
            return true;
        }
        return false;
    }


    private void sendResult(int what, Object value, int resultCode) {
        if (callBackIsNull(what))
            return;
        Message msg = Message.obtain();
        msg.arg1 = argComplete;
        msg.arg2 = resultCode;
        msg.obj = value;
        msg.what = what;
        handler.sendMessage(msg);
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so
     * callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == iGRAB/*1*/) {
                if (grabCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case argStatus:
                        // A status message carries its text in obj, which is passed to
                        // messageInfo.
                        grabCallBack.messageInfo(msg.obj.toString());
                        break;
                    case argProgress:
                        grabCallBack.progress(msg.arg2);
                        break;
                    default:
                        // Success is decided by whether image bytes came with the message. The
                        // result code in arg2 is passed along unchanged.
                        if (msg.arg1 == argComplete) {
                            if (msg.obj == null) {
                                grabCallBack.onComplete(false, null, msg.arg2);
                            } else {
                                grabCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                            }
                        }
                        break;
                }
            } else if (msg.what == iENROLLL) {
                if (enrollCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case argStatus:
                        enrollCallBack.messageInfo(msg.obj.toString());
                        break;
                    default:
                        if (msg.arg1 == argComplete) {
                            if (msg.obj == null) {
                                // The last argument is 0 for any positive code and the code itself
                                // otherwise. Example: -2 gives (false, null, -2, -2).
                                enrollCallBack.onComplete(false, null, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                            } else {
                                enrollCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                            }
                        }
                        break;
                }
            } else if (msg.what == iPTCAPTURE) {
                if (ptCaptureCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case argStatus:
                        ptCaptureCallBack.messageInfo(msg.obj.toString());
                        break;
                    default:
                        if (msg.arg1 == argComplete) {
                            if (msg.obj == null) {
                                ptCaptureCallBack.onComplete(false, null, msg.arg2);
                            } else {
                                ptCaptureCallBack.onComplete(true, (byte[]) msg.obj, msg.arg2);
                            }
                        }
                        break;
                }
            } else if (msg.what == iIDENTIFICATION) {
                if (identificationCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case argStatus:
                        identificationCallBack.messageInfo(msg.obj.toString());
                        break;
                    default:
                        if (msg.arg1 == argComplete) {
                            // Any code of 0 or more counts as a match and is passed as the result
                            // value. Example: 5 gives (true, 5, 0) and -1 gives (false, -1, -1).
                            boolean suc = msg.arg2 < 0 ? false : true;
                            identificationCallBack.onComplete(suc, msg.arg2, msg.arg2 > 0 ? 0 : msg.arg2);
                        }
                        break;
                }
            } else if (msg.what == iTEMPLATEVERIFY) {
                if (templateVerifyCallBack == null) {
                    return;
                }
                switch (msg.arg1) {
                    case argStatus:
                        templateVerifyCallBack.messageInfo(msg.obj.toString());
                        break;
                    default:
                        if (msg.arg1 == argComplete) {
                            // Only resultOk counts as success. Busy, error and stopped codes are
                            // all reported as failure along with their code.
                            boolean suc = msg.arg2 == 0 ? true : false;
                            templateVerifyCallBack.onComplete(suc, msg.arg2);
                        }
                        break;
                }
            }
        }
    };
}
