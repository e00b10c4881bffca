package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.team.qcom.urax.IURA4Gpio;

import java.util.List;

/** The A4 fixed reader on the network: UHF, its antennas and system settings, and its GPIO lines. */
public interface IRFIDWithUHFA4NetWork extends IUHFURAxExtend, IMultipleAntenna, IUHF, IURA4Gpio {
    /** Sets the lines named in the list ("GPO1".."GPO4", "WiegandData0", "WiegandData1") in one command. */
    void outputOnAndOff(List<GPOEntity> list);
}
