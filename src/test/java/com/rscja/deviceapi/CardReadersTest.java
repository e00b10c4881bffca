package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.AnimalEntity;
import com.rscja.utility.StringUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

import standin.CardInField;
import standin.CardInField.Card;
import standin.CardInField.Type;

@RunWith(RobolectricTestRunner.class)
public class CardReadersTest {

    private static final String[] BOTH_TEAMS = {"qualcomm.8953.A8", "mtk.6765.C72"};

    @Before
    public void emptyFieldAndReadersOff() {
        // Freeing HF on both backends leaves every reader unpowered, which mtkReaderSees depends
        // on.
        CardInField.remove();
        CardInField.insertPsam(null);
        com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().HF_Free("");
        com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().HF_Free("");
    }

    /** A facade keeps the backend of its first getInstance; after the report is switched it is made anew. */
    private static <T> T fresh(Class<T> facade) throws Exception {
        // The static "single" is reset so the next getInstance builds a facade for the report just
        // set.
        Field single = facade.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        return facade.cast(facade.getMethod("getInstance").invoke(null));
    }

    /** Whether the mtk device's HF reader sees the card: it does only when the mtk backend powered it. */
    private static boolean mtkReaderSees(Type type) {
        // The card type is passed as its ordinal, and a first element of 0 counts as seen.
        return com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().HF_Activate(type.ordinal())[0] == 0;
    }

    @Test
    public void lfReaderReadsAndWritesEachKindOfTag() throws Exception {
        RFIDWithLF lf = RFIDWithLF.getInstance();
        assertTrue(lf.init());
        assertTrue(lf.isPowerOn());
        assertEquals(CardInField.LF_VERSION, lf.getHardwareVersion());

        CardInField.place(new Card(Type.ID_CARD, "0102030405"));
        assertEquals("0102030405", lf.readDataWithIDCard(500));
        CardInField.place(new Card(Type.EM4450, "A1B2C3D4"));
        assertEquals("A1B2C3D4", lf.getUIDWith4450Card());
        CardInField.place(new Card(Type.EM4305, "11223344").memory("0000000000000000", 0x1234));
        assertTrue(lf.writeDataWith4305Card(0x1234, "CAFE"));
        // Writing "CAFE" changes only the first two bytes of the 8-byte page. The rest stays zero.
        assertEquals("CAFE000000000000", lf.readDataWith4305Card(0x1234));
        CardInField.place(new Card(Type.HITAG_S, "55667788").memory("00000000", null));
        assertEquals("55667788", lf.getUIDWithHitagS());
        assertTrue(lf.writeDataWithHitagS(0, "0A0B0C0D"));
        assertEquals("0A0B0C0D", lf.readDataWithHitagS(0));
        CardInField.place(new Card(Type.HITAG_1, "99AABBCC").memory("99AABBCC01020304", null));
        assertEquals("99AABBCC01020304", lf.EM125k_ReadHitag1());
        CardInField.place(new Card(Type.HID, "00012345"));
        assertEquals(0x12345, lf.getUIDWithHID());

        // An FDX-B tag gets its identification code (data block flag, country 528, national ID) and a data block.
        CardInField.place(new Card(Type.FDX_B, "0000000000000000"));
        // The flag is bit 48 and the country starts at bit 38. The ID fills the low 38 bits:
        // 123456789012 is below 2^38, which is 274877906944.
        long code = 1L << 48 | 528L << 38 | 123456789012L;
        // The code goes out as 16 hex digits, 8 bytes, and the data block as 3 bytes.
        assertEquals(0, lf.configFDXTag(StringUtility.hexString2Chars(String.format("%016X", code)),
                StringUtility.hexString2Chars("0A0B0C")));
        AnimalEntity animal = lf.readAnimalTags(500);
        assertEquals(528, animal.getCountryCode());
        assertEquals(123456789012L, animal.getNationalID());
        assertEquals("0A0B0C", animal.getData());

        assertTrue(lf.initWithNeedleTag());
        CardInField.place(new Card(Type.NEEDLE, "0011223344"));
        assertEquals("0011223344", lf.readWithNeedleTag());
        assertTrue(lf.free());
        assertFalse(lf.isPowerOn());
    }

    @Test
    public void iso14443bCardOnBothBackends() throws Exception {
        for (String report : BOTH_TEAMS) {
            ShadowSystemProperties.override("ro.cw.model", report);
            RFIDWithISO14443B reader = fresh(RFIDWithISO14443B.class);
            CardInField.place(new Card(Type.ISO14443B, "1A2B3C4D").ats("00000000817181").file("0001", "0102"));
            assertTrue(reader.init());
            assertTrue(reader.isPowerOn());
            // The mtk HF reader is powered only when the mtk backend ran init.
            assertEquals(report.startsWith("mtk"), mtkReaderSees(Type.ISO14443B));
            assertEquals("1A2B3C4D", reader.getUID());
            // The reset answer is "50", then the UID, then the value set with ats().
            assertEquals("501A2B3C4D00000000817181", reader.reset());
            assertEquals("9000", reader.sendCommand("00A40000020001"));
            assertEquals("01029000", reader.sendCommand("00B0000000"));
            assertTrue(reader.free());
            assertFalse(reader.isPowerOn());
        }
    }

