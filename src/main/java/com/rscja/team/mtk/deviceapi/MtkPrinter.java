/*
 * Drives a serial printer through the DeviceAPI bridge by building byte-command frames and sending
 * them with sendRaw or sendAndReceiveRaw, both synchronized on the single instance, so a caller's
 * exchange and a background poll query never run at the same time. A normal-mode init or
 * openPrinterSerialPort opens the port, sets the static running flag and starts StatusPollThread.
 * That thread alternately reads a status line through a shell command and queries the printer,
 * turning the results into PrinterStatus messages that a Handler forwards to the registered
 * callback. The static ready, lackOfPaper and running flags it writes are what the bitmap print
 * loop checks between columns. Firmware and font upgrade calls add a trailing one-byte sum
 * checksum to each frame and act only for the extended printer type.
 */
package com.rscja.team.mtk.deviceapi;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.Printer.BarcodeType;
import com.rscja.deviceapi.Printer.PrinterStatus;
import com.rscja.deviceapi.Printer.PrinterStatusCallBack;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.deviceapi.interfaces.IPrinter;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Obtained only through getInstance, since the constructor is protected; the static flags below
 * are shared between the calling thread and the poll thread.
 */
public class MtkPrinter extends DeviceApiBase implements IPrinter {

    private static MtkPrinter instance = null;

    protected DeviceConfiguration_mtk configuration;
    private final static String TAG = StringUtility.TAG_PREFIX + "Printer";
    private boolean debug = false;

