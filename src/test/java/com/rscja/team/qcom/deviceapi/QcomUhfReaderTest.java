/*
 * Tests the QcomUhfReader singleton against the UhfModule held by DeviceAPI. It inventories one
 * tag, then sets and reads back each reader setting: beep, reader and destination addresses, work
 * mode, inputs, relay, trigger parameters, antennas, antenna work time and software reset. A
 * second test frees the link and checks what each call returns then. It also checks that malformed
 * addresses are refused by an exception.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.enums.AntennaEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.UhfField;
import standin.UhfModule;
import standin.UhfTag;

/** The URx reader on the device's own serial port: UHF through the handheld's reader, its settings through the device. */
@RunWith(RobolectricTestRunner.class)
public class QcomUhfReaderTest {

    /**
     * The reader and this module are process-wide singletons, so the values set here outlive a
     * test unless tearDown resets them.
     */
    private final UhfModule module = DeviceAPI.getInstance().uhf;
    private final QcomUhfReader reader = QcomUhfReader.getInstance();

    @After
    public void tearDown() {
        // Frees the reader and resets the only module value a test changes directly (input 0) plus
        // the placed tags, so the next test starts from a closed link.
        reader.free();
        UhfField.clear();
        module.inputs[0] = 0;
    }

    @Test
    public void inventoriesAndKeepsTheReadersSettings() {
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));
        UhfField.place(new UhfTag("300833B2DDD9014000000001", "E2801170200012345678ABCD", ""));
        assertEquals("300833B2DDD9014000000001", reader.inventorySingleTag().getEPC());

        assertTrue(reader.disableBeep());
        assertFalse(reader.isEnableBeep());
        assertTrue(reader.enableBeep());
        assertTrue(reader.isEnableBeep());
        // The entity passed in holds only an address and a port; the mask and gateway asserted
        // below are what getUhfReaderIP reports back.
        assertTrue(reader.setUhfReaderIP(new ReaderIPEntity("10.0.0.7", 9090)));
        ReaderIPEntity ip = reader.getUhfReaderIP();
        assertEquals("10.0.0.7", ip.getIp());
        assertEquals(9090, ip.getPort());
        assertEquals("255.255.255.0", ip.getSubnetMask());
        assertEquals("10.0.0.1", ip.getGateway());
        assertTrue(reader.setDestIP(new ReaderIPEntity("10.0.0.9", 7000)));
        assertEquals("10.0.0.9", reader.getDestIP().getIp());
        assertEquals(7000, reader.getDestIP().getPort());
        assertTrue(reader.setWorkMode(1));
        assertEquals(1, reader.getWorkMode());
        // Raising module input 0 shows as the first byte of getInputStatus, while the second input
        // stays 0.
        module.inputs[0] = 1;
        assertArrayEquals(new byte[]{1, 0}, reader.getInputStatus());
        assertTrue(reader.setRelayStatus((byte) 1));
        assertEquals(1, module.relay);
        assertTrue(reader.setTriggerWorkModePara(5, 100, 3, 1));
        assertArrayEquals(new int[]{5, 100, 3, 1}, reader.getTriggerWorkModePara());
        // Only ANT2 is listed; ANT1, not in the list, reads back disabled at index 0.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT2, true))));
        assertTrue(reader.getANT().get(1).isEnable());
        assertFalse(reader.getANT().get(0).isEnable());
        assertTrue(reader.setAntennaWorkTime(AntennaEnum.ANT2, 150));
        assertEquals(150, reader.getAntennaWorkTime(AntennaEnum.ANT2));
        // Counts module resets before and after, so exactly one reset per softwareReset call is
        // checked.
        int resets = module.softResets;
        assertTrue(reader.softwareReset());
        assertEquals(resets + 1, module.softResets);
        // Leaves ANT1 as the only enabled antenna before tearDown frees the reader.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true))));
    }

    /** A reader whose link is closed, and addresses that are no addresses. */
    @Test
    public void refusesWithoutTheLinkOrAnAddress() {
        // With the link closed, setters return false, getWorkMode returns -1, and the getters for
        // objects and arrays return null.
        reader.free();
        assertFalse(reader.setWorkMode(2));
        assertEquals(-1, reader.getWorkMode());
        assertNull(reader.getUhfReaderIP());
        assertNull(reader.getTriggerWorkModePara());
        // "10.0.7" has three parts and -1 is no port; these throw IllegalArgumentException even
        // though the link is closed.
        assertThrows(IllegalArgumentException.class, () -> reader.setUhfReaderIP(new ReaderIPEntity("10.0.7", 9090)));
        assertThrows(IllegalArgumentException.class, () -> reader.setDestIP(new ReaderIPEntity("10.0.0.9", -1)));
    }
}
