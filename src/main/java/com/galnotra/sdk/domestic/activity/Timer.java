package com.galnotra.sdk.domestic.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the scan page's delayed and repeated tasks on the UI thread until stopped.
 */
class Timer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRepeatTask;

    /**
     * Runs the task every period, replacing the task an earlier call repeats.
     */
    void repeat(long periodMs, Runnable task) {
        if (mRepeatTask != null) {
            mHandler.removeCallbacks(mRepeatTask);
        }
        mRepeatTask = new Runnable() {
            @Override
            public void run() {
                task.run();
                if (mRepeatTask == this) {
                    mHandler.postDelayed(this, periodMs);
                }
            }
        };
        mHandler.postDelayed(mRepeatTask, periodMs);
    }

    void post(long delayMs, Runnable task) {
        mHandler.postDelayed(task, delayMs);
    }

    void stop() {
        mRepeatTask = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
