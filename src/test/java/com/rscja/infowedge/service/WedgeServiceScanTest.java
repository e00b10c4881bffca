/*
 * Drives WedgeService through ScanRun, which prepares the phone, lets a callback edit the
 * configuration and puts a named package:activity in front. It then feeds the service trigger
 * pulls, key states, foreground switches and screen broadcasts. Barcodes are made readable or
 * unreadable with BarcodeInFront. Results are checked as sent intents through awaitSent and sent,
 * and as scanner state strings from state(). The tests call poweredOn() after a scan before
 * changing the scene, and each test ends with stop().
 */
package com.rscja.infowedge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.AppActivity;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.scanservice.IBarcodeScanZebra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BarcodeInFront;

/**
 * The wedge service scans from the events of the phone's system: the trigger key, the app in front and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WedgeServiceScanTest {
    /**
     * Action of the intents the keystroke output sends, with the barcode in the "data" extra;
     * theProfileFollowsTheAppInFront shows that none go out once a profile turns keystroke off.
     */
    private static final String TYPED = "com.rscja.android.DATA_RESULT";

    /**
     * Binds the profile to every activity ("*") of one package, so bringing any activity of that
     * package to the front selects it. The trigger mode is passed as a number: 1 is continuous, 2
     * is press and hold and 3 is aim and scan, as eachTriggerModeScansAsItsStatesSay uses them.
     */
    private static Profile profile(String name, String app, int trigger) {
        Profile profile = new Profile(name);
        profile.getApp().add(new AppActivity(app, "*"));
        profile.getBarcode().setTrigger(trigger);
        return profile;
    }

    @Test
    public void theTriggerKeyScansAndTypesTheBarcode() {
        // An empty callback keeps the default configuration, so Profile0 handles OTHER_APP.
        ScanRun run = new ScanRun("Zebra", config -> { }, ScanRun.OTHER_APP);
        BarcodeInFront.place("4006381333931", "EAN13");
        run.pull();
        // The count argument is compared with all intents of that action sent in the run so far,
        // as the later calls with typed + 1 and typed + 2 show.
        Intent typed = run.awaitSent(TYPED, 1);
        assertEquals("4006381333931", typed.getStringExtra("data"));
        run.poweredOn();
        run.stop();
    }

    @Test
    public void eachTriggerModeScansAsItsStatesSay() throws Exception {
        ScanRun run = new ScanRun("Zebra", config -> {
            config.getProfiles().add(profile("Continuous", "com.example.continuous", 1));
            config.getProfiles().add(profile("Hold", "com.example.hold", 2));
            config.getProfiles().add(profile("Aim", "com.example.aim", 3));
        }, "com.example.continuous:com.example.continuous.Main");
        IBarcodeScanZebra engine = (IBarcodeScanZebra) run.engine;

        // continuous: a pull starts scans that go on while a barcode is in front; the next pull stops them
        BarcodeInFront.place("A1", "CODE128");
        run.pull();
        // Waiting for three intents while one barcode stays in front shows that the scan repeats
        // instead of ending after the first read.
        run.awaitSent(TYPED, 3);
        assertEquals("WORKING", run.state());
        // The barcode is taken away first, so the following pull is what ends the scanning and the
        // state can settle at POWER_ON.
        run.takeAway();
        run.pull();
        assertEquals("POWER_ON", run.state());

        // press and hold: the scan lasts while the key is down
        run.foreground("com.example.hold:com.example.hold.Main");
        // The number already sent, mostly from the continuous section, becomes the base for the
        // later counts, so the awaits below only match new reads.
        int typed = run.sent(TYPED).size();
        run.key(1);
        assertEquals("WORKING", run.state());
        run.key(0);
        assertEquals("POWER_ON", run.state());
        // The barcode is placed only after the key is down, so the read can only come from the
        // scan that the held key keeps going.
        run.key(1);
        BarcodeInFront.place("B2", "CODE128");
        assertEquals("B2", run.awaitSent(TYPED, typed + 1).getStringExtra("data"));
        run.poweredOn();
        run.key(0);

        // aim and scan (Zebra): the key down aims in picklist mode, the release scans
        run.foreground("com.example.aim:com.example.aim.Main");
        run.key(1);
        assertEquals(14, engine.getNumParameter(138));
        assertEquals(2, engine.getNumParameter(402));
        // After the release, parameter 138 must be back to 0, and "B2" is typed because it is
        // still in front from the hold section.
        run.key(0);
        assertEquals(0, engine.getNumParameter(138));
        assertEquals("B2", run.awaitSent(TYPED, typed + 2).getStringExtra("data"));
        run.stop();
    }

    @Test
    public void theProfileFollowsTheAppInFront() throws Exception {
        ScanRun run = new ScanRun("Zebra", config -> {
            Profile stock = profile("Stock", "com.example.stock", 0);
            ((ZebraReaderProfile) stock.getBarcode().getReader()).setParamValue(8, 0);
            stock.getIntent().setEnable(true);
            stock.getKeystroke().setEnable(false);
            config.getProfiles().add(stock);
            Profile reading = profile("Reading", "com.example.reader", 0);
            reading.getBarcode().setEnable(false);
            config.getProfiles().add(reading);
            config.getDisabledApps().add(new AppActivity("com.example.camera", "*"));
        }, "com.example.notes:com.example.notes.Main");
        IBarcodeScanZebra engine = (IBarcodeScanZebra) run.engine;
        // The notes app matches no profile, so Profile0 works and parameter 8 keeps its value of
        // 1.
        assertEquals("Profile0", ConfigUtils.getCurrentWorkingProfile().getName());
        assertEquals(1, engine.getNumParameter(8));

        // the stock app's profile: its reader parameters (Code 128 off) and its outputs
        run.foreground(ScanRun.OTHER_APP);
        // The foreground switch alone applies the Stock profile's parameter 8 = 0 to the engine,
        // before any scan.
        assertEquals(0, engine.getNumParameter(8));
        BarcodeInFront.place("4006381333931", "EAN13");
        run.pull();
        // Stock's intent output sends action "com.infowedge.data" with the barcode in
        // "data_string", while its disabled keystroke output leaves TYPED empty.
        assertEquals("4006381333931", run.awaitSent("com.infowedge.data", 1).getStringExtra("data_string"));
        run.poweredOn();
        assertTrue(run.sent(TYPED).isEmpty());

        // a disabled app powers the scanner off at once
        run.foreground("com.example.camera:com.example.camera.Main");
        // The state goes straight to POWER_OFF here, unlike screen off, which passes through
        // POWERING_OFF first.
        assertEquals("POWER_OFF", run.state());
        assertFalse(run.scanner.isOpen());

        // the app's own scan test screen scans with the profile being configured, its other screens not at all
        ConfigUtils.setCurrentConfigProfileName("Stock");
        run.foreground("com.rscja.infowedge:com.rscja.infowedge.ui.ProfileDemoActivity");
        run.poweredOn();
        assertEquals("Stock", ConfigUtils.getCurrentWorkingProfile().getName());
        run.foreground("com.rscja.infowedge:com.rscja.infowedge.ui.MainActivity");
        // The app's other screens get the working profile named as it stands here, "DiSaBlEdApP",
        // which matches none of the configured profiles.
        assertEquals("DiSaBlEdApP", ConfigUtils.getCurrentWorkingProfile().getName());

        // back from a profile without barcode input before the scanner is off: Profile0's parameters again
        run.foreground(ScanRun.OTHER_APP);
        run.poweredOn();
        run.foreground("com.example.reader:com.example.reader.Main");
        // The Reading profile has barcode input off, so the scanner starts powering off. Switching
        // back before POWER_OFF returns to POWER_ON and must reapply Profile0's parameter 8 = 1
        // instead of keeping Stock's 0.
        assertEquals("POWERING_OFF", run.state());
        run.foreground("com.example.notes:com.example.notes.Main");
        assertEquals("POWER_ON", run.state());
        assertEquals(1, engine.getNumParameter(8));
        run.stop();
    }

    @Test
    public void theScannerPowerFollowsTheScreen() {
        ScanRun run = new ScanRun("Zebra", config -> { }, ScanRun.OTHER_APP);
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run.idle();
        // Screen off first puts the scanner in POWERING_OFF; until() then polls until it reaches
        // POWER_OFF and the scanner is closed.
        assertEquals("POWERING_OFF", run.state());
        run.until(() -> "POWER_OFF".equals(run.state()));
        assertFalse(run.scanner.isOpen());
        BarcodeInFront.place("4006381333931", "EAN13");
        // This pull happens while the scanner is off. Screen on alone keeps it off, and only
        // ACTION_USER_PRESENT powers it on again.
        run.pull();
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run.idle();
        assertEquals("POWER_OFF", run.state());

        run.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        run.poweredOn();
        // The pull made while the scanner was off produced nothing and is not replayed, so a new
        // pull is needed to read the barcode.
        assertTrue(run.sent(TYPED).isEmpty());
        run.pull();
        assertEquals("4006381333931", run.awaitSent(TYPED, 1).getStringExtra("data"));
        run.stop();
    }
}
