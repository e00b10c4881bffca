package com.rscja.team.qcom.urax;

import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

/**
 * The LEDs and the buzzer of the A4C-8 (RK3568, eight antennas) through UHFLedOnOff, as on the A8: ids 1 to 8 the
 * antenna LEDs and 102 the buzzer (QcomURAxDevice), 101 the scan LED and 103 the work LED.
 */
public class A4C8URAxDevice extends QcomURAxDevice {
    private final int scanLedId = 101;
    private final int workLedId = 103;

    private void switchLed(int ledId, boolean on) {
        DeviceAPI.getInstance().UHFLedOnOff(DeviceConfiguration_qcom.getModel(), ledId, on ? 1 : 0);
    }

    @Override
    public void openScanLed() {
        switchLed(scanLedId, true);
    }

    @Override
    public void closeScanLed() {
        switchLed(scanLedId, false);
    }

    @Override
    public void openWorkLed() {
        switchLed(workLedId, true);
    }

    @Override
    public void closeWorkLed() {
        switchLed(workLedId, false);
    }
}
