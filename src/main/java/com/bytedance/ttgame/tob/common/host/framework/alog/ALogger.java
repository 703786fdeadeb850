/*
 * Static wrappers over android.util.Log. Each method hands its tag, message and optional Throwable
 * to the Log call of the same level, with no filtering or formatting. GBCommonSDK and
 * CommonCoreData log through it.
 */
package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

/**
 * The host's log.
 */
public final class ALogger {
    private ALogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
