/*
 * Screen for GS1 code formatting of the current profile, mapping preference keys to fields of the
 * profile's GS1 object. The refresh handler fills the preferences from that object, and the change
 * handler writes each edit back and sets configChanged. Both handlers also set the enabled state
 * of the replacement-string field from the stored GS option, so the field can be edited only while
 * that option equals 2.
 */
package com.rscja.infowedge.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.GS1Formatting;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;

//GS1 条码格式化
public class ProcessGS1CodeFormatting extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.settings, new SettingsFragment())
					.commit();
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public static class SettingsFragment extends PreferenceFragmentCompatEx {
		private static final String TAG = "SettingsFragment";

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.process_gs1_code_formatting, rootKey);
			initPreference();
		}

		@Override
		public void initPreference() {
			super.initPreference();
		}

		@Override
		public void refreshPreferences() {
			GS1Formatting gf = ConfigUtils.getCurrentConfigProfile().getGS1();
			refresh("enable_gs1_code_formatting", gf.isEnable());
			refresh("gs1_code_formatting_separate_decode_format", gf.isSeparate());
			refresh("gs1_code_formatting_separate_new_line", gf.isNewLine());
			refresh("gs1_code_formatting_gs_char_formatting", gf.getGs());
			refresh("gs1_code_formatting_replace_gs_character_setting", gf.getGsString());
			// Running this on refresh makes the field's enabled state match a freshly loaded
			// profile.
			findPreference("gs1_code_formatting_replace_gs_character_setting").setEnabled(gf.getGs() == 2);
		}

		@Override
		public boolean onPreferenceChanged(Preference preference, Object newValue) {
			GS1Formatting gf = ConfigUtils.getCurrentConfigProfile().getGS1();
			String value = newValue.toString();
			switch (preference.getKey()) {
			case "enable_gs1_code_formatting":
				gf.setEnable((boolean)newValue);
				break;
			case "gs1_code_formatting_separate_decode_format":
				gf.setSeparate((boolean)newValue);
				break;
			case "gs1_code_formatting_separate_new_line":
				gf.setNewLine((boolean)newValue);
				break;
			case "gs1_code_formatting_gs_char_formatting":
				// The list preference delivers its choice as text, which is parsed to int before
				// it is stored.
				gf.setGs(IntegerUtils.parseInt(newValue.toString()));
				updateListPreferenceSummary(preference, newValue.toString());
				// This is re-evaluated right after the new option is stored, so choosing 2 enables
				// the replacement field at once and any other choice disables it.
				findPreference("gs1_code_formatting_replace_gs_character_setting").setEnabled(gf.getGs() == 2);
				break;
			case "gs1_code_formatting_replace_gs_character_setting":
				gf.setGsString(value);
				preference.setSummary(value);
				break;
			default:
				// Unhandled keys return false without marking the config as changed.
				return false;
			}
			configChanged = true;
			return true;
		}

	}

}
