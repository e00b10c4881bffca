package com.rscja.deviceapi.entity;

/** An animal tag (FDX) read by the low-frequency reader. */
public class AnimalEntity {
    private final int countryCode;
    /**
     * A long, since the FDX national ID is 38 bits and does not fit an int.
     */
    private final long nationalID;
    private final String data;

    /**
     * data may be null when the tag has no data block.
     */
    public AnimalEntity(int countryCode, long nationalID, String data) {
        this.countryCode = countryCode;
        this.nationalID = nationalID;
        this.data = data;
    }

    /** ISO 3166 numeric country code (or a manufacturer code, 900-998). */
    public int getCountryCode() {
        return countryCode;
    }

    public long getNationalID() {
        return nationalID;
    }

    /** The tag's data block in hex, null when it has none. */
    public String getData() {
        return data;
    }
}
