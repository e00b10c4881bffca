/*
 * Pairs one antenna port with whether something is plugged into it; both fields are set once in
 * the constructor and only read afterwards.
 */
package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.enums.AntennaEnum;

/** Whether an antenna is plugged into its port. */
public class AntennaConnectState {
    /**
     * Kept as given, with no null check, so a report for an unknown port can carry null here.
     */
    private final AntennaEnum antennaName;
    private final boolean connected;

    public AntennaConnectState(AntennaEnum antennaName, boolean connected) {
        this.antennaName = antennaName;
        this.connected = connected;
    }

    public AntennaEnum getAntennaName() {
        return antennaName;
    }

    public boolean isConnected() {
        return connected;
    }
}
