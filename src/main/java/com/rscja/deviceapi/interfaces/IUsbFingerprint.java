package com.rscja.deviceapi.interfaces;

/** Switches the fingerprint module between the UART and USB, and the USB port between the module and the host. */
public interface IUsbFingerprint {
    /**
     * These are two separate switches: the module's link, and which side holds the USB port.
     */
    void FingerprintSwitchUart();

    void FingerprintSwitchUsb();

    void UsbToFingerprint();

    void UsbToHost();
}
