/*
 * Holds a profile's basic formatting options: an enable flag, prefix and suffix text, tab and
 * enter flags, start and end integers, and a filter string. It only stores values; nothing here
 * applies them to scanned data.
 */
package com.rscja.infowedge.config;

public class BasicDataFormatting {
    private boolean enable;
    private String prefix;
    private String suffix;
    private boolean tab;
    private boolean enter;
    private int start;
    private int end;
    private String filter;

    /**
     * Defaults leave every option off or empty: disabled, empty strings, both flags false, and
     * start and end at zero.
     */
    public BasicDataFormatting() {
        this.enable = false;
        this.prefix = "";
        this.suffix = "";
        this.tab    = false;
        this.enter  = false;
        this.start  = 0;
        this.end    = 0;
        this.filter = "";
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Accepts any int, negative included, and no check relates end to start.
     */
    public void setEnd(int end) {
        this.end = end;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    /**
     * Stores the filter text as given, null included.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Prefix and suffix are stored as given. toString prints them unquoted, so an empty value
     * shows as nothing after the equals sign.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTab(boolean tab) {
        this.tab = tab;
    }

    public String toString() {
        return "BasicDataFormatting(enable=" + this.isEnable() + ", prefix=" + this.getPrefix() + ", suffix=" + this.getSuffix() + ", tab=" + this.isTab() + ", enter=" + this.isEnter() + ", start=" + this.getStart() + ", end=" + this.getEnd() + ", filter=" + this.getFilter() + ")";
    }

    public boolean isEnable() {
        return this.enable;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public boolean isTab() {
        return this.tab;
    }

    public boolean isEnter() {
        return this.enter;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public String getFilter() {
        return this.filter;
    }
}
