package com.rscja.deviceapi;

import com.rscja.deviceapi.interfaces.IRFIDBase;

/**
 * Base of the HF card readers' facades: init, free and isPowerOn go to the backend's reader that the subclass sets.
 */
public abstract class RFIDBase implements IRFIDBase {

    /**
     * Set by the subclass constructor. Until setIRFIDBase runs, init, free and isPowerOn throw
     * NullPointerException.
     */
    private IRFIDBase irfidBase;

    protected void setIRFIDBase(IRFIDBase irfidBase) {
        this.irfidBase = irfidBase;
    }

    @Override
    public boolean init() {
        return irfidBase.init();
    }

    @Override
    public boolean free() {
        return irfidBase.free();
    }

    @Override
    public boolean isPowerOn() {
        return irfidBase.isPowerOn();
    }
}
