package com.rscja.infowedge.process;

import static com.rscja.infowedge.process.ProcessUtilsTest.action;
import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.infowedge.config.AdfAction;
import com.rscja.infowedge.config.AdfRule;
import com.rscja.infowedge.config.BasicDataFormatting;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.config.GS1Formatting;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of the basic, advanced and GS1 formatting that a scan goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class FormattingRulesTest {
    private Profile profile;

    @Before
    public void setUp() {
        SystemProperties.set(Barcode2DSHardwareInfo.MANUFACTOR_PROPERTY, "Zebra");
        profile = new Profile("Formatting");
        Config config = new Config();
        config.getProfiles().add(profile);
        ConfigUtils.setConfig(config);
        ConfigUtils.setCurrentWorkingProfileName("Formatting");
    }

    private Map<String, Object> format(String code, int symbology) {
        Map<String, Object> data = new HashMap<>();
        data.put("code_string", code);
        data.put("symbology", symbology);
        ProcessUtils.processData(RuntimeEnvironment.getApplication(), data);
        return data;
    }

    private AdfRule rule(String check, int pos, int length, List<Integer> decoders, AdfAction... actions) {
        AdfRule rule = new AdfRule();
        rule.setEnable(true);
        rule.getCriteria().setCheck(check);
        rule.getCriteria().setPos(pos);
        rule.getCriteria().setLength(length);
        rule.getCriteria().setAllDecoders(decoders == null);
        if (decoders != null)
            rule.getCriteria().setDecoders(decoders);
        rule.setActions(List.of(actions));
        profile.getADF().getRules().add(rule);
        return rule;
    }

    @Test
    public void basicFormattingCutsFiltersAndAdds() {
        BasicDataFormatting bdf = profile.getBDF();
        bdf.setStart(1);
        bdf.setEnd(2);
        bdf.setFilter("C");
        bdf.setPrefix("\\x02");
        bdf.setSuffix("\\r");
        bdf.setEnter(true);
        bdf.setTab(true);
        assertEquals("ABCDEF", format("ABCDEF", 3).get("code_string"));
        bdf.setEnable(true);
        assertEquals("\u0002BD\r\n\t", format("ABCDEF", 3).get("code_string"));
        bdf.setStart(5);
        assertEquals("\u0002\r\n\t", format("ABC", 3).get("code_string"));
    }

    @Test
    public void theFirstAdvancedRuleWhoseCriteriaPassIsApplied() {
        profile.getADF().setEnable(true);
        rule("", 0, 10, null, action(AdfAction.SEND_STRING, "length"));
        rule("AB", 2, 0, List.of(25), action(AdfAction.SEND_STRING, "QR"));
        rule("AB", 2, 0, null, action(AdfAction.SEND_STRING, "position"));
        rule("", 0, 0, List.of(25), action(AdfAction.SEND_STRING, "any QR"));
        assertEquals("position", format("ABAB", 3).get("code_string"));
        assertEquals("QR", format("CDAB", 25).get("code_string"));
        assertEquals("length", format("0123456789", 25).get("code_string"));
        assertEquals("any QR", format("XYZ", 25).get("code_string"));
        Map<String, Object> none = format("XYZ", 3);
        assertEquals("", none.get("code_string"));
        assertEquals(List.of(), none.get("output_array"));
    }

    @Test
    public void advancedActionsMoveSendAndEdit() {
        profile.getADF().setEnable(true);
        profile.getADF().getRules().clear();
        rule("", 0, 11, null, action(AdfAction.REMOVE_ALL_SPACES), action(AdfAction.MOVE_PAST, "-"),
                action(AdfAction.SEND_NEXT, "2"), action(AdfAction.SKIP_BACK, "4"), action(AdfAction.SEND_UP_TO, "-"),
                action(AdfAction.REMOVE_CHARACTERS, "1", "50", "1"), action(AdfAction.SEND_PAUSE, "30"),
                action(AdfAction.SKIP_TO_START), action(AdfAction.REPLACE_STRING, "\\x41", "a"),
                action(AdfAction.MOVE_TO, "C"), action(AdfAction.SEND_NEXT, "1"), action(AdfAction.SKIP_AHEAD, "2"),
                action(AdfAction.SEND_CHAR, "35"), action(AdfAction.SEND_STRING, "\\x3A"),
                action(AdfAction.SEND_REMAINING));
        rule("", 0, 0, null, action(AdfAction.REMOVE_CHARACTERS, "0", "0", "1"),
                action(AdfAction.REMOVE_CHARACTERS, "2", "0", "2"), action(AdfAction.REMOVE_CHARACTERS, "3", "0", "1"),
                action(AdfAction.REMOVE_CHARACTERS, "1", "1", "1"), action(AdfAction.SEND_REMAINING));
        Map<String, Object> sent = format("AB CD-12345", 3);
        assertEquals("12DC#:12345", sent.get("code_string"));
        assertEquals(List.of("12D", "pAuSe30", "C#:12345"), sent.get("output_array"));
        assertEquals("BEF", format("ABCDEFGH", 3).get("code_string"));
    }

    @Test
    public void gs1SeparatorsAreRemovedKeptOrReplaced() {
        String code = "01123\u001D10AB\u001D21X";
        GS1Formatting gs1 = profile.getGS1();
        assertEquals(code, format(code, 46).get("code_string"));
        gs1.setEnable(true);
        assertEquals("0112310AB21X", format(code, 46).get("code_string"));
        gs1.setGs(GS1Formatting.REPLACE_GS);
        assertEquals("01123[GS]10AB[GS]21X", format(code, 46).get("code_string"));
        gs1.setGs(GS1Formatting.RESERVE_GS);
        assertEquals(code, format(code, 46).get("code_string"));
        gs1.setSeparate(true);
        gs1.setNewLine(true);
        assertEquals("01123\u001D\n10AB\u001D\n21X", format(code, 46).get("code_string"));
    }
}
