/*
 * Connects to a reader over TCP, moves raw bytes both ways, and reports CONNECTED or DISCONNECTED
 * to observers as the state changes. connect2 opens the socket and stores the address for
 * connectSaved. send2 and receive2 do their I/O on the calling thread, while sendOnThread2,
 * receiveOnThread2 and receiveWithTimeout hand the I/O to a thread pool and poll a flag in 1 ms
 * sleeps for a bounded time. Reads share one 4096-byte buffer guarded by its own monitor, and
 * asynchronous receives number each call so a late task cannot overwrite a newer call's result. An
 * I/O error calls close2, which drops the socket so later calls fail their connected check.
 */
package com.rscja.team.qcom.socket;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.team.qcom.deviceapi.QcomUhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SocketConnection extends BaseConnection {
    private String ip;

    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Twenty worker threads run the queued send and receive tasks. A receive task holds the buffer
     * monitor for its whole read, so other reads wait for it.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(20);

    private Socket socket = null;
    private int port = 0;
    /**
     * Shared by receive2 and the receive tasks. Each read happens inside
     * synchronized(receiveBuffer), and the bytes read are copied out before the monitor is
     * released.
     */
    private byte[] receiveBuffer = new byte[4096];

    /**
     * Result of the latest asynchronous receive. It is written only through startReceive and
     * finishReceive under receiveLock, and read by the waiting caller.
     */
    byte[] receivedData = null;

    /**
     * Set by finishReceive when the current call's task ends, even with a null result, so the
     * caller can stop waiting early.
     */
    boolean receiveDone = false;

    private final Object receiveLock = new Object();
    /**
     * Incremented for each asynchronous receive; finishReceive compares a task's number against
     * it.
     */
    private int receiveCall = 0;

    /**
     * Read once when the object is built, so later changes to the debug setting do not affect this
     * connection.
     */
    private boolean debugEnabled = LogUtility_qcom.isDebug();

    /**
     * Cleared at the start of each sendOnThread2 call and set by its task only after a non-empty
     * write.
     */
    private boolean sendDone = false;

    String logTag = StringUtility.TAG_PREFIX + "SocketTcpIp";

    /** Clears the result and numbers this receive call; a task of an earlier call then leaves the result alone. */
    private int startReceive() {
        synchronized (receiveLock) {
            receiveDone = false;
            receivedData = null;
            return ++receiveCall;
        }
    }

    /** Hands a task's result to its call, unless a later call has started since. */
    private void finishReceive(int call, byte[] result) {
        synchronized (receiveLock) {
            if (call == receiveCall) {
                receivedData = result;
                receiveDone = true;
            }
        }
    }

    private boolean isSocketConnected() {
        // Socket.isConnected stays true once a socket has connected, even after it is closed, so
        // the null check is what makes this false after close2.
        return socket != null && socket.isConnected();
    }

    @Override
    public boolean sendOnThread2(final byte[] data) {
        if (!isSocketConnected() || inputStream == null) {
            Log.e(logTag, "receiveOnThread disConnect");
            return false;
        }
        // Reset before the task is queued. The loop below then waits up to 100 one-millisecond
        // sleeps. A false return only means the write did not finish in that window; it may still
        // complete later.
        sendDone = false;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isSocketConnected() || outputStream == null) {
                    return;
                }

                try {
                    if (debugEnabled)
                        Log.d(logTag, "send() data=" + StringUtility.bytesHexString(data, data.length));

                    // Empty data writes nothing and leaves sendDone false, so the caller waits out
                    // its loop and returns false.
                    if (data != null && data.length > 0) {
                        outputStream.write(data);//传输数据
                        sendDone = true;
                    }
                } catch (IOException e) {
                    Log.e(logTag, "sendOnThread() IOException = " + e.getMessage() +  ",  " + e.toString());
                    close2();
                }
            }
        });

        // 最多等待约100ms发送完成
        for (int i = 0; i < 100; i++) {
            if (sendDone)
                return true;

            SystemClock.sleep(1);
        }

        return false;
    }

    @Override
    public byte[] receiveOnThread2() {
        if (!isSocketConnected() || inputStream == null) {
            Log.e(logTag, "receiveOnThread disConnect");
            return null;
        }
        // startReceive clears the previous result before the task is queued, so an earlier call's
        // data is not returned here.
        final int call = startReceive();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] result = null;
                synchronized (receiveBuffer) {
                try {
                    // Reads only when bytes are already buffered, so the task normally ends at
                    // once. With nothing available the result stays null and the caller gets null
                    // soon after.
                    int available = inputStream.available();
                    if (available > 0) {
                        for (int i = 0; i < receiveBuffer.length; i++) {
                            // The buffer is zeroed before each read; only the first len bytes are
                            // copied out.
                            receiveBuffer[i] = 0;
                        }
                        int len = inputStream.read(receiveBuffer);
                        if (debugEnabled)
                            Log.d(logTag, "receive() len=" + len);

                        if (len > 0) {
                            byte[] data = Arrays.copyOf(receiveBuffer, len);
                            if (debugEnabled)
                                Log.d(logTag, "receive() data=" + StringUtility.bytesHexString(data, data.length));
                            result = data;
                        }

                    } else {
                        if (debugEnabled)
                            Log.d(logTag, "inputStream.available()=" + available);
                    }

                } catch (IOException e) {
                    Log.e(logTag, "receiveOnThread() IOException =" + e.getMessage() + ",  " + e.toString());
                    close2();
                }
                }

                finishReceive(call, result);
            }
        });

        // The caller waits at most about 100 ms. A task that finishes later, once another call has
        // started, leaves that call's result alone.
        for (int i = 0; i < 100; i++) {
            if (receiveDone)
                break;

            SystemClock.sleep(1);
        }

        return receivedData;
    }

    /**
     * Reconnects with the address and port stored by the last connect2 call; returns false when no
     * address has been stored.
     */
    public boolean connectSaved() {
        if (debugEnabled) Log.d(logTag, "connect()");
        if (ip == null || ip.isEmpty()) {
            if (debugEnabled) Log.d(logTag, "connect()  ipString==null ");
            return false;
        }

        return connect2(ip, port);
    }

    @Override
    public synchronized boolean connect2(String ipString, int port) {
        if (debugEnabled) Log.d(logTag, "connect( " + ipString + "," + port + ")");
        ip = ipString;
        this.port = port;

        // DISCONNECTED is announced before every attempt, so a failed attempt leaves observers at
        // DISCONNECTED and a successful one is followed by CONNECTED.
        this.notifyStatus(ConnectionStatus.DISCONNECTED);
        if (socket == null) {
            try {
                socket = new Socket();
                // The connect waits at most 2000 ms. After that, setSoTimeout(500) makes a
                // blocking read throw SocketTimeoutException, which is an IOException, after 500
                // ms.
                socket.connect(new InetSocketAddress(ipString, port), 2000);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                socket.setSoTimeout(500);
            } catch (UnknownHostException ex) {
                Log.e(logTag, "connect() ex: UnknownHostException");
                // On any failure, socket is reset to null so that the next call builds a new
                // Socket.
                socket = null;
                return false;
            } catch (IOException e) {
                Log.e(logTag, "connect() IOException ex: " + e.toString());
                socket = null;
                return false;
            } catch (Exception e) {
                Log.e(logTag, "connect() Exception ex: " + e.toString());
                socket = null;
                return false;
            }

        } else {
            InetSocketAddress socketAddress = InetSocketAddress.createUnresolved(ipString, port);

            try {
                // An already connected socket is kept; the method still announces CONNECTED and
                // returns true.
                if (!socket.isConnected()) {
                    if (debugEnabled) Log.d(logTag, "connect() .....");

                    socket.connect(new InetSocketAddress(ipString, port), 2000);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                } else {
                    Log.e(logTag, "connect() already connected");
                }
            } catch (Exception e) {
                Log.e(logTag, "connect()2 ex: IOException");
                socket = null;
                return false;
            }
        }

        this.notifyStatus(ConnectionStatus.CONNECTED);

        Log.e(logTag, "connect() true");
        return true;
    }

    @Override
    public byte[] receive2() {
        if (!isSocketConnected() || inputStream == null) {
            if (debugEnabled)
                Log.d(logTag, "receive()  isConnected()=" + isSocketConnected());
            return null;
        }
        synchronized (receiveBuffer) {
        try {
            int available = inputStream.available();
            if (available > 0) {
                for (int i = 0; i < receiveBuffer.length; i++) {
                    receiveBuffer[i] = 0;
                }
                int len = inputStream.read(receiveBuffer);
                if (debugEnabled)
                    Log.d(logTag, "receive() len=" + len);

                if (len > 0) {
                    byte[] data = Arrays.copyOf(receiveBuffer, len);
                    if (debugEnabled)
                        Log.d(logTag, "receive() data=" + StringUtility.bytesHexString(data, data.length));
                    return data;
                }
            } else {
                if (debugEnabled)
                    Log.d(logTag, "receive() len=" + 0);
            }

        } catch (IOException e) {
            Log.e(logTag, "receive() IOException =" + e.toString());
            close2();
        }
        }

        return null;
    }

    @Override
    public synchronized boolean close2() {
        // Input and output are shut down in separate try blocks, so a failure in one still lets
        // the other shutdown and the close run.
        if (socket != null) {
            try {
                if (socket.isConnected() && debugEnabled) {
                    Log.d(logTag, "close() already connected");
                }

                if (socket.isConnected()) {
                    if (debugEnabled)
                        Log.d(logTag, "close()  socket.shutdownInput()");
                    socket.shutdownInput();
                }
            } catch (Exception e) {
                Log.e(logTag, "close()  socket.shutdownInput() ex=" + e.toString());
            }

            try {
                if (socket.isConnected()) {
                    if (debugEnabled)
                        Log.d(logTag, "close()  socket.shutdownOutput()");
                    socket.shutdownOutput();
                }
            } catch (Exception e) {
                Log.e(logTag, "close()  socket.shutdownOutput() ex=" + e.toString());
            }

            try {
                Log.d(logTag, "close()");
                socket.close();
            } catch (Exception e) {
                Log.e(logTag, "close()  ex=" + e.toString());
            }
        }

        // Runs even when socket was already null, so observers get DISCONNECTED and the method
        // returns true in every case.
        notifyStatus(ConnectionStatus.DISCONNECTED);
        socket = null;
        return true;
    }

    @Override
    public boolean send2(byte[] data) {
        if (!isSocketConnected() || outputStream == null) {
            return false;
        }

        try {
            // Writes on the calling thread and returns true once write returns; null or empty data
            // returns false without writing.
            if (data != null && data.length > 0) {
                if (debugEnabled)
                    Log.d(logTag, "send() data=" + StringUtility.bytesHexString(data, data.length));
                outputStream.write(data);//传输数据
                return true;
            }
        } catch (IOException e) {
            Log.e(logTag, "send() IOException = " + e.getMessage() +  ",  " + e.toString());
            // A write error closes the whole connection, not only this send.
            close2();
        }

        return false;
    }

    /**
     * Returns false when the hex string converts to no bytes; otherwise returns the result of
     * send2.
     */
    private boolean sendHex(String hexString) {
        byte[] data = StringUtility.hexStringToBytes(hexString);
        if (data != null && data.length > 0) {
            return send2(data);
        }

        return false;
    }

    @Override
    public byte[] receiveWithTimeout(final int timeout) {
        if (!isSocketConnected() || inputStream == null) {
            Log.e(logTag, "receiveOnThread disConnect");
            return null;
        }
        final int call = startReceive();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] result = null;
                synchronized (receiveBuffer) {
                try {
                    // Bytes from successive reads pile up here, up to 4096. Later bytes are
                    // discarded and frameIndex stays at 4096, so the validity check keeps seeing
                    // the same prefix.
                    byte[] frame = new byte[4096];
                    int frameIndex = 0;
                    int available = 0;
                    long startTime = SystemClock.uptimeMillis();
                    // The task keeps looping until timeout milliseconds of uptime have passed
                    // since it started, not since the caller began waiting.
                    while ((SystemClock.uptimeMillis() - startTime) < timeout) {
                        available = inputStream.available();
                        if (available > 0) {
                            java.util.Arrays.fill(receiveBuffer, (byte) 0);
                            int len = inputStream.read(receiveBuffer);
                            if (debugEnabled)
                                Log.d(logTag, "receive() len=" + len);

                            if (len > 0) {

                                // 累加到帧缓存，直到校验通过
                                for (int i = 0; i < len; i++) {
                                    if (frameIndex < 4096) {
                                        frame[frameIndex] = receiveBuffer[i];
                                        frameIndex++;
                                    }
                                }
                                if (debugEnabled)
                                    Log.d(logTag, "receive() data=" + StringUtility.bytesHexString(frame, frameIndex));

                                // After each read the whole accumulated prefix is checked, and a
                                // valid frame ends the loop with a copy of exactly frameIndex
                                // bytes. Example: a frame that arrives as 5 then 7 bytes fails the
                                // check after the first read; if the 12 bytes form a valid frame,
                                // it passes after the second.
                                if (QcomUhfProtocolParser.getInstance().isValidFrameBytesAt(frame, frameIndex)) {
                                    result = Arrays.copyOfRange(frame, 0, frameIndex);
                                    if (debugEnabled)
                                        Log.d(logTag, "receive() data ok!");

                                    break;

                                } else {
                                    if (debugEnabled)
                                        Log.d(logTag, "receiveOnThread 数据校验失败!");
                                }
                            } else {
                                // A read of zero or fewer bytes only sleeps 1 ms and tries again.
                                SystemClock.sleep(1);
                            }
                        } else {

                            SystemClock.sleep(1);

                            if (debugEnabled)
                                Log.d(logTag, "inputStream.available()=" + available);
                        }
                    }

                } catch (IOException e) {
                    Log.e(logTag, "receiveOnThread() IOException= " + e.getMessage() +  ",  " + e.toString());
                    close2();
                }
                }

                finishReceive(call, result);
            }
        });

        // The caller polls for timeout plus 100 iterations of at least 1 ms each; for example,
        // timeout 300 gives at least 400 ms. That leaves time for the task's last read and check
        // to finish. If the task is still running, receivedData is still null from startReceive.
        for (int i = 0; i < timeout + 100; i++) {
            if (receiveDone)
                break;

            SystemClock.sleep(1);
        }

        return receivedData;
    }

    private void notifyStatus(ConnectionStatus msg) {
        // Marks the object changed and then passes the status value to the registered observers.
        this.setChanged();
        this.notifyObservers(msg);
    }
}
