/*
 * Singleton facade that forwards to SDKConfig, HttpsEngine and the internal Observables, so older
 * callers reach context, config, networking and observer registration through one object. Only the
 * ThreadManager is owned here, and it is created once together with the instance.
 */
package com.galnotra.sdk.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/**
 * The SDK's runtime services, as its older classes reach them.
 */
public class SDKRuntime {
    private static final SDKRuntime sInstance = new SDKRuntime();
    private final ThreadManager mThreadManager = new ThreadManager();

    public static SDKRuntime getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return SDKConfig.getContext();
    }

    public ConfigParams getConfigParmsInfo() {
        return SDKConfig.getConfigParams();
    }

    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    public HttpsEngine getHttpsEngine() {
        return HttpsEngine.getInstance();
    }

    /**
     * Converts the numeric environment id to its decimal string.
     */
    public String getParkWayEnvId() {
        return String.valueOf(SDKConfig.getEnvId());
    }

    public void sendBroadcast(Intent intent) {
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Registers on the same internal Observables that BaseActivity notifies, so observers added
     * here receive its result and destroy commands.
     */
    public void addObserver(BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }
}
