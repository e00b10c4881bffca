/*
 * Wraps a card module, forwarding balance, consume, confirmation and PSAM queries to a vendor
 * implementation chosen by device team when the single instance is first created. Only init and
 * free are synchronized, so the transaction calls can overlap with each other.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ICardWithBYL;

public class CardWithBYL implements ICardWithBYL {

    private static CardWithBYL single;

    /**
     * Static delegate used by every forwarding method.
     */
    private static ICardWithBYL iCardWithBYL;



    private CardWithBYL() throws ConfigurationException {
        // Only team 2 installs the Qcom BYL implementation; the other branch reads the team again
        // without storing anything, so the delegate stays unset.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iCardWithBYL = com.rscja.team.qcom.deviceapi.BylCardImpl.getInstance();
        } else {
            CWDeviceInfo.getDeviceInfo().getTeam();
        }
    }


    /**
     * 获取实例
     */
    public static synchronized CardWithBYL getInstance() throws ConfigurationException {

        // Lazy creation; a ConfigurationException leaves single null, so a later call retries
        // construction.
        if (single == null) {
            synchronized (CardWithBYL.class) {
                if (single == null) {
                    single = new CardWithBYL();
                }
            }
        }
        return single;
    }


	    @Override
    public String[] Consume(float fAmount) {
        return iCardWithBYL.Consume(fAmount);
    }

    @Override
    public String cardConsumeConfirm(String strPhyCode, String physicalCardID, String strCardValue) {
        return iCardWithBYL.cardConsumeConfirm(strPhyCode,physicalCardID,strCardValue);
    }

    @Override
    public void cleanFaultCard() {
        iCardWithBYL.cleanFaultCard();
    }

    @Override
    public synchronized boolean free() {
        return iCardWithBYL.free();
    }

    @Override
    public String[] getBalance() {
        return iCardWithBYL.getBalance();
    }

    @Override
    public String getMessage(int errorInfo) {
        return iCardWithBYL.getMessage(errorInfo);
    }

    @Override
    public String getPsamCardID() {
        return iCardWithBYL.getPsamCardID();
    }

    @Override
    public synchronized boolean init() {
        return iCardWithBYL.init();
    }

    @Override
    public boolean isPowerOn() {
        return iCardWithBYL.isPowerOn();
    }
}
