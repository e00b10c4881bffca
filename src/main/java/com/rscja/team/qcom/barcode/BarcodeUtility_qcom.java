/*
 * Turns each IBarcodeUtility call into one broadcast: the method builds an Intent whose action is
 * the shared prefix plus a per-setting suffix, adds that setting's extras, and hands it to send.
 * The calls return nothing and wait for no answer, so the caller cannot tell whether the scanner
 * app applied a setting. Apart from the lazily made singleton, the class keeps no state and does
 * not require any order of calls.
 */
package com.rscja.team.qcom.barcode;

import android.content.Context;
import android.content.Intent;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;

/**
 * Sends each setting to the scanner app (package com.rscja.scanner) as a broadcast, one action per setting, with the
 * actions and extras of ScannerNewActionUtility_mtk. Module types go under "function" as their value.
 */
public class BarcodeUtility_qcom implements IBarcodeUtility {

    /**
     * Every action is this prefix plus a suffix, e.g. open sends
     * "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID".
     */
    private static final String ACTION = "com.rscja.scanner.action.";

    private static BarcodeUtility_qcom single;

    /**
     * Protected rather than private so that a subclass can extend the class; such a subclass keeps
     * its own singleton.
     */
    protected BarcodeUtility_qcom() {
    }

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized BarcodeUtility_qcom getInstance() {
        if (single == null) {
            single = new BarcodeUtility_qcom();
        }
        return single;
    }

    private void send(Context context, Intent intent) {
        // Setting the package limits delivery to receivers in that one app; without it, any app
        // registered for the same action would also get the settings.
        intent.setPackage("com.rscja.scanner");
        // sendBroadcast queues the intent and returns at once, so the setting takes effect later,
        // on the app's side.
        context.sendBroadcast(intent);
    }

    @Override
    public void open(Context context, BarcodeUtility.ModuleType moduleType) {
        // The open, close, start and stop calls all use the "function" extra, carrying the module
        // type's value, to say which module is meant.
        send(context, new Intent(ACTION + "ENABLE_FUNCTION_BARCODE_RFID").putExtra("function", moduleType.getValue()));
    }

    @Override
    public void close(Context context, BarcodeUtility.ModuleType moduleType) {
        send(context, new Intent(ACTION + "DISABLE_FUNCTION_BARCODE_RFID").putExtra("function", moduleType.getValue()));
    }

    @Override
    public void startScan(Context context, BarcodeUtility.ModuleType moduleType) {
        send(context, new Intent(ACTION + "START_BARCODE_RFID").putExtra("function", moduleType.getValue()));
    }

    @Override
    public void stopScan(Context context, BarcodeUtility.ModuleType moduleType) {
        send(context, new Intent(ACTION + "STOP_BARCODE_RFID").putExtra("function", moduleType.getValue()));
    }

    @Override
    public void setScanResultBroadcast(Context context, String action, String extra) {
        // The caller's action goes under "resultAction" and the caller's extra name under "data".
        send(context, new Intent(ACTION + "SCAN_RESULT_BROADCAST").putExtra("resultAction", action)
                .putExtra("data", extra));
    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        // num is sent as given under "num"; the right-trim call below uses the same key with its
        // own action.
        send(context, new Intent(ACTION + "TRIM_LEFT_CHARACTER_BARCODE_RFID").putExtra("num", num));
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        send(context, new Intent(ACTION + "TRIM_RIGHT_CHARACTER_BARCODE_RFID").putExtra("num", num));
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        send(context, new Intent(ACTION + "PREFIX_CHARACTER_BARCODE_RFID").putExtra("prefix", prefix));
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        send(context, new Intent(ACTION + "SUFFIX_CHARACTER_BARCODE_RFID").putExtra("suffix", suffix));
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        // The TAB and Enter switches, like the sound, vibrate and continuous-scan switches further
        // down, each send a single boolean extra.
        send(context, new Intent(ACTION + "ENABLE_TAB_BARCODE_RFID").putExtra("tab", enable));
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        send(context, new Intent(ACTION + "ENABLE_ENTER_BARCODE_RFID").putExtra("enter", enable));
    }

    @Override
    public void openKeyboardHelper(Context context) {
        // Opening and closing the keyboard helper send the action alone, with no extras.
        send(context, new Intent(ACTION + "OPEN_BARCODE_RFID"));
    }

    @Override
    public void closeKeyboardHelper(Context context) {
        send(context, new Intent(ACTION + "CLOSE_BARCODE_RFID"));
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enabled) {
        send(context, new Intent(ACTION + "SCAN_FAILURE_BROADCAST").putExtra("enable", enabled));
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        send(context, new Intent(ACTION + "OUTPUT_BARCODE_RFID").putExtra("mode", mode));
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        send(context, new Intent(ACTION + "FORMAT_BARCODE").putExtra("format", format));
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        send(context, new Intent(ACTION + "SUCCESS_SOUND_BARCODE_RFID").putExtra("successSound", enable));
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        send(context, new Intent(ACTION + "FAIL_SOUND_BARCODE_RFID").putExtra("failureSound", enable));
    }

    @Override
    public void enableVibrate(Context context, boolean enable) {
        send(context, new Intent(ACTION + "VIBRATE_BARCODE_RFID").putExtra("vibrate", enable));
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int time) {
        // The continuous-scan time-out uses the "timeOut" key, while setScanOutTime uses "time";
        // the two settings go to different actions.
        send(context, new Intent(ACTION + "CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID").putExtra("timeOut", time));
    }

    @Override
    public void enableContinuousScan(Context context, boolean enable) {
        send(context, new Intent(ACTION + "CONTINUOUS_SCAN_BARCODE_RFID").putExtra("isContinuous", enable));
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        send(context, new Intent(ACTION + "CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID").putExtra("intervalTime", time));
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        send(context, new Intent(ACTION + "FILTER_CHARACTER_BARCODE_RFID").putExtra("chars", chars));
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        // The parameter id and its value both go as int extras in a single broadcast.
        send(context, new Intent(ACTION + "SCAN_ZEBRA_PARAM_SET").putExtra("paramId", paramId)
                .putExtra("paramValue", paramValue));
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        send(context, new Intent(ACTION + "TIMEOUT_BARCODE_RFID").putExtra("time", time));
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        // The release-scan switch uses the same "enable" key as the scan-failure switch, but under
        // its own action.
        send(context, new Intent(ACTION + "SCAN_RELEASESCAN").putExtra("enable", enable));
    }
}
