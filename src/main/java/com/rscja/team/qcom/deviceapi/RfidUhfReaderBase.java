/*
 * Drives a UHF RFID reader over a serial port. Most public calls build a request frame with
 * UhfProtocol and send it through UhfUartManager. They then poll the manager's command buffer
 * until a reply matching the request arrives or a timeout expires, and let UhfProtocol parse the
 * payload. init must run first: it opens the port, sends the open command and stops any running
 * inventory, while free closes the port and resets state. startInventoryTag sets working and
 * starts an InventoryThread, which passes buffered tag frames to the inventory callback until
 * stopInventory. The Wi-Fi query and the three-step TCP service upgrade switch the same port into
 * raw reads.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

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
import com.rscja.team.qcom.command.entity.CmdInfo;
import com.rscja.team.qcom.transport.frame.CommandFrame;
import com.rscja.team.qcom.uart.UhfProtocol;
import com.rscja.team.qcom.uart.UhfUartManager;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

abstract class RfidUhfReaderBase implements IUHFURAxExtend, IMultipleAntenna,  IUHF, Observer {
    private String logTag = "RFIDWithUHFA4UARTBase";

    /**
     * Builds every request frame and parses every reply payload in this class; subclasses reach it
     * through the same field.
     */
    protected UhfProtocol protocol = new UhfProtocol();
    private boolean enabled;
    /**
     * Null until init. Most calls check it first and return their failure value (false, -1 or
     * null) while it is null. init creates a new manager on each fresh attempt, and free closes it
     * but keeps the reference.
     */
    protected UhfUartManager uartManager = null;

    /**
     * Starts null and is set only by update, to CONNECTED or DISCONNECTED. sendCommandAndWait
     * refuses to send while it is DISCONNECTED, and init returns early while it is CONNECTED.
     */
    private ConnectionStatus connectStatus;
    private ConnectionStatusCallback connectionCallback = null;

    /**
     * Cleared at each inventory start when it is non-null.
     */
    protected List<UHFTAGInfo> tagBuffer = null;
    /**
     * True from a successful startInventoryTag until stopInventory or free. The Ethernet, Wi-Fi
     * and TCP port setters refuse to run while it is set.
     */
    protected boolean working = false;

    /**
     * The inventory thread reads this for every tag, so a replacement takes effect on the next
     * tag. Tags read while it is null are consumed and dropped.
     */
    private IUHFInventoryCallback inventoryCallback = null;
    /**
     * Holds at most one running thread. startInventoryThread creates one only when this is null,
     * and stopInventoryThread clears it.
     */
    private InventoryThread inventoryThread = null;

    /**
     * Serial device path. init fails and reports DISCONNECTED while it is null or empty, so
     * setUart must come first.
     */
    private String uart = null;

    protected IGPIStateCallback gpiStateCallback = null;

    /**
     * Receives progress percentages and messages from startUpgradeTcpService. Every use of it
     * there is guarded by a null check.
     */
    private IUpgradeProgress iUpgradeProgress = null;

    /**
     * Upgrade image gathered byte by byte between readyUpgradeTcpService and
     * startUpgradeTcpService.
     */
    private ArrayList<Byte> tcpServiceData = new ArrayList<>();

    public synchronized void setUart(String uart) {
        this.uart = uart;
    }

    private static RfidUhfReaderBase instance;

    /**
     * A second call while a thread exists does nothing, so repeated starts cannot create two
     * consumers of the same buffer.
     */
    private void startInventoryThread() {
        if (inventoryThread == null) {
            LogUtility_qcom.myLogDebug(logTag, "开启盘点线程");
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    /**
     * Only signals the thread and drops the reference. It does not wait for run() to return.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }


    /**
     * 设置灵敏度
     *
     * @return true成功 ; false失败
     */
    @Override
    public boolean setCW(int cw) {
        // This is the pattern of most getters and setters below. With no manager the call fails at
        // once; otherwise sendRequest waits up to 2000 ms, and a missing reply gives the failure
        // value. The int is narrowed to char, so only its low 16 bits reach the frame.
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol.setCWSendData((char) cw));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetCWData(cmdInfo.data);


        return result;
    }

    /**
     * 获取灵敏度
     *
     * @return 灵敏度 ; -1 标识失败
     */
    @Override
    public int getCW() {
        if (uartManager == null) {
            return -1;
        }
        // -1 is both the no-manager and the no-reply result, so callers cannot tell the two apart.
        int result = -1;
        CmdInfo cmdInfo = sendRequest(protocol.getCWSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseGetCWData(cmdInfo.data);

        return result;
    }

    /**
     * 获取读写器版本号
     *
     * @return 版本号
     */
    @Override
    public String getVersion() {
        if (uartManager == null) {
            return null;
        }
        String result = null;

        // Waits 3000 ms instead of the 2000 ms of sendRequest, with the same command value -1.
        CmdInfo cmdInfo = sendCommandAndWait(protocol.getVersionSendData(), -1, 3000);
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseVersionData(cmdInfo.data);

        return result;
    }

    /**
     * 获取温度值
     */
    @Override
    public int getTemperature() {
        if (uartManager == null) {
            return -1;
        }
        int result = -1;

        CmdInfo cmdInfo = sendRequest(protocol.getTemperatureSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseTemperatureData(cmdInfo.data);

        return result;
    }

    /**
     * 设置频段
     *
     * @param frequencyMode 频段
     * @return true成功 ; false失败
     */
    @Override
    public boolean setFrequencyMode(int frequencyMode) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol
                .setFrequencyModeSendData(frequencyMode));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetFrequencyModeData(cmdInfo.data);

        LogUtility_qcom.myLogDebug(logTag, "setFrequencyMode()  result :" + result);
        return result;
    }

    /**
     * 获取频段
     *
     * @return (frequencyMode) -1 表示失败
     */
    @Override
    public int getFrequencyMode() {
        if (uartManager == null) {
            return -1;
        }
        int result = -1;
        CmdInfo cmdInfo = sendRequest(protocol
                .getFrequencyModeSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseGetFrequencyModeData(cmdInfo.data);

        LogUtility_qcom.myLogDebug(logTag, "getFrequencyMode() err :" + result);
        return result;

    }

    /**
     * 设置协议
     *
     * @param protocolType 协议
     * @return true成功 ; false失败
     */
    @Override
    public boolean setProtocol(int protocolType) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol
                .setProtocolSendData(protocolType));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetProtocolData(cmdInfo.data);

        LogUtility_qcom.myLogDebug(logTag, "setProtocol()   result:" + result);
        return result;
    }

    /**
     * 获取协议
     *
     * @return 协议 ; -1 标识失败
     */
    @Override
    public int getProtocol() {
        if (uartManager == null) {
            return -1;
        }
        int result = -1;
        CmdInfo cmdInfo = sendRequest(protocol.getProtocolSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseGetProtocolData(cmdInfo.data);
        return result;
    }

    /**
     * 设置RF链路
     *
     * @return true成功 ; false失败
     */
    @Override
    public boolean setRFLink(int baudRate) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol.setRFLinkSendData(baudRate));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetRFLinkData(cmdInfo.data);

        return result;
    }

    /**
     * 获取RF链路
     *
     * @return -1 标识失败
     */
    @Override
    public int getRFLink() {
        if (uartManager == null) {
            return -1;
        }
        int result = -1;
        CmdInfo cmdInfo = sendRequest(protocol.getRFLinkSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseGetRFLinkData(cmdInfo.data);
        return result;
    }

    /**
     * 设置指定天线功率
     *
     * @param ant   天线标识
     * @param power 功率值 取值1到30，超出范围会被截取
     * @return true成功 ; false失败
     */
    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        LogUtility_qcom.myLogDebug(logTag, "setPower");
        // A null antenna fails before anything is sent.
        if (ant == null){
            return false;
        }
        // Out-of-range power is clamped, not rejected: 35 becomes 30, and 0 or -5 becomes 1.
        if (power > 30) {
            power = 30;
        } else if (power < 1) {
            power = 1;
        }
        CmdInfo cmdInfo = sendRequest(protocol.getAntennaPowerSendData(ant.getValue(), power));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocol.parseSetPowerData(cmdInfo.data);

        System.out.println("setPower() err :" + result);
        return result;
    }

    /**
     * 获取天线功率<br>
     * 只保留天线1到4
     */
    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        CmdInfo cmdInfo = sendRequest(protocol.getPowerSendData());
        if (cmdInfo == null) {
            return null;
        }
        List<AntennaPowerEntity> result = protocol.parseAntennaPowerData(cmdInfo.data);
        // Walks backwards so that removing an entry does not shift indices still to be visited.
        // For example, antenna values 1, 2, 5 and 6 leave only 1 and 2.
        for (int i = result.size() - 1; i >= 0; i--) {
            if (result.get(i).getAnt().getValue() > 4) {
                result.remove(i);
            }
        }
        return result;
    }

    /**
     * 设置天线工作时间
     *
     * @param ant  天线标识
     * @param time 时间值 取值10到65535，超出范围抛出IllegalArgumentException
     * @return true成功 ; false失败
     */
    @Override
    public boolean setAntennaWorkTime(AntennaEnum ant, int time) {
        LogUtility_qcom.myLogDebug(logTag, "setAntWorkTime");
        // Checked before the antenna or the manager is touched, so 9 or 65536 throws even with no
        // connection. A null ant throws NullPointerException at getValue, and the antenna value is
        // narrowed to byte.
        if (time < 10 || time > 0xFFFF) {
            throw new IllegalArgumentException("WorkTime error !");
        }

        CmdInfo cmdInfo = sendRequest(protocol.setAntWorkTimeSendData((byte) ant.getValue(), time));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocol.parseSetAntWorkTimeReceiveData(cmdInfo.data);

        System.out.println("setAntWorkTime() reuslt :" + result);
        return result;
    }

    /**
     * 获取天线工作时间
     *
     * @param ant 天线标识
     * @return -1 标识失败，获取失败
     */
    @Override
    public int getAntennaWorkTime(AntennaEnum ant) {
        // The antenna value is narrowed to byte. A missing reply gives -1.
        CmdInfo cmdInfo = sendRequest(protocol.getAntWorkTimeSendData((byte) ant.getValue()));
        if (cmdInfo == null) {
            return -1;
        }
        int result = protocol.parseGetAntWorkTimeReceiveData(cmdInfo.data);

        System.out.println("getAntennaWorkTime() result :" + result);
        return result;
    }

    /**
     * 设置天线切换 <br>
     *
     * @param enableAnts  天线列表，最多16个
     * @return true成功 ; false失败
     */
    @Override
    public boolean setANT(List<AntennaState> enableAnts) {
        if (uartManager == null) {
            return false;
        }
        // Null or more than 16 entries is rejected. Duplicates are harmless because bits are ORed
        // in.
        if (enableAnts == null || enableAnts.size() > 16) {
            return false;
        }
        // Two-byte mask: ants[1] holds ANT1 to ANT8 from bit 0 upward, and ants[0] holds ANT9 to
        // ANT16. So ANT1 plus ANT10 enabled gives ants = {0x02, 0x01}. Disabled entries set
        // nothing, and getANT decodes the same layout.
        byte[] ants = new byte[2];

        for (int i = 0; i < enableAnts.size(); i++) {
            if (enableAnts.get(i).isEnable()) {
                if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT1) {
                    ants[1] = (byte) (ants[1] | 0x01);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT2) {
                    ants[1] = (byte) (ants[1] | 0x02);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT3) {
                    ants[1] = (byte) (ants[1] | 0x04);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT4) {
                    ants[1] = (byte) (ants[1] | 0x08);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT5) {
                    ants[1] = (byte) (ants[1] | 0x10);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT6) {
                    ants[1] = (byte) (ants[1] | 0x20);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT7) {
                    ants[1] = (byte) (ants[1] | 0x40);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT8) {
                    ants[1] = (byte) (ants[1] | 0x80);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT9) {
                    ants[0] = (byte) (ants[0] | 0x01);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT10) {
                    ants[0] = (byte) (ants[0] | 0x02);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT11) {
                    ants[0] = (byte) (ants[0] | 0x04);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT12) {
                    ants[0] = (byte) (ants[0] | 0x08);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT13) {
                    ants[0] = (byte) (ants[0] | 0x10);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT14) {
                    ants[0] = (byte) (ants[0] | 0x20);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT15) {
                    ants[0] = (byte) (ants[0] | 0x40);
                } else if (enableAnts.get(i).getAntennaName() == AntennaEnum.ANT16) {
                    ants[0] = (byte) (ants[0] | 0x80);
                }
            }
        }
        // A fixed first argument of 0x01 is sent together with the mask.
        CmdInfo cmdInfo = sendRequest(protocol.setAntSendData((char) 0x01, ants));
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocol.parseSetAntData(cmdInfo.data);

        return result;
    }

    /**
     * 获取天线切换<br>
     *
     */
    @Override
    public List<AntennaState> getANT() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendRequest(protocol.getAntSendData());
        if (cmdInfo == null) {
            return null;
        }
        byte[] ants = protocol.parseGetAntData(cmdInfo.data);
        // A reply of fewer than two bytes cannot carry the mask and is treated as failure.
        // Otherwise the list holds 16 entries, ANT1 to ANT16 in order, decoded with the bit layout
        // setANT writes.
        if (ants == null || ants.length < 2) {
            return null;
        }
        List<AntennaState> list = new ArrayList<>();
        list.add(new AntennaState(AntennaEnum.ANT1, (ants[1] & 0x01) != 0));
        list.add(new AntennaState(AntennaEnum.ANT2, (ants[1] & 0x02) != 0));
        list.add(new AntennaState(AntennaEnum.ANT3, (ants[1] & 0x04) != 0));
        list.add(new AntennaState(AntennaEnum.ANT4, (ants[1] & 0x08) != 0));
        list.add(new AntennaState(AntennaEnum.ANT5, (ants[1] & 0x10) != 0));
        list.add(new AntennaState(AntennaEnum.ANT6, (ants[1] & 0x20) != 0));
        list.add(new AntennaState(AntennaEnum.ANT7, (ants[1] & 0x40) != 0));
        list.add(new AntennaState(AntennaEnum.ANT8, (ants[1] & 0x80) != 0));
        list.add(new AntennaState(AntennaEnum.ANT9, (ants[0] & 0x01) != 0));
        list.add(new AntennaState(AntennaEnum.ANT10, (ants[0] & 0x02) != 0));
        list.add(new AntennaState(AntennaEnum.ANT11, (ants[0] & 0x04) != 0));
        list.add(new AntennaState(AntennaEnum.ANT12, (ants[0] & 0x08) != 0));
        list.add(new AntennaState(AntennaEnum.ANT13, (ants[0] & 0x10) != 0));
        list.add(new AntennaState(AntennaEnum.ANT14, (ants[0] & 0x20) != 0));
        list.add(new AntennaState(AntennaEnum.ANT15, (ants[0] & 0x40) != 0));
        list.add(new AntennaState(AntennaEnum.ANT16, (ants[0] & 0x80) != 0));
        return list;
    }

    /**
     * 获取设备硬件版本号<br>
     *
     * @return 成功返回版本号,失败返回""<br>
     */
    @Override
    public String getAndroidDeviceHardwareVersion() {
        LogUtility_qcom.myLogDebug(logTag, "getAndroidDeviceHardwareVersion");

        byte[] cmd = protocol.getHardwareVersionSendData();

        LogUtility_qcom.myLogDebug(logTag, "send data" + StringUtility.bytesHexString(cmd, cmd.length));
        // Waits for command value 36 rather than -1. A failure returns an empty string here, not
        // null.
        CmdInfo mCommandResult = sendCommand(cmd, 36);
        if (mCommandResult == null) {
            System.out.println("send data null");
            return "";
        }
        String version = protocol.parseHardwareVersionData(mCommandResult.data);
        return version;
    }

    /**
     * 使用tid盘点模式<br>
     */
    @Override
    public boolean setEPCAndTIDMode() {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;
        CmdInfo cmdInfo = sendRequest(protocol.setEPCAndTIDModeSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetEPCAndTIDModeData(cmdInfo.data);

        return result;
    }

    /**
     * 使用epc盘点模式<br>
     */
    @Override
    public boolean setEPCMode() {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;
        CmdInfo cmdInfo = sendRequest(protocol.setEPCModeSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetEPCModeData(cmdInfo.data);

        return result;
    }

    /**
     * 使用EPC+TID+User盘点模式<br>
     */
    @Override
    public boolean setEPCAndTIDUserMode(int start, int len) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;
        CmdInfo cmdInfo = sendRequest(protocol.setEPCAndTIDUserModeSendData(start, len));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseSetEPCAndTIDUserModeData(cmdInfo.data);

        return result;
    }

    /**
     * 获取盘点模式<br>
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        LogUtility_qcom.myLogDebug(logTag, "getEPCAndTIDUserMode");
        CmdInfo cmdInfo = sendRequest(protocol.getEPCTIDModeSendData((char) 0, (char) 0));
        if (cmdInfo == null) {
            return null;
        }
        byte[] data = protocol.parseGetEPCTIDModeData(cmdInfo.data);
        if (data == null) {
            return null;
        }
        InventoryModeEntity.Builder inventoryModeBuilder = new InventoryModeEntity.Builder();
        // data[0] is the mode; only mode 2 also carries the user-bank offset and length. These are
        // masked with 0xFF so a byte such as 0xC8 reads as 200 rather than -56. Other modes leave
        // those builder fields unset.
        inventoryModeBuilder.setMode(data[0]);

        if (data[0] == 2) {
            inventoryModeBuilder.setUserOffset(((int) data[1]) & 0xFF);
            inventoryModeBuilder.setUserLength(((int) data[2]) & 0xFF);
        }
        InventoryModeEntity mode = inventoryModeBuilder.build();

        return mode;
    }

    /**
     * 设置蜂鸣开<br>
     *
     */
    @Override
    public boolean enableBeep() {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol.getBeepSendData(true));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseBeepData(cmdInfo.data);

        return result;
    }

    /**
     * 设置蜂鸣关<br>
     *
     */
    @Override
    public boolean disableBeep() {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol.getBeepSendData(false));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseBeepData(cmdInfo.data);
        return result;
    }

    /**
     * 判断蜂鸣当前是开还是关<br>
     *
     * @return true 蜂鸣开 ;false 蜂鸣关
     */
    @Override
    public boolean isEnableBeep() {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol
                .getReaderBeepStatusSendData());
        if (cmdInfo == null) {
            return result;
        }
        // The beep status counts as on only when the parsed value is exactly 1.
        result = (protocol.parseGetReaderBeepStatusData(cmdInfo.data) == 1);

        return result;
    }

    /**
     * 获取工作状态<br>
     * 可判断多标签盘点是否在工作
     *
     * @return true标识 工作中 ; false标识空闲中
     */
    @Override
    public boolean isWorking() {
        return working;
    }

    /**
     * 使用盘点超高频的单标签模式.<br>
     *
     * @return 盘点到的标签 ; null标识失败, 没有标签返回null
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        if (uartManager == null) {
            return null;
        }
        UHFTAGInfo result = null;
        CmdInfo cmdInfo = sendRequest(protocol
                .getInventorySingleTagSendData());
        if (cmdInfo == null) {
            return result;
        }

        result = protocol.parseInventorySingleTagData(cmdInfo.data);

        return result;
    }

    /**
     * 多标签实时模式，开始盘点标签.<br>
     * <p>
     * 成功后会一直返回标签到Callback函数，直到调用stopInventory()
     *
     * @return true成功 ; false失败
     */
    @Override
    public boolean startInventoryTag() {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;
        // A second start while working is refused, so two inventory runs cannot overlap.
        if (working) {
            LogUtility_qcom.myLogDebug(logTag, "不能重复开始盘点!");
            return result;
        }

        if (tagBuffer != null) {
            tagBuffer.clear();
        }

        byte[] rSendCommand = null;
        rSendCommand = protocol.getStartInventoryTagSendData();
        // The start frame is written without waiting for a reply, and only the local write result
        // decides success. Tag frames are then taken from the command buffer by the inventory
        // thread.
        result = uartManager.send(rSendCommand);

        if(!result){
            LogUtility_qcom.myLogDebug(logTag, "开始盘点 失败!");
            return result;
        }

        // working is set before the thread starts, so isWorking is already true when the first tag
        // can be delivered.
        working = true;
        startInventoryThread();

        return result;
    }

    /**
     * 关闭多标签盘点;.<br>
     * @return true成功 ; false未调用init()方法
     */
    @Override
    public boolean stopInventory() {
        if (uartManager == null) {
            return false;
        }

        byte[] rSendCommand = null;
        rSendCommand = protocol.getStopInventorySendData();
        // The send result is ignored. working is cleared and the thread stopped even if the frame
        // was never written, and the method still returns true.
        uartManager.send(rSendCommand);
        working = false;
        stopInventoryThread();
        return true;
    }

    /**
     * 执行读命令.
     *
     * @param accessPassword 访问密码
     * @param bank   内存区 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param offset 起始地址
     * @param lenth  读取长度
     * @return 读取到的数据 ; null 标识读取失败
     */
    @Override
    public String readData(String accessPassword, int bank, int offset, int lenth) {
        // The short form requires a non-empty hex password. It then reads with filter bank 1,
        // start 0, length 0 and filter data "00".
        if (StringUtility.isEmpty(accessPassword) || !StringUtility.isHexNumberRex(accessPassword)) {
            return null;
        }
        return readData(accessPassword, 1, 0, 0, "00", bank, offset, lenth);
    }

    /**
     * 执行读命令
     *
     * @param psd      密码
     * @param bankData 筛选的区域 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param ptr      筛选的起始地址
     * @param cnt      筛选的数据长度
     * @param mdata    筛选的条件数据
     * @param membank  读的区域 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param offset   读起始地址
     * @param lenth    读取长度
     * @return null 标识读取失败; 读取到的数据
     */
    @Override
    public String readData(String psd, int bankData, int ptr, int cnt,
                           String mdata, int membank, int offset, int lenth) {

        if (uartManager == null) {
            return null;
        }
        String result = null;

        CmdInfo cmdInfo = sendRequest(protocol
                .getReadSendData(psd, bankData, ptr, cnt, mdata, membank,
                        offset, lenth));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseReadData(cmdInfo.data);

        return result;
    }

    /**
     * 执行写命令.
     *
     * @param accessPassword 访问密码
     * @param bank      内存区 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param offset    起始地址
     * @param lenth     写入长度
     * @param writedata 待写入的数据
     * @return true成功 ; false失败
     */
    @Override
    public boolean writeData(String accessPassword, int bank, int offset, int lenth,
                             String writedata) {

        // Only emptiness is checked here, not hex format. The filter passed on is bank 1, start
        // 32, length 0, data "00".
        if (StringUtility.isEmpty(accessPassword) || StringUtility.isEmpty(writedata)) {
            return false;
        }
        return writeData(accessPassword, 1, 32, 0, "00", bank, offset, lenth, writedata);
    }

    /**
     * @param psd       密码
     * @param bankData  筛选的区域 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param ptr       筛选的起始地址 单位bit
     * @param cnt       筛选的数据长度 单位bit
     * @param mdata     筛选的条件数据
     * @param membank   写的区域 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param offset    起始地址
     * @param lenth     写入长度
     * @param writedata 待写入的数据
     * @return true成功 ; false失败
     */
    @Override
    public boolean writeData(String psd, int bankData, int ptr, int cnt,
                             String mdata, int membank, int offset, int lenth, String writedata) {

        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol
                .getWriteSendData(psd, bankData, ptr, cnt, mdata, membank,
                        offset, lenth, writedata));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseWriteData(cmdInfo.data);

        return result;
    }

    /**
     * 块写
     *
     * @return true成功 ; false失败
     */
    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterStartAddress,
                                  int filterContentLength, String filterContent, int bank,
                                  int startAddress, int dataCount, String writeData) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        // The filter bank, target bank and word count are narrowed to char before framing, which
        // keeps their low 16 bits.
        CmdInfo cmdInfo = sendRequest(protocol
                .blockWriteDataSendData(accessPassword, (char) filterBank, filterStartAddress,
                        filterContentLength, filterContent, (char) bank, startAddress,
                        (char) dataCount, writeData));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseBlockWriteData(cmdInfo.data);

        return result;
    }

    /**
     * 块擦除
     *
     * @return true成功 ; false失败
     */
    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterStartAddress,
                             int filterContentLength, String filterContent, int bank,
                             int startAddress, int dataCount) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol
                .blockEraseDataSendData(accessPassword, (char) filterBank, filterStartAddress,
                        filterContentLength, filterContent, (char) bank, startAddress,
                        (char) dataCount));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseBlockEraseDataData(cmdInfo.data);

        return result;
    }

    /**
     * Erases with filter bank 1, start 0, length 0 and data "00", the same filter as the short
     * readData.
     */
    @Override
    public boolean eraseData(String accessPassword, int bank, int startAddress, int dataCount) {
        return eraseData(accessPassword, 1, 0, 0, "00", bank, startAddress, dataCount);
    }

    /**
     * 将EPC写入标签
     *
     * @param password 密码
     * @param data     EPC号
     * @return true成功 ; false失败
     */
    @Override
    public boolean writeDataToEpc(String password, String data) {
        // Uses filter bank 0 with start and length 0, unlike the bank 1 filter of the short read,
        // write and erase forms.
        return writeDataToEpc(password, 0, 0, 0, "00", data);
    }

    /**
     * 将EPC写入标签
     *
     * @param password 密码
     * @param bankData 筛选的区域 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param ptr      筛选的起始地址 单位bit
     * @param cnt      筛选的数据长度 单位bit
     * @param mdata    筛选的条件数据
     * @param data     EPC号，长度必须是4的倍数
     * @return true成功 ; false失败
     */
    @Override
    public boolean writeDataToEpc(String password, int bankData, int ptr,
                                  int cnt, String mdata, String data) {
        // Each EPC word is four hex digits, so the length must be a positive multiple of 4;
        // anything else throws.
        if (data == null || data.length() == 0 || data.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        // PC字中EPC长度(字数)位于高5位
        int pc_len = data.length() / 2 / 2;
        // Example: a 24-digit EPC gives pc_len = 6, which shifted left by 3 is the byte 0x30. That
        // byte and the following 00 byte form the PC word.
        String pc = StringUtility.byte2HexString((byte) (pc_len << 3));
        data = pc + "00" + data;
        // The PC word plus the EPC is written to bank 1 from word 1. A 24-digit EPC therefore
        // writes 28 digits, which is 7 words.
        return writeData(password, bankData, ptr, cnt, mdata, 1, 1, data.length() / 2
                / 2, data);
    }


    /**
     * killTag
     *
     * @param password 密码
     * @return true成功 ; false失败
     */
    @Override
    public boolean killTag(String password) {
        // Kills with filter bank 0, start 0, length 0 and data "00".
        return killTag(password, 0, 0, 0, "00");
    }

    /**
     * killTag
     *
     * @param password 密码
     * @param bankData 筛选的区域 0 : RESERVED ;  1 : EPC ; 2 ; TID ; 3 : USER
     * @param ptr      筛选的起始地址 单位bit
     * @param cnt      筛选的数据长度 单位bit
     * @param mdata    筛选的条件数据
     * @return true成功 ; false失败
     */
    @Override
    public boolean killTag(String password, int bankData, int ptr, int cnt,
                           String mdata) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;

        CmdInfo cmdInfo = sendRequest(protocol.getKillSendData(
                password, bankData, ptr, cnt, mdata));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseKillData(cmdInfo.data);

        return result;
    }

    /**
     * lockMem 此方法只锁当前标签
     *
     * @param psd      密码
     * @param lockCode 锁定码
     * @return true成功 ; false失败
     */
    @Override
    public boolean lockMem(String psd, String lockCode) {
        StringUtility.hexString2Chars(psd);
        StringUtility.hexString2Chars(lockCode);
        // Locks with filter bank 1, start 0, length 0 and empty filter data.
        return lockMem(psd, 0x01, 0, 0, "", lockCode);
    }

    @Override
    public boolean lockMem(String psd, int bankData, int ptr, int cnt, String mdata, String lockCode) {
        if (uartManager == null) {
            return false;
        }
        boolean result = false;
        CmdInfo cmdInfo = sendRequest(protocol
                .getLockSendData(psd, bankData, ptr, cnt, mdata, lockCode));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseLockData(cmdInfo.data);

        return result;
    }

    /**
     * 生成锁定码
     *
     * @param lockBanks 锁定区域列表
     * @param lockMode  锁定模式，只能是16、32、48、64
     * @return 锁定码 ; 参数为空时返回null
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockBanks, int lockMode) {
        // Null, empty or negative input returns null before the mode is checked, so -16 gives null
        // while 20 throws.
        if (lockBanks == null || lockBanks.size() == 0 || lockMode < 0) {
            return null;
        }
        if (lockMode != 16 && lockMode != 32 && lockMode != 48 && lockMode != 64) {
            throw new IllegalArgumentException("lockMode error");
        }
        // The bit packing itself is done by the LockCodeGenerator singleton.
        return LockCodeGenerator.getInstance().generateLockCode(lockBanks, lockMode);
    }

    @Override
    public Gen2Entity getGen2() {
        if (uartManager == null) {
            return null;
        }
        CmdInfo cmdInfo = sendRequest(protocol.getGen2SendData());
        if (cmdInfo == null) {
            return null;
        }
        // data holds the 14 Gen2 values in reply order. The debug string and the setters below
        // both index them from 0 to 13.
        byte[] data = protocol.parseGetGen2Data(cmdInfo.data);
        if (data == null) {
            return null;
        }
        if (LogUtility_qcom.isDebug()) {
            StringBuilder builder = new StringBuilder().append("target data[0]=").append(String.valueOf(data[0]))
                    .append(",action data[1]=").append(String.valueOf(data[1])).append(",t data[2]=")
                    .append(String.valueOf(data[2])).append(",q data[3]=").append(String.valueOf(data[3]))
                    .append(",startQ data[4]=").append(String.valueOf(data[4])).append(",minQ data[5]=")
                    .append(String.valueOf(data[5])).append(",maxQ data[6]=").append(String.valueOf(data[6]))
                    .append(",dr data[7]=").append(String.valueOf(data[7])).append(",coding data[8]=")
                    .append(String.valueOf(data[8])).append(", p data[9]=").append(String.valueOf(data[9]))
                    .append(",Sel data[10]=").append(String.valueOf(data[10])).append(",Session data[11]=")
                    .append(String.valueOf(data[11])).append(",g data[12]=").append(String.valueOf(data[12]))
                    .append(",linkFrequency data[13]=").append(String.valueOf(data[13]));
            if (LogUtility_qcom.isDebug()) {
                Log.d(logTag, builder.toString());
            }
        }
        char[] values = StringUtility.bytesTochars(data, data.length);
        Gen2Entity entity = new Gen2Entity();
        // The field order matches the argument order setGen2 sends, so a value read here and
        // written back lands in the same field.
        entity.setSelectTarget(values[0]);
        entity.setSelectAction(values[1]);
        entity.setSelectTruncate(values[2]);
        entity.setQ(values[3]);
        entity.setStartQ(values[4]);
        entity.setMinQ(values[5]);
        entity.setMaxQ(values[6]);
        entity.setQueryDR(values[7]);
        entity.setQueryM(values[8]);
        entity.setQueryTRext(values[9]);
        entity.setQuerySel(values[10]);
        entity.setQuerySession(values[11]);
        entity.setQueryTarget(values[12]);
        entity.setLinkFrequency(values[13]);
        return entity;
    }

    @Override
    public boolean setGen2(Gen2Entity entity) {
        // All getters run before the manager check, so a null entity throws NullPointerException
        // even when not initialised. Each value is narrowed to char when framed.
        int selectTarget = entity.getSelectTarget();
        int selectAction = entity.getSelectAction();
        int selectTruncate = entity.getSelectTruncate();
        int q = entity.getQ();
        int startQ = entity.getStartQ();
        int minQ = entity.getMinQ();
        int maxQ = entity.getMaxQ();
        int queryDR = entity.getQueryDR();
        int queryM = entity.getQueryM();
        int queryTRext = entity.getQueryTRext();
        int querySel = entity.getQuerySel();
        int querySession = entity.getQuerySession();
        int queryTarget = entity.getQueryTarget();
        int linkFrequency = entity.getLinkFrequency();
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendRequest(protocol.setGen2SendData((char) selectTarget, (char) selectAction,
                (char) selectTruncate, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR,
                (char) queryM, (char) queryTRext, (char) querySel, (char) querySession, (char) queryTarget,
                (char) linkFrequency));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetGen2Data(cmdInfo.data);
    }

    @Override
    public boolean setFastID(boolean fastID) {
        if (uartManager == null) {
            return false;
        }
        // The flag is sent as 1 or 0.
        CmdInfo cmdInfo = sendRequest(protocol.setFastIdSendData(fastID ? 1 : 0));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseFastIdData(cmdInfo.data);
    }

    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        if (uartManager == null) {
            return false;
        }
        // Only bank is narrowed to char; ptr, cnt and data are passed through unchanged.
        CmdInfo cmdInfo = sendRequest(protocol.setFilterSendData((char) bank, ptr, cnt, data));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetFilterData(cmdInfo.data);
    }

    /**
     * 设置跳频
     *
     * @param freHop 频点，单位MHz
     */
    @Override
    public boolean setFreHop(float freHop) {
        if (uartManager == null) {
            return false;
        }
        // MHz is converted to an integer thousandths value by truncation: 920.125 becomes 920125,
        // and 915.0 becomes 915000.
        CmdInfo cmdInfo = sendRequest(protocol.setJumpFrequencySendData((int) (freHop * 1000.0F)));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetJumpFrequencyData(cmdInfo.data);
    }

    @Override
    public boolean setTagFocus(boolean tagFocus) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendRequest(protocol.setTagfocusSendData(tagFocus ? (char) 1 : (char) 0));
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseSetTagfocusData(cmdInfo.data);
    }

    @Override
    public boolean rebootDevice() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo = sendRequest(protocol.getRebootSendData());
        if (cmdInfo == null) {
            return false;
        }
        return protocol.parseRebootData(cmdInfo.data);
    }

    @Override
    public void setBuzzerOff() {
        if (uartManager == null) {
            return;
        }
        // Waits for command value 13. The parsed result is discarded, so the caller cannot learn
        // whether the buzzer stopped.
        CmdInfo cmdInfo = sendCommand(protocol.getBuzzerOffSendData(), 13);
        if (cmdInfo == null) {
            return;
        }
        protocol.parseBuzzerOffData(cmdInfo.data);
    }

    /**
     * 打开蜂鸣器
     *
     * @param time 取值100到65535，超出范围抛出IllegalArgumentException
     */
    @Override
    public void setBuzzerOn(int time) {
        if (uartManager == null) {
            return;
        }
        // The range check runs after the manager check. While not initialised a bad time returns
        // quietly; otherwise it throws.
        if (time < 100 || time > 65535) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        CmdInfo cmdInfo = sendCommand(protocol.getBuzzerOnSendData(time), 13);
        if (cmdInfo == null) {
            return;
        }
        protocol.parseBuzzerOnData(cmdInfo.data);
    }

    /**
     * Internal state changes go through update, the same path as manager notifications, so
     * connectStatus and the callback stay in step.
     */
    protected void updateStatus(ConnectionStatus status) {
        update(null, status);
    }

    /**
     * Takes the next entry from the manager's command buffer. The inventory thread reads tags
     * through this via readTagFromBuffer.
     */
    protected CmdInfo readBufferedResponse() {
        return uartManager.getCmdBuffer().poll();
    }



    /**
     * Waits 2000 ms, matching the reply id with command value -1.
     */
    public CmdInfo sendRequest(byte[] sendDatas) {
        return sendCommandAndWait(sendDatas, -1, 2000);
    }

    /**
     * Waits 2000 ms, matching the given command value as well as the reply id.
     */
    public CmdInfo sendCommand(byte[] sendDatas,int cmdCommad){
        return  sendCommandAndWait(sendDatas,cmdCommad,2000);
    }

    /**
     * 发送命令并等待应答，应答的命令序号为发送帧第5个字节加1
     */
    protected CmdInfo sendCommandAndWait(
            byte[] sendDatas, int cmdCommad, int time_out) {
        long start_ms = System.currentTimeMillis();
        // Returns null at once while connectStatus is DISCONNECTED. A null status, as before the
        // first update, lets the send go ahead.
        if (connectStatus == ConnectionStatus.DISCONNECTED) {
            return null;
        }
        if (uartManager.send(sendDatas)) {
            // Masking first keeps the id in 1 to 256: 0x84 gives 133 (0x85), and 0xF0 gives 241
            // rather than -15. Frames shorter than five bytes throw
            // ArrayIndexOutOfBoundsException.
            int cmdid = (((int) sendDatas[4]) & 0xFF) + 1;

            // Polls every 1 ms until a matching list appears or time_out ms pass on the wall
            // clock; only the first match is returned. An interrupt is printed and the loop keeps
            // going.
            while (System.currentTimeMillis() - start_ms < time_out) {
                List<CmdInfo> tmpList = uartManager.getCmdBuffer().getResponses(cmdid,cmdCommad);
                if (tmpList != null) {
                    return tmpList.get(0);
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** The replies of sendCommandAndWaitList as the GPIO calls of the subclasses take them. */
    protected List<CommandFrame> sendCommandList(byte[] sendDatas, int cmdCommad, int time_out) {
        // A null reply list stays null. Otherwise the replies are copied into a new list of the
        // frame type.
        List<CmdInfo> list = sendCommandAndWaitList(sendDatas, cmdCommad, time_out);
        return list == null ? null : new ArrayList<CommandFrame>(list);
    }

    /**
     * 发送命令并等待应答，返回所有匹配的应答
     */
    protected List<CmdInfo> sendCommandAndWaitList(
            byte[] sendDatas, int cmdCommad, int time_out) {
        // Uses SystemClock.elapsedRealtime, which wall-clock changes do not affect, and checks
        // isOpen instead of connectStatus. Every matching reply is returned, not just the first.
        long start_ms = SystemClock.elapsedRealtime();
        if (!uartManager.isOpen()) {
            return null;
        }
        if (uartManager.send(sendDatas)) {
            int cmdid = (((int) sendDatas[4]) & 0xFF) + 1;

            while (SystemClock.elapsedRealtime() - start_ms < time_out) {
                List<CmdInfo> tmpList = uartManager.getCmdBuffer().getResponses(cmdid, cmdCommad);
                if (tmpList != null) {
                    return tmpList;
                }
                SystemClock.sleep(1);
            }
        }
        return null;
    }

    private boolean openUhf2() {
        // The open command waits for command value 55. init treats false here as a failed
        // connection.
        CmdInfo cmdInfo = sendCommand(protocol.getOpenUhfSendData(), 55);
        if(cmdInfo == null){
            LogUtility_qcom.myLogDebug(logTag, "openUhf cmdInfo==null");
            return false;
        }
        return protocol.parseOpenUhfData(cmdInfo.data);
    }


    /**
     * Writes the status frame that free sends before closing the port. Its reply is never read,
     * and true is returned regardless.
     */
    private boolean sendStatusCommand() {
        byte[] sendData = protocol.getStatusSendData();
        uartManager.send(sendData);
        return true;
    }

    @Override
    public boolean free() {

        LogUtility_qcom.myLogDebug(logTag, "free begin");

        if (uartManager != null) {
            sendStatusCommand();

            uartManager.close();
            LogUtility_qcom.myLogDebug(logTag, "free");
        }
        LogUtility_qcom.myLogDebug(logTag, "free end");

        // Status, thread and working flag are reset even when no manager exists, so free also
        // serves as the cleanup path of a failed init.
        updateStatus(ConnectionStatus.DISCONNECTED);
        stopInventoryThread();
        working = false;
        return true;
    }

    /**
     * Consumer loop of the real-time inventory. It keeps the per-antenna blink times and exits
     * once requestStop sets stopRequested.
     */
    class InventoryThread extends Thread {

        boolean stopRequested = false;
        Object lock = new Object();
        /**
         * Last blink time in milliseconds for each antenna string. It belongs to one thread, so
         * each new inventory starts with none.
         */
        private HashMap<String, Long> lastTime = new HashMap<>();

        public InventoryThread() {
            stopRequested = false;
        }
        /**
         * Maps antenna strings "1" to "8" onto bits 0 to 7 of ants[1], the layout setANT uses; any
         * other string sets no bit. The frame is written from the inventory thread without waiting
         * for a reply.
         */
        private void startAntBlinkThead(String ant) {
            LogUtility_qcom.myLogV(logTag, "setAntBlink strAnt=" + ant);
            byte[] ants = new byte[2];

            if ("1".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x01);
            } else if ("2".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x02);
            } else if ("3".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x04);
            } else if ("4".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x08);
            } else if ("5".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x10);
            } else if ("6".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x20);
            } else if ("7".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x40);
            } else if ("8".equals(ant)) {
                ants[1] = (byte) (ants[1] | 0x80);
            }

            byte[] data = protocol.getAntBlinkSendData(ants);

            uartManager.send(data);
        }
        /**
         * Sets the flag first, then wakes a thread parked in lock.wait, so it leaves on its next
         * check instead of after the full 100 ms.
         */
        public void requestStop() {
            LogUtility_qcom.myLogDebug(logTag, "停止盘点线程!");
            stopRequested = true;
            synchronized (lock) {
                lock.notifyAll();
            }

        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread! isRuning="
                    + working + " isFilterRepeat=");

            UHFTAGInfo tmp = null;
            while (!stopRequested) {
                tmp = readTagFromBuffer();

                // An empty buffer parks the thread for up to 100 ms. This limits the idle polling
                // rate and the delay before a stop is noticed.
                if (tmp == null) {
                    try {
                        synchronized (lock) {
                            lock.wait(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Rechecked so that a tag read just after a stop request is dropped instead of
                // delivered.
                if(stopRequested)
                    break;

                // 同一天线的闪烁指令至少间隔300ms
                if (tmp.getAnt() != null && !tmp.getAnt().isEmpty()) {
                    // Example for antenna "2": tags at 0, 150 and 320 ms blink at 0 and at 320.
                    // The tag at 150 is within 300 ms of the last blink, and 320 is 320 ms after
                    // it.
                    Long last = lastTime.get(tmp.getAnt());
                    if (last == null) {
                        lastTime.put(tmp.getAnt(), System.currentTimeMillis());
                        startAntBlinkThead(tmp.getAnt());
                    } else {
                        long diffTime = System.currentTimeMillis() - last;
                        if (diffTime > 300) {
                            lastTime.put(tmp.getAnt(), System.currentTimeMillis());
                            startAntBlinkThead(tmp.getAnt());
                        }
                    }
                }

                if (inventoryCallback != null) {
                    LogUtility_qcom.isDebug();
                    // The callback runs on this inventory thread, so a slow callback delays
                    // reading the next tag.
                    inventoryCallback.callback(tmp);
                }
            }

            LogUtility_qcom.myLogDebug(logTag, "退出盘点线程 end InventoryThread! isRuning="
                    + working);
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        // Null until the first update.
        return connectStatus;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        connectionCallback = callback;
    }

    @Override
    public void setGPIStateCallback(IGPIStateCallback callback) {
        this.gpiStateCallback = callback;
    }

    @Override
    public boolean init(Context context) {
        // A second init while the status is CONNECTED or CONNECTING returns true without touching
        // the port.
        if (connectStatus == ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(logTag, "已经连接");
            return true;
        } else if (connectStatus == ConnectionStatus.CONNECTING) {
            LogUtility_qcom.myLogDebug(logTag, "连接中");
            return true;
        }

        updateStatus(ConnectionStatus.CONNECTING);

        LogUtility_qcom.myLogDebug(logTag, "init begin");
        if (uart == null || uart.isEmpty()) {
            LogUtility_qcom.myLogDebug(logTag, "uart==null || uart.isEmpty()");
            updateStatus(ConnectionStatus.DISCONNECTED);
            return false;
        }
        // Uses a fixed 115200 baud. This object subscribes before open, so notifications raised by
        // the manager reach update.
        uartManager = new UhfUartManager(uart, 115200);
        uartManager.addObserver(RfidUhfReaderBase.this);
        boolean opend = uartManager.open();
        if (!opend) {
            LogUtility_qcom.myLogDebug(logTag, "!uhfUartManage.open()");
            // free closes the port and resets state, and the explicit DISCONNECTED that follows is
            // reported once more.
            free();
            LogUtility_qcom.myLogDebug(logTag, "init end");
            updateStatus(ConnectionStatus.DISCONNECTED);
            return false;
        }

        LogUtility_qcom.myLogDebug(logTag, "init openUhf");
        boolean openRet = openUhf2();
        if (!openRet) {
            LogUtility_qcom.myLogDebug(logTag, "!openUhf()");
            free();
            LogUtility_qcom.myLogDebug(logTag, "init end");
            updateStatus(ConnectionStatus.DISCONNECTED);
            return false;
        }
        // Sends a stop frame in case the module was left inventorying, and resets working and the
        // thread before reporting CONNECTED.
        stopInventory();
        LogUtility_qcom.myLogDebug(logTag, "init true");
        updateStatus(ConnectionStatus.CONNECTED);
        return true;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        if (uartManager == null) {
            return null;
        }
        UHFTAGInfo tmp = null;
        CmdInfo cmdInfo = readBufferedResponse();
        if (cmdInfo != null) {

            // Parses rawData, the whole frame, rather than data as the request and reply methods
            // do. An empty buffer yields null.
            tmp = protocol.parseInventoryTagData(cmdInfo.rawData);
        }
        return tmp;
    }

    @Override
    public void update(Observable observable, final Object status) {
        // status must not be null, since toString() is called on it.
        LogUtility_qcom.myLogDebug(logTag, "RFIDWithUHFAxRS232Base_qcom update status=" + status.toString());
        // Only CONNECTED is kept as such; CONNECTING and every other value are stored and reported
        // as DISCONNECTED. Each callback runs on a new thread, so the caller of update is not
        // blocked by it.
        if (status == ConnectionStatus.CONNECTED) {
            connectStatus = ConnectionStatus.CONNECTED;
            if (connectionCallback != null) {
                new Thread() {

                    @Override
                    public void run() {
                        connectionCallback.getStatus(ConnectionStatus.CONNECTED, null);
                    }
                }.start();
            }
        } else {
            connectStatus = ConnectionStatus.DISCONNECTED;
            if (connectionCallback != null) {
                new Thread() {

                    @Override
                    public void run() {
                        connectionCallback.getStatus(ConnectionStatus.DISCONNECTED, null);
                    }
                }.start();
            }
        }

    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int filterBank,
                                     int filterStartAddress, int filterContentLength, String filterContent,
                                     int bank, int startAddress, int bytesCount, int duration, byte[] mask) {
        return false;
    }

    @Override
    public boolean uhfJump2Boot() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo;
        boolean result = false;

        // Sends a fixed argument of 1. The overload below sends a caller-chosen value narrowed to
        // char.
        cmdInfo = sendRequest(protocol.uhfJump2BootSendData((char) 1));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseUHFJump2BootData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean uhfStartUpdate() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo;
        boolean result = false;

        cmdInfo = sendRequest(protocol.uhfStartUpdateSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseUHFStartUpdateData(cmdInfo.data);

        return result;
    }

    /**
     * 发送一包升级数据，固定64字节，不足部分补0，超出部分丢弃
     */
    @Override
    public boolean uhfUpdating(byte[] data) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo;
        boolean result = false;
        // The packet is always 64 bytes: 40 input bytes leave bytes 40 to 63 zero, while 100 input
        // bytes send only the first 64. A null array throws NullPointerException. Each call sends
        // one packet and waits for its own reply.
        byte[] packet = new byte[64];
        if (data.length < 64) {
            for (int i = 0; i < data.length; i++) {
                packet[i] = data[i];
            }
        } else {
            for (int i = 0; i < 64; i++) {
                packet[i] = data[i];
            }
        }
        cmdInfo = sendRequest(protocol.uhfUpdatingSendData(packet));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseUHFUpdatingData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean uhfStopUpdate() {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo;
        boolean result = false;

        cmdInfo = sendRequest(protocol.UHFStopUpdateSendData());
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseUHFStopUpdateData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean uhfJump2Boot(int addr) {
        if (uartManager == null) {
            return false;
        }
        CmdInfo cmdInfo;
        boolean result = false;

        cmdInfo = sendRequest(protocol.uhfJump2BootSendData((char) addr));
        if (cmdInfo == null) {
            return result;
        }
        result = protocol.parseUHFJump2BootData(cmdInfo.data);

        return result;
    }

    @Override
    public int[] getPwm() {
        return new int[0];
    }

    @Override
    public boolean setPwm(int light, int time) {
        return false;
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
    }

    @Override
    public ReaderIPEntity getReaderCurrentIp() {
        LogUtility_qcom.myLogDebug(logTag, "getUHFCurrentIpConfig");
        // Waits 4000 ms for command value 54.
        CmdInfo cmdInfo = sendCommandAndWait(protocol.getReaderCurrentIpSendData(), 54, 4000);
        if (cmdInfo == null) {
            return null;
        }
        ReaderIPEntity result = protocol.parseReaderCurrentIpData(cmdInfo.data);

        return result;

    }

    @Override
    public boolean setEthernetIpDynamicAssign() {
        // Waits for command value 50 with the usual 2000 ms.
        CmdInfo cmdInfo = sendCommandAndWait(
                protocol.getEthernetDynamicIpSendData(),
                50,
                2000);
        if (cmdInfo == null) {
            return false;
        }
        boolean ret = protocol.parseEthernetDynamicIpData(cmdInfo.data);
        return ret;
    }

    @Override
    public boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity) {
        // A null entity or IP returns false, but a malformed IP, gateway, mask or DNS1 throws.
        // DNS2 is optional and checked only when non-empty.
        if (readerIPEntity == null || readerIPEntity.getIp() == null) {
            return false;
        }
        if (!StringUtility.isIP(readerIPEntity.getIp())) {
            throw  new IllegalArgumentException("ip error!");
        }

        if (!StringUtility.isIP(readerIPEntity.getGateway())) {
            throw  new IllegalArgumentException("gateway error!");
        }

        if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
            throw  new IllegalArgumentException("subnetMask error!");
        }

        if (!StringUtility.isIP(readerIPEntity.getDns1())) {
            throw  new IllegalArgumentException("dns1 error!");
        }

        if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty()) {
            if (!StringUtility.isIP(readerIPEntity.getDns2())) {
                throw  new IllegalArgumentException("dns2 error!");
            }
        }

        // Validation comes first, so bad input throws even while an inventory runs; only valid
        // input is refused during inventory.
        if (working) {
            return false;
        }

        // Waits for command value 24.
        CmdInfo cmdInfo = sendCommand(protocol.getEthernetConfigSendData(readerIPEntity), 24);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocol.parseEthernetConfigData(cmdInfo.data);

        return result;
    }

    @Override
    public String getEthernetIpConfig() {
        LogUtility_qcom.myLogDebug(logTag, "getEthernetIpConfig");
        // Waits for command value 37.
        CmdInfo cmdInfo = sendCommand(protocol.getEthernetIpConfigSendData(), 37);
        if (cmdInfo == null) {
            return null;
        }
        String result = protocol.parseEthernetIpConfigData(cmdInfo.data);

        return result;
    }

    @Override
    public String getTcpServiceVersion() {
        // Waits for command value 22.
        CmdInfo cmdInfo = sendCommand(protocol.getTcpServiceVersionSendData(), 22);
        if (cmdInfo == null) {
            return null;
        }
        String result = protocol.parseTcpServiceVersionData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean setWifiConfigInfo(WifiConfig wifiConfig) {
        if (wifiConfig == null || wifiConfig.getSsid() == null) {
            return false;
        }

        // Here the working check comes before validation. Static addresses are validated only when
        // isStaticIp is true, and the frame then waits for command value 25.
        if (working) {
            return false;
        }

        if (wifiConfig.isStaticIp()) {
            ReaderIPEntity readerIPEntity = wifiConfig.getStaticIpConfig();
            if (!StringUtility.isIP(readerIPEntity.getIp())) {
                throw  new IllegalArgumentException("ip error!");
            }

            if (!StringUtility.isIP(readerIPEntity.getGateway())) {
                throw  new IllegalArgumentException("gateway error!");
            }

            if (!StringUtility.isIP(readerIPEntity.getSubnetMask())) {
                throw  new IllegalArgumentException("subnetMask error!");
            }

            if (!StringUtility.isIP(readerIPEntity.getDns1())) {
                throw  new IllegalArgumentException("dns1 error!");
            }

            if (readerIPEntity.getDns2() != null && !readerIPEntity.getDns2().isEmpty()) {
                if (!StringUtility.isIP(readerIPEntity.getDns2())) {
                    throw  new IllegalArgumentException("dns2 error!");
                }
            }
        }

        CmdInfo cmdInfo = sendCommand(protocol.getWifiConfigSendData(wifiConfig), 25);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocol.parseWifiConfigData(cmdInfo.data);

        return result;
    }

    @Override
    public String getWifiInfo() {
        LogUtility_qcom.myLogDebug(logTag, "GetWifiInfo");

        byte[] cmdData = protocol.getWifiInfoSendData();
        // Parsing is switched off and the buffer cleared so the reply can be read as raw bytes.
        // Parsing is switched back on before each return.
        uartManager.setParseEnabled(false);
        uartManager.clearBuffer();

        boolean result = false;
        result = uartManager.send(cmdData);
        // Replies are collected into a 10240-byte buffer.
        byte[] buff = new byte[10240];
        if (result) {
            int datalen = 0;
            int errcount = 0;
            // 收到数据后连续10次无数据即认为接收完毕
            for (int i = 0; i < 60; i++) {
                byte[] data = uartManager.read();
                if (data != null) {
                    System.arraycopy(data, 0, buff, datalen, data.length);
                    datalen += data.length;
                    System.out.println("receive data index=" + datalen);
                } else {
                    System.out.println("receive data buff==null");
                    // errcount counts every empty read after the first bytes arrive and is never
                    // reset by later data. Reading therefore ends after ten such reads, or sixty
                    // reads in all, about six seconds at 100 ms apart.
                    if (datalen > 0)
                        errcount++;
                    if (errcount >= 10)
                        break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            uartManager.setParseEnabled(true);


            if (datalen > 0) {

                String stdata = null;
                try {
                    // The collected bytes are decoded as UTF-8. No data gives an empty string, as
                    // does a failed send.
                    stdata = new String(buff, 0, datalen, "UTF-8");
                } catch (Exception ex) {
                    System.out.println("receive ex=" + ex);
                }
                System.out.println("receive data =" + stdata);
                return stdata;
            } else {
                return "";
            }


        }

        uartManager.setParseEnabled(true);
        return "";
    }


    @Override
    public boolean closeWifi() {
        LogUtility_qcom.myLogDebug(logTag, "closeWifi");

        byte[] cmd = protocol.getWifiSwitchSendData(false);

        System.out.println("send data" + StringUtility.bytesHexString(cmd, cmd.length));
        // Open and close share command value 35 and the same reply parser.
        CmdInfo mCommandResult = sendCommand(cmd, 35);
        if (mCommandResult == null) {
            System.out.println("send data null");
            return false;
        }
        boolean ret = protocol.parseWifiSwitchData(mCommandResult.data);


        return ret;
    }

    @Override
    public boolean openWifi() {
        LogUtility_qcom.myLogDebug(logTag, "openWifi");

        byte[] cmd = protocol.getWifiSwitchSendData(true);

        System.out.println("send data" + StringUtility.bytesHexString(cmd, cmd.length));
        CmdInfo mCommandResult = sendCommand(cmd, 35);
        if (mCommandResult == null) {
            System.out.println("send data null");
            return false;
        }
        boolean ret = protocol.parseWifiSwitchData(mCommandResult.data);


        return ret;
    }

    @Override
    public String getWifiIpConfig() {
        LogUtility_qcom.myLogDebug(logTag, "getWifiIpConfig");
        // Waits for command value 38.
        CmdInfo cmdInfo = sendCommand(protocol.getWifiIpConfigSendData(), 38);
        if (cmdInfo == null) {
            return null;
        }
        String result = protocol.parseWifiIpConfigData(cmdInfo.data);

        return result;
    }

    @Override
    public boolean setTcpServicePort(int port) {
        // Non-positive ports and a running inventory are refused. The frame waits for command
        // value 32.
        if (port <= 0) {
            return false;
        }

        if (working) {
            return false;
        }

        CmdInfo cmdInfo = sendCommand(protocol.getTcpServicePortSendData(port), 32);
        if (cmdInfo == null) {
            return false;
        }
        boolean result = protocol.parseTcpServicePortData(cmdInfo.data);

        return result;
    }

    @Override
    public void setUpgradeProgress(IUpgradeProgress iUpgradeProgress) {
        this.iUpgradeProgress = iUpgradeProgress;
    }

    @Override
    public void readyUpgradeTcpService() {
        LogUtility_qcom.myLogDebug(logTag, "readyUpgradeTcpService");
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第一步,准备升级tcp服务");
        // Step one discards any image bytes left from an earlier, unfinished attempt.
        tcpServiceData.clear();
    }

    @Override
    public boolean setUpgradeTcpServiceData(byte[] bytes) {
        LogUtility_qcom.myLogDebug(logTag, "setUpgradeTcpServiceData");
        if (bytes == null || bytes.length == 0) {
            return false;
        }

        // Step two may be called repeatedly; chunks are appended in call order. A null or empty
        // chunk returns false without changing the store.
        for (int i = 0; i < bytes.length; i++) {
            tcpServiceData.add(bytes[i]);
        }

        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第二步,填充升级数据LEN:" + tcpServiceData.size());
        return true;
    }

    @Override
    public boolean startUpgradeTcpService() {
        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,开始发送数据到服务器LEN:"+tcpServiceData.size());

        if(tcpServiceData.size() == 0 ){
            if (iUpgradeProgress != null)
                iUpgradeProgress.mesage("no data!");
            return false;
        }

        // The store is copied to an array and cleared before sending. After any failure the image
        // must be loaded again with the first two steps.
        int uFileSize = tcpServiceData.size();
        byte[] uFileBytes = new byte[uFileSize];
        for(int  i=0; i<tcpServiceData.size();i++){
            uFileBytes[i] = tcpServiceData.get(i);
        }
        tcpServiceData.clear();

        if (iUpgradeProgress != null)
            iUpgradeProgress.progress(0);

        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,发送文件长度uFileSize:"+uFileSize);

        boolean isClose = true;

        //Calculate file MD5 code
        String hexMD5 = computeMd5Hex(uFileBytes);

        LogUtility_qcom.myLogDebug(logTag, "TCP服务升级第三步,hexMD5:"+hexMD5);

        // Frame checking is switched off and the buffer cleared before the MD5 request. Each exit
        // below restores checking and parsing.
        uartManager.setCheckEnabled(false);
        uartManager.clearBuffer();

        try {

            // Send md5 code
            if (!sendUpgradeMd5(uFileSize,  hexMD5)) {
                LogUtility_qcom.myLogDebug(logTag, "发送升级命令失败!");
                if (iUpgradeProgress != null)
                    iUpgradeProgress.mesage("Send command fail!");
                uartManager.close();
                uartManager.setCheckEnabled(true);
                uartManager.setParseEnabled(true);
                if (iUpgradeProgress != null)
                    iUpgradeProgress.progress(100);
                return false;
            }

            // From here on, replies are read raw and treated as text.
            uartManager.setParseEnabled(false);

            uartManager.clearBuffer();
            byte[] buff = new byte[10240];

            //Begin send upgrade bin file.
            int sendcount = uFileSize/10240;
            // Example: a 25000-byte image gives sendcount 3, with chunks 0-10239 and 10240-20479
            // and a 4520-byte tail from 20480. An exact multiple such as 20480 gives two full
            // chunks and no tail.
            int lastLen = uFileSize%10240;
            if(lastLen != 0)
                sendcount += 1;

            for(int i=0; i<sendcount;i++){
                if(lastLen != 0 && i == (sendcount - 1)) {
                    // The tail is sent as its own exact-length array, while full chunks reuse the
                    // 10240-byte buffer.
                    buff = Arrays.copyOfRange(uFileBytes, uFileSize - lastLen, uFileSize);
                    uartManager.send(buff);
                }else {
                    System.arraycopy(uFileBytes, i*10240, buff, 0, 10240);
                    uartManager.send(buff);
                }

                boolean successed = false;
                // Each chunk waits up to 50 reads about 100 ms apart, roughly five seconds, for a
                // reply containing success. A reply containing "state":"fail" keeps the port open
                // on a later failure but does not end the wait.
                for(int z=0; z < 50; z++){

                    byte[] data = uartManager.read();
                    if(data == null){
                        Thread.sleep(100);
                        continue;
                    }
                    String resultData = new String(data, 0, data.length);
                    LogUtility_qcom.myLogDebug(logTag, "发送升级命令返回="+resultData);
                    if (resultData.contains("success")) {
                        successed = true;
                        break;
                    }else if(resultData.contains("\"state\":\"fail\"")){
                        System.out.println("isClose = false");
                        isClose = false;
                    }
                    Thread.sleep(100);
                }

                // No success within the wait abandons the upgrade. The port is closed only if no
                // fail state was seen.
                if(!successed){
                    LogUtility_qcom.myLogDebug(logTag,  "升级失败!");
                    if (iUpgradeProgress != null)
                        iUpgradeProgress.mesage("Send command fail2!");
                    if(isClose)
                        uartManager.close();
                    uartManager.setCheckEnabled(true);
                    uartManager.setParseEnabled(true);
                    if (iUpgradeProgress != null)
                        iUpgradeProgress.progress(100);
                    return false;
                }

                if (iUpgradeProgress != null) {
                    // Progress is (i+1)*100/sendcount, capped at 99 until the final result: with
                    // three chunks it reports 33, 66 and 99.
                    int process = (i + 1)*100/sendcount;
                    iUpgradeProgress.progress((process >= 100 ? 99:process));
                }
            }


            LogUtility_qcom.myLogDebug(logTag, "发送升级数据end");
            // Up to 30 reads about 100 ms apart wait for a reply holding both upgrade_result and
            // success. Any other reply marks failure and keeps the port open.
            for(int z=0; z < 30; z++){
                Thread.sleep(100);
                byte[] data = uartManager.read();
                if(data != null){
                    String resultData = new String(data);
                    LogUtility_qcom.myLogDebug(logTag, "result resultData="+resultData);
                    if(resultData.contains("upgrade_result") && resultData.contains("success")){
                        if (iUpgradeProgress != null){
                            // The five-second pause happens only when a listener is set, before
                            // the success message.
                            Thread.sleep(5 * 1000);
                            iUpgradeProgress.mesage("success!");
                        }
                        uartManager.setCheckEnabled(true);
                        uartManager.setParseEnabled(true);
                        if (iUpgradeProgress != null)
                            iUpgradeProgress.progress(100);
                        return true;
                    }else{
                        //升级失败
                        isClose = false;
                    }
                }
            }

            // Timeout path: close the port unless a fail reply was seen, restore checking and
            // parsing, report 100, then fail.
            if(isClose)
                uartManager.close();
            uartManager.setCheckEnabled(true);
            uartManager.setParseEnabled(true);
            if (iUpgradeProgress != null)
                iUpgradeProgress.progress(100);
            if (iUpgradeProgress != null)
                iUpgradeProgress.mesage("fail!");
            return false;
        }
        catch (Exception ex) {
            // Exceptions, including an interrupted sleep, get the same cleanup and return false.
            LogUtility_qcom.myLogDebug(logTag, "升级Exception:"+ex.toString());
            if(isClose)
                uartManager.close();

            uartManager.setCheckEnabled(true);
            uartManager.setParseEnabled(true);
            if (iUpgradeProgress != null)
                iUpgradeProgress.progress(100);
            if (iUpgradeProgress != null)
                iUpgradeProgress.mesage("fail!");
            return false;
        }
        catch (Error err) {
            // Errors get the same cleanup but are rethrown, and no fail message is sent.
            if(isClose)
                uartManager.close();

            uartManager.setCheckEnabled(true);
            uartManager.setParseEnabled(true);
            if (iUpgradeProgress != null)
                iUpgradeProgress.progress(100);
            throw err;
        }
    }

    private static String computeMd5Hex(byte[] buffer){

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");


            // The digest is fed in 4096-byte slices and then the remainder. For example, 10000
            // bytes give slices 0-4095 and 4096-8191, then a 1808-byte tail from 8192. For a
            // multiple of 4096, nIndexStart equals the length and no tail is added; an empty array
            // yields the digest of no input.
            int nDivide = buffer.length/4096;

            for(int i=0; i<nDivide; i++){
                int nIndexStart = i*4096;  //字节数组, 从数组索引0开始; [)
                int nIndexStop  = nIndexStart + 4096;

                byte[] subarray = Arrays.copyOfRange(buffer, nIndexStart, nIndexStop);

                digest.update(subarray, 0, subarray.length);
            }

            int nIndexStart = buffer.length - (buffer.length%4096);
            if(nIndexStart<buffer.length){
                byte[] subarray = Arrays.copyOfRange(buffer, nIndexStart, buffer.length);

                digest.update(subarray, 0, subarray.length);
            }

            byte[] hash = digest.digest();

            // 32 hex characters, leading zeros kept. If MD5 is unavailable, the result is "".
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean sendUpgradeMd5(long fileLength, String md5) {
        // The hex digest is turned back into bytes and sent with the file length. The reply is
        // awaited on command value 21.
        byte[] sendData = protocol.getUpgradeMd5SendData(fileLength, StringUtility.hexStringToBytes(md5));

        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码!");

        CmdInfo cmdInfo = sendCommand(sendData, 21);
        if (cmdInfo == null) {
            LogUtility_qcom.myLogDebug(logTag, "发送升级文件的MD5码没有数据返回!");
            return false;
        }

        return protocol.parseUpgradeMd5Data(cmdInfo.data);
    }
}
