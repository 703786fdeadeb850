package com.galnotra.sdk.base.pupauth

import android.app.Activity

/**
 * The minor-protection screen.
 */
object PupAuthManager {
    private var callback: PupAuthNotifyCallback? = null

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        this.callback = callback
    }

    fun startPupAuthActivity(activity: Activity?) {
    }
}
