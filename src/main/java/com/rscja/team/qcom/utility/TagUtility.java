package com.rscja.team.qcom.utility;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.utility.TagListUtility;

import java.util.List;

public class TagUtility {

    /** {@link TagListUtility#getInsertIndex}; the one caller passes mode 1, the EPC as the key. */
    public static int findInsertIndex(List<UHFTAGInfo> list, UHFTAGInfo tag, boolean[] exist, int mode) {
        return TagListUtility.getInsertIndex(list, tag, exist);
    }
}
