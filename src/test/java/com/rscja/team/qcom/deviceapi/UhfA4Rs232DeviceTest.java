/*
 * Runs the operations of the network tests on UhfA4Rs232Device over a serial path, with a
 * UhfSerialReader on PORT. setUp places the same two tags, takes the reader from getInstance and
 * points it at PORT. Each test calls init itself. tearDown clears the status and GPI callbacks and
 * the reverse flag, frees the reader, unplugs standIn and empties UhfField. Beyond the network
 * cases, it checks the line's baud rate, the uhfToHost switch, the buzzer, and a TCP-service image
 * given in one block. It reuses waitFor, levels and TID from UhfA4NetworkDeviceTest.
 */
package com.rscja.team.qcom.deviceapi;

import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.levels;
import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.UhfField;
import standin.UhfSerialReader;
import standin.UhfTag;

/** The A4 reader on an RS232 line (the A4's expansion port), with the stand-in reader plugged into that port. */
@RunWith(RobolectricTestRunner.class)
public class UhfA4Rs232DeviceTest {

    /**
     * setUp, failsWithoutAReaderOrAnAnswer and the UhfSerialReader all use this path, so a test
     * that moves the reader elsewhere sets it back here.
     */
    static final String PORT = "/dev/ttyS3";
    private final Context context = RuntimeEnvironment.getApplication();
    private UhfSerialReader standIn;
    private UhfA4Rs232Device reader;
    private UhfTag tag;

    @Before
    public void setUp() {
        tag = new UhfTag("300833B2DDD9014000000001", UhfA4NetworkDeviceTest.TID, "11112222333344445555").passwords("12345678", "87654321");
        UhfField.place(tag, new UhfTag("300833B2DDD9014000000002", UhfA4NetworkDeviceTest.TID, "").at(2, -61));
        standIn = new UhfSerialReader(PORT);
        reader = UhfA4Rs232Device.getInstance();
        reader.setUart(PORT);
    }

    @After
    public void tearDown() {
        // These settings are put back so a later test that takes the reader from getInstance
        // starts without them.
        reader.setConnectionStatusCallback(null);
        reader.setGPIStateCallback(null);
        reader.setGPIStateReverse(false);
        reader.free();
        standIn.unplug();
        UhfField.clear();
    }

    @Test
    public void takesTheReaderOnItsPortAndGivesItBack() throws Exception {
        List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        reader.setConnectionStatusCallback((status, device) -> seen.add(status));
        assertTrue(reader.init(context));
        assertEquals(ConnectionStatus.CONNECTED, reader.getConnectStatus());
        waitFor(() -> seen.contains(ConnectionStatus.CONNECTED));
        // standIn records the baud rate the host opened the line at, and it must match
        // UhfSerialReader.BAUDRATE.
        assertEquals(UhfSerialReader.BAUDRATE, standIn.hostBaudrate);
        // init turns on standIn's uhfToHost. After free it is awaited until it turns off again.
        assertTrue(standIn.reader.uhfToHost);
        assertEquals("V1.2.3", reader.getVersion());
        seen.clear();
        assertTrue(reader.free());
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        waitFor(() -> seen.contains(ConnectionStatus.DISCONNECTED));
        waitFor(() -> !standIn.reader.uhfToHost);
        assertNull(reader.getVersion());
    }

