/*
 * Implements the fingerprint module interface for MTK devices by passing each operation to the
 * native calls of DeviceAPI. Flash page numbers go to the native side as a two-char array, low
 * byte first, and buffer ids go as a two-char array holding the enum value. Native return code 0
 * is reported as true. An image capture started by startUPImage runs on a GrabThread, with a
 * ProgressThread polling alongside it. Both threads post messages through sendMessages to the
 * handler, which passes them to the registered callback. The runing and stop fields are shared
 * between the caller and these threads. generateImg turns raw 8-bit pixel data into a grayscale
 * BMP file 256 pixels wide.
 */
package com.rscja.team.mtk.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.FingerprintWithTLK1NC;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithTLK1NC;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FingerprintWithTLK1NC_mtk implements IFingerprintWithTLK1NC {

	/**
	 * Built in the constructor; init and free read the device name, UART and baud rate from it.
	 */
	DeviceConfiguration_mtk config;

	/**
	 * The handler only acts on messages whose what equals this tag, and sendMessages sets it on
	 * every message.
	 */
	private int IGRAB	= 1;
	/**
	 * These values go in arg1 and tell the handler which callback method to call.
	 */
	private final int PROGRESS 	= 3;
	private final int MSG 		= 2;
	private final int COMPLETE 	= 5;

	/**
	 * These status values travel in arg2 of the COMPLETE message and reach onComplete.
	 */
	public int STATUS_SUCCESS = 0;
	public int STATUS_FAILURE = -1;
	public int STATUS_TIMEOUT = -2;

	private FingerprintWithTLK1NC.IUPImageCallback grabCallBack = null;

	private String TAG = "FingerprintWithTLK1NC";

	/**
	 * Set by startUPImage and cleared at the end of GrabThread.run; ProgressThread loops while it
	 * is true and stop is false.
	 */
	private boolean runing = false;
	private boolean stop = false;

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this instance, so
	 * callbacks run on that thread and not on the grab threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == IGRAB) {
				if (grabCallBack == null) {
					return;
				}
				// arg2 holds a progress percentage for PROGRESS and a status code for COMPLETE.
				switch (msg.arg1) {
				case PROGRESS:
					grabCallBack.progress(msg.arg2);
					break;
				case MSG:
					grabCallBack.messageInfo(msg.obj.toString());
					break;
				case COMPLETE:
					// GrabThread puts a null payload into COMPLETE when the capture fails or times
					// out, so null is reported as an unsuccessful completion.
					if(msg.obj != null) {
						grabCallBack.onComplete(true,(byte[])msg.obj, msg.arg2);
					} else {
						grabCallBack.onComplete(false, null, msg.arg2);
					}
				}
			}
		};
	};

	private static FingerprintWithTLK1NC_mtk single;

	/** Returns the single instance. */
	static public synchronized FingerprintWithTLK1NC_mtk getInstance() throws ConfigurationException {
		if (single == null)
			synchronized (FingerprintWithTLK1NC_mtk.class) {
				if (single == null) {
					single = new FingerprintWithTLK1NC_mtk();
				}
			}
		return single;
	}

	protected FingerprintWithTLK1NC_mtk() throws ConfigurationException {

		config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
	}

	/**
	 * All three message kinds pass through here. The message is queued rather than run directly,
	 * so callbacks arrive asynchronously and in posting order.
	 */
	private void sendMessages(int what, int progress, Object obj) {

		Message m = Message.obtain();

		m.arg1 = what;
		m.arg2 = progress;
		m.obj = obj;
		m.what = IGRAB;

		handler.sendMessage(m);// 交给 handler 回调
	}

	@Override
	public boolean fingerCLEARTemplate() {
		return getDeviceAPI().DAJfingerCLEARTemplate() == 0 ? true : false;
	}

	@Override
	public boolean fingerCLEARTemplateBuffer() {
		return getDeviceAPI().DAJfingerCLEARTemplateBuffer() == 0 ? true : false;
	}

	@Override
	public boolean fingerDOWNTemplateToFlashPage(int pageID, byte[] templateData) {
		// Flash pages are limited to 0..127, so the high byte built below is always 0.
		if (pageID < 0 || pageID > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}
		// A flash page takes exactly 1024 template bytes, while fingerDOWNTemplateToBuffer takes
		// 2048.
		if (templateData == null || templateData.length != 1024) {
			throw new IllegalArgumentException("templateData error");
		}
		// For example, pageID 5 becomes {5, 0}.
		char c_pageID[] = { (char) (pageID & 0xFF), (char) ((pageID >> 8) & 0xFF) };
		char data[] = StringUtility.bytesTochars(templateData, templateData.length);
		// The first argument is 0x01 wherever the id is a flash page and 0x00 wherever it is a
		// buffer id, throughout this class.
		return getDeviceAPI().DAJfingerDOWNTemplate((char) 0x01, c_pageID, data) == 0 ? true : false;
	}

	@Override
	public synchronized int fingerGETImage() {
		// Synchronized on the instance, so GrabThread's polling is serialized with init, free and
		// the other synchronized calls.
		return getDeviceAPI().DAJfingerGETImage();
	}

	@Override
	public int fingerGETTemplateCount() {
		int subcode = getDeviceAPI().DAJfingerGETTemplateCount();
		return subcode != 0 ? subcode : 0;
	}

	public byte[] fingerGRABHalfImage() {
		return getDeviceAPI().DAJfingerGRABHalfImage();
	}

	public synchronized int fingerGRABHalfImageProgress() {
		return getDeviceAPI().DAJfingerGRABHalfImageProgress();
	}

	public byte[] fingerGRABImage() {
		return getDeviceAPI().DAJfingerGRABImage();
	}

	public synchronized int fingerStopGRABImage() {
		// 停止抓图像指令
		return getDeviceAPI().DAJfingerStopGRABImage();
	}

	@Override
	public synchronized boolean free() {
		// 释放（解初始化）
		return getDeviceAPI().DAJFingerFree(config.getDeviceName()) == 0 ? true : false;
	}

	@Override
	public boolean generateImg(byte[] imgData, String filepath) {
		if (imgData == null || imgData.length == 0 || filepath == null || filepath.isEmpty()) {
			return false;
		}

		// Only whole 256-byte rows are counted. For example, 73728 bytes give 288 rows; any
		// remainder leaves zero bytes at the end of the written data.
		int lineNumber = imgData.length / 256; // 图片行数

		// The 54-byte header plus a palette of 256 four-byte entries gives 1078, which is the
		// pixel offset used below.
		byte[] img = new byte[54 + 1024];
		byte[] tempByte = null;

		img[0] = 0x42; // 文件标识符
		img[1] = 0x4D;
		// Each value from int2Bytes is copied in reversed byte order, because BMP header fields
		// are little-endian.
		tempByte = StringUtility.int2Bytes(54 + 1024 + imgData.length); // 文件大小字节

		for (int i = 0; i < 4; i++) {
			img[2 + i] = tempByte[3 - i];
		}

		img[6] = 0; // 保留 必须设置为0
		img[7] = 0; // 保留 必须设置为0
		img[8] = 0; // 保留 必须设置为0
		img[9] = 0; // 保留 必须设置为0

		tempByte = StringUtility.int2Bytes(54 + 1024);
		for (int i = 0; i < 4; i++) {
			img[10 + i] = tempByte[3 - i]; // 文件头中偏移量
		}

		tempByte = StringUtility.int2Bytes(40);
		for (int i = 0; i < 4; i++) {
			img[14 + i] = tempByte[3 - i]; // 新的BITMAPINFOHEADER结构的大小
		}

		tempByte = StringUtility.int2Bytes(256); // 图像宽度
		for (int i = 0; i < 4; i++) {
			img[18 + i] = tempByte[3 - i]; // 图像宽度

		}

		// A positive height marks the pixel rows as stored bottom-up.
		tempByte = StringUtility.int2Bytes(lineNumber); // 图像高度
		for (int i = 0; i < 4; i++) {
			img[22 + i] = tempByte[3 - i]; // 图像高度
		}

		img[26] = 1; // 图像的平面数（为1）
		img[27] = 0;
		img[28] = 8; // 颜色位数
		img[29] = 0;

		img[30] = 0; // 压缩方式

		img[30 + 1] = 0; // 压缩方式
		img[30 + 2] = 0; // 压缩方式
		img[30 + 3] = 0; // 压缩方式

		img[34] = 0; // 图像数据大小
		img[35] = 0;
		img[34 + 2] = 0;
		img[34 + 3] = 0;

		// 水平分辨率
		img[38] = 0;
		img[39] = 0;
		img[40] = 0;
		img[41] = 0;
		// 垂直分辨率
		img[42] = 0;
		img[43] = 0;
		img[44] = 0;
		img[45] = 0; // 垂直分辨率
		// 颜色索引
		img[46] = 0;
		img[47] = 0;
		img[48] = 0;
		img[49] = 0; // 颜色索引
		// 重要颜色索引
		img[50] = 0;
		img[51] = 0;
		img[52] = 0;
		img[53] = 0; // 重要颜色索引
		// Entry i maps to the gray (i, i, i), so each pixel byte is shown directly as a
		// brightness.
		for (int i = 0; i < 256; i++) {
			img[54 + i * 4] = (byte) i;
			img[55 + i * 4] = (byte) i;
			img[56 + i * 4] = (byte) i;
			img[57 + i * 4] = 0; // 每个调色板项的保留字节
		}

		byte[] writeData = new byte[img.length + imgData.length];
		// 文件头和调色板
		for (int i = 0; i < img.length; i++) {
			writeData[i] = img[i];
		}
		// 图像数据，按行倒序写入（BMP 自下而上存储）
		for (int i = 0; i < lineNumber; i++) {
			for (int k = 0; k < 256; k++) { // 将文件写入数组
				// When i is 0, the last 256 source bytes go to offset 1078, so the first source
				// row ends up last in the file and is displayed at the top.
				writeData[i * 256 + 1078 + k] = imgData[imgData.length - (i + 1) * 256 + k];
			}
		}

		// Write errors are only printed inside writeFile, so the written file is checked here.
		writeFile(filepath, writeData);
		File savedFile = new File(filepath);
		// Success means the file exists and its size matches the header, palette and pixel bytes.
		return savedFile.isFile() && savedFile.length() == writeData.length;
	}

	private void writeFile(String filepath, byte[] writeData) {
		FileOutputStream fout = null;
		try {
			File f = new File(filepath);
			if (!f.exists()) {
				// Any existing file is overwritten. Write errors are only printed.
				f.createNewFile();
			}
			fout = new FileOutputStream(f);
			try {
				fout.write(writeData, 0, writeData.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every device operation in this class reaches native code through this method.
	 */
	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}

	@Override
	public String getVersion() {
		char[] versions = getDeviceAPI().DAJfingerGETInfo();
		// versions[0] holds the length of the text. For example, a value of 3 copies elements 1 to
		// 3.
		if (versions != null && versions[0] > 0) {
			char[] subbyte = Arrays.copyOfRange(versions, 1, versions[0] + 1);

			return new String(subbyte);
		} else {
			return null;
		}
	}

	@Override
	public synchronized boolean init() {
		// 初始化指纹
		return getDeviceAPI().DAJFingerInit(config.getDeviceName(), config.getUart(), config.getBaudrate()) == 0 ? true
				: false;
	}

	class GrabThread extends Thread {

		/**
		 * Set by the constructor: timeoutMS bounds the wait for a finger, and compress selects the
		 * upload mode.
		 */
		int timeoutMS = 0;
		boolean compress = false;
		int status = STATUS_FAILURE;

		class ProgressThread extends Thread {

			@Override
			public void run() {
				// Reports native upload progress every 100 ms until GrabThread.run clears runing.
				while (runing && !stop) {
					
					int progress = getDeviceAPI().DAJfingerUPImageProgress();
					LogUtility_mtk.myLogDebug(TAG, "Progress ="+progress);
					sendMessages(PROGRESS, progress, null);
					SystemClock.sleep(100);
				}
			}

		}

		public GrabThread(int timeoutMS, boolean compress) {
			super();
			this.timeoutMS = timeoutMS;
			this.compress = compress;
		}

		/**
		 * Records the outcome that run later places in the COMPLETE message, and posts the status
		 * text as a MSG.
		 */
		private void grab(int progress, String msg) {
			status = progress;
			sendMessages(MSG, -1, msg);
		}
		
		private byte[] getData() {
			LogUtility_mtk.myLogDebug(TAG, "ThreadGRAB==>getData()");
			// Both buffers hold 100 KiB. A compressed upload fills compressionData directly, and a
			// raw upload is assembled there from data.
			byte[] compressionData = new byte[1024*100];
			byte[] data = new byte[1024*100] ; 
			long runTime = SystemClock.uptimeMillis();

			// uptimeMillis keeps counting from boot and is not affected by changes to the wall
			// clock.
			while (SystemClock.uptimeMillis() - runTime < timeoutMS) {
				if (stop) {
					grab(STATUS_FAILURE, FingerprintWithTLK1NC.getStatusMsg(201));
					return null;
				}

				// A positive result from the native image check starts the upload. Otherwise the
				// loop waits 50 ms and polls again.
				if (fingerGETImage() > 0) {
					
					// The progress poller is started only once an image is being uploaded.
					ProgressThread t = new ProgressThread();
					t.start();
					
					sendMessages(MSG, -1, FingerprintWithTLK1NC.getStatusMsg(1));
					int dataLen = 0;
					if(compress) {
						// Mode 0 requests the compressed image in a single call.
						dataLen = getDeviceAPI().DAJfingerUPImage((byte)0, compressionData);
						LogUtility_mtk.myLogDebug(TAG, "压缩图片 DAJfingerUPImage dataLen="+dataLen);
						if(dataLen <= 0) {
							LogUtility_mtk.myLogDebug(TAG, "采集图片失败");
							grab(STATUS_FAILURE, FingerprintWithTLK1NC.getStatusMsg(203));
							return null;
						}
					} else {
						// The raw image arrives in two parts, modes 1 and 2, which are joined in
						// order. For example, two reads of 40000 bytes give a dataLen of 80000.
						for(int k=1; k<=2;k++) {
							LogUtility_mtk.myLogDebug(TAG, "DAJfingerUPImage k="+k);
							int len = getDeviceAPI().DAJfingerUPImage((byte)k, data); 
							LogUtility_mtk.myLogDebug(TAG, "原始图片 DAJfingerUPImage dataLen="+len);
							if(len <= 0) {
								LogUtility_mtk.myLogDebug(TAG, "采集图片失败");
								grab(STATUS_FAILURE, FingerprintWithTLK1NC.getStatusMsg(203));
								return null;
							}
							System.arraycopy(data, 0, compressionData, dataLen, len);
							dataLen+=len;
						}
					}
					LogUtility_mtk.myLogDebug(TAG, "采集图片成功");
					grab(STATUS_SUCCESS, FingerprintWithTLK1NC.getStatusMsg(204));
					return Arrays.copyOfRange(compressionData, 0, dataLen);
				}

				// Each unsuccessful poll also posts status message 101 to the callback.
				SystemClock.sleep(50);
				sendMessages(MSG, -1, FingerprintWithTLK1NC.getStatusMsg(101));
			}

			LogUtility_mtk.myLogDebug(TAG, "采集图片超时");
			grab(STATUS_TIMEOUT, FingerprintWithTLK1NC.getStatusMsg(205));
			return null;

		}

		@Override
		public void run() {
			// Progress 0 is posted first, so the callback sees the start before any upload
			// progress.
			sendMessages(PROGRESS, 0, null);
			byte[] data = getData();
			if(data != null) {
				sendMessages(PROGRESS, 100, null);
			}
			// COMPLETE is posted on every path, carrying the status recorded by grab.
			sendMessages(COMPLETE, status, data);
			// Cleared after COMPLETE is posted; this stops ProgressThread and lets the next
			// startUPImage begin.
			runing = false;
		}
	};

	@Override
	public synchronized void startUPImage(FingerprintWithTLK1NC.IUPImageCallback cb) {
		grabCallBack = cb;

		LogUtility_mtk.myLogDebug(TAG, "startUPImage =>runing="+runing);
		// While a capture is running, only a busy message is posted, but cb has already replaced
		// the previous callback and will receive the running capture's results.
		if (runing) {
			sendMessages(MSG, 0, FingerprintWithTLK1NC.getStatusMsg(202));
		} else {
			stop = false;
			runing = true;
			// Captures started here wait up to 3000 ms for a finger and always upload in
			// compressed mode.
			GrabThread yzt = new GrabThread(1000 * 3, true);
			yzt.start();
		}
	}

	@Override
	public boolean fingerDELTemplateBufferID(FingerprintWithTLK1NC.BufferEnum bufferID) {

		int ret = 0;

		// Only the first char carries the buffer value; the second stays 0.
		char[] c_bufferID = new char[2];
		c_bufferID[0] = (char) bufferID.value;

		ret = getDeviceAPI().DAJfingerDELTemplate((char) 0x00, c_bufferID);
		return ret == 0 ? true : false;
	}

	@Override
	public boolean fingerDOWNTemplateToBuffer(FingerprintWithTLK1NC.BufferEnum bufferID, byte[] templateData) {
		int ret = 0;
		char[] c_bufferID = new char[2];
		c_bufferID[0] = (char) bufferID.value;

		// A buffer template must be exactly 2048 bytes.
		if (templateData == null || templateData.length != 1024 * 2) {
			throw new IllegalArgumentException("templateData error");
		}

		char data[] = StringUtility.bytesTochars(templateData, templateData.length);

		ret = getDeviceAPI().DAJfingerDOWNTemplate((char) 0x00, c_bufferID, data);
		return ret == 0 ? true : false;
	}

	@Override
	public boolean fingerPKTemplateBuffer(FingerprintWithTLK1NC.BufferEnum bufferID_src, FingerprintWithTLK1NC.BufferEnum bufferID_tar) {

		int ret = 0;
		char[] c_bufferID_src = new char[2];
		c_bufferID_src[0] = (char) bufferID_src.value;

		char[] c_bufferID_tar = new char[2];
		c_bufferID_tar[0] = (char) bufferID_tar.value;

		// Both operands are buffers, so both type arguments are 0x00.
		ret = getDeviceAPI().DAJfingerPKTemplate((char) 0x00, c_bufferID_src, (char) 0x00, c_bufferID_tar);

		return ret == 0 ? true : false;
	}

	@Override
	public int fingerSearchTemplate(FingerprintWithTLK1NC.BufferEnum bufferID, int start, int end) {

		char[] c_bufferID = new char[2];
		c_bufferID[0] = (char) bufferID.value;

		char[] result;

		char c_start[] = { (char) (start & 0xFF), (char) ((start >> 8) & 0xFF) };
		char c_end[] = { (char) (end & 0xFF), (char) ((end >> 8) & 0xFF) };
		result = getDeviceAPI().DAJfingerSearchTemplate(c_bufferID, c_start, c_end);

		// result[0] is 0 on success. The matched page number is in elements 2 and 3, low byte
		// first. For example, {0, s, 0x05, 0x00} returns 5, and any other status returns -1.
		if (result[0] == 0x00) {
			char state = result[1];

			// 页号低字节在前
			char[] bytes = Arrays.copyOfRange(result, 2, 4);

			return (((int) bytes[1]) << 8) | bytes[0];

		} else {
			return -1;
		}

	}

	@Override
	public synchronized boolean fingerStoreCharToBuffer(FingerprintWithTLK1NC.BufferEnum bufferID) {
		int ret = 0;
		char[] c_bufferID = new char[2];
		c_bufferID[0] = (char) bufferID.value;

		ret = getDeviceAPI().DAJfingerStoreChar((char) 0x00, c_bufferID);
		return ret == 0 ? true : false;
	}

	@Override
	public byte[] fingerUPTemplateFromBuffer(FingerprintWithTLK1NC.BufferEnum bufferID) {
		char[] c_bufferID = new char[2];
		c_bufferID[0] = (char) bufferID.value;
		char[] retData = getDeviceAPI().DAJfingerUPTemplate((char) 0x00, c_bufferID);
		// A status of 0 means the 1024 template chars start at index 2 and are converted back to
		// bytes.
		if (retData[0] == 0x00) {
			char[] subbyte = Arrays.copyOfRange(retData, 2, 2 + 1024);
			return StringUtility.charsTobytes(subbyte, subbyte.length);
		} else {
			return null;
		}
	}

	@Override
	public synchronized boolean fingerStoreCharToFlashPage(int pageID) {
		int ret = 0;

		if (pageID < 0 || pageID > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		// Flash page ids are encoded low byte first; type 0x01 tells the native call the id is a
		// page.
		char[] c_bufferID = { (char) (pageID & 0xFF), (char) ((pageID >> 8) & 0xFF) };

		ret = getDeviceAPI().DAJfingerStoreChar((char) 0x01, c_bufferID);
		return ret == 0 ? true : false;
	}

	@Override
	public byte[] fingerUPTemplateFromFlashPage(int pageID) {

		if (pageID < 0 || pageID > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		char[] c_pageID = { (char) (pageID & 0xFF), (char) ((pageID >> 8) & 0xFF) };
		char[] retData = getDeviceAPI().DAJfingerUPTemplate((char) 0x01, c_pageID);
		if (retData[0] == 0x00) {
			char[] subbyte = Arrays.copyOfRange(retData, 2, 2 + 1024);
			return StringUtility.charsTobytes(subbyte, subbyte.length);
		} else {
			return null;
		}
	}

	@Override
	public boolean fingerDELTemplatePageID(int pageID) {

		int ret = 0;

		if (pageID < 0 || pageID > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		char[] c_pageID = { (char) (pageID & 0xFF), (char) ((pageID >> 8) & 0xFF) };

		ret = getDeviceAPI().DAJfingerDELTemplate((char) 0x01, c_pageID);
		return ret == 0 ? true : false;
	}

	/**
	 * 
	 * @param pageID       Page of flash
	 * @param bufferID_tar  buffer of char
	 */
	@Override
	public boolean fingerPKTemplate(int pageID, FingerprintWithTLK1NC.BufferEnum bufferID_tar) {

		int ret = 0;

		if (pageID < 0 || pageID > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		char[] c_pageID_Src = { (char) (pageID & 0xFF),  (char) ((pageID >> 8) & 0xFF) };

		char[] c_bufferID_tar = new char[2];
		c_bufferID_tar[0] = (char) bufferID_tar.value;

		// Compares the stored template in a flash page (type 0x01) with a buffer (type 0x00).
		ret = getDeviceAPI().DAJfingerPKTemplate((char) 0x01, c_pageID_Src, (char) 0x00, c_bufferID_tar);
		return ret == 0  ? true : false;
	}

	/**
	 * 
	 * @param bufferID      buffer of char
	 * @param pageID      Page of flash
	 */
	@Override
	public boolean fingerPKTemplate2(FingerprintWithTLK1NC.BufferEnum bufferID, int pageID) {

		int ret = 0;

		if (pageID < 0 || pageID > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		char[] c_pageID_tar = { (char) (pageID & 0xFF), (char) ((pageID >> 8) & 0xFF) };

		char[] c_bufferID_Src = new char[2];
		c_bufferID_Src[0] = (char) bufferID.value;

		// The reverse order of fingerPKTemplate: a buffer is the source and a flash page is the
		// target.
		ret = getDeviceAPI().DAJfingerPKTemplate((char) 0x00, c_bufferID_Src, (char) 0x01, c_pageID_tar);
		return ret == 0 ? true : false;
	}

	/**
	 * 
	 * @param pageID_src   Page of flash
	 * @param pageID_tar   Page of flash
	 */
	@Override
	public boolean fingerPKTemplatePage(int pageID_src, int pageID_tar) {

		int ret = 0;

		if (pageID_src < 0 || pageID_src > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		if (pageID_tar < 0 || pageID_tar > 0x7F) {
			throw new IllegalArgumentException("PageID error");
		}

		char[] c_pageID_Src = { (char) (pageID_src & 0xFF), (char) ((pageID_src >> 8) & 0xFF) };
		char[] c_pageID_tar = { (char) (pageID_tar & 0xFF), (char) ((pageID_tar >> 8) & 0xFF) };

		// Both operands are flash pages, so both type arguments are 0x01.
		ret = getDeviceAPI().DAJfingerPKTemplate((char) 0x01, c_pageID_Src, (char) 0x01, c_pageID_tar);

		return (ret == 0) ? true : false;
	}

}
