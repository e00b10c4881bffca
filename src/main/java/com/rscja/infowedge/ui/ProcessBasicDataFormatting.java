/*
 * Screen for basic data formatting of the current profile, where one preference fragment maps
 * preference keys to fields of the profile's BDF object. refreshPreferences copies the stored
 * values into the preferences. onPreferenceChanged writes each change back, updates the summary of
 * text fields and sets configChanged. The two character counts are shown as strings and parsed
 * back to integers.
 */
package com.rscja.infowedge.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.BasicDataFormatting;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;

//基本数据处理
public class ProcessBasicDataFormatting extends AppCompatActivity {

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
			setPreferencesFromResource(R.xml.process_basic_data_formatting, rootKey);
			initPreference();
		}

		@Override
		public void initPreference() {
			super.initPreference();
			// The two count fields get a number editor, and their text is parsed to int whenever
			// it changes.
			setEditTextPreferenceNumberEditor("basic_data_formatting_remove_start_characters_count");
			setEditTextPreferenceNumberEditor("basic_data_formatting_remove_end_characters_count");
		}

		@Override
		public boolean onPreferenceChanged(Preference preference, Object newValue) {
			BasicDataFormatting bdf = ConfigUtils.getCurrentConfigProfile().getBDF();
			// The value is converted to text once up front; only text and count keys use it, while
			// boolean keys cast newValue directly.
			String value = newValue.toString();
			switch (preference.getKey()) {
			case "enable_basic_data_formatting":
				bdf.setEnable((boolean)newValue);
				break;
			case "basic_data_formatting_prefix":
				bdf.setPrefix(value);
				preference.setSummary(value);
				break;
			case "basic_data_formatting_suffix":
				bdf.setSuffix(value);
				preference.setSummary(value);
				break;
			case "basic_data_formatting_filter_data":
				bdf.setFilter(value);
				preference.setSummary(value);
				break;
			case "basic_data_formatting_remove_start_characters_count":
				// The summary is read back from bdf instead of showing the raw text, so it shows
				// the number that IntegerUtils.parseInt actually stored.
				bdf.setStart(IntegerUtils.parseInt(value));
				preference.setSummary(String.valueOf(bdf.getStart()));
				break;
			case "basic_data_formatting_remove_end_characters_count":
				bdf.setEnd(IntegerUtils.parseInt(value));
				preference.setSummary(String.valueOf(bdf.getEnd()));
				break;
			case "basic_data_formatting_send_tab":
				bdf.setTab((boolean)newValue);
				break;
			case "basic_data_formatting_send_enter":
				bdf.setEnter((boolean)newValue);
				break;
			default:
				// Unhandled keys return false without setting configChanged.
				return false;
			}
			configChanged = true;
			return true;
		}

		@Override
		public void refreshPreferences() {
			BasicDataFormatting bdf = ConfigUtils.getCurrentConfigProfile().getBDF();
			refresh("enable_basic_data_formatting", bdf.isEnable());
			refresh("basic_data_formatting_send_tab", bdf.isTab());
			refresh("basic_data_formatting_send_enter", bdf.isEnter());
			refresh("basic_data_formatting_prefix", bdf.getPrefix());
			refresh("basic_data_formatting_suffix", bdf.getSuffix());
			refresh("basic_data_formatting_filter_data", bdf.getFilter());
			// The counts are passed as strings to match the text-based preferences they fill.
			refresh("basic_data_formatting_remove_start_characters_count", String.valueOf(bdf.getStart()));
			refresh("basic_data_formatting_remove_end_characters_count", String.valueOf(bdf.getEnd()));
		}
	}

}
