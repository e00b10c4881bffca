/*
 * Connects a UART UHF reader and mirrors reader events on its buzzer, scan LED and per-antenna
 * LEDs. init(Context) may first broadcast to a fixed package and wait two seconds; init() then
 * opens the native device and restores the LEDs from the antenna state. setANT and getANT pack
 * antennas 1–16 into a two-byte mask: byte 1 holds ANT1–8 and byte 0 holds ANT9–16. successNotify
 * drives a lazily started buzzer thread, and on other models a scan-LED thread; on two models it
 * instead starts a handler thread and a per-tag antenna blink thread fed by readTagFromBuffer.
 * free() stops these threads and switches the outputs off before the parent releases the reader.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IURAxOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.urax.A4C8URAxDevice;
import com.rscja.team.qcom.urax.IURAxDevice;
import com.rscja.team.qcom.urax.QcomURAxDevice;
import com.rscja.team.qcom.urax.UraDeviceControl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/****************************************************************************************************
 * 安卓串口读写器的基类（UART）
 * 主要靠继承UhfReaderQcom
 ***************************************************************************************************/
public abstract class AndroidUartUhfReaderBase extends UhfReaderQcom implements IURAxOfAndroidUart {
    String logTag = "RFIDWithUHFAxBase";
    /**
     * Created once by initHandler. Its Handler runs antenna LED on/off messages (what = 1) on this
     * thread; until then sendBlinkMessages drops blink requests.
     */
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private final int mode = 1;

    // 状态指示线程
    private BuzzerThread buzzerThread = null;  // 蜂鸣器状态线程
    /**
     * Started only on the two models checked in blinkLed; while it is null, readTagFromBuffer
     * enqueues nothing.
     */
    private TagAntennaBlinkThread tagAntennaBlinkThread = null;  // 天线灯闪烁线程
    /**
     * Holds the ScanLedThread that blinkLed uses on all other models.
     */
    private ScanLedThread antennaBlinkThread = null;  // 扫描灯闪烁线程

    private final int typeDefault = 1;
    private final int typeNone = 0;

    private final int commandBase = 101;
    private final int commandNext = commandBase + typeDefault;
    private final int commandLast = 103;

    // 扫描灯状态配置
    private int scanLedDuration = 50; //设置ScanLed闪烁持续时间的变量，默认为50毫秒
    private int scanLedInterval = 50;//设置ScanLed闪烁间隔时间的变量，默认为50毫秒

    // 硬件接口和状态配置
    private IURAxDevice uhfDevice = null;
    /**
     * Written by startAntennaBlink after clamping to at least 20 ms, and read by BuzzerThread
     * between tones, so new values apply from the next tone.
     */
    private int buzzerDuration = 50; //设置Buzzer闪烁持续时间的变量，默认为50毫秒
    private int buzzerInterval = 50;//设置Buzzer闪烁间隔时间的变量，默认为50毫秒

    // 时间控制
    private int sniffDelay = 0;//sniff 期（毫秒），从 lastSniffTime 起的这段时间内蜂鸣器持续提示
    private long lastSniffTime = SystemClock.elapsedRealtime();


    /**
     * Any ConfigurationException comes from the parent constructor and propagates unchanged.
     */
    protected AndroidUartUhfReaderBase() throws ConfigurationException {
        super();
    }

    /**
     * 打开工作灯，并按当前天线状态设置天线灯
     */
    private void restoreAntennaStates() {
        // The work LED is switched on even when getANT fails and returns null; in that case the
        // antenna LEDs are left as they were.
        openWorkLed2();
        List<AntennaState> listStates = getANT();
        if (listStates == null) {
            return;
        }
        for (AntennaState state : listStates) {
            // The antenna enum value serves as the LED id, so all 16 entries are passed, ANT9–16
            // included.
            setAntennaLed(state.getAntennaName().getValue(), state.isEnable());
        }
    }

    /**
     * 打开蜂鸣器
     */
    private void openBuzzer2() {
        getUhfDevice().openBuzzer();
    }

