package com.rscja.deviceapi.interfaces;

/** A URx reader on the network (UhfNetworkReader). */
public interface IRFIDWithUHFUrxNetwork extends IUHF {
    /**
     * Gives an error code alongside the boolean and null results of the IUHF calls.
     */
    int getErrCode();
}
