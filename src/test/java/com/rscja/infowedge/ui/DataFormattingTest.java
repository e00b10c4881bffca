/*
 * Each test opens one data formatting screen from the intent ProfilePage builds, changes
 * preferences through their click or change listeners and then pauses the activity. The assertions
 * reload the configuration from disk with savedProfile0, so they pass only if pausing writes the
 * changes to the file. The advanced formatting tests also drive the rule and action lists: dialogs
 * found through ShadowDialog take names and choices, and list rows are reached by laying out the
 * RecyclerView by hand. The last test goes past the screens and runs AdfProcess on a data map, to
 * show that the criteria and actions of a saved rule change the scanned string.
 */
package com.rscja.infowedge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.infowedge.R;
import com.rscja.infowedge.config.AdfRule;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.process.AdfProcess;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data formatting screens of a profile, opened from the launcher's profile page: a change
 * lands in the profile and in Config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFormattingTest {

    @Before
    public void setUp() {
        // Sets the manufacturer system property before any screen is built, with the same name the
        // other tests give ScanRun.
        SystemProperties.set(Barcode2DSHardwareInfo.MANUFACTOR_PROPERTY, "Zebra");
        ConfigUtils.SAVE_PATH = "";
    }

    @Test
    public void basicFormattingSavesTheCharactersToRemove() {
        Intent intent = ProfilePage.open("barcode_process_basic_data_formatting");
        ActivityController<ProcessBasicDataFormatting> screen = Robolectric.buildActivity(ProcessBasicDataFormatting.class, intent).setup();
        PreferenceFragmentCompat page = settings(screen.get(), R.id.settings);

        // The click toggles the switch, which is what turns basic formatting on in the saved
        // profile.
        page.findPreference("enable_basic_data_formatting").performClick();
        // callChangeListener passes the value to the preference's change listener as the UI would,
        // without storing it in the preference itself. The summary check shows that the listener
        // handled it.
        page.findPreference("basic_data_formatting_remove_start_characters_count").callChangeListener("3");
        assertEquals("3", page.findPreference("basic_data_formatting_remove_start_characters_count").getSummary());
        // Pausing is the step that saves; without it savedProfile0 would read the file as it was
        // before.
        screen.pause();

        Profile saved = savedProfile0();
        assertTrue(saved.getBDF().isEnable());
        // The string "3" entered in the preference is stored as the int 3.
        assertEquals(3, saved.getBDF().getStart());
    }

    @Test
    public void gs1FormattingReplacesTheSeparator() {
        Intent intent = ProfilePage.open("barcode_process_gs1_formatting");
        ActivityController<ProcessGS1CodeFormatting> screen = Robolectric.buildActivity(ProcessGS1CodeFormatting.class, intent).setup();
        PreferenceFragmentCompat page = settings(screen.get(), R.id.settings);
        // The setting for the replacement character is disabled until the separator mode asks for
        // a replacement.
        assertFalse(page.findPreference("gs1_code_formatting_replace_gs_character_setting").isEnabled());

        page.findPreference("gs1_code_formatting_gs_char_formatting").callChangeListener("2");
        // The value "2" is shown as the summary "Replace", and choosing it enables the replacement
        // setting.
        assertEquals("Replace", page.findPreference("gs1_code_formatting_gs_char_formatting").getSummary());
        assertTrue(page.findPreference("gs1_code_formatting_replace_gs_character_setting").isEnabled());
        screen.pause();

        assertEquals(2, savedProfile0().getGS1().getGs());
    }

    @Test
    public void advancedFormattingListsItsRules() {
        Intent intent = ProfilePage.open("barcode_process_advanced_data_formatting");
        ActivityController<ProcessAdvancedDataFormatting> screen = Robolectric.buildActivity(ProcessAdvancedDataFormatting.class, intent).setup();
        Fragment list = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainerListView);

        // A fresh profile has the rule Rule0; the added rule Rule1 goes to the top of the list,
        // above it.
        list.requireView().findViewById(R.id.imageButtonAdd).performClick();
        enterText("Rule1");
        assertEquals(List.of("Rule1", "Rule0"), ruleNames());

        // Renaming Rule0, in row 1, to the name Rule1 that already exists leaves the list
        // unchanged, so a duplicate name is refused.
        row(list, 1).findViewById(R.id.imageButtonEdit).performClick();
        enterText("Rule1");
        assertEquals(List.of("Rule1", "Rule0"), ruleNames());
        // This rename to "Other" succeeds, and deleting row 0 (Rule1) then waits for the positive
        // button of the confirmation dialog.
        row(list, 1).findViewById(R.id.imageButtonEdit).performClick();
        enterText("Other");
        row(list, 0).findViewById(R.id.imageButtonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Other"), ruleNames());

        // The enable switch sits in a separate preference fragment of the same activity, not in
        // the rule list.
        settings(screen.get(), R.id.fragmentContainerPreferenceView).findPreference("enable_advanced_data_formatting").performClick();
        screen.pause();
        assertTrue(savedProfile0().getADF().isEnable());
        assertEquals("Other", savedProfile0().getADF().getRules().get(0).getName());

        // The activity is resumed after the pause so the row click can start AdfRuleActivity.
        screen.resume();
        row(list, 0).performClick();
        Intent rule = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdfRuleActivity.class.getName(), rule.getComponent().getClassName());
        // The rule is named in the "RuleName" extra; the next test shows AdfRuleActivity titled
        // with it.
        assertEquals("Other", rule.getStringExtra("RuleName"));
    }

    @Test
    public void aRuleTakesCriteriaAndActionsThatTheScanPathApplies() {
        Intent intent = ProfilePage.open("barcode_process_advanced_data_formatting");
        ActivityController<ProcessAdvancedDataFormatting> adf = Robolectric.buildActivity(ProcessAdvancedDataFormatting.class, intent).setup();
        // Row 0 of a fresh profile's list is the default Rule0.
        row(adf.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainerListView), 0).performClick();
        // The rule screen is built from the intent the row click started, so it receives the
        // RuleName extra.
        ActivityController<AdfRuleActivity> screen = Robolectric.buildActivity(AdfRuleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("Rule0", screen.get().getTitle().toString());
        PreferenceFragmentCompat rulePage = settings(screen.get(), R.id.fragmentContainerPreferenceView);
        rulePage.findPreference("enable_adf_rule").performClick();
        rulePage.findPreference("adf_rule_criteria_check_string").callChangeListener("AB");

        // The decoders: only Code 128 (3).
        rulePage.findPreference("adf_rule_criteria_symbology_type").performClick();
        // The decoder page replaces the rule page in the same container after the looper runs, so
        // the fragment is looked up again below.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat decoders = settings(screen.get(), R.id.fragmentContainerPreferenceView);
        // Clicking "all decoders" clears them, and then only decoder 3 is switched on, which is
        // why the saved list is [3].
        decoders.findPreference("adf_criteria_enable_all_decoders").performClick();
        decoders.findPreference("adf_criteria_symbology_3").performClick();
        assertTrue(((TwoStatePreference) decoders.findPreference("adf_criteria_symbology_3")).isChecked());
        // Going back restores the rule page and its action list, which the steps below use.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A "Send string" action after the rule's "Send remaining", then its string.
        Fragment actions = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainerListView);
        actions.requireView().findViewById(R.id.imageButtonAdd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 12, 12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Send string", ((android.widget.TextView) row(actions, 1).findViewById(R.id.textView)).getText().toString());
        row(actions, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat actionPage = settings(screen.get(), R.id.fragmentContainerPreferenceView);
        // A "Send string" action has no time parameter, so its time field is hidden.
        assertFalse(actionPage.findPreference("adf_rule_action_param_time").isVisible());
        // The parameter is saved as the two characters backslash and n; it becomes a newline only
        // when AdfProcess applies it, as the result "AB12\n" shows.
        actionPage.findPreference("adf_rule_action_param_string").callChangeListener("\\n");
        screen.pause();

        AdfRule saved = savedProfile0().getADF().getRules().get(0);
        assertTrue(saved.isEnable());
        assertEquals(List.of(3), saved.getCriteria().getDecoders());
        assertEquals(List.of("\\n"), saved.getActions().get(1).getParams());

        // A Code 128 scan of "AB12" under this profile comes out with the string after it.
        savedProfile0().getADF().setEnable(true);
        ConfigUtils.setCurrentWorkingProfileName("Profile0");
        Map<String, Object> data = new HashMap<>();
        data.put("code_string", "AB12");
        data.put("symbology", 3);
        // "AB12" holds the check string "AB" and has symbology 3, so the rule sends the rest of
        // the data and then the newline: "AB12\n".
        new AdfProcess().processData(screen.get(), data);
        assertEquals("AB12\n", data.get("code_string"));
        data.put("code_string", "XAB1");
        // "XAB1" holds "AB" but not at its start, and the result is an empty string, so the check
        // is made at the start of the data and a scan that no rule matches sends nothing.
        new AdfProcess().processData(screen.get(), data);
        assertEquals("", data.get("code_string"));
    }

    private static PreferenceFragmentCompat settings(androidx.fragment.app.FragmentActivity activity, int container) {
        // The cast assumes that the chosen container holds a preference fragment at this moment;
        // the decoder and action pages swap into the same container.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static Profile savedProfile0() {
        // The reload must come before getProfile, so the profile returned reflects what was
        // written to the file and not the object the screens edited.
        ConfigUtils.loadFromFile();
        return ConfigUtils.getProfile("Profile0");
    }

    private static List<String> ruleNames() {
        // Reads the configuration in memory rather than the file, so it shows the list as edited
        // before any pause.
        List<String> names = new ArrayList<>();
        for (AdfRule rule : ConfigUtils.getProfile("Profile0").getADF().getRules())
            names.add(rule.getName());
        return names;
    }

    /**
     * Types into the newest dialog's input field and confirms, then idles so the list refreshes
     * before the caller reads it.
     */
    private static void enterText(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView has no view holders until a layout pass. The looper is idled so list changes
     * reach the adapter, and a fixed measure and layout make it bind rows, so
     * findViewHolderForAdapterPosition finds the visible positions.
     */
    private static View row(Fragment list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = list.requireView().findViewById(R.id.recycler_view);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
