/*
 * Drives the singleton MtkScanerLedLight with the model property set to a C72 on the 6765. It
 * checks that on, off and a single blink each become a "com.chengwei.scanled.statuschanged"
 * broadcast carrying the brightness in "value". It also checks that the auxiliary light switches a
 * DeviceAPI GPIO line on and then off.
 */
package com.rscja.team.mtk.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** MtkScanerLedLight reads the model once, when it is loaded: a C72 on the 6765, whose auxiliary light is GPIO 21. */
@RunWith(RobolectricTestRunner.class)
public class MtkScanerLedLightTest {

    @Test
    public void theScanLightIsBroadcastAndTheAuxiliaryLightIsAGpioLine() throws Exception {
        // The override is set before getInstance, the first use of the class in this test.
        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.C72");
        Application app = RuntimeEnvironment.getApplication();
        MtkScanerLedLight light = MtkScanerLedLight.getInstance();

        light.turnOn(app);
        light.turnOff(app);
        light.init2();
        light.blinkOnce(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Polls for up to 200 rounds of 10 ms, about two seconds, until four broadcasts are
        // recorded; if fewer arrive, sent.get(i) below throws.
        for (int i = 0; i < 200 && sent.size() < 4; i++) {
            Thread.sleep(10);
        }
        // The expected order is turnOn (0xFF), turnOff (0), then blinkOnce's on and off; init2
        // must send nothing in between.
        int[] values = {0xFF, 0, 0xFF, 0};
        for (int i = 0; i < values.length; i++) {
            // A missing "value" extra reads as -1, which matches none of the expected values.
            assertEquals("com.chengwei.scanled.statuschanged", sent.get(i).getAction());
            assertEquals(values[i], sent.get(i).getIntExtra("value", -1));
        }

        light.openAuxiliaryLight(app);
        assertEquals(true, DeviceAPI.getInstance().gpio.get(21));
        light.closeAuxiliaryLight(app);
        assertEquals(false, DeviceAPI.getInstance().gpio.get(21));
    }
}
