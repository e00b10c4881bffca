/*
 * Gives the mtk UART reader the temperature-tag calls by joining MtkUhfManager with
 * TemperatureTagReader; one shared instance is made lazily under the class lock.
 */
package com.rscja.team.mtk.custom;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.MtkUhfManager;
import com.rscja.team.qcom.custom.TemperatureTagReader;

/**
 * Temperature logging tags on the mtk handheld's UART reader (see TemperatureTagReader).
 */
public class UHFTemperatureTagsAPI_mtk extends MtkUhfManager implements TemperatureTagReader {

    private static UHFTemperatureTagsAPI_mtk instance;

    protected UHFTemperatureTagsAPI_mtk() throws ConfigurationException {
    }

    public static synchronized UHFTemperatureTagsAPI_mtk getInstance() throws ConfigurationException {
        if (instance == null) {
            // If the constructor throws, the field stays null, so the next getInstance call tries
            // again.
            instance = new UHFTemperatureTagsAPI_mtk();
        }
        return instance;
    }
}
