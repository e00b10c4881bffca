/*
 * Runs InfoWedge as a foreground service that turns system events into DeviceManager calls. Two
 * content observers watch a scan-key setting, one in the global settings table and one in the
 * system table. A third watches a foreground-activity setting, and a broadcast receiver watches
 * screen on, screen off and unlock. Each of these only posts a message, and the single Handler
 * built in the constructor dispatches every message to DeviceManager. onCreate loads or defaults
 * the config, posts the required notification, registers all listeners and enables the wedge when
 * the config says so; onDestroy unregisters them and disables it.
 */
package com.rscja.infowedge.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.rscja.infowedge.api.IntentApiReceiver;
import com.rscja.infowedge.config.Config;
import com.rscja.infowedge.manager.DeviceManager;
import com.rscja.infowedge.ui.MainActivity;
import com.rscja.infowedge.utils.AppUtils;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;

public class WedgeService extends Service {
    private final String TAG = "WedgeService";

    public static final int KEY_UP = 0;
    public static final int KEY_DOWN = 1;

    /**
     * Screen states that ScreenReceiver sends as arg1 of MSG_SCREEN_STATUS; they are handed on to
     * DeviceManager.onScreenChanged.
     */
    public static final int SCREEN_OFF = 0;
    public static final int SCREEN_ON = 1;
    public static final int USER_PRESENT = 2;

    /**
     * The process id serves as the foreground notification id, since startForeground rejects an id
     * of zero and a pid is positive.
     */
    private static final int NOTIFICATION_ID = android.os.Process.myPid();

    /**
     * Each listener field stays null while unregistered, and the start and stop methods test it,
     * so repeated calls register or unregister at most once.
     */
    private KeyContentObserver1 mKeyContentObserver1;
    private KeyContentObserver2 mKeyContentObserver2;
    private ActivityContentObserver mActivityContentObserver;

    private IntentApiReceiver mIntentApiReceiver;
    private ScreenReceiver mScreenReceiver;

    /**
     * Shared by all observers and receivers: the observers run onChange on it, and every event is
     * funneled into it as a message, so DeviceManager is called on one thread in arrival order.
     */
    private Handler mHandler;

    /**
     * Message kinds handled by mHandler. For key messages arg1 is the key state and arg2 the key
     * code; for screen messages arg1 is the screen state.
     */
    private static final int MSG_KEY_STATUS = 1;
    private static final int MSG_ACTIVITY_CHANGED = 2;
    private static final int MSG_SCREEN_STATUS = 3;

    /**
     * The Handler is built here so it exists before any observer, whose constructor passes it to
     * ContentObserver. With no Looper argument it binds to the constructing thread's looper, which
     * is the main thread for a service.
     */
    public WedgeService() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Logs.d(TAG, "handleMessage(), what=" + msg.what);
                // Unknown message kinds fall through and are still reported as handled by
                // returning true.
                switch (msg.what) {
                    // key
                    case MSG_KEY_STATUS:
                        int status = msg.arg1; // down or up
                        int code = msg.arg2; // key code
                        Logs.d(TAG, "key status=" + status + ", code=" + code);
                        DeviceManager.getInstance().onKeyStatusChanged(status, code);
                        break;

                    // activity
                    case MSG_ACTIVITY_CHANGED:
                        DeviceManager.getInstance().onActivityChanged();
                        break;

                    // screen
                    case MSG_SCREEN_STATUS:
                        DeviceManager.getInstance().onScreenChanged(msg.arg1);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Reacts to changes of the scan-key start setting in Settings.Global. It reads the current
     * state and code, both -1 when absent, and forwards only a present state with one of the four
     * listed codes. Example: state 1 with code 293 posts MSG_KEY_STATUS with arg1 1 and arg2 293,
     * while code 292 or a missing state posts nothing.
     */
    public class KeyContentObserver1 extends ContentObserver {
        private static final String TAG = "KeyContentObserver1";

        public KeyContentObserver1() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logs.d(TAG, "onChange(), selfChange=" + selfChange);
            // Only the start setting is observed, so the code is read at change time and is
            // whatever value is current then.
            int _status = Settings.Global.getInt(getApplicationContext().getContentResolver(), "RSCJA_SCAN_KEY_START", -1);
            int _code = Settings.Global.getInt(getApplicationContext().getContentResolver(), "RSCJA_SCAN_KEY_VALUE", -1);
            Logs.d(TAG, "key status=" + _status + ", code=" + _code);

            // down or up
            if (_status != -1) {
                // key filter for trigger key
                switch (_code) {
                    case 291:
                    case 293:
                    case 294:
                    case 296:
                        mHandler.obtainMessage(MSG_KEY_STATUS, _status, _code).sendToTarget();
                        break;
                }
            }
        }
    }

