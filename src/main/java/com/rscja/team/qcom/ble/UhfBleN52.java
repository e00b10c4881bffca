package com.rscja.team.qcom.ble;

/**
 * The main board of a reader whose Bluetooth chip is an nRF52832 (the default board). Its UHF requests are those of
 * {@link UhfBleBase}.
 */
public class UhfBleN52 extends UhfBleBase {

    private static UhfBleN52 instance;

    private UhfBleN52() {
    }

    /**
     * Created on first call and shared afterwards; synchronized so concurrent first calls still
     * get one board.
     */
    public static synchronized UhfBleN52 getInstance() {
        if (instance == null) {
            instance = new UhfBleN52();
        }
        return instance;
    }
}
