package com.rscja.team.qcom.custom;

import com.rscja.custom.M775Authenticate;
import com.rscja.custom.UHFCSYX;
import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

/**
 * Tag authentication on the handheld's UART reader of either team: an inventory round in the message mode, whose
 * tag answers the module's challenge, and with a scope the words read from that tag.
 */
public interface TagAuthentication extends IM775Authenticate {

    @Override
    default M775Authenticate.AuthenticateInfo UHFAuthenticate() {
        // Null when no tag answered, because toResponseInfo gives null only for a missing tag.
        return toAuthenticateInfo(inventorySingleTag());
    }

    /** The words are read by EPC with key as the access password (none: 0) into the field of their bank. */
    @Override
    default M775Authenticate.AuthenticateInfo UHFAuthenticate(int scope, int offset, int len, String key) {
        M775Authenticate.AuthenticateInfo info = UHFAuthenticate();
        if (info == null) {
            return null;
        }
        // Not null here, since toAuthenticateInfo returns null for a missing tag.
        UHFTAGInfo tag = info.getUhftagInfo();
        // The tag is selected by its EPC, compared from bit 32 (word 2) over the EPC's length in
        // bits. Example: 24 hex chars give 96 bits.
        String data = readData(key == null ? "00000000" : key, IUHF.Bank_EPC, 32, tag.getEPC().length() * 4,
                tag.getEPC(), scope, offset, len);
        if (data == null) {
            return null;
        }
        // Scope 0 is the reserved bank; any scope other than 0, EPC or TID lands in USER.
        if (scope == 0) {
            tag.setReserved(data);
        } else if (scope == IUHF.Bank_EPC) {
            tag.setEPC(data);
        } else if (scope == IUHF.Bank_TID) {
            tag.setTid(data);
        } else {
            tag.setUser(data);
        }
        return info;
    }

    @Override
    default void setInventoryCallback(M775Authenticate.IUHFInventoryCallback callback) {
        // A null callback is passed on as null instead of being wrapped. Otherwise each tag
        // reaches the callback as an AuthenticateInfo.
        setInventoryCallback(callback == null ? null : (IUHFInventoryCallback) tag -> callback.callback(toAuthenticateInfo(tag)));
    }

    /**
     * Splitting the USER answer also empties the tag's USER field, so the parts live only in the
     * returned info.
     */
    static M775Authenticate.AuthenticateInfo toAuthenticateInfo(UHFTAGInfo tag) {
        UHFCSYX.SingleTagResponseInfo response = UHFCSYX_qcom.toResponseInfo(tag);
        if (response == null) {
            return null;
        }
        M775Authenticate.AuthenticateInfo info = new M775Authenticate.AuthenticateInfo();
        info.setUhftagInfo(tag);
        info.setHexTagsShortenedTID(response.getHexTagsShortenedTID());
        info.setHexChallenge(response.getHexChallenge());
        info.setHexTagResponse(response.getHexTagResponse());
        return info;
    }
}
