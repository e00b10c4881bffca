package com.rscja.custom.interfaces;

import com.rscja.custom.UhfUartReader;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Sensor tags that give the reader raw codes (sensor, on-chip RSSI, temperature) and their calibration.
 */
public interface IRFIDWithUHFJieCe extends IUHFOfAndroidUart {
    boolean inventoryTempTag(int initQ, int paType);

    UhfUartReader.TempTagData uhfGetTempTagReceived();

    boolean inventoryTempTag_OnChipRSSI_TempeCode(int initQ, int paType);

    UhfUartReader.TempTagData uhfGetTempTagReceived_OnChipRSSI_TempeCode();

    /**
     * Returns the raw code; a reading in degrees needs the calibration points that
     * readCalibrationData returns.
     */
    String readTempertureCode(String accessPassword, int InitialAddress, int length);

    String readSensorCode(String accessPassword, int InitialAddress, int length);

    String readCalibrationData(String accessPassword, int InitialAddress, int length);

    /** phase: calibration point 1 or 2; temp: its temperature in tenths of a degree C; the code there, one word. */
    boolean writeCalibrationData(String accessPassword, int phase, int temp, String writeCalibrationData);

    String readOnChipRSSI(String accessPassword, int InitialAddress, int length);

    String readOnChipRSSIAndTempCode(String accessPassword, int InitialAddress, int length);
}
