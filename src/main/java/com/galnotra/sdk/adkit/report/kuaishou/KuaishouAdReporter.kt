/*
 * Forwards the ad kit's reporting hooks, and the resume and pause of the game activity, to
 * TurboAgent. Every method first asks the AdParamsProvider from ServiceManager whether the
 * "kuaishou" channel is filtered and returns early if so, which keeps TurboAgent uninitialised for
 * filtered channels. start configures and initialises TurboAgent from AdConfig. report maps a
 * fixed set of event names onto dedicated TurboAgent calls, and reportWithRevenue either pays
 * directly or reroutes through report. Each method except start wraps its TurboAgent or channel
 * work in a try that logs failures.
 */
package com.galnotra.sdk.adkit.report.kuaishou

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import com.kwai.monitor.payload.TurboHelper
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

class KuaishouAdReporter(reportType: String) : BaseAdStrategy(reportType) {
    private val TAG = "KuaishouAdReporter"

    /**
     * Looked up on every call, so each filter check sees the provider ServiceManager currently
     * holds.
     */
    private fun getParamsProvider(): AdParamsProvider? {
        return ServiceManager.getInstance().get(AdParamsProvider::class.java)
    }

    /**
     * Reads the channel through TurboHelper, saves it through the provider and traces it. For a
     * filtered channel it logs at error level and saves nothing.
     */
    override fun initChannelInfo(context: Context) {
        // 渠道分流：不符合 ks 提前退出。
        if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
            LLog.e(TAG, "onCreateOtherInfo filter: kuaishou")
            return
        }
        try {
            val channel: String? = TurboHelper.getChannel(context)
            LLog.d(TAG, "onCreateOtherInfo: kuaishou channel = $channel")
            getParamsProvider()?.saveChannelInfo(channel)
            LLog.reportTraceLog("lilith_dap_channel", channel)
        } catch (e: Exception) {
            LLog.re(TAG, "onCreateOtherInfo: $e")
        }
    }

    /**
     * Builds the TurboConfig from the configured kuaishou appId and name, the channel read from
     * the application and the debug flag from AdConfig. It then calls init followed by
     * onAppActive.
     */
    override fun start(sdkContext: SDKContext, adContext: AdContext) {

        // 渠道分流：不符合 ks 触达被过滤，此时也没有初始化 ks sdk。
        if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
            LLog.d(TAG, "onCreate filter: kuaishou")
            return
        }
        val application = sdkContext.application
        if(application == null){
            LLog.d(TAG, "application is null")
            return
        }
        val appid = AdConfig.getAdConfigInfo()?.kuaishou?.appId
        val appName = AdConfig.getAdConfigInfo()?.kuaishou?.name
        val isDebug  = AdConfig.isSDKDebug()
        if (appid.isNullOrEmpty() || appName.isNullOrEmpty()) {
            LLog.d(TAG, "appid or appName is null")
        }
        val config = TurboConfig.TurboConfigBuilder.create(application)
            .setAppId(appid)
            .setAppName(appName)
            .setAppChannel(TurboHelper.getChannel(application))
            .setEnableDebug(isDebug)
            .build()
        TurboAgent.init(config)
        TurboAgent.onAppActive()
    }

    /**
     * Forwards registration as a bare onRegister call with no user details.
     */
    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "reportRegister: kuaishou")
        try {
            // 渠道分流：不符合 ks 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
                LLog.d(TAG, "reportRegister filter: kuaishou")
                return
            }
            TurboAgent.onRegister()
        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!!!", e)
        }
    }

    /**
     * Checks name against fixed event names in order and returns after the first call it makes.
     * Unknown names send nothing, and neither do level or role events whose event_value1 is
     * missing or empty, since they fall through every later check.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report name = $name")
        try {
            // 渠道分流：不符合 ks 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
                LLog.d(TAG, "report filter: kuaishou")
                return
            }
            if ("event_nextday_stay" == name) {
                TurboAgent.onNextDayStay()
                return;
            }
            if ("event_week_stay" == name) {
                TurboAgent.onWeekStay()
                return;
            }
            if ("event_levelup" == name) {
                // event_value1 holds the level as text; a non-numeric value such as "5a" makes
                // toInt throw, and the catch below logs it.
                val levelUp: String? = parameters?.get("event_value1")
                if (!levelUp.isNullOrEmpty()) {
                    TurboAgent.onGameUpgradeRole(levelUp.toInt())
                    return
                }
            }
            if ("event_role_create" == name) {
                val role: String? = parameters?.get("event_value1")
                if (!role.isNullOrEmpty()) {
                    TurboAgent.onGameCreateRole(role)
                    return
                }
            }
            if ("event_city_levelup" == name) {
                // Parsed the same way as event_levelup, so "12" reports main city level 12.
                val level: String? = parameters?.get("event_value1")
                if (!level.isNullOrEmpty()) {
                    TurboAgent.reportMainCityUpgrade(level.toInt())
                    return
                }
            }
            if ("event_vip_levelup" == name
                || "event_attack_player" == name
                || "event_join_alliance" == name
                || "event_key_path1" == name
                || "event_key_path2" == name
                || "event_key_path3" == name
                || "event_key_path4" == name
                || "event_key_path5" == name)
            {
                // Removes every "event_" occurrence, so "event_key_path3" is reported as
                // "key_path3" and "event_vip_levelup" as "vip_levelup".
                TurboAgent.reportKeyPathOptimization(name.replace("event_", ""))
                return
            }
        } catch (e: Exception) {
            LLog.w(TAG, "report error!!!", e)
        }

    }

    /**
     * A case-insensitive "Purchase" passes the raw revenue to onPay, so 1.5 stays 1.5 rather than
     * becoming cents. Other names get currency and revenue added as text, such as "1.5", and go
     * through report, which acts only on the names it recognises.
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue: kuaishou")
        try {
            // 渠道分流：不符合 ks 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
                LLog.d(TAG, "reportWithRevenue filter: kuaishou")
                return
            }
            if ("Purchase".equals(name, true)) {
                TurboAgent.onPay(revenue)
            } else {
                // 用report进行数据收集
                val map = parameters?.toMutableMap()  ?: mutableMapOf()
                map["currency"] = currency
                map["revenue"] = revenue.toString()
                report(name, token, map)
            }

        } catch (e: Exception) {
            LLog.w(TAG, "reportWithRevenue error!!!", e)
        }
    }

    /**
     * Pairs with onGameActivityPause so TurboAgent sees each resume and pause of the game
     * activity.
     */
    override fun onGameActivityResume(activity: Activity) {
        LLog.d(TAG, "onGameActivityResume: kuaishou")
        try {
            // 渠道分流：不符合 ks 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
                LLog.d(TAG, "onGameActivityResume filter: kuaishou")
                return
            }
            TurboAgent.onPageResume(activity)
        } catch (e: Exception) {
            LLog.w(TAG, "onGameActivityResume error!!!" + e.message,e)
        }

    }

    override fun onGameActivityPause(activity: Activity) {
        LLog.d(TAG, "onGameActivityPause: kuaishou")
        try {
            // 渠道分流：不符合 ks 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("kuaishou") == true) {
                LLog.d(TAG, "onGameActivityPause filter: kuaishou")
                return
            }
            TurboAgent.onPagePause(activity)
        } catch (e:Exception) {
            LLog.w(TAG, "onGameActivityPause error!!!",e)
        }

    }
}
