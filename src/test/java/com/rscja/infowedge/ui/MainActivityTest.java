/*
 * Saves a configuration with an added Warehouse profile to the file and puts an empty one in
 * memory. It then launches MainActivity and checks that the launcher lists the profiles from the
 * file, so it must load from disk. Launching must also start WedgeService, built by hand as in the
 * boot test, and enable the wedge. Clicking a profile row makes it the profile the screens edit
 * and puts its name in the activity title. print walks the preference tree to print each row and
 * collect the profile titles.
 */
package com.rscja.infowedge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.service.WedgeService;
import com.rscja.infowedge.utils.AppUtils;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ScannerServiceApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Android launches the app: the launcher shows the saved configuration's profiles, starts the
 * wedge service, and a chosen profile becomes the one its screens edit. The test prints what the
 * launcher shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        ScanRun.newPhone("Zebra", new ScannerServiceApp());
    }

    @Test
    public void launcherShowsTheSavedProfilesAndStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.refreshInstalledApp(app);
        ConfigUtils.init(app);
        Config saved = new Config();
        // The default configuration holds Profile0 and Launcher, which are the first two names the
        // assertion below expects, followed by Warehouse.
        saved.setToDefault();
        saved.getProfiles().add(new Profile("Warehouse"));
        ConfigUtils.setConfig(saved);
        ConfigUtils.saveToFile();
        // With an empty configuration in memory, the launcher's list can only come from the file
        // just saved.
        ConfigUtils.setConfig(new Config());
        // The phone's system names the app in front, as it does on every switch.
        Settings.Global.putString(app.getContentResolver(), "RSCJA_FOREGROUND_ACTIVITY_CHANGED",
                app.getPackageName() + ":" + MainActivity.class.getName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WedgeService.class.getName(), started.getComponent().getClassName());
        // As in the boot test, the recorded start intent is turned into a created service so that
        // onCreate enables the wedge.
        ServiceController<WedgeService> service = Robolectric.buildService(WedgeService.class, started).create();
        assertTrue(DeviceManager.getInstance().isInfoWedgeEnabled());

        PreferenceFragmentCompat launcher = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        System.out.println(activity.getTitle());
        List<String> profiles = new ArrayList<>();
        print(launcher.getPreferenceScreen(), "", profiles);
        assertEquals(List.of("Profile0", "Launcher", "Warehouse"), profiles);
        // The launcher's enable switch must reflect that the service enabled the wedge.
        assertTrue(((TwoStatePreference) launcher.findPreference("enable_info_wedge")).isChecked());

        PreferenceGroup list = launcher.findPreference("profiles");
        // Index 2 is Warehouse, after Profile0 and Launcher, in the order the list printed.
        list.getPreference(2).performClick();
        // Idles so the click's posted work has run before the configured profile and the title are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warehouse", ConfigUtils.getCurrentConfigProfile().getName());
        assertEquals("Profile: Warehouse", activity.getTitle().toString());

        service.destroy();
    }

    /**
     * Prints each row of the launcher, a switch with its state, and collects the profile names.
     */
    private static void print(PreferenceGroup group, String indent, List<String> profiles) {
        // Nested groups are printed with two more spaces of indent and are walked recursively.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference row = group.getPreference(i);
            if (row instanceof PreferenceGroup) {
                print((PreferenceGroup) row, indent + "  ", profiles);
                continue;
            }
            // Switches get an "[on] " or "[off] " prefix, and other rows get none.
            String state = row instanceof TwoStatePreference ? (((TwoStatePreference) row).isChecked() ? "[on] " : "[off] ") : "";
            System.out.println(indent + state + row.getTitle() + (row.getSummary() != null ? " - " + row.getSummary() : ""));
            // Only direct children of the group keyed "profiles" are collected, because the key
            // checked is that of the group being walked.
            if ("profiles".equals(group.getKey()))
                profiles.add(row.getTitle().toString());
        }
    }
}
