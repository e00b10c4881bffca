/*
 * Wraps another UsbBase_qcom transport and passes init, openPort, closeport, sendData and
 * getUsbDeviceConnection straight through to it. The constructor installs its own data and status
 * callbacks on that transport. Each received chunk is appended to a FrameBuffer and also scanned
 * for a key-press frame, which is posted to the main thread and delivered to the KeyEventCallback.
 * sendAndReceive sends a frame, then polls the same FrameBuffer for the reply, choosing the lookup
 * rule from the command byte at index 4. Status changes are copied into connectionStatus and
 * forwarded to this object's own status callback.
 */
package com.rscja.team.qcom.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.handle.CommandHandler.CommandFrame;
import com.rscja.team.qcom.protocol.FrameBuffer;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UsbRxReader extends UsbReaderBase {
	private UsbBase_qcom transport = null;

	public UsbRxReader(UsbBase_qcom serial) {
		transport = serial;

		// Field initializers such as frameBuffer and handler run before this constructor body, so
		// they already exist when the transport starts firing callbacks.
		serial.setDataCallback(new UsbBase_qcom.DataCallback() {
			@Override
			public void getData(byte[] data) {
				frameBuffer.append(data);

				// Parsing starts fresh for each chunk, so a key frame is recognized only when all
				// its bytes arrive in the same chunk.
				parseKeyFrame(data);
			}
		});

		serial.setConnectionStatusCallback(new ConnectionStatusCallback() {

			@Override
			public void getStatus(ConnectionStatus cStatus, Object arg) {
				// Copying the status lets getConnectionStatus on this wrapper report the
				// transport's state.
				connectionStatus = cStatus;

				if (connectionStatusCallback != null) {
					connectionStatusCallback.getStatus(cStatus, arg);
				}
			}
		});
	}

	@Override
	public UsbDevice closeport() {
		UsbDevice usbDevice = transport.closeport();
		// Buffered frames are dropped on close so that a reply left over from the old session is
		// not matched after reopening.
		clearCache();
		return usbDevice;
	}

	@Override
	public UsbDeviceConnection getUsbDeviceConnection() {
		return transport.getUsbDeviceConnection();
	}

	@Override
	public void init(Context context) {
		transport.init(context);
	}

	@Override
	public int openPort(UsbDevice usbDevice) {
		return transport.openPort(usbDevice);
	}

	@Override
	public int sendData(byte[] data) {
		return transport.sendData(data);
	}

	private String tag = "RxUsb";
	private final int flags = 0;

	@Override
	public synchronized byte[] sendAndReceive(byte[] cmdData, boolean cleanCache) {
		LogUtility_qcom.myLogInfo(tag, "sendAndReceive clean=" + cleanCache);
		if (cleanCache) {
			clearCache();
		}
		if (sendData(cmdData) > 0) {// 发送成功

			long start = SystemClock.elapsedRealtime();
			// 发送数据成功后进行超时操作
			int cmd0 = ((cmdData[4] & 0xff) + 1);
			LogUtility_qcom.myLogInfo(tag, "cmd： " + cmd0);

			// Command 0xeb waits 100 ms and every other command waits 500 ms. The timeout field is
			// overwritten on every call.
			if ((cmdData[4] & 0xff) == 0xeb) {
				timeout = 100;
			} else {
				timeout = 500;
			}

			while (SystemClock.elapsedRealtime() - start < timeout) {
				// 在执行的过程中，已经接受到数据数据，直接跳出循环
				byte[] data = null;

				if ((cmdData[4] & 0xff) == 0xeb) {
					// For 0xeb the next buffered frame is taken whatever its command. For 0x80
					// only the matching frame's data part is returned, and for other commands the
					// matching frame's full bytes are returned.
					CommandFrame cmdInfo = frameBuffer.poll();
					if (cmdInfo != null) {
						data = cmdInfo.data;
					}
				}

				else if ((cmdData[4] & 0xff) == 0x80) {
					CommandFrame cmdInfo = frameBuffer.find(cmd0);
					if (cmdInfo != null) {
						data = cmdInfo.data;
					}
				} else {
					CommandFrame cmdInfo = frameBuffer.find(cmd0);// 在执行的过程中，已经接受到数据数据，直接跳出循环
					if (cmdInfo != null) {
						data = cmdInfo.fullData;
					}
				}

				if (data != null) {

					if (LogUtility_qcom.isDebug()) {
						LogUtility_qcom.myLogInfo(tag,
								"接受返回的数据： "
										+ StringUtility.bytesHexString(data,
												data.length));
					}
					return data;
				}

				try {

					// Polls about once per millisecond until a reply is found or the timeout
					// passes.
					Thread.sleep(1);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		} else {

			try {

				// When the send fails, the method waits 50 ms and then returns null.
				Thread.sleep(50);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogInfo(tag, "接受返回的数据：null");

		}

		return null;
	}

	private KeyEventCallback keyEventCallback = null;

	@Override
	public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
		this.keyEventCallback = keyEventCallback;
	}

	private FrameBuffer frameBuffer = new FrameBuffer();

	/**
	 * Recognizes a 9-byte key frame C8 8C 00 09 E6 kk cs 0D 0A, where A5 5A may replace the first
	 * two bytes (state 11 jumps to state 2) and kk must be 01 or 02. The checksum is the XOR of
	 * 00, 09, E6 and kk: for kk=01 it is 0xee and for kk=02 it is 0xed. A mismatching byte only
	 * resets the state to 0 and is not retried as a start byte.
	 */
	private void parseKeyFrame(byte[] data) {
		if (data == null)
			return;
		int state = 0;
		int n = 0x00;
		// 校验值在一次解析中累计异或
		int checksum = 0x00;
		byte keyCode = 0;
		for (byte abyte0 : data) {
			n = abyte0 & 0xff;

			switch (state) {
			case 0: // Starting
				if (n == 0xc8) {
					state = 1;
					break;
				}
				if (n == 0xa5) {
					state = 11;
					break;
				}
				state = 0;
				break;

			case 1:
				if (n == 0x8c) {
					state = 2;
				} else {
					state = 0;
				}
				break;
			case 2:
				if (n == 0x00) {
					state = 3;
				} else {
					state = 0;
				}
				break;

			case 3:
				if (n == 9) {
					state = 4;
				} else {
					state = 0;
				}
				break;

			case 4:
				if (n == 0xe6) {
					state = 5;
				} else {
					state = 0;
				}
				break;

			case 5:
				if (n == 0x01 || n == 0x02) {
					state = 6;
				} else {
					state = 0;
				}
				// keyCode is stored even when the byte is rejected, but a rejected byte also
				// resets the state, so an invalid code never reaches the checksum step.
				keyCode = abyte0;
				break;

			case 6:
				checksum = checksum ^ 0x00 ^ 0x09 ^ 0xe6 ^ keyCode;
				if (n == checksum) {
					state = 7;
				} else {
					state = 0;
				}
				break;

			case 7:
				if ((abyte0 & 0xff) == 0x0d) {
					state = 8;
				} else {
					state = 0;
				}
				break;

			case 8:
				if ((abyte0 & 0xff) == 0x0a) {
					state = 9;
				} else {
					state = 0;
				}
				break;

			case 11:
				if ((abyte0 & 0xff) == 0x5a) {
					state = 2;
				} else {
					state = 0;
				}
				break;

			default:
				break;
			}

			// Scanning stops at the first complete frame, so each chunk yields at most one key
			// event.
			if (state == 9) {
				break;
			}
		}

		if (state == 9) {
			// 收到按键值
			Message msg = handler.obtainMessage(0, keyCode, -1);
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				LogUtility_qcom.myLogInfo(tag, "getKeyData 按下按键：keycode=" + msg.arg1);
				if (keyEventCallback != null) {
					keyEventCallback.onKeyDown(msg.arg1);
				}
			}
		}
	};

	/**
	 * Starts at 500 ms, and each sendAndReceive call overwrites it before polling.
	 */
	private int timeout = 500;

	private void clearCache() {

		LogUtility_qcom.myLogInfo(tag, "cleanCache()");
		frameBuffer.clear();
	}

}
