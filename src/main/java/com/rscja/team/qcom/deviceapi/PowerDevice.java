/*
 * Holds a device's power flag; subclasses set it and callers read it.
 */
package com.rscja.team.qcom.deviceapi;

public abstract class PowerDevice {
    protected boolean powerOn = false;

    protected void setPowerOn(boolean bPowerOn)
    {
        powerOn = bPowerOn;
    }

    public  boolean isPowerOn(){
        return  powerOn;
    }
}
