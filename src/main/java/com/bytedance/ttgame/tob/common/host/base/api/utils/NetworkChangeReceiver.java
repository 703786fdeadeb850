package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells its listeners whether the network is available after each connectivity change. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface INetworkAvailable {
        void isAvailable(boolean isAvailable);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = isNetworkAvailable(context);
        for (INetworkAvailable listener : NetworkChangeManager.getInstance().listeners()) {
            listener.isAvailable(available);
        }
    }
}
