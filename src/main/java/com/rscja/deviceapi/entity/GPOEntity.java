package com.rscja.deviceapi.entity;

/** The level to set on one output line ("GPO1".."GPO4", "WiegandData0", "WiegandData1"; state 0 or 1). */
public class GPOEntity {
    private final String gpoName;
    private final int gpoState;

    /**
     * The name and state are stored as given. A name outside the listed lines is not rejected
     * here.
     */
    public GPOEntity(String gpoName, int gpoState) {
        this.gpoName = gpoName;
        this.gpoState = gpoState;
    }

    public String getGpoName() {
        return gpoName;
    }

    public int getGpoState() {
        return gpoState;
    }
}
