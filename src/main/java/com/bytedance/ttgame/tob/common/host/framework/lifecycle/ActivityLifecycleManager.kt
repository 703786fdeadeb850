/*
 * Keeps a weak reference to the most recently resumed activity by listening to Application
 * activity callbacks; GBCommonSDK.onCreate registers the singleton. Only resume and destroy act:
 * resume overwrites the reference, and destroy clears it only for the stored activity. A paused or
 * stopped activity stays the answer until another resumes.
 */
package com.bytedance.ttgame.tob.common.host.framework.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities so the host knows which one is in front.
 */
class ActivityLifecycleManager private constructor() : Application.ActivityLifecycleCallbacks {
    private var topResumed: WeakReference<Activity>? = null
    fun register(application: Application) {
        // Unregistering first means a repeated register, such as from a second onCreate, leaves
        // just one registration.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Null before any resume, after the stored activity is destroyed, or once it has been
     * collected.
     */
    fun getTopResumedActivity(): Activity? = topResumed?.get()

    override fun onActivityResumed(activity: Activity) {
        topResumed = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Identity comparison, so destroying any other activity leaves the stored one in place.
        if (topResumed?.get() === activity) {
            topResumed = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        val instance = ActivityLifecycleManager()
    }
}
