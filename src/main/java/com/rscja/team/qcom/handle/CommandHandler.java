package com.rscja.team.qcom.handle;

import com.rscja.team.qcom.protocol.UhfFrameParser;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Receives a reader's byte stream (addData), splits it into A5 5A frames and hands each whole frame to the
 * subclass: dispatch files command replies in cmdList, taken by getCommandFrame(cmd, sub), and tag frames in
 * tagCmdList, taken by pollTagFrame, or passes them to the inventory callback. accepts tells whether a frame keeps a
 * copy of its whole bytes (rawData); frames whose checksum fails are dropped by the splitter.
 */
public abstract class CommandHandler extends UhfFrameParser {

    /** Frames nobody took are dropped, oldest first, past this count. */
    private static final int MAX_COMMAND_FRAMES = 100;

    /**
     * A copy-on-write list lets takers iterate while the receiving thread adds. remove succeeds
     * for only one caller, so two takers never get the same frame.
     */
    protected final List<CommandFrame> cmdList = new CopyOnWriteArrayList<>();
    /**
     * Holds at most 20480 tag frames.
     */
    protected final Queue<CommandFrame> tagCmdList = new LinkedBlockingQueue<>(20480);

    /**
     * One frame: its command code, the data part (payload, also named data; data[0] is the sub-command) and, where
     * the handler accepts the frame, the whole frame (rawData, also named frameData, frame, fullData and response).
     */
    public static class CommandFrame extends com.rscja.team.qcom.transport.frame.CommandFrame {
        public int cmd;
        /** data[0] as 0..255; -1 for a frame without data. */
        public int subCmd;
        public byte[] payload;
        public byte[] frameData;
        public byte[] frame;
        public byte[] fullData;

        public CommandFrame(int cmd, byte[] data, byte[] whole) {
            this.cmd = cmd;
            // Masked so that sub-commands 0x80 and above compare as 128..255, not as negatives.
            this.subCmd = data.length > 0 ? data[0] & 0xFF : -1;
            this.payload = this.data = data;
            this.rawData = this.frameData = this.frame = this.fullData = this.response = whole;
        }
    }

    public abstract boolean accepts(CommandFrame cf);

    public abstract void dispatch(CommandFrame cf);

    @Override
    public boolean shouldCache(Frame f) {
        // Asked before the frame carries its whole bytes, so accepts can decide only from cmd and
        // data.
        return accepts(new CommandFrame(f.cmd, f.data, null));
    }

    @Override
    public void handleFrame(Frame f) {
        dispatch(new CommandFrame(f.cmd, f.data, f.rawFrame));
    }

    public synchronized void addData(byte[] data) {
        // Synchronized so that chunks from two threads are not split into frames interleaved.
        feedBytes(data);
    }

    /** Takes the oldest command frame with this code and, unless sub is -1, this sub-command; null if none came. */
    public CommandFrame getCommandFrame(int cmd, int sub) {
        for (CommandFrame cf : cmdList) {
            // A failed remove means another caller took this frame first, so the search goes on.
            if (cf.cmd == cmd && (sub == -1 || cf.subCmd == sub) && cmdList.remove(cf))
                return cf;
        }
        return null;
    }

    public CommandFrame pollTagFrame() {
        return tagCmdList.poll();
    }

    public void resetTagFrames() {
        tagCmdList.clear();
    }

    /** Forgets every frame and any partial frame, as before a new connection. */
    public synchronized void reset() {
        clearCache();
        cmdList.clear();
        tagCmdList.clear();
    }

    protected void trimCmdList() {
        // Trimming down to MAX - 1 before an add keeps the list at MAX at most. Index 0 is the
        // oldest frame.
        while (cmdList.size() >= MAX_COMMAND_FRAMES)
            cmdList.remove(0);
    }
}