    private final int typeBasic = 0;
    private final int typeExtended = 1;
    /**
     * Cached by setPrintCodePage and returned by getPrintCodePage.
     */
    private static int printCodePage = 0;
    /**
     * Only 0 (basic) and 1 (extended) are handled; paths that test "== typeBasic" treat any other
     * value as extended, while paths that test "== typeExtended" do nothing for it.
     */
    private int printerType = typeExtended;
    /**
     * When false the poll thread only sleeps, and receiveData, sendData and sendAndReceiveData
     * stop returning -1; free and getVersion turn it off for a while and then restore it.
     */
    private static boolean statusEnabled = true;
    /**
     * Set true at startup and after three consecutive idle readings, set false by a busy reading;
     * NORMAL is only posted while it is true.
     */
    private static boolean ready = true;
    /**
     * Mirrors the paper-out bit of the latest status reply; print(Bitmap…) aborts and calls
     * clearCache when it is set.
     */
    private static boolean lackOfPaper = false;
    /**
     * Loop condition of StatusPollThread and of the bitmap band loop; cleared by free and
     * eraseFlash, so printing a bitmap requires a normal-mode init or openPrinterSerialPort first.
     */
    private static boolean running = false;
    /**
     * Counts consecutive idle readings; starting at 5 means no LEISURE message is posted until a
     * busy reading has first reset it to zero.
     */
    private static int leisureCount = 5;
    private PrinterStatusCallBack statusCallBack = null;
    /**
     * Holds the polling flag across free so the caller's setting is restored whether or not
     * PrinterFree succeeds.
     */
    private static boolean savedStatusEnabled = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so
     * callback.message runs on that thread rather than on the poll thread; messages handled while
     * no callback is set are dropped.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (statusCallBack != null) {
                // msg.obj is always a PrinterStatus here; toString gives the constant's name and
                // valueOf maps it back to the same constant.
                PrinterStatus printerStatus = (PrinterStatus) PrinterStatus.valueOf(msg.obj.toString());
                statusCallBack.message(printerStatus);
            }
        }
    };

    /**
     * Each pass with polling enabled reads a shell status line to decide busy or idle, then sends
     * a one-byte status query and hands the reply to reportStatus, sleeping 100 ms between passes.
     */
    private class StatusPollThread extends Thread {

        @Override
        public void run() {
            while (running) {
                if (statusEnabled) {
                    // On API level 30 and above readStatusLine returns an empty string, so only
                    // the query half below acts there.
                    String status = readStatusLine();
                    int i = 0;
                    // At least three characters are required; shorter or empty output leaves ready
                    // and leisureCount untouched.
                    if (status != null && status.length() > 2) {
                        int len = status.length();
                        boolean isLeisure = false;
                        if (Build.VERSION.SDK_INT < 30) {
                            if (printerType == typeBasic) {
                                // Basic type: the last two hex characters form one byte whose bit
                                // 2 marks busy; a line ending in "04" gives 0x04, and (0x04 >> 2)
                                // & 1 is 1.
                                String statusStr = status.substring(len - 2, len);
                                byte[] statusByte = StringUtility.hexString2Bytes(statusStr);
                                isLeisure = (statusByte[0] >> 2 & 0x1) == 1;
                            } else {
                                if (printerType == typeExtended) {
                                    // Extended type below API 30: characters 6–7 form one byte and
                                    // any positive value counts as busy; Java bytes are signed, so
                                    // 0x80–0xFF are negative and count as idle.
                                    String statusStr = status.substring(6, 8);
                                    byte[] statusByte = StringUtility.hexString2Bytes(statusStr);
                                    isLeisure = statusByte[0] > 0;
                                }
                            }
                        } else {
                            if (printerType == typeExtended) {
                                // For API 30 and above, the extended type reads characters 7–8 and
                                // uses bit 0.
                                String statusStr = status.substring(7, 9);
                                byte[] statusByte = StringUtility.hexString2Bytes(statusStr);
                                isLeisure = (statusByte[0] & 0x1) == 1;
                            }
                        }
                        // A busy reading posts UNLEISURED, clears ready and resets the idle
                        // counter to 0, since i is always 0 here.
                        if (isLeisure) {
                            if (debug)
                                Log.d(TAG, status + " count=" + leisureCount + "  isLeisure=false");
                            Message message = Message.obtain();
                            message.obj = (Object) PrinterStatus.UNLEISURED;
                            handler.sendMessage(message);
                            ready = false;
                            leisureCount = i;
                        } else {
                            if (debug)
                                Log.d(TAG, status + " count=" + leisureCount + "  isLeisure=false");
                            // LEISURE is posted only on the step where the counter reaches exactly
                            // 3: after a reset, the third consecutive idle reading sets ready and
                            // posts once; later idle readings count past 3 and post nothing.
                            leisureCount++;
                            if (leisureCount == 3) {
                                ready = true;
                                Message message = Message.obtain();
                                message.obj = (Object) PrinterStatus.LEISURE;
                                handler.sendMessage(message);
                            }
                        }
                    }

                    // Checked again because polling may have been turned off during the shell
                    // read; running is checked too, so free or eraseFlash can end the thread
                    // before another query goes out.
                    if (statusEnabled) {
                        if (running) {
                            // The reply is one byte; a return of 0 or less means no reply, and
                            // nothing is reported.
                            if (printerType == typeBasic) {
                                byte[] request = new byte[]{0x1B, 0x76};
                                byte[] response = new byte[1];
                                int ret = sendAndReceiveRaw(request, response, 1);
                                if (ret > 0)
                                    reportStatus(response[0]);
                            } else {
                                // Used for every printer type other than basic.
                                byte[] request = new byte[]{0x10, 0x04, 0x04};
                                byte[] response = new byte[1];
                                int ret = sendAndReceiveRaw(request, response, 1);
                                if (ret > 0)
                                    reportStatus((byte) response[0]);
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Returns at once when running was cleared during this pass, skipping
                            // the exit log below.
                            return;
                        }
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "MeesageThread exit");
        }
    }

    /**
     * Throws ConfigurationException from the configuration builder, in which case getInstance
     * leaves instance null and the next call tries again.
     */
    protected MtkPrinter() throws ConfigurationException {
        configuration = DeviceConfiguration_mtk.builderPrinterConfiguration();
    }

    /**
     * Starts an interactive sh, writes the status command followed by exit, and returns the first
     * output line; returns "" if no command applies to this API level and type, if that line is
     * empty, or on IOException.
     */
    private String readStatusLine() {
        String filePath = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (printerType == typeBasic) {
                filePath = "cat /sys/bus/platform/drivers/pca953x/gpio_val";
            } else {
                if (printerType == typeExtended) {
                    filePath = "cat /sys/devices/virtual/misc/mtgpio/pin | grep 62";
                }
            }
        } else {
            if (printerType == typeExtended) {

            } else {

            }
        }
        OutputStream os = null;
        BufferedReader buf = null;
        String result = "";
        if (filePath.isEmpty())
            return result;

        try {
            // A new shell is started on each call, which polling makes about every 100 ms plus
            // query time.
            java.lang.Process process = Runtime.getRuntime().exec("sh");
            os = process.getOutputStream();
            buf = new BufferedReader(new InputStreamReader(process.getInputStream()));

            if (os != null) {
                os.write(filePath.getBytes());
                os.write("\n".getBytes());

                os.flush();
                os.write("exit\n".getBytes());

                String line = buf.readLine();
                if (line != null)
                    if (line.length() > 0)
                        result = line;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (buf != null) {
                    buf.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Lazily creates the single instance while holding the class lock, so concurrent first calls
     * construct it only once.
     */
    public static MtkPrinter getInstance() throws ConfigurationException {
        synchronized (MtkPrinter.class) {
            if (instance == null) {
                synchronized (MtkPrinter.class) {
                    if (instance == null) {
                        instance = new MtkPrinter();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 初始化打印机：打开串口并供电，普通模式下启动状态监测线程
     *
     * @param mode 小于1为普通模式
     * @return true:成功 false：失败
     */
    @Override
    public synchronized boolean init(int mode) {
        // Basic printers get a baud-rate command and open at 115200; extended printers open at
        // 921600 when mode < 1 and at 115200 otherwise.
        int baudRate = 115200;
        if (printerType == typeBasic) {
            setBaudRate(115200);
        } else {
            if (printerType == typeExtended) {
                if (mode < 1)
                    baudRate = 921600;
            }
        }
        // printerType and mode are passed through to the bridge; 0 means success, any other value
        // is logged and yields false.
        int ret = DeviceAPI.getInstance().PrinterInit(configuration.getDeviceName(), configuration.getUart(), baudRate, printerType, mode);
        if (ret == 0) {
            try {
                // Waits 500 ms after a successful open before powering on and polling.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only normal mode starts polling; in other modes running keeps its earlier value, so
            // bitmap printing and the status callback stay inactive unless they were already
            // running.
            if (mode < 1) {
                ready = true;
                setPowerOn(true);
                running = true;
                new StatusPollThread().start();
            }
            return true;
        } else {
            Log.e(TAG, "init() err:" + ret);
            return false;
        }
    }

    /**
     * 释放打印机并关闭供电
     *
     * @return true:成功 false：失败
     */
    @Override
    public synchronized boolean free() {
        // Polling is paused first and given 200 ms, twice the poll thread's sleep, so a pass
        // already underway has time to finish before PrinterFree runs.
        savedStatusEnabled = statusEnabled;
        statusEnabled = false;
        try {
            Thread.sleep(200);
        } catch (Exception ex) {
        }
        int ret = DeviceAPI.getInstance().PrinterFree(configuration.getDeviceName());
        if (ret == 0) {
            // Clearing running ends the poll loop; ready is reset to true so the next session
            // starts out ready.
            running = false;
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
            setPowerOn(false);
            ready = true;
            statusEnabled = savedStatusEnabled;
            return true;
        } else {
            Log.e(TAG, "free() err:" + ret);
            statusEnabled = savedStatusEnabled;
            return false;
        }
    }

    /**
     * 接收打印机数据，状态回调开启时不可用
     *
     * @return 返回接收到的数据的个数，失败返回-1
     */
    @Override
    public int receiveData(byte[] receiveData) {
        // Polling uses the same send/receive path through the bridge, so while it is enabled this
        // method and the two below return -1 without touching the port; call
        // setPrinterStatusCallBackEnable(false) first.
        if (statusEnabled)
            return -1;
        return receive(receiveData);
    }

    /**
     * 发送数据并接收应答，状态回调开启时不可用
     *
     * @param sendByte    发送的数据
     * @param receiveByte 接收缓冲区
     * @return 返回接收到的数据的个数
     */
    @Override
    public int sendAndReceiveData(byte[] sendByte, byte[] receiveByte) {
        if (statusEnabled)
            return -1;
        return sendAndReceiveRaw(sendByte, receiveByte, 1);
    }

    @Override
    public int sendData(byte[] sendData) {
        if (statusEnabled)
            return -1;
        return sendRaw(sendData);
    }

    @Override
    public void setPrinterStatusCallBackEnable(boolean b) {
        // Disabling waits 500 ms so the poll thread sees the flag and finishes its current pass
        // before the caller starts its own exchanges; enabling returns at once.
        statusEnabled = b;
        if (!b) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void restoreDefault() {
        // Blocks 800 ms after the two-byte reset command, whether or not the send succeeded; the
        // return value is not checked.
        byte[] cmd = new byte[]{0x1B, 0x40};

        int ret = sendRaw(cmd);
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除打印数据，恢复初始状态
     */
    @Override
    public void clearCache() {
        // Only the basic type sends anything, then blocks for 1 s; print(Bitmap…) calls this when
        // paper runs out.
        if (printerType == typeBasic) {
            byte[] cmd = new byte[]{0x10, 0x14, 0x08, 0x01, 0x03, 0x14, 0x01, 0x06, 0x02, 0x08};

            int ret = sendRaw(cmd);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPrinterType(int type) {
        // No validation; see printerType for how other values behave.
        printerType = type;
    }

    @Override
    public int getPrinterType() {
        return printerType;
    }

    /**
     * 将DeviceAPI传递过来的状态进行解析（请注意：不要在此方法中去调用串口去获取数据,
     * 防止串口通信中发生错误而导致阻塞崩溃），在内部对状态进行相应的处理。
     */
    private void reportStatus(byte status) {
        // ret stays true only if no fault bit is found; the basic type tests all eight bits
        // independently and can post several messages for one byte, so 0x05 posts OVERPRESSURE and
        // LACKOFPAPER.
        boolean ret = true;
        if (debug)
            Log.d(TAG, "sendPriterStatus==> status=" + status);
        if (printerType == typeBasic) {
            if (((status >> 0) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.OVERPRESSURE;
                handler.sendMessage(message);
                ret = false;
            }
            if (((status >> 1) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.PRESSUREAXISOPEN;
                handler.sendMessage(message);
                ret = false;
            }
            if (((status >> 2) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.LACKOFPAPER;
                handler.sendMessage(message);
                ret = false;
                // The paper flag is set or cleared on every reply, so it follows the latest status
                // rather than staying set.
                lackOfPaper = true;
            } else {
                lackOfPaper = false;
            }

            if (((status >> 3) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.OVERHEATING;
                handler.sendMessage(message);
                ret = false;
            }

            if (((status >> 4) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.PAPERSTUCK;
                handler.sendMessage(message);
                ret = false;
            }

            if (((status >> 5) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.SLICINGERROR;
                handler.sendMessage(message);
                ret = false;
            }

            if (((status >> 6) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.PAPERFINISH;
                handler.sendMessage(message);
                ret = false;
            }

            if (((status >> 7) & 0x01) == 1) {
                Message message = Message.obtain();
                message.obj = (Object) PrinterStatus.CANCELPAPER;
                handler.sendMessage(message);
                ret = false;
            }
        } else if (((status >> 4) & 0x07) == 0x07) {
            Message message = Message.obtain();
            message.obj = (Object) PrinterStatus.LACKOFPAPER;
            handler.sendMessage(message);
            ret = false;
            lackOfPaper = true;
        } else {
            lackOfPaper = false;
        }
        // NORMAL is posted for every fault-free reply while ready, so roughly once per poll pass,
        // not only when the state changes.
        if (ret && ready) {
            Message message = Message.obtain();
            message.obj = (Object) PrinterStatus.NORMAL;
            handler.sendMessage(message);
        }
    }

    @Override
    public void setPrinterStatusCallBack(PrinterStatusCallBack statusCallBack) {
        // Replaces any earlier callback; null stops delivery without stopping polling.
        this.statusCallBack = statusCallBack;
    }

    @Override
    public int getPrintCodePage() {
        return printCodePage;
    }

    @Override
    public String getVersion() {
        // Seven-byte request whose first two bytes must be echoed at the head of a valid reply;
        // the reply buffer holds up to 50 bytes.
        byte[] request = new byte[]{0x10, (byte) 0xAA, 0x00, 0x00, 0x00, 0x00, (byte) 0xBA};
        byte[] response = new byte[50];
        // Polling is turned off through the setter, with its 500 ms wait, so this exchange does
        // not interleave with a poll query; sendAndReceiveRaw is called directly, so the call is
        // not refused the way sendAndReceiveData would be.
        boolean state = statusEnabled;
        setPrinterStatusCallBackEnable(false);
        int len = sendAndReceiveRaw(request, response, 1);
        if (len > 0)
            Log.d(TAG, "getVersion(): read_data=" + StringUtility.bytesToHexString(response, len) + ", len=" + len);
        String ver = "";
        if (len > 7) {
            // The payload length comes from header bytes 4 and 5, and a valid reply is exactly 6
            // header bytes, the payload and one trailing byte: with byte 5 zero and byte 4 equal
            // to 4, len must be 11 and the version is the hex string of bytes 6–9.
            int size = response[4] + response[5] * 0xff;
            if ((len == 7 + size) && (response[0] == 0x10) && (response[1] == (byte) 0xAA)) {
                ver = StringUtility.bytes2HexString(response, 6, size);
            }
        }
        Log.d(TAG, "getVersion(): ver=" + ver);
        // Restored directly rather than through the setter, so re-enabling adds no wait.
        statusEnabled = state;
        return ver;
    }

    @Override
    public synchronized boolean initFW() {
        boolean ret = false;
        // Only the extended type sends anything; other types log a failure and return false.
        if (printerType == typeExtended) {
            byte[] request = new byte[]{
                    0x04, 0x10
            };
            byte[] response = new byte[]{
                    0x00, 0x00, 0x00, 0x00
            };
            int len = sendAndReceiveRaw(request, response, 1);
            if (len > 0)
                Log.d(TAG, "initFW(): read_data=" + StringUtility.bytes2HexString(response));
            // Success needs exactly four reply bytes beginning 0x4F, 0x4B.
            ret = ((len == 4) && response[0] == 0x4f && response[1] == 0x4b);
        }
        if (!ret)
            Log.e(TAG, "initFW() failed");
        return ret;
    }

    @Override
    public synchronized boolean eraseFW(long file_size) {
        boolean ret = false;
        if (printerType == typeExtended) {
            // Frame layout shared with verifyFW: four fixed bytes, a 16-bit little-endian payload
            // length of 4, the 32-bit value in little-endian order, then a checksum byte filled in
            // below.
            byte[] request = new byte[]{
                    4, (byte) 0xf0, 1, 0, 4, 0,
                    (byte) (file_size & 0xFF),
                    (byte) (file_size >> 8),
                    (byte) (file_size >> 16),
                    (byte) (file_size >> 24), 0
            };
            byte[] response = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            int i, chk = 0;
            // The checksum is the low byte of the unsigned sum of every byte before it; for
            // file_size 0x12345 the bytes sum to 249 + 0x45 + 0x23 + 0x01 = 354, so the last byte
            // is 354 & 0xFF = 0x62.
            for (i = 0; i < request.length - 1; i++) {
                chk += request[i] & 0xFF;
            }
            request[request.length - 1] = (byte) (chk & 0xFF);
            int len = sendAndReceiveRaw(request, response, 1);
            if (len > 0)
                Log.d(TAG, "eraseFW(): read_data=" + StringUtility.bytes2HexString(response));
            // The reply must be 8 bytes, echo the first two request bytes and carry 1 in byte 6.
            ret = ((len == 8) && response[0] == 0x04 && response[1] == (byte) 0xf0 && response[6] == 0x01);
        }
        if (!ret)
            Log.e(TAG, "eraseFW() failed");
        return ret;
    }

    @Override
    public synchronized boolean eraseFlash() {
        boolean ret = false;
        if (printerType == typeExtended) {
            // The checksum here covers only 0x10 + 0xE0 = 0xF0, since the other bytes are zero.
            byte[] request = new byte[]{0x10, (byte) 0xE0, 0x00, 0x00, 0x00, 0x00, 0x00};
            byte[] response = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            // Stops the poll thread before the erase so its queries cannot interleave with it;
            // polling is not restarted here.
            running = false;
            int i, chk = 0;
            for (i = 0; i < request.length - 1; i++) {
                chk += request[i] & 0xFF;
            }
            request[request.length - 1] = (byte) (chk & 0xFF);
            // Passes 45 as the delay argument, against 1 for the other firmware calls, and success
            // needs 0 in byte 6, unlike the 1 that eraseFW, upgradeFW and verifyFW expect.
            int len = sendAndReceiveRaw(request, response, 45);
            if (len > 0)
                Log.d(TAG, "eraseFlash(): read_data=" + StringUtility.bytes2HexString(response));
            ret = ((len == 8) && response[0] == 0x10 && response[1] == (byte) 0xe0 && response[6] == 0x00);
        }
        if (!ret)
            Log.e(TAG, "eraseFlash() failed");
        return ret;
    }

    @Override
    public synchronized boolean upgradeFW(int offset, int total_size, int size, byte[] data) {
        boolean ret = false;
        int len = 0;
        if (printerType == typeExtended) {
            // The frame is 6 header bytes, size data bytes and 1 checksum byte, so size 256 gives
            // 263 bytes with bytes 4–5 set to 0x00, 0x01; data must hold at least size bytes or
            // arraycopy throws IndexOutOfBoundsException.
            byte[] request = new byte[7 + size];
            byte[] response = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            request[0] = 4;
            request[1] = (byte) 0xf1;
            request[2] = 1;
            request[3] = 0;
            // Only the low 16 bits of size are encoded in the header.
            request[4] = (byte) (size & 0xff);
            request[5] = (byte) (size >> 8);
            System.arraycopy(data, 0, request, 6, size);
            int i, chk = 0;
            for (i = 0; i < request.length - 1; i++) {
                chk += request[i] & 0xFF;
            }
            request[request.length - 1] = (byte) (chk & 0xFF);
            len = sendAndReceiveRaw(request, response, 1);
            if (len > 0)
                Log.d(TAG, "upgradeFW(): send_size=" + size + " read_data=" + StringUtility.bytes2HexString(response));
            ret = ((len == 8) && response[0] == 0x04 && response[1] == (byte) 0xf1 && response[6] == 0x01);
        }
        if (!ret)
            Log.e(TAG, "upgradeFW() failed: len=" + len);
        return ret;
    }

    @Override
    public synchronized boolean verifyFW(int sw_checksum) {
        boolean ret = false;
        if (printerType == typeExtended) {
            // Same frame as eraseFW, with the checksum value in place of the file size; the reply
            // check is the same, with 0xF2 echoed.
            byte[] request = new byte[]{4, (byte) 0xf2, 1, 0, 4, 0,
                    (byte) (sw_checksum & 0xFF),
                    (byte) (sw_checksum >> 8),
                    (byte) (sw_checksum >> 16),
                    (byte) (sw_checksum >> 24),
                    0x00,
            };
            byte[] response = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            int i, chk = 0;
            for (i = 0; i < request.length - 1; i++) {
                chk += request[i] & 0xFF;
            }
            request[request.length - 1] = (byte) (chk & 0xFF);
            int len = sendAndReceiveRaw(request, response, 1);
            if (len > 0)
                Log.d(TAG, "verifyFW(): read_data=" + StringUtility.bytes2HexString(response));
            ret = ((len == 8) && response[0] == 0x04 && response[1] == (byte) 0xf2 && response[6] == 0x01);
        }
        if (!ret)
            Log.e(TAG, "verifyFW() failed");
        return ret;
    }

    @Override
    public synchronized boolean upgradeFont(int flash_block, int flash_size, int size, byte[] data) {
        boolean ret = false;
        int len = 0;
        // Product of flash_size, 1024 and 3: flash_size 4 gives 12288 = 0x3000, encoded below as
        // 0x00, 0x30, 0x00, 0x00.
        final int erase_total = flash_size * 1024 * 3;
        if (printerType == typeExtended) {
            // 14 header bytes, size data bytes and 1 checksum byte; the length field in bytes 4–5
            // is size + 8 because it also counts the two 4-byte fields at 6–13.
            byte[] request = new byte[15 + size];
            byte[] response = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            request[0] = 0x10;
            request[1] = (byte) 0xE1;
            request[2] = 1;
            request[3] = 0;
            request[4] = (byte) ((size + 8) & 0xff);
            request[5] = (byte) ((size + 8) >> 8);
            request[6] = (byte) (erase_total & 0xff);
            request[7] = (byte) (erase_total >> 8);
            request[8] = (byte) (erase_total >> 16);
            request[9] = (byte) (erase_total >> 24);
            request[10] = (byte) (size & 0xff);
            request[11] = (byte) (size >> 8);
            request[12] = (byte) (size >> 16);
            request[13] = (byte) (size >> 24);
            System.arraycopy(data, 0, request, 14, size);
            int i, chk = 0;
            for (i = 0; i < request.length - 1; i++) {
                chk += request[i] & 0xFF;
            }
            request[request.length - 1] = (byte) (chk & 0xFF);
            // Uses a delay argument of 2; success needs an 8-byte reply that echoes 0x10, 0xE1 and
            // has 1 in byte 6.
            len = sendAndReceiveRaw(request, response, 2);
            if (len > 0)
                Log.d(TAG, "upgradeFont(): send_size=" + size + " read_data=" + StringUtility.bytes2HexString(response));
            ret = ((len == 8) && response[0] == 0x10 && response[1] == (byte) 0xe1 && response[6] == 0x01);
        }
        if (!ret)
            Log.e(TAG, "upgradeFont() failed: len=" + len);
        return ret;
    }

    /**
     * Returns -1 for null or empty data without calling the bridge, otherwise whatever PrinterSend
     * returns; synchronized with sendAndReceiveRaw, so a send never runs during a poll query.
     */
    private synchronized int sendRaw(byte[] sendData) {
        if ((sendData != null) && (sendData.length > 0)) {
            // With debug on, logs each byte as two uppercase hex digits, so 0x0A becomes "0A".
            if (debug) {
                StringBuilder sb = new StringBuilder();
                sb.append("send==>   ");
                try {
                    for (int i = 0; i < sendData.length; i++) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(Integer.toHexString(sendData[i] & 255));
                        sb2.append("");
                        String stmp = sb2.toString();
                        if (stmp.length() == 1)
                            stmp = "0" + stmp;
                        sb.append(stmp.toUpperCase());
                        sb.append(" ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, sb.toString());
            }
            return DeviceAPI.getInstance().PrinterSend(sendData, sendData.length);
        }
        return -1;
    }

    /**
     * Same null-or-empty rule as sendRaw, returning -1.
     */
    private synchronized int receive(byte[] receiveData) {
        if ((receiveData != null) && (receiveData.length > 0))
            return DeviceAPI.getInstance().PrinterReceive(receiveData, receiveData.length);
        return -1;
    }

    /**
     * 设置打印速度
     *
     * @param speed 范围:0~2
     */
    @Override
    public void setPrintSpeed(int speed) {
        // Values outside 0–2 are dropped without error; the setters below follow the same pattern
        // of ignoring out-of-range input.
        if (speed >= 0 && speed <= 2) {
            byte[] cmd = new byte[3];
            cmd[0] = 0x1c;
            cmd[1] = 0x73;
            cmd[2] = (byte) speed;

            sendRaw(cmd);
        }
    }

    @Override
    public void setPrintGrayLevel(int level) {
        // Only the basic type supports gray level, within 1–8; other types ignore the call.
        if (printerType == typeBasic) {
            if (level >= 1 && level <= 8) {
                byte[] cmd = new byte[3];

                cmd[0] = 0x1b;
                cmd[1] = 0x6d;
                cmd[2] = (byte) level;

                sendRaw(cmd);
            }
        }
    }

    /**
     * 设置打印一行的左边距
     *
     * @param margin 范围:0~47
     */
    @Override
    public void setPrintLeftMargin(int margin) {
        // The left margin uses 0x6C and the right margin 0x51 after 0x1B, both limited to 0–47.
        if (margin >= 0 && margin <= 47) {
            byte[] cmd = new byte[3];
            cmd[0] = 0x1b;
            cmd[1] = 0x6c;
            cmd[2] = (byte) margin;

            sendRaw(cmd);
        }

    }

    /**
     * 设置打印一行的右边距
     *
     * @param margin 范围:0~47
     */
    @Override
    public void setPrintRightMargin(int margin) {
        if (margin >= 0 && margin <= 47) {
            byte[] cmd = new byte[3];
            cmd[0] = 0x1b;
            cmd[1] = 0x51;
            cmd[2] = (byte) margin;

            sendRaw(cmd);
        }

    }

    /**
     * 设置打印一行的行间距
     *
     * @param space 范围:0~255
     */
    @Override
    public void setPrintRowSpacing(int space) {
        // setPrintRowSpacing(0) sends the same bytes that print(Bitmap…) sends before its bands.
        if (space >= 0 && space <= 255) {
            byte[] cmd = new byte[3];
            cmd[0] = 0x1b;
            cmd[1] = 0x33;
            cmd[2] = (byte) space;

            sendRaw(cmd);
        }
    }

    /**
     * 设置打印机打印的内容样式
     *
     * @param isBold        粗体
     * @param isUnderline   下划线
     * @param isDoubleTall  倍长
     * @param invertColor   反白
     * @param isDoubleWidth 倍宽
     * @param isitalic
     * @param isdeleteLine
     */
    @Override
    public void setPrintCharacterStyle(boolean isBold, boolean isUnderline, boolean isDoubleTall, boolean invertColor,
                                       boolean isDoubleWidth, boolean isitalic, boolean isdeleteLine) {
        if (printerType == typeBasic) {
            // Builds an eight-character bit string from delete-line down to bold, with the last
            // position always 0, so bold alone gives "00000010"; only the basic type sends it.
            String str = (isdeleteLine ? "1" : "0") + (isitalic ? "1" : "0") + (invertColor ? "1" : "0")
                    + (isDoubleWidth ? "1" : "0") + (isDoubleTall ? "1" : "0") + (isUnderline ? "1" : "0") + (isBold ? "1" : "0")
                    + "0";

            byte d = StringUtility.BitToByte(str);
            byte[] cmd = new byte[3];

            cmd[0] = 0x1b;
            cmd[1] = 0x21;
            cmd[2] = d;

            sendRaw(cmd);
        }

    }

    /**
     * Print Bit Map
     *
     * @param mBitmap Picture
     */
    @Override
    public void print(Bitmap mBitmap, int nType, int nPaperType) {
        // Returns without printing for a null bitmap, a mode other than 0, 1, 32 or 33, or
        // nPaperType below 100.
        if (mBitmap == null) {
            return;
        }

        if (nType != 0 && nType != 1 && nType != 32 && nType != 33)
            return;

        if (nPaperType < 100)
            return;

        // nPaperType is the pause in milliseconds after each band; the extended type always uses
        // 200.
        if (printerType == typeExtended)
            nPaperType = 200;

        // Sets row spacing to 0, the same bytes as setPrintRowSpacing(0), before any band is sent.
        byte[] esc = new byte[]{0x1B, 0x33, 0x00};

        int ret = sendRaw(esc);

        // Columns beyond 384 are cut off; narrower bitmaps use their own width.
        int nWidth = mBitmap.getWidth() <= 384 ? mBitmap.getWidth() : 384;
        int nMode = nType;
        int nHeight = mBitmap.getHeight();

        int nBytesPerPixelStep = 1;
        int nHeightTp = 0;

        // Modes 32 and 33 print 24-pixel bands with 3 bytes per column, and modes 0 and 1 print
        // 8-pixel bands with 1 byte. Integer division drops leftover rows, so a 100-row bitmap in
        // mode 33 gives 4 bands covering 96 rows.
        if ((nMode == 33) || (nMode == 32)) {
            nHeightTp = nHeight / 24;
            nBytesPerPixelStep = 3;
        } else if ((nMode == 0) || (nMode == 1)) {
            nHeightTp = nHeight / 8;
            nBytesPerPixelStep = 1;
        }

        // Band header: two fixed bytes, the mode, then the width's low and high bytes; width 384
        // gives 0x80, 0x01.
        byte[] cmdBuf = new byte[]{0x1b, 0x2a, (byte) nType, (byte) (nWidth % 256), (byte) (nWidth / 256)};

        // One buffer is reused for every band: 5 header bytes, width × bytes-per-column pixel
        // bytes and a final line feed, so 384 columns in mode 33 need 1158 bytes.
        byte[] codeBuf = new byte[1 + cmdBuf.length + nWidth * nBytesPerPixelStep];

        // Both the band loop and the column loop stop as soon as running is cleared, for example
        // by free or eraseFlash on another thread.
        for (int heightScale = 0; heightScale < nHeightTp && running; heightScale++) {
            int index = cmdBuf.length;

            for (int j = 0; j < nWidth; j++) {
                boolean exit_job = !running;
                if (exit_job)
                    break;
                // Paper out aborts the whole job through clearCache; when only ready is false, the
                // code logs and goes on encoding the column.
                boolean isReady = ready;
                if (!isReady || lackOfPaper) {
                    if (lackOfPaper) {
                        Log.e(TAG, "");
                        clearCache();
                        return;
                    }
                    if (isReady)
                        break;
                    Log.e(TAG, "");
                }
                byte[] b = new byte[nBytesPerPixelStep];

                // Packs each column top to bottom, most significant bit first: pixel row band × 8
                // × bytesPerColumn + scale goes into byte scale / 8 at bit 7 − scale % 8. Each bit
                // is added only once, so += acts as a bitwise OR.
                for (int scale = 0; scale < nBytesPerPixelStep * 8; scale++) {
                    if (pixelToBit(j, heightScale * nBytesPerPixelStep * 8 + scale, mBitmap) == 1) {
                        b[scale / 8] += (byte) (128 >> (scale % 8));
                    }
                }
                for (int k = 0; k < nBytesPerPixelStep; k++) {
                    codeBuf[index] = b[k];
                    index++;
                }
            }

            // A line feed ends each band, then the header is copied over the first five bytes.
            codeBuf[codeBuf.length - 1] = '\n';

            for (int index2 = 0; index2 < cmdBuf.length; index2++) {
                codeBuf[index2] = cmdBuf[index2];
            }

            sendRaw(codeBuf);
            try {
                // Sleeps after each band whatever sendRaw returned.
                Thread.sleep(nPaperType);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void print(Bitmap mBitmap, int nPaperType) {
        // Defaults to mode 33, which prints 24-pixel bands.
        print(mBitmap, 33, nPaperType);
    }

    @Override
    public void print(Bitmap mBitmap) {
        // Defaults to mode 33 and a 500 ms pause per band, which the extended type replaces with
        // 200.
        print(mBitmap, 33, 500);
    }

    /**
     * 黑白处理: 变灰度处理
     */
    private static byte pixelToBit(int x, int y, Bitmap mBitmap) {
        // The alpha channel is ignored, so transparent pixels are judged by their RGB value alone.
        int pixel = mBitmap.getPixel(x, y);
        int R = (pixel & 0xFF0000) >> 16; // 取高两位
        int G = (pixel & 0xFF00) >> 8; // 取中两位
        int B = (pixel & 0xFF); // 取低两位
        // Dark pixels, gray below 128, print as 1: pure red gives 0.299 × 255 ≈ 76 and prints,
        // while white is well above 128 and does not.
        if (toGray(R, G, B) < 128)
            return 1;
        return 0;
    }

    private static int toGray(int r, int g, int b) {
        // Weighted sum of the three channels, truncated toward zero by the int cast.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
    }

    /**
     * 打印条码
     *
     * @param content
     * @param type
     * @throws PrinterBarcodeInvalidException type=Code128 时，content取值为"0x00---0x7F"或"0xC1---0xC4"
     *                                        当指令规范内没有数据为隐藏数据
     */
    @Override
    public void print(String content, BarcodeType type)
            throws PrinterBarcodeInvalidException {
        // Null or empty content returns without sending anything and without an exception.
        if (content == null || content.length() == 0) return;
        // Bytes use the platform default charset; n is the byte count, and it is what the length
        // checks and the frame's length byte use.
        byte[] contentBuf = content.getBytes();
        int n = contentBuf.length;
        int m = 0;
        byte[] cmdBuf;

        switch (type) {
            case UPC_A:
                // The fixed-length types need all-decimal content of exactly 11 (UPC_A), 6
                // (UPC_E), 12 (JAN13_YEAN13) or 7 (JAN8_EAN8) bytes.
                if (n != 11)
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                if (!StringUtility.isDecimal(content))
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                m = 0x41;
                break;
            case UPC_E:
                if (n != 6)
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                if (!StringUtility.isDecimal(content))
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                m = 0x42;
                break;
            case JAN13_YEAN13:
                if (n != 12)
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                if (!StringUtility.isDecimal(content))
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                m = 0x43;
                break;
            case JAN8_EAN8:
                if (n != 7)
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                if (!StringUtility.isDecimal(content))
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                m = 0x44;
                break;
            case CODE39:
                // CODE39 accepts ASCII digits, uppercase letters, space, '$', '%' and '*' through
                // '/' except ','; it has no length check.
                for (int i = 0; i < contentBuf.length; i++) {
                    if (!(((contentBuf[i] >= 0x30) && (contentBuf[i] <= 0x39)) || ((contentBuf[i] >= 0x41) && (contentBuf[i] <= 0x5A)) || (contentBuf[i] == 0x20) || (contentBuf[i] == 0x24) || (contentBuf[i] == 0x25) || ((contentBuf[i] >= 0x2A) && (contentBuf[i] <= 0x2F) && (contentBuf[i] != 0x2C))))
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                m = 0x45;
                break;
            case ITF:
                // ITF needs an even count of 2–255 decimal digits.
                if ((n % 2 != 0) || (n < 2) || (n > 255))
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                if (!StringUtility.isDecimal(content))
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                m = 0x46;
                break;
            case CODEBAR:
                if ((n < 3) || (n > 255))
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                // CODEBAR needs 3–255 bytes; the first and last must be 'A'–'D', and those between
                // must be digits, '-', '.', '/', '$', '+' or ':'.
                for (int i = 1; i < contentBuf.length - 1; i++) {
                    if (!(((contentBuf[i] >= 0x30) && (contentBuf[i] <= 0x39)) || ((contentBuf[i] >= 0x2D) && (contentBuf[i] <= 0x2F)) || (contentBuf[i] == 0x24) || (contentBuf[i] == 0x2B) || (contentBuf[i] == 0x3A)))
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                if (!((contentBuf[0] >= 0x41) && (contentBuf[0] <= 0x44)) || !((contentBuf[contentBuf.length - 1] >= 0x41) && (contentBuf[contentBuf.length - 1] <= 0x44)))
                    throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                m = 0x47;
                break;
            case CODE93:
                if (n < 1 || n > 255) {
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                }
                for (int i = 0; i < contentBuf.length; i++) {
                    // Java bytes are signed, so this rejects any byte with the high bit set,
                    // meaning values 0x80 and up.
                    if (!((contentBuf[i] >= 0) && (contentBuf[i] <= 127)))
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                m = 0x48;
                break;
            case CODE128:
                if ((n < 1) || (n > 255))
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                for (int i = 0; i < contentBuf.length; i++) {
                    // Masking to 0–255 lets the 0xC1–0xC4 range be tested; any other byte above
                    // 0x7F is rejected, and GS1_128 applies the same rule.
                    int iData = (int) contentBuf[i] & 0x00FF;
                    if (!(((iData >= 0) && (iData <= 127)) || ((iData >= 0xc1) && (iData <= 0xc4))))
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                m = 0x49;
                break;
            case GS1_128:
                if ((n < 1) || (n > 255))
                    throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
                for (int i = 0; i < contentBuf.length; i++) {
                    int iData = (int) contentBuf[i] & 0x00FF;
                    if (!((iData >= 0) && (iData <= 127)) && !((iData >= 0xc1) && (iData <= 0xc4)))
                        throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
                }
                m = 0x4A;
                break;
        }
        // The frame is 0x1D, 0x6B, the type code, the byte count, then the data; an 11-digit UPC_A
        // gives 15 bytes with type code 0x41 and count 11.
        cmdBuf = new byte[4 + n];
        cmdBuf[0] = 0x1D;
        cmdBuf[1] = 0x6B;
        cmdBuf[2] = (byte) m;
        cmdBuf[3] = (byte) n;

        for (int i = 0; i < n; i++)
            cmdBuf[4 + i] = contentBuf[i];

        sendRaw(cmdBuf);
    }

    @Override
    public void print(byte[] content) {
        // Raw bytes are sent unchanged, with no check on their content.
        if (content == null || content.length == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        sendRaw(content);
    }

    @Override
    public void print(String content) {
        if (content == null || content.length() == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }
        // An empty font name selects the GBK charset in the overload below.
        print(content, "");
    }

    /**
     * @param content 指定打印字符串
     */
    @Override
    public void print(String content, String fontname) {
        if (content == null || content.length() == 0) {
            Log.e(TAG, "print() content is null");
            return;
        }

        // fontname is used only as a Java charset name for encoding; null or empty falls back to
        // GBK.
        if (fontname == null || fontname.isEmpty()) {
            fontname = "GBK";
        }

        byte[] cmdBuf = null;
        try {
            // An unsupported charset leaves cmdBuf null, so sendRaw returns -1 and nothing is
            // sent.
            cmdBuf = content.getBytes(fontname);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendRaw(cmdBuf);
    }

    /**
     * 设置打印走纸行数, 范围:0-255
     */
    @Override
    public void setFeedRow(int nRow) {
        if (nRow >= 0 && nRow <= 255) {
            byte[] cmdBuf = new byte[3];
            cmdBuf[0] = 0x1B;
            cmdBuf[1] = 0x64;
            cmdBuf[2] = (byte) nRow;
            sendRaw(cmdBuf);
        }
    }

    /**
     * 设置打印HRI字符
     *
     * @param n 0:不打印; 1:上方打印; 2:下方打印; 3:上下方打印
     */
    @Override
    public void setBarcodeHRI(int n) {
        if (n >= 0 && n <= 3) {
            byte[] cmdBuf = new byte[3];
            cmdBuf[0] = 0x1D;
            cmdBuf[1] = 0x48;
            // Sends the ASCII digit for n rather than n itself, so n = 2 goes out as 0x32.
            cmdBuf[2] = (byte) ("" + n).getBytes()[0];
            sendRaw(cmdBuf);
        }
    }

    @Override
    public void setPrintCodePage(int codepage) {
        // No range check; only the low byte of codepage is sent.
        byte[] cmdBuf = new byte[3];
        cmdBuf[0] = 0x1b;
        cmdBuf[1] = 0x74;
        cmdBuf[2] = (byte) codepage;

        sendRaw(cmdBuf);

        // Stored even if the send failed, so getPrintCodePage reports the last requested value.
        printCodePage = codepage;
    }

    private void sendFlushForCode(int codepage) {
        if ((codepage == 0x30) || (codepage == 0x31)) {
            byte[] cmdBuf = new byte[]{};
            sendRaw(cmdBuf);
        }
    }

    /**
     * 设置打印条型码高度,范围：1-255
     */
    @Override
    public void setBarcodeHeight(int nHeight) {
        if (nHeight >= 1 && nHeight <= 255) {
            byte[] cmdBuf = new byte[3];
            cmdBuf[0] = 0x1D;
            cmdBuf[1] = 0x68;
            cmdBuf[2] = (byte) nHeight;
            sendRaw(cmdBuf);
        }
    }

    /**
     * 设置打印条型码宽度, 范围:1-6
     */
    @Override
    public void setBarcodeWidth(int nWidth) {
        if (nWidth >= 1 && nWidth <= 6) {
            byte[] cmdBuf = new byte[3];
            cmdBuf[0] = 0x1D;
            cmdBuf[1] = 0x77;
            cmdBuf[2] = (byte) nWidth;

            sendRaw(cmdBuf);
        }
    }

    /**
     * 设置打印机与主机之间的通信波特率
     *
     * @param unitRate
     */
    private void setBaudRate(int unitRate) {

        byte nL, nH;

        // The length byte counts the decimal digits plus the two function bytes 0x0B, 0x01.
        int nLen = ("" + unitRate).length();

        nL = (byte) (nLen + 2);
        nH = 0;

        char[] chTp = ("" + unitRate).toCharArray();
        String cmd = "";
        for (char aChTp : chTp) {
            cmd += aChTp;
        }

        // The rate is sent as ASCII digits after a 7-byte header: 115200 has 6 digits, giving nL =
        // 8 and a 13-byte frame.
        byte[] cmdBaudRate = new byte[7 + cmd.length()];

        cmdBaudRate[0] = 0x1d;
        cmdBaudRate[1] = 0x28;
        cmdBaudRate[2] = 0x45;
        cmdBaudRate[3] = nL;
        cmdBaudRate[4] = nH;
        cmdBaudRate[5] = 0x0B;
        cmdBaudRate[6] = 0x01;

        for (int i = 0; i < cmd.length(); i++)
            cmdBaudRate[7 + i] = (byte) cmd.charAt(i);


        if (debug) {
            for (int i = 0; i < cmdBaudRate.length; i++) {
                Log.d(TAG, "cmdBaudRate[" + i + "]=" + cmdBaudRate[i]);
            }
        }
        // Blocks 200 ms after the command, whatever sendRaw returned.
        sendRaw(cmdBaudRate);
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized boolean releasePrinterGpio() {
        try {
            Module module = Module.getInstance();
            // Only the extended type on exactly API level 30 sets the lines and returns true;
            // every other case, including extended on other levels, returns false, as does any
            // exception from Module, which is logged.
            if (printerType == typeExtended) {
                if (Build.VERSION.SDK_INT == 30) {
                    module.ioctl_gpio(46, false);
                    module.ioctl_gpio(172, false);
                    module.ioctl_gpio(107, true);
                    module.ioctl_gpio(165, false);
                    Log.d(TAG, "releasePrinterGpio: release printer gpio");
                    return true;
                }
            } else {
                Log.e(TAG, "releasePrinterGpio: unknown printer");
            }
        } catch (Exception ex) {
            Log.e(TAG, "releasePrinterGpio: exception !" + ex);
        }
        return false;
    }

    @Override
    public synchronized boolean initPrinterGpio(boolean upgrade) {
        try {
            Module module = Module.getInstance();

            if (printerType == typeExtended) {
                if (Build.VERSION.SDK_INT == 30) {
                    // In upgrade mode GPIO 107 is held low while the others are raised, then
                    // raised after 100 ms; in normal mode it is raised at once.
                    if (upgrade) {
                        Log.d(TAG, "initPrinterGpio: init printer gpio, upgrade mode");
                        module.ioctl_gpio(107, false);
                    } else {
                        Log.d(TAG, "initPrinterGpio: init printer gpio, normal mode");
                        module.ioctl_gpio(107, true);
                    }
                    module.ioctl_gpio(165, true);
                    module.ioctl_gpio(174, true);
                    module.ioctl_gpio(172, true);
                    module.ioctl_gpio(46, true);

                    if (upgrade) {
                        Thread.sleep(100);
                        module.ioctl_gpio(107, true);
                    }
                    return true;
                }
            } else {
                Log.e(TAG, "initPrinterGpio: unknown printer");
            }
        } catch (Exception ex) {
            Log.e(TAG, "initPrinterGpio: exception !" + ex);
        }
        return false;
    }

    @Override
    public synchronized boolean openPrinterSerialPort(boolean upgrade_mode) {
        // Same baud selection as init, keyed on upgrade_mode instead of mode; only -1 from the
        // bridge counts as failure.
        int baudRate = 115200;
        if (printerType == typeBasic) {
            setBaudRate(115200);
        } else if (!upgrade_mode) {
            baudRate = 921600;
        }
        int ret = DeviceAPI.getInstance().PrinterSerialPortOpen(configuration.getDeviceName(), configuration.getUart(), baudRate);
        if (ret == -1) {
            return false;
        }
        // A non-upgrade open starts polling exactly as a normal-mode init does.
        if (!upgrade_mode) {
            ready = true;
            setPowerOn(true);
            running = true;
            new StatusPollThread().start();
        }
        return true;
    }

    /**
     * Returns -1 if either buffer is null or empty, otherwise the bridge's result, with delayMs
     * passed through unchanged; callers treat values above 0 as a reply and compare the value with
     * the expected reply length.
     */
    private synchronized int sendAndReceiveRaw(byte[] sendData, byte[] receiveData, int delayMs) {
        if ((sendData != null) && (sendData.length > 0) && (receiveData != null) && (receiveData.length > 0)) {
            if (debug) {
                StringBuilder sb = new StringBuilder();
                sb.append("sendAndReceive==>   ");
                try {
                    for (int i = 0; i < sendData.length; i++) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(Integer.toHexString(sendData[i] & 255));
                        sb2.append("");
                        String stmp = sb2.toString();
                        if (stmp.length() == 1)
                            stmp = "0" + stmp;
                        sb.append(stmp.toUpperCase());
                        sb.append(" ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, sb.toString());
            }
            return DeviceAPI.getInstance().PrinterSendAndReceive(sendData, sendData.length, receiveData, receiveData.length, delayMs);
        }
        return -1;
    }
}
