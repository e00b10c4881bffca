/*
 * Runs one scan through GS1, basic and advanced formatting of the first profile and checks that
 * the pause action splits the typed text into two DATA_RESULT broadcasts. A command barcode then
 * replaces the configuration, and the wait ends when the loaded configuration has a single
 * profile; after that, an EAN13 scan must go out unformatted as a data broadcast.
 */
package com.rscja.infowedge.process;

import static org.junit.Assert.assertEquals;

import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.AdfAction;
import com.rscja.infowedge.config.AdfRule;
import com.rscja.infowedge.config.BasicDataFormatting;
import com.rscja.infowedge.config.GS1Formatting;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.BarcodeInFront;

/**
 * A scanned barcode is formatted by the working profile in ProcessUtils' order (the command barcode, GS1, basic,
 * advanced) before it is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {
    private static final String TYPED = "com.rscja.android.DATA_RESULT";

    /**
     * Package-private because FormattingRulesTest also builds its actions with it.
     */
    static AdfAction action(int type, String... params) {
        AdfAction action = new AdfAction(type);
        action.setParams(List.of(params));
        return action;
    }

    @Test
    public void aScanIsFormattedInOrderAndTheCommandBarcodeLoadsTheTestConfiguration() throws Exception {
        ScanRun run = new ScanRun("Zebra", config -> {
            Profile profile = config.getProfiles().get(0);
            GS1Formatting gs1 = profile.getGS1();
            gs1.setEnable(true);
            gs1.setGs(GS1Formatting.REPLACE_GS);
            gs1.setGsString("|");
            BasicDataFormatting bdf = profile.getBDF();
            bdf.setEnable(true);
            bdf.setStart(2);
            bdf.setPrefix("GTIN:");
            bdf.setEnter(true);
            // Edits the existing first rule, whose check runs from position 0 because the position
            // is left as it is.
            AdfRule rule = profile.getADF().getRules().get(0);
            rule.setEnable(true);
            rule.getCriteria().setCheck("GTIN:");
            rule.setActions(List.of(action(AdfAction.SEND_NEXT, "19"), action(AdfAction.SEND_PAUSE, "50"),
                    action(AdfAction.SKIP_AHEAD, "1"), action(AdfAction.SEND_REMAINING)));
            profile.getADF().setEnable(true);
        }, ScanRun.OTHER_APP);

        // Trace: GS1 turns the separator into "|", which gives 0104006381333931|10LOT42. Start 2
        // drops the leading 01, and the prefix and Enter give GTIN:04006381333931|10LOT42 followed
        // by a newline. SEND_NEXT 19 sends the 5-character prefix plus 14 digits, the pause ends
        // the first broadcast, SKIP_AHEAD 1 skips the "|", and SEND_REMAINING sends 10LOT42 with
        // the newline.
        BarcodeInFront.place("0104006381333931\u001D10LOT42", "GS1_128");
        run.pull();
        assertEquals("GTIN:04006381333931", run.awaitSent(TYPED, 1).getStringExtra("data"));
        assertEquals("10LOT42\n", run.awaitSent(TYPED, 2).getStringExtra("data"));
        run.poweredOn();

        BarcodeInFront.place("cH@iNw@Y:load_test_config", "QR");
        run.pull();
        // The command barcode is handled asynchronously, so the wait polls until the configuration
        // holds the single profile of the test configuration.
        run.until(() -> ConfigUtils.getConfig().getProfiles().size() == 1);
        run.poweredOn();
        BarcodeInFront.place("4006381333931", "EAN13");
        run.pull();
        // The second data broadcast carries the EAN13 text as scanned, with no prefix or GTIN
        // split.
        assertEquals("4006381333931", run.awaitSent("com.infowedge.data", 2).getStringExtra("data_string"));
        run.stop();
    }
}
