/*
 * Broadcasts each scan as an intent when the active profile enables intent output. The action name
 * and the extra key for the text come from the profile's intent settings. Each falls back to the
 * default of the config class when empty. The scan's source, result, symbology, decode time and
 * raw bytes travel as further extras.
 */
package com.rscja.infowedge.output;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

import java.util.Map;

public class IntentOutput implements IOutput {

    private final static String TAG = "IntentOutput";

    @Override
    public void outputData(Context context, Map<String, Object> data) {

        Profile curProfile = ConfigUtils.getCurrentWorkingProfile();
        if (curProfile == null) {
            return;
        }
        com.rscja.infowedge.config.IntentOutput output = curProfile.getIntent();
        if (!output.isEnable()) {
            Logs.d(TAG, "outputData(), intent output is disabled");
            return;
        }

        // This value is only logged; the extra below reads the entry again.
        Object code = data.get("code_string");
        Logs.d(TAG, "outputData(), code=[" + code + "]");

        String name = output.getAction();
        if (TextUtils.isEmpty(name)) {
            name = com.rscja.infowedge.config.IntentOutput.DEFAULT_ACTION_NAME;
        }

        String dataName = output.getData();
        if (TextUtils.isEmpty(dataName)) {
            dataName = com.rscja.infowedge.config.IntentOutput.DEFAULT_DATA_NAME;
        }
        Intent outputIntent = new Intent(name);
        // The int casts unbox, so the map must hold Integer values under "result", "symbology" and
        // "decode_time". Only the text extra reflects an AdfProcess rewrite.
        outputIntent.putExtra(dataName, (String)data.get("code_string"))
                .putExtra("source", (String)data.get("source"))
                .putExtra("result", (int)data.get("result"))
                .putExtra("symbology", (int)data.get("symbology"))
                .putExtra("decode_time", (int)data.get("decode_time"))
                .putExtra("decode_data", (byte[])data.get("decode_data"));
        context.sendBroadcast(outputIntent);
    }
}
