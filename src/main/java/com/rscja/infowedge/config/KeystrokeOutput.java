/*
 * Holds a profile's keystroke output switch and mode code; a new instance is enabled with
 * APPEND_ON_CURSOR.
 */
package com.rscja.infowedge.config;

public class KeystrokeOutput {
    public static final int APPEND_ON_CURSOR = 0;
    public static final int SIMULATE_KEYSTROKE = 1;
    public static final int REPLACE_ON_CURSOR = 2;
    private boolean enable;
    private int type;

    public KeystrokeOutput() {
        this.enable = true;
        this.type = APPEND_ON_CURSOR;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Stores any int; nothing checks it against the three mode constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return "KeystrokeOutput(enable=" + this.isEnable() + ", type=" + this.getType() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public int getType() {
        return this.type;
    }
}
