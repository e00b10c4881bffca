package com.rscja.custom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

/** What the special readers' tests share: a facade made anew for the backend the device reports, and waits. */
final class SpecialReaders {

    static final String EPC = "E2001234567890ABCDEF0011", TID = "E2801105200074A5B3C40001";
    static final String ACCESS = "12345678", KILL = "87654321", NONE = "00000000";

    private SpecialReaders() {
    }

    /** The device reports this model, and the facade's next getInstance makes it for that backend. */
    static void report(String model, Class<?> facade, String singleton) {
        ShadowSystemProperties.override("ro.cw.model", model);
        ReflectionHelpers.setStaticField(facade, singleton, null);
    }

    /** Runs the main looper until read gives something (2 s at most). */
    static <T> T poll(Supplier<T> read) {
        long end = System.currentTimeMillis() + 2000;
        T value = read.get();
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
            value = read.get();
        }
        return value;
    }
}
