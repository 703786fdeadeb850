/*
 * Fans AdKit work out to one reporter per configured type. ReportManager is given the types and
 * the STRATEGIES class-name map, and each call here runs through its reporters with each.
 * Construction publishes the host's ids to AdConfig. start later stores the per-type switches in a
 * state flow that AdContext reads and that awaitInitParamsReady waits on. HostAdServices gives
 * reporters the host's channel filter, debug flag and log upload.
 */
package com.galnotra.sdk.base.adapi

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdConfigInfo
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.ReportManager
import com.galnotra.sdk.base.report.ReportSwitches
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * The AdKit manager (SDKConfig.isUseAdKit true): hands the host's settings to AdConfig and the
 * game's events, logins and activity resumes and pauses to the AdKit reporters.
 */
internal class AdParkBridge(types: List<String>) :
    ReportManager<BaseAdStrategy>(types, STRATEGIES), AdParkBridgeService {

    /**
     * Null until start runs; AdContext reads the current value on every check, so switches set
     * later still apply.
     */
    private val initParams = MutableStateFlow<Map<String, ReportSwitches>?>(null)
    private val adContext = AdContext(initParams)

    init {
        val p = SDKConfig.getConfigParams()
        AdConfig.init(
            AdConfigInfo(
                AdConfigInfo.AppInfo(p.appId),
                AdConfigInfo.PackInfo(p.channelId),
                AdConfigInfo.GuangDianTong(p.gdtAppId, p.gdtAppKey),
                AdConfigInfo.Kuaishou(p.kuaishouAppId, p.kuaishouAppName),
                AdConfigInfo.Toutiao(p.toutiaoAppId),
            ),
            SDKConfig.isDebug
        )
    }

    override suspend fun awaitInitParamsReady() {
        // Returns at once if switches are already set; otherwise it suspends for as long as start
        // has not run.
        initParams.first { it != null }
    }

    override fun initChannelInfo(context: Context) = each { it.initChannelInfo(context) }

    override fun start(sdkContext: SDKContext, switches: Map<String, ReportSwitches>) {
        // Set before the reporters start, so any switch lookup they make during start sees the
        // map.
        initParams.value = switches
        each { it.start(sdkContext, adContext) }
    }

    override fun report(event: DAPEvent) = each {
        // A null param map becomes empty, so reporters always get a map.
        val params = event.params.orEmpty()
        if (event is DAPPurchaseEvent) {
            // Purchases take the revenue path, with the product id in the token slot; other events
            // pass no token.
            it.reportWithRevenue(event.eventName, event.productId, event.currency, event.price, params)
        } else {
            it.report(event.eventName, null, params)
        }
    }

    override fun reportUser(user: User, register: Boolean) {
        // One info object is built and shared by every reporter.
        val info = AdUserInfo(user.appUid, user.lastLoginTime)
        each { if (register) it.reportRegister(info) else it.reportLogin(info) }
    }

    override fun onActivity(activity: Activity, resumed: Boolean) =
        each { if (resumed) it.onGameActivityResume(activity) else it.onGameActivityPause(activity) }

    private companion object {
        /**
         * Maps each report type to its reporter class name.
         */
        val STRATEGIES = mapOf(
            "gdt" to "com.galnotra.sdk.adkit.report.gdt.GdtAdReporter",
            "kuaishou" to "com.galnotra.sdk.adkit.report.kuaishou.KuaishouAdReporter",
            "toutiao" to "com.galnotra.sdk.adkit.report.toutiao.ToutiaoAdReporter",
        )
    }
}

/**
 * The host's side of the AdKit: its channel filter, debug switch and SLS log.
 */
internal object HostAdServices : AdParamsProvider, AdSDKCallback {
    override val isLogDebug: Boolean
        get() = LLog.getDebug()

    override fun isChannelFiltered(channel: String) = ChannelUtil.isFilter(channel)

    override fun saveChannelInfo(channel: String?) = ChannelUtil.saveChannelInfo(SDKConfig.context, channel)

    /**
     * needReport is sent as status 1 or 0 and level as its decimal string; the reporter's params
     * are copied into a new HashMap.
     */
    override fun thirdSLSReport(reportType: String, event: String, params: Map<String, String>, level: Int, needReport: Boolean) =
        LogReporterFactory.getInstance().uploadLogWithoutCommonParams(
            SDKConfig.context, event, reportType,
            hashMapOf("status" to if (needReport) "1" else "0", "level" to level.toString()), HashMap(params)
        )
}
