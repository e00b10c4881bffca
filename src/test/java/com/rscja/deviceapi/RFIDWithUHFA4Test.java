/*
 * Exercises the RFIDWithUHFA4 singleton under Robolectric on two reported devices. It checks the
 * effects through the recording maps of the qcom DeviceAPI's uhf object (outputs, leds,
 * ledsSwitchedOn), not through any hardware. Each test first calls report, which rewrites the
 * static platform and model, drops the cached singletons, empties the recording maps and builds a
 * fresh facade. setUp saves the static platform and model, and tearDown frees the reader and puts
 * both back, so the shared configuration is left as it was found.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** The A4 (URA4) facade on the device's own serial port: its GPIO lines, buzzer, antennas and LEDs. */
@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA4Test {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A reference to the live map the uhf object writes output levels into, keyed by line name.
     * report empties it with clear rather than replacing it, so this reference keeps seeing every
     * write.
     */
    private final Map<String, Integer> outputs = DeviceAPI.getInstance().uhf.outputs;
    private String model, platform;
    private RFIDWithUHFA4 reader;

    /** The device reports this platform and model, and the facade and its reader are made anew for them. */
    private RFIDWithUHFA4 report(String platform, String model) throws Exception {
        // The property and the two static fields are set to the same platform and model, so every
        // place the configuration can be read from agrees for this test.
        ShadowSystemProperties.override("ro.cw.model", platform + ".3568.A4");
        ReflectionHelpers.setStaticField(DeviceConfiguration_qcom.Platform.class, "platform", platform);
        ReflectionHelpers.setStaticField(DeviceConfiguration_qcom.class, "model", model);
        // Both cached singletons are nulled so that getInstance below builds a new facade and
        // backend for the model just reported, not one built for an earlier test.
        ReflectionHelpers.setStaticField(com.rscja.team.qcom.deviceapi.RFIDWithUHFA8Qcom.class, "instance5", null);
        ReflectionHelpers.setStaticField(RFIDWithUHFA4.class, "single", null);
        // The recording maps are emptied before the facade is built, so later assertions see only
        // what this test's facade did.
        DeviceAPI.getInstance().uhf.leds.clear();
        DeviceAPI.getInstance().uhf.ledsSwitchedOn.clear();
        outputs.clear();
        return RFIDWithUHFA4.getInstance();
    }

    @Before
    public void setUp() {
        // These are the values in place before any test changed them; tearDown restores them.
        model = ReflectionHelpers.getStaticField(DeviceConfiguration_qcom.class, "model");
        platform = ReflectionHelpers.getStaticField(DeviceConfiguration_qcom.Platform.class, "platform");
    }

    @After
    public void tearDown() {
        // Every test assigns reader through report, so it is set here; it is freed before the
        // statics are restored, while the configuration still matches the model it was built for.
        reader.free();
        ReflectionHelpers.setStaticField(DeviceConfiguration_qcom.class, "model", model);
        ReflectionHelpers.setStaticField(DeviceConfiguration_qcom.Platform.class, "platform", platform);
    }

    @Test
    public void pausesTheTcpServiceAndDrivesTheLinesAndTheBuzzer() throws Exception {
        reader = report("qualcomm", DeviceConfiguration_qcom.A8_8953_90);
        // This is set after the facade is built but before init, so init sees the TCP service as
        // enabled and sends the pause broadcast checked next.
        ShadowSystemProperties.override("persist.sys.uhf.service.enable", "1");
        assertTrue(reader.init(context));
        // This is the first broadcast the shadow application recorded, which makes the pause the
        // first thing init sends.
        Intent pause = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.cw.reader.TcpServiceDisable", pause.getAction());
        assertEquals("cn.cw.uhf.tcpserver", pause.getPackage());

        assertTrue(reader.output1On());
        assertTrue(reader.output2On());
        assertTrue(reader.output3On());
        assertTrue(reader.output4On());
        assertTrue(reader.outputWgData0On());
        assertTrue(reader.outputWgData1On());
        assertTrue(reader.output2Off());
        assertTrue(reader.outputWgData1Off());
        // Of the four numbered outputs only output2 was switched off, and the only 0 among the
        // four numbered lines is A8UhfOutput4, which ties output2 to that line; in the same way,
        // the 0 under A4WgData1 ties outputWgData1 to it.
        assertEquals(Map.of("A8UhfOutput3", 1, "A8UhfOutput4", 0, "A4OptoCoupler3", 1, "A4OptoCoupler4", 1,
                "A4WgData0", 1, "A4WgData1", 0), outputs);
        assertTrue(reader.output1Off());
        assertTrue(reader.output3Off());
        assertTrue(reader.output4Off());
        assertTrue(reader.outputWgData0Off());
        // A sum of 0 means all six lines were written back to 0: the four Off calls above plus the
        // two earlier ones cover every line in the map.
        assertEquals(0, outputs.values().stream().mapToInt(Integer::intValue).sum());
        // the inputs are a file of the device (sysfs), which this machine does not have
        assertNull(reader.inputStatus());

        // buzzer(3, 20, 20) is expected to record 3 switch-ons under key 102, the same count as
        // its first argument.
        reader.buzzer(3, 20, 20);
        assertEquals(3, (int) DeviceAPI.getInstance().uhf.ledsSwitchedOn.get(102));
        // Enabling ANT4 shows at index 3 of getANT's zero-based list and sets the leds entry under
        // key 4.
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT4, true))));
        assertTrue(reader.getANT().get(3).isEnable());
        assertTrue(DeviceAPI.getInstance().uhf.leds.get(4));
    }

    @Test
    public void lightsTheEightAntennaLedsOfTheA4C8() throws Exception {
        // This test does not set the TCP service property, so init on this model is checked
        // without it.
        reader = report("rockchip", DeviceConfiguration_qcom.A4C8_RK_3568_110);
        assertTrue(reader.init(context));
        // On this model, init alone turns on the leds entry 103, and the explicit free below turns
        // it off again before the check; tearDown then frees the reader a second time.
        assertTrue(DeviceAPI.getInstance().uhf.leds.get(103));
        assertTrue(reader.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT6, true))));
        assertTrue(DeviceAPI.getInstance().uhf.leds.get(6));
        reader.free();
        assertEquals(false, DeviceAPI.getInstance().uhf.leds.get(103));
    }
}