    /**
     * 关闭蜂鸣器
     */
    private void closeBuzzer2() {
        getUhfDevice().closeBuzzer();
    }


    /**
     * 蜂鸣器提示
     */
    @Override
    public void buzzer() {
        // A 100 ms tone with a 20 ms gap. It goes through startAntennaBlink, so the sniff period
        // is not restarted.
        startAntennaBlink(100, 20);
    }


    /**
     * 停止指示灯线程和关闭所有灯
     */
    private void stopIndicators() {
        // Each thread is only flagged to stop, not joined. Its reference is cleared so the next
        // request builds a new thread, and the outputs are then switched off directly.
        if (antennaBlinkThread != null) {
            antennaBlinkThread.shutdown();
            antennaBlinkThread = null;
        }
        if (buzzerThread != null) {
            buzzerThread.shutdown();
            buzzerThread = null;
        }
        if (tagAntennaBlinkThread != null) {
            tagAntennaBlinkThread.shutdown();
            tagAntennaBlinkThread = null;
        }
        closeWorkLed2();
        closeBuzzer2();
        closeScanLed2();
        for (int i = 1; i <= 8; i++) {
            setAntennaLed(i, false);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public synchronized boolean free() {
        // Indicators are stopped first; the return value is whatever the parent's free reports.
        stopIndicators();
        return super.free();
    }

    /**
     * 上电--初始化
     *
     * @param cxt
     * @return
     */
    @Override
    public synchronized boolean init(Context cxt) {
        // A null context skips the broadcast step, but the context field is still overwritten with
        // null.
        if (cxt != null) {
            // Only the exact string "1" triggers the broadcast. The fixed 2000 ms sleep gives the
            // receiver time to act before the UART is opened; an interrupt is printed and init
            // goes on.
            if ("1".equals(readServiceEnableProperty())) {//判断当前模式，
                //发送暂停服务的广播，
                Intent it = new Intent();
                it.setAction("com.cw.reader.TcpServiceDisable");
                it.setPackage("cn.cw.uhf.tcpserver");
                cxt.sendBroadcast(it);//广播发送
                try {//延迟等待
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.context = cxt;
        return init();
    }

    /**
     * 上电--初始化
     *
     * @return
     */
    @Override
    public synchronized boolean init() {
        // A negative UHFInit result fails at once. A non-negative one is followed by opening the
        // configured UART, and a negative open result returns false without an error log.
        int result = getDeviceApi().UHFInit(deviceConfiguration.getDeviceName());
        if (result > -1) {
            int openResult = getDeviceApi().UHFOpenAndConnect(deviceConfiguration.getUart());
            Log.i(logTag, "init() Uart = " + deviceConfiguration.getUart());
            if (openResult > -1) {
                // Antenna LEDs and the powered-on flag are set only after both native steps
                // succeed.
                restoreAntennaStates();
                setPowerOn(true);
                return true;
            }
        } else {
            Log.e(logTag, "init() err UHFInit result:" + result);
        }
        return false;
    }

    /**
     * 上电--初始化r2000
     *
     * @return
     */
    @Override
    public synchronized boolean init_R2000() {
        // Adds nothing to the parent; unlike init(), this path does not restore the antenna LEDs.
        return super.init_R2000();
    }

    /**
     * 从缓存读取标签，并交给天线灯闪烁线程
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Tags reach the blink thread only after led() has created it on the two models.
        UHFTAGInfo info = super.readTagFromBuffer();
        if (info != null) {
            // The field is copied to a local first, so a concurrent stopIndicators that nulls it
            // between the check and the call cannot cause a NullPointerException.
            TagAntennaBlinkThread blinkThread = tagAntennaBlinkThread;
            if (blinkThread != null) {
                blinkThread.enqueueTag(info);
            }
        }
        return info;
    }


    protected void openWorkLed2() {
        Log.d(logTag, "--sniffLed--");
        getUhfDevice().openWorkLed();
    }

    protected void closeWorkLed2() {
        Log.d(logTag, "--sniffLed--");
        getUhfDevice().closeWorkLed();
    }

    protected void openScanLed2() {
        getUhfDevice().openScanLed();
    }

    protected void closeScanLed2() {
        getUhfDevice().closeScanLed();
    }

    /**
     * 扫描灯闪烁（A4 系列 RK3568 型号改为按标签天线闪烁天线灯）
     */
    @Override
    public void led() {
        // On the two rockchip models checked in blinkLed, these timing values are ignored and each
        // tag blinks its own antenna LED instead.
        blinkLed(100, 20);
    }


    /**
     * 读取系统属性 persist.sys.uhf.service.enable
     *******************************************/
    public String readServiceEnableProperty() {
        // "0" is returned whenever the reflective lookup fails, so init() then behaves as if the
        // service were disabled.
        String strState = "0";
        try {
            // SystemProperties is reached by reflection because it is hidden from the public SDK.
            Class<?> obj = Class.forName("android.os.SystemProperties");
            Method get = obj.getDeclaredMethod("get", String.class);
            strState = (String) get.invoke(null, "persist.sys.uhf.service.enable");
            Log.e(logTag, "strState=" + strState);
        } catch (Exception e) {
            Log.e(logTag, "readScannerState>>>>>>>>>>>>>>" + "Exception=" + e.toString());
        }
        return strState;
    }

    /**
     * 按平台和型号创建指示灯/蜂鸣器控制设备
     ******************************************/
    protected IURAxDevice getUhfDevice() {
        // The device is created on first use and kept for later calls. The "rockchip" platform
        // gets one of two implementations depending on the model; every other platform gets the
        // Qcom one.
        if (uhfDevice == null) {
            if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
                if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4C8_RK_3568_110)) {
                    uhfDevice = new A4C8URAxDevice();
                } else {
                    uhfDevice = new UraDeviceControl();
                }
            } else {
                uhfDevice = new QcomURAxDevice();
            }
        }
        return uhfDevice;
    }


    /**
     * 设置天线启用状态，成功后同步天线灯
     *
     * @param ants
     * @return
     **********************************************************************************/
    public synchronized boolean setANT(List<AntennaState> ants) {
        // Null or empty input is rejected with an exception rather than a false return.
        if (ants == null || ants.size() == 0) {
            throw new IllegalArgumentException("The ant is illegal");
        }
        // The mask starts at zero, so any antenna missing from the list is written as disabled.
        // Disabled entries and entries with a null name add nothing, and duplicates are harmless
        // because bits are ORed. For example, ANT1 and ANT10 enabled give {0x02, 0x01}.
        byte[] dataByte = new byte[2];

        for (int i = 0; i < ants.size(); i++) {
            if (ants.get(i).isEnable() && ants.get(i).getAntennaName() != null) {
                switch (ants.get(i).getAntennaName()) {
                    case ANT1:
                        dataByte[1] |= 0x01;
                        break;
                    case ANT2:
                        dataByte[1] |= 0x02;
                        break;
                    case ANT3:
                        dataByte[1] |= 0x04;
                        break;
                    case ANT4:
                        dataByte[1] |= 0x08;
                        break;
                    case ANT5:
                        dataByte[1] |= 0x10;
                        break;
                    case ANT6:
                        dataByte[1] |= 0x20;
                        break;
                    case ANT7:
                        dataByte[1] |= 0x40;
                        break;
                    case ANT8:
                        dataByte[1] |= 0x80;
                        break;

                    case ANT9:
                        dataByte[0] |= 0x01;
                        break;
                    case ANT10:
                        dataByte[0] |= 0x02;
                        break;
                    case ANT11:
                        dataByte[0] |= 0x04;
                        break;
                    case ANT12:
                        dataByte[0] |= 0x08;
                        break;
                    case ANT13:
                        dataByte[0] |= 0x10;
                        break;
                    case ANT14:
                        dataByte[0] |= 0x20;
                        break;
                    case ANT15:
                        dataByte[0] |= 0x40;
                        break;
                    case ANT16:
                        dataByte[0] |= 0x80;
                        break;
                }
            }
        }

        // The device byte is 1, and 0 means success. The LEDs are then set from the state read
        // back from the reader, not from the input list. If that read-back fails, the result is
        // still true and the LEDs are left unchanged.
        int value = getDeviceApi().UHFSetANT((byte) 1, dataByte);
        if (value == 0) {
            List<AntennaState> listStates = getANT();
            if (listStates == null) {
                return true;
            }
            for (int i = 0; i < listStates.size(); i++) {
                AntennaState state = listStates.get(i);
                setAntennaLed(state.getAntennaName().getValue(), state.isEnable());
            }
            return true;
        }
        return false;
    }

    /**
     * 获取各天线的启用状态
     *
     * @return
     **********************************************************************************/
    public synchronized List<AntennaState> getANT() {
        // Only bytes 0 and 1 of the buffer are decoded. On success the list always holds 16
        // entries in ANT1..ANT16 order; any non-zero native result gives null.
        byte[] dataByte = new byte[16];
        int value = -1;

        value = getDeviceApi().UHFGetANTState(dataByte);

        if (value != 0)
            return null;

        List<AntennaState> list = new ArrayList<>();

        list.add(new AntennaState(AntennaEnum.ANT1, ((dataByte[1] & 0x01) == 0x01) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT2, ((dataByte[1] & 0x02) == 0x02) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT3, ((dataByte[1] & 0x04) == 0x04) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT4, ((dataByte[1] & 0x08) == 0x08) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT5, ((dataByte[1] & 0x10) == 0x10) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT6, ((dataByte[1] & 0x20) == 0x20) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT7, ((dataByte[1] & 0x40) == 0x40) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT8, ((dataByte[1] & 0x80) == 0x80) ? true : false));

        list.add(new AntennaState(AntennaEnum.ANT9, ((dataByte[0] & 0x01) == 0x01) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT10, ((dataByte[0] & 0x02) == 0x02) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT11, ((dataByte[0] & 0x04) == 0x04) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT12, ((dataByte[0] & 0x08) == 0x08) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT13, ((dataByte[0] & 0x10) == 0x10) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT14, ((dataByte[0] & 0x20) == 0x20) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT15, ((dataByte[0] & 0x40) == 0x40) ? true : false));
        list.add(new AntennaState(AntennaEnum.ANT16, ((dataByte[0] & 0x80) == 0x80) ? true : false));

        return list;
    }


    /**
     * This goes through DeviceAPI.getInstance() rather than getDeviceApi(). The same power value
     * is passed for both power arguments, with device byte 1, and true is returned only on a 0
     * result.
     */
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        byte dev = 1;
        byte antEnumIndex = (byte) ant.getValue();
        int value = DeviceAPI.getInstance().UHFSetANTPower(dev, antEnumIndex, power, power);
        if (value == 0)
            return true;
        return false;
    }

    /**
     * outLen[0] is the number of bytes returned, read as 3-byte records with the power at offset 1
     * of each. For example, outLen[0] = 9 gives three entries, ANT1–ANT3, with powers from
     * data[1], data[4] and data[7].
     */
    public List<AntennaPowerEntity> getAntennaPower() {
        byte[] data = new byte[100];
        int[] outLen = new int[10];

        int value = DeviceAPI.getInstance().UHFGetANTPower(data, outLen);

        if (value != 0) {
            return null;
        }
        List<AntennaPowerEntity> antennaPowerEntityList = new ArrayList<>();
        // 第一个天线的功率，功率为0的天线沿用它
        byte firstPower = -1;
        for (int i = 0; i < outLen[0] / 3; i++) {
            AntennaPowerEntity entity = new AntennaPowerEntity();
            byte power = data[0 + (i * 3 + 1)];
            // Only the first eight records get an antenna name; any later record is added with no
            // antenna set.
            switch (i) {
                case 0:
                    entity.setAnt(AntennaEnum.ANT1);
                    firstPower = power;
                    break;
                case 1:
                    entity.setAnt(AntennaEnum.ANT2);
                    break;
                case 2:
                    entity.setAnt(AntennaEnum.ANT3);
                    break;
                case 3:
                    entity.setAnt(AntennaEnum.ANT4);
                    break;
                case 4:
                    entity.setAnt(AntennaEnum.ANT5);
                    break;
                case 5:
                    entity.setAnt(AntennaEnum.ANT6);
                    break;
                case 6:
                    entity.setAnt(AntennaEnum.ANT7);
                    break;
                case 7:
                    entity.setAnt(AntennaEnum.ANT8);
                    break;
            }
            // A zero power takes ANT1's value. If ANT1 itself reports 0, zeros stay 0, because
            // firstPower was set to 0 on the first record.
            if (power == 0) {
                power = firstPower;
            }
            entity.setPower(power);
            antennaPowerEntityList.add(entity);
        }
        return antennaPowerEntityList;
    }

    /**
     * 开始盘存
     *
     * @return
     */
    @Override
    public synchronized boolean startInventoryTag() {
        // Only on the rockchip platform are the LEDs re-synced to the live antenna mask before
        // inventory starts.
        if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
            initAntennaStates(); //动态开关天线灯
        }
        return super.startInventoryTag();
    }

