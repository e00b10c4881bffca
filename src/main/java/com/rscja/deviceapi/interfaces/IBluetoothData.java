package com.rscja.deviceapi.interfaces;

/**
 * The Bluetooth link as a reader's board sees it: frames out, the bytes the reader notifies in, and the main board's
 * version once it is known.
 */
public interface IBluetoothData {
    boolean send(byte[] data);

    void setOnBleDataChangeListener(OnBleDataChangeListener listener);

    /**
     * Meaningful only once the main board's version is known, per the interface comment.
     */
    int[] getMainboardVersion();

    /** Sends a request frame and returns the reply frame (command + 1), or null when none came within timeout ms. */
    byte[] sendAndReceive(byte[] data, int timeout);

    /** Receives the bytes that the reader notifies, as they come. */
    interface OnBleDataChangeListener {
        /**
         * Bytes arrive as the reader notifies them, so one frame may span several calls.
         */
        void receive(byte[] data);
    }
}
