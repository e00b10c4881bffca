/*
 * Checks that switching the wedge off outlives a restart of the launcher and WedgeService. The
 * launcher starts the service, and the test builds the service from the intent the launcher
 * started. It clicks the "enable_info_wedge" switch and destroys both. It then relaunches and
 * checks that the config, the switch and a newly started service all stay disabled. It also checks
 * that Profile0's barcode reader comes back as a ZebraReaderProfile.
 */
package com.rscja.infowedge.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.service.WedgeService;
import com.rscja.infowedge.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.ScannerServiceApp;

/**
 * The configuration lives in Config.json: the wedge switched off on the launcher is off again
 * after a restart, and the readers come back as this engine's type.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a newly set-up "Zebra" phone.
        ScanRun.newPhone("Zebra", new ScannerServiceApp());
    }

    @Test
    public void aChangeSurvivesARestart() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting up the launcher is what starts WedgeService; the next line takes that
        // started-service intent so the service is built the way the launcher asked for it.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<WedgeService> service = Robolectric.buildService(WedgeService.class,
                shadowOf(app).getNextStartedService()).create();
        // The wedge is on before the switch is touched, so the later assertFalse shows the click's
        // effect.
        assertTrue(DeviceManager.getInstance().isInfoWedgeEnabled());

        enableSwitch(launcher).performClick();
        assertFalse(DeviceManager.getInstance().isInfoWedgeEnabled());
        // Destroying the service and then the launcher stands for a restart; nothing from the
        // first launch stays alive for the checks below.
        service.destroy();
        launcher.destroy();

        // Replaces the held Config with a new instance before the second launch.
        ConfigUtils.setConfig(new Config());
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ConfigUtils.getConfig().isEnable());
        assertTrue(ConfigUtils.getProfile("Profile0").getBarcode().getReader() instanceof ZebraReaderProfile);
        assertFalse(enableSwitch(launcher).isChecked());
        // The relaunched launcher starts the service again, and the service made from that intent
        // must also come up disabled.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(WedgeService.class, started).create();
        assertFalse(DeviceManager.getInstance().isInfoWedgeEnabled());
    }

    /**
     * Looks up the switch in the preference fragment at android.R.id.content; it is called again
     * after the relaunch to reach the new activity's switch.
     */
    private static TwoStatePreference enableSwitch(ActivityController<MainActivity> launcher) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) launcher.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return fragment.findPreference("enable_info_wedge");
    }
}
