/*
 * Screen for the advanced data formatting settings of the current configuration profile, with an
 * enable switch above a reorderable, editable list of rules. Both fragments fetch the ADF object
 * from ConfigUtils on every call instead of keeping a copy. The rule list keeps its display array
 * index-aligned with the profile's rule list: refreshList rebuilds the names in rule order, and
 * add, move, edit and delete apply the same change at the same position to both lists. Because of
 * this, a position found in the display array also indexes the rules. Every successful change sets
 * configChanged.
 */
package com.rscja.infowedge.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.AdfRule;
import com.rscja.infowedge.config.AdvancedDataFormatting;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.Collections;
import java.util.List;

//高级数据处理
public class ProcessAdvancedDataFormatting extends AppCompatActivity {
	private static final String TAG = "ProcessAdfActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_list);
		// Fragments are added only on a fresh start, so fragments restored after recreation are
		// not replaced by new ones.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentContainerPreferenceView, new PreferenceFragment())
					.replace(R.id.fragmentContainerListView, new RuleListFragment())
					.commit();
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.barcode_process_advanced_data_formatting_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar Up arrow acts like Back and returns to the previous screen.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class PreferenceFragment extends PreferenceFragmentCompatEx {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.process_advanced_data_formatting, rootKey);
			initPreference();
		}

		@Override
		public void refreshPreferences() {
			Logs.d(TAG, "refreshPreferences()");
			AdvancedDataFormatting adf = ConfigUtils.getCurrentConfigProfile().getADF();
			refresh("enable_advanced_data_formatting", adf.isEnable());
		}

		@Override
		public boolean onPreferenceChanged(Preference preference, Object newValue) {
			// The ADF object is fetched again on each change, so the edit goes to whichever
			// profile is current at that moment.
			AdvancedDataFormatting adf = ConfigUtils.getCurrentConfigProfile().getADF();
			switch (preference.getKey()) {
			case "enable_advanced_data_formatting":
				adf.setEnable((boolean)newValue);
				break;
			// Unknown keys return false and leave configChanged untouched.
			default:
				return false;
			}
			configChanged = true;
			return true;
		}
	}

	public static class RuleListFragment extends ListFragment {
		public RuleListFragment() {
			super(true, R.string.adf_rule_title_head);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		void refreshList() {
			Logs.d(TAG, "refreshList()");
			AdvancedDataFormatting adf = ConfigUtils.getCurrentConfigProfile().getADF();
			// The list is cleared before refilling so each name appears once, in rule order; from
			// then on a position in arrayList directly indexes adf.getRules().
			arrayList.clear();
			for (AdfRule rule : adf.getRules()) {
				arrayList.add(rule.getName());
			}
			arrayAdapter.notifyDataSetChanged();
			refreshRecyclerViewHeight();
		}

		@Override
		void onAdd() {
			super.onAdd();
			// The dialog view is inflated once, and the OK handler reads the text back from this
			// same view.
			final View input = getLayoutInflater().inflate(R.layout.input_layout, null);
			input.findViewById(R.id.edit_input).requestFocus();
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.add_dialog_title)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							String name = ((EditText)input.findViewById(R.id.edit_input)).getText().toString().trim();
							// Blank or whitespace-only input closes the dialog with no change.
							if (name.isEmpty()) {
								return;
							}
							// Names must be unique because the rule screen is opened by name; for
							// example, entering "Rule1" when it already exists shows a toast and
							// adds nothing.
							for (Object s : arrayList) {
								if (name.equals(s.toString())) {
									Toast.makeText(getContext(), "\"" + name + "\" " + getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// New rules go to the top, at index 0 in both the display list and the
							// profile rules, so positions stay aligned.
							arrayList.add(0, name);
							arrayAdapter.notifyItemInserted(0);
							refreshRecyclerViewHeight();
							AdvancedDataFormatting adf = ConfigUtils.getCurrentConfigProfile().getADF();
							AdfRule rule = new AdfRule();
							rule.setName(name);
							adf.getRules().add(0, rule);
							Logs.d(TAG, "add a rule, name=" + name);
							configChanged = true;
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.setView(input)
					.create()
					.show();
		}

		@Override
		void onMove(int fromPosition, int toPosition) {
			super.onMove(fromPosition, toPosition);
			Logs.d(TAG, "onMove(), from=" + fromPosition + ", to=" + toPosition);
			AdvancedDataFormatting adf = ConfigUtils.getCurrentConfigProfile().getADF();
			// Moving down uses adjacent swaps that shift the rules in between; for example,
			// [A,B,C] moved from 0 to 2 becomes [B,A,C] and then [B,C,A].
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					List<AdfRule> rules = adf.getRules();
					Collections.swap(rules, i, i + 1);
				}
			} else {
				// Moving up swaps toward the front; for example, [A,B,C] moved from 2 to 0 becomes
				// [A,C,B] and then [C,A,B].
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(adf.getRules(), i, i - 1);
				}
			}
			configChanged = true;
		}

		@Override
		void onEdit(final Object item, final String title) {
			super.onEdit(item, title);
			final View input = getLayoutInflater().inflate(R.layout.input_layout, null);
			EditText editText = input.findViewById(R.id.edit_input);
			editText.setText(title);
			editText.requestFocus();
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.edit_dialog_title)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String name = ((EditText)input.findViewById(R.id.edit_input)).getText().toString().trim();
							// Empty input or an unchanged name does nothing, so keeping the
							// current name is not reported as a duplicate below.
							if (name.isEmpty() || name.equals(title)) {
								return;
							}
							if (arrayList.contains(name)) {
								Toast.makeText(getContext(), "\"" + name + "\" " + getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
								return;
							}
							// The position is looked up when the user confirms; thanks to the
							// alignment it also indexes the profile rule, and if the item is gone
							// the rename is dropped.
							int pos = findItem(item);
							if (pos < 0) {
								Logs.d(TAG, "can not find rule, item=" + item.toString());
								return;
							}
							arrayList.set(pos, name);
							arrayAdapter.notifyItemChanged(pos);
							AdfRule rule = ConfigUtils.getCurrentConfigProfile().getADF().getRules().get(pos);
							rule.setName(name);
							configChanged = true;
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.setView(input)
					.create()
					.show();
		}

		@Override
		void onDelete(final Object item, final String title) {
			super.onDelete(item, title);
			String infoName = getString(R.string.delete_message);
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.delete_confirm)
					.setMessage(String.format("%s \"%s\" ?", infoName, title))
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The position is resolved at confirmation, not when the dialog
							// opened, and a missing item only logs.
							int pos = findItem(item);
							if (pos < 0) {
								Logs.d(TAG, "can not find rule, item=" + item.toString());
								return;
							}
							Logs.d(TAG, "remove a rule, pos=" + pos + ", name=" + title);
							// Removing at the same index from the display list and the rules keeps
							// the two aligned.
							arrayList.remove(pos);
							arrayAdapter.notifyItemRemoved(pos);
							refreshRecyclerViewHeight();
							ConfigUtils.getCurrentConfigProfile().getADF().getRules().remove(pos);
							configChanged = true;
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.create()
					.show();
		}

		@Override
		void onClick(Object item, String title) {
			super.onClick(item, title);
			findItem(item);
			// AdfRuleActivity receives only the rule's name, which the duplicate checks in onAdd
			// and onEdit keep unique within this list.
			startActivity(new Intent(getContext(), AdfRuleActivity.class)
					.putExtra("RuleName", title));
		}
	}

}
