/*
 * Checks the boot path under Robolectric: a boot-completed broadcast must start WedgeService,
 * whose onCreate is then run by hand through a ServiceController so its effects can be checked.
 * Those effects are a foreground notification, a saved configuration file, one content observer on
 * the foreground-activity setting and a registered IntentApiReceiver, with the wedge enabled.
 * Destroying the service must clear the enable flag in DeviceManager and in the configuration read
 * back from the file.
 */
package com.rscja.infowedge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.api.IntentApiReceiver;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ScannerServiceApp;

import java.io.File;

/**
 * At boot the wedge service starts in the foreground, saves the default configuration, registers
 * its observers and receivers and enables the wedge; stopping it disables the wedge.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Before
    public void setUp() {
        // Runs before the test so the broadcast reaches a phone prepared by ScanRun.newPhone, with
        // the ScannerServiceApp in place.
        ScanRun.newPhone("Zebra", new ScannerServiceApp());
    }

    @Test
    public void bootStartsTheWedgeService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric queues the broadcast on the paused main looper. Without this idle the
        // receiver has not run yet, and getNextStartedService below would find no intent.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the startService intent and does not create the service, which
        // is why the service is built from this intent below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WedgeService.class.getName(), started.getComponent().getClassName());
        // create() runs onCreate, and every following assertion depends on the work done there.
        ServiceController<WedgeService> service = Robolectric.buildService(WedgeService.class, started).create();

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(new File(ConfigUtils.SAVE_PATH).exists());
        assertTrue(ConfigUtils.getConfig().isEnable());
        assertTrue(DeviceManager.getInstance().isInfoWedgeEnabled());
        // Exactly one observer is expected, so a second registration on the same setting would
        // also fail this check.
        assertEquals(1, shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Global.getUriFor("RSCJA_FOREGROUND_ACTIVITY_CHANGED")).size());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof IntentApiReceiver
                        && r.intentFilter.hasAction("com.symbol.infowedge.api.ACTION")));

        // onDestroy must write the disabled state to disk, because the last assertion reloads the
        // configuration from the file rather than reading it from memory.
        service.destroy();
        assertFalse(DeviceManager.getInstance().isInfoWedgeEnabled());
        assertFalse(ConfigUtils.loadFromFile().isEnable());
    }
}
