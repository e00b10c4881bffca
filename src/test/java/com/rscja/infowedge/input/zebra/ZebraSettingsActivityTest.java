/*
 * Tests the Zebra reader screens under Robolectric, on a phone freshly set up with the Zebra
 * engine before each test. One case edits the main settings page, where parameter 136 refuses a
 * value outside 5 to 99 with a toast. The other switches Code 128 off on its own screen and checks
 * that the decoder list shows this after a resume. In both cases the screen is paused and the
 * configuration file is reloaded, so the assertions check what reached Profile0's reader on disk.
 */
package com.rscja.infowedge.input.zebra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.ui.ProfilePage;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ScannerServiceApp;

/**
 * The reader settings of the Zebra engine, opened from the launcher's profile page: a parameter
 * changed on a screen is kept in the profile's reader and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraSettingsActivityTest {

    @Before
    public void setUp() {
        // Each test starts from this setup with the Zebra engine, so the summaries read first are
        // the starting values.
        ScanRun.newPhone("Zebra", new ScannerServiceApp());
    }

    @Test
    public void mainSettingsKeepTheTimeoutInItsRange() {
        Intent intent = ProfilePage.open("configure_scanner_settings");
        assertEquals(ZebraMainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ZebraMainActivity> screen = Robolectric.buildActivity(ZebraMainActivity.class, intent).setup();
        PreferenceFragmentCompat page = page(screen.get());
        assertEquals("30", page.findPreference("zebra_param_136").getSummary());

        // 50 is accepted here and clicking 716 switches that parameter to 1. The rejected 4 below
        // must leave 50 in place, which the reload confirms.
        page.findPreference("zebra_param_136").callChangeListener("50");
        page.findPreference("zebra_param_716").performClick();
        // 4 is below the lower bound of 5, so the listener returns false and a toast names the
        // range.
        assertEquals(false, page.findPreference("zebra_param_136").callChangeListener("4"));
        assertEquals("Value out of range  (5 - 99)", ShadowToast.getTextOfLatestToast());
        screen.pause();

        ConfigUtils.loadFromFile();
        ZebraReaderProfile reader = (ZebraReaderProfile) ConfigUtils.getProfile("Profile0").getBarcode().getReader();
        assertEquals(50, reader.getParamValue(136));
        assertEquals(1, reader.getParamValue(716));
    }

    @Test
    public void aDecoderIsSwitchedOffOnItsOwnScreen() {
        Intent intent = ProfilePage.open("configure_scanner_decoders");
        ActivityController<ZebraDecoderActivity> decoders = Robolectric.buildActivity(ZebraDecoderActivity.class, intent).setup();
        assertEquals("Enabled", page(decoders.get()).findPreference("zebra_param_8").getSummary());

        page(decoders.get()).findPreference("zebra_param_8").performClick();
        Intent code128 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A decoder entry starts the shared settings screen and names the fragment resource to
        // show in the FragmentRes extra.
        assertEquals("zebra_decoder_code128", code128.getStringExtra("FragmentRes"));
        ActivityController<ZebraSettingsActivity> screen = Robolectric.buildActivity(ZebraSettingsActivity.class, code128).setup();
        assertEquals("Code 128", screen.get().getSupportActionBar().getTitle().toString());
        screen.recreate(); // the screen turns
        page(screen.get()).findPreference("zebra_param_8").performClick();
        screen.pause();

        // The list's summary changes from Enabled to Disabled only after the list is paused and
        // resumed.
        decoders.pause().resume();
        assertEquals("Disabled", page(decoders.get()).findPreference("zebra_param_8").getSummary());
        ConfigUtils.loadFromFile();
        assertEquals(0, ((ZebraReaderProfile) ConfigUtils.getProfile("Profile0").getBarcode().getReader()).getParamValue(8));
    }

    /**
     * ZebraMainActivity and ZebraDecoderActivity are both passed here, so both are
     * ZebraSettingsActivity subtypes.
     */
    private static PreferenceFragmentCompat page(ZebraSettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }
}
