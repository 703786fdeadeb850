package com.galnotra.sdk.base.observer

import android.app.Activity

/**
 * Told when the game's main activity is created (the activity the game reports to the SDK).
 */
abstract class MainActivityLifeCycleObserver : BaseObserver() {
    override fun onUpdate(cmd: Int, params: Array<Any?>) {
        val activity = params.firstOrNull() as? Activity ?: return
        if (cmd == ObserverCmd.ACTIVITY_CREATE) {
            onMainActivityCreate(activity)
        }
    }

    open fun onMainActivityCreate(activity: Activity) {}
}
