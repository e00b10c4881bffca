/*
 * Builds command frames for a networked UHF reader and decodes its replies, leaving the framing
 * itself to makeSendData and parseResponse from the parent class. Most reader settings go out as
 * command 0xA1 with a leading sub-command byte. Their replies are read as 0xA2, whose first byte
 * either echoes the query's sub-command or is 0x01 for an accepted set. Antenna, work-time,
 * soft-reset and connection-state requests use their own command and reply codes in pairs. Each
 * send method pairs with a parse method, and each parse method must get the raw reply to its own
 * request, because replies to different set commands look alike.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IUHFProtocolParseUrx;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

/**
 * Rfid协议引擎（JAVA）
 */
public class JavaUrxProtocolParser extends QcomUhfProtocolParser implements IUHFProtocolParseUrx {
    /**
     * Lazily created by getInstance8 and shared by every caller.
     */
    private static JavaUrxProtocolParser instance;
    private String tag = "DeviceAPI_Parse_Java";
    private final boolean debug = LogUtility_qcom.isDebug();

    protected JavaUrxProtocolParser() {
    }

    /**
     * Creates the instance under the class lock, so concurrent first calls all receive the same
     * object.
     */
    public static JavaUrxProtocolParser getInstance8() {
        synchronized (JavaUrxProtocolParser.class) {
            if (instance == null) {
                synchronized (JavaUrxProtocolParser.class) {
                    if (instance == null) {
                        instance = new JavaUrxProtocolParser();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] getBeepSendData(boolean isStart) {
        // Sub-command 0x07, followed by 1 to turn the beeper on or 0 to turn it off.
        return makeSendData(0xA1, new byte[]{0x07, (byte) (isStart ? 1 : 0)});
    }

    @Override
    public boolean parseBeepData(byte[] data) {
        byte[] params = parseResponse(0xA2, data);
        // A null or empty parse result counts as failure; only a first parameter byte of 0x01 is
        // success.
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public boolean parseSetReaderIpData(byte[] data) {
        // Uses the same 0xA2 success check as parseBeepData, so it cannot tell a set-IP reply from
        // any other accepted 0xA1 set reply.
        byte[] params = parseResponse(0xA2, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public byte[] getReaderIpSendData() {
        return makeSendData(0xA1, new byte[]{0x02});
    }

    @Override
    public byte[] getSetSoftResetSendData() {
        // Soft reset has its own command 0x74 with no parameters, and its reply is read as 0x75.
        return makeSendData(0x74, new byte[0]);
    }

    @Override
    public boolean parseSetSoftResetData(byte[] data) {
        byte[] params = parseResponse(0x75, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public boolean parseSetAntData(byte[] data) {
        // Reply code 0x29 answers command 0x28, which setAntSendData builds.
        byte[] params = parseResponse(0x29, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public byte[] parseGetAntData(byte[] data) {
        byte[] params = parseResponse(0x2B, data);
        // A reply of one byte or less counts as no antenna data; otherwise the whole parameter
        // array goes back to the caller undecoded.
        if (params == null || params.length <= 1) {
            return null;
        }
        return params;
    }

    @Override
    public ReaderIPEntity parseGetReaderIpData(byte[] data) {
        byte[] backFrameByte = parseResponse(0xA2, data);
        // Needs seven bytes: the sub-command echo 0x02, four address octets, then a two-byte
        // big-endian port.
        if (backFrameByte == null || backFrameByte.length < 7 || backFrameByte[0] != 0x02) {
            return null;
        }
        // Masking with 0xFF keeps octets above 127 positive, so byte 0xC8 gives 200 rather than
        // -56.
        int ip1 = (backFrameByte[1] & 0xFF);
        int ip2 = (backFrameByte[2] & 0xFF);
        int ip3 = (backFrameByte[3] & 0xFF);
        int ip4 = (backFrameByte[4] & 0xFF);
        // High byte first: 0x1F then 0x90 gives port 8080.
        int port = ((backFrameByte[5] & 0xFF) << 8) | (backFrameByte[6] & 0xFF);
        return new ReaderIPEntity(ip1 + "." + ip2 + "." + ip3 + "." + ip4, port);
    }

    @Override
    public byte[] setReaderIpSendData(ReaderIPEntity entity) {
        // A null address yields null rather than a frame.
        if (entity.getIp() == null) {
            return null;
        }
        // Expects four dot-separated decimal parts: fewer than four throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException. Each
        // value is cast to a byte, keeping only its low 8 bits, and the port follows as its high
        // byte, then its low byte.
        String[] ipData = entity.getIp().split("\\.");
        return makeSendData(0xA1, new byte[]{
                0x01,
                (byte) Integer.parseInt(ipData[0]),
                (byte) Integer.parseInt(ipData[1]),
                (byte) Integer.parseInt(ipData[2]),
                (byte) Integer.parseInt(ipData[3]),
                (byte) ((entity.getPort() >> 8) & 0xff),
                (byte) (entity.getPort() & 0xff)
        });
    }

    @Override
    public byte[] setAntSendData(char Ant, byte[] data) {
        // Only the first two bytes of data are sent after the antenna code, so data must hold at
        // least two bytes.
        return makeSendData(0x28, new byte[]{(byte) Ant, data[0], data[1]});
    }

    @Override
    public byte[] getAntSendData() {
        return makeSendData(0x2A, new byte[0]);
    }

    @Override
    public byte[] getWorkModeSendData() {
        return makeSendData(0xA1, new byte[]{0x06});
    }

    @Override
    public int parseGetWorkModeReceiveData(byte[] data) {
        byte[] backFrameByte = parseResponse(0xA2, data);
        // The reply must echo sub-command 0x06; -1 signals a missing or mismatched reply, and
        // otherwise the mode byte is returned unsigned.
        if (backFrameByte == null || backFrameByte.length < 2 || backFrameByte[0] != 0x06) {
            return -1;
        }
        return backFrameByte[1] & 0xFF;
    }

    @Override
    public byte[] setWorkModeSendData(int workMode) {
        // Sub-command 0x05; only the low 8 bits of workMode are sent.
        return makeSendData(0xA1, new byte[]{0x05, (byte) workMode});
    }

    @Override
    public boolean parseSetWorkModeReceiveData(byte[] data) {
        byte[] params = parseResponse(0xA2, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public byte[] getTriggerWorkModeParaSendData() {
        return makeSendData(0xA1, new byte[]{0x0C});
    }

    @Override
    public int[] parseGetTriggerWorkModeParaReceiveData(byte[] data) {
        byte[] backFrameByte = parseResponse(0xA2, data);
        // Needs the 0x0C echo plus six parameter bytes, and returns null otherwise.
        if (backFrameByte == null || backFrameByte.length < 7 || backFrameByte[0] != 0x0C) {
            return null;
        }
        // The first and last values are sign-extended bytes, so a raw 0x80 comes back as -128. The
        // two middle values are unsigned 16-bit big-endian numbers.
        return new int[]{
                backFrameByte[1], //触发方式
                ((backFrameByte[2] & 0xFF) << 8) | (backFrameByte[3] & 0xFF),   //触发间隔
                ((backFrameByte[4] & 0xFF) << 8) | (backFrameByte[5] & 0xFF),   //触发时长
                backFrameByte[6], //触发动作
        };
    }

    @Override
    public byte[] setTriggerWorkModeParaSendData(int workMode, int triggerInterval, int triggerLong, int action) {
        // Eight bytes hold seven fields, so the last byte stays 0. Interval and duration go high
        // byte first, so an interval of 300 becomes 0x01, 0x2C, and values above 65535 lose their
        // upper bits.
        byte[] params = new byte[8];
        params[0] = 0x0B;
        params[1] = (byte) workMode;
        params[2] = (byte) ((triggerInterval >> 8) & 0xFF);
        params[3] = (byte) (triggerInterval & 0xFF);
        params[4] = (byte) ((triggerLong >> 8) & 0xFF);
        params[5] = (byte) (triggerLong & 0xFF);
        params[6] = (byte) action;
        return makeSendData(0xA1, params);
    }

    @Override
    public boolean parseSetTriggerWorkModeParaReceiveData(byte[] data) {
        byte[] params = parseResponse(0xA2, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public byte[] setIOControlSendData(byte port0, byte port1, byte port2) {
        // Sub-command 0x09, followed by the three port bytes.
        return makeSendData(0xA1, new byte[]{0x09, (byte) (port0 & 0xFF), (byte) (port1 & 0xFF), (byte) (port2 & 0xFF)});
    }

    @Override
    public byte[] getIOControlSendData() {
        return makeSendData(0xA1, new byte[]{0x0A});
    }

    @Override
    public byte[] parseGetIOControlReceiveData(byte[] data) {
        byte[] backFrameByte = parseResponse(0xA2, data);
        // The reply must echo 0x0A and carry at least two more bytes, which are returned as they
        // are.
        if (backFrameByte == null || backFrameByte.length < 3 || backFrameByte[0] != 0x0A) {
            return null;
        }
        return new byte[]{backFrameByte[1], backFrameByte[2]};
    }

    @Override
    public boolean parseSetIOControlReceiveData(byte[] data) {
        byte[] params = parseResponse(0xA2, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public byte[] setAntWorkTimeSendData(byte ant, int time) {
        // Command 0x4A: the antenna, a 0x01 byte, then the time as big-endian 16 bits, so 1000
        // becomes 0x03, 0xE8.
        return makeSendData(0x4A, new byte[]{ant, 0x01, (byte) (time >> 8), (byte) time});
    }

    @Override
    public byte[] getAntWorkTimeSendData(byte ant) {
        // Command 0x4C with the antenna and a trailing 0x00; the reply is read back as 0x4D.
        return makeSendData(0x4C, new byte[]{ant, 0x00});
    }

    @Override
    public int parseGetAntWorkTimeReceiveData(byte[] data) {
        byte[] backFrameByte = parseResponse(0x4D, data);
        // A 0x4D reply needs a leading 0x01 and at least four bytes. Bytes 2 and 3 form the
        // returned time, and -1 means failure.
        if (backFrameByte == null || backFrameByte.length < 4 || backFrameByte[0] != 0x01) {
            return -1;
        }
        byte data1 = backFrameByte[1];
        int data2 = (backFrameByte[2] & 0xFF) << 8 | (backFrameByte[3] & 0xFF);
        return data2;
    }

    @Override
    public boolean parseSetAntWorkTimeReceiveData(byte[] data) {
        // A 0x4B reply whose first byte is 0x01 confirms a setAntWorkTimeSendData request.
        byte[] params = parseResponse(0x4B, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public byte[] getReaderBeepStatusSendData() {
        return makeSendData(0xA1, new byte[]{0x08});
    }

    @Override
    public int parseGetReaderBeepStatusData(byte[] data) {
        byte[] backFrameByte = parseResponse(0xA2, data);
        // Needs the 0x08 echo plus one status byte, which is returned unsigned; -1 otherwise.
        if (backFrameByte == null || backFrameByte.length <= 1 || backFrameByte[0] != 0x08) {
            return -1;
        }
        return backFrameByte[1] & 0xFF;
    }

    @Override
    public byte[] getAntennaConnectStateSendData() {
        return makeSendData(0x4E, new byte[]{});
    }

    @Override
    public List<AntennaConnectState> parseGetAntennaConnectStateReceiveData(byte[] data) {
        byte[] backFrameByte = parseResponse(0x4F, data);
        // Exactly two bytes are required, and the second is a bitmask of connected antennas.
        if (backFrameByte == null || backFrameByte.length != 2) {
            return null;
        }
        byte num = backFrameByte[0];
        int data1 = (backFrameByte[1] & 0xFF);
        List<AntennaConnectState> connectStates = new ArrayList<>();
        // Bit 0 maps to ANT1 and so on up to bit 7 for ANT8, so the list always holds eight
        // entries; a mask of 0x05 marks ANT1 and ANT3 as connected.
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT1, (data1 & 0x01) == 0x01));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT2, (data1 & 0x02) == 0x02));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT3, (data1 & 0x04) == 0x04));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT4, (data1 & 0x08) == 0x08));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT5, (data1 & 0x10) == 0x10));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT6, (data1 & 0x20) == 0x20));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT7, (data1 & 0x40) == 0x40));
        connectStates.add(new AntennaConnectState(AntennaEnum.ANT8, (data1 & 0x80) == 0x80));
        return connectStates;
    }

    @Override
    public byte[] getReaderDestIpSendData() {
        // Sub-command 0x04 reads the destination address; the reply echoes 0x04 in the same layout
        // that parseGetReaderIpData decodes.
        return makeSendData(0xA1, new byte[]{0x04});
    }

    @Override
    public byte[] setReaderDestIpSendData(ReaderIPEntity entity) {
        if (entity.getIp() == null) {
            return null;
        }
        // Same encoding and exceptions as setReaderIpSendData, but with sub-command 0x03.
        String[] ipData = entity.getIp().split("\\.");
        return makeSendData(0xA1, new byte[]{
                0x03,
                (byte) Integer.parseInt(ipData[0]),
                (byte) Integer.parseInt(ipData[1]),
                (byte) Integer.parseInt(ipData[2]),
                (byte) Integer.parseInt(ipData[3]),
                (byte) ((entity.getPort() >> 8) & 0xff),
                (byte) (entity.getPort() & 0xff)
        });
    }

    @Override
    public boolean parseSetReaderDestIpData(byte[] data) {
        byte[] params = parseResponse(0xA2, data);
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    @Override
    public ReaderIPEntity parseGetReaderDestIpData(byte[] data) {
        byte[] backFrameByte = parseResponse(0xA2, data);
        // Decodes exactly like parseGetReaderIpData, except that it expects the 0x04 echo.
        if (backFrameByte == null || backFrameByte.length < 7 || backFrameByte[0] != 0x04) {
            return null;
        }
        int ip1 = (backFrameByte[1] & 0xFF);
        int ip2 = (backFrameByte[2] & 0xFF);
        int ip3 = (backFrameByte[3] & 0xFF);
        int ip4 = (backFrameByte[4] & 0xFF);
        int port = ((backFrameByte[5] & 0xFF) << 8) | (backFrameByte[6] & 0xFF);
        return new ReaderIPEntity(ip1 + "." + ip2 + "." + ip3 + "." + ip4, port);
    }
}
