/*
 * Gives each A4 GPIO output a make/parse pair. The make method builds the 0xA1 system frame for
 * one sub-command and a level. The matching parse method reads the 0xA2 answer for that same
 * sub-command. GPO1, GPO2 and Wiegand D0/D1 call the inherited system helpers with their own
 * sub-command, while GPO3, GPO4, the input query and the all-outputs frame go through the
 * UhfProtocol builders and parsers.
 */
package com.rscja.team.qcom.command;

/** The A4 readers' names for the GPIO frames of {@link UhfProtocol}, with their outputs GPO1, GPO2 and Wiegand D0/D1. */
public class CommandBuilder extends UhfProtocol {

    /**
     * Its answer is read with the inherited parseInputStatus, which also reads the frame the
     * reader sends unasked when an input changes.
     */
    public byte[] makeGetInputStatusCmd() {
        return buildGetInputStatusCmd();
    }

    /**
     * Sub-command 0x0E is GPO1, and the answer repeats it, so each parse method must be given the
     * answer to its own make method.
     */
    public byte[] makeSetOutput1Cmd(int level) {
        return systemSendData(0x0E, level);
    }

    public boolean parseSetOutput1(byte[] frame) {
        return parseSystemResult(0x0E, frame);
    }

    public byte[] makeSetOutput2Cmd(int level) {
        return systemSendData(0x0F, level);
    }

    public boolean parseSetOutput2(byte[] frame) {
        return parseSystemResult(0x0F, frame);
    }

    public byte[] makeSetOutput3Cmd(int level) {
        return buildOutput3Cmd(level);
    }

    public boolean parseSetOutput3(byte[] frame) {
        return parseOutput3Result(frame);
    }

    public byte[] makeSetOutput4Cmd(int level) {
        return buildOutput4Cmd(level);
    }

    public boolean parseSetOutput4(byte[] frame) {
        return parseOutput4Result(frame);
    }

    /**
     * Sub-commands 0x12 and 0x13 set the Wiegand D0 and D1 lines to a level, like any other
     * output.
     */
    public byte[] makeSetWgData0Cmd(int level) {
        return systemSendData(0x12, level);
    }

    public boolean parseSetWgData0(byte[] frame) {
        return parseSystemResult(0x12, frame);
    }

    public byte[] makeSetWgData1Cmd(int level) {
        return systemSendData(0x13, level);
    }

    public boolean parseSetWgData1(byte[] frame) {
        return parseSystemResult(0x13, frame);
    }

    /**
     * levels holds six bytes in the order GPO1-GPO4, D0, D1, and 0xFF in a slot leaves that output
     * as it is.
     */
    public byte[] makeSetOutputsCmd(byte[] levels) {
        return buildOutputOnAndOffCmd(levels);
    }

    public boolean parseSetOutputs(byte[] frame) {
        return parseOutputOnAndOffResult(frame);
    }
}