    /**
     * 盘存到标签时的提示：
     * 调用led闪烁和蜂鸣器提示音
     */
    @Override
    public void successNotify() {
        // LED first, then buzzer. Each call returns after handing its work to a background thread,
        // except that the first call on the two models also includes initHandler's 50 ms wait.
        led();
        buzzer();
    }

    /**
     * 按天线1-8的当前状态设置天线灯
     */
    private void initAntennaStates() {
        // 关闭所有天线灯
        for (int i = 1; i <= 8; i++) {
            // Every LED from 1 to 8 is switched off first, so an antenna disabled since the last
            // sync does not keep its LED lit. Only ANT1–8, from byte 1 of the mask, are handled
            // here.
            setAntennaLed(i, false);
        }
        // 获取当前活动天线
        byte[] state = new byte[2];
        int result = getDeviceApi().UHFGetANTState(state);
        if (result == 0) {
            byte deviceNumber = state[0];
            // Masking with 0xFF turns the signed byte into 0–255 before the bit tests.
            int antennaState = state[1] & 0xFF;
            // 开启活动天线灯
            if ((antennaState & 0x01) == 0x01) setAntennaLed(1, true);
            if ((antennaState & 0x02) == 0x02) setAntennaLed(2, true);
            if ((antennaState & 0x04) == 0x04) setAntennaLed(3, true);
            if ((antennaState & 0x08) == 0x08) setAntennaLed(4, true);
            if ((antennaState & 0x10) == 0x10) setAntennaLed(5, true);
            if ((antennaState & 0x20) == 0x20) setAntennaLed(6, true);
            if ((antennaState & 0x40) == 0x40) setAntennaLed(7, true);
            if ((antennaState & 0x80) == 0x80) setAntennaLed(8, true);
        }
    }

