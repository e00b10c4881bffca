package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUSB;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFProtocolParse;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.usb.BulkUsbPort;
import com.rscja.team.qcom.usb.UsbBase_qcom;
import com.rscja.team.qcom.usb.UsbReaderBase;
import com.rscja.team.qcom.usb.UsbRxReader;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UHF RFID模块
 * 
 */
public class QcomUhfUsbReader extends UhfBase implements IRFIDWithUHFUSB {

    /**
     * Tag used for every debug log line this class writes.
     */
    private String logTag = "DeviceAPI_UHFUSB";
    /**
     * Single shared reader; created lazily by getInstance and kept for the life of the process.
     */
    private static QcomUhfUsbReader sInstance = null;
    /**
     * Carries every command frame to the reader and returns its reply. It also reports connection
     * changes through UsbStatusListener.
     */
    private UsbReaderBase usbTransceiver = null;
    /**
     * Builds each outgoing command frame and decodes the matching reply. Every device method pairs
     * one build call with one parse call on this object.
     */
    private IUHFProtocolParse protocolParser = null;

    private final boolean reserved = false;

    /**
     * 获取QcomUhfUsbReader类的实例
     * 
     * @return QcomUhfUsbReader
     */
    public static QcomUhfUsbReader getInstance() {

        // The class lock makes the null check and the creation one step. Two threads calling at
        // once therefore still share a single instance and a single USB transceiver.
        synchronized (QcomUhfUsbReader.class) {
            if (sInstance == null) {
                sInstance = new QcomUhfUsbReader();
            }
            return sInstance;
        }
    }

    /**
     * Private so that all callers go through getInstance and share one USB connection.
     */
    private QcomUhfUsbReader() {
        protocolParser = new QcomUhfProtocolParser2();
        usbTransceiver = new UsbRxReader(new BulkUsbPort());
        // Connection changes seen by the transport are passed to updateStatus. This keeps
        // connectStatus and the user callback in step with the port, not only with init and free.
        usbTransceiver.setConnectionStatusCallback(new UsbStatusListener());
    }

    /**
     * Holds the value returned by openPort in init(UsbDevice, Context), where 0 means the port
     * opened. It stays -1 until the first such init.
     */
    private int errorCode = -1;

    /**
     * 获取错误码
     * 
     * {@link IRFIDWithUHFUSB#getCW()} <br>
     * {@link IRFIDWithUHFUSB#getCW()} <br>
     * {@link IRFIDWithUHFUSB#getPower()} <br>
     * {@link IRFIDWithUHFUSB#setPower(int)} <br>
     * {@link IRFIDWithUHFUSB#getFrequencyMode()} <br>
     * {@link IRFIDWithUHFUSB#setFrequencyMode(int)} <br>
     * {@link IRFIDWithUHFUSB#setProtocol(int)} <br>
     * {@link IRFIDWithUHFUSB#getProtocol()} <br>
     * {@link IRFIDWithUHFUSB#setEPCMode()} <br>
     * {@link IRFIDWithUHFUSB#setEPCAndTIDMode()} <br>
     * {@link IRFIDWithUHFUSB#setEPCAndTIDUserMode(int, int)} <br>
     * {@link IRFIDWithUHFUSB#setFilter(int, int, int, String)} <br>
     * {@link IRFIDWithUHFUSB#setBeep(boolean)} <br>
     * {@link IRFIDWithUHFUSB#setGen2(Gen2Entity)} <br>
     * {@link IRFIDWithUHFUSB#getGen2()} <br>
     * {@link IRFIDWithUHFUSB#getReaderAwaitSleepTime()} <br>
     * {@link IRFIDWithUHFUSB#setReaderAwaitSleepTime(int)} <br>
     * {@link IRFIDWithUHFUSB#getTemperature()} <br>
     * 
     * @return U1-802错误码定义<br>
     *
     *          <table>
     *          <tr>
     *          <td>1</td>
     *          <td>设备未打开</td>
     *          </tr>
     *          <tr>
     *          <td>2</td>
     *          <td>启动盘点</td>
     *          </tr>
     *          <tr>
     *          <td>3</td>
     *          <td>停止盘点</td>
     *          </tr>
     * 
     *          <tr>
     *          <td>9</td>
     *          <td>没有标签</td>
     *          </tr>
     *          <tr>
     *          <td>10</td>
     *          <td>灭读写器指示灯</td>
     *          </tr>
     *          <tr>
     *          <td>11</td>
     *          <td>开读写器指示灯</td>
     *          </tr>
     * 
     *          <tr>
     *          <td>13</td>
     *          <td>设置读写器输出功率</td>
     *          </tr>
     *          <tr>
     *          <td>14</td>
     *          <td>查询读写器输出功率</td>
     *          </tr>
     *          <tr>
     *          <td>15</td>
     *          <td>设置读写器工作频率</td>
     *          </tr>
     *          <tr>
     *          <td>16</td>
     *          <td>查询读写器工作频率</td>
     *          </tr>
     *          <tr>
     *          <td>17</td>
     *          <td>设置读写器工作协议</td>
     *          </tr>
     *          <tr>
     *          <td>18</td>
     *          <td>查询读写器工作协议</td>
     *          </tr>
     *          <tr>
     *          <td>19</td>
     *          <td>EPC数据模式</td>
     *          </tr>
     *          <tr>
     *          <td>20</td>
     *          <td>EPC+TID数据模式</td>
     *          </tr>
     *          <tr>
     *          <td>21</td>
     *          <td>EPC+TID+USER数据模式</td>
     *          </tr>
     *          <tr>
     *          <td>22</td>
     *          <td>打开读写器声音提示</td>
     *          </tr>
     *          <tr>
     *          <td>23</td>
     *          <td>关闭读写器声音提示</td>
     *          </tr>
     *          <tr>
     *          <td>24</td>
     *          <td>读写器状态未知</td>
     *          </tr>
     *          <tr>
     *          <td>25</td>
     *          <td>设置读写器Gen2参数</td>
     *          </tr>
     *          <tr>
     *          <td>26</td>
     *          <td>获取读写器Gen2参数</td>
     *          </tr>
     *          <tr>
     *          <td>27</td>
     *          <td>该功能表示操作无效，而并非未设置；例如，即使设置读写器没有Temperature，并温度也是无效的。
     *          </td>
     *          </tr>
     *          <tr>
     *          <td>29</td>
     *          <td>参数超出范围</td>
     *          </tr>
     *          <tr>
     *          <td>30</td>
     *          <td>设置读写器tag filtering</td>
     *          </tr>
     *          <tr>
     *          <td>31</td>
     *          <td>获取标签模式</td>
     *          </tr>
     *          <tr>
     *          <td>32</td>
     *          <td>设置读写器盘点模式</td>
     *          </tr>
     *          <tr>
     *          <td>33</td>
     *          <td>获取读写器盘点模式</td>
     *          </tr>
     *          <tr>
     *          <td>34</td>
     *          <td>设置蜂鸣器蜂鸣时长</td>
     *          </tr>
     *          </table>
     * 
     */
    @Override
    public int getErrCode() {
        // Returns the code from the last port open only. The command methods in this class never
        // change it.
        return errorCode;
    }

