/*
 * Turns a byte stream into frames laid out as A5 5A, two length bytes, command, data, XOR
 * checksum, CR LF, and hands each one to a subclass through handleFrame. feedBytes appends new
 * bytes to a carry-over cache and scans it with a state machine. Bytes after the last complete
 * frame are kept for the next call. Subclasses choose where frames go: the lock-guarded frameList,
 * read through drainFrames or takeFramesByCmdParam, or the tagQueue, read through pollTag. Before
 * handleFrame runs, shouldCache decides whether the frame's rawFrame bytes are rebuilt.
 */
package com.rscja.team.qcom.protocol;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

abstract public class UhfFrameParser {

	private String logTag = "UHFProtocolProtocolParseBase";
	
    // 状态机状态定义
    private final int STATE_IDLE = 0;
    private final int STATE_HEADER_SYNC_2 = 1;
    private final int STATE_LENGTH_HIGH = 2;
    private final int STATE_LENGTH_LOW = 3;
    private final int STATE_CMD = 4;
    private final int STATE_DATA = 5;
    private final int STATE_CHECKSUM = 6;
    private final int STATE_CR = 7;
    private final int STATE_LF = 8;
    private final int STATE_END = 9;
    
    private final int HEADER_SYNC_1 = 0xA5;
    private final int HEADER_SYNC_2 = 0x5A;
    private final int CR = 0x0D;
    private final int LF = 0x0A;
    
    private byte fillByte = 0x00;
	
	/**
	 * 解析出的数据帧
	 */
	public class Frame {
		public int cmd;
		/**
		 * Set to the sign-extended first data byte when the frame has data, otherwise left at 0;
		 * takeFramesByCmdParam matches against it.
		 */
		public int param;
		public byte[] data;
		public byte[] rawFrame;//所有数据，不含前面杂质数据
		/**
		 * Milliseconds from SystemClock.elapsedRealtime at parse time; frameList entries older
		 * than 5000 ms get purged.
		 */
		public long timestamp;

	}
	
	
	/**
	 * Called by feedBytes before handleFrame; returning true makes the parser rebuild rawFrame for
	 * that frame.
	 */
	public abstract boolean shouldCache(Frame frame);

	public abstract void handleFrame(Frame frame);

    /**
     * Holds the data bytes of the frame being parsed; 2048 bytes covers the largest accepted
     * length of 2048 minus the 8 overhead bytes.
     */
    private byte[] frameBuffer = new byte[2048];
	
	/**
	 * Holds the bytes after the last complete frame from earlier feedBytes calls; they are scanned
	 * again from the start together with the next input.
	 */
	private byte[] cache = null;
	
	protected ArrayList<Frame> frameList = new ArrayList<Frame>(1024);
	
	/**
	 * Bounded at 20480 entries; once it is full, offer returns false and the frame is dropped.
	 */
	protected LinkedBlockingQueue<Frame> tagQueue = new LinkedBlockingQueue<Frame>(20480);
	
	/** 标签结果回调 **/
	protected IUHFInventoryCallback inventoryCallback = null;
	/**
	 * Guards every read and change of frameList.
	 */
	private ReentrantLock lock =new ReentrantLock();
	
	public UhfFrameParser() {
	    
	}

