package com.rscja.deviceapi.interfaces;

import android.content.Context;

/**
 * A handheld reader: finding one tag by its signal strength.
 */
public interface IHandheldRFID {
    /**
     * Locates the tag that matches epc at offSet of bank; readings go to callback.
     */
    boolean startLocation(Context context, String epc, int bank, int offSet, IUHFLocationCallback callback);
    boolean stopLocation();
}
