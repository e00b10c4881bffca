/*
 * Declares per-antenna settings for readers with several ports. Power and work time are set one
 * antenna at a time through AntennaEnum, while the enabled antennas are set and read back as a
 * whole list of AntennaState.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.enums.AntennaEnum;
import java.util.List;

/**
 * A reader with several antenna ports.
 */
public interface IMultipleAntenna {
    boolean setAntennaPower(AntennaEnum ant, int power);
    List<AntennaPowerEntity> getAntennaPower();
    boolean setAntennaWorkTime(AntennaEnum ant, int time);
    int getAntennaWorkTime(AntennaEnum ant);
    boolean setANT(List<AntennaState> enableAnts);
    List<AntennaState> getANT();
}
