package com.rscja.deviceapi.interfaces;

/** Told when a key of a USB or Bluetooth reader is pressed. */
public interface KeyEventCallback {
    /**
     * keycode is the key that the reader reported.
     */
    void onKeyDown(int keycode);
}
