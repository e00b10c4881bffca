/*
 * Copies the decoded text to the system clipboard as the primary clip when the active profile
 * enables clipboard output. It reads "code_string", which AdfProcess may already have rewritten,
 * and does nothing for a missing or empty code, a missing profile or a disabled setting.
 */
package com.rscja.infowedge.output;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.Map;

public class ClipboardOutput implements IOutput {

    private final static String TAG = "ClipboardOutput";

    @Override
    public void outputData(Context context, Map<String, Object> data) {

        String code = (String)data.get("code_string");
        if (code == null || code.isEmpty()) {
            return;
        }

        Profile curProfile = ConfigUtils.getCurrentWorkingProfile();
        if (curProfile == null) {
            return;
        }

        boolean enable = curProfile.isClipboard();
        if (!enable) {
            Logs.d(TAG, "outputData(), clipboard output is disabled");
            return;
        }

        Logs.d(TAG, "outputData(), code=[" + code + "]");

        ClipboardManager cm  = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null, and the new clip replaces whatever the clipboard held before.
        cm.setPrimaryClip(ClipData.newPlainText(null, code));
    }
}
