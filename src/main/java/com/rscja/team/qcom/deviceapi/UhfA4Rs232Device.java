/*
 * Drives the GPIO inputs, outputs and Wiegand data lines of a UHF reader over a serial port, on
 * top of RfidUhfReaderBase, which supplies uartManager, sendCommand and sendCommandList.
 * getInstance hands out one shared instance. Output methods encode a command with CommandBuilder,
 * send it with an expected reply code and parse the reply into a success flag. After a successful
 * init, a GpioMonitorThread pulls GPIO frames from the UART frame reader and hands them to
 * handleFrame, which decodes the input bits, optionally inverts them and calls gpiStateCallback
 * when they differ from lastState. free stops that thread and clears the cache.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.GpioStateCache;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4RS232;
import com.rscja.team.qcom.command.CommandBuilder;
import com.rscja.team.qcom.transport.frame.CommandFrame;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UhfA4Rs232Device extends RfidUhfReaderBase implements IRFIDWithUHFA4RS232 {

    private static String logTag3 = "RFIDWithUHFA4RS232_qcom";
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static UhfA4Rs232Device instance4;

    /**
     * Refers to the same object as the inherited protocol field once the constructor has run.
     */
    private CommandBuilder protocol2 = null;
    private String portName = null;
    private boolean gpiReverse = false;
    private GpioMonitorThread monitorThread = null;

    private GpioStateCache lastState = null;

    public UhfA4Rs232Device() {
        // One CommandBuilder serves both the base class's protocol field and protocol2, so
        // commands sent by the base class and by this class use one encoder.
        protocol = protocol2 = new CommandBuilder();
    }

    /**
     * The unlocked null test skips locking once the instance exists; the second test inside the
     * lock keeps two threads that both saw null from each creating an instance.
     */
    public static UhfA4Rs232Device getInstance() {
        if (instance4 == null) {
            synchronized (UhfA4Rs232Device.class) {
                if (instance4 == null) {
                    instance4 = new UhfA4Rs232Device();
                }
            }
        }
        return instance4;
    }

    @Override
    public boolean free() {
        synchronized (this) {
            // The monitor is told to stop before super.free() runs; shutdown sets a flag and wakes
            // the thread but does not wait for it.
            if (monitorThread != null) {
                monitorThread.shutdown();
                monitorThread = null;
            }
            boolean result = super.free();
            // Clearing the cache makes the first frame after a later init be reported
            // unconditionally.
            lastState = null;
            return result;
        }
    }

    @Override
    public boolean init(Context context) {
        synchronized (this) {
            // A null context fails before the base init runs, so no thread starts.
            if (context == null) {
                return false;
            }
            boolean result = super.init(context);
            // The monitor starts only after a successful base init and only when none is running,
            // both under synchronized(this).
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
        // A null uartManager means no port is open; inputStatus and each single-output method
        // check it first and return null or false.
        if (uartManager == null) {
            return null;
        }

        byte[] cmd = protocol2.makeGetInputStatusCmd();
        // Asks sendCommandList for frames matching reply code 0x14, passing 2000 as its third
        // argument; a null list gives null.
        List<CommandFrame> result = sendCommandList(cmd, 0x14, 2000);
        if (result == null) {
            return null;
        }
        // Each frame in the list is decoded alike: bits 1 to 4 of the parsed mask are GPI1 to
        // GPI4, e.g. 0x0A gives GPI1 1 and GPI3 1. The levels are written only to the debug log.
        for (int i = 0; i < result.size(); i++) {
            int eles = protocol2.parseInputStatus(result.get(i).response);
            int inputState1 = (eles & 0x02) == 0x02 ? 1 : 0;
            int inputState2 = (eles & 0x04) == 0x04 ? 1 : 0;
            int inputState3 = (eles & 0x08) == 0x08 ? 1 : 0;
            int inputState4 = (eles & 0x10) == 0x10 ? 1 : 0;

            LogUtility_qcom.myLogDebug(getClass().getSimpleName(), "input1 =" + inputState1 + " input2 =" + inputState2 + " input3 =" + inputState3 + " input4 =" + inputState4);
        }
        return null;
    }

    @Override
    public boolean output1Off() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput1Cmd(0);
        // Same per-output pattern as the socket reader: 0 off, 1 on, reply code 0x0E for output 1,
        // 0x0F (15) for output 2, 16 and 17 for outputs 3 and 4; no reply gives false.
        CommandFrame frame = sendCommand(cmd, 0x0E);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput1(frame.response);
    }

    @Override
    public boolean output1On() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput1Cmd(1);
        CommandFrame frame = sendCommand(cmd, 0x0E);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput1(frame.response);
    }

    @Override
    public boolean output2Off() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput2Cmd(0);
        CommandFrame frame = sendCommand(cmd, 0x0F);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput2(frame.response);
    }

    @Override
    public boolean output2On() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput2Cmd(1);
        CommandFrame frame = sendCommand(cmd, 15);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput2(frame.response);
    }

    @Override
    public boolean output3Off() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput3Cmd(0);
        CommandFrame frame = sendCommand(cmd, 16);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput3(frame.response);
    }

    @Override
    public boolean output3On() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput3Cmd(1);
        CommandFrame frame = sendCommand(cmd, 16);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput3(frame.response);
    }

    @Override
    public boolean output4Off() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput4Cmd(0);
        CommandFrame frame = sendCommand(cmd, 17);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput4(frame.response);
    }

    @Override
    public boolean output4On() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetOutput4Cmd(1);
        CommandFrame frame = sendCommand(cmd, 17);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetOutput4(frame.response);
    }

    @Override
    public void outputOnAndOff(List<GPOEntity> eles) {
        // An empty or null list sends no command.
        if (eles == null || eles.size() == 0) {
            return;
        }

        // Slots are GPO1 to GPO4, WiegandData0, WiegandData1 in that order; any slot no list entry
        // names goes out as 0xff.
        int num=6;
        byte[] states=new byte[num];
        Arrays.fill(states, (byte)0xff);
        GPOEntity ele;
        // At most six entries are read; unknown names are skipped and a later duplicate overwrites
        // an earlier one, e.g. [GPO4=1, WiegandData1=0] sends {ff, ff, ff, 01, ff, 00}.
        for (int s = 0; s < eles.size() && s <num; s++) {
            ele = eles.get(s);
            switch (ele.getGpoName()){
                case "GPO1":
                    states[0]= (byte) ele.getGpoState();
                    break;
                case "GPO2":
                    states[1]= (byte) ele.getGpoState();
                    break;
                case "GPO3":
                    states[2]= (byte) ele.getGpoState();
                    break;
                case "GPO4":
                    states[3]= (byte) ele.getGpoState();
                    break;
                case "WiegandData0":
                    states[4]= (byte) ele.getGpoState();
                    break;
                case "WiegandData1":
                    states[5]= (byte) ele.getGpoState();
                    break;
            }
        }
        byte[] cmd = protocol2.makeSetOutputsCmd(states);
        // One combined command with reply code 0x17; a missing reply returns silently.
        CommandFrame frame = sendCommand(cmd, 0x17);
        if (frame == null) {
            return;
        }
        protocol2.parseSetOutputs(frame.response);
    }

    @Override
    public boolean outputWgData0Off() {
        if (uartManager == null) {
            return false;
        }
        // Wiegand data 0 uses reply code 0x12 and data 1 uses 0x13, otherwise matching the
        // single-output pattern.
        byte[] cmd = protocol2.makeSetWgData0Cmd(0);
        CommandFrame frame = sendCommand(cmd, 0x12);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetWgData0(frame.response);
    }

    @Override
    public boolean outputWgData0On() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetWgData0Cmd(1);
        CommandFrame frame = sendCommand(cmd, 0x12);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetWgData0(frame.response);
    }

    @Override
    public boolean outputWgData1Off() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetWgData1Cmd(0);
        CommandFrame frame = sendCommand(cmd, 0x13);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetWgData1(frame.response);
    }

    @Override
    public boolean outputWgData1On() {
        if (uartManager == null) {
            return false;
        }
        byte[] cmd = protocol2.makeSetWgData1Cmd(1);
        CommandFrame frame = sendCommand(cmd, 0x13);
        if (frame == null) {
            return false;
        }
        return protocol2.parseSetWgData1(frame.response);
    }


    @Override
    public void setGPIStateReverse(boolean reverse) {
        // Applied by handleFrame on the monitor thread to frames handled after this call.
        gpiReverse = reverse;
    }

    /**
     * Inner class polling this device's UART frame reader and feeding handleFrame; it runs from
     * init until shutdown.
     */
    class GpioMonitorThread extends Thread {
        /**
         * Waited on between empty polls so shutdown can cut the 100 ms pause short.
         */
        private Object lock = new Object();
        private boolean stopped = false;

        public void shutdown() {
            // Setting the flag before notifyAll lets a woken thread see it at the loop test and
            // exit.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag3, "开启检测gpio状态的线程!");
            CommandFrame frame = null;
            while (!stopped) {
                // A null frame means none is waiting; the thread pauses up to 100 ms before asking
                // again rather than spinning.
                frame = uartManager.getFrameReader().nextGpioFrame();
                if (frame == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }
                // The callback is therefore invoked on this monitor thread, one frame at a time.
                handleFrame(frame);
            }
            LogUtility_qcom.myLogDebug(logTag3, "退出检测gpio状态的线程!");
        }
    }

    /**
     * With gpiReverse set, 0 maps to 1 and anything else to 0; otherwise the level passes through
     * unchanged.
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
     * Reports a GPIO frame to gpiStateCallback when it is new, then caches it in lastState whether
     * or not a callback is registered.
     */
    private void handleFrame(CommandFrame frame) {
        if (frame == null) {
            return;
        }
        if (gpiStateCallback != null) {
            // bit 0 flags success, bits 1-4 carry GPI1-GPI4
            int value = ((frame.data[1] & 0xff) <<8 ) | (frame.data[2] & 0xff);

            int inputState0 = value &0x01;
            int inputState1 = (value & 0x02) == 0x02 ? 1 : 0;
            int inputState2 = (value & 0x04) == 0x04 ? 1 : 0;
            int inputState3 = (value & 0x08) == 0x08 ? 1 : 0;
            int inputState4 = (value & 0x10) == 0x10 ? 1 : 0;


            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(logTag3, "isSUccess=" + inputState0 + "  input1=" + applyReverse(inputState1) + "  input2=" + applyReverse(inputState2) + "  input3=" + applyReverse(inputState3) + "  input4=" + applyReverse(inputState4));
            }
            // A clear success bit reports nothing, yet the frame is still cached below.
            if (inputState0 == 1 && gpiStateCallback != null) {
                GpioStateCache one = lastState;
                // Every byte is compared, data[0] included; with no cache or a different length
                // the frame is reported without comparison.
                if (one != null && one.getData().length == frame.data.length) {
                    // report only when the state bytes changed since the last frame
                    for (int j = 0; j < one.getData().length; j++) {
                        if (one.getData()[j] != frame.data[j]) {
                            if (LogUtility_qcom.isDebug()) {
                                LogUtility_qcom.myLogDebug(logTag3, "GPIOCallback  GPIO回调= input1" + applyReverse(inputState1) + "  input2=" + applyReverse(inputState2) + "  input3=" + applyReverse(inputState3) + "  input4=" + applyReverse(inputState4));
                            }
                            ArrayList<GPIStateEntity> result = new ArrayList<GPIStateEntity>();
                            GPIStateEntity gpi1 = new GPIStateEntity("GPI1", applyReverse(inputState1));
                            GPIStateEntity gpi2 = new GPIStateEntity("GPI2", applyReverse(inputState2));
                            GPIStateEntity gpi3 = new GPIStateEntity("GPI3", applyReverse(inputState3));
                            GPIStateEntity gpi4 = new GPIStateEntity("GPI4", applyReverse(inputState4));
                            result.add(gpi1);
                            result.add(gpi2);
                            result.add(gpi3);
                            result.add(gpi4);
                            gpiStateCallback.callback(result);
                            // One callback per frame, however many bytes differ.
                            break;
                        }
                    }
                } else {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag3, "GPIOCallback  GPIO回调  input1=" + applyReverse(inputState1) + "  input2=" + applyReverse(inputState2) + "  input3=" + applyReverse(inputState3) + "  input4=" + applyReverse(inputState4));
                    }
                    ArrayList<GPIStateEntity> result = new ArrayList<GPIStateEntity>();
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
        // data[0] is stored as the header only when the cache is first built; later frames replace
        // only data and response.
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
