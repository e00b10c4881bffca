/*
 * Saves a first profile that turns the QR decoder off with the string key "QR$Enable" and enables
 * intent output. Once the decoder lists have loaded, it checks the value the engine holds, then
 * checks an EAN13 scan arrives as a data broadcast.
 */
package com.rscja.infowedge.input.newland;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.Profile;
import com.rscja.scanservice.dl.IBarcodeScanDL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BarcodeInFront;

/**
 * On a device with the Newland (DL) engine the wedge reads the engine's decoders and applies the profile's decoder
 * settings through the scanner service.
 */
@RunWith(RobolectricTestRunner.class)
public class NewlandInputTest {

    @Test
    public void theNewlandEngineScansWithTheProfilesDecoderSettings() throws Exception {
        ScanRun run = new ScanRun("NEWLAND", config -> {
            Profile profile = config.getProfiles().get(0);
            ((NewlandReaderProfile) profile.getBarcode().getReader()).setParamValue("QR$Enable", 0);
            profile.getIntent().setEnable(true);
        }, ScanRun.OTHER_APP);
        IBarcodeScanDL engine = (IBarcodeScanDL) run.engine;
        // The decoder lists fill in after power-on, so the test waits until there are three 2D
        // decoders and the refresh flag is cleared before it reads anything.
        run.until(() -> NewlandParamUtils.getDefaultDecoderBeans2D().size() == 3 && !NewlandParamUtils.isRefreshingDecoders());
        assertEquals(6, NewlandParamUtils.getDefaultDecoderBeans1D().size());
        // The first QR attribute's saveValue is the 0 written from the profile.
        assertEquals(0, engine.getAttrHelpsBeans("QR").get(0).saveValue);

        BarcodeInFront.place("4006381333931", "EAN13");
        run.pull();
        Intent sent = run.awaitSent("com.infowedge.data", 1);
        assertEquals("4006381333931", sent.getStringExtra("data_string"));
        // EAN13 goes out as symbology 7.
        assertEquals(7, sent.getIntExtra("symbology", -1));
        run.stop();
    }
}