    @Test
    public void inventoriesWithTheCallbackAndAccessesTags() throws Exception {
        assertTrue(reader.init(context));
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true), new AntennaState(AntennaEnum.ANT2, true))));
        Set<String> seen = new CopyOnWriteArraySet<>();
        reader.setInventoryCallback(info -> seen.add(info.getEPC() + "@" + info.getAnt()));
        assertTrue(reader.startInventoryTag());
        assertTrue(reader.isWorking());
        waitFor(() -> seen.size() == 2);
        assertTrue(reader.stopInventory());
        assertFalse(reader.isWorking());
        // Clearing the callback before the single-tag checks keeps any later inventory result out
        // of seen.
        reader.setInventoryCallback(null);
        waitFor(() -> !standIn.reader.isInventoryRunning());
        assertTrue(seen.contains(tag.epcHex() + "@1"));
        assertTrue(seen.contains("300833B2DDD9014000000002@2"));
        // Both enabled antennas must show at least one blink within the waitFor limit.
        waitFor(() -> standIn.reader.antennaBlinks[1] > 0 && standIn.reader.antennaBlinks[2] > 0);

        assertTrue(reader.setEPCAndTIDMode());
        UHFTAGInfo info = reader.inventorySingleTag();
        assertEquals(tag.epcHex(), info.getEPC());
        assertEquals(UhfA4NetworkDeviceTest.TID, info.getTid());
        // Words 0 and 1 of USER are the first eight hex digits of the tag's user memory. The write
        // at word 1 then replaces digits five to eight.
        assertEquals("11112222", reader.readData("12345678", UhfTag.USER, 0, 2));
        assertTrue(reader.writeData("12345678", UhfTag.USER, 1, 1, "ABCD"));
        assertEquals("1111ABCD", reader.readData("12345678", UhfTag.USER, 0, 2));
        assertTrue(reader.lockMem("12345678", reader.generateLockCode(new ArrayList<>(Arrays.asList(0)), 0x20)));
        // After the lock, the RESERVED read with a password other than the access password gives
        // null.
        assertNull(reader.readData("00000000", UhfTag.RESERVED, 2, 2));
        assertTrue(reader.killTag("87654321"));
        assertTrue(tag.killed);
    }

    @Test
    public void setsAntennasAndTheRadio() {
        assertTrue(reader.init(context));
        assertTrue(reader.setAntennaPower(AntennaEnum.ANT1, 21));
        // Two antennas get powers so positions can be checked: ANT1 at index 0 and ANT3 at index
        // 2.
        assertTrue(reader.setAntennaPower(AntennaEnum.ANT3, 12));
        List<AntennaPowerEntity> powers = reader.getAntennaPower();
        assertEquals(AntennaEnum.ANT1, powers.get(0).getAnt());
        assertEquals(21, powers.get(0).getPower());
        assertEquals(AntennaEnum.ANT3, powers.get(2).getAnt());
        assertEquals(12, powers.get(2).getPower());
        assertTrue(reader.setAntennaWorkTime(AntennaEnum.ANT2, 300));
        assertEquals(300, reader.getAntennaWorkTime(AntennaEnum.ANT2));
        // Only ANT3 and ANT9 stay enabled. getANT indexes from ANT1 at 0, so they sit at 2 and 8.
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
        // 920.125 arrives at standIn as 920125, a thousand times the value.
        assertEquals(920125, standIn.reader.jumpFrequency);
    }

    @Test
    public void administersTheReader() throws Exception {
        assertTrue(reader.init(context));
        ReaderIPEntity ethernet = new ReaderIPEntity("192.168.1.50", 0);
        ethernet.setSubnetMask("255.255.255.0");
        ethernet.setGateway("192.168.1.1");
        ethernet.setDns1("8.8.8.8");
        assertTrue(reader.setEthernetConfigInfo(ethernet));
        // The ethernet config is JSON text holding the address just set.
        assertTrue(reader.getEthernetIpConfig().contains("\"ip\":\"192.168.1.50\""));
        assertTrue(reader.setTcpServicePort(9000));
        ReaderIPEntity current = reader.getReaderCurrentIp();
        assertEquals("192.168.1.50", current.getIp());
        // The current address pairs the static IP with the port set just before.
        assertEquals(9000, current.getPort());
        assertTrue(reader.setEthernetIpDynamicAssign());
        assertTrue(reader.setWifiConfigInfo(new WifiConfig("Warehouse", "secret")));
        assertTrue(reader.openWifi());
        assertEquals("{\"ssid\":\"Warehouse\",\"state\":\"on\"}", reader.getWifiInfo());
        assertEquals("{\"dhcp\":true}", reader.getWifiIpConfig());
        assertTrue(reader.closeWifi());
        assertEquals("V1.0.3", reader.getTcpServiceVersion());
        assertEquals("HW-A4-1.0", reader.getAndroidDeviceHardwareVersion());
        assertTrue(reader.disableBeep());
        assertFalse(reader.isEnableBeep());
        reader.setBuzzerOn(500);
        // standIn records the value passed to setBuzzerOn, and setBuzzerOff brings it back to 0.
        assertEquals(500, standIn.reader.buzzer);
        reader.setBuzzerOff();
        assertEquals(0, standIn.reader.buzzer);
        assertTrue(reader.rebootDevice());
        // Exactly one reboot request reaches standIn.
        assertEquals(1, standIn.reader.reboots);
    }

    @Test
    public void upgradesTheModuleAndTheTcpService() {
        assertTrue(reader.init(context));
        // The module upgrade follows the order jump to boot, start, data, stop. The one 64-byte
        // block becomes standIn's whole firmware.
        assertTrue(reader.uhfJump2Boot());
        assertTrue(reader.uhfStartUpdate());
        byte[] pack = new byte[64];
        Arrays.fill(pack, (byte) 0x5A);
        assertTrue(reader.uhfUpdating(pack));
        assertTrue(reader.uhfStopUpdate());
        assertArrayEquals(pack, standIn.reader.firmware.toByteArray());

        // an image whose MD5 starts with a zero byte
        byte[] image = new byte[12000];
        new Random(63).nextBytes(image);
        // After readyUpgradeTcpService the whole 12000-byte image goes in a single call, and
        // standIn must hold it byte for byte.
        reader.readyUpgradeTcpService();
        assertTrue(reader.setUpgradeTcpServiceData(image));
        assertTrue(reader.startUpgradeTcpService());
        assertArrayEquals(image, standIn.reader.tcpService.toByteArray());
        // The reader still answers after the upgrade.
        assertEquals("V1.2.3", reader.getVersion());
    }

    @Test
    public void setsOutputsAndReportsInputChanges() throws Exception {
        assertTrue(reader.init(context));
        List<List<GPIStateEntity>> reports = new CopyOnWriteArrayList<>();
        reader.setGPIStateCallback(reports::add);
        // 0b0101 sets bits 0 and 2, reported GPI1 first as {1, 0, 1, 0}.
        standIn.reader.setInputs(0b0101);
        waitFor(() -> reports.size() == 1);
        assertArrayEquals(new int[]{1, 0, 1, 0}, levels(reports.get(0)));
        reader.setGPIStateReverse(true);
        // With reverse on, 0b0110 gives bits 0, 1, 1, 0, reported inverted as {1, 0, 0, 1}.
        standIn.reader.setInputs(0b0110);
        waitFor(() -> reports.size() == 2);
        assertArrayEquals(new int[]{1, 0, 0, 1}, levels(reports.get(1)));

        assertTrue(reader.output1On());
        assertTrue(reader.output2On());
        assertTrue(reader.output3On());
        assertTrue(reader.output4On());
        assertTrue(reader.output3Off());
        assertTrue(reader.outputWgData0On());
        assertTrue(reader.outputWgData1On());
        assertTrue(reader.outputWgData0Off());
        // Slots are GPO1 to GPO4, then Wiegand data 0 and data 1. Output 3 and data 0 ended off.
        assertArrayEquals(new int[]{1, 1, 0, 1, 0, 1}, standIn.reader.outputs);
        // Only GPO1 and WiegandData1 change; the rest keep their levels.
        reader.outputOnAndOff(Arrays.asList(new GPOEntity("GPO1", 0), new GPOEntity("WiegandData1", 0)));
        assertArrayEquals(new int[]{0, 1, 0, 1, 0, 0}, standIn.reader.outputs);
        assertTrue(reader.output1Off());
        assertTrue(reader.output2Off());
        assertTrue(reader.output4Off());
        assertTrue(reader.outputWgData1Off());
        // Each output has been turned off, so all six slots read 0.
        assertArrayEquals(new int[6], standIn.reader.outputs);
    }

    /** No reader on the port, or one that does not answer; settings refused while an inventory runs. */
    @Test
    public void failsWithoutAReaderOrAnAnswer() throws Exception {
        // No UhfSerialReader is on this path, so init fails, the status stays DISCONNECTED and
        // commands fail or give null.
        reader.setUart("/dev/ttyS4");
        assertFalse(reader.init(context));
        assertEquals(ConnectionStatus.DISCONNECTED, reader.getConnectStatus());
        assertFalse(reader.output1On());
        assertNull(reader.getVersion());

        reader.setUart(PORT);
        standIn.reader.mute = true;
        // Back on PORT but with standIn mute, init gets no answer and returns false, and uhfToHost
        // stays off.
        assertFalse(reader.init(context));
        assertFalse(standIn.reader.uhfToHost);
        standIn.reader.mute = false;
        // Once standIn answers again, init on the same object succeeds after the failed tries.
        assertTrue(reader.init(context));
        assertTrue(reader.startInventoryTag());
        assertFalse(reader.startInventoryTag());
        // Settings sent while the inventory runs are refused.
        assertFalse(reader.setTcpServicePort(9000));
        assertFalse(reader.setWifiConfigInfo(new WifiConfig("Warehouse", "secret")));
        assertTrue(reader.stopInventory());
        // Port 8888 is still in place on standIn, so the refused setting never reached it.
        assertEquals(8888, standIn.reader.readerPort);
    }
}
