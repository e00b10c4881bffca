/*
 * Drives a USB device through the bulk endpoints of its first interface. init keeps the context
 * and the UsbManager. openPort claims interface 0 once permission exists, picks the IN and OUT
 * endpoints, and starts a background thread that keeps reading the IN endpoint and hands each
 * non-empty chunk to the data callback. Writes are cut into chunks of the OUT endpoint's max
 * packet size, and each chunk is padded with zeros to a full packet. A broadcast receiver
 * registered by openPort watches for detach and for the permission reply. closeport stops the
 * reader, unregisters the receiver, releases the interface and reports DISCONNECTED through the
 * status callback.
 */
package com.rscja.team.qcom.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class BulkUsbPort extends UsbBase_qcom {
    private Context context;
    private UsbDevice device;

    /**
     * Created and registered by registerUsbReceiver on each openPort call while none exists, and
     * unregistered by closeport.
     */
    private UsbEventReceiver usbReceiver = null;
    /**
     * Package-scoped broadcast that UsbManager sends back with the permission answer. It stays
     * null until openPort registers, and requestUsbPermission only asks for permission while it is
     * set.
     */
    private PendingIntent permissionIntent;

    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    /**
     * When interface 0 lists several endpoints in one direction, the last one listed is kept here
     * and in endpointOut.
     */
    private UsbEndpoint endpointIn;

    private UsbEndpoint endpointOut;
    private byte[] readBuffer;
    /**
     * ReceiveThread passes this to readData as the bulk-transfer timeout in milliseconds; the read
     * length comes from readBuffer instead.
     */
    private final int readBufferSize = 200;

    private String logTag = "DeviceAPI_USBUtil";
    /**
     * Loop flag of ReceiveThread, cleared by stopReceiverThread so the loop ends at its next
     * check.
     */
    private boolean receiving;
    private volatile ReceiveThread receiverThread = null;
    /**
     * Read only when a reader thread is about to start. When it is false, openPort opens the port
     * without a reader, and data comes only from calls to readData.
     */
    private boolean autoReceive = true;

    /**
     * init must run before openPort, because openPort uses the context and UsbManager that init
     * stores.
     */
    public BulkUsbPort() {
        this.receiving = false;
        this.receiverThread = null;
        this.device = null;
        this.readBuffer = null;
    }

    /**
     * Starts at most one reader: if a thread is already running or autoReceive is false, nothing
     * changes.
     */
    private void startReceiverThread() {
        LogUtility_qcom.myLogInfo(this.logTag, "startReceiverThread receiverDataThread=" + this.receiverThread + " isAutoReceive=" + this.autoReceive);
        if (this.receiverThread == null && this.autoReceive) {
            this.receiving = true;
            this.receiverThread = new ReceiveThread();
            this.receiverThread.start();
        }

    }

    /**
     * The thread is not joined. It leaves its loop at the next check, after its current read
     * returns, because receiving is false and it is no longer receiverThread.
     */
    private void stopReceiverThread() {
        this.receiving = false;
        if (this.receiverThread != null) {
            this.receiverThread.interrupt();
            this.receiverThread = null;
        }

    }

    /**
     * Clearing permissionIntent makes the next registerUsbReceiver build a new one together with
     * the new receiver.
     */
    private void unregisterUsbReceiver() {
        this.permissionIntent = null;
        if (this.usbReceiver != null) {
            this.context.unregisterReceiver(this.usbReceiver);
            this.usbReceiver = null;
        }

    }

    /**
     * Can be called when nothing is open. It still stops the thread, unregisters the receiver,
     * reports DISCONNECTED and returns null. Otherwise it returns the device that was open.
     */
    public synchronized UsbDevice closeport() {
        this.stopReceiverThread();
        this.unregisterUsbReceiver();
        if (this.connection == null) {
            LogUtility_qcom.myLogInfo(this.logTag, "closeport usbConnection == null");
            if (this.connectionStatusCallback != null) {
                this.connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, this.device);
            }

            return null;
        } else {
            // A failure while releasing or closing is only logged. The device is still cleared
            // afterwards, and DISCONNECTED is still reported.
            try {
                this.connection.releaseInterface(this.usbInterface);
                this.connection.close();
                this.connection = null;
                this.endpointIn = null;
                this.endpointOut = null;
                this.usbInterface = null;
                LogUtility_qcom.myLogInfo(this.logTag, "closeport Device closed.");
            } catch (Exception e) {
                LogUtility_qcom.myLogInfo(this.logTag, "closeport Exception: " + e.getMessage());
            }

            // The callback gets the device that was open, even though the field is cleared first.
            UsbDevice device = this.device;
            this.device = null;
            if (this.connectionStatusCallback != null) {
                this.connectionStatusCallback.getStatus(ConnectionStatus.DISCONNECTED, device);
            }

            return device;
        }
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return this.connection;
    }

    /**
     * The UsbManager kept here is the one openPort uses for openDevice.
     */
    public synchronized void init(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Returns 0 when the port is open or was already open. Returns 2 when permission was
     * requested, and the caller must call again after the user answers. Returns -1 for a null
     * device, a device without interfaces, or a failed open or claim. The receiver is registered
     * before any check, so detach and permission replies are heard even when this call fails.
     */
    public synchronized int openPort(UsbDevice device) {
        if (this.connection != null) {
            LogUtility_qcom.myLogInfo(this.logTag, "usb已经连接.");
            return 0;
        } else {
            registerUsbReceiver(this.context);
            if (device == null) {
                return -1;
            } else if (device.getInterfaceCount() <= 0) {
                LogUtility_qcom.myLogInfo(this.logTag, "device.getInterfaceCount() 没有找到 USB 设备接口.");
                return -1;
            } else {
                this.usbInterface = device.getInterface(0);
                if (!this.hasUsbPermission(this.context, device)) {
                    LogUtility_qcom.myLogInfo(this.logTag, "openPort 没有 USB 权限.");
                    // registerUsbReceiver has just set permissionIntent, so the request is
                    // actually sent.
                    this.requestUsbPermission(this.context, device, this.permissionIntent);
                    return 2;
                } else {

                    this.connection = this.usbManager.openDevice(device);
                    if (this.connection == null) {
                        LogUtility_qcom.myLogInfo(this.logTag, "openPort usbConnection == null.");
                        return -1;
                    } else if (this.connection.claimInterface(this.usbInterface, true)) {
                        LogUtility_qcom.myLogInfo(this.logTag, "openPort 找到 USB 设备接口.");

                        // Any endpoint that is not IN is taken as OUT, and its transfer type is
                        // not checked.
                        for (int i = 0; i < this.usbInterface.getEndpointCount(); ++i) {
                            UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                this.endpointIn = endpoint;
                                LogUtility_qcom.myLogInfo(this.logTag, "openPort usbEndpointIn = " + endpoint);
                            } else {
                                this.endpointOut = endpoint;
                                LogUtility_qcom.myLogInfo(this.logTag, "openPort  usbEndpointOut = " + endpoint);
                            }
                        }

                        this.device = device;

                        // The read buffer is sized to one IN packet. If no IN endpoint was found,
                        // the size is 0. It is made before the thread starts: a first read into the
                        // buffer of an earlier connection would be copied out of the new one.
                        int size = getInMaxPacketSize();
                        this.readBuffer = new byte[size];
                        this.startReceiverThread();

                        return 0;
                    } else {
                        this.connection.close();
                        // a closed connection must not count as an open port
                        this.connection = null;
                        LogUtility_qcom.myLogInfo(this.logTag, "openPort 没有找到 USB 设备接口.");
                        return -1;
                    }
                }
            }
        }

    }

    /**
     * Sends the data in packets of the OUT endpoint's max size, in order, with 5 ms between them,
     * and stops at the first packet whose transfer returns 0 or less. Returns the last packet's
     * result, -10002 for null or empty input, and -10004 when no OUT endpoint is known. Example:
     * with outMax 64 and 150 bytes, 150 % 64 is 22, so sendCount is 3 and the packets cover bytes
     * 0-63, 64-127 and 128-149.
     */
    public synchronized int sendData(byte[] bytes) {
        int result = 0;
        int sendCount = 0;
        int outMax = this.getOutMaxPacketSize();
        if (bytes != null && bytes.length != 0) {
            if (outMax <= 0) {
                LogUtility_qcom.myLogInfo(this.logTag, "sendData outMax<=0");
                return -10004;
            } else {
                if (bytes.length % outMax > 0) {
                    sendCount = bytes.length / outMax + 1;
                } else {
                    sendCount = bytes.length / outMax;
                }

                // Input of up to outMax bytes goes out as the whole array in one packet.
                if (sendCount == 1) {
                    result = this.sendPacket(bytes);
                } else {
                    for (int i = 0; i < sendCount; ++i) {
                        if (i == sendCount - 1) {
                            byte[] newBuffer = Arrays.copyOfRange(bytes, i * outMax, bytes.length);
                            result = this.sendPacket(newBuffer);
                            LogUtility_qcom.myLogInfo(this.logTag, "sendData 第" + i + "次发送 result=" + result);
                            if (result <= 0) {
                                break;
                            }
                        } else {
                            byte[] newBuffer = Arrays.copyOfRange(bytes, i * outMax, i * outMax + outMax);
                            result = this.sendPacket(newBuffer);
                            LogUtility_qcom.myLogInfo(this.logTag, "sendData 第" + i + "次发送 result=" + result);
                            if (result <= 0) {
                                break;
                            }

                            // No pause follows the last packet.
                            SystemClock.sleep(5);
                        }
                    }
                }

                return result;
            }
        } else {
            LogUtility_qcom.myLogInfo(this.logTag, "sendData bytes==null");
            return -10002;
        }
    }

    private int getOutMaxPacketSize() {
        if (this.endpointOut == null) {
            return 0;
        } else {
            int outMax = this.endpointOut.getMaxPacketSize();
            LogUtility_qcom.myLogInfo(this.logTag, "usbEndpointOut   inMax=" + outMax);
            return outMax;
        }
    }

    /**
     * Takes effect only at the next openPort. A reader thread that is already running keeps
     * running when this is set to false.
     */
    public void setAutoReceive(boolean autoReceive) {
        this.autoReceive = autoReceive;
    }

    /**
     * Sends exactly one packet of outMax bytes with a 500 ms timeout. Shorter input is padded with
     * zeros, so a successful send returns outMax, not bytes.length: 10 bytes with outMax 64 send
     * 64 bytes and return 64. Returns -10001 when the port is not open and -10003 when bytes is
     * longer than outMax.
     */
    private int sendPacket(byte[] bytes) {
        LogUtility_qcom.myLogInfo(this.logTag, "send");
        if (this.connection != null && this.endpointOut != null) {
            int outMax = this.getOutMaxPacketSize();
            if (bytes == null) {
                LogUtility_qcom.myLogInfo(this.logTag, "send bytes==null");
                return -10002;
            } else if (bytes.length > outMax) {
                LogUtility_qcom.myLogInfo(this.logTag, "send  bytes.length=" + bytes.length + "  ,outMax=" + outMax);
                return -10003;
            } else {
                byte[] newBuffer = new byte[outMax];
                System.arraycopy(bytes, 0, newBuffer, 0, bytes.length);
                LogUtility_qcom.myLogInfo(this.logTag, "send data==================================>");
                LogUtility_qcom.myLogInfo(this.logTag, "send data=" + StringUtility.bytesHexString(newBuffer, outMax));
                int result = this.connection.bulkTransfer(this.endpointOut, newBuffer, outMax, 500);
                LogUtility_qcom.myLogInfo(this.logTag, "send result=" + result);
                return result;
            }
        } else {
            LogUtility_qcom.myLogInfo(this.logTag, "send usbConnection==null || usbEndpointOut==null");
            return -10001;
        }
    }

    /**
     * Returns 0 when there is no IN endpoint; openPort uses the result as the read buffer length.
     */
    private int getInMaxPacketSize() {
        if (this.endpointIn == null) {
            return 0;
        } else {
            int inMax = this.endpointIn.getMaxPacketSize();
            LogUtility_qcom.myLogInfo(this.logTag, "usbEndpointIn   inMax=" + inMax);
            return inMax;
        }
    }

    public ConnectionStatus getConnectionStatus() {
        return null;
    }

    /**
     * Each part is created only once, so repeated openPort calls leave one receiver registered.
     * The PendingIntent is mutable from Android 12 on so the system can add the permission extras
     * to it.
     */
    private void registerUsbReceiver(Context context) {
        if (this.permissionIntent == null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            this.permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.rscja.USB_PERMISSION").setPackage(context.getPackageName()), flags);
        }

        if (this.usbReceiver == null) {
            this.usbReceiver = new UsbEventReceiver();
            IntentFilter filter = new IntentFilter("com.rscja.USB_PERMISSION");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            context.registerReceiver(this.usbReceiver, filter);
        }

    }


    /**
     * A detach of any device whose intent carries the device extra closes this port; that device
     * is not compared with the open one. Attach events and permission answers are only logged, so
     * after permission is granted the caller has to call openPort again.
     */
    class UsbEventReceiver extends BroadcastReceiver {
        public void onReceive(Context myContext, Intent intent) {
            String action = intent.getAction();
            LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "UsbReceiver action:" + action);
            if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "usb拔出");
                UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                if (device != null) {
                    BulkUsbPort.this.closeport();
                }
            } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "usb插入");
            } else if ("com.rscja.USB_PERMISSION".equals(action)) {
                boolean permission = intent.getBooleanExtra("permission", false);
                LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "usb 获取权限返回 permission= " + permission);
                if (permission) {
                    LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "申请usb权限通过");
                } else {
                    LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "申请usb权限失败");
                }
            }

        }
    }

    /**
     * A null context counts as no permission.
     */
    private boolean hasUsbPermission(Context context, UsbDevice device) {
        if (context == null) {
            return false;
        } else {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            return usbManager.hasPermission(device);
        }
    }

    /**
     * Does nothing for a null context or device. Without a permission intent it only logs that the
     * receiver must be registered.
     */
    private void requestUsbPermission(Context context, UsbDevice device, PendingIntent usbPermissionIntent) {
        if (context == null) {
            return;
        }
        if (device != null) {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager.hasPermission(device)) {
                LogUtility_qcom.myLogInfo(this.logTag, "requestPermission 已经获取到权限");
            } else if (usbPermissionIntent != null) {
                usbManager.requestPermission(device, usbPermissionIntent);
                LogUtility_qcom.myLogInfo(this.logTag, "requestPermission 请求USB权限");
            } else {
                LogUtility_qcom.myLogInfo(this.logTag, "requestPermission 请注册USB广播");
            }
        }
    }

    /**
     * A read that times out returns null and is skipped. An exception is logged and the loop goes
     * on. Each chunk reaches dataCallback as a new array, called on this thread.
     */
    class ReceiveThread extends Thread {
        public void run() {
            // A thread that was stopped ends even when a new one has started receiving before it saw the stop: two
            // threads would share the read buffer.
            while (BulkUsbPort.this.receiving && BulkUsbPort.this.receiverThread == this) {
                // try to read from bulkInEndpoint
                try {
                    byte[] readData = BulkUsbPort.this.readData(BulkUsbPort.this.readBufferSize);
                    if (readData != null && BulkUsbPort.this.dataCallback != null) {
                        BulkUsbPort.this.dataCallback.getData(readData);
                    }
                } catch (Exception e) {
                    LogUtility_qcom.myLogInfo(BulkUsbPort.this.logTag, "ReceiverData == ex=" + e.toString());
                }
            }
        }
    }

    /**
     * Waits up to receiveTimeout milliseconds for one transfer into readBuffer, which openPort
     * must already have made. Returns a copy of the bytes received, or null when there is no IN
     * endpoint or the transfer returned 0 or less.
     */
    protected byte[] readData(int receiveTimeout) {
        if (this.endpointIn == null) {
            return null;
        } else {

            Arrays.fill(this.readBuffer, (byte) 0);
            int len = this.connection.bulkTransfer(this.endpointIn, this.readBuffer, this.readBuffer.length, receiveTimeout);
            LogUtility_qcom.myLogInfo(this.logTag, " readData len： " + len + "  receiveytes.l=" + this.readBuffer.length);
            // bulkTransfer returns a negative value on error or timeout, and that is treated the
            // same as an empty read.
            if (len > 0) {
                byte[] copyBytes = Arrays.copyOfRange(this.readBuffer, 0, len);
                if (LogUtility_qcom.isDebug()) {
                    LogUtility_qcom.myLogInfo(this.logTag, " ReceiverData： " + StringUtility.bytesHexString(copyBytes, copyBytes.length));
                }
                return copyBytes;
            } else {
                return null;
            }
        }
    }
}