    /**
     * Same filtering as KeyContentObserver1 but reads Settings.System, so a key event written to
     * either table reaches DeviceManager.
     */
    public class KeyContentObserver2 extends ContentObserver {
        private static final String TAG = "KeyContentObserver2";

        public KeyContentObserver2() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logs.d(TAG, "onChange(), selfChange=" + selfChange);
            int _status = Settings.System.getInt(getApplicationContext().getContentResolver(), "RSCJA_SCAN_KEY_START", -1);
            int _code = Settings.System.getInt(getApplicationContext().getContentResolver(), "RSCJA_SCAN_KEY_VALUE", -1);
            Logs.d(TAG, "key status=" + _status + ", code=" + _code);

            // down or up
            if (_status != -1) {
                // key filter for trigger key
                switch (_code) {
                    case 291:
                    case 293:
                    case 294:
                    case 296:
                        mHandler.obtainMessage(MSG_KEY_STATUS, _status, _code).sendToTarget();
                        break;
                }
            }
        }
    }

    /**
     * Carries no data: a change of the foreground-activity setting only posts
     * MSG_ACTIVITY_CHANGED, and DeviceManager.onActivityChanged is then called with no arguments.
     */
    public class ActivityContentObserver extends ContentObserver {
        private static final String TAG = "ActivityContentObserver";

        public ActivityContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logs.d(TAG, "onChange(), selfChange=" + selfChange);
            mHandler.obtainMessage(MSG_ACTIVITY_CHANGED).sendToTarget();
        }
    }

    /**
     * Maps the screen off, screen on and user present broadcasts to SCREEN_OFF, SCREEN_ON and
     * USER_PRESENT in arg1; any other action posts nothing.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        private static final String TAG = "ScreenReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.d(TAG, "onReceive(), action=" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mHandler.obtainMessage(MSG_SCREEN_STATUS, SCREEN_OFF, 0).sendToTarget();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mHandler.obtainMessage(MSG_SCREEN_STATUS, SCREEN_ON, 0).sendToTarget();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                mHandler.obtainMessage(MSG_SCREEN_STATUS, USER_PRESENT, 0).sendToTarget();
            }
        }
    }

    /**
     * Registers both key observers on the start setting's URI with descendants included; the null
     * checks turn a second call into a no-op.
     */
    private void enableKeyContentObserver() {
        Logs.d(TAG, "enableKeyContentObserver()");
        if (mKeyContentObserver1 == null) {
            mKeyContentObserver1 = new KeyContentObserver1();
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("RSCJA_SCAN_KEY_START"),
                    true, mKeyContentObserver1);
            Logs.d(TAG, "registerContentObserver(), uri=RSCJA_SCAN_KEY_START");
        }

        if (mKeyContentObserver2 == null) {
            mKeyContentObserver2 = new KeyContentObserver2();
            getContentResolver().registerContentObserver(Settings.System.getUriFor("RSCJA_SCAN_KEY_START"),
                    true, mKeyContentObserver2);
            Logs.d(TAG, "registerContentObserver(), uri=RSCJA_SCAN_KEY_START");
        }
    }

    /**
     * Clearing each field after unregistering lets a later enableKeyContentObserver register a
     * fresh observer.
     */
    private void disableKeyContentObserver() {
        Logs.d(TAG, "disableKeyContentObserver()");
        if (mKeyContentObserver1 != null) {
            getContentResolver().unregisterContentObserver(mKeyContentObserver1);
            Logs.d(TAG, "unregisterContentObserver1(), observer=RSCJA_SCAN_KEY_START");
            mKeyContentObserver1 = null;
        }

        if (mKeyContentObserver2 != null) {
            getContentResolver().unregisterContentObserver(mKeyContentObserver2);
            Logs.d(TAG, "unregisterContentObserver2(), observer=RSCJA_SCAN_KEY_START");
            mKeyContentObserver2 = null;
        }
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so the screen
     * receiver has to be registered here.
     */
    private void startInfoWedge() {
        enableKeyContentObserver();
        if (mActivityContentObserver == null) {
            mActivityContentObserver = new ActivityContentObserver();
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("RSCJA_FOREGROUND_ACTIVITY_CHANGED"),
                    true, mActivityContentObserver);
            Logs.d(TAG, "registerContentObserver(), uri=RSCJA_FOREGROUND_ACTIVITY_CHANGED");
        }

        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mScreenReceiver, filter);
        }
    }

    /**
     * Undoes startInfoWedge by unregistering the key observers, the activity observer and the
     * screen receiver.
     */
    private void stopInfoWedge() {
        disableKeyContentObserver();
        if (mActivityContentObserver != null) {
            getContentResolver().unregisterContentObserver(mActivityContentObserver);
            Logs.d(TAG, "unregisterContentObserver(), observer=RSCJA_FOREGROUND_ACTIVITY_CHANGED");
        }

        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init logs
        Logs.init(this);
        // Debug logging is switched on before the config is read; adb logging is set from the
        // config further down.
        Logs.setDebugLogEnable(true);

        // init app
        AppUtils.refreshInstalledApp(this);

        // init config
        ConfigUtils.init(this);
        // ConfigUtils.init must run first. When loading returns null, the defaults are applied and
        // saved so the next start finds a file, and config then refers to the in-memory copy.
        Config config = ConfigUtils.loadFromFile();
        if (config == null) {
            Logs.d(TAG, "load config from file fail, set config to default");
            ConfigUtils.getConfig().setToDefault();
            ConfigUtils.saveToFile();
            config = ConfigUtils.getConfig();
        }
        // Logging to adb follows the loaded or default config.
        Logs.setAdbLogging(config.isLogging());

        Logs.d(TAG, "onCreate()");

        // set as a foreground service
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is set
        // there; older releases take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, 0);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist under the id "service" before the builder below uses that same
        // id.
        NotificationChannel channel = new NotificationChannel("service", TAG, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "service")
                .setContentTitle(TAG)
                .setContentText("start wedge service")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);
        // A service started with startForegroundService, as BootCompleteReceiver does, must call
        // startForeground soon or the system stops it, so this runs in onCreate.
        startForeground(NOTIFICATION_ID, builder.build());

        // start key/activity observers and screen receiver
        startInfoWedge();

        // register intent api receiver
        if (mIntentApiReceiver == null) {
            mIntentApiReceiver = new IntentApiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.symbol.infowedge.api.ACTION");
            // Receives broadcasts for the intent-API action; onDestroy unregisters it first.
            registerReceiver(mIntentApiReceiver, filter);
        }

        // init manager
        DeviceManager.getInstance().setContext(WedgeService.this);
        if (config.isEnable()) {
            DeviceManager.getInstance().enableInfoWedge();
            // if the scanner app is installed, disable it after 5s
            // while InfoWedge is still enabled
            if (AppUtils.isAppInstalled("com.rscja.scanner")) {
                // The delayed task runs on the main thread's looper after 5000 ms and reads the
                // enable flag again when it fires. So turning InfoWedge off within those 5 s skips
                // disableScanner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ConfigUtils.getConfig().isEnable()) {
                            DeviceManager.getInstance().disableScanner();
                        }
                    }
                }, 5000);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logs.d(TAG, "onBind()");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.d(TAG, "onStartCommand()");
        // Keeps the base class's default return value for restart behaviour; the intent is not
        // inspected.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Tears down roughly in reverse of onCreate: the API receiver first, then the observers
        // and screen receiver, then DeviceManager, all before super.onDestroy.
        Logs.d(TAG, "onDestroy()");
        if (mIntentApiReceiver != null) {
            unregisterReceiver(mIntentApiReceiver);
            mIntentApiReceiver = null;
        }

        stopInfoWedge();
        DeviceManager.getInstance().disableInfoWedge();

        super.onDestroy();
    }
}
