/*
 * Edits one advanced-data-formatting rule held in memory by ConfigUtils. onCreate finds the rule
 * by name in the current config profile and keeps it in mRule, and every fragment reaches it
 * through getRule, so all pages change the same object. The rule page shows RuleFragment above
 * ActionListFragment, and showPage swaps both for a DecodersFragment or an ActionFragment on the
 * back stack. ActionListFragment keeps its rows in the same order as the rule's action list, which
 * lets ActionFragment find its action by index alone. Each fragment sets configChanged when it
 * edits the rule.
 */
package com.rscja.infowedge.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.rscja.infowedge.R;
import com.rscja.infowedge.config.AdfAction;
import com.rscja.infowedge.config.AdfCriteria;
import com.rscja.infowedge.config.AdfRule;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.IntegerUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.RuleActionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One rule of the current config profile's advanced data formatting, named by the extra
 * "RuleName": its enable switch and criteria above the list of its actions. The decoders of the
 * criteria and the parameters of an action open as pages of their own.
 */
public class AdfRuleActivity extends AppCompatActivity {
    private static final String TAG = "AdfRuleActivity";
    /**
     * Intent extra naming the rule; its value must equal a rule's getName() exactly, or the
     * activity closes.
     */
    public static final String RULE_NAME_TAG = "RuleName";

    /**
     * Prefix of the decoder check box keys; the text after it is parsed as the symbology number.
     */
    private static final String SYMBOLOGY_KEY_HEAD = "adf_criteria_symbology_";

    /**
     * Shared by every fragment through getRule. It is not saved with the instance state, so
     * onCreate looks it up again after a recreation.
     */
    private AdfRule mRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String name = getIntent().getStringExtra(RULE_NAME_TAG);
        // The loop has no break, so when two rules share a name the last one wins.
        for (AdfRule rule : ConfigUtils.getCurrentConfigProfile().getADF().getRules()) {
            if (rule.getName().equals(name)) {
                mRule = rule;
            }
        }
        // Returning here keeps the layout and fragments from being set up without a rule, since
        // every fragment reads mRule.
        if (mRule == null) {
            Logs.e(TAG, "onCreate(), no rule named " + name);
            finish();
            return;
        }

