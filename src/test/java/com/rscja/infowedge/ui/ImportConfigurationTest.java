/*
 * Checks configuration import end to end under Robolectric with the Zebra engine running. A
 * configuration holding a profile with a Newland reader is zipped, split into 300-character parts
 * and shuffled. Each part is then placed as a QR code in front of the scanner while the import
 * screen is in the foreground. Afterwards the screen shows a success dialog and one checkbox per
 * part, and the saved file equals the shared configuration with its reader turned into a Zebra
 * one. A second test drives the joiner directly to show that the parts of a broken message are
 * dropped when a new message begins.
 */
package com.rscja.infowedge.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.AppActivity;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.newland.NewlandReaderProfile;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;
import com.rscja.infowedge.utils.CheckFlowLayout;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.StringUtils;
import com.rscja.scanservice.IBarcodeScanZebra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import standin.BarcodeInFront;

/**
 * The import of a configuration, opened from the launcher's list: the screen has the wedge scan on and on into its
 * intent, joins the parts "i/n:chunk" of the barcodes in any order and saves the configuration they hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportConfigurationTest {
    private static final String DATA = "com.infowedge.data";

    @Test
    public void partsScannedInAnyOrderBecomeTheSavedConfiguration() throws Exception {
        ScanRun run = new ScanRun("Zebra", config -> { }, ScanRun.OTHER_APP);
        // shared from a device with another scan engine
        Config shared = new Config();
        shared.setToDefault();
        Profile stock = new Profile("Stock");
        stock.getApp().add(new AppActivity("com.example.stock", "*"));
        stock.getBDF().setPrefix("S-");
        stock.getBarcode().setReader(new NewlandReaderProfile());
        shared.getProfiles().add(stock);
        // The fixed seed makes the shuffled order the same on every run.
        List<String> parts = StringUtils.splitString(shared.toZip(), 300);
        Collections.shuffle(parts, new Random(6));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((PreferenceFragmentCompat) launcher.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("import_configuration").performClick();
        Intent open = shadowOf(run.app).getNextStartedActivity();
        ActivityController<ImportConfiguration> screen = Robolectric.buildActivity(ImportConfiguration.class, open).setup();
        // The import screen must be in the foreground and the engine powered on before any barcode
        // is placed. The 200 ms idle lets the screen's pending main-thread work run first.
        run.foreground("com.rscja.infowedge:" + ImportConfiguration.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        run.poweredOn();

        for (String part : parts) {
            BarcodeInFront.place(part, "QR");
            // The reference comparison matches the first element only, so only that part is
            // pulled. The loop waits until each part appears as broadcast data before placing the
            // next one.
            if (part == parts.get(0))
                run.pull();
            run.until(() -> run.sent(DATA).stream().anyMatch(i -> part.equals(i.getStringExtra("data_string"))));
        }
        run.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The configuration was imported and saved", message());
        assertEquals(parts.size(), ((CheckFlowLayout) screen.get().findViewById(R.id.layout_scan_result)).getCheckBoxCount());
        // The saved profile carries a Zebra reader, so the expected JSON is made by swapping the
        // reader on the shared object before comparing.
        stock.getBarcode().setReader(new ZebraReaderProfile());
        assertEquals(shared.toJson(), new String(Files.readAllBytes(Paths.get(ConfigUtils.SAVE_PATH))));

        // a part whose text is no configuration is refused
        run.takeAway();
        // The take-away and the 500 ms idle end the earlier scan. Resetting ShadowDialog makes the
        // next wait see only a new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowDialog.reset();
        // This is a single-part message whose text holds no configuration, so the saved file must
        // stay as it was.
        BarcodeInFront.place("1/1:QUJD", "QR");
        run.pull();
        run.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The barcodes do not hold a configuration", message());
        assertEquals(shared.toJson(), new String(Files.readAllBytes(Paths.get(ConfigUtils.SAVE_PATH))));

        // this device's engine reads by the imported profile, whose reader tells the wedge of a change at once
        ConfigUtils.setCurrentConfigProfileName("Stock");
        run.foreground(ScanRun.OTHER_APP);
        ((ZebraReaderProfile) ConfigUtils.getProfile("Stock").getBarcode().getReader()).setParamValue(8, 0);
        assertEquals(0, ((IBarcodeScanZebra) run.engine).getNumParameter(8));
        screen.destroy();
        run.stop();
    }

    @Test
    public void aNewMessageAfterALostPartIsJoinedWithoutTheOldParts() {
        List<String> joined = new java.util.ArrayList<>();
        StringUtils.OnJoinResultListener listener = new StringUtils.OnJoinResultListener() {
            public void onJoinStart(int partCount) { }
            public void onJoinResult(int partIndex) { }
            public void onJoinEnd(int ret, String content) { joined.add(content); }
        };
        StringUtils joiner = new StringUtils();
        // After 1/3 and 3/3 the message still lacks its second part. The next 1/3 starts a new
        // message and drops A and C, so X, Y and Z join into the only result, XYZ.
        for (String part : new String[]{"1/3:A", "3/3:C", "1/3:X", "2/3:Y", "3/3:Z"})
            joiner.joinString(part, listener);
        assertEquals(Collections.singletonList("XYZ"), joined);
    }

    /**
     * Reads the text in the standard message view of the latest dialog.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
