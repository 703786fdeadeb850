/*
 * A static-only helper that asks the system's ConnectivityManager for the active network and names
 * its kind.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    /** "wifi", "mobile" (any other connected network) or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only TYPE_WIFI is told apart; ethernet, VPN or any other connected type falls into
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
