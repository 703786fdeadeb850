/*
 * Base class for one report channel. ReportManager builds each subclass by reflection through a
 * public constructor that takes the reportType string. Every hook does nothing until it is
 * overridden, and DAPReportService sets reportContext before start.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.context.SDKContext

/**
 * One attribution channel of the DAP report manager; each entry point does nothing unless overridden.
 */
abstract class BaseReportStrategy(val reportType: String) {
    /**
     * Null until the manager's start; needReport and nullIfNotInWhite then read this type's
     * switches from it.
     */
    internal var reportContext: ReportContext? = null

    open fun initChannelInfo(context: Context) {}

    open fun start(sdkContext: SDKContext, reportContext: ReportContext) {}

    open fun report(name: String, token: String?, parameters: Map<String, String?>?) {}

    open fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String?>?) {}

    open fun reportRegister(user: User) {}

    open fun reportLogin(user: User) {}

    open fun onGameActivityResume(activity: Activity) {}

    open fun onGameActivityPause(activity: Activity) {}
}
