/*
 * Turns each scanner-control call into an Android broadcast addressed to the "com.rscja.scanner"
 * package, carrying the setting as Intent extras. Callers get the single shared instance from
 * getScannerInerface. Most command methods follow the same steps: return quietly on a null
 * context, build an Intent with a fixed action, put the value under a fixed extra key, and pass it
 * to the private sendBroadcast helper, which sets the target package. isUhfWorking is the only
 * method that reads state back, and it reads a system setting rather than getting a reply from the
 * receiving app. The enable and disable calls for function modules also block the caller for 100
 * ms after sending.
 */
package com.rscja.team.mtk.scanner.utility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

/**
 * Package-private, so code outside this package cannot name the class and reaches it only through
 * whatever in the package hands out the shared instance.
 */
class ScannerNewActionUtility_mtk implements IScanner {
    private static final String ACTION_SCAN_BEGIN_SCANING = "com.rscja.scanner.action.SCAN_BEGIN_SCANING";
    private static final String ACTION_SCAN_BEGIN_SCANING_NEW = "com.rscja.SCAN_BEGIN_SCANING";
    private static final String ACTION_SCAN_END_SCANING = "com.rscja.scanner.action.SCAN_END_SCANING";
    private static final String ACTION_SCAN_END_SCANING_NEW = "com.rscja.SCAN_END_SCANING";
    /**
     * Public so other classes can match or reuse the action string that setUHFMode sends.
     */
    public static final String ACTION_UHF_MODE = "com.rscja.scanner.action.UHF_MODE";
    private static final String ACTION_UHF_POWER = "com.rscja.scanner.action.UHF_POWER";
    private static final String ACTION_FORMAT_RFID = "com.rscja.scanner.action.FORMAT_RFID";

    /**
     * Public action string sent by enableBlockScankey, with the switch under the "enable" extra.
     */
    public static final String ACTION_BLOCK_SCANKEY = "com.rscja.scanner.action.BLOCK_SCANKEY";
    private static final String ACTION_SCAN_ZEBRA_PARAM_SET = "com.rscja.scanner.action.SCAN_ZEBRA_PARAM_SET";
    private static final String ACTION_SCAN_AUXILIARYLIGHT = "com.rscja.scanner.action.SCAN_AUXILIARYLIGHT";
    /**
     * Public action string sent by setBarcodeContinuousMode, with its int value under the "mode"
     * extra.
     */
    public static final String ACTION_BARCODE_CONTINUOUS_MODE = "com.rscja.scanner.action.BARCODE_CONTINUOUS_MODE";
    private static final String ACTION_BARCODE_PHOTO = "com.rscja.scanner.action.BARCODE_PHOTO";

