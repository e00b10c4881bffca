package com.rscja.deviceapi.entity;

/**
 * The last GPIO report of a fixed reader: the identifier byte of its first frame, the data and the whole frame.
 * The readers keep it under three names (GpioStateData, GpioStateCache, FrameRecord) and name the identifier
 * header or command, and the frame raw data or response.
 */
public class GpioStateData {
    /**
     * setHeader and setCommand both write identifier, and setResponse writes rawData. Each field
     * is reached under several names.
     */
    private byte identifier;
    private byte[] data;
    private byte[] rawData;

    public byte getIdentifier() {
        return identifier;
    }

    public void setIdentifier(byte identifier) {
        this.identifier = identifier;
    }

    public void setHeader(byte header) {
        setIdentifier(header);
    }

    public void setCommand(byte command) {
        setIdentifier(command);
    }

    /**
     * The getters return the stored arrays themselves, and the setters keep the caller's arrays. A
     * change made through either reference shows up in this record.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setResponse(byte[] response) {
        setRawData(response);
    }
}
