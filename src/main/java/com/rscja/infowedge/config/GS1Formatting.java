/*
 * Holds GS1 output options: an enable flag, separate and newLine flags, a gs mode code and a
 * gsString text.
 */
package com.rscja.infowedge.config;

public class GS1Formatting {
    /**
     * Mode values for gs; REMOVE_GS is the default.
     */
    public static final int REMOVE_GS  = 0;
    public static final int RESERVE_GS = 1;
    public static final int REPLACE_GS = 2;
    private boolean enable;
    private boolean separate;
    private boolean newLine;
    private int     gs;
    private String  gsString;
    /**
     * Starts disabled with both flags off, gs set to REMOVE_GS and gsString "[GS]"; gsString is
     * stored whatever the mode.
     */
    public GS1Formatting() {
        this.enable = false;
        this.separate = false;
        this.newLine = false;
        this.gs = REMOVE_GS;
        this.gsString = "[GS]";
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Any int is stored; nothing restricts gs to the three constants.
     */
    public void setGs(int gs) {
        this.gs = gs;
    }

    public void setGsString(String gsString) {
        this.gsString = gsString;
    }

    public void setNewLine(boolean newLine) {
        this.newLine = newLine;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    public String toString() {
        return "GS1Formatting(enable=" + this.isEnable() + ", separate=" + this.isSeparate() + ", newLine=" + this.isNewLine() + ", gs=" + this.getGs() + ", gsString=" + this.getGsString() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isSeparate() {
        return this.separate;
    }

    public boolean isNewLine() {
        return this.newLine;
    }

    public int getGs() {
        return this.gs;
    }

    public String getGsString() {
        return this.gsString;
    }
}
