package com.rscja.deviceapi.entity;

/** The level of one input line of a fixed reader (name such as "GPI1", state 0 or 1). */
public class GPIStateEntity {
    private final String gpiName;
    private final int gpiState;

    /**
     * Immutable. The name and level are stored as given, without any check.
     */
    public GPIStateEntity(String gpiName, int gpiState) {
        this.gpiName = gpiName;
        this.gpiState = gpiState;
    }

    public String getGpiName() {
        return gpiName;
    }

    public int getGpiState() {
        return gpiState;
    }
}
