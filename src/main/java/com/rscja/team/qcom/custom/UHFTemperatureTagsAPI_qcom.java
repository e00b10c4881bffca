/*
 * Hands out one shared temperature-tag reader for the qcom UART reader; apart from the inherited
 * reader behaviour, the class only adds lazy creation of that single object.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;

/**
 * Temperature logging tags on the qcom handheld's UART reader (see TemperatureTagReader).
 */
public class UHFTemperatureTagsAPI_qcom extends UhfReaderQcom implements TemperatureTagReader {

    private static UHFTemperatureTagsAPI_qcom instance;

    protected UHFTemperatureTagsAPI_qcom() throws ConfigurationException {
    }

    /**
     * The lock makes sure two threads asking at the same moment still get the same object, and
     * only one of them constructs it.
     */
    public static synchronized IUHFTemperatureTagsAPI getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new UHFTemperatureTagsAPI_qcom();
        }
        return instance;
    }
}
