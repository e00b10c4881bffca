package com.rscja.infowedge.process;

import android.content.Context;

import com.rscja.infowedge.config.GS1Formatting;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.StringUtils;

import java.util.Map;

/**
 * GS1 formatting of the working profile: the group separator (GS, 0x1D) between the fields of a
 * GS1 code is removed, kept or replaced by the profile's text; with separate and newLine on, each
 * field also ends its own line.
 */
public class GS1Process implements IProcess {
    private static final String TAG = "GS1Process";
    private static final String GS = "\u001D";

    @Override
    public void processData(Context context, Map<String, Object> config) {
        Profile profile = ConfigUtils.getCurrentWorkingProfile();
        if (profile == null) {
            return;
        }

        GS1Formatting gs1 = profile.getGS1();
        if (gs1 == null || !gs1.isEnable()) {
            Logs.d(TAG, "processData(), GS1 formatting is disabled");
            return;
        }

        String codeString = (String) config.get("code_string");
        // Codes without a GS are passed on unchanged, so no separator or line break is ever added
        // to a single-field code.
        if (codeString == null || !codeString.contains(GS)) {
            return;
        }

        Logs.d(TAG, "before: " + codeString);
        String separator;
        switch (gs1.getGs()) {
            case GS1Formatting.REMOVE_GS:
                separator = "";
                break;
            case GS1Formatting.REPLACE_GS:
                separator = StringUtils.unescapeJava(gs1.getGsString());
                break;
            default:
                separator = GS;
        }
        // The line break follows the separator, so each GS becomes separator plus newline. With
        // separator "," the code "A<GS>B<GS>C" becomes "A,\nB,\nC"; the last field gets no break
        // because no GS follows it.
        if (gs1.isSeparate() && gs1.isNewLine()) {
            separator += "\n";
        }
        codeString = codeString.replace(GS, separator);
        config.put("code_string", codeString);
        Logs.d(TAG, "after: " + codeString);
    }
}
