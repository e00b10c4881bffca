package com.rscja.custom;

import static com.rscja.custom.SpecialReaders.EPC;
import static com.rscja.custom.SpecialReaders.TID;
import static com.rscja.custom.SpecialReaders.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AuthenticatingTag;
import standin.UhfField;
import standin.UhfTag;

/** Challenge inventory on the URx reader of the device's own serial port. */
@RunWith(RobolectricTestRunner.class)
public class UhfChallengeReaderTest {

    /**
     * The tag holds its own key and computes responses with it, so the expected answers below come
     * from the tag rather than from fixed values.
     */
    private final AuthenticatingTag tag = new AuthenticatingTag(EPC, TID, "", "000102030405060708090A0B0C0D0E0F");

    /**
     * The expected response is the tag's own answer to the challenge that the reader reports.
     */
    private String response(String challenge) {
        return UhfTag.toHex(tag.response(UhfTag.hex(challenge)));
    }

    @Test
    public void eachTagAnswersItsChallenge() {
        UhfChallengeReader reader = UhfChallengeReader.getInstance6();
        // Clearing before placing leaves exactly this one tag in the field.
        UhfField.clear();
        UhfField.place(tag);
        try {
            assertTrue(reader.init(RuntimeEnvironment.getApplication()));
            assertTrue(reader.setInventoryMessageMode());
            UHFCSYX.SingleTagResponseInfo info = reader.inventorySingleTagResponseInfo();
            assertEquals(EPC, info.getUhftagInfo().getEPC());
            // The shortened TID is the TID without its first 8 hex characters.
            assertEquals(TID.substring(8), info.getHexTagsShortenedTID());
            assertEquals(response(info.getHexChallenge()), info.getHexTagResponse());

            // The callback adds from the inventory thread while poll reads here, so the list must
            // be safe for concurrent use.
            List<UHFCSYX.SingleTagResponseInfo> seen = new CopyOnWriteArrayList<>();
            reader.setInventoryCallback((UHFCSYX.SingleTagResponseInfo answer) -> seen.add(answer));
            assertTrue(reader.startInventoryTag());
            UHFCSYX.SingleTagResponseInfo answer = poll(() -> seen.isEmpty() ? null : seen.get(0));
            assertTrue(reader.stopInventory());
            assertEquals(response(answer.getHexChallenge()), answer.getHexTagResponse());
        } finally {
            reader.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) null);
            reader.free();
            UhfField.clear();
        }
    }
}
