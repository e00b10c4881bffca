package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

/**
 * The frames of the UHF reader on USB: those of {@link QcomUhfProtocolParser}, except that the USB receiver hands
 * the replies to a single inventory (0x81) and to reading the tags stored in flash (0xEC) on as their data part
 * alone, not as whole frames.
 */
public class QcomUhfProtocolParser2 extends QcomUhfProtocolParser {

    public QcomUhfProtocolParser2() {
    }

    /** data: the 0x81 data part, the tag record (PC, EPC, [TID, [USER]], RSSI, antenna); a shorter one is no tag. */
    @Override
    public UHFTAGInfo parseInventorySingleTagData(byte[] data) {
        // The USB receiver has already stripped the frame, so the data part goes straight to the
        // record parser.
        return parseReadTagInfo(data);
    }

    /** data: the 0xEC data part, the tag count and then each tag's EPC length and EPC. */
    @Override
    public byte[] parseBtGetTagDataFromFlashData(byte[] data) {
        // Fewer than two bytes cannot hold the tag count; otherwise the data is returned
        // unchanged.
        return data == null || data.length < 2 ? null : data;
    }
}
