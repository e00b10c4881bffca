package com.rscja.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.team.qcom.deviceapi.DeviceClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.UhfField;
import standin.UhfTag;
import standin.UhfTcpReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class AntennaScannerTest {

    @After
    public void tearDown() {
        UhfField.clear();
    }

    @Test
    public void listsTheTagsThatEachAntennaSees() throws Exception {
        UhfField.place(new UhfTag("AAAA0001", "", ""), new UhfTag("BBBB0001", "", "").at(2, -60),
                new UhfTag("BBBB0002", "", "").at(2, -70));
        try (UhfTcpReader standIn = new UhfTcpReader(0)) {
            AntennaScanner scanner = new AntennaScanner();
            assertTrue(scanner.init(standIn.host(), standIn.port()));
            List<AntennaScanner.AntennaInfo> antennas = scanner.scanAntennas(300, 3);
            assertEquals(3, antennas.size());
            assertEquals("ANT1", antennas.get(0).getAntName());
            assertEquals("AAAA0001", antennas.get(0).getTags().get(0).getEPC());
            assertEquals(2, antennas.get(1).getTagCount());
            assertEquals(0, antennas.get(2).getTagCount());
            assertEquals(1, standIn.reader.antennas);
            scanner.free();
        }
    }
}