    private static final String ACTION_DISABLE_FUNCTION = "com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID";
    private static final String ACTION_ENABLE_FUNCTION = "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID";
    private static final String ACTION_START = "com.rscja.scanner.action.START_BARCODE_RFID";
    private static final String ACTION_STOP = "com.rscja.scanner.action.STOP_BARCODE_RFID";
    private static final String ACTION_OPEN = "com.rscja.scanner.action.OPEN_BARCODE_RFID";
    private static final String ACTION_CLOSE = "com.rscja.scanner.action.CLOSE_BARCODE_RFID";
    private static final String ACTION_TIMEOUT = "com.rscja.scanner.action.TIMEOUT_BARCODE_RFID";
    private static final String ACTION_VIBRATE = "com.rscja.scanner.action.VIBRATE_BARCODE_RFID";
    private static final String ACTION_FAIL_SOUND = "com.rscja.scanner.action.FAIL_SOUND_BARCODE_RFID";
    private static final String ACTION_ENABLE_ENTER = "com.rscja.scanner.action.ENABLE_ENTER_BARCODE_RFID";
    private static final String ACTION_ENABLE_TAB = "com.rscja.scanner.action.ENABLE_TAB_BARCODE_RFID";
    private static final String ACTION_SUCCESS_SOUND = "com.rscja.scanner.action.SUCCESS_SOUND_BARCODE_RFID";
    private static final String ACTION_FILTER_CHARACTER = "com.rscja.scanner.action.FILTER_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TRIM_LEFT_CHARACTER = "com.rscja.scanner.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    private static final String ACTION_TRIM_RIGHT_CHARACTER = "com.rscja.scanner.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    private static final String ACTION_FORMAT_BARCODE = "com.rscja.scanner.action.FORMAT_BARCODE";
    private static final String ACTION_CONTINUOUS_SCAN = "com.rscja.scanner.action.CONTINUOUS_SCAN_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    private static final String ACTION_OUTPUT = "com.rscja.scanner.action.OUTPUT_BARCODE_RFID";
    private static final String ACTION_PREFIX_CHARACTER = "com.rscja.scanner.action.PREFIX_CHARACTER_BARCODE_RFID";
    private static final String ACTION_SUFFIX_CHARACTER = "com.rscja.scanner.action.SUFFIX_CHARACTER_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    private static final String ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID = "com.rscja.scanner.action.CONTINUOUS_SCAN_TIMEOUT_RFID";
    private static final String ACTION_SCAN_RESULT_BROADCAST = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST";
    private static final String ACTION_SCAN_FAILURE_BROADCAST = "com.rscja.scanner.action.SCAN_FAILURE_BROADCAST";
    private static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "com.rscja.scanner.action.SCAN_RESULT_BROADCAST_RFID";
    private static final String ACTION_RESET_CONFIG = "com.rscja.scanner.action.RESET_CONFIG_BARCODE_RFID";
    private static final String ACTION_SCAN_RELEASESCAN = "com.rscja.scanner.action.SCAN_RELEASESCAN";
    private static final String ACTION_SCAN_KEY_CONFIG = "com.rscja.scanner.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    private static final String ACTION_BARCODE_NOT_REPEAT = "com.rscja.scanner.action.BARCODE_NOT_REPEAT";
    private static final String ACTION_SCAN_GROUPSEPARATOR = "com.rscja.scanner.action.SCAN_GROUPSEPARATOR";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
    /**
     * Holds the one instance created lazily by getScannerInerface; it stays null until the first
     * call.
     */
    private static ScannerNewActionUtility_mtk scannerInerface;

    private String TAG = "ScannerInerface";

    private boolean isDebug = false;


    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * second test inside the class lock stops two threads that race on the first call from each
     * creating an instance.
     */
    static ScannerNewActionUtility_mtk getScannerInerface() {
        if (scannerInerface == null) {
            synchronized (ScannerNewActionUtility_mtk.class) {
                if (scannerInerface == null) {
                    scannerInerface = new ScannerNewActionUtility_mtk();
                }
            }
        }
        return scannerInerface;
    }

    /**
     * Private constructor, so the only way to get an instance is getScannerInerface; the object
     * holds no per-call state apart from its constants.
     */
    private ScannerNewActionUtility_mtk() {

    }

    /**
     * setPackage makes the Intent explicit to that package, so only receivers in that app get it
     * and a manifest-declared receiver there is still reached on Android versions that limit
     * implicit broadcasts. Context.sendBroadcast returns before delivery, so none of the callers
     * learn whether the setting was applied.
     */
    private void sendBroadcast(Context context, Intent intent) {
        intent.setPackage("com.rscja.scanner");
        context.sendBroadcast(intent);
    }

