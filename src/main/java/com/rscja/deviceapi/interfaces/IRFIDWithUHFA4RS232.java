package com.rscja.deviceapi.interfaces;

/** The A4 fixed reader on an RS232 line: the same calls as on the network. */
public interface IRFIDWithUHFA4RS232 extends IRFIDWithUHFA4NetWork {
}
