/*
 * Tracks several tags by proximity value and compass heading for a radar-style display.
 * startRadarLocation2 registers an orientation-sensor listener whose callbacks keep the latest
 * azimuth in angle, then sets a filter and starts inventory with a worker thread. The thread keeps
 * a byte-sorted list of tag entries and merges each read through updateTag and findTagIndex. After
 * each read or batch it posts a copy to a main-looper handler that hands the list to the callback.
 * stopRadarLocation unregisters the sensor, ends the loop, stops inventory and clears the filter.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.LinkedList;
import java.util.List;

public class RadarLocationController implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor sensor = null;
	/**
	 * Written by sensor callbacks and read by the worker thread; it holds whole degrees of
	 * azimuth.
	 */
	private int angle = 0;

	private IUHFRadarLocationCallback radarCallback;
	private RadarHandler handler;
	private final String logTag = "UhfRadarLocation";
	private IUHF reader;
	private IUhfBle bleReader;
	private boolean working = false;
	private RadarInventoryThread inventoryThread;

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// values[0] of the orientation sensor is the azimuth in degrees, and the cast drops
			// the fraction.
			angle = (int) sensorEvent.values[0];
			radarCallback.getAngleValue(angle);
		}
	}

	public RadarLocationController(Context context, IUHF r) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);// 获取方向传感器

		handler = new RadarHandler(context);
		this.reader = r;
		if (reader instanceof IUhfBle) {
			bleReader = (IUhfBle) reader;
		}
	}

	public boolean startRadarLocation2(String target, int bank,  int ptr, IUHFRadarLocationCallback callback) {
		boolean registered = false;
		if (sensor != null) {
			registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}

		// Returns before touching the reader when there is no orientation sensor or registration
		// fails.
		if (!registered) {
			LogUtility_qcom.myLogErr(logTag, "The device does not support directional sensors!");
			return false;
		}

		int codeLen = 0;
		if (TextUtils.isEmpty(target)) {
			// An empty target leaves codeLen at 0 and gives a zero-bit filter, the same form
			// stopRadarLocation uses to clear it.
			target = "00";
		} else {
			codeLen = target.length();
			if (codeLen % 2 == 1) {
				target = target + "0";
				// Padding keeps codeLen × 4 a whole number of bytes, so 3 chars become 4 chars and
				// 16 bits.
				codeLen++;
			}
		}

		this.radarCallback = callback;

		if (this.reader != null) {
			if (reader.isWorking()) {
				LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() already start!");
				return false;
			}

			ConnectionStatus status = reader.getConnectStatus();
			if (status != ConnectionStatus.CONNECTED) {
				LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() DISCONNECTED ");
				return false;
			}
			if (!reader.setFilter(bank, ptr, codeLen * 4, target)) {
				LogUtility_qcom.myLogDebug(logTag, "startRadarLocation setFilter() fail!");
				return false;
			}

			if (reader.startInventoryTag()) {
				LogUtility_qcom.myLogInfo(logTag, "startRadarLocation startInventoryTag true");
				working = true;
				if (inventoryThread == null) {
					// The bank is handed to the thread so each read is keyed by the same memory
					// area that the filter matched.
					inventoryThread = new RadarInventoryThread(bank);
					inventoryThread.start();
				}
				return true;
			} else {
				LogUtility_qcom.myLogDebug(logTag, "startRadarLocation startInventoryTag fail");
			}
		}
		return false;
	}

	public boolean stopRadarLocation() {
		boolean result = false;

		sensorManager.unregisterListener(this);

		if (working) {
			working = false;
			if (this.reader != null) {
				result = reader.stopInventory();

				LogUtility_qcom.myLogDebug(logTag, "stopLocation result=" + result);

				SystemClock.sleep(100);
				inventoryThread = null;
				// 清除过滤
				reader.setFilter(1, 32, 0, "00");
			}
		} else {
			// Nothing was running, so stopping counts as success; otherwise the reader's
			// stopInventory result is returned.
			result = true;
		}

		return result;
	}

	private class RadarInventoryThread extends Thread {

		private final int bank;

		public RadarInventoryThread(int bank) {
			this.bank = bank;
		}

		@Override
		public void run() {
			super.run();

			// The list is kept sorted by the tag's bytes so findTagIndex can binary-search it; a
			// copy of the list is posted to the main thread each time while this thread keeps
			// changing the original.
			LinkedList<com.rscja.deviceapi.entity.b> lr = new LinkedList<com.rscja.deviceapi.entity.b>();

			while (working) {
				if (bleReader != null) {
					List<UHFTAGInfo> lst = bleReader.readTagFromBufferList_EpcTidUser();
					// The heading is sampled once per batch, so every read in the batch gets the
					// same angle.
					int curAngle = angle;
					if (lst != null && lst.size() > 0) {
						for (UHFTAGInfo info : lst) {
							updateTag(lr, info, curAngle, this.bank);
						}

						// A copy is posted because this thread keeps modifying lr while the main
						// thread handles the message.
						handler.sendMessage(handler.obtainMessage(0, new LinkedList<com.rscja.deviceapi.entity.b>(lr)));
					} else {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				} else {
					UHFTAGInfo info = reader.readTagFromBuffer();
					int curAngle = angle;
					if (info != null) {
						updateTag(lr, info, curAngle, this.bank);

						handler.sendMessage(handler.obtainMessage(0, new LinkedList<com.rscja.deviceapi.entity.b>(lr)));
					} else {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	private void updateTag(List<com.rscja.deviceapi.entity.b> lr, UHFTAGInfo info, int angle, int bank) {
		int value = 0;

		try {
			// Reads whose RSSI does not parse are logged and dropped, leaving the list unchanged.
			value = rssiToValue(Float.parseFloat(info.getRssi()));
		} catch (Exception e) {
			LogUtility_qcom.myLogErr(logTag,
					"UHFTAGInfo{" + "EPC:" + info.getEPC() + ", RSSI:" + info.getRssi() + "} " + " The rssi is wrong");
			return;
		}

		// Banks other than EPC, TID and USER leave the key empty.
		String epcRead = "";
		if (bank == IUHF.Bank_EPC) {
			epcRead = info.getEPC();
		} else if (bank == IUHF.Bank_TID) {
			epcRead = info.getTid();
		} else if (bank == IUHF.Bank_USER) {
			epcRead = info.getUser();
		}

		boolean[] isDups = new boolean[1];
		int dupIndex = findTagIndex(lr, epcRead.getBytes(), isDups);

		if (isDups[0]) {// 重复
			// 新的值大，或者旧值大于60，或者角度相近
			if (lr.get(dupIndex).d() < value || lr.get(dupIndex).d() > 60
					|| Math.abs(angle - lr.get(dupIndex).a()) < 5) {
				LogUtility_qcom.myLogInfo(logTag, "update " + lr.get(dupIndex).toString() + " to " + "RadarLocationEntity{" + "tag="
						+ lr.get(dupIndex).b() + ", value=" + lr.get(dupIndex).d() + ", angle="
						+ lr.get(dupIndex).a());
				lr.get(dupIndex).b(value);
				lr.get(dupIndex).a(angle);
			}
		} else {// 不重复 新增集合
			com.rscja.deviceapi.entity.b it = new com.rscja.deviceapi.entity.b.a()
					.a(epcRead).a(angle).c(value).b(bank).a();
			// Inserting at the index findTagIndex returned keeps the list in byte order.
			lr.add(dupIndex, it);

			LogUtility_qcom.myLogInfo(logTag, "add to list with " + it.toString());
		}

		return;
	}

	/**
	 * Binary search that returns the matching index with isDups[0] true, or the insertion point
	 * with it false. With keys A and C, searching B gives m=0 and B>A, so l=1; then m=1 gives B<C
	 * with m==l, so it returns 1, before C. Searching D ends with m==r at 1 and returns 2, the
	 * end.
	 */
	private int findTagIndex(List<com.rscja.deviceapi.entity.b> list, byte[] serial, boolean[] isDups) {
		int count = list.size();
		if (count == 0) {
			isDups[0] = false;

			return 0;
		}

		int l = 0;
		int r = count - 1;
		int m = 0;
		int rn = 1;

		while (l <= r) {
			m = (l + r) / 2;

			byte[] tarSerial = list.get(m).b().getBytes();
			rn = compareBytes(serial, tarSerial);
			if (rn > 0) {
				// At the right edge, a larger key belongs just after m.
				if (m == r) {
					m = m + 1;
					rn = -1;
					break;
				} else {
					l = m + 1;
				}
			} else if (rn < 0) {
				if (m == l) {
					rn = -1;
					break;
				} else {
					r = m - 1;
				}
			} else {
				break;
			}
		}

		if (rn == 0) {
			isDups[0] = true;
		} else {
			isDups[0] = false;
		}

		return m;
	}

	/**
	 * Compares the arrays as unsigned bytes. When one is a prefix of the other, the longer sorts
	 * later and ±2 is returned, which callers treat like ±1.
	 */
	private static int compareBytes(byte[] b1, byte[] b2) {
		int len1 = b1.length;
		int len2 = b2.length;
		int lim = Math.min(len1, len2);

		int k = 0;
		while (k < lim) {
			int a = b1[k] & 0xff;
			int b = b2[k] & 0xff;
			if (a > b) {
				return 1;
			} else if (a < b) {
				return -1;
			}
			k++;
		}

		if (len1 > len2) {
			return 2;
		} else if (len1 < len2) {
			return -2;
		} else {
			return 0;
		}
	}

	/**
	 * Same mapping as the single-tag proximity one: (rssi + 80) × 2.25, clamped to 1..100, so -60
	 * gives 45.
	 */
	private int rssiToValue(float rssi) {

		int MAX = 100;
		int PRO = 20;
		int COE = 2;

		float x = (float) ((rssi + MAX - PRO) * 2.25);
		x = com.rscja.utility.NumberUtility.round(COE, x);
		if (x > 100) {
			x = 100;
		} else if (x < 1) {
			x = 1;
		}
		return (int) x;
	}

	private class RadarHandler extends Handler {

		public RadarHandler(Context context) {
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				// Runs on the main looper, so the callback receives the snapshot on the UI thread.
				radarCallback.getLocationValue((List<com.rscja.deviceapi.entity.b>) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
