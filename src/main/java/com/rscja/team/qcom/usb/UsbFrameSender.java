/*
 * Sends commands as 0xf2 frames over the inherited BulkUsbPort and waits for the matching 0xf3
 * reply. The constructor registers this object as its own data callback, so every received chunk
 * goes into a ResponseCache. sendAndReceive then polls that cache for a reply to the first command
 * byte until a timeout expires. buildFrame produces the header, two-byte length, command,
 * parameters, XOR checksum and tail.
 */
package com.rscja.team.qcom.usb;

import android.os.SystemClock;

import com.rscja.team.qcom.handle.CommandHandler.CommandFrame;
import com.rscja.team.qcom.protocol.ResponseCache;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * 将命令封装成0xf2帧发送，并等待对应的0xf3应答
 */
public class UsbFrameSender extends BulkUsbPort implements
		UsbBase_qcom.DataCallback {
	
	private String tag = "R1HFUSB";

	private ResponseCache responseCache = new ResponseCache();

	public UsbFrameSender() {
		// Without this registration getData is never called, the cache stays empty and every
		// sendAndReceive times out.
		setDataCallback(this);
	}

	/**
	 * 发送并返回结果
	 */
	public byte[] sendAndReceive(byte[] cmdData, int timeout) {

		int cmd = 0xf2;
		byte[] data = buildFrame(cmd, cmdData);

		int ret = sendData(data);
		LogUtility_qcom.myLogDebug(tag, "sendAndReceive==> send=" + data);
		// A send result of zero or less returns null at once, with no waiting.
		if (ret > 0) {
			long nowTime = SystemClock.elapsedRealtime();
			do {
				// Replies are matched by frame type 0xf3 and the request's first byte, so cmdData
				// must hold at least one byte.
				CommandFrame cmdInfo = responseCache.find(0xf3,
						cmdData[0]);
				if (cmdInfo != null) {
					LogUtility_qcom.myLogDebug(tag,
									"sendAndReceive==> cmdInfo.data="
											+ StringUtility.bytesHexString(cmdInfo.data)
											+ "  cmdInfo.fulldata="
											+ StringUtility.bytesHexString(cmdInfo.fullData));
					return cmdInfo.data;
				}
				// The cache is checked before the timeout test and then every 50 ms, so the actual
				// wait can exceed timeout by up to about 50 ms.
				if (SystemClock.elapsedRealtime() - nowTime > timeout) {
					break;
				}

				SystemClock.sleep(50);

			} while (true);
		}

		return null;
	}

	public byte[] sendAndReceiveDefault(byte[] cmdData) {
		return sendAndReceive(cmdData, 2000);
	}

	@Override
	public void getData(byte[] data) {
		responseCache.store(data);
	}

	final int startByte1 = 0xa5;  //帧头
	final int startByte2 = 0x5a;
	final int endByte1 = 0x0d;
	final int endByte2 = 0x0a;
	/**
	 * 构建发送的数据
	 */
	protected byte[] buildFrame(int cmd, byte[] param) {
		if (param == null)
			param = new byte[0];
		// Frame size is the parameter count plus 8: two header bytes, two length bytes, the
		// command, the checksum and two tail bytes. For two parameters the length is 10, so res[2]
		// = 0x00 and res[3] = 0x0a. Sizes above 65535 do not fit in the two length bytes.
		byte[] res = new byte[param.length + 8];
		res[0] = (byte) startByte1;
		res[1] = (byte) startByte2;
		res[2] = (byte) ((param.length + 8) / 256);// 数据块长度高字节
		res[3] = (byte) ((param.length + 8) % 256);// 数据块长度低字节
		res[4] = (byte) cmd;  
		int j = 5;// data字节计数
		for (int i = 0; i < param.length; i++)
			res[j++] = param[i];
		int checksum = 0;
		// The XOR covers everything from the length bytes through the last parameter and leaves
		// out the header. For cmd 0xf2 with params {0x01, 0x02}: 0x00^0x0a^0xf2^0x01^0x02 = 0xfb.
		for (int i = 2; i < j; i++)
			checksum ^= res[i];
		// 校验和
		res[j++] = (byte) checksum;
		// 帧尾
		res[j++] = (byte) endByte1;
		res[j++] = (byte) endByte2;

		if (LogUtility_qcom.isDebug()) {
			LogUtility_qcom.myLogDebug(
					tag,
					Integer.toHexString(cmd) + "==>makeSendData的数据:"
							+ StringUtility.bytesHexString(res, res.length));
		}

		return res;
	}

}
