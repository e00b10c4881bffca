package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.enums.AntennaEnum;

import java.util.List;

/** A URx reader on the device's own serial port (QcomUhfReader): UHF, and the reader's settings. */
public interface IRFIDWithUHFUrxUart extends IUHF, ISingleAntenna {
    int getErrCode();

    /**
     * Names the serial port that the reader uses.
     */
    void setUart(String uart);

    boolean enableBeep();

    boolean disableBeep();

    boolean isEnableBeep();

    /**
     * setUhfReaderIP sets the reader's own address; setDestIP sets the destination address.
     */
    boolean setUhfReaderIP(ReaderIPEntity readerIP);

    ReaderIPEntity getUhfReaderIP();

    boolean setDestIP(ReaderIPEntity readerIP);

    ReaderIPEntity getDestIP();

    int getWorkMode();

    boolean setWorkMode(int mode);

    /**
     * The work time of one antenna; getAntennaWorkTime reads it back.
     */
    int getAntennaWorkTime(AntennaEnum ant);

    boolean setAntennaWorkTime(AntennaEnum ant, int workTime);

    /** The two bytes of the I/O state; null when the reader does not answer. */
    byte[] getInputStatus();

    List<AntennaConnectState> getAntennaConnectState();

    /**
     * Sets the trigger work mode; getTriggerWorkModePara returns onTime, offTime, times and input
     * in this same order.
     */
    boolean setTriggerWorkModePara(int onTime, int offTime, int times, int input);

    /** On time, off time, times and trigger input; null when the reader does not answer. */
    int[] getTriggerWorkModePara();

    /**
     * A single byte sets the relays.
     */
    boolean setRelayStatus(byte value);

    boolean setANT(List<AntennaState> antennaStateList);

    List<AntennaState> getANT();

    boolean softwareReset();

    String getSTM32Version();

    boolean uhfJump2BootSTM32();
}
