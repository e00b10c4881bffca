/*
 * Picks the scanner LED driver for the current device by comparing the model string against fixed
 * names: C6000_6762, C90, or the 6765 family. The driver getters return one shared instance each,
 * so repeated calls hand back the same object. Models not listed get null, so callers must check
 * the result.
 */
package com.rscja.team.mtk.scanner.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class ScanLedManage_mtk {
    private static ScanLedManage_mtk scanLedManage = new ScanLedManage_mtk();
    protected String TAG = "ScanLedManage";

    private ScanLedManage_mtk() {
    }

    public static ScanLedManage_mtk getInstance() {
        return scanLedManage;
    }

    /**
     * Reads the model on every call; the first matching branch wins, and an unlisted model leaves
     * the result null.
     */
    public ScanLed getScanLed() {
        ScanLed scanLed = null;

        String modeString = DeviceConfiguration_mtk.getModel();
        LogUtility_mtk.myLogInfo(TAG, "getScanLed modeString==>" + modeString);

        // These two cases compare against string literals, while the 6765 branch compares against
        // DeviceConfiguration_mtk constants.
        if (modeString.equals("C6000_6762")) {
            scanLed = C6000_6762_ScanLed_mtk.getScanLed();

        } else if (modeString.equals("C90")) {
            scanLed = C90_6762_ScanLed_mtk.getScanLed();

        } else if (modeString.equals(DeviceConfiguration_mtk.C70_6765)
                || modeString.equals(DeviceConfiguration_mtk.C71_6765)
                || modeString.equals(DeviceConfiguration_mtk.C72_6765)
                || modeString.equals(DeviceConfiguration_mtk.C75_6765)
                || modeString.equals(DeviceConfiguration_mtk.C76_6765)
                || modeString.equals(DeviceConfiguration_mtk.C5_6765)
                || modeString.equals(DeviceConfiguration_mtk.CW103_6765)
        ) {
            scanLed = C7X_6765_ScanLed_mtk.getScanLed();

        }

        return scanLed;
    }
}
