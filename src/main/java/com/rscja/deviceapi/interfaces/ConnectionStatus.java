package com.rscja.deviceapi.interfaces;

/** The state of a reader's connection. */
public enum ConnectionStatus {
    /**
     * Adding a state affects every switch and callback that reads these values.
     */
    CONNECTED, CONNECTING, DISCONNECTED
}
