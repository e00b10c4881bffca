package com.rscja.deviceapi.interfaces;

/**
 * The HF reader with an ISO14443A-4 CPU card: RATS, a reset, and an APDU with its answer (hex).
 */
public interface IRFIDWithISO14443A4CPU extends IRFIDBase {
    String rats();
    String reset();
    /**
     * cmd is an APDU in hex, and the answer also comes back in hex.
     */
    String sendCommand(String cmd);
}
