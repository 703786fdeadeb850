/*
 * Wraps android.util.Log and forwards selected lines to a remote log. The level methods only
 * print, and they pass the message through String.valueOf, so a null message prints as "null"
 * instead of failing. re, reportTraceLog, reportTraceDebugLog and reportThirdErrorLog all go
 * through report. report prints one info line under the fixed tag and sends a map of event, tag
 * and msg through AliLogApplication. uploadLogWithRootParams skips report and hands its params to
 * LogReporterFactory unchanged.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.log.LogReporterFactory;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.contant.LogType;

import java.util.HashMap;

/**
 * The SDK's log. The report forms also keep the line for the SDK's log report.
 */
public class LLog {
    /**
     * Used by d(msg) and by every report line; the other methods print under the caller's tag.
     */
    private static final String TAG = "LilithSDK";

    public static boolean getDebug() {
        return SDKConfig.isDebug;
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void re(String tag, String msg) {
        // The line is printed twice: once as an error under the caller's tag, and once at info
        // level under TAG by report.
        e(tag, msg);
        report("error", tag, msg);
    }

    public static void re(String tag, String msg, Throwable t) {
        e(tag, msg, t);
        // The throwable reaches the remote log only through its toString, with no stack trace,
        // e.g. "login failed java.io.IOException: timeout".
        report("error", tag, msg + " " + t);
    }

    public static void reportTraceLog(String tag, String msg) {
        report("trace", tag, msg);
    }

    public static void reportTraceLog(String tag, String action, String msg) {
        report("trace", tag, action + " " + msg);
    }

    /** Reaches the server only while the game has enabled the debug loggers (SDKInterface.enableAliLogReport). */
    public static void reportTraceDebugLog(String tag, String msg) {
        report("trace_debug", tag, msg);
    }

    public static void reportThirdErrorLog(String channel, String errCode, String errMsg) {
        // The channel takes the tag's place, and the code and message are joined with one space,
        // so -2 and "timeout" give "-2 timeout".
        report("third_error", channel, errCode + " " + errMsg);
    }

    /** An SDK log with the given params at its root. */
    public static void uploadLogWithRootParams(String event, String reportType, HashMap<String, String> params, boolean status) {
        LogReporterFactory.getInstance().uploadLogWithRootParams(event, reportType, params, status);
    }

    private static void report(String type, String tag, String msg) {
        // Printed at info level whatever the type, e.g. re("Pay", "failed") prints "error [Pay]
        // failed".
        Log.i(TAG, type + " [" + tag + "] " + msg);
        HashMap<String, String> log = new HashMap<>();
        log.put("event", type);
        log.put("tag", tag);
        log.put("msg", msg);
        // Only the type "trace_debug" goes to the debug logger; error, trace and third_error all
        // go to the SDK logger.
        AliLogApplication.getInstance().send("trace_debug".equals(type) ? LogType.LOGGER_SDK_DEBUG : LogType.LOGGER_SDK, log);
    }
}
