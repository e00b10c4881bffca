package com.rscja.deviceapi;

/** The common base of the UHF readers (UART, network, USB). */
public abstract class UhfBase {
}
