package com.rscja.deviceapi.interfaces;

/** Told when a reader's connection changes, with what the reader is reached through (a name, a device or null). */
public interface ConnectionStatusCallback<T> {
    /**
     * device may be null, so check it before use. T is whatever the reader passes.
     */
    void getStatus(ConnectionStatus connectionStatus, T device);
}
