package com.rscja.deviceapi.entity;

/** What an inventory reads besides the EPC: the mode, and for the user bank its word offset and length. */
public class InventoryModeEntity {
    private final int mode;
    private final int userOffset;
    private final int userLength;

    /**
     * Copies the builder's values, so later builder calls leave a built entity unchanged. A field
     * never set stays 0.
     */
    private InventoryModeEntity(Builder builder) {
        mode = builder.mode;
        userOffset = builder.userOffset;
        userLength = builder.userLength;
    }

    public int getMode() {
        return mode;
    }

    public int getUserOffset() {
        return userOffset;
    }

    public int getUserLength() {
        return userLength;
    }

    /** The readers spell the user-bank setters three ways; each spelling sets the same value. */
    public static class Builder {
        private int mode;
        private int userOffset;
        private int userLength;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setUserOffset(int userOffset) {
            this.userOffset = userOffset;
            return this;
        }

        /**
         * setUserAddress and setUserPtr alias setUserOffset, and setUserLen aliases setUserLength,
         * so the last call wins. Example: setUserPtr(2) then setUserOffset(4) builds offset 4.
         */
        public Builder setUserAddress(int userAddress) {
            return setUserOffset(userAddress);
        }

        public Builder setUserPtr(int userPtr) {
            return setUserOffset(userPtr);
        }

        public Builder setUserLength(int userLength) {
            this.userLength = userLength;
            return this;
        }

        public Builder setUserLen(int userLen) {
            return setUserLength(userLen);
        }

        public InventoryModeEntity build() {
            return new InventoryModeEntity(this);
        }
    }
}
