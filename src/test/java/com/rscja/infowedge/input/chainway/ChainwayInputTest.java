/*
 * Saves a configuration whose first profile sets reader parameter 293 to 0 and enables intent
 * output. It then reads the values back from the engine binder and checks that a CODE128 scan
 * arrives as a data broadcast.
 */
package com.rscja.infowedge.input.chainway;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;
import com.rscja.scanservice.IBarcodeScanCW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BarcodeInFront;

/**
 * On a device with the CW engine the wedge sets the profile's reader parameters and scans through IBarcodeScanCW.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainwayInputTest {

    @Test
    public void theCwEngineScansWithTheProfilesParameters() throws Exception {
        ScanRun run = new ScanRun("CW", config -> {
            Profile profile = config.getProfiles().get(0);
            ((ZebraReaderProfile) profile.getBarcode().getReader()).setParamValue(293, 0);
            profile.getIntent().setEnable(true);
        }, ScanRun.OTHER_APP);
        IBarcodeScanCW engine = (IBarcodeScanCW) run.engine;
        assertEquals(0, engine.getNumParameter(293));
        // Parameter 136 is not edited, so its value of 30 comes from the default configuration.
        assertEquals(30, engine.getNumParameter(136));

        BarcodeInFront.place("LOT-42", "CODE128");
        run.pull();
        Intent sent = run.awaitSent("com.infowedge.data", 1);
        assertEquals("LOT-42", sent.getStringExtra("data_string"));
        // CODE128 goes out as symbology 3, the same number OutputUtilsTest expects.
        assertEquals(3, sent.getIntExtra("symbology", -1));
        run.stop();
    }
}
