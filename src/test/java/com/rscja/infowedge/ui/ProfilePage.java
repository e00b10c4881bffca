package com.rscja.infowedge.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the launcher as a user opens a profile screen, Profile0's page, then one entry.
 */
public class ProfilePage {

    /**
     * Returns the intent of the screen that the entry with this key starts.
     */
    public static Intent open(String entryKey) {
        // A fresh launcher is built for each call, so the key must belong to Profile0's page.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) launcher.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ((PreferenceGroup) list.findPreference("profiles")).getPreference(0).performClick();
        // Runs the fragment change posted by the click. After it, the fragment at
        // android.R.id.content is the profile's page, not the list.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) launcher.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        page.findPreference(entryKey).performClick();
        // Robolectric records the started activity instead of launching it. This returns null if
        // the entry started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
