/*
 * Abstract base for a USB connection, holding the connection status, a status callback and a data
 * callback that subclasses share and fire. Subclasses supply init, openPort, closeport, sendData
 * and the device connection. The base itself only enumerates attached devices through UsbManager
 * and stores the two callbacks.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * USB连接设备的基类
 * 
 */
public abstract class UsbBase_qcom {
	private String TAG = "";// 日志
	/**
	 * Starts as DISCONNECTED. Only subclasses or wrapping readers change it, and
	 * getConnectionStatus returns it unchanged.
	 */
	protected  ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;// 连接状态
	protected ConnectionStatusCallback connectionStatusCallback = null;	// 连接状态回调
	protected DataCallback dataCallback = null;// 收到数据的回调

	/**
	 * Implementations receive each chunk of bytes that a subclass reports as read from the device.
	 */
	interface DataCallback {
		public void getData(byte[] data);
	}

	public abstract void init(Context context);

	public abstract UsbDevice closeport();

	public abstract int openPort(UsbDevice usbDevice);
	public abstract UsbDeviceConnection getUsbDeviceConnection();

	/**
	 * 发送数据
	 */
	public abstract int sendData(byte[] data);

	/**
	 * 获取连接状态
	 * @return 连接状态
	 */
	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/** 
	 * 获取usb设备列表
	 * @return usb设备列表
	 */
	public  synchronized List<UsbDevice> getDeviceList(Context context) {

		// A null context returns null, not an empty list, so callers must check for both.
		if (context == null)
			return null;
		// 获取完整的usb设备列表
		UsbManager usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		// Copies every attached device into a new list in the order UsbManager's map returns them.
		Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
		List<UsbDevice> list = new ArrayList<UsbDevice>();
		while (it.hasNext()) {
			UsbDevice usbDevice = (UsbDevice) it.next();
			list.add(usbDevice);
			LogUtility_qcom
					.myLogInfo(TAG, "getDeviceList getDeviceName=" + usbDevice.getDeviceName());
		}

		return list;
	}

	/**
	 * 根据设备的vid和pid返回 UsbDevice
	 */
	public UsbDevice getUsbDevice( Context context ,int vid, int pid) {

		if (context == null)
			return null;

		// 获取完整的usb设备列表
		UsbManager usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		Iterator<UsbDevice> it = usbManager.getDeviceList().values().iterator();
		UsbDevice usbDevice = null;
		while (it.hasNext()) {
			usbDevice = (UsbDevice) it.next();
			// Returns the first device whose vendor and product ids both match; if none match, it
			// logs and returns null.
			if (usbDevice.getVendorId() == vid && usbDevice.getProductId() == pid) {
				LogUtility_qcom
				.myLogInfo(TAG, "getUsbDevice getDeviceName= " + usbDevice.getDeviceName());
				return usbDevice;
			}
		}
		LogUtility_qcom.myLogInfo(TAG, "getUsbDevice 没有对应的设备");
		return null;
	}
	/**
	 * Each setter replaces the previously stored callback, and passing null removes it.
	 */
	public void setConnectionStatusCallback(
			ConnectionStatusCallback connectionStatusCallback) {
		this.connectionStatusCallback = connectionStatusCallback;
	}
	public void setDataCallback(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

}
