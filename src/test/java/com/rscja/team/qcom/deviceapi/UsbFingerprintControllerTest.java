/*
 * Checks that UsbFingerprintController moves the fingerprint module between its USB and UART lines
 * and the USB port between fingerprint and host. After each pair of calls it reads fingerprintLine
 * and usbOwner on the DeviceAPI from getInstance.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbFingerprintControllerTest {

    @Test
    public void switchesTheModuleAndTheUsbPort() {
        UsbFingerprintController controller = UsbFingerprintController.getInstance();
        DeviceAPI device = DeviceAPI.getInstance();
        controller.FingerprintSwitchUsb();
        controller.UsbToFingerprint();
        assertEquals("usb", device.fingerprintLine);
        assertEquals("fingerprint", device.usbOwner);
        controller.UsbToHost();
        controller.FingerprintSwitchUart();
        assertEquals("uart", device.fingerprintLine);
        assertEquals("host", device.usbOwner);
    }
}
