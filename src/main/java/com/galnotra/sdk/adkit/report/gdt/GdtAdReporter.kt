/*
 * Forwards the ad kit's reporting hooks to the GDTAction SDK. Every entry point except
 * onGameActivityResume first asks the AdParamsProvider held by ServiceManager whether the "gdt"
 * channel is filtered, and returns early if it is. start should run first, because it stores the
 * AdContext that reportRegister reads later and it initialises the SDK. Events go out through
 * GDTAction.logAction, or through ActionUtils for purchase, register and login. reportRegister
 * also hands a login record to AdSDKCallback.
 */
package com.galnotra.sdk.adkit.report.gdt

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.api.nullIfNotInWhite
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.tencent.vasdolly.helper.ChannelReaderUtil
import org.json.JSONException
import org.json.JSONObject

class GdtAdReporter(reportType: String) : BaseAdStrategy(reportType) {
    private val TAG = "GdtAdReporter"
    /**
     * Sign-up method passed to both ActionUtils.onRegister and ActionUtils.onLogin.
     */
    private val LOGIN_METHOD = "Mobile"
    /**
     * Set only in start. Until then reportRegister skips the extra login event and passes
     * needReport as false.
     */
    private var mAdContext: AdContext? = null

    /**
     * Looked up on every call rather than cached, so each filter check and channel save uses
     * whatever provider ServiceManager holds at that moment.
     */
    private fun getParamsProvider(): AdParamsProvider? {
        return ServiceManager.getInstance().get(AdParamsProvider::class.java)
    }

    /**
     * Resolved per call. When it returns null, reportRegister sends no login record.
     */
    private fun getAdCallback(): AdSDKCallback? {
        return ServiceManager.getInstance().get(AdSDKCallback::class.java)
    }

    /**
     * Stores the AdContext before any check, so reportRegister can use it even when this method
     * returns early. GDTAction is initialised only when the channel is not filtered, the
     * application exists, and both appId and appKey are non-empty; the method then logs START_APP
     * once for the launch.
     */
    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        LLog.d(TAG, "initGdt")
        mAdContext = adContext
        val application = sdkContext.application
        try {
            // 渠道分流：不符合 gdt 触达被过滤，此时也没有初始化 gdt sdk。
            if (getParamsProvider()?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "onCreate filter: gdt")
                return
            }
            if (application == null) {
                LLog.d(TAG, "onCreate  ===application is null")
                return
            }
            // appId serves as the action set id and appKey as the secret key, each read from
            // AdConfig afresh.
            val actionSetID = AdConfig.getAdConfigInfo()?.guangDianTong?.appId
            val appSecretKey = AdConfig.getAdConfigInfo()?.guangDianTong?.appKey

