/*
 * Edits the parameters of one decoder, chosen by the code name in the launching intent. The
 * fragment asks NewlandParamUtils for that decoder's attributes and builds a switch for each
 * "switch" attribute and a numeric text field for each "edit" attribute. Each row starts from the
 * value in the current profile's Newland reader, or from the attribute's saveValue when the
 * profile has none. Each change is stored in the reader profile, or removed when it equals the
 * default, and marks the activity as changed so onPause writes the config file. Leaving by back or
 * up returns RESULT_OK with whether the decoder's enable switch ended on.
 */
package com.rscja.infowedge.input.newland;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.Reader;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.scanservice.dl.AttrHelpInfo;

import java.util.Locale;

public class NewlandDecoderParamsActivity extends AppCompatActivity {
    private static final String TAG = "NewlandParamsActivity";
    public static final String ACTIVITY_TITLE_TAG = "Title";
    public static final String CODE_NAME_TAG = "CodeName";
    public static final String DECODER_ENABLED_TAG = "DecoderEnabled";
    /**
     * Read by the fragment through getActivity() both when building rows and when storing changes.
     */
    private NewlandReaderProfile mReader;
    private String mCodeName;
    /**
     * Set by the fragment on every accepted change; onPause saves once and clears it, so many
     * edits in one visit cost a single file write.
     */
    private boolean changed = false;
    /**
     * Starts from the first switch attribute's value when the rows are built, then follows changes
     * to the switch whose key matches decoderEnableKey; onBackPressed returns it.
     */
    private boolean decoderEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which on recreation restores the fragment that reads mReader.
        Reader reader = ConfigUtils.getCurrentConfigProfile().getBarcode().getReader();
        if (reader instanceof NewlandReaderProfile)
            mReader = (NewlandReaderProfile) reader;
        super.onCreate(savedInstanceState);

