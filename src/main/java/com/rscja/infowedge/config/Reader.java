/*
 * Base reader settings holding a type string and a parameter-change listener. The listener is
 * transient, so only the type goes into JSON.
 */
package com.rscja.infowedge.config;

public class Reader {
    protected String type;
    protected transient OnReaderParamListener mParamListener;

    public Reader() {
        this.type = "unknown";
        // Starts with a no-op listener so callers can notify without a null check.
        this.mParamListener = new Reader.OnReaderParamListenerNull();
    }

    public void setMParamListener(Reader.OnReaderParamListener mParamListener) {
        this.mParamListener = mParamListener;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String toString() {
        return "Reader(type=" + this.getType() + ", mParamListener=" + this.getMParamListener() + ")";
    }

    public String getType() {
        return this.type;
    }

    public Reader.OnReaderParamListener getMParamListener() {
        return this.mParamListener;
    }

    /**
     * Null is ignored and the current listener kept, whereas setMParamListener stores null as
     * given.
     */
    public void setParamListener(Reader.OnReaderParamListener listener) {
        if (listener != null) {
            this.mParamListener = listener;
        }
    }

    public interface OnReaderParamListener {
        void onReaderParamChanged();
    }

    /**
     * Null-object listener whose callback does nothing.
     */
    private class OnReaderParamListenerNull implements Reader.OnReaderParamListener {
        private OnReaderParamListenerNull() {
        }

        public void onReaderParamChanged() {
        }
    }
}
