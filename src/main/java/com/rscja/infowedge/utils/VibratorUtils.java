/*
 * Gives one 100 ms vibration at the device's default amplitude, and nothing when the system
 * returns no vibrator service.
 */
package com.rscja.infowedge.utils;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibration helper: one short buzz after a decode.
 */
public class VibratorUtils {

    private static final String TAG = "VibratorUtils";

    private static final int VIBRATE_MILLISECONDS = 100;

    public static void vibrate(Context context) {
        Logs.d(TAG, "vibrate()");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // VibrationEffect requires API level 26 or later.
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLISECONDS, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
