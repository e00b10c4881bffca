package com.rscja.team.qcom.transport.frame;

/**
 * One reply frame of a fixed reader (network or serial line), as the A4 and A8 readers read it: the data part
 * (data[0] is the sub-command) and the frame's bytes that their parsers take, named rawData by the A8 code and
 * response by the A4 code. The transport that receives the frame fills all three.
 */
public class CommandFrame {
    public byte[] data;
    /**
     * A frame built by CommandHandler holds the same array here and in response.
     */
    public byte[] rawData;
    public byte[] response;
}
