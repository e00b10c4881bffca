package com.rscja.deviceapi.interfaces;

/**
 * The HF reader with an ISO14443B card: its UID, a reset, and a command with its answer (hex).
 */
public interface IRFIDWithISO14443B extends IRFIDBase {
    String getUID();
    /**
     * Gives the UID as raw bytes; getUID gives the same UID as text.
     */
    byte[] getUIDBytes();
    String reset();
    String sendCommand(String cmd);
}
