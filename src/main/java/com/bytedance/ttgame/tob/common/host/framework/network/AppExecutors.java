package com.bytedance.ttgame.tob.common.host.framework.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The host's main-thread and network executors. */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainThread = mainHandler::post;
    private final ExecutorService networkIO = Executors.newCachedThreadPool();

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
