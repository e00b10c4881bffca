/*
 * Runs UhfA4NetworkDevice against a UhfTcpReader on a local port, with two tags placed in
 * UhfField. The first tag has user memory and two passwords and is seen on antenna 1; the second
 * is seen on antenna 2. setUp builds the tags, standIn and a fresh reader. Each test that needs a
 * link calls connect(), which sets host and port, inits, and waits for one version answer.
 * tearDown frees the reader before closing standIn and clearing the field. Assertions check both
 * the reader's getters and the state that standIn.reader records. waitFor and levels are static so
 * the serial-line tests reuse them.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BooleanSupplier;

import standin.UhfField;
import standin.UhfTag;
import standin.UhfTcpReader;

@RunWith(RobolectricTestRunner.class)
public class UhfA4NetworkDeviceTest {

    /**
     * Both tags share this TID, and the serial-line test reads it from here.
     */
    static final String TID = "E2801170200012345678ABCD";
    private final Context context = RuntimeEnvironment.getApplication();
    private UhfTcpReader standIn;
    private UhfA4NetworkDevice reader;
    private UhfTag tag;

    @Before
    public void setUp() throws Exception {
        tag = new UhfTag("300833B2DDD9014000000001", TID, "11112222333344445555").passwords("12345678", "87654321");
        // The second tag has no user memory and is placed so that inventory reports it on antenna
        // 2, as the "@2" check expects.
        UhfField.place(tag, new UhfTag("300833B2DDD9014000000002", TID, "").at(2, -61));
        // connect() asks standIn for its host and port rather than relying on a fixed number.
        standIn = new UhfTcpReader(0);
        reader = new UhfA4NetworkDevice();
    }

    @After
    public void tearDown() throws Exception {
        // The reader lets go of its connection before standIn closes. UhfField.clear() then
        // removes the tags placed in setUp.
        reader.free();
        standIn.close();
        UhfField.clear();
    }

    private void connect() {
        reader.setIPAndPort(standIn.host(), standIn.port());
        assertTrue(reader.init(context));
        // one round trip: the stand-in takes the line on its own thread, before it answers
        assertEquals("V1.2.3", reader.getVersion());
    }

    /** Waits up to 3 s for something that another thread brings about. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop tests the condition, then the deadline, then sleeps 10 ms, so a condition that
        // is already true returns at once. After about 3000 ms the test fails.
        for (long end = System.currentTimeMillis() + 3000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("did not happen");
        }
    }

    /**
     * Keeps list order, so index 0 is GPI1. For example, index 2 holds GPI3.
     */
    static int[] levels(List<GPIStateEntity> states) {
        return states.stream().mapToInt(GPIStateEntity::getGpiState).toArray();
    }

    @Test
    public void connectsAndReleasesTellingTheStatus() throws Exception {
        List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        // The status callback can fire on another thread. So statuses go into a
        // CopyOnWriteArrayList and are awaited with waitFor rather than checked at once.
        reader.setConnectionStatusCallback((status, device) -> seen.add(status));
        connect();
        assertEquals(ConnectionStatus.CONNECTED, reader.getConnectStatus());
        waitFor(() -> seen.contains(ConnectionStatus.CONNECTED));
        assertEquals("V1.2.3", reader.getVersion());
        seen.clear();
        assertTrue(reader.free());
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        waitFor(() -> seen.contains(ConnectionStatus.DISCONNECTED));
        // Once freed, the reader answers null to a command that needs the link.
        assertNull(reader.getVersion());
    }

    @Test
    public void inventoriesOneTagAndAccessesItsMemory() {
        connect();
        // This mode makes inventorySingleTag fill in the TID as well as the EPC.
        assertTrue(reader.setEPCAndTIDMode());
        UHFTAGInfo info = reader.inventorySingleTag();
        assertEquals(tag.epcHex(), info.getEPC());
        assertEquals(TID, info.getTid());
        assertEquals("1", info.getAnt());
        // The arguments are access password, bank, start word and word count. Words 0 and 1 of
        // USER are the first eight hex digits of the user memory given in setUp.
        assertEquals("11112222", reader.readData("12345678", UhfTag.USER, 0, 2));
        // One word written at word 1 replaces the second group of four digits, so the next read of
        // words 0 and 1 gives 1111ABCD.
        assertTrue(reader.writeData("12345678", UhfTag.USER, 1, 1, "ABCD"));
        assertEquals("1111ABCD", reader.readData("12345678", UhfTag.USER, 0, 2));
        assertTrue(reader.lockMem("12345678", reader.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x20)));
        // After the lock, a RESERVED read with a password other than the tag's access password
        // gives null.
        assertNull(reader.readData("00000000", UhfTag.RESERVED, 2, 2));
        // killTag uses the second password from setUp, and the tag object records that it was
        // killed.
        assertTrue(reader.killTag("87654321"));
        assertTrue(tag.killed);
    }

    @Test
    public void inventoriesContinuouslyBlinkingEachAntenna() throws Exception {
        connect();
        // Only antennas 1 and 2 are enabled. Each entry in seen joins EPC and antenna, so two
        // entries mean each tag was reported on its own antenna.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true), new AntennaState(AntennaEnum.ANT2, true))));
        Set<String> seen = new CopyOnWriteArraySet<>();
        reader.setInventoryCallback(info -> seen.add(info.getEPC() + "@" + info.getAnt()));
        assertTrue(reader.startInventoryTag());
        assertTrue(reader.isWorking());
        waitFor(() -> seen.size() == 2);
        assertTrue(reader.stopInventory());
        assertFalse(reader.isWorking());
        // stopInventory can return before standIn has stopped. The running flag is therefore
        // awaited before antennaBlinks is read.
        waitFor(() -> !standIn.reader.isInventoryRunning());
        assertTrue(seen.contains(tag.epcHex() + "@1"));
        assertTrue(seen.contains("300833B2DDD9014000000002@2"));
        // antennaBlinks is indexed by antenna number. Antenna 3 was not enabled and never blinked.
        assertTrue(standIn.reader.antennaBlinks[1] > 0);
        assertTrue(standIn.reader.antennaBlinks[2] > 0);
        assertEquals(0, standIn.reader.antennaBlinks[3]);
    }

    @Test
    public void setsAntennasAndTheRadio() {
        connect();
        assertTrue(reader.setAntennaPower(AntennaEnum.ANT1, 21));
        List<AntennaPowerEntity> powers = reader.getAntennaPower();
        // getAntennaPower gives four entries, with ANT1 first.
        assertEquals(4, powers.size());
        assertEquals(AntennaEnum.ANT1, powers.get(0).getAnt());
        assertEquals(21, powers.get(0).getPower());
        assertTrue(reader.setAntennaWorkTime(AntennaEnum.ANT2, 300));
        assertEquals(300, reader.getAntennaWorkTime(AntennaEnum.ANT2));
        // setANT replaces the enabled set, so ANT1, which is absent from the list, reads back as
        // disabled. getANT lists antennas from index 0, which puts ANT3 at 2 and ANT9 at 8.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT3, true), new AntennaState(AntennaEnum.ANT9, true))));
        List<AntennaState> ants = reader.getANT();
        assertFalse(ants.get(0).isEnable());
        assertTrue(ants.get(2).isEnable());
        assertTrue(ants.get(8).isEnable());
        assertTrue(reader.setFrequencyMode(2));
        assertEquals(2, reader.getFrequencyMode());
        assertTrue(reader.setEPCAndTIDUserMode(1, 3));
        assertEquals(2, reader.getEPCAndTIDUserMode().getMode());
        assertTrue(reader.setFreHop(920.125f));
        // 920.125 reaches standIn as 920125, the value times 1000.
        assertEquals(920125, standIn.reader.jumpFrequency);
    }

    @Test
    public void administersTheReader() throws Exception {
        connect();
        ReaderIPEntity ethernet = new ReaderIPEntity("192.168.1.50", 0);
        ethernet.setSubnetMask("255.255.255.0");
        ethernet.setGateway("192.168.1.1");
        ethernet.setDns1("8.8.8.8");
        assertTrue(reader.setEthernetConfigInfo(ethernet));
        // The config comes back as JSON text, so the check looks for the address and mask as
        // adjacent fields.
        assertTrue(reader.getEthernetIpConfig().contains("\"ip\":\"192.168.1.50\",\"subnetMask\":\"255.255.255.0\""));
        assertTrue(reader.setTcpServicePort(9000));
        // The current address joins the static IP set above with the port set by
        // setTcpServicePort(9000).
        ReaderIPEntity current = reader.getReaderCurrentIp();
        assertEquals("192.168.1.50", current.getIp());
        assertEquals(9000, current.getPort());
        assertTrue(reader.setEthernetIpDynamicAssign());
        // After the switch to dynamic assignment, the config shrinks to the dhcp flag alone.
        assertEquals("{\"dhcp\":true}", reader.getEthernetIpConfig());

        assertTrue(reader.setWifiConfigInfo(new WifiConfig("Warehouse", "secret")));
        // getWifiInfo returns only SSID and state, so the password is checked on standIn.
        assertEquals("secret", standIn.reader.wifiPassword);
        assertTrue(reader.openWifi());
        assertEquals("{\"ssid\":\"Warehouse\",\"state\":\"on\"}", reader.getWifiInfo());
        assertEquals("{\"dhcp\":true}", reader.getWifiIpConfig());
        assertTrue(reader.closeWifi());
        assertFalse(standIn.reader.wifiOn);

        assertEquals("V1.0.3", reader.getTcpServiceVersion());
        assertEquals("HW-A4-1.0", reader.getAndroidDeviceHardwareVersion());
        assertTrue(reader.setBeep(0));
        // getBeep returns an array, and element 1 holds the setting just made.
        assertEquals(0, reader.getBeep()[1]);
        assertFalse(reader.isEnableBeep());
        assertTrue(reader.setBeep(1));
        assertTrue(reader.isEnableBeep());
        assertTrue(reader.rebootDevice());
        // standIn counts reboot requests, and exactly one has arrived.
        assertEquals(1, standIn.reader.reboots);
    }

    @Test
    public void upgradesTheUhfModule() {
        connect();
        // The module upgrade runs in this order: jump to boot, start, send data, stop. standIn's
        // boot field reads 1 after the jump and -1 after the stop.
        assertTrue(reader.uhfJump2Boot());
        assertEquals(1, standIn.reader.boot);
        assertTrue(reader.uhfStartUpdate());
        byte[] pack = new byte[64];
        Arrays.fill(pack, (byte) 0x5A);
        assertTrue(reader.uhfUpdating(pack));
        assertTrue(reader.uhfStopUpdate());
        // The 64 bytes sent in one uhfUpdating call arrive unchanged as the whole firmware.
        assertArrayEquals(pack, standIn.reader.firmware.toByteArray());
        assertEquals(-1, standIn.reader.boot);
    }

    @Test
    public void upgradesTheTcpServiceInBlocks() {
        connect();
        byte[] image = new byte[25000];
        // The fixed seed makes the 25000 bytes the same on every run.
        new Random(7).nextBytes(image);
        reader.readyUpgradeTcpService();
        // Data goes in two calls of 20000 and 5000 bytes after readyUpgradeTcpService. standIn
        // must hold them joined in order.
        assertTrue(reader.setUpgradeTcpServiceData(Arrays.copyOf(image, 20000)));
        assertTrue(reader.setUpgradeTcpServiceData(Arrays.copyOfRange(image, 20000, 25000)));
        assertTrue(reader.startUpgradeTcpService());
        assertArrayEquals(image, standIn.reader.tcpService.toByteArray());
        // The reader still answers over the same link after the upgrade.
        assertEquals("V1.2.3", reader.getVersion());
    }

    @Test
    public void setsOutputsReadsInputsAndReportsTheirChanges() throws Exception {
        connect();
        List<List<GPIStateEntity>> reports = new CopyOnWriteArrayList<>();
        reader.setGPIStateCallback(reports::add);
        // 0b0101 sets bits 0 and 2. Reports list GPI1 first, so the levels are {1, 0, 1, 0}.
        standIn.reader.setInputs(0b0101);
        waitFor(() -> reports.size() == 1);
        assertArrayEquals(new int[]{1, 0, 1, 0}, levels(reports.get(0)));
        assertEquals("GPI3", reports.get(0).get(2).getGpiName());
        // inputStatus reads the same levels on demand.
        assertArrayEquals(new int[]{1, 0, 1, 0}, levels(reader.inputStatus()));

        assertTrue(reader.output1On());
        assertTrue(reader.output2On());
        assertTrue(reader.output3On());
        assertTrue(reader.output4On());
        assertTrue(reader.output3Off());
        assertTrue(reader.outputWgData0On());
        assertTrue(reader.outputWgData1On());
        assertTrue(reader.outputWgData0Off());
        // The slots are GPO1 to GPO4, then Wiegand data 0 and data 1. Every output has been turned
        // on except output 3 and data 0, which ended off, giving {1, 1, 0, 1, 0, 1}.
        assertArrayEquals(new int[]{1, 1, 0, 1, 0, 1}, standIn.reader.outputs);
        // Only the listed outputs change, GPO1 and WiegandData1 here; the others keep their
        // levels.
        reader.outputOnAndOff(Arrays.asList(new GPOEntity("GPO1", 0), new GPOEntity("WiegandData1", 0)));
        assertArrayEquals(new int[]{0, 1, 0, 1, 0, 0}, standIn.reader.outputs);
        assertTrue(reader.output1On());
        assertTrue(reader.output1Off());
        assertTrue(reader.output2Off());
        assertTrue(reader.output4Off());
        assertTrue(reader.outputWgData1Off());
        // Every output has now been turned off, so all six slots read 0.
        assertArrayEquals(new int[6], standIn.reader.outputs);

        reader.setGPIStateReverse(true);
        standIn.reader.setInputs(0b0110);
        waitFor(() -> reports.size() == 2);
        // 0b0110 has bits 0 to 3 at 0, 1, 1, 0. With reverse on they are reported inverted as {1,
        // 0, 0, 1}.
        assertArrayEquals(new int[]{1, 0, 0, 1}, levels(reports.get(1)));
    }

    @Test
    public void failsWithoutAReaderOrAnAnswer() throws Exception {
        // No address has been set yet, so init fails.
        assertFalse(reader.init(context));
        int nobody;
        // Binding port 0 takes a free loopback port, and closing the socket leaves that port with
        // no listener, so init to it fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            nobody = closed.getLocalPort();
        }
        reader.setIPAndPort(standIn.host(), nobody);
        assertFalse(reader.init(context));
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        // While disconnected, queries return null and output calls return false.
        assertNull(reader.inputStatus());
        assertFalse(reader.output1On());
        assertNull(reader.getReaderCurrentIp());

        connect();
        standIn.reader.mute = true;
        // standIn is mute, so the command gets no answer and the call returns false.
        assertFalse(reader.outputWgData0On());
    }

    @Test
    public void refusesBadSettings() throws Exception {
        connect();
        List<String> messages = new CopyOnWriteArrayList<>();
        // The listener collects messages so the reason for a refused upgrade start can be checked.
        reader.setUpgradeProgress(new com.rscja.deviceapi.interfaces.IUpgradeProgress() {
            public void progress(int percent) {
            }

            public void mesage(String message) {
                messages.add(message);
            }
        });
        assertFalse(reader.setWifiConfigInfo(new WifiConfig("", "secret")));
        // An empty SSID and port 0 are both refused with false.
        assertFalse(reader.setTcpServicePort(0));
        ReaderIPEntity badGateway = new ReaderIPEntity("192.168.1.50", 0);
        badGateway.setGateway("192.168.1");
        try {
            // A gateway with only three parts is refused by throwing IllegalArgumentException, not
            // by returning false.
            reader.setEthernetConfigInfo(badGateway);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // With no data sent, the start returns false and reports "no data!" through mesage.
        assertFalse(reader.startUpgradeTcpService());
        assertEquals("no data!", messages.get(0));
        assertTrue(reader.startInventoryTag());
        // While an inventory runs, a second start is refused, and so are the Wi-Fi and port
        // settings.
        assertFalse(reader.startInventoryTag());
        assertFalse(reader.setWifiConfigInfo(new WifiConfig("Warehouse", "secret")));
        assertFalse(reader.setTcpServicePort(9000));
        assertTrue(reader.stopInventory());
        // standIn still holds its starting SSID and port 8888, so none of the refused calls
        // reached it.
        assertEquals("", standIn.reader.wifiSsid);
        assertEquals(8888, standIn.reader.readerPort);
    }

    @Test
    public void reportsNoInputThatDidNotChange() throws Exception {
        connect();
        List<List<GPIStateEntity>> reports = new CopyOnWriteArrayList<>();
        reader.setGPIStateCallback(reports::add);
        standIn.reader.setInputs(0b0001);
        waitFor(() -> reports.size() == 1);
        // Sending the same inputs again leaves inputStatus unchanged and brings no new report
        // within 300 ms.
        standIn.reader.setInputs(0b0001);
        assertArrayEquals(new int[]{1, 0, 0, 0}, levels(reader.inputStatus()));
        Thread.sleep(300);
        assertEquals(1, reports.size());
    }
}
