package com.rscja.custom.interfaces;

import com.rscja.custom.UHFTemperatureTagsAPI;

import java.util.List;

/**
 * Temperature logging tags. (scope, offset, len, key) name the tag's register file: bank, first word, words, and the
 * access password; the forms without them use the tag's own file (reserved bank from word 4, 9 words, no password).
 */
public interface IUHFTemperatureTagsAPI {
    /**
     * Uses the tag's own register file; pass (scope, offset, len, key) when the file is elsewhere
     * or needs a password.
     */
    List<UHFTemperatureTagsAPI.TagState> checkTagState();

    List<UHFTemperatureTagsAPI.TagState> checkTagState(int scope, int offset, int len, String key);

    boolean initRegFile(int scope, int offset, int len, String key);

    /**
     * The readings land in arr; the boolean only tells whether the read succeeded.
     */
    boolean readTagTemp(int scope, int offset, int len, String key, float[] arr);

    boolean readTagVoltage(int scope, int offset, int len, String key, float[] arr);

    /**
     * Same as the form above, on the tag's own register file.
     */
    boolean readTagVoltage(float[] arr);

    boolean setEPCAndTemperatureMode();

    void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback callback);

    /** Temperatures in degrees C, interval and log time in seconds. */
    boolean startLogging(float minimumTemperature, float maximumTemperature, int measurementInterval, int logTime);

    boolean startLogging(int scope, int offset, int len, String key, float minimumTemperature,
                         float maximumTemperature, int measurementInterval, int logTime);

    /**
     * Uses the tag's own register file; key is the only access parameter here.
     */
    boolean stopLogging(String key);

    /** logName: the caller's name for the log that stops (the tag keeps one). */
    boolean stopLogging(int scope, int offset, int len, String key, String logName);

    /** The log's records, all of them. */
    UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int scope, int offset);

    /** The first count records of the log (0: all), read after waiting delay ms. */
    UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int scope, int offset, int len, String key,
                                                                          int delay, int count);
}
