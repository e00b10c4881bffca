/*
 * Wraps another UsbBase_qcom and collects its pushed data in a queue. The constructor replaces the
 * wrapped port's data and status callbacks: every received byte goes into byteCache, and each
 * status change is stored and passed on. Commands are sent through the wrapped port, and their
 * reply is read back from that cache through ResponseReader. During an inventory, a thread instead
 * keeps reading the cache, parses tags and queues them for getTagInfo, and commands are refused.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.SystemClock;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.deviceapi.JavaUrxProtocolParser;
import com.rscja.team.qcom.deviceapi.reader.ResponseReader;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.AbstractQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CachedUsbPort extends UsbUhfBase {
    private UsbBase_qcom port=null;
    private final int readTimeout = 500;
    private ResponseReader reader = new ResponseReader();
    private String logTag="UrxUsb";
    /**
     * Bounded at 10240 bytes; offer drops any bytes that arrive while it is full.
     */
    private AbstractQueue<Byte> byteCache = new LinkedBlockingQueue<>(10240);
    private JavaUrxProtocolParser parser = JavaUrxProtocolParser.getInstance8();
    /**
     * Also bounded at 10240; tags parsed while it is full are dropped.
     */
    private LinkedBlockingQueue<UHFTAGInfo> tagQueue = new LinkedBlockingQueue<>(10240);
    private InventoryThread inventoryThread = null;
    private boolean inventoryActive = false;

    public CachedUsbPort(UsbBase_qcom port) {
        this.port = port;
        port.setDataCallback(new DataForwarder());
        port.setConnectionStatusCallback(new ConnectionStatusForwarder());
    }

    /**
     * Clears the cache and also calls the reader with no queue and the clean flag set. Runs before
     * every send, at inventory start and on close.
     */
    private void cleanCache2() {
        LogUtility_qcom.myLogInfo(logTag, "cleanCache()");
        byteCache.clear();
        reader.read(null, 0, true);
    }

    private void startInventoryThread() {
        if (inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    private void stopInventoryThread() {
        if (this.inventoryThread != null) {
            this.inventoryThread.interrupt();
        }
        inventoryThread = null;
    }

    @Override
    public UsbDevice closeport() {
        UsbDevice device = this.port.closeport();
        cleanCache2();
        return device;
    }

    public boolean isInventoryActive() {
        return this.inventoryActive;
    }

    @Override
    public UsbDeviceConnection getUsbDeviceConnection() {
        return this.port.getUsbDeviceConnection();
    }

    @Override
    public void init(Context context) {
        this.port.init(context);
    }

    /**
     * After a successful open, the port parameters are written through the connection. A failure
     * there is only logged, and the open still returns 0. A result of 2 skips this step, so it
     * runs on the later open once permission is granted.
     */
    @Override
    public int openPort(UsbDevice device) {
        int result = this.port.openPort(device);
        if (result == 0) {
            UsbParamSetter usbParamSetter = new UsbParamSetter(this.getUsbDeviceConnection());

            try {
                usbParamSetter.setParameters();
            } catch (Exception e) {
                LogUtility_qcom.myLogErr(logTag, "设置串口参数异常!");
            }
        }

        return result;
    }

    /**
     * Always clears the cache first, so sendAndReceive drops earlier bytes even when its isClean
     * is false.
     */
    @Override
    public int sendData(byte[] data) {
        return sendCommandWithResult(data, true);
    }

    @Override
    public int sendCommandWithResult(byte[] data, boolean isClean) {
        if (isClean) {
            cleanCache2();
        }

        return this.port.sendData(data);
    }

    /**
     * The 100 ms pause gives the inventory thread time to see the cleared flag before it is
     * interrupted.
     */
    @Override
    public void stopInventory() {
        this.inventoryActive = false;
        SystemClock.sleep(100L);
        stopInventoryThread();
    }

    private class ConnectionStatusForwarder implements ConnectionStatusCallback {
        private ConnectionStatusForwarder() {
        }

        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object paramObject) {
            CachedUsbPort.this.connectionStatus = connectionStatus;
            if (CachedUsbPort.this.connectionStatusCallback != null) {
                CachedUsbPort.this.connectionStatusCallback.getStatus(connectionStatus, paramObject);
            }

        }
    }

    private class DataForwarder implements DataCallback {
        private DataForwarder() {
        }

        @Override
        public void getData(byte[] bytes) {
            CachedUsbPort.this.cacheBytes(bytes);
        }
    }
    @Override
    public synchronized byte[] sendAndReceive(byte[] data, boolean isClean) {
        LogUtility_qcom.myLogInfo(logTag,  "sendAndReceive isClean=" + isClean);
        if (isClean) {
            cleanCache2();
        }

        if (sendData(data) > 0) {
            byte[] resultdata = this.readCache(this.readTimeout, isClean);
            if (LogUtility_qcom.isDebug()) {
                if (resultdata != null) {
                    LogUtility_qcom.myLogInfo(logTag,  "接受返回的数据： " + StringUtility.bytesHexString(resultdata, resultdata.length));
                } else {
                    LogUtility_qcom.myLogInfo(logTag,  "接受返回的数据：null");
                }
            }

            return resultdata;
        } else {
            return null;
        }
    }

    @Override
    public void startInventory() {
        if (!this.inventoryActive) {
            cleanCache2();
            this.inventoryActive = true;
            this.startInventoryThread();
        }
    }

    private void cacheBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            byteCache.offer(bytes[i]);
        }
    }

    @Override
    public byte[] sendCommand(byte[] command) {
        if (this.inventoryActive) {
            LogUtility_qcom.myLogInfo(logTag, "操作失败,当前盘点中!");
            return null;
        } else {
            return this.sendAndReceive(command, true);
        }
    }

    @Override
    public UHFTAGInfo getTagInfo() {
        return tagQueue.poll();
    }

    /**
     * Each pass waits up to 10 ms for cached data. Results that the parser turns into no tag are
     * dropped.
     */
    private class InventoryThread extends Thread {
        @Override
        public void run() {
            while (inventoryActive) {
                byte[] resp = readCache(10, false);
                UHFTAGInfo info = parser.parseContinuousInventoryTagData(resp);
                if (info != null) {
                    tagQueue.offer(info);
                }
            }
        }
    }
    private byte[] readCache(int waittime, boolean isClean) {
        return reader.read(byteCache, waittime, isClean);
    }

}
