package com.rscja.deviceapi.interfaces;

/**
 * The BYL transit card: consume and confirm, balance, the PSAM's ID, the fault card, and the text of an error code.
 */
public interface ICardWithBYL {
    /**
     * Returns an array of strings; the meaning of each entry depends on the module.
     */
    String[] Consume(float amount);
    /**
     * Confirms a consume, given its time, deal number and card number as text.
     */
    String cardConsumeConfirm(String time, String dealnum, String cardnum);
    void cleanFaultCard();
    boolean free();
    String[] getBalance();
    String getMessage(int errorCode);
    String getPsamCardID();
    boolean init();
    boolean isPowerOn();
}
