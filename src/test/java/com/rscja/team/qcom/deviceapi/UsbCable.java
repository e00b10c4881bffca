package com.rscja.team.qcom.deviceapi;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.UhfUsbReader;

/**
 * The USB cable to the stand-in reader: an opened UsbDeviceConnection's bulk transfers reach {@link #reader} by the
 * endpoint's direction (Robolectric's own shadow writes both directions into one pipe).
 */
@Implements(UsbDeviceConnection.class)
public class UsbCable extends ShadowUsbDeviceConnection {

    static volatile UhfUsbReader reader;
    /** The reader this connection was opened to: a connection left from an earlier test keeps to its own. */
    private final UhfUsbReader plugged = reader;
    /**
     * volatile, so a read waiting on another thread sees close at once.
     */
    private volatile boolean closed;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (closed)
            return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
            return plugged.bulkOut(buffer, length);
        // a read waiting on a connection that is closed ends without taking the reader's data, as on a device
        for (long end = System.currentTimeMillis() + timeout; !closed; ) {
            // Polls in 10 ms slices, so a close is noticed within one slice; at the timeout it
            // returns 0.
            int n = plugged.bulkIn(buffer, length, 10);
            if (n != 0 || System.currentTimeMillis() >= end)
                return n;
        }
        // Reached only when the connection is closed during the wait.
        return -1;
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