        // Both extras are checked before the reader type, and any failure finishes the page before
        // a layout is set.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Logs.e(TAG, "onCreate(), bundle is null!");
            finish();
            return;
        }

        String title = bundle.getString(ACTIVITY_TITLE_TAG);
        mCodeName = bundle.getString(CODE_NAME_TAG);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(mCodeName)) {
            Logs.e(TAG, "onCreate(), title or code name is null!");
            finish();
            return;
        }

        if (!(reader instanceof NewlandReaderProfile)) {
            Logs.e(TAG, "onCreate(), reader type error!");
            finish();
            return;
        }

        setContentView(R.layout.settings_activity);
        // Only on first creation; a recreated activity gets its fragment back from the fragment
        // manager, built through the no-argument constructor.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new NewlandParamsFragment(mCodeName))
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause also covers leaving the page by means other than back, such as
        // switching apps.
        if (changed) {
            ConfigUtils.saveToFile();
            changed = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Routed through onBackPressed so the up arrow returns the same result as the back
            // key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Logs.d(TAG, "onBackPressed()");
        Intent intent = new Intent();
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // whatever result is set at that moment.
        intent.putExtra(DECODER_ENABLED_TAG, decoderEnabled);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    public static class NewlandParamsFragment extends PreferenceFragmentCompat {
        private String codeName;
        /**
         * Key of the decoder's enable attribute; a switch change with this key also updates the
         * activity's decoderEnabled.
         */
        private String decoderEnableKey;

        /** Used when the fragment is recreated; codeName comes back from its arguments. */
        public NewlandParamsFragment() {
            super();
        }

        /**
         * Storing the code name in arguments, not a field, lets the fragment manager hand it back
         * to the no-argument constructor's instance.
         */
        public NewlandParamsFragment(String codeName) {
            super();
            Bundle args = new Bundle();
            args.putString(CODE_NAME_TAG, codeName);
            setArguments(args);
        }

        /**
         * Limits the dialog keyboard to plain digits and selects the current text, so typing
         * replaces it.
         */
        private EditTextPreference.OnBindEditTextListener onBindEditTextListener = new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.selectAll();
            }
        };

        /**
         * Switches become 1 or 0 and text fields go through IntegerUtils.parseInt; any other
         * preference type is refused and keeps its old value.
         */
        private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                int value;
                NewlandReaderProfile readerProfile = ((NewlandDecoderParamsActivity) getActivity()).mReader;

                if (preference instanceof SwitchPreferenceCompat) {
                    value = (Boolean) newValue ? 1 : 0;
                    // A switch counts as the enable switch only when its key equals
                    // decoderEnableKey; this key stays empty if no decoder was found.
                    if (!TextUtils.isEmpty(decoderEnableKey)) {
                        if (decoderEnableKey.equals(preference.getKey())) {
                            ((NewlandDecoderParamsActivity) getActivity()).decoderEnabled = (Boolean) newValue;
                        }
                    }
                } else if (preference instanceof EditTextPreference) {
                    value = IntegerUtils.parseInt(newValue.toString());
                    // The summary shows the text as entered, not the parsed number.
                    preference.setSummary(newValue.toString());
                } else {
                    return false;
                }

                // Values equal to the default are removed instead of stored, so the profile holds
                // only overrides. For example, with a default of 1, turning the switch off stores
                // 0, and turning it back on removes the entry.
                if (value == NewlandParamUtils.getDefaultValue(preference.getKey())) {
                    readerProfile.removeParam(preference.getKey());
                } else {
                    readerProfile.setParamValue(preference.getKey(), value);
                }
                ((NewlandDecoderParamsActivity) getActivity()).changed = true;
                // Returning true lets the preference keep the new value.
                return true;
            }
        };

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            codeName = requireArguments().getString(CODE_NAME_TAG);
            setPreferencesFromResource(R.xml.newland_decoder_param_settings, rootKey);
            NewlandReaderProfile readerProfile = ((NewlandDecoderParamsActivity) getActivity()).mReader;

            // Chinese attribute names are used only for language zh with country CN; every other
            // locale gets the name field.
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            Boolean isChinese = locale.getLanguage().equals("zh") && locale.getCountry().equals("CN");

            NewlandParamUtils.DecoderBean decoderBean = NewlandParamUtils.findDecoder(codeName);
            // With no matching decoder the screen keeps only what the XML defines.
            if (decoderBean == null) {
                Logs.e(TAG, "onCreatePreferences(), findDecoder returns null!");
                return;
            }
            decoderEnableKey = decoderBean.getEnableItemKey();
            PreferenceScreen screen = getPreferenceScreen();
            for (int i = 0; i < decoderBean.listAttr.size(); i++) {
                AttrHelpInfo attrHelpInfo = decoderBean.listAttr.get(i);
                Logs.d(TAG, String.format("%s,%s,%s,%d,%s",
                        attrHelpInfo.name, attrHelpInfo.cnName, attrHelpInfo.type, attrHelpInfo.saveValue, attrHelpInfo.valueText));

                Preference preference;
                // Keys have the form codeName$attributeName, the same form used by setKey below
                // and by the default lookups. A result of -1 means no stored entry, so saveValue
                // is used instead.
                int value = readerProfile.getParamValue(codeName + "$" + attrHelpInfo.name);
                if (value == -1) {
                    value = attrHelpInfo.saveValue;
                }

                if (attrHelpInfo.type.equals("switch")) {
                    SwitchPreferenceCompat switchPreferenceCompat = new SwitchPreferenceCompat(getContext());
                    switchPreferenceCompat.setChecked(value != 0);
                    // Only the first attribute, when it is a switch, seeds decoderEnabled; later
                    // changes are matched through decoderEnableKey instead.
                    if (i == 0) {
                        ((NewlandDecoderParamsActivity) getActivity()).decoderEnabled = (value != 0);
                    }
                    preference = switchPreferenceCompat;
                } else if (attrHelpInfo.type.equals("edit")) {
                    EditTextPreference editTextPreference = new EditTextPreference(getContext());
                    editTextPreference.setSummary(String.valueOf(value));
                    editTextPreference.setText(String.valueOf(value));
                    editTextPreference.setDialogTitle(isChinese ? attrHelpInfo.cnName : attrHelpInfo.name);
                    editTextPreference.setOnBindEditTextListener(onBindEditTextListener);
                    preference = editTextPreference;
                } else {
                    // Attributes of any other type get no row.
                    continue;
                }
                preference.setTitle(isChinese ? attrHelpInfo.cnName : attrHelpInfo.name);
                preference.setIconSpaceReserved(false);
                // Not persistent, because values are kept in the reader profile through the change
                // listener.
                preference.setPersistent(false);
                preference.setKey(codeName + "$" + attrHelpInfo.name);
                preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
                screen.addPreference(preference);
            }
        }
    }
}
