package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.LockCodeUtility;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHandheldRFID;
import com.rscja.deviceapi.interfaces.ISingleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance is shared through getInstance. Synchronized methods lock on that instance, and
 * LocationReadThread takes the same lock around each buffer read so its polling does not
 * interleave with other module commands.
 */
public class MtkUhfManager extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    private static final String TAG = StringUtility.TAG_PREFIX + "UHF";
    /**
     * Lazily created shared instance, returned by every later getInstance call.
     */
    private static MtkUhfManager single = null;
    /**
     * Holds the UART path and device name used by init, powerOn, powerOff and the GPIO power
     * helpers; setUart rewrites both.
     */
    protected DeviceConfiguration_mtk config;
    /**
     * Number of 16-bit words at the front of the combined TID/user block that the parsers treat as
     * TID. They split at TidLength * 2 chars, so the default 6 words gives a 12-byte TID, and any
     * remaining bytes become user data.
     */
    private int TidLength = 6;//长度为word,1word=2 bytes
    /**
     * When true, both tag parsers move fields after splitting: user data goes to reserved, the TID
     * part goes to user, and TID becomes null.
     */
    private boolean isContainReserved = false;
    private boolean DEBUG = StringUtility.DEBUG;//调试使用

    /**
     * Receive buffer shared by readTagFromBuffer and readRssi. Both clear and refill it while
     * holding the instance lock, so only one record is parsed from it at a time.
     */
    private char[] uhfdata = new char[512];
    /**
     * Last status passed to setConnectStatus; it starts as DISCONNECTED until init runs.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusCallback<Object> btStatusCallback = null;

    //是否为系统上电，如果是，则使用系统的上下电接口；否则，使用SDK的上下电接口
    private boolean isPowerOnBySystem = false;
    /**
     * Passed to Module.powerOn and powerOff when the system power path is chosen; init(Context)
     * and setPowerOnBySystem both overwrite it.
     */
    Context context = null;

    //盘点线程是否工作中
    private boolean isWorking;

    /**
     * Builds the UART configuration. A ConfigurationException from the builder propagates out of
     * getInstance, and no instance is stored in that case.
     */
    protected MtkUhfManager() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderUHFConfiguration();
    }

    /**
     * 获取实例对象
     */
    public synchronized static MtkUhfManager getInstance() throws ConfigurationException {
        // The instance is built on the first call only; every later call returns the same object.
        if (single == null) {
            synchronized (MtkUhfManager.class) {
                if (single == null) {
                    single = new MtkUhfManager();
                }
            }
        }
        return single;
    }

    /**
     * Most module calls go through this accessor, but the update, boot, lock and kill methods call
     * DeviceAPI.getInstance() directly, so overriding this accessor does not change those paths.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * Stores the context, which the system power path needs, and then connects through init_R2000,
     * so it uses UHFOpenAndConnect rather than the _Ex variant.
     */
    @Override
    public synchronized boolean init(Context context) {
        this.context = context;
        return init_R2000();
    }

    /**
     * Maps an RSSI in dBm to a 1 to 100 locating score: add 80, multiply by 2.25, round to two
     * decimals, clamp, then truncate. For example, -60 gives 20 * 2.25 = 45; -30 gives 112.5,
     * clamped to 100; -85 gives -11.25, clamped to 1.
     */
    private int getValue(float rssi) {
        float var = rssi + 100 - 20;
        var = var * 2.25f;

        var = NumberUtility.round(2, var);
        if (var > 100) {
            var = 100;
        }
        if (var < 1) {
            var = 1;
        }
        return (int) var;
    }

    /**
     * 根据版本字符构造模块版本名称
     *
     * @param arrs
     * @param v
     * @return
     */
    private String makeVersion(char[] arrs, String v) {
        // When the first char is 'V' (86) and the second is '3', '5' or '7', the leading 'V' is
        // replaced by a matching prefix, so "V5.1.2" becomes "E510_V5.1.2". Any other input is
        // returned unchanged.
        Log.e(TAG, "getHardwareType() v:" + v + " arrs[0]=" + arrs[0] + "  arrs[1]=" + arrs[1]);
        if (arrs[0] == 86) {//'V'
            switch (arrs[1]) {
                case '3':
                    v = "E310_V" + v.substring(1, v.length());
                    break;
                case '5':
                    v = "E510_V" + v.substring(1, v.length());
                    break;
                case '7':
                    v = "E710_V" + v.substring(1, v.length());
                    break;
            }
        }

        return v;
    }

    /**
     * Builds the version from three raw digit values. For example, (5, 1, 2) gives "E510_V5.1.2".
     * A first value other than 3, 5 or 7 yields an empty string, not null.
     */
    private String makeVersion1(int a, int b, int c) {
        String v = "";
        switch (a) {
            case 3:
                v = "E310_V" + a + "." + b + "." + c;
                break;
            case 5:
                v = "E510_V" + a + "." + b + "." + c;
                break;
            case 7:
                v = "E710_V" + a + "." + b + "." + c;
                break;
            default:
                break;
        }
        Log.e(TAG, "makeVersion1：" + v);

        return v;
    }

    /**
     * 获取硬件版本
     *
     * @return 硬件版本, 失败返回null
     */
    @Override
    public String getHardwareVersion() {
        // Returns null before init has marked the module powered. The reply holds a status in
        // element 0, the payload length in element 1, and the payload from element 2 onward.
        if (!isPowerOn())
            return null;
        String v = null;
        char[] result = getDeviceAPI().UHFGetHardwareVersionType();
        if (result != null && result[0] == 0x00) {
            char len = result[1];
            // The payload's last char sits at index len + 1. If that char is above '9', it is
            // taken as a number: the preceding chars are kept as text and its value minus 48 is
            // appended. For example, len 4 with payload "V1." followed by ':' (58) gives "V1.10".
            if (result[len + 1] > '9') { // 最后一个字符不是数字字符时，按数值拼接
                char[] keyChar = Arrays.copyOfRange(result, 2, len + 1);
                String defaultVersion = new String(keyChar);
                v = defaultVersion + (result[len + 1] - 48);
                return v;
            }
            // Otherwise the whole payload of result[1] chars is used as the version text.
            char[] keyChar = Arrays.copyOfRange(result, 2, result[1] + 2);
            v = new String(keyChar);

        } else {
            Log.e(TAG, "getHardwareType() err:" + result[0]);
        }
        return v;
    }

    /**
     * 获取模块版本
     *
     * @return 模块版本, 失败返回null
     */
    @Override
    public synchronized String getVersion() {
        // Returns null when not powered. If payload positions 1, 3 and 5 all hold chars no greater
        // than '9', the payload is treated as text and passed to makeVersion; for example,
        // "V5.1.2" gives "E510_V5.1.2". Otherwise those three positions are read as raw values
        // offset by '0' and passed to makeVersion1.
        if (!isPowerOn())
            return null;
        char[] result = getDeviceAPI().UHFGetHwType();
        if (result != null && result[0] == 0x00) {
            char[] keyChar = Arrays.copyOfRange(result, 2, result[1] + 2);
            Log.e(TAG, "result： " + Arrays.toString(keyChar));
            for (int i = 0; i < keyChar.length; i++) {
                Log.e(TAG, "数组索引第" + i + "位 int值:" + (int) keyChar[i]);
            }
            if (keyChar[1] <= '9' && keyChar[3] <= '9' && keyChar[5] <= '9') {
                char[] versionChar = Arrays.copyOfRange(result, 2, result[1] + 2);
                return makeVersion(versionChar, new String(versionChar));
            }
            return makeVersion1(keyChar[1] - 48, keyChar[3] - 48, keyChar[5] - 48);
        }
        Log.e(TAG, "getHardwareType() err:" + result[0]);
        return null;
    }

    /**
     * Releases power by the path chosen at power-up: Module when isPowerOnBySystem is set,
     * otherwise UHFFree on the configured device name. It always clears powerOn, reports
     * DISCONNECTED and resets isPowerOnBySystem, so setPowerOnBySystem must be called again before
     * each init that should use the system path. The return is always true.
     */
    private boolean powerOff() {

        if (isPowerOnBySystem) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            int err = getDeviceAPI().UHFFree(config.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + err);
        }
        setPowerOn(false);
        setConnectStatus(ConnectionStatus.DISCONNECTED);
        isPowerOnBySystem = false;
        return true;
    }

    /**
     * Reports CONNECTING before powering, so a status callback sees the transition. On the system
     * path, result is never changed, so the method returns true unless Module.powerOn returns
     * false. On the SDK path, only a UHFInit return of 0 counts as success.
     */
    private boolean powerOn() {
        setConnectStatus(ConnectionStatus.CONNECTING);

        int result = 0;
        if (isPowerOnBySystem) {
            try {
                if (!Module.getInstance().powerOn(context, 3)) {
                    Log.e(TAG, "uhf PowerOn fail!");
                    setConnectStatus(ConnectionStatus.DISCONNECTED);
                    return false;
                }
            } catch (ConfigurationException e) {
                Log.e(TAG, "powerOn: exception !" + e);
            }
        } else {
            result = getDeviceAPI().UHFInit(config.getDeviceName());
        }

        return result == 0;
    }

    /**
     * 用于初始化UHF模块
     * 由于模块的初始化需要一些时间，因此该方法可能需要一些时长，因此，
     * 建议使用时在独立的线程（UI线程除外）中使用该方法
     *
     * @return
     */
    public synchronized boolean init() {

        // Powers up, then opens the UART with UHFOpenAndConnect_Ex; any return of 0 or above
        // counts as connected. When the open fails, the UART is closed first, and every failure
        // path ends in powerOff, so the status always ends as DISCONNECTED and powerOn as false.
        if (powerOn()) {
            int result = getDeviceAPI().UHFOpenAndConnect_Ex(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if (result > -1) {
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            } else {
                getDeviceAPI().UHFCloseAndDisconnect();
                Log.e(TAG, "init() err UHFOpenAndConnect_Ex result:" + result);
            }
        } else {
            Log.e(TAG, "init() err UHFInit result:" + -1);
        }
        powerOff();
        return false;
    }

    /**
     * 使用UHFOpenAndConnect初始化UHF模块
     *
     * @return
     */
    @Override
    public synchronized boolean init_R2000() {

        // Same sequence as init(), but opens with UHFOpenAndConnect. init(Context) uses this path.
        if (powerOn()) {
            int result = getDeviceAPI().UHFOpenAndConnect(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if (result > -1) {
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            } else {
                getDeviceAPI().UHFCloseAndDisconnect();
                Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
            }
        } else {
            Log.e(TAG, "init() err UHFInit result:" + -1);
        }

        powerOff();

        return false;
    }

    /**
     * 用于释放UHF模块
     *
     * @return
     */
    @Override
    public synchronized boolean free() {
        // Returns false when the module was never powered. Clearing isWorking lets the polling
        // threads leave their loops on their next check; the threads are not joined, only their
        // references are dropped so that the next start creates new ones. Pending CLEAN (value 1)
        // decay messages are removed before power is released.
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return false;
        }
        getDeviceAPI().UHFCloseAndDisconnect();
        setWorking(false);
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        readTagThread = null;

        if (handler != null) {
            handler.removeMessages(1);
        }

        powerOff();
        return true;
    }

    /**
     * 获取最后一次的错误码
     *
     * @return
     */
    @Override
    public int getErrCode() {
        // Reads the module's last error code through DeviceAPI; the value is not cached here.
        return getDeviceAPI().GetLastError();
    }

    /**
     * 选择盘点标签的模式
     *
     * @param isFastID 是否快速识别
     * @return
     */
    @Override
    public synchronized boolean setFastID(boolean isFastID) {

        // Sends 1 to enable or 0 to disable; any nonzero return is logged and reported as false.
        int result = getDeviceAPI().UHFSetFastID((char) (isFastID ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFastID() err :" + result);
            return false;
        }
    }

    /**
     * 获取Gen2参数
     *
     * @return
     */
    @Override
    public Gen2Entity getGen2() {
        // The reply holds a status in element 0 and a length in element 1, with the Gen2 fields
        // from element 2. The debug dump reads fixed indices 0 to 15 of the raw reply.
        if (DEBUG)
            Log.i(TAG, "GetGen2()=========");
        char[] result = getDeviceAPI().GetGen2();
        if (result[0] == 0x00) {
            if (DEBUG) {
                String result0 = String.valueOf((int) result[0]);
                String result1 = String.valueOf((int) result[1]);
                String result2 = String.valueOf((int) result[2]);
                String result3 = String.valueOf((int) result[3]);
                String result4 = String.valueOf((int) result[4]);
                String result5 = String.valueOf((int) result[5]);
                String result6 = String.valueOf((int) result[6]);
                String result7 = String.valueOf((int) result[7]);
                String result8 = String.valueOf((int) result[8]);
                String result9 = String.valueOf((int) result[9]);
                String result10 = String.valueOf((int) result[10]);
                String result11 = String.valueOf((int) result[11]);
                String result12 = String.valueOf((int) result[12]);
                String result13 = String.valueOf((int) result[13]);
                String result14 = String.valueOf((int) result[14]);
                String result15 = String.valueOf((int) result[15]);
                Log.i(TAG, "result data[0]=" + result0 + "leng data[1]=" + result1 + "target data[2]=" +
                        result2 + ",action data[3]=" + result3 + ",t data[4]=" + result4 + ",q data[5]=" + result5 + ",startQ data[6]="
                        + result6 + ",minQ data[7]=" + result7 + ",maxQ data[8]=" + result8 + ",dr data[9]=" + result9 + ",coding data[10]="
                        + result10 + ", p data[11]=" + result11 + ",Sel data[12]=" + result12 + ",Session data[13]=" + result13 + ",g data[14]="
                        + result14 + ",linkFrequency data[15]=" + result15);
            }

            // Payload positions 0 to 13 map, in order, to select target, action and truncate, then
            // Q, startQ, minQ, maxQ, DR, M, TRext, Sel, Session, query target and link frequency.
            char[] keyChar = Arrays.copyOfRange(result, 2, result[1] + 2);
            Gen2Entity gen2Entity = new Gen2Entity();
            gen2Entity.setSelectTarget(keyChar[0]);
            gen2Entity.setSelectAction(keyChar[1]);
            gen2Entity.setSelectTruncate(keyChar[2]);
            gen2Entity.setQ(keyChar[3]);
            gen2Entity.setStartQ(keyChar[4]);
            gen2Entity.setMinQ(keyChar[5]);
            gen2Entity.setMaxQ(keyChar[6]);
            gen2Entity.setQueryDR(keyChar[7]);
            gen2Entity.setQueryM(keyChar[8]);
            gen2Entity.setQueryTRext(keyChar[9]);
            gen2Entity.setQuerySel(keyChar[10]);
            gen2Entity.setQuerySession(keyChar[11]);
            gen2Entity.setQueryTarget(keyChar[12]);
            gen2Entity.setLinkFrequency(keyChar[13]);
            return gen2Entity;
        } else {
            if (DEBUG)
                Log.i(TAG, "error=" + result[0]);
        }
        return null;
    }

    /**
     * 设置Gen2参数
     *
     * @param gen2Entity
     * @return
     */
    @Override
    public boolean setGen2(Gen2Entity gen2Entity) {

        // Each entity field is narrowed to a char in the same order that getGen2 reads them back;
        // only a native return of 0 counts as success.
        int result;
        int target = gen2Entity.getSelectTarget();
        int action = gen2Entity.getSelectAction();
        int t = gen2Entity.getSelectTruncate();
        int q = gen2Entity.getQ();
        int startQ = gen2Entity.getStartQ();
        int minQ = gen2Entity.getMinQ();
        int maxQ = gen2Entity.getMaxQ();
        int dr = gen2Entity.getQueryDR();
        int coding = gen2Entity.getQueryM();
        int p = gen2Entity.getQueryTRext();
        int Sel = gen2Entity.getQuerySel();
        int Session = gen2Entity.getQuerySession();
        int g = gen2Entity.getQueryTarget();
        int linkFrequency = gen2Entity.getLinkFrequency();
        if (DEBUG)
            Log.i(TAG, "target=" + String.valueOf(target) + ",action=" + String.valueOf(action)
                    + ",t=" + String.valueOf(t) + ",q=" + String.valueOf(q) + ",startQ="
                    + String.valueOf(startQ) + ",minQ=" + String.valueOf(minQ) + ",maxQ="
                    + String.valueOf(maxQ) + ",dr=" + String.valueOf(dr) + ",coding="
                    + String.valueOf(coding) + ", p=" + String.valueOf(p) + ",Sel=" + String.valueOf(Sel)
                    + ",Session=" + String.valueOf(Session) + ",g=" + String.valueOf(g) + ",linkFrequency="
                    + String.valueOf(linkFrequency));
        result = getDeviceAPI().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ,
                (char) maxQ, (char) dr, (char) coding, (char) p, (char) Sel, (char) Session, (char) g, (char) linkFrequency);
        return result == 0;
    }

    /**
     * 设置串口
     */
    @Override
    public synchronized void setUart(String port) {
        // Because the device name becomes "unknown", later UHFInit and UHFFree calls receive that
        // name, and the GPIO power helpers no longer match their device check.
        config.setUart(port);
        //重新设置串口后设备名称未知
        config.setDeviceName("unknown");
    }

    /**
     * Set true only after a successful UART open in init or init_R2000, and cleared by powerOff.
     */
    protected void setPowerOn(boolean isPowerOn) {
        powerOn = isPowerOn;
    }

    /**
     * free, stopInventory, startLocation and the version getters check this flag before touching
     * the module.
     */
    @Override
    public boolean isPowerOn() {
        return powerOn;
    }

    /**
     * Protected, so subclasses can read and change the powered state directly.
     */
    protected boolean powerOn = false;

    /**
     * Chooses the Module power path for the next powerOn and powerOff. powerOff resets the choice,
     * so it holds for one init/free cycle only.
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        isPowerOnBySystem = true;

        //上下电时需要作为参数传入
        this.context = context;
    }

    /**
     * 获取当前功率
     *
     * @return 功率值, -1 表示出错
     */
    @Override
    public synchronized int getPower() {
        // Returns the char at element 1 as the power value when the status is 0x00, and -1
        // otherwise.
        char[] result = getDeviceAPI().UHFGetPower();
        if (result != null && result[0] == 0x00) {
            return result[1];
        }
        Log.e(TAG, "getPower() err :" + (int) result[0]);
        return -1;
    }

    /**
     * 读取内部温度
     *
     * @return 温度值, 失败返回-1
     */
    @Override
    public synchronized int getTemperature() {
        // Returns -1 when the reply is null or the status is not 0x00.
        char[] result = getDeviceAPI().GetTemperature();
        if (result != null && result[0] == 0x00) {
            int ret = 0;
            // A high byte of 0xF0 or more marks a negative reading, the 16-bit two's complement of
            // the magnitude in hundredths of a degree. Example: 0xFF38 = 65336 gives -(200 / 100) =
            // -2. Integer division truncates toward zero.
            if (result[1] >= 0xF0) {
                // Elements 1 and 2 are joined as the high and low bytes of a 16-bit value by
                // formatting them as hex and parsing the text back.
                ret = Integer.valueOf(StringUtility.chars2HexString(new char[]{result[1], result[2]}, 2), 16);
                ret = -((65536 - ret) / 100);
            } else {
                // Positive readings are hundredths of a degree, so 0x0A28 = 2600 gives 26; integer
                // division drops the fraction.
                ret = Integer.valueOf(StringUtility.chars2HexString(new char[]{result[1], result[2]}, 2), 16);
                ret = ret / 100;
            }
            return ret;
        }
        return -1;
    }

    /**
     * 模组升级开始
     *
     * @return true：成功；false：失败
     */
    @Override
    public synchronized boolean uhfStartUpdate() {
        // Starts a firmware update. Data then goes through uhfUpdating, and uhfStopUpdate ends the
        // update.
        return DeviceAPI.getInstance().UHFStartUpdate() == 0;
    }

    /**
     * 发送升级数据
     *
     * @param data
     * @return
     */
    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        // Unless the boot type recorded by uhfJump2Boot is 3, each chunk is copied into a fresh
        // 64-byte buffer. A shorter chunk is zero-padded, so 40 bytes become 64 with 24 trailing
        // zeros, and a longer chunk keeps only its first 64 bytes. With type 3 the caller's array
        // is sent at its own length.
        byte[] bytBuf = new byte[64];
        if (type != 3) {//type为3时直接发送原数据，否则按64字节发送
            if (data.length < 64) {
                for (int i = 0; i < data.length; i++) {
                    bytBuf[i] = data[i];
                }
            } else {
                for (int i = 0; i < 64; i++) {
                    bytBuf[i] = data[i];
                }
            }
            data = bytBuf;
        }

        return DeviceAPI.getInstance().UHFUpdating(data, data.length) == 0;
    }

    /**
     * 模组升级结束
     *
     * @return true：成功；false：失败
     */
    @Override
    public synchronized boolean uhfStopUpdate() {
        return DeviceAPI.getInstance().UHFStopUpdate() == 0;
    }

    /**
     * 获取IO控制状态
     *
     * @return 成功返回两个字节的状态，失败返回null
     */
    public byte[] getInputStatus() {
        // When status byte 0 is zero, returns bytes 1 and 2 of the reply as the two status bytes;
        // otherwise it returns null.
        byte[] result = getDeviceAPI().UHFGetIoControl();
        byte[] ret = null;
        if (result[0] == 0) {
            ret = Arrays.copyOfRange(result, 1, 3);
        }
        return ret;
    }

    /***
     * 芯片上电
     * @return 0
     */
    public synchronized int uhfPowerOn_11() {
        // Acts only when the configured device name equals the one string checked here. It then
        // drives three GPIO lines high and waits 100 ms; other names are only logged. The return
        // is 0 in every case, including when an exception is caught.
        Module module;
        String deviceName;
        try {
            module = Module.getInstance();
            deviceName = config.getDeviceName();
            if (deviceName.equals("C72_6765")) {
                module.ioctl_gpio(165, true);
                module.ioctl_gpio(158, true);
                module.ioctl_gpio(155, true);
                Thread.sleep(100);
            } else {
                Log.e(TAG, "uhfPowerOn_11: need add gpio init, DeviceName is " + deviceName);
            }
        } catch (Exception e) {
            Log.e(TAG, "uhfPowerOn_11: exception !" + e);
        }
        return 0;
    }

    /**
     * 芯片下电
     * @return 0
     */
    public synchronized int uhfPowerOff_11() {
        // Mirror of uhfPowerOn_11: for the same device name it drives the same three lines low in
        // reverse order and waits 100 ms, and it always returns 0.
        Module module;
        String deviceName;
        try {
            module = Module.getInstance();
            deviceName = config.getDeviceName();
            if (deviceName.equals("C72_6765")) {

                module.ioctl_gpio(155, false);
                module.ioctl_gpio(158, false);
                module.ioctl_gpio(165, false);
                Thread.sleep(100);
            } else {
                Log.e(TAG, "uhfPowerOff_11: need add gpio init, DeviceName is " + deviceName);
            }
        } catch (Exception e) {
            Log.e(TAG, "uhfPowerOff_11: exception !" + e);
        }
        return 0;
    }


    /**
     * Boot type used by uhfUpdating to choose between the 64-byte padded send and the raw send. It
     * starts at 1.
     */
    int type = 1;

    /**
     * 切换到Boot模式
     *
     * @return 如果切换成功，则返回true；否则，返回false。
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        // Resets the recorded type to 1, so later update chunks are padded to 64 bytes.
        type = 1;
        return DeviceAPI.getInstance().UHFJump2Boot() == 0;
    }

    /**
     * 按指定类型切换到Boot模式
     *
     * @param type 类型
     * @return 如果切换成功，则返回true；否则，返回false。
     */
    @Override
    public boolean uhfJump2Boot(int type) {
        // The type is recorded before the module call, so it stays changed even when the jump
        // fails.
        this.type = type;
        return DeviceAPI.getInstance().UHFToBoot(type) == 0;
    }

    /**
     * 设置EPC、User、Reserved的盘点模式
     *
     * @param mode           模式，3时包含Reserved区
     * @param reservedPtr    Reserved起始
     * @param reservedLength Reserved长度
     * @param userPtr        User起始
     * @param userLength     User长度
     * @return true：成功；false：失败
     */
    @Override
    public boolean setEPCAndUserReservedModeEx(int mode, int reservedPtr, int reservedLength,
                                               int userPtr, int userLength){
        // The native call takes the user range before the reserved range, which is the reverse of
        // this method's parameter order.
        int result = getDeviceAPI().UHFSetEPCTIDUSERAddrLength(
                (char) mode,
                (char) userPtr,
                (char) userLength,
                (char) reservedPtr,
                (char) reservedLength);
        // On success in mode 3, TidLength becomes userLength, so the parsers treat the first
        // userLength words of the block as user data, held under TID until they swap fields, and
        // the rest as reserved. For example, userLength 4 puts 8 bytes in user. Any other mode
        // restores the 6-word TID split.
        if (result == 0) {
            if (mode != 3) {
                TidLength = 6;
                isContainReserved = false;
            } else {
                TidLength = userLength;
                isContainReserved = true;
            }
            return true;
        } else {
            Log.e(TAG, "setEPCAndUserReservedModeEx() err :" + result);
            return false;
        }
    }

    /**
     * 锁标签
     *
     * @param password 密码
     * @param lockData 锁的类型
     * @return 执行成功：true，执行失败：false
     */
    @Override
    public synchronized boolean lockMem(String password, String lockData) {
        // Delegates to the full lockMem with filter bank 1 and filter length 0; the full overload
        // then replaces the empty filter data with "00", so no filter is applied.
        StringUtility.hexString2Chars(password);
        StringUtility.hexString2Chars(lockData);
        boolean result = lockMem(password, 1, 0, 0, "", lockData);
        if (!result) {
            Log.e(TAG, "lockMem() err :" + result);
            return false;
        }
        return true;
    }

    /**
     * 设置为只盘点EPC的模式
     *
     * @return true：成功；false：失败
     */
    @Override
    public synchronized boolean setEPCMode() {
        // Mode 0 with a zero user range. The parser state is reset to the 6-word TID split without
        // the reserved swap.
        int result = getDeviceAPI().UHFSetEPCUserMode(
                (char) 0x00,//epc tid user mode
                0,          //user start addr
                0,          //user length
                0);

        // The parser state changes only after the module accepts the mode, so a failed call leaves
        // the previous parsing layout in place.
        if (result == 0) {
            isContainReserved = false;
            TidLength = 6;
            return true;
        } else {
            Log.e(TAG, "setEPCUSERMode() err :" + result);
            return false;
        }
    }

    /**
     * 设置为盘点EPC、TID和User的模式
     *
     * @param userPtr    User起始地址
     * @param userLength User长度
     * @return true：成功；false：失败
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(int userPtr, int userLength) {
        // Mode 2 carries the user start address and length; the fourth argument stays 0.
        int result = getDeviceAPI().UHFSetEPCUserMode(
                (char) 0x02, //epc tid user mode
                userPtr,     //user start addr
                userLength,  //user length
                0);

        if (result == 0) {
            isContainReserved = false;
            TidLength = 6;
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
            return false;
        }
    }

    /**
     * 设置为盘点EPC和TID的模式
     *
     * @return true：成功；false：失败
     */
    @Override
    public boolean setEPCAndTIDMode() {
        // Mode 1 with a zero user range; the parser state is reset the same way as in setEPCMode.
        int result = getDeviceAPI().UHFSetEPCUserMode(
                (char) 0x01, //epc tid user mode
                0,           //user start addr
                0,           //user length
                0);

        if (result == 0) {
            isContainReserved = false;
            TidLength = 6;
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDMode() err :" + result);
            return false;
        }
    }

    /**
     * 开始盘点标签
     *
     * @return true：成功；false：失败
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // Delegates with maskMem 0, maskAddr 0 and maskLen 6.
        return this.startInventoryTag(0, 0, 6);
    }

    /**
     * 开始盘点标签，设置了盘点回调时启动InventoryThread
     *
     * @param maskMem
     * @param maskAddr
     * @param maskLen
     * @return
     */
    @Override
    public synchronized boolean startInventoryTag(int maskMem, int maskAddr, int maskLen) {
        // A second start while isWorking is set is refused, so only one inventory runs at a time.
        if (isWorking()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        int result = getDeviceAPI().UHFInventory_EX_cnt(
                (char) maskMem,
                (char) maskAddr,
                (char) maskLen);
        if (result == 0) {
            // isWorking is set before the thread starts, so InventoryThread's loop does not exit
            // at once.
            setWorking(true);
            // The thread and handler are created only when an inventory callback is already set.
            // Without one, the caller must poll readTagFromBuffer itself; a callback set after
            // this call takes effect only at the next start.
            if (inventoryCallback != null) {
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }

                if (handler == null) {
                    handler = new MessageHandler(context);
                }
            }
            return true;
        } else {
            Log.e(TAG, "startInventory() err :" + result);
            return false;
        }
    }

    /**
     * 判断是否在盘点
     *
     * @return
     */
    @Override
    public boolean isWorking() {
        // Read without a lock by both polling threads as their loop condition.
        return isWorking;
    }

    /**
     * 设置盘点状态
     *
     * @param isWorking
     */
    private void setWorking(boolean isWorking) {
        // Clearing this flag is the only signal that stops InventoryThread and LocationReadThread.
        this.isWorking = isWorking;
    }

    /**
     * 停止标签盘点
     *
     * @return true：成功；false：失败
     */
    @Override
    public synchronized boolean stopInventory() {
        // Requires a powered module. isWorking is cleared and the thread references are dropped
        // whatever UHFStopGet returns, so the polling loops end even when the stop command fails.
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return false;
        }

        int result = getDeviceAPI().UHFStopGet();
        setWorking(false);
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        readTagThread = null;

        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "stopInventory() err :" + result);
            return false;
        }
    }

    /**
     * Message code for inventory tags; it differs from MSG_LOCATION (0) and CLEAN (1), which share
     * the same handler.
     */
    private final int MSG_UHFTAG = 2;

    /**
     * 打印盘点到的EPC的回调
     */
    static class InventoryCallbackTest implements IUHFInventoryCallback {
        /**
         * Logs the EPC of each non-null tag and does nothing for null.
         */
        @Override
        public void callback(UHFTAGInfo info) {
            if (info != null) {
                String epc = info.getEPC();
                Log.e(TAG, "dev: InventoryCallbackTest: epc=" + epc);
            }
        }
    }

    /**
     * 盘点时不断读取缓存中的标签
     */
    class InventoryThread extends Thread {
        /**
         * Each readTagFromBuffer call takes the instance lock. A tag with a non-empty EPC is
         * posted to the handler; an empty read waits 1 ms before trying again, which keeps the
         * loop from spinning on an empty buffer.
         */
        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            while (isWorking()) {
                UHFTAGInfo strUII = readTagFromBuffer();
                if (strUII != null && !TextUtils.isEmpty(strUII.getEPC())) {
                    handler.sendMessage(handler.obtainMessage(MSG_UHFTAG, strUII));
                } else {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "end InventoryThread!");
        }
    }

    /**
     * Bound to the main looper regardless of the context passed in, so both the inventory and
     * locating callbacks run on the main thread.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Context context) {
            super(Looper.getMainLooper());

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A new reading cancels any pending decay, converts the RSSI with getValue,
                // reports it with true, and schedules CLEAN for 1000 ms later, so the score starts
                // to drop only after a second with no new reading.
                case MSG_LOCATION:
                    handler.removeMessages(CLEAN);
                    lastValue = getValue((Float) msg.obj);
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, true);
                    }
                    // 没有新值时逐步降低定位值
                    handler.sendEmptyMessageDelayed(CLEAN, 1000);
                    break;
                // Each step lowers the score by 4, reports it with false, and reschedules itself
                // after 20 ms while the score stays above 0. Starting from 45, the reports run 41,
                // 37, and so on down to 1, then -3, and then stop, so the last report can be zero
                // or negative.
                case CLEAN:
                    lastValue = lastValue - 4;
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(lastValue, false);
                    }
                    if (lastValue > 0) {
                        handler.sendEmptyMessageDelayed(CLEAN, 20);
                    }
                    break;
                // Delivers the tag posted by InventoryThread; nothing happens if the callback was
                // cleared in the meantime.
                case MSG_UHFTAG:
                    if (inventoryCallback != null) {
                        inventoryCallback.callback((UHFTAGInfo) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * 定位时不断读取标签的RSSI
     */
    private class LocationReadThread extends Thread {

        /**
         * Clears the shared buffer and reads one record, returning null when none is waiting. The
         * record layout matches readTagFromBuffer: the PC+EPC length, PC and EPC, a two-char
         * TID/user length, that block, then two RSSI chars.
         */
        private String readRssi() {
            for (int i = 0; i < uhfdata.length; i++) {
                uhfdata[i] = 0;
            }
            if (getDeviceAPI().UHFGetReceived_EX2(uhfdata) <= 0) {
                return null;
            }
            // Element 0 counts the PC+EPC bytes that start at index 1, so 14 gives epcend 15 and
            // tidstart 17.
            int epcend = uhfdata[0] + 1;
            int tidstart = epcend + 2;
            // The TID/user length is big-endian: the high char is shifted by 8 and combined with
            // the low char.
            int tidlen = uhfdata[epcend] << 8;
            int tidend = (uhfdata[epcend + 1] | tidlen) + tidstart;
            int rssistart = tidstart;
            int rssiend;
            // When a TID/user block is present, the RSSI follows it; otherwise the RSSI sits right
            // after the length field.
            if (tidend - tidstart > 0) {
                rssistart = tidend;
                rssiend = tidend + 2;
            } else {
                rssiend = tidstart + 2;
            }
            char[] rssidata = Arrays.copyOfRange(uhfdata, rssistart, rssiend);
            // The raw 16-bit RSSI is subtracted from 65535 and divided by 10. For example, 0xFD8F
            // = 64911 gives 624 / 10 = 62.4, returned as "-62.4".
            float flrssi = (65535 - ((rssidata[0] & 0xFF) << 8 | rssidata[1] & 0xFF)) / 10f;
            // Only readings strictly between 0 and 100 are kept; anything else returns null as if
            // nothing had been read.
            if (flrssi < 100 && flrssi > 0) {
                return "-" + NumberUtility.round(2, flrssi);
            }
            return null;
        }

        @Override
        public void run() {
            new ArrayList<>();
            System.currentTimeMillis();
            while (isWorking()) {
                String rssi;
                // Each read holds the instance lock, which keeps synchronized commands such as
                // stopInventory from running in the middle of a buffer read.
                synchronized (MtkUhfManager.this) {
                    rssi = readRssi();
                }
                if (rssi != null) {
                    // The negative dBm string becomes a float for getValue; for example, "-62.4"
                    // later gives (17.6 * 2.25) = 39.6, which is shown as 39.
                    float value = NumberUtility.round(2, Float.parseFloat(rssi));
                    handler.sendMessage(handler.obtainMessage(MSG_LOCATION, Float.valueOf(value)));
                    continue;
                }
                // Waits 10 ms only when no usable reading arrived; a successful read loops again
                // at once.
                SystemClock.sleep(10);
            }
        }
    }

    /**
     * 读取标签EPC、TID、UserData
     *
     * @return TAG的数据
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // The whole buffer is zeroed first so bytes from a longer earlier record cannot be parsed
        // as part of this one.
        for (int i = 0; i < uhfdata.length; i++) {
            uhfdata[i] = 0;
        }

        // A length of zero or less means no record is waiting; null lets InventoryThread fall back
        // to its 1 ms wait.
        int strlen = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
        if (strlen <= 0) {
            return null;
        }

        String strTemp = "";
        UHFTAGInfo strtemp = new UHFTAGInfo();
        // Element 0 counts the PC+EPC bytes starting at index 1; for example, 14 gives epcend 15,
        // and the two-char TID/user length follows at 15 and 16.
        int epcend = uhfdata[0] + 1;
        int tidstart = epcend + 2;
        // The big-endian TID/user length is added to tidstart; for example, 0x00, 0x14 = 20 gives
        // tidend 37.
        int tidend = (uhfdata[epcend] << 8 | uhfdata[epcend + 1]) + tidstart;
        int rssistart;

        // The first TidLength * 2 bytes of the block become the TID, and anything past them
        // becomes user data. With TidLength 6 and a 20-byte block, that is a 12-byte TID and 8
        // bytes of user data.
        if ((tidend - tidstart) > 0) {
            int lengthtemp = TidLength * 2;
            char[] tid_user = Arrays.copyOfRange(uhfdata, tidstart, tidend);
            if (tid_user.length > lengthtemp) {
                char[] user = Arrays.copyOfRange(tid_user, lengthtemp, tid_user.length);
                strtemp.setUser(StringUtility.chars2HexString(user, user.length));
            }
            strtemp.setTid(StringUtility.chars2HexString(tid_user, lengthtemp));
            rssistart = tidend;
        } else {
            strtemp.setTid("");
            rssistart = tidstart;
        }
        // Two RSSI chars follow the block, or the length field when there is no block, and two
        // antenna chars follow the RSSI.
        int antstart = rssistart + 2;
        int antend = antstart + 2;
        try {
            char[] antdata = Arrays.copyOfRange(uhfdata, antstart, antend);//ant
            char[] tagdata3 = Arrays.copyOfRange(uhfdata, rssistart, antstart);//rssi
            char[] tagdata = Arrays.copyOfRange(uhfdata, 1, 3);//PC
            char[] tagdata1 = Arrays.copyOfRange(uhfdata, 3, epcend);//EPC
            // The antenna number is little-endian, so 0x01, 0x00 gives antenna 1.
            int strant = (antdata[0] & 0xFF) | (antdata[1] & 0xFF) << 8;

            String rssistr = StringUtility.chars2HexString(tagdata3, tagdata3.length);
            String pcstr = StringUtility.chars2HexString(tagdata, tagdata.length);
            String epcstr = StringUtility.chars2HexString(tagdata1, tagdata1.length);

            // The RSSI uses the same 65535-minus-raw conversion as readRssi; for example, 0xFC18 =
            // 64536 gives 99.9, formatted as "-99.90".
            int rssi = Integer.parseInt(rssistr, 16);
            float flrssi = (65535 - rssi) / 10f;
            // This path accepts values strictly between 0 and 200, unlike the 100 limit in
            // readRssi; anything else is stored as "N/A".
            if (flrssi < 200 && flrssi > 0) {
                DecimalFormat df = new DecimalFormat("##0.00");
                strTemp = "-" + df.format(flrssi);
            } else {
                strTemp = "N/A";
            }

            strtemp.setAnt(strant + "");
            strtemp.setRssi(strTemp);
            strtemp.setPc(pcstr);
            strtemp.setEPC(epcstr);
            strtemp.setEpcBytes(StringUtility.charsTobytes(tagdata1, tagdata1.length));

            // Runs after every field has been set, so the swap sees the split that TidLength
            // produced.
            if (isContainReserved) {
                //包含Reserved区时，Tid字段中是User数据，User字段中是Reserved数据
                strtemp.setReserved(strtemp.getUser());
                strtemp.setUser(strtemp.getTid());
                strtemp.setTid(null);
            }
            return strtemp;
        } catch (Exception e) {
            Log.e("CW_ERR", "exception=" + e.toString() + "  data=" + StringUtility.chars2HexString(uhfdata, strlen));
        }

        return null;
    }

    /**
     * 单次盘点标签
     *
     * @return TAG的数据, 失败返回null
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        // Returns null when the reply is null or its status is not 0x00. Unlike the buffer path,
        // the payload here starts after a three-char header of status plus two length chars.
        char[] result = getDeviceAPI().UHFInventorySingleEPCTIDUSER();
        if (result != null && result[0] == 0x00) {
            // With a zero high length char, this evaluates to the low length plus 3, the index
            // just past the data; a length of 30 gives 33.
            int totalLen = (result[1] << 8) | (result[2] + 3);
            UHFTAGInfo tagInfo = new UHFTAGInfo();
            // Element 3 counts the PC+EPC bytes. The PC sits at 4 and 5 and the EPC runs from 6,
            // so 14 gives epcend 18 and tidstart 20.
            int epcend = result[3] + 4;
            int tidstart = epcend + 2;
            // The TID/user length is big-endian, as in readTagFromBuffer, and the block is split
            // the same way by TidLength.
            int tidend = (result[epcend] << 8 | result[epcend + 1]) + tidstart;
            int rssistart;
            if (tidend - tidstart > 0) {
                int lengthtemp = TidLength * 2;
                char[] tid_user = Arrays.copyOfRange(result, tidstart, tidend);
                if (tid_user.length > lengthtemp) {
                    char[] user = Arrays.copyOfRange(tid_user, lengthtemp, tid_user.length);
                    tagInfo.setUser(StringUtility.chars2HexString(user, user.length));
                }
                tagInfo.setTid(StringUtility.chars2HexString(tid_user, lengthtemp));
                rssistart = tidend;
            } else {
                tagInfo.setTid("");
                rssistart = tidstart;
            }
            // Here the RSSI takes two chars but the antenna takes only one, which is read directly
            // as its number.
            int rssiend = rssistart + 2;
            int antstart = rssiend;
            int antend = rssiend + 1;
            // 数据长度不够时不解析RSSI或天线号
            if (totalLen < rssiend) {
                rssistart = 0;
                rssiend = 0;
                antstart = 0;
                antend = 0;
            } else if (totalLen < antend) {
                antstart = 0;
                antend = 0;
            }
            // A zeroed range gives an empty array, and the antenna stays unset because antend is
            // 0.
            char[] antdata = Arrays.copyOfRange(result, antstart, antend);
            String rssistr = "";
            if (rssiend > 0) {
                char[] rssidata = Arrays.copyOfRange(result, rssistart, rssiend);
                rssistr = StringUtility.chars2HexString(rssidata, rssidata.length);
            }
            char[] pcdata = Arrays.copyOfRange(result, 4, 6);
            char[] epcdata = Arrays.copyOfRange(result, 6, epcend);
            // The antenna is recorded only when its char lies inside the data.
            if (antend > 0) {
                tagInfo.setAnt("" + (int) antdata[0]);
            }
            String pcstr = StringUtility.chars2HexString(pcdata, pcdata.length);
            String epcstr = StringUtility.chars2HexString(epcdata, epcdata.length);
            String strRssi = "N/A";
            if (rssistr != null && rssistr.length() > 0) {
                // Same conversion and 0 to 200 window as the buffer path; if the RSSI is missing
                // or out of that range, the value stays "N/A".
                float flrssi = (65535 - Integer.parseInt(rssistr, 16)) / 10f;
                if (flrssi < 200 && flrssi > 0) {
                    strRssi = "-" + new DecimalFormat("##0.00").format(flrssi);
                }
            }
            tagInfo.setEpcBytes(StringUtility.charsTobytes(epcdata, epcdata.length));
            tagInfo.setRssi(strRssi);
            tagInfo.setPc(pcstr);
            tagInfo.setEPC(epcstr);
            // Same field swap as readTagFromBuffer when the reserved mode is active.
            if (isContainReserved) {
                tagInfo.setReserved(tagInfo.getUser());
                tagInfo.setUser(tagInfo.getTid());
                tagInfo.setTid(null);
            }
            return tagInfo;
        }
        return null;
    }

    /**
     * Element 2 holds the mode; the user pointer and length in elements 3 and 4 are read only for
     * mode 2. Returns null on failure.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        char[] result = getDeviceAPI().UHFGetEPCTIDUSERMode();
        if (result != null && result[0] == 0x00) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(result[2]);
            if (result[2] == 0x02) {
                builder.setUserPtr(result[3]);
                builder.setUserLen(result[4]);
            }
            return builder.build();
        }
        return null;
    }

    /**
     * Only the reference is stored; startInventoryTag checks it to decide whether to start
     * InventoryThread, so it must be set before the start.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    /**
     * Dropped, not joined, by stopInventory and free; the running thread ends on its own once
     * isWorking is false.
     */
    private InventoryThread inventoryThread;
    private IUHFInventoryCallback inventoryCallback;

    private LocationReadThread readTagThread = null;
    /**
     * Created lazily by startInventoryTag or startLocation and then reused; free only removes its
     * pending CLEAN messages.
     */
    private MessageHandler handler = null;
    private final int MSG_LOCATION = 0;
    private final int CLEAN = 1;
    private IUHFLocationCallback locationCallback = null;
    /**
     * Last locating score reported; CLEAN lowers it by 4 per step.
     */
    private int lastValue = 0;

    /**
     * 开始定位标签，定位值通过回调返回
     *
     * @param context
     * @param epc     标签的EPC号
     * @return
     */
    @Override
    public synchronized boolean startLocation(Context context, String epc, int bank, int ptr, IUHFLocationCallback callback) {
        // The checks run in order: a running inventory or an unpowered module returns false, while
        // a null context or empty EPC throws IllegalArgumentException.
        if (isWorking()) {
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        }
        if (!isPowerOn()) {
            return false;
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (TextUtils.isEmpty(epc)) {
            throw new IllegalArgumentException("label is null!");
        }

        // An odd number of hex chars is padded with '0' to whole bytes, so "ABC" becomes "ABC0".
        if (epc.length() % 2 == 1) {
            epc = epc + "0";
        }

        // The filter length in bits is the hex length times 4, so "ABC0" gives 16 bits, matched in
        // the given bank from ptr.
        if (!setFilter(bank, ptr, epc.length() * 4, epc)) {//字符为4bit
            Log.e(TAG, "setFilter() fail!");
            return false;
        }
        // The callback is stored before the inventory starts so the first RSSI reading can already
        // reach it.
        locationCallback = callback;
        // If an inventory callback is also set, this start creates InventoryThread too, and both
        // threads then read records from the same module buffer.
        boolean result = this.startInventoryTag();
        if (result) {
            if (handler == null) {
                handler = new MessageHandler(context);
            }

            if (readTagThread == null) {
                readTagThread = new LocationReadThread();
                readTagThread.start();
            }
            return true;
        }
        return false;
    }

    /**
     * 停止定位
     */
    @Override
    public synchronized boolean stopLocation() {
        // Clears isWorking, then stopInventory sends the stop command and drops the inventory
        // thread. The 10 ms wait gives LocationReadThread time to see the cleared flag; it is not
        // joined.
        if (isWorking()) {
            setWorking(false);
            stopInventory();
            if (readTagThread != null) {
                // Pending CLEAN messages are not removed here, so the score can keep decaying on
                // the handler after the stop.
                SystemClock.sleep(10);
                readTagThread = null;
            }
        } else {
            Log.e(TAG, "startLocation() net start!");
        }
        // Waits 100 ms, then sends a zero-length filter; setFilter turns the data into "00", which
        // clears the locating filter. The method returns true even when nothing was running.
        SystemClock.sleep(100);
        setFilter(1, 0x20, 0, "00");

        return true;
    }

    /**
     * 设置过滤
     *
     * @param bank 过滤区
     * @param ptr  过滤起始地址（bit）
     * @param cnt  过滤长度（bit），0表示不过滤
     * @param data 过滤数据，hex格式
     * @return true：成功；false：失败
     */
    @Override
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        // Negative lengths or pointers are rejected before any module call.
        if (cnt < 0 || ptr < 0) {
            return false;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(data)) {
                return false;
            }
            // The bit count is rounded up to whole bytes, and the data must hold at least that
            // many hex pairs once spaces are removed. For example, 20 bits need 3 bytes, which is
            // 6 hex chars.
            int filterBytesLen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
            if (data.replace(" ", "").length() / 2 < filterBytesLen) {
                return false;
            }
        } else {
            // A zero length always sends the one-byte mask "00", whatever data was passed.
            data = "00";
        }
        char[] mask = StringUtility.hexString2Chars(data);
        int result = getDeviceAPI().UHFSetFilter_Ex((char) 0, (char) bank, ptr, cnt, mask);
        if (result == 0) {
            return true;
        }
        Log.e(TAG, "setFilter() err :" + result);
        return false;
    }

    /**
     * 设置输出功率/dBm
     *
     * @param power 输出功率
     * @return true: success, false: failure
     */
    @Override
    public synchronized boolean setPower(int power) {
        // The value is narrowed to a char before sending; any nonzero return is logged and
        // reported as false.
        int result = getDeviceAPI().UHFSetPower((char) power);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setPower() err :" + result);
            return false;
        }
    }

    /**
     * 设置CW
     *
     * @param on
     * @return true: success, false: failure
     */
    @Override
    public boolean setCW(int on) {
        // The value is narrowed to a char; only a return of 0 counts as success.
        return getDeviceAPI().UHFSetCW((char) on) == 0;
    }

    /**
     * 获取CW
     *
     * @return CW值, -1:失败
     */
    @Override
    public synchronized int getCW() {
        // Returns element 1 when the status is 0x00, and -1 otherwise.
        char[] result = getDeviceAPI().UHFGetCW();
        if (result[0] == 0x00) {
            return result[1];
        }
        return -1;
    }

    /**
     * 设置RF链路
     *
     * @param rflink 链路类型
     * @return
     */
    @Override
    public synchronized boolean setRFLink(int rflink) {
        // The link type is narrowed to a char; any nonzero return is logged.
        int result = getDeviceAPI().UHFSetRFLink((char) rflink);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setRFLink() err :" + result);
            return false;
        }
    }

    /**
     * 获取RF链路
     *
     * @return
     */
    @Override
    public synchronized int getRFLink() {
        // A reply holding only the status byte gives -1. The value is a signed byte, so any code
        // above 127 comes back negative.
        byte[] result = getDeviceAPI().UHFGetRFLink();
        if (result != null && result[0] == 0x00) {
            if (result.length > 1) {
                return result[1];
            } else {
                return -1;
            }
        }
        Log.e(TAG, "getRFLink() err :" + result[0]);
        return -1;
    }

    /**
     * 设置频点
     *
     * @param frequency
     * @return
     */
    @Override
    public synchronized boolean setFreHop(float frequency) {
        // The float is multiplied by 1000 and truncated, so 915.25 becomes 915250.
        int result = getDeviceAPI().R2000_FreHopSet((int) (frequency * 1000));
        if (result == 0) {
            return true;
        } else {
            // A failure also resets TidLength to 6 and turns off the reserved swap, which changes
            // how later tag reads are split.
            Log.e(TAG, "setFreHop() err :" + result);
            isContainReserved = false;
            TidLength = 6;
            return false;
        }
    }

    /**
     * 设置频率
     *
     * @param FrequencyMode
     * @return
     */
    @Override
    public synchronized boolean setFrequencyMode(int FrequencyMode) {

        // Public mode codes are translated to module codes: 1→1, 2→0, 4→2, 8→4, 22→5, 128→7, 50→6,
        // 51→8, 52→9. Any other value is sent unchanged, narrowed to a char.
        switch (FrequencyMode) {
            case 1:
                FrequencyMode = 1;
                break;
            case 2:
                FrequencyMode = 0;
                break;
            case 4:
                FrequencyMode = 2;
                break;
            case 8:
                FrequencyMode = 4;
                break;
            case 22:
                FrequencyMode = 5;
                break;
            case 128:
                FrequencyMode = 7;
                break;
            case 50:
                FrequencyMode = 6;
                break;
            case 51:
                FrequencyMode = 8;
                break;
            case 52:
                FrequencyMode = 9;
                break;
        }
        // getFrequencyMode applies the reverse table, so a mode set here reads back as the same
        // public code.
        int result = getDeviceAPI().UHFSetFrequency_EX((char) FrequencyMode);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + result);
            return false;
        }
    }

    /**
     * 获取频率
     *
     * @return
     */
    @Override
    public synchronized int getFrequencyMode() {
        // Returns -1 when the status is not 0x00.
        char[] result = getDeviceAPI().UHFGetFrequency_Ex();
        if (result != null && result[0] == 0x00) {
            char frequencyMode = result[1];
            // Module codes are translated back to public codes; a code with no entry, such as 3,
            // is returned as it is.
            switch (result[1]) {
                case 0:
                    frequencyMode = 2;
                    break;
                case 1:
                    frequencyMode = 1;
                    break;
                case 6:
                    frequencyMode = 50;
                    break;
                case 8:
                    frequencyMode = 51;
                    break;
                case 9:
                    frequencyMode = 52;
                    break;
                case 2:
                    frequencyMode = 4;
                    break;
                case 4:
                    frequencyMode = 8;
                    break;
                case 7:
                    frequencyMode = 128;
                    break;
                case 5:
                    frequencyMode = 22;
                    break;
            }

            return frequencyMode;
        }
        Log.e(TAG, "getFrequencyMode() err :" + (int) result[0]);
        return -1;
    }

    /**
     * 用于设置输出PWM
     *
     * @param fre
     * @param duty
     * @return true成功 false失败
     */
    @Override
    public synchronized boolean setPwm(int fre, int duty) {
        // Frequency and duty are passed through unchanged; only a return of 0 counts as success.
        int result = getDeviceAPI().UHFSetPwm(fre, duty);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setPwm() err :" + result);
            return false;
        }
    }

    /**
     * 用于获取输出PWM
     *
     * @return
     */
    @Override
    public synchronized int[] getPwm() {
        // On success, returns the two values after the status element, in the order frequency then
        // duty; otherwise it returns null.
        int[] result = getDeviceAPI().UHFGetPwm();
        int[] ret = null;
        if (result != null && result[0] == 0) {
            ret = Arrays.copyOfRange(result, 1, 3);
            return ret;
        }
        Log.e(TAG, "getPwm() err :" + result[0]);
        return ret;
    }

    /**
     * 获取QT参数
     *
     * @return [0]:1成功 0失败, [1]:参数值
     */
    public synchronized int[] getQTPara() {
        // Element 0 of the result is a success flag (1 or 0) rather than the module status, and
        // element 1 carries the value only on success.
        char[] result = getDeviceAPI().GetQTPara();
        int[] ret = {0, 0};
        if (result != null && result[0] == 0x00) {
            ret[0] = 1;
            ret[1] = result[1];
            return ret;
        }
        Log.e(TAG, "getQTPara() err :" + (int) result[0]);
        return ret;
    }

    /**
     * 设置QT参数
     *
     * @param enable
     * @return true：成功；false：失败
     */
    public synchronized boolean setQTPara(boolean enable) {
        // Sends 1 to enable or 0 to disable.
        int result = getDeviceAPI().SetQTPara(enable ? (char) 1 : (char) 0);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setQTPara() err :" + result);
            return false;
        }
    }

    /**
     * 设置协议
     *
     * @param p 协议
     * @return
     */
    @Override
    public synchronized boolean setProtocol(int p) {//p:协议号
        // The protocol number is passed through unchanged.
        int result = getDeviceAPI().UHFSetProtocolType(p);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setProtocol() err :" + result);
            return false;
        }
    }

    /**
     * 获取协议类型
     *
     * @return
     */
    @Override
    public synchronized int getProtocol() {//返回协议号
        // Reads element 2, skipping the length element; returns -1 on a nonzero status.
        char[] result = getDeviceAPI().UHFGetProtocolType();
        if (result[0] == 0x00) {
            return result[2];
        } else {
            return -1;
        }
    }

    /**
     * 开启或关闭TagFocus
     *
     * @param tagFocus
     * @return
     */
    @Override
    public synchronized boolean setTagFocus(boolean tagFocus) {
        // Sends 1 to enable or 0 to disable.
        int result = getDeviceAPI().UHFSetTagFocus((char) (tagFocus ? 1 : 0));
        if (result == 0)
            return true;
        else {
            Log.e(TAG, "setTagFocus() err :" + result);
            return false;
        }
    }

    /**
     * 获取连接状态
     *
     * @return
     */
    @Override
    public ConnectionStatus getConnectStatus() {
        // Reflects the last value set by powerOn, init or powerOff; it is not queried from the
        // module.
        return connectionStatus;
    }

    /**
     * The callback runs before the field changes, so calling getConnectStatus from inside the
     * callback still returns the previous status.
     */
    private void setConnectStatus(ConnectionStatus status) {
        if (btStatusCallback != null) {
            btStatusCallback.getStatus(status, "UHF UART");
        }
        this.connectionStatus = status;
    }

    /**
     * 设置连接状态回调
     *
     * @param callback
     */
    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        // Only the most recent callback is kept; passing null stops status reports.
        this.btStatusCallback = callback;
    }

    /**
     * 生成锁标签的锁码
     *
     * @param lockBank 要锁定的区域
     * @param lockMode 锁定模式，只能为16、32、48、64
     * @return 锁码，参数为空时返回null
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
        // An empty or null bank list, or a negative mode, returns null. A non-negative mode other
        // than 16, 32, 48 or 64 throws instead.
        if (lockBank == null || lockBank.size() == 0 || lockMode < 0) {
            return null;
        }
        if (lockMode != 16 && lockMode != 32 && lockMode != 48 && lockMode != 64) {
            throw new IllegalArgumentException("lockMode error");
        }
        return LockCodeUtility.getLockCode(lockBank, lockMode);
    }

    /**
     * 不使用过滤读标签数据
     *
     * @param accessPwd 密码
     * @param memBank   区域
     * @param startAddr 起始
     * @param wordCount 长度
     * @return 标签内容的16进制字符串，失败返回null
     */
    @Override
    public String readData(String accessPwd, int memBank, int startAddr, int wordCount) {
        // Rejects a password that is empty or not hex before delegating.
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        // Uses bank 1, pointer 0 and length 0 with "00", because the full overload requires
        // non-empty hex filter data even when no filter applies.
        return readData(accessPwd, 1, 0, 0, "00", memBank, startAddr, wordCount);
    }

    /**
     * 根据过滤器读标签的内容
     *
     * @param password     密码
     * @param EPCfilterMem 过滤区域
     * @param EPCfilterPtr 过滤的开始地址
     * @param EPCfilterLen 过滤的长度
     * @param EPCfilterData 过滤的内容
     * @param memBank      读标签内容的区域
     * @param startAddr    读标签内容的起始地址
     * @param wordCount    读标签内容的长度
     * @return 标签内容的16进制字符串，如果返回null表示读取失败
     */
    @Override
    public String readData(String password, int EPCfilterMem, int EPCfilterPtr, int EPCfilterLen,
                           String EPCfilterData, int memBank, int startAddr, int wordCount) {
        // Both the password and the filter data must be non-empty hex, even when EPCfilterLen is
        // 0.
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return null;
        }
        if (StringUtility.isEmpty(EPCfilterData) || !StringUtility.isHexNumberRex(EPCfilterData)) {
            return null;
        }
        char[] accessPassword = StringUtility.hexString2Chars(password);
        if (EPCfilterLen > 0) {
            if (StringUtility.isEmpty(EPCfilterData)) {
                return null;
            }
            // The bit length is rounded up to bytes and compared with the hex pairs after spaces
            // are removed; for example, 96 bits need 12 bytes, which is 24 hex chars.
            int EPCfilterBytesLen = EPCfilterLen / 8 + (EPCfilterLen % 8 == 0 ? 0 : 1);
            int mlen = EPCfilterData.replace(" ", "").length();
            if (mlen / 2 < EPCfilterBytesLen) {
                return null;
            }
        } else {
            EPCfilterLen = 0;
            EPCfilterData = "00";
        }
        // With no filter, the mask is the single byte from "00" and the length sent is 0.
        char[] Mask = StringUtility.hexString2Chars(EPCfilterData);

        char[] result = getDeviceAPI().UHFReadData_Ex2(
                accessPassword,//password
                (char) EPCfilterMem,//EPC filter mem
                EPCfilterPtr,       //EPC filter address
                EPCfilterLen,       //EPC filter length
                Mask,               //EPC filter data
                (char) memBank,     //Mem Bank
                startAddr,          //Start Addr
                wordCount           //Mem length
        );
        //get result
        if (result[0] != 0x00) {
            // A nonzero status is logged and mapped to null, so callers cannot tell the failure
            // codes apart here.
            Log.e(TAG, "readData() err :" + (int) result[0]);
            return null;
        }

        // The element-1 count of chars after the header is returned as an upper-case-independent
        // hex string of the tag data.
        char[] keyChar = Arrays.copyOfRange(result, 2, result[1] + 2);
        return StringUtility.chars2HexString(keyChar, keyChar.length);
    }

    /**
     * 不使用过滤写标签数据
     *
     * @param password 密码
     * @param bank     区域
     * @param startAddr 起始
     * @param wordCount 长度
     * @param writeDt   写入的数据(以16进制的字符串格式）
     * @return true: 成功 false:失败
     */
    @Override
    public boolean writeData(String password, int bank, int startAddr, int wordCount, String writeDt) {
        // An empty password or empty data returns false before delegating.
        if (StringUtility.isEmpty(password) || StringUtility.isEmpty(writeDt)) {
            return false;
        }
        // Passes filter bank 1, pointer 0x20 and length 0; the full overload replaces the filter
        // data with "00", so no filter is applied.
        return this.writeData(password, 1, 0x20, 0, "00", bank, startAddr, wordCount, writeDt);
    }

    /**
     * 往EPC区写数据，自动计算PC
     *
     * @param password 密码
     * @param bank 过滤区域
     * @param startAddr 过滤起始地址
     * @param wordCount 过滤长度
     * @param EPCfilterData 过滤的数据
     * @param writeDt 写入的数据
     * @return
     */
    @Override
    public boolean writeDataToEpc(String password, int bank, int startAddr, int wordCount, String EPCfilterData, String writeDt) {
        // The data must be whole 16-bit words, meaning a multiple of four hex chars; otherwise it
        // throws.
        if (writeDt == null || writeDt.length() == 0 || writeDt.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }

        //计算 PC域
        int pc = (writeDt.length() / 2) / 2;
        // The word count is shifted into the top five bits of the first PC byte. For example, 24
        // hex chars make 6 words, 6 << 3 = 0x30, and "3000" is prepended.
        pc = pc << 3;
        String strPc = StringUtility.byte2HexString((byte) pc);

        //连接PC域+扩展域
        String result = strPc + "00" + writeDt;


        // The bank, startAddr and wordCount parameters act here as filter bank, pointer and bit
        // length. The write goes to bank 1 from word 1; in the example above, "3000" plus 24 chars
        // is 28 chars, so 7 words are written.
        return writeData(password, bank, startAddr, wordCount, EPCfilterData, 1, 1, result.length() / 2 / 2, result);
    }

    /**
     * 往EPC区写入数据
     *
     * @param password 密码
     * @param writeDt  写入的数据
     * @return true: 成功 false:失败
     */
    @Override
    public boolean writeDataToEpc(String password, String writeDt) {
        // Uses filter bank 0 with a zero-length "00" filter, so the PC and EPC are written without
        // matching any tag first.
        return writeDataToEpc(password, 0, 0, 0, "00", writeDt);
    }

    /**
     * 锁定标签
     *
     * @param accessPassword  访问密码
     * @param filterBank      过滤区
     * @param filterStartaddr 过滤区起始地址
     * @param filterLen       过滤的bit长度
     * @param filterdata      过滤的掩码值
     * @param lockCode        锁码
     * @return <br>
     * true:锁定成功 <br>
     * false:锁定失败
     */
    @Override
    public boolean lockMem(String accessPassword, int filterBank, int filterStartaddr, int filterLen,
                           String filterdata, String lockCode) {
        // The filter length check matches setFilter: at least ceil(filterLen / 8) hex pairs must
        // be present, and with no filter the mask becomes "00".
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }
        if (StringUtility.isEmpty(lockCode)) {
            return false;
        }
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterdata)) {
                return false;
            }
            int EPCfilterBytesLen = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            int mlen = filterdata.replace(" ", "").length();
            if (mlen / 2 < EPCfilterBytesLen) {
                return false;
            }
        } else {
            filterdata = "00";
        }
        // The password, mask and lock code are all converted from hex text before the module call.
        char[] accessPwd = StringUtility.hexString2Chars(accessPassword);
        char[] Mask = StringUtility.hexString2Chars(filterdata);
        char[] lockStr = StringUtility.hexString2Chars(lockCode);

        // Calls DeviceAPI directly, so an overridden getDeviceAPI does not affect this path.
        int result = DeviceAPI.getInstance().UHFLockMemEx(
                accessPwd,              //password
                (char) filterBank,     //EPC filter mem
                filterStartaddr,        //EPC filter address
                filterLen,              //EPC filter length
                Mask,                   //EPC filter data
                lockStr);               //lock code
        return result == 0;
    }

    /**
     * 销毁标签
     *
     * @param accessPassword 访问密码
     * @param filterBank      过滤区
     * @param filterStartaddr 过滤区起始地址
     * @param filterLen      过滤的bit长度
     * @param filterdata     过滤的掩码值
     * @return <br>
     * true:成功 <br>
     * false:失败
     */
    @Override
    public boolean killTag(String accessPassword, int filterBank, int filterStartaddr, int filterLen, String filterdata) {
        // Validates the filter the same way as lockMem.
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterdata)) {
                return false;
            }
            int EPCfilterBytesLen = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            int mlen = filterdata.replace(" ", "").length();
            if (mlen / 2 < EPCfilterBytesLen) {
                return false;
            }
        } else {
            filterdata = "00";
        }
        char[] accessPwd = StringUtility.hexString2Chars(accessPassword);
        char[] Mask = StringUtility.hexString2Chars(filterdata);

        // The filter length is narrowed to a char for this native call, unlike the lock and read
        // paths, which pass an int.
        return DeviceAPI.getInstance().UHFKillTagEx(
                accessPwd,              //password
                (char) filterBank,     //EPC filter mem
                filterStartaddr,        //EPC filter address
                (char) filterLen,       //EPC filter length
                Mask                    //EPC filter data
        ) == 0;
    }

    /**
     * 销毁标签
     *
     * @param accessPassword
     *            访问密码
     * @return
     *         true:成功 <br>
     *         false:失败
     */
    @Override
    public synchronized boolean killTag(String accessPassword) {
        // An empty password returns false before delegating.
        if (StringUtility.isEmpty(accessPassword)) {
            return false;
        }
        // Kills without a filter, using bank 1, pointer 0, length 0 and "00".
        return killTag(accessPassword, 1, 0, 0, "00");
    }

    /**
     * 根据过滤器写标签的内容
     *
     * @param password     密码
     * @param EPCfilterMem 过滤区域
     * @param EPCfilterPtr 过滤的开始地址
     * @param EPCfilterLen 过滤的长度
     * @param EPCfilterData 过滤的内容
     * @param bank         写标签内容的区域
     * @param startAddr    写标签内容的起始地址
     * @param wordCount    写标签内容的长度
     * @param writeDt      写标签内容的写入数据
     * @return true:成功 false:失败
     */
    @Override
    public boolean writeData(String password, int EPCfilterMem, int EPCfilterPtr, int EPCfilterLen,
                             String EPCfilterData, int bank, int startAddr, int wordCount, String writeDt) {
        // The password and write data must both be non-empty hex; the filter data is checked only
        // when a filter length is given.
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return false;
        }
        if (StringUtility.isEmpty(writeDt) || !StringUtility.isHexNumberRex(writeDt)) {
            return false;
        }

        // Same byte-rounding filter check as readData; with no filter, the length becomes 0 and
        // the mask "00".
        if (EPCfilterLen > 0) {
            if (StringUtility.isEmpty(EPCfilterData)) {
                return false;
            }
            int EPCfilterBytesLen = EPCfilterLen / 8 + (EPCfilterLen % 8 == 0 ? 0 : 1);
            int mlen = EPCfilterData.replace(" ", "").length();
            if (mlen / 2 < EPCfilterBytesLen) {
                return false;
            }
        } else {
            EPCfilterLen = 0;
            EPCfilterData = "00";
        }
        char[] accessPassword = StringUtility.hexString2Chars(password);
        char[] Mask = StringUtility.hexString2Chars(EPCfilterData);
        char[] wData = StringUtility.hexString2Chars(writeDt);

        // The word count is narrowed to a char for this call; only a return of 0 counts as
        // success.
        int result = getDeviceAPI().UHFWriteData_Ex2(
                accessPassword,//password
                (char) EPCfilterMem,    //EPC filter mem
                EPCfilterPtr,        //EPC filter address
                EPCfilterLen,       //EPC filter length
                Mask,               //EPC filter data
                (char) bank,     //Mem Bank
                startAddr,          //Start Addr
                (char) wordCount,  //Mem length
                wData               //write Data
        );
        //get result
        return result == 0;
    }

    /**
     * 根据过滤器块写标签的内容
     *
     * @param password     密码
     * @param EPCfilterMem 过滤区域
     * @param EPCfilterPtr 过滤的开始地址
     * @param EPCfilterLen 过滤的长度
     * @param EPCfilterData 过滤的内容
     * @param bank         写标签内容的区域
     * @param startAddr    写标签内容的起始地址
     * @param wordCount    写标签内容的长度
     * @param writeDt      写标签内容的写入数据
     * @return true:成功 false:失败
     */
    @Override
    public boolean blockWriteData(String password, int EPCfilterMem, int EPCfilterPtr, int EPCfilterLen,
                                  String EPCfilterData, int bank, int startAddr, int wordCount, String writeDt) {
        // Same checks as writeData; only the native call differs.
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return false;
        }
        if (StringUtility.isEmpty(writeDt) || !StringUtility.isHexNumberRex(writeDt)) {
            return false;
        }

        if (EPCfilterLen > 0) {
            if (StringUtility.isEmpty(EPCfilterData)) {
                return false;
            }
            int EPCfilterBytesLen = EPCfilterLen / 8 + (EPCfilterLen % 8 == 0 ? 0 : 1);
            int mlen = EPCfilterData.replace(" ", "").length();
            if (mlen / 2 < EPCfilterBytesLen) {
                return false;
            }
        } else {
            EPCfilterLen = 0;
            EPCfilterData = "00";
        }
        char[] accessPassword = StringUtility.hexString2Chars(password);
        char[] Mask = StringUtility.hexString2Chars(EPCfilterData);
        char[] wData = StringUtility.hexString2Chars(writeDt);

        // Unlike writeData, the word count goes to the module as an int.
        return getDeviceAPI().UHFBlockWriteData(accessPassword, (char) EPCfilterMem, EPCfilterPtr, EPCfilterLen,
                Mask, (char) bank, startAddr, wordCount, wData) == 0;
    }

    /**
     * 根据过滤器擦除标签的内容
     *
     * @param password     密码
     * @param EPCfilterMem 过滤区域
     * @param EPCfilterPtr 过滤的开始地址
     * @param EPCfilterLen 过滤的长度
     * @param EPCfilterData 过滤的内容
     * @param bank         擦除的区域
     * @param startAddr    擦除的起始地址
     * @param wordCount    擦除的长度
     * @return true:成功 false:失败
     */
    @Override
    public boolean eraseData(String password, int EPCfilterMem, int EPCfilterPtr, int EPCfilterLen,
                             String EPCfilterData, int bank, int startAddr, int wordCount) {
        // Like readData, the filter data must be non-empty hex even when no filter is used.
        if (StringUtility.isEmpty(password) || !StringUtility.isHexNumberRex(password)) {
            return false;
        }
        // That check is why the no-filter overload passes "00" rather than an empty string.
        if (StringUtility.isEmpty(EPCfilterData) || !StringUtility.isHexNumberRex(EPCfilterData)) {
            return false;
        }

        if (EPCfilterLen > 0) {
            if (StringUtility.isEmpty(EPCfilterData)) {
                return false;
            }
            int EPCfilterBytesLen = EPCfilterLen / 8 + (EPCfilterLen % 8 == 0 ? 0 : 1);
            int mlen = EPCfilterData.replace(" ", "").length();
            if (mlen / 2 < EPCfilterBytesLen) {
                return false;
            }
        } else {
            EPCfilterLen = 0;
            EPCfilterData = "00";
        }
        char[] accessPassword = StringUtility.hexString2Chars(password);
        char[] Mask = StringUtility.hexString2Chars(EPCfilterData);

        // The filter length is narrowed to a char; any nonzero return is logged and reported as
        // false.
        int result = getDeviceAPI().UHFEraseDataEx(accessPassword, (char) EPCfilterMem, EPCfilterPtr,
                (char) EPCfilterLen, Mask, (char) bank, startAddr, wordCount);
        if (result == 0) {
            return true;
        }
        Log.e(TAG, "eraseData() err :" + result);
        return false;
    }

    /**
     * 不使用过滤擦除标签的内容
     *
     * @param password  密码
     * @param bank      擦除的区域
     * @param startAddr 擦除的起始地址
     * @param wordCount 擦除的长度
     * @return true:成功 false:失败
     */
    @Override
    public boolean eraseData(String password, int bank, int startAddr, int wordCount) {
        // Erases without a filter, using bank 1, pointer 0, length 0 and "00".
        return eraseData(password, 1, 0, 0, "00", bank, startAddr, wordCount);
    }

    /**
     * 块永久锁定
     *
     * @param accessPwd     密码
     * @param filterBank    过滤区域
     * @param filterPtr     过滤的开始地址
     * @param filterLen     过滤的长度
     * @param filterData    过滤的内容
     * @param readLock      0时读取锁定状态到maskBuf
     * @param bank          区域
     * @param ptr           起始地址
     * @param range         范围
     * @param maskBuf       掩码
     * @return true:成功 false:失败
     */
    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData,
                                     int readLock, int bank, int ptr, int range, byte[] maskBuf) {
        // The inputs are converted without any emptiness or filter-length checks, unlike the other
        // tag-access methods.
        char[] accessPassword = StringUtility.hexString2Chars(accessPwd);
        char[] Mask = StringUtility.hexString2Chars(filterData);
        if (DEBUG) {
            Log.i(TAG, "accessPwd=" + accessPwd + " FilterBank=" + filterBank + " FilterStartaddr=" + filterPtr
                    + " FilterLen=" + filterLen + " FilterData=" + filterData + " ReadLock=" + readLock
                    + " uBank=" + bank + " uPtr=" + ptr + " uMaskbuf=" + StringUtility.bytes2HexString(maskBuf));
        }
        // maskBuf is sent for both reading and setting; the range is narrowed to a char.
        char[] result = getDeviceAPI().UHFBlockPermalock_Ex(accessPassword, (char) filterBank, filterPtr, filterLen,
                Mask, (char) readLock, (char) bank, ptr, (char) range, maskBuf);
        if (result[0] == 0x00) {
            // When readLock is 0, the first two payload chars are written back into maskBuf as
            // bytes, so the caller's array must hold at least two elements.
            if (readLock == 0) {
                char[] keyChar = Arrays.copyOfRange(result, 2, result[1] + 2);
                maskBuf[0] = (byte) keyChar[0];
                maskBuf[1] = (byte) keyChar[1];
            }
            return true;
        }
        return false;
    }

}
