/*
 * Builds reader commands and decodes replies by calling a native device API reached through
 * getDeviceApi(), then trimming the native output with nativeAnswerData from the parent class.
 * Send methods return the trimmed frame for the caller to transmit. Parse methods pass the raw
 * reply and its length to the matching native receive routine and turn its int or byte-array
 * result into a Java value. parseUhfTag carries inventory data through the native tag parser,
 * stripFrame and toTagInfo to produce a UHFTAGInfo. One shared instance comes from getInstance,
 * and debug printing is fixed when that instance is built.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFProtocolParseUrx;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.List;

/**
 * Rfid协议引擎（原生UHF）
 */
public class NativeUrxProtocolParser extends NativeUrxParserBase implements IUHFProtocolParseUrx {

    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static NativeUrxProtocolParser instance;

    private String tag = "";
    /**
     * Read once at construction; when true, parseUhfTag prints raw bytes and decoded tag fields to
     * standard output.
     */
    private final boolean debug = LogUtility_qcom.isDebug();

    protected NativeUrxProtocolParser() {
        super();
    }

    /**
     * Creates the instance under the class lock, so concurrent first calls get the same object.
     */
    public static NativeUrxProtocolParser getInstance() {
        synchronized (NativeUrxProtocolParser.class) {
            if (instance == null) {
                synchronized (NativeUrxProtocolParser.class) {
                    if (instance == null) {
                        instance = new NativeUrxProtocolParser();
                    }
                }
            }
        }
        return instance;
    }

    //去几个头尾
    public byte[] stripFrame(byte[] byteData) {
        // Gives parseUhfTag and outside callers the same trimming step that the send methods apply
        // to native output.
        return nativeAnswerData(byteData);
    }

    //解析标签数据
    public UHFTAGInfo parseUhfTag(byte[] data) {
        // Null or empty input returns null before any native call.
        if (data == null || data.length == 0) {
            return null;
        }

        if (debug) {
            System.out.println(tag + StringUtility.bytesHexString(data));
        }

        // The native parser takes the raw bytes and their length; a null result only changes what
        // is logged here before it is passed on to stripFrame.
        byte[] resultData = getDeviceApi().UHFTCPTagsDataParseRecvData(data, data.length);
        if (resultData != null) {
            if (debug) {
                System.out.println(tag + StringUtility.bytesHexString(resultData, resultData.length));
            }
        } else {
            if (debug) {
                System.out.println(tag);
            }
        }

        byte[] respData = stripFrame(resultData);
        // Six or fewer bytes after trimming are too short for a tag record, so null is returned.
        if (respData == null || respData.length <= 6) {
            return null;
        }

        UHFTAGInfo uhftagInfo = toTagInfo(respData, true);
        if (uhftagInfo != null) {
            if (debug) {
                System.out.println(tag + uhftagInfo.getEPC());
                System.out.println(tag + uhftagInfo.getRssi());
                System.out.println(tag + uhftagInfo.getTid());
                System.out.println(tag + uhftagInfo.getAnt());
            }
        } else {
            if (debug) {
                System.out.println(tag);
            }
        }
        return uhftagInfo;
    }

    @Override
    public byte[] getAntSendData() {
        // The native routine builds the get-antenna frame, and nativeAnswerData trims it before it
        // is returned.
        return nativeAnswerData(getDeviceApi().UHFGetANTSendData());
    }

    @Override
    public byte[] getBeepSendData(boolean isStart) {
        // Passed to the native call as char 1 to turn the beeper on or char 0 to turn it off.
        byte stop = 0x0;
        if (isStart) {
            stop = 0x1;
        }
        return nativeAnswerData(getDeviceApi().UHFSetReaderBeepSendData((char) stop));
    }

    @Override
    public byte[] getReaderBeepStatusSendData() {
        return nativeAnswerData(getDeviceApi().UHFGetReaderBeepSendData());
    }

    @Override
    public byte[] getReaderIpSendData() {
        return nativeAnswerData(getDeviceApi().UHFGetIpSendData());
    }

    @Override
    public byte[] getSetSoftResetSendData() {
        return nativeAnswerData(getDeviceApi().UHFSetSoftResetSendData());
    }

    @Override
    public boolean parseBeepData(byte[] data) {
        // Null input gives false. Otherwise a native result of 1 means success, unlike the
        // set-antenna, set-IP and soft-reset parsers below, which treat 0 as success.
        if (data == null) {
            return false;
        }
        return getDeviceApi().UHFSetReaderBeepRecvData(data, data.length) == 1;
    }

    @Override
    public byte[] parseGetAntData(byte[] data) {
        byte[] ret = null;

        // Null or empty input is rejected with IllegalArgumentException rather than returning
        // null.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }

        byte[] cmdData = getDeviceApi().UHFGetANTRecvData(data, data.length);
        ret = nativeAnswerData(cmdData);

        return ret;
    }

    @Override
    public int parseGetReaderBeepStatusData(byte[] data) {
        // There is no null check here: a null reply throws NullPointerException when its length is
        // read. The native result is returned unchanged.
        return getDeviceApi().UHFGetReaderBeepRecvData(data, data.length);
    }

    @Override
    public ReaderIPEntity parseGetReaderIpData(byte[] data) {
        ReaderIPEntity entity = null;

        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }

