package com.rscja.team.qcom.socket;

import com.rscja.team.qcom.handle.CommandHandler;
import com.rscja.team.qcom.handle.UhfGpioDataHandle;
import com.rscja.team.qcom.protocol.ProtocolCodec;

import java.io.ByteArrayOutputStream;
import java.util.Observer;
import java.util.Queue;

/**
 * The TCP link of the fixed readers A4 and A8 (BaseUhfDevice). One thread reads what the reader sends and sorts the
 * frames as UhfGpioDataHandle does (command replies, the 0x83 tag stream, the GPIO reports) or, with frame parsing
 * off, keeps the bytes as they came (the text that the reader answers while its TCP service is upgraded or its Wi-Fi
 * read). A request waits for the reply of its command + 1 and, unless the sub-command is -1, that sub-command in
 * data[0]. With the heartbeat on, a silent reader is asked for its version, and the link is closed when it does not
 * answer that either. Observers are told each ConnectionStatus.
 */
public class SocketClient {
    /**
     * Milliseconds that a request waits for its reply.
     */
    private static final int TIMEOUT = 2000;
    /**
     * Milliseconds of silence before the version probe. A reader still silent for the same time
     * after the probe gets its link closed, so the link closes about 6 s after the last bytes.
     */
    private static final int HEARTBEAT = 3000;

    public final ProtocolCodec codec = new ProtocolCodec();
    private final SocketConnection connection = new SocketConnection();
    private final Frames frames = new Frames();
    private final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    private volatile boolean frameParsing = true;
    private volatile boolean heartbeat;
    private volatile Thread receiver;

    public void registerObserver(Observer observer) {
        connection.addObserver(observer);
    }

    public boolean connect(String host, int port, boolean heartbeat) {
        if (!connection.connect2(host, port)) {
            return false;
        }
        this.heartbeat = heartbeat;
        // Only one receiver runs. A connect while it runs keeps the frames already received.
        if (receiver == null) {
            frames.reset();
            clearReceivedData();
            receiver = new Thread(this::receive, "reader " + host + ":" + port);
            receiver.start();
        }
        return true;
    }

    public void disconnect() {
        Thread thread = receiver;
        // Clearing receiver ends the loop. The interrupt cuts its 5 ms sleep short.
        receiver = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt status.
                Thread.currentThread().interrupt();
            }
        }
        connection.close2();
    }

    private void receive() {
        long heard = System.currentTimeMillis();
        boolean asked = false;
        // Ends after disconnect, or after this thread has closed the link itself.
        while (receiver == Thread.currentThread()) {
            byte[] data = connection.receive2();
            if (data != null) {
                heard = System.currentTimeMillis();
                // Any bytes count as the reader's answer and cancel a pending probe.
                asked = false;
                if (frameParsing) {
                    frames.addData(data);
                } else {
                    synchronized (rawData) {
                        rawData.write(data, 0, data.length);
                    }
                }
                continue;
            }
            // Raw mode never probes, so no version reply mixes into the raw bytes.
            if (heartbeat && frameParsing && System.currentTimeMillis() - heard > HEARTBEAT) {
                if (asked) {
                    // Cleared before closing, so a later connect starts a new receiver.
                    receiver = null;
                    connection.close2();
                    return;
                }
                send(codec.getVersionSendData());
                asked = true;
                // Gives the reader a further HEARTBEAT ms to answer the probe.
                heard = System.currentTimeMillis();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean send(byte[] data) {
        // Requests and the receiver's probe share the connection one write at a time.
        synchronized (connection) {
            return connection.send2(data);
        }
    }

    public CommandHandler.CommandFrame sendAndReceive(byte[] data) {
        return sendAndReceiveWithTimeout(data, -1, TIMEOUT);
    }

    public CommandHandler.CommandFrame sendAndReceiveCommand(byte[] data, int sub) {
        return sendAndReceiveWithTimeout(data, sub, TIMEOUT);
    }

    /**
     * Synchronized so that a reply matched only by its code and sub-command goes to the one
     * request that is waiting.
     */
    public synchronized CommandHandler.CommandFrame sendAndReceiveWithTimeout(byte[] data, int sub, int timeout) {
        if (data == null) {
            return null;
        }
        // data[4] is the request's command byte, and the reply uses the next code; for example,
        // 0xA1 is answered by 0xA2. The frame must have at least 5 bytes.
        int cmd = (data[4] & 0xFF) + 1;
        // Drops replies with this code and sub-command left over from earlier requests, so they
        // cannot be taken as this reply.
        while (frames.getCommandFrame(cmd, sub) != null) {
            // a reply that came too late for an earlier request
        }
        if (!send(data)) {
            return null;
        }
        long end = System.currentTimeMillis() + timeout;
        // One check runs before the deadline is tested, so a timeout of 0 still takes a reply that
        // is already there.
        do {
            CommandHandler.CommandFrame frame = frames.getCommandFrame(cmd, sub);
            if (frame != null) {
                return frame;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public CommandHandler.CommandFrame readTagFrame() {
        return frames.pollTagFrame();
    }

    /** The tag frames not yet read. */
    public Queue<CommandHandler.CommandFrame> getDataBuffer() {
        // The live queue, not a copy: polling it takes frames away from readTagFrame.
        return frames.tags();
    }

    /** A GPIO report (0xA2, sub-command 0x14); null when none came. */
    public CommandHandler.CommandFrame pollGpioFrame() {
        return frames.pollGpio();
    }

    public void setFrameParsingEnabled(boolean enabled) {
        // Bytes received before the switch stay where they were filed.
        frameParsing = enabled;
    }

    public void clearReceivedData() {
        synchronized (rawData) {
            rawData.reset();
        }
    }

    /** The bytes received with frame parsing off since the last call; null when none came. */
    public byte[] readRawData() {
        synchronized (rawData) {
            if (rawData.size() == 0) {
                return null;
            }
            // Copied and reset under the lock, so bytes the receiver writes meanwhile are not
            // lost.
            byte[] data = rawData.toByteArray();
            rawData.reset();
            return data;
        }
    }

    public void setHeartbeatEnabled(boolean enabled) {
        heartbeat = enabled;
    }

    /**
     * The frames sorted as UhfGpioDataHandle sorts them, each with its whole bytes, which the readers' parsers take.
     * The reply to the inputs request is the GPIO report's frame: it is also kept as a command reply.
     */
    public static class Frames extends UhfGpioDataHandle {
        @Override
        public boolean accepts(CommandFrame cf) {
            // Every frame keeps its whole bytes, which the readers' parsers need.
            return true;
        }

        @Override
        public void dispatch(CommandFrame cf) {
            super.dispatch(cf);
            // Also filed as a command reply, so a request for sub-command 0x14 finds its answer.
            if (cf.cmd == 0xA2 && cf.subCmd == 0x14) {
                trimCmdList();
                cmdList.add(cf);
            }
        }

        Queue<CommandFrame> tags() {
            return tagCmdList;
        }
    }
}
