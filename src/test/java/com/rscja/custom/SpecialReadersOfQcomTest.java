package com.rscja.custom;

import static com.rscja.custom.SpecialReaders.ACCESS;
import static com.rscja.custom.SpecialReaders.EPC;
import static com.rscja.custom.SpecialReaders.KILL;
import static com.rscja.custom.SpecialReaders.NONE;
import static com.rscja.custom.SpecialReaders.TID;
import static com.rscja.custom.SpecialReaders.poll;
import static com.rscja.custom.SpecialReaders.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import standin.TamperTag;
import standin.TempCodeTag;
import standin.UhfField;
import standin.UhfTag;

/** The special readers of the qcom backend, from their facades: sensor codes, tamper tags, extended modes. */
@RunWith(RobolectricTestRunner.class)
public class SpecialReadersOfQcomTest {

    /**
     * USER holds eight 16-bit words, 0001 through 0008, so a word offset w starts at hex character
     * 4*w.
     */
    private static final String QCOM = "qualcomm.8953.C66", USER = "00010002000300040005000600070008";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The field is emptied before and after each test, so a tag placed in one test is never
        // seen by the next.
        UhfField.clear();
    }

    @After
    public void tearDown() {
        UhfField.clear();
    }

    @Test
    public void temperatureCodesAndCalibration() {
        // The report is set before the first getInstance3 call, so the reader is built for the
        // qcom device.
        report(QCOM, UhfUartReader.class, "instance");
        UhfUartReader reader = UhfUartReader.getInstance3();
        assertTrue(reader.init(context));
        TempCodeTag tag = new TempCodeTag(EPC, TID, "").sensorCode(0x0123);
        UhfField.place(tag);
        // This read comes before tag.temperature(25.5f), so it reports the tag's code at its
        // initial temperature. The reads below, taken after the change, see 09CE.
        assertEquals("0960", reader.readTempertureCode(NONE, 14, 1));
        tag.temperature(25.5f);
        assertEquals("0123", reader.readSensorCode(NONE, 12, 1));
        assertEquals("001E", reader.readOnChipRSSI(NONE, 13, 1));
        // The combined read is the on-chip RSSI (001E) followed by the temperature code (09CE),
        // one word each.
        assertEquals("001E09CE", reader.readOnChipRSSIAndTempCode(NONE, 13, 2));

        assertTrue(reader.inventoryTempTag(4, 0));
        UhfUartReader.TempTagData data = poll(reader::uhfGetTempTagReceived);
        assertTrue(reader.stopInventory());
        assertEquals("25.5", data.getTemperature());
        assertEquals("09CE", data.getTempCode());
        assertEquals("0123", data.getSensorCode());
        // The calibration block is four words. Its last word, 01F4, is the one that the write
        // below replaces.
        assertEquals("07D000000BB801F4", data.getCalibrationData());

        // 600 is 0x0258, so after this write the last calibration word reads 0258 and the reported
        // temperature changes.
        assertTrue(reader.writeCalibrationData(NONE, 2, 600, "0BB8"));
        assertEquals("07D000000BB80258", reader.readCalibrationData(NONE, 8, 4));
        assertTrue(reader.inventoryTempTag(4, 0));
        assertEquals("30.6", poll(reader::uhfGetTempTagReceived).getTemperature());
        assertTrue(reader.stopInventory());

        assertTrue(reader.inventoryTempTag_OnChipRSSI_TempeCode(4, 0));
        data = poll(reader::uhfGetTempTagReceived_OnChipRSSI_TempeCode);
        assertTrue(reader.stopInventory());
        assertEquals("001E", data.getRssi());
        assertEquals("09CE", data.getTempCode());
        assertTrue(reader.free());
    }

    @Test
    public void tamperTags() {
        report(QCOM, UhfTamperReader.class, "instance");
        UhfTamperReader reader = UhfTamperReader.getInstance7();
        assertTrue(reader.init(context));
        TamperTag tag = new TamperTag(EPC, TID, "");
        UhfField.place(tag);
        assertTrue(reader.setEPCAndTamperMode());
        assertTrue(reader.startInventoryTag());
        // The first buffered result is taken while the tag is still closed.
        UhfTamperReader.TamperTagResult closed = poll(reader::readTamperTagFromBuffer);
        tag.open();
        // After open() the buffer can still hold reads from before, with reserved "0000". Those
        // are skipped until a read with the opened state arrives.
        UhfTamperReader.TamperTagResult opened = poll(() -> {
            UhfTamperReader.TamperTagResult next = reader.readTamperTagFromBuffer();
            return next == null || next.getTagInfo().getReserved().equals("0000") ? null : next;
        });
        assertTrue(reader.stopInventory());
        assertEquals(EPC, closed.getEpc());
        assertEquals("0000", closed.getTagInfo().getReserved());
        assertEquals("0001", opened.getTagInfo().getReserved());
        assertTrue(reader.free());
    }

    @Test
    public void epcAndTamperAlarm() throws Exception {
        report(QCOM, UuaeUhfReader.class, "instance");
        // The class must stay public, because it is reached from outside the package.
        assertTrue("an app reaches it", Modifier.isPublic(UuaeUhfReader.class.getModifiers()));
        UuaeUhfReader reader = UuaeUhfReader.getInstance5();
        assertTrue(reader.init(context));
        // The tag is opened and answers at antenna 2 with an RSSI of -61, which the reader formats
        // with two decimals.
        UhfField.place(new TamperTag(EPC, TID, "").open().at(2, -61));
        assertTrue(reader.setEPCAndTamperAlarmMode());
        // With true the tag is read once, directly. With false, as below, the result comes from
        // the inventory buffer.
        UHFTAGInfo single = reader.readTagEPCAndTamperAlarm(true);
        assertEquals(EPC, single.getEPC());
        assertEquals("3000", single.getPc());
        assertEquals("0001", single.getReserved());
        assertEquals("-61.00", single.getRssi());
        assertEquals("2", single.getAnt());

        assertTrue(reader.setEPCAndTamperAlarm());
        assertTrue(reader.startInventoryTag());
        UHFTAGInfo buffered = poll(() -> reader.readTagEPCAndTamperAlarm(false));
        assertTrue(reader.stopInventory());
        assertEquals("0001", buffered.getReserved());
        assertEquals("2", buffered.getAnt());
        // EPC-only mode is restored before free.
        assertTrue(reader.setEPCMode());
        assertTrue(reader.free());
    }

    @Test
    public void extendedInventoryModes() throws Exception {
        report(QCOM, ExtendedModeUhfReader.class, "instance");
        assertTrue("an app reaches it", Modifier.isPublic(ExtendedModeUhfReader.class.getModifiers()));
        ExtendedModeUhfReader reader = ExtendedModeUhfReader.getInstance4();
        assertTrue(reader.init(context));
        UhfField.place(new UhfTag(EPC, TID, USER).passwords(ACCESS, KILL));

        // The mode returns the TID from word 2 on (hex character 8) and user words 1 to 2 (hex
        // characters 4 to 12).
        assertTrue(reader.setEPCAndTIDUserModeEx(1, 2, 2, 4, 2));
        UHFTAGInfo tag = reader.inventorySingleTag();
        assertEquals(EPC, tag.getEPC());
        assertEquals(TID.substring(8), tag.getTid());
        assertEquals(USER.substring(4, 12), tag.getUser());

        // The reserved bank holds the kill password and then the access password, so reading it
        // whole gives KILL + ACCESS.
        assertTrue(reader.setEPCAndTidReservedModeEx(ACCESS, 0, 4, 0, 6));
        tag = reader.inventorySingleTag();
        assertEquals(TID, tag.getTid());
        assertEquals(KILL + ACCESS, tag.getReserved());

        // This mode reads no TID, so getTid is null. User word 0 is "0001", and the reserved read
        // starting at word 2 is the access password.
        assertTrue(reader.setEPCAndUserReservedModeEx(0, 1, 2, 2, 2));
        assertTrue(reader.startInventoryTag());
        tag = poll(reader::readTagFromBuffer);
        assertTrue(reader.stopInventory());
        assertNull(tag.getTid());
        assertEquals("0001", tag.getUser());
        assertEquals(ACCESS, tag.getReserved());

        // Plain EPC+TID mode gives the full TID again, so the earlier Ex settings do not linger.
        assertTrue(reader.setEPCAndTIDMode());
        assertEquals(TID, reader.inventorySingleTag().getTid());
        assertTrue(reader.free());
    }

    /** A wrong password, a calibration point that is not there, no tag, answers of the wrong length. */
    @Test
    public void refusalsAndShortAnswers() throws Exception {
        report(QCOM, ExtendedModeUhfReader.class, "instance");
        ExtendedModeUhfReader extended = ExtendedModeUhfReader.getInstance4();
        assertTrue(extended.init(context));
        UhfField.place(new UhfTag(EPC, TID, USER).passwords(ACCESS, KILL));
        // After this lock, reserved reads need the right access password. A wrong password or none
        // gives a null reserved field, while the EPC is still read.
        assertTrue(extended.lockMem(ACCESS, extended.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x20)));
        assertTrue(extended.setEPCAndTidReservedModeEx("11111111", 2, 2, 0, 6));
        assertNull(extended.inventorySingleTag().getReserved());
        assertTrue(extended.setEPCAndTidReservedModeEx(2, 2, 0, 6));
        assertNull(extended.inventorySingleTag().getReserved());
        assertTrue(extended.setEPCAndTidReservedModeEx(ACCESS, 2, 2, 0, 6));
        assertEquals(ACCESS, extended.inventorySingleTag().getReserved());
        assertTrue(extended.setEPCMode());
        assertTrue(extended.free());

        report(QCOM, UhfUartReader.class, "instance");
        UhfUartReader codes = UhfUartReader.getInstance3();
        assertTrue(codes.init(context));
        // Calibration point 3 is not accepted, so the write is refused.
        assertFalse(codes.writeCalibrationData(NONE, 3, 600, "0BB8"));
        assertNull(codes.readTempertureCode("11111111", 14, 1));
        assertTrue(codes.inventoryTempTag(4, 0));
        // The pause gives the inventory time to deliver, so the null below means no tag was found.
        // The field was cleared in setUp.
        Thread.sleep(20);
        assertNull(codes.uhfGetTempTagReceived());
        assertTrue(codes.stopInventory());
        assertTrue(codes.free());

        report(QCOM, UuaeUhfReader.class, "instance");
        UuaeUhfReader alarms = UuaeUhfReader.getInstance5();
        // A frame of the wrong length is not parsed, and null comes back.
        assertNull(alarms.ParseEPCAndTamperAlarm(new char[]{14, 0x30, 0, 0xE2}));
        assertTrue(alarms.init(context));
        // With the field emptied, a single read finds no tag and returns null.
        UhfField.clear();
        assertNull(alarms.readTagEPCAndTamperAlarm(true));
        assertTrue(alarms.free());
    }
}
