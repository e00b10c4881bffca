/*
 * Drives the general-purpose inputs and outputs, including the Wiegand data lines, of a UHF reader
 * reached over a socket, on top of the connection handled by BaseUhfDevice. Each output call
 * builds a command with CommandBuilder, sends it through socketClient with an expected reply code,
 * and parses the reply into a success flag; inputStatus reads the four inputs on demand. After a
 * successful init, a background GpioMonitorThread polls socketClient for GPIO frames and hands
 * each to handleFrame. handleFrame decodes the input bits, optionally inverts them, and calls
 * gpiStateCallback when the frame differs from the cached lastState. free stops that thread before
 * releasing the base connection.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.GpioStateCache;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4NetWork;
import com.rscja.team.qcom.command.CommandBuilder;
import com.rscja.team.qcom.transport.frame.CommandFrame;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UhfA4NetworkDevice extends BaseUhfDevice implements IRFIDWithUHFA4NetWork {
    private ArrayList<GpioStateCache> entityList = new ArrayList<>();
    /**
     * Shared command encoder and decoder; each make*Cmd call here is paired with the matching
     * parse* call on the reply frame.
     */
    private CommandBuilder protocol = new CommandBuilder();
    /**
     * Non-null only between a successful init and the next free; both run under
     * synchronized(this), so a repeated init cannot start a second poller.
     */
    private GpioMonitorThread monitorThread = null;
    private String logTag = "RFIDWithUHFNetworkA4";
    /**
     * When true, applyReverse flips every GPI level passed to gpiStateCallback; inputStatus
     * returns raw levels and ignores it.
     */
    private boolean gpiReverse = false;
    /**
     * Last GPIO frame seen by handleFrame, used to drop repeated identical frames; free resets it
     * so the first frame after a new init is reported unconditionally.
     */
    private GpioStateCache lastState = null;

    @Override
    public boolean free() {
        // The monitor is told to stop before super.free() releases the connection it polls;
        // shutdown only sets a flag and wakes the thread, it does not wait for the thread to end.
        synchronized (this) {
            if (monitorThread != null) {
                monitorThread.shutdown();
                monitorThread = null;
            }
            boolean result = super.free();
            // With the cache cleared, the next session's first frame has nothing to compare
            // against and is always passed on.
            lastState = null;
            return result;
        }
    }

    @Override
    public boolean init(Context context) {
        synchronized (this) {
            // A null context is rejected before the base class is touched, so no thread is
            // started.
            if (context == null) {
                return false;
            }
            boolean result = super.init(context);
            // The monitor is started only when the base init succeeded and none is already
            // running.
            if (result) {
                if (monitorThread == null) {
                    monitorThread = new GpioMonitorThread();
                    monitorThread.start();
                }
            }
            return result;
        }
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        // Sends the read-inputs command and waits for a frame with reply code 0x14; no reply
        // yields null.
        byte[] cmd = protocol.makeGetInputStatusCmd();
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x14);
        if (frame == null) {
            return null;
        }
        // parseInputStatus gives -1 when the reply cannot be parsed, otherwise a bit mask.
        // Example: eles = 0x13 (binary 10011) gives success 1, GPI1 1, GPI2 0, GPI3 0, GPI4 1.
        int eles = protocol.parseInputStatus(frame.response);
        if (eles == -1) {
            return null;
        }
        // bit 0 flags success, bits 1-4 carry GPI1-GPI4
        int inputState0 = eles & 0x01;
        int inputState1 = (eles & 0x02) == 0x02 ? 1 : 0;
        int inputState2 = (eles & 0x04) == 0x04 ? 1 : 0;
        int inputState3 = (eles & 0x08) == 0x08 ? 1 : 0;
        int inputState4 = (eles & 0x10) == 0x10 ? 1 : 0;

        // A clear success bit gives null rather than an empty list; a set one gives exactly four
        // entries, GPI1 to GPI4 in order.
        if (inputState0 == 1) {
            ArrayList<GPIStateEntity> result = new ArrayList<>();
            GPIStateEntity gpi1 = new GPIStateEntity("GPI1", inputState1);
            GPIStateEntity gpi2 = new GPIStateEntity("GPI2", inputState2);
            GPIStateEntity gpi3 = new GPIStateEntity("GPI3", inputState3);
            GPIStateEntity gpi4 = new GPIStateEntity("GPI4", inputState4);
            result.add(gpi1);
            result.add(gpi2);
            result.add(gpi3);
            result.add(gpi4);
            return result;
        } else {
            return null;
        }
    }

    @Override
    public boolean output1Off() {
        // Each single-output method follows one pattern: state 0 for off, 1 for on, a fixed reply
        // code per output (0x0E here, 0x0F for output 2, 16 and 17 for outputs 3 and 4), false
        // when no frame arrives, else the parsed result.
        byte[] cmd = protocol.makeSetOutput1Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x0E);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput1(frame.response);
    }

    @Override
    public boolean output1On() {
        byte[] cmd = protocol.makeSetOutput1Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x0E);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput1(frame.response);
    }

    @Override
    public boolean output2Off() {
        byte[] cmd = protocol.makeSetOutput2Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x0F);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput2(frame.response);
    }

    @Override
    public boolean output2On() {
        byte[] cmd = protocol.makeSetOutput2Cmd(1);
        // 15 is the same value as the 0x0F used by output2Off, so both calls wait for the same
        // reply code.
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 15);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput2(frame.response);
    }

    @Override
    public boolean output3Off() {
        byte[] cmd = protocol.makeSetOutput3Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 16);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput3(frame.response);
    }

    @Override
    public boolean output3On() {
        byte[] cmd = protocol.makeSetOutput3Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 16);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput3(frame.response);
    }

    @Override
    public boolean output4Off() {
        byte[] cmd = protocol.makeSetOutput4Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 17);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput4(frame.response);
    }

    @Override
    public boolean output4On() {
        byte[] cmd = protocol.makeSetOutput4Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 17);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetOutput4(frame.response);
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> eles) {
        // Null or empty input sends nothing to the reader.
        if (eles == null || eles.size() == 0) {
            return;
        }
        // Six slots in fixed order GPO1 to GPO4, WiegandData0, WiegandData1; any slot no list
        // entry names is sent as 0xff.
        int num = 6;
        byte[] states = new byte[num];
        Arrays.fill(states, (byte) 0xff);
        GPOEntity ele;
        // Only the first six list entries are examined; an unknown name is skipped and a repeated
        // name keeps the later state. Example: [GPO2=1, GPO2=0] sends {ff, 00, ff, ff, ff, ff}.
        for (int s = 0; s < eles.size() && s < num; s++) {
            ele = eles.get(s);
            switch (ele.getGpoName()) {
                case "GPO1":
                    states[0] = (byte) ele.getGpoState();
                    break;
                case "GPO2":
                    states[1] = (byte) ele.getGpoState();
                    break;
                case "GPO3":
                    states[2] = (byte) ele.getGpoState();
                    break;
                case "GPO4":
                    states[3] = (byte) ele.getGpoState();
                    break;
                case "WiegandData0":
                    states[4] = (byte) ele.getGpoState();
                    break;
                case "WiegandData1":
                    states[5] = (byte) ele.getGpoState();
                    break;
            }
        }
        byte[] cmd = protocol.makeSetOutputsCmd(states);
        // All six slots go out in one command with reply code 0x17; a missing reply ends the call
        // silently.
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x17);
        if (frame == null) {
            return;
        }
        protocol.parseSetOutputs(frame.response);
    }

    @Override
    public boolean outputWgData0Off() {
        // The Wiegand data lines use the single-output pattern with reply code 0x12 for data 0 and
        // 0x13 for data 1.
        byte[] cmd = protocol.makeSetWgData0Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x12);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetWgData0(frame.response);
    }

    @Override
    public boolean outputWgData0On() {
        byte[] cmd = protocol.makeSetWgData0Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x12);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetWgData0(frame.response);
    }

    @Override
    public boolean outputWgData1Off() {
        byte[] cmd = protocol.makeSetWgData1Cmd(0);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x13);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetWgData1(frame.response);
    }

    @Override
    public boolean outputWgData1On() {
        byte[] cmd = protocol.makeSetWgData1Cmd(1);
        CommandFrame frame = socketClient.sendAndReceiveCommand(cmd, 0x13);
        if (frame == null) {
            return false;
        }
        return protocol.parseSetWgData1(frame.response);
    }

    @Override
    public void setGPIStateReverse(boolean reverse) {
        // handleFrame reads this on the monitor thread for each later frame; frames already
        // reported are not re-sent.
        gpiReverse = reverse;
    }

    /**
     * With gpiReverse set, 0 becomes 1 and any nonzero value becomes 0; the decoded levels are
     * only ever 0 or 1, so this is a plain inversion.
     */
    private int applyReverse(int input) {
        if (!gpiReverse) {
            return input;
        } else {
            if (input == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Inner class, so it polls the owning device's socketClient and calls its handleFrame; it runs
     * from init until shutdown.
     */
    class GpioMonitorThread extends Thread {
        /**
         * Used only to sleep between empty polls, so shutdown can wake the thread before the 100
         * ms wait ends.
         */
        private Object lock = new Object();
        private boolean stopped = false;

        public void shutdown() {
            // The flag is set before notifyAll, so a thread woken from wait sees it at the loop
            // test and leaves.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "开启检测gpio状态的线程!");
            CommandFrame frame = null;
            while (!stopped) {
                // A null frame means nothing is waiting; the thread sleeps up to 100 ms on lock
                // before polling again instead of spinning.
                frame = socketClient.pollGpioFrame();
                if (frame == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }
                // Frames are handled one at a time here, so gpiStateCallback runs on this monitor
                // thread, not on the caller's thread.
                handleFrame(frame);
            }
            LogUtility_qcom.myLogDebug(logTag, "退出检测gpio状态的线程!");
        }
    }

    /**
     * Every frame ends up in lastState, even with no callback or a clear success bit, so the next
     * comparison always uses the newest frame.
     */
    private void handleFrame(CommandFrame frame) {
        if (frame == null) {
            return;
        }

        if (gpiStateCallback != null) {
            // bit 0 flags success, bits 1-4 carry GPI1-GPI4
            int value = ((frame.data[1] & 0xff) <<8 ) | (frame.data[2] & 0xff);

            int inputState0 = value & 0x01;
            int inputState1 = (value & 0x02) == 0x02 ? 1 : 0;
            int inputState2 = (value & 0x04) == 0x04 ? 1 : 0;
            int inputState3 = (value & 0x08) == 0x08 ? 1 : 0;
            int inputState4 = (value & 0x10) == 0x10 ? 1 : 0;

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(logTag, "isSUccess=" + inputState0 + "  input1=" + applyReverse(inputState1) + "  input2=" + applyReverse(inputState2) + "  input3=" + applyReverse(inputState3) + "  input4=" + applyReverse(inputState4));
            }
            if (inputState0 == 1 && gpiStateCallback != null) {
                GpioStateCache one = lastState;
                // Whole frames are compared, data[0] included; a missing cache or a length change
                // skips the comparison and reports the frame.
                if (one != null && one.getData().length == frame.data.length) {
                    // report only when the state bytes changed since the last frame
                    for (int j = 0; j < one.getData().length; j++) {
                        if (one.getData()[j] != frame.data[j]) {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调= input1" + applyReverse(inputState1) + "  input2=" + applyReverse(inputState2) + "  input3=" + applyReverse(inputState3) + "  input4=" + applyReverse(inputState4));
                            }
                            ArrayList<GPIStateEntity> result = new ArrayList<>();
                            GPIStateEntity gpi1 = new GPIStateEntity("GPI1", applyReverse(inputState1));
                            GPIStateEntity gpi2 = new GPIStateEntity("GPI2", applyReverse(inputState2));
                            GPIStateEntity gpi3 = new GPIStateEntity("GPI3", applyReverse(inputState3));
                            GPIStateEntity gpi4 = new GPIStateEntity("GPI4", applyReverse(inputState4));
                            result.add(gpi1);
                            result.add(gpi2);
                            result.add(gpi3);
                            result.add(gpi4);
                            gpiStateCallback.callback(result);
                            // Stops the scan at the first differing byte so the callback runs once
                            // per frame.
                            break;
                        }
                    }
                } else {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调  input1=" + applyReverse(inputState1) + "  input2=" + applyReverse(inputState2) + "  input3=" + applyReverse(inputState3) + "  input4=" + applyReverse(inputState4));
                    }
                    ArrayList<GPIStateEntity> result = new ArrayList<>();
                    GPIStateEntity gpi1 = new GPIStateEntity("GPI1", applyReverse(inputState1));
                    GPIStateEntity gpi2 = new GPIStateEntity("GPI2", applyReverse(inputState2));
                    GPIStateEntity gpi3 = new GPIStateEntity("GPI3", applyReverse(inputState3));
                    GPIStateEntity gpi4 = new GPIStateEntity("GPI4", applyReverse(inputState4));
                    result.add(gpi1);
                    result.add(gpi2);
                    result.add(gpi3);
                    result.add(gpi4);
                    gpiStateCallback.callback(result);
                }
            }

        }
        // The header byte is taken only when the cache is first created; later frames replace data
        // and response only.
        if (lastState != null) {
            lastState.setData(frame.data);
            lastState.setResponse(frame.response);
        } else {
            lastState = new GpioStateCache();
            lastState.setHeader(frame.data[0]);
            lastState.setData(frame.data);
            lastState.setResponse(frame.response);
        }
    }
}
