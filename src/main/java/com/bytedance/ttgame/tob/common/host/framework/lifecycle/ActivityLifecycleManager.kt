package com.bytedance.ttgame.tob.common.host.framework.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/** Follows the app's activities to know the one resumed on top. */
class ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {
    private var topResumed: WeakReference<Activity>? = null
    private var registered = false

    @Synchronized
    fun register(context: Context) {
        if (!registered) {
            (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
            registered = true
        }
    }

    fun getTopResumedActivity(): Activity? = topResumed?.get()

    override fun onActivityResumed(activity: Activity) {
        topResumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (topResumed?.get() === activity) topResumed = null
    }

    companion object {
        val instance = ActivityLifecycleManager()
    }
}
