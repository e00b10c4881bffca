/*
 * Shows one settings row per Newland decoder, grouped into 1D, 2D and other categories. A row
 * shows a check icon when that decoder is enabled in the current config profile's Newland reader.
 * The activity takes the reader from the current profile and closes if the reader is not a
 * NewlandReaderProfile or if the 1D decoder list is empty. The fragment reaches the reader through
 * its host's mReader, so that field must be set before the fragment builds its rows. Tapping a row
 * opens NewlandDecoderParamsActivity for that decoder. The result comes back through an
 * activity-result launcher, which updates the icon of the row remembered in lastClickPreference;
 * that row is saved by key across recreation.
 */
package com.rscja.infowedge.input.newland;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.List;

public class NewlandDecoderActivity extends AppCompatActivity {
    private static final String TAG = "NewlandDecoderActivity";
    /**
     * Set only when the current profile's reader is a NewlandReaderProfile; it stays null
     * otherwise, and the activity then finishes.
     */
    private NewlandReaderProfile mReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which on recreation restores the fragment that reads mReader.
        Reader reader = ConfigUtils.getCurrentConfigProfile().getBarcode().getReader();
        if (reader instanceof NewlandReaderProfile)
            mReader = (NewlandReaderProfile) reader;
        super.onCreate(savedInstanceState);

        // The type check comes after super.onCreate because an activity must call super.onCreate
        // even when it finishes and returns early.
        if (!(reader instanceof NewlandReaderProfile)) {
            Logs.e(TAG, "onCreate(), reader type error!");
            finish();
            return;
        }

        setContentView(R.layout.settings_activity);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding a new one would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new NewlandDecoderFragment())
                    .commit();
        }

        // Only the 1D list is checked here. When it is empty there is nothing to list, so the page
        // shows a warning and closes even though the fragment was already committed.
        if (NewlandParamUtils.getDefaultDecoderBeans1D().size() == 0) {
            Toast.makeText(this, getText(R.string.no_decoders_warning), Toast.LENGTH_SHORT).show();
            finish();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow only closes this page; rows never write the profile themselves, and the
        // parameter page saves its own changes.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class NewlandDecoderFragment extends PreferenceFragmentCompat {
        /**
         * Row whose parameter page was launched last, so the result callback knows which icon to
         * change; it is null until a row is clicked and is looked up again by key after
         * recreation.
         */
        private Preference lastClickPreference;

        /**
         * The enabled state is shown only by the icon, a check mark when on and no icon when off;
         * nothing is stored by this method.
         */
        private void setPreferenceEnabled(Preference preference, boolean enabled) {
            if (enabled) {
                preference.setIcon(R.drawable.ic_baseline_check_circle_24);
            } else {
                preference.setIcon(null);
            }
        }

        private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return NewlandParamUtils.setParamValue(preference.getKey(), (Boolean) newValue ? 1 : 0);
            }
        };

        /**
         * The row is recorded before launching because the result arrives later, possibly after
         * recreation. Returning true marks the click handled, so the preference does not also
         * start its intent on its own.
         */
        private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                Logs.d(TAG, "onPreferenceClick(), preference=" + preference.getKey());
                lastClickPreference = preference;
                launcher.launch(preference.getIntent());
                return true;
            }
        };

        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.newland_decoder_settings, rootKey);
            // On recreation this runs inside the activity's super.onCreate, so it relies on
            // mReader having been assigned before that call.
            NewlandReaderProfile readerProfile = ((NewlandDecoderActivity) getActivity()).mReader;

            List<NewlandParamUtils.DecoderBean> decoderBeans;
            PreferenceCategory category;

            // Each pass pairs one NewlandParamUtils list with the category of the same kind
            // declared in newland_decoder_settings.
            for (int i = 0; i < 3; i++) { // 1D, 2D, others
                if (i == 0) {
                    decoderBeans = NewlandParamUtils.getDefaultDecoderBeans1D();
                    category = findPreference("category_newland_1d_decoders");
                } else if (i == 1) {
                    decoderBeans = NewlandParamUtils.getDefaultDecoderBeans2D();
                    category = findPreference("category_newland_2d_decoders");
                } else {
                    decoderBeans = NewlandParamUtils.getDefaultDecoderBeansOthers();
                    category = findPreference("category_newland_other_decoders");
                }

                for (NewlandParamUtils.DecoderBean decoderBean : decoderBeans) {
                    Preference preference = new Preference(getContext());
                    // The code name is the key, which is how the clicked row is found again with
                    // findPreference after recreation.
                    preference.setKey(decoderBean.codeEnableInfo.codeName);
                    // getParamValue gives -1 when the profile holds no entry for the key, and then
                    // the decoder's own default decides. The parameter page removes entries equal
                    // to the default. For example, a stored 0 shows no icon even for a decoder
                    // that is on by default, while no entry plus a default of on shows the check.
                    int enableValue = readerProfile.getParamValue(decoderBean.getEnableItemKey());
                    boolean isEnabled = enableValue == 1 ||
                            (enableValue == -1 && decoderBean.isEnabled());
                    setPreferenceEnabled(preference, isEnabled);
                    // The parameter activity finishes at once if either the title or the code name
                    // extra is empty; the intent is passed to launcher from the click listener
                    // rather than started by the preference.
                    preference.setIntent(new Intent(Intent.ACTION_VIEW)
                                    .setPackage("com.rscja.infowedge")
                                    .setClass(getContext(), NewlandDecoderParamsActivity.class)
                                    .putExtra(NewlandDecoderParamsActivity.ACTIVITY_TITLE_TAG, decoderBean.codeEnableInfo.fullCodeName)
                                    .putExtra(NewlandDecoderParamsActivity.CODE_NAME_TAG, decoderBean.codeEnableInfo.codeName));
                    preference.setOnPreferenceClickListener(onPreferenceClickListener);
                    preference.setTitle(decoderBean.codeEnableInfo.fullCodeName);
                    // Not persistent: the state lives in the reader profile, not in
                    // SharedPreferences.
                    preference.setPersistent(false);
                    category.addPreference(preference);
                }
            }

            // After recreation, point the result callback at the row whose page is still open.
            if (savedInstanceState != null) {
                String lastClickKey = savedInstanceState.getString("last_click_preference_key");
                // If no row had been clicked before recreation the key is absent and
                // lastClickPreference stays null.
                if (lastClickKey != null) {
                    lastClickPreference = findPreference(lastClickKey);
                }
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the key is saved; the Preference object itself is rebuilt by
            // onCreatePreferences and found again from this key.
            if (lastClickPreference != null) {
                outState.putString("last_click_preference_key", lastClickPreference.getKey());
            }
        }

        /**
         * Registered in a field initializer so it exists before the fragment is created, as
         * registerForActivityResult requires.
         */
        ActivityResultLauncher launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Logs.d(TAG, "onActivityResult, code=" + result.getResultCode());
                        // Only RESULT_OK carries the enabled flag. The parameter page sets it when
                        // left by back or the up arrow; any other result leaves the icon
                        // unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();

                            // A missing extra reads as false and would clear the icon.
                            Boolean decoderEnabled = intent.getBooleanExtra(NewlandDecoderParamsActivity.DECODER_ENABLED_TAG, false);
                            Logs.d(TAG, "onActivityResult(), decoderEnabled=" + decoderEnabled);
                            setPreferenceEnabled(lastClickPreference, decoderEnabled);
                        }
                    }
                });
    }
}
