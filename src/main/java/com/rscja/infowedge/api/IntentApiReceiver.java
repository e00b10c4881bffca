/*
 * Carries Intent API requests into the InfoWedge configuration and the running scanner. onReceive
 * checks three extras independently, so one intent can carry any mix of them. They always run in
 * the fixed order: config, then profile switch, then soft scan trigger. setConfig changes the
 * Profile object returned by ConfigUtils.getProfile and then calls ConfigUtils.saveToFile. The
 * other two actions work through the DeviceManager singleton and only while InfoWedge is enabled.
 */
package com.rscja.infowedge.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rscja.infowedge.config.Barcode;
import com.rscja.infowedge.config.IntentOutput;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.state.WorkingState;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;

/**
 * The Intent API that other apps (and the import screen) drive with broadcasts of
 * com.symbol.infowedge.api.ACTION. It carries out SET_CONFIG, SWITCH_TO_PROFILE and
 * SOFT_SCAN_TRIGGER; an empty profile name names the temporary profile.
 */
public class IntentApiReceiver extends BroadcastReceiver {
    private static final String TAG = "IntentApiReceiver";

    /**
     * These are extra keys, not actions. onReceive never checks the intent's action, only whether
     * each key is present.
     */
    public static final String EXTRA_SET_CONFIG = "com.symbol.infowedge.api.SET_CONFIG";
    public static final String EXTRA_SWITCH_TO_PROFILE = "com.symbol.infowedge.api.SWITCH_TO_PROFILE";
    public static final String EXTRA_SOFT_SCAN_TRIGGER = "com.symbol.infowedge.api.SOFT_SCAN_TRIGGER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.d(TAG, "onReceive(), action=" + intent.getAction());
        // The checks are separate ifs, not else-ifs. A SET_CONFIG in the same intent is therefore
        // applied before a SWITCH_TO_PROFILE, so the switch sees the profile already changed.
        if (intent.hasExtra(EXTRA_SET_CONFIG)) {
            setConfig(intent.getBundleExtra(EXTRA_SET_CONFIG));
        }
        if (intent.hasExtra(EXTRA_SWITCH_TO_PROFILE)) {
            // getStringExtra returns null when the extra holds a non-String value, and profileName
            // maps that null to the temporary profile, just as it maps an empty name.
            switchToProfile(profileName(intent.getStringExtra(EXTRA_SWITCH_TO_PROFILE)));
        }
        if (intent.hasExtra(EXTRA_SOFT_SCAN_TRIGGER)) {
            softScanTrigger(intent.getStringExtra(EXTRA_SOFT_SCAN_TRIGGER));
        }
    }

    /**
     * Null and "" both become Profile.TEMPORARY_PROFILE_NAME. Any other value passes unchanged,
     * including " ", which is not empty.
     */
    private static String profileName(String name) {
        return name == null || name.isEmpty() ? Profile.TEMPORARY_PROFILE_NAME : name;
    }

    /**
     * Each plugin of PLUGIN_CONFIG ("INTENT" or "BARCODE") is reset to its defaults when
     * RESET_CONFIG is "true", then takes the values of its PARAM_LIST.
     */
    private void setConfig(Bundle bundle) {
        // Because of the same mapping, a bundle without PROFILE_NAME edits the temporary profile.
        Profile profile = ConfigUtils.getProfile(profileName(bundle.getString("PROFILE_NAME")));
        // No profile is created for an unknown name. The whole bundle is dropped and nothing is
        // saved.
        if (profile == null) {
            Logs.w(TAG, "setConfig(), no profile, name=" + bundle.getString("PROFILE_NAME"));
            return;
        }
        ArrayList<Bundle> plugins = bundle.getParcelableArrayList("PLUGIN_CONFIG");
        // A missing plugin list also returns before saveToFile, so the file is not rewritten.
        if (plugins == null) {
            return;
        }
        for (Bundle plugin : plugins) {
            String name = plugin.getString("PLUGIN_NAME");
            // Only the exact text "true" resets. "TRUE", a missing key, or a Boolean true stored
            // under the key (getString gives null for it) all keep the current settings.
            boolean reset = "true".equals(plugin.getString("RESET_CONFIG"));
            Bundle params = plugin.getBundle("PARAM_LIST");
            // An absent PARAM_LIST becomes an empty bundle. A plugin that only resets still works,
            // and the containsKey checks below need no null test.
            if (params == null) {
                params = new Bundle();
            }
            Logs.d(TAG, "setConfig(), profile=" + profile.getName() + ", plugin=" + name + ", reset=" + reset);
            // Plugin names other than INTENT and BARCODE, including null, match neither branch and
            // are skipped without error.
            if ("INTENT".equals(name)) {
                if (reset) {
                    // Reset replaces the whole IntentOutput before params are read. With reset
                    // true, only the keys given in PARAM_LIST differ from a new IntentOutput.
                    profile.setIntent(new IntentOutput());
                }
                if (params.containsKey("intent_output_enabled")) {
                    // parseBoolean is true only for "true" in any letter case. For example, "yes"
                    // gives false, and a key present with a null value gives "null" from value()
                    // and so false.
                    profile.getIntent().setEnable(Boolean.parseBoolean(value(params, "intent_output_enabled")));
                }
            } else if ("BARCODE".equals(name)) {
                if (reset) {
                    profile.setBarcode(new Barcode());
                }
                if (params.containsKey("trigger_mode")) {
                    // Going through value() means both the string "1" and the integer 1 reach
                    // IntegerUtils.parseInt as the text "1".
                    profile.getBarcode().setTrigger(IntegerUtils.parseInt(value(params, "trigger_mode")));
                }
            }
        }
        // This save runs once after all plugins, even when the list was empty or named no known
        // plugin.
        ConfigUtils.saveToFile();
    }

    /**
     * A parameter as text, whether it was put as a string or as a number.
     */
    private static String value(Bundle params, String key) {
        // params.get returns the stored object whatever its type. A String "2" and an Integer 2
        // both give "2", a Boolean true gives "true", and a null value gives "null".
        return String.valueOf(params.get(key));
    }

    private void switchToProfile(String name) {
        Logs.d(TAG, "switchToProfile(), name=" + name);
        // The switch is ignored when InfoWedge is disabled or the named profile does not exist, so
        // a bad name leaves the working profile unchanged.
        if (DeviceManager.getInstance().isInfoWedgeEnabled() && ConfigUtils.getProfile(name) != null) {
            DeviceManager.getInstance().changeWorkingProfile(name);
        }
    }

    /**
     * STOP_SCANNING ends a scan in progress, as a release of the trigger key does.
     */
    private void softScanTrigger(String command) {
        Logs.d(TAG, "softScanTrigger(), command=" + command);
        // Only STOP_SCANNING is acted on; any other command is just logged. The stop also requires
        // the current input state to be the working state, compared by its toString against
        // WorkingState.NAME.
        if ("STOP_SCANNING".equals(command) && DeviceManager.getInstance().isInfoWedgeEnabled()
                && WorkingState.NAME.equals(DeviceManager.getInstance().getInputContext().getState().toString())) {
            // Passes key code 0 to onKeyUp of the state that getState returns at this call.
            DeviceManager.getInstance().getInputContext().getState().onKeyUp(0);
        }
    }
}
