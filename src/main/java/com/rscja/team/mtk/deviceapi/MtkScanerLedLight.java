/*
 * Switches a scanner LED and an auxiliary light on a fixed set of device models, choosing the
 * mechanism from the model string read once at class load. The scanner LED is switched by
 * broadcasting an intent whose value is 0xFF for on or 0 for off. The auxiliary light uses a
 * different broadcast action on the 6735 and 6763 models, and drives GPIO 21 through Module on the
 * 6765 models. blink and blinkOnce turn the LED on and schedule an OffTask on the shared Timer to
 * turn it off later. That Timer exists only after init2 has run on a supported model, and
 * clearTimer sets it back to null, so without it the off step is never scheduled.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IScanerLedLight;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: （ScanerLedLight -- 瞄准灯 、 补光灯）
 *
 */
public class MtkScanerLedLight extends DeviceApiBase implements IScanerLedLight {
    private static final String TAG = "ScanerLedLight";
    /**
     * Gates the log lines in turnOn and OffTask; with false they log nothing.
     */
    private static boolean debug = false;

    /**
     * The single shared instance; blink calls turnOn through it.
     */
    private static MtkScanerLedLight instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static synchronized MtkScanerLedLight getInstance() {
        if (instance == null) {
            synchronized (MtkScanerLedLight.class) {
                if (instance == null) {
                    instance = new MtkScanerLedLight();
                }
            }
        }
        return instance;
    }

    /**
     * Read once during class initialization; every model check in this class compares against this
     * cached value.
     */
    private static String model = DeviceConfiguration_mtk.getModel();
    private Timer timer = null;

    /**
     * Returns true only for the ten listed constants; every public method here does nothing when
     * this is false.
     */
    private static boolean isSupportedModel() {
        if (DeviceConfiguration_mtk.C6000_6735.equals(model)
                || DeviceConfiguration_mtk.H100_6735.equals(model)
                || DeviceConfiguration_mtk.C70_6735.equals(model)
                || DeviceConfiguration_mtk.C72_6735.equals(model)
                || DeviceConfiguration_mtk.C70_6763.equals(model)
                || DeviceConfiguration_mtk.C71_6763.equals(model)
                || DeviceConfiguration_mtk.C72_6763.equals(model)
                || DeviceConfiguration_mtk.C70_6765.equals(model)
                || DeviceConfiguration_mtk.C71_6765.equals(model)
                || DeviceConfiguration_mtk.C72_6765.equals(model)
                ) {
            return true;
        }
        return false;
    }

    /**
     * 释放定时器引用
     */
    public synchronized void clearTimer() {
        if (isSupportedModel()) {
            timer = null;
        }
    }

    /**
     * 初始化定时器
     */
    public synchronized void init2() {
        Log.d(TAG, "init()  Model=" + model);
        if (isSupportedModel()) {
            timer = new Timer();
        }
    }

