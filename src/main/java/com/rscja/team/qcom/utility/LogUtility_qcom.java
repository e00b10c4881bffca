package com.rscja.team.qcom.utility;

import android.util.Log;

import com.rscja.utility.StringUtility;

/** Log helpers: debug and verbose lines only while debugging is on, info and errors always. */
public class LogUtility_qcom {

    public static boolean isDebug() {
        return StringUtility.DEBUG;
    }

    public static void myLogDebug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void myLogV(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void myLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void myLogErr(String tag, String msg) {
        Log.e(tag, msg);
    }
}
