/*
 * Exposes a UHF reader for temperature-sensing tags. The private constructor chooses
 * TempTagUhfUartImpl as the delegate when the device reports team code 2 and registers it with the
 * superclass. Every interface method passes its arguments unchanged to that delegate. The
 * inventory calls return a boolean, and the uhfGetTempTagReceived variants then return TempTagData
 * records. The read methods return the delegate's strings as they are. The delegate is a static
 * field shared by all instances.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFJieCe;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.TempTagUhfUartImpl;

/**
 * 温度标签 UHF 模块
 */
public class UhfUartReader extends RFIDWithUHFUART implements IRFIDWithUHFJieCe {

    private static UhfUartReader instance;

    // 适配器接口
    private static IRFIDWithUHFJieCe delegate;

    /**
     * The constructor is private, so getInstance3 is the only way in. Only team code 2 assigns a
     * delegate; otherwise the static field keeps its previous value, which is null before any
     * assignment.
     */
    private UhfUartReader() throws ConfigurationException {

        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {//高通
            delegate = TempTagUhfUartImpl.getInstance();
        } else {
            CWDeviceInfo.getDeviceInfo().getTeam();
        }

        setIUHFOfAndroidUart(delegate);

    }

    /**
     * 获取实例
     */
    public synchronized static UhfUartReader getInstance3() {
        if (instance == null) {
            synchronized (UhfUartReader.class) {
                if (instance == null)
                    try {
                        instance = new UhfUartReader();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
            }
        }
        return instance;
    }


    @Override
    public boolean inventoryTempTag(int initQ, int paType) {
        return delegate.inventoryTempTag(initQ, paType);
    }

    @Override
    public TempTagData uhfGetTempTagReceived() {
        return delegate.uhfGetTempTagReceived();
    }

    @Override
    public boolean inventoryTempTag_OnChipRSSI_TempeCode(int initQ, int paType) {
        return delegate.inventoryTempTag_OnChipRSSI_TempeCode(initQ, paType);
    }

    @Override
    public TempTagData uhfGetTempTagReceived_OnChipRSSI_TempeCode() {
        return delegate.uhfGetTempTagReceived_OnChipRSSI_TempeCode();
    }

    @Override
    public String readTempertureCode(String accessPassword, int InitialAddress, int length) {
        return delegate.readTempertureCode(accessPassword, InitialAddress, length);
    }

    @Override
    public String readSensorCode(String accessPassword, int InitialAddress, int length) {
        return delegate.readSensorCode(accessPassword, InitialAddress, length);
    }

    @Override
    public String readCalibrationData(String accessPassword, int InitialAddress, int length) {
        return delegate.readCalibrationData(accessPassword, InitialAddress, length);
    }

    @Override
    public boolean writeCalibrationData(String accessPassword, int phase, int temp, String writeCalibrationData) {
        return delegate.writeCalibrationData(accessPassword, phase, temp, writeCalibrationData);
    }

    @Override
    public String readOnChipRSSI(String accessPassword, int InitialAddress, int length) {
        return delegate.readOnChipRSSI(accessPassword, InitialAddress, length);
    }

    @Override
    public String readOnChipRSSIAndTempCode(String accessPassword, int InitialAddress, int length) {
        return delegate.readOnChipRSSIAndTempCode(accessPassword, InitialAddress, length);
    }

    /**
     * Data holder filled through its setters. Every String field starts as null and count starts
     * as 0. calibrationData and calibration are separate fields with separate accessors, so
     * setting one does not change the other.
     */
    public static class TempTagData {
        private String sensorCode;
        private String rssi;
        private String calibrationData;
        private String tempCode;
        private String temperature;
        private String calibration;
        private int count;

        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public void setTempCode(String tempCode) {
            this.tempCode = tempCode;
        }

        public String getTempCode() {
            return tempCode;
        }

        public String getCalibration() {
            return calibration;
        }

        public void setCalibration(String calibration) {
            this.calibration = calibration;
        }

        public void setSensorCode(String sensorCode) {
            this.sensorCode = sensorCode;
        }

        public String getSensorCode() {
            return this.sensorCode;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getRssi() {
            return rssi;
        }

        public String getCalibrationData() {
            return calibrationData;
        }

        public void setCalibrationData(String calibrationData) {
            this.calibrationData = calibrationData;
        }
    }
}
