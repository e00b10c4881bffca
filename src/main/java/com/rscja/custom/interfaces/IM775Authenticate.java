package com.rscja.custom.interfaces;

import com.rscja.custom.M775Authenticate;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

/**
 * Tags that authenticate themselves: after setInventoryMessageMode each tag answers the module's challenge.
 */
public interface IM775Authenticate extends IUHFOfAndroidUart {
    M775Authenticate.AuthenticateInfo UHFAuthenticate();

    M775Authenticate.AuthenticateInfo UHFAuthenticate(int scope, int offset, int len, String key);

    void setInventoryCallback(M775Authenticate.IUHFInventoryCallback callback);

    /**
     * Must come first: tags answer the module's challenge, which UHFAuthenticate reports, only
     * after this is set.
     */
    boolean setInventoryMessageMode();
}
