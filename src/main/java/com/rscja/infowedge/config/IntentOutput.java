/*
 * Holds a profile's intent output settings: an enable flag, an action name and a data name, each
 * starting from the class-wide defaults.
 */
package com.rscja.infowedge.config;

public class IntentOutput {
    /**
     * These defaults are static but not final. Reassigning them affects only instances constructed
     * afterwards, since existing ones keep the values copied in their constructor.
     */
    public static String DEFAULT_ACTION_NAME = "com.infowedge.data";
    public static String DEFAULT_DATA_NAME = "data_string";
    private boolean enable;
    private String action;
    private String data;

    public IntentOutput() {
        this.enable = false;
        this.action = DEFAULT_ACTION_NAME;
        this.data   = DEFAULT_DATA_NAME;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String toString() {
        return "IntentOutput(enable=" + this.isEnable() + ", action=" + this.getAction() + ", data=" + this.getData() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public String getAction() {
        return this.action;
    }

    public String getData() {
        return this.data;
    }
}
