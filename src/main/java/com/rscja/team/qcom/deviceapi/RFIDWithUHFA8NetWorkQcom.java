/*
 * Drives a UHF reader's general-purpose inputs and outputs over the base class's socket client,
 * and watches input changes that the reader pushes on its own. init starts a NetWorkGpioThread
 * only after the base init succeeds, and free stops it before the base teardown. While running,
 * the thread pulls pushed frames and hands each one to onGpioFrame. onGpioFrame compares the frame
 * with lastState, the single previous frame it keeps, and fires gpiStateCallback only when the
 * bytes differ, with both inputs passed through applyReverse. Query and output calls each send one
 * command, wait for a reply with a given command code, and decode it.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.FrameRecord;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8NetWork;
import com.rscja.team.qcom.command.UhfProtocol;
import com.rscja.team.qcom.transport.frame.CommandFrame;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA8NetWorkQcom extends BaseUhfDevice implements IRFIDWithUHFA8NetWork {
    private ArrayList<FrameRecord> entities = new ArrayList<>();
    private UhfProtocol commander = new UhfProtocol();
    private NetWorkGpioThread monitor = null;
    private String logTag = "RFIDWithUHFA8NetWork";
    /**
     * When true, applyReverse flips every input level passed to the callback. It is set by
     * setGPIStateReverse and read on the monitor thread.
     */
    private boolean reverse = false;
    /**
     * Record of the last pushed frame's data, which onGpioFrame compares against. It is cleared in
     * free, so the first frame after the next init always fires the callback.
     */
    private FrameRecord lastState = null;

    @Override
    public synchronized boolean free() {
        //当前模式下，关闭监测gpio状态的线程
        if (monitor != null) {
            // Stopping the thread is requested before super.free. The thread leaves its loop at
            // its next check of the flag, and nulling the field lets the next init create a new
            // thread.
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
        // The monitor starts only if the base init reports success. The null check keeps a
        // repeated init from starting a second thread.
        boolean ret = super.init(context);

        //当前模式下，开启监测gpio状态的线程
        if (ret) {
            if (monitor == null) {
                monitor = new NetWorkGpioThread();
                monitor.start();
            }
        }
        return ret;
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        // The reply must carry command code 0x14. A null frame yields null.
        byte[] cmd = codec.buildGetInputStatusCmd();
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x14);
        if (frame == null) {
            return null;
        }
        int state = codec.parseInputStatus(frame.rawData);
        if (state == -1) return null;
        // Bit 0 of the parsed state is the success flag, and bits 1 to 4 are GPI1 to GPI4. For
        // example, state 0x0B (binary 01011) gives success 1, GPI1 1, GPI2 0, GPI3 1, GPI4 0.
        // Levels on this path are not passed through applyReverse.
        int isSuccess = state & 0x01;
        int input1 = ((state & 0x02) == 0x02 ? 1 : 0);
        int input2 = ((state & 0x04) == 0x04 ? 1 : 0);
        int input3 = ((state & 0x08) == 0x08 ? 1 : 0);
        int input4 = ((state & 0x10) == 0x10 ? 1 : 0);

        if (isSuccess == 1) {
            ArrayList<GPIStateEntity> gpiList = new ArrayList<GPIStateEntity>();
            gpiList.add(new GPIStateEntity("GPI1", input1));
            gpiList.add(new GPIStateEntity("GPI2", input2));
            gpiList.add(new GPIStateEntity("GPI3", input3));
            gpiList.add(new GPIStateEntity("GPI4", input4));
            return gpiList;
        } else {
            return null;
        }
    }

    @Override
    public boolean output3Off() {
        // Output 3 is set through commander rather than codec. Argument 1 switches it on and 0
        // switches it off, and the reply must carry code 0x10.
        byte[] cmd = commander.buildOutput3Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x10);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput3Result(frame.rawData);
    }

    @Override
    public boolean output3On() {
        byte[] cmd = commander.buildOutput3Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x10);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput3Result(frame.rawData);
    }

    @Override
    public boolean output4Off() {
        // Same pattern as output 3, but the reply code is 0x11.
        byte[] cmd = commander.buildOutput4Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x11);
        if (frame == null) {
            return false;
        }
        return commander.parseOutput4Result(frame.rawData);
    }

    @Override
    public boolean output4On() {
        byte[] cmd = commander.buildOutput4Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x11);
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
        // There are six slots: GPO1 to GPO4, then WiegandData0 and WiegandData1. Any slot not
        // named in the list keeps 0xff.
        byte[] gpoStatusList = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        // Only the first six list entries are read. An unknown name is ignored, and a repeated
        // name overwrites the earlier state, so GPO2=1 followed by GPO2=0 sends 0 in slot 1.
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
                case "WiegandData0":
                    gpoStatusList[4] = (byte) gpo.getGpoState();
                    break;
                case "WiegandData1":
                    gpoStatusList[5] = (byte) gpo.getGpoState();
                    break;
            }
        }

        byte[] cmd = codec.buildOutputOnAndOffCmd(gpoStatusList);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x17);
        if (frame == null) {
            return;
        }
        // The parsed result is discarded, so the caller gets no sign of success or failure.
        codec.parseOutputOnAndOffResult(frame.rawData);
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Returns value unchanged when reverse is off. When reverse is on, 0 becomes 1 and any other
     * value becomes 0.
     */
    private int applyReverse(int value) {
        if (!reverse) return value;
        if (value == 0) return 1;
        return 0;
    }

    /**
     * 处理主动上传GPIO状态
     */
    private void onGpioFrame(CommandFrame frame) {
        if (frame == null) return;
        if (gpiStateCallback != null) {
            // The input state is big-endian across data[1] and data[2]. For example, data[1]=0x00
            // and data[2]=0x03 give state 3: success 1, input1 1, input2 0, or input1 0 and input2
            // 1 with reverse on.
            int state = (frame.data[1] & 0xff) << 8 | (frame.data[2] & 0xff);
            int input1 = ((state & 0x02) == 0x02 ? 1 : 0);
            int input2 = ((state & 0x04) == 0x04 ? 1 : 0);

            int isSUccess = state & 0x01;
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(logTag, "isSUccess=" + isSUccess + "  input1=" + applyReverse(input1) + "  input2=" + applyReverse(input2));
            }
            // Only frames with bit 0 set can fire the callback. Every frame, failed or not, still
            // becomes the new lastState below.
            if (isSUccess == 1) {
                //对比前后两次数据,如果数据变化则调用回调函数
                if (gpiStateCallback != null) {
                    FrameRecord lastLog = lastState;
                    int tempInput1 = applyReverse(input1);
                    int tempInput2 = applyReverse(input2);
                    // The do/while(false) lets the first-frame branch break past the byte
                    // comparison, so the callback fires at most once per frame.
                    do {
                        // No earlier frame, or an earlier frame of a different length, counts as a
                        // change.
                        if (lastLog == null ||
                                lastLog.getData().length != frame.data.length) {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调" + "  input1=" + tempInput1 + "  input2=" + tempInput2);
                            }
                            ArrayList<GPIStateEntity> gpiList = new ArrayList<GPIStateEntity>();
                            GPIStateEntity input1GPIStateEntity = new GPIStateEntity("GPI1", tempInput1);
                            GPIStateEntity input2GPIStateEntity = new GPIStateEntity("GPI2", tempInput2);
                            gpiList.add(input1GPIStateEntity);
                            gpiList.add(input2GPIStateEntity);
                            gpiStateCallback.callback(gpiList);
                            break;
                        }

                        // Compares every data byte, including data[0], so any byte change fires
                        // the callback even if both input levels are unchanged. The inner break
                        // stops at the first difference.
                        for (int i = 0; i < lastLog.getData().length; i += 1) {
                            if (lastLog.getData()[i] != frame.data[i]) {
                                if (LogUtility_qcom.isDebug()) {
                                    LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调= input1" + tempInput1 + "  input2=" + tempInput2);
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
            // The baseline update runs for every non-null frame, whether or not a callback is set
            // or the frame succeeded. The command byte is taken from data[0] only when the record
            // is first created below.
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
    class NetWorkGpioThread extends Thread {
        private Object lock = new Object();
        private boolean stopped = false;
        public void shutdown() {
            // Sets the flag, then wakes any pending wait so the loop sees the flag without waiting
            // out its timeout.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "开启检测gpio状态的线程!");
            // Runs until shutdown sets stopped. Frames are handled on this thread, so
            // gpiStateCallback is invoked here and not on the thread that called init.
            while (!stopped) {
                CommandFrame frame;
                frame = socketClient.pollGpioFrame();
                // When no frame is pending, the thread waits up to 100 ms, or until shutdown
                // notifies, before polling again.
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

            LogUtility_qcom.myLogDebug(logTag, "退出检测gpio状态的线程!");
        }
    }
}
