/*
 * Drives a fingerprint module through native DeviceAPI calls and turns its blocking commands into
 * asynchronous operations that report through callbacks. Each start method checks the shared
 * static runing flag, sets it, and launches a worker thread. The worker also starts a
 * MessagePollThread and, when timeOut is positive, a TimeOutThread. Both helpers loop only while
 * runing stays true, and the worker clears it once its native call returns. Progress statuses go
 * out through sendMsg and final results through onComplete as Messages to one Handler, which
 * dispatches them by operation code to whichever callback is set. While an operation runs, a
 * second start reports status 202 to that operation's callback, and timeout and security settings
 * are refused.
 */
package com.rscja.team.mtk.deviceapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.FingerprintWithMorpho;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithMorpho;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/*
 * MTK指纹模组
 */
public class FingerprintWithMorpho_mtk extends DeviceApiBase implements IFingerprintWithMorpho {
	private static final String TAG = "DeviceAPI_Fingerprint";
	private static FingerprintWithMorpho_mtk single = null;
	private static boolean isDebug = StringUtility.isDebug;
	/**
	 * Operation codes used as Message.what, so sendMsg, onComplete, isCallBackNULL and the handler
	 * all pick the callback from the same value.
	 */
	private final int iGRAB = 1;
	private final int iENROLLL = 2;
	private final int iPTCAPTURE = 3;
	private final int iIDENTIFICATION = 4;
	private final int iTEMPLATEVERIFY = 5;
	/**
	 * Static and shared by all workers and helper threads: a start method sets it before its
	 * worker starts, the worker clears it at the end, and the poll and timeout loops read it as
	 * their stop signal.
	 */
	private static boolean runing = false;
	/**
	 * Command sequence number passed to each native call; every worker sets it to 0xff before
	 * calling getCount, so the sequence actually sent is 0.
	 */
	private char mCount = 0;
	private FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack = null;

	private FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack = null;
	private FingerprintWithMorpho.EnrollCallBack enrollCallBack = null;
	private FingerprintWithMorpho.IdentificationCallBack identificationCallBack = null;
	private FingerprintWithMorpho.GrabCallBack grabCallBack = null;
	/**
	 * Status values sent as Message.arg2 to the callbacks' onComplete; the identification failure
	 * path always uses the no-match value.
	 */
	private int RESULT_STATUS_SUCCESS = 0;//结果状态：成功
	private int RESULT_STATUS_CANCEL = -2;//结果状态：取消
	private int RESULT_STATUS_FAILURE = -1;//结果状态：失败
	private int RESULT_STATUS_NO_MATCH = -3;//结果状态：未匹配
	
	//消息
	private final int RESULT_DATA = 1;
	/**
	 * Stored in Message.arg1 so the handler can tell a progress status, whose obj is an Integer,
	 * from a final result, whose obj depends on the operation.
	 */
	private final int RESULT_MSG = 2;
	private final int RESULT_COMPLETE = 3;
	
