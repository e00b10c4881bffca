package com.rscja.team.qcom.protocol;

import com.rscja.team.qcom.handle.CommandHandler;

/**
 * The USB reader's receive buffer: the bytes that arrive (append) are split into A5 5A frames, which are kept in
 * order of arrival and taken by their command code (find) or first come (poll).
 */
public class FrameBuffer extends CommandHandler {

    @Override
    public boolean accepts(CommandFrame cf) {
        return true;
    }

    @Override
    public void dispatch(CommandFrame cf) {
        // Trimmed before the add: the 101st untaken frame pushes out the oldest.
        trimCmdList();
        cmdList.add(cf);
    }

    public void append(byte[] data) {
        addData(data);
    }

    public CommandFrame find(int cmd) {
        // A sub of -1 matches any sub-command.
        return getCommandFrame(cmd, -1);
    }

    /** Takes the oldest frame, whatever its command; null if none came. */
    public CommandFrame poll() {
        for (CommandFrame cf : cmdList) {
            // The first frame that this caller manages to remove is returned. A frame already
            // taken by another thread is skipped.
            if (cmdList.remove(cf))
                return cf;
        }
        return null;
    }

    public void clear() {
        reset();
    }
}
