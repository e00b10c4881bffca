package com.rscja.team.qcom.command.entity;

import com.rscja.team.qcom.handle.CommandHandler;

/** One frame that a fixed reader sent on the serial line (UhfUartManager), as RfidUhfReaderBase names it. */
public class CmdInfo extends CommandHandler.CommandFrame {

    /**
     * Adds nothing to CommandHandler.CommandFrame; it only gives the frame this name.
     */
    public CmdInfo(int cmd, byte[] data, byte[] whole) {
        super(cmd, data, whole);
    }
}