    /**
     * 设置跳频<br>
     * 
     * @param frequency 频点
     * @return true-成功<br>
     *         false-失败
     * 
     */
    @Override
    public boolean setFreHop(float frequency) {
        // The frequency is sent as an integer scaled by 1000. For example, 920.125 becomes 920125.
        // The cast truncates toward zero, so any digits beyond the third decimal place are
        // dropped.
        byte[] bSendData = protocolParser.setJumpFrequencySendData((int) (frequency * 1000));
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        // A null or empty reply means nothing usable came back. This covers no device and no
        // answer alike, and the method then reports failure without parsing.
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetJumpFrequencyData(bReceiveData);
        }
        return false;
    }
    /**
     * 获取读写器输出总增益 <br>
     * 
     * @return CW
     * 
     * @see {@link IRFIDWithUHFUSB#setCW(int)}
     */
    @Override
    public int getCW() {
        byte[] bSendData = protocolParser.getCWSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseGetCWData(bReceiveData);
        }
        // -1 is the failure value when no reply arrives. Callers cannot tell it apart from a
        // parser result of -1.
        return -1;
    }

    /**
     * 设置读写器输出总增益<br>
     * 
     * @param cw CW
     * 
     * @see {@link IRFIDWithUHFUSB#getCW()}
     */
    @Override
    public boolean setCW(int cw) {

        // The cast keeps only the low 16 bits of cw. A negative value or one above 65535 therefore
        // wraps before it is encoded.
        byte[] bSendData = protocolParser.setCWSendData((char) cw);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetCWData(bReceiveData);
        }
        return false;
    }
    /**
     * 获取读写器输出功率
     * 
     * @return power
     * 
     * @see {@link IRFIDWithUHFUSB#setPower(int)}
     */
    @Override
    public int getPower() {
        byte[] bSendData = protocolParser.getPowerSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseGetPowerData(bReceiveData);
        }
        return -1;
    }

    /**
     * 设置读写器输出功率
     * 
     * @param power 输出功率 (单位：dBm)
     * 
     * @see {@link IRFIDWithUHFUSB#getPower()}
     */
    @Override
    public boolean setPower(int power) {

        byte[] bSendData = protocolParser.setPowerSendData(power);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetPowerData(bReceiveData);
        }
        return false;
    }

    /**
     * 获取读写器工作频率
     * 
     * @return 频率
     * 
     */
    @Override
    public int getFrequencyMode() {
        byte[] bSendData = protocolParser.getFrequencyModeSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseGetFrequencyModeData(bReceiveData);
        }
        return -1;
    }

    /**
     * 设置读写器工作频率
     * 
     * @param frequencyMode
     *            可选值：
     *            <p>
     *            0x01：中国
     *            </p>
     *            <p>
     *            0x02：美国/加拿大
     *            </p>
     *            <p>
     *            0x04：欧洲
     *            </p>
     *            <p>
     *            0x08：韩国
     *            </p>
     * 
     *            <p>
     *            0x16：日本
     *            </p>
     * 
     */
    @Override
    public boolean setFrequencyMode(int frequencyMode) {
        byte[] bSendData = protocolParser.setFrequencyModeSendData(frequencyMode);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetFrequencyModeData(bReceiveData);
        }
        return false;
    }

    /**
     * 获取读写器工作协议
     * 
     * @return 协议
     * 
     */
    @Override
    public int getProtocol() {
        byte[] bSendData = protocolParser.getProtocolSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseGetProtocolData(bReceiveData);
        }
        return -1;
    }

    /**
     * 设置读写器工作协议
     * 
     * @param protocol 协议
     * @return true-成功<br>
     *         false-失败
     * 
     */
    @Override
    public boolean setProtocol(int protocol) {
        byte[] bSendData = protocolParser.setProtocolSendData(protocol);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetProtocolData(bReceiveData);
        }
        return false;
    }

    /**
     * 获取读写器等待休眠时间
     * 
     * @return sleep
     * 
     * @see {@link IRFIDWithUHFUSB#setReaderAwaitSleepTime(int)} <br>
     *      {@link IRFIDWithUHFUSB#blinkOfLed(int, int, int)}
     */
    @Override
    public int getReaderAwaitSleepTime() {
        byte[] bSendData = protocolParser.getReaderAwaitSleepTimeSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseGetReaderAwaitSleepTimeData(bReceiveData);
        }
        return -1;
    }

    /**
     * 设置读写器等待休眠时间
     * 
     * @param sleep 0~254
     * @return true-成功<br>
     *         false-失败
     * 
     * @see {@link IRFIDWithUHFUSB#getReaderAwaitSleepTime()} <br>
     *      {@link IRFIDWithUHFUSB#blinkOfLed(int, int, int)}
     */
    @Override
    public boolean setReaderAwaitSleepTime(int sleep) {
        // Only 0 to 254 is accepted, so the value fits in one byte and 255 is never sent. Anything
        // outside this range throws before any USB traffic happens.
        if (sleep < 0 || sleep >= 255) {
            throw new IllegalArgumentException();
        }
        byte[] bSendData = protocolParser.setReaderAwaitSleepTimeSendData((char) sleep);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetReaderAwaitSleepTimeData(bReceiveData);
        }
        return false;
    }

    /**
     * 设置EPC过滤器<br>
     * 
     * @param bank 0x01：EPC数据区 <br>
     *            0x02：TID数据区
     * @param startAddr 开始地址
     * @param length 数据长度
     * @param data 过滤数据
     * @return true-成功<br>
     *         false-失败
     */
    @Override
    public boolean setFilter(int bank, int startAddr, int length, String data) {
        // The bank is narrowed to a char. startAddr, length and data are handed to the parser
        // unchanged.
        byte[] bSendData = protocolParser.setFilterSendData((char) bank, startAddr, length, data);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetFilterData(bReceiveData);
        }
        return false;
    }

    /**
     * 触发蜂鸣<br>
     * 
     * @param time 鸣响时间
     * @return true-成功<br>
     *         false-失败
     */
    @Override
    public boolean triggerBeep(int time) {
        byte[] bSendData = protocolParser.setBeepTimeOfDurationSendData(time);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetBeepTimeOfDuration(bReceiveData);
        }
        return false;
    }

    /**
     * 读写器蜂鸣控制<br>
     * 
     * @param beep false-禁止蜂鸣 <br>
     *            true-允许蜂鸣
     */
    @Override
    public boolean setBeep(boolean beep) {
        byte[] bSendData = protocolParser.getBeepSendData(beep);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBeepData(bReceiveData);
        }
        return false;
    }

    /**
     * 设置标签上传方式为EPC<br>
     * 
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean setEPCMode() {
        byte[] bSendData = protocolParser.setEPCModeSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetEPCModeData(bReceiveData);
        }
        return false;
    }

    /**
     * 设置标签上传方式<br>
     * 
     * 设置模块为盘存标签(EPC+TID) <br>
     * 
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean setEPCAndTIDMode() {
        byte[] bSendData = protocolParser.setEPCAndTIDModeSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetEPCAndTIDModeData(bReceiveData);
        }
        return false;
    }

    /**
     * 设置标签上传方式为EPC+TID+USER
     * 
     * @param startAddr 区域的起始地址
     * @param len 区域的长度
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int len) {
        byte[] bSendData = protocolParser.setEPCAndTIDUserModeSendData(startAddr, len);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetEPCAndTIDUserModeData(bReceiveData);
        }

        return false;
    }

    /**
     * 获得标签上传方式<br>
     * 
     * @return 此模块不支持，返回null
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        // This reader cannot report its upload mode, so the result is always null.
        return null;
    }
    
    /**
     * 设置标签过滤标志
     * 
     * @param isFocus 是否开启
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean setTagFocus(boolean isFocus) {
        // Tag focus is not sent to the device; the result is always false.
        return false;
    }

    /**
     * 设置标签快速识别标志
     * 
     * @param isFastID 是否开启
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean setFastID(boolean isFastID) {
        // FastID is not sent to the device; the result is always false.
        return false;
    }

    /**
     * 获取读写器Gen2参数
     * 
     * @see {@link IRFIDWithUHFUSB#setGen2(Gen2Entity)}
     * 
     * @return Gen2Entity
     */
    @Override
    public Gen2Entity getGen2() {
        byte[] bSendData = protocolParser.getGen2SendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            byte[] result = protocolParser.parseGetGen2Data(bReceiveData);
            // The reply maps to Gen2Entity strictly by position, in indexes 0 to 13. The parsed
            // result must therefore hold at least 14 entries in this exact order, matching the
            // argument order of setGen2SendData.
            if (result != null && result.length > 0) {
                char[] _bReceiveData = StringUtility.bytesTochars(result, result.length);
                Gen2Entity entity = new Gen2Entity();
                entity.setSelectTarget(_bReceiveData[0]);
                entity.setSelectAction(_bReceiveData[1]);
                entity.setSelectTruncate(_bReceiveData[2]);
                entity.setQ(_bReceiveData[3]);
                entity.setStartQ(_bReceiveData[4]);
                entity.setMinQ(_bReceiveData[5]);
                entity.setMaxQ(_bReceiveData[6]);
                entity.setQueryDR(_bReceiveData[7]);
                entity.setQueryM(_bReceiveData[8]);
                entity.setQueryTRext(_bReceiveData[9]);
                entity.setQuerySel(_bReceiveData[10]);
                entity.setQuerySession(_bReceiveData[11]);
                entity.setQueryTarget(_bReceiveData[12]);
                entity.setLinkFrequency(_bReceiveData[13]);
                return entity;
            }
        }
        return null;
    }

    /**
     * 设置读写器Gen2参数
     * 
     * @see {@link IRFIDWithUHFUSB#getGen2()}
     * 
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean setGen2(Gen2Entity gen2) {
        // gen2 must not be null. Each field is narrowed to a char and passed in the same order
        // that getGen2 reads back, so a value written here can be read back with getGen2.
        int selectTarget = gen2.getSelectTarget();
        int selectAction = gen2.getSelectAction();
        int selectTruncate = gen2.getSelectTruncate();
        int q = gen2.getQ();
        int startQ = gen2.getStartQ();
        int minQ = gen2.getMinQ();
        int maxQ = gen2.getMaxQ();

        int queryDR = gen2.getQueryDR();
        int queryM = gen2.getQueryM();
        int queryTRext = gen2.getQueryTRext();
        int querySel = gen2.getQuerySel();
        int querySession = gen2.getQuerySession();
        int queryTarget = gen2.getQueryTarget();
        int linkFrequency = gen2.getLinkFrequency();

        byte[] bSendData = protocolParser.setGen2SendData((char) selectTarget, (char) selectAction, (char) selectTruncate,
                (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR, (char) queryM, (char) queryTRext,
                (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency);

        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSetGen2Data(bReceiveData);
        }
        return false;
    }

    /**
     * 开启灯<br>
     */
    @Override
    public boolean openLed() {
        byte[] bSendData = protocolParser.openLedSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseOpenLedData(bReceiveData);
        }
        return false;
    }

    /**
     * 关灯<br>
     */
    @Override
    public boolean closeLed() {
        byte[] bSendData = protocolParser.closeLedSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseCloseLedData(bReceiveData);
        }
        return false;
    }

    /**
     * 闪烁读写器指示灯<br>
     * 
     * @param color
     *            指示灯颜色
     * @param on
     *            亮灯时间
     * @param off
     *            熄灯时间
     * 
     * @see {@link IRFIDWithUHFUSB#setReaderAwaitSleepTime(int)} <br>
     *      {@link IRFIDWithUHFUSB#getReaderAwaitSleepTime()}
     */
    @Override
    public boolean blinkOfLed(int color, int on, int off) {
        byte[] bSendData = protocolParser.blinkOfLedSendData(color, on, off);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBlinkOfLedData(bReceiveData);
        }
        return false;
    }

    /**
     * 启动盘点
     */
    @Override
    public boolean startInventoryTag() {
        logMessage("开始盘点startInventoryTag");
        // Any tags left over from an earlier round are dropped, so readTagFromBuffer only returns
        // tags from this inventory.
        tagBuffer = null;
        byte[] bSendData = protocolParser.getStartInventoryTagSendData();
        // The reply is not checked. The method returns true even if the reader never answered.
        usbTransceiver.sendAndReceive(bSendData, true);
        return true;
    }

    /**
     * 停止盘点<br>
     * 如果startInventoryTag后需要设置 读取参数等操作， 请调用stopInventory后执行
     */
    @Override
    public boolean stopInventory() {
        // Stop the inventory before changing parameters. Otherwise the reply to a settings command
        // may arrive among the tag data.
        byte[] bSendData = protocolParser.getStopInventorySendData();
        byte[] result = usbTransceiver.sendAndReceive(bSendData, true);
        if (result != null && result.length > 0) {
            return protocolParser.parseStopInventoryData(result);
        }
        return false;
    }

    /**
     * Tags that arrived together in one reply but have not yet been handed out. Element 0 is
     * always the next tag to return. Only this class uses this field, and it is not synchronized.
     */
    List<UHFTAGInfo> tagBuffer = null;

    /**
     * 获取读写模块中的标签信息<br>
     * 如果模块一次返回多个标签，则先缓存，每次调用返回其中一个<br>
     *
     * @return 标签数据对象
     * @see {@link IRFIDWithUHFUSB#setGen2(Gen2Entity)} <br>
     *      {@link IRFIDWithUHFUSB#setEPCMode()}
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
        // Cached tags are handed out first, one per call. The device is only polled again once the
        // list is empty.
        if (tagBuffer != null && tagBuffer.size() > 0) {
            UHFTAGInfo result = tagBuffer.get(0);
            tagBuffer.remove(0);
            return result;
        }
        List<UHFTAGInfo> value = readTagFromBufferList();
        // A null result replaces the cache. The next call then polls the device again.
        tagBuffer = value;
        if (tagBuffer != null && tagBuffer.size() > 0) {
            UHFTAGInfo result = tagBuffer.get(0);
            tagBuffer.remove(0);
            return result;
        }
        return null;
    }

    /**
     * 读取模块盘点到的标签,模块盘点到标签后，调用此方法可以将盘点的标签读出
     *
     * @return UHFTAGInfo列表，第一个标签的EPC为空时返回null
     * @see {@link IRFIDWithUHFUSB#setGen2(Gen2Entity)} <br>
     *      {@link IRFIDWithUHFUSB#setEPCMode()}
     */
    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        byte[] bSendData = protocolParser.getReadTagSendData();
        // Unlike every other command here, this one passes false as the second argument of
        // sendAndReceive.
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, false);
        if (bReceiveData != null && bReceiveData.length > 0) {
            List<UHFTAGInfo> values = protocolParser.parseReadTagDataEPC_TID_USER(bReceiveData);
            // A whole batch counts as empty when its first tag has no EPC. Tags after it are
            // discarded in that case.
            if (values != null && values.size() > 0 && !TextUtils.isEmpty(values.get(0).getEPC())) {
                return values;
            }
        }
        return null;
    }

    /**
     * 盘点单个标签 <br>
     * 
     * @return UHFTAGInfo对象
     * @see {@link IRFIDWithUHFUSB#setGen2(Gen2Entity)} <br>
     */
    @Override
    public UHFTAGInfo inventorySingleTag() {
        byte[] bSendData = protocolParser.getInventorySingleTagSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseInventorySingleTagData(bReceiveData);
        }

        return null;
    }

    /**
     * 锁区
     * 
     * @see {@link IRFIDWithUHFUSB#generateLockCode(ArrayList, int)}
     * 
     * @param accessPassword
     *            16进制字符串 八位的密码
     * @param selectBank
     *            锁的过滤区域选择
     * @param startAddress
     *            过滤的起始地址
     * @param length
     *            过滤的长度
     * @param selectData
     *            锁的过滤区域内容
     * @param lockCode
     *            锁操作码 <br>
     *            可使用{@link #generateLockCode(ArrayList, int)}生成锁操作码<br>
     * 
     */
    @Override
    public boolean lockMem(String accessPassword, int selectBank, int startAddress, int length, String selectData, String lockCode) {
        byte[] bSendData = protocolParser.getLockSendData(accessPassword, selectBank, startAddress, length, selectData, lockCode);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseLockData(bReceiveData);
        }

        return false;
    }

    /**
     * 杀死标签 <br>
     * 调用此方法时，请谨慎操作
     * 
     * @param accessPassword 密码
     * @param selectBank
     * @param startAddress
     * @param length
     * @param data
     * @return true-成功<br>
     *         false-失败
     */
    @Override
    public boolean killTag(String accessPassword, int selectBank,int startAddress, int length, String data) {
        byte[] bSendData = protocolParser.getKillSendData(accessPassword, selectBank, startAddress, length, data);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseKillData(bReceiveData);
        }

        return false;
    }

    /**
     * 方法描述：读取某个标签指定存储区的数据
     *
     * @param accessPassword 密码
     * @param filterBank 过滤的存储区
     * @param filterStartAddress 过滤的起始地址
     * @param filterLen 过滤的长度
     * @param filterData 过滤的数据
     * @param bank 对标签的存储区进行操作
     * @param startAddress 操作区始起地址（以字为单位）
     * @param length 操作的长度（字为单位）
     * @return 返回指定存储区的数据, 可能为空
     */
    @Override
    public String readData(String accessPassword, int filterBank, int filterStartAddress, int filterLen, String filterData, int bank, int startAddress, int length) {
        byte[] bSendData = protocolParser.getReadSendData(accessPassword, filterBank, filterStartAddress, filterLen, filterData, bank, startAddress, length);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseReadData(bReceiveData);
        }
        return null;
    }

    /**
     * 方法描述：向某个标签指定存储区写数据
     *
     * @param accessPassword 密码 hex string
     * @param filterBank 过滤的存储区
     * @param filterStartAddress 过滤的起始地址
     * @param filterLen 过滤的长度
     * @param filterData 过滤的数据
     * @param bank 对标签的存储区进行操作
     * @param startAddress 操作区始起地址（以字为单位）
     * @param length 操作的长度（字为单位）
     * @param data 要写入的内容
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean writeData(String accessPassword, int filterBank, int filterStartAddress, int filterLen, String filterData, int bank, int startAddress, int length, String data) {
        byte[] bSendData = protocolParser.getWriteSendData(accessPassword, filterBank, filterStartAddress, filterLen, filterData, bank, startAddress, length, data);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseWriteData(bReceiveData);
        }
        return false;
    }

    /**
     * 方法描述：写入标签的EPC区
     *
     * @param accessPassword 密码 hex string
     * @param epc EPC的内容 hex string
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, String epc) {
        // No filter is applied: filter bank 0, start 0, length 0, with data "00".
        return writeDataToEpc(accessPassword, 0,0,0, "00", epc);
    }

    /**
     * 方法描述：修改epc区的内容(data要写入的内容16进制字符串)<br>
     *
     * @param accessPassword 密码 hex string
     * @param filterBank 过滤的存储区
     * @param filterStartAddress 过滤的起始地址
     * @param filterLen 过滤的长度
     * @param filterData 过滤的数据
     * @param data 要写入的内容，长度必须是4的倍数
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean writeDataToEpc(String accessPassword, int filterBank, int filterStartAddress, int filterLen, String filterData, String data) {
        // The data must be whole 16-bit words, 4 hex characters each. Null or empty data throws
        // instead of writing anything.
        if (data == null || data.length() == 0 || (data.length() % 4 != 0)) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }

        // 在EPC前加上PC：EPC字数左移3位
        int epcLen = (data.length() / 2) / 2;
        // The word count goes into the high five bits of the PC byte. For example, a 24-character
        // EPC is 12 bytes, which is 6 words. 6 << 3 = 48, which is 0x30, so the PC written is
        // "3000".
        epcLen = epcLen << 3;
        // The byte cast keeps only the low 8 bits. Above 31 words, the count no longer fits in the
        // high five bits of this byte.
        String epcLenStr = StringUtility.byte2HexString((byte) epcLen);
        data = epcLenStr + "00" + data;

        // The write goes to bank 1 starting at word 1, covering the PC word plus the EPC words. In
        // the example above this is (4 + 24) / 4 = 7 words.
        return writeData(accessPassword, filterBank, filterStartAddress, filterLen, filterData, 1, 1, data.length() / 2 / 2, data);
    }

    /**
     * 擦除某个标签指定存储区的数据
     * 
     * @param accessPassword 密码 hex string
     * @param filterBank 过滤的存储区
     * @param filterStartAddress 过滤的起始地址
     * @param filterLen 过滤的长度
     * @param filterData 过滤的数据
     * @param bank 对标签的存储区进行操作
     * @param startAddress 起始地址
     * @param length 想要操作的地址长度
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterStartAddress, int filterLen, String filterData, int bank, int startAddress, int length) {
        // The filter bank, the target bank and the length are narrowed to char. The two addresses
        // are passed unchanged.
        byte[] bSendData = protocolParser.blockEraseDataSendData(accessPassword, (char) filterBank, filterStartAddress, filterLen, filterData, (char) bank, startAddress, (char) length);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBlockEraseDataData(bReceiveData);
        }

        return false;
    }

    /**
     * 方法描述：读取数据
     *
     * @param accessPassword 密码 hex string
     * @param bank 对标签的存储区进行操作
     * @param startAddress 起始地址
     * @param length 想要操作的地址长度
     * @return 指定存储区的数据, 可能为空
     */
    @Override
    public String readData(String accessPassword, int bank, int startAddress, int length) {
        // Filter bank 1 with filter length 0 and empty filter data, so the read is not limited to
        // any selected tag.
        return readData(accessPassword, 1, 0, 0, "", bank, startAddress, length);
    }

    /**
     * 方法描述：向标签写数据
     * 
     * @param accessPassword 密码 hex string
     * @param bank 对标签的存储区进行操作
     * @param startAddress 操作区始起地址（以字为单位）
     * @param length 操作的长度（字为单位）
     * @param data
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean writeData(String accessPassword, int bank, int startAddress, int length, String data) {
        // The filter length is 0, so "00" only fills the filter data slot.
        return writeData(accessPassword, 1, 0, 0, "00", bank, startAddress, length, data);
    }

    /**
     * 方法描述：擦除标签的数据
     *
     * @param accessPassword 密码 hex string
     * @param bank 对标签的存储区进行操作
     * @param startAddress 操作区始起地址（以字为单位）
     * @param length 操作的长度（字为单位）
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean eraseData(String accessPassword, int bank, int startAddress, int length) {
        return eraseData(accessPassword, 1, 0, 0, "00", bank, startAddress, length);
    }

    /**
     * 锁标签
     * 
     * @see {@link IRFIDWithUHFUSB#generateLockCode(ArrayList, int)}
     * 
     * @param accessPassword 16进制字符串 八位的密码
     * @param lockCode 锁操作码 <br>
     *            可使用{@link #generateLockCode(ArrayList, int)}生成锁操作码<br>
     */
    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        return lockMem(accessPassword, 1, 0, 0, "00", lockCode);
    }

    /**
     * 杀死标签<br>
     * 调用此方法时，请谨慎操作
     * 
     * @param accessPassword 密码
     * @return true-成功<br>
     *         false-失败
     */
    @Override
    public boolean killTag(String accessPassword) {
        // The password doubles as filter data here, but with filter length 0.
        return killTag(accessPassword, 0x01, 0, 0, accessPassword);
    }

    /**
     * 发送此命令进行跳转 模块会跳转到boot升级状态
     * 
     * @param run 跳转目标
     * @return true-命令发送成功<br>
     *         false-命令发送失败
     * 
     * @see {@link IRFIDWithUHFUSB#uhfJump2Boot()} <br>
     *      {@link IRFIDWithUHFUSB#uhfStartUpdate()} <br>
     *      {@link IRFIDWithUHFUSB#uhfUpdating(byte[])} <br>
     *      {@link IRFIDWithUHFUSB#uhfStopUpdate()} <br>
     * 
     */
    @Override
    public boolean uhfJump2Boot(int run) {
        // The run value is narrowed to a char before encoding.
        byte[] bSendData = protocolParser.uhfJump2BootSendData((char) run);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseUHFJump2BootData(bReceiveData);
        }
        return false;
    }

    /**
     * 发送此命令进行跳转 模块会跳转到boot升级状态
     * 
     * @return true-命令发送成功<br>
     *         false-命令发送失败
     * 
     * @see {@link IRFIDWithUHFUSB#uhfJump2Boot(int)} <br>
     *      {@link IRFIDWithUHFUSB#uhfJump2BootSTM32()}
     */
    @Override
    public boolean uhfJump2Boot() {
        // Target 0x01 selects the same path as uhfJump2Boot(1).
        byte[] bSendData = protocolParser.uhfJump2BootSendData((char)0x01);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseUHFJump2BootData(bReceiveData);
        }
        return false;
    }

    /**
     * STM32升级时发送此命令进行跳转 模块会跳转到boot升级状态
     * 
     * @return true-命令发送成功<br>
     *         false-命令发送失败
     * 
     * @see {@link IRFIDWithUHFUSB#uhfJump2Boot()} <br>
     */
    @Override
    public boolean uhfJump2BootSTM32() {
        // Target 0x00 is the STM32 jump. The other uhfJump2Boot overloads send 0x01.
        byte[] bSendData = protocolParser.uhfJump2BootSendData((char)0x00);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseUHFJump2BootData(bReceiveData);
        }
        return false;
    }

    /**
     * 获取版本号<br>
     * <br>
     *
     * @return 版本号，失败时返回空字符串<br>
     */
    @Override
    public String getVersion() {
        byte[] bSendData = protocolParser.getVersionSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseVersionData(bReceiveData);
        }
        // Returns an empty string on failure. getSTM32Version returns null on failure instead.
        return "";
    }

    /**
     * 获取STM32版本号<br>
     * <br>
     *
     * @return 版本号<br>
     */
    @Override
    public String getSTM32Version() {
        byte[] bSendData = protocolParser.getSTM32VersionSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseSTM32VersionData(bReceiveData);
        }
        return null;
    }

    /**
     * 获取设备温度<br>
     * 
     * @return 温度，失败时返回-1
     * 
     */
    @Override
    public int getTemperature() {
        byte[] bSendData = protocolParser.getTemperatureSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseTemperatureData(bReceiveData);
        }
        return -1;
    }

    /**
     * The callback runs before connectStatus is updated. During the callback, getConnectStatus
     * still returns the previous state.
     */
    private final void updateStatus(ConnectionStatus status, UsbDevice device) {
        if(connectionCallback != null) {
            connectionCallback.getStatus(status, device);
        }
        connectStatus = status;
    }

    private ConnectionStatus connectStatus = ConnectionStatus.DISCONNECTED;

    private ConnectionStatusCallback<Object> connectionCallback = null;
    @SuppressWarnings("unchecked")
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        // Only one callback is held. Setting a new one replaces the old one, and passing null
        // stops notifications.
        this.connectionCallback = callback;
    }
    
    /**
     * 获取连接状态
     * 
     * @return 连接状态
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        return connectStatus;
    }
    
    private Context context = null;
    /**
     * 初始化，查找并连接第一个匹配的设备
     * 
     * @return
     *         <p>true：连接成功</p>
     *         <p>false：连接失败</p>
     */
    @Override
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }
        // Only the first device that matches the vendor and product IDs is opened. Later matches
        // are ignored.
        List<UsbDevice> devices = usbTransceiver.getDeviceList(context);
        if (devices == null || devices.size() == 0) {
            return false;
        }
        for (int index = 0; index < devices.size(); index++) {
            UsbDevice device = devices.get(index);
            LogUtility_qcom.myLogDebug(logTag, "vid=" + device.getVendorId() + "  pid=" + device.getProductId());
            // Only this vendor/product ID pair is accepted. The same check is repeated in
            // init(UsbDevice, Context).
            if (device.getVendorId() == 0x2047 && device.getProductId() == 0x0301) {
                return init(device, context);
            }
        }
        
        return false;
    }

    /**
     * 初始化，连接设备
     * <p>例如：{@code 
     *      List<UsbDevice> mDevices = getUsbDeviceList(this); 
     *      UsbDevice mUsbDevice = mDevices.get(0); 
     *      mUhfrManager.init(mUsbDevice, this) ; 
     * }</p>
     * 
     * @param usbDevice USB设备对象
     * @param context 
     * @return
     *         <p>true：连接成功</p>
     *         <p>false：连接失败</p>
     */
    @Override
    public boolean init(UsbDevice usbDevice,Context context) {
        if(context == null) {
            return false;
        }
        if(usbDevice == null) {
            return false;
        }
        if(usbDevice.getVendorId() == 0x2047 && usbDevice.getProductId() == 0x0301) {
            // The context is kept here and is also passed to the transport before the port is
            // opened.
            this.context = context;
            // Listeners see CONNECTING before the open is attempted. After that they always see
            // either CONNECTED or DISCONNECTED.
            updateStatus(ConnectionStatus.CONNECTING, usbDevice);
            usbTransceiver.init(context);
            // errorCode keeps this result whether the open succeeds or fails.
            errorCode = usbTransceiver.openPort(usbDevice);
            if(errorCode == 0) {
                updateStatus(ConnectionStatus.CONNECTED, usbDevice);
                return true;
            } else {
                updateStatus(ConnectionStatus.DISCONNECTED, usbDevice);
                return false;
            }
        } else {
            // A device that does not match is only logged. The status and errorCode stay
            // unchanged.
            LogUtility_qcom.myLogDebug(logTag, "init vid=" + usbDevice.getVendorId() + "  pid=" + usbDevice.getProductId());
            return false;
        }
    }

    /**
     * 关闭端口，释放资源
     * <p>例如：mUhfrManager.free() ;</p>
     * @return
     *          <p>true：成功</p>
     * 
     * @see {@link UhfBase#init(Context)} <br>
     */
    @Override
    public boolean free() {
        UsbDevice usbDevice = usbTransceiver.closeport();
        // Reports DISCONNECTED even if no port was open. The method always returns true.
        updateStatus(ConnectionStatus.DISCONNECTED, usbDevice);
        return true;
    }

    /**
     * 扫描条码<br>
     * 
     * @return 条码内容
     */
    @Override
    public String scanBarcode() {
        byte[] bytes = scanBarcodeToBytes();
        // The bytes are decoded with the platform default charset.
        return bytes != null ? new String(bytes) : null;
    }

    /**
     * 扫描条码<br>
     * 
     * @return 条码数据
     */
    @Override
    public byte[] scanBarcodeToBytes() {
        byte[] bSendData = protocolParser.getScanBarcodeSendData();
        byte[] result = usbTransceiver.sendAndReceive(bSendData, true);
        if (result != null && result.length > 0) {
            return protocolParser.parseBarcodeData(result);
        }
        return null;
    }

    /**
     * 方法描述：块写数据<br>
     * 
     * @param accessPassword 密码 hex string
     * @param filterBank 过滤的存储区
     * @param filterStartAddress 过滤的起始地址
     * @param filterLen 过滤的长度
     * @param filterData 过滤的数据
     * @param bank 选择Bank进行操作
     * @param startAddress 起始地址
     * @param length 想要操作的地址长度
     * @param data 要写入的内容
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean blockWriteData(String accessPassword, int filterBank, int filterStartAddress, int filterLen, String filterData, int bank, int startAddress, int length, String data) {
        byte[] bSendData = protocolParser.blockWriteDataSendData(accessPassword, (char) filterBank, filterStartAddress, filterLen, filterData, (char) bank, startAddress, (char) length, data);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBlockWriteData(bReceiveData);
        }
        return false;
    }

    /**
     * 判断模块是否处于工作状态
     * 
     * @return 始终返回false
     * 
     * @see {@link IRFIDWithUHFUSB#setFrequencyMode(int)} <br>
     *      {@link IRFIDWithUHFUSB#getFrequencyMode()} <br>
     *      {@link IRFIDWithUHFUSB#setCW(int)} <br>
     *      {@link IRFIDWithUHFUSB#getCW()} <br>
     *      {@link UhfBase#init(Context)}
     */
    @Override
    public boolean isWorking() {
        // The module's busy state is not queried; the result is always false.
        return false;
    }

    /**
     * 获取整机电池电量
     * 
     * @return 电量，失败时返回-1
     */
    @Override
    public int getBattery() {
        byte[] bSendData = protocolParser.getBatterySendData();
        byte[] bRecvData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bRecvData != null && bRecvData.length > 0) {
            return protocolParser.parseBatteryData(bRecvData);
        }
        return -1;
    }

    /**
     * 获取从模块RFLink参数
     * 
     * @return 始终返回0
     * @see {@link IRFIDWithUHFUSB#setRFLink(int)}
     */
    @Override
    public int getRFLink() {
        // Not supported by this reader; the result is always 0.
        return 0;
    }

    /**
     * 设置从模块RFLink参数<br>
     * 
     * @param value RFLink参数
     * 
     * @return 始终返回false
     * @see {@link IRFIDWithUHFUSB#getRFLink()}
     */
    @Override
    public boolean setRFLink(int value) {
        return false;
    }

    /**
     * 设置PWM
     * 
     * @param h
     * @param l
     * @return 始终返回false
     * 
     * @see {@link IRFIDWithUHFUSB#getPwm()}
     */
    @Override
    public boolean setPwm(int h, int l) {
        return false;
    }

    /**
     * 获取PWM
     * 
     * @return 始终返回null
     */
    @Override
    public int[] getPwm() {
        return null;
    }

    /**
     * 开始寻址
     * 
     * @param accessPassword
     * @param bank
     * @param startAddress
     * @param callback  call-back
     * @return 始终返回false
     */
    @Override
    public boolean startLocation(android.content.Context context, String accessPassword, int bank, int startAddress, com.rscja.deviceapi.interfaces.IUHFLocationCallback callback)
    {
        return false;
    }
    
    /**
     * 停止寻址
     * 
     * @return 始终返回false
     */
    @Override
    public boolean stopLocation()
    {
        return false;
    }

    /**
     * 标签永久锁区，此模块不支持
     * 
     * @see {@link IRFIDWithUHFUSB#uhfBlockPermalock(String, int, int, int, String, int, int, int, int, byte[])}
     *
     * @return 始终返回false
     */
     @Override
     public boolean uhfBlockPermalock(String accessPassword,
     int selectBank,
     int startAddress,
     int length,
     String selectData,
     int filterBank,
     int filterStartAddress,
     int filterLen,
     int blockRange,
     byte[] filterData){
     return false;
     } 

    /**
     * 删除闪存中的所有标签
     * 
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean deleteAllTagToFlash() {
        byte[] bSendData = protocolParser.btDeleteAllTagToFlashSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBtDeleteAllTagToFlashData(bReceiveData);
        }
        return false;
    }

    /**
     * 获取闪存中的标签总数
     * 
     * @return 标签数，失败时返回-1
     */
    @Override
    public int getAllTagTotalFromFlash() {
        byte[] bSendData = protocolParser.btGetAllTagNumFromFlashSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBtGetAllTagNumFromFlashData(bReceiveData);
        }
        return -1;
    }

    /**
     * 获取闪存中的新标签数
     * 
     * @return 标签数，失败时返回-1
     */
    @Override
    public int getNewTagTotalFromFlash() {
        byte[] bSendData = protocolParser.btGetNewTagNumFromFlashSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseBtGetNewTagNumFromFlashData(bReceiveData);
        }
        return -1;
    }

    /**
     * 读取闪存中的标签
     * 
     * @return 标签列表
     */
    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        byte[] bSendData = protocolParser.btGetTagDataFromFlashSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            byte[] tagData = protocolParser.parseBtGetTagDataFromFlashData(bReceiveData);
            if (tagData != null && tagData.length > 0) {
                ArrayList<UHFTAGInfo> tags = new ArrayList<>();
                // 第一个字节为标签数，之后每个标签为：EPC长度 + EPC
                int count = tagData[0] & 0xff;
                int offset = 1;
                for (int index = 0; index < count; index++) {
                    UHFTAGInfo info = new UHFTAGInfo();
                    // The length is a signed byte. A length byte of 0x80 or above would be
                    // negative here.
                    byte epcLen = tagData[offset];
                    int epcStart = offset + 1;
                    // The offset moves to the start of the next record.
                    offset = epcLen + epcStart;
                    // copyOfRange pads with zeros if the stated length runs past the data. It
                    // throws if the start index is beyond the data.
                    byte[] epc = Arrays.copyOfRange(tagData, epcStart, offset);
                    info.setEPC(StringUtility.bytesHexString(epc, epc.length));
                    tags.add(info);
                }
                return tags;
            }
        }
        return null;
    }

    /**
     * 生成锁操作码
     * 
     * @param lockBank 要锁的区域，不能为空
     * @param lockMode 锁模式：16、32、48或64
     * @return 锁操作码
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
        // At least one bank must be given, and the lock mode must be one of 16, 32, 48 or 64.
        // Otherwise the method throws before the parser is called.
        if (lockBank == null || lockBank.size() == 0) {
            throw new IllegalArgumentException();
        }
        if (lockMode != 16 && lockMode != 32 && lockMode != 48 && lockMode != 64) {
            throw new IllegalArgumentException();
        }
        return protocolParser.generateLockCode(lockBank, lockMode);
    }

    /**
     * 获取USB设备列表
     * 
     * @param context
     * @return USB设备列表
     */
    @Override
    public List<UsbDevice> getUsbDeviceList(Context context) {
        // Guards against a null transport, and then returns null.
        UsbBase_qcom transceiver = usbTransceiver;
        if (transceiver != null) {
            return transceiver.getDeviceList(context);
        }
        return null;
    }

    /**
     * 设置按键回调
     * 
     * @param callback
     */
    @Override
    public void setKeyEventCallback(KeyEventCallback callback) {
        UsbReaderBase transceiver = usbTransceiver;
        if (transceiver != null) {
            transceiver.setKeyEventCallback(callback);
        }
    }

    /**
     * 开始升级
     * 
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean uhfStartUpdate() {
        byte[] bSendData = protocolParser.uhfStartUpdateSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseUHFStartUpdateData(bReceiveData);
        }
        return false;
    }

    /**
     * 停止升级
     * 
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean uhfStopUpdate() {
        byte[] bSendData = protocolParser.UHFStopUpdateSendData();
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseUHFStopUpdateData(bReceiveData);
        }
        return false;
    }

    /**
     * 发送升级数据
     * 
     * @param data 升级数据
     * @return true-成功 <br>
     *         false-失败
     */
    @Override
    public boolean uhfUpdating(byte[] data) {
        byte[] bSendData = protocolParser.uhfUpdatingSendData(data);
        byte[] bReceiveData = usbTransceiver.sendAndReceive(bSendData, true);
        if (bReceiveData != null && bReceiveData.length > 0) {
            return protocolParser.parseUHFUpdatingData(bReceiveData);
        }
        return false;
    }

    /**
     * @param msg
     */
    private void logMessage(String msg) {
    }
    
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
    }
    
    /**
     * The transport reports status with an untyped device. The cast assumes it is a UsbDevice, so
     * anything else throws ClassCastException.
     */
    class UsbStatusListener implements ConnectionStatusCallback {
        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object device) {
            updateStatus(connectionStatus, (UsbDevice)device);
        }
    }
}
