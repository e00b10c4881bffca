/*
 * Drives a UHF reader's general-purpose inputs and outputs through the base class's uartManager,
 * and watches input changes the reader reports unasked. The constructor installs the UhfProtocol
 * command builder as the base class's protocol, and getInstance hands out one shared instance.
 * init starts an RS232GpioThread once the base init succeeds, and free stops it first. The thread
 * takes report frames from the UART frame reader and passes each to onGpioFrame. onGpioFrame fires
 * gpiStateCallback only when a frame differs from the last one kept in lastState. Query and
 * single-output calls return null or false when uartManager is null.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.FrameRecord;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8RS232;
import com.rscja.team.qcom.command.UhfProtocol;
import com.rscja.team.qcom.transport.frame.CommandFrame;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA8RS232Qcom extends RfidUhfReaderBase implements IRFIDWithUHFA8RS232 {
    private static RFIDWithUHFA8RS232Qcom instance6;
    private static String TAG = "RFIDWithUHFA8RS232_qcom";
    private UhfProtocol commander = null;
    private String label = null;
    /**
     * When true, input levels passed to the callback are flipped by applyReverse. It is written by
     * setGPIStateReverse and read on the monitor thread.
     */
    private boolean reverse = false;
    private RS232GpioThread monitor = null;
    /**
     * The previous report frame's data, the baseline for change detection. It is reset in free, so
     * the first frame after a new init always reaches the callback.
     */
    private FrameRecord lastState = null;

    public RFIDWithUHFA8RS232Qcom() {
        commander = new UhfProtocol();
        // The inherited protocol field holds the same UhfProtocol this class uses for its GPIO
        // commands.
        protocol = commander;
    }

    public static RFIDWithUHFA8RS232Qcom getInstance() {
        // The unlocked first check skips locking once the instance exists. The second check inside
        // the lock keeps two racing first calls from both creating an instance.
        if (instance6 == null) {
            synchronized (RFIDWithUHFA8RS232Qcom.class) {
                if (instance6 == null) {
                    instance6 = new RFIDWithUHFA8RS232Qcom();
                }
            }
        }
        return instance6;
    }

    @Override
    public synchronized boolean free() {
        //当前模式下，关闭监测gpio状态的线程
        if (monitor != null) {
            // Stopping is requested before super.free. The thread exits at its next check of the
            // flag, and clearing the field lets a later init start a new thread.
            monitor.shutdown();
            monitor = null;
        }

        boolean ret = super.free();
        lastState = null;
        return ret;
    }

    @Override
    public synchronized boolean init(Context context) {
        if (context == null) {
            return false;
        }
        // The monitor starts only after the base init succeeds. The null check prevents a second
        // thread on a repeated init.
        boolean ret = super.init(context);

        //当前模式下，开启监测gpio状态的线程
        if (ret) {
            if (monitor == null) {
                monitor = new RS232GpioThread();
                monitor.start();
            }
        }
        return ret;
    }


    @Override
    public List<GPIStateEntity> inputStatus() {
        if (uartManager == null) {
            return null;
        }
        // sendCommandList is given code 0x14 and 2000 as its limit. A null list gives null, while
        // an empty list gives an empty gpiList.
        List<CommandFrame> lst = sendCommandList(commander.buildGetInputStatusCmd(), 0x14, 2000);
        if (lst == null) {
            return null;
        }
        List<GPIStateEntity> gpiList = new ArrayList<GPIStateEntity>();
        for (int i = 0; i < lst.size(); i += 1) {
            CommandFrame frame = lst.get(i);
            // Bits 1 to 4 of each parsed state are GPI1 to GPI4. For example, state 0x15 (binary
            // 10101) gives GPI1 0, GPI2 1, GPI3 0, GPI4 1. Levels on this path are not passed
            // through applyReverse.
            int state = commander.parseInputStatus(frame.rawData);
            int input1 = ((state & 0x02) == 0x02 ? 1 : 0);
            int input2 = ((state & 0x04) == 0x04 ? 1 : 0);
            int input3 = ((state & 0x08) == 0x08 ? 1 : 0);
            int input4 = ((state & 0x10) == 0x10 ? 1 : 0);
            LogUtility_qcom.myLogDebug(this.getClass().getSimpleName(), "input1 =" + input1 +
                    " input2 =" + input2 + " input3 =" + input3 + " input4 =" + input4);
            // Reports the reader sent on its own may come before the reply; the last frame counts.
            gpiList.clear();
            gpiList.add(new GPIStateEntity("GPI1", input1));
            gpiList.add(new GPIStateEntity("GPI2", input2));
            gpiList.add(new GPIStateEntity("GPI3", input3));
            gpiList.add(new GPIStateEntity("GPI4", input4));
        }

        return gpiList;
    }

    @Override
    public boolean output3Off() {
        if (uartManager == null) {
            return false;
        }
        // Argument 0 switches output 3 off. The reply must carry code 0x10, and its parsed result
        // is returned.
        CommandFrame frame = sendCommand(commander.buildOutput3Cmd(0), 0x10);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput3Result(frame.rawData);
    }

    @Override
    public boolean output3On() {
        if (uartManager == null) {
            return false;
        }
        CommandFrame frame = sendCommand(commander.buildOutput3Cmd(1), 0x10);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput3Result(frame.rawData);
    }

    @Override
    public boolean output4Off() {
        if (uartManager == null) {
            return false;
        }
        // Output 4 uses reply code 0x11. Argument 0 is off and 1 is on.
        CommandFrame frame = sendCommand(commander.buildOutput4Cmd(0), 0x11);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput4Result(frame.rawData);
    }

    @Override
    public boolean output4On() {
        if (uartManager == null) {
            return false;
        }
        CommandFrame frame = sendCommand(commander.buildOutput4Cmd(1), 0x11);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput4Result(frame.rawData);
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> gpoList) {
        if (gpoList == null || gpoList.size() == 0) {
            return;
        }
        // Only the four GPO names are matched here, so slots 4 and 5 always stay 0xff, as does any
        // GPO not named in the list.
        byte[] gpoStatusList = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        // At most six entries are read. Unknown names are skipped, and a later entry for the same
        // GPO overwrites an earlier one.
        for (int i = 0; i < gpoList.size() && i < 6; i += 1) {
            GPOEntity gpo = gpoList.get(i);
            switch (gpo.getGpoName()) {
                case "GPO1":
                    gpoStatusList[0] = (byte) gpo.getGpoState();
                    break;
                case "GPO2":
                    gpoStatusList[1] = (byte) gpo.getGpoState();
                    break;
                case "GPO3":
                    gpoStatusList[2] = (byte) gpo.getGpoState();
                    break;
                case "GPO4":
                    gpoStatusList[3] = (byte) gpo.getGpoState();
                    break;
            }
        }
        CommandFrame frame = sendCommand(commander.buildOutputOnAndOffCmd(gpoStatusList), 0x17);
        if (frame == null) {
            return;
        }
        // The result is parsed but not returned to the caller.
        commander.parseOutputOnAndOffResult(frame.rawData);
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Returns value unchanged when reverse is off. When reverse is on, 0 maps to 1 and any other
     * value maps to 0.
     */
    private int applyReverse(int value) {
        if (!reverse) return value;
        if (value == 0) return 1;
        return 0;
    }

    private void onGpioFrame(CommandFrame frame) {
        if (frame == null) return;
        if (gpiStateCallback != null) {
            // data[1] is the high byte and data[2] the low byte. For example, 0x00 and 0x05 give
            // state 5: success 1, input1 0, input2 1, or input1 1 and input2 0 with reverse on.
            int state = (frame.data[1] & 0xff) << 8 | (frame.data[2] & 0xff);
            int input1 = ((state & 0x02) == 0x02 ? 1 : 0);
            int input2 = ((state & 0x04) == 0x04 ? 1 : 0);

            int isSUccess = state & 0x01;
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(TAG, "isSUccess=" + isSUccess + "  input1=" + applyReverse(input1) + "  input2=" + applyReverse(input2));
            }
            // A frame with bit 0 clear never fires the callback, but it still replaces lastState
            // below.
            if (isSUccess == 1) {
                //对比前后两次数据,如果数据变化则调用回调函数
                if (gpiStateCallback != null) {
                    FrameRecord lastLog = lastState;
                    int tempInput1 = applyReverse(input1);
                    int tempInput2 = applyReverse(input2);
                    do {
                        // A missing baseline or a length change counts as a change. The break then
                        // skips the byte-by-byte loop.
                        if (lastLog == null ||
                                lastLog.getData().length != frame.data.length) {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(TAG, "GPIOCallback  GPIO回调" + "  input1=" + tempInput1 + "  input2=" + tempInput2);
                            }
                            ArrayList<GPIStateEntity> gpiList = new ArrayList<GPIStateEntity>();
                            GPIStateEntity input1GPIStateEntity = new GPIStateEntity("GPI1", tempInput1);
                            GPIStateEntity input2GPIStateEntity = new GPIStateEntity("GPI2", tempInput2);
                            gpiList.add(input1GPIStateEntity);
                            gpiList.add(input2GPIStateEntity);
                            gpiStateCallback.callback(gpiList);
                            break;
                        }

                        // Any differing byte, including data[0], fires the callback once, even
                        // when both input levels match the previous frame.
                        for (int i = 0; i < lastLog.getData().length; i += 1) {
                            if (lastLog.getData()[i] != frame.data[i]) {
                                if (LogUtility_qcom.isDebug()) {
                                    LogUtility_qcom.myLogDebug(TAG, "GPIOCallback  GPIO回调= input1" + tempInput1 + "  input2=" + tempInput2);
                                }
                                ArrayList<GPIStateEntity> gpiList = new ArrayList<GPIStateEntity>();
                                GPIStateEntity input1GPIStateEntity = new GPIStateEntity("GPI1", tempInput1);
                                GPIStateEntity input2GPIStateEntity = new GPIStateEntity("GPI2", tempInput2);
                                gpiList.add(input1GPIStateEntity);
                                gpiList.add(input2GPIStateEntity);
                                gpiStateCallback.callback(gpiList);
                                break;
                            }
                        }
                    } while (false);
                }
            }
        }

        //保存最后的数据
        if (lastState != null) {
            // Runs for every non-null frame, regardless of callback or success. The command byte
            // comes from data[0] only when the record is first created below.
            lastState.setData(frame.data);
            lastState.setRawData(frame.rawData);
        } else {
            lastState = new FrameRecord();
            lastState.setCommand(frame.data[0]);
            lastState.setData(frame.data);
            lastState.setRawData(frame.rawData);
        }
    }

    /**
     * 定时查询GPIO监测状态的线程
     */
    class RS232GpioThread extends Thread {
        private Object lock = new Object();
        private boolean stopped = false;
        public void shutdown() {
            // Sets the flag, then wakes a pending wait so the loop ends without waiting out the
            // timeout.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        public void run() {
            LogUtility_qcom.myLogDebug(TAG, "开启检测gpio状态的线程!");
            // Frames are handled on this thread, so gpiStateCallback runs here, not on the thread
            // that called init.
            while (!stopped) {
                CommandFrame frame;
                frame = uartManager.getFrameReader().nextReportFrame();
                // With no report frame waiting, the thread sleeps up to 100 ms, or until shutdown
                // notifies, then polls again.
                if (frame == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }

                //状态主动上传
                onGpioFrame(frame);
            }

            LogUtility_qcom.myLogDebug(TAG, "退出检测gpio状态的线程!");
        }
    }
}
