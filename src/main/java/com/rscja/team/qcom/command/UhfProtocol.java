package com.rscja.team.qcom.command;

/**
 * The GPIO frames of the fixed readers, system sub-commands of 0xA1 answered by 0xA2 with the same sub-command:
 * outputs GPO1-GPO4 0x0E-0x11 and Wiegand D0/D1 0x12/0x13 ({sub, level}, answered {sub, 1}), the inputs 0x14
 * (answered {0x14, state_hi, state_lo}: bit 0 set when read, bits 1-4 GPI1-GPI4; the reader sends the same frame
 * unasked when an input changes) and all outputs at once 0x17 (six levels, 0xFF leaves one as it is).
 */
public class UhfProtocol extends com.rscja.team.qcom.uart.UhfProtocol {

    public byte[] buildGetInputStatusCmd() {
        return systemSendData(0x14);
    }

    /** The 16-bit input state; -1 when the frame is not the input state. */
    public int parseInputStatus(byte[] frame) {
        byte[] d = parseSystemData(0x14, frame);
        // Fewer than two data bytes also gives -1, which no real state can equal because a state
        // is 0 to 65535.
        if (d == null || d.length < 2) {
            return -1;
        }
        // Example: data {0x00, 0x05} gives 5, meaning bit 0 (read) and bit 2 (GPI2) are set.
        return (d[0] & 0xFF) << 8 | d[1] & 0xFF;
    }

    public byte[] buildOutput3Cmd(int level) {
        return systemSendData(0x10, level);
    }

    public boolean parseOutput3Result(byte[] frame) {
        return parseSystemResult(0x10, frame);
    }

    public byte[] buildOutput4Cmd(int level) {
        return systemSendData(0x11, level);
    }

    public boolean parseOutput4Result(byte[] frame) {
        return parseSystemResult(0x11, frame);
    }

    /** Levels of GPO1-GPO4, Wiegand D0 and D1. */
    public byte[] buildOutputOnAndOffCmd(byte[] levels) {
        return systemSendData(0x17, levels);
    }

    public boolean parseOutputOnAndOffResult(byte[] frame) {
        return parseSystemResult(0x17, frame);
    }
}
