package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registers one connectivity receiver while anyone listens. */
public class NetworkChangeManager {
    private static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    private final List<NetworkChangeReceiver.INetworkAvailable> listeners = new CopyOnWriteArrayList<>();
    private NetworkChangeReceiver receiver;

    public static NetworkChangeManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void register(Context context, NetworkChangeReceiver.INetworkAvailable listener) {
        listeners.add(listener);
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unRegisterNetworkChangeReceiver(Context context, NetworkChangeReceiver.INetworkAvailable listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    List<NetworkChangeReceiver.INetworkAvailable> listeners() {
        return new ArrayList<>(listeners);
    }
}
