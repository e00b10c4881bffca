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

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
            return reader.bulkIn(buffer, length, timeout);
        return reader.bulkOut(buffer, length);
    }
}
