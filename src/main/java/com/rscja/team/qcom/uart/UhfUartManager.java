package com.rscja.team.qcom.uart;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.command.entity.CmdInfo;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.socket.SocketClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

/**
 * The serial line to a fixed reader (A4, A8 on RS232): the port at the given path, opened through the device's
 * native layer at the given baud rate. A thread reads what the reader sends and sorts the frames (command replies,
 * the 0x83 tag stream, the GPIO reports 0xA2/0x14) or, with parsing off, keeps the bytes as they came (the text that
 * the reader answers while its TCP service is upgraded or its Wi-Fi read). Observers are told CONNECTED when the
 * port opens and DISCONNECTED when it closes.
 */
public class UhfUartManager extends Observable {
    private static final int READ_WAIT = 50;

    private final String path;
    private final int baudrate;
    private volatile int port = -1;
    private final Frames frames = new Frames();
    private final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    private volatile boolean parsing = true;
    private volatile Thread receiver;

    public UhfUartManager(String path, int baudrate) {
        this.path = path;
        this.baudrate = baudrate;
    }

    public synchronized boolean open() {
        if (isOpen()) {
            return true;
        }
        int opened = DeviceAPI.getInstance().SerialPortOpen(path, baudrate);
        if (opened < 0) {
            return false;
        }
        clearBuffer();
        port = opened;
        receiver = new Thread(() -> receive(opened), "serial " + path);
        receiver.start();
        setChanged();
        notifyObservers(ConnectionStatus.CONNECTED);
        return true;
    }

    public synchronized void close() {
        int opened = port;
        if (opened < 0) {
            return;
        }
        port = -1;
        Thread thread = receiver;
        receiver = null;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        DeviceAPI.getInstance().SerialPortClose(opened);
        setChanged();
        notifyObservers(ConnectionStatus.DISCONNECTED);
    }

    public boolean isOpen() {
        return port >= 0;
    }

    public boolean send(byte[] data) {
        int opened = port;
        return opened >= 0 && data != null
                && DeviceAPI.getInstance().SerialPortWrite(opened, data, data.length) == data.length;
    }

    private void receive(int opened) {
        byte[] buffer = new byte[4096];
        while (receiver == Thread.currentThread()) {
            int n = DeviceAPI.getInstance().SerialPortRead(opened, buffer, READ_WAIT);
            if (n <= 0) {
                continue;
            }
            byte[] data = Arrays.copyOf(buffer, n);
            if (parsing) {
                frames.addData(data);
            } else {
                synchronized (rawData) {
                    rawData.write(data, 0, n);
                }
            }
        }
    }

    /** The bytes received with parsing off since the last call; null when none came. */
    public byte[] read() {
        synchronized (rawData) {
            if (rawData.size() == 0) {
                return null;
            }
            byte[] data = rawData.toByteArray();
            rawData.reset();
            return data;
        }
    }

    /** Forgets what was received and not yet taken: frames, a partial frame and raw bytes. */
    public void clearBuffer() {
        frames.reset();
        synchronized (rawData) {
            rawData.reset();
        }
    }

    public void setParseEnabled(boolean enabled) {
        parsing = enabled;
    }

    /**
     * Each frame is checked (length, XOR, CR LF) by the splitter, which drops what fails; the raw bytes of an upgrade
     * pass by it through setParseEnabled(false), so there is nothing else to switch here.
     */
    public void setCheckEnabled(boolean enabled) {
    }

    /** The command replies (getResponses) and the tag stream (poll). */
    public Frames getCmdBuffer() {
        return frames;
    }

    /** The GPIO reports. */
    public Frames getFrameReader() {
        return frames;
    }

    /** The frames sorted as on the network (SocketClient), each one a CmdInfo. */
    public static class Frames extends SocketClient.Frames {
        @Override
        public void handleFrame(Frame f) {
            dispatch(new CmdInfo(f.cmd, f.data, f.rawFrame));
        }

        /** Takes every reply of this command and, unless sub is -1, this sub-command; null if none came. */
        public List<CmdInfo> getResponses(int cmd, int sub) {
            List<CmdInfo> found = null;
            for (CommandFrame cf; (cf = getCommandFrame(cmd, sub)) != null; ) {
                if (found == null) {
                    found = new ArrayList<>();
                }
                found.add((CmdInfo) cf);
            }
            return found;
        }

        /** The oldest tag frame of the 0x83 stream; null if none came. */
        public CmdInfo poll() {
            return (CmdInfo) pollTagFrame();
        }

        public CommandFrame nextGpioFrame() {
            return pollGpio();
        }

        public CommandFrame nextReportFrame() {
            return pollGpio();
        }
    }
}
