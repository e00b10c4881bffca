/*
 * Readies the configuration in ConfigUtils, writing defaults when none can be loaded, and starts
 * WedgeService in the foreground. ProfileListFragment rebuilds its profile entries on every
 * resume. Tapping an entry records it as the current config profile before ProfileDetailFragment
 * opens, and that page reads the profile back through ConfigUtils. The detail page passes the
 * profile's name on to the reader screens.
 */
package com.rscja.infowedge.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.IInputFactory;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.service.WedgeService;
import com.rscja.infowedge.utils.AppUtils;
import com.rscja.infowedge.utils.ConfigUtils;

/**
 * The launcher. It loads the configuration as WedgeService does, starts that service, and shows
 * the switch that enables the wedge above the configuration's profiles. Choosing a profile makes
 * it the one that the profile screens edit, and opens that profile's page.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.refreshInstalledApp(this);
        ConfigUtils.init(this);
        // When no configuration can be loaded, the defaults are written at once, so a file exists
        // from the first start.
        if (ConfigUtils.loadFromFile() == null) {
            ConfigUtils.getConfig().setToDefault();
            ConfigUtils.saveToFile();
        }
        // startForegroundService needs Android 8.0 (API 26) or later.
        startForegroundService(new Intent(this, WedgeService.class));

        // On recreation the fragment manager restores the list page itself, and replacing it again
        // would discard the restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new ProfileListFragment())
                    .commit();
        }
    }

    public static class ProfileListFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.profile_list_settings, rootKey);
            findPreference("enable_info_wedge").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the switch take the new state.
                    DeviceManager.getInstance().onInfoWedgeEnableChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            requireActivity().setTitle(R.string.app_name);
            ((SwitchPreferenceCompat) findPreference("enable_info_wedge")).setChecked(ConfigUtils.getConfig().isEnable());

            PreferenceCategory category = findPreference("profiles");
            // Cleared first, so returning to this page does not add the profiles a second time.
            category.removeAll();
            for (final Profile profile : ConfigUtils.getConfig().getProfiles()) {
                Preference preference = new Preference(requireContext());
                preference.setTitle(profile.getName());
                preference.setIcon(profile.isEnable() ? R.drawable.icon_profile_enable : R.drawable.icon_profile_disable);
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The name must be set before the detail page is created, because that
                        // page reads the current profile in onCreatePreferences and onResume.
                        ConfigUtils.setCurrentConfigProfileName(profile.getName());
                        getParentFragmentManager()
                                .beginTransaction()
                                .replace(android.R.id.content, new ProfileDetailFragment())
                                .addToBackStack(null)
                                .commit();
                        return true;
                    }
                });
                category.addPreference(preference);
            }
        }
    }

    /**
     * The page of the profile chosen in the list (ConfigUtils.getCurrentConfigProfile()).
     */
    public static class ProfileDetailFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.profile_detail_settings, rootKey);
            // The reader screens are those of the device's scan engine; they edit the profile they are given.
            IInputFactory factory = DeviceManager.getInstance().getInputFactory();
            setReaderIntent("configure_scanner_settings", factory.getSettingsMainActivityClass(), R.string.configure_scanner_settings_title);
            setReaderIntent("configure_scanner_decoders", factory.getSettingsDecoderActivityClass(), R.string.configure_scanner_decoders_title);
        }

        private void setReaderIntent(String key, Class activity, int title) {
            // The intents are built when the page is created, so they carry the name of the
            // profile that is current at that time. Each reader screen gets that name as
            // "ProfileName" and its title as "Title".
            findPreference(key).setIntent(new Intent(requireContext(), activity)
                    .putExtra("ProfileName", ConfigUtils.getCurrentConfigProfile().getName())
                    .putExtra("Title", getString(title)));
        }

        @Override
        public void onResume() {
            super.onResume();
            // The title is the page's heading text followed by the profile's name.
            requireActivity().setTitle(getString(R.string.profile_detail_title_head) + ConfigUtils.getCurrentConfigProfile().getName());
        }
    }
}
