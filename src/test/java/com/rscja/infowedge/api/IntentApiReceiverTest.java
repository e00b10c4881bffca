/*
 * Another app drives the wedge only through broadcasts to one action, and the extra's key picks
 * the command. With the import screen in front the scanner is off; SET_CONFIG then overwrites the
 * profile named "" with intent output and trigger_mode 1. Switching to an unknown name has no
 * effect, while switching to "" makes TEMPORARY_PROFILE the working profile and powers the scanner
 * on. The order matters: each assertion depends on the broadcasts before it having run on the main
 * looper.
 */
package com.rscja.infowedge.api;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.BarcodeInFront;

/**
 * Another app drives the wedge through the Intent API as the import screen does: it configures the temporary
 * profile (intent output, continuous trigger), switches to it, and stops the scanning with a soft trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentApiReceiverTest {
    private static final String API = "com.symbol.infowedge.api.ACTION";

    /**
     * Builds one PLUGIN_CONFIG entry, with RESET_CONFIG passed as the string "true" rather than a
     * boolean.
     */
    private static Bundle plugin(String name, Bundle params) {
        Bundle plugin = new Bundle();
        plugin.putString("PLUGIN_NAME", name);
        plugin.putString("RESET_CONFIG", "true");
        plugin.putBundle("PARAM_LIST", params);
        return plugin;
    }

    @Test
    public void anAppConfiguresSwitchesAndStopsTheScanner() {
        ScanRun run = new ScanRun("Zebra", config -> { }, ScanRun.OTHER_APP);
        run.foreground("com.rscja.infowedge:com.rscja.infowedge.ui.ImportConfiguration");
        // foreground idles the main looper, so the scanner is already off when this runs, with no
        // waiting.
        assertEquals("POWER_OFF", run.state());

        Bundle intentParams = new Bundle();
        intentParams.putString("intent_output_enabled", "true");
        Bundle barcodeParams = new Bundle();
        barcodeParams.putInt("trigger_mode", 1);
        ArrayList<Bundle> plugins = new ArrayList<>();
        plugins.add(plugin("INTENT", intentParams));
        plugins.add(plugin("BARCODE", barcodeParams));
        Bundle config = new Bundle();
        config.putString("PROFILE_NAME", "");
        config.putString("CONFIG_MODE", "OVERWRITE");
        config.putParcelableArrayList("PLUGIN_CONFIG", plugins);
        run.app.sendBroadcast(new Intent(API).putExtra("com.symbol.infowedge.api.SET_CONFIG", config));
        run.app.sendBroadcast(new Intent(API).putExtra("com.symbol.infowedge.api.SWITCH_TO_PROFILE", "Missing"));
        // sendBroadcast only queues delivery on the main looper, so both broadcasts are handled
        // before the check.
        run.idle();
        // The unknown name "Missing" is not applied: the working profile is DiSaBlEdApP.
        assertEquals("DiSaBlEdApP", ConfigUtils.getCurrentWorkingProfile().getName());
        run.app.sendBroadcast(new Intent(API).putExtra("com.symbol.infowedge.api.SWITCH_TO_PROFILE", ""));
        run.poweredOn();
        assertEquals("TEMPORARY_PROFILE", ConfigUtils.getCurrentWorkingProfile().getName());

        BarcodeInFront.place("1/2:H4sIAAAA", "QR");
        run.pull();
        // Asks for the second data broadcast, so at least two results must have gone out while the
        // trigger runs on.
        assertEquals("1/2:H4sIAAAA", run.awaitSent("com.infowedge.data", 2).getStringExtra("data_string"));
        run.takeAway();
        run.app.sendBroadcast(new Intent(API).putExtra("com.symbol.infowedge.api.SOFT_SCAN_TRIGGER", "STOP_SCANNING"));
        // After the soft stop, the state settles back to POWER_ON.
        run.poweredOn();
        run.stop();
    }
}
