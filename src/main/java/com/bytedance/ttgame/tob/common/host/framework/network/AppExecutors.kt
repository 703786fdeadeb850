/*
 * Lazily created singleton holding two executors. The main-thread executor posts each task to a
 * Handler on the main Looper. The network executor is a fixed pool created along with the
 * singleton.
 */
package com.bytedance.ttgame.tob.common.host.framework.network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The host's threads: the main thread and a pool for network work.
 */
class AppExecutors private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val mainThread = Executor { mainHandler.post(it) }
    /**
     * At most three network tasks run at once, and the rest queue.
     */
    private val networkIO: Executor = Executors.newFixedThreadPool(3)

    fun mainThread(): Executor = mainThread

    fun networkIO(): Executor = networkIO

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls create one instance.
         */
        private val executors by lazy { AppExecutors() }

        @JvmStatic
        fun getInstance(): AppExecutors = executors
    }
}
