package com.rscja.deviceapi.interfaces;

/** An inventory on a URx network reader at a given address, its tags given to a callback. */
public interface IUHFUrxAutoInventoryTag {
    /**
     * The tags found go to callback until stop is called.
     */
    void start(IUHFInventoryCallback callback);

    void stop();
}
