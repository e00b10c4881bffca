/*
 * Applies the current profile's basic data formatting to the scanned text under "code_string" in
 * the shared map and writes the result back in place. Nothing changes when there is no profile,
 * formatting is off, or the text is null or empty. The steps run in a fixed order: cut characters
 * from the start, cut characters from the end, remove every occurrence of the filter text, then
 * append prefix, suffix, newline and tab. Because of this order, text that is added is never
 * filtered out.
 */
package com.rscja.infowedge.process;

import android.content.Context;

import com.rscja.infowedge.config.BasicDataFormatting;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.StringUtils;

import java.util.Map;

public class BdfProcess implements IProcess {
    private static final String TAG = "BdfProcess";

    @Override
    public void processData(Context context, Map<String, Object> config) {
        Profile profile = ConfigUtils.getCurrentWorkingProfile();
        if (profile == null) {
            return;
        }

        BasicDataFormatting bdf = profile.getBDF();
        if (bdf == null || !bdf.isEnable()) {
            Logs.d(TAG, "processData(), BDF is disabled");
            return;
        }

        String codeString = (String) config.get("code_string");
        if (codeString != null && !codeString.isEmpty()) {
            Logs.d(TAG, "before: " + codeString);
            // Example with start 2 and end 1 on "ABCDEF": the start cut gives "CDEF", then the end
            // cut keeps length 4 minus 1 and gives "CDE". A count not smaller than the current
            // length empties the text, and later steps then work on "".
            if (bdf.getStart() > 0) {
                codeString = bdf.getStart() < codeString.length() ? // start
                        codeString.substring(bdf.getStart()) : "";
            }
            if (bdf.getEnd() > 0) {
                codeString = bdf.getEnd() < codeString.length() ? // end
                        codeString.substring(0, (codeString.length() - bdf.getEnd())) : "";
            }
            if (!bdf.getFilter().isEmpty()) {
                codeString = codeString.replace(StringUtils.unescapeJava(bdf.getFilter()), ""); //filter
            }
            if (!bdf.getPrefix().isEmpty()) {
                codeString = StringUtils.unescapeJava(bdf.getPrefix()) + codeString; // preFix
            }
            if (!bdf.getSuffix().isEmpty()) {
                codeString = codeString + StringUtils.unescapeJava(bdf.getSuffix()); // suffix
            }
            if (bdf.isEnter()) {
                codeString = codeString + "\n"; //enter
            }
            if (bdf.isTab()) {
                codeString = codeString + "\t"; //tab
            }
            config.put("code_string", codeString);
            Logs.d(TAG, "after: " + codeString);
        }
    }
}
