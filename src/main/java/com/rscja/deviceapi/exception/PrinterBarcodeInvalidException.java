package com.rscja.deviceapi.exception;

/** The content given for a printed barcode does not fit its type. */
public class PrinterBarcodeInvalidException extends Exception {

    /**
     * Checked: callers must catch or declare it.
     */
    public PrinterBarcodeInvalidException(String message) {
        super(message);
    }
}
