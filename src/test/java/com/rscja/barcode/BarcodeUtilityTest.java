package com.rscja.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rscja.team.mtk.barcode.BarcodeUtility_mtk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** The facade picks its backend once, on a qcom device here; the mtk one is driven through its own public class. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeUtilityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent lastSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("com.rscja.scanner", intent.getPackage());
        return intent;
    }

    @Test
    public void settingsReachTheScannerAppOnBothTeams() {
        ShadowSystemProperties.override("ro.cw.model", "qualcomm.8953.A8");
        BarcodeUtility qcom = BarcodeUtility.getInstance();

        qcom.open(app, BarcodeUtility.ModuleType.BARCODE_2D);
        Intent intent = lastSent();
        assertEquals("com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID", intent.getAction());
        assertEquals(2, intent.getIntExtra("function", -1));

        qcom.setScanResultBroadcast(app, "my.app.SCAN", "barcode");
        intent = lastSent();
        assertEquals("com.rscja.scanner.action.SCAN_RESULT_BROADCAST", intent.getAction());
        assertEquals("my.app.SCAN", intent.getStringExtra("resultAction"));
        assertEquals("barcode", intent.getStringExtra("data"));

        qcom.enableContinuousScan(app, true);
        intent = lastSent();
        assertEquals("com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID", intent.getAction());
        assertTrue(intent.getBooleanExtra("isContinuous", false));

        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.C72");
        BarcodeUtility_mtk.getInstance().setPrefix(app, "ID:");
        intent = lastSent();
        assertEquals("com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID", intent.getAction());
        assertEquals("ID:", intent.getStringExtra("prefix"));
    }

    @Test
    public void withoutAContextOrModuleNothingIsSent() {
        ShadowSystemProperties.override("ro.cw.model", "qualcomm.8953.A8");
        BarcodeUtility scanner = BarcodeUtility.getInstance();
        scanner.startScan(null, BarcodeUtility.ModuleType.BARCODE_1D);
        scanner.startScan(app, null);
        scanner.setSuffix(null, "\n");
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }
}
