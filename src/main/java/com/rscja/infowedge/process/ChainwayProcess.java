/*
 * Checks whether the scanned text begins with a fixed command prefix. If the rest starts with
 * load_test_config, it switches ConfigUtils to its test config. The map is only read, so the
 * scanned text, prefix included, still passes on to the later processors.
 */
package com.rscja.infowedge.process;

import android.content.Context;

import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.Map;

public class ChainwayProcess implements IProcess {
    private static final String TAG = "ChainwayProcess";
    private static final String CMD_KEY_WORD = "cH@iNw@Y:";

    @Override
    public void processData(Context context, Map<String, Object> config) {
        String codeString = (String) config.get("code_string");
        if (codeString == null || codeString.isEmpty()) {
            return;
        }

        /***********************
         * for chainway feature
         * cH@iNw@Y:load_test_config
         ***********************/
        if (codeString.startsWith(CMD_KEY_WORD)) {
            Logs.d(TAG, "processData(), cmd=" + codeString);
            codeString = codeString.replace(CMD_KEY_WORD, "");
            if (codeString.startsWith("load_test_config")) {
                ConfigUtils.setToTestConfig();
            }
        }
    }
}
