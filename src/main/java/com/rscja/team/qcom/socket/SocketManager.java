/*
 * Manages a TCP link to a UHF reader and turns received bytes into command replies and tag
 * records. A successful connect creates a thread pool whose ReceiveRunnable feeds each received
 * chunk into frameAssembler while the observed status is CONNECTED. sendAndReceive sends a command
 * and polls frameAssembler for its reply frame. startInventory sets running and starts
 * ParseTagRunnable, which converts tag frames into UHFTAGInfo objects in tagQueue for pollTag to
 * drain. While running is true the send methods refuse to transmit, and connectionStatus follows
 * the socket's Observable notifications through update.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.deviceapi.NativeUrxProtocolParser;
import com.rscja.team.qcom.deviceapi.QcomUhfProtocolParser;
import com.rscja.team.qcom.handle.CommandHandler;
import com.rscja.team.qcom.handle.UhfTagDataHandle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketManager implements Observer {
    public boolean debugEnabled = LogUtility_qcom.isDebug();
    /**
     * Set only by update from socket notifications; ReceiveRunnable keeps reading while it equals
     * CONNECTED.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    String logTag = StringUtility.TAG_PREFIX + "SocketManage";
    /**
     * True during inventory; clearing it ends the ParseTagRunnable loop, and while it is set
     * sendCommand, sendData and sendAndReceive fail.
     */
    private boolean running = false;
    SocketConnection socketTcp = new SocketConnection();
    ExecutorService executorService = null;
    LinkedBlockingQueue<Byte> sendQueue = new LinkedBlockingQueue<>(20480);
    /**
     * Holds up to 10 * 1024 = 10240 parsed tags; offer drops new tags while it is full.
     */
    public LinkedBlockingQueue<UHFTAGInfo> tagQueue = new LinkedBlockingQueue<>(10 * 1024);
    NativeUrxProtocolParser commandBuilder = NativeUrxProtocolParser.getInstance();
    ArrayList<Byte> receivedBytes = new ArrayList<>();
    private int retryCount = 10;
    private byte[] receiveBuffer = new byte[1024];
    public UhfTagDataHandle frameAssembler = new UhfTagDataHandle();
    /**
     * Maps a tag frame length in bytes to how many frames of that length were parsed; filled only
     * when debugEnabled is set.
     */
    HashMap<Integer, Integer> frameLengthStats = new HashMap<>();

    /**
     * Registers this manager with the socket so connection changes reach update.
     */
    public SocketManager() {
        socketTcp.addObserver(this);
    }

    /**
     * Shuts down the whole pool, which also ends ReceiveRunnable, waits up to 5 seconds, then
     * drops the pool so the next successful connect builds a new one. running is cleared first so
     * the parse loop ends even if its sleep is interrupted.
     */
    private void stopInventoryThread() {
        this.running = false;
        if (this.executorService != null) {
            this.executorService.shutdownNow();
            try {
                this.executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (debugEnabled) {
                    Log.d(logTag, "stopInventoryThread e= " + e.toString());
                }
            }
            if (debugEnabled) {
                Log.d(logTag, "executorService.isTerminated() = " + this.executorService.isTerminated());
            }
            this.executorService = null;
        }
    }

    public boolean sendCommand(byte[] cmd) {
        if (this.running) {
            if (debugEnabled) {
                Log.d(logTag, "盘点中,发送数据失败!");
            }
            return false;
        }
        return socketTcp.send2(cmd);
    }

    public boolean writeRaw(byte[] cmd) {
        return socketTcp.sendOnThread2(cmd);
    }

    /**
     * Needs a prior successful connect, because executorService is created there and set to null
     * by disconnect. Clearing tagQueue drops tags left from an earlier run.
     */
    public void startInventory() {
        if (running == false) {
            this.sendQueue.clear();
            this.tagQueue.clear();
            this.running = true;
            executorService.execute(new ParseTagRunnable());
        }
    }

    /**
     * Waits 300 ms before clearing running and another 10 ms after it, so the call returns only
     * after both delays; interruptions are ignored and do not shorten either wait.
     */
    public void pauseInventory() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        running = false;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    public void haltInventory() {
        running = false;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        System.out.println("SocketManage update status=" + data.toString());
        ConnectionStatus curr_status = (ConnectionStatus) data;
        if (curr_status == ConnectionStatus.CONNECTED) {
            this.connectionStatus = ConnectionStatus.CONNECTED;
        } else {
            this.connectionStatus = ConnectionStatus.DISCONNECTED;
        }
    }

    public void addObserver(Observer observer) {
        socketTcp.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        socketTcp.deleteObserver(observer);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The 20-thread pool and its ReceiveRunnable are created only when no pool exists, so a
     * reconnect while a pool is alive starts no second receiver.
     */
    public boolean connect(String tcpAddress, int port) {
        boolean res = socketTcp.connect2(tcpAddress, port);
        if (res) {
            if (this.executorService == null) {
                executorService = Executors.newFixedThreadPool(20);
                executorService.execute(new ReceiveRunnable());
            }
        }
        return res;
    }

    /**
     * When idle and marked connected, this probes the reader with a version command; if no reply
     * arrives within sendAndReceive's 1200 ms, it closes the socket and stops all threads. During
     * inventory it returns the stored status without probing, because sends are refused then.
     */
    public ConnectionStatus getConnectStatus2() {
        if (debugEnabled) {
            Log.d(logTag, "getConnectStatus()　curr_status＝" + connectionStatus + "  isRuning=" + running + "  startTime=" + System.currentTimeMillis());
        }
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            return ConnectionStatus.DISCONNECTED;
        }
        if (running == false) {
            if (debugEnabled) {
                Log.d(logTag, "getConnectStatus()　getVersionSendData");
            }
            byte[] sendData = commandBuilder.getVersionSendData();
            byte[] receiveData = sendAndReceive(sendData);
            if (receiveData == null || receiveData.length == 0) {
                if (debugEnabled) {
                    Log.d(logTag, "getConnectStatus()　STATUS_DISCONNECT   endTime=" + System.currentTimeMillis());
                }
                socketTcp.close2();
                stopInventoryThread();
                return ConnectionStatus.DISCONNECTED;
            } else {
                if (debugEnabled) {
                    Log.d(logTag, "getConnectStatus()　STATUS_CONNECT endTime=" + System.currentTimeMillis());
                }
                return ConnectionStatus.CONNECTED;
            }
        } else {
            return connectionStatus;
        }
    }

    /**
     * Returns at once with the oldest tag, or null when the queue is empty or the wait is
     * interrupted.
     */
    public UHFTAGInfo pollTag() {
        try {
            return this.tagQueue.poll(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        return null;
    }

    /**
     * Clears running before the pool is shut down and the socket closed, so the parse loop is
     * already told to stop when its thread is interrupted.
     */
    public boolean disconnect() {
        pauseInventory();
        stopInventoryThread();
        return socketTcp.close2();
    }

    public boolean sendData(byte[] data) {
        if (running) {
            if (debugEnabled) {
                Log.d(logTag, "盘点中,发送数据失败!");
            }
            return false;
        }
        return socketTcp.sendOnThread2(data);
    }

    /**
     * Copies the first length bytes; returns null for a null list or for one shorter than length.
     */
    private byte[] toByteArray(ArrayList<Byte> source, int length) {
        if (source == null) {
            return null;
        }
        if (source.size() < length) {
            return null;
        }
        byte[] dest = new byte[length];
        for (int i = 0; i < length; i++) {
            dest[i] = source.get(i).byteValue();
        }
        return dest;
    }

    /**
     * data must hold at least 5 bytes, the fifth being the command code. The reply is expected to
     * carry that code plus one: for a command code of 0x10 it waits for a frame with 0x11. It
     * checks every 10 ms for up to 1200 ms, then returns null.
     */
    public byte[] sendAndReceive(byte[] data) {
        if (running) {
            if (debugEnabled) {
                Log.d(logTag, "盘点中,收发数据失败!");
            }
            return null;
        }

        if(debugEnabled){
            Log.d(logTag, "sendAndreceive()");
        }
        boolean res = sendData(data);
        if (res) {
            // 响应命令字 = 发送命令字 + 1
            int cmd_len = (data[4] & 0xFF) + 1;
            long startTime = SystemClock.elapsedRealtime();
            int timeOut = 1200;
            while (true) {
                long useTime = SystemClock.elapsedRealtime() - startTime;
                if (useTime > timeOut) {
                    break;
                }
                CommandHandler.CommandFrame frame = this.frameAssembler.getCommandFrame(cmd_len, -1);
                if (frame != null) {
                    return frame.frameData;
                }
                SystemClock.sleep(10);
            }
        }
        return null;
    }

    /**
     * 线程组装数据包
     */
    private class InventoryRunnable implements Runnable {
        /**
         * Calls resetTagFrames on frameAssembler, then feeds it socket data while running is true,
         * sleeping 10 ms in debug mode or 5 ms otherwise when nothing arrives.
         */
        @Override
        public void run() {
            frameAssembler.resetTagFrames();
            int count = 0;
            while (running) {
                byte[] data = socketTcp.receive2();
                if (data == null || data.length <= 0) {
                    try {
                        if (debugEnabled) {
                            Thread.sleep(10);
                        } else {
                            Thread.sleep(5);
                        }
                    } catch (InterruptedException e) {
                    }
                } else {
                    frameAssembler.addData(data);
                    count += data.length;
                    if (debugEnabled) {
                        Log.d(logTag, "ParseTagRunnable socketTcp.receive size=" + count);
                    }
                }
            }
            if (debugEnabled) {
                Log.d(logTag, "-----------------InventoryRunnable  return------------------");
            }
        }

    }

    /**
     * Runs during inventory on frames that ReceiveRunnable has fed into frameAssembler; the stats
     * are cleared at the start so each run's summary covers only that run.
     */
    private class ParseTagRunnable implements Runnable {
        @Override
        public void run() {
            receivedBytes.clear();
            frameLengthStats.clear();
            while (running) {
                try {
                    CommandHandler.CommandFrame frame = frameAssembler.pollTagFrame();
                    if (frame != null) {
                        UHFTAGInfo tag = QcomUhfProtocolParser.getInstance().parseReadTagInfo(frame.payload);
                        if(tag!=null) {
                            tagQueue.offer(tag);
                            //debug
                            if(debugEnabled) {
                                int len = frame.frameData.length;
                                if (frameLengthStats.containsKey(len)) {
                                    int count = frameLengthStats.get(len);
                                    frameLengthStats.put(len, count + 1);
                                } else {
                                    frameLengthStats.put(len, 1);
                                }
                            }
                        }else{
                            if(debugEnabled){
                                Log.d(logTag, "ParseTagRunnable 失败");
                            }
                        }
                    } else {
                        Thread.sleep(5);
                    }
                } catch (Exception ex) {
                    if(debugEnabled){
                        Log.d(logTag, "ParseTagRunnable  InterruptedException =" + ex.toString());
                    }
                }
            }
            if(debugEnabled) {
                int allCount=0;
                int allLen = 0;
                for (Map.Entry<Integer, Integer> item : frameLengthStats.entrySet()) {
                    int count = item.getValue();
                    allCount+=count;
                    int key = item.getKey();
                    int value = item.getValue();
                    // Bytes for this length are length times count; for example, 3 frames of 24
                    // bytes give 72.
                    int totalLen = key * value;
                    allLen += totalLen;
                    Log.d(logTag, "解析完成：标签数据帧长度：" + key + "   次数:" + value + "   字节数:" + totalLen);

                }
                Log.d(logTag, "解析完成：数据帧总长度：" + allCount+"  字节总数："+allLen);
            }
        }
    }

    /**
     * 接收数据
     */
    private class ReceiveRunnable implements Runnable {

        /**
         * Started once per pool by connect. It resets frameAssembler so leftover bytes from an
         * earlier session are dropped, and an interrupt during its idle sleep, such as the one
         * from shutdownNow, ends it.
         */
        @Override
        public void run() {
            frameAssembler.reset();
            int count = 0;
            while (connectionStatus == ConnectionStatus.CONNECTED) {
                byte[] data = socketTcp.receive2();
                if (data == null || data.length <= 0) {
                    try {
                        if (debugEnabled) {
                            Thread.sleep(10);
                        } else {
                            Thread.sleep(5);
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                } else {
                    frameAssembler.addData(data);
                    count += data.length;
                    if (debugEnabled) {
                        Log.d(logTag, "ReceiveRunnable socketTcp.receive size=" + count);
                    }
                }
            }
            if (debugEnabled) {
                Log.d(logTag, "-----------------ReceiveRunnable  end------------------");
            }
        }

    }


}
