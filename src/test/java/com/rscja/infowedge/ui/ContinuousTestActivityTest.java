/*
 * Opens ContinuousTestActivity from the intent ProfilePage builds, as the launcher would, puts it
 * in front of a running wedge and runs one test made of exactly two scans. An extra IOutput
 * registered through OutputUtils removes the barcode as soon as the first read is output. That
 * makes the second scan a no-read that ends after the timeout set in the configuration. The output
 * is removed once the test is stopped. The counters, percentages, decode times and log are then
 * checked, and reset must zero them.
 */
package com.rscja.infowedge.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rscja.infowedge.R;
import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;
import com.rscja.infowedge.output.IOutput;
import com.rscja.infowedge.output.OutputUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.BarcodeInFront;

/**
 * The continuous test of a profile, opened from its page in the launcher: it scans on and on from a start and counts
 * the reads, the no-reads and the codes other than the one to compare with.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousTestActivityTest {

    @Test
    public void theContinuousTestCountsAReadAndANoRead() {
        // a scan that reads nothing ends after half a second
        ScanRun run = new ScanRun("Zebra", config -> ((ZebraReaderProfile) config.getProfiles().get(0).getBarcode()
                .getReader()).setParamValue(136, 5), ScanRun.OTHER_APP);
        Intent open = ProfilePage.open("profile_continuous_test");
        assertEquals(ContinuousTestActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ContinuousTestActivity> controller = Robolectric.buildActivity(ContinuousTestActivity.class, open).setup();
        ContinuousTestActivity screen = controller.get();
        run.foreground("com.rscja.infowedge:" + ContinuousTestActivity.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // the person holding the barcode takes it away as soon as it was read
        IOutput takenAway = (context, data) -> BarcodeInFront.remove();
        OutputUtils.addOutput(takenAway);
        // The compare check is turned on while the compare field is empty; the assertion after the
        // run shows the field then holds the first code read.
        screen.findViewById(R.id.check_compare_code).performClick();
        BarcodeInFront.place("4006381333931", "EAN13");
        screen.findViewById(R.id.button_start_continuous_test).performClick();
        // A total of 2 is one read plus one no-read, and the next click on the same button stops
        // the test.
        run.until(() -> text(screen, R.id.text_total_count).equals("2"));
        screen.findViewById(R.id.button_start_continuous_test).performClick();
        OutputUtils.removeOutput(takenAway);
        assertEquals("POWER_ON", run.state());
        assertEquals("Start", text(screen, R.id.button_start_continuous_test));

        assertEquals("4006381333931", text(screen, R.id.edit_compare_code));
        // Worked numbers: 1 read of 2 scans gives 50.00%, 1 no-read gives 50.00%, and 0 errors
        // because the only code read equals the compare code.
        assertEquals("1 50.00% 1 50.00% 0 0.00%", text(screen, R.id.text_success_count) + " "
                + text(screen, R.id.text_success_percent) + " " + text(screen, R.id.text_fail_count) + " "
                + text(screen, R.id.text_fail_percent) + " " + text(screen, R.id.text_error_count) + " "
                + text(screen, R.id.text_error_percent));
        // With a single successful read, the average decode time equals that read's decode time.
        assertEquals(text(screen, R.id.text_decode_time), text(screen, R.id.text_average_decode_time));
        // The log ends each scan with "\r\n" and records a no-read as "no read".
        assertEquals("4006381333931\r\nno read\r\n", text(screen, R.id.edit_scan_log));

        screen.findViewById(R.id.button_reset_test).performClick();
        // The reset must zero both the total and the success counter.
        assertEquals("0 0", text(screen, R.id.text_total_count) + " " + text(screen, R.id.text_success_count));
        controller.destroy();
        run.stop();
    }

    private static String text(ContinuousTestActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
