/*
 * Drives RFIDWithUHFBLE, BluetoothReader and the shared UhfBleReader against a UhfBluetoothReader
 * that answers over GATT through Robolectric's Bluetooth shadows, with tags placed in UhfField.
 * placeInRange makes every GATT connection to standIn's device pass through standIn and adds one
 * scan result. connected chains placeInRange, init, connect and a main-looper idle, because
 * CONNECTED is delivered on the main looper. await polls a condition while idling that looper, for
 * results that arrive later. setUp nulls the facade singletons, builds the tags and a new standIn,
 * and tearDown frees the shared UhfBleReader and FrameParser, which setUp does not reset.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.team.qcom.deviceapi.FrameParser;
import com.rscja.team.qcom.deviceapi.UhfBleReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.BarcodeInFront;
import standin.UhfBluetoothReader;
import standin.UhfField;
import standin.UhfTag;

/** The UHF reader on Bluetooth LE from RFIDWithUHFBLE and BluetoothReader, against a stand-in reader behind the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFBLETest {

    /**
     * The Bluetooth address standIn answers to; connect and the scan result both use it.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";
    /**
     * The two tags share the TID and differ by EPC, so the inventory checks tell them apart
     * through epcs.
     */
    private static final String EPC = "E2001234567890ABCDEF0011", TID = "E2801105200074A5B3C40001";
    /**
     * The passwords are set on the first tag only: ACCESS opens its protected banks and KILL kills
     * it.
     */
    private static final String EPC2 = "300833B2DDD9014000000002", ACCESS = "12345678", KILL = "87654321";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Connection callbacks append here from wherever the reader delivers them, so the list is
     * synchronized.
     */
    private final List<ConnectionStatus> statuses = Collections.synchronizedList(new ArrayList<>());
    private UhfBluetoothReader standIn;
    private UhfTag tag;

    @Before
    public void setUp() {
        // Each test's facade hands its own reader to BluetoothReader's shared delegate.
        ReflectionHelpers.setStaticField(RFIDWithUHFBLE.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoothReader.class, "single", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only the first tag carries user data and passwords. at(1, -61) places the second on
        // antenna 1 at RSSI -61, in the same form the UART test's at(2, -50) reads back as antenna
        // 2 and -50.00.
        tag = new UhfTag(EPC, TID, "00112233445566778899").passwords(ACCESS, KILL);
        UhfField.clear();
        UhfField.place(tag, new UhfTag(EPC2, TID, "").at(1, -61));
        // A new standIn for each test, so state a test sets on standIn.reader, such as mute,
        // battery or a key press, does not carry into the next one.
        standIn = new UhfBluetoothReader(ADDRESS, "UHF R6");
    }

    @After
    public void tearDown() {
        // The callback is cleared before free so the shared reader holds no callback from this
        // test into the next one.
        UhfBleReader.getInstance().setInventoryCallback(null);
        UhfBleReader.getInstance().free();
        FrameParser.getInstance().free();
        BarcodeInFront.remove();
        UhfField.clear();
    }

    /** The run's part: the reader in range, advertising and taking GATT connections (the Bluetooth shadows). */
    private void placeInRange() {
        // The interceptor runs when a GATT connection to standIn's device is made. standIn.connect
        // receives the app's GATT callback and returns the one the shadow calls from then on; then
        // the services become discoverable, notifications on standIn.tx are allowed, and the link
        // reports itself connected.
        shadowOf(standIn.device()).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.setGattCallback(standIn.connect(gatt, link.getGattCallback()));
            for (BluetoothGattService service : standIn.services) link.addDiscoverableService(service);
            link.allowCharacteristicNotification(standIn.tx);
            link.notifyConnection(ADDRESS);
        });
        // A scan started after this finds exactly this one advertisement.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(standIn.advertisement());
    }

    private RFIDWithUHFBLE connected() {
        placeInRange();
        RFIDWithUHFBLE ble = RFIDWithUHFBLE.getInstance();
        assertTrue(ble.init(context));
        ble.connect(ADDRESS, (status, device) -> statuses.add(status));
        // CONNECTED is reported only once the main looper runs, so without this idle the assertion
        // below would still see CONNECTING.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionStatus.CONNECTED, statuses.get(statuses.size() - 1));
        return ble;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks every 5 ms for up to 5 s and idles the main looper each round so callbacks posted
        // there run; on timeout the assertion fails the test instead of returning.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A set because continuous inventory can report a tag more than once; only which EPCs were
     * seen is compared.
     */
    private static Set<String> epcs(List<UHFTAGInfo> tags) {
        Set<String> epcs = new HashSet<>();
        for (UHFTAGInfo info : tags) epcs.add(info.getEPC());
        return epcs;
    }

    @Test
    public void findsTheReaderConnectsAndDisconnects() {
        placeInRange();
        RFIDWithUHFBLE ble = RFIDWithUHFBLE.getInstance();
        assertTrue(ble.init(context));
        List<String> found = new ArrayList<>();
        // The scan result is delivered before stopScanBTDevices returns, with no looper idle, so
        // found is complete at the assertion; -55 is the RSSI the callback receives for the
        // advertisement.
        ble.startScanBTDevices((device, rssi, record) ->
                found.add(device.getAddress() + " " + ScanRecord.parseFromBytes(record).getDeviceName() + " " + rssi));
        ble.stopScanBTDevices();
        assertEquals(Arrays.asList(ADDRESS + " UHF R6 -55"), found);

        List<Object> devices = new ArrayList<>();
        List<String> versions = new ArrayList<>();
        ble.setConnectionStatusCallback((status, device) -> {
            statuses.add(status);
            devices.add(device);
            // A command issued inside the CONNECTED callback already gets an answer: versions ends
            // up holding V1.2.3.
            if (status == ConnectionStatus.CONNECTED) versions.add(ble.getVersion()); // a command from the callback
        });
        ble.connect(ADDRESS);
        // connect reports CONNECTING synchronously; everything after it needs the looper.
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING), statuses);
        shadowOf(Looper.getMainLooper()).idle(); // the board is picked, then CONNECTED is told
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), statuses);
        // Index 1 is the device passed with CONNECTED, and it carries the connected address.
        assertEquals(ADDRESS, ((BluetoothDevice) devices.get(1)).getAddress());
        assertEquals(ConnectionStatus.CONNECTED, ble.getConnectStatus());
        assertEquals("V1.2.3", ble.getVersion());
        assertEquals(Arrays.asList("V1.2.3"), versions);

        ble.disconnect();
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(2));
        assertEquals(ConnectionStatus.DISCONNECTED, ble.getConnectStatus());
        // After disconnect a command gives null rather than the version read while connected.
        assertNull(ble.getVersion());
    }

    @Test
    public void inventoriesOnceAndContinuously() throws Exception {
        RFIDWithUHFBLE ble = connected();
        assertTrue(ble.setEPCAndTIDMode());
        // In EPC-and-TID mode a single inventory returns the first tag placed, with its TID, and
        // its RSSI formatted to two decimals.
        UHFTAGInfo one = ble.inventorySingleTag();
        assertEquals(EPC, one.getEPC());
        assertEquals(TID, one.getTid());
        assertEquals("-50.00", one.getRssi());

        assertTrue(ble.startInventoryTag());
        assertTrue(ble.isWorking());
        // A second start while an inventory is running is refused and leaves it running.
        assertFalse(ble.startInventoryTag());
        List<UHFTAGInfo> read = new ArrayList<>();
        // addAll returns true only when the poll brought tags, so the condition holds once a
        // non-empty read has brought both EPCs together in read.
        await(() -> read.addAll(ble.readTagFromBufferList()) && epcs(read).size() == 2);
        assertTrue(ble.stopInventory());
        assertFalse(ble.isWorking());
        assertEquals(new HashSet<>(Arrays.asList(EPC, EPC2)), epcs(read));

        List<UHFTAGInfo> called = Collections.synchronizedList(new ArrayList<>());
        ble.setInventoryCallback(called::add);
        // With RSSI support off, the tags given to the callback carry N/A as RSSI; support is
        // switched back on right after stopping so the setting does not outlast this run.
        ble.setSupportRssi(false);
        assertTrue(ble.startInventoryTag());
        await(() -> called.size() >= 2);
        assertTrue(ble.stopInventory());
        ble.setSupportRssi(true);
        assertEquals("N/A", called.get(0).getRssi());
        // After this callback-driven run stops, the buffer holds nothing to read.
        assertNull(ble.readTagFromBuffer());
    }

    @Test
    public void readsWritesLocksAndKillsATag() {
        RFIDWithUHFBLE ble = connected();
        // Two words from word 0 are the first 8 hex digits of the first tag's user data.
        assertEquals("00112233", ble.readData(ACCESS, IUHF.Bank_USER, 0, 2));
        assertTrue(ble.writeData(ACCESS, IUHF.Bank_USER, 1, 1, "ABCD"));
        assertTrue(ble.blockWriteData(ACCESS, IUHF.Bank_EPC, 32, 96, EPC, IUHF.Bank_USER, 2, 2, "CAFEBABE"));
        assertTrue(ble.eraseData(ACCESS, IUHF.Bank_USER, 0, 1));
        // USER words 0 to 3 start as 0011 2233 4455 6677. writeData puts ABCD in word 1.
        // blockWriteData, filtered to the tag whose 96 EPC bits from bit 32 equal EPC, puts
        // CAFEBABE in words 2 and 3. eraseData zeroes word 0. The result is 0000ABCDCAFEBABE.
        assertEquals("0000ABCDCAFEBABE", ble.readData(ACCESS, IUHF.Bank_USER, 0, 4));
        assertTrue(ble.writeDataToEpc(ACCESS, "E20000000000000000000ABC"));
        // The new EPC is checked on the tag object itself, not through an inventory.
        assertEquals("E20000000000000000000ABC", tag.epcHex());

        // The code for bank list [0] and action 0x20, applied with ACCESS. Afterwards the reserved
        // bank refuses the zero password at word 2, a wrong password is refused on USER, and
        // ACCESS still reads its own value back from reserved words 2 and 3.
        assertTrue(ble.lockMem(ACCESS, ble.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x20)));
        assertNull(ble.readData("00000000", UhfTag.RESERVED, 2, 2));
        assertNull(ble.readData("11111111", IUHF.Bank_USER, 0, 1));
        assertEquals(ACCESS, ble.readData(ACCESS, UhfTag.RESERVED, 2, 2));
        // killTag with the kill password marks the tag as killed.
        assertTrue(ble.killTag(KILL));
        assertTrue(tag.killed);
    }

    @Test
    public void readsAndChangesTheSettings() {
        RFIDWithUHFBLE ble = connected();
        assertTrue(ble.setPower(22));
        assertEquals(22, ble.getPower());
        assertTrue(ble.setFrequencyMode(2));
        assertEquals(2, ble.getFrequencyMode());
        assertTrue(ble.setProtocol(1));
        assertEquals(1, ble.getProtocol());
        assertTrue(ble.setRFLink(3));
        assertEquals(3, ble.getRFLink());
        assertTrue(ble.setCW(1));
        assertEquals(1, ble.getCW());
        Gen2Entity gen2 = ble.getGen2();
        gen2.setQuerySession(2);
        assertTrue(ble.setGen2(gen2));
        assertEquals(2, ble.getGen2().getQuerySession());
        // The first argument is not read back as the mode: 1 here and 0 in the UART test both give
        // mode 2, and the second argument returns as the user length.
        assertTrue(ble.setEPCAndTIDUserMode(1, 3));
        InventoryModeEntity mode = ble.getEPCAndTIDUserMode();
        assertEquals(2, mode.getMode());
        assertEquals(3, mode.getUserLength());
        // The filter is verified through the bit length standIn.reader received, 96.
        assertTrue(ble.setFilter(IUHF.Bank_EPC, 32, 96, EPC));
        assertEquals(96, standIn.reader.filterLen);
        assertTrue(ble.setFastID(true));
        assertTrue(ble.setTagFocus(true));
        assertEquals(1, standIn.reader.fastId);
        assertEquals(1, standIn.reader.tagFocus);
        // 920.125 arrives at standIn.reader as 920125, the value times 1000.
        assertTrue(ble.setFreHop(920.125f));
        assertEquals(920125, standIn.reader.jumpFrequency);
        assertEquals(32, ble.getTemperature());
        assertTrue(ble.setReaderAwaitSleepTime(15));
        assertEquals(15, ble.getReaderAwaitSleepTime());
    }

    @Test
    public void fetchesTheTagsKeptInTheReadersFlash() {
        standIn.reader.pressKey(1); // no host on the line: the reader inventories into its flash
        RFIDWithUHFBLE ble = connected();
        // Both tags were stored while no host was on the line, so the all and new totals are both
        // 2. Fetching the data drops the new total to 0, and deleteAllTagToFlash then empties the
        // all total too.
        assertEquals(2, ble.getAllTagTotalFromFlash());
        assertEquals(2, ble.getNewTagTotalFromFlash());
        assertEquals(new HashSet<>(Arrays.asList(EPC, EPC2)), epcs(ble.getTagDataFromFlash()));
        assertEquals(0, ble.getNewTagTotalFromFlash());
        assertTrue(ble.deleteAllTagToFlash());
        assertEquals(0, ble.getAllTagTotalFromFlash());
    }

    @Test
    public void upgradesTheFirmware() {
        RFIDWithUHFBLE ble = connected();
        // uhfJump2Boot leaves standIn.reader.boot at 1, and uhfJump2BootSTM32 at the end sets it
        // back to 0.
        assertTrue(ble.uhfJump2Boot());
        assertEquals(1, standIn.reader.boot);
        // The bytes 0 to 63 in order, so the firmware standIn.reader collects can be compared byte
        // for byte.
        byte[] block = new byte[64];
        for (int i = 0; i < block.length; i++) block[i] = (byte) i;
        assertTrue(ble.uhfStartUpdate());
        assertTrue(ble.uhfUpdating(block));
        assertTrue(ble.uhfStopUpdate());
        assertArrayEquals(block, standIn.reader.firmware.toByteArray());
        assertTrue(ble.uhfJump2BootSTM32());
        assertEquals(0, standIn.reader.boot);
    }

    @Test
    public void usesTheReadersOwnFunctionsThroughBluetoothReader() throws Exception {
        placeInRange();
        // BluetoothReader is used on its own, without RFIDWithUHFBLE. CONNECTED is checked here
        // with no looper idle, unlike in connected.
        BluetoothReader reader = BluetoothReader.getInstance();
        assertTrue(reader.init(context));
        reader.connect(ADDRESS, (status, device) -> statuses.add(status));
        assertEquals(ConnectionStatus.CONNECTED, reader.getConnectStatus());

        standIn.reader.battery = 64;
        assertEquals(64, reader.getBattery());
        // While a barcode is placed, scanBarcode returns its digits; once it is removed, it
        // returns null.
        BarcodeInFront.place("6901234567892", "EAN13");
        assertEquals("6901234567892", reader.scanBarcode());
        BarcodeInFront.remove();
        assertNull(reader.scanBarcode());
        assertTrue(reader.openLed());
        assertEquals(1, standIn.reader.led);
        // The three blink arguments reach standIn.reader unchanged and in order.
        assertTrue(reader.blinkOfLed(5, 10, 3));
        assertArrayEquals(new int[]{5, 10, 3}, standIn.reader.ledBlink);
        assertTrue(reader.closeLed());
        assertEquals(0, standIn.reader.led);
        assertTrue(reader.setBeep(false));
        assertEquals(0, standIn.reader.beep);
        assertTrue(reader.triggerBeep(30));
        assertEquals(30, standIn.reader.beepTime);

        assertEquals("V2.10", reader.getSTM32Version());
        assertEquals("nRF52832", reader.getBleHardwareVersion());
        assertEquals("V1.0.4", reader.getBluetoothVersion().get("firmware"));
        assertTrue(reader.setRemoteBluetoothName("Dock 7"));
        assertEquals("Dock 7", standIn.name);

        List<Integer> keys = Collections.synchronizedList(new ArrayList<>());
        reader.setKeyEventCallback(keys::add);
        // A key press on the reader side reaches the key callback asynchronously, hence the wait.
        standIn.reader.pressKey(2);
        await(() -> keys.contains(2));

        List<Byte> raw = Collections.synchronizedList(new ArrayList<>());
        reader.setOnDataChangeListener(buf -> {
            for (byte b : buf) raw.add(b);
        });
        // sendData bypasses the command layer, and the listener receives the raw reply bytes; the
        // test waits for at least 11 and compares the first 8 to the expected prefix.
        assertTrue(reader.sendData(new byte[]{(byte) 0xA5, 0x5A, 0x00, 0x08, 0x02, 0x0A, 0x0D, 0x0A}));
        List<Byte> version = Arrays.asList((byte) 0xA5, (byte) 0x5A, (byte) 0, (byte) 11, (byte) 3, (byte) 1, (byte) 2, (byte) 3);
        await(() -> raw.size() >= 11);
        assertEquals(version, raw.subList(0, 8));
    }

    @Test
    public void findsATagByItsSignalAndOnTheRadar() throws Exception {
        RFIDWithUHFBLE ble = connected();
        List<Integer> values = Collections.synchronizedList(new ArrayList<>());
        assertTrue(ble.startLocation(context, EPC, IUHF.Bank_EPC, 32, (value, valid) -> {
            if (valid) values.add(value);
        }));
        await(() -> !values.isEmpty());
        assertTrue(ble.stopLocation());
        assertEquals(67, (int) values.get(0)); // -50 dBm
        // After stopLocation, standIn.reader holds a filter length of 0, so no filter is left on
        // the reader.
        assertEquals(0, standIn.reader.filterLen);

        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is registered with the shadow SensorManager so the radar has one
        // to listen to. The event with 90 as its first value reaches getAngleValue as 90 before
        // sendSensorEventToListeners returns.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        List<Integer> angles = new ArrayList<>();
        List<List<com.rscja.deviceapi.entity.b>> radar = new ArrayList<>(); // a snapshot of the controller's list per update
        UhfBleReader reader = UhfBleReader.getInstance();
        // With an empty EPC, the radar updates come to list both placed tags; the wait below is
        // for an update that holds two entries.
        assertTrue(reader.startRadarLocation(context, "", IUHF.Bank_EPC, 32, new IUHFRadarLocationCallback() {
            @Override
            public void getLocationValue(List<com.rscja.deviceapi.entity.b> tags) {
                radar.add(tags);
            }

            @Override
            public void getAngleValue(int angle) {
                angles.add(angle);
            }
        }));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{90, 0, 0}).build());
        assertEquals(Arrays.asList(90), angles);
        await(() -> !radar.isEmpty() && radar.get(radar.size() - 1).size() == 2);
        assertTrue(reader.stopRadarLocation());
        List<com.rscja.deviceapi.entity.b> tags = radar.get(radar.size() - 1);
        // The two entries come in no fixed order, so the one whose b() equals EPC is picked, and
        // its d() is expected to be 67.
        com.rscja.deviceapi.entity.b near = tags.get(0).b().equals(EPC) ? tags.get(0) : tags.get(1);
        assertEquals(67, near.d());
    }

    @Test
    public void refusesWithNoReaderFoundWhileDisconnectedAndWithoutAnswer() {
        // placeInRange is not called, so the scan finds nothing and the connection stays at
        // CONNECTING until the shadow reports a failed link.
        RFIDWithUHFBLE ble = RFIDWithUHFBLE.getInstance();
        assertTrue(ble.init(context));
        List<String> found = new ArrayList<>();
        ble.startScanBTDevices((device, rssi, record) -> found.add(device.getAddress()));
        assertTrue(found.isEmpty());
        ble.connect(ADDRESS, (status, device) -> statuses.add(status));
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING), statuses);
        // Status 133 with STATE_DISCONNECTED turns the pending connection into DISCONNECTED.
        shadowOf(standIn.device()).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED); // the stack gives up
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(1));
        // A malformed address goes straight to DISCONNECTED, with no CONNECTING before it.
        ble.connect("not an address", (status, device) -> statuses.add(status));
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(2));

        // While disconnected, commands fail without waiting: a null tag, a refused start, and -1
        // from the numeric getters.
        assertNull(ble.inventorySingleTag());
        assertFalse(ble.startInventoryTag());
        assertEquals(-1, ble.getPower());
        assertEquals(-1, ble.getBattery());

        ble = connected();
        // Connected, but standIn.reader no longer replies, and the facade gives the same -1 and
        // null as when disconnected.
        standIn.reader.mute = true;
        assertEquals(-1, ble.getPower());
        assertNull(ble.scanBarcode());
    }
}
