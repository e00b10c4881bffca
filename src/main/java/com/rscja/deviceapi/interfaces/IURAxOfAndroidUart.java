package com.rscja.deviceapi.interfaces;

/**
 * A fixed reader (A4, A8) on the device's own serial port: the UART reader with several antennas, a buzzer and LEDs.
 */
public interface IURAxOfAndroidUart extends IUHFOfAndroidUart, IMultipleAntenna {
    /** One short beep. */
    void buzzer();

    /** One flash of the scan LED (on the A4 RK3568 models, the antenna LEDs of the tags read blink instead). */
    void led();

    /** What a tag read shows: led() and buzzer(). */
    void successNotify();
}