    @Test
    public void cpuCardApdusOnBothBackends() throws Exception {
        for (String report : BOTH_TEAMS) {
            ShadowSystemProperties.override("ro.cw.model", report);
            RFIDWithISO14443A4CPU reader = fresh(RFIDWithISO14443A4CPU.class);
            CardInField.place(new Card(Type.ISO14443A_CPU, "04A1B2C3").ats("0578807002").file("0005", "00112233"));
            assertTrue(reader.init());
            assertEquals(report.startsWith("mtk"), mtkReaderSees(Type.ISO14443A_CPU));
            assertEquals("0578807002", reader.rats());
            assertEquals("9000", reader.sendCommand("00A40000020005"));
            assertEquals("9000", reader.sendCommand("00D6000002AABB"));
            // The write put AABB at offset 0, so the 4-byte read gives AABB2233, followed by
            // status 9000.
            assertEquals("AABB22339000", reader.sendCommand("00B0000004"));
            // A reset activates the card anew: no file is selected any more.
            assertEquals("0578807002", reader.reset());
            assertEquals("6986", reader.sendCommand("00B0000004"));
            assertTrue(reader.free());
        }
    }

    @Test
    public void bylCardConsumeConfirmAndBalance() throws Exception {
        CardInField.insertPsam("01020304050607");
        // The purse value 1000 is in hundredths, which reads as a balance of 10.0 and gives 7.90
        // after paying 2.10.
        CardInField.place(new Card(Type.BYL, "00000001000004CF").purse(0x0755, 1000));
        CardWithBYL byl = CardWithBYL.getInstance();
        assertTrue(byl.init());
        assertTrue(byl.isPowerOn());
        // Only the first 6 bytes of the 7-byte PSAM number are returned.
        assertEquals("010203040506", byl.getPsamCardID());

        String[] deal = byl.Consume(2.10f);
        assertEquals("0", deal[17]);
        assertEquals("00000001000004CF", deal[3]);
        assertEquals("10.0", deal[6]);
        assertEquals("2.1", deal[7]);
        // Card number 1231: its check digit is 0.
        assertEquals("U03112000000", deal[16]);
        assertEquals(deal[9], byl.cardConsumeConfirm(deal[0], deal[4], deal[3]));
        // The balance entries are the remaining amount, the purse's 0x0755 padded to 8 digits, and
        // the low half of the card number.
        assertArrayEquals(new String[]{"7.90", "00000755", "000004CF"}, byl.getBalance());

        byl.cleanFaultCard();
        // After cleanFaultCard the same deal can no longer be confirmed.
        assertEquals(byl.getMessage(CardInField.NOT_CONFIRMED), byl.cardConsumeConfirm(deal[0], deal[4], deal[3]));
        assertTrue(byl.free());
        assertFalse(byl.isPowerOn());
    }

    @Test
    public void noCardWrongPasswordAndLowBalanceGiveTheErrorPaths() throws Exception {
        RFIDWithLF lf = RFIDWithLF.getInstance();
        lf.init();
        assertNull(lf.readDataWithIDCard(100));
        assertEquals(-1, lf.getUIDWithHID());
        assertNull(lf.readAnimalTags(100));
        CardInField.place(new Card(Type.EM4305, "11223344").memory("00000000", 0x1234));
        // The wrong password 0x4321 fails both the read and the write. Data longer than the page
        // is refused and leaves the memory as it was.
        assertNull(lf.readDataWith4305Card(0x4321));
        assertFalse(lf.writeDataWith4305Card(0x4321, "CAFE"));
        assertFalse(lf.writeDataWith4305Card(0x1234, "00112233445566"));
        assertEquals("00000000", lf.readDataWith4305Card(0x1234));
        // A needle tag answers only a reader tuned to it.
        CardInField.place(new Card(Type.NEEDLE, "0011223344"));
        assertNull(lf.readWithNeedleTag());

        RFIDWithISO14443A4CPU cpu = RFIDWithISO14443A4CPU.getInstance();
        cpu.init();
        assertNull(cpu.rats());
        assertNull(cpu.sendCommand("00A40000020005"));
        CardInField.place(new Card(Type.ISO14443A_CPU, "04A1B2C3").file("0005", "00"));
        assertEquals("6A82", cpu.sendCommand("00A40000020006"));
        assertEquals("6D00", cpu.sendCommand("0088000000"));
        assertNull(RFIDWithISO14443B.getInstance().getUID());

        CardWithBYL byl = CardWithBYL.getInstance();
        // init fails while no PSAM is inserted.
        assertFalse(byl.init());
        assertFalse(byl.isPowerOn());
        CardInField.insertPsam("01020304050607");
        assertTrue(byl.init());
        assertArrayEquals(new String[]{"请重新刷卡(-3)"}, byl.Consume(1f));
        assertNull(byl.getBalance());
        CardInField.place(new Card(Type.BYL, "0000000100000001").purse(1, 100));
        // A purse of 100, that is 1.00, cannot pay 1.5, and the balance stays untouched.
        assertArrayEquals(new String[]{"余额不足(-70)"}, byl.Consume(1.5f));
        assertEquals("1.00", byl.getBalance()[0]);
    }
}
