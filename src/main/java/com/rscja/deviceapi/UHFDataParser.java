package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.QcomUhfProtocolParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tag data and lock payloads of the UHF frame protocol.
 */
public class UHFDataParser {

    /**
     * The tags of a batch reply (0xE1): a count, then per tag its record length and the record
     * (PC, EPC, TID and USER as the inventory mode gives them, RSSI, antenna). Records that do not
     * parse are left out.
     */
    public static List<UHFTAGInfo> toEpcTidUserTagInfoList(byte[] data) {
        List<UHFTAGInfo> tags = new ArrayList<>();
        // data[0] is the tag count, read unsigned (0-255). An empty array throws
        // ArrayIndexOutOfBoundsException.
        int count = data[0] & 0xFF;
        for (int i = 1, n = 0; n < count && i < data.length; n++) {
            int len = data[i] & 0xFF;
            // A zero length or a record that runs past the array ends the loop, and the tags
            // parsed so far are kept. Example: count 2, length 5 at byte 1 (record 2-6), length 7
            // at byte 7 (record 8-14).
            if (len == 0 || i + 1 + len > data.length)
                break;
            UHFTAGInfo tag = QcomUhfProtocolParser.getInstance().toTagInfo(Arrays.copyOfRange(data, i + 1, i + 1 + len), true);
            // A record the parser returns null for is dropped, but the loop still steps past it by
            // its length.
            if (tag != null)
                tags.add(tag);
            i += 1 + len;
        }
        return tags;
    }

    /** The same batch in EPC mode: its records simply hold no TID or USER. */
    public static List<UHFTAGInfo> toTagInfoList(byte[] data) {
        return toEpcTidUserTagInfoList(data);
    }

    /** The Gen2 lock code; see {@link LockCodeUtility} for the banks and modes. */
    public static String generateLockCode(ArrayList<Integer> lockBanks, int lockMode) {
        return LockCodeUtility.getLockCode(lockBanks, lockMode);
    }
}
