/*
 * Exercises UhfNetworkReader against a local TCP reader listening on a free port, with the
 * DeviceClock shadow active. A field of two tags is placed before each test, and the reader is
 * freed, the socket closed and the field cleared after it. The tests cover connection and status
 * callbacks, tag inventory and password-protected memory access, and radio, antenna, network and
 * I/O settings. Firmware upload and the failure paths are covered as well: a refused connection,
 * null or empty addresses, a reader that never answers, and bad checksums.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.UhfField;
import standin.UhfTag;
import standin.UhfTcpReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class UhfNetworkReaderTest {

    /**
     * Both placed tags share this TID, so only their EPCs tell them apart.
     */
    static final String TID = "E2801170200012345678ABCD";
    private UhfTcpReader standIn;
    private UhfNetworkReader reader;
    private UhfTag tag;

    @Before
    public void setUp() throws Exception {
        // The first tag has a 10-word user bank plus an access password and a kill password. The
        // second tag has an empty user bank and is placed with at(2, -61); the continuous test
        // reads it on antenna 2.
        tag = new UhfTag("300833B2DDD9014000000001", TID, "11112222333344445555").passwords("12345678", "87654321");
        UhfField.place(tag, new UhfTag("300833B2DDD9014000000002", TID, "").at(2, -61));
        // Port 0 lets the system pick a free port, and host() and port() tell where the reader
        // listens.
        standIn = new UhfTcpReader(0);
        reader = new UhfNetworkReader();
    }

    @After
    public void tearDown() throws Exception {
        // free runs even when a test has already freed the reader. Clearing the field keeps one
        // test's tags out of the next test.
        reader.free();
        standIn.close();
        UhfField.clear();
    }

    @Test
    public void connectsToTheReaderAndTellsTheStatus() {
        List<ConnectionStatus> seen = new ArrayList<>();
        reader.setConnectionStatusCallback((status, device) -> seen.add(status));
        // The callback sees CONNECTING first and DISCONNECTED last, with CONNECTED somewhere in
        // between.
        assertTrue(reader.init(standIn.host(), standIn.port()));
        assertEquals(ConnectionStatus.CONNECTED, reader.getConnectStatus());
        assertTrue(reader.free());
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        assertEquals(ConnectionStatus.CONNECTING, seen.get(0));
        assertTrue(seen.contains(ConnectionStatus.CONNECTED));
        assertEquals(ConnectionStatus.DISCONNECTED, seen.get(seen.size() - 1));

        // This form of init takes the address given earlier by setIPAndPort and needs only a
        // context.
        reader.setIPAndPort(standIn.host(), standIn.port());
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));
        assertEquals("V1.2.3", reader.getVersion());
    }

    @Test
    public void inventoriesOneTagAndAccessesItsMemory() {
        assertTrue(reader.init(standIn.host(), standIn.port(), false));
        assertTrue(reader.setEPCAndTIDMode());
        UHFTAGInfo info = reader.inventorySingleTag();
        assertEquals(tag.epcHex(), info.getEPC());
        assertEquals(TID, info.getTid());
        // The first tag has no at(...) call and is read with RSSI -50.00.
        assertEquals("-50.00", info.getRssi());

        // Offsets and lengths count 16-bit words. Reading 2 words from word 0 gives the first 8
        // hex digits, 11112222, and writing ABCD at word 1 replaces only the second word.
        assertEquals("11112222", reader.readData("12345678", UhfTag.USER, 0, 2));
        assertTrue(reader.writeData("12345678", UhfTag.USER, 1, 1, "ABCD"));
        assertEquals("1111ABCD", reader.readData("12345678", UhfTag.USER, 0, 2));
        String lockCode = reader.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x20);
        // After lockMem with this code, reserved words 2 to 3 read as null with password 00000000
        // but give 12345678 with the access password.
        assertTrue(reader.lockMem("12345678", lockCode));
        assertNull(reader.readData("00000000", UhfTag.RESERVED, 2, 2));
        assertEquals("12345678", reader.readData("12345678", UhfTag.RESERVED, 2, 2));
        // Killing with the kill password sets the tag's killed flag on the reader side.
        assertTrue(reader.killTag("87654321"));
        assertTrue(tag.killed);
    }

    @Test
    public void readsATagRecordLongerThan127Bytes() {
        // 15 repeats of 16 hex digits make 240 digits, which is 120 bytes or 60 words. With the
        // 12-byte EPC and the 12-byte TID the tag record passes 127 bytes.
        String user = "0123456789ABCDEF".repeat(15);
        UhfField.clear();
        UhfField.place(new UhfTag("300833B2DDD9014000000003", TID, user));
        assertTrue(reader.init(standIn.host(), standIn.port()));
        // Start word 0 with length 60 asks for the whole user bank.
        assertTrue(reader.setEPCAndTIDUserMode(0, 60));
        assertEquals(user, reader.inventorySingleTag().getUser());
    }

    @Test
    public void readsAndChangesTheRadioSettings() {
        assertTrue(reader.init(standIn.host(), standIn.port()));
        assertTrue(reader.setPower(21));
        assertEquals(21, reader.getPower());
        assertTrue(reader.setFrequencyMode(2));
        assertEquals(2, reader.getFrequencyMode());
        assertTrue(reader.setProtocol(1));
        assertEquals(1, reader.getProtocol());
        assertTrue(reader.setRFLink(3));
        assertEquals(3, reader.getRFLink());
        assertTrue(reader.setCW(1));
        assertEquals(1, reader.getCW());
        assertTrue(reader.setFreHop(920.125f));
        // The value 920.125 reaches the reader as 920125, the frequency times 1000.
        assertEquals(920125, standIn.reader.jumpFrequency);
        assertTrue(reader.setEPCAndTIDUserMode(1, 3));
        assertEquals(2, reader.getEPCAndTIDUserMode().getMode());

        // The current settings are read first, so setGen2 sends the three changed fields together
        // with the rest as they were.
        Gen2Entity gen2 = reader.getGen2();
        gen2.setQuerySession(2);
        gen2.setStartQ(7);
        gen2.setLinkFrequency(4);
        assertTrue(reader.setGen2(gen2));
        Gen2Entity back = reader.getGen2();
        assertEquals(2, back.getQuerySession());
        assertEquals(7, back.getStartQ());
        assertEquals(4, back.getLinkFrequency());
        assertEquals(32, reader.getTemperature());
        assertEquals("V2.10", reader.getSTM32Version());
    }

    @Test
    public void readsTagsContinuouslyUntilStopped() {
        assertTrue(reader.init(standIn.host(), standIn.port()));
        standIn.reader.antennas = 3;
        assertTrue(reader.startInventoryTag());
        assertTrue(reader.isWorking());
        Set<String> epcs = new HashSet<>();
        // Keys are EPC@antenna, and null from readTagFromBuffer means nothing is buffered yet. The
        // loop stops at two distinct keys or after 2000 ms.
        long end = System.currentTimeMillis() + 2000;
        while (epcs.size() < 2 && System.currentTimeMillis() < end) {
            UHFTAGInfo info = reader.readTagFromBuffer();
            if (info != null) epcs.add(info.getEPC() + "@" + info.getAnt());
        }
        assertTrue(reader.stopInventory());
        assertFalse(reader.isWorking());
        assertFalse(standIn.reader.isInventoryRunning());
        assertEquals(new HashSet<>(Arrays.asList(tag.epcHex() + "@1", "300833B2DDD9014000000002@2")), epcs);
        // getVersion after stopInventory shows the connection still answers commands once the
        // inventory has ended.
        assertEquals("V1.2.3", reader.getVersion());
    }

    @Test
    public void switchesAntennasAndTheirWorkTime() {
        assertTrue(reader.init(standIn.host(), standIn.port()));
        // Only ANT2 and ANT9 are switched on. Of the 16 states returned, index 0 is off and
        // indexes 1 and 8 are on.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT2, true), new AntennaState(AntennaEnum.ANT9, true))));
        List<AntennaState> states = reader.getANT();
        assertEquals(16, states.size());
        assertFalse(states.get(0).isEnable());
        assertTrue(states.get(1).isEnable());
        assertTrue(states.get(8).isEnable());
        assertTrue(reader.setAntennaWorkTime(AntennaEnum.ANT2, 350));
        assertEquals(350, reader.getAntennaWorkTime(AntennaEnum.ANT2));
        // connectedAntennas is a bit mask: 0x05 sets bits 0 and 2, so indexes 0 and 2 report
        // connected and index 1 does not.
        standIn.reader.connectedAntennas = 0x05;
        List<AntennaConnectState> connected = reader.getAntennaConnectState();
        assertTrue(connected.get(0).isConnected());
        assertFalse(connected.get(1).isConnected());
        assertTrue(connected.get(2).isConnected());
    }

    @Test
    public void setsTheReadersNetworkAndInputsOutputs() {
        assertTrue(reader.init(standIn.host(), standIn.port()));
        assertTrue(reader.setUhfReaderIP(new ReaderIPEntity("10.1.2.3", 6000)));
        ReaderIPEntity ip = reader.getUhfReaderIP();
        assertEquals("10.1.2.3", ip.getIp());
        assertEquals(6000, ip.getPort());
        assertTrue(reader.setDestIP(new ReaderIPEntity("10.1.2.9", 7000)));
        assertEquals("10.1.2.9", reader.getDestIP().getIp());
        assertTrue(reader.setWorkMode(1));
        assertEquals(1, reader.getWorkMode());
        assertTrue(reader.setTriggerWorkModePara(1, 200, 3000, 2));
        assertArrayEquals(new int[]{1, 200, 3000, 2}, reader.getTriggerWorkModePara());
        standIn.reader.inputs = 0x02;
        assertTrue(reader.setRelayStatus((byte) 1));
        // With inputs set to 0x02 and the relay at 1, the status comes back as {2, 1}.
        assertArrayEquals(new byte[]{2, 1}, reader.getInputStatus());
        assertTrue(reader.disableBeep());
        assertFalse(reader.isEnableBeep());
        assertTrue(reader.enableBeep());
        assertTrue(reader.isEnableBeep());
        assertTrue(reader.softwareReset());
    }

    @Test
    public void upgradesTheFirmwareInChunks() {
        assertTrue(reader.init(standIn.host(), standIn.port()));
        assertTrue(reader.uhfJump2BootSTM32());
        // After the jump to the boot loader, the reader's boot field reads 0.
        assertEquals(0, standIn.reader.boot);
        assertTrue(reader.uhfStartUpdate());
        // The 100-byte image goes in chunks of 64 and 36 bytes. The stored firmware equals the
        // image followed by 28 zero bytes, 128 bytes in all.
        byte[] image = new byte[100];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        assertTrue(reader.uhfUpdating(Arrays.copyOfRange(image, 0, 64)));
        assertTrue(reader.uhfUpdating(Arrays.copyOfRange(image, 64, 100)));
        assertTrue(reader.uhfStopUpdate());
        assertArrayEquals(Arrays.copyOf(image, 128), standIn.reader.firmware.toByteArray());
    }

    @Test
    public void failsWithoutAReaderOrAGoodAnswer() throws Exception {
        int nobody;
        // The port comes from a socket that is closed at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            nobody = closed.getLocalPort();
        }
        assertFalse(reader.init(standIn.host(), nobody));
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        // getPower gives -1 when the query fails without a connection.
        assertEquals(-1, reader.getPower());
        // A null address and an empty address both throw IllegalArgumentException, from init and
        // from createInventory alike.
        for (String address : new String[]{null, ""}) {
            try {
                reader.init(address, standIn.port());
                fail();
            } catch (IllegalArgumentException expected) {
            }
            try {
                AutoInventoryTagFactory.getInstance().createInventory(address, standIn.port());
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }

        standIn.reader.mute = true;
        // With a reader that never answers, the two-argument init fails while init with false
        // still returns true, and getVersion then returns null.
        assertFalse(reader.init(standIn.host(), standIn.port()));
        assertTrue(reader.init(standIn.host(), standIn.port(), false));
        assertNull(reader.getVersion());

        standIn.reader.mute = false;
        // A bad checksum makes a setter return false and an inventory return null.
        standIn.reader.badChecksum = true;
        assertFalse(reader.setPower(20));
        assertNull(reader.inventorySingleTag());

        standIn.reader.badChecksum = false;
        // A wrong access password gives null. Once the field is empty, both inventory and a read
        // with the right password give null too.
        assertNull(reader.readData("11111111", UhfTag.USER, 0, 1));
        UhfField.clear();
        assertNull(reader.inventorySingleTag());
        assertNull(reader.readData("12345678", UhfTag.USER, 0, 1));
    }
}
