/*
 * Reads the sensor tags in two ways: through inventory modes, in which each tag answers in its
 * reserved field (and in the first mode its USER field), or through direct word reads and writes.
 * Each inventory method sets its mode first and starts the inventory only if that succeeds. Each
 * get method takes the next tag from the buffer and yields null when a field has the wrong length.
 * uhfGetTempTagReceived also interpolates a temperature between the two calibration points.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.UhfUartReader;
import com.rscja.custom.interfaces.IRFIDWithUHFJieCe;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;

import java.util.Locale;

/**
 * Sensor tags that give raw codes, on the handheld's UART reader. The tag keeps its sensor code, on-chip RSSI code and
 * temperature code in reserved words 12-14, and its calibration in USER words 8-11: code and temperature (tenths of
 * a degree C) at two points, between which the reader converts a temperature code.
 */
public class TempTagUhfUartImpl extends UhfReaderQcom implements IRFIDWithUHFJieCe {

    /**
     * CALIBRATION is the first USER word of the calibration, which holds two words per calibration
     * point.
     */
    private static final int BANK_RESERVED = 0, SENSOR_CODE = 12, ON_CHIP_RSSI = 13, CALIBRATION = 8;
    private static TempTagUhfUartImpl instance;

    protected TempTagUhfUartImpl() throws ConfigurationException {
    }

    public static synchronized IRFIDWithUHFJieCe getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new TempTagUhfUartImpl();
        }
        return instance;
    }

    /** Each tag answers with its calibration and its three codes. */
    @Override
    public boolean inventoryTempTag(int initQ, int paType) {
        return setEPCAndUserReservedModeEx(3, SENSOR_CODE, 3, CALIBRATION, 4) && startInventoryTag(0, initQ, paType);
    }

    @Override
    public UhfUartReader.TempTagData uhfGetTempTagReceived() {
        UHFTAGInfo tag = readTagFromBuffer();
        // Three reserved words (12 hex chars) and four USER words (16 hex chars) are required, so
        // a tag read in another mode gives null.
        String codes = tag == null ? null : tag.getReserved(), calibration = tag == null ? null : tag.getUser();
        if (codes == null || codes.length() != 12 || calibration == null || calibration.length() != 16) {
            return null;
        }
        UhfUartReader.TempTagData data = new UhfUartReader.TempTagData();
        // Of the 12 chars, 0-4 are the sensor code and 8-12 the temperature code. The rssi field
        // gets the reader's RSSI of the tag, not the on-chip code.
        data.setSensorCode(codes.substring(0, 4));
        data.setRssi(tag.getRssi());
        data.setTempCode(codes.substring(8));
        data.setCalibrationData(calibration);
        // c holds code 1, temperature 1, code 2, temperature 2 and the tag's temperature code,
        // each read as a signed 16-bit value from four hex chars of the calibration followed by
        // the code.
        int[] c = new int[5];
        for (int i = 0; i < 5; i++) {
            c[i] = (short) Integer.parseInt((calibration + data.getTempCode()).substring(i * 4, i * 4 + 4), 16);
        }
        // This is linear interpolation between the two points; equal codes would divide by zero,
        // so no temperature is set then. For example, points (1000, 200) and (2000, 400) with code
        // 1500 give 200 + 500*200/1000 = 300 tenths, shown as 30.0.
        if (c[2] != c[0]) {
            float tenths = c[1] + (float) (c[4] - c[0]) * (c[3] - c[1]) / (c[2] - c[0]);
            // Locale.US keeps the decimal separator a dot.
            data.setTemperature(String.format(Locale.US, "%.1f", tenths / 10));
        }
        return data;
    }

    /** Each tag answers with its on-chip RSSI code and temperature code. */
    @Override
    public boolean inventoryTempTag_OnChipRSSI_TempeCode(int initQ, int paType) {
        return setEPCAndUserReservedModeEx(3, ON_CHIP_RSSI, 2, 0, 0) && startInventoryTag(0, initQ, paType);
    }

    @Override
    public UhfUartReader.TempTagData uhfGetTempTagReceived_OnChipRSSI_TempeCode() {
        UHFTAGInfo tag = readTagFromBuffer();
        String codes = tag == null ? null : tag.getReserved();
        // Two reserved words (8 hex chars): chars 0-4 are the on-chip RSSI code, which here does
        // go into rssi, and chars 4-8 are the temperature code.
        if (codes == null || codes.length() != 8) {
            return null;
        }
        UhfUartReader.TempTagData data = new UhfUartReader.TempTagData();
        data.setRssi(codes.substring(0, 4));
        data.setTempCode(codes.substring(4));
        return data;
    }

    @Override
    public String readTempertureCode(String accessPassword, int InitialAddress, int length) {
        // These four reserved-bank reads differ only in name, so the caller picks the words, for
        // example InitialAddress 12 and length 1 for the sensor code.
        return readData(accessPassword, BANK_RESERVED, InitialAddress, length);
    }

    @Override
    public String readSensorCode(String accessPassword, int InitialAddress, int length) {
        return readData(accessPassword, BANK_RESERVED, InitialAddress, length);
    }

    @Override
    public String readOnChipRSSI(String accessPassword, int InitialAddress, int length) {
        return readData(accessPassword, BANK_RESERVED, InitialAddress, length);
    }

    @Override
    public String readOnChipRSSIAndTempCode(String accessPassword, int InitialAddress, int length) {
        return readData(accessPassword, BANK_RESERVED, InitialAddress, length);
    }

    @Override
    public String readCalibrationData(String accessPassword, int InitialAddress, int length) {
        return readData(accessPassword, IUHF.Bank_USER, InitialAddress, length);
    }

    @Override
    public boolean writeCalibrationData(String accessPassword, int phase, int temp, String writeCalibrationData) {
        // Phase 1 writes USER words 8-9 and phase 2 words 10-11: the given code followed by temp
        // as four hex digits, in two's complement when negative (-50 tenths gives FFCE). Any other
        // phase returns false without writing.
        return (phase == 1 || phase == 2) && writeData(accessPassword, IUHF.Bank_USER, CALIBRATION + (phase - 1) * 2, 2,
                writeCalibrationData + String.format("%04X", temp & 0xFFFF));
    }
}
