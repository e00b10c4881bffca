/*
 * Wraps android.util.Log, putting "InfoWedge." in front of every tag, so that ConfigUtils logs
 * under "InfoWedge.ConfigUtils". The static switches decide what gets printed. v and d print only
 * when adbLogging is on and the app is either built debuggable or has debug logging turned on at
 * runtime. i, w and e need only adbLogging. Each method returns Log's result, or 0 when the output
 * is suppressed.
 */
package com.rscja.infowedge.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class Logs {

    private static final String TAG = "InfoWedge";
    private static boolean adbLogging = true;
    private static boolean debugLogEnable = false;
    /**
     * Stays false until init is called with a non-null context, so verbose and debug output depend
     * only on debugLogEnable before that.
     */
    private static boolean appDebuggable = false;

    public static void init(Context context) {
        // Tests the debuggable bit in the application's flags.
        if (context != null)
            appDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugLogEnable() {
        return debugLogEnable;
    }

    public static void setDebugLogEnable(boolean enable) {
        debugLogEnable = enable;
    }

    public static void setAdbLogging(boolean enable) {
        adbLogging = enable;
    }

    public static int v(String tag, String content) {

        // Prints only when adbLogging is on and at least one of appDebuggable and debugLogEnable
        // is true.
        return adbLogging && (appDebuggable || debugLogEnable) ? Log.v(TAG + "." + tag, content) : 0;
    }

    public static int d(String tag, String content) {

        // Release version --> The log must be enabled to printf
        return adbLogging && (appDebuggable || debugLogEnable) ? Log.d(TAG + "." + tag, content) : 0;
    }

    public static int i(String tag, String content) {

        // i, w and e ignore the debug switches.
        return adbLogging ? Log.i(TAG + "." + tag, content) : 0;
    }

    public static int w(String tag, String content) {

        return adbLogging ? Log.w(TAG + "." + tag, content) : 0;
    }

    public static int e(String tag, String content) {
        return adbLogging ? Log.e(TAG + "." + tag, content) : 0;
    }

}
