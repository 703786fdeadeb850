package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when the previous one is at least half a second old.
 */
public class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private final View.OnClickListener mListener;
    private long mLastClickTime = -MIN_INTERVAL_MS;

    public SingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        mLastClickTime = now;
        mListener.onClick(v);
    }
}
