/*
 * Builds and decodes the byte frames exchanged with a UHF RFID reader module. Every request goes
 * through makeSendData, which wraps a command code and payload as A5 5A, a two-byte total length,
 * the code, the payload, an XOR checksum and 0D 0A. Most reply parsers pass the raw bytes to
 * parseResponse, which scans them with a state machine in parseFrameByCode and returns the payload
 * of the first intact frame whose code matches. That payload is also left in the shared
 * receiveBuffer field, which some parsers read directly, so what they see belongs to whichever
 * frame was parsed last. Tag records are split into PC, EPC, TID, USER, RSSI and antenna by
 * toTagInfo.
 */
package com.rscja.team.qcom.deviceapi;

import android.text.TextUtils;

import com.rscja.deviceapi.UHFDataParser;
import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IUHFProtocolParse;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QcomUhfProtocolParser implements IUHFProtocolParse {
    /**
     * Lazily created single instance; every caller of getInstance shares it, and with it the same
     * receiveBuffer.
     */
    private static QcomUhfProtocolParser instance;
    //解析状态机状态
    final  int STATE_START = 0; //开始
    /**
     * The states follow the frame in byte order: START waits for 0xA5, HEADER_1 for 0x5A,
     * LENGTH_HIGH and LENGTH_LOW read the total frame length, PARAM the command code, DATA the
     * payload, CHECKSUM the XOR byte, and END_CR and END_LF the trailer.
     */
    final  int STATE_HEADER_1 = 1; //已收到0xa5

    final  int STATE_LENGTH_HIGH = 2; //高Length
    final  int STATE_LENGTH_LOW = 3; //低Length

    final  int STATE_PARAM = 4; //命令码
    final  int STATE_DATA = 5; //Data
    final  int STATE_CHECKSUM = 6; //校验和

    final  int STATE_END_CR = 7; // 0x0D
    final  int STATE_END_LF = 8; // 0x0A

    // 协议字段
    final  int FRAME_HEAD_1 = 0xA5;
    /**
     * The length field counts the whole frame: two head bytes, two length bytes, code, payload,
     * checksum and two trailer bytes. A frame with no payload therefore has length 8.
     */
    final  int FRAME_HEAD_2 = 0x5A;
    final  int FRAME_END_CR = 0x0D;
    final  int FRAME_END_LF = 0x0A;
    //接收缓冲区
    final byte[] receiveBuffer = new byte[2048];

    ArrayList<Byte> byteList = new ArrayList<>();

    private String logTag = "UHFProtocolParseByJava_qcom";

    protected QcomUhfProtocolParser() {
    }

    /**
     * Creates the parser on the first call while holding the class lock, so two threads calling at
     * once still receive the same object.
     */
    public static QcomUhfProtocolParser getInstance() {
        synchronized (QcomUhfProtocolParser.class) {
            if (instance == null)
                synchronized (QcomUhfProtocolParser.class) {
                    if (instance == null)
                        instance = new QcomUhfProtocolParser();
                }
            return instance;
        }
    }

    /**
     * Builds command 0x95. The payload is the 4-byte access password, the filter bank, the filter
     * start and the filter bit count as big-endian pairs, ceil(ufCount/8) mask bytes, then the
     * target bank, start and count. checkAccessPassword and checkFilterParams throw
     * IllegalArgumentException on bad input rather than returning false.
     */
    @Override
    public byte[] blockEraseDataSendData(String AccessPassword, char ufBank, int ufPtr, int ufCount, String ufData, char Bank, int Ptr,
                                         char cnt) {

        byte[] pwd = StringUtility.hexString2Bytes(AccessPassword);

        if (!(checkAccessPassword(AccessPassword)))
            return null;

        if (!checkFilterParams(ufData, ufPtr, ufCount, ufBank))
            return null;

        if (Bank < 0x00 || Ptr < 0 || cnt < 0x00)
            throw new IllegalArgumentException("bank or ptr or cnt error !");

        byte[] ufDatabuf = null;
        // A zero filter length means no filter. Bank is forced to 1 and pointer to 0, and both
        // mask loops run zero times, so the filter fields go out as 01 00 00 00 00.
        if (ufCount == 0) {
            ufDatabuf = new byte[1];
            ufBank = 0x01;
            ufPtr = 0;
        } else {
            ufDatabuf = StringUtility.hexString2Bytes(ufData);

            int databufDataLen = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
            if (ufDatabuf.length < databufDataLen) //判断匹配的数据
                throw new IllegalArgumentException("filterCnt error 2!");
        }


        int PC = 0;

        byte databuf[] = new byte[1024];
        databuf[PC++] = pwd[0];
        databuf[PC++] = pwd[1];
        databuf[PC++] = pwd[2];
        databuf[PC++] = pwd[3];

        // Two-byte fields are big-endian via /256 and %256; ufPtr 32 and ufCount 96 give 00 20 00
        // 60, followed by 12 mask bytes.
        databuf[PC++] = (byte) ufBank;
        databuf[PC++] = (byte) (ufPtr / 256);
        databuf[PC++] = (byte) (ufPtr % 256);
        databuf[PC++] = (byte) (ufCount / 256);
        databuf[PC++] = (byte) (ufCount % 256);
        // Whole mask bytes are copied first, then one more when the bit count is not a multiple of
        // 8, so ufCount 12 sends the first two bytes of ufData.
        for (int i = 0; i < ufCount / 8; i++)
            databuf[PC++] = ufDatabuf[i];
        if ((ufCount % 8) > 0)
            databuf[PC++] = ufDatabuf[ufCount / 8];

        databuf[PC++] = (byte) Bank;
        databuf[PC++] = (byte) (Ptr / 256);
        databuf[PC++] = (byte) (Ptr % 256);
        databuf[PC++] = (byte) (cnt / 256);
        databuf[PC++] = (byte) (cnt % 256);

        // Arrays.copyOf trims the 1024-byte scratch buffer to the PC bytes actually written before
        // framing.
        return makeSendData(0x95, Arrays.copyOf(databuf, PC));

    }

    /**
     * Builds command 0x93 with the same password, filter and target fields as
     * blockEraseDataSendData, followed by the write data. The password is accepted when
     * hexString2Bytes yields exactly four bytes.
     */
    @Override
    public byte[] blockWriteDataSendData(String AccessPassword, char ufBank, int ufPtr, int ufCount, String ufData, char Bank, int Ptr,
                                         char cnt, String Databuf) {

        byte[] pwd = StringUtility.hexString2Bytes(AccessPassword);
        if (pwd == null || pwd.length != 4)
            throw new IllegalArgumentException("accessPwd illegal !");

        if (Bank < 0x00 || Ptr < 0 || cnt < 0x00)
            throw new IllegalArgumentException("bank or ptr or cnt error !");


        byte[] writedata = StringUtility.hexString2Bytes(Databuf);
        int len = cnt / 8 + (((cnt % 8) == 0) ? 0 : 1);
        if (writedata.length < len)
            throw new IllegalArgumentException("writeData cnt error!");

        byte[] ufDatabuf = null;
        if (ufCount == 0) {
            ufDatabuf = new byte[1];
            ufBank = 0x01;
            ufPtr = 0;
        } else {

            // Filter fields are validated only when a filter is used; ufCount 0 skips these
            // checks.
            if (ufBank < 0x00 || ufPtr < 0 || ufCount < 0x00)
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

            ufDatabuf = StringUtility.hexString2Bytes(ufData);

            if (ufDatabuf == null || ufDatabuf.length == 0)
                throw new IllegalArgumentException("filterCnt error !");

            int databufDataLen = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
            if (ufDatabuf.length < databufDataLen) //判断匹配的数据
                throw new IllegalArgumentException("filterCnt error 2!");
        }


        int PC = 0;

        byte databuf[] = new byte[1024];
        databuf[PC++] = pwd[0];
        databuf[PC++] = pwd[1];
        databuf[PC++] = pwd[2];
        databuf[PC++] = pwd[3];

        databuf[PC++] = (byte) ufBank;
        databuf[PC++] = (byte) (ufPtr / 256);
        databuf[PC++] = (byte) (ufPtr % 256);
        databuf[PC++] = (byte) (ufCount / 256);
        databuf[PC++] = (byte) (ufCount % 256);
        for (int i = 0; i < ufCount / 8; i++)
            databuf[PC++] = ufDatabuf[i];
        if ((ufCount % 8) > 0)
            databuf[PC++] = ufDatabuf[ufCount / 8];

        databuf[PC++] = (byte) Bank;
        databuf[PC++] = (byte) (Ptr / 256);
        databuf[PC++] = (byte) (Ptr % 256);
        databuf[PC++] = (byte) (cnt / 256);
        databuf[PC++] = (byte) (cnt % 256);

        // Appends two bytes of write data per count after the target fields.
        for (int i = 0; i < cnt * 2; i++)
            databuf[PC++] = writedata[i];

        return makeSendData(0x93, Arrays.copyOf(databuf, PC));


    }


    /**
     * 解析读取的标签数据
     *
     * @param data
     * @return
     */
    public UHFTAGInfo parseReadTagInfo(byte[] data) {
        logDebug("parseReadData!");

        // The input goes straight to toTagInfo without frame parsing, so it must already be a bare
        // tag record starting with the PC bytes. Null or empty input yields null instead of the
        // exception toTagInfo would throw.
        UHFTAGInfo item = null;
        if (data != null && data.length > 0) {
            item = toTagInfo(data, true);
        } else {
            item = null;
        }
        return item;
    }

    /**
     * LED commands share code 0xE4 with subcommand 07. The second byte is 00 here, 01 in
     * openLedSendData, and 02 followed by three bytes in blinkOfLedSendData.
     */
    @Override
    public byte[] closeLedSendData() {
        return makeSendData(0xe4, new byte[]{0x07, 0x00});
    }

    /**
     * 解析各天线的功率
     **/
    public List<AntennaPowerEntity> parseAntennaPower(byte[] data) {
        // Unlike most parsers here, empty input throws IllegalArgumentException rather than
        // returning a default.
        if (data == null || data.length == 0)
            throw new IllegalArgumentException();

        byte[] dataBuf = parseResponse(0x13, data);
        if (dataBuf == null || dataBuf.length < 4)
            return null;

        // Status 0x00 marks success. The rest is a run of 5-byte antenna records: the antenna
        // number, a two-byte power in hundredths of dBm, then two more bytes that are skipped.
        // count = (length-1)/5, so a 16-byte payload holds 3 records and a trailing partial record
        // is ignored.
        if (dataBuf[0] == 0x00) {
            int count = (dataBuf.length - 1) / 5;
            List<AntennaPowerEntity> list = new ArrayList<>();
            int p = 0; // 天线1的功率，作为其他天线的默认功率
            for (int k = 0; k < count; k++) {
                if ((k * 5 + 1) < dataBuf.length) {
                    // Antenna number 0 is read as antenna 1; numbers above 8 are dropped before
                    // their power is used.
                    byte an = dataBuf[k * 5 + 1];
                    if (an == 0)
                        an = 1;
                    // Power bytes 0B B8 give (11*256+184)/100 = 3000/100 = 30.
                    int power = ((dataBuf[k * 5 + 1 + 1] & 0xff) * 256 + (dataBuf[k * 5 + 1 + 2] & 0xff)) / 100;

                    if (an == 1)
                        p = power;
                    else if (an > 8)
                        continue;

                    // A zero power takes antenna 1's power only if antenna 1's record came earlier
                    // in the payload; otherwise p is still 0.
                    if (power == 0)
                        power = p;
                    AntennaPowerEntity item = new AntennaPowerEntity();
                    item.setAnt(AntennaEnum.getValue(an));
                    item.setPower(power);
                    list.add(item);
                }

            }

            // 把缺失的1~4号天线补齐，功率取天线1的功率
            if (list.size() > 0) {
                // Back-fills antennas 1 to 4. Payload 00 01 0B B8 0B B8 yields antenna 1 at 30,
                // then antennas 2, 3 and 4 are added at 30 too. If no record was accepted nothing
                // is added, and an empty list is returned.
                for (int i = 1; i <= 4; i++) {
                    boolean isFound = false;
                    for (int j = 0; j < list.size(); j++) {
                        if (i == list.get(j).getAnt().getValue()) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        AntennaPowerEntity item = new AntennaPowerEntity();
                        item.setAnt(AntennaEnum.getValue(i));
                        item.setPower(p);
                        list.add(item);
                    }
                }
            }

            return list;
        } else {
            return null;
        }

    }

    /**
     * Lock-code construction is delegated to UHFDataParser; no framing happens here.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> selectList, int accessFlag) {
        return UHFDataParser.generateLockCode(selectList, accessFlag);
    }

    /**
     * Battery query is subcommand 01 of 0xE4; parseBatteryData expects a 0xE5 reply whose first
     * byte echoes 01.
     */
    @Override
    public byte[] getBatterySendData() {
        return makeSendData(0xe4, new byte[]{0x01});
    }

    /**
     * Subcommand 03 with second byte 00 switches the beeper; setBeepTimeOfDurationSendData sends
     * 03 01 and a duration byte instead.
     */
    @Override
    public byte[] getBeepSendData(boolean on) {
        return makeSendData(0xe4, new byte[]{0x03, 0x00, (byte) (on ? 1 : 0)});
    }

    @Override
    public byte[] getFastIDSendData() {
        return makeSendData(0x5e, new byte[]{});
    }

    /**
     * A request with no payload is the minimal 8-byte frame. For 0x80 it is A5 5A 00 08 80 88 0D
     * 0A, where 0x88 = 0x00 ^ 0x08 ^ 0x80.
     */
    @Override
    public byte[] getInventorySingleTagSendData() {
        return makeSendData(0x80, new byte[]{});
    }

    /**
     * Builds command 0x8A: the access password, then the filter block only, with no target fields
     * after it. parseKillData decodes the 0x8B reply.
     */
    @Override
    public byte[] getKillSendData(String accessPswd, int ufBank, int ufPtr, int ufCount, String ufData) {
        byte[] pswd = StringUtility.hexString2Bytes(accessPswd);
        if (pswd == null || pswd.length != 4)
            throw new IllegalArgumentException("accessPwd illegal !");

        byte[] ufDatabuf = null;
        if (ufCount == 0) {
            ufDatabuf = new byte[1];
            ufBank = 1;
            ufPtr = 0;
        } else {

            if (ufBank < 0 || ufPtr < 0 || ufCount < 0)
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

            ufDatabuf = StringUtility.hexString2Bytes(ufData);

            if (ufDatabuf == null || ufDatabuf.length == 0)
                throw new IllegalArgumentException("filterData cannot be empty!");

            int databufDataLen = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
            if (ufDatabuf.length < databufDataLen) //判断匹配的数据
                throw new IllegalArgumentException("filterCnt error !");

        }

        int PC = 0;
        byte databuf[] = new byte[1024];
        databuf[PC++] = pswd[0];
        databuf[PC++] = pswd[1];
        databuf[PC++] = pswd[2];
        databuf[PC++] = pswd[3];
        databuf[PC++] = (byte) ufBank;
        databuf[PC++] = (byte) (ufPtr / 256);
        databuf[PC++] = (byte) (ufPtr % 256);
        databuf[PC++] = (byte) (ufCount / 256);
        databuf[PC++] = (byte) (ufCount % 256);

        for (int i = 0; i < ufCount / 8; i++)
            databuf[PC++] = ufDatabuf[i];
        if ((ufCount % 8) > 0)
            databuf[PC++] = ufDatabuf[ufCount / 8];

        return makeSendData(0x8a, Arrays.copyOf(databuf, PC));


    }

    /**
     * Builds command 0x88 from the password, the filter block and a lock code that must decode to
     * exactly three bytes. parseLockData decodes the 0x89 reply.
     */
    @Override
    public byte[] getLockSendData(String accessPswd, int ufBank, int ufPtr, int ufCount, String ufData, String lockCode) {

        byte[] pswd = StringUtility.hexString2Bytes(accessPswd);
        byte[] lockCodeByte = StringUtility.hexString2Bytes(lockCode);
        if (pswd == null || pswd.length != 4)
            throw new IllegalArgumentException("accessPwd illegal !");

        if (lockCodeByte == null || lockCodeByte.length != 3)
            throw new IllegalArgumentException("lockCode error !");

        byte[] ufDatabuf = null;
        if (ufCount == 0) {
            ufDatabuf = new byte[1];
            ufBank = 1;
            ufPtr = 0;
        } else {

            if (ufBank < 0 || ufPtr < 0 || ufCount < 0)
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

            ufDatabuf = StringUtility.hexString2Bytes(ufData);

            if (ufDatabuf == null || ufDatabuf.length == 0)
                throw new IllegalArgumentException("ufilterData cannot be empty!");

            int databufDataLen = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
            if (ufDatabuf.length < databufDataLen) //判断匹配的数据
                throw new IllegalArgumentException("filterCnt error !");

        }


        int PC = 0;

        byte databuf[] = new byte[1024];
        databuf[PC++] = pswd[0];
        databuf[PC++] = pswd[1];
        databuf[PC++] = pswd[2];
        databuf[PC++] = pswd[3];
        databuf[PC++] = (byte) ufBank;
        databuf[PC++] = (byte) (ufPtr / 256);
        databuf[PC++] = (byte) (ufPtr % 256);
        databuf[PC++] = (byte) (ufCount / 256);
        databuf[PC++] = (byte) (ufCount % 256);

        for (int i = 0; i < ufCount / 8; i++)
            databuf[PC++] = ufDatabuf[i];
        if ((ufCount % 8) > 0)
            databuf[PC++] = ufDatabuf[ufCount / 8];

        databuf[PC++] = lockCodeByte[0];
        databuf[PC++] = lockCodeByte[1];
        databuf[PC++] = lockCodeByte[2];

        return makeSendData(0x88, Arrays.copyOf(databuf, PC));


    }

    @Override
    public byte[] getRFLinkSendData() {
        return makeSendData(0x54, new byte[]{});
    }

    /**
     * Builds command 0x84: the password, the filter block, then the bank, start and count of the
     * area to read. parseReadData decodes the 0x85 reply.
     */
    @Override
    public byte[] getReadSendData(String accessPswd, int ufBank, int ufPtr, int ufCount, String ufData, int Bank, int Ptr, int cnt) {

        byte[] pswd = StringUtility.hexString2Bytes(accessPswd);

        if (pswd == null || pswd.length != 4)
            throw new IllegalArgumentException("accessPwd illegal !");
        if (Bank < 0x00 || Ptr < 0 || cnt < 0x00)
            throw new IllegalArgumentException("bank or ptr or cnt error !");

        byte[] ufDatabuf = null;
        if (ufCount == 0) {
            ufDatabuf = new byte[1];
            ufBank = 1;
            ufPtr = 0;
        } else {

            if (ufBank < 0 || ufPtr < 0 || ufCount < 0)
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

            ufDatabuf = StringUtility.hexString2Bytes(ufData);

            if (ufDatabuf == null || ufDatabuf.length == 0)
                throw new IllegalArgumentException("filterData cannot be empty!");

            int databufDataLen = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
            if (ufDatabuf.length < databufDataLen) //判断匹配的数据
                throw new IllegalArgumentException("filterCnt error !");

        }


        int PC = 0;

        byte databuf[] = new byte[1024];
        databuf[PC++] = pswd[0];
        databuf[PC++] = pswd[1];
        databuf[PC++] = pswd[2];
        databuf[PC++] = pswd[3];
        databuf[PC++] = (byte) ufBank;
        databuf[PC++] = (byte) (ufPtr / 256);
        databuf[PC++] = (byte) (ufPtr % 256);
        databuf[PC++] = (byte) (ufCount / 256);
        databuf[PC++] = (byte) (ufCount % 256);

        for (int i = 0; i < ufCount / 8; i++)
            databuf[PC++] = ufDatabuf[i];
        if ((ufCount % 8) > 0)
            databuf[PC++] = ufDatabuf[ufCount / 8];

        databuf[PC++] = (byte) Bank;
        databuf[PC++] = (byte) (Ptr / 256);
        databuf[PC++] = (byte) (Ptr % 256);
        databuf[PC++] = (byte) (cnt / 256);
        databuf[PC++] = (byte) (cnt % 256);

        return makeSendData(0x84, Arrays.copyOf(databuf, PC));

    }

    @Override
    public byte[] getScanBarcodeSendData() {
        return makeSendData(0xe4, new byte[]{0x02});
    }

    @Override
    public byte[] getStartInventoryTagSendData() {
        return makeSendData(0x82, new byte[]{});
    }

    @Override
    public byte[] getStopInventorySendData() {
        return makeSendData(0x8c, new byte[0]);
    }

    /**
     * Builds command 0x86. The write data must be non-empty, its length must be a multiple of 4
     * characters (four hex digits per 16-bit word), and it must cover at least cnt words. Only the
     * first cnt*2 bytes are sent, so cnt 2 with "1122334455667788" sends 11 22 33 44.
     */
    @Override
    public byte[] getWriteSendData(String accessPswd, int ufBank, int ufPtr, int ufCount, String ufData, int Bank, int Ptr, int cnt, String Databu
    ) {

        byte[] pswd = StringUtility.hexString2Bytes(accessPswd);

        if (pswd == null || pswd.length != 4)
            throw new IllegalArgumentException("accessPwd illegal !");
        if (Bank < 0 || Ptr < 0 || cnt < 0)
            throw new IllegalArgumentException("bank or ptr or cnt error !");
        if (Databu == null || Databu.length() == 0) {
            throw new IllegalArgumentException("writeData is Empty!");
        }
        if (Databu.length() % 4 != 0) {
            throw new IllegalArgumentException("writeData length err!");
        }
        byte[] writedata = StringUtility.hexString2Bytes(Databu);
        if (writedata.length < cnt * 2)
            throw new IllegalArgumentException("writeData cnt error!");

        byte[] ufDatabuf = null;
        if (ufCount == 0) {
            ufDatabuf = new byte[1];
            ufBank = 1;
            ufPtr = 0;
        } else {

            if (ufBank < 0 || ufPtr < 0 || ufCount < 0)
                throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

            ufDatabuf = StringUtility.hexString2Bytes(ufData);

            if (ufDatabuf == null || ufDatabuf.length == 0)
                throw new IllegalArgumentException("filterCnt error !");

            int databufDataLen = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
            if (ufDatabuf.length < databufDataLen) //判断匹配的数据
                throw new IllegalArgumentException("filterCnt error 2!");

        }


        int PC = 0;

        byte databuf[] = new byte[1024];
        databuf[PC++] = pswd[0];
        databuf[PC++] = pswd[1];
        databuf[PC++] = pswd[2];
        databuf[PC++] = pswd[3];
        databuf[PC++] = (byte) ufBank;
        databuf[PC++] = (byte) (ufPtr / 256);
        databuf[PC++] = (byte) (ufPtr % 256);
        databuf[PC++] = (byte) (ufCount / 256);
        databuf[PC++] = (byte) (ufCount % 256);

        for (int i = 0; i < ufCount / 8; i++)
            databuf[PC++] = ufDatabuf[i];
        if ((ufCount % 8) > 0)
            databuf[PC++] = ufDatabuf[ufCount / 8];

        databuf[PC++] = (byte) Bank;
        databuf[PC++] = (byte) (Ptr / 256);
        databuf[PC++] = (byte) (Ptr % 256);
        databuf[PC++] = (byte) (cnt / 256);
        databuf[PC++] = (byte) (cnt % 256);

        for (int i = 0; i < cnt * 2; i++)
            databuf[PC++] = writedata[i];

        return makeSendData(0x86, Arrays.copyOf(databuf, PC));


    }

    @Override
    public byte[] openLedSendData() {
        return makeSendData(0xe4, new byte[]{0x07, 0x01});
    }

    @Override
    public byte[] parseBarcodeData(byte[] data) {
        logDebug("parseBarcodeData!");
        byte[] barcodeData = null;
        // Barcode replies arrive under 0xE5 with subcommand 02 first, and the barcode is every
        // byte after it. A payload holding only the subcommand byte yields null, as does any other
        // subcommand.
        byte[] dataBuf = parseResponse(0xe5, data);

        if (dataBuf == null || dataBuf.length <= 1) {
            return barcodeData;
        }

        if (dataBuf[0] == 0x02) {
            barcodeData = Arrays.copyOfRange(dataBuf, 1, dataBuf.length);
        }
        return barcodeData;
    }

    @Override
    public int parseBatteryData(byte[] data) {
        logDebug("parseBatteryData!");
        int battery = -1;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return battery;

        // Battery level is the unsigned second byte, 0 to 255. The result is -1 when no frame
        // matches or the subcommand differs.
        if (dataBuf[0] == 0x01)
            battery = (int) (dataBuf[1] & 0xff);
        return battery;
    }

    @Override
    public boolean parseBeepData(byte[] data) {
        boolean result = false;
        logDebug("parseBeepData!");
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        // The first byte is the only test; these 0xE5 parsers do not check which 0xE4 request the
        // reply answers.
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseBlinkOfLedData(byte[] data) {
        logDebug("parseBlinkOfLedData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseBlockEraseDataData(byte[] data) {
        logDebug("parseBlockEraseDataData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x96, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        // Success requires 01 followed by 00; any other second byte gives false.
        if (dataBuf[0] == 0x01 && dataBuf[1] == 0x00)
            result = true;
        return result;
    }

    @Override
    public boolean parseBlockWriteData(byte[] data) {
        logDebug("parseBlockWriteData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x94, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        if (dataBuf[0] == 0x01 && dataBuf[1] == 0x00)
            result = true;
        return result;
    }

    @Override
    public boolean parseBtDeleteAllTagToFlashData(byte[] data) {
        logDebug("parseBtDeleteAllTagToFlashData!");
        boolean result = false;
        // Flash replies use 0xEA, and deletion succeeds only on 00 00, unlike the 0xE5 parsers
        // that look for 01.
        byte[] dataBuf = parseResponse(0xea, data);
        if (dataBuf == null || dataBuf.length < 2)
            return result;
        if (dataBuf[0] == 0x00 && dataBuf[1] == 0x00)
            result = true;
        return result;
    }

    @Override
    public int parseBtGetAllTagNumFromFlashData(byte[] data) {
        logDebug("parseBtGetAllTagNumFromFlashData!");
        int num = -1;
        byte[] dataBuf = parseResponse(0xea, data);
        if (dataBuf == null || dataBuf.length < 2)
            return num;
        // The count is a big-endian 16-bit value, so 01 2C gives 300. The result is -1 when there
        // is no frame or fewer than two bytes.
        num = (dataBuf[0] & 0xff) * 256 + (dataBuf[1] & 0xff);
        return num;
    }

    @Override
    public int parseBtGetNewTagNumFromFlashData(byte[] data) {
        // Decodes the same way as parseBtGetAllTagNumFromFlashData, from the 0xEA reply to
        // subcommand 02.
        logDebug("parseBtGetAllTagNumFromFlashData!");
        int num = -1;
        byte[] dataBuf = parseResponse(0xea, data);
        if (dataBuf == null || dataBuf.length < 2)
            return num;
        num = (dataBuf[0] & 0xff) * 256 + (dataBuf[1] & 0xff);
        return num;
    }

    @Override
    public byte[] parseBtGetTagDataFromFlashData(byte[] data) {
        logDebug("parseBtGetTagDataFromFlashData!");
        byte[] dataBuf = parseResponse(0xec, data);
        // When no 0xEC frame is found, the whole raw input is logged as an error. This tells a
        // missing frame apart from a payload under two bytes, which returns null without that log.
        if (dataBuf == null && data != null)
            LogUtility_qcom.myLogErr(logTag, "error data=" + StringUtility.bytesHexString(data, 0, data.length, true));
        if (dataBuf == null || dataBuf.length < 2)
            return null;
        return dataBuf;
    }

    @Override
    public boolean parseCloseLedData(byte[] data) {
        logDebug("parseCloseLedData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public UHFTAGInfo parseContinuousInventoryTagData(byte[] data) {
        logDebug("parseReadData!");
        // Each 0x83 frame carries one tag record, decoded by toTagInfo with RSSI parsing on. Only
        // the first matching frame in data is used.
        byte[] dataBuf = parseResponse(0x83, data);
        UHFTAGInfo item = null;
        if (dataBuf != null && dataBuf.length > 0) {
            item = toTagInfo(dataBuf, true);
        } else {
            item = null;
        }
        return item;
    }

    @Override
    public boolean parseFastIdData(byte[] data) {
        logDebug("parseFastIdData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x5d, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public int parseGetCWData(byte[] data) {
        logDebug("parseGetCWData!");
        // Returns 1 for a first byte of 01, and 0 otherwise, including when no frame is found.
        int result = 0;
        byte[] dataBuf = parseResponse(0x27, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = 1;
        return result;
    }

    @Override
    public byte[] parseGetEPCTIDModeData(byte[] data) {
        logDebug("parseGetEPCTIDModeData!");
        byte[] buf_m = null;
        // Returns the three bytes after status 01; shorter payloads or another status give null.
        byte[] dataBuf = parseResponse(0x73, data);
        if (dataBuf == null || dataBuf.length < 4)
            return buf_m;
        if (dataBuf[0] == 0x01)
            buf_m = new byte[]{dataBuf[1], dataBuf[2], dataBuf[3]};
        return buf_m;
    }

    @Override
    public boolean parseGetFastIdData(byte[] data) {
        logDebug("parseFastIdData!");
        byte[] dataBuf = parseResponse(0x5f, data);
        if (dataBuf != null && dataBuf.length >= 2) {
            // Fast ID reads as on only when both the status and the flag are 01; a missing frame
            // also reads as off.
            if (dataBuf[0] == 0x01 && dataBuf[1] == 0x01) {
                return true;
            }
        }

        return false;
    }

    @Override
    public byte parseGetFrequencyModeData(byte[] data) {
        logDebug("parseGetFrequencyModeData!");
        byte result = -1;
        byte[] dataBuf = parseResponse(0x2f, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        // Returns the second byte after status 01; otherwise the result is -1.
        if (dataBuf[0] == 0x01) {
            result = dataBuf[1];
        }
        return result;
    }

    @Override
    public byte[] parseGetGen2Data(byte[] data) {
        logDebug("");
        byte[] dataBuf = parseResponse(0x23, data);
        // The four Gen2 bytes are read from receiveBuffer, which parseFrameByCode has just filled
        // with the same payload as dataBuf. Each byte is split into bit fields at the positions
        // setGen2SendData packs them: byte 0 as 3,3,1,1 bits, byte 1 as 4,4, byte 2 as 4,1,2,1,
        // byte 3 as 2,2,1,3.
        if (dataBuf == null || dataBuf.length < 4)
            return null;
        byte[] gen2 = new byte[14];
        // A first byte of 0xA5 gives gen2[0] = 5, gen2[1] = 1, gen2[2] = 0 and gen2[3] = 1.
        gen2[0] = (byte) ((receiveBuffer[0] & 0xE0) >> 5);
        gen2[1] = (byte) ((receiveBuffer[0] & 0x1C) >> 2);
        gen2[2] = (byte) ((receiveBuffer[0] & 0x02) >> 1);
        gen2[3] = (byte) ((receiveBuffer[0] & 0x01) >> 0);
        gen2[4] = (byte) ((receiveBuffer[1] & 0xF0) >> 4);
        gen2[5] = (byte) (receiveBuffer[1] & 0x0F);
        gen2[6] = (byte) ((receiveBuffer[2] & 0xF0) >> 4);
        gen2[7] = (byte) ((receiveBuffer[2] & 0x08) >> 3);
        gen2[8] = (byte) ((receiveBuffer[2] & 0x06) >> 1);
        gen2[9] = (byte) (receiveBuffer[2] & 0x01);
        gen2[10] = (byte) ((receiveBuffer[3] & 0xC0) >> 6);
        gen2[11] = (byte) ((receiveBuffer[3] & 0x30) >> 4);
        gen2[12] = (byte) ((receiveBuffer[3] & 0x08) >> 3);
        gen2[13] = (byte) ((receiveBuffer[3] & 0x07));
        return gen2;
    }

    @Override
    public int parseGetPowerData(byte[] data) {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException();

        // After status 0x00 comes the first antenna record, and bytes 2 and 3 are its first power
        // value, so 00 01 0B B8 returns 30. The antenna number in byte 1 is not checked. Empty
        // input throws.
        byte[] dataBuf = parseResponse(0x13, data);
        if (dataBuf == null || dataBuf.length < 4)
            return -1;

        if (dataBuf[0] == 0x00) {
            return ((dataBuf[2] & 0xff) * 256 + (dataBuf[3] & 0xff)) / 100;
        }

        return -1;
    }

    @Override
    public int parseGetProtocolData(byte[] data) {
        logDebug("parseSetFilterData!");
        int result = -1;
        // Protocol query and set replies share code 0x07. Here success is a first byte of 01, and
        // the protocol is the unsigned second byte.
        byte[] dataBuf = parseResponse(0x07, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        if (dataBuf[0] == 0x01) {
            result = (int) (dataBuf[1] & 0xff);
        }
        return result;
    }

    @Override
    public int parseGetRFLinkData(byte[] data) {
        logDebug("parseGetRFLinkData!");
        int result = -1;
        byte[] dataBuf = parseResponse(0x55, data);
        if (dataBuf == null || dataBuf.length < 3)
            return result;
        // After status 01 the link value is in the third byte; the second byte is skipped.
        if (dataBuf[0] == 0x01)
            result = (int) (dataBuf[2] & 0xff);
        return result;
    }

    @Override
    public int parseGetReaderAwaitSleepTimeData(byte[] data) {
        logDebug("parseGetReaderAwaitSleepTimeData!");
        int result = -1;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length < 2)
            return result;
        // The first byte must echo subcommand 06, and the unsigned second byte is the sleep time.
        if (dataBuf[0] == 0x06)
            result = (int) (dataBuf[1] & 0xff);
        return result;
    }

    @Override
    public int parseGetTagfocusData(byte[] data) {
        logDebug("parseGetTagfocusData!");
        int result = -1;
        byte[] dataBuf = parseResponse(0x63, data);
        if (dataBuf == null || dataBuf.length < 2)
            return result;
        // Returns 1 or 0 only when the status is 00 and the flag byte is exactly 1 or 0; any other
        // flag keeps -1.
        if (dataBuf[0] == 0x00) {
            if (dataBuf[1] == 0x01)
                result = 1;
            else if (dataBuf[1] == 0x00)
                result = 0;
        }
        return result;
    }

    @Override
    public UHFTAGInfo parseInventorySingleTagData(byte[] data) {
        logDebug("parseReadData!");
        // Same decoding as parseContinuousInventoryTagData but from the 0x81 reply to the
        // single-tag request 0x80.
        byte[] dataBuf = parseResponse(0x81, data);
        UHFTAGInfo item = null;
        if (dataBuf != null && dataBuf.length > 0) {
            item = toTagInfo(dataBuf, true);
        } else {
            item = null;
        }
        return item;
    }


    @Override
    public boolean parseKillData(byte[] data) {
        logDebug("parseKillData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x8b, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        if (dataBuf[0] == 0x01 && dataBuf[1] == 0x00)
            result = true;
        return result;
    }

    @Override
    public boolean parseLockData(byte[] data) {
        logDebug("parseLockData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x89, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        if (dataBuf[0] == 0x01 && dataBuf[1] == 0x00)
            result = true;
        return result;
    }

    @Override
    public boolean parseOpenLedData(byte[] data) {
        logDebug("parseOpenLedData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public String parseReadData(byte[] data) {
        logDebug("parseReadData!");
        String readData = null;

        byte[] dataBuf = parseResponse(0x85, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return readData;

        // Status 01 00 is followed by a two-byte word count, and the data is twice that many
        // bytes. 01 00 00 02 AA BB CC DD gives len 4 and the hex of AA BB CC DD. A count larger
        // than the bytes present yields null rather than a partial result.
        if (dataBuf[0] == 0x01 && dataBuf[1] == 0x00) {
            if (dataBuf.length < 4)
                return readData;

            int len = ((dataBuf[2] & 0xff) * 256 + (dataBuf[3] & 0xff)) * 2;
            logDebug("parseReadData! len=" + len);
            if (len > dataBuf.length - 4)
                return readData;
            byte[] tmp = new byte[len];
            for (int i = 0; i < len; i++) {
                tmp[i] = dataBuf[i + 4];
            }
            readData = StringUtility.bytesHexString(tmp, len);
        }
        return readData;
    }

    /**
     * 解析命令0xE1返回的标签数据(EPC、TID、USER)
     *
     * @param data
     * @return
     */
    @Override
    public List<UHFTAGInfo> parseReadTagDataEPC_TID_USER(byte[] data) {
        logDebug("parseReadTagDataEPC_TID_USER!");
        if (data == null || data.length == 0)
            throw new IllegalArgumentException();

        byte[] dataBuf = parseResponse(0xe1, data);
        List<UHFTAGInfo> items = null;
        if (dataBuf != null && dataBuf.length > 0) {
            // When debug logging is on, a one-byte payload is logged with the raw input, but it is
            // still handed to UHFDataParser.
            if (dataBuf.length == 1 && LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag, "parseReadTagDataEPC_TID_USER! 原始数据=" + StringUtility.bytesHexString(data, data.length) + "   " +
                        "data=" + StringUtility.bytesHexString(dataBuf, dataBuf.length));

            }
            items = UHFDataParser.toEpcTidUserTagInfoList(dataBuf);
        } else {
            items = null;
        }
        return items;
    }

    @Override
    public List<UHFTAGInfo> parseReadTagData_EPC(byte[] data) {
        logDebug("parseReadTagData_EPC!");
        if (data == null || data.length == 0)
            throw new IllegalArgumentException();

        byte[] dataBuf = parseResponse(0xe1, data);
        List<UHFTAGInfo> items = null;
        if (dataBuf != null && dataBuf.length > 0) {
            items = UHFDataParser.toTagInfoList(dataBuf);
        } else {
            items = null;
        }

        return items;
    }

    @Override
    public String parseSTM32VersionData(byte[] data) {
        // Each of the three payload bytes becomes one character by adding it to '0', in the
        // pattern V, digit, dot, digit, digit; bytes 2, 0, 5 give "V2.05".
        char[] version = new char[]{'V', '0', '.', '0', '0'};
        logDebug("");
        byte[] dataBuf = parseResponse(0xc9, data);
        if (dataBuf == null || dataBuf.length < 3)
            return null;

        version[1] = (char) ('0' + dataBuf[0]);
        version[3] = (char) ('0' + dataBuf[1]);
        version[4] = (char) ('0' + dataBuf[2]);
        return new String(version);
    }

    @Override
    public boolean parseSetBeepTimeOfDuration(byte[] data) {
        logDebug("parseSetBeepTimeOfDuration!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetCWData(byte[] data) {
        logDebug("parseSetCWData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x25, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetEPCAndTIDModeData(byte[] data) {
        // The EPC-only and EPC+TID mode replies share code 0x71 with EPC+TID+USER, so all three
        // are confirmed by the same first-byte test.
        return parseSetEPCAndTIDUserModeData(data);
    }

    @Override
    public boolean parseSetEPCAndTIDUserModeData(byte[] data) {
        logDebug("parseSetEPCAndTIDUserModeData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x71, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetEPCModeData(byte[] data) {
        return parseSetEPCAndTIDUserModeData(data);
    }

    @Override
    public boolean parseSetFilterData(byte[] data) {
        logDebug("parseSetFilterData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x6f, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean parseSetFrequencyModeData(byte[] data) {
        logDebug("parseSetFrequencyModeData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x2d, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetGen2Data(byte[] data) {
        logDebug("");
        boolean result = false;

        byte[] dataBuf = parseResponse(0x21, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetJumpFrequencyData(byte[] data) {
        logDebug("parseSetJumpFrequencyData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x15, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetPowerData(byte[] data) {
        logDebug("parseSetPowerData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x11, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetProtocolData(byte[] data) {
        logDebug("parseSetFilterData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x07, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        // A set is confirmed by 00 01, unlike the query reply under the same code, which starts
        // with 01.
        if (dataBuf[0] == 0x00 && dataBuf[1] == 0x01) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean parseSetR6WorkModeData(byte[] data) {
        logDebug("");
        boolean result = false;
        // The work-mode request goes out under 0xE5 and its reply is expected under 0xE6.
        byte[] dataBuf = parseResponse(0xe6, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetRFLinkData(byte[] data) {
        logDebug("parseSetRFLinkData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x53, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetReaderAwaitSleepTimeData(byte[] data) {
        logDebug("parseSetReaderAwaitSleepTimeData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xe5, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseSetTagfocusData(byte[] data) {
        logDebug("parseSetTagfocusData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x61, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseStartInventoryTagData(byte[] data) {
        // 不解析应答，固定延时500ms后视为成功
        try {
            // An interrupt ends the wait early; the exception is printed and true is still
            // returned.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean parseStopInventoryData(byte[] data) {
        logDebug("parseStopInventoryData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x8d, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return result;
        if (dataBuf[0] == 0x01) {
            result = true;
        }
        return result;
    }

    @Override
    public int parseTemperatureData(byte[] data) {
        int temperature = -1;
        if (data == null || data.length == 0)
            throw new IllegalArgumentException();

        // The temperature is taken from receiveBuffer bytes 1 and 2, which match dataBuf[1] and
        // dataBuf[2]. receiveBuffer is zero-filled before each scan, so when the payload is only
        // one byte long these read as 0. Empty input throws.
        byte[] dataBuf = parseResponse(0x35, data);
        if (dataBuf == null || dataBuf.length <= 0)
            return temperature;

        if (dataBuf[0] == 0x01) {
            byte[] tmp = new byte[2];
            tmp[0] = receiveBuffer[1];
            tmp[1] = receiveBuffer[2];

            String tmp_str = StringUtility.bytesHexString(tmp, 2); // 有表示负数的情况
            // A high byte of 0xF0 or more is read as negative. 0xFF38 = 65336 gives
            // -((65535-65336)/100) = -(199/100) = -1, while 0x0BB8 gives 3000/100 = 30. Both
            // branches truncate toward zero.
            if ((tmp[0] & 0xff) >= 0xf0) { // 处理负数
                temperature = -((0xffff - Integer.valueOf(tmp_str, 16)) / 100);
            } else
                temperature = Integer.valueOf(tmp_str, 16) / 100;
        }

        return temperature;
    }

    /**
     * Each firmware-update reply code is one above its request: 0xC1, 0xC3, 0xC5 and 0xC7 answer
     * 0xC0, 0xC2, 0xC4 and 0xC6, and each is judged by a first byte of 01.
     */
    @Override
    public boolean parseUHFJump2BootData(byte[] data) {
        logDebug("parseUHFJump2BootData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xc1, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseUHFStartUpdateData(byte[] data) {
        logDebug("parseUHFStartUpdateData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xc3, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseUHFStopUpdateData(byte[] data) {
        logDebug("parseUHFStopUpdateData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xc7, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public boolean parseUHFUpdatingData(byte[] data) {
        logDebug("parseUHFUpdatingData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0xc5, data);
        if (dataBuf == null || dataBuf.length < 1)
            return result;
        if (dataBuf[0] == 0x01)
            result = true;
        return result;
    }

    @Override
    public String parseVersionData(byte[] data) {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException();

        // Payload bytes 0 to 2, read from receiveBuffer, are each written in decimal with one or
        // two digits and joined with dots, so 1, 12, 5 give "V1.12.5". The 10-character array fits
        // the longest form, V plus three two-digit numbers and two dots.
        char[] version = new char[10];
        byte[] dataBuf = parseResponse(0x03, data);
        if (dataBuf == null || dataBuf.length < 3)
            return null;

        int index = 0;
        version[index++] = 'V';
        if (receiveBuffer[0] > 9) {
            version[index++] = (char) (receiveBuffer[0] / 10 + '0');
            version[index++] = (char) (receiveBuffer[0] % 10 + '0');
        } else {
            version[index++] = (char) (receiveBuffer[0] % 10 + '0');
        }
        version[index++] = '.';
        if (receiveBuffer[1] > 9) {
            version[index++] = (char) (receiveBuffer[1] / 10 + '0');
            version[index++] = (char) (receiveBuffer[1] % 10 + '0');
        } else {
            version[index++] = (char) (receiveBuffer[1] % 10 + '0');
        }
        version[index++] = '.';
        if (receiveBuffer[2] > 9) {
            version[index++] = (char) (receiveBuffer[2] / 10 + '0');
            version[index++] = (char) (receiveBuffer[2] % 10 + '0');
        } else {
            version[index++] = (char) (receiveBuffer[2] % 10 + '0');
        }

        return new String(version, 0, index);
    }

    @Override
    public boolean parseWriteData(byte[] data) {
        logDebug("parseWriteData!");
        boolean result = false;
        byte[] dataBuf = parseResponse(0x87, data);
        if (dataBuf == null || dataBuf.length <= 1)
            return result;
        if (dataBuf[0] == 0x01 && dataBuf[1] == 0x00)
            result = true;
        return result;
    }

    @Override
    public byte[] setEPCAndTIDModeSendData() {
        // Mode command 0x70 starts with 00, then 00 for EPC only, 01 for EPC+TID, or 02 followed
        // by two parameter bytes in setEPCAndTIDUserModeSendData.
        return makeSendData(0x70, new byte[]{0x00, 0x01});
    }

    @Override
    public byte[] setEPCModeSendData() {
        return makeSendData(0x70, new byte[]{0x00, 0x00});
    }

    /**
     * Builds command 0x6E: a leading 00, the bank, the pointer and bit count as big-endian pairs,
     * then ceil(cnt/8) mask bytes. It returns null for a negative count, for a missing mask when
     * cnt is above 0, or for a cnt above four bits per hex digit of data.
     */
    @Override
    public byte[] setFilterSendData(char bank, int ptr, int cnt, String data) {

        logDebug("setFilterSendData ufBank:" + (int) bank);
        logDebug("setFilterSendData ufPtr:" + ptr);
        logDebug("setFilterSendData datalen:" + cnt);
        logDebug("setFilterSendData databuf:" + data);

        byte[] tmp;
        int PC;
        if (cnt < 0 || cnt < 0) {
            return null;
        } else if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return null;
            } else if (cnt > data.length() * 4) {
                logDebug("setFilterSendData datalen> databuf.length()*4");
                return null;
            }

            // An odd-length hex string gets a trailing 0 so it decodes to whole bytes. cnt 12 with
            // "ABC" becomes "ABC0", sending AB and then C0 for the remaining 4 bits.
            if ((data.length() % 2) != 0) {
                data = data + "0";
            }
        } else {
            // With cnt 0 one zero byte is decoded but no mask byte is copied, so the payload is
            // 00, bank, pointer high, pointer low, 00 00.
            data = "00";
        }

        tmp = StringUtility.hexString2Bytes(data);
        byte[] databuf = new byte[1024];
        PC = 0;
        databuf[PC++] = 0;
        databuf[PC++] = (byte) bank;
        databuf[PC++] = (byte) (ptr / 256);
        databuf[PC++] = (byte) (ptr % 256);
        databuf[PC++] = (byte) (cnt / 256);
        databuf[PC++] = (byte) (cnt % 256);
        for (int i = 0; i < cnt / 8; i++)
            databuf[PC++] = tmp[i];
        if ((cnt % 8) > 0)
            databuf[PC++] = tmp[cnt / 8];

        return makeSendData((byte) 0x6e, Arrays.copyOf(databuf, PC));
    }

    @Override
    public byte[] UHFStopUpdateSendData() {
        return makeSendData(0xc6, new byte[0]);
    }

    /**
     * Wraps the first two bytes of data under code 0x82, the code getStartInventoryTagSendData
     * sends with no payload. data must hold at least two bytes.
     */
    public byte[] buildTwoByteSendData(byte[] data) {
        return makeSendData(0x82, new byte[]{data[0], data[1]});
    }

    @Override
    public byte[] getCWSendData() {
        return makeSendData(0x26, new byte[0]);
    }

    @Override
    public byte[] getFrequencyModeSendData() {
        return makeSendData(0x2e, new byte[0]);
    }

    @Override
    public byte[] getGen2SendData() {
        return makeSendData(0x22, new byte[0]);
    }

    @Override
    public byte[] getPowerSendData() {
        return makeSendData(0x12, new byte[0]);
    }

    @Override
    public byte[] getReadTagSendData() {
        return makeSendData(0xe0, new byte[0]);
    }

    @Override
    public byte[] getSTM32VersionSendData() {
        return makeSendData(0xc8, new byte[0]);
    }

    @Override
    public byte[] getTagfocusSendData() {
        // The payload here is two zero bytes, not an empty one.
        return makeSendData(0x62, new byte[2]);
    }

    @Override
    public byte[] getTemperatureSendData() {
        return makeSendData(0x34, new byte[0]);
    }

    @Override
    public byte[] getVersionSendData() {
        return makeSendData(0x02, new byte[0]);
    }

    @Override
    public byte[] uhfStartUpdateSendData() {
        return makeSendData(0xc2, new byte[0]);
    }

    @Override
    public byte[] btDeleteAllTagToFlashSendData() {
        return makeSendData(0xe9, new byte[]{0x03});
    }

    @Override
    public byte[] btGetAllTagNumFromFlashSendData() {
        return makeSendData(0xe9, new byte[]{0x01});
    }

    @Override
    public byte[] btGetNewTagNumFromFlashSendData() {
        return makeSendData(0xe9, new byte[]{0x02});
    }

    @Override
    public byte[] btGetTagDataFromFlashSendData() {
        return makeSendData(0xeb, new byte[]{});
    }

    @Override
    public byte[] getProtocolSendData() {
        // The first payload byte is 01 here and 00 in setProtocolSendData, where the protocol
        // value follows it.
        byte[] data = new byte[2];
        data[0] = 0x01;
        return makeSendData(0x06, data);
    }

    @Override
    public byte[] getReaderAwaitSleepTimeSendData() {
        return makeSendData(0xe4, new byte[]{0x06});
    }

    @Override
    public byte[] setCWSendData(char on) {
        return makeSendData(0x24, new byte[]{(byte) on});
    }

    @Override
    public byte[] getEPCTIDModeSendData(char encryptionInfo, char userDataLenInfo) {
        return makeSendData(0x72, new byte[]{(byte) encryptionInfo, (byte) userDataLenInfo});
    }

    @Override
    public byte[] setFastIdSendData(int on) {
        return makeSendData(0x5c, new byte[]{(byte) on, 0x00});
    }

    @Override
    public byte[] setFrequencyModeSendData(int mode) {
        return makeSendData(0x2c, new byte[]{0x01, (byte) mode});
    }

    @Override
    public byte[] setProtocolSendData(int protocol) {
        return makeSendData(0x06, new byte[]{0x00, (byte) protocol});
    }

    @Override
    public byte[] setR6WorkmodeSendData(char workmode) {
        // Unlike the other device settings sent under 0xE4, the work mode goes out under 0xE5 with
        // subcommand 04.
        return makeSendData(0xe5, new byte[]{0x04, (byte) workmode});
    }

    @Override
    public byte[] setReaderAwaitSleepTimeSendData(char time) {
        return makeSendData(0xe4, new byte[]{0x05, (byte) time});
    }

    @Override
    public byte[] setTagfocusSendData(char on) {
        return makeSendData(0x60, new byte[]{(byte) on, 0});
    }

    @Override
    public byte[] uhfUpdatingSendData(byte[] data) {
        if (data == null)
            return null;

        // Firmware data goes out in fixed 64-byte blocks: shorter input is zero-padded and bytes
        // past 64 are dropped, so larger images must be split by the caller.
        byte[] buff = new byte[64];
        for (int i = 0; i < buff.length; i++) {
            if (data.length > i) {
                buff[i] = data[i];
            }
        }

        return makeSendData(0xc4, buff);
    }


    /**
     * Returns the payload of the first frame in data whose code equals command. It returns null
     * for empty input or when no frame matches. In that case the codes of complete frames that did
     * not match are logged, showing what the device actually sent.
     */
    protected byte[] parseResponse(int command, byte[] data) {
        if (data == null || data.length == 0) {
            logDebug("parseData 输入inDataBuf=null");
            return null;
        }

        if (LogUtility_qcom.isDebug())
            logDebug(Integer.toHexString(command) + "" + StringUtility.bytesHexString(data, data.length));

        byte[] dataBuf = null;
        StringBuilder sb = new StringBuilder();
        dataBuf = parseFrameByCode(command, data, sb);
        if (dataBuf == null) {
            logDebug("" + sb.toString());
        } else {
            if (LogUtility_qcom.isDebug())
                logDebug(Integer.toHexString(command) + "==>解析后的数据:" + StringUtility.bytesHexString(dataBuf, dataBuf.length));
        }
        return dataBuf;
    }

    @Override
    public byte[] setBeepTimeOfDurationSendData(int time) {
        return makeSendData(0xe4, new byte[]{0x03, 0x01, (byte) time});
    }

    @Override
    public byte[] setRFLinkSendData(int rfLink) {
        // Sends 00 01 and then the link value; parseGetRFLinkData reads the value back from the
        // third byte of its reply.
        return makeSendData(0x52, new byte[]{0x00, 0x01, (byte) rfLink});
    }

    @Override
    public byte[] setEPCAndTIDUserModeSendData(int digestParam, int lengthParam) {
        return makeSendData(0x70, new byte[]{0x00, 0x02, (byte) digestParam, (byte) lengthParam});
    }

    /**
     * Each argument is shifted into its bit field without masking, so values must fit the widths
     * parseGetGen2Data extracts (3,3,1,1 / 4,4 / 4,1,2,1 / 2,2,1,3 bits). A wider value spills
     * into the neighbouring field.
     */
    @Override
    public byte[] setGen2SendData(char gen2Password, char gen2Encryption, char gen2Rfming, char gen2Tagenc, char gen2InventoryTarget, char gen2InventorySession, char gen2InventoryMode, char gen2QValue, char startQValue, char maxQValue, char minQValue, char dynamicQ, char reset, char embeddMonza) {
        // The callers pass selectTarget, selectAction, selectTruncate, q, startQ, minQ, maxQ, queryDR, queryM,
        // queryTRext, querySel, querySession, queryTarget, linkFrequency, packed where parseGetGen2Data reads them.
        return makeSendData(0x20, new byte[]{
                (byte) (gen2Password << 5 | gen2Encryption << 2 | gen2Rfming << 1 | gen2Tagenc),
                (byte) (gen2InventoryTarget << 4 | gen2InventorySession),
                (byte) (gen2InventoryMode << 4 | gen2QValue << 3 | startQValue << 1 | maxQValue),
                (byte) (minQValue << 6 | dynamicQ << 4 | reset << 3 | embeddMonza)});
    }

    @Override
    public byte[] setJumpFrequencySendData(int enclosed) {
        // Sends the int as four big-endian bytes, so 0x01020304 becomes 01 02 03 04.
        return makeSendData(0x14, new byte[]{(byte) (enclosed >> 24), (byte) (enclosed >> 16), (byte) (enclosed >> 8), (byte) enclosed});
    }

    /** Output power in dBm, as one antenna record of the 0x13 reply (antenna 1, read and write power in 0.01 dBm). */
    public byte[] setPowerSendData(int power) {
        // 30 dBm gives p = 3000 = 0x0BB8 and payload 00 01 0B B8 0B B8, with the same value placed
        // in both power fields.
        int p = power * 100;
        return makeSendData(0x10, new byte[]{0x00, 0x01, (byte) (p >> 8), (byte) p, (byte) (p >> 8), (byte) p});
    }

    /** Restarts into the boot loader: 1 the UHF module, 0 the reader's main board. */
    public byte[] uhfJump2BootSendData(char type) {
        return makeSendData(0xc0, new byte[]{(byte) type});
    }

    @Override
    public byte[] blinkOfLedSendData(int i, int i1, int i2) {
        // The three arguments follow 07 02 unchanged, each cut to its low byte.
        return makeSendData(0xe4, new byte[]{0x07, 0x02, (byte) i, (byte) i1, (byte) i2});
    }

    //解析一帧数据，严格按照协议
    protected synchronized byte[] parseFrameSynced(int expectedCode, int expectedParam, byte[] data) {

        if (data == null || data.length == 0) {
            logDebug("parseData 输入inDataBuf=null");
            return null;
        }

        LogUtility_qcom.isDebug();
        // Unlike parseResponse, this path can also require the first payload byte to equal
        // expectedParam; -1 turns that check off.
        byte[] dataBuf = parseFrameWithFilter(expectedCode, expectedParam, data, new StringBuilder());
        if (dataBuf != null) {
            LogUtility_qcom.isDebug();
        }

        return dataBuf;
    }

    //根据给定的命令码和参数(为-1时不校验参数)从输入数据中提取应用层数据
    //返回提取到的数据，如果没有找到完整的帧，则返回 null。
    private byte[] parseFrameWithFilter(int expectedCode, int expectedParam, byte[] inDataBuf, StringBuilder sb) {

        // Holds the instance lock, which parseFrameSynced already owns since Java monitors are
        // reentrant, while receiveBuffer is cleared and filled.
        synchronized (this) {

            if (inDataBuf == null || inDataBuf.length == 0) {
                if (sb != null)
                    sb.append("输入inDataBuf=null\n");
                return null;
            }

            int state = STATE_START;
            byte[] receiveBuffer = this.receiveBuffer;
            // Zero-filling before each scan means readers of receiveBuffer see 0 past the end of
            // the newest payload.
            Arrays.fill(receiveBuffer, (byte) 0);
            int receiveB = 0;
            int XOR = 0;
            int response_code = 0;
            int length = 0;
            boolean isFinished = false;

            for (int i = 0; i < inDataBuf.length; i++) {
                byte b = inDataBuf[i];
                int value = b & 0xFF;
                switch (state) {
                    // Any byte other than 0xA5 keeps the scanner in START, so leading noise is
                    // skipped. After a failed check the machine returns here without re-examining
                    // the failing byte, so that byte is never taken as the start of a new frame.
                    case STATE_START:
                        // 检测起始字节0xA5，并重置本帧的解析数据
                        state = (value == FRAME_HEAD_1) ? STATE_HEADER_1 : STATE_START;
                        XOR = 0;
                        receiveB = 0;
                        length = 0;
                        isFinished = false;
                        break;

                    case STATE_HEADER_1:
                        // 检测第二字节为0x5A，否则重置状态机
                        if (value == FRAME_HEAD_2) {
                            state = STATE_LENGTH_HIGH;
                        } else {
                            state = STATE_START;
                            XOR = 0;
                            receiveB = 0;
                            length = 0;
                            isFinished = false;
                        }
                        break;

                    // The running XOR covers both length bytes, the code and every payload byte,
                    // the same span makeSendData checksums from index 2.
                    case STATE_LENGTH_HIGH:
                        // 记录包长度高字节
                        XOR ^= value;
                        length = value * 256;
                        state = STATE_LENGTH_LOW;
                        break;

                    case STATE_LENGTH_LOW:
                        // 记录包长度低字节
                        XOR ^= value;
                        length += value;
                        // 检查包长度是否合法
                        if (length >= 8 && length <= 2048) {
                            // Subtracting the 8 fixed bytes leaves the payload size, so a length
                            // of 00 0A means 2 payload bytes. Lengths outside 8 to 2048 reset to
                            // START, which also keeps the payload within the 2048-byte buffer.
                            length -= 8;
                            state = STATE_PARAM;
                        } else {
                            state = STATE_START; // 长度不合法，重置状态机
                        }
                        break;

                    case STATE_PARAM:
                        // 保存命令码
                        XOR ^= value;

                        response_code = value;
                        if (length > 0) { // 数据部分长度
                            state = STATE_DATA;
                        } else {
                            state = STATE_CHECKSUM; // 无数据，直接校验
                        }
                        break;

                    case STATE_DATA:
                        if (length == 0) {
                            state = STATE_START; //数据部分长度不能为0
                            break;
                        }

                        // 保存数据
                        if (receiveB < length) {
                            XOR ^= value;
                            receiveBuffer[receiveB++] = (byte) value;
                            if (receiveB >= length) {
                                state = STATE_CHECKSUM; // 所有数据接收完毕，修改状态机状态
                            } else {
                                state = STATE_DATA; // 继续接收数据
                            }
                        }

                        break;

                    case STATE_CHECKSUM:
                        // 校验和
                        if (XOR == value) {
                            // The checksum byte is compared with the XOR of the bytes before it
                            // and is not folded in itself; a mismatch drops the frame.
                            state = STATE_END_CR;
                        } else {
                            state = STATE_START;
                        }
                        break;

                    case STATE_END_CR:
                        // 检查结束标记0x0D
                        state = (value == FRAME_END_CR) ? STATE_END_LF : STATE_START;
                        break;

                    case STATE_END_LF:
                        // 检查结束标记0x0A,完整包结束
                        if (value == FRAME_END_LF) {
                            state = STATE_START;
                            isFinished = true;
                            // 协议消息完整
                        } else {
                            state = STATE_START;
                        }
                        break;

                    default:
                        XOR = 0;
                        receiveB = 0;
                        length = 0;
                        isFinished = false;
                        break;
                }

                // A complete frame with the wrong code, or with a first payload byte other than
                // expectedParam, is skipped and scanning resumes. Its payload stays in
                // receiveBuffer until the next frame's data overwrites it.
                if (isFinished) {
                    //命令码和参数不符时继续查找下一帧，循环结束后再判断一次命令码
                    if (response_code != expectedCode || (expectedParam != -1 && (receiveBuffer[0] & 0xFF) != expectedParam)) {
                        isFinished = false;
                    } else {
                        break;
                    }
                }
            }


            // isFinished is still true only when the loop broke on a match, so length is that
            // frame's payload size.
            if (isFinished) {
                if (response_code == expectedCode) {
                    //返回接收的数据
                    return Arrays.copyOf(receiveBuffer, (int) length);
                } else {
                    return null;
                }

            } else {
                return null;
            }

        }

    }

    /**
     * Runs the same state machine as parseFrameWithFilter, but without the instance lock and
     * without the payload-byte filter. Codes of mismatching frames are appended to sb for
     * parseResponse to log.
     */
    private byte[] parseFrameByCode(int response_code, byte[] inDataBuf, StringBuilder sb) {
        if (inDataBuf == null || inDataBuf.length == 0) {
            if (sb != null)
                sb.append("输入inDataBuf=null");
            return null;
        }

        int state = STATE_START;
        // buff is the shared receiveBuffer field itself, so the matched payload also stays there
        // for parsers that read the field directly.
        final byte[] buff = this.receiveBuffer;
        Arrays.fill(buff, (byte) 0);
        int receiveB = 0;
        int XOR = 0;
        int command_code = 0;

        int length = 0;
        boolean isFinished = false;

        for (int i = 0; i < inDataBuf.length; i++) {
            final byte b = inDataBuf[i];
            final int value = b & 0xFF;
            switch (state) {
                case STATE_START:
                    // 检测起始字节0xA5，并重置本帧的解析数据
                    state = (value == FRAME_HEAD_1) ? STATE_HEADER_1 : STATE_START;
                    XOR = 0;
                    receiveB = 0;
                    length = 0;
                    isFinished = false;
                    break;

                case STATE_HEADER_1:
                    // 检测第二字节为0x5A，否则重置状态机
                    if (value == FRAME_HEAD_2) {
                        state = STATE_LENGTH_HIGH;
                    } else {
                        state = STATE_START;
                        XOR = 0;
                        receiveB = 0;
                        length = 0;
                        isFinished = false;
                    }
                    break;

                case STATE_LENGTH_HIGH:
                    // 记录包长度高字节
                    XOR ^= value;
                    state = STATE_LENGTH_LOW;
                    length = value * 256;
                    break;

                case STATE_LENGTH_LOW:
                    // 记录包长度低字节
                    XOR ^= value;
                    length += value;

                    // 检查包长度是否合法
                    if (length >= 8 && length <= 2048) {
                        length -= 8;
                        state = STATE_PARAM;
                    } else {
                        state = STATE_START; // 长度不合法，重置状态机
                    }
                    break;

                case STATE_PARAM:
                    // 保存命令码
                    XOR ^= value;
                    command_code = value;
                    if (length > 0) { // 数据部分长度
                        state = STATE_DATA;
                    } else {
                        state = STATE_CHECKSUM; // 无数据，直接校验
                    }
                    break;

                case STATE_DATA:
                    if (length == 0) {
                        state = STATE_START; //数据部分长度不能为0
                        break;
                    }
                    // 保存数据
                    if (receiveB < length) {
                        XOR ^= value;
                        buff[receiveB++] = (byte) value;

                        if (receiveB >= length) {
                            state = STATE_CHECKSUM; // 所有数据接收完毕，修改状态机状态
                        } else {
                            state = STATE_DATA; // 继续接收数据
                        }
                    }

                    break;

                case STATE_CHECKSUM:
                    // 校验和
                    if (XOR == value) {
                        state = STATE_END_CR;
                    } else {
                        state = STATE_START;
                    }
                    break;

                case STATE_END_CR:
                    // 检查结束标记0x0D
                    state = (value == FRAME_END_CR) ? STATE_END_LF : STATE_START;
                    break;

                case STATE_END_LF:
                    // 检查结束标记0x0A,完整包结束
                    if (value == FRAME_END_LF) {
                        state = STATE_START;
                        isFinished = true;
                        // 协议消息完整
                    } else {
                        state = STATE_START;
                    }
                    break;

                default:
                    XOR = 0;
                    receiveB = 0;
                    length = 0;
                    isFinished = false;
                    break;
            }

            // With data holding a complete 0x13 frame followed by a 0x85 frame and code 0x85, the
            // first is skipped after appending 19 to sb, and the second frame's payload is
            // returned.
            if (isFinished) {
                // 命令码不符时继续查找下一帧
                if (command_code != response_code) {
                    isFinished = false;
                    if (sb != null)
                        sb.append("" + command_code);
                } else {
                    break;
                }
            }
        }


        if (isFinished) {
            //返回接收的数据
            return Arrays.copyOf(buff, (int) length);
        } else {
            if (sb != null)
                sb.append("");
            return null;
        }

    }


    /**
     * Returns sendbuf.length + 8 bytes. Code 0x12 with no payload gives A5 5A 00 08 12 1A 0D 0A,
     * where 1A = 00 ^ 08 ^ 12.
     */
    protected byte[] makeSendData(int code, byte[] sendbuf) {
        if (sendbuf == null) {
            logDebug("makeSendData 输入sendbuf=null");
            return null;
        }

        byte[] buf = new byte[sendbuf.length + 3 + 5];
        int usByCRC = 0;
        buf[0] = (byte) 0xA5;
        buf[1] = (byte) 0x5A;
        buf[2] = (byte) ((sendbuf.length + 8) / 256);
        buf[3] = (byte) ((sendbuf.length + 8) % 256);
        buf[4] = (byte) code; //命令码
        int PC = 0;
        PC = 5;

        for (int i = 0; i < sendbuf.length; i++)
            buf[PC++] = sendbuf[i];

        // The int cast sign-extends bytes of 0x80 and above, but only the low 8 bits survive the
        // byte cast below, so the checksum is the 8-bit XOR of bytes 2 through the last payload
        // byte.
        for (int i = 2; i < PC; i++)
            usByCRC ^= (int) buf[i];

        buf[PC++] = (byte) (usByCRC);
        buf[PC++] = (byte) (0x0D);
        buf[PC++] = (byte) (0x0A);
        if (LogUtility_qcom.isDebug())
            logDebug(Integer.toHexString(code) + "==>makeSendData的数据:" + StringUtility.bytesHexString(buf, buf.length));
        return buf;
    }


    protected void logDebug(String log) {
        LogUtility_qcom.myLogDebug(logTag, "UHFProtocolParseFromJava" + "==>" + log);
    }

    /**
     * Checks only the XOR byte at size-3 against bytes 2 up to it; the head and trailer bytes are
     * not examined. Unboxed bytes are sign-extended, and the XOR of sign-extended bytes is the
     * sign extension of their 8-bit XOR, so the comparison with the stored byte still matches on
     * the low 8 bits.
     */
    public boolean isValidFrame(ArrayList<Byte> receiverList) {
        if (receiverList == null || receiverList.size() < 8) {
            return false;
        }

        int usByCRC = 0;
        for (int i = 2; i < receiverList.size() - 3; i++) {
            usByCRC ^= receiverList.get(i);
        }

        if (usByCRC == receiverList.get(receiverList.size() - 3)) {
            return true;
        }

        return false;
    }


    /**
     * Throws instead of returning false: the password must pass isHexNumberRex, have an even
     * length and be exactly 8 characters, which is 4 bytes.
     */
    private boolean checkAccessPassword(String accessPwd) {
        if (!StringUtility.isHexNumberRex(accessPwd) || (accessPwd.length() % 2 != 0))
            throw new IllegalArgumentException("accessPwd not hex!");

        if (accessPwd.length() != 8) {
            throw new IllegalArgumentException("accessPwd illegal !");
        }

        return true;
    }

    /**
     * Same checksum test as isValidFrame, for an array whose length is exactly one frame.
     */
    public boolean isValidFrameBytes(byte[] frameData) {
        if (frameData == null || frameData.length < 8) {
            return false;
        }

        int checksum = 0;
        for (int i = 2; i < frameData.length - 3; i++) {
            checksum ^= frameData[i];
        }

        return checksum == frameData[frameData.length - 3];
    }

    /**
     * frameLength lets data hold more than one frame; the checksum is read at frameLength-3, so
     * frameLength must not exceed data.length.
     */
    public boolean isValidFrameBytesAt(byte[] data, int frameLength) { // frameLength = 帧的实际长度
        if (data == null || data.length < 8) return false;
        // 校验和 = 从字节2（长度高字节）到校验字节前一位的异或，校验字节位于 frameLength - 3
        int checksum = 0;
        for (int i = 2; i < frameLength - 3; i++) {
            checksum ^= data[i];
        }
        return checksum == data[frameLength - 3];
    }

    /**
     * Returns true at once for ufCount 0. Otherwise the filter values must be non-negative and the
     * data must be hex with an even number of digits and long enough: ufCount 20 needs ceil(20/8)
     * = 3 bytes, so at least 6 hex digits. Each failure throws IllegalArgumentException.
     */
    private boolean checkFilterParams(String ufData, int ufPtr, int ufCount, int ufBank) {
        if (ufCount == 0)
            return true;

        if (ufBank < 0 || ufPtr < 0 || ufCount < 0)
            throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

        if (!StringUtility.isHexNumberRex(ufData) || (ufData.length() % 2 != 0))
            throw new IllegalArgumentException("filterData not hex!");

        int len = ufCount / 8 + ((ufCount % 8) == 0 ? 0 : 1); // 根据匹配数据位数，计算出匹配数据的字节长度
        if (ufData.length() / 2 < len) //判断匹配的数据
            throw new IllegalArgumentException("filterCnt error 2!");

        return true;
    }


    //解析标签数据：PC、EPC、TID、USER、RSSI、天线号
    public UHFTAGInfo toTagInfo(byte[] datas, boolean parseRssi) {
        if (datas == null || datas.length == 0) {
            throw new IllegalArgumentException();
        }

        // One or two bytes return null, since the 2-byte PC leaves no room for any EPC.
        if (datas.length < 3)
            return null;

        UHFTAGInfo item = new UHFTAGInfo();
        int index = 0;
        int i = index;
        final int totalLength = datas.length;

        // UHFTAGInfo [pc=3035, epc=000000901515020111122234, tid=, user=, rssi=-57.8,
        // ant=1]

        byte[] pc = Arrays.copyOfRange(datas, i, i += 2);
        item.setPc(StringUtility.bytesHexString(pc, pc.length));

        int epcLen = (pc[0] & 0xff) >> 3; // 计算EPC的真实长度 EPC = PC H5~H11 的真实长度
        // The top five bits of the first PC byte give the EPC length in 16-bit words: 0x30 >> 3 =
        // 6 words, so 12 EPC bytes. If those bits are 0 the EPC is empty and the method returns
        // null.
        epcLen = epcLen * 2;

        byte[] temp = Arrays.copyOfRange(datas, i, i += epcLen);
        String epcString = StringUtility.bytesHexString(temp, temp.length);
        {
            item.setEpcBytes(temp);
            item.setEPC(epcString);
        }
        if (epcString == null || epcString.isEmpty())
            return null;

        temp = null;
        byte[] tid = null;
        byte[] user = null;
        byte[] rssi = null;
        byte[] ant = null;

        // What remains after the EPC decides the fields. At least 12 bytes means a TID is present.
        // After the TID, more than 3 remaining bytes means USER data fills all but the last 3
        // (RSSI and antenna), or the last 2 when parseRssi is false. With a 12-byte EPC and 32
        // bytes in all: PC 2, EPC 12, TID 12, USER 3, RSSI 2, antenna 1.
        if (totalLength >= i + 12) //有tid
        {
            tid = Arrays.copyOfRange(datas, i, i += 12);
            item.setTid(StringUtility.bytesHexString(tid, tid.length));
            if (totalLength - 3 > i) // 剩余数据超过3字节，其中含有user数据
            {
                user = Arrays.copyOfRange(datas, i, i += (totalLength - (parseRssi ? 3 : 2) - i));
                item.setUser(StringUtility.bytesHexString(user, user.length));
                if (totalLength >= i + 2) {
                    rssi = Arrays.copyOfRange(datas, i, i += 2);
                    if (totalLength >= i + 1)
                        ant = Arrays.copyOfRange(datas, i, i += 1);
                }
            } else if (totalLength >= i + 2) {
                rssi = Arrays.copyOfRange(datas, i, i += 2);
                if (totalLength >= i + 1)
                    ant = Arrays.copyOfRange(datas, i, i += 1);
            }
        } else {
            // Without a TID, two bytes after the EPC are the RSSI and a third is the antenna; 17
            // bytes with a 12-byte EPC give both.
            if (totalLength >= i + 2) {
                rssi = Arrays.copyOfRange(datas, i, i += 2);
                if (totalLength >= i + 1)
                    ant = Arrays.copyOfRange(datas, i, i += 1);
            }
        }

        if (rssi != null) {
            String tmp = StringUtility.bytesHexString(rssi, rssi.length);
            int tmp1 = Integer.parseInt(tmp, 16);
            // RSSI is 0xFFFF minus the raw value, in tenths: raw FD BE = 64958 gives 577/10 =
            // 57.7, stored as "-57.70". A result not strictly between 0 and 200 leaves the RSSI as
            // an empty string.
            float power = (((float) (0xffff - tmp1)) / 10.0f);
            String rs = "";
            if (power < 200 && power > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                rs = "-" + decimalFormat.format(power);
            }
            item.setRssi(rs);
        }

        if (ant != null) {
            // The antenna is the unsigned last byte, stored as a decimal string.
            item.setAnt((ant[0] & 0xff) + "");
        }

        if (TextUtils.isEmpty(item.getEPC()))
            return null;

        return item;

    }

    @Override
    public byte[] GBTagLockSendData(String password, char selectParam, int ptr, int maskLen, String maskData,char memType,char lockType,char lockOpType) {
        return null;
    }

    @Override
    public boolean parseGBTagLockData(byte[] data) {
        return false;
    }

}