        setContentView(R.layout.activity_preference_list);
        // On recreation the fragment manager restores the fragments and the back stack itself, and
        // adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainerPreferenceView, new RuleFragment())
                    .replace(R.id.fragmentContainerListView, new ActionListFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, so on a decoders or action page it pops back to the rule
        // instead of leaving the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a page in the place of the rule and its actions; back brings them again.
     */
    void showPage(Fragment page) {
        FragmentManager manager = getSupportFragmentManager();
        // Replacing the preference pane and removing the list in one back-stack transaction lets
        // back undo both together, which brings RuleFragment and ActionListFragment back.
        manager.beginTransaction()
                .replace(R.id.fragmentContainerPreferenceView, page)
                .remove(manager.findFragmentById(R.id.fragmentContainerListView))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The fragment must be attached to an AdfRuleActivity, because requireActivity throws when it
     * is detached.
     */
    static AdfRule getRule(Fragment fragment) {
        return ((AdfRuleActivity) fragment.requireActivity()).mRule;
    }

    public static class RuleFragment extends PreferenceFragmentCompatEx {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.adf_rule_settings, rootKey);
            initPreference();
        }

        @Override
        public void initPreference() {
            super.initPreference();
            // Position and length of the criteria are numbers, so their editors take digits.
            setEditTextPreferenceNumberEditor("adf_rule_criteria_string_position");
            setEditTextPreferenceNumberEditor("adf_rule_criteria_string_length");
            // Tapping the symbology entry opens the decoder list as a page instead of changing a
            // value; returning true ends the click there.
            findPreference("adf_rule_criteria_symbology_type").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((AdfRuleActivity) requireActivity()).showPage(new DecodersFragment());
                    return true;
                }
            });
        }

        @Override
        public void refreshPreferences() {
            AdfRule rule = getRule(this);
            // Titles the activity with the rule's name; the decoder and action pages set titles of
            // their own.
            requireActivity().setTitle(rule.getName());
            refresh("enable_adf_rule", rule.isEnable());
            refresh("adf_rule_criteria_check_string", rule.getCriteria().getCheck());
            refresh("adf_rule_criteria_string_position", String.valueOf(rule.getCriteria().getPos()));
            refresh("adf_rule_criteria_string_length", String.valueOf(rule.getCriteria().getLength()));
        }

        @Override
        public boolean onPreferenceChanged(Preference preference, Object newValue) {
            AdfRule rule = getRule(this);
            AdfCriteria criteria = rule.getCriteria();
            // String form used by the text keys; the switch key casts newValue to boolean instead.
            String value = newValue.toString();
            switch (preference.getKey()) {
            case "enable_adf_rule":
                // The switch delivers a Boolean, so this cast holds only for this key.
                rule.setEnable((boolean) newValue);
                break;
            case "adf_rule_criteria_check_string":
                criteria.setCheck(value);
                preference.setSummary(value);
                break;
            case "adf_rule_criteria_string_position":
                // The summary is read back from the criteria, so it shows the number as parsed
                // rather than the typed text.
                criteria.setPos(IntegerUtils.parseInt(value));
                preference.setSummary(String.valueOf(criteria.getPos()));
                break;
            case "adf_rule_criteria_string_length":
                criteria.setLength(IntegerUtils.parseInt(value));
                preference.setSummary(String.valueOf(criteria.getLength()));
                break;
            default:
                return false;
            }
            // Reached only for keys this page handles; unknown keys return false above without
            // marking the config changed.
            configChanged = true;
            return true;
        }
    }

    /**
     * The decoders whose codes the rule takes: all of them, or those checked. A check box's key
     * ends in the symbology number that a scan reports.
     */
    public static class DecodersFragment extends PreferenceFragmentCompatEx {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.adf_rule_criteria_decoders, rootKey);
            initPreference();
        }

        @Override
        public void refreshPreferences() {
            requireActivity().setTitle(R.string.adf_rule_criteria_symbology_type_title);
            AdfCriteria criteria = getRule(this).getCriteria();
            refresh("adf_criteria_enable_all_decoders", criteria.isAllDecoders());
            PreferenceGroup category = findPreference("adf_criteria_symbology_category");
            // With all decoders on, the single boxes are greyed out but still show what the rule's
            // decoder list holds, so turning all off brings back the earlier choice.
            category.setEnabled(!criteria.isAllDecoders());
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                // Every child of the category must be a two-state preference, or this cast throws.
                TwoStatePreference pref = (TwoStatePreference) category.getPreference(i);
                pref.setChecked(criteria.getDecoders().contains(symbology(pref)));
            }
        }

        /**
         * Strips the key prefix and parses the rest. For the key "adf_criteria_symbology_12", the
         * prefix is 23 characters, which leaves "12", so the symbology is 12.
         */
        private static int symbology(Preference pref) {
            return IntegerUtils.parseInt(pref.getKey().substring(SYMBOLOGY_KEY_HEAD.length()));
        }

        @Override
        public boolean onPreferenceChanged(Preference preference, Object newValue) {
            AdfCriteria criteria = getRule(this).getCriteria();
            if (preference.getKey().equals("adf_criteria_enable_all_decoders")) {
                criteria.setAllDecoders((boolean) newValue);
                // Greys out or enables the single boxes at once, the same way refreshPreferences
                // does.
                findPreference("adf_criteria_symbology_category").setEnabled(!criteria.isAllDecoders());
            } else if (preference.getKey().startsWith(SYMBOLOGY_KEY_HEAD)) {
                // Declared as Integer, not int, so that on a list remove takes the object overload
                // and drops the value 12 rather than the element at index 12.
                Integer code = symbology(preference);
                // Removing before adding means that checking a box adds no second copy of its
                // code, and unchecking drops it.
                criteria.getDecoders().remove(code);
                if ((boolean) newValue) {
                    criteria.getDecoders().add(code);
                }
            } else {
                return false;
            }
            configChanged = true;
            return true;
        }
    }

    public static class ActionListFragment extends ListFragment {
        public ActionListFragment() {
            // Not editable, so rows show no edit button; a tap on a row opens the action instead.
            super(false, R.string.adf_rule_actions_title);
        }

        @Override
        void refreshList() {
            // Rebuilt from the rule on each onResume, so the rows keep the rule's order and hold
            // the same AdfAction objects. findItem and the index passed to ActionFragment rely on
            // this.
            arrayList.clear();
            arrayList.addAll(getRule(this).getActions());
            arrayAdapter.notifyDataSetChanged();
            refreshRecyclerViewHeight();
        }

        @Override
        String getItemTitle(Object item) {
            return RuleActionUtils.getActionStr(requireContext(), ((AdfAction) item).getType());
        }

        @Override
        void onAdd() {
            // The dialog offers the display names, and the chosen name is mapped back to an action
            // type.
            final String[] names = getResources().getStringArray(R.array.adf_rule_action);
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.adf_rule_new_action_title)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AdfAction action = new AdfAction(RuleActionUtils.getActionType(requireContext(), names[which]));
                            // The new action goes to the end of both the rule and the rows, which
                            // keeps the two lists in the same order.
                            getRule(ActionListFragment.this).getActions().add(action);
                            arrayList.add(action);
                            arrayAdapter.notifyItemInserted(arrayList.size() - 1);
                            refreshRecyclerViewHeight();
                            // The config is saved to file when this fragment pauses.
                            configChanged = true;
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        }

        @Override
        void onMove(int fromPosition, int toPosition) {
            List<AdfAction> actions = getRule(this).getActions();
            // ListFragment has already moved the row, and the same remove-and-insert on the rule
            // keeps both lists equal. For [A, B, C] moved from 0 to 2, removing A gives [B, C],
            // and inserting at 2 gives [B, C, A].
            actions.add(toPosition, actions.remove(fromPosition));
            configChanged = true;
        }

        @Override
        void onDelete(final Object item, String title) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.delete_confirm)
                    .setMessage(String.format("%s \"%s\" ?", getString(R.string.delete_message), title))
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is looked up when the user confirms, not when the row
                            // was bound, since rows may have been dragged meanwhile; -1 means the
                            // item is no longer listed.
                            int pos = findItem(item);
                            if (pos < 0) {
                                return;
                            }
                            arrayList.remove(pos);
                            arrayAdapter.notifyItemRemoved(pos);
                            refreshRecyclerViewHeight();
                            // Removing the same position from the rule relies on the rows and the
                            // actions being in the same order.
                            getRule(ActionListFragment.this).getActions().remove(pos);
                            configChanged = true;
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        }

        @Override
        void onClick(Object item, String title) {
            ActionFragment page = new ActionFragment();
            Bundle args = new Bundle();
            // The action is passed by its position; ActionFragment reads the rule's action at that
            // index, which matches because both lists share one order.
            args.putInt(ActionFragment.ACTION_INDEX_TAG, findItem(item));
            page.setArguments(args);
            ((AdfRuleActivity) requireActivity()).showPage(page);
        }
    }

    /**
     * The parameters of one action (argument "ActionIndex"): only the preferences of its type
     * show, in the order of its parameter list.
     */
    public static class ActionFragment extends PreferenceFragmentCompatEx {
        static final String ACTION_INDEX_TAG = "ActionIndex";

        private static final String HOW_MANY = "adf_rule_action_param_how_many_characters";
        private static final String STRING = "adf_rule_action_param_string";

        /**
         * Gives the keys of a type's parameters in the order of its parameter list, so a key's
         * index is the index of the value it edits. For REMOVE_CHARACTERS, index 0 holds the
         * characters, 1 the start position and 2 the count.
         */
        static List<String> paramKeys(int type) {
            switch (type) {
            case AdfAction.SKIP_AHEAD:
            case AdfAction.SKIP_BACK:
            case AdfAction.SEND_NEXT:
                return Collections.singletonList(HOW_MANY);
            case AdfAction.MOVE_TO:
            case AdfAction.MOVE_PAST:
            case AdfAction.SEND_UP_TO:
            case AdfAction.SEND_STRING:
                return Collections.singletonList(STRING);
            case AdfAction.REPLACE_STRING:
                return Arrays.asList("adf_rule_action_param_find_string", "adf_rule_action_param_replace_string");
            case AdfAction.REMOVE_CHARACTERS:
                return Arrays.asList("adf_rule_action_param_remove_chars", "adf_rule_action_param_start_position", HOW_MANY);
            case AdfAction.SEND_PAUSE:
                return Collections.singletonList("adf_rule_action_param_time");
            case AdfAction.SEND_CHAR:
                return Collections.singletonList("adf_rule_action_param_character_code");
            }
            // Types not listed here have no parameters, so every preference is hidden and every
            // change is refused.
            return Collections.emptyList();
        }

        private AdfAction getAction() {
            // Looked up on each call instead of kept, so it always follows the rule's current
            // list; the stored index must still be in range.
            return getRule(this).getActions().get(requireArguments().getInt(ACTION_INDEX_TAG));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.adf_rule_action_settings, rootKey);
            initPreference();
        }

        @Override
        public void initPreference() {
            super.initPreference();
            // The count, start position, time and character code take numbers.
            setEditTextPreferenceNumberEditor(HOW_MANY);
            setEditTextPreferenceNumberEditor("adf_rule_action_param_start_position");
            setEditTextPreferenceNumberEditor("adf_rule_action_param_time");
            setEditTextPreferenceNumberEditor("adf_rule_action_param_character_code");
        }

        @Override
        public void refreshPreferences() {
            AdfAction action = getAction();
            requireActivity().setTitle(RuleActionUtils.getActionStr(requireContext(), action.getType()));
            List<String> keys = paramKeys(action.getType());
            PreferenceScreen screen = getPreferenceScreen();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                Preference pref = screen.getPreference(i);
                // Only keys of this type stay visible; the others remain in the screen but hidden.
                int index = keys.indexOf(pref.getKey());
                pref.setVisible(index >= 0);
                if (index < 0) {
                    continue;
                }
                // The parameter list must hold at least as many values as the type has keys.
                String value = action.getParams().get(index);
                // List preferences get the value as a number and text preferences get the string
                // itself; other preference kinds are shown without a value.
                if (pref instanceof ListPreference) {
                    refresh(pref.getKey(), IntegerUtils.parseInt(value));
                } else if (pref instanceof EditTextPreference) {
                    refresh(pref.getKey(), value);
                }
            }
        }

        @Override
        public boolean onPreferenceChanged(Preference preference, Object newValue) {
            // Keys of other types give -1, and the change is refused.
            int index = paramKeys(getAction().getType()).indexOf(preference.getKey());
            if (index < 0) {
                return false;
            }
            String value = newValue.toString();
            // Every parameter is kept as a string, whatever its editor.
            getAction().getParams().set(index, value);
            if (preference instanceof ListPreference) {
                // List values go through the summary helper; text values show as typed.
                updateListPreferenceSummary(preference, value);
            } else {
                preference.setSummary(value);
            }
            configChanged = true;
            return true;
        }
    }
}
