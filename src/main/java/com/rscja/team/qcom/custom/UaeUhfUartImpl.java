/*
 * Reads tamper tags and turns each module answer into a UHFTAGInfo holding PC, EPC, tamper bytes,
 * RSSI and antenna. readTagEPCAndTamperAlarm takes the answer either from a single inventory
 * request or from bytes the module has already sent. Both paths hand a char array to
 * ParseEPCAndTamperAlarm, which checks the lengths before it reads any field. Its one instance is
 * created on first request.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IRFIDWithUHFUARTUAE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Tamper tags read with their EPC and tamper alarm (see TamperUhfUartImpl), parsed from the module's answers.
 */
public class UaeUhfUartImpl extends TamperUhfUartImpl implements IRFIDWithUHFUARTUAE {

    private static UaeUhfUartImpl instance;

    protected UaeUhfUartImpl() throws ConfigurationException {
    }

    public static synchronized UaeUhfUartImpl getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new UaeUhfUartImpl();
        }
        return instance;
    }

    @Override
    public boolean setEPCAndTamperAlarmMode() {
        // Switching the mode is left entirely to the inherited setEPCAndTamperMode; this only
        // passes its result back.
        return setEPCAndTamperMode();
    }

    @Override
    public boolean setEPCAndTamperAlarm() {
        // Same result as setEPCAndTamperAlarmMode, because it just calls it.
        return setEPCAndTamperAlarmMode();
    }

    @Override
    public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isReadModel) {
        // In read mode a single inventory is run. answer[0] is the status and 0 means success; the
        // tag record starts at index 3.
        if (isReadModel) {
            char[] answer = getDeviceApi().UHFInventorySingleEPCTIDUSER();
            return answer[0] != 0 ? null : ParseEPCAndTamperAlarm(Arrays.copyOfRange(answer, 3, answer.length));
        }
        // Otherwise whatever the module has already sent is used: up to 512 bytes are received,
        // and a length of 0 or less gives null.
        byte[] buffer = new byte[512];
        int len = getDeviceApi().UHFGetReceived_EX2(buffer);
        return len <= 0 ? null : ParseEPCAndTamperAlarm(StringUtility.bytesTochars(buffer, len));
    }

    /** n (PC+EPC bytes), PC, EPC, m (2 bytes), m bytes of tamper state, RSSI (2 bytes), antenna; null when short. */
    @Override
    public UHFTAGInfo ParseEPCAndTamperAlarm(char[] data) {
        // An empty array gives n = 0, which the check below rejects.
        int n = data.length == 0 ? 0 : data[0];
        // When the array is too short to hold the two m bytes after the EPC, m is set to -1, so
        // indexing never goes past the end. Worked example with n = 4 and m = 2: index 0 is n, 1-2
        // the PC, 3-4 the EPC, 5-6 m, 7-8 the tamper state, 9-10 the RSSI and 11 the antenna, so
        // at least 12 chars are needed.
        int m = data.length < n + 3 ? -1 : data[n + 1] << 8 | data[n + 2];
        // n must cover at least the 2 PC bytes. If n is exactly 2, the EPC comes out empty.
        if (n < 2 || m < 0 || data.length < n + m + 6) {
            return null;
        }
        UHFTAGInfo tag = new UHFTAGInfo();
        // This hexes the first three chars, n and the two PC bytes, and cuts off the two hex
        // digits of n, so only the PC's four digits remain.
        tag.setPc(StringUtility.chars2HexString(data, 3).substring(2));
        // The EPC is whatever follows the PC inside n, from index 3 up to n inclusive.
        char[] epc = Arrays.copyOfRange(data, 3, n + 1);
        tag.setEPC(StringUtility.chars2HexString(epc, epc.length));
        tag.setEpcBytes(StringUtility.charsTobytes(epc, epc.length));
        tag.setReserved(StringUtility.chars2HexString(Arrays.copyOfRange(data, n + 3, n + 3 + m), m));
        // RSSI is 65535 minus the 16-bit value, in tenths. For example, 0xFC18 = 64536 gives 999 /
        // 10 = 99.9, which is stored as "-99.90".
        float dBm = (65535 - (data[n + m + 3] << 8 | data[n + m + 4])) / 10F;
        tag.setRssi("-" + new DecimalFormat("##0.00").format(dBm));
        // The antenna byte is stored as a decimal string.
        tag.setAnt(String.valueOf((int) data[n + m + 5]));
        return tag;
    }
}