	public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
		this.inventoryCallback = inventoryCallback;
	}

	public void clearTagQueue() {
	    tagQueue.clear();
	}

	/** Drops the bytes of a frame not yet complete. */
	protected void clearCache() {
	    cache = null;
	}
	
	/**
	 * 取出所有缓存的帧数据，没有时返回null
	 */
	public List<Frame> drainFrames() {
		// Moves every frame out of frameList in arrival order, so a second call made right after
		// returns null until new frames arrive.
		try {
			lock.lock();
			if (frameList.isEmpty()) {
				return null;
			}
			List<Frame> copy = new ArrayList<>();
			for (Iterator<Frame> it = frameList.iterator(); it.hasNext();) {
				Frame f = it.next();
				copy.add(f);
				it.remove();
			}
			return copy;
		} finally {
			lock.unlock();
		}
	}

    public Frame pollTag(){
        return tagQueue.poll();
    }
    
	/**
	 * 取出所有指定cmd的帧
	 */
	public List<Frame> takeFramesByCmd(int targetCmd) {
		// 0xFFFFFFFF is the int -1, the value takeFramesByCmdParam treats as matching any param.
		return takeFramesByCmdParam(targetCmd, 0xFFFFFFFF);
	}
	
	/**
	 * 取出所有指定cmd和Param的帧，同时清理其它过期帧
	 * @param param 需匹配的data[0]，-1表示不限
	 */
	public List<Frame> takeFramesByCmdParam(int targetCmd, int param) {
		try {
			lock.lock();
			if (frameList.isEmpty()) {
				return null;
			}
			// Stays null when nothing matches, so callers get null both for an empty list and for
			// no match.
			List<Frame> copy = null;
			for (Iterator<Frame> it = frameList.iterator(); it.hasNext();) {
				Frame f = it.next();
				if (f.cmd == targetCmd && (param == 0xFFFFFFFF || param == f.param)) {
					if (copy == null) {
						copy = new ArrayList<>();
					}
					copy.add(f);
					it.remove();
				}else{
					// Non-matching frames older than 5000 ms are dropped in the same pass, so
					// waiting on one command also ages out the others.
					if((SystemClock.elapsedRealtime()-f.timestamp)>5000){
						it.remove();
					}
				}
			}
			return copy;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 清理过期帧（超过 5000ms 的帧）
	 */
	public void purgeExpiredFrames() {
		try {
			lock.lock();
			if (frameList.isEmpty()) {
				return;
			}
			// Past 100 frames the whole list is discarded rather than aged. Because addFrame
			// purges first, frameList never holds more than 101 frames: at 100 a frame is added to
			// make 101, and the next addFrame clears the list before adding, leaving 1.
			if (frameList.size() > 100) {
				frameList.clear();
				return;
			}

			for (Iterator<Frame> it = frameList.iterator(); it.hasNext();) {
				Frame f = it.next();
				if ((SystemClock.elapsedRealtime() - f.timestamp) > 5000) {
					it.remove();
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 添加一帧数据
	 */
	public void addFrame(Frame frame){
		purgeExpiredFrames();
		try {
			lock.lock();
			frameList.add(frame);
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * 解析收到的字节，未构成完整帧的数据留到下次继续解析
	 */
	public void feedBytes(byte[] data) {
		if(data==null || data.length==0){
			return;
		}
	    // The first chunk is kept by reference; later chunks are copied into a new array after the
	    // leftover bytes.
	    if (cache == null || cache.length <= 0) {
	        cache = data;
        } else {
            byte[] tmp = new byte[cache.length + data.length];
            System.arraycopy(cache, 0, tmp, 0, cache.length);
            System.arraycopy(data, 0, tmp, cache.length, data.length);
            cache = tmp;
        }
		// Parsing restarts at the start of the cache on every call, so a frame split across calls
		// is re-read whole once its remaining bytes arrive.
		int state = 0;
		int cmd=0, length=0, checksum=0, pos=0;
		int consumed = 0; // 最后一个完整帧之后的位置
		boolean complete = false;
		byte[] lengthBuffer = new byte[2];
		Arrays.fill(frameBuffer, fillByte);
        for (int i = 0; i < cache.length; i++) {
            int b = cache[i] & 0xFF;
            switch (state) {
            case STATE_IDLE:
                if (b == HEADER_SYNC_1) {
                    state = STATE_HEADER_SYNC_2;
                } else {
                    state = STATE_IDLE;
                }
                // Every byte seen while idle resets the per-frame counters, so a new frame starts
                // clean after the previous one ended.
                checksum = 0;
                pos = 0;
                length = 0;
                complete = false;
                Arrays.fill(frameBuffer, fillByte);
                break;
            case STATE_HEADER_SYNC_2:
                if (b == HEADER_SYNC_2) {
                    state = STATE_LENGTH_HIGH;
                } else {
                    state = STATE_IDLE;
                    checksum = 0;
                    pos = 0;
                    length = 0;
                    complete = false;
                }
                break;
            case STATE_LENGTH_HIGH:
                lengthBuffer[1] = (byte) b;
                // The checksum XORs both length bytes, the command and every data byte, but not
                // the two header bytes.
                checksum ^= b;
                length = (int) ((b & 0xFF) * 256);
                state = STATE_LENGTH_LOW;
                break;
            case STATE_LENGTH_LOW:
                lengthBuffer[0] = (byte) b;
                checksum ^= b;
                length += (int) (b & 0xFF);
                // The length field counts the whole frame, so 8 is the minimum; for example 0x00
                // 0x0A gives 10, leaving 2 data bytes. Values outside 8..2048 send the parser back
                // to searching for the header.
                if (length >=8 && length <= 2048) {
                    length -= 8; // 减去包头、 包尾、 校验和、 包长度、 包类型
                    state = STATE_CMD;
                } else {
                    state = STATE_IDLE;
                    checksum = 0;
                    pos = 0;
                    length = 0;
                    complete = false;
                }
                break;
            case STATE_CMD:
                checksum ^= b;
                if (length > 0) {
                    cmd = b;
                    state = STATE_DATA;
                } else { // length = 0x00 (没有数据长度)
                    cmd = b;
                    state = STATE_CHECKSUM;
                }
                break;
            case STATE_DATA:
                if (length == 0) { // 没有数据长度
                    state = STATE_IDLE;
                    break;
                }
                if (pos < length) {
                    checksum ^= b;
                    frameBuffer[pos++] = (byte) b;
                    if (pos >= length) {
                        state = STATE_CHECKSUM;
                    }
                }
                break;
            case STATE_CHECKSUM:
                // b is unsigned, and XOR of unsigned bytes stays within 0..255, so this int
                // comparison matches the checksum byte on the wire.
                if (checksum == b) {
                    state = STATE_CR;
                } else {
                    state = STATE_IDLE;
                    length = 0;
                    checksum = 0;
                    pos = 0;
                    complete = false;
                }
                break;
            case STATE_CR:
                if (b == CR) {
                    state = STATE_LF;
                } else {
                    state = STATE_IDLE;
                    length = 0;
                    checksum = 0;
                    pos = 0;
                    complete = false;
                }
                break;
            case STATE_LF:
                if (b == LF) {
                    // consumed marks the byte after LF, the first byte the next call must still
                    // see.
                    consumed = i + 1;
                    complete = true;
                    state = STATE_IDLE;
                } else {
                    state = STATE_IDLE;
                    length = 0;
                    checksum = 0;
                    pos = 0;
                    complete = false;
                }
                break;
            default:
                state = STATE_IDLE;
                length = 0;
                checksum = 0;
                pos = 0;
                complete = false;
                Arrays.fill(frameBuffer, fillByte);
                break;
            }

            if (complete) {
                Frame frame = new Frame();
                frame.cmd = cmd;
                // param is only set when there is data, since it reads data[0].
                if (length > 0) {
                    frame.data = Arrays.copyOf(frameBuffer, length);
                    frame.param = frame.data[0];
                } else {
                    frame.data = new byte[0];
                }
                if (shouldCache(frame)) {
                    // Rebuilt from the parsed fields: 2 header bytes, 2 length bytes, command,
                    // data, checksum, CR, LF. With 2 data bytes that is 10 bytes, matching the
                    // length field.
                    byte[] raw = new byte[8 + length];
                    raw[0] = (byte)HEADER_SYNC_1;
                    raw[1] = (byte)HEADER_SYNC_2;
                    raw[2] = lengthBuffer[1];
                    raw[3] = lengthBuffer[0];
                    raw[4] = (byte) cmd;
                    if (length > 0) {
                        for (int k = 0; k < length; k++) {
                            raw[5 + k] = (byte) frame.data[k];
                        }
                    }
                    raw[5 + length] = (byte) checksum;
                    raw[5 + length + 1] = (byte) CR;
                    raw[5 + length + 2] = (byte) LF;
                    frame.rawFrame = raw;
                }
                frame.timestamp = SystemClock.elapsedRealtime();
                // handleFrame runs on the caller's thread inside this loop, before the rest of the
                // cache is scanned.
                handleFrame(frame);
                complete = false;
            }
        }
        
        // If more than 2048 bytes remain without a complete frame, the whole cache is discarded so
        // a stream that never syncs cannot grow it without bound.
        if (cache.length - consumed > 2048) {
            LogUtility_qcom.myLogDebug(logTag, "缓存数据过多先清空2!");
            cache=null;
            return;
        }
        // Keeps only the bytes after the last complete frame; when none are left the cache is
        // released.
        if(cache.length > consumed){
            cache=Arrays.copyOfRange(cache, consumed, cache.length);
        }else{
            cache=null;
        }
	}
}
