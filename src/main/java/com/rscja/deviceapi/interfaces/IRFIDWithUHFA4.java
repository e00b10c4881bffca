package com.rscja.deviceapi.interfaces;

import com.rscja.team.qcom.urax.IURA4Gpio;

/**
 * The A4 fixed reader on the device's own serial port, with its input and output lines: four inputs, four outputs and
 * the two Wiegand data lines.
 */
public interface IRFIDWithUHFA4 extends IURAxOfAndroidUart, IURA4Gpio {
}
