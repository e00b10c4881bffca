/*
 * Shows a preference screen for the Zebra reader of one profile and writes edits into that reader
 * object. onCreate reads the profile name, title and XML resource name from the extras, checks
 * that the profile's reader is a ZebraReaderProfile, and hosts a ZebraSettingsFragment built from
 * that resource. The fragment maps each key "zebra_param_<num>" to a parameter number. It loads
 * values from the reader on each resume and, on change, stores or removes the value and sets the
 * activity's changed flag. onPause saves the whole config once when that flag is set.
 */
package com.rscja.infowedge.input.zebra;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;
import com.rscja.infowedge.utils.Logs;

public class ZebraSettingsActivity extends AppCompatActivity {

    private static final String TAG = "ZebraSettingActivity";

    public static final String ACTIVITY_TITLE_TAG = "Title";
    public static final String Fragment_RES_TAG = "FragmentRes";
    public static final String PROFILE_NAME_TAG = "ProfileName";

    public String profileName = "";

    /**
     * Set by the fragment whenever the reader's parameters are altered, and cleared in onPause
     * after saving, so a visit that changes nothing writes nothing.
     */
    private boolean changed = false;

    /**
     * Assigned in onCreate from the loaded profile; the fragment reads and edits it only through
     * activity.mReader.
     */
    private ZebraReaderProfile mReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Logs.e(TAG, "onCreate(), bundle is null!");
            finish();
            return;
        }
        profileName = bundle.getString(PROFILE_NAME_TAG);
        String title = bundle.getString(ACTIVITY_TITLE_TAG);
        String resId = bundle.getString(Fragment_RES_TAG);
        // Resolves the layout XML by its name; 0 means no such resource, and the check below then
        // ends the activity.
        int resFragment = getResources().getIdentifier(resId, "xml", getPackageName());

        // A missing profile name or an unresolved resource ends the activity before any content is
        // set.
        if (profileName == null || profileName.isEmpty() || resFragment == 0) {
            Logs.e(TAG, "onCreate(), profile name error!");
            finish();
            return;
        }
        Logs.d(TAG, "onCreate(), profile name=" + profileName);

        Profile config = ConfigUtils.getProfile(profileName);
        Reader reader = config.getBarcode().getReader();
        // Only a Zebra reader can be edited here; any other reader type closes the activity.
        if (!(reader instanceof ZebraReaderProfile)) {
            Logs.e(TAG, "onCreate(), reader type error!");
            finish();
            return;
        }
        mReader = (ZebraReaderProfile) reader;


        setContentView(R.layout.settings_activity);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, which takes its resource id from its arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new ZebraSettingsFragment(resFragment))
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (title != null && !title.isEmpty()) {
                actionBar.setTitle(title);
            }
        }
    }

    public static class ZebraSettingsFragment extends PreferenceFragmentCompat {

        private static final String TAG = "ZebraMainFragment";

        /**
         * Takes the text after "zebra_param_" as the parameter number (key "zebra_param_136" gives
         * 136) and turns the new value into an int: a switch gives 1 or 0, list and text values
         * are parsed. A default value removes the entry, an out-of-range value is rejected with a
         * toast, and any other value is stored. Returning false keeps the widget at its old value.
         */
        private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ZebraSettingsActivity activity = (ZebraSettingsActivity) getActivity();
                ZebraReaderProfile reader = activity.mReader;
                String num_str = preference.getKey().replace("zebra_param_", "");
                int param_num = IntegerUtils.parseInt(num_str);
                int param_val = 0;

                if (preference instanceof SwitchPreferenceCompat) {
                    param_val = Boolean.parseBoolean(newValue.toString()) ? 1 : 0;

                } else if (preference instanceof ListPreference) {
                    ListPreference lp = (ListPreference) preference;
                    param_val = IntegerUtils.parseInt(newValue.toString());

                    updateListPreferenceSummary(lp, newValue.toString());

                } else if (preference instanceof EditTextPreference) {
                    EditTextPreference etp = (EditTextPreference) preference;
                    param_val = IntegerUtils.parseInt(newValue.toString());

                    // The text summary changes only for an in-range value; an invalid one is
                    // rejected further down.
                    if (ZebraParamUtils.isParamValValid(param_num, param_val))
                        etp.setSummary(newValue.toString());
                }

                Logs.d(TAG, "onPreferenceChange(), num=" + param_num + ", val=" + param_val);

                // The default test comes before the range test, so a default is always accepted
                // and removed rather than stored; the list then holds only non-default values, and
                // refresh shows the default through the -1 sentinel.
                if (param_val == ZebraParamUtils.getParameterDefaultValue(param_num))
                    reader.removeParam(param_num);
                else {
                    // A rejected value returns false before changed is set, so nothing is saved
                    // for it.
                    if (!ZebraParamUtils.isParamValValid(param_num, param_val)) {
                        ZebraParamUtils.ZebraParam param = ZebraParamUtils.findParamByNum(param_num);
                        if (param == null) {
                            Logs.e(TAG, "onPreferenceChange(), param is null!");
                        } else
                            Toast.makeText(getContext(),
                                    getString(R.string.param_value_out_of_range) + String.format("  (%d - %d)", param.getMinVal(), param.getMaxVal()),
                                    Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    reader.setParamValue(param_num, param_val);
                }
                activity.changed = true;

                return true;
            }
        };

        /**
         * Forces a numeric keyboard and selects the current text so that typing replaces it.
         */
        private EditTextPreference.OnBindEditTextListener onBindEditTextListener = new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.selectAll();
            }
        };

        private int resId;

        /** Used when the fragment is recreated; resId comes back from its arguments. */
        public ZebraSettingsFragment() {
        }

        /**
         * Carries the resource id in the arguments, not only in a field, so the no-argument
         * constructor can rebuild the fragment after recreation.
         */
        public ZebraSettingsFragment(int resId) {
            Bundle args = new Bundle();
            args.putInt(Fragment_RES_TAG, resId);
            setArguments(args);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // requireArguments throws IllegalStateException when no arguments were set.
            this.resId = requireArguments().getInt(Fragment_RES_TAG);
            Logs.d(TAG, "onCreatePreferences(), resId=" + this.resId);
            setPreferencesFromResource(this.resId, rootKey);

            // Must follow setPreferencesFromResource, since it walks the screen that call builds.
            initPreferences();
        }

        @Override
        public void onResume() {
            Logs.d(TAG, "onResume()");
            super.onResume();

            // Reloads from the reader on every resume, so values changed while this screen was
            // hidden show up when it returns.
            refreshPreferences();
        }

        /**
         * 初始化时，设置以下内容:
         * <ul>
         * <li>Logo不占位</li>
         * <li>设置preference change 监听</li>
         * <li>设置EditText preference的bind edit text listener</li>
         * </ul>
         */
        private void initPreferences() {
            // Visits only the screen's direct children; a preference nested inside a category gets
            // no listener or settings here.
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            int prefCount = preferenceScreen.getPreferenceCount();

            Logs.d(TAG, "initPreferences(), count=" + prefCount);

            for (int i = 0; i < prefCount; i++) {
                Preference pref = preferenceScreen.getPreference(i);

                pref.setIconSpaceReserved(false);  // 不留空显示logo
                // Non-persistent, so nothing goes to SharedPreferences and the reader stays the
                // only store of these values.
                pref.setPersistent(false);
                pref.setOnPreferenceChangeListener(onPreferenceChangeListener);

                if (pref instanceof EditTextPreference) {
                    EditTextPreference etp = (EditTextPreference) pref;
                    etp.setOnBindEditTextListener(onBindEditTextListener);

                } else if (pref instanceof Preference) {
                    Intent intent = pref.getIntent();
                    String profile = intent != null ? intent.getStringExtra(ZebraSettingsActivity.PROFILE_NAME_TAG) : null;
                    if (intent != null && profile == null) {
                        intent.putExtra(ZebraSettingsActivity.PROFILE_NAME_TAG, ((ZebraSettingsActivity) getActivity()).profileName);
                    }
                }
            }
        }

        /**
         * 显示页面原始值
         * <ul>
         * <li>如果参数没有数值(即没有设置过，为默认值)，显示该参数的默认值</li>
         * <li>如果参数的值不在取值范围内，那么设置为默认值</li>
         * </ul>
         */
        private void refreshPreferences() {
            // For each "zebra_param_" key, an unset value (-1) shows the default, and a stored
            // out-of-range value is replaced by the default in the reader and flagged for saving.
            // Then the widget is filled by type: a switch is checked when the value is non-zero, a
            // list selects the value and shows its entry, a text field shows the number, and any
            // other preference shows enabled or disabled.
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            int prefCount = preferenceScreen.getPreferenceCount();
            ZebraSettingsActivity activity = (ZebraSettingsActivity) getActivity();
            ZebraReaderProfile reader = activity.mReader;
            Logs.d(TAG, "refreshPreferences()");

            for (int i = 0; i < prefCount; i++) {
                Preference pref = preferenceScreen.getPreference(i);
                String key = pref.getKey();

                if (!key.startsWith("zebra_param_"))
                    continue;
                String num_str = key.replace("zebra_param_", "");
                int param_num = 0;

                // A NumberFormatException from the suffix parse skips that key after logging it.
                try {
                    param_num = IntegerUtils.parseInt(num_str);
                } catch (NumberFormatException e) {
                    Logs.e(TAG, "refreshPreferences(), parse param num error! key=" + key);
                    e.printStackTrace();
                    continue;
                }

                int param_value = reader.getParamValue(param_num);
                if (param_value == -1)
                    param_value = ZebraParamUtils.getParameterDefaultValue(param_num);
                else {
                    if (!ZebraParamUtils.isParamValValid(param_num, param_value)) {
                        Logs.i(TAG, "refreshPreferences(), param value invalid, num=" + param_num + ", value=" + param_value);

                        param_value = ZebraParamUtils.getParameterDefaultValue(param_num);
                        // Unlike the change listener, this writes the default back with
                        // setParamValue, so it stays stored; it also fires the reader's listener,
                        // and changed makes onPause save the correction.
                        reader.setParamValue(param_num, param_value);
                        activity.changed = true;
                    }
                }

                if (pref instanceof SwitchPreferenceCompat) {
                    SwitchPreferenceCompat sp = (SwitchPreferenceCompat) pref;
                    sp.setChecked(param_value == 0 ? false : true);

                } else if (pref instanceof ListPreference) {
                    ListPreference lp = (ListPreference) pref;
                    lp.setValue(String.valueOf(param_value));
                    updateListPreferenceSummary(lp, String.valueOf(param_value));

                } else if (pref instanceof EditTextPreference) {
                    EditTextPreference etp = (EditTextPreference) pref;
                    etp.setText(String.valueOf(param_value));
                    etp.setSummary(String.valueOf(param_value));

                } else if (pref instanceof Preference) {
                    pref.setSummary(getString(param_value == 0 ? R.string.zebra_disabled : R.string.zebra_enabled));

                }

            }
        }

        /**
         * Shows the label whose entry value equals value, and leaves the summary as it was when
         * none matches. E.g. entry values {"0","1"} with value "1" shows entries[1].
         */
        private void updateListPreferenceSummary(ListPreference pref, String value) {
            for (int j = 0; j < pref.getEntryValues().length; j++) {
                if (value.equals(pref.getEntryValues()[j])) {
                    pref.setSummary(pref.getEntries()[j]);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves on every pause with pending edits, not only when finishing, so edits survive the
        // activity going to the background; clearing the flag stops later pauses from saving
        // again.
        super.onPause();

        if (changed) {
            ConfigUtils.saveToFile();
            changed = false;
        }
    }


}