    /**
     * 单个天线灯开关
     *
     * @param antennaId
     * @param enable
     */
    protected void setAntennaLed(int antennaId, boolean enable) {
        // Forwards to the lazily chosen device; callers in this class use ids starting at 1.
        getUhfDevice().antLedSwitch(antennaId, enable);
    }

    //===================天线灯相关====================
    //===================LED和Buzzer相关====================
    private class TagAntennaBlinkThread extends Thread {
        private Object lock = new Object();
        private boolean running = true;
        // 标签队列（使用线程安全的ConcurrentLinkedQueue）
        ConcurrentLinkedQueue<UHFTAGInfo> pendingTags = new ConcurrentLinkedQueue<>();
        // 各天线最后触发时间（key: antennaId, value: timestamp in ms）
        private HashMap<Integer, Long> lastBlinkTimes = new HashMap<>();

        public void enqueueTag(UHFTAGInfo tag) {
            // Called from the reader thread. The concurrent queue lets the blink thread poll
            // without extra locking.
            pendingTags.offer(tag);
        }

        @Override
        public void run() {
            // An empty queue is checked again every 10 ms. Because shutdown clears the queue and
            // the running flag, the loop ends after at most one more tag or one 10 ms sleep.
            while (running) {
                try {
                    if (pendingTags.isEmpty()) {
                        Thread.sleep(10);
                        continue;
                    }

                    UHFTAGInfo tag = pendingTags.poll();
                    // The tag's antenna string must be a decimal number; null or empty strings are
                    // skipped in blinkForAntennaTag.
                    String antStr = tag.getAnt();
                    blinkForAntennaTag(antStr);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void shutdown() {
            pendingTags.clear();
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        private void blinkForAntennaTag(String antStr) {
            // lastBlinkTimes is touched only by this thread, so a plain HashMap is enough.
            if (antStr == null || antStr.isEmpty()) return;

            int antennaId = Integer.parseInt(antStr);
            Long lastTime = lastBlinkTimes.get(antennaId);
            long now = SystemClock.elapsedRealtime();

            if (lastTime == null) {
                lastBlinkTimes.put(antennaId, now);
                sendBlinkMessages(antennaId);
            } else {
                // Each antenna blinks at most once per 300 ms. For example, tags on antenna 2 at t
                // = 0, 200 and 350 ms blink at 0 and 350, because 200 − 0 is not more than 300.
                if (now - lastTime > 300) {
                    lastBlinkTimes.put(antennaId, now);
                    sendBlinkMessages(antennaId);
                }
            }
        }

        // 先关天线灯，150ms后再打开
        private void sendBlinkMessages(int antennaId) {
            Log.i(logTag, "sendAntBlink() ant=" + antennaId);
            // Both messages go to the handler thread: off now and on after 150 ms, so a blink
            // always ends with the LED on.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = antennaId;
                msg.arg2 = 0;
                handler.sendMessage(msg);

                Message msg2 = Message.obtain();
                msg2.what = 1;
                msg2.arg1 = antennaId;
                msg2.arg2 = 1;
                handler.sendMessageDelayed(msg2, 150);
            }
        }
    }

    //=============================================================
    private void initHandler() {
        // Repeated calls return early, so only one handler thread is ever created.
        if (handlerThread != null) {
            return;
        }
        Log.d(logTag, "initHandler");
        handlerThread = new HandlerThread("handler-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        int ant = msg.arg1;
                        // arg1 is the antenna id; arg2 equal to 1 means on and any other value
                        // means off.
                        boolean open = (msg.arg2 == 1);
                        setAntennaLed(ant, open);
                        break;
                    default:
                        break;
                }
            }
        };
        try {
            // 等待 handler 线程就绪
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class ScanLedThread extends Thread {
        private Object lock = new Object();
        private boolean scanLedRequested = false;
        private long lastScanLedTime = 0;
        private boolean running = true;


        /**
         * There is no notify here; the loop sees the flag within about 10 ms. Requests made before
         * one is served merge into a single blink.
         */
        public void requestScanLed() {
            // 请求在下一次循环中闪烁扫描灯
            scanLedRequested = true;
        }

        public void shutdown() {
            scanLedRequested = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // The gap is measured from the end of the previous blink. With a duration of
                    // 100 and an interval of 20, a new request is served at least 20 ms after the
                    // LED went off.
                    if (scanLedRequested && (System.currentTimeMillis() - lastScanLedTime) >= scanLedInterval) {
                        openScanLed2();
                        // The thread sleeps while the scan LED is on, so its own loop is busy for
                        // the whole duration.
                        Thread.sleep(scanLedDuration);
                        closeScanLed2();
                        lastScanLedTime = System.currentTimeMillis();
                        scanLedRequested = false;
                    }
                    synchronized (lock) {
                        lock.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 蜂鸣器提示线程
     * 有请求或处于 sniff 期（sniffDelay）内时，
     * 按 buzzerInterval 的间隔鸣响 buzzerDuration 毫秒；
     * 否则进入等待状态
     **************************************************/
    private class BuzzerThread extends Thread {
        private Object lock = new Object();
        private boolean blinkRequested = false;
        private long lastBlinkTime = 0;
        private boolean running = true;


        public void requestBlink() {
            // The notify wakes the thread from its 100 ms idle wait, so a tone starts without that
            // delay.
            blinkRequested = true;
            // 唤醒等待中的线程
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void shutdown() {
            blinkRequested = false;
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // The thread idles only when there is no request and the sniff period has
                    // ended; during the period it keeps sounding even after the request flag is
                    // cleared.
                    if (!blinkRequested && (SystemClock.elapsedRealtime() - lastSniffTime) >= sniffDelay) {
                        synchronized (lock) {
                            lock.wait(100);
                        }
                        continue;
                    }
                    // For example, with a sniffDelay of 3000, a duration of 100 and an interval of
                    // 20, 100 ms tones with gaps of about 20 ms repeat for 3 s after
                    // scheduleAntennaBlink.
                    if (SystemClock.elapsedRealtime() - lastBlinkTime >= buzzerInterval) {
                        openBuzzer2();
                        Thread.sleep(buzzerDuration);
                        closeBuzzer2();
                        lastBlinkTime = SystemClock.elapsedRealtime();
                        // Clearing the flag makes a single request produce one tone unless the
                        // sniff period is still running.
                        blinkRequested = false;
                    }
                    synchronized (lock) {
                        lock.wait(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //===================主要配置参数相关===================
    public boolean setAntennaWorkTime(AntennaEnum antenna, int time) {
        // The antenna value is sent as a byte with device byte 1; only a 0 result gives true.
        int value = getDeviceApi().UHFSetANTWorkTime((byte) antenna.getValue(), (byte) 1, time);
        if (value == 0)
            return true;
        return false;
    }


    public int getAntennaWorkTime(AntennaEnum antenna) {
        int[] values = new int[2];
        int value = getDeviceApi().UHFGetANTWorkTime((byte) antenna.getValue(), values);
        if (value == 0) {
            // Only the first of the two returned values is used; -1 signals a failed native call.
            return values[0];
        }
        return -1;
    }

    public void scheduleAntennaBlink(int stopSniffTime, int notifyTime, int interval) {
        // 设置 sniff 期，期间蜂鸣器持续提示
        this.sniffDelay = stopSniffTime;
        this.lastSniffTime = SystemClock.elapsedRealtime();

        startAntennaBlink(notifyTime, interval);
    }

    private void startAntennaBlink(int notifyTime, int interval) {
        // Values under 20 ms are raised to 20, so buzzer(5, 5) behaves like (20, 20). The clamped
        // values are stored before the thread is created or woken.
        if (interval < 20) {
            interval = 20;
        }
        if (notifyTime < 20) {
            notifyTime = 20;
        }

        buzzerDuration = notifyTime;
        buzzerInterval = interval;

        Log.d(logTag, "blink  notifyTime=" + notifyTime + "  interval=" + interval);

        // The thread is created once and reused until stopIndicators clears it.
        if (buzzerThread == null) {
            Log.d(logTag, "--notifyThread.start()----");
            buzzerThread = new BuzzerThread();
            buzzerThread.start();
        }

        buzzerThread.requestBlink();
    }


    void blinkLed(int notifyTime, int interval) {
        // On the two rockchip models named here, the arguments are ignored: this only makes sure
        // the handler and the tag blink thread exist, and the blinking itself is driven by tags
        // from readTagFromBuffer.
        if (DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4C8_RK_3568_110) || DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A4_RK_3568_110)) {
            initHandler();
            if (tagAntennaBlinkThread == null) {
                tagAntennaBlinkThread = new TagAntennaBlinkThread();
                tagAntennaBlinkThread.start();
            }
        } else {
            // The same 20 ms floor as the buzzer applies before the scan LED timing is stored for
            // ScanLedThread.
            if (interval < 20) {
                interval = 20;
            }
            if (notifyTime < 20) {
                notifyTime = 20;
            }

            scanLedDuration = notifyTime;
            scanLedInterval = interval;

            Log.d(logTag, "blink  notifyTime=" + notifyTime + "  interval=" + interval);

            if (antennaBlinkThread == null) {
                Log.d(logTag, "--notifyThread.start()----");
                antennaBlinkThread = new ScanLedThread();
                antennaBlinkThread.start();
            }
            antennaBlinkThread.requestScanLed();
        }
    }

}
