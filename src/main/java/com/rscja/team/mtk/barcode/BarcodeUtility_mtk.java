package com.rscja.team.mtk.barcode;

import com.rscja.team.qcom.barcode.BarcodeUtility_qcom;

/** The scanner app's settings on the mtk backend: the same app, reached with the same broadcasts as on qcom. */
public class BarcodeUtility_mtk extends BarcodeUtility_qcom {

    private static BarcodeUtility_mtk single;

    private BarcodeUtility_mtk() {
    }

    /**
     * This is a separate instance from the one BarcodeUtility_qcom.getInstance() returns, made on
     * the first call.
     */
    public static synchronized BarcodeUtility_mtk getInstance() {
        if (single == null) {
            single = new BarcodeUtility_mtk();
        }
        return single;
    }
}
