/*
 * Drives a networked UHF RFID reader over a socket. Each settings or tag command encodes a request
 * with the shared ProtocolCodec, sends it through SocketClient, waits for the reply frame and
 * decodes it; a missing reply becomes false, -1, null or an empty string. Continuous inventory
 * runs on a background InventoryThread that polls buffered tag frames, flashes the antenna that
 * saw each tag, can drop duplicates, and hands each tag to the inventory callback. Connection
 * changes arrive through the Observer update method and are passed to a status callback on a new
 * thread. Firmware work follows fixed call orders: buffer, check with MD5 and send in blocks for
 * the TCP service, and switch boot mode with heartbeats off for the UHF module.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IMultipleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFURAxExtend;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;
import com.rscja.team.qcom.handle.CommandHandler;
import com.rscja.team.qcom.protocol.ProtocolCodec;
import com.rscja.team.qcom.socket.SocketClient;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.team.qcom.utility.TagUtility;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base class for concrete readers. It keeps connection, inventory and upgrade state in instance
 * fields, and holds one host and port, so one instance serves one reader. Many commands are
 * synchronized on the instance, which also serializes them with the readTagFromBuffer calls made
 * by the inventory thread.
 */
abstract class BaseUhfDevice implements IUHFURAxExtend, IMultipleAntenna, IUHF, Observer {
    private static final String TAG = "RFIDWithUHFNetworkAx";
    /**
     * Store of distinct tags, used by the inventory thread only when filterRepeat is true.
     * startInventoryTag empties it. It starts as null and is not assigned in this class.
     */
    protected List<UHFTAGInfo> tagList = null;
    private String host;
    private int port;
    /**
     * Time in milliseconds of the last blink sent for each antenna name. blinkAntenna reads and
     * writes it to throttle blink commands.
     */
    private HashMap<String, Long> tagTimes = new HashMap<>();
    protected SocketClient socketClient = new SocketClient();
    private boolean debugEnabled = false;
    /**
     * Assigned in the constructor from the socket client's codec, so request building here and
     * frame handling in the socket client use one object.
     */
    protected ProtocolCodec codec = null;
    private ConnectionStatus connectStatus;
    private ConnectionStatusCallback statusCallback = null;
    protected boolean connected = false;
    private InventoryThread inventoryThread = null;
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * True from a successful inventory start until stopInventory or free. While it is set,
     * setEthernetConfigInfo, setWifiConfigInfo and setTcpServicePort refuse to run, and
     * startInventoryTag refuses to start again.
     */
    protected boolean working = false;
    protected IGPIStateCallback gpiStateCallback = null;
    private IUpgradeProgress upgradeProgress = null;
    /**
     * Boxed byte buffer that setUpgradeTcpServiceData fills between readyUpgradeTcpService and
     * startUpgradeTcpService. Both ends of that sequence empty it, so every upgrade attempt needs
     * its data supplied again.
     */
    private ArrayList<Byte> upgradeData = new ArrayList<>();
    /**
     * When true, the inventory thread delivers only the first sighting of each tag and keeps those
     * sightings in tagList.
     */
    private boolean filterRepeat = false;

    public BaseUhfDevice() {
        this.connectStatus = ConnectionStatus.DISCONNECTED;
        // Registering as observer makes the socket client call update on connection changes.
        // Without it, connectStatus would change only through init and free.
        this.socketClient.registerObserver(this);
        this.codec = this.socketClient.codec;
    }

    /**
     * Creates at most one InventoryThread. A call while a thread reference exists does nothing.
     */
    private void startInventoryThread() {
        if (this.inventoryThread == null) {
            LogUtility_qcom.myLogDebug(TAG, "开启盘点线程");
            this.inventoryThread = new InventoryThread();
            this.inventoryThread.start();
        }
    }

    /**
     * Signals the thread and drops the reference without joining it. The old thread may finish its
     * current pass after this returns, while a new start can already create another thread.
     */
    private void stopInventoryThread() {
        if (this.inventoryThread != null) {
            this.inventoryThread.stopRunning();
            this.inventoryThread = null;
        }
    }

    public void setServicePort(int servicePort) {
        // Ports below 100 or above 65535 throw before anything is sent. For example 80 throws and
        // 8080 is sent.
        if (servicePort < 100 || servicePort > 65535) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        byte[] send = this.codec.setServicePortSendData(servicePort);
        // The reply is decoded but the result is dropped, so the caller cannot tell whether the
        // port changed. No reply is silently ignored.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 13);
        if (receive != null) {
            this.codec.parseSetServicePortData(receive.data);
        }
    }

