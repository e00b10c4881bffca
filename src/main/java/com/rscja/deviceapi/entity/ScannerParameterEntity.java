package com.rscja.deviceapi.entity;

/** The barcode scanner's settings as stored: release the scan key on stop, vibrate, sound on success. */
public class ScannerParameterEntity {
    /**
     * All three flags start false, so a new entity reads as every option off until set.
     */
    private boolean releaseScanKeyOnStopScan;
    private boolean vibrate;
    private boolean successSound;

    public boolean isReleaseScanKeyOnStopScan() {
        return releaseScanKeyOnStopScan;
    }

    public void setReleaseScanKeyOnStopScan(boolean releaseScanKeyOnStopScan) {
        this.releaseScanKeyOnStopScan = releaseScanKeyOnStopScan;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isSuccessSound() {
        return successSound;
    }

    public void setSuccessSound(boolean successSound) {
        this.successSound = successSound;
    }
}
