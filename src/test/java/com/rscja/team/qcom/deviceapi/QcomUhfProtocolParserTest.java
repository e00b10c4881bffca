package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.utility.StringUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UHF reply frames as the Bluetooth, USB and network readers hand them to the parser. */
@RunWith(RobolectricTestRunner.class)
public class QcomUhfProtocolParserTest {
    private final QcomUhfProtocolParser parser = QcomUhfProtocolParser.getInstance();

    @Test
    public void findsTheFastIdQueryReplyBehindAnotherFrame() {
        String fastIdOn = "A55A000A5F0101550D0A";
        assertTrue(parser.parseGetFastIdData(StringUtility.hexString2Bytes(fastIdOn)));
        // a tag report (0x83) came in before the reply
        assertTrue(parser.parseGetFastIdData(StringUtility.hexString2Bytes("A55A0008838B0D0A" + fastIdOn)));
    }

    @Test
    public void noReplyIsNoFlashData() {
        assertNull(parser.parseBtGetTagDataFromFlashData(null));
    }
}
