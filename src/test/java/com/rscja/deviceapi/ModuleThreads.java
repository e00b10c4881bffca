package com.rscja.deviceapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, where the modules' callbacks arrive, until a condition holds and the SDK's threads ended. */
final class ModuleThreads {

    private ModuleThreads() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of at least 5 ms: about 5 s before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Threads of com.rscja classes count as the SDK's workers; waiting for them to end
            // keeps one task from running into the next.
            boolean workers = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getClass().getName().startsWith("com.rscja."));
            // The looper is run every round so callbacks posted by workers are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() && !workers) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }
}
