/*
 * Holds at most one listener, which each set call replaces, and calls it with the new
 * Configuration after the View's own handling; with no listener a change is ignored.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.content.res.Configuration
import android.view.View

/**
 * 不可见的辅助 View：把所在页面的配置变化（如旋转）转给监听者
 */
internal class ConfigurationHelperView(context: Context) : View(context) {

    private var listener: ((Configuration) -> Unit)? = null

    fun setOnConfigurationChangedListener(listener: (Configuration) -> Unit) {
        this.listener = listener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        listener?.invoke(newConfig)
    }
}