            if (actionSetID.isNullOrEmpty() || appSecretKey.isNullOrEmpty()) {
                LLog.d(TAG, "actionSetID or appSecretKey is null")
                return
            }
            GDTAction.init(application, actionSetID, appSecretKey, "")
            GDTAction.start()
            GDTAction.logAction("START_APP")

        } catch (e: Exception) {
            LLog.e(TAG, "start error", e)
        }
    }

    /**
     * Logs the same START_APP event on each resume, so one launch yields one event from start plus
     * one per resume.
     */
    override fun onGameActivityResume(activity: Activity) {
        GDTAction.logAction("START_APP")
    }

    /**
     * Reads the channel through the VasDolly reader, saves it through the provider and writes it
     * to the trace log; a null channel is passed on as is.
     */
    override fun initChannelInfo(context: Context) {
        // 渠道分流：不符合 gdt 提前退出。
        if (getParamsProvider()?.isChannelFiltered("gdt") == true) {
            LLog.d("GDTReport", "onCreateOtherInfo filter: gdt")
            return
        }
        try {
            val channel: String? = ChannelReaderUtil.getChannel(context)
            getParamsProvider()?.saveChannelInfo(channel)
            LLog.reportTraceLog("lilith_dap_channel", channel)
        } catch (e: Exception) {
            LLog.re(TAG, "onCreateOtherInfo: $e")
        }
    }

    /**
     * Sends name with its parameters as one JSON object. An empty name sends nothing, and an empty
     * map is logged but not sent, so logAction never receives an event without properties.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        try {
            // 渠道分流：不符合 gdt 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "report filter: gdt")
                return
            }
            LLog.d(TAG, "report====$name")

            if (!TextUtils.isEmpty(name)) {
                val jsonObject = JSONObject(parameters as Map<*, *>)
                LLog.d(TAG, "jsonObject====$jsonObject")
                if (jsonObject.length() > 0) {
                    GDTAction.logAction(name, jsonObject)
                } else {
                    LLog.d(TAG, "report param is null")
                }
            }
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    /**
     * Builds a purchase-style payload in which name becomes content_type, the parameters become
     * content_id and revenue is sent as whole cents. content_number is always 1 and is_success is
     * always true.
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        // 渠道分流：不符合 gdt 触达被过滤。
        if (getParamsProvider()?.isChannelFiltered("gdt") == true) {
            LLog.d(TAG, "reportWithRevenue filter: gdt")
            return
        }
        LLog.d(TAG, "reportWithRevenue name: $name")
        if (!TextUtils.isEmpty(name)) {
            //充值内容标识
            val contentId = StringBuilder()
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        contentId.append("=").append(key).append("=").append(value)
                    }
                }
            }
            val json = JSONObject()
            // The amount is sent in hundredths, rounded to the cent. For example, 1.5 becomes 150
            // and 19.99 becomes 1999.
            val cents = Math.round(revenue * 100).toInt()
            // A putOpt failure is only logged, so the event still goes out with the fields set
            // before it.
            try {
                json.putOpt("content_type", name)
                json.putOpt("content_name", "")
                json.putOpt("content_id", contentId.toString())
                json.putOpt("content_number", 1)
                json.putOpt("payment_channel", "")
                json.putOpt("real_currency_type", currency)
                json.putOpt("is_success", true)
                json.putOpt("value", cents)
            } catch (e: JSONException) {
                LLog.w(TAG, "reportWithRevenue error!", e)
            }
            try {
                LLog.d(TAG, "json====$json")
                // A case-insensitive "Purchase" goes to ActionUtils.onPurchase with the same
                // values given positionally, and the json is then only logged. Any other name
                // sends the json through logAction.
                if ("Purchase".equals(name, ignoreCase = true)) {
                    ActionUtils.onPurchase(
                        name,
                        "",
                        contentId.toString(),
                        1,
                        "",
                        currency,
                        cents,
                        true
                    )
                } else {
                    GDTAction.logAction(name, json)
                }
            } catch (e: Exception) {
                LLog.w(TAG, "e $e")
            }
        }
    }

    /**
     * Reports registration, and also a login when nullIfNotInWhite returns non-null for "sdklogin"
     * under the stored context. It then forwards a login record to AdSDKCallback.
     */
    override fun reportRegister(user: AdUserInfo) {
        try {
            // 渠道分流：不符合 gdt 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "reportRegister filter: gdt")
                return
            }
            LLog.reportTraceLog("GDTReport", "reportRegister==main==")
            // 报注册
            ActionUtils.onRegister(LOGIN_METHOD, true)
            if (mAdContext?.let { nullIfNotInWhite(this, it, "sdklogin") } != null) {
                ActionUtils.onLogin(LOGIN_METHOD, true)
            }

            // Joins the configured appId and the user's appUid, e.g. appId 1001 and appUid 42 give
            // "1001-42", while a missing appId gives "-42".
            val id = AdConfig.getAdConfigInfo()?.appInfo?.appId.orEmpty() + "-" + user.appUid
            // Falls back to false when start has not stored a context; the record is still handed
            // to thirdSLSReport with that flag.
            val needReport = mAdContext?.needReport(reportType, "sdklogin") ?: false

            LLog.d(TAG, "dap to sls report login event.")
            getAdCallback()?.thirdSLSReport(
                reportType,
                "sdklogin",
                mapOf(
                    "id" to id,
                    "lastLoginTime" to user.lastLoginTime.toString(),
                ),
                0,
                needReport
            )

        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!", e)
        }
    }

    /**
     * Sends only the login event; unlike reportRegister it sends no record through AdSDKCallback.
     */
    override fun reportLogin(user: AdUserInfo) {
        try {
            // 渠道分流：不符合 gdt 触达被过滤。
            if (getParamsProvider()?.isChannelFiltered("gdt") == true) {
                LLog.d(TAG, "reportLogin filter: gdt")
                return
            }
            LLog.reportTraceLog("GDTReport", "reportLogin==main==")
            // 报登录
            ActionUtils.onLogin(LOGIN_METHOD, true)

        } catch (e: Exception) {
            LLog.w(TAG, "reportLogin error!", e)
        }
    }

}
