/*
 * Holds a profile's scanning settings: enable flag, trigger mode, charset name, success and
 * failure audio, vibration, and the device reader profile. Construction reaches into the
 * DeviceManager singleton twice. It creates the reader through the manager's input factory, then
 * registers the manager as that reader's parameter listener. DeviceManager must therefore be ready
 * before any Barcode, and so any Profile, is built.
 */
package com.rscja.infowedge.config;

import com.rscja.infowedge.manager.DeviceManager;

public class Barcode {
    /**
     * Trigger mode codes stored in trigger; the default is CLICK_START_SINGLE_SCAN.
     */
    public static final int CLICK_START_SINGLE_SCAN     = 0;
    public static final int CLICK_START_CONTINUOUS_SCAN = 1;
    public static final int DOWN_START_UP_STOP          = 2;
    public static final int DOWN_AIM_UP_START           = 3;

    private boolean enable;
    private int     trigger;
    private String charset;
    private boolean successAudio;
    private boolean failureAudio;
    private boolean vibrate;
    private Reader  reader;         // Device reader

    public Barcode() {
        this.enable = true;
        this.trigger = CLICK_START_SINGLE_SCAN;
        // The charset is a plain name; "Auto" is the default, and nothing here checks other
        // values.
        this.charset = "Auto";
        this.successAudio = true;
        this.failureAudio = false;
        this.vibrate = false;
        this.reader = DeviceManager.getInstance().getInputFactory().createReaderProfile();
        // Registers the manager so reader parameter changes reach it; Reader's own constructor
        // installs only a no-op listener.
        this.reader.setParamListener(DeviceManager.getInstance());
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFailureAudio(boolean failureAudio) {
        this.failureAudio = failureAudio;
    }

    /**
     * Stores the reader as given and, unlike the constructor, does not register DeviceManager as
     * its listener.
     */
    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public void setSuccessAudio(boolean successAudio) {
        this.successAudio = successAudio;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String toString() {
        return "Barcode(enable=" + this.isEnable() + ", trigger=" + this.getTrigger() + ", charset=" + this.getCharset() + ", successAudio=" + this.isSuccessAudio() + ", failureAudio=" + this.isFailureAudio() + ", vibrate=" + this.isVibrate() + ", reader=" + this.getReader() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public int getTrigger() {
        return this.trigger;
    }

    public String getCharset() {
        return this.charset;
    }

    public boolean isSuccessAudio() {
        return this.successAudio;
    }

    public boolean isFailureAudio() {
        return this.failureAudio;
    }

    public boolean isVibrate() {
        return this.vibrate;
    }

    public Reader getReader() {
        return this.reader;
    }
}
