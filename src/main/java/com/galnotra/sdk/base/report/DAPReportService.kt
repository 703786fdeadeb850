/*
 * Forwards each call to every reporter the base class created, through each, so an exception in
 * one reporter is logged and the others still run. start gives all reporters the shared
 * ReportContext, publishes the server's switches into it and then starts them. Purchase events go
 * to reportWithRevenue with the product id as token; all other events go to report with no token.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent

/**
 * The DAP report manager (SDKConfig.isUseAdKit false): hands the game's events, logins and
 * activity resumes and pauses to the base/report reporters.
 */
class DAPReportService internal constructor(types: List<String>) :
    ReportManager<BaseReportStrategy>(types, STRATEGIES) {

    val reportContext = ReportContext()

    override fun initChannelInfo(context: Context) = each { it.initChannelInfo(context) }

    override fun start(sdkContext: SDKContext, switches: Map<String, ReportSwitches>) {
        // The context must be set and the switches published before start, so a reporter can read
        // its switches while it starts.
        strategies.forEach { it.reportContext = reportContext }
        reportContext.initParamsFlow.value = switches
        each { it.start(sdkContext, reportContext) }
    }

    override fun report(event: DAPEvent) = each {
        // Each reporter gets its own copy, as some add to the map they are given.
        val params = HashMap<String, String?>(event.params.orEmpty())
        if (event is DAPPurchaseEvent) {
            it.reportWithRevenue(event.eventName, event.productId, event.currency, event.price, params)
        } else {
            it.report(event.eventName, null, params)
        }
    }

    override fun reportUser(user: User, register: Boolean) =
        each { if (register) it.reportRegister(user) else it.reportLogin(user) }

    override fun onActivity(activity: Activity, resumed: Boolean) =
        each { if (resumed) it.onGameActivityResume(activity) else it.onGameActivityPause(activity) }

    private companion object {
        /**
         * Maps a report type from the settings to its class. A type missing from this map, or one
         * whose class can't be loaded, is skipped when the manager is built.
         */
        val STRATEGIES = mapOf(
            "gdt" to "com.galnotra.sdk.base.report.gdt.GDTReport",
            "kuaishou" to "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter",
            "toutiao" to "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter",
            "douyin" to "com.galnotra.sdk.base.report.douyin.DouYinReporter",
        )
    }
}
