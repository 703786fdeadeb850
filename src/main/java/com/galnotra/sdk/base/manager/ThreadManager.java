/*
 * Gives access to a shared handler on the main thread and to a cached thread pool for short
 * background work.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: short background tasks and the UI thread.
 */
public class ThreadManager {
    /**
     * Built on the main looper and shared by every caller, so tasks posted here run on the UI
     * thread in posting order.
     */
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());
    /**
     * This field belongs to each instance, so every ThreadManager object owns its own cached pool.
     */
    private final ExecutorService mShortTaskExecutor = Executors.newCachedThreadPool();

    public static Handler getUIHandler() {
        return sUIHandler;
    }

    public ExecutorService getShortTaskExecutor() {
        return mShortTaskExecutor;
    }
}
