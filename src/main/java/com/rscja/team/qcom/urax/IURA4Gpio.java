package com.rscja.team.qcom.urax;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/**
 * The input and output lines of the A4 readers (URA4 on the device's own serial port, A4 on the network or RS232):
 * GPI1-GPI4, GPO1-GPO4 and the Wiegand data lines D0/D1.
 */
public interface IURA4Gpio {
    List<GPIStateEntity> inputStatus();

    boolean output1On();

    boolean output1Off();

    boolean output2On();

    boolean output2Off();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    boolean outputWgData0On();

    boolean outputWgData0Off();

    boolean outputWgData1On();

    boolean outputWgData1Off();
}
