package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.UHFCSYX;
import com.rscja.custom.interfaces.IUHFCSYX;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.UhfReaderQcom;
import com.rscja.utility.StringUtility;

/**
 * Challenge inventory on the handheld's UART reader: in the EPC+USER mode 0b11 each tag answers the module's
 * challenge, and its USER answer is split into shortened TID, challenge and response.
 */
public class UHFCSYX_qcom extends UhfReaderQcom implements IUHFCSYX {

    private static final String TAG = StringUtility.TAG_PREFIX + "UHFCSYX";
    private static UHFCSYX_qcom instance;

    protected UHFCSYX_qcom() throws ConfigurationException {
    }

    public static synchronized IUHFCSYX getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new UHFCSYX_qcom();
        }
        return instance;
    }

    @Override
    public boolean setInventoryMessageMode() {
        // Only 0 counts as success; any other code is logged and gives false.
        int value = getDeviceApi().UHFSetEPCUserMode((char) 0b11, 0, 0, 0);
        if (value == 0) {
            return true;
        }
        Log.e(TAG, "setInventoryMessageMode() err :" + value);
        return false;
    }

    @Override
    public void setInventoryCallback(UHFCSYX.IUHFInventoryCallback callback) {
        // A null callback is passed on as null. Otherwise each tag reaches the callback already
        // split into its response parts.
        setInventoryCallback(callback == null ? null : (IUHFInventoryCallback) tag -> callback.callback(toResponseInfo(tag)));
    }

    @Override
    public UHFCSYX.SingleTagResponseInfo inventorySingleTagResponseInfo() {
        // Null when no tag was read.
        return toResponseInfo(inventorySingleTag());
    }

    /** Null for no tag; a USER answer of 44 hex chars is split: 0-16 shortened TID, 16-32 challenge, 32-44 response. */
    public static UHFCSYX.SingleTagResponseInfo toResponseInfo(UHFTAGInfo tagInfo) {
        if (tagInfo == null) {
            return null;
        }
        UHFCSYX.SingleTagResponseInfo responseInfo = new UHFCSYX.SingleTagResponseInfo();
        responseInfo.setUhftagInfo(tagInfo);
        String user = tagInfo.getUser();
        // Other lengths leave USER untouched and the three parts unset.
        if (user != null && user.length() == 44) {
            // USER is emptied once split, so a second call on the same tag finds length 0 and does
            // not split again.
            tagInfo.setUser("");
            // 16 hex chars are 8 bytes for the shortened TID and 8 for the challenge; the response
            // is the last 12 chars, 6 bytes.
            responseInfo.setHexTagsShortenedTID(user.substring(0, 16));
            responseInfo.setHexChallenge(user.substring(16, 32));
            responseInfo.setHexTagResponse(user.substring(32));
        }
        return responseInfo;
    }
}
