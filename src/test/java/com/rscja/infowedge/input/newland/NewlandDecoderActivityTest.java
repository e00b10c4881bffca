/*
 * Drives the Newland reader screens under Robolectric with a scan session running. The launcher's
 * profile page opens the main reader screen, which starts the decoder list, and a list entry
 * starts a parameter page for a result. The test checks the list's categories and toggles
 * CODE128's Enable setting while both activities are recreated. It then hands the page's result
 * back to the recreated list. Reloading the saved file confirms that the profile's reader and the
 * engine's CODE128 attribute both hold the new value.
 */
package com.rscja.infowedge.input.newland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.rscja.infowedge.R;
import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.ui.ProfilePage;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.scanservice.dl.IBarcodeScanDL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader settings of the Newland engine, opened from the launcher's profile page: the decoders that the scanner
 * service reports, and a decoder's parameter changed on its page, kept in the profile and sent to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class NewlandDecoderActivityTest {

    @Test
    public void aDecoderIsSwitchedOnOnItsParameterPage() throws Exception {
        ScanRun run = new ScanRun("NEWLAND", config -> {}, ScanRun.OTHER_APP);
        // The screens are built only after the default 2D decoder list has its three entries and
        // no refresh is running, so the category counts checked below come from a finished list.
        run.until(() -> NewlandParamUtils.getDefaultDecoderBeans2D().size() == 3 && !NewlandParamUtils.isRefreshingDecoders());

        Intent intent = ProfilePage.open("configure_scanner_settings");
        // The main reader screen is set up only so that it starts the decoder list; that started
        // intent is what the list activity is built from.
        Robolectric.buildActivity(NewlandMainActivity.class, intent).setup();
        ActivityController<NewlandDecoderActivity> decoders = Robolectric.buildActivity(NewlandDecoderActivity.class,
                shadowOf(run.app).getNextStartedActivity()).setup();
        PreferenceFragmentCompat list = page(decoders.get());
        assertEquals(6, ((PreferenceGroup) list.findPreference("category_newland_1d_decoders")).getPreferenceCount());
        assertEquals(1, ((PreferenceGroup) list.findPreference("category_newland_other_decoders")).getPreferenceCount());
        // CODE128 has no icon before its Enable setting changes, so the icon checked after the
        // result is the sign of the change.
        assertEquals(null, list.findPreference("CODE128").getIcon());

        list.findPreference("CODE128").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(decoders.get()).getNextStartedActivityForResult();
        ActivityController<NewlandDecoderParamsActivity> params = Robolectric.buildActivity(NewlandDecoderParamsActivity.class,
                opened.intent).setup();
        assertEquals("CODE128", params.get().getSupportActionBar().getTitle().toString());
        decoders.recreate(); // the screen turns while the page is open
        params.recreate(); // and so does the page
        page(params.get()).findPreference("CODE128$Enable").performClick();
        // The back press sets the page's result, and the pause comes before the configuration is
        // read back from file.
        params.get().onBackPressed();
        params.pause();
        // the recreated list marks the decoder on the page's return
        ReflectionHelpers.callInstanceMethod(decoders.get(), "onActivityResult", from(int.class, opened.requestCode),
                from(int.class, shadowOf(params.get()).getResultCode()), from(Intent.class, shadowOf(params.get()).getResultIntent()));
        // The recorded request code, result code and intent are passed to onActivityResult
        // directly, so the recreated list is the one that receives them.
        assertNotNull(page(decoders.get()).findPreference("CODE128").getIcon());

        // Reading back from file shows the value was written to disk and not only held in memory.
        ConfigUtils.loadFromFile();
        NewlandReaderProfile reader = (NewlandReaderProfile) ConfigUtils.getProfile("Profile0").getBarcode().getReader();
        assertEquals(1, reader.getParamValue("CODE128$Enable"));
        assertEquals(1, ((IBarcodeScanDL) run.engine).getAttrHelpsBeans("CODE128").get(0).saveValue);
        run.stop();
    }

    /**
     * Returns the preference fragment hosted in R.id.settings; both the decoder list and the
     * parameter page place their page there.
     */
    private static PreferenceFragmentCompat page(androidx.fragment.app.FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }
}
