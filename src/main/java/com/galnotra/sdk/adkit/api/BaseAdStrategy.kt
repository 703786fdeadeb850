package com.galnotra.sdk.adkit.api

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.context.SDKContext

/**
 * One attribution channel of the AdKit; each entry point does nothing unless overridden.
 */
abstract class BaseAdStrategy(val reportType: String) {
    open fun initChannelInfo(context: Context) {}

    open fun start(sdkContext: SDKContext, adContext: AdContext) {}

    open fun report(name: String, token: String?, parameters: Map<String, String>?) {}

    open fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String>?) {}

    open fun reportRegister(user: AdUserInfo) {}

    open fun reportLogin(user: AdUserInfo) {}

    open fun onGameActivityResume(activity: Activity) {}

    open fun onGameActivityPause(activity: Activity) {}
}

/** The strategy when the event is on its white list, else null. */
fun nullIfNotInWhite(strategy: BaseAdStrategy, adContext: AdContext, event: String): Any? =
    strategy.takeIf { adContext.inWhite(it.reportType, event) }