    private void logI(String subTag, String msg) {
    }

    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String keyDataName) {
        // A null context makes the call a silent no-op with no exception; the other broadcast
        // methods behave the same way, while isUhfWorking throws instead.
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描结果接收广播  broadcastAction" + broadcastAction + "  data=" + keyDataName);
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", keyDataName);
        sendBroadcast(context, intent);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int value) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置RFID编码格式 format=" + value);
        }
        Intent intent = new Intent(ACTION_FORMAT_RFID);
        intent.putExtra("format", value);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableScanOnRelease(Context activity, boolean bool) {

    }

    @Override
    public void open(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "打开键盘助手总开关");
        }
        Intent intent = new Intent(ACTION_OPEN);
        sendBroadcast(context, intent);
    }

    @Override
    public void close(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "关闭键盘助手总开关");
        }
        Intent intent = new Intent(ACTION_CLOSE);
        sendBroadcast(context, intent);
    }

    @Override
    public void resetScan(Context context) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "恢复出厂设置");
        }
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置超时时间 time=" + time);
        }
        Intent intent = new Intent(ACTION_TIMEOUT);
        intent.putExtra("time", time);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableVibrate(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描成功是否震动提示 vibrate=" + bool);
        }
        Intent intent = new Intent(ACTION_VIBRATE);
        intent.putExtra("vibrate", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "播放提示音  failureSound=" + bool);
        }
        Intent intent = new Intent(ACTION_FAIL_SOUND);
        intent.putExtra("failureSound", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "播放提示音 successSound=" + bool);
        }
        Intent intent = new Intent(ACTION_SUCCESS_SOUND);
        intent.putExtra("successSound", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableEnter(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "是否启用回车 enter=" + bool);
        }
        Intent intent = new Intent(ACTION_ENABLE_ENTER);
        intent.putExtra("enter", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableTAB(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "是否启用TAB tab=" + bool);
        }
        Intent intent = new Intent(ACTION_ENABLE_TAB);
        intent.putExtra("tab", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void setUHFMode(Context context, int uhfMode) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置uhf模式  mode" + uhfMode);
        }
        Intent intent = new Intent(ACTION_UHF_MODE);
        intent.putExtra("mode", uhfMode);
        sendBroadcast(context, intent);
    }

    @Override
    public void setUHFPower(Context context, int power) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "uhf 功率=" + power);
        }
        Intent intent = new Intent(ACTION_UHF_POWER);
        intent.putExtra("power", power);
        sendBroadcast(context, intent);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String broadcastAction, String keyDataName) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描结果接收广播RFID  broadcastAction" + broadcastAction + "  data=" + keyDataName);
        }
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", keyDataName);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableBlockScankey(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "拦截扫描按键  enable=" + bool);
        }
        Intent intent = new Intent(ACTION_BLOCK_SCANKEY);
        intent.putExtra("enable", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "开启扫描辅助灯  enable" + bool);
        }
        Intent intent = new Intent(ACTION_SCAN_AUXILIARYLIGHT);
        intent.putExtra("enable", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void setOnUhfWorkStateListener(Context context, OnUhfWorkStateListener l) {
    }

    @Override
    public boolean isUhfWorking(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // Reads the system setting synchronously with a default of 0, and only the exact value 1
        // counts as working. A missing setting gives 0 and returns false, and a stored 2 also
        // returns false.
        int status = Settings.System.getInt(context.getContentResolver(), "com_scanner_uhf_inventory_working", 0);
        return status == 1;
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context context) {
        return null;
    }

    @Override
    public void setParam_zebra(Context context, int paramNumber, int paramValue) {
        if (context == null) {
            return;
        }
        logI(TAG, "setParam_zebra paramId=" + paramNumber + " ,paramValue=" + paramValue);
        Intent intent = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        intent.putExtra("paramId", paramNumber);
        intent.putExtra("paramValue", paramValue);
        sendBroadcast(context, intent);
    }
    @Override
    public void setBarcodeContinuousMode(Context context, int enable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置扫描头连续扫描模式  mode" + enable);
        }
        Intent intent = new Intent(ACTION_BARCODE_CONTINUOUS_MODE);
        intent.putExtra("mode", enable);
        sendBroadcast(context, intent);
    }
    @Override
    public void getLastDecImage(Context context) {
    }
    @Override
    public void disableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "关闭功能模块 function=" + function);
        }
        Intent intent = new Intent(ACTION_DISABLE_FUNCTION);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
        // Blocks the calling thread for about 100 ms after sending, so calling this from the UI
        // thread stalls it for that time. An interrupt ends the wait early and is only printed.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "打开功能模块 function=" + function);
        }
        Intent intent = new Intent(ACTION_ENABLE_FUNCTION);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "开始扫描或者读卡 function=" + function);
        }
        Intent intent = new Intent(ACTION_START);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
    }
    @Override
    public void setOutputMode(Context context, int outputType) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "输出模式 mode=" + outputType);
        }
        Intent intent = new Intent(ACTION_OUTPUT);
        intent.putExtra("mode", outputType);
        sendBroadcast(context, intent);
    }
    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置前缀字符 prefix=" + prefix);
        }
        Intent intent = new Intent(ACTION_PREFIX_CHARACTER);
        intent.putExtra("prefix", prefix);
        sendBroadcast(context, intent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置后缀字符 suffix=" + suffix);
        }
        Intent intent = new Intent(ACTION_SUFFIX_CHARACTER);
        intent.putExtra("suffix", suffix);
        sendBroadcast(context, intent);
    }
    @Override
    public void setScanKey(Context context, int num, int[] ints) {
        if (context == null) {
            return;
        }
        // When there are at least two entries, only the first two are kept and each is doubled.
        // For example, {7, 9, 11} becomes {7, 7, 9, 9}. A null, empty or one-element array is sent
        // unchanged.
        if (ints != null && ints.length  > 1) {
            ints = new int[]{ints[0], ints[0], ints[1], ints[1]};
        }
        if (isDebug) {
            logI(TAG, "设置扫描按键");
        }
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        intent.putExtra("type", num);
        intent.putExtra("scanKey", ints);
        sendBroadcast(context, intent);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "停止扫描 function=" + function);
        }
        Intent intent = new Intent(ACTION_STOP);
        intent.putExtra("function", function);
        sendBroadcast(context, intent);
    }
    @Override
    public void enableBarcodeNotRepeat(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            if (isDebug) {
                logI(TAG, "是否可以输出重复标签  enable" + bool);
            }
        }
        Intent intent = new Intent(ACTION_BARCODE_NOT_REPEAT);
        intent.putExtra("enable", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void setReleaseScan(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            if (isDebug) {
                logI(TAG, "松开扫描按键是否停止扫描  enable" + bool);
            }
        }
        Intent intent = new Intent(ACTION_SCAN_RELEASESCAN);
        intent.putExtra("enable", bool);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描超时时间 intervalTime=" + time);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT);
        intent.putExtra("timeOut", time);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描超时时间 intervalTime=" + time);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_TIMEOUT_RFID);
        intent.putExtra("timeOut", time);
        sendBroadcast(context, intent);
    }
    @Override
    public void setContinuousScanRFID(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            if (isDebug) {
                logI(TAG, "设置连续扫描 isContinuous=" + bool);
            }
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_RFID);
        intent.putExtra("isContinuous", bool);
        sendBroadcast(context, intent);
    }
    @Override
    public void setContinuousScan(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            if (isDebug) {
                logI(TAG, "设置连续扫描 isContinuous=" + bool);
            }
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN);
        intent.putExtra("isContinuous", bool);
        sendBroadcast(context, intent);
    }
    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            if (isDebug) {
                logI(TAG, "设置连续扫描间隔时间 intervalTime=" + time);
            }
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME_RFID);
        intent.putExtra("intervalTime", time);
        sendBroadcast(context, intent);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置连续扫描间隔时间 intervalTime=" + time);
        }
        Intent intent = new Intent(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME);
        intent.putExtra("intervalTime", time);
        sendBroadcast(context, intent);
    }
    @Override
    public void setScanFailureBroadcast(Context context, boolean bool) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "扫描失败是否发送广播  enable" + bool);
        }
        Intent intent = new Intent(ACTION_SCAN_FAILURE_BROADCAST);
        intent.putExtra("enable", bool);
        sendBroadcast(context, intent);
    }
    @Override
    public void setGroupSeparator(Context context, boolean disable) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            if (isDebug) {
                logI(TAG, "是否去掉扫描分组符  enable" + disable);
            }
        }
        Intent intent = new Intent(ACTION_SCAN_GROUPSEPARATOR);
        intent.putExtra("disable", disable);
        sendBroadcast(context, intent);
    }
    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "截取左边字符串 num=" + num);
        }
        Intent intent = new Intent(ACTION_TRIM_LEFT_CHARACTER);
        intent.putExtra("num", num);
        sendBroadcast(context, intent);
    }
    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "截取右边字符串 num=" + num);
        }
        Intent intent = new Intent(ACTION_TRIM_RIGHT_CHARACTER);
        intent.putExtra("num", num);
        sendBroadcast(context, intent);
    }
    @Override
    public void setBarcodeEncodingFormat(Context context, int value) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "设置条码编码格式 format=" + value);
        }
        Intent intent = new Intent(ACTION_FORMAT_BARCODE);
        intent.putExtra("format", value);
        sendBroadcast(context, intent);
    }

    @Override
    public void filterCharacter(Context context, String value) {
        if (context == null) {
            return;
        }
        if (isDebug) {
            logI(TAG, "过滤字符 chars=" + value);
        }
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        intent.putExtra("chars", value);
        sendBroadcast(context, intent);
    }

    @Override
    public void setVirtualScanButton(Context context, int keyCode) {
    }
}
