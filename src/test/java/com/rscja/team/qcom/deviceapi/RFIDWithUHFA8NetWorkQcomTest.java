/*
 * Drives RFIDWithUHFA8NetWorkQcom over TCP against a UhfTcpReader. It checks that input changes
 * come to the GPI callback as two levels and that inputStatus reports all four. It also checks
 * that outputs 3 and 4, and outputOnAndOff, set the UhfTcpReader's six output levels. The reader
 * is freed in finally, so the link is closed even when an assertion fails.
 */
package com.rscja.team.qcom.deviceapi;

import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.levels;
import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UhfTcpReader;

/**
 * There is no DeviceClock shadow here, unlike the other network test in this package.
 */
@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA8NetWorkQcomTest {

    @Test
    public void reportsTwoInputsAndSetsOutputsThreeAndFour() throws Exception {
        RFIDWithUHFA8NetWorkQcom reader = new RFIDWithUHFA8NetWorkQcom();
        try (UhfTcpReader standIn = new UhfTcpReader(0)) {
            reader.setIPAndPort(standIn.host(), standIn.port());
            assertTrue(reader.init(RuntimeEnvironment.getApplication()));
            assertEquals("V1.2.3", reader.getVersion()); // the stand-in holds the line once it answered
            List<List<GPIStateEntity>> reports = new CopyOnWriteArrayList<>();
            reader.setGPIStateCallback(reports::add);
            // 0b1001 is inputs 1 and 4 high; the callback gets the first two levels {1, 0}, while
            // inputStatus gives all four: {1, 0, 0, 1}.
            standIn.reader.setInputs(0b1001);
            waitFor(() -> reports.size() == 1);
            assertArrayEquals(new int[]{1, 0}, levels(reports.get(0)));
            assertArrayEquals(new int[]{1, 0, 0, 1}, levels(reader.inputStatus()));
            reader.setGPIStateReverse(true);
            // The low two bits of 0b1010 are 0 and 1, yet the report expected after
            // setGPIStateReverse(true) is {1, 0}.
            standIn.reader.setInputs(0b1010);
            waitFor(() -> reports.size() == 2);
            assertArrayEquals(new int[]{1, 0}, levels(reports.get(1)));

            assertTrue(reader.output3On());
            assertTrue(reader.output4On());
            // Outputs 3 and 4 are indexes 2 and 3 of the six levels.
            assertArrayEquals(new int[]{0, 0, 1, 1, 0, 0}, standIn.reader.outputs);
            assertTrue(reader.output3Off());
            reader.outputOnAndOff(Arrays.asList(new GPOEntity("GPO1", 1), new GPOEntity("GPO4", 0)));
            // Output 3 was just switched off, GPO1 is set to 1 and GPO4 to 0, leaving only index 0
            // high.
            assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0}, standIn.reader.outputs);
            assertTrue(reader.output4On());
            assertTrue(reader.output4Off());
            // Switching output 4 on and off again leaves index 3 at 0.
            assertEquals(0, standIn.reader.outputs[3]);
        } finally {
            reader.free();
        }
    }
}
