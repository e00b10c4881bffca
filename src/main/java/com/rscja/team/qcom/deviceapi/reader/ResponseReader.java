package com.rscja.team.qcom.deviceapi.reader;

import android.os.SystemClock;

import com.rscja.team.qcom.protocol.FrameBuffer;

import java.util.AbstractQueue;

/** Reads one A5 5A frame at a time out of a queue of received bytes, keeping what follows it for the next read. */
public class ResponseReader extends FrameBuffer {

    /**
     * The next whole frame, waiting up to waitMs for its bytes; null if none came. clean first forgets the frames and
     * the partial frame left from earlier reads; a null queue only does that.
     */
    public byte[] read(AbstractQueue<Byte> queue, int waitMs, boolean clean) {
        if (clean)
            clear();
        if (queue == null)
            return null;
        long start = SystemClock.elapsedRealtime();
        while (true) {
            // Takes only the bytes queued at this moment. Later bytes are taken on the next pass.
            byte[] bytes = new byte[queue.size()];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = queue.poll();
            append(bytes);
            CommandFrame frame = poll();
            if (frame != null)
                return frame.fullData;
            // Checked after one pass, so a waitMs of 0 still takes whatever is already queued.
            if (SystemClock.elapsedRealtime() - start >= waitMs)
                return null;
            SystemClock.sleep(1);
        }
    }
}
