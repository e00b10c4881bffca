package com.rscja.deviceapi.interfaces;

/** The A8 fixed reader on an RS232 line: the same calls as on the network. */
public interface IRFIDWithUHFA8RS232 extends IRFIDWithUHFA8NetWork {
}
