/*
 * Starts WedgeService as a foreground service once the device has finished booting; any other
 * action that reaches this receiver is only logged. The service must then call startForeground
 * itself.
 */
package com.rscja.infowedge.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "InfoWedge.BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(), action=" + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "start wedge service");
            context.startForegroundService(new Intent(context, WedgeService.class));
        }
    }
}
