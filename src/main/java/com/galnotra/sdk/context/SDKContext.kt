package com.galnotra.sdk.context

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.lifecycle.SDKLifecycle

/**
 * The SDK's application, lifecycle and UI state, handed to its modules.
 */
class SDKContext(val application: Application) {
    val lifecycle = SDKLifecycle()
    val uiState = UIState()

    class UIState {
        var gameActivity: Activity? = null
    }

    @Deprecated("use application")
    fun requireApplication(): Application = application

    /**
     * Loads the modules, then moves the lifecycle to Initialized.
     */
    fun start() {
        ModuleBootstrap.bootstrap(this)
        lifecycle.moveTo(SDKLifecycle.State.Initialized)
    }

    companion object {
        @JvmStatic
        lateinit var instance: SDKContext
    }
}
