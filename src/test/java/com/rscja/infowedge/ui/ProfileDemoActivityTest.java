package com.rscja.infowedge.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.rscja.infowedge.R;
import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.IntentOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BarcodeInFront;

/**
 * The scan test of a profile, opened from its page in the launcher: while it is in front, a scan goes out by that
 * profile's intent output and the screen shows what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileDemoActivityTest {

    @Test
    public void theScanTestShowsWhatTheProfileSends() {
        // Profile0 sends by intent, its action and data names left empty: the defaults stand for them
        ScanRun run = new ScanRun("Zebra", config -> {
            // Profile 0 is the first entry in the list, the same profile that ProfilePage opens.
            IntentOutput intent = config.getProfiles().get(0).getIntent();
            intent.setEnable(true);
            intent.setAction("");
            intent.setData("");
        }, ScanRun.OTHER_APP);
        // Goes through the launcher as a user would. The assert checks that the entry really
        // starts the demo screen before the screen is built from that intent.
        Intent open = ProfilePage.open("profile_scan_test");
        assertEquals(ProfileDemoActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ProfileDemoActivity> screen = Robolectric.buildActivity(ProfileDemoActivity.class, open).setup();
        // The screen is named as the app in front only after it is set up, so the scan below is
        // sent by this profile.
        run.foreground("com.rscja.infowedge:" + ProfileDemoActivity.class.getName());

        BarcodeInFront.place("4006381333931", "EAN13");
        run.pull();
        TextView shown = screen.get().findViewById(R.id.text_view_broadcast);
        // Delivery is asynchronous, so the test polls. Each field name is followed by a colon and
        // two spaces.
        run.until(() -> shown.getText().toString().contains("Data:  4006381333931\nSource:  scanner\n"));
        run.poweredOn();

        // the screen's scan button scans as the trigger key does
        BarcodeInFront.place("DOCK-5000", "CODE39");
        screen.get().findViewById(R.id.button_start_scan).performClick();
        run.until(() -> shown.getText().toString().contains("Data:  DOCK-5000\n"));
        run.poweredOn();
        screen.destroy();
        // Ends the run after the screen is gone.
        run.stop();
    }
}
