package com.rscja.scanner;

/** Told when the scanner app's UHF inventory starts or stops working. */
public interface OnUhfWorkStateListener {
}
