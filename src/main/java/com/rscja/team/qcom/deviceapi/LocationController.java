/*
 * Turns a UHF reader's inventory stream for one filtered tag into a 0–100 proximity value that is
 * delivered on the main thread. startLocation2 sets a hardware filter on the target and starts
 * inventory. It then launches a background thread that averages each pass of buffered RSSI
 * readings and posts the mean to a main-looper handler. The handler converts RSSI to a value,
 * reports it, and lets the value decay when updates stop. stopLocation halts inventory and clears
 * the filter, and the worker thread and the handler share the working flag.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class LocationController {

	private final int decrementMessage = 1;//递减值
	private final int updateMessage = 0;
	private final int noTagMessage = 2;//没有找到标签
	/**
	 * Written only by the handler on the main thread, and it decays toward 0 between updates.
	 */
	private int currentValue = 0;//距离值 0~100
	/**
	 * The worker loop reads this on each pass, so clearing it ends the loop.
	 */
	private boolean working = false;

	private LocationHandler handler;
	private IUHFLocationCallback locationCallback;
	private InventoryThread inventoryThread;

	private IUHF reader;
	private IUhfBle bleReader;
	private String logTag = "UhfLocation";

	public LocationController(Context context, IUHF r) {
		this.handler = new LocationHandler(context);
		this.reader = r;
		if (reader instanceof IUhfBle) {
			bleReader = (IUhfBle) reader;
		}
	}

	/**
	 * 开始近距离感应
	 * 
	 * @param target
	 *            目标标签
	 * @param callback
	 *            接收结果
	 * @return true:开始成功；false：开始失败
	 */

	public boolean startLocation2(String target, int bank, int ptr, IUHFLocationCallback callback) {
		if (TextUtils.isEmpty(target)) {
			throw new IllegalArgumentException("label is null!");
		}

		int codeLen = target.length();
		// The filter length is chars × 4 bits, so an odd count such as "ABC" is padded to "ABC0"
		// to give 16 bits, a whole number of bytes.
		if (codeLen % 2 == 1) {
			target = target + "0";
		}

		this.locationCallback = callback;

		if (this.reader != null) {
			if (reader.isWorking()) {
				LogUtility_qcom.myLogDebug(logTag, "startLocation() already start!");
				return false;
			}

			ConnectionStatus status = reader.getConnectStatus();
			if (status != ConnectionStatus.CONNECTED) {
				LogUtility_qcom.myLogDebug(logTag, "startLocation() DISCONNECTED ");
				return false;
			}

			// Because inventory is restricted to the target, the thread can average every buffered
			// read it gets.
			if (!reader.setFilter(bank, ptr, target.length() * 4, target)) {
				LogUtility_qcom.myLogDebug(logTag, "setFilter() fail!");
				return false;
			}

			if (reader.startInventoryTag()) {
				LogUtility_qcom.myLogDebug(logTag, "startLocation true");
				working = true;
				// A thread left from an earlier run is not replaced; a new one is made only after
				// stopLocation has cleared the reference.
				if (inventoryThread == null) {
					LogUtility_qcom.myLogDebug(logTag, "startLocation 111");
					inventoryThread = new InventoryThread();
					inventoryThread.start();
				}
				return true;
			} else {
				LogUtility_qcom.myLogDebug(logTag, "startLocation fail");
			}
		}
		return false;
	}

	/**
	 * 停止
	 */
	public boolean stopLocation() {
		if (working) {
			working = false;
			if (this.reader != null) {
				boolean result = reader.stopInventory();

				LogUtility_qcom.myLogDebug(logTag, "stopLocation result=" + result);
				// 停止inventoryThread
				if (this.inventoryThread != null) {
					// The thread ends on its own once working is false, and this pause gives it a
					// moment before the reference is dropped.
					SystemClock.sleep(10);
					this.inventoryThread = null;
				}

				SystemClock.sleep(100);
				// 清除过滤
				reader.setFilter(1, 32, 0, "00");
			}
		}

		return true;
	}

	private class InventoryThread extends Thread {

		public InventoryThread() {
		}

		@Override
		public void run() {
			float rssi = 0;
			List<UHFTAGInfo> lstUHFTAGInfo = new ArrayList<UHFTAGInfo>();
			// Each pass gathers whatever tags are buffered, drops reads with empty or "N/A" RSSI,
			// and posts their mean RSSI; a no-tag message is posted once when reads stop.
			boolean noTagSent = false;
			while (working) {
				long t1 = SystemClock.uptimeMillis();

				if (bleReader != null) {
					List<UHFTAGInfo> lst = bleReader.readTagFromBufferList_EpcTidUser();
					if (lst != null && lst.size() > 0) {
						for (UHFTAGInfo info : lst) {
							if (!TextUtils.isEmpty(info.getRssi()) && !info.getRssi().equals("N/A")) {
								lstUHFTAGInfo.add(info);
							}
						}
					} else {
						SystemClock.sleep(1);
					}
				} else {
					UHFTAGInfo info = reader.readTagFromBuffer();
					if (info != null) {
						if (!TextUtils.isEmpty(info.getRssi()) && !info.getRssi().equals("N/A")) {
							lstUHFTAGInfo.add(info);
						}
					} else {
						SystemClock.sleep(1);
					}
				}

				if (lstUHFTAGInfo.size() > 0) {
					rssi = 0;
					for (int i = 0; i < lstUHFTAGInfo.size(); i++) {
						// Commas are turned into dots so a value like "-50,5" parses; for example,
						// reads of -50 and -60 average to -55.
						rssi = rssi + Float.parseFloat(lstUHFTAGInfo.get(i).getRssi().replace(",", "."));
					}
					rssi = rssi / lstUHFTAGInfo.size();
					rssi = com.rscja.utility.NumberUtility.round(2, rssi);

					handler.sendMessage(handler.obtainMessage(updateMessage, rssi));
					noTagSent = false;
				} else if (!noTagSent) {
					handler.sendMessage(handler.obtainMessage(noTagMessage, (float) 0));
					noTagSent = true;
				}

				long t2 = SystemClock.uptimeMillis();
				// The list is cleared so it holds only the current pass, and each posted mean
				// reflects new reads only.
				lstUHFTAGInfo.clear();
			}
		}
	}

	private int rssiToValue(float rssi) {

		int MAX = 100;
		int PRO = 20;
		int COE = 2;

		// Adds 80, scales by 2.25, then clamps to 1..100 and truncates: -50 gives 67.5 → 67, -36
		// gives 99, -30 gives 112.5 → 100, and -80 or weaker gives 1.
		float x = (float) ((rssi + MAX - PRO) * 2.25);
		x = com.rscja.utility.NumberUtility.round(COE, x);
		if (x > 100) {
			x = 100;
		} else if (x < 1) {
			x = 1;
		}
		return (int) x;
	}

	private class LocationHandler extends Handler {

		public LocationHandler(Context context) {
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == updateMessage) {// 更新
				// A fresh reading cancels any pending decay step so the value does not drop right
				// after an update.
				handler.removeMessages(decrementMessage);
				float rssi = (Float) msg.obj;
				// 0 到 -100 （数值越大，标签越近）
				// 转换为 1 到 100 （数值越大，标签越近）
				currentValue = rssiToValue(rssi);

				if (currentValue < 0) {
					currentValue = 0;
				}

				if (locationCallback != null) {
					locationCallback.getLocationValue(currentValue, true);
				}

				// 1秒内没有新数据则开始递减
				handler.sendEmptyMessageDelayed(decrementMessage, 1000);
			} else if (msg.what == decrementMessage) {// 递减

				// Once a second passes without updates, the value falls by 4 every 100 ms. From 67
				// it reaches 0 after 17 steps, about 1.7 s, and then the chain stops.
				currentValue -= 4;

				if (currentValue < 0) {
					currentValue = 0;
				}
				if (locationCallback != null) {
					locationCallback.getLocationValue(currentValue, false);
				}

				if (currentValue > 0) {
					handler.sendEmptyMessageDelayed(decrementMessage, 100);
				}

			} else if (msg.what == noTagMessage) {
				// Zero is reported only after the decay has already reached 0, so a lost tag does
				// not cut the value to zero abruptly.
				if (locationCallback != null && currentValue == 0) {
					locationCallback.getLocationValue(0, false);
				}
			}
		}
	}

}
