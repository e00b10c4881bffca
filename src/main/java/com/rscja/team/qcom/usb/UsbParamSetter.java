package com.rscja.team.qcom.usb;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/** Sets the serial line of a USB-serial reader: 115200 baud, 8 data bits, 1 stop bit, no parity (CDC SET_LINE_CODING). */
public class UsbParamSetter {
    private final UsbDeviceConnection connection;

    public UsbParamSetter(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    public void setParameters() throws IOException {
        byte[] lineCoding = {0x00, (byte) 0xC2, 0x01, 0x00, 0x00, 0x00, 0x08};
        if (connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, 500) < 0)
            throw new IOException("line coding refused");
    }
}
