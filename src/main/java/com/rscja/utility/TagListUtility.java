package com.rscja.utility;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

public class TagListUtility {

    /**
     * Where the tag goes in a list kept sorted by EPC (binary search). exist[0] tells whether a tag with that EPC is
     * already in the list; the index is then its position.
     */
    public static int getInsertIndex(List<UHFTAGInfo> list, UHFTAGInfo tag, boolean[] exist) {
        String epc = tag.getEPC() == null ? "" : tag.getEPC();
        int low = 0;
        int high = list.size() - 1;
        exist[0] = false;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            String other = list.get(mid).getEPC() == null ? "" : list.get(mid).getEPC();
            int cmp = other.compareTo(epc);
            if (cmp == 0) {
                exist[0] = true;
                return mid;
            }
            if (cmp < 0) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }
}
