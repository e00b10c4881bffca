package com.rscja.team.qcom.ble;

/**
 * The main board of a reader with another Bluetooth chip, or of a main board version that UhfBleReader gives to it. Its
 * UHF requests are those of {@link UhfBleBase}.
 */
public class UhfBleN51 extends UhfBleBase {

    private static UhfBleN51 instance;

    private UhfBleN51() {
    }

    /**
     * Created on first call and shared afterwards; synchronized so two threads calling at once
     * cannot each create a board.
     */
    public static synchronized UhfBleN51 getInstance() {
        if (instance == null) {
            instance = new UhfBleN51();
        }
        return instance;
    }
}
