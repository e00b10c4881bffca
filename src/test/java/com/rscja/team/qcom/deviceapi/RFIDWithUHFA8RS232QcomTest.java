/*
 * Drives RFIDWithUHFA8RS232Qcom over a serial path, with a UhfSerialReader on that same path, and
 * checks its inputs and outputs. Input changes arrive through the GPI callback as two levels,
 * while inputStatus returns four. The reverse flag inverts only the levels in the reports. Outputs
 * are read back from standIn.reader.outputs, which has six slots with GPO1 first. The finally
 * block clears the callback and frees the reader before unplugging standIn.
 */
package com.rscja.team.qcom.deviceapi;

import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.levels;
import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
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

import standin.UhfSerialReader;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA8RS232QcomTest {

    @Test
    public void reportsTheInputsAndSetsOutputsThreeAndFour() throws Exception {
        UhfSerialReader standIn = new UhfSerialReader("/dev/ttyMSM1");
        RFIDWithUHFA8RS232Qcom reader = RFIDWithUHFA8RS232Qcom.getInstance();
        try {
            reader.setUart("/dev/ttyMSM1");
            assertTrue(reader.init(RuntimeEnvironment.getApplication()));
            List<List<GPIStateEntity>> reports = new CopyOnWriteArrayList<>();
            reader.setGPIStateCallback(reports::add);
            // 0b1001 sets bits 0 and 3, and the report carries the first two inputs with bit 0
            // first, so it reads {1, 0}.
            standIn.reader.setInputs(0b1001);
            waitFor(() -> reports.size() == 1);
            assertArrayEquals(new int[]{1, 0}, levels(reports.get(0)));
            reader.setGPIStateReverse(true);
            // With reverse on, 0b1010 has bits 0 and 1 at 0 and 1, and the report inverts them to
            // {1, 0}. inputStatus below still gives the uninverted bits, bit 0 first.
            standIn.reader.setInputs(0b1010);
            waitFor(() -> reports.size() == 2);
            assertArrayEquals(new int[]{1, 0}, levels(reports.get(1)));
            assertArrayEquals(new int[]{0, 1, 0, 1}, levels(reader.inputStatus())); // as the pins are

            assertTrue(reader.output3On());
            assertTrue(reader.output4On());
            assertArrayEquals(new int[]{0, 0, 1, 1, 0, 0}, standIn.reader.outputs);
            assertTrue(reader.output3Off());
            // GPO1 goes on and GPO4 goes off in one call. After output3Off this leaves only the
            // first slot set.
            reader.outputOnAndOff(Arrays.asList(new GPOEntity("GPO1", 1), new GPOEntity("GPO4", 0)));
            assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0}, standIn.reader.outputs);
            assertTrue(reader.output4On());
            assertTrue(reader.output4Off());
        } finally {
            reader.setGPIStateCallback(null);
            reader.free();
            standIn.unplug();
        }
    }
}
