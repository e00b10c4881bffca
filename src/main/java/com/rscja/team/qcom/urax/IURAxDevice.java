package com.rscja.team.qcom.urax;

/** The LEDs and the buzzer of a fixed reader on the device's own serial port. */
public interface IURAxDevice {
    /** The LED of antenna antId (from 1). */
    void antLedSwitch(int antId, boolean on);

    void openBuzzer();

    void closeBuzzer();

    void openScanLed();

    void closeScanLed();

    void openWorkLed();

    void closeWorkLed();
}
