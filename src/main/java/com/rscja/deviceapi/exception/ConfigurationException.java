package com.rscja.deviceapi.exception;

/** The device's configuration does not support the module that was asked for. */
public class ConfigurationException extends Exception {

    /**
     * Checked, so callers of a throwing getInstance must catch or declare it.
     */
    public ConfigurationException(String message) {
        super(message);
    }
}
