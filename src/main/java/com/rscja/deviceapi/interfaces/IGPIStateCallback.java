package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.GPIStateEntity;

import java.util.List;

/** Receives the fixed reader's input lines when they change. */
public interface IGPIStateCallback {
    /**
     * The list holds the states of the input lines as the reader reported them.
     */
    void callback(List<GPIStateEntity> gpiStateEntityList);
}
