package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;

import java.util.List;

/** The A8 fixed reader on the network: UHF, its antennas and system settings, and its GPIO lines. */
public interface IRFIDWithUHFA8NetWork extends IUHFURAxExtend, IMultipleAntenna, IUHF {
    /**
     * The same GPIO calls as the A8 on its own serial port; the RS232 form inherits them.
     */
    List<GPIStateEntity> inputStatus();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    /** Sets the lines named in the list ("GPO1".."GPO4", "WiegandData0", "WiegandData1") in one command. */
    void outputOnAndOff(List<GPOEntity> list);
}
