package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfoUtils {
    /** "wifi", "mobile", "none" or "unknown". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable e) {
            return "unknown";
        }
    }
}
