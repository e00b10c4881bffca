package com.rscja.deviceapi.interfaces;

/** Follows an upgrade: the percentage done and the reader's messages. */
public interface IUpgradeProgress {
    void progress(int percent);

    /**
     * The method is spelled mesage, and implementers must use that exact name.
     */
    void mesage(String message);
}
