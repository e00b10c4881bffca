/*
 * Runs each test twice, once for each reported ro.cw.model, so RFIDWithUHFUART is held to the same
 * expectations on the mtk and on the qcom backend. setUp reports the model and nulls the singleton
 * by reflection so getInstance builds for that backend. It picks that backend's UhfModule for
 * checks the facade cannot expose and places one tag with 128 bytes of user data. It then inits
 * the reader and resets the inventory mode, FastID, tag focus and filter so no setting leaks
 * between tests. poll and await wait at most 2 s, for the buffer and for the main looper.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.UhfField;
import standin.UhfModule;
import standin.UhfTag;

/** The handheld's UHF reader from RFIDWithUHFUART, on each backend as the device reports it, on tags in the field. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RFIDWithUHFUARTTest {

    private static final String EPC = "E2001234567890ABCDEF0011", TID = "E2801105200074A5B3C40001";
    private static final String ACCESS = "12345678", KILL = "87654321", NONE = "00000000";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> backends() {
        // The prefix of each report also decides which backend's module setUp picks and which
        // powered set poweredModules reads.
        return Arrays.asList(new Object[][]{{"mtk.6765.C72"}, {"qualcomm.8953.C66"}});
    }

    private final String report;
    private final Context context = RuntimeEnvironment.getApplication();
    private RFIDWithUHFUART reader;
    private UhfModule module;
    private UhfTag tag;
    /**
     * JUnit makes a new instance for each test, so the += in setUp always starts from an empty
     * string.
     */
    private String user = "";

    public RFIDWithUHFUARTTest(String report) {
        this.report = report;
    }

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.cw.model", report);
        // A device reports one backend for its whole life; a test device reports another one each run.
        Field single = RFIDWithUHFUART.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        reader = RFIDWithUHFUART.getInstance();
        // Values the facade has no getter for, such as the hop frequency, the temperature source
        // and the firmware image, are set or read directly on this module.
        module = report.startsWith("mtk") ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().uhf
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().uhf;
        // Bytes 00 to 7F give 256 hex digits, that is 64 words, each different, so an offset read
        // shows exactly which words came back.
        for (int i = 0; i < 128; i++) user += String.format("%02X", i);
        // at(2, -50) is read back later as antenna 2 and RSSI -50.00.
        tag = new UhfTag(EPC, TID, user).passwords(ACCESS, KILL).at(2, -50);
        UhfField.clear();
        UhfField.place(tag);
        assertTrue(reader.init(context));
        // Cleared so tags go to the buffer unless a test sets its own callback.
        reader.setInventoryCallback(null);
        // The mode is reset through the extended call with all arguments zero, and FastID, tag
        // focus and the filter are turned off, so each test starts reading from the same state.
        assertTrue(reader.setEPCAndUserReservedModeEx(0, 0, 0, 0, 0));
        assertTrue(reader.setFastID(false));
        assertTrue(reader.setTagFocus(false));
        assertTrue(reader.setFilter(IUHF.Bank_EPC, 0, 0, ""));
    }

    @After
    public void tearDown() {
        reader.stopInventory();
        reader.free();
        UhfField.clear();
    }

    @Test
    public void connectAndRelease() {
        List<ConnectionStatus> seen = new ArrayList<>();
        // The callback is set only after setUp's init, so the first status it sees is DISCONNECTED
        // from the free below. After that, init and init_R2000 each add CONNECTING and CONNECTED,
        // which gives the six entries asserted at the end.
        reader.setConnectionStatusCallback((status, device) -> seen.add(status));
        assertTrue(reader.isPowerOn());
        assertTrue(reader.free());
        assertFalse(reader.isPowerOn());
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());

        reader.setPowerOnBySystem(context);
        assertTrue(reader.init());
        // Module number 3 joins the backend's powered set on init and leaves it on free.
        assertTrue(poweredModules().contains(3));
        assertEquals(ConnectionStatus.CONNECTED, reader.getConnectStatus());
        assertFalse(reader.isWorking());
        assertTrue(reader.free());
        assertFalse(poweredModules().contains(3));

        assertTrue(reader.init_R2000());
        assertEquals(Arrays.asList(ConnectionStatus.DISCONNECTED, ConnectionStatus.CONNECTING,
                ConnectionStatus.CONNECTED, ConnectionStatus.DISCONNECTED, ConnectionStatus.CONNECTING,
                ConnectionStatus.CONNECTED), seen);
        // Cleared so the free in tearDown does not report into this list.
        reader.setConnectionStatusCallback(null);
    }

    /** The README's example: get the reader, init, one inventory, read a bank. */
    @Test
    public void singleInventoryThenReadABank() throws Exception {
        RFIDWithUHFUART uhf = RFIDWithUHFUART.getInstance();
        uhf.init(context);
        uhf.setEPCAndTIDMode();
        UHFTAGInfo info = uhf.inventorySingleTag();
        String userWords = uhf.readData(NONE, IUHF.Bank_USER, 0, 4);

        assertEquals(EPC, info.getEPC());
        // 3000 is the PC for this 96-bit EPC; writeDataInEachForm shows it changing to 1000 for a
        // 32-bit EPC.
        assertEquals("3000", info.getPc());
        assertEquals(TID, info.getTid());
        assertEquals("-50.00", info.getRssi());
        assertEquals("2", info.getAnt());
        // Four words from word 0 are the first 16 hex digits of user.
        assertEquals(user.substring(0, 16), userWords);
    }

    @Test
    public void continuousInventoryByCallbackAndByPolling() {
        List<UHFTAGInfo> tags = new ArrayList<>();
        reader.setInventoryCallback(tags::add);
        assertTrue(reader.startInventoryTag());
        assertTrue(reader.isWorking());
        await(() -> !tags.isEmpty());
        assertTrue(reader.stopInventory());
        assertFalse(reader.isWorking());
        assertEquals(EPC, tags.get(0).getEPC());
        assertEquals("2", tags.get(0).getAnt());

        reader.setInventoryCallback(null);
        // No callback is set, so the tags from this inventory are taken from the buffer through
        // poll.
        assertTrue(reader.startInventoryTag(0, 0, 6));
        UHFTAGInfo polled = poll();
        assertEquals(EPC, polled.getEPC());
        assertEquals("-50.00", polled.getRssi());
    }

    @Test
    public void inventoryModesChooseTheBanksRead() {
        assertTrue(reader.setEPCAndTIDUserMode(0, 64));
        InventoryModeEntity mode = reader.getEPCAndTIDUserMode();
        assertEquals(2, mode.getMode());
        // With a user length of 64, one inventory returns the whole user bank, all 256 hex digits.
        assertEquals(64, mode.getUserLength());
        assertTrue(reader.startInventoryTag());
        UHFTAGInfo read = poll();
        assertEquals(TID, read.getTid());
        assertEquals(user, read.getUser());
        reader.stopInventory();

        assertTrue(reader.setEPCMode());
        // EPC-only mode gives an empty TID, while the reserved mode below gives null.
        assertEquals("", reader.inventorySingleTag().getTid());

        // Mode 3: USER (ptr 1, 2 words) then the reserved bank (ptr 2, 2 words: the access password).
        assertTrue(reader.setEPCAndUserReservedModeEx(3, 2, 2, 1, 2));
        UHFTAGInfo reserved = reader.inventorySingleTag();
        // Word 1 starts at hex digit 4, and 2 words are 8 digits, so the substring runs from 4 to
        // 12.
        assertEquals(user.substring(4, 12), reserved.getUser());
        assertEquals(ACCESS, reserved.getReserved());
        assertNull(reserved.getTid());
        assertTrue(reader.setEPCAndTIDMode());
        assertEquals(TID, reader.inventorySingleTag().getTid());
    }

    @Test
    public void fastIdFilterAndTagFocusChooseTheTagsRead() {
        // A second tag on antenna 1 at -70 whose EPC begins with 3008.
        UhfTag other = new UhfTag("300833B2DDD9014000000000", TID, "").at(1, -70);
        UhfField.place(other);
        assertTrue(reader.setFastID(true));
        assertEquals(TID, reader.inventorySingleTag().getTid());

        // In the Gen2 EPC bank, the EPC starts at bit 32, after the CRC and PC words, so a 16-bit
        // filter of 3008 there matches only other.
        assertTrue(reader.setFilter(IUHF.Bank_EPC, 32, 16, "3008"));
        assertEquals(other.epcHex(), reader.inventorySingleTag().getEPC());
        // A filter of length 0 turns filtering off again, which is why both tags show up below.
        assertTrue(reader.setFilter(IUHF.Bank_EPC, 32, 0, "00"));

        // With tag focus on, each tag is reported exactly once during the 300 ms, in the order
        // placed: the setUp tag first, then other.
        assertTrue(reader.setTagFocus(true));
        assertTrue(reader.startInventoryTag());
        List<String> epcs = new ArrayList<>();
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            UHFTAGInfo read = reader.readTagFromBuffer();
            if (read != null) epcs.add(read.getEPC());
        }
        assertEquals(Arrays.asList(EPC, other.epcHex()), epcs);
    }

    @Test
    public void readDataWithAndWithoutFilter() {
        // Six TID words are 24 hex digits, the whole TID.
        assertEquals(TID, reader.readData(NONE, IUHF.Bank_TID, 0, 6));
        // Words 2 and 3 of user, digits 8 to 16, read only from the tag whose 96 EPC bits from bit
        // 32 equal EPC.
        assertEquals(user.substring(8, 16), reader.readData(ACCESS, IUHF.Bank_EPC, 32, 96, EPC, IUHF.Bank_USER, 2, 2));
    }

    @Test
    public void writeDataInEachForm() {
        assertTrue(reader.writeData(NONE, IUHF.Bank_USER, 0, 2, "AAAABBBB"));
        assertTrue(reader.writeData(ACCESS, IUHF.Bank_EPC, 32, 96, EPC, IUHF.Bank_USER, 2, 1, "CCCC"));
        assertTrue(reader.blockWriteData(ACCESS, IUHF.Bank_EPC, 32, 96, EPC, IUHF.Bank_USER, 3, 1, "DDDD"));
        // AAAABBBB fills words 0 and 1, the filtered write puts CCCC in word 2, and the block
        // write puts DDDD in word 3.
        assertEquals("AAAABBBBCCCCDDDD", reader.readData(NONE, IUHF.Bank_USER, 0, 4));
        // Erasing 2 words from word 1 zeroes BBBB and CCCC, which leaves AAAA00000000DDDD.
        assertTrue(reader.eraseData(NONE, IUHF.Bank_USER, 1, 2));
        assertEquals("AAAA00000000DDDD", reader.readData(NONE, IUHF.Bank_USER, 0, 4));

        // A 32-bit EPC changes the PC from 3000 to 1000: in Gen2 the PC's top five bits give the
        // EPC length in words, 6 before and 2 after.
        assertTrue(reader.writeDataToEpc(NONE, "11112222"));
        UHFTAGInfo info = reader.inventorySingleTag();
        assertEquals("11112222", info.getEPC());
        assertEquals("1000", info.getPc());
        // The filtered form finds the tag by the 32 bits 11112222 at bit 32 and writes the
        // original EPC back.
        assertTrue(reader.writeDataToEpc(NONE, IUHF.Bank_EPC, 32, 32, "11112222", EPC));
        assertEquals(EPC, reader.inventorySingleTag().getEPC());
    }

    @Test
    public void lockPermalockAndKill() {
        String lockUser = reader.generateLockCode(new ArrayList<>(Arrays.asList(IUHF.Bank_USER)), 0x20);
        // The lock code for USER with action 0x20 is the fixed string 000C02, which
        // accessFailsAsTheTagAndTheFieldSay passes directly.
        assertEquals("000C02", lockUser);
        assertTrue(reader.lockMem(ACCESS, lockUser));
        // Once USER is locked, the zero password is refused for writes while ACCESS still works.
        assertFalse(reader.writeData(NONE, IUHF.Bank_USER, 0, 1, "1234"));
        assertTrue(reader.writeData(ACCESS, IUHF.Bank_USER, 0, 1, "1234"));

        byte[] mask = {(byte) 0xC0, 0};
        // The call with 1 applies mask to the user bank, and the call with 0 fills state with the
        // current lock bits, which must equal mask; afterwards even ACCESS cannot write word 1.
        assertTrue(reader.uhfBlockPermalock(ACCESS, IUHF.Bank_EPC, 32, 96, EPC, 1, IUHF.Bank_USER, 0, 1, mask));
        byte[] state = new byte[2];
        assertTrue(reader.uhfBlockPermalock(ACCESS, IUHF.Bank_EPC, 32, 96, EPC, 0, IUHF.Bank_USER, 0, 1, state));
        assertArrayEquals(mask, state);
        assertFalse(reader.writeData(ACCESS, IUHF.Bank_USER, 1, 1, "5678"));

        assertTrue(reader.killTag(KILL));
        assertNull(reader.inventorySingleTag());
    }

    @Test
    public void settingsReadBackAsSet() {
        assertTrue(reader.setPower(20));
        assertEquals(20, reader.getPower());
        assertTrue(reader.setFrequencyMode(8));
        assertEquals(8, reader.getFrequencyMode());
        assertTrue(reader.setFreHop(915.25f));
        // 915.25 reaches the module as 915250, the value times 1000.
        assertEquals(915250, module.hopKHz);
        Gen2Entity gen2 = new Gen2Entity();
        gen2.setQ(1);
        gen2.setStartQ(6);
        gen2.setQuerySession(2);
        gen2.setLinkFrequency(4);
        assertTrue(reader.setGen2(gen2));
        Gen2Entity back = reader.getGen2();
        // All four Gen2 fields come back as set, checked together in one list.
        assertEquals(Arrays.asList(1, 6, 2, 4),
                Arrays.asList(back.getQ(), back.getStartQ(), back.getQuerySession(), back.getLinkFrequency()));
        assertTrue(reader.setRFLink(3));
        assertEquals(3, reader.getRFLink());
        assertTrue(reader.setProtocol(1));
        assertEquals(1, reader.getProtocol());
        assertTrue(reader.setCW(1));
        assertEquals(1, reader.getCW());
        assertTrue(reader.setPwm(200, 100));
        assertArrayEquals(new int[]{200, 100}, reader.getPwm());
    }

    @Test
    public void moduleInformation() {
        // The raw value is divided by 100: 3150 gives 31.5, reported as 31, and -800 gives -8.
        module.temperature = 3150;
        assertEquals("E310_V3.1.2", reader.getVersion());
        assertEquals("V1.0", reader.getHardwareVersion());
        assertEquals(31, reader.getTemperature());
        module.temperature = -800;
        assertEquals(-8, reader.getTemperature());
    }

    @Test
    public void firmwareUpdateSendsChunksOf64Bytes() {
        assertTrue(reader.uhfJump2Boot());
        assertTrue(reader.uhfStartUpdate());
        assertTrue(reader.uhfUpdating(new byte[10]));
        assertTrue(reader.uhfUpdating(new byte[70]));
        assertTrue(reader.uhfStopUpdate());
        // Through uhfJump2Boot with no argument, the 80 bytes sent end up as a 128-byte image, a
        // multiple of 64.
        assertEquals(128, module.image.size());

        assertTrue(reader.uhfJump2Boot(3));
        assertTrue(reader.uhfStartUpdate());
        assertTrue(reader.uhfUpdating(new byte[70]));
        assertTrue(reader.uhfStopUpdate());
        // After uhfJump2Boot(3), the 70 bytes sent arrive as exactly 70, with nothing added.
        assertEquals(70, module.image.size());
    }

    @Test
    public void locateATagByItsRssi() {
        UhfField.clear();
        // The other tag is placed first, at -70; the location follows only the tag whose EPC
        // matches.
        UhfField.place(new UhfTag("300833B2DDD9014000000000", TID, "").at(1, -70), tag);
        List<Integer> values = new ArrayList<>();
        IUHFLocationCallback kept = (value, valid) -> {
            if (valid) values.add(value);
        };
        assertTrue(reader.startLocation(context, EPC, IUHF.Bank_EPC, 32, kept));
        await(() -> !values.isEmpty());
        // That works out to 30 * 2.25 = 67.5, reported as 67.
        assertEquals(67, (int) values.get(0)); // (-50 + 80) * 2.25
        // ended by stopInventory, a location starts again
        assertTrue(reader.stopInventory());
        // An always-false condition makes await run the main looper for its full 2 s, so anything
        // the stopped location posted drains before values is cleared.
        await(() -> false);
        values.clear();
        assertTrue(reader.startLocation(context, EPC, IUHF.Bank_EPC, 32, kept));
        await(() -> !values.isEmpty());
        assertTrue(reader.stopLocation());
        assertFalse(reader.isWorking());
        assertEquals(67, (int) values.get(0));
        // A single inventory now returns the other tag, which the location's EPC filter would have
        // excluded.
        assertEquals("300833B2DDD9014000000000", reader.inventorySingleTag().getEPC());
    }

    @Test
    public void accessFailsAsTheTagAndTheFieldSay() {
        // KILL used as the access password on USER gives error code 2; a filter that matches no
        // tag gives 1.
        assertNull(reader.readData(KILL, IUHF.Bank_USER, 0, 1));
        assertEquals(2, reader.getErrCode());
        assertNull(reader.readData(NONE, IUHF.Bank_EPC, 32, 16, "FFFF", IUHF.Bank_USER, 0, 1));
        assertEquals(1, reader.getErrCode());
        assertFalse(reader.killTag(ACCESS));
        assertFalse(reader.lockMem(KILL, "000C02"));

        // After the reserved bank is locked with action 0x40, even ACCESS cannot read it, and the
        // error code is 3.
        assertTrue(reader.lockMem(ACCESS, reader.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x40)));
        assertNull(reader.readData(ACCESS, 0, 2, 2));
        assertEquals(3, reader.getErrCode());
        // Action 0x50 throws IllegalArgumentException, while an empty bank list gives null instead
        // of a code.
        assertThrows(IllegalArgumentException.class, () -> reader.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x50));
        assertNull(reader.generateLockCode(new ArrayList<>(), 0x10));

        // A killed tag no longer answers inventory, read or write.
        assertTrue(reader.killTag(KILL));
        assertNull(reader.inventorySingleTag());
        assertNull(reader.readData(ACCESS, IUHF.Bank_USER, 0, 1));
        assertFalse(reader.writeData(ACCESS, IUHF.Bank_USER, 0, 1, "1234"));
    }

    private java.util.Set<Integer> poweredModules() {
        // The powered-module set of the backend that matches this run's report.
        return report.startsWith("mtk") ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().poweredModules
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().poweredModules;
    }

    private UHFTAGInfo poll() {
        // Polls the buffer without sleeping for up to 2 s and returns null if nothing arrived.
        long end = System.currentTimeMillis() + 2000;
        UHFTAGInfo read = null;
        while (read == null && System.currentTimeMillis() < end) read = reader.readTagFromBuffer();
        return read;
    }

    /** Runs the main looper (where the readers post their callbacks) until the condition holds, 2 s at most. */
    private static void await(BooleanSupplier condition) {
        // It returns quietly on timeout, so a caller's next assertion is what reports the failure.
        long end = System.currentTimeMillis() + 2000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
