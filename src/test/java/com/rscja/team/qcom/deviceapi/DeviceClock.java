package com.rscja.team.qcom.deviceapi;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as on a device for the code that waits on a network reader: sleep takes real time and
 * elapsedRealtime runs with it (Robolectric's clock otherwise jumps on sleep, so every wait for a reply ends at once).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so callers can still see it. The
            // sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static long elapsedRealtime() {
        // Converts to milliseconds; for example, 5,000,000,000 ns gives 5000. Like
        // elapsedRealtime, nanoTime is not changed by wall-clock adjustments.
        return System.nanoTime() / 1000000;
    }
}