        // The native output starts with a status byte, 0 for success, then a length byte, then
        // that many payload bytes; a null output or non-zero status leaves the result null.
        byte[] cmdData = getDeviceApi().UHFGetIpRecvData(data, data.length);
        if (cmdData != null && cmdData[0] == 0) {
            // The payload must hold at least six bytes: four address octets, then a big-endian
            // port, so 0x1F, 0x90 gives 8080.
            byte[] payloadData = Arrays.copyOfRange(cmdData, 2, 2 + (cmdData[1] & 0xFF));
            for (int i = 0; i < payloadData.length; i++) {
            }
            int ip1 = (payloadData[0] & 0xFF);
            int ip2 = (payloadData[1] & 0xFF);
            int ip3 = (payloadData[2] & 0xFF);
            int ip4 = (payloadData[3] & 0xFF);
            int port = ((payloadData[4] & 0xFF) << 8) | (payloadData[5] & 0xFF);
            entity = new ReaderIPEntity(ip1 + "." + ip2 + "." + ip3 + "." + ip4, port);
        }

        return entity;
    }

    @Override
    public boolean parseSetAntData(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }

        // A native result of 0 means the antenna setting was accepted.
        return getDeviceApi().UHFSetANTRecvData(data, data.length) == 0;
    }

    @Override
    public boolean parseSetReaderIpData(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }

        // As with parseSetAntData, 0 from the native routine means success.
        return getDeviceApi().UHFSetIpRecvData(data, data.length) == 0;
    }

    @Override
    public boolean parseSetSoftResetData(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException();
        }

        // A native result of 0 means the reset was acknowledged.
        return getDeviceApi().UHFSetSoftResetRecvData(data, data.length) == 0;
    }

    @Override
    public byte[] setAntSendData(char Ant, byte[] data) {
        // The whole data array and its length go to the native call, whereas the Java parser sends
        // only two bytes.
        return nativeAnswerData(getDeviceApi().UHFSetANTSendData(Ant, data, data.length));
    }

    @Override
    public byte[] setReaderIpSendData(ReaderIPEntity entity) {
        // Unlike the Java parser, a null address throws NullPointerException here, and an address
        // without exactly four dot-separated parts gives null.
        String[] ipData = entity.getIp().split("\\.");
        if (ipData.length != 4) return null;
        // All four parts must pass StringUtility.isDecimal before they are parsed. Each is then
        // cast to a byte, keeping its low 8 bits, and any failed check gives null.
        if (StringUtility.isDecimal(ipData[0]) && StringUtility.isDecimal(ipData[1])
                && StringUtility.isDecimal(ipData[2]) && StringUtility.isDecimal(ipData[3])) {
            byte[] ip = new byte[]{
                    (byte) Integer.parseInt(ipData[0]),
                    (byte) Integer.parseInt(ipData[1]),
                    (byte) Integer.parseInt(ipData[2]),
                    (byte) Integer.parseInt(ipData[3])
            };
            // The port goes high byte first, as a separate array from the address bytes for the
            // native call.
            byte[] port = new byte[]{
                    (byte) ((entity.getPort() >> 8) & 0xff),
                    (byte) (entity.getPort() & 0xff)
            };
            return nativeAnswerData(getDeviceApi().UHFSetIpSendData(ip, port));
        }
        return null;
    }

    @Override
    public byte[] blinkOfLedSendData(int i, int i1, int i2) {
        return new byte[0];
    }

    @Override
    public byte[] closeLedSendData() {
        return new byte[0];
    }

    @Override
    public byte[] getAntWorkTimeSendData(byte b) {
        return null;
    }

    @Override
    public byte[] getAntennaConnectStateSendData() {
        return new byte[0];
    }

    @Override
    public byte[] getIOControlSendData() {
        return null;
    }

    @Override
    public byte[] getReaderDestIpSendData() {
        return null;
    }

    @Override
    public byte[] getTriggerWorkModeParaSendData() {
        return null;
    }

    @Override
    public byte[] getWorkModeSendData() {
        return null;
    }

    @Override
    public byte[] openLedSendData() {
        return new byte[0];
    }

    @Override
    public boolean parseBlinkOfLedData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean parseCloseLedData(byte[] bytes) {
        return false;
    }

    @Override
    public int parseGetAntWorkTimeReceiveData(byte[] bytes) {
        return 0;
    }

    @Override
    public List<AntennaConnectState> parseGetAntennaConnectStateReceiveData(byte[] bytes) {
        return null;
    }

    @Override
    public byte[] parseGetIOControlReceiveData(byte[] bytes) {
        return null;
    }

    @Override
    public ReaderIPEntity parseGetReaderDestIpData(byte[] bytes) {
        return null;
    }

    @Override
    public int[] parseGetTriggerWorkModeParaReceiveData(byte[] bytes) {
        return null;
    }

    @Override
    public int parseGetWorkModeReceiveData(byte[] bytes) {
        return 0;
    }

    @Override
    public boolean parseOpenLedData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean parseSetAntWorkTimeReceiveData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean parseSetIOControlReceiveData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean parseSetReaderDestIpData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean parseSetTriggerWorkModeParaReceiveData(byte[] bytes) {
        return false;
    }

    @Override
    public boolean parseSetWorkModeReceiveData(byte[] bytes) {
        return false;
    }

    @Override
    public byte[] setAntWorkTimeSendData(byte b, int i) {
        return null;
    }

    @Override
    public byte[] setIOControlSendData(byte b, byte b1, byte b2) {
        return null;
    }

    @Override
    public byte[] setReaderDestIpSendData(ReaderIPEntity readerIPEntity) {
        return null;
    }

    @Override
    public byte[] setTriggerWorkModeParaSendData(int i, int i1, int i2, int i3) {
        return null;
    }

    @Override
    public byte[] setWorkModeSendData(int i) {
        return null;
    }
}
