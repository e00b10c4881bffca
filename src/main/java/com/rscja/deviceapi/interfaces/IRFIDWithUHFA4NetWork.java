package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;

import java.util.List;

/** The A4 fixed reader on the network: UHF, its antennas and system settings, and its GPIO lines. */
public interface IRFIDWithUHFA4NetWork extends IUHFURAxExtend, IMultipleAntenna, IUHF {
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

    /** Sets the lines named in the list ("GPO1".."GPO4", "WiegandData0", "WiegandData1") in one command. */
    void outputOnAndOff(List<GPOEntity> list);
}
