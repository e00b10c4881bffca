/*
 * Tests QcomUhfUsbReader against a UhfUsbReader that the UsbCable shadow connects to the system
 * UsbManager. Each test sets up a reader with a fresh singleton, places two tags with the same
 * TID, and drives the reader through Robolectric's UsbManager shadow. Permission answers and cable
 * detachment are broadcast and delivered by idling the main looper. The tests cover connecting and
 * losing the cable, settings, tag memory, accessories, firmware update, buffered inventory, flash
 * storage, key events and failures. tearDown frees the reader and unplugs the device, and clears
 * the field and the barcode, because all of these are shared statics.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.BarcodeInFront;
import standin.UhfField;
import standin.UhfTag;
import standin.UhfUsbReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceClock.class, UsbCable.class})
public class QcomUhfUsbReaderTest {

    // Both tags share this TID, so only the EPC tells them apart.
    static final String TID = "E2801170200012345678ABCD";
    private final Context context = RuntimeEnvironment.getApplication();
    private UhfUsbReader standIn;
    private UsbDevice device;
    private QcomUhfUsbReader reader;
    private UhfTag tag;

    @Before
    public void setUp() {
        // The first password is the one the tag's read, write and lock calls use; the second is
        // the one killTag uses.
        tag = new UhfTag("300833B2DDD9014000000001", TID, "11112222").passwords("12345678", "87654321");
        UhfField.place(tag, new UhfTag("300833B2DDD9014000000002", TID, ""));
        // The shadow reaches the reader through this static field, so it must be set before any
        // USB call of the test.
        standIn = UsbCable.reader = new UhfUsbReader();
        device = standIn.device("/dev/bus/usb/001/002");
        // Clears the singleton so getInstance builds a reader with no callbacks, link or error
        // code left from an earlier test.
        ReflectionHelpers.setStaticField(QcomUhfUsbReader.class, "sInstance", null);
        reader = QcomUhfUsbReader.getInstance();
    }

    @After
    public void tearDown() {
        reader.free();
        standIn.unplug();
        UhfField.clear();
        BarcodeInFront.remove();
    }

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    // Adds the device to the shadow UsbManager, with or without permission already granted.
    private void plugIn(boolean permitted) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
    }

    /** The system answers the permission request: the user allowed it, or not. */
    private void answerPermission(boolean granted) {
        // Permission is granted in the manager before the broadcast, so a receiver that checks the
        // manager on the broadcast sees it.
        if (granted) usbManager().grantPermission(device);
        context.sendBroadcast(new Intent("com.rscja.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        // Idling the main looper runs the receivers for the broadcast just sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsOpensAndReleasesTheReaderAndFollowsItsCable() {
        List<ConnectionStatus> seen = new ArrayList<>();
        reader.setConnectionStatusCallback((status, usbDevice) -> seen.add(status));
        plugIn(false);
        // The device is listed while permission is still missing.
        assertEquals(device, reader.getUsbDeviceList(context).get(0));
        // Without permission, init fails and leaves error code 2; after permission is granted, the
        // same call succeeds with code 0.
        assertFalse(reader.init(context));
        assertEquals(2, reader.getErrCode());
        answerPermission(true);
        assertTrue(reader.init(context));
        assertEquals(0, reader.getErrCode());
        assertEquals(ConnectionStatus.CONNECTED, reader.getConnectStatus());
        assertEquals("V1.2.3", reader.getVersion());

        // Removing the device alone is not enough: the detach broadcast and an idle main looper
        // let the reader notice the loss, after which getVersion returns "".
        shadowOf(usbManager()).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        assertEquals("", reader.getVersion());

        plugIn(true);
        // This init overload takes the device directly instead of searching the device list.
        assertTrue(reader.init(device, context));
        assertEquals("V1.2.3", reader.getVersion());
        assertTrue(reader.free());
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        // The eight statuses come in pairs: the refused init (CONNECTING, DISCONNECTED), the
        // permitted init (CONNECTING, CONNECTED), the detach (DISCONNECTED), the direct init
        // (CONNECTING, CONNECTED), then free (DISCONNECTED); only the first eight are compared.
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING, ConnectionStatus.DISCONNECTED, ConnectionStatus.CONNECTING,
                ConnectionStatus.CONNECTED, ConnectionStatus.DISCONNECTED, ConnectionStatus.CONNECTING,
                ConnectionStatus.CONNECTED, ConnectionStatus.DISCONNECTED), seen.subList(0, 8));
    }

    @Test
    public void readsAndChangesTheReadersSettings() {
        plugIn(true);
        assertTrue(reader.init(context));
        assertTrue(reader.setPower(21));
        assertEquals(21, reader.getPower());
        assertTrue(reader.setFrequencyMode(2));
        assertEquals(2, reader.getFrequencyMode());
        assertTrue(reader.setReaderAwaitSleepTime(30));
        assertEquals(30, reader.getReaderAwaitSleepTime());
        // The temperature and STM32 version are the values the UhfUsbReader reports; the test
        // never sets them.
        assertEquals(32, reader.getTemperature());
        assertEquals("V2.10", reader.getSTM32Version());
    }

    @Test
    public void readsWritesLocksAndKillsATag() {
        plugIn(true);
        assertTrue(reader.init(context));
        // This mode makes inventory results carry the TID as well as the EPC, which the next
        // asserts check.
        assertTrue(reader.setEPCAndTIDMode());
        // The filter length of 96 bits is the 24 hex digits of the EPC, so the inventory singles
        // out the first tag though both share a TID.
        assertTrue(reader.setFilter(1, 32, 96, tag.epcHex()));
        UHFTAGInfo info = reader.inventorySingleTag();
        assertEquals(tag.epcHex(), info.getEPC());
        assertEquals(TID, info.getTid());
        // Two words of user memory are eight hex digits: word 0 is "1111" and word 1 is "2222".
        assertEquals("11112222", reader.readData("12345678", UhfTag.USER, 0, 2));
        // Writing one word at offset 1 replaces only the second word, so "11112222" becomes
        // "1111ABCD".
        assertTrue(reader.writeData("12345678", UhfTag.USER, 1, 1, "ABCD"));
        assertEquals("1111ABCD", reader.readData("12345678", UhfTag.USER, 0, 2));
        assertTrue(reader.lockMem("12345678", reader.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x20)));
        // After the lock, reading reserved memory with a password that is not the tag's access
        // password yields null.
        assertNull(reader.readData("00000000", UhfTag.RESERVED, 2, 2));
        assertTrue(reader.killTag("87654321"));
        assertTrue(tag.killed);
    }

    @Test
    public void drivesTheReadersLedBeeperBatteryAndBarcodeEngine() {
        plugIn(true);
        assertTrue(reader.init(context));
        assertTrue(reader.openLed());
        assertEquals(1, standIn.reader.led);
        assertTrue(reader.blinkOfLed(2, 10, 20));
        assertArrayEquals(new int[]{2, 10, 20}, standIn.reader.ledBlink);
        assertTrue(reader.closeLed());
        assertEquals(0, standIn.reader.led);
        assertTrue(reader.setBeep(false));
        assertEquals(0, standIn.reader.beep);
        assertTrue(reader.triggerBeep(50));
        assertEquals(50, standIn.reader.beepTime);
        standIn.reader.battery = 64;
        assertEquals(64, reader.getBattery());
        // Returns null while no barcode is placed, then the placed code once BarcodeInFront has
        // one.
        assertNull(reader.scanBarcode());
        BarcodeInFront.place("6901234567892", "EAN13");
        assertEquals("6901234567892", reader.scanBarcode());
    }

    @Test
    public void updatesTheFirmware() {
        plugIn(true);
        assertTrue(reader.init(context));
        assertTrue(reader.uhfJump2Boot());
        assertEquals(1, standIn.reader.boot);
        assertTrue(reader.uhfStartUpdate());
        // A 64-byte image of the values 0 to 63 shows both content and order when compared with
        // what the UhfUsbReader received.
        byte[] image = new byte[64];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        assertTrue(reader.uhfUpdating(image));
        assertTrue(reader.uhfStopUpdate());
        assertArrayEquals(image, standIn.reader.firmware.toByteArray());
    }

    @Test
    public void inventoriesTagsAndHandsThemOutOneByOne() {
        // With the two tags from setUp, four tags are now in the field.
        UhfField.place(new UhfTag("300833B2DDD9014000000003", TID, ""), new UhfTag("300833B2DDD9014000000004", TID, ""));
        plugIn(true);
        assertTrue(reader.init(context));
        assertTrue(reader.setEPCAndTIDMode());
        assertTrue(reader.startInventoryTag());
        Set<String> epcs = new HashSet<>();
        long end = System.currentTimeMillis() + 2000;
        // Polls the buffer for up to two seconds, skipping nulls from an empty buffer; the set
        // drops tags that are read more than once.
        while (epcs.size() < 4 && System.currentTimeMillis() < end) {
            UHFTAGInfo info = reader.readTagFromBuffer();
            if (info != null) epcs.add(info.getEPC());
        }
        assertTrue(reader.stopInventory());
        assertFalse(standIn.reader.isInventoryRunning());
        assertEquals(new HashSet<>(Arrays.asList(tag.epcHex(), "300833B2DDD9014000000002", "300833B2DDD9014000000003",
                "300833B2DDD9014000000004")), epcs);
    }

    @Test
    public void readsCountsAndDeletesTheTagsInTheReadersFlash() {
        plugIn(true);
        assertTrue(reader.init(context));
        // Stores the two tags from setUp in the reader's flash; both count as new until they are
        // fetched.
        standIn.reader.inventoryToFlash();
        assertEquals(2, reader.getAllTagTotalFromFlash());
        assertEquals(2, reader.getNewTagTotalFromFlash());
        List<UHFTAGInfo> stored = reader.getTagDataFromFlash();
        assertEquals(tag.epcHex(), stored.get(0).getEPC());
        assertEquals("300833B2DDD9014000000002", stored.get(1).getEPC());
        // Fetching the tags clears the new count to 0 while the total stays 2 until
        // deleteAllTagToFlash.
        assertEquals(0, reader.getNewTagTotalFromFlash());
        assertTrue(reader.deleteAllTagToFlash());
        assertEquals(0, reader.getAllTagTotalFromFlash());

        // more tags than one answer holds come in the answers that follow
        UhfField.clear();
        // Each EPC is "E200" plus the index as twenty zero-padded decimal digits, so index 5 gives
        // "E200" followed by nineteen zeros and "5".
        for (int i = 0; i < 90; i++) UhfField.place(new UhfTag(String.format("E200%020d", i), TID, ""));
        standIn.reader.inventoryToFlash();
        int fetched = reader.getTagDataFromFlash().size();
        fetched += reader.getTagDataFromFlash().size();
        // Two fetches together must return all 90 tags, and none may be left counted as new.
        assertEquals(90, fetched);
        assertEquals(0, reader.getNewTagTotalFromFlash());
    }

    @Test
    public void tellsTheKeyPressedOnTheReader() throws InterruptedException {
        plugIn(true);
        assertTrue(reader.init(context));
        List<Integer> keys = new ArrayList<>();
        reader.setKeyEventCallback(keys::add);
        standIn.reader.pressKey(2);
        // Waits up to 100 rounds of 10 ms, idling the main looper each round so anything posted
        // there runs and the key can reach the callback.
        for (int i = 0; i < 100 && keys.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(2), keys);
    }

    @Test
    public void failsWithoutTheReaderItsPermissionOrAnAnswer() {
        // With nothing plugged in, the list is empty, init fails, and getPower returns -1.
        assertTrue(reader.getUsbDeviceList(context).isEmpty());
        assertFalse(reader.init(context));
        assertEquals(-1, reader.getPower());

        plugIn(false);
        assertFalse(reader.init(context));
        // A refused permission answer keeps init failing with code 2 and the status DISCONNECTED.
        answerPermission(false);
        assertFalse(reader.init(context));
        assertEquals(2, reader.getErrCode());
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());

        // Granting permission directly in the manager is enough for init to succeed, with no
        // broadcast.
        usbManager().grantPermission(device);
        assertTrue(reader.init(context));
        // While the UhfUsbReader is muted, queries return their failure values: -1, "" and null.
        standIn.reader.mute = true;
        assertEquals(-1, reader.getPower());
        assertEquals("", reader.getVersion());
        assertNull(reader.readTagFromBuffer());
        standIn.reader.mute = false;
        // A read with a password that is not the tag's access password returns null.
        assertNull(reader.readData("11111111", UhfTag.USER, 0, 1));
        UhfField.clear();
        assertNull(reader.inventorySingleTag());
        // With the field empty and nothing stored, these calls return null rather than an empty
        // result.
        assertNull(reader.getTagDataFromFlash());
    }
}
