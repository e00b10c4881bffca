/*
 * Tests RFIDWithUHFRLM on a reported qualcomm C66 device, with tag operations that name their
 * target tag by EPC, against two tags placed in UhfField. setUp nulls the singleton, places the
 * tags, inits the reader and selects EPC mode before each test. tearDown stops any inventory,
 * clears the filter and frees the reader, so nothing carries over to the next test.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import standin.UhfField;
import standin.UhfTag;

/** The RLM reader (qcom) from RFIDWithUHFRLM: tags named by their EPC, on tags in the field. */
@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFRLMTest {

    /**
     * The EPCs are 96 and 64 bits long, so a call naming one cannot match the other.
     */
    private static final String EPC = "E2001234567890ABCDEF0011", SHORT_EPC = "3000112233445566";
    private static final String ACCESS = "12345678", KILL = "87654321";

    private RFIDWithUHFRLM reader;
    private final UhfTag tag = new UhfTag(EPC, "E289FC2BDE98FD1E871E3551", "0000000000000000").passwords(ACCESS, KILL);
    /**
     * No passwords are set on this tag, so calls naming SHORT_EPC succeed without one.
     */
    private final UhfTag other = new UhfTag(SHORT_EPC, "E2801105200074A5B3C40002", "1111222233334444");

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.cw.model", "qualcomm.8953.C66");
        ReflectionHelpers.setStaticField(RFIDWithUHFRLM.class, "single", null);
        reader = RFIDWithUHFRLM.getInstance();
        UhfField.clear();
        UhfField.place(tag, other);
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));
        assertTrue(reader.setEPCMode());
    }

    @After
    public void tearDown() {
        reader.stopInventory();
        reader.setFilter(IUHF.Bank_EPC, 0, 0, "");
        reader.free();
        UhfField.clear();
    }

    @Test
    public void tagsNamedByTheirEpc() throws Exception {
        ReflectionHelpers.setStaticField(RFIDWithUHFUART.class, "single", null);
        RFIDWithUHFUART.getInstance(); // the UART reader made later keeps its own backend
        // The UII is 3000 followed by the EPC, the same 3000 the UART test reads back as this
        // EPC's PC; a single inventory returns the longer tag.
        assertEquals("3000" + EPC, reader.inventorySingleTagUii());
        assertEquals("1111", reader.readData(SHORT_EPC, IUHF.Bank_USER, 0, 1));
        assertTrue(reader.writeData(EPC, IUHF.Bank_USER, 1, 2, ACCESS, "CAFEBABE"));
        // The user bank starts at all zeros, and CAFEBABE was written to words 1 and 2, so words 0
        // to 2 read 0000CAFEBABE.
        assertEquals("0000CAFEBABE", reader.readData(EPC, IUHF.Bank_USER, 0, 3, ACCESS));
        assertTrue(reader.writeData(SHORT_EPC, IUHF.Bank_USER, 0, 1, "BEEF"));
        assertEquals("BEEF", reader.readData(SHORT_EPC, IUHF.Bank_USER, 0, 1));

        String lockUser = reader.generateLockCode(new ArrayList<>(Arrays.asList(IUHF.Bank_USER)), 0x20);
        assertTrue(reader.lockMem(ACCESS, EPC, lockUser));
        // Once the user bank is locked, a write without the access password is refused.
        assertFalse(reader.writeData(EPC, IUHF.Bank_USER, 0, 1, "0001"));
        // The other tag accepts the same lock code without any access password.
        assertTrue(reader.lockMem(SHORT_EPC, lockUser));

        assertTrue(reader.setFrequencyMode(4));
        assertEquals(4, reader.getFrequencyMode());

        assertTrue(reader.startInventoryTag(8, 0, 0));
        UHFTAGInfo seen = null;
        // Polls the buffer up to 400 times, 5 ms apart; the first tag found is expected to be the
        // short-EPC one.
        for (int i = 0; i < 400 && seen == null; i++, Thread.sleep(5)) {
            seen = reader.readTagFromBuffer();
        }
        assertTrue(reader.stopInventory());
        assertEquals(SHORT_EPC, seen.getEPC());
        assertEquals("3000" + EPC, reader.inventorySingleTagUii());

        // After the kill, reads that name EPC return null and a single inventory finds only the
        // other tag.
        assertTrue(reader.killTag(KILL, EPC));
        assertNull(reader.readData(EPC, IUHF.Bank_USER, 0, 1, ACCESS));
        assertEquals(SHORT_EPC, reader.inventorySingleTag().getEPC());
    }

    /** No tag with that EPC, a wrong password, a kill without the kill password. */
    @Test
    public void refusals() {
        // An EPC that belongs to no tag in the field gives null.
        assertNull(reader.readData("E20000000000000000000000", IUHF.Bank_USER, 0, 1));
        assertFalse(reader.writeData(EPC, IUHF.Bank_USER, 0, 1, "11111111", "0001"));
        // A kill with no password and a kill with the access password are both refused, and the
        // tag still answers inventory afterwards.
        assertFalse(reader.killTag(EPC));
        assertFalse(reader.killTag(ACCESS, EPC));
        assertEquals("3000" + EPC, reader.inventorySingleTagUii());
    }
}