	/**
	 * Built once in the constructor; init and free take the device name from it, and init also
	 * takes the UART.
	 */
	protected DeviceConfiguration_mtk config;
	protected FingerprintWithMorpho_mtk() throws ConfigurationException {
		config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
	}

	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}


	/**
	 * Increments and wraps to 0 past 255, so values stay within one byte; starting from 0xff, the
	 * increment gives 256, which exceeds 255 and is reset to 0.
	 */
	private synchronized char getCount(){
		mCount++;
		if(mCount > 255){
			mCount = 0;
		}
		
		return mCount;
	}
	
	/**
	 * If building the configuration throws, the exception is only printed, null is returned, and
	 * the next call tries again. The handler field is created during construction, so it is tied
	 * to the Looper of the thread making the first successful call.
	 */
	public synchronized static FingerprintWithMorpho_mtk getInstance()
			throws ConfigurationException {
		if (single == null) {
			synchronized (FingerprintWithMorpho_mtk.class) {
				if (single == null) {
					try {
						single = new FingerprintWithMorpho_mtk();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return single;
	}

	/**
	 *   功能：指纹模块初始化
	 */
	@Override
	public synchronized boolean init() {
		// Opens the module at a fixed 9600 baud; only a native return of 0 counts as success and
		// leads to setPowerOn(true), and any other code is logged and reported as false.
		int ret = getDeviceAPI().MorphoFingerInit(config.getDeviceName(),
				config.getUart(), 9600);
		if (ret == 0) {
			Log.i(TAG, "initMorpho() succ");
			setPowerOn(true);
			return true;
		} else {
			Log.e(TAG, "initMorpho() err:" + ret);
			return false;
		}
	}

	/**
	 *   功能：指纹模块释放
	 */
	@Override
	public boolean free() {
		// Mirrors init: only 0 is success, and only then is setPowerOn(false) called.
		int ret = getDeviceAPI().MorphoFingerFree(config.getDeviceName());
		if (ret == 0) {
			Log.i(TAG, "free() succ");
			setPowerOn(false);
			return true;
		} else {
			Log.e(TAG, "free() err:" + ret);
			return false;
		}
	}
	/**
	 *   功能：指纹数据比对
	 * @param mCount:命令序号
	 * @param iCodeTemplate:数据
	 * @param iTemplateSize:数据长度
	 */
	private byte[] MorphoVerifyPKComp(char mCount,byte[] iCodeTemplate,int iTemplateSize){
		return getDeviceAPI().MorphoVerifyPKComp(mCount,iCodeTemplate,iTemplateSize);
	}
	/**
	 *   功能：指纹模块采集指纹(PKComp)
	 * @param mCount:命令序号
	 * @param iBPmode:采集模式
	 * @return
	 */
	private byte[] morphoCapturePKComp(char mCount, char iBPmode) {
		byte[] iByteRet = getDeviceAPI().MorphoCapturePKComp(mCount, iBPmode);
		return iByteRet;
	}

	/**
	 *   功能：指纹模块采集指纹
	 * @param mCount:命令序号
	 * @param iBPmode:采集模式
	 * @return
	 */
	private byte[] morphoCapture(char mCount, char iBPmode) {
		byte[] iByteRet = getDeviceAPI().MorphoCapture(mCount, iBPmode);
		return iByteRet;
	}
	/**
	 *   功能：指纹注册
	 * @param enrollId:注册ID
	 * @param enrollData:注名
	 * @param mCount:命令序号
 	 * @param imgSavePath:图片保存路径
	 * @param imgName:图片名称
	 * @return
	 */
	private int morphoEnroll(int enrollId, String enrollData, char mCount, String imgSavePath ,String imgName) {
		// The name sent to the device is the decimal text of enrollId, which the identification
		// handler later parses back to an int.
		char[] tName = ("" + enrollId).toCharArray();
		char[] cData = enrollData.toCharArray();
		int iRet = 0;

		// Both arrays are length-prefixed, with element 0 holding the count and the characters
		// following; for enrollId 42 the name becomes {2, '4', '2'}.
		char[] struName = new char[tName.length + 1];
		char[] struData = new char[cData.length + 1];
		int i;

		struName[0] = (char) tName.length;
		for (i = 0; i < tName.length; i++) {
			struName[1 + i] = tName[i];
		}

		struData[0] = (char) cData.length;
		for (i = 0; i < cData.length; i++) {
			struData[1 + i] = cData[i];
		}
		boolean bImgSave = false;//是否保存图片
		// An image is saved only when both directory and file name are non-empty; otherwise an
		// empty path and flag 0 are sent.
		if(imgSavePath !=null && imgSavePath.length() >0 && imgName!=null && imgName.length() >0){
			bImgSave = true;
		}
		
		if(bImgSave){
			iRet = getDeviceAPI().MorphoEnroll(mCount, struName, struData,imgSavePath + File.separator + imgName,1);
		}else{
			iRet = getDeviceAPI().MorphoEnroll(mCount, struName, struData,"",0);
		}
		
		// Any non-zero native code is returned unchanged so EnrollThread can forward it as a
		// status message.
		if (iRet == 0) {
			Log.i(TAG, "morphoEnroll() succ");
			return 0;
		} else {
			Log.e(TAG, "morphoEnroll() err:" + iRet);
			return iRet;
		}
	}

	/**
	 *   功能：指纹模块采集指纹图片
	 * @param mCount:命令序号
	 * @param imgSavePath:图片保存路径
	 * @param imgName:图片名称
	 * @return
	 */
	private int morphoGrab(char mCount, String imgSavePath ,String imgName){
		// The file path is the directory joined to the name with the platform separator; startGrab
		// has already checked both and created the directory.
		return getDeviceAPI().MorphoGrab(mCount, imgSavePath + File.separator + imgName);
	}
	/**
	 *   功能：指纹模块识别指纹信息
	 * @param mCount:命令序号
	 * @return
	 */
	private String[] morphoIdentify(char mCount) {
		if (isDebug) {
			Log.i(TAG, "morphoIdentify() begin");
		}
		byte[] iByteRet = getDeviceAPI().MorphoIdentify(mCount);
		if (isDebug) {
			Log.i(TAG, "morphoIdentify() end");
		}
		// The reply starts with a 4-byte status; on 0 it continues with a one-byte name length,
		// the name bytes, a one-byte data length and the data bytes. For example, status 0, length
		// 2, '4', '2', length 1, 'x' yields {"42", "x"}.
		int iResults = StringUtility.bytesToInt(Arrays.copyOfRange(iByteRet, 0, 4));
		if (iResults == 0) {
			int offset1 = 4;
			// Masking with 0xff reads the length byte unsigned, so lengths 128 to 255 do not turn
			// negative.
			int iNameSize = iByteRet[offset1]& 0xff;

			int offset2 = offset1 + 1;
			int iEndOffset = offset2 + iNameSize;
			byte[] tStruName = Arrays.copyOfRange(iByteRet, offset2, iEndOffset);

			int offset3 = iEndOffset;
			int iDataSize = iByteRet[offset3]& 0xff;
			int offset4 = offset3 + 1;
			int iEndOffset4 = offset4 + iDataSize;
			byte[] buCData = Arrays.copyOfRange(iByteRet, offset4, iEndOffset4);

			char[] cStruName = StringUtility.bytesTochars(tStruName,tStruName.length);
			char[] cData = StringUtility.bytesTochars(buCData,buCData.length);

			String name = new String(cStruName);
			String data = new String(cData);

			String[] strs = new String[] { name, data }; 
			if (isDebug) {
				Log.i(TAG, "morphoIdentify() ok");
			}
			return strs;
		} else {
			Log.e(TAG, "morphoIdentify() err:" + iResults);
			// Failure returns a single element holding the status as text; IdentificationThread
			// tells the two cases apart by array length.
			return new String[] { String.valueOf(iResults) };
		}

	}

	//停止指纹
	private boolean morphoStop() {
		// Both stop and cancel report true only when the native call returns 0.
		return getDeviceAPI().MorphoStop() == 0;
	}
	
	//取消指纹
	private boolean morphoCancel() {
		return getDeviceAPI().MorphoCancel() == 0;
	}
	
	//消息轮询线程
	private class MessagePollThread extends Thread{
		
		/**
		 * Operation code attached to every status this poller forwards.
		 */
		int msgType = 0;//消息类型
		public MessagePollThread(int msgType){
			this.msgType = msgType;
		}
		
		
		@Override
		public void run() {
			// Last forwarded status. It starts at 0, so an initial status of 0 is not forwarded,
			// and the same status is sent again only after a different one has come in between.
			int iRet = 0;
			int iStatus = -1;
			while (runing){
				
				iStatus = getDeviceAPI().MorphoFingerMessage();
				// -1 from the native poll counts as no new status and is never forwarded.
				if(iStatus!=-1 && iRet!=iStatus){
					sendMsg(iStatus, msgType);
					if (isDebug){Log.i(TAG, "MorphoMessage  isstatus=" + iStatus);}
					iRet = iStatus;
				}
				
				try {
					// Polls about every 20 ms until the worker clears runing; an interrupt is only
					// logged and polling goes on.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}		
	}
	
	/**
	 * 向句柄发消息
	 * @param msg
	 * @param what
	 */
	private void sendMsg(int msg, int what){
		// Drops the message early when the matching callback is unset; the status is boxed into
		// Message.obj and read back by the handler through toString and parseInt.
		if (isCallBackNULL(what)){	return; }
		
		if(isDebug){
			Log.i(TAG, "sendMsg msg=" + msg);
		}
		
		Message message = Message.obtain();
		message.arg1 = RESULT_MSG ;
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	/**
	 * 检查回调是否空
	 * @param what
	 * @return
	 */
	private boolean isCallBackNULL(int what){
		// Covers grab, enroll, capture and identification only; template-verify has no branch
		// here, so its messages are always posted and the handler's own null check drops them.
		if (what == iENROLLL && enrollCallBack == null) {
			if (isDebug) {
				Log.i(TAG, "what==iENROLLL && enrollCallBack==null");
			}
			return true;
		}else if (what == iPTCAPTURE && ptCaptureCallBack == null) {
			if (isDebug) {
				Log.i(TAG, "what==iPTCAPTURE && ptCaptureCallBack==null");
			}
			return true;
		}else if (what == iIDENTIFICATION && identificationCallBack == null) {
			if (isDebug) {
				Log.i(TAG, "what==iIDENTIFICATION && identificationCallBack==null");
			}
			return true;
		}else if (what == iGRAB && grabCallBack == null) {
			if (isDebug) {
				Log.i(TAG, "what==iGRAB && grabCallBack==null");
			}
			return true;
		}
		return false;
	}

	/**
	 *   验证指纹特征数据
	 * @param iTemplate
	 * @param iTemplateSize
	 */
	@Override
	public synchronized void startTemplateVerify(byte[] iTemplate, int iTemplateSize){
		if (isDebug) {
			Log.i(TAG, "StartTemplateVerify =>runing=" + runing);
		}
		
		// A missing template or a size below 1 is reported as status 203 and nothing is started.
		// The length actually sent to the device comes from the template array itself.
		if(iTemplate == null || iTemplateSize <= 0){//说明调用失败
			sendMsg(203,iTEMPLATEVERIFY);
			return;
		}
		
		// A busy module reports 202 to the template-verify callback and starts nothing; otherwise
		// runing is set before the thread starts so the poll and timeout loops see it true.
		if (runing) {
			sendMsg(202,iTEMPLATEVERIFY);
			return;
		}
		runing = true;
		new TemplateVerifyThread(iTemplate).start();
	}
	
	/**
	 * 验证指纹模版是异步执行
	 */
	class TemplateVerifyThread extends Thread {
		byte[] template = null;
		public TemplateVerifyThread(byte[] template){
			this.template = template;
		}
		
		public boolean verifyTemplate(byte[] iTemplate) {
			mCount = 0xff;
			// The whole native reply is read as one integer; 0 means the template matched, and the
			// same value is also forwarded as a progress status.
			int result = StringUtility.bytesToInt(MorphoVerifyPKComp(getCount(),iTemplate, iTemplate.length));
			
			sendMsg(result,iTEMPLATEVERIFY);
			return result == 0;
		}
		
		@Override
		public void run() {
			//启动消息轮询线程，获取最新的消息
			new MessagePollThread(iTEMPLATEVERIFY).start();
			
			// The helpers start before the blocking native call so that status polling and the
			// timeout run while it waits.
			if(timeOut > 0){
				//启动超时时间线程
				new TimeOutThread(timeOut).start();
			}
			
			if(verifyTemplate(template)){
				onComplete(true, "", "", null,RESULT_STATUS_SUCCESS,iTEMPLATEVERIFY); 
			}else{
				onComplete(false, "", "", null,RESULT_STATUS_FAILURE,iTEMPLATEVERIFY); 
			}
			// Clearing runing ends the poll and timeout loops and lets the next start method
			// proceed.
			runing = false;
		}
	}
	
	
	/**
	 *   超时时间（秒）
	 */
	private int timeOut = 0;
	/**
	 * Watches a running operation and calls morphoStop once the limit has passed; it exits without
	 * stopping anything if runing clears first.
	 */
	private class TimeOutThread extends Thread {
		int timeoutMillis = 0;
		/**
		 * The start time is taken when the thread object is built, which each worker does just
		 * before starting it.
		 */
		long startTime = System.currentTimeMillis();
		
		/**
		 *   设置超时时间 （n秒后自动停止指纹命令）
		 * @param timeOutSecond 
		 */
		public TimeOutThread(int timeOutSecond) {
            // Converts seconds to milliseconds; setTimeOut accepts only 5 or more, so the smallest
            // limit is 5000 ms.
            this.timeoutMillis = timeOutSecond*1000;
		}
		
		@Override
		public void run() {
			if(isDebug){
				Log.i(TAG, "开始超时时间线程 runing="+runing);
			}
			
			//超时时间停止指纹线程
			while (runing) {
				
				//如果 迭代时间超过超时时间，则停止指令
				if((System.currentTimeMillis() - startTime) > timeoutMillis){
					if(isDebug){
						Log.i(TAG, "已经超时停止采集TimeOutThread====>  stopPtCapture=");
					}
					// Only the stop command is sent here; the worker still clears runing after its
					// own native call returns.
					morphoStop();
					return;
				}
				
				try {
					Thread.sleep(50);
				} catch (InterruptedException e){
					e.printStackTrace();
				}
			}
			if(isDebug){
				Log.i(TAG, "指纹采集成功,停止超时时间线程 runing="+runing);
			}
		}
	}
	
	
	/**
	 *   采集指纹
	 */
	@Override
	public void startPtCapture(boolean iDelayed) {
		if (isDebug) {
			Log.i(TAG, "StartPtCapture =>runing=" + runing);
		}
		if (runing) {
			sendMsg(202,iPTCAPTURE);
			return;
		}
		
		runing = true;
		new CaptureThread(iDelayed).start();
	}
	
	/**
	 * 指纹采集成功后停止指纹
	 */
	@Override
	@Deprecated
	public boolean stopPtCapture(){
		return false;
	}
	
	/**
	 * 采集指纹线程是异步采集
	 */
	class CaptureThread extends Thread {

		/**
		 * Mode passed to the native capture: 1 when delayed capture was requested, otherwise 0.
		 */
		char iDelayed = 0;
		int resultStatus = RESULT_STATUS_FAILURE;
		public CaptureThread(boolean iDelayed){
			if(iDelayed){
				this.iDelayed = 1;
			}
			else{
				this.iDelayed = 0;
			}
		}
		
		private byte[] capture(char iDelayed1) {
			mCount = 0xff;
			byte[] capture = morphoCapture(getCount(),iDelayed1);
			
            // Reply layout: 4-byte status, 4-byte payload length, then the payload; with status 0
            // and length 512 the result is bytes 8 to 519.
            int status = StringUtility.bytesToInt(Arrays.copyOfRange(capture, 0, 4));
            
            // Negative and positive statuses are both failures and only 0 returns data; the status
            // is forwarded to the callback in every case.
            if(status < 0){
            	resultStatus = RESULT_STATUS_FAILURE;
            	sendMsg(status,iPTCAPTURE);
            	return null;
            }
            else if(status==0){
            	resultStatus = RESULT_STATUS_SUCCESS;
            	sendMsg(0,iPTCAPTURE);
            	return Arrays.copyOfRange(capture, 8, 8 + StringUtility.bytesToInt(Arrays.copyOfRange(capture, 4, 8)));
            }else{
            	resultStatus = RESULT_STATUS_FAILURE;
            	sendMsg(status,iPTCAPTURE);
            	return null;
            }
		}

		@Override
		public void run() {
			//启动消息轮询线程，获取最新的消息
			new MessagePollThread(iPTCAPTURE).start();
			
			if(timeOut > 0){
				//启动超时时间线程
				new TimeOutThread(timeOut).start();
			}
			
			byte[] capture = capture(iDelayed);
			// A null result means failure; it is still passed on as the data so the handler
			// reports false.
			if (capture == null) {
				onComplete(false, "", "", capture,resultStatus,iPTCAPTURE); 
			} else {
				onComplete(true, "", "", capture, resultStatus,iPTCAPTURE); 
			}
			runing = false;
		}
	}

	/**
	 * 指纹采集图片成功回调
	 */
	@Override
	public void setGrabCallBack(FingerprintWithMorpho.GrabCallBack callback) {
		this.grabCallBack = callback;
	}
	/**
	 *   采集指纹图片
	 */
	@Override
	public void startGrab(String imgDir,String imgName) {
		// Argument checks come after the busy check, so a busy module reports 202 even for bad
		// arguments, while bad arguments on an idle module throw instead of going through the
		// callback.
		Log.i(TAG, "StartGrab =>runing = " + runing);
		if (isDebug) {
			Log.i(TAG, "StartGrab =>runing = " + runing);
		}
		if (runing) {
			sendMsg(202,iGRAB);
			return;
		}
		
		if(imgDir == null || imgDir.length() == 0 || 
				imgName == null || imgName.length() == 0){
			throw new IllegalArgumentException("invalid directory or invalid imgName!");
		}
		
		if(!imgName.endsWith(".wsq")){
			throw new IllegalArgumentException("The image format must be wsq!");
		}
		
		// The directory is created when missing; an existing plain file with that name fails the
		// isDirectory check and throws.
		File dir = new File(imgDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("invalid directory!");
		}
		runing = true;
		
		new GrabThread(imgDir,imgName).start();
	}
	
	/**
	 * 采集指纹线程是异步采集
	 */
	class GrabThread extends Thread {

		String imgDir ;
		String imgName;
		
		int resultStatus = RESULT_STATUS_FAILURE;
		public GrabThread(String imgDir,String imgName){
			this.imgDir = imgDir;
			this.imgName = imgName;
		}
		
		/**
		 * Same status rule as capture: 0 succeeds, anything else fails, and the status is always
		 * forwarded before returning.
		 */
		private boolean grab(String imgDir1,String imgName1) {
			mCount = 0xff;
			Log.i(TAG, "ThreadGrab grab");
			
			int iStatus = morphoGrab(getCount(), imgDir1, imgName1);
			if(iStatus < 0){
				Log.i(TAG, "ThreadGrab iStatus<0");
            	resultStatus = RESULT_STATUS_FAILURE;
            	sendMsg(iStatus,iGRAB);
            	return false;
            }
            else if(iStatus==0){
            	Log.i(TAG, "ThreadGrab iStatus==0");
            	resultStatus = RESULT_STATUS_SUCCESS;
            	sendMsg(0,iGRAB);
            	return true;
            }else{
            	Log.i(TAG, "ThreadGrab else");
            	resultStatus = RESULT_STATUS_FAILURE;
            	sendMsg(iStatus,iGRAB);
            	return false;
            }
		}

		@Override
		public void run() {
			Log.i(TAG, "ThreadGrab run true");
			//启动消息轮询线程，获取最新的消息
			new MessagePollThread(iGRAB).start();
			
			if(timeOut > 0){
				Log.i(TAG, "ThreadGrab timeOut = " + timeOut);
				//启动超时时间线程
				new TimeOutThread(timeOut).start();
			}
			
			if (grab(imgDir,imgName)) {
				Log.i(TAG, "ThreadGrab onComplete true");
				onComplete(true, "", "", null, resultStatus,iGRAB); 
			} else {
				Log.i(TAG, "ThreadGrab onComplete false");
				onComplete(false, "", "", null,resultStatus,iGRAB); 
			}
			runing = false;
			
		}
	}
	
	
	/**
	 *   采集指纹 (PKComp)
	 */
	@Override
	public void startPtCapturePKComp(boolean iDelayed) {
		// Same flow as startPtCapture, but the worker uses the PKComp capture command; it shares
		// the capture callback and operation code.
		if (isDebug) {
			Log.i(TAG, "StartPtCapture =>runing=" + runing);
		}
		if (runing) {
			sendMsg(202,iPTCAPTURE);
			return;
		}
		
		runing = true;
		new PkCaptureThread(iDelayed).start();
	}
	
	/**
	 * 采集指纹线程是异步采集
	 */
	class PkCaptureThread extends Thread {

		char iDelayed = 0;
		int resultStatus = RESULT_STATUS_FAILURE;
		public PkCaptureThread(boolean iDelayed){
			if(iDelayed){
				this.iDelayed = 1;
			}
			else{
				this.iDelayed = 0;
			}
		}
		
		/**
		 * Parses the reply exactly as CaptureThread.capture does; only the native command differs.
		 */
		private byte[] capturePkComp(char iDelayed1) {
			mCount = 0xff;
			byte[] capture = morphoCapturePKComp(getCount(),iDelayed1);
			
            int status = StringUtility.bytesToInt(Arrays.copyOfRange(capture, 0, 4));
            
            if(status < 0){
            	resultStatus = RESULT_STATUS_FAILURE;
            	sendMsg(status,iPTCAPTURE);
            	return null;
            }
            else if(status==0){
            	resultStatus = RESULT_STATUS_SUCCESS;
            	sendMsg(0,iPTCAPTURE);
            	return Arrays.copyOfRange(capture, 8, 8 + StringUtility.bytesToInt(Arrays.copyOfRange(capture, 4, 8)));
            }else{
            	resultStatus = RESULT_STATUS_FAILURE;
            	sendMsg(status,iPTCAPTURE);
            	return null;
            }
		}

		@Override
		public void run() {
			//启动消息轮询线程，获取最新的消息
			new MessagePollThread(iPTCAPTURE).start();
			
			if(timeOut > 0){
				//启动超时时间线程
				new TimeOutThread(timeOut).start();
			}
			
			byte[] capture = capturePkComp(iDelayed);
			if (capture == null) {
				onComplete(false, "", "", capture,resultStatus,iPTCAPTURE); 
			} else {
				onComplete(true, "", "", capture, resultStatus,iPTCAPTURE); 
			}
			runing = false;
		}
	}
	

	/**
	 *   指纹注册
	 * @param enrollId  :
	 * @param enrollData
	 */
	@Override
	public void startEnroll(int enrollId, String enrollData){
		if (isDebug) {
			Log.i(TAG, "startEnroll =>runing=" + runing);
		}
		// This overload saves no image: EnrollThread keeps its empty path and name, so
		// morphoEnroll sends flag 0.
		if (runing) {
			sendMsg(202,iENROLLL);
			return;
		}
		runing = true;
		new EnrollThread(enrollId,enrollData).start();
	}
	
	/**
	 * 指纹注册
	 * @param enrollId
	 * @param enrollData
	 * @param imgSavePath
	 * @param imgName
	 */
	@Override
	public void startEnroll(int enrollId, String enrollData ,String imgSavePath,String imgName)throws IOException{
		if (isDebug) {
			Log.i(TAG, "startEnroll =>runing=" + runing);
		}
		if (runing) {
			sendMsg(202,iENROLLL);
			return;
		}
		
		// The image arguments are checked here and throw, while enrollId and enrollData are
		// checked later inside EnrollThread.
		if(imgSavePath == null || imgSavePath.length() == 0 || 
				imgName == null || imgName.length() == 0){
			throw new IllegalArgumentException("invalid directory or invalid imgName!");
		}
		
		if(!imgName.endsWith(".wsq")){
			throw new IllegalArgumentException("The image format must be wsq!");
		}
		
		File dir = new File(imgSavePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("invalid directory!");
		}
		
		runing = true;
		new EnrollThread(enrollId,enrollData,imgSavePath,imgName).start();
	}
	
	/**
	 *   指纹注册成功后停止注册
	 * @return
	 */
	@Override
	@Deprecated
	public boolean stopEnroll() {
		return false;
	}

	/**
	 *   指纹注册是异步执行
	 */
	class EnrollThread extends Thread {

		/**
		 * The empty path and name defaults are what the two-argument constructor leaves in place.
		 */
		int enrollId = -1;
		String enrollData = "";
		String imgSavePath = "";
		String imgName = "";
		
		private EnrollThread(int enrollId, String enrollData){
			this.enrollId = enrollId;
			this.enrollData = enrollData;
		}
		
		private EnrollThread(int enrollId, String enrollData ,String imgSavePath,String imgName){
			this.enrollId = enrollId;
			this.enrollData = enrollData;
			this.imgSavePath = imgSavePath;
			this.imgName = imgName;
		}
		
		private boolean enroll(String imgSavePath,String imgName) {
			mCount = 0xff;
			int iRet = morphoEnroll(enrollId, enrollData, getCount() ,imgSavePath,imgName);
			sendMsg(iRet,iENROLLL);
			// Any non-zero code, negative or positive, is failure; the code itself has already
			// gone to the callback.
			if(iRet<0){
				return false;
			}
            if (iRet == 0) {
            	return true;
            } else {
            	return false;
            }
		}

		@Override
		public void run() {
			//参数校验
			//参数无效时返回203错误码
			if(enrollId<0 || enrollData.isEmpty()){
				sendMsg(203,iENROLLL);
				onComplete(false, "", "", null,RESULT_STATUS_FAILURE,iENROLLL); 
				runing = false;
				return;
			}
			
			//启动消息轮询线程，获取最新的消息
			new MessagePollThread(iENROLLL).start();
			
			if(timeOut > 0){
				//启动超时时间线程
				new TimeOutThread(timeOut).start();
			}
			
			if (enroll(imgSavePath,imgName)) {
				onComplete(true, "", "", null,RESULT_STATUS_SUCCESS,iENROLLL);
			} else {
				onComplete(false, "", "", null,RESULT_STATUS_FAILURE,iENROLLL);
			}
			runing = false;
		}
	}

	/**
	 *   停止指纹实名制
	 * @return
	 */
	@Override
	@Deprecated
	public boolean stopIdentification() {
		// Sends nothing to the device and always returns false.
		return false;
	}

	/**
	 * 开始实名制
	 */
	@Override
	public void startIdentification() {
		if (isDebug) {
			Log.i(TAG, "startIdentify =>runing=" + runing);
		}
		if (runing) {
			sendMsg(202,iIDENTIFICATION);
			return;
		}
		runing = true;
		new IdentificationThread().start();
	}

	class IdentificationThread extends Thread {

		public String[] identify() {
			mCount = 0xff;
			String[] result = morphoIdentify(getCount());
			// Two elements means morphoIdentify parsed a match; otherwise element 0 is the failure
			// status text, parsed back to an int to forward it.
			if (result.length == 2) {
				if (isDebug) {
					Log.i(TAG, "ThreadIdentification 11");
				}
				sendMsg(0, iIDENTIFICATION);
				return result;
			} else {
				if (isDebug) {
					Log.i(TAG, "ThreadIdentification 22");
				}
				sendMsg(Integer.parseInt(result[0]),iIDENTIFICATION);
				return null;
			}
		}

		@Override
		public void run() {
			//启动消息轮询线程，获取最新的消息
			new MessagePollThread(iIDENTIFICATION).start();
			
			if(timeOut > 0){
				//启动超时时间线程
				new TimeOutThread(timeOut).start();
			}
			
			String[] result = identify();
			
			if (isDebug) {
				Log.i(TAG, "getData()执行完成");
			}

			if (result == null) {
				// Every identification failure completes with the no-match status, whatever code
				// the device returned.
				onComplete(false, "", "", null,RESULT_STATUS_NO_MATCH,iIDENTIFICATION);
			} else {
				onComplete(true, result[0], result[1], null,RESULT_STATUS_SUCCESS,iIDENTIFICATION);
			}
			runing = false;
		}
	}
	
	/**
	 * 发送完成的消息，需要设置状态码
	 * @param result 是否成功 
	 * @param info 信息
	 * @param info2
	 * @param data
	 * @param resultKey 结果状态
	 * @param msgType 1,2,3,4,5
	 */
	private void onComplete(boolean result, String info, String info2,
			byte[] data,int resultKey,int msgType) {
		
		// The completion message sets arg1 to mark it final and arg2 to the result status. obj
		// depends on the operation: a name/data pair or null for identification, the boolean for
		// enroll, verify and grab, and the byte array for capture.
		if(isDebug){
			Log.i(TAG, "---------onComplete-------------");
		}
		
		if(isCallBackNULL(msgType)){
			return;
		}
		
		Message message = Message.obtain();
		message.what = msgType;
		message.arg1 = RESULT_COMPLETE;//结果信息
		message.arg2 = resultKey;//结果状态
		switch (msgType) {
			case iIDENTIFICATION:
				if (result) {
					String str[] = new String[2];
					str[0] = info;
					str[1] = info2;
					message.obj = str;
				} else {
					message.obj = null;
				} 
				break;
			case iENROLLL:
				message.obj = result;
				break;
			case iPTCAPTURE:
				message.obj = data;
				break;
			case iTEMPLATEVERIFY:
				message.obj = result;
			case iGRAB:
				message.obj = result;
			default:
				break;
		}
		handler.sendMessage(message);
	}
	
	/**
	 * Built with the no-argument constructor, so messages are handled on the Looper of the thread
	 * that created this instance, and every callback runs there rather than on the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDebug) {
				Log.i(TAG, "handler---->handleMessage");
			}
			switch (msg.what) {
			case iTEMPLATEVERIFY:
				if (templateVerifyCallBack == null) {
					return;
				}
				if (msg.arg1 == RESULT_MSG) {
					// Progress statuses are turned into text by FingerprintWithMorpho.getStatusMsg
					// and passed on together with the raw code.
					templateVerifyCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(Integer.parseInt(msg.obj.toString())),Integer.parseInt(msg.obj.toString()));
				}else if (msg.arg1 == RESULT_COMPLETE) {
					
					// parseBoolean of the boxed Boolean's text gives back the worker's verify
					// result.
					boolean iRet = Boolean.parseBoolean(msg.obj.toString());
					templateVerifyCallBack.onComplete(iRet,msg.arg2);
				}
				break;
			case iGRAB:
				if (grabCallBack == null) {
					return;
				}
				
				if (msg.arg1 == RESULT_MSG) {
					int status = Integer.parseInt(msg.obj.toString());
					grabCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status),status);
				}else if (msg.arg1 == RESULT_COMPLETE) {
					if(!(Boolean) msg.obj){
						grabCallBack.onComplete(false,msg.arg2);
					}else{
						grabCallBack.onComplete(true,msg.arg2);
					}
				}
				break;
			case iIDENTIFICATION:
				if (isDebug) {
					Log.i(TAG, "iIDENTIFICATION");
				}
				if (identificationCallBack == null) {
					if (isDebug) {
						Log.i(TAG, "identificationCallBack==null");
					}
					return;
				}
				
				if (isDebug) {
					Log.i(TAG, "identificationCallBack2222 msg.arg1="+msg.arg1);
				}
				
				if (msg.arg1 == RESULT_MSG) {//消息
					if (isDebug) {
						Log.i(TAG, "发送消息");
					}
					int status = Integer.parseInt(msg.obj.toString());
					identificationCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status),status);
					if (isDebug) {
						Log.i(TAG, "发送消息完成");
					}
				}else if (msg.arg1 == RESULT_COMPLETE) {//完成
					//数据是否不为空 
					String str[] = (String[]) msg.obj;
					// On success str[0] is the stored name, the decimal enrollId text written by
					// morphoEnroll, so it is parsed to int; failure reports id -1 and empty data.
					if (str != null) {
						identificationCallBack.onComplete(true,
								Integer.parseInt(str[0]), str[1],msg.arg2);
					} else {
						identificationCallBack.onComplete(false, -1, "",msg.arg2);
					}
				}
				break;
			case iPTCAPTURE:
				if (ptCaptureCallBack == null) {
					return;
				}

				if (msg.arg1 == RESULT_MSG) {
					int status = Integer.parseInt(msg.obj.toString());
					ptCaptureCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status),status);
				}else if (msg.arg1 == RESULT_COMPLETE) {
					// A null array means capture failed; otherwise the payload cut from the reply
					// is handed over.
					byte[] data = (byte[]) msg.obj;
					if (data == null) {
						ptCaptureCallBack.onComplete(false, null,msg.arg2);
					} else {
						ptCaptureCallBack.onComplete(true, data,msg.arg2);
					}
				}
				
				break;
			case iENROLLL:
				if (enrollCallBack == null) {
					return;
				}
				
				if (msg.arg1 == RESULT_MSG) {
					int status = Integer.parseInt(msg.obj.toString());
					enrollCallBack.messageInfo(FingerprintWithMorpho.getStatusMsg(status),status);
				}else if (msg.arg1 == RESULT_COMPLETE) {
					boolean iRet = Boolean.parseBoolean(msg.obj.toString());
					enrollCallBack.onComplete(iRet,msg.arg2);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 *   获取PIDSN码
	 * @return
	 */
	@Override
	public synchronized String getMorphoPIDSN() {
		byte[] pIDSN = getDeviceAPI().MorphoPIDSN();

		// Uses the same reply layout as capture; on status 0 the payload bytes are decoded with
		// the platform default charset, and any other status gives an empty string.
		int flag = StringUtility.bytesToInt(Arrays.copyOfRange(pIDSN, 0, 4));
		if (flag == 0) {

			pIDSN = Arrays.copyOfRange(pIDSN, 8, 8 + StringUtility.bytesToInt(Arrays.copyOfRange(pIDSN, 4, 8)));
			String PIDSN = new String(pIDSN);
			return PIDSN;
		} else {
			return "";
		}
	}

	/**
	 *   获取描述码
	 * @return
	 */
	@Override
	public synchronized String getMorphoDescriptor() {
		byte[] result = getDeviceAPI().MorphoDescriptor();
		// Same layout and rule as getMorphoPIDSN: status 0 yields the decoded payload, anything
		// else an empty string.
		if (StringUtility.bytesToInt(Arrays.copyOfRange(result, 0, 4)) == 0){
			result = Arrays.copyOfRange(result, 8, 8 + StringUtility.bytesToInt(Arrays.copyOfRange(result, 4, 8)));
			String s = new String(result);
			return s;
		}else{
			return "";
		}
	}

	/**
	 *   设置密钥（不足24字节补0，超出截断）
	 * @param pData
	 * @return
	 */
	@Override
	public boolean setMorphoLoadKs(byte[] pData) {
		int iRet;
		synchronized (this) {
			// Keys are always sent as exactly 24 bytes: a 10-byte key is copied into a zeroed
			// array, leaving bytes 10 to 23 at 0, and a 30-byte key keeps only its first 24 bytes.
			// Null or empty input returns false without a device call.
			if(pData == null || pData.length == 0){
				return false;
			}
			
			byte[] pKeyValue = new byte[24];
			if(pData.length > 24){
				pData = Arrays.copyOfRange(pData, 0, 24);
			}
			else if(pData.length < 24){
				for (int i=0;i<pData.length ;i++) {
					pKeyValue[i] = pData[i];
				}
				pData = pKeyValue;
			}
			
			iRet = getDeviceAPI().MorphoLoadKs(pData);
		}
		return iRet == 0;
	}

	/**
	 *   清空指纹库
	 * @return
	 */
	@Override
	public synchronized boolean morphoEraseAllBase() {
		// Returns false while runing is set; otherwise only a native 0 counts as success.
		if(runing){
			return false;
		}
		return getDeviceAPI().MorphoEraseAllBase() == 0;
	}

	/**
	 *   获取安全等级
	 * @return
	 */
	@Override
	public synchronized int getMorphoSecurityLevel() {
		// Returns -1 while an operation runs instead of querying the device.
		if(runing){
			return -1;
		}
		return getDeviceAPI().MorphoGetSecurityLevel();
	}

	/**
	 *   设置安全等级
	 * @param iLevel
	 * @return
	 */
	@Override
	public synchronized boolean setMorphoSecurityLevel(int iLevel) {
		if(runing){
			return false;
		}
		
		// Only levels 0, 1 and 2 are sent; anything else returns false with no device call.
		if(iLevel < 0 || iLevel >2){
			return false;
		}
		
		return getDeviceAPI().MorphoSetSecurityLevel(iLevel) == 0;
	}

	@Override
	public void setIdentificationCallBack(FingerprintWithMorpho.IdentificationCallBack identificationCallBack) {
		// The handler reads the callback fields when each message is handled, so a message already
		// posted goes to whichever callback is set at that moment.
		this.identificationCallBack = identificationCallBack;
	}

	@Override
	public void setPtCaptureCallBack(FingerprintWithMorpho.PtCaptureCallBack ptCaptureCallBack) {
		this.ptCaptureCallBack = ptCaptureCallBack;
	}

	@Override
	public void setPtEnrollCallBack(FingerprintWithMorpho.EnrollCallBack enrollCallBack) {
		this.enrollCallBack = enrollCallBack;
	}

	@Override
	public void setTemplateVerifyCallBack(FingerprintWithMorpho.TemplateVerifyCallBack templateVerifyCallBack) {
		this.templateVerifyCallBack = templateVerifyCallBack;
	}

	@Override
	public synchronized boolean setTimeOut(int timeOut) {
		// Values under 5 seconds and changes during a running operation are rejected; each worker
		// reads timeOut when it runs, so a new value applies from the next start.
		if(timeOut < 5){//最少是5
			return false;
		}
		if(runing){
			return false;
		}
		
		this.timeOut = timeOut;//超时时间为n秒，n秒后自动停止指纹命令
		
		return true;
	}
}
