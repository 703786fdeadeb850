/*
 * Observer that narrows SDK-wide commands to one activity class, matched by exact runtime class
 * name, and sends result and destroy commands to hooks that subclasses override.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;

/**
 * Turns the lifecycle commands of one activity class into calls.
 */
public class ActivityLifeCycleObserver extends BaseObserver {
    private final String mActivityClassName;

    public ActivityLifeCycleObserver(String activityClassName) {
        mActivityClassName = activityClassName;
    }

    @Override
    public void onUpdate(int cmd, Object[] params) {
        // Commands whose first param is not an Activity are ignored, as are commands from another
        // class; a subclass of the watched class does not match, because names are compared
        // exactly.
        if (params == null || params.length == 0 || !(params[0] instanceof Activity)
                || !params[0].getClass().getName().equals(mActivityClassName)) {
            return;
        }
        if (cmd == ObserverCmd.ACTIVITY_RESULT) {
            // Expects the params in the order BaseActivity sends them: activity, request code,
            // result code, intent.
            onActivityResult((Integer) params[1], (Integer) params[2], (Intent) params[3]);
        } else if (cmd == ObserverCmd.ACTIVITY_DESTROY) {
            onDestroy();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onDestroy() {
    }
}
