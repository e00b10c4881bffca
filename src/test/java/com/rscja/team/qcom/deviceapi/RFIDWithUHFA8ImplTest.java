/*
 * Tests RFIDWithUHFA8Impl on a device that reports the A8_8909 model, against the UhfModule held
 * by DeviceAPI. reportModel swaps the static model that DeviceConfiguration_qcom reports and
 * clears the cached reader singletons. It also resets the module's antenna count, LEDs and
 * outputs, so the next getInstance builds a reader for that model. setUp saves the previous model
 * and tearDown restores it after freeing the reader, because the model is a static that other
 * tests read. The tests check the antennas and their LEDs, power and work time, the success
 * notification's LEDs, the outputs, and what the reader refuses before and after init.
 */
package com.rscja.team.qcom.deviceapi;

import static com.rscja.team.qcom.deviceapi.UhfA4NetworkDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standin.UhfModule;

/** The A8 fixed reader on the device's own serial port: the device reports the model A8 (MSM8909). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class RFIDWithUHFA8ImplTest {

    private final UhfModule module = DeviceAPI.getInstance().uhf;
    private String model;
    private RFIDWithUHFA8Impl reader;

    /** The device reports this model from now on, and the readers are made anew for it. */
    static String reportModel(String model) {
        // Returns the model that was set before, so a caller can restore it later.
        String before = ReflectionHelpers.getStaticField(DeviceConfiguration_qcom.class, "model");
        ReflectionHelpers.setStaticField(DeviceConfiguration_qcom.class, "model", model);
        // Clears both cached instances; otherwise getInstance would return a reader built for the
        // previous model.
        ReflectionHelpers.setStaticField(RFIDWithUHFA8Impl.class, "instance", null);
        ReflectionHelpers.setStaticField(RFIDWithUHFA8Qcom.class, "instance5", null);
        UhfModule module = DeviceAPI.getInstance().uhf;
        // Resets the module to one antenna and empty LED, switch-on and output records, so the
        // counts and states asserted in a test come only from that test.
        module.antennas = 1;
        module.leds.clear();
        module.ledsSwitchedOn.clear();
        module.outputs.clear();
        return before;
    }

    @Before
    public void setUp() throws Exception {
        model = reportModel(DeviceConfiguration_qcom.A8_8909);
        // Frees the module for this model before the test's reader is made.
        module.UHFFree(DeviceConfiguration_qcom.A8_8909);
        reader = RFIDWithUHFA8Impl.getInstance();
    }

    @After
    public void tearDown() {
        reader.free();
        reportModel(model);
    }

    @Test
    public void drivesAntennasLedsBuzzerAndOutputs() throws Exception {
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));
        // init is expected to light LEDs 103 and 1.
        assertTrue(module.leds.get(103));
        assertTrue(module.leds.get(1));
        // After ANT1 and ANT2 are enabled, index 1 reads enabled, index 2 reads disabled, and LED
        // 2 is lit.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true), new AntennaState(AntennaEnum.ANT2, true))));
        List<AntennaState> ants = reader.getANT();
        assertTrue(ants.get(1).isEnable());
        assertFalse(ants.get(2).isEnable());
        assertTrue(module.leds.get(2));
        assertTrue(reader.setAntennaPower(AntennaEnum.ANT2, 25));
        List<AntennaPowerEntity> powers = reader.getAntennaPower();
        // The power list has four entries, and ANT2 sits at index 1 with the 25 just set.
        assertEquals(4, powers.size());
        assertEquals(AntennaEnum.ANT2, powers.get(1).getAnt());
        assertEquals(25, powers.get(1).getPower());
        assertTrue(reader.setAntennaWorkTime(AntennaEnum.ANT3, 200));
        assertEquals(200, reader.readAntennaWorkTime(AntennaEnum.ANT3));

        reader.successNotify();
        // successNotify runs on its own timing: the test first waits until LEDs 102 and 101 have
        // each been switched on once, then until both are off again.
        waitFor(() -> module.ledsSwitchedOn.getOrDefault(102, 0) == 1 && module.ledsSwitchedOn.getOrDefault(101, 0) == 1);
        waitFor(() -> !module.leds.get(102) && !module.leds.get(101));

        assertTrue(reader.output3On());
        assertTrue(reader.output4On());
        assertTrue(reader.output3Off());
        // Output 3 was switched on and then off, so it reads 0; output 4 stays 1.
        assertEquals(0, (int) module.outputs.get("A8UhfOutput3"));
        assertEquals(1, (int) module.outputs.get("A8UhfOutput4"));
        // the inputs are a file of the device (sysfs), which this machine does not have
        assertNull(reader.inputStatus());

        assertTrue(reader.free());
        // free switches off LED 103 and the antenna LED 2.
        assertFalse(module.leds.get(103));
        assertFalse(module.leds.get(2));
    }

    /** Outputs before the board is powered, an antenna the reader lacks. */
    @Test
    public void refusesWhatTheReaderCannotDo() {
        // The same output call fails before init and succeeds after it; ANT8 lies beyond the four
        // antennas that getAntennaPower lists.
        assertFalse(reader.output4On());
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));
        assertFalse(reader.setAntennaPower(AntennaEnum.ANT8, 20));
        assertTrue(reader.output4On());
    }
}
