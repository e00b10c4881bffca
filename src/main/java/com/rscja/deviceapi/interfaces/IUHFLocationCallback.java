package com.rscja.deviceapi.interfaces;

/** Receives the closeness (0-100) of the tag being located, and whether it was seen. */
public interface IUHFLocationCallback {
    /**
     * A value sent with valid false is not a reading of the tag.
     */
    void getLocationValue(int value, boolean valid);
}