    @Override
    public void closeAuxiliaryLight(Context ctx) {
        if (isSupportedModel()) {
            // The 6735 and 6763 models are switched by broadcast; the remaining supported models
            // (C70, C71 and C72 on 6765) take the GPIO branch below.
            if (DeviceConfiguration_mtk.C6000_6735.equals(model)
                    || DeviceConfiguration_mtk.H100_6735.equals(model)
                    || DeviceConfiguration_mtk.C70_6735.equals(model)
                    || DeviceConfiguration_mtk.C72_6735.equals(model)
                    || DeviceConfiguration_mtk.C70_6763.equals(model)
                    || DeviceConfiguration_mtk.C71_6763.equals(model)
                    || DeviceConfiguration_mtk.C72_6763.equals(model)) {
                // With a null context nothing is sent and no error is reported.
                if (ctx != null) {
                    Intent i = new Intent("com.chengwei.pupilled.statuschanged");
                    i.putExtra("value", 0);
                    ctx.sendBroadcast(i);
                }
            } else {
                try {
                    // Driving GPIO 21 low switches the light off; a ConfigurationException from
                    // Module is only printed, so the caller cannot tell the call failed.
                    com.rscja.deviceapi.Module.getInstance().ioctl_gpio(21, false);
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void openAuxiliaryLight(Context ctx) {
        if (isSupportedModel()) {
            if (DeviceConfiguration_mtk.C6000_6735.equals(model)
                    || DeviceConfiguration_mtk.H100_6735.equals(model)
                    || DeviceConfiguration_mtk.C70_6735.equals(model)
                    || DeviceConfiguration_mtk.C72_6735.equals(model)
                    || DeviceConfiguration_mtk.C70_6763.equals(model)
                    || DeviceConfiguration_mtk.C71_6763.equals(model)
                    || DeviceConfiguration_mtk.C72_6763.equals(model)) {
                if (ctx != null) {
                    Intent i = new Intent("com.chengwei.pupilled.statuschanged");
                    // 0xFF means on for this action, the same value sendStatus uses for the
                    // scanner LED.
                    i.putExtra("value", 0xFF);
                    ctx.sendBroadcast(i);
                }
            } else {
                try {
                    com.rscja.deviceapi.Module.getInstance().ioctl_gpio(21, true);
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开扫描灯
     */
    public synchronized void turnOn(Context ctx) {
        if (debug)
            Log.d(TAG, "On()");
        if (isSupportedModel()) {
            sendStatus(true, ctx);
        }

    }

    /**
     * 关闭扫描灯
     */
    public synchronized void turnOff(Context ctx) {
        if (isSupportedModel()) {
            sendStatus(false, ctx);
        }

    }

    /**
     * One-shot task that turns the scanner LED off; turnOff is synchronized on the outer instance,
     * so the task waits while a blink or turnOn call holds that lock.
     */
    private class OffTask extends TimerTask {
        Context context;

        public OffTask(Context ctx) {
            context = ctx;
        }

        @Override
        public void run() {
            if (debug)
                Log.d(TAG, "OffTask off");
            turnOff(context);
            // Cancelling marks the task as finished so it can never run again, even if it is
            // passed to schedule a second time.
            this.cancel();
        }
    }

    /**
     * Static and set at class load, so a blink within delay+duration ms of class loading is
     * ignored.
     */
    private static long lastBlinkTime = System.currentTimeMillis();

    /**
     * 闪灯一次：打开灯，delay毫秒后关闭；距上次闪灯不足 delay+duration 毫秒时忽略。
     *
     * @param delay
     *            打开灯的时间(ms)，最小50ms
     * @param duration
     *            关闭后到下次允许闪灯的间隔(ms)，最小50ms
     */
    public synchronized void blink(Context ctx, int delay, int duration) {
        duration = duration < 50 ? 50 : duration;
        delay = delay < 50 ? 50 : delay;
        // Example: delay 30 and duration 100 are raised to 50 and 100, giving sum 150; a call 120
        // ms after the last accepted blink returns early, while a call at 150 ms or later goes
        // ahead.
        int sum = (int) (duration + delay);

        long tmp = System.currentTimeMillis() - lastBlinkTime;
        if (tmp < sum) {
            return;
        }

        getInstance().turnOn(ctx);
        // The window is measured from when the light was switched on, not from when it goes off.
        lastBlinkTime = System.currentTimeMillis();
        // If init2 was never called, or clearTimer has run, the light is turned on but no off step
        // is scheduled.
        if (timer != null)
            timer.schedule(new OffTask(ctx), delay);
    }

    /**
     * 闪动一次
     */
    public synchronized void blinkOnce(Context ctx) {
        // Not throttled and does not update lastBlinkTime, so it can overlap with blink; the off
        // step always comes after a fixed 500 ms.
        turnOn(ctx);
        if (timer != null)
            timer.schedule(new OffTask(ctx), 500);
    }

    /**
     * Uses a different broadcast action from the auxiliary light; a null context silently skips
     * the broadcast.
     */
    private void sendStatus(boolean on, Context cntx) {
        if (!isSupportedModel()) {
            return;
        }

        if (cntx != null) {
            Intent intent = new Intent("com.chengwei.scanled.statuschanged");
            if (on)
                intent.putExtra("value", 0xFF);
            else
                intent.putExtra("value", 0);
            cntx.sendBroadcast(intent);
        }
    }

}
