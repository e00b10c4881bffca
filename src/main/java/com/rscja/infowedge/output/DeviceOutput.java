/*
 * Gives sound and vibration feedback for a scan from the "result" entry and the barcode settings
 * of the active profile. A result of 1 plays the success sound and vibrates, each only if enabled;
 * any other result plays only the failure sound if enabled. Nothing happens without a profile,
 * barcode settings or a result.
 */
package com.rscja.infowedge.output;

import android.content.Context;

import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.infowedge.utils.SoundUtils;
import com.rscja.infowedge.utils.VibratorUtils;

import java.util.Map;

public class DeviceOutput implements IOutput {

    private final static String TAG = "DeviceOutput";

    @Override
    public void outputData(Context context, Map<String, Object> data) {

        Profile curProfile = ConfigUtils.getCurrentWorkingProfile();
        if (curProfile == null || curProfile.getBarcode() == null) {
            return;
        }

        // This sink never reads "code_string", so it still reports scans whose text is empty.
        Integer result = (Integer)data.get("result");
        if (result == null) {
            return;
        }

        Logs.d(TAG, "outputData, result=" + result);
        // 1 means a successful decode
        if (result == 1) {
            if (curProfile.getBarcode().isSuccessAudio()) {
                SoundUtils.play(SoundUtils.AUDIO_SUCCESS);
            }
            if (curProfile.getBarcode().isVibrate()) {
                VibratorUtils.vibrate(context);
            }
        } else {
            if (curProfile.getBarcode().isFailureAudio()) {
                SoundUtils.play(SoundUtils.AUDIO_FAILURE);
            }
        }
    }
}
