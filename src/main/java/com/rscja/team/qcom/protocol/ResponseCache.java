package com.rscja.team.qcom.protocol;

/** The received frames of a reader that answers a request with a sub-command byte (data[0]) echoed in its reply. */
public class ResponseCache extends FrameBuffer {

    public void store(byte[] data) {
        append(data);
    }

    /** Takes the oldest frame with this command code whose data[0] is the byte sub; null if none came. */
    public CommandFrame find(int cmd, int sub) {
        // Masked so that a byte given as a negative int, such as (byte) 0x94, matches the 0..255
        // subCmd. Because of the mask, -1 becomes 255 here and does not mean any sub-command.
        return getCommandFrame(cmd, sub & 0xFF);
    }
}
