package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

/** The host's log. */
public class ALogger {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void d(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void i(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
