/*
 * Switches antenna LEDs, the buzzer, and the scan and work LEDs through DeviceAPI.UHFLedOnOff,
 * addressing each by a numeric id and passing 1 for on or 0 for off. The buzzer goes through the
 * same LED call under id 102. Return values of the native call are ignored.
 */
package com.rscja.team.qcom.urax;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

public class QcomURAxDevice implements IURAxDevice {
    /**
     * Ids 101 to 103 sit above the antenna range 1..8 that antLedSwitch accepts.
     */
    private final int buzzerLed = 102;
    private final int ledOnValue = 1;
    private final int ledOffValue = 0;


    private final int scanLedId = 101;//扫描指示灯序号
    private final int workLedId = 103;//工作状态指示灯序号

    /**
     * Stays null if the configuration builder throws; every method here calls getDeviceName on it.
     */
    private DeviceConfiguration_qcom configuration = null;

    public QcomURAxDevice() {
        try {
            configuration = DeviceConfiguration_qcom.builderUHFConfiguration();
        }catch (ConfigurationException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void antLedSwitch(int ledId, boolean ledValue) {
        // Ids outside 1..8 are ignored without any native call.
        if(ledId<1 || ledId > 8){
            return;
        }
        DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), ledId, ledValue?ledOnValue:ledOffValue);
    }


    @Override
    public void closeBuzzer() {
        DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), buzzerLed, ledOffValue);
    }

    @Override
    public void closeScanLed() {
        // On A8_8909 the scan LED is id 101. On A8_8953_90 the scan methods drive id 103, the work
        // id, and the work methods use 101 in turn. Other models do nothing.
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedId, ledOffValue);
        }else if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedId, ledOffValue);
        }
    }

    @Override
    public void closeWorkLed() {
        // Mirrors the scan LED mapping: id 103 on A8_8909, id 101 on A8_8953_90, and nothing on
        // other models.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedId, ledOffValue);
        }else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedId, ledOffValue);
        }
    }

    @Override
    public void openBuzzer() {
        DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), buzzerLed, ledOnValue);
    }

    @Override
    public void openScanLed() {
        // Same id mapping as closeScanLed, but passing the on value.
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedId, ledOnValue);
        }else if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedId, ledOnValue);
        }
    }

    @Override
    public void openWorkLed() {
        // Same id mapping as closeWorkLed, but passing the on value.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), workLedId, ledOnValue);
        }else if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8953_90)) {
            DeviceAPI.getInstance().UHFLedOnOff(configuration.getDeviceName(), scanLedId, ledOnValue);
        }
    }
}
