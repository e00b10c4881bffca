/*
 * Settings screens built on this class keep their values outside SharedPreferences. initPreference
 * walks the preference tree once, after the screen has been set: otherwise getPreferenceScreen
 * gives null and the walk throws. Subclasses override onPreferenceChanged to store each accepted
 * value and set configChanged, and override refreshPreferences to push stored values back through
 * the refresh overloads. onPause then writes the configuration through ConfigUtils.saveToFile at
 * most once per pause.
 */
package com.rscja.infowedge.ui;

import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.rscja.infowedge.utils.ConfigUtils;

/**
 * A settings page whose values live in the configuration, not in SharedPreferences: a change goes
 * to onPreferenceChanged, onResume shows the profile's values through refreshPreferences, and
 * onPause saves the configuration once if a change was made.
 */
public abstract class PreferenceFragmentCompatEx extends PreferenceFragmentCompat {

    /**
     * Set by subclasses when a value is accepted. onPause saves only while it is true and then
     * clears it, so several edits in one visit give a single save.
     */
    protected boolean configChanged = false;

    /**
     * A single listener is shared by every preference that initPreferenceGroup visits. Its return
     * value decides whether the widget takes the new value into its own state.
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Forwards to the overridable hook, so subclasses need no listener of their own.
            return onPreferenceChanged(preference, newValue);
        }
    };

    /**
     * Attached only through setEditTextPreferenceNumberEditor. Each time the dialog's EditText is
     * bound, it gets a digits-only keyboard and its current text is selected, so typing replaces
     * the text instead of appending to it.
     */
    private EditTextPreference.OnBindEditTextListener onBindEditTextListener = new EditTextPreference.OnBindEditTextListener() {
        @Override
        public void onBindEditText(@NonNull EditText editText) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.selectAll();
        }
    };

    /**
     * Every preference, categories and their children included: no icon space, not persistent, and
     * its changes go to onPreferenceChanged.
     */
    public void initPreference() {
        initPreferenceGroup(getPreferenceScreen());
    }

    /**
     * Recurses into categories and nested screens so that their children get the same setup. With
     * persistence off, a value changes only in the widget and in whatever onPreferenceChanged
     * stores.
     */
    private void initPreferenceGroup(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            pref.setIconSpaceReserved(false);
            pref.setPersistent(false);
            pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
            if (pref instanceof PreferenceGroup) {
                initPreferenceGroup((PreferenceGroup) pref);
            }
        }
    }

    /**
     * Returns true when the new value is taken.
     */
    public boolean onPreferenceChanged(Preference preference, Object newValue) {
        // The default rejects every change, so a subclass that does not override this leaves all
        // widgets as they were.
        return false;
    }

    /**
     * Empty hook, called from onResume so that values changed elsewhere show again when the page
     * returns.
     */
    public void refreshPreferences() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause, once per pause, only when a change was accepted since the last
        // save.
        if (configChanged) {
            ConfigUtils.saveToFile();
            configChanged = false;
        }
    }

    /**
     * Throws ClassCastException when the key names no two-state preference, and
     * NullPointerException when findPreference finds nothing for the key.
     */
    void refresh(String key, boolean value) {
        ((TwoStatePreference) findPreference(key)).setChecked(value);
    }

    /**
     * The text is also shown as the summary.
     */
    void refresh(String key, String value) {
        EditTextPreference pref = findPreference(key);
        pref.setText(value);
        pref.setSummary(value);
    }

    /**
     * List entries hold their values as strings, so the int is converted: for example, 2 selects
     * the entry whose value is "2" and shows that entry's label as the summary.
     */
    void refresh(String key, int value) {
        ListPreference pref = findPreference(key);
        pref.setValue(String.valueOf(value));
        updateListPreferenceSummary(pref, String.valueOf(value));
    }

    void setEditTextPreferenceNumberEditor(String key) {
        ((EditTextPreference) findPreference(key)).setOnBindEditTextListener(onBindEditTextListener);
    }

    void updateListPreferenceSummary(Preference preference, String value) {
        ListPreference pref = (ListPreference) preference;
        int index = pref.findIndexOfValue(value);
        // A value missing from the list gives index -1, which leaves the previous summary in
        // place.
        if (index >= 0) {
            pref.setSummary(pref.getEntries()[index]);
        }
    }
}
