/*
 * Reads ISO14443B cards through the shared HF reader code, which is set to the B card type. The
 * UID comes from activating the card, as raw bytes or as hex. There is one qcom-backed instance,
 * created on first request.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443B;
import com.rscja.utility.StringUtility;

/**
 * ISO14443B cards on the HF reader: UID (PUPI), reset (ATQB) and commands.
 */
public class Iso14443BQcom extends Iso14443Reader implements IRFIDWithISO14443B {

    private static Iso14443BQcom single;

    protected Iso14443BQcom(boolean mtk) throws ConfigurationException {
        super(mtk, TYPE_ISO14443B);
    }

    public static synchronized Iso14443BQcom getInstance() throws ConfigurationException {
        if (single == null) {
            // false selects the qcom device and its configuration.
            single = new Iso14443BQcom(false);
        }
        return single;
    }

    @Override
    public String getUID() {
        byte[] uid = getUIDBytes();
        // A null from getUIDBytes, meaning no card or an error status, is passed on as null
        // instead of being turned into hex.
        return uid == null ? null : StringUtility.bytesHexString(uid);
    }

    @Override
    public byte[] getUIDBytes() {
        // Activating the card yields the data part of the device answer with the status byte
        // removed.
        return activate();
    }
}
