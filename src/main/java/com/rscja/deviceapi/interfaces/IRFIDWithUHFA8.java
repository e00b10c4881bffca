package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/** The A8 fixed reader on the device's own serial port, with its inputs GPI3/GPI4 and outputs GPO3/GPO4. */
public interface IRFIDWithUHFA8 extends IURAxOfAndroidUart {
    /**
     * States of the inputs GPI3 and GPI4 only; each output call switches a single line.
     */
    List<GPIStateEntity> inputStatus();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();
}
