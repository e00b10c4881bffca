/*
 * Adds temperature-sensing tag operations to the inherited UHF UART reader: logging control,
 * temperature and voltage reads, and tag state checks. The private constructor selects
 * UHFTemperatureTagsAPI_qcom for team code 2 or UHFTemperatureTagsAPI_mtk for team code 1. It
 * registers that delegate with the inherited reader only when the delegate also implements
 * IUHFOfAndroidUart. Every IUHFTemperatureTagsAPI method forwards directly to the delegate, and
 * getRFIDWithUHFA4 exposes it under IRFIDWithUHFA4 when it supports that interface. Readings come
 * back as boolean results with caller-supplied float arrays, as MultipleTemperatureInfo, or
 * through IUHFInventoryTempCallback with one TempertureInfo per call.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.mtk.custom.UHFTemperatureTagsAPI_mtk;
import com.rscja.team.qcom.custom.UHFTemperatureTagsAPI_qcom;

import java.util.List;

public class UHFTemperatureTagsAPI extends RFIDWithUHFUART implements IUHFTemperatureTagsAPI {
	/**
	 * Set by the constructor; every forwarding method reads it.
	 */
	private IUHFTemperatureTagsAPI iuhfTemperatureTagsAPI;

	private UHFTemperatureTagsAPI() throws ConfigurationException {
		if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
			iuhfTemperatureTagsAPI = UHFTemperatureTagsAPI_qcom.getInstance();
			// Because of the instanceof check, a delegate that lacks IUHFOfAndroidUart is still
			// used for temperature calls but is not registered with the inherited reader.
			if (iuhfTemperatureTagsAPI instanceof IUHFOfAndroidUart) {
				setIUHFOfAndroidUart((IUHFOfAndroidUart) iuhfTemperatureTagsAPI);
			}
		} else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
			iuhfTemperatureTagsAPI = UHFTemperatureTagsAPI_mtk.getInstance();
			if (iuhfTemperatureTagsAPI instanceof IUHFOfAndroidUart) {
				setIUHFOfAndroidUart((IUHFOfAndroidUart) iuhfTemperatureTagsAPI);
			}
		}
	}

	private static UHFTemperatureTagsAPI single;

	/***
	 * 一个单例
	 */
	public static synchronized UHFTemperatureTagsAPI getInstance() {
		// If construction throws ConfigurationException, the stack trace is printed and null is
		// returned; a later call retries.
		if (single == null) {
			synchronized (UHFTemperatureTagsAPI.class) {
				if (single == null) {
					try {
						single = new UHFTemperatureTagsAPI();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return single;
	}

	@Override
	public List<TagState> checkTagState() {
		return iuhfTemperatureTagsAPI.checkTagState();
	}

	public IRFIDWithUHFA4 getRFIDWithUHFA4() {
		// Returns the same delegate object rather than a wrapper, so calls made through it act on
		// the same reader; the result is null when the delegate does not implement IRFIDWithUHFA4.
		if(iuhfTemperatureTagsAPI!=null && iuhfTemperatureTagsAPI instanceof IRFIDWithUHFA4){
			return (IRFIDWithUHFA4) iuhfTemperatureTagsAPI;
		}
		return null;
	}

	@Override
	public boolean initRegFile(int scope, int offset, int len, String key) {
		return iuhfTemperatureTagsAPI.initRegFile(scope, offset, len, key);
	}

	@Override
	public boolean readTagTemp(int scope, int offset, int len, String key, float[] arr) {
		// arr is handed to the delegate as given; its required length is not checked at this
		// layer.
		return iuhfTemperatureTagsAPI.readTagTemp(scope, offset, len, key, arr);
	}

	@Override
	public boolean readTagVoltage(int scope, int offset, int len, String key, float[] arr) {
		return iuhfTemperatureTagsAPI.readTagVoltage(scope, offset, len, key, arr);
	}

	@Override
	public boolean setEPCAndTemperatureMode() {
		return iuhfTemperatureTagsAPI.setEPCAndTemperatureMode();
	}

	@Override
	public void setInventoryCallback(IUHFInventoryTempCallback paramIRFIDCallback) {
		iuhfTemperatureTagsAPI.setInventoryCallback(paramIRFIDCallback);
	}

	@Override
	public boolean startLogging(float minimumTemperature, float maximumTemperature, int measurementInterval, int logTime) {
		// Of the two startLogging overloads, this one takes only the temperature bounds, the
		// interval and the log time; the other also takes scope, offset, len and key.
		return iuhfTemperatureTagsAPI.startLogging(minimumTemperature, maximumTemperature, measurementInterval, logTime);
	}

	@Override
	public boolean stopLogging(String key) {
		return iuhfTemperatureTagsAPI.stopLogging(key);
	}

	@Override
	public List<TagState> checkTagState(int scope, int offset, int len, String key) {
		return iuhfTemperatureTagsAPI.checkTagState(scope, offset, len, key);
	}

	@Override
	public MultipleTemperatureInfo readMultipleTemperature(int scope, int offset) {
		// Short form with only scope and offset; the longer overload below also passes len, key,
		// delay and count.
		return iuhfTemperatureTagsAPI.readMultipleTemperature(scope, offset);
	}

	@Override
	public boolean readTagVoltage(float[] arr) {
		return iuhfTemperatureTagsAPI.readTagVoltage(arr);
	}

	@Override
	public boolean startLogging(int scope, int offset, int len, String key, float minimumTemperature, float maximumTemperature, int measurementInterval, int logTime) {
		return iuhfTemperatureTagsAPI.startLogging(scope, offset, len, key, minimumTemperature, maximumTemperature, measurementInterval, logTime);
	}

	@Override
	public boolean stopLogging(int scope, int offset, int len, String key, String logName) {
		return iuhfTemperatureTagsAPI.stopLogging(scope, offset, len, key, logName);
	}
	@Override
	public MultipleTemperatureInfo readMultipleTemperature(int scope, int offset, int len, String key, int delay, int count) {
		return iuhfTemperatureTagsAPI.readMultipleTemperature(scope, offset, len, key, delay, count);
	}

	/***
	 * 标签状态
	 */
	public enum TagState{
		/**
		 * 电池电压高
		 */
		BATTERY_VOLTAGE_HIGH,

		/**
		 * 光强高
		 */
		LIGHT_INTENSITY_HIGH,

		/**
		 * 测温过程中断
		 */
		TEMPERATURE_PROCESS_INTERRUPTED,

		/**
		 * 正在测温
		 */
		MEASURING_TEMPERATURE,
	}

	/**
	 * Registered through setInventoryCallback; receives one TempertureInfo per call.
	 */
	public interface IUHFInventoryTempCallback {

		public void callback(TempertureInfo tempertureInfo);
	}


	public static  class  TempertureInfo{

		/***
		 * 温度计数
		 */
		private int tempCount;
		/***
		 * 温度值
		 */
		private float temperature;
		/**
		 * Defaults to false until setTempValid is called; note that the setter is named
		 * setTempValid, not setIsTempValid.
		 */
		private boolean isTempValid;
		private UHFTAGInfo uhftagInfo;

		public int getTempCount() {
			return tempCount;
		}
		public float getTemperature() {
			return temperature;
		}

		public UHFTAGInfo getUhftagInfo() {
			return uhftagInfo;
		}

		public boolean isTempValid() {
			return isTempValid;
		}

		public void setTempCount(int tempCount) {
			this.tempCount = tempCount;
		}

		public void setTempValid(boolean tempValid) {
			isTempValid = tempValid;
		}

		public void setTemperature(float temperature) {
			this.temperature = temperature;
		}

		public void setUhftagInfo(UHFTAGInfo uhftagInfo) {
			this.uhftagInfo = uhftagInfo;
		}
	}

	/**
	 * Holds a batch of readings: total and currentNumber start at 0 and temperture stays null
	 * until its setter is called.
	 */
	public static class  MultipleTemperatureInfo{
		int total=0;//总计数
		int currentNumber=0;//温度计数
		/**
		 * The array is stored and returned by reference, so changes the caller makes after
		 * setTemperture, or to the array from getTemperture, show through this object.
		 */
		float[] temperture;//温度信息


		public int getCurrentNumber() {
			return currentNumber;
		}

		public float[] getTemperture() {
			return temperture;
		}

		public int getTotal() {
			return total;
		}

		public void setCurrentNumber(int currentNumber) {
			this.currentNumber = currentNumber;
		}

		public void setTemperture(float[] temperture) {
			this.temperture = temperture;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}
}
