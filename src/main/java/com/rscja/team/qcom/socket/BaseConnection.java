package com.rscja.team.qcom.socket;

import java.util.Observable;

/**
 * A byte link to a reader; its observers are told each ConnectionStatus.
 */
abstract class BaseConnection extends Observable {

    public abstract boolean connect2(String host, int port);

    public abstract boolean close2();

    public abstract boolean send2(byte[] data);

    public abstract boolean sendOnThread2(byte[] data);

    /**
     * SocketClient takes null as nothing received yet and polls again.
     */
    public abstract byte[] receive2();

    public abstract byte[] receiveOnThread2();

    public abstract byte[] receiveWithTimeout(int timeout);
}
