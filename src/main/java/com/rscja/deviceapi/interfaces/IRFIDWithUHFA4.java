package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/** The A4 fixed reader's input and output lines: four inputs, four outputs and the two Wiegand data lines. */
public interface IRFIDWithUHFA4 {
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
