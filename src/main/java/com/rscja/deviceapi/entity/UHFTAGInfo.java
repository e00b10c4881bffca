/*
 * Mutable record of one tag read in which every field stays null until a parser sets it. The EPC
 * is held twice, as hex text and as raw bytes, through separate setters, so the two match only if
 * whoever fills the record sets both.
 */
package com.rscja.deviceapi.entity;

/** One tag as read: its banks as hex text, the PC word, the RSSI ("-55.30") and the antenna (decimal). */
public class UHFTAGInfo {
    private String epc;
    private String tid;
    private String user;
    private String reserved;
    private String pc;
    /**
     * Text rather than a number: a caller turns "-55.30" into -55.3 with Double.parseDouble.
     */
    private String rssi;
    private String ant;
    private byte[] epcBytes;

    public String getEPC() {
        return epc;
    }

    public void setEPC(String epc) {
        this.epc = epc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getAnt() {
        return ant;
    }

    public void setAnt(String ant) {
        this.ant = ant;
    }

    public byte[] getEpcBytes() {
        return epcBytes;
    }

    /**
     * Keeps the array reference it is given without copying, so later changes to that array show
     * through getEpcBytes.
     */
    public void setEpcBytes(byte[] epcBytes) {
        this.epcBytes = epcBytes;
    }
}
