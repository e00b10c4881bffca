package com.rscja.infowedge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.service.WedgeService;
import com.rscja.infowedge.utils.ConfigUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.BarcodeInFront;
import standin.ScannerServiceApp;

/**
 * A run of the wedge as the device drives it: a new app process on a device with the given scan engine, the
 * stand-in scanner service bound for com.rscja.scanservice.BARCODE_SCAN, a saved configuration, and the writes of
 * the phone's system (the app in front, the trigger key).
 */
public class ScanRun {
    public static final String OTHER_APP = "com.example.stock:com.example.stock.MainActivity";

    private static ScanRun last;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ScannerServiceApp scanner = new ScannerServiceApp();
    /** The binder the stand-in scanner service hands the app: the engine's interface (IBarcodeScanZebra ...). */
    public final IBinder engine;
    private final ServiceController<WedgeService> wedge;

    /**
     * Saves the default configuration, changed by edit, with manufactor's engine; names foreground as the app in
     * front, starts the wedge service and waits until the scanner is powered.
     */
    public ScanRun(String manufactor, Consumer<Config> edit, String foreground) {
        if (last != null)
            last.scanner.onDestroy();
        last = this;
        // The engine is chosen before the configuration and service are set up, because the inputs
        // are built for the manufactor property in force.
        engine = newPhone(manufactor, scanner);
        BarcodeInFront.remove();
        ConfigUtils.init(app);
        // The configuration is saved to the file first. Then an empty Config replaces it in
        // memory, so the wedge finds its settings only in the file, as a new process would.
        Config config = new Config();
        config.setToDefault();
        edit.accept(config);
        ConfigUtils.setConfig(config);
        ConfigUtils.saveToFile();
        ConfigUtils.setConfig(new Config());

        // The app in front is written before the service is created, so the wedge starts with that
        // app already in front.
        foreground(foreground);
        wedge = Robolectric.buildService(WedgeService.class).create();
        poweredOn();
    }

    /**
     * The state a new process starts with: DeviceManager keeps its context, engine and state for the process. A test
     * that needs the engine of the manufactor it sets calls this first.
     */
    public static void newProcess() {
        try {
            Object[][] fields = {{"mContext", null}, {"mInputFactory", null}, {"mCurrentForegroundApp", ""},
                    {"mInfoWedgeEnabled", false}};
            for (Object[] f : fields) {
                Field field = DeviceManager.class.getDeclaredField((String) f[0]);
                field.setAccessible(true);
                // The fields are set by reflection on the process-wide singleton. A field that no
                // longer exists fails the test with an AssertionError rather than being skipped.
                field.set(DeviceManager.getInstance(), f[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A phone whose scan engine is manufactor's, the app in a new process with its configuration in a new folder,
     * and the scanner service app installed: the stand-in answers the intent that the inputs bind. Gives its binder.
     */
    public static IBinder newPhone(String manufactor, ScannerServiceApp scanner) {
        SystemProperties.set(Barcode2DSHardwareInfo.MANUFACTOR_PROPERTY, manufactor);
        // This clears mInputFactory, so an input built for an earlier manufactor is not reused.
        newProcess();
        ConfigUtils.SAVE_PATH = "";
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(ScannerServiceApp.ACTION).setPackage(ScannerServiceApp.PACKAGE);
        IBinder engine = scanner.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(ScannerServiceApp.PACKAGE, ScannerServiceApp.class.getName()), engine);
        return engine;
    }

    /** The phone's system names the app in front: "package:activity". */
    public void foreground(String packageAndActivity) {
        Settings.Global.putString(app.getContentResolver(), "RSCJA_FOREGROUND_ACTIVITY_CHANGED", packageAndActivity);
        idle();
    }

    /** The phone's system reports the trigger key (293) down (1) or up (0). */
    public void key(int status) {
        Settings.Global.putInt(app.getContentResolver(), "RSCJA_SCAN_KEY_VALUE", 293);
        Settings.Global.putInt(app.getContentResolver(), "RSCJA_SCAN_KEY_START", status);
        // The wedge sees both writes only after the main looper has run.
        idle();
    }

    /** A press and release of the trigger key. */
    public void pull() {
        key(1);
        key(0);
    }

    /**
     * Takes the barcode away and waits until no result is on its way to the app, so that a scan that goes on
     * (continuous trigger) only looks at nothing.
     */
    public void takeAway() {
        BarcodeInFront.remove();
        // It waits at least 200 ms even if no callback is running yet, since one may start just
        // after the code is removed.
        long end = System.currentTimeMillis() + 200;
        until(() -> System.currentTimeMillis() > end && !scanner.isCallingBack());
    }

    /**
     * Waits for POWER_ON, and a little more: the worker thread that opened the scanner ends just after it (a
     * power-on while it still runs would start no new one).
     */
    public void poweredOn() {
        until(() -> "POWER_ON".equals(state()));
        long end = System.currentTimeMillis() + 100;
        until(() -> System.currentTimeMillis() > end);
    }

    public String state() {
        return DeviceManager.getInstance().getInputContext().getState().toString();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 8 s). */
    public void until(BooleanSupplier condition) {
        // There is a sleep of 10 ms between looper runs so the worker threads get time. On timeout
        // the message gives the input state.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out, state " + state(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The broadcasts sent so far with that action. */
    public List<Intent> sent(String action) {
        List<Intent> list = new ArrayList<>();
        // The loop runs over a copy, so a broadcast sent meanwhile does not disturb it.
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
            if (action.equals(i.getAction()))
                list.add(i);
        return list;
    }

    /** Waits for the n-th broadcast of that action and returns it. */
    public Intent awaitSent(String action, int n) {
        until(() -> sent(action).size() >= n);
        // n counts from 1, so n = 2 gives the second broadcast, at index 1.
        return sent(action).get(n - 1);
    }

    public void stop() {
        // The barcode is taken away first, so no callback reaches a destroyed service.
        takeAway();
        wedge.destroy();
        scanner.onDestroy();
    }
}
