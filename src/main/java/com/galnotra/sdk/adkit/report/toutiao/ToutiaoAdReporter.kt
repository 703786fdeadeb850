/*
 * Sends ad-attribution events for the "toutiao" channel through the ByteDance Hume, BDConvert,
 * AppLog and GameReportHelper SDKs. Every entry point first asks the AdParamsProvider whether that
 * channel is filtered and returns early if it is. initChannelInfo reads the channel from the
 * installed package and hands it to the provider. start builds an InitConfig from AdConfig values,
 * binds BDConvert to AppLog, initialises AppLog and sets the Android ID as the user ID. The report
 * methods either turn non-empty parameters into a JSONObject for AppLog.onEventV3 or call
 * GameReportHelper for login, register and purchase.
 */
package com.galnotra.sdk.adkit.report.toutiao

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.bytedance.ads.convert.BDConvert
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.game.GameReportHelper
import com.bytedance.hume.readapk.HumeSDK
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdConfigInfo
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import org.json.JSONObject

class ToutiaoAdReporter(reportType: String) : BaseAdStrategy(reportType) {
    private val TAG = "ToutiaoAdReporter"
    /**
     * Looked up again from ServiceManager on every read, so it can be null when no provider is
     * registered; each "== true" check below then treats the channel as not filtered.
     */
    private val paramsProvider: AdParamsProvider?
        get() = ServiceManager.instance.get(AdParamsProvider::class.java)

    /**
     * 初始化渠道信息
     */
    override fun initChannelInfo(context: Context) {
        if (paramsProvider?.isChannelFiltered("toutiao") == true) {
            LLog.e(TAG, "onCreateOtherInfo filter: toutiao")
            return
        }
        // Any exception from Hume or the provider is only logged, so channel setup never throws to
        // the caller.
        try {
            val channel = HumeSDK.getChannel(context)
            LLog.d(TAG, "onCreateOtherInfo: hume channel = $channel")

            paramsProvider?.saveChannelInfo(channel)

            LLog.reportTraceLog("lilith_dap_channel", channel)
        } catch (e: Exception) {
            LLog.re(TAG, "onCreateOtherInfo: $e")
        }
    }

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        try {
            if (paramsProvider?.isChannelFiltered("toutiao") == true) {
                LLog.d(TAG, "onCreate filter: toutiao")
                return
            }
            val application = sdkContext.application
            if (application == null) {
                LLog.d(TAG, "application is null")
                return
            }

            // Either value is null when AdConfig has no info or lacks the pack or toutiao section.
            val channelId = AdConfig.getAdConfigInfo()?.packInfo?.channelId
            val appId = AdConfig.getAdConfigInfo()?.toutiao?.appId
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(appId)) {
                LLog.d(TAG, "appid or channelId is null")
            }
            val initConfig = InitConfig(appId, channelId)
            initConfig.setImeiEnable(false)
            initConfig.setUriConfig(0)
            initConfig.setEnablePlay(true)
            initConfig.setAutoTrackEnabled(true)
            // SDK logging follows the provider's debug flag; with no provider it stays off.
            initConfig.setLogEnable(paramsProvider?.isLogDebug == true)


            //是否对应用内的上报内容加密
            AppLog.setEncryptAndCompress(!AdConfig.isSDKDebug)

            // BDConvert is bound to the AppLog singleton one line before AppLog.init receives the
            // config built above.
            BDConvert.getInstance().init(application, AppLog.getInstance())
            AppLog.init(application.applicationContext, initConfig)
            // The Android ID becomes the AppLog user unique ID; when it is empty, no ID is set.
            val androidId = DeviceUtils.getAndroidId(application)
            if (!TextUtils.isEmpty(androidId)) {
                LLog.d(TAG, "toutiao setUserUniqueID $androidId")
                AppLog.setUserUniqueID(androidId)
            }
            LLog.d(TAG, "wrapEvent==start")
        } catch (e: Exception) {
            LLog.e(TAG, "start error!", e)
        }

    }

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report: ToutiaoReporter:$name")
        if (paramsProvider?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "report filter: toutiao")
            return
        }
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "name is null")
            return
        }

        // Only entries whose key and value are both non-empty are copied, e.g. {a=1, b=""} sends
        // only a=1; null or empty parameters send an empty JSONObject.
        val params = linkedMapOf<String, Any>()
        parameters?.takeIf { it.isNotEmpty() }?.let {
            for (key in it.keys) {
                val value = it[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    params[key] = it[key]!!
                }
            }
        }
        AppLog.onEventV3(name, mapToJSONObject(params))
    }

    override fun reportLogin(user: AdUserInfo) {
        LLog.d(TAG, "reportLogin")
        if (paramsProvider?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "reportLogin filter: toutiao")
            return
        }
        // Login is always reported as "login" with success true; the user argument is not read.
        GameReportHelper.onEventLogin("login", true)

    }

    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "reportRegister")
        if (paramsProvider?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "reportRegister filter: toutiao")
            return
        }
        // Registration is always reported with the method "wechat" and success true, whatever user
        // is passed.
        GameReportHelper.onEventRegister("wechat", true)
    }

    override fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String>?) {
        LLog.d(TAG, "reportWithRevenue: ToutiaoReporter:$name")
        if (paramsProvider?.isChannelFiltered("toutiao") == true) {
            LLog.d(TAG, "reportWithRevenue filter: toutiao")
            return
        }
        // Joins the non-empty parameters into one string, each written as "=key=value", e.g. sku=a
        // then n=2 gives "=sku=a=n=2"; only the purchase branch uses it.
        val builder = StringBuilder()
        parameters?.takeIf { it.isNotEmpty() }?.let {
            for (key in it.keys) {
                val value = it[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.append("=").append(key).append("=").append(value)
                }
            }
        }

        // The match ignores case, so "purchase" or "PURCHASE" also take the GameReportHelper path.
        if ("Purchase".equals(name, ignoreCase = true)) {
            // revenue.toInt() drops the fraction, e.g. 6.99 is sent as 6; the empty strings and
            // the count of 1 are constants.
            GameReportHelper.onEventPurchase(name, "", builder.toString(), 1, "", currency, true, revenue.toInt())
        } else {
            val params = linkedMapOf<String, Any>()
            parameters?.takeIf { it.isNotEmpty() }?.let {
                for (key in it.keys) {
                    val value = it[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        params[key] = it[key]!!
                    }
                }
            }
            // currency and revenue are written after the caller's parameters, so they replace any
            // caller keys with the same names.
            params["currency"] = currency
            params["revenue"] = revenue
            AppLog.onEventV3(name, mapToJSONObject(params))
        }
    }

    /**
     * Copies each entry into a new JSONObject; values are Strings except revenue, which is put as
     * a Double.
     */
    private fun mapToJSONObject(params: Map<String, Any>): JSONObject {
        val json = JSONObject()
        for ((key, value) in params) {
            json.put(key, value)
        }
        return json
    }


}
