package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IURAxOfAndroidUart;

import java.util.List;

/**
 * Base of the facades of the fixed readers (A4, A8) on the device's own serial port: the UART reader's calls of
 * RFIDWithUHFUART, and the antennas, buzzer and LEDs, all forwarded to the reader that the subclass hands in.
 */
public class RFIDWithUHFAxBase extends RFIDWithUHFUART implements IURAxOfAndroidUart {

    private IURAxOfAndroidUart uhfReaderAx;

    /**
     * Leaves the reader unset. The subclass must call setIRFIDWithUHFAxBase before any forwarded
     * call, or that call throws NullPointerException.
     */
    protected RFIDWithUHFAxBase() throws ConfigurationException {
    }

    /** The reader that this facade and the inherited RFIDWithUHFUART calls forward to. */
    protected void setIRFIDWithUHFAxBase(IURAxOfAndroidUart reader) {
        uhfReaderAx = reader;
        // Also hands the reader to RFIDWithUHFUART, so the inherited UART calls and the antenna,
        // buzzer and LED calls here all reach one reader.
        setIUHFOfAndroidUart(reader);
    }

    @Override
    public void buzzer() {
        uhfReaderAx.buzzer();
    }

    @Override
    public void led() {
        uhfReaderAx.led();
    }

    @Override
    public void successNotify() {
        uhfReaderAx.successNotify();
    }

    @Override
    public boolean setAntennaPower(AntennaEnum ant, int power) {
        return uhfReaderAx.setAntennaPower(ant, power);
    }

    @Override
    public List<AntennaPowerEntity> getAntennaPower() {
        return uhfReaderAx.getAntennaPower();
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum ant, int time) {
        return uhfReaderAx.setAntennaWorkTime(ant, time);
    }

    @Override
    public int getAntennaWorkTime(AntennaEnum ant) {
        return uhfReaderAx.getAntennaWorkTime(ant);
    }

    /**
     * setANT and getANT are synchronized on this facade, so they never interleave with each other.
     * The other forwards here are not synchronized.
     */
    @Override
    public synchronized boolean setANT(List<AntennaState> enableAnts) {
        return uhfReaderAx.setANT(enableAnts);
    }

    @Override
    public synchronized List<AntennaState> getANT() {
        return uhfReaderAx.getANT();
    }
}