    @Override
    public boolean blockWriteData(String coustomFormatHex, int combineAddr, int maskAddr, int maskLen, String currentAccessPwd, int operateArea, int startAddr, int length, String Daa) {
        LogUtility_qcom.myLogDebug(TAG, "blockWriteData");
        // combineAddr, operateArea and length are narrowed to char, which keeps only their low 16
        // bits, before encoding. The mask address, start address and strings pass unchanged.
        byte[] send = this.codec.blockWriteDataSendData(coustomFormatHex, (char) combineAddr, maskAddr, maskLen, currentAccessPwd, (char) operateArea, startAddr, (char) length, Daa);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        // A missing reply gives false. Otherwise the result is whatever the codec decodes from the
        // reply's data field.
        if (receive == null) {
            return false;
        }
        return this.codec.parseBlockWriteData(receive.data);
    }

    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug(TAG, "closeWifi");
        // Builds the same Wi-Fi switch request as openWifi, but with false. Both decode the reply
        // with parseWifiSwitchData, and no reply gives false.
        byte[] send = this.codec.getWifiSwitchSendData(false);
        System.out.println("send data" + StringUtility.bytesHexString(send, send.length));
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 35);
        if (receive == null) {
            System.out.println("send data null");
            return false;
        }
        return this.codec.parseWifiSwitchData(receive.data);
    }

    public void closeBuzzerAndroid() {
        LogUtility_qcom.myLogDebug(TAG, "setBuzzerOffOfAndroid");
        byte[] send = this.codec.getBuzzerOffSendData();
        // The decoded reply is discarded, as in setServicePort, so this method reports neither
        // success nor failure.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 13);
        if (receive != null) {
            this.codec.parseBuzzerOffData(receive.data);
        }
    }

    @Override
    public boolean eraseData(String coustomFormatHex, int combineAddr, int maskAddr, int maskLen, String currentAccessPwd, int operateArea, int startAddr, int length) {
        LogUtility_qcom.myLogDebug(TAG, "eraseData");
        // Narrows the same three arguments to char as blockWriteData does. A missing reply gives
        // false.
        byte[] send = this.codec.blockEraseDataSendData(coustomFormatHex, (char) combineAddr, maskAddr, maskLen, currentAccessPwd, (char) operateArea, startAddr, (char) length);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseBlockEraseDataData(receive.data);
    }

    @Override
    public synchronized boolean free() {
        LogUtility_qcom.myLogDebug(TAG, "free 断开连接");
        // working is cleared before the pause and the disconnect, so any check of working made
        // during teardown already sees the reader as idle.
        this.working = false;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
        this.socketClient.disconnect();
        // The inventory thread is signalled only after the socket is closed. The shared data
        // buffer is then cleared so a later init does not start with stale frames.
        stopInventoryThread();
        this.connected = false;
        this.socketClient.getDataBuffer().clear();
        this.connectStatus = ConnectionStatus.DISCONNECTED;
        // Always returns true, whatever the disconnect did, and always leaves the status
        // DISCONNECTED.
        return true;
    }

    @Override
    public String generateLockCode(ArrayList<Integer> mem, int mode) {
        // A null or empty mem list, or a negative mode, returns null instead of throwing.
        if (mem == null || mem.size() == 0 || mode < 0) {
            return null;
        }
        // Only the four modes 16, 32, 48 and 64 reach the codec. Any other non-negative mode, such
        // as 8 or 20, throws IllegalArgumentException.
        if (mode == 16 || mode == 32 || mode == 48 || mode == 64) {
            return this.codec.generateLockCode(mem, mode);
        }
        throw new IllegalArgumentException("lockMode error");
    }

    @Override
    public List<AntennaState> getANT() {
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(this.codec.getAntSendData());
        // No reply gives null, and so does a decoded payload that is null or shorter than two
        // bytes.
        if (receive == null) {
            return null;
        }
        byte[] data = this.codec.parseGetAntData(receive.data);
        if (data == null || data.length < 2) {
            return null;
        }
        List<AntennaState> antList = new ArrayList<>();
        // Byte 1 holds antennas 1 to 8 and byte 0 holds antennas 9 to 16, one bit each starting
        // from the lowest bit. For example, data {0x01, 0x05} marks ANT1, ANT3 and ANT9 enabled
        // and the other thirteen disabled. The list always has sixteen entries in antenna order.
        antList.add(new AntennaState(AntennaEnum.ANT1, (data[1] & 1) == 1));
        antList.add(new AntennaState(AntennaEnum.ANT2, (data[1] & 2) == 2));
        antList.add(new AntennaState(AntennaEnum.ANT3, (data[1] & 4) == 4));
        antList.add(new AntennaState(AntennaEnum.ANT4, (data[1] & 8) == 8));
        antList.add(new AntennaState(AntennaEnum.ANT5, (data[1] & 16) == 16));
        antList.add(new AntennaState(AntennaEnum.ANT6, (data[1] & 32) == 32));
        antList.add(new AntennaState(AntennaEnum.ANT7, (data[1] & 64) == 64));
        antList.add(new AntennaState(AntennaEnum.ANT8, (data[1] & 128) == 128));
        antList.add(new AntennaState(AntennaEnum.ANT9, (data[0] & 1) == 1));
        antList.add(new AntennaState(AntennaEnum.ANT10, (data[0] & 2) == 2));
        antList.add(new AntennaState(AntennaEnum.ANT11, (data[0] & 4) == 4));
        antList.add(new AntennaState(AntennaEnum.ANT12, (data[0] & 8) == 8));
        antList.add(new AntennaState(AntennaEnum.ANT13, (data[0] & 16) == 16));
        antList.add(new AntennaState(AntennaEnum.ANT14, (data[0] & 32) == 32));
        antList.add(new AntennaState(AntennaEnum.ANT15, (data[0] & 64) == 64));
        antList.add(new AntennaState(AntennaEnum.ANT16, (data[0] & 128) == 128));
        return antList;
    }

    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getAndroidDeviceHardwareVersion");
        byte[] send = this.codec.getHardwareVersionSendData();
        LogUtility_qcom.myLogDebug(TAG, "send data" + StringUtility.bytesHexString(send, send.length));
        // Unlike most getters here, a missing reply returns an empty string rather than null.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 36);
        if (receive == null) {
            System.out.println("send data null");
            return "";
        }
        return this.codec.parseHardwareVersionData(receive.data);
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        byte[] data = this.codec.getPowerSendData();
        // Sends the same request as getPower but decodes the reply as a list of per-antenna
        // entries. No reply gives null.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return null;
        }
        List<AntennaPowerEntity> list = this.codec.parseAntennaPowerData(receive.data);
        // Walking from the end means remove(i) shifts only entries that were already checked.
        // Every entry with an antenna value above 4 is dropped, so values 1 to 8 leave 1 to 4.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAnt().getValue() > 4) {
                list.remove(i);
            }
        }
        return list;
    }

    @Override
    public int getAntennaWorkTime(AntennaEnum ant) {
        // The antenna value is narrowed to a byte, and ant must not be null because getValue is
        // called on it.
        byte[] data = this.codec.getAntWorkTimeSendData((byte) ant.getValue());
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // A missing reply returns -1, so callers must treat -1 as a failure rather than as a work
        // time.
        if (receive == null) {
            return -1;
        }
        int result = this.codec.parseGetAntWorkTimeReceiveData(receive.data);
        System.out.println("getAntennaWorkTime() result :" + result);
        return result;
    }

    @Override
    public synchronized int getCW() {
        LogUtility_qcom.myLogDebug(TAG, "getCW");
        byte[] data = this.codec.getCWSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // -1 stands for no reply. Any other value is the codec's decoding of the data field.
        if (receive == null) {
            return -1;
        }
        return this.codec.parseGetCWData(receive.data);
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        // Returns the status last set by init, free or update. The socket is not queried.
        return this.connectStatus;
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(TAG, "getEPCAndTIDUserMode");
        // Sends the query with two zero arguments. The decoded payload starts with the mode byte.
        byte[] send = this.codec.getEPCTIDModeSendData((char) 0, (char) 0);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return null;
        }
        byte[] data = this.codec.parseGetEPCTIDModeData(receive.data);
        if (data == null) {
            return null;
        }
        InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
        builder.setMode(data[0]);
        // Only mode 2 carries an offset and a length. Masking with 255 reads them unsigned, so a
        // byte of 0xC8 gives 200 rather than -56. For other modes these two values are not set on
        // the builder.
        if (data[0] == 2) {
            builder.setUserOffset(data[1] & 255);
            builder.setUserLength(data[2] & 255);
        }
        return builder.build();
    }

    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug(TAG, "getEthernetIpConfig");
        byte[] send = this.codec.getEthernetIpConfigSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 37);
        // Returns null on no reply, otherwise the configuration string decoded by the codec.
        if (receive == null) {
            return null;
        }
        return this.codec.parseEthernetIpConfigData(receive.data);
    }

    @Override
    public synchronized int getFrequencyMode() {
        LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode");
        byte[] data = this.codec.getFrequencyModeSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return -1;
        }
        // The decoded byte is widened with its sign, so a mode byte of 0x80 or above comes back
        // negative. A byte of 0xFF cannot be told apart from the -1 that means no reply.
        byte b = this.codec.parseGetFrequencyModeData(receive.data);
        System.out.println("getFrequencyMode() err :" + ((int) b));
        return b;
    }

    @Override
    public Gen2Entity getGen2() {
        LogUtility_qcom.myLogDebug(TAG, "getGen2");
        byte[] data = this.codec.getGen2SendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return null;
        }
        byte[] resultData = this.codec.parseGetGen2Data(receive.data);
        // A null decode returns null. Otherwise the payload must hold at least fourteen bytes for
        // the mapping below.
        if (resultData == null) {
            return null;
        }
        if (this.debugEnabled) {
            String data1 = String.valueOf((int) resultData[0]);
            String data2 = String.valueOf((int) resultData[1]);
            String data3 = String.valueOf((int) resultData[2]);
            String data4 = String.valueOf((int) resultData[3]);
            String data5 = String.valueOf((int) resultData[4]);
            String data6 = String.valueOf((int) resultData[5]);
            String data7 = String.valueOf((int) resultData[6]);
            String data8 = String.valueOf((int) resultData[7]);
            String data9 = String.valueOf((int) resultData[8]);
            String data10 = String.valueOf((int) resultData[9]);
            String data11 = String.valueOf((int) resultData[10]);
            String data12 = String.valueOf((int) resultData[11]);
            String data13 = String.valueOf((int) resultData[12]);
            String data14 = String.valueOf((int) resultData[13]);
            String data15 = String.valueOf((int) resultData[14]);
            String data16 = String.valueOf((int) resultData[15]);
            System.out.println("result data[0]=" + data1 + "leng data[1]=" + data2 + "target data[2]=" + data3 + ",action data[3]=" + data4 + ",t data[4]=" + data5 + ",q data[5]=" + data6 + ",startQ data[6]=" + data7 + ",minQ data[7]=" + data8 + ",maxQ data[8]=" + data9 + ",dr data[9]=" + data10 + ",coding data[10]=" + data11 + ", p data[11]=" + data12 + ",Sel data[12]=" + data13 + ",Session data[13]=" + data14 + ",g data[14]=" + data15 + ",linkFrequency data[15]=" + data16);
        }
        // Byte i of the payload becomes the i-th field in the order selectTarget, selectAction,
        // selectTruncate, Q, startQ, minQ, maxQ, queryDR, queryM, queryTRext, querySel,
        // querySession, queryTarget, linkFrequency. setGen2 sends the fields in the same order, so
        // an object read here can be written back unchanged.
        char[] dataChars = StringUtility.bytesTochars(resultData, resultData.length);
        Gen2Entity gen2Entity = new Gen2Entity();
        gen2Entity.setSelectTarget(dataChars[0]);
        gen2Entity.setSelectAction(dataChars[1]);
        gen2Entity.setSelectTruncate(dataChars[2]);
        gen2Entity.setQ(dataChars[3]);
        gen2Entity.setStartQ(dataChars[4]);
        gen2Entity.setMinQ(dataChars[5]);
        gen2Entity.setMaxQ(dataChars[6]);
        gen2Entity.setQueryDR(dataChars[7]);
        gen2Entity.setQueryM(dataChars[8]);
        gen2Entity.setQueryTRext(dataChars[9]);
        gen2Entity.setQuerySel(dataChars[10]);
        gen2Entity.setQuerySession(dataChars[11]);
        gen2Entity.setQueryTarget(dataChars[12]);
        gen2Entity.setLinkFrequency(dataChars[13]);
        return gen2Entity;
    }

    @Override
    public synchronized int getProtocol() {
        LogUtility_qcom.myLogDebug(TAG, "getProtocol");
        byte[] data = this.codec.getProtocolSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // -1 means no reply. Otherwise the protocol value comes from the codec.
        if (receive == null) {
            return -1;
        }
        return this.codec.parseGetProtocolData(receive.data);
    }

    @Override
    public synchronized int[] getPwm() {
        LogUtility_qcom.myLogDebug(TAG, "getPwm");
        return null;
    }

    @Override
    public synchronized int getRFLink() {
        LogUtility_qcom.myLogDebug(TAG, "getRFLink");
        byte[] data = this.codec.getRFLinkSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // -1 means no reply. Otherwise the link value comes from the codec.
        if (receive == null) {
            return -1;
        }
        return this.codec.parseGetRFLinkData(receive.data);
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        LogUtility_qcom.myLogDebug(TAG, "getUHFCurrentIpConfig");
        byte[] data = this.codec.getCurrentIpSendData();
        // Uses sendAndReceiveWithTimeout with a timeout argument of 4000, instead of the plain
        // sendAndReceive used by most commands. No reply gives null.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveWithTimeout(data, 54, 4000);
        if (receive == null) {
            return null;
        }
        ReaderIPEntity ipInfo = this.codec.parseCurrentIpData(receive.data);
        return ipInfo;
    }

    @Override
    public String getTcpServiceVersion() {
        byte[] data = this.codec.getTcpServiceVersionSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(data, 22);
        // Returns null on no reply, otherwise the version text decoded by the codec.
        if (receive == null) {
            return null;
        }
        return this.codec.parseTcpServiceVersionData(receive.data);
    }

    @Override
    public synchronized int getTemperature() {
        LogUtility_qcom.myLogDebug(TAG, "getTemperature");
        byte[] data = this.codec.getTemperatureSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // A missing reply returns -1, the same value a real reading of -1 would give.
        if (receive == null) {
            return -1;
        }
        return this.codec.parseTemperatureData(receive.data);
    }

    @Override
    public synchronized String getVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getVersion");
        byte[] data = this.codec.getVersionSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // No reply gives null. Otherwise the decoded version string is printed and returned.
        if (receive == null) {
            return null;
        }
        String vesionString = this.codec.parseVersionData(receive.data);
        System.out.println("getVersion() vesionString:" + vesionString);
        return vesionString;
    }

    @Override
    public String getWifiInfo() {
        LogUtility_qcom.myLogDebug(TAG, "GetWifiInfo");
        byte[] data = this.codec.getWifiInfoSendData();
        // Frame parsing is switched off so the reply is collected as raw bytes, and pending
        // received data is cleared first so older bytes are not mixed in.
        this.socketClient.setFrameParsingEnabled(false);
        this.socketClient.clearReceivedData();
        boolean result = this.socketClient.send(data);
        byte[] buff = new byte[10240];
        if (result) {
            int index = 0;
            int readNullDataCount = 0;
            // Polls at most 60 times with 100 ms between polls, about six seconds in all. Empty
            // polls count only after some data has arrived, and the tenth such empty poll ends the
            // read early. For example, data on polls 1 to 3 followed by silence ends the loop
            // after poll 13.
            for (int i = 0; i < 60; i++) {
                byte[] receiveData = this.socketClient.readRawData();
                if (receiveData != null) {
                    // Chunks are appended to a fixed 10240-byte buffer. A reply longer than that
                    // in total makes System.arraycopy throw.
                    System.arraycopy(receiveData, 0, buff, index, receiveData.length);
                    index += receiveData.length;
                    System.out.println("receive data index=" + index);
                } else {
                    System.out.println("receive data buff==null");
                    if (index > 0) {
                        readNullDataCount++;
                    }
                    if (readNullDataCount >= 10) {
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            this.socketClient.setFrameParsingEnabled(true);
            // The collected bytes are decoded as UTF-8. If nothing arrived, or the send failed,
            // the result is an empty string.
            if (index > 0) {
                String str = null;
                try {
                    str = new String(buff, 0, index, "UTF-8");
                } catch (Exception ex) {
                    System.out.println("receive ex=" + ex);
                }
                System.out.println("receive data =" + str);
                return str;
            }
            return "";
        }
        return "";
    }

    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug(TAG, "getWifiIpConfig");
        byte[] send = this.codec.getWifiIpConfigSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 38);
        // Returns null on no reply, otherwise the decoded configuration string.
        if (receive == null) {
            return null;
        }
        String data = this.codec.parseWifiIpConfigData(receive.data);
        return data;
    }

    @Override
    public boolean init(Context context) {
        // setIPAndPort must be called first. A null context, a null or empty host, or port 0
        // returns false without trying to connect.
        if (context == null || this.host == null || this.host.isEmpty() || this.port == 0) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "开始连接  host=" + this.host + "  port=" + this.port);
        boolean result = this.socketClient.connect(this.host, this.port, true);
        System.out.println("init end host=" + this.host + ", port=" + this.port + ">>result=" + result);
        // The status is set here directly, as well as later through update when the socket client
        // reports the change.
        if (result) {
            this.connectStatus = ConnectionStatus.CONNECTED;
            return true;
        }
        this.connectStatus = ConnectionStatus.DISCONNECTED;
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        LogUtility_qcom.myLogDebug(TAG, "inventorySingleTag");
        byte[] send = this.codec.getInventorySingleTagSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return null;
        }
        // The tag is decoded from the whole frame field, not the data field that the other
        // commands use. No reply gives null.
        UHFTAGInfo tag = this.codec.parseSingleTagData(receive.frame, true);
        return tag;
    }

    @Override
    public boolean isEnableBeep() {
        byte[] data = this.codec.getReaderBeepStatusSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        // Only a decoded status of exactly 1 means enabled. A missing reply also reads as false.
        int beepStatus = this.codec.parseGetReaderBeepStatusData(receive.data);
        return beepStatus == 1;
    }

    @Override
    public boolean isWorking() {
        return this.working;
    }

    @Override
    public synchronized boolean killTag(String pwd) {
        boolean killTag;
        // Passes pwd as the first argument, with combineAddr, maskAddr and maskLen all 0 and "00"
        // as the last argument.
        killTag = killTag(pwd, 0, 0, 0, "00");
        return killTag;
    }

    @Override
    public boolean killTag(String targetTag, int combineAddr, int maskAddr, int MaskLen, String password) {
        LogUtility_qcom.myLogDebug(TAG, "killTag");
        byte[] send = this.codec.getKillSendData(targetTag, combineAddr, maskAddr, MaskLen, password);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseKillData(receive.data);
    }

    @Override
    public synchronized boolean lockMem(String password, String useroundValue) {
        LogUtility_qcom.myLogDebug(TAG, "lockMem");
        StringUtility.hexString2Chars(password);
        StringUtility.hexString2Chars(useroundValue);
        // Passes password as the first argument, with combineAddr 1, a zero mask address and
        // length, an empty string, and useroundValue as lockData.
        boolean result = lockMem(password, 1, 0, 0, "", useroundValue);
        if (result) {
            return true;
        }
        System.out.println("lockMem() err :" + result);
        return false;
    }

    @Override
    public boolean lockMem(String targetTag, int combineAddr, int maskAddr, int MaskLen, String password, String lockData) {
        LogUtility_qcom.myLogDebug(TAG, "lockMem");
        byte[] send = this.codec.getLockSendData(targetTag, combineAddr, maskAddr, MaskLen, password, lockData);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        // The decoded result is printed under an error label whether it is true or false, then
        // returned.
        boolean result = this.codec.parseLockData(receive.data);
        System.out.println("lockMem() err :" + result);
        return result;
    }

    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug(TAG, "openWifi");
        byte[] send = this.codec.getWifiSwitchSendData(true);
        System.out.println("send data" + StringUtility.bytesHexString(send, send.length));
        // Same request path as closeWifi, with the switch flag set to true.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 35);
        if (receive == null) {
            System.out.println("send data null");
            return false;
        }
        return this.codec.parseWifiSwitchData(receive.data);
    }

    @Override
    public String readData(String targetTag, int operateArea, int startAddr, int length) {
        LogUtility_qcom.myLogDebug(TAG, "readData");
        // targetTag must be non-empty hexadecimal, otherwise null is returned without sending.
        // Valid input is forwarded with combineAddr 1, a zero mask and "00" as the access
        // password.
        if (StringUtility.isEmpty(targetTag) || !StringUtility.isHexNumberRex(targetTag)) {
            return null;
        }
        return readData(targetTag, 1, 0, 0, "00", operateArea, startAddr, length);
    }

    @Override
    public String readData(String targetTag, int combineAddr, int maskAddr, int MaskLen, String currentAccessPwd, int operateArea, int startAddr, int length) {
        LogUtility_qcom.myLogDebug(TAG, "readData");
        byte[] send = this.codec.getReadSendData(targetTag, combineAddr, maskAddr, MaskLen, currentAccessPwd, operateArea, startAddr, length);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        // No reply gives null. Otherwise the codec's decoding of the read data is returned as is.
        if (receive == null) {
            return null;
        }
        String result = this.codec.parseReadData(receive.data);
        return result;
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo uhftagInfo = null;
        // Takes one buffered tag frame from the socket client without sending anything, and
        // returns null when none is waiting. The method is synchronized, so each poll from the
        // inventory thread briefly blocks the other synchronized commands.
        CommandHandler.CommandFrame receive = this.socketClient.readTagFrame();
        if (receive != null) {
            uhftagInfo = this.codec.parseBufferedTagData(receive.frame);
        }
        return uhftagInfo;
    }

    @Override
    public void readyUpgradeTcpService() {
        LogUtility_qcom.myLogDebug(TAG, "readyUpgradeTcpService");
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第一步,准备升级tcp服务");
        // First step of the TCP service upgrade: discards any data left over from an earlier
        // sequence that did not finish.
        this.upgradeData.clear();
    }

    @Override
    public boolean rebootDevice() {
        LogUtility_qcom.myLogDebug(TAG, "rebootAndroidDevice");
        byte[] data = this.codec.getRebootSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(data, 41);
        // No reply gives false. Otherwise the codec decides from the reply data.
        if (receive == null) {
            return false;
        }
        return this.codec.parseRebootData(receive.data);
    }

    @Override
    public boolean setANT(List<AntennaState> list) {
        LogUtility_qcom.myLogDebug(TAG, "setAnt");
        // A null or empty list returns false without sending.
        if (list == null || list.size() == 0) {
            return false;
        }
        // Builds the same two-byte mask that getANT decodes. ANT1 to ANT8 set bits 0 to 7 of byte
        // 1, and ANT9 to ANT16 set bits 0 to 7 of byte 0. Disabled or unlisted antennas stay 0,
        // and a duplicate entry only sets its bit again. For example, enabling ANT2 and ANT10
        // gives {0x02, 0x02}.
        byte[] dataTemp = new byte[2];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEnable()) {
                if (list.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    dataTemp[1] = (byte) (dataTemp[1] | 1);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    dataTemp[1] = (byte) (dataTemp[1] | 2);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    dataTemp[1] = (byte) (dataTemp[1] | 4);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    dataTemp[1] = (byte) (dataTemp[1] | 8);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    dataTemp[1] = (byte) (dataTemp[1] | 16);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    dataTemp[1] = (byte) (dataTemp[1] | 32);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    dataTemp[1] = (byte) (dataTemp[1] | 64);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    dataTemp[1] = (byte) (dataTemp[1] | 128);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    dataTemp[0] = (byte) (dataTemp[0] | 1);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    dataTemp[0] = (byte) (dataTemp[0] | 2);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    dataTemp[0] = (byte) (dataTemp[0] | 4);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    dataTemp[0] = (byte) (dataTemp[0] | 8);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    dataTemp[0] = (byte) (dataTemp[0] | 16);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    dataTemp[0] = (byte) (dataTemp[0] | 32);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    dataTemp[0] = (byte) (dataTemp[0] | 64);
                } else if (list.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    dataTemp[0] = (byte) (dataTemp[0] | 128);
                }
            }
        }
        // The mask is sent with a leading argument of 1. Antennas left out of the list end up
        // disabled.
        byte[] send = this.codec.setAntSendData((char) 1, dataTemp);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetAntData(receive.data);
    }

    @Override
    public boolean setAntennaPower(AntennaEnum ant, int powerDbm) {
        LogUtility_qcom.myLogDebug(TAG, "setPower");
        if (ant == null) {
            return false;
        }
        // Power is clamped into 1 to 30 rather than rejected. For example 35 is sent as 30, and 0
        // or -5 is sent as 1. A null antenna has already returned false.
        if (powerDbm > 30) {
            powerDbm = 30;
        } else if (powerDbm < 1) {
            powerDbm = 1;
        }
        byte[] data = this.codec.setAntennaPowerSendData(ant.getValue(), powerDbm);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        boolean result = this.codec.parseSetPowerData(receive.data);
        System.out.println("setPower() err :" + result);
        return result;
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum ant, int time) {
        LogUtility_qcom.myLogDebug(TAG, "setAntWorkTime");
        // Times outside 10 to 65535 throw; for example 5 throws, while 10 and 65535 pass. The time
        // goes to the codec whole, while the antenna value is narrowed to a byte.
        if (time < 10 || time > 65535) {
            throw new IllegalArgumentException("WorkTime error !");
        }
        byte[] data = this.codec.setAntWorkTimeSendData((byte) ant.getValue(), time);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        boolean result = this.codec.parseSetAntWorkTimeReceiveData(receive.data);
        System.out.println("setAntWorkTime() reuslt :" + result);
        return result;
    }

    @Override
    public boolean setCW(int cwc) {
        LogUtility_qcom.myLogDebug(TAG, "setCW");
        // cwc is narrowed to char, so only its low 16 bits are encoded.
        byte[] data = this.codec.setCWSendData((char) cwc);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetCWData(receive.data);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // Stored here and read by update, which invokes it on a new thread for each status change.
        this.statusCallback = connectionStatusCallback;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        LogUtility_qcom.myLogDebug(TAG, "setEPCAndTIDMode");
        byte[] data = this.codec.setEPCAndTIDModeSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetEPCAndTIDModeData(receive.data);
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int startAddr, int wordCnt) {
        LogUtility_qcom.myLogDebug(TAG, "setEPCAndTIDUserMode");
        // startAddr and wordCnt go to the codec unchecked. No reply gives false.
        byte[] data = this.codec.setEPCAndTIDUserModeSendData(startAddr, wordCnt);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetEPCAndTIDUserModeData(receive.data);
    }

    @Override
    public synchronized boolean setEPCMode() {
        LogUtility_qcom.myLogDebug(TAG, "setEPCMode");
        byte[] data = this.codec.setEPCModeSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetEPCModeData(receive.data);
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity ipInfo) {
        // A null entity or a null IP returns false. Invalid addresses throw in the order ip,
        // gateway, subnet mask, dns1, dns2, and dns2 is checked only when it is non-empty.
        if (ipInfo == null || ipInfo.getIp() == null) {
            return false;
        }
        if (!StringUtility.isIP(ipInfo.getIp())) {
            throw new IllegalArgumentException("ip error!");
        }
        if (!StringUtility.isIP(ipInfo.getGateway())) {
            throw new IllegalArgumentException("gateway error!");
        } else if (!StringUtility.isIP(ipInfo.getSubnetMask())) {
            throw new IllegalArgumentException("subnetMask error!");
        } else if (!StringUtility.isIP(ipInfo.getDns1())) {
            throw new IllegalArgumentException("dns1 error!");
        } else if (ipInfo.getDns2() != null && !ipInfo.getDns2().isEmpty() && !StringUtility.isIP(ipInfo.getDns2())) {
            throw new IllegalArgumentException("dns2 error!");
        } else if (this.working) {
            return false;
        } else {
            byte[] send = this.codec.setEthernetConfigSendData(ipInfo);
            CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 24);
            if (receive == null) {
                return false;
            }
            return this.codec.parseSetEthernetConfigData(receive.data);
        }
    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        byte[] send = this.codec.setEthernetDynamicIpSendData();
        // No reply gives false. Otherwise the codec decides from the reply data.
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 50);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetEthernetDynamicIpData(receive.data);
    }

    @Override
    public synchronized boolean setFastID(boolean z) {
        LogUtility_qcom.myLogDebug(TAG, "setFastID");
        return false;
    }

    @Override
    public boolean setFilter(int combineAddr, int filterArea, int startAddr, String content) {
        LogUtility_qcom.myLogDebug(TAG, "setFilter");
        // combineAddr is narrowed to char. filterArea, startAddr and content go to the codec
        // unchanged.
        byte[] send = this.codec.setFilterSendData((char) combineAddr, filterArea, startAddr, content);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetFilterData(receive.data);
    }

    @Override
    public synchronized boolean setFreHop(float freHop) {
        LogUtility_qcom.myLogDebug(TAG, "setFreHop");
        // The hop value is multiplied by 1000 and truncated to int; for example 902.75 becomes
        // 902750. Digits past the third decimal are dropped.
        byte[] data = this.codec.setJumpFrequencySendData((int) (1000.0f * freHop));
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetJumpFrequencyData(receive.data);
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        LogUtility_qcom.myLogDebug(TAG, "getFrequencyMode");
        byte[] data = this.codec.setFrequencyModeSendData(mode);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        // The decoded result is printed under an error label whether true or false, then returned.
        boolean result = this.codec.parseSetFrequencyModeData(receive.data);
        System.out.println("setFrequencyMode() err :" + result);
        return result;
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback IGPIStateCallback) {
        this.gpiStateCallback = IGPIStateCallback;
        LogUtility_qcom.myLogDebug(TAG, "setUHFGPIStateCallback  uhfGPIOStateCallback=" + IGPIStateCallback);
    }

    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {
        // Each Gen2 field is narrowed to char. gen2Entity must not be null, because its getters
        // are called without a check.
        char selectTarget = (char) gen2Entity.getSelectTarget();
        char selectAction = (char) gen2Entity.getSelectAction();
        char selectTruncate = (char) gen2Entity.getSelectTruncate();
        char q = (char) gen2Entity.getQ();
        char startQ = (char) gen2Entity.getStartQ();
        char minQ = (char) gen2Entity.getMinQ();
        char maxQ = (char) gen2Entity.getMaxQ();
        char queryDR = (char) gen2Entity.getQueryDR();
        char queryM = (char) gen2Entity.getQueryM();
        char queryTRext = (char) gen2Entity.getQueryTRext();
        char querySel = (char) gen2Entity.getQuerySel();
        char querySession = (char) gen2Entity.getQuerySession();
        char queryTarget = (char) gen2Entity.getQueryTarget();
        char linkFrequency = (char) gen2Entity.getLinkFrequency();
        byte[] send = this.codec.setGen2SendData(selectTarget, selectAction, selectTruncate, q, startQ, minQ, maxQ, queryDR, queryM, queryTRext, querySel, querySession, queryTarget, linkFrequency);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetGen2Data(receive.data);
    }

    public void setIPAndPort(String ip, int port2) {
        // Only stores the address. init connects to it, so this must be called before init.
        this.host = ip;
        this.port = port2;
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback iUHFInventoryCallback) {
        LogUtility_qcom.myLogDebug(TAG, "setInventoryCallback inventoryCallback=" + iUHFInventoryCallback);
        // The inventory thread reads this field for every tag, so a callback set during a running
        // inventory takes effect from the next tag.
        this.inventoryCallback = iUHFInventoryCallback;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        LogUtility_qcom.myLogDebug(TAG, "setProtocol");
        byte[] data = this.codec.setProtocolSendData(protocol);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetProtocolData(receive.data);
    }

    @Override
    public synchronized boolean setPwm(int i, int i2) {
        LogUtility_qcom.myLogDebug(TAG, "setPwm");
        return false;
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        LogUtility_qcom.myLogDebug(TAG, "setRFLink");
        byte[] data = this.codec.setRFLinkSendData(rfLink);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetRFLinkData(receive.data);
    }

    @Override
    public synchronized boolean setTagFocus(boolean z) {
        LogUtility_qcom.myLogDebug(TAG, "setTagFocus");
        return false;
    }

    @Override
    public boolean setTcpServicePort(int i) {
        // A non-positive port, or a call during inventory, returns false without sending.
        if (i <= 0) {
            return false;
        }
        if (this.working) {
            return false;
        }
        byte[] send = this.codec.setTcpServicePortSendData(i);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 32);
        if (receive == null) {
            return false;
        }
        return this.codec.parseSetTcpServicePortData(receive.data);
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress iUpgradeProgress) {
        // Receives the messages and percentages from startUpgradeTcpService. If it is null, the
        // upgrade runs without reporting.
        this.upgradeProgress = iUpgradeProgress;
    }

    @Override
    public boolean setUpgradeTcpServiceData(byte[] bArr) {
        LogUtility_qcom.myLogDebug(TAG, "setUpgradeTcpServiceData");
        // Second step of the upgrade: each call appends, so a file may be supplied in several
        // pieces. A null or empty piece returns false and leaves earlier pieces in place.
        if (bArr == null || bArr.length == 0) {
            return false;
        }
        for (byte value : bArr) {
            this.upgradeData.add(Byte.valueOf(value));
        }
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第二步,填充升级数据LEN:" + this.upgradeData.size());
        return true;
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        // A null config or a null SSID returns false, and so does a call during inventory. Unlike
        // setEthernetConfigInfo, the working check comes before validation.
        if (wifiConfig == null || wifiConfig.getSsid() == null) {
            return false;
        }
        if (this.working) {
            return false;
        }
        // Only a static-IP config has its addresses validated, in the order ip, gateway, subnet
        // mask, dns1, then dns2 if non-empty. A config that is not static is sent as it is.
        if (wifiConfig.isStaticIp()) {
            ReaderIPEntity ipAddressInfo = wifiConfig.getStaticIpConfig();
            if (!StringUtility.isIP(ipAddressInfo.getIp())) {
                throw new IllegalArgumentException("ip error!");
            } else if (!StringUtility.isIP(ipAddressInfo.getGateway())) {
                throw new IllegalArgumentException("gateway error!");
            } else if (!StringUtility.isIP(ipAddressInfo.getSubnetMask())) {
                throw new IllegalArgumentException("subnetMask error!");
            } else if (!StringUtility.isIP(ipAddressInfo.getDns1())) {
                throw new IllegalArgumentException("dns1 error!");
            } else if (ipAddressInfo.getDns2() == null || ipAddressInfo.getDns2().isEmpty() || StringUtility.isIP(ipAddressInfo.getDns2())) {
                byte[] send = this.codec.setWifiConfigSendData(wifiConfig);
                CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 25);
                if (receive == null) {
                    return false;
                }
                return this.codec.parseSetWifiConfigData(receive.data);
            } else {
                throw new IllegalArgumentException("dns2 error!");
            }
        } else {
            byte[] send2 = this.codec.setWifiConfigSendData(wifiConfig);
            CommandHandler.CommandFrame receive2 = this.socketClient.sendAndReceiveCommand(send2, 25);
            if (receive2 == null) {
                return false;
            }
            return this.codec.parseSetWifiConfigData(receive2.data);
        }
    }

    @Override
    public synchronized boolean startInventoryTag() {
        return startInventoryTag(0, 0, 6);
    }

    @Override
    public boolean startUpgradeTcpService() {
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,开始发送数据到服务器LEN:" + this.upgradeData.size());
        // Third step of the upgrade: with nothing buffered, it reports "no data!" and returns
        // false before touching the connection.
        if (this.upgradeData.size() == 0) {
            if (this.upgradeProgress != null) {
                this.upgradeProgress.mesage("no data!");
            }
            return false;
        }
        int uFileSize = this.upgradeData.size();
        // Copies the buffer into a plain array and clears the buffer at once, so even a failed
        // upgrade needs the data supplied again.
        byte[] uFileData = new byte[uFileSize];
        for (int i = 0; i < this.upgradeData.size(); i++) {
            uFileData[i] = this.upgradeData.get(i).byteValue();
        }
        this.upgradeData.clear();
        if (this.upgradeProgress != null) {
            this.upgradeProgress.progress(0);
        }
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,发送文件长度uFileSize:" + uFileSize);
        // The MD5 of the whole file is sent together with its size before any data block.
        String hexMD5 = computeMd5Hex(uFileData);
        LogUtility_qcom.myLogDebug(TAG, "TCP服务升级第三步,hexMD5:" + hexMD5);
        // Heartbeats are stopped and pending data cleared, so heartbeat traffic and stale replies
        // do not mix into the exchange. Every exit below turns heartbeat and frame parsing back on
        // and reports progress 100.
        this.socketClient.setHeartbeatEnabled(false);
        this.socketClient.clearReceivedData();
        // cleared once the device has answered, so the connection is then kept open
        boolean isClose = true;
        try {
            // If the size and MD5 are not acknowledged, the connection is closed and the method
            // returns false without sending any data.
            if (!sendUpgradeMd5((long) uFileSize, hexMD5)) {
                LogUtility_qcom.myLogDebug(TAG, "发送升级命令失败!");
                if (this.upgradeProgress != null) {
                    this.upgradeProgress.mesage("Send command fail!");
                }
                this.socketClient.disconnect();
                this.socketClient.setHeartbeatEnabled(true);
                this.socketClient.setFrameParsingEnabled(true);
                if (this.upgradeProgress != null) {
                    this.upgradeProgress.progress(100);
                }
                return false;
            }
            byte[] data = null;
            // From here on the file travels as raw bytes and replies are read raw, so frame
            // parsing is switched off.
            this.socketClient.setFrameParsingEnabled(false);
            this.socketClient.clearReceivedData();
            byte[] dataByte = new byte[10240];
            // blockCount is the file size in 10240-byte blocks, rounded up. For example, 25000
            // bytes gives 2 full blocks with 4520 left over, so 3 blocks.
            int blockCount = uFileSize / dataByte.length;
            int modValue = uFileSize % dataByte.length;
            if (modValue != 0) {
                blockCount++;
            }
            int sendBlock = 0;
            for (int i2 = 0; i2 < blockCount; i2++) {
                int sendBlock2 = sendBlock + 1;
                // Full blocks reuse the dataByte array. Only a final partial block is copied into
                // an array of its exact length, in the example the last 4520 bytes, so no padding
                // is sent.
                if (modValue == 0 || i2 != blockCount - 1) {
                    System.arraycopy(uFileData, i2 * dataByte.length, dataByte, 0, dataByte.length);
                    this.socketClient.send(dataByte);
                } else {
                    data = Arrays.copyOfRange(uFileData, uFileSize - modValue, uFileSize);
                    this.socketClient.send(data);
                }
                // each block must be acknowledged within 50 polls
                boolean writeHost = false;
                int i3 = 0;
                while (true) {
                    // With a 100 ms sleep after each poll, the 50-poll limit gives a block about
                    // five seconds. A reply containing "success" ends the wait early, while a fail
                    // reply does not.
                    if (i3 < 50) {
                        byte[] receiveData = this.socketClient.readRawData();
                        if (receiveData != null) {
                            String resultData = new String(receiveData, 0, receiveData.length);
                            LogUtility_qcom.myLogDebug(TAG, "发送升级命令返回=" + resultData);
                            if (resultData.contains("success")) {
                                writeHost = true;
                                break;
                            }
                            if (resultData.contains("\"state\":\"fail\"")) {
                                System.out.println("isClose = false");
                                isClose = false;
                            }
                        }
                        Thread.sleep(100);
                        i3++;
                    } else {
                        break;
                    }
                }
                if (!writeHost) {
                    LogUtility_qcom.myLogDebug(TAG, "升级失败!");
                    if (this.upgradeProgress != null) {
                        this.upgradeProgress.mesage("Send command fail2!");
                    }
                    // The socket is closed only if no fail reply arrived during the transfer.
                    if (isClose) {
                        this.socketClient.disconnect();
                    }
                    this.socketClient.setHeartbeatEnabled(true);
                    this.socketClient.setFrameParsingEnabled(true);
                    if (this.upgradeProgress != null) {
                        this.upgradeProgress.progress(100);
                    }
                    return false;
                }
                if (this.upgradeProgress != null) {
                    // The percentage is blocks done times 100 divided by blockCount, held at 99
                    // until the final result. With 3 blocks the steps are 33, 66 and 99.
                    int percent = (sendBlock2 * 100) / blockCount;
                    if (percent >= 100) {
                        percent = 99;
                    }
                    this.upgradeProgress.progress(percent);
                }
                sendBlock = sendBlock2;
            }
            LogUtility_qcom.myLogDebug(TAG, "发送升级数据end");
            // After the last block, up to 30 polls of 100 ms each wait for a reply that contains
            // both "upgrade_result" and "success".
            int i4 = 0;
            while (true) {
                if (i4 >= 30) {
                    break;
                }
                Thread.sleep(100);
                byte[] receiveData2 = this.socketClient.readRawData();
                if (receiveData2 != null) {
                    String resultString = new String(receiveData2);
                    LogUtility_qcom.myLogDebug(TAG, "result resultData=" + resultString);
                    if (resultString.contains("upgrade_result") && resultString.contains("success")) {
                        if (this.upgradeProgress != null) {
                            // The five-second pause before the success message happens only when a
                            // progress listener is set.
                            Thread.sleep(5000);
                            this.upgradeProgress.mesage("success!");
                        }
                        this.socketClient.setHeartbeatEnabled(true);
                        this.socketClient.setFrameParsingEnabled(true);
                        if (this.upgradeProgress != null) {
                            this.upgradeProgress.progress(100);
                        }
                        return true;
                    }
                    // Any reply here that is not the success result keeps the connection open if
                    // the wait then runs out.
                    isClose = false;
                }
                i4++;
            }
            if (isClose) {
                this.socketClient.disconnect();
            }
            this.socketClient.setHeartbeatEnabled(true);
            this.socketClient.setFrameParsingEnabled(true);
            if (this.upgradeProgress != null) {
                this.upgradeProgress.progress(100);
            }
            if (this.upgradeProgress != null) {
                this.upgradeProgress.mesage("fail!");
            }
            return false;
        } catch (Exception e) {
            LogUtility_qcom.myLogDebug(TAG, "升级Exception:" + e.toString());
            if (isClose) {
                this.socketClient.disconnect();
            }
            this.socketClient.setHeartbeatEnabled(true);
            this.socketClient.setFrameParsingEnabled(true);
            if (this.upgradeProgress != null) {
                this.upgradeProgress.progress(100);
            }
            if (this.upgradeProgress != null) {
                this.upgradeProgress.mesage("fail!");
            }
            return false;
        } catch (Throwable th) {
            if (isClose) {
                this.socketClient.disconnect();
            }
            this.socketClient.setHeartbeatEnabled(true);
            this.socketClient.setFrameParsingEnabled(true);
            if (this.upgradeProgress != null) {
                this.upgradeProgress.progress(100);
            }
            throw th;
        }
    }

    @Override
    public synchronized boolean stopInventory() {
        LogUtility_qcom.myLogDebug(TAG, "停止盘点stopInventory() inventoryThread=" + this.inventoryThread);
        // The stop request is sent without waiting for a reply. working is cleared and the thread
        // signalled, and the method returns true even if the send failed.
        byte[] send = this.codec.getStopInventorySendData();
        this.socketClient.send(send);
        this.working = false;
        stopInventoryThread();
        LogUtility_qcom.myLogDebug(TAG, "停止盘点stopInventory() end");
        return true;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot");
        boolean result = false;
        // Heartbeats are switched off for the boot-mode exchange and stay off after success. They
        // come back on when there is no reply or the device refuses, and later through
        // uhfStopUpdate or a failing uhfStartUpdate or uhfUpdating.
        this.socketClient.setHeartbeatEnabled(false);
        byte[] ucBootMode = this.codec.uhfJump2BootSendData((char) 1);
        CommandHandler.CommandFrame receive2 = this.socketClient.sendAndReceive(ucBootMode);
        if (receive2 == null) {
            this.socketClient.setHeartbeatEnabled(true);
            return false;
        } else {
            result = this.codec.parseUHFJump2BootData(receive2.data);
            if (!result) {
                this.socketClient.setHeartbeatEnabled(true);
            }
        }
        try {
            // Waits two seconds after any reply, success or refusal, before returning.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return result;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        LogUtility_qcom.myLogDebug(TAG, "uhfStartUpdate");
        boolean result = false;
        byte[] ucBootMode = this.codec.uhfStartUpdateSendData();
        CommandHandler.CommandFrame receive2 = this.socketClient.sendAndReceive(ucBootMode);
        if (receive2 == null) {
            // A missing or refused reply turns heartbeats back on. A success leaves them as they
            // were, and the method then pauses two seconds.
            this.socketClient.setHeartbeatEnabled(true);
            return false;
        } else {
            result = this.codec.parseUHFStartUpdateData(receive2.data);
            if (!result) {
                this.socketClient.setHeartbeatEnabled(true);
            }
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return result;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        LogUtility_qcom.myLogDebug(TAG, "uhfStopUpdate");
        byte[] ucBootMode = this.codec.UHFStopUpdateSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(ucBootMode);
        boolean result = false;
        if (receive == null) {
            this.socketClient.setHeartbeatEnabled(true);
            return false;
        } else {
            result = this.codec.parseUHFStopUpdateData(receive.data);
            // Heartbeats are turned back on whether or not the reply reports success, ending the
            // period begun by uhfJump2Boot.
            this.socketClient.setHeartbeatEnabled(true);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return result;
    }

    @Override
    public boolean uhfBlockPermalock(String mEpcId, int combineAddr, int maskAddr, int maskLen, String currentAccessPwd, int operateArea, int blockPtr, int blockRange, int opteration, byte[] oPayload) {
        return false;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] updatePack) {
        LogUtility_qcom.myLogDebug(TAG, "uhfUpdating");
        boolean result = false;
        // Every call sends exactly 64 bytes. A shorter pack is zero-padded, so 40 bytes gain 24
        // zeros, and a longer pack is cut to its first 64 bytes. updatePack must not be null.
        byte[] updateData = new byte[64];
        if (updatePack.length < 64) {
            for (int i = 0; i < updatePack.length; i++) {
                updateData[i] = updatePack[i];
            }
        } else {
            for (int i2 = 0; i2 < 64; i2++) {
                updateData[i2] = updatePack[i2];
            }
        }
        byte[] ucBootMode = this.codec.uhfUpdatingSendData(updateData);
        // Waits with a timeout argument of 5000. Heartbeats come back only on a missing or refused
        // reply.
        CommandHandler.CommandFrame receive2 = this.socketClient.sendAndReceiveWithTimeout(ucBootMode, -1, 5000);
        if (receive2 == null) {
            this.socketClient.setHeartbeatEnabled(true);
        } else {
            result = this.codec.parseUHFUpdatingData(receive2.data);
            if (!result) {
                this.socketClient.setHeartbeatEnabled(true);
            }
        }
        return result;
    }

    @Override
    public void update(Observable o, final Object arg) {
        // arg must not be null, because toString is called on it before any check.
        LogUtility_qcom.myLogDebug(TAG, "RFIDWithUHFNetworkMT update status=" + arg.toString());
        // Only the CONNECTED constant, compared by identity, sets CONNECTED. Any other argument
        // counts as a disconnect.
        if (arg == ConnectionStatus.CONNECTED) {
            this.connectStatus = ConnectionStatus.CONNECTED;
            if (this.statusCallback != null) {
                // The callback runs on a new thread, so update returns without waiting for the
                // listener.
                new Thread() {
                    @Override
                    public void run() {
                        BaseUhfDevice.this.statusCallback.getStatus(ConnectionStatus.CONNECTED, null);
                    }
                }.start();
                return;
            }
            return;
        }
        this.connectStatus = ConnectionStatus.DISCONNECTED;
        if (this.statusCallback != null) {
            new Thread() {
                @Override
                public void run() {
                    BaseUhfDevice.this.statusCallback.getStatus(ConnectionStatus.DISCONNECTED, null);
                }
            }.start();
        }
    }

    @Override
    public boolean writeData(String writeData, int operateArea, int startAddr, int length, String currentAccessPwd) {
        LogUtility_qcom.myLogDebug(TAG, "writeData");
        // Empty data or an empty password returns false. Otherwise writeData is passed first, with
        // combineAddr 1, maskAddr 32, maskLen 0 and "00", and currentAccessPwd is passed last.
        if (StringUtility.isEmpty(writeData) || StringUtility.isEmpty(currentAccessPwd)) {
            return false;
        }
        return writeData(writeData, 1, 32, 0, "00", operateArea, startAddr, length, currentAccessPwd);
    }

    @Override
    public boolean writeData(String coustomFormatHex, int combineAddr, int maskAddr, int maskLen, String currentAccessPwd, int operateArea, int startAddr, int length, String Daa) {
        LogUtility_qcom.myLogDebug(TAG, "writeData");
        byte[] send = this.codec.getWriteSendData(coustomFormatHex, combineAddr, maskAddr, maskLen, currentAccessPwd, operateArea, startAddr, length, Daa);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseWriteData(receive.data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int canshu0, int canshu1, int canshu2, String customFormatHex, String Daa) {
        // Daa must be a non-empty string of whole 16-bit words, four hex digits each, otherwise
        // this throws.
        if (Daa == null || Daa.length() == 0 || Daa.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        // PC word: EPC length in words shifted into the upper bits, followed by the EPC itself
        String data = StringUtility.byte2HexString((byte) ((((Daa.length() / 2) / 2) << 3) & 255)) + "00" + Daa;
        // For a 24-digit Daa: 12 bytes make 6 words, and 6 shifted left by 3 is 48. The hex of 48
        // and "00" are put before Daa, and the resulting 28 digits are written as 7 words at area
        // 1, start address 1.
        return writeData(accessPassword, canshu0, canshu1, canshu2, customFormatHex, 1, 1, data.length() / 2 / 2, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String Daa) {
        // Forwards with zero combine, mask address and mask length, and "00".
        return writeDataToEpc(accessPassword, 0, 0, 0, "00", Daa);
    }

    private synchronized boolean startInventoryTag(int combineAddr, int maskAddr, int MaskLen) {
        LogUtility_qcom.myLogDebug(TAG, "20220323开始盘点 startInventory() begin");
        // A running inventory makes a second start return false without sending anything.
        if (this.working) {
            LogUtility_qcom.myLogDebug(TAG, "不能重复开始盘点!");
            return false;
        }
        // Clearing tagList and the socket's data buffer before sending keeps earlier tags and
        // frames out of the new run.
        if (this.tagList != null) {
            this.tagList.clear();
        }
        this.socketClient.getDataBuffer().clear();
        byte[] startSend = this.codec.getStartInventoryTagSendData();
        // working is set only after the start request is sent, so a failed send leaves the reader
        // idle and starts no thread.
        if (!this.socketClient.send(startSend)) {
            LogUtility_qcom.myLogDebug(TAG, "开始盘点 失败!");
            return false;
        }
        this.working = true;
        LogUtility_qcom.myLogDebug(TAG, "开始盘点 startInventory() result :  inventoryCallback=" + this.inventoryCallback + "  inventoryThread=" + this.inventoryThread);
        startInventoryThread();
        LogUtility_qcom.myLogDebug(TAG, "开始盘点 startInventory() end");
        return true;
    }

    public synchronized boolean setPower(int value) {
        LogUtility_qcom.myLogDebug(TAG, "setPower");
        // Clamped to 1 to 30 like setAntennaPower, but sent without an antenna. No reply gives
        // false.
        if (value > 30) {
            value = 30;
        } else if (value < 1) {
            value = 1;
        }
        byte[] data = this.codec.setPowerSendData(value);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        if (receive == null) {
            return false;
        }
        boolean result = this.codec.parseSetPowerData(receive.data);
        System.out.println("setPower() err :" + result);
        return result;
    }

    @Override
    public boolean disableBeep() {
        return false;
    }

    @Override
    public boolean enableBeep() {
        return false;
    }

    private boolean sendUpgradeFileLength(long fileSize, String md5) {
        byte[] send = this.codec.getUpgradeFileLengthSendData(fileSize, StringUtility.hexStringToBytes(md5));
        LogUtility_qcom.myLogDebug(TAG, "send data" + StringUtility.bytesHexString(send, send.length));
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 21);
        if (receive == null) {
            LogUtility_qcom.myLogDebug(TAG, "send data null");
            return false;
        }
        return this.codec.parseUpgradeFileLengthData(receive.data);
    }

    private boolean sendUpgradeMd5(long fileSize, String md5) {
        // The 32-digit hex MD5 is turned back into bytes for the request. No reply or a negative
        // decode returns false, which startUpgradeTcpService treats as a failed command.
        byte[] send = this.codec.getUpgradeMd5SendData(fileSize, StringUtility.hexStringToBytes(md5));
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(TAG, "发送升级文件的MD5码!");
        }
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(send, 21);
        if (receive == null) {
            LogUtility_qcom.myLogDebug(TAG, "发送升级文件的MD5码没有数据返回!");
            return false;
        }
        return this.codec.parseUpgradeMd5Data(receive.data);
    }

    public synchronized boolean setQTPara(boolean z) {
        LogUtility_qcom.myLogDebug(TAG, "setQTPara");
        return false;
    }

    @Override
    public boolean eraseData(String accessPassword, int canshu0, int canshu1, int memoryBank) {
        // Passes accessPassword first, with combineAddr 1, a zero mask and "00". canshu0, canshu1
        // and memoryBank become the area, the start address and the length.
        return eraseData(accessPassword, 1, 0, 0, "00", canshu0, canshu1, memoryBank);
    }

    public boolean setBeep(int flag) {
        LogUtility_qcom.myLogDebug(TAG, "setBeep");
        // Only flag 1 enables the beep. Any other value builds the disable request.
        byte[] send = this.codec.getBeepSendData(flag == 1);
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(send);
        if (receive == null) {
            return false;
        }
        return this.codec.parseBeepData(receive.data);
    }

    @Override
    public void setBuzzerOn(int onTime) {
    }

    @Override
    public void setBuzzerOff() {
    }

    public synchronized int[] getQTPara() {
        LogUtility_qcom.myLogDebug(TAG, "getQTPara");
        return null;
    }

    @Override
    public boolean uhfJump2Boot(int ucBootMode) {
        LogUtility_qcom.myLogDebug(TAG, "uhfJump2Boot");
        boolean result = false;
        this.socketClient.setHeartbeatEnabled(false);
        // Same sequence as the synchronized uhfJump2Boot, but with the caller's boot mode narrowed
        // to char and without holding the instance lock.
        byte[] sendData = this.codec.uhfJump2BootSendData((char) ucBootMode);
        CommandHandler.CommandFrame receive2 = this.socketClient.sendAndReceive(sendData);
        if (receive2 == null) {
            this.socketClient.setHeartbeatEnabled(true);
            return false;
        } else {
            result = this.codec.parseUHFJump2BootData(receive2.data);
            if (!result) {
                this.socketClient.setHeartbeatEnabled(true);
            }
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return result;
    }

    public synchronized int getPower() {
        LogUtility_qcom.myLogDebug(TAG, "getPower");
        byte[] data = this.codec.getPowerSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceive(data);
        // -1 means no reply. Otherwise the decoded power is printed and returned.
        if (receive == null) {
            return -1;
        }
        int result = this.codec.parseGetPowerData(receive.data);
        System.out.println("getPower() err :" + result);
        return result;
    }

    public char[] getBeep() {
        LogUtility_qcom.myLogDebug(TAG, "getBeep");
        byte[] data = this.codec.getReaderBeepStatusSendData();
        CommandHandler.CommandFrame receive = this.socketClient.sendAndReceiveCommand(data, 8);
        if (receive == null) {
            System.out.println("send data null");
            return null;
        }
        // Returns two chars: 0 followed by the decoded beep status. No reply gives null.
        char[] beep = {0, (char) this.codec.parseGetReaderBeepStatusData(receive.data)};
        return beep;
    }

    /**
     * Background loop that drains buffered tag frames while an inventory runs.
     * startInventoryThread creates it and stopRunning ends it.
     */
    class InventoryThread extends Thread {
        boolean stopRequested = false;
        /**
         * Monitor for the idle wait, so stopRunning can wake the thread before its 100 ms pause
         * ends.
         */
        Object lock = new Object();

        public InventoryThread() {
            this.stopRequested = false;
        }

        public void stopRunning() {
            LogUtility_qcom.myLogDebug(BaseUhfDevice.TAG, "停止盘点线程!");
            // stopRequested is set before notifyAll, so the woken thread finds it set at the top
            // of the loop.
            this.stopRequested = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(BaseUhfDevice.TAG, "start InventoryThread! isRuning=" + BaseUhfDevice.this.working + " isFilterRepeat=" + BaseUhfDevice.this.filterRepeat);
            while (true) {
                if (this.stopRequested) {
                    break;
                }
                UHFTAGInfo tagInfo = BaseUhfDevice.this.readTagFromBuffer();
                // An empty poll waits up to 100 ms. An interrupt is printed and polling continues.
                if (tagInfo == null) {
                    try {
                        synchronized (this.lock) {
                            this.lock.wait(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (this.stopRequested) {
                    break;
                } else {
                    // The antenna blinks before duplicate filtering, so repeated sightings still
                    // trigger blinks, subject to the 300 ms limit.
                    BaseUhfDevice.this.blinkAntenna(tagInfo.getAnt());
                    if (BaseUhfDevice.this.filterRepeat) {
                        LogUtility_qcom.myLogDebug(BaseUhfDevice.TAG, "标签去重");
                        boolean[] isExist = new boolean[1];
                        // findInsertIndex reports through isExist whether an equal tag is already
                        // in tagList, and otherwise where to put it. Duplicates skip the callback,
                        // and new tags are inserted at that index.
                        int index = TagUtility.findInsertIndex(BaseUhfDevice.this.tagList, tagInfo, isExist, 1);
                        if (isExist[0]) {
                            continue;
                        }
                        BaseUhfDevice.this.tagList.add(index, tagInfo);
                    }
                    // The callback runs on this thread, so a slow callback delays the reading of
                    // later frames.
                    if (BaseUhfDevice.this.inventoryCallback != null) {
                        LogUtility_qcom.isDebug();
                        BaseUhfDevice.this.inventoryCallback.callback(tagInfo);
                    }
                }
            }
            LogUtility_qcom.myLogDebug(BaseUhfDevice.TAG, "退出盘点线程 end InventoryThread! isRuning=" + BaseUhfDevice.this.working);
        }
    }

    private void sendAntennaBlink(String antenna) {
        LogUtility_qcom.myLogV(TAG, "setAntBlink strAnt=" + antenna);
        byte[] data = new byte[2];
        // Antennas "1" to "8" map to bits 0 to 7 of byte 1; "8" is -128, the byte with bit 7 set.
        // Any other string, such as "9", leaves both bytes 0, and that request is still sent
        // without waiting for a reply.
        if ("1".equals(antenna)) {
            data[1] = 1;
        } else if ("2".equals(antenna)) {
            data[1] = 2;
        } else if ("3".equals(antenna)) {
            data[1] = 4;
        } else if ("4".equals(antenna)) {
            data[1] = 8;
        } else if ("5".equals(antenna)) {
            data[1] = 16;
        } else if ("6".equals(antenna)) {
            data[1] = 32;
        } else if ("7".equals(antenna)) {
            data[1] = 64;
        } else if ("8".equals(antenna)) {
            data[1] = -128;
        }
        byte[] sendData = this.codec.setAntBlinkSendData(data);
        this.socketClient.send(sendData);
    }

    // Sends at most one blink command per antenna every 300 ms.
    private void blinkAntenna(String crtAnt) {
        // Null or empty antenna names are ignored. The first sighting sends at once, and later
        // ones send only when more than 300 ms have passed since the last blink sent. For example,
        // there are blinks at 0 ms and 350 ms but none at 200 ms.
        if (crtAnt != null && !crtAnt.isEmpty()) {
            Long antenna = this.tagTimes.get(crtAnt);
            if (antenna == null) {
                this.tagTimes.put(crtAnt, Long.valueOf(System.currentTimeMillis()));
                sendAntennaBlink(crtAnt);
                return;
            }
            Long lTime = antenna;
            if (System.currentTimeMillis() - lTime.longValue() > 300) {
                this.tagTimes.put(crtAnt, Long.valueOf(System.currentTimeMillis()));
                sendAntennaBlink(crtAnt);
            }
        }
    }

    private static String computeMd5Hex(byte[] input) {
        try {
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            // Feeds the input to MD5 in 4096-byte slices and then the remainder, which gives the
            // same digest as a single update. For example, 10000 bytes go in as 4096, 4096 and
            // 1808.
            int offset = 1024 * 4;
            int bufLen = offset;
            int bufLCount = input.length / bufLen;
            for (int index = 0; index < bufLCount; index++) {
                byte[] buf = Arrays.copyOfRange(input, index * bufLen, (index * bufLen) + bufLen);
                MD5.update(buf, 0, buf.length);
            }
            int rsLen = input.length % bufLen;
            if (rsLen > 0) {
                byte[] buf2 = Arrays.copyOfRange(input, input.length - rsLen, input.length);
                MD5.update(buf2, 0, buf2.length);
            }
            // Signum 1 makes the 16 digest bytes a non-negative number; all 32 hex digits are kept,
            // leading zeros included.
            BigInteger bigInt = new BigInteger(1, MD5.digest());
            // %032x prints lowercase hex. If MD5 is unavailable, the error is printed and an empty
            // string is returned instead.
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
